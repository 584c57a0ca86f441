/*
 * Builds LEM elevation files on a coarser grid from finer ones. A dialog collects an input path
 * and an output folder, actionPerformed checks them, and the work moves to a background thread,
 * where process0 to process4 walk each matching file. For each file the parser calls back
 * processPoint, which fills the shared point list; that list becomes a RectGridXY, every output
 * cell center gets an elevation from four surrounding lookups (averaged, or replaced by a bilinear
 * lookup at the center), and the resulting grid is saved. The list field is per-file scratch state
 * that process3 must set before parsing and clears afterwards.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParsable;
import ixdefen.file.lem.LEMParser;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * LEMから粗いLEMを作成するアクション
 */
public class LEMRoughToLemAction extends MeasurableAction implements LEMParsable{

/**
 * シリアル
 */
    private static final long serialVersionUID = 1L;
	
/**
 * メニューの名称
 */
    private static final String MENU_NAME = "LEMから粗いLEM作成";

/**
 * 0とみなす標高
 */
    private static final double ELEVATION_ZERO = 0.0;

/**
 * 水深9mのモデルを0とみなすなら true
 */
    private static final boolean TRIAL_WATER_9 = false;
    
/**
 * アプリケーションメディエータ
 */
    private AppMediator appMediator;

/**
 * 読み込んだ点群
 */
    private ArrayList arrayListPoint3dLand;

/**
 * 読み込んだ点群
 */
    private ArrayList arrayListPoint3dWater9;

/**
 * ダイアログ
 */
    private LEMRoughToLemDialog lemRoughToLemDialog;
    
/**
 * コンストラクタ
 * @param appMediator アプリケーションメディエータ
 */
    public LEMRoughToLemAction(AppMediator appMediator){
	super(MENU_NAME + "...");
	this.appMediator = appMediator;
    }
    
/** 
 * 実行
 * @param event イベント
 */
    public void actionPerformed(ActionEvent event){
	// A missing license only produces a warning; the conversion still runs.
	if(!AppOpt.isLicenseOK()) {
	    appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
	}
	super.measureInitialize();
	LandFrame landFrame = appMediator.getLandFrame();
	// The dialog is built, packed and centered only once; later runs just re-initialize it, so it
	// keeps its last position.
	if(lemRoughToLemDialog == null) {
	    lemRoughToLemDialog = new LEMRoughToLemDialog(MENU_NAME,appMediator);
	    lemRoughToLemDialog.initialize();
	    lemRoughToLemDialog.pack();
	    lemRoughToLemDialog.setLocationToCenter(landFrame);
	}
	else {
	    lemRoughToLemDialog.initialize();
	}
	lemRoughToLemDialog.setVisible(true);
	// If the dialog is not confirmed, nothing is validated or processed.
	if(!lemRoughToLemDialog.isOK()) return;
	appMediator.popReportPanel();
	appMediator.messageToStatusbar(null);
	String openLem = lemRoughToLemDialog.getOpenLem();
	if(openLem == null || openLem.length() == 0) {
	    appMediator.showWarningDialog("入力ファイルが指定されていません");
	    return;
	} 
	// The input is only checked for existence, so it may be a file or a folder;
	// LEMFileUtil.listupLemFiles decides which LEM files it yields.
	final File folderOpenLem = new File(openLem);
	if(!folderOpenLem.exists()) {
	    appMediator.showWarningDialog("ファイル["+openLem+"]がありません");
	    return;
	}
	String saveLem = lemRoughToLemDialog.getSaveLem();
	if(saveLem == null || saveLem.length()==0) {
	    appMediator.showWarningDialog("出力フォルダが指定されていません");
	    return;
	}
	final File folderSaveLem = new File(saveLem);
	if(!folderSaveLem.exists()) {
	    appMediator.showWarningDialog("フォルダ["+saveLem+"]がありません");
	    return;
	}
	// The output folder must already exist and be a directory; it is never created here.
	if(!folderSaveLem.isDirectory()) {
	    appMediator.showWarningDialog("フォルダ["+saveLem+"]はフォルダではありません");
	    return;
	}
	spawn(folderOpenLem,folderSaveLem);
    }

/**
 * スレッド生成・実行
 * @param folderOpenLem 入力フォルダ
 * @param folderSaveLem 出力フォルダ
 */
    private void spawn(final File folderOpenLem,final File folderSaveLem) {
	Runnable runnable = new Runnable() {
		public void run() {
		    process0(folderOpenLem,folderSaveLem);
		}
	    };
	// The conversion runs on its own thread, so actionPerformed returns to the caller at once
	// while files are processed.
	Thread spawner = new Thread(runnable);
	spawner.start();
    }

/**
 * 実際の処理
 * @param folderOpenLem 入力フォルダ
 * @param folderSaveLem 出力フォルダ
 */
    private void process0(File folderOpenLem,File folderSaveLem) {
	Performance performance = new Performance();
	LandReport landReport = appMediator.getLandReport();
	landReport.report(Reportable.REPORT,MENU_NAME + "開始...");
	appMediator.getLandStatusBar().message(MENU_NAME + "開始...");
	LandFrame landFrame = appMediator.getLandFrame();
	Cursor cursor = landFrame.getCursor();
	Cursor cursorWaiting = new Cursor(Cursor.WAIT_CURSOR);
	landFrame.setCursor(cursorWaiting);
	appMediator.updateMemoryStatus();
	try {
	    MonitorMulti monitorMulti = new MonitorMulti(this,MENU_NAME);
	    monitorMulti.spawn(appMediator.getLandFrame());
	    this.process1(folderOpenLem,folderSaveLem);
	}
	catch(OutOfMemoryError e){
	    System.gc();
	    landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
	    landReport.report(Reportable.SEPARATOR,null);
	    appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	}
	catch(Exception e) {
	    e.printStackTrace();
	} 
	finally {
	    // Runs on every exit path, so the cursor is restored and measureProcessDone is set even
	    // after an error.
	    landFrame.setCursor(cursor);
	    performance.report(landReport);
	    landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
	    landReport.report(Reportable.REPORT,MENU_NAME + "終了");
	    appMediator.showReportLastRow();
	    appMediator.updateMemoryStatus();
	    this.measureProcessDone = true;
	}
    }

/**
 * 処理１
 * @param folderOpenLem 開くLEMフォルダ
 * @param folderSaveLem 保存LEMフォルダ
 */
    private void process1(File folderOpenLem,File folderSaveLem) {
	LandReport landReport = appMediator.getLandReport();
	CheckInfo info = new CheckInfo(1000);
	process2(folderOpenLem,folderSaveLem,info);
	// A non-empty CheckInfo opens the checked coordinate list panel.
	if(info.size()>0) {
	    appMediator.popCoordListPanelChecked1();
	}
	// Files already processed before a cancel stay saved; the files after it are not written.
	if(this.measureCanceled) {
	    landReport.report(Reportable.WARNING,"処理を中断したので、全てのデータがファイルに保存されていません");
	}
    }

/**
 * 処理２
 * @param folderOpenLem 開くLEMフォルダ
 * @param folderSaveLem 保存LEMフォルダ
 * @param info 最大値、最小値格納場所
 */
    private void process2(File folderOpenLem,File folderSaveLem, CheckInfo info) {
	LandReport landReport = appMediator.getLandReport();
	File[] fileLemArray = LEMFileUtil.listupLemFiles(folderOpenLem,landReport);
	if(fileLemArray==null || fileLemArray.length==0) return;
	// Cancellation is checked only between files, so a file in progress is always finished.
	for(int i=0; i<fileLemArray.length; i++) {
	    if(this.measureCanceled) {
		break;
	    }
	    boolean f=false;
	    double gridSizeFile = LEMFileUtil.getGridSize(fileLemArray[i]);
	    int gridCodeFile = LEMFileUtil.getPitchCodeFromGridSize(gridSizeFile);
	    // A 0.5 m to 1 m conversion accepts only files whose grid pitch code is 1; the three
	    // conversions from 1 m accept only code 2; other files are reported and skipped.
	    if(lemRoughToLemDialog.isProcess005To010()) {
		if(gridCodeFile==1) f=true;
	    }else if(lemRoughToLemDialog.isProcess010To020() || lemRoughToLemDialog.isProcess010To050() ||
		     lemRoughToLemDialog.isProcess010To100()) {
		if(gridCodeFile==2) f=true;
	    }
	    if(!f) {
		landReport.report(Reportable.WARNING,fileLemArray[i].getAbsolutePath() + " ダイアログの変換の対象外です");
		continue;
	    }
	    // Progress text, e.g. "3 / 10 name.lem" for the third of ten files.
	    this.measureString0 = (i+1)+" / " + fileLemArray.length +
		" "+fileLemArray[i].getName();
	    process3(fileLemArray[i],folderSaveLem,info);
	}
    }

/**
 * 処理３
 * @param fileLem 開くLEMファイル
 * @param folderSaveLem 保存LEMフォルダ
 * @param info 最大値、最小値格納場所
 */
    private void process3(File fileLem,File folderSaveLem, CheckInfo info) {
	LandReport landReport = appMediator.getLandReport();
	try {
  	    // Must be assigned before readLemFile, because the parser's processPoint callbacks append
  	    // to this field.
  	    this.arrayListPoint3dLand = new ArrayList(3000000);
	    LEMParser lemPointReader = new LEMParser();
	    lemPointReader.readLemFile(fileLem,null,this,null);
	    if(this.arrayListPoint3dLand.isEmpty()) {
		this.arrayListPoint3dLand = null;
		landReport.report(Reportable.WARNING,fileLem.getAbsolutePath() + "に有効な点がありません");
		return;
	    } 
	    // The list is copied into a typed Point3d array and then dropped, so only one large copy
	    // of the points is kept.
	    Object[] tmpArray = this.arrayListPoint3dLand.toArray();
	    this.arrayListPoint3dLand = null;
	    Point3d[] pointArray = new Point3d[tmpArray.length];
	    System.arraycopy(tmpArray,0, pointArray, 0, tmpArray.length);
	    tmpArray = null;
	    // The bounds in this message match the exclusive range tested in processPoint.
	    landReport.report(Reportable.REPORT,fileLem.getAbsolutePath() + " -111.0m以上4000.0m以下の点数=" +
			      pointArray.length);
	    double gridSize = LEMFileUtil.getGridSize(fileLem);
	    Rect2d rect2d = LEMFileUtil.getSheetRect(fileLem,landReport);
	    String nol = LEMFileUtil.getSheetName(fileLem);
	    LEMFileUtil.getCoordSystemNumber(fileLem);
	    RectGridXY rectGridXY = RectGridXY.createRectGridXY(pointArray,gridSize);
	    if(rectGridXY == null) {
		landReport.report(Reportable.WARNING,fileLem.getAbsolutePath() + "のデータ構造が作成できません");
		return;
	    }
	    double gridSizeSave;
	    double offsetFourPoint;
	    // Output size and corner offset per conversion: 1 m with 0.25, 2 m with 0.5, 5 m with 0.0,
	    // 10 m with 0.5. With 0.0 all four corners fall on the cell center, so averaging returns
	    // that single value.
	    if(lemRoughToLemDialog.isProcess005To010()) {
		gridSizeSave = 1.0;
		offsetFourPoint = 0.25;
	    }else if(lemRoughToLemDialog.isProcess010To020()) {
		gridSizeSave = 2.0;
		offsetFourPoint = 0.5;
	    }else if(lemRoughToLemDialog.isProcess010To050()) {
		gridSizeSave = 5.0;
		offsetFourPoint = 0.0;
	    }else if(lemRoughToLemDialog.isProcess010To100()) {
		gridSizeSave = 10.0;
		offsetFourPoint = 0.5;
	    }else {
		ErrorLog.println("LEMRoughToLemAction::process3 unknown gridSizeSave");
		return;
	    }
	    // Output cell centers sit half a cell inside the sheet; for a 2 m grid the first center is
	    // minX+1 and its corners are at minX+0.5 and minX+1.5.
	    double offsetSave = gridSizeSave / 2.0;
	    RectGridXY rectGridXYSave =
		new RectGridXY(rect2d.minX + offsetSave,rect2d.minY + offsetSave,
			       rect2d.maxX - offsetSave,rect2d.maxY - offsetSave,offsetSave,false);
	    int countValidPoint = 0;
	    // Columns stop once the center passes maxX; for a 100 m wide sheet with 2 m cells, ix runs
	    // 0..49 (centers minX+1 to minX+99) and ix=50 gives minX+101, ending the loop.
	    for(int ix=0; ; ix++) {
		double x = rect2d.minX+offsetSave+ix*gridSizeSave;
		if(x>rect2d.maxX) break;
		for(int iy=0; ; iy++) {
		    double y = rect2d.minY+offsetSave+iy*gridSizeSave;
		    if(y>rect2d.maxY) break;
		    if(process4(x,y,offsetFourPoint,rectGridXY,rectGridXYSave,info)) countValidPoint++;
		}
	    }
	    landReport.report(Reportable.REPORT,fileLem.getName() + " 標高差が取得できた点数=" + countValidPoint);
	    // A file is written only if at least one output cell got an elevation.
	    if(countValidPoint>0) LEMSaveUtil.saveLem0(nol,rect2d,
		       gridSizeSave,lemRoughToLemDialog.getSurveyDate(),lemRoughToLemDialog.getModifyDate(), 
		       null, (TriPointTile)null, null,
		       rectGridXYSave,true,
		       null,null,0.0,
		       folderSaveLem,appMediator.getLandReport());
	    appMediator.showReportLastRow();
	}
	finally {
	    // Clears the list fields on every exit, including early returns and exceptions, so the
	    // point memory is released.
	    this.arrayListPoint3dLand = null;
	    this.arrayListPoint3dWater9 = null;
	}
    }

/**
 * ４角の平均処理
 * @param x X座標
 * @param y Y座標
 * @param offset オフセット
 * @param rectGridXY 4角取得に使う格子
 * @param rectGridXYSave 標高が入る格子
 * @param info 最大値、最小値を格納するエリア
 * @return 成功なら true
 */
    private boolean process4(double x, double y,
			     double offset, RectGridXY rectGridXY, RectGridXY rectGridXYSave, CheckInfo info) {
	// One Point3d is reused: each getAltitude call reads x and y from it and leaves the elevation
	// in z.
	Point3d point3d = new Point3d();
	double[] checkInfo = null;
	point3d.x = x - offset;
	point3d.y = y - offset;
	// All four corners must return an elevation, even in bilinear mode, or the cell is left empty
	// and false is returned.
	if(!rectGridXY.getAltitude(point3d, false,checkInfo)) return false;
	double elevation = point3d.z;
	point3d.x = x + offset;
	point3d.y = y - offset;
	if(!rectGridXY.getAltitude(point3d, false,checkInfo)) return false;
	double e2 = point3d.z;
	point3d.x = x + offset;
	point3d.y = y + offset;
	if(!rectGridXY.getAltitude(point3d, false,checkInfo)) return false;
	double e3 = point3d.z;
	point3d.x = x - offset;
	point3d.y = y + offset;
	if(!rectGridXY.getAltitude(point3d, false,checkInfo)) return false;
	double e4 = point3d.z;
	double e;
	// Bilinear mode discards the four corner values and uses a fresh lookup at the center.
	if(lemRoughToLemDialog.isMethod0Bilinear()) {
	    point3d.x = x;
	    point3d.y = y;
	    if(!rectGridXY.getAltitude(point3d, false,checkInfo)) {
		ErrorLog.println("LEMRoughToLemAction::process4 fail BilinearInterpolation");
		return false;
	    }
	    e = point3d.z;
	}else if(lemRoughToLemDialog.isMethod1Averate()){
	    // E.g. corners 10.0, 12.0, 14.0 and 16.0 give 13.0.
	    e = (elevation + e2 + e3 + e4)/4.0;
	}else {
	    ErrorLog.println("LEMRoughToLemAction::process4 unknown method");
	    return false;
	}
	// Only cells that reach this point are counted by process3 and end up in the saved grid.
	rectGridXYSave.addPoint(x,y,e,null);
	return true;
    }

/**
 * LEM群から点群を読み込む
 * LEMParserからコールバックされる
 * @param x X座標
 * @param y Y座標
 * @param elevation 標高
 */
    public void processPoint(double x,double y,String elevation) {
	// Keeps points strictly between -111.0 and 4000.0; the -9999 missing value and all other
	// out-of-range values are dropped.
	double z = LEMReadUtil.getElevationFromString(elevation);
	if(-111.0<z && z<4000.0) {
	    this.arrayListPoint3dLand.add(new Point3d(x,y,z));
	}
	else if(elevation.compareTo("-9999")==0) {
	    // 欠測値の点は読み込まない
	}
    }
}
