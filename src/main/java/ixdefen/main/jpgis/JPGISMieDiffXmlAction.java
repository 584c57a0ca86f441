/*
 * Compares same-named XML files in a reference folder and a target folder, line by line, and
 * writes any differences to the application report. A menu action shows the settings dialog and
 * then starts a background thread. That thread validates both folders, pairs the XML files by
 * name, and passes each pair through a chain of steps: open the readers, handle the first line and
 * the optional second block, loop over the lines, then compare one line pair. Only significant
 * lines are compared, meaning blank lines and lines that begin with a comment are skipped.
 * Per-file counters and a metadata flag are reset for each pair and carried between calls. The
 * dialog's options can make the comparison ignore ids, timestamps, coordinate text and small
 * coordinate differences.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 「XML-XML比較」メニューの動作.
 * <p>
 * 参照フォルダと対象フォルダにある同じ名前のXMLファイルを、
 * 空白・空行・コメントの違いを除いて行ごとに比較する。
 * また一部の要素の違いを無視した比較も行える。
 */
public class JPGISMieDiffXmlAction extends MeasurableAction
{
    private static final String MENU_NAME = "XML-XML比較";

    /**
     * Created on the first action and reused afterwards; process3 through process7 read its
     * folders and options while the thread runs.
     */
    private JPGISMieDiffXmlDialog jpgisMieDiffXmlDialog;
    // カウンタ
    private int countRef;
    /**
     * Counts of significant lines read from the reference and target files, reset for each file
     * pair and reported once both files end.
     */
    private int countTar;
    // アプリケーションメディエータ
    private AppMediator appMediator;
    // メタデータの半角変換を行うか
    private boolean exchangeMetadata;

    /**
     * 静的な文字列のみを使うコンストラクタ.
     */
    public JPGISMieDiffXmlAction(AppMediator appMediator)
    {
        // The same MENU_NAME is reused as the dialog title and in report and status messages.
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * アクション駆動.
     */
    public void actionPerformed(ActionEvent e)
    {
        // 測定初期化
        super.measureInitialize();

        LandFrame landFrame = appMediator.getLandFrame();
        // 比較ダイアログ
        if (jpgisMieDiffXmlDialog == null)
        {
            // The first run builds, sizes and centres the dialog; later runs only call initialize
            // on the existing one.
            jpgisMieDiffXmlDialog = new JPGISMieDiffXmlDialog(MENU_NAME, appMediator);
            jpgisMieDiffXmlDialog.initialize();
            jpgisMieDiffXmlDialog.pack();
            jpgisMieDiffXmlDialog.setLocationToCenter(landFrame);
        }
        else
        {
            jpgisMieDiffXmlDialog.initialize();
        }
        jpgisMieDiffXmlDialog.show();
        // CANCEL指定された場合
        if (!jpgisMieDiffXmlDialog.isOK())
            return;

        // 別スレッド起動
        appMediator.popReportPanel();
        // The comparison runs on its own thread, so actionPerformed returns at once after the
        // report panel is shown.
        process1();
    }

    /**
     * 別スレッド起動
     */
    private void process1()
    {
        Runnable runnable = new Runnable()
        {
            // スレッド駆動
            public void run()
            {
                process2();
            }
        };
        // A plain thread is used; process2 restores the cursor and sets the done flag in its
        // finally block.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * メイン処理.
     */
    private void process2()
    {
        // メモリ情報開始
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        // Memory information is written before the run starts and again in the finally block, so
        // the report shows usage at both ends.
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

        landReport.report(Reportable.REPORT, MENU_NAME + "...");
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message(MENU_NAME + "開始...");

        // カーソル指定
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        // The current cursor is saved so the finally block can restore it, even when an error ends
        // the run.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try
        {
            // The monitor gets this action, so it can show the progress values set in process3 and
            // process6 and set measureCanceled.
            new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
            process3();
        }
        // メモリ不足などでシステムをダウンさせない
        catch (OutOfMemoryError e)
        {
            // GCする
            System.gc();

            // メモリ不足メッセージ
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            // Returning here still runs the finally block, so the cursor is restored and
            // measureProcessDone is set after an out-of-memory error too.
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            landFrame.setCursor(cursor);
            performance.report(landReport);
            landReport.report(Reportable.REPORT, MENU_NAME + "終了");
            landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
            landStatusBar.message(MENU_NAME + "終了");
            appMediator.showReportLastRow();
            // 測定終了通知
            measureProcessDone = true;
        }
    }

    /**
     * メイン処理.
     */
    private void process3()
    {
        LandReport landReport = appMediator.getLandReport();

        // 参照フォルダ
        String folder0 = jpgisMieDiffXmlDialog.getFolder0();
        if ((folder0 == null) || (folder0.length() == 0))
        {
            appMediator.showWarningDialog("参照フォルダが指定されていません");
            return;
        }

        // Each folder is checked to exist, to be a directory and to hold at least one file; a
        // failed check shows a warning and ends the run.
        File file0 = new File(folder0);
        if (!file0.exists())
        {
            appMediator.showWarningDialog("フォルダ[" + folder0 + "]がありません");
            return;
        }
        if (!file0.isDirectory())
        {
            appMediator.showWarningDialog("フォルダ[" + folder0 + "]はフォルダではありません");
            return;
        }

        File[] file0list = file0.listFiles();
        if ((file0list == null) || (file0list.length == 0))
        {
            appMediator.showWarningDialog("フォルダ[" + folder0 + "]にファイルがありません");
            return;
        }

        // 対象フォルダ
        String folder1 = jpgisMieDiffXmlDialog.getFolder1();
        if ((folder1 == null) || (folder1.length() == 0))
        {
            appMediator.showWarningDialog("対象フォルダが指定されていません");
            return;
        }

        File file1 = new File(folder1);
        if (!file1.exists())
        {
            appMediator.showWarningDialog("フォルダ[" + folder1 + "]がありません");
            return;
        }
        if (!file1.isDirectory())
        {
            appMediator.showWarningDialog("フォルダ[" + folder1 + "]はフォルダではありません");
            return;
        }

        File[] file1list = file1.listFiles();
        if ((file1list == null) || (file1list.length == 0))
        {
            appMediator.showWarningDialog("フォルダ[" + folder1 + "]にファイルがありません");
            return;
        }

        // 参照フォルダにあって、対象フォルダにないXMLファイルは除く
        // リストを作る
        ArrayList xml0list = new ArrayList(file0list.length);
        ArrayList xml1list = new ArrayList(file0list.length);

        for (int ii = 0; ii < file0list.length; ++ii)
        {
            String fileName0 = file0list[ii].getName();
            // Only reference files with an xml extension are considered; the target folder is
            // searched for a file with the same name, ignoring case.
            if (!StringUtil.isSameExtension(fileName0, "xml"))
                continue;

            // 対象フォルダから探す
            for (int jj = 0; jj < file1list.length; ++jj)
            {
                String fileName1 = file1list[jj].getName();
                // 名前が同じ場合のみ
                if (fileName0.compareToIgnoreCase(fileName1) == 0)
                {
                    xml0list.add(file0list[ii]);
                    xml1list.add(file1list[jj]);
                    // Only the first name match in the target folder is paired, so one reference
                    // file is never compared twice.
                    break;
                }
            }
        }
        // 上記でXMLのリストが出来た
        // 以下でリストを元に比較する
        int max = xml0list.size();
        // When no names match, a warning is reported and nothing is compared.
        if (max == 0)
        {
            landReport.report(Reportable.WARNING, folder0 + "と" + folder1 + "に同じ名前のXMLファイルがありません");
            return;
        }

        jpgisMieDiffXmlDialog.reportSetting(landReport);

        for (int ii = 0; ii < max; ++ii)
        {
            File xmlFile0 = (File) xml0list.get(ii);
            File xmlFile1 = (File) xml1list.get(ii);
            // Progress label for the monitor; for example, the second of five pairs named a.xml
            // gives "2/5 a.xml".
            measureString0 = (ii + 1) + "/" + max + " " + xmlFile0.getName();
            process4(ii + 1, xmlFile0, xmlFile1);
            // A cancel request is checked after each file pair, so the pair being processed is
            // finished first.
            if (measureCanceled)
                break;
        }
        landReport.report(Reportable.SEPARATOR, null);
        if (measureCanceled)
            landReport.report(Reportable.WARNING, "処理の途中で[中止]ボタンが押されました");
    }

    /**
     * XML比較.
     */
    private void process4(int index, File file0, File file1)
    {
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR, null);
        landReport.report(Reportable.REPORT, (index) + " 参照 " + file0.getAbsolutePath());
        landReport.report(Reportable.REPORT, (index) + " 対象 " + file1.getAbsolutePath());

        try
        {
            // Both readers use the platform default charset. The LineNumberReader lets process7
            // report physical line numbers.
            FileInputStream fis0 = new FileInputStream(file0);
            InputStreamReader ios0 = new InputStreamReader(fis0);
            LineNumberReader lnr0 = new LineNumberReader(ios0);

            FileInputStream fis1 = new FileInputStream(file1);
            InputStreamReader ios1 = new InputStreamReader(fis1);
            LineNumberReader lnr1 = new LineNumberReader(ios1);

            process5(lnr0, lnr1, file0, file1);

            lnr0.close();
            lnr1.close();
        }
        catch (FileNotFoundException e)
        {
            // A missing file or a read error is reported as a warning for this pair, and the loop
            // in process3 moves on to the next pair.
            landReport.report(Reportable.WARNING, "ファイル" + file0.getName() + "が見つかりません");
        }
        catch (IOException e)
        {
            landReport.report(Reportable.WARNING, "ファイル" + file0.getName() + "のリードで何らかの問題が発生しました");
        }

        appMediator.showReportLastRow();
    }

    /**
     * XML比較.
     */
    private void process5(LineNumberReader lnr0, LineNumberReader lnr1, File file0, File file1)
        throws IOException
    {
        LandReport landReport = appMediator.getLandReport();

        // カウンタ
        countRef = 0;
        // The counters are reset for each pair, because process6 reports them as the line counts
        // of this pair.
        countTar = 0;

        // 最初の行
        String line0 = getNextLine(lnr0);
        String line1 = getNextLine(lnr1);
        // Unless the skip option is set, the first significant lines must match exactly. A
        // mismatch reports both lines and stops this pair without comparing the rest.
        if (!jpgisMieDiffXmlDialog.isSkipFirstLine())
        {
            if ((line0 != null) && (line1 != null) && (line0.compareTo(line1) != 0))
            {
                landReport.report(Reportable.WARNING, "参照 1行 [" + StringUtil.removeFirstSpace(line0) + "]");
                landReport.report(Reportable.WARNING, "対象 1行 [" + StringUtil.removeFirstSpace(line1) + "]");
                return;
            }
            ++countRef;
            ++countTar;
        }

        // 2番目のブロック(">"を含む行まで)を読み飛ばす
        if (jpgisMieDiffXmlDialog.isSkipSecondBlock())
        {
            // With the option set, each reader skips lines up to and including the first line that
            // contains '>' or up to the end of the file. This covers a start tag that spans
            // several lines.
            String line2;
            while (true)
            {
                line2 = getNextLine(lnr0);
                ++countRef;
                // nullもしくは">"が含まれる行があるまで待つ
                if (line2 == null)
                    break;
                if (line2.indexOf('>') >= 0)
                    break;
            }
            while (true)
            {
                line2 = getNextLine(lnr1);
                ++countTar;
                // nullもしくは">"が含まれる行があるまで待つ
                if (line2 == null)
                    break;
                if (line2.indexOf('>') >= 0)
                    break;
            }
        }
        process6(lnr0, lnr1, file0, file1);
    }

    /**
     * XML比較.
     */
    private void process6(LineNumberReader lnr0, LineNumberReader lnr1, File file0, File file1)
        throws IOException
    {
        LandReport landReport = appMediator.getLandReport();

        boolean checkTimeStamp = jpgisMieDiffXmlDialog.isTimeStamp();
        boolean checkIdIdref = jpgisMieDiffXmlDialog.isIdIdref();
        boolean checkCoordinate = jpgisMieDiffXmlDialog.isCoordinate();
        boolean checkDirectPosition_coordinate = jpgisMieDiffXmlDialog.isDirectPosition_coordinate();

        // 誤りを報告済か
        boolean reported = false;

        // Both lines start as empty strings instead of null so the first pass reads from both
        // readers. Once a reader returns null, it is not read again.
        String refLine = "";
        String tarLine = "";
        // The metadata flag is reset for each file pair; process7 clears it after the line holding
        // the end of exchangeMetadata.
        exchangeMetadata = true;
        // Progress is measured in bytes: the file size of the reference is the total, and the byte
        // length of each reference line read is added to the current value.
        measureCountAll = file0.length();
        measureCountCurrent = 0;
        while (!measureCanceled)
        {
            if (refLine != null)
            {
                refLine = getNextLine(lnr0);
                if (refLine != null)
                    ++countRef;
            }
            if (tarLine != null)
            {
                tarLine = getNextLine(lnr1);
                if (tarLine != null)
                    ++countTar;
            }
            // The loop ends only when both files are exhausted or the run is cancelled. "Same
            // content" is reported only when no difference was found.
            if ((refLine == null) && (tarLine == null))
            {
                if (!reported)
                    landReport.report(Reportable.GOODNEWS, "同じ内容です");

                landReport.report(Reportable.REPORT, "参照 空白・コメントでない行の数=" + countRef);
                landReport.report(Reportable.REPORT, "対象 空白・コメントでない行の数=" + countTar);
                break;
            }
            // 進捗状況
            if (refLine != null)
                measureCountCurrent += refLine.getBytes().length;

            // 異なる報告済みでないとき
            if (!reported)
            {
                // Lines are compared only while both files still have lines, and only until the
                // first difference. After that, reading continues just to finish the line counts.
                // A file that ends early is reported as a difference.
                if ((refLine != null) && (tarLine != null))
                {
                    // process7 returns false on a difference after it has reported it, so only the
                    // first differing line pair is reported per file.
                    boolean shouldReport = !process7(refLine, tarLine,
                        checkTimeStamp, checkIdIdref, checkCoordinate, checkDirectPosition_coordinate,
                        lnr0, lnr1, file0, file1);
                    // 比較で異なると言われたとき
                    if (shouldReport)
                        reported = true;
                }
                else
                {
                    // Once one file has ended, the other keeps being read, so the line counts
                    // still come out complete.
                    landReport.report(Reportable.WARNING, ((refLine == null) ? "参照" : "対象") + "XMLファイルが先に終わっています");
                    reported = true;
                }
            }
        }
    }

    /**
     * XML比較.
     * @return 一致した場合は真。false:異なる
     */
    private boolean process7(String line0, String line1,
            boolean checkTimeStamp,
            boolean checkIdIdref,
            boolean checkCoordinate,
            boolean checkDirectPosition_coordinate,
            LineNumberReader lnr0, LineNumberReader lnr1, File file0, File file1)
        throws IOException
    {
        LandReport landReport = appMediator.getLandReport();

        // Two forms of each line are used: the normalised forms are compared, while the original
        // lines are used for coordinate parsing and in the report.
        String refAll = line0;
        String tarAll = line1;

        // メタデータの範囲は全角を半角に変えておく
        if (exchangeMetadata)
        {
            // Full-width characters are converted to half-width from the start of the file through
            // the reference line that holds "</exchangeMetadata>". That line is still converted
            // before the flag is cleared.
            refAll = StringUtil.getHalfString(refAll);
            tarAll = StringUtil.getHalfString(tarAll);

            // 最後のメタデータ 範囲最終を検出
            if (line0.indexOf("</exchangeMetadata>") >= 0)
                exchangeMetadata = false;
        }

        // スペースを除去していったん比較する
        String ref0 = StringUtil.removeSpace(refAll);
        String tar0 = StringUtil.removeSpace(tarAll);
        // Two lines that are both empty after space removal count as equal. If only the reference
        // is empty, the comparison continues and normally reports a difference.
        if ((ref0 == null) || (ref0.length() == 0))
        {
            if ((tar0 == null) || (tar0.length() == 0))
            {
                return true;
            }
        }

        // コメントがあれば除く
        ref0 = removeComment(ref0);
        tar0 = removeComment(tar0);

        // Each option strips a part of both lines before the exact comparison, so a difference
        // only in that part no longer counts.
        if (checkIdIdref)
        {
            // id ="xxx" idref="xxx" を削除する
            ref0 = removeIdValue(ref0);
            tar0 = removeIdValue(tar0);
        }
        if (checkDirectPosition_coordinate)
        {
            // <DirectPosition.coordinate>xxx</DirectPosition.coordinate>を<DirectPosition.coordinate></DirectPosition.coordinate>に変える
            ref0 = removeDirectPositionCoordinate(ref0);
            tar0 = removeDirectPositionCoordinate(tar0);
        }
        int r = ref0.compareTo(tar0);
        if (r == 0)
            return true;

        // タイムスタンプを比較しない場合
        if (checkTimeStamp)
        {
            // With the timestamp option, any pair of lines that both contain "timeStamp" is
            // accepted, whatever else differs.
            if ((ref0.indexOf("timeStamp") >= 0) && (tar0.indexOf("timeStamp") >= 0))
                return true;
        }
        // 座標を0.000000001まで許す場合
        if (checkCoordinate)
        {
            // The coordinate tolerance works on the original lines, because getCoordinate splits
            // the values on the spaces that removeSpace would have deleted.
            if (isSameCoordinate(line0, line1))
                return true;
        }

        // 違いを報告して、先へ進む
        int count0 = lnr0.getLineNumber();
        int count1 = lnr1.getLineNumber();
        landReport.report(Reportable.WARNING, "参照 " + count0 + "行 [" + StringUtil.removeFirstSpace(line0) + "]");
        landReport.report(Reportable.WARNING, "対象 " + count1 + "行 [" + StringUtil.removeFirstSpace(line1) + "]");
        // </dataset>の行に達しているか報告
        if (ref0.indexOf("</dataset>") >= 0)
            landReport.report(Reportable.REPORT, "参照XMLファイルの最後の地物まで同じです");
        if (tar0.indexOf("</dataset>") >= 0)
            landReport.report(Reportable.REPORT, "対象XMLファイルの最後の地物まで同じです");

        return false;
    }

    /**
     * 「id」「idref」要素の属性を除去する
     */
    private String removeIdValue(String s)
    {
        // Spaces have already been removed, so an attribute sits directly after the tag name. An
        // id=" match with "uu" just before it is skipped and the next match is used.
        int index1 = s.indexOf("id=\"");
        if (index1 >= 2)
        {
            if ((s.charAt(index1 - 1) == 'u') && (s.charAt(index1 - 2) == 'u'))
                index1 = s.indexOf("id=\"", index1 + 1);
        }

        int index1b = s.indexOf("idref=\"");
        if (index1b >= 2)
        {
            if ((s.charAt(index1b - 1) == 'u') && (s.charAt(index1b - 2) == 'u'))
                index1b = s.indexOf("id=\"", index1b + 1);
        }

        // With no match left the string is returned. This is also how the recursion at the end of
        // the method stops.
        if ((index1 < 0) && (index1b < 0))
            return s;

        int max = s.length();
        int index2;
        int index3;
        // An id match takes priority over an idref match, wherever each one sits in the line.
        if (index1 >= 0)
        {
            index2 = index1;
            // Deletion runs from the attribute name through its closing quote. For example,
            // <Aid="a1"> gives index2=2 and index3=8, so the result is <A>.
            index3 = s.indexOf("\"", index1 + 5);
        }
        else
        {
            index2 = index1b;
            index3 = s.indexOf("\"", index1b + 8);
        }
        if (index2 >= max)
        {
            // A closing quote that cannot be found is logged, and the string is kept unchanged
            // instead of being cut.
            ErrorLog.println("JPGISMieDiffXmlAction::removeIdValue index2=" + index2 + " length=" + max);
            return s;
        }
        if (index3 < 0)
        {
            ErrorLog.println("JPGISMieDiffXmlAction::removeIdValue index3=" + index3);
            return s;
        }
        // Recursing on the shortened string removes every remaining id and idref attribute in the
        // line, one per call.
        return removeIdValue(s.substring(0, index2) + s.substring(index3 + 1));
    }

    /**
     * 行のコメントを除く
     * @return 除いた後の行
     */
    private String removeComment(String line)
    {
        final String COMMENT_START = "<!--";
        int index = line.indexOf(COMMENT_START);
        // Everything from the first "<!--" to the end of the line is dropped, including any text
        // after "-->". A comment at position 0 is left alone, because getNextLine has already
        // skipped such lines.
        if (index <= 0)
            return line;
        return line.substring(0, index);
    }

    /**
     * <DirectPosition.coordinate>～</...>の値を除く
     * @param line 削除対象の行
     * @return 除いた後の行
     */
    private String removeDirectPositionCoordinate(String line)
    {
        final String DIRECT_POSITION_COORDINATE_START = "<DirectPosition.coordinate>";
        final String DIRECT_POSITION_COORDINATE_END = "</DirectPosition.coordinate>";
        int index1Start = line.indexOf(DIRECT_POSITION_COORDINATE_START);
        if (index1Start < 0)
            return line;
        // Both tags must be present on the same line; if either is missing, the line is returned
        // unchanged.
        int index2End = line.indexOf(DIRECT_POSITION_COORDINATE_END);

        if (index2End < 0)
            return line;
        // The tags are kept and the text between them is dropped. For example,
        // <DirectPosition.coordinate>35.1 139.2</DirectPosition.coordinate> becomes the two tags
        // with nothing between.
        StringBuilder stringBuilder = new StringBuilder(
            line.substring(0, index1Start + DIRECT_POSITION_COORDINATE_START.length()));
        stringBuilder.append(line.substring(index2End, line.length()));

        return stringBuilder.toString();
    }

    /**
     * 次の有効行（空行でもコメント行でもない行）を得る
     */
    private String getNextLine(LineNumberReader lnr) throws IOException
    {
        // Reads until it finds a significant line or reaches the end of the file, and returns null
        // at the end.
        while (true)
        {
            String line = lnr.readLine();
            if (line == null)
                return null;

            // 空行は無視する
            if (line.length() == 0)
                continue;

            // <!--があるときだけ、その前方を調べる
            final String COMMENT_START = "<!--";
            if (line.indexOf(COMMENT_START) >= 0)
            {
                // A line is skipped when, with spaces removed, it starts with a comment. Later
                // lines of a comment that spans several lines are returned as normal lines.
                String firstPart = StringUtil.removeSpace(line);
                if (firstPart.indexOf(COMMENT_START) == 0)
                    continue;
            }

            return line;
        }
    }

    /**
     * 座標が同じかどうかの判定.
     * @param line0 参照行
     * @param line1 対象行
     * @return 座標が同じのとき真
     */
    private boolean isSameCoordinate(String line0, String line1)
    {
        double[] value0 = getCoordinate(line0);
        if (value0 == null)
            return false;

        double[] value1 = getCoordinate(line1);
        if (value1 == null)
            return false;

        // The lines count as the same only when both parse, have the same number of values, and
        // every value pair is within the tolerance.
        if (value0.length != value1.length)
        {
            Chk.wrt("JPGISMieDiffXmlAction::getCoordinate diff length valueRef=" + value0.length + " valueTar=" + value1.length);
            return false;
        }

        for (int ii = 0; ii < value0.length; ++ii)
        {
            // Each component may differ by at most 1e-9. For example, 35.123456789 and
            // 35.1234567895 differ by 5e-10 and pass.
            if (Math.abs(value0[ii] - value1[ii]) > 0.000000001)
                return false;
        }

        return true;
    }

    /**
     * 行から座標を配列にして返す.
     * @param line 行データ
     * @return 座標値を配列にして返す
     */
    private double[] getCoordinate(String line)
    {
        // Only lines that contain "coordinate" are parsed, so a tolerant match never applies to
        // other elements.
        final String STRING_COORDINATE = "coordinate";
        // coordinateを含む行だけを対象にする
        if (line.indexOf(STRING_COORDINATE) < 0)
            return null;

        // ">"のあとが座標
        int indexFrom = line.indexOf('>');
        if (indexFrom < 0)
            return null;
        // The values are the text between the first '>' and the next '<'. For example,
        // "<DirectPosition.coordinate>35.1 139.2</DirectPosition.coordinate>" gives 35.1 and
        // 139.2.
        int indexTo = line.indexOf("<", indexFrom);
        if (indexTo < 0)
            return null;

        String comment = line.substring(indexFrom + 1, indexTo);
        ArrayList arrayList = StringUtil.parseSpace(comment);
        if (arrayList == null)
        {
            Chk.wrt("JPGISMieDiffXmlAction::getCoordinate null arrayList");
            return null;
        }

        int max = arrayList.size();
        if (max == 0)
        {
            Chk.wrt("JPGISMieDiffXmlAction::getCoordinate zero size");
            return null;
        }

        double[] value = new double[max];
        for (int ii = 0; ii < max; ++ii)
        {
            String string2 = (String) arrayList.get(ii);
            // Any empty or non-numeric token makes the whole line unparseable. isSameCoordinate
            // then returns false, and the lines count as different.
            if ((string2 == null) || (string2.length() == 0))
            {
                Chk.wrt("JPGISMieDiffXmlAction::getCoordinate null string2 ii=" + ii);
                return null;
            }
            if (!StringUtil.isNumber(string2))
            {
                Chk.wrt("JPGISMieDiffXmlAction::getCoordinate not number ii=" + ii);
                return null;
            }
            value[ii] = StringUtil.parseDouble(string2);
        }

        return value;
    }
}
