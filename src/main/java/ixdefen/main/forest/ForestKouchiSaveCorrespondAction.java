/*
 * Pairs each 施業属性 polygon with the 林班 polygon and the 小班 polygon that contain its inside point,
 * and writes the pairing to a CSV file and an SLK file that share one base name. actionPerformed
 * checks the loaded shape data and lets the user pick the three roles in a dialog. The work then
 * runs on a new thread through process0 to process4: grid indexes of the 林班 and 小班 bounding boxes
 * are built, the 施業 records are sorted by Lkey, and three rows are written per record. Code values
 * cut from the Lkey strings are compared, and each mismatch is added to a CheckInfo that is passed
 * to the mediator at the end. Progress and cancellation go through inherited measure fields.
 * consecutive numbers the check entries across process4 calls and is reset in process3.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SortString;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 林班と小班と施業属性の対応 csv 保存アクション
 *
 */
public class ForestKouchiSaveCorrespondAction extends MeasurableAction {

    /** メニュー文字列 */
    final static String MENU_NAME = "林班と小班と施業属性の対応CSV保存";

    /** アプリケーションの仲介役 */
    private AppMediator appMediator;

    /** 林班と小班と施業属性の対応CSV保存ダイアログ */
    private ForestKouchiSaveCorrespondDialog forestKouchiSaveCorrespondDialog;

    /** 格子分割により、１枚のタイルに作られる格子数 */
    private static final int RECTANGLE_PER_TILE = 30;

    /** チェックライン番号 */
    private int consecutive;

    /**
     * コンストラクタ。
     */
    public ForestKouchiSaveCorrespondAction(AppMediator appMediator) {
        // The menu label passed to the base class ends with an ellipsis because a dialog opens
        // before any work is done.
        super("林班と小班と施業属性の対応CSV保存...");
        // Every data lookup, dialog, report and redraw in this action goes through this mediator.
        this.appMediator = appMediator;
    }

    /**
     * メニューが選択された時に呼び出され、処理を生成する。
     */
    public void actionPerformed(ActionEvent e) {
        // Resets the inherited measurement state before each run, so the progress and cancel flags
        // from an earlier run do not carry over.
        super.measureInitialize();
        SHPData[] shpDataArray = this.appMediator.getShpDataArray(false);
        // A null array means no shape data is loaded; the user is warned and nothing else happens.
        if (shpDataArray == null) {
            String title = "林班と小班と施業属性の対応CSV保存";
            String msg = "シェープデータがありません";
            this.appMediator.showWarningDialog(title, msg);
            return;
        }
        // Three distinct roles are chosen from this array, so with only two datasets loaded the
        // dialog is never shown.
        if (shpDataArray.length < 3) {
            String title = "林班と小班と施業属性の対応CSV保存";
            String msg = "林班、小班、施業属性のシェープファイルが必要です";
            this.appMediator.showWarningDialog(title, msg);
            return;
        }
        // 林班と小班ダイアログ表示
        String[] shpFileNameArray = new String[shpDataArray.length];
        // Names are kept in the same order as shpDataArray, so the indices the dialog returns
        // later can index shpDataArray directly.
        for (int i = 0; i < shpDataArray.length; i++) {
            shpFileNameArray[i] = shpDataArray[i].getFileName();
        }
        this.appMediator.popReportPanel();
        LandFrame landFrame = this.appMediator.getLandFrame();
        // The dialog is created once and then reused. It is reinitialized on every run with the
        // current file names, because the loaded data can change between runs; pack and centering
        // happen only on first creation.
        if (this.forestKouchiSaveCorrespondDialog == null) {
            this.forestKouchiSaveCorrespondDialog =
                    new ForestKouchiSaveCorrespondDialog("林班と小班と施業属性の対応CSV保存",
                        this.appMediator, landFrame);
            this.forestKouchiSaveCorrespondDialog.initialize(shpFileNameArray);
            this.forestKouchiSaveCorrespondDialog.pack();
            this.forestKouchiSaveCorrespondDialog.setLocationToCenter(landFrame);
        }
        else {
            this.forestKouchiSaveCorrespondDialog.initialize(shpFileNameArray);
        }
        this.forestKouchiSaveCorrespondDialog.show();
        // The OK state is read as soon as show returns; on any other close the action ends without
        // work.
        if (!this.forestKouchiSaveCorrespondDialog.isOK()) {
            return;
        }
        // 林班、小班、施業属性のデータを決める
        final SHPData shpDataRinpan = shpDataArray[this.forestKouchiSaveCorrespondDialog.getIndexRinpan()];
        final SHPData shpDataShouhan = shpDataArray[this.forestKouchiSaveCorrespondDialog.getIndexShouhan()];
        final SHPData shpDataSegyou = shpDataArray[this.forestKouchiSaveCorrespondDialog.getIndexSegyou()];
        this.appMediator.messageToStatusbar(null);
        // 新しく処理を生成する
        this.spawn(shpDataRinpan, shpDataShouhan, shpDataSegyou);
    }

    /**
     * 処理を生成する。
     */
    private void spawn(final SHPData shpDataRinpan, final SHPData shpDataShouhan, final SHPData shpDataSegyou) {
        // The whole job runs on a separate thread, so actionPerformed returns at once while the
        // files are built.
        Runnable exe = new Runnable() {
            public void run() {
                process0(shpDataRinpan, shpDataShouhan, shpDataSegyou);
            }
        };
        new Thread(exe).start();
    }
    /**
     * Wraps the job in a wait cursor and a progress monitor. The finally block restores the cursor
     * and sets measureProcessDone whether the job ends normally, runs out of memory or throws.
     */
    private void process0(SHPData shpDataRinpan, SHPData shpDataShouhan, SHPData shpDataSegyou) {
        LandFrame landFrame = this.appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // モニターを起動する
        MonitorMulti monitor = new MonitorMulti(
            this, "林班と小班と施業属性の対応CSV保存");
        monitor.spawn(this.appMediator.getLandFrame());
        try {
            this.process1(shpDataRinpan, shpDataShouhan, shpDataSegyou);
        }
        catch (OutOfMemoryError err) {
            err.printStackTrace();
            Runtime.getRuntime().gc();  // ガベージコレクションを促す
            String msg = "メモリ不足のため林班と小班と施業属性の対応CSV保存が実行できませんでした";
            LandReport landReport = this.appMediator.getLandReport();
            landReport.report(Reportable.WARNING, msg);
            landReport.report(Reportable.SEPARATOR, null);
            msg = "メモリ不足で処理を中断しました";
            this.appMediator.showWarningDialog(msg);
        }
        finally {
            landFrame.setCursor(cursor);
            // Marks the end of processing, whatever the outcome.
            this.measureProcessDone = true;
        }
    }

    /**
     * 一連の処理１を行う。
     */
    private void process1(SHPData shpDataRinpan, SHPData shpDataShouhan, SHPData shpDataSegyou) {
        // Performance is created before any work, so its closing report covers the whole run.
        Performance performance = new Performance();
        LandReport landReport = this.appMediator.getLandReport();
        String title = "林班と小班と施業属性の対応CSV保存";
        landReport.report(Reportable.REPORT, title + "開始...");
        this.appMediator.messageToStatusbar(title + "開始...");
        // Collects the mismatch entries that process4 adds during the run.
        CheckInfo checkInfo = new CheckInfo(1000);
        this.process2(shpDataRinpan, shpDataShouhan, shpDataSegyou, checkInfo);
        // After a cancel the partial CheckInfo is dropped. Otherwise the second check list is
        // cleared, this one is installed, and its panel is popped only when it holds at least one
        // entry.
        if (this.measureCanceled) {
            landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        }
        else {
            this.appMediator.setCheckInfoChecked2(null);
            this.appMediator.setCheckInfoChecked1(checkInfo, title);
            if (checkInfo.size() > 0) {
                this.appMediator.popCoordListPanelChecked1();
            }
        }
        // Redraw and the closing report happen whether or not the run was cancelled.
        this.appMediator.updateDraw();
        this.appMediator.draw2D();
        performance.report(landReport);
        landReport.report(Reportable.REPORT, title + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        this.appMediator.messageToStatusbar(title + "終了");
        this.appMediator.showReportLastRow();
    }

    /**
     * 一連の処理２を行う。
     */
    private void process2(SHPData shpDataRinpan, SHPData shpDataShouhan, SHPData shpDataSegyou, CheckInfo checkInfo) {
        // Missing fields only produce warnings; processing still continues with the same field
        // names.
        LandReport landReport = this.appMediator.getLandReport();
        DBFData dbfData;
        // 林班データのチェック
        if (!shpDataRinpan.getDbfData().hasFieldName("Lkey")) {
            String msg = shpDataRinpan.getFileName() + "には[Lkey]がありません";
            landReport.report(Reportable.WARNING, msg);
        }
        // 小班データのチェック
        if (!shpDataShouhan.getDbfData().hasFieldName("Lkey")) {
            String msg = shpDataShouhan.getFileName() + "には[Lkey]がありません";
            landReport.report(Reportable.WARNING, msg);
        }
        // 施業データのチェック
        dbfData = shpDataSegyou.getDbfData();
        if (!dbfData.hasFieldName("Lkey")) {
            String msg = shpDataSegyou.getFileName() + "には[Lkey]がありません";
            landReport.report(Reportable.WARNING, msg);
        }
        if (!dbfData.hasFieldName("市町村番号")) {
            String msg = shpDataSegyou.getFileName() + "には[市町村番号]がありません";
            landReport.report(Reportable.WARNING, msg);
        }
        if (!dbfData.hasFieldName("林班番号")) {
            String msg = shpDataSegyou.getFileName() + "には[林班番号]がありません";
            landReport.report(Reportable.WARNING, msg);
        }
        if (!dbfData.hasFieldName("小班番号")) {
            String msg = shpDataSegyou.getFileName() + "には[小班番号]がありません";
            landReport.report(Reportable.WARNING, msg);
        }
        if (!dbfData.hasFieldName("施業本番")) {
            String msg = shpDataSegyou.getFileName() + "には[施業本番]がありません";
            landReport.report(Reportable.WARNING, msg);
        }
        if (!dbfData.hasFieldName("施業枝番")) {
            String msg = shpDataSegyou.getFileName() + "には[施業枝番]がありません";
            landReport.report(Reportable.WARNING, msg);
        }
        // 林班の検索データを作る
        RectChecker rinpanChecker = this.createRectCheckerRinpan(shpDataRinpan);
        // A null checker means the layer had no alive records and a dialog was already shown, so
        // no file is written.
        if (rinpanChecker == null) {
            return;
        }
        // 小班の検索データを作る
        RectChecker shouhanChecker = this.createRectCheckerShouhan(shpDataShouhan);
        if (shouhanChecker == null) {
            return;
        }
        this.process3(rinpanChecker, shouhanChecker, shpDataSegyou, checkInfo);
    }

    /**
     * 一連の処理３を行う。
     */
    private void process3(RectChecker rinpanChecker, RectChecker shouhanChecker, SHPData shpDataSegyou, CheckInfo checkInfo) {
        LandReport landReport = this.appMediator.getLandReport();
        // Reset on each run so check numbers start again at 1.
        this.consecutive = 0;
        SHPRecord[] shpRecordArray = shpDataSegyou.getRecordArrayAlive();
        // With no alive 施業 records the method returns before any file is opened, so no CSV or SLK
        // file is created.
        if (shpRecordArray == null || shpRecordArray.length == 0) {
            return;
        }
        // Rows come out in Lkey order of the 施業 records, not in record order.
        shpRecordArray = this.sortRecord(shpRecordArray, shpDataSegyou);
        // 文字列のファイル名を決定する
        String csvFilePath = this.forestKouchiSaveCorrespondDialog.getOutputCsv();
        // The SLK path is the CSV path with its extension changed to slk, so both files sit side
        // by side.
        String slkFilePath = StringUtil.getChangedExtension(csvFilePath, "slk");
        // ファイルを保存する
        int indexCurrentRow;
        PrintStream csvStream, slkStream;
        File csvFile = new File(csvFilePath);
        File slkFile = new File(slkFilePath);
        FileOutputStream csvFos, slkFos;
        BufferedOutputStream csvBos, slkBos;
        try {
            // Both files are opened before anything is written. A FileNotFoundException from
            // either one is reported with the CSV path.
            csvFos = new FileOutputStream(csvFile);
            slkFos = new FileOutputStream(slkFile);
            csvBos = new BufferedOutputStream(csvFos);
            slkBos = new BufferedOutputStream(slkFos);
            csvStream = new PrintStream(csvBos);
            slkStream = new PrintStream(slkBos);
            SLKWriteUtil.writeID(slkStream, "WelraTro3D-SHP-D");
            String[] attributes = new String[]{"LKEY", "市町村", "林班", "小班", "施業本番", "施業枝番", "備考"};
            StringBuffer strbuf = new StringBuffer(10000);
            final int indexFieldMax = attributes.length;
            // The header starts with an empty first column, which matches the label column (新林班図
            // and so on) of the data rows. The SLK header likewise begins at column 1 of row 0.
            strbuf.append(',');  // ダミーのフィールド番号とする
            for (int i = 0; i < indexFieldMax; i++) {
                strbuf.append(attributes[i]);
                SLKWriteUtil.writeCell(slkStream, 0, i + 1, attributes[i]);
                // Commas go only between names, so the seven names give
                // ",LKEY,市町村,林班,小班,施業本番,施業枝番,備考".
                if (i < indexFieldMax - 1) {
                    strbuf.append(',');
                }
            }
            csvStream.println(strbuf.toString());
            // Row 0 is the header. Each written record takes three rows, so the first uses rows 1
            // to 3 and the next 4 to 6. A record that process4 skips does not advance the row.
            indexCurrentRow = 1;  // ヘッダの次の行
            this.measureCountAll = shpRecordArray.length;
            for (int i = 0; i < shpRecordArray.length; i++) {
                this.measureCountCurrent = i;
                // process4 works on its own copy of indexCurrentRow, so the three-row step is
                // applied here, and only when it reports a write.
                if (this.process4(rinpanChecker, shouhanChecker, indexCurrentRow, shpRecordArray[i], csvStream, slkStream, checkInfo)) {
                    indexCurrentRow += 3;
                }
                // Cancel is checked after each record. Breaking still reaches writeEnd and close,
                // so a partial file is saved and reported as saved.
                if (this.measureCanceled) {
                    break;  // キャンセルなので処理を中断する
                }
            }
            // The SLK end record is written before the streams are closed.
            SLKWriteUtil.writeEnd(slkStream);
            csvStream.close();
            slkStream.close();
            landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + "を保存しました");
            landReport.report(Reportable.REPORT, slkFile.getAbsolutePath() + "を保存しました");
        }
        catch (FileNotFoundException err) {
            String msg = csvFile.getAbsolutePath() + "を開くことができません";
            landReport.report(Reportable.WARNING, msg);
            return;
        }
        catch (IOException err) {
            String msg = csvFile.getAbsolutePath() + "の書き出しでエラーが発生しました";
            landReport.report(Reportable.WARNING, msg);
            return;
        }
    }

    /**
     * 対応csv, slk 出力処理を行う。
     */
    private boolean process4(RectChecker rinpanChecker, RectChecker shouhanChecker, int indexCurrentRow, SHPRecord shpRecordSegyou, PrintStream csvStream, PrintStream slkStream, CheckInfo checkInfo) {
        this.appMediator.getLandReport();
        String lkeyRinpan, shichousonRinpan, rinbanRinpan;
        String lkeyShouhan, shichousonShouhan, rinbanShouhan, shouShouhan;
        String lkeySegyou, shichousonSegyou, rinbanSegyou, shouSegyou;
        String honbanSegyou, edaSegyou;
        SHPRecord shpRecordRinpan;
        SHPRecord shpRecordShouhan;
        String attr;
        // まず林班をみつける
        lkeyRinpan = null;
        shichousonRinpan = null;
        rinbanRinpan = null;
        shpRecordRinpan = this.searchRinpan(shpRecordSegyou, rinpanChecker);
        if (shpRecordRinpan != null) {
            lkeyRinpan = shpRecordRinpan.getAttributeString("Lkey");
            // A 林班 Lkey must be six characters: three for the municipality and three for the 林班.
            // For example, "123045" gives "123" and "045".
            if (lkeyRinpan != null && lkeyRinpan.length() == 6) {
                // 市町村番号、林班番号を切り出す
                shichousonRinpan = lkeyRinpan.substring(0, 3);
                rinbanRinpan = lkeyRinpan.substring(3, 6);
            }
        }
        // 小班をみつける
        lkeyShouhan = null;
        shichousonShouhan = null;
        rinbanShouhan = null;
        shouShouhan = null;
        shpRecordShouhan = this.searchShouhan(shpRecordSegyou, shouhanChecker);
        if (shpRecordShouhan != null) {
            lkeyShouhan = shpRecordShouhan.getAttributeString("Lkey");
            // A 小班 Lkey must be eight characters, split 3+3+2. For example, "12304507" gives
            // "123", "045" and "07".
            if (lkeyShouhan != null && lkeyShouhan.length() == 8) {
                // 市町村番号、林班番号、小班番号を切り出す
                shichousonShouhan = lkeyShouhan.substring(0, 3);
                rinbanShouhan = lkeyShouhan.substring(3, 6);
                shouShouhan = lkeyShouhan.substring(6, 8);
            }
        }
        // 施業属性の準備
        lkeySegyou = shpRecordSegyou.getAttributeString("Lkey");
        shichousonSegyou = shpRecordSegyou.getAttributeString("市町村番号");
        rinbanSegyou = shpRecordSegyou.getAttributeString("林班番号");
        shouSegyou = shpRecordSegyou.getAttributeString("小班番号");
        honbanSegyou = shpRecordSegyou.getAttributeString("施業本番");
        edaSegyou = shpRecordSegyou.getAttributeString("施業枝番");
        // 属性を比較する
        String attrShouhan = "";
        String attrSegyou = "";
        // Only writes a debug line when the branch number is "99"; the output is not affected.
        if (edaSegyou != null && edaSegyou.compareTo("99") == 0) {
            Chk.wrt("ForestKouchiSaveCorrespondAction::process4 debug");
        }
        // A comparison runs only when both sides are non-null, so a missing polygon or a bad Lkey
        // produces no mismatch text. 小班 against 林班 mismatches go to attrShouhan.
        if (shichousonShouhan != null && shichousonRinpan != null && shichousonShouhan.compareTo(shichousonRinpan) != 0) {
            attr = "市町村(" + shichousonShouhan + ")が林班の(" + shichousonRinpan+ ")と異なる";
            // The ", " separator is added only when text is already present, so entries are joined
            // without a leading comma.
            attrShouhan += (attrShouhan.length() == 0) ? "" : ", ";
            attrShouhan += attr;
        }
        if (rinbanShouhan != null && rinbanRinpan != null && rinbanShouhan.compareTo(rinbanRinpan) != 0) {
            attr = "林班(" + rinbanShouhan + ")が林班の(" + rinbanRinpan+ ")と異なる";
            attrShouhan += (attrShouhan.length() == 0) ? "" : ", ";
            attrShouhan += attr;
        }
        // The 施業 codes are compared with the 小班 codes, not the 林班 codes; these mismatches go to
        // attrSegyou.
        if (shichousonSegyou != null && shichousonShouhan != null && shichousonSegyou.compareTo(shichousonShouhan) != 0) {
            attr = "市町村(" + shichousonSegyou + ") 小班の(" + shichousonShouhan + ")と異なる";
            attrSegyou += (attrSegyou.length() == 0) ? "" : ", ";
            attrSegyou += attr;
        }
        if (rinbanSegyou != null && rinbanShouhan != null && rinbanSegyou.compareTo(rinbanShouhan) != 0) {
            attr = "林班(" + rinbanSegyou + ")が小班の(" + rinbanShouhan+ ")と異なる";
            attrSegyou += (attrSegyou.length() == 0) ? "" : ", ";
            attrSegyou += attr;
        }
        if (shouSegyou != null && shouShouhan != null && shouSegyou.compareTo(shouShouhan) != 0) {
            attr = "小班(" + shouSegyou + ")が小班の(" + shouShouhan+ ")と異なる";
            attrSegyou += (attrSegyou.length() == 0) ? "" : ", ";
            attrSegyou += attr;
        }
        // In diff-only mode a record with no mismatch returns false and writes nothing. Otherwise
        // every record is written.
        if (attrShouhan.length() == 0 &&
                attrSegyou.length() == 0 &&
                this.forestKouchiSaveCorrespondDialog.isSaveDiff()) {
            // 差がなかったので書き出さない
            return false;
        }
        // アトリビュートが違ったので警告を出す
        SHPPolyline polyline;
        Point3d insidePoint;
        // attrShouhan can be non-empty only if shpRecordShouhan was found, since its code strings
        // are set only then. A single record can add two check entries, numbered one after the
        // other.
        if (attrShouhan.length() > 0) {
            this.consecutive++;
            polyline = (SHPPolyline) shpRecordShouhan.getFirstAliveElem();
            insidePoint = polyline.getInsidePoint();
            checkInfo.addInfo(this.consecutive, "小班 " + attrShouhan, polyline, insidePoint);
        }
        // アトリビュートが違ったので警告を出す
        if (attrSegyou.length() > 0) {
            this.consecutive++;
            polyline = (SHPPolyline) shpRecordSegyou.getFirstAliveElem();
            insidePoint = polyline.getInsidePoint();
            checkInfo.addInfo(this.consecutive, "施業 " + attrSegyou, polyline, insidePoint);
        }
        // 新林班のアトリビュートを出力
        csvStream.print("新林班図");
        csvStream.print("," + lkeyRinpan);
        csvStream.print("," + shichousonRinpan);
        csvStream.print("," + rinbanRinpan);
        csvStream.println();
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 0, "新林班図");
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 1, lkeyRinpan);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 2, shichousonRinpan);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 3, rinbanRinpan);
        indexCurrentRow++;
        csvStream.print("新小班図");
        csvStream.print("," + lkeyShouhan);
        csvStream.print("," + shichousonShouhan);
        csvStream.print("," + rinbanShouhan);
        csvStream.print("," + shouShouhan);
        // The mismatch text is added only when present, so CSV rows differ in column count. In the
        // SLK file it lands in column 5 for the 小班 row and column 7 for the 施業 row.
        if (attrShouhan.length() > 0) {
            // エラーのとき出力
            csvStream.print("," + attrShouhan);
        }
        csvStream.println();
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 0, "新小班図");
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 1, lkeyShouhan);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 2, shichousonShouhan);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 3, rinbanShouhan);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 4, shouShouhan);
        if (attrShouhan.length() > 0) {
            // エラーのとき出力
            SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 5, attrShouhan);
        }
        indexCurrentRow++;
        csvStream.print("新施業属性図");
        csvStream.print("," + lkeySegyou);
        csvStream.print("," + shichousonSegyou);
        csvStream.print("," + rinbanSegyou);
        csvStream.print("," + shouSegyou);
        csvStream.print("," + honbanSegyou);
        csvStream.print("," + edaSegyou);
        if (attrSegyou.length() > 0) {
            // エラーのとき出力
            csvStream.print("," + attrSegyou);
        }
        csvStream.println();
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 0, "新施業属性図");
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 1, lkeySegyou);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 2, shichousonSegyou);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 3, rinbanSegyou);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 4, shouSegyou);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 5, honbanSegyou);
        SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 6, edaSegyou);
        if (attrSegyou.length() > 0) {
            // エラーのとき出力
            SLKWriteUtil.writeCell(slkStream, indexCurrentRow, 7, attrSegyou);
        }
        // true tells process3 that three rows were used.
        return true;
    }

    /**
     * 施業レコードの内部点を含む林班レコードを探す。
     */
    private SHPRecord searchRinpan(SHPRecord record, RectChecker checker) {
        // 外周をみつける
        Point3d point = record.getInsidePoint();
        // A record with no inside point cannot be placed, so it is treated as having no containing
        // 林班.
        if (point == null) {
            return null;
        }
        ArrayList rectList = new ArrayList(10);
        int objectCountFindObject;
        SHPRecord ringRec;
        // The grid returns only candidates whose bounding box covers the point. Each candidate's
        // source record is then tested for real containment, and the first match in list order is
        // returned.
        objectCountFindObject = checker.getRectByPoint(point.x, point.y, rectList);
        for (int i = 0; i < objectCountFindObject; i++) {
            ringRec = (SHPRecord)((Rect2s)rectList.get(i)).getSource();
            if (ringRec.isInsideAngle(point.x, point.y, false)) {
                return ringRec;
            }
        }
        return null;
    }

    /**
     * 施業レコードの内部点を含む小班レコードを探す。
     */
    private SHPRecord searchShouhan(SHPRecord record, RectChecker checker) {
        // 外周をみつける
        Point3d point = record.getInsidePoint();
        // Same lookup as searchRinpan, run against the 小班 index.
        if (point == null) {
            return null;
        }
        ArrayList rectList = new ArrayList(10);
        int objectCountFindObject;
        SHPRecord ringRec;
        // Candidates come from bounding boxes only; isInsideAngle decides the match, and the first
        // containing record wins.
        objectCountFindObject = checker.getRectByPoint(point.x, point.y, rectList);
        for (int i = 0; i < objectCountFindObject; i++) {
            ringRec = (SHPRecord)((Rect2s)rectList.get(i)).getSource();
            if (ringRec.isInsideAngle(point.x, point.y, false)) {
                return ringRec;
            }
        }
        return null;
    }

    /**
     * ポリゴン同士の交差を調べるためのデータを作る。
     */
    private RectChecker createRectCheckerRinpan(SHPData shpData) {
        // 外周をSHPRecordArray から抜き出す
        SHPRecord[] polygonArray;
        // Only alive records are indexed. A null result shows a dialog and returns null, which
        // stops process2; an empty array still builds an empty checker.
        polygonArray = shpData.getRecordArrayAlive();
        if (polygonArray == null) {
            this.appMediator.showWarningDialog(
                "林班と小班と施業属性の対応CSV保存",
                "林班のポリゴンがありません");
            return null;
        }
        // データの格納
        Rect2d fileRect = (Rect2d)shpData.getFileRect().clone();
        // The grid covers the dataset's file extent and is sized from the polygon count and
        // RECTANGLE_PER_TILE.
        RectChecker checker = new RectChecker(fileRect, polygonArray.length, RECTANGLE_PER_TILE);
        Rect2d recRect = new Rect2d();
        for (int i = 0; i < polygonArray.length; i++) {
            // recRect is refilled for each polygon. addRect receives the four coordinates as
            // numbers, so reusing the object across iterations is fine.
            polygonArray[i].getRectangle(recRect);
            checker.addRect(recRect.minX, recRect.minY, recRect.maxX, recRect.maxY, polygonArray[i]);
        }
        // 返す
        return checker;
    }

    /**
     * ポリゴン同士の交差を調べるためのデータを作る。
     */
    private RectChecker createRectCheckerShouhan(SHPData shpData) {
        // 外周をSHPRecordArray から抜き出す
        SHPRecord[] polygonArray;
        // Same index build as createRectCheckerRinpan, but over the 小班 layer, with its own warning
        // text.
        polygonArray = shpData.getRecordArrayAlive();
        if (polygonArray == null) {
            this.appMediator.showWarningDialog(
                "林班と小班と施業属性の対応CSV保存",
                "旧小班のポリゴンがありません");
            return null;
        }
        // データの格納
        Rect2d fileRect = (Rect2d)shpData.getFileRect().clone();
        RectChecker checker = new RectChecker(fileRect, polygonArray.length, RECTANGLE_PER_TILE);
        // データの格納
        Rect2d recRect = new Rect2d();
        // Each 小班 record is stored with its bounding box so searchShouhan can get the record back
        // from the matching rectangle.
        for (int i = 0; i < polygonArray.length; i++) {
            polygonArray[i].getRectangle(recRect);
            checker.addRect(recRect.minX, recRect.minY, recRect.maxX, recRect.maxY, polygonArray[i]);
        }
        // 返す
        return checker;
    }

    /**
     * SHPRecord の配列をソートする。
     */
    private SHPRecord[] sortRecord(SHPRecord[] shpRecordArray, SHPData shpData) {
        // 前処理
        if (shpRecordArray == null) {
            // A null array gives null, and one or zero records come back unchanged without
            // sorting.
            return null;
        }
        if (shpRecordArray.length <= 1) {
            return shpRecordArray;
        }
        // ソートする
        int objectCount = shpRecordArray.length;
        int i;
        SortString[] sortStringArray = new SortString[objectCount];
        String lkey;
        // SHPData 内のデータをすべて確保する
        for (i = 0; i < objectCount; i++) {
            // Each record is paired with its Lkey string, which is the sort key.
            lkey = shpRecordArray[i].getAttributeString("Lkey");
            sortStringArray[i] = new SortString(lkey, shpRecordArray[i]);
        }
        // Arrays.sort on objects is stable, so records with equal Lkey keep their original
        // relative order.
        Arrays.sort(sortStringArray);  // ソートする
        // ソートしたものを取り出す
        SHPRecord[] shpRecordSortedArray = new SHPRecord[objectCount];
        for (i = 0; i < objectCount; i++) {
            shpRecordSortedArray[i] = (SHPRecord) sortStringArray[i].getObject();
        }
        return shpRecordSortedArray;
    }
}
