/*
 * Dialog for updating the 新施業 zoning; it adds nothing of its own and takes every control, check
 * and getter from ForestKouchiLongReserveFlagDialog.
 */
package ixdefen.main.forest;

import javax.swing.JFrame;

import ixdefen.main.AppMediator;

/**
 * 新施業のゾーニングを更新 の ダイアログ (項目は ForestKouchiLongReserveFlagDialog と同じ)
 */
class ForestKouchiUpdateZooningDialog extends ForestKouchiLongReserveFlagDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestKouchiUpdateZooningDialog(String menuName, AppMediator appMediator, JFrame frame) {
		super(menuName, appMediator, frame);
	}
}
