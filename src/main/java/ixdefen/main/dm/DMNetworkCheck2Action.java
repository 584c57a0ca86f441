/*
 * Checks whether each free end of the chosen target faces and lines meets a reference line, and
 * reports every end that does not. processDialog and initializeDialog both create or refresh the
 * single DMNetworkCheck2Dialog kept in a field. process00 reads its options, so when data exists
 * one of those two must have run first. process00 turns the options into per-code masks, gathers
 * the polylines and hands them to checkTerminal, which does the geometry and fills checked1.
 * process00 then writes the summary, merges the OK-list CSV and optionally prints the findings.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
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
 * ネットワークチェック(組み合わせ)
 * 対象の分類コードの面・線の端点(対象どうしでつながっていない端点)が、参照の分類コードの線につながっているかチェックする
 */
public class DMNetworkCheck2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "ネットワークチェック(組み合わせ)";

	/** ダイアログ */
	private DMNetworkCheck2Dialog dmNetworkCheck2Dialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMNetworkCheck2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		// With no data, an explanatory dialog is shown and false is returned without creating or
		// showing the options dialog.
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMNetworkCheck2Dialog", appMediator.getLandFrame());
			return false;
		}
		appMediator.popReportPanel();
		createDialog(null, dmDataArray);
		// The dialog is modal, so isOK is read only after OK or Cancel has closed it.
		dmNetworkCheck2Dialog.setVisible(true);
		return dmNetworkCheck2Dialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
		super.measureInitialize();
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		// With no data the dialog is left as it was, which may still be null.
		if (dmDataArray == null) {
			return;
		}
		createDialog(file, dmDataArray);
	}

	/**
	 * ダイアログを作る(2回目以降は分類コードの要素数を更新する)
	 */
	private void createDialog(File file, DMData[] dmDataArray) {
		// Counts polylines per class code into a 10000-entry array so both selectors show current
		// counts.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first use creates the dialog, whose constructor loads the given file or the default
		// settings. Later uses keep the same instance and its current control state, and reload
		// settings only when a file is given.
		if (dmNetworkCheck2Dialog == null) {
			dmNetworkCheck2Dialog = new DMNetworkCheck2Dialog(MENU_NAME, Util.getClassName(), file, lineCount, extendDm, appMediator);
			dmNetworkCheck2Dialog.initialize(lineCount, extendDm);
			dmNetworkCheck2Dialog.pack();
			dmNetworkCheck2Dialog.setLocationToCenter(landFrame);
		} else {
			dmNetworkCheck2Dialog.initialize(lineCount, extendDm);
			if (file != null) {
				dmNetworkCheck2Dialog.updateIni(true, file);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit edit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean[] target = new boolean[10000];
		boolean[] refer = new boolean[10000];
		// In all-mode a code is included only if it has at least one polyline. Otherwise every
		// entry starts false and the dialog's selection fills it in. Example: lineCount[12] = 3
		// and lineCount[13] = 0 give target[12] = true and target[13] = false.
		for (int i = 0; i < lineCount.length; i++) {
			target[i] = dmNetworkCheck2Dialog.isTargetAll() && lineCount[i] > 0;
			refer[i] = dmNetworkCheck2Dialog.isReferAll() && lineCount[i] > 0;
		}
		if (!dmNetworkCheck2Dialog.isTargetAll()) {
			dmNetworkCheck2Dialog.getTargetCode(target);
		}
		if (!dmNetworkCheck2Dialog.isReferAll()) {
			dmNetworkCheck2Dialog.getReferCode(refer);
		}
		DMPolyline[] targetPolylines = DMDataUtil.gatherDmPolyline(target, dmDataArray);
		// A null gather result for either set is reported as a warning and still returns true, the
		// same value a completed check returns.
		if (targetPolylines == null) {
			landReport.report(Reportable.WARNING, "対象の分類コードの面・線要素がありません");
			return true;
		}
		DMPolyline[] referPolylines = DMDataUtil.gatherDmPolyline(refer, dmDataArray);
		if (referPolylines == null) {
			landReport.report(Reportable.WARNING, "参照の分類コードの面・線要素がありません");
			return true;
		}
		double gapDistance = dmNetworkCheck2Dialog.getGapDistance();
		boolean ignoreOnSheet = dmNetworkCheck2Dialog.isIgnoreOnSheet();
		landReport.report(Reportable.REPORT, "参照の線との隙間を調べる距離 = " + Fmt.fmt(gapDistance, 3) + " m");
		landReport.report(Reportable.REPORT, (ignoreOnSheet ? " ■" : " □") + " 図郭線上の端点は対象外");
		int count = checkTerminal(targetPolylines, referPolylines, gapDistance, ignoreOnSheet, checked1);
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "参照の線につながっていない端点はありません");
		} else {
			landReport.report(Reportable.WARNING, "参照の線につながっていない端点が" + count + "個あります");
		}
		// Runs after detection and before the optional report, passing both check lists and the
		// OK-list path from the dialog.
		CheckedReadAction.appendStatusOK(checked1, dmNetworkCheck2Dialog.getOkListCsv(), checked2, appMediator);
		if (dmNetworkCheck2Dialog.isReport()) {
			checked1.report(landReport);
		}
		return true;
	}

	/**
	 * 対象の面・線の端点のうち、対象どうしでつながっておらず、参照の線の上にもない端点を検出する。
	 * 指定距離以内に参照の線があれば、その隙間の距離も示す。
	 * @param target 対象の面・線
	 * @param refer 参照の面・線 (自分自身の線分上の端点はつながりとしない)
	 * @param gapDistance 参照の線との隙間を調べる距離(m)
	 * @param ignoreOnSheet 図郭線上の端点は対象外
	 * @param checkInfo 検出結果の追加先
	 * @return 検出数
	 */
	static int checkTerminal(DMPolyline[] target, DMPolyline[] refer, double gapDistance, boolean ignoreOnSheet,
			CheckInfo checkInfo) {
		// Targets form the connectivity network and references fill a segment tile. Both are built
		// once per call and reused for every endpoint.
		NetWork netWork = DMPolylineUtil.createNetWork(target);
		CheckSegmentTile tile = DMPolylineUtil.createCheckSegmentTile(refer);
		double tolerance = Geom2d.getMapTolerance099();
		int count = 0;
		ArrayList nearList = new ArrayList(10);
		for (int i = 0; i < target.length; i++) {
			DMPolyline polyline = target[i];
			int n = polyline.getCount();
			// A polyline with fewer than two points has no distinct ends and is skipped.
			if (n < 2) {
				continue;
			}
			double[] x = polyline.getX();
			double[] y = polyline.getY();
			double[] z = polyline.getZ();
			DMData dmData = polyline.getDmData();
			Rect2d sheetRect = (dmData == null) ? null : dmData.getSheetRect();
			// Side 0 checks the first point and side 1 the last; for a two-point line these are
			// indices 0 and 1.
			for (int side = 0; side < 2; side++) {
				int end = (side == 0) ? 0 : n - 1;
				// An end is dropped when the network does not report it as a terminal point, or
				// when it lies on a reference segment. The polyline itself is passed so its own
				// segments do not count as a connection.
				if (!netWork.isOnTerminalPoint(x[end], y[end]) || tile.isOnSegment(x[end], y[end], polyline)) {
					continue;
				}
				// Ends on the sheet boundary, within the map tolerance, are skipped only when the
				// option is on and the polyline's data has a sheet rectangle.
				if (ignoreOnSheet && sheetRect != null && sheetRect.isOn(x[end], y[end], tolerance)) {
					continue;
				}
				Point3d point = new Point3d(x[end], y[end], z[end]);
				// count is incremented here, so hide sees the previous total while addInfo
				// receives the new one. The first finding calls hide(0) and is added as number 1.
				boolean hide = AppOpt.hide(count++);
				String message = polyline.getFileName() + " : 参照の線につながっていない端点"
						+ (side == 0 ? " 始点 " : " 終点 ") + DMInfo.getCodeName(polyline);
				// 指定距離以内で最寄りの参照の線(自分自身は除く)
				tile.pickSegmentByCircle(x[end], y[end], gapDistance, nearList);
				// gap2 holds a squared distance. getNearestPoint leaves its result in the shared
				// static Geom2d.distance2, which must be read before any other Geom2d call.
				// Segments whose source is this same polyline are skipped.
				double gap2 = Double.POSITIVE_INFINITY;
				Object nearSource = null;
				for (int k = 0; k < nearList.size(); k++) {
					Segment3p segment = (Segment3p) nearList.get(k);
					if (segment.getSource() == polyline) {
						continue;
					}
					Point3d p0 = segment.getInit();
					Point3d p1 = segment.getTerm();
					Geom2d.getNearestPoint(x[end], y[end], p0.x, p0.y, p1.x, p1.y);
					if (Geom2d.distance2 < gap2) {
						gap2 = Geom2d.distance2;
						nearSource = segment.getSource();
					}
				}
				// The gap is appended only when a segment of another polyline was picked, as the
				// square root of the best squared distance; for example, 0.25 is printed as 0.500.
				if (nearSource != null) {
					message += " 隙間(m)=" + Fmt.fmt(Math.sqrt(gap2), 3);
					if (nearSource instanceof DMPolyline) {
						message += " : " + DMInfo.getCodeName((DMPolyline) nearSource);
					}
				}
				// For a hidden finding, the coordinates are formatted with hide set and no
				// polyline or point is attached.
				checkInfo.addInfo(count, message + " " + Fmt.getCoord(point, hide), hide ? null : polyline, hide ? null : point);
			}
		}
		return count;
	}
}
