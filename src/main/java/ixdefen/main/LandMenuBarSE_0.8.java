package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import ixdefen.main.csv.CSVCsvToDxf0Action;
import ixdefen.main.csv.CSVFromSimCross0Action;
import ixdefen.main.dxf.DXF3DFaceToTinTxtAction;
import ixdefen.main.dxf.DXFAddHachure0Action;
import ixdefen.main.dxf.DXFApproximatePolyline2Action;
import ixdefen.main.dxf.DXFApproximatePolylineAction;
import ixdefen.main.dxf.DXFConnectPolylineAction;
import ixdefen.main.dxf.DXFCountEntityAction;
import ixdefen.main.dxf.DXFCreateSheetDxfAction;
import ixdefen.main.dxf.DXFCreateTinLayerAction;
import ixdefen.main.dxf.DXFCullContour0Action;
import ixdefen.main.dxf.DXFDangleCheck0Action;
import ixdefen.main.dxf.DXFDangleCheck1Action;
import ixdefen.main.dxf.DXFDeleteOverlapEntityAction;
import ixdefen.main.dxf.DXFEditLayerPolylineAction;
import ixdefen.main.dxf.DXFFromFolderToFolder00Action;
import ixdefen.main.dxf.DXFFromFolderToFolder01Action;
import ixdefen.main.dxf.DXFFromFolderToFolder02Action;
import ixdefen.main.dxf.DXFFromFolderToFolder03Action;
import ixdefen.main.dxf.DXFFromFolderToFolder04Action;
import ixdefen.main.dxf.DXFGetMinMax0Action;
import ixdefen.main.dxf.DXFInsidePolygon0Action;
import ixdefen.main.dxf.DXFLayeringContour0Action;
import ixdefen.main.dxf.DXFPolygonUnion0Action;
import ixdefen.main.dxf.DXFPolylineToSheetShp0Action;
import ixdefen.main.dxf.DXFProfileToCsvMisc0Action;
import ixdefen.main.dxf.DXFProfileToCsvSilting0Action;
import ixdefen.main.dxf.DXFProfileToMeter0Action;
import ixdefen.main.dxf.DXFProfileToYz0Action;
import ixdefen.main.dxf.DXFSectionFromLas0Action;
import ixdefen.main.dxf.DXFSectionFromLas1Action;
import ixdefen.main.dxf.DXFSectionFromTiffElev0Action;
import ixdefen.main.dxf.DXFSectionFromTin0Action;
import ixdefen.main.dxf.DXFSectionToCsvSilting0Action;
import ixdefen.main.dxf.DXFSectionToMeter0Action;
import ixdefen.main.dxf.DXFSectionToXz0Action;
import ixdefen.main.dxf.DXFShootCheck0Action;
import ixdefen.main.dxf.DXFTo3DBatchAction;
import ixdefen.main.dxf.DXFTo3DContour0Action;
import ixdefen.main.dxf.DXFTo3DFile0Action;
import ixdefen.main.dxf.DXFToDiffCsvAction;
import ixdefen.main.dxf.DXFToImage0Action;
import ixdefen.main.dxf.DXFToImage1Action;
import ixdefen.main.dxf.DXFToImage2Action;
import ixdefen.main.dxf.DXFToLitchiCsv0Action;
import ixdefen.main.dxf.DXFToSheetDxf1Action;
import ixdefen.main.dxf.DXFToSheetInfo0Action;
import ixdefen.main.dxf.DXFToShp0Action;
import ixdefen.main.dxf.DXFTransform2DAction;
import ixdefen.main.dxf.DXFTransformBl2XyAction;
import ixdefen.main.dxf.DXFTransformElevAction;
import ixdefen.main.dxf.DXFTransformHelmert0Action;
import ixdefen.main.dxf.DXFTranslate3DAction;
import ixdefen.main.dxf.DXFUnifyOneFile0Action;
import ixdefen.main.fgd.FGDBldADemToShpAction;
import ixdefen.main.flood.FloodDxf2ShpAction;
import ixdefen.main.image.ImageExifToShp1Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToSimAction;
import ixdefen.main.kml.KMLFromNif0Action;
import ixdefen.main.kml.KMLFromSim0Action;
import ixdefen.main.las.LASConvertToDxf0Action;
import ixdefen.main.las.LASGetAltitudeDifference10Action;
import ixdefen.main.las.LASGetAltitudeDifference11Action;
import ixdefen.main.las.LASGetAltitudeDifference2Action;
import ixdefen.main.las.LASGetAltitudeDifference3Action;
import ixdefen.main.las.LASGetAltitudeDifference4Action;
import ixdefen.main.las.LASGetHorizontalDifference0Action;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.lf2.LF2ConvertNif2Action;
import ixdefen.main.lf2.LF2ConvertSimAction;
import ixdefen.main.lod.LODSectionSaveAction;
import ixdefen.main.nif.NIFConvertFromDm0Action;
import ixdefen.main.nif.NIFConvertFromDxf0Action;
import ixdefen.main.nif.NIFConvertShpAction;
import ixdefen.main.nif.NIFCountToCsv0Action;
import ixdefen.main.nif.NIFInsidePolygonNifAction;
import ixdefen.main.nif.NIFToShp0Action;
import ixdefen.main.shp.SHPParallelDisplacement0Action;
import ixdefen.main.shp.SHPToDxf0Action;
import ixdefen.main.shp.SHPToDxf3DFace0Action;
import ixdefen.main.sim.SIMFromMinjiXml0Action;
import ixdefen.main.sim.SIMToTin0Action;
import ixdefen.main.stl.STLConvertToTinTxt0Action;
import ixdefen.main.tif.TIFFElevToDebrisFlow0Action;
import ixdefen.main.tif.TIFFElevToSection0Action;
import ixdefen.main.tif.TIFFElevToSection1Action;
import ixdefen.main.tif.TIFFElevToSection2Action;
import ixdefen.main.tif.TIFFElevToSection3Action;
import ixdefen.main.tif.TIFFElevToSection4Action;
import ixdefen.main.tif.TIFFElevToSection5Action;
import ixdefen.main.tin.TINDivideByAltitudeAction;
import ixdefen.main.tin.TINLayeredConfirmAction;
import ixdefen.main.tin.TINTxtToContour1Action;
import ixdefen.main.tin.TINTxtToContour2Action;
import ixdefen.main.tin.TINTxtToSteepSlope2Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToSection0Action;
import ixdefen.main.txt.TXTHalfKatakanaToFullAction;
import ixdefen.main.xml.LandXmlContourFromDxf0Action;
import ixdefen.main.xml.LandXmlContourToDxf0Action;

/**
 * Builds the menu bar sections for DXF, SIMA/LF2 and NIF2 data,
 * adding each menu to the bar.
 */
public class LandMenuBarSE_0 {

	/**
	 * Every action built below receives this mediator. The field is read when each action is
	 * constructed, so it has to be assigned before any add method runs. Assigning it later does
	 * not reach actions that were already built.
	 */
	private AppMediator appMediator;

	/** DXF */
	private void add0033_Dxf(JMenuBar mb, boolean plus) {
		// Builds seven menus and appends them to mb in this order, which is also their
		// left-to-right order on the bar. plusFlag always ends up equal to plus. It is passed to
		// most actions and also picks the title prefix.
		boolean plusFlag = false;
		if( plus == true ) {
			plusFlag = true;
		}
		// The full-width mark in front of each menu title shows which mode the menus were built
		// in: "＋" when plusFlag is true, "￤" otherwise.
		String str0;
		if ( plusFlag ) {
			str0 = "＋";
		} else {
			str0 = "￤";
		}

	    JMenu menu;

	    // The menu variable is reused for every block. Reassigning it after mb.add leaves the menu
	    // already on the bar untouched.
	    menu = new JMenu(str0 + "DXFをチェック");
	    menu.add(new DXFConnectPolylineAction(plusFlag,appMediator));
	    menu.add(new DXFApproximatePolylineAction(plusFlag,appMediator));
	    menu.add(new DXFEditLayerPolylineAction(appMediator));
	    menu.add(new DXFTo3DBatchAction(plusFlag,appMediator));
	    menu.add(new DXFShootCheck0Action(plusFlag,appMediator));
	    menu.add(new DXFDangleCheck0Action(plusFlag,appMediator));
	    menu.add(new DXFDangleCheck1Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "DXFへ変換");
	    menu.add(new DXFCreateSheetDxfAction(plusFlag,appMediator));
	    menu.add(new LaserTinToContourAction(plusFlag,appMediator));
	    menu.add(new TINTxtToContour2Action(plusFlag,appMediator));
	    menu.add(new TINTxtToContour1Action(plusFlag,appMediator));
	    menu.add(new TINDivideByAltitudeAction(plusFlag,appMediator));
	    menu.add(new LASConvertToDxf0Action(plusFlag,appMediator));
	    menu.add(new CSVCsvToDxf0Action(plusFlag,appMediator));
	    menu.add(new SHPToDxf0Action(plusFlag,appMediator));
	    menu.add(new SHPToDxf3DFace0Action(plusFlag,appMediator));
	    menu.add(new SHPParallelDisplacement0Action(plusFlag,appMediator));
	    menu.add(new FGDBldADemToShpAction(plusFlag,appMediator));
	    menu.add(new STLConvertToTinTxt0Action(plusFlag,appMediator));
	    // This action is given a label string instead of the flag, so the same entry is built
	    // whatever plus is. The same applies to the other actions below that take a string.
	    menu.add(new TINLayeredConfirmAction("コード付きTIN確認",appMediator));
	    menu.add(new LandXmlContourToDxf0Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToDebrisFlow0Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "座標変換");
	    menu.add(new DXFTransformHelmert0Action(appMediator));
	    menu.add(new DXFTransform2DAction(appMediator));
	    menu.add(new DXFTransformBl2XyAction("DXF BL-XY,XY-BL変換",appMediator));
	    menu.add(new DXFTranslate3DAction(plusFlag,appMediator));
	    // The separator puts the last item in a group of its own, apart from the transforms above
	    // it.
	    menu.addSeparator();
	    menu.add(new DXFTransformElevAction(appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "DXFからDXF");
	    menu.add(new DXFPolylineToSheetShp0Action(plusFlag,appMediator));
	    menu.add(new DXFToSheetDxf1Action(plusFlag,appMediator));
	    menu.add(new DXFInsidePolygon0Action(plusFlag,appMediator));
	    menu.add(new DXFUnifyOneFile0Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new DXFCullContour0Action(plusFlag,appMediator));
	    menu.add(new DXFApproximatePolyline2Action(plusFlag,appMediator));
	    menu.add(new DXFTo3DContour0Action(plusFlag,appMediator));
	    menu.add(new DXFLayeringContour0Action(plusFlag,appMediator));
	    menu.add(new DXFDeleteOverlapEntityAction(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder01Action(plusFlag,appMediator));
	    menu.add(new DXFTo3DFile0Action(plusFlag,appMediator));
	    menu.add(new DXFPolygonUnion0Action(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder03Action(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder04Action(plusFlag,appMediator));
	    menu.add(new DXFAddHachure0Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "DXFから変換");
	    menu.add(new DXFToShp0Action(plusFlag,appMediator));
	    menu.add(new DXFCountEntityAction(appMediator));
	    menu.add(new DXF3DFaceToTinTxtAction(appMediator));
	    menu.add(new DXFGetMinMax0Action(plusFlag,appMediator));
	    menu.add(new DXFToSheetInfo0Action(plusFlag,appMediator));
	    menu.add(new DXFToDiffCsvAction(plusFlag,appMediator));
	    menu.add(new DXFCreateTinLayerAction(plusFlag,appMediator));
	    menu.add(new DXFToImage0Action(plusFlag,appMediator));
	    menu.add(new DXFToImage1Action(plusFlag,appMediator));
	    menu.add(new DXFToImage2Action(plusFlag,appMediator));
	    menu.add(new FloodDxf2ShpAction("塗りつぶしDXFからシェープファイル",appMediator));
	    menu.add(new LandXmlContourFromDxf0Action(plusFlag,appMediator));
	    menu.add(new DXFToLitchiCsv0Action(plusFlag,appMediator));
	    menu.add(new NIFConvertFromDxf0Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "DXF-R12");
	    menu.add(new TXTHalfKatakanaToFullAction(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder00Action(plusFlag,appMediator));
	    menu.add(new DXFFromFolderToFolder02Action(plusFlag,appMediator));
	    mb.add(menu);

	    // Unlike the other menus, this title has no prefix, so it reads the same whichever value
	    // plus has.
	    menu = new JMenu("縦横断図");
	    menu.add(new DXFProfileToMeter0Action(plusFlag,appMediator));
	    menu.add(new DXFProfileToCsvMisc0Action(appMediator));
	    menu.add(new DXFProfileToCsvSilting0Action(appMediator));
	    menu.add(new DXFProfileToYz0Action(appMediator));
	    menu.addSeparator();
	    menu.add(new DXFSectionToMeter0Action(appMediator));
	    menu.add(new DXFSectionToCsvSilting0Action(appMediator));
	    menu.add(new DXFSectionToXz0Action(appMediator));
	    menu.addSeparator();
	    // These section actions are built again in add0034_Sim. Each menu gets its own instance,
	    // so state held by one action object is not shared with the copy in the other menu.
	    menu.add(new DXFSectionFromTin0Action(plusFlag,appMediator));
	    menu.add(new DXFSectionFromTiffElev0Action(plusFlag,appMediator));
	    menu.add(new DXFSectionFromLas0Action(plusFlag,appMediator));
	    menu.add(new DXFSectionFromLas1Action("様式13 点検測量結果精度管理表(点検断面図)",plusFlag,appMediator));
	    menu.add(new TIFFElevToSection0Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection1Action("TIFF(標高)から任意断面",plusFlag,appMediator));
	    menu.add(new TIFFElevToSection2Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection3Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection4Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection5Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new TXTEsriAsciiRasterToSection0Action(plusFlag,appMediator));
	    menu.add(new LODSectionSaveAction(plusFlag,appMediator));
	    mb.add(menu);

	}

	/** SIM */
	private void add0034_Sim(JMenuBar mb, boolean plus) {
		// Uses the same flag and prefix rule as add0033_Dxf. Builds two menus, appended in this
		// order.
		boolean plusFlag = false;
		if( plus == true ) {
			plusFlag = true;
		}
		String str0;
		if( plusFlag ) {
			str0 = "＋";
		} else {
			str0 = "￤";
		}

		JMenu menu;

		// The section actions at the top of this menu repeat entries from the profile and section
		// menu in add0033_Dxf as separate instances.
		menu = new JMenu(str0 + "SIMA共通フォーマットへ変換");
	    menu.add(new DXFSectionFromTin0Action(plusFlag,appMediator));
	    menu.add(new DXFSectionFromTiffElev0Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection0Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection1Action("TIFF(標高)から任意断面",plusFlag,appMediator));
	    menu.add(new TIFFElevToSection2Action(plusFlag,appMediator));
	    menu.add(new TIFFElevToSection3Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new TXTEsriAsciiRasterToSection0Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new JPGISMinjiXmlToSimAction(plusFlag,appMediator));
	    menu.add(new SIMFromMinjiXml0Action(plusFlag,appMediator));
	    menu.add(new LF2ConvertSimAction(plusFlag,appMediator));
	    menu.add(new ImageExifToShp1Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "SIMA共通フォーマットから変換");
	    // SIMCheckAction, LF2MiscAction and SIMToLF2Action are repeated with identical arguments
	    // in add0035_Lf2. Each menu therefore holds its own instance of them.
	    menu.add(new SIMCheckAction(plusFlag,appMediator));
	    // LF2MiscAction takes no flag. The label string is the only argument that differs between
	    // its entries in this class.
	    menu.add(new LF2MiscAction("地区別情報ファイル作成",appMediator));
	    menu.add(new SIMToLF2Action("筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)",plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new SIMPlaceAction("SIMA共通フォーマットからDXFへ変換",appMediator));
	    menu.add(new SIMToTin0Action(plusFlag,appMediator));
	    menu.add(new KMLFromSim0Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new CSVFromSimCross0Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new LASGetAltitudeDifference2Action("様式8 コース間検証精度管理表",plusFlag,appMediator));
	    menu.add(new LASGetAltitudeDifference10Action("様式9 オリジナルデータ均一度検査表",plusFlag,appMediator));
	    menu.add(new LASGetAltitudeDifference11Action("様式10-1 調整点検証精度管理表(標高)",plusFlag,appMediator));
	    menu.add(new LASGetHorizontalDifference0Action(plusFlag,appMediator));
	    menu.add(new LASGetAltitudeDifference4Action("様式14-1 点検測量結果精度管理表(検証点・標高)",plusFlag,appMediator));
	    menu.add(new LASGetAltitudeDifference3Action("その他点検精度管理表(オリジナル・点検測量)",plusFlag,appMediator));
	    mb.add(menu);
	}

	/** LF2 */
	private void add0035_Lf2(JMenuBar mb, boolean plus) {
		// Builds three menus with the same flag and prefix rule as add0033_Dxf.
		boolean plusFlag = false;
		if( plus == true ) {
			plusFlag = true;
		}
		String str0;
		if( plusFlag ) {
			str0 = "＋";
		} else {
			str0 = "￤";
		}

		JMenu menu;

		menu = new JMenu(str0 + "情報表示");
	    // These two LF2MiscAction instances differ only in the label string they are given.
	    menu.add(new LF2MiscAction("地区別情報",appMediator));
	    menu.add(new LF2MiscAction("国土調査登記情報",appMediator));
	    mb.add(menu);

		menu = new JMenu(str0 + "地籍フォーマット2000へ変換");
	    menu.add(new SIMCheckAction(plusFlag,appMediator));
	    menu.add(new LF2MiscAction("地区別情報ファイル作成",appMediator));
	    menu.add(new SIMToLF2Action("筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)",plusFlag,appMediator));
	    // NIFToLF2Action is built again with the same label in add0037_Nif2.
	    menu.add(new NIFToLF2Action("筆・長狭物図形情報ファイル等作成(NIF2(.dat)から)",plusFlag,appMediator));
	    mb.add(menu);

		menu = new JMenu(str0 + "地籍フォーマット2000から変換");
	    menu.add(new LF2ConvertSimAction(plusFlag,appMediator));
	    menu.add(new LF2ConvertNif2Action(plusFlag,appMediator));
	    menu.add(new SIMPlaceAction("地籍フォーマット2000からDXFへ変換",appMediator));
	    mb.add(menu);
	}

	/** NIF2 */
	private void add0037_Nif2(JMenuBar mb, boolean plus) {
		// Builds three NIF2 menus with the same flag and prefix rule as the other methods,
		// appended in this order.
		boolean plusFlag = false;
		if( plus == true ) {
			plusFlag = true;
		}
		String str0;
		if( plusFlag ) {
			str0 = "＋";
		} else {
			str0 = "￤";
		}

		JMenu menu;

		menu = new JMenu(str0 + "NIF2へ変換");
	    menu.add(new NIFConvertFromDm0Action(plusFlag,appMediator));
	    menu.add(new NIFConvertFromDxf0Action(plusFlag,appMediator));
	    menu.add(new LF2ConvertNif2Action(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new TINTxtToSteepSlope2Action(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "NIF2からNIF2");
	    // Only this action and NIFCountToCsv0Action in the next menu are built without the flag.
	    menu.add(new NIFInsidePolygonNifAction(appMediator));
	    menu.add(new NIFConvertShpAction(plusFlag,appMediator));
	    mb.add(menu);

	    menu = new JMenu(str0 + "NIF2から変換");
	    menu.add(new KMLFromNif0Action(plusFlag,appMediator));
	    menu.add(new NIFCountToCsv0Action(appMediator));
	    menu.add(new NIFToShp0Action(plusFlag,appMediator));
	    // NIFConvertShpAction is already in the previous menu, so this is a second, independent
	    // instance. The two LF2 entries after the separator repeat ones from add0035_Lf2.
	    menu.add(new NIFConvertShpAction(plusFlag,appMediator));
	    menu.addSeparator();
	    menu.add(new LF2MiscAction("地区別情報ファイル作成",appMediator));
	    menu.add(new NIFToLF2Action("筆・長狭物図形情報ファイル等作成(NIF2(.dat)から)",plusFlag,appMediator));
	    mb.add(menu);
	}

}
