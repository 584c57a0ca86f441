/*
 * Lists every regular file under a chosen folder tree with its size and writes the list to a CSV
 * file, marking files larger than 50 MB. The settings dialog supplies the input folder and the CSV
 * path. It is either shown modally through processDialog or filled from a settings file through
 * processDialogForBatch, and one of these must run before process00, because the processing reads
 * the dialog's fields. process00 passes down through process01 and process02 to process03, which
 * walks the tree twice with process04: once to count the files, then to collect one DataSet per
 * file through process05. processSaveCsv then writes the rows, and it also runs after an
 * OutOfMemoryError or a cancel, adding a note line.
 */
package ixdefen.main.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ファイルのサイズを調べる
 */
public class XMLListupFileSize0Action extends WelraTroAction {

    /** @serial */
    private static final long serialVersionUID = 1L;


    /** メニュー名 */
    private static final String MENU_NAME = "ファイルのサイズを調べる";


    /** 50MB. byte. */
    private static final int LENGTH_50_MEGA_BYTE = 50 * 1024 * 1024;


    /** 小数点1桁を指定する「DECIMAL_PLACE_1」 */
    private static final int DECIMAL_PLACE_1 = 1;


    /** ファイル数カウント（格納）（非公開） */
    private int countXmlFile_private;


    /** 設定ダイアログ */
    private XMLListupFileSize0Dialog xmlListupFileSize0Dialog;


    /**
     * コンストラクタ
     */
    public XMLListupFileSize0Action(boolean isBatch, AppMediator appMediator) {
        // MENU_NAME becomes the action's title and is also handed to the dialog, which uses it
        // with the class name to address its saved settings.
        super(MENU_NAME, isBatch, appMediator);

    }


    /**
     * ライセンス判定・処理<br>
     */
    private void processCheckLicense() {
        /* ライセンス判定 */
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        hasLicense = true;
    }


    /**
     * ダイアログ表示(非バッチ用)
     * @return true:実行 / false:未実行
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();

        /* 自クラス名 */
        String classNameAction = Util.getClassName();

        // The main frame is only needed to centre a newly built dialog.
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built once and reused. The first build reads the default settings file
        // because no initFile is given. Later calls keep the field values from the previous
        // showing and only reset the OK flag.
        if (xmlListupFileSize0Dialog == null) {
            /* 設定ダイアログを作成 */
            xmlListupFileSize0Dialog = new XMLListupFileSize0Dialog(
                                     MENU_NAME,
                                     classNameAction,
                                     null,
                                     appMediator);
            xmlListupFileSize0Dialog.initialize();
            // pack must come before setLocationToCenter, because centring uses the dialog's packed
            // size.
            xmlListupFileSize0Dialog.pack();
            xmlListupFileSize0Dialog.setLocationToCenter(landFrame);

        } else {
            /* 初期化 */
            xmlListupFileSize0Dialog.initialize();
        }

        // The dialog is modal, so this call blocks until OK or Cancel disposes it, and isOK is
        // then final for this showing.
        xmlListupFileSize0Dialog.setVisible(true);

        // isOK is true only when the input folder passed validation and the settings were stored.
        if (!xmlListupFileSize0Dialog.isOK()) {
            return false;
        }
        return true;
    }


    /**
     * ダイアログ準備(バッチ用)
     * @param initFile 設定ファイル
     */
    public void processDialogForBatch(File initFile, Reportable reportable) {
        // The batch path never makes the dialog visible, so the settings come only from initFile.
        processCheckLicense();

        /* 自クラス名 */
        String classNameAction = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // On the first build the constructor reads initFile. On reuse, updateIni(true, initFile)
        // reloads it before the OK flag is reset.
        if (xmlListupFileSize0Dialog == null) {
            /* 設定ダイアログを作成 */
            xmlListupFileSize0Dialog = new XMLListupFileSize0Dialog(
                                     MENU_NAME,
                                     classNameAction,
                                     initFile,
                                     appMediator);
            xmlListupFileSize0Dialog.initialize();
            xmlListupFileSize0Dialog.pack();
            xmlListupFileSize0Dialog.setLocationToCenter(landFrame);

        } else {

            /* 設定ファイルから取り出し  */
            xmlListupFileSize0Dialog.updateIni(true, initFile);

            /* 初期化 */
            xmlListupFileSize0Dialog.initialize();
        }

    }



    /**
     * 処理00<br>
     * <br>
     */
    @Override
    public boolean process00(
            CheckInfo checkInfo,
            CheckInfo cutPasteInfo,
            Rect3d rect3d) {
        // 処理01
        process01(checkInfo, cutPasteInfo, rect3d);
        // This always reports success; problems go to the report instead of the return value.
        return true;
    }


    /**
     * 処理01
     * @param checkInfo 統括チェック情報
     * @param cutPasteInfo 切り取り・貼り付け情報
     * @param rect3d 三次元四角形（頂点）
     */
    private void process01(
            CheckInfo checkInfo,
            CheckInfo cutPasteInfo,
            Rect3d rect3d) {

        if (!hasLicense) {
            landReport.report(Reportable.WARNING,
                                   menuName
                                 + " - "
                                 + "ライセンスが設定されていません");
        }


        // The finally clears the counter even when the walk throws, including the OutOfMemoryError
        // that process03 rethrows, so the next run starts from zero.
        try {
            /* 処理02 */
            process02(checkInfo, cutPasteInfo, rect3d);

        } finally {

            /* ファイル数カウントクリア */
            countXmlFile_private = 0;
        }
    }


    /**
     * 処理02
     * @param checkInfo 統括チェック情報
     * @param cutPasteInfo 切り取り・貼り付け情報
     * @param rect3d 三次元四角形（頂点）
     */
    private void process02(
            CheckInfo checkInfo,
            CheckInfo cutPasteInfo,
            Rect3d rect3d) {


        /* 処理03 */
        process03(checkInfo, cutPasteInfo, rect3d);

    }


    /**
     * 処理03
     * @param checkInfo 統括チェック情報
     * @param cutPasteInfo 切り取り・貼り付け情報
     * @param rect3d 三次元四角形（頂点）
     */
    private void process03(
            CheckInfo checkInfo,
            CheckInfo cutPasteInfo,
            Rect3d rect3d) {


        // 選択された入力フォルダ
        String folderPath = xmlListupFileSize0Dialog.getOpenXml();
        // With an empty folder field the run warns and stops without writing any CSV.
        if (   folderPath == null
            || folderPath.length() == 0) {

            landReport.report(Reportable.WARNING,
                                   "参照するフォルダが指定されていません");
            return;
        }

        File folderOpenXml
                = new File(folderPath);
        // exists() also accepts a plain file. In that case process04 gets null from listFiles, the
        // count is 0 and no CSV is written.
        if (! folderOpenXml.exists()) {

            landReport.report(Reportable.WARNING,
                                   folderOpenXml.getAbsolutePath()
                                 + " "
                                 + "参照するフォルダありません");
            return;
        }

        landReport.report(Reportable.REPORT,
                               "フォルダ... "
                             + folderOpenXml.getAbsolutePath());




        ///////////////////////////////////////////////////////////////////////
        // ファイル数カウント
        ///////////////////////////////////////////////////////////////////////

        // ファイル数カウント（格納）
        countXmlFile_private = 0;

        // ファイル数カウント
        process04(folderOpenXml, true, null);


        /* ファイル数をレポートする  */
        landReport.report(Reportable.REPORT,
                               "ファイルの総数 = "
                             + Fmt.insertComma(
                                 countXmlFile_private));

        // レポートを最終行に移動
        appMediator.showReportLastRow();



        ///////////////////////////////////////////////////////////////////////
        // ファイルのサイズを集める
        ///////////////////////////////////////////////////////////////////////

        /* 処理の総数 */
        measureCountAll = countXmlFile_private;

        /* 処理済みの数 */
        measureCountCurrent = 0;

        /*
         *  結果を格納する
         *  フォルダのリストアップで見つかったファイル分
         */
        ArrayList arrayList = new ArrayList<DataSet>(consecutiveChecked);

        // This second walk repeats the first walk but collects rows. The total found by the
        // counting pass lets the progress text read as "n / total".
        try {
            process04(folderOpenXml, false, arrayList);

        } catch (OutOfMemoryError o) {
            // The rows gathered so far are still saved, with a note line, and the error is then
            // rethrown so the caller still sees the failure. System.gc() is called first to try to
            // free room for the conversion and the file write.
            Chk.wrt("XMLListupFileSize0Action::process03 OutOfMemoryError");

            /*
             * 中断しようとしているかもしれないが、
             * 今までに集めたデータだけでも、ＣＳＶ出力
             */
            if (!arrayList.isEmpty()) {
                // ガベージコレクション
                System.gc();

                /*
                 * Object配列をDataSet配列に変換
                 */
                Object[] objectList = arrayList.toArray();
                // toArray yields Object[] because the list is raw. Copying into a DataSet[] gives
                // processSaveCsv a typed array, and arraycopy checks each element's type.
                DataSet[] dataSet = new DataSet[objectList.length];
                System.arraycopy(objectList, 0, dataSet, 0, objectList.length);

                /* 処理06 */
                processSaveCsv(dataSet, o);
            }

            throw o;
        }


        ////////////////////////////////////////////////////////////
        // ＣＳＶ保存
        ////////////////////////////////////////////////////////////
        if (!arrayList.isEmpty()) {

            // This is reached after a normal end or after a cancel. An empty tree writes no CSV
            // and reports no save.
            Chk.wrt("XMLListupFileSize0Action::process03 arrayList.size = " +  arrayList.size());

            /*
             * Object配列をDataSet配列に変換
             */
            Object[] objectList = arrayList.toArray();
            DataSet[] dataSet = new DataSet[objectList.length];
            System.arraycopy(objectList, 0, dataSet, 0, objectList.length);

            /* 処理06 */
            processSaveCsv(dataSet, null);
        }
    }


    /**
     * 処理04
     * @param folder 処理フォルダ
     * @param isCount true:フォルダ下のファイル数のカウントだけ。
     * false:フォルダ下のファイルの処理。
     * @param arrayList 結果を格納する
     */
    private void process04(
            File folder, boolean isCount, ArrayList arrayList) {

        // listFiles returns null when the path is not a directory or cannot be read. Entry order
        // is whatever the file system gives, so CSV row order follows it.
        File[] fileList = folder.listFiles();
        if (fileList == null) {
            /* フォルダではない、またはアクセスできない。 */
            return;
        }

        // The cancel flag is checked after each entry. A recursive call that breaks returns to a
        // parent loop that checks the same flag, so one cancel ends the whole walk, and any rows
        // collected so far are still written.
        for (int i = 0; i < fileList.length; i++) {


            // Entries that are neither regular files nor directories are skipped in both passes,
            // so the count matches the collected rows as long as the tree does not change between
            // passes.
            if (fileList[i].isFile()) {
                if (isCount) {
                    /* ファイルをカウント */
                    countXmlFile_private++;

                } else {

                    // Progress text: the 3rd file of 10 gives "3 / 10 " followed by its absolute
                    // path.
                    measureString0
                            = (measureCountCurrent + 1) + " / "
                            + measureCountAll + " "
                            + fileList[i].getAbsolutePath();

                    /* 処理05 */
                    process05(fileList[i], arrayList);

                    /* 処理済み総数 */
                    measureCountCurrent++;

                    // ガベージコレクション
                    System.gc();

                    /* メモリ状況を更新 */
                    appMediator.updateMemoryStatus();

                    // レポートを最終行に移動
                    appMediator.showReportLastRow();
                }

            } else if (fileList[i].isDirectory()) {
                /* 処理04 再帰 */
                process04(fileList[i], isCount, arrayList);
            }

            /* キャンセルボタン */
            if (measureCanceled) {
                /* 処理完了 */
                break;
            }

        }
    }


    /**
     * 処理05
     * @param fileOpenXml ファイル
     * @param arrayList 結果を格納する
     */
    private void process05(File fileOpenXml,
                            ArrayList arrayList) {

        // The file is not opened; only its size is read. File.length() gives 0 for a file that
        // vanished after listing.
        long length
                = fileOpenXml.length();
        arrayList.add(new DataSet(fileOpenXml, length));
    }



    /**
     * 処理06<br>
     * <br>
     * ＣＳＶファイル出力<br>
     *
     * @param dataSet ＣＳＶ出力データ
     * @param o (nullable ) メモリ不足
     */
    private void processSaveCsv(DataSet[] dataSet,
                                 OutOfMemoryError o) {

        // An empty CSV path skips output without a message, since the dialog's OK check does not
        // require this field.
        String fileName
                = xmlListupFileSize0Dialog.getSaveCsv0();

        if (fileName == null || fileName.length() == 0) {
            return;
        }

        /* 選択がcsvでなければ加える */
        if (!StringUtil.isSameExtension(fileName, "csv")) {
            // For example, "sizes" becomes "sizes.csv"; a name that already has the csv extension
            // is kept as it is.
            fileName += ".csv";
        }

        File file = new File(fileName);
        PrintStream ps = null;

        try {
            String str;
            // FileOutputStream replaces any existing file. The stream is closed through ps in the
            // finally.
            FileOutputStream fos = new FileOutputStream(file);
            ps = new PrintStream(fos);


            // The header has four columns; each data row adds a fifth column that holds the
            // over-50MB mark or stays empty.
            str = "ファイル,バイト,KB,MB";
            ps.println(str);

            for (int i = 0; i < dataSet.length; i++) {
                File fileOpenXml
                        = dataSet[i].fileOpenXml;

                long length = dataSet[i].length;

                // Worked example: 1,572,864 bytes gives 1536.0 KB and 1.5 MB, each formatted with
                // one decimal place.
                double length_kb = (double) length / 1024;
                double length_mb = length_kb / 1024;


                str = fileOpenXml.getAbsolutePath() + "," + length
                      + "," +  Fmt.fmt(length_kb, DECIMAL_PLACE_1)
                      + "," +  Fmt.fmt(length_mb, DECIMAL_PLACE_1);

                // The limit is 52,428,800 bytes and is inclusive. A file of exactly that size gets
                // an empty fifth column; one byte more gets the mark.
                if (length <= LENGTH_50_MEGA_BYTE) {
                    str += ",";
                } else {
                    str += ",50MBを越える";
                }

                ps.println(str);
            }

            // The footer lines follow all rows, and both can appear in one file.
            if (o != null) {
                ///////////////////////////////////////////////////////
                // メモリ不足で中断した際
                ///////////////////////////////////////////////////////
                str = "メモリ不足で、中断しました";
                ps.println(str);

            }

            // measureCanceled still holds the value the walk left, so a cancelled run is noted in
            // the file.
            if (measureCanceled) {
                ///////////////////////////////////////////////////////
                // キャンセルボタン
                ///////////////////////////////////////////////////////
                str = "キャンセルボタンで、中断しました";
                ps.println(str);
            }


            /* ＣＳＶデータ保存をレポートする */
            landReport.reportSave(file,
                                   "データの行数="
                                 + Fmt.insertComma(dataSet.length));

        } catch (FileNotFoundException fnfe) {
            // Only a failure to open the file reaches this handler, because PrintStream records
            // write errors internally instead of throwing them.
            landReport.report(Reportable.WARNING,
                                   file.getAbsolutePath()
                                 + " "
                                 + "保存のため開くことができません");

        } finally {
            // ps stays null when opening failed, so there is nothing to close.
            if (ps != null) { ps.close(); }
        }

    }


    /**
     * ファイルとそのサイズの組
     */
    private class DataSet {

        /** ファイル */
        final File fileOpenXml;

        /** バイト */
        final long length;

        /**
         * コンストラクタ
         * @param fileOpenXml ファイル
         * @param length バイト
         */
        DataSet(File fileOpenXml, long length) {
            // Each DataSet pairs a file with the size read at collection time; both fields are
            // final.
            this.fileOpenXml = fileOpenXml;
            this.length = length;
        }
    }
}
