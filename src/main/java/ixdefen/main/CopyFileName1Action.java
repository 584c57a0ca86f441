/*
 * Copies files whose base names match the text strings of DXF drawings. process01 reads the DXF
 * texts through getTextNames into a map keyed by lowercase name, and findFiles walks the source
 * folder to collect matching files while recording which names it found. Each collected file is
 * then copied by processCopy into the destination folder without overwriting anything already
 * there. Names that were never found are reported and can also be written to a CSV by saveLog.
 * processDialog or processDialogForBatch must create the dialog before process00 runs, because
 * process01 reads every setting from it.
 */
package ixdefen.main;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ファイルをコピー(DXFのテキストでファイル名を指定)
 * DXFのテキストの文字列をファイル名(拡張子を除く)とし、コピー元のフォルダ(子フォルダ以下も可)にある
 * そのファイル名で指定した拡張子のファイルを、コピー先のフォルダにコピーする。
 * テキストの名前のファイルが見つからないものはレポートし、ログのCSVに出力する。
 */
public class CopyFileName1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ファイルをコピー(DXFのテキストでファイル名を指定)";

	/**
	 * Created on the first dialog call and reused afterwards, so settings carry over between runs;
	 * process01 uses it without a null check.
	 */
	private CopyFileName1Dialog copyFileName1Dialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがある場合true
	 * @param appMediator AppMediator
	 */
	public CopyFileName1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	/**
	 * Only ever raises hasLicense to true; a failed check leaves the value passed to the
	 * constructor in place.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		// Packing and centering happen once; later calls only reset the OK flag through initialize
		// before showing the same dialog again.
		if (copyFileName1Dialog == null) {
			copyFileName1Dialog = new CopyFileName1Dialog(MENU_NAME, Util.getClassName(), null, appMediator);
			copyFileName1Dialog.initialize();
			copyFileName1Dialog.pack();
			copyFileName1Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileName1Dialog.initialize();
		}
		copyFileName1Dialog.setVisible(true);
		return copyFileName1Dialog.isOK();
	}

	/**
	 * バッチ実行用。設定ファイルからダイアログの値を読む
	 * @param fileBatch 設定ファイル
	 * @param report レポート
	 */
	public void processDialogForBatch(File fileBatch, Reportable report) {
		processCheckLicense();
		LandFrame landFrame = appMediator.getLandFrame();
		// In batch mode the dialog is never shown: the first call builds it from fileBatch, and
		// later calls re-read fileBatch with updateIni(true, ...) so each batch step gets its own
		// settings.
		if (copyFileName1Dialog == null) {
			copyFileName1Dialog = new CopyFileName1Dialog(MENU_NAME, Util.getClassName(), fileBatch, appMediator);
			copyFileName1Dialog.initialize();
			copyFileName1Dialog.pack();
			copyFileName1Dialog.setLocationToCenter(landFrame);
		} else {
			copyFileName1Dialog.updateIni(true, fileBatch);
			copyFileName1Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		process01();
		return true;
	}

	private void process01() {
		File folderFrom = new File(copyFileName1Dialog.getOpenAny());
		if (!folderFrom.isDirectory()) {
			landReport.report(Reportable.WARNING, "コピー元のフォルダ[" + folderFrom.getAbsolutePath() + "]がありません");
			return;
		}
		landReport.report(Reportable.REPORT, "コピー元のフォルダ " + folderFrom.getAbsolutePath());
		// When copying is off, the run only checks which names have files, so the destination
		// folder is neither validated nor used.
		boolean isCopy = copyFileName1Dialog.isProcessCopy();
		File folderTo = new File(copyFileName1Dialog.getSaveAny());
		if (isCopy) {
			if (!folderTo.isDirectory()) {
				landReport.report(Reportable.WARNING, "コピー先のフォルダ[" + folderTo.getAbsolutePath() + "]がありません");
				return;
			}
			landReport.report(Reportable.REPORT, "コピー先のフォルダ " + folderTo.getAbsolutePath());
		}
		// null stands for every extension; it stays null only when the whole-extension option is
		// chosen, and hasExtension then accepts any file.
		String[] extensions = null;
		if (!copyFileName1Dialog.isExtensionWhole()) {
			extensions = copyFileName1Dialog.getExtension();
			if (extensions == null) {
				landReport.report(Reportable.WARNING, "拡張子が指定されていません");
				return;
			}
		}
		landReport.report(Reportable.REPORT, "拡張子 " + (extensions == null ? "全て" : String.join(", ", extensions)));

		// DXFのテキスト (小文字の名前 → {テキスト, DXFファイル名})
		File fileDxf = new File(copyFileName1Dialog.getOpenDxf());
		DXFData[] dxfDataArray = DXFReaderUtil.readDxfFile(copyFileName1Dialog.isFileOrFolderFile(), fileDxf,
				landReport, null);
		if (dxfDataArray == null) {
			landReport.report(Reportable.WARNING, "DXFファイル[" + fileDxf.getAbsolutePath() + "]が読めません");
			return;
		}
		// Keys are lowercased so the file search ignores case, while each value keeps the original
		// text and DXF file name for messages and the CSV.
		LinkedHashMap<String, String[]> names = getTextNames(dxfDataArray);
		landReport.report(Reportable.REPORT, "DXFのテキストの数(重複を除く) = " + names.size());
		if (names.isEmpty()) {
			return;
		}

		HashSet<String> found = new HashSet<String>();
		ArrayList<File> files = new ArrayList<File>();
		// found and files are filled as side effects. A name is added to found only when a file
		// matches both the name and the extension, so a name present only with another extension
		// still counts as missing.
		findFiles(folderFrom, copyFileName1Dialog.isChildFolder(), names.keySet(), extensions, found, files);
		landReport.report(Reportable.REPORT, "コピーするファイルの数 = " + files.size());

		if (isCopy) {
			int countCopy = 0;
			measureCountAll = files.size();
			// measureCanceled is checked after each copy, so cancelling stops before the next file
			// and the final count includes only files actually copied.
			for (int i = 0; i < files.size(); i++) {
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + files.size() + " " + files.get(i).getName();
				// Files are copied flat under their own name, so two matches with the same name in
				// different subfolders collide, and processCopy skips the second one as already
				// existing.
				if (processCopy(files.get(i), new File(folderTo, files.get(i).getName()))) {
					countCopy++;
				}
				if (measureCanceled) {
					break;
				}
			}
			landReport.report(Reportable.REPORT, "コピーしたファイル数 = " + countCopy);
		}

		// 見つからないテキスト
		ArrayList<String[]> missing = new ArrayList<String[]>();
		// Iterating the LinkedHashMap reports missing names in the order the texts first appeared
		// in the DXF data.
		for (Map.Entry<String, String[]> entry : names.entrySet()) {
			if (!found.contains(entry.getKey())) {
				missing.add(entry.getValue());
				landReport.report(Reportable.WARNING, "ファイルがありません 「" + entry.getValue()[0] + "」 (" + entry.getValue()[1] + ")");
			}
		}
		landReport.report(Reportable.REPORT, "ファイルが見つからないテキストの数 = " + missing.size());
		String saveCsvLog = copyFileName1Dialog.getSaveCsvLog();
		// A null or empty log path skips the CSV, while the missing names are still written to the
		// report.
		if (saveCsvLog != null && saveCsvLog.length() > 0) {
			saveLog(new File(saveCsvLog), missing);
		}
	}

	/**
	 * DXFのテキストの文字列(前後の空白を除く)を集める
	 * @param dxfDataArray DXF
	 * @return 小文字にした文字列 → {文字列, DXFファイル名} (最初に現れた順)
	 */
	static LinkedHashMap<String, String[]> getTextNames(DXFData[] dxfDataArray) {
		// Texts that differ only in case collapse to one entry that keeps the first spelling and
		// file. For example, " A01 " in one.dxf and "a01" in two.dxf give the single entry a01 →
		// {A01, one.dxf}. Deleted, null and blank texts are skipped, and a DXF without a text
		// array adds nothing.
		LinkedHashMap<String, String[]> names = new LinkedHashMap<String, String[]>();
		for (int i = 0; i < dxfDataArray.length; i++) {
			DXFText[] texts = dxfDataArray[i].getTextArray();
			if (texts == null) {
				continue;
			}
			for (int j = 0; j < texts.length; j++) {
				String string = texts[j].getString();
				if (texts[j].isDeleted() || string == null || string.trim().length() == 0) {
					continue;
				}
				string = string.trim();
				String key = string.toLowerCase();
				if (!names.containsKey(key)) {
					names.put(key, new String[] { string, dxfDataArray[i].getFileName() });
				}
			}
		}
		return names;
	}

	/**
	 * 名前(拡張子を除く、大文字小文字は区別しない)が names にあり、拡張子が extensions にあるファイルを探す
	 * @param folder フォルダ
	 * @param isChildFolder 子フォルダ以下も探す場合true
	 * @param names 小文字の名前
	 * @param extensions 拡張子 (null なら全て)
	 * @param found 見つかった名前を加える
	 * @param files 見つかったファイルを加える
	 */
	static void findFiles(File folder, boolean isChildFolder, Set<String> names, String[] extensions,
			HashSet<String> found, ArrayList<File> files) {
		// listFiles returns null when the folder can't be listed, which simply ends this branch of
		// the search.
		File[] list = folder.listFiles();
		if (list == null) {
			return;
		}
		// Sorting by path makes the order of files, and so the order of copying and progress, the
		// same on every run.
		Arrays.sort(list);
		for (int i = 0; i < list.length; i++) {
			if (list[i].isDirectory()) {
				// Subfolders are searched depth-first, at their place in the sorted listing, only
				// when isChildFolder is set; otherwise they are skipped.
				if (isChildFolder) {
					findFiles(list[i], true, names, extensions, found, files);
				}
				continue;
			}
			String name = list[i].getName();
			String body = StringUtil.getBodyName(name).toLowerCase();
			// The base name is matched case-insensitively against the lowercase keys; for example,
			// A01.dwg matches the key a01 when dwg is among the extensions or extensions is null.
			if (!names.contains(body) || !hasExtension(name, extensions)) {
				continue;
			}
			found.add(body);
			files.add(list[i]);
		}
	}

	/** 拡張子が extensions のどれかか (extensions が null なら全て) */
	private static boolean hasExtension(String name, String[] extensions) {
		// Returns on the first matching extension; an empty array matches nothing.
		if (extensions == null) {
			return true;
		}
		for (int i = 0; i < extensions.length; i++) {
			if (StringUtil.isSameExtension(name, extensions[i])) {
				return true;
			}
		}
		return false;
	}

	/** コピーする。同じ名前のファイルが既にあれば上書きしない */
	private boolean processCopy(File fileFrom, File fileTo) {
		// Refusing to overwrite keeps intact a file copied earlier in the same run or one already
		// in the destination; the skip is reported and is not counted.
		if (fileTo.exists()) {
			landReport.report(Reportable.WARNING, fileTo.getAbsolutePath() + " は既にあるのでコピーしません");
			return false;
		}
		boolean isOk;
		if (copyFileName1Dialog.isCommandDos()) {
			// A zero return from copyFileCmd is taken as success.
			isOk = (Util.copyFileCmd(fileFrom, fileTo) == 0);
		} else {
			isOk = Util.copyFileStream(fileFrom.getAbsolutePath(), fileTo.getAbsolutePath());
		}
		if (!isOk) {
			landReport.report(Reportable.WARNING, fileFrom.getAbsolutePath() + " のコピーに失敗しました");
			return false;
		}
		landReport.report(Reportable.SEPARATOR, "コピー " + fileFrom.getAbsolutePath() + " -> " + fileTo.getAbsolutePath());
		return true;
	}

	/** 見つからないテキストをCSVに保存する */
	private void saveLog(File file, ArrayList<String[]> missing) {
		// try-with-resources closes the stream when the block ends; an unopenable path is
		// reported, and reportSave is skipped.
		try (PrintStream ps = new PrintStream(file)) {
			ps.println("DXFのテキスト,DXFファイル");
			for (String[] row : missing) {
				ps.println(csvCell(row[0]) + "," + csvCell(row[1]));
			}
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " を保存のため開くことができません");
			return;
		}
		landReport.reportSave(file);
	}

	private static String csvCell(String value) {
		// Cells containing a comma or double quote are wrapped in quotes with inner quotes
		// doubled, so a,"b" becomes "a,""b"""; null becomes an empty cell.
		if (value == null) {
			return "";
		}
		return (value.indexOf(',') >= 0 || value.indexOf('"') >= 0) ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
	}
}
