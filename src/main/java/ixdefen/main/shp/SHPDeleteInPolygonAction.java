/*
 * Deletes, on a background thread, the polylines lying inside a closed polyline the user has
 * selected, splitting polylines that cross its boundary and keeping only their outside pieces.
 * actionPerformed checks the selection and asks for confirmation, spawn starts a thread, process0
 * sets the wait cursor and catches memory exhaustion, and process1 prepares the undo edit and the
 * two result lists. process2 narrows the candidates by layer flags and bounding boxes, and
 * process3 splits or deletes each element. Each change first records the element's prior state in
 * one GeoStateEdit, so a run is undone as a single step.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** 選択されているポリゴンの内部のポリラインを削除する */
public class SHPDeleteInPolygonAction extends AbstractAction {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Used as the menu label (with "..."), as the title of every dialog and as the name of the
     * undo edit.
     */
    private static final String MENU_NAME = "ポリゴン内削除";
    
    /** １個のタイルに含む線分の数 */
    private static final int SEGMENT_PER_TILE = 30;

    private AppMediator appMediator;
    
    /**
     * Running number put before each Checked entry; these instance fields are never reset, so
     * numbering continues across repeated runs of this action object.
     */
    private int consecutiveChecked;
    /**
     * Running number put before each Confirm entry, kept across runs in the same way as
     * consecutiveChecked.
     */
    private int consecutiveConfirm;
    
    public SHPDeleteInPolygonAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }
    
    /**
     * Runs on the event thread. Three guards each show a help dialog and return: nothing selected,
     * a selection that is not an SHPPolyline, or an open polyline. Only after the user confirms
     * does work move to another thread.
     */
    public void actionPerformed(ActionEvent e) {
        
        /* 選択されている図形 */
        Object obj = appMediator.getSelectManager().getSelectedObject();
        if (obj == null) {
            OkHelpDialog.showDialog(
                    MENU_NAME,
                    "ポリゴンが選択されていません",
                    "SHPDeleteInPolygonAction",
                    appMediator.getLandFrame());
            return;
        }
        
        final SHPPolyline shpPolylineRefer;
        if (obj instanceof SHPPolyline) {
            shpPolylineRefer = (SHPPolyline)obj;
        } else {
            OkHelpDialog.showDialog(
                    MENU_NAME,
                    "ポリゴンが選択されていません",
                    "SHPDeleteInPolygonAction",
                    appMediator.getLandFrame());
            return;
        }
        
        if (! shpPolylineRefer.isClosed()) {
            OkHelpDialog.showDialog(
                    MENU_NAME,
                    "選択されているのは、閉じた図形ではありません",
                    "SHPDeleteInPolygonAction",
                    appMediator.getLandFrame());
            return;
        }
        
        // Returning here when the user declines leaves all data untouched; the message also warns
        // that polylines partly overlapping the polygon are left out.
        if (! appMediator.showConfirmDialog(
                MENU_NAME,
                "選択されているポリゴンの内側のポリラインを削除します" +
                "\n表示されていて選択可のシェープデータで、２D表示パネルで見えているポリラインが対照です" +
                "\nただし、ポリラインの一部の線分がポリゴンと重複している場合は対象外です")) {
            
            return;
        }
        
        spawn(shpPolylineRefer);
    }
    
    /**
     * Starts a new thread for each invocation, so the event thread stays free to repaint while the
     * work runs; the parameter is final so the anonymous Runnable can capture it.
     */
    private void spawn(final SHPPolyline shpPolylineRefer) {
        Runnable runnable = new Runnable() {
            public void run() {
                process0(shpPolylineRefer);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
    
    /**
     * Saves the frame cursor before switching to the wait cursor and restores it in finally, so it
     * comes back whether process1 returns normally or fails. Only OutOfMemoryError is caught; it
     * is written to the report, followed by a separator, and shown in a warning dialog.
     */
    private void process0(SHPPolyline shpPolylineRefer) {
        
        final LandReport landReport = appMediator.getLandReport();
        final LandFrame landFrame = appMediator.getLandFrame();
        
        final Cursor saveCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1(shpPolylineRefer);
        } catch (OutOfMemoryError error) {
            // Requests a collection before the report and dialog, which themselves allocate.
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足のためポリゴン内削除が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(saveCursor);
        }
    }
    
    /**
     * Brackets the work with start and end messages in the report and status bar. It hands both
     * result lists to the mediator and registers the undo edit last, after process2 has filled it.
     */
    private void process1(SHPPolyline shpPolylineRefer) {
        
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "ポリゴン内削除開始...");
        appMediator.messageToStatusbar("ポリゴン内削除開始...");
        
        Vector3d offsetVector = appMediator.getOffsetVector();
        
        GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit undoableEdit = new GeoStateEdit(stateInfo, MENU_NAME);
        
        // Checked collects items left unchanged for the user to inspect; Confirm collects elements
        // deleted or newly created.
        CheckInfo checkInfoChecked = new CheckInfo(100);
        CheckInfo checkInfoConfirm = new CheckInfo(100);
        
        process2(shpPolylineRefer, checkInfoChecked, checkInfoConfirm, undoableEdit);
            
        appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
        appMediator.setCheckInfoConfirm(checkInfoConfirm);
        // Redraws only when the Confirm list has entries.
        if (checkInfoConfirm.size() > 0) {
            appMediator.updateDraw();
            appMediator.draw2D();
        }
        
        landReport.report(Reportable.REPORT, "ポリゴン内削除終了");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar("ポリゴン内削除終了");
        
        // When both lists have entries, the Checked panel is shown rather than the Confirm panel.
        if (checkInfoChecked.size() > 0) {
            appMediator.popCoordListPanelChecked();
        } else if (checkInfoConfirm.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }
        
        /* undo 可能なデータとして残す */
        if (undoableEdit != null && ! undoableEdit.isEmpty()) {
            // The edit is closed with end() before it is handed on; an empty edit, from a run that
            // changed nothing, is never added to the undo history.
            undoableEdit.end();
            appMediator.addUndoableEdit(undoableEdit, false);
        }
        
        appMediator.showReportLastRow();
    }
    
    /**
     * Indexes the reference polygon's segments in a CheckSegmentTile laid over its bounding
     * rectangle and sized from its vertex count and SEGMENT_PER_TILE. The per-element tests in
     * process3 then run against this index.
     */
    private void process2(
            SHPPolyline shpPolylineRefer,
            CheckInfo checkInfoChecked,
            CheckInfo checkInfoConfirm,
            GeoStateEdit undoableEdit) {
                
        Polyline3d polylineRefer = shpPolylineRefer.getPolyline3d();
        /* 選択された参照ポリゴンの全体の領域幅 */
        Rect2d areaRefer2d = new Rect2d();
        polylineRefer.getRectangle(areaRefer2d);
        
        CheckSegmentTile checkSegmentTile =
            new CheckSegmentTile(areaRefer2d, polylineRefer.size(), SEGMENT_PER_TILE);
        checkSegmentTile.addPolyline(polylineRefer, shpPolylineRefer);
        
        /* 領域の取得 */
        Rect2d areaTarget2d = null;
        // The target area is the world rectangle shown in the 2D panel. It stays null when there
        // is no panel, and every visibility test below then passes.
        Map2DPanel map2DPanel = appMediator.getMap2DPanel();
        if (map2DPanel != null) {
            areaTarget2d = map2DPanel.getWorldRect();
        }
        // Only layers holding polylines that are both drawable and pickable are searched; point
        // and polygon layers are skipped.
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        for (int i = 0; i < shpDataArray.length; i++) {
            if (shpDataArray[i].isPolyline()) {
                /* 描画可 かつ 選択可 */
                if (shpDataArray[i].isDrawable() && shpDataArray[i].isPickable()) {
                    // Only records still alive are considered; a null array means the layer has
                    // none.
                    SHPRecord[] shpRecordArray = shpDataArray[i].getRecordArrayAlive();
                    if (shpRecordArray != null) {
                        for (int k = 0; k < shpRecordArray.length; k++) {
                            /* ポリゴンとタッチしている */
                            if (areaRefer2d.isIntersect(shpRecordArray[k].getBoundingBox())) {
                                /* 表示領域とタッチしている */
                                if (areaTarget2d == null ||
                                    areaTarget2d.isIntersect(shpRecordArray[k].getBoundingBox())) {
                                                
                                    // Both bounding-box tests only pre-filter. A record whose box
                                    // overlaps the polygon's box can still lie wholly outside it,
                                    // and process3 makes the real decision.
                                    process3(
                                            shpRecordArray[k], shpPolylineRefer, areaTarget2d, checkSegmentTile,
                                            checkInfoChecked, checkInfoConfirm,
                                            undoableEdit);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Handles one record. Each alive element other than the reference is either left alone and
     * listed in Checked (if part of it runs along the polygon's edge), cut with its inside pieces
     * dropped, or deleted whole. At the end the record is flagged if it has become multi-part.
     */
    private void process3(
            SHPRecord shpRecord,
            SHPPolyline shpPolylineRefer,
            Rect2d areaTarget2d,
            CheckSegmentTile checkSegmentTile,
            CheckInfo checkInfoChecked,
            CheckInfo checkInfoConfirm,
            GeoStateEdit undoableEdit) {
        
        SHPElem[] shpElemArray = shpRecord.getShpElemsAlive();
        // A record with no alive elements has nothing to process.
        if (shpElemArray == null) return;
        
        // Set when any element of this record is deleted; it drives the multi-part check at the
        // end.
        boolean deleteFlag = false;
        for (int j = 0; j < shpElemArray.length; j++) {
            SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[j];
            // Compared by identity, so the reference polygon is never cut or deleted even when it
            // sits in a searched layer.
            if (shpPolyline != shpPolylineRefer) {
                Polyline3d polyline = shpPolyline.getPolyline3d();
                int vn = shpPolyline.getCount();
                double[] x = shpPolyline.getX();
                double[] y = shpPolyline.getY();
                double[] z = shpPolyline.getZ();
                /* いずれかの頂点が領域と接触 */
                if (areaTarget2d == null ||
                    areaTarget2d.isInside(vn, x, y)) {
                                
                    // A null result is handled by the else branch, which treats the polyline as
                    // one piece and judges it by its first vertex.
                    ArrayList polylineList2 = checkSegmentTile.getDividedPolyline(vn, x, y, z, false, false);
                    if (polylineList2 != null) {
                        /* 分割 */
                        int n = polylineList2.size();
                        // First pass: if any piece of two or more vertices lies on the polygon's
                        // segments, the whole polyline is left unchanged. It gets a single Checked
                        // entry at that piece's first vertex, and break stops the scan.
                        boolean checked = false;
                        for (int i = 0; i < n; i++) {
                            Polyline3d polyline2 = (Polyline3d)polylineList2.get(i);
                            int vn2 = polyline2.size();
                            if (vn2 >= 2) {
                                double[] x2 = polyline2.getX();
                                double[] y2 = polyline2.getY();
                                double[] z2 = polyline2.getZ();
                                if (checkSegmentTile.isOnSegment(vn2, x2, y2)) {
                                    checked = true;
                                    consecutiveChecked++;
                                    Point3d coord2 = new Point3d(x2[0], y2[0], z2[0]);
                                    checkInfoChecked.addInfo(
                                        "(" + consecutiveChecked + ") " +
                                        shpPolyline.getShpData().getFileName() +
                                        " ポリゴンと一部重複しているので分割しませんでした " +
                                        Fmt.getCoord(coord2, false),shpPolyline, coord2);
                                    break;
                                }
                            }
                        }
                        // Second pass, reached only when no piece overlaps: it rebuilds the
                        // outside pieces as new elements and then deletes the original.
                        if (! checked) {
                            for (int i = 0; i < n; i++) {
                                Polyline3d polyline2 = (Polyline3d)polylineList2.get(i);
                                int vn2 = polyline2.size();
                                if (vn2 >= 2) {
                                    double[] x2 = polyline2.getX();
                                    double[] y2 = polyline2.getY();
                                    double[] z2 = polyline2.getZ();
                                    if (! checkSegmentTile.isOnSegment(vn2, x2, y2)) {
                                        
                                        // A piece's end vertices may sit on the cut, on the
                                        // boundary itself, so the midpoint of its first segment is
                                        // tested instead; for example (0,0)-(2,4) gives (1,2).
                                        double xm = (x2[0] + x2[1]) / 2.0;
                                        double ym = (y2[0] + y2[1]) / 2.0;
                                        
                                        // Pieces outside the polygon are recreated. Inside pieces
                                        // are simply not recreated, which is how they are removed.
                                        if (! Geom2d.isInsideAngle(
                                                xm, ym, shpPolylineRefer.getCount(),
                                                shpPolylineRefer.getX(), shpPolylineRefer.getY(),
                                                false, false)) {
                                            
                                            // Cloning keeps the original element's data and layer;
                                            // setPolyline then replaces only the geometry with the
                                            // piece.
                                            SHPPolyline shpPolylineDivided = (SHPPolyline)shpPolyline.clone();
                                            shpPolylineDivided.setPolyline(polyline2);
                                            
                                            // The state is stored while the clone is marked
                                            // deleted, so undo returns the new piece to deleted.
                                            // Swapping these calls would leave the piece alive
                                            // after undo.
                                            shpPolylineDivided.setDeleted(true);
                                            shpPolylineDivided.storeState(undoableEdit.getPreState());
                                            shpPolylineDivided.setDeleted(false);
                                            shpRecord.addElement(shpPolylineDivided);
                                            
                                            consecutiveConfirm++;
                                            
                                            Point3d coord2 = getReferPoint(polyline2, checkSegmentTile);
                                            checkInfoConfirm.addInfo(
                                                "(" + consecutiveConfirm + ") " +
                                                shpPolylineDivided.getShpData().getFileName() +
                                                " 分割されたポリライン " +
                                                Fmt.getCoord(coord2, false), shpPolylineDivided, coord2);
                                        }
                                    }
                                }
                            }
                            
                            // The original is stored while still alive, then deleted. This happens
                            // even when every piece was inside, in which case the element is
                            // removed entirely.
                            shpPolyline.storeState(undoableEdit.getPreState());
                            shpPolyline.setDeleted(true);
                            deleteFlag = true;
                        }
                    } else {
                        // Not cut by the polygon, so the first vertex alone decides whether the
                        // whole polyline is inside.
                        double xm = x[0];
                        double ym = y[0];
                        
                        if (Geom2d.isInsideAngle(
                                xm, ym, shpPolylineRefer.getCount(),
                                shpPolylineRefer.getX(), shpPolylineRefer.getY(),
                                false, false)) {
                            
                            consecutiveConfirm++;
                            Point3d coord2 = shpPolyline.getReferPoint(true);
                            checkInfoConfirm.addInfo(
                                "(" + consecutiveConfirm + ") " +
                                shpPolyline.getShpData().getFileName() +
                                " ポリゴンの内側で削除 "+
                                Fmt.getCoord(coord2, false), shpPolyline, coord2);
                            
                            // The state is stored before the delete so undo brings the polyline
                            // back.
                            shpPolyline.storeState(undoableEdit.getPreState());
                            shpPolyline.setDeleted(true);
                            deleteFlag = true;
                        }
                    }
                }
            }
        }
        
        /* 分割した場合の再チェック、全て削除済みは除く */
        if (deleteFlag && shpElemArray.length == 1) {
            // The record had one element before and one was deleted. If more than one element is
            // now alive, the cut turned a single-part record into a multi-part one. For example, a
            // line cut into two outside pieces leaves two clones alive, giving two entries under
            // one shared number.
            SHPElem[] shpElemArray2 = shpRecord.getShpElemsAlive();
            if (shpElemArray2 != null && shpElemArray2.length > 1) {
                consecutiveChecked++;
                for (int j = 0; j < shpElemArray2.length; j++) {
                    SHPPolyline shpPolyline = (SHPPolyline)shpElemArray2[j];
                    Point3d coord2 = getReferPoint(shpPolyline.getPolyline3d(), checkSegmentTile);
                    checkInfoChecked.addInfo(
                        "(" + consecutiveChecked + ") " +
                        shpPolyline.getShpData().getFileName() +
                        " 単数パートのレコードが複数パートに " +
                        Fmt.getCoord(coord2, false), shpPolyline, coord2);
                }
            }
        }
    }
    
    /**
     * Picks the location shown for an entry. If any vertex lies on the polygon's segments it
     * returns the first vertex, otherwise the polyline's own reference point.
     */
    private Point3d getReferPoint(Polyline3d polyline, CheckSegmentTile checkSegmentTile) {
        int n = polyline.size();
        double[] x2 = polyline.getX();
        double[] y2 = polyline.getY();
        double[] z2 = polyline.getZ();
        for (int i = 0; i < n; i++) {
            if (checkSegmentTile.isOnSegment(x2[i], y2[i])) {
                return new Point3d(x2[0], y2[0], z2[0]);
            }
        }
        return polyline.getReferPoint(true);
    }
    
} /* class SHPDeleteInPolygonAction */
