/*
 * Side panel of the file chooser for opening LEM as an image, which reuses the elevation tint
 * panel and exposes its settings under shorter names.
 */
package ixdefen.main.lem;

import ixdefen.main.AppMediator;
import ixdefen.main.swing.SwingElevationTints0Panel;

/**
 * 開く LEM(画像表示) のファイル選択の付属パネル。段彩の彩度と範囲(全体なら選んだ全ファイルの標高の範囲)を指定する
 */
class LEMReadToImagePanel extends SwingElevationTints0Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param menuName メニュー名(設定の保存名)
	 * @param appMediator 仲介
	 */
	LEMReadToImagePanel(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	/**
	 * 設定ファイルを読む(true)、または設定ファイルに保存する(false)
	 */
	void updateIni(boolean isRead) {
		updateIni(isRead, null);
	}

	/**
	 * 段彩の範囲が全体(選んだファイルの標高の範囲に合わせる)の場合 true
	 */
	boolean isSaturationAuto() {
		// Delegates to the inherited isSaturationAltitudeWhole, so both names report the same
		// setting.
		return isSaturationAltitudeWhole();
	}
}
