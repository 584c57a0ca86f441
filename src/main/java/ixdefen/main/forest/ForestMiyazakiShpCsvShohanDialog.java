/*
 * Opens the ForestEhimeCsvShpChisekiDialog form under its own title and menu name, adding no
 * fields or behaviour.
 */
package ixdefen.main.forest;

import javax.swing.JFrame;

import ixdefen.main.AppMediator;

/**
 * 宮崎県小班SHP-CSV の ダイアログ (項目は ForestEhimeCsvShpChisekiDialog と同じ)
 */
class ForestMiyazakiShpCsvShohanDialog extends ForestEhimeCsvShpChisekiDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestMiyazakiShpCsvShohanDialog(String menuName, AppMediator appMediator, JFrame frame) {
		// All controls, settings handling and validation come from the parent class.
		super(menuName, appMediator, frame);
	}
}
