package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import ixdefen.main.csv.CSVAddRgbFromOrtho0Action;
import ixdefen.main.csv.CSVChangeElevation0Action;
import ixdefen.main.csv.CSVCompareToCsv0Action;
import ixdefen.main.csv.CSVConvertToTiffElev0Action;
import ixdefen.main.csv.CSVCsvToComplementCsvAction;
import ixdefen.main.csv.CSVCsvToCsv0Action;
import ixdefen.main.csv.CSVCsvToCsv1Action;
import ixdefen.main.csv.CSVCsvToCsv2Action;
import ixdefen.main.csv.CSVCsvToCsv3Action;
import ixdefen.main.csv.CSVCsvToCsv4Action;
import ixdefen.main.csv.CSVCsvToCsv5Action;
import ixdefen.main.csv.CSVCsvToCsvOrder0Action;
import ixdefen.main.csv.CSVCsvToCsvPatchJgdAction;
import ixdefen.main.csv.CSVCsvToDxf0Action;
import ixdefen.main.csv.CSVCsvToMergeCsv0Action;
import ixdefen.main.csv.CSVCsvToPartCsv2Action;
import ixdefen.main.csv.CSVCsvToPartCsvAction;
import ixdefen.main.csv.CSVCsvToPointShp0Action;
import ixdefen.main.csv.CSVCsvToPointShp1Action;
import ixdefen.main.csv.CSVCsvToPointShp2Action;
import ixdefen.main.csv.CSVCsvToPointShp3Action;
import ixdefen.main.csv.CSVCsvToPolygonShp0Action;
import ixdefen.main.csv.CSVCsvToPolygonShp1Action;
import ixdefen.main.csv.CSVCsvToPolygonShp2Action;
import ixdefen.main.csv.CSVCsvToRoughCsv0Action;
import ixdefen.main.csv.CSVDeleteSameXyzAction;
import ixdefen.main.csv.CSVFilteringNoise0Action;
import ixdefen.main.csv.CSVFilteringNoise1Action;
import ixdefen.main.csv.CSVGridToAltitudeDifference0Action;
import ixdefen.main.csv.CSVGridToContour0Action;
import ixdefen.main.csv.CSVGridToContour1Action;
import ixdefen.main.csv.CSVGridToEsriAscii0Action;
import ixdefen.main.csv.CSVGridToTifElev0Action;
import ixdefen.main.csv.CSVGridToTinTxt0Action;
import ixdefen.main.csv.CSVGridXyToBl0Action;
import ixdefen.main.csv.CSVPatchJgdFrom0Action;
import ixdefen.main.csv.CSVPatchJgdTo0Action;
import ixdefen.main.csv.CSVPatchJgdToSampling0Action;
import ixdefen.main.csv.CSVPatchJgdTransform0Action;
import ixdefen.main.csv.CSVPatchJgdTransform1Action;
import ixdefen.main.csv.CSVSheetUpdateElev0Action;
import ixdefen.main.csv.CSVToFilteringCsv0Action;
import ixdefen.main.csv.CSVToFilteringCsv1Action;
import ixdefen.main.csv.CSVToImage00Action;
import ixdefen.main.csv.CSVToImage01Action;
import ixdefen.main.csv.CSVToSheetCsv0Action;
import ixdefen.main.csv.CSVToSheetCsv1Action;
import ixdefen.main.csv.CSVToSheetInfo0Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.csv.CSVToTinTxt0Action;
import ixdefen.main.csv.CSVToTinTxt1Action;
import ixdefen.main.csv.CSVToTranslateCsv0Action;
import ixdefen.main.csv.CSVTransform0Action;
import ixdefen.main.csv.CSVTransformFromBl0Action;
import ixdefen.main.csv.CSVTransformToBl0Action;
import ixdefen.main.dem.DEMCalcLack2Action;
import ixdefen.main.dem.DEMCalcLackAction;
import ixdefen.main.dem.DEMDiffElevFromDemAction;
import ixdefen.main.dem.DEMGridTxt2GridLemAction;
import ixdefen.main.dem.DEMGroundToGridAction;
import ixdefen.main.dem.DEMGroundToGridTxt0Action;
import ixdefen.main.dem.DEMGroundToGridTxt1Action;
import ixdefen.main.dem.DEMRecoverPulseNumberAction;
import ixdefen.main.dem.DEMToBoundaryPolygonAction;
import ixdefen.main.dem.DEMToFlowingDown1Action;
import ixdefen.main.dem.DEMToFlowingDown2Action;
import ixdefen.main.dem.DEMToFlowingDown3Action;
import ixdefen.main.dem.DEMToFlowingDownPolyline0Action;
import ixdefen.main.dem.DEMToKmlBox0Action;
import ixdefen.main.dem.DEMToMountainRidge0Action;
import ixdefen.main.dem.DEMTsunamiCsv2CsvAction;
import ixdefen.main.dem.DEMTsunamiCsv2CsvReverseAction;
import ixdefen.main.dm.DMElementGroupHeaderRecord0Action;
import ixdefen.main.dm.DMFigureKindCheck0Action;
import ixdefen.main.dm.DMFromFolderToTin2Action;
import ixdefen.main.dm.DMListupInformation0Action;
import ixdefen.main.dm.DMListupInformation1Action;
import ixdefen.main.dm.DMListupInformation2Action;
import ixdefen.main.dm.DMListupInformation3Action;
import ixdefen.main.dm.DMListupInformation4Action;
import ixdefen.main.dm.DMListupInformation5Action;
import ixdefen.main.dm.DMListupInformationE6Action;
import ixdefen.main.dxf.DXFToLitchiCsv0Action;
import ixdefen.main.fgd.FGDDem2DldXmlAction;
import ixdefen.main.fgd.FGDDem2XyMountainRidgeAction;
import ixdefen.main.fgd.FGDDemMergeToCsv0Action;
import ixdefen.main.gc6.GC6ConvertFromCsv0Action;
import ixdefen.main.gc6.GC6ConvertFromCsv1Action;
import ixdefen.main.image.ImageExif2CsvAction;
import ixdefen.main.image.ImageExifAddBl0Action;
import ixdefen.main.image.ImageExifAddBl1Action;
import ixdefen.main.image.ImageGeoTiff2PointFileAction;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertFromCsv1Action;
import ixdefen.main.las.LASConvertToCsvGridAction;
import ixdefen.main.las.LASConvertToTxtIdXyzPlus0Action;
import ixdefen.main.las.LASGetAltitudeDifference0Action;
import ixdefen.main.las.LASGetHighestPoint0Action;
import ixdefen.main.las.LASGetNearistPoint0Action;
import ixdefen.main.las.LASTransformXyUtm0Action;
import ixdefen.main.laser.LaserDensityAction;
import ixdefen.main.laser.LaserLackRegionAction;
import ixdefen.main.lem.LEMConvertFromCsvGridAction;
import ixdefen.main.lem.LEMConvertFromEsriAsciiAction;
import ixdefen.main.lem.LEMConvertToCsvAction;
import ixdefen.main.lod.LODConvertPoint2SimAction;
import ixdefen.main.par.ParToInversePar0Action;
import ixdefen.main.shp.Point2DemAction;
import ixdefen.main.shp.SHPPatchJgdToSampling0Action;
import ixdefen.main.shp.SHPPolygonFromPlgCsvAction;
import ixdefen.main.shp.SHPShpToCsv0Action;
import ixdefen.main.shp.SHPShpToCsv1Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.txt.TXTCompareToTxtAction;
import ixdefen.main.txt.TXTEsriAsciiRasterToSection0Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp0Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp1Action;
import ixdefen.main.txt.TXTListupInformation0Action;
import ixdefen.main.txt.TXTListupInformation1Action;
import ixdefen.main.txt.TXTToCsv00Action;
import ixdefen.main.txt.TXTToMissingData0Action;
import ixdefen.main.txt.TXTToOneFile0Action;

/**
 * Fills a menu bar with the tool menus. Every action is built with the same appMediator and, for
 * most actions, with a flag that says whether this is the developing build.
 */
public class LandMenuBarSE_0 {
    /**
     * Each action gets this value when it is constructed. Whatever the field holds when an
     * add0039_ method runs is what those items keep, so it has to be set before either method is
     * called.
     */
    private AppMediator appMediator;
    /**
     * Appends the CSV-oriented menus to menuBar. Menus appear left to right in the order they are
     * added here, and items appear top to bottom in the order they are added to each menu.
     */
    private void add0039_Csv(JMenuBar menuBar, boolean developing) {
        // This local always ends up equal to developing. Every action below reads this copy, so
        // the parameter is not used again.
        boolean bDeveloping = false;
        if (developing) {
            bDeveloping = true;
        }
        String markHead;
        // The prefix marks every menu title, so the two builds can be told apart in the bar. The
        // developing build gets "＋" and the other build gets "￤".
        if (bDeveloping) {
            markHead = "＋";
        } else {
            markHead = "￤";
        }
        JMenu menuCsvHenkan = new JMenu(markHead + "CSVへ変換");
        menuCsvHenkan.add(new TINTxtToGridTxt0Action(bDeveloping,appMediator));
        // A few actions take their menu label as the first argument instead of fixing it
        // themselves. Changing this string renames only this item.
        menuCsvHenkan.add(new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成",
                bDeveloping,appMediator));
        menuCsvHenkan.add(new LEMConvertFromEsriAsciiAction(bDeveloping,appMediator));
        // Unlike its neighbours, this action takes a second flag, which is fixed to true here
        // whatever the build.
        menuCsvHenkan.add(new LEMConvertToCsvAction(bDeveloping,true,appMediator));
        menuCsvHenkan.add(new LASConvertToCsvGridAction("LASをCSVに変換(グリッド)",
                bDeveloping,appMediator));
        menuCsvHenkan.add(new SHPShpToCsv0Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new SHPShpToCsv1Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new ImageExif2CsvAction(bDeveloping,appMediator));
        menuCsvHenkan.add(new DXFToLitchiCsv0Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new LASConvertToTxtIdXyzPlus0Action(bDeveloping,appMediator));
        menuCsvHenkan.add(new TXTToCsv00Action(bDeveloping,appMediator));
        menuBar.add(menuCsvHenkan);

        JMenu menuHenkan = new JMenu(markHead + "座標変換");
        menuHenkan.add(new CSVToTranslateCsv0Action(bDeveloping,appMediator));
        menuHenkan.add(new CSVTransform0Action(bDeveloping,appMediator));
        // addSeparator appends at the current end of the menu. It has to stay between the add
        // calls of the two groups it divides.
        menuHenkan.addSeparator();
        menuHenkan.add(new CSVTransformToBl0Action(bDeveloping,appMediator));
        menuHenkan.add(new CSVTransformFromBl0Action(bDeveloping,appMediator));
        menuHenkan.add(new CSVGridXyToBl0Action(bDeveloping,appMediator));
        menuBar.add(menuHenkan);

        JMenu menuFilter = new JMenu(markHead + "簡易フィルタリング");
        menuFilter.add(new CSVToFilteringCsv0Action("簡易フィルタリング",bDeveloping,appMediator));
        menuFilter.add(new CSVToFilteringCsv1Action(bDeveloping,appMediator));
        menuFilter.add(new CSVFilteringNoise0Action(bDeveloping,appMediator));
        menuFilter.add(new CSVFilteringNoise1Action(bDeveloping,appMediator));
        menuFilter.add(new CSVConvertToTiffElev0Action(bDeveloping,appMediator));
        menuBar.add(menuFilter);

        JMenu menuCalcLack = new JMenu(markHead + "欠測率");
        menuCalcLack.add(new DEMCalcLackAction(bDeveloping,appMediator));
        // These actions take no developing flag, so this method does not vary them by build.
        menuCalcLack.add(new DEMCalcLack2Action(appMediator));
        menuCalcLack.add(new LaserLackRegionAction(appMediator));
        menuCalcLack.add(new LaserDensityAction(appMediator));
        menuCalcLack.addSeparator();
        menuCalcLack.add(new LODConvertPoint2SimAction(bDeveloping,appMediator));
        menuBar.add(menuCalcLack);

        JMenu menuCakeConvert = new JMenu(markHead + "PatchJGD");
        menuCakeConvert.add(new CSVPatchJgdTo0Action(bDeveloping,appMediator));
        menuCakeConvert.add(new CSVPatchJgdFrom0Action(bDeveloping,appMediator));
        menuCakeConvert.addSeparator();
        menuCakeConvert.add(new SHPPatchJgdToSampling0Action(bDeveloping,appMediator));
        menuCakeConvert.add(new CSVCsvToCsvPatchJgdAction(bDeveloping,appMediator));
        menuCakeConvert.addSeparator();
        menuCakeConvert.add(new CSVPatchJgdToSampling0Action(bDeveloping,appMediator));
        menuCakeConvert.add(new CSVPatchJgdTransform0Action(bDeveloping,appMediator));
        menuCakeConvert.add(new CSVPatchJgdTransform1Action(bDeveloping,appMediator));
        menuBar.add(menuCakeConvert);

        JMenu menuUTM = new JMenu(markHead + "UTM");
        // These two actions also take only appMediator and look the same in both builds.
        menuUTM.add(new DEMTsunamiCsv2CsvAction(appMediator));
        menuUTM.add(new DEMTsunamiCsv2CsvReverseAction(appMediator));
        menuUTM.addSeparator();
        menuUTM.add(new LASTransformXyUtm0Action(bDeveloping,appMediator));
        menuBar.add(menuUTM);

        JMenu menuCsv2Csv = new JMenu(markHead + "CSVからCSV");
        menuCsv2Csv.add(new DEMGroundToGridAction(bDeveloping,appMediator));
        menuCsv2Csv.add(new DEMGroundToGridTxt0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new DEMGroundToGridTxt1Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new DEMRecoverPulseNumberAction(appMediator));
        menuCsv2Csv.add(new CSVToSheetCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVToSheetCsv1Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToPartCsvAction(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToPartCsv2Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new TXTToOneFile0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVGridToAltitudeDifference0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new DEMDiffElevFromDemAction(appMediator));
        menuCsv2Csv.add(new CSVCsvToPolygonShp0Action(bDeveloping,appMediator));
        menuCsv2Csv.addSeparator();
        menuCsv2Csv.add(new CSVCsvToCsv2Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToMergeCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsv3Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new FGDDemMergeToCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVDeleteSameXyzAction(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToComplementCsvAction(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToRoughCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.addSeparator();
        menuCsv2Csv.add(new CSVCsvToCsv0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsv1Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsv4Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsv5Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVCsvToCsvOrder0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVChangeElevation0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVSheetUpdateElev0Action(bDeveloping,appMediator));
        // Copy actions are resolved from ixdefen.main itself, which is why they have no import
        // of their own.
        menuCsv2Csv.add(new CopyFileSheet0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileSheet2Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileName0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileName1Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileToLowercase0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileToZeroFive0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileAppendPostfix0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileThinOut0Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CopyFileOverwriteNewer0Action(bDeveloping,appMediator));
        menuCsv2Csv.addSeparator();
        menuCsv2Csv.add(new CSVToImage01Action(bDeveloping,appMediator));
        menuCsv2Csv.add(new CSVAddRgbFromOrtho0Action(bDeveloping,appMediator));
        menuBar.add(menuCsv2Csv);

        // This is the inverse of bDeveloping. It is passed only to DEMGridTxt2GridLemAction and
        // LEMConvertFromCsvGridAction, so those two receive true in the non-developing build and
        // false in the developing one.
        boolean nopResult = (bDeveloping == false);
        JMenu menuCsvHenkan2 = new JMenu(markHead + "CSVから変換");
        menuCsvHenkan2.add(new CSVToSheetInfo0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTToMissingData0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new DEMToKmlBox0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new DEMToBoundaryPolygonAction(bDeveloping,appMediator));
        menuCsvHenkan2.addSeparator();
        menuCsvHenkan2.add(new CSVGridToTifElev0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToTinTxt0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToContour0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToContour1Action(bDeveloping,appMediator));
        // CSVGridToAltitudeDifference0Action is also added to the "CSVからCSV" menu. Each menu gets
        // its own new instance, so enabling or disabling one item leaves the other unchanged.
        menuCsvHenkan2.add(new CSVGridToAltitudeDifference0Action(bDeveloping,appMediator));
        // Takes nopResult in the position where the other actions take bDeveloping.
        menuCsvHenkan2.add(new DEMGridTxt2GridLemAction(nopResult,appMediator));
        menuCsvHenkan2.addSeparator();
        menuCsvHenkan2.add(new CSVToTinTxt0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVToSheetTin0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVToTinTxt1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new GC6ConvertFromCsv0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new GC6ConvertFromCsv1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVToImage00Action(bDeveloping,appMediator));
        // CSVToImage01Action is also the last group in "CSVからCSV", as a separate instance.
        menuCsvHenkan2.add(new CSVToImage01Action(bDeveloping,appMediator));
        menuCsvHenkan2.addSeparator();
        menuCsvHenkan2.add(new LASConvertFromCsv0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new LASConvertFromCsv1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToDxf0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPointShp0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPointShp1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPointShp2Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPointShp3Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPolygonShp1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVCsvToPolygonShp2Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTEsriAsciiRasterToShp0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTEsriAsciiRasterToShp1Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new CSVGridToEsriAscii0Action(bDeveloping,appMediator));
        // This is the second action fed the inverted flag.
        menuCsvHenkan2.add(new LEMConvertFromCsvGridAction(nopResult,appMediator));
        // CSVConvertToTiffElev0Action also sits in "簡易フィルタリング", as its own instance.
        menuCsvHenkan2.add(new CSVConvertToTiffElev0Action(bDeveloping,appMediator));
        // The flag is the literal true, so this item is built the same way in both builds.
        menuCsvHenkan2.add(new SHPPolygonFromPlgCsvAction(true,appMediator));
        menuCsvHenkan2.add(new Point2DemAction(bDeveloping,appMediator));
        menuCsvHenkan2.add(new FGDDem2DldXmlAction(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTListupInformation0Action(bDeveloping,appMediator));
        menuCsvHenkan2.add(new TXTListupInformation1Action(bDeveloping,appMediator));
        menuBar.add(menuCsvHenkan2);

        JMenu menuHikaku = new JMenu(markHead + "比較");
        menuHikaku.add(new TXTCompareToTxtAction(bDeveloping,appMediator));
        menuHikaku.add(new CSVCompareToCsv0Action(bDeveloping,appMediator));
        menuBar.add(menuHikaku);

        JMenu menuTani = new JMenu(markHead + "谷と流域");
        menuTani.add(new DEMToFlowingDown1Action(bDeveloping,appMediator));
        menuTani.add(new DEMToFlowingDownPolyline0Action(bDeveloping,appMediator));
        menuTani.add(new DEMToFlowingDown2Action(bDeveloping,appMediator));
        menuTani.add(new DEMToFlowingDown3Action(bDeveloping,appMediator));
        menuTani.addSeparator();
        menuTani.add(new DEMToMountainRidge0Action(bDeveloping,appMediator));
        menuTani.add(new FGDDem2XyMountainRidgeAction(bDeveloping,appMediator));
        menuBar.add(menuTani);

        JMenu menuSonota = new JMenu(markHead + "その他");
        menuSonota.add(new TXTEsriAsciiRasterToSection0Action(bDeveloping,appMediator));
        menuSonota.addSeparator();
        menuSonota.add(new LASGetNearistPoint0Action(bDeveloping,appMediator));
        menuSonota.add(new LASGetHighestPoint0Action(bDeveloping,appMediator));
        menuSonota.add(new LASGetAltitudeDifference0Action(bDeveloping,appMediator));
        menuSonota.add(new ImageExifAddBl0Action(bDeveloping,appMediator));
        menuSonota.add(new ImageExifAddBl1Action(bDeveloping,appMediator));
        menuBar.add(menuSonota);
    }
    /**
     * Appends the DM-oriented menu to menuBar. It uses the same flag-to-prefix rule as
     * add0039_Csv.
     */
    private void add0039_Dm(JMenuBar menuBar, boolean developing) {
        // This mirrors add0039_Csv: the local always equals developing.
        boolean bDeveloping = false;
        if (developing) {
            bDeveloping = true;
        }
        String markHead;
        if (bDeveloping) {
            markHead = "＋";
        } else {
            markHead = "￤";
        }
        // add0039_Csv also adds a menu titled markHead + "その他". If both methods run on the same
        // bar, it shows two menus with identical titles, told apart only by position.
        JMenu menuSonota = new JMenu(markHead + "その他");
        menuSonota.add(new DMElementGroupHeaderRecord0Action(bDeveloping,appMediator));
        menuSonota.add(new DMFigureKindCheck0Action(bDeveloping,appMediator));
        menuSonota.addSeparator();
        menuSonota.add(new ParToInversePar0Action(bDeveloping,appMediator));
        // This is a separate TXTCompareToTxtAction instance from the one in the CSV "比較" menu.
        menuSonota.add(new TXTCompareToTxtAction(bDeveloping,appMediator));
        menuSonota.addSeparator();
        menuSonota.add(new DMListupInformation0Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation1Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation2Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation3Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation4Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformation5Action(bDeveloping,appMediator));
        menuSonota.add(new DMListupInformationE6Action(bDeveloping,appMediator));
        menuSonota.addSeparator();
        menuSonota.add(new DMFromFolderToTin2Action(bDeveloping,appMediator));
        menuBar.add(menuSonota);
    }
}
