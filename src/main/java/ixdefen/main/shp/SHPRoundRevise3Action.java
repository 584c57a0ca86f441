/*
 * Adjusts coordinates in every shapefile of a target folder against the same-named shapefile in a
 * reference folder, then writes each result under the same name to an output folder.
 * actionPerformed checks the license, shows the settings dialog and starts a background thread. On
 * that thread, process0 through process3 walk the files. For each file, process4 repeats up to
 * five optional steps until they stop producing changes. The dialog supplies folders, tolerances
 * and step switches. The steps share the consecutiveConfirm counter and the inherited progress
 * fields, so they must run one after another.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**SHP形式ファイルの座標ずれ対応3処理を行う操作アクション
 */
public class SHPRoundRevise3Action extends MeasurableAction {
    private static final long serialVersionUID = 1L;

    /**メニュー名称*/
    private static final String MENU_NAME = "座標のずれ対応3";

    /**１区画当たりの目標設定点数*/
    private static final int POINT_PER_TILE = 30;

    /**１区画当たりの目標設定線分数*/
    private static final int SEGMENT_PER_TILE = 30;

    /**操作ツール仲介*/
    private AppMediator appMediator;

    /**ダイアログ*/
    private SHPRoundRevise3Dialog shpRoundRevise3Dialog;

    /**連番*/
    private int consecutiveChecked;

    /**
     * Running number shared by steps 2 to 4. Each of processMovePointPoint,
     * processMovePointSegment0 and processInsertPointSegment0 resets it to zero, increments it
     * once per listed change and reports it as that step's count. processMovePointPoint also
     * returns it.
     */
    private int consecutiveConfirm;

    /**コンストラクタ
     */
    public SHPRoundRevise3Action(AppMediator appMediator) {
        // The menu text is the step name plus an ellipsis, since the action opens a dialog before
        // doing any work.
        super(MENU_NAME + "...");

        this.appMediator = appMediator;
    }

    /**操作処理
     * @param evt イベント
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // Runs on the event thread and only gathers settings. It returns early when there is no
        // license or the dialog is not confirmed; otherwise it hands all file work to spawn.
        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();

        if (! AppOpt.isLicenseOK()) {
            OkHelpDialog.showDialog(MENU_NAME,
                "ライセンスが設定されていないのでこのメニューはつかえません",
                SHPRoundRevise3Dialog.class.getSimpleName(),
                landFrame);
            return;
        }

        appMediator.popReportPanel ();

        // The dialog is built, packed and centred only on first use and kept in the field. Later
        // runs only call initialize, so the window is not re-centred.
        if (shpRoundRevise3Dialog == null) {
            shpRoundRevise3Dialog = new SHPRoundRevise3Dialog(MENU_NAME, appMediator);
            shpRoundRevise3Dialog.initialize();
            shpRoundRevise3Dialog.pack();
            shpRoundRevise3Dialog.setLocationToCenter(landFrame);
        }
        else {
            shpRoundRevise3Dialog.initialize();
        }
        shpRoundRevise3Dialog.setVisible(true);

        // The worker thread later reads folders, tolerances and switches from this same dialog
        // instance. A run therefore goes ahead only when the dialog reports OK.
        if (! shpRoundRevise3Dialog.isOK()) {
            return;
        }
        appMediator.messageToStatusbar(null);

        spawn();
    }

    /**スレッド起動
     */
    private void spawn() {
        // The work runs on a new plain thread that nothing joins, so actionPerformed returns at
        // once while the monitor window shows progress.
        Runnable o = new Runnable() {public void run() {process0();}};
        new Thread(o).start();
    }

    /**スレッド起動後処理0
     */
    private void process0() {
        // Wraps the whole run. It shows a wait cursor, starts a progress monitor given this
        // action, and runs process1. In every case it restores the earlier cursor.
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));  //カーソルは砂時計にする
        try {
            //モニター開始
            MonitorMulti multi = new MonitorMulti(this, MENU_NAME);
            multi.spawn(appMediator.getLandFrame());

            process1(multi);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError anywhere in the run ends up here. Garbage collection is
            // requested before the report and warning dialog are produced.
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(cursor);
            appMediator.showReportLastRow();

            // Set inside finally so the monitor learns the run has ended even after an error or a
            // cancel.
            measureProcessDone = true;  //モニター終了
        }
    }

    /**スレッド起動後処理1
     * @param multi モニター
     */
    private void process1(MonitorMulti multi) {
        //時間計測
        Performance performance = new Performance();

        // Creates the two result lists, runs all files through process2, reports totals and
        // timing, then hands the lists to the mediator for display.
        LandReport landReport = appMediator.getLandReport();

        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        GeoStateEdit edit = null;

        // checkedInfo collects findings left unchanged (only two-vertex duplicates reach it here);
        // confirmInfo collects every change actually made.
        CheckInfo checkedInfo = new CheckInfo(1000);  //チェックリスト

        CheckInfo confirmInfo = new CheckInfo(1000);  //確認リスト（OK）

        // edit is null here and is passed down unchanged through every step.
        process2(checkedInfo, confirmInfo, edit);

        if (measureCanceled) {
            appMediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
            landReport.report(Reportable.WARNING, "処理を途中でキャンセルしました");
        }  //if measureCanceled

        // The count covers all files and all passes. It therefore includes removed duplicate
        // vertices and deleted shapes as well as moved and inserted points.
        if (confirmInfo.size() > 0) {
            landReport.report(Reportable.REPORT, confirmInfo.size() + "個の点について処理しました");
        }

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // Clears the second checklist and installs the new lists. The confirm panel is popped and
        // the view redrawn only when something changed; otherwise the checklist panel is shown if
        // it has entries.
        appMediator.setCheckInfoChecked2(null);
        appMediator.setCheckInfoChecked1(checkedInfo, MENU_NAME);  //チェックリスト
        appMediator.setCheckInfoConfirm(confirmInfo);  //確認リスト（OK）
        if (confirmInfo.size() > 0) {
            appMediator.popCoordListPanelConfirm();
            appMediator.updateDraw();
            appMediator.getSelectManager().updateInfo();
        }
        else if (checkedInfo.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        }

        appMediator.showReportLastRow();
    }

    /**スレッド起動後処理2
     * @param checkedInfo 確認リスト用情報
     * @param confirmInfo 確認リスト用情報(OK)
     * @param edit 編集フラグ
     */
    private void process2(CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();

        // All three folders must exist. A missing one shows a warning and ends the run before any
        // file is read.
        File targetFolder = new File(shpRoundRevise3Dialog.getFolderInputTarget());  //処理対象のフォルダ
        if (! targetFolder.exists()) {
            appMediator.showWarningDialog(MENU_NAME,
                "フォルダ " + targetFolder + " がありません");
            return;
        }

        File referFolder = new File(shpRoundRevise3Dialog.getFolderInputRefer());  //参照フォルダ
        if (! referFolder.exists()) {
            appMediator.showWarningDialog(MENU_NAME,
                "フォルダ " + referFolder + " がありません");
            return;
        }

        File outputFolder = new File(shpRoundRevise3Dialog.getFolderOutputTarget());  //処理後フォルダ
        if (! outputFolder.exists()) {
            appMediator.showWarningDialog(MENU_NAME,
                "フォルダ " + outputFolder + " がありません");
            return;
        }

        // A null list from listupShpFiles ends the run silently, treated as a cancel.
        File[] targetFiles = SHPUtil.listupShpFiles(targetFolder, landReport);  //処理対象SHPファイル
        if (targetFiles == null) {
            return;  //キャンセル
        }

        File[] referFiles = SHPUtil.listupShpFiles(referFolder, landReport);  //参照SHPファイル
        if (referFiles == null) {
            return;  //キャンセル
        }

        // Each target file is paired with the reference file of the same name. The pair may be
        // null, in which case process3 still reads the target and writes it out without
        // adjustment.
        for (int ii = 0; ii < targetFiles.length; ii ++) {

            //同名参照SHPファイルの取得
            File sameNameReferFile = SHPUtil.selectSameNameShpFile(targetFiles[ii], referFiles);

            process3(targetFiles[ii], sameNameReferFile, outputFolder, checkedInfo, confirmInfo, edit);

            appMediator.showReportLastRow();  //追加プロセスの途中経過を表示
        }  //for ii
    }

    /**スレッド起動後処理3
     * @param targetFile 処理対象SHPファイル
     * @param referFile 同一名参照SHPファイル
     * @param outputFolder 処理後フォルダ
     * @param checkedInfo 確認リスト用情報
     * @param confirmInfo 確認リスト用情報(OK)
     * @param edit 編集フラグ
     */
    private void process3(File targetFile, File referFile, File outputFolder, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // Reads one target file, adjusts it against its reference file when both read
        // successfully, then saves it.
        LandReport landReport = appMediator.getLandReport();

        //SHPファイル読込
        SHPData targetData = SHPReadAction.readShpFile(targetFile, appMediator);
        // A target that cannot be read is skipped, and nothing is written for it.
        if (targetData == null) {
            return;
        }

        if (referFile != null) {
            SHPData referData = SHPReadAction.readShpFile(referFile, appMediator);
            if (referData != null) {
                // The single files are wrapped in one-element arrays because process4 and its
                // helpers work on arrays of SHPData.
                SHPData[] targetDatas = new SHPData[1];
                SHPData[] referDatas = new SHPData[1];
                targetDatas[0] = targetData;
                referDatas[0] = referData;

                //確認リストが増えなくなるまで最大10回繰り返す
                int size0 = confirmInfo.size();
                int ii;
                for (ii = 0; ii < 10; ii ++) {

                    //点移動
                    process4(targetDatas, referDatas, checkedInfo, confirmInfo, edit);

                    int size1 = confirmInfo.size();
                    if (size1 <= size0) {
                        break;
                    }

                    Chk.wrt("SHPRoundRivise3Action::process3 multi next ii=" + (ii+1) + " " + targetFile.getName() +
                        " size0=" + size0 + " size1=" + size1);
                    size0 = size1;

                    appMediator.showReportLastRow();

                }  //for ii
            }
        }

        //SHPファイル保存(処理後)
        File outputFile = new File(outputFolder, targetFile.getName());  //処理後SHPファイル

        // The output takes the target's name inside the output folder. It is written with the poly
        // or point writer to match the data, even when no reference file was found.
        if (targetData.isPoly()) {
            SHPWriteUtil.writeShpPoly(outputFile.getAbsolutePath(), targetData,
                0, -1, false, landReport, false);
        }
        else {
            SHPWriteUtil.writeShpPoint(outputFile.getAbsolutePath(), targetData,
                0, -1, false, landReport, false);
        }
        landReport.report(Reportable.REPORT, targetData.getFullName() + "を保存しました レコード数=" + targetData.getRecordSize());
        appMediator.showReportLastRow();
    }

    /**処理４
     * @param targetDatas 処理対象SHPデータ
     * @param referDatas 参照SHPデータ
     * @param checkedInfo 確認リスト用情報
     * @param confirmInfo 確認リスト用情報(OK)
     * @param edit 編集フラグ
     */
    private void process4(SHPData[] targetDatas, SHPData[] referDatas, CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // Runs up to five steps in fixed order, each only if its dialog switch is set. They are:
        // remove consecutive duplicates, snap to reference vertices, snap onto reference segments,
        // insert reference vertices into target segments, and delete zero-length or zero-area
        // shapes. Each step sets the inherited progress label and counters before starting.
        LandReport landReport = appMediator.getLandReport();

        if (shpRoundRevise3Dialog.isRemoveSame()) {
            measureString0 = "1. 連続した同一XY座標の点を削除する";
            measureString1 = null;
            measureCountAll = 1;
            measureCountCurrent = 0;

            // Duplicate removal works directly on the SHPData objects, always with removal on. It
            // runs before the arrays below are built, so later steps see the shortened vertex
            // lists.
            checkSameNextVertex(targetDatas, true, checkedInfo, confirmInfo, edit);
        }

        boolean setEdited = shpRoundRevise3Dialog.isSetEdited();  //編集済みフラグをセットするか否か

        // The arrays are rebuilt on every call, so shapes deleted by step 5 in an earlier pass are
        // left out. Each array is null when the data has no shapes of that kind.
        SHPPolyline[] targetPolylines = getPolylineArray(targetDatas);  //処理対象ポリライン／ポリゴンの配列
        SHPPolyline[] referPolylines = getPolylineArray(referDatas);  //参照ポリライン／ポリゴンの配列

        SHPPoint[] targetPoints = getPointArray(targetDatas);  //処理対象ポイントの配列
        SHPPoint[] referPoints = getPointArray(referDatas);  //参照ポイントの配列

        if (shpRoundRevise3Dialog.isMovePointPoint()) {
            measureString0 = "2. 点を近傍の参照の点に移動する";
            measureString1 = null;
            measureCountAll = 1;
            measureCountCurrent = 0;

            // Tolerances are entered in millimetres. Dividing by 1000 gives the coordinate unit
            // that the reports multiply back by 1000 to print mm, and 1.0e-5 is added as a small
            // margin so a distance equal to the entered value still counts. For 5 mm the tolerance
            // is 0.005 + 0.00001 = 0.00501.
            processMovePointPoint(targetPolylines, targetPoints, referPolylines, referPoints, shpRoundRevise3Dialog.getToleranceMovePointPointMM() / 1000.0 + 1.0e-5, setEdited, checkedInfo, confirmInfo, edit);
            if (measureCanceled) {
                return;
            }
        }

        if (shpRoundRevise3Dialog.isMovePointSegment()) {
            measureString0 = "3. 点を近傍の参照の線分上に移動する";
            measureString1 = null;
            measureCountAll = 1;
            measureCountCurrent = 0;

            processMovePointSegment0(targetPolylines, targetPoints, referPolylines, referPoints, shpRoundRevise3Dialog.getToleranceMovePointSegmentMM() / 1000.0 + 1.0e-5, setEdited, checkedInfo, confirmInfo, edit);
            if (measureCanceled) {
                return;
            }
        }

        // Insertion puts points into target segments, so data with only point records skips this
        // step.
        if (shpRoundRevise3Dialog.isInsertPoint() && targetPolylines != null) {
            measureString0 = "4. 線分に近傍の参照の点を挿入する";
            measureString1 = null;
            measureCountAll = 1;
            measureCountCurrent = 0;

            processInsertPointSegment0(
                targetPolylines, referPolylines, referPoints, shpRoundRevise3Dialog.getToleranceInsertMM() / 1000.0 + 1.0e-5, setEdited, confirmInfo, edit);
            if (measureCanceled) {
                return;
            }
        }

        if (shpRoundRevise3Dialog.isDeleteZero()) {
            measureString0 = "5. 長さ0のポリライン、面積0のポリゴンを削除する";
            measureString1 = null;
            measureCountAll = 1;
            measureCountCurrent = 0;

            CheckInfo check;
            check = processDeleteZeroShape(targetPolylines, edit);
            // Deleted shapes are merged into confirmInfo, so deletions also count toward the
            // stopping rule in process3.
            confirmInfo.merge(check);
            if (measureCanceled) {
                return;
            }
        }
    }

    /**SHPPolyline配列取得
     * @param shpDatas SHPData配列
     * @return SHPPolyline配列
     */
    private SHPPolyline[] getPolylineArray(SHPData[] shpDatas) {
        // Gathers non-deleted polylines and polygons from every poly-type SHPData into one array,
        // skipping point data and null lists. It returns null, not an empty array, when nothing
        // qualifies, and every caller tests for that null. 100000 is only the starting capacity.
        ArrayList list;
        list = new ArrayList(100000);

        for (int ii = 0; ii < shpDatas.length; ii ++) {
            if (! shpDatas[ii].isPoly()) {
                continue;
            }
            ArrayList listPolyline = shpDatas[ii].getPolylineList();
            if (listPolyline == null) {
                continue;
            }
            int size = listPolyline.size();
            Object[] objs = listPolyline.toArray();
            for (int jj = 0; jj < size; jj ++) {
                SHPPolyline data = (SHPPolyline)objs[jj];
                if (! data.isDeleted()) {
                    list.add(data);
                }
            }
        }  //for ii

        if (list.size() == 0) {
            return null;
        }

        // The list is untyped, so its contents are copied through toArray and arraycopy into a
        // typed array.
        Object[] objs = list.toArray();

        SHPPolyline[] arr = new SHPPolyline[objs.length];
        System.arraycopy(objs, 0, arr, 0, objs.length);
        return arr;
    }

    /**SHPPoint配列取得
     * @param shpDatas ShpData配列
     * @return SHPPoint配列
     */
    private SHPPoint[] getPointArray(SHPData[] shpDatas) {
        // Same gathering for point records, but with no deleted-record filter. It also returns
        // null when there are none.
        ArrayList list;
        list = new ArrayList(100000);

        for (int ii = 0; ii < shpDatas.length; ii ++) {
            if (! shpDatas[ii].isPoint()) {
                continue;
            }
            SHPPoint[] pointArray = shpDatas[ii].getPointArray();
            if (pointArray == null) {
                continue;
            }
            for (int jj = 0; jj < pointArray.length; jj ++) {
                SHPPoint data = pointArray[jj];
                list.add(data);
            }
        }  //for ii

        if (list.size() == 0) {
            return null;
        }

        Object[] objs = list.toArray();

        SHPPoint[] arr = new SHPPoint[objs.length];
        System.arraycopy(objs, 0, arr, 0, objs.length);
        return arr;
    }

    /**連続する２点のXYが同じ座標を調べて確認リストにリストアップ
     * @param shpDatas チェックするSHPデータ
     * @param removeSame 同一点を除去する場合にtrue、しない場合にfalse
     * @param checkInfo チェックリスト用情報
     * @param confirmInfo 確認リスト用情報
     * @param edit 編集フラグ
     */
    private void checkSameNextVertex(SHPData[] shpDatas, boolean removeSame, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // Scans every non-deleted polyline of each poly-type file for adjacent vertices with the
        // same XY. With removeSame, the second vertex of each pair is removed and listed in
        // confirmInfo; otherwise the pair is listed in checkInfo. One summary line is reported per
        // file.
        LandReport landReport = appMediator.getLandReport();

        for (int ii = 0; ii < shpDatas.length; ii ++) {
            if (! shpDatas[ii].isPoly()) {
                continue;
            }

            // Counts matches for this file alone. It numbers the messages and selects the summary
            // text at the end.
            int countSame = 0;

            String dataName = shpDatas[ii].getFileName();

            ArrayList list = shpDatas[ii].getPolylineList();

            if (list != null) {
                int size = list.size();
                Object[] objs = list.toArray();

                for (int jj = 0; jj < size; jj ++) {
                    SHPPolyline data = (SHPPolyline)objs[jj];
                    if (data.isDeleted()) {
                        continue;
                    }

                    int count = data.getCount();
                    double[] points_x = data.getX();
                    double[] points_y = data.getY();
                    double[] points_z = data.getZ();

                    for (int kk = 0, ll = 1; ll < count; kk ++, ll ++) {
                        if (Geom2d.isSame(points_x[kk], points_y[kk], points_x[ll], points_y[ll])) {
                            // AppOpt.hide receives the count before it is incremented and decides
                            // whether this entry is masked. When true, the coordinates are
                            // formatted masked, the vertex count shows as ###, and no point is
                            // attached to the entry.
                            boolean hide = AppOpt.hide(countSame ++);
                            String msg = "(" + countSame + ") " + dataName + " : ";
                            // Removal needs more than two vertices, so a two-vertex line whose
                            // ends coincide is only listed, in checkInfo, and never shortened.
                            if (removeSame && count > 2) {  //点数が2では除去しない
                                msg += "同一点を削除";
                            }
                            msg += " " + (kk + 1) + "点目 - " + (ll + 1) + "点目が同一XY"
                                + "座標(" + Fmt.fmtX(points_y[kk], hide) + ", " + Fmt.fmtX(points_x[kk], hide);
                            if (hide) {
                                msg += ") 全点数=###";
                            }
                            else {
                                msg += ") 全点数=" + count;
                            }

                            if (removeSame && count > 2) {  //点数が2では除去しない
                                confirmInfo.addInfo(msg, null, hide ? null :
                                    new Point3d(points_x[kk], points_y[kk], points_z[kk]),
                                    data.getFileName());
                                // After vertex ll is removed, count shrinks and kk and ll step
                                // back, so the loop increments test the same kk again against the
                                // vertex that now follows it. Example: A, A, A, B with count 4.
                                // Pair 0–1 matches and removal gives count 3; pair 0–1 matches
                                // again and removal gives count 2. A later match would then only
                                // be listed.
                                data.removePoint(ll);  //2点目を除去する
                                count --;
                                kk --;
                                ll --;
                            }
                            else {
                                checkInfo.addInfo(msg, null, hide ? null :
                                    new Point3d(points_x[kk], points_y[kk], points_z[kk]),
                                    data.getFileName());
                            }
                        }
                    }  //for kk 頂点

                }  //for jj 線

                // Reports GOODNEWS when the file had no duplicates. Otherwise it reports how many
                // were found and which list holds them.
                if (countSame == 0) {
                    landReport.report(Reportable.GOODNEWS, dataName + " 次の点が同一XY座標になっている箇所はありませんでした");
                }
                else {
                    if (removeSame) {
                        landReport.report(Reportable.REPORT, dataName + " 次の点が同一XY座標になっている点を "+ countSame + " 箇所、削除し、[確認リスト]にリストアップしました");
                    }
                    else {
                        landReport.report(Reportable.WARNING, dataName + " 次の点が同一XY座標になっている点を "+ countSame + " 箇所、[チェックリスト]にリストアップしました");
                    }
                }
            }

        }
    }

    /**点を近傍の参照の点に移動する
     * @param arrayPoly 処理対象ポリライン／ポリゴンの配列
     * @param arrayPoint 処理対象ポイントの配列
     * @param refPolys 参照ポリライン／ポリゴンの配列
     * @return 処理点数
     */
    private int processMovePointPoint(SHPPolyline[] arrayPoly, SHPPoint[] arrayPoint, SHPPolyline[] refPolys, SHPPoint[] refPoints, double tolerance, boolean setEdited, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // Snaps each target vertex and target point to the nearest reference vertex or point
        // within tolerance in XY, keeping the target's own Z. Each move is listed in confirmInfo
        // with its distance, and the method returns the number of moves.
        LandReport landReport = appMediator.getLandReport();

        // With no reference coordinates at all there is nothing to snap to. createPointChecker has
        // already written the warning, and 0 is returned.
        PointChecker checker = createPointChecker(refPolys, refPoints, checkInfo);
        if (checker == null) {
            return 0;
        }

        consecutiveConfirm = 0;

        //ポリライン点移動
        //参照の点上に点をのせる
        if (arrayPoly != null) {
            measureCountAll = arrayPoly.length;
            for (int ii = 0; ii < arrayPoly.length; ii ++) {
                measureCountCurrent = ii;

                int count = arrayPoly[ii].getCount();
                double[] xa = arrayPoly[ii].getX();
                double[] ya = arrayPoly[ii].getY();
                double[] za = arrayPoly[ii].getZ();
                for (int jj = 0; jj < count; jj ++) {
                    // searchNearPoint2D gives null when no reference coordinate lies within
                    // tolerance.
                    Point3s ret = checker.searchNearPoint2D(xa[jj], ya[jj], tolerance, null);
                    if (ret == null) {
                        continue;  //許容範囲内に点なし
                    }
                    // A vertex already exactly on a reference coordinate is neither moved nor
                    // counted, which lets process3's repeat loop settle.
                    if (ret.x == xa[jj] && ret.y == ya[jj]) {
                        continue;  //元のまま
                    }

                    double dx = ret.x - xa[jj];
                    double dy = ret.y - ya[jj];
                    // Example: dx 0.003 and dy 0.004 give dist 0.005, reported as about 5 mm.
                    double dist = Math.sqrt(dx * dx + dy * dy);

                    arrayPoly[ii].setXY(jj, ret.x, ret.y);  //移動

                    if (setEdited) {
                        // setEditFlagOne is called on the shape for every vertex of it that moves.
                        SHPRoundReviseAction.setEditFlagOne(arrayPoly[ii], appMediator);  //編集済マークを付ける
                    }

                    //確認リスト(OK)処理をリストにリストアップ
                    boolean hide = AppOpt.hide(consecutiveConfirm ++);
                    Point3d point = new Point3d(ret.x, ret.y, za[jj]);
                    String lyrname = arrayPoly[ii].getShpData().getFileName();
                    confirmInfo.addInfo(consecutiveConfirm,
                        arrayPoly[ii].getShpData().getFileName()
                            + " : 近傍の点上に移動した点"
                            + " 距離=" + (dist * 1000.0) + "mm "
                            + Fmt.getCoord(point, hide),
                        null, hide ? null : point);
                }  //for jj
            }  //for ii
        }  //if arrayPoly

        //ポイント点移動
        //参照の点上に点をのせる
        if (arrayPoint != null) {
            measureCountAll = arrayPoint.length;
            for (int ii = 0; ii < arrayPoint.length; ii ++) {
                measureCountCurrent = ii;

                Point3s ret = checker.searchNearPoint2D(
                    arrayPoint[ii].getCoordX(), arrayPoint[ii].getCoordY(), tolerance, null);
                if (ret == null) {
                    continue;  //許容範囲内に点なし
                }
                if (ret.x == arrayPoint[ii].getCoordX() &&
                    ret.y == arrayPoint[ii].getCoordY()) {
                    continue;  //元のまま
                }

                double dx = ret.x - arrayPoint[ii].getCoordX();
                double dy = ret.y - arrayPoint[ii].getCoordY();
                double dist = Math.sqrt(dx * dx + dy * dy);

                arrayPoint[ii].setXY(ret.x, ret.y, true);  //移動

                if (setEdited) {
                    SHPRoundReviseAction.setEditFlagOne(arrayPoint[ii], appMediator);  //編集済マークを付ける
                }

                //確認リスト(OK)処理をリストにリストアップ
                boolean hide = AppOpt.hide(consecutiveConfirm ++);
                Point3d point = new Point3d(ret.x, ret.y, arrayPoint[ii].getCoordZ());
                String lyrname = arrayPoint[ii].getShpData().getFileName();
                confirmInfo.addInfo(consecutiveConfirm,
                    arrayPoint[ii].getShpData().getFileName()
                        + " : 近傍の点上に移動した点"
                        + " 距離=" + (dist * 1000.0) + "mm "
                        + Fmt.getCoord(point, hide),
                    null, hide ? null : point);
            }  //for ii
        }  //if arrayPoint

        // The count covers both loops, polyline vertices and points.
        landReport.report(Reportable.REPORT, "近傍の点上に移動した点数=" + consecutiveConfirm);
        return consecutiveConfirm;
    }

    /**PointChecker生成
     * @param polys ポリライン／ポリゴンの配列
     * @param points ポイントの配列
     * @param checkInfo チェックリスト用情報
     * @return PointChecker、点が1つもない場合はnullを返す
     */
    private PointChecker createPointChecker(SHPPolyline[] polys, SHPPoint[] points, CheckInfo checkInfo) {
        // Builds a spatial index of every reference vertex and point. Two passes are needed
        // because PointChecker is constructed with the bounding rectangle, the total count and
        // POINT_PER_TILE before any point is added. The second pass adds each coordinate together
        // with its source shape.
        LandReport landReport = appMediator.getLandReport();

        Rect2d rect = new Rect2d();
        int count = 0;

        if (polys != null) {
            for (int ii = 0; ii < polys.length; ii ++) {
                rect.expand(polys[ii].getCount(), polys[ii].getX(), polys[ii].getY());

                count += polys[ii].getCount();
            }  //for ii
        }

        if (points != null) {
            for (int ii = 0; ii < points.length; ii ++) {
                rect.expand(points[ii].getCoordX(), points[ii].getCoordY());
            }
            count += points.length;
        }

        // With zero reference coordinates, a warning and separator are reported and null is
        // returned; callers treat null as nothing to snap to.
        if (count < 1) {
            landReport.report(Reportable.WARNING, "参照シェープファイルの点数が" + count + "なので、チェックすることができません");
            landReport.report(Reportable.SEPARATOR, null);
            return null;  //参照点なし
        }
        PointChecker checker = new PointChecker(rect, count, POINT_PER_TILE);

        if (polys != null) {
            for (int ii = 0; ii < polys.length; ii ++) {
                int size = polys[ii].getCount();
                double[] xa = polys[ii].getX();
                double[] ya = polys[ii].getY();
                double[] za = polys[ii].getZ();
                for (int jj = 0; jj < size; jj ++) {
                    checker.addPoint(xa[jj], ya[jj], za[jj], polys[ii], true);
                }
            }
        }

        if (points != null) {
            for (int ii = 0; ii < points.length; ii ++) {
                checker.addPoint(
                    points[ii].getCoordX(), points[ii].getCoordY(), points[ii].getCoordZ(),
                    points[ii], true);
            }
        }

        return checker;
    }

    /**点を近傍の参照の線分上に移動する
     * @param arrayPoly 処理対象ポリライン／ポリゴンの配列
     * @param arrayPoint 処理対象ポイントの配列
     * @param refPolys 参照ポリライン／ポリゴンの配列
     */
    private void processMovePointSegment0(SHPPolyline[] arrayPoly, SHPPoint[] arrayPoint, SHPPolyline[] refPolys, SHPPoint[] refPoints, double tolerance, boolean setEdited, CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
        // Moves target vertices and points onto the closest perpendicular foot on a reference
        // segment within tolerance. It needs reference polylines, since points alone give no
        // segments, and lists each move with its distance in confirmInfo.
        LandReport landReport = appMediator.getLandReport();

        if (refPolys == null) {
            return;
        }

        // The point index is used here only to recognise coordinates already sitting exactly on a
        // reference vertex. Those are skipped so this step does not slide them along a segment.
        PointChecker checker = createPointChecker(refPolys, refPoints, checkInfo);
        if (checker == null) {
            return;  //参照点なし
        }

        //線分タイル構築
        Rect2d rect = new Rect2d();
        int count = 0;
        for (int ii = 0; ii < refPolys.length; ii ++) {
            rect.expand(refPolys[ii].getCount(), refPolys[ii].getX(), refPolys[ii].getY());
            count += refPolys[ii].getCount();
        }
        CheckSegmentTile tile = new CheckSegmentTile(rect, count, SEGMENT_PER_TILE);
        for (int ii = 0; ii < refPolys.length; ii ++) {
            tile.addPolyline(refPolys[ii].getCount(), refPolys[ii].getX(), refPolys[ii].getY(), refPolys[ii].getZ(), refPolys[ii]);
        }

        // One Point4d is reused for every search. processMovePointSegment1 overwrites it, and its
        // values are read only when that call returns true.
        Point4d ret = new Point4d();

        //ポリライン点移動
        //参照の線分上に点を移動する
        consecutiveConfirm = 0;
        if (arrayPoly != null) {
            measureCountAll = arrayPoly.length;
            for (int ii = 0; ii < arrayPoly.length; ii ++) {
                measureCountCurrent = ii;

                int size = arrayPoly[ii].getCount();
                double[] xa = arrayPoly[ii].getX();
                double[] ya = arrayPoly[ii].getY();
                double[] za = arrayPoly[ii].getZ();
                for (int jj = 0; jj < size; jj ++) {
                    Point3s point3 = checker.searchNearPoint2D(xa[jj], ya[jj], tolerance, null);
                    // A nearby but different reference vertex does not stop the segment search;
                    // only an exact match skips the vertex.
                    if (point3 != null && point3.x == xa[jj] && point3.y == ya[jj]) {
                        continue;  //元のまま -> 既に参照の点上にある
                    }

                    if (processMovePointSegment1(xa[jj], ya[jj], za[jj], tolerance, tile, ret)) {
                        arrayPoly[ii].setXY(jj, ret.x, ret.y);  //移動

                        if (setEdited) {
                            SHPRoundReviseAction.setEditFlagOne(arrayPoly[ii], appMediator);  //編集済マークを付ける
                        }

                        //確認リスト(OK)処理をリストにリストアップ
                        boolean hide = AppOpt.hide(consecutiveConfirm ++);
                        Point3d point = new Point3d(ret.x, ret.y, za[jj]);
                        String lyrname = arrayPoly[ii].getShpData().getFileName();
                        confirmInfo.addInfo(consecutiveConfirm,
                            lyrname
                                + " : 参照の線分上に移動した点"
                                + " 移動距離=" + (ret.w * 1000.0) + "mm "
                                + Fmt.getCoord(point, hide),
                            null, hide ? null : point);
                    }
                }  //for jj
            }  //for ii
        }  //if arrayPoly

        //ポイント点移動
        //参照の線分上に点を移動する
        if (arrayPoint != null) {
            for (int ii = 0; ii < arrayPoint.length; ii ++) {
                Point3s point3 = checker.searchNearPoint2D(
                    arrayPoint[ii].getCoordX(), arrayPoint[ii].getCoordY(), tolerance, null);
                if (point3 != null && point3.x == arrayPoint[ii].getCoordX() &&
                    point3.y == arrayPoint[ii].getCoordY()) {
                    continue;  //元のまま -> 既に参照の点上にある
                }

                if (processMovePointSegment1(
                    arrayPoint[ii].getCoordX(), arrayPoint[ii].getCoordY(), arrayPoint[ii].getCoordZ(),
                    tolerance, tile, ret)) {
                    arrayPoint[ii].setXY(ret.x, ret.y, true);  //移動

                    if (setEdited) {
                        SHPRoundReviseAction.setEditFlagOne(arrayPoint[ii], appMediator);  //編集済マークを付ける
                    }

                    //確認リスト(OK)処理をリストにリストアップ
                    boolean hide = AppOpt.hide(consecutiveConfirm ++);
                    Point3d point = new Point3d(ret.x, ret.y, arrayPoint[ii].getCoordZ());
                    String lyrname = arrayPoint[ii].getShpData().getFileName();
                    confirmInfo.addInfo(consecutiveConfirm,
                        lyrname
                            + " : 参照の線分上に移動した点"
                            + " 移動距離=" + (ret.w * 1000.0) + "mm "
                            + Fmt.getCoord(point, hide),
                        null, hide ? null : point);
                }
            }  //for ii
        }  //if arrayPoint

        // The count covers both the polyline loop and the point loop.
        landReport.report(Reportable.REPORT, "参照の線分上に移動した点数=" + consecutiveConfirm);
    }

    /**点を近傍の参照の線分上に移動する1
     * @param x ｘ座標
     * @param y ｙ座標
     * @param z ｚ座標
     * @param tolerance 許容範囲
     * @param tile 線分タイル
     * @param ret 移動先の点、（ｗ）は移動距離
     * @return 移動する場合にtrue
     */
    private boolean processMovePointSegment1(double x, double y, double z, double tolerance, CheckSegmentTile tile, Point4d ret) {
        // Keeps the nearest perpendicular foot among the segments the tile returns for the squared
        // tolerance; ret.w holds squared distances until success. It returns false when there are
        // no candidates or when no foot falls on a segment, because ret.w then stays infinite. It
        // also returns false when the point already lies on a segment or the nearest foot is
        // beyond tolerance.
        double toleranceSq = tolerance * tolerance;

        ArrayList list = new ArrayList(10);
        int ret0 = tile.getInSegment(x, y, z, toleranceSq, 1.0, list);
        if (ret0 <= 0) {
            return false;  //範囲内に線分なし
        }

        ret.w = Double.POSITIVE_INFINITY;
        for (int ii = 0; ii < ret0; ii ++) {
            Segment3p seg = (Segment3p)list.get(ii);
            Point3d init = seg.getInit();
            Point3d term = seg.getTerm();

            if (Geom2d.getFootSegment(x, y, init.x, init.y, term.x, term.y)) {
                //点を線分に垂線を下すことができるのでその足
                double footx = Geom2d.intersectionX;
                double footy = Geom2d.intersectionY;

                double dx = footx - x;
                double dy = footy - y;
                double dd = dx * dx + dy * dy;

                if (dd < ret.w) {
                    ret.x = footx;
                    ret.y = footy;
                    ret.w = dd;
                }
            }
        }  //for ii

        // Example with tolerance 0.00501: point (0, 0.004) and segment (-1, 0)-(1, 0) give foot
        // (0, 0) and squared distance 0.000016. That is at most about 0.0000251, so the point
        // moves to (0, 0) and w becomes 0.004, reported as about 4 mm.
        if (ret.w == 0.0) {
            return false;  //移動する必要なし
        }

        if (ret.w <= toleranceSq) {
            ret.w = Math.sqrt(ret.w);
            return true;  //移動する
        }

        return false;  //条件満なし
    }

    /**線分に近傍の参照の点を挿入する
     * @param arrayPoly 処理対象ポリライン／ポリゴンの配列
     * @param refPolys 参照ポリライン／ポリゴンの配列
     * @param refPoints 参照ポイントの配列
     */
    private void processInsertPointSegment0(SHPPolyline[] arrayPoly, SHPPolyline[] refPolys, SHPPoint[] refPoints, double tolerance, boolean setEdited, CheckInfo checkInfo, GeoStateEdit edit) {
        // Works in the reverse direction. The tile is built from the target polylines, and each
        // reference vertex and reference point is offered to the target segments near it. The
        // counter reset here is incremented in processInsertPointSegment1. The checkInfo parameter
        // receives confirmInfo from process4.
        LandReport landReport = appMediator.getLandReport();

        if (arrayPoly == null) {
            return;
        }

        //線分タイル構築
        Rect2d rect = new Rect2d();
        int count = 0;
        for (int ii = 0; ii < arrayPoly.length; ii ++) {
            rect.expand(arrayPoly[ii].getCount(), arrayPoly[ii].getX(), arrayPoly[ii].getY());
            count += arrayPoly[ii].getCount();
        }
        CheckSegmentTile tile = new CheckSegmentTile(rect, count, SEGMENT_PER_TILE);
        for (int ii = 0; ii < arrayPoly.length; ii ++) {
            tile.addPolyline(arrayPoly[ii].getCount(), arrayPoly[ii].getX(), arrayPoly[ii].getY(), arrayPoly[ii].getZ(), arrayPoly[ii]);
        }

        consecutiveConfirm = 0;

        //参照ポリラインの点を処理対象の線分に挿入
        if (refPolys != null) {
            measureCountAll = refPolys.length;
            for (int ii = 0; ii < refPolys.length; ii ++) {
                measureCountCurrent = ii;

                int size = refPolys[ii].getCount();
                double[] xa = refPolys[ii].getX();
                double[] ya = refPolys[ii].getY();
                double[] za = refPolys[ii].getZ();
                for (int jj = 0; jj < size; jj ++) {
                    processInsertPointSegment1(xa[jj], ya[jj], za[jj], tolerance, setEdited, tile, checkInfo, edit);
                }  //for jj
            }  //for ii
        }  //if refPolys

        //参照ポイントを処理対象の線分に挿入
        if (refPoints != null) {
            for (int jj = 0; jj < refPoints.length; jj ++) {
                processInsertPointSegment1(refPoints[jj].getCoordX(), refPoints[jj].getCoordY(), refPoints[jj].getCoordZ(), tolerance, setEdited, tile, checkInfo, edit);
            }  //for jj
        }  //if refPoints

        landReport.report(Reportable.REPORT, "線分上に挿入した点数=" + consecutiveConfirm);
    }

    /**線分に近傍の参照の点を挿入する1
     * @param x ｘ座標
     * @param y ｙ座標
     * @param z ｚ座標
     * @param tolerance 許容範囲
     * @param tile 線分タイル
     */
    private void processInsertPointSegment1(double x, double y, double z, double tolerance, boolean setEdited, CheckSegmentTile tile, CheckInfo checkInfo, GeoStateEdit edit) {
        // One reference coordinate may be inserted into several target segments, with one list
        // entry for each success. Every success marks the segment's source polyline as edited.
        double toleranceSq = tolerance * tolerance;

        ArrayList list = new ArrayList(10);
        int ret0 = tile.getInSegment(x, y, z, toleranceSq, 1.0, list);
        if (ret0 <= 0) {
            return;  //範囲内に線分なし
        }

        for (int ii = 0; ii < ret0; ii ++) {
            Segment3p seg = (Segment3p)list.get(ii);

            if (processInsertPointSegment2(x, y, z, seg, edit)) {
                // getSource returns the polyline the segment was added with in
                // processInsertPointSegment0.
                SHPPolyline poly = (SHPPolyline)seg.getSource();

                if (setEdited) {
                    SHPRoundReviseAction.setEditFlagOne(poly, appMediator);  //編集済マークを付ける
                }

                //確認リストにリストアップ
                boolean hide = AppOpt.hide(consecutiveConfirm ++);
                Point3d point = new Point3d(x, y, z);
                String lyrname = poly.getShpData().getFileName();
                checkInfo.addInfo(consecutiveConfirm,
                    lyrname
                        + " : 線分に挿入した点 "
                        + Fmt.getCoord(point, hide),
                    null, hide ? null : point);
            }
        }
    }

    /**線分に近傍の参照の点を挿入する2
     * @param x ｘ座標
     * @param y ｙ座標
     * @param z ｚ座標
     * @param segment 挿入点に近い線分
     * @return 点を挿入した場合にtrue
     */
    private boolean processInsertPointSegment2(double x, double y, double z, Segment3p segment, GeoStateEdit edit) {
        // Decides whether a reference coordinate belongs inside this target segment and, if so,
        // inserts it into the source polyline. It returns true only when a vertex was added.
        Point3d init = segment.getInit();
        Point3d term = segment.getTerm();

        if (Geom2d.getFootSegment(x, y, init.x, init.y, term.x, term.y)) {
            //点を線分に垂線を下すことができるのでその足
            double footx = Geom2d.intersectionX;
            double footy = Geom2d.intersectionY;

            // When a foot lies on the segment, insertion needs it farther from each endpoint than
            // the point is from the segment. Example: segment (0, 0)-(10, 0) and point (0.002,
            // 0.003) give dd 0.000009 and a squared start distance of 0.000004, so it is rejected.
            // Point (5, 0.003) passes both tests.
            double dx = x - footx;
            double dy = y - footy;
            double dd = dx * dx + dy * dy;

            dx = init.x - footx;
            dy = init.y - footy;
            double initSq = dx * dx + dy * dy;
            if (initSq <= dd) {
                return false;  //垂線の足が線分の始点に近い
            }

            dx = term.x - footx;
            dy = term.y - footy;
            double termSq = dx * dx + dy * dy;
            if (termSq <= dd) {
                return false;  //垂線の足が線分の終点に近い
            }
        }

        // When getFootSegment returns false, the distance tests above are skipped and the code
        // continues toward insertion.
        Object poly = segment.getSource();
        if (poly == null) {
            ErrorLog.println("SHPRoundRevise3Action::processInsertPointSegment2 null object");
            return false;
        }
        if (! (poly instanceof SHPPolyline)) {
            ErrorLog.println("SHPRoundRevise3Action::processInsertPointSegment2 not SHPPolyline");
            return false;
        }

        // hasSamePoint returns -1 when the coordinate is absent. Any other value means the
        // polyline already has it, which also keeps later passes from inserting it again.
        if (((SHPPolyline)poly).hasSamePoint(x, y, z) != -1) {
            return false;
        }

        //線分に点を挿入する
        int index = ((SHPPolyline)poly).getIndexSegment(init.x, init.y, init.z, term.x, term.y, term.z);
        // The segment is located again by its endpoint coordinates, and the vertex is inserted at
        // index + 1, between them. If that lookup fails, as it may after an earlier insertion
        // split the segment, insertOn2D is tried; if that also fails, false is returned.
        if (index >= 0) {
            ((SHPPolyline)poly).addPoint(index + 1, x, y, z);  //点を挿入
        }
        else if (((SHPPolyline)poly).insertOn2D(x, y, z, true, true, true)) {
            //線分上に挿入できた
        }
        else {
            Chk.wrt("SHPRoundRevise3Action::processInsertPointSegment2 fail insertOn2D");
            return false;  //条件未満で点が挿入されなかった
        }

        return true;
    }

    /**長さ0のシェープ、面積0のシェープを削除する
     * @param arrayPoly 処理対象ポリライン／ポリゴンの配列
     * @return CheckInfo 削除した要素
     */
    private CheckInfo processDeleteZeroShape(SHPPolyline[] arrayPoly, GeoStateEdit edit) {
        // Marks polylines of zero 2D length and polygons of zero 2D area as deleted. It returns
        // its own numbered list of them, or null when there are no polylines.
        if (arrayPoly == null) {
            return null;
        }

        //削除した要素のリスト
        CheckInfo checkInfo2 = new CheckInfo(100);
        int count = 0;

        measureCountAll = arrayPoly.length;
        for (int ii = 0; ii < arrayPoly.length; ii ++) {
            measureCountCurrent = ii;

            SHPPolyline poly = arrayPoly[ii];
            if (poly.isDeleted()) {
                continue;
            }
            // Shapes that are not polylines are treated as polygons and tested by area. The
            // comparisons are exact with 0.0, so only fully degenerate shapes, such as all
            // vertices at one XY, are deleted.
            if (poly.isPolyline()) {
                if (poly.getLength2D() == 0.0) {
                    boolean hide = AppOpt.hide(count ++);
                    Point3d point = poly.getReferPoint();
                    checkInfo2.addInfo(count,
                        poly.getFileName()
                            + " : 長さ0のポリラインを削除 "
                            + Fmt.getCoord(point, hide),
                        null, hide ? null : point);
                    // The shape is only flagged. getPolylineArray and checkSameNextVertex skip
                    // flagged shapes in later passes.
                    poly.setDeleted(true);
                }
            }
            else {  //bound
                if (poly.getArea2D() == 0.0) {
                    boolean hide = AppOpt.hide(count ++);
                    Point3d point = poly.getReferPoint();
                    checkInfo2.addInfo(count,
                        poly.getFileName() + " : 面積0のポリゴンを削除 "
                            + Fmt.getCoord(point, hide),
                        null, hide ? null : point);
                    poly.setDeleted(true);
                }
            }
        }  //for ii

        LandReport landReport = appMediator.getLandReport();
        // The count here is this step's own numbering, separate from consecutiveConfirm.
        landReport.report(Reportable.REPORT, "長さ0あるいは面積0で削除した要素数=" + count);
        return checkInfo2;
    }

}
