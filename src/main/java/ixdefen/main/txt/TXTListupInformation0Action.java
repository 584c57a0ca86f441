/*
 * Surveys a folder tree for files with one extension and records, per file, whether its bytes
 * decode strictly as Shift_JIS only or as UTF-8 only, then saves the result as CSV. processDialog
 * and processDialogForBatch create the settings dialog once and reuse it. process00 then runs a
 * chain: process02 checks the extension, and process03 checks the folder and walks it twice
 * through process04. The first walk only counts matching files for the progress text; the second
 * decodes each one in process05 into a DataSet. processSaveCsv1 writes the collected DataSets,
 * even when memory runs out partway, and process01 resets the shared file count after every run.
 */
package ixdefen.main.txt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;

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
 * <p>タイトル:アクション</p>
 * <p>説明:テキストファイルの情報を調べる（文字コード）</p>
 */
public class TXTListupInformation0Action extends WelraTroAction {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * メニュー名
     */
    private static final String MENU_NAME = "テキストファイルの情報を調べる(文字コード)";

    /**
     * プロセスを呼び出すダイアログ
     */
    private TXTListupInformation0Dialog txtListupInformation0Dialog;

    /**
     * 対象のテキストファイルの数
     *
     * <p>初期化状態では0</p>
     */
    private int countTxtFile_private;

    /**
     * コンストラクター
     *
     * @param hasLicense ライセンスが設定されていればtrue
     * @param appMediator アプリケーションの制御。appMediatorはリスナーの中でも必要。null以外であること。
     */
    public TXTListupInformation0Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * ライセンスをチェック
     */
    private void processCheckLicense() {

        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }

        hasLicense = true;

        return;
    }

    /**
     * プロセスを呼び出すダイアログを表示
     *
     * @return ダイアログがOKで閉じたらtrue
     */
    @Override
    public boolean processDialog() {

        processCheckLicense();

        /*
         * フレームとダイアログのインスタンスを生成して表示 
         */
        final String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once and then reused, so later calls keep
        // its position and last entries; initialize clears its OK flag each time.
        if (txtListupInformation0Dialog == null) {
            txtListupInformation0Dialog = new TXTListupInformation0Dialog(MENU_NAME, className, null, appMediator);
            txtListupInformation0Dialog.initialize();
            txtListupInformation0Dialog.pack();
            txtListupInformation0Dialog.setLocationToCenter(landFrame);
        } else {
            txtListupInformation0Dialog.initialize();
        }
        txtListupInformation0Dialog.setVisible(true);
        // The result is the dialog's OK flag, read right after setVisible(true) returns.
        if (txtListupInformation0Dialog.isOK() == false) {
            return false;
        }

        return true;
    }


    /**
     * バッチ起動用にダイアログを準備（表示はしない）
     *
     * @param file ダイアログの読み込みに使う設定ファイル
     * @param landReport レポート先
     */
    public void processDialogForBatch(java.io.File file, Reportable landReport) {

        processCheckLicense();

        /*
         * フレームとダイアログのインスタンスを生成
         */
        final String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (txtListupInformation0Dialog == null) {
            // On first use the settings file goes to the constructor; on reuse, updateIni(true,
            // file) reloads it into the existing dialog. The dialog is never shown, so its loaded
            // widget values feed the run directly.
            txtListupInformation0Dialog = new TXTListupInformation0Dialog(MENU_NAME, className, file, appMediator);
            txtListupInformation0Dialog.initialize();
            txtListupInformation0Dialog.pack();
            txtListupInformation0Dialog.setLocationToCenter(landFrame);
        } else {
            txtListupInformation0Dialog.updateIni(true, file);
            txtListupInformation0Dialog.initialize();
        }

        return;
    }


    /**
     * 処理＝フェーズ０＝開始
     *
     * @param checkInfoLines 線の属性チェック
     * @param checkInfoRegions 面の属性チェック
     * @param area 地図の範囲
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo checkInfoLines, CheckInfo checkInfoRegions, Rect3d area) {

        // Always returns true; problems inside the chain are reported as warnings rather than
        // through the result.
        process01(checkInfoLines, checkInfoRegions, area);

        return true;
    }

    /**
     * 処理＝フェーズ１
     *
     * @param checkInfoLines 線の属性チェック
     * @param checkInfoRegions 面の属性チェック
     * @param area 地図の範囲
     */
    private void process01(CheckInfo checkInfoLines, CheckInfo checkInfoRegions, Rect3d area) {

        if (hasLicense == false) {
            landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
        }

        // The finally resets the count even when the chain exits by an error, such as the
        // OutOfMemoryError that process03 rethrows, so a later run does not start from a stale
        // total.
        try {
            process02(checkInfoLines, checkInfoRegions, area);
        } finally {
            countTxtFile_private = 0;
        }

        return;
    }

    /**
     * 処理＝フェーズ２（拡張子のチェック）
     *
     * @param checkInfoLines 線の属性チェック
     * @param checkInfoRegions 面の属性チェック
     * @param area 地図の範囲
     */
    private void process02(CheckInfo checkInfoLines, CheckInfo checkInfoRegions, Rect3d area) {

        final String extension = txtListupInformation0Dialog.getOpenExtension();

        // The extension must be non-empty and have no leading dot: txt is accepted, while .txt is
        // rejected with two warnings.
        if (extension == null || extension.length() == 0) {
            landReport.report(Reportable.WARNING, "拡張子が指定されていません");
            return;
        }

        if (extension.charAt(0) == '.') {
            landReport.report(Reportable.WARNING, "ダイアログで指定された拡張子にドットがふくまれています " + extension);
            landReport.report(Reportable.WARNING, "ドット無しの拡張子を指定して下さい");
            return;
        }

        landReport.report(Reportable.REPORT, "対象のファイルの拡張子 = " + extension);

        process03(checkInfoLines, checkInfoRegions, area);

        return;
    }

    /**
     * 処理＝フェーズ３（フォルダ内のファイルを処理して保存）
     *
     * @param checkInfoLines 線の属性チェック
     * @param checkInfoRegions 面の属性チェック
     * @param area 地図の範囲
     */
    private void process03(CheckInfo checkInfoLines, CheckInfo checkInfoRegions, Rect3d area) {

        final String openTxt = txtListupInformation0Dialog.getOpenTxt();

        if (openTxt == null || openTxt.length() == 0) {
            landReport.report(Reportable.WARNING, "テキストファイルのフォルダが指定されていません");
            return;
        }

        /*
         * フォルダの存在を確認
         */
        final File fileOpenTxt = new File(openTxt);

        // exists() is also true for a plain file; process04 then gets null from listFiles, and
        // both walks find nothing.
        if (fileOpenTxt.exists() == false) {
            landReport.report(Reportable.WARNING, fileOpenTxt.getAbsolutePath() + " " + "テキストファイルのフォルダありません");
            return;
        }

        landReport.report(Reportable.REPORT, "フォルダ... " + fileOpenTxt.getAbsolutePath());

        // The first walk only counts matches, giving the total shown in the report and in each
        // progress line.
        countTxtFile_private = 0;
        process04(fileOpenTxt, true, null);

        landReport.report(Reportable.REPORT, "DMファイルの総数 = " + Fmt.insertComma(countTxtFile_private));
        appMediator.showReportLastRow();

        /*
         * ファイルを処理して、結果を集める
         */
        measureCountAll = countTxtFile_private;
        measureCountCurrent = 0;
        ArrayList arrayList = new ArrayList(consecutiveChecked);
        try {
            process04(fileOpenTxt, false, arrayList);
        } catch (OutOfMemoryError oe) {
            Chk.wrt("TXTListupInformation0Action::process03 OutOfMemoryError");
            if (!arrayList.isEmpty()) {
                System.gc();
                Object[] obj = arrayList.toArray();
                // The raw list yields Object[], so its elements are copied into a typed DataSet[]
                // for processSaveCsv1.
                DataSet[] dataSets = new DataSet[obj.length];
                System.arraycopy(obj, 0, dataSets, 0, obj.length);
                processSaveCsv1(dataSets, oe);
            }
            throw oe;
        }

        // When no file matched, the list stays empty and no CSV is written.
        if (!arrayList.isEmpty()) {
            Chk.wrt("TXTListupInformation0Action::process03 arrayList.size = " + arrayList.size());
            Object[] obj = arrayList.toArray();
            DataSet[] dataSets = new DataSet[obj.length];
            System.arraycopy(obj, 0, dataSets, 0, obj.length);
            processSaveCsv1(dataSets, null);
        }

        return;
    }

    /**
     * フォルダ内のファイルを処理（再帰的）
     *
     * @param file ファイルかフォルダ
     * @param isCount ファイルの総数をカウントするだけで、処理はしない場合はtrue
     * @param arrayList データセットの配列
     */
    private void process04(File file, boolean isCount, ArrayList arrayList) {

        /* 
         * フォルダでないか読めなければ終了
         */
        File[] filesAll = file.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, which also
        // ends the recursion at that point.
        if (filesAll == null) {
            return;
        }

        final String extension = txtListupInformation0Dialog.getOpenExtension();
        /*
         * フォルダを再帰的に読み込む
         */
        for (int index = 0; index < filesAll.length; index++) {
            if (filesAll[index].isFile() == true) {
                if (StringUtil.isSameExtension(filesAll[index].getName(), extension)) {
                    if (isCount) {
                        countTxtFile_private++;
                    } else {
                        // Progress uses the 1-based position; for example, the third of 10 files
                        // shows "3 / 10 " and its path. The counter is raised only after process05
                        // finishes.
                        measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + filesAll[index].getAbsolutePath();
                        process05(filesAll[index], arrayList);
                        measureCountCurrent++;
                        // Garbage collection and the memory and report refresh run after every
                        // processed file.
                        System.gc();
                        appMediator.updateMemoryStatus();
                        appMediator.showReportLastRow();
                    }
                }
            } else if (filesAll[index].isDirectory() == true) {
                // Subfolders are walked where they appear, with the same mode and list.
                process04(filesAll[index], isCount, arrayList);
            }
            // Cancellation is checked after every entry; a break in a subfolder returns to the
            // parent loop, which sees the same flag and breaks too, so the whole walk unwinds.
            if (measureCanceled) {
                break;
            }
        }

        return;
    }

    /**
     * ファイルの文字コードを調べる（ファイル一つ）
     *
     * @param fileOpenTxt ファイル
     * @param arrayList データセットの配列
     */
    private void process05(File fileOpenTxt, ArrayList arrayList) {
        landReport.reportOpen(fileOpenTxt, "...");
        Chk.wrt("TXTListupInformation0Action::process05 fileOpenTxt = " + fileOpenTxt.getAbsolutePath());

        DataSet dataSet = new DataSet(fileOpenTxt);

        Path path = fileOpenTxt.toPath();
        try {
            // The whole file is read into memory at once, so memory use grows with file size.
            byte[] bytes = Files.readAllBytes(path);
            // Empty files skip decoding and keep both counters at zero.
            if (bytes != null && bytes.length > 0) {
                Chk.wrt("TXTListupInformation0Action::process05 bytes length " + fileOpenTxt.getAbsolutePath() + " " + Fmt.insertComma(bytes.length));
                boolean isShift_JIS = false;
                boolean isUTF8 = false;

                Charset charsetShift_JIS = Charset.forName("Shift_JIS");
                CharsetDecoder decoderShift_JIS = charsetShift_JIS.newDecoder();
                // REPORT makes decode throw on malformed or unmappable bytes instead of
                // substituting characters, so the flag is set only when the whole buffer decodes.
                // The empty catch leaves the flag false.
                decoderShift_JIS.onMalformedInput(CodingErrorAction.REPORT);
                decoderShift_JIS.onUnmappableCharacter(CodingErrorAction.REPORT);
                try {
                    ByteBuffer buffer = ByteBuffer.wrap(bytes);
                    CharBuffer decoded = decoderShift_JIS.decode(buffer);
                    if (decoded != null) {
                        isShift_JIS = true;
                    }
                } catch (Exception e) {
                }

                Charset charsetUTF8 = Charset.forName("UTF-8");
                CharsetDecoder decoderUTF8 = charsetUTF8.newDecoder();
                // The UTF-8 check mirrors the Shift_JIS one on a fresh buffer over the same bytes.
                decoderUTF8.onMalformedInput(CodingErrorAction.REPORT);
                decoderUTF8.onUnmappableCharacter(CodingErrorAction.REPORT);
                try {
                    ByteBuffer buffer = ByteBuffer.wrap(bytes);
                    CharBuffer decoded = decoderUTF8.decode(buffer);
                    if (decoded != null) {
                        isUTF8 = true;
                    }
                } catch (Exception e) {
                }

                /*
                 * どちらでも読める場合は数えない
                 */
                if (isShift_JIS == false || isUTF8 == false) {
                    if (isShift_JIS) {
                        dataSet.countSJIS++;
                    } else if (isUTF8) {
                        dataSet.countUTF8++;
                    } else {
                        Chk.wrt("TXTListupInformation0Action::process05 not SJIS not UTF8");
                    }
                }
            }

        } catch (IOException e) {
            // A read failure is only printed; the DataSet is still added below with both counters
            // at zero.
            e.printStackTrace();
        }

        Chk.wrt("TXTListupInformation0Action::process05 dataSet.countSJIS = " + dataSet.countSJIS);
        Chk.wrt("TXTListupInformation0Action::process05 dataSet.countUTF8 = " + dataSet.countUTF8);

        // Every file that reaches this point adds one DataSet, whether it was classified or its
        // read failed with IOException.
        arrayList.add(dataSet);

        return;
    }


    /**
     * ファイルごとの文字コードをCSVファイルに保存
     *
     * @param dataSets データセットの配列
     * @param outOfMemoryError メモリ不足の場合はOutOfMemoryError、それ以外はnull
     */
    private void processSaveCsv1(DataSet[] dataSets, OutOfMemoryError outOfMemoryError) {
        final String savePoly = txtListupInformation0Dialog.getSaveCsv1();

        // An empty or missing output path means no CSV, including on the memory-error path.
        if (savePoly == null || savePoly.length() == 0) {
            return;
        }

        File fileSavePoly;
        // .csv is appended only when missing: out becomes out.csv, and out.csv stays as it is.
        if (StringUtil.isSameExtension(savePoly, "csv") == true) {
            fileSavePoly = new File(savePoly);
        } else {
            fileSavePoly = new File(savePoly + ".csv");
        }


        PrintStream printStream = null;
        try {
            FileOutputStream fos = new FileOutputStream(fileSavePoly);
            printStream = new PrintStream(fos);
            printStream.println("ファイル" + "," + "ShiftJIS" + "," + "UTF8");
            for (int index = 0; index < dataSets.length; index++) {
                String str = dataSets[index].fileOpenTxt.getAbsolutePath() + ",";

                // A zero counter leaves its cell empty, so a Shift_JIS-only file gives a row like
                // path,1, and a file that decodes both ways gives path,,.
                if (dataSets[index].countSJIS > 0) {
                    str = str + Integer.toString(dataSets[index].countSJIS);
                }
                str = str + ",";
                if (dataSets[index].countUTF8 > 0) {
                    str = str + Integer.toString(dataSets[index].countUTF8);
                }
                printStream.println(str);
            }

            // Notes for a memory error or a cancellation come after the data rows, marking the
            // file as partial.
            if (outOfMemoryError != null) {
                printStream.println("メモリ不足で、中断しました");
            }

            if (measureCanceled) {
                printStream.println("キャンセルボタンで、中断しました");
            }

            // The reported row count is the number of DataSets; the header and note lines are not
            // included.
            landReport.reportSave(fileSavePoly, "データの行数=" + Fmt.insertComma(dataSets.length));
        } catch (FileNotFoundException ec) {
            // A file that cannot be opened only produces a warning, and the method then returns
            // normally.
            landReport.report(Reportable.WARNING, fileSavePoly.getAbsolutePath() + " " + "保存のため開くことができません");

        } finally {
            // printStream stays null when opening failed, hence the check before closing.
            if (printStream != null) {
                printStream.close();
            }
        }

        return;
    }

    /**
     * 収集データクラス
     */
    private class DataSet {

        /**
         * ファイル名
         */
        final File fileOpenTxt;

        /**
         * 文字コード
         */
        Charset charset;

        /**
         * 文字コードのセット
         */
        HashSet hashSetCharset;

        /**
         * カウンター
         */
        int counter;

        /**
         * ShiftJisファイルのカウンター
         */
        int countSJIS;

        /**
         * UTF8ファイルのカウンター
         */
        int countUTF8;

        /**
         * コンストラクター
         *
         * @param fileOpenTxt ファイル
         */
        DataSet(File fileOpenTxt) {
            // Both counters start at zero; process05 raises at most one of them, to 1, for the
            // file given here.
            charset = null;
            hashSetCharset = new HashSet();
            counter = 0;
            countSJIS = 0;
            countUTF8 = 0;
            this.fileOpenTxt = fileOpenTxt;
            return;
        }
    }

}
