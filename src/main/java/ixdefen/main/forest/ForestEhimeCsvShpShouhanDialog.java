/*
 * Same dialog as the cadastre CSV-to-shapefile one under its own type; the inherited constructor
 * sets the same settings key, so both share saved paths.
 */
package ixdefen.main.forest;

import javax.swing.JFrame;

import ixdefen.main.AppMediator;

/**
 * 愛媛県小班CSV-SHP の ダイアログ (項目は ForestEhimeCsvShpChisekiDialog と同じ)
 */
class ForestEhimeCsvShpShouhanDialog extends ForestEhimeCsvShpChisekiDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestEhimeCsvShpShouhanDialog(String menuName, AppMediator appMediator, JFrame frame) {
		super(menuName, appMediator, frame);
	}
}
