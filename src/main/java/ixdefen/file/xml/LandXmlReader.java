/*
 * Reads LandXML files into this program's geometry types: grid surfaces (as a rectangular point
 * grid, as split triangles or as closed square outlines), TIN surfaces as triangles, CgPoints as
 * points, and Contours and Parcels as polylines. Each public reader parses the file with XMLUtil
 * and finds its container elements. It passes each one to a private helper that appends results to
 * a list owned by that call, then copies the list into a typed array. A reader returns null with a
 * warning when the file cannot be read or nothing usable is found. Point text is read with the
 * first token as y, the second as x and the third as z.
 */
package ixdefen.file.xml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no fields; each call builds its own document, maps and lists, so
 * calls share no state.
 */
public class LandXmlReader {

	/**
	 * Collects every P point of every grid-type Definition into one list and builds a RectGridXY
	 * from them and the spacing that readGrid01 measures.
	 */
	public static  RectGridXY readGrid00(File fileXml,Reportable errlog){
		errlog.report(Reportable.REPORT, fileXml.getAbsolutePath()+" ... ");
		Document document=XMLUtil.readXmlFile(fileXml,errlog);
		if(document==null){
			Chk.wrt("LandXmlReader::readGrid00 fail read "+fileXml.getAbsolutePath());
			
			return null;
			}
			Chk.wrt("LandXmlReader::readGrid00 OK read "+fileXml.getAbsolutePath());

		// Matches Definition elements at any depth; only those whose surfType equals grid,
		// ignoring case, are read below.
		NodeList nodeList = document.getElementsByTagName("Definition");
		if (nodeList ==  null) { 
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「Definition」がありません" );
			
			return null;}
			Chk.wrt("LandXmlReader::readGrid00 nodeList.getLength()="+nodeList.getLength());
		// One list gathers points from all grid Definitions in file order; the capacity of
		// 1,000,000 only presizes it.
		ArrayList<Object> pp=new ArrayList<Object>(1000000);
		 // A one-element array lets readGrid01 hand back the spacing; it stays 0.0 if no
		 // Definition has a usable F, and a later grid Definition overwrites an earlier one's
		 // value.
		 double[] deltaxy=new double[1];
		for(int ii=0;ii<nodeList.getLength();ii++){
			Element element= (Element)nodeList.item(ii);
			// With "" as the fallback, a Definition without surfType fails the comparison and is
			// skipped.
			String surfType=XMLUtil.getFirsetAttributeString(element,"surfType","");
			Chk.wrt("LandXmlReader::readGrid00　ii="+ii);
			if(surfType!=null&&surfType.compareToIgnoreCase("grid")==0){
				readGrid01(fileXml,element,pp,deltaxy, errlog);
		}
		}
		
		// Empty means no grid Definition gave any P point, whether it was missing, had another
		// surfType or had no P children.
		if(pp.isEmpty()){
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「grid」がありません" );
		return null;
		}
		// The list is typed Object, so it goes through toArray and arraycopy; arraycopy checks
		// each element's type at run time, and every element added by readGrid01 is a Point3d.
		Object[] oo=pp.toArray();
		Point3d[] p3d=new Point3d[oo.length];
		System.arraycopy(oo,0, p3d, 0, oo.length);
				RectGridXY gf= RectGridXY.createRectGridXY(p3d,deltaxy[0]);
			
		return gf;
	}
	
	// 要素「Definition」の要素「P」の点を pp に追加し、最初の要素「F」からグリッドの間隔を deltaxy[0] に求める
	// 「P」の属性 id を key として、Point3d を Hashmap　pntHashmap に登録する
	private static void readGrid01(File fileXml,Element pSurfaceDefinitionGrid,ArrayList<Object> pp,
																		double[] deltaxy,Reportable errlog){
		String s="";
		   NodeList nodeListP = pSurfaceDefinitionGrid.getElementsByTagName("P");
				if(nodeListP == null){
				Chk.wrt("LandXmlReader::process03 null nodeListP");
				errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"の要素「Definition」には要素「P」がありません" );
			return;}
		
		// Point and face counts are reported with thousands separators before any parsing, so the
		// log shows the sizes even if a later step fails.
		int p_length=nodeListP.getLength();
			errlog.report(Reportable.REPORT," 要素「Definition」の要素「P」の数 = "+Fmt.insertComma(p_length));
			Chk.wrt("LandXmlReader::readGrid01 lengthP="+p_length);
				 NodeList nodeListF = pSurfaceDefinitionGrid.getElementsByTagName("F");
			if(nodeListF == null){
			Chk.wrt("LandXmlReader::readGrid01 null nodeListF");
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"の要素「Definition」には要素「F」がありません" );
		return;}
		int f_length=nodeListF.getLength();
			errlog.report(Reportable.REPORT," 要素「Definition」の要素「F」の数 = "+Fmt.insertComma(f_length));
				Chk.wrt("LandXmlReader::readGrid01 nodeListF.getLength()="+nodeListF.getLength());
				
				Element pElement;
				
				// Faces refer to points by id; if an id repeats, the later point replaces the
				// earlier one in the map, while both are still added to pp.
				HashMap<String,Point3d> pntHashmap=new HashMap<String,Point3d>(p_length);
				double x=0.0;double y=0.0;double z=0.0;
				 for(int ii=0;ii<p_length;ii++){
					 pElement=(Element)nodeListP.item(ii);
					 String id=XMLUtil.getFirsetAttributeString(pElement,"id","");
				 s=XMLUtil.getTextString(pElement);
				 String[] tokens=StringUtil.parseSpaceToStrinng(s);
				 	// The second token becomes x and the first becomes y, following LandXML's
				 	// northing-then-easting order; the same swap is used by every reader in this
				 	// class.
				 	x=StringUtil.parseDouble(tokens[1]);
				 	y=StringUtil.parseDouble(tokens[0]);
					z=StringUtil.parseDouble(tokens[2]);
					Point3d p=new Point3d(x,y,z);
					 pntHashmap.put(id,p);
					// Every P point goes into the grid, whether or not any F refers to it.
					pp.add(p);
		 }
		 
			Element fElement;
			for(int ii=0;ii<f_length;ii++){
			 	fElement=(Element)nodeListF.item(ii);
					s=XMLUtil.getTextString(fElement);
			 String[] tokens=StringUtil.parseSpaceToStrinng(s);
			 		// Only faces with exactly four ids are used to measure spacing; others are
			 		// passed over and the loop goes on to the next F.
			 		if(tokens==null||tokens.length!=4)continue;
					 Point3d d1=pntHashmap.get(tokens[0]);
					  Point3d d2=pntHashmap.get(tokens[1]);
					   Point3d d3=pntHashmap.get(tokens[2]);
						Point3d d4=pntHashmap.get(tokens[3]);
			 // Spacing is the larger coordinate step along the edges 1-2 and 2-3. For corners
			 // (0,0), (10,0), (10,10): s12=10, s23=0 gives xlen=10, and t12=0, t23=10 gives
			 // ylen=10.
			 double s12=Math.abs(d2.x-d1.x);
			 double s23=Math.abs(d3.x-d2.x);
			 double t12=Math.abs(d2.y-d1.y);
			 double t23=Math.abs(d3.y-d2.y);
			 double xlen=s12;
			 if(s23>xlen){xlen=s23;}
			 double ylen=t12;
			 if(t23>ylen){ylen=t23;}
			 // Only the east-west step is returned; the north-south step is used just for the
			 // report below.
			 deltaxy[0]=xlen;
				 // Steps that agree within 0.00001 are reported as one spacing; otherwise both are
				 // logged as warnings, but xlen is still used.
				 if(Math.abs(xlen-ylen)<0.00001){
				 errlog.report(Reportable.REPORT," グリッドの間隔 = "+xlen);
				 }
				 else{
					 errlog.report(Reportable.WARNING," 東西方向のグリッドの間隔 = "+xlen);
					 errlog.report(Reportable.WARNING," 南北方向のグリッドの間隔 = "+ylen);
				 }
				 // 最初の有効な要素「F」の間隔だけを使う
				 break;
	 }
	}
	
	/**
	 * Returns grid Definitions as triangles, two per four-point F, instead of a grid.
	 */
	public static  TriPoint[] readGrid10(File fileXml,Reportable errlog){
		errlog.report(Reportable.REPORT, fileXml.getAbsolutePath()+" ... ");
		Document document=XMLUtil.readXmlFile(fileXml,errlog);
		if(document==null){
			Chk.wrt("LandXmlReader::readGrid10 fail read "+fileXml.getAbsolutePath());
			
			return null;
			}
			Chk.wrt("LandXmlReader::readGrid10 OK read "+fileXml.getAbsolutePath());

		NodeList nodeList = document.getElementsByTagName("Definition");
		if (nodeList ==  null) { 
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「Definition」がありません" );
			
			return null;}
			Chk.wrt("LandXmlReader::readGrid10 nodeList.getLength()="+nodeList.getLength());
		// Holds TriPoint objects added by readGrid12 for every grid Definition in the file.
		ArrayList<Object> pp=new ArrayList<Object>(1000000);
		for(int ii=0;ii<nodeList.getLength();ii++){
			Element element= (Element)nodeList.item(ii);
			String surfType=XMLUtil.getFirsetAttributeString(element,"surfType","");
			Chk.wrt("LandXmlReader::readGrid10　ii="+ii);
			if(surfType!=null&&surfType.compareToIgnoreCase("grid")==0){
			// Each grid Definition is read on its own, with its own id map, so ids only need to be
			// unique within one Definition.
			readGrid11(fileXml,element,pp, errlog);
		}
		}
		
		if(pp.isEmpty()){
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「grid」がありません" );
		return null;
		}
		Object[] oo=pp.toArray();
		TriPoint[] p3d=new TriPoint[oo.length];
		System.arraycopy(oo,0, p3d, 0, oo.length);
		return p3d;
	}
	
	// 要素「Definition」の要素「P」と「F」から、各格子を二つの三角形に分割して pp に追加する
	// 「P」の属性 id を key として、Point3d を Hashmap　pntHashmap に登録する
	private static void readGrid11(File fileXml,Element pSurfaceDefinitionGrid,ArrayList<Object> pp,
																		Reportable errlog){
		String s="";
		 NodeList nodeListP = pSurfaceDefinitionGrid.getElementsByTagName("P");
				if(nodeListP == null) {
					Chk.wrt("LandXmlReader::process03 null nodeListP");
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"の要素「Definition」には要素「P」がありません" );
		return;}
		
		int p_length=nodeListP.getLength();
			errlog.report(Reportable.REPORT," 要素「Definition」の要素「P」の数 = "+Fmt.insertComma(p_length));
				Chk.wrt("LandXmlReader::readGrid11 lengthP="+p_length);
				 NodeList nodeListF = pSurfaceDefinitionGrid.getElementsByTagName("F");
			if(nodeListF == null){
				Chk.wrt("LandXmlReader::readGrid11 null nodeListF");
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"の要素「Definition」には要素「F」がありません" );
		return;}
		int f_length=nodeListF.getLength();
			errlog.report(Reportable.REPORT," 要素「Definition」の要素「F」の数 = "+Fmt.insertComma(f_length));
				Chk.wrt("LandXmlReader::readGrid11 nodeListF.getLength()="+nodeListF.getLength());
				
				Element pElement;
				
				HashMap<String,Point3d> pntHashmap=new HashMap<String,Point3d>(p_length);
				double x=0.0;double y=0.0;double z=0.0;
				 for(int ii=0;ii<p_length;ii++){
					 pElement=(Element)nodeListP.item(ii);
					 String id=XMLUtil.getFirsetAttributeString(pElement,"id","");
				 s=XMLUtil.getTextString(pElement);
				 String[] tokens=StringUtil.parseSpaceToStrinng(s);
				 	x=StringUtil.parseDouble(tokens[1]);
				 	y=StringUtil.parseDouble(tokens[0]);
					z=StringUtil.parseDouble(tokens[2]);
					// Unlike readGrid01, points are only mapped by id here; the output holds
					// triangles alone.
					pntHashmap.put(id,new Point3d(x,y,z));
		 }
			
			Element fElement;
			for(int ii=0;ii<f_length;ii++){
			 	fElement=(Element)nodeListF.item(ii);
					s=XMLUtil.getTextString(fElement);
			 String[] tokens=StringUtil.parseSpaceToStrinng(s);
			 		// Faces that do not list exactly four ids produce no triangles.
			 		if(tokens==null||tokens.length!=4)continue;
					 Point3d d1=pntHashmap.get(tokens[0]);
					  Point3d d2=pntHashmap.get(tokens[1]);
					   Point3d d3=pntHashmap.get(tokens[2]);
						Point3d d4=pntHashmap.get(tokens[3]);
			// The four corners are passed in the order the F lists them; readGrid12 builds both
			// triangles from that order.
			readGrid12(d1,d2,d3,d4,pp);
	 }
	}
	/**
	 * Splits the quad p1-p2-p3-p4 along either the p1-p3 or the p2-p4 diagonal, picking one by
	 * comparing two elevation sums, and appends both triangles to pp. The points are shared, not
	 * copied.
	 */
	private static void readGrid12(Point3d p1,Point3d p2,Point3d p3,Point3d p4,ArrayList<Object> pp){
			double del13_2=(p3.x-p1.x)*(p3.x-p1.x)+(p3.y-p1.y)*(p3.y-p1.y);
			double del24_2=(p3.x-p2.x)*(p3.x-p2.x)+(p3.y-p2.y)*(p3.y-p2.y);
			// t13 sums p3's elevation with p1's if p1 is farther from p3 in plan than p2 is, else
			// with p2's; t24 does the same for p4. For a unit square p1(0,0,1), p2(1,0,2),
			// p3(1,1,3), p4(0,1,4): 2>1 gives t13=1+3=4, and 1>2 is false so t24=2+4=6.
			double t13=(del13_2>del24_2? p1.z+p3.z: p2.z+p3.z);
			double del14_2=(p4.x-p1.x)*(p4.x-p1.x)+(p4.y-p1.y)*(p4.y-p1.y);
			double del23_2=(p4.x-p2.x)*(p4.x-p2.x)+(p4.y-p2.y)*(p4.y-p2.y);
			double t24=(del14_2>del23_2? p1.z+p4.z: p2.z+p4.z);
			TriPoint d123=null;
			TriPoint d124=null;
			// A tie goes to the p1-p3 diagonal; in the example above 4<=6 gives triangles 1-2-3
			// and 1-3-4, otherwise they would be 1-2-4 and 2-3-4.
			if(t13 <=t24){
				d123=new TriPoint(p1,p2,p3);
				d124=new TriPoint(p1,p3,p4);
			}
			else{
				d123=new TriPoint(p1,p2,p4);
				d124=new TriPoint(p2,p3,p4);
			}
			pp.add(d123);
			pp.add(d124);
	}
	/**
	 * Returns each four-point F of every grid Definition as a closed five-point Polyline3d
	 * outline.
	 */
	public static  Polyline3d[] readGridToPolyline3d0(File fileXml,Reportable errlog){
		errlog.report(Reportable.REPORT, fileXml.getAbsolutePath()+" ... ");
		Document document=XMLUtil.readXmlFile(fileXml,errlog);
		if(document==null){
			Chk.wrt("LandXmlReader::readGridToPolyline3d0 fail read "+fileXml.getAbsolutePath());
			
			return null;
			}
			Chk.wrt("LandXmlReader::readGridToPolyline3d0 OK read "+fileXml.getAbsolutePath());

		NodeList nodeList = document.getElementsByTagName("Definition");
		if (nodeList ==  null) { 
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「Definition」がありません" );
			
			return null;}
		Chk.wrt("LandXmlReader::readGridToPolyline3d0 nodeList.getLength()="+nodeList.getLength());
		ArrayList<Object> pp=new ArrayList<Object>(1000000);
		for(int ii=0;ii<nodeList.getLength();ii++){
			Element element= (Element)nodeList.item(ii);
			String surfType=XMLUtil.getFirsetAttributeString(element,"surfType","");
			Chk.wrt("LandXmlReader::readGridToPolyline3d0　ii="+ii);
			if(surfType!=null&&surfType.compareToIgnoreCase("grid")==0){
			readGridToPolyline3d1(fileXml,element,pp, errlog);
		}
		}
		
		if(pp.isEmpty()){
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「grid」がありません" );
		return null;
		}
		Object[] oo=pp.toArray();
		Polyline3d[] p3d=new Polyline3d[oo.length];
		System.arraycopy(oo,0, p3d, 0, oo.length);
		return p3d;
	}
	
	/**
	 * Maps P points by id within one grid Definition and turns each F with four ids into a
	 * polyline, appending it to pp.
	 */
	private static void readGridToPolyline3d1(File fileXml,Element pSurfaceDefinitionGrid,ArrayList<Object> pp,
			Reportable errlog){
		String s="";
		 NodeList nodeListP = pSurfaceDefinitionGrid.getElementsByTagName("P");
				if(nodeListP == null) {
					Chk.wrt("LandXmlReader::process03 null nodeListP");
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"の要素「Definition」には要素「P」がありません" );
		return;}
		
		int p_length=nodeListP.getLength();
			errlog.report(Reportable.REPORT," 要素「Definition」の要素「P」の数 = "+Fmt.insertComma(p_length));
				Chk.wrt("LandXmlReader::readGridToPolyline3d1 lengthP="+p_length);
				 NodeList nodeListF = pSurfaceDefinitionGrid.getElementsByTagName("F");
			if(nodeListF == null){
				Chk.wrt("LandXmlReader::readGridToPolyline3d1 null nodeListF");
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"の要素「Definition」には要素「F」がありません" );
		return;}
		int f_length=nodeListF.getLength();
			errlog.report(Reportable.REPORT," 要素「Definition」の要素「F」の数 = "+Fmt.insertComma(f_length));
				Chk.wrt("LandXmlReader::readGridToPolyline3d1 nodeListF.getLength()="+nodeListF.getLength());
				
				Element pElement;
				
				HashMap<String,Point3d> pntHashmap=new HashMap<String,Point3d>(p_length);
				double x=0.0;double y=0.0;double z=0.0;
				 for(int ii=0;ii<p_length;ii++){
					 pElement=(Element)nodeListP.item(ii);
					 String id=XMLUtil.getFirsetAttributeString(pElement,"id","");
				 s=XMLUtil.getTextString(pElement);
				 String[] tokens=StringUtil.parseSpaceToStrinng(s);
				 	x=StringUtil.parseDouble(tokens[1]);
				 	y=StringUtil.parseDouble(tokens[0]);
					z=StringUtil.parseDouble(tokens[2]);
					pntHashmap.put(id,new Point3d(x,y,z));
		 }
			
			Element fElement;
			for(int ii=0;ii<f_length;ii++){
			 	fElement=(Element)nodeListF.item(ii);
					s=XMLUtil.getTextString(fElement);
			 String[] tokens=StringUtil.parseSpaceToStrinng(s);
			 		if(tokens==null||tokens.length!=4)continue;
					 Point3d d1=pntHashmap.get(tokens[0]);
					  Point3d d2=pntHashmap.get(tokens[1]);
					   Point3d d3=pntHashmap.get(tokens[2]);
						Point3d d4=pntHashmap.get(tokens[3]);
			// Five slots hold the four corners plus the first corner again, so the outline is
			// closed.
			int il=5;
			Polyline3d pl3d=new Polyline3d(il);
			pl3d.add(d1.x,d1.y,d1.z);
			pl3d.add(d2.x,d2.y,d2.z);
			pl3d.add(d3.x,d3.y,d3.z);
			pl3d.add(d4.x,d4.y,d4.z);
			pl3d.add(d1.x,d1.y,d1.z);
			pp.add(pl3d);
	 }
	}
	/**
	 * Reads TIN-type Definitions as triangles, then logs how many lie counter-clockwise, clockwise
	 * or flat in the XY plane.
	 */
	public static  TriPoint[] readTin00(File fileXml,Reportable errlog){
		errlog.report(Reportable.REPORT, fileXml.getAbsolutePath()+" ... ");
		Document document=XMLUtil.readXmlFile(fileXml,errlog);
		if(document==null){
			Chk.wrt("LandXmlReader::readTin00 fail read "+fileXml.getAbsolutePath());
			
			return null;
			}
			Chk.wrt("LandXmlReader::readTin00 OK read "+fileXml.getAbsolutePath());

		NodeList nodeList = document.getElementsByTagName("Definition");
		if (nodeList ==  null) { 
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「Definition」がありません" );
			
			return null;}
			Chk.wrt("LandXmlReader::readTin00 nodeList.getLength()="+nodeList.getLength());
		ArrayList<Object> pp=new ArrayList<Object>(1000000);
		for(int ii=0;ii<nodeList.getLength();ii++){
			Element element= (Element)nodeList.item(ii);
			String surfType=XMLUtil.getFirsetAttributeString(element,"surfType","");
			Chk.wrt("LandXmlReader::readTin00　ii="+ii);
			// Only surfType TIN, ignoring case, is read; grid Definitions are skipped by this
			// reader.
			if(surfType!=null&&surfType.compareToIgnoreCase("TIN")==0){
			readTin01(fileXml,element,pp,errlog);
		}
		}
		
		if(pp.isEmpty()){
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「TIN」がありません" );
		return null;
		}
		Object[] oo=pp.toArray();
		TriPoint[] p3d=new TriPoint[oo.length];
		System.arraycopy(oo,0, p3d, 0, oo.length);
		
		// The tally runs after readTin01 has reversed triangles with negative area, so it reports
		// the orientation that remains after that step.
		int ipp=0;int imm=0;int iaa=0;
		for(int ii=0;ii<p3d.length;ii++){
			double darea=p3d[ii].getArea2D();
			if(darea>0.0){ipp++;}
			else if(darea<0.0){imm++;}
			else{iaa++;}
		}
		if(ipp>0 )errlog.report(Reportable.REPORT," 三角形の頂点列の順序が反時計回り = "+ipp);
		if(imm>0 )errlog.report(Reportable.REPORT," 三角形の頂点列の順序が時計回り = "+imm);
		if(iaa>0 )errlog.report(Reportable.REPORT," 三角形のXY平面での面積がゼロ = "+iaa);
		return p3d;
	}
	
	// 要素「Definition」の要素「P」と「F」から三角形を作り、反時計回りにして pp に追加する
	// 「P」の属性 id を key として、Point3d を Hashmap　pntHashmap に登録する
	private static void readTin01(File fileXml,Element pSurfaceDefinitionTin,ArrayList<Object> pp,
																		Reportable errlog){
		String s="";
		 NodeList nodeListP = pSurfaceDefinitionTin.getElementsByTagName("P");
				if(nodeListP == null) {
					Chk.wrt("LandXmlReader::process03 null nodeListP");
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"の要素「Definition」には要素「P」がありません" );
		return;}
		
		int p_length=nodeListP.getLength();
			errlog.report(Reportable.REPORT," 要素「Definition」の要素「P」の数 = "+Fmt.insertComma(p_length));
				Chk.wrt("LandXmlReader::readTin01 lengthP="+p_length);
				 NodeList nodeListF = pSurfaceDefinitionTin.getElementsByTagName("F");
			if(nodeListF == null){
				Chk.wrt("LandXmlReader::readTin01 null nodeListF");
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"の要素「Definition」には要素「F」がありません" );
		return;}
		int f_length=nodeListF.getLength();
			errlog.report(Reportable.REPORT," 要素「Definition」の要素「F」の数 = "+Fmt.insertComma(f_length));
				Chk.wrt("LandXmlReader::readTin01 nodeListF.getLength()="+nodeListF.getLength());
				
				Element pElement;
				
				HashMap<String,Point3d> pntHashmap=new HashMap<String,Point3d>(p_length);
				double x=0.0;double y=0.0;double z=0.0;
				 for(int ii=0;ii<p_length;ii++){
					 pElement=(Element)nodeListP.item(ii);
					 String id=XMLUtil.getFirsetAttributeString(pElement,"id","");
				 s=XMLUtil.getTextString(pElement);
				 String[] tokens=StringUtil.parseSpaceToStrinng(s);
				 	x=StringUtil.parseDouble(tokens[1]);
				 	y=StringUtil.parseDouble(tokens[0]);
					z=StringUtil.parseDouble(tokens[2]);
					pntHashmap.put(id,new Point3d(x,y,z));
		 }
			
			Element fElement;
			for(int ii=0;ii<f_length;ii++){
			 	fElement=(Element)nodeListF.item(ii);
					s=XMLUtil.getTextString(fElement);
			 String[] tokens=StringUtil.parseSpaceToStrinng(s);
			 		// TIN faces must list exactly three ids; other F elements produce nothing.
			 		if(tokens==null||tokens.length!=3)continue;
					 Point3d d1=pntHashmap.get(tokens[0]);
					  Point3d d2=pntHashmap.get(tokens[1]);
					   Point3d d3=pntHashmap.get(tokens[2]);
					   // A face that names an id with no matching P point is skipped instead of
					   // failing.
					   if(d1==null||d2==null||d3==null){
						    Chk.wrt("LandXmlReader::readTin01 some point3d is null");
						   continue;
					   }
						// Cloning gives each triangle its own vertex objects, so triangles sharing
						// a P point do not share a Point3d and reversing one does not touch the
						// map's points.
						TriPoint dd=new TriPoint((Point3d)d1.clone(),
																				(Point3d)d2.clone(),(Point3d)d3.clone());
					// Triangles with negative XY area are reversed; those with zero area are kept
					// as they are.
					if(dd.getArea2D()<0.0){
						dd.reverse();
					}
					pp.add(dd);
	 }
	}
	
	
	
	
	/**
	 * Reads every CgPoint child of every CgPoints element as a Point3s that keeps a reference to
	 * its source element.
	 */
	public static  Point3s[] readCgPoint00(File fileXml,Reportable errlog){
		errlog.report(Reportable.REPORT, fileXml.getAbsolutePath()+" ... ");
		Document document=XMLUtil.readXmlFile(fileXml,errlog);
		if(document==null){
				Chk.wrt("LandXmlReader::readCgPoint00 fail read "+fileXml.getAbsolutePath());
			
			return null;
			}
				Chk.wrt("LandXmlReader::readCgPoint00 OK read "+fileXml.getAbsolutePath());

		NodeList nodeListCgPoints = document.getElementsByTagName("CgPoints");
		if (nodeListCgPoints ==  null) { 
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「CgPoints」がありません" );
			
			return null;}
			Chk.wrt("LandXmlReader::readCgPoint00 nodeListCgPoints.getLength()="+nodeListCgPoints.getLength());
		ArrayList<Object> pp=new ArrayList<Object>(1000000);
		NodeList nodeListCgPoint=null;
		 int length=0;
		for(int ii=0;ii<nodeListCgPoints.getLength();ii++){
			Element elementCgPoints=(Element)nodeListCgPoints.item(ii);
			 // getChildNodes gives only direct children, including whitespace text nodes, so
			 // CgPoint elements nested deeper are not read.
			 nodeListCgPoint = elementCgPoints.getChildNodes();
				if (nodeListCgPoint ==  null) { 
					Chk.wrt("LandXmlReader::readCgPoint00 null nodeListCgPoint");
			continue;}
			 
			length=nodeListCgPoint.getLength();
			// This count includes text nodes and non-CgPoint elements, so it can exceed the number
			// of points added.
			errlog.report(Reportable.REPORT," 要素「CgPoints」の要素「CgPoint」の数 = "+Fmt.insertComma(length));
			Chk.wrt("LandXmlReader::readCgPoint00 length="+length);
			 for(int jj=0;jj<length;jj++){
			 	 // Text and comment nodes between elements are skipped here.
			 	 if(!(nodeListCgPoint.item(jj) instanceof Element)){ continue;}
			 else{
					Element elementCgPoint=(Element)nodeListCgPoint.item(jj);
					String nodeName=elementCgPoint.getNodeName();
					// The name test is exact and case-sensitive; other elements are logged and
					// skipped.
					if(nodeName.compareTo("CgPoint")!=0){
					Chk.wrt("LandXmlReader::readCgPoint00 jj="+jj+" nodeName=["+nodeName+"]");
				 continue;
			 }
				// -999.0 marks a point given with only two tokens, where no elevation is read.
				double dx=0.0;double dy=0.0;double dz=-999.0;
				 String s=XMLUtil.getTextString(elementCgPoint);
				String[] xyz=StringUtil.parseSpaceToStrinng(s);
				 dx=StringUtil.parseDouble(xyz[1]);
				 dy=StringUtil.parseDouble(xyz[0]);
				 if(xyz.length>=3) {
				 dz=StringUtil.parseDouble(xyz[2]);
			 }
					// The element is kept with the point so that its attributes stay reachable
					// from the result.
					Point3s p=new Point3s(dx,dy,dz,elementCgPoint);
					pp.add(p);
			 }
		}
	}
		if(pp.isEmpty()){
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「CgPoint」がありません" );
		return null;
		}
		Object[] oo=pp.toArray();
		Point3s[] p3s=new Point3s[oo.length];
		System.arraycopy(oo,0, p3s, 0, oo.length);
		return p3s;
	}
	/**
	 * Reads every Contour under every Contours element as a flat polyline at its elev height,
	 * labelled with the name found two levels above Contours.
	 */
	public static  Polyline3s[] readContour00(File fileXml,Reportable errlog){
		errlog.report(Reportable.REPORT, fileXml.getAbsolutePath()+" ... ");
		Document document=XMLUtil.readXmlFile(fileXml,errlog);
		if(document==null){
			Chk.wrt("LandXmlReader::readContour00 fail read "+fileXml.getAbsolutePath());
			
			return null;
			}

		NodeList nodeListContours = document.getElementsByTagName("Contours");
		if (nodeListContours ==  null) { 
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「Contours」がありません" );
			
			return null;}
		ArrayList<Polyline3s> pp=new ArrayList<Polyline3s>(1000000);
		for(int ii=0;ii<nodeListContours.getLength();ii++){
			Element element= (Element)nodeListContours.item(ii);
			// A null result drops that whole Contours element, including any contours it read
			// before failing.
			Polyline3s[] pl3s=readContour01(fileXml,element,errlog);
			if(pl3s!=null){
				// The parent and grandparent are cast to Element, so Contours must sit two element
				// levels deep for this to work.
				Element el1=(Element)element.getParentNode();
				Element el2=(Element)el1.getParentNode();
				String name=XMLUtil.getAttributeValue(el2,"name");
				Chk.wrt("LandXmlReader::readContour00 ii="+ii+" name=["+name+"]");
				// A missing or empty name leaves the polylines' source as it was when built.
				if(name!=null&&name.length()>0){
					for(int jj=0;jj<pl3s.length;jj++){
				pl3s[jj].setSource(name);
					}
				}
			}
			if(pl3s!=null){
			for(int jj=0;jj<pl3s.length;jj++){
				pp.add(pl3s[jj]);
			}
			}
		}
		if(pp.isEmpty()){
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「contour」がありません" );
		return null;
		}
		// Turns the list into a Polyline3s array with Polyline3sUtil.
		Polyline3s[] pl3s=Polyline3sUtil.systemArraycopy(pp);
		return pl3s;
	}
		// 要素「Contour」の値は、配列に読み取って、戻り値とする
	private static Polyline3s[] readContour01(File fileXml,Element pContours,Reportable errlog){
   // Collects Contour elements at any depth inside this Contours element.
   NodeList nodeListContour = pContours.getElementsByTagName("Contour");
				if(nodeListContour == null) {
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「Contours」がありません" );
		return null;}
			ArrayList<Polyline3s> pp=new ArrayList<Polyline3s>(nodeListContour.getLength());
	 for(int ii=0;ii<nodeListContour.getLength();ii++){
			Element element= (Element)nodeListContour.item(ii);
			// Every contour needs a non-empty elev attribute; one that lacks it makes the whole
			// Contours return null, not just that contour.
			String s=XMLUtil.getFirsetAttributeString(element,"elev","");
			 if(s==null){ 	
				ErrorLog.println("LandXmlReader::readContour01 elevation0 is null");
				return null;
			}
			 if(s.length()==0){ 	
				ErrorLog.println("LandXmlReader::readContour01 elevation0.length is zero");
				 return null;
			}
			 double dz1=StringUtil.parseDouble(s);
		// Only the first PntList2D of a contour is read; any others are ignored.
		NodeList nodeList= element.getElementsByTagName("PntList2D");
				if(nodeList == null) {
			ErrorLog.println("LandXmlReader::readContour01 nodeList1 is null for PntList2D");
				return null;}
		String s0=((Element)nodeList.item(0)).getTextContent();
			String[] string1=StringUtil.parseSpaceToStrinng(s0);
				// Points come as pairs, so an odd token count rejects the whole Contours element.
				if(string1.length%2 !=0){ 	
			ErrorLog.println("LandXmlReader::readContour01 string1.length length is not even number "+string1.length);
				return null;}
				int ll1=string1.length/2;
				double[] dx=new double[ll1];
				double[] dy=new double[ll1];
				double[] dz=new double[ll1];
				int i1=0;
				// For text "10 20 11 21", ll1=2; the dx array gets 10 and 11 and the dy array gets
				// 20 and 21, while every dz gets the contour's elev.
				for(int ij=0;ij<ll1;ij++){
					dx[ij]=StringUtil.parseDouble(string1[i1]);i1++;
					dy[ij]=StringUtil.parseDouble(string1[i1]);i1++;
					dz[ij]=dz1;
				}
		// The dy array, holding second tokens, goes in the x position and dx in the y position,
		// keeping the same northing-then-easting swap as P points.
		pp.add(new Polyline3s(ll1,dy,dx,dz,null));
	 }
	 // Null here, rather than an empty array, lets readContour00 skip this Contours element.
	 if(pp.isEmpty())return null;
Polyline3s[] pl3s=Polyline3sUtil.systemArraycopy(pp);
		return pl3s;
	}
	/**
	 * Reads each Parcel under every Parcels element as a polyline built from its Line start and
	 * end points, labelled with the parcel's name and area.
	 */
	public static  Polyline3s[] readParcel00(File fileXml,Reportable errlog){
		errlog.report(Reportable.REPORT, fileXml.getAbsolutePath()+" ... ");
		Document document=XMLUtil.readXmlFile(fileXml,errlog);
		if(document==null){
			Chk.wrt("LandXmlReader::readParcel00 fail read "+fileXml.getAbsolutePath());
			
			return null;
			}

		NodeList nodeListParcels = document.getElementsByTagName("Parcels");
		if (nodeListParcels ==  null) { 
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「Parcels」がありません" );
			
			return null;}
		// The capacity of 100,000 only presizes the list.
		ArrayList<Polyline3s> pp=new ArrayList<Polyline3s>(100000);
		for(int ii=0;ii<nodeListParcels.getLength();ii++){
			Element elementParcels=  (Element)nodeListParcels.item(ii);
			// A null from readParcel01 adds nothing for that Parcels element, and the loop goes
			// on.
			Polyline3s[] pl3s=readParcel01(fileXml,elementParcels,errlog);
			if(pl3s!=null){
					for(int jj=0;jj<pl3s.length;jj++){
				pp.add(pl3s[jj]);
					}
			}
		}
		if(pp.isEmpty()){
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「contour」がありません" );
		return null;
		}
	Polyline3s[] pl3s=Polyline3sUtil.systemArraycopy(pp);
		return pl3s;
	}
	
		// 要素「Parcel」の値は、配列に読み取って、戻り値とする
	private static Polyline3s[] readParcel01(File fileXml,Element pParcels,Reportable errlog){
   // Matches Parcel elements at any depth inside this Parcels element.
   NodeList nodeListParcel =  pParcels.getElementsByTagName("Parcel");
				if(nodeListParcel == null) {
			errlog.report(Reportable.WARNING,fileXml.getAbsolutePath()+"には要素「Parcels」がありません" );
		return null;}
		int length1=nodeListParcel.getLength();
			ArrayList<Polyline3s> pp=new ArrayList<Polyline3s>(nodeListParcel.getLength());
	 for(int ii=0;ii<nodeListParcel.getLength();ii++){
			Element elementParcel= (Element)nodeListParcel.item(ii);
		// Collects Line elements at any depth inside the parcel, in document order; this order
		// sets the order of the polyline's points.
		NodeList nodeList= elementParcel.getElementsByTagName("Line");
		
				if(nodeList == null) {
			ErrorLog.println("LandXmlReader::readParcel01 nodeListLine is null for PntList2D");
				return null;}
		int lengthLine=nodeList.getLength();
			// Each Line gives two points, so twice the line count is the most points the polyline
			// can take.
			Polyline3d vpl3d=new Polyline3d(lengthLine*2);
				for(int ij=0;ij<lengthLine;ij++){
					Element elementLine= (Element)nodeList.item(ij);
					// Only the first Start and the first End child of a Line are used.
					Element elementStart= XMLUtil.getFirstElement(elementLine,"Start");
					Element elementEnd= XMLUtil.getFirstElement(elementLine,"End");
					String[] textStartEnd=new String[2];
				textStartEnd[0]=elementStart.getTextContent();
				textStartEnd[1]=elementEnd.getTextContent();
					// Both ends are added for every line, so three lines A-B, B-C, C-A first add
					// the six points A, B, B, C, C, A.
					for(int ik=0;ik<2;ik++){
						String s=textStartEnd[ik];
				String[] tokens=StringUtil.parseSpaceToStrinng(s);
				double dx=StringUtil.parseDouble(tokens[1]);
				double dy=StringUtil.parseDouble(tokens[0]);
				 // As with CgPoint, -999.0 marks a point given without an elevation.
				 double dz=-999.0;
				 if(tokens.length>2){
				 dz=StringUtil.parseDouble(tokens[2]);
					 }
				vpl3d.add(dx,dy,dz);
			}
			}
			// removeSamePoint is called on the whole point list once every line has been added,
			// since adjacent lines repeat their shared ends.
			vpl3d.removeSamePoint();
			// Parcels left with fewer than four points are logged and skipped; they add no
			// polyline.
			if(vpl3d.size()<4){
			Chk.wrt("LandXmlReader::readParcel01 polyline3d.size = "+vpl3d.size());
			continue;
			}
			// Name and area are read as strings and stored unparsed in the label.
			String sn=XMLUtil.getAttributeStringByName(elementParcel,"name");
			String se=XMLUtil.getAttributeStringByName(elementParcel,"area");
			AttributeParcel label=new AttributeParcel(sn,se);
			// The polyline takes its coordinates from vpl3d, which already holds x and y swapped
			// from the token order.
			pp.add(new Polyline3s(vpl3d.size(),vpl3d.getX(),vpl3d.getY(),vpl3d.getZ(),label));
	 }
	 if(pp.isEmpty())return null;
Polyline3s[] pl3s=Polyline3sUtil.systemArraycopy(pp);
	return pl3s;
	}
	/**
	 * Label for a parcel polyline; it keeps the Parcel's name and area attribute text as read, and
	 * neither field changes after construction.
	 */
	public static class AttributeParcel{
	final String stringName;
	final String stringArea;
	AttributeParcel(String sn,String se){
		stringName=sn;
		stringArea=se;
	}
			public String getStringName(){return stringName;}
			public String getStringArea(){return stringArea;}
}
}
