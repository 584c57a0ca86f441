/*
 * Exports the DBF field layout of each chosen shapefile to a CSV file, or reads such a CSV and
 * writes new copies of the chosen shapefiles that use the new field layout. processDialog must
 * return true before process00 runs, and process01 then picks the export path (process10) or the
 * import path (process20) from the dialog's step choice. On export, process12 writes one row per
 * field: name, type, byte width and decimal places, with the COMMENT help text in a fifth column.
 * On import, readCsvFile turns rows into DataSet entries, createShpData builds the empty target,
 * and process21 copies geometry and attribute text into it by field position. The inherited
 * hasLicense flag becomes the evaluation flag passed to the writer, and measureCountAll,
 * measureCountCurrent and measureString0 track progress per file.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHPファイルのフィールド定義CSVファイルの入出力
 */
public class SHPChangeFieldInfoAction
    extends WelraTroAction
{
    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private static final String MENU_NAME = "フィールドの構成変更";

    /** 文字コード */
    private static final String ENCODING = "Windows-31J";
    
    /** コメント */
    private static final String[] COMMENT = new String[] {
        "メニュー「" + MENU_NAME + "」からの出力",
        "1列:フィールド名（文字列）",
        "2列:フィールドの型、C=文字列、N=整数・実数、F=実数（1文字）",
        "3列:フィールドのバイト数（整数、1から255まで）",
        "4列:小数点以下桁数(実数の場合、0か正の整数)",
        "5列:コメント",
    };
    

    /** ファイル変換ダイアログ */
    private SHPChangeFieldInfoDialog shpChangeFieldInfoDialog;


// メソッド
    
    /**
     * コンストラクタ
     */
    public SHPChangeFieldInfoAction(
        boolean overwrited,
        AppMediator appMediator
    )
    {
        // 親クラス
        super(MENU_NAME, overwrited, appMediator);
    }
    
    
    /**
     * ダイアログ処理を行う。
     * @return 続けて一括処理してよいときtrue
     */
    public boolean processDialog()
    {
        // ライセンス
        if (AppOpt.isLicenseOK()) hasLicense = true;
        // hasLicense is only ever set to true here, so a passed check stays in force. A missing
        // license only warns and the run goes on; process21 later turns the false flag into the
        // isEval argument of the writer.
        if (!hasLicense)
        {
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
            hasLicense = false;
            // 処理は続行
        }
        
        // 親コンポーネント
        LandFrame landFrame = appMediator.getLandFrame();

        // ダイアログのインスタンスを生成
        if (shpChangeFieldInfoDialog == null)
        {
            // The dialog is built, packed and centred only on first use; later runs just
            // re-initialize it, so it keeps its size and position.
            shpChangeFieldInfoDialog = new SHPChangeFieldInfoDialog(menuName, appMediator);
            shpChangeFieldInfoDialog.initialize();
            shpChangeFieldInfoDialog.pack();
            shpChangeFieldInfoDialog.setLocationToCenter(landFrame);
        }
        else
        {
            shpChangeFieldInfoDialog.initialize();
        }
        
        // ダイアログを表示
        shpChangeFieldInfoDialog.setVisible(true);
        // Cancel returns false so the batch step is skipped; process01 reads the choices left in
        // this dialog, so it depends on this having run first.
        if (!shpChangeFieldInfoDialog.isOK()) return false;
        
        // 続けて処理する
        return true;
    }


    /**
     * 処理を実行する。
     * @param checkInfo infoセクション
     * @param subInfo 個別のsubInfoセクション
     * @param searchRect 検索する矩形
     * @return 常にtrue
     */
    public boolean process00(CheckInfo checkInfo, CheckInfo subInfo, Rect3d searchRect)
    {
        // The result of process01 is ignored, so this always reports success.
        process01(checkInfo, subInfo, searchRect);
        
        return true;
    }

    
    /**
     * ダイアログで選ばれた処理に振り分ける
     * @param checkInfo infoセクション
     * @param subInfo 個別のsubInfoセクション
     * @param searchRect 検索する矩形
     * @return 常にtrue
     */
    public boolean process01(CheckInfo checkInfo, CheckInfo subInfo, Rect3d searchRect)
    {
        // isStep0 selects SHP to CSV; any other dialog state is treated as CSV to SHP.
        if (shpChangeFieldInfoDialog.isStep0())
        {
            process10(checkInfo, subInfo);
        }
        else
        {
            process20(checkInfo, subInfo);
        }
        
        return true;
    }
    
    
    /**
     * 「SHP→fdl CSV」計算
     * @param checkInfo infoセクション
     * @param subInfo 個別のsubInfoセクション
     */
    private void process10(CheckInfo checkInfo, CheckInfo subInfo)
    {
        // SHPファイル
        File[] openShpFile = shpChangeFieldInfoDialog.getOpenShp();
        // No selection ends the run with no message, unlike a missing folder, which warns.
        if (openShpFile == null) return;
        
        // 保存するCSVファイルのフォルダ
        String saveCsv = shpChangeFieldInfoDialog.getSaveCsv();
        if (saveCsv == null || saveCsv.length() == 0) return;
        File saveCsvDirectory = new File(saveCsv);
        // Only existence is checked; the path serves as the parent folder of every CSV written by
        // process11.
        if (!saveCsvDirectory.exists()) {
            appMediator.showWarningDialog("フォルダ[" + saveCsvDirectory.getAbsolutePath() + "]がありません");
            return;
        }
        
        // メッセージ
        measureCountAll = openShpFile.length;
        // measureCountCurrent is zero-based while measureString0 counts from one, e.g. the second
        // of three files gives index 1 and "2/3 name.shp".
        for (int i = 0; i < openShpFile.length; ++i)
        {
            measureCountCurrent = i;
            measureString0 = (i + 1) + "/" + openShpFile.length + " " + openShpFile[i].getName();
            process11(openShpFile[i], saveCsvDirectory);
        }
    }


    /**
     * 「SHP→fdl CSV」計算
     * @param shpFile 開くSHPファイル
     * @param saveCsvDirectory 保存するCSVファイルのフォルダ
     */
    private void process11(File shpFile, File saveCsvDirectory)
    {
        // 保存CSVファイルの設定
        String body = StringUtil.getBodyName(shpFile.getName());
        // The CSV name is StringUtil.getBodyName of the shapefile name plus ".csv";
        // FileOutputStream truncates any existing file of that name.
        File saveCsvFile = new File(saveCsvDirectory, body + ".csv");
        String saveCsvFilePath = saveCsvFile.getAbsolutePath();
        
        // 保存
        try
        {
            FileOutputStream fileOutputStream = new FileOutputStream(saveCsvFile);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // Written in ENCODING so readCsvFile, which reads with the same charset, can load it
            // back; autoflush is off, so the buffered text reaches the file when the stream is
            // closed.
            PrintStream printStream = new PrintStream(bufferedOutputStream, false, ENCODING);
            
            // 保存内容を作成する
            process12(shpFile, printStream);
            
            // 閉じる
            printStream.close();
            landReport.report(Reportable.REPORT, saveCsvFilePath + "を保存しました");
            appMediator.setDirectory(new File(saveCsvFilePath), 289, "csv");
        }
        catch (FileNotFoundException e)
        {
            // Each failure is both logged to the report and shown as a dialog, and the loop in
            // process10 goes on to the next file.
            landReport.report(Reportable.WARNING, saveCsvFilePath + "の保存でFileNotFoundExceptionが発生しました");
            appMediator.showWarningDialog(saveCsvFilePath + "の保存でFileNotFoundExceptionが発生しました");
        }
        catch (Exception e)
        {
            // Also catches UnsupportedEncodingException from the PrintStream constructor and
            // runtime errors thrown inside process12.
            landReport.report(Reportable.WARNING, saveCsvFilePath + "の保存で何らかのエラーが発生しました");
            appMediator.showWarningDialog(saveCsvFilePath + "の保存で何らかのエラーが発生しました");
        }
    }


    /**
     * 「SHP→fdl CSV」計算
     * @param shpFile 開くSHPファイル
     * @param printStream 保存するストリーム
     */
    private void process12(File shpFile, PrintStream printStream)
    {
        // SHPファイルを読み込む
        SHPData shpData = SHPReadAction.readShpFile(shpFile, false, appMediator);
        // An unreadable shapefile, no live records or no fields make process12 return without
        // writing rows; process11 still closes the stream and reports the file as saved.
        if (shpData == null) return;
        
        SHPRecord[] recordSrc = shpData.getRecordArrayAlive();
        // A null live-record array ends the export before any field is read.
        if (recordSrc == null) return;
        
        // DBFのフィールド構成を読み込む
        DBFData dbfData = shpData.getDbfData();
        String[] fieldName = dbfData.getFieldNames();
        if (fieldName == null || fieldName.length == 0) return;
        // The type, width and decimal arrays are indexed in step with fieldName, so each must be
        // at least as long.
        char[] fieldType = dbfData.getFieldType();
        int[] widthSrc = dbfData.getFieldLength();
        int[] place = dbfData.getDecimalLength();
        
        // フィールドごとに1行出力する (名前、型、バイト数、小数点以下桁数)
        for (int fieldIndex = 0; fieldIndex < fieldName.length; ++fieldIndex)
        {
            // Column order matches readCsvFile: 0 name, 1 type character, 2 byte width, 3 decimal
            // places; the fifth column is help text and is never read back.
            printStream.print(fieldName[fieldIndex]);
            printStream.print("," + fieldType[fieldIndex]);
            printStream.print("," + widthSrc[fieldIndex]);
            printStream.print("," + place[fieldIndex]);
            
            // コメント欄に記録
            if (fieldIndex < COMMENT.length) printStream.print("," + COMMENT[fieldIndex]);
            
            printStream.println();
        }
        
        // コメント欄に記録。フィールド数が少ないとき
        for (int fieldIndex = fieldName.length; fieldIndex < COMMENT.length; ++fieldIndex)
        {
            // With fewer fields than COMMENT lines, the remaining text goes on rows with four
            // empty columns, e.g. 2 fields give four such rows for COMMENT entries 2 to 5.
            // readCsvFile stops at the first row whose name is empty, so these rows are never
            // taken as fields.
            printStream.println(",,,," + COMMENT[fieldIndex]);
        }
    }
    
    
    /**
     * 「fdl CSV → SHP」計算
     * @param checkInfo infoセクション
     * @param subInfo 個別のsubInfoセクション
     */
    private void process20(CheckInfo checkInfo, CheckInfo subInfo)
    {
        // SHPファイル
        File[] openShpFile = shpChangeFieldInfoDialog.getOpenShp();
        // Empty selections end the run silently; only missing paths get a warning dialog.
        if (openShpFile == null) return;

        // 開くCSVファイル
        String openCsv = shpChangeFieldInfoDialog.getOpenCsv();
        if (openCsv == null || openCsv.length() == 0) return;
        File fileCsv = new File(openCsv);
        if (!fileCsv.exists())
        {
            appMediator.showWarningDialog("CSVファイル[" + fileCsv.getAbsolutePath() + "]がありません");
            return;
        }
        
        // CSVファイルを読み込む
        DataSet[] dataSet = readCsvFile(fileCsv);
        // readCsvFile has already reported why it returned null, so no further message is needed
        // here.
        if (dataSet == null) return;
        
        // 保存SHPファイル
        String saveShp = shpChangeFieldInfoDialog.getSaveShp();
        if (saveShp == null || saveShp.length() == 0) return;
        File fileShp = new File(saveShp);
        // The save path must exist; each output file is placed in it under the source shapefile's
        // name.
        if (!fileShp.exists())
        {
            appMediator.showWarningDialog("フォルダ[" + fileShp.getAbsolutePath() + "]がありません");
            return;
        }
        
        // 処理
        measureCountAll = openShpFile.length;
        // The CSV is parsed once and the same DataSet array is applied to every selected
        // shapefile.
        for (int i = 0; i < openShpFile.length; ++i)
        {
            measureCountCurrent = i;
            measureString0 = (i + 1) + "/" + openShpFile.length + " " + openShpFile[i].getName();
            process21(openShpFile[i], dataSet, fileShp);
        }
    }


    /**
     * 「fdl CSV → SHP」計算
     * @param srcSHPFile 開くSHPファイル
     * @param dataSet 新しいフィールド構成
     * @param saveSHPDir 保存先ディレクトリ
     */
    private void process21(File srcSHPFile, DataSet[] dataSet, File saveSHPDir)
    {
        // SHPファイルを読み込む
        SHPData srcSHP = SHPReadAction.readShpFile(srcSHPFile, false, appMediator);
        if (srcSHP == null) return;
        
        SHPRecord[] srcRecord = srcSHP.getRecordArrayAlive();
        if (srcRecord == null) return;
        
        // 互換性チェック
        DBFData srcDBF = srcSHP.getDbfData();
        String[] srcFieldName = srcDBF.getFieldNames();
        // A file is converted only when its field count equals the number of CSV rows; otherwise
        // it is skipped with no report. Fields are matched by position, not name, so CSV row 1
        // defines the new name, type and width of source field 1.
        if (srcFieldName.length != dataSet.length) return;
        
        Chk.wrt("SHPChangeFieldInfoAction::process21 match " + srcSHPFile.getName());
        
        // データを作成する
        SHPData saveSHP = createShpData(srcSHP, dataSet, saveSHPDir);
        
        // DBFのフィールド構成を読み込む
        DBFData saveDBF = saveSHP.getDbfData();
        // Widths of the new layout, used below to flag values that will not fit.
        int[] saveWidth = saveDBF.getFieldLength();

        // SHPレコードを作成
        for (int index = 0; index < srcRecord.length; ++index)
        {
            // Each live source record becomes one new record, filled with geometry and attributes
            // before addRecord.
            SHPRecord saveRecord = saveSHP.createNewRecord();
            
            SHPElem[] srcElem = srcRecord[index].getShpElemsAlive();
            
            boolean isSrcEditable = true;
            for (int elemIndex = 0; elemIndex < srcElem.length; ++elemIndex)
            {
                // Polylines are rebuilt from a Polyline3d and points from their X, Y, Z and M
                // values, so every new element belongs to saveRecord rather than to the source
                // record.
                if (srcElem[elemIndex] instanceof SHPPolyline)
                {
                    Polyline3d point = ((SHPPolyline)srcElem[elemIndex]).createPolyline3d();
                    saveRecord.addElement(new SHPPolyline(point, isSrcEditable, true, saveRecord));
                }
                else if (srcElem[elemIndex] instanceof SHPPoint)
                {
                    SHPPoint shpPoint = (SHPPoint)srcElem[elemIndex];
                    saveRecord.addElement(new SHPPoint(
                        shpPoint.getCoordX(),
                        shpPoint.getCoordY(),
                        shpPoint.getCoordZ(),
                        shpPoint.getCoordM(),
                        isSrcEditable, true, saveRecord
                    ));
                }
                else
                {
                    // Any other element type abandons the whole file: records built so far are
                    // dropped and nothing is written or reported beyond the ErrorLog line.
                    ErrorLog.println("SHPChangeFieldInfoAction::process21 not support shape elem " + srcSHP.getShpScene());
                    return;
                }
            }
            // 情報を設定、フィールドのバイト数を超えるときは報告する
            for (int fieldIndex = 0; fieldIndex < dataSet.length; ++fieldIndex )
            {
                // Attribute text is read by the same position fieldIndex, so values follow the
                // positional field mapping.
                String fieldText = srcRecord[index].getAttributeString(fieldIndex);
                if (fieldText != null && fieldText.length() > 0)
                {
                    // getBytes uses the platform default charset, so the measured size depends on
                    // it; e.g. five characters at two bytes each give 10 bytes and exceed a width
                    // of 8. An oversize value is only reported and is still set unchanged.
                    byte[] bytes = fieldText.getBytes();
                    if (bytes.length > saveWidth[fieldIndex])
                    {
                        landReport.report(
                            Reportable.WARNING,
                            "保存する" + saveSHP.getFileName() + "の" + (fieldIndex + 1) + "番目のフィールドにセットする「"
                            + fieldText + "」のバイト数=" + bytes.length + "はフィールドのバイト数=" + saveWidth[fieldIndex] + "より大きいです"
                        );
                    }
                }
                // Null or empty text is passed on to setAttributeString without the size check.
                saveRecord.setAttributeString(fieldIndex, fieldText);
            }
            saveSHP.addRecord(saveRecord);
            
            // レコード番号を後から設定
            saveRecord.setRecordNumber(saveSHP.size());
        }
        
        // SHPファイルに保存
        boolean isEval = !hasLicense;
        // The writer is chosen by shape kind; any other kind logs an error and returns before the
        // PRJ copy and the final report.
        if (saveSHP.isPoly())
        {
            SHPWriteUtil.writeShpPoly(saveSHP.getFullName(), saveSHP, 0, -1, false, landReport, isEval);
        }
        else if (saveSHP.isPoint())
        {
            SHPWriteUtil.writeShpPoint(saveSHP.getFullName(), saveSHP, 0, -1, false, landReport, isEval);
        }
        else {
            ErrorLog.println("SHPChangeFieldInfoAction::process21 not support shape type " + srcSHP.getShpScene());
            return;
        }
        
        // 座標系
        PRJWriter.copyPrjFile(srcSHPFile, new File(saveSHP.getFullName()), landReport);
        
        // 終わり
        landReport.report(
            Reportable.REPORT,
            saveSHP.getFullName() + "を保存しました レコード数=" + saveSHP.getRecordSize()
        );
    }


    /**
     * 新しいSHPデータを作成する
     * @param srcSHP 元のSHPデータ
     * @param dataSet 新しいフィールド構成
     * @param saveSHPDir 保存先ディレクトリ
     * @return 新しいSHPデータ
     */
    private SHPData createShpData(SHPData srcSHP, DataSet[] dataSet, File saveSHPDir)
    {
        // 新しいフィールド名データ
        String[] fieldName = new String[dataSet.length];
        // Parallel arrays are filled index by index from dataSet, so field i of the new DBF is CSV
        // row i.
        char[] fieldType = new char[dataSet.length];
        int[] fieldLength = new int[dataSet.length];
        int[] decimalLength = new int[dataSet.length];
        int[] layer1 = new int[dataSet.length];
        int[] layer2 = new int[dataSet.length];
        for (int index = 0; index < dataSet.length; ++index)
        {
            fieldName[index] = dataSet[index].fieldName;
            fieldType[index] = dataSet[index].fieldType;
            fieldLength[index] = dataSet[index].fieldLength;
            decimalLength[index] = dataSet[index].decimalPlace;
            // Both layer arrays stay zero for every field.
            layer1[index] = 0;
            layer2[index] = 0;
        }
        
        // 新しいSHPデータを作成する
        File fileShp = new File(saveSHPDir, srcSHP.getFileName());
        // The new data keeps the source shape type, and its name and full path come from the
        // output folder plus the source file name; process21 writes to getFullName.
        SHPData shpData = new SHPData(
            srcSHP.getShapeType(),
            fileShp.getName(),
            fileShp.getAbsolutePath(),
            fieldName,
            fieldType,
            fieldLength,
            decimalLength,
            layer1,
            layer2,
            landReport
        );
        // Marked editable before process21 adds any records to it.
        shpData.setEditable();
        
        return shpData;
    }
    
    
    /**
     * フィールド名が一致するか
     * @param fieldNames0 一致させるフィールド名1
     * @param fieldNames1 一致させるフィールド名2
     * @return 一致するときtrue
     */
    private boolean isMatchFieldName(String[] fieldNames0, String[] fieldNames1)
    {
        // Arrays of different lengths never match.
        if (fieldNames0.length != fieldNames1.length) return false;
        
        // Order is ignored and each name only needs to appear somewhere in the other array, so
        // duplicates can match one entry, e.g. {a, a} against {a, b} returns true.
        for (int index0 = 0; index0 < fieldNames0.length; ++index0)
        {
            boolean match = false;
            for (int index1 = 0; index1 < fieldNames1.length; ++index1)
            {
                if (fieldNames0[index0].compareTo(fieldNames1[index1]) == 0)
                {
                    match = true;
                    break;
                }
            }
            if (!match) return false;
        }
        
        return true;
    }
    
    
    /**
     * CSVファイルを読み込む
     * @param fileCsv CSVファイル
     * @return 各フィールドの情報
     */
    private DataSet[] readCsvFile(File fileCsv)
    {
        // CSVファイルを読み込む
        if (!fileCsv.exists()) return null;
        // Read with the same ENCODING used when the CSV was exported.
        CSVData csvData = CSVData.readCsvFile(fileCsv, ENCODING, landReport);
        if (csvData == null) return null;
        
        // CSVの構造を読み込む
        final int rowSize = csvData.getRowCount();
        // A file with no rows is rejected with a warning.
        if (rowSize < 1)
        {
            landReport.report(
                Reportable.WARNING,
                fileCsv.getAbsolutePath() + "は" + rowSize + "行しかありません"
            );
            return null;
        }
        
        ArrayList<DataSet> arrayList = new ArrayList<DataSet>(rowSize);
        // Reading stops at the first row with fewer than four columns or an empty value in the
        // first four, and later rows are ignored. In an exported file the trailing help rows have
        // an empty name, so they end the read.
        for (int rowIndex = 0; rowIndex < rowSize; ++rowIndex)
        {
            // 列数が足りない
            if (csvData.getColumnCount(rowIndex) < 4) break;
            
            String nameString = csvData.getString(rowIndex, 0);
            String typeString = csvData.getString(rowIndex, 1);
            String typeLength = csvData.getString(rowIndex, 2);
            String placeString = csvData.getString(rowIndex, 3);
            
            // どれかが空白
            if (nameString == null || nameString.length() == 0) break;
            if (typeString == null || typeString.length() == 0) break;
            if (typeLength == null || typeLength.length() == 0) break;
            if (placeString == null || placeString.length() == 0) break;
            
            // ここにきたなら配列に追加
            DataSet dataSet = new DataSet(
                nameString,
                typeString.charAt(0),
                StringUtil.parseInt(typeLength),
                StringUtil.parseInt(placeString)
            );
            // Only the first character of the type text is kept; width and decimal places are
            // parsed with StringUtil.parseInt.
            arrayList.add(dataSet);
        }
        
        // 配列に変換
        if (arrayList.isEmpty())
        {
            landReport.report(
                Reportable.WARNING,
                fileCsv.getAbsolutePath() + "には有効な行がありません"
            );
            return null;
        }
        // toArray() without an argument returns Object[], so the entries are copied into a
        // DataSet[]; arraycopy checks each element's type as it copies.
        Object[] object = arrayList.toArray();
        DataSet[] csvDataSet = new DataSet[object.length];
        System.arraycopy(object, 0, csvDataSet, 0, object.length);
        
        // 最終確認の表示
        landReport.report(
            Reportable.REPORT,
            "フィールドの新しい並び"
        );
        // The new layout is listed in the report before any shapefile is written, so the user can
        // check the order used.
        for (int index = 0; index < csvDataSet.length; ++index)
        {
            landReport.report(
                Reportable.REPORT,
                "  " + (index + 1) + " フィールド名=「" + csvDataSet[index].fieldName
                + "」 タイプ=「" + csvDataSet[index].fieldType
                + "」 フィールド長=「" + csvDataSet[index].fieldLength
                + "」 小数点以下桁数=「" + csvDataSet[index].decimalPlace + "」"
            );
        }
        
        return csvDataSet;
    }


// メンバクラス
    
    /**
     * フィールドの構成情報、CSVファイルの1行
     */
    private class DataSet
    {
        /** フィールド名 */
        String fieldName;
        
        /** フィールドのタイプ、C、N、F */
        char fieldType;
        
        /** フィールド長 */
        int fieldLength;
        
        /** 小数点以下桁数 */
        int decimalPlace;
        
        /**
         * コンストラクタ
         * @param fieldName フィールド名
         * @param fieldType フィールドのタイプ、C、N、F
         * @param fieldLength フィールド長
         * @param decimalPlace 小数点以下桁数
         */
        DataSet(
            String fieldName,
            char fieldType,
            int fieldLength,
            int decimalPlace
        )
        {
            this.fieldName = fieldName;
            this.fieldType = fieldType;
            this.fieldLength = fieldLength;
            this.decimalPlace = decimalPlace;
        }
    }
}
