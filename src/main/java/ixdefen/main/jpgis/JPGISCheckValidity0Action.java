/*
 * Validates every XML file in a folder chosen in a dialog with a validating SAX parser and reports
 * each file's recorded errors and warnings. processDialog shows the modal dialog. process00 then
 * runs the checks down the chain process01 → process02 (folder checks and the per-file loop) →
 * process03 (parse one file) → process04 (optional CSV file) → process05 (write the lines). The
 * arrayListError field is shared by process03, the ParseErrorHandler callbacks and process05. It
 * holds one file's problems only while that file is checked.
 */
package ixdefen.main.jpgis;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *<B>JPGISXMLファイルの妥当性検査</B>
 */
public class JPGISCheckValidity0Action
    extends WelraTroAction {
    private static final long serialVersionUID = 1;

    /***** 定数 *****/
    public static final String MENU_NAME_0_DEFAULT =
        "XML妥当性検査";
    public static final String MENU_NAME_1_MIE =
        "三重県XML妥当性検査";

    /***** 変数 *****/
    private JPGISCheckValidity0Dialog jpgisCheckValidity0Dialog;

    /**
     * Holds one string per reported SAX problem for the file being parsed. It is created per file
     * in process03 and set back to null afterwards, so it is only valid during process03 and the
     * process04/process05 calls it makes.
     */
    private ArrayList arrayListError;

    /***** メソッド *****/

    /**
     *<B>コンストラクタ</B>
     */
    public JPGISCheckValidity0Action(String menuName, AppMediator appMediator) {
        super(menuName, appMediator);
    }

    /**
     *<B>グラフィック・インターフェース表示</B>
     */
    public boolean processDialog() {
        {
            // ライセンスなしにして使用
            if(OptOpt.option_geo_labo_jp_20170831()) {
                // Forces hasLicense to true when OptOpt.option_geo_labo_jp_20170831() returns
                // true; otherwise the inherited value is left unchanged.
                hasLicense = true;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only once. Later calls just reset its OK flag
        // with initialize, so the text fields keep their last values.
        if (jpgisCheckValidity0Dialog == null) {
            jpgisCheckValidity0Dialog = new JPGISCheckValidity0Dialog(
                menuName, appMediator);
            jpgisCheckValidity0Dialog.initialize();
            jpgisCheckValidity0Dialog.pack();
            jpgisCheckValidity0Dialog.setLocationToCenter(landFrame);
        } else {
            jpgisCheckValidity0Dialog.initialize();
        }
        // The dialog is modal, so this call blocks until OK, Cancel or closing the window disposes
        // it. isOK is then true only for OK.
        jpgisCheckValidity0Dialog.setVisible(true);

        if (!jpgisCheckValidity0Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /***** 実施 *****/

    /**
     *<B>処理</B>
     *@param allInfo 全体情報
     *@param fileInfo ファイル別情報
     *@param envelope エンベロープ
     *@return 常にtrue
     */
    public boolean process00(
        CheckInfo allInfo, CheckInfo fileInfo, Rect3d envelope) {
        // fileInfo and envelope are not passed on; the outcome goes into allInfo and the report,
        // and the method returns true whatever happens.
        this.process01(allInfo, fileInfo);

        return true;
    }

    /**
     *<B>処理</B>
     *@param allInfo 全体情報
     *@param fileInfo ファイル別情報
     */
    private void process01(CheckInfo allInfo, CheckInfo fileInfo) {
        try {
            this.process02(allInfo, fileInfo);
        } finally {
            // Clears the shared error list even if process02 throws, so no list from one run leaks
            // into the next.
            this.arrayListError = null;
        }
    }

    /**
     *<B>処理</B>
     *@param allInfo 全体情報
     *@param fileInfo ファイル別情報
     */
    private void process02(CheckInfo allInfo, CheckInfo fileInfo) {
        String openXml = jpgisCheckValidity0Dialog.getOpenXml();
        // An empty input path ends the run silently, without a warning.
        if (openXml == null || openXml.length() == 0) {
            return;
        }
        File dirXml = new File(openXml);
        if (!dirXml.exists()) {
            appMediator.showWarningDialog(
                "フォルダ[" + openXml + "]がありません");
            return;
        }
        if (!dirXml.isDirectory()) {
            appMediator.showWarningDialog(
                "フォルダ[" + openXml + "]はフォルダではありません");
            return;
        }
        File[] arrayFileDir = dirXml.listFiles();
        // File.listFiles returns null when the folder cannot be listed, so null is handled like an
        // empty folder.
        if (arrayFileDir == null || arrayFileDir.length == 0) {
            appMediator.showWarningDialog(
                "フォルダ[" + openXml + "]にファイルがありません");
            return;
        }
        File[] arrayFileXml = XMLUtil.listXmlFiles(dirXml, landReport);
        // A null result from XMLUtil.listXmlFiles ends the run without any dialog from this
        // method.
        if (arrayFileXml == null) {
            return;
        }
        // 保存CSV
        File dirCsv = null;
        String saveCsv = jpgisCheckValidity0Dialog.getSaveCsv();
        // The CSV folder is optional: a blank field means no CSV files are written. A path that
        // does not exist aborts before any XML file is checked.
        if (saveCsv != null && saveCsv.length() > 0) {
            dirCsv = new File(saveCsv);
            if (!dirCsv.exists()) {
                appMediator.showWarningDialog(
                    "フォルダ[" + saveCsv + "]がありません");
                return;
            }
        }

        // ↓処理実施

        this.measureCountAll = arrayFileXml.length;

        for (int i = 0; i < arrayFileXml.length; i++) {
            // 進捗状況
            this.measureCountCurrent = i;
            // The counter is zero-based but the label is one-based. For example, the second of 3
            // files gives measureCountCurrent 1 and the label "2/3 b.xml".
            this.measureString0 =
                (i + 1) + "/" + arrayFileXml.length
                + " " + arrayFileXml[ i].getName();

            landReport.reportOpen(arrayFileXml[ i]);
            appMediator.showReportLastRow();

            boolean processFlag = this.process03(
                arrayFileXml[ i], dirCsv, allInfo);
            appMediator.showReportLastRow();

            // Cancellation is checked only between files, so the current file is always finished
            // before the loop stops.
            if (measureCanceled) {
                landReport.report(
                    Reportable.WARNING, "処理が途中でキャンセルされました");
                break;
            }

            // A false result from process03 stops the remaining files. Files that merely had
            // validation errors still return true.
            if (!processFlag) {
                break;
            }
        }
    }

    /**
     *<B>処理</B>
     *@param fileXml XMLファイル
     *@param dirCsv CSVフォルダ
     *@param allInfo 全体情報
     */
    private boolean process03(
        File fileXml, File dirCsv, CheckInfo allInfo) {
        // A new list per file keeps each file's problems separate; 1000 is only the starting
        // capacity.
        this.arrayListError = new ArrayList(1000);

        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            if (saxParserFactory == null) {
                ErrorLog.println("JPGISCheckValidity0Action::process03 saxParserFactory is null");
                return false;
            }

            // Namespace awareness, validation and the Apache schema-validation feature must all be
            // set before newSAXParser. An unsupported feature makes setFeature throw
            // ParserConfigurationException or a SAXException subclass, which is caught below.
            saxParserFactory.setFeature("http://xml.org/sax/features/namespaces", true);
            saxParserFactory.setFeature("http://xml.org/sax/features/validation", true);
            saxParserFactory.setFeature("http://apache.org/xml/features/validation/schema", true);
            // 外部一般実体は読み込まない
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);

            SAXParser saxParser = saxParserFactory.newSAXParser();
            if (saxParser == null) {
                ErrorLog.println("JPGISCheckValidity0Action::process03 saxParser is null");
                return false;
            }

            // ParseErrorHandler records each error, fatal error and warning instead of throwing.
            // Parsing therefore goes on after recoverable errors, and the list decides the
            // outcome.
            saxParser.parse(fileXml, new ParseErrorHandler());

            if (this.arrayListError.isEmpty()) {
                landReport.report(Reportable.GOODNEWS,
                    fileXml.getName() + " エラー・警告無し");
            } else {
                landReport.report(Reportable.WARNING,
                    fileXml.getName() + " エラー・警告有り");
                // process04 runs inside the try, before the finally block nulls the list that
                // process05 reads.
                this.process04(fileXml, dirCsv, allInfo);
            }
        } catch (SAXException se) {
            // A parse that stops after recorded problems is reported like any other file with
            // errors. Any other SAXException from setup or parsing returns false, and process02
            // then stops checking the remaining files.
            if (!this.arrayListError.isEmpty()) {
                landReport.report(Reportable.WARNING,
                    fileXml.getName() + " エラー・警告有り");
                this.process04(fileXml, dirCsv, allInfo);
                return true;
            }
            se.printStackTrace();
            return false;
        } catch (ParserConfigurationException pce) {
            pce.printStackTrace();
            return false;
        } catch(IOException ioe) {
            ioe.printStackTrace();
            // A read failure is reported for this file and true is returned, so the loop goes on
            // to the next file.
            landReport.report(Reportable.WARNING,
                fileXml.getName() + " 読み込みエラー: " + ioe.getMessage());
            return true;
        } finally {
            this.arrayListError = null;
        }


        return true;
    }

    /**
     *<B>処理</B>
     *@param fileXml XMLファイル
     *@param dirCsv CSVフォルダ
     *@param allInfo 全体情報
     */
    private void process04(File fileXml, File dirCsv, CheckInfo allInfo) {
        // Without a CSV folder, the problems go only to allInfo via process05 with a null stream.
        if (dirCsv != null) {
            // ファイル名
            String xmlName = StringUtil.getBodyName(fileXml.getName());

            // The CSV file is named from StringUtil.getBodyName of the XML file name plus ".csv",
            // inside the chosen folder.
            File fileCsv = new File(dirCsv, xmlName + ".csv");
            String fileName = fileCsv.getAbsolutePath();

            try {
                // FileOutputStream replaces any existing file of the same name; it throws
                // FileNotFoundException if the file cannot be created or opened.
                FileOutputStream fos = new FileOutputStream(fileCsv);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                PrintStream ps = new PrintStream(bos);

                // エラー情報出力
                this.process05(fileXml, ps, allInfo);

                // Closing flushes the buffered stream; lines written before this are not
                // guaranteed to be on disk.
                ps.close();

                landReport.report(Reportable.REPORT, fileName + "を保存しました");
                appMediator.setDirectory(
                    new File(fileName),
                    289, "csv");
            } catch (FileNotFoundException fnfe) {
                // Both failures report and show a warning, then return normally, so process03
                // still treats the file as checked and the loop continues.
                landReport.report(Reportable.WARNING,
                    fileName + "の保存でFileNotFoundExceptionが発生しました");
                appMediator.showWarningDialog(
                    fileName + "の保存でFileNotFoundExceptionが発生しました");
                return;
            } catch (Exception ex) {
                landReport.report(Reportable.WARNING,
                    fileName + "の保存で何らかのエラーが発生しました");
                appMediator.showWarningDialog(
                    fileName + "の保存で何らかのエラーが発生しました");
                return;
            }
        } else {
            this.process05(fileXml, null, allInfo);
        }
    }

    /**
     *<B>処理</B>
     *@param fileXml XMLファイル
     *@param ps エラー情報出力：PrintStream
     *@param allInfo 全体情報
     */
    private void process05(File fileXml, PrintStream ps, CheckInfo allInfo) {
        // An empty list means there is nothing to output, so no line is written.
        if (arrayListError.isEmpty()) {
            return ;
        }

        Object[] arrayErrorTmp = arrayListError.toArray();
        String name = fileXml.getName();

        for (int i = 0; i < arrayErrorTmp.length; ++i) {
            // Each entry is a String built by ParseErrorHandler, so the cast holds.
            String errorTmp = (String)arrayErrorTmp[ i];
            if (ps != null) {
                ps.println(name + "," + errorTmp);
            }
            if (allInfo != null) {
                // The first argument is the problem's one-based position within this file: 1, 2, 3
                // and so on.
                allInfo.addInfo(i + 1, name + " " + errorTmp, null, null);
            }
        }
    }

    /**
     * Turns each SAX error, fatal error and warning into a line of the form
     * "KIND,[line行column桁],\"message\"" and appends it to arrayListError. None of the three
     * methods throws, so the outer class reads the outcome from the list.
     */
    private class ParseErrorHandler extends DefaultHandler {
	/**
	 * Recoverable validation errors, such as a schema violation, arrive here; this is the only
	 * callback that uses the localized message.
	 */
	public void error(SAXParseException ex) throws SAXException {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("ERROR");
		stringBuffer.append(",");

		stringBuffer.append("[");
		stringBuffer.append(ex.getLineNumber() + "行");
		stringBuffer.append(ex.getColumnNumber() + "桁");
		stringBuffer.append("],");

		stringBuffer.append("\"");
		stringBuffer.append(ex.getLocalizedMessage());
		stringBuffer.append("\"");

		arrayListError.add(stringBuffer.toString());
	}
	/**
	 * After this returns, the parser still ends the parse with a SAXException. process03's catch
	 * handles that case using the non-empty list.
	 */
	public void fatalError(SAXParseException ex) throws SAXException {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("FATAL ERROR");
		stringBuffer.append(",");

		stringBuffer.append("[");
		stringBuffer.append(ex.getLineNumber() + "行");
		stringBuffer.append(ex.getColumnNumber() + "桁");
		stringBuffer.append("],");

		stringBuffer.append("\"");
		stringBuffer.append(ex.getMessage());
		stringBuffer.append("\"");

		arrayListError.add(stringBuffer.toString());
	}
	public void warning(SAXParseException ex) throws SAXException {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("WARNING");
		stringBuffer.append(",");

		stringBuffer.append("[");
		stringBuffer.append(ex.getLineNumber() + "行");
		stringBuffer.append(ex.getColumnNumber() + "桁");
		stringBuffer.append("],");

		stringBuffer.append("\"");
		stringBuffer.append(ex.getMessage());
		stringBuffer.append("\"");

		arrayListError.add(stringBuffer.toString());
	}
    }
}
