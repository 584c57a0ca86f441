/*
 * Collects annotation counts by class code from every loaded DM data set, shows a dialog to choose
 * class codes and a CSV path, then writes the matching annotations to that CSV file on a separate
 * thread. Control passes from actionPerformed through spawn and runSave to saveFile,
 * writeDataArray and writeDataAnnotations. The consecutive field is shared along that path:
 * saveFile resets it, each written row adds one, and saveFile reports the total at the end. The
 * dialog is created on first use and kept, so later runs only reinitialize it.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/**
 * ＤＭ注記をＣＳＶファイルに保存する
 */
public class DMSaveAnnotationAction extends MeasurableAction {

    private static final long serialVersionUID = 1L;

    /**
     * 処理名
     */
    private static final String MENU_NAME = "注記CSV保存";

    /**
     * アプリケーションメディエータ
     */
    private AppMediator appMediator;

    /**
     * 保存した注記の件数
     */
    private int consecutive;

    /**
     * ＤＭ注記保存ダイアログ
     */
    private DMSaveAnnotationDialog dmSaveAnnotationDialog;

    /**
     * 構築
     * @param appMediator アプリケーションメディエータ
     */
    public DMSaveAnnotationAction(AppMediator appMediator) {
        // The menu label gets a trailing ellipsis, while MENU_NAME alone is used as the title of
        // the dialogs.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクションを実行する
     */
    public void actionPerformed(ActionEvent ae) {
        // 経過時間の測定準備
        super.measureInitialize();

        // ＤＭメディエータを取得する
        LandReport report = appMediator.getLandReport();
        // The list holds DMMediator elements, which are cast when read below.
        ArrayList dmMediatorList = appMediator.getDmMediatorList();
        
        // ＤＭの有効性を確認する
        if (dmMediatorList == null || dmMediatorList.size() <= 0) {
            // With no DM data, only a help dialog is shown and the action ends before any report
            // or save.
            OkHelpDialog.showDialog(MENU_NAME,
                    "ＤＭデータがありません",
                    "DMSaveAnnotationDialog",
                    appMediator.getLandFrame());
            return;
        }
        int size = dmMediatorList.size();

        appMediator.popReportPanel();

        // 注記の分類コード、件数を集計する
        int[] classCodeCount = new int[10000];
        // Both arrays are indexed directly by class code, so codes 0 to 9999 fit, and the same two
        // arrays are passed for every DM data in the list.
        int[] classCodeCountAnnotation = new int[10000];
        for (int i = 0; i < size; i++) {
            DMMediator mediator = (DMMediator)dmMediatorList.get(i);
            DMData data = mediator.getDmData();
            data.getClassCodeCountAnnotation(
                    classCodeCount,
                    classCodeCountAnnotation);
        }

        // ＤＭ注記保存ダイアログを表示する
        LandFrame landFrame = appMediator.getLandFrame();
        boolean extendDm = appMediator.isExtendDm();
        // On first use the dialog is built, packed and centered on the frame; later runs only
        // refresh it with the current counts and extend flag, so it keeps its earlier position.
        if (dmSaveAnnotationDialog == null) {
            dmSaveAnnotationDialog =
                new DMSaveAnnotationDialog(
                            MENU_NAME,
                            classCodeCount,
                            classCodeCountAnnotation,
                            extendDm,
                            landFrame,
                            report,
                            appMediator);
            dmSaveAnnotationDialog.initialize(
                            classCodeCount,
                            classCodeCountAnnotation,
                            extendDm);
            dmSaveAnnotationDialog.pack();
            dmSaveAnnotationDialog.setLocationToCenter(landFrame);
        }
        else {
            dmSaveAnnotationDialog.initialize(
                            classCodeCount,
                            classCodeCountAnnotation,
                            extendDm);
        }
        dmSaveAnnotationDialog.setVisible(true);

        // ダイアログで処理の実行有無を判定する
        if (!dmSaveAnnotationDialog.isOK()) {
            return;
        }

        // 実行する注記の分類コードを確定する
        boolean codeAnnotation[] = new boolean[10000];
        // Choosing all selects every code with a nonzero count in either array; for example, a
        // code with 0 in the first array and 3 in the second is still selected.
        if (dmSaveAnnotationDialog.isAnnotationAll()) {
            for (int i = 0; i < 10000; i++) {
                if (classCodeCount[i] > 0 ||
                    classCodeCountAnnotation[i] > 0) {
                    codeAnnotation[i] = true;
                }
            }
        }
        else {
            // Otherwise the dialog marks the selected codes in codeAnnotation.
            dmSaveAnnotationDialog.getSelectedCodeAnnotation(codeAnnotation);
        }
        appMediator.messageToStatusbar(null);

        // 別スレッドで保存する
        spawn(codeAnnotation);
    }
    
    /**
     * ＤＭの注記をＣＳＶファイルに保存するスレッド
     */
    private void spawn(final boolean codeAnnotation[]) {
        // The array is final so the anonymous Runnable can capture it, and the save runs on a new
        // thread so actionPerformed returns at once.
        Runnable runnable = new Runnable() {
            public void run() {
                runSave(codeAnnotation);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * ＤＭの注記をＣＳＶファイルに保存する
     * @param codeAnnotation 分類コードの注記
     */
    private void runSave(boolean codeAnnotation[]) {
        
        // Performance supplies the memory figures reported at start and end, and the measurement
        // reported in the finally block.
        Performance performance = new Performance();
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.SEPARATOR,
                      performance.getMemoryInformation(false));
        report.report(Reportable.REPORT, "注記CSV保存開始...");
        LandStatusBar statusbar = appMediator.getLandStatusBar();
        statusbar.message("注記CSV保存開始...");
        LandFrame frame = appMediator.getLandFrame();
        // The current cursor is kept so the finally block can restore it after the wait cursor.
        Cursor cursor = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // The finally block also runs after the returns in both catch blocks, so the cursor, end
        // messages and measureProcessDone are set in every case.
        try {
            // 注記ファイルを保存する
            saveFile(codeAnnotation);
        }
        catch (OutOfMemoryError memoryError) {
            // メモリ不足ならば、メモリ不足を通知して処理を中断する
            System.gc();
            // After requesting garbage collection, the memory shortage is written to the report
            // and shown in a warning dialog.
            report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        }
        catch (Exception e) {
            // Other exceptions are only printed to standard error, with no dialog.
            e.printStackTrace();
            return;
        }
        finally {
            frame.setCursor(cursor);
            performance.report(report);
            report.report(Reportable.REPORT, "注記CSV保存終了");
            report.report(Reportable.SEPARATOR,
                          performance.getMemoryInformation(true));
            statusbar.message("注記CSV保存終了");
            appMediator.showReportLastRow();    // 最下段行の表示
            // measureProcessDone is inherited from MeasurableAction and is set only after all end
            // reporting.
            measureProcessDone = true;
        }
    }

    /**
     * ＤＭ注記ＣＳＶファイルを保存する
     * @param annotation 保存する分類コードの注記
     */
    private void saveFile(boolean annotation[]) {
        // 報告オブジェクトを取得する
        LandReport report = appMediator.getLandReport();

        // 拡張ＤＭの有無を取得する
        boolean extendDm = appMediator.isExtendDm();

        // ＤＭの分類コードの確認をレポートする
        report.report(Reportable.REPORT, "注記の分類コード...");
        // Each selected code is reported with its name before writing; for example, if only code 5
        // is selected, one line with 5 and its name is reported.
        for (int codeIndex = 0; codeIndex < annotation.length; codeIndex++) {
            if (annotation[codeIndex]) {
                String messageDMCode = " " + codeIndex
                        + " "
                        + DMInfo.getCodeName(codeIndex, true, extendDm);
                report.report(Reportable.REPORT, messageDMCode);
            }
        }

        // ＤＭの注記ＣＳＶファイルをオープンする
        String csvFile = dmSaveAnnotationDialog.getCsvFile();
        // The count is reset here so the figure reported afterwards covers only this save.
        this.consecutive = 0;
        try {
            // If the path cannot be opened, the warning dialog below is shown and the closing
            // report still runs with the count at 0.
            FileOutputStream fileStream = new FileOutputStream(csvFile);
            BufferedOutputStream bufferedStream =
                new BufferedOutputStream(fileStream);
            PrintStream printStream = new PrintStream(bufferedStream);
            writeDataArray(annotation, printStream);
            // Closing flushes the buffered rows into the file; it is reached only when
            // writeDataArray returns normally.
            printStream.close();
        } catch (FileNotFoundException fe) {
            appMediator.showWarningDialog(
                    "注記CSV保存",
                    csvFile + "が保存できません");
        } catch (IOException ie) {
            appMediator.showWarningDialog(
                    "注記CSV保存",
                    csvFile + "が保存できません");
        }
        // This runs after success or failure alike, so the count is reported either way.
        report.report(Reportable.REPORT,
                csvFile + "に" + consecutive + "個の注記を保存しました");
    }

    /**
     * ＤＭ注記をＣＳＶファイルに書き込む
     * @param annotation 保存する分類コードの注記
     * @param printStream ＤＭ注記ファイルの出力ストリーム
     */
    private void writeDataArray(boolean annotation[], PrintStream printStream) {

        // ＤＭデータの配列を取得する
        DMData[] dataArray = appMediator.getDmDataArray();
        // With no DM data array, nothing is written and the opened file stays empty.
        if (dataArray == null) {
            return;
        }

        // ＤＭデータごとに注記を書き込む
        for (int index = 0; index < dataArray.length; index++) {
            DMData data = dataArray[index];
            // Rows are written in array order, DM data by DM data.
            writeDataAnnotations(annotation, data, printStream);
        }
    }

    /**
     * ＤＭデータの注記をＣＳＶファイルに書き込む
     * @param annotation 保存する分類コードの注記
     * @param data ＤＭデータ
     * @param printStream ＤＭ注記ファイルの出力ストリーム
     */
    private void writeDataAnnotations(boolean annotation[],
                                      DMData data,
                                      PrintStream printStream) {
                                          
        // ＤＭデータから注記の配列を取得する
        Object annotationArray[] = data.getAnnotationArray();
        // A DM data set without annotations adds no rows.
        if (annotationArray == null) {
            return;
        }

        // 注記ごとに書き込む
        for (int index = 0; index < annotationArray.length; index++) {
            // Every element of the annotation array is cast to DMAnnotation.
            DMAnnotation dmAnnotation = (DMAnnotation)annotationArray[index];

            // 注記の分類コードを確認する
            if (!annotation[dmAnnotation.getClassCode()]) {
                // The class code is used directly as an index into the 10000-entry selection
                // array, so it must lie in 0 to 9999.
                continue;
            }

            // 注記文字列を確認する
            String annotationString = dmAnnotation.getAnnotation();
            // Null or empty annotation text is skipped and not counted.
            if (annotationString == null || annotationString.length() == 0) {
                continue;
            }

            // 注記ファイルを書き込む
            printStream.println(annotationString + "," +
                    dmAnnotation.getCoordX() + "," +
                    dmAnnotation.getCoordY() + "," +
                    (dmAnnotation.is3D() ? "" + dmAnnotation.getCoordZ() : ""));
            // Each row is text, X, Y and Z, with Z left blank for 2D annotations; for example, a
            // 2D annotation gives its text, X and Y followed by a trailing comma. Only written
            // rows are counted.
            consecutive++;
        }
    }
}
