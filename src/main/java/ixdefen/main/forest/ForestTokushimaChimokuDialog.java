/*
 * Reuses every control and behaviour of ForestAddChimokumeisyouDialog unchanged, passing the menu
 * name and AppMediator straight through; only the type differs.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * 地籍に地目名称を付加(徳島県) の ダイアログ (項目は ForestAddChimokumeisyouDialog と同じ)
 */
class ForestTokushimaChimokuDialog extends ForestAddChimokumeisyouDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestTokushimaChimokuDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
