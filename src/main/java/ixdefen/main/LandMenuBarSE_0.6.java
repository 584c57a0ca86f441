package ixdefen.main;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import jp.co.welratro.application.geojson.GeoJsonFromShp0Action;
import jp.co.welratro.application.landslide.ShallowLandslideProcess00Action;
import ixdefen.main.csv.CSVConvertToTiffElev0Action;
import ixdefen.main.csv.CSVCsvToCsv2Action;
import ixdefen.main.csv.CSVCsvToDxf0Action;
import ixdefen.main.csv.CSVCsvToPartCsv2Action;
import ixdefen.main.csv.CSVCsvToPointShp0Action;
import ixdefen.main.csv.CSVCsvToPointShp2Action;
import ixdefen.main.csv.CSVCsvToPolygonShp2Action;
import ixdefen.main.csv.CSVCsvToRoughCsv0Action;
import ixdefen.main.csv.CSVFromSimCross0Action;
import ixdefen.main.csv.CSVGridToAltitudeDifference0Action;
import ixdefen.main.csv.CSVGridToContour1Action;
import ixdefen.main.csv.CSVGridToTifElev0Action;
import ixdefen.main.csv.CSVGridToTinTxt0Action;
import ixdefen.main.csv.CSVPatchJgdTransform1Action;
import ixdefen.main.csv.CSVToFilteringCsv1Action;
import ixdefen.main.csv.CSVToSheetCsv1Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.csv.CSVToTinTxt0Action;
import ixdefen.main.csv.CSVToTranslateCsv0Action;
import ixdefen.main.csv.CSVTransformFromBl0Action;
import ixdefen.main.csv.CSVTransformToBl0Action;
import ixdefen.main.dem.DEMCalcLackAction;
import ixdefen.main.dem.DEMGridTxt2GridLemAction;
import ixdefen.main.dem.DEMGroundToGridAction;
import ixdefen.main.dem.DEMGroundToGridTxt1Action;
import ixdefen.main.dem.DEMLemToImageAction;
import ixdefen.main.dem.DEMToBoundaryPolygonAction;
import ixdefen.main.dm.DMContourTo3DAction;
import ixdefen.main.dm.DMCorrectTinVertex0Action;
import ixdefen.main.dm.DMDifference0Action;
import ixdefen.main.dm.DMFromFolderToFolder28Action;
import ixdefen.main.dm.DMFromFolderToTin1Action;
import ixdefen.main.dm.DMPatchJgdToSampling0Action;
import ixdefen.main.dm.DMPatchJgdTransform0Action;
import ixdefen.main.dm.DMTo3DOnTin0Action;
import ixdefen.main.dm.DMToLandUse0Action;
import ixdefen.main.dm.DMToShp1Action;
import ixdefen.main.dm.DMToShp5Action;
import ixdefen.main.dm.DMToShpLXTtatemono0Action;
import ixdefen.main.dm.DMToShpPlateau0Action;
import ixdefen.main.dxf.DXFApproximatePolyline2Action;
import ixdefen.main.dxf.DXFCreateTinLayerAction;
import ixdefen.main.dxf.DXFCullContour0Action;
import ixdefen.main.dxf.DXFDeleteOverlapEntityAction;
import ixdefen.main.dxf.DXFFromFolderToFolder00Action;
import ixdefen.main.dxf.DXFFromFolderToFolder01Action;
import ixdefen.main.dxf.DXFLayeringContour0Action;
import ixdefen.main.dxf.DXFTo3DContour0Action;
import ixdefen.main.dxf.DXFTo3DFile0Action;
import ixdefen.main.dxf.DXFUnifyOneFile0Action;
import ixdefen.main.edem.EDEMConvertFromLem0Action;
import ixdefen.main.edem.EDEMConvertFromTxt0Action;
import ixdefen.main.edem.EDEMConvertToXml0Action;
import ixdefen.main.fgd.FGDDem2BlLasAction;
import ixdefen.main.fgd.FGDDem2BlShpAction;
import ixdefen.main.fgd.FGDDem2BlTiffElevAction;
import ixdefen.main.fgd.FGDDem2DldXmlAction;
import ixdefen.main.fgd.FGDDem2XyContourAction;
import ixdefen.main.fgd.FGDDem2XyCsvAction;
import ixdefen.main.fgd.FGDDem2XyShpAction;
import ixdefen.main.fgd.FGDDem2XySimAction;
import ixdefen.main.fgd.FGDDem2XyTin2Action;
import ixdefen.main.fgd.FGDDem2XyTinAction;
import ixdefen.main.gml.city.CityGmlCheckBoundedBy0Action;
import ixdefen.main.gml.city.CityGmlCheckBuilding0Action;
import ixdefen.main.gml.city.CityGmlCheckBuilding1Action;
import ixdefen.main.gml.city.CityGmlCheckBuilding2Action;
import ixdefen.main.gml.city.CityGmlCheckBuilding3Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon0Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon1Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon2Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon3Action;
import ixdefen.main.gml.city.CityGmlCheckPolygon4Action;
import ixdefen.main.gml.city.CityGmlCheckTriangle0Action;
import ixdefen.main.gml.city.CityGmlToObjBuilding0Action;
import ixdefen.main.gml.city.CityGmlToObjBuilding1Action;
import ixdefen.main.gml.city.CityGmlToObjDem0Action;
import ixdefen.main.gml.city.CityGmlToShpBuilding0Action;
import ixdefen.main.image.ImageExif2CsvAction;
import ixdefen.main.image.ImageExifToShp0Action;
import ixdefen.main.image.ImageGeoTiff2PointFileAction;
import ixdefen.main.image.ImageGeoTiff2PolygonFileAction;
import ixdefen.main.image.ImageGeoTiffToPolygon2Action;
import ixdefen.main.image.ImageOrthoAndPolygon0Action;
import ixdefen.main.image.ImageTransformXyToBl0Action;
import ixdefen.main.jpgis.JPGISCheckValidity0Action;
import ixdefen.main.jpgis.JPGISCheckValidity1Action;
import ixdefen.main.jpgis.JPGISConvertXml2ShpAction;
import ixdefen.main.jpgis.JPGISMinjiXmlFromShp0Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToCsvAction;
import ixdefen.main.jpgis.JPGISMinjiXmlToKml0Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToShp1Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToSimAction;
import ixdefen.main.las.LASChangePointRecord0Action;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertFromCsv1Action;
import ixdefen.main.las.LASConvertToCsvAction;
import ixdefen.main.las.LASConvertToCsvAttr0Action;
import ixdefen.main.las.LASConvertToCsvAttr1Action;
import ixdefen.main.las.LASConvertToDxf0Action;
import ixdefen.main.las.LASConvertToTiffElev0Action;
import ixdefen.main.las.LASConvertToTxtIdXyzPlus0Action;
import ixdefen.main.las.LASDivideByRecord0Action;
import ixdefen.main.las.LASDivideByReturnNumber1Action;
import ixdefen.main.las.LASGetAltitudeDifference2Action;
import ixdefen.main.las.LASInsidePolygon0Action;
import ixdefen.main.las.LASIsolationFromPowerLine3Action;
import ixdefen.main.las.LASIsolationFromPowerLine4Action;
import ixdefen.main.las.LASPatchJgdTransform1Action;
import ixdefen.main.las.LASToDensityShpAction;
import ixdefen.main.las.LASToSheetLas0Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASToThirdMesh0Action;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.lem.LEMConvertToTifElev0Action;
import ixdefen.main.lem.LEMGridTxtToLem2Action;
import ixdefen.main.ply.PLYCorrectCoord0Action;
import ixdefen.main.ply.PLYCorrectCoord1Action;
import ixdefen.main.shp.SHPAddField00Action;
import ixdefen.main.shp.SHPAddField01Action;
import ixdefen.main.shp.SHPAddField02Action;
import ixdefen.main.shp.SHPAddField03Action;
import ixdefen.main.shp.SHPAddField04Action;
import ixdefen.main.shp.SHPAddField05Action;
import ixdefen.main.shp.SHPAddField06Action;
import ixdefen.main.shp.SHPAddField07Action;
import ixdefen.main.shp.SHPAddField08Action;
import ixdefen.main.shp.SHPAddField09Action;
import ixdefen.main.shp.SHPAddField10Action;
import ixdefen.main.shp.SHPAddField11Action;
import ixdefen.main.shp.SHPAddField12Action;
import ixdefen.main.shp.SHPAddField13Action;
import ixdefen.main.shp.SHPAddField14Action;
import ixdefen.main.shp.SHPAddField15Action;
import ixdefen.main.shp.SHPAddField16Action;
import ixdefen.main.shp.SHPAddField19Action;
import ixdefen.main.shp.SHPAddField21Action;
import ixdefen.main.shp.SHPAddField22Action;
import ixdefen.main.shp.SHPAddFieldPlateau0Action;
import ixdefen.main.shp.SHPBoolIntersection2Action;
import ixdefen.main.shp.SHPChangeFieldValue1Action;
import ixdefen.main.shp.SHPDeleteRecord1Action;
import ixdefen.main.shp.SHPDeleteRecord2Action;
import ixdefen.main.shp.SHPPluralToSingle0Action;
import ixdefen.main.shp.SHPSeparateByRecordValue0Action;
import ixdefen.main.shp.SHPSetField00Action;
import ixdefen.main.shp.SHPShpToTin1Action;
import ixdefen.main.shp.SHPShpToTinAction;
import ixdefen.main.shp.SHPSlopePointFromTin2Action;
import ixdefen.main.shp.SHPTo3DFile0Action;
import ixdefen.main.shp.SHPToOutlineShp1Action;
import ixdefen.main.shp.SHPToSheetShp1Action;
import ixdefen.main.sim.SIMFromMinjiXml0Action;
import ixdefen.main.sim.SIMToTin0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference1Action;
import ixdefen.main.tif.TIFFElevFallingWaterLine0Action;
import ixdefen.main.tif.TIFFElevIntegrateToSheet0Action;
import ixdefen.main.tif.TIFFElevToEmbankment0Action;
import ixdefen.main.tif.TIFFElevToLas0Action;
import ixdefen.main.tif.TIFFElevToSection3Action;
import ixdefen.main.tif.TIFFElevToSection4Action;
import ixdefen.main.tif.TIFFElevToSection5Action;
import ixdefen.main.tin.TINFormatConversion0Action;
import ixdefen.main.tin.TINFormatConversion2Action;
import ixdefen.main.tin.TINToImage0Action;
import ixdefen.main.tin.TINTxtDivideInto0Action;
import ixdefen.main.tin.TINTxtFromLandXml0Action;
import ixdefen.main.tin.TINTxtToContour1Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToLandXml0Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.tin.TINTxtToShp2Action;
import ixdefen.main.tin.TINTxtToSteepSlope2Action;
import ixdefen.main.tin.TINTxtToSurfaceFailureCsv2Action;
import ixdefen.main.tin.TINTxtToSurfaceFailureCsvAction;
import ixdefen.main.tin.TINTxtToTifElev0Action;
import ixdefen.main.tin.TINTxtToTinDxf0Action;
import ixdefen.main.tin.TINTxtToTinTxt2Action;
import ixdefen.main.tin.TINTxtToWaterVolume0Action;
import ixdefen.main.txt.TXTCompareToTxtAction;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp0Action;
import ixdefen.main.txt.TXTQualityControlTable02Action;
import ixdefen.main.txt.TXTQualityControlTable03Action;
import ixdefen.main.txt.TXTQualityControlTable04Action;
import ixdefen.main.txt.TXTQualityControlTable05Action;
import ixdefen.main.xml.LandXmlContourFromDxf0Action;
import ixdefen.main.zip.ZIPDecode0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;

public class LandMenuBarSE_0 {
	/**
	 * Every action built below is constructed with this mediator, and selectTab2D is called on it
	 * directly. It must hold a mediator before add0030_Misc runs with either of those options
	 * enabled, or that call throws NullPointerException.
	 */
	private AppMediator appMediator;
	/**
	 * For each enabled option, adds one or more menus to menubar, in the order the checks appear.
	 * That order is also their left-to-right order on the bar. The checks are independent, so any
	 * number of options can add menus in one call, and with none enabled the bar is left
	 * unchanged. Menus with equal titles are never merged. Each block builds a fresh JMenu, so two
	 * enabled options with the same title give two separate menus of that name.
	 */
	private void add0030_Misc(JMenuBar menubar) {
		JMenu miscMenu;
		// Used only for the help item built in one block below.
		JMenuItem jmi;
		// isSE is one flag for the whole method, not one per block. Once any enabled block sets it
		// to true it stays true. Every later block that passes isSE without assigning it first
		// then hands true to its actions. So whether such a block passes false or true depends on
		// which options above it are also enabled. Adding, removing or reordering blocks can
		// change that value. Only the first block is sure to pass false, because no assignment can
		// come before it.
		boolean isSE=false;
//		有効なオプションごとに専用メニューをメニューバーへ追加
		String se = "＋";
		// This is the first block, so no assignment to isSE can precede it, and its actions always
		// get false.
		if (OptOpt.option_fukken_co_jp_20160723()) {
			miscMenu = new JMenu(se + "顧客A");
			miscMenu.add(new DXFCullContour0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVToTinTxt0Action(isSE, appMediator));
			miscMenu.add(new CSVToFilteringCsv1Action(isSE, appMediator));
			miscMenu.add(new LASConvertToCsvAttr0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToTifElev0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToEmbankment0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DXFTo3DContour0Action(isSE, appMediator));
			miscMenu.add(new DXFLayeringContour0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_fukken_co_jp_20161212()) {
			// Sets isSE for this block and also for every later block that passes the flag without
			// assigning it.
			isSE=true;
			miscMenu = new JMenu(se + "顧客A");
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new TINTxtToShp2Action(isSE, appMediator));
			miscMenu.add(new DXFCreateTinLayerAction(isSE, appMediator));
			miscMenu.add(new CSVCsvToCsv2Action(isSE, appMediator));
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.addSeparator();
			// The first argument is the item text. The same action class is given other labels in
			// other blocks.
			miscMenu.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成",isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_fukken_co_jp_20190201()) {
			isSE=true;
			miscMenu = new JMenu(se + "顧客A");
			miscMenu.add(new SHPAddField00Action(isSE, appMediator));
			miscMenu.add(new SHPBoolIntersection2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVCsvToPointShp2Action(isSE, appMediator));
			miscMenu.add(new TXTEsriAsciiRasterToShp0Action(isSE, appMediator));
			miscMenu.add(new SHPDeleteRecord1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SHPAddField03Action(isSE, appMediator));
			miscMenu.add(new SHPAddField07Action(isSE, appMediator));
			menubar.add(miscMenu);
			// This option brings three more menus. Each is added to the bar right after it is
			// filled, so they follow the first menu in this order.
			JMenu miscMenu2 = new JMenu(se + "液状化");
			miscMenu2.add(new ImageGeoTiff2PolygonFileAction(isSE, appMediator));
			// SHPBoolIntersection2Action is built for several menus of this option. Each add gets
			// a new instance, so the menus share no action object through this code.
			miscMenu2.add(new SHPBoolIntersection2Action(isSE, appMediator));
			miscMenu2.add(new SHPPluralToSingle0Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField01Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new FGDDem2BlLasAction(isSE, appMediator));
			miscMenu2.add(new SHPAddField02Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new SHPAddField04Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField10Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new SHPDeleteRecord2Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField05Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField09Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new SHPAddField06Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField08Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField11Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField13Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField14Action(isSE, appMediator));
			miscMenu2.addSeparator();
			miscMenu2.add(new SHPAddField15Action(isSE, appMediator));
			miscMenu2.add(new SHPAddField16Action(isSE, appMediator));
			menubar.add(miscMenu2);
			JMenu miscMenu4 = new JMenu(se + "浸水想定");
			miscMenu4.add(new CSVTransformFromBl0Action(isSE, appMediator));
			miscMenu4.add(new CSVCsvToPolygonShp2Action(isSE, appMediator));
			miscMenu4.add(new SHPChangeFieldValue1Action(isSE, appMediator));
			miscMenu4.add(new SHPAddField12Action("シェープにフィールドを追加(対応表2)", isSE, appMediator));
			miscMenu4.addSeparator();
			// The same batch action, with the same label, is built separately for three options.
			miscMenu4.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", isSE, appMediator));
			menubar.add(miscMenu4);
			JMenu miscMenu6 = new JMenu(se + "iRICからGeoJSON");
			// A plain item rather than an action. Its text is one of the two strings given to
			// Lang.select, and clicking it only opens help.
			jmi = new JMenuItem(Lang.select("iRICからGeoJSONのpdf表示", "update..."));
			jmi.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ae) {
		            // Opens help under this key. As a Swing listener it runs on the event dispatch
		            // thread.
		            DialogHelp.processHelp("WelraTro_process_000_from_iRIC");
				}
			});
			miscMenu6.add(jmi);
			miscMenu6.addSeparator();
			miscMenu6.add(new CSVCsvToPointShp2Action(isSE, appMediator));
			miscMenu6.add(new SHPDeleteRecord1Action(isSE, appMediator));
			miscMenu6.add(new SHPBoolIntersection2Action(isSE, appMediator));
			miscMenu6.add(new SHPAddField12Action("シェープにフィールドを追加(対応表2)", isSE, appMediator));
			miscMenu6.addSeparator();
			miscMenu6.add(new SHPToOutlineShp1Action(isSE, appMediator));
			miscMenu6.addSeparator();
			miscMenu6.add(new SHPAddField21Action(isSE, appMediator));
			miscMenu6.add(new SHPAddField19Action(isSE, appMediator));
			miscMenu6.add(new SHPAddField22Action(isSE, appMediator));
			miscMenu6.add(new SHPSeparateByRecordValue0Action(isSE, appMediator));
			miscMenu6.addSeparator();
			miscMenu6.add(new GeoJsonFromShp0Action(isSE, appMediator));
			menubar.add(miscMenu6);
		}
		// Passes isSE without setting it. The actions get false only if no earlier enabled block
		// set the flag to true.
		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116()) {
			miscMenu = new JMenu(se + "顧客B");
			miscMenu.add(new TINTxtToGridTxt0Action(isSE, appMediator));
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		// Passes isSE unset, so the value depends on the blocks above; see the note on isSE.
		if (OptOpt.optionAym()) {
			miscMenu = new JMenu(se + "顧客C");
			miscMenu.add(new DXFDeleteOverlapEntityAction(isSE, appMediator));
			miscMenu.add(new DXFFromFolderToFolder00Action(isSE, appMediator));
			miscMenu.add(new DXFFromFolderToFolder01Action(isSE, appMediator));
			miscMenu.add(new DXFApproximatePolyline2Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_saitama_pref_20170208a()) {
			miscMenu = new JMenu(se + "顧客D");
			// These two actions take no isSE, so the flag never reaches them. The same pair is
			// built for several options, differing only in the menu title.
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_saitama_pref_20170208b()) {
			miscMenu = new JMenu(se + "顧客E");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_saitama_pref_20170208c()) {
			miscMenu = new JMenu(se + "顧客F");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_saitama_pref_20170208d()) {
			miscMenu = new JMenu(se + "顧客G");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_visual_systems_20170209()) {
			miscMenu = new JMenu(se + "顧客H");
			// Set after the JMenu is created. Only the actions need the flag, so it just has to
			// come before them.
			isSE=true;
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			menubar.add(miscMenu);
		}
		// Has the same title as the block above. If both options are enabled, two menus with this
		// title appear next to each other.
		if ((OptOpt.option_visual_systems_jp_20260319())) {
			miscMenu = new JMenu(se + "顧客H");
			isSE=true;
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_akiyama_20170222()) {
			isSE=true;
			miscMenu = new JMenu(se + "顧客I");
			miscMenu.add(new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", isSE, appMediator));
			miscMenu.add(new ShallowLandslideProcess00Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToSurfaceFailureCsvAction(isSE, appMediator));
			miscMenu.add(new TINTxtToSurfaceFailureCsv2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToPolygonAction(isSE, appMediator));
			miscMenu.add(new SHPTo3DFile0Action(isSE, appMediator));
			miscMenu.add(new DMTo3DOnTin0Action(isSE, appMediator));
			miscMenu.add(new CopyFileSheet0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		// Passes isSE unset, so the value depends on the blocks above. The same title and item are
		// also built by other options below, each as its own menu.
		if (OptOpt.option_kk_grp_jp_20170228()) {
			miscMenu = new JMenu(se + "顧客J");
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}
		// Passes isSE unset to every action in both of its menus, so they all get whatever the
		// blocks above left in the flag.
		if (OptOpt.option_tgt_co_jp_20170501()) {
			miscMenu = new JMenu(se + "顧客K");
			miscMenu.add(new LASConvertToCsvAction(isSE, appMediator));
			miscMenu.add(new CSVToTranslateCsv0Action(isSE, appMediator));
			miscMenu.add(new CSVCsvToPointShp0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMToBoundaryPolygonAction(isSE, appMediator));
			miscMenu.add(new CSVGridToTinTxt0Action(isSE, appMediator));
			miscMenu.add(new DXFCreateTinLayerAction(isSE, appMediator));
			miscMenu.add(new TINTxtToWaterVolume0Action(isSE, appMediator));
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new TINTxtToContour1Action(isSE, appMediator));
			miscMenu.add(new TINTxtToGridTxt0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToAltitudeDifference0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToSteepSlope2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new ImageExif2CsvAction(isSE, appMediator));
			miscMenu.add(new ImageExifToShp0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASToDensityShpAction(isSE, appMediator));
			miscMenu.add(new LASConvertFromCsv0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASInsidePolygon0Action(isSE, appMediator));
			miscMenu.add(new LASToSheetLas0Action(isSE, appMediator));
			menubar.add(miscMenu);
			// The second menu of this option, added after the first so that it follows it on the
			// bar.
			JMenu miscMenu2 = new JMenu(se + "TIFF(標高)");
			miscMenu2.add(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", isSE, appMediator));
			miscMenu2.add(new ImageGeoTiff2PolygonFileAction(isSE, appMediator));
			menubar.add(miscMenu2);
		}
		if (OptOpt.option_kanal_co_jp_20170510()) {
			miscMenu = new JMenu(se + "顧客L");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}
		// Passes isSE unset, so the value depends on the blocks above.
		if (OptOpt.option_ace_1_jp_20170723()) {
			miscMenu = new JMenu(se + "顧客M");
			miscMenu.add(new CSVTransformToBl0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_c_survey_co_jp_20170809()) {
			miscMenu = new JMenu(se + "顧客N");
			miscMenu.add(new DMContourTo3DAction(appMediator));
			menubar.add(miscMenu);
		}
		if (OptOpt.option_geo_labo_jp_20170831()) {
			miscMenu = new JMenu(se + "顧客O");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			// Set after the first item. JPGISConvertXml2ShpAction takes no flag, so the assignment
			// only affects the items below it.
			isSE = true;
			miscMenu.add(new JPGISMinjiXmlToShp1Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new JPGISMinjiXmlFromShp0Action(isSE, appMediator));
			miscMenu.add(new JPGISCheckValidity0Action("XML妥当性検査", appMediator));
			miscMenu.add(new TXTCompareToTxtAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASInsidePolygon0Action(isSE, appMediator));
			miscMenu.add(new LASConvertToDxf0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SHPShpToTinAction(isSE, appMediator));
			miscMenu.add(new SHPShpToTin1Action(isSE, appMediator));
			miscMenu.add(new TINTxtDivideInto0Action(isSE, appMediator));
			miscMenu.add(new TINFormatConversion0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CityGmlToObjBuilding0Action(isSE, appMediator));
			miscMenu.add(new CityGmlToObjBuilding1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_ogura_20171119()) {
			miscMenu = new JMenu(se + "顧客P");
			isSE = true;
			miscMenu.add(new DXFUnifyOneFile0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2BlShpAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XyShpAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XyCsvAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XySimAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2XyContourAction("基盤地図情報の数値標高モデルから等高線作成", isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CopyFileSheet0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_teikoku_eng_co_jp_20180219()) {
			miscMenu = new JMenu(se + "顧客Q");
			// The assignment inside the argument evaluates to true, so this action receives true.
			// Like any other assignment here, it also leaves isSE true for every block after this
			// one.
			miscMenu.add(new DMDifference0Action(isSE = true, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToGridTxt0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_teikoku_eng_co_jp_20250516()) {
			miscMenu = new JMenu(se + "顧客Q 拠点1");
			isSE = true;
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASPatchJgdTransform1Action(isSE, appMediator));
			miscMenu.add(new CSVPatchJgdTransform1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SHPSetField00Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_socken_jp_20180511()) {
			miscMenu = new JMenu(se + "顧客R");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_aratani_co_jp_20180520()) {
			miscMenu = new JMenu(se + " 顧客S");
			isSE = true;
			miscMenu.add(new PLYCorrectCoord0Action(isSE, appMediator));
			miscMenu.add(new PLYCorrectCoord1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_aratani_co_jp_20230601()) {
			miscMenu = new JMenu(se + " 顧客S 拠点1");
			isSE = true;
			miscMenu.add(new CSVToSheetCsv1Action(isSE, appMediator));
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new EDEMConvertFromLem0Action(isSE, appMediator));
			miscMenu.add(new EDEMConvertToXml0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			miscMenu.add(new DEMGroundToGridTxt1Action(isSE, appMediator));
			miscMenu.add(new CSVGridToContour1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_aratani_co_jp_20231106()) {
			miscMenu = new JMenu(se + " 顧客S 拠点2");
			isSE = true;
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.add(new TIFFElevIntegrateToSheet0Action(isSE, appMediator));
			miscMenu.add(new CopyFileSheet2Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToEmbankment0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASDivideByReturnNumber1Action(isSE, appMediator));
			miscMenu.add(new ImageGeoTiffToPolygon2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TIFFElevAltitudeDifference1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TIFFElevToSection3Action(isSE, appMediator));
			miscMenu.add(new SHPSlopePointFromTin2Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToSection4Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToSection5Action(isSE, appMediator));
			miscMenu.add(new CSVCsvToPartCsv2Action(isSE, appMediator));
			miscMenu.add(new CSVConvertToTiffElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_janus_co_jp_20180529()) {
			miscMenu = new JMenu(se + "顧客T");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			menubar.add(miscMenu);
		}

		// Passes isSE unset. Several options build a menu with this same title and item; enabling
		// more than one shows that many copies.
		if (OptOpt.option_kkc_co_jp_20180723()) {
			miscMenu = new JMenu(se + "顧客J");
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		// Passes isSE unset, so the value depends on the blocks above.
		if (OptOpt.option_kk_grp_jp_20230127()) {
			miscMenu = new JMenu(se + "顧客J");
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_toa_ct_co_jp_20180922()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客U");
			miscMenu.add(new LASConvertToTiffElev0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);

			// The second menu of this option, added after the first so that it follows it.
			JMenu miscMenu2 = new JMenu(se + " DEM三次元ビューF");
			miscMenu2.add(new DEMGroundToGridAction(isSE, appMediator));
			// A literal false. This action gets false even though isSE was set to true just above.
			miscMenu2.add(new DEMGridTxt2GridLemAction(false, appMediator));
			miscMenu2.add(new DEMCalcLackAction(isSE, appMediator));
			menubar.add(miscMenu2);
		}

		if (OptOpt.option_toa_ct_co_jp_20220215()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客U");
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			miscMenu.add(new TIFFElevFallingWaterLine0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_wakuni_com_20181111()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客V");
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToPolygonAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINFormatConversion2Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_hokkai_jp_20181222()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客W");
			miscMenu.add(new DEMCalcLackAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			miscMenu.add(new DEMLemToImageAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToTinTxt2Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new ImageTransformXyToBl0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DEMGroundToGridTxt1Action(isSE, appMediator));
			miscMenu.add(new LEMGridTxtToLem2Action(isSE, appMediator));
			miscMenu.add(new SHPToSheetShp1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_wesco_co_jp_20190520()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客X");
			miscMenu.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成", isSE, appMediator));
			miscMenu.add(new FGDDem2XyTin2Action(isSE, appMediator));
			miscMenu.add(new TINTxtToPolygonAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TXTQualityControlTable02Action(isSE, appMediator));
			miscMenu.add(new TXTQualityControlTable03Action(isSE, appMediator));
			miscMenu.add(new CopyFileSheet2Action(isSE, appMediator));
			miscMenu.add(new TXTQualityControlTable04Action(isSE, appMediator));
			miscMenu.add(new TXTQualityControlTable05Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_wesco_co_jp_20230721()) {
			isSE = true;
			miscMenu = new JMenu(se + " 顧客X");
			miscMenu.add(new DMToShpPlateau0Action(isSE, appMediator));
			miscMenu.add(new SHPAddFieldPlateau0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			miscMenu.add(new EDEMConvertFromLem0Action(isSE, appMediator));
			miscMenu.add(new EDEMConvertToXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kk_grp_20140821()) {
			miscMenu = new JMenu(se + "顧客J");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			miscMenu.add(new JPGISMinjiXmlToCsvAction(appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_tamaas_20190710()) {
			miscMenu = new JMenu(se + "顧客Y");
			isSE = true;
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToPolygonAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new TINTxtToTinDxf0Action(isSE, appMediator));
			miscMenu.add(new TINToImage0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LaserTinToContourAction(isSE, appMediator));
			miscMenu.add(new CSVGridToContour1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVCsvToPartCsv2Action(isSE, appMediator));
			miscMenu.add(new CSVCsvToDxf0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kamiinashinrin_or_jp_20191017()) {
			isSE = true;
			miscMenu = new JMenu(se + "顧客Z");
			miscMenu.add(new LEMConvertToTifElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_hfcnet_co_jp_20191125()) {
			isSE = true;
			miscMenu = new JMenu(se + "顧客AA");
			miscMenu.add(new FGDDem2BlTiffElevAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kk_atec_jp_20191210()) {
			isSE = true;
			miscMenu = new JMenu(se + "顧客AB ");
			miscMenu.add(new DEMCalcLackAction(isSE, appMediator));
			miscMenu.add(new DEMGroundToGridAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DMPatchJgdToSampling0Action(isSE, appMediator));
			miscMenu.add(new DMPatchJgdTransform0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DMCorrectTinVertex0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.add(new TIFFElevAltitudeDifference0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASToDensityShpAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new LASChangePointRecord0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DMToShp1Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new ImageOrthoAndPolygon0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kantey_com_20200205()) {
			miscMenu = new JMenu(se + "顧客AC");
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nais21_co_jp_20200206()) {
			miscMenu = new JMenu(se + "顧客AD");
			isSE = true;
			miscMenu.add(new DMToShp5Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CSVCsvToRoughCsv0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nais21_co_jp_20241219()) {
			miscMenu = new JMenu(se + "顧客AD");
			isSE = true;
			miscMenu.add(new LASToThirdMesh0Action(isSE, appMediator));
			miscMenu.add(new EDEMConvertFromTxt0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2XyCsvAction(isSE, appMediator));
			miscMenu.add(new FGDDem2XyShpAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new FGDDem2DldXmlAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_ajiko_co_jp_20200318()) {
			miscMenu = new JMenu(se + "顧客AE");
			isSE = true;
			miscMenu.add(new LandXmlContourFromDxf0Action(isSE, appMediator));
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_ajiko_co_jp_20210421()) {
			miscMenu = new JMenu(se + "顧客AE");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new LandXmlContourFromDxf0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_ajiko_co_jp_20251203()) {
			miscMenu = new JMenu(se + "顧客AE");
			isSE = true;
			miscMenu.add(new FGDDem2XyCsvAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_takasaki_co_jp_20200430()) {
			miscMenu = new JMenu(se + "顧客AF");
			isSE = true;
			miscMenu.add(new CSVFromSimCross0Action(isSE, appMediator));
			miscMenu.add(new SIMToTin0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_freescale_biz_20200623()) {
			miscMenu = new JMenu(se + "顧客AG");
			isSE = true;
			miscMenu.add(new LASIsolationFromPowerLine3Action(isSE, appMediator));
			miscMenu.add(new LASIsolationFromPowerLine4Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_freescale_biz_20240118()) {
			miscMenu = new JMenu(se + "顧客AG");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_angelsv_20200713()) {
			miscMenu = new JMenu(se + "顧客AH");
			isSE = true;
			miscMenu.add(new FGDDem2BlTiffElevAction(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_shinei2170_co_jp_20200828()) {
			miscMenu = new JMenu(se + "顧客AI");
			isSE = true;
			miscMenu.add(new DMFromFolderToTin1Action(isSE, appMediator));
			miscMenu.add(new DMToLandUse0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kk_grp_jp_20201018()) {
			isSE = true;
			miscMenu = new JMenu(se + "顧客J1");
			miscMenu.add(new JPGISCheckValidity1Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBoundedBy0Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon3Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon2Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon1Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon0Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckPolygon4Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBuilding1Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBuilding0Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBuilding2Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckBuilding3Action(isSE, appMediator));
			miscMenu.add(new CityGmlCheckTriangle0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new CityGmlToShpBuilding0Action(isSE, appMediator));
			miscMenu.add(new CityGmlToObjBuilding0Action(isSE, appMediator));
			miscMenu.add(new CityGmlToObjBuilding1Action(isSE, appMediator));
			miscMenu.add(new CityGmlToObjDem0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", isSE, appMediator));
			menubar.add(miscMenu);
			// The second menu of this option, added after the first so that it follows it. Both
			// share the isSE value set at the top of the block.
			JMenu subMiscMenu = new JMenu(se + "顧客J2");
			subMiscMenu.add(new LASToSheetTin0Action(isSE, appMediator));
			subMiscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			menubar.add(subMiscMenu);
		}

		if (OptOpt.option_pasco_20201109_1()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_pasco_20201109_2()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_pasco_20201109_3()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_pasco_20240813()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToGridTxt0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToContour1Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_pasco_co_jp_20210917()) {
			miscMenu = new JMenu(se + "顧客AJ");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nansei_kankyo_co_jp_20211116()) {
			miscMenu = new JMenu(se + "顧客AK");
			// A literal true. This action always gets true, and isSE is left unchanged, so later
			// blocks are not affected by this option.
			miscMenu.add(new FGDDem2BlTiffElevAction(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_c_aas_co_jp_20220211()) {
			miscMenu = new JMenu(se + "顧客AL");
			isSE = true;
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new DMToShpLXTtatemono0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nobelsgroup_com_20220324()) {
			miscMenu = new JMenu(se + "顧客AM");
			// A literal true that does not touch isSE; later blocks keep whatever the flag held
			// before.
			miscMenu.add(new LASConvertToCsvAttr0Action(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_sairs_co_jp_20220519()) {
			miscMenu = new JMenu(se + "顧客AN 拠点1");
			// Literal true for both items; isSE is not changed by this block.
			miscMenu.add(new TINTxtToLandXml0Action(true, appMediator));
			miscMenu.add(new TINTxtFromLandXml0Action(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_sairs_co_jp_20250709()) {
			miscMenu = new JMenu(se + "顧客AN 拠点2");
			// Literal true for both items; isSE is not changed by this block.
			miscMenu.add(new DMFromFolderToFolder28Action(true, appMediator));
			miscMenu.add(new TINTxtToPolygonAction(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_nikken_gcon_co_jp_20221122()) {
			miscMenu = new JMenu(se + "顧客AO");
			isSE = true;
			miscMenu.add(new LASConvertFromCsv0Action(isSE, appMediator));
			miscMenu.add(new LASConvertFromCsv1Action(isSE, appMediator));
			miscMenu.add(new LASConvertToCsvAction(isSE, appMediator));
			miscMenu.add(new LASConvertToCsvAttr1Action(isSE, appMediator));
			miscMenu.add(new LASConvertToTxtIdXyzPlus0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_survey_5gru_20230216()) {
			miscMenu = new JMenu(se + "顧客AP");
			isSE = true;
			miscMenu.add(new ZIPDecode0Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToKml0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SIMFromMinjiXml0Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToSimAction(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator));
			// The menu goes on the bar before the separator and the helper's items are added.
			// Those items still appear, because the bar holds this same JMenu object and they are
			// added to it afterwards.
			menubar.add(miscMenu);
			miscMenu.addSeparator();
			append_WelraTro_process_011_map_xml(miscMenu);
			// Reached only when this option is enabled, after its menu is on the bar.
			appMediator.selectTab2D();
		}

		if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) {
			miscMenu = new JMenu(se + "顧客AQ");
			isSE = true;
			miscMenu.add(new ZIPDecode0Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToKml0Action(isSE, appMediator));
			miscMenu.addSeparator();
			miscMenu.add(new SIMFromMinjiXml0Action(isSE, appMediator));
			miscMenu.add(new JPGISMinjiXmlToSimAction(isSE, appMediator));
			miscMenu.addSeparator();
			// Unlike the block above, the helper items are added before the menu goes on the bar.
			// The finished menu has the same kind of contents either way.
			append_WelraTro_process_011_map_xml(miscMenu);
			menubar.add(miscMenu);
			// Reached only when this option is enabled, after its menu is on the bar.
			appMediator.selectTab2D();
		}

		if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) {
			miscMenu = new JMenu(se + "顧客AR");
			// This block does not call menubar.add itself. It passes both the bar and the new menu
			// to append_minji_xml_to_sima. Four options share this path and differ only in the
			// title.
			append_minji_xml_to_sima(menubar, miscMenu);
		}

		if (OptOpt.option_hamada_chosashi_com_20230308()) {
			miscMenu = new JMenu(se + "顧客AS");
			append_minji_xml_to_sima(menubar, miscMenu);
		}

		if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) {
			miscMenu = new JMenu(se + "顧客AT");
			append_minji_xml_to_sima(menubar, miscMenu);
		}

		if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) {
			miscMenu = new JMenu(se + "顧客AU");
			append_minji_xml_to_sima(menubar, miscMenu);
		}

		if (OptOpt.option_daifuku_consultant_co_jp_20230612()) {
			miscMenu = new JMenu(se + "顧客AV");
			isSE = true;
			miscMenu.add(new LASDivideByRecord0Action(isSE, appMediator));
			miscMenu.add(new LASGetAltitudeDifference2Action("様式8 コース間検証精度管理表", isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_aec_inc_jp_20231006()) {
			miscMenu = new JMenu(se + "顧客AW");
			isSE = true;
			miscMenu.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成", isSE, appMediator));
			miscMenu.add(new FGDDem2XyTin2Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kikuchi_con_co_jp_20231222()) {
			miscMenu = new JMenu(se + "顧客AX");
			isSE = true;
			miscMenu.add(new FGDDem2XyTinAction("数値標高モデルからTIN作成", isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_stellargreen_co_jp_20240528()) {
			miscMenu = new JMenu(se + "顧客AY");
			isSE = true;
			miscMenu.add(new LEMConvertToTifElev0Action(isSE, appMediator));
			miscMenu.add(new TIFFElevToLas0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_t_upc_com_20240604()) {
			miscMenu = new JMenu(se + "顧客AZ");
			isSE = true;
			// LF2MiscAction takes no isSE, so only the second item receives the flag.
			miscMenu.add(new LF2MiscAction("地区別情報ファイル作成", appMediator));
			miscMenu.add(new SIMToLF2Action("筆・長狭物図形情報ファイル等作成(SIMA共通フォーマットから)"
					, isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_dme_co_jp_20240718()) {
			miscMenu = new JMenu(se + "顧客BA");
			isSE = true;
			miscMenu.add(new LASToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			miscMenu.add(new CSVGridToTifElev0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_tac_e_co_jp_20241223()) {
			miscMenu = new JMenu(se + "顧客BB");
			isSE = true;
			miscMenu.add(new SIMToTin0Action(isSE, appMediator));
			miscMenu.add(new DXFTo3DFile0Action(isSE, appMediator));
			miscMenu.add(new DXFCreateTinLayerAction(isSE, appMediator));
			miscMenu.add(new TINTxtToLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_deepforest_tech_co_jp_20250129()) {
			miscMenu = new JMenu(se + "顧客BC");
			// Literal true; isSE is not changed by this block.
			miscMenu.add(new LEMGridTxtToLem2Action(true, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_insiek_co_jp_20250228()) {
			miscMenu = new JMenu(se + "顧客BD");
			isSE = true;
			miscMenu.add(new CSVToSheetTin0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}

		if (OptOpt.option_kyoutou_co_jp_20260219()) {
			miscMenu = new JMenu(se + "顧客BE");
			isSE = true;
			miscMenu.add(new TINTxtFromLandXml0Action(isSE, appMediator));
			menubar.add(miscMenu);
		}
	}
}
