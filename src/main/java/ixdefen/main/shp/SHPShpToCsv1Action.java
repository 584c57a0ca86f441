/*
 * Converts every point shapefile in a chosen input folder into one CSV file each, with up to three
 * elevation columns sampled from TIN text tiles. processDialog gathers and checks the folder
 * settings, and then process00 runs the stages in order. process10 reads the shapefiles and gives
 * each point a temporary elevation array. process20 and process21 fill that array from each TIN
 * folder, and process30, process31 and process32 write the CSV files. The dialog field is shared
 * state: every stage reads its settings from it again, so the stages depend on processDialog
 * having created it first.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class SHPShpToCsv1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Used both as the menu label passed to the superclass and as the dialog title.
     */
    private static final String MENU_NAME = "シェープからCSV作成(TINからの標高値を付加)";

    //! 各ポイントに持たせる標高値の数 = TINフォルダの数
    private int ELEVATION_ARRAY_SIZE = 3;

    /**
     * Created on the first call to processDialog and reused afterwards, and the processing stages
     * read all their options from it.
     */
    private SHPShpToCsv1Dialog shpShpToCsv1Dialog;

    /**
     * コンストラクタ
     *
     * @param hasLicense
     * @param appMediator
     */
    public SHPShpToCsv1Action(boolean hasLicense, AppMediator appMediator) {

        // The license flag is handed to the superclass, and processDialog reads it back as the
        // inherited hasLicense field.
        super(MENU_NAME, hasLicense, appMediator);

    }

    @Override
    public boolean processDialog() {

        //ライセンス状態を再チェック
        if ( AppOpt.isLicenseOK() ) {

            // A license that becomes valid after construction is picked up here, so the warning
            // below is skipped on later runs.
            hasLicense = true;

        }

        //ライセンスのチェック
        if ( !hasLicense ) {

            // Processing is not stopped here, because this method still goes on to show the
            // dialog.
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");

        }

        //親フレームを取得
        LandFrame landFrame = appMediator.getLandFrame();

        //ダイアログがなければ作成
        if (shpShpToCsv1Dialog == null) {

            // Only the first call packs the dialog and centres it on the frame, while later calls
            // just re-initialise the existing instance.
            shpShpToCsv1Dialog = new SHPShpToCsv1Dialog(MENU_NAME, appMediator);

            //ダイアログを初期化
            shpShpToCsv1Dialog.initialize();

            //パックする
            shpShpToCsv1Dialog.pack();

            //親フレームの中心を計算して移動
            shpShpToCsv1Dialog.setLocationToCenter(landFrame);


        } else {

            //ダイアログを初期化
            shpShpToCsv1Dialog.initialize();

        }

        //! ダイアログを表示
        shpShpToCsv1Dialog.setVisible(true);

        //ＯＫかチェック
        if (shpShpToCsv1Dialog.isOK() == false) {

            // A cancelled dialog returns false before any folder checks run.
            return false;

        }

        //!------------------------------------------------------
        //! 入力フォルダが指定されているかチェック

        String openShp = shpShpToCsv1Dialog.getOpenShp();

        // A null path and an empty path are both treated as no folder selected.
        if (openShp == null || openShp.length() == 0) {

            appMediator.showWarningDialog("入力フォルダが指定されていません");

            return false;

        }

        File inputFolder = new File(openShp);

        //! 入力フォルダが存在しているかチェック
        if ( !inputFolder.exists() ) {

            appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");

            return false;

        }

        //! 入力フォルダがフォルダかチェック
        if ( !inputFolder.isDirectory() ) {

            appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");

            return false;

        }

        //! 入力フォルダにファイルが存在しているかチェック
        File[] inputShpFileArray = inputFolder.listFiles();

        // listFiles returns null when the folder cannot be read, so null is handled the same way
        // as an empty folder.
        if (inputShpFileArray == null || inputShpFileArray.length == 0) {

            appMediator.showWarningDialog("フォルダ[" + openShp + "]にファイルがありません");

            return false;

        }

        //---------------------------------------------------------
        //! 出力フォルダが指定されているかチェック

        String saveCsv = shpShpToCsv1Dialog.getSaveCsv();

        if (saveCsv == null || saveCsv.length() == 0) {

            appMediator.showWarningDialog("出力フォルダが指定されていません");

            return false;

        }

        //! 出力フォルダが存在しているかチェック
        File outputFolder = new File(saveCsv);

        if ( !outputFolder.exists() ) {

            appMediator.showWarningDialog("フォルダ[" + saveCsv + "]がありません");

            return false;

        }

        //! 出力フォルダがフォルダかチェック
        if ( !outputFolder.isDirectory() ) {

            appMediator.showWarningDialog("フォルダ[" + saveCsv + "]はフォルダではありません");

            return false;

        }

        // True is returned only when both folders exist and are directories and the input folder
        // lists at least one entry.
        return true;

    }

    @Override
    public boolean process00(CheckInfo docCheckInfo, CheckInfo viewCheckInfo, Rect3d modelSize) {

        // Whatever process01 finds, this method still reports success, because process01 reports
        // its problems to landReport and returns nothing.
        process01(docCheckInfo, viewCheckInfo, modelSize);

        return true;

    }

    /**
     * 第一段階の処理
     *
     * @param docCheckInfo
     * @param viewCheckInfo
     * @param modelSize
     */
    private void process01(CheckInfo docCheckInfo, CheckInfo viewCheckInfo,
            Rect3d modelSize) {

        //! 入力フォルダを取得
        String openShp = shpShpToCsv1Dialog.getOpenShp();

        // The path is read from the dialog again instead of being passed on, so it matches the
        // value that processDialog checked.
        File inputFolder = new File(openShp);

        //! 入力フォルダのShpファイルを取得
        File[] inputShpFileArray = SHPUtil.listupShpFiles(inputFolder, landReport);

        //! 入力フォルダにファイルがない場合（取得できない場合）は処理終了
        if (inputShpFileArray == null || inputShpFileArray.length == 0) {

            // This filtered list can be empty even though processDialog saw files, for example
            // when the folder holds no shapefiles, so the stage ends quietly.
            return;

        }

        //! 出力フォルダを取得
        String saveCsv = shpShpToCsv1Dialog.getSaveCsv();

        File outputFolder = new File(saveCsv);

        //! 小数点数以下の桁数を取得
        int decimalPlace = shpShpToCsv1Dialog.getDecimalPlace();

        //! 文字列をダブルクォーテーションで囲むかどうか
        boolean doubleQuotation = shpShpToCsv1Dialog.isDoubleQuotation();

        //! レポートを表示
        landReport.report(Reportable.REPORT, "入力フォルダ = " + inputFolder.getAbsolutePath());

        landReport.report(Reportable.REPORT, "小数点以下桁数 = " + decimalPlace);

        landReport.report(Reportable.REPORT,
                "テキストのフィールドの文字列をダブルクォーテーション「\"」で囲んで出力する = "
                + (doubleQuotation ? "on" : "off"));

        landReport.report(Reportable.REPORT, "出力フォルダ = " + outputFolder.getAbsolutePath());

        //! Shpファイルを読み込む
        SHPData[] shpArray = process10(inputShpFileArray);

        // A null result means no point shapefile was read, and process10 has already reported a
        // warning.
        if (shpArray == null) {

            return;

        }

        //! ３つのTINを読み込んで、標高値を取得する
        process20(shpArray);

        //! CSVファイルを出力する
        process30(shpArray);

    }

    /**
     * 入力フォルダのShpファイルを読み込む
     * @param inputShpFileArray
     * @return ポイントのShpデータの配列、なければnull
     */
    private SHPData[] process10(File[] inputShpFileArray) {

        // Non-point and unreadable files are skipped, so the list can end up shorter than the
        // input array.
        ArrayList<Object> shpDataArrayList = new ArrayList<Object>(inputShpFileArray.length);

        //! 読み込む
        for (int ii = 0; ii < inputShpFileArray.length; ii++) {

            SHPData shpData = SHPReadAction.readShpFile(inputShpFileArray[ii], appMediator);

            if (shpData == null) {

                // Unreadable files go only to the error log and not to the report, and the loop
                // moves on to the next file.
                ErrorLog.println("SHPShpToCsv1Action::process10 cannot read " + inputShpFileArray[ii]);

                continue;

            }

            //ポイントのシェープファイルでなければスキップ
            if (shpData.isPoint() == false) {

                landReport.report(Reportable.ATTENTION,
                        inputShpFileArray[ii].getAbsolutePath()
                        + "はポイントのシェープファイルではないので、対象外です");

                continue;

            }

            SHPPoint[] shpPointArray = shpData.getPointArray();

            if (shpPointArray != null) {

                for (int jj = 0; jj < shpPointArray.length; jj++) {

                    //! shpPointの作業領域に配列を作成する
                    double[] elevationArray = new double[ELEVATION_ARRAY_SIZE];

                    //! 初期化
                    for (int kk = 0; kk < ELEVATION_ARRAY_SIZE; kk++) {

                        // -999.0 marks a slot with no elevation yet, and process32 leaves the cell
                        // empty for any value that is not above it.
                        elevationArray[kk] = -999.0;

                    }

                    //! shpPointの作業領域に設定する
                    shpPointArray[jj].setTemporary(elevationArray);

                }

            }

            shpDataArrayList.add(shpData);

        }

        //! ポイントのシェープファイルを読み込まなかったらメッセージを出して無条件にリターン
        if (shpDataArrayList.isEmpty() == true) {

            landReport.report(Reportable.WARNING,
                    "入力フォルダのシェープファイルにポイントのシェープファイルはありません");

            // Returning null instead of an empty array lets process01 stop before the TIN and CSV
            // stages run.
            return null;

        }

        //! 配列に変換
        Object[] objectArray = shpDataArrayList.toArray();

        SHPData[] shpArray = new SHPData[objectArray.length];

        // toArray returns Object[], so the elements are copied into a typed SHPData array.
        System.arraycopy(objectArray, 0, shpArray, 0, objectArray.length);

        return shpArray;

    }

    /**
     * ３つのTINを読み込んで、標高値を取得する
     * @param shpArray
     */
    private void process20(SHPData[] shpArray) {

        //! 各標高値むけに標高値を取得する
        for (int indexFolder = 0; indexFolder < ELEVATION_ARRAY_SIZE; indexFolder++) {

            //! フォルダを取得する
            String tinFolderName = shpShpToCsv1Dialog.getOpenTinTxt(indexFolder);

            // An empty slot in the dialog leaves that elevation index at -999.0, which becomes an
            // empty CSV column.
            if (tinFolderName == null || tinFolderName.length() == 0) {

                //指定がない場合は何もせずにスキップ
                continue;

            }

            File tinFolder = new File(tinFolderName);

            if (tinFolder.exists() == false) {

                landReport.report(Reportable.WARNING,
                        "TINのフォルダ「" + tinFolder.getAbsolutePath() + "」がありません");

                continue;

            }

            //TINのtxtファイルのリストアップ
            File[] txtFiles = TXTFileUtil.listupTxtFiles(tinFolder, landReport);

            //txtファイルがない場合はスキップ
            if (txtFiles == null) {

                // Only a null list is treated as missing, and an empty array simply runs the file
                // loop zero times.
                landReport.report(Reportable.WARNING,
                        "TINのフォルダ「" + tinFolder.getAbsolutePath() + "」に.txtファイルがありません");

                continue;

            }

            //進度ウィンドウに表示
            measureString0 = indexFolder + 1 + " / " 
                + ELEVATION_ARRAY_SIZE
                + " TINのフォルダ " + tinFolder.getAbsolutePath();

            // For example, folder index 0 with 12 files shows "1 / 3 TINのフォルダ ..." and counts
            // progress from 0 to 11. The int addition runs before the string concatenation, which
            // is why the 1 appears.
            measureCountAll = txtFiles.length;

            for (int indexFile = 0; indexFile < txtFiles.length; indexFile++) {

                measureCountCurrent = indexFile;

                //進度ウィンドウに表示
                measureString1 = indexFile + 1 + " / "
                    + txtFiles.length
                    + " " + txtFiles[indexFile].getName();

                //TIN フォルダからファイルを読み込んで、標高値を読み込む
                process21(shpArray, indexFolder, txtFiles[indexFile]);

            }

        }

    }

    /**
     * TIN フォルダからファイルを読み込んで、標高値を読み込む
     * @param shpArray
     * @param indexFolder
     * @param txtFile
     */
    private void process21(SHPData[] shpArray, int indexFolder, File txtFile) {

        //! TINを読み込む
        TriPointTile tile = TINTxtReader.createTriPointTile(txtFile, landReport);

        //読み込めない場合は何もしない
        if (tile == null) {

            // An unreadable tile is skipped without a message here, since the reader is given
            // landReport.
            return;

        }

        // One Point3d is reused for every query: x and y are overwritten for each point, and z is
        // read only after a true result.
        Point3d testPoint = new Point3d();

        //! Shpデータ単位のループ
        for (int ii = 0; ii < shpArray.length; ii++) {

            //! ポイントの配列を取得する
            SHPPoint[] shpPointArray = shpArray[ii].getPointArray();

            if (shpPointArray != null) {

                //! ポイント単位で読み込むループ
                for (int jj = 0; jj < shpPointArray.length; jj++) {

                    //! 座標を設定する
                    testPoint.x = shpPointArray[jj].getCoordX();

                    testPoint.y = shpPointArray[jj].getCoordY();

                    //! TINから標高値を設定する
                    if (tile.getElevationOnTin(testPoint) == true) {

                        //! shpPointの作業領域に設定する
                        double[] elevationArray = (double[]) shpPointArray[jj].getTemporary();

                        // The array is the same one that process10 attached, so this write is what
                        // process32 later prints.
                        elevationArray[indexFolder] = testPoint.z;

                        //! レポートを出力
                        Chk.wrt("SHPShpToCsv1Action::process21 set elevation indexFolder="
                                + indexFolder + " ii="
                                + ii + " jj="
                                + jj + " "
                                + txtFile.getName());

                    }

                }

            }

        }

    }

    /**
     * CSVファイルを出力する
     * @param shpArray
     */
    private void process30(SHPData[] shpArray) {

        //! 出力フォルダを取得する
        String outputFolderName = shpShpToCsv1Dialog.getSaveCsv();

        // The output folder is checked again here, because this stage can be reached without the
        // checks in processDialog.
        if (outputFolderName == null || outputFolderName.length() == 0) {

            //指定がない場合は何もしない
            return;

        }

        File outputFolder = new File(outputFolderName);

        if (outputFolder.exists() == false) {

            landReport.report(Reportable.WARNING,
                    "出力先のフォルダ「" + outputFolder.getAbsolutePath() + "」がありまえん");

            return;

        }

        //! Shpデータごとに出力するループ
        for (int ii = 0; ii < shpArray.length; ii++) {

            //! Shp=CSVファイルを保存する
            process31(shpArray[ii], outputFolder);

        }

    }

    /**
     * Shp=CSVファイルを保存する
     */
    public boolean process31(SHPData shpData, File outputFolder) {

        //! 出力CSVファイル名を作成
        String fileBodyName = StringUtil.getBodyName(shpData.getFileName());

        // The CSV takes the shapefile's body name, so input a.shp becomes a.csv in the output
        // folder. FileOutputStream replaces any existing file of that name.
        File outputFile = new File(outputFolder, fileBodyName + ".csv");

        //! PrintStreamのストリームを開く
        PrintStream printStream;

        try {

            FileOutputStream fileOutputStream = new FileOutputStream(
                    outputFile);

            //! バッファにFileOutputStreamを 取り込む
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                    fileOutputStream);

            // The PrintStream wraps a buffered stream, so nothing may reach the disk until the
            // close below flushes it.
            printStream = new PrintStream(bufferedOutputStream);

        } catch (FileNotFoundException exception) {

            //例外エラーを表示
            landReport.report(
                    Reportable.WARNING,
                    outputFile.getAbsolutePath()
                    + "を保存のため開くことができません");

            return false;

        } catch (IOException exception) {

            //例外エラーを表示
            landReport.report(
                    Reportable.WARNING,
                    outputFile.getAbsolutePath()
                    + "保存でエラーが発生しました");

            return false;

        }

        // The stream is closed only after process32 returns normally.
        int outLine = process32(shpData, printStream);

        //! PrintStreamをクローズする
        printStream.close();

        //! ログを書く
        landReport.reportSave(outputFile, "行数=" + outLine);

        return true;

    }

    /**
     * CSV 行単位で出力する。 X(東西),Y(南北),各標高値,レコード番号,各フィールド値
     * @return 行数
     */
    public int process32(SHPData shpData, PrintStream printStream) {

        // Starting at 1 counts the title row in the returned total.
        int lineCount = 1;

        shpData.isPoint();

        //! タイトルを追加
        String buf = "X(東西),Y(南北)";

        //! 各標高値のタイトルを追加
        for (int indexFolder = 0; indexFolder < ELEVATION_ARRAY_SIZE; indexFolder++) {

            //! 名前を取得する
            String columnName = shpShpToCsv1Dialog.getColumnName(indexFolder);

            //名前がない場合 = カンマのみ
            if (columnName == null) {

                // A missing column name still adds a comma, so the title row keeps the same number
                // of columns as the data rows.
                buf += ",";
                continue;

            }

            buf += "," + columnName;

        }

        //! レコード番号のタイトルを追加
        buf += ",レコード番号";

        //! dbfのタイトルを追加
        DBFData dbfData = shpData.getDbfData();

        // These names set the number and order of the attribute columns, and the per-field flag
        // array below is indexed the same way.
        String[] dbfTitleArray = dbfData.getFieldNames();

        for (int ii = 0; ii < dbfTitleArray.length; ii++) {

            buf += "," + dbfTitleArray[ii];

        }

        //! タイトル行を出力
        printStream.println(buf);

        //--------------------------------------------------------------

        //! 各列のフラグ = 文字列の場合はダブルクォーテーションで囲むための
        boolean[] isDoubleQuotationArray = new boolean[dbfTitleArray.length];

        for(int ii = 0; ii < isDoubleQuotationArray.length; ii++) {

            isDoubleQuotationArray[ii] = false;

        }

        //　文字列をダブルクォーテーションで囲むかどうか?
        boolean isDoubleQuotation = shpShpToCsv1Dialog.isDoubleQuotation();

        // Only type 'C' (character) fields are marked for quoting, so numeric fields stay unquoted
        // even when the option is on.
        if(isDoubleQuotation == true) {

            char[] filedTypeArray = dbfData.getFieldType();

            for(int ii = 0; ii < filedTypeArray.length; ii++) {

                //文字型のフィールド
                if(filedTypeArray[ii] == 'C') {

                    isDoubleQuotationArray[ii] = true;

                }

            }

        }

        //--------------------------------------------------------------

        SHPPoint[] shpPointArray = shpData.getPointArray();

        int decimalPlace = shpShpToCsv1Dialog.getDecimalPlace();

        int recordId = 1;

        // Progress for this file counts points, replacing the TIN file count left over from
        // process20.
        measureCountAll = shpPointArray.length;

        for (int recordIndex = 0; recordIndex < shpPointArray.length; recordIndex++) {

            measureCountCurrent = recordIndex;

            //! dbf情報を取得
            String[] recordArray = shpPointArray[recordIndex].getShpRecord().getFieldValues();

            //! 行単位の処理
            StringBuffer lineText = new StringBuffer();

            //! 東西
            double coordX = shpPointArray[recordIndex].getCoordX();

            // X and Y are both formatted with the number of decimal places chosen in the dialog.
            lineText.append(Fmt.fmt(coordX, decimalPlace));

            lineText.append(",");

            //! 南北
            double coordY = shpPointArray[recordIndex].getCoordY();

            lineText.append(Fmt.fmt(coordY, decimalPlace));

            //--------------------------------------------

            double[] elevationArray = (double[]) shpPointArray[recordIndex].getTemporary();

            //! 各標高値を加算
            for (int indexFolder = 0; indexFolder < elevationArray.length; indexFolder++) {
                // A comma is always added before each elevation, so a missing value leaves an
                // empty cell: with elevations 12.5, -999.0 and 8.0 at 2 places, the row reads
                // ",12.50,,8.00".
                lineText.append(",");

                //標高値が取得できていない(-999.0)場合は出力しない
                if (elevationArray[indexFolder] > -999.0) {

                    // Only values strictly above -999.0 are written, so a real elevation of
                    // exactly -999.0 or lower would also come out empty.
                    lineText.append(Fmt.fmt(elevationArray[indexFolder], decimalPlace));

                }

            }

            //--------------------------------------------

            //! レコード番号
            lineText.append("," + recordId);

            //! 各フィールド値を追加
            for (int jj = 0; jj < recordArray.length; jj++) {

                String str = recordArray[jj];

                //ヌルの場合は空文字に変換
                if (str == null) {

                    // A null field value becomes an empty string, so a quoted character field is
                    // written as "" rather than the text null.
                    str = "";

                }
                
                //ダブルクォーテーションが必要な場合
                if(isDoubleQuotationArray[jj] == true) {
                
                    //両脇にダブルクォーテーションを入れる
                    str = "\"" + str + "\"";
                    
                }
                

                lineText.append("," + str);

            }

            //! 行を出力
            printStream.println(lineText.toString());

            recordId++;

            lineCount++;

        }

        // The result is the title row plus one line per point, for example 6 when there are 5
        // points.
        return lineCount;

    }
}
