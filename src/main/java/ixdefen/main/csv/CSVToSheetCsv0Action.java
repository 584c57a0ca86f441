/*
 * Reads point rows from one CSV/TXT/DAT file, or from every file with the chosen extension in a
 * folder, and sorts each point into the map sheet it falls in. The dialog must be prepared first,
 * through processDialog or processDialogForBatch, because every later step reads its settings from
 * it. process00 then runs a chain: process03 clears the shared state, process04/process05 read
 * files, and the reader calls back addPoint for each row, filling hashMapDataSet. process20 then
 * sorts the sheets by name and writes per-sheet text files, per-sheet PointZ shapefiles and one
 * KML of sheet extents. Finally it registers each sheet's box in checkInfo1.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * CSVの点群から図郭別ファイルを作成する
 * <pre>
 * [基本方針]
 *   以下の順番で処理する。
 *     (1)全ファイルを読み出し、図郭ごとに格納する
 *     (2)一括して、図郭別に保存する
 * </pre>
 * 
 * @see ixdefen.main.AppMediator
 */
public class CSVToSheetCsv0Action extends WelraTroAction implements PointProcessable {

	/** Version UID	 */
	private static final long serialVersionUID = 1L;
	/** Menu name	 */
	private static final String MENU_NAME = "CSVから図郭別ファイル作成";
	/** シェープファイルの属性名	 */
	private static final String SHAPE_FILED_NAME = "row";
	
	//
	// コンストラクタ
	//
	
	/**
	 * Constructor
	 * 
	 * @param hasLicense true:正式版プログラム　false:機能制限プログラム
	 * @param appMediator
	 */
	public CSVToSheetCsv0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// The constructor flag is only the starting value; processCheckLicense may still raise it
		// before a run.
		this.hasLicense = hasLicense;
    }


	//
	// ライセンスチェック
	//
	
	/**
	 * Process check license
	 */
	private void processCheckLicense() {
    	// オプションからライセンスを取得する
    	if (OptOpt.optionAerotech() ) {
    		// Each check can only set the flag to true and never back to false, so once licensed
    		// the action stays licensed for its lifetime.
    		hasLicense = true;
    	}

    	// ライセンス設定からライセンスを取得する
    	if (AppOpt.isLicenseOK() ) {
    		hasLicense = true;
    	}
    }
	

	//
	// 初期化・ダイアログ
	//
	
	/**
	 * ダイアログ
	 */
	private CSVToSheetCsv0Dialog csvToSheetCsv0Dialog;
	
	/**
	 * Prcess dialog
	 * 
	 * @return true:処理を続ける　false:中止
	 */
	public boolean processDialog() {
		
		// ライセンスチェック
		processCheckLicense();
		
		// Without a license the user is warned that only part of the data will be saved; declining
		// the confirm aborts the whole action.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		
		
		//
		// ダイアログを表示する
		//
		
		// クラス名をとる
		String className = Util.getClassName();
		
		// 親フレームをとる
		LandFrame landFrame = appMediator.getLandFrame();

		
		// 新規作成するかどうか切り替え
		if (csvToSheetCsv0Dialog == null) {
			// The dialog is built, sized and centred only once and then reused; later calls only
			// re-initialize it, so earlier settings are refreshed rather than lost.
			csvToSheetCsv0Dialog = new CSVToSheetCsv0Dialog(MENU_NAME, className, null, appMediator);
			csvToSheetCsv0Dialog.initialize();
			csvToSheetCsv0Dialog.pack();
			csvToSheetCsv0Dialog.setLocationToCenter(landFrame);
		}
		else
			csvToSheetCsv0Dialog.initialize();
		
		// ダイアログを表示する
		csvToSheetCsv0Dialog.setVisible(true);
		
		// 確認する
		if (!csvToSheetCsv0Dialog.isOK() )
			return false;
		
		return true;
	}
	
	
	
	/**
	 * Process dialog for batch
	 * 
	 * @param file
	 * @param reportable
	 */
	public void processDialogForBatch(File file, Reportable reportable) {
		
		// ライセンスチェック
		processCheckLicense();
		
		
		//
		// ダイアログを準備する
		//
		
		// クラス名をとる
		String className = Util.getClassName();
		
		// 親フレームをとる
		LandFrame landFrame = appMediator.getLandFrame();

		
		// 新規作成するかどうか切り替え
		if (csvToSheetCsv0Dialog == null) {
			// The batch path hands the input file to the dialog but never shows it; an existing
			// dialog reloads its settings through updateIni(true, file) before initialize.
			csvToSheetCsv0Dialog = new CSVToSheetCsv0Dialog(MENU_NAME, className, file, appMediator);
			csvToSheetCsv0Dialog.initialize();
			csvToSheetCsv0Dialog.pack();
			csvToSheetCsv0Dialog.setLocationToCenter(landFrame);
		}
		else {
			csvToSheetCsv0Dialog.updateIni(true, file);
			csvToSheetCsv0Dialog.initialize();
		}
		
		// バッチ処理ではダイアログを表示しない
		
		return;
	}
	
	
	//
	// ここから本体の処理になる
	//
	
	
	/**
	 * Main process
	 * 
	 * @return true: Success
	 */
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d northSouthEastWest) {
		// Always returns true; problems are reported through warning dialogs or the report instead
		// of the return value.
		process01(checkInfo0, checkInfo1, northSouthEastWest);
		return true;
	}
	
	
	
	/**
	 * Main process detail
	 */
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d northSouthEastWest) {
		
		//
		// 次に進める
		//
		
		process02(checkInfo0, checkInfo1, northSouthEastWest);
	}
	
	
	
	
	/**
	 * Main process detail 02
	 */
	private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d northSouthEastWest) {
		
		//
		// report
		//
		
		boolean skipUndefinedElevation = csvToSheetCsv0Dialog.isSkipUndefinedElevation();
		// Only records the elevation-skip setting; the filtering itself happens in the point
		// reader called from process05.
		landReport.report(Reportable.REPORT, "Z値が-999.0以下の場合、変換しない = " + skipUndefinedElevation);
		
		
		process03(checkInfo0, checkInfo1, northSouthEastWest);
	}
	
	
	
	
	
	/**
	 * Main process detail 03
	 */
	private void process03(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d northSouthEastWest) {
		
		
		//
		// クリア
		//
		
		stringHeaderRow = null;
		// Header, row width and sheet map are reset on every run, so nothing from an earlier
		// conversion leaks into this one.
		maxByteSize = 0;
		
		
		// Keys are sheet names and values are DataSet objects; the map is filled only indirectly,
		// through addPoint callbacks during process04.
		hashMapDataSet = new HashMap();
		
		
		//
		// ファイルデータの読み出しを行う
		//   直列に処理する
		//  このメソッド内で "hashMapDataSet" に格納される
		//
		
		process04(checkInfo0, checkInfo1, northSouthEastWest);


		// ガベージコレクション
		System.gc();

		
		//
		// 一括処理する
		//
		
		process20(checkInfo1);

		
		// ガベージコレクション
		hashMapDataSet = null;

		// Dropping the map releases every stored point and row string once all outputs are
		// written.
		System.gc();
		
		// メモリアップデート
		appMediator.updateMemoryStatus();
	}
	
	
	


	/**
	 * Process read
	 * 
	 * @param checkInfo0 OUTPUT CheckInfo0 product
	 * @param checkInfo1 OUTPUT CheckInfo1 product
	 * @param northSouthEastWest INPUT filter
	 */
	public void process04(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d northSouthEastWest) {
		
		// Report
		if (!hasLicense)
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		// Coordinate system and map level are reported here but are read again from the dialog for
		// each point in process10.
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + csvToSheetCsv0Dialog.getCoordSystemNumber());
		if (csvToSheetCsv0Dialog.isMapLevel2500Four())
			landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
		else
			landReport.report(Reportable.REPORT, "地図情報レベル = " + csvToSheetCsv0Dialog.getMapLevel());
		
		
		
		// ---------------------------------------------------------------------------------
		// ファイルかフォルダの選択
		
		//
		// ファイルを選択した場合
		//

		if (csvToSheetCsv0Dialog.isFileOrFolderFile() ) {
			
			// 入力CSVファイル
			String openCsv = csvToSheetCsv0Dialog.getOpenCsv();
			// An empty or invalid input path shows a warning and reads nothing; process20 then
			// finds an empty map and writes no output.
			if (openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			// ファイルオブジェクトを作る
			File file = new File(openCsv);
			
			// ファイルが存在しなければエラー
			if (!file.exists()) {
				appMediator.showWarningDialog("ファイル[" + openCsv + "]がありません");
				return;
			}

			// フォルダはエラー
			if (!file.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openCsv + "]はファイルではありません");
				return;
			}
			
			
			// Report
			landReport.report(Reportable.REPORT, "入力ファイル " + file.getAbsolutePath());
			
			
			// ----------------------------------------------------------------------------------------------------------------------
			//
			// メイン処理呼び出し
			//
			
			process05(file, checkInfo1, northSouthEastWest);
			
		} // ファイル選択


		//
		// フォルダを選択した場合
		//

		else {
			
			// 入力フォルダ
			String openCsv = csvToSheetCsv0Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File file = new File(openCsv);
			if (!file.exists()) {
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
				return;
			}
			
			// ファイルはエラー
			if (!file.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]はフォルダではありません");
				return;
			}
			
			
			// -----------------------------------------------------------------------------------
			// ここからまとめて処理する
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
				return;
			}
			
			// Report
			landReport.report(Reportable.REPORT, "入力フォルダ " + file.getAbsolutePath());
			
			// 拡張子のチェック
			String extension = "csv";
			// These checks run in order and the last one that matches wins; if none match the
			// extension stays "csv".
			if (csvToSheetCsv0Dialog.isFormatCsv())
				extension = "csv";
			if (csvToSheetCsv0Dialog.isFormatTxt())
				extension = "txt";
			if (csvToSheetCsv0Dialog.isFormatDat())
				extension = "dat";
			// 拡張子で集計する
			ArrayList arrayList = new ArrayList(files.length);
			for (int i = 0; i < files.length; i++) {
				// Only plain name-extension matches are kept; the order is whatever listFiles
				// returns, which affects only point order inside a sheet and which file supplies
				// the header.
				if (StringUtil.isSameExtension(files[i].getName(), extension))
					arrayList.add(files[i]);
			}
			
			// 有効なファイルがないとき
			if (arrayList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + openCsv + "]には拡張子" + extension + "のファイルがありません");
				return;
			}
			
			
			// 配列に渡す
			Object objects[] = arrayList.toArray();
			// The raw Object array is copied into a typed File array for the loop below.
			File files2[] = new File[objects.length];
			System.arraycopy(objects, 0, files2, 0, objects.length);
			
			
			// ここから繰り返し処理
			for (int i = 0; i < files2.length; i++) {
				
				// メイン処理を行う
				process05(files2[i], checkInfo1, northSouthEastWest);
			
			} // ここまで繰り返し処理
			
		} // フォルダ選択
		
	}
	
	
	
	
	
	// 読み出しヘッダ
	private String[] stringHeaderRow = null;
	

	// 図郭名ごとのデータセット
	private HashMap hashMapDataSet;
	
	// 行文字列の最大バイト数
	private int maxByteSize = 0;
	
	


	/**
	 * メイン処理呼び出し部
	 * 
	 * @param file
	 */
	private void process05(File file, CheckInfo checkInfo1, Rect3d northSouthEastWest) {
		
		// Report
		measureString0 = "リード " + file.getAbsolutePath();
		
		
		// Column indices for X, Y and Z come from the dialog and are passed unchanged to the
		// reader.
		int x = csvToSheetCsv0Dialog.getColumnIndexMathX();
		int y = csvToSheetCsv0Dialog.getColumnIndexMathY();
		int z = csvToSheetCsv0Dialog.getColumnIndexMathZ();
		boolean skipUndefinedElevation = csvToSheetCsv0Dialog.isSkipUndefinedElevation();
		boolean hasHeader = csvToSheetCsv0Dialog.hasHeader();
		// ここからファイルを読み取り処理します
		int countPoint = TXTReadPointUtil.readPointFileToPointProcessable(file, x, y, z, skipUndefinedElevation, 0.0, hasHeader ? 1 : 0, this, this, landReport);
		// The reader skips one leading line when a header is declared, else none, and calls
		// addPoint with each row's text; a file yielding no points returns here before its header
		// is read.
		if (countPoint <= 0)
			return;

		
		// Report
		Chk.wrt("CSVToSheetCsv0Action::process05countPoint=" + countPoint);
		landReport.report(Reportable.REPORT, file.getAbsolutePath() + " 点数=" + Fmt.insertComma(countPoint));
		// The header is taken only from the first file that yields points; headers of later files
		// are ignored, so every output text file carries that single header.
		appMediator.showReportLastRow();

		
		// 最初に見つけたヘッダをとる
		if (hasHeader && (stringHeaderRow == null || stringHeaderRow.length == 0) )
			stringHeaderRow = TXTFileUtil.readTxtFileHeader(file, 1, landReport);
		
		
		// メモリアップデート
		appMediator.updateMemoryStatus();
	}
	
	
	
	/**
	 * 読み出した点を元の行文字列とともに追加する
	 */
	public void addPoint(Point3d p, Object modifier) {
		// The modifier is cast to String because the reader passes the original row text, which is
		// stored and written out again unchanged.
		process10(p, (String) modifier);
	}
	
	

	/**
	 * 点を図郭ごとのデータセットに振り分ける
	 * 
	 * @param p
	 */
	private void process10(Point3d p, String modifier) {
		
		// 最初に、平面直角座標系番号とレベルをとる
		int coordSystemNumber = csvToSheetCsv0Dialog.getCoordSystemNumber();
		// The coordinate system and level are fetched from the dialog on every point rather than
		// cached for the run.
		int mapLevel = csvToSheetCsv0Dialog.getMapLevel();
		boolean mapLevel2500Four = csvToSheetCsv0Dialog.isMapLevel2500Four();
		
		// 次に、地図の四角形をとる
		Rect2d sheetRect = new Rect2d();
		// sheetRect is filled as an output parameter; a null name means the point lies outside any
		// sheet and it is silently dropped.
		String sheetName = SheetUtil.calcSheetRectFromPoint(coordSystemNumber, mapLevel, mapLevel2500Four, false, p.x, p.y, sheetRect, landReport);
		if (sheetName == null) {
			Chk.wrt("CSVToSheetCsv0Action::process10 null stirng");
			return;
		}
		
		// 対象となるデータセットを取得する
		DataSet dataSet = (DataSet) hashMapDataSet.get(sheetName);
		
		
		// 既存のものがないときは新規作成して登録する
		if (dataSet == null) {
			// A new set starts with the sheet's XY bounds and a zero-height Z range at this
			// point's elevation; expand then widens it, e.g. first z 12.5 then 10.0 gives Z 10.0
			// to 12.5.
			Rect3d rect3d = new Rect3d(sheetRect.minX, sheetRect.minY, p.z, sheetRect.maxX, sheetRect.maxY, p.z);
			dataSet = new DataSet(sheetName, rect3d);
			hashMapDataSet.put(sheetName, dataSet);
		}
		
		
		// リストに追加する
		Point3s point3s = new Point3s(p.x, p.y, p.z, modifier);
		// The row string travels with the coordinates so text and shapefile output can reproduce
		// the original line.
		dataSet.arrayListPoint3s.add(point3s);

		// 広がりを拡張する
		dataSet.rect3d.expand(p.x, p.y, p.z);
		
		
		// バイト数の最大を更新する
		byte[] bytes = modifier.getBytes();
		// Width is counted in bytes of the platform default charset, not characters, and later
		// sizes the shapefile attribute field.
		if (bytes.length > maxByteSize)
			maxByteSize = bytes.length;
		
	}
	
	
	

	/**
	 * Process DataSet array
	 * 
	 * @param checkInfo1 CheckInfo1
	 */
	private void process20(CheckInfo checkInfo1) {
		
		// 存在チェックする
		if (hashMapDataSet.isEmpty() )
			return;
		
		
		// 配列
		Object objects[] = hashMapDataSet.values().toArray();
		// Values are copied into a typed array so they can be sorted by DataSet.compareTo.
		DataSet[] dataSets = new DataSet[objects.length];
		System.arraycopy(objects, 0, dataSets, 0, objects.length);
		
		// 順番に並び替える
		Arrays.sort(dataSets);
		
		

		// Report
		for (int i = 0; i < dataSets.length; i++) {
			// After the sort above the array is in sheet-name order, which fixes the progress
			// numbering, KML layer order and confirm numbering.
			Chk.wrt("CSVToSheetCsv0Action::process20 ii=" + i + " " + dataSets[i].sheetName + " " + dataSets[i].arrayListPoint3s.size());
		}
		
		
		//
		// 保存
		//
		
		processSaveCsv0(dataSets);
		// Cancellation is checked between stages; cancelling during text or shapefile output also
		// skips KML and the checkInfo1 registration.
		if (measureCanceled)
			return;
		processSaveShp0(dataSets);
		if (measureCanceled)
			return;
		// KML output runs without a cancel check, and confirm registration follows it whether or
		// not any file was written.
		processSaveKml0(dataSets);
		
		
		// checkInfo1に設定する
		processConfirm0(dataSets, checkInfo1);
	}
	
	
	
	
	
	/** 入力データ構造	 */
	private class DataSet implements Comparable {
		/** 図郭名	 */
		String sheetName;
		/** 図郭範囲	 */
		Rect3d rect3d;
		/** 点リスト	 */
		ArrayList arrayListPoint3s;
		
		
		/** コンストラクタ	 */
		DataSet(String sheetName, Rect3d rect3d) {
			// Each sheet preallocates room for a million points, so many sparse sheets cost memory
			// even before points arrive.
			arrayListPoint3s = new ArrayList(1000000);
			this.sheetName = sheetName;
			this.rect3d = rect3d;
		}
		
		/**
		 * 図郭名で比較する
		 */
		public int compareTo(Object object) {
			DataSet ds1 = (DataSet) object;
			// Sheet names are unique because they are map keys, so two different sets in the array
			// never compare equal.
			return sheetName.compareTo(ds1.sheetName);
		}
		
	}
	
	
	// ---------------------------------------------------------------------------------------------------------------
	

	
	/**
	 * 図郭別のシェープファイル保存
	 */
	private void processSaveShp0(DataSet[] dataSets) {
		
		
		String shapeFileName = csvToSheetCsv0Dialog.getSaveShp();
		// An empty shapefile path skips this output; the path is used as a folder and each sheet
		// becomes "<sheetName>.shp" inside it.
		if (shapeFileName == null || shapeFileName.length() == 0)
			return;
		
		File folder = new File(shapeFileName);

		
		measureString0 = "図郭別のシェープファイル(PointZ)保存";
		
		// 計測用
		measureCountAll = dataSets.length;
		
		for (int i = 0; i < dataSets.length; i++) {
			
			// 計測用
			measureCountCurrent = i;
			// Progress text reads like "3 / 10 <sheetName>", with the counter shown one-based
			// while measureCountCurrent stays zero-based.
			measureString1 = (i + 1) + " / " + dataSets.length + " " + dataSets[i].sheetName;
			
			
			// シェープポイントで保存する
			processSaveShp1(dataSets[i], folder);
			
			
			// 中止通知があれば中止する
			if (measureCanceled)
				break;
			
			// メモリアップデート
			appMediator.updateMemoryStatus();
			// A collection is requested after each sheet because every shapefile is first built
			// fully in memory.
			System.gc();
			
		}
	}
	
	
	
	
	
	/**
	 * DataSetをシェープファイルに保存する
	 * 
	 * @param dataSet
	 * @param folder
	 */
	private void processSaveShp1(DataSet dataSet, File folder) {
		
		// 存在チェックする
		if (dataSet.arrayListPoint3s.isEmpty() )
			return ;
		
		
		// 頂点データを配列に変換する
		Object objects[] = dataSet.arrayListPoint3s.toArray();
		Point3s[] point3ss = new Point3s[objects.length];
		System.arraycopy(objects, 0, point3ss, 0, objects.length);
		

		// ファイルを作成する
		File file = new File(folder, dataSet.sheetName + ".shp");
		
		
		// 属性名の配列
		String[] strings = new String[1];
		// 属性型 num  C:character  N:numeric  F:float  D:date L:logical
		char[] chars = new char[1];
		// 属性データ長
		int ints[] = new int[1];
		int ints2[] = null;
		int collectAccuracy[] = null;
		int[] dateFormat = null;
		
		
		//
		// フィールドを作る row
		//
		
		int index = 0;
		strings[index] = SHAPE_FILED_NAME;
		chars[index] = 'C';
		// The single character field is as wide as the longest row seen across all files, capped
		// at 254, the dBase character-field maximum; e.g. 80 stays 80 and 300 becomes 254.
		ints[index] = (maxByteSize < 254) ? maxByteSize : 254;
		
		
		// shapefileを作る
		// いったんメモリ上に作り、その後保存する
		SHPData shpData = new SHPData(11, file.getName(), file.getAbsolutePath(), strings, chars, ints, ints2, collectAccuracy, dateFormat, landReport);
		// Shape type 11 is the shapefile PointZ code; the data set is made editable so that
		// records can be added below.
		shpData.setEditable();
		
		
		// 要素
		for (int i = 0; i < point3ss.length; i++) {
			
			// One record per point, with the original row text as its only attribute.
			SHPRecord shpRecord = shpData.createNewRecord();
			// 属性
			shpRecord.setAttributeString(SHAPE_FILED_NAME, (String) point3ss[i].getSource());
			shpRecord.addElement(new SHPPoint(point3ss[i].x, point3ss[i].y, point3ss[i].z, true, false, shpRecord));
			// All records are collected in memory and then written in a single call; without a
			// license dropSave asks the writer to keep only part of them.
			shpData.addRecord(shpRecord);
		}
		
		// ライセンスなしの場合は一部のデータだけ保存する
		boolean dropSave = hasLicense == false;
		
		// 保存
		SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport, dropSave);
	}
	

	
	/**
	 * 図郭別のテキストファイル保存
	 * 
	 * @param dataSets
	 */
	private void processSaveCsv0(DataSet[] dataSets) {


		// An empty text output path skips this stage; the path is treated as a folder for one file
		// per sheet.
		String txtFileName = csvToSheetCsv0Dialog.getSaveCsv();
		if (txtFileName == null || txtFileName.length() == 0)
			return;
		
		File folder = new File(txtFileName);

		
		measureString0 = "図郭別のテキストファイル保存";
		
		// 計測用
		measureCountAll = dataSets.length;
		
		for (int i = 0; i < dataSets.length; i++) {
			
			// 計測用
			measureCountCurrent = i;
			measureString1 = (i + 1) + " / " + dataSets.length + " " + dataSets[i].sheetName;
			
			
			// テキストファイルで保存する
			processSaveCsv1(dataSets[i], folder);
			
			
			// 中止通知があれば中止する
			if (measureCanceled)
				break;
			
			// メモリアップデート
			appMediator.updateMemoryStatus();
			
		}
		
	}
	
	
	
	
	
	/**
	 * DataSetをテキストファイルに保存する
	 * 
	 * @param dataSet
	 * @param folder
	 */
	private void processSaveCsv1(DataSet dataSet, File folder) {
		
		// 存在チェックする
		if (dataSet.arrayListPoint3s.isEmpty() )
			return ;
		
		
		// 頂点データを配列に変換する
		Object objects[] = dataSet.arrayListPoint3s.toArray();
		// The list is copied into a typed array before writing, as in the shapefile path.
		Point3s[] point3ss = new Point3s[objects.length];
		System.arraycopy(objects, 0, point3ss, 0, objects.length);
		

		// 拡張子
		String exetnsion = "csv";
		// The output extension follows the input format chosen in the dialog, with the last
		// matching check winning.
		if (csvToSheetCsv0Dialog.isFormatCsv() )
			exetnsion = "csv";
		if (csvToSheetCsv0Dialog.isFormatTxt() )
			exetnsion = "txt";
		if (csvToSheetCsv0Dialog.isFormatDat() )
			exetnsion = "dat";
		
		// ファイルを作成する
		File csvFile1 = new File(folder, dataSet.sheetName + "." + exetnsion);
		
		
		//
		// ここから保存します
		//
		
		try {
			// Each sheet writes "<sheetName>.<ext>" in the folder, replacing any existing file of
			// that name.
			FileOutputStream fop = new FileOutputStream(csvFile1);
			BufferedOutputStream bos = new BufferedOutputStream(fop);
			PrintStream ps = new PrintStream(bos);
			
			// ヘッダを出力する
			if (stringHeaderRow != null) {
				for (int i = 0; i < stringHeaderRow.length; i++) {
					// Every header line read from the first file is written before the rows.
					ps.println(stringHeaderRow[i]);
				}
			}
			
			
			// 頂点データを出力します
			for (int i = 0; i < point3ss.length; i++) {
				String string = (String) point3ss[i].getSource();
				// Rows are written in the order they were read, file by file.
				ps.println(string);
			}
			
			// Closing flushes the buffer; PrintStream does not throw IOException on writes, so the
			// save is reported here even if writing failed.
			ps.close();
			
			// Report
			landReport.reportSave(csvFile1, "点数=" + Fmt.insertComma(point3ss.length));
			
		} catch (FileNotFoundException e) {
			// A file that cannot be opened is only warned about, and the loop in processSaveCsv0
			// continues with the next sheet.
			landReport.report(Reportable.WARNING, csvFile1.getAbsolutePath() + "を保存のため開くことができません");
			return;

		} catch (IOException e) {
			landReport.report(Reportable.WARNING, csvFile1.getAbsolutePath() + "保存でエラーが発生しました");
			return;
		}
		
	}
	
	
	
	
	
	/**
	 * Process KML Save
	 * 
	 * @param dataSets
	 */
	private void processSaveKml0(DataSet[] dataSets) {

		
		String kmlFileName = csvToSheetCsv0Dialog.getSaveKml();
		// An empty KML path skips this output; a name not ending in .kml or .kmz gets ".kml"
		// appended.
		if (kmlFileName == null || kmlFileName.length() == 0)
			return;
		
		// 拡張子のチェックをして、付け加えるかどうか決める
		if (!StringUtil.isSameExtension(kmlFileName, "kml") && !StringUtil.isSameExtension(kmlFileName, "kmz") )
			kmlFileName = kmlFileName + ".kml";

		
		// One layer per sheet, in sorted order, pairing a label with that sheet's extent.
		String[] layerNames = new String[dataSets.length];
		Rect3d[] rect3ds = new Rect3d[dataSets.length];
		
		// ユーティリティに渡す
		for (int i = 0; i < dataSets.length; i++) {
			// Labels look like "<sheetName> 点数=1,234", with the count formatted with thousands
			// separators.
			layerNames[i] = dataSets[i].sheetName + " 点数=" + Fmt.insertComma(dataSets[i].arrayListPoint3s.size());
			rect3ds[i] = dataSets[i].rect3d;
		}
		
		
		//
		// ファイルを作成して保存します
		//
		
		File kmlFile1 = new File(kmlFileName);
		
		// KML保存
		KMLSaveUtil.saveKmlFile(layerNames, rect3ds, csvToSheetCsv0Dialog.getCoordSystemNumber(), kmlFile1, landReport);
		
}
	
	
	
	
	
	
	/**
	 * Process confirm
	 * 
	 * @param dataSets
	 * @param checkInfo1
	 */
	private void processConfirm0(DataSet[] dataSets, CheckInfo checkInfo1) {
		
		
		// 確認レイヤを登録する
		consecutiveConfirm = 0;
		
		
		// The inherited counter is reset so confirm entries are numbered 1 to n in sheet-name
		// order on every run.
		for (int i = 0; i < dataSets.length; i++) {

			
			// checkInfo1に登録する
			Rect3d rect3d = (Rect3d) dataSets[i].rect3d.clone();
			
			// 範囲を折線に変換する
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();
				
			// ＜選択＞座標を設定する
			Point3d selectPoint3d = new Point3d((rect3d.minX + rect3d.maxX) / 2.0, (rect3d.minY + rect3d.maxY) / 2.0, (rect3d.minZ + rect3d.maxZ) / 2.0);
		
			// 連番
			consecutiveConfirm++;
			// The rectangle is cloned so the box polyline and centre do not share the stored
			// extent; e.g. X 0–100, Y 0–50, Z 10–20 gives the select point (50, 25, 15).
			String string = dataSets[i].sheetName + " 点数=" + Fmt.insertComma(dataSets[i].arrayListPoint3s.size());
			
			// 登録
			checkInfo1.addInfo(consecutiveConfirm, string, polyline3d, selectPoint3d, polyline3d);
			
		}
		
		// No result is returned; the registered entries in checkInfo1 are the output.
		return;
		
	}
	

}
