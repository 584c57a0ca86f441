/*
 * Converts gridded elevation points given in a plane rectangular coordinate system into a
 * latitude/longitude cell grid and saves the cell averages as CSV and/or a polygon shapefile.
 * processDialog must run first, because every later step reads its settings from the dialog it
 * creates. process00 then runs a chain: process01 picks the input files, process02 builds the
 * empty BL grid, process10/process11 read each file and add the z values of matching points to the
 * cells, and process20 writes the outputs. The RectGridBL holds one DataSet per cell as its
 * temporary object; those DataSets are the state shared by the binning and saving steps.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BL2XYUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * CSVのグリッド(XY)のデータをグリッド(BL)に変換します。
 */
public class CSVGridXyToBl0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	/** アクションのコマンド。メニューに表示される文字列です。 */
	private static final String MENU_NAME = "グリッド(XY)からグリッド(BL)";
	
	/** フィールド名 行 */
	private static final String FIELD_NAME_ROW = "row";
	
	/** フィールド名 列 */
	private static final String FIELD_NAME_COLUMN = "column";
	
	/** フィールド名 標高 */
	private static final String FIELD_NAME_ELEVATION = "elevation";
	
	/** フィールド名 点数 */
	private static final String FIELD_NAME_COUNT = "count";
	

	/** 少数点位 3 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	/** 「CSVのグリッド(XY)のデータをグリッド(BL)に変換」ダイアログ */
	private CSVGridXyToBl0Dialog csvGridXyToBl0Dialog;
	
	
	/**
	 * コンストラクタ
	 * @param hasLicense 有効なライセンスを持っている場合はtrue
	 * @param appMediator アプリケーションへの参照
	 */
	public CSVGridXyToBl0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}
	
	
	/**
	 * ダイアログを表示します。
	 * @return ダイアログの[OK]ボタンが押された場合はtrue
	 */
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm before going on; declining cancels the action
		// and no dialog is shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の等高線が保存されません")) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, sized and centred once, then reused, so later runs only
		// re-initialize it and keep its position.
		if (csvGridXyToBl0Dialog == null) {
			csvGridXyToBl0Dialog = new CSVGridXyToBl0Dialog(MENU_NAME, appMediator);
			csvGridXyToBl0Dialog.initialize();
			csvGridXyToBl0Dialog.pack();
			csvGridXyToBl0Dialog.setLocationToCenter(landFrame);
		} else {
			csvGridXyToBl0Dialog.initialize();
		}
		csvGridXyToBl0Dialog.setVisible(true);
		if (!csvGridXyToBl0Dialog.isOK()) {
			return false;
		}
		return true;
	}


	/**
	 * このアクションのメイン処理です。
	 * 
	 * <ul>
	 * <li>入力フォルダを取得</li>
	 * <li>入力フォルダに記載されたCSVの読み込み</li>
	 * </ul>
	 */
	@Override
	public boolean process00(
	CheckInfo checkInfoXY, 
	CheckInfo checkInfoBL, 
	Rect3d inputRectXYZ) {
		// The result of process01 is ignored; warnings and early returns inside the chain still
		// report true to the caller.
		process01(checkInfoXY, checkInfoBL, inputRectXYZ);
		return true;
	}
	
	
	/**
	 * 入力フォルダに記載されたCSVの読み込み
	 * @param checkInfoXY 
	 * @param checkInfoBL 
	 * @param inputRectXYZ 入力データの外接四角形
	 */
	public void process01(CheckInfo checkInfoXY, CheckInfo checkInfoBL, Rect3d inputRectXYZ) {
		
		// The dialog's "open CSV" value is a folder path, not a file; every matching file in it is
		// processed.
		String directoryPath = csvGridXyToBl0Dialog.getOpenCsv();
		if (directoryPath == null || directoryPath.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		
		// 存在確認
		File inputDirectory = new File(directoryPath);
		if (!inputDirectory.exists()) {
			appMediator.showWarningDialog("フォルダ[" + directoryPath + "]がありません");
			return;
		}
		if (!inputDirectory.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + directoryPath + "]はフォルダではありません");
			return;
		}
		
		// ファイル一覧
		File[] fileArray = inputDirectory.listFiles();
		if (fileArray == null || fileArray.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + directoryPath + "]にファイルがありません");
			return;
		}
		
		// csv is the default; if the txt format flag is set it wins, because it is checked last.
		String extention = "csv";
		if (csvGridXyToBl0Dialog.isFormatCsv()) {
			extention = "csv";
		}
		if (csvGridXyToBl0Dialog.isFormatTxt()) {
			extention = "txt";
		}
		
		// 拡張子でフィルター
		ArrayList<File> fileArrayList = new ArrayList<File>(fileArray.length);
		for (int i = 0; i < fileArray.length; i++) {
			String name = fileArray[i].getName();
			// Only direct children of the folder are examined; subfolders are not searched.
			if (StringUtil.isSameExtension(name, extention)) {
				fileArrayList.add(fileArray[i]);
			}
		}
		
		if (fileArrayList.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + directoryPath + "]には拡張子" + extention + "のファイルがありません");
			return;
		}
		
		// Copies the list into a typed File array, since the no-argument toArray returns Object[].
		Object[] objectArray = fileArrayList.toArray();
		File[] csvFileArray = new File[objectArray.length];
		System.arraycopy(objectArray, 0, csvFileArray, 0, objectArray.length);
		
		process02(csvFileArray, checkInfoXY, checkInfoBL, inputRectXYZ);
	}
	
	
	/**
	 * CSVの読み込み2
	 * @param csvFileArray 入力ファイル配列
	 */
	private void process02(
	File[] csvFileArray, 
	CheckInfo checkInfoXY, 
	CheckInfo checkInfoBL, 
	Rect3d inputRectXYZ) {
		
		// The dialog range is in degrees with X as longitude and Y as latitude, which is why
		// minY/maxY feed the B arguments of the grid below.
		int inputCoordinateNumber = csvGridXyToBl0Dialog.getCoordSystemNumber();
		Rect2d inputRectXY = csvGridXyToBl0Dialog.getRecangleBlDegree();
		double tileEWD = csvGridXyToBl0Dialog.getTileSizeEWDegree();
		double tileSND = csvGridXyToBl0Dialog.getTileSizeSNDegree();
		
		// Half a tile moves the grid's coordinates from cell edges to cell centres. For example, a
		// latitude range of 35.0 to 35.1 with 0.05° tiles gives centres 35.025 and 35.075, and the
		// cells span 35.0–35.05 and 35.05–35.1.
		double offsetSN = tileSND / 2.0;
		double offsetEW = tileEWD / 2.0;
		
		// グリッド生成
		RectGridBL rectGridBL = new RectGridBL(
				inputRectXY.minY + offsetSN, 
				inputRectXY.minX + offsetEW, 
				inputRectXY.maxY - offsetSN, 
				inputRectXY.maxX - offsetEW, 
				tileSND, 
				tileEWD);
		int numberB = rectGridBL.getNumberB();		// 行
		int numberL = rectGridBL.getNumberL();		// 列
		Chk.wrt("CSVGridXyToBl0Action::process02 numberB = " + Fmt.insertComma(numberB));
		Chk.wrt("CSVGridXyToBl0Action::process02 numberL = " + Fmt.insertComma(numberL));
		
		// Every cell gets its DataSet before any point is read, so process11 and the save methods
		// can cast getTemporaryObject without null checks.
		rectGridBL.initializeTemporaryObject();
		for (int row = 0; row < numberB; row++) {
			double tileB = rectGridBL.getCoordB(row);
			// Row numbers count down as the row index rises, and column numbers count up from 1.
			// With numberB = 3, index 0 is labelled 3 and index 2 is labelled 1. These labels go
			// into the shapefile attributes.
			int rowNumber = numberB - row;
			for (int column = 0; column < numberL; column++) {
				double tileL = rectGridBL.getCoordL(column);
				int columnNumber = column + 1;
				// Cell bounds are the centre coordinate plus or minus half a tile, so neighbouring
				// cells share edges and the outer edges match the dialog range.
				DataSet dataSet = new DataSet(
						tileB - offsetSN, 
						tileL - offsetEW, 
						tileB + offsetSN, 
						tileL + offsetEW, 
						rowNumber, 
						columnNumber);
				rectGridBL.setTemporaryObject(row, column, dataSet);
			}
		}
		
		
		double displaySizeEW = csvGridXyToBl0Dialog.getTileSizeEWSecond();
		double displaySizeSN = csvGridXyToBl0Dialog.getTileSizeSNSecond();

		landReport.report(Reportable.REPORT, "グリッドの間隔 東西 " + displaySizeEW + " 秒");
		landReport.report(Reportable.REPORT, "グリッドの間隔 南北 " + displaySizeSN + " 秒");
		
		landReport.report(Reportable.REPORT, "グリッドの数 東西 " + numberL);
		landReport.report(Reportable.REPORT, "グリッドの数 南北 " + numberB);
		
		// ダイアログで指定された範囲の点座標変換
		Rect2d inputRectXY_Math = BL2XYUtil.calcXYDegree(inputRectXY, inputCoordinateNumber);
		Polyline3d inputRectXYPolyline = inputRectXY_Math.createPolyline3d();
		// チェック情報に四角形を追加
		checkInfoXY.addInfo(1, "ダイアログで指定された緯度経度の範囲を囲む平面直角座標系での範囲", inputRectXYPolyline, inputRectXYPolyline.getFirstPoint(), inputRectXYPolyline);
		
		process03(csvFileArray, rectGridBL, inputRectXY_Math, checkInfoXY, checkInfoBL, inputRectXYZ);
	}
	
	
	/**
	 * CSVの読み込み3
	 * @param csvFileArrayInput 入力ファイル配列
	 */
	private void process03(
	File[] csvFileArrayInput,
	RectGridBL rectGridBL,
	Rect2d inputRectXY,
	CheckInfo checkInfoXY,
	CheckInfo checkInfoBL, 
	Rect3d inputRectXYZ) {
		
		// 座標系に含まれるファイルだけを対象にする。
		Rect3d targetInputRectXYZ = new Rect3d();
		// targetInputRectXYZ is filled by process10 with the extent of the files that matched. A
		// null result means a read error, a conversion error or no matching data, and stops the
		// run before anything is saved.
		File[] csvFileArray0 = process10(csvFileArrayInput, rectGridBL, inputRectXY, targetInputRectXYZ, checkInfoXY);
		if (csvFileArray0 == null) {
			return;
		}

		// 外接四角形を集計
		inputRectXYZ.expand(targetInputRectXYZ);
		
		// メモリ解放
		appMediator.showReportLastRow();
		// The point arrays from process10 are no longer referenced here, so a collection is
		// requested before the memory display is refreshed.
		System.gc();
		appMediator.updateMemoryStatus();
		Chk.wrt("CSVGridXyToBl0Action::process03 pass 0");
		
		process20(rectGridBL);
	}
	
	
	/**
	 * ステップ0。座標系当てはまる座標を含むCSVファイル一覧を取得します。
	 * @param csvFileArrayInput 入力ファイル一覧
	 * @param rectGridBL グリッドオブジェクト
	 * @param inputRectXY 入力の外接四角形。平面直角座標系系。
	 * @return 当てはまるCSVファイルの一覧
	 */
	private File[] process10(
	File[] csvFileArrayInput,
	RectGridBL rectGridBL,
	Rect2d inputRectXY,
	Rect3d inputRectXYZ,		// 出力用
	CheckInfo checkInfoXY) {
		
		
		ArrayList<File> fileArrayList = new ArrayList<File>(csvFileArrayInput.length);
		Rect3d masterRecatnguleXYZ = new Rect3d();
		for (int i = 0; i < csvFileArrayInput.length; i++) {
			// measureString0 is a field inherited from the parent action, updated per file with an
			// "i / n" progress text.
			measureString0 = "範囲を特定 " + (i + 1) + " / " + csvFileArrayInput.length + " " + csvFileArrayInput[i].getAbsolutePath();
			
			int columnSequenceMathX = csvGridXyToBl0Dialog.getColumnIndexMathX();
			int columnSequenceMathY = csvGridXyToBl0Dialog.getColumnIndexMathY();
			int columnSequenceMathZ = csvGridXyToBl0Dialog.getColumnIndexMathZ();
			// The grid size from the dialog is passed to the reader as its merge distance.
			double mergeDistance = csvGridXyToBl0Dialog.getGridSize();
			int countSkipRows = 0;
			if (csvGridXyToBl0Dialog.hasHeader()) {
				countSkipRows = 1;
			}
			// true tells the reader to take the columns in the order given by the math X/Y/Z
			// indexes.
			boolean isMathCoordinateSequence = true;
			
			Point3s[] point3sArray = TXTReadPointUtil.readPointFile0(
					csvFileArrayInput[i], 
					columnSequenceMathX,
					columnSequenceMathY, 
					columnSequenceMathZ, 
					isMathCoordinateSequence, 
					mergeDistance,
					countSkipRows, 
					this, 
					landReport);
			// A failed read aborts the whole run, even if other files in the folder would have
			// been readable.
			if (point3sArray == null) {
				return null;
			}
			
			Rect3d rectangleXYZ = new Rect3d();
			rectangleXYZ.expand(point3sArray);
			
			// masterRecatnguleXYZ covers every file read, while inputRectXYZ grows only for files
			// that overlap the dialog range; both are reported and drawn so they can be compared.
			masterRecatnguleXYZ.expand(rectangleXYZ);
			
			// 入力ファイルの外接四角形と、ダイアログで指定された座標範囲で判定
			if (inputRectXY.isIntersect(rectangleXYZ.minX, rectangleXYZ.minY, rectangleXYZ.maxX, rectangleXYZ.maxY)) {
				boolean flagOK = process11(csvFileArrayInput[i], point3sArray, rectGridBL, inputRectXY);
				if (!flagOK) {
					return null;
				}
				fileArrayList.add(csvFileArrayInput[i]);
				// 入力した外接四角形を広げる
				inputRectXYZ.expand(rectangleXYZ);
			}
		}
		if (fileArrayList.isEmpty()) {
			landReport.report(Reportable.WARNING, "緯度経度で指定された範囲に該当するポイントファイルがありません");
			return null;
		}
		// Guards against an extent that stayed undefined even though at least one file matched.
		if (!inputRectXYZ.isValid()) {
			landReport.report(Reportable.WARNING, "入力データの範囲が確定できません");
			return null;
		}
		
		double masterDistanceX = masterRecatnguleXYZ.maxX - masterRecatnguleXYZ.minX;
		double masterDistanceY = masterRecatnguleXYZ.maxY - masterRecatnguleXYZ.minY;
		double masterDistanceZ = masterRecatnguleXYZ.maxZ - masterRecatnguleXYZ.minZ;
		landReport.report(Reportable.REPORT, "グリッド(全体)の範囲 東西 " + Fmt.fmt(masterRecatnguleXYZ.minX, 3) + " , " + Fmt.fmt(masterRecatnguleXYZ.maxX, 3) + " 東西=" + Fmt.fmt(masterDistanceX, 3));
		landReport.report(Reportable.REPORT, "グリッド(全体)の範囲 南北 " + Fmt.fmt(masterRecatnguleXYZ.minY, 3) + " , " + Fmt.fmt(masterRecatnguleXYZ.maxY, 3) + " 南北=" + Fmt.fmt(masterDistanceY, 3));
		landReport.report(Reportable.REPORT, "グリッド(全体)の範囲 標高 " + Fmt.fmt(masterRecatnguleXYZ.minZ, 3) + " , " + Fmt.fmt(masterRecatnguleXYZ.maxZ, 3) + " 標高差=" + Fmt.fmt(masterDistanceZ, 3));
		
		double distanceX = inputRectXYZ.maxX - inputRectXYZ.minX;
		double distanceY = inputRectXYZ.maxY - inputRectXYZ.minY;
		double distanceZ = inputRectXYZ.maxZ - inputRectXYZ.minZ;
		landReport.report(Reportable.REPORT, "グリッド(該当)の範囲 東西 " + Fmt.fmt(inputRectXYZ.minX, 3) + " , " + Fmt.fmt(inputRectXYZ.maxX, 3) + " 東西=" + Fmt.fmt(distanceX, 3));
		landReport.report(Reportable.REPORT, "グリッド(該当)の範囲 南北 " + Fmt.fmt(inputRectXYZ.minY, 3) + " , " + Fmt.fmt(inputRectXYZ.maxY, 3) + " 南北=" + Fmt.fmt(distanceY, 3));
		landReport.report(Reportable.REPORT, "グリッド(該当)の範囲 標高 " + Fmt.fmt(inputRectXYZ.minZ, 3) + " , " + Fmt.fmt(inputRectXYZ.maxZ, 3) + " 標高差=" + Fmt.fmt(distanceZ, 3));
		
		// 全体の範囲
		Polyline3d masterRectanglePolyline = masterRecatnguleXYZ.createPolyline3dBox1();
		// Levels 1 and 2 put the whole-data box and the matching-data box on separate check-info
		// layers.
		checkInfoXY.addInfo(
				1,
				"グリッド(全体)の範囲", 
				masterRectanglePolyline, 
				masterRecatnguleXYZ.createPoint3d(), 
				masterRectanglePolyline);
		
		// 該当データの範囲
		Polyline3d rectanglePolyline = inputRectXYZ.createPolyline3dBox1();
		checkInfoXY.addInfo(
				2,
				"グリッド(該当)の範囲", 
				rectanglePolyline, 
				inputRectXYZ.createPoint3d(), 
				rectanglePolyline);
		
		
		Object[] objectArray = fileArrayList.toArray();
		
		File[] csvFileArray = new File[objectArray.length];
		System.arraycopy(objectArray, 0, csvFileArray, 0, objectArray.length);
		
		return csvFileArray;
	}
	
	
	/**
	 * ステップ1。CSVデータのXY座標を、BL度単位に変換し、
	 * グリッドオブジェクトに詰め込みます。
	 * @param point3sArray
	 * @param rectGridBL
	 * @return OKの場合はtrue
	 */
	private boolean process11(
	File inputFile,
	Point3s[] point3sArray,
	RectGridBL rectGridBL,
	Rect2d inputRectXY) {
		// Uses the same coordinate system number as the range conversion in process02, so point
		// conversion and rectangle conversion agree.
		int coordinateNumber = csvGridXyToBl0Dialog.getCoordSystemNumber();
		csvGridXyToBl0Dialog.getTileSizeEWDegree();
		csvGridXyToBl0Dialog.getTileSizeSNDegree();
		
		int numberB = rectGridBL.getNumberB();
		int numberL = rectGridBL.getNumberL();
		
		int countInRect = 0;
		for (int i = 0; i < point3sArray.length; i++) {
			Point3s inputPoint = point3sArray[i];
			// Points outside the plane-coordinate range are skipped before the more costly BL
			// conversion. Points exactly on the boundary are kept.
			if (inputPoint.x < inputRectXY.minX) {
				continue;
			}
			if (inputPoint.y < inputRectXY.minY) {
				continue;
			}
			if (inputPoint.x > inputRectXY.maxX) {
				continue;
			}
			if (inputPoint.y > inputRectXY.maxY) {
				continue;
			}
			
			boolean flagOK = BL2XY.calcBL(inputPoint.x, inputPoint.y, coordinateNumber);
			if (!flagOK) {
				ErrorLog.println("CSVGridXyToBl0Action::process11 cannot get bl");
				return false;
			}
			// calcBL leaves its result in static fields of BL2XY, so they must be read right after
			// the call, before any other conversion overwrites them.
			double latitudeB = BL2XY.radianB;
			double longitudeL = BL2XY.radianL;
			// The grid lookups take degrees, while calcBL produces radians.
			double coordB = Math.toDegrees(latitudeB);
			double coordL = Math.toDegrees(longitudeL);
			
			// Each point goes to the nearest cell centre on each axis. An index of -1 or one past
			// the end means the point is outside the grid, so it is dropped and not clamped to an
			// edge cell.
			int idxB = rectGridBL.getIndexNearB(coordB);
			int idxL = rectGridBL.getIndexNearL(coordL);
			
			// グリッド範囲から外れていないことを確認
			if (idxB < 0 || idxL < 0) {
				continue;
			}
			if (idxB > numberB - 1 || idxL > numberL - 1) {
				continue;
			}
			
			DataSet dataSet = (DataSet)rectGridBL.getTemporaryObject(idxB, idxL);
			// Only the count and the sum are stored per cell; the average is computed later in
			// getElevation.
			dataSet.addElevation(inputPoint.z);
			
			countInRect++;
		}
		Chk.wrt("CSVGridXyToBl0Action::process11 " + inputFile.getName() + " count=" + Fmt.insertComma(countInRect));
		
		return true;
	}
	
	
	/**
	 * ステップ2。
	 * グリッドをCSVとSHPに保存します。
	 * @param rectGridBL
	 */
	private void process20(RectGridBL rectGridBL) {
		
		{
			/* **** CSV保存 **** */
			processSaveCsv(rectGridBL);
		}
		{
			/* **** SHP保存 **** */
			processSaveShp(rectGridBL);
		}
	}
	
	
	/**
	 * Writes one text line per grid row with comma-separated cell averages, starting from the
	 * highest row index, which is the one labelled 1. Cells with no points are left empty, so two
	 * columns whose second cell is empty produce "12.345,". Returns without writing if no file
	 * name was given, and appends .csv when the name has another extension.
	 */
	private void processSaveCsv(RectGridBL rectGridBL) {
		String fileName = csvGridXyToBl0Dialog.getSaveCsv();
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		
		// ファイル名変換
		if (!StringUtil.isSameExtension(fileName, "csv")) {
			fileName += ".csv";
		}
		File csvFile = new File(fileName);
		
		try {
			FileOutputStream fileOutputStream1 = new FileOutputStream(csvFile);
			
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream1);
			PrintStream printStream = new PrintStream(bufferedOutputStream);
			
			int rows = rectGridBL.getNumberB();
			int columns = rectGridBL.getNumberL();
			
			int countPoint = 0;		// 総点数
			for (int row = rows - 1; row >= 0; row--) {
				for (int column = 0; column < columns; column++) {
					DataSet dataSet = (DataSet)rectGridBL.getTemporaryObject(row, column);
					if (dataSet.getCountPoint() > 0) {
						printStream.print(Fmt.fmt(dataSet.getElevation(), DECIMAL_PLACE_3));
					}
					if (column < columns - 1) {
						printStream.print(",");
					} else {
						printStream.println();
					}
					// Counts every cell written, including empty ones, so the reported "点数" equals
					// rows times columns.
					countPoint++;
				}
			}
			
			printStream.close();
			landReport.reportSave(csvFile, "列数=" + Fmt.insertComma(columns));
			landReport.reportSave(csvFile, "行数=" + Fmt.insertComma(rows));
			landReport.reportSave(csvFile, "点数=" + Fmt.insertComma(countPoint));
			
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}
	
	
	/**
	 * Saves one polygon record per cell, including empty ones, with row, column, point count and,
	 * when present, average elevation as attributes. Returns without writing if no file name was
	 * given, and appends .shp when needed.
	 */
	private void processSaveShp(RectGridBL rectGridBL) {
		String fileName = csvGridXyToBl0Dialog.getSaveShp();
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		
		// ファイル名変換
		if (!StringUtil.isSameExtension(fileName, "shp")) {
			fileName += ".shp";
		}
		
		File shpFile = new File(fileName);
		
		// フィールド名
		String[] columnNameArray = new String[4];
		char[] fieldTypeArray = new char[4];
		int[] fieldLengthArray = new int[4];
		int[] fieldDecimalArray = new int[4];
		int idxOutput = 0;
		
		columnNameArray[idxOutput] = FIELD_NAME_ROW;
		fieldTypeArray[idxOutput] = 'N';
		fieldLengthArray[idxOutput] = 10;
		fieldDecimalArray[idxOutput] = 0;
		idxOutput++;
		
		columnNameArray[idxOutput] = FIELD_NAME_COLUMN;
		fieldTypeArray[idxOutput] = 'N';
		fieldLengthArray[idxOutput] = 10;
		fieldDecimalArray[idxOutput] = 0;
		idxOutput++;
		
		columnNameArray[idxOutput] = FIELD_NAME_ELEVATION;
		fieldTypeArray[idxOutput] = 'N';
		fieldLengthArray[idxOutput] = 10;
		fieldDecimalArray[idxOutput] = 3;
		idxOutput++;
		
		columnNameArray[idxOutput] = FIELD_NAME_COUNT;
		fieldTypeArray[idxOutput] = 'N';
		fieldLengthArray[idxOutput] = 10;
		fieldDecimalArray[idxOutput] = 0;
		
		// 形状タイプ 2Dは5、3Dは15
		int geometryType = 0;
		// 5 and 15 are the shapefile shape types Polygon and PolygonZ.
		if (csvGridXyToBl0Dialog.isShp2D()) {
			geometryType = 5;
		} else {
			geometryType = 15;
		}
		SHPData shpData = new SHPData(
				geometryType, 
				shpFile.getName(), 
				shpFile.getAbsolutePath(), 
				columnNameArray, 
				fieldTypeArray, 
				fieldLengthArray, 
				fieldDecimalArray, 
				null, 
				null,
				landReport);
		shpData.setEditable();
		
		int numberB = rectGridBL.getNumberB();
		int numberL = rectGridBL.getNumberL();
		
		int countPolyline = 0;
		// Records are added in the same row and column order as the CSV lines, so record order
		// matches CSV order.
		for (int row = numberB - 1; row >= 0; row--) {
			for (int column = 0; column < numberL; column++) {
				DataSet dataSet = (DataSet)rectGridBL.getTemporaryObject(row, column);
				SHPRecord shpRecord = shpData.createNewRecord();
				
				int countPoint = dataSet.getCountPoint();
				double elevation = dataSet.getElevation();
				
				shpRecord.setAttributeInt(FIELD_NAME_ROW, dataSet.rowNumber);
				shpRecord.setAttributeInt(FIELD_NAME_COLUMN, dataSet.columnNumber);
				shpRecord.setAttributeInt(FIELD_NAME_COUNT, countPoint);
				// The elevation attribute is left unset for empty cells instead of storing the
				// -999 value from getElevation. The polygon's z values still carry -999.
				if (countPoint > 0) {
					shpRecord.setAttributeDouble(FIELD_NAME_ELEVATION, elevation);
				}
				
				Polyline3d polyline = dataSet.createPolyline3d();
				// createPolyline3d traces the ring counter-clockwise in L/B space, and reversing
				// it gives the clockwise order that shapefiles use for outer rings.
				polyline.reverse();
				shpRecord.addElement(new SHPPolyline(polyline, true, false, shpRecord));
				shpData.addRecord(shpRecord);
				countPolyline++;
			}
		}
		
		// Without a license the writer is told this is a trial, which matches the warning in
		// processDialog that some output will not be saved.
		boolean isTrial = false;
		if (!hasLicense) {
			isTrial = true;
		}
		SHPWriteUtil.writeShpFile(shpData, shpFile, landReport, "ポリゴン数=" + Fmt.insertComma(countPolyline), isTrial);
	}
	
	
	
	
	/**
	 * One grid cell: its fixed degree bounds and 1-based labels, plus a running count and sum of
	 * the elevations binned into it.
	 */
	private class DataSet {
		/** 南端 */
		final double minB;
		/** 西端 */
		final double minL;
		/** 北端 */
		final double maxB;
		/** 東端 */
		final double maxL;
		/** 行 */
		final int rowNumber;
		/** 列 */
		final int columnNumber;
		/** 標高の個数 */
		int countPoint = 0;
		/** 標高の合計 */
		double sumZ = 0.0;
		
		DataSet(
		double minB, double minL, 
		double maxB, double maxL,
		int rowNumber, 
		int columnNumber) {
			this.minB = minB;
			this.minL = minL;
			this.maxB = maxB;
			this.maxL = maxL;
			this.rowNumber = rowNumber;
			this.columnNumber = columnNumber;
		}
		
		void addElevation(double z) {
			countPoint++;
			sumZ += z;
		}
		
		int getCountPoint() {
			return countPoint;
		}
		
		/**
		 * 標高を算出する。
		 * @return 点数がゼロの場合は-999
		 */
		double getElevation() {
			// -999 marks a cell with no points; callers check getCountPoint before treating the
			// value as real.
			if (countPoint == 0) {
				return -999;
			}
			// The result is the plain mean. For example, z values 10.0 and 12.5 give 11.25.
			return sumZ / countPoint;
		}
		
		/**
		 * ポリゴンを生成する。
		 * 最初と最後の点は重複している。
		 * @return 閉じたポリライン
		 */
		Polyline3d createPolyline3d() {
			double z = getElevation();
			
			// Five points close the ring by repeating the south-west corner. X is longitude and Y
			// is latitude, with every vertex at the cell's average elevation.
			Polyline3d polyline3d = new Polyline3d(5);
			
			polyline3d.add(minL, minB, z);
			polyline3d.add(maxL, minB, z);
			polyline3d.add(maxL, maxB, z);
			polyline3d.add(minL, maxB, z);
			polyline3d.add(minL, minB, z);
			
			return polyline3d;
		}
	}
	
	
}
