/*
 * Converts every LandXML file in a chosen folder into point files, one output set per input file,
 * with CSV, SHP, SIM and KML each written only when the dialog selects it. processDialog shows the
 * dialog and settles the license state; process00 then checks the folders and walks the file list.
 * For each file, points come from LandXmlReader, and one attribute map built from their source
 * elements drives both the CSV columns and the SHP fields. The dialog field is shared by every
 * step after processDialog, so process00 depends on processDialog having created it. Without a
 * license, CSV and SIM drop every tenth point, and SHP is written with a limit flag.
 */
package ixdefen.main.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.file.xml.LandXmlReader;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * LandXMLの三次元測量(CgPoint)からcsvやshpに変換するAction
 */
public class LandXmlCgPointToCsv0Action extends WelraTroAction
{
    private static final long serialVersionUID = 1L;
    
    /**メニュー名*/
    private static final String MENU_NAME = "LandXML(CgPoint)からCSV";
    
    /**ダイアログ*/
    private LandXmlCgPointToCsv0Dialog LandXmlCgPointToCsv0Dialog = null;

    /**LandXMLのネーム属性*/
    private static final String XML_ATTRIBUTE_NAME_NAME  = "name";
    
    /**小数点位置*/
    private static final int DECIMAL_PLACE = 3;
    
    /**フィールド名標高値0*/
    private static final String FIELD_NAME_ELEVATION_0 = "標高値";
    /**フィールド名標高値1*/
    private static final String FIELD_NAME_ELEVATION_1 = "標高値1";
    /**フィールド名標高値2*/
    private static final String FIELD_NAME_ELEVATION_2 = "標高値2";
    /**フィールド名標高値3*/
    private static final String FIELD_NAME_ELEVATION_3 = "標高値3";
    /**フィールド名標高値4*/
    private static final String FIELD_NAME_ELEVATION_4 = "標高値4";

    /**KMLで地面から浮かす距離*/
    private static final double  KML_UP_SHIFT = 10.0d;
    
    /**
     * コンストラクタ
     * @param hasLicense ライセンス有無
     * @param appMediator アプリのメディエータ
     */
    public LandXmlCgPointToCsv0Action(boolean hasLicense, AppMediator appMediator)
    {
        // The license flag is only a starting value here; processDialog may switch it to true
        // later, and the CSV, SIM and SHP writers read it on every run.
        super(MENU_NAME, appMediator);
        this.hasLicense = hasLicense;
    }

    // メニューを選んだ
    @Override
	public boolean processDialog()
    {
        // ライセンス確認
        if (!hasLicense) {
            // A license set up after construction is picked up here, so the flag turns true and
            // stays true for later runs.
            if (AppOpt.isLicenseOK()) {
                hasLicense = true;
            }
            else {
                // Declining the confirmation cancels the whole action; accepting keeps hasLicense
                // false, so the writers thin their output.
                if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                    return false;
                }
            }
        }
        
        // The frame is needed only to centre the dialog on its first creation.
        LandFrame landFrame = appMediator.getLandFrame();
        // ダイアログ表示
        if (LandXmlCgPointToCsv0Dialog == null) {
            // The dialog is built once and reused; pack and centring run only on creation, so a
            // user-moved dialog keeps its place on later runs.
            LandXmlCgPointToCsv0Dialog = new LandXmlCgPointToCsv0Dialog(MENU_NAME, appMediator);
            LandXmlCgPointToCsv0Dialog.initialize();
            LandXmlCgPointToCsv0Dialog.pack();
            LandXmlCgPointToCsv0Dialog.setLocationToCenter(landFrame);
        }
        else {
            // initialize runs again on reuse so that each run starts from the dialog's initial
            // state.
            LandXmlCgPointToCsv0Dialog.initialize();
        }
        
        LandXmlCgPointToCsv0Dialog.setVisible(true);
        // Any close other than OK stops the action before process00 is reached.
        if (!LandXmlCgPointToCsv0Dialog.isOK()) {
            return false;
        }

        return true;
    }
    
    /**
     * 処理
     * @param input 処理対象の情報
     * @param output 出力先の情報
     * @param coord 座標範囲
     * @return 処理した場合はtrue
     */
    @Override
	public boolean process00(CheckInfo input, CheckInfo output, Rect3d coord)
    {
        // Problems are shown as warnings or reports rather than returned, so the result is true
        // even when nothing was written.
        processInputFolder(input, output, coord);
        return true;
    }
    
    /**
     * 入力フォルダの処理
     * @param input 処理対象の情報
     * @param output 出力先の情報
     * @param coord 座標範囲
     */
    private void processInputFolder(CheckInfo input, CheckInfo output, Rect3d coord)
    {
        // XMLを読み込むフォルダを取得
        String inputFolder = LandXmlCgPointToCsv0Dialog.getOpenXml();
        // A null or empty path stops the run with a warning before any File is made from it.
        if (inputFolder == null || inputFolder.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return ;
        }

        // The checks below run in order: existence first, then directory. A plain file path gets
        // the "not a folder" warning.
        File inputFile = new File(inputFolder);

        // 存在チェック
        if (!inputFile.exists()) {
            appMediator.showWarningDialog("フォルダ[" + inputFolder + "]がありません");
            return ;
        }
        
        // ディレクトリチェック
        if (!inputFile.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + inputFolder + "]はフォルダではありません");
            return ;
        }
        
        // LandXMLファイルの一覧取得
        File xmlFileList[] = XMLUtil.listXmlFiles(inputFile, landReport);
        
        // ファイルが無ければ何もしない
        if (xmlFileList == null || xmlFileList.length == 0) {
            // An empty folder ends the run quietly, with no warning and without looking at the
            // output folder.
            return ;
        }
        
        // 出力するフォルダを取得
        String outputFolder = LandXmlCgPointToCsv0Dialog.getSaveEtc();
        // The output folder is checked only after at least one XML file is found.
        File outputDir = new File(outputFolder);

        // 存在チェック
        if (!outputDir.exists()) {
            appMediator.showWarningDialog(MENU_NAME, "保存するフォルダ「" + outputFolder + "」がありません");
            return ;
        }
        
        // ファイルリストの処理
        processFileList(xmlFileList, outputDir);
    }
    
    /**
     * ファイル一覧の処理
     * @param xmlFileList ファイル一覧
     * @param outputFolder 出力フォルダ
     */
    private void processFileList(File xmlFileList[], File outputFolder)
    {
        // The total and the index below are inherited progress fields; the index is zero-based,
        // while the label is one-based, e.g. the first of 3 files shows "1 / 3 name.xml".
        int total = xmlFileList.length;
        measureCountAll = total;
        
        // 1ファイルごとに処理
        for (int kFile = 0; kFile < xmlFileList.length; kFile++) {
            // プログレスバー
            measureCountCurrent = kFile;
            // The label is set before processFile, so the progress display names the file
            // currently being converted.
            measureString0 = "" + (kFile + 1) + " / " + total + " " + xmlFileList[kFile].getName();
            // Each file is handled on its own; one that yields no points is skipped and the loop
            // moves on.
            processFile(xmlFileList[kFile], outputFolder);
        }
    }
    
    /**
     * ファイル個別の処理
     * @param xmlFileFrom LandXMLファイル
     * @param outputFolder 出力フォルダ
     */
    private void processFile(File xmlFileFrom, File outputFolder)
    {
        // A null result means the file gave no CgPoint data, and no output of any format is made
        // for it.
        Point3s point3ss[] = LandXmlReader.readCgPoint00(xmlFileFrom, landReport);
        // The map and array below are built once per file and shared by the CSV and SHP writers,
        // so both get the same attribute set in the same order.
        if (point3ss == null) {
            return ;
        }
        
        // 属性要素のフィールド設定
        HashMap dataSetMap = createHashMap(point3ss);
        // SHP用入力
        DataSet[] dataSetArray = createDataSet(dataSetMap);
        
        // CSV出力
        if (LandXmlCgPointToCsv0Dialog.isSaveFormatCsvXyz()) {
            // CSV gets one column per attribute name found on any point of this file.
            saveCsvFile(xmlFileFrom, point3ss, dataSetArray, dataSetMap, outputFolder);
        }
        // SHP出力
        if (LandXmlCgPointToCsv0Dialog.isSaveFormatShp()) {
            // SHP takes the field layout from the same DataSet array that sets the CSV columns.
            saveShpFile(xmlFileFrom, point3ss, dataSetArray, dataSetMap, outputFolder);
        }
        
        // SIM出力
        if (LandXmlCgPointToCsv0Dialog.isSaveFormatSim()) {
            // SIM uses only coordinates and the "name" attribute, so it needs neither the map nor
            // the array.
            saveSimFile(xmlFileFrom, point3ss, outputFolder);
        }

        // KML出力
        if (LandXmlCgPointToCsv0Dialog.isSaveFormatKml()) {
            // KML is built from the points' bounding box, not from the individual points.
            processSaveKml(xmlFileFrom, point3ss, outputFolder);
        }

    }
    
    /**
     * CSV保存
     * @param xmlFileFrom LandXMLファイル
     * @param point3ss ポイント配列
     * @param dataSetArray データセット配列
     * @param dataSetMap データセットのハッシュマップ
     * @param outputFolder 出力フォルダ
     */
    private void saveCsvFile(File xmlFileFrom, Point3s point3ss[], DataSet[] dataSetArray, HashMap dataSetMap, File outputFolder)
    {
        // 拡張子付きファイル名
        String fileNameBody = StringUtil.getBodyName(xmlFileFrom.getName());
        // The extension is replaced, so "a.xml" becomes "a.csv" in the output folder, overwriting
        // any file of that name.
        String newFileName = fileNameBody + ".csv";
        
        // CSVファイルの出力先
        File newFilePath = new File(outputFolder, newFileName);
        PrintStream ps = null;
        try {
            // Opening fails with FileNotFoundException when the path cannot be created, such as
            // when the output path is not a directory.
            FileOutputStream fos = new FileOutputStream(newFilePath);
            ps = new PrintStream(fos);
            // The count excludes points dropped by the license rule, so it matches the data rows
            // actually written.
            int savedPointCount = writeCsvLines(point3ss, dataSetArray, dataSetMap, ps);
            ps.close();
            // With zero points written, the file still holds its header line, and it is removed
            // instead of being reported.
            if (savedPointCount > 0) {
                landReport.reportSave(newFilePath, "点数=" + savedPointCount);
            }
            else {
                // 点が0ならファイル削除
                newFilePath.delete();
            }
        }
        catch (FileNotFoundException ex) {
            landReport.report(Reportable.WARNING, "ファイル" + newFilePath.getAbsolutePath() + "を開くことができません");
        }
        catch (IOException ex) {
            landReport.report(Reportable.WARNING, "ファイル" + newFilePath.getAbsolutePath()
                    + "の書き出しで何らかの問題が発生しました");
        }
        
    }
    
    /**
     * CSV出力
     * @param point3ss ポイント配列
     * @param dataSetArray データセット配列
     * @param dataSetMap データセットのハッシュマップ
     * @param ps 出力ストリーム
     * @return 出力した点数
     */
    private int writeCsvLines( Point3s point3ss[], DataSet[] dataSetArray, HashMap dataSetMap, PrintStream ps)
    {
        // The header gives three coordinate columns; attribute columns follow in DataSet array
        // order, the same order the rows use below.
        ps.print("数学X(東西),数学Y(南北),標高");
        
        // フィールド名
        if (dataSetArray != null) {
            // A null array means no point carried attributes, so the header and every row have
            // exactly three columns.
            for (int k = 0; k < dataSetArray.length; k++) {
                ps.print("," + dataSetArray[k].attrName);
            }
        }
        ps.println();
        
        // Counts rows written, not the index, so skipped points are not counted.
        int savedPointCount = 0;
        
        // 点リスト
        for (int pc = 0; pc < point3ss.length; pc++) {
            
            // ライセンスが無い場合は10個に1つは出力しない
            if (!hasLicense) {
                // 0から数えている
                if (pc % 10 == 9) {
                    // Indices 9, 19, 29 and so on are skipped; of 25 points, 23 are written.
                    continue;
                }
            }
            
            // x goes in the first column and y in the second, matching the header.
            double yx = point3ss[pc].x;
            double yy = point3ss[pc].y;

            // 標高値
            double z = point3ss[pc].z;
            // エレメントも出力
            ps.print(Fmt.fmt(yx, DECIMAL_PLACE) + "," + Fmt.fmt(yy, DECIMAL_PLACE) + ",");
            // -999以下なら空白
            if (z > -999) {
                // A z of -999 or below is taken as "no elevation", and the column is left empty
                // while its comma stays.
                ps.print(Fmt.fmt(z, DECIMAL_PLACE));
            }

            // 属性がある場合のみ
            if (dataSetMap != null && dataSetArray != null) {
                // A point whose source is not an Element writes no attribute columns at all, so
                // its row is shorter than the header.
                Object node = point3ss[pc].getSource();
                if (node != null && node instanceof Element) {
                    Element element = (Element) node;
                    NamedNodeMap attrs = element.getAttributes();
                    
                    // 属性出力
                    for (int ka = 0; ka < dataSetArray.length; ka++) {
                        // 属性が無くても区切りは出力する
                        ps.print(",");
                        // Lookup uses attrName, not the possibly shortened fieldName, so long
                        // attribute names still find their values.
                        Node attrName = attrs.getNamedItem(dataSetArray[ka].attrName);
                        if (attrName != null) {
                            String nodeValue = attrName.getNodeValue();
                            if (nodeValue != null) {
                                // A value holding a comma or quote is wrapped in quotes with inner
                                // quotes doubled, e.g. a"b,c becomes "a""b,c".
                                if (nodeValue.indexOf(',') >= 0 || nodeValue.indexOf('"') >= 0) {
                                    ps.print("\"" + nodeValue.replace("\"", "\"\"") + "\"");
                                }
                                else {
                                    ps.print(nodeValue);
                                }
                            }
                        }
                    }
                }
            }
            
            // A row is ended and counted even when its elevation and attributes are empty.
            ps.println();
            savedPointCount++;
        }
        
        return savedPointCount;
    }
    
    /**
     * SHP保存
     * @param xmlFileFrom LandXMLファイル
     * @param point3ss ポイント配列
     * @param dataSetArray データセット配列
     * @param dataSetMap データセットのハッシュマップ
     * @param outputFolder 出力フォルダ
     */
    private void saveShpFile(File xmlFileFrom, Point3s point3ss[], DataSet[] dataSetArray, HashMap dataSetMap, File outputFolder)
    {
        // ここでSHPのフィールドを準備しよう
        int fieldCount = 1;
        if (dataSetArray != null) {
            // With attributes present, there is one text field per DataSet; otherwise there is a
            // single numeric elevation field, which is why fieldCount starts at 1.
            fieldCount = dataSetArray.length;
        }
        
        // All six arrays are index-parallel, and index i describes the same field in each.
        String[] fieldNameArray = new String[fieldCount];
        char fieldTypeArray[] = new char[fieldCount];
        int fieldOctetLength[] = new int[fieldCount];
        int fieldDecimalLength[] = new int[fieldCount];
        int noticeFlag[] = new int[fieldCount];
        int noticeOctetLength[] = new int[fieldCount];

        // 属性設定
        if (dataSetArray != null) {
            // Every attribute becomes a text field sized to its longest value in bytes, as
            // measured by DataSet.updateFieldLength.
            for (int i = 0; i < dataSetArray.length; i++) {
                fieldNameArray[i] = dataSetArray[i].fieldName;
                fieldTypeArray[i] = 'C';    // 文字フィールド
                fieldOctetLength[i] = dataSetArray[i].fieldLength;    // 属性値の最大バイト数
                fieldDecimalLength[i] = 0;                  // 文字フィールドなので小数点は無し
                noticeFlag[i] = 0;
                noticeOctetLength[i] = 0;
            }
        }
        else {
            // 標高値フィールド
            fieldNameArray[0] = FIELD_NAME_ELEVATION_0;
            // The fallback field is numeric, width 10, with DECIMAL_PLACE digits after the point,
            // matching the Fmt output used in fillShpRecords.
            fieldTypeArray[0] = 'N';     // 数値フィールド
            fieldOctetLength[0] = 10;
            fieldDecimalLength[0] = DECIMAL_PLACE;        // 小数点以下桁数
            noticeFlag[0] = 0;
            noticeOctetLength[0] = 0;
        }

        // ファイル名のフルパスを作成
        String fileNameBody = StringUtil.getBodyName(xmlFileFrom.getName());
        String shpFileName = fileNameBody + ".shp";
        File filePathSHP = new File(outputFolder, shpFileName);
        // The SHP path is built the same way as the CSV path, e.g. "a.xml" becomes "a.shp".
        SHPData shpData = new SHPData(11, filePathSHP.getName(),
                filePathSHP.getAbsolutePath(), fieldNameArray, fieldTypeArray, fieldOctetLength,
                fieldDecimalLength, noticeFlag, noticeOctetLength, landReport);
        // 編集できる
        shpData.setEditable();

        // Records are added for every point; unlike CSV, no points are skipped here, and the
        // license limit is passed to the writer instead.
        fillShpRecords(point3ss, dataSetMap, shpData);
        
        // 図形があるなら保存
        if (shpData.hasAliveShape()) {
            // Without a license, the writer is told to limit its output rather than the records
            // being thinned here.
            boolean isLimited = !hasLicense;
            // Writing happens only when hasAliveShape reports a shape, so a file with no points
            // produces no SHP.
            SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport, isLimited);
        }
    }

    /**
     * SHPレコードのフィールド設定
     * @param point3ss 点配列
     * @param dataSetMap データセットのハッシュマップ
     * @param shpData SHPデータ
     */
    private void fillShpRecords( Point3s point3ss[], HashMap dataSetMap, SHPData shpData)
    {
        // Each point becomes one record holding one SHPPoint with its x, y and z.
        for (int ipoint = 0; ipoint < point3ss.length; ipoint++) {
            
            double yx = point3ss[ipoint].x;
            double yy = point3ss[ipoint].y;
            // Here z is used even when it is -999 or below; only CSV and SIM treat such values as
            // missing.
            double z = point3ss[ipoint].z;
            
            // 新規レコード
            SHPRecord shpRecord = shpData.createNewRecord();

            // 属性設定
            // 属性がある場合のみ
            if (dataSetMap != null && !dataSetMap.isEmpty()) {
                // This test matches createDataSet, which returns null exactly when the map is
                // empty, so attribute and field layout always agree.
                Object node = point3ss[ipoint].getSource();
                if (node != null && node instanceof Element) {
                    Element element = (Element) node;
                    NamedNodeMap attrs = element.getAttributes();
                    
                    // 属性出力
                    for (int ka = 0; ka < attrs.getLength(); ka++) {
                        Attr attr = (Attr) attrs.item(ka);
                        String attrName = attr.getName();
                        String attrValue = attr.getValue();
                        // The map was built from these same elements, so every attribute name
                        // found here has an entry, and its fieldName is the SHP field.
                        DataSet ds = (DataSet) dataSetMap.get(attrName);
                        shpRecord.setAttributeString(ds.fieldName, attrValue);
                    }
                }
            }
            else {
                // この場合は出す時も標高だけが出るはず
                shpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_0, Fmt.fmt(z, DECIMAL_PLACE), landReport);
            }
            
            // 点要素を追加
            shpRecord.addElement(new SHPPoint(yx, yy, z, true, true, shpRecord));
            
            // レコードを追加
            shpData.addRecord(shpRecord);
        }
    }

    /**
     * SIM保存
     * @param xmlFileFrom LandXMLファイル
     * @param point3ss ポイント配列
     * @param outputFolder 出力フォルダ
     */
    private void saveSimFile(File xmlFileFrom, Point3s point3ss[], File outputFolder)
    {
        // 拡張子付きファイル名
        String fileNameBody = StringUtil.getBodyName(xmlFileFrom.getName());
        // Output naming follows the CSV rule, e.g. "a.xml" becomes "a.sim".
        String newFileName = fileNameBody + ".sim";
        
        // SIMファイルの出力先
        File newFilePath = new File(outputFolder, newFileName);
        PrintStream ps = null;
        try {
            // Error handling and zero-point deletion mirror saveCsvFile.
            FileOutputStream fos = new FileOutputStream(newFilePath);
            ps = new PrintStream(fos);
            int savedPointCount = writeSimLines(point3ss, ps);
            ps.close();
            // The count excludes skipped points, and with zero points only the header and markers
            // were written, so the file is deleted.
            if (savedPointCount > 0) {
                landReport.reportSave(newFilePath, "点数=" + savedPointCount);
            }
            else {
                // 点が0ならファイル削除
                newFilePath.delete();
            }
        }
        catch (FileNotFoundException ex) {
            landReport.report(Reportable.WARNING, "ファイル" + newFilePath.getAbsolutePath() + "を開くことができません");
        }
        catch (IOException ex) {
            landReport.report(Reportable.WARNING, "ファイル" + newFilePath.getAbsolutePath()
                    + "の書き出しで何らかの問題が発生しました");
        }
        
    }


    /**
     * SIM出力
     * @param point3ss ポイント配列
     * @param ps 出力ストリーム
     * @return 出力した点数
     */
    private int writeSimLines(Point3s point3ss[], PrintStream ps)
    {
        // SIMヘッダ
        SIMWriteUtil.writeHeader(1, null, ps);

        // 座標データ開始
        ps.println("A00,");

        // The count doubles as the SIM point number, so numbering stays gapless when license
        // skipping drops indices.
        int savedPointCount = 0;
        for (int pc = 0; pc < point3ss.length; pc++) {
            
            // ライセンスが無い場合は10個に1つは出力しない
            if (!hasLicense) {
                // 0から数えている
                if (pc % 10 == 9) {
                    // Same thinning as CSV: indices 9, 19, 29 and so on are left out without a
                    // license.
                    continue;
                }
            }
            
            // The name defaults to empty, so a point with no "name" attribute or no Element source
            // still gets a line with an empty name field.
            String name = "";
            Object sourceNode = point3ss[pc].getSource();
            if (sourceNode != null && sourceNode instanceof Element) {
                Element element = (Element) sourceNode;
                NamedNodeMap attrs = element.getAttributes();
                // 「名前」を取得
                Node nodeName = attrs.getNamedItem(XML_ATTRIBUTE_NAME_NAME);
                if (nodeName != null) {
                    String nodeValue = nodeName.getNodeValue();
                    if (nodeValue != null) {
                        name = nodeValue;
                    }
                }
            }

            // 座標
            double yx = point3ss[pc].x;
            double yy = point3ss[pc].y;
            double z = point3ss[pc].z;

            // 二次元, 三次元で分岐
            if (z > -999) {
                // SIM order is y before x, the reverse of the CSV columns, followed by z when it
                // is above -999.
                ps.println("A01," + (savedPointCount + 1) + "," + name + ","
                        + Fmt.fmt(yy, DECIMAL_PLACE) + "," + Fmt.fmt(yx, DECIMAL_PLACE) + ","
                        + Fmt.fmt(z, DECIMAL_PLACE));
            }
            else {
                // A point without elevation gets a line with only two coordinates.
                ps.println("A01," + (savedPointCount + 1) + "," + name + ","
                        + Fmt.fmt(yy, DECIMAL_PLACE) + "," + Fmt.fmt(yx, DECIMAL_PLACE));
            }
            // Incremented after printing, so the first written point is numbered 1.
            savedPointCount++;
        }

        // Written after the loop, so it appears even when every point was skipped.
        ps.println("A99,");

        return savedPointCount;
    }
    
    /**
     * KML保存
     * @param xmlFileFrom LandXMLファイル
     * @param point3ss ポイント配列
     * @param outputFolder 出力フォルダ
     */
    private void processSaveKml(File xmlFileFrom, Point3s point3ss[], File outputFolder) {

        // The box grows over all points, and only the polyline made from it goes to the KML file.
        Rect3d box = new Rect3d();
		// 要素を追加
        box.expand(point3ss);
		// ポリライン作成
        Polyline3d box2 = box.createPolyline3dBox1();

        // 拡張子付きファイル名
        String fileNameBody = StringUtil.getBodyName(xmlFileFrom.getName());
        String newFileName = fileNameBody + ".kml";
        // KMLファイルの出力先
        File newFilePath = new File(outputFolder, newFileName);
        
        // The placemark name is the input file name without its extension, and the coordinate
        // system number comes from the dialog.
        KMLSaveUtil.saveKmlFile(StringUtil.getBodyName(xmlFileFrom.getName())
                , box2, LandXmlCgPointToCsv0Dialog.getCoordSystemNumber(), newFilePath, landReport);
        
    }

    /**
     * 属性要素のフィールド設定
     * @param point3ss Point3s
     * @return ハッシュマップ
     */
    private HashMap createHashMap(Point3s point3ss[])
    {
        // Keys are attribute names and values are DataSet objects, and the map gathers the
        // attributes of all points, so a name appearing on any point becomes a column.
        HashMap dataSetMap = new HashMap();
        for (int k = 0; k < point3ss.length; k++) {
            Object node = point3ss[k].getSource();
            if (node != null && node instanceof Element) {
                Element element = (Element) node;
                NamedNodeMap attrs = element.getAttributes();
                for (int ka = 0; ka < attrs.getLength(); ka++) {
                    Attr attr = (Attr) attrs.item(ka);
                    String attrName = attr.getName();
                    String attrValue = attr.getValue();
                    // Each attribute is logged through Chk before it is merged.
                    Chk.wrt("LandXmlCgPointToCsv0Action::createHashMap attrName=[" + attrName + "] attrValue=[" + attrValue + "]");
                    
                    // キーで引く
                    DataSet ds = (DataSet)dataSetMap.get(attrName);
                    // The first time a name is seen creates its DataSet; repeats only widen the
                    // field length.
                    if (ds == null) {
                        ds = new DataSet(attrName);
                        dataSetMap.put(attrName, ds);
                    }
                    // 属性値長さ更新
                    ds.updateFieldLength(attrValue);
                }
            }
        }
        
        // An empty map means no point had an Element source with attributes.
        return dataSetMap;
    }
    
    /**
     * データセットの作成
     * @param dataSetMap ハッシュマップ
     * @return データセット配列
     */
    private DataSet[] createDataSet(HashMap dataSetMap)
    {
        // Returning null for a null or empty map is what makes the CSV and SHP writers fall back
        // to coordinate-only or elevation-only output.
        if (dataSetMap == null) {
            return null;
        }
        if (dataSetMap.isEmpty()) {
            return null;
        }
        // Array order follows HashMap iteration; it is not sorted, but one array is shared per
        // file, so CSV columns and SHP fields line up.
        Object[] objectArray = dataSetMap.values().toArray();
        
        DataSet[] dataSetArray = new DataSet[objectArray.length];
        // The copy turns the Object[] from toArray into a typed DataSet[].
        System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
        
        return dataSetArray;
    }

    /**
     * data保存用のセット
     */
    private class DataSet
    {
        /**属性名(10文字半角以上なのでフィールド名と区別する必要)*/
        String attrName;
        
        /**問題: SHPFileクラスではフィールド名は半角10文字以内 だからどっかで10文字以上のフィールド名を切らなくてはいけない*/
        String fieldName;
        
        /**フィールド長さ*/
        int fieldLength = 1;
        
        /**
         * コンストラクタ
         * @param attrName 属性名
         */
        DataSet(String attrName)
        {
            // attrName keeps the full name for looking up values in the XML attributes.
            this.attrName = attrName;
            
            // 半角10文字以内ならそのままフィールド名に
            if (attrName.getBytes().length <= 10) {
                // The limit is checked in bytes from getBytes, so a name with multi-byte
                // characters can fail this test with fewer than 10 characters.
                this.fieldName = attrName;
            }
            else {
                // 頭10文字でフィールド名を作成しよう
                this.fieldName = attrName.substring(0, Math.min(10, attrName.length()));
                // A shortened name is logged, e.g. "pointNumberCode" (15 bytes) is logged as
                // becoming "pointNumbe".
                Chk.wrt("LandXmlCgPointToCsv0Action::DataSet::DataSet [" + attrName + "]->[" + this.fieldName + "]");
            }
        }

        /**
         * データセットの文字数(半角8文字、全角4文字 だったら cellSize=8)を、
         * 属性値が超えていたら、データセットの文字数を更新する(半角8→10になる)
         * @param attrValue 属性値
         */
        void updateFieldLength(final String attrValue)
        {
            // The length is measured in bytes from getBytes, not characters, because the SHP field
            // width is given in bytes.
            int attrValueLength = attrValue.getBytes().length;
            // The field only widens, starting from 1: values "7", "12.345" and "9" leave it at 6.
            if (attrValueLength > this.fieldLength) {
                this.fieldLength = attrValueLength;
            }
        }
    }
    }
