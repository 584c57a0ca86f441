/*
 * Compares DM files in a base folder, line by line as text, with the files of the same name in a
 * reference folder, and shows the differences in the report and optionally saves them as text
 * files. processDialog checks the license, shows a dialog that is built once and reused, and
 * checks the folders. process00 then runs runComparison, which passes control down through
 * compareFolderFiles, compareOneFile, comparePair, openOutputAndCompare, compareLines and
 * reportLine. The dialog field is shared state: the comparison reads the paths, report count and
 * report option from it, so processDialog must have run first. The fields measureCountAll,
 * measureCountCurrent and measureString0 track progress, and the flag measureCanceled stops work
 * between files and between lines.
 */
package ixdefen.main.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;

import ixdefen.file.dm.DMFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

// 基準フォルダ中のDMファイルを、参照フォルダ中の同名ファイルとテキストとして比較する。

public class DMFromFolderToFolder2Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /**
     * Used both as the action name and as the dialog title.
     */
    private static final String MENU_NAME = "DMデータファイルをテキストとして比較";

    // ダイアログ
    private DMFromFolderToFolder2Dialog dmFromFolderToFolder2Dialog = null;

    /**
     * コンストラクタ
     * 
     * @param appMediator
     *            アプリケーションのメディエータ
     */
    public DMFromFolderToFolder2Action(AppMediator appMediator) {
	super(MENU_NAME, appMediator);
    }

    /**
     * <p>
     * メインメニュー処理
     * </p>
     * <ol>
     * <li>ライセンスの確認</li>
     * <li>ダイアログの入力項目のチェック</li>
     * </ol>
     * 
     */
    @Override
    public boolean processDialog() {
	// Without a license the dialog is never shown and the method returns false at once.
	if (!AppOpt.isLicenseOK()) {
	    appMediator.showWarningDialog("DMデータファイルをテキストとして比較", "ライセンスが設定されていないので、この機能は使えません");
	    return false;
	}

	LandFrame landFrame = appMediator.getLandFrame();

	// ダイアログを準備
	if (dmFromFolderToFolder2Dialog == null) {
	    // The first call builds, packs and centers the dialog over the land frame; later calls
	    // only re-initialize it, so centering happens only once.
	    dmFromFolderToFolder2Dialog = new DMFromFolderToFolder2Dialog(MENU_NAME, appMediator);
	    dmFromFolderToFolder2Dialog.initialize();
	    dmFromFolderToFolder2Dialog.pack();
	    dmFromFolderToFolder2Dialog.setLocationToCenter(landFrame);
	} else {
	    dmFromFolderToFolder2Dialog.initialize();
	}

	// ダイアログを表示
	dmFromFolderToFolder2Dialog.setVisible(true);
	// If isOK is false, processing ends here with false.
	if (!dmFromFolderToFolder2Dialog.isOK()) {
	    return false;
	}

	// *** dm0 の点検
	String dirPathString0 = dmFromFolderToFolder2Dialog.getOpenDm0();
	// Null and empty paths are rejected before a File is built; exists() accepts any existing
	// path, since isDirectory is not checked.
	if (dirPathString0 == null || dirPathString0.length() == 0) {
	    appMediator.showWarningDialog("基準フォルダが指定されていません");
	    return false;
	}
	File openFolder0 = new File(dirPathString0);
	if (!openFolder0.exists()) {
	    appMediator.showWarningDialog("基準フォルダ[" + openFolder0 + "]がありません");
	    return false;
	}

	// *** dm1 の点検
	String dirPathString1 = dmFromFolderToFolder2Dialog.getOpenDm1();
	if (dirPathString1 == null || dirPathString1.length() == 0) {
	    appMediator.showWarningDialog("参照フォルダが指定されていません");
	    return false;
	}
	File openFolder1 = new File(dirPathString1);
	if (!openFolder1.exists()) {
	    appMediator.showWarningDialog("参照フォルダ[" + openFolder1 + "]がありません");
	    return false;
	}

	return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfoPre, CheckInfo checkInfoPost, GeoStateEdit stateEdit) {

	// The CheckInfo and state edit arguments are not used, and true is returned even when
	// runComparison stops on a warning.
	runComparison();

	return true;
    }

    /**
     * <p>
     * 比較実行
     * </p>
     */
    private void runComparison() {

	// *** dm0 の点検
	String dirPathString0 = dmFromFolderToFolder2Dialog.getOpenDm0();
	// The folder checks are repeated because the paths are read from the dialog again; these
	// messages show absolute paths.
	if (dirPathString0 == null || dirPathString0.length() == 0) {
	    appMediator.showWarningDialog("基準フォルダが指定されていません");
	    return;
	}
	File openFolder0 = new File(dirPathString0);
	if (!openFolder0.exists()) {
	    appMediator.showWarningDialog("基準フォルダ[" + openFolder0.getAbsolutePath() + "]がありません");
	    return;
	}

	// *** dm1 の点検
	String dirPathString1 = dmFromFolderToFolder2Dialog.getOpenDm1();
	if (dirPathString1 == null || dirPathString1.length() == 0) {
	    appMediator.showWarningDialog("参照フォルダが指定されていません");
	    return;
	}
	File openFolder1 = new File(dirPathString1);
	if (!openFolder1.exists()) {
	    appMediator.showWarningDialog("参照フォルダ[" + openFolder1.getAbsolutePath() + "]がありません");
	    return;
	}

	// *** saveTxt のチェック
	File saveFolder = null;
	// The save folder is optional: null or empty leaves saveFolder null, meaning screen output
	// only, but a folder that is given and missing aborts the run before any file is compared.
	String dirPathString2 = dmFromFolderToFolder2Dialog.getSaveTxt();
	if (dirPathString2 != null && dirPathString2.length() > 0) {

	    // saveTxtの有無をチェック
	    saveFolder = new File(dirPathString2);
	    if (!saveFolder.exists()) {
		appMediator.showWarningDialog("テキストファイルを保存するフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
		return;
	    }
	}

	// ヘッダー部などの出力
	landReport.report(Reportable.REPORT, "基準の入力フォルダ " + openFolder0.getAbsolutePath());
	landReport.report(Reportable.REPORT, "参照の入力フォルダ " + openFolder1.getAbsolutePath());

	int reportCount = dmFromFolderToFolder2Dialog.getReportCount();
	// A report count of 0 means no limit, because compareLines increments diffCount before testing
	// it, so diffCount is at least 1 and never equals 0.
	if (reportCount == 0) {
	    landReport.report(Reportable.REPORT, "異なる行についてレポートする組数 = 全て");
	} else {
	    landReport.report(Reportable.REPORT, "異なる行についてレポートする組数 = " + reportCount);
	}

	if (saveFolder != null) {
	    landReport.report(Reportable.REPORT, "テキストファイルを保存するフォルダ " + saveFolder.getAbsolutePath());
	} else {
	    landReport.report(Reportable.REPORT, "テキストファイルを保存するフォルダ 指定なし");
	}

	compareFolderFiles(openFolder0, openFolder1, saveFolder);

	// *** 画面再描画
	appMediator.showReportLastRow();
    }

    /**
     * フォルダー中のDMファイルを比較して画面に表示する。
     * 
     * @param openFolder0
     *            入力フォルダ0
     * @param openFolder1
     *            入力フォルダ1
     * @param saveFolder
     *            テキストファイル保存フォルダ
     */
    private void compareFolderFiles(File openFolder0, File openFolder1, File saveFolder) {

	// *** フォルダーの中のデータファイルを列挙
	File[] inputFiles = DMFileUtil.listupDmFiles(openFolder0, landReport);
	// A null result is treated as no files found; an empty array just runs the loop zero times.
	if (inputFiles == null) {
	    landReport.report(Reportable.WARNING, openFolder0.getAbsolutePath() + "に.dmあるいは.kihがありません");
	    return;
	}

	measureCountAll = inputFiles.length;

	// *** 実際の処理ループ
	for (int fileIndex = 0; fileIndex < inputFiles.length; fileIndex++) {

	    // *** 経過報告のための下準備
	    measureCountCurrent = fileIndex;
	    // For the third of five files, measureCountCurrent is 2 (zero-based) and measureString0
	    // reads "3 / 5  " plus the file name.
	    measureString0 = (fileIndex + 1) + " / " + inputFiles.length + "  " + inputFiles[fileIndex].getName();
	    landReport.report(Reportable.SEPARATOR, null);

	    // *** 実際の処理

	    compareOneFile(inputFiles[fileIndex], openFolder1, saveFolder);

	    // *** 中断処理
	    if (measureCanceled) {
		// Cancel is checked after each file, so the current file finishes unless compareLines has
		// already broken off on its own check.
		break;
	    }
	}
    }

    /**
     * <p>
     * 比較と表示を１組ずつ行う。
     * </p>
     * 
     * @param inputFile0
     *            入力ファイル０
     * @param openFolder1
     *            入力フォルダ１
     * @param saveFolder
     *            テキストファイル保存フォルダ
     */
    private void compareOneFile(File inputFile0, File openFolder1, File saveFolder) {
	comparePair(inputFile0, openFolder1, saveFolder);

	// *** 画面再描画
	appMediator.showReportLastRow();
    }

    private void comparePair(File inputFile0, File openFolder1, File saveFolder) {

	landReport.report(Reportable.REPORT, "----------");

	// *** 参照フォルダ中の同名ファイル
	File inputFile1 = new File(openFolder1, inputFile0.getName());

	// *** ファイルの有無
	if (!inputFile1.exists()) {
	    // A missing counterpart gives a warning and the loop moves on to the next file.
	    landReport.report(Reportable.WARNING, inputFile1.getAbsolutePath() + "がありません");
	    return;
	}

	landReport.report(Reportable.REPORT, "基準 " + inputFile0.getAbsolutePath());
	landReport.report(Reportable.REPORT, "参照 " + inputFile1.getAbsolutePath());

	try {
	    FileInputStream fis0 = new FileInputStream(inputFile0);
	    FileInputStream fis1 = new FileInputStream(inputFile1);

	    // Both files are decoded as Windows-31J, so lines are compared as decoded text, not as raw
	    // bytes.
	    InputStreamReader isr0 = new InputStreamReader(fis0, Util.ENCODING_WINDOWS_31J);
	    InputStreamReader isr1 = new InputStreamReader(fis1, Util.ENCODING_WINDOWS_31J);

	    LineNumberReader lnr0 = new LineNumberReader(isr0);
	    LineNumberReader lnr1 = new LineNumberReader(isr1);

	    openOutputAndCompare(inputFile0, inputFile1, saveFolder, lnr0, lnr1);

	    lnr0.close();
	    lnr1.close();

	} catch (FileNotFoundException e) {

	    landReport.report(Reportable.WARNING, "ファイル" + inputFile0.getName() + "が見つかりません");
	    e.printStackTrace();

	} catch (IOException e) {

	    // Read errors in screen-only mode end up here; in save mode openOutputAndCompare catches
	    // them first and reports them as save errors.
	    landReport.report(Reportable.WARNING, "ファイル" + inputFile0.getName() + "のリードで何らかの問題が発生しました");
	    e.printStackTrace();
	}
    }

    /**
     * ファイルを開いて、目的ディレクトリに出力する。
     * 
     * @param inputFile0
     *            ファイル0
     * @param inputFile1
     *            ファイル1
     * @param saveFolder
     *            保存フォルダ
     * @param lnr0
     *            リーダー0
     * @param lnr1
     *            リーダー1
     * @throws IOException
     */
    private void openOutputAndCompare(File inputFile0, File inputFile1, File saveFolder, LineNumberReader lnr0,
	    LineNumberReader lnr1) throws IOException {

	// 保存フォルダ指定時は出力ファイルとprintStreamを作成。
	// 表示のみなら null。
	if (saveFolder == null) {
	    // A null stream makes reportLine write to the report only.
	    compareLines(inputFile0, inputFile1, lnr0, lnr1, null);

	} else {
	    // 保存ファイル名を作る
	    String saveFileBody = StringUtil.getBodyName(inputFile0.getName());
	    // The output file is the base file's body name plus ".txt" in the save folder;
	    // FileOutputStream overwrites an existing file of that name.
	    File outFile = new File(saveFolder, saveFileBody + ".txt");

	    // printStreamを開く
	    try {
		FileOutputStream out_dm = new FileOutputStream(outFile);
		BufferedOutputStream out_buffer_dm = new BufferedOutputStream(out_dm);
		PrintStream out_print_dm = new PrintStream(out_buffer_dm);
		compareLines(inputFile0, inputFile1, lnr0, lnr1, out_print_dm);
		// Closing flushes the buffered output, and the saved message is reported only after that.
		out_print_dm.close();

		landReport.report(Reportable.REPORT, outFile.getAbsolutePath() + " 保存しました");

	    } catch (FileNotFoundException e) {
		landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + "を保存のため開くことができません");
	    } catch (IOException e) {
		landReport.report(Reportable.WARNING, outFile.getAbsolutePath() + "保存でエラーが発生しました");
	    }
	}
    }

    /**
     * ２つのファイルの内容を比較して表示・出力する。
     * 
     * @param inputFile0
     *            ファイル0
     * @param inputFile1
     *            ファイル1
     * @param lnr0
     *            リーダー0
     * @param lnr1
     *            リーダー1
     * @param out
     *            printStream
     * @throws IOException
     */
    private void compareLines(File inputFile0, File inputFile1, LineNumberReader lnr0, LineNumberReader lnr1,
	    PrintStream out) throws IOException

    {
	// Read again for each file pair, so both values come from the dialog's current state.
	int reportCount = dmFromFolderToFolder2Dialog.getReportCount();
	boolean optionReport = dmFromFolderToFolder2Dialog.isOptionReport();

	// 罫線用文字列作成
	String lineBar = "";
	String charWarrior = "";
	// Eight groups of nine '-' plus the digits 1 to 8 make an 80-column ruler such as
	// "---------1---------2", and charWarrior repeats "1234567890" eight times; the four extra
	// characters added later make both 84 columns wide.
	for (int i = 0; i < 8; i++) {
	    for (int j = 0; j < 9; j++) {
		lineBar = lineBar + "-";
	    }
	    lineBar = lineBar + Integer.toString(i + 1);
	    charWarrior = charWarrior + "1234567890";
	}
	// 罫線用文字列作成終わり

	// ----ここで比較開始----
	int diffCount = 0;
	// One-based, and increased only at the end of the loop, so it is the line number in both
	// files.
	int line = 1;
	while (true) {

	    // Both files advance one line per turn with no resynchronizing, so one inserted line makes
	    // every following line count as different.
	    String string0 = lnr0.readLine();
	    String string1 = lnr1.readLine();

	    // 同時に null になった→終了
	    if (string0 == null && string1 == null) {
		// Only the line counts are judged here; the lines may still have differed.
		landReport.report(Reportable.GOODNEWS, "両ファイルの行数は一致しています");
		break;
	    }

	    // どっちかが null になった→終了
	    if (string0 == null) {
		// Once one file ends, the rest of the longer file is neither compared nor counted.
		landReport.report(Reportable.WARNING, inputFile1.getAbsolutePath() + "の方が行数が多い");
		break;
	    }
	    if (string1 == null) {
		landReport.report(Reportable.WARNING, inputFile0.getAbsolutePath() + "の方が行数が多い");
		break;
	    }

	    // 比較して異なればレポートする
	    if (string0.compareTo(string1) != 0) {

		// compareTo is an exact character comparison that includes whitespace; each difference
		// gives five lines: a heading at level 4, then the ruler, the column digits, the base line
		// and the reference line at level 3.
		reportLine(optionReport, 4, "異なる文字列　行=" + line, out);
		reportLine(optionReport, 3, lineBar + "----", out);
		reportLine(optionReport, 3, charWarrior + "1234", out);
		reportLine(optionReport, 3, string0, out);
		reportLine(optionReport, 3, string1, out);

		// 規定のカウントになったらここで止める
		diffCount++;
		// With reportCount 3, the loop stops right after the third difference and the remaining
		// lines are never read.
		if (diffCount == reportCount) {
		    break;
		}
	    }

	    // *** 中断処理
	    if (measureCanceled) {
		// Checked on every line, so a cancel stops a long file partway and the summary covers only
		// the lines read so far.
		break;
	    }

	    // 行数カウントアップ
	    ++line;
	}

	// *** 異なる行数の報告
	if (diffCount == 0) {
	    // If the limit stopped the scan, the count is marked "以上", because later lines were not
	    // read; with reportCount 3 and exactly 3 differences it still prints "3 以上".
	    landReport.report(Reportable.GOODNEWS, "異なる行数 = 0");
	} else if (reportCount == 0) {
	    landReport.report(Reportable.ATTENTION, "異なる行数 = " + Fmt.insertComma(diffCount));
	} else {
	    if (diffCount < reportCount) {
		landReport.report(Reportable.ATTENTION, "異なる行数 = " + Fmt.insertComma(diffCount));
	    } else {
		landReport.report(Reportable.ATTENTION, "異なる行数 = " + Fmt.insertComma(diffCount) + " 以上");
	    }
	}
    }

    /**
     * 文字列をレポートする。
     * 
     * @param optionReport
     *            レポート有無
     * @param level
     *            レポートレベル
     * @param string
     *            出力文字列
     * @param out
     *            Printstream
     */
    private void reportLine(boolean optionReport, int level, String string, PrintStream out) {

	// optionReport controls only the screen report; whenever out is non-null, the file gets every
	// line.
	if (optionReport) {
	    landReport.report(level, string);
	}
	if (out != null) {
	    out.println(string);
	}
    }
}
