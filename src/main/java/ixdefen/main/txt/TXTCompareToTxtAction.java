/*
 * Compares text files in a base folder against same-named files in a reference folder and reports
 * differing lines to the report pane and, optionally, to one output text file per base file. A
 * dialog supplies every option: folders, encoding, file kind, line-order mode, report limit and
 * output folder. The dialog must exist before process00 runs, because every later step reads its
 * settings. Control flows from process00 through folder validation and file listing, then runs
 * once per base file. For each file it takes either an in-order line comparison (process10–13) or
 * an order-free set lookup (process20–23). Shared progress and cancel fields are updated along the
 * way.
 */
package ixdefen.main.txt;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.HashSet;

import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.par.PARFileFilter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * テキストファイルを比較
 * Text ファイル形式を比較する．
 */
public class TXTCompareToTxtAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private	static	final String MENU_NAME = "テキストファイルを比較";
	/**
	 * Created lazily by the first processDialog or processDialogForBatch call and kept for reuse;
	 * process02 and everything below read their settings from it, so one of those two methods must
	 * have run first.
	 */
	private TXTCompareToTxtDialog txtCompareToTxtDialog;

	public TXTCompareToTxtAction(boolean enabled, AppMediator appMediator){

		super(MENU_NAME, enabled, appMediator);
		//コンストラクタでダイアログを生成しない
	}

	private void processCheckLicense() {

		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
		if(OptOpt.option_geo_labo_jp_20170831()){
			hasLicense = true;
		}
		if(hasLicense == false){
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {

		processCheckLicense();

		String processCode = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		//--------------------------------------------------
		//オプションダイアログ生成
		//--------------------------------------------------
		if(txtCompareToTxtDialog == null) {
			// The first creation passes no batch file; later calls only re-run initialize, so the
			// dialog keeps its position and earlier state.
			txtCompareToTxtDialog = new TXTCompareToTxtDialog(MENU_NAME, processCode, null, appMediator);
			txtCompareToTxtDialog.initialize();
			txtCompareToTxtDialog.pack();
			txtCompareToTxtDialog.setLocationToCenter(landFrame);
		} else {
			txtCompareToTxtDialog.initialize();
		}
		txtCompareToTxtDialog.setVisible(true);

		// Returns false when the user did not confirm the dialog, so the caller can skip running
		// the comparison.
		if(txtCompareToTxtDialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Prepares the dialog from a batch settings file without showing it, so process00 can then run
	 * with those settings.
	 */
	public void processDialogForBatch(File file, Reportable reportable) {

		processCheckLicense();

		String processCode = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		//--------------------------------------------------
		//オプションダイアログ更新
		//--------------------------------------------------
		if(txtCompareToTxtDialog == null) {
			txtCompareToTxtDialog = new TXTCompareToTxtDialog(MENU_NAME, processCode, file, appMediator);
			txtCompareToTxtDialog.initialize();
			txtCompareToTxtDialog.pack();
			txtCompareToTxtDialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is refreshed from the new batch file before initialize, so each
			// batch file gets its own options.
			txtCompareToTxtDialog.updateIni(true, file);
			txtCompareToTxtDialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d range) {

		// Always reports success to the caller; problems are shown as warnings or report rows
		// rather than as a false return.
		process01(checkInfo0, checkInfo1, range);
		return true;
	}

	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d range) {

		if(hasLicense == false){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo0, checkInfo1, range);
	}

	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d range) {

		// Validation stops at the first problem: an empty or missing base folder, then reference
		// folder, then output folder. A warning dialog is shown and nothing is reported or
		// compared.
		String openTxt0 = txtCompareToTxtDialog.getOpenTxt0();
		if(openTxt0 == null || openTxt0.length() == 0){
			appMediator.showWarningDialog("基準フォルダが指定されていません");
			return;
		}
		File inputFolder0 = new File(openTxt0);
		if(inputFolder0.exists() == false) {
			appMediator.showWarningDialog("基準フォルダ[" + inputFolder0.getAbsolutePath() + "]がありません");
			return;
		}
		String openTxt1 = txtCompareToTxtDialog.getOpenTxt1();
		if(openTxt1 == null || openTxt1.length() == 0){
			appMediator.showWarningDialog("参照フォルダが指定されていません");
			return;
		}
		File inputFolder1 = new File(openTxt1);
		if(inputFolder1.exists() == false) {
			appMediator.showWarningDialog("参照フォルダ[" + inputFolder1.getAbsolutePath() + "]がありません");
			return;
		}
		// The output folder is optional; null here means results only go to the report, and
		// process11/process21 check for it.
		File outputFolderA = null;
		String saveTxt = txtCompareToTxtDialog.getSaveTxt();
		if(saveTxt != null && saveTxt.length() > 0) {
			outputFolderA = new File(saveTxt);
			if(outputFolderA.exists() == false) {
				appMediator.showWarningDialog("テキストファイルを保存するフォルダ[" + outputFolderA.getAbsolutePath() + "]がありません");
				return;
			}
		}
		landReport.report(Reportable.REPORT, "基準の入力フォルダ " + inputFolder0.getAbsolutePath());
		landReport.report(Reportable.REPORT, "参照の入力フォルダ " + inputFolder1.getAbsolutePath());
		landReport.report(Reportable.REPORT, "文字コード = " + txtCompareToTxtDialog.getEncoding());
		landReport.report(Reportable.REPORT, "行の順序は同じ = " + txtCompareToTxtDialog.isOrderSequence());
		landReport.report(Reportable.REPORT, "行の順序は問わない = " + txtCompareToTxtDialog.isOrderRandam());
		int reportCount = txtCompareToTxtDialog.getReportCount();
		// A count of 0 means no limit, because process12/process22 stop only when the error count
		// equals this value, and it starts at 1 after the first difference.
		if(reportCount == 0){
			landReport.report(Reportable.REPORT, "異なる行についてレポートする組数 = 全て");
		} else {
			landReport.report(Reportable.REPORT, "異なる行についてレポートする組数 = " + reportCount);
		}
		if(outputFolderA != null){
			landReport.report(Reportable.REPORT, "テキストファイルを保存するフォルダ " + outputFolderA.getAbsolutePath());
		} else {
			landReport.report(Reportable.REPORT, "テキストファイルを保存するフォルダ 指定なし");
		}

		//----------
		//処理実行
		//----------
		process03(inputFolder0, inputFolder1, outputFolderA);
		appMediator.showReportLastRow();
	}

	/**
	 * ファイル一覧を作成して処理へ
	 */
	private void process03(File inputFolder0, File inputFolder1, File outputFolderA) {
		File[] files = null;
		// Only the first selected file kind is used to list base files; a null list from the
		// lister is reported as having no files of that kind.
		if(txtCompareToTxtDialog.isExtensionTxt()) {
			files = TXTFileUtil.listupTxtFiles(inputFolder0, landReport);
			if(files == null) {
				landReport.report(Reportable.WARNING, inputFolder0.getAbsolutePath() + "に.txtがありません");
				return;
			}
		} else if(txtCompareToTxtDialog.isExtensionCsv()) {
			files = CSVFileUtil.listupCsvFiles(inputFolder0, landReport);
			if(files == null) {
				landReport.report(Reportable.WARNING, inputFolder0.getAbsolutePath() +"に.csvがありません");
				return;
			}
		} else if(txtCompareToTxtDialog.isExtensionXml()) {
			files = XMLUtil.listXmlFiles(inputFolder0, landReport);
			if(files == null) {
				landReport.report(Reportable.WARNING, inputFolder0.getAbsolutePath() +"に.xmlがありません");
				return;
			}
		} else if(txtCompareToTxtDialog.isExtensionDm()) {
			files = DMFileUtil.listupDmFiles(inputFolder0, landReport);
			if(files == null) {
				landReport.report(Reportable.WARNING, inputFolder0.getAbsolutePath() +"に.dm,.kihがありません");
				return;
			}
		} else if(txtCompareToTxtDialog.isExtensionPar()) {
			files = PARFileFilter.listParFiles(inputFolder0,landReport);
			if(files == null) {
				landReport.report(Reportable.WARNING, inputFolder0.getAbsolutePath() +"に.parがありません");
				return;
			}
		}
		// Reached only when none of the file-kind options is selected, since every lister branch
		// returns on null.
		if(files == null) {
			ErrorLog.println("TXTCompareToTxtAction::process02 unknown extensiojn");
			return;
		}

		// The measure fields are inherited progress state updated once per file; measureCanceled
		// is checked after each file so a cancel stops before the next one.
		measureCountAll = files.length;
		for(int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			measureString0 = "" + (i + 1) + " / " + files.length + "  " + files[i].getName();

			landReport.report(Reportable.SEPARATOR, null);
			process04(files[i], inputFolder1, outputFolderA);

			if(measureCanceled){
				break;
			}
		}
	}

	/**
	 * 基準ファイルに対しての処理へ
	 */
	private void process04(File inputFileA, File inputFolder1, File outputFolderA) {

		// Sequence mode compares line by line in position; any other setting uses the order-free
		// comparison.
		if(txtCompareToTxtDialog.isOrderSequence()) {
			process10(inputFileA, inputFolder1, outputFolderA);
		} else {
			process20(inputFileA, inputFolder1, outputFolderA);
		}
		appMediator.showReportLastRow();
	}

	//-----------------------------------------------------------------
	// 行の順が同じ場合
	//-----------------------------------------------------------------
	/**
	 * 同名ファイルの処理へ
	 * @param inputFileA　基準のファイル
	 * @param inputFolder1　参照のフォルダ
	 * @param outputFolderA　出力
	 */
	private void process10(File inputFileA, File inputFolder1, File outputFolderA) {
		landReport.report(Reportable.REPORT, "----------");

		// The reference file is matched only by the same name in the reference folder; if it is
		// absent the base file is skipped with a warning.
		File inputFile1 = new File(inputFolder1, inputFileA.getName());
		if(inputFile1.exists() == false) {
			landReport.report(Reportable.WARNING, inputFile1.getAbsolutePath() + "がありません");
			return;
		}
		long length0 = inputFileA.length();
		long length1 = inputFile1.length();
		landReport.report(Reportable.REPORT, "基準 " + inputFileA.getAbsolutePath() + " " + length0 + "バイト");
		landReport.report(Reportable.REPORT, "参照 " + inputFile1.getAbsolutePath() + " " + length1 + "バイト");

		//----------
		// ファイルを行で順次読み込む
		//----------
		String encoding = txtCompareToTxtDialog.getEncoding();
		// Both files are read with the dialog's encoding, so an unsupported encoding name surfaces
		// as the IOException branch below.
		try {
			FileInputStream fis0 = new FileInputStream(inputFileA);
			FileInputStream fis1 = new FileInputStream(inputFile1);
			InputStreamReader isr0 = new InputStreamReader(fis0, encoding);
			InputStreamReader isr1 = new InputStreamReader(fis1, encoding);
			LineNumberReader lnr0 = new LineNumberReader(isr0);
			LineNumberReader lnr1 = new LineNumberReader(isr1);

			process11(inputFileA, inputFile1, outputFolderA, lnr0, lnr1);

			lnr0.close();
			lnr1.close();
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "ファイル" + inputFileA.getName() + "が見つかりません");
			e.printStackTrace();
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, "ファイル" + inputFileA.getName() + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
		}
	}

	private void process11(
			File inputFileA,
			File inputFile1,
			File outputFolderA,
			LineNumberReader lnr0, LineNumberReader lnr1) throws IOException {

		//----------
		// 比較結果保存用ファイルの準備
		//----------
		if(outputFolderA != null) {
			// The output name is StringUtil.getBodyName of the base file name plus ".txt", written
			// into the output folder.
			String inputName0 = StringUtil.getBodyName(inputFileA.getName());
			File outputFileA = new File(outputFolderA, inputName0 + ".txt");
			try {
				FileOutputStream fos = new FileOutputStream(outputFileA);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintStream ps = new PrintStream(bos);

				process12(inputFileA, inputFile1, lnr0, lnr1, ps);

				// Closing the PrintStream also closes the buffered and file streams under it,
				// flushing the written text.
				ps.close();
				landReport.report(Reportable.REPORT, outputFileA.getAbsolutePath() + " 保存しました");
			} catch (FileNotFoundException e) {
				landReport.report(Reportable.WARNING, outputFileA.getAbsolutePath() + "を保存のため開くことができません");
			} catch(IOException e) {
				landReport.report(Reportable.WARNING, outputFileA.getAbsolutePath() + "保存でエラーが発生しました");
			}
		} else {
			process12(inputFileA, inputFile1, lnr0, lnr1, null);
		}
	}

	/**
	 * Reads one line from each file per pass, in lockstep, and reports each pair that differs
	 * until both end, one ends, the report limit is hit, or the user cancels.
	 */
	private void process12(
			File inputFileA,
			File inputFile1,
			LineNumberReader lnr0, LineNumberReader lnr1, PrintStream ps) throws IOException {

		int reportCount = txtCompareToTxtDialog.getReportCount();
		boolean isOptionReport = txtCompareToTxtDialog.isOptionReport();
		String ruler0 = "";
		String ruler1 = "";
		// Builds two 84-character column rulers printed above each differing pair. ruler0 is nine
		// dashes then the digit for each ten: "---------1---------2…" up to 8, then "----". ruler1
		// repeats "1234567890" eight times and then "1234". Together they let a reader find the
		// column of a difference.
		for(int i = 0; i < 8; i++) {
			for(int j = 0; j < 9; j++) {
				ruler0 = ruler0 + "-";
			}
			ruler0 = ruler0 + Integer.toString(i + 1);
			ruler1 = ruler1 + "1234567890";
		}
		ruler0 = ruler0 + "----";
		ruler1 = ruler1 + "1234";

		int errCount = 0;
		// Line numbers in the report are 1-based and count lines read from both files.
		int LineIndex = 1;
		while(true) {
			String str0 = lnr0.readLine();
			String str1 = lnr1.readLine();

			//----------
			// どちらもnull
			//----------
			if(str0 == null && str1 == null) {
				// Both readers ended on the same pass, so the files have the same number of lines.
				// Differences may still have been reported above.
				landReport.report(Reportable.GOODNEWS, "両ファイルの行数は一致しています");
				break;
			}

			//----------
			// 一方が足りない
			//----------
			if(str0 == null) {
				landReport.report(Reportable.WARNING, inputFile1.getAbsolutePath() + "の方が行数が多い");
				break;
			}
			if(str1 == null) {
				landReport.report(Reportable.WARNING, inputFileA.getAbsolutePath() + "の方が行数が多い");
				break;
			}

			//----------
			// 行内容の比較
			//----------
			//nullでない場合、順に行を比較
			int cc = str0.compareTo(str1);
			if(cc != 0) {
				process13(isOptionReport, 4, "異なる文字列　行=" + LineIndex, ps);
				process13(isOptionReport, 3, ruler0, ps);
				process13(isOptionReport, 3, ruler1, ps);
				process13(isOptionReport, 3, str0, ps);
				process13(isOptionReport, 3, str1, ps);
				process13(isOptionReport, 3, "", ps);

				errCount++;
				// With reportCount 2, the loop stops right after the second differing pair, and
				// the line-count messages above are then not reported.
				if(errCount == reportCount) {
					break;
				}
			}

			if(measureCanceled){
				break;
			}
			LineIndex++;
		}
	}

	/**
	 * Sends one message to the report pane when the report option is on, and to the output file
	 * when one is open. Either, both or neither may apply.
	 */
	private void process13(boolean isOptionReport, int margin, String message, PrintStream ps) {

		if(isOptionReport) {
			landReport.report(margin, message);
		}
		if(ps != null) {
			ps.println(message);
		}
	}

	//-----------------------------------------------------------------
	// 行の順を気にしない場合
	//-----------------------------------------------------------------
	/**
	 * 同名ファイルを行の順を問わずに比較する
	 * @param inputFileA　基準のファイル
	 * @param inputFolder1　参照のフォルダ
	 * @param outputFolderA　出力
	 */
	private void process20(File inputFileA, File inputFolder1, File outputFolderA) {
		landReport.report(Reportable.REPORT, "----------");

		File inputFile1 = new File(inputFolder1, inputFileA.getName());
		if(inputFile1.exists() == false) {
			landReport.report(Reportable.WARNING, inputFile1.getAbsolutePath() + "がありません");
			return;
		}
		long length0 = inputFileA.length();
		long length1 = inputFile1.length();
		landReport.report(Reportable.REPORT, "基準 " + inputFileA.getAbsolutePath() + " " + length0 + "バイト");
		landReport.report(Reportable.REPORT, "参照 " + inputFile1.getAbsolutePath() + " " + length1 + "バイト");

		//----------
		// 基準のファイルを読み込み、メモリ上に記録する
		//----------
		String encoding = txtCompareToTxtDialog.getEncoding();
		// Holds every distinct base-file line. Duplicates collapse, so line order and repeat
		// counts are ignored in this mode.
		HashSet hashSet = new HashSet();
		try {
			FileInputStream fis0 = new FileInputStream(inputFileA);
			InputStreamReader isr0 = new InputStreamReader(fis0, encoding);
			LineNumberReader lnr0 = new LineNumberReader(isr0);

			// If reading the base file fails, the warning is reported and the comparison below
			// still runs against the lines already collected.
			while(true){
				String str = lnr0.readLine();
				if(str == null){
					break;
				}
				hashSet.add(str);
			}
			lnr0.close();
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "ファイル" + inputFileA.getName() + "が見つかりません");
			e.printStackTrace();
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, "ファイル" + inputFileA.getName() + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
		}

		//----------
		// ファイルを行で順次読み込む
		//----------
		try {
			FileInputStream fis1 = new FileInputStream(inputFile1);
			InputStreamReader isr1 = new InputStreamReader(fis1, encoding);
			LineNumberReader lnr1 = new LineNumberReader(isr1);

			process21(inputFileA, inputFile1, outputFolderA, hashSet, lnr1);

			lnr1.close();
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "ファイル" + inputFile1.getName() + "が見つかりません");
			e.printStackTrace();
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, "ファイル" + inputFile1.getName() + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
		}
	}

	private void process21(
			File inputFileA,
			File inputFile1,
			File outputFolderA,
			HashSet hashSet,
			LineNumberReader lnr1) throws IOException {

		//----------
		// 比較結果保存用ファイルの準備
		//----------
		if(outputFolderA != null) {
			String inputName0 = StringUtil.getBodyName(inputFileA.getName());
			File outputFileA = new File(outputFolderA, inputName0 + ".txt");
			try {
				FileOutputStream fos = new FileOutputStream(outputFileA);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintStream ps = new PrintStream(bos);

				process22(inputFileA, inputFile1, hashSet, lnr1, ps);

				ps.close();
				landReport.report(Reportable.REPORT, outputFileA.getAbsolutePath() + " 保存しました");
			} catch (FileNotFoundException e) {
				landReport.report(Reportable.WARNING, outputFileA.getAbsolutePath() + "を保存のため開くことができません");
			} catch(IOException e) {
				landReport.report(Reportable.WARNING, outputFileA.getAbsolutePath() + "保存でエラーが発生しました");
			}
		} else {
			process22(inputFileA, inputFile1, hashSet, lnr1, null);
		}
	}

	private void process22(
			File inputFileA,
			File inputFile1,
			HashSet hashSet,
			LineNumberReader lnr1, PrintStream ps) throws IOException {

		int reportCount = txtCompareToTxtDialog.getReportCount();
		boolean isOptionReport = txtCompareToTxtDialog.isOptionReport();
		String ruler0 = "";
		String ruler1 = "";
		// Same 84-character column rulers as in process12.
		for(int i = 0; i < 8; i++) {
			for(int j = 0; j < 9; j++) {
				ruler0 = ruler0 + "-";
			}
			ruler0 = ruler0 + Integer.toString(i + 1);
			ruler1 = ruler1 + "1234567890";
		}
		ruler0 = ruler0 + "----";
		ruler1 = ruler1 + "1234";

		int errCount = 0;
		int LineIndex = 1;
		while(true) {
			String str1 = lnr1.readLine();

			//----------
			// nullで終了
			//----------
			if(str1 == null) {
				break;
			}

			//----------
			// 行内容が含まれているかどうか
			//----------
			boolean contains = hashSet.contains(str1);
			if(contains == false) {
				process23(isOptionReport, 4, "基準に該当する文字列がありません　行=" + LineIndex, ps);
				process23(isOptionReport, 3, ruler0, ps);
				process23(isOptionReport, 3, ruler1, ps);
				process23(isOptionReport, 3, str1, ps);
				process23(isOptionReport, 3, "", ps);

				errCount++;
				// Uses the same limit rule as process12: 0 reports every unmatched line.
				if(errCount == reportCount) {
					break;
				}
			}

			if(measureCanceled){
				break;
			}
			LineIndex++;
		}
	}

	/**
	 * Behaves the same as process13: report when the option is on, write when an output stream is
	 * open.
	 */
	private void process23(boolean isOptionReport, int margin, String message, PrintStream ps) {

		if(isOptionReport) {
			landReport.report(margin, message);
		}
		if(ps != null) {
			ps.println(message);
		}
	}
}
