/*
 * Builds the menu bar for an application that shows a Java 3D scene next to 2D map, longitudinal
 * and cross-section views. The bar has a fixed row of File, Edit, View, Tool, TIN and Help menus,
 * then a purpose menu of radio items, then a group of purpose-specific menus that is swapped
 * whenever a purpose is chosen. initialize stores the AppMediator that every action and listener
 * receives, appends the fixed menus and the purpose menu, selects the standard purpose and
 * requests its menus. Choosing a purpose calls processMenuChanged0, which queues
 * processMenuChanged1 on the Swing event thread. That method removes every menu after index
 * MENU_INDEX_HELP and calls the one add method whose constant matches the chosen name, so the
 * fixed menus are built once while the purpose menus and their action objects are rebuilt on every
 * switch.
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

import ixdefen.main.cross.CrossMediator;
import ixdefen.main.csv.CSVCsvToCsv2Action;
import ixdefen.main.csv.CSVGridToEsriAscii0Action;
import ixdefen.main.csv.CSVGridToTifElev0Action;
import ixdefen.main.csv.CSVKirometerPostToCrossSection0Action;
import ixdefen.main.csv.CSVKirometerPostToCrossSection1Action;
import ixdefen.main.csv.CSVPatchJgdFrom0Action;
import ixdefen.main.csv.CSVPatchJgdTo0Action;
import ixdefen.main.csv.CSVPatchJgdTransform1Action;
import ixdefen.main.csv.CSVToSheetCsv0Action;
import ixdefen.main.csv.CSVToSheetCsv1Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.dem.DEM2ReadAction;
import ixdefen.main.dm.DMReadAction;
import ixdefen.main.dm.DMReadSheetAction;
import ixdefen.main.dxf.DXFContourToValley1Action;
import ixdefen.main.dxf.DXFGetDikePolylineAction;
import ixdefen.main.dxf.DXFQueryCheckAction;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.dxf.DXFSectionFromLas0Action;
import ixdefen.main.dxf.DXFSectionFromLas1Action;
import ixdefen.main.dxf.DXFSectionFromTin0Action;
import ixdefen.main.dxf.DXFTinCreateAction;
import ixdefen.main.dxf.DXFToImage2Action;
import ixdefen.main.dxf.DXFTranslate3DAction;
import ixdefen.main.fgd.FGDDem2XyEsriAscii0Action;
import ixdefen.main.fgd.FGDDem2XyTiffElev0Action;
import ixdefen.main.gml.city.CityGmlOpen0Action;
import ixdefen.main.gsi.tile.GSITileElevOpen0Action;
import ixdefen.main.image.ImageExif2CsvAction;
import ixdefen.main.image.ImageExifAddBl0Action;
import ixdefen.main.image.ImageExifAddBl1Action;
import ixdefen.main.image.ImageExifToShp0Action;
import ixdefen.main.image.ImageExifToShp1Action;
import ixdefen.main.image.ImageFromMp4Action;
import ixdefen.main.image.ImageGeoTiff2PointFileAction;
import ixdefen.main.image.ImageReadPictureCsvAction;
import ixdefen.main.image.ImageReadPictureExifAction;
import ixdefen.main.image.ImageReadPictureTxtAction;
import ixdefen.main.image.ImageReadTiffAction;
import ixdefen.main.jpg.JPGExifToKml0Action;
import ixdefen.main.jpg.JPGPhotoClipping0Action;
import ixdefen.main.kml.KMLFromKmz0Action;
import ixdefen.main.kml.KMLRead0Action;
import ixdefen.main.kml.KMLSaveReferPointKmlAction;
import ixdefen.main.kml.KMLToKml3D0Action;
import ixdefen.main.kml.KMLToKmz0Action;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertFromCsv1Action;
import ixdefen.main.las.LASConvertToCsv2Action;
import ixdefen.main.las.LASConvertToCsvAction;
import ixdefen.main.las.LASConvertToCsvGridAction;
import ixdefen.main.las.LASConvertToTiffElev0Action;
import ixdefen.main.las.LASDivideByGpsTime1Action;
import ixdefen.main.las.LASDivideByGpsTime2Action;
import ixdefen.main.las.LASDivideByReturnNumber0Action;
import ixdefen.main.las.LASGetAltitudeDifference10Action;
import ixdefen.main.las.LASGetAltitudeDifference11Action;
import ixdefen.main.las.LASGetAltitudeDifference2Action;
import ixdefen.main.las.LASGetAltitudeDifference4Action;
import ixdefen.main.las.LASGetDifferenceFromTin0Action;
import ixdefen.main.las.LASGetDifferenceFromTin2Action;
import ixdefen.main.las.LASGetHorizontalDifference0Action;
import ixdefen.main.las.LASGetPointOverTin0Action;
import ixdefen.main.las.LASOpenPart0Action;
import ixdefen.main.las.LASToDensityShp1Action;
import ixdefen.main.las.LASToDensityShp2Action;
import ixdefen.main.las.LASToDensityShpAction;
import ixdefen.main.las.LASToSheetLas0Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASToVisibleRange0Action;
import ixdefen.main.las.LASToVisibleRange2Action;
import ixdefen.main.las.LASTranslate0Action;
import ixdefen.main.laser.LaserReadMeshAction;
import ixdefen.main.laser.LaserReadPolygonAction;
import ixdefen.main.laser.LaserReadRectAction;
import ixdefen.main.laser.LaserSaveTinAction;
import ixdefen.main.laser.LaserSectionSaveAction;
import ixdefen.main.laser.LaserTinDiffSaveAction;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.lod.LODAltiDiffColorAction;
import ixdefen.main.lod.LODAltiDiffFlagAction;
import ixdefen.main.lod.LODConvertLod2DiffAction;
import ixdefen.main.lod.LODConvertPnt2LodAction;
import ixdefen.main.lod.LODConvertPoint2SimAction;
import ixdefen.main.lod.LODConvertSheet2PntAction;
import ixdefen.main.lod.LODPolygonVolume1Action;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.main.lod.LODScanLod0Action;
import ixdefen.main.lod.LODToValley0Action;
import ixdefen.main.obj.OBJReadAction;
import ixdefen.main.ply.PLYConvertToLas0Action;
import ixdefen.main.ply.PLYOpenVertex0Action;
import ixdefen.main.section.SectionMediator;
import ixdefen.main.shp.SHPAddField01Action;
import ixdefen.main.shp.SHPAddField17Action;
import ixdefen.main.shp.SHPApproximatePoly0Action;
import ixdefen.main.shp.SHPCopyFileByPolygon0Action;
import ixdefen.main.shp.SHPFallenRocksFromTin0Action;
import ixdefen.main.shp.SHPPluralToSingle0Action;
import ixdefen.main.shp.SHPPluralToSingle2Action;
import ixdefen.main.shp.SHPQueryValueAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPShpToCsv0Action;
import ixdefen.main.shp.SHPSlopePointFromTin0Action;
import ixdefen.main.shp.SHPSlopePointFromTin2Action;
import ixdefen.main.shp.SHPTinCreateAction;
import ixdefen.main.shp.SHPToDxf0Action;
import ixdefen.main.shp.SHPTransformBl2XyAction;
import ixdefen.main.sim.SIMReadAction;
import ixdefen.main.sim.SIMTinCreateAction;
import ixdefen.main.stl.STLConvertFromTinTxt0Action;
import ixdefen.main.stl.STLReadAsTinTxt0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference0Action;
import ixdefen.main.tif.TIFFElevCheckRange0Action;
import ixdefen.main.tif.TIFFElevFallenRocks0Action;
import ixdefen.main.tif.TIFFElevFallenRocks1Action;
import ixdefen.main.tif.TIFFElevIntegrateToSheet0Action;
import ixdefen.main.tif.TIFFElevToContour0Action;
import ixdefen.main.tif.TIFFElevToDebrisFlow0Action;
import ixdefen.main.tif.TIFFElevToFeature0Action;
import ixdefen.main.tif.TIFFElevToOneFile0Action;
import ixdefen.main.tif.TIFFElevToSection3Action;
import ixdefen.main.tif.TIFFElevToSection4Action;
import ixdefen.main.tif.TIFFElevToSection5Action;
import ixdefen.main.tif.TIFFElevToShp0Action;
import ixdefen.main.tif.TIFFElevToTiltAngle0Action;
import ixdefen.main.tif.TIFFElevToTin0Action;
import ixdefen.main.tif.TIFFElevToVisibleRange1Action;
import ixdefen.main.tif.TIFOpenElevation0Action;
import ixdefen.main.tin.TINReadAction;
import ixdefen.main.tin.TINReadSheetAction;
import ixdefen.main.tin.TINTxtPatchJgdTransform1Action;
import ixdefen.main.tin.TINTxtToDiffTxt0Action;
import ixdefen.main.tin.TINTxtToDiffTxt1Action;
import ixdefen.main.tin.TINTxtToEpicenterLocationAction;
import ixdefen.main.tin.TINTxtToLandXml0Action;
import ixdefen.main.tin.TINTxtToMagmaChamberAction;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.tin.TINTxtToShp3Action;
import ixdefen.main.tin.TINTxtToTifElev0Action;
import ixdefen.main.tin.TINTxtToTinTxt2Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp1Action;
import ixdefen.main.txt.TXTOpenEsriAsciiRaster0Action;
import ixdefen.main.xml.LandXmlOpenPart0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.Lang;
import ixdefen.util.RunEnvironment;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.vecmath.Color3f;

/**
 * 地理コーチ メニューバー   LSR版  点群
 */
public class LandMenuBarLSR_D {

    /**
     * Put in front of each purpose radio label, and of each menu title built by the purpose
     * methods other than add0010Standard. It is never part of the names compared in
     * processMenuChanged1, so the radio listeners pass the bare SELECT_MENU constants.
     */
    private static final String PREFIX_LICENSE_OK = "＋";      //利用許諾あり

    /**
     * Each SELECT_MENU constant has two jobs: it is the visible text of a purpose radio item after
     * the prefix, and it is the key processMenuChanged1 compares to choose an add method. Renaming
     * one changes both the label and the dispatch. The constants must stay distinct, or a later
     * branch of the comparison chain can never be reached.
     */
    private static final String SELECT_MENU_00_STANDART     = "標準";

    /**
     * The number in each constant's name matches the add method it selects. For example,
     * SELECT_MENU_032_SHP_PROCESS leads to add0032_Shp and SELECT_MENU_054_DSM_TREE leads to
     * add0054_DSM_Tree.
     */
    private static final String SELECT_MENU_032_SHP_PROCESS = "シェープファイル";
    private static final String SELECT_MENU_038_LAS_PROCESS = "LAS(.las)";
    private static final String SELECT_MENU_039_CSV_PROCESS = "CSV(.csv)";
    private static final String SELECT_MENU_040_TIN_PROCESS = "TIN";
    private static final String SELECT_MENU_045_IMAGE_PROCESS = "画像";
    private static final String SELECT_MENU_053_TIFF_ELEV   = "TIFF(標高)";
    private static final String SELECT_MENU_054_DSM_TREE   = "樹木のDSM";


    //メニュー 表示状態を記憶
    private int purpos_index_00_standard = -1;          //常時

    /**
     * processMenuChanged1 keeps the menus at indices 0 through this value and removes everything
     * after it. initialize appends seven menus; on a bar that starts empty, index 6 is the purpose
     * menu, so the six fixed menus and the purpose menu survive every purpose switch.
     */
    private static final int MENU_INDEX_HELP             = 6;

    /**
     * Shared by every action and listener built in this class. Action constructors read it when
     * each menu item is created, and the anonymous listeners read it again when they fire, so it
     * must be set before any add method runs.
     */
    private AppMediator appMediator;


    /**
     * メニューを作成
     * jMenuBar メニューバー
     */
    public final void initialize(JMenuBar jMenuBar, boolean develop, AppMediator app) {
        // Assigned before any add call because action constructors receive the field's current
        // value, and add0003View calls getTrunkScene on it at once. A later assignment would pass
        // null to the actions and make that call throw.
        this.appMediator = app;

        //ファイルメニュー
        add0001FileMenu(jMenuBar, develop);

        // The add calls append in this order, so on an empty bar File, Edit, View, Tool, TIN and
        // Help take indices 0 to 5, and the purpose menu added after them takes 6. Inserting or
        // removing a fixed menu here shifts which menus processMenuChanged1 keeps on a switch.
        add0002Edit(jMenuBar);

        //表示
        add0003View(jMenuBar);

        //ツール
        add0004Tool(jMenuBar);

        //TIN
        add0005Tin(jMenuBar);

        //ヘルプ
        add0006Help(jMenuBar);

        //目的選択を初期化
        JRadioButtonMenuItem[] itemSelects = this.add0000Select(jMenuBar, develop);
        // add0000Select sets purpos_index_00_standard to 0, so it must run before this lookup;
        // with the field's initial -1 this line would throw ArrayIndexOutOfBoundsException. The
        // standard item was already created selected, so the selection does not change. The
        // standard menus requested next appear only after the queued processMenuChanged1 runs on
        // the event thread.
        itemSelects[this.purpos_index_00_standard].setSelected(true);

        //目的選択に対応する メニュー 追加
        this.processMenuChanged0(SELECT_MENU_00_STANDART, jMenuBar, develop);
    }

    /**
     * ファイルメニュー
     * jMenuBar メニューバー
     */
    private void add0001FileMenu(JMenuBar jMenuBar, boolean develop) {
        // Built once during initialize. It sits at index 0, below MENU_INDEX_HELP, so
        // processMenuChanged1 never removes it.
        JMenu jMenuFile = new JMenu("ファイル");

        //地理院標高タイル
        JMenu menuGsi = new JMenu("開く 地理院標高タイル");
        // If RunEnvironment.isJavaVersionOver8 returns true, the submenu gets three tile-opening
        // actions. Otherwise it holds just one help item, so the submenu has an entry either way.
        if (RunEnvironment.isJavaVersionOver8()) {
            // The three entries are separate GSITileElevOpen0Action objects that differ only in
            // the label passed. The same pattern of numbered labels 1 to 3 repeats below for LOD,
            // LAS, DEM, TIFF, shapefile, DXF, KML, CityGML and EsriASCII.
            menuGsi.add(new GSITileElevOpen0Action(
                    "開く 地理院標高タイル 1", appMediator));
            menuGsi.add(new GSITileElevOpen0Action(
                    "開く 地理院標高タイル 2", appMediator));
            menuGsi.add(new GSITileElevOpen0Action(
                    "開く 地理院標高タイル 3", appMediator));
        } else {
            // The fallback entry is a plain item with no action object. Its anonymous listener
            // calls DialogHelp directly.
            JMenuItem menuGsi1 = new JMenuItem("ヘルプ");
            menuGsi1.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Shows help under the key GSITileElevOpen0Dialog in place of the tile actions
                    // that were not added.
                    DialogHelp.processHelp("GSITileElevOpen0Dialog");
                }
            });
            menuGsi.add(menuGsi1);
        }
        jMenuFile.add(menuGsi);
        jMenuFile.addSeparator();

        //開く　LOD
        JMenu menuLod = new JMenu("開く LOD");
        // Three LODReadLodAction instances that differ only in the numbered label; each menu entry
        // owns its own instance.
        menuLod.add(new LODReadLodAction("開く LOD(.lod)1", appMediator));
        menuLod.add(new LODReadLodAction("開く LOD(.lod)2", appMediator));
        menuLod.add(new LODReadLodAction("開く LOD(.lod)3", appMediator));
        jMenuFile.add(menuLod);

        //開く　LAS
        JMenu menuLas = new JMenu("開く LAS(.las)");
        menuLas.add(new LASOpenPart0Action("開く LAS(.las) 1", appMediator));
        menuLas.add(new LASOpenPart0Action("開く LAS(.las) 2", appMediator));
        menuLas.add(new LASOpenPart0Action("開く LAS(.las) 3", appMediator));
        jMenuFile.add(menuLas);

        //開く　DEM
        JMenu menuDem = new JMenu("開く DEM");
        // The fourth DEM entry uses the same DEM2ReadAction class with a different label. Only the
        // text passed to the constructor distinguishes it from the numbered entries.
        menuDem.add(new DEM2ReadAction("開く DEM(中規模データ) 1", appMediator));
        menuDem.add(new DEM2ReadAction("開く DEM(中規模データ) 2", appMediator));
        menuDem.add(new DEM2ReadAction("開く DEM(中規模データ) 3", appMediator));
        menuDem.add(new DEM2ReadAction("開く DEMファイル", appMediator));
        jMenuFile.add(menuDem);

        //開く TIFF(標高)
        JMenu menuTiffElev = new JMenu("開く TIFF(標高)");
        menuTiffElev.add(new TIFOpenElevation0Action("開く TIFF(標高) 1", appMediator));
        menuTiffElev.add(new TIFOpenElevation0Action("開く TIFF(標高) 2", appMediator));
        menuTiffElev.add(new TIFOpenElevation0Action("開く TIFF(標高) 3", appMediator));
        jMenuFile.add(menuTiffElev);

        //開く　ESRI シェープ
        JMenu menuShp = new JMenu("開く シェープファイル");
        // The SHPReadAction items are the only place in this class where the develop argument of
        // initialize reaches an action. Every action added by the purpose methods receives a
        // literal or local true instead.
        menuShp.add(new SHPReadAction("開く シェープファイル 1", appMediator, develop));
        menuShp.add(new SHPReadAction("開く シェープファイル 2", appMediator, develop));
        menuShp.add(new SHPReadAction("開く シェープファイル 3", appMediator, develop));
        menuShp.add(new SHPReadAction("開く シェープ(範囲指定)", appMediator, develop));
        menuShp.add(new SHPReadAction("開く シェープ(範囲指定)", appMediator, develop));
        jMenuFile.add(menuShp);

        //開く DXF
        JMenu menuDxf = new JMenu("開く DXF");
        menuDxf.add(new DXFReadAction("開く DXF 1", appMediator));
        menuDxf.add(new DXFReadAction("開く DXF 2", appMediator));
        menuDxf.add(new DXFReadAction("開く DXF 3", appMediator));
        // TINReadAction appears here under DXF with a 3DFACE,SOLID label, and again in the TIN
        // submenu below. Each placement is a separate instance.
        menuDxf.add(new TINReadAction("開く DXF(3DFACE,SOLID)", appMediator));
        jMenuFile.add(menuDxf);

        //DM
        JMenu menuDm = new JMenu("開く DM");
        // DM uses two different classes: DMReadAction for the plain entry, and DMReadSheetAction
        // for the entry labelled as reading sheets within a rectangular range.
        menuDm.add(new DMReadAction("開く DM・拡張DM", appMediator));
        menuDm.add(new DMReadSheetAction("開く DM(矩形範囲の図郭)", appMediator));
        jMenuFile.add(menuDm);

        //KML
        JMenu menuKml = new JMenu("開く KML(.kml .kmz)");
        menuKml.add(new KMLRead0Action("開く KML(.kml .kmz) 1", appMediator));
        menuKml.add(new KMLRead0Action("開く KML(.kml .kmz) 2", appMediator));
        menuKml.add(new KMLRead0Action("開く KML(.kml .kmz) 3", appMediator));
        jMenuFile.add(menuKml);

        //開く　SIMA共通フォーマット
        JMenu menuSim = new JMenu("開く SIMA共通フォーマット");
        // SIMReadAction and the three Laser read actions receive no label argument here, so the
        // text their menu items show comes from the action objects themselves.
        menuSim.add(new SIMReadAction(appMediator));
        menuSim.add(new LaserReadPolygonAction(appMediator));
        menuSim.add(new LaserReadRectAction(appMediator));
        menuSim.add(new LaserReadMeshAction(appMediator));
        jMenuFile.add(menuSim);

        //開く　LandXML
        jMenuFile.add(new LandXmlOpenPart0Action(appMediator));

        //開く　CityGML
        JMenu menuCityGml = new JMenu("開く CityGML(.gml)");
        menuCityGml.add(new CityGmlOpen0Action("開く CityGML(.gml) 1", appMediator));
        menuCityGml.add(new CityGmlOpen0Action("開く CityGML(.gml) 2", appMediator));
        menuCityGml.add(new CityGmlOpen0Action("開く CityGML(.gml) 3", appMediator));
        jMenuFile.add(menuCityGml);

        //SLM
        jMenuFile.add(new SLMReadAction(appMediator));

        //開く　EsriASCIIラスター
        JMenu menuEsriAsciirRaster = new JMenu("開く EsriASCIIラスター");
        menuEsriAsciirRaster.add(new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター 1", appMediator));
        menuEsriAsciirRaster.add(new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター 2", appMediator));
        menuEsriAsciirRaster.add(new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター 3", appMediator));
        jMenuFile.add(menuEsriAsciirRaster);

        jMenuFile.addSeparator();

        //開く TIN
        JMenu menuTin = new JMenu("開く TIN");
        // The same TINReadAction class serves the .txt, .dxf and .wrl entries, differing only in
        // the label passed. The .obj and .stl entries use their own classes.
        menuTin.add(new TINReadAction("開く TIN(.txt)", appMediator));
        menuTin.add(new TINReadSheetAction("開く TIN(.txt) 矩形範囲内の図郭", appMediator));
        menuTin.add(new TINReadAction("開く TIN(.dxf)", appMediator));
        menuTin.add(new TINReadAction("開く TIN(.wrl)", appMediator));
        menuTin.add(new OBJReadAction("開く TIN(.obj)", appMediator));
        menuTin.add(new STLReadAsTinTxt0Action("開く TIN(.stl)", appMediator));
        jMenuFile.add(menuTin);

        //画像
        JMenu menuImage = new JMenu("開く 写真");
        menuImage.add(new ImageReadPictureExifAction("開く 写真Exif", appMediator));
        menuImage.add(new ImageReadPictureTxtAction(appMediator));
        menuImage.add(new ImageReadPictureCsvAction(appMediator));
        jMenuFile.add(menuImage);
        jMenuFile.add(new ImageReadTiffAction("開く オルソ(2D表示)", appMediator));

        jMenuFile.addSeparator();

        //バッチ処理
        JMenu menuBatch = new JMenu("開く バッチ処理(複数メニュー指定)");
        // All three File menu batch entries pass false as the second argument. The batch entry in
        // the standard LOD menu passes true, so that flag is the only difference besides the
        // label.
        menuBatch.add(new BatchProcess0Action("開く バッチ処理(複数メニュー指定) 1", false, appMediator));
        menuBatch.add(new BatchProcess0Action("開く バッチ処理(複数メニュー指定) 2", false, appMediator));
        menuBatch.add(new BatchProcess0Action("開く バッチ処理(複数メニュー指定) 3", false, appMediator));
        jMenuFile.add(menuBatch);
        jMenuFile.addSeparator();

        //チェックリスト保存
        JMenu menuCheckList = new JMenu("チェックリスト保存");
        // The first argument, 1, 2 or 3, is the only value besides the label that distinguishes
        // the three save entries (text, CSV and DXF by their labels). Each number must stay paired
        // with its label.
        menuCheckList.add(new CheckedWriteAction(1, "チェックリスト保存(テキスト)", appMediator));
        menuCheckList.add(new CheckedWriteAction(2, "チェックリスト保存(CSV)", appMediator));
        menuCheckList.add(new CheckedWriteAction(3, "チェックリスト保存(DXF)", appMediator));
        menuCheckList.addSeparator();
        menuCheckList.add(new CheckedReadAction(appMediator));
        jMenuFile.add(menuCheckList);

        //スナップショット
        jMenuFile.add(new SnapshotAction("スナップショット", appMediator));
        jMenuFile.addSeparator();

        //終了
        JMenuItem jMenuItemFileClose = new JMenuItem(Lang.select("終了", "End"));
        // Shutdown is delegated to appMediator.exitApplication. The listener reads the field when
        // clicked, not when the item is built.
        jMenuItemFileClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                appMediator.exitApplication();
            }
        });
        jMenuFile.add(jMenuItemFileClose);

        //メニュー "ファイル" 追加
        jMenuBar.add(jMenuFile);
    }


    /**
     * 編集メニュー
     */
    private void add0002Edit(JMenuBar jMenuBar) {
        // 編集
        JMenu jMenuEdit = new JMenu("編集");

        // 元に戻す
        jMenuEdit.add(appMediator.getAction("UndoLastAction"));
        // やり直し
        jMenuEdit.add(appMediator.getAction("RedoLastAction"));

        // JMenu.add(Action) binds each of the two entries above to the action returned by
        // appMediator.getAction, so their text and enabled state follow those actions rather than
        // being set here.
        jMenuBar.add(jMenuEdit);
    }

    /**
     * 表示メニュー作成
     */
    private void add0003View(JMenuBar jMenuBar) {
        //表示
        JMenu menu = new JMenu("表示");
        // Resets the view through appMediator.resetViewDefault with argument 0. The vertical-view
        // item below resets only the rotation.
        JMenuItem jMenuItemFileDraw = new JMenuItem(Lang.select("デフォルト表示", "Default View"));
        jMenuItemFileDraw.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                appMediator.resetViewDefault(0);
            }
        });
        //再描画
        menu.add(jMenuItemFileDraw);

        //鉛直
        JMenuItem jMenuItemViewSub1 = new JMenuItem("鉛直表示");
        jMenuItemViewSub1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                appMediator.resetRotation();
            }
        });
        menu.add(jMenuItemViewSub1);

        //背景色
        JMenuItem jMenuItemViewSub2 = new JMenuItem(Lang.select("背景色...","Background Color..."));
        jMenuItemViewSub2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // background_color is filled from the scene's Background node, so the chooser
                // opens on the current color and the chosen color comes back in this same object.
                Color3f background_color = new Color3f();
                Background background = appMediator.getTrunkScene().getBackgroundNode();
                background.getColor(background_color);
                // Nothing changes unless chooseColor returns true; only then is the color pushed
                // to the 3D background, one 2D map panel and the section and cross views.
                // java.awt.Color's float constructor throws IllegalArgumentException for any
                // component outside 0.0 to 1.0, so the Color3f values must stay in that range.
                if (LandMenuBar.chooseColor(background_color, jMenuBar)) {
                    //カラー色を設定
                    Color awtcolor = new Color(background_color.x, background_color.y, background_color.z);

                    //背景色を変更
                    background.setColor(background_color);

                    //平面図の色を設定
                    int imap_selection = appMediator.getPanelIndex(-1);
                    // The index returned by getPanelIndex(-1) selects the single 2D map panel that
                    // is recoloured. The longitudinal and cross views are set through static calls
                    // on SectionMediator and CrossMediator.
                    appMediator.getMap2DPanel(imap_selection).setBackgroundColor(awtcolor);

                    //縦断図の色を設定
                    SectionMediator.setBackground(awtcolor);

                    //横断図の色を設定
                    CrossMediator.setBackground(awtcolor);
                }
            }
        });
        menu.add(jMenuItemViewSub2);

        //環境光
        AmbientLight ambientLight_0 = appMediator.getTrunkScene().getAmbientLight();
        // The checkbox starts ticked whatever the light's current state is. The AmbientLight is
        // fetched once, when this menu is built, so both listeners keep acting on that same object
        // even if the scene later holds a different light.
        JCheckBoxMenuItem jCheckBoxMenuItemViewSub1_1 = new JCheckBoxMenuItem("環境光(ON/OFF)", true);
        jCheckBoxMenuItemViewSub1_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem jCheckBoxMenuItemViewSub1_1_1 = (JCheckBoxMenuItem) e.getSource();
                // getState is read after Swing has toggled the item, so it gives the state the
                // user just chose, and the light is enabled or disabled to match.
                ambientLight_0.setEnable(jCheckBoxMenuItemViewSub1_1_1.getState());
            }
        });
        menu.add(jCheckBoxMenuItemViewSub1_1);
        JMenuItem jMenuItemViewSub1_2 = new JMenuItem("環境光色...");
        jMenuItemViewSub1_2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color3f color = new Color3f();
                // The light's color is read first so the chooser starts from it. setColor then
                // writes back whatever values color holds after the dialog.
                ambientLight_0.getColor(color);
                LandMenuBar.chooseColor(color, jMenuBar);
                ambientLight_0.setColor(color);
            }
        });
        menu.add(jMenuItemViewSub1_2);

        //平行光
        DirectionalLight directionalLightGeo0 = appMediator.getTrunkScene().getDirectionalLight();
        // Works the same way as the ambient light: one DirectionalLight is captured at build time,
        // the checkbox starts ticked, and the color item reads, chooses and writes back.
        JCheckBoxMenuItem jCheckBoxMenuItemViewSub2_1 = new JCheckBoxMenuItem("平行光(ON/OFF)", true);
        jCheckBoxMenuItemViewSub2_1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem jCheckBoxMenuItemViewSub2_1_1 = (JCheckBoxMenuItem) e.getSource();
                directionalLightGeo0.setEnable(jCheckBoxMenuItemViewSub2_1_1.getState());
            }
        });
        menu.add(jCheckBoxMenuItemViewSub2_1);
        JMenuItem jMenuItemViewSub2_2 = new JMenuItem("平行光色...");
        jMenuItemViewSub2_2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color3f color = new Color3f();
                directionalLightGeo0.getColor(color);
                LandMenuBar.chooseColor(color, jMenuBar);
                directionalLightGeo0.setColor(color);
            }
        });
        menu.add(jMenuItemViewSub2_2);

        //平行光 方向・高度
        menu.add(LandMenuBar.createDirectionalLightDirectionMain(appMediator));
        // The direction and elevation submenus are built by static helpers in LandMenuBar, the
        // same class that supplies chooseColor to the color items above.
        menu.add(LandMenuBar.createDirectionalLightElevationMain(appMediator));

        //スケールバー
        menu.add(new ScaleBarAction(appMediator));

        //視線情報保存
        menu.add(new MatrixInfoAction("視線情報保存", appMediator));

        //視線情報 開く
        menu.add(new MatrixInfoAction("視線情報開く", appMediator));

        //参照点保存
        menu.add(new KMLSaveReferPointKmlAction(appMediator));

        //表示設定
        menu.add(new ViewSettingAction(appMediator));
        menu.addSeparator();

        //2平面 LOD標高差
        menu.add(new LODAltiDiffColorAction(appMediator));
        menu.add(new LODAltiDiffFlagAction(appMediator));

        //写真　チェック結果 表示
        menu.add(new SheetToCheckInfoAction(appMediator));

        jMenuBar.add(menu);
    }

    /**
     * ツールメニュー
     */
    private void add0004Tool(JMenuBar jMenuBar) {
        JMenu jMenuTool = new JMenu("ツール");

        //シェープファイル フィールド値参照
        jMenuTool.add(new SHPQueryValueAction("SHP シェープリストアップ", appMediator));
        //DXF エンティティリストアップ
        jMenuTool.add(new DXFQueryCheckAction("DXF エンティティをリストアップ", appMediator));
        jMenuBar.add(jMenuTool);
    }

    /**
     * Builds the fixed TIN menu at index 4: TIN creation from shapefile, DXF and SIMA sources,
     * contour generation and terrain analysis. Like the other fixed menus it is built once and
     * kept on every purpose switch.
     */
    private void add0005Tin(JMenuBar jMenuBar) {
        // TIN
        JMenu jMenuTin = new JMenu("TIN");

        //シェープ
        jMenuTin.add(new SHPTinCreateAction(appMediator));

        //DXF
        jMenuTin.add(new DXFTinCreateAction(appMediator));

        //SIMA
        jMenuTin.add(new SIMTinCreateAction(appMediator));
        jMenuTin.addSeparator();

        //等高線
        jMenuTin.add(new ContourCreateAction("等高線発生", appMediator));
        jMenuTin.addSeparator();
        //地形量解析
        jMenuTin.add(new TINSlopeType2Action(appMediator));

        jMenuBar.add(jMenuTin);
    }

    /**
     * ヘルプ メニュー
     */
    private void add0006Help(JMenuBar jMenuBar) {
        JMenu jMenuHelp = new JMenu("ヘルプ");
        JMenuItem jMenuHelpItemContent = new JMenuItem(Lang.select("更新記録","update..."));
        jMenuHelpItemContent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Help content is looked up by a key string through DialogHelp.processHelp. The
                // UAV, video and tree-height help items in the purpose menus use the same
                // mechanism with their own keys.
                DialogHelp.processHelp("WelraTro3D-LSR-D-update");
            }
        });
        jMenuHelp.add(jMenuHelpItemContent);

        //ヘルプブラウザ選択
        jMenuHelp.add(new HelpBrowserSettingAction(appMediator));

        jMenuBar.add(jMenuHelp);
    }

    /**
     * 目的
     */
    private JRadioButtonMenuItem[] add0000Select(JMenuBar jMenuBar, boolean develop) {
        //目的
        JMenu menu = new JMenu("目的");
        menu.setBackground(Color.white);
        menu.setForeground(Color.BLUE);

        // The ButtonGroup lets only one purpose item be selected at a time; selecting another
        // clears the previous one, so the radio marks match the single purpose whose menus are
        // shown.
        ButtonGroup group = new ButtonGroup();
        // Sized for exactly the eight purposes added below, at indices 0 to 7. Adding a ninth
        // purpose needs a larger array, or its ++index step writes past the end and throws.
        JRadioButtonMenuItem[] jRadioButtonWorkItems = new JRadioButtonMenuItem[8];
        // Starts at -1 and is incremented before each item, so the standard item lands at 0 and
        // the tree DSM item at 7.
        int index = -1;
        //常時
        ++index;
        // Created already selected. Its label is the prefix plus the name, but the listener passes
        // the bare SELECT_MENU_00_STANDART so that processMenuChanged1 can match it.
        jRadioButtonWorkItems[index] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_00_STANDART, true);
        jRadioButtonWorkItems[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action fires on every click, including a click on the item that is already
                // selected, so choosing the current purpose again rebuilds the same menus.
                processMenuChanged0(SELECT_MENU_00_STANDART, jMenuBar, develop);
            }
        });
        group.add(jRadioButtonWorkItems[index]);
        menu.add(jRadioButtonWorkItems[index]);
        // Records the standard item's slot, 0, so that initialize can select it from the returned
        // array.
        this.purpos_index_00_standard = index;

        //シェープ
        ++index;
        // Each further purpose item follows the same three steps: create the radio item
        // unselected, wire its listener to processMenuChanged0 with its own constant, and register
        // it in both the group and the menu. Skipping group.add would let the item be selected
        // alongside another.
        jRadioButtonWorkItems[index] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_032_SHP_PROCESS, false);
        jRadioButtonWorkItems[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processMenuChanged0(SELECT_MENU_032_SHP_PROCESS, jMenuBar, develop);
            }
        });
        group.add(jRadioButtonWorkItems[index]);
        menu.add(jRadioButtonWorkItems[index]);

        //LAS
        ++index;
        jRadioButtonWorkItems[index] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_038_LAS_PROCESS, false);
        jRadioButtonWorkItems[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processMenuChanged0(SELECT_MENU_038_LAS_PROCESS, jMenuBar, develop);
            }
        });
        group.add(jRadioButtonWorkItems[index]);
        menu.add(jRadioButtonWorkItems[index]);

        //CSV
        ++index;
        jRadioButtonWorkItems[index] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_039_CSV_PROCESS, false);
        jRadioButtonWorkItems[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processMenuChanged0(SELECT_MENU_039_CSV_PROCESS, jMenuBar, develop);
            }
        });
        group.add(jRadioButtonWorkItems[index]);
        menu.add(jRadioButtonWorkItems[index]);

        //TIN
        ++index;
        jRadioButtonWorkItems[index] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_040_TIN_PROCESS, false);
        jRadioButtonWorkItems[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processMenuChanged0(SELECT_MENU_040_TIN_PROCESS, jMenuBar, develop);
            }
        });
        group.add(jRadioButtonWorkItems[index]);
        menu.add(jRadioButtonWorkItems[index]);

        //画像
        ++index;
        jRadioButtonWorkItems[index] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_045_IMAGE_PROCESS, false);
        jRadioButtonWorkItems[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processMenuChanged0(SELECT_MENU_045_IMAGE_PROCESS, jMenuBar, develop);
            }
        });
        group.add(jRadioButtonWorkItems[index]);
        menu.add(jRadioButtonWorkItems[index]);

        //TIFF(標高)
        ++index;
        jRadioButtonWorkItems[index] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_053_TIFF_ELEV, false);
        jRadioButtonWorkItems[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processMenuChanged0(SELECT_MENU_053_TIFF_ELEV, jMenuBar, develop);
            }
        });
        group.add(jRadioButtonWorkItems[index]);
        menu.add(jRadioButtonWorkItems[index]);

        //樹木のDSM
        menu.addSeparator();
        // The separator added above sets the tree DSM purpose apart. This item takes index 7, the
        // last slot of the array.
        ++index;
        jRadioButtonWorkItems[index] = new JRadioButtonMenuItem(PREFIX_LICENSE_OK + SELECT_MENU_054_DSM_TREE, false);
        jRadioButtonWorkItems[index].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processMenuChanged0(SELECT_MENU_054_DSM_TREE, jMenuBar, develop);
            }
        });
        group.add(jRadioButtonWorkItems[index]);
        menu.add(jRadioButtonWorkItems[index]);

        // Added after the Help menu, so on an empty bar it sits at index 6, equal to
        // MENU_INDEX_HELP, and is kept on every purpose switch.
        jMenuBar.add(menu);

        // The filled array goes back to initialize, which uses it to select the standard slot.
        return jRadioButtonWorkItems;
    }

    /**
     * 標準
     */
    private void add0010Standard(JMenuBar jMenuBar) {
        //前処理
        JMenu jMenuPreprocess = new JMenu("前処理");
        //点群
        jMenuPreprocess.add(new LODConvertPoint2SimAction(true, appMediator));
        // Each menu built here is appended after the purpose menu in the order created. Unlike the
        // other purpose methods, these titles carry no license prefix and each action receives a
        // literal true.
        jMenuPreprocess.add(new LaserSaveTinAction(true, appMediator));

        jMenuPreprocess.addSeparator();
        //TINからシェープ
        jMenuPreprocess.add(new TINTxtToShp3Action(true, appMediator));
        jMenuBar.add(jMenuPreprocess);

        //縦横断
        JMenu jMenuSection = new JMenu("縦横断");
        jMenuSection.add(new LaserSectionSaveAction(appMediator));
        jMenuBar.add(jMenuSection);

        //標高差
        JMenu jMenuDiffHeight = new JMenu("標高差");
        jMenuDiffHeight.add(new LaserTinDiffSaveAction(appMediator));
        jMenuBar.add(jMenuDiffHeight);

        //LOD
        JMenu jMenuLod = new JMenu("LOD作成");
        jMenuLod.add(new LODConvertSheet2PntAction(true, appMediator));
        jMenuLod.add(new LODConvertPnt2LodAction(true, appMediator));
        jMenuLod.add(new LODConvertLod2DiffAction(appMediator));
        jMenuLod.addSeparator();
        jMenuLod.add(new LODScanLod0Action(appMediator));
        //バッチ処理
        jMenuLod.addSeparator();
        // This batch entry passes true, unlike the three File menu batch entries, which pass
        // false.
        jMenuLod.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", true, appMediator));
        jMenuBar.add(jMenuLod);

        //3Dプリンタ
        JMenu menu3DPrint = new JMenu("3Dプリンタ");
        //差分
        menu3DPrint.add(new TINTxtToDiffTxt1Action(true, appMediator));
        menu3DPrint.add(new TINTxtToDiffTxt0Action(true, appMediator));
        //モデル
        menu3DPrint.addSeparator();
        menu3DPrint.add(new STLConvertFromTinTxt0Action(true, appMediator));
        menu3DPrint.add(new TINTxtToMagmaChamberAction(true, appMediator));
        menu3DPrint.add(new TINTxtToEpicenterLocationAction(true, appMediator));
        jMenuBar.add(menu3DPrint);

        //PatchJGD
        JMenu menuPatchJGD = new JMenu("PatchJGD");
        menuPatchJGD.add(new CSVPatchJgdTo0Action(true, appMediator));
        menuPatchJGD.add(new CSVPatchJgdFrom0Action(true, appMediator));
        menuPatchJGD.addSeparator();
        menuPatchJGD.add(new CSVToSheetCsv1Action(true, appMediator));
        jMenuBar.add(menuPatchJGD);

        //その他
        JMenu menuOther = new JMenu("その他");
        //写真
        menuOther.add(new ImageExif2CsvAction(true, appMediator));
        menuOther.add(new ImageExifToShp0Action(true, appMediator));
        menuOther.add(new ImageExifToShp1Action(true, appMediator));
        menuOther.addSeparator();

        // LaserTinToContourAction, ImageExif2CsvAction and the two ImageExifToShp actions also
        // appear in other purpose menus. Each menu builds its own instance, so a change inside one
        // of those classes shows in every place it is listed.
        menuOther.add(new LaserTinToContourAction(true, appMediator));
        menuOther.add(new DXFSectionFromTin0Action(true, appMediator));
        menuOther.add(new LODPolygonVolume1Action(appMediator));
        menuOther.add(new SHPAddField01Action(true, appMediator));
        //谷線抽出
        menuOther.addSeparator();
        menuOther.add(new LODToValley0Action(appMediator));
        menuOther.add(new DXFContourToValley1Action(appMediator));
        //堤線計測
        menuOther.addSeparator();
        menuOther.add(new DXFGetDikePolylineAction(true, appMediator));
        //距離標
        menuOther.addSeparator();
        menuOther.add(new CSVKirometerPostToCrossSection0Action(true, appMediator));
        menuOther.add(new CSVKirometerPostToCrossSection1Action(true, appMediator));
        //KMZ圧縮
        menuOther.addSeparator();
        menuOther.add(new KMLFromKmz0Action(true, appMediator));
        menuOther.add(new KMLToKmz0Action(true, appMediator));
        //ESRI ASCII DEM
        menuOther.addSeparator();
        //国土地理院DEM
        menuOther.add(new FGDDem2XyEsriAscii0Action(true, appMediator));
        //CSV
        menuOther.add(new CSVGridToEsriAscii0Action(true, appMediator));
        //ESRI ASCIIシェープ
        menuOther.add(new TXTEsriAsciiRasterToShp1Action(true, appMediator));
        // Seven menus are appended here in total. After initialize on an empty bar, the standard
        // purpose therefore leaves 7 + 7 = 14 menus.
        jMenuBar.add(menuOther);
    }

    /**
     * 　シェープファイルメニュー
     */
    private void add0032_Shp(JMenuBar jMenuBar) {
        // A local constant true, handed to every action in this method. The develop value given to
        // initialize does not reach these actions.
        boolean develop = true;
        String prefix0 = PREFIX_LICENSE_OK;
        //シェープに変換
        JMenu menu = new JMenu(prefix0 + "シェープへ変換");
        //等高線
        menu.add(new LaserTinToContourAction(develop, appMediator));
        //写真
        menu.add(new ImageExifToShp0Action(develop, appMediator));
        menu.add(new ImageExifToShp1Action(develop, appMediator));
        jMenuBar.add(menu);

        //シェープからシェープ
        menu = new JMenu(prefix0 + "シェープからシェープ");

        //BL-XY,XY-BL
        menu.add(new SHPTransformBl2XyAction("シェープ BL-XY,XY-BL変換", develop, appMediator));
        menu.addSeparator();

        //フィールド設定 種別
        menu.add(new SHPAddField01Action(develop, appMediator));

        //フィールド設定　テキスト
        menu.add(new SHPAddField17Action(develop, appMediator));

        //TIN勾配
        menu.add(new SHPSlopePointFromTin0Action(develop, appMediator));
        // The two SHPSlopePointFromTin actions are also listed under the TIN and TIFF(標高)
        // purposes, each as a separate instance.
        menu.add(new SHPSlopePointFromTin2Action(develop, appMediator));

        //マルチパートをシングルパートに
        menu.addSeparator();
        menu.add(new SHPPluralToSingle0Action(develop, appMediator));
        menu.add(new SHPPluralToSingle2Action(develop, appMediator));
        menu.add(new SHPCopyFileByPolygon0Action(develop, appMediator));

        //近似ポリゴン
        menu.add(new SHPApproximatePoly0Action(develop, appMediator));
        jMenuBar.add(menu);


        //シェープから変換
        menu = new JMenu(prefix0 + "シェープから変換");
        //DXF
        menu.add(new SHPToDxf0Action(develop, appMediator));
        //CSV
        menu.add(new SHPShpToCsv0Action(develop, appMediator));
        // Three menus in total. Switching from the standard purpose (14 menus) removes indices 13
        // down to 7 and then adds these, leaving 7 + 3 = 10.
        jMenuBar.add(menu);
    }

    /**
     * 　LASメニュー
     */
    private void add0038_Las(JMenuBar jMenuBar) {
        // As in the other purpose methods, the flag is fixed to true locally rather than taken
        // from initialize.
        boolean isDevelop = true;

        String prefix = PREFIX_LICENSE_OK;

        //LASへ変換
        JMenu las = new JMenu(prefix +"LASへ変換");
        las.add(new LASConvertFromCsv0Action(isDevelop, appMediator));
        las.add(new LASConvertFromCsv1Action(isDevelop, appMediator));
        jMenuBar.add(las);


        JMenu jMenuLas = new JMenu(prefix +"LASからLAS");     //LASからLAS
        jMenuLas.add(new LASTranslate0Action(isDevelop, appMediator));
        jMenuLas.add(new LASToSheetLas0Action(isDevelop, appMediator));
        jMenuBar.add(jMenuLas);

        //LAS変換
        JMenu jMenuLasFrom = new JMenu(prefix +"LASから変換");     //LASから変換
        //シェープ
        jMenuLasFrom.add(new LASToDensityShpAction(isDevelop, appMediator));
        //CSV
        jMenuLasFrom.add(new LASConvertToCsvAction(isDevelop, appMediator));
        jMenuLasFrom.add(new LASConvertToCsv2Action(isDevelop, appMediator));
        // LASConvertToCsvGridAction is added twice with different labels: here as a CSV grid
        // export, and just below as a TIFF(標高) export. The label passed is the only difference at
        // construction.
        jMenuLasFrom.add(new LASConvertToCsvGridAction("LASをCSVに変換(グリッド)", isDevelop, appMediator));
        //TIFF(標高)
        jMenuLasFrom.add(new LASConvertToCsvGridAction("LASからTIFF(標高)", isDevelop, appMediator));
        jMenuLasFrom.add(new LASConvertToTiffElev0Action(isDevelop, appMediator));
        //TIN
        jMenuLasFrom.add(new LASToSheetTin0Action(isDevelop, appMediator));
        jMenuBar.add(jMenuLasFrom);

        //LASを参照
        JMenu jMenuLasRefer = new JMenu(prefix +"LASを参照");
        jMenuLasRefer.add(new DXFSectionFromLas0Action(isDevelop, appMediator));
        jMenuLasRefer.add(new LASToVisibleRange0Action(isDevelop, appMediator));
        jMenuLasRefer.add(new LASToVisibleRange2Action(isDevelop, appMediator));
        jMenuBar.add(jMenuLasRefer);

        //UAVレーザ管理表
        JMenu jMenuUavLas = new JMenu(prefix +"UAVレーザ管理表");
        JMenuItem jMenuItemContent = new JMenuItem("概要");
        jMenuItemContent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Shows the help page keyed for the UAV laser forms; this plain item has no action
                // object.
                DialogHelp.processHelp("WelraTro3D-SE-0-option-UAV-Laser");
            }
        });
        jMenuUavLas.add(jMenuItemContent);

        //様式6 UAVレーザ計測記録簿
        jMenuUavLas.add(new LASDivideByGpsTime1Action("様式6 UAVレーザ計測記録簿(GPS Time)", isDevelop, appMediator));
        //UAVレーザ計測記録簿(Point Source ID)
        jMenuUavLas.add(new LASDivideByGpsTime2Action("様式6 UAVレーザ計測記録簿(Point Source ID)", isDevelop, appMediator));

        //様式8 コース間検証精度管理表
        jMenuUavLas.add(new LASGetAltitudeDifference2Action("様式8 コース間検証精度管理表", isDevelop, appMediator));

        //様式9 オリジナルデータ均一度検査表
        jMenuUavLas.add(new LASGetAltitudeDifference10Action("様式9 オリジナルデータ均一度検査表", isDevelop, appMediator));

        //調整点検証精度管理表
        jMenuUavLas.add(new LASGetAltitudeDifference11Action("様式10-1 調整点検証精度管理表(標高)", isDevelop, appMediator));
        // LASGetHorizontalDifference0Action receives no label, unlike its neighbours, which
        // receive their form titles here.
        jMenuUavLas.add(new LASGetHorizontalDifference0Action(isDevelop, appMediator));

        //点密度検証精度管理表
        jMenuUavLas.add(new LASToDensityShp1Action("様式11 点密度検証精度管理表", isDevelop, appMediator));
        //様式13　点検測量結果精度管理表
        jMenuUavLas.add(new LASToDensityShp2Action("様式13 点検測量結果精度管理表(UAVレーザ再計測)", isDevelop, appMediator));
        jMenuUavLas.add(new DXFSectionFromLas1Action("様式13 点検測量結果精度管理表(点検断面図)", isDevelop, appMediator));
        //様式14-1　点検測量結果精度管理表（検証点・標高）
        jMenuUavLas.add(new LASGetAltitudeDifference4Action("様式14-1 点検測量結果精度管理表(検証点・標高)", isDevelop, appMediator));
        // Five menus in total for the LAS purpose: conversion to LAS, LAS to LAS, conversion from
        // LAS, LAS references and the UAV laser forms.
        jMenuBar.add(jMenuUavLas);
    }

    /**
     * 　CSVメニュー
     */
    private void add0039_Csv(JMenuBar jMenuBar) {
        boolean isDevelop = true;
        //CSVからCSV
        JMenu menu = new JMenu(PREFIX_LICENSE_OK + "CSVからCSV");
        //シート分割
        menu.add(new CSVToSheetCsv0Action(isDevelop, appMediator));
        menu.add(new CSVCsvToCsv2Action(isDevelop, appMediator));
        //PatchJGD 変換
        menu.add(new CSVPatchJgdTransform1Action(isDevelop, appMediator));
        // A single menu, so after this purpose the bar holds 7 + 1 = 8 menus.
        jMenuBar.add(menu);
    }

    /**
     * 　TINメニュー
     */
    private void add0040_Tin(JMenuBar jMenuBar) {
        boolean isDevelop = true;

        String prefix = PREFIX_LICENSE_OK;

        //TINへ変換
        JMenu tin1 = new JMenu(prefix +"TINへ変換");
        // Three sources of TIN are grouped here: laser points, CSV sheets and LAS sheets.
        // LASToSheetTin0Action is also listed under the LAS and tree DSM purposes.
        tin1.add(new LaserSaveTinAction(isDevelop, appMediator));
        tin1.add(new CSVToSheetTin0Action(isDevelop, appMediator));
        tin1.add(new LASToSheetTin0Action(isDevelop, appMediator));
        jMenuBar.add(tin1);

        //TINからTIN
        JMenu tin2 = new JMenu(prefix +"TINからTIN");
        tin2.add(new TINTxtToTinTxt2Action(isDevelop, appMediator));
        tin2.add(new TINTxtPatchJgdTransform1Action(isDevelop, appMediator));
        jMenuBar.add(tin2);

        //TINから変換
        JMenu tin3 = new JMenu(prefix +"TINから変換");
        //シェープ
        tin3.add(new TINTxtToShp3Action(isDevelop, appMediator));
        //シェープ面
        tin3.add(new TINTxtToPolygonAction(isDevelop, appMediator));
        //等高線
        tin3.add(new LaserTinToContourAction(isDevelop, appMediator));
        tin3.add(new TINTxtToTifElev0Action(isDevelop, appMediator));

        tin3.add(new TINTxtToLandXml0Action(isDevelop, appMediator));
        jMenuBar.add(tin3);

        //TINを参照
        JMenu jMenuTinRefer = new JMenu(prefix +"TINを参照");
        jMenuTinRefer.add(new SHPSlopePointFromTin0Action(isDevelop, appMediator));
        jMenuTinRefer.add(new SHPSlopePointFromTin2Action(isDevelop, appMediator));
        jMenuTinRefer.add(new SHPFallenRocksFromTin0Action(isDevelop, appMediator));
        // Four menus in total for the TIN purpose.
        jMenuBar.add(jMenuTinRefer);
    }



    /**
     * 　画像メニュー
     */
    private void add0045_Image(JMenuBar jMenuBar) {
        boolean isDevelop = true;

        String prefix = PREFIX_LICENSE_OK;
        //画像に変換
        JMenu menu = new JMenu(prefix +"画像へ変換");
        // ImageFromMp4Action appears here and again in the UAV video menu below, as two separate
        // instances.
        menu.add(new ImageFromMp4Action(isDevelop, appMediator));
        menu.add(new DXFToImage2Action(isDevelop, appMediator));
        jMenuBar.add(menu);

        //画像から画像処理
        menu = new JMenu(prefix +"画像から画像");
        //位置補正・表示位置補正
        menu.add(new ImageExifAddBl0Action(isDevelop, appMediator));
        menu.add(new ImageExifAddBl1Action(isDevelop, appMediator));
        menu.addSeparator();

        //間引き
        menu.add(new CopyFileThinOut0Action(isDevelop, appMediator));
        jMenuBar.add(menu);

        //画像から変換
        menu = new JMenu(prefix +"画像から変換");

        //CSV
        menu.add(new ImageExif2CsvAction(isDevelop, appMediator));

        //シェープ
        menu.add(new ImageExifToShp0Action(isDevelop, appMediator));
        menu.add(new ImageExifToShp1Action(isDevelop, appMediator));
        menu.addSeparator();

        //KML出力
        menu.add(new JPGExifToKml0Action(isDevelop, appMediator));
        jMenuBar.add(menu);

        //UAV動画処理
        JMenu menuUav = new JMenu(PREFIX_LICENSE_OK + "UAV動画処理");
        JMenuItem menuItem = new JMenuItem(Lang.select("UAV動画処理のpdf表示", "update..."));
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Shows the help page keyed for UAV video processing; the item has no action
                // object.
                DialogHelp.processHelp("WelraTro_process_009_UAV_video");
            }
        });
        menuUav.add(menuItem);
        menuUav.addSeparator();

        //画像抽出
        menuUav.add(new ImageFromMp4Action(isDevelop, appMediator));
        //画像切り出し
        menuUav.add(new JPGPhotoClipping0Action(isDevelop, appMediator));
        //位置補正・表示位置補正
        menuUav.add(new ImageExifAddBl1Action(isDevelop, appMediator));
        //KML作成
        menuUav.add(new JPGExifToKml0Action(isDevelop, appMediator));
        menuUav.addSeparator();

        //撮影画像 間引き
        menuUav.add(new CopyFileThinOut0Action(isDevelop, appMediator));
        menuUav.addSeparator();

        //PLY 開く
        menuUav.add(new PLYOpenVertex0Action("開く PLY(.ply)", appMediator));
        menuUav.add(new PLYConvertToLas0Action(isDevelop, appMediator));

        // Four menus in total for the image purpose.
        jMenuBar.add(menuUav);
    }

    /**
     * 　TIFF(標高)メニュー
     */
    private void add0053_TiffElev(JMenuBar jMenuBar) {
        boolean develop = true;
        String prefix = PREFIX_LICENSE_OK;

        //TIFF(標高)へ変換
        JMenu menu = new JMenu(prefix +"TIFF(標高)へ変換");
        // Five sources feed TIFF(標高) creation in this menu: CSV grid, TIN text, two LAS routes and
        // FGD DEM.
        menu.add(new CSVGridToTifElev0Action(develop, appMediator));
        menu.add(new TINTxtToTifElev0Action(develop, appMediator));
        //LAS
        menu.add(new LASConvertToCsvGridAction("LASからTIFF(標高)", develop, appMediator));
        menu.add(new LASConvertToTiffElev0Action(develop, appMediator));
        //国土地理院DEM
        menu.add(new FGDDem2XyTiffElev0Action(develop, appMediator));
        jMenuBar.add(menu);

        //TIFF(標高)からTIFF(標高)
        menu = new JMenu(prefix +"TIFF(標高)からTIFF(標高)");
        //図郭に統合
        menu.add(new TIFFElevIntegrateToSheet0Action(develop, appMediator));

        //１ファイルに統合
        menu.add(new TIFFElevToOneFile0Action(develop, appMediator));

        //標高差分
        menu.add(new TIFFElevAltitudeDifference0Action(develop, appMediator));
        jMenuBar.add(menu);


        //TIFF(標高)から変換
        menu = new JMenu(prefix +"TIFF(標高)から変換");
        //属性範囲チェック
        menu.add(new TIFFElevCheckRange0Action(develop, appMediator));
        menu.addSeparator();

        //点ファイル作成
        menu.add(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", develop, appMediator));
        //シェープ
        menu.add(new TIFFElevToShp0Action(develop, appMediator));
        //等高線
        menu.add(new TIFFElevToContour0Action(develop, appMediator));
        //TIN
        menu.add(new TIFFElevToTin0Action(develop, appMediator));

        menu.addSeparator();

        //地形解析
        menu.add(new TIFFElevToFeature0Action(develop, appMediator));
        //落石
        menu.add(new TIFFElevFallenRocks0Action(develop, appMediator));
        menu.add(new TIFFElevFallenRocks1Action(develop, appMediator));
        //傾斜角
        menu.add(new TIFFElevToTiltAngle0Action(develop, appMediator));
        //可視範囲
        menu.add(new TIFFElevToVisibleRange1Action(develop, appMediator));
        menu.addSeparator();

        //土石流
        menu.add(new TIFFElevToDebrisFlow0Action(develop, appMediator));

        menu.add(new DXFTranslate3DAction(develop, appMediator));
        jMenuBar.add(menu);

        //TIFF(標高)を参照
        menu = new JMenu(prefix +"TIFF(標高)を参照");
        //断面図
        menu.add(new TIFFElevToSection4Action(develop, appMediator));
        menu.add(new TIFFElevToSection3Action(develop, appMediator));
        menu.add(new TIFFElevToSection5Action(develop, appMediator));

        //傾斜勾配点
        menu.add(new SHPSlopePointFromTin0Action(develop, appMediator));
        menu.add(new SHPSlopePointFromTin2Action(develop, appMediator));

        //KML 3D表示
        menu.add(new KMLToKml3D0Action(develop, appMediator));
        // Four menus in total for the TIFF(標高) purpose.
        jMenuBar.add(menu);
    }

    /**
     * 　樹木のDSMメニュー
     */
    private void add0054_DSM_Tree(JMenuBar jMenuBar) {
        // The flag is again a local true. The first two menus here each open with a help item that
        // shows its page by key, followed by the step-by-step actions.
        boolean develop = true;

        String prefix = PREFIX_LICENSE_OK;
        //樹高計算
        JMenu jMenuTreeDSM1 = new JMenu(prefix +"樹高の計算");
        JMenuItem jMenuItemJuko01 = new JMenuItem(Lang.select("樹高の計算のpdf表示","update..."));
        jMenuItemJuko01.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Help key for the tree-height calculation page. The tree-height change menu below
                // uses a different key.
                DialogHelp.processHelp("WelraTro_process_006_tree_height");
            }
        });
        jMenuTreeDSM1.add(jMenuItemJuko01);
        jMenuTreeDSM1.addSeparator();

        jMenuTreeDSM1.add(new LASToSheetTin0Action(develop, appMediator));           //LAS to TIN
        jMenuTreeDSM1.add(new TINTxtToTifElev0Action(develop, appMediator));         //TIN to TIFF(標高)
        jMenuTreeDSM1.addSeparator();

        jMenuTreeDSM1.add(new LASGetPointOverTin0Action(develop, appMediator));          //TINより上の点群抽出
        jMenuTreeDSM1.add(new LASDivideByReturnNumber0Action(develop, appMediator));     //リターン番号で分割
        jMenuTreeDSM1.add(new LASConvertToTiffElev0Action(develop, appMediator));        //TIFF(標高)変換
        jMenuTreeDSM1.addSeparator();

        jMenuTreeDSM1.add(new TIFFElevAltitudeDifference0Action(develop, appMediator));
        jMenuBar.add(jMenuTreeDSM1);

        //樹高の変化
        JMenu jMenuTreeChange2 = new JMenu(prefix +"樹高の変化");
        JMenuItem jMenuItemJuko02 = new JMenuItem(Lang.select("樹高の変化のpdf表示","update..."));
        jMenuItemJuko02.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("WelraTro_process_005_tree_height");
            }
        });
        jMenuTreeChange2.add(jMenuItemJuko02);
        jMenuTreeChange2.addSeparator();

        jMenuTreeChange2.add(new LASToSheetTin0Action(develop, appMediator));           //LAS to TIN
        jMenuTreeChange2.addSeparator();

        //点群抽出
        jMenuTreeChange2.add(new LASGetPointOverTin0Action(develop, appMediator));
        jMenuTreeChange2.add(new LASGetDifferenceFromTin0Action(develop, appMediator));
        jMenuTreeChange2.add(new LASConvertToTiffElev0Action(develop, appMediator));        //TIFF(標高)変換

        //標高差
        jMenuTreeChange2.add(new TIFFElevAltitudeDifference0Action(develop, appMediator));
        jMenuBar.add(jMenuTreeChange2);

        //その他
        JMenu jMenuTreeOther3 = new JMenu(prefix +"その他");
        jMenuTreeOther3.add(new LASGetDifferenceFromTin2Action(develop, appMediator));
        // Three menus in total for the tree DSM purpose.
        jMenuBar.add(jMenuTreeOther3);
    }


    /**
     *アプリケーション目的を切り替え
     *　処理起動
     */
    private void processMenuChanged0(final String name_menu, final JMenuBar jMenuBar, final boolean develop) {
        // processMenuChanged1 is queued on the event dispatch thread, so this method returns before
        // the purpose menus are replaced. Each call, from initialize or from a radio item, queues
        // its own run, and runs happen one at a time in call order.
        Runnable runnable = new Runnable() {
            public void run() {
                // The arguments are captured as final values, so a later click cannot change what
                // this queued run builds; each click queues its own run with its own name.
                processMenuChanged1(name_menu, jMenuBar, develop);
            }
        };
        // The run is queued and not kept, so nothing here waits for it to finish.
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Runs on the event dispatch thread, queued by processMenuChanged0. It first removes every
     * menu after index MENU_INDEX_HELP, then appends the menus of the single purpose whose name
     * matches name_menu.
     */
    private void processMenuChanged1(String name_menu, JMenuBar jMenuBar, boolean develop) {
        // The count is read once, before any removal. The loop below counts down from it and does
        // not read it again.
        int count_menu = jMenuBar.getMenuCount();

        //ヘルプより後ろの目的別メニューを削除
        if (count_menu > MENU_INDEX_HELP + 1) {
            // Removes from the highest index down to 7, so the indices still to be visited do not
            // shift as menus go. With 14 menus, it removes 13, 12 and so on down to 7, leaving 7.
            // On the first run from initialize the bar holds exactly 7 menus, so the guard skips
            // the loop.
            for (int index = count_menu - 1; index > MENU_INDEX_HELP; index--) {
                // getMenu returns the JMenu at that index, and remove takes it out of the bar.
                // Every purpose method adds JMenu objects, so each index visited holds one.
                jMenuBar.remove(jMenuBar.getMenu(index));
            }
        }

        // compareTo returns 0 only for equal strings, so this chain works as an equality dispatch
        // on the unprefixed constants. A name matching none leaves only the kept menus. name_menu
        // must not be null; every caller here passes one of the constants.
        if (name_menu.compareTo(SELECT_MENU_00_STANDART) == 0) {
            add0010Standard(jMenuBar);
        }
        //シェープファイル
        else if (name_menu.compareTo(SELECT_MENU_032_SHP_PROCESS) == 0) {
            add0032_Shp(jMenuBar);
        }
        //LAS
        else if (name_menu.compareTo(SELECT_MENU_038_LAS_PROCESS) == 0) {
            add0038_Las(jMenuBar);
        }
        //CSV
        else if (name_menu.compareTo(SELECT_MENU_039_CSV_PROCESS) == 0) {
            add0039_Csv(jMenuBar);
        }
        //TIN
        else if (name_menu.compareTo(SELECT_MENU_040_TIN_PROCESS) == 0) {
            add0040_Tin(jMenuBar);
        }
        //画像
        else if (name_menu.compareTo(SELECT_MENU_045_IMAGE_PROCESS) == 0) {
            add0045_Image(jMenuBar);
        }
        //TIFF(標高)
        else if (name_menu.compareTo(SELECT_MENU_053_TIFF_ELEV) == 0) {
            add0053_TiffElev(jMenuBar);
        }
        //DSM 樹木
        else if (name_menu.compareTo(SELECT_MENU_054_DSM_TREE) == 0) {
            add0054_DSM_Tree(jMenuBar);
        }

        // validate lays the bar out again after menus were removed and added, and repaint redraws
        // it. Without them the changed menus may not show until something else triggers a layout.
        jMenuBar.validate();
        jMenuBar.repaint();
    }
}
