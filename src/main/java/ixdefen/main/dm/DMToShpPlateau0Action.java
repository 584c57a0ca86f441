/*
 * Converts the building outlines in a folder of DM files into shapefiles, using settings from
 * DMToShpPlateau0Dialog. process03 reads each DM file and keeps building polylines of class codes
 * 3001 to 3004 with figure kind 0 or 31, splitting them into closed and open lists. For each class
 * code, process04 and process05 try to close the open ones, first by joining matching ends and
 * then through a NetWork polygon build. Outlines that end up closed become PolygonOutside polygons
 * for a polygon shapefile, and paths still open go to a polyline shapefile and to a point
 * shapefile of their ends. processDialog or processDialogForBatch must run before process00,
 * because every later step reads the dialog field.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class DMToShpPlateau0Action extends WelraTroAction {
	private static final long serialVersionUID=1L;
	private static final String MENU_NAME = "DMからシェープファイルへ変換(PLATEAU)";
	/**
	 * Class codes that get lists in process03; process03 and its output loop run from
	 * definition3001 to definition3004 inclusive.
	 */
	private static final int definition3001 = 3001;
	private static final int definition3002 = 3002;
	private static final int definition3003 = 3003;
	private static final int definition3004 = 3004;
	/**
	 * Decimal places used when formatting the area attribute, matching the 3 decimals declared for
	 * the area field.
	 */
	private static final int decimalPlace3 = 3;
	/**
	 * Created on first use and then reused, so settings from an earlier run stay in it until
	 * initialize or updateIni replaces them.
	 */
	private DMToShpPlateau0Dialog dmToShpPlateau0Dialog;

	/**
	 * The menu name becomes the action's title and the menuName used in reports.
	 */
	public DMToShpPlateau0Action(boolean debugMode,AppMediator appMediator){
		super(MENU_NAME,debugMode,appMediator);
	}

	/**
	 * Only ever sets hasLicense to true; nothing here clears it, so one passing check keeps the
	 * flag set on this instance.
	 */
	private void processCheckLicense(){
		if(OptOpt.option_wesco_co_jp_20230721()){
			hasLicense=true;
		}
		if(AppOpt.isLicenseOK()){
			hasLicense=true;
		}
	}

	/**
	 * Interactive entry point: checks the license, shows the dialog and returns whether processing
	 * should go on.
	 */
	@Override
	public boolean processDialog(){
		processCheckLicense();
		if(!hasLicense){
			// Without a license the user must confirm that part of the data will be altered;
			// declining ends the action before the dialog opens.
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスが設定されていないので、一部のデータを改変します")){return(false);}
		}
		String className=Util.getClassName();
		LandFrame landFrame=appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls just re-initialize it.
		if(this.dmToShpPlateau0Dialog==null){
			this.dmToShpPlateau0Dialog=new DMToShpPlateau0Dialog(
					MENU_NAME,className,null,appMediator);
			this.dmToShpPlateau0Dialog.initialize();
			this.dmToShpPlateau0Dialog.pack();
			this.dmToShpPlateau0Dialog.setLocationToCenter(landFrame);
		}
		else{
			this.dmToShpPlateau0Dialog.initialize();
		}
		this.dmToShpPlateau0Dialog.setVisible(true);
		// The OK state is read after setVisible returns, so a cancelled dialog stops the action.
		if(!this.dmToShpPlateau0Dialog.isOK()){return(false);}
		return(true);
	}

	//
	// --- バッチモード用メソッド ------------------------
	//
	public void processDialogForBatch(File ini,Reportable landReport){
		// Batch version of processDialog: it never shows the dialog or asks about the license, and
		// it loads settings from the ini file instead.
		processCheckLicense();
		String className=Util.getClassName();
		LandFrame landFrame=appMediator.getLandFrame();
		if(this.dmToShpPlateau0Dialog==null){
			this.dmToShpPlateau0Dialog=new DMToShpPlateau0Dialog(
					MENU_NAME,className,ini,appMediator);
			this.dmToShpPlateau0Dialog.initialize();
			this.dmToShpPlateau0Dialog.pack();
			this.dmToShpPlateau0Dialog.setLocationToCenter(landFrame);
		}
		else{
			// On reuse the new ini file is loaded before initialize, so the dialog reads this
			// batch's settings and not the previous ones.
			this.dmToShpPlateau0Dialog.updateIni(true,ini);
			this.dmToShpPlateau0Dialog.initialize();
		}
	}

	/**
	 * Always returns true; failures inside the chain are only reported through landReport.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo
			,CheckInfo tfwInfo,Rect3d maxRect){
		process01(checkInfo,tfwInfo,maxRect);return(true);
	}

	private void process01(CheckInfo checkInfo
			,CheckInfo tfwInfo,Rect3d maxRect){
		// In this mode the missing license is only reported as a warning; processing still goes
		// on.
		if(!hasLicense){
			landReport.report(Reportable.WARNING,menuName+" - ライセンスが設定されていません");
		}
		process02(checkInfo,tfwInfo,maxRect);
	}

	/**
	 * Echoes the chosen attribute field names and the plane coordinate system number to the report
	 * before any conversion.
	 */
	private void process02(CheckInfo checkInfo
			,CheckInfo tfwInfo,Rect3d maxRect){
		if(this.dmToShpPlateau0Dialog.isFieldNameID()){
			String fieldNameID=this.dmToShpPlateau0Dialog.getFieldNameID();
			landReport.report(Reportable.REPORT,"フィールド名 = "+fieldNameID);
		}
		if(this.dmToShpPlateau0Dialog.isFieldNameClassCode()){
			String fieldNameClassCode
					=this.dmToShpPlateau0Dialog.getFieldNameClassCode();
			landReport.report(Reportable.REPORT,"フィールド名 = "+fieldNameClassCode);
		}
		if(this.dmToShpPlateau0Dialog.isFieldNameArea()){
			String fieldNameArea=this.dmToShpPlateau0Dialog.getFieldNameArea();
			landReport.report(Reportable.REPORT,"フィールド名 = "+fieldNameArea);
		}
		int coordSystemNumber
				=this.dmToShpPlateau0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT,"平面直角座標系番号 = "+coordSystemNumber);
		process03(checkInfo,tfwInfo);
	}

	/**
	 * Does the whole conversion: it gathers building polylines from every DM file, hands each
	 * class code to process04, then writes up to three shapefiles from the collected results.
	 */
	private void process03(CheckInfo checkInfo,CheckInfo tfwInfo){
		File dmFolder=new File(this.dmToShpPlateau0Dialog.getOpenDm());
		// A missing DM folder ends the run with a warning, and no shapefile is written.
		if(!dmFolder.exists()){
			landReport.report(Reportable.WARNING,"DMフォルダ"
					+dmFolder.getAbsolutePath()+"がありません");
			return;
		}

		// A null list means no usable DM files, and the method ends quietly.
		File[] dmFileArray=DMFileUtil.listupDmFiles(dmFolder,landReport);
		if(dmFileArray==null){return;}

		// Indexed directly by class code; only the four building codes get lists, and the initial
		// capacities are reserved in advance.
		ArrayList[] arrayListClosed=new ArrayList[10000];
		ArrayList[] arrayListOpen=new ArrayList[10000];
		arrayListClosed[definition3001]=new ArrayList(1000000);
		arrayListClosed[definition3002]=new ArrayList(1000000);
		arrayListClosed[definition3003]=new ArrayList(1000000);
		arrayListClosed[definition3004]=new ArrayList(1000000);
		arrayListOpen[definition3001]=new ArrayList(1000000);
		arrayListOpen[definition3002]=new ArrayList(1000000);
		arrayListOpen[definition3003]=new ArrayList(1000000);
		arrayListOpen[definition3004]=new ArrayList(1000000);

		// Tally arrays indexed by class code and by figure kind, reported after all files are
		// read.
		int[] countClassCodeArray=new int[10000];
		int[] countFigureKindArray=new int[100];

		// Progress fields inherited from WelraTroAction, updated once per file.
		measureCountAll=dmFileArray.length;

		//
		// --- ＤＭファイルの内部を探索 --------------------
		//
		int i=0;
		while(true){
			if(i>=dmFileArray.length){break;}

			measureCountCurrent=i;
			measureString0="リード "+(i+1)+" / "+dmFileArray.length
					+" "+dmFileArray[i].getName();

			//creating DMData...
			DMData dmData=DMReadAction.createDmData(dmFileArray[i]
					,appMediator);

			// A file that cannot be read is skipped, and the loop moves on to the next index.
			if(dmData==null){
				i++;continue;
			}

			//
			// --- ＤＭデータ枠の追加 --------------------------
			//
			Rect2d dmRect2d=dmData.getSheetRect();
			// The sheet rectangle of every readable file is registered in checkInfo under its
			// 1-based file number.
			Polyline3d nodePolyline=dmRect2d.createPolyline3d();
			Point3d nodePoint=dmRect2d.createPoint3d();
			checkInfo.addInfo(i+1
					,dmData.getFileName(),nodePolyline,nodePoint,nodePolyline);

			DMPolyline[] dmPolylineArray=dmData.getDmPolylineArray();
			if(dmPolylineArray!=null){
				int countBo=0;
				for(int k=0;k<dmPolylineArray.length;k++){
					int classCode=dmPolylineArray[k].getClassCode();
					// Only building class codes are taken; the polyline is built on demand and
					// dropped if it is null or has fewer than 2 points.
					if(DMInfo.isBuilding(classCode)){
						Polyline3d polyline=dmPolylineArray[k]
								.createPolyline3d();
						if(polyline==null){continue;}

						if(polyline.size()<2){continue;}
						// Counting happens before the figure-kind switch, so the tallies include
						// building polylines of every figure kind, not just the kept ones.
						countClassCodeArray[classCode]++;
						int figureKind=dmPolylineArray[k].getFigureKind();
						countFigureKindArray[figureKind]++;
						// Only figure kinds 0 and 31 are collected, split by isClosed; countBo
						// counts just these, and all other kinds are ignored.
						switch(figureKind){
						case 0:
						case 31:
							if(polyline.isClosed()){
								arrayListClosed[classCode].add(polyline);
							}
							else{
								arrayListOpen[classCode].add(polyline);
							}
							countBo++;
							break;
						default:
						}
					}
				}
				// Per-file report of how many building polylines were kept.
				landReport.reportOpen(dmFileArray[i],"建物の数="
						+Fmt.insertComma(countBo));
			}
			i++;
		}

		for(int k=0;k<countClassCodeArray.length;k++){
			if(countClassCodeArray[k]>0){
				landReport.report(Reportable.REPORT
						,"分類コード = "+k
						+" 要素数 = "+Fmt.insertComma(countClassCodeArray[k]));
			}
		}
		for(int k=0;k<countFigureKindArray.length;k++){
			if(countFigureKindArray[k]>0){
				landReport.report(Reportable.REPORT
						,"図形区分 = "+k
						+" 要素数 = "+Fmt.insertComma(countFigureKindArray[k]));
			}
		}
		appMediator.showReportLastRow();

		ArrayList arrayListOutputPolygon=new ArrayList(100000);
		ArrayList arrayListOutputPolyline=new ArrayList(100000);
		// Each class code is processed on its own, so polylines are never joined across codes; all
		// four add to the same two output lists.
		for(int classCode=definition3001;classCode<=definition3004
				;classCode++){

			// A code with no polylines gets a warning and is skipped.
			if(arrayListClosed[classCode].isEmpty()
					&&arrayListOpen[classCode].isEmpty()){
				landReport.report(Reportable.WARNING,"DMの中に建物がありません"
						+" 分類コード= "+classCode);
				continue;
			}

			// systemArraycopy can yield null, as the null checks below allow, so counts and
			// process04 handle null arrays.
			Polyline3d[] polyline3dClosed=Polyline3dUtil
					.systemArraycopy(arrayListClosed[classCode]);
			Polyline3d[] polyline3dOpen=Polyline3dUtil
					.systemArraycopy(arrayListOpen[classCode]);

			int countFeature=0;
			if(polyline3dClosed!=null){countFeature+=polyline3dClosed.length;}
			if(polyline3dOpen!=null){countFeature+=polyline3dOpen.length;}
			landReport.report(Reportable.REPORT
					,"分類コード = "+classCode
					+" 建物の総数数="+Fmt.insertComma(countFeature));
			appMediator.showReportLastRow();

			process04(classCode,polyline3dClosed,polyline3dOpen
					,arrayListOutputPolygon,arrayListOutputPolyline
					,checkInfo,tfwInfo);
		}

		// Polygons from all class codes are sorted together by sortFromLagetArea before writing,
		// so the ID attribute follows that order.
		if(!arrayListOutputPolygon.isEmpty()){
			PolygonOutside[] polygonOutsideArray
					=PolygonOutsideUtil.systemArraycopy(arrayListOutputPolygon);
			PolygonOutsideUtil.sortFromLagetArea(polygonOutsideArray);
			processSaveShpPolygon(polygonOutsideArray);
		}

		// processSaveShpPolyline and processSaveShpPoint both return at once when the copied array
		// is null.
		if(arrayListOutputPolyline!=null){
			Polyline3s[] polyline3sArray=Polyline3sUtil.systemArraycopy(
					arrayListOutputPolyline);
			processSaveShpPolyline(polyline3sArray);
			processSaveShpPoint(polyline3sArray);
		}
	}

	/**
	 * Tries to close open polylines whose two ends meet, then passes the enlarged closed set and
	 * the remaining open set to process05.
	 */
	private void process04(int classCode
			,Polyline3d[] polyline3dClosed,Polyline3d[] polyline3dOpen
			,ArrayList arrayListOutputPolygon
			,ArrayList arrayListOutputPolyline
			,CheckInfo checkInfo,CheckInfo tfwInfo){

		// With no open polylines there is nothing to join, so the arrays go straight to process05.
		if(polyline3dOpen==null){
			process05(classCode,polyline3dClosed,polyline3dOpen
					,arrayListOutputPolygon,arrayListOutputPolyline
					,checkInfo,tfwInfo);
			return;
		}

		// Each result is tested again with isClosed: closed results join the original closed ones,
		// and the rest form the new open set.
		Polyline3d[] polyline3dClosed2
				=Polyline3dUtil.closePolylineAtBothSameTerminal(polyline3dOpen);

		ArrayList arrayListClosed=new ArrayList(1000000);
		ArrayList arrayListOpen=new ArrayList(1000000);
		if(null!=polyline3dClosed){
			for(int i=0;i<polyline3dClosed.length;i++){
				arrayListClosed.add(polyline3dClosed[i]);
			}
		}
		if(null!=polyline3dClosed2){
			for(int i=0;i<polyline3dClosed2.length;i++){
				if(polyline3dClosed2[i].isClosed()){
					arrayListClosed.add(polyline3dClosed2[i]);
				}
				else{arrayListOpen.add(polyline3dClosed2[i]);}
			}
		}

		Polyline3d[] polyline3dClosed1
				=Polyline3dUtil.systemArraycopy(arrayListClosed);
		Polyline3d[] polyline3dOpen2
				=Polyline3dUtil.systemArraycopy(arrayListOpen);

		// Debug trace of the counts before and after joining; it has no effect on the output.
		if(polyline3dClosed!=null){
			Chk.wrt("DMToShpPlateau0Action::process04"
					+" polyline3dClosed0.length = "
					+Fmt.insertComma(polyline3dClosed.length));
		}
		if(polyline3dClosed1!=null){
			Chk.wrt("DMToShpPlateau0Action::process04"
					+" polyline3dClosed1.length = "
					+Fmt.insertComma(polyline3dClosed1.length));
		}
		if(polyline3dOpen!=null){
			Chk.wrt("DMToShpPlateau0Action::process04"
					+" polyline3dOpen0.length = "
					+Fmt.insertComma(polyline3dOpen.length));
		}
		if(polyline3dOpen2!=null){
			Chk.wrt("DMToShpPlateau0Action::process04"
					+" polyline3dOpen1.length = "
					+Fmt.insertComma(polyline3dOpen2.length));
		}

		process05(classCode,polyline3dClosed1,polyline3dOpen2
				,arrayListOutputPolygon,arrayListOutputPolyline
				,checkInfo,tfwInfo);
	}

	/**
	 * Builds a NetWork from the open polylines to find closed faces, keeps closed paths not
	 * already on a face edge, and sends the rest to the polyline output tagged with the class
	 * code.
	 */
	private void process05(int classCode
			,Polyline3d[] polyline3dClosed,Polyline3d[] polyline3dOpen
			,ArrayList arrayListOutputPolygon
			,ArrayList arrayListOutputPolyline
			,CheckInfo checkInfo,CheckInfo tfwInfo){

		//
		// --- ポリライン群をネットワークポリゴン群に変換 --------
		//
		CheckSegmentTile checkSegmentTile=null;
		NetWork netWork=null;
		Polyline3d[] polyline3dOk=null;
		Polyline3d[] polyline3dNg=null;
		// The class code boxed once; it tags every polygon and leftover polyline produced here so
		// the writers can fill the class-code field.
		Integer temporary=new Integer(classCode);
		if(polyline3dOpen!=null){
			Chk.wrt("DMToShpPlateau0Action::process05"
					+" polyline3dOpen.length = "
					+Fmt.insertComma(polyline3dOpen.length));
			// The polygon build runs only when open polylines exist; otherwise polyline3dOk stays
			// null and only the closed array is merged below.
			netWork=Polyline3dUtil.createNetWork(polyline3dOpen);
			netWork.createPolygon(false,null,"");
			NetPolygon[] netPolygonArray=netWork.getNetPolygon();
			if(null!=netPolygonArray){
				Polyline3d[] polyline3dArray=new Polyline3d[
						netPolygonArray.length];
				for(int i=0;i<netPolygonArray.length;i++){
					polyline3dArray[i]=netPolygonArray[i].createPolyline3d();
				}
				// The edges of every network polygon are gathered into a CheckSegmentTile so
				// network paths lying on those edges can be spotted.
				checkSegmentTile=Polyline3dUtil
						.createCheckSegmentTile(polyline3dArray);
			}
			NetPath[] netPathArray=netWork.getNetPath();
			Chk.wrt("DMToShpPlateau0Action::process05"
					+" netPath.length = "
					+Fmt.insertComma(netPathArray.length));
			ArrayList arrayListOk=new ArrayList(netPathArray.length);
			ArrayList arrayListNg=new ArrayList(netPathArray.length);
			if(null!=netPolygonArray){
				for(int i=0;i<netPolygonArray.length;i++){
					Polyline3d polyline=netPolygonArray[i].createPolyline3d();
					arrayListOk.add(polyline);
				}
			}
			// Each network path is tested at the midpoint of each segment. For example, points
			// (0,0),(2,0),(2,2) are tested at (1,0) and (2,1); a hit on any polygon edge means the
			// path already bounds a polygon, and it is dropped.
			for(int i=0;i<netPathArray.length;i++){
				Polyline3d polyline=netPathArray[i].createPolyline3d();
				boolean bo=false;
				if(null!=checkSegmentTile){
					int count=polyline.size();
					double[] x=polyline.getX();
					double[] y=polyline.getY();
					int i1=0;
					int i2=1;
					// i1 and i2 walk consecutive vertex pairs, so a path with count points gives
					// count-1 midpoints.
					while(i2<count){
						if(checkSegmentTile.isOnSegment((x[i1]+x[i2])/2.0
								,(y[i1]+y[i2])/2.0)){
							bo=true;break;
						}
						i1++;i2++;
					}
				}
				// A path that is not on a polygon edge is kept as a polygon if it closes in 2D;
				// otherwise it becomes a leftover open polyline.
				if(!bo){
					if(polyline.isClosed2D()){arrayListOk.add(polyline);}
					else{arrayListNg.add(polyline);}
				}
			}
			polyline3dOk=Polyline3dUtil.systemArraycopy(arrayListOk);
			polyline3dNg=Polyline3dUtil.systemArraycopy(arrayListNg);
			if(null!=polyline3dOk){
				Chk.wrt("DMToShpPlateau0Action::process05"
						+" polyline3dOk.length = "
						+Fmt.insertComma(polyline3dOk.length));
			}
			if(null!=polyline3dNg){
				Chk.wrt("DMToShpPlateau0Action::process05"
						+" polyline3dNg.length = "
						+Fmt.insertComma(polyline3dNg.length));
				// Each leftover is wrapped in a Polyline3s whose source is the class code; the
				// polyline and point writers read that source back.
				int count=polyline3dNg.length;
				for(int i=0;i<count;i++){
					Polyline3s polyline3s=new Polyline3s(polyline3dNg[i]
							,temporary);
					arrayListOutputPolyline.add(polyline3s);
				}
			}
		}

		// Closed input polylines and closed network results are merged into one array before
		// building the outside polygons.
		Polyline3d[] polyline3dTmp=Polyline3dUtil.mergePolyline3d(
				polyline3dClosed,polyline3dOk);

		if(null!=polyline3dTmp){
			// Every resulting PolygonOutside is tagged with the class code through setTemporary,
			// which processSaveShpPolygon reads back as an Integer.
			PolygonOutside[] polygonOutside=PolygonCheckerUtil
					.createPolylgonOutside(polyline3dTmp);
			if(null!=polygonOutside){
				Chk.wrt("DMToShpPlateau0Action::process05"
						+" polyline3dTmp.length = "
						+Fmt.insertComma(polyline3dTmp.length));
				Chk.wrt("DMToShpPlateau0Action::process05"
						+" polygonOutside.length = "
						+Fmt.insertComma(polygonOutside.length));
				for(int i=0;i<polygonOutside.length;i++){
					polygonOutside[i].setTemporary(temporary);
					arrayListOutputPolygon.add(polygonOutside[i]);
				}
			}
		}
	}

	/**
	 * Writes the polygon shapefile with an ID field plus optional class-code and area fields, then
	 * writes a .prj file for it.
	 */
	private void processSaveShpPolygon(PolygonOutside[] polygonOutsideArray){
		if(polygonOutsideArray==null&&polygonOutsideArray==null){return;}

		String output2=this.dmToShpPlateau0Dialog.getSaveShpPolygon();
		// An empty or unset output path skips this file without any message.
		if(output2==null||output2.length()==0){return;}
		// Adds the .shp extension when the name lacks it, for example "out" becomes "out.shp".
		if(!StringUtil.isSameExtension(output2,"shp")){output2+=".shp";}
		this.dmToShpPlateau0Dialog.isFieldNameID();
		String fieldNameID2=this.dmToShpPlateau0Dialog.getFieldNameID();
		boolean fieldNameClassCode
				=this.dmToShpPlateau0Dialog.isFieldNameClassCode();
		String fieldNameClassCode2
				=this.dmToShpPlateau0Dialog.getFieldNameClassCode();
		boolean fieldNameArea=this.dmToShpPlateau0Dialog.isFieldNameArea();
		String fieldNameArea2=this.dmToShpPlateau0Dialog.getFieldNameArea();

		// Field count: the ID is always present, and each optional field adds one, so with both
		// options on compo is 3 and with neither it is 1.
		int compo=1;
		if(fieldNameClassCode==true){compo++;}
		if(fieldNameArea==true){compo++;}
		String[] fieldNameArray=new String[compo];
		char[] fieldTypeArray=new char[compo];
		int[] fieldLengthArray=new int[compo];
		int[] fieldDecimalArray=new int[compo];
		int[] fieldSeqNoArray=new int[compo];
		int[] fieldLengthSumTantoArray=new int[compo];

		// Fields are filled in order ID, class code, area, so each attribute's index matches its
		// position in the arrays passed to SHPData.
		int fieldNo=0;
		fieldNameArray[fieldNo]=fieldNameID2;
		fieldTypeArray[fieldNo]='N';
		fieldLengthArray[fieldNo]=9;
		fieldNo++;
		if(fieldNameClassCode==true){
			fieldNameArray[fieldNo]=fieldNameClassCode2;
			fieldTypeArray[fieldNo]='N';
			fieldLengthArray[fieldNo]=4;
			fieldDecimalArray[fieldNo]=0;
			fieldNo++;
		}
		if(fieldNameArea==true){
			fieldNameArray[fieldNo]=fieldNameArea2;
			fieldTypeArray[fieldNo]='N';
			fieldLengthArray[fieldNo]=13;
			fieldDecimalArray[fieldNo]=3;
			fieldNo++;
		}

		File shpFile=new File(output2);//シェープファイル
		// Shape type 5 is the shapefile polygon type.
		SHPData shpData=new SHPData(5
				,shpFile.getName(),shpFile.getAbsolutePath()
				,fieldNameArray,fieldTypeArray
				,fieldLengthArray,fieldDecimalArray,fieldSeqNoArray
				,fieldLengthSumTantoArray,landReport);
		// IDs run 1, 2, 3 and so on in array order.
		int seq=1;

		if(polygonOutsideArray!=null){
			for(int i=0;i<polygonOutsideArray.length;i++){
				SHPRecord shpRecord=shpData.createNewRecord();
				shpRecord.setAttributeInt(fieldNameID2,seq);seq++;
				if(fieldNameClassCode){
					int temporary=((Integer)polygonOutsideArray[i]
							.getTemporary()).intValue();
					shpRecord.setAttributeInt(fieldNameClassCode2,temporary);
				}
				if(fieldNameArea){
					double area=polygonOutsideArray[i].getArea2D();
					// The area is stored as a string formatted to decimalPlace3 places, matching
					// the field's declared 3 decimals.
					shpRecord.setAttributeString(fieldNameArea2
							,Fmt.fmt(area,decimalPlace3));
				}
				SHPRecordUtil.addPolygonOutside(shpRecord,polygonOutsideArray[i]);
				shpData.addRecord(shpRecord);
			}
		}

		// Passed to writeShpFile as true when no license is set.
		boolean writelicense = !hasLicense;

		if(shpData.hasAliveShape()){

			//シェープファイル出力
			int countRecord=shpData.getRecordCountAlive();
			// The .prj file is written only when the shapefile write succeeds, using the dialog's
			// coordinate system number.
			if(SHPWriteUtil.writeShpFile(shpData,new File(shpData.getFullName())
					,landReport,"レコード数="+Fmt.insertComma(countRecord),writelicense)){
				int coord=dmToShpPlateau0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(),coord,landReport);
			}
		}
	}

	/**
	 * Writes the leftover open polylines as a polyline shapefile with an ID field and an optional
	 * class-code field, plus a .prj file.
	 */
	private void processSaveShpPolyline(Polyline3s[] polyline3sArray){
		if(polyline3sArray==null){return;}
		String output2=this.dmToShpPlateau0Dialog.getSaveShpPolyline();
		if(output2==null||output2.length()==0){return;}
		if(!StringUtil.isSameExtension(output2,"shp")){output2+=".shp";}
		this.dmToShpPlateau0Dialog.isFieldNameID();
		String fieldNameID2=this.dmToShpPlateau0Dialog.getFieldNameID();
		boolean fieldNameClassCode
				=this.dmToShpPlateau0Dialog.isFieldNameClassCode();
		String fieldNameClassCode2
				=this.dmToShpPlateau0Dialog.getFieldNameClassCode();

		// Same field layout as the polygon file minus the area field, so compo is 1 or 2.
		int compo=1;
		if(fieldNameClassCode==true){compo++;}
		String[] fieldNameArray=new String[compo];
		char[] fieldTypeArray=new char[compo];
		int[] fieldLengthArray=new int[compo];
		int[] fieldDecimalArray=new int[compo];
		int[] fieldSeqNoArray=new int[compo];
		int[] fieldLengthSumTantoArray=new int[compo];

		int fieldNo=0;
		fieldNameArray[fieldNo]=fieldNameID2;
		fieldTypeArray[fieldNo]='N';
		fieldLengthArray[fieldNo]=9;
		fieldNo++;
		if(fieldNameClassCode==true){
			fieldNameArray[fieldNo]=fieldNameClassCode2;
			fieldTypeArray[fieldNo]='N';
			fieldLengthArray[fieldNo]=4;
			fieldDecimalArray[fieldNo]=0;
			fieldNo++;
		}

		File shpFile=new File(output2);//シェープファイル
		// Shape type 3 is the shapefile polyline type.
		SHPData shpData=new SHPData(3
				,shpFile.getName(),shpFile.getAbsolutePath()
				,fieldNameArray,fieldTypeArray
				,fieldLengthArray,fieldDecimalArray,fieldSeqNoArray
				,fieldLengthSumTantoArray,landReport);
		int seq=1;

		if(polyline3sArray!=null){
			for(int i=0;i<polyline3sArray.length;i++){
				SHPRecord shpRecord=shpData.createNewRecord();
				shpRecord.setAttributeInt(fieldNameID2,seq);seq++;
				if(fieldNameClassCode){
					int temporary=((Integer)polyline3sArray[i].getSource()).intValue();
					shpRecord.setAttributeInt(fieldNameClassCode2,temporary);
				}
				// A clone of the leftover polyline is handed to the record, so the array entry is
				// not passed on directly.
				Polyline3d polyline3d=(Polyline3d)polyline3sArray[i].clone();
				SHPRecordUtil.addPolyline3d(shpRecord,polyline3d);
				shpData.addRecord(shpRecord);
			}
		}

		boolean writelicense = !hasLicense;

		if(shpData.hasAliveShape()){

			//シェープファイル出力
			int countRecord=shpData.getRecordCountAlive();
			if(SHPWriteUtil.writeShpFile(shpData,new File(shpData.getFullName())
					,landReport,"レコード数="+Fmt.insertComma(countRecord),writelicense)){
				int coord=dmToShpPlateau0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(),coord,landReport);
			}
		}
	}

	/**
	 * Writes the two ends of each leftover open polyline as one multipoint record, with the same
	 * fields as the polyline file.
	 */
	private void processSaveShpPoint(Polyline3s[] polyline3sArray){
		if(polyline3sArray==null){return;}
		String output2=this.dmToShpPlateau0Dialog.getSaveShpPoint();
		if(output2==null||output2.length()==0){return;}
		if(!StringUtil.isSameExtension(output2,"shp")){output2+=".shp";}
		this.dmToShpPlateau0Dialog.isFieldNameID();
		String fieldNameID2=this.dmToShpPlateau0Dialog.getFieldNameID();
		boolean fieldNameClassCode
				=this.dmToShpPlateau0Dialog.isFieldNameClassCode();
		String fieldNameClassCode2
				=this.dmToShpPlateau0Dialog.getFieldNameClassCode();

		int compo=1;
		if(fieldNameClassCode==true){compo++;}
		String[] fieldNameArray=new String[compo];
		char[] fieldTypeArray=new char[compo];
		int[] fieldLengthArray=new int[compo];
		int[] fieldDecimalArray=new int[compo];
		int[] fieldSeqNoArray=new int[compo];
		int[] fieldLengthSumTantoArray=new int[compo];

		int fieldNo=0;
		fieldNameArray[fieldNo]=fieldNameID2;
		fieldTypeArray[fieldNo]='N';
		fieldLengthArray[fieldNo]=9;
		fieldNo++;
		if(fieldNameClassCode==true){
			fieldNameArray[fieldNo]=fieldNameClassCode2;
			fieldTypeArray[fieldNo]='N';
			fieldLengthArray[fieldNo]=4;
			fieldDecimalArray[fieldNo]=0;
			fieldNo++;
		}

		File shpFile=new File(output2);//シェープファイル
		// Shape type 8 is the shapefile multipoint type, which lets one record hold both ends.
		SHPData shpData=new SHPData(8
				,shpFile.getName(),shpFile.getAbsolutePath()
				,fieldNameArray,fieldTypeArray
				,fieldLengthArray,fieldDecimalArray,fieldSeqNoArray
				,fieldLengthSumTantoArray,landReport);
		int seq=1;

		if(polyline3sArray!=null){
			for(int i=0;i<polyline3sArray.length;i++){
				SHPRecord shpRecord=shpData.createNewRecord();
				shpRecord.setAttributeInt(fieldNameID2,seq);seq++;
				if(fieldNameClassCode){
					int temporary=((Integer)polyline3sArray[i].getSource()).intValue();
					shpRecord.setAttributeInt(fieldNameClassCode2,temporary);
				}
				// First and last points mark where each open outline failed to close, in the same
				// order and with the same IDs as the polyline file.
				Point3d first=polyline3sArray[i].getFirstPoint();
				Point3d last=polyline3sArray[i].getLastPoint();
				SHPRecordUtil.addPoint3d(shpRecord,first);
				SHPRecordUtil.addPoint3d(shpRecord,last);
				shpData.addRecord(shpRecord);
			}
		}

		boolean writelicense = !hasLicense;

		if(shpData.hasAliveShape()){

			//シェープファイル出力
			int countRecord=shpData.getRecordCountAlive();
			if(SHPWriteUtil.writeShpFile(shpData,new File(shpData.getFullName())
					,landReport,"レコード数="+Fmt.insertComma(countRecord),writelicense)){
				int coord=dmToShpPlateau0Dialog.getCoordSystemNumber();
				PRJWriter.writePrjFile(shpData.getFullName(),coord,landReport);
			}
		}
	}
}
