/*
 * Static builders for the JMenus of the profile/section tools and the DXF tools. Each method
 * creates a fresh JMenu and fresh action instances, so no action object is shared between menus.
 * Separators split each menu into groups of related actions. The licensed flag goes to the actions
 * whose constructors take it; two builders read it from AppOpt themselves instead of taking it as
 * a parameter. enabled only changes the contents of createMenuDxfToDxf.
 */
package ixdefen.main.dxf;

import javax.swing.JMenu;

import ixdefen.main.AppMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;

/**
 * 縦横断ツール（キー種別15）と DXFツール（キー種別16）のメニューを作る
 * <p>
 * LandMenuBar の他のメニュー（ファイル・ツール・TIN）にある DXF の処理は加えない。
 * licensed はライセンスの有無、enabled は開発版の場合 true。
 */
public class DXFApplicationUtil {

	/**
	 * Private, so the class is used only through its static methods.
	 */
	private DXFApplicationUtil() {
	}

	//=============================================================== 縦横断ツール

	/**
	 * 縦横断図の前処理（座標変換と確認用の3D）
	 * @param licensed ライセンスがある場合true
	 * @param appMediator AppMediator
	 * @param enabled 開発版の場合true
	 * @return メニュー
	 */
	public static JMenu createMenuPriProcess(boolean licensed, AppMediator appMediator, boolean enabled) {
		// Coordinate conversions first, then the 3D view after a separator.
		JMenu menu = new JMenu("前処理");
		menu.add(new DXFSectionToMeter0Action(appMediator));
		menu.add(new DXFSectionToXz0Action(appMediator));
		menu.addSeparator();
		menu.add(new DXFSectionProfileTo3D0Action(appMediator));
		return menu;
	}

	/**
	 * TIN・TIFF(標高)・LAS から縦横断を取得
	 */
	public static JMenu createMenuSection0(boolean licensed, AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("縦横断の取得");
		// Each source type gets its own action; all of them receive the licence flag.
		menu.add(new DXFSectionFromTin0Action(licensed, appMediator));
		menu.add(new DXFSectionFromTiffElev0Action(licensed, appMediator));
		menu.add(new DXFSectionFromLas0Action(licensed, appMediator));
		// This variant takes its menu title as its first argument, unlike the others here.
		menu.add(new DXFSectionFromLas1Action("様式13 点検測量結果精度管理表(点検断面図)", licensed, appMediator));
		return menu;
	}

	/**
	 * 縦断図の処理
	 */
	public static JMenu createMenuSection1(boolean licensed, AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("縦断図");
		menu.add(new DXFProfileToCsvMisc0Action(appMediator));
		menu.add(new DXFProfileToCsvSilting0Action(appMediator));
		return menu;
	}

	/**
	 * 横断図の処理（堆砂量、浸食・堆積）
	 */
	public static JMenu createMenuSection2(boolean licensed, AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("横断図");
		// Silting items first; the difference-CSV action follows a separator and alone takes the
		// licence flag.
		menu.add(new DXFSectionToCsvSilting0Action(appMediator));
		menu.add(new DXFToSiltingVolumeAction(appMediator));
		menu.addSeparator();
		menu.add(new DXFToDiffCsvAction(licensed, appMediator));
		return menu;
	}

	/**
	 * 渓流（等高線・TIN から谷の間口と奥行）
	 */
	public static JMenu createMenuSection3(boolean licensed, AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("渓流");
		// Valley tools first; the polyline-to-polygon conversion sits apart after a separator.
		menu.add(new DXFContourToValley0Action(appMediator));
		menu.add(new DXFContourToValley1Action(appMediator));
		menu.add(new DXFTinTxtToValley0Action(appMediator));
		menu.addSeparator();
		menu.add(new DXFPolylineToPolygonAction(appMediator));
		return menu;
	}

	//=============================================================== DXFツール

	/**
	 * 開いている DXF の処理（チェックと編集）
	 * @param appMediator AppMediator
	 * @param enabled 開発版の場合true
	 * @return メニュー
	 */
	public static JMenu createMenuProcessDxf(AppMediator appMediator, boolean enabled) {
		// Reads the licence state here, because this builder takes no licensed parameter.
		boolean licensed = AppOpt.isLicenseOK();
		JMenu menu = new JMenu("DXF処理");
		// Layer editing is grouped apart from the three check actions below.
		menu.add(new DXFEditLayerPolylineAction(appMediator));
		menu.addSeparator();
		menu.add(new DXFDangleCheck0Action(licensed, appMediator));
		menu.add(new DXFDangleCheck1Action(licensed, appMediator));
		menu.add(new DXFShootCheck0Action(licensed, appMediator));
		return menu;
	}

	/**
	 * 各種のデータから DXF を作る
	 */
	public static JMenu createMenuMiscToDxf(boolean licensed, AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("各種からDXF");
		// Only the sheet-DXF action needs the licence flag; the other two take just appMediator.
		menu.add(new DXFCreateSheetDxfAction(licensed, appMediator));
		menu.add(new DXF3DFaceFromCsv0Action(appMediator));
		menu.add(new DXFRegion2RectTextAction(appMediator));
		return menu;
	}

	/**
	 * DXF ファイルから DXF ファイルを作る（座標変換、分割・統合、等高線、修復）
	 */
	public static JMenu createMenuDxfToDxf(boolean licensed, AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("DXFからDXF");
		// Groups in order: coordinate transforms, splitting and merging, contours and 3D, then
		// repair and folder-to-folder batches.
		menu.add(new DXFTransformHelmert0Action(appMediator));
		menu.add(new DXFTransform2DAction(appMediator));
		menu.add(new DXFTransformBl2XyAction("DXF BL-XY,XY-BL変換", appMediator));
		menu.add(new DXFTranslate3DAction(licensed, appMediator));
		menu.add(new DXFTransformElevAction(appMediator));
		menu.addSeparator();
		menu.add(new DXFPolylineToSheetShp0Action(licensed, appMediator));
		menu.add(new DXFToSheetDxf1Action(licensed, appMediator));
		menu.add(new DXFInsidePolygon0Action(licensed, appMediator));
		menu.add(new DXFUnifyOneFile0Action(licensed, appMediator));
		menu.add(new DXFPolygonUnion0Action(licensed, appMediator));
		menu.add(new DXFConnectPolyline2Action(licensed, appMediator));
		menu.addSeparator();
		menu.add(new DXFCullContour0Action(licensed, appMediator));
		menu.add(new DXFApproximatePolyline2Action(licensed, appMediator));
		menu.add(new DXFLayeringContour0Action(licensed, appMediator));
		menu.add(new DXFTo3DContour0Action(licensed, appMediator));
		// The second 3D-contour action is added only when enabled is true, placed right after the
		// first.
		if (enabled) {
			// Logs a line through Chk before adding the item.
			Chk.wrt("DXFApplicationUtil::createMenuDxfToDxf develop add DXFTo3DContour1Action");
			menu.add(new DXFTo3DContour1Action(licensed, appMediator));
		}
		menu.add(new DXFAddHachure0Action(licensed, appMediator));
		menu.add(new DXFTo3DFile0Action(licensed, appMediator));
		menu.add(new DXF3DAction(appMediator));
		menu.addSeparator();
		menu.add(new DXFDeleteOverlapEntityAction(licensed, appMediator));
		menu.add(new DXFRecoverEntityAction(appMediator));
		menu.add(new DXFRecoverPolylineAction(appMediator));
		menu.add(new DXFFromFolderToFolder00Action(licensed, appMediator));
		menu.add(new DXFFromFolderToFolder01Action(licensed, appMediator));
		menu.add(new DXFFromFolderToFolder02Action(licensed, appMediator));
		menu.add(new DXFFromFolderToFolder03Action(licensed, appMediator));
		menu.add(new DXFFromFolderToFolder04Action(licensed, appMediator));
		return menu;
	}

	/**
	 * DXF ファイルから各種のデータを作る
	 */
	public static JMenu createMenuDxfToMisc(boolean licensed, AppMediator appMediator, boolean enabled) {
		JMenu menu = new JMenu("DXFから各種");
		// Groups: format conversion, counting and extents, TIN, then images.
		menu.add(new DXFToShp0Action(licensed, appMediator));
		menu.add(new DXF2NIFNagoyaAction(appMediator));
		menu.add(new DXFToLitchiCsv0Action(licensed, appMediator));
		menu.addSeparator();
		menu.add(new DXFCountEntityAction(appMediator));
		menu.add(new DXFGetMinMax0Action(licensed, appMediator));
		menu.add(new DXFToSheetInfo0Action(licensed, appMediator));
		menu.addSeparator();
		menu.add(new DXFCreateTinLayerAction(licensed, appMediator));
		menu.add(new DXF3DFaceToTinTxtAction(appMediator));
		menu.add(new DXFGetVolumeFromTinAction(licensed, appMediator));
		menu.addSeparator();
		menu.add(new DXFToImage0Action(licensed, appMediator));
		menu.add(new DXFToImage1Action(licensed, appMediator));
		menu.add(new DXFToImage2Action(licensed, appMediator));
		return menu;
	}

	/**
	 * 縦横断図（オプション）
	 * @param appMediator AppMediator
	 * @param enabled 開発版の場合true
	 * @return メニュー
	 */
	public static JMenu createMenuProfileSection(AppMediator appMediator, boolean enabled) {
		// The licence flag is read here as in createMenuProcessDxf.
		boolean licensed = AppOpt.isLicenseOK();
		// Puts the profile, section and section-source actions into one menu; they are the same
		// actions spread over createMenuPriProcess and createMenuSection0 to 2, as new instances.
		JMenu menu = new JMenu("縦横断図");
		menu.add(new DXFProfileToCsvMisc0Action(appMediator));
		menu.add(new DXFProfileToCsvSilting0Action(appMediator));
		menu.addSeparator();
		menu.add(new DXFSectionToMeter0Action(appMediator));
		menu.add(new DXFSectionToCsvSilting0Action(appMediator));
		menu.add(new DXFSectionToXz0Action(appMediator));
		menu.add(new DXFSectionProfileTo3D0Action(appMediator));
		menu.add(new DXFToSiltingVolumeAction(appMediator));
		menu.add(new DXFToDiffCsvAction(licensed, appMediator));
		menu.addSeparator();
		menu.add(new DXFSectionFromTin0Action(licensed, appMediator));
		menu.add(new DXFSectionFromTiffElev0Action(licensed, appMediator));
		menu.add(new DXFSectionFromLas0Action(licensed, appMediator));
		menu.add(new DXFSectionFromLas1Action("様式13 点検測量結果精度管理表(点検断面図)", licensed, appMediator));
		return menu;
	}
}
