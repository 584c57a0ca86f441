/*
 * Menu action that finds narrow polygons in the chosen polygon shapes, splits each one into its
 * neighbours and deletes it. actionPerformed collects the open shape data, shows the reused modal
 * dialog, rejects any non-polygon choice and starts a worker thread. process0 wraps the work with
 * a wait cursor, a progress monitor and out-of-memory handling. process1 loops over the shapes,
 * records every change in one GeoStateEdit and publishes the absorbed polygons and the failures to
 * the coordinate lists. The static absorbNarrow and absorb do the per-record work.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 細長いポリゴンの吸収<br>
 * 細長いポリゴン(ForestNarrowActionと同じ条件)を分割して、隣接するポリゴンに結合し、元のポリゴンを削除する。
 */
public class ForestAbsorpNarrowAction extends MeasurableAction {
	private static final String MENU_NAME = "細長いポリゴンの吸収";

	private AppMediator appMediator;

	/**
	 * Created on first use and kept afterwards, so its field values carry over between runs.
	 */
	private ForestAbsorpNarrowDialog forestAbsorpNarrowDialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリ仲介クラス
	 */
	public ForestAbsorpNarrowAction(AppMediator appMediator) {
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
		// A null array means there is no shape data at all, and the run stops with a warning.
		if (shpDataArray == null) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		String[] fileNames = new String[shpDataArray.length];
		for (int i = 0; i < shpDataArray.length; i++) {
			fileNames[i] = shpDataArray[i].getFileName();
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// On first use the dialog is created, packed and then centred (centring reads the packed
		// size). Later runs only refresh the list, because the set of open shapes may have
		// changed.
		if (forestAbsorpNarrowDialog == null) {
			forestAbsorpNarrowDialog = new ForestAbsorpNarrowDialog(MENU_NAME, appMediator);
			forestAbsorpNarrowDialog.initialize(fileNames);
			forestAbsorpNarrowDialog.pack();
			forestAbsorpNarrowDialog.setLocationToCenter(landFrame);
		} else {
			forestAbsorpNarrowDialog.initialize(fileNames);
		}
		// The dialog is modal, so this returns only after OK, Cancel or close, and isOK then tells
		// which one happened.
		forestAbsorpNarrowDialog.show();
		if (!forestAbsorpNarrowDialog.isOK()) {
			return;
		}
		// The list was filled from fileNames, which follow shpDataArray order, so each selected
		// index maps directly to an array entry.
		int[] indexShp = forestAbsorpNarrowDialog.getIndexShp();
		final SHPData[] shpDataTarget = new SHPData[indexShp.length];
		for (int i = 0; i < indexShp.length; i++) {
			shpDataTarget[i] = shpDataArray[indexShp[i]];
			// A single non-polygon choice cancels the whole run before anything has been modified.
			if (!shpDataTarget[i].isPolygon()) {
				appMediator.showWarningDialog(MENU_NAME, shpDataTarget[i].getFileName() + "はポリゴンではありません");
				return;
			}
		}
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();
		// The work runs on its own thread so the UI event thread stays free while the monitor
		// shows progress. shpDataTarget is final so the anonymous class can use it.
		new Thread(new Runnable() {
			public void run() {
				process0(shpDataTarget);
			}
		}).start();
	}
	/**
	 * マウスカーソルを変更して処理
	 *
	 * @param shpDataTarget 対象のシェープデータ
	 */
	private void process0(SHPData[] shpDataTarget) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
			process1(shpDataTarget);
		} catch (OutOfMemoryError ex) {
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(cursor);
			measureProcessDone = true;
		}
	}
	/**
	 * 吸収して結果を座標リストに出す
	 *
	 * @param shpDataTarget 対象のシェープデータ
	 */
	private void process1(SHPData[] shpDataTarget) {
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		// The parameters are read once from the closed dialog, whose fields still hold the values
		// accepted by OK.
		double narrowRatio = forestAbsorpNarrowDialog.getNarrowRatio();
		double areaMax = forestAbsorpNarrowDialog.getAreaMax();
		double width = forestAbsorpNarrowDialog.getSplitWidth();
		landReport.report(Reportable.REPORT, "長狭度の下限=" + narrowRatio + " 面積の上限=" + areaMax + "m2 分割点を探す距離=" + width + "m");
		CheckInfo checkInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);
		Vector3d offsetVector = appMediator.getOffsetVector();
		// One edit gathers the changes of every shape, so a single undo reverses the whole run.
		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(offsetVector), MENU_NAME);
		measureString0 = "細長いポリゴンの吸収";
		// Cancellation is checked only between shapes. absorbNarrow has no check of its own, so a
		// shape that has started is always finished.
		for (int i = 0; i < shpDataTarget.length && !measureCanceled; i++) {
			measureString1 = shpDataTarget[i].getFileName();
			int count = absorbNarrow(shpDataTarget[i], narrowRatio, areaMax, width, checkInfo, confirmInfo, edit, landReport);
			landReport.report(Reportable.REPORT, shpDataTarget[i].getFileName() + "の吸収したポリゴンの数=" + count);
		}
		// When cancelled, the check and confirm lists are left as they were.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		} else {
			// Successful absorptions go to the confirm list and failures to checked1. The confirm
			// list is shown when there is at least one success, otherwise the failure list is
			// shown.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
			appMediator.setCheckInfoConfirm(confirmInfo);
			if (confirmInfo.size() > 0) {
				appMediator.popCoordListPanelConfirm();
			} else if (checkInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
		}
		// 途中でキャンセルしても、変更済みのレコードを取り消せるようにする
		if (!edit.isEmpty()) {
			edit.end();
			appMediator.addUndoableEdit(edit, false);
		}
		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}
	/**
	 * シェープデータの細長いポリゴンを隣接ポリゴンに吸収する
	 *
	 * @param shpData 対象のシェープデータ
	 * @param narrowRatio 長狭度の下限
	 * @param areaMax 面積の上限(m2)
	 * @param width 分割点を探す距離(m)
	 * @param checkInfo 吸収できなかったポリゴン
	 * @param confirmInfo 吸収したポリゴン
	 * @param edit 取り消し用の編集
	 * @param reportable 報告先
	 * @return 吸収したポリゴンの数
	 */
	static int absorbNarrow(SHPData shpData, double narrowRatio, double areaMax, double width,
			CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit edit, Reportable reportable) {
		// Only live records are taken. A null result means nothing can be absorbed, so the count
		// is 0.
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < records.length; i++) {
			SHPRecord record = records[i];
			// 先に吸収先になって形が変わったものも、条件を見直す
			if (!record.hasAliveElem() || !ForestNarrowAction.isNarrow(record, narrowRatio, areaMax)) {
				continue;
			}
			// The message is built before absorb, because absorb deletes the record and the area
			// would no longer describe it.
			String info = shpData.getFileName() + " 細長いポリゴン 面積=" + Fmt.fmt(record.getArea2D(), 2)
				+ "m2 レコード番号=" + record.getRecordNumber();
			// The element is taken while the record is still alive, so the confirm entry can point
			// to it after the deletion.
			SHPElem elem = record.getFirstAliveElem();
			if (absorb(record, records, width, checkInfo, edit, reportable)) {
				count++;
				// Numbers continue from the current size of the shared CheckInfo, so entries stay
				// sequential across shapes. With 3 entries already present, the next one is 4.
				confirmInfo.addInfo(confirmInfo.size() + 1, info + " を吸収しました", elem, elem.getReferPoint());
			} else {
				checkInfo.addInfo(checkInfo.size() + 1, info + " は吸収できませんでした", elem, record.getInsidePoint());
			}
		}
		return count;
	}
	/**
	 * 1つのポリゴンを分割し、隣接するポリゴンに結合して削除する
	 *
	 * @param record 吸収されるポリゴン
	 * @param records 同じシェープデータのレコード
	 * @param width 分割点を探す距離(m)
	 * @param checkInfo 分割の問題の報告先
	 * @param edit 取り消し用の編集
	 * @param reportable 報告先
	 * @return 吸収した場合true
	 */
	private static boolean absorb(SHPRecord record, SHPRecord[] records, double width,
			CheckInfo checkInfo, GeoStateEdit edit, Reportable reportable) {
		PolygonOutside[] polygonOutsideNarrow = record.createPolygonOutside();
		if (polygonOutsideNarrow == null || polygonOutsideNarrow.length != 1 || polygonOutsideNarrow[0].hasInside()) {
			// 内周や複数の外周があるものは分割しない
			return false;
		}
		// 矩形が接する相手の外周を集める (各外周の持ち主はtemporaryに置く)
		Rect2d rect = record.getBoundingBox();
		ArrayList<PolygonOutside> list = new ArrayList<PolygonOutside>();
		for (int i = 0; i < records.length; i++) {
			SHPRecord other = records[i];
			// Skips the record itself, deleted records and records whose bounding box does not
			// touch this one's. This cheap filter runs before any outer rings are built.
			if (other == record || !other.hasAliveElem() || !rect.isIntersect(other.getBoundingBox())) {
				continue;
			}
			PolygonOutside[] outsides = other.createPolygonOutside();
			if (outsides == null) {
				continue;
			}
			for (int j = 0; j < outsides.length; j++) {
				// The owning record is stored on each ring, so a ring that changes can be traced
				// back to the record it must rebuild.
				outsides[j].setTemporary(other);
				list.add(outsides[j]);
			}
		}
		// With no candidate neighbours there is nowhere to put the pieces.
		if (list.isEmpty()) {
			return false;
		}
		PolygonOutside[] neighbors = list.toArray(new PolygonOutside[list.size()]);
		// The areas are recorded before separatePolygon0 receives the neighbours, so a later
		// comparison can show which rings took a piece.
		double[] areaBefore = new double[neighbors.length];
		for (int i = 0; i < neighbors.length; i++) {
			areaBefore[i] = neighbors[i].getArea2D();
		}
		Polyline3d polyline3d = polygonOutsideNarrow[0].createPolyline3d();
		// If the ring is not strictly closed, its first point is appended to close it before it is
		// split.
		if (!polyline3d.isClosedStrict()) {
			polyline3d.add(polyline3d.getFirstPoint());
		}
		boolean ok = ForestSeparate.separatePolygon0(polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
				polyline3d.getZ(), width, neighbors, new ArrayList(), "", checkInfo, reportable);
		if (!ok) {
			return false;
		}
		// 面積が変わった外周の持ち主を、その全ての外周で作り直す
		ArrayList<SHPRecord> changed = new ArrayList<SHPRecord>();
		for (int i = 0; i < neighbors.length; i++) {
			SHPRecord owner = (SHPRecord) neighbors[i].getTemporary();
			// A change above 1.0e-9 marks the ring as having grown. The contains check adds an
			// owner only once, even when two of its rings both changed.
			if (Math.abs(neighbors[i].getArea2D() - areaBefore[i]) > 1.0e-9 && !changed.contains(owner)) {
				changed.add(owner);
			}
		}
		if (changed.isEmpty()) {
			// 隣接するポリゴンがない
			return false;
		}
		for (int k = 0; k < changed.size(); k++) {
			SHPRecord owner = changed.get(k);
			// The owner's current state is deleted inside the edit, and its elements are then
			// added again, one ring at a time.
			owner.setDeleted(edit);
			for (int i = 0; i < neighbors.length; i++) {
				if (neighbors[i].getTemporary() != owner) {
					continue;
				}
				// Each ring that belongs to this owner, changed or not, is turned into new
				// elements.
				SHPElem[] shpElems = owner.createShpRecord(neighbors[i]).getShpElems();
				for (int j = 0; j < shpElems.length; j++) {
					owner.addElement(shpElems[j]);
					// 追加前の状態は削除として記録する
					shpElems[j].setDeleted(true);
					shpElems[j].storeState(edit.getPreState());
					// The element is made alive again right after its pre-state is stored, so the
					// current state shows it and undo removes it.
					shpElems[j].setDeleted(false);
				}
			}
		}
		// The narrow record is deleted last, and only after its neighbours have been rebuilt.
		record.setDeleted(edit);
		return true;
	}
}
