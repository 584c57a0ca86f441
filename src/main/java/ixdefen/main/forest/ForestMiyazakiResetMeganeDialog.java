/*
 * Reuses ForestMiyazakiBoolean999Dialog unchanged, passing it the menu name and mediator, so its
 * fields and behaviour come entirely from that parent class.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * 小班のめがね線番をセット の ダイアログ (項目は ForestMiyazakiBoolean999Dialog と同じ)
 */
class ForestMiyazakiResetMeganeDialog extends ForestMiyazakiBoolean999Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiResetMeganeDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
