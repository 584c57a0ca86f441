/*
 * Compares each .las file in a base folder byte by byte with the file of the same name in a
 * reference folder, and writes the results to the report. processDialog shows a modal dialog that
 * is created once and reused; process00 then runs a chain of steps. process01 checks the two
 * folder paths. process02 walks the base folder's .las files and updates the progress fields.
 * process03 pairs each file by name. process04 opens both files as data streams. process05
 * compares the bytes. process00 relies on processDialog having run first, since process01 reads
 * folder paths from the dialog field.
 */
package ixdefen.main.las;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.ProgressMonitorInputStream;

import ixdefen.file.las.LASFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * LAS=>LAS 比較
 */
public class LASCompareToLasAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private static final String MENU_NAME = "LASファイルを比較";

    /** 最大レポート行数 */
    private static final int MAX_REPORT_ROW = 64;

    /** ダイアログ */
    private LASCompareToLasDialog lasCompareToLasDialog;

    /**
     * コンストラクタ 
     * 
     * @param isModule
     * @param appMediator
     */
    public LASCompareToLasAction(boolean isModule, AppMediator appMediator) {
        super(MENU_NAME, isModule, appMediator);

    }


    /**
     * ダイアログ処理 
     * 
     * @return true=OKボタン
     */
    @Override
    public boolean processDialog() {
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only on first use. Later runs reuse it, so
        // folder text typed earlier stays in place; initialize clears isOK so a previous OK does
        // not carry over.
        if (lasCompareToLasDialog == null) {
            lasCompareToLasDialog = new LASCompareToLasDialog(MENU_NAME, appMediator);
            lasCompareToLasDialog.initialize();
            lasCompareToLasDialog.pack();
            lasCompareToLasDialog.setLocationToCenter(landFrame);
        } else {
            lasCompareToLasDialog.initialize();
        }

        // The dialog constructor makes it modal, so this call blocks until OK or Cancel disposes
        // it; only then is isOK read.
        lasCompareToLasDialog.setVisible(true);

        if (!lasCompareToLasDialog.isOK()) {
            return false;
        }

        return true;
    }


    /**
     * 状態変化処理 
     */
    @Override
    public boolean process00(CheckInfo ci, CheckInfo ciPrev, GeoStateEdit geoStateEdit) {

        // Returns true even when process01 stops on a warning or finds no files.
        process01();

        return true;
    }


    /**
     * 比較処理 
     */
    private void process01() {
        String dirIn0 = lasCompareToLasDialog.getOpenLas0();
        if (dirIn0 == null || dirIn0.length() == 0) {
            appMediator.showWarningDialog("基準フォルダが指定されていません");
            return;
        }
        File dir0 = new File(dirIn0);
        // Only existence is checked here, so an existing plain file also passes; process02 then
        // decides whether .las files can be listed.
        if (!dir0.exists()) {
            appMediator.showWarningDialog(
                    "基準フォルダ[" + dir0.getAbsolutePath() + "]がありません");
            return;
        }

        String dirIn1 = lasCompareToLasDialog.getOpenLas1();
        if (dirIn1 == null || dirIn1.length() == 0) {
            appMediator.showWarningDialog("参照フォルダが指定されていません");
            return;
        }
        File dir1 = new File(dirIn1);
        if (!dir1.exists()) {
            appMediator.showWarningDialog(
                    "参照フォルダ[" + dir1.getAbsolutePath() + "]がありません");
            return;
        }

        landReport.report(Reportable.REPORT, "基準の入力フォルダ " + dir0.getAbsolutePath());
        landReport.report(Reportable.REPORT, "参照の入力フォルダ " + dir1.getAbsolutePath());

        process02(dir0, dir1);

        appMediator.showReportLastRow();
    }


    /**
     * フォルダ単位の比較処理 
     * 
     * @param dir0
     * @param dir1
     */
    private void process02(File dir0, File dir1) {

        File[] lasfs = LASFileUtil.listupLasFiles(dir0, landReport);
        if (lasfs == null) {
            // .lasファイルが無い
            landReport.report(Reportable.WARNING, dir0.getAbsolutePath() + "に.lasがありません");
            return;
        }

        // The progress fields are set per file: the zero-based index, and a label such as "3 / 10
        // a.las". Cancellation is checked only after a file finishes, so the current comparison
        // always completes.
        measureCountAll = lasfs.length;
        for (int ii = 0; ii < lasfs.length; ii++) {
            measureCountCurrent = ii;
            measureString0 = (ii + 1) + " / " + lasfs.length
                    + "  " + lasfs[ii].getName();
            landReport.report(Reportable.SEPARATOR, null);

            process03(lasfs[ii], dir1);

            if (measureCanceled) {
                break;
            }
        }
    }


    /**
     * .lasファイルの比較処理 
     * 
     * @param fc0 基準ファイル
     * @param dir1 参照フォルダ
     */
    private void process03(File fc0, File dir1) {

        landReport.report(Reportable.REPORT, "----------");

        // Files are paired by name only. Files that exist only in the reference folder are never
        // visited or reported.
        File fc1 = new File(dir1, fc0.getName());
        if (!fc1.exists()) {
            landReport.report(Reportable.WARNING, fc1.getAbsolutePath()
                    + "がありません");
            return;
        }

        landReport.report(Reportable.REPORT, "基準 " + fc0.getAbsolutePath());
        landReport.report(Reportable.REPORT, "参照 " + fc1.getAbsolutePath());

        process04(fc0, fc1);

        appMediator.showReportLastRow();
    }


    /**
     * 各ファイルの比較処理 
     * @param fc0 基準ファイル
     * @param fc1 参照ファイル
     */
    private void process04(File fc0, File fc1) {
        LandFrame landFrame = appMediator.getLandFrame();

        BufferedInputStream bis0;

        try {
            FileInputStream fis0 = new FileInputStream(fc0);
            FileInputStream fis1 = new FileInputStream(fc1);

            // Only the base stream gets a progress monitor, because the reference stream is read
            // in lockstep with it; without a frame both streams are plain buffered streams.
            if (landFrame != null) {
                ProgressMonitorInputStream pmis0 = new ProgressMonitorInputStream(
                        landFrame, fc0.getName(), fis0);
                bis0 = new BufferedInputStream(pmis0);
            } else {
                bis0 = new BufferedInputStream(fis0);
            }

            BufferedInputStream bis1 = new BufferedInputStream(fis1);

            DataInputStream dis0 = new DataInputStream(bis0);
            DataInputStream dis1 = new DataInputStream(bis1);

            // I/O errors thrown while comparing are caught below. Every message names only the
            // base file, even when the reference file caused the failure.
            process05(fc0, dis0, dis1);

            dis0.close();
            dis1.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            landReport.report(Reportable.WARNING, "ファイル" + fc0.getName()
                    + "を開くことができません");
        } catch (EOFException e1) {
            e1.printStackTrace();
            landReport.report(Reportable.WARNING, "ファイル" + fc0.getName()
                    + "が途中で終わっています");
        } catch (IOException e1) {
            e1.printStackTrace();
            landReport.report(Reportable.WARNING, "ファイル" + fc0.getName()
                    + "の読み込みに失敗しました");
        }
    }


    /**
     * 各ファイルの比較処理 
     * 
     * @param fc0 基準ファイル
     * @param dis0 基準
     * @param dis1 参照
     * @throws IOException 
     */
    private void process05(File fc0, DataInputStream dis0, DataInputStream dis1)
            throws IOException {

        // nErr counts the differing bytes; nCount counts the bytes compared so far and also gives
        // the 1-based position in messages. For example, a mismatch at nCount 0 is reported as
        // byte 1.
        int nErr = 0;
        int nCount = 0;

        // The loop ends as soon as either stream reports nothing available, so only the common
        // leading part is compared; extra bytes in the longer file are not compared but the length
        // difference is reported.
        while (dis0.available() > 0 && dis1.available() > 0) {
            // readByte returns signed values, so reported bytes range from -128 to 127. A byte
            // 0xFF is shown as -1.
            byte b0 = dis0.readByte();
            byte b1 = dis1.readByte();

            if (b1 != b0) {
                landReport.report(Reportable.WARNING, fc0.getName()
                        + " " + (nCount + 1) + "番目のバイトが異なります"
                        + " 基準=" + b0 + " 参照=" + b1);
                nErr++;
            }
            nCount++;

            // Stops after 64 differences. Two files that differ in every byte stop with nCount =
            // 64.
            if (nErr >= MAX_REPORT_ROW) {
                // 最大行数に達した
                break;
            }
        }

        // The length check is skipped once the limit is hit, because unread bytes would remain in
        // both streams and would not mean the lengths differ.
        if (nErr < MAX_REPORT_ROW && (dis0.available() > 0 || dis1.available() > 0)) {
            landReport.report(Reportable.WARNING, fc0.getName() + " ファイルの長さが異なります");
        }

        // After an early stop this is the number of bytes compared up to the limit, not the file
        // length.
        landReport.report(Reportable.REPORT, fc0.getName()
                + " 比較したバイト数 = " + nCount);
    }

}
