/*
 * A menu action that splits self-intersecting polygon rings in every open polygon shape data.
 * actionPerformed runs the checks and confirmation, then spawn runs process0 on a new thread.
 * process0 shows a wait cursor, starts a MonitorMulti and calls process1. process1 walks the data
 * sets, calls correct on each, reports the count, and registers one undo step only if something
 * changed. The inherited measure fields carry progress and cancellation between this worker and
 * the monitor. correct and divide are static and can be called with a null measurable.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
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
 * ポリゴンの自己交差を修正<br>
 * 開いているポリゴンのシェープデータで、自分自身と交わるリングを交点で自己交差のないリングに分けます。<br>
 * 分けたリングは元のリングの主な向き(符号付き面積の向き、ゼロの場合は外周の右回り)にそろえ、同じレコードの要素とします。
 * 面積がゼロになる部分(ひげ)は除きます。
 */
public class SHPCorrectSelfIntersectionAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "ポリゴンの自己交差を修正";

	private AppMediator appMediator;

	/**
	 * コンストラクターです
	 * @param appMediator AppMediator
	 */
	public SHPCorrectSelfIntersectionAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		// Resets the inherited progress and cancel state before a new run.
		super.measureInitialize();
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		boolean hasPolygon = false;
		// A null array counts as having no polygons, and one polygon data set is enough to
		// proceed.
		for (int i = 0; shpDataArray != null && i < shpDataArray.length; i++) {
			if (shpDataArray[i].isPolygon()) {
				hasPolygon = true;
			}
		}
		if (!hasPolygon) {
			appMediator.showWarningDialog(MENU_NAME, "ポリゴンのシェープデータがありません");
			return;
		}
		if (!appMediator.showConfirmDialog(MENU_NAME,
				"開いているポリゴンのシェープデータで、自己交差しているリングを交点で分けます")) {
			return;
		}
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		spawn();
	}

	// 別スレッドで処理を実行
	private void spawn() {
		Runnable runnable = new Runnable() {
			public void run() {
				process0();
			}
		};
		// The work runs off the calling thread. The measure fields are then read and written from
		// both threads.
		new Thread(runnable).start();
	}

	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is kept so the finally block can restore it whether processing ends
		// normally or runs out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(landFrame);
			process1();
		} catch (OutOfMemoryError e) {
			// After an out-of-memory error, a collection is requested before the report and
			// warning are built.
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			// Set on every path, including failure, so completion is always signalled through the
			// inherited flag.
			measureProcessDone = true;
		}
	}

	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// Collects one entry per corrected ring across all data sets, and is shown as the
		// confirmation list at the end.
		CheckInfo confirmInfo = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		// A single edit gathers the pre-states of every changed element in all data sets, so undo
		// reverts the whole run at once.
		GeoStateEdit geoStateEdit = new GeoStateEdit(new GeoStateInfo(offsetVector), MENU_NAME);

		SHPData[] shpDataArray = appMediator.getShpDataArray();
		// Cancellation is checked between data sets here and between records inside correct.
		for (int i = 0; shpDataArray != null && i < shpDataArray.length && !measureCanceled; i++) {
			if (!shpDataArray[i].isPolygon()) {
				continue;
			}
			// Progress text such as "2 / 5 name", counting all data sets, including non-polygon
			// ones that are skipped.
			measureString0 = (i + 1) + " / " + shpDataArray.length + " " + shpDataArray[i].getFileName();
			int count = correct(shpDataArray[i], confirmInfo, geoStateEdit, this);
			if (count == 0) {
				landReport.report(Reportable.GOODNEWS, shpDataArray[i].getFileName() + " 自己交差しているリングはありませんでした");
			} else {
				landReport.report(Reportable.REPORT, shpDataArray[i].getFileName() + " 自己交差しているリングを "
						+ Fmt.insertComma(count) + " 個、修正し、[確認リスト]にリストアップしました");
			}
		}
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
		}
		// Set even when empty, so an earlier confirmation list is replaced.
		appMediator.setCheckInfoConfirm(confirmInfo);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, null);
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		// 修正したときのみアンドゥ登録
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
			appMediator.updateDraw();
			// The edit is closed before it is added to the undo history.
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}

	/**
	 * 1つのポリゴンのシェープデータの自己交差しているリングを修正します
	 * @param shpData シェープデータ (ポリゴン)
	 * @param confirmInfo 修正したリングのリスト
	 * @param geoStateEdit 元に戻す情報
	 * @param measurable 進捗とキャンセル (null 可)
	 * @return 修正したリングの数
	 */
	static int correct(SHPData shpData, CheckInfo confirmInfo, GeoStateEdit geoStateEdit,
			MeasurableAction measurable) {
		// Only live records are processed. Null means there is nothing to fix and the result is 0.
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			return 0;
		}
		if (measurable != null) {
			// Progress is counted per record, not per ring.
			measurable.measureCountAll = shpRecord.length;
		}
		String fileName = shpData.getFileName();
		int count = 0;
		for (int i = 0; i < shpRecord.length; i++) {
			if (measurable != null) {
				measurable.measureCountCurrent = i;
				if (measurable.measureCanceled) {
					break;
				}
			}
			SHPElem[] shpElem = shpRecord[i].getShpElemsAlive();
			for (int j = 0; shpElem != null && j < shpElem.length; j++) {
				if (!(shpElem[j] instanceof SHPPolyline)) {
					continue;
				}
				SHPPolyline shpPolyline = (SHPPolyline) shpElem[j];
				Polyline3d polyline3d = shpPolyline.getPolyline3d();
				// The cheaper self-intersection test runs before any division, so rings that do
				// not cross themselves are left untouched.
				if (!Geom2d.hasSelfIntersection(polyline3d.size(), polyline3d.getX(), polyline3d.getY())) {
					continue;
				}
				Polyline3d[] divided = divide(polyline3d);
				// A ring that divide rejects is left unchanged and not counted.
				if (divided == null) {
					continue;
				}
				// count is incremented before addInfo, so entries are numbered from 1. When
				// AppOpt.hide is true for the index, the record number is masked and no element or
				// point is attached.
				boolean hide = AppOpt.hide(count++);
				confirmInfo.addInfo(count, fileName + " 自己交差しているリングを修正 修正後のリング数=" + divided.length
						+ " レコード番号=" + (hide ? "###" : Integer.toString(shpRecord[i].getRecordNumber())),
						hide ? null : shpPolyline, hide ? null : shpPolyline.getReferPoint());
				// 1つめはこの要素に、残りは新しい要素にする
				shpPolyline.storeState(geoStateEdit.getPreState());
				shpPolyline.setPolyline(divided[0]);
				for (int k = 1; k < divided.length; k++) {
					// The new elements belong to the same record and keep the original element's
					// 3D flag.
					SHPPolyline shpPolylineNew = new SHPPolyline(divided[k], shpPolyline.is3D(), true, shpRecord[i]);
					// 元に戻すと削除された状態になる
					shpPolylineNew.setDeleted(true);
					shpPolylineNew.storeState(geoStateEdit.getPreState());
					// After the deleted pre-state is stored, the element is made live for the
					// current state.
					shpPolylineNew.setDeleted(false);
					shpRecord[i].addElement(shpPolylineNew);
				}
			}
		}
		// The count of corrected rings. A cancel mid-run returns only what was done so far.
		return count;
	}

	/**
	 * 自己交差しているリングを交点で分け、元のリングの主な向き(符号付き面積の向き)にそろえます
	 * @param polyline3d 閉じたリング
	 * @return 分けたリング (面積の大きい順)、分けられない場合null
	 */
	static Polyline3d[] divide(Polyline3d polyline3d) {
		// A null or empty result means the ring could not be divided, so the caller leaves it
		// unchanged.
		Polyline3d[] divided = Polyline3dUtil.divideAtSelfIntersection0(polyline3d, null);
		if (divided == null || divided.length == 0) {
			return null;
		}
		// 面積の大きい順にする
		Polyline3d.sortByArea(divided);
		// Reverses the sorted array in place by swapping the ends inward. With three rings it
		// swaps indexes 0 and 2 and leaves 1.
		for (int i = 0, j = divided.length - 1; i < j; i++, j--) {
			Polyline3d swap = divided[i];
			divided[i] = divided[j];
			divided[j] = swap;
		}
		// 元のリングの符号付き面積(各部分の和)の向きにそろえる。ゼロの場合は外周(右回り、負)
		double areaMain = polyline3d.getArea2D();
		if (areaMain == 0.0) {
			// A zero total area is treated as negative, so every part is turned to that
			// orientation.
			areaMain = -1.0;
		}
		for (int i = 0; i < divided.length; i++) {
			// A negative product means the part's sign opposes the main sign, so it is reversed.
			// For example, areaMain -5 and a part of +2 give -10, so the part is reversed. A part
			// with zero area gives 0 and is left as it is.
			if (divided[i].getArea2D() * areaMain < 0.0) {
				divided[i].reverse();
			}
		}
		// 交点で分けても自己交差が残る場合は修正しない
		for (int i = 0; i < divided.length; i++) {
			// If any part still crosses itself, the whole division is rejected and the original
			// ring is kept.
			if (Geom2d.hasSelfIntersection(divided[i].size(), divided[i].getX(), divided[i].getY())) {
				return null;
			}
		}
		return divided;
	}
}
