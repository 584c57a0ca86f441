/*
 * Builds boundary polygons from a folder of LEM grid files. actionPerformed checks the dialog's
 * input and output folders on the calling thread, then spawn hands the .lem files to a new worker
 * thread. There, process0 wraps the work with the wait cursor, report messages and a progress
 * monitor around process1. process1 runs process2, then publishes check results and updates the
 * scene's reference coordinate. process2 calls process3 for each file, which traces the grid
 * boundary into closed polylines and writes optional per-file SHP and DXF output; all outer
 * polygons are then merged into one combined SHP and DXF, with progress and cancellation flowing
 * through the measure fields inherited from MeasurableAction.
 */
package ixdefen.main.lem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParseData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.net.NetPath;
import ixdefen.net.NetPathUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class LEMToBoundaryPolygonAction
    extends MeasurableAction
{
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "LEMから境界ポリゴンファイル作成";
    private static final double COORD_Z_ZERO = 0.0;
    /**
     * Passed to processBoundary0 together with the network; readLemFile gives every kept point a z
     * of COORD_Z_ZERO, so this value never equals a z value that was read.
     */
    private static final double UNDEF_ELEVATION = -100.0;

    /**
     * Segments-per-tile argument for the NetWork built for each file in process3, next to the
     * fixed 7000.
     */
    private static final int SEGMENT_PER_TILE = 30;

    /**
     * createShpData declares these two field names and saveShp1 fills them for every record, so
     * the two methods must stay in step.
     */
    private static final String FIELD_NAME_ID   = "ID";
    private static final String FIELD_NAME_AREA = "area";

    /**
     * saveDxf1 chooses between these two layers by the sign of each polyline's 2D area; 7 and 5
     * are DXF colour indices.
     */
    private static final String DXF_LAYER_OUTSIDE = "外周";
    private static final String DXF_LAYER_INSIDE = "内周";
    private static final int DXF_COLOR_OUTSIDE = 7;
    private static final int DXF_COLOR_INSIDE  = 5;

    /**
     * Created on the first action and reused afterwards; the worker thread still reads its
     * settings, such as getSaveShp1 and isCodeLand, after it has closed.
     */
    private LEMToBoundaryPolygonDialog lemToBoundaryPolygonDialog;
    /**
     * When true, a missing license only produces a warning; the action still runs.
     */
    private boolean isCheckLicense = true;
    private AppMediator appMediator;

    public LEMToBoundaryPolygonAction( boolean isCheckLicense, AppMediator appMediator )
    {
        super( MENU_NAME + "...");
        this.isCheckLicense = isCheckLicense;
        this.appMediator = appMediator;
    }

    public void actionPerformed( ActionEvent ae )
    {
        if( isCheckLicense && ( ! AppOpt.isLicenseOK()) ){
            appMediator.showWarningDialog( MENU_NAME,
                "ライセンスが設定されていないので、一部のデータを改変します" );
        }
        // Called on every invocation, before the dialog is shown and before the worker thread sets
        // any inherited measure fields.
        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログを生成する
        if( lemToBoundaryPolygonDialog == null ){
            // On first use the dialog is built, packed and centred on the frame; later uses only
            // re-initialize it, so it keeps its position.
            lemToBoundaryPolygonDialog = new LEMToBoundaryPolygonDialog(
                MENU_NAME, appMediator );
            lemToBoundaryPolygonDialog.initialize();
            lemToBoundaryPolygonDialog.pack();
            lemToBoundaryPolygonDialog.setLocationToCenter( landFrame );
        }else{
            lemToBoundaryPolygonDialog.initialize();
        }
        // ダイアログを表示する
        lemToBoundaryPolygonDialog.show();
        // Cancelling the dialog ends the action before any folder checks or report output.
        if( ! lemToBoundaryPolygonDialog.isOK() ){
            return;
        }

        // Each output folder stays null when its path is empty, and null later means that kind of
        // per-file output is skipped.
        File folderShp = null, folderDxf = null;
        // 入力LEMファイルフォルダを取得する
        String folderLemPath = lemToBoundaryPolygonDialog.getOpenLem();

        if( folderLemPath == null || folderLemPath.length() == 0 ){
            appMediator.showWarningDialog( "入力フォルダが指定されていません" );
            return;
        }
        // 入力LEMファイルフォルダの有効性をチェックする
        File folderLem = new File( folderLemPath );
        if( ! folderLem.exists() ){
            appMediator.showWarningDialog( "フォルダ[" + folderLemPath + "]がありません" );
            return;
        }
        if( ! folderLem.isDirectory() ){
            appMediator.showWarningDialog( "フォルダ[" + folderLemPath + "]はフォルダではありません" );
            return;
        }
        // フォルダ内にファイルがあるかチェックする
        File filesLem[] = folderLem.listFiles();
        // listFiles returns null when the folder cannot be listed, so that case is treated like an
        // empty folder.
        if( filesLem == null || filesLem.length == 0 ){
            appMediator.showWarningDialog( "フォルダ[" + folderLemPath + "]にファイルがありません" );
            return;
        }
        // フォルダ内に.lemファイルがあるかチェックする
        ArrayList alLemExtensionFile = new ArrayList( filesLem.length );
        for( int i = 0; i < filesLem.length; i++ ){
            // Only files whose names carry the lem extension are kept; for example a.lem is kept
            // and a.txt is dropped.
            if( StringUtil.isSameExtension( filesLem[i].getName(), "lem" ) ){
                alLemExtensionFile.add( filesLem[i] );
            }
        }
        if( alLemExtensionFile.isEmpty() ){
            appMediator.showWarningDialog( "フォルダ[" + folderLemPath + "]に.lemファイルがありません" );
            return;
        }
        // Copies the raw list into a typed File array in listFiles order; process2 takes the
        // coordinate system of the combined SHP from element 0.
        Object objs[] = alLemExtensionFile.toArray();
        File filesLemExtension[] = new File[ objs.length ];
        System.arraycopy( objs, 0, filesLemExtension, 0, objs.length );

        // 出力SHPフォルダを取得し、有効性をチェックする
        String folderShpPath = lemToBoundaryPolygonDialog.getSaveShp0();
        // Output folders are optional and are only validated when a path was entered.
        if( folderShpPath != null && folderShpPath.length() > 0 ){
            folderShp = new File( folderShpPath );
            if( ! folderShp.exists() ){
                appMediator.showWarningDialog( "フォルダ[" + folderShpPath + "]がありません" );
                return;
            }
            if( ! folderShp.isDirectory() ){
                appMediator.showWarningDialog( "フォルダ[" + folderShpPath + "]はフォルダではありません" );
                return;
            }
        }

        // 出力DXFフォルダを取得し、有効性をチェックする
        String folderDxfPath = lemToBoundaryPolygonDialog.getSaveDxf0();
        if( folderDxfPath != null && folderDxfPath.length() > 0 ){
            folderDxf = new File( folderDxfPath );
            if( ! folderDxf.exists() ){
                appMediator.showWarningDialog( "フォルダ[" + folderDxfPath + "]がありません" );
                return;
            }
            if( ! folderDxf.isDirectory() ){
                appMediator.showWarningDialog( "フォルダ[" + folderDxfPath + "]はフォルダではありません" );
                return;
            }
        }
        // The report panel is shown before the worker starts, so its messages are visible while it
        // runs.
        appMediator.popReportPanel();
        spawn( filesLemExtension, folderShp, folderDxf );
    }

    /**
     * Runs process0 on a new thread and does not join it, so actionPerformed returns while
     * processing continues.
     */
    private void spawn( final File fileLem[], final File folderShp, final File folderDxf )
    {
        Runnable runner = new Runnable(){
            public void run(){
                process0( fileLem, folderShp, folderDxf );
            }
        };
        Thread thread = new Thread( runner );
        thread.start();
    }

    /**
     * The finally block restores the cursor, writes closing reports and sets measureProcessDone
     * whether process1 returns normally, runs out of memory or throws.
     */
    private void process0( File fileLem[], File folderShp, File folderDxf )
    {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report( Reportable.SEPARATOR,
            performance.getMemoryInformation( false ) );
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message( "LEMから境界ポリゴンファイル作成開始..." );
        landReport.report( Reportable.REPORT,
            "LEMから境界ポリゴンファイル作成…");
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursorOld = landFrame.getCursor();
        landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
        appMediator.updateMemoryStatus();
        try{
            MonitorMulti monitor = new MonitorMulti( this, MENU_NAME );
            monitor.spawn( appMediator.getLandFrame() );
            process1( fileLem, folderShp, folderDxf, monitor );
        }catch( OutOfMemoryError e ){
            System.gc();
            landReport.report( Reportable.WARNING,
                "メモリ不足で処理を中断しました");
            landReport.report( Reportable.SEPARATOR, null );
            appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
        }catch( Exception e ){
            e.printStackTrace();
        }finally{
            landFrame.setCursor( cursorOld );
            performance.report( landReport );
            landReport.report( Reportable.REPORT,
                "LEMから境界ポリゴンファイル作成終了" );
            landReport.report( Reportable.SEPARATOR,
                performance.getMemoryInformation( true ) );
            landStatusBar.message( "LEMから境界ポリゴンファイル作成終了" );
            appMediator.showReportLastRow();
            appMediator.updateMemoryStatus();
            // Set last, after all closing reports have been written.
            measureProcessDone = true;
        }
    }

    private void process1(
        final File fileLem[], final File folderShp, final File folderDxf, MonitorMulti monitor )
    {
        LandReport landReport = appMediator.getLandReport();
        // aCheckChecked receives entries from getClosedPolyline0 for every file; after a run that
        // was not cancelled, both lists are handed to appMediator.
        CheckInfo aCheckChecked = new CheckInfo( 1000 );
        CheckInfo aCheckConfirm = new CheckInfo( 1000 );
        Rect3d rectDataBox = new Rect3d();
        // The Z bounds start at -999.0 before process3 expands the box with each file's grid
        // points.
        rectDataBox.minZ = -999.0;
        rectDataBox.maxZ = -999.0;
        process2( fileLem, folderShp, folderDxf, aCheckChecked, aCheckConfirm, rectDataBox );
        if( measureCanceled ){// 処理がキャンセルされた場合
            landReport.report( Reportable.REPORT,
                "処理が途中でキャンセルされました" );
        }else{
            // The accumulated box is added to the scene and its centre used only when no total
            // data box exists yet.
            if( appMediator.getTotalDataBox() == null ){// 全体のデータ範囲が無い場合
                TrunkScene trunkScene = appMediator.getTrunkScene();
                if( trunkScene != null ){
                    trunkScene.addMapRectangle( rectDataBox, false );
                    Point3d refCoord = trunkScene.getCenter();
                    if( refCoord != null ){
                        appMediator.updateRefCoord( refCoord, 0, 0 );
                    }
                }
            }
            // チェック情報リストをセットする
            appMediator.setCheckInfoChecked( aCheckChecked, MENU_NAME );
            appMediator.setCheckInfoConfirm( aCheckConfirm );
            // At most one list panel is shown, and the Checked list takes priority over the
            // Confirm list.
            if( aCheckChecked.size() > 0 ){
                appMediator.popCoordListPanelChecked();
            }else if( aCheckConfirm.size() > 0 ){
                appMediator.popCoordListPanelConfirm();
            }
        }

        // Runs even after cancellation: if the scene still has no centre, the total data box is
        // added and its centre becomes the reference coordinate.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if( trunkScene != null ){
            Point3d refCoord = trunkScene.getCenter();
            if( refCoord == null ){
                Rect3d rectangle = appMediator.getTotalDataBox();
                if( rectangle != null ){
                    trunkScene.addMapRectangle( rectangle, false );
                    refCoord = trunkScene.getCenter();
                }
            }
            if( refCoord != null ){
                appMediator.updateRefCoord( refCoord, 0, 0 );
            }
        }
    }

    /**
     * First loops over the files, then builds the combined output; for i = 2 of 10 files, the
     * progress text reads "3 / 10 " followed by the file name.
     */
    private void process2(
        final File fileLem[], final File folderShp, final File folderDxf,
        CheckInfo aCheckChecked, CheckInfo aCheckConfirm, Rect3d rectDataBox )
    {
        appMediator.getLandReport();
        ArrayList alPolyline3DDxf = new ArrayList( 1000 );
        ArrayList alPolygonOutside = new ArrayList( 1000 );
        measureCountAll = fileLem.length;
        for( int i = 0; i < fileLem.length; i++ ){
            // Cancellation is only checked between files, so a file already started is finished;
            // returning here also skips the combined output.
            if( measureCanceled ){
                return;
            }
            measureCountCurrent = i;
            measureString0 = ( i + 1 ) + " / " + fileLem.length + " " + fileLem[i].getName();
            process3( fileLem[i], folderShp, folderDxf, aCheckChecked, aCheckConfirm, alPolyline3DDxf, alPolygonOutside, rectDataBox );
        }
        String fullNameShp = lemToBoundaryPolygonDialog.getSaveShp1();
        String fullNameDxf = lemToBoundaryPolygonDialog.getSaveDxf1();
        // Stops when there is no DXF name and the combined SHP cannot be written, meaning no outer
        // polygon, no polyline or no SHP name; with a DXF name set but no polygons, the run falls
        // through and stops at the emptiness check below.
        if( ( alPolygonOutside.isEmpty() || alPolyline3DDxf.isEmpty() ||
            fullNameShp == null || fullNameShp.length() <= 0 ) &&
            ( fullNameDxf == null || fullNameDxf.length() <= 0 ) )
        {
            return;
        }
        // Progress is reset to a single step for the combined output.
        measureCountAll = 1;
        measureCountCurrent = 0;
        measureString0 = "全体";
        measureString1 = null;
        // 外周ポリゴンをまとめて、全体のポリゴンを作成する
        if( alPolygonOutside.isEmpty() ){
            return;
        }
        Object objs[] = alPolygonOutside.toArray();
        PolygonOutside polygonOutside[] = new PolygonOutside[ objs.length ];
        System.arraycopy( objs, 0, polygonOutside, 0, objs.length );
        Chk.wrt( "LEMToBoundaryPolygonAction::process2 polygonOutside.length=" + polygonOutside.length );
        // PolygonArea combines every outer polygon from every file; its polylines feed both the
        // combined SHP and the combined DXF.
        PolygonArea polygonArea = new PolygonArea();
        for( int i = 0; i < polygonOutside.length; i++ ){
            polygonArea.add( polygonOutside[i] );
        }
        Polyline3d polyline3D[] = polygonArea.getPolyline3d();

        if( fullNameShp != null && fullNameShp.length() > 0 ){
            int coordSystemNumber = LEMFileUtil.getCoordSystemNumber( fileLem[0] );
            // The merged polylines are rebuilt into PolygonOutside objects so saveShp1 can write
            // one record per polygon.
            PolygonOutside polygonOutside1[] =
                PolygonCheckerUtil.createPolylgonOutside( polyline3D );
            saveShp1( coordSystemNumber, new File( fullNameShp ),
                polygonOutside1 );
        }
        if( fullNameDxf != null && fullNameDxf.length() > 0 ){
            saveDxf1( new File( fullNameDxf ), polyline3D );
        }
    }

    /**
     * Handles one file: read points, build the grid, trace its boundary into a NetWork, turn paths
     * into closed polylines and polygons, then write optional per-file output. When there are no
     * points, no grid or no links, it returns after a Chk message only, so that file adds nothing
     * to the data box or to either list.
     */
    private void process3(
        File fileLem, File folderShp, File folderDxf,
        CheckInfo aCheckChecked, CheckInfo aCheckConfirm, ArrayList alPolyline3DDxf, ArrayList alPolygonOutside, Rect3d rectDataBox )
    {
        LandReport landReport = appMediator.getLandReport();
        Point3s grid[] = readLemFile( fileLem );
        if( grid == null ){
            Chk.wrt( "LEMToBoundaryPolygonAction::process3 null point3s" );
            return;
        }
        RectGridXY aRectGridXY = RectGridXY.createRectGridXY(
            grid, LEMFileUtil.getGridSize( fileLem ) );
        if( aRectGridXY == null ){
            Chk.wrt( "LEMToBoundaryPolygonAction::process3 null rectGridXY" );
            return;
        }
        Rect2d rectSheet = LEMFileUtil.getSheetRect( fileLem, landReport );
        // The network covers the sheet rectangle read from the file.
        NetWork netWork = new NetWork( rectSheet, 7000, SEGMENT_PER_TILE );
        aRectGridXY.processBoundary0( UNDEF_ELEVATION, netWork );
        if( netWork.getLinkCount() == 0 ){
            Chk.wrt( "LEMToBoundaryPolygonAction::process3 netWork zero link size" );
            return;
        }

        // The data box grows only for files whose boundary produced links.
        rectDataBox.expand( grid );
        NetPath netPath[] = netWork.getNetPath();
        if( netPath == null || netPath.length == 0 ){
            ErrorLog.println( "LEMToBoundaryPolygonAction::process3 null netPath" );
        }
        Polyline3d polyline3d[] = new Polyline3d[ netPath.length ];
        for( int i = 0; i < netPath.length; i++ ){
            polyline3d[i] = netPath[i].createPolyline3d();
        }
        // Each path polyline is simplified in 2D with tolerance 1.e-2, passing null reverse flags
        // and a null centre point.
        boolean flagReverse[] = null;
        Point3d pointCentral = null;
        for( int i = 0; i < netPath.length; i++ ){
            polyline3d[i].approximate2D( 1.e-2, flagReverse, true, pointCentral );
        }
        // getClosedPolyline0 returns the closed polylines and records its findings in
        // aCheckChecked.
        Polyline3d polyline3dClosed[] = NetPathUtil.getClosedPolyline0( polyline3d, aCheckChecked );

        ArrayList alPolyline3DFile = new ArrayList( 100 );
        PolygonOutside polygonOutside[] = PolygonCheckerUtil.createPolylgonOutside( polyline3dClosed );
        // Each polygon's polylines go both to this file's list and to the list shared across
        // files, and the polygon itself is kept for merging in process2.
        for( int i = 0; i < polygonOutside.length; i++ ){
            polygonOutside[i].getPolyline3dAll( alPolyline3DFile );
            polygonOutside[i].getPolyline3dAll( alPolyline3DDxf );
            alPolygonOutside.add( polygonOutside[i] );
        }

        if( folderShp != null ){
            saveShp0( fileLem, folderShp, polygonOutside );
        }
        // The per-file DXF is written only when a DXF folder is set and at least one polyline
        // exists.
        if( ! alPolyline3DFile.isEmpty() ){
            Object objs[] = alPolyline3DFile.toArray();
            Polyline3d polyline3d3[] = new Polyline3d[ objs.length ];
            System.arraycopy( objs, 0, polyline3d3, 0, objs.length );
            if( folderDxf != null ){
                saveDxf0( fileLem, folderDxf, polyline3d3 );
            }
        }
    }

    /**
     * Writes to folderShp under the body name from getBodyName plus ".shp", so abc.lem becomes
     * abc.shp.
     */
    private void saveShp0( File fileLem, File folderShp, PolygonOutside polygonOutside[] )
    {
        appMediator.getLandReport();
        String bodyName = StringUtil.getBodyName( fileLem.getName() );
        String fullNameShp = bodyName + ".shp";
        File fileShp = new File( folderShp, fullNameShp );
        int coordSystemNumber = LEMFileUtil.getCoordSystemNumber( fileLem );
        saveShp1( coordSystemNumber, fileShp, polygonOutside );
    }

    /**
     * Writes one record per polygon, with IDs numbered from 1 and the rounded area. Every
     * polyline's direction is reversed before it becomes a part. The .shp and its .prj are written
     * only when hasAliveShape is true.
     */
    private void saveShp1(
        int coordSystemNumber, File fileShp, PolygonOutside polygonOutside[] )
    {
        LandReport landReport = appMediator.getLandReport();
        SHPData shpData = createShpData( fileShp );
        for( int i = 0; i < polygonOutside.length; i++ ){
            double area = polygonOutside[i].getArea();
            // Adds 0.1 away from zero, then truncates: 12.95 becomes 13.05 and then 13, 12.5
            // becomes 12.6 and then 12, and -12.95 becomes -13.
            int areaInt = (int)( area >= 0.0 ? area + 0.1 : area - 0.1 );
            SHPRecord shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeInt( FIELD_NAME_ID, i + 1 );
            shpRecord.setAttributeInt( FIELD_NAME_AREA, areaInt );
            ArrayList alPolyline3d = new ArrayList();
            polygonOutside[i].getPolyline3dAll( alPolyline3d );
            int size = alPolyline3d.size();
            for( int j = 0; j < size; j++ ){
                Polyline3d polyline3d = (Polyline3d)alPolyline3d.get(j);
                // reverse is called on each polyline returned by getPolyline3dAll before it is
                // wrapped.
                polyline3d.reverse();
                SHPPolyline shpPolyline = new SHPPolyline(
                    polyline3d, false, false, shpRecord );
                shpRecord.addElement( shpPolyline );
            }
            shpData.addRecord( shpRecord );
        }
        if( shpData != null && shpData.hasAliveShape() ){
            SHPWriteUtil.writeShpPoly( shpData.getFullName(), shpData, 0, -1,
                false, landReport, false );
            PRJWriter.writePrjFile( shpData.getFullName(),
                coordSystemNumber, landReport );
        }
        appMediator.showReportLastRow();
    }

    /**
     * Declares two numeric fields, each 10 wide with 0 decimals; the offset and second length
     * arrays are left at zero. Shape type 5 is the Shapefile polygon type.
     */
    private SHPData createShpData( File fileShp )
    {
        LandReport landReport = appMediator.getLandReport();
        int fieldCount = 2;
        int fieldSeq = 0;
        String fieldName[] = new String[ fieldCount ];
        char fieldType[] = new char[ fieldCount ];
        int fieldLen[] = new int[ fieldCount ];
        int fieldDec[] = new int[ fieldCount ];
        int fieldOffset[] = new int[ fieldCount ];
        int fieldLen1[] = new int[ fieldCount ];

        fieldName[fieldSeq] = FIELD_NAME_ID;
        fieldType[fieldSeq] = 'N';
        fieldLen[fieldSeq] = 10;
        fieldDec[fieldSeq] = 0;
        // Moves to index 1 for the second field; fieldCount must match the number of fields filled
        // here.
        fieldSeq++;

        fieldName[fieldSeq] = FIELD_NAME_AREA;
        fieldType[fieldSeq] = 'N';
        fieldLen[fieldSeq] = 10;
        fieldDec[fieldSeq] = 0;

        SHPData shpData = new SHPData( 5,
            fileShp.getName(), fileShp.getAbsolutePath(),
            fieldName, fieldType, fieldLen, fieldDec, fieldOffset, fieldLen1, landReport );
        return shpData;
    }

    /**
     * Writes to folderDxf under the body name from getBodyName plus ".dxf".
     */
    private void saveDxf0( File fileLem, File folderDxf, Polyline3d polyline3d[] )
    {
        appMediator.getLandReport();
        String bodyName = StringUtil.getBodyName( fileLem.getName() );
        String fullNameDxf = bodyName + ".dxf";
        File fileDxf = new File( folderDxf, fullNameDxf );
        saveDxf1( fileDxf, polyline3d );
    }

    /**
     * The extents start with minX and maxX set to COORD_Z_ZERO and are then expanded over all the
     * polylines.
     */
    private void saveDxf1( File fileDxf, Polyline3d polyline3d[] )
    {
        LandReport landReport = appMediator.getLandReport();
        Rect3d rectDxf = new Rect3d();
        rectDxf.minX = COORD_Z_ZERO;
        rectDxf.maxX = COORD_Z_ZERO;
        rectDxf.expand( polyline3d, false );
        DXFData dxfData = new DXFData( rectDxf, fileDxf.getName(), fileDxf.getAbsolutePath() );
        // Layer "0" is added alongside the two boundary layers.
        dxfData.addLayer( "0", 7, 0 );
        dxfData.addLayer( DXF_LAYER_OUTSIDE, DXF_COLOR_OUTSIDE, 0 );
        dxfData.addLayer( DXF_LAYER_INSIDE, DXF_COLOR_INSIDE, 0 );
        int countOutside = 0, countInside = 0;
        for( int i = 0; i < polyline3d.length; i++ ){
            // A non-negative 2D area goes to the outer layer, so a zero-area polyline counts as
            // outer; a negative area goes to the inner layer.
            if( polyline3d[i].getArea2D() >= 0.0 ){
                dxfData.addPolyline( polyline3d[i], DXF_LAYER_OUTSIDE ); countOutside++;
            }else{
                dxfData.addPolyline( polyline3d[i], DXF_LAYER_INSIDE ); countInside++;
            }
        }
        // The saved message with the outer and inner counts is reported only when writeToFile
        // returns true.
        if( dxfData.writeToFile( dxfData.getFullName(), null, false, landReport ) ){
            landReport.report( Reportable.REPORT, dxfData.getFullName() +
                "を保存しました 外周=" + countOutside + " 内周=" + countInside );
        }
    }

    /**
     * Filters grid points by their code. -1111 is always dropped, -9999 and -8888 are kept only
     * when their dialog option is set, and every other code is kept only when isCodeLand is set;
     * kept points get z = COORD_Z_ZERO. Returns null on a read failure, when there are no points,
     * or when nothing is kept. With only isCodeLand set, codes "123", "-9999" and "-1111" yield
     * one point.
     */
    private Point3s[] readLemFile( File fileLem )
    {
        LandReport landReport = appMediator.getLandReport();
        boolean isCodeLand = lemToBoundaryPolygonDialog.isCodeLand();
        boolean isCode9999 = lemToBoundaryPolygonDialog.isCode9999();
        boolean isCode8888 = lemToBoundaryPolygonDialog.isCode8888();
        LEMParseData aLEMParseData = new LEMParseData();
        if( ! aLEMParseData.readLemFile( fileLem, landReport ) ){
            return null;
        }
        Point2s grid[] = aLEMParseData.getPoint2s();
        if( grid == null ){
            return null;
        }
        ArrayList alPoint3s = new ArrayList( grid.length );
        for( int i = 0; i < grid.length; i++ ){
            double valueX = grid[i].x;
            double valueY = grid[i].y;
            // Each point's source is cast to String, and compareTo returning 0 means an exact
            // string match.
            String code = (String)grid[i].getSource();
            if( code.compareTo( "-1111" ) == 0 ){ // -1111 は常に除外する
                continue;
            }else if( code.compareTo( "-9999" ) == 0 ){
                if( isCode9999 ){
                    alPoint3s.add( new Point3s( valueX, valueY, COORD_Z_ZERO, code ) );
                }
            }else if( code.compareTo( "-8888" ) == 0 ){
                if( isCode8888 ){
                    alPoint3s.add( new Point3s( valueX, valueY, COORD_Z_ZERO, code ) );
                }
            }else{ // その他のコード
                if( isCodeLand ){
                    alPoint3s.add( new Point3s( valueX, valueY, COORD_Z_ZERO, code ) );
                }
            }
        }
        if( alPoint3s.isEmpty() ){
            return null;
        }
        Object objs[] = alPoint3s.toArray();
        Point3s point3s[] = new Point3s[ objs.length ];
        System.arraycopy( objs, 0, point3s, 0, objs.length );
        return point3s;
    }

}
