/*
 * Checks DM area and line elements whose start and end should meet in plan, and reports those
 * whose ends differ. processDialog or initializeDialog must run first, because both create the
 * shared DMSameTermDialog that process00 reads its options from. process00 then flattens the check
 * data into polylines and hands them to checkSameTerm, which appends each finding to the
 * CheckInfo. Counts, the chosen options and the optional per-item listing are written to
 * landReport.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 始点と終点の一致チェック
 * 始点と終点が一致すべき面・線(建物など、DMInfo.isSameTerm で判定)で、始点と終点が一致しないものを検出する
 */
public class DMSameTermAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "始点と終点の一致チェック";

	/** ダイアログ */
	private DMSameTermDialog dmSameTermDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMSameTermAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示する
	 * @return OKならtrue
	 */
	@Override
	public boolean processDialog() {
		// Without check data no dialog is created, and the user only sees a message.
		if (appMediator.getDmDataArrayForCheck() == null) {
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMSameTermDialog", appMediator.getLandFrame());
			return false;
		}
		appMediator.popReportPanel();
		createDialog(null);
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it; isOK then
		// tells which button closed it.
		dmSameTermDialog.setVisible(true);
		return dmSameTermDialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
		// Batch path: the options come from the given settings file, and the dialog is never
		// shown.
		super.measureInitialize();
		createDialog(file);
	}

	/**
	 * ダイアログを作る
	 */
	private void createDialog(File file) {
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds the dialog, whose constructor reads the given file or, when it is
		// null, the default settings. Later calls only clear the OK flag, and reread settings only
		// when a file is passed, so an interactive reopen keeps the last choices.
		if (dmSameTermDialog == null) {
			dmSameTermDialog = new DMSameTermDialog(MENU_NAME, Util.getClassName(), file, appMediator);
			dmSameTermDialog.initialize();
			dmSameTermDialog.pack();
			dmSameTermDialog.setLocationToCenter(landFrame);
		} else {
			dmSameTermDialog.initialize();
			if (file != null) {
				dmSameTermDialog.updateIni(true, file);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit edit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		DMPolyline[] polylines = DMDataUtil.getDmPolylineArray(dmDataArray);
		if (polylines == null || polylines.length == 0) {
			landReport.report(Reportable.WARNING, "面・線要素がありません");
			return true;
		}
		// Relies on the dialog that processDialog or initializeDialog created; if neither has run,
		// this throws NullPointerException.
		boolean isDetail = dmSameTermDialog.isJudgeDetail();
		boolean ignoreOnSheet = dmSameTermDialog.isIgnoreOnSheet();
		landReport.report(Reportable.REPORT, isDetail ? "分類コード・図形区分・間断区分・地図情報レベルで判定する" : "分類コードで判定する");
		// The filled square marks the option as on, the empty square as off.
		landReport.report(Reportable.REPORT, (ignoreOnSheet ? " ■" : " □") + " 始点と終点が図郭線上にある線は対象外");
		int count = checkSameTerm(polylines, isDetail, ignoreOnSheet, checked1);
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "始点と終点が一致しない要素はありません");
		} else {
			landReport.report(Reportable.WARNING, "始点と終点が一致しない要素が" + count + "個あります");
		}
		CheckedReadAction.appendStatusOK(checked1, dmSameTermDialog.getOkListCsv(), checked2, appMediator);
		if (dmSameTermDialog.isReport()) {
			checked1.report(landReport);
		}
		return true;
	}

	/**
	 * 始点と終点が一致すべき面・線のうち、始点と終点(平面の位置)が一致しないものを検出する
	 * @param polylines 面・線
	 * @param isDetail 図形区分・間断区分・地図情報レベルも判定に使う
	 * @param ignoreOnSheet 始点と終点がともに図郭線上にある線(図郭で切れた線)は対象外
	 * @param checkInfo 検出結果の追加先
	 * @return 検出数
	 */
	static int checkSameTerm(DMPolyline[] polylines, boolean isDetail, boolean ignoreOnSheet, CheckInfo checkInfo) {
		// Used only for the sheet-frame test below.
		double tolerance = Geom2d.getMapTolerance099();
		int count = 0;
		for (int i = 0; i < polylines.length; i++) {
			DMPolyline polyline = polylines[i];
			int n = polyline.getCount();
			// Deleted elements are skipped. Fewer than two vertices leaves no separate start and
			// end, and the check also keeps x[n - 1] in range.
			if (polyline.isDeleted() || n < 2) {
				continue;
			}
			DMData dmData = polyline.getDmData();
			// Without DMData the map level falls back to 0 and there is no sheet rectangle, so the
			// sheet exemption below cannot apply.
			int mapLevel = (dmData == null) ? 0 : dmData.getMapLevel();
			if (!DMInfo.isSameTerm(isDetail, mapLevel, polyline.getHiddenKind(), polyline.getClassCode(),
					polyline.getFigureKind())) {
				continue;
			}
			// Elements already closed in plan pass the check.
			if (polyline.isClosed2D()) {
				continue;
			}
			double[] x = polyline.getX();
			double[] y = polyline.getY();
			double[] z = polyline.getZ();
			Rect2d sheetRect = (dmData == null) ? null : dmData.getSheetRect();
			// The line is exempt only when both ends lie on the sheet frame within tolerance; a
			// line with just one end on the frame is still reported.
			if (ignoreOnSheet && sheetRect != null && sheetRect.isOn(x[0], y[0], tolerance)
					&& sheetRect.isOn(x[n - 1], y[n - 1], tolerance)) {
				continue;
			}
			// Planar distance between the two ends, with Z ignored; a start at (0,0) and an end at
			// (3,4) give 5.
			double gap = Math.sqrt((x[n - 1] - x[0]) * (x[n - 1] - x[0]) + (y[n - 1] - y[0]) * (y[n - 1] - y[0]));
			Point3d point = new Point3d(x[0], y[0], z[0]);
			// AppOpt.hide receives the zero-based count before the increment, while addInfo gets
			// the new one-based number: the first finding calls hide(0) and is added as 1. When
			// hide is true, the entry carries no polyline, point or 3D geometry.
			boolean hide = AppOpt.hide(count++);
			checkInfo.addInfo(count, polyline.getFileName() + " : 始点と終点が一致しない " + DMInfo.getMessage(polyline, false)
					+ " 始点と終点の距離(m)=" + Fmt.fmt(gap, 3) + " " + Fmt.getCoord(point, hide),
					hide ? null : polyline, hide ? null : point, hide ? null : polyline.createPolyline3d());
		}
		return count;
	}
}
