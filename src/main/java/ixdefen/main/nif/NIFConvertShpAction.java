/*
 * Asks through a dialog for an input and an output folder, then, on a background thread, reads
 * each ".dat" file as NIF data. For every layer it builds polygons from that layer's polylines and
 * ties each annotation to the one polygon that encloses it. From these matches it writes a
 * shapefile, a rebuilt NIF file and a CSV of annotation texts into the output folder. Control runs
 * actionPerformed → spawn → process0 → process1 → process2 (per file) → process3 (per layer) →
 * process4 (per annotation) → process5. Progress is shared with MonitorMulti through the inherited
 * measure fields. Without a license, each writer is called with isLimited set.
 */
package ixdefen.main.nif;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.NIFWriteAction;
import ixdefen.net.NetNode;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//NIF2から再成図地番,図形情報作成
public class NIFConvertShpAction extends MeasurableAction{
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME="NIF2からSHP,CSV,NIF2作成";
	/**
	 * Handed to the NetWork constructor in createPolygonChecker, together with the whole file's
	 * vertex count and bounding rectangle.
	 */
	private static final int POINT_PER_TILE=20;
	private static final String FIELD_NAME_ID="ID";
	private static final String FIELD_NAME_LAYER="LAYER";
	/**
	 * Widths of the two numeric attribute fields ID and LAYER that createShpData declares, both
	 * with zero decimals.
	 */
	private static final int FIELD_LENGTH_ID=20;
	private static final int FIELD_LENGTH_LAYER=4;
	private AppMediator appMediator;
	private NIFConvertShpDialog nifConvertShpDialog;
	/**
	 * When false, actionPerformed asks for confirmation first, and every SHP and NIF write gets
	 * isLimited=true.
	 */
	private boolean hasLicense;
	
	public NIFConvertShpAction(boolean hasLicense,final AppMediator appMediator){
		super(MENU_NAME+"...");
		this.hasLicense=hasLicense;
		this.appMediator=appMediator;
	}

	/**
	 * Runs on the caller's thread and only validates input. Each failed check shows a warning and
	 * returns before any thread starts. The output folder is checked here, but process3,
	 * createShpData and saveCsv read it again from the dialog later.
	 */
	public void actionPerformed(ActionEvent e){
		if(!hasLicense){
			if(!appMediator.showConfirmDialog(MENU_NAME,"ライセンスがないので、一部のデータが保存されません")){
				return;
			}
		}
		super.measureInitialize();
		LandFrame landFrame=appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call; later calls just
		// reinitialize the same instance.
		if(nifConvertShpDialog==null){
			nifConvertShpDialog=new NIFConvertShpDialog(MENU_NAME,appMediator);
			nifConvertShpDialog.initialize();
			nifConvertShpDialog.pack();
			nifConvertShpDialog.setLocationToCenter(landFrame);
		}else{
			nifConvertShpDialog.initialize();
		}
		nifConvertShpDialog.show();
		if(!nifConvertShpDialog.isOK()){
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);//statusbarの表示
		String openFolder=nifConvertShpDialog.getFolderOpen();
		if(openFolder==null||openFolder.length()==0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File folder=new File(openFolder);
		if(!folder.exists()){
			appMediator.showWarningDialog("フォルダ["+openFolder+"]がありません");
			return;
		}
		if(!folder.isDirectory()){
			appMediator.showWarningDialog("フォルダ["+openFolder+"]はフォルダではありません");
			return;
		}
		// listFiles returns null when the folder cannot be listed, and it lists only the top
		// level, so subfolders are never searched. Entries other than ".dat" files are filtered
		// out later in process2.
		File[] files=folder.listFiles();
		if(files==null||files.length==0){
			appMediator.showWarningDialog("フォルダ["+openFolder+"]にファイルがありません");
			return;
		}
		String saveFolder=nifConvertShpDialog.getFolderSave();
		if(saveFolder==null||saveFolder.length()==0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		// The folder variable is reused for the output folder, whose path is not passed on; only
		// its existence and type are checked.
		folder=new File(saveFolder);
		if(!folder.exists()){
			appMediator.showWarningDialog("フォルダ["+saveFolder+"]がありません");
			return;
		}
		if(!folder.isDirectory()){
			appMediator.showWarningDialog("フォルダ["+saveFolder+"]はフォルダではありません");
			return;
		}
		spawn(files);
	}

	//別スレッドで処理を実行
	private void spawn(final File[] files){
		Runnable runnable=new Runnable(){
			public void run(){
				process0(files);
			}
		};
		Thread thread=new Thread(runnable);
		thread.start();
	}

	/**
	 * Sets the wait cursor around the whole job. An OutOfMemoryError triggers a gc and a warning,
	 * and any other Exception is only printed. In every case, the early return included, the
	 * finally block restores the cursor, logs the end and sets the inherited measureProcessDone
	 * flag.
	 */
	private void process0(File[] files){
		LandReport landReport=appMediator.getLandReport();
		landReport.report(Reportable.REPORT,MENU_NAME+"開始...");
		LandFrame landFrame=appMediator.getLandFrame();
		Cursor cursor=landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			// The monitor is given this action so it can read the measure fields that the process
			// methods update.
			MonitorMulti monitorMulti=new MonitorMulti(this,MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1(files,monitorMulti);
		}catch(OutOfMemoryError e){
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			landFrame.setCursor(cursor);
			landReport.report(Reportable.REPORT,MENU_NAME+"終了");
			appMediator.showReportLastRow();//Reportを表示
			measureProcessDone=true;
		}
	}

	/**
	 * After all files are done, shows a cancellation warning if measureCanceled is set; otherwise,
	 * it hands checkInfo to the coordinate list panel only when that list is not empty.
	 */
	private void process1(File[] files,MonitorMulti monitorMulti){
		LandReport landReport=appMediator.getLandReport();
    CheckInfo checkInfo=new CheckInfo(1000);
		//NIF加工
		process2(files,checkInfo,monitorMulti);
		//coordListPanel表示
		if(measureCanceled){
			appMediator.showWarningDialog(MENU_NAME,"処理を途中でキャンセルしました");
			landReport.report(Reportable.WARNING,"処理を途中でキャンセルしました");
		}else if(checkInfo.size()>0){
			appMediator.setCheckInfoChecked(checkInfo,MENU_NAME);
			appMediator.popCoordListPanelChecked();
		}
	}

	//NIF
	private void process2(File[] files,CheckInfo checkInfo,MonitorMulti monitorMulti){
		LandReport landReport=appMediator.getLandReport();
		for(int i=0;i<files.length;i++){
			if(StringUtil.isSameExtension(files[i].getName(),".dat")){
				process3(files[i],checkInfo,monitorMulti);
			}
			if(measureCanceled){
				return;
			}
		}
	}

	/**
	 * Handles one file. It stops silently when reading fails, and with a warning when the file has
	 * no polylines or no annotations, so a file without annotations produces no output at all.
	 * Outputs use the input's name for the NIF and its body name plus ".shp" and ".csv", all in
	 * the output folder.
	 */
	private void process3(File file,CheckInfo checkInfo,MonitorMulti monitorMulti){
		LandReport landReport=appMediator.getLandReport();
		landReport.report(Reportable.REPORT,file.getAbsolutePath()+"...");
		measureString0=file.getName();//MonitorMulti
		//NIFデータリード
		NIFData nifData=readNifFile(file);
		if(nifData==null){
			return;
		}
		Object[] nifPolylineArray=nifData.getPolylineArray();
		if(nifPolylineArray==null){
			landReport.report(Reportable.WARNING,file.getName()+"にはポリライン・ポリゴンがありません");
			return;
		}
		landReport.report(Reportable.REPORT,file.getName()+"のポリライン・ポリゴンの数="+nifPolylineArray.length);
		NIFAnnotation[] nifAnnotationArray=nifData.getAnnotationArray();
		if(nifAnnotationArray==null){
			landReport.report(Reportable.WARNING,file.getName()+"には注記がありません");
			return;
		}
		landReport.report(Reportable.REPORT,file.getName()+"の注記の数="+nifAnnotationArray.length);
		//NIF保存用データ作成
		String saveFolder=nifConvertShpDialog.getFolderSave();
		File saveFile=new File(saveFolder+File.separator+file.getName());
		NIFData nifDataDst=new NIFData(saveFile.getAbsolutePath(),saveFile.getName());//NIF再成地番座標等
		//SHP保存用データ作成
		SHPData shpData=createShpData(file);//図形情報
		ArrayList nameList=new ArrayList(nifAnnotationArray.length);//地番csv作成
		//nifDataのlayerCountを取得
		int[] layerCount=new int[10000];
		nifData.getLayerCount(layerCount);
		for(int i=0;i<layerCount.length;i++){
			if(layerCount[i]==0){
				continue;
			}
			process4(i,nifData,nifAnnotationArray,file,shpData,nifDataDst,nameList,checkInfo,monitorMulti);
		}
		// If no annotation on any layer matched a polygon, nothing is written for this file.
		if(nameList.size()==0){
			return;
		}
		//SHP出力
		{
			boolean isLimited=!hasLicense;
			SHPWriteUtil.writeShpPoly(shpData.getFullName(),shpData,0,-1,false,landReport,isLimited);
		}
		//NIF保存,
		measureString1="保存 "+saveFile.getName();
		// Resets progress to a single step for the save stage.
		measureCountAll=1;
		measureCountCurrent=0;
		//NIF
		{
			// The bounding box comes from the polygons added to nifDataDst. When it is null the
			// method returns after the SHP has already been written, so neither the NIF nor the
			// CSV is produced.
			Rect3d bbox=nifDataDst.getBoundingBox();
			if(bbox==null){
				ErrorLog.println("NIFConvertShpAction::process3 nifDataDst null rect3d "+nifDataDst.getFileName());
				return;
			}
			// The sheet rectangle drops Z from the 3D box, and the scale is copied unchanged from
			// the source file.
			Rect2d rect=new Rect2d(bbox.minX,bbox.minY,bbox.maxX,bbox.maxY);
			nifDataDst.setSheetRect(rect);
			nifDataDst.setScale(nifData.getScaleX(),nifData.getScaleY());
			boolean isLimited=!hasLicense;
			NIFWriteAction.writeProcessNif(nifDataDst,saveFile,null,isLimited,appMediator);
		}
		//CSV保存
		saveCsv(file,nameList);
	}

	/**
	 * Builds the polygon lookup for one layer and then tries every annotation whose layer code
	 * matches. polygonAnnotationMap is new for each call, so two annotations in one polygon are
	 * detected only within a layer. The progress total counts annotations of all layers.
	 */
	private void process4(int layerCode,NIFData nifData,NIFAnnotation[] nifAnnotationArray,File file
		,SHPData shpWriter,NIFData nifDataDst,ArrayList nameList,CheckInfo checkInfo,MonitorMulti monitorMulti){
		LandReport landReport=appMediator.getLandReport();
		//ポリゴン作成
		PolygonChecker polygonChecker=createPolygonChecker(layerCode,nifData,file,checkInfo,monitorMulti);
		if(polygonChecker==null){
			return;
		}
		//SHP作成
		//ポリゴンが複数の注記を含む場合,エラーとする
		HashMap polygonAnnotationMap=new HashMap();//ポリゴンに対する注記情報
		measureString1="注記からポリゴンの特定";
		measureCountAll=nifAnnotationArray.length;
		int count=0;
		for(int j=0;j<nifAnnotationArray.length;j++){
			measureCountCurrent=j;
			if(nifAnnotationArray[j].getLayerCode()!=layerCode){
				continue;
			}
			//ポリゴンを特定,地番・地番から・座標をリスト・マップに追加
			boolean found=process5(layerCode,nifAnnotationArray[j],polygonChecker,file,shpWriter,nifDataDst,nameList,polygonAnnotationMap,checkInfo);
			if(found){
				count++;
			}
		}
		// A layer where no annotation matched is reported as a warning instead of a plain report.
		if(count==0){
			landReport.report(Reportable.WARNING,file.getName()+"のレイヤ"+layerCode+"でポリゴンが特定できた注記の数="+count);
		}else{
			landReport.report(Reportable.REPORT,file.getName()+"のレイヤ"+layerCode+"でポリゴンが特定できた注記の数="+count);
		}
	}

	/**
	 * Returns true only when the annotation's point lies in exactly one outside polygon that no
	 * earlier annotation of this layer has claimed. Zero hits, several hits or an already claimed
	 * polygon are each logged with the coordinates and yield false. The first annotation wins: if
	 * A and then B fall in one polygon, A gets the record and B is warned with both texts.
	 */
	private boolean process5(int layerCode,NIFAnnotation nifAnnotation,PolygonChecker polygonChecker,File file
			,SHPData shpWriter,NIFData nifDataDst,ArrayList nameList,HashMap polygonAnnotationMap,CheckInfo checkInfo){
		LandReport landReport=appMediator.getLandReport();
		ArrayList polygonList=new ArrayList(1);
		int count=polygonChecker.getPolygonByPoint(nifAnnotation.getCoordX(),nifAnnotation.getCoordY(),
				false,polygonList);
		if(count==0){
			Point3d point3d=new Point3d(nifAnnotation.getCoordX(),nifAnnotation.getCoordY(),nifAnnotation.getCoordZ());
			landReport.report(Reportable.WARNING,file.getName()+"のレイヤ"+layerCode+"でポリゴンが特定できない注記"
				+" ["+nifAnnotation.getAnnotation()+"] レイヤ="+layerCode
				+" "+Fmt.getCoord(point3d,false));
			return false;
		}else if(count>1){
			Point3d point3d=new Point3d(nifAnnotation.getCoordX(),nifAnnotation.getCoordY(),nifAnnotation.getCoordZ());
			landReport.report(Reportable.WARNING,file.getName()+"のレイヤ"+layerCode+"で複数のポリゴンが該当する注記"
				+" ["+nifAnnotation.getAnnotation()+"] レイヤ="+layerCode
				+" "+Fmt.getCoord(point3d,false));
			return false;
		}else{//1つのみ
			PolygonOutside polygonOutside=(PolygonOutside)polygonList.get(0);
			// The map is keyed by the PolygonOutside object returned from the checker and stores
			// the first annotation found in it.
			if(polygonAnnotationMap.containsKey(polygonOutside)){//既に含まれている場合
				NIFAnnotation nifAnnotation0=(NIFAnnotation)polygonAnnotationMap.get(polygonOutside);
				Point3d point3d=new Point3d(nifAnnotation.getCoordX(),nifAnnotation.getCoordY(),nifAnnotation.getCoordZ());
				landReport.report(Reportable.WARNING,file.getName()+"のレイヤ"+layerCode+"で同じポリゴン内の注記 ["+nifAnnotation.getAnnotation()+"] レイヤ="+layerCode
					+" "+Fmt.getCoord(point3d,false)+" : ["+nifAnnotation0.getAnnotation()+"] "
					+Fmt.getCoord(nifAnnotation0.getCoordX(),nifAnnotation0.getCoordY(),nifAnnotation0.getCoordZ(),false));
				return false;
			}else{
				polygonAnnotationMap.put(polygonOutside,nifAnnotation);
				// The number is taken before the name is added, so the SHP ID equals the CSV row
				// number (i+1) in saveCsv. nameList spans all layers of the file, so after 3 names
				// on layer 1 the first record of layer 2 gets ID 4.
				int recordNo=nameList.size()+1;//名前リストのサイズを使う
				addRecord(recordNo,layerCode,polygonOutside,shpWriter);//ポリゴン追加
				nameList.add(nifAnnotation.getAnnotation());//名前リスト
				addNifData(nifAnnotation,polygonOutside,nifDataDst);//名前NIFデータに追加
				return true;
			}
		}
	}

	/**
	 * Links every polyline of this layer into a NetWork that covers the whole file's bounding box,
	 * reports the end points that close no polygon, and builds simple polygons. It turns these
	 * into Polyline3d objects and passes them to PolygonCheckerUtil to form outside polygons. It
	 * returns null when the layer has no polylines, no polygon is formed or no checker can be
	 * built.
	 */
	private PolygonChecker createPolygonChecker(int layerCode,NIFData nifData,File file
			,CheckInfo checkInfo,MonitorMulti monitorMulti){
		LandReport landReport=appMediator.getLandReport();
		Object[] nifPolylineArray=nifData.getPolylineArray();
		if(nifPolylineArray==null){
			return null;
		}
		//ネットワーク作成
		measureString1="ポリゴン作成";
		// The polygon stage is shown as four steps, and only steps 1 and 3 are ever set.
		measureCountAll=4;
		measureCountCurrent=1;
		Rect3d bbox=nifData.getBoundingBox();
		Rect2d rect=new Rect2d(bbox.minX,bbox.minY,bbox.maxX,bbox.maxY);
		// The vertex count is taken from the whole file, not just this layer.
		int pointCount=nifData.getVertexCount(false);
		int layerAdded=0;
		NetWork netWork=new NetWork(rect,pointCount,POINT_PER_TILE);
		for(int i=0;i<nifPolylineArray.length;i++){
			NIFPolyline nifPolyline=(NIFPolyline)nifPolylineArray[i];
			if(nifPolyline.getLayerCode()!=layerCode){
				continue;
			}
			netWork.addLink(nifPolyline.getCount(),nifPolyline.getX(),nifPolyline.getY(),nifPolyline.getZ()
					,nifPolyline);
			layerAdded++;
		}
		if(layerAdded==0){
			landReport.report(Reportable.WARNING,file.getName()+"のレイヤ"+layerCode+"のポリゴンとポリラインの数="+layerAdded);
			return null;
		}else{
			landReport.report(Reportable.REPORT,file.getName()+"のレイヤ"+layerCode+"のポリゴンとポリラインの数="+layerAdded);
		}
		//ポリゴンにならない端点を報告
		NetNode[] nodeArray=netWork.getTerminalNode();
		if(nodeArray!=null){
			for(int i=0;i<nodeArray.length;i++){
				Point3d point3d=new Point3d(nodeArray[i].x,nodeArray[i].y,nodeArray[i].z);
				landReport.report(Reportable.WARNING,file.getName()+" ポリゴンにならない端点 "+Fmt.getCoord(point3d,false));
			}
		}else{
			landReport.report(Reportable.REPORT,file.getName()+"のレイヤ"+layerCode+"のポリゴンにならないの端点の数=0");
		}
		//ネットワークからポリゴン作成
		measureCountCurrent=3;
		netWork.createPolygon(false,monitorMulti,"ポリゴン作成");
		// Called after each step that received monitorMulti, so the monitor reads this action's
		// measure fields again.
		monitorMulti.changeMeasureable(this);
		Object[] netPolygonArray=netWork.getPolygonArray();
		if(netPolygonArray==null){
			landReport.report(Reportable.WARNING,file.getName()+"のレイヤ"+layerCode+"のポリゴンが作成できませんでした");
			return null;
		}else{
			landReport.report(Reportable.REPORT,file.getName()+"のレイヤ"+layerCode+"から作成した単純ポリゴンの数="+netPolygonArray.length);
		}
		ArrayList polylineList=new ArrayList(netPolygonArray.length);//1枚のNIFのポリゴン
		for(int i=0;i<netPolygonArray.length;i++){
			NetPolygon netPolygon=(NetPolygon)netPolygonArray[i];
			Polyline3d polyline3d=netPolygon.createPolyline3d();
			// Polygons whose createPolyline3d returns null are dropped before the checker is
			// built.
			if(polyline3d!=null){
				polylineList.add(polyline3d);
			}
		}
		//ポリゴン外周作成
		PolygonChecker polygonChecker=PolygonCheckerUtil.createPolygonChecker(polylineList,true,true,monitorMulti);
		monitorMulti.changeMeasureable(this);
		if(polygonChecker==null){
			landReport.report(Reportable.WARNING,file.getName()+"のレイヤ"+layerCode+"のポリゴンの検索構造が作成できませんでした");
			return null;
		}
		landReport.report(Reportable.REPORT,file.getName()+"のレイヤ"+layerCode+"から作成した外周ポリゴンの数="+polygonChecker.size());
		polygonChecker.checkWrite();
		return polygonChecker;
	}

	/**
	 * Any exception while reading becomes a warning and a null result. A null returned by the
	 * reader itself is passed on without a message here.
	 */
	private NIFData readNifFile(File file){//NIF読み込み
		LandReport landReport=appMediator.getLandReport();
		measureString1="リード";
		measureCountAll=1;
		measureCountCurrent=0;
		try{
			NIFData nifData=new NIFReader().readNifFile(file.getAbsolutePath(),file.getName(),true,landReport);
			if(nifData!=null){
				landReport.report(Reportable.REPORT,file.getName()+"をリードしました");
			}
			return nifData;
		}catch(Exception exception){
			landReport.report(Reportable.WARNING,file.getName()+"リードでエラーが発生しました");
			return null;
		}
	}

	private NIFData createNifData(File file){
		//保存先
		String saveFolder=nifConvertShpDialog.getFolderSave();
		File saveFile=new File(saveFolder+File.separator+file.getName());
		return new NIFData(saveFile.getAbsolutePath(),saveFile.getName());
	}

	/**
	 * Declares two numeric attribute fields, ID and LAYER, with no field or record index arrays.
	 * The shapefile path is the output folder plus the input's body name and ".shp". The data is
	 * made editable before process5 adds records.
	 */
	private SHPData createShpData(File file){
		LandReport landReport=appMediator.getLandReport();
		//保存先
		String saveFolder=nifConvertShpDialog.getFolderSave();
		String fileBodyName=StringUtil.getBodyName(file.getName());
		File shpFile=new File(saveFolder+File.separator+fileBodyName+".shp");
		int fieldCount=2;
		String[] fieldName=new String[fieldCount];
		char[] fieldType=new char[fieldCount];
		int[] fieldLength=new int[fieldCount];
		int[] fieldDecimal=new int[fieldCount];
		int[] fieldIndex=null;
		int[] attrRecordIndex=null;
		fieldName[0]=FIELD_NAME_ID;
		fieldType[0]='N';
		fieldLength[0]=FIELD_LENGTH_ID;
		fieldDecimal[0]=0;
		fieldName[1]=FIELD_NAME_LAYER;
		fieldType[1]='N';
		fieldLength[1]=FIELD_LENGTH_LAYER;
		fieldDecimal[1]=0;
		SHPData shpData=new SHPData(5,shpFile.getName(),shpFile.getAbsolutePath()
			,fieldName,fieldType,fieldLength,fieldDecimal,fieldIndex,attrRecordIndex,landReport);
		shpData.setEditable();
		return shpData;
	}

	/**
	 * Puts the record number in attribute 0 and the layer code in attribute 1. The outer ring is
	 * added first, then each inner ring, all as parts of one record.
	 */
	private void addRecord(int recordNo,int layerCode,PolygonOutside polygonOutside,SHPData shpData){
		SHPRecord shpRecord=shpData.createNewRecord();
		shpRecord.setAttributeInt(0,recordNo);
		shpRecord.setAttributeInt(1,layerCode);
		//外周
		Polyline3d polyline3d=polygonOutside.createPolyline3d();
		// Only the outer ring is reversed; inner rings keep their orientation. addNifData does the
		// same, so the SHP and NIF outputs match.
		polyline3d.reverse();//逆向きに
		shpRecord.addElement(new SHPPolyline(polyline3d,false,false,shpRecord));
		//内周
		int insideCount=polygonOutside.getInsideSize();
		for(int i=0;i<insideCount;i++){
			polyline3d=polygonOutside.createInsidePolyline3d(i);
			shpRecord.addElement(new SHPPolyline(polyline3d,false,false,shpRecord));
		}
		//record追加
		shpData.addRecord(shpRecord);
	}

	/**
	 * Copies the annotation with its key, line type, position, text, vertical flag and direction.
	 * It then adds the reversed outer ring and each inner ring as polygons, all under the
	 * annotation's layer, key and type.
	 */
	private void addNifData(NIFAnnotation nifAnnotation,PolygonOutside polygonOutside,NIFData nifDataDst){
		int layerCode=nifAnnotation.getLayerCode();
		long key=nifAnnotation.getKeyCode();
		int type=nifAnnotation.getLineType();
		//注記
		nifDataDst.addAnnotation(layerCode,key,type,nifAnnotation.getCoordX(),nifAnnotation.getCoordY()
			,nifAnnotation.getAnnotation(),nifAnnotation.isVertical(),nifAnnotation.getDirectionRadian());
		//外周
		Polyline3d polyline3d=polygonOutside.createPolyline3d();
		polyline3d.reverse();//逆向きに
		nifDataDst.addPolygon(layerCode,key,type,polyline3d.size(),polyline3d.getX(),polyline3d.getY(),polyline3d.getZ(),false);
		//内周
		int insideCount=polygonOutside.getInsideSize();
		for(int i=0;i<insideCount;i++){
			polyline3d=polygonOutside.createInsidePolyline3d(i);
			nifDataDst.addPolygon(layerCode,key,type,polyline3d.size(),polyline3d.getX(),polyline3d.getY(),polyline3d.getZ(),false);
		}
	}

	/**
	 * Writes a fixed header row, then one row per name in nameList order. Both failure branches
	 * show the same warning, and no save report is made in that case.
	 */
	private void saveCsv(File file,ArrayList nameList){
		LandReport landReport=appMediator.getLandReport();
		//csv保存
		String saveFolder=nifConvertShpDialog.getFolderSave();
		String fileBodyName=StringUtil.getBodyName(file.getName());
		File csvFile=new File(saveFolder+File.separator+fileBodyName+".csv");
		measureString1="保存 "+csvFile.getName();
		measureCountAll=1;
		measureCountCurrent=0;
		try{
			FileOutputStream fileOutputStream1=new FileOutputStream(csvFile);
			BufferedOutputStream bufferedOutputStream=new BufferedOutputStream(fileOutputStream1);
			PrintStream printStream=new PrintStream(bufferedOutputStream);
			printStream.println("D,整理番号,単位区域名,市町村,地番,保安林種"
				+",兼種保安林,一部指定,林小班,台帳面積"
				+",告示年月日,告示番号,備考1,備考2,備考3,");
			int nameCount=nameList.size();
			for(int i=0;i<nameCount;i++){
				// Each row is the 1-based number, the annotation text and two empty fields; for
				// i=0 and the text "12-3" this gives "1,12-3,,".
				printStream.println((i+1)+","+nameList.get(i)+",,");
			}
			printStream.close();
			landReport.reportSave(csvFile,"保存した注記の数="+nameCount);
		}catch(FileNotFoundException e){
			appMediator.showWarningDialog(MENU_NAME,csvFile.getAbsolutePath()+"が保存できません");
		}catch(IOException e){
			appMediator.showWarningDialog(MENU_NAME,csvFile.getAbsolutePath()+"が保存できません");
		}
	}
}
