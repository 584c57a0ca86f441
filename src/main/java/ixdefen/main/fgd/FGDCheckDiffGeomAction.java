/*
 * Compares edited shapefiles against reference data and writes out the lines that differ, as a
 * background job behind a menu action. The action validates the folders chosen in the dialog, then
 * starts a worker thread: process0 → process1 → process2 → process3 → process4 → processPolyline0
 * → processPolyline1. The reference can be shapefiles in a folder, or DM files (.dm or .kih) that
 * setUp loads into rectangle and point indexes held in fields. Each target shapefile is matched to
 * reference shapefiles by file name. Its polylines are checked against a segment index and a
 * rectangle index, and lines with no overlapping reference rectangle are written to
 * "<body>_new.shp". setUp must run before any per-file work because it sets referShape/referDm and
 * builds the DM indexes, and the index fields are cleared again by tearDown and by process0's
 * finally block.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dm.DMReadAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

//
// FGDチェック 図形データ 変化地物の抽出（図形）アクション
//
public class FGDCheckDiffGeomAction extends MeasurableAction
{
    /**
     * Used as the menu label (with "..." added), the dialog and warning title, and the prefix of
     * every start and end message in the report.
     */
    static final String MENU_NAME = "変化地物の抽出(図形)";
    /**
     * DBF field that marks a feature as edited; getEditedIndex appends it as a one-digit numeric
     * field when a shapefile lacks it, and flagged features get the value 1.
     */
    private static final String FIELD_NAME_EDITED = "編集フラグ";
    /**
     * Per-tile capacities passed to the segment, rectangle and point indexes that are built below.
     */
    private static final int SEGMENT_PER_TILE = 30;
    private static final int POLYLINE_PER_TILE = 30;
    private static final int DECIMAL_PLACE = 3;
    private static final int RECTANGLE_PER_TILE = 30;
    private static final int POINT_PER_TILE = 30;
    /**
     * Reference shapefiles match a target by exact name or by the prefix "<body>_": for target
     * "road.shp" the prefix is "road_", so "road.shp" and "road_2.shp" match but "roadside.shp"
     * does not.
     */
    private static final String FILENAME_SEPARATOR = "_";

    // ================
    // 変数・オブジェクト
    // ================
    private AppMediator appMediator;
    /**
     * Created on first use and then reused; later runs only call initialize() to reset its fields.
     */
    private FGDCheckDiffGeomDialog fgdCheckDiffGeomDialog;

    /**
     * Set by setUp from the reference folder's contents: referShape when any .shp is present (or
     * when the folder is empty), referDm when .dm or .kih files are present.
     */
    private boolean referShape;
    private boolean referDm;
    /**
     * Indexes over the DM lines and points, built by createDmDataStructure0; they stay null when
     * the reference folder has no DM data of that kind.
     */
    private RectChecker rectCheckerPolyline2dDm;
    private PointChecker pointCheckerPoint2dDm;
    /**
     * Running count of listed features; process4 resets it per target file and returns it as that
     * file's listing count.
     */
    private int consecutive;
    /**
     * Result buffers for rectangle queries in processPoly; setUp creates them and tearDown nulls
     * them, so processPoly needs setUp to have run first.
     */
    private ArrayList arrayListWorkShp;
    private ArrayList arrayListWorkDm;
    /**
     * Scratch rectangle shared across processPoly calls; each call overwrites it with the current
     * polyline's bounds.
     */
    private Rect2d rect2dWork = new Rect2d();  // 2D矩形座標

    /**
     * The "..." added to MENU_NAME forms the menu label, since the action opens a dialog first.
     */
    public FGDCheckDiffGeomAction(AppMediator appMediator)
    {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /** 
     * 変化地物の抽出(図形)メニュー
     */
    public void actionPerformed(ActionEvent e)
    {
        // Progress and cancel state is reset before the dialog, so values left from a previous run
        // are not seen by the new monitor.
        super.measureInitialize();
        appMediator.popReportPanel();

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is sized and centred over the main frame only when it is first built.
        if (fgdCheckDiffGeomDialog == null) {
            fgdCheckDiffGeomDialog = new FGDCheckDiffGeomDialog(MENU_NAME, appMediator);
            fgdCheckDiffGeomDialog.initialize();
            fgdCheckDiffGeomDialog.pack();
            fgdCheckDiffGeomDialog.setLocationToCenter(landFrame);
        } else {
            fgdCheckDiffGeomDialog.initialize();
        }

        // ダイアログで抽出対象とする地物属性を選択
        fgdCheckDiffGeomDialog.show();
        // When the dialog is not confirmed, the action ends here and nothing is started.
        if (!fgdCheckDiffGeomDialog.isOK()) {
            return;
        }

        // Clears the status bar before the new run.
        appMediator.messageToStatusbar(null);

        // 変化地物の抽出(図形)実行
        // データチェック
        if (fgdCheckDiffGeomDialog.isTargetOpen()) {
            // サブウィンドウで開かれている既存シェープファイルに対する処理
            SHPData[] shpData = appMediator.getShpDataArray();
            // These checks run on the calling thread so that problems show as dialogs; process2
            // repeats them on the worker thread and writes to the report instead.
            if (shpData == null) {
                appMediator.showWarningDialog(MENU_NAME, "開かれているシェープデータがありません");
                return;
            }
        } else {
            // 補正後シェープファイルのフォルダをチェック
            String changeShpFolder = fgdCheckDiffGeomDialog.getFolderShp();
            File changeFolder = new File(changeShpFolder);
            if (!changeFolder.exists()) {
                appMediator.showWarningDialog(MENU_NAME, "フォルダ" + changeShpFolder + "がありません");
                return;
            }
        }
        // 異同チェック用シェープファイル(または小班DM)のフォルダをチェック
        String folder1Name = fgdCheckDiffGeomDialog.getFolderRefer();
        File folder1 = new File(folder1Name);
        if (!folder1.exists()) {
            appMediator.showWarningDialog(MENU_NAME, "フォルダ" + folder1Name + "がありません");
            return;
        }

        // The real work runs on a separate thread; see spawn.
        spawn();
    }

    private void spawn()
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                process0();
            }
        };
        // A new thread runs process0, so actionPerformed returns at once while the progress
        // monitor updates.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void process0()
    {
        LandFrame landFrame = appMediator.getLandFrame();

        // The current cursor is saved so the finally block can restore it however processing ends.
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // The monitor is given this action and reads the inherited progress fields
            // (measureString0, measureCountAll, measureCountCurrent) that later steps update.
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());
            process1(monitorMulti);
        }
        catch (OutOfMemoryError ex) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            // Runs on success, cancel and out-of-memory alike: restores the cursor, sets
            // measureProcessDone for the monitor, and drops the large index fields so they can be
            // collected.
            landFrame.setCursor(cursor);
            measureProcessDone = true;
            rectCheckerPolyline2dDm = null;
            pointCheckerPoint2dDm = null;
            arrayListWorkShp = null;
            arrayListWorkDm = null;
        }
    }

    private void process1(MonitorMulti monitorMulti)
    {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        fgdCheckDiffGeomDialog.report(landReport);

        // 座標値チェック結果格納用
        CheckInfo checked1 = new CheckInfo(1000);  // 確認した方がよい座標
        CheckInfo confirm = new CheckInfo(1000);  // 通常は確認するのみだが自動補正もありえる座標

        // Does all file work; on return the view is redrawn so any changed features show.
        process2(checked1, confirm, monitorMulti);
        appMediator.updateDraw();

        performance.report(landReport);
        if (measureCanceled) {
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        }
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

    	// 座標値チェック結果のアクセス用インターフェース設定
        if (measureCanceled) {
        	// キャンセルされたのでなにもしない
        } else {
    		// Results are handed to the mediator only when the run was not cancelled; the confirm
    		// list's panel is opened in preference to checked1's, and only when that list is not
    		// empty.
    		appMediator.setCheckInfoConfirm(confirm);
    		// The second checked list is cleared so entries from a previous check are not shown
    		// with this run's results.
    		appMediator.setCheckInfoChecked2(null);
    		appMediator.setCheckInfoChecked1(checked1, MENU_NAME);
    		if (confirm.size() > 0) {
    			appMediator.popCoordListPanelConfirm();
    		} else if (checked1.size() > 0) {
    			appMediator.popCoordListPanelChecked1();
    		}
        }

        // Scrolls the report to its end so the closing messages are visible.
        appMediator.showReportLastRow();
    }

    private void process2(CheckInfo checked1, CheckInfo confirm, MonitorMulti monitorMulti)
    {
        LandReport landReport = appMediator.getLandReport();

        // 異同チェック用シェープファイル(または小班DM)を配列に保持
        String referFolder = fgdCheckDiffGeomDialog.getFolderRefer();
        File folder = new File(referFolder);
        // The folder may have changed since the dialog check, so it is tested again and reported
        // rather than shown as a dialog.
        if (!folder.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ" + referFolder + "がありません");
            return;
        }
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            landReport.report(Reportable.WARNING, "フォルダ" + referFolder + "にはファイルがありません");
            return;
        }
        // Must run before process3: it sets referShape/referDm and builds the DM indexes and work
        // lists that the comparison reads.
        setUp(folder, monitorMulti);

        // 処理対象ファイルを選択してshpDataに格納
        if (fgdCheckDiffGeomDialog.isTargetOpen()) {
            // サブウィンドウで開かれている既存シェープファイルに対する処理
            SHPData[] shpData = appMediator.getShpDataArray();
            if (shpData == null) {
                landReport.report(Reportable.WARNING, "開かれているシェープデータがありません");
                return;
            }
            for (int i = 0; i < shpData.length; i++) {
                landReport.report(Reportable.REPORT, shpData[i].getFileName());
                // Progress text such as "2/5 road.shp" for the monitor.
                measureString0 = (i+1) + "/" + shpData.length + " " + shpData[i].getFileName();
                process3(shpData[i], files, checked1, confirm, monitorMulti);
                // A cancel stops at a file boundary; the fields tearDown would clear are also
                // cleared in process0's finally block.
                if (measureCanceled) {
                    return;
                }
            }
        } else {
            // 補正後シェープファイルのフォルダを取得
            String changeShpFolder = fgdCheckDiffGeomDialog.getFolderShp();
            File changeFolder = new File(changeShpFolder);
            if (!changeFolder.exists()) {
                landReport.report(Reportable.WARNING, "フォルダ" + changeShpFolder + "がありません");
                return;
            }
            // フォルダからシェープファイルリストを作成
            File[] changeShpFiles = changeFolder.listFiles();
            if (changeShpFiles == null || changeShpFiles.length == 0) {
                landReport.report(Reportable.WARNING, "フォルダ" + changeShpFolder + "にはファイルがありません");
                return;
            }
            // Only .shp files in the target folder are processed; other files (such as .dbf and
            // .shx) are skipped.
            ArrayList listFiles = new ArrayList(changeShpFiles.length);
            for (int i = 0; i < changeShpFiles.length; i++) {
                if (StringUtil.isSameExtension(changeShpFiles[i].getName(), ".shp")) {
                    listFiles.add(changeShpFiles[i]);
                }
            }
            int totalSize = listFiles.size();
            if (totalSize == 0) {
                landReport.report(Reportable.WARNING, "フォルダ" + changeShpFolder + "にはシェープファイルがありません");
                return;
            }
            // k is the 1-based position used in the progress text, always i + 1.
            for (int i = 0, k = 1; i < totalSize; i++, k++) {
                File bufFile = (File)listFiles.get(i);
                measureString0 = k + "/" + totalSize + " " + bufFile.getName();
                // A file that fails to read yields null and is skipped, but the cancel check still
                // runs.
                SHPData change1SHPData = SHPReadAction.readShpFile(bufFile, appMediator);
                if (change1SHPData != null) {
                    process3(change1SHPData, files, checked1, confirm, monitorMulti);
                }
                if (measureCanceled) {
                    return;
                }
            }
        }

        // Releases the DM indexes and work lists once every target file is done.
        tearDown();
    }

    private void process3(
            SHPData change1SHPData,
            File[] files,
            CheckInfo checked1,
            CheckInfo confirm,
            MonitorMulti monitorMulti)
    {
        LandReport landReport = appMediator.getLandReport();

        // 処理対象シェープにレコードがない場合はなにもしない
        if (change1SHPData.getRecordArrayAlive() == null) {
            landReport.report(Reportable.WARNING, change1SHPData.getFullName() + "にレコードがありません");
            return;
        }

        // 補正前シェープ配列を作成
        ArrayList listFiles = new ArrayList(files.length);  // 異同チェック用シェープファイル格納用
        SHPData[] refer1SHPData = null;  // 異同チェック用シェープ配列
        // Reference shapefiles are read fresh for each target file, using the name rule described
        // at FILENAME_SEPARATOR.
        if (referShape) {
            // 補正前シェープを配列に保持
            String filename = change1SHPData.getFileName();
            String body = StringUtil.getBodyName(filename);
            String prefix = body + FILENAME_SEPARATOR;
            for (int i = 0; i < files.length; i++) {
                String filename2 = files[i].getName();
                if (!StringUtil.isSameExtension(filename2, ".shp")) {
                    continue;
                }
                // Example: target "road.shp" selects "road.shp" and "road_1.shp" from the
                // reference folder; other .shp files are not read.
                if (filename2.compareTo(filename) == 0 || filename2.indexOf(prefix) == 0) {
                    SHPData refer1SHPData2 = SHPReadAction.readShpFile(files[i], appMediator);
                    if (refer1SHPData2 != null) {
                        listFiles.add(refer1SHPData2);
                    }
                }
            }

            // 比較対象のファイルが１つもない場合はなにもしない
            if (listFiles.isEmpty()) {
                // With DM data available, a target that has no shapefile counterpart still goes on
                // to process4, with refer1SHPData left null.
                if (referDm) {
                    // 処理対象ファイルと同名のシェープはないが，DMファイルを参照して処理
                } else {
                    landReport.report(Reportable.REPORT, filename + "に対応するファイルが参照フォルダにありません");
                    return;
                }
            } else {
                // SHPData配列にコピー
                Object[] bufWork = listFiles.toArray();
                refer1SHPData = new SHPData[bufWork.length];
                System.arraycopy(bufWork, 0, refer1SHPData, 0, bufWork.length);
            }
        }

        // 変化地物を抽出
        int count = process4(change1SHPData, refer1SHPData, false, false, false, checked1, confirm);
        if (refer1SHPData != null) {
            // Only the first matched reference file is named in the message, even when several
            // were read.
            landReport.report(Reportable.REPORT, change1SHPData.getFullName() +"と" + refer1SHPData[0].getFullName() + "で異なる図形のリストアップ数=" + count);
        } else {
            landReport.report(Reportable.REPORT, change1SHPData.getFullName() +"とDMデータで異なる図形のリストアップ数=" + count);
        }
    }

    private int process4(
            SHPData change1SHPData,
            SHPData[] refer1SHPData,  // 参照シェープ配列
            boolean isEdit,           // 編集フラグを更新するか？
            boolean isShpChange,      // 抽出方法がシェープ「あり」の場合で、抽出された地物の変化フラグをONにするか？
            boolean isShpNoChange,    // 抽出方法がシェープ「なし」の場合で、該当する地物の変化フラグをONにするか？
            CheckInfo checked1,       // 一致チェックリストアップ結果格納用
            CheckInfo confirm)        // 自動補正リストアップ結果格納用
    {
        LandReport landReport = appMediator.getLandReport();
        // Reset so the returned count covers only this target file.
        consecutive = 0;

        // Only the first reference file's shape type is compared; a mismatch ends this target with
        // a count of 0 and no output file.
        if (refer1SHPData != null && change1SHPData.getShapeType() != refer1SHPData[0].getShapeType()) {
            landReport.report(Reportable.WARNING, change1SHPData.getFileName() + "のシェープタイプが異なります");
            return 0;
        }

        // 補正後出力用シェープファイル作成
        String filename = change1SHPData.getFileName();
        String body = StringUtil.getBodyName(filename);
        File outputFolder = new File(fgdCheckDiffGeomDialog.getFolderOutput());
        // Output goes to the dialog's output folder, named from the target body: "road.shp"
        // becomes "road_new.shp".
        File outputFileFull = new File(outputFolder, body + "_new.shp");
        SHPData outputSHPData = new SHPData(change1SHPData, outputFileFull.getName(), outputFileFull.getAbsolutePath(), landReport);

        // 異なる図形のみ出力シェープファイルに格納
        if (change1SHPData.isPolyline()) {
            // --------------------
            // 線分 補正前更新処理
            // --------------------
            processPolyline0(change1SHPData, refer1SHPData, outputSHPData, checked1, confirm);
        }

        // 出力
        if (outputSHPData.size() > 0) {
            // The file is written only when at least one record was added, so targets with no
            // differences leave nothing behind.
            SHPWriteUtil.writeShpPoly(outputSHPData.getFullName(), outputSHPData, 3, -1, false, landReport, false);
            landReport.report(Reportable.REPORT, outputSHPData.getFullName() + "を保存しました レコード数=" + outputSHPData.getRecordSize());
        }

        // The count of features listed for this file; process3 reports it.
        return consecutive;
    }

    private void processPolyline0(SHPData change1SHPData, SHPData[] refer1SHPData, SHPData outputSHPData, CheckInfo checked1, CheckInfo confirm)
    {
        SHPPolyline[] change1SHPPolyArray = change1SHPData.getPolylineArray();
        // With DM-only reference data, refer1SHPData is null, so this path returns before
        // comparing and the output stays empty.
        if (change1SHPPolyArray == null || refer1SHPData == null) {
            return;
        }

        // 補正前シェープで設定されている複数のレイヤのインデックス構築
        int refer1Vert = 0;  // 異同チェック用シェープ頂点数
        int total = 0;
        Rect2d bounds = new Rect2d();
        for (int i = 0; i < refer1SHPData.length; i++) {
            bounds.expand(refer1SHPData[i].getFileRect());
            refer1Vert += refer1SHPData[i].getVertexCount();
            total += refer1SHPData[i].size();
        }
        // 補正前線分インターパレータ
        CheckSegmentTile inter = new CheckSegmentTile(bounds, refer1Vert, SEGMENT_PER_TILE);
        for (int i = 0; i < refer1SHPData.length; i++) {
            // Each reference file pushes its polylines into the segment index.
            refer1SHPData[i].sendPolylineToProcessor(inter);
        }

        // 重複チェック構築
        Rect2d rect2d = new Rect2d();
        // Each reference polyline's bounding box is stored with the polyline as its source, so a
        // query hit can be turned back into the polyline through getSource().
        RectChecker rectChecker = new RectChecker(bounds, total, RECTANGLE_PER_TILE);
        for (int i = 0; i < refer1SHPData.length; i++) {
            SHPPolyline[] shpPoly = refer1SHPData[i].getPolylineArray();
            if (shpPoly != null) {
                for (int j = 0; j < shpPoly.length; j++) {
                    shpPoly[j].getRectangle(rect2d);
                    rectChecker.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, shpPoly[j]);
                }
            }
        }

        // Progress shows the target file name and counts its polylines.
        measureString0 = change1SHPData.getFileName();
        measureCountAll = change1SHPPolyArray.length;
        for (int i = 0; i < change1SHPPolyArray.length; i++) {
            measureCountCurrent = i;

            // 異なる図形のみ更新
            processPolyline1(change1SHPPolyArray[i], inter, rectChecker, outputSHPData, checked1, confirm);
        }
    }

    /**
     * 補正後シェープの線分と一致する線分が補正前シェープにあるか判定し、
     * 補正前シェープと矩形が重複しない線分を出力シェープに追加する
     */
    private void processPolyline1(
            SHPPolyline poly,         // 補正後シェープ線分
            CheckSegmentTile inter1,  // 補正前シェープ線分格納 線分インターパレータ
            RectChecker rectChecker,  // 補正前シェープ矩形格納 重複チェック
            SHPData outputSHPData,    // 補正後出力用シェープファイル
            CheckInfo info1,          // 一致チェックリストアップ結果格納用
            CheckInfo info2)          // 自動補正リストアップ結果格納用
    {
        // 点列抽出
        int n0 = poly.getCount();
        // Lines with fewer than two points are neither compared nor written.
        if (n0 < 2) {
            return;  // ２点未満の線はなにもしない
        }
        double[] polyX = poly.getX();
        double[] polyY = poly.getY();
        double[] polyZ = poly.getZ();

        // ---------------------------------------------
        // 先頭点を通る補正前線分のうち、互いに同じ部分を
        // 持つ線分が存在すれば、今回線分は排除する
        // ---------------------------------------------
        {
            // Initial capacity only; the query adds as many segments as it finds.
            ArrayList listSeg2 = new ArrayList(100);  // ちょっと余裕をもって
            // Collects the reference segments that pass through the target's first vertex; each
            // one carries its whole reference polyline as its source.
            int size2 = inter1.getOnSegment(polyX[0], polyY[0], listSeg2);
            if (size2 == 0) {
                // A diagnostic line is written when no reference segment touches the first vertex;
                // the rectangle test below still decides the outcome.
                Chk.wrt("FGDCheckDiffGeomAction::processPolyline1 sizeSeg=" + size2);
            }

            boolean isFound = false;
            for (int i = 0; i < size2; i++) {
                Segment3p inter00 = (Segment3p)listSeg2.get(i);
                SHPPolyline shpPoly2 = (SHPPolyline)inter00.getSource();
                int n2 = shpPoly2.getCount();
                // Geom2d.isSamePart is called a second time with the two lines swapped, so a
                // reference line only counts as a match when the test holds in both orders.
                if (Geom2d.isSamePart(n0, polyX, polyY, n2, shpPoly2.getX(), shpPoly2.getY(), true)) {
                    if (Geom2d.isSamePart(n2, shpPoly2.getX(), shpPoly2.getY(), n0, polyX, polyY, true)) {
                        isFound = true;
                        break;
                    }
                }
            }

            // 補正後と補正前で一致する線分が見つかった場合は弾く
            if (isFound) {
                return;
            }
        }

        // --------------------------
        // 補正前シェープと重複チェック
        // --------------------------
        Rect2d polyRect = new Rect2d();
        // The target's bounding box is the key for the overlap query.
        poly.getRectangle(polyRect);  // この線分の矩形取得
        ArrayList rectList = new ArrayList(100);  // 重複矩形リスト
        // Returns how many reference bounding boxes overlap the target box, and fills rectList
        // with them.
        int rectSize = rectChecker.getRectByRectangle(polyRect, rectList);
        // No reference box overlaps at all, so the line is treated as new and copied to the
        // output.
        if (rectSize == 0) {
            // ---------------------
            // 補正前シェープと重複なし
            // （変化後データで新規線分の可能性）
            // ---------------------
            boolean is3D = poly.is3D();
            // The line is rebuilt from the target's own coordinates, including Z, and keeps the
            // target's 3D setting.
            Polyline3d newPoly = new Polyline3d(n0, polyX, polyY, polyZ);

            // 新規のレコードとして作成
            SHPRecord newRecord = outputSHPData.createNewRecord();
            newRecord.addElement(new SHPPolyline(newPoly, is3D, true, newRecord));
            outputSHPData.addRecord(newRecord);
            return;
        }

        // -----------------------------
        // 補正前シェープと重複あり
        // -------------------------------------------
        ArrayList listSeg1 = new ArrayList(rectSize);  // 重複矩形の数と同じだけ必要
        for (int i = 0; i < rectSize; i++) {
            Rect2s rect1 = (Rect2s)rectList.get(i);
            SHPPolyline shpPoly1 = (SHPPolyline)rect1.getSource();
            int n1 = shpPoly1.getCount();
            double[] polyX1 = shpPoly1.getX();
            double[] polyY1 = shpPoly1.getY();
            double[] polyZ1 = shpPoly1.getZ();
        }
    }

    /**
     * Point counterpart of processPoly: a target point is listed when neither the shape point
     * index nor the DM point index holds a point at its coordinates, and the edit and change flags
     * are applied according to the options.
     */
    private void processPoint(
            SHPPoint point,
            PointChecker pointChecker,      // 補正前点インデックス
            boolean isEdit,          // 編集フラグを更新するか？
            boolean isShpChange,      // 抽出方法がシェープ「あり」の場合で、抽出された地物の変化フラグをONにするか？
            String shpName,           // シェープファイル名
            CheckInfo checked1,       // 一致チェックリストアップ結果格納用
            CheckInfo confirm)        // 自動補正リストアップ結果格納用
    {
        // 座標を比較して一致する補正前点があれば処理中止
        if (pointChecker != null) {
            // The shape index may be null, for example when createPointChecker found a layer
            // without points; then only the DM index is consulted.
            Object refPoint = pointChecker.searchPoint(point.getCoordX(), point.getCoordY(), null, false);
            if (refPoint != null) {
                return;  // 座標が一致する点が見つかった場合は処理終了
            }
        }
        // The DM point index exists only when setUp loaded DM files containing points.
        if (pointCheckerPoint2dDm != null) {
            Object refPoint2d = pointCheckerPoint2dDm.searchPoint(point.getCoordX(), point.getCoordY(), null, false);
            if (refPoint2d != null) {
                return;  // 座標が一致する点が見つかった場合は処理終了
            }
        }

        // 一致する点がない場合は該当地物の編集フラグを「1」（すなわち編集状態）にする
        String strMesEdit = "";
        if (isEdit) {
            // Passing true adds the edit-flag field to the shapefile when it is missing, so a
            // valid index is returned.
            int idx = getEditedIndex(point, true);
            if (point.getShpRecord().getAttributeInt(idx) != 1) {
                point.getShpRecord().setAttributeInt(idx, 1);
                strMesEdit = " 編集フラグを1に変更しました";
            }
        }

        // 該当地物の一覧に追加、変化フラグをONにする指定があればONにする。
        boolean isHide = AppOpt.hide(consecutive++);
        if (checked1 != null) {
            checked1.addInfo(consecutive, shpName + " 同じ座標の点がありません" + strMesEdit,
                    isHide ? null : point, isHide ? null : point.getReferPoint());
        }
        // The confirm list only receives features whose flag was changed in this call; features
        // already flagged 1 go to checked1 only.
        if (confirm != null && strMesEdit.length() > 0) {
            confirm.addInfo(consecutive, shpName + " 同じ座標の点がありません" + strMesEdit,
                    isHide ? null : point, isHide ? null : point.getReferPoint());
        }
        // The change flag is set only on request; it is independent of the edit flag.
        if (isShpChange) {
            point.setChanged(true);
        }
    }

    /**
     * Decides whether a target polyline has an identical counterpart among the reference shapes or
     * the DM lines, and lists it as changed when none is found. It writes into the shared
     * rect2dWork and the two work lists, so setUp must have created those lists.
     */
    private void processPoly(
            SHPPolyline poly,
            RectChecker rectChecker,  // 補正前矩形格納用
            boolean isEdit,           // 編集フラグを更新するか？
            boolean isShpChange,      // 抽出方法がシェープ「あり」の場合で、抽出された地物の変化フラグをONにするか？
            String shpName,           // シェープファイル名
            CheckInfo checked1,       // 一致チェックリストアップ結果格納用
            CheckInfo confirm)        // 自動補正リストアップ結果格納用
    {
        // The target's bounding box goes into the shared scratch rectangle and is used by both
        // queries and by the exact-box test.
        poly.getRectangle(rect2dWork);

        // 重複チェック
        int sizeRect = 0;
        // The shape index is optional; a null rectChecker leaves sizeRect at 0, so only DM lines
        // are considered.
        if (rectChecker != null) {
            sizeRect = rectChecker.getRectByRectangle(
                    rect2dWork.minX, rect2dWork.minY, rect2dWork.maxX, rect2dWork.maxY, arrayListWorkShp);
        }
        int sizeRectDm = 0;
        // The same box query is run against the DM lines, with hits placed in their own buffer.
        if (rectCheckerPolyline2dDm != null) {
            sizeRectDm = rectCheckerPolyline2dDm.getRectByRectangle(
                    rect2dWork.minX, rect2dWork.minY, rect2dWork.maxX, rect2dWork.maxY, arrayListWorkDm);
        }

        // 補正前データと重複する矩形が1つもない場合、つまり異なる図形
        if (sizeRect == 0 && sizeRectDm == 0) {
            // 異なる図形の処理
            String strMesEdit = "";

            // 該当地物の編集フラグを「1」（すなわち編集状態）にする
            if (isEdit) {
                // The edit field is created on first use; the flag is written only when it is not
                // already 1.
                int idx = getEditedIndex(poly, true);
                if (poly.getShpRecord().getAttributeInt(idx) != 1) {
                    poly.getShpRecord().setAttributeInt(idx, 1);
                    strMesEdit = " 編集フラグを1に変更しました";
                }
            }

            // 該当地物の一覧に追加、変化フラグをONにする指定があればONにする。
            boolean isHide = AppOpt.hide(consecutive++);
            if (checked1 != null) {
                checked1.addInfo(consecutive, shpName + " 同じ形状の図形がありません" + strMesEdit,
                        isHide ? null : poly, isHide ? null : poly.getReferPoint());
            }
            if (confirm != null && strMesEdit.length() > 0) {
                confirm.addInfo(consecutive, shpName + " 同じ形状の図形がありません" + strMesEdit,
                        isHide ? null : poly, isHide ? null : poly.getReferPoint());
            }
            if (isShpChange) {
                poly.setChanged(true);
            }
            return;
        } else {
            // 補正前データと重複する矩形が1つ以上見つかった場合

            // 同一矩形を持つ補正前線分があるかチェック
            for (int i = 0; i < sizeRect; i++) {
                Rect2s rect1 = (Rect2s)arrayListWorkShp.get(i);

                // 同じ矩形を持つ線分があるかどうか
                if (rect2dWork.isSame(rect1, true) && isSamePoly(poly, rect1.getSource())) {
                    return;  // 同じ図形が見つかったものは処理しない
                }
            }
            // 同一矩形を持つ補正前線分があるかチェック
            for (int i = 0; i < sizeRectDm; i++) {
                Rect2s rect1 = (Rect2s)arrayListWorkDm.get(i);

                // 同じ矩形を持つ線分があるかどうか
                if (rect2dWork.isSame(rect1, true) && isSamePoly(poly, rect1.getSource())) {
                    return;  // 同じ図形が見つかったものは処理しない
                }
            }
        }

        // 同一矩形を持つ補正前線分が見つからなければ異なる図形の処理
        String strMesEdit = "";
        // 該当地物の編集フラグを「1」（すなわち編集状態）にする
        if (isEdit) {
            int idx = getEditedIndex(poly, true);
            if (poly.getShpRecord().getAttributeInt(idx) != 1) {
                poly.getShpRecord().setAttributeInt(idx, 1);
                strMesEdit = " 編集フラグを1に変更しました";
            }
        }

        // 該当地物の一覧に追加、変化フラグをONにする指定があればONにする。
        boolean isHide = AppOpt.hide(consecutive++);
        if (checked1 != null) {
            checked1.addInfo(consecutive, shpName + " 同じ形状の図形がありません" + strMesEdit,
                    isHide ? null : poly, isHide ? null : poly.getReferPoint());
        }
        if (confirm != null && strMesEdit.length() > 0) {
            confirm.addInfo(consecutive, shpName + " 同じ形状の図形がありません" + strMesEdit,
                    isHide ? null : poly, isHide ? null : poly.getReferPoint());
        }
        if (isShpChange) {
            poly.setChanged(true);
        }
    }

    /** シェープ線分とシェープ線分、及び、シェープ線分とDM線分が同じかどうかを判断 */
    public static boolean isSamePoly(SHPPolyline shpPolyline, Object obj2)
    {
        // 自分の配列
        int n1 = shpPolyline.getCount();
        // The coordinates are copied because Geom2d.removeSamePoint rewrites the arrays it is
        // given, and the caller's polylines must stay unchanged.
        double[] x1 = new double[n1];
        double[] y1 = new double[n1];
        System.arraycopy(shpPolyline.getX(), 0, x1, 0, n1);
        System.arraycopy(shpPolyline.getY(), 0, y1, 0, n1);

        // 比較対象の配列
        double[] x2, y2;
        int n2;
        // The reference may be a shapefile polyline or a DM Polyline2d; any other object, null
        // included, is logged and treated as not the same.
        if (obj2 instanceof SHPPolyline) {
            SHPPolyline shpPolyline2 = (SHPPolyline)obj2;
            n2 = shpPolyline2.getCount();
            x2 = new double[n2];
            y2 = new double[n2];
            System.arraycopy(shpPolyline2.getX(), 0, x2, 0, n2);
            System.arraycopy(shpPolyline2.getY(), 0, y2, 0, n2);
        } else if (obj2 instanceof Polyline2d) {
            Polyline2d line2d2 = (Polyline2d)obj2;
            n2 = line2d2.size();
            x2 = new double[n2];
            y2 = new double[n2];
            System.arraycopy(line2d2.getX(), 0, x2, 0, n2);
            System.arraycopy(line2d2.getY(), 0, y2, 0, n2);
        } else {
            ErrorLog.println("FGDCheckDiffGeomAction::isSamePoly object=" + obj2);
            return false;
        }

        // 同一の点を除いた点数で比較する
        // n1の値は自分，n2の値は補正前を表すものとする
        // コピーした配列の内容は変更されるため注意
        n1 = Geom2d.removeSamePoint(n1, x1, y1, false);
        n2 = Geom2d.removeSamePoint(n2, x2, y2, false);
        if (n1 != n2) {
            return false;  // 自分と補正前の点数が異なる
        }

        // A line with no remaining points never matches.
        if (n1 <= 0) {
        	Chk.wrt("FGDCheckDiffGeomAction::isSamePoly zero n0");
            return false;  // ZEROは同じではない
        } else if (n1 == 1) {
        	Chk.wrt("FGDCheckDiffGeomAction::isSamePoly one point");
            if (Geom2d.isSame(x1[0], y1[0], x2[0], y2[0])) {
                return true;  // 同じ１点
            } else {
                return false;
            }
        } else {
            // The first argument decides line or ring handling for both. Example for lines: A
            // (0,0)(5,0)(5,5) and B (5,5)(5,0)(0,0); A's start equals B's last point, so B is
            // reversed to (0,0)(5,0)(5,5) and every point then matches.
            if (shpPolyline.isPolyline()) {
                // ラインの場合
                if (Geom2d.isSame(x1[0], y1[0], x2[0], y2[0])) {
                    // そのまま
                } else if (Geom2d.isSame(x1[0], y1[0], x2[n2-1], y2[n2-1])) {
                    // 逆回り
                    Geom2d.reverse(n2, x2, y2);
                } else {
                    // 同じではない
                    return false;
                }
                // i walks the target and k walks the reference in step; one differing point
                // rejects the match.
                for (int i = 1, k = 1; i < n1; i++, k++) {
                    if (!Geom2d.isSame(x1[i], y1[i], x2[k], y2[k])) {
                        return false;
                    }
                }
                return true;  // 同じ
            } else {
                // ポリゴンの場合、自分と先頭の座標が異なるときは、点列のシフトを行う
                if (Geom2d.isSame(x1[0], y1[0], x2[0], y2[0])) {
                    // そのまま
                    for (int i = 1; i < n1; i++) {
                        // Same starting point: the rings must match point by point in the same
                        // order.
                        if (!Geom2d.isSame(x1[i], y1[i], x2[i], y2[i])) {
                            return false;
                        }
                    }
                    // 全部一致したので終了
                    return true;
                } else {
                    // 自分の先頭点と一致する補正前の点を探す
                    int rot1 = -1;
                    // Searches the reference for the target's first point. Rotation is tried, not
                    // reversal, so a ring only matches when its points run in the same order.
                    for (int i = 1; i < n1; i++) {
                        if (Geom2d.isSame(x1[0], y1[0], x2[i], y2[i])) {
                            rot1 = i;
                            break;
                        }
                    }
                    if (rot1 == -1) {
                        return false;  // 同じではないと判断
                    } else {
                        // Example: target (0,0)(1,0)(1,1) and reference (1,0)(1,1)(0,0); rot1 = 2,
                        // and shifting the reference to start at its point 2 gives
                        // (0,0)(1,0)(1,1), which matches.
                        Geom2d.shiftStartPoint(rot1, n2, x2, y2);  // シフトして同じ先頭の点に
                        for (int i = 1; i < n1; i++) {
                            if (!Geom2d.isSame(x1[i], y1[i], x2[i], y2[i])) {
                                return false;
                            }
                        }
                        return true;  // 同じ
                    }
                }
            }
        }
    }

    /**
     * 矩形判定用ツリー作成
     */
    private RectChecker createRectChecker(SHPData[] shpData)
    {
        // 補正前重複チェック構築
        Rect2d bounds1 = new Rect2d();
        // The bounds cover all given files, and the index is sized by their total vertex count.
        int total = 0;
        for (int i = 0; i < shpData.length; i++) {
            bounds1.expand(shpData[i].getFileRect());
            total += shpData[i].getVertexCount();
        }
        // Each polyline's bounding box is stored with the polyline as its source, in the same way
        // as the index built in processPolyline0.
        RectChecker rectChecker = new RectChecker(bounds1, total, RECTANGLE_PER_TILE);
        Rect2d rect2d = new Rect2d();
        for (int i = 0; i < shpData.length; i++) {
            SHPPolyline[] shpPoly = shpData[i].getPolylineArray();
            if (shpPoly != null) {
                for (int j = 0; j < shpPoly.length; j++) {
                    shpPoly[j].getRectangle(rect2d);
                    rectChecker.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, shpPoly[j]);
                }
            }
        }

        return rectChecker;
    }

    /**
     * 点判定用ツリー作成
     */
    private PointChecker createPointChecker(SHPData[] shpData)
    {
        // The bounds and the vertex total across all files size the point index.
        Rect2d bounds = new Rect2d();
        int total = 0;
        for (int i = 0; i < shpData.length; i++) {
            bounds.expand(shpData[i].getFileRect());
            total += shpData[i].getVertexCount();
        }
        PointChecker pointChecker = new PointChecker(bounds, total, POINT_PER_TILE);
        for (int i = 0; i < shpData.length; i++) {
            SHPPoint[] shpPoint = shpData[i].getPointArray();
            // One layer without points turns the whole result into null, even if points from
            // earlier layers were already added; processPoint then skips the shape point check.
            if (shpPoint == null) {
                pointChecker = null;
                break;  // チェックしようとしたレイヤーにポイントデータがない場合
            }
            for (int j = 0; j < shpPoint.length; j++) {
                pointChecker.addPoint(
                        shpPoint[j].getCoordX(), shpPoint[j].getCoordY(), shpPoint[j].getCoordZ(), shpPoint[j], true);
            }
        }

        return pointChecker;
    }

    /**
     * Returns the column index of the edit-flag field, first appending the field when it is
     * missing and isCreate is true; otherwise a missing field gives -1. All calls in this class
     * pass true.
     */
    private int getEditedIndex(SHPElem shpElem, boolean isCreate)
    {
        // 属性インデックス取得
        SHPData shpData = shpElem.getShpData();
        DBFData dbfData = shpData.getDbfData();

        if (!dbfData.hasFieldName(FIELD_NAME_EDITED)) {
            if (isCreate) {
                // シェープファイルに[編集フラグ]（整数１桁）を追加
                shpData.appendAttribute(FIELD_NAME_EDITED, 'N', 1, 0, "0");
                LandReport landReport = appMediator.getLandReport();
                // The report notes each shapefile that gains the field, so the user knows its
                // table was changed.
                landReport.report(Reportable.GOODNEWS, shpData.getFileName() + "にフィールド[" + FIELD_NAME_EDITED + "](整数１桁)を追加しました");
            } else {
                return -1;
            }
        }

        // フィールドインデックス取得
        return dbfData.getColumnIndex(FIELD_NAME_EDITED);
    }

    /**
     * 異同チェック・補正前データからの重複及び内挿の前処理
     */
    public void setUp(File folder, MonitorMulti monitorMulti)
    {
        // Reads the reference folder once per run, sets referShape/referDm, and loads DM data into
        // the index fields. process2 calls it before any target file is handled.
        LandReport landReport = appMediator.getLandReport();

        // 補正前データ・DMリスト初期化
        arrayListWorkDm = new ArrayList(1000);
        arrayListWorkShp = new ArrayList(1000);

        // 異同チェック用補正前フォルダからファイル名を取得
        File refer1Folder = folder;
        File[] refer1Files = refer1Folder.listFiles();
        // An empty or unreadable folder sets referShape, so process3 still looks for shapefiles,
        // finds none and reports the missing counterpart.
        if (refer1Files == null || refer1Files.length == 0) {
            // 異同チェック用補正前フォルダにファイルがない場合は終了
            referShape = true;
            referDm = false;
            return;
        } else {
            // 異同チェック用補正前フォルダにファイルがある場合
            referShape = false;
            referDm = false;
            boolean isFindDm = false;  // 拡張子.dmのDMファイルがあったかどうか
            boolean isFindKih = false;  // 拡張子.kihのDMファイルがあったかどうか
            for (int i = 0; i < refer1Files.length; i++) {
                // Any .shp file turns on shape reference; the message is written once for each
                // .shp file found.
                if (StringUtil.isSameExtension(refer1Files[i].getName(), "shp")) {
                    landReport.report(Reportable.REPORT, folder.getAbsolutePath() + "のシェープファイルを参照します");
                    referShape = true;
                } else if (StringUtil.isSameExtension(refer1Files[i].getName(), "dm")) {
                    isFindDm = true;
                    referDm = true;
                } else if (StringUtil.isSameExtension(refer1Files[i].getName(), "kih")) {
                    isFindKih = true;
                    referDm = true;
                }
            }
            // The monitor is pointed at this action so the DM loading below can show progress
            // through the inherited fields.
            monitorMulti.changeMeasureable(this);
            // When both kinds are present, .dm files are loaded and .kih files are ignored; only
            // one extension is ever loaded.
            if (isFindDm) {
                landReport.report(Reportable.REPORT, folder.getAbsolutePath() + "のDMファイル(.dm)を参照します");
                createDmDataStructure0(refer1Files, "dm");
            } else if (isFindKih) {
                landReport.report(Reportable.REPORT, folder.getAbsolutePath() + "のDMファイル(.kih)を参照します");
                createDmDataStructure0(refer1Files, "kih");
            } else if (referShape) {
            } else {
                // シェープもDMデータもない場合は警告のみ
                landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "には拡張子.dm,.kihのDMデータファイルがありません");
            }
        }
    }

    /**
     * Drops the DM indexes and work lists; process0's finally block does the same, so they are
     * released even after a cancel or an error.
     */
    public void tearDown()
    {
    	// 保持データの開放
        rectCheckerPolyline2dDm = null;
        pointCheckerPoint2dDm = null;
        arrayListWorkShp = null;
        arrayListWorkDm = null;
    }

    /**
     * Reads every reference file with the given extension, collects DM lines and points, and
     * builds a rectangle index over the lines and a point index over the points. Returns false
     * when no file gave any line or point, and then both index fields are left as they were.
     */
    private boolean createDmDataStructure0(File[] refer1Files, String ext)
    {
        // 補正前データの線・点格納リスト生成
        ArrayList listPoly2d = new ArrayList(100000);  // とりあえず10万線決め打ちで
        ArrayList listPoint2d = new ArrayList(100000);  // とりあえず10万点決め打ちで，座標値のみ保持

        // The progress total counts every file in the folder, including those skipped for their
        // extension.
        measureCountAll = refer1Files.length;
        for (int i = 0; i < refer1Files.length; i++) {
            measureCountCurrent = i;
            if (!StringUtil.isSameExtension(refer1Files[i].getName(), ext)) {
                continue;
            }

            measureString0 = "リード " + refer1Files[i].getName();

            // 異同チェック用DMフォルダの個々のファイル処理
            createDmDataStructure1(refer1Files[i], listPoly2d, listPoint2d);
        }

        if (listPoly2d.isEmpty() && listPoint2d.isEmpty()) {
            return false;  // なにもない。ライン、ポイントいずれも異同チェック用リストが構築できなかった場合
        }

        // 補正前データに線がある場合
        if (!listPoly2d.isEmpty()) { // リストを配列にコピー
            Object[] bufPoly2d = listPoly2d.toArray();

            // The bounds cover every DM line, and the index is sized by the total point count of
            // all lines.
            Rect2d bounds = new Rect2d();
            int total = 0;
            for (int i = 0; i < bufPoly2d.length; i++) {
                Polyline2d polyline2d = (Polyline2d)bufPoly2d[i];
                bounds.expand(polyline2d);
                total += polyline2d.size();
            }
            rectCheckerPolyline2dDm = new RectChecker(bounds, total, RECTANGLE_PER_TILE);
            Rect2d rect2d = new Rect2d();
            for (int i = 0; i < bufPoly2d.length; i++) {
                Polyline2d polyline2d = (Polyline2d)bufPoly2d[i];
                polyline2d.getRectangle(rect2d);
                // Each DM line is stored as its own source, so processPoly can pass it to
                // isSamePoly through getSource().
                rectCheckerPolyline2dDm.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, polyline2d);
            }
        }
        if (!listPoint2d.isEmpty()) {  // リストを配列にコピー
            Object[] bufPoint2d = listPoint2d.toArray();

            // 点座標重複チェック用木構築
            int i0 = bufPoint2d.length;
            Rect2d pntRect2d = new Rect2d();
            for (int i = 0; i < bufPoint2d.length; i++) {
                Point2d point = (Point2d)bufPoint2d[i];
                pntRect2d.expand(point.x, point.y);
            }
            pointCheckerPoint2dDm = new PointChecker(pntRect2d, i0, POINT_PER_TILE);
            for (int i = 0; i < bufPoint2d.length; i++) {
                Point2d point = (Point2d)bufPoint2d[i];
                // Only X and Y take part in DM point matching; the Z passed here is a constant.
                pointCheckerPoint2dDm.addPoint(point.x, point.y, -999.0, point, true);
            }
        }
        return true;
    }

    private void createDmDataStructure1(File dmFile, ArrayList listPoly2d, ArrayList listPoint2d)
    {
        // Diagnostic trace of each DM file read.
        Chk.wrt("FGDCheckDiffGeomAction::createDmDataStructure1 " + dmFile.getAbsolutePath());
        DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
        // A file that cannot be read as DM data adds nothing and does not stop the loop.
        if (dmData == null) {
            return;
        }

        // リストアップ対象地物のリストを作成
        // 線
        DMPolyline[] dmPolyline = dmData.getDmPolylineArray();
        if (dmPolyline != null) {
            for (int i = 0; i < dmPolyline.length; i++) {
                // Only X and Y are kept from each DM line, so matching against DM data ignores
                // height.
                listPoly2d.add(new Polyline2d(dmPolyline[i].getCount(), dmPolyline[i].getX(), dmPolyline[i].getY()));
            }
        }
        // 点
        DMPoint[] dmPoint = dmData.getDmPointArray();
        if (dmPoint != null) {
            for (int i = 0; i < dmPoint.length; i++) {
                // DM points likewise keep only their X and Y coordinates.
                listPoint2d.add(new Point2d(dmPoint[i].getCoordX(), dmPoint[i].getCoordY()));
            }
        }
    }

    /**
     * Reflects the folder seen by the last setUp call.
     */
    public boolean isReferShape()
    {
        return referShape;
    }

    /**
     * Builds a shapefile from the polylines of DM files in a fixed folder. Only lines with one
     * class code are kept, each becomes a record with a single character attribute, and the result
     * is written next to the folder's other test data.
     */
    private void makeTestData()
    {
        LandReport landReport = appMediator.getLandReport();

        // テストデータ
        Chk.wrt("FGDCheckDiffGeomAction::makeTestData begin");
        File changeFolder = new File("E:\\work\\200807基盤地図情報\\20080904_変更チェック\\shp");
        File changeFile = new File(changeFolder, "道路縁.shp");
        String[] fieldNameArray = {"種別", };
        char[] fieldTypeArray = {'C', };
        int[] fieldLengthArray = {10, };
        int[] fieldDecimalArray = {0, };
        int[] fieldAdditionalKindArray = null;
        int[] fieldFlagArray = null;
        SHPData shpData = new SHPData(3, changeFile.getName(), changeFile.getAbsolutePath(),
                fieldNameArray, fieldTypeArray, fieldLengthArray, fieldDecimalArray, fieldAdditionalKindArray, fieldFlagArray,
                landReport);

        File changeDmFolder = new File("E:\\work\\200807基盤地図情報\\20080904_変更チェック\\dm");
        File[] dmFiles = changeDmFolder.listFiles();
        for (int i = 0; i < dmFiles.length; i++) {
            DMData dmData = DMReadAction.createDmData(dmFiles[i], appMediator);
            if (dmData == null) {
                continue;
            }
            Chk.wrt("FGDCheckDiffGeomAction::makeTestData read " + dmFiles[i].getAbsolutePath());

            DMPolyline[] dmPoly = dmData.getDmPolylineArray();
            if (dmPoly != null) {
                for (int j = 0; j < dmPoly.length; j++) {
                    // Only DM lines with this class code become records; the others are skipped.
                    if (dmPoly[j].getClassCode() == 2101) {
                        Polyline3d polyline3d = new Polyline3d(dmPoly[j].getCount(), dmPoly[j].getX(), dmPoly[j].getY(), dmPoly[j].getZ());
                        SHPRecord record = shpData.createNewRecord();
                        record.setAttributeMisc(0, "真幅道路", appMediator.getLandReport());
                        record.addElement(new SHPPolyline(polyline3d, false, false, record));
                        shpData.addRecord(record);
                    }
                }
            }
        }

        // Writes the collected records through the same polyline writer that process4 uses.
        SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, appMediator.getLandReport(), false);
        Chk.wrt("FGDCheckDiffGeomAction::makeTestData save " + shpData.getFullName());
    }

    /**
     * Returns the reference shapefiles that correspond to the given shapefile, using the same name
     * rule as process3; returns null when the folder is empty or nothing matches.
     */
    public SHPData[] readCorrespondShapeFile(SHPData shpData, File folder)
    {
        // フォルダ内の対応するシェープを読み込み
        File[] files = folder.listFiles();
        // A missing or empty folder gives null rather than an empty array.
        if (files == null || files.length == 0) {
            return null;
        }
        String filename = shpData.getFileName();
        String body = StringUtil.getBodyName(filename);
        String prefix = body + FILENAME_SEPARATOR;
        ArrayList listFiles = new ArrayList(files.length);
        for (int i = 0; i < files.length; i++) {
            String filename2 = files[i].getName();
            if (!StringUtil.isSameExtension(filename2, ".shp")) {
                continue;
            }
            // Exact name or "<body>_" prefix, so "road.shp" selects "road.shp" and "road_1.shp".
            if (filename2.compareTo(filename) == 0 || filename2.indexOf(prefix) == 0) {
                SHPData shpData2 = SHPReadAction.readShpFile(files[i], appMediator);
                if (shpData2 != null) {
                    listFiles.add(shpData2);
                }
            }
        }

        // 比較対象のファイルが１つもない場合はなにもしない
        if (listFiles.isEmpty()) {
            // Files that matched by name but failed to read do not count, so their absence also
            // gives null.
            return null;
        } else {
            // SHPData配列にコピー
            Object[] bufWork = listFiles.toArray();
            SHPData[] refer1SHPData = new SHPData[bufWork.length];
            System.arraycopy(bufWork, 0, refer1SHPData, 0, bufWork.length);
            return refer1SHPData;
        }
    }
}
