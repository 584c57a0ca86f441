/*
 * Compares the elevations in target DEM point files with a TIN built from reference DEM point
 * files, and writes one difference file per target file. The menu action checks three folders
 * chosen in a dialog on the event thread, then hands the work to a background thread that shows a
 * MonitorMulti progress window fed by the inherited measure fields. For each target text file, the
 * sheet name in its file name gives a sheet rectangle; reference files whose own sheet rectangles
 * meet that rectangle, widened by the dialog's offset, supply the TIN points. Each target line is
 * looked up on the TIN and, when it falls on a triangle, is written out with the reference
 * elevation and the difference. The dialog is shared state: the worker thread reads the folders
 * and options from it again after they have been checked.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * マップ：　「ＤＥＭとＤＥＭ（ＴＩＮ）の標高差」
 */
public class DEMDiffElevFromDemAction extends MeasurableAction {

    private static final long serialVersionUID = 1L;
    /**
     * Used as the dialog title, the menu label (with "..." added), the monitor title and the label
     * passed with the checked results.
     */
    private final static String MENU_NAME = "DEMとDEM(TIN)の標高差";
    //------------------------------------------------
    // 固定値
    //------------------------------------------------
    private final static int MAP_LEVEL = 2500;
    //------------------------------------------------
    // ダイアログ
    //------------------------------------------------
    private DEMDiffElevFromDemDialog demDiffElevFromDemDialog;
    //------------------------------------------------
    // 環境情報
    //------------------------------------------------
    private AppMediator appMediator;

    /** 
     * @param appMediator AppMediator
     */
    public DEMDiffElevFromDemAction(AppMediator appMediator) {

        // The trailing "..." marks that the menu item opens a dialog before doing any work.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /** 
     * @param ev ActionEvent
     */
    public void actionPerformed(ActionEvent ev) {

        super.measureInitialize();

        LandFrame frame = appMediator.getLandFrame();
        // Only the first creation packs and centres the dialog; on later runs initialize() alone
        // is called again before showing it.
        if (demDiffElevFromDemDialog == null) {
            demDiffElevFromDemDialog = new DEMDiffElevFromDemDialog(MENU_NAME, appMediator);
            demDiffElevFromDemDialog.initialize();
            demDiffElevFromDemDialog.pack();
            demDiffElevFromDemDialog.setLocationToCenter(frame);
        }
        else {
            demDiffElevFromDemDialog.initialize();
        }
        // The isOK check that follows depends on setVisible returning only after the user has
        // closed the dialog.
        demDiffElevFromDemDialog.setVisible(true);

        if (!demDiffElevFromDemDialog.isOK()) {
            return;
        }

        //--------------------------------------------
        // 対象
        //--------------------------------------------
        String folderTarget = demDiffElevFromDemDialog.getFolderTarget();
        // Each folder is checked for an empty path, existence and being a directory, and every
        // failure shows a warning and ends the action before any thread starts.
        if ((folderTarget == null) || (folderTarget.length() == 0)) {
            appMediator.showWarningDialog("対象フォルダが指定されていません");
            return;
        }

        File fFolderTarget = new File(folderTarget);
        if (!fFolderTarget.exists()) {
            appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]がありません");
            return;
        }

        if (!fFolderTarget.isDirectory()) {
            appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]はフォルダではありません");
            return;
        }

        // listFiles returns null for an I/O error, so null and an empty array are both rejected as
        // "no files".
        File[] targetFiles = fFolderTarget.listFiles();
        if ((targetFiles == null) || (targetFiles.length == 0)) {
            appMediator.showWarningDialog("対象フォルダ[" + folderTarget + "]にファイルがありません");
            return;
        }

        //--------------------------------------------
        // 参照
        //--------------------------------------------
        String folderRefer = demDiffElevFromDemDialog.getFolderRefer();
        // The reference folder gets the same four checks as the target folder, because its file
        // list is searched for every target file.
        if ((folderRefer == null) || (folderRefer.length() == 0)) {
            appMediator.showWarningDialog("参照フォルダが指定されていません");
            return;
        }

        File fFolderRefer = new File(folderRefer);
        if (!fFolderRefer.exists()) {
            appMediator.showWarningDialog("参照フォルダ[" + folderRefer + "]がありません");
            return;
        }

        if (!fFolderRefer.isDirectory()) {
            appMediator.showWarningDialog("参照フォルダ[" + folderRefer + "]はフォルダではありません");
            return;
        }

        File[] referFiles = fFolderRefer.listFiles();
        if ((referFiles == null) || (referFiles.length == 0)) {
            appMediator.showWarningDialog("参照フォルダ[" + folderRefer + "]にファイルがありません");
            return;
        }

        //--------------------------------------------
        // 出力
        //--------------------------------------------
        String folderOutput = demDiffElevFromDemDialog.getFolderOutput();
        // The output folder is not required to contain files; it only has to exist and be a
        // directory, since new files are written into it.
        if ((folderOutput == null) || (folderOutput.length() == 0)) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }

        File fFolderOutput = new File(folderOutput);
        if (!fFolderOutput.exists()) {
            appMediator.showWarningDialog("出力フォルダ[" + folderOutput + "]がありません");
            return;
        }

        if (!fFolderOutput.isDirectory()) {
            appMediator.showWarningDialog("出力フォルダ[" + folderOutput + "]はフォルダではありません");
            return;
        }

        // The report panel is brought forward before the work starts, so the progress lines
        // written by the worker thread can be seen.
        appMediator.popReportPanel();

        // Every check above runs on the calling thread, and only the file processing is moved to a
        // new thread.
        this.spawn();
    }

    private void spawn() {

        // ここではインナークラスで簡潔に
        Runnable runnable = new Runnable() {

            public void run() {

                DEMDiffElevFromDemAction.this.process0();
            }
        };
        // The thread is started without a reference being kept; the progress monitor and
        // measureProcessDone are the only signals that it has finished.
        new Thread(runnable).start();

    }

    private void process0() {

        // The Performance object collects timing and memory figures, which are written to the
        // report in the finally block.
        Performance performance = new Performance();

        LandReport report = appMediator.getLandReport();
        report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

        LandStatusBar statusBar = appMediator.getLandStatusBar();
        statusBar.message("DEMとDEM(TIN)の標高差開始...");

        LandFrame frame = appMediator.getLandFrame();
        Cursor oldCursor = frame.getCursor();
        // The old cursor is saved so the finally block can restore it on success, on out-of-memory
        // and on any other exception.
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // モニタの中から処理の関数群を呼ぶ
            MonitorMulti mm = new MonitorMulti(DEMDiffElevFromDemAction.this, MENU_NAME);
            // The monitor is started before process1, so it can show the measure fields that
            // process3 and readDemFile1 update while they run.
            mm.spawn(appMediator.getLandFrame());

            process1(mm);
        }
        catch (java.lang.OutOfMemoryError e) {
            System.gc();
            report.report(Reportable.WARNING,
                      "メモリ不足で処理を中断しました");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }
        catch (Exception e) {
            // Other exceptions are only printed to the console; the finally block still writes the
            // end messages and marks the monitor as done.
            e.printStackTrace();
            return;
        }
        finally {
            // The finally block also runs after the returns in the catch blocks, so the cursor,
            // closing report lines and monitor end always happen.
            frame.setCursor(oldCursor);
            performance.report(report);
            report.report(Reportable.REPORT, "DEMとDEM(TIN)の標高差終了");
            report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

            statusBar.message("DEMとDEM(TIN)の標高差終了");
            appMediator.showReportLastRow();

            // モニタ終了
            measureProcessDone = true;
        }
    }

    private void process1(MonitorMulti mm) {

        LandReport report = appMediator.getLandReport();

        // マークアップ用
        CheckInfo checkedInfo = new CheckInfo(1000);
        // The checked and confirm lists start empty and are handed to the mediator after the main
        // processing, and a list panel is shown only if one of them has entries.
        CheckInfo confirmInfo = new CheckInfo(1000);
        Rect3d rectSelected = new Rect3d();
        rectSelected.minZ = -999.0;
        rectSelected.maxZ = -999.0;

        //------------------------------------------------
        // 主処理
        //------------------------------------------------
        process2(checkedInfo, confirmInfo, rectSelected);

        //------------------------------------------------
        // マークアップとレポート
        //------------------------------------------------
        // キャンセルされた場合はマークアップなし
        if (super.measureCanceled) {
            // When the run is cancelled, no map rectangle is added and no check lists are
            // published, but the centre update below still runs.
            report.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        }
        else {
            // 地図矩形を設定
            if (appMediator.getTotalDataBox() == null) {
                // The map rectangle is added only when the mediator holds no total data box yet,
                // and the reference coordinate follows the new scene centre.
                TrunkScene trunkScene = appMediator.getTrunkScene();
                if (trunkScene != null) {
                    trunkScene.addMapRectangle(rectSelected, false);
                    Point3d center = trunkScene.getCenter();
                    if (center != null) {
                        appMediator.updateRefCoord(center, 0, 0);
                    }
                }
            }
            // マークアップ
            appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
            appMediator.setCheckInfoConfirm(confirmInfo);
            // The checked list takes priority: the confirm panel is shown only when there are no
            // checked entries.
            if (checkedInfo.size() > 0) {
                appMediator.popCoordListPanelChecked();
            }
            else if (confirmInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }

        //----------------------------------------------------
        // 中心座標を更新
        //----------------------------------------------------
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // If the scene has no centre but a total data box exists, the box is added again as the
        // map rectangle so that a centre can be read and passed on.
        if (trunkScene != null) {
            Point3d center = trunkScene.getCenter();
            if (center == null) {
                // データボックスはあっても矩形がない場合には、矩形を再設定
                Rect3d trunkBox = appMediator.getTotalDataBox();
                if (trunkBox != null) {
                    trunkScene.addMapRectangle(trunkBox, false);
                    center = trunkScene.getCenter();
                }
            }
            if (center != null) {
                appMediator.updateRefCoord(center, 0, 0);
            }
        }
    }

    /**
     *  主処理
     *  @param checkedInfo      チェック結果
     *  @param confirmInfo      確認結果
     *  @param rectSelected     選択矩形
     */
    private void process2(CheckInfo checkedInfo,
                          CheckInfo confirmInfo,
                          Rect3d rectSelected) {

        LandReport report = appMediator.getLandReport();

        // The folders are read from the dialog again on the worker thread, so a folder emptied
        // since the check ends the run with an error log line.
        String folderPathTarget = demDiffElevFromDemDialog.getFolderTarget();
        File folderTarget = new File(folderPathTarget);
        File[] fileTarget = folderTarget.listFiles();

        if ((fileTarget == null) || (fileTarget.length == 0)) {
            ErrorLog.println("DEMDiffElevFromDemAction::process2 null fileTarget");
            return;
        }

        String folderPathRefer = demDiffElevFromDemDialog.getFolderRefer();
        File folderRefer = new File(folderPathRefer);
        File[] fileRefer = folderRefer.listFiles();

        if ((fileRefer == null) || (fileRefer.length == 0)) {
            ErrorLog.println("DEMDiffElevFromDemAction::process2 null fileRefer");
            return;
        }

        String folderPathOutput = demDiffElevFromDemDialog.getFolderOutput();
        File folderOutput = new File(folderPathOutput);

        // Target files are handled one at a time, and each call gets the full reference file list,
        // so reference sheets are filtered again for every target.
        for (int i = 0; i < fileTarget.length; i++) {
            process3(fileTarget[i], fileRefer, folderOutput,
                     checkedInfo, confirmInfo);
        }
    }

    private void process3(File fileTarget, File[] fileReferList, File folderOutput,
                          CheckInfo checkedInfo, CheckInfo confirmInfo) {

        LandReport report = appMediator.getLandReport();

        //---------------------------------------------------------------------
        // 対象ＤＥＭの図郭名を取得
        //---------------------------------------------------------------------
        String sheetTarget = getSheetName(fileTarget);
        // A target whose name is not a .txt file with a usable sheet name, such as a file in
        // another format, is skipped with a warning, and the loop goes on to the next file.
        if (sheetTarget == null) {
            report.report(Reportable.WARNING, "ファイル名「"
                      + fileTarget.getName() + "」から図郭名が取得できません");
            return;
        }

        //---------------------------------------------------------------------
        // 対象ＤＥＭの図郭から、範囲を算出
        //---------------------------------------------------------------------
        Rect2d rectSheetTarget = getSheetRect(fileTarget);
        // A sheet name that SheetUtil cannot turn into a rectangle has already added a warning
        // inside getSheetRect, and this second warning names the target file.
        if (rectSheetTarget == null) {
            report.report(Reportable.WARNING, "ファイル名「"
                      + fileTarget.getName() + "」の図郭名から範囲が取得できません");
            return;
        }

        //---------------------------------------------------------------------
        // 対応する参照ＤＥＭを１次メモリへ取り込み
        //---------------------------------------------------------------------
        Point3d[] pointsRefer = readDemFile0(rectSheetTarget, fileReferList,
                                             fileTarget.getAbsolutePath(), false);
        // readDemFile0 is called with isTemp false, so every reference line inside the widened
        // rectangle is used, whatever its fifth column holds.
        if (pointsRefer == null) {
            report.report(Reportable.WARNING, "ファイル「"
                      + fileTarget.getName() + "」の図郭の範囲について、対象フォルダに点がありません");
            return;
        }

        report.report(Reportable.REPORT, fileTarget.getName()
                  + " 対応する参照の点数=" + pointsRefer.length);
        appMediator.showReportLastRow();

        //------------------------------------------------------------------------
        // 参照の散布点のＴＩＮを作る
        //------------------------------------------------------------------------
        report.report(Reportable.REPORT, fileTarget.getName() + " TIN作成開始…");
        appMediator.showReportLastRow();
        // The reference points are triangulated, and removeLongSide then drops long triangles
        // using the dialog's side length, so gaps between sparse points give no elevation.
        TriPointTile triPointTileRefer
                = TINUtil.createPointTIN(pointsRefer, appMediator.getLandFrame());
        triPointTileRefer = TriPointTile
                .removeLongSide(triPointTileRefer, demDiffElevFromDemDialog.getSideLength());
        report.report(Reportable.REPORT, fileTarget.getName() + " TIN作成終了"
                  + " 三角ポリゴンの数=" + triPointTileRefer.size());
        appMediator.showReportLastRow();

        // A single Point3d is reused for every lookup: x and y are set from each line, and z is
        // read only after getElevationOnTin returns true.
        Point3d pointGet = new Point3d();

        // The output file has the target's own name in the output folder, so an existing file of
        // that name is overwritten.
        File fileOutput = new File(folderOutput, fileTarget.getName());
        boolean onlyFirstPluse = demDiffElevFromDemDialog.isOnlyFirstPluse();

        // Counts of each fifth-column value seen, indexed by the value, for 0 to 99; values
        // outside that range are filtered but not counted.
        int[] fivePluseNumber = new int[100];

        report.report(Reportable.REPORT, fileTarget.getName() + " 読み込みと保存処理…");
        appMediator.showReportLastRow();
        measureString0 = fileTarget.getName();
        measureString1 = null;
        // Progress is measured in bytes: the total is the file length, and the loop adds to the
        // current count as lines are read.
        measureCountAll = fileTarget.length();
        measureCountCurrent = 0;

        int count = 0;
        try {
            FileReader fr = new FileReader(fileTarget);
            BufferedReader br = new BufferedReader(fr);

            FileOutputStream fos = new FileOutputStream(fileOutput);
            PrintStream ps = new PrintStream(fos);
            //---------------------------------------------------
            // Big Loop 対象ｘ，ｙ，５列目が合致するものを得る
            //---------------------------------------------------
            String lineRead;
            while ((lineRead = br.readLine()) != null) {
                // Two is added for each line to stand for a CR LF line end, e.g. three
                // 30-character lines in a 96-byte file bring the count to 32, 64 and then 96.
                measureCountCurrent += lineRead.length() + 2;
                ArrayList parseComma = StringUtil.parseComma(lineRead);

                int size = parseComma.size();

                // With the first-pulse option on, a line is skipped only when its fifth column is
                // an integer other than 1; lines with fewer than five columns or a non-integer
                // fifth column go on.
                if (onlyFirstPluse && size >= 5) {
                    String str5 = (String) parseComma.get(4);
                    if ((str5 != null) && (str5.length() > 0) && (StringUtil.isIntegerNumber(str5))) {
                        int value5 = StringUtil.parseInt(str5);
                        if ((value5 >= 0) && (value5 < fivePluseNumber.length)) {
                            fivePluseNumber[value5]++;
                        }
                        if (value5 != 1) {
                            continue;    // ５列目が１以外の場合は無視
                        }
                    }
                }

                // Columns 1, 2 and 3 are parsed as x, y and elevation; column 0 is not parsed and
                // is only copied to the output as text.
                if (size >= 4) {
                    String strx = (String) parseComma.get(0);
                    String stry = (String) parseComma.get(1);
                    String strz = (String) parseComma.get(2);
                    String strh = (String) parseComma.get(3);
                    double orgx = StringUtil.parseDouble(stry);
                    double orgy = StringUtil.parseDouble(strz);
                    double orgh = StringUtil.parseDouble(strh);
                    pointGet.x = orgx;
                    pointGet.y = orgy;
                    // Only points that fall on a triangle of the reference TIN produce an output
                    // line; points in gaps or outside the TIN are dropped.
                    if (triPointTileRefer.getElevationOnTin(pointGet)) {
                        // The four original columns are written unchanged, then the TIN elevation
                        // and the target minus reference difference, e.g. target 12.5 over TIN
                        // 12.3 gives a difference of 0.2 before formatting.
                        ps.println(strx + "," + stry + "," + strz + "," + strh + ","  // coord
                                + Fmt.fmt(pointGet.z, 2) + "," + Fmt.fmt(orgh - pointGet.z, 2));
                        count++;
                    }
                }
            } // while

            br.close();
            ps.close();
        }
        catch (IOException e) {
            // On an I/O error the method returns at once, so the pulse counts, the empty-file
            // deletion and the save line are all skipped for this file.
            return;
        }

        report.report(Reportable.REPORT, fileTarget.getName() + " 読み込みと保存処理終了");
        // Only fifth-column values that occurred at least once are reported, one line each.
        for (int i = 0; i < fivePluseNumber.length; i++) {
            if (fivePluseNumber[i] > 0) {
                report.report(Reportable.REPORT, fileTarget.getName()
                          + " パルス 5列目の値=" + i + " 点数=" + fivePluseNumber[i]);
            }
        }
        if (count == 0) {
            // A file with no matched points is removed, so the output folder keeps only files that
            // hold differences.
            fileOutput.delete();
        }
        else {
            report.report(Reportable.REPORT, "保存 " + fileOutput.getAbsolutePath()
                      + " 点数=" + count);
        }
    }

    /**
     * ファイル名から、地図名を切り出す
     *
     * '87012070_org.txt
     */
    private String getSheetName(File file) {

        LandReport report = appMediator.getLandReport();

        String fileName = file.getName();
        String ext = StringUtil.getFileExtension(fileName);
        if (ext == null) {
            return null;
        }
        // The extension is compared exactly with lowercase "txt", so other extensions, upper case
        // included, give no sheet name.
        if (ext.compareTo("txt") != 0) {  // txtのみ
            return null;
        }

        // The end of the sheet name is searched in order: "_org", then "_grd", then ".txt"; e.g.
        // "87012070_org.txt" finds "_org" at index 8.
        int point = fileName.indexOf("_org");
        if (point < 0) {
            point = fileName.indexOf("_grd");
        }
        if (point < 0) {
            point = fileName.indexOf(".txt");
        }

        // At least seven characters must come before the marker, otherwise the name is rejected
        // and logged through Chk.
        if (point < 7) {
            Chk.wrt("DEMDiffElevFromDemAction::getSheetName index="
                    + point + " fileName=[" + fileName + "]");
            return null;
        }
        // With the example in the method comment this returns "87012070", the text before the
        // marker.
        return fileName.substring(0, point);
    }

    /**
     * ファイル名の地図名から、範囲を計算する
     * @param file ファイル
     * @return 範囲
     */
    private Rect2d getSheetRect(File file) {

        LandReport report = appMediator.getLandReport();

        // Names that getSheetName rejects return null without a warning, so non-text files in the
        // reference folder are skipped quietly.
        String name = getSheetName(file);
        if (name == null) {
            return null;
        }

        // The first two characters are dropped and the rest is upper-cased, e.g. "87012070" is
        // passed as "012070", together with MAP_LEVEL.
        Rect2d rect = SheetUtil.getSheetRect(name.substring(2, name.length()).toUpperCase(), MAP_LEVEL);
        if (rect == null) {
            report.report(Reportable.WARNING, "図郭名から範囲が計算できません "
                      + file.getAbsolutePath());
            return null;
        }
        return rect;
    }

    /**
     *  DEMの行を読み込み
     *  @param rect           指定範囲
     *  @param filePointSet   ポイント群のフォルダ
     *  @param file           対象DEMファイル
     *  @param isTemp         true=5列目が１の点だけを対象
     *  @return filePointSetに指定範囲内の点データがない場合、null
     */
    private final Point3d[] readDemFile0(Rect2d rect,
                                         File[] filePointSet,
                                         String file,
                                         boolean isTemp) {

        LandReport report = appMediator.getLandReport();

        // The sheet rectangle is widened by the dialog's offset on all four sides, e.g. x 0 to 100
        // with offset 10 becomes -10 to 110, so the TIN also covers points just past the sheet
        // edge.
        double offset = demDiffElevFromDemDialog.getOffsetLength();
        Rect2d rectAround = new Rect2d(rect.minX - offset, rect.minY - offset,
                                       rect.maxX + offset, rect.maxY + offset);

        ArrayList pointsInRange = new ArrayList(100000);
        for (int i = 0; i < filePointSet.length; i++) {
            // Reference files without a usable sheet rectangle are skipped, and those that do not
            // meet the widened rectangle are not opened at all.
            Rect2d rectBuf = this.getSheetRect(filePointSet[i]);
            if (rectBuf == null) {
                continue; // error
            }
            if (!rectBuf.isIntersect(rectAround)) {
                continue; // out of range
            }
            // All points from every matching reference file are added to one shared list, so
            // points from neighbouring sheets join one TIN.
            readDemFile1(filePointSet[i], rectAround, isTemp, pointsInRange);
        }
        if (pointsInRange.isEmpty()) {
            report.report(Reportable.WARNING, file + "の図郭内の点がありません");
            return null;
        }

        // The untyped list is copied into a Point3d array, because the TIN builder takes an array.
        Object[] objArray = pointsInRange.toArray();
        Point3d[] mat = new Point3d[objArray.length];
        System.arraycopy(objArray, 0, mat, 0, objArray.length);

        return mat;
    }

    /**
     *  DEMファイルの中身を読み込んで、その中から指定範囲内のポイントを探す
     *  @param f            ファイル
     *  @param rect         指定範囲
     *  @param isTemp       true=5列目が１の点だけを対象
     *  @param pointsInRange 読み込んだ点の格納先
     */
    private void readDemFile1(File f, Rect2d rect, boolean isTemp, ArrayList pointsInRange) {

        LandReport report = appMediator.getLandReport();

        // The monitor shows the path of the reference file being read as its second line.
        measureString1 = "リード " + f.getAbsolutePath();
        // An IOException while opening or reading ends this file without a report, and any points
        // already added stay in the list.
        try {
            FileReader fr = new FileReader(f);
            BufferedReader br = new BufferedReader(fr);

            String lineRead;
            while ((lineRead = br.readLine()) != null) {
                //---------------------------------------------------
                // カンマ区切りで分解
                //---------------------------------------------------
                ArrayList parseComma = StringUtil.parseComma(lineRead);

                int size = parseComma.size();

                // With isTemp on, the fifth column must be exactly the text "1", so a value such
                // as "01" is skipped here; lines with fewer than five columns are kept.
                if (isTemp && size >= 5) {
                    String str5 = (String) parseComma.get(4);
                    if ((str5 != null) && (str5.compareTo("1") != 0)) {
                        continue; // 5列目は１だけを対象
                    }
                }

                if (size >= 4) {
                    String stry = (String) parseComma.get(1);
                    String strz = (String) parseComma.get(2);
                    double orgy = StringUtil.parseDouble(stry);
                    double orgz = StringUtil.parseDouble(strz);
                    // Only x and y are tested against the widened rectangle, and the elevation is
                    // parsed only for points that pass.
                    if (rect.isInside(orgy, orgz)) {
                        String strh = (String) parseComma.get(3);
                        double orgh = StringUtil.parseDouble(strh);
                        pointsInRange.add(new Point3d(orgy, orgz, orgh));
                    }
                }
            }
            br.close();
        }
        catch (IOException e) {
        }
    }

}
