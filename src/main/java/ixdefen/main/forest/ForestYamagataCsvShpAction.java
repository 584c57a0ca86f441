/*
 * Runs a menu command that converts each shapefile in an input folder into a new shapefile in an
 * output folder, adding columns from a same-named CSV. After the dialog is confirmed, a background
 * thread validates the folders and a definition CSV, then handles each .shp in turn. For each one,
 * createHashMap reads the paired CSV into a key-to-row map and fills columnLength. createShpData
 * then uses columnLength to lay out the output fields, so it must run after createHashMap for the
 * same file. process4 copies each record's geometry and attributes, duplicates six fields, and
 * appends the matching CSV row; records with a blank or unmatched key get fallback codes instead.
 * The dialog's 2011/2012 choice selects the field names, prefixes and offsets used at every step.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//山形県施業CSV-SHP
public class ForestYamagataCsvShpAction extends MeasurableAction {

	/**
	 * Used as the menu label with "..." appended, as the dialog title and in every report and
	 * status message.
	 */
	private static final String MENU_NAME = "山形県施業CSV-SHP";

	/**
	 * Created on the first action and reused afterwards; later actions only reinitialize it.
	 */
	private ForestYamagataCsvShpDialog forestYamagataCsvShpDialog;

	/**
	 * Default prefix for CSV-derived field names, followed by a three-digit column number, unless
	 * the definition CSV supplies a name.
	 */
	private static final String PREFIX_TABLE_2011 = "TABLE";
	private static final String PREFIX_TABLE_2012 = "table";
	/**
	 * Minimum row count the definition CSV must have for the 2011 layout; the 2012 layout needs
	 * DEF_COUNT_2012.
	 */
	private static final int DEF_COUNT_2011 = 114;
	private static final int DEF_COUNT_2012 = 121;
	/**
	 * Input attribute whose value is looked up in the CSV map.
	 */
	private static final String NAME_KEY2_2011 = "KEY2";
	private static final String NAME_KEY2_2012 = "key2";
	/**
	 * Input attribute whose integer value picks the fallback codes when no CSV row applies.
	 */
	private static final String NAME_SEGYO_SEGYO_2011 = "SEGYO";
	private static final String NAME_SEGYO_SEGYO_2012 = "segyo";
	/**
	 * Output attributes set by name only on records without a CSV match.
	 */
	private static final String NAME_SEGYOU_BANGOU = "施業番号";
	private static final String NAME_EDABAN = "枝番";
	private static final String VALUE_STRING_999 = "999";
	private static final String VALUE_STRING_888 = "888";
	private static final String VALUE_STRING_777 = "777";
	private static final String VALUE_STRING_666 = "666";
	private static final String VALUE_STRING_555 = "555";
	private static final String VALUE_STRING_001 = "001";
	private static final String VALUE_STRING_000 = "000";
	private static final int VALUE_INT_001 = 1;
	/**
	 * Input field index where the six copied "previous" fields start, which differs by data type.
	 */
	private static final int INDEX_KEIKU_2011 = 4;
	private static final int INDEX_KEIKU_2012 = 3;
	private static final int COUNT_PREV = 6;

	private AppMediator appMediator;
	/**
	 * Per-file counter for check entries. process3 resets it, and process4 post-increments it
	 * before addInfo, so the first entry in a file gets number 1.
	 */
	private int consecutive;
	/**
	 * Largest byte length seen in each CSV column position. createHashMap fills it, createShpData
	 * sizes fields from it, and process0 clears it when the run ends.
	 */
	private int[] columnLength;
	/**
	 * Per-file count of records that got fallback codes, covering both blank keys and keys with no
	 * CSV row.
	 */
	private int count999;

	public ForestYamagataCsvShpAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	//メニューアクション
	public void actionPerformed(ActionEvent ae) {
		//計測初期化
		super.measureInitialize();

		//レポート画面を前面に持ってくる
		appMediator.popReportPanel();

		// Parent frame used to own the dialog and to centre it on first creation.
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログ設定
		if (forestYamagataCsvShpDialog == null) {
			forestYamagataCsvShpDialog = new ForestYamagataCsvShpDialog(MENU_NAME, appMediator, landFrame);
			forestYamagataCsvShpDialog.initialize();
			forestYamagataCsvShpDialog.pack();
			forestYamagataCsvShpDialog.setLocationToCenter(landFrame);
		} else {
			// Reinitializing the existing dialog keeps its window and position but resets its
			// contents for this run.
			forestYamagataCsvShpDialog.initialize();
		}

		//ダイアログ表示
		forestYamagataCsvShpDialog.show();

		//ＯＫボタン以外の場合処理を中断する
		if (!forestYamagataCsvShpDialog.isOK()) return;

		// Clears the status bar before the background work starts reporting.
		appMediator.messageToStatusbar(null);

		//処理起動
		spawn();
	}

	//処理起動
	private void spawn() {
		//処理スレッド設定
		Runnable runnable = new Runnable() {
			// Runs on a new thread so actionPerformed returns at once and the UI stays responsive
			// while files are processed.
			public void run() {
				process0();
			}
		};

		//処理スレッド起動
		new Thread(runnable).start();
	}

	//処理起動0
	private void process0() {
		// Shows a wait cursor and a progress monitor around process1. An OutOfMemoryError is
		// reported rather than propagated, and the finally block always restores the cursor, marks
		// measuring done and drops columnLength.
		LandFrame landFrame = appMediator.getLandFrame();

		//カーソルを砂時計にする
		Cursor cursorBackup = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		//マルチモニタを起動する
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

		try {
			//メイン処理
			process1();
		} catch (OutOfMemoryError ae) {
			// After printing the trace and requesting garbage collection, the failure goes to the
			// report and a warning dialog.
			ae.printStackTrace();
			System.gc();

			LandReport landReport = appMediator.getLandReport();

			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

		} finally {
			//カーソルを元に戻す
			landFrame.setCursor(cursorBackup);

			//計測処理終了フラグオン
			measureProcessDone = true;

			//列長をクリアする
			columnLength = null;
		}
	}

	//処理起動1
	private void process1() {
		//パフォーマンス計測開始
		Performance performance = new Performance();

		// Reports start and finish. On cancel it only warns; otherwise it publishes the collected
		// check entries and brings the coordinate list forward when there are any.
		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		//チェック情報を生成する
		CheckInfo checkInfo = new CheckInfo(1000);

		//メイン処理
		process2(checkInfo);

		//中断したかチェックする
		if (measureCanceled) {
			landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");

		} else {
			//情報表示クラス設定
			appMediator.setCheckInfoChecked2(null);
			// This run's entries go into the first check-info slot, after the second slot was
			// cleared on the line above.
			appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);

			//エラーがあれば座標リスト画面を前に持ってくる
			if (checkInfo.size() > 0) appMediator.popCoordListPanelChecked1();
		}

		// Refreshes and redraws once, whether or not the run was cancelled.
		appMediator.updateDraw();
		appMediator.draw2D();

		//パフォーマンス計測
		performance.report(landReport);

		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");

		appMediator.showReportLastRow();
	}

	//メイン処理
	private void process2(CheckInfo checkInfo) {
		// Returns early with a warning when the input folder is missing, has no files or no .shp
		// files, when the output folder is missing, or when the definition CSV fails to read or
		// fails its shape checks.
		LandReport landReport = appMediator.getLandReport();

		//ＳＨＰファイルが格納されたフォルダ
		String strFolderInput = forestYamagataCsvShpDialog.getFolderInput();
		File folderInput = new File(strFolderInput);
		if (!folderInput.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + strFolderInput + "がありません");
			return;
		}

		//フォルダ内のファイルを取得する
		File[] fileList = folderInput.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, so null is
		// treated like an empty folder.
		if (fileList == null || fileList.length == 0) {
			landReport.report(Reportable.WARNING, "フォルダ" + strFolderInput + "にはファイルがありません");
			return;
		}

		//ＳＨＰファイルだけを抽出する
		ArrayList fileListShp = new ArrayList(fileList.length);
		for (int i = 0; i < fileList.length; i++) {
			// Only files with a .shp extension are kept; the paired CSVs are located by name
			// later.
			if (StringUtil.isSameExtension(fileList[i].getName(), ".shp")) fileListShp.add(fileList[i]);
		}

		//ＳＨＰファイルが見つからなければ終了する
		int sizeShp = fileListShp.size();
		if (sizeShp == 0) {
			landReport.report(Reportable.WARNING, "フォルダ" + strFolderInput + "にはシェープファイルがありません");
			return;
		}

		//ＳＨＰ出力フォルダ
		String strFolderOutput = forestYamagataCsvShpDialog.getFolderOutput();
		File folderOutput = new File(strFolderOutput);
		if (!folderOutput.exists()) {
			landReport.report(Reportable.WARNING, "フォルダ" + strFolderOutput + "がありません");
			return;
		}

		//定義ファイルを読み込む
		File fileDefCsv = new File(forestYamagataCsvShpDialog.getDefCsv());
		CSVData dataDefCsv = new CSVData();
		if (!dataDefCsv.readCsvFile(fileDefCsv.getAbsolutePath(), fileDefCsv.getName(), landReport)) return;

		//定義ファイルの行数をチェックする
		int defCount;
		// 2012 definitions need at least 121 rows and 2011 definitions at least 114.
		if (forestYamagataCsvShpDialog.isDataType2012()) {
			//2012-
			defCount = DEF_COUNT_2012;
		} else {
			//2011-
			defCount = DEF_COUNT_2011;
		}

		//定義ファイルの行数が制定行数より小さい場合処理中断する
		if (dataDefCsv.getRowCount() < defCount) {
			landReport.report(Reportable.WARNING, fileDefCsv.getAbsolutePath() + "の行数が" + defCount + "行より少なく、定義ファイルではありません");
			return;
		}

		//定義ファイルの列数をチェックする
		final int colSize = 8;
		// Row 0 needs at least 8 columns because column index 7 is read next.
		if (dataDefCsv.getColumnCount(0) < colSize) {
			landReport.report(Reportable.WARNING, fileDefCsv.getAbsolutePath() + "の1行目の列数が" + colSize + "より少なく、定義ファイルではありません");
			return;
		}

		//定義ファイルの7列目をチェックする
		final String checkStr = "YAMAGATA";
		String strCheck = dataDefCsv.getString(0, 7);
		// indexOf(...) == 0 means the cell starts with the marker: "YAMAGATA_DEF" passes, while "X
		// YAMAGATA" and null fail.
		if (strCheck == null || strCheck.indexOf(checkStr) != 0) {
			landReport.report(Reportable.WARNING, fileDefCsv.getAbsolutePath() + "の1行7列が[" + checkStr + "]ではなく、定義ファイルではありません");
			return;
		}

		//ＳＨＰがあるフォルダをループする
		for (int i = 0; i < sizeShp; i++) {
			//ＳＨＰファイルを取得する
			File fileShp = (File)fileListShp.get(i);

			//対応するＣＳＶファイルを取得する
			File fileCsv = new File(folderInput, StringUtil.getBodyName(fileShp.getName()) + ".csv");
			// A missing CSV skips only this shapefile, at report level, and does not stop the
			// loop.
			if (!fileCsv.exists()) {
				landReport.report(Reportable.REPORT, fileShp.getAbsolutePath() + "に対応するCSVファイルがありません");
				continue;
			}

			//対応するＣＳＶファイルからＨＡＳＨマップを生成する
			HashMap hashMap = createHashMap(fileCsv);

			//ＳＨＰファイルを読み込む
			SHPData shpDataInput = SHPReadAction.readShpFile(fileShp, appMediator);

			//ＳＨＰファイル、ＣＳＶファイルが読み込めた場合
			if (shpDataInput != null && hashMap != null) {
				//メイン処理
				process3(shpDataInput, hashMap, dataDefCsv, folderOutput, checkInfo);
			}

			//キャンセルされた場合終了する
			if (measureCanceled) return;
		}
	}

	//メイン処理3
	private void process3(SHPData shpDataInput, HashMap hashMap, CSVData dataDefCsv, File folderOutput, CheckInfo checkInfo) {
		// Writes one output shapefile under the input's file name in the output folder and reports
		// how many records found no CSV row.
		LandReport landReport = appMediator.getLandReport();

		//ＳＨＰレコード配列を取得
		SHPRecord[] records = shpDataInput.getRecordArrayAlive();
		// No alive records means no output file is written.
		if (records == null) return;

		//シェープ出力クラスを生成
		SHPData shpDataOutput = createShpData(new File(folderOutput, shpDataInput.getFileName()), shpDataInput, dataDefCsv);
		if (shpDataOutput == null) return;

		//前のＤＢＦフィールドの数
		int previousFieldSize = shpDataInput.getDbfData().getFieldCount();

		//エラー番号をクリアする
		consecutive = 0;

		//ＣＳＶ定義に存在しないレコード数
		count999 = 0;

		//ＳＨＰレコード配列をループする
		for (int i = 0; i < records.length; i++) {
			//メイン処理4
			process4(records[i], previousFieldSize, hashMap, shpDataOutput, checkInfo);
		}

		landReport.report(Reportable.REPORT, shpDataInput.getFullName() + " 森林簿に対応する行が見つからなかったレコード数=" + count999);

		//ＳＨＰ出力する
		SHPWriteUtil.writeShpPoly(shpDataOutput.getFullName(), shpDataOutput, 0, -1, false, landReport, false);

		landReport.report(Reportable.REPORT, shpDataOutput.getFullName() + "を保存しました レコード数=" + shpDataOutput.getRecordSize());
	}

	//メイン処理4
	private void process4(SHPRecord shpRecordInput, int previousFieldSize, HashMap hashMap, SHPData shpDataOutput, CheckInfo checkInfo) {
		// Builds one output record: cloned geometry, copied attributes, six duplicated fields,
		// then either the matching CSV row or fallback codes.
		LandReport landReport = appMediator.getLandReport();

		//ＳＨＰレコードを追加する
		SHPRecord shpRecordOutput = shpDataOutput.createNewRecord();

		//シェープの生きているシェープ要素配列を取得する
		SHPElem[] shpElems = shpRecordInput.getShpElemsAlive();

		//シェープ配列をクローンする
		//※シェープファイルをまたぐので参照渡しすることはできない。
		for (int i = 0; i < shpElems.length; i++) {
			//Ｚを保存するポリライン
			Polyline3d polyline3d = ((SHPPolyline)shpElems[i]).createPolyline3d();

			//シェープ要素を追加する
			shpRecordOutput.addElement(new SHPPolyline(polyline3d, true, true, shpRecordOutput));
		}

		//レコードを追加する
		shpDataOutput.addRecord(shpRecordOutput);

		//レコード番号を設定する
		shpRecordOutput.setRecordNumber(shpDataOutput.size());

		//属性をクローンする
		shpRecordOutput.copyAttribute(shpRecordInput);

		//前の属性を設定する
		int index1;
		int index2;
		if (forestYamagataCsvShpDialog.isDataType2012()) {
			//2012-
			index1 = previousFieldSize;
			index2 = INDEX_KEIKU_2012;
		} else {
			//2011-
			index1 = previousFieldSize;
			index2 = INDEX_KEIKU_2011;
		}
		// With 20 input fields in 2011 mode, attributes 4..9 are copied into indices 20..25; in
		// 2012 mode, 3..8 go to the same target range.
		for (int i = 0; i < COUNT_PREV; i++) {
			shpRecordOutput.setAttributeMisc(index1++, shpRecordOutput.getAttributeString(index2++), landReport);
		}

		//ＣＳＶの値を設定する
		String strKey;
		String strSegyo;
		if (forestYamagataCsvShpDialog.isDataType2012()) {
			//2012-
			strKey = NAME_KEY2_2012;
			strSegyo = NAME_SEGYO_SEGYO_2012;
		} else {
			//2011-
			strKey = NAME_KEY2_2011;
			strSegyo = NAME_SEGYO_SEGYO_2011;
		}

		//最初の生きているシェープ要素を取得する
		SHPElem shpElem = shpRecordInput.getFirstAliveElem();

		//ＣＳＶの値を取得する
		String strFieldKey = shpRecordInput.getAttributeString(strKey);
		// A blank key cannot match any CSV row, so it takes the fallback path and adds its own
		// message.
		if (strFieldKey == null || strFieldKey.length() == 0) {
			//情報追加する
			boolean hide = AppOpt.hide(consecutive++);
			checkInfo.addInfo(consecutive, shpRecordInput.getShpData().getFileName()
								+ " 属性[" + strKey + "]の値が空白です" + SHPApplicationUtil.getInfoString(shpRecordInput, hide), shpElem, shpElem.getReferPoint());

			//ＣＳＶ未定義の場合の処理
			String strV1;
			String strV2;
			// 999 and 988 give "999"/"001", while 888, 777, 666 and 555 keep their own number with
			// "001". Any other value gives "000"/"000". For example, segyo 988 stores 施業番号 "999"
			// and 枝番 "001".
			switch (shpRecordInput.getAttributeInt(strSegyo)) {
				case 999://そのまま
				case 988:
						strV1 = VALUE_STRING_999;
						strV2 = VALUE_STRING_001;
						break;
				case 888:
						strV1 = VALUE_STRING_888;
						strV2 = VALUE_STRING_001;
						break;
				case 777:
						strV1 = VALUE_STRING_777;
						strV2 = VALUE_STRING_001;
						break;
				case 666:
						strV1 = VALUE_STRING_666;
						strV2 = VALUE_STRING_001;
						break;
				case 555:
						strV1 = VALUE_STRING_555;
						strV2 = VALUE_STRING_001;
						break;
				default://000,001
						strV1 = VALUE_STRING_000;
						strV2 = VALUE_STRING_000;
						break;
			}

			//システム処理的に追加
			shpRecordOutput.setAttributeMisc(NAME_SEGYOU_BANGOU, strV1, landReport);
			shpRecordOutput.setAttributeMisc(NAME_EDABAN, strV2, landReport);

			// The code pair is written again under the data type's own names, as strings and as
			// integers ("001" gives 1). key2 and key3 are then rebuilt from the output record:
			// key2 joins keiku, city, rin, sho, segyo and eda, and key3 is the same without eda.
			if (forestYamagataCsvShpDialog.isDataType2012()) {
				//2012-
				shpRecordOutput.setAttributeMisc("segyo", strV1, landReport);
				shpRecordOutput.setAttributeMisc("eda", strV2, landReport);
				shpRecordOutput.setAttributeInt("se", StringUtil.parseInt(strV1));
				shpRecordOutput.setAttributeInt("eda2", StringUtil.parseInt(strV2));
				shpRecordOutput.setAttributeMisc("key2", shpRecordOutput.getAttributeString("keiku")
														+ shpRecordOutput.getAttributeString("city")
														+ shpRecordOutput.getAttributeString("rin")
														+ shpRecordOutput.getAttributeString("sho")
														+ shpRecordOutput.getAttributeString("segyo")
														+ shpRecordOutput.getAttributeString("eda"), landReport);
				shpRecordOutput.setAttributeMisc("key3", shpRecordOutput.getAttributeString("keiku")
														+ shpRecordOutput.getAttributeString("city")
														+ shpRecordOutput.getAttributeString("rin")
														+ shpRecordOutput.getAttributeString("sho")
														+ shpRecordOutput.getAttributeString("segyo"), landReport);
			} else {
				//2011-
				shpRecordOutput.setAttributeMisc("SEGYO", strV1, landReport);
				shpRecordOutput.setAttributeMisc("EDA", strV2, landReport);
				shpRecordOutput.setAttributeInt("SE", StringUtil.parseInt(strV1));
				shpRecordOutput.setAttributeInt("EDA2", StringUtil.parseInt(strV2));
				shpRecordOutput.setAttributeMisc("KEY2", shpRecordOutput.getAttributeString("KEIKU")
														+ shpRecordOutput.getAttributeString("CITY")
														+ shpRecordOutput.getAttributeString("RIN")
														+ shpRecordOutput.getAttributeString("SHO")
														+ shpRecordOutput.getAttributeString("SEGYO")
														+ shpRecordOutput.getAttributeString("EDA"), landReport);
				shpRecordOutput.setAttributeMisc("KEY3", shpRecordOutput.getAttributeString("KEIKU")
														+ shpRecordOutput.getAttributeString("CITY")
														+ shpRecordOutput.getAttributeString("RIN")
														+ shpRecordOutput.getAttributeString("SHO")
														+ shpRecordOutput.getAttributeString("SEGYO"), landReport);
			}

			//カウントアップ
			count999++;

			return;
		}

		//ＣＳＶの値が定義と一致する場合の処理
		String[] arrayCsv = (String[])hashMap.get(strFieldKey);
		if (arrayCsv != null) {
			//ＣＳＶの値を追加する
			for (int i = 0, index = previousFieldSize + COUNT_PREV; i < arrayCsv.length; i++, index++) {
				shpRecordOutput.setAttributeMisc(index, arrayCsv[i], landReport);
			}

			return;
		}

		//ＣＳＶ未定義の場合の処理
		//情報追加する
		boolean hide = AppOpt.hide(consecutive++);
		checkInfo.addInfo(consecutive, shpRecordInput.getShpData().getFileName()
							+ " 属性[" + strKey + "]の値[" + strFieldKey + "]に該当する行がありません" + SHPApplicationUtil.getInfoString(shpRecordInput, hide), shpElem, shpElem.getReferPoint());

		//ＣＳＶ未定義の場合の処理
		String strV1;
		String strV2;
		switch (shpRecordInput.getAttributeInt(strSegyo)) {
			case 999://そのまま
			case 988:
					strV1 = VALUE_STRING_999;
					strV2 = VALUE_STRING_001;
					break;
			case 888:
					strV1 = VALUE_STRING_888;
					strV2 = VALUE_STRING_001;
					break;
			case 777:
					strV1 = VALUE_STRING_777;
					strV2 = VALUE_STRING_001;
					break;
			case 666:
					strV1 = VALUE_STRING_666;
					strV2 = VALUE_STRING_001;
					break;
			case 555:
					strV1 = VALUE_STRING_555;
					strV2 = VALUE_STRING_001;
					break;
			default://000,001
					strV1 = VALUE_STRING_000;
					strV2 = VALUE_STRING_000;
					break;
		}

		//システム処理的に追加
		shpRecordOutput.setAttributeMisc(NAME_SEGYOU_BANGOU, strV1, landReport);
		shpRecordOutput.setAttributeMisc(NAME_EDABAN, strV2, landReport);

		if (forestYamagataCsvShpDialog.isDataType2012()) {
			//2012-
			shpRecordOutput.setAttributeMisc("segyo", strV1, landReport);
			shpRecordOutput.setAttributeMisc("eda", strV2, landReport);
			shpRecordOutput.setAttributeInt("se", StringUtil.parseInt(strV1));
			shpRecordOutput.setAttributeInt("eda2", StringUtil.parseInt(strV2));
			shpRecordOutput.setAttributeMisc("key2", shpRecordOutput.getAttributeString("keiku")
													+ shpRecordOutput.getAttributeString("city")
													+ shpRecordOutput.getAttributeString("rin")
													+ shpRecordOutput.getAttributeString("sho")
													+ shpRecordOutput.getAttributeString("segyo")
													+ shpRecordOutput.getAttributeString("eda"), landReport);
			shpRecordOutput.setAttributeMisc("key3", shpRecordOutput.getAttributeString("keiku")
													+ shpRecordOutput.getAttributeString("city")
													+ shpRecordOutput.getAttributeString("rin")
													+ shpRecordOutput.getAttributeString("sho")
													+ shpRecordOutput.getAttributeString("segyo"), landReport);
		} else {
			//2011-
			shpRecordOutput.setAttributeMisc("SEGYO", strV1, landReport);
			shpRecordOutput.setAttributeMisc("EDA", strV2, landReport);
			shpRecordOutput.setAttributeInt("SE", StringUtil.parseInt(strV1));
			shpRecordOutput.setAttributeInt("EDA2", StringUtil.parseInt(strV2));
			shpRecordOutput.setAttributeMisc("KEY2", shpRecordOutput.getAttributeString("KEIKU")
													+ shpRecordOutput.getAttributeString("CITY")
													+ shpRecordOutput.getAttributeString("RIN")
													+ shpRecordOutput.getAttributeString("SHO")
													+ shpRecordOutput.getAttributeString("SEGYO")
													+ shpRecordOutput.getAttributeString("EDA"), landReport);
			shpRecordOutput.setAttributeMisc("KEY3", shpRecordOutput.getAttributeString("KEIKU")
													+ shpRecordOutput.getAttributeString("CITY")
													+ shpRecordOutput.getAttributeString("RIN")
													+ shpRecordOutput.getAttributeString("SHO")
													+ shpRecordOutput.getAttributeString("SEGYO"), landReport);
		}

		//カウントアップ
		count999++;
	}

	//対応するＣＳＶファイルからＨＡＳＨマップを生成する
	private HashMap createHashMap(File fileCsv) {
		// Returns null when the CSV cannot be read or has no rows, the latter with a warning
		// dialog. Otherwise it maps each data row's 17-character key to all of that row's cells.
		LandReport landReport = appMediator.getLandReport();

		//対応するＣＳＶファイルを読み込む
		CSVData dataCsv = new CSVData();
		if (!dataCsv.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport)) return null;

		//行数
		int rowCount = dataCsv.getRowCount();
		if (rowCount == 0) {
			appMediator.showWarningDialog(MENU_NAME, fileCsv.getAbsolutePath() + "にはデータがありません");
			return null;
		}

		//ＨＡＳＨマップを生成する
		HashMap hashMap = new HashMap(rowCount);

		//列数のＭＡＸを求める
		int maxColumn = 0;
		// The header row counts toward maxColumn, so header-only columns still get output fields.
		for (int i = 0; i < rowCount; i++) {
			int columnCount = dataCsv.getColumnCount(i);
			if (columnCount > maxColumn) maxColumn = columnCount;
		}

		//列長を作る
		columnLength = new int[maxColumn];

		//行数ループ
		for (int i = 0; i < rowCount; i++) {
			//1行目が整数でない場合はヘッダとみなす
			if (i == 0) {
				// Only row 0 is tested: if its trimmed first cell is non-blank and not an integer,
				// the row is a header and is skipped before it can affect widths or keys.
				String strCheck = StringUtil.removeLastSpace(StringUtil.removeFirstSpace(dataCsv.getString(0, 0)));
				if (strCheck != null && strCheck.length() > 0 && !StringUtil.isIntegerNumber(strCheck)) {
					landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "の1行目はヘッダとみなします");
					continue;
				}
			}

			//列数
			int len = dataCsv.getColumnCount(i);
			// The key needs the first six cells, so shorter rows are skipped with a report.
			if (len < 6) {
				landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "の" + (i + 1) + "行目は列数が6より少ないため読み飛ばします");
				continue;
			}

			//１列からＭ列までをループする
			String[] arrayCsv = new String[len];
			for (int j = 0; j < len; j++) {
				arrayCsv[j] = dataCsv.getString(i, j);

				//列長をチェックする
				if (arrayCsv[j] != null) {
					// Widths are counted in bytes of the platform default charset, because DBF
					// field lengths are byte counts, so multibyte text needs more than its
					// character count.
					int l = arrayCsv[j].getBytes().length;
					if (l > columnLength[j]) columnLength[j] = l;
				}
			}

			//キーを生成する
			StringBuffer sbStringBuffer = new StringBuffer(17);
			sbStringBuffer.append(Fmt.fmtZero(StringUtil.parseInt(arrayCsv[0]), 3));
			sbStringBuffer.append(Fmt.fmtZero(StringUtil.parseInt(arrayCsv[1]), 3));
			sbStringBuffer.append(Fmt.fmtZero(StringUtil.parseInt(arrayCsv[2]), 3));
			sbStringBuffer.append(Fmt.fmtZero(StringUtil.parseInt(arrayCsv[3]), 2));
			sbStringBuffer.append(Fmt.fmtZero(StringUtil.parseInt(arrayCsv[4]), 3));
			sbStringBuffer.append(Fmt.fmtZero(StringUtil.parseInt(arrayCsv[5]), 3));
			String key = sbStringBuffer.toString();

			//ＨＡＳＨマップに登録する
			if (key != null && key.length() > 0) hashMap.put(key, arrayCsv);
		}

		return hashMap;
	}

	//シェープ出力クラスを生成
	private SHPData createShpData(File fileCsv, SHPData shpDataInput, CSVData dataDefCsv) {
		LandReport landReport = appMediator.getLandReport();

		// columnLength comes only from createHashMap, so this guards against a call without a CSV
		// having been read.
		if (columnLength == null || columnLength.length == 0) {
			ErrorLog.println("ForestYamagataCsvShpAction::createShpData null columnLength");
			return null;
		}

		//ＤＢＦデータを取得
		DBFData dbfData = shpDataInput.getDbfData();

		//入力フィールド数を取得
		int fieldSize = dbfData.getFieldCount();

		//現在のＤＢＦフィールド属性を取得
		String[] fieldNameArray = dbfData.getFieldNames();
		char[] fieldTypeArray = dbfData.getFieldType();
		int[] fieldLenArray = dbfData.getFieldLength();
		int[] decimalLenArray = dbfData.getDecimalLength();
		int[] lpWorkAreaIDArray = dbfData.getWorkAreaID();
		int[] mdxFieldArray = dbfData.getMdxField();

		//ＤＢＦフィールド属性の配列を作る
		String[] newFieldNameArray = new String[fieldSize + COUNT_PREV + columnLength.length];
		char[] newFieldTypeArray = new char[fieldSize + COUNT_PREV + columnLength.length];
		int[] newFieldLenArray = new int[fieldSize + COUNT_PREV + columnLength.length];
		int[] newDecimalLenArray = new int[fieldSize + COUNT_PREV + columnLength.length];
		int[] newLpWorkAreaIDArray = new int[fieldSize + COUNT_PREV + columnLength.length];
		int[] newMdxFieldArray = new int[fieldSize + COUNT_PREV + columnLength.length];

		//コピーする
		for (int i = 0; i < fieldSize; i++) {
			newFieldNameArray[i] = fieldNameArray[i];
			newFieldTypeArray[i] = fieldTypeArray[i];
			newFieldLenArray[i] = fieldLenArray[i];
			newDecimalLenArray[i] = decimalLenArray[i];
			newLpWorkAreaIDArray[i] = lpWorkAreaIDArray[i];
			newMdxFieldArray[i] = mdxFieldArray[i];
		}

		//前の属性を追加する
		int index1 = fieldSize;
		int index2;
		String strPrev;
		if (forestYamagataCsvShpDialog.isDataType2012()) {
			//2012-
			index2 = INDEX_KEIKU_2012;
			strPrev = "o_";
		} else {
			//2011-
			index2 = INDEX_KEIKU_2011;
			strPrev = "O_";
		}
		// Six fields must exist from the start index: at least 10 input fields for 2011 and 9 for
		// 2012.
		if (fieldSize < index2 + COUNT_PREV) {
			landReport.report(Reportable.WARNING, shpDataInput.getFileName() + "のフィールド数が" + (index2 + COUNT_PREV) + "未満です");
			return null;
		}
		for (int i = 0; i < COUNT_PREV; i++) {
			// Copies keep the original type and sizes and get an "O_" or "o_" prefix on the name.
			newFieldNameArray[index1] = strPrev + fieldNameArray[index2];
			newFieldTypeArray[index1] = fieldTypeArray[index2];
			newFieldLenArray[index1] = fieldLenArray[index2];
			newDecimalLenArray[index1] = decimalLenArray[index2];
			newLpWorkAreaIDArray[index1] = lpWorkAreaIDArray[index2];
			newMdxFieldArray[index1] = mdxFieldArray[index2];
			index1++;
			index2++;
		}

		//ＣＳＶ属性を作る
		String strCsv;
		if (forestYamagataCsvShpDialog.isDataType2012()) {
			//2012-
			strCsv = PREFIX_TABLE_2012;
		} else {
			//2011-
			strCsv = PREFIX_TABLE_2011;
		}
		for (int i = 0; i < columnLength.length; i++) {
			// Default name is the prefix plus i+1 in three digits, for example the first column
			// under 2011 is named from "TABLE" and 1. The type is character, with width at least 1
			// so an all-empty column still has a valid field.
			newFieldNameArray[index1] = strCsv + Fmt.fmtZero(i + 1, 3);
			newFieldTypeArray[index1] = 'C';
			newFieldLenArray[index1] = columnLength[i] > 1 ? columnLength[i] : 1;
			newDecimalLenArray[index1] = 0;
			newLpWorkAreaIDArray[index1] = 0;
			newMdxFieldArray[index1] = 0;

			//定義がある場合
			if (i < dataDefCsv.getRowCount()) {
				//ＤＢＦフィールド名、ＤＢＦフィールド型
				int n = dataDefCsv.getColumnCount(i);
				if (n > 0) {
					String wk = dataDefCsv.getString(i, 0);
					if (wk != null && wk.length() > 0) {
						// DBF field names are limited to 10 bytes; a longer name keeps the default
						// and is reported.
						if (wk.getBytes().length <= 10) {
							newFieldNameArray[index1] = wk;
						} else {
							landReport.report(Reportable.WARNING, "定義CSVの" + (i + 1) + "行のフィールド名[" + wk + "]は長すぎます");
						}
					}
				}

				//ＤＢＦフィールド型の詳細設定
				if (n > 1) {
					String wk = dataDefCsv.getString(i, 1);
					if (wk != null && wk.length() > 0) {
						// Only 'N' and 'F' change the type. Any other letter leaves character
						// type, and decimals come from column 3 only for those two types.
						switch (wk.charAt(0)) {
							case 'N':
									newFieldTypeArray[index1] = 'N';
									if (n > 3) {
										wk = dataDefCsv.getString(i, 3);
										if (wk != null && wk.length() > 0 && StringUtil.isNumber(wk)) {
											int decimalLen = StringUtil.parseInt(wk);
											if (decimalLen > newDecimalLenArray[index1]) newDecimalLenArray[index1] = decimalLen;
										}
									}
									break;
							case 'F':
									newFieldTypeArray[index1] = 'F';
									if (n > 3) {
										wk = dataDefCsv.getString(i, 3);
										if (wk != null && wk.length() > 0 && StringUtil.isNumber(wk)) {
											int decimalLen = StringUtil.parseInt(wk);
											if (decimalLen > newDecimalLenArray[index1]) newDecimalLenArray[index1] = decimalLen;
										}
									}
									break;
						}
					}
				}

				//ＤＢＦフィールド長の変更
				if (n > 2) {
					String wk = dataDefCsv.getString(i, 2);
					if (wk != null && wk.length() > 0) {
						if (StringUtil.isNumber(wk)) {
							int len = StringUtil.parseInt(wk);
							// The width from the definition only widens the field, so it is never
							// narrower than the longest measured value: a measured 12 with a
							// definition of 8 stays 12.
							if (len > newFieldLenArray[index1]) newFieldLenArray[index1] = len;
						}
					}
				}
			}

			index1++;
		}

		//新しいＳＨＰを作る
		SHPData shpDataOutput = new SHPData(5, fileCsv.getName(), fileCsv.getAbsolutePath(),
											newFieldNameArray, newFieldTypeArray, newFieldLenArray, newDecimalLenArray,
											newLpWorkAreaIDArray, newMdxFieldArray, landReport);
		//書き込みモード
		shpDataOutput.setEditable();

		return shpDataOutput;
	}
}
