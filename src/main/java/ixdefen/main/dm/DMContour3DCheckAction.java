/*
 * Checks three-dimensional contour polylines. For each line it takes the most frequent defined Z
 * as the line's elevation and reports vertices whose Z differs from it by more than a tolerance,
 * optionally also vertices with no Z. processDialog or initializeDialog must create the dialog
 * before process00 runs, because process00 reads every option from it. Findings go into checked1,
 * are combined with the OK-list CSV and checked2 through CheckedReadAction, and are written to the
 * report when requested.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.Arrays;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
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
 * 等高線点列３次元チェック
 * ３次元の等高線の点列の各点の標高値が、その等高線の標高値(点列で最も多い標高値)と合っているかチェックする
 */
public class DMContour3DCheckAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "等高線点列３次元チェック";

	/** 標高値なし */
	private static final double UNDEF_Z = -999.0;

	/** ダイアログ */
	private DMContour3DCheckDialog dmContour3DCheckDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMContour3DCheckAction(AppMediator appMediator) {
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
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMContour3DCheckDialog", appMediator.getLandFrame());
			return false;
		}
		// The report panel is brought forward before the modal dialog blocks; the return value is
		// the dialog's OK flag.
		appMediator.popReportPanel();
		createDialog(null, dmDataArray);
		dmContour3DCheckDialog.setVisible(true);
		return dmContour3DCheckDialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
		// No dialog is shown here. When there is no DM data the dialog is left as it was, and
		// process00 also returns early in that case.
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
		// Per-classification-code polyline counts, indexed by code, so codes must be below 10000.
		// They are recomputed on each call so the selection list reflects the current data.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// First use builds the dialog, whose constructor already reads settings from the file or
		// the default. Later uses only refresh the counts and reset the OK flag, and reread
		// settings only when a file is given.
		if (dmContour3DCheckDialog == null) {
			dmContour3DCheckDialog = new DMContour3DCheckDialog(MENU_NAME, Util.getClassName(), file, lineCount, extendDm, appMediator);
			dmContour3DCheckDialog.initialize(lineCount, extendDm);
			dmContour3DCheckDialog.pack();
			dmContour3DCheckDialog.setLocationToCenter(landFrame);
		} else {
			dmContour3DCheckDialog.initialize(lineCount, extendDm);
			if (file != null) {
				dmContour3DCheckDialog.updateIni(true, file);
			}
		}
	}

	@Override
	public boolean process00(CheckInfo checked1, CheckInfo checked2, CheckInfo confirm, Rect3d rect3d, GeoStateEdit edit) {
		DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
		if (dmDataArray == null) {
			return true;
		}
		boolean[] target = new boolean[10000];
		// Targets are either every code that DMInfo treats as a contour, or the codes ticked in
		// the selection dialog.
		if (dmContour3DCheckDialog.isTargetContour()) {
			for (int i = 0; i < target.length; i++) {
				target[i] = DMInfo.isContour(i);
			}
		} else {
			dmContour3DCheckDialog.getTargetCode(target);
		}
		DMPolyline[] polylines = DMDataUtil.gatherDmPolyline(target, dmDataArray);
		if (polylines == null) {
			landReport.report(Reportable.WARNING, "該当する線要素がありません");
			return true;
		}
		double toleranceZ = dmContour3DCheckDialog.getToleranceZ();
		boolean checkUndef = dmContour3DCheckDialog.isCheckUndef();
		landReport.report(Reportable.REPORT, "等高線の標高との差の許容値 = " + Fmt.fmt(toleranceZ, 3) + " m");
		landReport.report(Reportable.REPORT, (checkUndef ? " ■" : " □") + " 標高値のない点(-999)");
		int count = checkContour3D(polylines, toleranceZ, checkUndef, checked1);
		if (count == 0) {
			landReport.report(Reportable.GOODNEWS, "等高線の標高値と合わない点はありません");
		} else {
			landReport.report(Reportable.WARNING, "等高線の標高値と合わない点が" + count + "個あります");
		}
		CheckedReadAction.appendStatusOK(checked1, dmContour3DCheckDialog.getOkListCsv(), checked2, appMediator);
		if (dmContour3DCheckDialog.isReport()) {
			checked1.report(landReport);
		}
		return true;
	}

	/**
	 * ３次元の等高線の点列で、等高線の標高値(点列で最も多い標高値)との差が許容値を超える点と、
	 * 標高値のない点を検出する。すべての点に標高値がない等高線は対象外。
	 * @param polylines 等高線
	 * @param toleranceZ 標高差の許容値(m)
	 * @param checkUndef 標高値のない点も検出する
	 * @param checkInfo 検出結果の追加先
	 * @return 検出数
	 */
	static int checkContour3D(DMPolyline[] polylines, double toleranceZ, boolean checkUndef, CheckInfo checkInfo) {
		int count = 0;
		for (int i = 0; i < polylines.length; i++) {
			DMPolyline polyline = polylines[i];
			int n = polyline.getCount();
			// Deleted, two-dimensional and empty lines are skipped.
			if (polyline.isDeleted() || !polyline.is3D() || n < 1) {
				continue;
			}
			double[] x = polyline.getX();
			double[] y = polyline.getY();
			double[] z = polyline.getZ();
			double elevation = getElevation(n, z);
			// A line where no vertex has a Z is skipped entirely, even when checkUndef is on.
			if (elevation <= UNDEF_Z) {
				continue;
			}
			for (int k = 0; k < n; k++) {
				String message;
				if (z[k] <= UNDEF_Z) {
					if (!checkUndef) {
						continue;
					}
					message = "標高値のない点";
				} else if (Math.abs(z[k] - elevation) > toleranceZ) {
					message = "等高線の標高値と合わない点 差(m)=" + Fmt.fmt(z[k] - elevation, 3);
				} else {
					continue;
				}
				Point3d point = new Point3d(x[k], y[k], z[k]);
				// count is incremented before addInfo, so the first finding is numbered 1. When
				// AppOpt.hide is true for a finding, no polyline or point is attached and the
				// coordinate text is formatted with hide set.
				boolean hide = AppOpt.hide(count++);
				checkInfo.addInfo(count, polyline.getFileName() + " : " + message + " " + DMInfo.getCodeName(polyline)
						+ " 等高線の標高値 " + Fmt.fmtZ(elevation) + " 点番号 " + (k + 1) + " " + Fmt.getCoord(point, hide),
						hide ? null : polyline, hide ? null : point);
			}
		}
		return count;
	}

	/**
	 * 等高線の標高値 : 標高値のある点で最も多い標高値 (同数なら小さい方、標高値のある点がなければ -999)
	 */
	private static double getElevation(int n, double[] z) {
		double[] valid = new double[n];
		int m = 0;
		for (int k = 0; k < n; k++) {
			if (z[k] > UNDEF_Z) {
				valid[m++] = z[k];
			}
		}
		if (m == 0) {
			return UNDEF_Z;
		}
		// Sorting only the defined values places equal values next to each other, so each run
		// length below is that value's frequency.
		Arrays.sort(valid, 0, m);
		double best = valid[0];
		int bestRun = 0;
		for (int k = 0; k < m;) {
			int j = k;
			while (j < m && valid[j] == valid[k]) {
				j++;
			}
			// Example: valid {10, 10, 12, 12} gives runs of 2 and 2. The strict comparison keeps
			// the first run, so 10 is returned.
			if (j - k > bestRun) {
				bestRun = j - k;
				best = valid[k];
			}
			k = j;
		}
		return best;
	}
}
