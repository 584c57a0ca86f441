/*
 * Collects network geometry on request and then writes it out as JPGIS XML surfaces, curves and
 * points. Each getID call matches its coordinates against what is already stored, creates new
 * entries only when nothing matches, and returns the id string that the caller's XML should
 * reference. A surface that matches a network polygon is split into one curve per network path;
 * otherwise its whole ring becomes one curve. All id requests must come before writeToXml, because
 * the lists and the reverse flags they build decide what gets written. Nothing is reset after
 * writing, so numbering continues across calls.
 */
package ixdefen.file.jpgis;

import java.io.PrintWriter;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class JPGISWriterNetwork {
	final private static String PREFIX_POINT ="point";
	final private static String PREFIX_CURVE_NORMAL ="curve";
	final private static String PREFIX_CURVE_REVERSE ="reverse";
	final private static String PREFIX_SURFACE ="surface";
	final private static String PREFIX_RING ="ring";
	final private static String PREFIX_BOUNDARY ="boundary";
	final private static String PREFIX_LINE_STRING ="linestring";
	/**
	 * Marks a point that has no GM_Point element of its own. Real ids are pre-incremented from 0,
	 * so they start at 1 and never collide with this value.
	 */
	final private static int ID_NOT_REFER =0;
	final private static int DECIMAL_PLACE =3;
	
	private NetWork netWorkKeep;
	private NetPolygon[] netPolygonKeep;
	/**
	 * The three lists keep creation order, which is also output order. Each element's id is its
	 * position in creation order within its kind, counting from 1.
	 */
	private ArrayList arrayListPoint =new ArrayList(10000);
	private ArrayList arrayListCurve =new ArrayList(10000);
	private ArrayList arrayListSurface =new ArrayList(10000);
	private int idPoint, idCurve, idSurface;
	
	public JPGISWriterNetwork(NetWork netWorkKeep0){
		netWorkKeep =netWorkKeep0;
		initialize();
	}
	/**
	 * Copies the polygons into a typed array. System.arraycopy throws ArrayStoreException if any
	 * element is not a NetPolygon.
	 */
	private void initialize(){
		if(netWorkKeep !=null){
			Object[] polygonArray =netWorkKeep.getPolygonArray();
			if(polygonArray !=null){
				netPolygonKeep =new NetPolygon[polygonArray.length];
				System.arraycopy(polygonArray, 0, netPolygonKeep, 0, polygonArray.length);
			}
		}
	}

	public String getIDSurface(int numOfPoint, double[] coordX, double[] coordY){
		if(netWorkKeep !=null){
			// Matching is a linear scan over every stored surface, comparing full coordinate
			// sequences.
			if(!arrayListSurface.isEmpty()){
				Object[] surfaceA =arrayListSurface.toArray();
				for(int i=0; i<surfaceA.length; i++){
					if(((DataSetSurface)surfaceA[i]).isSameCoordinate(numOfPoint, coordX, coordY)) return PREFIX_SURFACE +((DataSetSurface)surfaceA[i]).numberID;
				}
			}
			// Only an exact full-coordinate match with a network polygon lets the surface boundary
			// be built from that polygon's paths.
			if(netPolygonKeep != null){
				for(int i=0; i<netPolygonKeep.length; i++){
					Polyline3d poly3d =netPolygonKeep[i].createPolyline3d();
					if(Geom2d.isSameFull(numOfPoint, coordX, coordY, poly3d.size(), poly3d.getX(), poly3d.getY(), true)) return getIDSurface(numOfPoint, coordX, coordY, netPolygonKeep[i]);
				}
			}
			// Without a matching polygon the error is only logged, and the surface is still
			// created as a single curve over the given ring.
			ErrorLog.println("JPGISWriterNetwork::getIDSurface fail match");
		}
		return getIDSurface(numOfPoint, coordX, coordY, null);
	}
	
	private String getIDSurface(int numOfPoint, double[] coordX, double[] coordY, NetPolygon netPolygon){
		DataSetCurve[] dataSetCurve;
		if(netPolygon != null){
			NetPath[] netPathA =netPolygon.createNetPath();
			// The null is returned to the caller, and no surface is stored.
			if(netPathA == null){
				ErrorLog.println("JPGISWriterNetwork::getIDSurface null netPath");
				return null;
			}
			dataSetCurve =new DataSetCurve[netPathA.length];
			for(int j=0; j<netPathA.length; j++){
				Polyline3d poly3d =netPathA[j].createPolyline3d();
				// With forSurface set to true, both ends of each path are numbered as points, so
				// neighbouring paths share referenced endpoints.
				dataSetCurve[j] =getDataSetCurve(poly3d.size(), poly3d.getX(), poly3d.getY(), true);
			}
		}
		else{
			dataSetCurve =new DataSetCurve[1];
			dataSetCurve[0] =getDataSetCurve(numOfPoint, coordX, coordY, false);
		}
		Polyline3d polyline3d =new Polyline3d(numOfPoint, coordX, coordY);
		// The id is incremented before use, so the first surface is surface1.
		idSurface++;
		DataSetSurface dataSetSurface =new DataSetSurface(idSurface, dataSetCurve, polyline3d);
		arrayListSurface.add(dataSetSurface);
		return PREFIX_SURFACE + dataSetSurface.numberID;
	}
	
	/**
	 * If the same line was registered earlier in the opposite direction, getIdref returns the
	 * reverse id and flags the stored curve to emit a GM_OrientableCurve.
	 */
	public String getIDCurve(int numOfPoint, double[] coordX, double[] coordY){
		DataSetCurve dataSetCurve =getDataSetCurve(numOfPoint, coordX, coordY, false);
		return dataSetCurve.getIdref(numOfPoint, coordX, coordY);
	}
	
	public String getIDPoint(double coordX, double coordY){
		// The caller refers to this point, so a new point is numbered like a branch point, and a
		// stored point that has no GM_Point of its own is given a real id here.
		DataSetPoint dataSetPoint =getDataSetPoint(coordX, coordY, true);
		// Example: with idPoint at 4 and a stored inline point, the point becomes point5. Curves
		// that already hold this same object will now write it as an indirect reference.
		if(dataSetPoint.numberID == ID_NOT_REFER) dataSetPoint.numberID =++idPoint;
		return PREFIX_POINT + dataSetPoint.numberID;
	}

	/**
	 * An existing curve is returned if its coordinates fully match. A new curve is numbered before
	 * it is added.
	 */
	private DataSetCurve getDataSetCurve(int numOfPoint, double[] coordX, double[] coordY, boolean forSurface){
		int curveSize =arrayListCurve.size();
		for(int k=0; k<curveSize; k++){
			DataSetCurve dataSetCurve =(DataSetCurve)arrayListCurve.get(k);
			if(dataSetCurve.isSameCoordinate(numOfPoint, coordX, coordY)) return dataSetCurve;
		}
		DataSetPoint[] dataSetPoint =new DataSetPoint[numOfPoint];
		for(int m=0; m<numOfPoint; m++){
			boolean onBranchPoint;
			// Surface paths force their endpoints to be branch points. Other vertices ask the
			// network, and with no network every vertex stays inline.
			if(forSurface && (m==0 || m==numOfPoint-1)) onBranchPoint=true;
			else  onBranchPoint =netWorkKeep!=null?netWorkKeep.isOnBranchPoint(coordX[m], coordY[m]):false;
			dataSetPoint[m]=getDataSetPoint(coordX[m], coordY[m], onBranchPoint);
		}
		Polyline3d polyline3d =new Polyline3d(numOfPoint, coordX, coordY);
		idCurve++;
		DataSetCurve dataSetCurve =new DataSetCurve(idCurve, dataSetPoint, polyline3d);
		arrayListCurve.add(dataSetCurve);
		return dataSetCurve;
	}
	// points that are not branch points get ID_NOT_REFER and are written inline as direct coordinates
	private DataSetPoint getDataSetPoint(double coordX, double coordY, boolean onBranchPoint){
		// When a point matches, it is returned unchanged, so onBranchPoint only affects new
		// points. getIDPoint upgrades a stored id-0 point.
		int pointSize =arrayListPoint.size();
		for(int k=0; k<pointSize; k++){
			DataSetPoint dataSetPoint =(DataSetPoint)arrayListPoint.get(k);
			if(dataSetPoint.isSameCoordinate(coordX, coordY)) return dataSetPoint;
		}
		int idTemporary=0;
		if(onBranchPoint) idTemporary=++idPoint;
		DataSetPoint dataSetPoint =new DataSetPoint(idTemporary, coordX, coordY);
		arrayListPoint.add(dataSetPoint);
		return dataSetPoint;
	}
	/**
	 * Surfaces are written first because their generator lines call getIdref, which sets the
	 * reverse flags that the curve output below reads.
	 */
	public void writeToXml(String ns, String blank, PrintWriter pw){
		int numOfData =arrayListSurface.size();
		for(int i=0; i<numOfData; i++){
			DataSetSurface dataSetSurface =(DataSetSurface)arrayListSurface.get(i);
			dataSetSurface.writeToXml(ns, blank, pw);
		}
		numOfData =arrayListCurve.size();
		for(int i=0; i<numOfData; i++){
			DataSetCurve dataSetCurve =(DataSetCurve)arrayListCurve.get(i);
			dataSetCurve.writeToXml(ns, blank, pw);
		}
		numOfData =arrayListPoint.size();
		for(int i=0; i<numOfData; i++){
			DataSetPoint dataSetPoint =(DataSetPoint)arrayListPoint.get(i);
			// Inline-only points already appear as direct coordinates inside their curves.
			if(dataSetPoint.numberID != ID_NOT_REFER) dataSetPoint.writeToXml(ns, blank, pw);
		}
	}

	/**
	 * Wraps the expression in angle brackets after the prefix and tabs. Callers build closing tags
	 * with a leading "/", empty tags with a trailing "/", and text content as "a>text</a".
	 */
	private void writeLineFeed(int tab, String expression, String blank, PrintWriter pw){
		pw.print(blank);
		for(int i=0; i<tab; i++) pw.print('\t');
		pw.println("<"+expression+">");
	}

	private class DataSetSurface{
		int numberID;
		DataSetCurve[] dataSetCurve;
		Polyline3d polyline3d;
		DataSetSurface(int numberID0, DataSetCurve[] dataSetCurve0, Polyline3d polyline3d0){
			numberID =numberID0;
			dataSetCurve =dataSetCurve0;
			polyline3d =polyline3d0;
		}
		boolean isSameCoordinate(int numOfPoint, double[] coordX, double[] coordY){
			return Geom2d.isSameFull(numOfPoint, coordX, coordY, polyline3d.size(), polyline3d.getX(), polyline3d.getY(), true);
		}
		void writeToXml(String ns, String blank, PrintWriter pw){
			writeLineFeed(0, ns + ":GM_Surface id=\"" + PREFIX_SURFACE + numberID +"\"", blank, pw);
			// The "+" is embedded by closing the open tag inside the expression, so a single call
			// prints the complete element.
			writeLineFeed(1, ns + ":orientation>+<" + "/" + ns + ":orientation", blank, pw);
			writeLineFeed(1, ns + ":primitive idref=\"" + PREFIX_SURFACE + numberID + "\"/", blank, pw);
			writeLineFeed(1, ns + ":patch", blank, pw);
			writeLineFeed(2, ns + ":GM_Polygon", blank, pw);
			writeLineFeed(3, ns + ":interpolation>planar<" + "/" + ns + ":interpolation", blank, pw);
			writeLineFeed(3, ns + ":boundary id=\"" + PREFIX_BOUNDARY	 + numberID +"\"", blank, pw);
			writeLineFeed(4, ns + ":element/", blank, pw);
			writeLineFeed(4, ns + ":exterior id=\"" + PREFIX_RING + numberID +"\"", blank, pw);
			writeLineFeed(5, ns + ":orientation>+<" + "/" + ns + ":orientation", blank, pw);
			writeLineFeed(5, ns + ":primitive idref=\"" + PREFIX_RING + numberID + "\"/", blank, pw);
			for(int i=0; i<dataSetCurve.length; i++){
				// Passing the surface's own ring lets getIdref detect paths that run against the
				// ring and mark them reversed.
				writeLineFeed(5, ns + ":generator idref=\"" + dataSetCurve[i].getIdref(polyline3d.size(), polyline3d.getX(), polyline3d.getY()) + "\"/", blank, pw);
			}
			writeLineFeed(4, "/" + ns + ":exterior", blank, pw);
			writeLineFeed(3, "/" + ns + ":boundary", blank, pw);
			writeLineFeed(2, "/" + ns + ":GM_Polygon", blank, pw);
			writeLineFeed(1, "/" + ns + ":patch", blank, pw);
			writeLineFeed(0, "/" + ns + ":GM_Surface", blank, pw);
		}
	}
	private class DataSetPoint{
		int numberID;
		double coordX, coordY;
		DataSetPoint(int numberID0, double coordX0, double coordY0){
			numberID=numberID0; coordX=coordX0; coordY=coordY0;
		}
		boolean isSameCoordinate(double coordX0, double coordY0){
			return Geom2d.isSame(coordX0, coordY0, coordX, coordY, true);
		}
		void writeToXml(String ns, String blank, PrintWriter pw){
			writeLineFeed(0, ns + ":GM_Point id=\"" + PREFIX_POINT + numberID + "\"", blank, pw);
			writeLineFeed(1, ns + ":position", blank, pw);
			// The coordinate element lists Y before X, each to DECIMAL_PLACE digits.
			writeLineFeed(2, ns + ":coordinate>" + Fmt.fmt(coordY, DECIMAL_PLACE)
				 + " " +Fmt.fmt(coordX, DECIMAL_PLACE) + "<" + "/" + ns + ":coordinate" , blank, pw);
			writeLineFeed(2, ns + ":dimension>2<" + "/" + ns + ":dimension", blank, pw);
			writeLineFeed(1, "/" + ns + ":position", blank, pw);
			writeLineFeed(0, "/" + ns + ":GM_Point", blank, pw);
		}
	}
	private class DataSetCurve{
		int numberID;
		DataSetPoint[] dataSetPoint;
		Polyline3d polyline3d;
		/**
		 * Set by getIdref and never cleared, so one reversed reference makes the curve also write
		 * its reverse wrapper.
		 */
		boolean reverse;
		DataSetCurve(int numberID0, DataSetPoint[] dataSetPoint0, Polyline3d polyline3d0){
			numberID =numberID0;
			dataSetPoint =dataSetPoint0;
			polyline3d =polyline3d0;
		}
		boolean isSameCoordinate(int numOfPoint, double[] coordX, double[] coordY){
			return Geom2d.isSameFull(numOfPoint, coordX, coordY, polyline3d.size(), polyline3d.getX(), polyline3d.getY(), true);
		}
		String getIdref(int numOfPoint0, double[] coordX0, double[] coordY0){
			// Only an opposite-direction match yields the reverse id; any other input gets the
			// plain curve id.
			if(Geom2d.isOppositeDirection(numOfPoint0, coordX0, coordY0, polyline3d.size(), polyline3d.getX(), polyline3d.getY())){
				reverse =true;
				return PREFIX_CURVE_REVERSE + numberID;
			}
			return PREFIX_CURVE_NORMAL +numberID;
		}
		void writeToXml(String ns, String blank, PrintWriter pw){
			// The reverse wrapper has orientation "-" and refers to the plain curve, which is
			// always written after it.
			if(reverse){
				writeLineFeed(0, ns+":GM_OrientableCurve id=\"" + PREFIX_CURVE_REVERSE + numberID +"\"", blank, pw);
				writeLineFeed(1, ns+":orientation>-</" +ns+":orientation", blank, pw);
				writeLineFeed(1, ns+":primitive idref=\"" +PREFIX_CURVE_NORMAL +numberID+"\"/", blank, pw);
				writeLineFeed(0, "/" + ns + ":GM_OrientableCurve", blank, pw);
			}
			writeLineFeed(0, ns+":GM_Curve id=\"" + PREFIX_CURVE_NORMAL + numberID +"\"", blank, pw);
			writeLineFeed(1, ns+":orientation>+</" +ns+":orientation", blank, pw);
			writeLineFeed(1, ns+":primitive idref=\"" +PREFIX_CURVE_NORMAL +numberID+"\"/", blank, pw);
			writeLineFeed(1, ns+":segment", blank, pw);
			writeLineFeed(2, ns+":GM_LineString id=\""+PREFIX_LINE_STRING + numberID +"\"", blank, pw);
			writeLineFeed(3, ns+":interpolation>linear</" +ns+":interpolation", blank, pw);
			writeLineFeed(3, ns+":controlPoint", blank, pw);
			for(int i=0; i<dataSetPoint.length; i++){
						writeLineFeed(4, ns+":column", blank, pw);
				// Id-0 points are written as direct coordinates. Numbered points are referenced by
				// idref and written as GM_Point elements afterwards.
				if(dataSetPoint[i].numberID==ID_NOT_REFER){
						writeLineFeed(5, ns+":direct", blank, pw);
						writeLineFeed(6, ns+":coordinate>" + Fmt.fmt(dataSetPoint[i].coordY, DECIMAL_PLACE)
							+ " " + Fmt.fmt(dataSetPoint[i].coordX, DECIMAL_PLACE) + "</" +ns+":coordinate" , blank, pw);
						writeLineFeed(6, ns+":dimension>2</" +ns+":dimension", blank, pw);
						writeLineFeed(5, "/" + ns + ":direct", blank, pw);
				}
				else{
						writeLineFeed(5, ns+":indirect", blank, pw);
						writeLineFeed(6, ns+":point idref=\""+PREFIX_POINT +dataSetPoint[i].numberID +"\"/", blank, pw);
						writeLineFeed(5, "/" + ns + ":indirect", blank, pw);
				}
						writeLineFeed(4, "/" + ns + ":column", blank, pw);
			}
			writeLineFeed(3, "/" + ns + ":controlPoint", blank, pw);
			writeLineFeed(2, "/" + ns + ":GM_LineString", blank, pw);
			writeLineFeed(1, "/" + ns + ":segment", blank, pw);
			writeLineFeed(0, "/" + ns + ":GM_Curve", blank, pw);
		}
	}
}
