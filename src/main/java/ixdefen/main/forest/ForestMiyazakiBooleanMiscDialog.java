/*
 * Reuses ForestMiyazakiBoolean999Dialog unchanged. Its stored settings use the parent's fixed
 * action class name together with the menu name passed here.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * 林種・樹種・林齢などによる統合 の ダイアログ (項目は ForestMiyazakiBoolean999Dialog と同じ)
 */
class ForestMiyazakiBooleanMiscDialog extends ForestMiyazakiBoolean999Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiBooleanMiscDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
