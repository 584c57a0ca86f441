/*
 * Copies, from each file in an input folder whose extension matches the chosen format, the lines
 * whose two coordinate columns fall inside a rectangle, writing the result under the same file
 * name into an output folder. processDialog checks the license, shows the reused dialog and
 * validates the folders and matching files; process00 then runs process01, which repeats those
 * checks, builds the rectangle from the dialog's center and size and passes the file list to
 * extractAll. extractAll calls extractFile per file, which opens the output and lets extractPoints
 * filter the lines. The dialog field is read throughout, so processDialog must have created it
 * first, and the inherited cancel flag stops both the line loop and the file loop.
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

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * CSVから矩形内の点を取り出すアクション。
 */
public class CSVCsvToPartCsvAction extends WelraTroAction {

	/** SerialVersionUID */
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVから矩形内の点を取り出す";

	/** ダイアログ */
	private CSVCsvToPartCsvDialog csvCsvToPartCsvDialog;

	/**
	 * CSV ⇒ CSV 矩形の範囲のデータの取り出しアクション
	 *
	 * @param hasLicense 保存可能かどうかのライセンス
	 * @param appMediator アプリとの仲介者
	 */
	public CSVCsvToPartCsvAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * ダイアログ処理
	 *
	 * @return OKの場合はtrue
	 */
	@Override
	public boolean processDialog() {
		// ライセンスを確認する
		if (!hasLicense) {
			// When the license is found, true is stored in the field, so later runs skip this
			// check; without it the user may still go on after confirming the warning.
			if (AppOpt.isLicenseOK()) {
				// ライセンスＯＫ
				hasLicense = true;
			} else {
				// ライセンスＮＧ
				if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存されません")) {
					return false;
				}
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		String title = MENU_NAME;

		// The dialog is built, packed and centered only on first use; later runs just
		// re-initialize the same instance, so its fields keep serving process01 and extractPoints
		// after it closes.
		if (csvCsvToPartCsvDialog == null) {
			csvCsvToPartCsvDialog = new CSVCsvToPartCsvDialog(title, appMediator);
			csvCsvToPartCsvDialog.initialize();
			csvCsvToPartCsvDialog.pack();
			csvCsvToPartCsvDialog.setLocationToCenter(landFrame);
		} else {
			csvCsvToPartCsvDialog.initialize();
		}

		csvCsvToPartCsvDialog.setVisible(true);
		if (!csvCsvToPartCsvDialog.isOK()) {
			return false;
		}

		// The report panel and status bar are reset only after the user pressed OK, before any
		// validation warning can appear.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// 指定値を確認する

		// 入力フォルダ
		String fileOpenPoint = csvCsvToPartCsvDialog.getFolderOpenPoint();
		if (fileOpenPoint == null || fileOpenPoint.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		// 入力フォルダの確認
		File folder = new File(fileOpenPoint);
		if (!folder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + fileOpenPoint + "]がありません");
			return false;
		}
		if (!folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + fileOpenPoint + "]はフォルダではありません");
			return false;
		}

		// 入力ファイルの確認
		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + fileOpenPoint + "]にファイルがありません");
			return false;
		}

		String folderSavePoint = csvCsvToPartCsvDialog.getFolderSavePoint();
		if (folderSavePoint == null || folderSavePoint.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}

		// 出力フォルダの確認
		File folderSave = new File(folderSavePoint);
		if (!folderSave.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderSavePoint + "]がありません");
			return false;
		}
		if (!folderSave.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderSavePoint + "]はフォルダではありません");
			return false;
		}

		// The checks run in sequence and each later match overrides the earlier one, so if several
		// formats report true, dat wins; if none does, csv is kept as the default.
		String extent = "csv";
		if (csvCsvToPartCsvDialog.isFormatCsv()) {
			extent = "csv";
		}
		if (csvCsvToPartCsvDialog.isFormatTxt()) {
			extent = "txt";
		}
		if (csvCsvToPartCsvDialog.isFormatDat()) {
			extent = "dat";
		}

		// files.length is only an upper bound for the capacity, since files whose extension
		// differs are skipped.
		ArrayList<File> arrayList = new ArrayList<File>(files.length);
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.isSameExtension(files[i].getName(), extent)) {
				arrayList.add(files[i]);
			}
		}
		if (arrayList.isEmpty()) {
			appMediator.showWarningDialog(
					"フォルダ[" + fileOpenPoint + "]には拡張子" + extent + "のファイルがありません");
			return false;
		}

		return true;
	}

	/**
	 * アクション処理
	 *
	 * @return OKの場合はtrue
	 */
	@Override
	public boolean process00(CheckInfo catCheckInfo, CheckInfo propCheckInfo,
			Rect3d bounds) {

		// The result of process01 is not passed on; true is returned even when a validation
		// warning ended the run.
		process01(catCheckInfo, propCheckInfo, bounds);

		return true;
	}

	/**
	 * 抽出処理
	 *
	 * @param catCheckInfo 分類チェック情報
	 * @param propCheckInfo 属性チェック情報
	 * @param bounds 矩形
	 */
	public void process01(CheckInfo catCheckInfo, CheckInfo propCheckInfo,
			Rect3d bounds) {
		// 指定値を確認する

		// 入力フォルダ
		String fileOpenPoint = csvCsvToPartCsvDialog.getFolderOpenPoint();
		if (fileOpenPoint == null || fileOpenPoint.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		// 入力フォルダの確認
		File folder = new File(fileOpenPoint);
		if (!folder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + fileOpenPoint + "]がありません");
			return;
		}
		if (!folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + fileOpenPoint + "]はフォルダではありません");
			return;
		}

		// 入力ファイルの確認
		File[] files = folder.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + fileOpenPoint + "]にファイルがありません");
			return;
		}
		// Validation repeats processDialog's checks because the folders are read again from the
		// dialog here, and each failure ends the run with a warning before any file is written.
		landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());

		double xOrigin = csvCsvToPartCsvDialog.getCenterCoordX();
		double yOrigin = csvCsvToPartCsvDialog.getCenterCoordY();
		double xSpace = csvCsvToPartCsvDialog.getRectangleWidth();
		double ySpace = csvCsvToPartCsvDialog.getRectangleHeight();
		landReport.report(Reportable.REPORT, "矩形の中心　測量X　数学Y　南北方向　単位はメートル = " + yOrigin);
		landReport.report(Reportable.REPORT, "矩形の中心　測量Y　数学X　東西方向　単位はメートル = " + xOrigin);
		landReport.report(Reportable.REPORT, "矩形の幅　単位はメートル = " + xSpace);
		landReport.report(Reportable.REPORT, "矩形の高さ　単位はメートル = " + ySpace);

		// The rectangle is centered on the given point, e.g. center X 100 with width 20 gives the
		// span 90 to 110, and center Y 50 with height 10 gives 45 to 55.
		Rect2d rectangle = new Rect2d(
				xOrigin - xSpace / 2, yOrigin - ySpace / 2,
				xOrigin + xSpace / 2, yOrigin + ySpace / 2);

		String folderSavePoint = csvCsvToPartCsvDialog.getFolderSavePoint();
		if (folderSavePoint == null || folderSavePoint.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}

		// 出力フォルダの確認
		File folderSave = new File(folderSavePoint);
		if (!folderSave.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folderSavePoint + "]がありません");
			return;
		}
		if (!folderSave.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folderSavePoint + "]はフォルダではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + folderSave.getAbsolutePath());

		String extent = "csv";
		if (csvCsvToPartCsvDialog.isFormatCsv()) {
			extent = "csv";
		}
		if (csvCsvToPartCsvDialog.isFormatTxt()) {
			extent = "txt";
		}
		if (csvCsvToPartCsvDialog.isFormatDat()) {
			extent = "dat";
		}

		ArrayList<File> arrayList = new ArrayList<File>(files.length);
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.isSameExtension(files[i].getName(), extent)) {
				arrayList.add(files[i]);
			}
		}
		if (arrayList.isEmpty()) {
			appMediator.showWarningDialog(
					"フォルダ[" + fileOpenPoint + "]には拡張子" + extent + "のファイルがありません");
			return;
		}

		// 矩形の範囲のデータの取り出しを実行する。
		Object[] tmpFiles = arrayList.toArray();
		File[] inFiles = new File[tmpFiles.length];
		System.arraycopy(tmpFiles, 0, inFiles, 0, tmpFiles.length);

		extractAll(inFiles, rectangle, folderSave, catCheckInfo);

		return;
	}

	/**
	 * CSV ⇒ CSV 矩形の範囲のデータの取り出しアクション
	 *
	 * @param inFiles CSVファイル 群
	 * @param rectangle 読み込み範囲矩形
	 * @param outFolder 出力フォルダ
	 * @param catCheckInfo 関連値のチェック情報
	 */
	private void extractAll(File[] inFiles, Rect2d rectangle,
			File outFolder, CheckInfo catCheckInfo) {

		for (int i = 0; i < inFiles.length; i++) {
			extractFile(inFiles[i], rectangle, outFolder, catCheckInfo);
			// The flag is checked after each whole file, so a file cancelled part way still goes
			// through extractFile's keep-or-delete step first.
			if (measureCanceled) {
				// キャンセルが指定された
				break;
			}
		}
	}

	/**
	 * ファイル一つ処理する
	 *
	 * @param inFile CSVファイル
	 * @param rectangle 読み込み範囲矩形
	 * @param outFolder 出力フォルダ
	 * @param catCheckInfo 関連値のチェック情報
	 * @return 処理を完了した場合はtrue
	 */
	private boolean extractFile(File inFile, Rect2d rectangle,
			File outFolder, CheckInfo catCheckInfo) {

		// The output keeps the input's file name, so an existing file of that name in the output
		// folder is replaced.
		File outFile = new File(outFolder ,inFile.getName());
		try {
			FileOutputStream fileOutput = new FileOutputStream(outFile);
			PrintStream writer = new PrintStream(fileOutput);

			int allCount = extractPoints(inFile, rectangle, writer, catCheckInfo);
			writer.close();

			// The header line is not counted, so a file with only a header, or with no points
			// inside, leaves no output file.
			if (allCount == 0) {
				// 0が返って来た場合は点なしという意味なので削除する。
				outFile.delete();
			} else {
				landReport.report(Reportable.GOODNEWS,
						outFile.getAbsolutePath() + " 保存しました。点数=" + allCount);
			}
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "ファイル" + outFile.getAbsolutePath() + "を開くことができません");
			return false;
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, "ファイル" + outFile.getAbsolutePath() + "の保存で何らかの問題が発生しました");
			return false;
		}

		return true;
	}

	/**
	 * ファイル内のデータを処理する。
	 *
	 * @param inFile CSVファイル
	 * @param rectangle 読み込み範囲矩形
	 * @param writer 出力ライター
	 * @param catCheckInfo 関連値のチェック情報
	 * @return 矩形内として書き出した点の数
	 */
	private int extractPoints(File inFile, Rect2d rectangle,
			PrintStream writer, CheckInfo catCheckInfo) {

		int columnIndexXYX = csvCsvToPartCsvDialog.getColumnIndexXYX();
		int columnIndexXYY = csvCsvToPartCsvDialog.getColumnIndexXYY();
		// A row is tested only when it has more fields than the larger index, e.g. indices 1 and 2
		// need at least 3 fields; shorter rows are skipped without a warning.
		int maxColumn = Math.max(columnIndexXYX, columnIndexXYY);

		// The file size in bytes sets the total, and each line read adds its length plus two for a
		// CR LF ending to the current count.
		measureCountAll = inFile.length();
		measureCountCurrent = 0;
		int allCount = 0;

		try {
			// ファイル読み込み用
			FileReader fileInput = new FileReader(inFile);
			BufferedReader reader = new BufferedReader(fileInput);

			String nowData = "";
			// When the dialog says there is a header, the first line is copied to the output
			// without a coordinate test.
			if (csvCsvToPartCsvDialog.hasHeader()) {
				// 先頭行がある場合は、無条件に取り出しデータに含める。
				nowData = reader.readLine();
				writer.println(nowData);
			}

			// 1行読み込む
			while ((nowData = reader.readLine()) != null) {
				measureCountCurrent += nowData.length() + 2;

				ArrayList<String> arrayList =
						StringUtil.parseAny(nowData, ", ");
				String geoCoordX, geoCoordY;
				if (arrayList.size() > maxColumn) {
					// このデータ行は大きいほうの列まで含まれている
					// 測量座標は、CSVの行では南北が先
					geoCoordY = arrayList.get(columnIndexXYY);
					geoCoordX = arrayList.get(columnIndexXYX);
					// The value from the XYY column is passed as the first coordinate and the
					// value from the XYX column as the second; isInsideOn keeps points that lie
					// exactly on the edge.
					if (rectangle.isInsideOn( // 境界値は含む
							StringUtil.parseDouble(geoCoordY),
							StringUtil.parseDouble(geoCoordX))) {
						// 矩形に含まれる場合
						writer.println(nowData);
						allCount++;
					}
				}

				// Cancel is checked after every line, so the output keeps the lines written up to
				// that point.
				if (measureCanceled) {
					// キャンセルが指定された
					break;
				}
			}
			reader.close();

		} catch (IOException e) {
		}

		// A read error ends the loop, and the count of lines written before it is still returned.
		return allCount;
	}
}
