/*
 * Shifts the X and Y columns of CSV-like text files using a displacement grid read from a .out
 * file, handling either one file or every file with a chosen extension in a folder. processDialog
 * gathers options into a dialog that is kept in a field. process00 then runs process01, which
 * loads the .out file and builds a grid at the dialog's spacing. process02 resolves input and
 * output paths, process03 opens each output and deletes it if nothing changed, process04 streams
 * lines and updates progress counters, and process05 rewrites one line by bilinear interpolation
 * over the four surrounding grid nodes.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.out.OUTFileData;
import ixdefen.file.out.OUTFileDataUtil;
import ixdefen.file.out.OUTFilePoint;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * CSV→CSV座標変換ダイアログの処理を実行する。
 */
public class CSVCsvToCsvPatchJgdAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVからCSV(PatchJGD)";

	/**
	 * Created on the first processDialog call and reused afterwards; every processing step reads
	 * its options from it, so processDialog must have run before process00.
	 */
	private CSVCsvToCsvPatchJgdDialog csvCsvToCsvPatchJgdDialog;

	/**
	 * Number of decimal places used when writing the shifted coordinates back into a line.
	 */
	private static final int DECIMAL_PLACE_5 = 5;
	
	/**
	 * コンストラクタ
	 * @param hasLicense ライセンス許可の有無、true=ライセンス許可有り
	 * @param appMediator アプリケーションの調停者クラスのインスタンスの参照
	 */
	public CSVCsvToCsvPatchJgdAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// processDialog may later raise this to true when AppOpt reports a license, but nothing
		// here sets it back to false.
		this.hasLicense = hasLicense;
	}

	/**
	 * パラメータを得るダイアログを、ユーザーの指定により更新する
	 * @return true=OKボタンが押された、false=キャンセルボタンが押された
	 */
	@Override
	public boolean processDialog() {
		// ライセンスが設定済みの場合
		if(AppOpt.isLicenseOK()) {
			// ライセンス許可
			hasLicense = true;
		}

		// ライセンスが許可されていない場合
		if(!hasLicense) {
			// データを改変して出力することを確認する
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変して出力します")) {
				// キャンセルボタンが押された場合は終了する
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so its size and position are not reset.
		if(csvCsvToCsvPatchJgdDialog == null) {
			// まだダイアログを生成していない場合はダイアログを生成する
			csvCsvToCsvPatchJgdDialog = new CSVCsvToCsvPatchJgdDialog(MENU_NAME, appMediator);
			csvCsvToCsvPatchJgdDialog.initialize();
			csvCsvToCsvPatchJgdDialog.pack();
			csvCsvToCsvPatchJgdDialog.setLocationToCenter(landFrame);
		} else {
			// 既にダイアログを生成している場合は再初期化する
			csvCsvToCsvPatchJgdDialog.initialize();
		}
		csvCsvToCsvPatchJgdDialog.setVisible(true);

		// OKボタンが押された場合だけ処理を継続する
		if(!csvCsvToCsvPatchJgdDialog.isOK()) {
			// キャンセルボタンが押された場合は終了する
			return false;
		}

		// 処理を継続する
		return true;
	}

	/**
	 * checkInfoSrc2 is not used on this path, and true is returned even when process01 stops early
	 * on missing input.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoSrc, CheckInfo checkInfoSrc2, Rect3d rect3d) {

		// 処理を実行する
		process01(checkInfoSrc, checkInfoSrc2, rect3d);

		// 処理を継続する
		return true;
	}

	/**
	 * 処理の本体01
	 * @param checkInfoSrc 点検基準ファイルの保持クラスの参照
	 * @param checkInfoSrc2 点検対象ファイルの保持クラスの参照
	 * @param bbox 点検外枠
	 */
	public void process01(CheckInfo checkInfoSrc, CheckInfo checkInfoSrc2, Rect3d bbox) {
		// 入力.outファイルを得る
		String stringOpenOut = csvCsvToCsvPatchJgdDialog.getOpenOut();
		// A missing .out path is written only to the error log; the user gets no report line for
		// it.
		if((stringOpenOut == null) || (stringOpenOut.length() == 0)) {
			ErrorLog.println("CSVCsvToCsvPatchJgdAction::process01 null stringOpenOut");
			return;
		}

		// outFileを得る
		File outFile = new File(stringOpenOut);
		
		// .outファイルが存在しない場合
		if(outFile.exists() == false) {
			landReport.report(Reportable.WARNING, "参照する.outの" + outFile.getAbsolutePath() + "がありません");
			return;
		}
		
		// .outファイルの数値を読み込む
		OUTFileData outFileData = OUTFileDataUtil.readOutFile(outFile, landReport);
		// readOutFile reports its own problems through landReport, so a null here is only logged.
		if(outFileData == null) {
			ErrorLog.println("CSVCsvToCsvPatchJgdAction::process01 null outFileData");
			return;
		}

		// gridSizeで格子範囲を生成する
		double gridSize = csvCsvToCsvPatchJgdDialog.getGridSize();
		// A null grid stops the run; the warning below names a spacing mismatch between the dialog
		// and the .out points as the likely cause.
		RectGridXY rectGridXy = OUTFileDataUtil.createRectGridXy(outFileData, gridSize, landReport);
		if(rectGridXy == null) {
			landReport.report(Reportable.WARNING, "ダイアログで指定されたグリッドの間隔と、.outファイルの点の間隔が異なるかもしれません");
			ErrorLog.println("CSVCsvToCsvPatchJgdAction::process01 null rectGridXy");
			return;
		}

		// Scrolls the report so messages from reading the .out file are visible before the
		// conversion starts.
		appMediator.showReportLastRow();

		// 処理の本体02を呼び出す
		process02(rectGridXy, checkInfoSrc, checkInfoSrc2, bbox);
	}

	/**
	 * 処理の本体02
	 * @param rectGridXy RectGridXy
	 * @param checkInfoSrc 点検基準ファイルの保持クラスの参照
	 * @param checkInfoSrc2 点検対象ファイルの保持クラスの参照
	 * @param bbox 点検外枠
	 */
	public void process02(RectGridXY rectGridXy, CheckInfo checkInfoSrc, CheckInfo checkInfoSrc2, Rect3d bbox) {

		// フォルダの場合
		if(csvCsvToCsvPatchJgdDialog.isFileOrFolderFile() == false) {

			// 入力フォルダを得る
			String stringOpenCsv = csvCsvToCsvPatchJgdDialog.getOpenCsv();
			if((stringOpenCsv == null) || (stringOpenCsv.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}

			// 入力フォルダを得る
			File inPathDir = new File(stringOpenCsv);

			// 入力フォルダがなければ終了する
			if(inPathDir.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + stringOpenCsv + "]がありません");
				return;
			}

			// フォルダでなければ終了する
			if(inPathDir.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + stringOpenCsv + "]はフォルダではありません");
				return;
			}

			// 入力パスのファイル一覧を得る
			File[] inFileList = inPathDir.listFiles();
			// listFiles returns null on an I/O error, and that case is treated the same as an
			// empty folder.
			if((inFileList == null) || (inFileList.length == 0)) {
				appMediator.showWarningDialog("フォルダ[" + stringOpenCsv + "]にファイルがありません");
				return;
			}

			// 出力パスを得る
			String stringSaveCsv = csvCsvToCsvPatchJgdDialog.getSaveCsv();
			if((stringSaveCsv == null) || (stringSaveCsv.length() == 0)) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}

			// 出力先のフォルダを得る
			File saveFolder = new File(stringSaveCsv);

			// 出力パスがなければ終了する
			if(saveFolder.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + stringSaveCsv + "]がありません");
				return;
			}

			// フォルダでなければ終了する
			if(saveFolder.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + stringSaveCsv + "]はフォルダではありません");
				return;
			}

			// レポートに出力する
			landReport.report(Reportable.REPORT, "入力フォルダ " + inPathDir.getAbsolutePath());
			landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());

			// 拡張子を得る
			String extension = "csv";
			// The default is "csv", and the checks run in order, so if several options were set
			// the last true one wins.
			if(csvCsvToCsvPatchJgdDialog.isExtensionCsv())
				extension = "csv";
			if(csvCsvToCsvPatchJgdDialog.isExtensionTxt())
				extension = "txt";
			if(csvCsvToCsvPatchJgdDialog.isExtensionDat())
				extension = "dat";

			// 拡張子で絞り込む
			ArrayList<File> fileList = new ArrayList<File>(inFileList.length);

			// Only entries directly inside the input folder are examined; there is no recursion.
			for(int i = 0 ; i < inFileList.length ; ++i) {
				File file = inFileList[i];

				// 拡張子が一致しなければ
				if(StringUtil.isSameExtension(file.getName(), extension) == false) {
					continue;
				}

				// リストに追加する
				fileList.add(file);
			}

			if(fileList.isEmpty() == true) {
				appMediator.showWarningDialog("フォルダ[" + stringOpenCsv + "]に拡張子" + extension + "のファイルがありません");
				return;
			}

			// ファイルを得る
			Object[] objs = fileList.toArray();
			// toArray() without an argument yields Object[], so the elements are copied into a
			// File[].
			File[] files = new File[objs.length];
			System.arraycopy(objs, 0, files, 0, objs.length);

			// 入力ファイル/出力ファイルの順に同期処理を実行する
			for(int i = 0 ; i < files.length ; ++i) {
				File inFile = files[i];
				// Progress label, for example "2 / 5 name.csv" for the second of five files.
				measureString0 = (i + 1) + " / " + files.length + " " + inFile.getName();
				// The output keeps the input's file name inside the output folder, so an existing
				// file of that name is replaced; if both folders are the same, process03 refuses
				// the write.
				File saveFile = new File(saveFolder, files[i].getName());

				// 処理の本体03を呼び出す
				process03(rectGridXy, inFile, saveFile, checkInfoSrc);
			}
		} else {

			// 入力ファイルを得る
			String stringOpenCsv = csvCsvToCsvPatchJgdDialog.getOpenCsv();
			if((stringOpenCsv == null) || (stringOpenCsv.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			// 入力ファイルを得る
			File inFile = new File(stringOpenCsv);

			// 入力ファイルがなければ終了する
			if(inFile.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + stringOpenCsv + "]がありません");
				return;
			}

			// ファイルでなければ終了する
			if(inFile.isFile() == false) {
				appMediator.showWarningDialog("ファイル[" + stringOpenCsv + "]はファイルではありません");
				return;
			}

			// 出力ファイルを得る
			String stringSaveCsv = csvCsvToCsvPatchJgdDialog.getSaveCsv();
			if((stringSaveCsv == null) || (stringSaveCsv.length() == 0)) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}

			// 出力ファイルを得る
			File saveFile = new File(stringSaveCsv);

			// 処理の本体03を呼び出す
			process03(rectGridXy, inFile, saveFile, checkInfoSrc);
		}
	}

	/**
	 * 処理の本体03
	 * @param rectGridXy RectGridXy
	 * @param inFile 入力ファイル
	 * @param saveFile 出力ファイル
	 * @param checkInfoSrc 点検基準ファイルの保持クラスの参照
	 */
	private void process03(RectGridXY rectGridXy, File inFile, File saveFile, CheckInfo checkInfoSrc) {
		try {
			// Canonical paths catch the same file reached through different spellings; opening the
			// output first would truncate the input before it is read.
			if(inFile.getCanonicalFile().equals(saveFile.getCanonicalFile())) {
				landReport.report(Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() + "は入力ファイルと同じなので保存できません");
				return;
			}
			// FileOutputStream creates or truncates saveFile, and a failure here leads to the
			// "cannot open" warning below.
			FileOutputStream fos = new FileOutputStream(saveFile);
			PrintStream ps = new PrintStream(fos);

			// 処理の本体04を呼び出す
			int[] result = process04(rectGridXy, inFile, ps, checkInfoSrc);

			// The stream is closed before any delete so the file is no longer held open.
			ps.close();

			// If no point was shifted, for example when every point lies outside the grid, the
			// output file is removed and no save line is reported.
			if(result[0] == 0) {
				// 1つも修正するものがなかった場合は書き込んだファイルを削除する
				saveFile.delete();
			} else {
				// result[1] counts every line, including a header or non-numeric rows, so a file
				// with one header line and 10 shifted points reports 10 / 11 as "(一部)".
				String tail = (result[0] == result[1] ? " (全点)" : " (一部)");
				landReport.reportSave(saveFile, "XY座標を更新した点数=" + Fmt.insertComma(result[0]) + " / 全点数=" + Fmt.insertComma(result[1]) + tail);
				appMediator.showReportLastRow();
			}
		} catch(FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() + "を開くことができません");
		} catch(IOException ex) {
			landReport.report(Reportable.WARNING, "ファイル" + saveFile.getAbsolutePath() + "の保存で何らかの問題が発生しました");
		}
	}

	/**
	 * 処理の本体04
	 * @param rectGridXy RectGridXy
	 * @param file 入力ファイル
	 * @param ps 出力ファイル
	 * @param checkInfoSrc 点検基準ファイルの保持クラスの参照
	 * @return int[] 0=XY座標を修正した点数, 1=全点数
	 */
	private int[] process04(RectGridXY rectGridXy, File file, PrintStream ps, CheckInfo checkInfoSrc) {
		// 区切り文字
		String space = csvCsvToCsvPatchJgdDialog.isSeparatorCamma() ? "," : " ";

		// 座標列の番号を得る
		int indexX = csvCsvToCsvPatchJgdDialog.getColumnIndexX();
		// Both indices are used directly as array positions into the split fields, so 0 means the
		// first field.
		int indexY = csvCsvToCsvPatchJgdDialog.getColumnIndexY();

		// コメント行が有るか得る
		boolean hasComment = csvCsvToCsvPatchJgdDialog.hasCommentRow();

		// ファイルの大きさを得る
		measureCountAll = file.length();
		// Progress starts from zero against the file size in bytes, and the base class reads these
		// fields to show progress.
		measureCountCurrent = 0L;

		// 0=XY座標を修正した点数, 1=全点数
		int result[] = new int[2];
		result[0] = 0;
		result[1] = 0;

		try {
			// ファイルを開く
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);

			String line = null;
			int index = 0;
			// A one-element array lets process05 return its changed flag alongside the rewritten
			// string.
			boolean changed[] = new boolean[1];

			// ファイルを読み込む
			while((line = br.readLine()) != null) {
				// Adds two per line as an estimate for a CR LF ending, so with LF endings or
				// multibyte text the total drifts from file.length().
				measureCountCurrent += line.length() + 2;
				// 文字列を処理して書き込む
				String newLine = process05(rectGridXy, line, space, indexX, indexY, ((index == 0) && hasComment), changed);
				// println ends each output line with the platform line separator, whatever the
				// input used.
				ps.println(newLine);

				if(changed[0] == true) {
					// xy座標を修正した点数
					++result[0];
				}

				// 全点数
				++result[1];

				// Cancellation is checked after the current line is written, so the output keeps
				// the lines done so far and process03 still keeps or deletes the file based on the
				// partial counts.
				if(measureCanceled) break;

				// 行番号
				++index;
			}

			// ファイルを閉じる
			br.close();

			// レポートに出力する
			landReport.reportOpen(file, "行数=" + Fmt.insertComma(index));
		} catch(IOException ex) {
		}
		// The catch is empty, so on an IOException the counts gathered so far are returned and no
		// open report is written.
		return result;
	}

	/**
	 * 処理の本体05
	 * @param rectGridXy RectGridXy
	 * @param line 1行分の文字列
	 * @param space 区切り文字
	 * @param indexX X座標の項目index
	 * @param indexY Y座標の項目index
	 * @param hasComment コメント行は除くか、true=コメント行は除く
	 * @param changed xy座標を修正したか返す
	 * @return 文字列
	 */
	private String process05(RectGridXY rectGridXy, String line, String space, int indexX, int indexY, boolean hasComment, boolean[] changed) {
		// The flag array is reused across lines, so it is cleared on every call.
		changed[0] = false;

		// 文字と値に分離して配列に入れる
		String[] items = StringUtil.parseAnyToString(line, ", ");
		// A line that cannot be split is written as an empty line but is still counted in the
		// total.
		if(items == null) {
			return "";
		}

		// hasComment is true only for the first line when the comment-row option is on; that line,
		// and any line with too few fields, is rejoined unchanged.
		if((hasComment == false) && (items.length > indexX) && (items.length > indexY)) {
			String itemX = items[indexX];
			String itemY = items[indexY];
			if((itemX == null) || (itemX.length() <= 0) || (!StringUtil.isNumber(itemX))) {
				// Xが数値ではない
			} else if((itemY == null) || (itemY.length() <= 0) || (!StringUtil.isNumber(itemY))) {
				// Yが数値ではない
			} else {
				// データの数値を得る
				double dataX = StringUtil.parseDouble(itemX);
				double dataY = StringUtil.parseDouble(itemY);

				// 範囲判定する
				if(rectGridXy.isPointInside(dataX, dataY) == true) {
					// 格子のindexを得る
					int index0X = rectGridXy.getIndexX(dataX);
					// The returned indices select the cell's lower corner node (i, j); the other
					// corners are (i, j+1), (i+1, j) and (i+1, j+1).
					int index0Y = rectGridXy.getIndexY(dataY);

					// 4頂点のObjectを得る
					Object objectXy00 = rectGridXy.getTemporaryObject(index0X + 0, index0Y + 0);
					Object objectXy01 = rectGridXy.getTemporaryObject(index0X + 0, index0Y + 1);
					Object objectXy10 = rectGridXy.getTemporaryObject(index0X + 1, index0Y + 0);
					Object objectXy11 = rectGridXy.getTemporaryObject(index0X + 1, index0Y + 1);
					// If any corner node has no .out point, the point is left unshifted and the
					// case is only logged.
					if((objectXy00 == null) || (objectXy01 == null) || (objectXy10 == null) || (objectXy11 == null)) {
						Chk.wrt("CSVCsvToCsvPatchJgdAction::process05 object00 is null");
					} else {
						// .outの点を得る
						OUTFilePoint p00 = (OUTFilePoint)objectXy00;	// 00
						OUTFilePoint p01 = (OUTFilePoint)objectXy01;	// 01
						OUTFilePoint p10 = (OUTFilePoint)objectXy10;	// 10
						OUTFilePoint p11 = (OUTFilePoint)objectXy11;	// 11

						// 座標の変化量を求める
						// x の変化量 を 双一次(標準化)で求める
						boolean resultAlt = Geom3d.getAltitudeBilinear1(dataX, dataY, p00.getSrcX(), p00.getSrcY(), p00.getDstX() - p00.getSrcX(), p10.getSrcX(), p10.getSrcY(), p10.getDstX() - p10.getSrcX(), p11.getSrcX(), p11.getSrcY(), p11.getDstX() - p11.getSrcX(), p01.getSrcX(), p01.getSrcY(), p01.getDstX() - p01.getSrcX());
						// Corners are passed in the order 00, 10, 11, 01, and the interpolated
						// value is each node's shift dst minus src. A failure is only logged, and
						// subX is still taken afterwards.
						if(resultAlt == false) {
							Chk.wrt("CSVCsvToCsvPatchJgdAction::process05 fail calc x");
						}
						// The interpolation result comes back through the static Geom3d.elevation,
						// so it must be read before the next call overwrites it.
						double subX = Geom3d.elevation;

						// y の変化量 を 双一次(標準化)で求める
						resultAlt = Geom3d.getAltitudeBilinear1(dataX, dataY, p00.getSrcX(), p00.getSrcY(), p00.getDstY() - p00.getSrcY(), p10.getSrcX(), p10.getSrcY(), p10.getDstY() - p10.getSrcY(), p11.getSrcX(), p11.getSrcY(), p11.getDstY() - p11.getSrcY(), p01.getSrcX(), p01.getSrcY(), p01.getDstY() - p01.getSrcY());
						if(resultAlt == false) {
							Chk.wrt("CSVCsvToCsvPatchJgdAction::process05 fail calc y");
						}
						double subY = Geom3d.elevation;

						// 変化後の座標を得る
						double newX = dataX + subX;
						// For example, dataX 100.0 with an interpolated shift of 0.25 becomes
						// 100.25, which is then written with five decimal places.
						double newY = dataY + subY;

						// 文字列にする
						String dataXStr = Fmt.fmt(newX, DECIMAL_PLACE_5);
						String dataYStr = Fmt.fmt(newY, DECIMAL_PLACE_5);

						// 新しい座標を配列に入れる
						items[indexX] = dataXStr;
						// Only these two fields are replaced; every other field keeps its original
						// text.
						items[indexY] = dataYStr;

						// 座標を修正した
						changed[0] = true;
					}
				}
			}
		}

		// 文字列の配列がnullの場合は空文字
		for(int i = 0 ; i < items.length ; ++i) {
			// Null fields become empty strings so the join does not write "null".
			if(items[i] == null) {
				items[i] = "";
			}
		}

		// 1行の文字列にする
		String newLine = "" + items[0];
		for(int i = 1 ; i < items.length ; ++i) {
			newLine += space + items[i];
		}

		// 改変後の文字列を返す
		return newLine;
	}

}
