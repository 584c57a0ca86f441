/*
 * Builds the Swing menus grouped under the SHP menu, one static method per submenu, each returning
 * a new JMenu filled with action objects and split into groups by separators. No state is kept
 * between calls, and the caller decides where each returned menu is attached. The license flag
 * handed to action constructors comes from AppOpt.isLicenseOK() inside createMenuInspection and
 * createMenuFromShpToShp, and from the caller's argument in the other methods that take one.
 */
package ixdefen.main.shp;

import javax.swing.JMenu;

import ixdefen.main.AppMediator;
import ixdefen.main.csv.CSVMeshCodeToShp0Action;
import ixdefen.main.dxf.DXFToShp0Action;
import ixdefen.main.kml.KMLFromShp0Action;
import ixdefen.main.kml.KMLFromShp1Action;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.tif.TIFFElevFromShpToCsv0Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp0Action;
import ixdefen.util.AppOpt;

/**
 * 「SHP」メニュー配下のメニュー群の作成
 * 
 */
public class SHPUtilMenu {

    /**
     * 「論理一貫性検査」メニューの作成
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenuInspection(AppMediator appMediator)
    {
        // The label shown in the menu bar is the Japanese text given here, and the items below
        // appear in the order they are added.
        JMenu menu = new JMenu( "論理一貫性検査" );
        
        // The license state is read once, so every item in this menu is built with the same value.
        boolean bLicenseOK = AppOpt.isLicenseOK();
        
        menu.add( new SHPListupFieldInfo3Action(bLicenseOK, appMediator) );
        // This item is built with the constant 1 instead of the license flag, so its construction
        // does not depend on bLicenseOK.
        menu.add( new SHPQualityCheckAction(1, appMediator) );
        
        // The separator divides the first two checks from the last one.
        menu.addSeparator();
        menu.add( new SHPQualityCheck01Action(bLicenseOK, appMediator) );
        return menu;
    }
    
    /**
     * 「情報抽出」メニューの作成
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenuExtract(AppMediator appMediator)
    {
        JMenu menu = new JMenu( "情報抽出" );
        
        menu.add( new SHPCountNearPointAction(appMediator) );
        menu.add( new SHPCheckDiffShpAction(appMediator) );
        menu.add( new SHPCreateOutlinePolygonAction("ポリゴン全体の輪郭作成", appMediator) );
        
        menu.addSeparator();
        // These three checks are built with a literal true here, while the same classes in
        // createMenuFromShpToMisc receive the caller's bLicenseOK.
        menu.add( new SHPCheckShpSetFiles0Action(true, appMediator) );        
        menu.add( new SHPCheckFileNameAndType0Action(true, appMediator) );
        menu.add( new SHPCheckFieldDefinition0Action(true, appMediator) );
        return menu;
    }
    
    /**
     * 「座標変換」メニューの作成
     * @param bLicenseOK
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenuCoordinateTransformation(boolean bLicenseOK, AppMediator appMediator)
    {
        JMenu menu = new JMenu( "座標変換" );
        // The label shown for this item is passed in, rather than being fixed inside the action.
        menu.add( new SHPTransformBl2XyAction("BL-XY,XY-BL変換", bLicenseOK, appMediator) );
        menu.add( new SHPTransformFileAction(appMediator) );
        menu.add( new SHPTransformFile2Action(appMediator) );
        return menu;
    }
    
    /**
     * 「他形式からSHPへ」メニューの作成
     * @param bLicenseOK
     * @param bAltitudeOK
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenuFromMiscToShp(boolean bLicenseOK, boolean bAltitudeOK, AppMediator appMediator)
    {
        JMenu menu = new JMenu( "SHPへ変換" );
        menu.add( new DXFToShp0Action(bLicenseOK, appMediator) );
        menu.add( new SHPConvertPointToShpAction(appMediator) );
        menu.add( new LaserTinToContourAction(bLicenseOK, appMediator) );
        menu.add( new CSVMeshCodeToShp0Action(bLicenseOK, appMediator) );
        menu.add( new TXTEsriAsciiRasterToShp0Action(bLicenseOK, appMediator) );
        // Unlike its neighbours, this item gets a literal true instead of bLicenseOK.
        menu.add( new SHPPolygonFromPlgCsvAction(true, appMediator) );
        return menu;
    }
    
    /**
     * 「SHPからSHPへ」メニューの作成
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenuFromShpToShp(AppMediator appMediator)
    {
        JMenu menu = new JMenu( "SHPからSHP" );

        // This method queries the license itself instead of taking it as a parameter, unlike
        // createMenuFromShpToMisc.
        boolean bLicenseOK = AppOpt.isLicenseOK();

        // 「フィールドの修正」処理
        menu.add( new SHPChangeFieldOrderAction(appMediator) );

        menu.add( new SHPChangeFieldInfoAction(bLicenseOK, appMediator) );
        menu.add( new SHPChangeFieldInfo2Action(bLicenseOK, appMediator) );
        menu.add( new SHPChangeFieldInfo3Action(bLicenseOK, appMediator) );
        
        menu.add( new SHPRoundCoord1Action(bLicenseOK, appMediator) );

        menu.add( new SHPParallelDisplacement0Action(bLicenseOK, appMediator) );
        menu.add( new SHPDeleteRecord1Action(bLicenseOK, appMediator) );
        menu.add( new SHPDeleteRecord2Action(bLicenseOK, appMediator) );

        // The separator ends the field and record editing group and begins the geometry conversion
        // group.
        menu.addSeparator();
        menu.add( new SHPToSheetShpAction(bLicenseOK, appMediator) );

        menu.add( new SHPPluralToSingle0Action(bLicenseOK, appMediator) );
        menu.add( new SHPApproximatePoly0Action(bLicenseOK, appMediator) );
        menu.add( new SHPIncludeCsv1Action(appMediator) );
        menu.add( new SHPPolygonToPointAction(appMediator) );
        menu.add( new SHPPolyToPoint0Action(bLicenseOK, appMediator) );

        // This group holds the conversions that give shapes a Z value or sample TIFF elevations.
        menu.addSeparator();
        menu.add( new SHPTo3DAction(appMediator) );
        menu.add( new TIFFElevFromShpToCsv0Action(bLicenseOK, appMediator) );
        menu.add( new SHPTo3DFile0Action(bLicenseOK, appMediator) );

        // This group holds the road centre line and polygon splitting items.
        menu.addSeparator();
        menu.add( new SHPRoadCenterLine0Action(bLicenseOK, appMediator) );
        menu.add( new SHPDividePolygonByPolyline0Action(bLicenseOK, appMediator) );

        // The last group holds the character set and character code items.
        menu.addSeparator();
        menu.add( new SHPCharacterSet0Action(bLicenseOK, appMediator) );
        menu.add( new SHPChangeCharacterCode0Action(bLicenseOK, appMediator) );
        return menu;
    }
    
    /**
     * 「SHPから変換」メニューの作成
     * @param bLicenseOK
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenuFromShpToMisc(boolean bLicenseOK, AppMediator appMediator)
    {
        JMenu menu = new JMenu( "SHPから変換" );
        
        // These are the same three check actions as in createMenuExtract, but built with the
        // caller's license flag.
        menu.add( new SHPCheckShpSetFiles0Action(bLicenseOK, appMediator) );        
        menu.add( new SHPCheckFileNameAndType0Action(bLicenseOK, appMediator) );
        menu.add( new SHPCheckFieldDefinition0Action(bLicenseOK, appMediator) );
       
        menu.add( new SHPListupFieldInfoAction("フィールドのリストアップ", appMediator) );
        menu.add( new SHPListupFieldInfo2Action("フィールドのリストアップ2", appMediator) );
        menu.add( new SHPCountOverlapElem0Action("ポリゴンと重なるシェープをカウント", bLicenseOK, appMediator) );
        menu.add( new SHPSaveTerminalPointAction("ポリラインの端点を保存", appMediator) );

        menu.addSeparator();
        // Below this separator are the exports from SHP to TIN, DXF, CSV and KML.
        menu.add( new SHPShpToTinAction(bLicenseOK, appMediator) );
        menu.add( new SHPToDxf0Action(bLicenseOK, appMediator) );
        menu.add( new SHPToDxf3DFace0Action(bLicenseOK, appMediator) );
        menu.add( new SHPShpToCsv0Action(bLicenseOK, appMediator) );
        menu.add( new KMLFromShp0Action(bLicenseOK, appMediator) );        
        menu.add( new KMLFromShp1Action(bLicenseOK, appMediator) );
        return menu;
    }
    
    /**
     * 「関連する変換」メニューの作成
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenuFromMiscToMisc(AppMediator appMediator)
    {
        JMenu menu = new JMenu( "関連する変換" );
        // This menu has only one item.
        menu.add( new SHPIncludeCsv0Action(appMediator) );
        return menu;
    }
    
    
    /**
     * 「水道配管情報データ補正」メニューの作成
     * @param appMediator
     * @return メニュー
     */
    public static JMenu createMenuWaterPiping(AppMediator appMediator)
    {
        JMenu menu = new JMenu( "水道配管情報データ補正" );        
        menu.add( new SHPWaterPipingShpToDxfAction(appMediator) );
        menu.add( new SHPWaterPipingShpToDxf3Action(appMediator) );
        // The record deletion item is offered here, in addition to the other SHPDeleteRecord
        // variants in createMenuFromShpToShp.
        menu.add( new SHPDeleteRecord0Action(appMediator) );
        return menu;
    }
}
