/*
 * Reuses ForestMiyazakiBoolean999Dialog as is, forwarding the menu name and mediator, so every
 * field and handler here is inherited from that class.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * 小班のSHOIDを再セット の ダイアログ (項目は ForestMiyazakiBoolean999Dialog と同じ)
 */
class ForestMiyazakiResetShoidDialog extends ForestMiyazakiBoolean999Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestMiyazakiResetShoidDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
