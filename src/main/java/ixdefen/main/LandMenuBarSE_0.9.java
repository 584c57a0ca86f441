package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import jp.co.welratro.application.common.LineOfSight1Action;
import ixdefen.main.csv.CSVCsvToPolygonShp0Action;
import ixdefen.main.csv.CSVGridToEsriAscii0Action;
import ixdefen.main.csv.CSVKirometerPostToCrossSection0Action;
import ixdefen.main.csv.CSVKirometerPostToCrossSection1Action;
import ixdefen.main.csv.CSVToFilteringCsv1Action;
import ixdefen.main.csv.CSVToImage01Action;
import ixdefen.main.dxf.DXFSectionFromLas0Action;
import ixdefen.main.dxf.DXFSectionFromLas1Action;
import ixdefen.main.fgd.FGDDem2BlEsriAscii0Action;
import ixdefen.main.fgd.FGDDem2BlLasAction;
import ixdefen.main.fgd.FGDDem2XyEsriAscii0Action;
import ixdefen.main.las.LASChangeElevationOnTin0Action;
import ixdefen.main.las.LASChangePointRecord0Action;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertFromCsv1Action;
import ixdefen.main.las.LASConvertToCsv2Action;
import ixdefen.main.las.LASConvertToCsv3Action;
import ixdefen.main.las.LASConvertToCsvAction;
import ixdefen.main.las.LASConvertToCsvAttr0Action;
import ixdefen.main.las.LASConvertToCsvAttr1Action;
import ixdefen.main.las.LASConvertToCsvGridAction;
import ixdefen.main.las.LASConvertToDxf0Action;
import ixdefen.main.las.LASConvertToTiffElev0Action;
import ixdefen.main.las.LASConvertToTxtIdXyzPlus0Action;
import ixdefen.main.las.LASDeleteSameXyz0Action;
import ixdefen.main.las.LASDeleteSameXyz1Action;
import ixdefen.main.las.LASDivideByClassification0Action;
import ixdefen.main.las.LASDivideByGpsTime0Action;
import ixdefen.main.las.LASDivideByGpsTime1Action;
import ixdefen.main.las.LASDivideByGpsTime2Action;
import ixdefen.main.las.LASDivideByIntensity0Action;
import ixdefen.main.las.LASDivideByRecord0Action;
import ixdefen.main.las.LASDivideByReturnNumber0Action;
import ixdefen.main.las.LASDivideByReturnNumber1Action;
import ixdefen.main.las.LASDivideByReturnNumber2Action;
import ixdefen.main.las.LASDivideIntoEqualParts0Action;
import ixdefen.main.las.LASExchangeCoordinate0Action;
import ixdefen.main.las.LASFilteringNoise0Action;
import ixdefen.main.las.LASFilteringNoise1Action;
import ixdefen.main.las.LASFilteringNoise2Action;
import ixdefen.main.las.LASFilteringNoise3Action;
import ixdefen.main.las.LASFilteringNoise4Action;
import ixdefen.main.las.LASFilteringNoise5Action;
import ixdefen.main.las.LASGetAltitudeDifference0Action;
import ixdefen.main.las.LASGetAltitudeDifference10Action;
import ixdefen.main.las.LASGetAltitudeDifference11Action;
import ixdefen.main.las.LASGetAltitudeDifference2Action;
import ixdefen.main.las.LASGetAltitudeDifference3Action;
import ixdefen.main.las.LASGetAltitudeDifference4Action;
import ixdefen.main.las.LASGetCylinderCenter0Action;
import ixdefen.main.las.LASGetDifferenceFromTin0Action;
import ixdefen.main.las.LASGetDifferenceFromTin1Action;
import ixdefen.main.las.LASGetDifferenceFromTin2Action;
import ixdefen.main.las.LASGetHighestPoint0Action;
import ixdefen.main.las.LASGetHorizontalDifference0Action;
import ixdefen.main.las.LASGetJustUnder0Action;
import ixdefen.main.las.LASGetJustUnder1Action;
import ixdefen.main.las.LASGetNearistPoint0Action;
import ixdefen.main.las.LASGetPointOnSegment0Action;
import ixdefen.main.las.LASGetPointOverTin0Action;
import ixdefen.main.las.LASGetSphereCenter0Action;
import ixdefen.main.las.LASInsidePolygon0Action;
import ixdefen.main.las.LASIsolationFromPowerLine0Action;
import ixdefen.main.las.LASIsolationFromPowerLine1Action;
import ixdefen.main.las.LASIsolationFromPowerLine3Action;
import ixdefen.main.las.LASIsolationFromPowerLine4Action;
import ixdefen.main.las.LASListupInformation0Action;
import ixdefen.main.las.LASListupInformation1Action;
import ixdefen.main.las.LASListupInformation2Action;
import ixdefen.main.las.LASMergeLasToLas0Action;
import ixdefen.main.las.LASOriginalGroundOther0Action;
import ixdefen.main.las.LASOriginalGroundOther1Action;
import ixdefen.main.las.LASPatchJgdTransform1Action;
import ixdefen.main.las.LASRoundCoordinate0Action;
import ixdefen.main.las.LASSetClassification0Action;
import ixdefen.main.las.LASSetColorFromOrtho0Action;
import ixdefen.main.las.LASToDensityShp1Action;
import ixdefen.main.las.LASToDensityShp2Action;
import ixdefen.main.las.LASToDensityShpAction;
import ixdefen.main.las.LASToGeometryNet0Action;
import ixdefen.main.las.LASToImage00Action;
import ixdefen.main.las.LASToImage01Action;
import ixdefen.main.las.LASToImage02Action;
import ixdefen.main.las.LASToImage03Action;
import ixdefen.main.las.LASToImage04Action;
import ixdefen.main.las.LASToMissingData0Action;
import ixdefen.main.las.LASToOneFile0Action;
import ixdefen.main.las.LASToPowerLineLas0Action;
import ixdefen.main.las.LASToSheetLas0Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASToSheetTin1Action;
import ixdefen.main.las.LASToSheetTin2Action;
import ixdefen.main.las.LASToVisibleRange0Action;
import ixdefen.main.las.LASToVisibleRange1Action;
import ixdefen.main.las.LASToVisibleRange2Action;
import ixdefen.main.las.LASTransform0Action;
import ixdefen.main.las.LASTransform1Action;
import ixdefen.main.las.LASTransform2Action;
import ixdefen.main.las.LASTransformXyBlAction;
import ixdefen.main.las.LASTransformXyUtm0Action;
import ixdefen.main.las.LASTranslate0Action;
import ixdefen.main.las.LASTranslate1Action;
import ixdefen.main.las.LASTranslate2Action;
import ixdefen.main.lem.LEMConvertFromEsriAsciiAction;
import ixdefen.main.ply.PLYConvertToLas0Action;
import ixdefen.main.ply.PLYCorrectCoord0Action;
import ixdefen.main.ply.PLYCorrectCoord1Action;
import ixdefen.main.shp.SHPAddField02Action;
import ixdefen.main.shp.SHPAdjustPolygonToLas0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionBl0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionXy0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionXy1Action;
import ixdefen.main.tif.TIFFElevToLas0Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToSection0Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp0Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp1Action;
import ixdefen.util.Chk;

/**
 * Builds groups of top-level menus onto a JMenuBar supplied by the caller. Every method only
 * appends to the bar, so running one twice adds a second copy of each of its menus. The order of
 * the calls sets the left-to-right order of the groups.
 */
public class LandMenuBarSE_0 {
    /**
     * Handed unchanged to every action constructor below, so each action receives whatever this
     * field holds when its add0038_ method runs.
     */
    private AppMediator appMediator;

    //========================================================
    /**
     * LAS
     */
    private void add0038_Las( JMenuBar menuBar, boolean bWelratroSystem ){   

        // Adds four LAS menus in this order: conversion into LAS, LAS to LAS, conversion from LAS,
        // and reference. b always ends equal to bWelratroSystem; the branch exists only to write
        // the Chk.wrt trace, which happens only in the true case. menuBar must be non-null. It is
        // first used when the first menu is added, after that menu's actions have already been
        // built.
        boolean b = false;
        if(bWelratroSystem) {
            Chk.wrt("LandMenuBarSE_0::add0038_Las examplesystems20041022 is true");
            b = true;
        }
        
        // The empty string is always replaced. The prefix is a full-width plus in one mode and a
        // full-width broken bar in the other, so every top-level title shows which mode built it.
        // The same b also goes to every action.
        String sCode = "";
        if( b ){
            sCode = "＋";
        }else{
            sCode = "￤";
        }

        // One variable is reused for each menu in turn. Each menu must be put on the bar before
        // the next new JMenu replaces it, or it is never shown.
        JMenu menu = null;
        //-------------------------------------------------
        menu = new JMenu( sCode + "LASへ変換" );
        // Items appear in the order they are added. Separators split the list into groups, so
        // moving a line past a separator moves it into another group.
        menu.add( new LASConvertFromCsv0Action( b, appMediator ) );
        menu.add( new LASConvertFromCsv1Action( b, appMediator ) );
        menu.add( new TIFFElevToLas0Action( b, appMediator ) );
        menu.add( new FGDDem2BlLasAction( b, appMediator ) );
        menu.add( new LineOfSight1Action( b, appMediator ) );
        menu.add( new CSVCsvToPolygonShp0Action( b, appMediator ) );
        // PLYConvertToLas0Action is also built in add0038_Ply, and PLYCorrectCoord0Action further
        // down is built there too. Each call makes its own instance, so the two menu items never
        // share an action object.
        menu.add( new PLYConvertToLas0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new CSVToFilteringCsv1Action( b, appMediator ) );
        menu.add( new CSVToImage01Action( b, appMediator ) );
        menu.add( new PLYCorrectCoord0Action( b, appMediator ) );
        menuBar.add( menu );

        //-------------------------------------------------
        menu = new JMenu( sCode + "LASからLAS" );
        // The noise filters are listed as 2, 0, 4, 1, 5, 3 rather than by number. The display
        // order comes only from this line order.
        menu.add( new LASFilteringNoise2Action( b, appMediator ) );
        menu.add( new LASFilteringNoise0Action( b, appMediator ) );
        menu.add( new LASFilteringNoise4Action( b, appMediator ) );
        menu.add( new LASFilteringNoise1Action( b, appMediator ) );
        menu.add( new LASFilteringNoise5Action( b, appMediator ) );
        menu.add( new LASFilteringNoise3Action( b, appMediator ) );
        menu.add( new LASGetPointOnSegment0Action( b, appMediator ) );
        menu.add( new LASInsidePolygon0Action( b, appMediator ) );
        menu.add( new LASGetPointOverTin0Action( b, appMediator ) );
        menu.add( new LASGetDifferenceFromTin0Action( b, appMediator ) );
        menu.add( new LASGetDifferenceFromTin1Action( b, appMediator ) );
        menu.add( new LASGetDifferenceFromTin2Action( b, appMediator ) );
        menu.add( new LASDeleteSameXyz0Action( b, appMediator ) );
        menu.add( new LASDeleteSameXyz1Action( b, appMediator ) );
        menu.add( new LASOriginalGroundOther0Action( b, appMediator ) );
        menu.add( new LASOriginalGroundOther1Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASDivideByIntensity0Action( b, appMediator ) );
        menu.add( new LASDivideByReturnNumber0Action( b, appMediator ) );
        menu.add( new LASDivideByReturnNumber1Action( b, appMediator ) );
        menu.add( new LASDivideByReturnNumber2Action( b, appMediator ) );
        menu.add( new LASDivideByClassification0Action( b, appMediator ) );
        menu.add( new LASDivideByRecord0Action( b, appMediator ) );
        // Variant 0 of the GPS-time split sits here. Variants 1 and 2 are placed under the
        // reference menu with form labels.
        menu.add( new LASDivideByGpsTime0Action( b, appMediator ) );
        menu.add( new LASDivideIntoEqualParts0Action( b, appMediator ) );
        menu.add( new LASToOneFile0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASGetJustUnder0Action( b, appMediator ) );
        menu.add( new LASGetJustUnder1Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASToSheetLas0Action( b, appMediator ) );
        menu.add( new LASMergeLasToLas0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASTransformXyBlAction( b, appMediator ) );      //→LAS
        menu.add( new LASTransformXyUtm0Action( b, appMediator ) );
        menu.add( new LASPatchJgdTransform1Action( b, appMediator ) );
        menu.add( new LASTransform0Action( b, appMediator ) );
        menu.add( new LASTranslate0Action( b, appMediator ) );
        menu.add( new LASTranslate1Action( b, appMediator ) );
        menu.add( new LASTranslate2Action( b, appMediator ) );
        menu.add( new LASExchangeCoordinate0Action( b, appMediator ) ); 
        menu.addSeparator();
        menu.add( new LASChangePointRecord0Action( b, appMediator ) );             //→LAS
        menu.add( new LASRoundCoordinate0Action( b, appMediator ) );             //→LAS
        menu.add( new LASChangeElevationOnTin0Action( b, appMediator ) ); //→LAS
        menu.add( new LASSetColorFromOrtho0Action( b, appMediator ) );
        menu.add( new LASSetClassification0Action( b, appMediator ) ); 
        menu.addSeparator();
        menu.add( new LASTransform1Action( b, appMediator ) ); 
        menu.add( new LASTransform2Action( b, appMediator ) ); 
        menu.addSeparator();
        menu.add( new LASIsolationFromPowerLine0Action( b, appMediator ) );
        menu.add( new LASIsolationFromPowerLine3Action( b, appMediator ) );
        menu.add( new LASIsolationFromPowerLine4Action( b, appMediator ) );
        menu.add( new LASToPowerLineLas0Action( b, appMediator ) ); 
        menu.add( new LASIsolationFromPowerLine1Action( b, appMediator ) );
        menuBar.add( menu );
        
        //-------------------------------------------------
        menu = new JMenu( sCode + "LASから変換" );
        menu.add( new LASToDensityShpAction( b, appMediator ) );
        menu.add( new LASToMissingData0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASListupInformation0Action( b, appMediator ) );              
        menu.add( new LASListupInformation1Action( b, appMediator ) );
        menu.add( new LASListupInformation2Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASConvertToCsvAction( b, appMediator ) );
        menu.add( new LASConvertToCsvAttr0Action( b, appMediator ) );
        menu.add( new LASConvertToCsvAttr1Action( b, appMediator ) );
        menu.add( new LASConvertToCsv2Action( b, appMediator ) );
        menu.add( new LASConvertToCsv3Action( b, appMediator ) );
        // This constructor takes a string before b, unlike its neighbours. LASToImage04Action
        // below does the same.
        menu.add( new LASConvertToCsvGridAction( "LASをCSVに変換(グリッド)", b, appMediator ) );
        menu.add( new LASConvertToTxtIdXyzPlus0Action( b, appMediator ) );
        menu.add( new LASConvertToTiffElev0Action( b, appMediator ) );
        menu.add( new LASConvertToDxf0Action( b, appMediator ) );
        menu.addSeparator();
        menu.add( new LASToSheetTin0Action( b, appMediator ) );
        menu.add( new LASToSheetTin1Action( b, appMediator ) );
        menu.add( new LASToSheetTin2Action( b, appMediator ) );
        menu.add( new LASToImage00Action( b, appMediator ) );
        menu.add( new LASToImage01Action( b, appMediator ) );
        menu.add( new LASToImage04Action( "LASからRGBのオルソ画像作成(ファイル別)", b, appMediator ) );
        menu.add( new LASToImage02Action( b, appMediator ) );
        menu.add( new LASToImage03Action( b, appMediator ) );
        menuBar.add( menu );  

        //-------------------------------------------------
        menu = new JMenu( sCode + "LASを参照" );
        menu.add( new LASGetNearistPoint0Action( b, appMediator ) );
        menu.add( new LASGetHighestPoint0Action( b, appMediator ) );
        menu.add( new LASGetSphereCenter0Action( b, appMediator ) );
        menu.add( new LASGetCylinderCenter0Action( b, appMediator ) );
        menu.add( new LASToGeometryNet0Action( b, appMediator ) );
        menu.add( new LASToVisibleRange0Action( b, appMediator ) );
        menu.add( new LASToVisibleRange1Action( b, appMediator ) );
        menu.add( new LASToVisibleRange2Action( b, appMediator ) );
        

        menu.add( new DXFSectionFromLas0Action( b, appMediator ) );// LAS→Dxf断面
        menu.add( new LASGetAltitudeDifference0Action( b, appMediator ) ); //標高差を取得するバージョン
        menu.addSeparator();

        // Each of these entries passes a form label as its first argument. The form numbers run 6,
        // 6, 8, 9, 10-1, then 11, 13, 13, 14-1, and end with an entry for other checks, so a new
        // form belongs at its number's position. LASGetHorizontalDifference0Action sits between
        // 10-1 and 11 with no label argument.
        menu.add( new LASDivideByGpsTime1Action( "様式6 UAVレーザ計測記録簿(GPS Time)", b, appMediator ) );
        menu.add( new LASDivideByGpsTime2Action( "様式6 UAVレーザ計測記録簿(Point Source ID)", b, appMediator ) );
        menu.add( new LASGetAltitudeDifference2Action( "様式8 コース間検証精度管理表", b, appMediator ) );
        menu.add( new LASGetAltitudeDifference10Action( "様式9 オリジナルデータ均一度検査表", b, appMediator ) );
        menu.add( new LASGetAltitudeDifference11Action( "様式10-1 調整点検証精度管理表(標高)", b, appMediator ) );
        menu.add( new LASGetHorizontalDifference0Action( b, appMediator ) );
        menu.add( new LASToDensityShp1Action( "様式11 点密度検証精度管理表", b, appMediator ) );
        menu.add( new LASToDensityShp2Action( "様式13 点検測量結果精度管理表(UAVレーザ再計測)", b, appMediator ) );
        menu.add( new DXFSectionFromLas1Action( "様式13 点検測量結果精度管理表(点検断面図)", b, appMediator ) );        
        menu.add( new LASGetAltitudeDifference4Action( "様式14-1 点検測量結果精度管理表(検証点・標高)", b, appMediator ) );
        menu.add( new LASGetAltitudeDifference3Action( "その他点検精度管理表(オリジナル・点検測量)", b, appMediator ) );
        
        menu.addSeparator();//--------------------------------------------------
        menu.add( new SHPAddField02Action( b, appMediator ) );
        menu.add( new SHPAdjustPolygonToLas0Action( b, appMediator ) );
        menu.add( new SHPMaxDepthOfImmersionXy0Action( b, appMediator ) );
        menu.add( new SHPMaxDepthOfImmersionBl0Action( b, appMediator ) );
        menu.add( new SHPMaxDepthOfImmersionXy1Action( b, appMediator ) );
        
        
        menu.addSeparator();//-----------------------------------------------------
        menu.add( new CSVKirometerPostToCrossSection0Action( b, appMediator ) );
        menu.add( new CSVKirometerPostToCrossSection1Action( b, appMediator ) );
        menuBar.add( menu );  

        
        
    }
    
    
    //========================================================
    /**
     * EsriAsciiラスター
     */
    private void add0038_EsriAsciiRaster( JMenuBar menuBar, boolean bWelratroSystem ){

        // Follows the same pattern as add0038_Las, with three EsriASCII raster menus: conversion
        // into raster, conversion from raster, and reference. b again ends equal to
        // bWelratroSystem and selects the same title prefix. The trace is written only when it is
        // true.
        boolean b = false;
        if(bWelratroSystem) {
            Chk.wrt("LandMenuBarSE_0::add0038_EsriAsciiRaster examplesystems20041022 is true");
            b = true;
        }
        
        String sCode = "";
        if( b ){
            sCode = "＋";
        }else{
            sCode = "￤";
        }

        // As in add0038_Las, each new JMenu must come after the previous menuBar.add, or the
        // earlier menu is dropped before it reaches the bar.
        JMenu menu = null;
        //-------------------------------------------------
        menu = new JMenu( sCode + "EsriASCIIラスターへ変換" );
        menu.add( new FGDDem2BlEsriAscii0Action( b, appMediator ) );
        menu.add( new FGDDem2XyEsriAscii0Action( b, appMediator ) );
        menu.add( new CSVGridToEsriAscii0Action( b, appMediator ) );
        menuBar.add( menu );

        //-------------------------------------------------
        menu = new JMenu( sCode + "EsriASCIIラスターから変換" );
        menu.add( new LEMConvertFromEsriAsciiAction( b, appMediator ) );
        menu.add( new TXTEsriAsciiRasterToShp0Action( b, appMediator ) );
        menuBar.add( menu );
        //-------------------------------------------------
        menu = new JMenu( sCode + "EsriASCIIラスターを参照" );
        menu.add( new TXTEsriAsciiRasterToSection0Action( b, appMediator ) );
        menu.add( new TXTEsriAsciiRasterToShp1Action( b, appMediator ) );    
        menuBar.add( menu );
    

    }
    
    //========================================================
    /**
     * PLY
     */
    private void add0038_Ply( JMenuBar menuBar, boolean bWelratroSystem ){

        // Adds two PLY menus, PLY to PLY and conversion from PLY. Their actions are fresh
        // instances, separate from the copies built in add0038_Las, and they get the same b as the
        // title prefix.
        boolean b = false;
        if(bWelratroSystem) {
            Chk.wrt("LandMenuBarSE_0::add0038_Ply examplesystems20041022 is true");
            b = true;
        }
        
        String sCode = "";
        if( b ){
            sCode = "＋";
        }else{
            sCode = "￤";
        }
        JMenu menu = null;
        //-------------------------------------------------
        menu = new JMenu( sCode + "PLYからPLY" );
        menu.add( new PLYCorrectCoord0Action( b, appMediator ) );
        menu.add( new PLYCorrectCoord1Action( b, appMediator ) );
        menuBar.add( menu );
        //-------------------------------------------------
        menu = new JMenu( sCode + "PLYから変換" );
        menu.add( new PLYConvertToLas0Action( b, appMediator ) );
        menuBar.add( menu );
        
        
    }
    
    //========================================================

}
