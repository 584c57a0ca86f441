/*
 * Adds nothing to ForestAddChimokumeisyouDialog. The menu name and mediator go straight to its
 * constructor, so all fields and behaviour come from there.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * 地籍に地目名称を付加(宮崎県) の ダイアログ (項目は ForestAddChimokumeisyouDialog と同じ)
 */
class ForestMiyazakiChimokuDialog extends ForestAddChimokumeisyouDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiChimokuDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
