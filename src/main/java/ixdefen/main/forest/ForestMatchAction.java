/*
 * Compares each chiseki polygon with the shouhan polygons and lists the ones whose land-use value
 * disagrees with how much of their area lies inside shouhan. actionPerformed checks that at least
 * two shape files are loaded, shows a reused modal ForestMatchDialog, and verifies that both
 * chosen files are polygons. It then starts a worker thread that runs process0. process0 calls
 * match, pushes the collected CheckInfo to appMediator and redraws. match stores each shouhan
 * outline in the record's temporary slot, so that getCoveredArea can sum intersections for every
 * chiseki polygon; it clears the slots at the end.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * 地籍と小班の照合<br>
 * 地籍ポリゴンごとに小班に含まれる面積率を求め、森林の地目(山林・保安林)なのに小班に含まれないもの、
 * 森林以外の地目なのに小班に含まれるものをリストアップする。道路・河川の候補の地籍は対象外。
 */
public class ForestMatchAction extends MeasurableAction {
	private static final String MENU_NAME = "地籍と小班の照合";

	/**
	 * Compared with equals against the exact attribute string, so a value with surrounding spaces
	 * does not count as forest.
	 */
	private static final String VALUE_SANRIN = "山林";

	private static final String VALUE_HOANRIN = "保安林";

	private AppMediator appMediator;

	/**
	 * Created on first use and then kept, so its position and contents persist between runs of the
	 * action.
	 */
	private ForestMatchDialog forestMatchDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestMatchAction(AppMediator appMediator) {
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
		SHPData[] shpDataArray = appMediator.getShpDataArray(false);
		// A null array and an array with one file are rejected separately, because a match needs
		// two distinct inputs.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		} else if (shpDataArray.length < 2) {
			appMediator.showWarningDialog(MENU_NAME, "複数のシェープデータ(地籍と小班)が必要です");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first creation packs and centers the dialog. Later runs reuse the existing size
		// and position and only refill the lists.
		if (forestMatchDialog == null) {
			forestMatchDialog = new ForestMatchDialog(MENU_NAME, appMediator);
			forestMatchDialog.initialize(fileNames);
			forestMatchDialog.pack();
			forestMatchDialog.setLocationToCenter(landFrame);
		} else {
			forestMatchDialog.initialize(fileNames);
		}
		// The dialog is modal, so show returns only after it is disposed. isOK is false unless OK
		// passed validation.
		forestMatchDialog.show();
		if (!forestMatchDialog.isOK()) {
			return;
		}
		// The indices are safe to use because checkValid refuses OK while either list has no
		// selection.
		final SHPData shpDataChiseki = shpDataArray[forestMatchDialog.getIndexChiseki()];
		final SHPData shpDataShouhan = shpDataArray[forestMatchDialog.getIndexShouhan()];
		if (!shpDataChiseki.isPolygon() || !shpDataShouhan.isPolygon()) {
			appMediator.showWarningDialog(MENU_NAME, "地籍と小班はポリゴンのシェープデータを選択してください");
			return;
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The match runs off the event thread, so the UI stays responsive while the monitor is
		// shown.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataChiseki, shpDataShouhan);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataChiseki 地籍のシェープデータ
	 * @param shpDataShouhan 小班のシェープデータ
	 */
	private void process0(SHPData shpDataChiseki, SHPData shpDataShouhan) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The previous cursor is saved so that the finally block can restore it even after an
		// out-of-memory error.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			Performance performance = new Performance();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
			appMediator.messageToStatusbar(MENU_NAME + "開始...");
			CheckInfo checkInfo = new CheckInfo(1000);
			measureString0 = "地籍と小班の照合";
			// The prefecture and percent are read from the dialog here, on the worker thread,
			// after the dialog has been disposed. They reflect the values accepted by OK.
			int count = match(shpDataChiseki, shpDataShouhan, forestMatchDialog.getPrefecture(),
					forestMatchDialog.getPercent(), checkInfo, landReport);
			landReport.report(Reportable.REPORT, "地目と小班が合わない地籍の数=" + count);
			// The second checked list is cleared and this run's results are placed in the first
			// one. The list panel pops up only when at least one entry was found.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
			appMediator.draw2D();
			appMediator.updateDraw();
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.messageToStatusbar(MENU_NAME + "終了");
			appMediator.showReportLastRow();
		} catch (OutOfMemoryError ex) {
			// Asks the runtime to collect garbage before building the report strings, since the
			// failure was an out-of-memory error.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally, so it is set on both the normal path and the out-of-memory path.
			measureProcessDone = true;
		}
	}
	/**
	 * 地籍の地目と、小班に含まれる面積率を照合する
	 *
	 * @param shpDataChiseki 地籍のシェープデータ
	 * @param shpDataShouhan 小班のシェープデータ
	 * @param prefecture 県のコード (地目と地番のフィールド名を決める)
	 * @param percent 小班に含まれるとみなす面積率(%)
	 * @param checkInfo 合わない地籍を加える座標リスト
	 * @param reportable 報告先
	 * @return 合わない地籍の数。照合できなければ-1
	 */
	static int match(SHPData shpDataChiseki, SHPData shpDataShouhan, int prefecture, double percent,
			CheckInfo checkInfo, Reportable reportable) {
		SHPRecord[] recordsChiseki = shpDataChiseki.getRecordArrayAlive();
		SHPRecord[] recordsShouhan = shpDataShouhan.getRecordArrayAlive();
		if (recordsChiseki == null || recordsShouhan == null) {
			reportable.report(Reportable.WARNING, "地籍あるいは小班にレコードがありません");
			return -1;
		}
		// Field names depend on the prefecture code and are resolved from the first alive chiseki
		// record. A null name for either field ends the match with -1.
		String fieldChimoku = ForestUtil.getFieldNameChisekiChimoku(prefecture, recordsChiseki[0]);
		String fieldChiban = ForestUtil.getFieldNameChisekiChiban(prefecture, recordsChiseki[0]);
		if (fieldChimoku == null || fieldChiban == null) {
			reportable.report(Reportable.WARNING, "県のコード" + prefecture + "の地籍の地目・地番のフィールド名が分かりません");
			return -1;
		}
		DBFData dbfData = shpDataChiseki.getDbfData();
		int columnChimoku = dbfData.getColumnIndex(fieldChimoku);
		int columnChiban = dbfData.getColumnIndex(fieldChiban);
		if (columnChimoku < 0 || columnChiban < 0) {
			reportable.report(Reportable.WARNING, shpDataChiseki.getFileName() + "には属性[" + fieldChimoku + "]と[" + fieldChiban + "]が必要です");
			return -1;
		}
		// 小班の検索構造 (外周はtemporaryに置く)
		RectChecker rectChecker = ForestUtil.createRectChecker(recordsShouhan);
		// Every shouhan outline is built once, before the chiseki loop, because getCoveredArea
		// reads it through getTemporary and would skip any record whose slot is null.
		for (int i = 0; i < recordsShouhan.length; i++) {
			recordsShouhan[i].setTemporary(recordsShouhan[i].createPolygonOutside());
		}
		int count = 0;
		for (int i = 0; i < recordsChiseki.length; i++) {
			SHPRecord recordChiseki = recordsChiseki[i];
			// Records that ForestUtil marks as road or river candidates are skipped. They are
			// neither counted nor listed.
			if (ForestUtil.isCandidateRoad(recordChiseki, columnChiban)
					|| ForestUtil.isCandidateRiver(recordChiseki, columnChimoku, columnChiban)) {
				continue;
			}
			double area = recordChiseki.getArea2D();
			// Records with zero or negative area are skipped, which keeps the division below from
			// dividing by zero.
			if (area <= 0.0) {
				continue;
			}
			// Several overlapping shouhan polygons can sum to more than the parcel's area, so min
			// caps the ratio at 100. Example: area 200 and covered 150 give 75.0.
			double ratio = 100.0 * Math.min(getCoveredArea(recordChiseki, rectChecker), area) / area;
			String chimoku = recordChiseki.getAttributeString(columnChimoku);
			boolean isForest = VALUE_SANRIN.equals(chimoku) || VALUE_HOANRIN.equals(chimoku);
			String message;
			// With percent 50, a forest parcel at 75% passes and one at 30% is listed. A
			// non-forest parcel at 75% is listed and one at 30% passes. A percent above 100 would
			// list every forest parcel and no other parcel.
			if (isForest && ratio < percent) {
				message = "森林の地目の地籍が小班に含まれません";
			} else if (!isForest && ratio >= percent) {
				message = "森林以外の地目の地籍が小班に含まれます";
			} else {
				continue;
			}
			count++;
			// Entries are numbered from 1, continuing after whatever checkInfo already holds. The
			// ratio is shown to one decimal place.
			checkInfo.addInfo(checkInfo.size() + 1,
				message + " 地目=" + chimoku + " 地番=" + recordChiseki.getAttributeString(columnChiban)
					+ " 小班に含まれる面積率=" + Fmt.fmt(ratio, 1) + "%",
				recordChiseki.getFirstAliveElem(), recordChiseki.getInsidePoint());
		}
		// Clears the outlines stored above so the shouhan records do not keep them after this run.
		for (int i = 0; i < recordsShouhan.length; i++) {
			recordsShouhan[i].setTemporary(null);
		}
		return count;
	}
	/**
	 * 地籍ポリゴンが小班ポリゴンと重なる面積
	 *
	 * @param recordChiseki 地籍のレコード
	 * @param rectChecker 小班の検索構造
	 * @return 重なる面積の合計
	 */
	private static double getCoveredArea(SHPRecord recordChiseki, RectChecker rectChecker) {
		// Only shouhan entries whose rectangles meet the chiseki bounding box are tested for
		// intersection. The candidates come from the RectChecker built in match.
		Rect2d box = recordChiseki.getBoundingBox();
		Rect2s[] rect2sArray = rectChecker.getRect2sByRectangle(box.minX, box.minY, box.maxX, box.maxY);
		PolygonOutside[] polygonOutsideChiseki = recordChiseki.createPolygonOutside();
		if (rect2sArray == null || polygonOutsideChiseki == null) {
			return 0.0;
		}
		double covered = 0.0;
		for (int i = 0; i < rect2sArray.length; i++) {
			// The cast relies on each checker entry having a shouhan SHPRecord as its source, with
			// the outline that match stored in its temporary slot.
			PolygonOutside[] polygonOutsideShouhan = (PolygonOutside[]) ((SHPRecord) rect2sArray[i].getSource()).getTemporary();
			if (polygonOutsideShouhan == null) {
				continue;
			}
			Polyline3d[] polyline3ds = PolygonAreaUtil.getIntersection(polygonOutsideChiseki, polygonOutsideShouhan);
			if (polyline3ds == null) {
				continue;
			}
			for (int j = 0; j < polyline3ds.length; j++) {
				// Adds the area of every intersection piece. Overlapping shouhan are each counted,
				// which is why match caps the result.
				covered += polyline3ds[j].getArea2D();
			}
		}
		return covered;
	}
}
