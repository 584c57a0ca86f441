/*
 * Builds the main window's Swing menu bar and swaps part of it whenever the user picks a purpose.
 * initialize adds six fixed menus (file, edit, view, tool, TIN, help) and then a purpose menu of
 * radio items, so on a bar that starts empty these take indices 0 to 6. Picking a purpose, and
 * initialize itself, calls processMenuChanged0, which queues processMenuChanged1 on the event
 * thread. That method removes every menu after index 6 and runs the one builder whose name
 * matches. Entries are mostly action objects built around the shared AppMediator, and purpose
 * menus also pass a license flag read from AppOpt when they are built.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import jp.co.welratro.application.common.LineOfSight2Action;

import ixdefen.main.cross.CrossMediator;
import ixdefen.main.csv.CSVCsvToCsv1Action;
import ixdefen.main.csv.CSVCsvToLandXmlCgPoint0Action;
import ixdefen.main.csv.CSVCsvToLandXmlGrid0Action;
import ixdefen.main.csv.CSVCsvToPartCsv2Action;
import ixdefen.main.csv.CSVCsvToPointShp1Action;
import ixdefen.main.csv.CSVCsvToPointShp2Action;
import ixdefen.main.csv.CSVCsvToPolygonShp1Action;
import ixdefen.main.csv.CSVCsvToQuadrangleShp0Action;
import ixdefen.main.csv.CSVGridToAltitudeDifference0Action;
import ixdefen.main.csv.CSVGridToTifElev0Action;
import ixdefen.main.csv.CSVGridXyToBl0Action;
import ixdefen.main.csv.CSVKirometerPostToShp0Action;
import ixdefen.main.csv.CSVKirometerPostToShp1Action;
import ixdefen.main.csv.CSVKirometerPostToShp2Action;
import ixdefen.main.csv.CSVToFilteringCsv0Action;
import ixdefen.main.csv.CSVToFilteringCsv1Action;
import ixdefen.main.csv.CSVToImage00Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.csv.CSVToTinTxt0Action;
import ixdefen.main.csv.CSVTransform0Action;
import ixdefen.main.dem.DEM0ReadAction;
import ixdefen.main.dem.DEM1ReadAction;
import ixdefen.main.dem.DEM2ReadAction;
import ixdefen.main.dem.DEMToFlowingDown1Action;
import ixdefen.main.dem.DEMToFlowingDown2Action;
import ixdefen.main.dem.DEMToFlowingDown3Action;
import ixdefen.main.dem.DEMToFlowingDownPolyline0Action;
import ixdefen.main.dem.DEMToMountainRidge0Action;
import ixdefen.main.dem.DEMToSectionTin0Action;
import ixdefen.main.dm.DMQueryCheckAction;
import ixdefen.main.dm.DMReadAction;
import ixdefen.main.dm.DMReadSheetAction;
import ixdefen.main.dm.DMTo3DOnTin0Action;
import ixdefen.main.dxf.DXFCreateTinLayerAction;
import ixdefen.main.dxf.DXFFromFolderToFolder03Action;
import ixdefen.main.dxf.DXFGetMinMax0Action;
import ixdefen.main.dxf.DXFNewDxfData0Action;
import ixdefen.main.dxf.DXFQueryCheckAction;
import ixdefen.main.dxf.DXFQueryPolylineAction;
import ixdefen.main.dxf.DXFQueryTextAction;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.dxf.DXFReadRectAction;
import ixdefen.main.dxf.DXFSectionFromLas0Action;
import ixdefen.main.dxf.DXFSectionFromLas1Action;
import ixdefen.main.dxf.DXFSectionFromTiffElev0Action;
import ixdefen.main.dxf.DXFSectionFromTin0Action;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.main.dxf.DXFTo3DFile0Action;
import ixdefen.main.dxf.DXFToLitchiCsv0Action;
import ixdefen.main.fgd.FGDDem2BlEsriAscii0Action;
import ixdefen.main.fgd.FGDDem2BlLasAction;
import ixdefen.main.fgd.FGDDem2BlShpAction;
import ixdefen.main.fgd.FGDDem2BlTiffElevAction;
import ixdefen.main.fgd.FGDDem2XyContourAction;
import ixdefen.main.fgd.FGDDem2XyCsvAction;
import ixdefen.main.fgd.FGDDem2XyFlowingDown1Action;
import ixdefen.main.fgd.FGDDem2XyInfo0Action;
import ixdefen.main.fgd.FGDDem2XyInfo2Action;
import ixdefen.main.fgd.FGDDem2XyMountainRidgeAction;
import ixdefen.main.fgd.FGDDem2XyShpAction;
import ixdefen.main.fgd.FGDDem2XySimAction;
import ixdefen.main.fgd.FGDDem2XyTinAction;
import ixdefen.main.fgd.FGDDem2XyVisibility0Action;
import ixdefen.main.fgd.FGDDemDiffToTinTxtAction;
import ixdefen.main.fgd.FGDDemMergeToCsv0Action;
import ixdefen.main.fgd.FGDGcpToDxf0Action;
import ixdefen.main.gc6.GC6ConvertFromCsv0Action;
import ixdefen.main.gc6.GC6ConvertFromCsv1Action;
import ixdefen.main.gc6.GC6OpenGc6Action;
import ixdefen.main.gsi.tile.GSITileElevOpen0Action;
import ixdefen.main.image.ImageGeoTiff2PointFileAction;
import ixdefen.main.image.ImageReadPictureExifAction;
import ixdefen.main.image.ImageReadTiffAction;
import ixdefen.main.image.ImageTransformBlToXy0Action;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.jpgis.JPGISReadMeshAction;
import ixdefen.main.kml.KMLFromDm0Action;
import ixdefen.main.kml.KMLFromDxf0Action;
import ixdefen.main.kml.KMLFromShp0Action;
import ixdefen.main.kml.KMLFromShp1Action;
import ixdefen.main.kml.KMLFromSim0Action;
import ixdefen.main.kml.KMLRead0Action;
import ixdefen.main.kml.KMLSaveReferPointKmlAction;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertFromCsv1Action;
import ixdefen.main.las.LASConvertToCsvAction;
import ixdefen.main.las.LASConvertToCsvAttr1Action;
import ixdefen.main.las.LASConvertToTiffElev0Action;
import ixdefen.main.las.LASDeleteSameXyz0Action;
import ixdefen.main.las.LASDivideByGpsTime0Action;
import ixdefen.main.las.LASDivideByGpsTime1Action;
import ixdefen.main.las.LASDivideByGpsTime2Action;
import ixdefen.main.las.LASDivideByIntensity0Action;
import ixdefen.main.las.LASDivideByRecord0Action;
import ixdefen.main.las.LASDivideByReturnNumber0Action;
import ixdefen.main.las.LASDivideIntoEqualParts0Action;
import ixdefen.main.las.LASFilteringNoise1Action;
import ixdefen.main.las.LASFilteringNoise2Action;
import ixdefen.main.las.LASFilteringNoise5Action;
import ixdefen.main.las.LASGetAltitudeDifference10Action;
import ixdefen.main.las.LASGetAltitudeDifference11Action;
import ixdefen.main.las.LASGetAltitudeDifference2Action;
import ixdefen.main.las.LASGetAltitudeDifference3Action;
import ixdefen.main.las.LASGetAltitudeDifference4Action;
import ixdefen.main.las.LASGetCylinderCenter0Action;
import ixdefen.main.las.LASGetDifferenceFromTin0Action;
import ixdefen.main.las.LASGetJustUnder0Action;
import ixdefen.main.las.LASGetJustUnder1Action;
import ixdefen.main.las.LASGetPointOverTin0Action;
import ixdefen.main.las.LASGetSphereCenter0Action;
import ixdefen.main.las.LASInsidePolygon0Action;
import ixdefen.main.las.LASMergeLasToLas0Action;
import ixdefen.main.las.LASOpenPart0Action;
import ixdefen.main.las.LASOriginalGroundOther0Action;
import ixdefen.main.las.LASOriginalGroundOther1Action;
import ixdefen.main.las.LASToDensityShp1Action;
import ixdefen.main.las.LASToDensityShp2Action;
import ixdefen.main.las.LASToDensityShpAction;
import ixdefen.main.las.LASToGeometryNet0Action;
import ixdefen.main.las.LASToImage01Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASToSheetTin2Action;
import ixdefen.main.las.LASTransform0Action;
import ixdefen.main.las.LASTransformXyBlAction;
import ixdefen.main.las.LASTransformXyUtm0Action;
import ixdefen.main.las.LASTranslate0Action;
import ixdefen.main.las.LASTranslate2Action;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.nmea0183.NMEA0183OpenToShp0Action;
import ixdefen.main.obj.OBJReadAction;
import ixdefen.main.section.SectionMediator;
import ixdefen.main.shp.SHPAddField02Action;
import ixdefen.main.shp.SHPAddField05Action;
import ixdefen.main.shp.SHPAddField12Action;
import ixdefen.main.shp.SHPCountOverlapElem0Action;
import ixdefen.main.shp.SHPDeleteRecord1Action;
import ixdefen.main.shp.SHPEquallyDivideRectangleAction;
import ixdefen.main.shp.SHPFieldValueToCsv0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionBl0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionXy0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionXy1Action;
import ixdefen.main.shp.SHPPluralToSingle2Action;
import ixdefen.main.shp.SHPPluralToSingle4Action;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPRoughnessCoefficient1Action;
import ixdefen.main.shp.SHPRoughnessCoefficientBl1Action;
import ixdefen.main.shp.SHPTinCreateAction;
import ixdefen.main.shp.SHPTo3DFile0Action;
import ixdefen.main.shp.SHPToOutlineShp0Action;
import ixdefen.main.shp.SHPToOutlineShp1Action;
import ixdefen.main.sim.SIMReadAction;
import ixdefen.main.sim.SIMTinCreateAction;
import ixdefen.main.sl2.SL2ConvertToCsv0Action;
import ixdefen.main.sl2.SL2Open0Action;
import ixdefen.main.sl2.SL2OpenToShp0Action;
import ixdefen.main.tif.TIFFElevToContour0Action;
import ixdefen.main.tif.TIFFElevToLas0Action;
import ixdefen.main.tif.TIFFElevToSection1Action;
import ixdefen.main.tif.TIFFElevToTiltAngle0Action;
import ixdefen.main.tif.TIFOpenElevation0Action;
import ixdefen.main.tin.TINAnticipatedInundation0Action;
import ixdefen.main.tin.TINCheckAction;
import ixdefen.main.tin.TINDisplayColorBand0Action;
import ixdefen.main.tin.TINFormatConversion0Action;
import ixdefen.main.tin.TINGetVolumeSimple0Action;
import ixdefen.main.tin.TINReadAction;
import ixdefen.main.tin.TINReadSheetAction;
import ixdefen.main.tin.TINTxtFromLandXml0Action;
import ixdefen.main.tin.TINTxtOpen0Action;
import ixdefen.main.tin.TINTxtReadInCircleAction;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToLandXml0Action;
import ixdefen.main.tin.TINTxtToOneFile0Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.txt.TXTCompareToTxtAction;
import ixdefen.main.txt.TXTEsriAsciiRasterToSection0Action;
import ixdefen.main.xml.LandXmlCgPointToCsv0Action;
import ixdefen.main.xml.LandXmlGridToCsv0Action;
import ixdefen.main.xml.LandXmlOpenPart0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.LicenseHPDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.Lang;
import ixdefen.util.OptOpt;
import ixdefen.util.RunEnvironment;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.vecmath.Color3f;

/**
 * Keeps almost no state of its own. The JMenuBar given to initialize is handed to every builder
 * and listener, and the only instance fields are the mediator and the array slot of the standard
 * purpose item. Purpose rebuilds always go through processMenuChanged0, which queues them on the
 * event thread.
 */
public class LandMenuBarGC3D_PRO {
	// *********************** MEMBER ************************
	private static final String PREFIX_LICENSE_OK = "＋";	// annotates normal functioning
	private static final String PREFIX_LICENSE_NO = "￤";	// annotates functioning when license is not OK.
	/**
	 * Each SELECT_MENU constant is both a purpose label and the key that processMenuChanged1
	 * matches with compareTo, which needs exact equality. SELECT_MENU_02_TEST_AND_TRIAL and
	 * SELECT_MENU_060_TEST share a beginning but are still distinct keys. There are fifteen
	 * constants, matching the fifteen radio slots in add0000Select and the fifteen branches in
	 * processMenuChanged1, so adding a purpose means changing all three places.
	 */
	private static final String SELECT_MENU_000_STANDART = "標準";
	private static final String SELECT_MENU_02_TEST_AND_TRIAL = "テスト・試用";
	private static final String SELECT_MENU_010_FGD_GML = "基盤地図情報から";
	private static final String SELECT_MENU_020_DXF = "DXF";
	private static final String SELECT_MENU_032_KML = "KML・KMZ";
	private static final String SELECT_MENU_034_LAS = "LAS";
	private static final String SELECT_MENU_035_CSV = "CSV";
	private static final String SELECT_MENU_037_TIFF_ELEV = "TIFF(標高)";
	private static final String SELECT_MENU_040_FLOOD_RISK = "洪水危険度";
	/**
	 * SELECT_MENU_050_FLOWING_DOWN, SELECT_MENU_080_FLOODED_SHP, SELECT_MENU_090_SECTION_FROM_TIF
	 * and SELECT_MENU_100_LIDAR_0 also serve as titles of the menus their builders add. Editing
	 * one of them renames both the radio item and that purpose's menu.
	 */
	private static final String SELECT_MENU_050_FLOWING_DOWN = "流下方向・流域";
	private static final String SELECT_MENU_060_TEST = "テスト・試用・開発中";
	private static final String SELECT_MENU_070_FLOODED_MAIN = "浸水想定区域図";
	private static final String SELECT_MENU_080_FLOODED_SHP = "メッシュデータ一括集約";
	private static final String SELECT_MENU_090_SECTION_FROM_TIF = "TIFF(標高)から断面";
        private static final String SELECT_MENU_100_LIDAR_0 = "LiDAR";

	/**
	 * Index of the last menu kept when the purpose changes. initialize puts file, edit, view,
	 * tool, TIN and help at 0 to 5 and the purpose menu at 6, so index 6 actually holds the
	 * purpose menu, and everything from 7 on belongs to the chosen purpose. Example: after the
	 * standard purpose the bar holds 7 + 6 = 13 menus, and processMenuChanged1 removes indices 12
	 * down to 7.
	 */
	private static final int MENU_INDEX_HELP = 6;

	/**
	 * Slot of the radio-item array that holds the standard purpose; with the current order it is
	 * 0. It stays -1 until add0000Select records it, so initialize must call add0000Select before
	 * indexing with it, or the -1 index throws ArrayIndexOutOfBoundsException.
	 */
	private int purpos_index_00_standard = -1;

	/**
	 * Set at the start of initialize and then passed to, or captured by, every action and listener
	 * built afterwards. No builder may run before initialize assigns it.
	 */
	private AppMediator appMediator;


	// *********************** PUBLIC ************************

	 //-------------
	  // Initialize
	 //-------------
        public final void initialize(JMenuBar jMenuBar, boolean isDevelopVersion, AppMediator appMediator) {
	  // Assigned first because each add method below reads this field when constructing its
	  // actions; if the builders ran earlier, every constructor would receive null.
	  this.appMediator = appMediator;
	  // The call order fixes the menu indices: file 0, edit 1, view 2, tool 3, TIN 4, help 5.
	  // processMenuChanged1 relies on these six plus the purpose menu filling the first seven
	  // slots. Inserting another fixed menu here would push the purpose menu to index 7, and the
	  // next purpose change would remove it.
	  add0001FileMenu(jMenuBar, isDevelopVersion);
	  add0002Edit(jMenuBar);
	  add0003View(jMenuBar);
	  add0004Tool(jMenuBar);
	  add0005Tin(jMenuBar);
	  add0006Help(jMenuBar);
	  
	  // The purpose menu is added last so it lands at index 6, to the right of the fixed menus and
	  // to the left of all purpose menus. The returned array has fifteen slots and trailing ones
	  // may be null when optional purposes are absent, but the standard slot is always filled.
	  JRadioButtonMenuItem[] pArray = add0000Select(jMenuBar, isDevelopVersion);
	  // Makes the standard item the selected one in its ButtonGroup, matching the standard menus
	  // that the next call builds.
	  pArray[purpos_index_00_standard].setSelected(true);
          // Builds the standard purpose menus at startup. setSelected does not fire the item's
          // ActionListener, so without this call the bar would hold only the permanent menus. The
          // rebuild is queued on the event thread, so it can finish after initialize returns.
          processMenuChanged0(SELECT_MENU_000_STANDART, jMenuBar, isDevelopVersion);

	}// end method

	// *********************** PRIVATE ************************
	// --------------------------------------------------------
        private void add0001FileMenu(final JMenuBar jMenuBar, boolean isDevelopVersion) { //----file menu
	  //4 Menu: File
	  //------------
	  javax.swing.JMenu menu = new javax.swing.JMenu("ファイル");
	  //
	  menu.add(new DXFNewDxfData0Action(appMediator));
	  // The file menu continues with per-format open submenus, image and snapshot items, and an
	  // exit item. isDevelopVersion is forwarded only to the shapefile open actions. Most submenus
	  // hold three instances of one action class, and the label string is the only argument this
	  // code uses to tell them apart.
	  menu.addSeparator();
	  //
	  {   JMenu menuItem = new JMenu("開く 地理院標高タイル");
	    // The tile-open actions are constructed only when RunEnvironment.isJavaVersionOver8
	    // returns true. Otherwise the submenu still appears but holds just a help entry, and the
	    // tile action class is never instantiated.
	    if(RunEnvironment.isJavaVersionOver8()){
	      menuItem.add(new GSITileElevOpen0Action("開く 地理院標高タイル 1", appMediator));
	      menuItem.add(new GSITileElevOpen0Action("開く 地理院標高タイル 2", appMediator));
	      menuItem.add(new GSITileElevOpen0Action("開く 地理院標高タイル 3", appMediator));
	    }else{
	      // Fallback entry that opens the help topic for the tile-open dialog instead of the
	      // dialog itself.
	      JMenuItem menuItem1 = new JMenuItem("ヘルプ");
	      menuItem1.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent arg) { 
		DialogHelp.processHelp("GSITileElevOpen0Dialog"); }});
	      menuItem.add(menuItem1);
	    }
	    menu.add(menuItem);
	  }
	  menu.addSeparator();
	  //
	  {   JMenu menuItem = new JMenu("開く LAS(.las)");
	      // Three LASOpenPart0Action instances that differ only by label. The same numbered
	      // pattern is repeated below for DEM, JPGIS, shapefile, DXF, KML, TIFF and GC6.
	      menuItem.add(new LASOpenPart0Action("開く LAS(.las) 1", appMediator));
	      menuItem.add(new LASOpenPart0Action("開く LAS(.las) 2", appMediator));
	      menuItem.add(new LASOpenPart0Action("開く LAS(.las) 3", appMediator));
	      menu.add(menuItem);
	  }
	  //
	  {   JMenu menuItem = new JMenu("開く DEM(.csv,.txt)");
	      menuItem.add(new DEM0ReadAction("開く DEM(中規模データ) 1", appMediator));
	      menuItem.add(new DEM0ReadAction("開く DEM(中規模データ) 2", appMediator));
	      menuItem.add(new DEM0ReadAction("開く DEM(中規模データ) 3", appMediator));
	      // DEM2ReadAction and DEM1ReadAction sit beside the three numbered DEM0ReadAction
	      // entries. DEM1ReadAction gets no label here, so its text comes from the action class.
	      menuItem.add(new DEM2ReadAction("開く DEMファイル", appMediator));
              menuItem.add(new DEM1ReadAction(appMediator));
	      //
	      menu.add(menuItem);
	  }
	  //
	  {   JMenu menuItem = new JMenu("開く JPGIS-XML");
	      menuItem.add(new JPGISReadAction("開く JPGIS-XML 1", appMediator));
	      menuItem.add(new JPGISReadAction("開く JPGIS-XML 2", appMediator));
	      menuItem.add(new JPGISReadAction("開く JPGIS-XML 3", appMediator));
	      menuItem.add(new JPGISReadMeshAction("開く 基盤地図情報 数値標高モデル", appMediator));
	      //
	      menu.add(menuItem);
	  }
	  //
	  {   JMenu menuItem = new JMenu("開く シェープファイル");
	    menuItem.add(new SHPReadAction("開く シェープファイル 1", appMediator, isDevelopVersion));
	    menuItem.add(new SHPReadAction("開く シェープファイル 2", appMediator, isDevelopVersion));
	    menuItem.add(new SHPReadAction("開く シェープファイル 3", appMediator, isDevelopVersion));
	    // A fourth SHPReadAction, of the same class as the three above, with a range label. As far
	    // as this code goes, the label is its only difference from them.
	    menuItem.add(new SHPReadAction("開く シェープ(範囲指定)", appMediator, isDevelopVersion));
	    menu.add(menuItem);
	  }
	  //
	  {   JMenu menuItem = new JMenu("開く DXF");
	      menuItem.add(new DXFReadAction("開く DXF 1", appMediator));
	      menuItem.add(new DXFReadAction("開く DXF 2", appMediator));
	      menuItem.add(new DXFReadAction("開く DXF 3", appMediator));
	      menuItem.add(new DXFReadRectAction(appMediator));
	      // TINReadAction is added twice to the file menu: here in the DXF submenu with a
	      // 3DFACE/SOLID label, and again in the TIN(.txt) submenu. The two are separate instances
	      // that differ only by label.
	      menuItem.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
	      //
	      menu.add(menuItem);
	  }
	  //
	  {   JMenu menuItem = new JMenu("開く DM");
	      menuItem.add(new DMReadAction("開く DM", appMediator));
	      menuItem.add(new DMReadSheetAction("開く DM(矩形範囲の図郭)", appMediator));
	      //
	      menu.add(menuItem);
	  }
	  //
	  {   SIMReadAction menuItem = new SIMReadAction(appMediator);
	      menu.add(menuItem);
	  }
	  //
	  {   JMenu menuItem = new JMenu("開く KML(.kml .kmz)");
	      menuItem.add(new KMLRead0Action("開く KML(.kml .kmz) 1", appMediator));
	      menuItem.add(new KMLRead0Action("開く KML(.kml .kmz) 2", appMediator));
	      menuItem.add(new KMLRead0Action("開く KML(.kml .kmz) 3", appMediator));
	      //
	      menu.add(menuItem);
	  }
	  //
	  {   JMenu menuItem = new JMenu("開く TIFF(標高)");
	      menuItem.add(new TIFOpenElevation0Action("開く TIFF(標高) 1", appMediator));
	      menuItem.add(new TIFOpenElevation0Action("開く TIFF(標高) 2", appMediator));
	      menuItem.add(new TIFOpenElevation0Action("開く TIFF(標高) 3", appMediator));
	      menu.add(menuItem);
	  }
	  {  menu.add(new LandXmlOpenPart0Action(appMediator));
	     // LandXML opening is a single item placed directly on the file menu rather than in a
	     // submenu. This separator closes the group of source formats before the TIN formats.
	     menu.addSeparator();
	  }
	  //
	  {   JMenu menuItem = new JMenu("開く TIN(.txt)");
	      menuItem.add(new TINReadAction("開く TIN(.txt)", appMediator));
	      menuItem.add(new TINTxtOpen0Action("開く TIN(.txt) 半透明表示", appMediator));
	      menuItem.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭", appMediator));
	      menuItem.add(new TINTxtReadInCircleAction(appMediator));
	      //
	      menu.add(menuItem);
	  }
	  //
	  {	  OBJReadAction menuItem = new OBJReadAction("開く TIN(.obj)", appMediator);
		    menu.add(menuItem);
		}
	  //
	  {   JMenu menuItem = new JMenu("開く TIN(.gc6)");
	    menuItem.add(new GC6OpenGc6Action("開く TIN(.gc6) 1", appMediator));
	    menuItem.add(new GC6OpenGc6Action("開く TIN(.gc6) 2", appMediator));
	    menuItem.add(new GC6OpenGc6Action("開く TIN(.gc6) 3", appMediator));
	    //
	    menu.add(menuItem);
	  }
	  //
	  menu.addSeparator();
	  //
	  {   ImageReadTiffAction menuItem = new ImageReadTiffAction("開く オルソ(2D表示)", appMediator);
	      menu.add(menuItem);
	  }
	  //
	  { ImageReadPictureExifAction menuItem = new ImageReadPictureExifAction("開く 写真Exif", appMediator);
	    menu.add(menuItem);
	  }
	   // snapshot
		{ SnapshotAction menuItem = new SnapshotAction("スナップショット", appMediator);
			// SnapshotAction, like the two image actions above it, is a plain item on the file
			// menu built from a label and the mediator.
			menu.add(menuItem);
		}

	   //
		menu.addSeparator();
		//
		{	JMenuItem menuItem = new JMenuItem(Lang.select("終了", "End"));
		// Exit only delegates to appMediator.exitApplication; the menu itself does no shutdown
		// work.
		menuItem.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent e_) {
		    appMediator.exitApplication();
		}});
	  	menu.add(menuItem);
		}
	  //

		jMenuBar.add(menu);
	}// end method

        /**
         * Builds the edit menu from two actions fetched by name from the mediator instead of
         * constructed here. The name strings must match the keys the mediator uses.
         */
        private void add0002Edit(final JMenuBar jMenuBar) { //----edit menu
	  //4 Menu: Edit
	  //------------
	  javax.swing.JMenu menu = new javax.swing.JMenu("編集");
	  //--32 Edit.Undo
	  {    menu.add( appMediator.getAction("UndoLastAction") );
	  }
	  //--33 Edit.Redo
	  {  menu.add( appMediator.getAction("RedoLastAction") );
	  }
	  //

		jMenuBar.add(menu);
	}// end method

        /**
         * Builds the view menu: view resets, background and lighting controls, helper menus from
         * LandMenuBar, view-setting and sight-line actions, and coordinate, slope and sheet or
         * mesh check actions. The light objects are fetched from the trunk scene once, while this
         * menu is built, and the listeners keep using those references.
         */
        private void add0003View(final JMenuBar jMenuBar) { //----view menu
	  //4 Menu: view
	  //------------
	  javax.swing.JMenu menu = new javax.swing.JMenu("表示");
	  //--31 View.Default
	  // ------------
	  {   JMenuItem menuItem = new JMenuItem(Lang.select("デフォルト表示","Default View"));
	  menuItem.addActionListener(new java.awt.event.ActionListener() {
	      public void actionPerformed(java.awt.event.ActionEvent e_) {
	      // Both reset items only forward to the mediator (resetViewDefault with 0,
	      // resetRotation). The menu keeps no view state of its own.
	      appMediator.resetViewDefault(0);
	      }
	      });
	  menu.add(menuItem);
	  }
	  //--32 View.鉛直表示
	  //
	  {   JMenuItem menuItem = new JMenuItem("鉛直表示");
	      menuItem.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent e_) {
		      appMediator.resetRotation();
		  }
	      });
	      menu.add(menuItem);
	  }
	  //--33 View.背景色...
	  // ------------
	  {   JMenuItem menuItem = new JMenuItem(Lang.select("背景色...","Background Color..."));
	      // The background item seeds the chooser with the current colour. Only when
	      // LandMenuBar.chooseColor returns true is the result pushed to the 3D background node,
	      // the 2D map panel, and the section and cross views, which keeps all four in step.
	      menuItem.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent e_) {
		      Color3f color3f = new Color3f();
		      Background bgNode = appMediator.getTrunkScene().getBackgroundNode();
		      // getColor copies the node's current colour into color3f, so the chooser starts from
		      // what is on screen.
		      bgNode.getColor(color3f);
		      if (LandMenuBar.chooseColor(color3f, jMenuBar)) {
			  // java.awt.Color's float constructor expects each component in 0.0 to 1.0 and throws
			  // IllegalArgumentException otherwise. It scales each component as (int)(c * 255 +
			  // 0.5), so (0.2, 0.4, 1.0) becomes (51, 102, 255).
			  Color pColor = new Color(color3f.x, color3f.y, color3f.z);
			  bgNode.setColor(color3f);
			  // The mediator resolves which 2D map panel to recolour. The argument is passed
			  // through as given, and the returned index selects the panel.
			  int pano0cs = appMediator.getPanelIndex(-1);
			  appMediator.getMap2DPanel(pano0cs).setBackgroundColor(pColor);
			  // SectionMediator and CrossMediator are updated through static methods, so this menu
			  // needs no reference to those views.
			  SectionMediator.setBackground(pColor);
			  CrossMediator.setBackground(pColor);
		      }
		  }// end method
	      }
	      );
	      menu.add(menuItem);
	  }
	  //--34 環境光(ON/OFF)
	  //
	  final AmbientLight ambientLight = appMediator.getTrunkScene().getAmbientLight();
	  {   final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem("環境光(ON/OFF)", true);
	      // The ambient-light checkbox starts checked, and each click copies the box's state into
	      // the light's enable flag.
	      menuItem.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent e_) {
		      // The event source is the checkbox itself. By the time an action listener runs, the
		      // toggle has already changed, so getState returns the new state.
		      JCheckBoxMenuItem item = (JCheckBoxMenuItem) e_.getSource();
		      ambientLight.setEnable(item.getState());
		  }
	      });
	      menu.add(menuItem);
	  }

	  {   JMenuItem menuItem = new JMenuItem("環境光色...");
	      // The ambient-colour item seeds color3f from the light, lets LandMenuBar.chooseColor
	      // work on it, and then writes it back with setColor.
	      menuItem.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent e_) {
		      Color3f color3f = new Color3f();
		      ambientLight.getColor(color3f);
		      LandMenuBar.chooseColor(color3f, jMenuBar);
		      ambientLight.setColor(color3f);
		  }
	      });
	      menu.add(menuItem);
	  }

	  //--37 平行光(ON/OFF)
	  //
	  final DirectionalLight directionalLight = appMediator.getTrunkScene().getDirectionalLight();
	  {   final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem("平行光(ON/OFF)", true);
	      // Same on/off pattern as the ambient light, applied to the directional light fetched
	      // above.
	      menuItem.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent e_) {
		      JCheckBoxMenuItem item = (JCheckBoxMenuItem) e_.getSource();
		      directionalLight.setEnable(item.getState());
		  }
	      });
	      menu.add(menuItem);
	  }
	  {   JMenuItem menuItem = new JMenuItem("平行光色...");
	      // Same colour pattern as the ambient light, applied to the directional light.
	      menuItem.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent e_) {
		      Color3f color3f = new Color3f();
		      directionalLight.getColor(color3f);
		      LandMenuBar.chooseColor(color3f, jMenuBar);
		      directionalLight.setColor(color3f);
		  }
	      });
	      menu.add(menuItem);
	  }
	  //
	  { menu.add(LandMenuBar.createDirectionalLightDirectionMain(appMediator));
	  }
	  { menu.add(LandMenuBar.createDirectionalLightElevationMain(appMediator));
	  }
	  //
	  { menu.add(LandMenuBar.createCheckedPointsSizeMain(true, appMediator));
	  }
	  { menu.add(LandMenuBar.createCheckedPointsSizeMain(false, appMediator));
	  }
	  //
	  {  ViewSettingAction menuItem = new ViewSettingAction(appMediator);
	     // ViewSettingAction and the other actions on this menu are built with only the mediator,
	     // so unlike purpose-menu actions they receive no license flag.
	     menu.add(menuItem);
	  }
	  menu.addSeparator();
	  //
	  {   menu.add(new MatrixInfoAction("視線情報保存", appMediator));
	  }
	  {   menu.add(new MatrixInfoAction("視線情報開く", appMediator));
	  }
	  {   menu.add(new KMLSaveReferPointKmlAction(appMediator));
	  }
	  //
	  menu.addSeparator();
	  //
	  //--63 座標系(X/Y)
	  //
	    {  CoordSystemXYAction menuItem = new CoordSystemXYAction(appMediator);
	      menu.add(menuItem);
	  }

	  //--64 TINスロープタイプII
	  //
	    {  TINSlopeType2Action menuItem = new TINSlopeType2Action(appMediator);
	      // Another TINSlopeType2Action is created in the TIN menu; the two are independent
	      // objects built from the same mediator.
	      menu.add(menuItem);
	  }

	  {  SheetToCheckInfoAction menuItem = new SheetToCheckInfoAction(appMediator);
	      // The sheet and mesh-code check actions are created again in the KML purpose's first
	      // menu, as new instances.
	      menu.add(menuItem);
	  }
	  {  MeshCodeToCheckInfoAction menuItem = new MeshCodeToCheckInfoAction(appMediator);
	      menu.add(menuItem);
	  }
	  //
		jMenuBar.add(menu);
	}// end method

        /**
         * Builds the tool menu of query actions. Each takes a label and the mediator, and none
         * takes a license flag.
         */
        private void add0004Tool(final JMenuBar jMenuBar) { //----tool menu
	  //---------------------------------------------------------------
	  // 5 Menu: Tool
	  //-----------------------------------------------------------------
	  javax.swing.JMenu menu = new javax.swing.JMenu("ツール");
	  //--32 Tool.Query
	  // ------------
	  {
	    //---query---
	    menu.add( new DMQueryCheckAction("DM 要素リストアップ",appMediator));
	    menu.add( new SHPQueryValueAction("SHP シェープリストアップ",appMediator));
	    menu.add( new DXFQueryCheckAction("DXF エンティティをリストアップ",appMediator));
	    menu.add( new DXFQueryPolylineAction("DXF ポリラインをリストアップ",appMediator));
	    menu.add( new DXFQueryTextAction("DXF テキストをリストアップ",appMediator));
	  }
	  //
		jMenuBar.add(menu);
	}// end method

        /**
         * Builds the TIN menu: TIN creation from DM, SHP, DXF and SIM, TIN checking, the slope
         * setting and colour-band display.
         */
        private void add0005Tin(final JMenuBar jMenuBar) { //----Tin menu
	  //-----------------------------------------------------------------
	  // 5 Menu: TIN
	  //-----------------------------------------------------------------
	  javax.swing.JMenu menu = new javax.swing.JMenu("TIN");
	  //--31 Tin.DM
	  //
	  {
	    menu.add( new TINCreateAction(9, "TIN作成 DM", appMediator));
	  }
	  //-- Tin.SHP
	  //
	  {
	    menu.add( new SHPTinCreateAction(appMediator));
	  }
	  //--33 Tin.DXF
	  //
	  {   DXFTinCreateAction menuItem = new DXFTinCreateAction(appMediator);
	      menu.add(menuItem);
	  }
	  //-- Tin.SIM
	  {   SIMTinCreateAction menuItem = new SIMTinCreateAction(appMediator);
	      menu.add(menuItem);
	  }
	  //--
	  menu.addSeparator();
	  //
	  //---check---
	  {
	    // TINCheckAction is built from the mediator alone, like the other fixed-menu actions.
	    menu.add( new TINCheckAction(appMediator));
	  }
	  //
	  //--64 TINスロープタイプII
	  //
	    {  TINSlopeType2Action menuItem = new TINSlopeType2Action(appMediator);
	      menu.add(menuItem);
	  }
	  //
	  menu.addSeparator();
	  //-TINDisplayColorBand
	  {  TINDisplayColorBand0Action menuItem = new TINDisplayColorBand0Action(true, appMediator);
	    // Receives true where purpose menus pass the license flag, so this copy is built the same
	    // way whatever AppOpt reports. The FGD purpose adds a second copy that gets the flag
	    // instead.
	    menu.add(menuItem);
	  }
	  //
	  jMenuBar.add(menu);
	}// end method

        /**
         * Builds the help menu: browser setting, the manual, and the license dialog.
         */
        private void add0006Help(final JMenuBar jMenuBar) { //----help menu
	  //-----------------------------------------------------------------
	  // 6 Menu: Help
	  //-----------------------------------------------------------------
	  javax.swing.JMenu menu = new javax.swing.JMenu("ヘルプ");
	  //--38 Help.ブラウザ設定...
	  // ------------
	  //
	  {  menu.add( new HelpBrowserSettingAction(appMediator));
	  }
	  //
	  {   JMenuItem menuItem = new JMenuItem(Lang.select("GC3D-PROについて", "About GC3D-PRO..."));
	    //---------
	    menuItem.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent arg) {
		  // Opens the manual through DialogHelp.processHelp, the same call the tile-open fallback
		  // uses with a different topic.
		  DialogHelp.processHelp("WelraTro3D-GC3D-PRO-manual");
	    }
	    });
	    //
	    menu.add(menuItem);
	  }

	  //--39 ライセンス...
	  // ------------
	  {   JMenuItem menuItem = new JMenuItem(Lang.select("ライセンス...", "License..."));
	    //---------
	    menuItem.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent e_) {
		      // The frame and report are fetched from the mediator when the item is clicked, not
		      // when the menu is built, so the dialog gets whatever the mediator holds at that
		      // moment.
		      LandFrame lFrame = appMediator.getLandFrame();
		      LandReport lReport = appMediator.getLandReport();
		      LicenseHPDialog ldialog = new LicenseHPDialog(lFrame, Lang.select("ライセンス","License"), true, lReport);
		  //----
		  ldialog.setLocationToCenter(lFrame);
		  // Made visible only after setLocationToCenter has positioned it against the frame, so it
		  // appears already in place.
		  ldialog.setVisible(true);
	      }
	    });
	    //
	    menu.add(menuItem);
	  }
	  //
	  jMenuBar.add(menu);
	}// end method

        /**
         * Adds the test-and-trial purpose's menus only when AppOpt reports a license. Otherwise it
         * returns having added nothing. Because processMenuChanged1 has already removed the
         * previous purpose's menus, the bar is then left with just the seven fixed menus.
         */
        private void add0020_Test(final JMenuBar jMenuBar, boolean isDevelopVersion) { //----Test menu	
	  if(!AppOpt.isLicenseOK()){	//---test main---
	    return;
	  }
	  // All menus for this purpose come from LandMenuBarTrial, which receives the bar and the
	  // mediator and adds its menus itself.
	  LandMenuBarTrial.add_trial_menu_to_20240331_a(jMenuBar, appMediator);
	}// end method

        /**
         * Builds the purpose menu. It holds eight radio items that are always present, then up to
         * seven optional ones depending on OptOpt. Every item joins one ButtonGroup, so choosing
         * one deselects the rest, and each listener calls processMenuChanged0 with its unprefixed
         * constant. Returns the items in menu order, packed from slot 0.
         */
        private JRadioButtonMenuItem[] add0000Select(final JMenuBar jMenuBar, boolean isDevelopVersion){ // ProcurementPurpose
	  //-----------------------------------------------------------------
	  {
	    //---create menubar.---------------
	    javax.swing.JMenu menu = new javax.swing.JMenu("目的");
	    // These colours set the purpose menu apart from the fixed menus.
	    menu.setBackground( Color.WHITE );
	    menu.setForeground( Color.BLUE );
	    //---
	    final ButtonGroup bGroup = new ButtonGroup();
	    // Fifteen slots. Eight items are always added and seven depend on OptOpt, so with every
	    // option present iptr ends at 14, the last slot, and any further item would throw
	    // ArrayIndexOutOfBoundsException. With fewer options present, the trailing slots stay
	    // null.
	    int ilen = 15;
	    //
	    JRadioButtonMenuItem item_rary[] = new JRadioButtonMenuItem[ilen];
	    // iptr starts at -1 and is incremented before each item is stored, so after each block it
	    // names the slot just filled.
	    int iptr = -1;
	    {	  iptr++;  String pString = SELECT_MENU_000_STANDART;
              // The standard item always gets the OK prefix; AppOpt is not consulted for it.
              pString = PREFIX_LICENSE_OK + pString;
	      // Constructed already selected, so the group has standard chosen before initialize
	      // touches it.
	      item_rary[iptr] = new JRadioButtonMenuItem(pString, true);
	      // Passes the bare constant rather than pString, because processMenuChanged1 compares
	      // against unprefixed names.
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_000_STANDART, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }

	      purpos_index_00_standard = iptr;	// purpos_index_00_standard is not only const. but also value, so we have to save.
	      
           boolean fgd_is_license = OptOpt.hasOption(44, 4);

	    {   iptr++;  String s_prifix = "";
              if(fgd_is_license){
                s_prifix = PREFIX_LICENSE_OK;
              } else {
                s_prifix = PREFIX_LICENSE_NO;
              }//endif
              s_prifix = PREFIX_LICENSE_OK;	// this item is always marked as available
              String pString = s_prifix + SELECT_MENU_02_TEST_AND_TRIAL;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_02_TEST_AND_TRIAL, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }

	    boolean tmpIsLicenseOK;
	    //
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  // Each remaining item calls AppOpt.isLicenseOK again to choose its prefix. The prefix
		  // changes only the label: the item is added and clickable either way.
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_010_FGD_GML;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_010_FGD_GML, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }

	    //
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_020_DXF;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_020_DXF, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }

	    //
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_032_KML;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_032_KML, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }

	    //
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_034_LAS;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_034_LAS, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }

	    //
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_035_CSV;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_035_CSV, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }
		tmpIsLicenseOK = AppOpt.isLicenseOK();
	    {
	      iptr++;
		  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_037_TIFF_ELEV;
		  item_rary[iptr] = new JRadioButtonMenuItem(pString);
		  item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
              processMenuChanged0(SELECT_MENU_037_TIFF_ELEV, jMenuBar, isDevelopVersion); }});
		  bGroup.add( item_rary[iptr] );
		  menu.add( item_rary[iptr] );
	    }

	    //
		menu.addSeparator();
		//
	    if(OptOpt.hasOption(19, 4)){
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_040_FLOOD_RISK;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_040_FLOOD_RISK, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }
	    }// endif

	    //
	    if(OptOpt.hasOption(19, 8)){
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_050_FLOWING_DOWN;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
                  processMenuChanged0(SELECT_MENU_050_FLOWING_DOWN, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }
	    }// endif

	    //

	    if(OptOpt.hasOption(19, 32)){
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_070_FLOODED_MAIN;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
		  processMenuChanged0(SELECT_MENU_070_FLOODED_MAIN, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }
	    }// endif

	    if(OptOpt.hasOption(19, 64)){
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{  iptr++;  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_080_FLOODED_SHP;
	      item_rary[iptr] = new JRadioButtonMenuItem(pString);
	      item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { 
		  processMenuChanged0(SELECT_MENU_080_FLOODED_SHP, jMenuBar, isDevelopVersion); }});
	      bGroup.add( item_rary[iptr] );
	      menu.add( item_rary[iptr] );
	    }
	    }// endif

	    if ( OptOpt.hasOption(19, 128) ){
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{ iptr++;  
		  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_090_SECTION_FROM_TIF;
		  item_rary[iptr] = new JRadioButtonMenuItem(pString);
		  item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
              processMenuChanged0(SELECT_MENU_090_SECTION_FROM_TIF, jMenuBar, isDevelopVersion); }});
		  bGroup.add( item_rary[iptr] );
		  menu.add( item_rary[iptr] );
	       }
	    }// endif

	    // SELECT_MENU_100_LIDAR_0
	    if ( OptOpt.hasOption(19, 256) ){
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{ iptr++;  
		  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_100_LIDAR_0;
		  item_rary[iptr] = new JRadioButtonMenuItem(pString);
		  item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
              processMenuChanged0(SELECT_MENU_100_LIDAR_0, jMenuBar, isDevelopVersion); }});
		  bGroup.add( item_rary[iptr] );
		  menu.add( item_rary[iptr] );
	       }
	    }// endif

	    // SELECT_MENU_060_TEST
	    if ( OptOpt.hasOption(19, 16) ){
		tmpIsLicenseOK = AppOpt.isLicenseOK();
		{ iptr++;  
		  String s_prifix = PREFIX_LICENSE_NO;
		  if(AppOpt.isLicenseOK()) s_prifix = PREFIX_LICENSE_OK;
          String pString = s_prifix + SELECT_MENU_060_TEST;
		  item_rary[iptr] = new JRadioButtonMenuItem(pString);
		  item_rary[iptr].addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) {
              processMenuChanged0(SELECT_MENU_060_TEST, jMenuBar, isDevelopVersion); }});
		  bGroup.add( item_rary[iptr] );
		  menu.add( item_rary[iptr] );
	       }
	    }// endif

	    // Added after the six fixed menus, this menu sits at index 6, the last one
	    // processMenuChanged1 keeps.
	    jMenuBar.add(menu);

	    //=====020========================([PROCUREMENT PURPOSE])======================
	    return(item_rary); 
	  }// end block
	    //=====020========================([PROCUREMENT PURPOSE])======================
	}// end method

        /**
         * Standard purpose. Adds six menus, which processMenuChanged1 places at indices 7 to 12
         * because it has just cut the bar back to seven.
         */
        private void add0010Standard(final JMenuBar jMenuBar) {	//----StandardMenu

	  // Read once and passed to every action built below, so these actions carry the license state
	  // from the moment this purpose was last chosen, not from when they are clicked.
	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	  // Menu: Standard
	  //-----------------------------------------------------------------
	  javax.swing.JMenu menu = new javax.swing.JMenu("ドローンからのデータ処理");
		{	  LASTransform0Action item = new LASTransform0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		{	  CSVTransform0Action item = new CSVTransform0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		
		jMenuBar.add(menu);

		javax.swing.JMenu menu2 = new javax.swing.JMenu("点CSVへ変換");
		{	  LASConvertToCsvAction item = new LASConvertToCsvAction(tmpIsLicenseOK, appMediator);
			  menu2.add(item);
		}
		menu2.addSeparator();
		{	  CSVToFilteringCsv0Action item = new CSVToFilteringCsv0Action("簡易フィルタリング", tmpIsLicenseOK, appMediator);
			  menu2.add(item);
		}
		{	  CSVToFilteringCsv1Action item = new CSVToFilteringCsv1Action(tmpIsLicenseOK, appMediator);
			  menu2.add(item);
		}
		{	  CSVGridToAltitudeDifference0Action item = new CSVGridToAltitudeDifference0Action(tmpIsLicenseOK, appMediator);
			  menu2.add(item);
		}
		{	  CSVCsvToCsv1Action item = new CSVCsvToCsv1Action(tmpIsLicenseOK, appMediator);
			  menu2.add(item);
		}
		menu2.addSeparator();
		
		{	  ImageTransformBlToXy0Action item = new ImageTransformBlToXy0Action(tmpIsLicenseOK,appMediator);
			  menu2.add(item);
		}

		jMenuBar.add(menu2);
		
		javax.swing.JMenu menu4 = new javax.swing.JMenu("TIN作成");
		{	  DEMToSectionTin0Action item = new DEMToSectionTin0Action(tmpIsLicenseOK, appMediator);
			  menu4.add(item);
		}
	
		{	  FGDDemDiffToTinTxtAction item = new FGDDemDiffToTinTxtAction("数値標高モデルでTIN(.txt)チェック", tmpIsLicenseOK, appMediator);
			  menu4.add(item);
		}

		menu4.addSeparator();
		{	  CSVToTinTxt0Action item = new CSVToTinTxt0Action(tmpIsLicenseOK, appMediator);
			  menu4.add(item);
		}
		{	  CSVToSheetTin0Action item = new CSVToSheetTin0Action(tmpIsLicenseOK, appMediator);
			  menu4.add(item);
		}

		{	  GC6ConvertFromCsv0Action item = new GC6ConvertFromCsv0Action(tmpIsLicenseOK, appMediator);
			  menu4.add(item);
		}
		{	  GC6ConvertFromCsv1Action item = new GC6ConvertFromCsv1Action(tmpIsLicenseOK, appMediator);
			  menu4.add(item);
		}
		
		{	  CSVToImage00Action item = new CSVToImage00Action(tmpIsLicenseOK, appMediator);
			  menu4.add(item);
		}


			  // Items from here on are added without a local variable; the effect is the same as
			  // the block form above.
			  menu4.add( new DXFCreateTinLayerAction(tmpIsLicenseOK, appMediator));

			  menu4.add( new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", tmpIsLicenseOK, appMediator));

		jMenuBar.add(menu4);
		
		
		javax.swing.JMenu menu6 = new javax.swing.JMenu("三次元化");
			  menu6.add( new DXFTo3DFile0Action(tmpIsLicenseOK, appMediator));

			  menu6.add( new SHPTo3DFile0Action(tmpIsLicenseOK, appMediator));

		jMenuBar.add(menu6);
		
		javax.swing.JMenu menu8 = new javax.swing.JMenu("TIN(.txt)から変換");
			  menu8.add( new LaserTinToContourAction(tmpIsLicenseOK, appMediator));

			  menu8.add( new TINTxtToGridTxt0Action(tmpIsLicenseOK, appMediator));
		jMenuBar.add(menu8);
		
		javax.swing.JMenu menu10 = new javax.swing.JMenu("縦横断取得など");
			  menu10.add(new DXFSectionFromTin0Action(tmpIsLicenseOK,appMediator));
			  menu10.add(new DXFSectionFromLas0Action(tmpIsLicenseOK,appMediator));
			  menu10.add(new TINGetVolumeSimple0Action(tmpIsLicenseOK,appMediator));
		jMenuBar.add(menu10);
}// end method

        /**
         * Builds the FGD purpose as four menus: elevation-model conversions, TIN(.txt), 3D and
         * applied operations. LaserTinToContourAction, TINTxtToGridTxt0Action, SHPTo3DFile0Action,
         * FGDDemDiffToTinTxtAction, CSVToFilteringCsv1Action and FGDDem2XyTinAction also appear in
         * the standard purpose, as separate instances.
         */
        private void add0020_FGD_GML(final JMenuBar jMenuBar) {	//----FGD_GMLMenu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	  // Menu: FGD_GML.
	  //-----------------------------------------------------------------
      javax.swing.JMenu menu = new javax.swing.JMenu("数値標高モデルから");
			{     FGDDem2XyInfo0Action item = new FGDDem2XyInfo0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
			}
			{     FGDDem2XyInfo2Action item = new FGDDem2XyInfo2Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
			}
		menu.addSeparator();
			{     FGDDem2XyTinAction item = new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", tmpIsLicenseOK, appMediator);
			  menu.add(item);
			}
		menu.addSeparator();
			{     FGDDem2BlShpAction item = new FGDDem2BlShpAction(tmpIsLicenseOK, appMediator);
			  	menu.add(item);
			}
			{		FGDDem2XyShpAction item = new FGDDem2XyShpAction(tmpIsLicenseOK, appMediator);
			  	menu.add(item);
			}
			{		FGDDem2XyCsvAction item = new FGDDem2XyCsvAction(tmpIsLicenseOK, appMediator);
			  	menu.add(item);
			}
			{		FGDDem2XySimAction item = new FGDDem2XySimAction(tmpIsLicenseOK, appMediator);
			  	menu.add(item);
			}

			{		FGDDem2BlLasAction item = new FGDDem2BlLasAction(tmpIsLicenseOK, appMediator);
			  	menu.add(item);
			}
			{	  FGDDem2BlTiffElevAction item = new FGDDem2BlTiffElevAction(tmpIsLicenseOK, appMediator);
			  	menu.add(item);
		}

		menu.addSeparator();
		{     FGDDem2XyContourAction item = new FGDDem2XyContourAction("数値標高モデルから等高線作成", tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		{	FGDDem2XyFlowingDown1Action item = new FGDDem2XyFlowingDown1Action(tmpIsLicenseOK, appMediator);
			  menu.add( item);
		}
		menu.addSeparator();

		{	  CopyFileSheet0Action item = new CopyFileSheet0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}

		{	  TINTxtToPolygonAction item = new TINTxtToPolygonAction(tmpIsLicenseOK,appMediator);
			  menu.add(item);
		}
	
	  	jMenuBar.add(menu);
		
		//===XX=== end 基盤地図情報 XX==50===========================
		//
		//100=== TIN(.txt)から変換 =100============================

		javax.swing.JMenu menu10 = new javax.swing.JMenu("TIN(.txt)から");
			  // The TIN(.txt) menu here has the same two actions as the standard purpose's
			  // TIN(.txt) menu, under a shorter title.
			  menu10.add( new LaserTinToContourAction(tmpIsLicenseOK, appMediator));

			  menu10.add( new TINTxtToGridTxt0Action(tmpIsLicenseOK, appMediator));
		jMenuBar.add(menu10);
		//100=== end TIN(.txt)から変換 100==========================
		//
		//200=== 立体化 200===========================================
		
		javax.swing.JMenu menu20 = new javax.swing.JMenu("三次元化");
			  menu20.add( new SHPTo3DFile0Action(tmpIsLicenseOK, appMediator));
			  menu20.add( new DMTo3DOnTin0Action(tmpIsLicenseOK, appMediator));

		jMenuBar.add(menu20);
		//200=== end 立体化 =200==========================================
		//
		//301=== 応用 =301===========================================
		javax.swing.JMenu menu30 = new javax.swing.JMenu("応用");
			  menu30.add( new TINAnticipatedInundation0Action(tmpIsLicenseOK, appMediator));
			  menu30.add( new SHPCountOverlapElem0Action("浸水建物をカウント", tmpIsLicenseOK, appMediator));

		menu30.addSeparator();
			  menu30.add(new FGDDemMergeToCsv0Action(tmpIsLicenseOK, appMediator));
			  menu30.add(new FGDDemDiffToTinTxtAction("数値標高モデルでTIN(.txt)チェック", tmpIsLicenseOK, appMediator));

			  menu30.add( new CSVToFilteringCsv1Action(tmpIsLicenseOK, appMediator));

		menu30.addSeparator();
			  // Unlike the copy in the fixed TIN menu, this TINDisplayColorBand0Action receives
			  // the license flag instead of true.
			  menu30.add( new TINDisplayColorBand0Action(tmpIsLicenseOK, appMediator));

		jMenuBar.add(menu30);
}// end method

        /**
         * Builds the DXF purpose as four menus: information, conversion to DXF, DXF to DXF, and
         * conversion from DXF.
         */
        private void add0030_DXF(final JMenuBar jMenuBar) {	//----DXF_Menu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	  // Menu: DXF
	  //-----------------------------------------------------------------
		javax.swing.JMenu menu0 = new javax.swing.JMenu("情報取得");
			  menu0.add( new DXFGetMinMax0Action(tmpIsLicenseOK,appMediator));
		jMenuBar.add(menu0);

		javax.swing.JMenu menu10 = new javax.swing.JMenu("DXFへ変換");
			  // The conversion-to-DXF menu holds LaserTinToContourAction, the same class the
			  // TIN(.txt) menus of other purposes use.
			  menu10.add( new LaserTinToContourAction(tmpIsLicenseOK, appMediator));

		jMenuBar.add(menu10);

		javax.swing.JMenu menu20 = new javax.swing.JMenu("DXFからDXF");
			  menu20.add( new DXFTo3DFile0Action(tmpIsLicenseOK, appMediator));

			  menu20.add( new DXFFromFolderToFolder03Action(tmpIsLicenseOK, appMediator));


		jMenuBar.add(menu20);

		javax.swing.JMenu menu30 = new javax.swing.JMenu("DXFから変換");
			  menu30.add( new DXFCreateTinLayerAction(tmpIsLicenseOK, appMediator));

		jMenuBar.add(menu30);
}// end method

        /**
         * Builds the KML purpose: a first menu that repeats the reference-point and sheet or mesh
         * actions from the view menu, and a menu of five KML exporters. The first menu has the
         * same title as the fixed view menu, so that title shows twice while this purpose is
         * active.
         */
        private void add0032_KML(final JMenuBar jMenuBar) { //----KML,KMZMenu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: KML・KMZ
	  //-----------------------------------------------------------------
	  {	  javax.swing.JMenu menu = new javax.swing.JMenu("表示");
		  // These three actions take only the mediator, like their view-menu counterparts.
		  menu.add( new KMLSaveReferPointKmlAction(appMediator));
	    
		  menu.add( new SheetToCheckInfoAction(appMediator));
		  menu.add( new MeshCodeToCheckInfoAction(appMediator));
	  jMenuBar.add(menu);
	  }
	  //
	  {	  javax.swing.JMenu menu2 = new javax.swing.JMenu("KML・KMZへ変換");
		  menu2.add( new KMLFromShp0Action(tmpIsLicenseOK, appMediator ));
		  menu2.add( new KMLFromShp1Action(tmpIsLicenseOK, appMediator ));
		  menu2.add( new KMLFromDxf0Action(tmpIsLicenseOK, appMediator ));
		  menu2.add( new KMLFromDm0Action(tmpIsLicenseOK, appMediator ));
		  menu2.add( new KMLFromSim0Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu2);
	  }
}// end method

        /**
         * Builds the LAS purpose as four menus: conversion to LAS, LAS to LAS, conversion from
         * LAS, and operations that refer to LAS.
         */
        private void add0034_LAS(final JMenuBar jMenuBar) {	//----LAS.Menu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: LAS.
	  //-----------------------------------------------------------------
	  {	  javax.swing.JMenu menu2 = new javax.swing.JMenu("LASへ変換");
		  // The CSV purpose's conversion menu creates these two LASConvertFromCsv actions again,
		  // as new instances.
		  menu2.add( new LASConvertFromCsv0Action(tmpIsLicenseOK, appMediator ));
		  menu2.add( new LASConvertFromCsv1Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu2);
	  }

	  {	  javax.swing.JMenu menu4 = new javax.swing.JMenu("LASからLAS");
		  menu4.add( new LASTransformXyBlAction(tmpIsLicenseOK, appMediator ));
		  menu4.add( new LASTransform0Action(tmpIsLicenseOK, appMediator ));

		  menu4.addSeparator();
		  
		  menu4.add( new LASInsidePolygon0Action(tmpIsLicenseOK, appMediator ));
		  menu4.add( new LASGetPointOverTin0Action(tmpIsLicenseOK, appMediator ));
		  menu4.add( new LASGetJustUnder1Action(tmpIsLicenseOK, appMediator ));
		  menu4.add( new LASMergeLasToLas0Action(tmpIsLicenseOK, appMediator ));

		  menu4.addSeparator();

		  menu4.add( new LASFilteringNoise2Action(tmpIsLicenseOK, appMediator ));
		  menu4.add( new LASFilteringNoise1Action(tmpIsLicenseOK, appMediator ));
      
	  jMenuBar.add(menu4);
	  }

	  {	  javax.swing.JMenu menu8 = new javax.swing.JMenu("LASから変換");
		  menu8.add( new LASToDensityShpAction(tmpIsLicenseOK, appMediator ));
		  menu8.add( new LASConvertToCsvAction(tmpIsLicenseOK, appMediator ));
		  menu8.add( new LASConvertToCsvAttr1Action(tmpIsLicenseOK, appMediator ));
		  menu8.add( new LASConvertToTiffElev0Action(tmpIsLicenseOK, appMediator ));
		  menu8.add( new LASToImage01Action(tmpIsLicenseOK, appMediator ));
		  menu8.addSeparator();
		  menu8.add( new LASToSheetTin0Action(tmpIsLicenseOK, appMediator ));
		  menu8.add( new TINTxtToOneFile0Action(tmpIsLicenseOK, appMediator ));

	  jMenuBar.add(menu8);
	  }

	  {	  javax.swing.JMenu menu10 = new javax.swing.JMenu("LASを参照");
		  menu10.add( new SHPAddField02Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu10);
	  }
}// end method

        /**
         * Builds the CSV purpose: a CSV-to-CSV menu with one action, and a conversion menu that
         * reuses the LAS-from-CSV actions and CSVToImage00Action.
         */
        private void add0035_CSV(final JMenuBar jMenuBar) {	//----CSV.Menu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: CSV.
	  //-----------------------------------------------------------------
	  javax.swing.JMenu menu2 = new javax.swing.JMenu("CSVからCSV");
		
		menu2.add( new CSVCsvToPartCsv2Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu2);

	  javax.swing.JMenu menu4 = new javax.swing.JMenu("CSVから変換");
		  menu4.add( new LASConvertFromCsv0Action(tmpIsLicenseOK, appMediator ));
		  menu4.add( new LASConvertFromCsv1Action(tmpIsLicenseOK, appMediator ));
		  menu4.add( new CSVToImage00Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu4);
}// end method

        /**
         * Builds the TIFF elevation purpose as three menus: conversion to TIFF, conversion from
         * TIFF to point files, and section tools that read TIFF.
         */
        private void add0037_TIFF_ELEV(final JMenuBar jMenuBar) {	//----TIFF_ELEV.Menu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: TIFF(標高)へ変換.
	  //-----------------------------------------------------------------
		javax.swing.JMenu menu = new javax.swing.JMenu("TIFF(標高)へ変換");

		menu.add( new CSVGridToTifElev0Action(tmpIsLicenseOK, appMediator ));
		menu.add( new FGDDem2BlTiffElevAction(tmpIsLicenseOK, appMediator ));
		menu.add( new LASConvertToTiffElev0Action(tmpIsLicenseOK, appMediator ));
		jMenuBar.add(menu);
		  
	  //-----------------------------------------------------------------
	    // Menu: TIFF(標高)から変換).
	  //-----------------------------------------------------------------
	  {	  javax.swing.JMenu menu2 = new javax.swing.JMenu("TIFF(標高)から変換)");
			  // ImageGeoTiff2PointFileAction gets its label from here, ahead of the flag and
			  // mediator.
			  menu2.add( new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu2);
	  }

	  //-----------------------------------------------------------------
	    // Menu: TIFF(標高)を参照.
	  //-----------------------------------------------------------------
	  {	  javax.swing.JMenu menu4 = new javax.swing.JMenu("TIFF(標高)を参照");
	      menu4.add( new TIFFElevToSection1Action("TIFF(標高)から任意断面", tmpIsLicenseOK, appMediator ));
		  menu4.add( new DXFSectionFromTiffElev0Action(tmpIsLicenseOK, appMediator));
	  jMenuBar.add(menu4);
	  }

}// end method

        /**
         * Builds the flood-risk purpose as a single menu. It can only be reached when
         * add0000Select added its radio item.
         */
        private void add0050_FloodRisk(final JMenuBar jMenuBar) {	//----洪水危険度_Menu
	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: 洪水危険度.
	  //-----------------------------------------------------------------
	  {	  javax.swing.JMenu menu = new javax.swing.JMenu("洪水危険度");
		  menu.add( new CopyFileName0Action(tmpIsLicenseOK, appMediator ));
		  //
		  menu.add( new CSVCsvToQuadrangleShp0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPToOutlineShp0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPPluralToSingle2Action(tmpIsLicenseOK, appMediator ));
		  //
	  jMenuBar.add(menu);
	  }
}// end method

/**
 * Builds the flowing-down purpose: a menu titled with the purpose constant itself, followed by a
 * ridge-line menu.
 */
private void add0050_FlowingDown(final JMenuBar jMenuBar) {
	boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	//-----------------------------------------------------------------
	  // Menu: 流下方向・流域.
	//-----------------------------------------------------------------
	{
		javax.swing.JMenu menu = new javax.swing.JMenu(SELECT_MENU_050_FLOWING_DOWN);
		menu.add(new DEMToFlowingDown1Action(tmpIsLicenseOK, appMediator));
		menu.add(new DEMToFlowingDownPolyline0Action(tmpIsLicenseOK, appMediator));
		menu.add(new DEMToFlowingDown2Action(tmpIsLicenseOK, appMediator));
		menu.add(new DEMToFlowingDown3Action(tmpIsLicenseOK, appMediator));
		jMenuBar.add(menu);
	}

	{
		javax.swing.JMenu menu = new javax.swing.JMenu("尾根線");
		// The ridge-line menu pairs a DEM-based action with an FGD-based one;
		// FGDDem2XyMountainRidgeAction also appears in the test purpose.
		menu.add(new DEMToMountainRidge0Action(tmpIsLicenseOK, appMediator));
		menu.add(new FGDDem2XyMountainRidgeAction(tmpIsLicenseOK, appMediator));
		jMenuBar.add(menu);
	}
}// end method

        /**
         * Builds the in-development purpose as six menus; the last gathers LAS, TIFF, SL2, NMEA
         * and TIN format tools.
         */
        private void add0060_Test(final JMenuBar jMenuBar) {	//----テスト・試用・開発中_Menu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: キロポスト.
	  //-----------------------------------------------------------------
	  {	  javax.swing.JMenu menu = new javax.swing.JMenu("キロポスト");
		  menu.add( new CSVKirometerPostToShp0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new CSVKirometerPostToShp1Action(tmpIsLicenseOK, appMediator ));

		  menu.add( new CSVKirometerPostToShp2Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu);
	  }

	  {	  javax.swing.JMenu menu = new javax.swing.JMenu("風水");
		  menu.add( new FGDDem2XyTinAction("数値標高モデルからTIN作成",tmpIsLicenseOK, appMediator ));
		  menu.add( new FGDDem2XyMountainRidgeAction(tmpIsLicenseOK, appMediator ));
		  menu.add( new FGDDem2XyVisibility0Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();
		  menu.add( new FGDGcpToDxf0Action(tmpIsLicenseOK, appMediator ));
		  
		  menu.addSeparator();
		  
		{	  LineOfSight2Action item = new LineOfSight2Action(tmpIsLicenseOK, appMediator);
			  // LineOfSight2Action comes from a package outside ixdefen, but it is built with the
			  // same flag and mediator as the rest.
			  menu.add(item);
		}
	  jMenuBar.add(menu);
	  }

	  {	  javax.swing.JMenu menu = new javax.swing.JMenu("浸水想定区域図(XY)");
		  menu.add( new SHPFieldValueToCsv0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new TXTCompareToTxtAction(tmpIsLicenseOK, appMediator ));
		  
		  menu.addSeparator();
		  menu.add( new SHPRoughnessCoefficient1Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();
		  
		  menu.add( new SHPMaxDepthOfImmersionXy0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPEquallyDivideRectangleAction(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPMaxDepthOfImmersionXy1Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPDeleteRecord1Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu);
	  }

	  {	  javax.swing.JMenu menu = new javax.swing.JMenu("浸水想定区域図(BL)");
		  menu.add( new CSVGridXyToBl0Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();
		  menu.add( new SHPRoughnessCoefficientBl1Action(tmpIsLicenseOK, appMediator ));

		  menu.addSeparator();

		  menu.add( new CSVCsvToPointShp1Action(tmpIsLicenseOK, appMediator ));

		  menu.add( new SHPMaxDepthOfImmersionBl0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPEquallyDivideRectangleAction(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPMaxDepthOfImmersionXy1Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPDeleteRecord1Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPFieldValueToCsv0Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu);
	  }

	  {	  javax.swing.JMenu menu = new javax.swing.JMenu("LandXML");

		  // The LandXML menu lists each conversion with its reverse: TIN(.txt), grid and CgPoint,
		  // each to and from LandXML.
		  menu.add( new TINTxtToLandXml0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new TINTxtFromLandXml0Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();

		  menu.add( new CSVCsvToLandXmlGrid0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new LandXmlGridToCsv0Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();

		  menu.add( new CSVCsvToLandXmlCgPoint0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new LandXmlCgPointToCsv0Action(tmpIsLicenseOK, appMediator ));

	  jMenuBar.add(menu);
	  }

	  {
		  javax.swing.JMenu menu = new javax.swing.JMenu("テスト");
		  menu.add( new SHPPluralToSingle4Action(tmpIsLicenseOK, appMediator ));
			  menu.add( new CSVCsvToPolygonShp1Action(tmpIsLicenseOK, appMediator ));
		  
		  menu.addSeparator();

		  menu.add( new TIFFElevToLas0Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();

		  menu.add( new SHPAddField05Action(tmpIsLicenseOK, appMediator ));
			  menu.add( new TIFFElevToContour0Action(tmpIsLicenseOK, appMediator ));

		  {	  LASGetDifferenceFromTin0Action item = new LASGetDifferenceFromTin0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);

		}
		  
		  menu.addSeparator();
		  menu.add( new DXFToLitchiCsv0Action(tmpIsLicenseOK, appMediator));

		  menu.add( new FGDDem2BlEsriAscii0Action(tmpIsLicenseOK, appMediator));

		  menu.add( new TXTEsriAsciiRasterToSection0Action(tmpIsLicenseOK, appMediator));
		  
		  menu.addSeparator();

		  {	 LASDivideByGpsTime0Action pAction = new LASDivideByGpsTime0Action(tmpIsLicenseOK, appMediator);
		    // The two GPS-time split actions sit together; the second also takes a form label.
		    menu.add(pAction);
		    //
		    menu.add(new LASDivideByGpsTime1Action("様式6 UAVレーザ計測記録簿(GPS Time)", tmpIsLicenseOK, appMediator));  
		  }// end block
		  menu.add( new LASDeleteSameXyz0Action(tmpIsLicenseOK, appMediator ));

		  //
			  menu.add( new LASToSheetTin2Action(tmpIsLicenseOK, appMediator ) );
		  //
			  menu.add( new LASOriginalGroundOther0Action(tmpIsLicenseOK, appMediator ));
			  menu.add( new LASOriginalGroundOther1Action(tmpIsLicenseOK, appMediator ));
			  {     LASTranslate2Action item = new LASTranslate2Action(tmpIsLicenseOK, appMediator);
			    menu.add(item);
			}
		  //
		  menu.addSeparator();
		{   LASGetSphereCenter0Action item = new LASGetSphereCenter0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		{     LASGetCylinderCenter0Action item = new LASGetCylinderCenter0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
                {       LASToGeometryNet0Action item = new LASToGeometryNet0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		
		  //
		  menu.addSeparator();
		  {     LASDivideIntoEqualParts0Action item = new LASDivideIntoEqualParts0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}

		{   TINFormatConversion0Action item = new TINFormatConversion0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}


		{   LASTranslate0Action item = new LASTranslate0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		  
		menu.addSeparator();
		{   LASTransformXyUtm0Action item = new LASTransformXyUtm0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		menu.addSeparator();
		
		{	  SL2Open0Action item = new SL2Open0Action("開く SL2(.sl2)", appMediator );
			  // The SL2 and NMEA open actions take a label and the mediator but no license flag,
			  // unlike SL2ConvertToCsv0Action beside them.
			  menu.add(item);
		}

		{	  SL2OpenToShp0Action item = new SL2OpenToShp0Action("開く SL2(.sl2)shp", appMediator );
			  menu.add(item);
		}

      {     SL2ConvertToCsv0Action item = new SL2ConvertToCsv0Action(tmpIsLicenseOK, appMediator );
        menu.add(item);
    }
                
		{	  NMEA0183OpenToShp0Action item = new NMEA0183OpenToShp0Action("開く NMEA0183(GGA)", appMediator );
			  menu.add(item);
		}
		menu.addSeparator();

		{	  LASGetJustUnder0Action item = new LASGetJustUnder0Action(tmpIsLicenseOK, appMediator );
			  menu.add(item);
		}		
        {	  LASDivideByReturnNumber0Action item = new LASDivideByReturnNumber0Action(tmpIsLicenseOK, appMediator );
			  menu.add(item);
        }
        {	  TIFFElevToTiltAngle0Action item = new TIFFElevToTiltAngle0Action(tmpIsLicenseOK, appMediator );
			  menu.add(item);
        }
                {	  LASFilteringNoise5Action item = new LASFilteringNoise5Action(tmpIsLicenseOK, appMediator );
			  menu.add(item);
                }
        
	  jMenuBar.add(menu);
	  }
        }// end method

        /**
         * Builds the flooded-area purpose as an XY menu and a BL menu with parallel contents. Both
         * add SHPAddField02Action, which the test purpose's versions of these two menus lack.
         */
        private void add0070_Flooded_main(final JMenuBar jMenuBar) {	//----浸水想定区域図_Menu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: 浸水想定区域図(XY).
	  //-----------------------------------------------------------------

	  {	  javax.swing.JMenu menu = new javax.swing.JMenu("浸水想定区域図(XY)");
		  menu.add( new SHPFieldValueToCsv0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new TXTCompareToTxtAction(tmpIsLicenseOK, appMediator ));
		  
		  menu.addSeparator();
		  menu.add( new SHPAddField02Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();
		  menu.add( new SHPRoughnessCoefficient1Action(tmpIsLicenseOK, appMediator ));

		  menu.addSeparator();
		  
		  {	  CSVCsvToPointShp2Action item = new CSVCsvToPointShp2Action(tmpIsLicenseOK, appMediator );
			  menu.add(item);
		}
		  
		  menu.add( new SHPMaxDepthOfImmersionXy0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPEquallyDivideRectangleAction(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPMaxDepthOfImmersionXy1Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPDeleteRecord1Action(tmpIsLicenseOK, appMediator ));
	  // The XY menu is added first, so it sits left of the BL menu.
	  jMenuBar.add(menu);
}{	  javax.swing.JMenu menu = new javax.swing.JMenu("浸水想定区域図(BL)");
		  menu.add( new CSVGridXyToBl0Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();
		  menu.add( new SHPAddField02Action(tmpIsLicenseOK, appMediator ));
		  menu.addSeparator();
		  menu.add( new SHPRoughnessCoefficientBl1Action(tmpIsLicenseOK, appMediator ));

		  menu.addSeparator();

		  {     CSVCsvToPointShp1Action item = new CSVCsvToPointShp1Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		  
		  menu.add( new SHPMaxDepthOfImmersionBl0Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPEquallyDivideRectangleAction(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPMaxDepthOfImmersionXy1Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPDeleteRecord1Action(tmpIsLicenseOK, appMediator ));
		  menu.add( new SHPFieldValueToCsv0Action(tmpIsLicenseOK, appMediator ));
	  jMenuBar.add(menu);
}}// end method

        /**
         * Builds the mesh-aggregation purpose as a single menu titled with its purpose constant.
         */
        private void add0080_flooded_shp(final JMenuBar jMenuBar) {	//----メッシュデータ一括集約_Menu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: メッシュデータ一括集約.
	  //-----------------------------------------------------------------
	  {	  javax.swing.JMenu menu = new javax.swing.JMenu(SELECT_MENU_080_FLOODED_SHP);

		{	  SHPAddField12Action item = new SHPAddField12Action("シェープにフィールドを追加(対応表)", tmpIsLicenseOK, appMediator );
			  menu.add(item);
		}

		{	  SHPToOutlineShp1Action item = new SHPToOutlineShp1Action(tmpIsLicenseOK, appMediator );
			  menu.add(item);
		}
		  jMenuBar.add(menu);
	  }
}// end method

        /**
         * Builds the TIFF-section purpose as one menu; its three actions are also spread across
         * the TIFF elevation purpose's menus.
         */
        private void add0090_section_from_tif(final JMenuBar jMenuBar) {	//----TIFF(標高)から断面_Menu

	  boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	  //-----------------------------------------------------------------
	    // Menu: TIFF(標高)から断面
	  //-----------------------------------------------------------------
	  {	  javax.swing.JMenu menu = new javax.swing.JMenu(SELECT_MENU_090_SECTION_FROM_TIF);
		  
		{	  CSVGridToTifElev0Action item = new CSVGridToTifElev0Action(tmpIsLicenseOK, appMediator );
			  menu.add(item);
		}
		{	  TIFFElevToSection1Action item = new TIFFElevToSection1Action("TIFF(標高)から任意断面", tmpIsLicenseOK, appMediator );
			  menu.add(item);	 
		}

		{	  DXFSectionFromTiffElev0Action item = new DXFSectionFromTiffElev0Action(tmpIsLicenseOK, appMediator );
			  menu.add(item);
		}
		  jMenuBar.add(menu);
	  }
}// end method

        /**
         * Builds the LiDAR purpose as one menu. Most items receive a form title as their label
         * string ahead of the flag and mediator.
         */
        private void add0100_lidar_0(final JMenuBar jMenuBar) {	//----LiDAR_0 Menu

	boolean tmpIsLicenseOK = AppOpt.isLicenseOK();
	//-----------------------------------------------------------------
	  // Menu: LiDAR
	//-----------------------------------------------------------------
	{	  javax.swing.JMenu menu = new javax.swing.JMenu(SELECT_MENU_100_LIDAR_0);

		{	  LASDivideByRecord0Action item = new LASDivideByRecord0Action( tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		{	  LASDivideByIntensity0Action item = new LASDivideByIntensity0Action(tmpIsLicenseOK, appMediator);
			  menu.add(item);	 
		}
		
		menu.addSeparator();
		{	  LASDivideByGpsTime2Action item = new LASDivideByGpsTime2Action("様式6 UAVレーザ計測記録簿",tmpIsLicenseOK, appMediator ) ;
			  // The form titles are passed in here, so renaming an entry means editing the string
			  // at its construction.
			  menu.add(item);
		}
		{	  LASGetAltitudeDifference2Action item = new LASGetAltitudeDifference2Action("様式8 コース間検証精度管理表",tmpIsLicenseOK, appMediator ) ;
			  menu.add(item);
		}
		{	  LASGetAltitudeDifference10Action item = new LASGetAltitudeDifference10Action("様式9 オリジナルデータ均一度検査表",tmpIsLicenseOK, appMediator ) ;
			  menu.add(item);
		}
		{	  LASGetAltitudeDifference11Action item = new LASGetAltitudeDifference11Action("様式10-1 調整点検証精度管理表(標高)",tmpIsLicenseOK, appMediator ) ;
			  menu.add(item);
		}
		{	  LASToDensityShp1Action item = new LASToDensityShp1Action("様式11 点密度検証精度管理表",tmpIsLicenseOK, appMediator ) ;
	        menu.add(item);
		}
		{	  LASToDensityShp2Action item = new LASToDensityShp2Action("様式13 点検測量結果精度管理表(UAVレーザ再計測)",tmpIsLicenseOK, appMediator ) ;
			  menu.add(item);
		}
		{     DXFSectionFromLas1Action item = new DXFSectionFromLas1Action("様式13 点検測量結果精度管理表(点検断面図)",tmpIsLicenseOK, appMediator );
			  menu.add(item);
		}

		{	  LASGetAltitudeDifference4Action item = new LASGetAltitudeDifference4Action("様式14-1 点検測量結果精度管理表(検証点・標高)",tmpIsLicenseOK, appMediator ) ;
			  menu.add(item);
		}
		menu.addSeparator();
		{	  LASGetAltitudeDifference3Action item = new LASGetAltitudeDifference3Action("その他点検精度管理表(オリジナル・点検測量)",tmpIsLicenseOK, appMediator);
			  menu.add(item);
		}
		  jMenuBar.add(menu);
	  }
}// end method

        /**
         * Queues the rebuild on the event thread, so the radio listener returns at once and
         * the menus change after the click has been handled.
         */
        private void processMenuChanged0(final String menuName, final JMenuBar jMenuBar, final boolean isDevelopVersion) {
	  // The parameters are final so the anonymous Runnable can capture them.
	  Runnable task = new Runnable() { public void run() {
	      processMenuChanged1(menuName, jMenuBar, isDevelopVersion); }};
	  // invokeLater always posts to the event queue, even when called on the event thread.
	  // processMenuChanged1 therefore never runs inside the radio item's own listener or inside
	  // initialize.
	  SwingUtilities.invokeLater(task);
	}// end method

        /**
         * Replaces the purpose-specific menus: drops every menu after index 6, adds the menus for
         * menuName, then lays out and redraws the bar. A name matching no branch leaves only the
         * seven fixed menus.
         */
        private void processMenuChanged1(String menuName, JMenuBar jMenuBar, boolean isDevelopVersion) {
	  // remove the purpose-specific menus that follow the help menu
	  int count = jMenuBar.getMenuCount();
	  // Removal runs from the last index down, so lower indices do not shift during the loop. With
	  // 13 menus, i goes 12, 11, ..., 7 and removes six. With seven or fewer menus, nothing is
	  // removed.
	  if (count > MENU_INDEX_HELP + 1) {
	    for (int i = count - 1; i > MENU_INDEX_HELP; i--) {
	      jMenuBar.remove(jMenuBar.getMenu(i));
	    }// end for
	  }// endif
	  // ------------------------------------- Create menu.
	  if (menuName.compareTo(SELECT_MENU_000_STANDART) == 0) {
                // At most one branch can match, because compareTo returns 0 only for equal strings
                // and the fifteen constants differ.
                add0010Standard(jMenuBar);
                
	  } else if (menuName.compareTo(SELECT_MENU_02_TEST_AND_TRIAL) == 0) {
                // May add nothing when AppOpt reports no license.
                add0020_Test(jMenuBar, isDevelopVersion);	// for test
	  } else if (menuName.compareTo(SELECT_MENU_010_FGD_GML) == 0) {
                add0020_FGD_GML(jMenuBar);
		
	  } else if (menuName.compareTo(SELECT_MENU_020_DXF) == 0) {
                add0030_DXF(jMenuBar);
               
	  } else if (menuName.compareTo(SELECT_MENU_032_KML) == 0) {
                add0032_KML(jMenuBar);
		
	  } else if (menuName.compareTo(SELECT_MENU_034_LAS) == 0) {
                add0034_LAS(jMenuBar);
		
	  } else if (menuName.compareTo(SELECT_MENU_035_CSV) == 0) {
                add0035_CSV(jMenuBar);
		
	  } else if (menuName.compareTo(SELECT_MENU_037_TIFF_ELEV) == 0) {
                add0037_TIFF_ELEV(jMenuBar);
		
	  } else if (menuName.compareTo(SELECT_MENU_040_FLOOD_RISK) == 0) {
                add0050_FloodRisk(jMenuBar);
                
	  } else if (menuName.compareTo(SELECT_MENU_050_FLOWING_DOWN) == 0) {
                add0050_FlowingDown(jMenuBar);
                
	  } else if(menuName.compareTo(SELECT_MENU_060_TEST) == 0) {
                add0060_Test(jMenuBar);
                
	  } else if (menuName.compareTo(SELECT_MENU_070_FLOODED_MAIN) == 0) {
                add0070_Flooded_main(jMenuBar);
		
	  } else if (menuName.compareTo(SELECT_MENU_080_FLOODED_SHP) == 0) {
                add0080_flooded_shp(jMenuBar);
                
	  } else if (menuName.compareTo(SELECT_MENU_090_SECTION_FROM_TIF) == 0) {
                add0090_section_from_tif(jMenuBar);
                
	  } else if (menuName.compareTo(SELECT_MENU_100_LIDAR_0) == 0) {
                add0100_lidar_0(jMenuBar);
                
	  }// end if
	  // Menus were removed and added on a bar that may already be showing, so validate lays it out
	  // again and repaint redraws it; otherwise the change may not show until the next layout.
	  jMenuBar.validate();
	  jMenuBar.repaint();
	}// end method

}// end class
