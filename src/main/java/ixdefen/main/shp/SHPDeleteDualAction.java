/*
 * Removes, within each open shape data, every record whose attributes and geometry match an
 * earlier record, and lists each deletion in the confirm list. actionPerformed checks for data and
 * asks for confirmation on the calling thread, then spawn starts a new thread that runs process0;
 * process0 sets a wait cursor, starts a MonitorMulti on this action and calls process1. process1
 * calls deleteDual once per file, and deleteDual uses a bounding-box index so that only records
 * whose boxes overlap go to isDual. Progress and cancellation pass through the inherited measure
 * fields, and every file's deletions share one GeoStateEdit, so a single undo restores them all.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 重複するレコードを削除<br>
 * 開いているシェープデータごとに、図形と属性が前のレコードと同じレコードを削除します。<br>
 * ポリゴン・ポリラインは向きや同一直線上の余分な頂点によらず同じ形、ポイントは同じXY座標を同じ図形とします。
 */
public class SHPDeleteDualAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "重複するレコードを削除";

	private AppMediator appMediator;

	/**
	 * コンストラクターです
	 * @param appMediator AppMediator
	 */
	public SHPDeleteDualAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Both checks happen before any thread is started, so a missing data set or a refused
	 * confirmation leaves everything unchanged.
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		if (!appMediator.showConfirmDialog(MENU_NAME,
				"開いているシェープデータごとに、図形と属性が同じレコードの2つめ以降を削除します")) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// The scan runs off the calling thread, while the MonitorMulti started in process0 shows
		// progress and offers cancel.
		spawn();
	}

	// 別スレッドで処理を実行
	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		new Thread(runnable).start();
	}

	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved first so that the finally block can restore it however the
		// run ends.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process1();
		} catch (OutOfMemoryError e) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set in finally so that the run is marked done in every case, including after an
			// out-of-memory error.
			measureProcessDone = true;
		}
	}

	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// One list is shared by all files, so the confirm list shows every deletion from the whole
		// run together.
		CheckInfo confirmInfo = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		// Every deleted record stores its pre-state into this single edit, which makes the whole
		// run one undo step.
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(offsetVector), MENU_NAME);

		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray != null) {
			// Cancel is checked before each file here and before each record inside deleteDual, so
			// a cancelled run keeps the deletions already made.
			for (int i = 0; i < shpDataArray.length && !measureCanceled; i++) {
				measureString0 = (i + 1) + " / " + shpDataArray.length + " " + shpDataArray[i].getFileName();
				int count = deleteDual(shpDataArray[i], confirmInfo, geoStateEdit, this);
				if (count == 0) {
					landReport.report(Reportable.GOODNEWS, shpDataArray[i].getFileName() + " 重複するレコードはありませんでした");
				} else {
					landReport.report(Reportable.REPORT, shpDataArray[i].getFileName() + " 重複するレコードを "
							+ Fmt.insertComma(count) + " 個、削除し、[確認リスト]にリストアップしました");
				}
			}
		}
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		appMediator.setCheckInfoConfirm(confirmInfo);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// 削除したときのみアンドゥ登録
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			// The edit is closed with end() before it is registered for undo.
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}

	/**
	 * 1つのシェープデータで、図形と属性が前のレコードと同じレコードを削除します
	 * @param shpData シェープデータ
	 * @param confirmInfo 削除したレコードのリスト
	 * @param geoStateEdit 元に戻す情報 (null 可)
	 * @param measurable 進捗とキャンセル (null 可)
	 * @return 削除したレコードの数
	 */
	static int deleteDual(SHPData shpData, CheckInfo confirmInfo, GeoStateEdit geoStateEdit,
			MeasurableAction measurable) {
		// The position in this array defines "earlier": for each duplicate pair the record with
		// the smaller index is kept and the other one is deleted.
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			return 0;
		}
		// 外接矩形が重なるレコードだけを比べる
		RectChecker rectChecker = SHPDataUtil.createRectChecker(shpData);
		if (rectChecker == null) {
			return 0;
		}
		// Maps each record to its array position so that the candidates returned by the rectangle
		// search can be compared by position; a record that is not in the array gets null and is
		// skipped.
		HashMap<SHPRecord, Integer> order = new HashMap<SHPRecord, Integer>(shpRecord.length * 2);
		for (int i = 0; i < shpRecord.length; i++) {
			order.put(shpRecord[i], Integer.valueOf(i));
		}
		if (measurable != null) {
			// The progress total is the record count of the current file; it is set again for each
			// file.
			measurable.measureCountAll = shpRecord.length;
		}
		String fileName = shpData.getFileName();
		int count = 0;
		ArrayList list = new ArrayList(100);
		for (int i = 0; i < shpRecord.length; i++) {
			if (measurable != null) {
				measurable.measureCountCurrent = i;
				if (measurable.measureCanceled) {
					break;
				}
			}
			// 既に重複として削除したもの
			if (!shpRecord[i].hasAliveElem()) {
				continue;
			}
			list.clear();
			// The list is cleared and refilled for every record with the records whose bounding
			// boxes overlap this one.
			rectChecker.getRectByRectangle(shpRecord[i].getBoundingBox(), list);
			for (int j = 0; j < list.size(); j++) {
				SHPRecord other = (SHPRecord) ((Rect2s) list.get(j)).getSource();
				// 後のレコードだけを削除する
				Integer index = order.get(other);
				// index <= i skips the record itself and every earlier record, so each pair is
				// tested once, from its earlier side. For example, if records 2 and 5 match,
				// record 5 is deleted when i is 2, and when the loop reaches i = 5 that record is
				// skipped because it has no live element.
				if (index == null || index.intValue() <= i || !other.hasAliveElem()) {
					continue;
				}
				if (!isDual(shpRecord[i], other)) {
					continue;
				}
				// The element is read before setDeleted so that the confirm entry still points at
				// a live element.
				SHPElem elem = other.getFirstAliveElem();
				// count is incremented first, so the first entry is numbered 1. When AppOpt.hide
				// returns true, both record numbers are shown as ### and the entry carries no
				// element and no point.
				boolean hide = AppOpt.hide(count++);
				String info = fileName + " 重複するレコードを削除 レコード番号="
						+ (hide ? "###" : Integer.toString(other.getRecordNumber()))
						+ " (レコード番号=" + (hide ? "###" : Integer.toString(shpRecord[i].getRecordNumber())) + "と同じ)";
				confirmInfo.addInfo(count, info, hide ? null : elem, hide ? null : other.getReferPoint());
				// Passing the edit makes the record store its pre-state, so undo can bring it
				// back.
				other.setDeleted(geoStateEdit);
			}
		}
		return count;
	}

	/**
	 * 2つのレコードの図形と属性が同じか
	 * @param shpRecord0 レコード
	 * @param shpRecord1 レコード
	 * @return 同じ場合true
	 */
	static boolean isDual(SHPRecord shpRecord0, SHPRecord shpRecord1) {
		// Attributes are compared first; geometry is only examined when the attributes match.
		if (!shpRecord0.isSameAttribute(shpRecord1)) {
			return false;
		}
		SHPElem[] elem0 = shpRecord0.getShpElemsAlive();
		SHPElem[] elem1 = shpRecord1.getShpElemsAlive();
		// Records with no live elements, or with different element counts, never match.
		if (elem0 == null || elem1 == null || elem0.length != elem1.length) {
			return false;
		}
		// The kind of the first element of the first record picks the test. For polylines the
		// whole comparison is delegated to isSamePolyline, and the second record must also start
		// with a polyline.
		if (elem0[0] instanceof SHPPolyline) {
			return (elem1[0] instanceof SHPPolyline) && shpRecord0.isSamePolyline(shpRecord1);
		}
		// ポイントは同じ順に同じXY座標
		for (int i = 0; i < elem0.length; i++) {
			if (!(elem0[i] instanceof SHPPoint) || !(elem1[i] instanceof SHPPoint)) {
				return false;
			}
			SHPPoint point0 = (SHPPoint) elem0[i];
			SHPPoint point1 = (SHPPoint) elem1[i];
			// Only X and Y are compared, so points that differ only in Z still count as the same.
			if (!Geom2d.isSame(point0.getCoordX(), point0.getCoordY(), point1.getCoordX(), point1.getCoordY())) {
				return false;
			}
		}
		return true;
	}
}
