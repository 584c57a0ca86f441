/*
 * Runs the menu action for the area-rounding option. It shows one LF2OptionDialog, created on
 * first use and reused afterwards, and on OK stores the choice in a static flag and reports it.
 * isCalcAtrAreaNormal is the static accessor for other code. On first use it reads the saved
 * choice from the dialog's settings file and defaults to true, so the choice applies even if the
 * menu was never opened.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.swing.DialogInit;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * 地籍フォーマット2000のオプション設定
 * 筆属性の地積を筆・長狭物図形の面積から設定するときの端数の扱いを設定する。
 * 設定はダイアログの設定ファイルに保存され、次の起動でも使われる。
 */
public class LF2OptionAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "地籍フォーマット2000のオプション設定";

	/** ダイアログが保存する「通常」のキー */
	private static final String KEY_CALC_ATR_AREA_NORMAL = "jRadioButtonCalcAtrAreaNormal";

	/** 地積の計算が通常か (null は未読み込み) */
	private static Boolean calcAtrAreaNormal = null;

	private AppMediator appMediator;
	private LF2OptionDialog lf2OptionDialog;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public LF2OptionAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * ダイアログを表示し、OKなら設定を変更する
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		LandFrame landFrame = appMediator.getLandFrame();
		if (lf2OptionDialog == null) {
			// On first use the constructor loads the saved selection, then the dialog is packed
			// and centred once. Later openings only reset isOK and keep the dialog's position.
			lf2OptionDialog = new LF2OptionDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			lf2OptionDialog.initialize();
			lf2OptionDialog.pack();
			lf2OptionDialog.setLocationToCenter(landFrame);
		} else {
			lf2OptionDialog.initialize();
		}
		// Blocks until OK or Cancel disposes the dialog, because the dialog is modal.
		lf2OptionDialog.setVisible(true);
		if (!lf2OptionDialog.isOK()) {
			return;
		}
		// On OK the dialog has already saved its settings. Updating the cache here makes later
		// calls see the new choice without reading the file again.
		setCalcAtrAreaNormal(lf2OptionDialog.isCalcAtrAreaNormal());
		appMediator.getLandReport().report(Reportable.REPORT, MENU_NAME + " 地積の計算="
				+ (isCalcAtrAreaNormal() ? "通常" : "すべての筆で小数点以下2桁未満を切り捨て"));
	}

	/**
	 * 地積の計算を設定する
	 * @param isNormal 通常の場合true、すべての筆で切り捨てる場合false
	 */
	static void setCalcAtrAreaNormal(boolean isNormal) {
		calcAtrAreaNormal = Boolean.valueOf(isNormal);
	}

	/**
	 * 地積の計算が通常(所在状態が3,5,6の筆だけ小数点以下2桁未満を切り捨て)か。
	 * まだ設定していなければ、ダイアログの設定ファイルから読む(無ければ通常)
	 * @return 通常の場合true、すべての筆で切り捨てる場合false
	 */
	public static boolean isCalcAtrAreaNormal() {
		// The file is read only once; after that the cached value is returned until
		// setCalcAtrAreaNormal changes it.
		if (calcAtrAreaNormal == null) {
			DialogInit dialogInit = new DialogInit(MENU_NAME);
			dialogInit.readFile();
			calcAtrAreaNormal = Boolean.valueOf(dialogInit.getBoolean(KEY_CALC_ATR_AREA_NORMAL, true));
		}
		return calcAtrAreaNormal.booleanValue();
	}
}
