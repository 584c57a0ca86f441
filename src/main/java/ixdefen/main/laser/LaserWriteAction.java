/*
 * Saves the loaded laser measurement points to a user-chosen file in the SIMA common text layout.
 * actionPerformed checks that point data exists and shows a file chooser that is created once and
 * then reused. It then stores the chosen file both in the selectedFile field and as an argument,
 * and starts a worker thread. process0 wraps process1 with the cursor, status bar messages, memory
 * reporting and error handling. process1 writes a header, an A00 line, one A01 line for each point
 * with an elevation, and an A99 footer.
 */
package ixdefen.main.laser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.sim.SIMFileFilter;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.laser.LaserData;
import ixdefen.laser.LaserPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * レーザ計測点をファイル保存するクラス(
 * SIMA共通テキスト形式)
 *
 */
public class LaserWriteAction extends AbstractAction {

    /** メニュー */
    static final String MENU_NAME = "保存 DEM(SIMA共通フォーマット)" ;

    /** 小数点桁数(m単位) */
    private static final int DECIMAL_PLACE = 3;

    /** アプリケーション調停者 */
    private AppMediator appMediator;
    /** SIMファイル */
    private File selectedFile;

    /** ファイルチューザ */
    private JFileChooser jFileChooser;

    /**
     * コンストラクタ.
     *
     * @param appMediator アプリケーション調停者
     */
    public LaserWriteAction(AppMediator appMediator) {

        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクション.
     *
     * @param ev イベント
     */
    public void actionPerformed(ActionEvent ev) {

        // レーザ計測点データ
        LaserData laserData = LaserMediator.getLaserData(appMediator);
        // A missing data object and a missing point array both stop with the same warning, before
        // any dialog is shown.
        if (laserData == null) {

            // メッセージダイアログ
            appMediator.showWarningDialog(MENU_NAME,
                "レーザ計測点データがありません");
            return;
        }
        if (laserData.getPointArray() == null) {

            // メッセージダイアログ
            appMediator.showWarningDialog(MENU_NAME,
                "レーザ計測点データがありません");
            return;
        }

        // The chooser is built only once and then reused, so the current folder and filter are set
        // only on first use and later saves keep the state left by the previous one.
        if (jFileChooser == null) {
            // ファイルチューザを作成
            jFileChooser = new JFileChooser();
            SwingUtil.increaseFileChooserHeight(jFileChooser);

            // カレントフォルダ設定
            appMediator.updateCurrentDirectory(
                jFileChooser, 44);

            // 拡張子による選択制限
            jFileChooser.setFileFilter(new SIMFileFilter());
        }

        // ファイルチューザ表示
        LandFrame landFrame = appMediator.getLandFrame();
        // Cancelling or closing the dialog returns without storing a directory or showing the
        // report panel.
        if (jFileChooser.showSaveDialog(landFrame) !=
                JFileChooser.APPROVE_OPTION) {
            return;
        }

        // SIMファイル
        selectedFile = jFileChooser.getSelectedFile();
        if (selectedFile == null) {
            return;
        }

        // ディレクトリ格納
        appMediator.setDirectory(selectedFile,
                                 44,
                                 "sim");

        // 報告パネル表示
        appMediator.popReportPanel();

        // The directory was recorded just above, before writing starts, so it is kept even if the
        // write later fails; the writing itself happens on a worker thread.
        spawn(laserData, selectedFile);
    }

    // //////////////////////////////////////////////////////////////////
    // マルチスレッド処理
    // //////////////////////////////////////////////////////////////////
    /** マルチスレッド
     *
     * @param laserData レーザ計測点データ
     * @param selectedFile SIMファイル
     */
    private void spawn(final LaserData laserData,
                       final File selectedFile) {

        Runnable runner = new Runnable() {
            @Override
            public void run() {
                process0(laserData, selectedFile);
            }
        };
        // A new thread is started for each save and is not joined.
        new Thread(runner).start();
    }

    // //////////////////////////////////////////////////////////////////
    // 処理0
    // //////////////////////////////////////////////////////////////////
    /** 処理0
     *
     * @param laserData レーザ計測点データ
     * @param selectedFile SIMファイル
     */
    public void process0(LaserData laserData,
                         File selectedFile) {

        // 性能測定クラス生成
        Performance performance = new Performance();

        // 報告メディエータ取得
        LandReport landReport = appMediator.getLandReport();
        // Memory information is reported both before and after the run, framing its output in the
        // report panel.
        landReport.report(Reportable.SEPARATOR,
            performance.getMemoryInformation(false));

        // ステータスバー取得
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        // メッセージ表示
        landStatusBar.message(MENU_NAME + " " +
                              this.selectedFile.getName() + "...");

        // ウィンドウカーソル取得
        LandFrame landFrame = appMediator.getLandFrame();
        // The previous cursor is saved so the finally block can restore it on every exit path.
        Cursor oldCursor = landFrame.getCursor();
        // ウィンドウカーソル変更
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            process1(laserData, selectedFile);

        } catch (OutOfMemoryError er) {
            // Garbage collection is requested before the warnings are built, since the failed
            // write's data is no longer referenced.
            System.gc();

            // 報告パネルへメッセージ表示
            landReport.report(Reportable.WARNING,
                "メモリ不足でファイル保存処理を中断しました");
            landReport.report(Reportable.SEPARATOR,
                null);

            // メッセージダイアログ
            appMediator.showWarningDialog(
                "メモリ不足で処理を中断しました");

        } catch (Exception ex) {
            // Other exceptions are only printed; the finally block still restores the cursor and
            // reports the final status.
            ex.printStackTrace();

        } finally {
            // ウィンドウカーソル復帰
            landFrame.setCursor(oldCursor);

            // メッセージ表示
            landStatusBar.message(MENU_NAME + " " +
                                  this.selectedFile.getName() +
                                  " 終了" +
                                  " (" + performance.getMemoryInformation(true) +
                                  ")");

            // 区切り線
            landReport.report(Reportable.SEPARATOR,
                              null);

            // 処理報告
            performance.report(landReport);

            // メモリ情報
            landReport.report(Reportable.SEPARATOR,
                              performance.getMemoryInformation(true));

            // 最下位行表示
            appMediator.showReportLastRow();
       }
    }

    // //////////////////////////////////////////////////////////////////
    // 処理1
    // //////////////////////////////////////////////////////////////////
    /** 処理1
     *
     * @param laserData レーザ計測点データ
     * @param selectedFile SIMファイル
     */
    private void process1(LaserData laserData,
                          File selectedFile) {

        // 報告メディエータ取得
        LandReport landReport = appMediator.getLandReport();


        // レーザ計測点データ取得
        LaserPoint[] laserPoints = laserData.getPointArray();
        // The point array is read again on the worker thread, so it is checked again; a null
        // result only logs and returns, leaving no file.
        if (laserPoints == null) {
            ErrorLog.println("LaserWriteAction::process1"
                + " null laserPoint");
            return;
        }

        try {
            // An existing file at this path is truncated and overwritten.
            FileOutputStream out = new FileOutputStream(selectedFile);
            PrintStream ps = new PrintStream(out);

            // ヘッダ
            SIMWriteUtil.writeHeader(
                1, null, ps);

            // 計測点ヘッダ
            ps.println("A00,");

            // idx counts only the points actually written, so numbers run from 1 to n without
            // gaps: with elevation flags true, false, true the lines get numbers 1 and 2.
            int idx = 0;
            for (int i = 0; i < laserPoints.length; i++) {

                // 標高値を持っている点のみ出力
                if (laserPoints[i].isLayerElevation()) {

                    idx++;

                    // Field order is tag, number, an empty field, then Y before X, then elevation
                    // and a trailing comma, so the first line reads A01,1,,Y,X,Z,.
                    String s = "A01," +
                               idx + "," +  // 点番号
                               "," +
                               laserPoints[i].getCoordY() + "," +    // Y座標
                               laserPoints[i].getCoordX() + "," +    // X座標
                               laserPoints[i].getCoordZ() + ",";     // 標高

                    ps.println(s);
                }

            }

            // 計測点フッタ
            ps.println("A99,");

            // ファイルクローズ
            ps.close();
            // PrintStream records IOExceptions instead of throwing them, so checkError after close
            // is the only way to notice a failed write. Throwing here sends that case to the
            // warning branch below.
            if (ps.checkError()) {
                throw new IOException("write error");
            }

            // 報告パネルへメッセージ表示
            landReport.report(Reportable.REPORT,
                selectedFile.getAbsolutePath() + "を保存しました");

        } catch (FileNotFoundException ex) {
            // 報告パネルへメッセージ表示
            landReport.report(Reportable.WARNING,
                "ファイル" + selectedFile.getAbsolutePath() +
                "を開くことができません");

        } catch (IOException ex) {
            // 報告パネルへメッセージ表示
            landReport.report(Reportable.WARNING,
                "ファイル" + selectedFile.getAbsolutePath() +
                "の保存で何らかの問題が発生しました");

        }
    }
}
