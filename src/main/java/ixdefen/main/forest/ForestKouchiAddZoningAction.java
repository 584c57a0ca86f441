/*
 * Adds a zoning category to polyline shapefiles. For each .shp file in the chosen input folder, it
 * reads the CSV file with the same name and builds a map from an 8-character key to a one-digit
 * zoning value. It then copies every live record into new shape data that carries the extra field,
 * and writes the result under the same file name into the output folder. actionPerformed shows the
 * dialog; spawn then runs process0 on a new thread, which wraps process1 with a wait cursor, a
 * monitor and out-of-memory handling. From there, process2 walks the files, process3 handles one
 * file and process4 handles one record.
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
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/***
 * 新小班のShpデータに
 * ゾーニング区分を追加する
 */
public class ForestKouchiAddZoningAction extends MeasurableAction {

	/***
	 * メニュー名
	 */
	private static final String MENU_NAME = "新小班にゾーニング区分を追加";
	/***
	 * 追加するdbfの属性名
	 */
	private static final String ADD_FIELD_NAME = "ゾーニング";


	private AppMediator appMediator;
	/**
	 * Created on the first run and reused afterwards; pack and centering happen only once, while
	 * initialize runs on every run so the fields start fresh.
	 */
	private ForestKouchiAddZoningDialog forestKouchiAddZoningDialog;
	/**
	 * Reset to zero at the start of every file in process3.
	 */
	private int consecutive;

	/***
	 * コンストラクタ
	 * @param am
	 */
	public ForestKouchiAddZoningAction(AppMediator am) {
		// The trailing "..." marks that the menu item opens a dialog before doing any work.
		super(MENU_NAME + "...");
		appMediator = am;
	}

	/**
	 * アクションコマンドの実行
	 */
	public void actionPerformed(ActionEvent e) {

		// 計測領域の初期化
		super.measureInitialize();

		// レポート画面を表示
		appMediator.popReportPanel();
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを生成
		if (forestKouchiAddZoningDialog == null) {

			// ダイアログを生成して、初期化
			forestKouchiAddZoningDialog = new ForestKouchiAddZoningDialog(
					MENU_NAME, appMediator, landFrame);
			forestKouchiAddZoningDialog.initialize();
			forestKouchiAddZoningDialog.pack();
			// 画面のセンターにする
			forestKouchiAddZoningDialog.setLocationToCenter(landFrame);
		} else {
			// ダイアログを初期化
			forestKouchiAddZoningDialog.initialize();
		}

		// ダイアログを表示
		forestKouchiAddZoningDialog.show();
		// If the dialog closes without OK, the action ends here and no thread is started.
		if (!forestKouchiAddZoningDialog.isOK()) {
			return;
		}

		// ステータスバーの表示をクリア
		appMediator.messageToStatusbar(null);

		// 別スレッドで処理実行
		spawn();
	}

	/*** スレッドを生成して処理を実行する */
	private void spawn() {
		// 処理を別スレッドに仕事させる
		Runnable doProcess = new Runnable() {
			// Work runs off the event thread so the dialog and monitor windows stay responsive
			// while files are processed.
			public void run() {
				process0();
			}
		};
		// スレッドを生成
		Thread process = new Thread(doProcess);
		// スレッドをスタート
		process.start();
	}

	/***
	 * モニターを表示して処理１を呼び出す
	 */
	private void process0() {
		// メインウィンドウ
		LandFrame landFrame = appMediator.getLandFrame();

		// カーソルを変更
		Cursor cursor = landFrame.getCursor();
		// The previous cursor is saved so the finally block can restore it whatever happens in
		// process1.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// 実行中の表示(モニター)を行う
		MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
		monitorMulti.spawn(appMediator.getLandFrame());

		// Only OutOfMemoryError is caught; any other throwable ends the thread, but the finally
		// block still restores the cursor and sets measureProcessDone.
		try {
			process1();
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
            LandReport la = appMediator.getLandReport();
            la.report(Reportable.WARNING, "メモリ不足のため"+MENU_NAME+"が実行できませんでした");
            la.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// カーソルを元に戻し入力許可にする
			landFrame.setCursor(cursor);

			// 終了フラグを修正
			measureProcessDone = true;
		}
	}

	/***
	 * 新小班にゾーニングデータを付加
	 * 処理１＞ファイルの処理
	 */
	private void process1() {
		// 処理時間計測開始
		Performance perf = new Performance();

		LandReport la = appMediator.getLandReport();
        la.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // 処理結果の初期化
        CheckInfo prevCheckInfo = new CheckInfo(1000);

        /** 処理２ */
        process2(prevCheckInfo);

    	// measureCanceled is an inherited flag; on cancel, the partly filled CheckInfo is not
    	// published.
    	if(measureCanceled){
            // 途中でキャンセルされた場合
            la.report(Reportable.WARNING, "処理が途中でキャンセルされました");

        } else{
            // CheckInfo2をクリアし、処理結果をCheckInfo1に設定
        	appMediator.setCheckInfoChecked2(null);
        	// The second check set is cleared before the results are stored as the first set, so
        	// stale results from an earlier run do not remain.
        	appMediator.setCheckInfoChecked1(prevCheckInfo, MENU_NAME);

            // The coordinate list panel opens only when at least one entry was recorded.
            if(prevCheckInfo.size() > 0){
    			// 結果がある場合は、結果一覧を表示
                appMediator.popCoordListPanelChecked1();
            }
        }
        // 再描画
        appMediator.updateDraw();// ★画面更新
        appMediator.draw2D();// ★画面更新２

        // 処理にかかった時間を報告
        perf.report(la);

        la.report(Reportable.REPORT, MENU_NAME +"終了");
        // The closing separator line carries the memory summary from Performance.
        la.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        // レポート画面の最終行に移動
        appMediator.showReportLastRow();
    }


	/***
	 * メインルーチン処理
	 * 1 : 入力フォルダのSHPファイルを取得
	 * 2 : SHPファイルと同名のcsvファイルを取得
	 * 3 : csvのゾーニング区分をLkeyで突き合わせ
	 * 4 : ゾーニング区分をdbfに追加して出力フォルダに保存
	 *
	 * @param prevCheckInfo
	 */
	private void process2(CheckInfo prevCheckInfo) {
		LandReport la = appMediator.getLandReport();
		// ------処理01----開始----ユーザに入力されたフォルダ>
		// フォルダ取得
		String folderInput = forestKouchiAddZoningDialog.getFolderInput();
		File inputFolder = new File(folderInput);
		// Each early return here reports a warning and leaves prevCheckInfo empty, so process1
		// still finishes its reporting normally.
		if (!inputFolder.exists()) {
			// 入力されたフォルダが存在しない＞処理中断
			la.report(Reportable.WARNING, "フォルダ" + folderInput + "がありません");
			return;
		}
		// フォルダにある全てのファイル
		File[] files = inputFolder.listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read, so both
		// null and empty lead to the same warning.
		if ((files == null) || (files.length == 0)) {
			// ファイルがない＞強制終了
			la.report(Reportable.WARNING, "フォルダ" + folderInput + "にはファイルがありません");
			return;
		}

		// SHPファイルのListを設定
		ArrayList<File> shpFiles = new ArrayList<File>(files.length);
		for (int i = 0; i < files.length; i++) {
			if (StringUtil.isSameExtension(files[i].getName(), ".shp")) {
				// 拡張子が .shp のファイルだけ追加
				shpFiles.add(files[i]);
			}
		}
		int shpSize = shpFiles.size();
		if (shpSize == 0) {
			// シェープファイルがない＞強制終了
			la.report(Reportable.WARNING, "フォルダ" + folderInput + "にはシェープファイルがありません");
			return;
		}
		// 出力SHPフォルダ
		String folderOutput = forestKouchiAddZoningDialog.getFolderOutput();
		File outputFolder = new File(folderOutput);
		// The output folder is checked only after the input scan, so a missing output folder is
		// reported only when the input holds shapefiles.
		if (!outputFolder.exists()) {
			la.report(Reportable.WARNING, "フォルダ" + folderOutput + "がありません");
			return;
		}

		// ------処理01----終了----ユーザに入力されたフォルダ<

		for (int i = 0; i < shpSize; i++) {
			// i番目のSHPのFileを取得
			File shpFile = shpFiles.get(i);
			// 対応するcsvファイル
			File csvFile = new File(inputFolder, StringUtil
					.getBodyName(shpFile.getName())
					+ ".csv");
			// A missing CSV is only a REPORT-level message; the loop moves on to the next
			// shapefile.
			if(!csvFile.exists()){
				la.report(Reportable.REPORT, shpFile.getAbsolutePath() + "に対応するCSVファイルがありません");
			} else{
				// CSVファイルが存在する
				// ゾーニング区分をハッシュマップに登録し、.shpレコードを読み出す
				HashMap hashmapCsv = createHashMap(csvFile);
				SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);

				// If either the map or the shape data could not be built, the file is skipped
				// without writing any output.
				if ((shpData != null) && (hashmapCsv != null)) {

					// レコードを変更しながら（ゾーニング区分を追加して）出力SHPDataに追加
					process3(shpData, hashmapCsv, csvFile, outputFolder, prevCheckInfo);

				}

				// 中断されていた場合はここで戻る
				if (measureCanceled) {
					// Cancellation is checked only after files that had a CSV; shapefiles without
					// one do not reach this check.
					break;
				}
			}
		}
	}

	/**
	 * 1つの.shpデータにゾーニング区分を追加して出力フォルダに保存する
	 * @param shpData 読み込んだ.shpデータ
	 * @param hashmapCsv ゾーニング情報を持ったハッシュマップデータ
	 * @param outputFolder  出力フォルダ
	 * @param prevCheckInfo 前処理結果の保持
	 */
	private void process3(SHPData shpData, HashMap hashmapCsv, File csvFile, File outputFolder,
			CheckInfo prevCheckInfo) {
		LandReport la = appMediator.getLandReport();

		// 有効なレコードの配列
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return;
		}
		
		// 出力shpデータ作成
		// 出力フォルダに入力と同じファイル名で出力する
		SHPData shpData2 = createShpData(new File(outputFolder,shpData.getFileName()),shpData);
		// null の場合はリターン
		if(shpData2 == null){
			return;
		}

		// The returned field count is not used.
		shpData.getDbfData().getFieldCount();

		consecutive = 0;

		// recordIndex+1 gives a 1-based record number for warning messages.
		for(int recordIndex=0; recordIndex < records.length; recordIndex++){
			process4(recordIndex+1,records[recordIndex],hashmapCsv,shpData2,prevCheckInfo);
		}

		// 保存
		SHPWriteUtil.writeShpPoly(shpData2.getFullName(), shpData2, 0, -1, false, la, false);
		la.report(Reportable.REPORT, shpData2.getFullName() + "を保存しました レコード数="
				+ shpData2.getRecordSize());

	}

	/**
	 * 1レコード毎の処理
	 * レコードをコピーし、ゾーニング情報を付加する
	 *
	 * @param indexs  表示用のレコード番号
	 * @param record  処理すべきレコード
	 * @param hashmapCsv  格納されたゾーニング情報のハッシュマップ
	 * @param shpData2 処理を終えたデータを受け取るShpDataオブジェクト
	 * @param prevCheckInfo
	 */
	private void process4(int indexs, SHPRecord record, HashMap hashmapCsv, SHPData shpData2,
			CheckInfo prevCheckInfo) {

		LandReport la = appMediator.getLandReport();

		// 出力用のレコードを作成
		SHPRecord record2 = shpData2.createNewRecord();

		// 全elementをコピーする
		SHPElem[] elems = record.getShpElemsAlive();
		// Every element is cast to SHPPolyline and rebuilt from a fresh Polyline3d, so the output
		// record gets its own geometry objects.
		for(int elemIndex = 0; elemIndex < elems.length; elemIndex++){
			// 要素単位をコピー
			Polyline3d line = ((SHPPolyline)elems[elemIndex]).createPolyline3d();
			// 配列に追加
			record2.addElement(new SHPPolyline(line, true, true, record2));

		}
		// 配列に追加
		shpData2.addRecord(record2);

		// レコード番号を設定
		record2.setRecordNumber(shpData2.size());

		// 属性をコピー
		record2.copyAttribute(record);
		// --------------
		// ゾーニング情報を加える

		// 対象レコードのlkeyを求める
		String lkey = record.getAttributeString("Lkey");
		// The record has already been copied and added above, so records with a bad key still
		// appear in the output, only without a zoning value.
		if(lkey == null || lkey.length() == 0){
			// lkeyが取得できなかった
			la.report(Reportable.WARNING,record.getFileName()+"の"+indexs+"のLkeyが空白です");
			return;
		}
		// Eight characters matches the key built in createHashMap: 3 for city, 3 for forest and 2
		// for sub.
		if(lkey.length() != 8){
			// lkeyが8文字ではない
			la.report(Reportable.WARNING,record.getFileName()+"の"+indexs+"のLkey=[" + lkey + "]が8文字ではありません");
			return;
		}

		// The lookup is an exact string match, so the Lkey must use the same zero-padded form as
		// the CSV keys.
		String zoningStr = (String)hashmapCsv.get(lkey);
		if(zoningStr == null){
			// 対応するレコードがとってこれなかった
			la.report(Reportable.WARNING,record.getFileName()+"の"+indexs+"のLkey=[" + lkey + "]に対応する行がCSVにありません");
			return;
		}
		// 取得できたゾーニング区分をレコードに格納
		record2.setAttributeMisc(ADD_FIELD_NAME, zoningStr, la);

	}


	/**
	 * csvファイルを読み込み、市町村・林班・小班コードをキーとする
	 * ゾーニング区分のハッシュマップを作成する
	 */
	private HashMap createHashMap(File csvFile) {

		// HashMap格納用のデータ(s)
		int city;
		int forest;
		int sub;

		// Row 0 is the CSV header, so reading starts at row 1.
		int headLineCount = 1;
		final int CITY_CODE = 0;
		final int FOREST_CODE = 1;
		final int SUB_CODE = 2;
		// The zoning value is read from the 15th column (index 14), which is why rows need at
		// least EXPECTED_LINE_LEN = 15 columns.
		final int ZONING_CODE = 14;
		final int EXPECTED_LINE_LEN = 15;

		LandReport la = appMediator.getLandReport();
		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(csvFile.getAbsolutePath(), csvFile.getName(), la)) {
			// CSVファイル読み込みエラー
			return null;
		}
		// 行数を取得
		int lineCount = csvData.getRowCount();
		// An empty file gives a warning dialog and null; a header-only file skips the loop and
		// returns an empty map instead, so process3 still runs and every record reports a missing
		// CSV row.
		if (lineCount == 0) {
			// ファイルはあるけど、行が０
			appMediator.showWarningDialog(MENU_NAME, csvFile.getAbsolutePath() + "にはデータがありません");
			return null;
		}

		HashMap hashmapCsv = new HashMap(lineCount);

		// ヘッダ行の次から処理する
		for(int index = headLineCount; index < lineCount;index++){

			int colCount = csvData.getColumnCount(index);
			if(colCount < EXPECTED_LINE_LEN ){
				// index+1 converts the 0-based row index to the 1-based line number shown to the
				// user.
				la.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の"+(index+1)+"行目の列数が"+colCount+"です");
				continue;
			}

			city = StringUtil.parseInt(csvData.getString(index, CITY_CODE));
			forest = StringUtil.parseInt(csvData.getString(index, FOREST_CODE));
			sub = StringUtil.parseInt(csvData.getString(index, SUB_CODE));

			// ゾーニング区分は整数でないといけないので、チェックする
			String zoningStr = csvData.getString(index,ZONING_CODE);
			if(zoningStr == null || zoningStr.length() == 0){
				la.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の"+(index+1)+"行"+(ZONING_CODE+1)+"列目のゾーニング区分が空白です");
				continue;
			}

			if(!StringUtil.isIntegerNumber(zoningStr)){
				// 数字ではない場合エラー
				la.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の"+(index+1)+"行"+(ZONING_CODE+1)+"列目のゾーニング区分が「"+zoningStr+"」で整数ではありません");
				continue;
			}

			// 0~9までの整数か
			int zoningCode = StringUtil.parseInt(zoningStr);
			// Values are limited to 0 through 9 so they fit the numeric field of width 1 that
			// createShpData adds.
			if(zoningCode < 0 || 9 < zoningCode ){
				// 一桁の整数でない場合エラー
				la.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の"+(index+1)+"行"+(ZONING_CODE+1)+"列目のゾーニング区分が「"+zoningStr+"」で1桁の整数ではありません");
				continue;
			}


			// hashMapに格納してしまう
			// 市町村コード3文字＆林班コード3文字＆小班コード2文字
			String zoning = Fmt.fmtZero(city, 3)
			           + Fmt.fmtZero(forest,3)
			           + Fmt.fmtZero(sub,2);

			// key 衝突チェック
			if(hashmapCsv.containsKey(zoning)){
				// Duplicates only produce a warning; the put below keeps the later row's value.
				la.report(Reportable.WARNING, csvFile.getAbsolutePath()+"の" + (index+1)+"行の市町村="+city+",林班="+forest+",小班="+sub+"の組み合わせが重複しています");
			}
			// Debug trace of every key and value stored.
			Chk.wrt("ForestKouchiAddZoningAction::createHashMap key=["+zoning+"] zoningStr="+zoningStr);
			// 同じキーがある場合は後の行で上書きされる
			hashmapCsv.put(zoning,zoningStr);


		}
		// The count reported is the number of distinct keys, so duplicate rows are counted once.
		la.report(Reportable.REPORT, csvFile.getAbsolutePath()+"の市町村・林班・小班の組数="+hashmapCsv.size());
		return hashmapCsv;


	}


	/***
	 * 入力の.shpデータのフィールドにゾーニングフィールドを加えた
	 * 出力用の.shpデータを作成する
	 */

private SHPData createShpData(File nameFile, SHPData shpData) {

	LandReport la = appMediator.getLandReport();
	DBFData dbfData = shpData.getDbfData();
	// 元の.shpデータ
	int fieldCount = dbfData.getFieldCount();
	String[] fieldNames = dbfData.getFieldNames();
	char[] fieldType = dbfData.getFieldType();
	int[] fieldLength = dbfData.getFieldLength();
	int[] decimalLength = dbfData.getDecimalLength();
	int[] workAreaID = dbfData.getWorkAreaID();
	int[] mdxField = dbfData.getMdxField();

	// さらに、１フィールド追加
	// ただし、すでにゾーニングフィールドがある場合は追加しない
	boolean isAddField = true;
	// An exact name match means an existing zoning field is reused with its original type and
	// width, not appended again.
	for (int index = 0; index < fieldNames.length; index++) {
		if (fieldNames[index].compareTo(ADD_FIELD_NAME) == 0) {
			isAddField = false;
			break;
		}
	}

	// 追加後のフィールド数を求める
	int newFieldLength = fieldCount + (isAddField ? 1 : 0);

	String[] newFieldNames = new String[newFieldLength];
	char[] newFieldType = new char[newFieldLength];
	int[] newFieldLen = new int[newFieldLength];
	int[] newFieldDecimalLen = new int[newFieldLength];
	int[] newWorkAreaID = new int[newFieldLength];
	int[] newMdxField = new int[newFieldLength];

	int index = 0;
	// index is declared outside the loop so that it equals fieldCount afterwards, which places the
	// new field in the last slot.
	for (; index < fieldCount; index++) {
		newFieldNames[index] = fieldNames[index];
		newFieldType[index] = fieldType[index];
		newFieldLen[index] = fieldLength[index];
		newFieldDecimalLen[index] = decimalLength[index];
		newWorkAreaID[index] = workAreaID[index];
		newMdxField[index] = mdxField[index];
	}

	// 性質をいれる
	if (isAddField) {
		// newMdxField is not set for the added slot, so it keeps the int array default of 0.
		newFieldNames[index] = ADD_FIELD_NAME;
		newFieldType[index] = 'N';
		newFieldLen[index] = 1;
		newFieldDecimalLen[index] = 0;
		newWorkAreaID[index] = 0;
	}

	// The name and path come from nameFile, so the output keeps the input file name inside the
	// output folder.
	SHPData shpData2 = new SHPData(
			5,
			nameFile.getName(), nameFile.getAbsolutePath(),
			newFieldNames, newFieldType, newFieldLen, newFieldDecimalLen,
			newWorkAreaID, newMdxField, la);
	// 編集可能にセット
	shpData2.setEditable();

	// The returned data has fields but no records; process4 fills it one record at a time.
	return shpData2;

}


}
