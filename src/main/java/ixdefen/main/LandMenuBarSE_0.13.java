package ixdefen.main;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import ixdefen.main.csv.CSVConvertToTiffElev0Action;
import ixdefen.main.csv.CSVCsvToPointShp0Action;
import ixdefen.main.csv.CSVCsvToPolygonShp0Action;
import ixdefen.main.csv.CSVGridToTifElev0Action;
import ixdefen.main.csv.CSVGridXyToBl0Action;
import ixdefen.main.csv.CSVPatchJgdToSampling0Action;
import ixdefen.main.csv.CSVPatchJgdTransform0Action;
import ixdefen.main.csv.CSVPatchJgdTransform1Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.csv.CSVTransformFromBl0Action;
import ixdefen.main.csv.CSVTransformToBl0Action;
import ixdefen.main.dem.DEMCalcLackAction;
import ixdefen.main.dem.DEMGridTxt2GridLemAction;
import ixdefen.main.dem.DEMGroundToGridAction;
import ixdefen.main.dxf.DXFSectionFromTiffElev0Action;
import ixdefen.main.dxf.DXFTransformBl2XyAction;
import ixdefen.main.fgd.FGDBldADemToShpAction;
import ixdefen.main.fgd.FGDDem2BlEsriAscii0Action;
import ixdefen.main.fgd.FGDDem2BlImage0Action;
import ixdefen.main.fgd.FGDDem2BlLasAction;
import ixdefen.main.fgd.FGDDem2BlShpAction;
import ixdefen.main.fgd.FGDDem2BlTiffElev2Action;
import ixdefen.main.fgd.FGDDem2BlTiffElevAction;
import ixdefen.main.fgd.FGDDem2XyContourAction;
import ixdefen.main.fgd.FGDDem2XyCsvAction;
import ixdefen.main.fgd.FGDDem2XyEsriAscii0Action;
import ixdefen.main.fgd.FGDDem2XyFlowingDown1Action;
import ixdefen.main.fgd.FGDDem2XyInfo0Action;
import ixdefen.main.fgd.FGDDem2XyInfo2Action;
import ixdefen.main.fgd.FGDDem2XyMountainRidgeAction;
import ixdefen.main.fgd.FGDDem2XyShpAction;
import ixdefen.main.fgd.FGDDem2XySimAction;
import ixdefen.main.fgd.FGDDem2XyTiffElev0Action;
import ixdefen.main.fgd.FGDDem2XyTin2Action;
import ixdefen.main.fgd.FGDDem2XyTinAction;
import ixdefen.main.fgd.FGDDem2XyValleyLine0Action;
import ixdefen.main.fgd.FGDDem2XyVisibility0Action;
import ixdefen.main.fgd.FGDDemDiffToTinTxtAction;
import ixdefen.main.fgd.FGDDemMergeToCsv0Action;
import ixdefen.main.fgd.FGDGcpToDxf0Action;
import ixdefen.main.gc5.GC5CreateFromTif2Action;
import ixdefen.main.image.ImageExif2CsvAction;
import ixdefen.main.image.ImageExifToShp0Action;
import ixdefen.main.image.ImageExifToShp1Action;
import ixdefen.main.image.ImageGeoTiff2PointFileAction;
import ixdefen.main.image.ImageGeoTiff2PolygonFileAction;
import ixdefen.main.image.ImageTifToTagXmlAction;
import ixdefen.main.image.ImageTransformBlToXy0Action;
import ixdefen.main.image.ImageTransformXyToBl0Action;
import ixdefen.main.jpgis.JPGISConvertXml2ShpAction;
import ixdefen.main.jpgis.JPGISMinjiXmlFromShp0Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToCsvAction;
import ixdefen.main.jpgis.JPGISMinjiXmlToKml0Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToShp1Action;
import ixdefen.main.jpgis.JPGISMinjiXmlToSimAction;
import ixdefen.main.kml.KMLToKml3D0Action;
import ixdefen.main.las.LASConvertToCsvGridAction;
import ixdefen.main.las.LASConvertToTiffElev0Action;
import ixdefen.main.las.LASPatchJgdTransform1Action;
import ixdefen.main.las.LASTransform0Action;
import ixdefen.main.las.LASTransformXyBlAction;
import ixdefen.main.las.LASTransformXyUtm0Action;
import ixdefen.main.lem.LEMConvertToTifElev0Action;
import ixdefen.main.lem.LEMPatchJgdTransform1Action;
import ixdefen.main.mem.MEMToTiffElev0Action;
import ixdefen.main.out.OUTPatchJgdTransform1Action;
import ixdefen.main.shp.SHPPolygonFromPlgCsvAction;
import ixdefen.main.shp.SHPPolylineToPolygon0Action;
import ixdefen.main.shp.SHPSlopePointFromTin0Action;
import ixdefen.main.shp.SHPSlopePointFromTin2Action;
import ixdefen.main.shp.SHPTransformBl2XyAction;
import ixdefen.main.sim.SIMFromMinjiXml0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference0Action;
import ixdefen.main.tif.TIFFElevAltitudeDifference1Action;
import ixdefen.main.tif.TIFFElevCheckRange0Action;
import ixdefen.main.tif.TIFFElevFallingWaterLine0Action;
import ixdefen.main.tif.TIFFElevFromDmGrid0Action;
import ixdefen.main.tif.TIFFElevFromShpToCsv0Action;
import ixdefen.main.tif.TIFFElevIntegrateToSheet0Action;
import ixdefen.main.tif.TIFFElevPatchJgdTransform1Action;
import ixdefen.main.tif.TIFFElevToContour0Action;
import ixdefen.main.tif.TIFFElevToDebrisFlow0Action;
import ixdefen.main.tif.TIFFElevToDmGrid0Action;
import ixdefen.main.tif.TIFFElevToDmGrid1Action;
import ixdefen.main.tif.TIFFElevToEmbankment0Action;
import ixdefen.main.tif.TIFFElevToLas0Action;
import ixdefen.main.tif.TIFFElevToOneFile0Action;
import ixdefen.main.tif.TIFFElevToSection0Action;
import ixdefen.main.tif.TIFFElevToSection1Action;
import ixdefen.main.tif.TIFFElevToSection2Action;
import ixdefen.main.tif.TIFFElevToSection3Action;
import ixdefen.main.tif.TIFFElevToShp0Action;
import ixdefen.main.tif.TIFFElevToTiffElev0Action;
import ixdefen.main.tif.TIFFElevToTiltAngle0Action;
import ixdefen.main.tif.TIFFElevToTin0Action;
import ixdefen.main.tif.TIFFElevToVisibleRange1Action;
import ixdefen.main.tin.TINTxtPatchJgdToSampling0Action;
import ixdefen.main.tin.TINTxtPatchJgdTransform0Action;
import ixdefen.main.tin.TINTxtPatchJgdTransform1Action;
import ixdefen.main.tin.TINTxtToPolygonAction;
import ixdefen.main.tin.TINTxtToTifElev0Action;
import ixdefen.main.zip.ZIPDecode0Action;
import ixdefen.swing.DialogHelp;
import ixdefen.util.Chk;
import ixdefen.util.Lang;

/**
 * メニューバー(SE)
 *
 */
public class LandMenuBarSE_0
{
    /** 本体クラス */
    private AppMediator appMediator;

    //TIFF(標高)へ変換
    private void add0053_TiffElev(JMenuBar menuBar, boolean flagOnly)
    {
        // debugFlag simply mirrors flagOnly. The same value goes to every item built below and
        // picks the title prefix, so a menu's first character shows which mode its items were
        // constructed in.
        boolean debugFlag = false;
        if(flagOnly) debugFlag = true;

        //メニュー名の接頭辞
        String subTitle;
        // Both branches assign subTitle, so it is always set before any JMenu is created. The
        // full-width plus marks menus built with debugFlag true and the full-width broken bar
        // those built with false. Titles in the two modes differ only by this first character.
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        //TIFF(標高)へ変換
        JMenu m = new JMenu(subTitle + "TIFF(標高)へ変換");
        {
            JMenuItem mi = new CSVGridToTifElev0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new LEMConvertToTifElev0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new TINTxtToTifElev0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            // A second instance of this action is created in add0058_FGD_M. A Swing component can
            // have only one parent, so adding one JMenuItem to two menus would take it out of the
            // first. Each menu therefore builds its own instance.
            JMenuItem mi = new FGDDem2BlTiffElevAction(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new FGDDem2BlTiffElev2Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new FGDDem2XyTiffElev0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            // The caption is passed in here rather than fixed by the class, so this action class
            // shows the given text in this menu.
            JMenuItem mi = new LASConvertToCsvGridAction("LASからTIFF(標高)", debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new LASConvertToTiffElev0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new CSVConvertToTiffElev0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            // Also created in add0058_FGD_M, as a separate instance for the same one-parent
            // reason.
            JMenuItem mi = new MEMToTiffElev0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new CSVCsvToPolygonShp0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevFromDmGrid0Action(debugFlag, appMediator);
            m.add(mi);
        }
        // Menus appear on the bar left to right in the order they are added, not in the order of
        // their variable names. The order here is m, m3, m4, then m2.
        menuBar.add(m);

        //TIFF(標高)からTIFF(標高)
        JMenu m3 = new JMenu(subTitle + "TIFF(標高)からTIFF(標高)");
        {
            JMenuItem mi = new TIFFElevIntegrateToSheet0Action(debugFlag, appMediator);
            m3.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToOneFile0Action(debugFlag, appMediator);
            m3.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevAltitudeDifference0Action(debugFlag, appMediator);
            m3.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevAltitudeDifference1Action(debugFlag, appMediator);
            m3.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevPatchJgdTransform1Action(debugFlag, appMediator);
            m3.add(mi);
        }
        // The separator sets TIFFElevToTiffElev0Action apart as its own group below the other
        // items of this menu.
        m3.addSeparator();
        {
            JMenuItem mi = new TIFFElevToTiffElev0Action(debugFlag, appMediator);
            m3.add(mi);
        }
        menuBar.add(m3);

        //TIFF(標高)から変換
        JMenu m4 = new JMenu(subTitle + "TIFF(標高)から変換");
        {
            JMenuItem mi = new TIFFElevCheckRange0Action(debugFlag, appMediator);
            m4.add(mi);
        }
        // The separators split this menu into groups: the range check, file conversions, terrain
        // analyses, and the tag XML export.
        m4.addSeparator();
        {
            // Same class and caption as the item in the "BLからXY" menu of add0054BlXy. Each menu
            // needs its own instance, so one is created here and one there.
            JMenuItem mi = new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new ImageGeoTiff2PolygonFileAction(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToShp0Action(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToLas0Action(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToTin0Action(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToContour0Action(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToDmGrid0Action(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToDmGrid1Action(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new GC5CreateFromTif2Action(debugFlag, appMediator);
            m4.add(mi);
        }
        m4.addSeparator();
        {
            JMenuItem mi = new TIFFElevToTiltAngle0Action(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToDebrisFlow0Action(debugFlag, appMediator);
            m4.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToVisibleRange1Action(debugFlag, appMediator);
            m4.add(mi);
        }
        m4.addSeparator();
        {
            JMenuItem mi = new ImageTifToTagXmlAction(debugFlag, appMediator);
            m4.add(mi);
        }
        // Added after m3, so this menu sits to the right of "TIFF(標高)からTIFF(標高)" even though its
        // variable name is m4.
        menuBar.add(m4);

        //TIFF(標高)を参照
        JMenu m2 = new JMenu(subTitle + "TIFF(標高)を参照");
        {
            JMenuItem mi = new TIFFElevToEmbankment0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToSection0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            // The caption is supplied by the caller, as for the other action classes that take a
            // String first.
            JMenuItem mi = new TIFFElevToSection1Action("TIFF(標高)から任意断面", debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToSection2Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevToSection3Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new DXFSectionFromTiffElev0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new TIFFElevFallingWaterLine0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        m2.addSeparator();
        {
            JMenuItem mi = new TIFFElevFromShpToCsv0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new KMLToKml3D0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        m2.addSeparator();
        {
            JMenuItem mi = new SHPSlopePointFromTin0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new SHPSlopePointFromTin2Action(debugFlag, appMediator);
            m2.add(mi);
        }
        // m2 is added last, so "TIFF(標高)を参照" is the rightmost of the four menus from this method.
        menuBar.add(m2);

        return;
    }

    //BLからXY、XYからBLへ変換する
    private void add0054BlXy(JMenuBar menuBar, boolean flagOnly)
    {
        // Same pattern as add0053_TiffElev: flagOnly fixes debugFlag and the title prefix for all
        // menus built here.
        boolean debugFlag = false;
        if(flagOnly) debugFlag = true;

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        //BLからXY変換
        JMenu m1 = new JMenu(subTitle + "BLからXY");
        {
            JMenuItem mi = new CSVCsvToPointShp0Action(debugFlag, appMediator);
            m1.add(mi);
        }
        {
            JMenuItem mi = new ImageExif2CsvAction(debugFlag, appMediator);
            m1.add(mi);
        }
        {
            JMenuItem mi = new ImageExifToShp0Action(debugFlag, appMediator);
            m1.add(mi);
        }
        {
            JMenuItem mi = new ImageExifToShp1Action(debugFlag, appMediator);
            m1.add(mi);
        }
        {
            // A separate instance of the class also used in add0053_TiffElev, with the same
            // caption.
            JMenuItem mi = new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", debugFlag, appMediator);
            m1.add(mi);
        }
        {
            JMenuItem mi = new ImageTransformXyToBl0Action(debugFlag, appMediator);
            m1.add(mi);
        }
        {
            JMenuItem mi = new ImageTransformBlToXy0Action(debugFlag, appMediator);
            m1.add(mi);
        }
        menuBar.add(m1);

        //XYからBL変換
        JMenu m2 = new JMenu(subTitle + "XYからBL");
        {
            // SHPTransformBl2XyAction is also built for m0 below with the same caption. Two
            // instances are needed because each JMenuItem can belong to only one menu.
            JMenuItem mi = new SHPTransformBl2XyAction("シェープ BL-XY,XY-BL変換", debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new CSVTransformToBl0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new CSVTransformFromBl0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        {
            JMenuItem mi = new CSVGridXyToBl0Action(debugFlag, appMediator);
            m2.add(mi);
        }
        menuBar.add(m2);

        //BL-XY,XY-BL変換
        JMenu m0 = new JMenu(subTitle + "BL-XY,XY-BL変換");
        {
            JMenuItem mi = new SHPTransformBl2XyAction("シェープ BL-XY,XY-BL変換", debugFlag, appMediator);
            m0.add(mi);
        }
        {
            // This constructor takes no debugFlag, so the item is built the same way whatever
            // flagOnly is. Only the menu title prefix changes.
            JMenuItem mi = new DXFTransformBl2XyAction("DXF BL-XY,XY-BL変換", appMediator);
            m0.add(mi);
        }
        {
            JMenuItem mi = new LASTransformXyBlAction(debugFlag, appMediator);
            m0.add(mi);
        }
        {
            JMenuItem mi = new LASTransformXyUtm0Action(debugFlag, appMediator);
            m0.add(mi);
        }
        // m0 is added last, so "BL-XY,XY-BL変換" follows "BLからXY" and "XYからBL" on the bar.
        menuBar.add(m0);

        return;
    }

    //MinjiXMLへの対応
    private void add0056_MinjiXml(JMenuBar menuBar, boolean flagOnly)
    {
        boolean debugFlag = false;
        if(flagOnly) debugFlag = true;

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        //前処理
        JMenu m0 = new JMenu(subTitle + "前処理");
        {
            JMenuItem mi = new ZIPDecode0Action(debugFlag, appMediator);
            m0.add(mi);
        }
        // The single-item "前処理" menu is added first, so it sits left of the conversion menus from
        // this method.
        menuBar.add(m0);

        //地図XMLから変換
        JMenu m = new JMenu(subTitle + "地図XMLから変換");
        {
            JMenuItem mi = new JPGISMinjiXmlToKml0Action(debugFlag, appMediator);
            m.add(mi);
        }
        // The separator keeps the KML output apart from the SIM, shape and CSV outputs below.
        m.addSeparator();
        {
            JMenuItem mi = new SIMFromMinjiXml0Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new JPGISMinjiXmlToSimAction(debugFlag, appMediator);
            m.add(mi);
        }
        {
            // Like JPGISMinjiXmlToCsvAction below, this constructor takes no debugFlag, so the
            // item does not change with flagOnly.
            JMenuItem mi = new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new JPGISMinjiXmlToShp1Action(debugFlag, appMediator);
            m.add(mi);
        }
        {
            JMenuItem mi = new JPGISMinjiXmlToCsvAction(appMediator);
            m.add(mi);
        }
        menuBar.add(m);

        //地図XMLへ変換
        JMenu mE = new JMenu(subTitle + "地図XMへ変換");
        {
            JMenuItem mi = new JPGISMinjiXmlFromShp0Action(debugFlag, appMediator);
            mE.add(mi);
        }
        menuBar.add(mE);

        //ヘルプ
        JMenu m2 = new JMenu(subTitle + "ヘルプ");
        {
            // A plain JMenuItem with no action class behind it. Its only behaviour is the listener
            // attached next.
            JMenuItem mi = new JMenuItem(Lang.select("法務局の地図XMLへの対応のpdf表示", "update..."));
            mi.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ev)
                {
                    // Runs on the Swing event dispatch thread when the item is chosen. The fixed
                    // key string is the only thing passed to DialogHelp.processHelp.
                    DialogHelp.processHelp("WelraTro_process_011_map_xml");
                }
            });
            m2.add(mi);
        }
        menuBar.add(m2);

        return;
    }

    //基盤地図情報メッシュ変換
    private void add0058_FGD_M(JMenuBar menuBar, boolean flagOnly)
    {
        boolean debugFlag = false;
        // Unlike add0053_TiffElev, add0054BlXy and add0056_MinjiXml, this method also calls
        // Chk.wrt when flagOnly is set, before any menu is built.
        if(flagOnly){
            debugFlag = true;
            Chk.wrt("LandMenuBarSE_0::add0058_FGD_M examplesystems20041022 is true");
        }

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        {
            // The enclosing block keeps m2 local to this menu. The separators inside group
            // information, format conversions, terrain analyses, GML-based outputs, copy items,
            // and model comparisons.
            JMenu m2 = new JMenu(subTitle + "基盤地図情報メッシュ変換");

            {
                JMenuItem mi = new FGDDem2XyInfo0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XyInfo2Action(debugFlag, appMediator);
                m2.add(mi);
            }
            m2.addSeparator();

            {
                //XMLをシェープに変換
                JMenuItem mi = new FGDDem2BlShpAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XyShpAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XyCsvAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XySimAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XyTinAction("XMLをTINファイル(XY)へ変換", debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XyTin2Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2BlLasAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                // This instance is separate from the one in the "TIFF(標高)へ変換" menu of
                // add0053_TiffElev. The same applies to the next two items and to
                // MEMToTiffElev0Action at the end of this menu.
                JMenuItem mi = new FGDDem2BlTiffElevAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2BlTiffElev2Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XyTiffElev0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2BlEsriAscii0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XyEsriAscii0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2BlImage0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            m2.addSeparator();

            {
                JMenuItem mi = new FGDDem2XyContourAction("数値標高モデルから等高線作成", debugFlag, appMediator);
                m2.add(mi);
            }
            {
                //標高データを下の強制的に点を落として流量計算
                JMenuItem mi = new FGDDem2XyFlowingDown1Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                //山稜線ファイル作成
                JMenuItem mi = new FGDDem2XyMountainRidgeAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                //谷線ファイル作成
                JMenuItem mi = new FGDDem2XyValleyLine0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new FGDDem2XyVisibility0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            m2.addSeparator();

            {
                //基盤地図情報（数値標高、ＧＭＬ）から基準点を作成
                JMenuItem mi = new FGDGcpToDxf0Action(debugFlag, appMediator);
                m2.add(mi);
            }

            {
                //基盤地図情報のＧＭＬからポリゴン(シェープファイル)を作成
                JMenuItem mi = new FGDBldADemToShpAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new SHPPolylineToPolygon0Action(debugFlag, appMediator);
                m2.add(mi);
            }

            m2.addSeparator();
            {
                //フォルダをコピーする
                JMenuItem mi = new CopyFileSheet0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                //数値標高モデルをコピーする
                JMenuItem mi = new CopyFileSheet2Action(debugFlag, appMediator);
                m2.add(mi);
            }
            m2.addSeparator();

            {
                //数値標高モデル2枚 → CSV
                JMenuItem mi = new FGDDemMergeToCsv0Action(debugFlag, appMediator);
                m2.add(mi);
            }

            {
                //数値標高モデルで TIN(.txt)ファイルチェック
                JMenuItem mi = new FGDDemDiffToTinTxtAction("数値標高モデルでTIN(.txt)チェック", debugFlag, appMediator);
                m2.add(mi);
            }
            m2.addSeparator();

            {
                // Also created in add0053_TiffElev. A separate instance is needed because a menu
                // item can have only one parent.
                JMenuItem mi = new MEMToTiffElev0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            menuBar.add(m2);
        }

        return;
    }

    //PatchJGDへの対応
    private void add0058_PatchJGD_HV(JMenuBar menuBar, boolean flagOnly)
    {
        // In this method the flag is named debuFlag. It plays the same role as debugFlag in the
        // others, and Chk.wrt is called only when it is set.
        boolean debuFlag = false;
        if(flagOnly){
            debuFlag = true;
            Chk.wrt("LandMenuBarSE_0::add0058_PatchJGD_HV examplesystems20041022 is true");
        }

        //メニュー名の接頭辞
        String subTitle;
        if(debuFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        //PatchJGDへの対応
        JMenu menuSection = new JMenu(subTitle + "PatchJGD HV");
        {
            //PatchJGD HV について
            JMenuItem mi = new JMenuItem(Lang.select("PatchJGD HV を使った座標変換", "About..."));
            // The help item comes first and is separated from the conversion items that follow.
            mi.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent ev)
                {
                    //PatchJGDについて
                    DialogHelp.processHelp("WelraTro_process_014_PatchJGD_HV");
                }
            });
            menuSection.add(mi);
        }
        // The separators below group the items by input type: CSV, LAS, TIFF(標高), LEM, TIN text,
        // then OUT.
        menuSection.addSeparator();

        {
            JMenuItem mi = new CSVPatchJgdToSampling0Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new CSVPatchJgdTransform0Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new CSVPatchJgdTransform1Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new LASTransform0Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new LASPatchJgdTransform1Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            // This is a separate instance of the class that also appears in the
            // "TIFF(標高)からTIFF(標高)" menu of add0053_TiffElev.
            JMenuItem mi = new TIFFElevPatchJgdTransform1Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new LEMPatchJgdTransform1Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new TINTxtPatchJgdToSampling0Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new TINTxtPatchJgdTransform0Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        {
            JMenuItem mi = new TINTxtPatchJgdTransform1Action(debuFlag, appMediator);
            menuSection.add(mi);
        }
        menuSection.addSeparator();

        {
            JMenuItem mi = new OUTPatchJgdTransform1Action(debuFlag, appMediator);
            menuSection.add(mi);
        }

        menuBar.add(menuSection);

        return;
    }

    //グラウンドからグリッド作成
    private void add0059_Ground2Grid(JMenuBar menuBar, boolean flagOnly)
    {
        boolean debugFlag = false;
        if(flagOnly){
            debugFlag = true;
            Chk.wrt("LandMenuBarSE_0::add0059_Ground2Grid examplesystems20041022 is true");
        }

        //メニュー名の接頭辞
        String subTitle;
        if(debugFlag){
            subTitle = "\uff0b";
        }else{
            subTitle = "\uffe4";
        }

        {
            // Each menu in this method is built inside its own block, which lets both use the
            // local name m2. "TIN作成" is added first, so it sits left of "グラウンドからグリッド作成".
            JMenu m2 = new JMenu(subTitle + "TIN作成");

            {
                JMenuItem mi = new CSVToSheetTin0Action(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new TINTxtToPolygonAction(debugFlag, appMediator);
                m2.add(mi);
            }
            menuBar.add(m2);
        }
        {
            JMenu m2 = new JMenu(subTitle + "グラウンドからグリッド作成");

            {
                JMenuItem mi = new DEMGroundToGridAction(debugFlag, appMediator);
                m2.add(mi);
            }
            {
                // This item and the next are built with false whatever flagOnly is. Under the
                // debug prefix they are still constructed in non-debug mode, while
                // DEMGroundToGridAction and DEMCalcLackAction follow debugFlag.
                JMenuItem mi = new DEMGridTxt2GridLemAction(false, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new SHPPolygonFromPlgCsvAction(false, appMediator);
                m2.add(mi);
            }
            {
                JMenuItem mi = new DEMCalcLackAction(debugFlag, appMediator);
                m2.add(mi);
            }

            menuBar.add(m2);
        }

        return;
    }
}
