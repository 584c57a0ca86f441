/*
 * Reuses ForestMiyazakiBoolean999Dialog unchanged. Its stored settings use the parent's fixed
 * action class name together with the menu name passed here.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * めがね線番での同一レコード化 の ダイアログ (項目は ForestMiyazakiBoolean999Dialog と同じ)
 */
class ForestMiyazakiCollectMeganeDialog extends ForestMiyazakiBoolean999Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiCollectMeganeDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
