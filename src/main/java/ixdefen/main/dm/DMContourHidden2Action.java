/*
 * Splits contour polylines across all loaded DM data. A modal dialog picks target and reference
 * class codes. A background thread then loads every live reference polyline into a LineSubtract
 * index. For each unhidden target polyline, the index returns difference pieces and spans.
 * Difference pieces get hidden kind 1 and spans become separate ordinary polylines, all recorded
 * in one undoable GeoStateEdit and listed as confirm entries. The dialog must close with OK before
 * spawn, because process2 and process3 read their options from that same dialog instance; work
 * then runs process0, process1, process2, process3 in order.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMContourHidden2Action extends AbstractAction {
    private static final long serialVersionUID = 1L;

    /**
     * Serves as the action label (with "..." appended), the dialog title and the name under which
     * checked results are published.
     */
    private static final String MENU_NAME = "等高線間断区分2";

    private AppMediator appMediator;

    /**
     * Built on first use and kept, so the same instance is shown on later runs and queried by the
     * worker thread afterwards.
     */
    private DMContourHidden2Dialog dmContourHidden2Dialog;

    private int consecutiveChecked = 0;

    /**
     * Running number for confirm entries; process2 sets it back to 0 before each run, so numbering
     * restarts at 1.
     */
    private int consecutiveConfirm = 0;

    public DMContourHidden2Action(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent e) {
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int size = dmMediatorList.size();
        // With no DM data only a message dialog is shown and nothing else happens.
        if (dmMediatorList == null || dmMediatorList.size() <= 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMContourHidden2Dialog", appMediator
                    .getLandFrame());
            return;
        }
        // Per-class-code counts for codes 0 to 9999; the same two arrays are passed for every
        // file, so the dialog sees totals summed over all loaded data.
        int[] classCodeTarget = new int[10000];
        int[] classCodeRefer = new int[10000];
        for (int i = 0; i < size; i++) {
            DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            dmData.getClassCodeCountPolyline(classCodeTarget, classCodeRefer, true, true);
        }
        appMediator.popReportPanel();
        boolean extendDm = appMediator.isExtendDm();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is packed and centred only when first created; later runs just refresh it
        // with the new counts.
        if (dmContourHidden2Dialog == null) {
            dmContourHidden2Dialog = new DMContourHidden2Dialog(MENU_NAME, classCodeTarget, classCodeRefer, extendDm,
                    landFrame, appMediator);
            dmContourHidden2Dialog.initialize(classCodeTarget, classCodeRefer, extendDm);
            dmContourHidden2Dialog.pack();
            dmContourHidden2Dialog.setLocationToCenter(landFrame);
        } else {
            dmContourHidden2Dialog.initialize(classCodeTarget, classCodeRefer, extendDm);
        }
        dmContourHidden2Dialog.setVisible(true);
        // isOK is read once setVisible returns; a cancelled dialog ends the action with no
        // changes.
        if (!dmContourHidden2Dialog.isOK()) {
            return;
        }
        appMediator.messageToStatusbar(null);
        // The check runs on a new thread rather than the event thread that called actionPerformed.
        spawn();
    }

    private void spawn() {
        Runnable body = new Runnable() {
            public void run() {
                process0();
            }
        };
        Thread thread = new Thread(body);
        thread.start();
    }

    private void process0() {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The previous cursor is saved so the finally block can restore it whether process1
        // succeeds or fails.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1();
        } catch (OutOfMemoryError e) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため等高線間断区分2が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(cursor);
        }
    }

    private void process1() {
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "等高線間断区分2開始...");
        appMediator.messageToStatusbar("等高線間断区分2開始...");
        // Both infos start with room for 1000 entries; confirmInfo collects every change made by
        // process3.
        CheckInfo checkedInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, "等高線間断区分2による修正");
        process2(checkedInfo, confirmInfo, geoStateEdit);
        appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
        appMediator.setCheckInfoConfirm(confirmInfo);
        landReport.report(Reportable.REPORT, "等高線間断区分2終了");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar("等高線間断区分2終了");
        // The edit is ended and pushed to undo only when at least one confirm entry exists, so a
        // run that changed nothing leaves the undo history untouched.
        if (confirmInfo.size() > 0) {
            appMediator.popCoordListPanelConfirm();
            appMediator.updateDraw();
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
            appMediator.getSelectManager().updateInfo();
        } else if (checkedInfo.size() > 0) {
            appMediator.popCoordListPanelChecked();
        }
        appMediator.showReportLastRow();
    }

    private void process2(CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        // Flags are indexed directly by class code, so any polyline class code outside 0 to 9999
        // throws ArrayIndexOutOfBoundsException here or in process3.
        boolean[] classCodeTarget = new boolean[10000];
        boolean[] classCodeRefer = new boolean[10000];
        dmContourHidden2Dialog.getClassCodeTarget(classCodeTarget);
        dmContourHidden2Dialog.getClassCodeRefer(classCodeRefer);
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int size = dmMediatorList.size();
        // The bounding box and vertex total cover every file, so one LineSubtract index spans all
        // loaded data.
        Rect3d boundingBox = new Rect3d();
        int vpointsNum = 0;
        for (int i = 0; i < size; i++) {
            DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            boundingBox.union(dmData.getBoundingBox());
            vpointsNum += dmData.getVertexCount(false);
        }
        // With fewer than 4 vertices in total the check is skipped, but process1 still reports the
        // start and end and publishes the empty infos.
        if (vpointsNum < 4) {
            return;
        }
        // Only the x and y extents are passed on; z is dropped for the index bounds.
        Rect2d bbox = new Rect2d(boundingBox.minX, boundingBox.minY, boundingBox.maxX, boundingBox.maxY);
        LineSubtract lineSubtract = new LineSubtract(bbox, vpointsNum, true);
        for (int i = 0; i < dmMediatorList.size(); i++) {
            DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            Object[] dmElement = dmData.getElementArray();
            int length = dmElement.length;
            for (int j = 0; j < length; j++) {
                if (!(dmElement[j] instanceof DMPolyline)) {
                    continue;
                }
                DMPolyline dmpolyline = (DMPolyline) dmElement[j];
                // Deleted polylines and those whose class code is not flagged as reference never
                // enter the index.
                if (dmpolyline.isDeleted() || !classCodeRefer[dmpolyline.getClassCode()]) {
                    continue;
                }
                int count = dmpolyline.getCount();
                double[] x = dmpolyline.getX();
                double[] y = dmpolyline.getY();
                double[] z = dmpolyline.getZ();
                lineSubtract.addPolyline(count, x, y, z, dmpolyline);
            }
        }
        consecutiveConfirm = 0;
        consecutiveChecked = 0;
        process3(lineSubtract, classCodeTarget, checkedInfo, confirmInfo, geoStateEdit);
    }

    // Parts of target polylines returned as differences get hidden kind 1; the remaining spans
    // are split off as separate ordinary polylines.
    private void process3(LineSubtract lineSubtract, boolean[] classCodeTarget, CheckInfo checkedInfo,
            CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        // The dialog's 3D option is forwarded to every getSubtractPolyline call.
        boolean dimension3D = dmContourHidden2Dialog.isDimension3D();
        Vector3d offsetvector = appMediator.getOffsetVector();
        // The same two lists are reused as output for every target polyline.
        ArrayList subtractspans = new ArrayList(100);
        ArrayList subtractdiff = new ArrayList(100);
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        int size = dmMediatorList.size();
        for (int i = 0; i < size; i++) {
            DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            DMScene dmScene = dmMediator.getDmScene();
            String fileName = dmData.getFileName();
            Object[] dmElement = dmData.getElementArray();
            int length = dmElement.length;
            for (int j = 0; j < length; j++) {
                if (!(dmElement[j] instanceof DMPolyline)) {
                    continue;
                }
                DMPolyline dmpolyline = (DMPolyline) dmElement[j];
                if (dmpolyline.isDeleted() || !classCodeTarget[dmpolyline.getClassCode()]) {
                    continue;
                }
                // Only polylines with hidden kind 0 are compared; ones already marked hidden are
                // left as they are.
                if (dmpolyline.getHiddenKind() == 0) {
                    int count = dmpolyline.getCount();
                    double[] x = dmpolyline.getX();
                    double[] y = dmpolyline.getY();
                    double[] z = dmpolyline.getZ();
                    if (lineSubtract.getSubtractPolyline(count, x, y, z, dimension3D, subtractspans, subtractdiff)) {
                        boolean check = false;
                        int spanSize = subtractspans.size();
                        int diffSize = subtractdiff.size();
                        // An empty result logs an error line only; no state is stored and no entry
                        // is added.
                        if (spanSize == 0 && diffSize == 0) {
                            ErrorLog.println("DMContourHidden2Action::process3 same diff zero");
                        } else if (diffSize == 1 && spanSize == 0) {
                            // A single difference piece with no spans marks the whole polyline in
                            // place. hide receives the counter before the increment and addInfo
                            // the value after, e.g. counter 0 gives hide(0) and entry number 1.
                            check = AppOpt.hide(consecutiveConfirm++);
                            Point3d referPoint = dmpolyline.getReferPoint(true);
                            // The state is stored before setHiddenKind, so the edit's pre-state
                            // holds the polyline as it was.
                            dmpolyline.storeState(geoStateEdit.getPreState());
                            dmpolyline.setHiddenKind(1, true);
                            confirmInfo.addInfo(consecutiveConfirm, fileName + " : 間断区分を設定 " + DMInfo.getMessage(dmpolyline, false)
                                    + " " + Fmt.getCoord(referPoint, dmpolyline.is3D(), check), check ? null : dmpolyline,
                                    check ? null : referPoint);
                        } else {
                            // The original element keeps the first piece: the first difference
                            // piece if there is one, otherwise the first span, whose hidden kind
                            // stays 0.
                            check = AppOpt.hide(consecutiveConfirm++);
                            dmpolyline.storeState(geoStateEdit.getPreState());
                            Polyline3d polyline = null;
                            if (diffSize > 0) {
                                polyline = (Polyline3d) subtractdiff.get(0);
                                dmpolyline.setPolyline(polyline);
                                Point3d referPoint = dmpolyline.getReferPoint(true);
                                dmpolyline.setHiddenKind(1, true);
                                confirmInfo.addInfo(consecutiveConfirm, fileName + " : 間断区分を設定 "
                                        + DMInfo.getMessage(dmpolyline, false) + " "
                                        + Fmt.getCoord(referPoint, dmpolyline.is3D(), check), check ? null : dmpolyline,
                                        check ? null : referPoint);
                                // Removing the reused piece and updating the size means the loops
                                // below create clones only for the remaining pieces.
                                subtractdiff.remove(0);
                                diffSize = subtractdiff.size();
                            } else if (spanSize > 0) {
                                polyline = (Polyline3d) subtractspans.get(0);
                                dmpolyline.setPolyline(polyline);
                                subtractspans.remove(0);
                                spanSize = subtractspans.size();
                                Point3d referPoint = dmpolyline.getReferPoint(true);
                                confirmInfo.addInfo(consecutiveConfirm, fileName + " : 重なってない部分を分離 "
                                        + DMInfo.getMessage(dmpolyline, false) + " "
                                        + Fmt.getCoord(referPoint, dmpolyline.is3D(), check), check ? null : dmpolyline,
                                        check ? null : referPoint);
                            }
                            dmpolyline.getSceneType();
                            // Example: 2 difference pieces and 1 span give the original the first
                            // piece as entry n, then one hidden clone also numbered n, then one
                            // ordinary clone numbered confirmInfo.size()+1.
                            for (int ii = 0; ii < diffSize; ii++) {
                                polyline = (Polyline3d) subtractdiff.get(ii);
                                // Each extra piece is a clone of the original, so it keeps the
                                // original's attributes with only its geometry and hidden kind
                                // replaced.
                                DMPolyline addpolyline = (DMPolyline) dmpolyline.clone();
                                addpolyline.setPolyline(polyline);
                                Point3d referPoint = addpolyline.getReferPoint(true);
                                addpolyline.setHiddenKind(1, false);
                                confirmInfo.addInfo(consecutiveConfirm, fileName + " : 間断区分を設定 "
                                        + DMInfo.getMessage(addpolyline, false) + " "
                                        + Fmt.getCoord(referPoint, addpolyline.is3D(), check), check ? null : addpolyline,
                                        check ? null : referPoint);
                                // Scene lines are created only when the file has a DMScene; the
                                // flag passed is true here for hidden pieces and false in the span
                                // loop.
                                if (dmScene != null) {
                                    DMColorTable dmColorTable = dmData.getDmColorTable();
                                    LinesProxy lobjs = dmScene.addPolyline(polyline.size(), polyline.getX(), polyline.getY(),
                                            polyline.getZ(), 0.0, dmpolyline.getClassCode(), 3, true, dmColorTable,
                                            offsetvector);
                                    addpolyline.setLinesProxy(lobjs);
                                    addpolyline.setDmScene(dmScene);
                                }
                                // The clone is inserted with the original passed as its reference
                                // element.
                                dmData.addElement(addpolyline, dmpolyline);
                                // The clone is marked deleted just while its state is stored, so
                                // the pre-edit snapshot records it as absent; it is then set back
                                // to not deleted.
                                addpolyline.setDeleted(true);
                                addpolyline.storeState(geoStateEdit.getPreState());
                                addpolyline.setDeleted(false);
                            }
                            // Span clones get hidden kind 0 and become ordinary polylines.
                            for (int ii = 0; ii < spanSize; ii++) {
                                polyline = (Polyline3d) subtractspans.get(ii);
                                DMPolyline addpolyline = (DMPolyline) dmpolyline.clone();
                                addpolyline.setPolyline(polyline);
                                addpolyline.setHiddenKind(0, false);
                                if (dmScene != null) {
                                    DMColorTable dmColorTable = dmData.getDmColorTable();
                                    LinesProxy lobjs = dmScene.addPolyline(polyline.size(), polyline.getX(), polyline.getY(), polyline
                                            .getZ(), 0.0, dmpolyline.getClassCode(), 3, false, dmColorTable, offsetvector);
                                    addpolyline.setLinesProxy(lobjs);
                                    addpolyline.setDmScene(dmScene);
                                }
                                dmData.addElement(addpolyline, dmpolyline);
                                addpolyline.setDeleted(true);
                                addpolyline.storeState(geoStateEdit.getPreState());
                                addpolyline.setDeleted(false);
                                Point3d referPoint = addpolyline.getReferPoint(true);
                                // Span entries are numbered from the current list size rather than
                                // from consecutiveConfirm, so each gets its own number after the
                                // entries already added.
                                confirmInfo.addInfo(confirmInfo.size() + 1, fileName + " : 重なっていない部分を分離 "
                                        + DMInfo.getMessage(addpolyline, false) + " "
                                        + Fmt.getCoord(referPoint, addpolyline.is3D(), check), check ? null : addpolyline,
                                        check ? null : referPoint);
                            }
                        }
                    }
                }
            }
        }
    }

}
