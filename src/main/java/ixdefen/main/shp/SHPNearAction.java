/*
 * Checks polygon and polyline shapes for vertices that share coordinates, either listing them or
 * removing them. A menu action checks that poly shape data exists, shows a dialog of options, and
 * then runs the work on a new thread. The checks run in a fixed order: whole elements whose points
 * all coincide come first, then adjacent points with the same XY. Findings go to a check list,
 * while removals go to a confirm list, and their prior states are gathered into one undoable edit.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * シェープ 連続する同一座標点チェックのメニューアクションクラスです。<br>
 */
public class SHPNearAction extends AbstractAction {

    public static final String MENU_NAME_DELETE = "連続する同一座標点を削除";
    public static final String MENU_NAME_SHAPE_CHECK = "シェープ 連続する同一座標点";

    /**
     * Holds the name without the "..." suffix that the constructor adds to the menu label, and is
     * used in reports, dialogs and the undo title.
     */
    private String menuName;
    private AppMediator appMediator;
    /**
     * Created on the first run and kept after that, so later runs only call initialize() again and
     * keep the dialog's size and position.
     */
    private SHPNearDialog shpNearDialog;

    /**
     * SHPNearAction制御クラスを生成します。
     */
    public SHPNearAction(String name, AppMediator appMediator) {
        super(name + "...");
        this.menuName = name;
        this.appMediator = appMediator;
    }

    // メニュー処理本体
    public void actionPerformed(ActionEvent e) {
        LandReport landReport = appMediator.getLandReport();
        ArrayList shpMediatorList = appMediator.getShpMediatorList();
        if (shpMediatorList == null || shpMediatorList.size() <= 0) {
            String msg = "シェープファイルデータがありません";
            appMediator.showWarningDialog(menuName, msg);
            return;
        }
        // ポリゴンまたはポリラインがあるかチェック
        boolean processFlag = false;
        {
            int nn = shpMediatorList.size();
            for (int ii = 0; ii < nn; ii++) {
                SHPMediator shpM = (SHPMediator) shpMediatorList.get(ii);
                SHPData shpData = shpM.getShpData();
                if (shpData.isPoly()) processFlag = true;
            }
        }
        if (processFlag == false) {
            String msg = "ポリゴンあるいはポリラインシェープがありません";
            appMediator.showWarningDialog(menuName, msg);
            return;
        }
        //-------------------------------------------------------------------
        appMediator.popReportPanel();   // レポートビュー開く
        LandFrame landFrame = appMediator.getLandFrame();
        if (shpNearDialog == null) {
            shpNearDialog = new SHPNearDialog(menuName);
            shpNearDialog.initialize();
            shpNearDialog.pack();
            shpNearDialog.setLocationToCenter(landFrame);
        } else {
            shpNearDialog.initialize();
        }
        shpNearDialog.show();
        // Reads the result only after show() returns; if the dialog was cancelled, nothing is
        // checked.
        if (shpNearDialog.isOK() == false) {
            return;
        }
        appMediator.messageToStatusbar(null);
        spawn();
    }

    // 別スレッドで処理を実行
    private void spawn() {
        // The checks run on a separate thread, so actionPerformed returns while the shapes are
        // still being scanned.
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        (new Thread(runnable)).start();
    }

    private void process0() {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The old cursor is saved and restored in finally, so the wait cursor is removed even when
        // process1 throws.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            process1();
        } catch (OutOfMemoryError e) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            String msg = "メモリ不足で処理を中断しました";
            appMediator.showWarningDialog(msg);
        } finally {
            landFrame.setCursor(cursor);
        }
    }

    private void process1() {
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, menuName + "開始...");
        appMediator.messageToStatusbar(menuName + "開始...");

        // Check results collect in checkInfo, while removals collect in confirmInfo; the two lists
        // are handed to the mediator separately.
        CheckInfo checkInfo = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        // Each removal stores the shape's prior state into this edit before the shape is changed,
        // so a single undo restores every change from this run.
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, menuName + "による修正");

        process2(checkInfo, confirmInfo, geoStateEdit);
        appMediator.setCheckInfoChecked(checkInfo, menuName);
        appMediator.setCheckInfoConfirm(confirmInfo);

        landReport.report(Reportable.REPORT, menuName + "終了");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar(menuName + "終了");
        // The edit is closed and registered for undo only when something was actually removed; if
        // the run only reported findings, only the check list opens.
        if (confirmInfo.size() > 0) {                   // 修正したとき
            appMediator.popCoordListPanelConfirm();     // 確認リストを開く
            appMediator.updateDraw();                   // 描画更新
            // アンドゥ登録
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
            appMediator.getSelectManager().updateInfo();
        } else if (checkInfo.size() > 0) {              // チェックのみのとき
            appMediator.popCoordListPanelChecked();
        }
        appMediator.showReportLastRow();
    }

    private void process2(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        SHPData[] shpData = appMediator.getShpDataArray();
        if (shpData == null) return;
        // The all-same check runs first, and the adjacent-point check skips deleted elements, so
        // elements removed here are not reported again below.
        if (shpNearDialog.isAllSameCheck()) {
            boolean removeFlag = shpNearDialog.isAllSameRemove();
            checkAllSameVertex(shpData, removeFlag, checkInfo, confirmInfo, geoStateEdit); // 全頂点が同じ座標にあるポリゴン・ポリラインチェック
        }
        if (shpNearDialog.isSameVertex3Check()) {
            boolean removeFlag = shpNearDialog.isSameVertex3Remove();
            // 連続する同じXY座標点チェック
            checkSameNextVertex(shpData, removeFlag, checkInfo, confirmInfo, geoStateEdit,appMediator);
        }
    }

    // 全頂点が同じ座標にあるポリゴン・ポリラインチェック
    // removeFlag = true で、全頂点が同じ座標にあるポリゴン・ポリラインを削除
    private void checkAllSameVertex(SHPData[] shpData, boolean removeFlag, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
        LandReport landReport = appMediator.getLandReport();
        for (int ii = 0; ii < shpData.length; ii++) {
            if (shpData[ii].isPoly() == false) continue;
            String fileName = shpData[ii].getFileName();
            ArrayList vectorPolyline = shpData[ii].getPolylineList();
            if (vectorPolyline == null) continue;
            int nn = vectorPolyline.size();
            Object[] objList = vectorPolyline.toArray();
            int cnt = 0;
            // Iterates over an array copy of the polyline list, taken before the loop starts.
            for (int jj = 0; jj < nn; jj++) {
                SHPPolyline shp = (SHPPolyline) objList[jj];
                if (shp.isDeleted() == false) {
                    int size = shp.getCount();
                    if (size > 0) {
                        double[] vx, vy, vz;
                        vx = shp.getX();
                        vy = shp.getY();
                        vz = shp.getZ();
                        double x0 = vx[0];
                        double y0 = vy[0];
                        double z0 = vz[0];
                        boolean sameFlag = true;
                        // A one-point element keeps sameFlag true, so it counts as all-same. The
                        // comparison is exact on X, Y and Z, so a ring of three (1,2,0) points is
                        // flagged, but one point at (1,2,0.001) clears it.
                        if (size > 1) {
                            for (int kk = 1; kk < size; kk++) {
                                if (vx[kk] != x0 || vy[kk] != y0 || vz[kk] != z0) {
                                    sameFlag = false;
                                    break;
                                }
                            }
                        }
                        if (sameFlag == false) continue;
                        Point3d point = new Point3d(x0, y0, z0);
                        // hide receives the count before it is incremented, while the message uses
                        // the incremented value, so numbering starts at (1).
                        boolean hide = AppOpt.hide(cnt++);
                        String msg = "(" + cnt + ") " + fileName + " : ";
                        if (removeFlag) {
                            msg += "全点が同じ座標の要素を削除 : ";
                        } else {
                            msg += "全点が同じ座標の要素 : ";
                        }
                        if (hide) {
                            msg += " 全点数=###";
                        } else {
                            msg += " 全点数=" + size;
                        }
                        msg += " " + Fmt.getCoord(point, hide);
                        if (removeFlag) {
                            // When hide is true, the shape and point are left out of the entry,
                            // and the point count and coordinates in the message are masked.
                            confirmInfo.addInfo(msg, hide ? null : shp, hide ? null : point, fileName);
                            // The state is saved before setDeleted, so the undo edit holds the
                            // shape as it was before it was marked.
                            shp.storeState(geoStateEdit.getPreState());                     // ***** 状態保存
                            shp.setDeleted(true);
                        } else {
                            checkInfo.addInfo(msg, hide ? null : shp, hide ? null : point, fileName);
                        }
                    }
                }
            }
            if (cnt == 0) {
                landReport.report(Reportable.GOODNEWS, fileName + " 全点が同一座標になっている要素はありませんでした");
            } else {
                if (removeFlag) {
                    landReport.report(Reportable.REPORT, fileName + " 全点が同一座標になっている要素を " + cnt + " 個、削除し、[確認リスト]にリストアップしました");
                } else {
                    landReport.report(Reportable.WARNING, fileName + " 全点が同一座標になっている要素を " + cnt + " 個、[チェックリスト]にリストアップしました");
                }
            }
        }
    }

    // 連続する同じXY座標点チェック
    // removeFlag = true で、連続する同一座標の一方の点を削除
    /*package*/ 
    static void checkSameNextVertex(SHPData[] shpData, boolean removeFlag, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit, AppMediator appMediator) {
        LandReport landReport = appMediator.getLandReport();
        for (int ii = 0; ii < shpData.length; ii++) {
            if (shpData[ii].isPoly() == false) continue;
            String fileName = shpData[ii].getFileName();
            ArrayList vectorPolyline = shpData[ii].getPolylineList();
            if (vectorPolyline == null) continue;
            int nn = vectorPolyline.size();
            Object[] objList = vectorPolyline.toArray();
            int cnt = 0;
            for (int jj = 0; jj < nn; jj++) {
                SHPPolyline shp = (SHPPolyline) objList[jj];
                if (shp.isDeleted() == false) {
                    int size = shp.getCount();
                    double[] vx, vy, vz;
                    vx = shp.getX();
                    vy = shp.getY();
                    vz = shp.getZ();
                    for (int kk = 0, k1 = 1; k1 < size; kk++, k1++) {
                        // Only X and Y are compared, through Geom2d.isSame; Z is ignored, and only
                        // the Z of the first point of the pair is recorded.
                        if (Geom2d.isSame(vx[kk], vy[kk], vx[k1], vy[k1])) {
                            boolean hide = AppOpt.hide(cnt++);
                            String msg = "(" + cnt + ") " + fileName + " : ";
                            // Removal happens only when the element has more than two points, so
                            // an element never drops below two points. A matching pair in a
                            // two-point element goes to the check list instead, even when removal
                            // was requested.
                            if (removeFlag && size > 2) {
                                msg += "同一点を削除";
                            }
                            {
                                msg += " " + (kk + 1) + "点目 - " + (k1 + 1) + "点目が同一XY";
                            }
                            // The coordinate is written with Y first and then X.
                            msg += "座標(" + Fmt.fmtX(vy[kk], hide) + ", " + Fmt.fmtX(vx[kk], hide);
                            if (hide) {
                                msg += ") 全点数=###";
                            } else {
                                msg += ") 全点数=" + size;
                            }
                            if (removeFlag && size > 2) {
                                confirmInfo.addInfo(msg, hide ? null : shp, hide ? null : new Point3d(vx[kk],vy[kk],vz[kk]), shp.getFileName());
                                shp.storeState(geoStateEdit.getPreState()); // ***** 状態保存
                                // The second point of the pair is removed, and the first one
                                // stays.
                                shp.removePoint(k1);
                                // The decrements undo the loop's increments, so the next pass
                                // tests the same index pair again with one point fewer. For
                                // example, with size 4 and a match at (0,1), one point is removed,
                                // size becomes 3, and the loop resumes at (0,1), which lets a run
                                // of three equal points shrink to one.
                                size--;
                                kk--;
                                k1--;
                            } else {
                                checkInfo.addInfo(msg, hide ? null : shp, hide ? null : new Point3d(vx[kk],vy[kk],vz[kk]), shp.getFileName());
                            }
                        }
                    }
                }
            }
            if (cnt == 0) {
                landReport.report(Reportable.GOODNEWS, fileName + " 次の点が同一XY座標になっている箇所はありませんでした");
            } else {
                // The summary depends only on removeFlag; it does not depend on whether every
                // match was actually removed.
                if (removeFlag) {
                    landReport.report(Reportable.REPORT, fileName + " 次の点が同一XY座標になっている点を " + cnt + " 箇所、削除し、[確認リスト]にリストアップしました");
                } else {
                    landReport.report(Reportable.WARNING, fileName + " 次の点が同一XY座標になっている点を " + cnt + " 箇所、[チェックリスト]にリストアップしました");
                }
            }
        }
    }
}
