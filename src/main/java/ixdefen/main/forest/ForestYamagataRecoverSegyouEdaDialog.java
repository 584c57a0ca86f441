/*
 * Reuses the whole ForestYamagataCheckSegyouDialog form under its own class and serial version,
 * passing the menu name, mediator and frame straight to that constructor.
 */
package ixdefen.main.forest;

import javax.swing.JFrame;

import ixdefen.main.AppMediator;

/**
 * 新施業のO_EDA復元 の ダイアログ (項目は ForestYamagataCheckSegyouDialog と同じ)
 */
class ForestYamagataRecoverSegyouEdaDialog extends ForestYamagataCheckSegyouDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 * @param frame 親のframe (ファイル選択の親)
	 */
	ForestYamagataRecoverSegyouEdaDialog(String menuName, AppMediator appMediator, JFrame frame) {
		super(menuName, appMediator, frame);
	}
}
