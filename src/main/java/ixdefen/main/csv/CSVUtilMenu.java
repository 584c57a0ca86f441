/*
 * Builds the four Swing menus that group CSV, TXT, LandXML and DEM actions. Each static factory
 * creates a JMenu, adds one action object per item, and returns the menu, so nothing is shared
 * between calls. Every action receives the same licensed flag and AppMediator.
 * createMenuFromMiscToCsv takes the flag from its caller, while the other three read
 * AppOpt.isLicenseOK() once per call, so a menu holds the license state of the moment it was
 * built. None of the methods reads the enabled argument, and separators split each menu into
 * groups in the order items are added.
 */
package ixdefen.main.csv;

import javax.swing.JMenu;

import ixdefen.main.AppMediator;
import ixdefen.main.dem.DEMToFlowingDown1Action;
import ixdefen.main.dem.DEMToFlowingDown2Action;
import ixdefen.main.dem.DEMToFlowingDown3Action;
import ixdefen.main.dem.DEMToFlowingDownPolyline0Action;
import ixdefen.main.txt.TXTToCsv00Action;
import ixdefen.main.txt.TXTToOneFile0Action;
import ixdefen.main.xml.LandXmlCgPointToCsv0Action;
import ixdefen.main.xml.LandXmlGridToCsv0Action;
import ixdefen.util.AppOpt;

/**
 * 「CSV」メニュー群の作成 (地図(図化漏れ)チェック)
 * <p>
 * 各アクションはどれか1つのメニューにだけ置く。他のメニューが持つもの
 * (開く CSV は「ファイル」、メッシュコードとEsriASCIIラスターのシェープは SHPUtilMenu) は置かない。
 * ライセンスの有無は呼び出し側の licensed か AppOpt.isLicenseOK() を渡す。
 */
public class CSVUtilMenu {

	/**
	 * 「CSVへ変換」メニューの作成
	 * @param licensed ライセンスの有無
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return メニュー
	 */
	public static JMenu createMenuFromMiscToCsv(boolean licensed, boolean enabled, AppMediator appMediator) {
		// JMenu.add(Action) wraps each action in a new JMenuItem, so the order of these calls is
		// the order shown. The separator after the first three items puts the last two in their
		// own group.
		JMenu menu = new JMenu("CSVへ変換");
		menu.add(new TXTToCsv00Action(licensed, appMediator));
		menu.add(new LandXmlCgPointToCsv0Action(licensed, appMediator));
		menu.add(new LandXmlGridToCsv0Action(licensed, appMediator));
		menu.addSeparator();
		// These two classes live in this package, so they need no import, unlike the items above.
		menu.add(new CSVFromSimCross0Action(licensed, appMediator));
		menu.add(new CSVCatenaryFromDxf0Action(licensed, appMediator));
		return menu;
	}

	/**
	 * 「CSVからCSV」メニューの作成
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return メニュー
	 */
	public static JMenu createMenuFromCsvToCsv(boolean enabled, AppMediator appMediator) {
		JMenu menu = new JMenu("CSVからCSV");
		// Read once here and passed to every item below, so all items of this menu are built with
		// the same value even if the license state changes later.
		boolean licensed = AppOpt.isLicenseOK();

		// 座標変換
		menu.add(new CSVToTranslateCsv0Action(licensed, appMediator));
		menu.add(new CSVTransform0Action(licensed, appMediator));
		menu.add(new CSVTransformToBl0Action(licensed, appMediator));
		menu.add(new CSVTransformFromBl0Action(licensed, appMediator));
		menu.add(new CSVGridXyToBl0Action(licensed, appMediator));

		// PatchJGD
		menu.addSeparator();
		menu.add(new CSVPatchJgdTo0Action(licensed, appMediator));
		menu.add(new CSVPatchJgdFrom0Action(licensed, appMediator));
		menu.add(new CSVCsvToCsvPatchJgdAction(licensed, appMediator));
		menu.add(new CSVPatchJgdToSampling0Action(licensed, appMediator));
		menu.add(new CSVPatchJgdTransform0Action(licensed, appMediator));
		menu.add(new CSVPatchJgdTransform1Action(licensed, appMediator));

		// フィルタリング
		menu.addSeparator();
		// Unlike its neighbours, this action also takes a title string as its first argument.
		menu.add(new CSVToFilteringCsv0Action("簡易フィルタリング", licensed, appMediator));
		menu.add(new CSVToFilteringCsv1Action(licensed, appMediator));
		menu.add(new CSVFilteringNoise0Action(licensed, appMediator));
		menu.add(new CSVFilteringNoise1Action(licensed, appMediator));
		menu.add(new CSVDeleteSameXyzAction(licensed, appMediator));

		// 分割・取り出し
		menu.addSeparator();
		menu.add(new CSVToSheetCsv0Action(licensed, appMediator));
		menu.add(new CSVToSheetCsv1Action(licensed, appMediator));
		menu.add(new CSVCsvToPartCsvAction(licensed, appMediator));
		menu.add(new CSVCsvToPartCsv2Action(licensed, appMediator));
		menu.add(new CSVCheckInOnOut0Action(licensed, appMediator));
		menu.add(new CSVToPowerLineCsv0Action(licensed, appMediator));
		menu.add(new CSVToPowerLineCsv2Action(licensed, appMediator));

		// マージ・グリッド
		menu.addSeparator();
		menu.add(new CSVCsvToCsv2Action(licensed, appMediator));
		menu.add(new CSVCsvToMergeCsv0Action(licensed, appMediator));
		menu.add(new CSVCsvToCsv3Action(licensed, appMediator));
		// An action from the txt package sits in the merge group, so this menu is not limited to
		// classes of the csv package.
		menu.add(new TXTToOneFile0Action(licensed, appMediator));
		menu.add(new CSVCsvToComplementCsvAction(licensed, appMediator));
		menu.add(new CSVCsvToRoughCsv0Action(licensed, appMediator));

		// 列と行
		menu.addSeparator();
		menu.add(new CSVCsvToCsv0Action(licensed, appMediator));
		menu.add(new CSVCsvToCsv1Action(licensed, appMediator));
		menu.add(new CSVCsvToCsv4Action(licensed, appMediator));
		menu.add(new CSVCsvToCsv5Action(licensed, appMediator));
		menu.add(new CSVCsvToCsvOrder0Action(licensed, appMediator));
		menu.add(new CSVAddTinTxtFileName0Action(licensed, appMediator));
		menu.add(new CSVAddRgbFromOrtho0Action(licensed, appMediator));
		menu.add(new CSVChangeElevation0Action(licensed, appMediator));
		menu.add(new CSVSheetUpdateElev0Action(licensed, appMediator));

		// 比較
		menu.addSeparator();
		menu.add(new CSVCompareToCsv0Action(licensed, appMediator));
		menu.add(new CSVGridToAltitudeDifference0Action(licensed, appMediator));
		return menu;
	}

	/**
	 * 「CSVから変換」メニューの作成
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return メニュー
	 */
	public static JMenu createMenuFromCsvToMisc(boolean enabled, AppMediator appMediator) {
		JMenu menu = new JMenu("CSVから変換");
		// Each menu method reads the license on its own, so two menus built at different times can
		// hold different flags.
		boolean licensed = AppOpt.isLicenseOK();

		// 図郭とグリッド
		menu.add(new CSVToSheetInfo0Action(licensed, appMediator));
		menu.add(new CSVGridToTifElev0Action(licensed, appMediator));
		menu.add(new CSVConvertToTiffElev0Action(licensed, appMediator));
		menu.add(new CSVGridToEsriAscii0Action(licensed, appMediator));
		menu.add(new CSVSheetToGridMeh0Action(licensed, appMediator));
		menu.add(new CSVGridToTinTxt0Action(licensed, appMediator));
		menu.add(new CSVGridToContour0Action(licensed, appMediator));
		menu.add(new CSVGridToContour1Action(licensed, appMediator));

		// TINと画像
		menu.addSeparator();
		menu.add(new CSVToTinTxt0Action(licensed, appMediator));
		menu.add(new CSVToTinTxt1Action(licensed, appMediator));
		menu.add(new CSVToSheetTin0Action(licensed, appMediator));
		menu.add(new CSVToImage00Action(licensed, appMediator));
		menu.add(new CSVToImage01Action(licensed, appMediator));

		// DXF、シェープファイル、LandXML
		menu.addSeparator();
		menu.add(new CSVCsvToDxf0Action(licensed, appMediator));
		menu.add(new CSVCsvToPointShp0Action(licensed, appMediator));
		menu.add(new CSVCsvToPointShp1Action(licensed, appMediator));
		menu.add(new CSVCsvToPointShp2Action(licensed, appMediator));
		menu.add(new CSVCsvToPointShp3Action(licensed, appMediator));
		menu.add(new CSVCsvToPolygonShp0Action(licensed, appMediator));
		menu.add(new CSVCsvToPolygonShp1Action(licensed, appMediator));
		menu.add(new CSVCsvToPolygonShp2Action(licensed, appMediator));
		menu.add(new CSVCsvToQuadrangleShp0Action(licensed, appMediator));
		menu.add(new CSVCsvToLandXmlCgPoint0Action(licensed, appMediator));
		menu.add(new CSVCsvToLandXmlGrid0Action(licensed, appMediator));

		// キロポスト
		menu.addSeparator();
		menu.add(new CSVKirometerPostToShp0Action(licensed, appMediator));
		menu.add(new CSVKirometerPostToShp1Action(licensed, appMediator));
		menu.add(new CSVKirometerPostToShp2Action(licensed, appMediator));
		menu.add(new CSVKirometerPostToCrossSection0Action(licensed, appMediator));
		menu.add(new CSVKirometerPostToCrossSection1Action(licensed, appMediator));

		// 懸垂曲線と送電線
		menu.addSeparator();
		menu.add(new CSVCatenaryToVariousFormats0Action(licensed, appMediator));
		menu.add(new CSVCatenaryToVariousFormats1Action(licensed, appMediator));
		menu.add(new CSVCatenaryToVariousFormats2Action(licensed, appMediator));
		menu.add(new CSVCatenaryToIsolation0Action(licensed, appMediator));
		menu.add(new CSVToPowerLineDxf0Action(licensed, appMediator));
		return menu;
	}

	/**
	 * 「流下方向・流域」メニューの作成 (オプション「流下」)
	 * <p>
	 * CSVのパッケージには流下のアクションがないので、DEM(グリッド)からの流下のアクションを置く。
	 * @param enabled 使わない (他のメニューの引数と揃えている)
	 * @param appMediator AppMediator
	 * @return メニュー
	 */
	public static JMenu createMenuFlowingDown(boolean enabled, AppMediator appMediator) {
		JMenu menu = new JMenu("流下方向・流域");
		// Reads the license once for the four DEM flowing-down actions. The order 1, Polyline0, 2,
		// 3 is the display order.
		boolean licensed = AppOpt.isLicenseOK();
		menu.add(new DEMToFlowingDown1Action(licensed, appMediator));
		menu.add(new DEMToFlowingDownPolyline0Action(licensed, appMediator));
		menu.add(new DEMToFlowingDown2Action(licensed, appMediator));
		menu.add(new DEMToFlowingDown3Action(licensed, appMediator));
		return menu;
	}
}
