/*
 * Converts map XML files into a CSV table and a matching SLK spreadsheet, with one row for each
 * 筆界未定構成筆 group found in a 筆 feature. processDialog must run first so the dialog holds the input
 * path and save name; process00 then writes the header to both outputs, reads each XML file
 * through JPGISReadAction.process4, and walks its alive 筆 features. A feature's attributes are
 * split into groups, each starting at an attribute whose local name begins with 筆界未定構成筆/大字コード. The
 * rowSlk field carries the SLK row number across all writeRow calls so that rows from every file
 * follow one another.
 */
package ixdefen.main.jpgis;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//法務局の地図XMLから筆界未定構成筆CSV
public class JPGISMinjiXmlToCsvAction extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    public static final String MENU_NAME = "法務局の地図XMLから筆界未定構成筆CSV";
    //        0         1         2         3            4          5        6          7        8    9    10
    private static final String[] ATTR_NAMES
        = {"大字コード", "丁目コード", "小字コード", "予備コード", "大字名", "丁目名", "小字名", "予備名", "地番", "精度区分", "座標値種別"};
    //                  0                            1                            2                            3                            4 
    private static final String[] PREFIXED_ATTR_NAMES
        = {"筆界未定構成筆/大字コード", "筆界未定構成筆/丁目コード", "筆界未定構成筆/小字コード", "筆界未定構成筆/予備コード", "筆界未定構成筆/大字名", 
    //                                                                      5                            6
            "筆界未定構成筆/予備名", "筆界未定構成筆/地番"};
    /**
     * Vertical gap between the points of one feature's groups: with a reference y of 100.0, three
     * groups get y values of 100.0, 99.0 and 98.0.
     */
    private static final double INTERVAL_Y = 1.0;
    /**
     * Digit count passed to Fmt.fmt and SLKWriteUtil.writeCell when the coordinates are formatted.
     */
    private static final int DIGIT = 3;
    /**
     * SLK row index: the header is row 0 and writeRow increments it before each data row, so the
     * first data row is 1.
     */
    private int rowSlk;
    private JPGISMinjiXmlToCsvDialog jpgisMinjiXmlToCsvDialog;

    public JPGISMinjiXmlToCsvAction(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    /**
     * Any one of the OptOpt options enabled sets hasLicense. The dialog is built, packed and
     * centred only on first use; later runs only re-initialize it. Returns the dialog's OK state.
     */
    public boolean processDialog() {
        //計測準備
        super.measureInitialize();
        //ライセンスがあるか
        if (OptOpt.option_saitama_pref_20170208a()) hasLicense = true;
        if (OptOpt.option_saitama_pref_20170208b()) hasLicense = true;
        if (OptOpt.option_saitama_pref_20170208c()) hasLicense = true;
        if (OptOpt.option_saitama_pref_20170208d()) hasLicense = true;
        if (OptOpt.option_kanal_co_jp_20170510()) hasLicense = true;
        if (OptOpt.option_geo_labo_jp_20170831()) hasLicense = true;
        LandFrame landFrame = appMediator.getLandFrame();
        if (jpgisMinjiXmlToCsvDialog == null) {
            jpgisMinjiXmlToCsvDialog = new JPGISMinjiXmlToCsvDialog(MENU_NAME, appMediator);
            //ダイアログの設定
            jpgisMinjiXmlToCsvDialog.initialize();
            jpgisMinjiXmlToCsvDialog.pack();
            jpgisMinjiXmlToCsvDialog.setLocationToCenter(landFrame);
        } else {
            jpgisMinjiXmlToCsvDialog.initialize();
        }
        //ダイアログを見せる
        jpgisMinjiXmlToCsvDialog.setVisible(true);
        if (!jpgisMinjiXmlToCsvDialog.isOK()) return false;
        return true;
    }

    /**
     * The check infos and rectangle are not used; the result is always true, even if writing
     * fails.
     */
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d processRect) {
        writeCsvAndSlk();
        return true;
    }

    private void writeCsvAndSlk() {
        LandReport landReport = appMediator.getLandReport();
        //XMLファイルリストを得る
        File[] xmlFiles = XMLUtil.listXmlFiles(new File(jpgisMinjiXmlToCsvDialog.getOpenXml()), landReport);
        // A null list ends the run before either output file is created.
        if (xmlFiles == null) return;
        String csvFileName = StringUtil.appendExtension(jpgisMinjiXmlToCsvDialog.getSaveCsv(), "csv", true);
        File csvFile = new File(csvFileName);
        // The SLK file sits in the CSV's directory with the same body name, so result.csv is
        // paired with result.slk.
        File slkFile = new File(csvFile.getParentFile(), StringUtil.getBodyName(csvFile.getName()) + ".slk");
        //CSVとSLKを開く
        try {
            FileOutputStream csvFos = new FileOutputStream(csvFile);
            FileOutputStream slkFos = new FileOutputStream(slkFile);
            BufferedOutputStream csvBos = new BufferedOutputStream(csvFos);
            BufferedOutputStream slkBos = new BufferedOutputStream(slkFos);
            PrintStream csvPs = new PrintStream(csvBos);
            PrintStream slkPs = new PrintStream(slkBos);
            // The SLK header must come before any cell record and writeEnd after the last one.
            SLKWriteUtil.writeID(slkPs, "WelraTro3D-JPGIS-F");
            //ヘッダ行
            csvPs.print("ファイル名,id,順番,測量X,測量Y");
            int i;
            for (i = 0; i < ATTR_NAMES.length; i++) {
                csvPs.print("," + ATTR_NAMES[i]);
            }
            for (i = 0; i < PREFIXED_ATTR_NAMES.length; i++) {
                csvPs.print("," + PREFIXED_ATTR_NAMES[i]);
            }
            csvPs.println();
            // Reset on every run because the action object, and this field, outlive a single run.
            rowSlk = 0;
            int columnSlk = 0;
            SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk++, "ファイル名");
            SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk++, "id");
            SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk++, "順番");
            SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk++, "測量X");
            SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk++, "測量Y");
            for (i = 0; i < ATTR_NAMES.length; i++) {
                SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk++, ATTR_NAMES[i]);
            }
            for (i = 0; i < PREFIXED_ATTR_NAMES.length; i++) {
                SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk++, PREFIXED_ATTR_NAMES[i]);
            }
            //XMLファイルごと
            writeFiles(xmlFiles, csvPs, slkPs);
            //書込み終了
            SLKWriteUtil.writeEnd(slkPs);
            //CSVとSLKを閉じる
            csvPs.close();
            slkPs.close();
            landReport.reportSave(csvFile);
            landReport.reportSave(slkFile);
        } catch (FileNotFoundException e) {
            // The message names the CSV path even when the SLK file was the one that failed to
            // open.
            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を保存のため開くことができません");
        } catch (IOException e) {
            landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
        }
    }

    private void writeFiles(File[] xmlFiles, PrintStream csvPs, PrintStream slkPs) {
        // Passed unchanged to the reader; the null zip file and entry make it read each path as a
        // plain file.
        String[] posOrPosList = {"標高値", "alti"};
        for (int i = 0; i < xmlFiles.length; i++) {
            ZipFile zipFile = null;
            ZipEntry zipEntry = null;
            JPGISData jpgisData //
                = JPGISReadAction.process4(xmlFiles[i], zipFile, zipEntry, false, 0, posOrPosList, false, false, false,
                    appMediator);
            // A file that yields no data is skipped and adds nothing to either output.
            if (jpgisData != null) writeData(jpgisData, csvPs, slkPs);
        }
    }

    private void writeData(JPGISData jpgisData, PrintStream csvPs, PrintStream slkPs) {
        LandReport landReport = appMediator.getLandReport();
        //筆リスト
        JPGISFeature[] jpgisFeatures = jpgisData.getFeatureArrayAlive("筆");
        if (jpgisFeatures == null) {
            landReport.report(Reportable.REPORT, jpgisData.getFileName() + "には「筆」がありません");
            return;
        }
        //筆ごと
        int numFepi = 0;
        // numFepi counts features that have at least one group, not the groups themselves.
        for (int i = 0; i < jpgisFeatures.length; i++) {
            //筆界未定構成筆物件CSVを書く
            int numMiteiFepi = writeFeature(jpgisFeatures[i], csvPs, slkPs);
            //筆界未定構成筆物件があるなら集計
            if (numMiteiFepi > 0) numFepi++;
        }
        //報告
        landReport.report(Reportable.REPORT, jpgisData.getFileName() + " 「筆」の数 = " + jpgisFeatures.length);
        landReport.report(Reportable.REPORT, //
            jpgisData.getFileName() + " 「筆界未定構成筆」がある「筆」の数 = " + numFepi);
    }

    /**
     * Returns the number of groups written for this feature, or 0 when it has no attributes or no
     * group start.
     */
    private int writeFeature(JPGISFeature jpgisFeature, PrintStream csvPs, PrintStream slkPs) {
        //筆界未定構成筆物件の数を数える
        JPGISAttribute[] attributes = jpgisFeature.getAttribute();
        if (attributes == null) return 0;
        int numFepi = 0;
        int i;
        for (i = 0; i < attributes.length; i++) {
            if (attributes[i].getLocalName().indexOf("筆界未定構成筆/大字コード") == 0) numFepi++;
        }
        if (numFepi == 0) return 0;
        Point3d referPoint = null;
        //筆区画を得る
        PolygonOutside[] polys = jpgisFeature.createPolygonOutside();
        // The reference point is the first polygon inside point that is not null.
        if (polys != null) {
            for (i = 0; i < polys.length; i++) {
                referPoint = polys[i].getInsidePoint();
                if (referPoint != null) break;
            }
        }
        // Used only when no polygon gives a point: the first closed curve whose reference point is
        // not null is taken instead.
        if (referPoint == null) {
            //Ｇ空間情報を得る
            JPGISGeom[] geoms = jpgisFeature.getJpgisGeoms();
            if (geoms != null) {
                for (i = 0; i < geoms.length; i++) {
                    if (geoms[i] instanceof JPGISCurve) {
                        JPGISCurve jpgisCurve = (JPGISCurve)geoms[i];
                        if (jpgisCurve.isClosed()) {
                            referPoint = jpgisCurve.createReferPoint(true);
                            if (referPoint != null) break;
                        }
                    }
                }
            }
        }
        //筆界未定構成筆ごと
        int serial = 1;
        // serial numbers the groups from 1, while inteCount starts at 0 and sets the downward
        // offset, so the first group sits exactly on the reference point.
        int inteCount = 0;
        for (i = 0; i < attributes.length; i++) {
            if (attributes[i].getLocalName().indexOf("筆界未定構成筆/大字コード") == 0) {
                Point3d drawPoint = null;
                if (referPoint != null) {
                    drawPoint = new Point3d(referPoint.x, referPoint.y - INTERVAL_Y * inteCount, referPoint.z);
                }
                // i is the index of this group's start attribute; writeRow searches for the
                // prefixed values from there.
                writeRow(jpgisFeature, attributes, i, serial, drawPoint, csvPs, slkPs);
                serial++;
                inteCount++;
            }
        }
        return numFepi;
    }

    private void writeRow(JPGISFeature jpgisFeature, JPGISAttribute[] attributes, int start, int serial,
        Point3d drawPoint, PrintStream csvPs, PrintStream slkPs) {
        // Pre-increment keeps data rows after header row 0 and after the rows of earlier features
        // and files.
        rowSlk++;
        int columnSlk = 0;
        //ファイル名
        csvPs.print(jpgisFeature.getFileName());
        SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk, jpgisFeature.getFileName());
        csvPs.print(',');
        columnSlk++;
        //ID
        String id = jpgisFeature.getStringID();
        // A null id leaves the CSV field and SLK cell empty, but the comma that follows keeps the
        // columns aligned.
        if (id != null) {
            csvPs.print(id);
            SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk, id);
        }
        //順番
        csvPs.print("," + serial);
        columnSlk++;
        SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk, serial);
        //座標
        if (drawPoint != null) {
            String yStr = Fmt.fmt(drawPoint.y, DIGIT);
            String xStr = Fmt.fmt(drawPoint.x, DIGIT);
            // The y value is written before the x value, matching the order of the SLK cells
            // below.
            csvPs.print("," + yStr + "," + xStr);
            columnSlk++;
            SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk, drawPoint.y, DIGIT);
            columnSlk++;
            SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk, drawPoint.x, DIGIT);
        } else {
            // Without a reference point both coordinate fields stay empty, but their columns are
            // still skipped so later columns keep their positions.
            csvPs.print(",,");
            columnSlk++;
            columnSlk++;
        }
        //属性
        int aIndex, i;
        // Plain attributes are searched across the whole feature, and the first exact name match
        // wins, so every group row repeats the same values.
        for (i = 0; i < ATTR_NAMES.length; i++) {
            csvPs.print(",");
            columnSlk++;
            for (aIndex = 0; aIndex < attributes.length; aIndex++) {
                if (ATTR_NAMES[i].compareTo(attributes[aIndex].getLocalName()) != 0) continue;
                String valStr = attributes[aIndex].getTextString();
                // The comma and column step come before the search, so a missing attribute or null
                // text still yields an empty field.
                if (valStr != null) {
                    csvPs.print(valStr);
                    SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk, valStr);
                }
                break;
            }
        }
        //筆界未定構成筆の属性
        for (i = 0; i < PREFIXED_ATTR_NAMES.length; i++) {
            csvPs.print(",");
            columnSlk++;
            // The search starts at this group's 大字コード attribute and stops at the next group's, so
            // each row takes the first matching attribute within its own group.
            for (aIndex = start; aIndex < attributes.length; aIndex++) {
                if (aIndex > start && attributes[aIndex].getLocalName().indexOf("筆界未定構成筆/大字コード") == 0) break;
                if (PREFIXED_ATTR_NAMES[i].compareTo(attributes[aIndex].getLocalName()) != 0) continue;
                String valStr = attributes[aIndex].getTextString();
                if (valStr != null) {
                    csvPs.print(valStr);
                    SLKWriteUtil.writeCell(slkPs, rowSlk, columnSlk, valStr);
                }
                break;
            }
        }
        csvPs.println();
    }
}
