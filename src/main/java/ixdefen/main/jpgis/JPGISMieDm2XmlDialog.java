/*
 * Adds no members of its own to JPGISConvertDm2XmlDialog; the constructor only passes the menu
 * name and AppMediator on to the superclass constructor.
 */
package ixdefen.main.jpgis;

import ixdefen.main.AppMediator;

/**
 * DMからXMLへ変換 (三重県) の ダイアログ<br>
 * 入力と出力の項目は JPGISConvertDm2XmlDialog と同じ。設定はメニュー名ごとに保存される
 */
class JPGISMieDm2XmlDialog extends JPGISConvertDm2XmlDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	JPGISMieDm2XmlDialog(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}
}
