/*
 * Builds a polygon shapefile of river areas by merging the cadastral parcels that
 * ForestUtil.isCandidateRiver accepts. actionPerformed runs on the event thread: it gathers the
 * loaded shape data, shows a modal dialog to pick the cadastral layer and prefecture code, checks
 * that the layer is a polygon, then starts a worker thread running process0. process0 shows a wait
 * cursor and monitor, calls createRiver, adds any result through ForestUtil.addShpData, redraws
 * and reports timing and memory. Its finally block restores the cursor and sets
 * measureProcessDone. createRiver is static and needs only a Reportable, so it runs without the
 * dialog or frame.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 河川ポリゴン作成<br>
 * 地籍のうち河川の候補(ForestUtil.isCandidateRiver)を結合して、河川のポリゴンのシェープファイルを作る。
 */
public class ForestCreateRiverAction extends MeasurableAction {
	private static final String MENU_NAME = "河川ポリゴン作成";

	/** 作るシェープファイル名の接尾辞 */
	private static final String POSTFIX = "_河川.shp";

	/**
	 * Attribute holding the 1-based sequence number of each output polygon, written as numeric
	 * width 6 with 0 decimals.
	 */
	static final String FIELD_NUMBER = "番号";

	/**
	 * Attribute holding each polygon's 2D area, written as numeric width 12 with 2 decimals.
	 */
	static final String FIELD_AREA = "面積";

	private AppMediator appMediator;

	/**
	 * Created on the first action and reused afterwards, so the dialog keeps its position and
	 * restored settings between runs.
	 */
	private ForestCreateRiverDialog forestCreateRiverDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestCreateRiverAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}
	/**
	 * アクション実行
	 *
	 * @param e <code>ActionEvent</code>
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		// The dialog list is filled from this array in the same order, so the selected list index
		// is used directly as an index into it.
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls just refill the list, so a
		// position the user moved it to is kept.
		if (forestCreateRiverDialog == null) {
			forestCreateRiverDialog = new ForestCreateRiverDialog(MENU_NAME, appMediator);
			forestCreateRiverDialog.initialize(fileNames);
			forestCreateRiverDialog.pack();
			forestCreateRiverDialog.setLocationToCenter(landFrame);
		} else {
			forestCreateRiverDialog.initialize(fileNames);
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		forestCreateRiverDialog.show();
		if (!forestCreateRiverDialog.isOK()) {
			return;
		}
		// The index is non-negative here because isOK is set only after checkValid has confirmed a
		// list selection.
		final SHPData shpDataChiseki = shpDataArray[forestCreateRiverDialog.getIndexChiseki()];
		if (!shpDataChiseki.isPolygon()) {
			appMediator.showWarningDialog(MENU_NAME, shpDataChiseki.getFileName() + "はポリゴンではありません");
			return;
		}
		// Both values are read on the event thread and held in final locals so the anonymous
		// Runnable can capture them.
		final int prefecture = forestCreateRiverDialog.getPrefecture();
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The merge runs on its own thread so the event thread stays free to repaint the frame and
		// the monitor.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataChiseki, prefecture);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataChiseki 地籍のシェープデータ
	 * @param prefecture 県のコード
	 */
	private void process0(SHPData shpDataChiseki, int prefecture) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is saved so the finally block can restore it whether the run
		// succeeds or runs out of memory.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			Performance performance = new Performance();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");
			measureString0 = "河川の候補の結合";
			// The output path is derived from the cadastral file so the river shapefile lands
			// beside it.
			SHPData shpDataRiver = createRiver(shpDataChiseki, prefecture, getFullName(shpDataChiseki), landReport);
			// null means no candidates or a failed merge; nothing is added then, but redraw and
			// the end report still run.
			if (shpDataRiver != null) {
				ForestUtil.addShpData(shpDataRiver, MENU_NAME, appMediator);
			}
			appMediator.draw2D();
			appMediator.updateDraw();
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.messageToStatusbar(MENU_NAME + "終了");
			appMediator.showReportLastRow();
		} catch (OutOfMemoryError ex) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so it is set even when the run fails.
			measureProcessDone = true;
		}
	}
	/**
	 * 作るシェープファイルのフルパス (地籍と同じフォルダ)
	 *
	 * @param shpDataChiseki 地籍のシェープデータ
	 * @return フルパス
	 */
	private static String getFullName(SHPData shpDataChiseki) {
		// Example: if the body name is "地籍A" and the full name lies in folder D, the result is D
		// plus separator plus "地籍A_河川.shp"; with no full name or no parent folder the bare name is
		// returned.
		String name = StringUtil.getBodyName(shpDataChiseki.getFileName()) + POSTFIX;
		String parent = (shpDataChiseki.getFullName() == null) ? null : new File(shpDataChiseki.getFullName()).getParent();
		return (parent == null) ? name : parent + File.separator + name;
	}
	/**
	 * 河川の候補の地籍を結合したポリゴンのシェープデータを作る
	 *
	 * @param shpDataChiseki 地籍のシェープデータ
	 * @param prefecture 県のコード (地目と地番のフィールド名を決める)
	 * @param fullName 作るシェープファイルのフルパス
	 * @param reportable 報告先
	 * @return 河川のシェープデータ。候補がなければnull
	 */
	static SHPData createRiver(SHPData shpDataChiseki, int prefecture, String fullName, Reportable reportable) {
		// Only alive records are used; a null array means there is nothing to merge.
		SHPRecord[] records = shpDataChiseki.getRecordArrayAlive();
		if (records == null) {
			reportable.report(Reportable.WARNING, shpDataChiseki.getFileName() + "にはレコードがありません");
			return null;
		}
		// Field names are chosen from the prefecture code and the first record, so every record is
		// read with the first record's layout.
		String fieldChimoku = ForestUtil.getFieldNameChisekiChimoku(prefecture, records[0]);
		String fieldChiban = ForestUtil.getFieldNameChisekiChiban(prefecture, records[0]);
		if (fieldChimoku == null || fieldChiban == null) {
			reportable.report(Reportable.WARNING, "県のコード" + prefecture + "の地籍の地目・地番のフィールド名が分かりません");
			return null;
		}
		DBFData dbfData = shpDataChiseki.getDbfData();
		// A negative index means the column is absent, which the check below turns into a warning.
		int columnChimoku = dbfData.getColumnIndex(fieldChimoku);
		int columnChiban = dbfData.getColumnIndex(fieldChiban);
		if (columnChimoku < 0 || columnChiban < 0) {
			reportable.report(Reportable.WARNING, shpDataChiseki.getFileName() + "には属性[" + fieldChimoku + "]と[" + fieldChiban + "]が必要です");
			return null;
		}
		PolygonArea polygonArea = new PolygonArea();
		int count = 0;
		for (int i = 0; i < records.length; i++) {
			// Each candidate's outer rings go into one PolygonArea; count counts records that
			// yielded rings, not rings.
			if (!ForestUtil.isCandidateRiver(records[i], columnChimoku, columnChiban)) {
				continue;
			}
			PolygonOutside[] polygonOutsides = records[i].createPolygonOutside();
			if (polygonOutsides != null) {
				polygonArea.add(polygonOutsides);
				count++;
			}
		}
		reportable.report(Reportable.REPORT, shpDataChiseki.getFileName() + "の河川の候補の数=" + count);
		if (count == 0) {
			return null;
		}
		// 結合した外周と内周を組み直す
		Polyline3d[] polyline3ds = polygonArea.getPolyline3d();
		// A null polyline array skips the rebuild and is reported as a merge failure like a null
		// rebuild result.
		PolygonOutside[] polygonOutsides = (polyline3ds == null) ? null : PolygonCheckerUtil.createPolylgonOutside(polyline3ds);
		if (polygonOutsides == null) {
			reportable.report(Reportable.WARNING, "河川の候補の結合に失敗しました");
			return null;
		}
		// Shape type 5 is the shapefile Polygon type; the two numeric fields match FIELD_NUMBER
		// and FIELD_AREA with the widths and decimals given.
		SHPData shpDataRiver = ForestUtil.createShpData(5, fullName, new String[] { FIELD_NUMBER, FIELD_AREA },
				new char[] { 'N', 'N' }, new int[] { 6, 12 }, new int[] { 0, 2 }, reportable);
		for (int i = 0; i < polygonOutsides.length; i++) {
			// One output record per rebuilt polygon; number and record number are both i + 1, so
			// numbering starts at 1 and the two always agree.
			SHPRecord shpRecord = shpDataRiver.createNewRecord().createShpRecord(polygonOutsides[i]);
			shpRecord.setAttributeInt(FIELD_NUMBER, i + 1);
			shpRecord.setAttributeDouble(FIELD_AREA, shpRecord.getArea2D());
			shpDataRiver.addRecord(shpRecord);
			shpRecord.setRecordNumber(i + 1);
		}
		return shpDataRiver;
	}
}
