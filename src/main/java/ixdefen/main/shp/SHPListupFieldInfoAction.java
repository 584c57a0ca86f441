/*
 * Writes a CSV that lists, for each shapefile found in a chosen folder, its shape type, its record
 * count and per-field value statistics, then reports file-name prefixes of four integer characters
 * that occur more than once. processDialog shows a single reused dialog and returns whether the
 * user confirmed. process00 then checks the folder and output path, opens the CSV, and calls
 * process01 once per shapefile while updating the progress fields. process01 reads one file,
 * counts blank values and collects distinct non-blank values per field, and writes at most
 * MAX_VALUE_COUNT sorted values for each field. The prefix counts for all files share one int
 * array owned by process00.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.dm.DMInfo;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.GenericAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイルのフィールドをリストアップする
 *
 */
public class SHPListupFieldInfoAction extends GenericAction {
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	public static final String MENU_NAME_0 = "シェープ フィールドのリストアップ";

	/**
	 * メニュー名
	 */
	public static final String MENU_NAME_1 = "フィールドのリストアップ";

	/**
	 * フィールドごとに出力する値の最大数
	 */
	private static final int MAX_VALUE_COUNT = 10;

	/**
	 * ダイアログ
	 */
	private SHPListupFieldInfoDialog shpListupFieldInfoDialog;

	/**
	 * コンストラクタ
	 *
	 * @param title タイトル
	 * @param appMediator 問い合わせなどするクラス
	 */
	public SHPListupFieldInfoAction(String title, AppMediator appMediator) {
		super(title, appMediator);
	}

	/**
	 * ダイアログを表示する
	 *
	 * @return OKの場合は処理継続する(True)
	 */
	@Override
	public boolean processDialog() {

		// When this option is set, the inherited hasLicense flag is forced true before the dialog
		// opens.
		if (OptOpt.optionAerotech()) {
			// 常にライセンスを有効にする
			hasLicense = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centered only on first use; later calls reuse it and
		// just reset its result flag, so the previous entries remain.
		if (shpListupFieldInfoDialog == null) {
			shpListupFieldInfoDialog = new SHPListupFieldInfoDialog(menuName, appMediator);
			shpListupFieldInfoDialog.initialize();
			shpListupFieldInfoDialog.pack();

			// ダイアログで開くにあたっての最適な位置を自分で設定する
			shpListupFieldInfoDialog.setLocationToCenter(landFrame);

		} else {
			// 状態を初期化する
			shpListupFieldInfoDialog.initialize();
		}

		shpListupFieldInfoDialog.setVisible(true);

		if (!shpListupFieldInfoDialog.isOK()) {

			return false;
		}

		return true;
	}

	/**
	 * アクションを処理する場合
	 *
	 * @param checkInfo          チェックする事
	 * @param checkInfoParameter チェックする事の引数
	 * @param geoStateEdit       アンドゥ（戻す）処理用、
	 */
	@Override
	public void process00(CheckInfo checkInfo, CheckInfo checkInfoParameter, GeoStateEdit geoStateEdit) {

		String folder = shpListupFieldInfoDialog.getOpenShp();
		// An empty folder path returns silently, with no warning, unlike a missing path or one
		// that is not a directory.
		if (folder == null || folder.length() == 0) {
			return;
		}

		File fileFolder = new File(folder);
		if (!fileFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
			return;
		}

		if (!fileFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");
			return;
		}

		// フォルダ内のファイルを取得
		File[] files = fileFolder.listFiles();
		// listFiles returns null when the path cannot be listed; this check only rejects empty or
		// unreadable folders, and the shapefiles themselves come from SHPUtil.listupShpFiles.
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + folder + "]にファイルがありません");
			return;
		}

		File[] fileShps = SHPUtil.listupShpFiles(fileFolder, landReport);
		if (fileShps == null) {
			return;
		}

		// Indexed by the integer from a file name's first four characters; 10000 slots hold 0
		// through 9999, and process01 drops anything outside that range.
		int[] valueCounts = new int[10000];

		// 出力ファイル名
		String saveCsv = shpListupFieldInfoDialog.getSaveCsv();
		// With no output path, the method returns before any file is created.
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}

		FileOutputStream fileOutputStream;
		BufferedOutputStream bufferedOutputStream;
		PrintStream printStream;
		try {
			fileOutputStream = new FileOutputStream(saveCsv);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			printStream = new PrintStream(bufferedOutputStream);

			// 進捗表示用
			measureCountAll = fileShps.length;

			for (int i = 0; i < fileShps.length; i++) {

				// 進捗表示用
				measureCountCurrent = i;
				// measureCountCurrent is zero-based and the label is one-based: the third of five
				// files shows "3/5 name".
				measureString0 = (i + 1) + "/" + fileShps.length + " " + fileShps[i].getName();

				process01(fileShps[i], printStream, valueCounts);
			}

			// Closing the PrintStream flushes the buffer and closes the underlying file stream.
			printStream.close();

			String message = saveCsv + "を保存しました";
			landReport.report(Reportable.REPORT, message);

			// Records the CSV location under the same 289 key that the CSV chooser uses.
			appMediator.setDirectory(new File(saveCsv), 289, "csv");

		} catch (FileNotFoundException e) {
			String message = saveCsv + "の保存でFileNotFoundExceptionが発生しました";
			landReport.report(Reportable.WARNING, message);
			appMediator.showWarningDialog(message);
			return;

		} catch (Exception e) {
			String message = saveCsv + "の保存で何らかのエラーが発生しました";
			landReport.report(Reportable.WARNING, message);
			appMediator.showWarningDialog(message);
			return;

		}

		// valueCounts の内容を表示する
		for (int i = 0; i < valueCounts.length; i++) {
			if (valueCounts[i] >= 2) {
				String codeString = DMInfo.getCodeName(i, true, true);
				String message = "ファイル名の最初の4文字が整数で重複 " + i + " 重複数=" + valueCounts[i] + " 名称=" + codeString;
				landReport.report(Reportable.REPORT, message);
			}
		}

	}

	/**
	 * シェープファイル 1つ分のフィールド情報を出力する
	 *
	 * @param file シェープファイル
	 * @param printStream 出力ストリーム
	 * @param valueCounts ファイル名の最初の4文字の整数ごとの出現数
	 *
	 */
	private void process01(File file, PrintStream printStream, int[] valueCounts) {

		// シェープファイルを読み込む
		SHPData shpData = SHPReadAction.readShpFile(file, false, appMediator);
		if (shpData == null) {
			return;
		}

		// 生きている属性配列を取得する
		SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
		if (shpRecords == null) {
			return;
		}

		String[] fieldNames = shpData.getDbfData().getFieldNames();
		if (fieldNames == null || fieldNames.length == 0) {
			return;
		}

		String fileName = file.getName();
		// Needs more than four characters, so "1234.shp" counts under 1234 while a bare
		// four-character name is not counted.
		if (fileName.length() > 4) {
			String prefix = fileName.substring(0, 4);
			if (StringUtil.isIntegerNumber(prefix)) {
				int prefixInt = StringUtil.parseInt(prefix);

				if (prefixInt >= 0 && prefixInt < valueCounts.length) {
					valueCounts[prefixInt]++;
				}
			}
		}

		// 集計用
		HashSet[] fieldHashSets = new HashSet[fieldNames.length];
		int[] blankCounts = new int[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			fieldHashSets[i] = new HashSet();
		}

		for (int i = 0; i < shpRecords.length; i++) {
			for (int j = 0; j < fieldNames.length; j++) {
				String attributeValue = shpRecords[i].getAttributeString(fieldNames[j]);
				// Both null and empty values count as blank; any other value, even one of only
				// spaces, goes into the set.
				if (attributeValue == null || attributeValue.length() == 0) {
					blankCounts[j]++;
				} else {
					fieldHashSets[j].add(attributeValue);
				}
			}
		}

		String shapeType = shpData.getShapeTypeName(false);

		// CSVファイルに 1行書き込む
		printStream.println(shpData.getFileName() + ",タイプ=" + shapeType + ",レコード数=" + shpRecords.length);

		for (int j = 0; j < fieldNames.length; j++) {

			printStream.print("," + fieldNames[j] + ",空白の数=" + blankCounts[j]);

			if (!fieldHashSets[j].isEmpty()) {

				Object[] objects = fieldHashSets[j].toArray();

				// 値の順序を整える
				Arrays.sort(objects);

				for (int i = 0; i < objects.length; i++) {
					// With 13 distinct values, the first 10 are written, followed by
					// ",以下略(フィールドの文字列の組数=3)".
					if (i >= MAX_VALUE_COUNT) {
						printStream.print(",以下略(フィールドの文字列の組数=" + (objects.length - MAX_VALUE_COUNT) + ")");
						break;
					}

					printStream.print("," + objects[i]);
				}
			}

			printStream.println();
		}

	}

}
