/*
 * Reads a folder of TIFF and JPEG images and keeps those whose Exif data gives a valid latitude
 * and longitude. It writes those points as a point shapefile (with PRJ), a CSV, a SIM file and a
 * KML file, each only when the dialog names an output path. processDialog must run first, because
 * the input folder, output paths, coordinate system number and formats are all read from the
 * dialog it stores. process00 runs process01 and then process02, which loads the image/Exif pairs
 * once and passes the same array to each writer. Each writer converts to plane coordinates with
 * BL2XY.calcXYDegree and reads the result from the static fields BL2XY.coordinateX and
 * coordinateY.
 */
package ixdefen.main.image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.exif.ExifInfo;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/**
 *  <pre>
 * <ol>
 *  <li>写真のExif情報からshp, csv, sim, kmlを生成</li>
 * </ol>
 *
 * 機能クラス
 * メニューから呼ばれる<BR>
 *  </pre>
 *
 */
public class ImageExifToShp1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュータイトル */
    private static final String MENU_NAME = "写真Exifから変換";

    /** SHP フィールド数 */
    private static final int SHP_RECORD_COUNT = 6;

    /** DBFパーツ フィールド名 */
    private static final String FIELD_NMAE_FILE_NAME = "ファイル名"; // byte
    /**
     * The comments on these fields give DBF width and decimals; processSaveShp1 sets the same
     * 12/8, 10/3 and 8/1 values, and processSaveShp2 formats values to match them.
     */
    private static final String FIELD_NMAE_LATITUDE = "緯度"; // 12,8
    private static final String FIELD_NMAE_LONGITUDE = "経度"; // 12,8
    private static final String FIELD_NMAE_HEIGHT = "高度"; // 10,3
    private static final String FIELD_NMAE_DIRECTION = "方向";  // 8,1
    private static final String FIELD_NMAE_DATE_TIME = "日時";  // byte

    /** SIM 点番号の初期値 0 */
    private static final int SIM_LINE_NUMBER_ZERO = 0;

    /** 小数点以下3桁 */
    private static final int DECIMAL_PLACE_3 = 3;

    /** ダイアログ */
    private ImageExifToShp1Dialog imageExifToShp1Dialog;

    /** 画像ファイルとそのExif情報の組 */
    private class DataSet {
        /**
         * Every DataSet built in processOpenJpg1 has passed isValidBL, so the writers can rely on
         * a usable latitude and longitude.
         */
        final File fileOpenJpg;
        final ExifInfo exifInfo;
        DataSet(final File fileOpenJpg, final ExifInfo exifInfo) {
            this.fileOpenJpg = fileOpenJpg;
            this.exifInfo = exifInfo;
        }
    }

    /**
     * コンストラクター
     *
     * @param isAll
     * @param appMediator
     */
    public ImageExifToShp1Action(final boolean isAll, final AppMediator appMediator) {
        // The menu title doubles as the action name passed to the base class.
        super(MENU_NAME, isAll, appMediator);
    }

    /**
     * ダイアログを表示する
     *
     * @return true OK、false キャンセル
     */
    @Override
    public boolean processDialog() {
        super.measureInitialize();
        // hasLicense is set here, so later writers pass isLicenseButton as false unless something
        // else changes this inherited flag.
        hasLicense = true;

        final LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on the first call; later calls call
        // initialize on the same instance, so values read later in the process methods come from
        // this dialog.
        if (imageExifToShp1Dialog == null) {
            imageExifToShp1Dialog = new ImageExifToShp1Dialog(MENU_NAME, appMediator);
            imageExifToShp1Dialog.initialize();
            imageExifToShp1Dialog.pack();
            // ダイアログの表示位置(画面中央)
            imageExifToShp1Dialog.setLocationToCenter(landFrame);
        } else {
            imageExifToShp1Dialog.initialize();
        }

        // ダイアログを表示する。
        imageExifToShp1Dialog.setVisible(true);

        // OKボタンが押されたか判定
        final boolean isOK = imageExifToShp1Dialog.isOK();
        // Returning false on cancel tells the caller not to go on to process00.
        if (!isOK) {
            return false;
        }
        return true;
    }

    /**
     * [メニュー][エントリーポイント]
     *
     * @param project
     * @param currentLayer
     * @param simDrawEnv
     * @return 常に true
     * @see ixdefen.main.WelraTroAction#process00
     */
    @Override
    public boolean process00(final CheckInfo project,
            final CheckInfo currentLayer, final Rect3d simDrawEnv) {

        // 処理実行
        process01();

        // Returns true even when no file was written; problems are shown as warnings or report
        // lines instead.
        return true;
    }

    /**
     * 写真Exif 入出力処理
     *
     */
    private void process01() {

        // 処理実行
        process02();

    }

    /**
     * 写真Exif 入出力処理
     */
    private void process02() {

        // 処理実行(JPG入力)
        final DataSet[] dataSet = this.processOpenJpg0();
        // A null array means a warning has already been shown, so no output is attempted.
        if (dataSet == null) {
            return;
        }

        // 処理実行(SHP出力)
        processSaveShp0(dataSet);

        // 処理実行(CSV出力)
        processSaveCsv0(dataSet);

        // 処理実行(SIM出力)
        processSaveSim0(dataSet);

        // 処理実行(KML出力)
        processSaveKml0(dataSet);
    }

    /**
     * JPG入力 処理
     *
     * @return 測点ポイントの配列(入力数1以上)、入力不可時はnull
     */
    private DataSet[] processOpenJpg0() {
        // JPGフォルダ取得
        final String folderOpenJpg = imageExifToShp1Dialog.getFolderOpenJpg();
        // Each check below shows its own warning and returns null. An empty folder path fails here
        // before any File is made.
        if (folderOpenJpg == null || folderOpenJpg.length() == 0) {
            // 入力フォルダが指定されていません。
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return null;
        }

        // フォルダが存在するかチェック
        final File dir = new File(folderOpenJpg);
        if (!dir.exists()) {
            // フォルダがありません。
            appMediator.showWarningDialog("フォルダ[" + folderOpenJpg + "]がありません");
            return null;
        }
        if (!dir.isDirectory()) {
            // はフォルダではありません。
            appMediator.showWarningDialog("フォルダ[" + folderOpenJpg + "]はフォルダではありません");
            return null;
        }

        // フォルダの中にある全ファイルを取得する
        final File[] files = dir.listFiles();
        // listFiles returns null when the directory cannot be read, so null and an empty listing
        // get the same warning.
        if (files == null || files.length == 0) {
            // フォルダにファイルがありません。
            appMediator.showWarningDialog("フォルダ[" + folderOpenJpg + "]にファイルがありません");
            return null;
        }

        final DataSet[] dataSet = processOpenJpg1(files);
        return dataSet;
    }

    /**
     * JPG入力 処理
     *
     * @param files
     *            フォルダ配下のファイル一覧
     * @return Exif情報のある画像の配列、ない場合はnull
     */
    private DataSet[] processOpenJpg1(final File[] files) {
        // The list is sized to the folder listing, the upper bound on accepted images.
        final ArrayList<DataSet> dataSetList = new ArrayList<>(files.length);

        // ディレクトリ配下のファイルを全部チェックする
        for (int i = 0; i < files.length; i++) {
            // ファイルのみ対象
            if (!files[i].isFile()) {
                continue;
            }

            // 拡張子を取得 (tif、tiff、jpeg、jpgのみ)
            final String extension = StringUtil.getFileExtension(files[i].getName());
            // Files with no extension are skipped before the type check.
            if (extension == null || extension.length() == 0) {
                continue;
            }
            // The comparison ignores case, so "IMG.JPG" and "scan.TIFF" pass while "photo.png" is
            // skipped.
            if (!(extension.compareToIgnoreCase("tif") == 0
                    || extension.compareToIgnoreCase("tiff") == 0
                    || extension.compareToIgnoreCase("jpeg") == 0
                    || extension.compareToIgnoreCase("jpg") == 0)) {
                continue;
            }

            // An ExifInfo is read for each candidate, but only images with a valid position are
            // kept; the rest are logged as warnings and skipped.
            final ExifInfo exifInfo = new ExifInfo(files[i]);

            if (!exifInfo.isValidBL()) {
                // ランレポート
                landReport.report(Reportable.WARNING,
                        (files[i].getName() + "にExif情報はありません"));
                continue;
            }

            final DataSet dataSet = new DataSet(files[i], exifInfo);
            dataSetList.add(dataSet);
        }
        // When every file was rejected, the user gets one warning instead of per-file dialogs, and
        // null stops all output.
        if (dataSetList.isEmpty()) {
            // Exif情報があるファイルはありません。
            appMediator.showWarningDialog("Exif情報があるファイルはありません");
            return null;
        }
        // toArray gives Object[], so the elements are copied into a DataSet[] to match the return
        // type.
        final Object[] objects = dataSetList.toArray();
        final DataSet[] dataSet = new DataSet[objects.length];
        System.arraycopy(objects, 0, dataSet, 0, objects.length);

        return dataSet;
    }

    /**
     * Shape出力ファイル名を取得し、Shape出力を実行
     *
     * @param dataSet 測点ポイントの配列
     */
    private void processSaveShp0(final DataSet[] dataSet) {

        final String saveShp = imageExifToShp1Dialog.getSaveShp();
        // An empty or null SHP path means shapefile output is simply not wanted; no warning is
        // shown.
        if (saveShp == null || saveShp.length() == 0) {
            return;
        }
        // appendExtension is given "shp" so the written name ends in .shp.
        final String saveShpFileName = StringUtil.appendExtension(saveShp, "shp", true);
        final File savedFile = new File(saveShpFileName);

        // 処理実行(SHP)
        processSaveShp1(dataSet, savedFile);
    }

    /**
     * Shapeファイル保存実行
     *
     * @param dataSet
     *            測点ポイントの配列
     * @param saveFile
     *            Shpファイル
     */
    private void processSaveShp1(final DataSet[] dataSet, final File saveFile) {
        // DBFのフィールド名
        final String[] fieldNames = new String[SHP_RECORD_COUNT];

        // DBFのフィールド種別
        final char[] fieldTypes = new char[SHP_RECORD_COUNT];

        // DBFのフィールド長
        final int[] fieldLengths = new int[SHP_RECORD_COUNT];

        // DBFの小数桁数
        final int[] fieldDecimalCounts = new int[SHP_RECORD_COUNT];

        // DBFのfieldOffsets
        final int[] fieldOffsets = new int[SHP_RECORD_COUNT];

        // DBFのフラグ
        final int[] fieldFlags = new int[SHP_RECORD_COUNT];

        // DBFのフィールドを設定していく
        int index = -1;

        // ファイル名の長さ Shape(SHP)フィールド長 "ファイル名"
        int fileNameLength = 1;
        // SHPのフィールドの長さを設定(datasetの中から取得する)
        for (int i = 0; i < dataSet.length; i++) {
            // The file name field width is the longest name in bytes under the platform default
            // charset, with a minimum of 1. For example, names of 12 and 8 bytes give a width of
            // 12.
            final byte[] fileNameBytes = dataSet[i].fileOpenJpg.getName().getBytes();
            if (fileNameBytes.length > fileNameLength) {
                fileNameLength = fileNameBytes.length;
            }
        }

        // ファイル名
        fieldNames[++index] = FIELD_NMAE_FILE_NAME;
        // index starts at -1 and each block pre-increments it, so the six blocks fill slots 0 to
        // 5. A seventh field would also need SHP_RECORD_COUNT raised.
        fieldTypes[index] = 'C';
        fieldLengths[index] = fileNameLength;
        fieldDecimalCounts[index] = 0;

        // 緯度 12.8
        fieldNames[++index] = FIELD_NMAE_LATITUDE;
        fieldTypes[index] = 'N';
        fieldLengths[index] = 12;
        fieldDecimalCounts[index] = 8;

        // 経度　12.8
        fieldNames[++index] = FIELD_NMAE_LONGITUDE;
        fieldTypes[index] = 'N';
        fieldLengths[index] = 12;
        fieldDecimalCounts[index] = 8;

        // 高度 10.3
        fieldNames[++index] = FIELD_NMAE_HEIGHT;
        fieldTypes[index] = 'N';
        fieldLengths[index] = 10;
        fieldDecimalCounts[index] = 3;

        // カメラの方向 8.1
        fieldNames[++index] = FIELD_NMAE_DIRECTION;
        fieldTypes[index] = 'N';
        fieldLengths[index] = 8;
        fieldDecimalCounts[index] = 1;

        // 日時  Shape(SHP)フィールド長 "日時"
        int dateTimeLength = 1;
        // SHPのフィールドの長さを設定(datasetの中から取得する)
        for (int i = 0; i < dataSet.length; i++) {
            // Images without a date time do not affect the width. If none has one, the field keeps
            // width 1.
            final String dateTime = dataSet[i].exifInfo.getDateTime();
            if (dateTime != null) {
                final byte[] dateTimeBytes = dateTime.getBytes();
                if (dateTimeBytes.length > dateTimeLength) {
                    dateTimeLength = dateTimeBytes.length;
                }
            }
        }
        // fieldOffsets and fieldFlags stay all zero, as passed to SHPData.
        fieldNames[++index] = FIELD_NMAE_DATE_TIME;
        fieldTypes[index] = 'C';
        fieldLengths[index] = dateTimeLength;
        fieldDecimalCounts[index] = 0;

        // Shape種別(1=ポイント2D、11=ポイント3D)
        final int shpGisFormat = imageExifToShp1Dialog.isShpFormat2D() ?
                1 : 11;

        // The shape type comes from the dialog: 1 for a 2D point and 11 for a 3D point.
        final SHPData data = new SHPData(shpGisFormat, saveFile.getName(), saveFile.getAbsolutePath(),
                fieldNames, fieldTypes, fieldLengths, fieldDecimalCounts, fieldOffsets, fieldFlags, landReport);

        // 編集可能とする
        data.setEditable();

        // 点毎の処理
        for (int i = 0; i < dataSet.length; i++) {

            // 処理実行(shp2) 一点毎の処理
            processSaveShp2(dataSet[i], data);

        }

        // SHPのポイントデータがある場合のみ、出力
        if (data.hasAliveShape()) {

            // The flag is the inverse of hasLicense, which processDialog sets to true.
            final boolean isLicenseButton = !hasLicense;

            // The point count goes only into the report text passed to the writer.
            final SHPPoint[] points = data.getPointArray();
            // Dbf, Shp, Shx出力
            SHPWriteUtil.writeShpPoint(data.getFullName(), data, 0,
                    -1, false, landReport, "ポイント数=" + points.length, isLicenseButton);

            // 座標系番号
            final int coordCoordSystemNumber = imageExifToShp1Dialog.getCoordSystemNumber();
            // Prj出力
            PRJWriter.writePrjFile(data.getFullName(), coordCoordSystemNumber, landReport);
        }

    }

    /**
     * Shapeファイル保存実行(1点分)
     *
     * @param dataSet 測点データ
     * @param shapeFile 出力先
     */
    private void processSaveShp2(final DataSet dataSet, final SHPData shapeFile) {

        // 座標系番号
        final int number = imageExifToShp1Dialog.getCoordSystemNumber();

        // 経緯度
        final ExifInfo exifInfo = dataSet.exifInfo;
        // The values are kept in decimal degrees so the latitude and longitude attributes store
        // the original Exif position, not the converted one.
        final double latitudeDegree = exifInfo.getDegreeB();
        final double langtitudeDegree = exifInfo.getDegreeL();

        // 緯度経度を、平面直交座標系に変換する
        if (!BL2XY.calcXYDegree(langtitudeDegree, latitudeDegree, number)) {
            // An image that cannot be converted is dropped from the shapefile without a report
            // line, so the shapefile can hold fewer points than the CSV.
            return; // 変換エラー
        }

        // These static results belong to the calcXYDegree call just above and must be read before
        // any other conversion runs.
        final double x = BL2XY.coordinateX;
        final double y = BL2XY.coordinateY;

        // Shapeレコード
        final SHPRecord shapeRec = shapeFile.createNewRecord();

        // Attribute names must match the field names set up in processSaveShp1; the values are
        // passed as strings already formatted to each field's decimals.
        shapeRec.setAttributeString(FIELD_NMAE_FILE_NAME, dataSet.fileOpenJpg.getName());
        shapeRec.setAttributeString(FIELD_NMAE_LATITUDE, Fmt.fmt(latitudeDegree, 8));
        shapeRec.setAttributeString(FIELD_NMAE_LONGITUDE, Fmt.fmt(langtitudeDegree, 8));
        // 高度
        double height = -9.99E2; // 該当データなし(書かない)
        // Without a valid altitude the height attribute stays unset, and the point's z keeps
        // -999.0 (-9.99E2), marked as no data.
        if (exifInfo.isValidAltitude()) {
            height = exifInfo.getAltitude();
            shapeRec.setAttributeString(FIELD_NMAE_HEIGHT, Fmt.fmt(height, DECIMAL_PLACE_3));
        }

        // 方向
        if (exifInfo.isValidDirection()) {
            // The direction is written with one decimal, matching the 8.1 field.
            final double direction = exifInfo.getDirection();
            shapeRec.setAttributeString(FIELD_NMAE_DIRECTION, Fmt.fmt(direction, 1));
        }

        // 日時
        final String dateTime = exifInfo.getDateTime();
        if (dateTime != null) {
            shapeRec.setAttributeString(FIELD_NMAE_DATE_TIME, dateTime);
        }

        // レコードにポイントを追加
        final SHPPoint shpPoint = new SHPPoint(x, y, height, true, true, shapeRec);
        // Each record holds exactly one point; the two true flags go to the SHPPoint constructor.
        shapeRec.addElement(shpPoint);

        // レコードを追加する
        shapeFile.addRecord(shapeRec);
    }

    /**
     * CSV保存実行
     *
     * @param dataSet
     *            測点ポイントの配列
     */
    private void processSaveCsv0(final DataSet[] dataSet) {

        final String saveCsv = imageExifToShp1Dialog.getSaveCsv();
        // As with SHP, an empty path simply skips CSV output.
        if (saveCsv == null || saveCsv.length() == 0) {
            return;
        }

        // If isSameExtension reports csv the name is kept; otherwise ".csv" is appended, so "out"
        // becomes "out.csv".
        final String saveCsvFileName = StringUtil.isSameExtension(saveCsv, "csv")
                ? saveCsv
                : saveCsv + ".csv";
        final File savedFile = new File(saveCsvFileName);

        FileOutputStream fileOutputStream;
        try {
            // Only opening the file can throw FileNotFoundException here; PrintStream itself does
            // not throw IOException on later writes.
            fileOutputStream = new FileOutputStream(savedFile);
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            final PrintStream printStream = new PrintStream(bufferedOutputStream);

            // 書き込んだ行数
            int outputSum = 0;
            // No header row is written; each image adds at most one line, and only lines actually
            // printed are counted.
            for (int i = 0; i < dataSet.length; i++) {
                // true=出力した
                if (this.processSaveCsv1(dataSet[i], printStream)) {
                    outputSum++;
                }
            }
            // Closing the PrintStream flushes the buffer and closes the buffered and file streams
            // under it.
            printStream.close();

            // ランレポート
            final String reportMessage = "行数=" + outputSum;
            // The saved file and row count go to the run report, whose last row is then shown.
            landReport.reportSave(savedFile, reportMessage);

            // ランレポートの最終行を表示
            appMediator.showReportLastRow();

        } catch (final FileNotFoundException e) {
            // 書き込めない場合は警告を表示
            appMediator.showWarningDialog("ファイル[" + saveCsvFileName + "]に書き込めません");
        }
    }

    /**
     * CSV保存実行処理(1点分)
     *
     * @param dataSet
     *            測点データ
     * @param printStream
     *            出力先
     * @return true 出力実行、false 出力なし(ログ出力のみ)
     */
    private boolean processSaveCsv1(final DataSet dataSet, final PrintStream printStream) {
        final File fileOpenJpg = dataSet.fileOpenJpg;
        final ExifInfo exifInfo = dataSet.exifInfo;
        // Every input has passed isValidBL in processOpenJpg1, but this check keeps the method
        // self-contained and logs a warning with no CSV line.
        if (!exifInfo.isValidBL()) {
            // ランレポート
            final String msg = (fileOpenJpg.getName() + "にExif情報はありません");
            landReport.report(Reportable.WARNING, msg);
            return false;
        }

        // 経緯度(10進角度)
        final double degreeB = exifInfo.getDegreeB();
        final double degreeL = exifInfo.getDegreeL();
        // Zero leaves the direction as read from Exif in both formats.
        final double magAngle = 0.0; // 方向の補正値(現在は常に0)
        final String dateTime = exifInfo.getDateTime();
        // 60進角度(ランレポート用)

        final Degree degreeBObj = new Degree(exifInfo.getDegreeB()*3600);
        final Degree degreeLObj = new Degree(exifInfo.getDegreeL()*3600);

        // ランレポート用文字列
        String reportBaseString = fileOpenJpg.getName() + " 北緯=" + degreeBObj.getFormatString()+ " 東経=" + degreeLObj.getFormatString();
        String writeString = "";

        // 書式番号(0: 経緯度, 1: 平面直角座標)
        final int formatType = imageExifToShp1Dialog.getCsvFormatIndex();
        switch (formatType) {

            // The row is name, date time, latitude, longitude, direction. The degrees use Double's
            // default text, and a null date time appears as the text "null".
            case 0:

                // "ファイル名,日時,緯度,経度,方向"
                writeString += fileOpenJpg.getName();
                writeString += ",";
                writeString += dateTime;

                writeString += ",";
                writeString += degreeB;
                writeString += ",";
                writeString += degreeL;
            // カメラ方向
            writeString += ",";
            // Without a valid direction the last column is empty, but its comma is still written
            // so rows keep five columns.
            if (exifInfo.isValidDirection()) {
                final double directionFrom90 = exifInfo.getDirection() +magAngle;
                final String directionFrom90String = Fmt.fmt(directionFrom90, 2);
                writeString += directionFrom90String;
            }

            break;

        case 1:

            // 平面直角座標系に変換
            if (!BL2XY.calcXYDegree(degreeL, degreeB, imageExifToShp1Dialog.getCoordSystemNumber())) {
                return false;
            }

            final double tapX = BL2XY.coordinateX;
            final double tapY = BL2XY.coordinateY;

            // ランレポートへの文字列追加
            reportBaseString += " 測量X=" + Fmt.fmt(tapY, 3);
            reportBaseString += " 測量Y=" + Fmt.fmt(tapX, 3);
            Chk.wrt("ImageExifToShp1Action::processSaveCsv1 string magAngle="+magAngle);

            // "ファイル名,日時,測量X,測量Y,標高,方向"
            writeString += fileOpenJpg.getName();
            writeString += ",";
            writeString += dateTime;

            writeString += ",";
            writeString += Fmt.fmt(tapY, 3);
            writeString += ",";
            writeString += Fmt.fmt(tapX, 3);
            writeString += ",";
            // Altitude uses Double's default text, not Fmt; without one the column is left empty
            // between its commas.
            if (exifInfo.isValidAltitude()) {
                writeString += exifInfo.getAltitude();
            }
            // カメラ方向
            writeString += ",";
            if (exifInfo.isValidDirection()) {
                final double directionFrom90 = exifInfo.getDirection() +magAngle;
                final String directionFrom90String = Fmt.fmt(directionFrom90, 2);
                writeString += directionFrom90String;
            }

            break;
        // Any other index writes nothing and only logs to the error log.
        default:
            ErrorLog.println("ImageExifToShp1Action::processSaveCsv1 unknown formatNuber=" + formatType);
            return false;
        }

        // ファイル書き込み
        boolean isOutput = false;
        // Both known formats always build a non-empty string, so a row is printed whenever a case
        // completes.
        if ( writeString != null && writeString.length() > 0) {
            printStream.println(writeString); // ここで、1行書き込み
            isOutput = true;
        }

        // 標高
        double elevation = 0.0d;
        // Elevation and direction are added to the report line only when valid; the 0.0 defaults
        // never reach the text.
        if (exifInfo.isValidAltitude()) {
            elevation = exifInfo.getAltitude();
        }
        String reportElevationString = reportBaseString;
        reportElevationString += exifInfo.isValidAltitude() ? " 標高=" + Fmt.fmt(elevation, 3) + "m" : "";

        // カメラ方向
        double cameraDirection = 0.0d;
        if (exifInfo.isValidDirection()) {
            cameraDirection = exifInfo.getDirection();
        }
        String reportDirectionString = reportElevationString;
        reportDirectionString += exifInfo.isValidDirection()
            ? " カメラの向き(磁北)=" + Fmt.fmt(cameraDirection, 3) + "度"
            : "";

        String reportDirectionDistanceString = reportDirectionString;
        reportDirectionDistanceString += exifInfo.isValidDirection() ? "" : "";

        // ここで、1行だけランレポートに追加
        landReport.report(Reportable.REPORT,reportDirectionDistanceString);
        return isOutput;
    }

    /**
     * SIM出力ファイル名を取得し、SIM出力を実行
     *
     * @param dataSet
     *            測点ポイントの配列
     */
    private void processSaveSim0(final DataSet[] dataSet) {

        final String saveSim = imageExifToShp1Dialog.getSaveSim();
        // An empty path skips SIM output.
        if (saveSim == null || saveSim.length() == 0) {
            return;
        }

        // The extension is handled as for CSV: "pts" becomes "pts.sim", while a name that already
        // ends in .sim is kept.
        final String saveSimFileName = StringUtil.isSameExtension(saveSim, "sim")
                ? saveSim
                : saveSim + ".sim";
        final File savedFile = new File(saveSimFileName);

        // 座標系番号
        final int coordCoordSystemNumber = imageExifToShp1Dialog.getCoordSystemNumber();

        // SIMデータのインスタンス作成
        final SIMData simData = new SIMData(savedFile.getName(), savedFile.getAbsolutePath());

        // 点番号
        int simLineNumber = SIM_LINE_NUMBER_ZERO;

        // 点毎に
        for (int i = 0; i < dataSet.length; i++) {
            final File fileOpenJpg = dataSet[i].fileOpenJpg;
            final ExifInfo exifInfo = dataSet[i].exifInfo;

            // Points that fail the position check or the conversion are skipped without a report
            // line.
            if (!exifInfo.isValidBL()) {
                continue;
            }

            // 経緯度(10進角度)
            final double degreeL = exifInfo.getDegreeL();
            final double degreeB = exifInfo.getDegreeB();

            // 平面直角座標系に変換できない点は出力しない
            if (!BL2XY.calcXYDegree(degreeL, degreeB, coordCoordSystemNumber)) {
                continue;
            }
            final double saveX = BL2XY.coordinateX;
            final double saveY = BL2XY.coordinateY;
            // getAltitude is read even when altitude is invalid; in that case the z text is null
            // (the point is written 2D), and the number is only passed to SIMPoint.
            final double saveZ = exifInfo.getAltitude();

            // The counter is incremented before use, so point numbers start at 1 and have no gaps
            // for skipped images. Its final value is the reported count.
            simLineNumber++;
            // getBodyName is given the image file name to produce the point name.
            final String dataName = StringUtil.getBodyName(fileOpenJpg.getName());
            final SIMPoint simPoint = new SIMPoint(simLineNumber,
                    dataName,
                    Fmt.fmt(saveX, 3),
                    Fmt.fmt(saveY, 3),
                    // 高度がない写真は標高を空欄(2次元の点)にする
                    exifInfo.isValidAltitude() ? Fmt.fmt(saveZ, 3) : null,
                    saveX, saveY, saveZ, simData, 0);

            simData.addPoint(simPoint);

        }
        // SIMファイル出力
        final SIMWriter simWriter = new SIMWriter();
        final boolean isLicenseButton = !hasLicense;
        // The file is written even when no point was added.
        simWriter.writeSimFile(savedFile.getAbsolutePath(), simData, landReport, isLicenseButton);

        // ランレポート
        final String reportMessage = "座標データの数=" + Fmt.insertComma(simLineNumber);
        landReport.reportSave(savedFile, reportMessage);

    }

    /**
     * KML出力ファイル名を取得し、KML出力を実行
     *
     * @param dataSet
     *            測点ポイントの配列
     */
    private void processSaveKml0(final DataSet[] dataSet) {

        final String saveKml = imageExifToShp1Dialog.getSaveKml();
        // An empty path skips KML output.
        if (saveKml == null || saveKml.length() == 0) {
            return;
        }
        // Names already ending in .kml or .kmz are kept; otherwise ".kml" is appended.
        final String saveKmlFileName = StringUtil.isSameExtension(saveKml, "kml") || StringUtil.isSameExtension(saveKml, "kmz")
                ? saveKml
                : saveKml + ".kml";
        final File savedFile = new File(saveKmlFileName);

        // 座標系番号
        final int coordCoordSystemNumber = imageExifToShp1Dialog.getCoordSystemNumber();

        // The name and coordinate arrays are parallel, with index i describing dataSet[i].
        final String[] nameList = new String[dataSet.length];
        final Point2d[] tapList = new Point2d[dataSet.length];

        // ポイント毎に名前と平面直角座標を取得
        for (int i = 0; i < dataSet.length; i++) {

            nameList[i] = dataSet[i].fileOpenJpg.getName();
            final double degreeB = dataSet[i].exifInfo.getDegreeB();

            // A single failed conversion ends KML output with no file and only an error-log line,
            // unlike SHP and SIM, which skip just that point.
            if (!BL2XY.calcXYDegree(dataSet[i].exifInfo.getDegreeL(), degreeB, coordCoordSystemNumber)) {
                ErrorLog.println("ImageExifToShp1Action::processSaveKml0 cannot get bl");
                return;
            }

            // The point is stored in plane coordinates, and the coordinate system number is passed
            // along with it to saveKmlFile.
            tapList[i] = new Point2d(BL2XY.coordinateX, BL2XY.coordinateY);
        }

        // レポート文字列作成
        final String stateString = "ポイント数=" + dataSet.length;

        // ポイントデータを保存する
        KMLSaveUtil.saveKmlFile(nameList, tapList, coordCoordSystemNumber, savedFile,
                landReport,
                stateString);

    }

}
