/*
 * Converts every DM file in a chosen folder into XML files, one writer per XML feature name, after
 * the user confirms a dialog. actionPerformed settles the output limit, shows the dialog and
 * checks both folders, then spawn runs process0 on a new thread; process0 sets a wait cursor and
 * monitor and calls process1, which calls process2. process2 loads the geometry schema (required),
 * the optional portrayal schema, the class-code CSV, the theme CSV and the template XML. It then
 * hands each DM element to process3, first for geometry-schema features and then, if a portrayal
 * schema exists, for portrayal features. Writers live in a map keyed by feature name, are created
 * on first use and are all closed at the end, while the inherited measure fields report progress.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.ProgressMonitorInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.jpgis.JPGISInfo;
import ixdefen.file.xsd.XSDUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dm.DMReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** D-M --> XML変換アクション
  */
public class JPGISMieDm2XmlAction extends MeasurableAction {
  /** メニュー名 */               private static final String MENU_NAME = "DMからXMLへ変換";
  /** Xsdのエレメントのタグ名 */   private static final String LOCAL_NAME_ELEMENT = "element";
  /** XsdのcomplexTypeのタグ名 */ private static final String LOCAL_NAME_COMPLEX_TYPE = "complexType";
  /** Xsdのエレメントの属性名 */   private static final String ATTR_NAME_NAME = "name";
  /** テンプレートXMLの属性名 */   private static final String ATTR_NAME_ENCODING = "encoding";
  /** テンプレートのタグ名 */     private static final String TEMPLATE_COORDINATE_NUMBER = "TEMPLATE_COORDINATE_NUMBER";
  private static final String TEMPLATE_FEATURE_NAME = "TEMPLATE_FEATURE_NAME";
  private static final String TEMPLATE_PROCESS_DATE = "TEMPLATE_PROCESS_DATE";
  private static final String TEMPLATE_TIME_STAMP = "TEMPLATE_TIME_STAMP";
  private static final String TEMPLATE_GEOM_BEGIN = "TEMPLATE_GEOM_BEGIN";
  private static final String TEMPLATE_GEOM_CONTENT = "TEMPLATE_GEOM_CONTENT";
  private static final String TEMPLATE_GEOM_END = "TEMPLATE_GEOM_END";
  private static final String TEMPLATE_PORT_BEGIN = "TEMPLATE_PORT_BEGIN";
  private static final String TEMPLATE_PORT_CONTENT = "TEMPLATE_PORT_CONTENT";
  private static final String TEMPLATE_PORT_END = "TEMPLATE_PORT_END";
  /** アプリケーションの仲介 */   private AppMediator appMediator;
  /** ダイアログ */               private JPGISMieDm2XmlDialog jpgisMieDm2XmlDialog;
  /** 繰り返し数 */                          private int consecutive;

  /**
   * Stores the mediator that every later step uses for dialogs, reports, the frame and the status
   * bar; the menu label gets "..." because a dialog follows.
   */
  public JPGISMieDm2XmlAction(AppMediator frame) {
    super(MENU_NAME + "...");
    appMediator = frame;
  }

  /**
   * Runs on the menu event. Each failed check shows a warning and returns before any thread
   * starts, so a cancelled or invalid setup writes nothing.
   */
  public void actionPerformed(ActionEvent e) {
    super.measureInitialize();

    // ライセンスのある商品コード以外は一部のデータだけ出力する
    boolean limited80;
    // Only the option key types 26, 28 and 29 with a valid licence get full output. Those three
    // types without a licence get a warning and limited output; every other key type is limited
    // silently, whatever the licence.
    switch (AppOpt.getOptKeyType()) {
    case 26:
    case 28:
    case 29:
      if (AppOpt.isLicenseOK()) {
        limited80 = false;
      } else {
        appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータしか保存しません");
        limited80 = true;
      }
      break;
    default:
      limited80 = true;
      break;
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built once and reused. Later calls only rerun initialize, so pack and centring
    // happen on the first call only.
    if (jpgisMieDm2XmlDialog == null) {
      jpgisMieDm2XmlDialog = new JPGISMieDm2XmlDialog(MENU_NAME, appMediator);
      jpgisMieDm2XmlDialog.initialize();
      jpgisMieDm2XmlDialog.pack();
      jpgisMieDm2XmlDialog.setLocationToCenter(landFrame);
    } else {
      jpgisMieDm2XmlDialog.initialize();
    }
    jpgisMieDm2XmlDialog.show();
    if (!jpgisMieDm2XmlDialog.isOK()) return; //キャンセルで抜ける

    appMediator.popReportPanel();
    appMediator.messageToStatusbar(null);

    // 入出力フォルダの指定と検査
    String fdm = jpgisMieDm2XmlDialog.getFolderInputDm();
    if (fdm == null || fdm.length() == 0) {
      appMediator.showWarningDialog("入力フォルダが指定されていません");
      return;
    }
    File folderInputDm = new File(fdm);
    if (!folderInputDm.exists()) {
      appMediator.showWarningDialog("フォルダ[" + fdm + "]がありません");
      return;
    }
    if (!folderInputDm.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + fdm + "]はフォルダではありません");
      return;
    }
    // This only proves the folder holds some entry; listupDmFiles later keeps just the .dm and
    // .kih files. listFiles returns null on an I/O error, which is treated the same as an empty
    // folder.
    File[] files = folderInputDm.listFiles();
    if (files == null || files.length == 0) {
      appMediator.showWarningDialog("フォルダ[" + fdm + "]にファイルがありません");
      return;
    }
    String fxml = jpgisMieDm2XmlDialog.getFolderOutputXml();
    if (fxml == null || fxml.length() == 0) {
      appMediator.showWarningDialog("出力フォルダが指定されていません");
      return;
    }
    File folderOutputXml = new File(fxml);
    if (!folderOutputXml.exists()) {
      appMediator.showWarningDialog("フォルダ[" + fxml + "]がありません");
      return;
    }
    if (!folderOutputXml.isDirectory()) {
      appMediator.showWarningDialog("フォルダ[" + fxml + "]はフォルダではありません");
      return;
    }
    // The remaining dialog values (schemas, CSVs, template, IDs, file size) are read later by the
    // background thread through the dialog field.
    spawn(folderInputDm, folderOutputXml, limited80);
  }

  /** 実行用別スレッド＊メニュー用
    *<p>別スレッドで実行、Controlableなモニターダイアログにする
    */
  private void spawn(final File finding, final File foutput, final boolean lim80) {
    // The thread is neither joined nor kept, so actionPerformed returns at once while the
    // conversion continues.
    Runnable threadMethod = new Runnable() {
      public void run() {
        process0(finding, foutput, lim80);
      }
    };
    new Thread(threadMethod).start();
  }

  /** 別スレッドで実行＊メニュー用
    */
  private void process0(final File findDm, final File foutXml, final boolean lim80) {
    LandReport report = appMediator.getLandReport();
    report.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.getLandStatusBar().message(MENU_NAME + "開始...");

    LandFrame landFrame = appMediator.getLandFrame();
    // The previous cursor is saved so the finally block can restore it on every outcome.
    Cursor cPrev = landFrame.getCursor();
    Cursor cWait = new Cursor(Cursor.WAIT_CURSOR);
    landFrame.setCursor(cWait);
    try {
      MonitorMulti moniMulti = new MonitorMulti(this, MENU_NAME);
      moniMulti.spawn(appMediator.getLandFrame());
      process1(findDm, foutXml, lim80, moniMulti);
    } catch (OutOfMemoryError e) {
      System.gc();
      report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      report.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      landFrame.setCursor(cPrev);
      report.report(Reportable.REPORT, MENU_NAME + "終了");
      appMediator.showReportLastRow();
      // Set in finally so the measured action is marked done even after a failure.
      super.measureProcessDone = true;
    }
  }

  /** 別スレッドで実行２
    */
  private void process1(final File finding, final File foutput, final boolean limit80, final MonitorMulti moniMulti) {
    Performance pf = new Performance();
    LandReport report = appMediator.getLandReport();

    // 通常のチェック結果クラスを流用＊＊＊特にエラーの１次２次チェック
    CheckInfo checkInfo = new CheckInfo(1000);
    // Reset at the start of every run.
    consecutive = 0;
    process2(finding, foutput, checkInfo, limit80);
    appMediator.setCheckInfoChecked2(null);
    appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
    if (checkInfo.size() > 0) appMediator.popCoordListPanelChecked1();
    pf.report(report);
  }

  /** 別スレッドで実行３
    */
  private void process2(File finding, File foutput, CheckInfo checkInfo, boolean lim80) {
    LandReport report = appMediator.getLandReport();

    // 図形スキーマのファイル指定と検査
    Document docGeom = readSchemaXsd(true);
    if (docGeom == null) return;

    // 描画スキーマのファイル指定と検査
    Document docPort;
    {
      // docPort is null when the portrayal path is empty or its parse failed. In both cases
      // portrayal rows in the CSV are skipped and the second pass does not run.
      docPort = readSchemaXsd(false);
    }

    // 分類コード→地物のCSVファイル指定と検査
    Code2Feature[] code2Feature = readCodeFeatureCsv(docGeom, docPort);
    if (code2Feature == null) return;

    // 工種・階層コードのCSVファイル指定と検査
    String fileTheme = jpgisMieDm2XmlDialog.getThemeValueCsv();
    // The theme table is passed unchanged to every writer call in process3.
    JPGISConvertDm2XmlTheme themeValue = JPGISConvertDm2XmlTheme.readCsvFile(fileTheme, report);

    // 地物→分類コードへ変換
    Feature2Code[] feature2Code = createFeature2Code(code2Feature);
    if (feature2Code == null) return;

    // テンプレートXMLのファイル指定と検査
    String[] templXmlLines = readTemplateXml();
    if (templXmlLines == null) return;

    if (templXmlLines[0].indexOf(ATTR_NAME_ENCODING) < 0) {
      report.report(Reportable.WARNING, jpgisMieDm2XmlDialog.getTemplateXml() + "の最初の行に「" + ATTR_NAME_ENCODING + "」がありません");
    }
    // readTemplateXml has already parsed this same line to decode the file, so this yields the
    // same encoding, which is now handed to the writers.
    String xmlEncoding = getEncodingFromTemplateXml(templXmlLines[0]);
    if (xmlEncoding == null) return;

    // フォルダ内のＤＭファイル名を一覧出力
    File[] filesDM = listupDmFiles(finding);
    if (filesDM == null) return;

    boolean go = true;
    // One map is shared by both passes, so a feature name that appears in both passes keeps a
    // single open writer across all files.
    HashMap map = new HashMap(code2Feature.length);
    if (go) {
      // Each DM file is read again for each pass. A file that cannot be read, or has no element
      // array, is skipped without stopping the loop.
      for (int fn=0; fn<filesDM.length; fn++) {
        measureString0 = "図形 " + (fn + 1) + "/" + filesDM.length + " " + filesDM[fn].getName();
        DMData dmData = DMReadAction.createDmData(filesDM[fn], appMediator); if (dmData == null) continue;
        DMElem[] dmElems = dmData.getDmElemArray(); if (dmElems == null) continue;
        // The progress total is reset for every file, so the monitor shows progress within the
        // current file, and measureString0 names the pass and file.
        super.measureCountAll = dmElems.length;
        for (int n=0; n<dmElems.length; n++) {
          super.measureCountCurrent = n;
          // Util.isLicense80Output decides for each element index whether it is written under the
          // limit flag; skipped elements do not end the loop.
          if (!Util.isLicense80Output(n, lim80)) continue;
          go = process3(true, dmElems[n], code2Feature, themeValue, xmlEncoding, docGeom, docPort, templXmlLines, docGeom, map, foutput, checkInfo, lim80);
          // A false result from process3 leaves both loops and also prevents the portrayal pass.
          if (!go) break;
        }
        if (!go) break;
      }
    }
    // Portrayal pass: the same elements again, now matched against CSV rows flagged 1, with
    // docPort as the destination schema.
    if (go && docPort != null) {
      for (int fn=0; fn<filesDM.length; fn++) {
        measureString0 = "描画 " + (fn + 1) + "/" + filesDM.length + " " + filesDM[fn].getName();
        DMData dmData = DMReadAction.createDmData(filesDM[fn], appMediator); if (dmData == null) continue;
        DMElem[] dmElems = dmData.getDmElemArray(); if (dmElems == null) continue;
        super.measureCountAll = dmElems.length;
        for (int n=0; n<dmElems.length; n++) {
          super.measureCountCurrent = n;
          if (!Util.isLicense80Output(n, lim80)) continue;
          go = process3(false, dmElems[n], code2Feature, themeValue, xmlEncoding, docGeom, docPort, templXmlLines, docPort, map, foutput, checkInfo, lim80);
          if (!go) break;
        }
        if (!go) break;
      }
    }
    // Writers are closed only after both passes, because a writer may receive elements in both.
    // Arrays.sort on an Object array requires the writers to be Comparable; that ordering fixes
    // the close and report order.
    if (!map.isEmpty()) {
      Object[] writers = map.values().toArray();
      Arrays.sort(writers);
      for (int j=0; j<writers.length; j++) {
        JPGISMieDm2XmlWriter writer = (JPGISMieDm2XmlWriter)writers[j];
        // ライターを閉じる
        writer.close();
        report.report(Reportable.REPORT, " 最後の地物のID="+ writer.getLastID());
      }
    }

    // Reached after any writer failure; writers opened earlier have still been closed above.
    if (!go)
      appMediator.showWarningDialog(MENU_NAME, "XMLファイル保存でエラーが発生しました。レポートとコマンドプロンプトの内容をお知らせください");
  }

  /** ＤＭからＸＭＬへの変換ループ */
  private boolean process3(boolean geom, DMElem dmElem, Code2Feature[] code2Feature, JPGISConvertDm2XmlTheme jpgisMieDm2XmlTheme,
      String encode, Document docGeom, Document docPort, String[] templXmlLines, Document docDst, HashMap map, File foutXml,
      CheckInfo checkInfo, boolean lim80) {
    // Returns true to continue and false only when the writer fails. An element with no matching
    // CSV row returns true and is ignored.
    LandReport report = appMediator.getLandReport();

    // ＤＭの分類コードからＸＭＬの地物を得る
    int dcode = dmElem.getClassCode();
    int type = dmElem.getRecordType();
    String featureName = null;
    boolean multFile = false;
    // The loop does not break, so when several rows share code, record type and destination, the
    // last one wins.
    for (int i=0; i<code2Feature.length; i++) {
      if (code2Feature[i].classCode == dcode &&
          code2Feature[i].recordType == type &&
          code2Feature[i].dstGeom == geom) {
        featureName = code2Feature[i].featureName;
        multFile = code2Feature[i].isMultFile;
      }
    }
    if (featureName == null) return true; //対応する図形コードがない→無視する

    // On the first element of a feature, the template is filled in with that feature name and the
    // current time, and a writer is made and opened. Later elements reuse it.
    JPGISMieDm2XmlWriter writer = (JPGISMieDm2XmlWriter)map.get(featureName);
    if (writer == null) {
      String nsGeom = docGeom != null ? XSDUtil.getTargetNameSpacePrefix(docGeom) : null;
      String nsPort = docPort != null ? XSDUtil.getTargetNameSpacePrefix(docPort) : null;
      String[] cookedXmlLines = replaceTemplateXml(templXmlLines, featureName);
      // Missing namespace prefixes become empty strings. The dialog file size is scaled by
      // 1,000,000, so 5 becomes a limit of 5,000,000.
      writer = new JPGISMieDm2XmlWriter(featureName, dcode, multFile, encode,
          nsGeom!=null ? nsGeom : "",
          nsPort!=null ? nsPort : "",
          cookedXmlLines, jpgisMieDm2XmlDialog.getBeginID(), jpgisMieDm2XmlDialog.getIdDigit(),
          jpgisMieDm2XmlDialog.getFileSize() * 1000*1000, report);
      map.put(featureName, writer);
      writer.open(foutXml);
    }
    if (!writer.processFeature0(featureName, dmElem, geom, jpgisMieDm2XmlTheme, docDst))
      return false;
    return true;
  }

  /** @param geom true:図形スキーマ false:描画スキーマ */
  private Document readSchemaXsd(boolean geom) {
    LandReport report = appMediator.getLandReport();
    LandFrame landFrame = appMediator.getLandFrame();

    // XSDのファイル指定と検査
    String fileXsd = geom ? jpgisMieDm2XmlDialog.getSchemaGeom() : jpgisMieDm2XmlDialog.getSchemaPort();
    // Only the portrayal path may be empty, which means no symbol output. An empty geometry path
    // reaches FileInputStream, whose FileNotFoundException is an IOException and is reported
    // below.
    if (!geom && (fileXsd == null || fileXsd.length() == 0)) { //描画スキーマのテキストは任意→シンボル出力なし
      return null;
    }
    File file = new File(fileXsd);
    report.report(Reportable.REPORT, file.getAbsolutePath() + "リード開始");
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness gives the xs-prefixed schema nodes proper namespaces and local names.
      factory.setNamespaceAware(true);
      factory.setIgnoringElementContentWhitespace(true);
      // 外部エンティティは読み込まない
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      // ErrorProcess reports warnings and errors and lets parsing go on; a fatal error is rethrown
      // and ends in the SAXException branch.
      builder.setErrorHandler(new ErrorProcess(report));
      FileInputStream fis = new FileInputStream(file);
      // ProgressMonitorInputStream pops up a progress dialog over the frame if reading takes
      // noticeable time.
      ProgressMonitorInputStream pis = new ProgressMonitorInputStream(landFrame, "リード" + file.getAbsolutePath(), fis);
      BufferedInputStream bis = new BufferedInputStream(pis);
      InputSource is = new InputSource(bis);
      // The system ID lets relative references inside the schema resolve against this file's
      // location.
      is.setSystemId(file.getAbsolutePath());
      pis.getProgressMonitor();
      Document doc = builder.parse(is);
      bis.close();
      if (doc == null) {
        Chk.wrt("JPGISMieDm2XmlAction::readSchemaXsd null document"); //見逃しエラー
        return null;
      }
      report.report(Reportable.REPORT, file.getAbsolutePath() + "リード終了");
      return doc;
    } catch (IOException e) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "のリードでIOExceptionが発生しました");
      return null;
    } catch (ParserConfigurationException e) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "のリードでParserConfigurationExceptionが発生しました");
      return null;
    } catch (SAXException se) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "のリードでSAXExceptionが発生しました");
      return null;
    }
  }

  /** 地物分類コードとXMLの地物のCSVファイルのリード
    */
  private Code2Feature[] readCodeFeatureCsv(Document docGeom, Document docPort) {
    LandReport report = appMediator.getLandReport();

    // 図形スキーマ＜＞地物コードのＣＳＶファイル指定と検査
    String fileCode = jpgisMieDm2XmlDialog.getCodeFeatureCsv();
    File fileCsv = new File(fileCode);
    CSVData csvData = new CSVData(); //ＣＳＶファイルから
    if (!csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), report)) return null;
    report.report(Reportable.REPORT, fileCsv.getAbsolutePath());
    report.report(Reportable.REPORT, "DM分類コード" + "," + "DMデータタイプ" + "," + "XMLの地物名" + "," + "応用・描画" + "," + "XSDのタイプ" + "," + "XSDの図形タイプ");
    int rows = csvData.getRowCount(); //行数
    ArrayList arrayList = new ArrayList(rows); //地物データ
    // Row 0 is always skipped. Rows with fewer than four columns are dropped silently, and a fifth
    // column is optional and defaults to an empty string.
    for (int row=1; row<rows; row++) {
      int columns = csvData.getColumnCount(row);
      if (columns < 4) {
        continue;
      }
      String val0 = csvData.getString(row, 0);
      String val1 = csvData.getString(row, 1);
      String val2 = csvData.getString(row, 2);
      String val3 = csvData.getString(row, 3);
      String val4 = columns > 4 ? csvData.getString(row, 4) : "";

      // Any row whose first cell starts with C or c counts as a header and is skipped, wherever it
      // appears.
      if (val0 != null && val0.length() > 0 && (val0.indexOf("C") == 0 || val0.indexOf("c") == 0))
        continue; //ヘッダ行は無視

      if (!StringUtil.isIntegerNumber(val0)) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" +(row + 1) + "行1列は整数ではありません");
        return null;
      }
      int code = StringUtil.parseInt(val0);

      if (val1 == null || val1.length() == 0) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行2列が空白です");
        return null;
      }
      // DMElem converts the type name to a record type code; 0 means the name was not recognised.
      int todm = DMElem.getRecordTypeCode(val1);
      if (todm == 0) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行2列の[" + val1 + "]がDMデータタイプではありません");
        return null;
      }

      if (val2 == null || val2.length() == 0) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行3列が空白です");
        return null;
      }

      // Column 4 selects the destination: 0 is the geometry schema and 1 the portrayal schema; any
      // other value aborts.
      int flag = StringUtil.parseInt(val3);
      if (flag != 0 && flag != 1) {
        //図形＆描画コード判定
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行4列が「0」「1」ではありません");
        return null;
      }
      if (!StringUtil.isIntegerNumber(val3)) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行4列は整数ではありません");
        return null;
      }
      boolean dstGeom = flag == 0;
      if (!dstGeom && docPort == null) {
        continue; //描画スキーマファイルのテキストボックスが空白ならここへ来る→シンボルは無視
      }

      boolean isMultFile = false; //ファイルを分割するか否か
      // Only an exact "1" in column 5 turns on file splitting; any other text leaves it off.
      if (val4 != null && val4.compareTo("1") == 0)
        isMultFile = true;

      // XSDデータ
      Document docDst = dstGeom ? docGeom : docPort;
      String csvDstStr  = dstGeom ? "図形スキーマファイル" : "描画スキーマファイル";
      // XSDからelementの名前を得る
      Element elem = XSDUtil.searchElementByAttribute(docDst.getDocumentElement(), LOCAL_NAME_ELEMENT, ATTR_NAME_NAME, val2);
      if (elem == null) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行3列の地物名[" + val2 + "]が" + csvDstStr + "にありません");
        return null;
      }
      // elementからcomplexTypeの名前を得る
      String xsdTypeName = XSDUtil.getTypeNameFromElement(elem);
      if (xsdTypeName == null) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行3列の地物名[" + val2 + "]のタイプ名が" + csvDstStr + "にありません");
        return null;
      }
      // XSDからcomplexTypeのelementを得る
      Element complexType = XSDUtil.searchElementByAttribute(docDst.getDocumentElement(), LOCAL_NAME_COMPLEX_TYPE, ATTR_NAME_NAME, xsdTypeName);
      if (complexType == null) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行3列の地物名[" + val2 + "]のcomplexTypeが" + csvDstStr + "にありません");
        return null;
      }
      // complexTypeからelementのリストを得る→geomを探す
      Element[] elements = XSDUtil.listupElementFromComplexType(complexType, docDst);
      if (elements == null) {
        report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の" + (row + 1) + "行3列の地物名[" + val2 + "]のcomplexTypeの構成要素がありません");
        return null;
      }

      // elements配列から図形タイプが得られる
      int xsdGeomType = ixdefen.file.jpgis.JPGISUtil.getGeometryTypeCode(elements);
      String xsdGeomName = JPGISInfo.getTypeName(xsdGeomType);
      report.report(Reportable.REPORT, val0+","+val1+","+val2+","+val3+","+val4+","+xsdTypeName+","+(xsdGeomName!=null ? xsdGeomName : ""));
      arrayList.add(new Code2Feature(code, todm, val2, dstGeom, isMultFile, xsdGeomType, elem, complexType, elements));
    }
    rows = arrayList.size(); //有効データ数
    // Zero rows can remain when every row was a header, too short or a skipped portrayal row; the
    // run then stops.
    if (rows == 0) {
      report.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "に有効なデータはありません");
      return null;
    }

    Object[] os = arrayList.toArray();
    Code2Feature[] code2Feature = new Code2Feature[os.length];
    System.arraycopy(os, 0, code2Feature, 0, os.length);
    report.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "リード");
    appMediator.showReportLastRow();
    return code2Feature;
  }

  /** 分類コード→地物の対応から地物→分類コードの対応を作る
    */
  private Feature2Code[] createFeature2Code(Code2Feature[] src) {
    LandReport report = appMediator.getLandReport();

    // 複数の分類コードを地物にまとめる
    if (src == null || src.length < 0) {
      ErrorLog.println("JPGISMieDm2XmlAction::createFeature2Code null code2Feature");
      return null;
    }
    // Groups rows by feature name. The first row for a name supplies the schema elements and
    // geometry code, later rows only add their codes, and rows with the same name from both
    // schemas merge into one group.
    HashMap map = new HashMap(src.length);
    for (int i=0; i<src.length; i++) {
      Feature2Code target = (Feature2Code)map.get(src[i].featureName);
      if (target != null) {
        target.addCode2Feature(src[i]);
      } else {
        target = new Feature2Code(src[i].featureName, src[i].jpgisGmCode, src[i].elementName, src[i].elementType, src[i].elementList, src[i]);
        map.put(src[i].featureName, target);
      }
    }
    // The groups come out in HashMap order, so the report order is not fixed.
    Object[] os = map.values().toArray();
    Feature2Code[] feature2Code = new Feature2Code[os.length];
    System.arraycopy(os, 0, feature2Code, 0, os.length);

    // setUp turns each pending list into the code2Feature array read below and then drops the
    // list, so no rows may be added after it.
    for (int i=0; i<feature2Code.length; i++)
      feature2Code[i].setUp();

    report.report(Reportable.REPORT, "XMLの地物とDMデータの対応...");
    for (int i=0; i<feature2Code.length; i++) {
      report.report(Reportable.REPORT, feature2Code[i].featureName + "," + JPGISInfo.getTypeName(feature2Code[i].jpgisGmCode));
      for (int j=0; j<feature2Code[i].code2Feature.length; j++) {
        report.report(Reportable.REPORT, ","
          + feature2Code[i].code2Feature[j].classCode + ","
          + DMElem.getRecordTypeName(feature2Code[i].code2Feature[j].recordType) + ","
          + DMInfo.getCodeName(feature2Code[i].code2Feature[j].classCode, true, true));
      }
    }

    return feature2Code;
  }

  /** テンプレートXMLの内容文字列配列中の値を本当の値に置き換える
    */
  private String[] replaceTemplateXml(String[] templXmlLines, String featureName) {
    // The shared template is copied so each feature gets its own filled-in lines and the original
    // keeps its placeholders for the next feature.
    String[] replaced = new String[templXmlLines.length];
    System.arraycopy(templXmlLines, 0, replaced, 0, templXmlLines.length);

    Runtime rt = Runtime.getRuntime();
    long millisec = System.currentTimeMillis();
    Date date = new Date(millisec);
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(date);

    // Calendar months start at 0, hence +1: month index 0 gives "01", and days are padded the same
    // way.
    String yyyy_mm_dd = cal.get(Calendar.YEAR) + "-" +
      Fmt.fmtZero(cal.get(Calendar.MONTH) + 1, 2) + "-" +
      Fmt.fmtZero(cal.get(Calendar.DATE), 2);
    for (int i=0; i<replaced.length; i++) {
      if (replaced[i].indexOf(TEMPLATE_PROCESS_DATE) >= 0)
        replaced[i] = replaced[i].replaceAll(TEMPLATE_PROCESS_DATE, yyyy_mm_dd);
    }

    // HOUR runs from 0 to 11, so adding 12 for PM gives a 24-hour clock: 1 PM gives HOUR 1, shown
    // as "13", and midnight gives "00".
    String hour = Fmt.fmtZero(cal.get(Calendar.HOUR)+(cal.get(Calendar.AM_PM)==Calendar.PM ? 12:0), 2);
    String mnt = Fmt.fmtZero(cal.get(Calendar.MINUTE), 2);
    String ss = Fmt.fmtZero(cal.get(Calendar.SECOND), 2);
    // The timestamp takes the form date, T, then HH:mm:ss in local time, with no zone.
    String timeStamp = yyyy_mm_dd+"T"+hour+":"+mnt+":"+ss;
    for (int i=0; i<replaced.length; i++) {
      if (replaced[i].indexOf(TEMPLATE_TIME_STAMP) >= 0)
        replaced[i] = replaced[i].replaceAll(TEMPLATE_TIME_STAMP, timeStamp);
    }

    for (int i=0; i<replaced.length; i++) {
      if (replaced[i].indexOf(TEMPLATE_FEATURE_NAME) >= 0)
        replaced[i] = replaced[i].replaceAll(TEMPLATE_FEATURE_NAME, featureName);
    }

    // The dialog's coordinate system number is written in decimal wherever its placeholder
    // appears.
    int coord = jpgisMieDm2XmlDialog.getSystemNumber();
    for (int i=0; i<replaced.length; i++) {
      if (replaced[i].indexOf(TEMPLATE_COORDINATE_NUMBER) >= 0)
        replaced[i] = replaced[i].replaceAll(TEMPLATE_COORDINATE_NUMBER, Integer.toString(coord));
    }
    return replaced;
  }

  /** テンプレートXMLのリード
    *<p>最初の行にエンコード指定があること
    *<p>一度全部リードして文字列配列で返す
    *<pre>必要なタグ
    TEMPLATE_GEOM_BEGIN    図形スキーマを使用する地物の最初の行
    TEMPLATE_GEOM_CONTENT  図形スキーマを使用する地物の地物の下の行
    TEMPLATE_GEOM_END      図形スキーマを使用する地物の最後の行
    TEMPLATE_PORT_BEGIN    描画スキーマファイルを使用する地物の最初の行
    TEMPLATE_PORT_CONTENT  描画スキーマファイルを使用する地物の下の行
    TEMPLATE_PORT_END      描画スキーマファイルを使用する地物の最後の行</pre>
    */
  private String[] readTemplateXml() {
    LandReport report = appMediator.getLandReport();
    String fileTxt = jpgisMieDm2XmlDialog.getTemplateXml();
    File file = new File(fileTxt);

    // 最初の１行から文字コードを読み取る
    String encode = null;
    {
      // The first line is read with the platform default charset only to find the declared
      // encoding; the whole file is then reread with that encoding.
      try {
        String firstLine = null;
        {
          FileReader fr = new FileReader(file); //文字コードのチェックなし
          BufferedReader br = new BufferedReader(fr);
          firstLine = br.readLine();
          br.close();
        }
        encode = getEncodingFromTemplateXml(firstLine);
        if (encode == null)
          return null;
      } catch (FileNotFoundException e) {
        report.report(Reportable.WARNING, file.getAbsolutePath() + "が見つかりません");
        return null;
      } catch (IOException e) {
        report.report(Reportable.WARNING, file.getAbsolutePath() + "のリードでエラーが発生しました");
        return null;
      }
    }

    // 本当にリード
    String[] lines = null;
    try {
      ArrayList arrayList = new ArrayList(1000);
      FileInputStream fis = new FileInputStream(file);
      // An encoding name Java does not support raises UnsupportedEncodingException, an
      // IOException, and is reported as a read error.
      InputStreamReader is = new InputStreamReader(fis, encode);
      BufferedReader dis = new BufferedReader(is);
      for (;;) {
        String line = dis.readLine();
        if (line == null) break;
        arrayList.add(line);
      }
      dis.close();
      int size = arrayList.size();
      if (size == 0) {
        report.report(Reportable.WARNING, file.getAbsolutePath() + "は空白です");
        return null;
      }
      Object[] os = arrayList.toArray();
      lines = new String[os.length];
      System.arraycopy(os, 0, lines, 0, os.length);
    } catch (FileNotFoundException e) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "が見つかりません");
      return null;
    } catch (IOException e) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "のリードでエラーが発生しました");
      return null;
    }

    // ＴＡＧ検査
    boolean foundTemplateGeomBegin = false;
    boolean foundTemplateGeomContent = false;
    boolean foundTemplateGeomEnd = false;
    boolean foundTemplatePortBegin = false;
    boolean foundTemplatePortContent = false;
    boolean foundTemplatePortEnd = false;
    for (int i=0; i<lines.length; i++) {
      if (lines[i] != null && lines[i].indexOf(TEMPLATE_GEOM_BEGIN) >= 0)
        foundTemplateGeomBegin = true;
      if (lines[i] != null && lines[i].indexOf(TEMPLATE_GEOM_CONTENT) >= 0)
        foundTemplateGeomContent = true;
      if (lines[i] != null && lines[i].indexOf(TEMPLATE_GEOM_END) >= 0)
        foundTemplateGeomEnd = true;
      if (lines[i] != null && lines[i].indexOf(TEMPLATE_PORT_BEGIN) >= 0)
        foundTemplatePortBegin = true;
      if (lines[i] != null && lines[i].indexOf(TEMPLATE_PORT_CONTENT) >= 0)
        foundTemplatePortContent = true;
      if (lines[i] != null && lines[i].indexOf(TEMPLATE_PORT_END) >= 0)
        foundTemplatePortEnd = true;
    }
    if (foundTemplateGeomBegin == false) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "の中に「TEMPLATE_GEOM_BEGIN」の文字がありません");
      return null;
    }
    if (foundTemplateGeomContent == false) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "の中に「TEMPLATE_GEOM_CONTENT」の文字がありません");
      return null;
    }
    if (foundTemplateGeomEnd == false) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "の中に「TEMPLATE_GEOM_END」の文字がありません");
      return null;
    }
    if (foundTemplatePortBegin == false) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "の中に「TEMPLATE_PORT_BEGIN」の文字がありません");
      return null;
    }
    if (foundTemplatePortContent == false) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "の中に「TEMPLATE_PORT_CONTENT」の文字がありません");
      return null;
    }
    if (foundTemplatePortEnd == false) {
      report.report(Reportable.WARNING, file.getAbsolutePath() + "の中に「TEMPLATE_PORT_END」の文字がありません");
      return null;
    }
    return lines;
  }

  /** ＸＭＬ最初の行の文字コード取得
    */
  private String getEncodingFromTemplateXml(String firstLine) {
    LandReport report = appMediator.getLandReport();

    //<?xml version="1.0" encoding="Shift_JIS"?>
    int index = firstLine.indexOf(ATTR_NAME_ENCODING);
    if (index < 0) {
      report.report(Reportable.WARNING, jpgisMieDm2XmlDialog.getTemplateXml() + "の最初の行に[" + ATTR_NAME_ENCODING + "]がありません");
      return null;
    }
    String remain = firstLine.substring(index + ATTR_NAME_ENCODING.length() + 2, firstLine.length());
    index = remain.indexOf('"');
    if (index < 0) {
      report.report(Reportable.WARNING, jpgisMieDm2XmlDialog.getTemplateXml() + "の最初の行の[" + ATTR_NAME_ENCODING + "]が解読できません");
      return null;
    }
    return remain.substring(0, index);
  }

  /** D-M --> XML変換  ＤＭファイルリスト出力
    */
  private File[] listupDmFiles(File inputDir) {
    LandReport report = appMediator.getLandReport();

    File[] files = inputDir.listFiles();
    if (files == null || files.length == 0) {
      report.report(Reportable.WARNING, inputDir + "にファイルがありません");
      return null;
    }
    ArrayList arrayList = new ArrayList(files.length);
    // Keeps files with the exact lowercase extension dm or kih. Order follows listFiles, which is
    // not guaranteed, and it sets the order in which elements reach the writers.
    for (int i=0; i<files.length; i++) {
      String ext = StringUtil.getFileExtension(files[i].getName());
      if (ext == null) continue;
      if (ext.compareTo("dm") == 0 || ext.compareTo("kih") == 0)
        arrayList.add(files[i]);
    }
    if (arrayList.isEmpty()) {
      report.report(Reportable.WARNING, inputDir + "には" + "拡張子[dm][kih]" + "のファイルがありません");
      return null;
    }
    Object[] os = arrayList.toArray();
    files = new File[os.length];
    System.arraycopy(os, 0, files, 0, os.length);
    return files;
  }

  /** ＤＭ分類コード＜＞ＸＭＬ地物コード
    */
  private class Code2Feature {
    /**
     * One accepted CSV row. classCode, recordType and dstGeom together form the key that process3
     * matches each DM element against.
     */
    int classCode;
    int recordType;
    String featureName;
    boolean dstGeom; //true:図形スキーマ false:描画スキーマ
    boolean isMultFile; //ファイルを分割する
    final int jpgisGmCode; //JPGIS固有のＧＭコード
    Element elementName; //トップレベルのElement（XSDの「element」）
    Element elementType; //elementNameの第２レベルのElement（XSDの「complexType」）
    /**
     * The complexType's child elements, from which jpgisGmCode was derived.
     */
    Element[] elementList;
    Code2Feature(int classCode, int recordType, String featureName, boolean dstGeom, boolean isMultFile,
      int jpgisGmCode, Element elem, Element complexType, Element[] elements) {
      super();
      this.classCode = classCode;
      this.recordType = recordType;
      this.featureName = featureName;
      this.dstGeom = dstGeom;
      this.isMultFile = isMultFile;
      this.jpgisGmCode = jpgisGmCode;
      this.elementName = elem;
      this.elementType = complexType;
      this.elementList = elements;
    }
  }

  /**
   * Collects every CSV row that shares one feature name. Rows go into arrayList while grouping,
   * and setUp turns them into the code2Feature array.
   */
  private class Feature2Code {
    String featureName;
    int jpgisGmCode;
    Element elementName; //トップレベルのElement（XSDの「element」）
    Element elementType; //elementNameの第２レベルのElement（XSDの「complexType」）
    Element[] elementList;
    Code2Feature[] code2Feature;
    /**
     * Becomes null after setUp, so addCode2Feature works only before it.
     */
    private ArrayList arrayList = new ArrayList(10);
    Feature2Code(String featureName, int jpgisGmCode, Element elem, Element complexType, Element[] elements, Code2Feature code2feature) {
      this.featureName = featureName;
      this.jpgisGmCode = jpgisGmCode;
      this.elementName = elem;
      this.elementType = complexType;
      this.elementList = elements;
      this.arrayList.add(code2feature);
    }
    void addCode2Feature(Code2Feature code2feature) {
      this.arrayList.add(code2feature);
    }
    void setUp() {
      Object[] os = arrayList.toArray();
      code2Feature = new Code2Feature[os.length];
      System.arraycopy(os, 0, code2Feature, 0, os.length);
      arrayList = null;
    }
  }

  // errorHandler
  private static class ErrorProcess implements ErrorHandler {
    /**
     * Sends parser diagnostics to the report. Warnings are logged at REPORT level and errors at
     * WARNING level without stopping the parse.
     */
    private Reportable reportable;
    ErrorProcess(Reportable reportable) {
      super();
      this.reportable = reportable;
    }
    public void warning(SAXParseException e) throws SAXException {
      report(Reportable.REPORT, "Warning", e);
    }
    public void error(SAXParseException e) throws SAXException {
      report(Reportable.WARNING, "Error", e);
    }
    public void fatalError(SAXParseException e) throws SAXException {
      report(Reportable.WARNING, "致命的なエラー", e);
      // Rethrowing ends the parse, so readSchemaXsd reports a SAXException and returns null.
      throw e;
    }
    private void report(int fort, String what, SAXParseException e) {
      int column = e.getColumnNumber();
      // Gives the line number and, only when the parser knows it (a positive value), the column,
      // followed by the parser's message on a second report line.
      reportable.report(fort, "[" +what+":"+e.getLineNumber()+"行目"+(column>0 ? ","+column+"カラム目" : "")+"]");
      reportable.report(fort, e.getMessage());
    }
  }
}
