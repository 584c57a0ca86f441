/*
 * Deletes shapefile features that lie inside an area, which is either the point list of the
 * currently selected figure or a polygon the user draws on the 2D map. actionPerformed checks that
 * at least one shapefile is both drawable and pickable, then either validates the selected point
 * list or installs a rubberband whose end callback closes the drawn shape. The area is handed to a
 * new thread, which rejects self-intersecting outlines, offsets the ring slightly, triangulates it
 * into a TIN and tests candidates against it. Polygons and polylines are deleted only when every
 * vertex is inside, and points when their coordinate is inside. Each deletion adds one CheckInfo
 * entry and stores its prior state in a single undo edit.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandPolyline;
import ixdefen.swing.Rubberbandable;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class SHPDeleteAction extends AbstractAction 
{
    /**
     * The constructor compares its menuName with these two labels to choose menuType. Any other
     * name is only logged, which leaves menuType at the int default 0, the same value as
     * MENU_TYPE_REFER.
     */
    public static final String MENU_NAME_REFER = "範囲削除(参照)";
    public static final String MENU_NAME_INPUT = "範囲削除(入力)";
    public static final int MENU_TYPE_REFER = 0;
    public static final int MENU_TYPE_INPUT = 1;

    //削除範囲のポリラインをわずかに膨らませる量
    private static final double EXPAND_OFFSET = 0.001;

    /**
     * Used as the dialog title and as the prefix of every report line this action writes.
     */
    private String menuName;
    private int menuType;
    private AppMediator appMediator;

    public SHPDeleteAction(String menuName, AppMediator appMediator )
    {
        // The visible action label is the menu name with "..." appended, so only the field keeps
        // the bare name that the comparisons below need.
        super(menuName + "...");
        this.menuName = menuName;
        this.appMediator = appMediator;
        if ( menuName.compareTo( MENU_NAME_REFER ) == 0 ){
            menuType = MENU_TYPE_REFER;
        } else if ( menuName.compareTo( MENU_NAME_INPUT ) == 0 ){
            menuType = MENU_TYPE_INPUT;
        }else{
            ErrorLog.println("SHPDeleteAction::SHPDeleteAction menuName=" + menuName);
        }
    }

    /**
     * Runs on the Swing event thread and only validates input. Refer mode hands the selected
     * outline straight to spawn; input mode starts a rubberband and returns, and the work resumes
     * in OperationPoly.rubberbandEnded.
     */
    public void actionPerformed( ActionEvent e )
    {
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if ( shpDataArray == null ){
            OkHelpDialog.showDialog( menuName, "シェープファイルがありません", "SHPDeleteAction",
                appMediator.getLandFrame());
            return;
        }
        //1つでも(表示、選択可能)な物があるか
        boolean isEnabled = false;
        // The loop stops at the first shapefile that passes both flags. process4 applies the same
        // two filters, so without such a file nothing could be deleted.
        for ( int ii = 0; ii < shpDataArray.length; ii++ )
        {
            if ( shpDataArray[ii].isDrawable() && shpDataArray[ii].isPickable() ){
                isEnabled = true;
                break;
            }
        }
        if ( isEnabled == false ){
            OkHelpDialog.showDialog( menuName, "表示されて、かつ選択可能なシェープファイルがありません", "SHPDeleteAction",
                appMediator.getLandFrame());
            return;
        }
        LandReport landReport = appMediator.getLandReport();
        SelectManager selectManager = appMediator.getSelectManager();
        switch ( menuType ){
            case MENU_TYPE_REFER: //参照
                Object selectedObject = selectManager.getSelectedObject();
                if ( selectedObject == null ){
                    OkHelpDialog.showDialog(menuName, "参照する図形が選択されていません", "SHPDeleteAction",
                        appMediator.getLandFrame());
                    return;
                }

                // Refer mode needs both a selected object and a point list from the select
                // manager. Only an area of exactly zero is rejected here; a negative signed area
                // is accepted and reversed later in process2.
                Polyline3d polyline3d = selectManager.getPolyline3d();
                if ( polyline3d == null ){
                    OkHelpDialog.showDialog(menuName, "参照する点列が選択されていません", "SHPDeleteAction",
                        appMediator.getLandFrame());
                    return;
                }
                if ( polyline3d.getArea2D() == 0 ){
                    OkHelpDialog.showDialog(menuName, "参照する点列の面積がゼロです", "SHPDeleteAction",
                        appMediator.getLandFrame());
                    return;
                }

                // The selected object is passed on so that processPoly never deletes the reference
                // shape itself.
                spawn(polyline3d, selectedObject);
                break;

            case MENU_TYPE_INPUT: //入力
                landReport.report( Reportable.REPORT, menuName + " シェープを削除する範囲を入力してください" );
                landReport.report( Reportable.REPORT, menuName + " [表示]パネルの選択がチェックされているファイルのシェープについて削除します" );
                appMediator.showReportLastRow();
                // Constructing OperationPoly installs the rubberband on the map panel; no
                // reference is kept because the panel calls back into it.
                new OperationPoly();
                break;

        }
    }

    /**
     * The constructor and rubberbandEnded act on the same panel, taken from getPanelIndex(-1), and
     * undo each other's changes: crosshair cursor push and pop, zoom rectangle off and on,
     * rubberband set and cleared.
     */
    private class OperationPoly implements Rubberbandable 
    {	
        public OperationPoly()
        {
            int panel1 = appMediator.getPanelIndex( -1 );
            Map2DPanel map2DPanel = appMediator.getMap2DPanel( panel1 );
            RubberbandPolyline rubberband = new RubberbandPolyline(2, true, map2DPanel );
            map2DPanel.cursorPushCrosshair();
            map2DPanel.setRubberband(rubberband, this);
            appMediator.setZoomRectEnabled( false );
        }
        public void rubberbandEnded(Rubberband rubberband)
        {
            Polyline2d polyline2d = ((RubberbandPolyline)rubberband).getPolyline2d();

            int panel1 = appMediator.getPanelIndex( -1 );
            Map2DPanel map2DPanel = appMediator.getMap2DPanel( panel1 );
            // The map is restored before process0 runs, so it is back to normal even when process0
            // stops early with a dialog.
            map2DPanel.cursorPopAll();
            appMediator.setZoomRectEnabled( true );
            map2DPanel.setRubberband( null, null );

            process0( polyline2d );
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //ポリラインの確定
    ////////////////////////////////////////////////////////////////////////////////
    private void process0( Polyline2d polyline2d )
    {
        LandReport landReport = appMediator.getLandReport();

        // An empty point list means the drawing was cancelled and is only reported. One or two
        // points give a dialog asking for at least three.
        int ncoords = polyline2d.size();
        if ( ncoords == 0 ){
            landReport.report(Reportable.REPORT, menuName + " 中止されました");
            return;
        }else if ( ncoords < 3 ){
            OkHelpDialog.showDialog(menuName, "３点以上入力してください", "SHPDeleteAction",
                appMediator.getLandFrame());
            return;
        }

        //最後と最初の点列の交点ができるだけ点列の形状を変化させないような点列
        double[] xpe = polyline2d.getX();
        double[] ype = polyline2d.getY();

        // The arrays have one spare slot, but only the first npI = ncoords entries are filled and
        // passed to Polyline3d.
        double[] px = new double[ ncoords + 1 ];
        double[] py = new double[ ncoords + 1 ];
        int npI = ncoords;
        for ( int ii = 0; ii < ncoords; ii++ ){ 
            px[ii] = xpe[ii]; py[ii] = ype[ii];
        }

        //最初の線分と最後の線分が交差するなら
        //最初と最後の点を交点で書き換える
        if ( Geom2d.getIntersection(px[1],py[1], px[0],py[0],
            px[npI-2], py[npI-2], px[npI-1], py[npI-1]) == true )
        {
            px[0] = Geom2d.intersectionX;
            py[0] = Geom2d.intersectionY;
            px[npI-1] = Geom2d.intersectionX;
            py[npI-1] = Geom2d.intersectionY;
        }

        // Built from x and y only; no heights are given for the drawn area.
        Polyline3d polyline3d = new Polyline3d(npI, px, py);
        spawn(polyline3d, null);
    }

    /**
     * process1 runs on a newly started thread so the event thread is not blocked during the
     * search. Nothing waits for the thread; its results reach the user through appMediator.
     */
    private void spawn(final Polyline3d polyline3d, final Object selectedObject )
    {
        Runnable doit = new Runnable() {
            public void run() {
                process1(polyline3d, selectedObject);
            }
        };
        new Thread(doit).start();
    }


    ////////////////////////////////////////////////////////////////////////////////
    //処理１
    ////////////////////////////////////////////////////////////////////////////////
    private void process1(Polyline3d polyline3d, Object selectedObject )
    {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor currentCursor = landFrame.getCursor();
        // The cursor is restored in finally, so it returns to its previous shape even when
        // process2 throws. Only OutOfMemoryError is caught and reported; any other throwable
        // propagates after the cursor is reset.
        landFrame.setCursor(new  Cursor(Cursor.WAIT_CURSOR));
        try{
            process2(polyline3d, selectedObject);
        }catch( OutOfMemoryError err ){
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null );
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }finally{
            landFrame.setCursor(currentCursor);
        }
    }

    //自己交差のチェックと削除処理範囲、TIN作成
    private void process2(Polyline3d polyline3d, Object selectedObject )
    {
        //自己交差のチェック
        double[] px = polyline3d.getX();
        double[] py = polyline3d.getY();
        // The crossing point is again read from static Geom2d fields right after the test. The
        // check entry uses z = -999 and points at the selected object in refer mode or at the
        // outline itself in input mode. The list is shown and the method returns before anything
        // is deleted.
        if( Geom2d.hasSelfIntersection(polyline3d.size(), px, py ) == true ){
            double intersectionX = Geom2d.intersectionX;
            double intersectionY = Geom2d.intersectionY;

            Object pickedObject = appMediator.getSelectManager().getSelectedObject();
            CheckInfo checkInfo = new CheckInfo(1);
            checkInfo.addInfo(0, menuName + "自己交差があり、削除範囲を確定できません " + 
                Fmt.getCoord(intersectionX, intersectionY, -999, false ),
                (menuType == MENU_TYPE_REFER) ? pickedObject : polyline3d,
                new Point3d( intersectionX, intersectionY, -999), 
                (menuType == MENU_TYPE_REFER) ? null : polyline3d );
            appMediator.setCheckInfoConfirm( checkInfo );
            appMediator.popCoordListPanelConfirm();
            return;
        }

        //削除範囲をわずかに膨らませる
        Polyline3d polylineDifference = (Polyline3d)polyline3d.clone();
        // The ring is closed when its first and last points are not strictly equal. It is then
        // reversed if its signed area is negative, so the offset below always starts from the same
        // orientation.
        if( polylineDifference.isClosedStrict() == false ){ //閉じていなければ
            Point3d point = polylineDifference.getFirstPoint();
            polylineDifference.add( point.x, point.y, point.z );
        }
        //面積が負なら向きを反転する
        double area2D = polylineDifference.getArea2D();
        if ( area2D < 0 ){
            polylineDifference.reverse();
        }

        // The output buffers hold twice the input point count. npe is the number of points
        // actually written into them.
        double[] xpe = new double[ polylineDifference.size() * 2 ];
        double[] ype = new double[ polylineDifference.size() * 2 ];
        int npe = Geom2d.getParallelPolyline(polylineDifference.size(), polylineDifference.getX(), polylineDifference.getY(),
            false,
            EXPAND_OFFSET,  //offset
            true,
            xpe, ype );
        //拡張後に自己交差するなら、もとのポリラインで検索する
        if ( Geom2d.hasSelfIntersection( npe, xpe, ype ) == false ){
            polylineDifference = new Polyline3d( npe, xpe, ype );
            if ( polylineDifference.isClosedStrict() == false ){
                Point3d point = polylineDifference.getFirstPoint();
                polylineDifference.add( point.x, point.y, point.z );
            }
        }

        //TINを用意
        Rect2d searchRect2d = new Rect2d();
        polylineDifference.getRectangle( searchRect2d );
        double[] zpe = null;
        TriPointTile tinTile = TINUtil.createLoopTIN(polylineDifference.size(), polylineDifference.getX(), polylineDifference.getY(),
            zpe, searchRect2d, 0 );
        // A null tile means triangulation failed. The warning ends the run before any undo edit or
        // check list is created.
        if ( tinTile == null ){
            appMediator.showWarningDialog( menuName, "入力された点列から検索用のTINが作成できませんでした");
            return;
        }

        process3(searchRect2d, tinTile, selectedObject );
    }


    ////////////////////////////////////////////////////////////////////////////////
    //シェープファイル削除処理
    ////////////////////////////////////////////////////////////////////////////////
    private void process3(Rect2d searchRect2d, TriPointTile tinTile, Object selectedObject )
    {
        LandReport landReport = appMediator.getLandReport();

        // A single undo edit collects the prior state of every element deleted in this run, across
        // all files.
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo preState = new GeoStateInfo( offsetVector );
        GeoStateEdit undoEdit = new GeoStateEdit( preState, menuName );
        // Each deleted element adds exactly one entry, so checkInfo.size() below equals the number
        // of deleted shapes.
        CheckInfo checkInfo = new CheckInfo( 100 ); 
        process4(searchRect2d, tinTile, selectedObject, checkInfo, undoEdit );
        appMediator.setCheckInfoConfirm(checkInfo);
        if ( checkInfo.size() > 0 ){
            appMediator.popCoordListPanelConfirm();
        }
        // The edit is closed and registered only when at least one element stored its state into
        // it, so a run that deletes nothing leaves the undo history unchanged.
        if ( undoEdit.isEmpty() == false ){
            undoEdit.end();
            appMediator.addUndoableEdit( undoEdit, false );
        }
        if ( checkInfo.size() == 0 ){
            landReport.report(Reportable.REPORT, menuName + "削除したシェープはありません");
        }else{
            landReport.report(Reportable.REPORT, menuName + checkInfo.size() + "個のシェープは削除しました");
        }
        appMediator.showReportLastRow();
        appMediator.updateDraw();
        appMediator.draw2D();
    }
    private void process4(Rect2d searchRect2d, TriPointTile tinTile, Object selectedObject, CheckInfo checkInfo, GeoStateEdit undoEdit )
    {
        SHPData[] shpDataArray = appMediator.getShpDataArray();

        // The shapefile array is fetched again on this thread. The same drawable and pickable
        // filters as in actionPerformed decide which files are searched.
        for ( int ii = 0; ii < shpDataArray.length; ii++ )
        {
            //表示設定になっている
            if ( shpDataArray[ii].isDrawable() == false ) continue;
            //選択可能設定になっている
            if ( shpDataArray[ii].isPickable() == false ) continue;

            //ポリゴン、ポリラインの削除
            if ( shpDataArray[ii].isPoly() ){
                processPoly(shpDataArray[ii], searchRect2d, tinTile, selectedObject, checkInfo, undoEdit );
            }else if ( shpDataArray[ii].isPoint() ){
                processPoint( shpDataArray[ii], searchRect2d, tinTile, checkInfo, undoEdit);
            }else{
                ErrorLog.println("SHPDeleteAction::process4 unknown type");
            }

        } //endof ii
    }

    private void processPoly( SHPData shpData, Rect2d searchRect2d, TriPointTile tinTile, Object selectedObject, CheckInfo checkInfo, GeoStateEdit undoEdit )
    {
        //ファイルボックスとの交差を検査
        if ( searchRect2d.isIntersect(shpData.getFileRect() ) == false ){
            return;
        }
        //レコードを取り出す 生きているレコードのみ
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if ( shpRecordArray == null )
        {
            return;
        }

        int ncount = 0;
        for ( int jj = 0; jj < shpRecordArray.length; jj++ )
        {
            //ボックスとの交差を検査
            if ( searchRect2d.isIntersect( shpRecordArray[jj].getBoundingBox() ) == false ) continue;

            //図形を取り出す
            SHPElem[] shpElemArray = shpRecordArray[jj].getShpElemsAlive();

            for ( int kk = 0; kk < shpElemArray.length; kk++ )
            {
                // Poly files are assumed to hold only SHPPolyline elements. The skip compares
                // references; in input mode selectedObject is null, so no element is skipped.
                SHPPolyline elem = (SHPPolyline)shpElemArray[kk];
                if ( elem == selectedObject ) continue; //基準とするシェープは削除しない

                int numOfPoint = elem.getCount();
                double[] px = elem.getX();
                double[] py = elem.getY();
                double[] pz = elem.getZ();
                //ポリゴンの全節点が削除範囲に含まれる場合に有効
                boolean isInside = true;
                // One vertex outside the TIN is enough to keep the shape. Example: a square with
                // three corners inside and one outside is not deleted.
                for ( int ll = 0; ll < numOfPoint; ll++ )
                {
                    if ( tinTile.isInTriangle( px[ll], py[ll] ) == false ){
                        isInside = false;
                        break;
                    }
                }

                if ( isInside ){
                    // ncount restarts at 1 for each file and numbers the deletions in the report
                    // text.
                    ncount++;

                    //削除情報を取得
                    checkInfo.addInfo( 0, menuName + " (" + ncount + ") " + shpData.getFileName() + " 削除 " + elem.getAttributeMessage(), elem, elem.getReferPoint(), new Polyline3d(numOfPoint, px, py, pz) );
                    //current>>pre
                    elem.storeState( undoEdit.getPreState() );
                    //削除
                    elem.setDeleted(true);
                }
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    //ポイントシェープの処理
    ////////////////////////////////////////////////////////////////////////////////
    private void processPoint( SHPData shpData, Rect2d searchRect2d, TriPointTile tinTile, CheckInfo checkInfo, GeoStateEdit undoEdit)
    {
        //レコードを取り出す 生きているレコードのみ
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if ( shpRecordArray == null )
        {
            return;
        }
        int ncount = 0;
        for ( int jj = 0; jj < shpRecordArray.length; jj++ )
        {
            //図形を取り出す
            SHPElem[] shpElemArray = shpRecordArray[jj].getShpElemsAlive();

            for ( int kk = 0; kk < shpElemArray.length; kk++ )
            {
                SHPPoint elem = (SHPPoint)shpElemArray[kk];
                // Points use the addInfo form without a polyline, since a single coordinate has no
                // outline to show. As for polygons, the state is stored into the undo edit before
                // the element is marked deleted.
                if ( tinTile.isInTriangle( elem.getCoordX(), elem.getCoordY() ) == true ){
                    ncount++;
                    checkInfo.addInfo(menuName + " (" + ncount + ") "+shpData.getFileName() + " 削除 " + elem.getAttributeMessage(), elem, elem.getReferPoint() );
                    //current>>pre;
                    elem.storeState( undoEdit.getPreState() );
                    //削除
                    elem.setDeleted(true);
                }
            }
        }
    }

}
