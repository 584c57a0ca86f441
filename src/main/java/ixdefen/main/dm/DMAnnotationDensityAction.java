/*
 * A Swing menu action that counts, for each loaded DM sheet, how many chosen annotations fall in
 * each grid cell that measures 10 cm on the map, and lists cells with too few or too many.
 * actionPerformed collects class-code totals, shows a reusable dialog and, on OK, starts a worker
 * thread. On that thread process0 wraps process1, which calls process2 to pick target codes and
 * open an optional CSV, and process2 calls process3 once per sheet. process3 builds the grid of
 * DataSet cells, counts vertices with countVertex, bins the annotations, then writes the CSV rows
 * and the check lists. The consecutive field numbers the listed cells across all sheets in one
 * run.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.RectChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DMデータ-基準点・等高線数値の表示密度を取得する。
 *
 */
public class DMAnnotationDensityAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * メニュー名称
     */
    public static final String MENU_NAME = "基準点・等高線数値の表示密度";

    /**
     * Created on first use by initializeDialog or actionPerformed and reused after that, so the
     * user's settings persist between runs; process2 and process3 read their options from it while
     * the worker thread runs.
     */
    private DMAnnotationDensityDialog dmAnnotationDensityDialog;

    // 分割間隔(図上10cm)
    private static final double TEN_CM = 10.0d;
    /**
     * Passed as the third RectChecker constructor argument for every sheet grid.
     */
    private static final int RECTANGLE_PER_TILE = 30;

    // 主画面
    private AppMediator appMediator;

    /**
     * Running number for listed cells, reset to 0 in process2 and shared by the checked1 entry and
     * the confirm entries of the same cell, which ties a cell to its annotation list.
     */
    private int consecutive;

    /**
     * コンストラクタ。
     *
     * @param appMediator アプリケーション・メディエータ。
     */
    public DMAnnotationDensityAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * メニュー名称を返す。
     *
     * @return メニュー名称。
     */
    String getMenuName() {
        return MENU_NAME;
    }

    /**
     * この処理で実行するダイアログの初期設定を行う。
     *
     * @param iniFile  設定ファイル。
     * @param reporter 報告インターフェース。
     */
    void initializeDialog(File iniFile, Reportable reporter) {
        // DMデータリストを取得する
        ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
        // With no DM list the dialog is neither built nor refreshed; an empty list still goes on
        // to initialize it.
        if (mediatorList == null) {
            return;
        }

        // 注記の分類コードの数を数える
        int[] classCodeCount = new int[10000];
        // The table is indexed directly by class code, so codes are expected to lie in 0–9999;
        // countClassCode leaves it all zero when there is no DM data array.
        countClassCode(classCodeCount);

        // The isExtendDm flag is passed to the dialog as its disabled argument.
        boolean disabled = appMediator.isExtendDm();

        // ダイアログを構築する
        if (dmAnnotationDensityDialog == null) {
            LandFrame landFrame = appMediator.getLandFrame();
            // The first call builds, sizes and centres the dialog with the given settings file.
            dmAnnotationDensityDialog = new DMAnnotationDensityDialog(
                    classCodeCount, disabled, iniFile,
                    landFrame, MENU_NAME, appMediator);
            dmAnnotationDensityDialog.initialize(classCodeCount, disabled);
            dmAnnotationDensityDialog.pack();
            dmAnnotationDensityDialog.setLocationToCenter(landFrame);
        } else {
            // Later calls refresh the counts on the existing dialog and then reload its settings
            // from iniFile.
            dmAnnotationDensityDialog.initialize(classCodeCount, disabled);
            dmAnnotationDensityDialog.updateIni(true, iniFile);
        }
    }

    /**
     * アクションの処理。
     *
     * @param e イベントの情報。
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // DMデータリストを取得する
        ArrayList mediatorList = appMediator.getDmMediatorListForCheck();
        // An empty list is rejected here, unlike in initializeDialog, so no dialog appears without
        // data.
        if (mediatorList == null || mediatorList.size() == 0) {
            OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません",
                    "DMAnnotationDensityDialog", appMediator.getLandFrame());
            return;
        }

        // 注記の分類コード集計
        int[] classCodeCount = new int[10000];
        countClassCode(classCodeCount);

        boolean disabled = appMediator.isExtendDm();

        // ダイアログを構築する
        LandFrame landFrame = appMediator.getLandFrame();
        if (dmAnnotationDensityDialog == null) {
            // Built here with a null settings file when initializeDialog has not run before.
            dmAnnotationDensityDialog = new DMAnnotationDensityDialog(
                    classCodeCount, disabled, null, landFrame,
                    MENU_NAME, appMediator);
            dmAnnotationDensityDialog.initialize(classCodeCount, disabled);
            dmAnnotationDensityDialog.pack();
            dmAnnotationDensityDialog.setLocationToCenter(landFrame);
        } else {
            dmAnnotationDensityDialog.initialize(classCodeCount, disabled);
        }

        // The result is read as soon as setVisible returns, which relies on the dialog blocking
        // while it is shown; Cancel ends the action here.
        dmAnnotationDensityDialog.setVisible(true);
        if (!dmAnnotationDensityDialog.isOK()) {
            return;
        }

        // ステータスバーをクリアする
        appMediator.messageToStatusbar(null);

        // 報告パネルに一時追加されていたパネルを削除する。
        appMediator.popReportPanel();

        // 基準点・等高線数値の表示密度を実行する。
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                process0();
            }
        };
        // The check runs off the event thread, so the menu returns at once while process0 drives
        // the wait cursor and the report.
        new Thread(runnable).start();
    }

    /**
     * 基準点・等高線数値の表示密度処理(1)。
     */
    void process0() {
        // メインフレームを取得する
        LandFrame landFrame = appMediator.getLandFrame();

        // 待機カーソル開始
        Cursor orgCursor = landFrame.getCursor();
        // The cursor held before the change is kept so the finally block can restore it on both
        // normal and failing exits.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // Only OutOfMemoryError is caught; it is reported as a warning plus a dialog, and any
        // other throwable leaves through the finally block with the cursor restored.
        try {
            process1();

        } catch (OutOfMemoryError e) {
            // ガベージコレクション
            System.gc();

            // 報告処理(エラー)
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                    "メモリ不足のため基準点・等高線数値の表示密度が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);

            // メッセージダイアログ
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");

        } finally {
            // 待機カーソル終了
            landFrame.setCursor(orgCursor);
        }
    }

    /**
     * 基準点・等高線数値の表示密度処理(2)。
     */
    private void process1() {
        // 処理時間の計測開始
        Performance performance = new Performance();

        // 報告インターフェース
        LandReport landReport = appMediator.getLandReport();

        // 処理開始
        landReport.report(Reportable.REPORT,
                "基準点・等高線数値の表示密度開始...");
        appMediator.messageToStatusbar("基準点・等高線数値の表示密度開始...");

        // 密度調査処理
        CheckInfo checked1Info = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        // process2 fills checked1Info with listed cells and confirmInfo with the annotations of
        // each listed cell, both keyed by the same running number.
        process2(checked1Info, confirmInfo);

        // 異常無しリスト
        CheckInfo checked2Info = new CheckInfo(1000);
        // The OK-list CSV name from the dialog is passed to appendStatusOK along with the
        // extracted entries to build checked2Info.
        String name = dmAnnotationDensityDialog.getOkListCsv();
        CheckedReadAction.appendStatusOK(checked1Info, name,
                checked2Info, appMediator);

        // 処理時間の計測終了
        performance.report(landReport);

        // 処理終了
        // ステータスバーヘのメッセージ出力
        landReport.report(Reportable.REPORT,
                "基準点・等高線数値の表示密度終了");
        landReport.report(Reportable.SEPARATOR,
                performance.getMemoryInformation(true));
        appMediator.messageToStatusbar("基準点・等高線数値の表示密度終了");

        // 異常無しリスト
        appMediator.setCheckInfoChecked2(checked2Info);

        // 抽出情報を設定する。
        appMediator.setCheckInfoChecked1(checked1Info, MENU_NAME);

        // 確認ウィンドウ
        appMediator.setCheckInfoConfirm(confirmInfo);
        // The coordinate list panel pops up only when at least one cell was listed; the three
        // CheckInfo sets are handed to the mediator in any case.
        if (checked1Info.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        }

        // 報告パネルの表示位置を最下行へ移動する。
        appMediator.showReportLastRow();
    }

    /**
     * 基準点・等高線数値の表示密度処理(3)。
     *
     * @param checked1 抽出情報。
     * @param confirm  確認情報。
     */
    private void process2(CheckInfo checked1, CheckInfo confirm) {
        // 報告インターフェース
        LandReport landReport = appMediator.getLandReport();

        // 対象注記を報告する。
        boolean chk7000 = dmAnnotationDensityDialog.isTargetCode7000();
        landReport.report(Reportable.REPORT,
                "7101-7108,7301-7312 = " + chk7000);
        boolean chk8173 = dmAnnotationDensityDialog.isTargetCode8173();
        landReport.report(Reportable.REPORT,
                "8173：基準点等、図化機測定標高点、等高線数値 = " + chk8173);
        boolean chkSelect = dmAnnotationDensityDialog.isTargetCodeSelect();
        landReport.report(Reportable.REPORT,
                "対象注記を分類コードで指定 = " + chkSelect);

        // 対象注記を生成する。
        boolean[] targetCodeArray = new boolean[10000];
        // The three choices are tried in order: the 7101–7108 and 7301–7312 set wins over 8173,
        // which wins over the codes picked in the dialog.
        if (chk7000) {
            // 7101-7108,7301-7312を設定する。
            for (int i = 7101; i <= 7108; i++) {
                targetCodeArray[i] = true;
            }
            for (int i = 7301; i <= 7312; i++) {
                targetCodeArray[i] = true;
            }
        } else if (chk8173) {
            // 8173を設定する。
            targetCodeArray[8173] = true;
        } else if (dmAnnotationDensityDialog.getTargetCode(targetCodeArray) <= 0) {
            // エラー(分類コードが選択されていない)
            landReport.report(Reportable.WARNING,
                    "対象注記の分類コードが選択されていません");
            // getTargetCode marks the picked codes in the array and returns how many; zero or less
            // ends the run with a warning and nothing is written.
            return;
        }

        // CSV選択時のIO
        String fileName = null;
        PrintStream csv = null;
        fileName = dmAnnotationDensityDialog.getFileName();
        // A null or empty file name means no CSV; csv stays null and process3 skips the CSV
        // output.
        if (fileName != null && fileName.length() > 0) {
            // appendExtension is given "csv" and true before the file is opened.
            fileName = StringUtil.appendExtension(fileName, "csv", true);
            try {
                FileOutputStream fileout = new FileOutputStream(fileName);
                BufferedOutputStream bufferedout = new BufferedOutputStream(
                        fileout);
                csv = new PrintStream(bufferedout);
            } catch (FileNotFoundException fe) {
                landReport.report(Reportable.WARNING, fileName + "を開くことができません");
                // If the file cannot be opened the whole run stops before any sheet is processed.
                return;
            }
        }

        // DMデータ配列単位で処理する。
        DMData[] dmDataArray = appMediator.getDmDataArray();
        if (dmDataArray == null) {
            return;
        }

        // 確認リストの連番初期化
        consecutive = 0;

        // DMデータ単位で処理する。
        for (int i = 0; i < dmDataArray.length; i++) {
            // consecutive was reset just above, so numbering starts again for each run but keeps
            // counting across sheets, keeping numbers unique within a run.
            process3(dmDataArray[i], targetCodeArray, csv, checked1, confirm);
        }

        // CSVを閉じる。
        if (csv != null) {
            // Closing flushes the buffered stream; the saved file is reported only when a CSV was
            // written.
            csv.close();
            landReport.reportSave(new File(fileName));
        }
    }

    /**
     * 基準点・等高線数値の表示密度処理(4)。
     *
     * @param dmData         DMデータ。
     * @param targetCodeArray 対象注記の分類コード配列。
     * @param csv            ＣＳＶ出力ストリーム。
     * @param checked1        抽出情報。
     * @param confirm        確認情報。
     */
    private void process3(DMData dmData, boolean[] targetCodeArray,
                          PrintStream csv, CheckInfo checked1, CheckInfo confirm) {
        // 報告インターフェース
        LandReport landReport = appMediator.getLandReport();

        // 注記の配列を取得する。未処理の場合はnullが設定される。
        DMAnnotation[] annotationArray = dmData.getDmAnnotationArray();
        // A sheet whose annotation array is null is reported and skipped, and it adds no lines to
        // the CSV.
        if (annotationArray == null) {
            landReport.report(Reportable.REPORT,
                    dmData.getFileName() + "には注記がありません");
            return;
        }

        // 図郭範囲を図上10cm間隔で分割する。
        Rect2d sheetRect = dmData.getSheetRect();
        int mapLevel = dmData.getMapLevel();
        double sheetDeltaX = sheetRect.maxX - sheetRect.minX;
        double sheetDeltaY = sheetRect.maxY - sheetRect.minY;
        // Cell edge is TEN_CM times the map level divided by 100; for a map level of 2500 that
        // gives 10 × 2500 / 100 = 250.
        double separate = (TEN_CM * (double) mapLevel) / 100d;
        // Only whole cells are kept, with 0.1 of slack: a width of 999.95 gives (999.95 + 0.1) /
        // 250 = 4.0002, so 4 cells; a width of 1100 also gives 4, and the last 100 is not covered.
        int xCount = (int) ((sheetDeltaX + 0.1) / separate);
        int yCount = (int) ((sheetDeltaY + 0.1) / separate);

        Chk.wrt("DMAnnotationDensityAction::process3" +
                " numberX=" + xCount + " numberY=" + yCount);

        // 図郭ごとにRectCheckerを生成する。
        RectChecker rectChecker = new RectChecker(
                (Rect2d) sheetRect.clone(), xCount * yCount,
                RECTANGLE_PER_TILE);
        // Rows run from the top edge (maxY) downward and columns from the left edge, so cells are
        // added row by row starting at the top-left corner.
        for (int y = 0; y < yCount; y++) {
            double maxY = sheetRect.maxY - separate * (double) y;
            double minY = maxY - separate;
            for (int x = 0; x < xCount; x++) {
                double minX = sheetRect.minX + separate * (double) x;
                double maxX = minX + separate;

                // Each cell carries a DataSet as its source, where the vertex count and the binned
                // annotations are stored.
                rectChecker.addRect(minX, minY, maxX, maxY,
                        new DataSet(minX, minY, maxX, maxY));
            }
        }

        // 範囲ごとの頂点の数を取得する。
        countVertex(dmData, rectChecker);

        // 範囲ごとに対象注記を集める。
        ArrayList arrayList = new ArrayList(1);
        // Receives the number of cells that getRectByPoint matched, with the matches in arrayList.
        int index;
        for (int i = 0; i < annotationArray.length; i++) {
            // 対象の注記か否かを判定する。
            if (!targetCodeArray[annotationArray[i].getClassCode()]) {
                // Class codes index targetCodeArray directly, so a code outside 0–9999 would throw
                // ArrayIndexOutOfBoundsException.
                continue;
            }

            // 注記の内容が無いときは計数しない。
            String string = annotationArray[i].getAnnotation();
            // Annotations with null or empty text are skipped, so they never count toward a cell.
            if (string == null || string.length() == 0) {
                continue;
            }

            // 注記を包含する範囲に加算する。
            index = rectChecker.getRectByPoint(annotationArray[i].getCoordX(),
                    annotationArray[i].getCoordY(), arrayList);
            // Zero matches means the point lies outside every cell, for example in the strip left
            // uncovered by the whole-cell rounding above; such annotations are dropped.
            if (index == 0) {
                Chk.wrt("DMAnnotationDensityAction::process3 outside");
                continue;

            } else if (index > 1) {
                // 複数の範囲に該当するときは最初の範囲に加算する。
                Chk.wrt("DMAnnotationDensityAction::process3 size=" + index);
            }

            // An annotation on a shared edge goes only to the first match, so it is counted once,
            // whereas countVertex adds a boundary vertex to every matching cell.
            DataSet dataSet = (DataSet) (((Rect2s) arrayList.get(0))
                    .getSource());
            dataSet.add(annotationArray[i]);
        }

        // The CSV loop below reads this array by a running index in row-by-row order, which
        // matches the grid only if referAllRecangle returns cells in the order they were added.
        Object[] rectArray = rectChecker.referAllRecangle().toArray();

        // CSVに出力する。X方向
        if (csv != null) {
            // ファイル名を出力する。
            csv.println(dmData.getFileName());

            // 行ごとに出力する。Y方向
            index = 0;
            // Each sheet gives a file-name line and then yCount lines, each with a leading empty
            // field; for example, counts of 2, a cell with no vertices and 0 give the line
            // ",2,,0".
            for (int y = 0; y < yCount; y++) {
                for (int x = 0; x < xCount; x++, index++) {
                    DataSet dataSet = (DataSet) (((Rect2s) rectArray[index])
                            .getSource());
                    // A cell with no vertices is written blank rather than 0, which separates
                    // cells with no drawn data from cells with drawn data but no annotations.
                    if (dataSet.vertex > 0) {
                        csv.print("," + dataSet.arrayList.size());
                    } else {
                        csv.print(",");
                    }
                }
                csv.println();
            }
        }

        // ############################################################
        // 確認リストを出力する。
        // ############################################################

        // 注記の数が少ない範囲
        boolean chkFew = dmAnnotationDensityDialog.isFew();
        landReport.report(Reportable.REPORT,
                "注記の数が少ない範囲をリストアップする = " + chkFew);

        if (chkFew) {
            // 注記がこの数よりも少ないデータをリストアップする。
            int value = dmAnnotationDensityDialog.getFew();
            landReport.report(Reportable.REPORT, "注記の数 = " + value + " 未満");

            // 矩形リスト
            for (int i = 0; i < rectArray.length; i++) {
                DataSet dataSet = (DataSet) (((Rect2s) rectArray[i])
                        .getSource());
                // Cells with no vertices are never listed, in either list.
                if (dataSet.vertex == 0) {
                    continue;
                }

                // 注記の数
                int size = dataSet.arrayList.size();
                if (size >= value) {
                    continue;
                }

                // hide receives the number before the increment, while checked1 and confirm get
                // the incremented one, so the first listed cell is number 1.
                boolean optMaskCoord = AppOpt.hide(consecutive++);
                // The cell outline is a closed ring of five points that returns to the first
                // corner; when masking is on, the outline and corner points are replaced by null.
                Polyline3d extent = new Polyline3d(5);
                extent.add(dataSet.minX, dataSet.minY, -999.0);
                extent.add(dataSet.maxX, dataSet.minY, -999.0);
                extent.add(dataSet.maxX, dataSet.maxY, -999.0);
                extent.add(dataSet.minX, dataSet.maxY, -999.0);
                extent.add(dataSet.minX, dataSet.minY, -999.0);
                Point3d min = new Point3d(dataSet.minX, dataSet.minY,
                        -999.0);
                Point3d max = new Point3d(dataSet.maxX, dataSet.maxY,
                        -999.0);

                // The text gives sheet name, annotation count and the lower-left and upper-right
                // corners, formatted with the masking flag.
                checked1.addInfo(consecutive, dmData.getFileName()
                        + " 注記数=" + size + " " + Fmt.getCoord(min, optMaskCoord)
                        + "-" + Fmt.getCoord(max, optMaskCoord),
                        (optMaskCoord ? null : extent),
                        (optMaskCoord ? null : min),
                        (optMaskCoord ? null : extent));

                // 確認ウィンドウに注記一覧を構築する。
                for (int j = 0; j < size; j++) {
                    DMAnnotation annotation = (DMAnnotation) dataSet.arrayList
                            .get(j);

                    // Annotations are numbered from 1 within each cell, and when masking is on
                    // their text is shown as "###".
                    int sequence = j + 1;
                    confirm
                            .addInfo(
                                    consecutive,
                                    sequence + " 注記=["
                                            + (optMaskCoord ? "###"
                                                    : annotation
                                                            .getAnnotation())
                                            + "]",
                                    (optMaskCoord ? null : annotation),
                                    (optMaskCoord ? null : annotation
                                            .getReferPoint()));
                }
            }
        }

        // 注記の数が多い範囲
        boolean chkLot = dmAnnotationDensityDialog.isListupLot();
        landReport.report(Reportable.REPORT,
                "注記の数が多い範囲をリストアップする = " + chkLot);

        if (chkLot) {
            // 注記が指定数以上のデータをリストアップする。
            int value = dmAnnotationDensityDialog.getListupLot();
            landReport.report(Reportable.REPORT, "注記の数 = " + value + " 未満");

            // 矩形リスト
            for (int i = 0; i < rectArray.length; i++) {
                DataSet dataSet = (DataSet) (((Rect2s) rectArray[i])
                        .getSource());
                if (dataSet.vertex == 0) {
                    continue;
                }

                // 注記の数
                int size = dataSet.arrayList.size();
                // This is the only test that differs from the few-list loop above; the entry
                // building is the same.
                if (size < value) {
                    continue;
                }

                boolean optMaskCoord = AppOpt.hide(consecutive++);
                Polyline3d extent = new Polyline3d(5);
                extent.add(dataSet.minX, dataSet.minY, -999.0);
                extent.add(dataSet.maxX, dataSet.minY, -999.0);
                extent.add(dataSet.maxX, dataSet.maxY, -999.0);
                extent.add(dataSet.minX, dataSet.maxY, -999.0);
                extent.add(dataSet.minX, dataSet.minY, -999.0);
                Point3d min = new Point3d(dataSet.minX, dataSet.minY,
                        -999.0);
                Point3d max = new Point3d(dataSet.maxX, dataSet.maxY,
                        -999.0);

                checked1.addInfo(consecutive, dmData.getFileName()
                        + " 注記数=" + size + " " + Fmt.getCoord(min, optMaskCoord)
                        + "-" + Fmt.getCoord(max, optMaskCoord),
                        (optMaskCoord ? null : extent),
                        (optMaskCoord ? null : min),
                        (optMaskCoord ? null : extent));

                // 確認ウィンドウに注記一覧を構築する。
                for (int j = 0; j < size; j++) {
                    DMAnnotation annotation = (DMAnnotation) dataSet.arrayList
                            .get(j);

                    int sequence = j + 1;
                    confirm
                            .addInfo(
                                    consecutive,
                                    sequence + " 注記=["
                                            + (optMaskCoord ? "###"
                                                    : annotation
                                                            .getAnnotation())
                                            + "]",
                                    (optMaskCoord ? null : annotation),
                                    (optMaskCoord ? null : annotation
                                            .getReferPoint()));
                }
            }
        }
    }

    /**
     * 範囲ごとの頂点の数を数える。
     *
     * @param dmData      DMデータ。
     * @param rectChecker 範囲の検索。
     */
    private void countVertex(DMData dmData, RectChecker rectChecker) {
        // 幾何要素の配列を取得する。未処理の場合はnullが設定される。
        DMElem[] elementArray = dmData.getDmElemArray();
        // A sheet with no element array leaves every cell at 0 vertices, so all its cells print
        // blank and none are listed.
        if (elementArray == null) {
            return;
        }

        ArrayList arrayList = new ArrayList(1);
        int size;

        for (int i = 0; i < elementArray.length; i++) {
            // Only DMTuple and DMPolyline elements add vertices; any other element type is passed
            // over.
            if (elementArray[i] instanceof DMTuple) {
                // 点の場合は1頂点として加算
                DMTuple dmTuple = (DMTuple) elementArray[i];
                size = rectChecker.getRectByPoint(dmTuple.getCoordX(), dmTuple
                        .getCoordY(), arrayList);
                // A point on a shared edge adds one to each matching cell, not just the first.
                for (int j = 0; j < size; j++) {
                    ((DataSet) (((Rect2s) arrayList.get(j)).getSource()))
                            .vertex++;
                }

            } else if (elementArray[i] instanceof DMPolyline) {
                // 線の場合は各頂点を加算
                DMPolyline polyline = (DMPolyline) elementArray[i];
                // Only the first getCount entries of the coordinate arrays are read.
                int count = polyline.getCount();

                double[] x = polyline.getX();
                double[] y = polyline.getY();
                // Each polyline vertex is counted on its own; the segments between vertices add
                // nothing to the cells they cross.
                for (int j = 0; j < count; j++) {
                    size = rectChecker.getRectByPoint(x[j], y[j], arrayList);
                    for (int k = 0; k < size; k++) {
                        ((DataSet) (((Rect2s) arrayList.get(k)).getSource()))
                                .vertex++;
                    }
                }
            }
        }
    }

    /**
     * 図郭範囲を図上10cm間隔で分割したRectCheckerを生成する。
     *
     * @param dmData DMデータ。
     * @return RectChecker 分割した範囲。
     */
    private RectChecker createRectChecker(DMData dmData) {
        // 範囲を取得する。
        Rect2d sheetRect = dmData.getSheetRect();

        int mapLevel = dmData.getMapLevel();
        double sheetDeltaX = sheetRect.maxX - sheetRect.minX;
        double sheetDeltaY = sheetRect.maxY - sheetRect.minY;
        double separate = TEN_CM * (double) mapLevel / 100d;
        // Unlike process3, this version adds one more cell in each direction: a width of 1100 with
        // an edge of 250 gives 4 + 1 = 5 columns, covering the remainder, and a width of exactly
        // 1000 also gives 5, so one column lies past the sheet edge.
        int xCount = (int) (sheetDeltaX / separate) + 1;
        int yCount = (int) (sheetDeltaY / separate) + 1;

        Chk.wrt("DMAnnotationDensityAction::createRectChecker" +
                " numberX=" + xCount + " numberY=" + yCount);

        RectChecker rectChecker = new RectChecker(
                (Rect2d) sheetRect.clone(), xCount * yCount,
                RECTANGLE_PER_TILE);

        // x,y単位に矩形を追加する。
        for (int y = 0; y < yCount; y++) {
            // The cell layout matches process3: rows from the top down, columns from the left,
            // each cell holding a new DataSet.
            double maxY = sheetRect.maxY - separate * (double) y;
            double minY = maxY - separate;
            for (int x = 0; x < xCount; x++) {
                double minX = sheetRect.minX + separate * (double) x;
                double maxX = minX + separate;

                rectChecker.addRect(minX, minY, maxX, maxY,
                        new DataSet(minX, minY, maxX, maxY));
            }
        }

        return rectChecker;
    }

    /**
     * DMデータの分類コードの数を数える。
     *
     * @param countArray 注記の数(分類コード単位)。
     */
    private void countClassCode(int[] countArray) {
        // DMデータ配列単位で処理する。
        DMData[] dmDataArray = appMediator.getDmDataArray();
        // getClassCodeCountAnnotation adds each sheet's totals into the same array, so the counts
        // are summed over all sheets.
        if (dmDataArray != null) {
            for (int i = 0; i < dmDataArray.length; i++) {
                dmDataArray[i].getClassCodeCountAnnotation(countArray);
            }
        }
    }

    /**
     * 集計範囲の矩形と、範囲内の注記および頂点の数。
     *
     */
    private class DataSet extends Rect2d {

        /**
         * 注記のリスト。
         */
        ArrayList arrayList;

        /**
         * 頂点数
         */
        int vertex;

        /**
         * コンストラクタ。
         *
         */
        DataSet(double x1, double y1, double x2, double y2) {
            super(x1, y1, x2, y2);

            // Starts with no annotations and zero vertices; countVertex raises vertex and process3
            // fills arrayList.
            arrayList = new ArrayList(100);
            vertex = 0;
        }

        /**
         * 注記を加える。
         *
         * @param annotation 注記。
         */
        void add(DMAnnotation annotation) {
            // Annotations are kept in arrival order, which sets the 1-based sequence shown in the
            // confirm list.
            arrayList.add(annotation);
        }
    }
}
