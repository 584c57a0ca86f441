/*
 * Builds the "変換" submenu for four key types, and creates new action objects on each call. The GML
 * menu (21) and the JPGIS-XML menu (26) both end with the XML-to-shapefile action under its
 * default menu name. The Mie menu (28) adds checks after a separator. The Sabo menu (29) reuses
 * the shapefile-to-XML action of menu 26.
 */
package ixdefen.main.jpgis;

import javax.swing.JMenu;

import ixdefen.main.AppMediator;
import ixdefen.main.gml.GMLToyohashiShpToXml2Action;

/**
 * JPGIS-XMLの変換のメニューを作る (LandMenuBar からキー種別ごとに呼ばれる)
 * <p>
 * キー種別 21 (GML作成)、26 (JPGIS-XML変換)、28 (三重県XML作成)、29 (砂防XML) の「変換」メニュー。
 * LandMenuBar の他のメニュー（ファイル・ツール・チェック）にある JPGIS-XML の処理は加えない。
 * enabled は LandMenuBar から渡される値で、どのメニューも同じ項目を持つ。
 */
public class JPGISUtil {

	/**
	 * Private constructor, so the class is used only through its static methods.
	 */
	private JPGISUtil() {
	}

	/**
	 * GMLの変換 (キー種別21)。シェープファイルから共用空間GML、読み込んだGML-XMLをシェープファイルにする
	 * @param appMediator AppMediator
	 * @param enabled LandMenuBar から渡される値
	 * @return メニュー
	 */
	public static JMenu createMenuConvert_GML_T(AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("変換");
		menu.add(new GMLToyohashiShpToXml2Action(appMediator));
		menu.addSeparator();
		// The same action with the same default name appears in createMenuConvert, but as a
		// separate instance.
		menu.add(new JPGISConvertXml2ShpAction(JPGISConvertXml2ShpAction.MENU_NAME_DEFAULT, appMediator));
		return menu;
	}

	/**
	 * JPGIS-XMLの変換 (キー種別26)。DM・シェープファイルからXML、XMLからシェープファイル
	 * @param appMediator AppMediator
	 * @param enabled LandMenuBar から渡される値
	 * @return メニュー
	 */
	public static JMenu createMenuConvert(AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("変換");
		menu.add(new JPGISConvertDm2XmlAction(appMediator));
		menu.add(new JPGISConvertShp2XmlAction(appMediator));
		menu.addSeparator();
		menu.add(new JPGISConvertXml2ShpAction(JPGISConvertXml2ShpAction.MENU_NAME_DEFAULT, appMediator));
		return menu;
	}

	/**
	 * 三重県XMLの作成 (キー種別28)。DM・シェープファイルからXML、作成前後のチェック
	 * @param appMediator AppMediator
	 * @param enabled LandMenuBar から渡される値
	 * @return メニュー
	 */
	public static JMenu createMenuConvert_JPGIS_M(AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("変換");
		menu.add(new JPGISMieDm2XmlAction(appMediator));
		menu.add(new JPGISMieShpToXml4Action(appMediator));
		menu.addSeparator();
		menu.add(new JPGISMieCheckShp0Action(appMediator));
		menu.add(new JPGISMieDiffXmlAction(appMediator));
		// This action also gets the frame and the report from the mediator at the time the menu is
		// built.
		menu.add(new JPGISMieCheckDateAction(appMediator, appMediator.getLandFrame(), appMediator.getLandReport()));
		return menu;
	}

	/**
	 * 砂防XMLの変換 (キー種別29)。シェープファイルからXML (砂防の要素はキー種別29で書く)、XMLからシェープファイル
	 * @param appMediator AppMediator
	 * @param enabled LandMenuBar から渡される値
	 * @return メニュー
	 */
	public static JMenu createMenuConvert_JPGIS_S(AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("変換");
		// This is the same action class as the first item in createMenuConvert; there is no
		// separator here.
		menu.add(new JPGISConvertShp2XmlAction(appMediator));
		menu.add(new JPGISSaboXmlToShpAction(appMediator));
		return menu;
	}
}
