/*
 * Builds a regular 10 m elevation grid for a fixed area from one of two sources, chosen by the
 * menu name, and saves it as a point text file and a DXF TIN. actionPerformed resets the inherited
 * measurement state, shows the report panel and hands off to a worker thread. process0 sets the
 * wait cursor, starts a MonitorMulti on this action and runs process1, which goes through process2
 * to either the CSV path or the LOD path and then publishes the collected CheckInfo to the
 * mediator. Both paths triangulate the points, drop triangles with long edges and write the DXF
 * through TINWriteAction.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.lod.LODMediator1;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 鳥取砂丘の10mメッシュを算出するクラス
 *
 */
public class LaserTottori10mGridAction extends
        MeasurableAction {

    /** メニュー(1964鳥取砂丘 DEM) */
    public static final String MENU_NAME_FROM_1964 =
            "鳥取砂丘 1964年のデータ加工";
    /** メニュー(LODから高度データ) */
    public static final String MENU_NAME_FROM_LOD =
            "鳥取砂丘 LODからデータ取得";

    /** 基点X座標 */
    static final double BASE_X = -10718.792;
    /** 基点Y座標 */
    static final double BASE_Y = -50154.991;
    /** 間隔 */
    static final double BASE_STEP = 10.0;
    /** Xメッシュ数 */
    static final int STEP_X = 202;
    /** Yメッシュ数 */
    static final int STEP_Y = 151;
    /** 小数点桁数(m単位) */
    static final int DECIMAL_PLACE = 3;

    /** メニュー名 */
    private String menuName;
    /** アプリケーション調停者 */
    private AppMediator appMediator;

    /**
     * コンストラクタ.
     *
     * @param menuName メニュー
     * @param appMediator アプリケーション調停者
     */
    public LaserTottori10mGridAction(
        String menuName, AppMediator appMediator) {

        // The action text gets an ellipsis, but menuName is kept bare because process2 compares it
        // exactly against the two menu constants.
        super(menuName + "...");
        this.menuName = menuName;
        this.appMediator = appMediator;
    }

    /**
     * アクション.
     *
     * @param ev イベント
     */
    public void actionPerformed(ActionEvent ev) {

        // Resets the inherited measurement state before each run, since process0 and
        // processFromLod later set its done flag and counters on this same action instance.
        super.measureInitialize();

        // 報告パネル表示
        appMediator.popReportPanel();

        // The heavy work runs on a separate thread, so actionPerformed returns at once and the
        // event thread stays free.
        spawn();
    }

    // //////////////////////////////////////////////////////////////////
    // マルチスレッド処理
    // //////////////////////////////////////////////////////////////////
    /** マルチスレッド */
    private void spawn() {

        Runnable runner = new Runnable() {
            @Override
            public void run() {
                process0();
            }
        };
        // A new thread is started for each invocation and is not joined.
        new Thread(runner).start();
    }

    // //////////////////////////////////////////////////////////////////
    // 処理0
    // //////////////////////////////////////////////////////////////////
    /** 処理0
     */
    private void process0() {

        // 報告メディエータ取得
        LandReport landReport = appMediator.getLandReport();

        // ウィンドウカーソル取得
        LandFrame landFrame = appMediator.getLandFrame();
        // The previous cursor is saved so the finally block can restore it on every exit path.
        Cursor oldCursor = landFrame.getCursor();
        // ウィンドウカーソル変更
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // The monitor receives this action, whose inherited counters processFromLod updates and
        // whose done flag the finally block sets.
        try {
            // モニタスレッド実行
            new MonitorMulti(this, menuName).spawn(
                appMediator.getLandFrame());

            // 処理1実行
            process1();

        } catch (OutOfMemoryError er) {
            // Garbage collection is requested first, since the partly built point lists are no
            // longer referenced once process1 has unwound, leaving room to build the warning and
            // the dialog.
            System.gc();

            // 報告パネルへメッセージ表示
            landReport.report(Reportable.WARNING,
                "メモリ不足でファイル読み込み処理を中断しました");
            landReport.report(Reportable.SEPARATOR,
                null);

            // メッセージダイアログ
            appMediator.showWarningDialog(
                "メモリ不足で処理を中断しました");

        } catch (Exception ex) {
            // Other exceptions are only printed; the finally block still restores the cursor and
            // marks the run as done.
            ex.printStackTrace();

        } finally {
            // ウィンドウカーソル復帰
            landFrame.setCursor(oldCursor);

            // メモリ使用状況表示
            appMediator.updateMemoryStatus();

            // 処理完了
            this.measureProcessDone = true;
        }
    }

    // //////////////////////////////////////////////////////////////////
    // 処理1
    // //////////////////////////////////////////////////////////////////
    /** 処理1
     */
    private void process1() {

        // 報告メディエータ取得
        LandReport landReport = appMediator.getLandReport();
        // 報告パネルへメッセージ表示
        landReport.report(Reportable.REPORT, menuName + "...");

        // 座標情報保持クラス生成
        CheckInfo checkInfo = new CheckInfo(1000);

        // 処理2
        process2(checkInfo);

        // 第2チェックリスト情報消去
        appMediator.setCheckInfoChecked2(null);
        // チェックリスト情報取得
        appMediator.setCheckInfoChecked1(checkInfo, menuName);
        // 要確認リスト情報消去
        appMediator.setCheckInfoConfirm(null);

        // リスト表示パネルポップアップ
        if (checkInfo.size() > 0) {
            // In the shown paths only processFromLod adds entries to checkInfo, so the list panel
            // pops up only after a LOD run that found altitudes.
            appMediator.popCoordListPanelChecked1();
        }

        // 報告パネルへメッセージ表示
        landReport.report(Reportable.REPORT,
                          menuName + " 終了");
    }

    // //////////////////////////////////////////////////////////////////
    // 処理2
    // //////////////////////////////////////////////////////////////////
    /** 処理2
     *
     * @param checkInfo 座標情報保持クラス
     */
    private void process2(CheckInfo checkInfo) {

        // 報告メディエータ取得
        LandReport landReport = appMediator.getLandReport();

        // The menu name must match one of the two constants exactly; any other name does nothing,
        // and process1 then publishes an empty list.
        if (menuName.compareTo(MENU_NAME_FROM_1964) == 0) {
            // 処理3
            processFrom1964(checkInfo);

        } else if (menuName.compareTo(MENU_NAME_FROM_LOD) == 0) {
            // 処理4
            processFromLod(checkInfo);
        }
    }

    // //////////////////////////////////////////////////////////////////
    // 処理3 (1964データ)
    // //////////////////////////////////////////////////////////////////
    /** 処理3
     *
     * @param checkInfo 座標情報保持クラス
     */
    private void processFrom1964(CheckInfo checkInfo) {

        // 報告メディエータ取得
        LandReport landReport = appMediator.getLandReport();

        // CSVファイル
        File file1964 = new File(
                "D:/work/2010/201003鳥取砂丘10mグリッド"
                + "/1964年地形エクセル/1964鳥取砂丘DEM.csv"
                );
        // The warning dialog does not return by itself; the read result below decides whether
        // processing continues.
        if (!file1964.exists()) {
            appMediator.showWarningDialog(
                    menuName, file1964.getAbsolutePath() + "がありません");
        }

        // CSVデータ読み込み
        CSVData csvData = new CSVData();
        if (!csvData.readCsvFile(
                file1964.getAbsolutePath(), file1964.getName(),
                landReport)) {
            // If reading fails, the method ends and neither the text file nor the DXF is written.
            return;
        }

        // This is only an initial capacity; the list grows if there are more valid cells.
        ArrayList<Point3d> coordList = new ArrayList<Point3d>(40000);

        Point3d point3d;
        int rowCnt = csvData.getRowCount();
        double y;
        double x;
        double z;
        // The text output goes next to the CSV and keeps the same base name.
        File fileOut = new File("D:/work/2010/201003鳥取砂丘10mグリッド"
                                + "/1964年地形エクセル/1964鳥取砂丘DEM.txt");
        try {
            FileOutputStream out = new FileOutputStream(fileOut);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            PrintStream ps = new PrintStream(bos);

            for (int iRow = 0; iRow < rowCnt; iRow++) {

                // Rows map to northings going down: row 0 is BASE_Y and each later row is 10 m
                // lower, so row 2 gives -50174.991.
                y = (BASE_Y - BASE_STEP * iRow);

                // The column count is read for each row, so a short row simply yields fewer
                // points.
                int columnCnt = csvData.getColumnCount(iRow);
                for (int iColumn = 0; iColumn < columnCnt; iColumn++) {

                    // 標高文字列取得
                    String elevString = csvData.getString(iRow, iColumn);

                    // Null, empty or non-numeric cells are skipped without any message.
                    if (elevString != null
                        && elevString.length() > 0
                        && StringUtil.isNumber(elevString)) {

                        z = StringUtil.parseDouble(elevString);

                        // 地形エクセル(-9999.)は無視する
                        if (z > -9999.0) {
                            // Columns map eastwards from BASE_X in 10 m steps, so column 5 gives
                            // -10668.792; x is computed only for cells that are kept.
                            x = (BASE_X + BASE_STEP * iColumn);

                            // Each kept cell is written as x,y,z with default double formatting,
                            // unlike the LOD path, which rounds z to DECIMAL_PLACE.
                            ps.println(x + ","
                                    + y + ","
                                    + z);

                            point3d = new Point3d(x, y, z);
                            coordList.add(point3d);
                        }
                    }
                }
            }
            // Closing flushes the buffered output to the file before the success message is
            // reported.
            ps.close();

            // 報告パネルへメッセージ表示
            landReport.report(Reportable.GOODNEWS,
                    fileOut.getAbsolutePath() + "を保存しました");

        } catch (FileNotFoundException ex) {
            ErrorLog.println("LaserTottori10mGridAction::processFrom1964"
                    + " FileNotFoundException");
            // If the output file cannot be opened, no TIN or DXF is produced either.
            return;

        } catch (IOException ex) {
            ErrorLog.println("LaserTottori10mGridAction::processFrom1964"
                    + " IOException");
            return;

        }

        // Without any valid cell there is nothing to triangulate.
        if (coordList.isEmpty()) {
            return;
        }

        // 点群データ配列生成
        Object[] pointObj = coordList.toArray();
        Point3d[] pointArray = new Point3d[pointObj.length];
        // Copies the Object array into a typed Point3d array, the form createPointTIN takes.
        System.arraycopy(pointObj, 0, pointArray, 0, pointObj.length);

        // TIN作成
        TriPointTile pointArrayTIN =
                TINUtil.createPointTIN(pointArray, null);

        // 長辺閾値除去
        double longSide = Math.sqrt(2.0) * BASE_STEP + 0.1;
        // The threshold is one cell diagonal, 10·√2 ≈ 14.142 m, plus 0.1 m, about 14.242 m in all.
        // Triangles that bridge gaps left by skipped cells have a longer edge and are removed,
        // while the edges and diagonals of full cells stay.
        TriPointTile trianglePointList =
                TriPointTile.removeLongSide(pointArrayTIN, longSide);


        File fileDxf = new File("D:/work/2010/201003鳥取砂丘10mグリッド"
                                 + "/1964年地形エクセル/1964鳥取砂丘DEM.dxf");
        // The success message is reported only when saveOneFile returns true; a false result ends
        // the method without a report here.
        if (TINWriteAction.saveOneFile(
                1, trianglePointList, fileDxf.getAbsolutePath(),
                true,
                false,
                true,
                null, null, null,
                null,
                false, appMediator)) {

            // 報告パネルへメッセージ表示
            landReport.report(Reportable.GOODNEWS,
                    fileDxf.getAbsolutePath() + "を保存しました");
        }
    }

    // //////////////////////////////////////////////////////////////////
    // 処理4 (LOD3Dデータ)
    // //////////////////////////////////////////////////////////////////
    /** 処理4
     *
     * @param checkInfo 座標情報保持クラス
     */
    private void processFromLod(CheckInfo checkInfo) {

        // 報告メディエータ取得
        LandReport landReport = appMediator.getLandReport();

        // LOD
        LODMediator0 lodMediator0 = appMediator.getLodMediator0();
        // Returns with a dialog when no LOD data is loaded, before any grid work starts.
        if (lodMediator0 == null) {
            appMediator.showWarningDialog(
                    menuName, "LODデータがありません");
            return;
        }

        // グラウンド
        LODMediator1[] lodMediator1 = lodMediator0.getLodMediator1();
        if (lodMediator1 == null) {
            appMediator.showWarningDialog(
                    menuName, "LODデータがありません");
            return;
        }
        // Only the first ground entry is used, and it must carry a TIN for the altitude lookups
        // below.
        if (!lodMediator1[0].hasTin()) {
            appMediator.showWarningDialog(
                    menuName,
                    lodMediator1[0].getNodeName() + "にはTINがありません");
            return;
        }

        // One Point3d is reused for every query, which is why a copy is stored on each success.
        Point3d coord = new Point3d();
        ArrayList<Point3d> coordList = new ArrayList<Point3d>(
            STEP_X * STEP_Y);

        // メッシュ作成
        measureCountAll = STEP_X * STEP_Y;
        // The progress total is 202 × 151 = 30502 cells. The current count rises by one per cell
        // whether or not an altitude is found, so it reaches the total when the loops end.
        measureCountCurrent = 0;
        for (int j = 0; j < STEP_Y; j++) {
            // Same orientation as the CSV path: row j lies j × 10 m south of BASE_Y.
            coord.y = BASE_Y - BASE_STEP * j;

            for (int i = 0; i < STEP_X; i++) {
                measureCountCurrent++;

                coord.x = BASE_X + BASE_STEP * i;

                // DEMから標高値取得
                if (lodMediator1[0].getAltitude(coord, false)) {
                    // A true result from getAltitude is treated as coord.z having been filled. A
                    // new point is stored because coord is overwritten on the next iteration.
                    coordList.add(new Point3d(coord.x, coord.y, coord.z));
                }
            }
        }

        // If no cell yields an altitude, a dialog names the node and nothing is written.
        if (coordList.isEmpty()) {
            appMediator.showWarningDialog(
                    menuName,
                    lodMediator1[0].getNodeName()
                    + "から標高値が取得できませんでした");
            return;
        }

        // 点群データ配列生成
        Object[] pointObj = coordList.toArray();
        Point3d[] pointArray = new Point3d[pointObj.length];
        System.arraycopy(pointObj, 0, pointArray, 0, pointObj.length);

        // 基点情報作成
        for (int i = 0; i < pointArray.length; i++) {
            // Each point gets a 1-based number and is passed as both coordinates, so the check
            // list shows the grid points in scan order.
            checkInfo.addInfo(i + 1, "", pointArray[i], pointArray[i]);
        }

        // テキストファイル生成
        File fileOut = new File("D:/work/2010/201003鳥取砂丘10mグリッド"
                                + "/2009年無人ヘリ/2009年無人ヘリ_グラウンド.txt");
        try {
            FileOutputStream out = new FileOutputStream(fileOut);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            PrintStream ps = new PrintStream(bos);

            for (int i = 0; i < pointArray.length; i++) {
                // x and y use default double text, while z is rounded to 3 decimal places through
                // Fmt.
                ps.println(pointArray[i].x + ","
                        + pointArray[i].y + ","
                        + Fmt.fmt(pointArray[i].z, DECIMAL_PLACE));
            }
            ps.close();

            // 報告パネルへメッセージ表示
            landReport.report(Reportable.GOODNEWS,
                    fileOut.getAbsolutePath() + "を保存しました");

        } catch (FileNotFoundException ex) {
            ErrorLog.println("LaserTottori10mGridAction::processFromLod"
                    + " FileNotFoundException");
            // Failure to open the text file also skips the TIN and the DXF.
            return;

        } catch (IOException ex) {
            ErrorLog.println("LaserTottori10mGridAction::processFromLod"
                    + " IOException");
            return;

        }

        // TIN作成
        TriPointTile pointArrayTIN = TINUtil.createPointTIN(
            pointArray, null);

        // 長辺閾値除去
        double longSide = Math.sqrt(2.0) * BASE_STEP + 0.1;
        // Uses the same one-diagonal-plus-0.1 m long-edge threshold as the CSV path.
        TriPointTile trianglePointList =
                TriPointTile.removeLongSide(pointArrayTIN, longSide);


        File fileDxf = new File("D:/work/2010/201003鳥取砂丘10mグリッド"
                                 + "/2009年無人ヘリ/2009年無人ヘリ_グラウンド.dxf");
        if (TINWriteAction.saveOneFile(
                1, trianglePointList, fileDxf.getAbsolutePath(),
                true,
                false,
                true,
                null, null, null,
                null,
                false, appMediator)) {

            // 報告パネルへメッセージ表示
            landReport.report(Reportable.GOODNEWS,
                    fileDxf.getAbsolutePath() + "を保存しました");
        }
    }
}
