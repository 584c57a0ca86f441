package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import jp.co.welratro.application.geojson.GeoJsonFromShp0Action;
import ixdefen.main.common.CommonUnitePolygonAction;
import ixdefen.main.csv.CSVCsvToCsvPatchJgdAction;
import ixdefen.main.csv.CSVCsvToPointShp0Action;
import ixdefen.main.csv.CSVCsvToPointShp1Action;
import ixdefen.main.csv.CSVCsvToPointShp2Action;
import ixdefen.main.csv.CSVCsvToPointShp3Action;
import ixdefen.main.csv.CSVCsvToPolygonShp1Action;
import ixdefen.main.csv.CSVCsvToPolygonShp2Action;
import ixdefen.main.csv.CSVMeshCodeToShp0Action;
import ixdefen.main.dm.DMAddElemFromShp0Action;
import ixdefen.main.dm.DMFromFolderToFolder25Action;
import ixdefen.main.dm.DMToShp1Action;
import ixdefen.main.dm.DMToShp2Action;
import ixdefen.main.dm.DMToShp3Action;
import ixdefen.main.dm.DMToShp4Action;
import ixdefen.main.dm.DMToShp5Action;
import ixdefen.main.dm.DMToShpLXTtatemono0Action;
import ixdefen.main.dm.DMToShpPlateau0Action;
import ixdefen.main.dxf.DXFToShp0Action;
import ixdefen.main.fgd.FGDBldADemToShpAction;
import ixdefen.main.flood.FloodDxf2ShpAction;
import ixdefen.main.image.ImageExifToShp0Action;
import ixdefen.main.image.ImageExifToShp1Action;
import ixdefen.main.image.ImageGeoTiff2PointFileAction;
import ixdefen.main.image.ImageGeoTiff2PolygonFileAction;
import ixdefen.main.kml.KMLFromShp0Action;
import ixdefen.main.kml.KMLFromShp1Action;
import ixdefen.main.laser.LaserTinToContourAction;
import ixdefen.main.nif.NIFConvertShpAction;
import ixdefen.main.nif.NIFToShp0Action;
import ixdefen.main.obj.OBJObjToBoundaryAction;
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
import ixdefen.main.shp.SHPAddField17Action;
import ixdefen.main.shp.SHPAddField18Action;
import ixdefen.main.shp.SHPAddField19Action;
import ixdefen.main.shp.SHPAddField20Action;
import ixdefen.main.shp.SHPAddField21Action;
import ixdefen.main.shp.SHPAddField22Action;
import ixdefen.main.shp.SHPAddFieldPlateau0Action;
import ixdefen.main.shp.SHPAdjoiningAction;
import ixdefen.main.shp.SHPAdjustPolygonToLas0Action;
import ixdefen.main.shp.SHPAlongPartAction;
import ixdefen.main.shp.SHPApproximatePoly0Action;
import ixdefen.main.shp.SHPBoolIntersection1Action;
import ixdefen.main.shp.SHPBoolIntersection2Action;
import ixdefen.main.shp.SHPByteLengthCheckAction;
import ixdefen.main.shp.SHPChangeFieldValue1Action;
import ixdefen.main.shp.SHPCheckFieldDefinition0Action;
import ixdefen.main.shp.SHPCheckFileNameAndType0Action;
import ixdefen.main.shp.SHPCheckShpSetFiles0Action;
import ixdefen.main.shp.SHPConvertCsv2SheetShpAction;
import ixdefen.main.shp.SHPCopyAttributeAction;
import ixdefen.main.shp.SHPCopyFileByPolygon0Action;
import ixdefen.main.shp.SHPCountOverlapElem0Action;
import ixdefen.main.shp.SHPDangleCheckAction;
import ixdefen.main.shp.SHPDeleteAction;
import ixdefen.main.shp.SHPDeleteInPolygonAction;
import ixdefen.main.shp.SHPDeleteRecord1Action;
import ixdefen.main.shp.SHPDeleteRecord2Action;
import ixdefen.main.shp.SHPEquallyDivideRectangleAction;
import ixdefen.main.shp.SHPErosionRangeInfo0Action;
import ixdefen.main.shp.SHPFieldValueToCsv0Action;
import ixdefen.main.shp.SHPFieldValueToImage0Action;
import ixdefen.main.shp.SHPFileBoolSubtractAction;
import ixdefen.main.shp.SHPFileDivideAction;
import ixdefen.main.shp.SHPInsertIntersectAction;
import ixdefen.main.shp.SHPListupFieldInfoAction;
import ixdefen.main.shp.SHPMaxDepthOfImmersionBl0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionXy0Action;
import ixdefen.main.shp.SHPMaxDepthOfImmersionXy1Action;
import ixdefen.main.shp.SHPMoveRegionAction;
import ixdefen.main.shp.SHPNewFile1Action;
import ixdefen.main.shp.SHPNewPolygonAction;
import ixdefen.main.shp.SHPParallelDisplacement0Action;
import ixdefen.main.shp.SHPPatchJgdFromAction;
import ixdefen.main.shp.SHPPatchJgdToAction;
import ixdefen.main.shp.SHPPatchJgdToSampling0Action;
import ixdefen.main.shp.SHPPluralToSingle0Action;
import ixdefen.main.shp.SHPPluralToSingle2Action;
import ixdefen.main.shp.SHPPluralToSingle3Action;
import ixdefen.main.shp.SHPPluralToSingle4Action;
import ixdefen.main.shp.SHPPolygonFromPlgCsvAction;
import ixdefen.main.shp.SHPPolygonPaddingAction;
import ixdefen.main.shp.SHPPolygonSubtract2Action;
import ixdefen.main.shp.SHPPolygonSubtractAction;
import ixdefen.main.shp.SHPPolylineSubtractAction;
import ixdefen.main.shp.SHPPolylineToPolygon0Action;
import ixdefen.main.shp.SHPSeparateByRecordValue0Action;
import ixdefen.main.shp.SHPSetField00Action;
import ixdefen.main.shp.SHPSheetToSheetTin0Action;
import ixdefen.main.shp.SHPShpToCsv0Action;
import ixdefen.main.shp.SHPShpToCsv1Action;
import ixdefen.main.shp.SHPShpToTin1Action;
import ixdefen.main.shp.SHPShpToTinAction;
import ixdefen.main.shp.SHPSlopePointFromTin0Action;
import ixdefen.main.shp.SHPSlopePointFromTin2Action;
import ixdefen.main.shp.SHPSteepSlopeFromTin0Action;
import ixdefen.main.shp.SHPTo3DFile0Action;
import ixdefen.main.shp.SHPTo3DFile1Action;
import ixdefen.main.shp.SHPToDxf0Action;
import ixdefen.main.shp.SHPToDxf3DFace0Action;
import ixdefen.main.shp.SHPToOutlineShp0Action;
import ixdefen.main.shp.SHPToOutlineShp1Action;
import ixdefen.main.shp.SHPToSheetShp1Action;
import ixdefen.main.shp.SHPToSheetShpAction;
import ixdefen.main.shp.SHPTransformBl2XyAction;
import ixdefen.main.shp.SHPUnifyRecordAction;
import ixdefen.main.stl.STLConvertToTinTxt0Action;
import ixdefen.main.tif.TIFFElevFromShpToCsv0Action;
import ixdefen.main.tin.TINTxt2Shp1Action;
import ixdefen.main.tin.TINTxtToContour1Action;
import ixdefen.main.tin.TINTxtToContour2Action;
import ixdefen.main.tin.TINTxtToShp2Action;
import ixdefen.main.tin.TINTxtToShp3Action;
import ixdefen.main.tin.TINTxtToSteepSlope2Action;
import ixdefen.main.tin.TINTxtToSteepSlopeAction;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp0Action;
import ixdefen.main.txt.TXTEsriAsciiRasterToShp1Action;

/**
 * Adds the shapefile menus to a JMenuBar. Every menu goes onto the end of the bar, so the nine
 * menus keep the order of the menuBar.add calls below and follow anything already on the bar.
 */
public class LandMenuBarSE_0 {

    /**
     * Every action built here receives this mediator, and four edit actions are looked up on it by
     * name. It must be non-null before add0032_Shp runs, because getAction is called on it
     * directly.
     */
    private AppMediator appMediator;

    /**
     * シェープ関連のメニューをメニューバーに追加する
     * @param menuBar
     */
    private void add0032_Shp(final JMenuBar menuBar, final boolean isInput){

        // Each call appends a full set of nine menus to the end of menuBar and removes nothing.
        // Calling it once with true and once with false gives two sets that differ only in the
        // name prefix and the flag passed to the actions. A second call with the same flag adds a
        // duplicate set.
        boolean isInputBln = false;
        if( isInput ){
            isInputBln = true;
        }

        // メニュー名の頭に付ける記号
        String strSymble = "＋";
        // The prefix is "＋" when isInput is true and "￤" otherwise. Both branches assign it, so
        // the initial value never reaches a menu name and changing it has no effect.
        if( isInputBln ){
            strSymble = "＋";
        }
        else{
            strSymble = "￤";
        }

        // ファイル
        JMenu menuFile = new JMenu( strSymble + "ファイル" );
        // JMenu.add(Action) wraps the action in a new JMenuItem that takes its text from the
        // action's name. Labels therefore come from the action classes unless a label string is
        // passed to the constructor.
        menuFile.add( new SHPNewFile1Action(this.appMediator) );
        menuBar.add( menuFile );

        // 編集
        JMenu menuEdit = new JMenu( strSymble + "編集(2D)" );
        // None of the edit actions receive the input flag, so this menu is built the same way in
        // both menu sets.
        menuEdit.add( new SHPNewPolygonAction( this.appMediator ) );
        menuEdit.addSeparator();
        menuEdit.add( new SHPUnifyRecordAction( this.appMediator ) );
        // Two instances of the same class that differ only in the label passed in.
        menuEdit.add( new SHPDeleteAction( "範囲削除(参照)", this.appMediator ) );
        menuEdit.add( new SHPDeleteAction( "範囲削除(入力)", this.appMediator ) );
        menuEdit.add( new SHPInsertIntersectAction( this.appMediator ) );
        menuEdit.add( new SHPCopyAttributeAction( this.appMediator ) );

        menuEdit.add( new SHPPolylineSubtractAction( this.appMediator ) );
        menuEdit.add( new SHPPolygonSubtractAction( this.appMediator ) );
        menuEdit.add( new SHPPolygonSubtract2Action( this.appMediator ) );

        menuEdit.add( new SHPPolygonPaddingAction( this.appMediator ) );
        // These four items come from the mediator by string key instead of being built here. The
        // key string is their only link to an action, so renaming an action class does not change
        // the key.
        menuEdit.add( appMediator.getAction("SHPDividePolygonActionEach") );
        menuEdit.add( appMediator.getAction("SHPDividePolygonActionSame") );
        menuEdit.add( appMediator.getAction("SHPPolygonUnionAction") );
        menuEdit.add( appMediator.getAction("SHPPolygonUnion2Action") );

        menuEdit.add( new SHPMoveRegionAction( this.appMediator ) );

        menuEdit.add( new SHPDeleteInPolygonAction( this.appMediator ) );
        menuEdit.add(new SHPAlongPartAction(this.appMediator));

        menuBar.add( menuEdit );


        // チェック
        JMenu menuCheck
                = new JMenu( strSymble + "シェープをチェック" );
        // The dangle check and the field listing below take a label string but not the input flag.
        menuCheck.add( new SHPDangleCheckAction( "ダングルチェック",
                this.appMediator ) );
        menuCheck.addSeparator();

        // These three check actions are the only ones in this menu that receive the input flag.
        menuCheck.add(new SHPCheckShpSetFiles0Action( 
                isInputBln, this.appMediator ) );
        menuCheck.add(new SHPCheckFileNameAndType0Action( 
                isInputBln, this.appMediator ) );
        menuCheck.add(new SHPCheckFieldDefinition0Action( 
                isInputBln, this.appMediator ) );

        menuCheck.addSeparator();
        menuCheck.add(new SHPListupFieldInfoAction( 
                "シェープ フィールドのリストアップ", this.appMediator ) );

        menuCheck.addSeparator();
        // These five take neither the input flag nor a label.
        menuCheck.add( new SHPByteLengthCheckAction( this.appMediator ) );
        menuCheck.add( new SHPAdjoiningAction( this.appMediator ));
        menuCheck.add( new SHPFileDivideAction( this.appMediator ));
        menuCheck.add( new CommonUnitePolygonAction( this.appMediator ));
        menuCheck.add( new SHPFileBoolSubtractAction( this.appMediator ) );

        menuBar.add( menuCheck );

        // シェープへ変換
        JMenu menuConvertToShp
                = new JMenu( strSymble + "シェープへ変換" );

        //テキストファイルからシェープ
        menuConvertToShp.add( 
                new CSVCsvToPointShp0Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPointShp1Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPointShp2Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPointShp3Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPolygonShp1Action( isInputBln, this.appMediator ));
        menuConvertToShp.add( 
                new CSVCsvToPolygonShp2Action( isInputBln, this.appMediator ));

        menuConvertToShp.add( new DXFToShp0Action( isInputBln, this.appMediator ) );

        menuConvertToShp.add( 
                new TXTEsriAsciiRasterToShp0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( 
                new TXTEsriAsciiRasterToShp1Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp1Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp2Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp3Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp4Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShp5Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShpPlateau0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new DMToShpLXTtatemono0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new CSVMeshCodeToShp0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new NIFToShp0Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new NIFConvertShpAction( isInputBln, this.appMediator ) );
        menuConvertToShp.add( 
                new ImageGeoTiff2PointFileAction( 
                        "TIFF(標高)から点ファイル作成", isInputBln, this.appMediator ) );
        menuConvertToShp.add( new ImageGeoTiff2PolygonFileAction( isInputBln, this.appMediator ) );
        menuConvertToShp.addSeparator();

        //TINテキストからシェープ(シェープ新規作成)
        menuConvertToShp.add( new TINTxtToShp3Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new LaserTinToContourAction( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxtToContour2Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxtToContour1Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxt2Shp1Action( isInputBln, this.appMediator ) );
        menuConvertToShp.addSeparator();
        //TINテキストからシェープ(レイヤ追加)
        menuConvertToShp.add( new TINTxtToShp2Action( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxtToSteepSlopeAction( isInputBln, this.appMediator ) );
        menuConvertToShp.add( new TINTxtToSteepSlope2Action( isInputBln, this.appMediator ) );
        menuConvertToShp.addSeparator();
        //画像その他
        menuConvertToShp.add( new SHPPolygonFromPlgCsvAction(true, 
                this.appMediator ) );
        menuConvertToShp.add( new SHPConvertCsv2SheetShpAction( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add(new ImageExifToShp0Action( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add(new ImageExifToShp1Action( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add( new OBJObjToBoundaryAction( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add( new FGDBldADemToShpAction( 
                isInputBln, this.appMediator ) );
        menuConvertToShp.add( new STLConvertToTinTxt0Action( 
                isInputBln, this.appMediator ) );
        // This action takes a label string and not the input flag, so both menu sets build it the
        // same way.
        menuConvertToShp.add( new FloodDxf2ShpAction("塗りつぶしDXFからシェープファイル", 
                this.appMediator ) );

        menuBar.add( menuConvertToShp );


        // フィールド情報の追加
        JMenu menuAddField
                = new JMenu( strSymble + "フィールドを追加" );

        // Items appear in the order they are added, not in the order of the number in the class
        // name. For example, 01 and 15 come before 00. A new SHPAddFieldNN action is placed by
        // where its add call goes in this list.
        menuAddField.add( new SHPAddField01Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField15Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField00Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField02Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField03Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField04Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField10Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField05Action( isInputBln, this.appMediator ) );

        menuAddField.add( new SHPAddField08Action( isInputBln, this.appMediator ) );

        menuAddField.add( new SHPAddField09Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField14Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField16Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField18Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField21Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField20Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField22Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField06Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField11Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField07Action( isInputBln, this.appMediator ) );
        // SHPAddField12Action is the only field action here that is given its label by the caller.
        menuAddField.add( 
                new SHPAddField12Action( "シェープにフィールドを追加(対応表2)", 
                        isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField13Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField19Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddField17Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPAddFieldPlateau0Action( isInputBln, this.appMediator ) );

        menuAddField.addSeparator();
        // After the separator come three TIN-based slope actions. They take the same flag as the
        // field actions above.
        menuAddField.add( new SHPSlopePointFromTin0Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPSlopePointFromTin2Action( isInputBln, this.appMediator ) );
        menuAddField.add( new SHPSteepSlopeFromTin0Action( isInputBln, this.appMediator ) );
        menuBar.add( menuAddField );

        // シェープからシェープ
        JMenu menuShpToShp
                = new JMenu( strSymble + "シェープからシェープ" );

        //測地系・座標系変換
        menuShpToShp.add( new SHPTransformBl2XyAction
                ("シェープ BL-XY,XY-BL変換", isInputBln, this.appMediator ) );

        menuShpToShp.add( new SHPTo3DFile0Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPTo3DFile1Action( isInputBln, this.appMediator ) );

        //標高付与計算
        menuShpToShp.add( new TIFFElevFromShpToCsv0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPParallelDisplacement0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add(new SHPAdjustPolygonToLas0Action
                (isInputBln, this.appMediator ) );

        //範囲カット(積集合)
        menuShpToShp.add( new SHPBoolIntersection1Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPBoolIntersection2Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPToOutlineShp0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPToOutlineShp1Action
                ( isInputBln, this.appMediator ) );

        menuShpToShp.add( new SHPErosionRangeInfo0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPMaxDepthOfImmersionXy0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPMaxDepthOfImmersionBl0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPMaxDepthOfImmersionXy1Action
                ( isInputBln, this.appMediator ) );

        menuShpToShp.add( new SHPEquallyDivideRectangleAction
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPPolylineToPolygon0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.addSeparator();

        //図郭系
        menuShpToShp.add( new SHPToSheetShpAction( isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPToSheetShp1Action( isInputBln, this.appMediator ) );
        menuShpToShp.addSeparator();

        //修正削除
        menuShpToShp.add( new SHPApproximatePoly0Action( 
                isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPDeleteRecord1Action(
                isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPDeleteRecord2Action(
                isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPChangeFieldValue1Action( 
                isInputBln, this.appMediator ) );
        menuShpToShp.add( new SHPSetField00Action(
                isInputBln, this.appMediator ) );
        menuShpToShp.addSeparator();

        //一つにする
        menuShpToShp.add(new SHPPluralToSingle0Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add(new SHPPluralToSingle2Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add(new SHPPluralToSingle3Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.add(new SHPPluralToSingle4Action
                ( isInputBln, this.appMediator ) );
        menuShpToShp.addSeparator();

        //べつべつにする
        menuShpToShp.add( new SHPSeparateByRecordValue0Action
                ( isInputBln, this.appMediator ) );//レコード値
        menuShpToShp.addSeparator();
        
        //シェープと同じ範囲のファイルをコピー
        menuShpToShp.add( new SHPCopyFileByPolygon0Action( isInputBln, this.appMediator ));
        // These Copy* classes have no import, so they resolve from the package ixdefen.main
        // itself. If one moves to another package, it needs an import here.
        menuShpToShp.add( new CopyFileSheet0Action(isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileSheet2Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileName0Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileName1Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileToLowercase0Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileToZeroFive0Action( isInputBln, this.appMediator ) );
        menuShpToShp.add( new CopyFileThinOut0Action( isInputBln, this.appMediator ) );

        menuBar.add( menuShpToShp );


        // シェープから変換
        JMenu menuShpToOther
                = new JMenu( strSymble + "シェープから変換" );

        menuShpToOther.add( new SHPToDxf0Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPToDxf3DFace0Action( isInputBln, this.appMediator ) );

        //TIN
        menuShpToOther.add( new SHPShpToTinAction( isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPShpToTin1Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPSheetToSheetTin0Action( isInputBln, this.appMediator ) );

        menuShpToOther.add( new SHPShpToCsv0Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPShpToCsv1Action( isInputBln, this.appMediator ) );
        menuShpToOther.addSeparator();
        menuShpToOther.add( new SHPFieldValueToCsv0Action(
                isInputBln, this.appMediator ) );
        menuShpToOther.add( new SHPFieldValueToImage0Action(
                isInputBln, this.appMediator ) );
        menuShpToOther.addSeparator();

        // GeoJsonFromShp0Action is imported from outside ixdefen.main, but it is built with the
        // same flag and mediator as its neighbours.
        menuShpToOther.add( new GeoJsonFromShp0Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new KMLFromShp0Action( isInputBln, this.appMediator ) );
        menuShpToOther.add( new KMLFromShp1Action( isInputBln, this.appMediator ) );

        //ポリゴンと重なるシェープをカウント
        menuShpToOther.add( new SHPCountOverlapElem0Action(
                "ポリゴンと重なるシェープをカウント", isInputBln, this.appMediator ) );

        menuBar.add( menuShpToOther );


        // 参照
        JMenu menuReference
                = new JMenu( strSymble + "シェープを参照" );

        menuReference.add( new DMAddElemFromShp0Action( isInputBln, this.appMediator ) );

        menuReference.add( new DMFromFolderToFolder25Action( isInputBln, this.appMediator ) );

        menuBar.add( menuReference );


        // PatchJGD
        JMenu menuPatchJgd
                = new JMenu( strSymble + "PatchJGD" );

        menuPatchJgd.add( new SHPPatchJgdToAction( isInputBln, this.appMediator ) );
        menuPatchJgd.add( new SHPPatchJgdFromAction( isInputBln, this.appMediator ) );
        menuPatchJgd.addSeparator();

        menuPatchJgd.add( new SHPPatchJgdToSampling0Action(
                isInputBln, this.appMediator ) );
        // This CSV-to-CSV action sits in the PatchJGD menu, not with the CSV conversions in the
        // シェープへ変換 menu.
        menuPatchJgd.add( new CSVCsvToCsvPatchJgdAction(
                isInputBln, this.appMediator ) );

        menuBar.add( menuPatchJgd );

    }

}
