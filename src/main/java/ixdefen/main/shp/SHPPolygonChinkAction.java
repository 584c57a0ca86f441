/*
 * Finds gaps between the polygons of one polygon shapefile chosen by the user, reporting places
 * where polygon edges cross and uncovered areas enclosed by polygon edges. The menu action keeps
 * the polygon datasets, asks for a source through a reused dialog, then runs the work on a new
 * thread. process0 guards the cursor and memory, process1 wraps reporting and publishes the check
 * list, and process2 builds the stages: edge registration, a TIN over all edges, a TIN inside the
 * polygons, then the triangles left over. process3 optionally stores those triangles as a new
 * shapefile and turns their outlines into check-list entries, with cancellation checked between
 * stages through the inherited measure fields.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;


public class SHPPolygonChinkAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "ポリゴンの隙間";
	private static final String FILE_NAME = "ポリゴンの隙間.shp";
	/**
	 * Grid step passed to roundMapPlace for both axes on every polygon before its edges are
	 * compared, so neighbours' vertices are snapped alike before the exact same-segment test.
	 */
	private static final double ROUND_MAP_PLACE_MILLI_METER = 0.001;
	/**
	 * Per-tile capacity for the TriPointTile holding the whole-area TIN; SEGMENT_PER_TILE plays
	 * the same role for the edge tile and the outline network.
	 */
	private static final int POLYGON_PER_TILE = 1000;
	private static final int SEGMENT_PER_TILE = 30;

	private AppMediator appMediator;

	/**
	 * Created on first use and kept, so later invocations only refresh its list of names before
	 * showing it again.
	 */
	private SHPPolygonChinkDialog shpPolygonChinkDialog;

	 public SHPPolygonChinkAction(AppMediator appMediator) {
	 	super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Runs on the UI thread: gathers polygon datasets, lets the user pick one, then hands the
	 * heavy work to spawn so the dialog returns at once.
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		LandFrame landFrame = appMediator.getLandFrame();

		SHPData[] shpDataArray = appMediator.getShpDataArray(true);
		if (shpDataArray == null) {
			OkHelpDialog.showDialog(MENU_NAME, "ポリゴンのシェープデータがありません", "SHPPolygonChinkDialog", landFrame);
			return;
		}

		// Only polygon datasets are kept, in their original order, so the dialog index maps
		// straight back into shpData built below.
		ArrayList list = new ArrayList(shpDataArray.length);
		for (int i=0; i<shpDataArray.length; i++) {
			if (shpDataArray[i].isPolygon()) {
				list.add(shpDataArray[i]);
			}
		}
		int size = list.size();
		SHPData[] shpData = null;

		if (size == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "ポリゴンのシェープデータがありません", "SHPPolygonChinkDialog", landFrame);
			return;
		}

		// A missing license only warns; processing still continues, and the AppOpt.hide checks
		// later strip geometry from some entries.
		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか表示しません");
		}

		String[] nameList = new String[size];
		shpData = new SHPData[size];
		for (int i=0; i<size; i++) {
			SHPData data = (SHPData) list.get(i);
			nameList[i] = data.getFileName();
			shpData[i] = data;
		}

		if (shpPolygonChinkDialog == null) {
			shpPolygonChinkDialog = new SHPPolygonChinkDialog(MENU_NAME, appMediator);
			shpPolygonChinkDialog.initialize(nameList);
			shpPolygonChinkDialog.pack();
			shpPolygonChinkDialog.setLocationToCenter(landFrame);
		}
		else {
			shpPolygonChinkDialog.initialize(nameList);
		}

		shpPolygonChinkDialog.setVisible(true);

		// Cancelling the dialog ends the action before any report or thread is started.
		if (!shpPolygonChinkDialog.isOK()) {
			return;
		}

		SHPData shpDataSrc = shpData[shpPolygonChinkDialog.getIndex()];

		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		spawn(shpDataSrc);
	}

	/**
	 * Each run gets its own thread; nothing here prevents a second run from starting while one is
	 * still working.
	 */
	private void spawn(final SHPData shpDataSrc) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpDataSrc);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Swaps in a wait cursor and a progress monitor, then runs process1; the original cursor is
	 * restored in finally whatever the outcome.
	 */
	private void process0(SHPData shpDataSrc) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(shpDataSrc, monitorMulti);

		}
		catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
				"メモリ不足のためポリゴンの隙間が実行できませんでした");
			landReport.report(Reportable.SEPARATOR,
				null);
			appMediator.showWarningDialog(
				"メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(cursor);
			// Raised in finally, so it is set after success, cancellation or the memory error
			// alike.
			super.measureProcessDone = true;
		}
	}

	/**
	 * Wraps process2 with start and end reports, a redraw and timing output; the collected check
	 * list is published only when the run was not cancelled.
	 */
	private void process1(SHPData shpDataSrc, MonitorMulti monitorMulti) {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "ポリゴンの隙間開始...");
		appMediator.messageToStatusbar("ポリゴンの隙間開始...");

		CheckInfo checkInfo = new CheckInfo(100);

		process2(shpDataSrc, checkInfo, monitorMulti);

		if (super.measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		appMediator.draw2D();
		appMediator.updateDraw();

		performance.report(landReport);

		landReport.report(Reportable.REPORT, "ポリゴンの隙間終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar("ポリゴンの隙間終了");

		if (!super.measureCanceled) {
			appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
			// The coordinate list panel is brought forward only when at least one crossing or gap
			// entry was collected.
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked();
			}
		}

		appMediator.showReportLastRow();
	}

	/**
	 * Stage order matters: the edge tile feeds the whole-area TIN and the later inside test, so
	 * any null stage result or cancellation returns before the next stage.
	 */
	private void process2(SHPData shpDataSrc, CheckInfo checkInfo, MonitorMulti monitorMulti) {

		LandReport landReport = appMediator.getLandReport();

		CheckSegmentTile checkSegmentTile = createCheckSegmentTile(shpDataSrc, checkInfo);


		if (checkSegmentTile == null) {
			return;
		}

		if (super.measureCanceled) { return; }

		TriPointTile triPointTileAll = createTriPointTile(checkSegmentTile, shpDataSrc);

		if (triPointTileAll == null) {
			return;
		}

		if (super.measureCanceled) { return; }

		landReport.report(Reportable.REPORT, "全体の三角ポリゴンの数=" + triPointTileAll.size());
		Chk.wrt("SHPPolygonChinkAction::process2 triPointTileAll.size()=" + triPointTileAll.size());

		// Second TIN covering only the polygons' interiors; it serves as the lookup deciding which
		// whole-area triangles are covered.
		TriPointTile triPointTileSrc = SHPTinUtil.createPolygonTin(shpDataSrc, landReport);
		if (triPointTileSrc == null) {
			landReport.report(Reportable.WARNING, "ポリゴン内部のTINが作成できませんでした");
			return;
		}

		if (super.measureCanceled) { return; }

		landReport.report(Reportable.REPORT, "シェープポリゴン内の三角ポリゴンの数=" + triPointTileSrc.size());
		Chk.wrt("SHPPolygonChinkAction::process2 triPointTileSrc.size()=" + triPointTileSrc.size());

		// Progress now counts over the whole-area triangles.
		Object[] objArrayAll = triPointTileAll.getTriPointList().toArray();
		ArrayList triPointList = new ArrayList(objArrayAll.length);


		super.measureString0 = "隙間の三角ポリゴンの抽出";
		super.measureCountAll = objArrayAll.length;

		// triangles whose centroid lies outside the source polygons form the gaps
		for (int i=0; i<objArrayAll.length; i++) {
			super.measureCountCurrent = i;

			TriPoint point = (TriPoint) objArrayAll[i];
			Point3d pt0 = point.apex0;
			Point3d pt1 = point.apex1;
			Point3d pt2 = point.apex2;
			// The centroid is the mean of the three apexes, e.g. (0,0),(3,0),(0,3) gives (1,1); a
			// triangle is a gap candidate when that point lies in no interior triangle.
			if (!triPointTileSrc.isInTriangleOnOff((pt0.x + pt1.x + pt2.x) / 3., (pt0.y + pt1.y + pt2.y) / 3., false)) {
				triPointList.add(point);
			}

			if (super.measureCanceled) { return; }
		}
		int size1 = triPointList.size();
		Chk.wrt("SHPPolygonChinkAction::process2 size1=" + size1);
		if (size1 == 0) {
			landReport.report(Reportable.REPORT, "ポリゴンの隙間がみつかりません");
			return;
		}
		landReport.report(Reportable.REPORT, "隙間の三角ポリゴンの数=" + size1);

		SHPData shpDataChink = null;
		// A new shapefile is created only when the dialog asks for one; otherwise shpDataChink
		// stays null and process3 only builds the check list.
		if (shpPolygonChinkDialog.isNewShape()) {
			shpDataChink = createShpData(FILE_NAME, shpDataSrc);
		}

		process3(triPointList, checkSegmentTile, shpDataSrc, shpDataChink, checkInfo, monitorMulti);

		if (shpDataChink != null) {
			Color selectedColor = null;
			CheckInfo shpReadCheckInfo = null;
			SHPReadPanel shpReadPanel = null;

			int polygonCount = shpDataChink.getRecordSize();


			String message = FILE_NAME + "のポリゴン数=" + polygonCount;


			// The new dataset is handed to SHPReadAction only when it has records; an empty result
			// is reported as a warning and not loaded.
			if (polygonCount > 0) {
				landReport.report(Reportable.REPORT, message);

				shpDataChink.incrementEditCount();
				SHPReadAction.process5(shpDataChink, 8, shpDataChink.getFileName(),
					MENU_NAME, 0.0F, selectedColor, true, shpReadCheckInfo, shpReadPanel, appMediator, false);
			}
			else {
				landReport.report(Reportable.WARNING, message);
			}

			appMediator.updateShpFileTablePanel();
			appMediator.updateEditStatus();
		}
	}

	/**
	 * Two independent outputs: shapefile records from the gap triangles, and check-list entries
	 * from the outlines of connected gap regions.
	 */
	private void process3(ArrayList triPointList, CheckSegmentTile checkSegmentTile,
			SHPData shpDataSrc, SHPData shpDataChink, CheckInfo checkInfo, MonitorMulti monitorMulti) {

		LandReport landReport = appMediator.getLandReport();

		int size = triPointList.size();

		Object[] objArray = triPointList.toArray();

		if (shpDataChink != null) {


			int polygonCount = 0;
			// Only triangles with positive signed 2D area are counted, so the count and IDs skip
			// zero-area and negative-area triangles.
			for (int i=0; i<objArray.length; i++) {
				TriPoint point = (TriPoint) objArray[i];
				double area = point.getArea2D();
				if (area > 0.) {
					polygonCount ++;
					// A hidden position still advances polygonCount, so IDs of written records
					// keep their numbering gaps.
					if (!AppOpt.hide(polygonCount)) {
						addRecord(polygonCount, point, shpDataChink);
					}
				}
			}
			landReport.report(Reportable.REPORT, "シェープデータの三角形ポリゴンの数=" + polygonCount);
		}

		if (shpPolygonChinkDialog.isCheckList()) {
			Rect2d fileRect = (Rect2d) shpDataSrc.getFileRect().clone();

			// Capacity size*3 allows three edges per gap triangle.
			NetWork network = new NetWork(fileRect, size*3, SEGMENT_PER_TILE);

			for (int i=0; i<objArray.length; i++) {
				TriPoint point = (TriPoint) objArray[i];
				// Triangles whose getTypeSlope is 36 or 37 are left out of the network, so they
				// never contribute to an outline.
				switch (point.getTypeSlope()) {
				case 36:
				case 37:
					break;
				default:
					network.addTriangle(point.apex0.x, point.apex0.y, point.apex0.z,
						point.apex1.x, point.apex1.y, point.apex1.z,
						point.apex2.x, point.apex2.y, point.apex2.z);
					break;
				}
			}

			ArrayList outlinePolyline3dArrayList = network.createOutline();

			if (outlinePolyline3dArrayList == null) {
				landReport.report(Reportable.WARNING, "隙間の三角ポリゴンを囲む外周線が作成できませんでした");
				return;
			}
			int size1 = outlinePolyline3dArrayList.size();
			Chk.wrt("SHPPolygonChinkAction::process3 size1=" + size1);

			ArrayList dataSetList = new ArrayList(size1 * 2);

			Object[] objArray2 = outlinePolyline3dArrayList.toArray();
			for (int i=0; i<objArray2.length; i++) {
				Polyline3d polyline3d = (Polyline3d) objArray2[i];
				// An outline that createSeparatePolygon splits is replaced by its pieces; a null
				// result keeps the outline whole.
				Polyline3d[] separatePolyline3dArray = polyline3d.createSeparatePolygon();
				if (separatePolyline3dArray != null) {
					for (int j=0; j<separatePolyline3dArray.length; j++) {
						dataSetList.add(new DataSet(separatePolyline3dArray[j]));
					}
				}
				else {
					dataSetList.add(new DataSet(polyline3d));
				}
			}

			Object[] objArray3 = dataSetList.toArray();
			DataSet[] dataSetArray = new DataSet[objArray3.length];
			System.arraycopy(objArray3, 0, dataSetArray, 0, objArray3.length);
			// smallest area first
			Arrays.sort(dataSetArray);


			// Because of the sort, check-list number 1 is the smallest enclosed gap.
			int polygonCount4 = 0;

			for (int i=0; i<dataSetArray.length; i++) {
				// Outlines touching open space have at least one edge not shared with a source
				// polygon and are dropped; only gaps fully enclosed by polygon edges are listed.
				if (isInside(dataSetArray[i].polyline3d, checkSegmentTile)) {
					polygonCount4 ++;
					boolean hide = AppOpt.hide(polygonCount4);
					checkInfo.addInfo(polygonCount4, "隙間のポリゴン 面積=" + dataSetArray[i].area,
						hide ? null : dataSetArray[i].polyline3d,
						hide ? null : dataSetArray[i].polyline3d.getFirstPoint(),
						hide ? null : dataSetArray[i].polyline3d);
				}
			}
			if (polygonCount4 == 0) {
				landReport.report(Reportable.REPORT, "ポリゴンに囲まれる領域はありません");
				return;
			}
			landReport.report(Reportable.REPORT, "ポリゴンに囲まれる領域の数=" + polygonCount4);
		}
	}

	/**
	 * Registers every distinct polygon edge in a tile index and records each edge that crosses an
	 * already registered one; returns null only when the dataset has no polylines.
	 */
	private CheckSegmentTile createCheckSegmentTile(SHPData shpDataSrc, CheckInfo checkInfo) {
		LandReport landReport = appMediator.getLandReport();

		SHPPolyline[] polylineArray = shpDataSrc.getPolylineArray();
		if (polylineArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "ポリゴンがありません");
			return null;
		}

		int vertexCount = shpDataSrc.getVertexCount();

		Rect2d fileRect = (Rect2d) shpDataSrc.getFileRect().clone();

		CheckSegmentTile checkST = new CheckSegmentTile(fileRect, vertexCount, SEGMENT_PER_TILE);

		int intersectCount = 0;

		super.measureString1 = "ポリゴンとポリゴンとの交差チェック";
		super.measureCountAll = polylineArray.length;

		// Progress counts over source polylines; polylines with fewer than two points contribute
		// no edges.
		for (int i=0; i<polylineArray.length; i++) {
			super.measureCountCurrent = i;

			int count = polylineArray[i].getCount();
			if (count >= 2) {

				Polyline3d polyline3d = polylineArray[i].createPolyline3d();
				polyline3d.roundMapPlace(ROUND_MAP_PLACE_MILLI_METER, ROUND_MAP_PLACE_MILLI_METER);

				double[] xArray = polyline3d.getX();
				double[] yArray = polyline3d.getY();
				double[] zArray = polyline3d.getZ();

				int start = 0;

				// start always trails j by one, so each pass looks at the edge from vertex j-1 to
				// vertex j.
				for (int j=1; j<count; j++) {

					// shared edges are registered only once; crossing edges are reported
					if (!checkST.hasSameSegment(xArray[start], yArray[start], xArray[j], yArray[j], false)) {

						Point3d point3d = checkST.hasIntersection(xArray[start], yArray[start], xArray[j], yArray[j]);
						if (point3d == null) {

							checkST.addSegment(xArray[start], yArray[start], zArray[start],
								xArray[j], yArray[j], zArray[j], polylineArray[i]);
						}
						else {
							intersectCount ++;
							boolean hide = AppOpt.hide(intersectCount);
							checkInfo.addInfo("(" + intersectCount + ") ポリゴンとポリゴンの交点",
								hide ? null : polylineArray[i],
								hide ? null : point3d);
						}
					}
					start ++;
				}
			}
		}
		return checkST;
	}

	/**
	 * Triangulates the registered edges as a flat network (every z is set to 0) and returns its
	 * triangles, or null when there are fewer than two edges, or on cancel or failure.
	 */
	private TriPointTile createTriPointTile(CheckSegmentTile checkSegmentTile, SHPData shpDataSrc) {
		LandReport landReport = appMediator.getLandReport();

		ArrayList segmentList = checkSegmentTile.referAllSegment();
		if (segmentList == null) {
			return null;
		}

		int size = segmentList.size();
		if (size < 2) {
			return null;
		}

		Object[] objArray = segmentList.toArray();

		Rect2d fileRect = (Rect2d) shpDataSrc.getFileRect().clone();

		TINCreateInfo tinCreateInfo = new TINCreateInfo(16);

		tinCreateInfo.setOption(1, true);

		TINCreator tinCreator = new TINCreator(fileRect, size, tinCreateInfo);
		for (int i=0; i<size; i++) {
			Segment3p seg = (Segment3p) objArray[i];
			Point3d init = seg.getInit();
			Point3d term = seg.getTerm();
			tinCreator.addSegment(init.x, init.y, 0., term.x, term.y, 0., seg.getSource());
		}
		// setUp must finish before createTIN is called; the Monitor is attached to tinCreator so
		// it can track and cancel that step.
		tinCreator.setUp();

		TriPointTile triPointTile = new TriPointTile(fileRect, size * 2, POLYGON_PER_TILE);

		LandFrame landFrame = appMediator.getLandFrame();
		String string = MENU_NAME + " 全体のTIN作成";
		Monitor monitor = new Monitor(tinCreator, string);
		monitor.spawn(landFrame);
		boolean result = tinCreator.createTIN(triPointTile);
		// Cancel and failure are reported with different warnings, but both return null, which
		// ends process2 quietly.
		if (!result) {
			if (tinCreator.isCanceled()) {
				landReport.report(Reportable.WARNING, "TIN作成がキャンセルされました");
				return null;
			}
			else {
				landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
				return null;
			}
		}
		return triPointTile;
	}

	/**
	 * Builds an empty editable polygon dataset with a single character field "ID" of width 8,
	 * placed beside the source, e.g. dir/a.shp gives dir/ポリゴンの隙間.shp.
	 */
	private SHPData createShpData(String shpDataName, SHPData shpDataSrc) {

		LandReport landReport = appMediator.getLandReport();


		int total = 1;
		int item = 0;

		String[] fieldName = new String[total];
		char[] fieldType = new char[total];
		int[] fieldWidth = new int[total];
		int[] fieldDecimal = null;
		int[] fieldDouble = null;
		int[] fieldID = null;

		fieldName[item] = "ID";
		fieldType[item] = 'C';
		fieldWidth[item] = 8;

		String parent = new File(shpDataSrc.getFullName()).getParent();
		String fullName = parent + File.separator + shpDataName;

		SHPData shpData = new SHPData(SHPData.SHAPE_TYPE_POLYGON_0, shpDataName, fullName,
			fieldName, fieldType, fieldWidth, fieldDecimal, fieldDouble, fieldID, landReport);
		shpData.setEditable();
		return shpData;
	}

	/**
	 * Writes one triangle as a closed four-point ring in the order apex0, apex2, apex1, apex0, the
	 * reverse of the apex order, with polygonCount stored in the ID field.
	 */
	private void addRecord(int polygonCount, TriPoint point, SHPData shpData) {

		Polyline3d polyline3d = new Polyline3d(4);
		polyline3d.add(point.apex0.x, point.apex0.y, point.apex0.z);
		polyline3d.add(point.apex2.x, point.apex2.y, point.apex2.z);
		polyline3d.add(point.apex1.x, point.apex1.y, point.apex1.z);
		polyline3d.add(point.apex0.x, point.apex0.y, point.apex0.z);

		SHPRecord shpRecord = shpData.createNewRecord();
		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, false, true, shpRecord);
		shpRecord.addElement(shpPolyline);

		shpRecord.setAttributeInt(0, polygonCount);

		shpData.addRecord(shpRecord);
	}

	/**
	 * Stores the outer ring as given and each inner ring reversed, all in one record, so holes run
	 * opposite to the outside.
	 */
	private void addRecord(int polygonCount, PolygonOutside polygonOutside, SHPData shpData) {

		SHPRecord shpRecord = shpData.createNewRecord();

		boolean isPolygon = false;

		Polyline3d polyline3dOutside = polygonOutside.createPolyline3d();
		SHPPolyline shpPolylineOutside = new SHPPolyline(polyline3dOutside, isPolygon, true, shpRecord);
		shpRecord.addElement(shpPolylineOutside);

		int limit = polygonOutside.getInsideSize();
		for (int i=0; i<limit; i++) {
			Polyline3d polyline3dInside = polygonOutside.createInsidePolyline3d(i);
			polyline3dInside.reverse();
			SHPPolyline shpPolylineInside = new SHPPolyline(polyline3dInside, isPolygon, true, shpRecord);
			shpRecord.addElement(shpPolylineInside);


		}

		shpRecord.setAttributeInt(0, polygonCount);

		shpData.addRecord(shpRecord);
	}

	/**
	 * Reverses a ring with positive signed area, so every stored ring ends up with zero or
	 * negative signed 2D area.
	 */
	private void addRecord(int polygonCount, Polyline3d polyline3d, SHPData shpData) {

		SHPRecord shpRecord = shpData.createNewRecord();

		boolean isPolygon = true;

		double area2d = polyline3d.getArea2D();
		if (area2d > 0.) {
			polyline3d.reverse();
		}

		SHPPolyline shpPolyline = new SHPPolyline(polyline3d, isPolygon, true, shpRecord);
		shpRecord.addElement(shpPolyline);

		shpRecord.setAttributeInt(0, polygonCount);

		shpData.addRecord(shpRecord);
	}

	/**
	 * Compares squared edge lengths, so longerJudgment is a squared distance: 100 flags any edge
	 * longer than 10 units.
	 */
	private boolean isLonger(TriPoint point, double longerJudgment) {
		Point3d apex0 = point.apex0;
		Point3d apex1 = point.apex1;
		Point3d apex2 = point.apex2;
		double dx, dy;
		dx = apex1.x - apex0.x;
		dy = apex1.y - apex0.y;
		if (dx * dx + dy * dy > longerJudgment) {
			return true;
		}
		dx = apex2.x - apex1.x;
		dy = apex2.y - apex1.y;
		if (dx * dx + dy * dy > longerJudgment) {
			return true;
		}
		dx = apex0.x - apex2.x;
		dy = apex0.y - apex2.y;
		if (dx * dx + dy * dy > longerJudgment) {
			return true;
		}
		return false;
	}

	/**
	 * Same edge-by-edge test as the Polyline3d overload below, applied to the vertices of a
	 * PolygonOutside.
	 */
	private boolean isInside(PolygonOutside polygonOutside, CheckSegmentTile checkSegmentTile) {
		int polygonSize = polygonOutside.size();
		double[] xArray = polygonOutside.getX();
		double[] yArray = polygonOutside.getY();

		int start = 0;

		for (int i=1; i<polygonSize; i++) {

			if (!checkSegmentTile.hasSameSegment(xArray[start], yArray[start], xArray[i], yArray[i], false)) {

				return false;
			}
			start ++;
		}
		return true;
	}

	// true when every edge of the outline is an edge of the source polygons
	private boolean isInside(Polyline3d polyline3d, CheckSegmentTile checkSegmentTile) {
		// A ring of n points yields n-1 consecutive-pair edges; a ring whose last point repeats
		// the first therefore covers every side.
		int polygonSize = polyline3d.size();
		double[] xArray = polyline3d.getX();
		double[] yArray = polyline3d.getY();

		int start = 0;
		for (int i=1; i<polygonSize; i++) {

			if (!checkSegmentTile.hasSameSegment(xArray[start], yArray[start], xArray[i], yArray[i], false)) {
				return false;
			}
			start ++;
		}
		return true;
	}

	/**
	 * Pairs an outline with its absolute 2D area so outlines can be ordered by size regardless of
	 * winding direction.
	 */
	private class DataSet implements Comparable {
		Polyline3d polyline3d;
		double area;

		DataSet(Polyline3d polyline3d) {
			this.polyline3d = polyline3d;
			area = Math.abs(polyline3d.getArea2D());
		}
		/**
		 * Ascending by area; equal areas compare as 0, so their relative order after sorting is
		 * unspecified.
		 */
		public int compareTo(Object obj) {
			DataSet object = (DataSet) obj;
			if (area > object.area) {
				return 1;
			}
			else if (area < object.area) {
				return -1;
			}
			return 0;
		}
	}
}
