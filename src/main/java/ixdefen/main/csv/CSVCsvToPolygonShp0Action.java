/*
 * Converts text files whose rows hold a column number, a row number and an elevation into an
 * elevation TIF, a LAS point file and a matrix-shaped CSV, adding a KML outline and a check entry
 * for each TIF or LAS written. processDialog shows the setup dialog, then process00 runs
 * process01, which copies the origin and pitch from the dialog before process02 picks one file, or
 * every file of the chosen extension in a folder, and passes each to process03. process03 reads
 * the file with this object as row processor, and processCsvRow0 fills point3dList or the
 * elevation grid, whichever field is non-null at that moment. Those fields and the min/max arrays
 * carry state between the read and the save steps, so they are set before each read and cleared in
 * finally blocks.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVDataUtil;
import ixdefen.file.csv.CSVRowProcessable;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class CSVCsvToPolygonShp0Action extends WelraTroAction implements CSVRowProcessable {
	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the action's menu name and as the title of its dialogs.
	 */
	private static final String MENU_NAME = "CSV(行番号と列番号と標高)から変換";

	/**
	 * Number of decimal places used for each elevation written by processSaveCsv.
	 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	// -------------------------------------------------------------------------
	// 各ファイルデータ格納用

	/** 基準点座標東西 */
	private double oneOneX;

	/** 基準点座標南北 */
	private double oneOneY;
	
	/** 基準点から行間隔（東西） */
	private double pitchX;
	/** 基準点から列間隔（南北） */
	private double pitchY;
	
	/** CSVレコード値の最小最大 */
	private int[] valueMin = new int[2];
	/**
	 * The maxima also fix the size of the elevation grid; process03 resets both arrays to opposite
	 * extremes before each file, so the first row sets both.
	 */
	private int[] valueMax = new int[2];
	
	// -------------------------------------------------------------------------
	// 内部データ
	private ArrayList point3dList;
	/**
	 * Indexed by column number minus one and row number minus one; a value of -999.0 marks a cell
	 * no row has filled, and the array is non-null only during the second read of a CSV-output
	 * pass.
	 */
	private double[][] elevation; //[x][y]
	
	// -------------------------------------------------------------------------
	// 各クラスのインスタンス
	/** CSV(行番号と列番号と標高)から変換ダイアログ */
	private CSVCsvToPolygonShp0Dialog csvCsvToPolygonShp0Dialog;
	
	/**
	 * CSV(行番号と列番号と標高)から変換アクション
	 * @param b_license_ このソフトに有効なライセンスが設定されているかどうか
	 * @param ams_ AppMediator クラス
	 */
	public CSVCsvToPolygonShp0Action(boolean b_license_, AppMediator ams_) {
		super(CSVCsvToPolygonShp0Action.MENU_NAME, b_license_, ams_);
	}

	/**
	 * 準備ダイアログを表示する。
	 * @return true：確定 false：キャンセル
	 */
	@Override
	public boolean processDialog() {
		// プロダクト判定
		if (!hasLicense) {
			// Without a license the user must accept that some data will be altered; declining
			// cancels the whole action.
			if (! appMediator.showConfirmDialog(
					CSVCsvToPolygonShp0Action.MENU_NAME,
	        		"ライセンスが設定されていないので、一部のデータを改変します"
					)) {
	        	return false;
	        }
		}
		
		LandFrame frame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred only on first use; later runs only re-initialize
		// it, so it keeps the size and place it already has.
		if (csvCsvToPolygonShp0Dialog == null) {
            csvCsvToPolygonShp0Dialog = new CSVCsvToPolygonShp0Dialog(CSVCsvToPolygonShp0Action.MENU_NAME, appMediator);
            
            csvCsvToPolygonShp0Dialog.initialize();
            csvCsvToPolygonShp0Dialog.pack();
			csvCsvToPolygonShp0Dialog.setLocationToCenter(frame);
        } else {
        	csvCsvToPolygonShp0Dialog.initialize();
        }
        
        csvCsvToPolygonShp0Dialog.setVisible(true);
        
        if (! csvCsvToPolygonShp0Dialog.isOK()) {
        	return false;
        }

        return true;
	}

	/**
	 * 処理を実行する(00)
	 * @param checkInfo 範囲検査用の調査対象の geometry
	 * @param rightCheckInfo 範囲検査用の基準となる geometry（基準範囲）
	 * @param effectingRect 作業範囲(0,0,0,0 の時は作業範囲を考慮しない)
	 * @return true：正常終了 false：例外
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo rightCheckInfo, Rect3d effectingRect) {
		// Problems met during conversion are shown as warnings or report lines, so this result is
		// true whenever process01 returns.
		process01(checkInfo, rightCheckInfo, effectingRect);
		
		return true;
	}
	
	/**
	 * 処理を実行する(01)
	 * @param checkInfo 範囲検査用の調査対象の geometry
	 * @param rightCheckInfo 範囲検査用の基準となる geometry（基準範囲）
	 * @param effectingRect 作業範囲(0,0,0,0 の時は作業範囲を考慮しない)
	 */
	private void process01 (CheckInfo checkInfo, CheckInfo rightCheckInfo, Rect3d effectingRect) {
    		// Copied into fields once per run because processCsvRow0 uses them for every row of
    		// every file.
    		oneOneX = csvCsvToPolygonShp0Dialog.getOneOneX();
    		oneOneY = csvCsvToPolygonShp0Dialog.getOneOneY();
    		pitchX = csvCsvToPolygonShp0Dialog.getPitchX();
    		pitchY = csvCsvToPolygonShp0Dialog.getPitchY();

    		landReport.report(Reportable.REPORT, "行番号=1、列番号=1の座標 東西 = "+oneOneX);
    		landReport.report(Reportable.REPORT, "行番号=1、列番号=1の座標 南北 = "+oneOneY);
    		landReport.report(Reportable.REPORT,  "ポイント間の距離 東西 = "+pitchX);
    		landReport.report(Reportable.REPORT,  "ポイント間の距離 南北 = "+pitchY);
    		
        try {

            process02(checkInfo, rightCheckInfo, effectingRect);

        } finally {
            // Clearing here drops any large point list or grid even when process02 ends with an
            // exception.
            point3dList = null;
            elevation = null;
        }
    }
	
	/**
	 * 処理を実行する(02)
	 * @param checkInfo 範囲検査用の調査対象の geometry
	 * @param rightCheckInfo 範囲検査用の基準となる geometry（基準範囲）
	 * @param effectingRect 作業範囲(0,0,0,0 の時は作業範囲を考慮しない)
	 */
	public void process02(CheckInfo checkInfo, CheckInfo rightCheckInfo, Rect3d effectingRect) {
		// ファイルが選択された場合、ディレクトリを読み込まない。
		if (! csvCsvToPolygonShp0Dialog.isFileOrFolderFile()) {
    		// Folder mode: the open field names a directory, and every matching file in it is
    		// converted.
    		String directoryName = csvCsvToPolygonShp0Dialog.getOpenCsv();
    		// ディレクトリ名が空か、ゼロ文字の場合
    		if ((directoryName == null) || (directoryName.length() == 0)) {
    			// ユーザによる入力ファイル ^^
    			appMediator.showWarningDialog("入力フォルダが指定されていません");
    			return;
    		}
    		
    		File directory = new File(directoryName);
    		// ファイルが無い場合
    		if (! directory.exists()) {
       			// ユーザによる入力ファイル ^^
    			appMediator.showWarningDialog("フォルダ["+directoryName+"]がありません");
    			return;
    		}
    		
    		// ファイルがディレクトリ以外の場合
    		if (! directory.isDirectory()) {
       			// ユーザによる入力ファイル ^^
    			appMediator.showWarningDialog("フォルダ["+directoryName+"]はフォルダではありません");
    			return;
    		}					

    		// listFiles returns null when the directory cannot be read; that case gets the same
    		// warning as an empty folder.
    		File[] arrayFile = directory.listFiles();
    		if ((arrayFile == null) || (arrayFile.length == 0)) {
       			// ユーザによる入力ファイル ^^
    			appMediator.showWarningDialog("フォルダ["+directoryName+"]にファイルがありません");
    			return;
    		}
    		
			landReport.report(Reportable.REPORT, "入力フォルダ "+directory.getAbsolutePath());
			
			// 拡張子の判定
			String extension = "csv"; 
			// The checks run in order, so if more than one format flag is set the later one (txt,
			// then dat) decides; with none set, csv stays.
			if (csvCsvToPolygonShp0Dialog.isFormatCsv()) {
				extension = "csv";
			}
			if (csvCsvToPolygonShp0Dialog.isFormatTxt()) {
				extension = "txt";
			}
			if (csvCsvToPolygonShp0Dialog.isFormatDat()) {
				extension = "dat";
			}
			
			// 処理対象ディレクトリ内の拡張子が一致するファイルのみ、配列に格納する
			ArrayList arrayList_processFile = new ArrayList(arrayFile.length);
			for (int i = 0; i < arrayFile.length; i ++) {
				if (StringUtil.isSameExtension(arrayFile[i].getName(), extension)) {
					arrayList_processFile.add(arrayFile[i]);
				}
			}
			
			if (arrayList_processFile.isEmpty()) {
       			// ユーザによる入力ファイル ^^
    			appMediator.showWarningDialog("フォルダ["+directoryName+"]には拡張子"+extension+"のファイルがありません");
    			return;
			}
			
			// toArray yields Object[], so the entries are copied into a File[] of the same length
			// for the loop below.
			Object[] arrayObject = arrayList_processFile.toArray();
			File[] processFile = new File[arrayObject.length];
			System.arraycopy(arrayObject, 0, processFile, 0, arrayObject.length);
			
    		// TIFファイルの保存フォルダの指定をチェックする。
    		File directory_tif = null;
    		// Each output folder is optional: null or empty skips that output, but a named folder
    		// that does not exist ends the run with a warning before any file is read.
    		String tifDirectoryName = csvCsvToPolygonShp0Dialog.getSaveTif();
    		if (tifDirectoryName != null) {
    			if (tifDirectoryName.length() > 0) {
    				directory_tif = new File(tifDirectoryName);
    				
    				// ファイルが無い場合
    				if (! directory_tif.exists()) {
    	       			// ユーザによる入力ファイル ^^
    					landReport.report(Reportable.WARNING, "TIFファイル保存フォルダ"+directory_tif.getAbsolutePath()+"がありません");
    					return;
    				}
    			}
    		}
    		
    		// LASファイルの保存フォルダの指定をチェックする。
    		File directory_las = null;
    		String lasDirectoryName = csvCsvToPolygonShp0Dialog.getSaveLas();
    		if (lasDirectoryName != null) {
    			if (lasDirectoryName.length() > 0) {
    				directory_las = new File(lasDirectoryName);
    				
    				// ファイルが無い場合
    				if (! directory_las.exists()) {
    	       			// ユーザによる入力ファイル ^^
    					landReport.report(Reportable.WARNING, "LASファイル保存フォルダ"+directory_las.getAbsolutePath()+"がありません");
    					return;
    				}
    			}
    		}
    				
    		// CSVファイルの保存フォルダの指定をチェックする。
    		File directory_csv = null;
    		String csvDirectoryName = csvCsvToPolygonShp0Dialog.getSaveCsv();
    		if (csvDirectoryName != null) {
    			if (csvDirectoryName.length() > 0) {
    				directory_csv = new File(csvDirectoryName);
    				
    				// ファイルが無い場合
    				if (! directory_csv.exists()) {
    	       			// ユーザによる入力ファイル ^^
    					landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ"+directory_csv.getAbsolutePath()+"がありません");
    					return;
    				}
    			}
    		}    				
			
			// These progress fields are read outside this method; count, current index and the
			// label are updated before each file.
			measureCountAll = processFile.length;
			
			for (int i = 0; i < processFile.length; i ++) {
			
				measureCountCurrent = i;
				
				// For the second of five files named a.csv the label reads "2 / 5 a.csv".
				measureString0 =  (i + 1) 
								+ " / " + processFile.length + " " 
								+ processFile[i].getName();
				
				File file_tif = null;
				File file_las = null;
				File file_csv = null;
				
				// Outputs keep the input's body name, so a.txt becomes a.tif, a.las and a.csv in
				// their respective folders.
				String name_tif = StringUtil.getBodyName(processFile[i].getName()) + ".tif";
				String name_las = StringUtil.getBodyName(processFile[i].getName()) + ".las";
				String name_csv = StringUtil.getBodyName(processFile[i].getName()) + ".csv";
				if (directory_tif != null) {
					file_tif = new File(directory_tif, name_tif);
				}
				if (directory_las != null) {
					file_las = new File(directory_las, name_las);
				}
				if (directory_csv != null) {
					file_csv = new File(directory_csv, name_csv);
				}
				process03(processFile[i], file_tif, file_las, file_csv, rightCheckInfo, effectingRect);
				
				System.gc();
        		appMediator.updateMemoryStatus();
				
				// 測定をユーザ要求で停止させる
				if (measureCanceled) {
			    	return;
				}
			}
			
		// ファイルが存在する場合（指定されたファイルのみ）
		} else {
    		// Single-file mode: the save fields hold file names rather than folders.
    		String openFileName = csvCsvToPolygonShp0Dialog.getOpenCsv();
    		// ファイル名が空か、ゼロ文字の場合
    		if ((openFileName == null) || (openFileName.length() == 0)) {
    			// ユーザによる入力ファイル ^^
    			appMediator.showWarningDialog("入力ファイルが指定されていません");
    			return;
    		}
    		
    		File openFile = new File(openFileName);
    		// ファイルが無い場合
    		if (! openFile.exists()) {
       			// ユーザによる入力ファイル ^^
    			appMediator.showWarningDialog("ファイル["+openFileName+"]がありません");
    			return;
    		}
    		
    		// ファイルがディレクトリの場合
    		if (! openFile.isFile()) {
       			// ユーザによる入力ファイル ^^
    			appMediator.showWarningDialog("ファイル["+openFileName+"]はファイルではありません");
    			return;
    		}					

			landReport.report(Reportable.REPORT, "入力ファイル "+openFile.getAbsolutePath());

    		File file_tif = null;
    		// A missing extension is appended, so "out" becomes "out.tif"; the parent folder is
    		// not checked here.
    		String tifFileName = csvCsvToPolygonShp0Dialog.getSaveTif();
    		if (tifFileName != null) {
    			if (tifFileName.length() > 0) {
    				if (! StringUtil.isSameExtension(tifFileName, "tif")) {
    					tifFileName += ".tif";
    				}
        			file_tif = new File(tifFileName);
    				landReport.report(Reportable.REPORT, "出力ファイル "+file_tif.getAbsolutePath());
    			}
    		}
    		
    		File file_las = null;
    		String lasFileName = csvCsvToPolygonShp0Dialog.getSaveLas();
    		if (lasFileName != null) {
    			if (lasFileName.length() > 0) {
    				if (! StringUtil.isSameExtension(lasFileName, "las")) {
    					lasFileName += ".las";
    				}
        			file_las = new File(lasFileName);
    				landReport.report(Reportable.REPORT, "出力ファイル "+file_las.getAbsolutePath());
    			}
    		}
    		
    		File file_csv = null;
    		String shpFileName = csvCsvToPolygonShp0Dialog.getSaveCsv();
    		if (shpFileName != null) {
    			if (shpFileName.length() > 0) {
    				if (! StringUtil.isSameExtension(shpFileName, "csv")) {
    					shpFileName += ".csv";
    				}
        			file_csv = new File(shpFileName);
    				landReport.report(Reportable.REPORT, "出力ファイル "+file_csv.getAbsolutePath());
    			}
    		}
    		
			process03(openFile, file_tif, file_las, file_csv, rightCheckInfo, effectingRect);
		
		}
	} // end public

	/**
	 * 処理を実行する(03) ファイル1つを処理する。
	 * @param inputFile 入力CSVファイル
	 * @param file_tif 出力TIFファイル
	 * @param file_las 出力LASファイル
	 * @param file_csv 出力CSVファイル
	 * @param rightCheckInfo 範囲検査用の基準となる geometry（基準範囲）
	 * @param effectingRect 作業範囲(0,0,0,0 の時は作業範囲を考慮しない)
	 */
	private void process03(File inputFile, File file_tif, File file_las, File file_csv, 
			CheckInfo rightCheckInfo, Rect3d effectingRect) {
		
		// Opposite extremes make the first parsed row replace both minimum and maximum.
		valueMin[0] = Integer.MAX_VALUE;
		valueMin[1] = Integer.MAX_VALUE;
		valueMax[0] = Integer.MIN_VALUE;
		valueMax[1] = Integer.MIN_VALUE;

		try {
			// CSV全データをメモリに読み込む処理
			if ((file_tif != null) || (file_las != null)) {
				// A non-null list tells processCsvRow0 to collect points; it is created only when
				// a TIF or LAS is wanted, with a large initial capacity.
				point3dList = new ArrayList(10000000);
			}
			
	    	measureString0 = "リード "+inputFile.getAbsolutePath();
	    	
			// First read; elevation is null at this point, so only points and the min/max values
			// are gathered.
			int readRowNumber = CSVDataUtil.readCsvFile(inputFile, csvCsvToPolygonShp0Dialog.getHeaderRow(), this, this, landReport);
	
			if (measureCanceled) {
				return;
			}
	
			// CSVファイルではない（ユーザ選択のミス、ファイルが無い、読込に失敗した）場合はメッセージは出さない。
			if (readRowNumber <= 0) {
				return;
			}
			
	    	Chk.wrt("CSVCsvToPolygonShp0Action::process03 valueMin_private[0] = "+valueMin[0]);
	    	Chk.wrt("CSVCsvToPolygonShp0Action::process03 valueMax_private[0] = "+valueMax[0]);
	    	Chk.wrt("CSVCsvToPolygonShp0Action::process03 valueMin_private[1] = "+valueMin[1]);
	    	Chk.wrt("CSVCsvToPolygonShp0Action::process03 valueMax_private[1] = "+valueMax[1]);

			landReport.report(Reportable.REPORT, inputFile.getName() + " "+ "1列目の最小値 = " + valueMin[0]);
			landReport.report(Reportable.REPORT, inputFile.getName() + " "+ "1列目の最大値 = " + valueMax[0]);
			landReport.report(Reportable.REPORT, inputFile.getName() + " "+ "2列目の最小値 = " + valueMin[1]);
			landReport.report(Reportable.REPORT, inputFile.getName() + " "+ "2列目の最大値 = " + valueMax[1]);
	
			appMediator.showReportLastRow();
			
			// TIF保存またはLAS保存の場合
			if (point3dList != null) {
				if (! point3dList.isEmpty()) {
					// Both savers take an array, so the list is converted once and shared by the
					// TIF and LAS steps.
					Point3d[] point3d = Point3dUtil.systemArraycopy(point3dList);
	
					// TIF保存を実行する場合
					if (file_tif != null) {
						processSaveTif(point3d, file_tif, rightCheckInfo);	
					}
					
					// LAS保存を実行する場合
					if (file_las != null) {
						processSaveLas(point3d, file_las, rightCheckInfo);
					}
				}
			}
		} finally {
			// Clearing the list before the CSV pass stops the second read from collecting every
			// point again.
			point3dList = null;
		}
		
		appMediator.showReportLastRow();					
    			
		System.gc();
		appMediator.updateMemoryStatus();
		
		// CSV保存の場合
		if (file_csv != null) {
			// Grid cells are indexed by number minus one, so the grid is built only when the
			// smallest column and row numbers are at least 1; its size is the maxima, e.g. columns
			// 1..300 and rows 1..200 give a 300 by 200 grid.
			if ((valueMin[0] >= 1) && (valueMin[1] >= 1)) {
				try {
					int sizeX = valueMax[0];
					int sizeY = valueMax[1];
						
			    	Chk.wrt("CSVCsvToPolygonShp0Action::process03 sizeX = "+sizeX);
			    	Chk.wrt("CSVCsvToPolygonShp0Action::process03 sizeY = "+sizeY);
					
					elevation = new double[sizeX][];
					for (int x = 0; x < sizeX; x ++) {
						elevation[x] = new double[sizeY];
						for (int y = 0; y < sizeY; y ++) {
							// -999.0 marks a cell no row has filled; processSaveCsv writes such
							// cells as empty fields.
							elevation[x][y] = -999.0;
						}
					}
					
					measureString0 = "リード "+inputFile.getAbsolutePath();
				    	
		    		// Second read of the same file; with point3dList now null and elevation set,
		    		// rows go only into the grid, and min/max see the same values again.
		    		int readRowNumber2 = CSVDataUtil.readCsvFile(inputFile, csvCsvToPolygonShp0Dialog.getHeaderRow(), this, this, landReport);

					if (measureCanceled) {
				    	return;
					}

					// CSVファイルではない（ユーザ選択のミス、ファイルが無い、読込に失敗した）場合はメッセージは出さない。
					if (readRowNumber2 <= 0) {
						return;
					}
					
					processSaveCsv(file_csv);
				} finally {
					elevation = null;
				}
			}
		}

		appMediator.updateMemoryStatus();
	}
	
	/**
	 * 点群のTIF保存を実行する
	 * @param point3d 処理対象の点群
	 * @param file_tif 出力TIFファイル
	 * @param rightCheckInfo 範囲検査用の基準となる geometry（基準範囲）
	 */
	private void processSaveTif(Point3d[] point3d, File file_tif, CheckInfo rightCheckInfo) {
		
		// Pitch and coordinate system come straight from the dialog, the same pitch used to place
		// each point.
		int coordinateSystem = csvCsvToPolygonShp0Dialog.getCoordSystemNumber();
		double csvToPolygonShp2PitchX = csvCsvToPolygonShp0Dialog.getPitchX();
		double csvToPolygonShp2PitchY = csvCsvToPolygonShp0Dialog.getPitchY();
		// Passed to the TIF writer as the value for cells without data.
		double noDataValue = -3.4028230607370965E38;
		
		TIFElevSaveOption tifOption = new TIFElevSaveOption();
		tifOption.setSaveWorldFileTrue();
		
		// 標高値ＴＩＦ保存
		boolean result_tif = TIFElevSaveUtil.saveTifElev(coordinateSystem, 
									csvToPolygonShp2PitchX, csvToPolygonShp2PitchY, point3d, 
									noDataValue, file_tif, tifOption, hasLicense, landReport);

		if (result_tif) {
			// KMLファイルの作成
			Rect3d rect = new Rect3d();
			// The bounding rectangle of all points supplies both the KML outline and the geometry
			// of the check entry.
			rect.expand(point3d);

			if (result_tif) {
				Polyline3d polyline = rect.createPolyline3dBox1();
				// The KML sits beside the TIF with ".kml" appended to its full name, e.g.
				// a.tif.kml.
				File outKmlFile = new File(file_tif.getParentFile(), file_tif.getName() + ".kml");
				KMLSaveUtil.saveKmlFile(file_tif.getName(), polyline, coordinateSystem, outKmlFile, landReport);
			}
			if (result_tif) {
				Polyline3d polyline = rect.createPolyline3dBox1();
				Point3d loc = rect.createPoint3d();
				// The entry's label gives the file name and the point count with thousands
				// separators.
				rightCheckInfo.addInfo(1, file_tif.getName()+" ポイント数="+Fmt.insertComma(point3d.length), 
						polyline, loc, polyline);
			}
		}
		
		appMediator.showReportLastRow();					
		
		System.gc();
	}
	
	/**
	 * 点群のLAS保存を実行する
	 * @param point3d 処理対象の点群
	 * @param fileLas 出力LASファイル
	 * @param rightCheckInfo 範囲検査用の基準となる geometry（基準範囲）
	 */
	private void processSaveLas(Point3d[] point3d, File fileLas, CheckInfo rightCheckInfo) {
		
		// Same pattern as processSaveTif: on success a KML outline is written beside the LAS file
		// and a check entry is added.
		boolean result_las = LASSaveUtil.saveLasFile(point3d, fileLas, hasLicense, this, landReport);

		if (result_las) {
			// KMLファイルの作成
			Rect3d rect = new Rect3d();
			rect.expand(point3d);

			if (result_las) {
				Polyline3d polyline = rect.createPolyline3dBox1();
				int coordinateSystem = csvCsvToPolygonShp0Dialog.getCoordSystemNumber();
				File outKmlFile = new File(fileLas.getParentFile(), fileLas.getName() + ".kml");
				KMLSaveUtil.saveKmlFile(fileLas.getName(), polyline, coordinateSystem, outKmlFile, landReport);
			}
			if (result_las) {
				Polyline3d polyline = rect.createPolyline3dBox1();
				Point3d loc = rect.createPoint3d();
				rightCheckInfo.addInfo(1, fileLas.getName()+" ポイント数="+Fmt.insertComma(point3d.length), 
						polyline, loc, polyline);
			}
		}
		
		appMediator.showReportLastRow();					
		
		System.gc();
	}
	/**
	 * ＣＳＶ保存を実行する
	 * @param fileTxt 出力CSVファイル
	 */
	private void processSaveCsv(File fileTxt) {
		if (elevation == null) {
	    	ErrorLog.println("CSVCsvToPolygonShp0Action::processSaveCsv null elevation_private");
			return;
		}

		// Each output line is one row number (second input column) and each field one column
		// number, so the file holds sizeY lines of sizeX fields.
		int sizeX = valueMax[0];
		int sizeY = valueMax[1];
		
    	Chk.wrt("CSVCsvToPolygonShp0Action::processSaveCsv sizeX = "+sizeX);
    	Chk.wrt("CSVCsvToPolygonShp0Action::processSaveCsv sizeY = "+sizeY);

		int point3dNumber = 0;

		try {
			// try-with-resources closes the stream chain whether writing succeeds or fails.
			try (FileOutputStream fos = new FileOutputStream(fileTxt);
				 BufferedOutputStream bos = new BufferedOutputStream(fos);
				 PrintStream ps = new PrintStream(bos)) {
				
				for (int y = 0; y < sizeY; y ++) {
					for (int x = 0; x < sizeX; x ++) {
						// A separator goes before every field but the first, so each line holds
						// sizeX minus one commas even when cells are empty.
						if (x > 0) {
							ps.print(",");
						}
						// Cells still at -999.0 or lower are left as empty fields and are not
						// counted in the saved point total.
						if (elevation[x][y] > -999.0) {
							ps.print(Fmt.fmt(elevation[x][y], DECIMAL_PLACE_3));
							point3dNumber ++;
						}
					}
					
					ps.println();
				}
				
				landReport.reportSave(fileTxt, "列数="+sizeX+" 行数="+sizeY+" 点数="+Fmt.insertComma(point3dNumber));
			}
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileTxt.getAbsolutePath() 
					+ "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, fileTxt.getAbsolutePath() 
					+ "保存でエラーが発生しました");
		}
	}
	
	/**
	 * ファイルへ出力するデータ ^^ CSV行読込
	 * @param rowNumber 処理行（1～）
	 * @param stringRow 処理データのCSV行
	 * @return true：処理継続 false：エラーとして処理中断
	 */
	@Override
	public boolean processCsvRow0(int rowNumber, String[] stringRow) {
		// Returning false stops the read for the whole file.
		if (stringRow == null) {
			ErrorLog.println("CSVCsvToPolygonShp0Action::processCsvRow0 stringRow is null for rowNumber="+rowNumber);
			return false;
		}

		// A row needs at least column number, row number and elevation; a shorter row also stops
		// the read.
		if (stringRow.length < 3) {
			ErrorLog.println("CSVCsvToPolygonShp0Action::processCsvRow0 stringRow.length = " 
					+ stringRow.length + " for rowNumber="+rowNumber);
			return false;
		}
		
		int x = StringUtil.parseInt(stringRow[0]);
		int y = StringUtil.parseInt(stringRow[1]);
		
		// Min and max are tracked on every pass; they give the grid size and are reported after
		// the first read.
		if (x < valueMin[0]) {
			valueMin[0] = x;
		}
		if (y < valueMin[1]) {
			valueMin[1] = y;
		}
		
		if (x > valueMax[0]) {
			valueMax[0] = x;
		}
		if (y > valueMax[1]) {
			valueMax[1] = y;
		}
		
		// Column 1 maps to oneOneX and row 1 to oneOneY; east grows with the column and north
		// shrinks with the row, e.g. origin (1000, 2000), pitch 0.5, column 3 row 3 gives (1001.0,
		// 1999.0).
		final double xValue = oneOneX + pitchX * (x - 1);
		final double yValue = oneOneY - pitchY * (y - 1);
		final double zValue = StringUtil.parseDouble(stringRow[2]);
		
		// TIF保存またはLAS保存の場合
		if (point3dList != null) {
			Point3d point3d = new Point3d(xValue, yValue, zValue);

			point3dList.add(point3d);
		}
		
		// CSV保存の場合
		if (elevation != null) {
			// Filled only on the second read, when process03 has built the grid from the maxima of
			// the first read.
			elevation[x - 1][y - 1] = zValue;
		}
		
		// Refreshes the memory display once per million rows so long reads still show progress.
		if ((rowNumber % 1000000) == 0) {
			appMediator.updateMemoryStatus();
		}
		
		return true;
	}
}
