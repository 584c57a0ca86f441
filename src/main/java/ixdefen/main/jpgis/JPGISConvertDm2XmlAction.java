/*
 * Converts a folder of DM files into XML files, producing one output writer per feature name,
 * using settings the user picks in a dialog. actionPerformed shows the dialog and checks the input
 * and output folders, then spawn starts a worker thread that runs process0, process1 and process2
 * in turn. process2 loads the geometry schema, the optional drawing schema, the code
 * correspondence CSV, a theme CSV and an XML template. It then reads every .dm/.kih file twice,
 * first for geometry-schema rows and then for drawing-schema rows, and hands each matching element
 * to process3. process3 creates one JPGISConvertDm2XmlWriter per feature name on first use and
 * keeps it in a map shared by both passes; process2 closes all of them at the end. A failure
 * during setup is written to the report and stops the run before any file is written.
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitorInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.jpgis.JPGISInfo;
import ixdefen.file.jpgis.JPGISUtil;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

 /*******************************************************************************
 * JPGISConvertDm2XmlAction - DMからXMLへ変換
 ******************************************************************************/

 public class JPGISConvertDm2XmlAction extends       MeasurableAction           {

    /**
     * Used as the action's menu label (with "..." appended), as dialog titles, and as the prefix
     * of the start and end report lines.
     */
    private static final String MENU_NAME = "DMからXMLへ変換";

    /**
     * Element local names and the name attribute searched in the XSD schemas when CSV rows are
     * checked, plus the attribute looked for in the template's first line to find its character
     * encoding.
     */
    private static final String LOCAL_NAME_ELEMENT      = "element"     ;
    private static final String LOCAL_NAME_COMPLEX_TYPE = "complexType" ;
    private static final String ATTR_NAME_NAME     = "name"    ;
    private static final String ATTR_NAME_ENCODING = "encoding";

    // xmlのテンプレートファイルの内容
    private static final String TEMPLATE_COORDINATE_NUMBER = "TEMPLATE_COORDINATE_NUMBER";

    /**
     * Placeholders that replaceTemplateXml substitutes in a per-feature copy of the template:
     * feature name, conversion date and time stamp, together with TEMPLATE_COORDINATE_NUMBER
     * above, which becomes the dialog's system number.
     */
    private static final String TEMPLATE_FEATURE_NAME  = "TEMPLATE_FEATURE_NAME";
    private static final String TEMPLATE_PROCESS_DATE  = "TEMPLATE_PROCESS_DATE";
    private static final String TEMPLATE_TIME_STAMP    = "TEMPLATE_TIME_STAMP";

    // xmlのテンプレートファイルの内容

    private static final String TEMPLATE_GEOM_BEGIN   = "TEMPLATE_GEOM_BEGIN"   ;
    /**
     * Section markers that readTemplateXml requires to appear somewhere in the template; if any
     * geometry or drawing marker is absent, the template is rejected. replaceTemplateXml leaves
     * them untouched, so the writer receives them as written.
     */
    private static final String TEMPLATE_GEOM_CONTENT = "TEMPLATE_GEOM_CONTENT" ;
    private static final String TEMPLATE_GEOM_END     = "TEMPLATE_GEOM_END"     ;

    /**
     * The drawing markers are required even when no drawing schema is configured.
     */
    private static final String TEMPLATE_PORT_BEGIN   = "TEMPLATE_PORT_BEGIN"   ;
    private static final String TEMPLATE_PORT_CONTENT = "TEMPLATE_PORT_CONTENT" ;
    private static final String TEMPLATE_PORT_END     = "TEMPLATE_PORT_END"     ;

    /**
     * Source of the frame, report, status bar and warning dialogs; all user feedback goes through
     * it.
     */
    private AppMediator appMediator;
    /**
     * Created on first use and kept, so later invocations reuse the same dialog and only
     * re-initialize it; process2 and its helpers read their settings from it on the worker thread.
     */
    private JPGISConvertDm2XmlDialog jpgisConvertDm2XmlDialog;
    /**
     * Reset to zero by process1 at the start of each run.
     */
    private int consecutive;

    /** コンストラクタ */
    public JPGISConvertDm2XmlAction(AppMediator appMediator_) {
        super(MENU_NAME + "...");
        appMediator = appMediator_;
    }

    /** アクションイベント処理メソッド */
    public void actionPerformed(ActionEvent ev) {
        // Every user choice is checked before any work starts; each failed check shows a warning
        // dialog and returns without starting the worker.
        super.measureInitialize();
        // ライセンスが無い場合は一部のデータのみ出力する
        boolean license80 = true;
        // license80 starts true and is recomputed only for option key types 26, 28 and 29, where
        // it is true exactly when the license check fails and a warning is shown; for every other
        // type it stays true with no warning.
        switch (AppOpt.getOptKeyType()) {
            case 26 :
            case 28 :
            case 29 :
                license80 = !AppOpt.isLicenseOK();
                if (license80) {
                    appMediator.showWarningDialog(
                        MENU_NAME,
                        "ライセンスが設定されていないので一部のデータしか保存しません");
                }
                break;
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // On first use the dialog is built, sized and centred on the main frame; later uses only
        // re-initialize it and keep its position.
        if (jpgisConvertDm2XmlDialog == null) {
            jpgisConvertDm2XmlDialog = new JPGISConvertDm2XmlDialog(MENU_NAME, appMediator);
            jpgisConvertDm2XmlDialog.initialize();
            jpgisConvertDm2XmlDialog.pack();
            jpgisConvertDm2XmlDialog.setLocationToCenter(landFrame);
        }
        else {
            jpgisConvertDm2XmlDialog.initialize();
        }

        jpgisConvertDm2XmlDialog.show();
        // If isOK does not report acceptance, the action ends with no report output.
        if (!jpgisConvertDm2XmlDialog.isOK()) {
            return;
        }

        // Shows the report panel and sends a null status bar message before the folder checks run.
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);

        // 入力DM
        String inputDm   = jpgisConvertDm2XmlDialog.getFolderInputDm();
        // An empty or missing input path is rejected before any File is built from it.
        if (inputDm    == null || inputDm   .length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return;
        }

        // DM入力フォルダ
        File folderInput = new File(inputDm);
        // The input must be an existing directory; the stricter filter for .dm and .kih files runs
        // later in listupDmFiles on the worker thread.
        if (!folderInput.exists()) {
            appMediator.showWarningDialog("フォルダ[" + inputDm + "]がありません");
            return;
        }

        if (!folderInput.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + inputDm + "]はフォルダではありません");
            return;
        }

        // 入力フォルダのファイル一覧
        File[] dmFiles = (folderInput).listFiles();
        // listFiles returns null on an I/O error and an empty array for an empty folder; both
        // cases stop here.
        if (dmFiles == null || dmFiles.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + inputDm + "]にファイルがありません");
            return;
        }

        // 出力XML
        String outputXml   = jpgisConvertDm2XmlDialog.getFolderOutputXml();
        // The output folder must already exist and be a directory; it is never created here.
        if (outputXml  == null || outputXml .length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }

        // XML出力フォルダ
        File fileSave = new File(outputXml);
        if (!fileSave.exists()) {
            appMediator.showWarningDialog("フォルダ[" + outputXml + "]がありません");
            return;
        }
        if (!fileSave.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + outputXml + "]はフォルダではありません");
            return;
        }

        // Hands off to a background thread so the long conversion does not block the event thread
        // that called actionPerformed.
        this.spawn(folderInput, fileSave, license80);
    }

    // 処理の開始
    private void spawn(final File source, final File output, final boolean license80) {
        // Wraps process0 in a Runnable on a new thread; spawn returns at once, and the end of the
        // run is signalled only through measureProcessDone and the report.
        Runnable r = new Runnable() {
            public void run() {
                process0(source, output, license80);
            }
        };
        new Thread(r).start();
    }

    // 処理の開始
    private void process0(File source, File fileSave, boolean license80) {
        // Brackets the conversion with start and end report lines and a wait cursor; the finally
        // block restores the cursor, writes the end line and sets measureProcessDone even after an
        // error.
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.getLandStatusBar().message(MENU_NAME + "開始...");

        // カーソルを変更
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor_current = landFrame.getCursor();

        // ウエイトカーソルに変更
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        // 処理開始
        try {
            // Starts a progress monitor bound to this action over the main frame before the
            // conversion begins.
            MonitorMulti m = new MonitorMulti(this, MENU_NAME);
            m.spawn(appMediator.getLandFrame());
            process1(source, fileSave, license80, m);
        }
        catch (OutOfMemoryError e) {
            // Running out of memory abandons the run: garbage collection is requested, then the
            // failure is written to the report and shown in a warning dialog.
            System.gc();
            landReport.report(
                Reportable.WARNING,
                "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        catch (Exception e) {
            // Any other exception is only printed to standard error; the user sees just the end
            // line written by the finally block.
            e.printStackTrace();
        }
        finally {
            // カーソルを元に戻す
            landFrame.setCursor(cursor_current);

            // レポートの終了を通知
            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            appMediator.showReportLastRow();
            // Inherited completion flag, set after the report lines above have been written.
            measureProcessDone = true;
        }

    }

    // 変換処理（処理スレッドから呼ばれる）
    private void process1(
        File        source,
        File        fileSave,
        boolean     license80,
        MonitorMulti monitor
    ) {
        // Times the whole conversion and collects problems in a CheckInfo that is published to the
        // application afterwards.
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();

        // チェック結果を保持
        CheckInfo checkInfo = new CheckInfo(1000);

        // 変換処理へ
        consecutive = 0;
        // process2 reports its own failures and returns normally, so the steps below run even when
        // the conversion stopped early.
        process2(source,
                 fileSave,
                 checkInfo,
                 license80);

        // チェック結果を追加する
        appMediator.setCheckInfoChecked2(null);
        // Clears the second check list and installs this run's results as the first; the
        // coordinate list panel is brought up only if the CheckInfo holds entries.
        appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
        if (checkInfo.size() > 0) {
            appMediator.popCoordListPanelChecked1();
        }
        // Reports the measurements of the Performance object created at the start of this method.
        performance.report(landReport);
    }

    // メインの処理
    private void process2(File        source    ,
                          File        fileSave  ,
                          CheckInfo   checkInfo ,
                          boolean     license80 ) {
        // Setup runs in a fixed order because each step feeds later ones; a required step that
        // returns null has already reported why, and the run ends before any writer exists.
        LandReport landReport = appMediator.getLandReport();

        // スキーマファイル（図形）の読み込み
        Document schemaGeom = readSchemaXsd(true);
        // The geometry schema is mandatory. The drawing schema may be null, which disables the
        // drawing pass and makes readCodeFeatureCsv skip drawing rows.
        if (schemaGeom == null) {
            return;
        }

        // スキーマファイル（描画）の読み込み
        Document schemaPort = readSchemaXsd(false);

        // コード対応表ＣＳＶの読み込み
        Code2Feature[] code2Feature = readCodeFeatureCsv(schemaGeom, schemaPort);
        // Checking CSV rows needs both schemas, so the CSV is read only after the schemas.
        if (code2Feature == null) {
            return;
        }

        // テーマ設定ＣＳＶの読み込み
        String themeValueCsv = jpgisConvertDm2XmlDialog.getThemeValueCsv();
        // The theme object is passed unchanged to every writer call and is not null-checked here.
        JPGISConvertDm2XmlTheme theme = JPGISConvertDm2XmlTheme.readCsvFile(themeValueCsv, landReport);

        // 地物とコードの対応表を作成する
        Feature2Code[] feature2Code = createFeature2Code(code2Feature);
        // Groups the CSV rows by feature name and writes that grouping to the report; a null
        // result stops the run.
        if (feature2Code == null) {
            return;
        }

        // xmlのテンプレートファイルリード
        String[] templateXmlLine = readTemplateXml();
        if (templateXmlLine == null) {
            return;
        }
        // Only warns here; the next call on the same line then reports again and returns null,
        // which stops the run.
        if (templateXmlLine[0].indexOf(ATTR_NAME_ENCODING) < 0) {
            landReport.report(
                Reportable.WARNING,
                jpgisConvertDm2XmlDialog.getTemplateXml() +
                "の最初の行に「" + ATTR_NAME_ENCODING + "」がありません");
        }

        // テンプレートからエンコーディングを取得
        String encoding = getEncodingFromTemplateXml(templateXmlLine[0]);
        if (encoding == null) {
            return;
        }

        // ＤＭファイル群
        File[] dmFiles = listupDmFiles(source);
        // Only files with the extension dm or kih are converted.
        if (dmFiles == null) {
            return;
        }

        // スキーマファイル（図形）から作成するXMLファイル＿A
        Map writerMap = new HashMap(code2Feature.length);
        // writerMap, above, maps each feature name to its writer and is shared by both passes and
        // all files, so one writer serves a feature name however many DM files contribute.
        // processingGeom is cleared when process3 reports a writer failure; that ends this pass
        // and prevents the drawing pass.
        boolean processingGeom = true;
        if (processingGeom) {
            for (int fileIndex = 0; fileIndex < dmFiles.length; fileIndex++) {
                // Progress text; for the second of five files it reads "図形 2/5 name.dm", while
                // measureCountAll and measureCountCurrent track the element index within that
                // file.
                this.measureString0 =
                    "図形 " + ((fileIndex + 1) + "/" + dmFiles.length +
                    " " + dmFiles[fileIndex].getName());
                // A file that cannot be read, or that has no element array, is skipped without
                // stopping the pass.
                DMData dmData = DMReadAction.createDmData(dmFiles[fileIndex], appMediator);
                if (dmData == null) {
                    continue;
                }
                DMElem dmElemArray[] = dmData.getDmElemArray();
                if (dmElemArray == null) {
                    continue;
                }
                this.measureCountAll = dmElemArray.length;
                for (int i = 0; i < dmElemArray.length; i++) {
                    this.measureCountCurrent = i;
                    // Util.isLicense80Output decides from the element index and license80 whether
                    // each element is written; skipped elements never reach process3.
                    if (!Util.isLicense80Output(i, license80)) {
                        continue;
                    }
                    // In the geometry pass, geom=true selects only CSV rows whose fourth column
                    // was 0, and schemaGeom is passed as the current schema. A false return means
                    // the writer failed.
                    if (!process3(
                        true,
                        dmElemArray[i],
                        code2Feature,
                        theme,
                        encoding,
                        schemaGeom,
                        schemaPort,
                        templateXmlLine,
                        schemaGeom,
                        writerMap,
                        fileSave,
                        checkInfo,
                        license80)) {
                        processingGeom = false;
                        break;
                    }
                }
                if (!processingGeom) {
                    break;
                }
            }
        }

        // スキーマファイル（描画）から作成するXMLファイル＿B
        boolean processingPort = true;
        // The drawing pass runs only if the geometry pass finished without a writer failure and a
        // drawing schema was loaded; each DM file is read from disk again.
        if (processingGeom) {
            if (schemaPort != null) {
                for (int fileIndex = 0; fileIndex < dmFiles.length; fileIndex++) {
                    this.measureString0 =
                        "描画 " + ((fileIndex + 1) + "/" + dmFiles.length +
                        " " + dmFiles[fileIndex].getName());
                    DMData dmData = DMReadAction.createDmData(dmFiles[fileIndex], appMediator);
                    if (dmData == null) {
                        continue;
                    }
                    DMElem dmElemArray[] = dmData.getDmElemArray();
                    if (dmElemArray == null) {
                        continue;
                    }
                    this.measureCountAll = dmElemArray.length;
                    for (int i = 0; i < dmElemArray.length; i++) {
                        this.measureCountCurrent = i;
                        if (!Util.isLicense80Output(i, license80)) {
                            continue;
                        }
                        // Same as the geometry pass but with geom=false and schemaPort as the
                        // current schema; a writer already created in the first pass for the same
                        // feature name is reused from writerMap.
                        if (!process3(
                            false,
                            dmElemArray[i],
                            code2Feature,
                            theme,
                            encoding,
                            schemaGeom,
                            schemaPort,
                            templateXmlLine,
                            schemaPort,
                            writerMap,
                            fileSave,
                            checkInfo,
                            license80)) {
                            processingPort = false;
                            break;
                        }
                    }
                    if (!processingPort) {
                        break;
                    }
                }
            }
        }

        // Writerを閉じて最後の地物のIDをレポートする
        if (!writerMap.isEmpty()) {
            // Writers are closed only after both passes. Arrays.sort orders them by the writers'
            // own natural ordering rather than hash map order, and each close is followed by a
            // report of the last ID that writer issued.
            Object[] writerList = writerMap.values().toArray();
            Arrays.sort(writerList);
            for (int i = 0; i < writerList.length; i++) {
                JPGISConvertDm2XmlWriter writer = (JPGISConvertDm2XmlWriter) writerList[i];
                writer.close();
                landReport.report(
                    Reportable.REPORT,
                    " 最後の地物のID=" + writer.getLastID());
            }
        }

        // 結果ダイアログの表示
        if (!processingGeom || !processingPort) {
            // One dialog covers a writer failure in either pass; setup failures returned earlier
            // and show no dialog.
            appMediator.showWarningDialog(MENU_NAME,
                "XMLファイル保存でエラーが発生しました。レポートとコマンドプロンプトの内容をお知らせください");
        }
    }

    // メインの処理
    private boolean process3(
        boolean                geom           ,
        DMElem                 dmElem         ,
        Code2Feature  []       code2Feature   ,
        JPGISConvertDm2XmlTheme theme          ,
        String                 encoding       ,
        Document               schemaGeom     ,
        Document               schemaPort     ,
        String []              templateXmlLine,
        Document               schemaCurrent  ,
        Map                    writerMap      ,
        File                   fileSave       ,
        CheckInfo              checkInfo      ,
        boolean                license80      ) {
        // Finds this element's feature name by matching class code, record type and pass. The loop
        // does not break, so when several rows match, the last one in CSV order wins.
        LandReport landReport = appMediator.getLandReport();

        int classCode = dmElem.getClassCode ();
        int recordType = dmElem.getRecordType();
        String featureName = null;
        for (int i = 0; i < code2Feature.length; i++) {
            if ((code2Feature[i].classCode  == classCode ) &&
                (code2Feature[i].recordType == recordType) &&
                (code2Feature[i].dstGeom    == geom      )) {
                featureName = code2Feature[i].featureName;
            }
        }
        // An element with no mapping in this pass is skipped and counts as success, so the pass
        // continues.
        if (featureName == null) {
            return true;
        }

        // WriterＸＭＬを作成する
        JPGISConvertDm2XmlWriter writer = (JPGISConvertDm2XmlWriter) writerMap.get(featureName);
        // The first element of a feature name creates, registers and opens its writer; later
        // elements reuse that writer from writerMap.
        if (writer == null) {

            // 名前空間を取得する
            String namespacePrefixGeom;
            // Namespace prefixes come from each schema's target namespace; a missing schema or
            // prefix is passed to the writer as an empty string.
            if (schemaGeom != null) {
                namespacePrefixGeom = XSDUtil.getTargetNameSpacePrefix(schemaGeom);
            }
            else {
                namespacePrefixGeom = null;
            }
            String namespacePrefixPort;
            if (schemaPort != null) {
                namespacePrefixPort = XSDUtil.getTargetNameSpacePrefix(schemaPort);
            }
            else {
                namespacePrefixPort = null;
            }

            // テンプレート内のプレースホルダーをリプレースする
            String[] replacedTemplateXmlLine = replaceTemplateXml(
                templateXmlLine,
                featureName);

            // The template copy, start ID, ID digit count and size limit are fixed when the writer
            // is created. The dialog's file size is multiplied by 1000*1000, so 20 becomes
            // 20000000. classCode is the class code of the first element seen for this feature.
            writer = new JPGISConvertDm2XmlWriter(
                featureName,
                classCode,
                encoding,
                namespacePrefixGeom != null ? namespacePrefixGeom : "",
                namespacePrefixPort != null ? namespacePrefixPort : "",
                replacedTemplateXmlLine,
                jpgisConvertDm2XmlDialog.getBeginID(),
                jpgisConvertDm2XmlDialog.getIdDigit(),
                jpgisConvertDm2XmlDialog.getFileSize() * 1000 * 1000,
                landReport);
            // Registered before opening; every writer in the map is closed at the end of process2.
            writerMap.put(featureName, writer);

            // Writerを開く
            writer.open(fileSave);
        }

        // ＤＭエレメントからＸＭＬを作成する
        return writer.processFeature0(featureName, dmElem, geom, theme, schemaCurrent);
    }

    // スキーマファイル（図形）/（描画）の読み込み
    private Document readSchemaXsd(boolean geom) {
        // Takes the geometry (geom true) or drawing schema path from the dialog and parses that
        // file into a DOM; after reporting any failure it returns null.
        LandReport landReport = appMediator.getLandReport();
        LandFrame landFrame = appMediator.getLandFrame();

        String schemaGeom = geom ?
            jpgisConvertDm2XmlDialog.getSchemaGeom() :
            jpgisConvertDm2XmlDialog.getSchemaPort();

        // スキーマファイル（描画）は省略可
        if ((!geom) &&
            ((schemaGeom == null) ||
              (schemaGeom.length() == 0))) {
            // Only the drawing schema may be left blank. A blank geometry path falls through to
            // File, fails when the file is opened, and is reported as an IOException warning.
            return null;
        }
        File fileSchema = new File(schemaGeom);

        landReport.report(
            Reportable.REPORT,
            fileSchema.getAbsolutePath() + "リード開始");

        FileInputStream       fis  = null;
        BufferedInputStream   bis  = null;
        try{
            DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();
            // Parses with namespaces resolved and drops whitespace-only text between elements.
            factory.setNamespaceAware(true);
            factory.setIgnoringElementContentWhitespace(true);
            // 外部実体を読み込まない
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // External general and parameter entities are switched off, so the parser does not
            // pull in content from other files or URLs named in entity declarations.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            DocumentBuilder parser;
            parser = factory.newDocumentBuilder();
            // Parser warnings and errors go to the report; ErrorProcess rethrows a fatal error,
            // which ends up in the SAXException handler below.
            parser.setErrorHandler(new ErrorProcess(landReport));

            // バッファリング　データリードの途中で進捗を出力できるように
            fis = new FileInputStream(fileSchema);

            // ProgressMonitorInputStreamを生成
            String message = "リード" + fileSchema.getAbsolutePath();
            // Reading through Swing's ProgressMonitorInputStream lets a progress dialog appear
            // over the main frame while a large schema is read; the BufferedInputStream wraps it,
            // so the monitor sees chunked reads.
            ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(
                landFrame, message, fis);

            bis = new BufferedInputStream(pmis);
            InputSource inputSource = new InputSource(bis);
            // The system ID is the file's absolute path, so relative references inside the schema
            // resolve against the schema's own folder.
            inputSource.setSystemId(fileSchema.getAbsolutePath());
            pmis.getProgressMonitor();

            // ファイル　リード（時間がかかる）
            Document document = parser.parse(inputSource);
            // Closing the buffered stream also closes the progress stream and the file stream
            // beneath it.
            bis.close();

            if (document == null) {
                Chk.wrt("JPGISConvertDm2XmlAction::readSchemaXsd null document");
                return null;
            }

            landReport.report(
                Reportable.REPORT,
                fileSchema.getAbsolutePath() + "リード終了");
            return document;
        }
        catch (java.io.IOException e) {
            // Every failure path returns null after a warning; for the drawing schema the caller
            // cannot tell this null apart from a blank path.
            landReport.report(
                Reportable.WARNING,
                fileSchema.getAbsolutePath() + "のリードでIOExceptionが発生しました");
        }
        catch (javax.xml.parsers.ParserConfigurationException e) {
            landReport.report(
                Reportable.WARNING,
                fileSchema.getAbsolutePath() + "のリードでParserConfigurationExceptionが発生しました");
        }
        catch (org.xml.sax.SAXException e) {
            landReport.report(
                Reportable.WARNING,
                fileSchema.getAbsolutePath() + "のリードでSAXExceptionが発生しました");
        }
        return null;
    }

    // コード対応表ＣＳＶの読み込み
    private Code2Feature [] readCodeFeatureCsv(Document schemaGeom, Document schemaPort) {
        // Reads the code correspondence CSV named in the dialog and turns each data row into a
        // Code2Feature, checking the row against the schema chosen by its fourth column. Any
        // invalid row aborts the read with a warning and returns null, and so does a CSV with no
        // usable rows.
        LandReport landReport = appMediator.getLandReport();

        // ＣＳＶファイル
        String codeFeatureCsv = jpgisConvertDm2XmlDialog.getCodeFeatureCsv();

        // ｃｓｖ読み込み
        File csvFile = new File(codeFeatureCsv);
        CSVData csvData = new CSVData();
        // readCsvFile reports its own failure, so null is returned without another message.
        if (!csvData.readCsvFile(
            csvFile.getAbsolutePath(),
            csvFile.getName(),
            landReport)) {
            return null;
        }
        landReport.report(Reportable.REPORT, csvFile.getAbsolutePath());
        landReport.report(
            Reportable.REPORT,
            "DM分類コード,DMデータタイプ,XMLの地物名,応用・描画,XSDのタイプ,XSDの図形タイプ");

        final int length = csvData.getRowCount();
        List code2FeatureList = new ArrayList(length);

        // 見出し行を除いた各行の対応を登録する
        for (int i = 1; i < length; i++) {
            if (csvData.getColumnCount(i) < 4) {
                continue;
            }
            String classCodeStr      = csvData.getString(i, 0);
            String recordTypeCodeStr = csvData.getString(i, 1);
            String featureNameStr    = csvData.getString(i, 2);
            String dstTypeStr        = csvData.getString(i, 3);

            // 先頭が「C」「c」の行はスキップ
            if (classCodeStr != null &&
                classCodeStr.length() > 0 &&
                (classCodeStr.indexOf("C") == 0 ||
                 classCodeStr.indexOf("c") == 0 )) {
                // A first column starting with C or c marks a row to be skipped, so such rows
                // never reach the integer check.
                continue;
            }

            // Column 1, the class code, must be an integer.
            if (!StringUtil.isIntegerNumber(classCodeStr)) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行1列は整数ではありません");
                return null;
            }
            int classCodeInt = StringUtil.parseInt(classCodeStr);

            // レコードタイプ
            if (recordTypeCodeStr == null ||
                recordTypeCodeStr.length() == 0) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行2列が空白です");
                return null;
            }
            // DMElem.getRecordTypeCode maps the column-2 text to a record type code; a result of 0
            // is treated as not a DM data type and rejects the row.
            int recordTypeCodeInt = DMElem.getRecordTypeCode(recordTypeCodeStr);
            if (recordTypeCodeInt == 0) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行2列の[" + recordTypeCodeStr + "]がDMデータタイプではありません");
                return null;
            }

            // XML地物名
            if (featureNameStr == null ||
                featureNameStr.length() == 0) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行3列が空白です");
                return null;
            }

            // スキーマ
            int dstTypeInt = StringUtil.parseInt(dstTypeStr);
            // Column 4 selects the target schema: 0 for the geometry schema, 1 for the drawing
            // schema. dstGeom is true only for 0.
            if (!(dstTypeInt == 0 || dstTypeInt == 1)) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行4列が「0」「1」ではありません");
                return null;
            }

            if (!StringUtil.isIntegerNumber(dstTypeStr)) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行4列は整数ではありません");
                return null;
            }
            boolean dstGeom = (dstTypeInt == 0);

            // スキーマ参照
            if ((!dstGeom) && (schemaPort == null)) {
                // Drawing rows are dropped without a message when no drawing schema was given, so
                // such a CSV still loads.
                continue;
            }

            Document schemaCurrent = dstGeom ? schemaGeom : schemaPort;
            String schemaName = dstGeom ? "図形スキーマファイル" : "描画スキーマファイル";

            // 地物名のelementを検索する
            String elementTagName = LOCAL_NAME_ELEMENT;
            String elementNameValue = featureNameStr;
            // The feature name must match the name attribute of an element in the chosen schema.
            // That element's type name must then name a complexType in the same schema, whose
            // member elements are listed.
            Element elementName = XSDUtil.searchElementByAttribute(
                schemaCurrent.getDocumentElement(),
                elementTagName,
                ATTR_NAME_NAME,
                elementNameValue);
            if (elementName == null) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行3列の地物名[" + featureNameStr + "]が" +
                    schemaName +
                    "にありません");
                return null;
            }

            String typeName = XSDUtil.getTypeNameFromElement(elementName);
            if (typeName == null) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行3列の地物名[" + featureNameStr + "]の" +
                    "タイプ名が" +
                    schemaName +
                    "にありません");
                return null;
            }

            // タイプ名のcomplexTypeを検索する
            elementTagName = LOCAL_NAME_COMPLEX_TYPE;
            elementNameValue = typeName;
            Element elementType = XSDUtil.searchElementByAttribute(
                schemaCurrent.getDocumentElement(),
                elementTagName,
                ATTR_NAME_NAME,
                elementNameValue);
            if (elementType == null) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行3列の地物名[" +
                    featureNameStr + "]の" +
                    "complexTypeが" + schemaName + "にありません");
                return null;
            }

            // complexTypeの構成要素を列挙する
            Element elementList[] = XSDUtil.listupElementFromComplexType(
                elementType,
                schemaCurrent);
            if (elementList == null) {
                landReport.report(
                    Reportable.WARNING,
                    csvFile.getAbsolutePath() + "の" +
                    (i + 1) + "行3列の地物名[" +
                    featureNameStr + "]の" +
                    "complexTypeの構成要素がありません");
                return null;
            }

            // 構成要素から図形タイプを求める
            int jpgisGmCode = JPGISUtil.getGeometryTypeCode(elementList);
            // The geometry type code derived from the complexType's members is stored with the
            // row; a code with no name prints as empty in the report line.
            String jpgisGmName = JPGISInfo.getTypeName(jpgisGmCode);
            // Echoes the checked row in the column order of the header line reported above, which
            // adds the XSD type and the geometry type.
            landReport.report(
                Reportable.REPORT,
                classCodeStr +
                "," +
                recordTypeCodeStr +
                "," +
                featureNameStr +
                "," +
                dstTypeStr +
                "," +
                typeName +
                "," +
                (jpgisGmName != null ? jpgisGmName : ""));

            // code2FeatureListへ追加する
            code2FeatureList.add(
                new Code2Feature(
                    classCodeInt,
                    recordTypeCodeInt,
                    featureNameStr,
                    dstGeom,
                    jpgisGmCode,
                    elementName,
                    elementType,
                    elementList));
        }

        final int code2FeatureListSize = code2FeatureList.size();
        // A CSV holding only a header and skipped rows yields no mappings and aborts the run.
        if (code2FeatureListSize == 0) {
            landReport.report(
                Reportable.WARNING,
                csvFile.getAbsolutePath() + "に有効なデータはありません");
            return null;
        }
        Object[] array = code2FeatureList.toArray();
        Code2Feature[] code2FeatureArray = new Code2Feature[code2FeatureListSize];
        // Copies the list into a typed array, because toArray without an argument returns
        // Object[].
        System.arraycopy(array, 0, code2FeatureArray, 0, array.length);
        landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + "リード");
        return code2FeatureArray;
    }

    // 地物とコードの対応表を作成する
    private Feature2Code[] createFeature2Code(Code2Feature code2Feature[]) {
        // Groups CSV rows by feature name into Feature2Code objects, reports the grouping and
        // returns it; the array order follows the hash map's values, not the CSV. A null input is
        // logged and returns null.
        LandReport landReport = appMediator.getLandReport();
        if (code2Feature == null || code2Feature.length < 0) {
            ErrorLog.println("JPGISConvertDm2XmlAction::createFeature2Code null code2Feature");
            return null;
        }
        Map feature2CodeMap = new HashMap(code2Feature.length);

        // Feature2Codeの型に変換する
        for (int i = 0; i < code2Feature.length; i++) {
            // The first row for a feature name supplies the group's geometry code and schema
            // elements; later rows with the same name are only appended.
            Feature2Code feature2Code = (Feature2Code) feature2CodeMap.get(
                code2Feature[i].featureName);
            if (feature2Code != null) {
                feature2Code.addCode2Feature(code2Feature[i]);
            }
            else {
                feature2Code = new Feature2Code(
                    code2Feature[i].featureName,
                    code2Feature[i].jpgisGmCode,
                    code2Feature[i].elementName,
                    code2Feature[i].elementType,
                    code2Feature[i].elementList,
                    code2Feature[i]);
                feature2CodeMap.put(
                    code2Feature[i].featureName,
                    feature2Code);
            }
        }
        Object[] array = feature2CodeMap.values().toArray();
        Feature2Code[] feature2CodeArray = new Feature2Code[array.length];
        System.arraycopy(array, 0, feature2CodeArray, 0, array.length);
        // setUp freezes each group's rows into its code2Feature array, which the report loop below
        // reads; it must run only after all rows have been added.
        for (int i = 0; i < feature2CodeArray.length; i++) {
            feature2CodeArray[i].setUp();
        }

        // 対応表をレポートする
        landReport.report(Reportable.REPORT, "XMLの地物とDMデータの対応...");
        for (int i = 0; i < feature2CodeArray.length; i++) {
            landReport.report(
                Reportable.REPORT,
                    feature2CodeArray[i].featureName +
                    "," +
                    JPGISInfo.getTypeName(feature2CodeArray[i].jpgisGmCode));
            // Each group line is followed by one line per DM code: class code, record type name
            // and DMInfo's code name.
            for (int j = 0; j < feature2CodeArray[i].code2Feature.length; j++) {
                landReport.report(
                    Reportable.REPORT,
                    "," + feature2CodeArray[i].code2Feature[j].classCode +
                    "," + DMElem.getRecordTypeName(feature2CodeArray[i].code2Feature[j].recordType) +
                    "," + DMInfo.getCodeName(
                         feature2CodeArray[i].code2Feature[j].classCode, true, true));
            }
        }
        return feature2CodeArray;
    }

    // xmlのテンプレートファイルの内容をリプレース
    private String[] replaceTemplateXml(final String[] templateXmlLine,
                                        final String   featureName     ) {
        // Works on a copy so that the template array shared across all features keeps its
        // placeholders for the next writer.
        String[] templateXmlLineWork = new String[templateXmlLine.length];
        System.arraycopy(templateXmlLine, 0, templateXmlLineWork, 0, templateXmlLine.length);

        Runtime runtime = Runtime.getRuntime();
        // Date and time are taken once, when this feature's writer is created, so different
        // features may carry different stamps.
        Date date = new Date(System.currentTimeMillis());
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);

        // 変換日
        String processDate = gc.get(GregorianCalendar.YEAR) + "-" +
                             Fmt.fmtZero(gc.get(GregorianCalendar.MONTH) + 1, 2) + "-" +
                             Fmt.fmtZero(gc.get(GregorianCalendar.DATE), 2);
        // processDate is year-month-day with a two-digit month and day; MONTH is zero-based, so
        // index 0 becomes 01. replaceAll treats each placeholder as a regular expression, and
        // since the placeholders hold only letters and underscores they match literally.
        for (int i = 0; i < templateXmlLineWork.length; i++) {
            if (templateXmlLineWork[i].indexOf(TEMPLATE_PROCESS_DATE) >= 0) {
                templateXmlLineWork[i] = templateXmlLineWork[i].replaceAll(
                    TEMPLATE_PROCESS_DATE, processDate);
            }
        }

        // 変換時
        String timeStamp = processDate + "T" +
                           Fmt.fmtZero(gc.get(GregorianCalendar.HOUR) +
                              (gc.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM ? 0 : 12), 2) + ":" +
                           Fmt.fmtZero(gc.get(GregorianCalendar.MINUTE), 2) + ":" +
                           Fmt.fmtZero(gc.get(GregorianCalendar.SECOND), 2);
        // The time stamp appends THH:MM:SS in 24-hour form. HOUR runs from 0 to 11 and 12 is added
        // after noon, so 3 PM gives 15 and noon gives 12.
        for (int i = 0; i < templateXmlLineWork.length; i++) {
            if (templateXmlLineWork[i].indexOf(TEMPLATE_TIME_STAMP) >= 0) {
                templateXmlLineWork[i] = templateXmlLineWork[i].replaceAll(
                    TEMPLATE_TIME_STAMP, timeStamp);
            }
        }

        // XML地物名
        for (int i = 0; i < templateXmlLineWork.length; i++) {
            if (templateXmlLineWork[i].indexOf(TEMPLATE_FEATURE_NAME) >= 0) {
                templateXmlLineWork[i] = templateXmlLineWork[i].replaceAll(
                    TEMPLATE_FEATURE_NAME, featureName);
            }
        }

        // Tag：TEMPLATE_COORDINATE_NUMBER
        int systemNumber = jpgisConvertDm2XmlDialog.getSystemNumber();
        // The coordinate placeholder becomes the dialog's system number as a decimal string.
        for (int i = 0; i < templateXmlLineWork.length; i++) {
            if (templateXmlLineWork[i].indexOf(TEMPLATE_COORDINATE_NUMBER) >= 0) {
                templateXmlLineWork[i] = templateXmlLineWork[i].replaceAll(
                    TEMPLATE_COORDINATE_NUMBER,
                    Integer.toString(systemNumber));
            }
        }

        return templateXmlLineWork;
    }

    // xmlのテンプレートファイルリード
    private String[] readTemplateXml() {
        // Reads the template in two passes. The first reads only line one with FileReader's
        // default charset to find the declared encoding; the second reads the whole file decoded
        // with that encoding. Returns null after a warning if the file is missing or empty,
        // declares no readable encoding, or lacks any section marker.
        LandReport landReport = appMediator.getLandReport();

        String encoding;

        // xmlのテンプレートファイルエンコーディングリード
        String templateXml = jpgisConvertDm2XmlDialog.getTemplateXml();
        File fileTemplateXml = new File(templateXml);
        try {
            FileReader     fr = new FileReader    (fileTemplateXml);
            BufferedReader br = new BufferedReader(fr              );
            String firstLine  = br.readLine();
            br.close();
            // An empty file has no first line, so readLine returns null.
            if (firstLine == null) {
                landReport.report(
                    Reportable.WARNING,
                    fileTemplateXml.getAbsolutePath() + "は空白です");
                return null;
            }
            encoding = getEncodingFromTemplateXml(firstLine);
            if (encoding == null) {
                return null;
            }
        }
        catch (FileNotFoundException fnfe1) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() + "が見つかりません");
            return null;
        }
        catch (IOException ioe1) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() + "のリードでエラーが発生しました");
            return null;
        }

        // テンプレートを全行リード
        String[] templateXmlLine = null;
        try {
            List lineList = new ArrayList(1000);
            FileInputStream       fis = new FileInputStream(fileTemplateXml);
            InputStreamReader     isr = null;
            // An encoding name the JVM does not support raises UnsupportedEncodingException, a
            // kind of IOException, which the read-error handler below reports.
            isr = new InputStreamReader(fis, encoding);
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    br.close();
                    break;
                }
                lineList.add(line);
            }
            if (lineList.isEmpty()) {
                landReport.report(
                    Reportable.WARNING,
                    fileTemplateXml.getAbsolutePath() + "は空白です");
                return null;
            }
            final Object[] array = lineList.toArray();
            templateXmlLine = new String[array.length];
            System.arraycopy(array, 0, templateXmlLine, 0, array.length);

        }
        catch (FileNotFoundException fnfe1) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() + "が見つかりません");
            return null;
        }
        catch (IOException ioe1) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() + "のリードでエラーが発生しました");
            return null;
        }

        boolean foundTemplateGeomBegin    = false;
        boolean foundTemplateGeomContent  = false;
        boolean foundTemplateGeomEnd      = false;
        boolean foundTemplatePortBegin    = false;
        boolean foundTemplatePortContent  = false;
        boolean foundTemplatePortEnd      = false;
        // Each marker only has to appear somewhere in some line; neither their order nor their
        // count is checked.
        for (int i = 0; i < templateXmlLine.length; i++) {
            if (templateXmlLine[i] != null &&
                templateXmlLine[i].indexOf(TEMPLATE_GEOM_BEGIN) >= 0) {
                foundTemplateGeomBegin = true;
            }
            if (templateXmlLine[i] != null &&
                templateXmlLine[i].indexOf(TEMPLATE_GEOM_CONTENT) >= 0) {
                foundTemplateGeomContent = true;
            }
            if (templateXmlLine[i] != null &&
                templateXmlLine[i].indexOf(TEMPLATE_GEOM_END) >= 0) {
                foundTemplateGeomEnd = true;
            }
            if (templateXmlLine[i] != null &&
                templateXmlLine[i].indexOf(TEMPLATE_PORT_BEGIN) >= 0) {
                foundTemplatePortBegin = true;
            }
            if (templateXmlLine[i] != null &&
                templateXmlLine[i].indexOf(TEMPLATE_PORT_CONTENT) >= 0) {
                foundTemplatePortContent = true;
            }
            if (templateXmlLine[i] != null &&
                templateXmlLine[i].indexOf(TEMPLATE_PORT_END) >= 0) {
                foundTemplatePortEnd = true;
            }
        }

        // Missing markers are checked in this order and only the first one missing is named before
        // returning.
        if (!foundTemplateGeomBegin) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() +
                "の中に「" + TEMPLATE_GEOM_BEGIN + "」の文字がありません");
            return null;
        }
        if (!foundTemplateGeomContent) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() +
                "の中に「" + TEMPLATE_GEOM_CONTENT + "」の文字がありません");
            return null;
        }
        if (!foundTemplateGeomEnd) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() +
                "の中に「" + TEMPLATE_GEOM_END + "」の文字がありません");
            return null;
        }
        if (!foundTemplatePortBegin) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() +
                "の中に「" + TEMPLATE_PORT_BEGIN + "」の文字がありません");
            return null;
        }
        if (!foundTemplatePortContent) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() +
                "の中に「" + TEMPLATE_PORT_CONTENT + "」の文字がありません");
            return null;
        }
        if (!foundTemplatePortEnd) {
            landReport.report(
                Reportable.WARNING,
                fileTemplateXml.getAbsolutePath() +
                "の中に「" + TEMPLATE_PORT_END + "」の文字がありません");
            return null;
        }

        return templateXmlLine;
    }

    // テンプレートからエンコーディングを取得
    private String getEncodingFromTemplateXml(String firstLine) {
        // Extracts the encoding attribute's value from an XML declaration line; used while reading
        // the template and again by process2.
        LandReport landReport = appMediator.getLandReport();

        int indexOfEncoding = firstLine.indexOf(ATTR_NAME_ENCODING);
        if (indexOfEncoding < 0) {
            landReport.report(
                Reportable.WARNING,
                jpgisConvertDm2XmlDialog.getTemplateXml() +
                "の最初の行に[" + ATTR_NAME_ENCODING + "]がありません");
            return null;
        }

        // Skips the attribute name plus the two characters expected to be =" and takes the text up
        // to the next double quote. For <?xml version="1.0" encoding="UTF-8"?>, encWork starts at
        // UTF-8"?> and the quote index is 5.
        String encWork = firstLine.substring(
            indexOfEncoding + ATTR_NAME_ENCODING.length() + 2,
            firstLine.length());
        int indexOfDQ = encWork.indexOf('\"');
        if (indexOfDQ < 0) {
            landReport.report(
                Reportable.WARNING,
                jpgisConvertDm2XmlDialog.getTemplateXml() +
                "の最初の行の[" + ATTR_NAME_ENCODING + "]が解読できません");
            return null;
        }

        // Yields, for the example above, UTF-8.
        return encWork.substring(0, indexOfDQ);
    }

    // ＤＭファイル群
    private File[] listupDmFiles(File source)
    {
        // Lists the source folder again on the worker thread and keeps files in listFiles order;
        // returns null after a warning if the folder is empty or holds no matching file.
        LandReport landReport = appMediator.getLandReport();

        // 入力フォルダのファイル一覧
        File[] dmFiles = source.listFiles();
        if (dmFiles == null || dmFiles.length == 0) {
            landReport.report(
                Reportable.WARNING,
                source + "にファイルがありません");
            return null;
        }

        // 必要なファイルのみフィルタリングする
        List fileList = new ArrayList(dmFiles.length);
        for (int i = 0; i < dmFiles.length; i++) {
            String extension = StringUtil.getFileExtension(dmFiles[i].getName());
            // A file is kept only if its extension equals dm or kih as compared by compareTo; a
            // file without an extension is skipped.
            if (extension != null &&
                (extension.compareTo("dm" ) == 0 ||
                 extension.compareTo("kih") == 0)) {
                fileList.add(dmFiles[i]);
            }
        }
        if (fileList.isEmpty()) {
            landReport.report(
                Reportable.WARNING,
                source + "には拡張子[dm][kih]のファイルがありません");
            return null;
        }
        Object[] arrayObject = fileList.toArray();
        File[] arrayFile = new File[arrayObject.length];
        System.arraycopy(arrayObject, 0, arrayFile, 0, arrayFile.length);

        return arrayFile;
    }

    /**
     * class ErrorProcess - SAXイベントのエラー通知をうける
     **/
    private static class ErrorProcess implements org.xml.sax.ErrorHandler {
        /**
         * Receives every parser message; ErrorProcess keeps no other state.
         */
        private Reportable reportable;

        ErrorProcess(Reportable reportable_) {
            reportable = reportable_;
        }

        /**
         * Warnings are reported at REPORT level and recoverable errors at WARNING level; neither
         * stops parsing.
         */
        public void warning(org.xml.sax.SAXParseException e)
        throws SAXException {
            report(Reportable.REPORT, "Warning", e);
        }

        public void error(org.xml.sax.SAXParseException e)
        throws SAXException {
            report(Reportable.WARNING, "Error", e);
        }

        public void fatalError(org.xml.sax.SAXParseException e)
        throws SAXException {
            report(Reportable.WARNING, "致命的なエラー", e);
            throw e; // 致命的エラーは外でキャッチ
        }

        private void report(int level, String label, org.xml.sax.SAXParseException e) {
            // Builds a position label such as [Error:12行目,5カラム目]; the column part is left out when
            // the parser gives a column of 0 or less. The exception message follows as a separate
            // report line.
            int column = e.getColumnNumber();
            reportable.report(
                level,
                "[" + label +
                ":" + e.getLineNumber() + "行目" +
                ((column > 0) ? ("," + column + "カラム目]") : "]"));
            reportable.report(level, e.getMessage());
        }
    }

    /**
     * class Code2Feature
     **/
    private class Code2Feature {

        /**
         * One checked CSV row: the DM class code and record type, the XML feature name, and
         * whether the row targets the geometry schema (true) or the drawing schema (false).
         * process3 matches elements on the first two fields plus dstGeom.
         */
        int classCode;
        int recordType;
        String featureName;
        boolean dstGeom;

        /**
         * Geometry type code, plus the schema element, its complexType and the complexType's
         * member elements found for the feature name; createFeature2Code copies these into the
         * group of the first row with that name.
         */
        final int jpgisGmCode;
        Element elementName;
        Element elementType;
        Element elementList[];

        Code2Feature(
            int classCode_,
            int recordType_,
            String featureName_,
            boolean dstGeom_,
            int jpgisGmCode_,
            Element elementName_,
            Element elementType_,
            Element elementList_[]) {
            classCode   = classCode_;
            recordType  = recordType_;
            featureName = featureName_;
            dstGeom     = dstGeom_;
            jpgisGmCode = jpgisGmCode_;
            elementName = elementName_;
            elementType = elementType_;
            elementList = elementList_;
        }
    }

    /**
     * class Feature2Code
     **/
    private class Feature2Code {
        /**
         * All CSV rows that share one feature name, with the name's schema data taken from the
         * first of those rows.
         */
        String      featureName;
        int         jpgisGmCode;
        Element     elementName;
        Element     elementType;
        Element     elementList[];

        /**
         * Filled only by setUp and null until then.
         */
        Code2Feature code2Feature[];

        /**
         * Collects rows during grouping; setUp sets it to null, so addCode2Feature must not be
         * called after setUp.
         */
        private ArrayList arrayList = new ArrayList(10);

        Feature2Code(
            String      featureName_,
            int         jpgisGmCode_,
            Element     elementName_,
            Element     elementType_,
            Element     elementList_[],
            Code2Feature code2Feature_) {
            featureName = featureName_;
            jpgisGmCode = jpgisGmCode_;
            elementName = elementName_;
            elementType = elementType_;
            elementList = elementList_;

            arrayList.add(code2Feature_);
        }

        void addCode2Feature(Code2Feature code2Feature_) {
            arrayList.add(code2Feature_);
        }

        void setUp() {
            Object[] arrayObject = arrayList.toArray();
            code2Feature = new Code2Feature[arrayObject.length];
            System.arraycopy(arrayObject, 0, code2Feature, 0, arrayObject.length);
            arrayList = null;
        }
    }
 }
