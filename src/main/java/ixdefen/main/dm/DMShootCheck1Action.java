/*
 * Runs the shoot check with separate sets: ends of polylines with the target class codes are
 * tested against lines with the reference class codes. The settings dialog is managed as in the
 * single-set action: created once, refreshed with per-code counts before each run, and filled from
 * a file in batch runs. Detection and reporting go to DMShootCheck0Action.checkShoot, so the
 * connection, length-range and numbering rules are the same in both checks. process00 builds one
 * class-code mask per side, gathers each side's polylines and stops with a warning if either side
 * is empty.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * オーバーシュート・アンダーシュート(組み合わせ)
 * 対象の分類コードの面・線の端点が、参照の分類コードの線を少し越えている所と
 * 少し届いていない所を検出する
 */
public class DMShootCheck1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "オーバーシュート・アンダーシュート(組み合わせ)";

	/** ダイアログ */
	private DMShootCheck1Dialog dmShootCheck1Dialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public DMShootCheck1Action(AppMediator appMediator) {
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
			OkHelpDialog.showDialog(menuName, "DMデータがありません", "DMShootCheck1Dialog", appMediator.getLandFrame());
			return false;
		}
		appMediator.popReportPanel();
		createDialog(null, dmDataArray);
		dmShootCheck1Dialog.setVisible(true);
		return dmShootCheck1Dialog.isOK();
	}

	/**
	 * ダイアログを設定ファイルで初期化する (バッチ処理用)
	 * @param file 設定ファイル
	 * @param reportable 出力先
	 */
	void initializeDialog(File file, Reportable reportable) {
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
		// Counts per class code (indexes below 10000), shared by both selection lists.
		int[] lineCount = new int[10000];
		DMDataUtil.getClassCodeCountPolyline(dmDataArray, lineCount);
		boolean extendDm = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// Created once and kept so settings persist; later calls refresh counts, clear the OK flag
		// and reread settings only when a file is given.
		if (dmShootCheck1Dialog == null) {
			dmShootCheck1Dialog = new DMShootCheck1Dialog(MENU_NAME, Util.getClassName(), file, lineCount, extendDm, appMediator);
			dmShootCheck1Dialog.initialize(lineCount, extendDm);
			dmShootCheck1Dialog.pack();
			dmShootCheck1Dialog.setLocationToCenter(landFrame);
		} else {
			dmShootCheck1Dialog.initialize(lineCount, extendDm);
			if (file != null) {
				dmShootCheck1Dialog.updateIni(true, file);
			}
		}
	}

	/**
	 * Builds target and reference masks, checks target ends against reference lines, applies the
	 * OK-list CSV through appendStatusOK and prints checked1 if asked; it returns true in every
	 * path.
	 */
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
		// With "all" chosen, a code is included only if it has at least one polyline; otherwise
		// the slot stays false here and is filled from the dialog's selection below.
		for (int i = 0; i < lineCount.length; i++) {
			target[i] = dmShootCheck1Dialog.isTargetAll() && lineCount[i] > 0;
			refer[i] = dmShootCheck1Dialog.isReferAll() && lineCount[i] > 0;
		}
		if (!dmShootCheck1Dialog.isTargetAll()) {
			dmShootCheck1Dialog.getTargetCode(target);
		}
		if (!dmShootCheck1Dialog.isReferAll()) {
			dmShootCheck1Dialog.getReferCode(refer);
		}
		DMPolyline[] targetPolylines = DMDataUtil.gatherDmPolyline(target, dmDataArray);
		// Each side is checked separately so the warning says whether targets or references are
		// missing.
		if (targetPolylines == null) {
			landReport.report(Reportable.WARNING, "対象の分類コードの面・線要素がありません");
			return true;
		}
		DMPolyline[] referPolylines = DMDataUtil.gatherDmPolyline(refer, dmDataArray);
		if (referPolylines == null) {
			landReport.report(Reportable.WARNING, "参照の分類コードの面・線要素がありません");
			return true;
		}
		// A code chosen on both sides makes its polylines act as both target and reference.
		DMShootCheck0Action.checkShoot(targetPolylines, referPolylines,
				dmShootCheck1Dialog.isOvershoot(), dmShootCheck1Dialog.isUndershoot(),
				dmShootCheck1Dialog.getShootLengthMin(), dmShootCheck1Dialog.getShootLengthMax(), checked1, landReport);
		CheckedReadAction.appendStatusOK(checked1, dmShootCheck1Dialog.getOkListCsv(), checked2, appMediator);
		if (dmShootCheck1Dialog.isReport()) {
			checked1.report(landReport);
		}
		return true;
	}
}
