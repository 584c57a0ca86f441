/*
 * Checks attribute CSV data files against definition CSVs and reports each cell that breaks its
 * item's NULL rule, data type, maximum length or valid-value domain. processDialog collects paths
 * and options through a reused dialog. process00 then walks the data files (process01) and pairs
 * each one with the definition file named csv_def_ plus its own name (process02). It builds one
 * DataSet per definition item (createDataSet) and checks every qualifying row cell by cell
 * (process03, process04). Each DataSet holds both the parsed rules and the per-item error
 * counters, which process02 writes to an optional summary CSV after each file; a cancel stops the
 * loops at file and row boundaries.
 */
package jp.co.welratro.application.highway;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Runs as a menu action; the inherited landReport, the measure progress fields and the
 * measureCanceled flag carry reporting and cancellation between the methods below.
 */
public class HWCheckCsvDomain0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "属性の定義域検査";

    /**
     * Encoding used when reading data files; definition files are read without an explicit
     * encoding.
     */
    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * Prefix joined to a data file name to find its definition file in the definition folder.
     */
    private static final String CSV_DEF_ = "csv_def_";

    /**
     * Codes stored in DataSet.int_06_data_type; DATA_TYPE_UNKNOWN leaves the type check in
     * process04 with nothing to test.
     */
    private static final int DATA_TYPE_UNKNOWN = -1;
    private static final int DATA_TYPE_INTEGER = 0;
    private static final int DATA_TYPE_FLOAT = 2;
    private static final int DATA_TYPE_STRING = 3;

    private static final String KEY_DEFINE = "WelraTroSystems-Highway";
    private static final String PREFIX = "TABLE";

    /**
     * Created on the first processDialog call and reused afterwards; process01 and process04 read
     * paths and the Excel option from it, so processing depends on processDialog having run first.
     */
    private HWCheckCsvDomain0Dialog hwCheckCsvDomain0Dialog;

    private int countSaveBlxy = 0;

    /**
     * Column index threshold for process03: a data row whose last non-empty cell lies before this
     * index is skipped.
     */
    private static final int FIX_COUNT_3 = 3;

    private static final String FIELD_NAME_LAYER     = "LayerType";
    private static final String FIELD_NAME_KEY_CODE  = "KeyCode";
    private static final String FIELD_NAME_LINE_TYPE = "LineType";
    private static final String FIELD_NAME_ANNOTATION= "Annotation";

    private String[] fieldNameAdd;
    private int[] fieldLengthAdd;

    /**
     * Rules for one definition item, parsed from its rows of the definition CSV, plus counters of
     * the errors found in the matching data column. Index i of the DataSet array checks cell i of
     * each data row, so items must appear in the definition file in column order; the item's own
     * number is not used for that mapping.
     */
    private class DataSet {
        File fileOpenCsvDef;
        String[] columnName;
        String[][] stringRows;
        /**
         * Item number from cell 0 of the first row; used in warning messages and, for the
         * LON/LAT/HEIGHT layout, to pick out items 1 to 3.
         */
        int rowNumber;
        String fieldName;
        boolean boolean_04_abridgement = true;
        /**
         * Default true: a blank or unsupported NULL cell (cell 5) lets empty values pass in
         * process04.
         */
        boolean boolean_05_possible_null = true;
        int int_06_data_type = DATA_TYPE_UNKNOWN;
        /**
         * -1 means no limit was parsed; process04 compares value length against it, so with -1
         * every non-empty value is counted as too long.
         */
        int int_07_max_number_of_digit = -1;

        /** 0.00000 */
        boolean boolean_08_just_zero = false;

        /** 0以上 */
        boolean boolean_08_over_0 = false;

        /** 1以上 */
        boolean boolean_08_over_1 = false;

        /** 0.000～359.999 */
        boolean boolean_08_zero_to_360 = false;

        /** -999.999～999.999 */
        boolean boolean_08_minus_999_to_plus_999 = false;

        /** -1.0～1.0 */
        boolean boolean_08_minus_one_to_plus_one = false;

        /** 上記以外 */
        boolean boolean_08_other_than_those_above = false;

        /**
         * Enumerated valid values from cell 8 that are not one of the named ranges; the set gives
         * exact, case-sensitive string matches in process04, and both stay null when there are no
         * such values.
         */
        String[] string_08_string = null;
        HashSet  hashSet_08_string = null;

        /**
         * Per-item error counts for the summary: 6 for NULL violations, 7 for type, 8 for length
         * and 9 for valid values.
         */
        int countError6 = 0;
        int countError7 = 0;
        int countError8 = 0;
        int countError9 = 0;

        /**
         * Reads cells 0, 1 and 4 to 8 of the item's first row without a length check, so that row
         * must have at least 9 cells or an ArrayIndexOutOfBoundsException follows.
         */
        DataSet(File fileOpenCsvDef, String[] columnName, String[][] stringRows, boolean isFormatBLZ) {
            this.fileOpenCsvDef = fileOpenCsvDef;
            this.columnName = columnName;
            this.stringRows = stringRows;

            // Cell 0 has already been rewritten to half-width digits by createDataSet when it was
            // full-width, so it parses as an integer here.
            this.rowNumber = StringUtil.parseInt(stringRows[0][0]);
            this.fieldName = stringRows[0][1];

            {
                // 省略可があれば、boolean_04_abridgementに反映する
                String string04 = stringRows[0][4];
                // Only the exact symbols × and ○ are recognised; anything else, or a blank, keeps
                // the default true and is reported as a warning.
                if (string04 != null && string04.length() != 0) {
                    if (string04.compareToIgnoreCase("×") == 0) {
                        boolean_04_abridgement = false;
                    } else if (string04.compareToIgnoreCase("○") == 0) {
                        boolean_04_abridgement = true;
                    } else {
                        landReport.report(Reportable.WARNING,
                                fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「省略可」の「" + string04 + "」は未対応です");
                        ErrorLog.println("HWCheckCsvDomain0Action::DataSet::DataSet not yet string04=[" + string04 + "]");
                    }
                } else {
                    landReport.report(Reportable.WARNING,
                            fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「省略可」が空白です");
                }
            }

            {
                // NULL可があれば、boolean_05_possible_nullに反映する
                String string05 = stringRows[0][5];
                // Same rule as cell 4: × forbids empty values, ○ allows them, and other content
                // leaves empty values allowed with a warning.
                if (string05 != null && string05.length() != 0) {
                    if (string05.compareToIgnoreCase("×") == 0) {
                        boolean_05_possible_null = false;
                    } else if (string05.compareToIgnoreCase("○") == 0) {
                        boolean_05_possible_null = true;
                    } else {
                        landReport.report(Reportable.WARNING,
                                fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「NULL可」の「" + string05 + "」は未対応です");
                        ErrorLog.println("HWCheckCsvDomain0Action::DataSet::DataSet not yet string05=[" + string05 + "]");
                    }
                } else {
                    landReport.report(Reportable.WARNING,
                            fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「NULL可」が空白です");
                }
            }

            {
                // データ型があれば、int_06_data_typeに反映する
                String string06 = stringRows[0][6];
                // Every coordinate component (LINE_3D, POINT_3D or POLYGON_3D with X, Y or Z) and
                // 実数 map to the float type, 整数 to integer and 文字列 to string; any other text leaves
                // the type unknown, so no type check runs.
                if (string06 != null && string06.length() != 0) {
                    if (string06.compareToIgnoreCase("LINE_3D.X") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("LINE_3D.Y") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("LINE_3D.Z") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("POINT_3D.X") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("POINT_3D.Y") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("POINT_3D.Z") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("POLYGON_3D.X") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("POLYGON_3D.Y") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("POLYGON_3D.Z") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("整数") == 0) {
                        int_06_data_type = DATA_TYPE_INTEGER;
                    } else if (string06.compareToIgnoreCase("実数") == 0) {
                        int_06_data_type = DATA_TYPE_FLOAT;
                    } else if (string06.compareToIgnoreCase("文字列") == 0) {
                        int_06_data_type = DATA_TYPE_STRING;
                    } else {
                        landReport.report(Reportable.WARNING,
                                fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「データ型」の「" + string06 + "」は未対応です");
                        ErrorLog.println("HWCheckCsvDomain0Action::DataSet::DataSet not yet string06=[" + string06 + "]");
                    }
                } else {
                    landReport.report(Reportable.WARNING,
                            fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「データ型」が空白です");
                }
            }

            {
                // 最大桁数があれば、int_07_max_number_of_digitに反映する
                String string07 = stringRows[0][7];
                // For the LON/LAT/HEIGHT layout the first three items take a fixed limit of 12
                // characters, and their cell 7 is ignored.
                if (isFormatBLZ &&
                    (rowNumber == 1 || rowNumber == 2 || rowNumber== 3)) {

                    switch(rowNumber) {
                        case 1:
                            int_07_max_number_of_digit = 12;
                            break;
                        case 2:
                            int_07_max_number_of_digit = 12;
                            break;
                        case 3:
                            int_07_max_number_of_digit = 12;
                            break;
                    }
                } else if (string07 != null && string07.length() != 0) {
                    // A plain integer is taken as the character limit directly; for example, 10
                    // allows values of up to 10 characters.
                    if (StringUtil.isIntegerNumber(string07)) {
                        int_07_max_number_of_digit = StringUtil.parseInt(string07);
                    } else if (StringUtil.isFloatNumberWithDot(string07)) {
                        // 「整数部.小数部」の指定を小数点を含む文字数に換算する
                        if      (string07.compareTo("3.3") == 0) {
                            // The limit is integer digits, plus one for the dot, plus fraction
                            // digits: 3+1+3 = 7; likewise 5.3 gives 9 and 12.5 gives 18, and other
                            // dotted forms leave the limit at -1.
                            int_07_max_number_of_digit = 7;
                        } else if (string07.compareTo("5.3") == 0) {
                            int_07_max_number_of_digit = 9;
                        } else if (string07.compareTo("12.5") == 0) {
                            int_07_max_number_of_digit = 18;
                        } else {
                            landReport.report(Reportable.WARNING,
                                    fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「最大桁数」=「" + string07 + "」には未対応です");
                            ErrorLog.println("HWCheckCsvDomain0Action::DataSet::DataSet not yet string07=[" + string07 + "]");
                        }
                    } else {
                        landReport.report(Reportable.WARNING,
                                fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「最大桁数」=「" + string07 + "」は整数・実数ではありません");
                    }
                } else {
                    landReport.report(Reportable.WARNING,
                            fileOpenCsvDef.getAbsolutePath() + "の" + rowNumber + "番目の「最大桁数」が空白です");
                }
            }

            {
                // 有効値
                String string08 = stringRows[0][8];
                // The first three items of the LON/LAT/HEIGHT layout get no valid-value rules,
                // matching process04, which skips their domain check.
                if (isFormatBLZ &&
                    (rowNumber == 1 || rowNumber == 2 || rowNumber== 3)) {

                    switch(rowNumber) {
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                    }
                } else {
                    // Valid values may spread over the item's continuation rows, so cell 8 of
                    // every row in the item is scanned; each cell either sets a range flag or is
                    // collected for the enumerated set.
                    ArrayList list = new ArrayList(100);
                    for (int i=0; i<stringRows.length; i++) {
                        // 文字列8が空白でない
                        if (stringRows[i] != null && stringRows[i].length > 8 && stringRows[i][8] != null && stringRows[i][8].length() > 0) {

                            // Because this test stands outside the else-if chain below, a 0～ cell
                            // also reaches the final else and is added to the enumerated values
                            // too.
                            if (stringRows[i][8].compareToIgnoreCase("0～") == 0) {
                                boolean_08_over_0 = true;
                            }

                            if (stringRows[i][8].compareToIgnoreCase("1～") == 0) {
                                boolean_08_over_1 = true;
                            } else if (stringRows[i][8].compareToIgnoreCase("0.00000") == 0) {
                                boolean_08_just_zero = true;
                            } else if (stringRows[i][8].indexOf("-1.0～1.0") >= 0) {
                                boolean_08_minus_one_to_plus_one = true;
                            } else if (stringRows[i][8].compareToIgnoreCase("-999.999～999.999") == 0) {
                                boolean_08_minus_999_to_plus_999 = true;
                            } else if (stringRows[i][8].compareToIgnoreCase("0.000～359.999") == 0) {
                                boolean_08_zero_to_360 = true;
                            } else if (stringRows[i][8].indexOf("上記以外") >= 0) {
                                boolean_08_other_than_those_above = true;
                            } else {
                                // Integer and non-integer cells are both stored as their original
                                // text, so a data value must match the cell string exactly; for
                                // example, 01 does not match 1.
                                if (StringUtil.isIntegerNumber(stringRows[i][8])) {
                                    int value08Int = StringUtil.parseInt(stringRows[i][8]);

                                    list.add(stringRows[i][8]);
                                } else {
                                    list.add(stringRows[i][8]);
                                }
                            }
                        }
                    }
                    // Builds both an array and a HashSet; duplicate cells collapse in the set but
                    // stay in the array.
                    if (!list.isEmpty()) {
                        Object[] objects = list.toArray();
                        String[] strings = new String[objects.length];
                        System.arraycopy(objects, 0, strings, 0, objects.length);
                        string_08_string = strings;
                        hashSet_08_string = new HashSet(string_08_string.length);
                        for (int i=0; i<string_08_string.length; i++) {
                            hashSet_08_string.add(string_08_string[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * コンストラクタ
     *
     */
    public HWCheckCsvDomain0Action(boolean enable, AppMediator appMediator) {
        super(MENU_NAME, enable, appMediator);

        // The flag is true after construction; the confirmation in processDialog appears only
        // while it is false.
        hasLicense = true;
    }

    /**
     * 外部：ダイアログ処理
     * @see ixdefen.main.WelraTroAction#processDialog()
     */
    @Override
    public boolean processDialog() {

        // ライセンスがなければ、
        if (hasLicense == false) {
            // 一部のデータしか保存しないことを確認する
            if (hasLicense == false) {
                // Declining the confirmation ends the action before the dialog opens.
                if (!appMediator.showConfirmDialog(MENU_NAME,
                        "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                    return false;
                }
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, sized and centred only once; later calls just run initialize again,
        // without repacking or recentring it.
        if (hwCheckCsvDomain0Dialog == null) {
            hwCheckCsvDomain0Dialog = new HWCheckCsvDomain0Dialog(MENU_NAME, appMediator);
            hwCheckCsvDomain0Dialog.initialize();
            hwCheckCsvDomain0Dialog.pack();
            hwCheckCsvDomain0Dialog.setLocationToCenter(landFrame);
        } else {
            hwCheckCsvDomain0Dialog.initialize();
        }
        hwCheckCsvDomain0Dialog.setVisible(true);

        // The return value reports whether the user confirmed the dialog.
        if (hwCheckCsvDomain0Dialog.isOK() == false) {
            return false;
        }

        return true;
    }

    /**
     * 内部：処理
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
     */
    @Override
    public boolean process00(CheckInfo parentInfo, CheckInfo childInfo, Rect3d bounds) {
        // Only parentInfo is passed on; childInfo and bounds are ignored, and the result is true
        // even when files are skipped or processing is canceled.
        process01(parentInfo);

        return true;
    }

    /** 内部：処理01 */
    private void process01(CheckInfo info) {
        File fileOpenCsvBL = new File(hwCheckCsvDomain0Dialog.getOpenCsvBL());
        // listupCsvFiles turns the chosen path into the data files to check; a null result ends
        // the run before any summary file is opened.
        File[] fileOpenCsvBLs = CSVFileUtil.listupCsvFiles(fileOpenCsvBL, landReport);
        if (fileOpenCsvBLs == null) {
            return;
        }

        String fileOpenCsvBLDirectoryName = fileOpenCsvBL.getName() + "_";

        File fileOpenCsvDefDirectory = new File(hwCheckCsvDomain0Dialog.getOpenCsvDef());
        // A missing definition folder only produces a warning here; each data file then fails its
        // own definition lookup in process02.
        if (!fileOpenCsvDefDirectory.exists()) {
            landReport.report(Reportable.WARNING,
                    "フォーマット仕様CSVのフォルダ「" + fileOpenCsvDefDirectory + "」がありません");
        }

        File fileSaveCsv = null;
        PrintStream psSaveCsv = null;
        {
            String saveCsv0 = hwCheckCsvDomain0Dialog.getSaveCsv0();
            // The summary file is optional: an empty path leaves psSaveCsv null and every summary
            // write in process02 is skipped. If the file cannot be opened, the whole run stops
            // before any data file is read.
            if (saveCsv0 != null && saveCsv0.length() > 0) {
                fileSaveCsv = new File(saveCsv0);
                try {
                    FileOutputStream fos = new FileOutputStream(fileSaveCsv);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    psSaveCsv = new PrintStream(bos);
                } catch (FileNotFoundException e) {
                    landReport.report(Reportable.WARNING,
                            fileSaveCsv.getAbsolutePath() + "を保存のため開くことができません");
                    return;
                }
            }
        }

        for (int i=0; i<fileOpenCsvBLs.length; i++) {
            // Progress text, for example 2 / 5 road.csv while the second of five files is
            // processed.
            measureString0 = ((i+1) + " / " + fileOpenCsvBLs.length + " " + fileOpenCsvBLs[i].getName());
            process02(fileOpenCsvBLs[i],
                    fileOpenCsvDefDirectory, fileOpenCsvBLDirectoryName, psSaveCsv, info);
            // Cancellation is checked after each file, so the current file runs until its own
            // row-level check sees the flag.
            if (measureCanceled) {
                break;
            }
            appMediator.showReportLastRow();
        }

        // The stream is closed even after a cancel, so the summaries of completed files are kept.
        if (psSaveCsv != null) {
            psSaveCsv.close();
            landReport.reportSave(fileSaveCsv);
        }
        appMediator.showReportLastRow();
    }

    /**
     * process02()
     * @param fileOpenCsvBL
     * @param fileOpenCsvDefDirectory
     * @param fileOpenCsvBLDirectoryName
     * @param psSaveCsv
     * @param parentInfo
     */
    private void process02(File fileOpenCsvBL,
            File fileOpenCsvDefDirectory, String fileOpenCsvBLDirectoryName, PrintStream psSaveCsv, CheckInfo parentInfo) {
        // Processing stops at the first failure: an unsupported name, unreadable data, a missing
        // or malformed definition, or no items. Each of these leaves no summary block for the
        // file.
        String name = fileOpenCsvBL.getName();

        // A result of -1 from HWDefine marks a file name with no known data type.
        int dataTypeCsv = HWDefine.getCsvDataTypeCsv(name);
        if (dataTypeCsv == -1) {
            landReport.report(Reportable.WARNING, "ファイル名が「" + fileOpenCsvBL.getName() + "」には未対応です");
            Chk.wrt("HWCheckCsvDomain0Action::process02 not yet " + name);
            return;
        }

        CSVData csvDataBl = CSVData.readCsvFile(
                fileOpenCsvBL,
                ENCODING_UTF8,
                landReport);
        if (csvDataBl == null) {
            return;
        }

        // The definition is looked up by name; for example, road.csv is paired with
        // csv_def_road.csv in the definition folder.
        File fileOpenCsvDef = new File(fileOpenCsvDefDirectory, CSV_DEF_ + name);
        if (fileOpenCsvDef.exists() == false) {
            landReport.report(Reportable.WARNING, fileOpenCsvDef.getAbsolutePath() + "がありません");
            return;
        }

        CSVData csvDataDef = CSVData.readCsvFile(
                fileOpenCsvDef,
                landReport);
        if (csvDataDef == null) {
            landReport.report(Reportable.WARNING, fileOpenCsvDef.getAbsolutePath() + "がリードできません");
            return;
        }

        // A definition needs at least two rows and 16 cells in its first row; only the first row's
        // width is checked, so later rows may be shorter.
        if (csvDataDef.getRowCount() < 2) {
            landReport.report(Reportable.WARNING, fileOpenCsvDef.getAbsolutePath() + "の行数が2行より少なく、定義ファイルではありません");
            return;
        }
        if (csvDataDef.getColumnCount(0) < 16) {
            landReport.report(Reportable.WARNING, fileOpenCsvDef.getAbsolutePath() + "の1行目の列数が16より少なく、定義ファイルではありません");
            return;
        }

        landReport.report(Reportable.SEPARATOR, "");
        // Counters start at zero in each new DataSet, so the summary counts are per data file.
        DataSet[] dataSet = createDataSet(fileOpenCsvDef, csvDataDef);
        if (dataSet == null) {
            landReport.report(Reportable.WARNING, fileOpenCsvDef.getAbsolutePath() + "から処理用のデータ構造が作成できません");
            return;
        }

        landReport.report(Reportable.REPORT,
                fileOpenCsvBL.getAbsolutePath() + " 開始...");

        process03(
                dataTypeCsv,
                fileOpenCsvBL, csvDataBl, dataSet);
        // A canceled file gets neither a summary block nor an end message.
        if (measureCanceled) {
            return;
        }

        // Writes one block per file: its name, a header, and one line per item. Each item line
        // holds the item's position, its field name, three empty cells, and then the NULL, type,
        // length and valid-value error counts, each landing under its header. A zero count leaves
        // its cell empty, and a blank line ends the block.
        if (psSaveCsv != null) {
            psSaveCsv.println(name);
            psSaveCsv.println("列番号,フィールド名称,,,,NULL可,データ型,最大桁数,有効値");
            for (int i=0; i<dataSet.length; i++) {
                psSaveCsv.print((i + 1) + "," + dataSet[i].fieldName);
                psSaveCsv.print(",,,,");

                psSaveCsv.print(dataSet[i].countError6 > 0 ? dataSet[i].countError6 + "," : ",");
                psSaveCsv.print(dataSet[i].countError7 > 0 ? dataSet[i].countError7 + "," : ",");
                psSaveCsv.print(dataSet[i].countError8 > 0 ? dataSet[i].countError8 + "," : ",");
                psSaveCsv.print(dataSet[i].countError9 > 0 ? dataSet[i].countError9 + "," : ",");
                psSaveCsv.println();
            }
            psSaveCsv.println("");
        }

        landReport.report(Reportable.REPORT,
                fileOpenCsvBL.getAbsolutePath() + " 終了");
    }

    /**
     * process03()
     * @param dataTypeCsv
     * @param fileOpenCsvBL
     * @param csvDataBl
     * @param dataSet
     */
    private void process03(int dataTypeCsv, File fileOpenCsvBL, CSVData csvDataBl, DataSet[] dataSet) {
        // Decided from the parsed items: true only when items 1 to 3 are named LON, LAT and
        // HEIGHT, in that order.
        boolean isFormatBLZ = isFormatBLZ(dataSet);

        int rows = csvDataBl.getRowCount();
        measureCountAll = rows;
        // Row 0 is treated as the header and is never checked.
        for (int rowIndex = 1; rowIndex < rows; rowIndex++) {
            measureCountCurrent = rowIndex;
            String[] string = csvDataBl.getString(rowIndex);
            if (string == null || string.length == 0) {
                continue;
            }

            // Finds the index of the last non-empty cell; for example, a row with values only in
            // cells 0 to 2 gives 2, which is below 3, so the row is skipped.
            int indexNotNull = 0;
            for (int i=0; i<string.length; i++) {
                if (string[i] != null && string[i].length() > 0) {
                    indexNotNull = i;
                }
            }
            if (indexNotNull < FIX_COUNT_3) {
                // 値が3列目までしかない行は検査しない
                continue;
            }

            // Rows with fewer cells than items are logged and skipped entirely; cells beyond the
            // item count are ignored.
            if (string.length < dataSet.length) {
                ErrorLog.println("HWCheckCsvDomain0Action::process03 fileOpenCsvBL " + fileOpenCsvBL.getName()
                        + " rowIndex=" + rowIndex + " string.length=" + string.length + " dataSet.length=" + dataSet.length);
                continue;
            }

            for (int i=0; i<dataSet.length; i++) {
                process04(
                        fileOpenCsvBL,
                        rowIndex, i, string[i], dataSet[i]
                        , isFormatBLZ);
            }

            // Cancellation is checked once per row, after all of its cells.
            if (measureCanceled) {
                return;
            }
        }
    }

    /**
     * process04()
     * @param fileOpenCsvBL
     * @param rowIndex
     * @param i
     * @param value
     * @param dataSet1
     * @param isFormatBLZ
     */
    private void process04(File fileOpenCsvBL,
            int rowIndex, int i, String value, DataSet dataSet1
            , boolean isFormatBLZ) {

        // Read for every cell; when set, integer text is accepted in float columns and is also
        // tested against the float ranges.
        final boolean saveByExcel = hwCheckCsvDomain0Dialog.isSaveByExcel();

        //---------------------------------------------------------
        // NULL可
        boolean isError6 = false;

        // An empty value in a nullable column ends all checks for that cell, so nothing is
        // counted.
        if (dataSet1.boolean_05_possible_null) {
            if (value == null || value.length() == 0) {
                return;
            }
        } else {
            if (value == null || value.length() == 0) {
                landReport.report(Reportable.WARNING,
                        fileOpenCsvBL.getAbsolutePath() + "の" + (rowIndex + 1) + "行" + (i + 1) + "列は「NULL不可」で、省略できません");
                isError6 = true;
            }
        }

        if (isError6) {
            dataSet1.countError6++;
        }

        // A non-nullable empty value counts one NULL error and then stops here, so it never adds
        // type, length or domain errors.
        if (value == null || value.length() == 0) {
            return;
        }

        //---------------------------------------------------------
        // データ型
        boolean isError7 = false;

        // Only integer and float types are verified; string and unknown types accept any text.
        switch (dataSet1.int_06_data_type) {
        case DATA_TYPE_UNKNOWN:
            break;
        case DATA_TYPE_INTEGER:
            if (StringUtil.isIntegerNumber(value) == false) {
                landReport.report(Reportable.WARNING,
                        fileOpenCsvBL.getAbsolutePath() + "の" + (rowIndex + 1) + "行" + (i + 1) + "列の「" + value + "」は整数ではありません");
                isError7 = true;
            }
            break;
        case DATA_TYPE_FLOAT:
            // A float must contain a dot: 12.50 passes, 12 passes only with the Excel option, and
            // abc always fails.
            if (StringUtil.isFloatNumberWithDot(value) == false) {
                if (StringUtil.isIntegerNumber(value)) {
                    if (saveByExcel) {
                        // Excelで保存したデータは実数が整数になっていることがあるので許容する
                        ;
                    } else {
                        landReport.report(Reportable.WARNING,
                                fileOpenCsvBL.getAbsolutePath() + "の" + (rowIndex + 1) + "行" + (i + 1) + "列の「" + value + "」は実数ではありません");
                        isError7 = true;
                    }

                } else {
                    landReport.report(Reportable.WARNING,
                            fileOpenCsvBL.getAbsolutePath() + "の" + (rowIndex + 1) + "行" + (i + 1) + "列の「" + value + "」は実数ではありません");
                    isError7 = true;
                }
            }
            break;
        case DATA_TYPE_STRING:
            break;
        default:
            ErrorLog.println("HWCheckCsvDomain0Action::process04 unknown dataSet.int_06_data_type=" + dataSet1.int_06_data_type);
            break;
        }

        if (isError7) {
            dataSet1.countError7++;
        }

        //---------------------------------------------------------
        // 最大桁数
        if (value.length() > dataSet1.int_07_max_number_of_digit) {
            // Length counts every character, including sign and dot; for example, -123.456 is 8
            // characters and exceeds the 3.3 limit of 7.
            landReport.report(Reportable.WARNING,
                    fileOpenCsvBL.getAbsolutePath() + "の" + (rowIndex + 1) + "行" + (i + 1) + "列の「" + value + "」の文字数は最大桁数="
                            + dataSet1.int_07_max_number_of_digit + "を超えています");
            dataSet1.countError8++;
        }

        //---------------------------------------------------------
        // 定義域
        boolean isError9 = false;

        // Applies only when process03 found the LON/LAT/HEIGHT layout among the items.
        if (isFormatBLZ &&
           (i == 0 || i == 1 || i == 2)) {
            // 先頭3列(LON,LAT,HEIGHT)は定義域を検査しない
            switch(i) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        } else{
            // Tests run in order and stop at the first match. A value passes if any flagged range
            // or enumerated value accepts it, so when no rule is flagged and the set is null,
            // every non-empty value fails.
            boolean matched = false;

            // 整数の値
            if (!matched && StringUtil.isIntegerNumber(value)) {
                {
                    // For integer text, 0～ accepts values from 0 and 1～ values from 1; for
                    // example, -5 fails both.
                    int intVal = StringUtil.parseInt(value);
                    if (!matched && dataSet1.boolean_08_over_0 && intVal >= 0) {
                        matched = true;
                    }
                }
                {
                    int intVal = StringUtil.parseInt(value);
                    if (!matched && dataSet1.boolean_08_over_1 && intVal >= 1) {
                        matched = true;
                    }
                }
                // With the Excel option an integer such as 45 also passes 0.000～359.999; 上記以外 is
                // never applied to integer text.
                if (saveByExcel) {
                    // Excelで保存したデータは実数が整数になっていることがあるので、実数の定義域でも判定する
                    {
                        int intVal = StringUtil.parseInt(value);

                        // 0.00000
                        if (!matched && dataSet1.boolean_08_just_zero && intVal == 0.000000000) {
                            matched = true;
                        }
                    }

                    {
                        int intVal = StringUtil.parseInt(value);

                        // -1.0～1.0
                        if (!matched && dataSet1.boolean_08_minus_one_to_plus_one && -1.000000000 <= intVal && intVal <= 1.000000000) {
                            matched = true;
                        }
                    }

                    {
                        int intVal = StringUtil.parseInt(value);

                        // -999.999～999.999
                        if (!matched && dataSet1.boolean_08_minus_999_to_plus_999 && -999.999 <= intVal && intVal <= 999.999) {
                            matched = true;
                        }
                    }

                    {
                        int intVal = StringUtil.parseInt(value);

                        // 0.000～359.999
                        if (!matched && dataSet1.boolean_08_zero_to_360 && 0.000 <= intVal && intVal < 360.000) {
                            matched = true;
                        }
                    }
                }
            }

            // 小数点付きの実数の値
            if (!matched && StringUtil.isFloatNumberWithDot(value)) {
                {
                    // Dotted numbers are tested against every flagged range; for example, 359.999
                    // passes 0.000～359.999 because the upper bound is below 360, while 360.0 fails
                    // it.
                    double doubleVal = StringUtil.parseDouble(value);

                    // 0.00000
                    if (!matched && dataSet1.boolean_08_just_zero && doubleVal == 0.000000000) {
                        matched = true;
                    }
                }
                {
                    double doubleVal = StringUtil.parseDouble(value);

                    // -1.0～1.0
                    if (!matched && dataSet1.boolean_08_minus_one_to_plus_one && -1.000000000 <= doubleVal && doubleVal <= 1.000000000) {
                        matched = true;
                    }
                }
                {
                    double doubleVal = StringUtil.parseDouble(value);
                    if (!matched && dataSet1.boolean_08_over_0 && doubleVal >= 0.000000000) {
                        matched = true;
                    }
                }
                {
                    double doubleVal = StringUtil.parseDouble(value);
                    if (!matched && dataSet1.boolean_08_over_1 && doubleVal >= 1.000000000) {
                        matched = true;
                    }
                }
                {
                    double doubleVal = StringUtil.parseDouble(value);

                    // 0.000～359.999
                    if (!matched && dataSet1.boolean_08_zero_to_360 && 0.000 <= doubleVal && doubleVal < 360.000) {
                        matched = true;
                    }
                }
                {
                    double doubleVal = StringUtil.parseDouble(value);

                    // -999.999～999.999
                    if (!matched && dataSet1.boolean_08_minus_999_to_plus_999 && -999.999 <= doubleVal && doubleVal <= 999.999) {
                        matched = true;
                    }
                }
                // 上記以外 accepts any dotted number that no range matched, but never integer or
                // non-numeric text.
                if (!matched && dataSet1.boolean_08_other_than_those_above) {
                    matched = true;
                }
            }

            // 列挙された有効値
            if (!matched && dataSet1.hashSet_08_string != null) {
                // Falls back to an exact text match against the enumerated values, which is the
                // only route for non-numeric codes and for integers outside the flagged ranges.
                if (dataSet1.hashSet_08_string.contains(value)) {
                    matched = true;
                }
            }

            if (matched == false) {
                landReport.report(Reportable.WARNING,
                        fileOpenCsvBL.getAbsolutePath() + "の" + (rowIndex + 1) + "行" + (i + 1) + "列の「" + value + "」は定義外です");
                isError9 = true;

                Chk.wrt("HWCheckCsvDomain0Action::process04 not match string=[" + value + "]");
            }
        }

        if (isError9) {
            dataSet1.countError9++;
        }
    }

    /**
     * createDataSet()
     * @param fileCsvDef
     * @param csvDataDef
     * @return 項目がなければnull
     */
    private DataSet[] createDataSet(File fileCsvDef, CSVData csvDataDef) {
        // Judged from cell 1 of any row, so LON, LAT and HEIGHT may sit on any rows; DataSet uses
        // the result to fix the limits of items 1 to 3.
        boolean isFormatBLZ = isFormatBLZ(csvDataDef);

        ArrayList dataSets = new ArrayList(100);

        // Row 0 is kept as the column names for every item, even when it is empty.
        String[] columnName = null;

        int rows = csvDataDef.getRowCount();
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            String[] string = csvDataDef.getString(rowIndex);
            if (rowIndex == 0) {
                columnName = string;
            }

            if (string == null || string.length == 0) {
                continue;
            }

            if (string[0] == null || string[0].length() == 0) {
                continue;
            }

            // Only integer rows start an item, and heading rows and other text rows are passed
            // over. A full-width number is reported and rewritten in place to half-width, so the
            // check below treats it as an item.
            if (StringUtil.isIntegerNumber(string[0])) {
                // 項目行
            } else if (string[0].compareTo("列番号") == 0) {
                // 見出し行は変換しない
            } else if (string[0].compareTo("形状情報") == 0) {
                // 見出し行は変換しない
            } else if (string[0].compareTo("属性情報") == 0) {
                // 見出し行は変換しない
            } else if (StringUtil.isFullDigit(string[0])) {
                // 全角数字の場合は半角数字に変換して処理を続行する
                landReport.report(Reportable.WARNING,
                        fileCsvDef.getName() + "の" + (rowIndex + 1) + "行1列の文字列「" + string[0] + "」は全角の数字です");
                string[0] = StringUtil.getHalfString(string[0]);
            }

            // 1列目が整数の行から、次の整数の行の手前までを1項目とする
            if (StringUtil.isIntegerNumber(string[0])) {

                int value0int = StringUtil.parseInt(string[0]);

                ArrayList rowList = new ArrayList(100);
                rowList.add(string);
                // An item ends at the next row whose column 0 is an integer (half- or full-width), at an empty row, or
                // at the end of the file. The outer loop visits the continuation rows again, but
                // they start no item because their column 0 is not an integer.
                for (int rowIndexSub = rowIndex + 1; rowIndexSub < rows; rowIndexSub++) {
                    String[] stringSub = csvDataDef.getString(rowIndexSub);
                    if (stringSub == null || stringSub.length == 0) {
                        break;
                    }

                    if (stringSub[0] != null && stringSub[0].length() > 0) {
                        // Full-width numbers end the item too, since those rows have not yet been
                        // converted by the outer loop.
                        if (StringUtil.isIntegerNumber(stringSub[0]) || StringUtil.isFullDigit(stringSub[0])) {
                            break;
                        }
                    }

                    rowList.add(stringSub);
                }

                Object[] objects = rowList.toArray();
                String[][] strings = new String[objects.length][];
                System.arraycopy(objects, 0, strings, 0, objects.length);

                // All of the item's rows are passed together, so DataSet reads its rules from the
                // first row and its valid values from every row.
                DataSet dataSet = new DataSet(fileCsvDef, columnName, strings,
                        isFormatBLZ);
                dataSets.add(dataSet);
            }
        }

        // No items means the definition is unusable; process02 then warns and skips the data file.
        if (dataSets.isEmpty()) {
            return null;
        }

        Object[] objects = dataSets.toArray();
        DataSet[] result = new DataSet[objects.length];
        System.arraycopy(objects, 0, result, 0, objects.length);

        // Reports the definition file as opened, together with its item count.
        landReport.reportOpen(fileCsvDef, "項目数=" + result.length);

        return result;
    }

    /** 2列目に LON,LAT,HEIGHT がすべてあるとき */
    private boolean isFormatBLZ(CSVData csvDataBl) {
        // Stops scanning as soon as all three names have been seen, in any order and on any rows,
        // ignoring case.
        boolean containsLON = false;
        boolean containsLAT = false;
        boolean containsHEIGHT = false;
        int rows = csvDataBl.getRowCount();
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            String[] string = csvDataBl.getString(rowIndex);
            if (string == null || string.length < 2) {
                continue;
            }

            String string2 = string[1];
            if (string2 == null || string2.length() == 0) {
                continue;
            }

            if (string2.compareToIgnoreCase("LON") == 0) {
                containsLON = true;
            }
            if (string2.compareToIgnoreCase("LAT") == 0) {
                containsLAT = true;
            }
            if (string2.compareToIgnoreCase("HEIGHT") == 0) {
                containsHEIGHT = true;
            }

            if (containsLON && containsLAT && containsHEIGHT) {
                return true;
            }
        }

        return false;
    }

    /**
     * 先頭3項目が LON,LAT,HEIGHT のとき
     */
    private boolean isFormatBLZ(DataSet[] dataSet) {
        // Needs at least three items named LON, LAT and HEIGHT in exactly that order, ignoring
        // case; for example, LAT, LON, HEIGHT gives false.
        if (dataSet == null || dataSet.length < 3) {
            return false;
        } else if (dataSet[0].fieldName.compareToIgnoreCase("LON") != 0) {
            return false;
        } else if (dataSet[1].fieldName.compareToIgnoreCase("LAT") != 0) {
            return false;
        } else if (dataSet[2].fieldName.compareToIgnoreCase("HEIGHT") != 0) {
            return false;
        } else {
            return true;
        }
    }
}
