/*
 * Fills blank 図面番号 and メッシュ attributes of records in one or more chosen shape datasets, copying
 * them from whichever polygon of a chosen sheet dataset overlaps each record the most.
 * actionPerformed runs on the calling thread: it checks the data, shows the dialog and checks that
 * both fields exist. spawn then moves the work to a new thread, where process0 handles the cursor,
 * the monitor and memory errors. process1 wraps process2 with reporting and undo, process2 builds
 * a spatial index of sheet polygons and calls process3 per dataset, and process3 calls process5
 * per record. The consecutiveChecked and consecutiveConfirm counters are reset in process2 and
 * number the entries added to the two check lists.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** 図郭から新小班への属性コピーアクション */
public class ForestAkitaRecoverSheetMeshAction extends MeasurableAction {
	
	/** メニュー名 */
	static final String MENU_NAME = "図郭から新小班への属性コピー";

	/** 図郭矩形をいくつずつタイルにまとめるか */
	private final static int RECTANGLE_PER_TILE = 30;
	
	/** 図面番号 */
	private final static String NAME_SHEET_NUMBER = "図面番号";
	
	/** メッシュ */
	private final static String NAME_MESH = "メッシュ";

	/** このメニューを呼び出した AppMediator */
	private AppMediator appMediator;
	
	/** 図郭から新小班への属性コピーダイアログ */
	private ForestAkitaRecoverSheetMeshDialog forestAkitaRecoverSheetMeshDialog;

	/** 連番 */
	private int consecutiveChecked;
	
	/** 連番 */
	private int consecutiveConfirm;

	/** コンストラクタ */
	public ForestAkitaRecoverSheetMeshAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * アクションを実行
	 * @param event アクションイベント
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		//	計測開始を仮登録
		super.measureInitialize();

		//	シェープデータ(-> shpDataArray)を取得.
		//	存在チェックをする.
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// At least two datasets are needed because the dialog picks the records to fill and the
		// sheet dataset separately.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		else if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "小班と図郭のシェープファイルが必要です");
			return;
		}

		//	シェープデータからファイル名を取得.
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}

		//	レポートエリアをアクティブに.
		appMediator.popReportPanel();

		//	ダイアログを init() して pack().
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once and then reused; later runs only
		// re-initialize it with the current file names.
		if (forestAkitaRecoverSheetMeshDialog == null) {
			forestAkitaRecoverSheetMeshDialog = new ForestAkitaRecoverSheetMeshDialog(MENU_NAME, appMediator, landFrame);
			forestAkitaRecoverSheetMeshDialog.initialize(fileNames);
			forestAkitaRecoverSheetMeshDialog.pack();
			forestAkitaRecoverSheetMeshDialog.setLocationToCenter(landFrame);
		}
		else {
			forestAkitaRecoverSheetMeshDialog.initialize(fileNames);
		}

		//	ダイアログを表示.
		forestAkitaRecoverSheetMeshDialog.show();
		
		//	[OK] が押されなかったら終了.
		if (!forestAkitaRecoverSheetMeshDialog.isOK()) return;
		
		//	[OK] が押されたら.
		int[] indexShouhan = forestAkitaRecoverSheetMeshDialog.getIndexShouhan();
		// Dialog indices refer to positions in fileNames, which follow shpDataArray one to one, so
		// they index shpDataArray directly.
		SHPData[] shpDataShouhan = new SHPData[indexShouhan.length];
		for (int i = 0; i < indexShouhan.length; i++) {
			shpDataShouhan[i] = shpDataArray[indexShouhan[i]];
		}
		SHPData shpDataSheet = shpDataArray[forestAkitaRecoverSheetMeshDialog.getIndexSheet()];
		
		//	各 dbf に目的のフィールドがあるか、チェック.
		for (int i = 0; i < shpDataShouhan.length; i++) {
			// Every selected dataset and the sheet dataset are checked before any record is
			// touched, so a missing field aborts with nothing changed.
			if (!shpDataShouhan[i].getDbfData().hasFieldName(NAME_SHEET_NUMBER)) {
				appMediator.showWarningDialog(MENU_NAME, shpDataShouhan[i].getFileName() + "には" + "フィールド[" + NAME_SHEET_NUMBER + "]がありません");
				return;
			}
			if (!shpDataShouhan[i].getDbfData().hasFieldName(NAME_MESH)) {
				appMediator.showWarningDialog(MENU_NAME, shpDataShouhan[i].getFileName() + "には" + "フィールド[" + NAME_MESH + "]がありません");
				return;
			}
		}
		{
			if (!shpDataSheet.getDbfData().hasFieldName(NAME_SHEET_NUMBER)) {
				appMediator.showWarningDialog(MENU_NAME, shpDataSheet.getFileName() + "には" + "フィールド[" + NAME_SHEET_NUMBER + "]がありません");
				return;
			}
			if (!shpDataSheet.getDbfData().hasFieldName(NAME_MESH)) {
				appMediator.showWarningDialog(MENU_NAME, shpDataSheet.getFileName() + "には" + "フィールド[" + NAME_MESH + "]がありません");
				return;
			}
		}

		//	ステータスバーメッセージをクリア.
		appMediator.messageToStatusbar(null);

		//	さらに .. process0 へ.
		spawn(shpDataShouhan, shpDataSheet);
	}

	/**
	 * Runs the processing on a new thread so the monitor can show progress while it works.
	 */
	private void spawn(final SHPData[] shpDataShouhan, final SHPData shpDataSheet) {
		Runnable proc = new Runnable() { public void run() { process0(shpDataShouhan, shpDataSheet); } };
		new Thread(proc).start();
	}

	/**
	 * モニターを表示して process1() を実行
	 */
	private void process0(SHPData[] shpDataShouhan, SHPData shpDataSheet) {

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor defaultCursor = landFrame.getCursor();
		// The wait cursor is put back in the finally block on every exit.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// The monitor is given this action, whose measure fields process3 updates per dataset and
		// per record.
		MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
		monitor.spawn(appMediator.getLandFrame());

		try {
			process1(shpDataShouhan, shpDataSheet);
		}
		catch(OutOfMemoryError err) {
			// On a memory error the steps of process1 after the failure point do not run; only the
			// warning below is reported.
			err.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally {
			landFrame.setCursor(defaultCursor);
			// Set in finally so it is raised on every exit, including the memory error.
			measureProcessDone = true;
		}
	}

	/**
	 * 実処理を実行
	 */
	private void process1(SHPData[] shpDataShouhan, SHPData shpDataSheet) {

		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo info = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);

		Vector3d offset = appMediator.getOffsetVector();
		// process5 stores each record's state into this pre-state before changing it, which is
		// what lets the edit be undone.
		GeoStateInfo preStateForEdit = new GeoStateInfo(offset);
		GeoStateEdit edit = new GeoStateEdit(preStateForEdit, MENU_NAME);

		process2(shpDataShouhan, shpDataSheet, info, confirmInfo, edit);

		// On cancel the check lists are left as they were, but the changes already made are still
		// collected into the edit below.
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
		}
		else {
			{
				// The list of records that could not be filled takes priority in the panel; the
				// list of changes is popped only when the first list is empty.
				appMediator.setCheckInfoChecked2(null);  //  方法2 の CheckInfo を null 更新.
				appMediator.setCheckInfoChecked1(info, MENU_NAME);
			}
			appMediator.setCheckInfoConfirm(confirmInfo);  //  方法3 の CheckInfo を「変更点」に更新.
			if (info.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
			else if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			}
		}

		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();

		// The edit is registered for undo, and the view refreshed, only when at least one record
		// was changed.
		edit.end();
		if (!edit.isEmpty()) {
			appMediator.addUndoableEdit(edit, false);
			appMediator.getSelectManager().updateInfo();
			appMediator.draw2D();
			appMediator.updateDraw();
		}

		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		appMediator.showReportLastRow();
	}

	/**
	 * 小班のシェープデータの数だけループしながら属性をコピー
	 */
	private void process2(SHPData[] shpDataShouhan, SHPData shpDataSheet,
	CheckInfo info, CheckInfo confirmInfo, GeoStateEdit edit) {

		LandReport landReport = appMediator.getLandReport();

		//	図郭のRectChecker作成。ここでチェック。
		RectChecker rectChecker = createRectChecker(shpDataSheet);
		// A null checker means the sheet dataset has no polylines; the warning has already been
		// shown.
		if (rectChecker == null) return;

		// Reset once per run, so numbering continues across all datasets instead of restarting per
		// file.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		for (int i = 0; i < shpDataShouhan.length; i++) {
			process3(shpDataShouhan[i], rectChecker, info, confirmInfo, edit);
		}

	}

	/** process2() -> process3() 小班シェープデータ1件分のレコードを処理. */
	private void process3(SHPData shpDataShouhan, RectChecker rectChecker, CheckInfo info, CheckInfo confirmInfo, GeoStateEdit edit) {

		LandReport landReport = appMediator.getLandReport();

		// Only alive records are processed; a dataset with none is skipped.
		SHPRecord[] shpRecordArrayAlive = shpDataShouhan.getRecordArrayAlive();
		if (shpRecordArrayAlive == null) {
			return;
		}

		HashSet setAlreadyChecked = new HashSet();
		HashSet setSheetNumberEmpty = new HashSet();
		HashSet setMeshEmpty = new HashSet();

		// Progress restarts for each dataset: the count is that file's alive records.
		this.measureString0 = shpDataShouhan.getFileName();
		this.measureCountAll = shpRecordArrayAlive.length;
		for (int i = 0; i < shpRecordArrayAlive.length; i++) {
			this.measureCountCurrent = i;
			process5(shpRecordArrayAlive[i], rectChecker, setAlreadyChecked, setSheetNumberEmpty, setMeshEmpty, info, confirmInfo, edit);
			// Cancel is checked after each record, so the record in progress always finishes.
			if (measureCanceled) break;
		}

		//	設定していない「図面番号」の info を出力
		if (!setSheetNumberEmpty.isEmpty()) {
			// The sets hold sheet records, so a sheet polygon with a blank field is reported once
			// per dataset however many records chose it. HashSet order is unspecified.
			Object[] smArray = setSheetNumberEmpty.toArray();
			for (int i = 0; i < smArray.length; i++) {
				SHPRecord shpRecord = (SHPRecord)smArray[i];
				// Post-increment: hide gets the old value and addInfo the new one, so numbering
				// starts at 1.
				int consecutive = consecutiveChecked++;
				AppOpt.hide(consecutive);
				info.addInfo(consecutiveChecked, shpRecord.getFileName() + " " + "フィールド[" + NAME_SHEET_NUMBER + "]が空白なので新小班にセットできません" + getValues(shpRecord), shpRecord.getFirstAliveElem(), shpRecord.getInsidePoint());
			}
		}

		//	設定していない「メッシュ」の info を出力
		if (!setMeshEmpty.isEmpty()) {
			Object[] smArray = setMeshEmpty.toArray();
			for (int i = 0; i < smArray.length; i++) {
				SHPRecord shpRecord = (SHPRecord)smArray[i];
				int consecutive = consecutiveChecked++;
				AppOpt.hide(consecutive);
				info.addInfo(consecutiveChecked, shpRecord.getFileName() + " " + "フィールド[" + NAME_MESH + "]が空白なので新小班にセットできません" + getValues(shpRecord), shpRecord.getFirstAliveElem(), shpRecord.getInsidePoint());
			}
		}

	}

	/**
	 * 小班レコード1件に、重なる面積が最大の図郭の属性をコピー。
	 */
	private void process5(SHPRecord shpRecordShouhan, RectChecker rectChecker, HashSet setAlreadyChecked, HashSet setSheetNumberEmpty, HashSet setMeshEmpty, CheckInfo info, CheckInfo confirmInfo, GeoStateEdit edit) {

		LandReport landReport = appMediator.getLandReport();

		String sheetNumberShouhan = shpRecordShouhan.getAttributeString(NAME_SHEET_NUMBER);
		String meshShouhan = shpRecordShouhan.getAttributeString(NAME_MESH);
		// A record is skipped only when both fields are non-empty; existing values are never
		// overwritten.
		if ((sheetNumberShouhan != null && sheetNumberShouhan.length() > 0) &&
			(meshShouhan != null && meshShouhan.length() > 0))
		{
			//	双方が既に設定されていれば何もしない.
			return;
		}

		//	小班と面積が最大となる図郭を求める
		double areaMax = Double.NEGATIVE_INFINITY;
		PolygonOutside[] polygonOutside = null;
		SHPRecord shpRecordSheet = null;

		Rect2d rect2d = shpRecordShouhan.getBoundingBox();
		ArrayList rect2sList = new ArrayList(10);
		// The index returns sheet polylines whose bounding rectangles meet this record's bounding
		// box and appends them to the list; count is how many were found.
		int count = rectChecker.getRectByRectangle(rect2d, rect2sList);
		for (int i = 0; i < count; i++) {
			SHPPolyline shpPolyline = (SHPPolyline)((Rect2s)rect2sList.get(i)).getSource();

			// The record's outline is built lazily, only once a candidate exists, and is reused
			// for every candidate.
			if (polygonOutside == null) {
				polygonOutside = shpRecordShouhan.createPolygonOutside();
			}

			PolygonOutside po2 = new PolygonOutside(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ());

			// A new PolygonArea for each candidate keeps each intersection limited to this record
			// and that one polygon.
			PolygonArea polygonArea = new PolygonArea();
			polygonArea.add(polygonOutside);
			polygonArea.intersect(po2);

			Polyline3d[] p3da = polygonArea.getPolyline3d();
			// The bounding boxes overlapped but the polygons did not intersect.
			if (p3da == null || p3da.length == 0) continue;

			// The intersection can split into several pieces, so their planar areas are summed.
			double area = 0d;
			for (int j = 0; j < p3da.length; j++) {
				area += p3da[j].getArea2D();
			}

			if (area > areaMax) {
				areaMax = area;
				shpRecordSheet = shpPolyline.getShpRecord();
			}
		}

		Point3d point = shpRecordShouhan.getInsidePoint();
		// No sheet polygon intersects: the record is listed as unmatched and left unchanged.
		if (shpRecordSheet == null) {
			int consecutive = consecutiveChecked++;
			boolean hide = AppOpt.hide(consecutive);
			info.addInfo(consecutiveChecked, shpRecordShouhan.getFileName() + " " + "対応する図郭ポリゴンがみつかりません" + SHPApplicationUtil.getInfoString(shpRecordShouhan, hide), shpRecordShouhan.getFirstAliveElem(), point);
			return;
		}

		// The two fields are handled independently, so one can be filled while the other is
		// reported.
		if (sheetNumberShouhan == null || sheetNumberShouhan.length() == 0) {
			String sheetNumberSource = shpRecordSheet.getAttributeString(NAME_SHEET_NUMBER);
			if (sheetNumberSource != null && sheetNumberSource.length() != 0) {
				// The state is stored before each change so the pre-state keeps the old value; a
				// record with both fields blank is stored twice.
				shpRecordShouhan.storeState(edit.getPreState());
				shpRecordShouhan.setAttributeMisc(NAME_SHEET_NUMBER, sheetNumberSource, landReport);
				int consecutive = consecutiveConfirm++;
				boolean hide = AppOpt.hide(consecutive);
				confirmInfo.addInfo(consecutiveConfirm, shpRecordShouhan.getFileName() + " " + "フィールド[" + NAME_SHEET_NUMBER + "]を変更 空白->[" + sheetNumberSource + "]" + SHPApplicationUtil.getInfoString(shpRecordShouhan, hide), shpRecordShouhan.getFirstAliveElem(), point);
			}
			else {
				// The sheet record, not this record, is collected; process3 later reports it with
				// its own values.
				setSheetNumberEmpty.add(shpRecordSheet);
			}
		}
		if (meshShouhan == null || meshShouhan.length() == 0) {
			String meshSource = shpRecordSheet.getAttributeString(NAME_MESH);
			if (meshSource != null && meshSource.length() != 0) {
				shpRecordShouhan.storeState(edit.getPreState());
				shpRecordShouhan.setAttributeMisc(NAME_MESH, meshSource, landReport);
				int consecutive = consecutiveConfirm++;
				boolean hide = AppOpt.hide(consecutive);
				confirmInfo.addInfo(consecutiveConfirm, shpRecordShouhan.getFileName() + " " + "フィールド[" + NAME_MESH + "]を変更 空白->[" + meshSource + "]" + SHPApplicationUtil.getInfoString(shpRecordShouhan, hide), shpRecordShouhan.getFirstAliveElem(), point);
			}
			else {
				setMeshEmpty.add(shpRecordSheet);
			}
		}

	}

	/**
	 * 図郭ポリゴンの RectChecker を作成.
	 */
	private RectChecker createRectChecker(SHPData shpDataSheet) {

		// A sheet dataset without polylines cannot be indexed, so the run stops here.
		SHPPolyline[] shpPolylineArray = shpDataSheet.getPolylineArray();
		if (shpPolylineArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "図郭のポリゴンがありません");
			return null;
		}

		// The RectChecker is given its own instance of the file extent.
		Rect2d fileRect = (Rect2d)shpDataSheet.getFileRect().clone();

		// The index covers the sheet's file extent and groups RECTANGLE_PER_TILE rectangles per
		// tile.
		RectChecker rectChecker = new RectChecker(fileRect, shpPolylineArray.length, RECTANGLE_PER_TILE);
		// A single Rect2d is reused as scratch, since addRect takes plain coordinates. The
		// polyline is kept as the source so process5 can recover it through getSource.
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < shpPolylineArray.length; i++) {
			shpPolylineArray[i].getRectangle(rect2d);
			rectChecker.addRect(rect2d.minX, rect2d.minY,
				rect2d.maxX, rect2d.maxY, shpPolylineArray[i]);
		}

		return rectChecker;
	}

	/** エラー出力のための文字列取得用 */
	private String getValues(SHPRecord shpRecord) {
		// Only non-empty fields are appended, each with a leading space; if both are blank the
		// result is an empty string.
		String sheetNumber = shpRecord.getAttributeString(NAME_SHEET_NUMBER);
		String mesh = shpRecord.getAttributeString(NAME_MESH);
		StringBuffer sb = new StringBuffer();
		if (sheetNumber != null && sheetNumber.length() > 0) {
			sb.append(" [" + NAME_SHEET_NUMBER + "]=[" + sheetNumber + "]");
		}
		if (mesh != null && mesh.length() > 0) {
			sb.append(" [" + NAME_MESH + "]=[" + mesh + "]");
		}
		return sb.toString();
	}

}
