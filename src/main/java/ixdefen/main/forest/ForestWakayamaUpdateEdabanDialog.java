/*
 * Reuses every control and behaviour of ForestMiyazakiBoolean999Dialog unchanged, passing the menu
 * name and AppMediator straight through; only the type differs.
 */
package ixdefen.main.forest;

import ixdefen.main.AppMediator;

/**
 * 枝番のチェックと更新 の ダイアログ (項目は ForestMiyazakiBoolean999Dialog と同じ)
 */
class ForestWakayamaUpdateEdabanDialog extends ForestMiyazakiBoolean999Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestWakayamaUpdateEdabanDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
