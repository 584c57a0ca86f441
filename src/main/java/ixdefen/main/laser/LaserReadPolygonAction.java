/*
 * Reads SIMA point files for the map sheets that overlap a user-selected closed polygon, keeps
 * only the points inside that polygon, and adds them to the 3D scene as a single data set.
 * actionPerformed validates the selection, dialog input and folder, then normalises and optionally
 * offsets the polygon. It triangulates the polygon, works out the sheet names covering its
 * bounding box, and matches files by the end of their names. After confirmation, process1 starts a
 * thread running process2, which wraps process3 with cursor, progress and report handling.
 * process3 calls process4 once per file, and all calls share one SIMData and the consecutive point
 * counter.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.SIMLoader;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.sim.SIMMediator;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ポリゴン内のSIMA共通フォーマット読み込みメニューイベント処理
 * 
 */
public class LaserReadPolygonAction extends MeasurableAction{
private static final long serialVersionUID = 1L;
private static final String MENU_NAME = "開く SIMA共通フォーマット(ポリゴン内の図郭)";
//ポリゴン内のSIMA共通フォーマット読み込みダイアログ
private LaserReadPolygonDialog laserReadPolygonDialog;
//アプリメディエータ
private AppMediator appMediator;
/*
 * レーザ。整理番号
 */
private int consecutive;
/**
 * コンストラクタ
 * @param appMediator アプリメディエータ
 */
public LaserReadPolygonAction(AppMediator appMediator){
// The menu label gets an ellipsis because the action opens a dialog before doing any work.
super(MENU_NAME + "...");
this.appMediator = appMediator;
}
/**
 * ポリゴン内SIMを読み込む。
 * <p>メニューイベント処理。
 */
public void actionPerformed(ActionEvent e) {
// Resets the measurement state for this run; the finally block in process2 marks the run done.
super.measureInitialize();
LandReport report = this.appMediator.getLandReport();
Polyline3d polyline  = this.appMediator.getSelectManager().getSelectedPolyline();
// Each check below shows a message and returns before the dialog is opened, so nothing is read
// unless a usable polygon and reference point exist.
if(polyline == null){
//選択されたポリゴンがない
OkHelpDialog.showDialog(MENU_NAME ,"範囲を指定するポリゴンを選択してから、このメニューを起動してください","LaserReadPolygonDialog", 
		this.appMediator.getLandFrame());
	return;
}
if(!polyline.isClosed()){
	this.appMediator.showWarningDialog(MENU_NAME ,"選択されている図形はポリゴン(閉じた点列)ではありません");
	return;
}
// The sign of the area is kept for later: zero is rejected here as a degenerate polygon, and a
// negative value triggers reversal further down.
double area2D = polyline.getArea2D();
if(area2D == 0.0){
	this.appMediator.showWarningDialog(MENU_NAME ,"選択されているポリゴンの面積がゼロです");
	return;
}
int refPosno = this.appMediator.getPanelIndex(-1);
if(this.appMediator.getReferencePoint(refPosno) == null){
	//参照点が設定されていない
	this.appMediator.showWarningDialog(MENU_NAME ,"参照点が設定されていません");
	return;
}
LandFrame landFrame = this.appMediator.getLandFrame();
// The dialog is built, packed and centred only once, then reused; initialize runs on every call so
// each run starts from reset fields.
if(this.laserReadPolygonDialog == null){
	this.laserReadPolygonDialog = new LaserReadPolygonDialog(MENU_NAME, this.appMediator);
	this.laserReadPolygonDialog.initialize();
	this.laserReadPolygonDialog.pack();
	this.laserReadPolygonDialog.setLocationToCenter(landFrame);
}
else{
	this.laserReadPolygonDialog.initialize();
}
this.laserReadPolygonDialog.setVisible(true);
// A cancelled dialog ends the action silently.
if(!this.laserReadPolygonDialog.isOK())return;
String folder  = this.laserReadPolygonDialog.getFolder();
if(folder == null || folder.length() == 0){
	this.appMediator.showWarningDialog("SIMA共通フォーマットファイルのフォルダが指定されていません");
	return;
}
File folderFile = new File(folder);
if(!folderFile.exists()){
	this.appMediator.showWarningDialog("フォルダ" + "[" + folder + "]" + "がありません");
	return;
}
if(!folderFile.isDirectory()){
	this.appMediator.showWarningDialog("フォルダ" +                     "[" + folder + "]" + "はフォルダではありません");
	return;
}
// listFiles returns null if the path cannot be listed, so null and an empty folder are both
// reported as having no files.
File[] files = folderFile.listFiles();
if(files == null || files.length == 0 ){
	this.appMediator.showWarningDialog("フォルダ" + "[" + folder + "]" + 
	"にファイルがありません");
	return;
}
int scale;
// Scale is 500 or 1000 when those options are chosen, and 2500 otherwise.
if(this.laserReadPolygonDialog.isScale500()){
	scale = 500;
}
else if(this.laserReadPolygonDialog.isScale1000()){
	scale = 1000;
}
else{
	scale = 2500;
}
double offset = this.laserReadPolygonDialog.getOffset();
// A negative area is reversed on a clone, so the selected polyline itself is not changed and later
// steps always receive the positive-area orientation.
if(area2D < 0.0){
	polyline = (Polyline3d)polyline.clone();
	polyline.reverse();
}
Polyline2d polygon2d;
// The output arrays hold twice the vertex count. If the offset outline's first and last points
// differ, the first point is appended to close it; for example, four returned corners become five
// points.
if(offset > 0.0){
	int n = polyline.size();
	double[] xx = new double[n * 2];
	double[] yy = new double[n * 2];
	int ncount = Geom2d.getParallelPolyline(
	n, polyline.getX(), polyline.getY(), false, offset, true, xx, yy);
	if(xx[0] != xx[ncount - 1] || yy[0] != yy[ncount - 1]){
		xx[ncount] = xx[0];
		yy[ncount] = yy[0];
		ncount = ncount + 1;
	}
	polygon2d = new Polyline2d(ncount, xx, yy);
}
else{
	polygon2d = new Polyline2d(polyline.size(), polyline.getX(), polyline.getY());
}
Rect2d rectangle2d = new Rect2d();
polygon2d.getRectangle(rectangle2d);
// The triangle net is what process4 uses to test whether each point lies inside the polygon; if it
// cannot be built, the action only logs and stops.
TriPointTile triPointTile = TINUtil.createLoopTIN(polygon2d.size(), polygon2d.getX(), polygon2d.getY(),
null, null, 0.0);
if(triPointTile == null){
	ErrorLog.println("LaserReadPolygonAction::actionPerformed nul triPointTile");
	return;
}
final int MAX_NAME = 10;
ArrayList nameList = new ArrayList(MAX_NAME);
ArrayList rectList = new ArrayList(MAX_NAME);
// Fills nameList with the names of sheets at the chosen scale that intersect the bounding
// rectangle, and returns how many there are.
int count = SheetUtil.calcSheetRect(0, scale, false, false,
rectangle2d.minX, rectangle2d.minY, rectangle2d.maxX, rectangle2d.maxY,
nameList, rectList, report);
Chk.wrt("LaserReadPolygonAction::actionPerformed count=" + count);
if(count == 0){
	ErrorLog.println("LaserReadPolygonAction::actionPerformed fail nameList " + rectangle2d);
	return;
}
ArrayList fileList = new ArrayList(nameList.size());
int mapCount = 0;
Object[] nameObject = nameList.toArray();
// Every sheet name is taken to have the first name's length. A file matches when the last nlen
// characters of its base name equal a sheet name, ignoring case; with nlen 4, the body "abcXYZ12"
// is compared as "YZ12".
int nlen = ((String)nameObject[0]).length();
for(int i = 0; i < files.length; i++){
	if(!files[i].isFile())continue;
	String filename = files[i].getName();
	if(!StringUtil.isSameExtension(filename, ".sim"))continue;
	String body = StringUtil.getBodyName(filename);
	int nbody = body.length();
	if(nbody < nlen)continue;
	String prefix = body.substring(nbody - nlen, nbody);
	// The break stops the search at the first match, so each file is added at most once.
	for(int j = 0; j < nameObject.length; j++){
		if(prefix.compareToIgnoreCase((String)nameObject[j]) == 0){
			mapCount++;
			fileList.add(files[i]);
			break;
		}
	}
}
if(mapCount == 0){
	this.appMediator.showWarningDialog("指定された範囲に該当するSIMA共通フォーマットファイルはありません");
	return;
}
int fileCount = fileList.size();
if(fileCount == 0){
	this.appMediator.showWarningDialog("指定された範囲に" + mapCount + "個のSIMA共通フォーマットファイルが該当しますが、既に読み込まれています");
	return;
}
File[] acceptFiles = new File[fileCount];
for(int i = 0; i < fileCount; i++){
	acceptFiles[i] = (File)fileList.get(i);
}
String msg = "以下の" + acceptFiles.length + "個のSIMA共通フォーマットファイルをリードします";
for(int i = 0; i < acceptFiles.length; i++){
	// A line break is inserted before names 0, 5, 10 and so on, so the confirmation lists five
	// names per line.
	if((i % 5) == 0){
		msg = msg + "\n";
	}
	msg = msg + " " + acceptFiles[i].getName();
}
if(!this.appMediator.showConfirmDialog(MENU_NAME, msg))return;
this.process1(acceptFiles, polygon2d, rectangle2d,  triPointTile);
}
/**
 * 指定された範囲内のSIMA共通ファイルを別スレッドで読む。
 * @param acceptFiles 指定された範囲にある読み込むレーザファイルの配列
 * @param polygon2d 閉じたポリゴン
 * @param rectangle2d 閉じたポリゴンの外掲矩形
 * @param triPointTile 閉じたポリゴンの三角形網
 */
private void process1(
final File[] acceptFiles,
final Polyline2d polygon2d,
final Rect2d rectangle2d,
final TriPointTile triPointTile
){
// Reading runs on a new thread, so actionPerformed returns as soon as the thread starts.
Runnable runnable = new Runnable(){
	public void run(){
		process2(acceptFiles, polygon2d, rectangle2d,  triPointTile);
	}
};
Thread thread = new Thread(runnable);
thread.start();
return;
}
/**
 * 指定された範囲内のSIMA共通ファイルを読む。
 * @param acceptFiles 指定された範囲にある読み込むレーザファイルの配列
 * @param polygon2d 閉じたポリゴン
 * @param rectangle2d 閉じたポリゴンの外掲矩形
 * @param triPointTile 閉じたポリゴンの三角形網
 */
private void process2(
final File[] acceptFiles, Polyline2d polygon2d, Rect2d rectangle2d, TriPointTile triPointTile){
Performance performance = new Performance();
LandReport report = this.appMediator.getLandReport();
report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
LandStatusBar statusBar = this.appMediator.getLandStatusBar();
statusBar.message(MENU_NAME + "開始...");
LandFrame landFrame = this.appMediator.getLandFrame();
// The wait cursor is set here and the previous cursor is restored in finally on every exit path.
Cursor oldCursor = landFrame.getCursor();
landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
try{
	// The progress monitor is given this action, whose measure fields process4 updates while it
	// reads.
	MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
	monitorMulti.spawn(this.appMediator.getLandFrame());
	this.process3(acceptFiles, polygon2d, rectangle2d, triPointTile);
}
catch(OutOfMemoryError ex){
	System.gc();
	report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
	report.report(Reportable.SEPARATOR, null);
	this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	return;
}
catch(Exception ex){
	ex.printStackTrace();
	return;
}
finally{
	landFrame.setCursor(oldCursor);
	performance.report(report);
	report.report(Reportable.REPORT, MENU_NAME + "終了");
	report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
	statusBar.message(MENU_NAME + "終了");
	this.appMediator.showReportLastRow();
	this.measureProcessDone = true;
}
}
/**
 * 指定された範囲内のSIMA共通ファイルを読み、シーンに追加する。
 * @param acceptFiles 指定された範囲にある読み込むレーザファイルの配列
 * @param polygon2d 閉じたポリゴン
 * @param rectangle2d 閉じたポリゴンの外掲矩形
 * @param triPointTile 閉じたポリゴンの三角形網
 */
private void process3(
final File[] acceptFiles, Polyline2d polygon2d, Rect2d rectangle2d, TriPointTile triPointTile){
LandReport report = this.appMediator.getLandReport();
// Point numbers restart at 1 for each run and continue across files, because process4 increments
// this shared counter.
this.consecutive = 0;
// One SIMData collects the points from all files, so the scene receives a single combined data
// set.
SIMData simData = new SIMData("polygon","polygon");
for(int i = 0; i < acceptFiles.length; i++){
	// The first file that fails to read aborts the whole run, so points already collected from
	// earlier files are never added to the scene.
	if(!this.process4(acceptFiles[i], polygon2d, rectangle2d, triPointTile, simData))return;
}
simData.report(report);
TrunkScene trunkScene = this.appMediator.getTrunkScene();
// The bounding box of the collected points is drawn as a map rectangle, and the loader uses the
// scene's offset vector so the new group lines up with existing geometry.
trunkScene.addMapRectangle(simData.getBoundingBox(), false);
Vector3d offsetVector = trunkScene.getOffsetVector();
SIMScene sIMScene;
try{
	SIMLoader sIMLoader = new SIMLoader();
	sIMScene = sIMLoader.load(simData, true, offsetVector);
	trunkScene.addMapGroup(sIMScene.getSceneGroup());
}
catch(OutOfMemoryError ex){
	System.gc();
	report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
	report.report(Reportable.SEPARATOR, null);
	this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	return;
}
// The new data is registered with the application and the data tree, and the view is then
// re-centred and redrawn in 2D.
SIMMediator sIMMediator = new SIMMediator(simData, sIMScene);
this.appMediator.addSimMediator(sIMMediator);
this.appMediator.getDataManager().addSimaNode(simData.getFileName(), sIMMediator, true);
Point3d center = trunkScene.getCenter();
this.appMediator.updateRefCoord(center, 0, 0);
this.appMediator.draw2D();
}
/**
 * 指定された範囲内のSIMA共通ファイルを読む。
 * @param acceptFile 指定された範囲にある読み込むレーザファイル
 * @param polygon2d 閉じたポリゴン
 * @param rectangle2d 閉じたポリゴンの外掲矩形
 * @param triPointTile 閉じたポリゴンの三角形網
 * @param simData SIMAファイルに格納するデータ
 * @return 読み込めなければfalse
 */
private boolean process4(
final File acceptFile, Polyline2d polygon2d, Rect2d rectangle2d, TriPointTile triPointTile, 
SIMData simData){
this.appMediator.getLandReport();
// Sets the progress name and total from the file size, and resets the running count for this file.
this.measureString0 = acceptFile.getName();
this.measureString1 = null;
this.measureCountAll     = acceptFile.length();
this.measureCountCurrent = 0;
try{
	FileReader inReader = new FileReader(acceptFile);
	BufferedReader in = new BufferedReader(inReader);
	String record;
	while ((record = in.readLine()) != null){
		//処理バイト数を更新
		this.measureCountCurrent += record.length() + 2;
		// Only records starting with A01 are treated as point records; all others are skipped.
		if(!record.regionMatches(0, "A01", 0, 3)){
			continue;
		}
		//A01で始まる行
		ArrayList list = StringUtil.parseComma(record);
		// At least six fields are needed: field 2 is the code, field 4 is x, field 3 is y and
		// field 5 is z.
		if(list.size() <= 5)continue;
		String code = (String)list.get(2);
		String x = (String)list.get(4);
		String y = (String)list.get(3);
		double xValue = StringUtil.parseDouble(x);
		double yValue = StringUtil.parseDouble(y);
		// The height is parsed and a number assigned only for points inside the triangle net, so
		// numbering skips nothing.
		if(triPointTile.isInTriangle(xValue, yValue)){
			String z = (String)list.get(5);
			double zValue = StringUtil.parseDouble(z);
			this.consecutive++;
			SIMPoint sIMPoint = new SIMPoint(
			this.consecutive, code, x, y, z, xValue, yValue, zValue, simData, consecutive);
			simData.addPoint(sIMPoint);
		}
	}
	in.close();
}
catch(IOException ex){
	ErrorLog.println("LaserReadPolygonAction::process4 " + acceptFile + " " + ex);
	this.appMediator.getLandReport().report(Reportable.WARNING, "ファイル[" + acceptFile.getName() + "]の読み込みに失敗しました");
	this.appMediator.showWarningDialog("ファイル[" + acceptFile.getName() + "]の読み込みに失敗しました");
	return false;
}
return true;
}
}
