/*
 * Compares the points of a target CSV file, or of every file with the chosen extension in a target
 * folder, against a reference file of the same name. createKey turns each line into a text key of
 * X, Y and Z at three decimals, optionally followed by the fifth column. Reference keys go into a
 * set. Each target line whose key is absent goes to the difference output, and each whose key is
 * present goes to the optional same output. The dialog is built once and reused, and process01
 * reads its settings on every run.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVとCSVを比較する処理クラス<br>
 * 対象のポイントファイルの各行を参照のポイントファイル(同じ名前、同じフォーマット)と比較し、
 * 指定された列が異なる行と参照には無い行、それ以外の行を別の出力フォルダに保存する。
 */
public class CSVCompareToCsv0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVとCSVを比較";

	/** 座標を比較する小数点以下の桁数 (ミリメートル) */
	private static final int DECIMAL_PLACE = 3;

	/** 「地表面属性コード」の列 (5列目) */
	static final int COLUMN_INDEX_ID = 4;

	/** ダイアログ */
	private CSVCompareToCsv0Dialog csvCompareToCsv0Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスの有無
	 * @param appMediator AppMediator
	 */
	public CSVCompareToCsv0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) hasLicense = true;

		LandFrame landFrame = appMediator.getLandFrame();
		// Built once and reused, so the fields keep their values between runs; later calls only
		// clear the OK flag.
		if (csvCompareToCsv0Dialog == null) {
			csvCompareToCsv0Dialog = new CSVCompareToCsv0Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			csvCompareToCsv0Dialog.initialize();
			csvCompareToCsv0Dialog.pack();
			csvCompareToCsv0Dialog.setLocationToCenter(landFrame);
		} else {
			csvCompareToCsv0Dialog.initialize();
		}
		csvCompareToCsv0Dialog.setVisible(true);
		return csvCompareToCsv0Dialog.isOK();
	}

	/**
	 * バッチ処理のためにダイアログの設定を読み込む (表示しない)
	 * @param iniFile バッチ処理の設定ファイル
	 * @param reportable レポート
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		if (AppOpt.isLicenseOK()) hasLicense = true;

		if (csvCompareToCsv0Dialog == null) {
			csvCompareToCsv0Dialog = new CSVCompareToCsv0Dialog(MENU_NAME, Util.getClassName(), iniFile, appMediator);
			csvCompareToCsv0Dialog.initialize();
			csvCompareToCsv0Dialog.pack();
			csvCompareToCsv0Dialog.setLocationToCenter(appMediator.getLandFrame());
		} else {
			// An existing dialog reloads its controls from the batch settings file, then has its
			// flag cleared.
			csvCompareToCsv0Dialog.updateIni(true, iniFile);
			csvCompareToCsv0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d rect3d) {
		if (!hasLicense) {
			// Only a warning; the comparison still runs without a license.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process01();
		return true;
	}

	/**
	 * 入力と出力を確かめて比較する
	 */
	private void process01() {
		boolean withId = csvCompareToCsv0Dialog.isProcessCompareXyzID();
		landReport.report(Reportable.REPORT, withId ? "比較 = XYZ座標と5列目の地表面属性コード" : "比較 = XYZ座標のみ");

		File saveDiffFolder = new File(csvCompareToCsv0Dialog.getSaveCsvDiff());
		if (!saveDiffFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveDiffFolder.getAbsolutePath() + "]がありません");
			return;
		}
		File saveSameFolder = null;
		String saveSame = csvCompareToCsv0Dialog.getSaveCsvSame();
		// The same-rows folder is optional: a null or empty path means those rows are not written
		// anywhere.
		if (saveSame != null && saveSame.length() > 0) {
			saveSameFolder = new File(saveSame);
			if (!saveSameFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveSameFolder.getAbsolutePath() + "]がありません");
				return;
			}
		}

		File target = new File(csvCompareToCsv0Dialog.getOpenCsvTarget());
		File refer = new File(csvCompareToCsv0Dialog.getOpenCsvRefer());
		if (csvCompareToCsv0Dialog.isFileOrFolderFile()) {
			if (!target.isFile()) {
				appMediator.showWarningDialog(target.getAbsolutePath() + "がありません");
				return;
			}
			if (!refer.isFile()) {
				appMediator.showWarningDialog(refer.getAbsolutePath() + "がありません");
				return;
			}
			compareFile(target, refer, saveDiffFolder, saveSameFolder, withId);
			return;
		}

		if (!target.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + target.getAbsolutePath() + "]がありません");
			return;
		}
		if (!refer.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + refer.getAbsolutePath() + "]がありません");
			return;
		}
		String extension = "csv";
		if (csvCompareToCsv0Dialog.isFormatTxt()) extension = "txt";
		if (csvCompareToCsv0Dialog.isFormatDat()) extension = "dat";
		File[] files = target.listFiles();
		ArrayList<File> list = new ArrayList<File>();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile() && StringUtil.isSameExtension(files[i].getName(), extension)) {
					list.add(files[i]);
				}
			}
		}
		if (list.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + target.getAbsolutePath() + "]には拡張子" + extension + "のファイルがありません");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			measureString0 = (i + 1) + " / " + list.size() + " " + list.get(i).getName();
			// 参照に同じ名前のファイルが無い場合、対象の全部の点が「参照には無い行」になる
			File referFile = new File(refer, list.get(i).getName());
			// A missing reference is passed on as null, which compareFile treats as an empty key
			// set.
			if (!referFile.isFile()) {
				landReport.report(Reportable.WARNING, referFile.getAbsolutePath() + "がありません");
				referFile = null;
			}
			compareFile(list.get(i), referFile, saveDiffFolder, saveSameFolder, withId);
			// Cancel stops the loop after the current file, which may itself have been cut short.
			if (measureCanceled) break;
			appMediator.showReportLastRow();
		}
	}

	/**
	 * 1ファイルを比較して保存する
	 * @param target 対象のファイル
	 * @param refer 参照のファイル (null の場合は空)
	 * @param saveDiffFolder 異なる行の出力フォルダ
	 * @param saveSameFolder それ以外の行の出力フォルダ (null の場合は出力しない)
	 * @param withId 5列目も比較する場合true
	 */
	private void compareFile(File target, File refer, File saveDiffFolder, File saveSameFolder, boolean withId) {
		int colX = csvCompareToCsv0Dialog.getColumnIndexMathX();
		int colY = csvCompareToCsv0Dialog.getColumnIndexMathY();
		int colZ = csvCompareToCsv0Dialog.getColumnIndexMathZ();

		// Only keys are stored, so duplicate reference lines count once in the reported point
		// number.
		HashSet<String> referKeys = new HashSet<String>();
		if (refer != null) {
			try (BufferedReader reader = new BufferedReader(new FileReader(refer))) {
				String line;
				while ((line = reader.readLine()) != null) {
					String key = createKey(line, colX, colY, colZ, withId);
					if (key != null) {
						referKeys.add(key);
					}
				}
			} catch (IOException e) {
				landReport.report(Reportable.WARNING, refer.getAbsolutePath() + "を読み込めません");
				// A read failure skips this target entirely, and no output file is written for it.
				return;
			}
			landReport.reportOpen(refer, "点数=" + Fmt.insertComma(referKeys.size()));
		}

		File saveDiff = new File(saveDiffFolder, target.getName());
		File saveSame = (saveSameFolder == null) ? null : new File(saveSameFolder, target.getName());
		int countDiff = 0;
		int countSame = 0;
		measureCountAll = target.length();
		measureCountCurrent = 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(target));
				PrintStream psDiff = new PrintStream(new FileOutputStream(saveDiff));
				PrintStream psSame = (saveSame == null) ? null : new PrintStream(new FileOutputStream(saveSame))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Progress is measured against target.length() in bytes, adding the line length
				// plus two for its terminator.
				measureCountCurrent += line.length() + 2;
				String key = createKey(line, colX, colY, colZ, withId);
				if (key == null) {
					// 座標の読めない行(見出しなど)は両方にそのまま出力する
					psDiff.println(line);
					if (psSame != null) psSame.println(line);
				} else if (referKeys.contains(key)) {
					if (psSame != null) psSame.println(line);
					countSame++;
				} else {
					psDiff.println(line);
					countDiff++;
				}
				// A cancelled file keeps the lines already written to both outputs.
				if (measureCanceled) break;
			}
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, saveDiff.getAbsolutePath() + "の保存でエラーが発生しました");
			return;
		}
		landReport.reportSave(saveDiff, "異なる点数=" + Fmt.insertComma(countDiff));
		if (saveSame != null) {
			landReport.reportSave(saveSame, "同じ点数=" + Fmt.insertComma(countSame));
		}
	}

	/**
	 * 比較に使う行のキーを作る (XYZはミリメートルまで、区切りはカンマ、空白、タブ)
	 * @param line 行
	 * @param colX X列 (0から)
	 * @param colY Y列 (0から)
	 * @param colZ Z列 (0から)
	 * @param withId 5列目(地表面属性コード)もキーに含める場合true
	 * @return キー、座標の読めない行は null
	 */
	static String createKey(String line, int colX, int colY, int colZ, boolean withId) {
		String[] items = StringUtil.parseAnyToString(line, ", \t");
		if (items == null) {
			return null;
		}
		// With columns 0, 1 and 2 and withId, colMax becomes 4, so a line needs at least five
		// items or it gets no key.
		int colMax = Math.max(colX, Math.max(colY, colZ));
		if (withId) {
			colMax = Math.max(colMax, COLUMN_INDEX_ID);
		}
		// A negative index, such as the -1 a combo box gives with nothing selected, also yields no
		// key.
		if (colX < 0 || colY < 0 || colZ < 0 || items.length <= colMax) {
			return null;
		}
		if (!StringUtil.isNumber(items[colX]) || !StringUtil.isNumber(items[colY]) || !StringUtil.isNumber(items[colZ])) {
			return null;
		}
		// For items 100.1234, 200.5, 3 and a code A, the key is the three values formatted by
		// Fmt.fmt at three decimals, joined by commas, then ",A" when withId is set.
		String key = Fmt.fmt(StringUtil.parseDouble(items[colX]), DECIMAL_PLACE) + ","
				+ Fmt.fmt(StringUtil.parseDouble(items[colY]), DECIMAL_PLACE) + ","
				+ Fmt.fmt(StringUtil.parseDouble(items[colZ]), DECIMAL_PLACE);
		if (withId) {
			// The code column is compared as raw text, not as a number.
			key += "," + items[COLUMN_INDEX_ID];
		}
		return key;
	}
}
