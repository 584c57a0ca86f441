/*
 * Generates contour lines from a triangulated terrain and stores them as map elements. The action
 * shows a settings dialog and, when it is confirmed, runs the work on a background thread. That
 * thread picks a TIN source and feeds its triangles to a ContourCreator, which calls back
 * addPolyline for each contour it traces. Depending on AppOpt.getOptKeyType(), each polyline goes
 * either into NIF data or through processPolyline0 to processPolyline4, which handle subtraction,
 * network branch checks, sheet clipping, edge removal, simplification, orientation and class
 * codes. Afterwards the check and confirm lists, the drawing, the report and the undo history are
 * updated, and the per-run fields are cleared.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.check.LineSubtract;
import ixdefen.contour.ContourCreator;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineClip;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODMediator1;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.SwingGeom;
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

/**
 * Acts both as the menu action and as the PolylineProcessable that ContourCreator calls back
 * during createContour. Its fields carry the state of one run and are reset by process1 when the
 * run ends.
 */
public class ContourCreateSaveAction extends AbstractAction implements PolylineProcessable {
	private static final String MENU_NAME = "等高線作成";
	private static final String DATA_NODE_NAME = "等高線";
	private static final int CLASS_CODE_COUNT = 10000; // 等高線のclass code数
	private static final int POINT_PER_TILE = 20; // タイル当たり頂点数
	/**
	 * Tolerance applied away from zero before truncating a contour's elevation to an integer. For
	 * example, 9.95 becomes 10.05 and truncates to 10, not 9.
	 */
	private static final double NEAR_DIST = 0.1; // 辺の近接距離
	private AppMediator appMediator;
	private ContourCreateSaveDialog contourCreateSaveDialog; // メインダイアログ
	/**
	 * Elevation multiple whose contours get class 7101 rather than 7102; set in process2 from the
	 * dialog's contour step.
	 */
	private int highStep; // 太い線のステップ
	private TriPointTile triPointTile; // TIN
	private LineSubtract lineSubtract; // 枝カット作成
	private NetWork netWork; // ネットワーク
	private HoriChecker horiChecker; // 平坦等高線枝チェック
	private PolylineClip[] polylineClip; // polyline分割
	private Rect2d[] sheetRects; // シートエッジ
	private DMPolyline[] refContour; // 参照等高線
	private DMData[] refDmData; // 参照データ
	private CheckInfo checkInfo; // チェック等高線
	private CheckInfo confirmInfo; // 確認等高線
	private GeoStateEdit geoStateEdit; // undo用geometricState
	/**
	 * One DataSet per polyline finished by processPolyline4; sorted in process2 to build the
	 * confirm list.
	 */
	private ArrayList arrayListDataSet; // データセット
	private NIFData nifData; // NIF等高線
	/**
	 * Reused scratch points: A and B hold polyline endpoints, while L and R hold the side sample
	 * points used by checkOrder.
	 */
	private Point3d workPoint3dA = new Point3d(); // work variable
	private Point3d workPoint3dB = new Point3d();
	private Point3d workPoint3dL = new Point3d();
	private Point3d workPoint3dR = new Point3d();
	/**
	 * Per-sheet output buffers for PolylineClip.processClip, indexed by sheet number, so each
	 * recursion level in processPolyline2 uses its own pair.
	 */
	private ArrayList[] workInsideList;
	private ArrayList[] workOutsideList;

	/**
	 * コンストラクタ
	 */
	public ContourCreateSaveAction(AppMediator appMediator) {
		super(ContourCreateSaveAction.MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * 処理をする
	 */
	public void actionPerformed(ActionEvent e) {
		// Without an LOD TIN, levels 0 to 2 are scanned and the first non-null tile is kept. The
		// warning does not stop the dialog; process2 later returns when neither source exists.
		if (!this.appMediator.hasLodTin()) {
			for (int lv = 0; lv < 3; lv++) { // LOD数ループ
				this.triPointTile = this.appMediator.getTriPointTile(lv);
				if (this.triPointTile != null) break;
			} // LOD数ループの終了
			if (this.triPointTile == null) {
				this.appMediator.showWarningDialog("TINデータがありません");
			}
		}
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built, packed and centred only once. Later runs just re-initialize it, so
		// its size and position carry over.
		if (this.contourCreateSaveDialog == null) { // 作成保存ダイアログ
			this.contourCreateSaveDialog = new ContourCreateSaveDialog(ContourCreateSaveAction.MENU_NAME);
			this.contourCreateSaveDialog.initialize(landFrame, this.appMediator); // ０回目
			this.contourCreateSaveDialog.pack();
			this.contourCreateSaveDialog.setLocationToCenter(landFrame); // 中央に配置
		} else {
			this.contourCreateSaveDialog.initialize(landFrame, this.appMediator); // ２回目以降
		}
		this.contourCreateSaveDialog.show();
		// Nothing is generated unless the dialog reports OK.
		if (this.contourCreateSaveDialog.isOK() == false) return;

		this.appMediator.popReportPanel();
		this.appMediator.messageToStatusbar(null);
		// The heavy work leaves the event handler here; process0 starts a new thread for every
		// confirmed run.
		this.process0();
	}

	/**
	 * 処理をする
	 */
	private void process0() {
		Runnable runnable = new Runnable() {
				public void run() {
					ContourCreateSaveAction.this.process1();
				}
			};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 実際の処理をする
	 */
	private void process1() {
		// Clears the optional helpers first. A null helper makes its stage be skipped: no
		// subtraction in processPolyline0, no branch check in processPolyline1, no clipping in
		// processPolyline2, and no branch protection in processPolyline4.
		this.lineSubtract = null;
		this.netWork = null;
		this.horiChecker = null;
		this.refContour = null;
		this.refDmData = null;
		this.sheetRects = null;
		this.polylineClip = null;
		LandFrame landFrame = this.appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			this.process2(); // メイン
		} catch (OutOfMemoryError ex) {
			System.gc();
			LandReport landReport = this.appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため等高線作成が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			this.refContour = null;
			this.refDmData = null;
			this.sheetRects = null;
			this.polylineClip = null;
			this.netWork = null;
			this.horiChecker = null;
			this.lineSubtract = null;
			this.checkInfo = null;
			this.confirmInfo = null;
			this.triPointTile = null;
			this.geoStateEdit = null;
			this.nifData = null;
			landFrame.setCursor(saveCursor);
		}
	}

	/**
	 * メイン処理をする
	 */
	private void process2() {
		final String LINE_STR = "等高線";
		Performance performance = new Performance();
		LandReport landReport = this.appMediator.getLandReport();
		landReport.report(Reportable.REPORT, LINE_STR + "作成開始...");
		this.appMediator.messageToStatusbar(LINE_STR + "作成開始...");
		LODDataNode lodDataNode = null;
		// An LOD TIN takes priority: the first level whose mediator reports a TIN supplies the
		// data node.
		if (this.appMediator.hasLodTin()) {
			LODMediator1[] lodMediator1 = this.appMediator.getLodMediator0().getLodMediator1();
			for (int lv = 0; lv < lodMediator1.length; lv++) { // LOD数ループ
				if (lodMediator1[lv].hasTin()) {
					lodDataNode = lodMediator1[lv].getLODDataNode();
					break;
				}
			} // LOD数ループの終了
		}
		// With neither an LOD node nor a tile there is nothing to contour, so the run ends after
		// logging.
		if (lodDataNode == null) {
			if (this.triPointTile == null) {
				ErrorLog.println("ContourCreateSaveAction::process2 both null");
				return;
			}
		}
		Rect3d indexRect = new Rect3d();
		int itemRatio;
		if (lodDataNode != null) {
			// itemRatio is a rough vertex count used to size the creator. For a plain TIN it is
			// triangles times 3 / 2, so 1000 triangles give 1500.
			itemRatio = lodDataNode.getCountPointAbout();
			lodDataNode.expandRect3d(indexRect);
		} else {
			int count = this.triPointTile.size(); // 三角形数
			if (count < 1) {
				landReport.report(Reportable.WARNING, "TINの三角形の数が" + count + "なので、作成することができません");
				landReport.report(Reportable.SEPARATOR, null);
				return;
			}
			landReport.report(Reportable.REPORT, "TINの三角形の数: " + count);
			itemRatio = (count * 3) / 2; // 頂点数の概算
			this.triPointTile.getRect3d(indexRect);
		}
		// Every case yields five times the step: 1 gives 5, 2 gives 10, 5 gives 25 and 10 gives
		// 50. So every fifth contour gets the high class code.
		int contourStep = this.contourCreateSaveDialog.getContourStep(); // 間隔
		switch (contourStep) {
			case 1 : this.highStep = 5; break;
			case 2 : this.highStep = 10; break;
			case 5 : this.highStep = 25; break;
			default: this.highStep = contourStep * 5; break;
		}

		int classCode = 0; // class code
		ContourCreator contourCreator = new ContourCreator(classCode, contourStep * 1000, indexRect, itemRatio);
		long start0 = System.currentTimeMillis();
		// All triangles are pushed into the creator from the chosen source before any contour is
		// traced.
		if (lodDataNode != null) {
			lodDataNode.sendTriPointToProcessable(contourCreator);
		} else {
			this.triPointTile.sendTriPointToProcessable(contourCreator);
		}
		long end0 = System.currentTimeMillis();
		Chk.wrt("ContourCreateSaveAction::process2 set trianlge time = " + (end0 - start0));
		// These containers must exist before createContour, because its addPolyline callbacks fill
		// them during the call.
		this.arrayListDataSet = new ArrayList(1000);
		this.nifData = new NIFData(DATA_NODE_NAME, DATA_NODE_NAME);
		this.checkInfo = new CheckInfo(100);
		this.confirmInfo = new CheckInfo(1000);
		// A failed creation is only logged; the reporting below still runs over whatever the
		// callbacks collected.
		if (contourCreator.createContour(false, this.triPointTile, this) == false) { // 等高線作成
			ErrorLog.println("ContourCreateSaveAction::processMain fail create");
		}
		long end1 = System.currentTimeMillis();
		Chk.wrt("ContourCreateSaveAction::process2 create contour time = " + (end1 - end0));
		// Key types 4 and 9 to 13 use the DM path, which fills arrayListDataSet. Every other key
		// type uses the NIF path, which fills nifData. addPolyline switches on the same values, so
		// the two must stay in step.
		int optKeyType = AppOpt.getOptKeyType();
		switch (optKeyType) {
			case 4 :
			case 9 :
			case 10 :
			case 11 :
			case 12 :
			case 13 : {
				int count = this.arrayListDataSet.size();
				if (count > 0) { // create <> 0
					Object[] objectArray = this.arrayListDataSet.toArray();
					// Sorting uses DataSet.compareTo: point count first, then 3D length, both
					// ascending. Confirm ids then run from 1 in that order, and classes 7105 and
					// 7106 get an extra label.
					Arrays.sort(objectArray);
					for (int ii = 0; ii < count; ii++) { // allElement loop
						DataSet dataSet = (DataSet)objectArray[ii];
						Point3d point3d = dataSet.dmPolyline.getReferPoint(true);
						int classCode1 = dataSet.dmPolyline.getClassCode();
						this.confirmInfo.addInfo(ii + 1, "点数=" + dataSet.count + " 長さ=" + Fmt.fmtX(dataSet.length3D, false) + " " + DMInfo.getMessage(dataSet.dmPolyline, false) + " "
							+ Fmt.getCoord(point3d, dataSet.dmPolyline.is3D(), false) + (classCode1 == 7105 || classCode1 == 7106 ? "　凹地" : ""), dataSet.dmPolyline, point3d);
					} // allElement loop
				}
				if (this.confirmInfo.size() > 0) { // result <> 0
					landReport.report(Reportable.REPORT, this.confirmInfo.size() + "本の" + LINE_STR + "を作成しました");
				} else {
					landReport.report(Reportable.REPORT, "補間した" + LINE_STR + "はありません");
				}
				break;
			}
			default : {
				// The NIF path turns the collected elements into a layer through
				// NIFReadAction.process04, then merges the creator's list of branched contours
				// into checkInfo.
				int count = this.nifData.countElem();
				if (count > 0) { // create <> 0
					landReport.report(Reportable.REPORT, count + "本の等高線を発生しました");
					String layerName = LINE_STR;
					NIFReadAction.process04(this.nifData, layerName, false, false, this.appMediator);
				} else {
					landReport.report(Reportable.REPORT, "発生した等高線はありません");
				}
				this.checkInfo.merge(contourCreator.listupBranch(true)); // 分岐が有る等高線
				break;
			}
		}
		// Replaces the application's check and confirm lists with this run's results, even when
		// they are empty.
		this.appMediator.setCheckInfoChecked(this.checkInfo, LINE_STR + "作成"); // 差し替える
		this.appMediator.setCheckInfoConfirm(this.confirmInfo); // 差し替える

		this.appMediator.updateDraw();

		// The check panel takes priority; the confirm panel pops up only when there are no check
		// entries.
		if (this.checkInfo.size() > 0) { // check <> 0
			this.appMediator.popCoordListPanelChecked();
		} else { // check == 0
			if (this.confirmInfo.size() > 0) { // confirm <> 0
				this.appMediator.popCoordListPanelConfirm();
			}
		}
		performance.report(landReport);
		landReport.report(Reportable.REPORT, LINE_STR + "作成終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		this.appMediator.messageToStatusbar(LINE_STR + "作成終了");
		// Undo is registered only when an edit object exists and recorded something; end() is
		// called before it is handed to the undo manager.
		if (this.geoStateEdit != null) { // GeoStateEditあり
			if (this.geoStateEdit.isEmpty() == false) {
				this.geoStateEdit.end();
				this.appMediator.addUndoableEdit(this.geoStateEdit, false); // UndoManagerへ追加
			}
		}
		this.appMediator.showReportLastRow();
	}

	/**
	 * polylineを追加する
	 * PolylineProcessable
	 */
	public void addPolyline(Polyline3d polyline3d, Object obj) {
		int optKeyType = AppOpt.getOptKeyType();
		switch (optKeyType) {
			case 4 :
			case 9 :
			case 10 :
			case 11 :
			case 12 :
			case 13 : {
				if (this.refDmData == null) {
					ErrorLog.println("ContourCreateSaveAction addPolyline null refDmData");
					return;
				}
				this.processPolyline0(polyline3d);
				break;
			}
			default : { // NIF
				int classCode;
				// On the NIF path the first Z is truncated with no tolerance. For example, 25.0
				// with highStep 25 gives 7101, and 24.99 gives 24, so 7102.
				int iZ = (int)polyline3d.getFirstZ();
				if (iZ % this.highStep == 0) {
					classCode = 7101;
				} else {
					classCode = 7102;
				}
				this.nifData.addPolyline(classCode, 0L, 0, polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), true);
				break;
			}
		}
	}

	/**
	 * polylineを追加する
	 */
	private void processPolyline0(Polyline3d polyline3d) {
		// A null result from getSubtractPolyline means nothing was removed, so the whole polyline
		// continues; otherwise each remaining piece continues separately.
		if (this.lineSubtract == null) { // 引き算なし
			this.processPolyline1(polyline3d);
		} else { // 引き算あり
			ArrayList polylineList = this.lineSubtract.getSubtractPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());
			if (polylineList == null) {
				this.processPolyline1(polyline3d);
			} else {
				int size = polylineList.size(); // size
				for (int ii = 0; ii < size; ii++) { // polyline loop
					Polyline3d polyline = (Polyline3d)polylineList.get(ii);
					this.processPolyline1(polyline);
				} // polyline loop
			}
		}
	}

	/**
	 * polylineを追加する
	 */
	private void processPolyline1(Polyline3d polyline3d) {
		if (this.netWork == null) { // ネットワークなし
			this.processPolyline2(polyline3d, 0);
		} else { // ネットワークあり
			// An endpoint counts as a branch when it lies on a network link but not on one of its
			// terminal points.
			boolean branchFirst, branchLast;
			boolean onLinkFirst, onLinkLast; // 終点の有無
			branchFirst = branchLast = onLinkFirst = onLinkLast = false;
			int size = polyline3d.size(); // size
			polyline3d.getFirst(this.workPoint3dA); // first
			if (this.netWork.isOnLink(this.workPoint3dA.x, this.workPoint3dA.y)) {
				onLinkFirst = true;
				if (this.netWork.isOnTerminalPoint(this.workPoint3dA.x, this.workPoint3dA.y) == false) branchFirst = true;
			}
			polyline3d.getLast(this.workPoint3dB); // last
			if (this.netWork.isOnLink(this.workPoint3dB.x, this.workPoint3dB.y)) {
				onLinkLast = true;
				if (this.netWork.isOnTerminalPoint(this.workPoint3dB.x, this.workPoint3dB.y) == false) branchLast = true;
			}
			// When terminals are skipped, a two-point segment that touches the network at exactly
			// one end is dropped.
			if (size == 2 && this.contourCreateSaveDialog.isSkipTerminal()) { // 点数２の線分で弾く場合、終点で弾く
				if (onLinkFirst == true && onLinkLast == false) { // first
					Chk.wrt("CountourCreateAction::processPolyline1 two point first"); // debug
					return;
				}
				if (onLinkFirst == false && onLinkLast == true) { // last
					Chk.wrt("CountourCreateAction::processPolyline1 two point last"); // debug
					return;
				}
			}
			// A polyline branching at both ends is dropped without a check entry.
			if (branchFirst == true && branchLast == true) { // 両方分岐の場合
				return;
			}
			// With one branching end, a line of at most two points whose other end is also on a
			// link is dropped. Otherwise a check entry with the next 1-based id is placed at the
			// branch point, and the polyline still continues.
			if (branchFirst == true) { // 始点分岐の場合
				if (onLinkLast == true) {
					if (size <= 2) {
						Chk.wrt("CountourCreateAction::processPolyline1 branchFirst onLast count=" + size);
						return;
					}
				}
				int id = this.checkInfo.size() + 1;
				this.checkInfo.addInfo(id, "分岐になってしまっています " + Fmt.getCoord(this.workPoint3dA, false), null, new Point3d(this.workPoint3dA.x, this.workPoint3dA.y, this.workPoint3dA.z));
			} else if (branchLast == true) { // 終点分岐の場合
				if (onLinkFirst == true) {
					if (size <= 2) {
						Chk.wrt("CountourCreateAction::processPolyline1 branchFirst onLast count=" + size);
						return;
					}
				}
				int id = this.checkInfo.size() + 1;
				this.checkInfo.addInfo(id, "分岐になってしまっています " + Fmt.getCoord(this.workPoint3dB, false), null, new Point3d(this.workPoint3dB.x, this.workPoint3dB.y, this.workPoint3dB.z));
			}
			this.processPolyline2(polyline3d, 0); // シートループ
		}
	}

	/**
	 * polylineを追加する
	 */
	private void processPolyline2(Polyline3d polyline3d, int sheetNo) {
		// Clips recursively, one sheet per level. Inside pieces are finished for the current
		// sheet, outside pieces are retried against sheet sheetNo + 1, and pieces left after the
		// last sheet are dropped.
		if (this.polylineClip == null) { // シート分割線なし
			this.processPolyline3(polyline3d, sheetNo);
			return;
		}
		if (sheetNo >= this.polylineClip.length) {
			Chk.wrt("ContourCreateSaveAction::processPolyline2 outside size=" + polyline3d.size()); // debug
			return;
		}
		boolean clipBool = this.polylineClip[sheetNo].processClip(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), this.workInsideList[sheetNo], this.workOutsideList[sheetNo]);
		int insideSize = this.workInsideList[sheetNo].size();
		int outsideSize = this.workOutsideList[sheetNo].size();
		// A false result means the polyline was not split. A single inside entry means it lies
		// wholly in this sheet, and a single outside entry means it lies wholly outside; any other
		// combination is only logged.
		if (clipBool == false) { // 片方に入っている場合
			if (insideSize == 1) {
				this.processPolyline3(polyline3d, sheetNo); // putSegment
			} else if (outsideSize == 1) {
				this.processPolyline2(polyline3d, sheetNo + 1); // nextSheet
			} else {
				ErrorLog.println("ContourCreateSaveAction::processPolyline2 insideSize=" + insideSize + " outsideSize=" + outsideSize);
			}
			return;
		}
		for (int ii = 0; ii < insideSize; ii++) { // inside loop
			Polyline3d insidePolyline = (Polyline3d)this.workInsideList[sheetNo].get(ii);
			this.processPolyline3(insidePolyline, sheetNo); // putSegment
		} // inside loop
		for (int ii = 0; ii < outsideSize; ii++) { // outside loop
			Polyline3d outsidePolyline = (Polyline3d)this.workOutsideList[sheetNo].get(ii);
			this.processPolyline2(outsidePolyline, sheetNo + 1); // nextSheet
		} // outside loop
	}

	/**
	 * polylineを追加する
	 */
	private void processPolyline3(Polyline3d polyline3d, int sheetNo) {
		// removeOnSegment returns null when no part lies on the sheet edge. Otherwise it returns
		// the pieces that remain, and each is processed separately.
		ArrayList polylineList = this.sheetRects[sheetNo].removeOnSegment(polyline3d);
		if (polylineList != null) { // break <> 0
			int size = polylineList.size(); // size
			Chk.wrt("ContourCreateSaveAction::processPolyline3 on sheet size=" + size); // debug
			for (int ii = 0; ii < size; ii++) { // polyline loop
				Polyline3d polyline = (Polyline3d)polylineList.get(ii);
				this.processPolyline4(polyline, sheetNo);
			} // polyline loop
		} else {
			this.processPolyline4(polyline3d, sheetNo); // normal
		}
	}

	/**
	 * polylineを追加する
	 */
	private void processPolyline4(Polyline3d polyline3d, int sheetNo) {
		this.appMediator.getTrunkScene();
		// Simplification never marks the two endpoints, so they always survive. With a branch
		// checker, interior vertices on branch segments are also kept.
		if (this.contourCreateSaveDialog.isApproxRemove() != false) { // 線の削除あり
			int size = polyline3d.size();
			if (size > 2) { // 2点をこえる
				double[] coordX = polyline3d.getX();
				double[] coordY = polyline3d.getY();
				boolean[] approxErase = new boolean[size]; // 線の削除か(出力用)
				if (this.horiChecker == null) { // 枝チェックなし
					for (int ii = 1; ii < size - 1; ii++) { // 全頂点
						approxErase[ii] = true; // 削除
					}
				} else { // 枝チェックあり
					for (int ii = 1; ii < size - 1; ii++) { // 全頂点
						if (this.horiChecker.isPointOnSegment(coordX[ii], coordY[ii]) == false) { // 枝ではない
							approxErase[ii] = true; // 削除
						}
					}
				}

				Polyline3d approxPolyline3d = polyline3d.createApproximate(this.contourCreateSaveDialog.getFlatnessRemove(), approxErase); // 近似する
				if (approxPolyline3d != null) {
					polyline3d = approxPolyline3d;
				}
			}
		}
		// Smoothing marks every vertex, endpoints included, when there is no branch checker. The
		// smoothed line takes the first Z throughout, since a contour has a single elevation.
		if (this.contourCreateSaveDialog.isApproxCurve() != false) { // 線の曲線化あり
			int size = polyline3d.size();
			if (size > 2) { // 2点をこえる
				double[] coordX = polyline3d.getX();
				double[] coordY = polyline3d.getY();
				boolean[] approxErase = new boolean[size]; // 線の削除か(出力用)
				if (this.horiChecker == null) { // 枝チェックなし
					for (int ii = 0; ii < size; ii++) { // 全頂点
						approxErase[ii] = true; // 削除
					}
				} else { // 枝チェックあり
					for (int ii = 1; ii < size - 1; ii++) { // 全頂点
						if (this.horiChecker.isPointOnSegment(coordX[ii], coordY[ii]) == false) { // 枝ではない
							approxErase[ii] = true; // 削除
						}
					}
				}
				double smoothFlatness = this.contourCreateSaveDialog.getFlatnessCurve();
				Polyline3d approxPolyline3d = SwingGeom.getSmoothPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getFirstZ(), smoothFlatness, approxErase); // 曲線化
				if (approxPolyline3d != null) {
					polyline3d = approxPolyline3d;
				}
			}
		}

		// The two-point terminal test is repeated because simplification or smoothing may have
		// reduced a line to two points.
		if (polyline3d.size() == 2 && this.contourCreateSaveDialog.isSkipTerminal()) { // 点数２の線分で弾く場合、終点で弾く
			boolean onLinkFirst, onLinkLast; // 終点の有無
			onLinkFirst = onLinkLast = false;
			polyline3d.getFirst(this.workPoint3dA); // first
			if (this.netWork.isOnLink(this.workPoint3dA.x, this.workPoint3dA.y)) onLinkFirst = true;
			polyline3d.getLast(this.workPoint3dB); // last
			if (this.netWork.isOnLink(this.workPoint3dB.x, this.workPoint3dB.y)) onLinkLast = true;
			if (onLinkFirst == true && onLinkLast == false) { // first
				Chk.wrt("CountourCreateAction::processPolyline3 two point first"); // debug
				return;
			}
			if (onLinkFirst == false && onLinkLast == true) { // last
				Chk.wrt("CountourCreateAction::processPolyline3 two point last"); // debug
				return;
			}
		}
		// Rounding and duplicate removal run before checkOrder and the area test, which both read
		// the final coordinates.
		polyline3d.roundMapPlace(); // 座標を丸める
		polyline3d.removeSamePoint(); // 同じ座標の頂点を削除
		checkOrder(polyline3d); // 向きチェック
		double firstZ = polyline3d.getFirstZ();
		int iZ;
		// Truncation is shifted away from zero by NEAR_DIST. For example, -9.95 becomes -10.05 and
		// truncates to -10; in Java, -10 % 5 is 0, so negative multiples also get 7101.
		if (firstZ >= 0) {
			iZ = (int)(firstZ + NEAR_DIST);
		} else {
			iZ = (int)(firstZ - NEAR_DIST);
		}
		int classCode;
		if (iZ % this.highStep == 0) {
			classCode = 7101;
		} else {
			classCode = 7102;
		}
		// A closed ring with positive area is switched to 7105 or 7106, matching its 7101 or 7102
		// base, and is reversed after checkOrder has set its direction.
		if (polyline3d.isClosed()) { // 閉じている
			double area2D = polyline3d.getArea2D(); // 面積を求める
			if (area2D > 0.0) { // 反時計回り
				if (classCode == 7101) {
					classCode = 7105;
				} else {
					classCode = 7106;
				}
				polyline3d.reverse(); // 逆順にする
			}
		}
		DMPolyline addPolyline = null;
		// A DM element is created only when the sheet has a reference contour; otherwise the line
		// is just drawn as a magenta test polyline.
		if (this.refContour[sheetNo] != null) {
			addPolyline = createNewContour(sheetNo, classCode, polyline3d);
		} else {
			TrunkScene.addTestPolyline(Color.magenta, polyline3d);
		}
		DataSet dataSet = new DataSet(addPolyline); // 作成結果
		this.arrayListDataSet.add(dataSet);
	}

	/**
	 * 新規等高線を作成する
	 */
	private DMPolyline createNewContour(int sheetNo, int classCode, Polyline3d polyline3d) {
		// The new element is cloned from the sheet's reference contour, so it keeps the
		// reference's other attributes; then the class code, coordinates and hidden kind are set.
		if (this.refContour == null) {
			ErrorLog.println("ContourCreateSaveAction createNewContour null refContour");
			return null;
		}
		if (this.refDmData == null) {
			ErrorLog.println("ContourCreateSaveAction createNewContour null refDmData");
			return null;
		}
		Vector3d offsetVector = this.appMediator.getOffsetVector();
		DMPolyline addPolyline = (DMPolyline)this.refContour[sheetNo].clone(); // コピーして作成する
		addPolyline.changeClassCode(classCode, false); // クラスコード変更
		addPolyline.setPolyline(polyline3d); // 座標設定
		addPolyline.setHiddenKind(0, false);
		addPolyline.getSceneType(); // シーンタイプ
		DMColorTable dmColorTable = this.refDmData[sheetNo].getDmColorTable(); // カラーテーブル
		DMScene dmScene = this.refContour[sheetNo].getDmScene();
		// A scene line is added only when the reference has a scene, using the reference data's
		// colour table and the application's offset vector.
		if (dmScene != null) {
			double lineZoffset = 0.0;
			addPolyline.setLinesProxy(dmScene.addPolyline(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), lineZoffset, classCode, 3, false, dmColorTable, offsetVector));
			addPolyline.setDmScene(dmScene);
		}
		if (this.refDmData[sheetNo].addElement(addPolyline, this.refContour[sheetNo]) == false) { // 新規作成する
			ErrorLog.println("ContourCreateSaveAction createNewContour fail addElement");
		}
		// The element is briefly marked deleted while its pre-edit state is stored, so undo treats
		// it as absent before the edit; the flag is then cleared.
		if (this.geoStateEdit != null) { // GeoStateEdit設定あり
			addPolyline.setDeleted(true); // 未削除を削除状態にする
			addPolyline.storeState(this.geoStateEdit.getPreState()); // 編集前状態格納
			addPolyline.setDeleted(false); // 削除を未削除状態にする
		}
		return addPolyline;
	}

	/**
	 * 向きをチェックする
	 */
	private void checkOrder(Polyline3d polyline3d) {
		// Samples the TIN on both sides of each segment's first half, a small ERROR_RANGE away
		// from it. Geom2d returns the side point through its static parallelX1 and parallelY1
		// fields, which are read right after each call. The first segment with two elevations that
		// differ decides: a higher R keeps the order, a higher L reverses it. Equal or missing
		// elevations defer to the next segment; if none decides, the order stays and a debug line
		// is written.
		final double ERROR_RANGE = 0.1; // 裕度
		int size = polyline3d.size(); // size
		if (size < 2) return;
		double[] coordX = polyline3d.getX();
		double[] coordY = polyline3d.getY();
		int ii = 0;
		for (int ip = 1; ip < size; ip++, ii++) { // polyline loop
			double chkX = (coordX[ii] + coordX[ip]) / 2.0;
			double chkY = (coordY[ii] + coordY[ip]) / 2.0;
			boolean parallelLeft = Geom2d.getParallelSegment(coordX[ii], coordY[ii], chkX, chkY, true, ERROR_RANGE);
			if (parallelLeft == false) continue;
			this.workPoint3dL.x = Geom2d.parallelX1;
			this.workPoint3dL.y = Geom2d.parallelY1;
			boolean parallelRight = Geom2d.getParallelSegment(coordX[ii], coordY[ii], chkX, chkY, false, ERROR_RANGE);
			if (parallelRight == false) continue;
			this.workPoint3dR.x = Geom2d.parallelX1;
			this.workPoint3dR.y = Geom2d.parallelY1;
			boolean elevLeft = this.triPointTile.getElevationOnTin(this.workPoint3dL);
			if (elevLeft == false) continue; // 標高なし
			boolean elevRight = this.triPointTile.getElevationOnTin(this.workPoint3dR);
			if (elevRight == false) continue; // 標高なし
			if (this.workPoint3dR.z > this.workPoint3dL.z) { // reverse check [high]left->right[low]
				return;
			} else if (this.workPoint3dR.z < this.workPoint3dL.z) { // reverse check [low]left->right[high]
				polyline3d.reverse();
				return;
			}
		} // polyline loop
		Chk.wrt("ContourCreateSaveAction::checkOrder fail check count=" + size); // debug
	}
	
	/**
	 * データ
	 */
	private class DataSet implements Comparable {
		DMPolyline dmPolyline; // ポリライン
		int count; // 点数
		double length3D; // 長さ
		DataSet(DMPolyline dmPolyline) {
			this.dmPolyline = dmPolyline;
			this.count = dmPolyline.getCount();
			this.length3D = dmPolyline.getLength3D();
		}
		public int compareTo(Object obj) {
			DataSet dataSet = (DataSet)obj;
			if (this.count == dataSet.count) {
				if (this.length3D < dataSet.length3D) {
					return -1;
				} else if (this.length3D > dataSet.length3D) {
					return 1;
				} else {
					return 0;
				}
			}
			else if (this.count < dataSet.count) {
				return -1;
			}
			return 1;
		}
	}
}
/* end of file */
