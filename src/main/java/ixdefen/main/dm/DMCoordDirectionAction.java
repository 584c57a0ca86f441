/*
 * Runs a menu-driven check of whether the points of selected DM projection upper-edge and
 * lower-edge polylines are stored in the order that puts higher ground on the expected side.
 * actionPerformed counts class codes, shows the settings dialog and, if the user accepts, starts a
 * worker thread that runs process0 through process3. For each DM file a TIN text file is loaded
 * from the chosen folder. Polylines of one class code and edge kind are joined into network paths,
 * and each path is oriented by sampling TIN elevations to its left and right. Each original
 * polyline is then matched against the oriented segments, and the results go to CheckInfo lists
 * handed to AppMediator.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * <p>Title: 座標列方向チェック</p>
 */
public class DMCoordDirectionAction extends MeasurableAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "座標列方向チェック";

    /**
     * Point density given to the NetWork in processOverUnder2 when it is built over all points of
     * one class code and edge kind.
     */
    private static final int POINT_PER_TILE = 30; // 1タイルの点数

    /**
     * Segment density given to the CheckSegmentTile that holds the oriented paths.
     */
    private static final int SEGMENT_PER_TILE = 30; // 1タイルのセグメント数 

    /**
     * Offset distance passed to Geom2d.getParallelSegment when judgeDirection samples ground on
     * each side of a segment.
     */
    private static final double NEAR_DIST = 0.1; // 点と点の近さ

    protected AppMediator appMediator;

    /**
     * Created on the first run and then reused. Each later run calls initialize again with fresh
     * class-code counts.
     */
    private DMCoordDirectionDialog dmCoordDirectionDialog;

    /**
     * Reset to 0 by processOverUnder2 before each polyline and raised by processOverUnder3 when a
     * reversed line is only reported, so each polyline adds at most 1 to the total.
     */
    private int consecutiveChecked; // 確認した数

    /**
     * Same per-polyline reset as consecutiveChecked, but raised when a reversed line is actually
     * reversed through a GeoStateEdit.
     */
    private int consecutiveConfirm; // 反転した数

    /**
     * Scratch point reused by every judgeDirection call. Its x, y and z are overwritten for each
     * sampled segment.
     */
    private Point3d point3dWorkL = new Point3d();

    private Point3d point3dWorkR = new Point3d();

    public DMCoordDirectionAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    String getMenuName() {
        return MENU_NAME;
    }

    /**
     * Prepares the dialog without showing it. When the dialog already exists, it also calls
     * updateIni with the given folder, which actionPerformed never does.
     */
    void initializeDialog(File folder, Reportable reportable) {
        if (appMediator.getDmMediatorListForCheck() == null) return;
        // 座標列方向チェックダイアログ
        int[] countCodePolyline = new int[10000];
        int[] countCodePoint = new int[10000];
        // Both arrays are indexed directly by class code, so codes must lie in 0..9999.
        countClassCode(countCodePolyline, countCodePoint);
        boolean isExtendDm = appMediator.isExtendDm();
        // The folder is passed only to the constructor here; an existing dialog gets the folder
        // through updateIni instead.
        if (dmCoordDirectionDialog == null) {
            LandFrame landFrame = appMediator.getLandFrame();
            LandReport landReport = appMediator.getLandReport();
            dmCoordDirectionDialog = new DMCoordDirectionDialog(MENU_NAME, countCodePolyline,
                    countCodePoint, isExtendDm, folder, landFrame, landReport, appMediator);
            dmCoordDirectionDialog.initialize(countCodePolyline, countCodePoint, isExtendDm);
            dmCoordDirectionDialog.pack();
            dmCoordDirectionDialog.setLocationToCenter(landFrame);
        } else {
            dmCoordDirectionDialog.initialize(countCodePolyline, countCodePoint, isExtendDm);
            dmCoordDirectionDialog.updateIni(true, folder);
        }
    }

    /**
     * Runs on the thread that delivers the menu event. Only the dialog handling happens here, and
     * the check itself is handed to spawn.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        super.measureInitialize();
        LandReport landReport = appMediator.getLandReport();
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        // A null or empty check list stops the action before any dialog or thread is created.
        if (dmMediatorList == null || dmMediatorList.size() <= 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMCoordDirectionDialog",
                    appMediator.getLandFrame());
            return;
        } else {
            int size = dmMediatorList.size();
            appMediator.popReportPanel();
        }
        // 座標列方向チェックダイアログ
        int[] countCodePolyline = new int[10000];
        int[] countCodePoint = new int[10000];
        // Counts are rebuilt on every run so the dialog reflects the DM data currently loaded for
        // checking.
        countClassCode(countCodePolyline, countCodePoint);
        LandFrame landFrame = appMediator.getLandFrame();
        boolean isExtendDm = appMediator.isExtendDm();
        if (dmCoordDirectionDialog == null) {
            dmCoordDirectionDialog = new DMCoordDirectionDialog(MENU_NAME, countCodePolyline,
                    countCodePoint, isExtendDm, null, landFrame, landReport, appMediator);
            dmCoordDirectionDialog.initialize(countCodePolyline, countCodePoint, isExtendDm);
            dmCoordDirectionDialog.pack();
            dmCoordDirectionDialog.setLocationToCenter(landFrame);
        } else {
            dmCoordDirectionDialog.initialize(countCodePolyline, countCodePoint, isExtendDm);
        }
        // isOK is read right after show returns, so the run continues only if the dialog was
        // confirmed.
        dmCoordDirectionDialog.show();
        if (!dmCoordDirectionDialog.isOK()) return;
        appMediator.messageToStatusbar(null);

        // Clears the status bar message before the worker thread starts.
        spawn();
    }

    /**
     * Starts a new thread on every accepted run, so the long check does not block the event thread
     * that called actionPerformed.
     */
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run() {
                process0();
            }
        };
        //新しくスレッドを作って走らせる.
        new Thread(runnable).start();
    }

    /**
     * Sets the wait cursor and starts a MonitorMulti for this action before the work begins.
     * Whatever happens, it restores the previous cursor and sets the inherited measureProcessDone
     * flag.
     */
    private void process0() {
        LandReport landReport = appMediator.getLandReport();
        LandFrame frame = appMediator.getLandFrame();
        Cursor cursor = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());
            // Any OutOfMemoryError from the whole run lands in the catch below. It triggers a GC
            // request, a warning in the report and a warning dialog; other exceptions are only
            // printed.
            process1();
        } catch (OutOfMemoryError ex) {
            // メモリ不足
            System.gc(); // Garbage Collection
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null); // 区切り
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            frame.setCursor(cursor);
            // Set in finally, so the flag turns true after success, memory failure or any other
            // exception.
            measureProcessDone = true;
        }
    }

    /**
     * Wraps process2 with start and end lines in the report and status bar, memory figures before
     * and after, and the elapsed-performance report.
     */
    void process1() {
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        LandStatusBar statusbar = appMediator.getLandStatusBar();
        statusbar.message(MENU_NAME + "開始...");

        process2();

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        statusbar.message(MENU_NAME + "終了");
        appMediator.showReportLastRow();
    }

    /**
     * 異常等高線Checkedを作成しappMediatorにセット
     */
    private void process2() {
        // checkedInfo1 receives the findings from process3. appendStatusOK then builds
        // checkedInfo2 from them and the dialog's OK-list CSV.
        LandReport landReport = appMediator.getLandReport();
        CheckInfo checkedInfo1 = new CheckInfo(1000);
        process3(checkedInfo1);
        CheckInfo checkedInfo2 = new CheckInfo(1000);
        // Must run after process3 so the findings already exist when OK statuses are applied.
        CheckedReadAction.appendStatusOK(checkedInfo1, dmCoordDirectionDialog.getOkListCsv(),
                checkedInfo2, appMediator);
        // Checked2 is stored before Checked1. The coordinate list panel is raised only when at
        // least one finding exists.
        appMediator.setCheckInfoChecked2(checkedInfo2);
        appMediator.setCheckInfoChecked1(checkedInfo1, MENU_NAME);
        if (checkedInfo1.size() > 0) appMediator.popCoordListPanelChecked1();
    }

    /**
     * 点列が正しい方向になっているかチェックする
     * @param checkedInfo CheckInfo
     */
    private void process3(CheckInfo checkedInfo) {
        // Stops with a warning dialog when the TIN folder named in the dialog does not exist, so
        // nothing is checked and checkedInfo stays empty.
        LandReport landReport = appMediator.getLandReport();
        File tinFolder = new File(dmCoordDirectionDialog.getTinFolder());
        if (!tinFolder.exists()) {
            appMediator.showWarningDialog(MENU_NAME,
                    "フォルダ[" + tinFolder.getAbsolutePath() + "]がありません");
            return;
        }

        // Stays null unless the over/under check is enabled. processOverUnder0 indexes it by class
        // code, so it is only used under the same condition.
        boolean[] isOverUnderSelected = null;
        if (dmCoordDirectionDialog.isProcessOverUnder()) {
            // 選択された上端・下端 分類コードを読み込む
            isOverUnderSelected = new boolean[10000];
            // The dialog fills the flags. Each selected code is then echoed to the report together
            // with its name.
            dmCoordDirectionDialog.getSelectedOverUnder(isOverUnderSelected);
            boolean isExtendDm = appMediator.isExtendDm();
            landReport.report(Reportable.REPORT, "[射影部の上端・下端]の分類コード...");
            for (int i = 0; i < isOverUnderSelected.length; i++) {
                if (!isOverUnderSelected[i]) continue;
                landReport.report(Reportable.REPORT, " " + i + " " +
                        DMInfo.getCodeName(i, true, isExtendDm));
            }
        }

        // Filled and echoed to the report the same way as the over/under selection.
        boolean[] isHighRightSelected = null;
        if (dmCoordDirectionDialog.isProcessHighRight()) {
            // 選択された標高の高い方が右側 分類コードを読み込む
            isHighRightSelected = new boolean[10000];
            dmCoordDirectionDialog.getSelectedHighRight(isHighRightSelected);
            boolean isExtendDm = appMediator.isExtendDm();
            landReport.report(Reportable.REPORT, "[標高の高い方が右側]の分類コード...");
            for (int i = 0; i < isHighRightSelected.length; i++) {
                if (!isHighRightSelected[i]) continue;
                landReport.report(Reportable.REPORT, " " + i + " " +
                        DMInfo.getCodeName(i, true, isExtendDm));
            }
        }

        // A null array is written to the error log and ends the check with no findings merged.
        DMData[] dmDataArray = appMediator.getDmDataArrayForCheck();
        if (dmDataArray == null) {
            ErrorLog.println("DMCodeDirectionAction::process3 null dmData");
            return;
        }

        // Each list exists only when its option is enabled. Both are merged into checkedInfo at
        // the end.
        CheckInfo overUnderChecked = null;
        if (dmCoordDirectionDialog.isProcessOverUnder()) {
            overUnderChecked = new CheckInfo(1000);
        }
        CheckInfo highRightChecked = null;
        if (dmCoordDirectionDialog.isProcessHighRight()) {
            highRightChecked = new CheckInfo(1000);
        }
        // DMファイルごとに
        for (int i = 0; i < dmDataArray.length; i++) {
            // DMファイルに対応したTINファイルを読み込む
            TriPointTile triPointTile = readTinFile(dmDataArray[i], tinFolder);
            // A missing or unreadable TIN file returns from the whole method. Later DM files are
            // then not checked, and nothing gathered so far is merged into checkedInfo.
            if (triPointTile == null) return;
            // 分類コード選択された射影部の上端・下端の点列方向をチェックする
            if (dmCoordDirectionDialog.isProcessOverUnder()){
                // Findings for every DM file go into the same overUnderChecked list.
                processOverUnder0(dmDataArray[i], isOverUnderSelected, triPointTile, overUnderChecked);
            }
            dmCoordDirectionDialog.isProcessHighRight();
        }

        checkedInfo.merge(overUnderChecked);
        checkedInfo.merge(highRightChecked);
    }

    /**
     * DM DMPolyline[] 中の選択された射影部の上端・下端をチェックする
     * @param dmData DMData
     * @param isSelected boolean[]
     * @param triPointTile TriPointTile
     * @param checkedInfo CheckInfo
     */
    private void processOverUnder0(DMData dmData, boolean[] isSelected,
                                   TriPointTile triPointTile, CheckInfo checkedInfo) {
        // Collects only the class codes that were selected and actually occur in this file, as
        // upper edges (figure kind 11) or lower edges (kind 12). Each code-and-kind pair is then
        // checked once.
        DMPolyline[] dmPolyline = dmData.getDmPolylineArray();
        if (dmPolyline == null) return;
        // 選択された射影部分類コードと上端・下端のパターンを調べる
        boolean[] isUpperSelected = new boolean[10000];
        boolean[] isLowerSelected = new boolean[10000];
        for (int i = 0; i < dmPolyline.length; i++) {
            // getClassCode is used as an array index, so a code outside 0..9999 would throw
            // ArrayIndexOutOfBoundsException.
            if (!isSelected[dmPolyline[i].getClassCode()]) continue;
            switch (dmPolyline[i].getFigureKind()) {
            case 11: // 上端
                isUpperSelected[dmPolyline[i].getClassCode()] = true;
                break;
            case 12: // 下端
                isLowerSelected[dmPolyline[i].getClassCode()] = true;
                break;
            default :
                break;
            }
        }

        // 上端 標高の高い方が左
        for (int i = 0; i < isUpperSelected.length; i++) {
            // Upper edges expect higher ground on the left, so isHighRight is false.
            if (!isUpperSelected[i]) continue;
            processOverUnder1(dmPolyline, i, 11, false, triPointTile, checkedInfo);
        }
        // 下端 標高の高い方が右
        for (int i = 0; i < isLowerSelected.length; i++) {
            if (!isLowerSelected[i]) continue;
            // Lower edges expect higher ground on the right, so isHighRight is true.
            processOverUnder1(dmPolyline, i, 12, true, triPointTile, checkedInfo);
        }
    }

    /**
     * DMPolyline[] の該当分類コードと上端・下端を取り出す
     * @param dmPolyline DMPolyline[]
     * @param classCode int
     * @param kind int
     * @param isHighRight boolean
     * @param triPointTile TriPointTile
     * @param checkedInfo CheckInfo
     */
    private void processOverUnder1(DMPolyline[] dmPolyline, int classCode, int kind,
                                 boolean isHighRight, TriPointTile triPointTile,
                                 CheckInfo checkedInfo) {
        // 該当する分類コードと図形区分だけ集める
        ArrayList list = new ArrayList(dmPolyline.length);
        // Keeps the original array order. A code and kind with no polylines yields an empty list,
        // which processOverUnder2 ignores.
        for (int i = 0; i < dmPolyline.length; i++) {
            if (dmPolyline[i].getClassCode() != classCode) continue;
            if (dmPolyline[i].getFigureKind() != kind) continue;
            list.add(dmPolyline[i]);
        }
        // Passing null for checked2 and the edit makes processOverUnder2 report only and never
        // change the polylines.
        processOverUnder2(list, isHighRight, triPointTile, checkedInfo, null, null);
    }

    /**
     * 標高の高い方が右はtrue,左はfalse
     * @param list ArrayList
     * @param isHighRight boolean
     * @param triPointTile TriPointTile
     * @param checked1 CheckInfo
     * @param checked2 CheckInfo
     * @param dmActionEdit GeoStateEdit
     */
    private void processOverUnder2(ArrayList list, boolean isHighRight,
                                   TriPointTile triPointTile, CheckInfo checked1,
                                   CheckInfo checked2, GeoStateEdit dmActionEdit) {
        // Builds one network from all polylines of one class code and edge kind. It orients each
        // network path using the TIN and then classifies each original polyline against the
        // oriented segments. Findings go into checked1, and into checked2 only when an edit is
        // given.
        LandReport landReport = appMediator.getLandReport();

        if (list.isEmpty()) return; // 該当無し

        // NetWorkをつくる
        Object[] objects = list.toArray();
        // Copies the raw list into a typed array. Each element is a DMPolyline, as added by
        // processOverUnder1.
        DMPolyline[] dmPolyline = new DMPolyline[objects.length];
        System.arraycopy(objects, 0, dmPolyline, 0, objects.length);
        // The bounding rectangle and the total point count size both the NetWork and the
        // CheckSegmentTile.
        int totalPoint = 0;
        Rect2d rect2d = new Rect2d();
        for (int i = 0; i < dmPolyline.length; i++) {
            rect2d.expand(dmPolyline[i].getCount(), dmPolyline[i].getX(), dmPolyline[i].getY());
            totalPoint += dmPolyline[i].getCount();
        }
        NetWork netWork = new NetWork(rect2d, totalPoint, POINT_PER_TILE);
        // Each polyline is added as a link and carried as the link's payload.
        for (int i = 0; i < dmPolyline.length; i++) {
            netWork.addLink(dmPolyline[i].getCount(), dmPolyline[i].getX(), dmPolyline[i].getY(),
                            dmPolyline[i].getZ(), dmPolyline[i]);
        }

        ArrayList netPathList = new ArrayList(10000);
        // getAllPath fills netPathList and returns the path count. Zero paths ends the method with
        // a debug line and no report.
        int pathSize = netWork.getAllPath(netPathList);
        if (pathSize == 0) {
            Chk.wrt("DMCoordDirectionAction::processOverUnder2 zero pathSize");
            return;
        }
        // Holds only paths with a decided direction, already turned so that their direction is the
        // expected one.
        CheckSegmentTile segmentTile = new CheckSegmentTile(rect2d, totalPoint, SEGMENT_PER_TILE);
        // 各パスを チェックセグメント・タイルに入れる
        for (int i = 0; i < pathSize; i++) {
            // Each path becomes a Polyline3d that judgeDirection checks against the TIN.
            NetPath netPath = (NetPath)netPathList.get(i);
            netPath.getFirstNode();
            Polyline3d checkPolyline3d = netPath.createPolyline3d();
            // 反転 標高の高い方が右はtrue,左はfalse
            int direction = judgeDirection(isHighRight, checkPolyline3d, triPointTile);
            // Direction 0 means equal left and right counts, so the path is left out of the tile.
            // Lines that rely only on it end up undecided.
            if (direction == 0) continue; // 左右同じ
            // Direction -1 means the path runs against the expected side, so it is reversed before
            // storing.
            if (direction == -1) checkPolyline3d.reverse(); // 反転する
            // The same polyline is passed as both arguments.
            segmentTile.addPolyline(checkPolyline3d, checkPolyline3d);
        }
 
        // 中と比較して判断
        CheckInfo undecidedChecked = new CheckInfo(100);
        // Reversed-line findings are kept apart from undecided ones so the two can be merged in a
        // fixed order.
        CheckInfo confirmChecked = new CheckInfo(1000);
        int counter = 0; // 逆のときの数
        for (int i = 0; i < dmPolyline.length; i++) {
            // The counters are reset per polyline, so counter ends up as the number of lines found
            // reversed. For example, three reversed lines among ten give counter = 3.
            consecutiveChecked = 0; // 確認した数
            consecutiveConfirm = 0; // 編集した数
            processOverUnder3(dmPolyline[i], segmentTile, undecidedChecked, confirmChecked,
                                 checked2, dmActionEdit);
            counter += consecutiveChecked + consecutiveConfirm;
        }
        // The warning gives the number of lines whose order could not be decided: those with fewer
        // than 2 points or with no matching segment.
        if (undecidedChecked.size() > 0) {
            landReport.report(Reportable.WARNING,
                              "点列の順序が判定できない等高線が" + undecidedChecked.size() + "個あり" +
                              "ました");
        }
        // A zero count reports good news even when undecided lines exist. The message for reversed
        // lines differs when an edit was applied.
        if (counter == 0) {
            landReport.report(Reportable.GOODNEWS, "点列の順序が逆になっている等高線はありません");
        } else {
            if (dmActionEdit != null) {
                landReport.report(Reportable.WARNING,
                                  "点列の順序を反転した等高線は" + counter + "個です");
            } else {
                landReport.report(Reportable.WARNING,
                                  "点列の順序が逆になっている等高線が" + counter + "個あり" +
                                  "ました");
            }
        }
        // 判定できない分は 後ろに添付
        checked1.merge(undecidedChecked);
        // The undecided entries were merged just above, so in checked1 they come before the
        // reversed-line entries.
        checked1.merge(confirmChecked);
    }

    /**
     * 1線をチェックセグメント・タイルと比較
     * @param dmPolyline DMPolyline
     * @param segmentTile CheckSegmentTile
     * @param undecidedChecked CheckInfo
     * @param confirmChecked CheckInfo
     * @param checked2 CheckInfo
     * @param dmActionEdit GeoStateEdit
     */
    private void processOverUnder3(DMPolyline dmPolyline, CheckSegmentTile segmentTile,
                                   CheckInfo undecidedChecked, CheckInfo confirmChecked,
                                   CheckInfo checked2, GeoStateEdit dmActionEdit) {

        // Classifies one polyline three ways: correct (no record), reversed (a finding), or
        // undecided. Results go to the given lists and the shared counters.
        int count = dmPolyline.getCount();
        // With fewer than 2 points there is no segment to compare, so the line is recorded as
        // undecided together with its point count.
        if (count < 2) {
            // 2点未満 undecidedChecked
            int counter = undecidedChecked.size();
            // When AppOpt.hide is true for the running index, the entry keeps only its text, with
            // a null polyline and null point. The entry number is 1-based (size + 1).
            boolean isHide = AppOpt.hide(counter);
            Point3d point3d = dmPolyline.getReferPoint(true/* 引出線始点 */);
            undecidedChecked.addInfo(counter + 1, dmPolyline.getFileName() +
                                     " : 点列の順序が判定できません(点数が" + count + ")" +
                                     " " + DMInfo.getMessage(dmPolyline, false) + " " +
                                     Fmt.getCoord(point3d, dmPolyline.is3D(), isHide),
                                     isHide ? null : dmPolyline,
                                     isHide ? null : point3d, dmPolyline.getFileName());
            return;
        }
        // The segment test passes z too, so a match depends on the coordinates of both endpoints,
        // not just the line shape.
        double[] x = dmPolyline.getX();
        double[] y = dmPolyline.getY();
        double[] z = dmPolyline.getZ();
        // チェックセグメントのチェック 見つかれば 以降はチェック不要
        boolean isReverse = false;
        // Walks segments k→j in stored order and stops at the first segment that is found in the
        // tile in either direction. Only that first match decides the whole line.
        for (int j = 1, k = 0; j < count; j++, k++) {
            // Found in the same direction means the line agrees with an oriented path, so it is
            // correct and nothing is recorded.
            if (segmentTile.hasSameSegment(x[k], y[k], z[k], x[j], y[j], z[j], true)) {
                // OK 正しい向き
                return;
            }
            // 逆方向チェック
            if (segmentTile.hasSameSegment(x[j], y[j], z[j], x[k], y[k], z[k], true)) {
                // NG 逆向き
                isReverse = true;
                break;
            }
        }
        // No matching segment in either direction, as with a line isolated from every oriented
        // path, leaves isReverse false and falls to the undecided branch.
        if (isReverse) {
            Point3d point3d = dmPolyline.getReferPoint(true/* 引出線始点 */);
            // 反転する 点列順
            if (dmActionEdit != null) {
                // 編集する
                dmPolyline.storeState(dmActionEdit.getPreState());
                // storeState saves the line's state into the edit's pre-state before the points
                // are reversed in place.
                dmPolyline.reversePolyline();
                // Post-increment: hide sees the old value and addInfo gets the new one. After the
                // per-line reset these are 0 and 1.
                boolean isHide = AppOpt.hide(consecutiveConfirm++);
                checked2.addInfo(consecutiveConfirm,
                                       dmPolyline.getFileName() + " : 点列の順序を反転 " +
                                       DMInfo.getMessage(dmPolyline, false) + " " +
                                       Fmt.getCoord(point3d, dmPolyline.is3D(), isHide),
                                       isHide ? null : dmPolyline,
                                       isHide ? null : point3d, dmPolyline.getFileName());
            } else {
                // チェックだけ
                int classCode = dmPolyline.getClassCode();
                // Figure kind 11 selects the upper-edge message and any other kind selects the
                // lower-edge one. Only kinds 11 and 12 reach this point through processOverUnder1.
                boolean isUpperEdge = (dmPolyline.getFigureKind() == 11) ? true : false;
                // Same post-increment pattern as the edit branch, so the hide check sees 0 and the
                // entry number is 1.
                boolean isHide = AppOpt.hide(consecutiveChecked++);
                String out = isUpperEdge ? "射影部の上端の右側の標高が低くなっていません" :
                                           "射影部の下端の右側の標高が高くなっていません";

                // The finding names the file, the class code and its name, and the start point of
                // the leader line.
                confirmChecked.addInfo(consecutiveChecked,
                                 dmPolyline.getFileName() + " : " + out + " " +
                                 DMInfo.getCodeName(dmPolyline) + "(" + classCode + ") " +
                                 Fmt.getCoord(point3d, dmPolyline.is3D(), isHide),
                                 isHide ? null : dmPolyline,
                                 isHide ? null : point3d, dmPolyline.getFileName());
            }
        } else {
            // 判定できない 孤立線だった等
            int counter = undecidedChecked.size();
            // Numbered from the current list size, as in the fewer-than-2-points case.
            boolean isHide = AppOpt.hide(counter);
            Point3d point3d = dmPolyline.getReferPoint(true/* 引出線始点 */);
            undecidedChecked.addInfo(counter + 1, dmPolyline.getFileName() +
                                     " : 点列の順序が判定できません " +
                                     DMInfo.getMessage(dmPolyline, false) + " " +
                                     Fmt.getCoord(point3d, dmPolyline.is3D(), isHide),
                                     isHide ? null : dmPolyline,
                                     isHide ? null : point3d, dmPolyline.getFileName());
        }
    }


    /**
     * 標高の高い方が右はtrue,左はfalse
     * @param isHighRight boolean
     * @param checkPolyline3d Polyline3d
     * @param triPointTile TriPointTile
     * @return int 正しい向き:1 反転いる:-1 判定できない:0
     */
    private int judgeDirection(boolean isHighRight, Polyline3d checkPolyline3d,
                               TriPointTile triPointTile) {
        // Votes over every segment of the path. For segment j→i, points offset by NEAR_DIST to the
        // left and right are built from the segment start and its midpoint. Their TIN elevations
        // are compared, and the side with more higher samples wins.
        int size = checkPolyline3d.size();
        double[] x = checkPolyline3d.getX();
        double[] y = checkPolyline3d.getY();
        double[] z = checkPolyline3d.getZ();

        // Tallies of segments whose sampled left or right point was higher. Ties between the two
        // samples add to neither count.
        int leftHigher = 0;
        int rightHigher = 0;
        // 点列の平行な左右のセグメントで判断
        for (int i = 1, j = 0; i < size; i++, j++) {
            // The midpoint serves as the end of the half-segment that getParallelSegment offsets.
            double xc = (x[j] + x[i]) / 2;
            double yc = (y[j] + y[i]) / 2;
            // 左
            if (!Geom2d.getParallelSegment(x[j], y[j], xc, yc, true/* left */, NEAR_DIST)) continue;
            // getParallelSegment returns its result through the static fields
            // Geom2d.parallelX1/parallelY1, so they are copied right after the call, before the
            // next call overwrites them.
            point3dWorkL.x = Geom2d.parallelX1;
            point3dWorkL.y = Geom2d.parallelY1;
            // 右
            if (!Geom2d.getParallelSegment(x[j], y[j], xc, yc, false/* right */, NEAR_DIST))
                continue;
            // A false return on either side skips the segment with no vote.
            point3dWorkR.x = Geom2d.parallelX1;
            point3dWorkR.y = Geom2d.parallelY1;
            // Outside the TIN, a sample falls back to the mean z of the segment ends. If both fall
            // back, they are equal and the segment casts no vote.
            if (!triPointTile.getElevationOnTin(point3dWorkL)) {
                point3dWorkL.z = (z[j] + z[i]) / 2;
            }
            if (!triPointTile.getElevationOnTin(point3dWorkR)) {
                point3dWorkR.z = (z[j] + z[i]) / 2;
            }
            // Example: left 12.0 and right 12.5 count one vote for rightHigher.
            if (point3dWorkR.z > point3dWorkL.z) {
                rightHigher++;
            } else if (point3dWorkR.z < point3dWorkL.z) {
                leftHigher++;
            }
        }
        // Equal counts, including 0 and 0 when no segment could be sampled, return 0 (undecided).
        if (leftHigher == rightHigher) {
            Chk.wrt("DMCoordDirectionAction::judgeDirection same count " + leftHigher);
            return 0;
        } else {
            // Example with isHighRight false: leftHigher 5 and rightHigher 2 gives 1, already
            // correct. leftHigher 2 and rightHigher 5 gives -1, so the path is reversed.
            if (isHighRight) {
                if (rightHigher > leftHigher) {
                    // 正しい向き
                    return 1;
                } else {
                    // 反転いる
                    return -1;
                }
            } else {
                if (leftHigher > rightHigher) {
                    // 正しい向き
                    return 1;
                } else {
                    // 反転いる
                    return -1;
                }
            }
        }
    }

    /**
     * DMファイルに対応したTINファイル(.txt)を読み込む
     * @param dmData DMData
     * @param tinFolder File TINファイルのフォルダ
     * @return TriPointTile
     */
    final TriPointTile readTinFile(DMData dmData, File tinFolder) {
        // Returns null after a report warning when the file is missing or holds no triangles. It
        // also returns null when readTxtFile fails, and process3 then stops its loop.
        LandReport landReport = appMediator.getLandReport();
        // The TIN file name is whatever getBodyName returns for the DM file name, with ".txt"
        // appended, looked up in tinFolder.
        String fileName = StringUtil.getBodyName(dmData.getFileName());
        File file = new File(tinFolder, fileName + ".txt");
        if (!file.exists()) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
            return null;
        }

        TINTxtReader tinTxtReader = new TINTxtReader();
        // The reader receives the report object, so read problems can be written there.
        if (!tinTxtReader.readTxtFile(file.getAbsolutePath(),
                                      true,
                                      landReport)) return null;
        // A file that reads but yields a count of 0 or less is treated as unusable.
        if (tinTxtReader.getCount() <= 0) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() +
                              "には三角ポリゴンがありません");
            return null;
        }
        // 三角メッシュ地形 作成
        return tinTxtReader.createTriPointTile();
    }

    /**
     * チェック対象DMの分類コードの数を数える
     * @param countCodePolyline int[]
     * @param countCodePoint int[]
     */
    private void countClassCode(int[] countCodePolyline, int[] countCodePoint) {
        // Does nothing when there is no check list, which leaves both arrays all zero.
        ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
        if (dmMediatorList == null) return;
        // 全DMファイルの分類コードを読み込む
        int size = dmMediatorList.size();
        // The same two arrays go to every DM file's getClassCodeCountPolyline, so the dialog gets
        // what was gathered over all files.
        for (int i = 0; i < size; i++) {
            DMMediator dmMediator = (DMMediator)dmMediatorList.get(i);
            DMData dmData = dmMediator.getDmData();
            // Each list entry is cast to DMMediator to reach its DMData.
            dmData.getClassCodeCountPolyline(countCodePolyline, countCodePoint, true, true);
        }
    }

}
