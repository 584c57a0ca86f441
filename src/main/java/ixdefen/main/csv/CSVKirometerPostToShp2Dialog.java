/*
 * Gives the line conversion a dialog with the point version's fields, validation and settings
 * handling, passing menuName through as title and settings key.
 */
package ixdefen.main.csv;

import ixdefen.main.AppMediator;

/**
 * キロポストのCSVから変換(線) の ダイアログ
 * <p>
 * 項目は CSVKirometerPostToShp1Dialog と同じ (設定はメニュー名ごとに保存される)。
 */
class CSVKirometerPostToShp2Dialog extends CSVKirometerPostToShp1Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVKirometerPostToShp2Dialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
