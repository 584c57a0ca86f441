/*
 * Adds one extra menu of test and trial tools to the end of a given menu bar. All the work is done
 * in a single static method, and the private constructor keeps the class from being instantiated.
 * Most actions receive the license flag that is read once at the start; the two SL2 open actions
 * receive a label instead. Separators group the items into archive decoding, KML/KMZ conversion,
 * photo Exif, file copying, shapefile character codes, SL2 and information listing.
 */
package ixdefen.main;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import ixdefen.main.dm.DMListupInformation0Action;
import ixdefen.main.dm.DMListupInformation1Action;
import ixdefen.main.dm.DMListupInformation2Action;
import ixdefen.main.dm.DMListupInformation3Action;
import ixdefen.main.dm.DMListupInformation4Action;
import ixdefen.main.dm.DMListupInformation5Action;
import ixdefen.main.dm.DMListupInformationE6Action;
import ixdefen.main.image.ImageExif2CsvAction;
import ixdefen.main.image.ImageExifToShp0Action;
import ixdefen.main.image.ImageExifToShp1Action;
import ixdefen.main.jpg.JPGExifToKml0Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToKml0Action;
import ixdefen.main.kml.KMLFromDm0Action;
import ixdefen.main.kml.KMLFromDxf0Action;
import ixdefen.main.kml.KMLFromKmz0Action;
import ixdefen.main.kml.KMLFromNif0Action;
import ixdefen.main.kml.KMLFromShp0Action;
import ixdefen.main.kml.KMLFromShp1Action;
import ixdefen.main.kml.KMLFromSim0Action;
import ixdefen.main.kml.KMLFromTinTxt0Action;
import ixdefen.main.kml.KMLFromWorldFile0Action;
import ixdefen.main.kml.KMLToKmlOneFile0Action;
import ixdefen.main.kml.KMLToKmz0Action;
import ixdefen.main.las.LASListupInformation0Action;
import ixdefen.main.las.LASListupInformation1Action;
import ixdefen.main.las.LASListupInformation2Action;
import ixdefen.main.shp.SHPChangeCharacterCode0Action;
import ixdefen.main.shp.SHPCharacterSet0Action;
import ixdefen.main.sl2.SL2ConvertToCsv0Action;
import ixdefen.main.sl2.SL2Open0Action;
import ixdefen.main.sl2.SL2OpenToShp0Action;
import ixdefen.main.txt.TXTListupInformation0Action;
import ixdefen.main.txt.TXTListupInformation1Action;
import ixdefen.main.zip.ZIPDecode0Action;
import ixdefen.util.AppOpt;

/**
 * 「テスト・試用」の目的で追加するメニュー。<br>
 * 呼び出し側 (LandMenuBarGC3D_PRO) はライセンスが有効な場合だけ呼ぶ。
 */
public class LandMenuBarTrial {

	private LandMenuBarTrial() {
	}

	/**
	 * 「＋テスト・試用」メニューをメニューバーの末尾に追加する (2024-03-31 版)
	 * @param jMenuBar メニューバー
	 * @param appMediator AppMediator
	 */
	public static void add_trial_menu_to_20240331_a(JMenuBar jMenuBar, AppMediator appMediator) {
		// The flag is read once per call, and its value is fixed into every action, so a later
		// license change shows only when this menu is built again.
		boolean isLicenseOK = AppOpt.isLicenseOK();
		// JMenuBar.add places the menu after the menus already on the bar, so this call must come
		// after the others for this menu to be last.
		JMenu menu = new JMenu("＋テスト・試用");

		// JMenu.add(Action) creates the menu item from the action, so each item's label and
		// enabled state come from the action itself.
		menu.add(new ZIPDecode0Action(isLicenseOK, appMediator));
		menu.addSeparator();

		// KML・KMZ
		menu.add(new JPGISMinjiXmlToKml0Action(isLicenseOK, appMediator));
		menu.add(new KMLFromSim0Action(isLicenseOK, appMediator));
		menu.add(new KMLFromShp0Action(isLicenseOK, appMediator));
		menu.add(new KMLFromShp1Action(isLicenseOK, appMediator));
		menu.add(new KMLFromDxf0Action(isLicenseOK, appMediator));
		menu.add(new KMLFromDm0Action(isLicenseOK, appMediator));
		menu.add(new KMLFromNif0Action(isLicenseOK, appMediator));
		menu.add(new KMLFromTinTxt0Action(isLicenseOK, appMediator));
		menu.add(new KMLFromWorldFile0Action(isLicenseOK, appMediator));
		menu.addSeparator();
		menu.add(new KMLFromKmz0Action(isLicenseOK, appMediator));
		menu.add(new KMLToKmz0Action(isLicenseOK, appMediator));
		menu.add(new KMLToKmlOneFile0Action(isLicenseOK, appMediator));
		menu.addSeparator();

		// 写真のExif
		menu.add(new ImageExif2CsvAction(isLicenseOK, appMediator));
		menu.add(new ImageExifToShp0Action(isLicenseOK, appMediator));
		menu.add(new ImageExifToShp1Action(isLicenseOK, appMediator));
		menu.add(new JPGExifToKml0Action(isLicenseOK, appMediator));
		menu.addSeparator();

		// ファイルのコピー
		menu.add(new CopyFileSheet0Action(isLicenseOK, appMediator));
		menu.add(new CopyFileSheet2Action(isLicenseOK, appMediator));
		menu.add(new CopyFileName0Action(isLicenseOK, appMediator));
		menu.add(new CopyFileName1Action(isLicenseOK, appMediator));
		menu.add(new CopyFileToLowercase0Action(isLicenseOK, appMediator));
		menu.add(new CopyFileToZeroFive0Action(isLicenseOK, appMediator));
		menu.add(new CopyFileAppendPostfix0Action(isLicenseOK, appMediator));
		menu.add(new CopyFileThinOut0Action(isLicenseOK, appMediator));
		menu.add(new CopyFileOverwriteNewer0Action(isLicenseOK, appMediator));
		menu.addSeparator();

		// シェープの文字コード
		menu.add(new SHPCharacterSet0Action(isLicenseOK, appMediator));
		menu.add(new SHPChangeCharacterCode0Action(isLicenseOK, appMediator));
		menu.addSeparator();

		// SL2
		menu.add(new SL2Open0Action("開く SL2(.sl2)", appMediator));
		menu.add(new SL2OpenToShp0Action("開く SL2(.sl2)shp", appMediator));
		menu.add(new SL2ConvertToCsv0Action(isLicenseOK, appMediator));
		menu.addSeparator();

		// 情報のリストアップ
		menu.add(new LASListupInformation0Action(isLicenseOK, appMediator));
		menu.add(new LASListupInformation1Action(isLicenseOK, appMediator));
		menu.add(new LASListupInformation2Action(isLicenseOK, appMediator));
		menu.add(new DMListupInformation0Action(isLicenseOK, appMediator));
		menu.add(new DMListupInformation1Action(isLicenseOK, appMediator));
		menu.add(new DMListupInformation2Action(isLicenseOK, appMediator));
		menu.add(new DMListupInformation3Action(isLicenseOK, appMediator));
		menu.add(new DMListupInformation4Action(isLicenseOK, appMediator));
		menu.add(new DMListupInformation5Action(isLicenseOK, appMediator));
		menu.add(new DMListupInformationE6Action(isLicenseOK, appMediator));
		menu.add(new TXTListupInformation0Action(isLicenseOK, appMediator));
		menu.add(new TXTListupInformation1Action(isLicenseOK, appMediator));

		// The menu reaches the bar only after every item is in place, so the bar never holds a
		// partly built menu.
		jMenuBar.add(menu);
	}
}
