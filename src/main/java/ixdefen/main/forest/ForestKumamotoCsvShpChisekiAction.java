/*
 * Shows a dialog, then on a background thread scans the input folder for shapefiles, pairs each
 * with a same-named CSV, and writes a copy of each shapefile to the output folder with extra
 * attribute fields filled from the CSV row whose first column matches the record's AZACD
 * attribute. Control runs actionPerformed, spawn, runProcess, doProcess, processFolders, then per
 * shapefile createHashMap followed by processShp, which calls createShpData and processRecord. A
 * definition CSV, accepted only if it carries a marker string in row 1 column 8, sets the names,
 * types and widths of the appended fields. createHashMap fills the shared columnLengthCsv that
 * createShpData reads, so it must run first for each CSV. Records with no matching row are
 * collected in a CheckInfo list shown after the run.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 熊本県地籍CSV-SHP
 */
public class ForestKumamotoCsvShpChisekiAction extends MeasurableAction {

    private static final String MENU_NAME = "熊本県地籍CSV-SHP";
    private static final String PREFIX = "TABLE";
    /**
     * The definition CSV is rejected in processFolders when it has fewer rows than this.
     */
    private static final int DEF_COUNT = 2; // 定義CSVの最小行数

    /**
     * Shapefile attribute whose value is looked up as the key in column 0 of the data CSV.
     */
    private static final String NAME_KEY = "AZACD"; // 字CD

    private AppMediator mediator;
    private ForestKumamotoCsvShpChisekiDialog dialog;

    /**
     * Counts problem records in the current shapefile; it is reset in processShp and used both for
     * AppOpt.hide and as the CheckInfo entry number.
     */
    private int hideCount;

    /**
     * Largest byte length per column over the data rows of the CSV last read by createHashMap,
     * sized by the widest row including the header; createShpData derives the appended field
     * widths from it, and runProcess clears it when the run ends.
     */
    private int[] columnLengthCsv;

    // 属性[字CD]の値に該当する行が見つからなかったレコード数
    private int recordNone;

    /**
     * コンストラクタ
     */
    public ForestKumamotoCsvShpChisekiAction(AppMediator mediator) {
        super(MENU_NAME + "...");
        this.mediator = mediator;
    }

    /**
     * アクション実行
     */
    public void actionPerformed(ActionEvent ev) {
        super.measureInitialize();
        mediator.popReportPanel();

        LandFrame frame = mediator.getLandFrame();
        // The dialog is built and centred only on first use; later runs reuse it and only call
        // initialize again.
        if (dialog == null) {
            dialog = new ForestKumamotoCsvShpChisekiDialog(MENU_NAME, mediator, frame);
            dialog.initialize();
            dialog.pack();
            dialog.setLocationToCenter(frame);
        } else {
            dialog.initialize();
        }
        dialog.show();
        // Nothing is started when the dialog is cancelled.
        if (!dialog.isOK()) { return; }

        mediator.messageToStatusbar(null);

        // The work runs on a new thread so this method returns while the monitor shows progress.
        spawn();
    }

    // 処理を開始する
    private void spawn() {
        Runnable runnable = new Runnable() {
            public void run() { runProcess(); }
        };
        Thread t = new Thread(runnable);
        t.start();
    }

    private void runProcess() {
        LandFrame frame = mediator.getLandFrame();
        Cursor cursor = frame.getCursor();
        // The previous cursor is kept and restored in the finally block on every path.
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
        monitor.spawn(mediator.getLandFrame());

        try {
            doProcess();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            LandReport report = mediator.getLandReport();
            report.report(Reportable.WARNING,
                          "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            mediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            frame.setCursor(cursor);
            // Marks the process finished on every path, including errors.
            measureProcessDone = true;
            columnLengthCsv = null;
        }
    }

    private void doProcess() {

        Performance perform = new Performance();

        LandReport report = mediator.getLandReport();
        String msg = MENU_NAME + "開始...";
        report.report(Reportable.REPORT, msg);
        mediator.messageToStatusbar(msg);

        CheckInfo ci = new CheckInfo(1000);

        processFolders(ci);

        // After a cancel the collected check list is not published; otherwise it replaces checked
        // list 1, list 2 is cleared, and the panel opens only when there are entries.
        if (measureCanceled) {
            report.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {
            mediator.setCheckInfoChecked2(null);
            mediator.setCheckInfoChecked1(ci, MENU_NAME);
            if (ci.size() > 0) {
                mediator.popCoordListPanelChecked1();
            }
        }

        mediator.updateDraw();
        mediator.draw2D();

        // 終了
        perform.report(report);
        msg = MENU_NAME + "終了";
        report.report(Reportable.REPORT, msg);
        report.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
        mediator.messageToStatusbar(msg);
        mediator.showReportLastRow();
    }

    // フォルダ内のシェープファイルを処理する
    private void processFolders(CheckInfo ci) {
        LandReport report = mediator.getLandReport();

        String shpFolderStr = dialog.getFolderInput();
        File shpFolder = new File(shpFolderStr);
        // Each check reports a warning and stops before any file is read or written.
        if (!shpFolder.exists()) {
            report.report(Reportable.WARNING, "フォルダ" + shpFolderStr + "がありません");
            return;
        }
        // listFiles returns null when the path is not a readable directory, which is treated like
        // an empty folder.
        File[] files = shpFolder.listFiles();
        if (files == null || files.length == 0) {
            report.report(Reportable.WARNING, "フォルダ" + shpFolderStr + "にはファイルがありません");
            return;
        }

        // シェープファイルを選択する
        ArrayList<File> shpList = new ArrayList<File>(files.length);
        for (int i = 0; i < files.length; ++i) {
            if (StringUtil.isSameExtension(files[i].getName(), ".shp")) {
                shpList.add(files[i]);
            }
        }
        int shpCount = shpList.size();
        if (shpCount == 0) {
            report.report(Reportable.WARNING, "フォルダ" + shpFolderStr + "にはシェープファイルがありません");
            return;
        }

        String shpOutStr = dialog.getFolderOutput();
        File shpOutFolder = new File(shpOutStr);
        if (!shpOutFolder.exists()) {
            report.report(Reportable.WARNING, "フォルダ" + shpOutStr + "がありません");
            return;
        }

        File defCsvFile = new File(dialog.getDefCsv());
        CSVData defCsv = new CSVData();
        // The definition file must read successfully, have at least DEF_COUNT rows and at least 8
        // columns in row 1 before the marker is checked.
        if (!defCsv.readCsvFile(defCsvFile.getAbsolutePath(), defCsvFile.getName(), report)) { return; }
        if (defCsv.getRowCount() < DEF_COUNT) {
            report.report(Reportable.WARNING,
                          defCsvFile.getAbsolutePath() + "の行数が" + DEF_COUNT + "行より少なく、定義ファイルではありません");
            return;
        }
        if (defCsv.getColumnCount(0) < 8) {
            report.report(Reportable.WARNING,
                          defCsvFile.getAbsolutePath() + "の1行目の列数が8より少なく、定義ファイルではありません");
            return;
        }
        // The marker must start the cell at index 7 of row 0: a value that begins with the marker
        // and has more text after it passes, while one with a leading space fails.
        String str = defCsv.getString(0, 7);
        if (str == null || str.indexOf("KUMAMOTO-CHISEKI-CSV-SHP") != 0) {
            report.report(Reportable.WARNING,
                          defCsvFile.getAbsolutePath() + "の1行8列が[KUMAMOTO-CHISEKI-CSV-SHP]ではなく、定義ファイルではありません");
            return;
        }

        // 処理
        for (int i = 0; i < shpCount; ++i) {
            File shpFile = shpList.get(i);

            // csvを読み込み、shpと突き合わせる
            // csvの拡張名は必ず csv にする
            File csvFile = new File(shpFolder, StringUtil.getBodyName(shpFile.getName()) + ".csv");
            if (!csvFile.exists()) {
                report.report(Reportable.REPORT,
                              shpFile.getAbsolutePath() + "に対応するCSVファイルがありません");
                continue;
            }
            // Besides building the key map this refreshes columnLengthCsv, which createShpData
            // reads inside processShp for the same file.
            HashMap hashMap = createHashMap(csvFile);

            SHPData data = SHPReadAction.readShpFile(shpFile, mediator);
            // A null from either reader skips this shapefile without writing output.
            if (data != null && hashMap != null) {
                processShp(data, hashMap, csvFile, defCsv, shpOutFolder, ci);
            }
            // Cancellation is checked only between shapefiles, so the current file always
            // finishes.
            if (measureCanceled) { return; }
        }
    }

    private void processShp(SHPData data, HashMap hashMap, File csvFile, CSVData defCsv, File shpOutFolder,
                            CheckInfo ci) {
        LandReport report = mediator.getLandReport();

        // Only alive records are copied; a null array means nothing is written for this file.
        SHPRecord[] recArray = data.getRecordArrayAlive();
        if (recArray == null) { return; }

        // The output keeps the input's file name but lives in the output folder.
        File shpWrite = new File(shpOutFolder, data.getFileName());
        SHPData dataWrite = createShpData(shpWrite, data, defCsv);
        if (dataWrite == null) { return; }

        // The original field count is also the index of the first appended field.
        int shpFieldCount = data.getDbfData().getFieldCount();

        // Counters are per shapefile, so the reported count and check numbering start again for
        // each file.
        hideCount = 0;
        recordNone = 0;
        for (int j = 0; j < recArray.length; ++j) {
            processRecord(recArray[j], shpFieldCount, hashMap, csvFile, dataWrite, ci);
        }

        report.report(Reportable.REPORT,
                      data.getFullName() + " 森林簿に対応する行が見つからなかったレコード数=" + recordNone);

        SHPWriteUtil.writeShpPoly(dataWrite.getFullName(), dataWrite, 0, -1, false, report, false);
        report.report(Reportable.REPORT,
                      dataWrite.getFullName() + "を保存しました レコード数=" + dataWrite.getRecordSize());
    }

    private void processRecord(SHPRecord record, int shpFieldCount, HashMap hashMap, File csvFile,
                               SHPData dataWrite, CheckInfo ci) {
        LandReport report = mediator.getLandReport();

        // Every alive element is cast to SHPPolyline and rebuilt through Polyline3d as a new
        // element owned by the output record; any other element type would throw
        // ClassCastException.
        SHPRecord recordWrite = dataWrite.createNewRecord();
        SHPElem[] elemArray = record.getShpElemsAlive();
        for (int i = 0; i < elemArray.length; ++i) {
            Polyline3d poly = ((SHPPolyline)elemArray[i]).createPolyline3d();
            SHPPolyline elem = new SHPPolyline(poly, true, true, recordWrite);
            recordWrite.addElement(elem);
        }

        // The record is numbered by the output size after adding, so the first record gets 1, the
        // second 2, and so on.
        dataWrite.addRecord(recordWrite);
        recordWrite.setRecordNumber(dataWrite.size());

        // Original attributes are copied first, so records without a matching CSV row are still
        // written, only without appended values.
        recordWrite.copyAttribute(record);

        // 追加属性の書き込み位置
        int cidx = shpFieldCount;

        SHPElem elem = record.getFirstAliveElem();

        String tag = record.getAttributeString(NAME_KEY);
        if (tag == null || tag.length() == 0) {
            // hideCount is incremented before use, so the first problem in a file is numbered 1.
            boolean hide = AppOpt.hide(hideCount++);
            ci.addInfo(hideCount,
                       record.getShpData().getFileName() + " 属性[" + NAME_KEY + "]の値が空白です" + SHPApplicationUtil.getInfoString(record, hide),
                       elem, elem.getReferPoint());
            ++recordNone;
            return;
        }

        // Lookup is an exact string match against column 0 of the CSV; no trimming is applied to
        // the attribute value.
        String[] valueArray = (String[])hashMap.get(tag);
        if (valueArray == null) {
            boolean hide = AppOpt.hide(hideCount++);
            ci.addInfo(hideCount,
                       record.getShpData().getFileName() + " 属性[" + NAME_KEY + "]の値[" + tag + "]に該当する行が" + csvFile.getName() + "にありません" + SHPApplicationUtil.getInfoString(record, hide),
                       elem, elem.getReferPoint());
            ++recordNone;
            return;
        }

        // Column 0 is the key and is skipped, so CSV column i goes to field shpFieldCount + i - 1;
        // with 5 original fields and a 4-column row, columns 1 to 3 fill fields 5, 6 and 7. Values
        // are trimmed at both ends, and a row shorter than the widest row leaves its trailing
        // appended fields unset.
        for (int i = 1; i < valueArray.length; ++i) {
            recordWrite.setAttributeMisc(cidx, StringUtil.removeFirstSpace(StringUtil.removeLastSpace(valueArray[i])),
                                         report);
            ++cidx;
        }
    }

    private HashMap createHashMap(File csvFile) {
        LandReport report = mediator.getLandReport();

        CSVData csvData = new CSVData();
        if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), report)) { return null; }
        int rowCount = csvData.getRowCount();
        if (rowCount == 0) {
            mediator.showWarningDialog(MENU_NAME,
                                       csvFile.getAbsolutePath() + "にはデータがありません");
            return null;
        }

        // Maps the column 0 string to the whole row, key included.
        HashMap hashMap = new HashMap(rowCount);

        // 列幅を求める
        int columnCountMax = 0;
        // The header row counts here, so a header wider than every data row still adds fields,
        // with widths that come only from data rows.
        for (int row = 0; row < rowCount; ++row) {
            int columnCount = csvData.getColumnCount(row);
            if (columnCount > columnCountMax) { columnCountMax = columnCount; }
        }
        columnLengthCsv = new int[columnCountMax];

        // Row 0 is treated as a header and skipped; rows with fewer than 3 columns are warned
        // about and neither stored nor measured.
        for (int row = 1; row < rowCount; ++row) {
            int columnCount = csvData.getColumnCount(row);
            if (columnCount >= 3) {
                String[] valueArray = new String[columnCount];
                for (int i = 0; i < columnCount; ++i) {
                    valueArray[i] = csvData.getString(row, i);

                    if (valueArray[i] != null) {
                        // Width is measured in bytes of the platform default charset, so with a
                        // two-byte encoding a value of two Japanese characters measures 4.
                        int len = valueArray[i].getBytes().length;
                        if (len > columnLengthCsv[i]) { columnLengthCsv[i] = len; }
                    }
                }
                // Rows with an empty key are not stored, but their values have already widened the
                // columns.
                if (valueArray[0] == null || valueArray[0].length() == 0) { continue; }

                String key = valueArray[0];
                if (key != null && key.length() > 0) {
                    // With duplicate keys the later row replaces the earlier one.
                    hashMap.put(key, valueArray);
                }
            } else {
                report.report(Reportable.WARNING,
                              csvFile.getAbsolutePath() + "の" + (row + 1) + "行目の列数が" + columnCount + "です");
            }
        }

        return hashMap;
    }

    private SHPData createShpData(File shpWrite, SHPData data, CSVData defCsv) {

        LandReport report = mediator.getLandReport();

        // A null or empty width array means createHashMap did not prepare this CSV, and no output
        // is created.
        if (columnLengthCsv == null || columnLengthCsv.length == 0) {
            ErrorLog.println("ForestKumamotoCsvShpChisekiAction::createShpData null columnLength");
            return null;
        }

        DBFData dbfData = data.getDbfData();

        int count = dbfData.getFieldCount();
        String[] fieldName = dbfData.getFieldNames();
        char[] fieldType = dbfData.getFieldType();
        int[] fieldLength = dbfData.getFieldLength();
        int[] decimalLength = dbfData.getDecimalLength();
        int[] workAreaID = dbfData.getWorkAreaID();
        int[] mdxField = dbfData.getMdxField();

        // CSVの列幅 (0列目のキーは除外)
        int addColumn1 = columnLengthCsv.length - 1;
        int[] columnLengthA = new int[addColumn1];
        for (int i = 0; i < columnLengthA.length; ++i) {
            columnLengthA[i] = columnLengthCsv[i + 1];
        }

        String[] fieldNameA = new String[count + columnLengthA.length];
        char[] fieldTypeA = new char[count + columnLengthA.length];
        int[] fieldLengthA = new int[count + columnLengthA.length];
        int[] decimalLengthA = new int[count + columnLengthA.length];
        int[] workAreaIDA = new int[count + columnLengthA.length];
        int[] mdxFieldA = new int[count + columnLengthA.length];

        // Original field definitions are copied unchanged to the front, keeping the copied
        // attributes in their positions.
        for (int i = 0; i < count; ++i) {
            fieldNameA[i] = fieldName[i];
            fieldTypeA[i] = fieldType[i];
            fieldLengthA[i] = fieldLength[i];
            decimalLengthA[i] = decimalLength[i];
            workAreaIDA[i] = workAreaID[i];
            mdxFieldA[i] = mdxField[i];
        }

        int index = count;
        for (int i = 0; i < columnLengthA.length; ++i) {
            // The default name is PREFIX followed by i + 1 formatted with Fmt.fmtZero to 3 places,
            // used when the definition row gives no usable name.
            fieldNameA[index] = PREFIX + Fmt.fmtZero(i + 1, 3);
            fieldTypeA[index] = 'C';
            // Width is at least 1, so a column that was empty in every data row still yields a
            // field.
            fieldLengthA[index] = (columnLengthA[i] > 1 ? columnLengthA[i] : 1);
            decimalLengthA[index] = 0;
            workAreaIDA[index] = 0;
            mdxFieldA[index] = 0;

            // Definition row i describes appended field i: column 0 name, column 1 type, column 2
            // length, column 3 decimals. Row 1 thus holds both the marker and the first field's
            // settings, and fields beyond the definition rows keep their defaults.
            if (i < defCsv.getRowCount()) {
                int column = defCsv.getColumnCount(i);
                if (column > 0) {
                    String str = defCsv.getString(i, 0);
                    if (str != null && str.length() > 0) {
                        // Names longer than 10 bytes, the dBASE field name limit, are reported and
                        // the default name is kept.
                        if (str.getBytes().length <= 10) {
                            fieldNameA[index] = str;
                        } else {
                            report.report(Reportable.WARNING,
                                          "定義CSVの" + (i + 1) + "行のフィールド名[" + str + "]は長すぎます");
                        }
                    }
                }

                if (column > 1) {
                    String str = defCsv.getString(i, 1);
                    if (str != null && str.length() > 0) {
                        // Only a leading N or F changes the type; any other value leaves the field
                        // as character type C.
                        if (str.charAt(0) == 'N') {
                            fieldTypeA[index] = 'N';
                            if (column > 3) {
                                str = defCsv.getString(i, 3);
                                if (str != null && str.length() > 0 && StringUtil.isNumber(str)) {
                                    int val = StringUtil.parseInt(str);
                                    // Decimals start at 0 and can only be raised by the
                                    // definition.
                                    if (val > decimalLengthA[index]) { decimalLengthA[index] = val; }
                                }
                            }
                        } else if (str.charAt(0) == 'F') {
                            fieldTypeA[index] = 'F';
                            if (column > 3) {
                                str = defCsv.getString(i, 3);
                                if (str != null && str.length() > 0 && StringUtil.isNumber(str)) {
                                    int val = StringUtil.parseInt(str);
                                    if (val > decimalLengthA[index]) { decimalLengthA[index] = val; }
                                }
                            }
                        }
                    }
                }

                if (column > 2) {
                    String str = defCsv.getString(i, 2);
                    if (str != null && str.length() > 0) {
                        if (StringUtil.isNumber(str)) {
                            int len = StringUtil.parseInt(str);
                            // The definition can only widen a field beyond the measured data
                            // width: measured 4 with a definition of 10 gives 10, while a
                            // definition of 2 stays 4.
                            if (len > fieldLengthA[index]) { fieldLengthA[index] = len; }
                        }
                    }
                }
            }

            ++index;
        }

        SHPData dataA = new SHPData(5,
                                    shpWrite.getName(), shpWrite.getAbsolutePath(),
                                    fieldNameA, fieldTypeA, fieldLengthA,
                                    decimalLengthA, workAreaIDA, mdxFieldA, report);
        // The returned data receives the records built by processRecord before processShp writes
        // it out.
        dataA.setEditable();
        return dataA;
    }

}
