/*
 * For slope shape layers, reverses the point order of closed lower-edge lines (CD_HOJYO 12) unless
 * they lie inside a closed upper-edge polygon (CD_HOJYO 11) of the same layer. actionPerformed
 * validates the data and asks for confirmation, then spawn runs process0, process1, process2 and
 * process3 on a new thread. createRectChecker indexes the upper polygons by bounding box so that
 * isInsideUpper can find candidates before an exact containment test. Each reversal first saves
 * the polyline's prior state into a shared GeoStateEdit for undo. Kept and reversed lines are
 * collected into two CheckInfo lists that the mediator shows afterwards.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 共通部分アクション：
 * 下端線ポリゴンを右回りにする
 */
public class CommonRightUnderAction extends AbstractAction {
    /**
     * Serves as the dialog title, the prefix of every report and status message, and the name of
     * the undo edit.
     */
    public static final String MENU_NAME = "下端線ポリゴンを右回り";

    // 仲介者
    private AppMediator  appMediator;

    /** １矩形あたりの最大要素（SHPポリライン）数 */
    private static final int RECTANGLE_PER_TILE = 30;

    /**
     * コンストラクタ
     * @param appMediator App仲介者
     */
    public CommonRightUnderAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクション
     * @param ev イベント
     */
    public void actionPerformed(ActionEvent ev) {
        // シェープデータのチェック
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            String message = "シェープデータがありません";
            appMediator.showWarningDialog(MENU_NAME, message);
            return;
        }

        // 法面シェープデータのチェック
        boolean isFound = false;
        // Only the feature type code is checked here; process2 also requires a CD_HOJYO field, so
        // a layer can pass this check and still be skipped later.
        for (int i = 0; i < shpDataArray.length; i++) {
            if (shpDataArray[i].getFeatureTypeCode() == 10560) {
                isFound = true;
                break;
            }
        }
        if (isFound == false) {
            String message = "法面のシェープデータがありません";
            appMediator.showWarningDialog(MENU_NAME, message);
            return;
        }

        // 確認
        String infoText = "法面について、ポリゴンになっている下端線を右回りにします\n" +
                "ただし、上端線のポリゴンの内側の左回りはそのままにします";
        boolean doExecute = appMediator.showConfirmDialog(MENU_NAME, infoText);
        if (doExecute == false) return;

        // Runs on the event thread before the worker starts, so the report panel is already in
        // front while the work runs.
        appMediator.popReportPanel();
        spawn();
    }

    /**
     * The processing runs on a separate thread so the event thread stays free. The cursor, report
     * and undo calls in process0 and process1 are therefore made from this worker thread.
     */
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run(){
                process0();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void process0() {
        LandFrame mainFrame = appMediator.getLandFrame();

        Cursor defCursor = mainFrame.getCursor();
        Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
        mainFrame.setCursor(waitCursor);
        try {
            process1();
        }
        catch(OutOfMemoryError e) {
            // Only OutOfMemoryError is caught; any other exception ends the thread with no report.
            // The finally block still restores the cursor in either case.
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                    "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            mainFrame.setCursor(defCursor);
        }
    }

    private void process1() {
        Performance perform = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        Vector3d offsetVector = appMediator.getOffsetVector();

        GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit stateEdit = new GeoStateEdit(stateInfo, MENU_NAME);
        CheckInfo checkInfoChecked = new CheckInfo(1000);
        // checkInfoChecked collects lower lines left unchanged because they are inside an upper
        // polygon; checkInfoConfirm collects the lines that were reversed. Its size is the
        // reported count.
        CheckInfo checkInfoConfirm = new CheckInfo(1000);
        process2(checkInfoChecked, checkInfoConfirm, stateEdit);

        int count = checkInfoConfirm.size();
        if (count == 0) {
            landReport.report(Reportable.REPORT,
                    "右回りにした下端線はありません");
        }
        else {
            landReport.report(Reportable.REPORT,
                    "右回りにした下端線の数 = " + checkInfoConfirm.size());
        }

        appMediator.updateDraw();

        perform.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        appMediator.setCheckInfoChecked(checkInfoChecked, MENU_NAME);
        appMediator.setCheckInfoConfirm(checkInfoConfirm);

        // The list of reversed lines takes priority. The list of unchanged lines is shown only
        // when nothing was reversed.
        if (checkInfoConfirm.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }
        else {
            if (checkInfoChecked.size() > 0) {
                appMediator.popCoordListPanelChecked();
            }
        }
        appMediator.updateDraw();
        appMediator.draw2D();

        // storeState is called only just before a reversal, so the edit is non-empty only when at
        // least one line changed. end closes the edit before it is handed to the undo manager.
        if (stateEdit.isEmpty() == false) {
            stateEdit.end();
            appMediator.addUndoableEdit(stateEdit, false);
        }

        appMediator.showReportLastRow();
    }

    private void process2(CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit stateEdit) {
        LandReport landReport = appMediator.getLandReport();

        // シェープデータを順番に検査
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        for (int i = 0; i < shpDataArray.length; i++) {
            if (shpDataArray[i].getFeatureTypeCode() == 10560) {
                // 法面
                if (shpDataArray[i].getDbfData().hasFieldName("CD_HOJYO")) {
                    process3(shpDataArray[i], checkInfoChecked, checkInfoConfirm, stateEdit);
                }
            }
        }
    }

    /**
     * The index is built from this layer alone, so a lower line is compared only with upper
     * polygons from the same file.
     */
    private void process3(SHPData polygonSHPData, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, GeoStateEdit stateEdit) {
        LandReport landReport = appMediator.getLandReport();

        SHPPolyline[] polygonArray = polygonSHPData.getPolylineArray();
        if (polygonArray == null) {
            landReport.report(Reportable.WARNING, "法面シェープデータに図形データがありません");
            return;
        }

        RectChecker rectChecker = createRectChecker(polygonSHPData);
        if (rectChecker == null) return;

        String fileName = polygonSHPData.getFileName();
        Rect2d rectangle = new Rect2d();
        ArrayList searchResult = new ArrayList(10);

        int count2 = 0;
        int count3 = 0;
        for (int i = 0; i < polygonArray.length; i++) {
            // Filters run in order: lower-edge code, then closed ring, then positive area from
            // Geom2d.getArea. A ring whose area is zero or negative is left untouched and appears
            // in neither list.
            if (polygonArray[i].getAttributeInt("CD_HOJYO") != 12) continue;
            if (polygonArray[i].isClosed() == false) {
                continue;
            }

            int pointCount = polygonArray[i].getCount();
            double[] pointBufferX = polygonArray[i].getX();
            double[] pointBufferY = polygonArray[i].getY();
            double[] pointBufferZ = polygonArray[i].getZ();
            double area = Geom2d.getArea(pointCount, pointBufferX, pointBufferY);
            if (area <= 0d) continue;

            // 下端線
            // 上端線のポリゴンの内側にあるか?
            boolean isInside = isInsideUpper(polygonArray[i], rectChecker, rectangle, searchResult);
            if (isInside == true) {
                // 上端線のポリゴンの内側にあれば、「左回り(反時計回り)」を「右回り」に変更しない
                boolean hideFlag = AppOpt.hide(count2++);

                Point3d referPoint = polygonArray[i].getReferPoint(true);
                checkInfoChecked.addInfo(
                        "(" + count2 + ") 上端線ポリゴンの内側にある左回りの下端線 " + Fmt.getCoord(referPoint, hideFlag),
                        hideFlag ? null : polygonArray[i],
                        hideFlag ? null : referPoint
                );
                continue;
            }

            // 上端線のポリゴンの外側にあれば、「右回り(時計回り)」に変更する
            polygonArray[i].storeState(stateEdit.getPreState());
            polygonArray[i].reversePolyline();

            boolean hideFlag = AppOpt.hide(count3++);

            Point3d referPoint = polygonArray[i].getReferPoint(true);
            checkInfoConfirm.addInfo(
                    "(" + count3 + ") 右回りにした下端線 " + Fmt.getCoord(referPoint, hideFlag),
                    hideFlag ? null : polygonArray[i],
                    hideFlag ? null : referPoint
            );
        }
    }

    private boolean isInsideUpper(SHPPolyline checkPoly, RectChecker rectChecker, Rect2d rectangle, ArrayList searchResult) {
        // rectangle and searchResult are buffers shared across calls from process3. The search
        // returns a count, and only that many leading entries are read.
        checkPoly.getRectangle(rectangle);

        int count = rectChecker.getRectByRectangle(rectangle.minX, rectangle.minY, rectangle.maxX, rectangle.maxY,
                searchResult);
        // The bounding-box search only narrows the candidates. A line counts as inside only when
        // Geom2d.isInsideAngle confirms it against at least one candidate polygon's points.
        if (count == 0) return false;

        for (int i = 0; i < count; i++) {
            Rect2s rect = (Rect2s)searchResult.get(i);
            SHPPolyline source = (SHPPolyline)rect.getSource();
            boolean isInside = Geom2d.isInsideAngle(
                    checkPoly.getCount(), checkPoly.getX(), checkPoly.getY(),
                    source.getCount(), source.getX(), source.getY(),
                    false, false
            );
            if (isInside) return true;
        }
        return false;
    }

    private RectChecker createRectChecker(SHPData shpData) {
        SHPPolyline[] polygon1 = shpData.getPolylineArray();
        if (polygon1 == null) return null;

        Rect2d fileRect = shpData.getFileRect();
        // The checker receives its own copy rather than the layer's file rectangle object.
        Rect2d clonedRect = (Rect2d)fileRect.clone();

        // One column per ten polylines in the layer, counting every polyline and not just upper
        // lines. For example, 250 polylines give 25; fewer than 10 give 0.
        int dividedX = polygon1.length / 10;
        RectChecker rectChecker = new RectChecker(clonedRect, dividedX, RECTANGLE_PER_TILE);

        Rect2d rectangle = new Rect2d();

        // 閉じている上端線ポリゴンを「矩形チェッカー」に追加する
        for (int i = 0; i < polygon1.length; i++) {
            // Only closed upper-edge polylines are indexed, and each entry keeps the polyline as
            // its source, which isInsideUpper reads back.
            if (polygon1[i].getAttributeInt("CD_HOJYO") != 11) continue;
            if (polygon1[i].isClosed() == false) continue;

            polygon1[i].getRectangle(rectangle);
            rectChecker.addRect(rectangle.minX, rectangle.minY, rectangle.maxX, rectangle.maxY, polygon1[i]);
        }

        return rectChecker;
    }
}
