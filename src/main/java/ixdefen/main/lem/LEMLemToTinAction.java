/*
 * Converts LEM elevation files into one triangle-mesh file per map sheet, plus SHP/DXF outlines
 * for checking coverage. processDialog checks the license and shows the dialog; process00 hands
 * over to process01. process01 lists the files, splits their extent into sheets with SheetUtil and
 * calls process02 for each sheet. process02 reads the points, triangulates them, filters and
 * optionally clips the triangles, and writes the file. It can also drape section lines over the
 * mesh, collecting them through the addPolyline callback. Each finished sheet adds a box via
 * addConfirmToData, and showConfirm loads and saves those boxes after the loop. processDialog must
 * run first, because later steps read its dialog settings.
 */
package ixdefen.main.lem;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LEMから三角形ファイルに変換する
 *
 */
public class LEMLemToTinAction extends WelraTroAction implements 
		PolylineProcessable{
	private static final long serialVersionUID = 1L;
	/** メニュー文字列 */
	private final static String MENU_NAME = "LEMからTINファイル作成";
	/** レイヤ名 */
	private final static String LAYER_SHEET = "図郭線";
	/** レイヤ名 */
	private final static String LAYER_RECT = "範囲";
	/** レイヤ名 */
	private final static String LAYER_TEXT = "図郭名";
	/**
	 * メッシュサイズの何倍拡張するか
	 */
	private static final int EXPAND_COUNT=10;
	/**
	 * メッシュの対角線長さより何m余裕を見るか
	 */
	private static final double EXPAND_DIAGONAL=1.0;
	/**
	 * 1タイルあたりの三角形数
	 */
	private static final int TRIANGLE_PER_TILE=30;
	/** 頂点座標用小数点以下桁数 */
	private static final int DECIMAL_PLACE_3=3;	
	/** ダイアログ */
	private LEMLemToTinDialog 
			lemLemToTinDialog;	
	/** セクション用 */
	private ArrayList arrayListPolyline3d;
	/** ライセンス未設定で処理されたことを示す */
    private boolean license80=false;
	
	/**
	 * コンストラクタ
	 */
	public LEMLemToTinAction(AppMediator appMediator) {
		super(MENU_NAME,appMediator);
	}
	/**
	 * ダイアログを表示する
	 */
	public boolean processDialog() {
		// If the license check fails and the user declines the notice, nothing runs. If the user
		// accepts, license80 becomes true and is passed to TINWriteAction.saveOneFile for every
		// sheet. Nothing in this class sets it back to false, so it stays true for later runs of
		// this object.
		boolean b = AppOpt.isLicenseOK();
		if (!b) {
			//ライセンスが設定されていないときは、処理開始時に
			//一部のデータしか保存しないことを通知します
			boolean b2 = appMediator.showConfirmDialog(MENU_NAME, 
					"ライセンスが設定されていないので、一部のデータしか保存しません");
			if (!b2) {
				return false;
			}
			license80 = true;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call; later calls only
		// re-initialize it, so the same instance supplies the settings read in process01 and
		// process02.
		if (lemLemToTinDialog == null) {
			lemLemToTinDialog = new LEMLemToTinDialog(MENU_NAME,appMediator);
			lemLemToTinDialog.initialize();
			lemLemToTinDialog.pack();
			lemLemToTinDialog.setLocationToCenter(landFrame);
		}else{
			lemLemToTinDialog.initialize();
		}
		lemLemToTinDialog.show();
		// Returns true only when the dialog was accepted.
		if (! lemLemToTinDialog.isOK()) {
			return false;
		}
				
		return true;
	}
	/**
	 * メイン処理
	 */
	public boolean process00(
		CheckInfo checkInfoTarget,
		CheckInfo checkInfoRelate,
		GeoStateEdit geoStateEdit) {

		// checkInfoRelate and geoStateEdit are not used, and the result is true even when
		// process01 stops early without writing anything.
		process01(checkInfoTarget);
		return true;
	}
	/**
	 *  メイン処理01
	 */
	private void process01(CheckInfo checkInfoTarget) {

		File[] lemFile=LEMFileUtil.listupLemFiles(
			new File(lemLemToTinDialog.getOpenLem()), landReport);
		
		// A null file list ends the run before any output object is created.
		if(lemFile==null){
			return;
		}
		
		// This rectangle bounds all listed LEM files and is the area that gets split into sheets.
		Rect2d rectSheet=LEMFileUtil.getSheetRect(lemFile,landReport);
		if (rectSheet == null) {
			return;
		}
		File saveFolder=new File(lemLemToTinDialog.getSaveTin());
		// A missing save folder stops the run before the confirmation and section data are
		// created, so nothing is written.
		if (!saveFolder.exists()) {
			landReport.report(Reportable.WARNING,
				"TINファイル保存フォルダ" + saveFolder.getAbsolutePath() + "がありません");
			return;
		}
		
		int coordSystem=lemLemToTinDialog.getCoordNumber();
		int mapLevel=lemLemToTinDialog.getMapLevel();
		ArrayList arrayListSheet=new ArrayList(1000);
		ArrayList arrayListRect=new ArrayList(1000);
		// Fills arrayListSheet with sheet names and arrayListRect with the matching Rect2d at the
		// same index, and returns how many pairs were added; the main loop relies on that index
		// pairing.
		int count=SheetUtil.calcSheetRect(
			coordSystem, mapLevel,
			false, false,
			rectSheet.minX, rectSheet.minY, 
			rectSheet.maxX, rectSheet.maxY,
			arrayListSheet,arrayListRect, landReport);
		if(count==0){
			Chk.wrt("LEMLemToTinAction::process01 zero size");
			return;
		}
		/*
		 * 範囲確認用図形を生成する
		 */
		SHPData shpDataConfirm=createShpDataConfirm(saveFolder);
		DXFData dxfData=createDxfDataConfirm(saveFolder);

		SHPData sectionShpData=null;
		if(lemLemToTinDialog.isSection()){
			//断面線セクション用
			sectionShpData=createShpDataSection(saveFolder);
		}
		
		/*
		 * メインループ
		 */
		this.measureCountAll=count;
		for(int i=0; i<count; i++){
			String sheetName=(String)arrayListSheet.get(i);
			Rect2d rect2d=(Rect2d)arrayListRect.get(i);
			// process02 writes the mesh extent into this box only once some triangles survive
			// filtering; isValid then decides whether a confirmation box is added for the sheet.
			Rect3d rect3d=new Rect3d();
			//進捗ダイアログ設定
			measureString0=(i+1) + "/" + count + " " + sheetName;
			measureCountCurrent=i;		
						
			process02(sheetName,
				rect2d,
				lemFile, 
				saveFolder,
				sectionShpData,
				rect3d);
			
			if (rect3d.isValid()) {
				//確認用の長方形を追加する
				addConfirmToData(sheetName,rect2d,rect3d,
					shpDataConfirm, dxfData, landReport);
			}
			if (measureCanceled) {
				break;
			}
			landReport.report(Reportable.SEPARATOR,"");
			appMediator.showReportLastRow();
		}
		//範囲確認用図形のシェイプファイル保存を行う
		showConfirm(shpDataConfirm,dxfData,MENU_NAME);
		//セクション線
		if (sectionShpData != null) {
			// The section file is loaded into the application only if at least one sheet produced
			// section lines.
			if (sectionShpData.getRecordCountAlive() > 0) {
				SHPReadAction.process5(
					sectionShpData,
					8, 
					sectionShpData.getFileName(),
					MENU_NAME,
					0f,
					null,
					false,
					null,
					null,
					appMediator,
					false);
				appMediator.updateShpFileTablePanel();
				appMediator.updateEditStatus();
			}
		}
	}
	/**
	 * LEMから のファイル用セクション
	 */
	private SHPData createShpDataSection(File saveDir){
		//ポリライン用
		int fieldCount=1;
		String[] fieldNameArray = new String[fieldCount];
		char[] fieldTypeArray = new char[fieldCount];
		int[] fieldLengthArray = new int[fieldCount];
		int[] fieldDecimalCountArray = new int[fieldCount];
		int[] fieldOffsetArray = new int[fieldCount];
		int[] fieldTotalLengthArray = new int[fieldCount];
		//図郭
		int i = 0;
		fieldNameArray[i] = "図郭";
		fieldTypeArray[i] = 'C';
		fieldLengthArray[i] = 8;
		fieldDecimalCountArray[i] = 0;
		
		File shpFile = new File(saveDir, "断面線.shp");
		SHPData shpData = new SHPData(13,
				shpFile.getName(), shpFile.getAbsolutePath(),
				fieldNameArray,
				fieldTypeArray,
				fieldLengthArray,
				fieldDecimalCountArray,
				fieldOffsetArray,
				fieldTotalLengthArray,
				null);
		return shpData;		
	}
	/**
	 * 三角形計算を行う
	 */
	private void process02(String sheetName,
		Rect2d rect2d, 
		File[] lemFile,
		File saveDir,
		SHPData sectionShpData,
		Rect3d rect3dInSheet){
		
		// The grid spacing is read from the first file only, so lemFile must hold at least one
		// file.
		double dimension = LEMFileUtil.getGridSize(lemFile[0]);
		// Example: a 5 m grid gives dElevation = 50 m, so points are read 50 m beyond every side
		// of the sheet and triangles crossing the sheet edge still have vertices outside it.
		double dElevation = dimension * EXPAND_COUNT;//標高点が外れる可能性があるため、10メッシュ外側を読み取る
		//標高点読み取りのために拡張する
		Rect2d rect2dExpand = new Rect2d(
			rect2d.minX - dElevation, 
			rect2d.minY - dElevation,
			rect2d.maxX + dElevation, 
			rect2d.maxY + dElevation);
		Point3s[] elevationArray = LEMReadUtil.readLemFileToPoint3d(
			rect2dExpand,
			lemFile,
			true,
			false, false,0,0,
			landReport);
		
		if (elevationArray == null) {
			return;
		}
		landReport.report(Reportable.REPORT, sheetName + " TIN作成のための点数=" + elevationArray.length);
		appMediator.showReportLastRow();
		
		//メッシュの対角線長さ
		double diagonal=dimension*Math.sqrt(2.0);
		//許容最大辺長
		double maxEdgeLength=0;
		if(lemLemToTinDialog.isEdgeLength0()){
			maxEdgeLength=diagonal+EXPAND_DIAGONAL;
		}else{
			double edge=lemLemToTinDialog.getEdgeLength();
			if(edge>diagonal){
				maxEdgeLength=edge;
			}else{
				landReport.report(Reportable.WARNING, sheetName
					+ " 指定された最大辺長(=" + edge 
					+ ")はメッシュの対角線(=" + diagonal + ")より短いので、"
					+"メッシュの対角線を使用します");
				maxEdgeLength=diagonal+EXPAND_DIAGONAL;
			}
		}
		landReport.report(Reportable.REPORT, sheetName
			+ " 保存する三角形の最大辺長=" + maxEdgeLength+ "m");
			
		//点からTinを作成する
		Component component = null;
		// The whole expanded point set is triangulated at once; a null result, or an empty
		// triangle list, skips the sheet with no file and no confirmation box.
		TriPointTile triTile = TINUtil.createPointTIN(elevationArray,
				component);
		if(triTile==null){
			Chk.wrt("LEMLemToTinAction::process02 null triPoint"
				+" sheetName " +sheetName);
			return;
		}
		ArrayList arrayListTri=triTile.getTriPointList();
		if(arrayListTri==null){
			Chk.wrt("LEMLemToTinAction::process02 null arrayListTri"
				+" sheetName " +sheetName);
			return;
		}
		if(arrayListTri.isEmpty()){
			Chk.wrt("LEMLemToTinAction::process02 empty arrayListTri"
				+" sheetName " +sheetName);
			return;
		}
		//TriPointに変換
		boolean clip=lemLemToTinDialog.isSheetClipTrue();
		Point3d p=new Point3d();
		//表示する点の分割指定を行う
		Object[] o=arrayListTri.toArray();
		Rect3d r=triTile.getRect3d();
		Rect2d r2=new Rect2d(r.minX,r.minY,r.maxX,r.maxY);
		// The new tile takes its bounds from the full triangulation, is sized for all triangles
		// and is grouped TRIANGLE_PER_TILE triangles per tile, although only the triangles passing
		// the filters below are added.
		TriPointTile sheetTriTile = new TriPointTile(r2,o.length,TRIANGLE_PER_TILE);
		for (int i = 0; i < o.length; i++) {
			TriPoint tri = (TriPoint) o[i];
			// Triangles whose longest 2D side exceeds the limit are dropped whether or not
			// clipping is on.
			if(tri.getLengthMax2D()>maxEdgeLength){
				continue;
			}
			// Without clipping, a triangle is kept when its centre lies inside or on the sheet
			// rectangle, so kept triangles can reach partly past the sheet edge. With clipping,
			// every triangle that passes the edge test is kept here and cut to the sheet rectangle
			// below.
			if(!clip){
				tri.getCenter(p);
				if (!rect2d.isInsideOn(p.x,p.y)) {
					continue;
				}
			}
			sheetTriTile.addTriPoint(tri);
		}
		if(sheetTriTile.size()==0){
			return ;
		}
		
		//範囲でクリップ
		if(clip){
			// Clipped vertices are rounded to DECIMAL_PLACE_3 decimal places on each axis.
			RoundNumber round=new RoundNumber(
				DECIMAL_PLACE_3,DECIMAL_PLACE_3,DECIMAL_PLACE_3);
			TriPointClipRect clipRect = new TriPointClipRect(rect2d.minX,
					rect2d.minY, rect2d.maxX, rect2d.maxY,
					sheetTriTile.size(),round);
			sheetTriTile.sendTriPointToProcessable(clipRect);
		
			// The clipped tile replaces the filtered one; a null result ends the sheet before any
			// file is written.
			sheetTriTile=clipRect.createTriPointTile();
			if(sheetTriTile==null){
				return ;
			}
		}
		//for DXF 図郭の範囲を計算する
		sheetTriTile.getRect3d(rect3dInSheet);
		
		//フォーマット
		boolean out3d=true;
		boolean rotate=true;
		File fileName;
		int outType;
		if(lemLemToTinDialog.isFormatTxt()){
			fileName=new File(saveDir,sheetName+".txt");
			outType=0;
			out3d=lemLemToTinDialog.isTxtCounter();
		}else if(lemLemToTinDialog.isFormatWrl()){
			fileName=new File(saveDir,sheetName+".wrl");
			outType=2;
			rotate=lemLemToTinDialog.isWrlRotate();
		}else if(lemLemToTinDialog.isFormatDxf()){
			fileName=new File(saveDir,sheetName+".dxf");
			outType=1;
		}else if(lemLemToTinDialog.isFormatObj()){
			fileName=new File(saveDir,sheetName+".obj");
			outType=3;
		}else{
			ErrorLog.println("LEMLemToTinAction::process02 unknown file type");
			return;
		}
		boolean written=TINWriteAction.saveOneFile(
				outType, 
				sheetTriTile, 
				fileName.getAbsolutePath(),
				out3d,
				false,
				rotate,
				null,null,null,
				component,
				this.license80,
				appMediator);
		// A failed write reports nothing here, but the section lines below are still generated.
		if(written){
			landReport.report(Reportable.GOODNEWS,
					fileName.getAbsolutePath() + "を保存しました");
		}
		
		// Example: a 1000 m tall sheet with split 4 gives ySplit 250 and lines at minY+125, 375,
		// 625 and 875, each at a band centre. If split is 0, the spacing is infinite and the line
		// counts become 0, so no lines are cut.
		if (sectionShpData != null) {
			int split = lemLemToTinDialog.getSection();
			//横線縦線の区切りを計算
			double ySplit=(rect2d.maxY - rect2d.minY)/split;
			double xSplit=(rect2d.maxX - rect2d.minX)/split;
			double ySplitH=ySplit/2;
			double xSplitH=xSplit/2;
			int yLine=(int)((rect2d.maxY - rect2d.minY)/ySplit);
			int xLine=(int)((rect2d.maxX - rect2d.minX)/xSplit);

			// A fresh list per sheet keeps each section record limited to that sheet's lines.
			arrayListPolyline3d=new ArrayList(10000);
			// With this object as destination, the polylines produced by processTo3DMulti arrive
			// in addPolyline. The destination is cleared after the sheet's lines are recorded.
			sheetTriTile.set3DPolylineDestination(this);
			double[] x=new double[2];
			double[] y=new double[2];
			//横線
			x[0]=rect2dExpand.minX-1;
			x[1]=rect2dExpand.maxX+1;
			for(int i=0; i<yLine; i++){
				double yline=rect2d.minY+ySplitH+(ySplit*i);
				if(yline>rect2d.maxY){
					break;
				}
				y[0]=yline;
				y[1]=yline;
				sheetTriTile.processTo3DMulti(
					2, x, y, null);
			}
			//縦線
			y[0]=rect2dExpand.minY-1;
			y[1]=rect2dExpand.maxY+1;
			for(int i=0; i<xLine; i++){
				double xline=rect2d.minX+xSplitH+(xSplit*i);
				if(xline>rect2d.maxX){
					break;
				}
				x[0]=xline;
				x[1]=xline;
				sheetTriTile.processTo3DMulti(
					2, x, y, null);
			}

			addRecordSection(sheetName, sectionShpData);
			sheetTriTile.set3DPolylineDestination(null);
		}
		
		appMediator.showReportLastRow();
	}
	/**
	 * セクション線用
	 * @see PolylineProcessable#addPolyline(Polyline3d, Object)
	 */
	public void addPolyline(Polyline3d polyline3d, Object other) {
		// Polylines that are null or have fewer than two points are not collected. The list must
		// already exist, which process02 ensures before setting the destination.
		if (polyline3d == null) {
			return;
		}
		if(polyline3d.size()<2){
			return;
		}
		arrayListPolyline3d.add(polyline3d);				
	}
	
	/**
	 * セクション線用レコード追加
	 * @param attrib アトリビュート
	 */
	private void addRecordSection(String attrib, SHPData shpData) {
		if (shpData == null) {
			return;
		}
		if (arrayListPolyline3d == null) {
			return;
		}
		if (arrayListPolyline3d.isEmpty()) {
			return;
		}

		// Every collected polyline of the sheet becomes an element of one record, whose field 0
		// holds the sheet name; an empty list adds no record.
		Object[] o = arrayListPolyline3d.toArray();

		SHPRecord shpRecord = shpData.createNewRecord();
		boolean isClosed = true;
		for (int i = 0; i < o.length; i++) {
			Polyline3d polyline3d = (Polyline3d) o[i];
			SHPPolyline shpPolyline = new SHPPolyline(
					polyline3d, isClosed, false,shpRecord);
			shpRecord.addElement(shpPolyline);
		}
		//Attribute設定（LEMの範囲）
		final int FIELD_INDEX_ATTRIBUTE_MISC = 0;
		shpRecord.setAttributeMisc(FIELD_INDEX_ATTRIBUTE_MISC, attrib,
				landReport);

		shpData.addRecord(shpRecord);
	}
	
	/**
	 * 範囲確認用ShpDataを作成する
	 */
	static SHPData createShpDataConfirm(File saveDir){
		int fieldCount=1;
		String[] fieldNameArray=new String[fieldCount];
		char[] fieldTypeArray=new char[fieldCount];
		int[] fieldLengthArray=new int[fieldCount];
		int[] fieldDecimalCountArray=new int[fieldCount];
		int[] fieldOffsetArray=new int[fieldCount];
		int[] fieldTotalLengthArray=new int[fieldCount];
		int i=0;
		fieldNameArray[i]="図郭";
		fieldTypeArray[i]='C';
		fieldLengthArray[i]=8;
		fieldDecimalCountArray[i]=0;
		
		File file=new File(saveDir,"範囲確認用.shp");
		SHPData shpData=new SHPData(
			13,
			file.getName(),
			file.getAbsolutePath(),
			fieldNameArray,
			fieldTypeArray,
			fieldLengthArray,
			fieldDecimalCountArray,
			fieldOffsetArray,
			fieldTotalLengthArray,
			null);
		return shpData;			
	}
	/**
	 * 範囲確認用DxfDataを作成する
	 */
	static DXFData createDxfDataConfirm(File saveDir){
	
		// The DXF starts with an empty rectangle and four layers; addConfirmToData fills it, and
		// showConfirm refreshes the rectangle and writes the file.
		File file=new File(saveDir,"範囲確認用.dxf");
		
		Rect3d rect3d=new Rect3d();
		DXFData dxfData=new DXFData(rect3d, file.getName(), file.getAbsolutePath());
		//レイヤ作成
		dxfData.addLayer("0", 7, 0);
		dxfData.addLayer(LAYER_SHEET, 7, 0);
		dxfData.addLayer(LAYER_RECT, 5, 0);
		dxfData.addLayer(LAYER_TEXT, 7, 0);
		
		return dxfData;
	}	
	
	
	/**
	 * 範囲確認用図形のシェイプファイル保存を行う
	 * @param shpData
	 */
	private void showConfirm(SHPData shpData,DXFData dxfData,String name){
		// If no sheet produced a box, the SHP is not loaded and the DXF is not written either.
		if(shpData.getRecordSize()<=0){
			return;
		}
		// The total data box is read before the new shapes are loaded; when it was null,
		// update2DArea is asked to fit all data, and draw2D is the fallback when that update
		// fails.
		Rect3d rect3dTotal=appMediator.getTotalDataBox();
		
		SHPReadAction.process5(
			shpData, 
			8, 
			shpData.getFileName(),
			name,
			0f, 
			null, 
			false, 
			null,
			null,
			appMediator,
			false);
		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();
		
		//2D表示更新をする
		boolean total=(rect3dTotal==null);
		boolean ok=appMediator.update2DArea(total);
		if(!ok){
			appMediator.draw2D();
		}
				
		//ポップアップ表示用の情報を作成する
		SHPRecord[] shpRecordArray=shpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			ErrorLog.println("FGDDem2Util::showConfirm null shpRecord");
			return;
		}
		CheckInfo checkInfo = new CheckInfo(shpRecordArray.length);
		
		for (int i = 0; i < shpRecordArray.length; i++) {
			SHPPolyline shpPolyline = ((SHPPolyline) shpRecordArray[i]
					.getFirstAliveElem());
			if (shpPolyline == null) {
				ErrorLog.println("FGDDem2Util::showConfirm null shpPolyline");
				continue;
			}
			int coordN = shpPolyline.getCount();
			if (coordN !=5) {
				ErrorLog.println("FGDDem2Util::showConfirm coordN=" + coordN);
				continue;
			}

			double[] xx = shpPolyline.getX();
			double[] yy = shpPolyline.getY();
			double[] zz = shpPolyline.getZ();
			//一枚の図面（番号付き）
			double x=(xx[0]+xx[1])/2;
			double y=(yy[1]+yy[2])/2;
			Rect3d rect3d = new Rect3d();
			rect3d.expand(coordN, xx, yy, zz, true);
			Point3d point3d = new Point3d(x,y, zz[0]);

			//ポップアップ表示の内容を付与しておく（汎用IO用、XとYは入れ替え）
			String info="";
			info=shpRecordArray[i].getAttributeString(0)
				+" X=["+Fmt.fmt(rect3d.minY,DECIMAL_PLACE_3)
				+","+Fmt.fmt(rect3d.maxY,DECIMAL_PLACE_3)+ "]"
				+" Y=["+Fmt.fmt(rect3d.minX,DECIMAL_PLACE_3)
				+","+Fmt.fmt(rect3d.maxX,DECIMAL_PLACE_3)+ "]"
				+" Z=["+Fmt.fmt(rect3d.minZ,DECIMAL_PLACE_3)
				+","+Fmt.fmt(rect3d.maxZ,DECIMAL_PLACE_3)+ "]";		

			// Popup entries are numbered from 1 in record order.
			checkInfo.addInfo(i+1, info,shpPolyline,point3d);
		}

		appMediator.setCheckInfoConfirm(checkInfo);
	
		//DXFファイル保存
		dxfData.updateDataRect();
		boolean saved=dxfData.writeToFile(
			dxfData.getFullName(), null, false, landReport);
		if(saved){
			landReport.report(Reportable.REPORT, dxfData.getFullName()+"を保存しました");
		}
	}
	/**
	 * DXF図郭名用、範囲確認用
	 */
	private final void addConfirmToData(String name,Rect2d rect2d,Rect3d rect3d,
			SHPData shpData,DXFData dxfData, Reportable landReport) {
		boolean closed, imark;
		int color;
		/*
		 * SHP処理
		 */ 
		SHPRecord shpRecord = shpData.createNewRecord();
		closed = true;
		Polyline3d polyline3d=null;
		//上面
		polyline3d = new Polyline3d(5);
		polyline3d.add(rect3d.minX,rect3d.minY,rect3d.maxZ);
		polyline3d.add(rect3d.maxX,rect3d.minY,rect3d.maxZ);
		polyline3d.add(rect3d.maxX,rect3d.maxY,rect3d.maxZ);
		polyline3d.add(rect3d.minX,rect3d.maxY,rect3d.maxZ);
		polyline3d.add(rect3d.minX,rect3d.minY,rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, closed,false,shpRecord));		
		//底面
		polyline3d = new Polyline3d(5);
		polyline3d.add(rect3d.minX,rect3d.minY,rect3d.minZ);
		polyline3d.add(rect3d.maxX,rect3d.minY,rect3d.minZ);
		polyline3d.add(rect3d.maxX,rect3d.maxY,rect3d.minZ);
		polyline3d.add(rect3d.minX,rect3d.maxY,rect3d.minZ);
		polyline3d.add(rect3d.minX,rect3d.minY,rect3d.minZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, closed,false,shpRecord));		
		//枠
		polyline3d = new Polyline3d(2);
		polyline3d.add(rect3d.minX,rect3d.minY,rect3d.minZ);
		polyline3d.add(rect3d.minX,rect3d.minY,rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, closed,false,shpRecord));		
		polyline3d = new Polyline3d(2);
		polyline3d.add(rect3d.maxX,rect3d.minY,rect3d.minZ);
		polyline3d.add(rect3d.maxX,rect3d.minY,rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, closed,false,shpRecord));		
		polyline3d = new Polyline3d(2);
		polyline3d.add(rect3d.maxX,rect3d.maxY,rect3d.minZ);
		polyline3d.add(rect3d.maxX,rect3d.maxY,rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, closed,false,shpRecord));		
		polyline3d = new Polyline3d(2);
		polyline3d.add(rect3d.minX,rect3d.maxY,rect3d.minZ);
		polyline3d.add(rect3d.minX,rect3d.maxY,rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, closed,false,shpRecord));		

		//Attribute設定（LEMの範囲）
		int fieldIndex=0;
		shpRecord.setAttributeMisc(fieldIndex,name,landReport);
		
		shpData.addRecord(shpRecord);
		
		/*
		 * DXF処理
		 */
		closed = false;
		imark = true;
		color = 256;
		double z=0;
		
		// 図郭の線
		polyline3d = new Polyline3d(5);
		polyline3d.add(rect2d.minX,rect2d.minY,z);
		polyline3d.add(rect2d.maxX,rect2d.minY,z);
		polyline3d.add(rect2d.maxX,rect2d.maxY,z);
		polyline3d.add(rect2d.minX,rect2d.maxY,z);
		polyline3d.add(rect2d.minX,rect2d.minY,z);
		DXFPolyline dxfPolyline = new DXFPolyline(
			polyline3d, closed, imark, color, 0);
		dxfData.addPolyline(dxfPolyline, LAYER_SHEET);

		// 範囲
		polyline3d = new Polyline3d(5);
		polyline3d.add(rect3d.minX,rect3d.minY,z);
		polyline3d.add(rect3d.maxX,rect3d.minY,z);
		polyline3d.add(rect3d.maxX,rect3d.maxY,z);
		polyline3d.add(rect3d.minX,rect3d.maxY,z);
		polyline3d.add(rect3d.minX,rect3d.minY,z);
		dxfPolyline = new DXFPolyline(
			polyline3d, closed, imark, color, 0);
		dxfData.addPolyline(dxfPolyline, LAYER_RECT);

		// 図郭名
		double mag = (rect2d.maxX - rect2d.minX) / 10;
		DXFText dXFText = new DXFText(name, "STANDARD", rect2d.minX,
				rect2d.minY, 0, mag, mag, 0, false, color);
		dxfData.addText(dXFText, LAYER_TEXT, null);

	}
}
