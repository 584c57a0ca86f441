/*
 * Reuses JPGISMieShpToXml2Dialog unchanged; only the menu name differs, setting the title and
 * settings name, while help still opens the JPGISMieShpToXml2Dialog topic.
 */
package ixdefen.main.jpgis;

import ixdefen.main.AppMediator;

/**
 * シェープファイルからXMLへ変換 (その3) の ダイアログ<br>
 * 入力と出力の項目は (その2) と同じ。設定はメニュー名ごとに保存される
 */
class JPGISMieShpToXml3Dialog extends JPGISMieShpToXml2Dialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISMieShpToXml3Dialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
