/*
 * Adds up to three new attribute fields to one shapefile, or to every shapefile in a folder,
 * filling them from a CSV lookup table. The CSV is read once in process01 and passed down through
 * process02 (file or folder), process03 (read, modify, write) and process04, which first appends
 * all requested fields and only then fills values through process05. A record gets a value when
 * its reference field's text matches a CSV key column. The dialog, kept in a field, is the source
 * of every setting, so processDialog must run before the process methods. Progress text and
 * counters go to inherited measure fields.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイル csv で指定した列をフィールドとして追加
 */
public class SHPAddField07Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;		

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME = "シェープにフィールドを追加(対応表)";
	
	/**
	 * 追加できるフィールドの数の最大値
	 */
	private static final int MAX_ADD_RECORD_COUNT_3 = 3;

	/**
	 * ダイアログ
	 */
	private SHPAddField07Dialog shpAddField07Dialog;

	/**
	 * コンストラクタ
	 * @param shp シェープファイルメニューか
	 * @param appMediator メディエータ
	 */
	public SHPAddField07Action(boolean shp, AppMediator appMediator) {
		super(MENU_NAME, shp, appMediator);
	}

	/**
	 * ダイアログでシェープファイル名とcsvファイルを選択
	 * @return 終了方法 true..OK、 false..キャンセル
	 */
	@Override
	public boolean processDialog() {
		// hasLicense is only ever set to true here, by either an option check or the app license
		// check; without one, the user must confirm partial saving or the action ends.
		if (OptOpt.option_fukken_co_jp_20190201()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// ライセンスがなければ警告
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}

		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centered only on the first call and reused afterwards;
		// initialize runs on every call so earlier input is reset.
		if (shpAddField07Dialog == null) {
			shpAddField07Dialog = new SHPAddField07Dialog(MENU_NAME, appMediator);
			shpAddField07Dialog.initialize();
			shpAddField07Dialog.pack();
			shpAddField07Dialog.setLocationToCenter(landFrame);
		} else  {
			shpAddField07Dialog.initialize();
			
		}

		shpAddField07Dialog.setVisible(true);

		// The result is read from the dialog once setVisible returns, so the processing steps read
		// their settings from the dialog afterwards.
		if (!shpAddField07Dialog.isOK()) {
			return false;
		}
		return true;	// OKで終了
	}	// end of processDialog()

	/**
	 * 各ファイルごとのフィールド名設定 と シェープファイル処理
	 * @param chk00 オプション設定、ファイル名の出力
	 * @param chk01 GISとしての地形再現チェック
	 * @param scale スケール
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo chk00, CheckInfo chk01, Rect3d scale) {
		// Always reports success; failures at any later stage are only written to landReport.
		process01(chk00, chk01, scale);
		return true;
	}

	/**
	 * csvを読み込んでシェープファイル処理
	 * @param chk00 オプション設定、ファイル名の出力
	 * @param chk01 GISとしての地形再現チェック
	 * @param scale スケール
	 */
	public void process01(CheckInfo chk00, CheckInfo chk01, Rect3d scale) {
		// csv読み込み
		String openCsv = shpAddField07Dialog.getOpenCsv();
		// The CSV is read a single time and shared by every shapefile handled in folder mode.
		CSVData csvData = CSVData.readCsvFile(new File(openCsv), landReport);
		if (csvData == null) {
			return;
		}
		
		process02(csvData, chk00, chk01, scale);
	}

	/**
	 * 各ファイルごとのシェープファイル処理
	 * @param csvData CSVデータ
	 * @param chk00 オプション設定、ファイル名の出力
	 * @param chk01 GISとしての地形再現チェック
	 * @param scale スケール
	 */
	public void process02(CSVData csvData, CheckInfo chk00, CheckInfo chk01, Rect3d scale) {
		// フォルダかファイルか判定
		if (!shpAddField07Dialog.isFileOrFolderFile()) {
			// フォルダ

			String openShp = shpAddField07Dialog.getOpenShp();
			if (openShp == null || openShp.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			File openFile = new File(openShp);
			if (!openFile.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openShp + "]がありません");
				return;
			}

			// A null list stops the whole run; the helper reports the reason.
			File[] shpFiles = SHPUtil.listupShpFiles(openFile, landReport);
			if (shpFiles == null) {
				return;
			}

			String saveShp = shpAddField07Dialog.getSaveShp();
			File saveFolder = null;
			// The output folder is never created here; it must already exist, and an empty entry
			// is also rejected.
			if (saveShp != null && saveShp.length() > 0) {
				saveFolder = new File(saveShp);
				if (!saveFolder.exists()) {
					landReport.report(Reportable.WARNING, "SHP出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
					return;
				}
			}
			if (saveFolder == null) {
				landReport.report(Reportable.WARNING, "SHP出力のフォルダが指定されていません");
				return;
			}

			for (int i = 0; i < shpFiles.length; i++) {
				// Cancellation is checked before each file, so a file already being processed
				// still finishes.
				if (measureCanceled) {
					return;
				}
				// Each output file keeps the input file's name inside the output folder.
				File saveFile = new File(saveFolder, shpFiles[i].getName());
				process03(shpFiles[i], csvData, saveFile, chk00, chk01, scale);
			}
			if (measureCanceled) {
				return;
			}

		} else {
			// ファイル

			String openShp = shpAddField07Dialog.getOpenShp();
			if (openShp == null || openShp.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			File openFile = new File(openShp);
			if (!openFile.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]がありません");
				return;
			}
			if (!openFile.isFile()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]はファイルではありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力ファイル " + openFile.getAbsolutePath());

			File saveFile = null;
			String saveShp = shpAddField07Dialog.getSaveShp();
			if (saveShp != null && saveShp.length() > 0) {
				// A name without the shp extension gets it added, so "out" becomes "out.shp"; an
				// empty entry leaves saveFile null.
				if (!StringUtil.isSameExtension(saveShp, "shp")) {
					saveShp += ".shp";
				}
				saveFile = new File(saveShp);
			}

			process03(openFile, csvData, saveFile, chk00, chk01, scale);
		}
	}

	/**
	 * シェープファイル処理
	 * @param openShpFile 開くシェープファイル
	 * @param csvData CSVデータ
	 * @param saveFile 保存するSHPファイル
	 * @param chk00 オプション設定、ファイル名の出力
	 * @param chk01 GISとしての地形再現チェック
	 * @param scale スケール
	 */
	private void process03(File openShpFile, CSVData csvData, File saveFile,CheckInfo chk00, CheckInfo chk01, Rect3d scale) {
		// シェープファイル読み込み
		measureString0 = "リード " + openShpFile.getAbsolutePath();
		// A read failure skips only this file; in folder mode the loop moves on to the next one.
		SHPData shpData = SHPReadUtil.readShapeFile(openShpFile, landReport, appMediator.getLandFrame());
		if (shpData == null) {
			return;
		}
		appMediator.showReportLastRow();	//報告表示の最後の行を表示

		// フィールドの追加、レコードへの設定
		measureString0 = "処理";
		// If the reference field or records are missing, nothing is written for this file.
		if (!process04(openShpFile, csvData, shpData)) {
			return;
		}
		appMediator.showReportLastRow();	//報告表示の最後の行を表示

		// シェープファイル保存
		measureString0 = "保存 " + openShpFile.getAbsolutePath();
		// Counters are reset so the save step starts with fresh progress.
		measureCountAll = 0;
		measureCountCurrent = 0;

		int recordCount = shpData.getRecordCountAlive();

		// ライセンスがなければ一部のデータのみ保存
		boolean isPart12 = !hasLicense;

		// The projection file is copied only after the shapefile was written successfully.
		if (SHPWriteUtil.writeShpFile(shpData, saveFile, landReport, "レコード数=" + Fmt.insertComma(recordCount), isPart12)) {
			PRJWriter.copyPrjFile(openShpFile, saveFile, landReport);
		}
		return;
	}

	/**
	 * フィールドの追加、レコードへの設定
	 * @param openShpFile シェープファイル
	 * @param csvData CSVファイルのデータ
	 * @param shpData SHPファイルのデータ
	 * @return true..処理継続、false..処理停止
	 */
	private boolean process04(File openShpFile, CSVData csvData, SHPData shpData) {
		// 参照フィールド名のフィールドの有無を確認
		String referFeildName = shpAddField07Dialog.getFieldNameOpen();
		// The reference field chosen in the dialog must exist, because process05 matches its
		// values against the CSV key column.
		if (!shpData.hasFieldName(referFeildName)) {
			landReport.report(Reportable.WARNING,  openShpFile.getAbsolutePath() + "にはフィールド「" + referFeildName + "」がありません");
			return false;
		}
		
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
			return false;
		}

		Chk.wrt("SHPAddField07Action::process04 shpRecord.length = " + shpRecord.length);
		landReport.report(Reportable.REPORT, openShpFile.getName() + " レコード数=" + Fmt.insertComma(shpRecord.length));

		// Size is four so field numbers 1 to 3 index the array directly; index 0 is unused.
		boolean[] addField = new boolean[MAX_ADD_RECORD_COUNT_3+1];	// No.1,2,3
		
		// フィールドの追加 (フィールドの数だけループ、追加しないものもあるので追加処理はフラグで制御）
		for (int i = 1; i <= MAX_ADD_RECORD_COUNT_3; i++) {
			// All fields are appended before any value is set, and a field that is disabled,
			// unnamed or already present is skipped with its flag left false.
			if (processAddField(i, csvData, shpData)) {
				addField[i] = true;
			}
		}

		// レコードへの設定 (フィールドの数だけループ、追加しないフィールドもあるのはフラグで制御）
		for (int i = 1; i <= MAX_ADD_RECORD_COUNT_3; i++) {
			if (addField[i]) {
				process05(openShpFile, csvData, i, shpData);
			}
		}
		return true;
	}

	/**
	 * レコードへの設定 (フィールドの数だけループ)
	 * @param openShpFile シェープファイル
	 * @param csvData CSVファイルのデータ
	 * @param fieldNumber 何個目のフィールド追加処理か (1,2,3)
	 * @param shpData SHPファイルデータ
	 */
	private void process05(File openShpFile, CSVData csvData, int fieldNumber, SHPData shpData) {
		// With no usable CSV pairs the new field stays in the shapefile but no record gets a
		// value.
		HashMap<String, String> addValueMap = createHashMap(csvData, fieldNumber);
		if (addValueMap == null) {
			return;
		}
		String fieldNameOpen = shpAddField07Dialog.getFieldNameOpen();
		String fieldNameAdd = shpAddField07Dialog.getFieldNameAdd(fieldNumber);
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		
		// Progress counts records of this one field pass; each enabled field runs its own pass.
		measureCountAll = shpRecord.length;
		measureString1 = "[" + fieldNameOpen + "]-[" + fieldNameAdd + "]";
		for (int i = 0; i < shpRecord.length; i++) {
			measureCountCurrent = i;
			
			// 参照フィールド
			String referValue = shpRecord[i].getAttributeString(fieldNameOpen);
			// Records with an empty reference value are skipped, and lookup needs an exact string
			// match with a CSV key.
			if (referValue == null || referValue.length() == 0) {
				continue;
			}

			String addValue = addValueMap.get(referValue);
			// createHashMap stores no empty values, so this check only filters keys missing from
			// the map.
			if (addValue == null || addValue.length() == 0) {
				continue;
			}
			
			// レコードに属性を設定
			shpRecord[i].setAttributeString(fieldNameAdd, addValue);
		}
		// Clears the progress label once this field's pass is done.
		measureString1 = null;
	}
	
	/**
	 * フィールドの追加  (追加フィールドNo.1,2,3)
	 * @param fieldNumber 何個目のフィールド追加処理か (1,2,3)
	 * @param csvData CSVファイルのデータ
	 * @param shpData SHPファイルデータ
	 * @return true..フィールドを追加した、false..追加しなかった or 失敗
	 */
	private boolean processAddField(int fieldNumber, CSVData csvData, SHPData shpData) {
		boolean isAddField;
		// Callers pass only 1 to 3, so the default branch is reached only by some other caller.
		switch (fieldNumber) {
			case 1:  isAddField = shpAddField07Dialog.isAddField01(); break;
			case 2:  isAddField = shpAddField07Dialog.isAddField02(); break;
			case 3:  isAddField = shpAddField07Dialog.isAddField03(); break;
			default:
				ErrorLog.println("SHPAddField07Action::processAddField unknown number=" + fieldNumber);
				return false;
		}
		if (!isAddField) {
			return false;
		}

		String addFieldName;	// 追加するフィールド名
		switch (fieldNumber) {
			case 1:  addFieldName = shpAddField07Dialog.getFieldNameAdd01(); break;
			case 2:  addFieldName = shpAddField07Dialog.getFieldNameAdd02(); break;
			case 3:  addFieldName = shpAddField07Dialog.getFieldNameAdd03(); break;
			default:
				ErrorLog.println("SHPAddField07Action::processAddField unknown number=" + fieldNumber);
				return false;
		}
		if (addFieldName == null || addFieldName.length() == 0) {
			landReport.report(Reportable.WARNING, fieldNumber + "番目のフィールド名が指定されていません");
			return false;
		}
		// An existing name is rejected instead of overwriting that field's values.
		if (shpData.hasFieldName(addFieldName)) {
			landReport.report(Reportable.WARNING, fieldNumber + "番目のフィールド名「" + addFieldName + "」は既にあります");
			return false;
		}

		int addValueIndex;	//追加する値の列番号
		switch (fieldNumber) {
			case 1:  addValueIndex = shpAddField07Dialog.getColumnIndexAdd01(); break;
			case 2:  addValueIndex = shpAddField07Dialog.getColumnIndexAdd02(); break;
			case 3:  addValueIndex = shpAddField07Dialog.getColumnIndexAdd03(); break;
			default:
				ErrorLog.println("SHPAddField07Action::processAddField unknown number=" + fieldNumber);
				return false;
		}
		
		// フィールドの長さとタイプの決定	
		int fieldType = 'N';
		int fieldLength = 1;
		int fieldDecimal = 0;
		
		int csvRowCount = csvData.getRowCount();
		// Rows before getHeaderRowSize are header rows and are not measured.
		int dataBeginRow = shpAddField07Dialog.getHeaderRowSize();

		// フィールドの長さはcsvデータで値の長さの最大のもの
		for (int i = dataBeginRow; i < csvRowCount; i++) {
			String value = csvData.getString(i, addValueIndex);
			if (value == null || value.length() == 0) {
				continue;
			}
			// getBytes uses the platform default charset, so multibyte characters count as several
			// bytes; for example values "12", "3.45" and "abc" give a length of 4.
			byte[] valueAry = value.getBytes();		// バイト長で最大値を求める
			if (valueAry.length > fieldLength) {
				fieldLength = valueAry.length;
			}

			// 文字列か数値か
			if (fieldType == 'N') {
				if (StringUtil.isNumber(value)) {
					// The largest decimal digit count among numeric values is kept.
					int decimalLength = StringUtil.getNumberDigit(value);
					if (decimalLength > fieldDecimal) {
						fieldDecimal = decimalLength;
					}

				} else {
					// 文字列とする
					fieldType = 'C';
					fieldDecimal = 0;
				}
			}
		}

		// フィールドを追加
		shpData.appendAttribute(addFieldName, (char)fieldType, fieldLength, fieldDecimal, null);

		landReport.report(Reportable.REPORT,
				"フィールドを追加　タイプ=" + (char)fieldType + "　フィールド長=" + fieldLength + "　フィールド名=「" + addFieldName + "」");
		return true;
	}
	
	/**
	 * データを元にハッシュマップを作成
	 * @param csvData CSVファイルのデータ
	 * @param fieldNumber 何個目のフィールド追加処理か (1,2,3)
	 * @return 成功..ハッシュマップ、失敗..null
	 */
	private HashMap<String, String> createHashMap(CSVData csvData, int fieldNumber) {

		int referIndex = shpAddField07Dialog.getColumnIndexRefer();	//参照元の列番号
		int addValueIndex;	//追加する値の列番号
		switch (fieldNumber) {
			case 1:  addValueIndex = shpAddField07Dialog.getColumnIndexAdd01(); break;
			case 2:  addValueIndex = shpAddField07Dialog.getColumnIndexAdd02(); break;
			case 3:  addValueIndex = shpAddField07Dialog.getColumnIndexAdd03(); break;
			default:
				ErrorLog.println("SHPAddField07Action::processAddField unknown number=" + fieldNumber);
				return null;
		}

		// Maps CSV key-column text to the value column for this field number.
		HashMap<String, String> addValueMap = new HashMap<String, String>();
		
		int csvRowCount = csvData.getRowCount();
		int dataBeginRow = shpAddField07Dialog.getHeaderRowSize();
		for (int i = dataBeginRow; i < csvRowCount; i++) {
			String refer = csvData.getString(i, referIndex);
			if (refer == null || refer.length() == 0) {
				continue;
			}
			String addValue = csvData.getString(i, addValueIndex);
			if (addValue == null || addValue.length() == 0) {
				continue;
			}
			
			// 重複なら追加しない
			if (addValueMap.containsKey(refer)) {
				continue;
			}
			addValueMap.put(refer, addValue);
		}
		// An empty map is returned as null so process05 can skip the field.
		if (addValueMap.isEmpty()) {
			return null;
		}
		return addValueMap;
	}

}
