/*
 * Builds arc polylines ("めがね線") that join polygons of a chosen polygon shapefile when they share
 * the same めがね線番 and SHOID values. actionPerformed checks the loaded data and shows the dialog,
 * then spawn starts a worker thread that runs process0, process1 and process2 in turn. process2
 * groups the polygons, creates the empty output with createShpData, and for each group calls
 * process3, which orders the polygons' inside points and has process4 draw a circular arc between
 * each adjacent pair. process4 reads the arc angle and vertex count from the dialog field during
 * processing, and the consecutiveConfirm field numbers every arc made in one run. The arcs go to a
 * confirm list and the report, and are loaded into the application through SHPReadAction.process5.
 */
package ixdefen.main.forest;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.TextPlacing;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
* ポリゴンシェープファイルからめがね線シェープファイルを作成するクラス。<br>
* <br>
*/
public class ForestMiyazakiCreateMeganeAction extends MeasurableAction{

/**
 * Used as the dialog and warning title and as the prefix of report and status messages; the
 * constructor appends "..." to it for the menu label.
 */
private static final String MENU_NAME = "めがね線シェープファイル作成";
private AppMediator appMediator;

/**
 * Created on the first action and reused afterwards, so pack and centering happen only once and
 * later runs only reload the file list; process4 reads its angle and vertex count while the worker
 * thread runs.
 */
private ForestMiyazakiCreateMeganeDialog forestMiyazakiCreateMeganeDialog;

/**
* このクラスのコンストラクタ<br>
* @param appMediator メインウィンドウ
*/
public ForestMiyazakiCreateMeganeAction(AppMediator appMediator){
	super(MENU_NAME + "...");
	this.appMediator = appMediator;
}

/**
* アクションコマンドの処理（メインルーチン）<br>
* @param actionEvent アクションイベント
*/
public void actionPerformed (ActionEvent actionEvent) {
	// Resets the inherited progress and cancel state before a new run.
	super.measureInitialize();

	SHPData[] shpDataArray = appMediator.getShpDataArray();
	// A null array and an empty array get different warnings; both stop the action.
	if(shpDataArray == null){
		appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
		return;
	}else if(shpDataArray.length < 1){
		appMediator.showWarningDialog(MENU_NAME, "シェープファイルがありません");
		return;
	}
	// Names are kept in the same order as shpDataArray, so the index the dialog returns maps
	// straight back to the data.
	String[] fileNames = new String[shpDataArray.length];
	for(int i = 0; i < shpDataArray.length; i++)
		fileNames[i] = shpDataArray[i].getFileName();

	LandFrame landFrame = appMediator.getLandFrame();
	if(forestMiyazakiCreateMeganeDialog == null){
		forestMiyazakiCreateMeganeDialog = new ForestMiyazakiCreateMeganeDialog(MENU_NAME, appMediator);
		forestMiyazakiCreateMeganeDialog.initialize(fileNames);
		forestMiyazakiCreateMeganeDialog.pack();
		forestMiyazakiCreateMeganeDialog.setLocationToCenter(landFrame);
	}else{
		forestMiyazakiCreateMeganeDialog.initialize(fileNames);
	}
	forestMiyazakiCreateMeganeDialog.show();
	// Nothing is processed unless the dialog was closed with OK.
	if(forestMiyazakiCreateMeganeDialog.isOK() == false) return;

	final SHPData shpDataShouhan = shpDataArray[forestMiyazakiCreateMeganeDialog.getIndexShouhan()];
	// Only a non-polygon selection aborts; a missing SHOID or めがね線番 field shows a warning but
	// processing still continues.
	if(shpDataShouhan.isPolygon() == false){
		appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "はポリゴンではありません");
		return;
	}else if(shpDataShouhan.getDbfData().hasFieldName("SHOID") == false){
		appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド「SHOID」がありません");
	}
	if(shpDataShouhan.getDbfData().hasFieldName("めがね線番") == false){
		appMediator.showWarningDialog(MENU_NAME, shpDataShouhan.getFileName() + "にはフィールド「めがね線番」がありません");
	}
	appMediator.messageToStatusbar(null);
	appMediator.popReportPanel();
	// The work runs on its own thread, so this method returns as soon as the thread is started.
	spawn(shpDataShouhan);
}

/**
* 処理用スレッド生成<br>
* @param shpDataShouhan 小班シェープデータ
*/
private void spawn(final SHPData shpDataShouhan){
	Runnable runner = new Runnable(){
		public void run(){
			process0(shpDataShouhan);
		} };
	Thread thread = new Thread(runner);
	thread.start();
}

/**
* 処理実行 外枠<br>
* @param shpDataShouhan 小班シェープデータ
*/
private void process0(SHPData shpDataShouhan){
	LandFrame landFrame = appMediator.getLandFrame();
	// The current cursor is kept so the finally block can restore it on every exit path.
	Cursor cursorSave = landFrame.getCursor();
	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try{
		// The monitor is given this action, whose inherited measure fields process2 updates while
		// the run goes on.
		MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
		monitorMulti.spawn(appMediator.getLandFrame());
		process1(shpDataShouhan);
	}catch(OutOfMemoryError error){
		System.gc();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.WARNING, "メモリ不足のためめがね線シェープファイル作成が実行できませんでした");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
	}finally{
		landFrame.setCursor(cursorSave);
		// Set in finally so the done flag is raised after success and after a memory error alike.
		measureProcessDone = true;
	}
}

/**
* 処理を実行 実行内容<br>
* @param shpDataShouhan 小班シェープデータ
*/
private void process1(SHPData shpDataShouhan){
	Performance performance = new Performance();
	LandReport landReport = appMediator.getLandReport();
	landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
	appMediator.messageToStatusbar(MENU_NAME + "開始...");

	CheckInfo checkInfo1 = new CheckInfo(100);
	CheckInfo checkInfoC = new CheckInfo(100);
	// Reset so OBJECTID values and confirm-list numbers start from 1 in each run.
	consecutiveConfirm = 0;
	process2(shpDataShouhan, checkInfo1, checkInfoC);

	if(measureCanceled == true) landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
	performance.report(landReport);
	landReport.report(Reportable.REPORT, MENU_NAME + "終了");
	landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
	appMediator.messageToStatusbar(MENU_NAME + "終了");
	// The mediator's check lists are replaced only when the run was not canceled; the checked1
	// list panel is preferred, and the confirm panel opens only when checked1 is empty.
	if(measureCanceled == false){
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfo1, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoC);
		if(checkInfo1.size() > 0)
			appMediator.popCoordListPanelChecked1();
		else if(checkInfoC.size() > 0)
			appMediator.popCoordListPanelConfirm();
	}
	appMediator.showReportLastRow();
}

/**
 * Running count of arcs made in the current run across all groups; process4 uses it for OBJECTID
 * and as the confirm-list number.
 */
private int consecutiveConfirm;

private void process2(SHPData shpDataShouhan,
CheckInfo checkInfo1, CheckInfo checkInfoC){
	LandReport landReport = appMediator.getLandReport();
	SHPPolyline[] shpPolylineArray = shpDataShouhan.getPolylineArray();
	// A lone polyline cannot be paired, so the method returns; an empty array goes on and ends in
	// the "no valid polygons" report.
	if(shpPolylineArray == null || shpPolylineArray.length == 1)
		return;

	// Groups polygons by a key made of めがね線番 and SHOID, e.g. "2" and "15" give the key "2/15";
	// each value is an ArrayList of SHPPolyline.
	HashMap hashMapShouhanSHOID = new HashMap();
	for(int i = 0; i < shpPolylineArray.length; i++){
		String meganeLineNumber = shpPolylineArray[i].getAttributeString("めがね線番");
		// Polygons whose めがね線番 is null, empty or exactly "0" belong to no group.
		if(meganeLineNumber == null || meganeLineNumber.length() == 0
		|| meganeLineNumber.compareTo("0") == 0) continue;
		// Only polygons for which getArea2D returns a negative value are kept; zero and positive
		// areas are skipped.
		if(shpPolylineArray[i].getArea2D() >= 0) continue;
		String key = meganeLineNumber + "/" + shpPolylineArray[i].getAttributeString("SHOID");
		ArrayList arrayListSHPPolyline = (ArrayList)hashMapShouhanSHOID.get(key);
		if(arrayListSHPPolyline == null){
			arrayListSHPPolyline = new ArrayList(2);
			hashMapShouhanSHOID.put(key, arrayListSHPPolyline);
		}
		arrayListSHPPolyline.add(shpPolylineArray[i]);
	}
	if(hashMapShouhanSHOID.isEmpty() == true){
		landReport.report(Reportable.REPORT, shpDataShouhan.getFileName()
		+ "には「めがね線番」が有効な値のポリゴンはありません");
		return;
	}
	// The output data is created only after at least one group exists.
	SHPData shpData = createShpData(shpDataShouhan);
	Object[] objectArray = hashMapShouhanSHOID.values().toArray();
	// The progress total is the number of groups, not the number of polygons.
	measureCountAll = objectArray.length;
	for(int i = 0; i < objectArray.length; i++){
		measureCountCurrent = i;
		ArrayList arrayListSHPPolyline = (ArrayList)objectArray[i];
		// A group with a single polygon has nothing to connect and produces no arc.
		if(arrayListSHPPolyline.size() == 1) continue;
		else if(arrayListSHPPolyline.size() == 0){
			Chk.wrt("ForestMiyazakiCreateMeganeAction::process2 arraylist size=zero");
			continue;
		}
		SHPPolyline[] shpPolylineArrayT = new SHPPolyline[arrayListSHPPolyline.size()];
		for(int j = 0; j < shpPolylineArrayT.length; j++)
			shpPolylineArrayT[j] = (SHPPolyline)arrayListSHPPolyline.get(j);
		process3(shpPolylineArrayT, shpData, checkInfo1, checkInfoC);
	}
	// Output is handed on only when it holds a live shape and at least one record; it is marked
	// edited first, then loaded through SHPReadAction.process5.
	if(shpData.hasAliveShape()){
		Color color = null;
		CheckInfo checkInfo = null;
		SHPReadPanel shpReadPanel = null;
		int recordSize = shpData.getRecordSize();
		if(recordSize > 0){
			landReport.report(Reportable.GOODNEWS, shpData.getFileName() + " ポリライン数=" + recordSize);
			shpData.incrementEditCount();
			SHPReadAction.process5(shpData, 8, shpData.getFileName(), MENU_NAME
			, 0.0f, color, true, checkInfo, shpReadPanel, appMediator, false);
		}else{
			landReport.report(Reportable.WARNING, shpData.getFileName() + " ポリライン数=" + recordSize);
		}
	}
	// Panels are refreshed even when no arc was made.
	appMediator.updateShpFileTablePanel();
	appMediator.updateEditStatus();
}

private void process3(SHPPolyline[] shpPolylineArray, SHPData shpDataOhmure,
CheckInfo checkInfo1, CheckInfo checkInfoC){
	// Each polygon is represented by one point inside it, computed from its vertex arrays, and
	// arcs join these points.
	Point3d[] point3dArray1 = new Point3d[shpPolylineArray.length];
	for(int i = 0; i < point3dArray1.length; i++){
		point3dArray1[i] = TextPlacing.getInsidePoint(shpPolylineArray[i].getCount()
		, shpPolylineArray[i].getX(), shpPolylineArray[i].getY(), shpPolylineArray[i].getZ());
	}
	// If ordering fails, the whole group is skipped after logging.
	Point3d[] point3dArraySort = sortPoint3d(point3dArray1);
	if(point3dArraySort == null){
		ErrorLog.println("ForestMiyazakiCreateMeganeAction::getConbination null point3d1");
		return;
	}
	// n points give n-1 arcs, each labelled with its position, e.g. 3 points give "1/2" and "2/2";
	// attributes come from the group's first record, since all records in a group share the same
	// key.
	for(int i = 0; i < point3dArraySort.length - 1; i++){
		String memo = (i + 1) + "/" + (point3dArraySort.length - 1);
		process4(point3dArraySort[i], point3dArraySort[i + 1], shpPolylineArray[0].getShpRecord()
		, memo, shpDataOhmure, checkInfo1, checkInfoC);
	}
}

private void process4(Point3d point3dA, Point3d point3dB, SHPRecord shpRecordOriginal, String memo,
SHPData shpData, CheckInfo checkInfo1, CheckInfo checkInfoC){
	// The dialog values are read again for every arc.
	double dAngle = forestMiyazakiCreateMeganeDialog.getAngleDegree();
	int count = forestMiyazakiCreateMeganeDialog.getVertexCount();
	Point3d point3dW, point3dE;
	// The western end is the point with the smaller x; on equal x, point B becomes the western
	// end.
	if(point3dA.x < point3dB.x){
		point3dW = point3dA;
		point3dE = point3dB;
	}else{
		point3dW = point3dB;
		point3dE = point3dA;
	}
	// 2点間を指定角度の円弧で結ぶ（弦の長さと中心角から半径を求める）
	double dx = point3dE.x - point3dW.x;
	double dy = point3dE.y - point3dW.y;
	double r2 = dx * dx + dy * dy;
	double r = Math.sqrt(r2);
	// Coinciding points give a zero chord; the arc is skipped, which also keeps the radius formula
	// from dividing by zero.
	if(r <= 0.0){
		ErrorLog.println("ForestMiyazakiCreateMeganeAction::process4 same point");
		return;
	}
	double dAngleRadian = Math.toRadians(dAngle);
	double dAngleRadian2 = dAngleRadian / 2.0;
	// Example: chord 100 and angle 90° give ro = 50 / sin 45° ≈ 70.71; an angle of 180° gives ro =
	// 50, a half circle.
	double ro = r / 2.0 / Math.sin(dAngleRadian2);
	// The circle centre is returned through the static fields Geom2d.centerX and centerY, so they
	// are read directly after a successful call.
	if(Geom2d.getCircleFrom2Point(point3dW.x, point3dW.y, point3dE.x, point3dE.y, ro, false) == false){
		ErrorLog.println("ForestMiyazakiCreateMeganeAction::process4 fail getCircleFrom2Point");
		return;
	}
	double x0 = Geom2d.centerX;
	double y0 = Geom2d.centerY;
	double dAngleW = Geom2d.getAngle(point3dW.x - x0, point3dW.y - y0);
	// Example: angle 90° and count 5 give a step of 22.5°, so the inner vertices lie at dAngleW −
	// 22.5°, − 45° and − 67.5° on the circle.
	double dAngleStep2 = dAngleRadian / (count - 1);
	double[] x = new double[count];
	double[] y = new double[count];
	double[] z = new double[count];
	// The end vertices are copied from the input points instead of computed, so each arc ends
	// exactly on the inside points.
	x[0] = point3dW.x;
	y[0] = point3dW.y;
	z[0] = point3dW.z;
	for(int i = 1; i < count - 1; i++){
		x[i] = x0 + ro * Math.cos(dAngleW - dAngleStep2 * i);
		y[i] = y0 + ro * Math.sin(dAngleW - dAngleStep2 * i);
	}
	x[count - 1] = point3dE.x;
	y[count - 1] = point3dE.y;
	z[count - 1] = point3dW.z;
	Polyline3d polyline3d = new Polyline3d(count, x, y, z);
	SHPRecord shpRecord = shpData.createNewRecord();
	// OBJECTID is the run-wide arc number, 1 for the first arc, matching the confirm-list number
	// added below.
	shpRecord.setAttributeInt("OBJECTID", consecutiveConfirm + 1);
	String city = shpRecordOriginal.getAttributeString("CITY");
	if(city != null)
		shpRecord.setAttributeString("CITY", city);
	shpRecord.setAttributeDouble("Shape_Leng", polyline3d.getLength2D());
	SHPPolyline shpPolyline = new SHPPolyline(polyline3d, false, true, shpRecord);
	shpRecord.addElement(shpPolyline);
	shpData.addRecord(shpRecord);
	// Set after addRecord, so the record number equals the new size and counts from 1.
	shpRecord.setRecordNumber(shpData.size());

	consecutiveConfirm++;
	checkInfoC.addInfo(consecutiveConfirm, "めがね線番=" + shpRecordOriginal.getAttributeString("めがね線番")
	+ " SHOID=" + shpRecordOriginal.getAttributeString("SHOID") + " " + memo
	, shpPolyline, shpPolyline.getReferPoint(true));
}

private Point3d[] sortPoint3d(Point3d[] point3dArray1){
	// Greedy nearest-neighbour ordering: it starts at the point with the smallest x (the first one
	// wins a tie), then repeatedly appends the closest unused point.
	Point3d point3dMostWest = point3dArray1[0];
	for(int i = 1; i < point3dArray1.length; i++){
		if(point3dArray1[i].x < point3dMostWest.x)
			point3dMostWest = point3dArray1[i];
	}
	Point3d[] point3dArraySort = new Point3d[point3dArray1.length];
	point3dArraySort[0] = point3dMostWest;
	// Point3d compares by coordinates, so a second point with the same coordinates as a placed one
	// counts as used; no candidate is then left, and the method returns null.
	HashSet hashSetSort = new HashSet(point3dArray1.length);
	hashSetSort.add(point3dArraySort[0]);
	for(int j = 1; j < point3dArraySort.length; j++){
		Point3d point3dT = null;
		double dLengthMin = Double.MAX_VALUE;
		for(int i = 0; i < point3dArray1.length; i++){
			if(hashSetSort.contains(point3dArray1[i]) == false){
				double dx = point3dArray1[i].x - point3dArraySort[j - 1].x;
				double dy = point3dArray1[i].y - point3dArraySort[j - 1].y;
				// Squared distance is enough to compare; example: from (0,0), the points (3,0) and
				// (10,0) give 9 and 100, so (3,0) comes next.
				double dLengthT = dx * dx + dy * dy;
				if(dLengthT < dLengthMin){
					dLengthMin = dLengthT;
					point3dT = point3dArray1[i];
				}
			}
		}
		if(point3dT == null){
			ErrorLog.println("ForestMiyazakiCreateMeganeAction::sortPoint3d null point3dT");
			return null;
		}
		if(hashSetSort.contains(point3dT)){
			ErrorLog.println("ForestMiyazakiCreateMeganeAction::sortPoint3d hashSet contain");
			return null;
		}
		hashSetSort.add(point3dT);
		point3dArraySort[j] = point3dT;
	}
	return point3dArraySort;
}

private Point3d[] sortPoint3d_version_1(Point3d[] point3dArray1){

	int[][] intArray = getConbination(point3dArray1.length);
	if(intArray == null){
		ErrorLog.println("ForestMiyazakiCreateMeganeAction::sortPoint3d null point3d1");
		return null;
	}
	double dLengthMin = Double.POSITIVE_INFINITY;
	int indexMin = -1;
	for(int i = 0; i < intArray.length; i++){
		double dLength = 0.0;
		Point3d point3dWork0 = point3dArray1[intArray[i][0]];
		for(int j = 1; j < intArray[i].length; j++){
			Point3d point3dWork1 = point3dArray1[intArray[i][j]];
			double dx = point3dWork1.x - point3dWork0.x;
			double dy = point3dWork1.y - point3dWork0.y;
			dLength += Math.sqrt(dx * dx + dy * dy);
			point3dWork0 = point3dWork1;
		}
		if(dLength < dLengthMin){
			indexMin = i;
			dLengthMin = dLength;
		}
	}
	if(indexMin < 0){
		ErrorLog.println("ForestMiyazakiCreateMeganeAction::sortPoint3d indexMin=" + indexMin);
		return null;
	}
	Point3d[] point3dArray2 = new Point3d[point3dArray1.length];
	for(int i = 0; i < point3dArray2.length; i++)
		point3dArray2[i] = point3dArray1[intArray[indexMin][i]];
	return point3dArray2;
}

private int[][] getConbination(int count){
	if(count < 2){
		ErrorLog.println("ForestMiyazakiCreateMeganeAction::getConbination count=" + count);
		return null;
	}
	if(count == 2){
		int[][] intArrayResult = new int[1][];
		intArrayResult[0] = new int[2];
		intArrayResult[0][0] = 0;
		intArrayResult[0][1] = 1;
		return intArrayResult;
	}
	if(count == 3){
		int[][] intArrayResult = new int[6][];
		int index = 0;
		intArrayResult[index] = new int[3];
		intArrayResult[index][0] = 0;
		intArrayResult[index][1] = 1;
		intArrayResult[index][2] = 2;

		index++;
		intArrayResult[index] = new int[3];
		intArrayResult[index][0] = 0;
		intArrayResult[index][1] = 2;
		intArrayResult[index][2] = 1;

		index++;
		intArrayResult[index] = new int[3];
		intArrayResult[index][0] = 1;
		intArrayResult[index][1] = 0;
		intArrayResult[index][2] = 2;

		index++;
		intArrayResult[index] = new int[3];
		intArrayResult[index][0] = 1;
		intArrayResult[index][1] = 2;
		intArrayResult[index][2] = 0;

		index++;
		intArrayResult[index] = new int[3];
		intArrayResult[index][0] = 2;
		intArrayResult[index][1] = 0;
		intArrayResult[index][2] = 1;

		index++;
		intArrayResult[index] = new int[3];
		intArrayResult[index][0] = 2;
		intArrayResult[index][1] = 1;
		intArrayResult[index][2] = 0;
		return intArrayResult;
	}
	// note array size = factorial of (count)
	int size = 1;
	for(int i = count; i > 1; i--) size *= i;
	Chk.wrt("ForestMiyazakiCreateMeganeAction::getConbination size=" + size + " for count=" + count);
	int[][] intArray = new int[size][];
	for(int i = 0; i < intArray.length; i++)
		intArray[i] = new int[count];
	int index = 0;
	// note example case of integer min, max
	int intMin, intMax, noteLength;
	if(count == 4){
		intMin = 1234;
		intMax = 4321;
		noteLength = 4;
	}else if(count == 5){
		intMin = 12345;
		intMax = 54321;
		noteLength = 5;
	}else if(count == 6){
		intMin = 123456;
		intMax = 654321;
		noteLength = 6;
	}else if(count == 7){
		intMin = 1234567;
		intMax = 7654321;
		noteLength = 7;
	}else if(count == 7){
		intMin = 1234567;
		intMax = 7654321;
		noteLength = 7;
	}else if(count == 8){
		intMin = 12345678;
		intMax = 87654321;
		noteLength = 8;
	}else if(count == 9){
		intMin = 123456789;
		intMax = 987654321;
		noteLength = 9;
	}else{
		ErrorLog.println("ForestMiyazakiCreateMeganeAction::getConbination not yet support count=" + count);
		return null;
	}
	int lengthReference = noteLength - 1;
	int lengthRefer = noteLength;
	char[] char0 = new char[noteLength];
	for(int j = intMin; j <= intMax; j++){
		String stringNote = Integer.toString(j);
		boolean flagStill = true;
		for(int k = 0; k < noteLength; k++){
			char0[k] = stringNote.charAt(k);
			int cn = Character.getNumericValue(char0[k]);
			if(cn == 0 || cn > noteLength)
				flagStill = false;
		}
		if(flagStill == false) continue;
		boolean flagSame = false;
		for(int k = 0; k < lengthReference; k++){
			for(int k2 = k + 1; k2 < lengthRefer; k2++){
				if(char0[k] == char0[k2]){
					flagSame = true;
					break;
				}
			}
			if(flagSame) break;
		}
		if(flagSame) continue;
		for(int k = 0; k < noteLength; k++){
			char c = char0[k];
			switch(c){
				case '1':
					intArray[index][k] = 0;
					break;
				case '2':
					intArray[index][k] = 1;
					break;
				case '3':
					intArray[index][k] = 2;
					break;
				case '4':
					intArray[index][k] = 3;
					break;
				case '5':
					intArray[index][k] = 4;
					break;
				case '6':
					intArray[index][k] = 5;
					break;
				case '7':
					intArray[index][k] = 6;
					break;
				case '8':
					intArray[index][k] = 7;
					break;
				case '9':
					intArray[index][k] = 8;
					break;
				default:
					ErrorLog.println("ForestMiyazakiCreateMeganeAction::getConbination char0[" + k + "]=" + char0[k]);
			}
		}
		index++;
	}
	if(index != intArray.length){
		ErrorLog.println("ForestMiyazakiCreateMeganeAction::getConbination index=" + index
		+ " table.length=" + intArray.length + " count=" + count);
	}
	return intArray;
}

private SHPData createShpData(SHPData shpDataShouhan){
	LandReport landReport = appMediator.getLandReport();
	// Five DBF fields are described by parallel arrays indexed the same way: name, type, length
	// and precision.
	String[] stringArrayName = new String[5];
	char[]  charArrayKind = new char[stringArrayName.length];
	int[] intArrayLength = new int[charArrayKind.length];
	int[] intArrayPrecision = new int[intArrayLength.length];
	int[] intArrayReserved1 = new int[intArrayLength.length];
	int[] intArrayOffset = new int[intArrayLength.length];

	int n = 0;
	stringArrayName[n++] = "OBJECTID";
	stringArrayName[n++] = "ID";
	stringArrayName[n++] = "ZFLAG";
	stringArrayName[n++] = "CITY";
	stringArrayName[n++] = "Shape_Leng";

	n = 0;
	intArrayLength[n++] = 9;
	intArrayLength[n++] = 4;
	intArrayLength[n++] = 4;
	intArrayLength[n++] = 4;
	intArrayLength[n++] = 19;

	n = 0;
	charArrayKind[n++] = 'N';
	charArrayKind[n++] = 'N';
	charArrayKind[n++] = 'N';
	charArrayKind[n++] = 'N';
	charArrayKind[n++] = 'F';

	// After the type loop n is 5, so n-1 gives Shape_Leng a precision of 11; every other
	// precision, reserved and offset entry stays 0.
	intArrayPrecision[n - 1] = 11;
	File file = new File(shpDataShouhan.getFullName());
	// The output is always named めがね線.shp, in the same folder as the source polygon file.
	File fileOutputt = new File(file.getParent(), "めがね線.shp");
	final String strPath = fileOutputt.getAbsolutePath();
	SHPData shpData = new SHPData(3, fileOutputt.getName(), strPath
	, stringArrayName, charArrayKind, intArrayLength, intArrayPrecision, intArrayReserved1, intArrayOffset
	, landReport);
	// Marked editable so that process4 can add records to it.
	shpData.setEditable();
	return shpData;
}

}
