/*
 * Converts fixed-width tsunami grid text files (.dat) in a chosen folder into CSV point files, one
 * CSV per input file, using per-area grid settings read from a separate settings CSV.
 * processDialog checks the input and output folders, and process00 then runs finishProcess, which
 * calls processDatFiles. processDatFiles loads the settings into a map keyed by area number and
 * passes each .dat file to processDatFile. processDatFile picks a data type from the file-name
 * prefix and looks up that area's DataSet. It reads the grid with one of three readers into
 * cell-centre points and writes them with the matching CSV writer, while progress and cancellation
 * go through inherited measure fields and messages go to the land report.
 */
package ixdefen.main.dem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
*********************************************************
* 大分県の津波データ(.dat)をCSVに変換<br>
*
* 設定ファイル(CSV)を読み込んでhashMapへ設定<br>
* 1.ファイルでループ<br>
* (1)ファイル名の先頭をチェック<br>
* depth_,fm_,coast_ir,map_,deform_<br>
* の順にチェックして最初に当てはまるものとする<br>
* ただし拡張子が".dat"でないものは除外して処理しない<br>
* (2)ファイル名の残りとhashMapからそのファイル用の設定を取得<br>
* (3)処理したファイルの数を記録する<br>
* 2.".dat"ファイルが一つもない場合はエラーリポート<br>
*
*********************************************************
*
*/

public class DEMTsunamiDat2CsvAction extends WelraTroAction {

	 /************************************
	 +* メニューに表示する名称                    +
	 ************************************/
	private static final String MENU_NAME = "大分県データ(.dat)をCSVに変換";

	/**
	 * Data type selectors, set from the file-name prefix in processDatFile. That method switches
	 * on them twice, once to pick the reader and once to pick the writer, so the five values must
	 * stay distinct.
	 */
	private final static int DATA_TYPE_0_DEPTH = 0;
	private final static int DATA_TYPE_1_FM = 1;
	private final static int DATA_TYPE_2_COAST_IF = 2;
	private final static int DATA_TYPE_3_MAP_MATRIX = 3;
	private final static int DATA_TYPE_4_DEFORM = 4;

	/************************************
	 +*  ダイアログ                               +
	************************************/
	private DEMTsunamiDat2CsvDialog demTsunamiDat2CsvDialog;

	/**
	 * コンストラクタ<br>
	 * AppMediatorなどを設定<br>
	 * @param appMediator 仲介オブジェクト
	 */
	public DEMTsunamiDat2CsvAction(AppMediator appMediator) {
		super(MENU_NAME + "...", appMediator);
	}

	/**
	 * ダイアログ表示<br>
	 * オーバーライド（各クラスごとに独自処理を追加）<br>
	 * @return OK:true / Cancel:false
	 */
	@Override
	public boolean processDialog() {

		// The frame is only used when the dialog is first created, to centre the dialog over it.
		LandFrame landFrame = appMediator.getLandFrame();
		//はじめて選択される場合はnewして初期化しセンターへ設定
		if (demTsunamiDat2CsvDialog == null) {
			 String title = MENU_NAME;
			 // The dialog is created once and kept in the field, so later runs reuse the same
			 // instance. initialize is called on both paths, so each showing starts from a freshly
			 // initialised state.
			 demTsunamiDat2CsvDialog = new DEMTsunamiDat2CsvDialog(title, appMediator);
			 demTsunamiDat2CsvDialog.initialize();
			 demTsunamiDat2CsvDialog.pack();
			 demTsunamiDat2CsvDialog.setLocationToCenter(landFrame);
		}
		//newされている場合は初期化して再度表示
		else {
			demTsunamiDat2CsvDialog.initialize();
		}

		demTsunamiDat2CsvDialog.show();

		//OK以外（閉じるが選択された場合）は失敗でfalse
		if (!demTsunamiDat2CsvDialog.isOK()) {
			return false;
		}

		//チェックするファイルの指定をチェック
		String openDat = demTsunamiDat2CsvDialog.getOpenDat();
		// Each failed check shows a warning dialog and returns false at once, without going on to
		// the remaining checks.
		if (openDat == null || openDat.length() == 0) {
			appMediator.showWarningDialog("対象フォルダが指定されていません");
			return false;
		}
		File file = new File(openDat);
		if (!file.exists()) {
			appMediator.showWarningDialog("対象フォルダ[" + openDat + "]がありません");
			return false;
		}
		if (!file.isDirectory()) {
			appMediator.showWarningDialog("対象フォルダ[" + openDat + "]はフォルダではありません");
			return false;
		}
		// listFiles returns null when the path cannot be listed, and both null and an empty
		// listing are rejected. Only the presence of some entry is checked here; whether any entry
		// is a .dat file is decided later in processDatFiles.
		File[] fileOpen = file.listFiles();
		if (fileOpen == null || fileOpen.length == 0) {
			appMediator.showWarningDialog("対象フォルダ[" + openDat + "]にファイルがありません");
			return false;
		}

		//CSV出力フォルダの指定をチェック
		String saveCsv = demTsunamiDat2CsvDialog.getSaveCsv();
		// The output folder must already exist; nothing in this class creates it.
		if (saveCsv == null || saveCsv.length() == 0) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		File saveFile = new File(saveCsv);
		if (!saveFile.exists()) {
			appMediator.showWarningDialog("出力フォルダ[" + saveCsv + "]がありません");
			return false;
		}
		if (!saveFile.isDirectory()) {
			appMediator.showWarningDialog("出力フォルダ[" + saveCsv + "]はフォルダではありません");
			return false;
		}

		// The settings CSV path from the dialog is not checked here; createDataSet checks it when
		// processing starts.
		return true;
	}

	/**
	 * 第1工程：変換処理を実施<br>
	 *
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 * @param totalDataBox 全体枠
	 * @param stateEdit    undo/redo用
	 * @return 成功したらtrue
	 */
	@Override
	public boolean process00(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d totalDataBox, GeoStateEdit stateEdit) {

		//メインの処理
		finishProcess(checkedInfo, confirmInfo, totalDataBox, stateEdit);

		// Always returns true, because problems found during conversion are written to the report
		// rather than returned.
		return true;
	}

	/**
	 * 変換処理と後処理<br>
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 * @param totalDataBox 全体枠
	 * @param stateEdit     undo/redo用
	 */
	private void finishProcess(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d totalDataBox, GeoStateEdit stateEdit) {

		// The whole folder is converted before deciding which follow-up steps apply.
		processDatFiles(checkedInfo, confirmInfo, totalDataBox);

		// measureCanceled is the inherited flag that the file loop polls. When it is set, only a
		// report line is written and the check lists are not passed to the mediator.
		if (this.measureCanceled) {
			//処理を中断された場合
			this.landReport.report(Reportable.REPORT,
				"処理が途中でキャンセルされました");
		}
		else {
			//キャンセルされていない場合-------------------------------
			//新規作成時は枠を追加（集合データ範囲を追加）
			if (appMediator.getTotalDataBox() == null) {
				// Only when the mediator has no overall data box yet is the passed-in box added to
				// the scene. The scene centre that results then becomes the reference coordinate.
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(totalDataBox, false);
					//中心座標確認
					Point3d c = trunkScene.getCenter();
					if (c != null) {
						appMediator.updateRefCoord(c, 0, 0);
					}
				}
			}

			//選択処理種類（操作名）を設定してからCheckInfo設定
			appMediator.setCheckInfoChecked(checkedInfo, "大分県データ(.dat)をCSVに変換");
			// The checked list is stored together with the operation name first, then the confirm
			// list.
			appMediator.setCheckInfoConfirm(confirmInfo);

			//座標リストを更新
			if (checkedInfo.size() > 0) {
				//チェック済みがある時
				appMediator.popCoordListPanelChecked();
			}
			else if (confirmInfo.size() > 0)  {
				//全点要確認の場合
				appMediator.popCoordListPanelConfirm();
			}
		}

		//念のため中心座標を設定
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Runs on both the cancelled and the normal path. If the scene has no centre yet, the
		// mediator's overall box is added to derive one, and any centre found is pushed as the
		// reference coordinate.
		if (trunkScene != null) {
			Point3d c = trunkScene.getCenter();
			if (c == null) {
				Rect3d totalRect = appMediator.getTotalDataBox();
				if (totalRect != null) {
					trunkScene.addMapRectangle(totalRect, false);
					c = trunkScene.getCenter();
				}
			}
			if (c != null) {
				appMediator.updateRefCoord(c, 0, 0);
			}
		}

	}

	/**
	 * フォルダ内の.datファイルを処理
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 * @param totalDataBox 全体枠
	 */
	private void processDatFiles(CheckInfo checkedInfo, CheckInfo confirmInfo, Rect3d totalDataBox) {

		//DataSetをhashMapに設定
		HashMap hashMap = createHashMap();
		// A null map means the settings CSV was missing or had no usable rows. createDataSet has
		// already shown a warning, so nothing more is reported here.
		if (hashMap == null) {
			return;
		}

		//データを読み込んでCSVファイルを保存
		String openDat = demTsunamiDat2CsvDialog.getOpenDat();
		File openFile = new File(openDat);
		// The folder is listed again because the listing made in processDialog is not kept.
		File[] fileOpen = openFile.listFiles();
		if (fileOpen == null || fileOpen.length == 0) {
			//すでにチェックしているのでありえないと思うが念のため
			ErrorLog.println("DEMTsunamiDat2CsvAction::process02 null fileOpen");
			return;
		}

		String saveCsv = demTsunamiDat2CsvDialog.getSaveCsv();
		File saveFile = new File(saveCsv);
		//.datファイルの数
		int fileCountAll = 0;
		// The first pass only counts regular files with a dat extension, so the progress total is
		// known before any conversion starts. Directories and other extensions are ignored in both
		// passes.
		for (int i = 0; i < fileOpen.length; i++) {
			if (fileOpen[i].isFile()) {
				StringUtil.getFileExtension(fileOpen[i].getName());
				if (StringUtil.isSameExtension(fileOpen[i].getName(), "dat")) {
					fileCountAll++;
				}
			}
		}
		// Nothing is converted when the folder holds no .dat file; a warning names the folder.
		if (fileCountAll == 0) {
			landReport.report(Reportable.WARNING, "フォルダ「" + openFile.getAbsolutePath() + "に.datファイルがありません");
			return;
		}
		// The inherited progress counters: the total is set once, and the current count starts at
		// 0 and rises after each converted file.
		this.measureCountAll = fileCountAll;
		this.measureCountCurrent = 0;
		for (int i = 0; i < fileOpen.length; i++) {
			if (fileOpen[i].isFile()) {
				StringUtil.getFileExtension(fileOpen[i].getName());
				if (StringUtil.isSameExtension(fileOpen[i].getName(), "dat")) {
					// The progress text counts the files finished before this one, so with 5 files
					// the first one shows as "0 / 5 name".
					measureString0 = measureCountCurrent + " / " + fileCountAll + " " + fileOpen[i].getName();
					//１ファイルの処理
					processDatFile(fileOpen[i], saveFile, hashMap, checkedInfo, confirmInfo);
					//処理のファイル数を加算
					this.measureCountCurrent++;
					//ガベージコレクション
					System.gc();
				}
				// Cancellation is checked after each regular file, so a cancel takes effect
				// between files; processDatFile also checks it between reading and writing.
				if (this.measureCanceled) {
					break;
				}
			}
		}
	}

	/**
	 * １ファイルの処理<br>
	 * @param openFile  読み込みファイル
	 * @param saveFile  保存フォルダ
	 * @param hashMap   設定HashMap
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 */
	private void processDatFile(File openFile, File saveFile,
				HashMap hashMap, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		//ファイル名
		String fileName = openFile.getName();
		//本体
		String fileNameBody = StringUtil.getBodyName(fileName);

		// Stays null until a prefix matches; the no-match branch returns before it is used.
		String areaNumber = null;
		//データの種類
		int dataType;
		Point3d[] point3d = null;

		// indexOf(...) == 0 tests for a prefix. The checks run in this order and the first match
		// wins, and the text after the prefix becomes the area key, so "depth_12" gives "12".
		if (fileNameBody.indexOf("depth_") == 0) {
			dataType = DATA_TYPE_0_DEPTH;
			//先頭6文字を除いた残りを取得
			areaNumber = fileNameBody.substring(6, fileNameBody.length());
		}
		else if (fileNameBody.indexOf("fm_") == 0) {
			dataType = DATA_TYPE_1_FM;
			//先頭3文字を除いた残りを取得
			areaNumber = fileNameBody.substring(3, fileNameBody.length());
		}
		else if (fileNameBody.indexOf("coast_ir") == 0) {
			// The "coast_ir" prefix has no trailing underscore, so "coast_ir5" gives area "5"
			// while "coast_ir_5" gives "_5".
			dataType = DATA_TYPE_2_COAST_IF;
			//先頭8文字を除いた残りを取得
			areaNumber = fileNameBody.substring(8, fileNameBody.length());
		}
		else if (fileNameBody.indexOf("map_") == 0) {
			// For map files a "_matrix" part and everything after it are removed, so
			// "map_7_matrix" gives "7_matrix" and then "7". The cut happens only when something
			// precedes "_matrix" (index above 0), so "map__matrix" keeps "_matrix" as its key.
			dataType = DATA_TYPE_3_MAP_MATRIX;
			//先頭4文字を除いた残りを取得
			areaNumber = fileNameBody.substring(4, fileNameBody.length());
			//"_matrix"をチェックして取り除く
			int i = areaNumber.indexOf("_matrix");
			if (i > 0) {
				areaNumber = areaNumber.substring(0, i);
			}
		}
		else if (fileNameBody.indexOf("deform_") == 0) {
			// Deform names are trimmed the same way, so "deform_7_matrix" gives "7".
			dataType = DATA_TYPE_4_DEFORM;
			//先頭7文字を除いた残りを取得
			areaNumber = fileNameBody.substring(7, fileNameBody.length());
			//"_matrix"をチェックして取り除く
			int i = areaNumber.indexOf("_matrix");
			if (i > 0) {
				areaNumber = areaNumber.substring(0, i);
			}
		}
		else {
			//該当なし
			landReport.report(Reportable.WARNING, "ファイル名「" + fileName + "」は処理対象外です");
			// A .dat file with none of the five prefixes is reported and skipped, but it still
			// counts toward the progress total.
			return;
		}

		//存在するかチェック
		DataSet dataSet = (DataSet)hashMap.get(areaNumber);
		// The key is compared as text with column 1 of the settings CSV, so "7" and "07" are
		// different areas.
		if (dataSet == null) {
			landReport.report(Reportable.WARNING, "ファイル名「" + fileName + "」の「" +
												areaNumber + "」の定義が設定ファイルにありません");
			return;
		}

		//データを読み込み
		switch (dataType) {
		case DATA_TYPE_0_DEPTH:
		case DATA_TYPE_1_FM:
		case DATA_TYPE_2_COAST_IF:
			// These three types share one reader, which uses 8-character fields, at most 10 per
			// line, and fills grid rows continuously across lines.
			point3d = readDatFile0(openFile, dataSet);
			break;
		case DATA_TYPE_3_MAP_MATRIX:
			point3d = readDatFile3(openFile, dataSet);
			break;
		case DATA_TYPE_4_DEFORM:
			point3d = readDatFile4(openFile, dataSet);
			break;
		default:
			ErrorLog.println("DEMTsunamiDat2CsvAction::process03 unknown dataType" + dataType);
			return;
		}

		// The readers return null only after reporting their own warning (read error, empty file,
		// non-numeric field, no points). Here only a debug line is written and no CSV is produced
		// for the file.
		if (point3d == null) {
			Chk.wrt("DEMTsunamiDat2CsvAction::process03 null point3d fileName=" + fileName);
			return;
		}

		//キャンセルされたら戻る
		if (this.measureCanceled) {
			// Returning between reading and writing means a cancel during a long read leaves no
			// output file for that input.
			return;
		}

		//データタイプ別に保存
		switch (dataType) {
		case DATA_TYPE_0_DEPTH:
			// Each writer names its output after the input body plus ".csv" in the output folder.
			// FileOutputStream replaces any existing file of that name.
			writeDepthCsv(openFile, saveFile, point3d, checkedInfo, confirmInfo);
			break;
		case DATA_TYPE_1_FM:
			writeFmCsv(openFile, saveFile, point3d, checkedInfo, confirmInfo);
			break;
		case DATA_TYPE_2_COAST_IF:
			writeCoastIrCsv(openFile, saveFile, point3d, checkedInfo, confirmInfo);
			break;
		case DATA_TYPE_3_MAP_MATRIX:
			writeMapCsv(openFile, saveFile, point3d, checkedInfo, confirmInfo);
			break;
		case DATA_TYPE_4_DEFORM:
			writeDeformCsv(openFile, saveFile, point3d, checkedInfo, confirmInfo);
			break;
		default:
			ErrorLog.println("DEMTsunamiDat2CsvAction::process03 unknown dataType" + dataType);
			return;
		}

	}

	/**
	 * 深さデータを保存
	 * @param openFile 読み込みファイル
	 * @param saveFile 保存フォルダ
	 * @param point3d データ配列
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 */
	private void writeDepthCsv(File openFile, File saveFile,
				Point3d[] point3d, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		//ファイル名改造
		String fileName = StringUtil.getBodyName(openFile.getName()) + ".csv";
		// For example "depth_3.dat" becomes "depth_3.csv".
		File file = new File(saveFile, fileName);

		//保存
        try {
            //ファイル作成
            FileOutputStream fileOutput = new FileOutputStream(file);
            //ストリーム作成
            PrintStream writer = new PrintStream(fileOutput);

            //先頭行
            writer.println("ID,X,Y,Z");

            // IDs are 1-based and sequential, so the last ID equals the point count shown in the
            // report.
            int id = 1;
            for (int i = 0; i < point3d.length; i++) {
                double x = point3d[i].x;
				// Depth values are written with their sign flipped, so 12.5 read from the file
				// becomes -12.5 in the Z column.
				double insertZ = - point3d[i].z;
				// The X column receives the point's y and the Y column its x; every writer in this
				// class fills the columns in this order.
				writer.println(id + "," +
							   point3d[i].y + "," +
							   x + "," +
							   insertZ);
				id++;
            }
            // Only opening the file can throw IOException here, because PrintStream records write
            // errors internally instead of throwing. When opening fails the exception is
            // swallowed, so that file gets no report line at all.
            writer.close();

            //リポートに情報を表示
			landReport.report(Reportable.REPORT,
				"保存 " + file.getAbsolutePath() + " 点数=" + point3d.length);
            //リポートに情報を表示
			landReport.report(Reportable.SEPARATOR,
				"");
			// Scrolls the report view so the line just added is visible.
			appMediator.showReportLastRow();
        }
        catch(IOException e) {
            //保存できない場合は何もしない
        }

	}

	/**
	 * fmデータを保存
	 * @param openFile 読み込みファイル
	 * @param saveFile 保存フォルダ
	 * @param point3d データ配列
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 */
	private void writeFmCsv(File openFile, File saveFile,
				Point3d[] point3d, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		//ファイル名改造
		String fileName = StringUtil.getBodyName(openFile.getName()) + ".csv";
		File file = new File(saveFile, fileName);

		//保存
        try {
            //ファイル作成
            FileOutputStream fileOutput = new FileOutputStream(file);
            //ストリーム作成
            PrintStream writer = new PrintStream(fileOutput);

            //先頭行
            writer.println("ID,X,Y,SODO");

            // fm values are copied unchanged into the SODO column.
            int id = 1;
            for (int i = 0; i < point3d.length; i++) {
                double x = point3d[i].x;
				writer.println(id + "," +
							   point3d[i].y + "," +
							   x + "," +
							   point3d[i].z);
				id++;
            }
            writer.close();

            //リポートに情報を表示
			landReport.report(Reportable.REPORT,
				"保存 " + file.getAbsolutePath() + " 点数=" + point3d.length);
            //リポートに情報を表示
			landReport.report(Reportable.SEPARATOR,
				"");
			appMediator.showReportLastRow();
        }
        catch(IOException e) {
            //保存できない場合は何もしない
        }

	}

	/**
	 * coast_irデータを保存
	 * @param openFile 読み込みファイル
	 * @param saveFile 保存フォルダ
	 * @param point3d データ配列
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 */
	private void writeCoastIrCsv(File openFile, File saveFile,
				Point3d[] point3d, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		//ファイル名改造
		String fileName = StringUtil.getBodyName(openFile.getName()) + ".csv";
		File file = new File(saveFile, fileName);

		//保存
        try {
            //ファイル作成
            FileOutputStream fileOutput = new FileOutputStream(file);
            //ストリーム作成
            PrintStream writer = new PrintStream(fileOutput);

            //先頭行
            writer.println("ID,X,Y,Z,HOUKOU");

            // Each coast_ir value packs two numbers: the part above 100000 becomes HOUKOU and the
            // remainder, divided by 100, becomes Z.
            int id = 1;
            for (int i = 0; i < point3d.length; i++) {
                double x = point3d[i].x;
				double y = point3d[i].y;
				// The value is nudged 0.00001 away from zero before truncation, so a parsed
				// 312344.9999999 becomes 312345 rather than 312344.
				int z = 0;
				if (point3d[i].z >= 0) {
					z = (int)(point3d[i].z + 0.00001);
				}
				else {
					z = (int)(point3d[i].z - 0.00001);
				}
				// Integer division: 312345 / 100000 = 3. For -312345 it gives -3, which the next
				// step makes positive.
				int houkou = z / 100000;
				//負の数は正にする
				if (houkou < 0) {
					houkou = -houkou;
				}

				// Java's % keeps the sign of the dividend, so 312345 gives 12345, written as
				// 123.45, while -312345 gives -12345, written as -123.45.
				double insertZ = (z % 100000) / 100.0;
				writer.println(id + "," +
							   y + "," +
							   x + "," +
							   insertZ + "," +
							   houkou);
				id++;
            }
            writer.close();

            //リポートに情報を表示
			landReport.report(Reportable.REPORT,
				"保存 " + file.getAbsolutePath() + " 点数=" + point3d.length);
            //リポートに情報を表示
			landReport.report(Reportable.SEPARATOR,
				"");
			appMediator.showReportLastRow();
        }
        catch(IOException e) {
            //保存できない場合は何もしない
        }

	}

	/**
	 * 陸海データを保存
	 * @param openFile 読み込みファイル
	 * @param saveFile 保存フォルダ
	 * @param point3d データ配列
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 */
	private void writeMapCsv(File openFile, File saveFile,
				Point3d[] point3d, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		//ファイル名改造
		String fileName = StringUtil.getBodyName(openFile.getName()) + ".csv";
		File file = new File(saveFile, fileName);

		//保存
        try {
            //ファイル作成
            FileOutputStream fileOutput = new FileOutputStream(file);
            //ストリーム作成
            PrintStream writer = new PrintStream(fileOutput);

            //先頭行
            writer.println("ID,X,Y,RIKUKAI");

            // The value is truncated to an int after adding 0.0001, so a parsed 2.9999999 is
            // written as 3; negative values truncate toward zero.
            int id = 1;
            for (int i = 0; i < point3d.length; i++) {
                double x = point3d[i].x;
				writer.println(id + "," +
							   point3d[i].y + "," +
							   x + "," +
							   (int)(point3d[i].z + 0.0001));
				id++;
            }
            writer.close();

            //リポートに情報を表示
			landReport.report(Reportable.REPORT,
				"保存 " + file.getAbsolutePath() + " 点数=" + point3d.length);
            //リポートに情報を表示
			landReport.report(Reportable.SEPARATOR,
				"");
			appMediator.showReportLastRow();
        }
        catch(IOException e) {
            //保存できない場合は何もしない
        }

	}

	/**
	 * 地盤変動データを保存
	 * @param openFile 読み込みファイル
	 * @param saveFile 保存フォルダ
	 * @param point3d データ配列
	 * @param checkedInfo  チェック済みリスト
	 * @param confirmInfo  要確認リスト
	 */
	private void writeDeformCsv(File openFile, File saveFile,
				Point3d[] point3d, CheckInfo checkedInfo, CheckInfo confirmInfo) {

		//ファイル名改造
		String fileName = StringUtil.getBodyName(openFile.getName()) + ".csv";
		File file = new File(saveFile, fileName);

		//保存
        try {
            //ファイル作成
            FileOutputStream fileOutput = new FileOutputStream(file);
            //ストリーム作成
            PrintStream writer = new PrintStream(fileOutput);

            //先頭行
            writer.println("ID,X,Y,JIBANHENDOU");

            // Deform values are copied unchanged into the JIBANHENDOU column.
            int id = 1;
            for (int i = 0; i < point3d.length; i++) {
                double x = point3d[i].x;
				writer.println(id + "," +
							   point3d[i].y + "," +
							   x + "," +
							   point3d[i].z);
				id++;
            }
            writer.close();

            //リポートに情報を表示
			landReport.report(Reportable.REPORT,
				"保存 " + file.getAbsolutePath() + " 点数=" + point3d.length);
            //リポートに情報を表示
			landReport.report(Reportable.SEPARATOR,
				"");
			appMediator.showReportLastRow();
        }
        catch(IOException e) {
            //保存できない場合は何もしない
        }

	}


	/**
	 * depth・fm・coast_irファイルの読み込み
	 *
	 * @param inputFile 読み込みファイル
	 * @return 点配列
	 */
	public Point3d[] readDatFile0(File inputFile, DataSet dataSet) {

			//ArrayListで受け取る(capacityを余裕をもって設定)
			int capacity = 100000;
			// capacity is only the starting size; the list grows past it for larger files.
			ArrayList listLine = new ArrayList(capacity) ;


            // The whole file is read into memory first, one entry per line without line
            // terminators.
            try {
                //FileReaderクラスのオブジェクトを生成する
                FileReader fileReader = new FileReader(inputFile);
                //FileReaderをBufferedReaderにくるむ
				BufferedReader bufferedReader = new BufferedReader(fileReader);


				String textData = null;
                //終わりまで繰り返し
                while ((textData = bufferedReader.readLine()) != null) {
                    //Listに追加
                    listLine.add(textData);
                }
                //終了処理
                bufferedReader.close();

			} catch (FileNotFoundException e) {
				//本来はありえない
				landReport.report(Reportable.WARNING,
								"ファイル[" + inputFile.getAbsolutePath() + "]が見つかりません");
				return null;
			} catch (IOException e) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile.getAbsolutePath() + "]のリードでエラーが発生しました");
				return null;
			}

			//空チェック
			if (listLine.isEmpty()) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile + "」は空白です");
				return null;
			}

			//点配列をArrayListで受け取る
			ArrayList listPoint3d = new ArrayList(capacity) ;

			//１メッシュの中心へ持ってくる
			double half = dataSet.meshSize / 2.0;
			// half moves each point to the centre of its cell. With coordX 1000, meshSize 10 and x
			// 2, px = 1000 + 20 + 5 = 1025. Dividing by 2.0 keeps the half for odd mesh sizes.
			Chk.wrt("DEMTsunamiDat2CsvAction::readDatFile0 half=" + half + " " + inputFile.getName());
			//点のカウント用
			int x = 0;
            // y starts at the highest row index and counts down, so the first value in the file
            // belongs to the row with the largest y. With countY 40 the first row has index 39,
            // and py = coordY + 390 + half.
            int y = dataSet.countY - 1;
			//各行を読み込み
            Object[] object = listLine.toArray();
			//１行ごとに処理
            String data = null;
			for (int i = 0; i < object.length; i++) {
				data = (String)object[i];
				//8文字ずつ切り分け（１行最大10個）
				int len = data.length();
				int index = 0;
				int indexPlus = 8;
				int totalCount = 0;
				// Fields are 8 characters wide with at most 10 per line, and a trailing piece
				// shorter than 8 characters is skipped. An 85-character line yields 10 fields from
				// the first 80 characters; a 30-character line yields 3 fields, and its last 6
				// characters are skipped.
				while(totalCount < 10 && indexPlus <= len) {
					String lon = data.substring(index, indexPlus);
					String value = StringUtil.removeFirstSpace(lon);

					//数値チェック
					if (!StringUtil.isNumber(value)) {
						// A single non-numeric field stops the whole file, with its 1-based line
						// and field position in the report, so no partial CSV is written.
						landReport.report(Reportable.WARNING,
							"ファイル[" + inputFile +
								"」の" + (i + 1) + "行の" +
								(totalCount + 1) + "番目の文字列「" +
								lon + "」は数値ではありません");
						return null;
					}

					//点をデータリストに格納
					double px = dataSet.coordX + x * dataSet.meshSize + half;
					double py = dataSet.coordY + y * dataSet.meshSize + half;
					double pz = StringUtil.parseDouble(value);
					Point3d point3d = new Point3d(px, py, pz);
					listPoint3d.add(point3d);

					//x方向は１つプラス
					x++;
					//x方向が終わったら次はy-1方向で先頭へ
					if (x >= dataSet.countX) {
						x = 0;
						y--;
					}

					//次の文字列へ
					index += 8;
					indexPlus += 8;
					totalCount++;
				}
			}

			//空チェック
			if (listPoint3d.isEmpty()) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile + "」の点がありません");
				return null;
			}

			//戻り値
			object = listPoint3d.toArray();
			// The list holds untyped Objects, so its contents are copied into a typed Point3d
			// array for the caller.
			Point3d[] point3d = new Point3d[object.length];
			System.arraycopy(object, 0, point3d, 0, object.length);
			//返す
			return point3d;
	}


	/**
	 * 陸海ファイルの読み込み
	 *
	 * @param inputFile 読み込みファイル
	 * @return 点配列
	 */
	public Point3d[] readDatFile3(File inputFile, DataSet dataSet) {

			//ArrayListで受け取る(capacityを余裕をもって設定)
			int capacity = 100000;
			ArrayList listLine = new ArrayList(capacity) ;


            try {
                //FileReaderクラスのオブジェクトを生成する
                FileReader fileReader = new FileReader(inputFile);
                //FileReaderをBufferedReaderにくるむ
				BufferedReader bufferedReader = new BufferedReader(fileReader);


				String textData = null;
                //終わりまで繰り返し
                while ((textData = bufferedReader.readLine()) != null) {
                    //Listに追加
                    listLine.add(textData);
                }
                //終了処理
                bufferedReader.close();

			} catch (FileNotFoundException e) {
				//本来はありえない
				landReport.report(Reportable.WARNING,
								"ファイル[" + inputFile.getAbsolutePath() + "]が見つかりません");
				return null;
			} catch (IOException e) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile.getAbsolutePath() + "]のリードでエラーが発生しました");
				return null;
			}

			//空チェック
			if (listLine.isEmpty()) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile + "」は空白です");
				return null;
			}

			//点配列をArrayListで受け取る
			ArrayList listPoint3d = new ArrayList(capacity) ;

			//１メッシュの中心へ持ってくる
			double half = dataSet.meshSize / 2.0;
			Chk.wrt("DEMTsunamiDat2CsvAction::readDatFile3 half=" + half + " " + inputFile.getName());
			//点のカウント用
			int x = 0;
            int y = dataSet.countY - 1;
			//各行を読み込み
            Object[] object = listLine.toArray();
			//１行ごとに処理
            String data = null;
			// Unlike readDatFile0, each text line is one grid row: x is reset and y decremented
			// after every line, even an empty one.
			for (int i = 0; i < object.length; i++) {
				data = (String)object[i];
				//3文字ずつ切り分け
				int len = data.length();
				int index = 0;
				int indexPlus = 3;
				int totalCount = 0;
				// Fields are 3 characters wide with no per-line limit, and a trailing 1 or 2
				// characters is skipped. For example "  0  1  1" yields 0, 1 and 1 for x 0, 1 and
				// 2.
				while(indexPlus <= len) {
					String lon = data.substring(index, indexPlus);
					String value = StringUtil.removeFirstSpace(lon);

					//数値チェック
					if (!StringUtil.isNumber(value)) {
						landReport.report(Reportable.WARNING,
							"ファイル[" + inputFile +
								"」の" + (i + 1) + "行の" +
								(totalCount + 1) + "番目の文字列「" +
								lon + "」は数値ではありません");
						return null;
					}

					//点をデータリストに格納
					double px = dataSet.coordX + x * dataSet.meshSize + half;
					double py = dataSet.coordY + y * dataSet.meshSize + half;
					double pz = StringUtil.parseDouble(value);
					Point3d point3d = new Point3d(px, py, pz);
					listPoint3d.add(point3d);

					//x方向は１つプラス
					x++;

					//次の文字列へ
					index += 3;
					indexPlus += 3;
					totalCount++;
				}

				//x方向を最初へ戻す
				x = 0;
				//１行の終わりでy方向-1する
				y--;
			}

			//空チェック
			if (listPoint3d.isEmpty()) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile + "」の点がありません");
				return null;
			}

			//戻り値
			object = listPoint3d.toArray();
			Point3d[] point3d = new Point3d[object.length];
			System.arraycopy(object, 0, point3d, 0, object.length);
			//返す
			return point3d;
	}

	/**
	 * 地盤変動ファイルの読み込み
	 *
	 * @param inputFile 読み込みファイル
	 * @return 点配列
	 */
	public Point3d[] readDatFile4(File inputFile, DataSet dataSet) {

			//ArrayListで受け取る(capacityを余裕をもって設定)
			int capacity = 100000;
			ArrayList listLine = new ArrayList(capacity) ;


            try {
                //FileReaderクラスのオブジェクトを生成する
                FileReader fileReader = new FileReader(inputFile);
                //FileReaderをBufferedReaderにくるむ
				BufferedReader bufferedReader = new BufferedReader(fileReader);


				String textData = null;
                //終わりまで繰り返し
                while ((textData = bufferedReader.readLine()) != null) {
                    //Listに追加
                    listLine.add(textData);
                }
                //終了処理
                bufferedReader.close();

			} catch (FileNotFoundException e) {
				//本来はありえない
				landReport.report(Reportable.WARNING,
								"ファイル[" + inputFile.getAbsolutePath() + "]が見つかりません");
				return null;
			} catch (IOException e) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile.getAbsolutePath() + "]のリードでエラーが発生しました");
				return null;
			}

			//空チェック
			if (listLine.isEmpty()) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile + "」は空白です");
				return null;
			}

			//点配列をArrayListで受け取る
			ArrayList listPoint3d = new ArrayList(capacity) ;

			//１メッシュの中心へ持ってくる
			double half = dataSet.meshSize / 2.0;
			//点のカウント用
			int x = 0;
            int y = dataSet.countY - 1;
			//各行を読み込み
            Object[] object = listLine.toArray();
			//１行ごとに処理
            String data = null;
			for (int i = 0; i < object.length; i++) {
				data = (String)object[i];
				//8文字ずつ切り分け
				int len = data.length();
				int index = 0;
				int indexPlus = 8;
				int totalCount = 0;
				// Fields are 8 characters wide as in readDatFile0, but with no limit of 10 per
				// line, and each line is one grid row as in readDatFile3.
				while(indexPlus <= len) {
					String lon = data.substring(index, indexPlus);
					String value = StringUtil.removeFirstSpace(lon);

					//数値チェック
					if (!StringUtil.isNumber(value)) {
						landReport.report(Reportable.WARNING,
							"ファイル[" + inputFile +
								"」の" + (i + 1) + "行の" +
								(totalCount + 1) + "番目の文字列「" +
								lon + "」は数値ではありません");
						return null;
					}

					//点をデータリストに格納
					double px = dataSet.coordX + x * dataSet.meshSize + half;
					double py = dataSet.coordY + y * dataSet.meshSize + half;
					double pz = StringUtil.parseDouble(value);
					Point3d point3d = new Point3d(px, py, pz);
					listPoint3d.add(point3d);

					//x方向は１つプラス
					x++;
					//次の文字列へ
					index += 8;
					indexPlus += 8;
					totalCount++;
				}

				//x方向を最初へ戻す
				x = 0;
				//１行の終わりでy方向-1する
				y--;
			}

			//空チェック
			if (listPoint3d.isEmpty()) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + inputFile + "」の点がありません");
				return null;
			}

			//戻り値
			object = listPoint3d.toArray();
			Point3d[] point3d = new Point3d[object.length];
			System.arraycopy(object, 0, point3d, 0, object.length);
			//返す
			return point3d;
	}


	/**
	 * 設定ファイル(CSV)を読み込んでhashMapへ設定
	 * @return 設定HashMap
	 */
	private HashMap createHashMap() {
		//DataSet配列生成
		DataSet[] dataSet = createDataSet();
		// A null array means a warning was already shown, so the caller only needs to stop.
		if (dataSet == null) {
			//エラー
			return null;
		}

        // Debug output of the number of valid settings rows.
        Chk.wrt("DEMTsunamiDat2CsvAction::createHashMap hashMap size = " + dataSet.length);

		//hashMap生成
		HashMap hashMap = new HashMap(dataSet.length);
		// A repeated area number replaces the earlier row, because HashMap.put keeps the last
		// value stored for a key.
		for (int i = 0; i < dataSet.length; i++) {
			//エリア番号の文字列をキーにする
			hashMap.put(dataSet[i].areaNumber, dataSet[i]);
		}

		return hashMap;
	}

	/**
	 * CSVファイルを読み込みDataSet[]に設定して返す<br>
	 * @return DataSet[]
	 */
	private DataSet[] createDataSet() {

		// Warnings during settings parsing go to the mediator's report, held in a local variable
		// that hides the inherited landReport field.
		LandReport landReport = appMediator.getLandReport();

		//CSVファイル読み込み
		File file = new File(demTsunamiDat2CsvDialog.getOpenCsv());
		// The settings CSV path comes from the dialog; a missing file shows a warning dialog and
		// stops the run.
		if (!file.exists()) {
			appMediator.showWarningDialog("大分県データ(.dat)をCSVに変換",
				file.getAbsolutePath() + "がありません");
			return null;
		}

		//CSV読み込み
		CSVData csvData = new CSVData();
		// A false return from readCsvFile stops processing here without any further message from
		// this method.
		if (!csvData.readCsvFile(file.getAbsolutePath(), file.getName(), landReport)) {
			return null;
		}
		int rowCount = csvData.getRowCount();
		// At least a header row plus one data row are needed.
		if (rowCount < 2) {
			appMediator.showWarningDialog("大分県データ(.dat)をCSVに変換",
				file.getAbsolutePath() + "は" + rowCount + "行しかありません");
			return null;
		}
		//１行１列、項目チェック
		String item = csvData.getString(0, 0);
        // Only cell (0,0) of the header is checked, and it must equal "エリアNo." exactly; the other
        // header cells are not checked.
        if (item == null || item.compareTo("エリアNo.") != 0) {
			appMediator.showWarningDialog("大分県データ(.dat)をCSVに変換",
				file.getAbsolutePath() + "の1行1列が「エリアNo.」ではありません");
			return null;
		}

		//DataSet[]生成
		//１行目は項目欄と想定し２行目からのデータを設定（indexは1から）
		ArrayList dataList = new ArrayList(rowCount - 1);
		// Data starts at index 1. Rows with fewer than 8 columns are skipped without a warning,
		// and columns past the eighth are ignored.
		for (int i = 1; i < rowCount; i++) {
			int colCount = csvData.getColumnCount(i);
// RRR labels the if block, so break RRR abandons only the current row and the for loop moves on to
// the next one.
RRR:
			if (colCount >= 8) {

				String[] sValue = new String[8];
				for (int j = 0; j < sValue.length; j++) {
					sValue[j] = csvData.getString(i, j);
				}

				//null,空白チェック
				boolean result = true;
				// Every empty cell in the row is reported before the row is dropped, not just the
				// first one.
				for (int j = 0; j < sValue.length; j++) {
					if (sValue[j] == null || sValue[j].length() == 0) {
						//1つでも空白なら無効
						result = false;
						landReport.report(Reportable.WARNING,
							file.getAbsolutePath() +
							"の" + (i + 1) + "行" + (j + 1) + "列目が空白です");
					}
				}
				if (!result) {
					break RRR;
				}
				//2列目以降数値チェック
				for (int j = 1; j < sValue.length; j++) {
					// Columns 2 to 8 must all be integers, and each bad cell gets its own warning
					// before the row is dropped.
					if (!StringUtil.isIntegerNumber(sValue[j])) {
						//数値でない
						result = false;
						landReport.report(Reportable.WARNING,
							file.getAbsolutePath() +
							"の" + (i + 1) + "行" + (j + 1) + "列目が数値でなありません");
					}
				}
				if (!result) {
					break RRR;
				}

				//データ型を考慮
				int[] iValue = new int[sValue.length];
				// Column 1 stays text because it is the area key; only columns 2 to 8 are parsed.
				for (int j = 1; j < sValue.length; j++) {
					iValue[j] = StringUtil.parseInt(sValue[j]);
				}

				// The column order is area number, mesh size, origin X, origin Y, cells in X,
				// cells in Y, then the two size values.
				DataSet dataSet = new DataSet(sValue[0],
												iValue[1],
												iValue[2],
												iValue[3],
												iValue[4],
												iValue[5],
												iValue[6],
												iValue[7]
											 );
				//リストに追加
				dataList.add(dataSet);

			}
		}
		// If every row was skipped, a warning dialog is shown and null makes the whole conversion
		// stop.
		if (dataList.isEmpty()) {
			appMediator.showWarningDialog("大分県データ(.dat)をCSVに変換",
				file.getAbsolutePath() + "に有効なデータがありません");
			return null;
		}

		//戻り値
		Object[] object = dataList.toArray();
		DataSet[] dataSet = new DataSet[object.length];
		System.arraycopy(object, 0, dataSet, 0, object.length);
		return dataSet;
	}


	/**
	 * 設定ファイルのDataSet用内部クラス
	 */
	private class DataSet {
		/**
		 * Text compared exactly with the area part of a .dat file name.
		 */
		String areaNumber;
		//1メッシュの幅
		int meshSize;
		//基準座標
		int coordX;
		/**
		 * coordX and coordY are the minimum corner of the grid: the cell at x 0 and y index 0 gets
		 * centre (coordX + half, coordY + half).
		 */
		int coordY;
		//メッシュの数
		int countX;
		/**
		 * countX is the row length at which readDatFile0 wraps to the next row; countY sets the
		 * starting row index, countY - 1, in all three readers.
		 */
		int countY;
		//メッシュサイズ
		int sizeX;
		int sizeY;

		/**
		 * Values are stored as given, with no range checks. A meshSize of 0, for example, puts
		 * every point of a file at the grid's corner coordinates.
		 */
		DataSet(String areaNumber,
				int meshSize,
				int coordX,
				int coordY,
				int countX,
				int countY,
				int sizeX,
				int sizeY) {
			this.areaNumber = areaNumber;
			this.meshSize = meshSize;
			this.coordX = coordX;
			this.coordY = coordY;
			this.countX = countX;
			this.countY = countY;
			this.sizeX = sizeX;
			this.sizeY = sizeY;
		}

	}

}
