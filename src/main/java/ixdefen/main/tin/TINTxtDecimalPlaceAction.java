/*
 * Checks every .txt TIN file in a folder and writes a CSV with one row per readable file, giving 2
 * or 3 decimal places for the XY coordinates and for Z. processDialog only shows the dialog; the
 * folder is checked later in process01. process01 lists the files and process02 opens the CSV and
 * writes its header. process03 then loops over the files with progress and cancellation, and
 * process04 reads one file and writes its row to the shared PrintStream.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TINのテキスト(.txt)の座標の小数点以下桁数一覧出力
 */
public class TINTxtDecimalPlaceAction extends WelraTroAction {


    /** シリアルID */
    private final static long serialVersionUID = 1;

    /** メニュー名 */
    private static final String MENU_NAME = "TIN(.txt)の小数点以下桁数";

    /** 小数点判定閾値(m) */
    private static final double DECIMAL_EPS = 0.0001;

    /** 入力ダイアログ */
    private TINTxtDecimalPlaceDialog tinTxtDecimalPlaceDialog;

    /**
     * コンストラクタ
     *
     * @param appMediator アプリケーションのメディエータクラス
     */
    public TINTxtDecimalPlaceAction(final AppMediator appMediator) {

        super(MENU_NAME, appMediator);
    }

    /**
     * 入力ダイアログを表示する
     * 
     * @return true:実行する false:実行しない
     */
    public boolean processDialog() {

        // The frame is used only to centre the dialog when it is first created.
        LandFrame landFrame = appMediator.getLandFrame();

        // 入力ダイアログ生成
        if (tinTxtDecimalPlaceDialog == null) {
            // はじめは再生成する
            tinTxtDecimalPlaceDialog = new TINTxtDecimalPlaceDialog(MENU_NAME, appMediator);

            // 初期化する
            tinTxtDecimalPlaceDialog.initialize();
            tinTxtDecimalPlaceDialog.pack();
            // ダイアログ中央に設定
            tinTxtDecimalPlaceDialog.setLocationToCenter(landFrame);
        } else {
            // ２回目からは再生成しない
            // 初期化する
            tinTxtDecimalPlaceDialog.initialize();
        }
        tinTxtDecimalPlaceDialog.setVisible(true);
        if (!tinTxtDecimalPlaceDialog.isOK()) {
            // キャンセルが押された
            return false;
        }

        // Neither path is checked here; process01 checks the input folder, and the CSV path is
        // only tested when it is opened.
        return true;
    }

    /**
     * CSVの出力を実行する
     * 
     * @param checkInfo0 入力ファイル１(使用しない)
     * @param checkInfo1 入力ファイル２(使用しない)
     * @param measureBox 計測エリア(使用しない)
     * @return true:正常 false:異常
     */
    public boolean process00(
            CheckInfo checkInfo0,
            CheckInfo checkInfo1,
            Rect3d measureBox) {

        // 小数点以下桁数の判定処理を行う
        process01();
        // Always returns true; failures are shown as warnings or reports.
        return true;
    }

    /**
     * 小数点以下桁数判定(入力フォルダ取得)
     */
    private void process01() {
        // .txtファイルの入力フォルダ
        String openTxt = tinTxtDecimalPlaceDialog.getOpenTxt();
        // Each failed check shows a warning and returns before any CSV is created.
        File openTxtFile = new File(openTxt);
        // 存在チェック
        if (!openTxtFile.exists()) {
            // 存在しない
            appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
            return;
        }
        // フォルダ?
        if (!openTxtFile.isDirectory()) {
            // フォルダではない
            appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
            return;
        }
        // 入力するファイルの一覧を取得する
        File[] txtFiles = TXTFileUtil.listupTxtFiles(openTxtFile, landReport);
        // A null list and an empty list get the same warning.
        if (txtFiles == null || txtFiles.length == 0) {
            // ファイルの取得に失敗しているので終了
            appMediator.showWarningDialog("フォルダ[" + openTxt + "]に.txtファイルがありません");
            return;
        }
        // 出力(.csv)ファイル
        String saveCsv = tinTxtDecimalPlaceDialog.getSaveCsv();
        File saveCsvFile = new File(saveCsv);
        // 判定
        process02(txtFiles, saveCsvFile);
        return;
    }

    /**
     * ログファイルのオープンとファイル判定へ
     * 
     * @param txtFiles 入力ファイル一覧
     * @param saveCsvFile   保存ファイル
     */
    private void process02(File[] txtFiles, File saveCsvFile) {
        try {
            // Opening the CSV truncates any existing file at that path; a path that cannot be
            // opened goes to the FileNotFoundException branch.
            FileOutputStream fos = new FileOutputStream(saveCsvFile);
            BufferedOutputStream bf = new BufferedOutputStream(fos);
            PrintStream ps = new PrintStream(bf);

            // 項目を出力する
            ps.println("ファイル名,XY座標の小数点以下桁数,Z座標の小数点以下桁数");
            // ファイルの繰り返し処理
            process03(txtFiles, ps);
            // Closing flushes the buffer. The CSV is reported as saved even after a cancel,
            // holding rows for the files done so far.
            ps.close();
            landReport.reportSave(saveCsvFile);
        } catch (FileNotFoundException e) {
            landReport.report(Reportable.WARNING, saveCsvFile.getAbsolutePath() + "を保存の"
                    + "ため開くことができません");
        } catch (IOException e) {
            landReport.report(Reportable.WARNING, saveCsvFile.getAbsolutePath() + "保存でエラーが"
                    + "発生しました");
        }
    }

    /**
     * 繰り返し処理
     * 
     * @param upKmlitFiles   入力ファイルの配列
     * @param ps 保存ファイル
     */
    private void process03(File[] upKmlitFiles, PrintStream ps) {

        // 繰り返し処理
        for (int i = 0; i < upKmlitFiles.length; i++) {
            // 進捗表示
            measureString0 = ((i + 1) + " / " + upKmlitFiles.length + " " +
                    upKmlitFiles[i].getName());
            // TINの小数点以下桁数の判定処理
            process04(upKmlitFiles[i], ps);

            // ループ中断ならチェック
            if (measureCanceled) {
                // Cancellation is checked after each file, so the current row is always written
                // first.
                break;
            }
        }
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        }
        return;
    }

    /**
     * TINの小数点以下桁数の判定処理
     * 
     * @param txtFile1 入力ファイル
     * @param ps 保存ファイル
     */
    private void process04(File txtFile1, PrintStream ps) {

        // ファイルの読み込み
        TriPoint[] triPoints1;
        triPoints1 = TINTxtReader.createTriPointArray(txtFile1, landReport, true);
        // An unreadable file (null) gets no CSV row.
        if (triPoints1 == null) {
            return;
        }

        // TINの小数点以下桁数の判定処理
        int xyDecimalPlace = 2;
        int zDecimalPlace  = 2;
        Point3d[] vertex = new Point3d[3];
        for (int i = 0; i < triPoints1.length; i++) {
            vertex[0] = triPoints1[i].apex0;
            vertex[1] = triPoints1[i].apex1;
            vertex[2] = triPoints1[i].apex2;
            for (int j = 0; j < 3; j++) {
                String xStr = Fmt.fmt(vertex[j].x, 2);
                String yStr = Fmt.fmt(vertex[j].y, 2);
                String zStr = Fmt.fmt(vertex[j].z, 2);
                double dropX = Util.parseDouble(xStr);
                double dropY = Util.parseDouble(yStr);
                double dropZ = Util.parseDouble(zStr);
                // XY座標の小数点以下桁数の判定
                if ( Math.abs(vertex[j].x - dropX) > DECIMAL_EPS) {
                    xyDecimalPlace = 3;
                }
                if ( Math.abs(vertex[j].y - dropY) > DECIMAL_EPS) {
                    xyDecimalPlace = 3;
                }
                // Z座標の小数点以下桁数の判定
                if ( Math.abs(vertex[j].z - dropZ) > DECIMAL_EPS) {
                    zDecimalPlace = 3;
                }
            }
        }

        // 判定結果の出力
        ps.println(txtFile1.getName() + "," + xyDecimalPlace + "," + zDecimalPlace);
        return;
    }
}
