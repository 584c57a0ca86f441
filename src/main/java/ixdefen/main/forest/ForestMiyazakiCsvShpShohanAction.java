/*
 * Joins each shapefile in an input folder with a same-named CSV of register rows and writes a
 * widened copy to an output folder. A dialog supplies the folders, a definition CSV and an
 * optional row cap. The work then runs on a background thread through process0 to process4: they
 * validate inputs, index CSV rows by a five-part key, build the output field layout, and copy each
 * record with its matching rows appended. For each CSV, createHashMap fills columnLength,
 * createShpData derives initFieldIndex from it, and process4 writes from that index, so these
 * calls must run in that order. Records with no matching row become check entries that are shown
 * at the end.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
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
import ixdefen.util.CounterString;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SetStringInt;
import ixdefen.util.StringUtil;

public class ForestMiyazakiCsvShpShohanAction extends MeasurableAction {

    private static final String MENU_NAME = "宮崎県小班CSV-SHP";
    private static final String PREFIX = "TABLE";
    private static final boolean IS_NEW_TYPE = true;
    private static final int DEF_COUNT_OLD = 150;
    private static final int DEF_COUNT_NEW = 114;
    private static final String NAME_KEY = "SHOID";

    /**
     * The dialog is created on first use and reused, so its state carries over between runs.
     */
    private AppMediator appMediator;
    private ForestMiyazakiCsvShpShohanDialog forestMiyazakiCsvShpShohanDialog;

    /**
     * Counts unmatched records in the current shapefile; it is reset in process3 and numbers each
     * check entry.
     */
    private int consecutive;
    /**
     * Holds the largest byte length of each column across the data rows of the most recently read
     * CSV, sized to its widest row; it is cleared in process0's finally block.
     */
    private int[] columnLength;
    /**
     * Counts records in the current shapefile with no CSV row for their key; it is reset per
     * shapefile and reported after the loop.
     */
    private int countUnMatch;
    /**
     * Position of the first appended CSV field in the output layout; createShpData sets it and
     * process4 starts writing there.
     */
    private int initFieldIndex;

    public ForestMiyazakiCsvShpShohanAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.measureInitialize();
        appMediator.popReportPanel();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later runs just reinitialize it, so
        // it keeps wherever the user moved it.
        if (forestMiyazakiCsvShpShohanDialog == null) {
            forestMiyazakiCsvShpShohanDialog = 
                    new ForestMiyazakiCsvShpShohanDialog(
                    MENU_NAME, appMediator, landFrame);
            forestMiyazakiCsvShpShohanDialog.initialize();
            forestMiyazakiCsvShpShohanDialog.pack();
            forestMiyazakiCsvShpShohanDialog.setLocationToCenter(landFrame);
        } else {
            forestMiyazakiCsvShpShohanDialog.initialize();
        }
        forestMiyazakiCsvShpShohanDialog.show();
        // isOK is read as soon as show returns, and a cancelled dialog ends the action before any
        // thread starts.
        if (!forestMiyazakiCsvShpShohanDialog.isOK()) {
            return;
        }
        appMediator.messageToStatusbar(null);
        spawn();
    }

    private void spawn() {
        // The conversion runs on its own thread so the event handler returns at once; progress
        // goes to the MonitorMulti started in process0.
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                process0();
            }
        };
        (new Thread(runner)).start();
    }

    private void process0() {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor oribinalCursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // The monitor is given this action, whose inherited measure fields process3 updates as
        // records are handled.
        MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
        monitorMulti.spawn(appMediator.getLandFrame());
        try {
            process1();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                    "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            // The finally block always restores the cursor and marks the run done, and it drops
            // the column widths so they are not reused by a later run.
            landFrame.setCursor(oribinalCursor);
            measureProcessDone = true;
            columnLength = null;
        }
    }

    private void process1() {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        CheckInfo checkInfo = new CheckInfo(1000);
        // checkInfo gathers one entry per unmatched record across every shapefile in the run.
        process2(checkInfo);

        // A cancelled run leaves the previously registered check lists in place.
        if (measureCanceled) {
            landReport.report(Reportable.WARNING, 
                    "処理が途中でキャンセルされました");
        } else {
            // The second check list is cleared and this run's entries become the first list; the
            // list panel opens only when there is at least one entry.
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
            if (checkInfo.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            }
        }
        appMediator.updateDraw();
        appMediator.draw2D();
        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, 
                performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
    }

    private void process2(CheckInfo checkInfo) {
        LandReport landReport = appMediator.getLandReport();
        // Validation runs in order: input folder, its .shp files, output folder, then the
        // definition CSV. The first failure reports a warning and stops the run.
        String folderInput = forestMiyazakiCsvShpShohanDialog.getFolderInput();
        File folderIn = new File(folderInput);
        if (!folderIn.exists()) {
            landReport.report(Reportable.WARNING, 
                    "フォルダ" + folderInput + "がありません");
            return;
        }
        // listFiles returns null when the path is not a readable directory, which is treated the
        // same as an empty folder.
        File[] files = folderIn.listFiles();
        if (files == null || files.length == 0) {
            landReport.report(Reportable.WARNING, "フォルダ" + folderInput 
                    + "にはファイルがありません");
            return;
        }
        ArrayList<File> v = new ArrayList<>(files.length);
        for (int ip = 0; ip < files.length; ip++) {
            if (StringUtil.isSameExtension(files[ip].getName(), ".shp")) {
                v.add(files[ip]); 
            }
        }
        int size = v.size();
        if (size == 0) {
            landReport.report(Reportable.WARNING, 
                    "フォルダ" + folderInput + "にはシェープファイルがありません");
            return;
        }
        String folderOutput = forestMiyazakiCsvShpShohanDialog.getFolderOutput();
        File folderOut = new File(folderOutput);
        if (!folderOut.exists()) {
            landReport.report(Reportable.WARNING, 
                    "フォルダ" + folderOutput + "がありません");
            return;
        }
        // Each row N of the definition CSV describes data column N. Cell 0 is the field name, cell
        // 1 the type, cell 2 the length and cell 3 the decimals, as read in createShpData.
        File defFile = new File(forestMiyazakiCsvShpShohanDialog.getDefCsv());
        CSVData csvData = new CSVData();
        boolean flag = csvData.readCsvFile(
                defFile.getAbsolutePath(), defFile.getName(), landReport);
        if (!flag) {
            return;
        }
        int rowCount = csvData.getRowCount();
        // The definition must have at least DEF_COUNT_NEW rows, a first row of at least eight
        // cells, and an eighth cell that begins with the marker text checked below.
        if (rowCount < DEF_COUNT_NEW) {
            landReport.report(Reportable.WARNING, 
                    defFile.getAbsolutePath() + "の行数が" 
                    + DEF_COUNT_NEW + "行より少なく、定義ファイルではありません");
            return;
        }
        if (csvData.getColumnCount(0) < 8) {
            landReport.report(Reportable.WARNING, 
                    defFile.getAbsolutePath() 
                    + "の1行目の列数が8より少なく、定義ファイルではありません");
            return;
        }
        String midashi = csvData.getString(0, 7);
        if (midashi == null || midashi.indexOf("MIYAZAKI-SHOUHAN-CSV-SHP-0") != 0) {
            landReport.report(Reportable.WARNING, 
                    defFile.getAbsolutePath() 
                    + "の1行8列が[MIYAZAKI-SHOUHAN-CSV-SHP-0]ではなく、定義ファイルではありません");
            return;
        }
        // Each shapefile needs a CSV with the same body name in the input folder, e.g. a.shp pairs
        // with a.csv. Shapefiles without one are reported and skipped.
        for (int ip = 0; ip < size; ip++) {
            File fileShp = v.get(ip);
            File fileCsv = new File(folderIn, 
                    StringUtil.getBodyName(fileShp.getName()) + ".csv");
            if (!fileCsv.exists()) {
                landReport.report(Reportable.REPORT, 
                        fileShp.getAbsolutePath() + "に対応するCSVファイルがありません");
                continue;
            }
            CounterString counterString = new CounterString();
            // createHashMap also replaces columnLength with this CSV's widths, and createShpData
            // inside process3 relies on that.
            HashMap<String, Object> hashMap = createHashMap(fileCsv, counterString);
            // countDup starts at 1, so a CSV whose keys are all unique still gets one block of
            // appended columns.
            int countDup = 1;
            SetStringInt[] setStringInt = counterString.getStringInt();
            if (setStringInt != null) {
                // The sort mode is a static switch on SetStringInt. It is turned off only for this
                // sort and then set back, so other users of the class see it unchanged.
                SetStringInt.setSortByString(false);
                Arrays.sort(setStringInt);
                SetStringInt.setSortByString(true);
                // The loop checks every entry. The largest count becomes countDup, and each key
                // seen more than once is reported with its count.
                for (int ip2 = setStringInt.length - 1; ip2 >= 0; ip2--) {
                    int n = setStringInt[ip2].getInt();
                    if (n > countDup) {
                        countDup = n;
                    }
                    if (n > 1) {
                        landReport.report(Reportable.REPORT, 
                                fileCsv.getName() + " " + setStringInt[ip2].getString() 
                                + " 重複数=" + n);
                    }
                }
            }
            landReport.report(Reportable.REPORT, 
                    fileCsv.getName() + 
                    " 市町村、林班、小班記号、小班番号、小班枝番の組み合わせの最大重複数=" + countDup);
            // The dialog cap can only lower countDup. For example, a maximum duplicate count of 4
            // with a cap of 2 gives 2, while a cap of 6 leaves 4.
            if (forestMiyazakiCsvShpShohanDialog.isSetCountNumber()) {
                int setCount = forestMiyazakiCsvShpShohanDialog.getSetCountNumber();
                if (setCount < countDup) {
                    landReport.report(Reportable.REPORT, 
                            fileCsv.getName() + 
                            " 市町村、林班、小班記号、小班番号、小班枝番の組み合わせの最大重複数をダイアログの指定=" 
                            + setCount + "にします");
                    countDup = setCount;
                }
            }
            SHPData shpDataIn = SHPReadAction.readShpFile(fileShp, appMediator);
            // hashMap is null when the CSV could not be read or has no rows; that shapefile is
            // skipped, but cancellation is still checked.
            if (shpDataIn != null && hashMap != null) {
                process3(shpDataIn, hashMap, countDup, fileCsv, csvData, folderOut, checkInfo);
            }
            if (measureCanceled) {
                return;
            }
        }
    }

    private void process3(SHPData shpDataIn,
            HashMap<String, Object> hashMap,
            int countDup, 
            File fileCsv,
            CSVData csvData,
            File folderOut, 
            CheckInfo checkInfo) {
        LandReport landReport = appMediator.getLandReport();
        // A shapefile with no live records produces no output file.
        SHPRecord[] recordsAliveIn = shpDataIn.getRecordArrayAlive();
        if (recordsAliveIn == null) {
            return;
        }
        // The output keeps the input file name but goes in the output folder. Its layout comes
        // from the column widths just computed for this CSV.
        SHPData shpDataOut = createShpData(new File(folderOut, 
                shpDataIn.getFileName()), shpDataIn, csvData, countDup);
        if (shpDataOut == null) {
            return;
        }
        DBFData dbfDataIn = shpDataIn.getDbfData();
        int fieldCountIn = dbfDataIn.getFieldCount();
        // The unmatched counters are reset for each shapefile, and the inherited measure fields
        // show the file name and record progress.
        consecutive = 0;
        countUnMatch = 0;
        measureString0 = shpDataIn.getFileName();
        measureCountAll = recordsAliveIn.length;
        for (int ip = 0; ip < recordsAliveIn.length; ip++) {
            measureCountCurrent = ip;
            SHPRecord shpRecordIn = recordsAliveIn[ip];
            process4(shpRecordIn, fieldCountIn, hashMap, fileCsv, shpDataOut, checkInfo);
            if (measureCanceled) {
                return;
            }
        }
        landReport.report(Reportable.REPORT, 
                shpDataIn.getFullName() + " 森林簿に対応する行が見つからなかったレコード数=" + countUnMatch);
        // The file is written only after every record has been added, so a cancelled shapefile
        // leaves no output.
        SHPWriteUtil.writeShpPoly(shpDataOut.getFullName(), 
                shpDataOut, 0, -1, false, landReport, false);
        landReport.report(Reportable.REPORT, 
                shpDataOut.getFullName() + "を保存しました レコード数=" + shpDataOut.getRecordSize());
    }

    private void process4(SHPRecord shpRecordIn,
            int fieldCountIn, 
            HashMap<String, Object> hashMap, 
            File fileCsv,
            SHPData shpDataOut, 
            CheckInfo checkInfo) {
        LandReport landReport = appMediator.getLandReport();
        // Geometry is rebuilt element by element, and each live element is cast to SHPPolyline, so
        // the input must hold only polyline elements.
        SHPRecord shpRecordOut = shpDataOut.createNewRecord();
        SHPElem[] arrayElems = shpRecordIn.getShpElemsAlive();
        for (int ip = 0; ip < arrayElems.length; ip++) {
            Polyline3d polyline3d = ((SHPPolyline) arrayElems[ip]).createPolyline3d();
            shpRecordOut.addElement(new SHPPolyline(polyline3d, true, true, shpRecordOut));
        }
        shpDataOut.addRecord(shpRecordOut);
        // The record number is read after the record is added, so numbering is 1-based in
        // insertion order.
        shpRecordOut.setRecordNumber(shpDataOut.size());
        shpRecordOut.copyAttribute(shpRecordIn);
        // The row-count field is set to 0 after the attributes are copied, so unmatched records
        // keep 0 in it.
        shpRecordOut.setAttributeInt("森林簿行数", 0);
        int indexS = initFieldIndex;
        // The first live element supplies the location of the check entry.
        SHPElem elem1st = shpRecordIn.getFirstAliveElem();
        String keyString = getKeyString(shpRecordIn);
        Object obj = hashMap.get(keyString);
        if (obj == null) {
            // consecutive is passed to AppOpt.hide before it is incremented, and the incremented
            // value numbers the entry, so the first unmatched record is entry 1.
            boolean crisai = AppOpt.hide(consecutive++);
            checkInfo.addInfo(consecutive,
                    shpRecordIn.getShpData().getFileName() 
                    + " 属性の組み合わせ[" + keyString 
                    + "]に該当する行が" 
                    + fileCsv.getName() + "にありません"
                    + SHPApplicationUtil.getInfoString(shpRecordIn, crisai),
                    elem1st, elem1st.getReferPoint());
            countUnMatch++;
            return;
        }
        boolean isSetCount = forestMiyazakiCsvShpShohanDialog.isSetCountNumber();
        // countMax is used only when the dialog cap is set; otherwise every duplicate row is
        // written.
        int countMax = isSetCount 
                ? forestMiyazakiCsvShpShohanDialog.getSetCountNumber() : 0;
        // A single matching row is written cell by cell from initFieldIndex, each value passed
        // through removeLastSpace and removeFirstSpace, and the row count becomes 1.
        if (obj instanceof String[]) {
            String[] val = (String[]) obj;
            for (int ip = 0; ip < val.length; ip++, indexS++) {
                shpRecordOut.setAttributeMisc(indexS,
                        StringUtil.removeFirstSpace(StringUtil.removeLastSpace(val[ip])), landReport);
            }
            shpRecordOut.setAttributeInt("森林簿行数", 1);
        } else if (obj instanceof ArrayList) {
            ArrayList v = (ArrayList) obj;
            int size = v.size();
            for (int ip = 0; ip < size; ip++) {
                // Because countDup never exceeds the cap, stopping here keeps the rows inside the
                // blocks that createShpData reserved.
                if (isSetCount && ip >= countMax) {
                    break;
                }
                String[] val = (String[]) v.get(ip);
                for (int ip2 = 0; ip2 < val.length; ip2++, indexS++) {
                    shpRecordOut.setAttributeMisc(indexS,
                            StringUtil.removeFirstSpace(StringUtil.removeLastSpace(val[ip2])), landReport);
                }
                shpRecordOut.setAttributeInt("森林簿行数", ip + 1);
            }
        } else {
            // Map values are only ever a String[] or an ArrayList, so any other type is just
            // logged and the record keeps its row count of 0.
            ErrorLog.println("ForestMiyazakiCsvShpShohanAction::process4 unknown object "
                    + obj.toString());
        }
    }

    // ヘッダー行は読み込まない
    private HashMap<String, Object> createHashMap(File fileCsv, CounterString counterString) {
        // Row 0 is a header and is skipped for keys and widths, but it still counts toward the
        // number of columns.
        LandReport landReport = appMediator.getLandReport();
        CSVData csvData = new CSVData();
        boolean rtn = csvData.readCsvFile(
                fileCsv.getAbsolutePath(), fileCsv.getName(), landReport);
        if (!rtn) {
            return null;
        }
        int rows = csvData.getRowCount();
        // An empty CSV brings up a warning dialog and returns null, so process2 skips its
        // shapefile.
        if (rows == 0) {
            appMediator.showWarningDialog(MENU_NAME,
                    fileCsv.getAbsolutePath() + "にはデータがありません");
            return null;
        }
        HashMap<String, Object> hashMap = new HashMap<>(rows);
        int maxColumns = 0;
        // columnLength is sized by the widest row, including the header. A column that appears
        // only in the header keeps width 0, which createShpData raises to 1.
        for (int ip = 0; ip < rows; ip++) {
            int columns = csvData.getColumnCount(ip);
            if (columns > maxColumns) {
                maxColumns = columns;
            }
        }
        columnLength = new int[maxColumns];
        // The loop starts at 1 to skip the header row.
        for (int ip = 1; ip < rows; ip++) {
            int columns = csvData.getColumnCount(ip);
            String[] val = new String[columns];
            for (int ip2 = 0; ip2 < columns; ip2++) {
                val[ip2] = csvData.getString(ip, ip2);
                // A null cell stays null in the row and does not affect the width.
                if (val[ip2] == null) {
                    continue;
                }
                // The width is counted in bytes in the platform default charset, because DBF field
                // lengths are byte counts.
                int length = val[ip2].getBytes().length;
                if (length > columnLength[ip2]) {
                    columnLength[ip2] = length;
                }
            }
            // The key comes from the first five cells, so every data row must have at least five
            // cells.
            String key = getKeyString(val);
            Object obj = hashMap.get(key);
            // The map keeps a single String[] for the first row of a key and replaces it with an
            // ArrayList of rows, in CSV order, once the key repeats.
            if (obj == null) {
                hashMap.put(key, val);
            } else if (obj instanceof String[]) {
                ArrayList<String[]> v = new ArrayList<>(2);
                v.add((String[]) obj);
                v.add(val);
                hashMap.put(key, v);
            } else if (obj instanceof ArrayList) {
                ArrayList<String[]> v = (ArrayList<String[]>) obj;
                v.add(val);
            } else {
                ErrorLog.println("ForestMiyazakiCsvShpShohanAction::createHashMap unknown object "
                        + obj.toString());
            }
            // The counter tallies rows per key, and process2 takes the largest tally as the
            // duplicate count.
            counterString.increment(key);
        }
        return hashMap;
    }

    private SHPData createShpData(File fileShpOut, 
            SHPData shp, 
            CSVData csvData, 
            int countDup) {
        LandReport landReport = appMediator.getLandReport();
        // A CSV that was never read, or a duplicate count below 1, yields no output layout.
        if (columnLength == null || columnLength.length == 0) {
            ErrorLog.println("ForestMiyazakiCsvShpShohanAction::createShpData null columnLength");
            return null;
        }
        if (countDup < 1) {
            ErrorLog.println("ForestMiyazakiCsvShpShohanAction::createShpData duplicateCount="
                    + countDup);
            return null;
        }
        DBFData dbfDataIn = shp.getDbfData();
        int fieldCountIn = dbfDataIn.getFieldCount();
        String[] fieldNameIn = dbfDataIn.getFieldNames();
        char[] fieldTypeIn = dbfDataIn.getFieldType();
        int[] fieldLengthIn = dbfDataIn.getFieldLength();
        int[] decimalLengthIn = dbfDataIn.getDecimalLength();
        int[] workAreaIDIn = dbfDataIn.getWorkAreaID();
        int[] mdxFieldIn = dbfDataIn.getMdxField();
        // One extra field is counted for each of the three flag fields the input lacks, plus one
        // for the row count.
        int fieldCount = fieldCountIn;
        if (!dbfDataIn.hasFieldName("めがね線番")) {
            fieldCount++;
        }

        if (!dbfDataIn.hasFieldName("森林外フラ")) {
            fieldCount++;
        }
        if (!dbfDataIn.hasFieldName("保安林フラ")) {
            fieldCount++;
        }

        // 森林簿行数
        fieldCount++;

        // Example: 10 input fields with none of the three flags gives 10 + 3 + 1 = 14 for
        // initFieldIndex. Twenty CSV columns with countDup 3 then give 14 + 60 = 74 fields.
        initFieldIndex = fieldCount;
        fieldCount += columnLength.length * countDup;
        String[] fieldName = new String[fieldCount];
        char[] fieldType = new char[fieldCount];
        int[] fieldLength = new int[fieldCount];
        int[] decimalLength = new int[fieldCount];
        int[] workAreaID = new int[fieldCount];
        int[] mdxField = new int[fieldCount];
        // The input fields are copied first at their own positions, so the attributes copied in
        // process4 line up.
        for (int ip = 0; ip < fieldCountIn; ip++) {
            fieldName[ip] = fieldNameIn[ip];
            fieldType[ip] = fieldTypeIn[ip];
            fieldLength[ip] = fieldLengthIn[ip];
            decimalLength[ip] = decimalLengthIn[ip];
            workAreaID[ip] = workAreaIDIn[ip];
            mdxField[ip] = mdxFieldIn[ip];
        }
        int index = fieldCountIn;
        // Each missing flag field is added in this fixed order, right after the input fields.
        if (!dbfDataIn.hasFieldName("めがね線番")) {
            fieldName[index] = "めがね線番";
            fieldType[index] = 'N';
            fieldLength[index] = 6;
            decimalLength[index] = 1;
            workAreaID[index] = 0;
            mdxField[index] = 0;
            index++;
        }

        if (!dbfDataIn.hasFieldName("森林外フラ")) {
            fieldName[index] = "森林外フラ";
            fieldType[index] = 'N';
            fieldLength[index] = 1;
            decimalLength[index] = 0;
            workAreaID[index] = 0;
            mdxField[index] = 0;
            index++;
        }
        if (!dbfDataIn.hasFieldName("保安林フラ")) {
            fieldName[index] = "保安林フラ";
            fieldType[index] = 'N';
            fieldLength[index] = 1;
            decimalLength[index] = 0;
            workAreaID[index] = 0;
            mdxField[index] = 0;
            index++;
        }

        // 森林簿行数
        fieldName[index] = "森林簿行数";
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        decimalLength[index] = 0;
        workAreaID[index] = 0;
        mdxField[index] = 0;
        index++;
        // One block of fields is reserved per possible duplicate row, each block covering every
        // CSV column.
        for (int ip = 0; ip < countDup; ip++) {
            // The default name joins a two-digit block number, PREFIX and a three-digit column
            // number. For example, block 2, column 5 becomes 02TABLE005.
            String prefix0 = Fmt.fmtZero(ip + 1, 2);
            for (int ip2 = 0; ip2 < columnLength.length; ip2++) {
                fieldName[index] = prefix0 + PREFIX + Fmt.fmtZero(ip2 + 1, 3);
                fieldType[index] = 'C';
                // The width is the widest data value in bytes, but never less than 1.
                fieldLength[index] 
                        = columnLength[ip2] > 1 ? columnLength[ip2] : 1;
                decimalLength[index] = 0;
                workAreaID[index] = 0;
                mdxField[index] = 0;
                // Columns with no definition row keep the default name, character type and
                // data-based width.
                if (ip2 >= csvData.getRowCount()) {
                    index++;
                    continue;
                }
                String val;
                int countColumn = csvData.getColumnCount(ip2);

                // フィールド名
                if (countColumn > 0) {
                    val = csvData.getString(ip2, 0);
                    if (val != null && val.length() > 0) {
                        String fieldNameIndex = prefix0 + val;
                        if (fieldNameIndex.getBytes().length <= 10) {
                            fieldName[index] = fieldNameIndex;
                        } else {
                            landReport.report(Reportable.WARNING, 
                                    "定義CSVの" + (ip2 + 1) 
                                    + "行のフィールド名[" + fieldNameIndex + "]は長すぎます");
                        }
                    }
                }

                // フィールドのデータ型
                if (countColumn > 1) {
                    val = csvData.getString(ip2, 1);
                    if (val != null && val.length() > 0) {
                        char c = val.charAt(0); // Numberとfloatの場合だけdecimalとる
                        // Only N and F change the type and read decimals, and the decimals are
                        // only ever raised from 0. Any other type letter leaves the field as
                        // character.
                        if (c == 'N') {
                            fieldType[index] = 'N';
                            if (countColumn > 3) {
                                val = csvData.getString(ip2, 3);
                                if (val != null && val.length() > 0
                                        && StringUtil.isNumber(val)) {
                                    int num = StringUtil.parseInt(val);
                                    if (num > decimalLength[index]) {
                                        decimalLength[index] = num;
                                    }
                                }
                            }
                        } else if (c == 'F') {
                            fieldType[index] = 'F';
                            if (countColumn > 3) {
                                val = csvData.getString(ip2, 3);
                                if (val != null && val.length() > 0
                                        && StringUtil.isNumber(val)) {
                                    int num = StringUtil.parseInt(val);
                                    if (num > decimalLength[index]) {
                                        decimalLength[index] = num;
                                    }
                                }
                            }
                        }
                    }
                }

                // フィールドの長さ
                if (countColumn > 2) {
                    val = csvData.getString(ip2, 2);
                    if (val != null && val.length() > 0
                            && StringUtil.isNumber(val)) {
                        int num = StringUtil.parseInt(val);
                        if (num > fieldLength[index]) {
                            fieldLength[index] = num;
                        }
                    }
                }
                index++;
            }
        }
        SHPData shpDataOut = new SHPData(5, 
                fileShpOut.getName(), fileShpOut.getAbsolutePath(), fieldName,
                fieldType, fieldLength, decimalLength, workAreaID, mdxField, landReport);
        // The output is made editable so process4 can add records to it.
        shpDataOut.setEditable();
        return shpDataOut;
    }

    private String getKeyString(SHPRecord shpRecord) {
        // The five attributes are read in the same order as the first five CSV cells, so both
        // sides build comparable keys.
        String[] val = new String[5];
        val[0] = shpRecord.getAttributeString("CITY");
        val[1] = shpRecord.getAttributeString("RINPAN");
        val[2] = shpRecord.getAttributeString("SHOKIGOU");
        val[3] = shpRecord.getAttributeString("SHONO");
        val[4] = shpRecord.getAttributeString("SHOEDA");
        return getKeyString(val);
    }

    private String getKeyString(String[] val) {
        // Each part is separated by a dash even when it is empty, so a key with all five parts
        // empty is "----" and one with only the city "452" is "452----".
        String key = "";
        // 市町村コード
        if (val[0] != null && val[0].length() > 0) {
            StringUtil.parseInt(val[0]);
            key += val[0];
        }
        
        key += "-";
        
        if (val[1] != null && val[1].length() > 0) {
            // 林班
            int i = StringUtil.parseInt(val[1]);
            key += i;
        }
        
        key += "-";
        
        if (val[2] != null && val[2].length() > 0) {
            // 小班記号
            key += StringUtil.getFullKatakana(val[2]);
        }
        
        key += "-";
        
        if (val[3] != null && val[3].length() > 0) {
            // 小班番号
            int i = StringUtil.parseInt(val[3]);
            key += i;
        }
        
        key += "-";
        
        if (val[4] != null && val[4].length() > 0) {
            // 小班枝番
            int i = StringUtil.parseInt(val[4]);
            key += i;
        }
        
        return key;
    }

}
