/*
 * Detects ends of polylines and polygons that run slightly past another line (overshoot) or stop
 * slightly short of one (undershoot), and records each hit in a CheckInfo. processDialog, or
 * initializeDialog in batch runs, prepares the settings dialog. process00 turns the dialog's
 * class-code choice into a boolean mask, gathers the matching DMPolyline elements and passes them
 * to checkShoot as both target and reference, then applies the OK list and optionally prints the
 * results. checkShoot and detectShoot are static so the combination check in the same package can
 * reuse them with separate target and reference sets.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * オーバーシュート・アンダーシュート
 * 指定した分類コードの面・線の端点が、ほかの線を少し越えている所(オーバーシュート)と
 * 少し届いていない所(アンダーシュート)を検出する
 */
public class DMShootCheck0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "オーバーシュート・アンダーシュート";

	/** ダイアログ */
	private DMShootCheck0Dialog dmShootCheck0Dialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMShootCheck0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMShootCheck0Dialog", appMediator.getLandFrame());
			return false;
		}
		appMediator.popReportPanel();
		createDialog(null, dmDataArray);
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it, and isOK then
		// tells which button closed it.
		dmShootCheck0Dialog.setVisible(true);
		return dmShootCheck0Dialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
		// In batch runs the dialog is built but never shown; its components are filled from the
		// given settings file so process00 can read them as if OK had been pressed.
		super.measureInitialize();
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return;
		}
		createDialog(file, dmDataArray);
	}

	/**
	 * ダイアログを作る(2回目以降は分類コードの要素数を更新する)
	 */
	private void createDialog(File file, DMData[] dmDataArray) {
		// Indexed by class code, so codes must be below 10000; each slot holds how many polylines
		// carry that code and is passed on to the dialog's code selection list.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created once and kept, so the last settings survive between runs; later
		// calls only refresh the per-code counts and clear the OK flag, and reread settings only
		// when a file is given.
		if (dmShootCheck0Dialog == null) {
			dmShootCheck0Dialog = new DMShootCheck0Dialog(MENU_NAME, Util.getClassName(), file, lineCount, extendDm, appMediator);
			dmShootCheck0Dialog.initialize(lineCount, extendDm);
			dmShootCheck0Dialog.pack();
			dmShootCheck0Dialog.setLocationToCenter(landFrame);
		} else {
			dmShootCheck0Dialog.initialize(lineCount, extendDm);
			if (file != null) {
				dmShootCheck0Dialog.updateIni(true, file);
			}
		}
	}

	/**
	 * Builds the class-code mask, checks the gathered polylines against themselves, then passes
	 * the results with the OK-list CSV path to CheckedReadAction.appendStatusOK and prints
	 * checked1 if asked; it returns true in every path, including when there is no data.
	 */
	@Override
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit edit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		boolean[] target = new boolean[10000];
		// With "all" chosen a code is included only if at least one polyline has it; otherwise the
		// dialog fills the mask from its selection list.
		if (dmShootCheck0Dialog.isTargetAll()) {
			int[] lineCount = new int[10000];
			DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
			for (int i = 0; i < target.length; i++) {
				target[i] = lineCount[i] > 0;
			}
		} else {
			dmShootCheck0Dialog.getTargetCode(target);
		}
		DMPolyline[] polylines = DMDataUtil.gatherDmPolyline(target, dmDataArray);
		// A null result means no polyline matched the mask, so the check is skipped with a warning
		// instead of being reported as zero findings.
		if (polylines == null) {
			landReport.report(Reportable.WARNING, "該当する面・線要素がありません");
			return true;
		}
		// Passing the same array as target and reference makes this a self-check among the
		// selected codes.
		checkShoot(polylines, polylines, dmShootCheck0Dialog.isOvershoot(), dmShootCheck0Dialog.isUndershoot(),
				dmShootCheck0Dialog.getShootLengthMin(), dmShootCheck0Dialog.getShootLengthMax(), checked1, landReport);
		CheckedReadAction.appendStatusOK(checked1, dmShootCheck0Dialog.getOkListCsv(), checked2, appMediator);
		if (dmShootCheck0Dialog.isReport()) {
			checked1.report(landReport);
		}
		return true;
	}

	/**
	 * 設定をレポートし、オーバーシュート・アンダーシュートを検出する
	 * @param landReport 設定と結果の件数の出力先
	 */
	static void checkShoot(DMPolyline[] target, DMPolyline[] refer, boolean isOvershoot, boolean isUndershoot,
			double lengthMin, double lengthMax, CheckInfo checkInfo, LandReport landReport) {
		// The settings are echoed before the result so the report shows which range produced the
		// count.
		landReport.report(Reportable.REPORT, "オーバーシュート = " + isOvershoot);
		landReport.report(Reportable.REPORT, "アンダーシュート = " + isUndershoot);
		landReport.report(Reportable.REPORT, "シュート長 " + Fmt.fmt(lengthMin, 3) + " m 以上 " + Fmt.fmt(lengthMax, 3) + " m 以下");
		int count = detectShoot(target, refer, isOvershoot, isUndershoot, lengthMin, lengthMax, checkInfo);
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "オーバーシュート・アンダーシュートはありません");
		} else {
			landReport.report(Reportable.WARNING, "オーバーシュート・アンダーシュートが" + count + "箇所あります");
		}
	}

	/**
	 * 対象の面・線の端点(対象どうしでつながっていない端点)について、参照の線を越えている長さ、
	 * あるいは参照の線まで届いていない長さが、指定の範囲にある所を検出する。
	 * 端点が参照の線の上にある所はつながっているものとする。
	 * @param target 対象の面・線
	 * @param refer 参照の面・線 (target と同じでもよい。自分自身の線分上の端点はつながりとしない)
	 * @param isOvershoot オーバーシュートを検出する
	 * @param isUndershoot アンダーシュートを検出する
	 * @param lengthMin シュート長の最小(m)
	 * @param lengthMax シュート長の最大(m)
	 * @param checkInfo 検出結果の追加先
	 * @return 検出数
	 */
	static int detectShoot(DMPolyline[] target, DMPolyline[] refer, boolean isOvershoot, boolean isUndershoot,
			double lengthMin, double lengthMax, CheckInfo checkInfo) {
		// The network is built from the targets only and is used for the terminal-point test; the
		// tile is built from the references and answers the on-segment and intersection queries.
		NetWork netWork = DMPolylineUtil.createNetWork(target);
		CheckSegmentTile tile = DMPolylineUtil.createCheckSegmentTile(refer);
		int count = 0;
		// One Point4s is reused for every intersection query; each hit overwrites it, so its
		// values are read right after the call.
		Point4s cross = new Point4s();
		for (int i = 0; i < target.length; i++) {
			DMPolyline polyline = target[i];
			int n = polyline.getCount();
			// An element with fewer than two vertices has no end segment to give a direction.
			if (n < 2) {
				continue;
			}
			double[] x = polyline.getX();
			double[] y = polyline.getY();
			double[] z = polyline.getZ();
			// 始点側と終点側
			for (int side = 0; side < 2; side++) {
				// end is the terminal vertex and next its neighbour, so (dx, dy) points outward
				// from next to end.
				int end = (side == 0) ? 0 : n - 1;
				int next = (side == 0) ? 1 : n - 2;
				double dx = x[end] - x[next];
				double dy = y[end] - y[next];
				double length = Math.sqrt(dx * dx + dy * dy);
				// Coincident end vertices give zero length; skipping them avoids a division by
				// zero in the ratio below and an undefined direction.
				if (length <= 0.0) {
					continue;
				}
				// つながっている端点は対象外
				if (!netWork.isOnTerminalPoint(x[end], y[end]) || tile.isOnSegment(x[end], y[end], polyline)) {
					continue;
				}
				Point3d point = new Point3d(x[end], y[end], z[end]);
				// 端の線分が参照の線と交わる : オーバーシュート
				if (isOvershoot && tile.getIntersectionShoot(x[end], y[end], x[next], y[next], cross)) {
					double shoot = Math.sqrt((cross.x - x[end]) * (cross.x - x[end]) + (cross.y - y[end]) * (cross.y - y[end]));
					if (lengthMin <= shoot && shoot <= lengthMax) {
						// count++ passes the current count as a zero-based number and then
						// increments it.
						addShoot(true, side == 0, shoot, polyline, cross.getSource(), point, count++, checkInfo);
					}
				}
				// 端の線分を最大長だけ延ばすと参照の線と交わる : アンダーシュート
				if (isUndershoot) {
					// Scaling the outward vector by lengthMax / length makes the probe exactly
					// lengthMax long.
					double ratio = lengthMax / length;
					// Example: end (10,0), next (8,0), lengthMax 0.5 give length 2, ratio 0.25 and
					// a probe to (10.5,0); a reference crossing at x = 10.3 gives shoot 0.3. Both
					// tests run on their own, so one end can be counted as both overshoot and
					// undershoot.
					if (tile.getIntersectionShoot(x[end], y[end], x[end] + dx * ratio, y[end] + dy * ratio, cross)) {
						double shoot = Math.sqrt((cross.x - x[end]) * (cross.x - x[end]) + (cross.y - y[end]) * (cross.y - y[end]));
						if (lengthMin <= shoot && shoot <= lengthMax) {
							addShoot(false, side == 0, shoot, polyline, cross.getSource(), point, count++, checkInfo);
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * 検出結果を追加する
	 */
	private static void addShoot(boolean isOvershoot, boolean isFirst, double shoot, DMPolyline polyline, Object partner,
			Point3d point, int number, CheckInfo checkInfo) {
		// When AppOpt.hide returns true for this number, the entry gets null for the polyline and
		// the point, and the coordinate text is formatted with hide set.
		boolean hide = AppOpt.hide(number);
		// Overshoot lengths get a plus sign and undershoot lengths a minus sign, so the sign tells
		// the two apart in the list.
		String message = polyline.getFileName() + " : " + (isOvershoot ? "オーバーシュート" : "アンダーシュート")
				+ (isFirst ? " 始点側" : " 終点側")
				+ " シュート長(m) " + (isOvershoot ? "+" : "-") + Fmt.fmt(shoot, 4)
				+ " " + DMInfo.getCodeName(polyline);
		// cross.getSource() is a plain Object; the partner's code name is appended only when it is
		// a DMPolyline.
		if (partner instanceof DMPolyline) {
			message += " : " + DMInfo.getCodeName((DMPolyline) partner);
		}
		message += " " + Fmt.getCoord(point, hide);
		// Entries are numbered from 1 because the zero-based count is passed in.
		checkInfo.addInfo(number + 1, message, hide ? null : polyline, hide ? null : point);
	}
}
