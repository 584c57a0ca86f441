/*
 * Reuses ForestMiyazakiBoolean999Dialog unchanged. Its stored settings use the parent's fixed
 * action class name together with the menu name passed here.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * 小班の森林簿情報01を横コピー の ダイアログ (項目は ForestMiyazakiBoolean999Dialog と同じ)
 */
class ForestMiyazakiCopy01ToNnDialog extends ForestMiyazakiBoolean999Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiCopy01ToNnDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
