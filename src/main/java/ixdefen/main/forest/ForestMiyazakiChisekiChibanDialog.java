/*
 * Used by ForestMiyazakiChisekiChibanAction, which calls the inherited initialize,
 * setLocationToCenter, isOK and getIndexChiseki. This class only forwards its constructor
 * arguments.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * 地籍に地番1を付加 の ダイアログ (項目は ForestAddChimokumeisyouDialog と同じ)
 */
class ForestMiyazakiChisekiChibanDialog extends ForestAddChimokumeisyouDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiChisekiChibanDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
