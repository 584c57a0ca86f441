/*
 * Finds, for each reference point listed in a CSV file, the nearest LAS point cloud point measured
 * in the horizontal plane, then writes the CSV back out with that point appended. A dialog
 * collects up to two LAS inputs (single files or folders), the source CSV, the output CSV and an
 * optional conversion of LAS coordinates to a plane rectangular system. The run goes process00 →
 * process01 → process02 → process03 → process04. Inside process04, LASReader calls processLasPoint
 * once per point, and each call updates every data row's DataSet. The DataSet array is held in a
 * field only while the LAS files are being read, so processLasPoint must not be called outside
 * process04.
 */
package ixdefen.main.las;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/*
 *  [1]  LAS 3次元点群          LP
 *  [2]  CSV                    CSV
 *
 *  あらかじめ [2]の全行を DataSet オブジェクトとしてセットして配列に保持しておく。
 *
 *    LPファイル群 loopo {
 *      LPファイル loopi {
 *        点 loopk {
 *          CSV loopj {
 *          }
 *        }
 *      }
 *    }
 *
 */
public class LASGetNearistPoint0Action extends WelraTroAction implements LASContainer {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "最も近いポイントを調べる";

    /**
     * Radius of the circle drawn around each reference point when the CSV rows are added to the
     * control CheckInfo in processOpenCsv.
     */
    private static final double RADIUS_1                = 1.0;

    // CSVの列数を12列に統一する
    private static final int ORG_COLUMN_NUMBER = 12;

    // 近接点の情報を出力する最大水平距離(m)
    private static final double MAX_DISTANCE_2D = 10.0;

    // csv保存時の小数点以下有効桁数
    private static final int DECIMAL_PLACE = 3;

    /**
     * Set in process03 before any LAS file is read, and read for every point in processLasPoint to
     * decide whether its coordinates are converted.
     */
    private boolean             isTransformBlToXy        = false;
    /**
     * Used only when isTransformBlToXy is true; otherwise process03 resets it to 0.
     */
    private int                 coordSystemNumber        = 0;

    /**
     * Non-null only while process04 is reading LAS files, because processLasPoint iterates over
     * it; process04 sets it and clears it, and process01 clears it again in a finally block in
     * case reading throws.
     */
    private DataSet[]           dataSetDestination          ;

    //// ダイアログ

    private LASGetNearistPoint0Dialog    lasGetNearistPoint0Dialog;

    public LASGetNearistPoint0Action(boolean includeJPGIS, AppMediator appMediator){
        super(MENU_NAME, includeJPGIS, appMediator);
    }

    /**
     * ライセンスのチェック
     */
    private void processCheckLicense() {

        // hasLicense is only ever set to true here, so once a check has passed, a later failed
        // check does not reset it within this instance.
        if ( AppOpt.isLicenseOK()){
            hasLicense = true;
        }
    }

    /**
     * ダイヤログ表示
     *
     * @return boolean
     */
    @Override
    public boolean processDialog() {

        //---------------------------------------
        // ライセンスチェック

        processCheckLicense();

        // Without a license, the user must confirm continuing; declining cancels the action before
        // the dialog is built.
        if (! hasLicense){
           if (! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します")){
               return false;
           }
        }
        //---------------------------------------

        String productName = Util.getClassName();

        LandFrame parentFrame = appMediator.getLandFrame();

        // dialog 生成
        if (lasGetNearistPoint0Dialog == null) {
            // The dialog is built only on first use and reused afterwards; later calls only re-run
            // initialize, so the fields keep whatever the dialog state holds.
            lasGetNearistPoint0Dialog  = new LASGetNearistPoint0Dialog(
                    MENU_NAME, productName,
                    null, appMediator);
            lasGetNearistPoint0Dialog.initialize();
            lasGetNearistPoint0Dialog.pack();
            // ダイアログをアプリの中央に配置する
            lasGetNearistPoint0Dialog.setLocationToCenter(parentFrame);
        } else{
            lasGetNearistPoint0Dialog.initialize();
        }

        // dialog 表示
        lasGetNearistPoint0Dialog.setVisible(true);

        // OK でない場合は中止
        if (! lasGetNearistPoint0Dialog.isOK() ){
            // process00 is reached only when the user closed the dialog with OK.
            return false;
        }

        return true;
    }

    /**
     * ダイヤログ表示 Batch用
     *
     */
    public void processDialogForBatch(File batchIniFile, Reportable batchReport) {

        //---------------------------------------
        // ライセンス

        processCheckLicense();

        //---------------------------------------

        String productName = Util.getClassName();

        // Batch variant: the dialog is prepared from the batch ini file but never made visible,
        // and no license confirmation is asked.
        LandFrame parentFrame = appMediator.getLandFrame();

        // dialog 生成
        if (lasGetNearistPoint0Dialog == null) {
            lasGetNearistPoint0Dialog  = new LASGetNearistPoint0Dialog(
                    MENU_NAME, productName,
                    batchIniFile, appMediator);
            lasGetNearistPoint0Dialog.initialize();
            lasGetNearistPoint0Dialog.pack();
            // ダイアログをアプリの中央に配置する
            lasGetNearistPoint0Dialog.setLocationToCenter(parentFrame);
        } else{
            // When the dialog already exists, the batch ini is loaded into it before initialize,
            // so the batch settings replace those from the previous run.
            lasGetNearistPoint0Dialog.updateIni(true, batchIniFile);
            lasGetNearistPoint0Dialog.initialize();
        }
    }

    /**
     * 実行 super メソッドの実装
     *
     */
    @Override
    public boolean process00(CheckInfo control, CheckInfo op, Rect3d area) {

        // The result is always true, whatever process01 found or reported.
        process01(control, op, area);    return true;
    }

    /**
     * ライセンス未設定を報告して処理を実行する
     */
    private void process01(CheckInfo control, CheckInfo op, Rect3d area) {

        // An unlicensed run is still carried out and only flagged as a warning in the report.
        if (! hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        try{
            process02(control, op, area);
        } finally {
            // Guarantees the shared array is released even if reading or saving throws, so a later
            // stray processLasPoint call cannot act on stale rows.
            dataSetDestination = null;
        }
    }

    /**
     * 入力LASファイル（またはフォルダ）を取得する
     */
    private void process02(CheckInfo control, CheckInfo op, Rect3d area) {

        // File mode takes each input path as one LAS file; folder mode lists the LAS files inside
        // each path.
        if (lasGetNearistPoint0Dialog.isFileOrFolderFile()){

            //------------------------------------------------
            // CheckFile処理

            // LASファイル0 ファイル
            File[] files0 = null;
            String text0 = lasGetNearistPoint0Dialog.getOpenLas0();
            // An empty path leaves files0 null, and process04 then skips that group; both inputs
            // may be blank, in which case no point is read.
            if (text0 != null && text0.length() > 0) {
                File file = new File(text0);
                if( ! file.exists()) {
                    // A missing or non-file path aborts the whole run with a dialog, even if the
                    // other input is valid.
                    appMediator.showWarningDialog("ファイル["+text0+"]がありません");    return;
                }
                if( ! file.isFile()) {
                    appMediator.showWarningDialog("ファイル["+text0+"]はファイルではありません");    return;
                }
                landReport.report(Reportable.REPORT, "入力LASファイル " +  file.getAbsolutePath());
                // Wrapped in a one-element array so that file mode and folder mode share process03
                // and process04.
                files0 = new File[1];
                files0[0] = file;
            }

            // LASファイル1 ファイル
            File[] files1 = null;
            String text1 = lasGetNearistPoint0Dialog.getOpenLas1();
            if (text1 != null && text1.length() > 0) {
                File file = new File(text1);
                if( ! file.exists()) {
                    appMediator.showWarningDialog("ファイル["+text1+"]がありません");    return;
                }
                if( ! file.isFile()) {
                    appMediator.showWarningDialog("ファイル["+text1+"]はファイルではありません");    return;
                }
                landReport.report(Reportable.REPORT, "入力LASファイル " +  file.getAbsolutePath());
                files1 = new File[1];
                files1[0] = file;
            }
            //------------------------------------------------

            process03(files0, files1, control, op, area);

        } else {
            // LASファイル0 フォルダ
            File[] files0 = null;
            String text0 = lasGetNearistPoint0Dialog.getOpenLas0();
            if (text0 != null && text0.length() > 0) {
                File dir = new File(text0);
                files0 = LASFileFilter.listLasFiles(dir, landReport);

                // A null listing stops the run without any further message from this method.
                if( files0 == null) {
                    return;
                }
                landReport.report(Reportable.REPORT, "入力フォルダ= " + dir.getAbsolutePath());
            }

            // LASファイル1 フォルダ
            File[] files1 = null;
            String text1 = lasGetNearistPoint0Dialog.getOpenLas1();
            if (text1 != null && text1.length() > 0) {
                File dir = new File(text1);
                files1 = LASFileFilter.listLasFiles(dir, landReport);

                if( files1 == null) {
                    return;
                }
                landReport.report(Reportable.REPORT, "入力フォルダ= " + dir.getAbsolutePath());
            }

            //------------------------------------------------

            process03(files0, files1, control, op, area);
        }
    }

    /**
     * CSVを読み込み、LASファイル群から近接点を求めて保存する
     */
    private void process03(File[] files0, File[] files1, CheckInfo control, CheckInfo op, Rect3d area) {

        // CSVファイル = csv
        String text = lasGetNearistPoint0Dialog.getSaveCsv();
        // The output path is checked before the CSV is read, so no work is done when there is
        // nowhere to save.
        if (text == null || text.length() == 0) {
            landReport.report(Reportable.WARNING, "保存するCSVファイルが指定されていません");    return;
        }
        File csvfile = new File(text);

        isTransformBlToXy = lasGetNearistPoint0Dialog.isTransformBlToXy();
        
        // 平面直角座標系番号
        if (isTransformBlToXy) {
            // The coordinate system number is read from the dialog only when conversion is on, so
            // a stale number never applies to an unconverted run.
            coordSystemNumber = lasGetNearistPoint0Dialog.getCoordSystemNumber();
        } else {
            coordSystemNumber = 0;
        }

        if (isTransformBlToXy){
            landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
            landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
        } else {
            landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
        }

        landReport.report(Reportable.REPORT, "出力ファイル " +  csvfile.getAbsolutePath());

        // CSVを読み込み、CheckInfoにセットする
        DataSet[] dataSetDestination = processOpenCsv(control);
        // A null array means the CSV path was empty or missing, the file could not be read, or it
        // had no rows; the run stops without touching LAS files.
        if (dataSetDestination == null) {
            return;
        }

        // LASファイル群を読み込み、dataSetDestination の近接点を求める
        process04(files0, files1, dataSetDestination, op, area);

        // CheckInfoに追加
        consecutiveConfirm = 0;
        // Runs only after process04 has finished, so each row's point3dLas already holds its
        // nearest point.
        for (int ii = 0; ii < dataSetDestination.length; ii++) {
            if ( dataSetDestination[ii].isDataRow) {
                Polyline3d  pol  = dataSetDestination[ii].createPolyline3d();
                Point3d     pt = dataSetDestination[ii].createPoint3dRefer();
                consecutiveConfirm++;
                // Each op entry is numbered from 1 in row order, labelled with the 1-based CSV
                // row, and carries the line from the reference to its nearest LAS point.
                op.addInfo(consecutiveConfirm, "行番号=" + (ii+1), pol,  pt, pol);
            }
        }
        processSaveCsv(dataSetDestination, csvfile);
    }

    /**
     * LASReader を生成し、LASファイル群を読み込む
     *
     * @param files0 LPファイル群
     * @param files1 LPファイル群
     * @param dataSetDestination 近接点を求める DataSet 配列
     */
    private void process04(File[] files0, File[] files1, DataSet[] dataSetDestination, CheckInfo op, Rect3d area) {

        // 自クラスのプロパティに登録しておく
        this.dataSetDestination = dataSetDestination;

        // 全LPファイルループ

        // LPファイル群0のループ
        for (int ii = 0; files0 != null && ii < files0.length; ii++) {
            // Progress text of the form "index / total path", for example "2 / 5 C:\data\b.las",
            // set before each file is read.
            measureString0 = (ii + 1) + " / " + files0.length + " " + files0[ii].getAbsolutePath();
            LASReader lasReader = new LASReader();
            LandFrame parent = appMediator.getLandFrame();
            // LASReader calls back processLasPoint on this object for each point; files0 is read
            // fully before files1, so on equal distances the point from the earlier file wins.
            lasReader.readLasFile(files0[ii], this, landReport, true, parent);
            appMediator.showReportLastRow();
        } // iiループ

        // LPファイル群1のループ
        for (int ii = 0; files1 != null && ii < files1.length; ii++) {
            measureString0 = (ii + 1) + " / " + files1.length + " " + files1[ii].getAbsolutePath();
            LASReader lasReader = new LASReader();
            LandFrame parent = appMediator.getLandFrame();
            lasReader.readLasFile(files1[ii], this, landReport, true, parent);
            appMediator.showReportLastRow();
        } // iiループ

        // Cleared as soon as reading ends; process03 keeps its own local reference for the
        // CheckInfo and save steps.
        this.dataSetDestination = null;
    }

    /**
     * LPファイル内の点群ループ
     *
     * LASContainer インターフェースの実装メソッド
     * 
     */
    @Override
    public void processLasPoint(
            final LASHeader header, double xx, double yy,
            double zz, int intensity, byte returnNumberField,
            byte numberOfReturnsField, byte classificationField,
            byte scanAngleRankField,byte userDataField,
            short filePointSouceIdField, int gpsTimeIndex, double gpsTime,
            int redField, int greenField, int blueField,
            int irField, byte[] RCField) {

        // 平面直角座標系へ変換
        if (isTransformBlToXy) {
            // BL2XY returns its result through static fields, so coordinateX and coordinateY must
            // be read right after a successful call and before any other conversion.
            if (!BL2XY.calcXYDegree(xx, yy, coordSystemNumber)) {
                ErrorLog.println("LASGetNearistPoint0Action::processLasPoint fail coordSystemNumber=" + coordSystemNumber + " xx=" + xx + " yy=" + yy);
                return;
            }
            // The converted values replace xx and yy only for this point; a point whose conversion
            // fails is logged and skipped for all rows.
            xx = BL2XY.coordinateX;
            yy = BL2XY.coordinateY;
        }

        // LPファイルから読み取った点 (xx, yy, zz)
        // dataSetDestinationと読み取り点(xx, yy, zz)でループ （dataSetDestinationはDataSetの配列である）
        for (int ii = 0; ii < dataSetDestination.length; ii++) {
            // Each point is tested against every data row, so the cost is points × rows; rows
            // flagged non-data keep their initial state.
            if ( dataSetDestination[ii].isDataRow) {
                dataSetDestination[ii].processLasPoint(xx, yy, zz);
            }
        } // iiループ
    }

    /**
     * CSVを読み込み、全行を DataSet の配列として返す。
     * control が null でなければ、データ行を CheckInfo に追加する。
     *
     */
    private DataSet[] processOpenCsv(CheckInfo control) {

        String text = lasGetNearistPoint0Dialog.getOpenCsv();
        // An empty path returns null without a report, unlike a missing file, which is reported as
        // a warning.
        if (text==null || text.length()==0) {
            return null;
        }

        File file = new File(text);

        if (! file.exists()) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");    return null;
        }

        CSVData csv = CSVData.readCsvFile(file, landReport);
        if (csv == null) {
            return null;
        }
        int rowCount = csv.getRowCount();

        ArrayList<DataSet> list = new ArrayList<DataSet>(rowCount);

        // 4行目以降をデータ行とする
        for (int rr=0; rr<rowCount;rr++) {
            String[] stringRow = csv.getString(rr);
            // rr > 2 makes the first three CSV rows non-data: the first row later receives the
            // appended column titles, and the next two are copied with only padding. DataSet may
            // also demote rows that fail its checks.
            list.add( new DataSet( (rr+1), (rr>2), stringRow ));
        }

        // Only a CSV with zero rows is rejected here; a file holding just the three leading rows
        // passes and yields no data rows.
        if ( list.isEmpty()) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + "には有効なレコードがありません");    return null;
        }

        // ArrayListから配列へ変換
        Object[] oo = list.toArray();
        // toArray returns Object[], so the elements are copied into a typed DataSet array.
        DataSet[] dataSet = new DataSet[oo.length];
        System.arraycopy(oo, 0, dataSet, 0, oo.length);
        Chk.wrt("LASGetNearistPoint0Action::processOpenCsv dataSet.length = " + dataSet.length);

        if (control != null) {
            consecutiveChecked = 0;
            for (int ii = 0; ii < dataSet.length; ii++) {
                if ( dataSet[ii].isDataRow) {
                    // Marks each usable reference row in control with a 1 m circle at referZ plus
                    // the point itself, numbered from 1 and labelled with its 1-based row.
                    Point3d     pt = new Point3d(dataSet[ii].referX, dataSet[ii].referY, dataSet[ii].referZ);
                    Polyline3d  pol = (new Circle2d(dataSet[ii].referX, dataSet[ii].referY, RADIUS_1)).createPolyline3d(dataSet[ii].referZ);
                    consecutiveChecked++;
                    control.addInfo(consecutiveChecked, "行=" + dataSet[ii].rowNumber, pol,  pt, pol);
                }
            }
            return dataSet;
        }

        return dataSet;
    }

    /**
     * もとのCSVの内容に近接点の情報を付加してCSVへ書き込む。
     * もとの列は ORG_COLUMN_NUMBER 列に揃え、一定距離を超える行には近接点の情報を出力しない。
     */
    private void processSaveCsv(DataSet[] dataSetV, File csvfile) {

        try{
            // The file is overwritten. Output rows follow the input rows one to one, including the
            // non-data rows.
            FileOutputStream       fos = new FileOutputStream(csvfile);
            BufferedOutputStream   bos = new BufferedOutputStream(fos);
            PrintStream             ps = new PrintStream(bos);

            // LPで最接近した点で、一定距離以内だった数。
            int count = 0;

            for (int ii = 0; ii < dataSetV.length; ii++) {
                // 出力したもとの列数
                int col = 0;

                // もとのCSVの値を最大 ORG_COLUMN_NUMBER 列まで出力
                String[] orgData = dataSetV[ii].stringRow;
                // Every original cell is followed by a comma, and a null cell is written as empty;
                // a row longer than 12 cells is cut after the 12th.
                if (orgData != null) {
                    for (int jj = 0; jj < orgData.length; jj++) {
                        if (orgData[jj] != null) {
                            ps.print(orgData[jj]);
                        }
                        // カンマを出力して
                        ps.print(",");
                        col++;
                        // Example: an 8-cell row prints 8 values and 8 commas, the padding loop
                        // adds 4 more commas, and the appended fields then start in column 13. A
                        // 15-cell row stops after 12 cells, so cells 13 to 15 are dropped.
                        if (col >= ORG_COLUMN_NUMBER) {
                            break;
                        }
                    }
                }
                Chk.wrt("LASGetNearistPoint0Action::processSaveCsv ii=" + ii + " column=" + col);

                // 不足する列をカンマで埋める
                for (int jj = col; jj < ORG_COLUMN_NUMBER; jj++) {
                    ps.print(",");
                }
                // The first CSV row gets the five appended column titles; data rows get values;
                // other rows get nothing after the padding.
                if ( ii==0 ) {
                    ps.print("近接点X");
                    ps.print(",");
                    ps.print("近接点Y");
                    ps.print(",");
                    ps.print("近接点Z");
                    ps.print(",");
                    ps.print("水平距離");
                    ps.print(",");
                    ps.print("標高差");
                } else if ( dataSetV[ii].isDataRow) {
                    double dist2 = dataSetV[ii].getDistance2D();
                    // Rows whose nearest point is more than 10 m away horizontally get no appended
                    // values, only the 12 padded columns. Example: reference (100, 200) and
                    // nearest (103, 204) give 5.0, which is written.
                    if (dist2 <= MAX_DISTANCE_2D) {
                        double zz    = dataSetV[ii].getDistanceZ();

                        // 近接点の情報
                        ps.print(Fmt.fmt(dataSetV[ii].point3dLas.y, DECIMAL_PLACE));
                        ps.print(",");
                        ps.print(Fmt.fmt(dataSetV[ii].point3dLas.x, DECIMAL_PLACE));
                        ps.print(",");
                        ps.print(Fmt.fmt(dataSetV[ii].point3dLas.z, DECIMAL_PLACE));
                        ps.print(",");
                        ps.print(Fmt.fmt(dist2, DECIMAL_PLACE));
                        ps.print(",");
                        ps.print(Fmt.fmt(zz, DECIMAL_PLACE));

                        count++;
                    }
                }
                // Every row ends with a line break, whether or not values were appended.
                ps.println();                
            }
            ps.close();

            // count is the number of data rows within MAX_DISTANCE_2D, formatted with thousands
            // separators.
            landReport.reportSave(csvfile, "近接点の情報を付加した行数=" + Fmt.insertComma(count));

        } catch (FileNotFoundException ee) {
            landReport.report(Reportable.WARNING,csvfile.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException ee) {
            landReport.report(Reportable.WARNING,csvfile.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }

    /**
     * CSVの行から生成したオブジェクト DataSet
     */
    private class DataSet{
        // もとのCSVの行 (1始まり)
        int rowNumber;

        // データ行でないとき false
        boolean isDataRow;

        // もとのCSV からそのまま。すべて文字列として保持。値そのまま出力
        String[] stringRow;

        // 抽出対象したCSV が (x, y, z) となるように読み取ったもの
        double referX;
        /**
         * referX and referY stay 0 for non-data rows; referZ keeps its -999 default unless the row
         * parses.
         */
        double referY;
        double referZ = -999;

        // LPが最接近したの座標値
        Point3d point3dLas = new Point3d();

        // point3dLas と (referX, referY) の距離の2乗。 常に最小値
        double dist2 = Double.MAX_VALUE;

        /**
         * CSV出力用に抽出元となったCSVレコードを文字列でそのまま持つとともに
         * CheckInfo 用座標値をプロパティとして格納する。
         *
         * @param rowNumber int
         * @param isDataRow boolean
         * @param stringRow String[]
         *
         * (referX, referY) referZ LP から距離の2乗、標高差を算定するための参考値
         */
        DataSet(int rowNumber, boolean isDataRow, String[] stringRow) {

            this.rowNumber = rowNumber;
            this.isDataRow = isDataRow;
            this.stringRow = stringRow;

            // At least 6 cells are needed because columns 4 to 6 (indexes 3 to 5) hold the
            // reference coordinates.
            if (isDataRow && (stringRow == null || stringRow.length < 6)) {
                // 列が足りない行はデータ行としない
                this.isDataRow = false;
            } else if (isDataRow) {

                // 4～6列目を座標値として読み取る（5列目をX、4列目をY、6列目をZ）

                String ss0 = stringRow[3];
                String ss1 = stringRow[4];
                String ss2 = stringRow[5];

                // Column 5 (index 4) becomes X and column 4 (index 3) becomes Y. Spaces are
                // removed before the numeric check, so " 12.5 " parses as 12.5.
                String tt0 = StringUtil.removeSpace(ss1);
                String tt1 = StringUtil.removeSpace(ss0);
                String tt2 = StringUtil.removeSpace(ss2);


                // 数値のみ有効
                if (tt0 != null && tt0.length() > 0 && StringUtil.isNumber(tt0) && tt1 != null && tt1.length() > 0 && StringUtil.isNumber(tt1) && tt2 != null && tt2.length() > 0 && StringUtil.isNumber(tt2)) {
                    // Parsing runs only after all three cells pass the check; if any one fails,
                    // the whole row becomes non-data.
                    referX = StringUtil.parseDouble(tt0);
                    referY = StringUtil.parseDouble(tt1);
                    referZ = StringUtil.parseDouble(tt2);
                } else {
                    // 数値以外はデータ行としない
                    this.isDataRow = false;
                }
            }

            Chk.wrt("LASGetNearistPoint0Action::DataSet::DataSet "
                    + "rowNumber=" + rowNumber
                    + " isDataRow=" + this.isDataRow
                    );
        }

        /**
         * LASContainer インターフェースの点情報をもとに内部プロパティを更新。
         * 最接近した点を (point3dLas) に登録。
         *
         * @param point0x double LPからの点座標 x
         * @param point0y double LPからの点座標 y
         * @param point0z double LPからの点座標 z
         */
        void processLasPoint(double point0x, double point0y, double point0z) {

            // point0 - dataSet
            // から距離の2乗を求める
            double xx = point0x - referX;
            // Squared distances are compared, which avoids a square root for every point while
            // keeping the same order as true distances.
            double yy = point0y - referY;
            double dd = xx * xx + yy * yy;

            // Strict less-than keeps the first point found among points at equal distance. Before
            // any point is seen, dist2 is Double.MAX_VALUE, so the first point is always taken.
            if (dd < dist2) {
                point3dLas.x = point0x;
                point3dLas.y = point0y;
                point3dLas.z = point0z;
                dist2 = dd;
            }
        }

        /**
         * 2次元の距離
         * @return double 距離（水平）
         */
        double getDistance2D() {
            // Recomputes the horizontal distance from the stored nearest point rather than taking
            // the square root of dist2; for example, an offset of (3, 4) gives 5.0.
            double xx = point3dLas.x - referX;
            double yy = point3dLas.y - referY;
            double distance2D = Math.sqrt(xx * xx + yy * yy);
            return distance2D;
        }

        /**
         * Zの距離
         * @return double 距離（垂直）
         */
        double getDistanceZ() {
            // Positive when the LAS point lies above the reference: for example, 12.3 against
            // referZ 10.0 gives 2.3.
            return point3dLas.z - referZ;
        }

        /**
         * 基準 referX、Y からの点 referPoint3d を作成し、返す
         * CheckInfo に付加する
         *
         * @return Point3d
         */
        Point3d createPoint3dRefer() {
            return new Point3d(referX, referY, referZ);
        }

        /**
         * 基準 referX、Y からの LP点 の線を作成し、返す。
         * CheckInfoのpolyline3d に付加する
         *
         * @return Polyline3d
         */
        Polyline3d createPolyline3d() {
            // A two-vertex line from the reference point to the nearest LAS point, used as the
            // geometry of the op entry.
            Polyline3d polyline3d = new Polyline3d(2);
            polyline3d.add(referX, referY, referZ);
            polyline3d.add(point3dLas.x, point3dLas.y, point3dLas.z);
            return polyline3d;
        }


    }  // DataSetクラス
    
}
