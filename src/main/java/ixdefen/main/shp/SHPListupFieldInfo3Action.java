/*
 * Scans a folder of SHP files, optionally with its subfolders, and writes three CSV files that
 * describe their attribute fields into a chosen output folder. processDialog must run first,
 * because process01 takes its paths and options from the dialog that processDialog keeps. Each
 * usable file becomes a DataSetFile that holds its own field layout. One HashMap, keyed by field
 * name, collects a DataSetField with the distinct non-empty values of that name across all files.
 * After fields matching the configured prefixes are marked as non-code, the main definition CSV
 * lists every file's fields under a feature code, the code-general CSV lists the values of fields
 * judged to be integer codes, and the feature-specific code CSV is created empty.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.StringUtil;

/**
 * 複数のSHPファイルから、フィールド情報を整理して
 * CSV形式でファイルに出力する。
 */
public class SHPListupFieldInfo3Action extends WelraTroAction {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * メニュー名
     */
    public static final String MENU_NAME = "フィールドのリストアップ3";

    /**
     * 出力ファイル名（品質定義部）
     */
    private static final String FILE_NAME_MAIN = "SHPQualityDefMain.csv";

    /**
     * 出力ファイル名（コード部分：コード一般）
     */
    private static final String FILE_NAME_CODE_GENERAL = "SHPQualityDefCodeGeneral.csv";

    /**
     * 出力ファイル名（コード部分：コード地物別定義）
     */
    private static final String FILE_NAME_CODE_FEATURE = "SHPQualityDefCodeFeature.csv";

    /**
     * 地物コードの初期値（コード部分の品質定義部指定固定）
     */
    private static final int OBJECT_NUMBER_INIT = 100010;

    /**
     * 地物コードのピッチ（コード部分の品質定義部指定固定）
     */
    private static final int OBJECT_NUMBER_PITCH = 10;

    /**
     * SHPリストアップ3ダイアログ
     */
    private SHPListupFieldInfo3Dialog shpListupFieldInfo3Dialog;

    /**
     * このクラスのオブジェクトを構築する。
     *
     * @param isShow 表示フラグ
     * @param appMediator アプリケーションオブジェクト全体の司令塔
     */
    public SHPListupFieldInfo3Action(boolean isShow, AppMediator appMediator) {
        super(MENU_NAME, isShow, appMediator);
    }

    /**
     * ダイアログを表示し、パラメータの設定を行う。
     *
     * @return 継続可能な場合はtrue、中止の場合はfalse
     */
    public boolean processDialog() {

        // The frame is used only to centre the dialog when it is first created.
        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only once. Later calls reuse it and only
        // reinitialize it, so its size and position stay as they were on first display.
        if (shpListupFieldInfo3Dialog == null) {
            shpListupFieldInfo3Dialog = new SHPListupFieldInfo3Dialog(
                    this.menuName,
                    appMediator);
            shpListupFieldInfo3Dialog.initialize();
            shpListupFieldInfo3Dialog.pack();
            shpListupFieldInfo3Dialog.setLocationToCenter(landFrame);
        } else {
            shpListupFieldInfo3Dialog.initialize();
        }

        shpListupFieldInfo3Dialog.setVisible(true);
        // A false result tells the caller that the user cancelled.
        if (!shpListupFieldInfo3Dialog.isOK()) {
            //キャンセルの場合は処理を抜ける
            return (false);
        }

        return (true);
    }

    /**
     * メニュー処理００を行う。
     */
    public boolean process00(
            CheckInfo setCheckInfo,
            CheckInfo getCheckInfo,
            Rect3d boundingBox) {

        // Hands the whole job to process01 and returns true whatever happens there, including the
        // early exits on bad folders.
        process01(getCheckInfo, getCheckInfo, boundingBox);

        return (true);
    }

    /**
     * メニュー処理０１を行う。
     */
    public void process01(
            CheckInfo setCheckInfo,
            CheckInfo getCheckInfo,
            Rect3d boundingBox) {

        // An empty or unset input path ends the run silently. Only a path that does not exist, or
        // one that is not a folder, produces a warning dialog.
        String openShp = shpListupFieldInfo3Dialog.getOpenShp();
        if (openShp == null || openShp.length() == 0) {
            return;
        }
        File fileOpenShp = new File(openShp);
        if (!fileOpenShp.exists()) {
            appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
            return;
        }
        if (!fileOpenShp.isDirectory()) {
            appMediator.showWarningDialog(
                "フォルダ[" + openShp + "]はフォルダではありません");
            return;
        }

        File[] file = null;

        // The dialog option chooses between a recursive search through subfolders and a listing of
        // this folder alone. A null list ends the run without output.
        if (shpListupFieldInfo3Dialog.isListupChildFolder()) {
            file = SHPUtil.listupShpFileRecursive0(fileOpenShp, landReport);
        } else {
            file = SHPUtil.listupShpFiles(fileOpenShp, landReport);
        }
        if (file == null) {
            return;
        }

        // An empty output path ends the run silently. A path that does not exist shows a warning,
        // and nothing is written.
        String saveCsv = shpListupFieldInfo3Dialog.getSaveCsv();
        if (saveCsv == null || saveCsv.length() == 0) {
            return;
        }
        File fileDirectory = new File(saveCsv);
        if (!fileDirectory.exists()) {
            appMediator.showWarningDialog(
                    "フィールドのリストアップ3",
                    "フォルダ「" + fileDirectory.getAbsolutePath() + "」"
                        + "がありません");
            return;
        }

        // This map is shared across all files by process02 and process03. Same-named fields from
        // different files merge into one DataSetField entry.
        HashMap hashMapField = new HashMap();

        //ファイルループを行う
        DataSetFile[] dataSetFile = process02(file, hashMapField);
        // Null means that no file yielded a DataSetFile, so there is nothing to write.
        if (dataSetFile == null) {
            return;
        }
        if (hashMapField.isEmpty()) {
            return;
        }

        // The field entries are copied to a typed array and sorted by field name. This fixes the
        // order of the prefix report and of the code-general CSV.
        Object[] obj = hashMapField.values().toArray();
        DataSetField[] dataSetField = new DataSetField[obj.length];
        System.arraycopy(obj, 0, dataSetField, 0, obj.length);
        Arrays.sort(dataSetField);
        // This must run before any save. It clears isFieldCode on the same objects the map holds,
        // and both processSaveMain1 and processSaveCodeGeneral0 read that flag through
        // isCodeInteger.
        processNotCode(dataSetField);

        // The three files are written independently. A failure on one is reported as a warning,
        // and the others are still attempted.
        processSaveMain0(dataSetFile, hashMapField, fileDirectory);
        processSaveCodeGeneral0(dataSetField, fileDirectory);
        processSaveCodeFeature0(fileDirectory);
    }

    /**
     * ファイルループをして、書類集合を作成する。
     *
     * @param file ファイルの配列
     * @param hashMapField フィールドのハッシュマップ
     *                     Key=フィールド名,Value=DataSetFieldオブジェクト
     * @return 書類集合
     */
    private DataSetFile[] process02(
        File[] file,
        HashMap hashMapField) {

        // Files that fail to read, return no alive-record array, or have no fields are dropped.
        ArrayList arrayList = new ArrayList(file.length);

        //全要素のループ
        for (int index = 0; index < file.length; index ++) {
            DataSetFile dataSetFile = process03(file[index], hashMapField);
            if (dataSetFile != null) {
                arrayList.add(dataSetFile);
            }
        }

        // Null, rather than an empty array, tells process01 that nothing was usable.
        if (arrayList.isEmpty()) {
            return (null);
        } else {
            Object[] obj = arrayList.toArray();
            DataSetFile[] dataSetFile = new DataSetFile[obj.length];
            System.arraycopy(obj, 0, dataSetFile, 0, obj.length);
            // This sort decides the feature codes: the first file in name order gets 100010, the
            // next 100020, and so on in processSaveMain0.
            Arrays.sort(dataSetFile);
            return (dataSetFile);
        }
    }

    /**
     * ファイル単体を読み込み、フィールド情報を作成する。
     *
     * @param file ファイル
     * @param hashMapField フィールドのハッシュマップ
     *                     Key=フィールド名,Value=DataSetFieldオブジェクト
     */
    private DataSetFile process03(File file, HashMap hashMapField) {

        SHPData shpData = SHPReadAction.readShpFile(
                file,
                false,
                appMediator);
        // A null read result skips this file, and process02 moves on to the next one.
        if (shpData == null) {
            return (null);
        }
        // Only alive records are scanned for values. A null array skips the file. An empty array
        // still yields a DataSetFile, whose fields then add no values.
        SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        if (shpRecord == null) {
            return (null);
        }

        DBFData dbfData = shpData.getDbfData();
        String[] fieldName = dbfData.getFieldNames();
        char[] fieldType = dbfData.getFieldType();
        int[] fieldLength = dbfData.getFieldLength();
        int[] decimalLength = dbfData.getDecimalLength();
        // Only fieldName is checked. The type, length and decimal arrays are indexed in step with
        // it, so they must be at least as long.
        if (fieldName == null || fieldName.length == 0) {
            return (null);
        }

        // Each file keeps its own copies of the layout arrays. The main CSV therefore shows each
        // file's own type and lengths, even when a same-named field in another file differs.
        DataSetFile dataSetFile = new DataSetFile(
            file,
            fieldName.clone(),
            fieldType.clone(),
            fieldLength.clone(),
            decimalLength.clone());

        //フィールドループを行う
        for (int indexField = 0; indexField < fieldName.length; indexField ++) {
            // The first file that contains a field name fixes that entry's type. Later files with
            // the same name add values but never change fieldType, which decides how getFieldValue
            // sorts.
            DataSetField dataSetField
                = (DataSetField) hashMapField.get(fieldName[indexField]);
            if (dataSetField == null) {
                dataSetField = new DataSetField(
                    fieldName[indexField],
                    fieldType[indexField]);
                hashMapField.put(fieldName[indexField], dataSetField);
            }

            //行ループ
            for (int index = 0; index < shpRecord.length; index ++) {
                // Every alive record's value for this field is offered to the entry. addFieldValue
                // discards empty strings, and the set keeps one copy of each distinct string.
                String str = shpRecord[index].getAttributeString(fieldName[indexField]);
                dataSetField.addFieldValue(str);
            }
        }

        return (dataSetFile);
    }

    /**
     * 品質定義部のファイルへの保存を行う。
     *
     * @param dataSetFile 書類集合
     * @param hashMapField フィールドのハッシュマップ
     * @param fileDirectory 品質定義ファイルを出力するフォルダ
     */
    private void processSaveMain0(
        DataSetFile[] dataSetFile,
        HashMap hashMapField,
        File fileDirectory) {

        // Opening the FileOutputStream creates or overwrites the file. A failure to open falls
        // into the FileNotFoundException branch and is reported as a warning, not thrown.
        File file = new File(fileDirectory, FILE_NAME_MAIN);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream
                = new BufferedOutputStream(fileOutputStream);
            PrintStream printStream = new PrintStream(bufferedOutputStream);

            // The fixed header holds an identifier line, the twelve-column title line, and comment
            // lines explaining the type numbers written in the fifth column.
            printStream.println("GCS,SHP_DEF,1");
            printStream.println("地物名,地物コード,フィールド名,"
                + "名称,型,長さ,以上,小数,以上,コード,フィールドなし,値が空白");
            printStream.println("//comment,,,,,,,,,,,,5(E)列の型=1:整数");
            printStream.println("//comment,,,,,,,,,,,,5(E)列の型=2:実数");
            printStream.println("//comment,,,,,,,,,,,,5(E)列の型=3:文字列");
            printStream.println("//comment,,,,,,,,,,,,5(E)列の型=4:コード（コードが整数で定義されている）");

            // Feature codes start at OBJECT_NUMBER_INIT and step by OBJECT_NUMBER_PITCH per file.
            // For example, three files get 100010, 100020 and 100030, in the sorted order from
            // process02.
            int objectNumber = OBJECT_NUMBER_INIT;
            for (int index = 0; index < dataSetFile.length; index ++) {
                processSaveMain1(
                    objectNumber,
                    hashMapField,
                    dataSetFile[index],
                    printStream);
                objectNumber += OBJECT_NUMBER_PITCH;
                // Refreshes the report display after each file's block is written.
                appMediator.showReportLastRow();
            }

            // Closing flushes the buffered stream. The save is reported only if every step up to
            // here completes without an exception.
            printStream.close();

            landReport.reportSave(file);
        } catch (FileNotFoundException fe) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath()
                + "の保存でFileNotFoundExceptionが発生しました");
        } catch (Exception e) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath()
                + "の保存で何らかのエラーが発生しました");
        }
    }

    /**
     * 品質定義部のファイルへの保存（ファイル毎のサブルーチン）を行う。
     *
     * @param objectNumber 地物コード
     * @param hashMapField フィールドのハッシュマップ
     * @param dataSetFile 書類集合
     * @param printStream プリントストリーム
     */
    private void processSaveMain1(
        int objectNumber,
        HashMap hashMapField,
        DataSetFile dataSetFile,
        PrintStream printStream) {

        String[] fieldName = dataSetFile.fieldName;
        char[] fieldType = dataSetFile.fieldType;
        int[] fieldLength = dataSetFile.fieldLength;
        int[] decimalLength = dataSetFile.decimalLength;

        // A blank line separates each file's block from the one before it.
        printStream.println();

        //フィールドループを行う
        for (int indexField = 0; indexField < fieldName.length; indexField ++) {

            //地物名
            if (indexField == 0) {
                // The feature name appears only on the first row of a block. Later rows begin with
                // a comma, which leaves the first column empty.
                printStream.print(
                    StringUtil.getBodyName(dataSetFile.fileOpenShp.getName()));
            }

            //地物コード
            printStream.print("," + objectNumber);

            //フィールド名
            printStream.print("," + fieldName[indexField]);

            //名称
            printStream.print("," + fieldName[indexField]);

            //型
            if (false) {
                printStream.print(",4");
            } else if (fieldType[indexField] == 'N') {
                // DBF type N maps to 1, F to 2 and C to 3. Any other letter is written as 3 and
                // logged through Chk.wrt.
                printStream.print(",1");
            } else if (fieldType[indexField] == 'F') {
                printStream.print(",2");
            } else if (fieldType[indexField] == 'C') {
                printStream.print(",3");
            } else {

                //想定外の型の場合は文字列型ということにする。

                Chk.wrt("SHPListupFieldInfo3Action::process01 fieldType["
                    + indexField + "]=" + fieldType[indexField]);

                printStream.print(",3");
            }

            //長さ
            printStream.print("," + fieldLength[indexField]);

            //以上
            printStream.print(",");

            //小数
            if (decimalLength[indexField] > 0) {
                // A decimal length of zero leaves this column empty. A length of 3 writes ",3".
                printStream.print("," + decimalLength[indexField]);
            } else {
                printStream.print(",");
            }

            //以上
            printStream.print(",");

            //コード
            printStream.print(",");
            // The code column gets the field name only when the merged entry for that name, across
            // all files, still counts as an integer code. For example, a first row for feature
            // roads with an integer code field ID of type N and length 10 reads
            // "roads,100010,ID,ID,1,10,,,,ID,,".
            DataSetField dataSetField
                = (DataSetField) hashMapField.get(fieldName[indexField]);
            if (dataSetField != null && dataSetField.isCodeInteger()) {
                printStream.print(dataSetField.fieldName);
            }

            //フィールドなし
            printStream.print(",");

            //値が空白
            printStream.print(",");

            //行終了
            printStream.println();
        }
    }

    /**
     * コード一般のファイルへの保存を行う。
     *
     * @param dataSetField フィールド集合
     * @param fileDirectory 品質定義ファイルを出力するフォルダ
     */
    private void processSaveCodeGeneral0(
        DataSetField[] dataSetField,
        File fileDirectory) {

        // Like the main file, this opens by creating or overwriting the file, and open failures
        // are reported as warnings.
        File file = new File(fileDirectory, FILE_NAME_CODE_GENERAL);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream
                = new BufferedOutputStream(fileOutputStream);
            PrintStream printStream = new PrintStream(bufferedOutputStream);

            //フィールドループを行う
            for (int indexField = 0;
                    indexField < dataSetField.length;
                    indexField ++) {

                // A field is written here only if processNotCode left it flagged, it has at least
                // one value, and every one of its values is an integer.
                if (!dataSetField[indexField].isCodeInteger()) {

                    continue;
                }

                // getFieldValue returns the values in order. Type N fields are sorted through
                // SortDouble.sort; all others are sorted as Strings, where "10" comes before "2".
                String[] value = dataSetField[indexField].getFieldValue();
                if (value == null || value.length == 0) {

                    continue;
                }

                String fieldName = dataSetField[indexField].fieldName;
                // Each code field starts with a "name,name" row, followed by one ",value,value"
                // row per distinct value. For example, field KIND with values 1 and 2 gives
                // "KIND,KIND", ",1,1" and ",2,2".
                printStream.println(fieldName + "," + fieldName);

                //値のループを行う
                for (int index = 0; index < value.length; index ++) {
                    printStream.println("," + value[index] + "," + value[index]);
                }
            }
            printStream.close();

            landReport.reportSave(file);
        } catch (FileNotFoundException fe) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath()
                + "の保存でFileNotFoundExceptionが発生しました");
        } catch (Exception e) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath()
                + "の保存で何らかのエラーが発生しました");
        }
    }

    /**
     * コード地物別定義のファイルへの保存を行う。
     * ファイルは空のまま作成する。
     *
     * @param fileDirectory 品質定義ファイルを出力するフォルダ
     */
    private void processSaveCodeFeature0(
        File fileDirectory) {

        // Opening and closing the stream without writing anything leaves an empty file and
        // replaces any earlier content.
        File file = new File(fileDirectory, FILE_NAME_CODE_FEATURE);

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream
                = new BufferedOutputStream(fileOutputStream);
            PrintStream printStream = new PrintStream(bufferedOutputStream);

            printStream.close();

            landReport.reportSave(file);
        } catch (FileNotFoundException fe) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath()
                + "の保存でFileNotFoundExceptionが発生しました");
        } catch (Exception e) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath()
                + "の保存で何らかのエラーが発生しました");
        }
    }

    /**
     * フィールド集合の内、コードでないフィールドがある場合には、
     * コードでないフラグを下ろす。
     *
     * @param dataSetField フィールド集合
     */
    private void processNotCode(DataSetField[] dataSetField) {

        if (dataSetField == null) {
            return;
        }

        // Nothing changes unless the dialog option is on and the prefix text is non-empty;
        // otherwise every field keeps isFieldCode true.
        if (shpListupFieldInfo3Dialog.isNotCodePrefix()) {
            String prefix = shpListupFieldInfo3Dialog.getdNotCodePrefix();
            if (prefix == null || prefix.length() <= 0) {
                return;
            }
            // The prefix text is split with StringUtil.parseSpaceToStrinng. Each resulting prefix
            // is echoed to the report before matching, and matches are reported in field-name
            // order.
            String[] prefixArray = StringUtil.parseSpaceToStrinng(prefix);

            landReport.report(Reportable.REPORT,
                "コードではないフィールドの接頭辞");
            for (int index = 0; index < prefixArray.length; index++) {
                landReport.report(Reportable.REPORT,
                    "  " + prefixArray[index]);
            }

            landReport.report(Reportable.REPORT,
                "該当するフィールド名");

            //フィールドループ
            for (int indexField = 0;
                    indexField < dataSetField.length;
                    indexField++) {

                boolean isTarget = false;

                //接頭辞のループ
                for (int index = 0; index < prefixArray.length; index++) {
                    // indexOf equal to 0 means the field name starts with the prefix. For example,
                    // prefix ID matches ID_NO but not OBJ_ID. The first matching prefix ends the
                    // inner loop.
                    if (dataSetField[indexField].fieldName.indexOf(prefixArray[index]) == 0) {
                        isTarget = true;
                        break;
                    }
                }

                if (isTarget) {
                    landReport.report(Reportable.REPORT,
                        "  " + dataSetField[indexField].fieldName);
                    // Clearing the flag makes isCodeInteger return false for this field whatever
                    // its values. This keeps the field out of the code column and out of the
                    // code-general file.
                    dataSetField[indexField].isFieldCode = false;
                }
            }
        }
    }

    /**
     * このクラスは処理対象のファイル毎に1つ作成する。
     * ファイル名をキーにしてソートを行える。
     */
    private class DataSetFile implements Comparable {

        /**
         * 入力SHPファイル
         */
        File fileOpenShp;

        /**
         * ファイル名（拡張子を取り除いたもの）
         */
        String fileName;

        /**
         * フィールド名の配列
         */
        String[] fieldName;

        /**
         * フィールド型の配列
         */
        char[] fieldType;

        /**
         * フィールド長さの配列
         */
        int[] fieldLength;

        /**
         * フィールド小数点長さの配列
         */
        int[] decimalLength;

        /**
         * 地物集合のコンストラクタ。
         */
        DataSetFile(
            File fileOpenShp,
            String[] fieldName,
            char[] fieldType,
            int[] fieldLength,
            int[] decimalLength) {

            this.fileOpenShp = fileOpenShp;
            // The name is computed once here so that compareTo does not recompute it on every
            // comparison.
            this.fileName = StringUtil.getBodyName(fileOpenShp.getName());
            // The arrays are copied again, so later changes to the caller's arrays do not reach
            // this object.
            this.fieldName = fieldName.clone();
            this.fieldType = fieldType.clone();
            this.fieldLength = fieldLength.clone();
            this.decimalLength = decimalLength.clone();
        }

        /**
         * 地物集合をソートするために比較メソッドを定義する。
         *
         * @param object 自分以外の比較オブジェクト
         */
        public int compareTo(Object object) {

            DataSetFile a = this;
            DataSetFile b = (DataSetFile) object;

            // Files are ordered by that name only. Files with equal names in different folders
            // compare equal, and Arrays.sort, which is stable for objects, keeps them in listing
            // order.
            return (a.fileName.compareTo(b.fileName));
        }

    }

    //**************************************************************************

    /**
     * このクラスはフィールド毎に1つ作成する。
     * フィールド名をキーにしてソートを行える。
     */
    private class DataSetField implements Comparable {

        /**
         * フィールド名
         */
        String fieldName;

        /**
         * フィールド型
         */
        char fieldType;

        /** フィールド値集合 */
        HashSet hashSetFieldValue = new HashSet();

        /** コードフィールドかどうか（true=コードフィールドである） */
        boolean isFieldCode = true;

        /**
         * フィールド集合のコンストラクタ。
         */
        DataSetField(String fieldName, char fieldType) {

            this.fieldName = fieldName;
            // For a name found in several files, this is the type from the first file processed.
            this.fieldType = fieldType;
        }

        /**
         * フィールド値集合に値を追加する。
         */
        void addFieldValue(String fieldValue) {

            // Null and empty values are never stored, so a field whose values are all blank ends
            // with an empty set.
            if (fieldValue == null || fieldValue.length() == 0) {

                return;
            }

            if (hashSetFieldValue.contains(fieldValue)) {

                return;
            }

            // Strings are compared exactly, so "1" and "01" stay separate entries.
            hashSetFieldValue.add(fieldValue);
        }

        /**
         * コードが整数値かどうかを判定する。
         * コードとして、空白文字列が含まれる場合は無視する。
         *
         * @return コードが整数値の場合はtrue
         */
        boolean isCodeInteger() {

            // Returns false at once when processNotCode has cleared the flag.
            if (!isFieldCode) {

                return (false);
            }

            String[] value = getFieldValue();
            // Null from getFieldValue means there are no non-empty values, and such a field does
            // not count as a code.
            if (value == null) {
                return (false);
            }

            //判定回数
            int count = 0;

            //値のループを行う
            for (int index = 0; index < value.length; index ++) {

                if (value[index] == null || value[index].length() == 0) {

                    //当フィールドは無視する。
                    continue;
                }

                // One value failing StringUtil.isIntegerNumber rules out the whole field. For
                // example, values 1, 2 and A give false.
                if (!StringUtil.isIntegerNumber(value[index])) {

                    return (false);
                }
                count ++;
            }

            // count must be positive, so a field with no checked values is not treated as a code.
            if (count > 0) {

                return (true);
            } else {

                return (false);
            }
        }

        /**
         * フィールド値集合をつくる。
         *
         * @return フィールド値集合（1つ以上の値。見つからなければnull）
         */
        final String[] getFieldValue() {

            // Returns null instead of an empty array when there are no values; every caller checks
            // for it.
            if (hashSetFieldValue.isEmpty()) {

                return (null);
            }

            // A fresh array is built and sorted on every call. isCodeInteger and the save methods
            // therefore each pay for their own copy and sort.
            Object[] obj = hashSetFieldValue.toArray();
            String[] value = new String[obj.length];
            System.arraycopy(obj, 0, value, 0, obj.length);

            // Only type N uses SortDouble.sort. Every other type, including F, is sorted as
            // Strings.
            if (fieldType == 'N') {
                value = SortDouble.sort(value);
            } else {
                Arrays.sort(value);
            }

            return (value);
        }

        /**
         * フィールド集合をソートするために比較メソッドを定義する。
         *
         * @param object 自分以外の比較オブジェクト
         */
        public int compareTo(Object object) {

            DataSetField a = this;
            DataSetField b = (DataSetField) object;

            // Field names are map keys and so unique, which means no two entries compare equal.
            return (a.fieldName.compareTo(b.fieldName));
        }

    }

}
