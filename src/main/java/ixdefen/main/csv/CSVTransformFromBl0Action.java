/*
 * Converts latitude/longitude columns in delimited text files into plane rectangular X/Y columns,
 * for either one file or every file with a chosen extension in a folder. A dialog is shown first
 * (or prepared for batch use), and its settings drive every later step. process00 runs through
 * process01 to process03, which pick the input and output files; process04 then detects the input
 * delimiter. It hands each file to process10/process11, which hold all points in memory, or to
 * process20–process22, which stream line by line. The inherited hasLicense flag, set by
 * processCheckLicense, is passed to the save routine in memory mode.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.nio.file.Files;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVの緯度経度座標を平面直角座標に変換する
 */
public class CSVTransformFromBl0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action's menu name, the dialog title and the title of the license confirmation.
	 */
	private static final String MENU_NAME = "CSVのBL座標をXYへ変換";

	/**
	 * Created lazily and then reused; process02 onward read every setting from it, so
	 * processDialog or processDialogForBatch must run before process00.
	 */
	private CSVTransformFromBl0Dialog csvTransformFromBl0Dialog;

	public CSVTransformFromBl0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * ライセンスが設定されているかどうかチェックする
	 */
	private void processCheckLicense() {
		/////////////////////////////////////////////////////////////
		//
		//   別途、ライセンスが必要です。
		//
		/////////////////////////////////////////////////////////////
		if (OptOpt.option_fukken_co_jp_20190201()) {
			// Each option check can only set the flag to true and nothing here resets it, so once
			// any of the three passes the flag stays true for this instance.
			hasLicense = true;
		}
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * 入出力ファイル設定ダイアログを表示
	 * @return OKが押されたときtrue
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		if (!hasLicense) {
			// Confirming lets the run go on without a license; declining cancels the whole action
			// before the dialog appears.
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				;
			} else {
				return false;
			}
		}

		String propertiesKey = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only re-run initialize
		// so that saved property values are reloaded into the existing dialog.
		if (csvTransformFromBl0Dialog == null) {
			// 設定ダイアログを作成
			csvTransformFromBl0Dialog = new CSVTransformFromBl0Dialog(MENU_NAME, propertiesKey, null, appMediator);
			csvTransformFromBl0Dialog.initialize();
			csvTransformFromBl0Dialog.pack();
			csvTransformFromBl0Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログのプロパティ値を更新
			csvTransformFromBl0Dialog.initialize();
		}

		csvTransformFromBl0Dialog.setVisible(true);
		// A closed or cancelled dialog returns false, so the caller does not go on to process00.
		if (!csvTransformFromBl0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ処理用に入出力ファイル設定ダイアログを準備する（表示はしない）
	 */
	public void processDialogForBatch(File file, Reportable reportable) {

		processCheckLicense();

		String propertiesKey = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// On first use the batch file goes to the constructor; on reuse updateIni receives it
		// before initialize, so the dialog's settings come from that file rather than from the
		// last interactive run.
		if (csvTransformFromBl0Dialog == null) {
			// 設定ダイアログを作成
			csvTransformFromBl0Dialog = new CSVTransformFromBl0Dialog(MENU_NAME, propertiesKey, file, appMediator);
			csvTransformFromBl0Dialog.initialize();
			csvTransformFromBl0Dialog.pack();
			csvTransformFromBl0Dialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログのプロパティ値を更新
			csvTransformFromBl0Dialog.updateIni(true, file);
			csvTransformFromBl0Dialog.initialize();
		}
	}

	/**
	 * CSVの緯度経度座標を平面直角座標に変換する
	 */
	@Override
	public boolean process00(CheckInfo app, CheckInfo base, Rect3d area) {

		// Always reports success; problems are only written to the report.
		process01(app, base, area);

		return true;
	}

	/**
	 * CSVの緯度経度座標を平面直角座標に変換する
	 */
	public void process01(CheckInfo app, CheckInfo base, Rect3d area) {

		// Only warns here; the conversion still runs, and the flag is later passed to the save
		// routine in memory mode.
		if (!hasLicense) {
			this.landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(app, base, area);
	}

	/**
	 * CSVの緯度経度座標を平面直角座標に変換する
	 */
	public void process02(CheckInfo app, CheckInfo base, Rect3d area) {

		// ライセンスがなくても出力する

		// 出力方法を切り替えるコンボボックス
		boolean method0 = csvTransformFromBl0Dialog.isMethod0();
		boolean method1 = csvTransformFromBl0Dialog.isMethod1();

		// Logs the chosen mode; process04 repeats the same check and branches on it for each file.
		this.landReport.report(Reportable.REPORT, "全てのポイントをメモリに保持 = " + method0);
		this.landReport.report(Reportable.REPORT, "一行づつ読み込み書き込む = " + method1);

		appMediator.showReportLastRow();

		process03(app, base, area);
	}

	/**
	 * CSVの緯度経度座標を平面直角座標に変換する
	 */
	public void process03(CheckInfo app, CheckInfo base, Rect3d area) {

		// When the file/folder choice is false, input and output are both taken as folders;
		// otherwise they are single file paths.
		if (csvTransformFromBl0Dialog.isFileOrFolderFile() == false) {

			///////////////////////////////////////////////////////////////////////////////////////////
			// フォルダ

			String openCsv = this.csvTransformFromBl0Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				this.landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			File folderOpen = new File(openCsv);
			if (folderOpen.exists() == false) {
				this.landReport.report(Reportable.WARNING, folderOpen.getAbsolutePath() + " フォルダがありません");
				return;
			}
			if (folderOpen.isDirectory() == false) {
				this.landReport.report(Reportable.WARNING, folderOpen.getAbsolutePath() + " フォルダではありません");
				return;
			}

			String strEx = csvTransformFromBl0Dialog.getExtension();
			// Returning null stops the run with nothing done; the folder checks for the output
			// only happen after the input list is built.
			File[] fileArray = FileFileUtil.listupFileWithExtension(folderOpen, strEx, landReport);

			if (fileArray == null) {
				return;
			}

			this.landReport.report(Reportable.REPORT, "入力フォルダ " + folderOpen.getAbsolutePath());

			String saveCsv = this.csvTransformFromBl0Dialog.getSaveCsv();
			if (saveCsv == null || saveCsv.length() == 0) {
				this.landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
				return;
			}

			File folderSave = new File(saveCsv);
			if (folderSave.exists() == false) {
				this.landReport.report(Reportable.WARNING, folderSave.getAbsolutePath() + " フォルダがありません");
				return;
			}

			if (folderSave.isDirectory() == false) {
				this.landReport.report(Reportable.WARNING, folderSave.getAbsolutePath() + "フォルダではありません");
				return;
			}

			this.landReport.report(Reportable.REPORT, "出力フォルダ " + folderSave.getAbsolutePath());

			appMediator.showReportLastRow();

			// measureCountAll and measureCountCurrent count files here, but process22 later
			// replaces them with byte counts of the current file.
			measureCountAll = fileArray.length;
			for (int ii = 0; ii < fileArray.length; ++ii) {

				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();

				measureCountCurrent = ii;
				measureString0 = (ii + 1) + " / " + fileArray.length + " " + fileArray[ii].getName();

				// Each output file keeps its input file's name inside the output folder, so files
				// already there with those names get replaced.
				String fileNameSave = fileArray[ii].getName();
				File file = new File(folderSave, fileNameSave);

				process04(fileArray[ii], file, app);

				// キャンセルされた
				if (measureCanceled) {
					// Cancellation is only checked after a file finishes, so the file being
					// converted when cancel is pressed is still written.
					return;
				}

				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();
				System.gc();
			}

		} else {
			///////////////////////////////////////////////////////////////////////////////////////////
			// ファイル

			String openCsv = this.csvTransformFromBl0Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				this.landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			// Unlike the folder branch, the output path is not checked here; process20 refuses it
			// only when it names the same existing file as the input.
			File file = new File(openCsv);
			if (file.exists() == false) {
				this.landReport.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
				return;
			}

			String saveCsv = this.csvTransformFromBl0Dialog.getSaveCsv();
			if (saveCsv == null || saveCsv.length() == 0) {
				this.landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
				return;
			}

			File tfile = new File(saveCsv);

			this.process04(file, tfile, app);

			return;
		}

	}

	/**
	 * 列の区切り文字を判定し、選択された方法で変換する
	 * @param inputFile 入力ファイル
	 * @param outputFile 出力ファイル
	 * @param app
	 */
	private void process04(File inputFile, File outputFile, CheckInfo app) {

		// A null result means no delimiter was detected; the file is skipped and the folder loop
		// moves on to the next file.
		String delinmiterOpen = TXTFileUtil.getDelimitorXyz(inputFile, this.landReport);

		if (delinmiterOpen == null) {
			this.landReport.report(Reportable.WARNING, inputFile.getAbsolutePath() + "の列の区切り文字が判定できません");
			return;
		}

		if (delinmiterOpen.compareTo(",") == 0) {
			this.landReport.report(Reportable.REPORT, inputFile.getName() + " 列の区切り文字はカンマです");
		} else if (delinmiterOpen.compareTo(" ") == 0) {
			this.landReport.report(Reportable.REPORT, inputFile.getName() + " 列の区切り文字はスペースです");
		} else if (delinmiterOpen.compareTo("\t") == 0) {
			this.landReport.report(Reportable.REPORT, inputFile.getName() + " 列の区切り文字はタブです");
		} else {
			// Any other delimiter is not rejected; it is logged and still used to split the lines.
			Chk.wrt("CSVTransformFromBl0Action::process11 delimitorOpen = [" + delinmiterOpen + "]");
		}

		// 計算中、途中の点をメモリに保持して計算する方
		// 計算中、一点づつ読み込み一点づつ保存する方
		// それを切り替えるコンボボックス
		boolean method0 = csvTransformFromBl0Dialog.isMethod0();
		boolean method1 = csvTransformFromBl0Dialog.isMethod1();

		// If both mode flags are true, the in-memory mode wins; if neither is, the file is skipped
		// with only an error log entry.
		if (method0) {
			process10(inputFile, delinmiterOpen, outputFile, app);

		} else if (method1) {
			process20(inputFile, delinmiterOpen, outputFile, app);

		} else {
			ErrorLog.println("CSVTransformFromBl0Action::process04 unknown method");
			return;
		}
	}

	/**
	 * テキストファイル読み込み
	 * @param file
	 * @param delinmiterOpen 入力ファイルの列区切りに使用する文字定数
	 * @param tfile
	 * @param app
	 */
	private void process10(File file, String delinmiterOpen, File tfile, CheckInfo app) {

		measureString1 = "リード " + file.getAbsolutePath();

		int columnIndexBLB = this.csvTransformFromBl0Dialog.getColumnIndexBLB();
		int columnIndexBLL = this.csvTransformFromBl0Dialog.getColumnIndexBLL();
		// No Z column is read (-1) and zpCode is 0; only the two angle columns matter for this
		// conversion.
		int columnIndexZ = -1;
		boolean delStr = true;
		double zpCode = 0;

		int inputHeaderRow = this.csvTransformFromBl0Dialog.getHeaderRow();

		// The points keep their source line text, which process11 splits again so all original
		// columns can be written back.
		Point3s[] p3s = TXTReadPointUtil.readPointFile0(file, columnIndexBLL, columnIndexBLB, columnIndexZ, delStr, zpCode, inputHeaderRow,
				null, landReport);
		if (p3s == null) {
			return;
		}

		appMediator.updateMemoryStatus();

		///////////////////////////////////////////////////////////////////////////////////////////

		process11(file, delinmiterOpen, p3s, tfile);
	}

	/**
	 * Builds one output line per point in memory, then reads the header rows from the input again
	 * and saves header and lines together. On each line the X and Y fields are placed in their
	 * target columns, overwriting anything already in them.
	 */
	private void process11(File file, String delinmiterOpen, Point3s[] p3s, File tfile) {

		int columnIndexMathX = this.csvTransformFromBl0Dialog.getColumnIndexMathX();
		int columnIndexMathY = this.csvTransformFromBl0Dialog.getColumnIndexMathY();
		int inputHeaderRow = this.csvTransformFromBl0Dialog.getHeaderRow();
		int coordinateMath0 = this.csvTransformFromBl0Dialog.getCoordSystemNumber();
		int decimalPlaceMath = this.csvTransformFromBl0Dialog.getDecimalPlace();

		// kk1 is the larger target column index, so every line must have at least kk1 + 1 fields.
		// For example, with X at 3 and Y at 4, a line "a,b,c" is widened to 5 fields and is saved
		// as "a,b,c,X,Y".
		int kk1 = columnIndexMathX;
		if (kk1 < columnIndexMathY) {
			kk1 = columnIndexMathY;
		}

		// The output delimiter is set in the dialog, separately from the detected input delimiter,
		// so a comma file can be saved tab-separated.
		char delimitorSave = this.csvTransformFromBl0Dialog.getDelimiter();
		///////////////////////////////////////////////////////////////////////////////////////////
		String[] saveString = new String[p3s.length];

		measureString1 = "座標の計算 " + file.getName();

		for (int ii = 0; ii < p3s.length; ++ii) {

			Point3s p = p3s[ii];
			double b0 = p.x;
			double l0 = p.y;

			// カンマ区切りのストリングを取得する
			String[] sdim = StringUtil.parseAnyToString((String) p.getSource(), delinmiterOpen);

			// 出力ファイルに結合して列数を合わせる
			if (sdim.length <= kk1) {
				// Added fields stay null and are written as empty fields when the line is joined.
				String[] tdim = new String[kk1 + 1];
				for (int jj = 0; jj < sdim.length; ++jj) {
					tdim[jj] = sdim[jj];
				}
				sdim = tdim;
			}

			// The result comes back through the static fields BL2XY.coordinateX and coordinateY,
			// so they are read at once, before any other call to BL2XY.
			if (BL2XY.calcXYDegree(b0, l0, coordinateMath0)) {

				String strX = Fmt.fmt(BL2XY.coordinateX, decimalPlaceMath);
				String strY = Fmt.fmt(BL2XY.coordinateY, decimalPlaceMath);

				sdim[columnIndexMathX] = strX;
				sdim[columnIndexMathY] = strY;

			} else {
				this.landReport.report(Reportable.WARNING,
						file.getName() + " " + (ii + 1) + "番目の緯度経度（ " + l0 + "、" + b0 + "）から平面直角座標が計算できません");

				// A point that cannot be converted is still written, with empty X and Y fields, so
				// line counts still match the input.
				sdim[columnIndexMathX] = "";
				sdim[columnIndexMathY] = "";
			}

			// Joining puts the delimiter before each field after the first; for ["1", null, "2"]
			// with ',' this gives "1,,2".
			String strLine = "";
			if (sdim[0] != null) {
				strLine = sdim[0];
			}
			for (int jj = 1; jj < sdim.length; ++jj) {
				strLine += delimitorSave;
				if (sdim[jj] != null) {
					strLine += sdim[jj];
				}
			}

			saveString[ii] = strLine;
		}

		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		String[] dim10 = null;
		// dim10 stays null when there is no header, and the save routine then receives only the
		// data lines.
		if (inputHeaderRow > 0) {
			dim10 = TXTFileUtil.readTxtFileHeader(file, inputHeaderRow, landReport);
			for (int ii = 0; ii < dim10.length; ++ii) {
				landReport.report(Reportable.REPORT, file.getName() + " ヘッダー " + (ii + 1) + "行 「" + dim10[ii] + "」");
			}
		}

		//////////////////////////////////////////////////////////////////////////////////////////////////////////

		measureString1 = "保存 " + tfile.getAbsolutePath();

		// Header lines are written unchanged; only data lines carry converted coordinates.
		TXTSavePointUtil.saveTxtFile(dim10, saveString,
				tfile, this.hasLicense, null, this.landReport);
	}

	/**
	 * テキストファイル読み込み
	 * @param file
	 * @param delinmiterOpen 入力ファイルの列区切りに使用する文字定数
	 * @param tfile
	 * @param app
	 */
	private void process20(File file, String delinmiterOpen, File tfile, CheckInfo app) {

		// /////////////////////////////////////////////////////////////////////////////////////////
		//
		// ファイルから読み込み、一行づつ変換して出力する
		//
		// /////////////////////////////////////////////////////////////////////////////////////////

		try {
			// The input is only opened after confirming that the output, if it exists, is not the
			// same file, because opening the output stream would empty the input before it is
			// read.
			if (tfile.exists() && Files.isSameFile(file.toPath(), tfile.toPath())) {
				landReport.report(Reportable.WARNING, "入力ファイル" + file.getAbsolutePath() + "と出力ファイルが同じです");
				return;
			}
			// The platform default charset is used to decode the input.
			FileInputStream filein = new FileInputStream(file);
			InputStreamReader inputReader = new InputStreamReader(filein);
			LineNumberReader lineNumberReader = new LineNumberReader(inputReader);

			process21(file, delinmiterOpen, lineNumberReader, tfile, app);

			// The reader is closed only when process21 returns normally; an IOException jumps to
			// the catch blocks instead.
			lineNumberReader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// 開くことができません
			landReport.report(Reportable.WARNING, file.getName() + "　開くことができません");

		} catch (IOException e) {
			e.printStackTrace();
			// リードエラーが発生しました
			landReport.report(Reportable.WARNING, file.getName() + "　リードエラーが発生しました");
		}
	}

	/**
	 * テキストファイルを一行づつ読み込み、一行づつ変換保存する
	 * 
	 * @param file
	 * @param delinmiterOpen
	 * @param lineNumberReader
	 * @param tfile
	 * @param app
	 */
	private void process21(File file, String delinmiterOpen, LineNumberReader lineNumberReader, File tfile, CheckInfo app) {

		// 読込開始
		landReport.reportOpen(file);
		appMediator.showReportLastRow();

		///////////////////////////////////////////////////////////////////////////////////////////

		// 結果を保存するテキストファイル
		FileOutputStream fop;
		try {
			// Opening the stream creates the file or truncates an existing one before any line is
			// written.
			fop = new FileOutputStream(tfile);

			// バッファ付きストリームにしてからPrintStreamにする
			BufferedOutputStream gzout = new BufferedOutputStream(fop);
			PrintStream ps = new PrintStream(gzout);

			// 一行づつ読み込み、変換して書き込む
			int row = process22(file, delinmiterOpen, lineNumberReader, tfile, ps, app);

			// Closing the PrintStream flushes the buffer and closes the underlying file stream.
			ps.close();

			// The reported count includes header lines and excludes skipped lines.
			landReport.reportSave(tfile, "行数=" + Fmt.insertComma(row));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// 書き込みエラー
			landReport.report(Reportable.WARNING, tfile.getName() + "　書き込みエラーが発生しました");
		}
	}

	/**
	 * 一行づつ読み込み、一行づつ変換保存する
	 * 
	 * @param file
	 * @param delinmiterOpen
	 * @param lineNumberReader
	 * @param tfile
	 * @param ps
	 * @param app
	 * @return 出力した行数
	 */
	private int process22(File file, String delinmiterOpen, LineNumberReader lineNumberReader, File tfile, PrintStream ps, CheckInfo app) {

		int columnIndexBLB = this.csvTransformFromBl0Dialog.getColumnIndexBLB();
		int columnIndexBLL = this.csvTransformFromBl0Dialog.getColumnIndexBLL();
		int columnIndexMathX = this.csvTransformFromBl0Dialog.getColumnIndexMathX();
		int columnIndexMathY = this.csvTransformFromBl0Dialog.getColumnIndexMathY();
		int inputHeaderRow = this.csvTransformFromBl0Dialog.getHeaderRow();
		int coordinateMath0 = this.csvTransformFromBl0Dialog.getCoordSystemNumber();
		int decimalPlaceMath = this.csvTransformFromBl0Dialog.getDecimalPlace();

		// Same widening rule as in process11: lines shorter than the larger target column index
		// plus one get padded with null fields.
		int kk1 = columnIndexMathX;
		if (kk1 < columnIndexMathY) {
			kk1 = columnIndexMathY;
		}

		char delimitorSave = this.csvTransformFromBl0Dialog.getDelimiter();

		/////////////////////////////////////////////////////////////////////////////////////////////

		int row = 0;
		int ii = 0;

		// Progress here is measured in bytes of the current file, not in files.
		measureCountAll = file.length();
		measureCountCurrent = 0;

		// No upper bound: the loop ends on end of input or on a read error, since either leaves
		// strLineIn null.
		for (ii = 0;; ++ii) {
			String strLineIn = null;
			try {
				// An IOException is reported and then ends the loop through the null check below,
				// so the rows written so far are kept and counted.
				strLineIn = lineNumberReader.readLine();

				if (strLineIn == null) {
					break;
				}

			} catch (IOException e) {

				e.printStackTrace();

				// リードエラーが発生しました
				landReport.report(Reportable.WARNING, file.getName() + "　リードエラーが発生しました");
			}

			if (strLineIn == null) {
				break;
			}

			// 進捗表示用に読み込んだバイト数を加算する（改行分として2バイト加える）
			byte[] b1 = strLineIn.getBytes();
			// The two bytes added per line approximate a CRLF line break, so with LF endings or a
			// different charset the progress is only an estimate.
			measureCountCurrent += (b1.length + 2);

			measureString1 = Fmt.insertComma(ii) + "行";

			// The first inputHeaderRow lines (by zero-based index ii) are copied to the output
			// unchanged and counted.
			if (ii < inputHeaderRow) {
				// ヘッダー行はそのまま出力する
				ps.println(strLineIn);
				++row;

			} else {

				// カンマ区切りのストリングを取得する
				String[] sdim = StringUtil.parseAnyToString(strLineIn, delinmiterOpen);

				// 出力ファイルに結合して列数を合わせる
				if (sdim.length <= kk1) {
					// Padding also makes the latitude/longitude lookups below safe when those
					// columns are within the widened range, since missing fields read as null.
					String[] tdim = new String[kk1 + 1];
					for (int jj = 0; jj < sdim.length; ++jj) {
						tdim[jj] = sdim[jj];
					}
					sdim = tdim;
				}

				String stringB = sdim[columnIndexBLB];
				String stringL = sdim[columnIndexBLL];

				// Only the first five lines are written to the debug log, which keeps large files
				// from flooding it.
				if (ii < 5) {
					Chk.wrt("CSVTransformFromBl0Action::process22 ii = " + ii + " stringB = " + stringB);
					Chk.wrt("CSVTransformFromBl0Action::process22 ii = " + ii + " stringL = " + stringL);
				}

				// A missing or non-numeric B value skips this line only: it is reported and not
				// written, and the count returned includes only rows printed, header rows among
				// them.
				if (stringB == null || stringB.length() == 0 || !StringUtil.isNumber(stringB)) {
					ErrorLog.println("CSVTransformFromBl0Action::process22 ii = " + ii + " stringB = " + stringB);
					landReport.report(Reportable.WARNING, file.getName() + " " + (ii + 1) + "行目の緯度経度が数値ではないので出力しません");
					continue;
				}

				// The same rule applies to L: one bad value skips only that line.
				if (stringL == null || stringL.length() == 0 || !StringUtil.isNumber(stringL)) {
					ErrorLog.println("CSVTransformFromBl0Action::process22 ii = " + ii + " stringL = " + stringL);
					landReport.report(Reportable.WARNING, file.getName() + " " + (ii + 1) + "行目の緯度経度が数値ではないので出力しません");
					continue;
				}

				double b0 = StringUtil.parseDouble(stringB);
				double l0 = StringUtil.parseDouble(stringL);

				//////////////////////////////////////////////////////////////////////////////////////////////////////////

				if (BL2XY.calcXYDegree(l0, b0, coordinateMath0)) {

					// Read immediately after calcXYDegree, because the result is held in shared
					// static fields.
					String strX = Fmt.fmt(BL2XY.coordinateX, decimalPlaceMath);
					String strY = Fmt.fmt(BL2XY.coordinateY, decimalPlaceMath);
					sdim[columnIndexMathX] = strX;
					sdim[columnIndexMathY] = strY;

				} else {
					this.landReport.report(Reportable.WARNING,
							file.getName() + " " + (ii + 1) + "番目の緯度経度（ " + b0 + "、" + l0 + "）から平面直角座標が計算できません");

					// Same as in memory mode: an unconvertible line is kept with empty X and Y
					// fields.
					sdim[columnIndexMathX] = "";
					sdim[columnIndexMathY] = "";
				}

				// Joined with the output delimiter; null padding fields become empty fields
				// between delimiters.
				String strLine = "";
				if (sdim[0] != null) {
					strLine = sdim[0];
				}
				for (int jj = 1; jj < sdim.length; ++jj) {
					strLine += delimitorSave;
					if (sdim[jj] != null) {
						strLine += sdim[jj];
					}
				}

				// Each line is written as soon as it is converted, so memory use does not grow
				// with the file size.
				ps.println(strLine);
				++row;
			}

		}

		// The count of printed lines, header lines included; process21 reports it after the save.
		return row;
	}

}
