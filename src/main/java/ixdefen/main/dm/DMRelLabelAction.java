/*
 * Checks, for the DM data of every loaded mediator, how boundary polylines that close into
 * polygons pair up with label points and annotations, and can add centroid points to polygons that
 * have no label. actionPerformed counts elements per class code, shows the dialog and, on OK,
 * starts a worker thread that runs process0, process1, process2 and then process3 once per enabled
 * set. process3 builds a PolygonChecker from the selected polylines and a PointChecker from the
 * selected labels, then tests labels against polygons and polygons against labels, storing each
 * single match on its polygon with setTemporary. Centroid insertion and the check TIN read that
 * stored value, so they must run after both matching passes. Findings go into CheckInfo lists that
 * process1 hands to the mediator, and progress is published through the inherited measure fields.
 */
package ixdefen.main.dm;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.TextPlacing;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMColorTableUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.net.NetLink;
import ixdefen.net.NetNode;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/*******************************************************************************
処理 : ポリゴンと代表点(ラベル),注記(アノテーション)の対応のチェック。
*******************************************************************************
*/
public class DMRelLabelAction extends MeasurableAction
{private static final long serialVersionUID = 1L;

/**
 * Used as the dialog title, the progress caption, the report label and the prefix of the menu
 * text.
 */
private static final String MENU_NAME =
  "ポリゴン内の代表点";

/**
 * Class codes passed to processCentroid0 when the dialog asks for centroids outside or inside
 * respectively; each pass adds only points of its own code.
 */
private static final int CLASS_CODE_CENTROID_9991 = 9991;
private static final int CLASS_CODE_CENTROID_9992 = 9992;
/**
 * Tile capacity handed to both the PointChecker and the NetWork spatial index.
 */
private static final int POINT_PER_TILE = 20;

/**
 * Source of the DM data, report, status bar and frame, and the receiver of all results.
 */
private	AppMediator	appMediator;

/**
 * Created on first use and kept, so later runs reuse the earlier selections after the dialog is
 * re-initialized with fresh counts.
 */
private	DMRelLabelDialog dmRelLabelDialog;

/**
 * Running entry number for whichever check is writing to a CheckInfo list; each check resets it
 * before its loop, so numbering restarts with every check.
 */
private	int consecutiveChecked;
/**
 * Running number of centroid entries, reset at the start of each processCentroid0 call.
 */
private	int consecutiveConfirm;

/**
 * Reused output list for PolygonChecker.getPolygonByPoint in processPoint; as instance state it is
 * shared by every run of this action.
 */
private	ArrayList<PolygonOutside> arrayListWork = new ArrayList<PolygonOutside>(10);

public DMRelLabelAction(AppMediator appMediator)
{super(MENU_NAME + "...");
	this.appMediator = appMediator;
}
/**
 * Builds the dialog the first time without showing it, from the same per-class-code counts
 * actionPerformed uses, then asks it to write its settings to the given report. If no DM mediator
 * exists and no dialog was built yet, it returns before reporting anything.
 */
void initializeDialog(Reportable report)
{super.measureInitialize();
	if(dmRelLabelDialog == null){
		ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
		int countMediator = dmMediatorList.size();
		if((dmMediatorList == null) || (dmMediatorList.size() <= 0)){
			return;
		}

		// Class codes index these arrays directly, so every code must be below 10000; 2D and 3D
		// counts are kept apart and accumulated over all sheets.
		int[] countPolyline2D = new int[10000];
		int[] countPolyline3D = new int[10000];
		int[] countPoint2D = new int[10000];
		int[] countPoint3D = new int[10000];
		for(int ii = 0; ii < countMediator; ii++){
			DMMediator dmMediator = dmMediatorList.get(ii);
			DMData dmData = dmMediator.getDmData();
			dmData.getClassCodeCountPolyline(countPolyline2D, countPolyline3D, true, true);
			dmData.getClassCodeCountPoint(countPoint2D, countPoint3D, true);
			// Annotations are counted into the same arrays as E5 points, so the dialog offers both
			// as label candidates under one code.
			dmData.getClassCodeCountAnnotation(countPoint2D, countPoint3D);
		}
		LandReport landReport = appMediator.getLandReport();
		LandFrame landFrame = appMediator.getLandFrame();
		boolean extendDm = appMediator.isExtendDm();

		dmRelLabelDialog = new DMRelLabelDialog(
			MENU_NAME,
			countPolyline2D,
			countPolyline3D,
			countPoint2D,
			countPoint3D,

			extendDm,

			landFrame, landReport, appMediator);

		// initialize is called right after construction with the same counts, matching what
		// actionPerformed does.
		dmRelLabelDialog.initialize(
			countPolyline2D,
			countPolyline3D,
			countPoint2D,
			countPoint3D,

			extendDm);
		dmRelLabelDialog.pack();
		dmRelLabelDialog.setLocationToCenter(landFrame);
	}

	dmRelLabelDialog.report(report);
}
/**
 * Entry point from the menu. Counts are recomputed on every call, so the dialog lists the codes
 * present in the data loaded now rather than when the dialog was first built.
 */
public void actionPerformed(ActionEvent e)
{super.measureInitialize();
	LandReport landReport = appMediator.getLandReport();

	ArrayList<DMMediator> dmMediatorList = appMediator.getDmMediatorList();
	int countMediator = dmMediatorList.size();
	// With no DM data only a message is shown; no dialog or thread is started.
	if((dmMediatorList == null) || (dmMediatorList.size() <= 0)){
		OkHelpDialog.showDialog(MENU_NAME,
				"DMデータがありません", "DMRelLabelDialog",
				appMediator.getLandFrame());
		return;
	}
	appMediator.popReportPanel();

	int[] countPolyline2D = new int[10000];
	int[] countPolyline3D = new int[10000];
	int[] countPoint2D = new int[10000];
	int[] countPoint3D = new int[10000];
	for(int ii = 0; ii < countMediator; ii++){
		DMMediator dmMediator = dmMediatorList.get(ii);
		DMData dmData = dmMediator.getDmData();
		dmData.getClassCodeCountPolyline(countPolyline2D, countPolyline3D, true, true);
		dmData.getClassCodeCountPoint(countPoint2D, countPoint3D, true);
		dmData.getClassCodeCountAnnotation(countPoint2D, countPoint3D);
	}
	LandFrame landFrame = appMediator.getLandFrame();
	boolean extendDm = appMediator.isExtendDm();
	// First use builds, sizes and centres the dialog; later uses only refresh its code lists from
	// the new counts.
	if(dmRelLabelDialog == null){
		dmRelLabelDialog = new DMRelLabelDialog(
			MENU_NAME,
			countPolyline2D,
			countPolyline3D,
			countPoint2D,
			countPoint3D,

			extendDm,

			landFrame, landReport, appMediator);

		dmRelLabelDialog.initialize(
			countPolyline2D,
			countPolyline3D,
			countPoint2D,
			countPoint3D,

			extendDm);
		dmRelLabelDialog.pack();
		dmRelLabelDialog.setLocationToCenter(landFrame);
	}
	else{
		dmRelLabelDialog.initialize(
			countPolyline2D,
			countPolyline3D,
			countPoint2D,
			countPoint3D,

			extendDm);
	}
	// The OK check right after setVisible expects the dialog to return only once it is closed;
	// cancelling ends the action without starting work.
	dmRelLabelDialog.setVisible(true);
	if(!dmRelLabelDialog.isOK()){
		return;
	}
	appMediator.messageToStatusbar(null);
	// The check runs off the event thread, so the frame and the progress monitor keep updating
	// while it works.
	spawn();
}
/**
 * Starts a new thread that executes process0 and returns at once.
 */
private void spawn()
{
	Runnable run = new Runnable(){
		public void run()
		{
			process0();
		}
	};
	Thread runner = new Thread(run);
	runner.start();
}
/**
 * Wraps the whole check with reporting, a wait cursor and a progress monitor. An OutOfMemoryError
 * is reported and shown as a warning; other exceptions are only printed. The finally block runs in
 * every case, including those early returns, so the cursor is restored, timing and memory are
 * reported and measureProcessDone is set even after a failure.
 */
private void process0()
{
	Performance perf = new Performance();
	LandReport landReport = appMediator.getLandReport();
	landReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(false));

	landReport.report(Reportable.REPORT, "ポリゴン内の代表点開始...");

	LandStatusBar landStatusBar = appMediator.getLandStatusBar();
	landStatusBar.message("ポリゴン内の代表点開始...");

	LandFrame landFrame = appMediator.getLandFrame();
	Cursor cursor = landFrame.getCursor();
	landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try{
		// The monitor is given this action, so it reads the measure fields each step of this class
		// updates.
		MonitorMulti monitor = new MonitorMulti(
				this, MENU_NAME);
		monitor.spawn(appMediator.getLandFrame());

		process1(monitor);
	}
	catch(OutOfMemoryError exOOM){
		System.gc();
		landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return;
	}
	catch(Exception ex){
		ex.printStackTrace();
		return;
	}
	finally{
		landFrame.setCursor(cursor);
		perf.report(landReport);
		landReport.report(Reportable.REPORT, "ポリゴン内の代表点終了");
		landReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
		landStatusBar.message("ポリゴン内の代表点終了");
		appMediator.showReportLastRow();

		measureProcessDone = true;
	}
}
/**
 * Creates the three result lists and an undo edit, runs the enabled check sets, then publishes the
 * results. The confirm list receives only centroid additions and checkInfoChecked1 receives the
 * other findings; checkInfoChecked2 is only passed to process2's final call.
 */
private void process1(MonitorMulti monitor)
{
	measureString0 = MENU_NAME;
	LandReport landReport = appMediator.getLandReport();

	CheckInfo checkInfoChecked1 = new CheckInfo(1000);
	CheckInfo checkInfoChecked2 = new CheckInfo(1000);
	CheckInfo checkInfoConfirm = new CheckInfo(1000);
	Vector3d vectorOffset = appMediator.getOffsetVector();
	GeoStateInfo geoStateInfo = new GeoStateInfo(vectorOffset);
	// The edit is built before any check runs because processCentroid1 stores each new point's
	// state into it.
	GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
	process2(checkInfoChecked1, checkInfoChecked2, checkInfoConfirm, geoStateEdit, monitor);

	measureString1 = "表示処理";
	measureCountAll = 1;
	measureCountCurrent = 0;

	appMediator.setCheckInfoChecked2(checkInfoChecked2);
	appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
	appMediator.setCheckInfoConfirm(checkInfoConfirm);
	// The confirm list takes priority for the coordinate panel; the checked list panel pops up
	// only when no centroid was added.
	if(checkInfoConfirm.size() > 0){
		appMediator.popCoordListPanelConfirm();
	}
	else if(checkInfoChecked1.size() > 0){
		appMediator.popCoordListPanelChecked1();
	}
	// A redraw is needed only when centroid points were added to the data.
	if(checkInfoConfirm.size() > 0){
		appMediator.updateDraw();
	}
	// The edit is ended and registered only if at least one state was stored, so a run that
	// changed nothing leaves no undo step.
	if((geoStateEdit != null) && (!geoStateEdit.isEmpty())){
		geoStateEdit.end();
		appMediator.addUndoableEdit(geoStateEdit, false);
	}
	appMediator.showReportLastRow();
}
/**
 * Runs set 1 and then set 2 when the dialog enables them; both append into the same lists, so
 * entries of set 2 follow those of set 1 and restart their numbering within each check.
 */
void process2(
	CheckInfo checkInfoChecked1, CheckInfo checkInfoChecked2, CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit, MonitorMulti monitor)
{
	if(dmRelLabelDialog.isUseSet(1)){
		process3(1, checkInfoChecked1, checkInfoConfirm, geoStateEdit, monitor);
	}
	if(dmRelLabelDialog.isUseSet(2)){
		process3(2, checkInfoChecked1, checkInfoConfirm, geoStateEdit, monitor);
	}
	// CheckedReadAction.appendStatusOK gets the dialog's OK-list CSV and checkInfoChecked2 only
	// after both sets have written their findings to checkInfoChecked1.
	CheckedReadAction.appendStatusOK(checkInfoChecked1, dmRelLabelDialog.getOkListCsv(),
		checkInfoChecked2, appMediator);
}
/**
 * Runs one set: builds the code masks, reports them and builds the polygon index, falling back to
 * the per-sheet label count in processSheet0 when no index can be built. Otherwise it builds the
 * label index and runs label and polygon matching; for set 1 only it then adds centroids and
 * rebuilds the check TIN.
 */
private void process3(
	int setNumber, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm,
	GeoStateEdit geoStateEdit, MonitorMulti monitor)
{
	LandReport landReport = appMediator.getLandReport();
	boolean[] selectedCodePolyline = new boolean[10000];
	boolean[] selectedCodePoint = new boolean[10000];

	// In all mode every class code that occurs at least once in either count is selected; for
	// example a code with 0 2D and 3 3D polylines is selected, one with zero in both is not.
	if(dmRelLabelDialog.isPolylineAll(setNumber)){
		int[] countPolyline2D = dmRelLabelDialog.getCountPolyline2D();
		int[] countPolyline3D = dmRelLabelDialog.getCountPolyline3D();
		for(int ii = 0; ii < 10000; ii++){
			if((countPolyline2D[ii] > 0) || (countPolyline3D[ii] > 0)){
				selectedCodePolyline[ii] = true;
			}
		}
	}
	else{
		dmRelLabelDialog.getSelectedCodePolyline(setNumber, selectedCodePolyline);
	}
	if(dmRelLabelDialog.isPointAll(setNumber)){
		int[] countPoint2D = dmRelLabelDialog.getCountPoint2D();
		int[] countPoint3D = dmRelLabelDialog.getCountPoint3D();
		for(int ii = 0; ii < 10000; ii++){
			if((countPoint2D[ii] > 0) || (countPoint3D[ii] > 0)){
				selectedCodePoint[ii] = true;
			}
		}
	}
	else{
		dmRelLabelDialog.getSelectedCodePoint(setNumber, selectedCodePoint);
	}
	boolean extendDm = appMediator.isExtendDm();
	landReport.report(Reportable.REPORT, "組み合わせ" + setNumber);

	landReport.report(Reportable.REPORT, "境界線の分類コード...");
	// Each selected code is listed with its name from DMInfo, polyline codes first and label codes
	// second.
	for(int ii = 0; ii < selectedCodePolyline.length; ii++){
		if(selectedCodePolyline[ii]){
			landReport.report(Reportable.REPORT, " " + ii + " "
						+ DMInfo.getCodeName(ii, true, extendDm));
		}
	}
	landReport.report(Reportable.REPORT, "代表点(ラベル)の分類コード...");
	for(int ii = 0; ii < selectedCodePoint.length; ii++){
		if(selectedCodePoint[ii]){
			landReport.report(Reportable.REPORT, " " + ii + " "
						+ DMInfo.getCodeName(ii, true, extendDm));
		}
	}
	DMData[] dmDataArray = appMediator.getDmDataArray();
	if(dmDataArray == null){
		return;
	}
	// Terminal and branch findings from the network build go into checkInfoChecked1, because that
	// list is passed in the checker's confirm slot.
	PolygonChecker polygonChecker = createPolygonChecker(
			setNumber, selectedCodePolyline, dmDataArray, checkInfoChecked1, monitor);
	// A null checker means there were no selected boundary lines or no usable polygons; each sheet
	// is then checked for holding exactly one label instead.
	if(polygonChecker == null){
		processSheet0(setNumber, selectedCodePoint, dmDataArray, checkInfoChecked1);
		return;
	}
	PointChecker pointChecker = createPointChecker(setNumber,
			selectedCodePoint, dmDataArray);
	// Without any label there is nothing to match, so polygon checks, centroids and the TIN are
	// all skipped for this set.
	if(pointChecker == null){
		return;
	}
	// Labels are matched first and polygons second; both store single matches with setTemporary,
	// which processCentroid0 and createTriPointTile later read.
	processPoint(pointChecker, polygonChecker, checkInfoChecked1);
	processPolyline(polygonChecker, pointChecker, checkInfoChecked1);

	// Centroids run only for set 1, the outside code before the inside code, and the TIN is
	// rebuilt afterwards from the same polygons.
	if(setNumber == 1){
		if(dmRelLabelDialog.isCentroidOutside()){
			processCentroid0(CLASS_CODE_CENTROID_9991, dmDataArray,
					polygonChecker, checkInfoConfirm, geoStateEdit);
		}
		if(dmRelLabelDialog.isCentroidInside()){
			processCentroid0(CLASS_CODE_CENTROID_9992, dmDataArray,
					polygonChecker, checkInfoConfirm, geoStateEdit);
		}
		createTriPointTile(polygonChecker);
	}
}
/**
 * For each label asks the polygon index how many polygons contain its x and y. Exactly one stores
 * the label on that polygon as its temporary value; zero or several become findings when the
 * matching option is on. When both options are off the method returns at once and no polygon gets
 * a label from this pass.
 */
private void processPoint(PointChecker pointChecker,
		PolygonChecker polygonChecker, CheckInfo checkInfoChecked1)
{
	measureString1 = "代表点(ラベル)の検査";
	measureCountAll = 1;
	measureCountCurrent = 0;
	LandReport landReport = appMediator.getLandReport();
	boolean checkLabelZero = dmRelLabelDialog.isCheckLabelZero();
	boolean checkLabelMulti = dmRelLabelDialog.isCheckLabelMulti();
	if(!checkLabelZero && !checkLabelMulti){
		return;
	}
	int countZero = 0;
	int countMulti = 0;
	consecutiveChecked = 0;

	Object[] pointArray = pointChecker.getPointArray();
	measureCountAll = pointArray.length;
	for(int ii = 0; ii < pointArray.length; ii++){
		measureCountCurrent = ii;
		Point3s point3sLabel = (Point3s)pointArray[ii];
		int countPolygon = polygonChecker.getPolygonByPoint(
				point3sLabel.x, point3sLabel.y, false, arrayListWork);
		// A later label whose only polygon is the same one replaces the label stored earlier.
		if(countPolygon == 1){
			PolygonOutside polygon = arrayListWork.get(0);
			polygon.setTemporary(point3sLabel);
		}
		else if((checkLabelZero && (countPolygon == 0))
			|| (checkLabelMulti && (countPolygon > 1))){

			Point3d point3dLabel = new Point3d(
				point3sLabel.x, point3sLabel.y, point3sLabel.z);
			DMElem dmElemLabel = (DMElem)point3sLabel.getSource();
			// nicoruma comes from AppOpt.hide for the current count; when true the entry carries
			// no element or point and the coordinate text is formatted with that flag. The count
			// is incremented after being passed, so the first entry is numbered 1.
			boolean nicoruma = AppOpt.hide(consecutiveChecked++);
			checkInfoChecked1.addInfo(
				consecutiveChecked,
				((countPolygon == 0) ? "該当するポリゴンがない代表点"
					: "該当するポリゴンが複数の代表点"
						+ " ポリゴン数=" + countPolygon)
					+ " " + DMInfo.getMessage(dmElemLabel, true)
					+ " " + Fmt.getCoord(point3dLabel, nicoruma),
				nicoruma ? null : dmElemLabel,
				nicoruma ? null : point3dLabel);
			if(countPolygon == 0){
				countZero++;
			}
			else{
				countMulti++;
			}
		}
	}
	if(checkLabelZero){
		landReport.report(Reportable.REPORT, "該当するポリゴンがない代表点の数 = "
				+ countZero);
	}
	if(checkLabelMulti){
		landReport.report(Reportable.REPORT, "該当するポリゴンが複数の代表点の数 = "
				+ countMulti);
	}
}
/**
 * For each polygon, fetches the labels inside its bounding rectangle from the point index, then
 * keeps those passing isInsideAngle. Exactly one inside stores that label as the polygon's
 * temporary value; zero or several become findings when enabled. Example: three labels in the
 * rectangle, two inside the outline, give countPoint 2 and a multiple-labels finding.
 */
private void processPolyline(PolygonChecker polygonChecker,
		PointChecker pointChecker, CheckInfo checkInfoChecked1)
{
	measureString1 = "ポリゴンの検査";
	measureCountAll = 1;
	measureCountCurrent = 0;
	LandReport landReport = appMediator.getLandReport();
	boolean checkPolygonZero = dmRelLabelDialog.isCheckPolygonZero();
	boolean checkPolygonMulti = dmRelLabelDialog.isCheckPolygonMulti();
	if(!checkPolygonZero && !checkPolygonMulti){
		return;
	}
	ArrayList<PolygonOutside> arrayList = polygonChecker.referAllPolygon();
	int numberPolygon = arrayList.size();
	if(numberPolygon == 0){
		return;
	}
	Rect2d rectWork = new Rect2d();
	ArrayList<Point3s> arrayListIn = new ArrayList<Point3s>();
	consecutiveChecked = 0;
	int countZero = 0;
	int countMulti = 0;
	measureCountAll = numberPolygon;
	for(int ii = 0; ii < numberPolygon; ii++){
		measureCountCurrent = ii;
		PolygonOutside polygon = arrayList.get(ii);
		rectWork = polygon.getBoundary();
		// The rectangle query is only a coarse filter; the inside test below decides.
		int sizeIn = pointChecker.listInRectangle(rectWork.minX, rectWork.minY,
			rectWork.maxX, rectWork.maxY, arrayListIn);
		int countPoint = 0;
		Point3s point3sInside = null;
		for(int jj = 0; jj < sizeIn; jj++){
			Point3s point3s = arrayListIn.get(jj);
			if(polygon.isInsideAngle(point3s.x, point3s.y, false)){
				countPoint++;
				point3sInside = point3s;
			}
		}
		if(countPoint == 1){
			polygon.setTemporary(point3sInside);
		}
		else if((checkPolygonZero && (countPoint == 0))
			|| (checkPolygonMulti && (countPoint > 1))){

			boolean nicoruma = AppOpt.hide(consecutiveChecked++);
			// A flagged polygon is marked at an interior point from TextPlacing rather than at a
			// vertex, and its area is reported to three decimals.
			Polyline3d polyline3dOutside = polygon.createPolyline3d();
			double area = polygon.getArea();
			Point3d point3dInside = TextPlacing.getInsidePoint(polyline3dOutside.size(),
				polyline3dOutside.getX(), polyline3dOutside.getY(), polyline3dOutside.getZ());
			checkInfoChecked1.addInfo(consecutiveChecked,
				((countPoint == 0) ? "該当する代表点がないポリゴン"
				: "該当する代表点が複数のポリゴン"
					+ " 代表点数=" + countPoint)
					+ " 面積=" + Fmt.fmt(area, 3)
					+ " " + Fmt.getCoord(point3dInside, nicoruma),
				nicoruma ? null : polyline3dOutside,
				nicoruma ? null : point3dInside,
				nicoruma ? null : polyline3dOutside);
			if(countPoint == 0){
				countZero++;
			}
			else{
				countMulti++;
			}
		}
	}
	if(checkPolygonZero){
		landReport.report(Reportable.REPORT, "該当する代表点がないポリゴンの数 = "
				+ countZero);
	}
	if(checkPolygonMulti){
		landReport.report(Reportable.REPORT, "該当する代表点が複数のポリゴンの数 = "
				+ countMulti);
	}
}
/**
 * Fallback when no polygon could be built: each sheet is checked on its own for holding exactly
 * one selected label. Numbering runs across all sheets because it is reset only here.
 */
private void processSheet0(int setNumber, boolean[] selectedCodePoint,
		DMData[] dmDataArray, CheckInfo checkInfoChecked1)
{
	consecutiveChecked = 0;
	for(int ii = 0; ii < dmDataArray.length; ii++){
		processSheet1(setNumber, selectedCodePoint, dmDataArray[ii], checkInfoChecked1);
	}
}
/**
 * Collects this sheet's E5 points and annotations whose class code is selected and whose kind the
 * set enables. None gives a warning and an entry without geometry; more than one gives a warning
 * and one entry per label at its reference point; exactly one is only reported.
 */
private void processSheet1(int setNumber, boolean[] selectedCodePoint,
		DMData dmData, CheckInfo checkInfoChecked1)
{
	LandReport landReport = appMediator.getLandReport();
	boolean containPoint = dmRelLabelDialog.isPoint(setNumber);
	boolean containAnnotataion = dmRelLabelDialog.isAnnotataion(setNumber);

	Object[] elementArray = dmData.getElementArray();
	if(elementArray == null){
		return;
	}
	ArrayList<DMElem> arrayListElem = new ArrayList<DMElem>(10);
	for(int ii = 0; ii < elementArray.length; ii++){
		DMElem dmElem = (DMElem)elementArray[ii];
		int type = dmElem.getClassCode();
		if(selectedCodePoint[type]){
			if(containPoint && (dmElem instanceof DMPoint)){
				arrayListElem.add(dmElem);
			}
			else if(containAnnotataion && (dmElem instanceof DMAnnotation)){
				arrayListElem.add(dmElem);
			}
		}
	}
	int size = arrayListElem.size();
	if(size == 0){
		landReport.report(Reportable.WARNING, "図郭[" + dmData.getSheetNumber()
						+ "]には代表点がありません");
		// Incremented before use here, so this entry is numbered from 1 like the others.
		consecutiveChecked++;
		checkInfoChecked1.addInfo(consecutiveChecked,
			"図郭" + "[" + dmData.getSheetNumber() + "]には代表点がありません", null, null);
		return;
	}
	if(size != 1){
		landReport.report(Reportable.WARNING, "図郭[" + dmData.getSheetNumber()
						+ "]には代表点が" + size + "個あります");
		for(int ii = 0; ii < size; ii++){
			DMElem dmElem = arrayListElem.get(ii);
			boolean nicoruma = AppOpt.hide(consecutiveChecked++);
			Point3d point3d;
			if(dmElem instanceof DMPoint){
				DMPoint dmPoint = (DMPoint)dmElem;
				point3d = dmPoint.getReferPoint();
			}
			else{
				DMAnnotation dmAnnotation = (DMAnnotation)dmElem;
				point3d = dmAnnotation.getReferPoint();
			}
			checkInfoChecked1.addInfo(consecutiveChecked,
				"ひとつの図郭[" + dmData.getSheetNumber() + "]に" + size
						+ "個の代表点が含まれる " + DMInfo.getMessage(dmElem, true),
				nicoruma ? null : dmElem,
				nicoruma ? null : point3d
				);
		}
		return;
	}
	landReport.report(Reportable.REPORT, "図郭[" + dmData.getSheetNumber()
					+ "]には１個の代表点があります");
}
/**
 * Lists network paths whose first link has no polygon on either side, skipping paths that lie
 * wholly on sheet rectangles. Each is recorded with its polyline and its terminal point, and the
 * total is reported.
 */
private void checkPolygon(NetWork netWork, Rect2d[] rectSheetArray, CheckInfo checkInfo)
{
	LandReport landReport = appMediator.getLandReport();
	ArrayList<NetPath> arrayListPath = new ArrayList<NetPath>();
	int numberPath = netWork.getAllPath(arrayListPath);
	if(numberPath == 0){
		return;
	}
	consecutiveChecked = 0;
	measureString1 = "ポリゴンにならない境界線をリストアップ";
	measureCountAll = numberPath;
	for(int ii = 0; ii < numberPath; ii++){
		measureCountCurrent = ii;
		NetPath netPath = arrayListPath.get(ii);
		NetLink firstLink = netPath.getFirstLink();
		if((firstLink == null)
			|| (firstLink.getPolygonL() != null) || (firstLink.getPolygonR() != null)){
			continue;
		}
		Polyline3d polyline3dNet = netPath.createPolyline3d();
		if(polyline3dNet == null){
			return;
		}
		// This excludes, among others, the sheet outlines that appendOnSheet adds as links.
		if(isPolylineOnRects(polyline3dNet, rectSheetArray)){
			continue;
		}
		NetNode nodeStart = netPath.getFirstNode();
		NetNode nodeEnd = netPath.getLastNode();
		// If the start node is a junction and the end node has one link, the polyline is reversed
		// so getFirstPoint below returns the free end; e.g. a start with 3 links and an end with 1
		// swap places.
		if((nodeStart.getLinkCount() >= 2) && (nodeEnd.getLinkCount() == 1)){
			polyline3dNet.reverse();
		}
		boolean nicoruma = AppOpt.hide(consecutiveChecked++);
		Point3d point3dTerminal = polyline3dNet.getFirstPoint();
		checkInfo.addInfo(
			consecutiveChecked,
			"ポリゴンになっていない境界線" + " " + Fmt.getCoord(point3dTerminal, nicoruma),
			nicoruma ? null : polyline3dNet,
			nicoruma ? null : point3dTerminal,
			nicoruma ? null : polyline3dNet);
	}
	landReport.report(Reportable.REPORT, "ポリゴンになっていない境界線の数 = "
			+ consecutiveChecked);
}
/**
 * True when every segment between consecutive vertices lies on at least one rectangle; the first
 * segment on none gives false. A polyline with fewer than two vertices has no segments and returns
 * true.
 */
private boolean isPolylineOnRects(Polyline3d polyline3d, Rect2d[] rectArray)
{
	int size = polyline3d.size();
	double[] xx = polyline3d.getX();
	double[] yy = polyline3d.getY();
	for(int ii = 0, jj = 1; jj < size; ii++, jj++){
		boolean on = false;
		for(int kk = 0; kk < rectArray.length; kk++){
			if(rectArray[kk].isOn(xx[ii], yy[ii], xx[jj], yy[jj])){
				on = true;
				break;
			}
		}
		if(!on){
			return false;
		}
	}
	return true;
}
/**
 * Removes any earlier check TIN under ids 20 to 27, even when the dialog asks for none, then
 * builds new ones. Polygons are filtered by whether they received a label, triangulated, grouped
 * by the label's class code into eight lists, and each non-empty list is merged and added as one
 * scene graph.
 */
private void createTriPointTile(PolygonChecker polygonChecker)
{
	appMediator.deleteTIN(0, null, 27);
	appMediator.deleteTIN(0, null, 26);
	appMediator.deleteTIN(0, null, 25);
	appMediator.deleteTIN(0, null, 24);
	appMediator.deleteTIN(0, null, 23);
	appMediator.deleteTIN(0, null, 22);
	appMediator.deleteTIN(0, null, 21);
	appMediator.deleteTIN(0, null, 20);

	if(dmRelLabelDialog.isTinNone()){
		return;
	}
	measureString1 = "確認用のTIN作成";
	measureCountAll = 1;
	measureCountCurrent = 0;

	LandReport landReport = appMediator.getLandReport();
	if(polygonChecker == null){
		return;
	}
	ArrayList<PolygonOutside> arrayList = polygonChecker.referAllPolygon();
	int numberPolygon = arrayList.size();
	if(numberPolygon == 0){
		return;
	}
	boolean containLabel = dmRelLabelDialog.isTinLabel();
	boolean containNoLabel = dmRelLabelDialog.isTinNoLabel();
	// Index 0 collects unlabelled polygons and labels with an unlisted code; indexes 1 to 6 each
	// take two codes differing in the tens digit, e.g. 9801 and 9811 go to list 1; index 7 takes
	// 9821 alone.
	ArrayList[] arrayListTriPointTileArray = new ArrayList[8];
	for(int ii = 0; ii < arrayListTriPointTileArray.length; ii++){
		arrayListTriPointTileArray[ii] = new ArrayList<TriPointTile>(numberPolygon);
	}
	measureCountAll = numberPolygon;
	for(int ii = 0; ii < numberPolygon; ii++){
		measureCountCurrent = ii;
		PolygonOutside polygonOutside = arrayList.get(ii);
		// containLabel keeps only labelled polygons and containNoLabel only unlabelled ones; with
		// both off every polygon is used, with both on none is.
		if((containLabel && (polygonOutside.getTemporary() == null))
				|| (containNoLabel && (polygonOutside.getTemporary() != null))){
			continue;
		}
		TriPointTile triPointTile = polygonOutside.createTriPointTile();
		if(triPointTile == null){
			Chk.wrt("DMRelLabelAction::createTriPointTile"
					+ " fail ii=" + ii + " sizePolygon=" + numberPolygon);
			continue;
		}
		// The temporary value is the Point3s stored by processPoint or processPolyline, whose
		// source is the label element.
		Point3s point3s = (Point3s)polygonOutside.getTemporary();
		if(point3s != null){
			DMElem dmElemLabel = (DMElem)point3s.getSource();
			int classCode = dmElemLabel.getClassCode();
			switch(classCode){
			case 9801 :
				arrayListTriPointTileArray[1].add(triPointTile);
				break;
			case 9811 :
				arrayListTriPointTileArray[1].add(triPointTile);
				break;
			case 9802 :
				arrayListTriPointTileArray[2].add(triPointTile);
				break;
			case 9812 :
				arrayListTriPointTileArray[2].add(triPointTile);
				break;
			case 9803 :
				arrayListTriPointTileArray[3].add(triPointTile);
				break;
			case 9813 :
				arrayListTriPointTileArray[3].add(triPointTile);
				break;
			case 9804 :
				arrayListTriPointTileArray[4].add(triPointTile);
				break;
			case 9814 :
				arrayListTriPointTileArray[4].add(triPointTile);
				break;
			case 9805 :
				arrayListTriPointTileArray[5].add(triPointTile);
				break;
			case 9815 :
				arrayListTriPointTileArray[5].add(triPointTile);
				break;
			case 9809 :
				arrayListTriPointTileArray[6].add(triPointTile);
				break;
			case 9819 :
				arrayListTriPointTileArray[6].add(triPointTile);
				break;
			case 9821 :
				arrayListTriPointTileArray[7].add(triPointTile);
				break;
			default:
				arrayListTriPointTileArray[0].add(triPointTile);
				break;
			}
		}
		else{
			arrayListTriPointTileArray[0].add(triPointTile);
		}
	}
	// List index ii becomes TIN id 20 + ii; list 0 is light grey and the others take the colour of
	// their first code, e.g. list 3 uses the colour of 9803 under the name 98?3.
	for(int ii = 0; ii < arrayListTriPointTileArray.length; ii++){
		int size = arrayListTriPointTileArray[ii].size();
		if(size <= 0){
			continue;
		}
		TriPointTile[] triPointTileArray = new TriPointTile[size];
		Object[] objectArray = arrayListTriPointTileArray[ii].toArray();
		for(int jj = 0; jj < size; jj++){
			triPointTileArray[jj] = (TriPointTile)objectArray[jj];
		}
		TriPointTile triPointTileMerged;
		// A single tile is used as is; merging happens only for two or more.
		if(triPointTileArray.length == 1){
			triPointTileMerged = triPointTileArray[0];
		}
		else{
			triPointTileMerged = TriPointTile.createMerged(triPointTileArray);
		}
		switch(ii){
		case 0 :
			TINMediator.addSceneGraph(0, triPointTileMerged, 20,
				Color.lightGray, "misc", appMediator);
			break;
		case 1 :
			TINMediator.addSceneGraph(0, triPointTileMerged, 21,
				DMColorTableUtil.getColor(9801, false), "98?1", appMediator);
			break;
		case 2 :
			TINMediator.addSceneGraph(0, triPointTileMerged, 22,
				DMColorTableUtil.getColor(9802, false), "98?2", appMediator);
			break;
		case 3 :
			TINMediator.addSceneGraph(0, triPointTileMerged, 23,
				DMColorTableUtil.getColor(9803, false), "98?3", appMediator);
			break;
		case 4 :
			TINMediator.addSceneGraph(0, triPointTileMerged, 24,
				DMColorTableUtil.getColor(9804, false), "98?4", appMediator);
			break;
		case 5 :
			TINMediator.addSceneGraph(0, triPointTileMerged, 25,
				DMColorTableUtil.getColor(9805, false), "98?5", appMediator);
			break;
		case 6 :
			TINMediator.addSceneGraph(0, triPointTileMerged, 26,
				DMColorTableUtil.getColor(9809, false), "98?9", appMediator);
			break;
		case 7 :
			TINMediator.addSceneGraph(0, triPointTileMerged, 27,
				DMColorTableUtil.getColor(9821, false), "9821", appMediator);
			break;
		default:
			break;
		}
	}
}
/**
 * Builds a grid point index over the union of all sheets' bounding boxes, sized by their total
 * vertex count, and adds every selected E5 point and annotation with the element as its source.
 * Returns null after warning the user when no label was added.
 */
private PointChecker createPointChecker(int setNumber,
		boolean[] selectedCodePoint, DMData[] dmDataArray)
{
	CheckInfo checkInfoConfirm = null;
	measureString1 = "代表点の検索構造作成";
	measureCountAll = 1;
	measureCountCurrent = 0;
	LandReport landReport = appMediator.getLandReport();
	boolean containPoint = dmRelLabelDialog.isPoint(setNumber);
	boolean containAnnotataion = dmRelLabelDialog.isAnnotataion(setNumber);
	Rect3d rectAll = new Rect3d();
	int vertexCountMax = 0;
	for(int ii = 0; ii < dmDataArray.length; ii++){
		rectAll.union(dmDataArray[ii].getBoundingBox());
		vertexCountMax += dmDataArray[ii].getVertexCount(false);
	}
	PointChecker pointChecker = new PointChecker(
		new Rect2d(rectAll.minX, rectAll.minY, rectAll.maxX, rectAll.maxY),
		vertexCountMax, POINT_PER_TILE);
	int countWork = 0;
	for(int ii = 0; ii < dmDataArray.length; ii++){
		DMData dmData = dmDataArray[ii];
		Object[] arrayWork = dmData.getElementArray();
		if(arrayWork == null){
			continue;
		}
		for(int jj = 0; jj < arrayWork.length; jj++){
			DMElem dmElem = (DMElem)arrayWork[jj];
			int classCode = dmElem.getClassCode();
			if(!selectedCodePoint[classCode]){
				continue;
			}
			// A point is taken only if the set includes points and an annotation only if it
			// includes annotations; other element kinds are ignored.
			if(containPoint && (dmElem instanceof DMPoint)){
				DMPoint dmPointLabel = (DMPoint)dmElem;
				pointChecker.addPoint(dmPointLabel.getCoordX(), dmPointLabel.getCoordY(),
					dmPointLabel.getCoordZ(), dmPointLabel, true);
				countWork++;
				if(checkInfoConfirm != null){
					Point3d referPoint = dmPointLabel.getReferPoint();
					checkInfoConfirm.addInfo(countWork, "代表点(ラベル)"
						+ " 点(E5) " + DMInfo.getMessage(dmPointLabel),
						dmPointLabel, referPoint);
				}
			}
			else if(containAnnotataion && (dmElem instanceof DMAnnotation)){
				DMAnnotation dmAnnotataion = (DMAnnotation)dmElem;
				pointChecker.addPoint(dmAnnotataion.getCoordX(), dmAnnotataion.getCoordY(),
					dmAnnotataion.getCoordZ(), dmAnnotataion, true);
				countWork++;
				if(checkInfoConfirm != null){
					Point3d referPoint = dmAnnotataion.getReferPoint();
					checkInfoConfirm.addInfo(countWork, "代表点(ラベル)"
						+ " 注記(E7) " + DMInfo.getMessage(dmAnnotataion),
						dmAnnotataion, referPoint);
				}
			}
		}
	}
	// countWork counts every added label, so zero means the selected codes and kinds matched
	// nothing in any sheet.
	if(countWork == 0){
		landReport.report(Reportable.WARNING, "代表点(ラベル)データがありません");
		appMediator.showWarningDialog("ポリゴン内の代表点", "代表点(ラベル)データがありません");
		return null;
	}
	return pointChecker;
}
/**
 * Builds a link network from every selected polyline across all sheets, optionally closes lines
 * cut at sheet borders, forms polygons and runs the optional terminal and branch checks into the
 * given list. Outlines with positive 2D area are then loaded into a PolygonChecker. Returns null
 * with a report when there are no selected polylines or no usable polygons; only the latter also
 * shows a warning dialog.
 */
private PolygonChecker createPolygonChecker(int setNumber,
		boolean[] selectedCodePolyline, DMData[] dmDataArray, CheckInfo checkInfoConfirm,
		MonitorMulti monitor)
{
	LandReport landReport = appMediator.getLandReport();
	measureString1 = "境界線のネットワーク作成";
	measureCountAll = 1;
	measureCountCurrent = 0;

	int vertexCountMax = 0;
	// The network extent is the union of the sheet rectangles, unlike the bounding-box union used
	// for the point index.
	Rect2d rectBoundaryLine = new Rect2d();
	for(int ii = 0; ii < dmDataArray.length; ii++){
		vertexCountMax += dmDataArray[ii].getVertexCount(false);
		Rect2d rectSheet = dmDataArray[ii].getSheetRect();
		rectBoundaryLine.expand(rectSheet);
	}
	NetWork netWork = new NetWork(rectBoundaryLine, vertexCountMax, POINT_PER_TILE);
	int countLink = 0;
	Rect2d[] rectSheetArray = new Rect2d[dmDataArray.length];
	for(int ii = 0; ii < dmDataArray.length; ii++){
		DMData dmData = dmDataArray[ii];
		rectSheetArray[ii] = (Rect2d)dmData.getSheetRect().clone();
		Object[] arrayWork = dmData.getPolylineArray();
		if(arrayWork == null){
			continue;
		}
		for(int jj = 0; jj < arrayWork.length; jj++){
			DMPolyline dmPolyline = (DMPolyline)arrayWork[jj];
			int classCode = dmPolyline.getClassCode();
			if(!selectedCodePolyline[classCode]){
				continue;
			}
			countLink++;
			netWork.addLink(dmPolyline.getCount(),
				dmPolyline.getX(), dmPolyline.getY(), dmPolyline.getZ(), dmPolyline);
		}
	}
	if(countLink == 0){
		landReport.report(Reportable.WARNING, "ポリゴンになる境界線データがありません");
		return null;
	}
	// Border links must be added before createPolygon so that lines ending on a sheet edge can
	// close into polygons.
	if(dmRelLabelDialog.isUseSheet(setNumber)){
		measureString1 = "図郭線上で切れている線を補う";
		measureCountAll = 1;
		measureCountCurrent = 0;
		appendOnSheet(netWork, rectSheetArray);
	}
	measureString1 = "境界線からポリゴンを作成";
	measureCountAll = 1;
	measureCountCurrent = 0;
	netWork.createPolygon(false, monitor, measureString1);
	// The network build drove the monitor with its own progress; this hands the monitor back to
	// this action's measure fields.
	monitor.changeMeasureable(this);
	// Both checks run after createPolygon because they inspect the formed network: its terminal
	// nodes and the polygons beside each path.
	if(dmRelLabelDialog.isCheckTerminal()){
		checkTerminal(netWork, rectSheetArray, checkInfoConfirm);
	}
	if(dmRelLabelDialog.isCheckBranch()){
		checkPolygon(netWork, rectSheetArray, checkInfoConfirm);
	}
	measureString1 = "ポリゴンの検索構造を作成";
	measureCountAll = 1;
	measureCountCurrent = 0;
	Object[] polygonArray = netWork.getPolygonArray();
	if(polygonArray == null){
		landReport.report(Reportable.WARNING, "ポリゴンデータがありません");
		appMediator.showWarningDialog("ポリゴン内の代表点", "ポリゴンデータがありません");
		return null;
	}
	ArrayList<Polyline3d> arrayListOutside = new ArrayList<Polyline3d>(polygonArray.length);
	measureCountAll = polygonArray.length;
	for(int ii = 0; ii < polygonArray.length; ii++){
		measureCountCurrent = ii;
		NetPolygon netPolygon = (NetPolygon)polygonArray[ii];
		Polyline3d polyline3dNet = netPolygon.createPolyline3d();
		if(polyline3dNet == null){
			continue;
		}
		double area = polyline3dNet.getArea2D();
		// Outlines with zero or negative signed area are logged and dropped; if none remain, no
		// checker is built.
		if(area > 0){
			arrayListOutside.add(polyline3dNet);
		}
		else{
			Chk.wrt("DMRelLabelAction::createPolygonChecker"
					+ " not positive area1=" + area);
		}
	}
	if(arrayListOutside.size() == 0){
		landReport.report(Reportable.WARNING, "ポリゴンデータがありません");
		appMediator.showWarningDialog("ポリゴン内の代表点", "ポリゴンデータがありません");
		return null;
	}
	PolygonChecker polygonChecker = PolygonCheckerUtil.createPolygonChecker(
			arrayListOutside, true, true, monitor);
	monitor.changeMeasureable(this);
	Chk.wrt("DMRelLabelAction::createPolygonChecker"
			+ " polygonChecker.size = " + polygonChecker.size());
	return polygonChecker;
}
/**
 * Closes lines that stop on a sheet border: each terminal node lying on a sheet rectangle outline
 * is inserted as a vertex into the first such outline, and each outline holding at least two such
 * nodes is added to the network as a link. With fewer than two terminal nodes in total nothing is
 * added.
 */
private void appendOnSheet(NetWork netWork, Rect2d[] rectSheetArray)
{
	NetNode[] terminalNodeArray = netWork.getTerminalNode();
	if(terminalNodeArray == null){
		return;
	}
	if(terminalNodeArray.length <= 1){
		return;
	}
	Polyline3d[] polyline3dSheetArray = Area2Util.getRectPolygon(rectSheetArray);
	if(polyline3dSheetArray == null){
		return;
	}
	ArrayList[] arrayListOnSheetArray = new ArrayList[polyline3dSheetArray.length];
	for(int ii = 0; ii < polyline3dSheetArray.length; ii++){
		arrayListOnSheetArray[ii] = new ArrayList<NetNode>(terminalNodeArray.length);
	}
	for(int ii = 0; ii < terminalNodeArray.length; ii++){
		for(int jj = 0; jj < polyline3dSheetArray.length; jj++){
			if(Geom2d.isOnPolyline(
				terminalNodeArray[ii].getCoordX(), terminalNodeArray[ii].getCoordY(),
				polyline3dSheetArray[jj].size(),
				polyline3dSheetArray[jj].getX(), polyline3dSheetArray[jj].getY(),
				false, true)){

				arrayListOnSheetArray[jj].add(terminalNodeArray[ii]);
				// A node touching two sheet outlines is assigned only to the first in array order.
				break;
			}
		}
	}
	for(int ii = 0; ii < polyline3dSheetArray.length; ii++){
		int size = arrayListOnSheetArray[ii].size();
		Chk.wrt("DMRelLabelAction::appendOnSheet ii=" + ii
				+ " size=" + size);
		// A single node on an outline has no partner there, so that outline is not added.
		if(size <= 1){
			continue;
		}
		Object[] objectArray = arrayListOnSheetArray[ii].toArray();
		for(int jj = 0; jj < size; jj++){
			NetNode netNode = (NetNode)objectArray[jj];
			if(!polyline3dSheetArray[ii].insertOn2D(
				netNode.getCoordX(), netNode.getCoordY(), netNode.getCoordZ(),
				false, true, true)){

				Chk.wrt("DMRelLabelAction::appendOnSheet"
						+ " fail insert ii=" + ii + " jj=" + jj);
			}
		}
		polyline3dSheetArray[ii].updateUndefElevation();
		netWork.addLink(polyline3dSheetArray[ii].size(),
			polyline3dSheetArray[ii].getX(), polyline3dSheetArray[ii].getY(),
			polyline3dSheetArray[ii].getZ(), polyline3dSheetArray[ii]);
	}
}
/**
 * Records each terminal node of the network as a finding at its coordinate and reports their count
 * as a warning. When the node carries exactly one polyline, that line is attached to the finding;
 * otherwise an error is logged and the finding has no line.
 */
private void checkTerminal(NetWork netWork, Rect2d[] rectSheetArray, CheckInfo checkInfo)
{
	LandReport landReport = appMediator.getLandReport();
	NetNode[] nodeTerminalArray = netWork.getTerminalNode();
	if((nodeTerminalArray == null) || (nodeTerminalArray.length == 0)){
		landReport.report(Reportable.REPORT, "境界線のネットワークの端点はありません");
		return;
	}
	landReport.report(Reportable.WARNING, "境界線のネットワークの端点の数="
						+ nodeTerminalArray.length);
	consecutiveChecked = 0;
	for(int ii = 0; ii < nodeTerminalArray.length; ii++){
		Polyline3d[] polyline3dArray = nodeTerminalArray[ii].getPolyline3d();
		Polyline3d polyline3dNet = null;
		if((polyline3dArray != null) && (polyline3dArray.length == 1)){
			polyline3dNet = polyline3dArray[0];
		}
		if(polyline3dNet == null){
			ErrorLog.println("DMRelLabelAction::checkTerminal null polyline3d1");
		}
		boolean nicoruma = AppOpt.hide(consecutiveChecked++);
		Point3d point3dTerminal = new Point3d(nodeTerminalArray[ii].getCoordX(),
				nodeTerminalArray[ii].getCoordY(), nodeTerminalArray[ii].getCoordZ());
		checkInfo.addInfo(
			consecutiveChecked,
			"境界線のネットワークの端点" + " " + Fmt.getCoord(point3dTerminal, nicoruma),
			nicoruma ? null : polyline3dNet,
			nicoruma ? null : point3dTerminal,
			nicoruma ? null : polyline3dNet);
	}
}
/**
 * Adds a point of classCode to each polygon that got no label during matching, unless a point of
 * that code already lies in it. Existing points are gathered once before the loop, so points added
 * during this pass are not in that list.
 */
private void processCentroid0(
		int classCode, DMData[] dmDataArray, PolygonChecker polygonChecker,
		CheckInfo checkInfo, GeoStateEdit geoStateEdit)
{
	measureString1 = "セントロイド " + classCode;
	measureCountAll = 1;
	measureCountCurrent = 0;
	LandReport landReport = appMediator.getLandReport();
	if(polygonChecker == null){
		return;
	}
	ArrayList<PolygonOutside> arrayList = polygonChecker.referAllPolygon();
	int numberPolygon = arrayList.size();
	if(numberPolygon == 0){
		return;
	}
	Object[] objectArray = arrayList.toArray();
	PolygonOutside[] polygonOutsideArray = new PolygonOutside[objectArray.length];
	System.arraycopy(objectArray, 0, polygonOutsideArray, 0, objectArray.length);
	// When this is null, processCentroid1 skips the existing-point test and every unlabelled
	// polygon gets a new point.
	DMPoint[] dmPointArray = DMDataUtil.gatherE5(classCode, dmDataArray);
	consecutiveConfirm = 0;
	measureString1 = "セントロイド " + classCode;
	measureCountAll = numberPolygon;
	for(int ii = 0; ii < numberPolygon; ii++){
		measureCountCurrent = ii;
		// Polygons holding a label from matching are left alone.
		if(polygonOutsideArray[ii].getTemporary() != null){
			continue;
		}
		// The triangulation lets processCentroid1 test existing points with isInTriangle.
		TriPointTile triPointTile = polygonOutsideArray[ii].createTriPointTile();
		if(triPointTile == null){
			Chk.wrt("DMRelLabelAction::processCentroid0"
					+ " fail ii=" + ii + " sizePolygon=" + numberPolygon);
			continue;
		}
		processCentroid1(classCode,
				polygonOutsideArray[ii], triPointTile, dmPointArray,
				dmDataArray, checkInfo, geoStateEdit);
	}
}
/**
 * Returns without change if any existing point lies in one of the polygon's triangles. Otherwise
 * takes the polygon's inside point and adds a new point to the first sheet whose rectangle
 * contains it, copying precision kinds and acquisition date from that sheet's first element. If no
 * sheet contains the point, only an error is logged.
 */
private void processCentroid1(int classCode, PolygonOutside polygonOutside,
		TriPointTile triPointTile, DMPoint[] dmPointArray, DMData[] dmDataArray,
		CheckInfo checkInfo, GeoStateEdit geoStateEdit)
{
	LandReport landReport = appMediator.getLandReport();
	if(dmPointArray != null){
		for(int ii = 0; ii < dmPointArray.length; ii++){
			if(triPointTile.isInTriangle(
			dmPointArray[ii].getCoordX(), dmPointArray[ii].getCoordY())){
				return;
			}
		}
	}
	Point3d point3dInside = polygonOutside.getInsidePoint();
	for(int ii = 0; ii < dmDataArray.length; ii++){
		if(dmDataArray[ii].getSheetRect().isInside(point3dInside.x, point3dInside.y)){
			DMElem dmElemModel = dmDataArray[ii].getDmElemFirst();
			if(dmElemModel == null){
				ErrorLog.println("DMRelLabelAction::processCentroid1"
									+ " null dmElemFirst");
				return;
			}
			int preciseKind0 = dmElemModel.getPreciseKind0();
			int preciseKind1 = dmElemModel.getPreciseKind1();
			String dateGet = dmElemModel.getDateGet();
			int fromLevel = dmDataArray[ii].getMapLevel();
			Polyline2d[] arraySymbol = DMInfo.getPointSymbol(
				classCode, 0, fromLevel, appMediator.getSymbolList(fromLevel));
			// The point counts as 3D only when the inside point's z is above -999; e.g. z = -999
			// gives a 2D point.
			DMPoint dmPoint = new DMPoint(classCode, 0, preciseKind0, preciseKind1, dateGet,
					point3dInside.x, point3dInside.y, point3dInside.z,
					(point3dInside.z > -999), arraySymbol, dmDataArray[ii]);
			int preciseKindPoint = dmPoint.getPreciseKind0();
			dmDataArray[ii].addElement(dmPoint, dateGet, preciseKindPoint);
			dmDataArray[ii].incrementEditCount();
			// Scene proxies are created only for a sheet that already has a scene; otherwise only
			// the data changes.
			DMScene dmScene = dmDataArray[ii].getDmScene();
			if(dmScene != null){
				Vector3d vectorOffset = appMediator.getOffsetVector();
				int demension = (dmPoint.is3D() ? 3 : 2);
				DMColorTable dmColorTable = dmDataArray[ii].getDmColorTable();
				dmPoint.setLinesProxy(dmScene.addPoint(
					dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ(),
					dmPoint.getUpShift(), classCode, demension, dmColorTable,
					vectorOffset));
				Polyline3d[] polyline3dSymbol = dmPoint.getSymbolPolyline3D();
				if(polyline3dSymbol != null){
					dmPoint.setSymbolProxy(
						dmScene.addSymbol(polyline3dSymbol, classCode, demension,
							dmColorTable));
				}
				dmPoint.setDmScene(dmScene);
			}
			consecutiveConfirm++;
			checkInfo.addInfo(consecutiveConfirm,
				"セントロイド" + "(分類コード=" +  classCode + ")を追加"
					+ " " + dmDataArray[ii].getFileName()
					+ " " + Fmt.getCoord(point3dInside, false),
				dmPoint, point3dInside);
			// The pre-state is stored while the point is marked deleted and the flag is then
			// cleared, so the state recorded before the edit is one without the point.
			if(geoStateEdit != null){
				dmPoint.setDeleted(true);
				dmPoint.storeState(geoStateEdit.getPreState());
				dmPoint.setDeleted(false);
			}
			// Only the first sheet containing the point receives it.
			return;
		}
	}
	ErrorLog.println("DMRelLabelAction::processCentroid1"
			+ " fail to append point3d = " + point3dInside);
}
}
