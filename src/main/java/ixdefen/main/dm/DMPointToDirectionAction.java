/*
 * Converts the DM point records whose class codes are selected into direction records.
 * actionPerformed counts class codes over every DM mediator, shows the selection dialog, turns the
 * choice into a boolean table indexed by class code, and starts a new thread to do the work. On
 * that thread, process0 sets a wait cursor and handles running out of memory, and process1 reports
 * start and end and collects the changes into one GeoStateEdit. process2 to process4 walk each DM
 * data's points; for each selected point they add a direction, attach it to the scene when one
 * exists, and mark the point deleted. The edit is registered as one undoable edit only when it
 * holds changes.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 点(E5)を方向(E6)に変更
 */
public class DMPointToDirectionAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    /**
     * メニュー名
     */
    private static final String MENU_NAME = "点(E5)を方向(E6)に変更";
    // ------------------------------------------------
    // instance変数
    /**
     * アプリケーション共通データ
     */
    private AppMediator appMediator;
    /**
     * 点(E5)を方向(E6)に変更 ダイアログ
     */
    private DMPointToDirectionDialog dmPointToDirectionDialog;
    /**
     * 連番
     */
    private int consecutive;

    /**
     * 点(E5)を方向(E6)に変更コンストラクタ
     * @param appMediator アプリケーション共通データ
     */
    public DMPointToDirectionAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * 点(E5)を方向(E6)に変更
     * @param e アクションイベントオブジェクト
     */
    public void actionPerformed(ActionEvent e) {
        ArrayList mediatorList = appMediator.getDmMediatorList();
        int mediatorSize = mediatorList.size();
        // With no DM mediator loaded, a help dialog is shown and nothing else happens.
        if (mediatorSize == 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません",
                    "DMPointToDirectionDialog", appMediator.getLandFrame());
            return;
        }
        // レポート出力パネルを前面に表示する
        appMediator.popReportPanel();

        int[] countPoint = new int[10000];
        int[] countAnnotation = new int[10000];
        // 点選択ラジオボタンの右に付記する
        DMMediator mediator;
        // The counts from every mediator are added into the same pair of arrays, so each entry is
        // the total across all loaded files.
        for (int i = 0; i < mediatorSize; i++) {
            mediator = (DMMediator) mediatorList.get(i);
            mediator.getDmData().getClassCodeCountPoint(countPoint, countAnnotation, true);
        }
        // The total sums both arrays over every class code. For example, counts of 0 everywhere
        // give total 0, which stops the action with a message before the dialog opens.
        int total = 0;
        for (int i = 0; i < countPoint.length; i++) {
            total += countPoint[i] + countAnnotation[i];
        }
        if (total == 0) {
            OkHelpDialog.showDialog(MENU_NAME, "点(E5)がありません",
                    "DMPointToDirectionDialog", appMediator.getLandFrame());
            return;
        }
        boolean isExtendDm = appMediator.isExtendDm();
        // (1)対象点・方向の選択ダイアログを開く
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is created and centred only once. Later runs reuse it and only refresh it
        // with the new counts.
        if (dmPointToDirectionDialog == null) {
            dmPointToDirectionDialog = new DMPointToDirectionDialog(MENU_NAME,
                    countPoint, countAnnotation, isExtendDm, landFrame);
            dmPointToDirectionDialog.initialize(countPoint, countAnnotation,
                    isExtendDm);
            dmPointToDirectionDialog.pack();
            dmPointToDirectionDialog.setLocationToCenter(landFrame);
        } else {
            dmPointToDirectionDialog.initialize(countPoint, countAnnotation,
                    isExtendDm);
        }

        dmPointToDirectionDialog.show();

        // isOK is read after show returns, and a cancel leaves all data unchanged.
        if (!dmPointToDirectionDialog.isOK()) {
            // キャンセルボタンの時
            return;
        }
        boolean[] targetCode = new boolean[10000];
        // Selecting all marks only the codes that have a nonzero count. For example, index 5 with
        // countPoint 0 and countAnnotation 0 stays false.
        if (dmPointToDirectionDialog.isTargetAll()) {
            // 全て選択された場合は、点数のある分類コードのみ選択されたとする。
            for (int i = 0; i < 10000; i++) {
                if ((countPoint[i] > 0) ||
                        (countAnnotation[i] > 0)) {
                    targetCode[i] = true;
                }
            }
        } else {
            // 選択状態を取得
            dmPointToDirectionDialog.getSelectedCodes(targetCode);
        }
        appMediator.messageToStatusbar(null);
        spawn(targetCode);
    }

    /**
     * 別スレッドで点(E5)を方向(E6)に変更 処理を実行する
     * @param[in] targetCode 対象点の分類コード
     */
    private void spawn(final boolean[] targetCode) {
        // ダイアログで選択された処理
        Runnable worker = new Runnable() {
            public void run() {
                process0(targetCode);
            }
        };
        // The work runs on a new thread so actionPerformed returns at once. The dialog's angle is
        // read later, from that thread, in process3.
        new Thread(worker).start();
    }

    /**
     * 点(E5)を方向(E6)に変更 処理
     * @param[in] targetCode 対象点の分類コード
     */
    private void process0(boolean[] targetCode) {
        // 処理中は待ちカーソルにする
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor oldCursor = landFrame.getCursor();
        // The previous cursor is restored in the finally block, so the wait cursor is cleared even
        // when memory runs out.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1(targetCode);
        } catch (OutOfMemoryError outOfMemoryError) {
            // Running out of memory is reported as a warning, followed by a separator and a
            // warning dialog, instead of ending the worker thread with the error.
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                    "メモリ不足のため点(E5)を方向(E6)に変更が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(oldCursor);
        }
    }

    /**
     *  点(E5)を方向(E6)に変更 処理
     * @param[in] targetCode 対象点の分類コード
     */
    private void process1(boolean[] targetCode) {
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        CheckInfo confirm = new CheckInfo(100);
        Vector3d offset = appMediator.getOffsetVector();
        // The pre-state is built from the current offset vector. Every point and direction changed
        // below stores its prior state into it through geoEdit.
        GeoStateInfo preState = new GeoStateInfo(offset);
        GeoStateEdit geoEdit = new GeoStateEdit(preState, MENU_NAME);
        // (2)選択された各点に対して...
        process2(targetCode, confirm, geoEdit);
        // The confirm list is handed over even when it is empty. A redraw and the coordinate list
        // panel happen only when at least one point was converted.
        appMediator.setCheckInfoConfirm(confirm);
        if (confirm.size() > 0) {
            appMediator.updateDraw();
        }
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // 最後に確定座標リストを出力
        if (confirm.size() > 0) {
            appMediator.popCoordListPanelConfirm();
        }
        if (geoEdit != null) {
            // Only an edit that recorded changes is ended and added to the undo history.
            if (!geoEdit.isEmpty()) {
                geoEdit.end();
                appMediator.addUndoableEdit(geoEdit, false);
            }
        }
        appMediator.showReportLastRow();
    }

    /**
     * 点(E5)を方向(E6)に変更 処理
     * @param[in] targetCode 対象点の分類コード
     * @param[in] confirm 確定
     * @param[in] geoEdit ジオメトリの状態編集
     */
    private void process2(boolean[] targetCode, CheckInfo confirm,
            GeoStateEdit geoEdit) {
        ArrayList mediatorList = appMediator.getDmMediatorList();
        int size = mediatorList.size();
        DMMediator mediator;
        for (int i = 0; i < size; i++) {
            mediator = (DMMediator) mediatorList.get(i);
            process3(targetCode, mediator.getDmData(), confirm, geoEdit);
        }
    }

    /**
     * 点(E5)を方向(E6)に変更 処理
     * @param[in] targetCode 対象点の分類コード
     * @param[in] dmData Mデータ
     * @param[in] confirm 確定
     * @param[in] geoEdit ジオメトリの状態編集
     */
    private void process3(boolean[] targetCode, DMData dmData,
            CheckInfo confirm, GeoStateEdit geoEdit) {
        // The point array is typed as Object[], so each element is cast to DMPoint before its
        // class code is checked.
        Object[] pointArray = dmData.getPointArray();
        if (pointArray == null) {
            return;
        }
        // Numbering restarts for each DM data.
        consecutive = 0;
        DMPoint point;
        // The dialog angle is in degrees and is converted once per file.
        double radian = Math.toRadians(dmPointToDirectionDialog.getAngle());
        for (int i = 0; i < pointArray.length; i++) {
            point = (DMPoint) pointArray[i];
            // The class code indexes targetCode directly, so it must be below 10000.
            if (!targetCode[point.getClassCode()]) {
                // 処理しない対象点
                continue;
            }
            process4(point, radian, confirm, geoEdit);
        }
    }

    /**
     * 点(E5)を方向(E6)に変更 処理
     * @param[in] point 対象点(DMPointクラス)
     * @param[in] radian 角度（ラジアン）
     * @param[in] confirm 確定
     * @param[in] geoEdit ジオメトリの状態編集
     */
    private void process4(DMPoint point, double radian,
            CheckInfo confirm, GeoStateEdit geoEdit) {
        int classCode = point.getClassCode();
        DMData dm = point.getDmData();
        int mapLevel = dm.getMapLevel();
        ArrayList symbolBase[][] = appMediator.getSymbolList(mapLevel);
        // The symbol polylines are chosen by class code, figure kind and the map level of the
        // point's own DM data.
        Polyline2d[] table = DMInfo.getPointSymbol(classCode,
                point.getFigureKind(), mapLevel, symbolBase);
        double upShift = 5.0;
        // The direction's second point lies 5 units from the point along the angle, at the same Z.
        // For example, 90 degrees gives x≈0 and y=5, so the end is (X, Y+5, Z).
        double x = upShift * Math.cos(radian);
        double y = upShift * Math.sin(radian);
        // 方向の情報を作成
        DMDirection direction = new DMDirection(
                classCode, point.getFigureKind(),
                point.getPreciseKind0(), point.getPreciseKind1(),
                point.getHiddenKind(), point.getDateGet(),
                point.getCoordX(), point.getCoordY(), point.getCoordZ(),
                point.getCoordX() + x,
                point.getCoordY() + y,
                point.getCoordZ(),
                point.is3D(),
                table, dm);
        // DMデータに方向を追加
        dm.addElement(direction, point);
        Vector3d offset = appMediator.getOffsetVector();

        // -------------------------------------------
        // 点から方向へ
        int dimension = direction.is3D() ? 3 : 2;
        DMScene scene = point.getDmScene();
        // Scene objects are created only when the point has a scene. The symbol proxy is added
        // only when the direction yields symbol polylines.
        if (scene != null) {
            DMColorTable table0 = dm.getDmColorTable();
            direction.setLinesProxy(
                    scene.addPoint(
                            direction.getCoordX(),
                            direction.getCoordY(),
                            direction.getCoordZ(),
                            direction.getUpShift(),
                            classCode, dimension, table0, offset));
            Polyline3d lines[] = direction.getSymbolPolylines(true);
            if (lines != null) {
                direction.setSymbolProxy(
                        scene.addSymbol(
                                lines, classCode, dimension, table0));
            }
            direction.setDmScene(scene);
        }

        // 方向の情報作成後、点を削除状態にする
        point.storeState(geoEdit.getPreState());
        point.setDeleted(true);
        // 方向は削除状態で保存してから未削除の状態にする
        direction.setDeleted(true);
        direction.storeState(geoEdit.getPreState());
        direction.setDeleted(false);

        // The post-increment makes the message number 1-based, so the first converted point in a
        // file is listed as "(1)".
        AppOpt.hide(consecutive++);
        confirm.addInfo("(" + consecutive + ") 点(E5)を方向(E6)に変更" +
                " " + dm.getFileName() + " " + DMInfo.getMessage(direction, false),
                direction, direction.getReferPoint());
    }
}
