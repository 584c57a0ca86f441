/*
 * Converts every JPGIS XML file in a chosen folder into shapefiles, with one attribute listing CSV
 * beside each shapefile, following a CSV conversion table that maps feature names to shape types
 * and tag names to DBF columns. actionPerformed runs on the Swing side: it shows the dialog and
 * then starts a worker thread that goes through process0, process1 and process2, reading each file
 * and handing it to process3. process3 first scans the features to fix shape types and widen
 * column lengths in the table, then builds one SHPData per table row, fills the records through
 * process4 and process5, and writes the .shp files and CSVs. The conversion table is read once per
 * run and changed in place, so shape types, lengths and column indexes set while handling one file
 * are still there for later files.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.csv.CSVCreator;
import ixdefen.file.csv.CSVShpXmlTable0;
import ixdefen.file.csv.CSVShpXmlTable1;
import ixdefen.file.csv.CSVShpXmlTable2;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JPGISRectifiedGrid;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * JPGIS(砂防) XMLShp変換実行アクションクラス.<br>
 */
public class JPGISSaboXmlToShpAction extends MeasurableAction
{
    /** メニュー名 */
    public static final String MENU_NAME = "XMLからシェープファイルへ変換";
    
    /**
     * JPGIS(砂防) XMLShp変換処理をスキップする属性ファイル名.<br>
     */
    private static final String[] SKIP_XML_NAME = {"ChosaKikanCd.xml", "KokujiKankatsuCd.xml", "ShichoCd.xml"};

    /** 識別子変換接頭辞(fgoid) */
    private final static String PRE_FGOID = "fgoid:";
    /** 識別子変換接頭辞(fmdid) */
    private final static String PRE_FMDID = "fmdid:";
    
    /**
     * AppMediator.
     */
    private AppMediator appMediator;
    
    /** JPGIS(砂防) XMLShp変換ダイアログ */
    private JPGISSaboXmlToShpDialog jpgisSaboXmlToShpDialog;

    /**
     * JPGIS(砂防) XMLShp変換実行アクションクラス.<br>
     * JPGIS XMLファイルの内容を、<br>
     * シェープファイルに変換する機能.<br>
     */
    public JPGISSaboXmlToShpAction(AppMediator appMediator)
    {
        // The menu label passed to the superclass has a trailing "..." because it opens a dialog,
        // while MENU_NAME without it is used in reports, dialog titles and status messages.
        super("XMLからシェープファイルへ変換...");
        this.appMediator = appMediator;
    }

    /**
     * {@inheritDoc}
     * <p>JPGIS XMLファイルの内容を、<br>
     * シェープファイルに変換する.<br>
     */
    @Override
    public void actionPerformed(final ActionEvent ae)
    {
        // Measurement is prepared before any early return, and process0's finally block marks it
        // done once the worker thread ends.
        super.measureInitialize();
        boolean partialSave = false;

        // ライセンスが設定されていない場合は、一部のデータのみ保存する.
        if (!AppOpt.isLicenseOK()) {
            // Without a license the user must confirm first; cancelling ends the action, while
            // accepting sets partialSave, which is passed down to the SHPWriteUtil write calls.
            if (!appMediator.showConfirmDialog(MENU_NAME,
                        "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return;
            }
            partialSave = true;
        }

        final LandFrame landFrame = appMediator.getLandFrame();
        // JPGIS(砂防) XMLShp変換ダイアログをshowする.
        if (jpgisSaboXmlToShpDialog == null) {
            jpgisSaboXmlToShpDialog = new JPGISSaboXmlToShpDialog(MENU_NAME, appMediator);
            jpgisSaboXmlToShpDialog.initialize();
            jpgisSaboXmlToShpDialog.pack();
            jpgisSaboXmlToShpDialog.setLocationToCenter(landFrame);
        }
        else {
            jpgisSaboXmlToShpDialog.initialize();
        }
        jpgisSaboXmlToShpDialog.show();
        // isOK is checked right after show, and nothing is converted unless the user confirmed the
        // dialog.
        if (!jpgisSaboXmlToShpDialog.isOK()) {
            return;
        }
        // The report panel is brought forward and the status bar cleared before the worker starts,
        // so this run's messages appear on their own.
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        // The conversion runs on a separate thread so the event thread stays free for the progress
        // monitor.
        spawn(partialSave);
    }

    /**
     * スレッドを生成して実行する.<br>
     * <br>
     */
    private void spawn(boolean partialSave)
    {
        // 並行実行するためにRunnableを実装するクラスのインスタンスを生成する.
        final Runnable task;
        // The anonymous Runnable captures partialSave, which works because the parameter is never
        // reassigned.
        task = new Runnable()
            {
                public void run()
                {
                    process0(partialSave);
                }
            };
        // スレッドを生成して実行する.
        new Thread(task).start();
    }

    /**
     * JPGIS XMLファイルの内容を、<br>
     * シェープファイルにエクスポートする0.<br>
     * Cursor変更、OutOfMemoryError発生時にgcをcallする.<br>
     */
    private void process0(boolean partialSave)
    {
        // Cursorを変更する.
        final LandFrame landFrame = appMediator.getLandFrame();
        // The current cursor is saved so the finally block can restore it on every exit, including
        // an OutOfMemoryError or any other throwable that escapes process1.
        final Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Only OutOfMemoryError is caught here; other throwables leave run after the finally block
        // has restored the cursor and set the done flag.
        try {
            // 進捗モニタを表示する.
            new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
            // JPGIS XMLファイルの内容を、<br>
            // シェープファイルに変換する1.<br>
            process1(partialSave);
        }
        catch (final OutOfMemoryError error) {
            // On memory shortage the stack trace is printed, gc is requested, a warning and a
            // separator go to the report, and a warning dialog is shown.
            error.printStackTrace();
            System.gc();
            final LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のためXMLからシェープファイルへ変換が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            // Cursorを戻す.
            landFrame.setCursor(cursor);
            // Setting measureProcessDone in finally tells the measurement side the work has ended,
            // whether it finished, was cancelled or ran out of memory.
            this.measureProcessDone = true;
        }
    }
    
    /**
     * JPGIS XMLファイルの内容を、<br>
     * シェープファイルにエクスポートする1.<br>
     */
    private void process1(boolean partialSave)
    {
        // Debug trace only; the user-facing start message is written to the report and status bar
        // just below.
        Chk.wrt("JPGISSaboXmlToShpAction::process1 MENU_NAME=[" + MENU_NAME + "]");
        final Performance performance = new Performance();
        final LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // 処理中のチェック情報
        final CheckInfo checkInfo = new CheckInfo(1000);
        // A single CheckInfo is created per run and passed through process2 into each process3
        // call.
        process2(checkInfo, partialSave);

        // The inherited cancel flag is only reported after process2 returns; the map is redrawn
        // and the end messages are written in either case.
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }

        // 地図を再表示する.
        appMediator.updateDraw();
        appMediator.draw2D();
        
        // Timing is reported before the end message, and the separator row carries the memory
        // information from the same Performance object.
        performance.report(landReport);
        // 処理終了した旨のメッセージを、レポートに出力する.
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
    }

    /**
     * <b>JPGIS XMLファイルの内容を、シェープファイルにエクスポートする2.</b><br>
     * 
     */
    private void process2(CheckInfo checkInfo, boolean partialSave)
    {
        // Validates the input list, the output folder and the conversion table, then reads each
        // XML file in turn and converts it.
        final LandReport landReport = appMediator.getLandReport();

        // 変換するXMLファイルリストを取得する.
        final File[] xmlFiles = XMLUtil.listXmlFiles(
            new File(jpgisSaboXmlToShpDialog.getInputFolderXml()), landReport);

        // A null file list ends the run without converting anything or reading the table.
        if (xmlFiles == null) {
            return;
        }
        
        // シェープ保存フォルダの存在チェックをする
        final File shpFolder = new File(jpgisSaboXmlToShpDialog.getOutputFolderShp());

        // A missing output folder is reported as a warning and stops the run before the conversion
        // table is read.
        if (!shpFolder.exists()) {
            landReport.report(Reportable.WARNING,
                    "シェープファイル保存フォルダ" + shpFolder.getAbsolutePath() + "がありません");
            return;
        }
        final String csvFile4Result = jpgisSaboXmlToShpDialog.getInputFileCsv();
        final File inputFile = new File(csvFile4Result);
        if (inputFile == null)
            return;
            
        final CSVShpXmlTable0 csvShpXmlTable0;
        // The table is read once here and shared by every file in the loop, so process3's changes
        // to it carry over from file to file.
        csvShpXmlTable0 = CSVShpXmlTable0.readFromCsv(inputFile, landReport);

        // 変換するJPGIS XMLファイルを繰り返す.
        for (int ii = 0; ii < xmlFiles.length; ii++) {
            // JPGIS XMLのうち、属性値ファイルは変換処理を行わない.
            final String fileName = xmlFiles[ii].getName();
            // Skip names match exactly and case-sensitively through compareTo == 0, so for example
            // "shichocd.xml" would not be skipped.
            boolean isSkip = false;
            for (int jj = 0; jj < SKIP_XML_NAME.length; jj++) {
                if (fileName.compareTo(SKIP_XML_NAME[jj]) == 0) {
                    isSkip = true;
                    break;
                }
            }
            if (isSkip) {
                continue;
            }

            // JPGISXMLファイルの内容を、JPGISDataに変換する.
            final ZipFile zipFile = null;
            final ZipEntry zipEntry = null;
            // These tag names are handed to the reader as the altitude attribute names; the other
            // literal arguments are passed unchanged on every call.
            final String[] altitudeAttr = { "標高値", "alti", };

            final JPGISData jpgisData = JPGISReadAction.process4(
                    xmlFiles[ii],
                    zipFile,
                    zipEntry,
                    false,
                    0,
                    altitudeAttr,    // 標高値
                    true,
                    false,
                    false,
                    appMediator );

            // A file the reader returns as null is skipped without a message here, and the loop
            // moves on to the next file.
            if (jpgisData != null) {
                process3(csvShpXmlTable0, jpgisData, shpFolder, checkInfo, partialSave);
            }
        }
    }

    /**
     * JPGISDataをシェープファイルと属性CSVファイルに出力する.
     */
    private void process3(CSVShpXmlTable0 csvShpXmlTable0, JPGISData jpgisData,
            File shpFolder, CheckInfo checkInfo, boolean partialSave) 
    {
        // The file name goes to the report as a heading, so all warnings below are grouped under
        // the file they came from.
        final LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "----- " + jpgisData.getFileName() + " -----");

        HashSet hsTable = new HashSet();
        // 変換表に設定のないタグ名のセット
        HashSet hsNotTable = new HashSet();
        // A file with no live features gets a warning, and no shapefile or CSV is written for it.
        JPGISFeature[] jpgisFeatures = jpgisData.getFeatureArrayAlive();
        if (jpgisFeatures == null) {
            landReport.report(Reportable.WARNING, jpgisData.getFileName() + "には地物がありません");
            return;
        }
        // 地物繰返し
        for (int ii = 0; ii < jpgisFeatures.length; ii++) {
            // In this first pass, features with no attributes are skipped, so they neither fix a
            // shape type nor widen any column, although process4 still visits them later.
            final JPGISAttribute jpgisAttrArray[] = jpgisFeatures[ii].getAttribute();
            if (jpgisAttrArray == null)
                continue;
            // 地物名
            final String featureName = jpgisFeatures[ii].getLocalName();
            // The feature's local name is the key into the conversion table; unknown names are
            // reported per feature, once for each occurrence.
            final CSVShpXmlTable1 csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
            if (csvShpXmlTable1 == null) {
                // 変換が定義されていない地物を報告する.
                landReport.report(Reportable.WARNING, jpgisData.getFileName() +
                        "の地物[" + featureName + "]の変換が定義されていません");
                continue;
            }
            else {
                // 地物のshapeTypeが未設定の場合、ここで地物のshapeTypeを設定する.
                if (csvShpXmlTable1.getShapeType() == -1) {
                    int shapeType = -1;
                    JPGISGeom jpgisGeom = jpgisFeatures[ii].getFirstAliveGeom();
                    if (jpgisGeom != null) {
                        // 地物の形状が、JPGISPointの場合.
                        if (jpgisGeom instanceof JPGISPoint) {
                            // The codes follow the shapefile shape types, 1 point, 3 polyline and
                            // 5 polygon, matching the _Point, _Curve and _Polygon names chosen in
                            // createShpData.
                            shapeType = 1;
                        }
                        // 地物の形状が、JPGISCurveの場合.
                        else
                        if (jpgisGeom instanceof JPGISCurve) {
                            // A curve for which isCurve is true becomes a polyline (3); any other
                            // JPGISCurve is handled as a surface and becomes a polygon (5).
                            if (((JPGISCurve)jpgisGeom).isCurve()) {
                                // 曲線
                                shapeType = 3;
                            }
                            else {
                                // 曲面
                                shapeType = 5;
                            }
                        }
                        // 地物の形状が、JPGISRectifiedGridの場合はポリゴンとする.
                        else
                        if (jpgisGeom instanceof JPGISRectifiedGrid) {
                            shapeType = 5;
                        }
                        else {
                            Chk.wrt("JPGISSaboXmlToShpAction::process3 jpgisGeom" + jpgisGeom);
                        }
                    }
                    // 地物が空, もしくは、地物の形状が対象外の場合は設定しない.
                    if (shapeType != -1) {
                        csvShpXmlTable1.setShapeType(shapeType);
                    }
                }
                // 属性繰り返し
                for (int jj = 0; jj < jpgisAttrArray.length; jj++) {
                    final String attrLocalName = jpgisAttrArray[jj].getLocalName();
                    // Attributes are matched to table entries by tag local name within the
                    // feature's own table row.
                    final CSVShpXmlTable2 csvShpXmlTable2 = csvShpXmlTable1.getTable2FromTagName(attrLocalName);
                    // 普通の属性
                    if (csvShpXmlTable2 != null) {
                        final String attrValue = jpgisAttrArray[jj].getTextString();
                        if (attrValue != null)
                            // 属性がより長い場合、表の'Len'を更新する.
                            csvShpXmlTable2.updateLength(attrValue);
                    }
                    // 普通の属性でない場合
                    else {
                        // Attributes that carry a non-empty idref are references and are not
                        // reported as missing from the table.
                        String attrIdref = jpgisAttrArray[jj].getIdref();
                        if (attrIdref != null &&
                            attrIdref.length() > 0 ) {
                            // 参照属性は報告しない.
                        }
                        else {
                            // グリッド関連のタグ以外は、変換設定がない旨を報告する.
                            if ( attrLocalName.compareTo("offsetVectors") != 0 &&
                                 attrLocalName.compareTo("axisNames") != 0 &&
                                 attrLocalName.compareTo("dimension") != 0 &&
                                 attrLocalName.compareTo("origin/coordinate") != 0 &&
                                 attrLocalName.compareTo("origin/dimension") != 0 &&
                                 attrLocalName.compareTo("dataType") != 0 &&
                                 attrLocalName.compareTo("dataFormat") != 0 &&
                                 attrLocalName.compareTo("orgName") != 0 )
                                hsNotTable.add(attrLocalName);
                        }
                    }
                } // 属性繰り返しの終わり
            }
        } // 地物繰り返しの終わり
        
        // Collecting the tags in a set reports each missing tag once per file, however many
        // features carry it; the CSV file object is built only to show the table's file name.
        if (!hsNotTable.isEmpty()) {
            Object[] obj = hsNotTable.toArray();
            for (int ii = 0; ii < obj.length; ii++) {
                File csvFile = new File(jpgisSaboXmlToShpDialog.getInputFileCsv());
                landReport.report(Reportable.WARNING,
                        jpgisData.getFileName() + "のタグ[" + obj[ii] + "]の変換設定が[" +
                        csvFile.getName() + "]にありません");
            }
        }

        // 地物名をキーにSHPDataを保持する
        final CSVShpXmlTable1 csvShpXmlTable1Array[] = csvShpXmlTable0.getCsvShpXmlTable1();
        // The map holds one SHPData per table row whose shape type is known, keyed by feature
        // name, and rows still at -1 are left out.
        final HashMap jpgisMap = new HashMap(csvShpXmlTable1Array.length);
        // 表の行を繰り返す
        for (int ii = 0; ii < csvShpXmlTable1Array.length; ii++) {
            SHPData shpData = null;                                
            if ( csvShpXmlTable1Array[ii].getShapeType() != -1) {
                // createShpData also writes each column's index back into the table entries, and
                // process5 relies on those indexes when it sets attributes.
                shpData = createShpData(csvShpXmlTable1Array[ii], jpgisData, shpFolder);
                jpgisMap.put(csvShpXmlTable1Array[ii].getFeatureName(), shpData);
            } 
            else {
                Chk.wrt("JPGISCenvertXml2ShpAction::process3 unknown shape type for featureName=[" +
                            csvShpXmlTable1Array[ii].getFeatureName() + "]");
            }
        }

        final String[] altitudeAttr = { "標高値", "alti", };

        // process4 fills the SHPData objects with records, so it has to run after the map is built
        // and before the write loop below.
        process4(csvShpXmlTable0, jpgisData, jpgisMap, partialSave);

        // jpgisMapから地物名を取り出す.
        jpgisMap.values();
        // Entries come out in HashMap order, so the order in which files are written can differ
        // from the table order.
        Object[] keyArray = jpgisMap.entrySet().toArray();
        // jpgisMapの地物名を繰り返す.
        for (int ii = 0; ii < keyArray.length; ii++) {
            // The entry's key is the feature name, which is used to look up both the SHPData and,
            // further down, the table row for the CSV.
            String featureName = (String)((Map.Entry)keyArray[ii]).getKey();
            // 地物名から、SHPDataを取り出す.
            SHPData shpData = (SHPData)jpgisMap.get(featureName);
            // SHPDataに、活きた形状が存在するか？
            if (shpData.hasAliveShape()) {
                // SHPDataの形状がポイントの場合.
                if (shpData.getShapeType() == 1) {
                    // SHPDataのShpファイルを生成する.
                    SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport, partialSave);
                }
                // SHPDataの形状がポイントでない場合.
                else {
                    // SHPDataのShpファイルを生成する.
                    SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, partialSave);
                }
                // 変換に用いたCSVShpXmlTable1を取り出す.
                final CSVShpXmlTable1 csvShpXmlTable1B;
                // The table row is looked up again for the CSV; if it is missing, the error is
                // logged and only the CSV is skipped, since the .shp has already been written.
                csvShpXmlTable1B = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
                if (csvShpXmlTable1B == null) {
                    ErrorLog.println("JPGISCenvertXml2ShpAction::process3 " + "null csvShpXmlTable1B for key=" + "[" + featureName + "]");
                    continue;
                }
                // 地物に対応する属性表(*.csv)を出力する.
                saveCsvFile(shpData, csvShpXmlTable1B);
            }
        }
    }

    /**
     * JPGIS XMLファイルの内容を、ShpDataに変換する4.<br>
     * <br>
     */
    private void process4(CSVShpXmlTable0 csvShpXmlTable0, JPGISData jpgisData, HashMap jpgisMap, boolean partialSave)
    {
        // Turns each live feature into a record of the SHPData registered for its feature name.
        final LandReport landReport = appMediator.getLandReport();
        // jpgisDataから全地物を取り出す.
        final JPGISFeature jpgisFeatures[] = jpgisData.getFeatureArrayAlive();
        // With no live features there is nothing to add, and the SHPData objects stay empty.
        if (jpgisFeatures == null)
            return;
        // jpgisDataからファイルのフルパスを取り出す.
        final String inputFileName = jpgisData.getFullName();

        // 全地物を繰り返す.
        for (int ii = 0; ii < jpgisFeatures.length; ii++) {
            // 地物名をキーに、jpgisMapからSHPDataを取り出す.
            final String featureName = jpgisFeatures[ii].getLocalName();
            // Features whose name has no SHPData, because the row is missing or its shape type is
            // unknown, are warned about one by one and skipped.
            final SHPData shpData = (SHPData)jpgisMap.get(featureName);
            if (shpData == null) {
                landReport.report(Reportable.WARNING, jpgisData.getFileName() +
                        "の地物[" + featureName + "]を出力するシェープファイルが指定されていません");
                continue;
            }
            // CSV変換表1を取出す.
            final CSVShpXmlTable1 csvShpXmlTable1;
            csvShpXmlTable1 = csvShpXmlTable0.getCsvShpXmlTable1(featureName);
            // CSV変換表1
            if (csvShpXmlTable1 == null) {
                landReport.report(Reportable.WARNING, featureName +
                        "の変換設定が" + jpgisSaboXmlToShpDialog.getInputFileCsv() + "にありません");
                // A missing table row, or a row without column entries, returns from the whole
                // method, so the remaining features of this file are not added.
                return;
            }
            // CSV変換表2
            if (csvShpXmlTable1.getCsvShpXmlTable2() == null) {
                landReport.report(Reportable.WARNING, featureName +
                        "の変換設定が" + jpgisSaboXmlToShpDialog.getInputFileCsv() + "にありません");
                return;
            }
            // JPGIS XMLファイルの内容を、ShpDataに変換する5.<br>
            process5(jpgisFeatures[ii], csvShpXmlTable1, inputFileName, shpData);
        }
    }

    /**
     * JPGIS XMLファイルの内容を、ShpDataに変換する5.<br>
     * <br>
     */
    private void process5(JPGISFeature jpgisFeature, CSVShpXmlTable1 csvShpXmlTable1,
                          String inputFileName, SHPData shpData)
    {
        // Builds one record from a feature's live geometries and its mapped attributes, and adds
        // it only if the feature has a point or a curve.
        final LandReport landReport = appMediator.getLandReport();
        // A feature with no live geometry adds no record.
        final JPGISGeom[] jpgisGeoms = jpgisFeature.getJpgisGeomsAlive();
        if (jpgisGeoms == null) {
            Chk.wrt("JPGISSaboXmlToShpAction::process5 null jpgisGeom");
            return;
        }
        // 活きた地物からSHPDataにレコードを追加する.
        final SHPRecord record = shpData.createNewRecord();
        // 活きた形状の存在で判断する(true=存在)
        boolean activeFlag = false;
        // 形状数繰り返す.
        for (int ii = 0; ii < jpgisGeoms.length; ii++) {
            // 形状が、JPGISPointの場合.
            if (jpgisGeoms[ii] instanceof JPGISPoint) {
                // The point keeps its Z coordinate alongside X and Y.
                final JPGISPoint jpgisPoint = (JPGISPoint)jpgisGeoms[ii];
                // レコードにSHPPointを追加する.
                record.addElement(new SHPPoint(
                        jpgisPoint.getCoordX(),
                        jpgisPoint.getCoordY(), 
                        jpgisPoint.getCoordZ(),
                        false, false, record));
                activeFlag = true;
            }
            // 形状が、JPGISCurveの場合.
            else
            if (jpgisGeoms[ii] instanceof JPGISCurve) {
                final JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeoms[ii];
                // JPGISCurveをPolyline3dに変換し、
                // レコードにSHPPolylineを追加する.
                final Polyline3d shpPolyline3d = new Polyline3d(jpgisCurve.size(), 
                        jpgisCurve.getX(), jpgisCurve.getY(), jpgisCurve.getZ());
                if (jpgisCurve.isSurface()) {
                    shpPolyline3d.reverse();
                }
                record.addElement(new SHPPolyline(shpPolyline3d, false, false, record));
                activeFlag = true;
            }
            // 形状が、JPGISRectifiedGridの場合.
            else
            if (jpgisGeoms[ii] instanceof JPGISRectifiedGrid) {
                // Grids write their shapes straight into shpData instead of this record and leave
                // activeFlag unchanged.
                final JPGISRectifiedGrid jpgisRectGrid = (JPGISRectifiedGrid)jpgisGeoms[ii];
                // グリッドの形状をSHPDataに書き込む.
                jpgisRectGrid.writeToShape(shpData);
            }
            else {
                ErrorLog.println("JPGISSaboXmlToShpAction::process5 unknown " + jpgisGeoms[ii]);
            }
        }
        // 活きた形状が存在しない場合.
        if (!activeFlag) {
            // Without a point or a curve, the record is dropped before any attribute is set, so a
            // grid-only feature adds no record of its own.
            return;
        }
        // 全属性を取り出す.
        final JPGISAttribute[] jpgisAttr = jpgisFeature.getAttribute();
        if (jpgisAttr != null) {
            // 全属性繰り返す.
            for (int ii = 0; ii < jpgisAttr.length; ii++) {
                final String attrLocalName = jpgisAttr[ii].getLocalName();
                // CSV変換表2を取出す.
                final CSVShpXmlTable2 csvShpXmlTable2 = csvShpXmlTable1.getTable2FromTagName(attrLocalName);
                // CSV変換表2
                if (csvShpXmlTable2 == null) {
                    continue;
                }
                // 属性値を取り出す.
                final String attrValue = jpgisAttr[ii].getTextString();
                // 属性値が未設定の場合.
                if (attrValue == null ||
                    attrValue.length() == 0) {
                    continue;
                }
                // CSV変換表2の'DBF列(ColumnIndex)'を取り出す.
                final int columnIndex = csvShpXmlTable2.getColumnIndex();
                // C stores the text as is, F needs isNumber and N needs isIntegerNumber; a value
                // that fails is warned about together with the feature's 地物ID and its column is
                // left unset, while unknown types are stored as text.
                switch (csvShpXmlTable2.getFieldType()) {
                case 'C':
                    record.setAttributeMisc(columnIndex, attrValue, landReport);
                    break;
                case 'F':
                    if (StringUtil.isNumber(attrValue)) {
                        record.setAttributeDouble(columnIndex, StringUtil.parseDouble(attrValue));
                    }
                    else {
                        landReport.report(Reportable.WARNING, inputFileName +
                                "の地物ID[" + jpgisFeature.getAttributeByLocalName("地物ID").getTextString() +
                                "]のタグ[" + attrLocalName + "]の内容[" + attrValue +
                                "]が実数(F)ではありません");
                    }
                    break;
                case 'N':
                    if (StringUtil.isIntegerNumber(attrValue)) {
                        record.setAttributeInt(columnIndex, StringUtil.parseInt(attrValue));
                    }
                    else {
                        landReport.report(Reportable.WARNING, inputFileName +
                                "の地物ID[" + jpgisFeature.getAttributeByLocalName("地物ID").getTextString() +
                                "]のタグ[" + attrLocalName + "]の内容[" + attrValue +
                                "]が整数(N)ではありません");
                    }
                    break;
                default:
                    Chk.wrt("JPGISSaboXmlToShpAction::process5 unknown fieldType " + csvShpXmlTable2.getFieldType());
                    record.setAttributeMisc(columnIndex, attrValue, landReport);
                    break;
                }
            }
        }
        // The record is added only after all its attributes are set, and only when it has a point
        // or a curve.
        shpData.addRecord(record);
    }

    /**
     * JPGIS XMLファイルの変換で発生した、属性情報ファイル(*.csv)を出力する.<br>
     * @param shpData SHPData変数
     * @param csvShpXmlTable1 csvShpXmlTable1
     * @see ixdefen.file.csv.CSVShpXmlTable1
     */
    private void saveCsvFile(SHPData shpData, CSVShpXmlTable1 csvShpXmlTable1)
    {
        // Writes a long-format listing with one row per record and field, holding the record
        // number, tag name, field name and value.
        final LandReport landReport = appMediator.getLandReport();
        
        // SHPData/SHPRecordを取り出す.
        final SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        if (shpRecord == null)
            return;
            
        // フィールド名配列を取り出す.
        final String[] fieldName = shpData.getDbfData().getFieldNames();
        
        // The row count sizes the CSV; the header takes row 0.
        final CSVCreator csvMaker = new CSVCreator(shpRecord.length * fieldName.length);
        
        // ヘッダ行を作成する.
        int csvRow = 0;
        // The header row is row 0 with four columns; the data rows start at row 1.
        csvMaker.setValue(csvRow, 0, "'レコード番号");
        csvMaker.setValue(csvRow, 1, "タグ名");
        csvMaker.setValue(csvRow, 2, "フィールド名");
        csvMaker.setValue(csvRow, 3, "値");
        
        // 属性行を作成する.
        csvRow++;
        // Rows are laid out record by record, field by field: with 2 records and 3 fields, rows 1
        // to 6 carry record numbers 1, 1, 1, 2, 2, 2.
        for (int ii = 0; ii < shpRecord.length; ii++) {
            final int recordNo = ii + 1;
            for (int jj = 0; jj < fieldName.length; jj++) {
                CSVShpXmlTable2 csvShpXmlTable2;
                // The tag name is found by a reverse lookup from DBF field name to table entry,
                // and an empty string is used when nothing matches.
                csvShpXmlTable2 = csvShpXmlTable1.getTable2FromFieldName(fieldName[jj]);
                String tagName;
                if (csvShpXmlTable2 != null) {
                    tagName = csvShpXmlTable2.getTagName();
                }
                else {
                    tagName = "";
                }
                final String fldValue = shpRecord[ii].getAttributeString(jj);
                csvMaker.setValue(csvRow, 0, recordNo);
                csvMaker.setValue(csvRow, 1, tagName);
                csvMaker.setValue(csvRow, 2, fieldName[jj]);
                // Null or empty values leave the value column blank, while the other three columns
                // are still filled.
                if (fldValue != null && fldValue.length() > 0) {
                    csvMaker.setValue(csvRow, 3, fldValue);
                }
                csvRow++;
            }
        }

        String fileName = shpData.getFullName();
        String csvName = "csv";
        // The CSV is placed next to the shapefile, using the shapefile's full name with its
        // extension changed to csv.
        final String newFileName = StringUtil.getChangedExtension(fileName, csvName);
        File csvFile = new File(newFileName);
        csvMaker.saveCsvFile(csvFile, landReport);
    }

    /**
     * CSVShpXmlTable1からSHPData変数を生成する.<br>
     * @see ixdefen.file.shp.SHPData
     */
    private SHPData createShpData(CSVShpXmlTable1 csvShpXmlTable1, JPGISData jpgisData, File shpFolder)
    {
        // Builds an empty SHPData whose DBF columns follow the row's table entries in order, and
        // names the output file from the input file, the feature name and the shape type.
        final LandReport landReport = appMediator.getLandReport();
        String featureName = csvShpXmlTable1.getFeatureName();
        int shapeType = csvShpXmlTable1.getShapeType();

        // 出力ファイル名は「入力ファイル本体名_地物名_形状種別.shp」とする.
        String headName = StringUtil.getBodyName(jpgisData.getFileName()) + "_";
        String typeName;
        // The file name is the input body name plus "_", then the feature name, then the type
        // suffix: if getBodyName gives "Sabo" for "Sabo.xml", feature "Dam" with type 1 gives
        // "Sabo_Dam_Point.shp".
        if (shapeType == 1) {
            typeName = "_Point";
        }
        else
        if (shapeType == 3) {
            typeName = "_Curve";
        }
        else
        if (shapeType == 5) {
            typeName = "_Polygon";
        }
        else {
            // Other type codes are logged and given the "_Unknown" suffix, but a SHPData is still
            // built for them.
            ErrorLog.println("JPGISSaboXmlToShpAction::createShpData" + " shapeType=" + shapeType);
            typeName = "_Unknown";
        }

        // CSV変換表2を取出す.
        CSVShpXmlTable2[] csvShpXmlTable2A = csvShpXmlTable1.getCsvShpXmlTable2();
        // The arrays are parallel, with index ii being the DBF column; fieldDataStart and
        // recordLengthDbf are passed as zero-filled arrays.
        int size = csvShpXmlTable2A.length;
        String[] fieldName = new String[size];
        char[] fieldType = new char[size];
        int[] fieldLength = new int[size];
        int[] decimalLength = new int[size];
        int[] fieldDataStart = new int[size];
        int[] recordLengthDbf = new int[size];
        // CSV変換表2の数だけ繰り返す.
        for (int ii = 0; ii < size; ii++) {
            fieldName[ii] = csvShpXmlTable2A[ii].getFieldName();
            fieldType[ii] = csvShpXmlTable2A[ii].getFieldType();
            // A real field's width is the integer length, plus 1 for the decimal point, plus the
            // decimal length: 8 and 3 give 12.
            if (csvShpXmlTable2A[ii].getFieldType() == 'F') {
                // 整数部長 + '.' + 小数部長
                fieldLength[ii] = csvShpXmlTable2A[ii].getFieldLength() + 
                        1 + csvShpXmlTable2A[ii].getDecimalLength();
            }
            else {
                fieldLength[ii] = csvShpXmlTable2A[ii].getFieldLength();
            }
            decimalLength[ii] = csvShpXmlTable2A[ii].getDecimalLength();
            // The column position is written back into the shared table entry, and because it is
            // reassigned for every file, process5 always sees indexes that match this SHPData.
            csvShpXmlTable2A[ii].setColumnIndex(ii);
        }
        // Shpファイルの絶対パスを確定する.
        File file = new File(shpFolder, headName + featureName + typeName + ".shp");
        // The SHPData gets the bare file name and the absolute path; getFullName is later used
        // both to write the .shp and to derive the CSV name.
        return new SHPData(shapeType, file.getName(), file.getAbsolutePath(),
                fieldName, fieldType, fieldLength, decimalLength, fieldDataStart, recordLengthDbf, landReport);
    }
}
