/*
 * Adds hidden lines to the building outline polyline file wherever a map-sheet grid line passes
 * through a building polygon and no existing outline already lies there. actionPerformed finds and
 * checks the two shapefiles and shows the options dialog, then spawn runs the work on a new
 * thread. process0 and process1 wrap it with a wait cursor, progress monitor, reporting and undo
 * registration. process2 builds the grid and runs process3 for each polygon. process3 picks the
 * grid lines that cross the polygon's box, and process4 clips each one to the polygon and writes
 * the new records. The column indexes and counters are instance fields that process2 sets before
 * process3 and process4 read them.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPColor;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 建物の外周線に図郭の陰線を追加するアクションクラス。
 */
public class FGDBuildingHiddenAction extends MeasurableAction {
	/**
	 * Used as the menu label, the dialog and warning title, and the prefix of every report and
	 * status bar message.
	 */
	public static final String MENU_NAME =
		"建物の外周線に図郭の陰線を追加";

	/**
	 * File names are matched with indexOf, so any loaded file whose name contains one of these
	 * strings is chosen; when several match, the last one in the mediator list wins.
	 */
	public static final String FEATURE_NAME_A = "建築物.shp";
	public static final String FEATURE_NAME_L = "建築物の外周線.shp";

	/**
	 * Edited and visible flags are appended to the outline file if they are absent; code, kind and
	 * name are copied from the polygon record to each new line when both files have them.
	 */
	public static final String FIELD_NAME_VISIBLE = "可視フラグ";
	public static final String FIELD_NAME_EDITED = "編集フラグ";
	public static final String FIELD_NAME_CODE = "分類コード";
	public static final String FIELD_NAME_KIND = "種別";
	public static final String FIELD_NAME_NAME = "名称";
	/**
	 * Each added line gets edited on and visible off, which is what makes it a hidden line.
	 */
	public static final int VALUE_EDITED_ON = 1;
	public static final int VALUE_VISIBLE_OFF = 0;
	/**
	 * Passed to the CheckSegmentTile constructor as the number of segments per tile.
	 */
	public static final int SEGMENT_PER_TILE = 30;	// セグメントタイルのタイル当たりのセグメント数

	private AppMediator appMediator;
	private FGDBuildingHiddenDialog fgdBuildingHiddenDialog;
	/**
	 * Column indexes, all set in process2 before the polygon loop; process4 treats a negative
	 * value as a missing field.
	 */
	private int indexEditedBldL;
	private int indexVisibleBldL;
	private int indexCodeBldA;
	private int indexCodeBldL;
	private int indexKindBldA;
	private int indexKindBldL;
	private int indexNameBldA;
	private int indexNameBldL;
	private int consecutiveChecked;
	/**
	 * Post-incremented for each added line, so it serves both as the sequence number in the
	 * confirm list and as the final count in the report.
	 */
	private int consecutiveConfirm;	// 追加した陰線の連番
	/**
	 * Counts clipped lines that were skipped because an existing outline segment already runs
	 * under them.
	 */
	private int countAlready;	// 追加する線が既存の線と重なったときの数

	/**
	 * コンストラクタ
	 */
	public FGDBuildingHiddenAction(AppMediator appMediator) {
		// The trailing dots mark that the menu item opens a dialog before running.
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * このアクションの実行メソッド。
	 */
	public void actionPerformed(ActionEvent e) {
		// Clears the measure state left by any previous run, before the progress monitor reads it.
		super.measureInitialize();
		LandReport landReport = appMediator.getLandReport();

		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpMediatorCount = shpMediatorList.size();
		if (shpMediatorCount == 0) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"シェープファイルデータがありません");
			return;
		}

		// 対象ファイルを確認する
		SHPData shpDataBldA = null;
		SHPData shpDataBldL = null;
		SHPScene shpSceneBldL = null;
		for (int i = 0; i < shpMediatorCount; i++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(i);
			SHPData shpData = shpMediator.getShpData();
			if (shpData.getFileName().indexOf(FEATURE_NAME_A) >= 0) {
				shpDataBldA = shpData;
			}
			if (shpData.getFileName().indexOf(FEATURE_NAME_L) >= 0) {
				shpDataBldL = shpData;
				shpSceneBldL = shpMediator.getShpScene();
			}
		}
		// Both-missing is tested first so that case gets one combined message instead of two.
		if (shpDataBldA == null && shpDataBldL == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				FEATURE_NAME_A + "と" + FEATURE_NAME_L + "がありません");
			return;
		}
		if (shpDataBldA == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				FEATURE_NAME_A + "がありません");
			return;
		}
		if (shpDataBldL == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				FEATURE_NAME_L + "がありません");
			return;
		}

		// The building file must hold polygons to clip against, and the outline file must hold
		// polylines to receive the new lines.
		if (shpDataBldA.isPolygon() == false) {
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataBldA.getFileName() + "はポリゴンシェープではありません");
			return;
		}
		if (shpDataBldL.isPolyline() == false) {
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataBldL.getFileName() + "はポリラインシェープではありません");
			return;
		}

		// Each flag field is only rejected when it is present but not numeric; an absent field is
		// allowed because process2 appends it.
		DBFData dbfDataBldL = shpDataBldL.getDbfData();
		if (dbfDataBldL.hasFieldName(FIELD_NAME_EDITED) == true &&
			dbfDataBldL.isNumberField(FIELD_NAME_EDITED) == false)
		{
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataBldL.getFileName() + "のフィールド[" + FIELD_NAME_EDITED + "]の型は数値ではありません");
			return;
		}
		if (dbfDataBldL.hasFieldName(FIELD_NAME_VISIBLE) == true &&
			dbfDataBldL.isNumberField(FIELD_NAME_VISIBLE) == false)
		{
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataBldL.getFileName() + "のフィールド[" + FIELD_NAME_VISIBLE + "]の型は数値ではありません");
			return;
		}

		// リポートを最前面に表示→対話ダイアログを表示
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centered only once; later runs reuse it and only call
		// initialize again.
		if (this.fgdBuildingHiddenDialog == null) {
			this.fgdBuildingHiddenDialog =
				new FGDBuildingHiddenDialog(MENU_NAME);
			this.fgdBuildingHiddenDialog.initialize();
			this.fgdBuildingHiddenDialog.pack();
			this.fgdBuildingHiddenDialog.setLocationToCenter(landFrame);
		} else {
			this.fgdBuildingHiddenDialog.initialize();
		}
		this.fgdBuildingHiddenDialog.show();
		// Processing continues only when isOK reports true; otherwise nothing is changed.
		if (this.fgdBuildingHiddenDialog.isOK() == false) {
			return;
		}

		appMediator.messageToStatusbar(null);
		// The work runs off the event thread so the UI stays live for the monitor; process2 reads
		// the map level from the dialog on that worker thread.
		spawn(shpDataBldA, shpDataBldL, shpSceneBldL);
	}

	private void spawn(
		final SHPData shpDataBldA,
		final SHPData shpDataBldL,
		final SHPScene shpSceneBldL)
	{
		Runnable runnable = new Runnable() {
			public void run() {
				process0(shpDataBldA, shpDataBldL, shpSceneBldL);
			}
		};
		new Thread(runnable).start();
	}

	private void process0(
		SHPData shpDataBldA,
		SHPData shpDataBldL,
		SHPScene shpSceneBldL)
	{
		LandFrame landFrame = appMediator.getLandFrame();
		// The original cursor is restored in the finally block, and measureProcessDone is set
		// there too, so the monitor is told the run ended even after an error.
		Cursor saveCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			MonitorMulti mm = new MonitorMulti(this, MENU_NAME);
			mm.spawn(appMediator.getLandFrame());
			this.process1(shpDataBldA, shpDataBldL, shpSceneBldL, mm);
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			String s = "メモリ不足のため" + MENU_NAME + "が実行できませんでした";
			landReport.report(Reportable.WARNING, s);
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(saveCursor);
			measureProcessDone = true;
		}
	}

	private void process1(
		SHPData shpDataBldA,
		SHPData shpDataBldL,
		SHPScene shpSceneBldL,
		MonitorMulti mm)
	{
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// checkInfoChecked collects the grid lines, and checkInfoConfirm collects one entry per
		// added hidden line.
		CheckInfo checkInfoChecked = new CheckInfo(1000);
		CheckInfo checkInfoConfirm = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		// The edit gathers the pre-state of every new polyline so the whole run can be undone as
		// one step.
		GeoStateEdit geoStateEdit =
			new GeoStateEdit(geoStateInfo, MENU_NAME + "による修正");

		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		process2(
			shpDataBldA,
			shpDataBldL,
			shpSceneBldL,
			checkInfoChecked,
			checkInfoConfirm,
			geoStateEdit,
			mm);
		// A cancelled run still records and registers whatever lines were added before the cancel.
		if (measureCanceled == true) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// 変更リストに記録する
		appMediator.setCheckInfoChecked2(null);
		appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
		appMediator.setCheckInfoConfirm(checkInfoConfirm);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// When lines were added, the confirm list is shown, the view redrawn and the edit closed
		// and put on the undo stack. Otherwise only the grid list is shown. If process2 returned
		// early, both lists are empty and neither panel is raised.
		if (checkInfoConfirm.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		} else
		if (checkInfoChecked.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}

		appMediator.showReportLastRow();
	}

	private void process2(
		SHPData shpDataBldA,
		SHPData shpDataBldL,
		SHPScene shpSceneBldL,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit,
		MonitorMulti mm)
	{
		LandReport landReport = appMediator.getLandReport();

		// 初期化
		SHPRecord[] shpRecordArrayA = shpDataBldA.getRecordArrayAlive();
		if (shpRecordArrayA == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataBldA.getFileName() + "にレコードがありません");
			return;
		}
		// The segment index is built from the outline file before any record is added, so only
		// segments that existed before this run are tested for overlap.
		CheckSegmentTile checkSegmentTileBldL = this.createCheckSegmentTile(shpDataBldL);
		if (checkSegmentTileBldL == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataBldL.getFileName() + "にポリラインがありません");
			return;
		}

		DBFData dbfDataBldA = shpDataBldA.getDbfData();
		DBFData dbfDataBldL = shpDataBldL.getDbfData();

		// New columns are numeric with width 1 and no decimals; existing records get the defaults
		// 0 for edited and 1 for visible.
		if (dbfDataBldL.hasFieldName(FIELD_NAME_EDITED) == false) {
			shpDataBldL.appendAttribute(FIELD_NAME_EDITED, 'N', 1, 0, "0");
			landReport.report(Reportable.GOODNEWS,
				shpDataBldL.getFileName() +
				"にフィールド[" + FIELD_NAME_EDITED + "](整数１桁)を追加しました");
		}
		// The index is read only after the possible append, so it always points at a real column.
		this.indexEditedBldL = dbfDataBldL.getColumnIndex(FIELD_NAME_EDITED);
		if (dbfDataBldL.hasFieldName(FIELD_NAME_VISIBLE) == false) {
			shpDataBldL.appendAttribute(FIELD_NAME_VISIBLE, 'N', 1, 0, "1");
			landReport.report(Reportable.GOODNEWS,
				shpDataBldL.getFileName() +
				"にフィールド[" + FIELD_NAME_VISIBLE + "](整数１桁)を追加しました");
		}
		this.indexVisibleBldL = dbfDataBldL.getColumnIndex(FIELD_NAME_VISIBLE);
		// Code, kind and name are looked up in both files, and either may be absent.
		this.indexCodeBldA = dbfDataBldA.getColumnIndex(FIELD_NAME_CODE);
		this.indexCodeBldL = dbfDataBldL.getColumnIndex(FIELD_NAME_CODE);
		this.indexKindBldA = dbfDataBldA.getColumnIndex(FIELD_NAME_KIND);
		this.indexKindBldL = dbfDataBldL.getColumnIndex(FIELD_NAME_KIND);
		this.indexNameBldA = dbfDataBldA.getColumnIndex(FIELD_NAME_NAME);
		this.indexNameBldL = dbfDataBldL.getColumnIndex(FIELD_NAME_NAME);

		// 図郭線を作る。図郭サイズは、レベルから決める
		double cellWidth;
		double cellHeight;
		// Map level chooses the cell size: 500 gives 400 by 300, 1000 gives 800 by 600, and 2500
		// or any other value gives 2000 by 1500.
		switch (this.fgdBuildingHiddenDialog.getMapLevel()) {
		case 500:
			cellWidth = 400.0;
			cellHeight = 300.0;
			break;
		case 1000:
			cellWidth = 800.0;
			cellHeight = 600.0;
			break;
		case 2500:
		default:
			cellWidth = 2000.0;
			cellHeight = 1500.0;
			break;
		}
		Rect3d shpFileRect = shpDataBldA.getBoundingBox();
		// The cover rectangle is derived from the polygon file's bounding box and the cell size,
		// and the grid is laid out from its minimum corner.
		Rect2d coverRect = Rect2d.createCoverRect2d(
			shpFileRect.minX,
			shpFileRect.minY,
			shpFileRect.maxX,
			shpFileRect.maxY,
			cellWidth,
			cellHeight);
		// The extra 1 added to the span keeps rounding from dropping the last grid line. For
		// example, a cover width of 4000 with 2000-wide cells gives (4001 / 2000) = 2, plus 1 = 3
		// vertical lines at minX, minX+2000 and minX+4000.
		int indexXMax = (int) ((coverRect.maxX - coverRect.minX + 1) / cellWidth) + 1;
		int indexYMax = (int) ((coverRect.maxY - coverRect.minY + 1) / cellHeight) + 1;
		double[] xArray = new double[indexXMax];
		double[] yArray = new double[indexYMax];
		for (int indexX = 0; indexX < indexXMax; indexX++) {
			xArray[indexX] = coverRect.minX + cellWidth * indexX;
		}
		for (int indexY = 0; indexY < indexYMax; indexY++) {
			yArray[indexY] = coverRect.minY + cellHeight * indexY;
		}
		// check表示用に追加
		for (int indexY = 0; indexY < yArray.length; indexY++) {
			Polyline3d polyline = new Polyline3d(2);
			polyline.add(coverRect.minX, yArray[indexY], -999.0);
			polyline.add(coverRect.maxX, yArray[indexY], -999.0);
			checkInfoChecked.addInfo(
				0,
				"図郭線" + " 横 " + (1 + indexY),
				polyline,
				new Point3d(coverRect.minX, yArray[indexY], -999.0),
				polyline);
		}
		for (int indexX = 0; indexX < xArray.length; indexX++) {
			Polyline3d polyline = new Polyline3d(2);
			polyline.add(xArray[indexX], coverRect.minY, -999.0);
			polyline.add(xArray[indexX], coverRect.maxY, -999.0);
			checkInfoChecked.addInfo(
				0,
				"図郭線" + " 縦 " + (1 + indexX),
				polyline,
				new Point3d(xArray[indexX], coverRect.minY, -999.0),
				polyline);
		}

		this.consecutiveChecked = 0;
		this.consecutiveConfirm = 0;
		this.countAlready = 0;
		String title = "建築物のポリゴン毎の処理";
		// The monitor reads these measure fields for progress, and measureCanceled is polled
		// before each polygon so a cancel stops between records.
		measureString0 = title;
		measureCountAll = shpRecordArrayA.length;
		for (int index = 0; index < shpRecordArrayA.length; index++) {	// each record of 建築物
			if (measureCanceled == true) {
				break;
			}
			measureCountCurrent = index;
			measureString1 = (1 + index) + "/ " + shpRecordArrayA.length;
			this.process3(
				shpRecordArrayA[index],
				coverRect,
				xArray,
				yArray,
				shpDataBldL,
				shpSceneBldL,
				checkSegmentTileBldL,
				checkInfoChecked,
				checkInfoConfirm,
				geoStateEdit);
		}
		landReport.report(
			Reportable.REPORT,
			shpDataBldA.getFileName() + "のレコード数=" + shpRecordArrayA.length);

		// Reports the overlapping count and the added count; the two together are the clipped
		// pieces found for all polygons processed.
		landReport.report(
			Reportable.REPORT,
			shpDataBldL.getFileName() +
			"に追加しようとした陰線で既存の線と重なった線の数=" + this.countAlready);
		landReport.report(
			Reportable.REPORT,
			shpDataBldL.getFileName() +
			"に追加した陰線の数=" + this.consecutiveConfirm);
	}

	private void process3(
		SHPRecord shpRecordA,
		Rect2d coverRect,
		double[] xArray,
		double[] yArray,
		SHPData shpDataBldL,
		SHPScene shpSceneBldL,
		CheckSegmentTile checkSegmentTileBldL,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit)
	{
		// Only grid lines whose coordinate falls inside the polygon's bounding box, bounds
		// included, are clipped. For example, a polygon spanning y 1000 to 1100 with horizontal
		// grid lines at y 0 and 1500 gets none.
		Rect2d rectBldA = shpRecordA.getBoundingBox();
		// These two-point arrays are reused for every grid line; the varying coordinate is
		// overwritten before each call, and z stays -999.
		double[] subX = new double[2];
		double[] subY = new double[2];
		double[] subZ = new double[2];
		subZ[0] = -999.0;
		subZ[1] = -999.0;
		// 横線の処理
		for (int indexY = 0; indexY < yArray.length; indexY++) {
			subX[0] = coverRect.minX;
			subX[1] = coverRect.maxX;
			// Horizontal line: x covers the full cover width, and y is fixed at the grid value.
			if (rectBldA.minY <= yArray[indexY] && yArray[indexY] <= rectBldA.maxY) {
				subY[0] = yArray[indexY];
				subY[1] = yArray[indexY];
				this.process4(
					shpRecordA,
					subX,
					subY,
					subZ,
					shpDataBldL,
					shpSceneBldL,
					checkSegmentTileBldL,
					checkInfoChecked,
					checkInfoConfirm,
					geoStateEdit);
			}
		}
		// 縦線の処理
		for (int indexX = 0; indexX < xArray.length; indexX++) {
			// The y bounds are reset here because the horizontal loop left subY holding a single
			// grid y.
			subY[0] = coverRect.minY;
			subY[1] = coverRect.maxY;
			if (rectBldA.minX <= xArray[indexX] && xArray[indexX] <= rectBldA.maxX) {
				subX[0] = xArray[indexX];
				subX[1] = xArray[indexX];
				this.process4(
					shpRecordA,
					subX,
					subY,
					subZ,
					shpDataBldL,
					shpSceneBldL,
					checkSegmentTileBldL,
					checkInfoChecked,
					checkInfoConfirm,
					geoStateEdit);
			}
		}
	}

	private void process4(
		SHPRecord shpRecordA,
		double[] subX,
		double[] subY,
		double[] subZ,
		SHPData shpDataBldL,
		SHPScene shpSceneBldL,
		CheckSegmentTile checkSegmentTileBldL,
		CheckInfo checkInfoChecked,
		CheckInfo checkInfoConfirm,
		GeoStateEdit geoStateEdit)
	{
		LandReport landReport = appMediator.getLandReport();
		// The outer rings are rebuilt for every grid line the polygon's box touches, and a null
		// result skips that line.
		PolygonOutside[] polygonOutsideArray = shpRecordA.createPolygonOutside();
		if (polygonOutsideArray == null) {
			Chk.wrt("FGDBuildingHiddenAction::process4 null polygonOutside");
			return;
		}
		for (int index = 0; index < polygonOutsideArray.length; index++) {	// each polygonOutside of Polygon
			// Returns the pieces of the grid line that lie inside this ring, or null, which is
			// logged and skipped.
			Polyline3d[] polyline3d =	// 図郭線のうちポリゴン内にある部分
				polygonOutsideArray[index].getInsidePolyline(
					subX.length,
					subX,
					subY,
					subZ);
			if (polyline3d != null) {
				for (int index2 = 0; index2 < polyline3d.length; index2++) {
					// 3点以上のときは始点と終点の2点の線に置き換える
					if (polyline3d[index2].size() > 2) {
						Chk.wrt("FGDBuildingHiddenAction::process4 polyline3d size=" + polyline3d[index2].size());
						Point3d firstPoint = polyline3d[index2].getFirstPoint();
						Point3d lastPoint = polyline3d[index2].getLastPoint();
						polyline3d[index2] = new Polyline3d(2);
						polyline3d[index2].add(firstPoint.x, firstPoint.y, firstPoint.z);
						polyline3d[index2].add(lastPoint.x, lastPoint.y, lastPoint.z);
					}
					// polyline3d[index2]が既存の建築物の外周線上にあるか否か
					if (isOnPolylineBldL(polyline3d[index2], checkSegmentTileBldL) == true) {
						this.countAlready++;
						Chk.wrt("FGDBuildingHiddenAction::process4 already");
						continue;	// 線上にある
					}
					// 線上にない場合は陰線を作成する
					SHPRecord newRecord = shpDataBldL.createNewRecord();
					newRecord.setAttributeInt(this.indexEditedBldL, VALUE_EDITED_ON);
					newRecord.setAttributeInt(this.indexVisibleBldL, VALUE_VISIBLE_OFF);
					// An attribute is copied only when the field exists in both files; otherwise
					// the new record keeps that column's default.
					if (this.indexCodeBldA >= 0 && this.indexCodeBldL >= 0) {
						newRecord.setAttributeMisc(
							this.indexCodeBldL,
							shpRecordA.getAttributeString(this.indexCodeBldA),
							landReport);
					}
					if (this.indexKindBldA >= 0 && this.indexKindBldL >= 0) {
						newRecord.setAttributeMisc(
							this.indexKindBldL,
							shpRecordA.getAttributeString(this.indexKindBldA),
							landReport);
					}
					if (this.indexNameBldA >= 0 && this.indexNameBldL >= 0) {
						newRecord.setAttributeMisc(
							this.indexNameBldL,
							shpRecordA.getAttributeString(this.indexNameBldA),
							landReport);
					}
					SHPPolyline newPolyline = new SHPPolyline(
						polyline3d[index2],
						false,
						true,
						newRecord);
					newRecord.addElement(newPolyline);
					// The record is added to the outline data before the scene is updated.
					shpDataBldL.addRecord(newRecord);
					// geoStateEditを更新する
					newPolyline.setDeleted(true);
					newPolyline.storeState(geoStateEdit.getPreState());
					newPolyline.setDeleted(false);
					// checkInfoConfirmに追加する
					boolean proxyNull = AppOpt.hide(this.consecutiveConfirm++);
					Point3d referPointConfirm = newPolyline.getReferPoint();	// 共通の基準点
					checkInfoConfirm.addInfo(
						this.consecutiveConfirm,
						"追加した陰線" +
							(this.indexCodeBldL >= 0 ?
							(" " + FIELD_NAME_CODE + "=[" + newRecord.getAttributeString(this.indexCodeBldL) + "]")
							: "") +
							(this.indexKindBldL >= 0 ?
							(" " + FIELD_NAME_KIND + "=[" + newRecord.getAttributeString(this.indexKindBldL) + "]")
							: "") +
							(this.indexNameBldL >= 0 ?
							(" " + FIELD_NAME_NAME + "=[" + newRecord.getAttributeString(this.indexNameBldL) + "]")
							: "") +
							" " + Fmt.getCoord(referPointConfirm, proxyNull),
						proxyNull ? null : newPolyline,	// for highlight proxy
						proxyNull ? null : referPointConfirm);
					// sceneBldLを更新する
					if (shpSceneBldL != null) {
						Vector3d offsetVector = appMediator.getOffsetVector();
						double upShift = newPolyline.getUpShift();
						String[] fieldNames = newPolyline.getFieldNames();
						String[] fieldValues = newPolyline.getFieldValues();
						Color3f color3f = SHPColor.getColor3f(
							shpDataBldL.getFileName(),
							fieldNames,
							fieldValues);
						newPolyline.getSceneType();
						newPolyline.setLinesProxy(
							shpSceneBldL.addPolyline(
								newPolyline.getCount(),
								newPolyline.getX(),
								newPolyline.getY(),
								newPolyline.getZ(),
								upShift,
								2,
								color3f,
								1.0f,
								offsetVector));
						newPolyline.setShpScene(shpSceneBldL);
					}
				}
			} else {
				Chk.wrt("FGDBuildingHiddenAction::process4 null polyline3d");
			}
		}	// for each polygonOutside
	}	// process4

	/**
	 * Tests the midpoint of each segment that has nonzero length and returns true on the first one
	 * the index reports as on a segment. For example, (0,0) to (10,0) is tested at (5,0). A
	 * zero-length step only moves the start point forward, so a line whose points all coincide
	 * returns false.
	 */
	private boolean isOnPolylineBldL(
		Polyline3d polyline3dSrc,
		CheckSegmentTile checkSegmentTileBldL)
	{
		int countSrc = polyline3dSrc.size();
		double[] xArraySrc = polyline3dSrc.getX();
		double[] yArraySrc = polyline3dSrc.getY();
		int indexFrom = 0;
		for (int index = 1; index < countSrc; index++) {
			int indexTo = index;
			if (Geom2d.isSame(
				xArraySrc[indexFrom],
				yArraySrc[indexFrom],
				xArraySrc[indexTo],
				yArraySrc[indexTo]) == true)
			{
				indexFrom = indexTo;
				continue;	// 中点なし
			}
			double xMiddle = (xArraySrc[indexFrom] + xArraySrc[indexTo]) / 2.0;
			double yMiddle = (yArraySrc[indexFrom] + yArraySrc[indexTo]) / 2.0;
			if (checkSegmentTileBldL.isOnSegment(xMiddle, yMiddle) == true) {
				return true;
			}
			indexFrom = indexTo;
		}
		return false;
	}	// isOnPolylineBldL

	/**
	 * Returns null when the file has no polylines, which process2 reports as a warning. The index
	 * covers a clone of the file rectangle, and it is sized by the sum of every polyline's point
	 * count before each polyline is added with its points and owner.
	 */
	private CheckSegmentTile createCheckSegmentTile(SHPData shpData) {
		Rect2d fileRect = (Rect2d) shpData.getFileRect().clone();
		SHPPolyline[] polylineArray = shpData.getPolylineArray();
		if (polylineArray == null) {
			return null;
		}
		int segmentCount = 0;
		for (int index = 0; index < polylineArray.length; index++) {
			segmentCount += polylineArray[index].getCount();
		}
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(
			fileRect,
			segmentCount,
			SEGMENT_PER_TILE);
		for (int index = 0; index < polylineArray.length; index++) {
			checkSegmentTile.addPolyline(
				polylineArray[index].getCount(),
				polylineArray[index].getX(),
				polylineArray[index].getY(),
				polylineArray[index].getZ(),
				polylineArray[index]);
		}
		return checkSegmentTile;
	}	// createCheckSegmentTile
}
