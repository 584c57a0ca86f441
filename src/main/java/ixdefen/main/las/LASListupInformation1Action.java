/*
 * Gathers per-file point statistics for every LAS file under a folder picked in a dialog, and
 * writes one CSV row per file. processDialog or processDialogForBatch sets up the reused dialog,
 * then process00 runs two recursive passes over the folder. The first pass only counts LAS files
 * so that progress can read "n / total". The second pass reads each file, fills one DataSet with
 * intensity and GPS-time ranges and the distinct values of return number, classification, user
 * data and point source ID, then collects it. processSaveCsv writes the collected rows, including
 * a partial list if memory runs out.
 */
package ixdefen.main.las;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Uses inherited state from WelraTroAction (landReport, the measure* progress fields, hasLicense,
 * consecutiveChecked, menuName) and overrides processDialog and process00.
 */
public class LASListupInformation1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the action's menu label and as the dialog title.
	 */
	private static final String MENU_NAME = "LASの情報を調べる(Point)";

	/**
	 * Joins a minimum and a maximum, so an intensity range of 12 to 4095 becomes "12~4095".
	 */
	private static final String SEPARATOR_TILDE = "~";

	/**
	 * Joins distinct values in ascending order, so return numbers 1 and 2 become "1&2".
	 */
	private static final String SEPARATOR_AMPERSAND = "&";

	// -------------------------------------------------------------------------
	// 初期化
	// -------------------------------------------------------------------------
	public LASListupInformation1Action( boolean hasIcon, AppMediator appMediator) {
		super( MENU_NAME, hasIcon, appMediator);
	}
	 
	// -------------------------------------------------------------------------
	// 変数
	// -------------------------------------------------------------------------

	private int countLasFile;

	// -------------------------------------------------------------------------
	// LASListupInformation1Dialogクラス
	// -------------------------------------------------------------------------
	private LASListupInformation1Dialog lasListupInformation1Dialog;

	// -------------------------------------------------------------------------
	// ライセンス確認
	// -------------------------------------------------------------------------
	private void processCheckLicense() {
		// Only ever sets the flag to true; a failed check leaves the previous value untouched.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	// -------------------------------------------------------------------------
	// ダイアログ
	// -------------------------------------------------------------------------
	@Override
	public boolean processDialog() {
		// The licence state is refreshed before each run; a missing licence later produces only a
		// warning.
		processCheckLicense();

		String inifile = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once, then reused, and later calls just
		// re-run initialize so the kept instance is reset.
		if ( this.lasListupInformation1Dialog == null) {
			lasListupInformation1Dialog = new LASListupInformation1Dialog(
					MENU_NAME, inifile, null, appMediator);
			this.lasListupInformation1Dialog.initialize();
			this.lasListupInformation1Dialog.pack();
			this.lasListupInformation1Dialog.setLocationToCenter( landFrame);
		} else {
			this.lasListupInformation1Dialog.initialize();
		}
		this.lasListupInformation1Dialog.setVisible(true);

		// Execution goes ahead only when the user confirmed the dialog; any other close returns
		// false.
		if ( !this.lasListupInformation1Dialog.isOK())
			return false;
		return true;
	}

	// -------------------------------------------------------------------------
	// ダイアログ(バッチ処理)
	// -------------------------------------------------------------------------
	public void processDialogForBatch(File dirAction, Reportable landReport) {
		// Prepares the same dialog for a batch run without showing it, so its settings come from
		// the batch directory instead of user input.
		processCheckLicense();
		String inifile = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if ( this.lasListupInformation1Dialog == null) {
			lasListupInformation1Dialog = new LASListupInformation1Dialog(
					MENU_NAME, inifile, dirAction, appMediator);
			this.lasListupInformation1Dialog.initialize();
			this.lasListupInformation1Dialog.pack();
			this.lasListupInformation1Dialog.setLocationToCenter( landFrame);
		} else {
			// updateIni must come before initialize so that a reused dialog reloads its settings
			// for the new batch directory.
			this.lasListupInformation1Dialog.updateIni(true, dirAction);
			this.lasListupInformation1Dialog.initialize();
		}
	}

	// -------------------------------------------------------------------------
	// 実行
	// -------------------------------------------------------------------------
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2,
			Rect3d rect) {
		// Returns true whatever happens inside, including an empty folder, a missing folder or a
		// cancel.
		runWithLicenseCheck(checkInfo, checkInfo2, rect);
		return true;
	}

	private void runWithLicenseCheck( CheckInfo checkInfo,
			CheckInfo checkInfo2, Rect3d rect) {
		// Processing still goes on without a licence; only a warning is reported.
		if ( !hasLicense) {
			landReport.report( Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}
		try {
			processOpenFolder( checkInfo, checkInfo2, rect);

		} finally {
			// The counter is cleared even when an error such as OutOfMemoryError propagates, so
			// the next run starts from zero.
			countLasFile = 0;
		}
	}

	// -------------------------------------------------------------------------
	// 処理
	// -------------------------------------------------------------------------
	private void processOpenFolder( CheckInfo checkInfo, CheckInfo checkInfo2,
			Rect3d rect) {
		processFolder( checkInfo, checkInfo2, rect);
	}

	private void processFolder( CheckInfo checkInfo, CheckInfo checkInfo2,
			Rect3d rect) {
		// ---------------------------------------------------------------------
		// 入力
		// ---------------------------------------------------------------------
		String pathOpenFolder = this.lasListupInformation1Dialog.getOpenLas();
		// A null or empty path stops the run with a warning and writes no CSV.
		if ( pathOpenFolder == null || pathOpenFolder.length() == 0) {
			landReport.report( Reportable.WARNING, "LASのフォルダが指定されていません");
			return;
		}
		File fileOpenFolder = new File( pathOpenFolder);
		// Only existence is checked; if the path is a plain file, listFiles returns null, the scan
		// finds nothing and the count stays 0.
		if ( !fileOpenFolder.exists()) {
			landReport.report( Reportable.WARNING,
					fileOpenFolder.getAbsolutePath() + " LASのフォルダありません");
			return;
		}
		landReport.report( Reportable.REPORT,
				"フォルダ... " + fileOpenFolder.getAbsolutePath());
		// ---------------------------------------------------------------------
		// LASファイルの数を調べて、経過の時間を割り出す準備をする。
		// ---------------------------------------------------------------------
		countLasFile = 0;
		// First pass counts files only, passing a null list because nothing is collected.
		scanFolder( fileOpenFolder, true, null);
		landReport.report( Reportable.REPORT,
				"LASファイルの総数 = " + Fmt.insertComma( countLasFile));
		appMediator.showReportLastRow();

		// Sets up the inherited progress counters that scanFolder reads and advances during the
		// second pass.
		measureCountAll = countLasFile;
		measureCountCurrent = 0;

		// Raw list of DataSet objects, with its initial capacity taken from the inherited
		// consecutiveChecked value.
		ArrayList arrayList = new ArrayList( consecutiveChecked);
		try {
			scanFolder( fileOpenFolder, false, arrayList);
		} catch ( OutOfMemoryError e) {
			Chk.wrt("LASListupInformation1Action::process03 OutOfMemoryError");
			if ( !arrayList.isEmpty()) {
				// -------------------------------------------------------------
				// メモリ不足で、途中までの集計結果をCSVファイルに保存する。
				// -------------------------------------------------------------
				System.gc();
				// toArray yields Object[], so the elements are copied into a DataSet[] for
				// processSaveCsv.
				Object[] objects = arrayList.toArray();
				DataSet[] dataSet = new DataSet[objects.length];
				System.arraycopy( objects, 0, dataSet, 0, objects.length);
				processSaveCsv( dataSet, e);
			}
			throw e;
		}
		// No CSV is written when no file produced a row, for example an empty folder or a cancel
		// before the first file finished.
		if ( !arrayList.isEmpty()) {
			Chk.wrt("LASListupInformation1Action::process03 arrayList.size = " + arrayList.size());
			Object[] objects = arrayList.toArray();
			DataSet[] dataSet = new DataSet[objects.length];
			System.arraycopy( objects, 0, dataSet, 0, objects.length);
			processSaveCsv( dataSet, null);
		}
	}

	// hasRecursive が true のときはLASファイルを数えるだけ、false のときは集計する
	private void scanFolder( File fileFolder, boolean hasRecursive,
			ArrayList arrayList) {
		// listFiles returns null when the path is not a directory or cannot be read, and that
		// folder is then skipped silently.
		File[] files = fileFolder.listFiles();
		if ( files == null) {
			return;
		}
		for ( int i = 0; i < files.length; i++) {
			if ( files[i].isFile()) {
				if ( StringUtil.isSameExtension( files[i].getName(), "las")) {
					if ( hasRecursive) {
						countLasFile++;
					} else {
						// Builds the progress text; the int addition runs first, so with
						// measureCountCurrent = 2 and 10 files the text starts "3 / 10 ".
						measureString0 = measureCountCurrent + 1 + " / "
								+ measureCountAll + " "
								+ files[i].getAbsolutePath();
						processLasFile( files[i], arrayList);
						// Advances even when processLasFile skipped the file, so the counter
						// tracks files attempted, not rows produced.
						measureCountCurrent++;
						// Collects garbage and refreshes the memory display after every file,
						// because each file's point array can be large.
						System.gc();
						appMediator.updateMemoryStatus();
						appMediator.showReportLastRow();
					}
				}
			} else if ( files[i].isDirectory()) {
				// Depth-first recursion with the same mode and list, so subfolders are handled in
				// both passes.
				scanFolder( files[i], hasRecursive, arrayList);
			}
			// Checked after each entry, including after a subfolder returns, so a cancel unwinds
			// every level of the recursion.
			if ( measureCanceled) {
				break;
			}
		}
	}

	// ---------------------------------------------------------------------
	// LASファイルの集計
	// ---------------------------------------------------------------------
	private void processLasFile( File fileOpenLas, ArrayList arrayList) {

		Chk.wrt("LASListupInformation1Action::process05 fileOpenLas = " + fileOpenLas.getAbsolutePath());

		TriPointTile areaTile = null;
		LandFrame landFrame = appMediator.getLandFrame();
		// Passes a null tile, so the whole file is read rather than one area.
		LASData lasData = LASReaderUtil.readLasFile( fileOpenLas, areaTile,
				this.landReport, false, landFrame);
		// A file that cannot be read is logged and left out of the CSV.
		if ( lasData == null) {
			ErrorLog.println("LASListupInformation1Action::process05 null lasData for " + fileOpenLas.getAbsolutePath());
			return;
		}

		LASPoint[] lasPoint = lasData.getLasPoint();
		// A file with no points gets no row; this also ensures every item method below sees at
		// least one point.
		if ( lasPoint == null || lasPoint.length == 0) {
			ErrorLog.println("LASListupInformation1Action::process05 null lasPoint for " + fileOpenLas.getAbsolutePath());
			return;
		}
		appMediator.updateMemoryStatus();

		// Each item method fills one field; a field an item leaves unset stays "" and shows as an
		// empty CSV cell.
		DataSet dataSet = new DataSet( fileOpenLas);
		// ---------------------------------------------------------------------
		// 03. Intensity
		// ---------------------------------------------------------------------
		this.item03Intensity( lasPoint, dataSet);
		// ---------------------------------------------------------------------
		// 04. Return Number
		// ---------------------------------------------------------------------
		this.item04ReturnNumber( lasPoint, dataSet);
		// ---------------------------------------------------------------------
		// 08. Classification
		// ---------------------------------------------------------------------
		this.item08Classification( lasPoint, dataSet);
		// ---------------------------------------------------------------------
		// 10. User Data
		// ---------------------------------------------------------------------
		this.item10UserData( lasPoint, dataSet);
		// ---------------------------------------------------------------------
		// 11. Point Source ID
		// ---------------------------------------------------------------------
		this.item11PointSourceID( lasPoint, dataSet);
		// ---------------------------------------------------------------------
		// 12. GPS Time
		// ---------------------------------------------------------------------
		this.item12GpsTime( lasPoint, dataSet);

		// The row is added only after all six items have run.
		arrayList.add( dataSet);
	}

	// -------------------------------------------------------------------------
	// 3.Intensity
	// 4.Return Number
	// 8.Classification
	// 10.User Data
	// 11.Point Source ID
	// 12. GPS Time
	// -------------------------------------------------------------------------
	private void item03Intensity( LASPoint[] lasPoint, DataSet dataSet) {
		// Because the array is non-empty, the sentinels are always replaced by real values.
		int minIntensity = Integer.MAX_VALUE;
		int maxIntensity = Integer.MIN_VALUE;
		for ( int i = 0; i < lasPoint.length; i++) {
			int intensityInt = lasPoint[i].getIntensity();
			if ( intensityInt < minIntensity) {
				minIntensity = intensityInt;
			}
			if ( intensityInt > maxIntensity) {
				maxIntensity = intensityInt;
			}
		}
		String stringIntensity = minIntensity + SEPARATOR_TILDE + maxIntensity;
		dataSet.setStringIntensity( stringIntensity);
	}

	private void item04ReturnNumber( LASPoint[] lasPoint, DataSet dataSet) {
		// One counter per possible value 0 to 255; values outside that range are ignored silently.
		int[] sumReturnNumber = new int[256];
		for ( int i = 0; i < lasPoint.length; i++) {
			int returnNumberInt = lasPoint[i].getReturnNumber();
			if ( returnNumberInt >= 0 && returnNumberInt < sumReturnNumber.length) {
				sumReturnNumber[returnNumberInt]++;
			}
		}
		String stringReturnNumber = null;
		// Scanning the counters in index order gives sorted, duplicate-free output, so points with
		// returns 2, 1, 2 give "1&2".
		for ( int i = 0; i < sumReturnNumber.length; i++) {
			if ( sumReturnNumber[i] > 0) {
				if ( stringReturnNumber == null) {
					stringReturnNumber = Integer.toString( i);
				} else {
					stringReturnNumber = stringReturnNumber + SEPARATOR_AMPERSAND
							+ Integer.toString( i);
				}
			}
		}
		// If no value landed in range, the field keeps its default "".
		if (stringReturnNumber  !=  null) {
			dataSet.setStringReturnNumber( stringReturnNumber);
		}
	}

	private void item08Classification( LASPoint[] lasPoint, DataSet dataSet) {
		byte classificationByte = 0;
		int classification0, classification1;
		int[] sumClassification0 = new int[256];
		int[] sumClassification1 = new int[32];
		
		for ( int i = 0; i < lasPoint.length; i++) {
			classificationByte = lasPoint[i].getClassification();
			// The signed byte is turned into a 0 to 255 value before it is used as an index; the
			// check below guards the array bounds.
			classification0 = Util.getUnsignedInt( classificationByte);
			if ( classification0 < 0 || classification0 >= sumClassification0.length) {
				// 実行エラー
				ErrorLog.println("LASListupInformation1Action::item08Classification classificationByte = " + classificationByte + " classification0 = " + classification0);
				// Stops the whole item on the first bad value, leaving the classification field as
				// "".
				return;
			}
			sumClassification0[classification0]++;

			// 下位5ビットの分類コード
			classification1 = classification0 % 32;
			if ( classification1 < 0 || classification1 >= sumClassification1.length) {
				// 実行エラー
				ErrorLog.println("LASListupInformation1Action::item08Classification classificationByte = " + classificationByte + " classification1 = " + classification0);
				return;
			}
			sumClassification1[classification1]++;
		}

		String stringClassification = null;
		// The text is built only from the full-byte counts.
		for ( int i = 0; i < sumClassification0.length; i++) {
			if ( sumClassification0[i] > 0) {
				if ( stringClassification == null) {
					stringClassification = Integer.toString( i);
				} else {
					stringClassification = stringClassification + SEPARATOR_AMPERSAND
							+ Integer.toString( i);
				}
			}
		}
		if (stringClassification  !=  null) {
			dataSet.setStringClassification( stringClassification);
		}
	}

	private void item10UserData( LASPoint[] lasPoint, DataSet dataSet) {
		byte userDataByte;
		int userDataInt;
		int[] sumUserData = new int[256];
		for ( int i = 0; i < lasPoint.length; i++) {
			userDataByte = lasPoint[i].getUserData();
			// Same unsigned conversion as classification; an out-of-range value ends the item and
			// leaves the field "".
			userDataInt = Util.getUnsignedInt( userDataByte);
			if ( userDataInt < 0 || userDataInt >= sumUserData.length) {
				// 実行エラー
				ErrorLog.println("LASListupInformation1Action::item10UserData userDataByte = " + userDataByte + " userDataInt = " + userDataInt);
				return;
			}
			sumUserData[userDataInt]++;
		}
		String stringUserData = null;
		for ( int i = 0; i < sumUserData.length; i++) {
			if ( sumUserData[i] > 0) {
				if ( stringUserData == null) {
					stringUserData = Integer.toString( i);
				} else {
					stringUserData = stringUserData + SEPARATOR_AMPERSAND
							+ Integer.toString( i);
				}
			}
		}
		if (stringUserData  !=  null) {
			dataSet.setStringUserData( stringUserData);
		}
	}

	private void item11PointSourceID( LASPoint[] lasPoint, DataSet dataSet) {
		int pointSourceID;
		// One counter for every unsigned 16-bit ID; the full 65536-entry array is scanned for each
		// file.
		int[] sumPointSourceID = new int[65536];
		for ( int i = 0;  i < lasPoint.length; i++) {
			pointSourceID = lasPoint[i].getPointSourceID();
			if ( pointSourceID >= 0 && pointSourceID < sumPointSourceID.length) {
				sumPointSourceID[pointSourceID]++;
			}
		}
		String stringPointSourceIDByte = null;
		for ( int i = 0; i < sumPointSourceID.length; i++) {
			if ( sumPointSourceID[i] > 0) {
				if ( stringPointSourceIDByte == null) {
					stringPointSourceIDByte = Integer.toString( i);
				} else {
					stringPointSourceIDByte = stringPointSourceIDByte + SEPARATOR_AMPERSAND
							+ Integer.toString( i);
				}
			}
		}
		if (stringPointSourceIDByte  !=  null) {
			dataSet.setStringPointSourceID( stringPointSourceIDByte);
		}
	}

	private void item12GpsTime( LASPoint[] lasPoint, DataSet dataSet) {
		double gpsTimeDouble = 0;
		// NaN times never pass either comparison, so they do not affect the range.
		double gpsTimeMin = Double.POSITIVE_INFINITY;
		double gpsTimeMax = Double.NEGATIVE_INFINITY;
		for ( int i = 0; i < lasPoint.length; i++) {
			gpsTimeDouble = lasPoint[i].getGPSTimes();
			if ( gpsTimeDouble < gpsTimeMin) {
				gpsTimeMin = gpsTimeDouble;
			}
			if ( gpsTimeDouble > gpsTimeMax) {
				gpsTimeMax = gpsTimeDouble;
			}
		}
		Chk.wrt("LASListupInformation1Action::item12GpsTime gpsTimeMin = " + gpsTimeMin);
		Chk.wrt("LASListupInformation1Action::item12GpsTime gpsTimeMax = " + gpsTimeMax);
		// Uses Java's double-to-text form, so large times appear in scientific notation such as
		// "2.0E8~2.5E8".
		String gpsTimeString = gpsTimeMin + SEPARATOR_TILDE + gpsTimeMax;
		dataSet.SetGpsTime( gpsTimeString);
	}
	// -------------------------------------------------------------------------
	// CSV保存
	// -------------------------------------------------------------------------
	private void processSaveCsv( DataSet[] dataSet, OutOfMemoryError e) {
		// With no save path chosen, nothing is written and no warning is given.
		String pathSave = this.lasListupInformation1Dialog.getSaveCsv();
		if ( pathSave != null && pathSave.length() != 0) {
			// Appends the extension when missing, so "out" is saved as "out.csv".
			if ( !StringUtil.isSameExtension( pathSave, "csv"))
				pathSave = pathSave + ".csv";
			File fileSave = new File( pathSave);
			PrintStream psSave = null;
			try {
				// FileOutputStream opened this way replaces any existing file at the path.
				FileOutputStream fosSave = new FileOutputStream( fileSave);
				psSave = new PrintStream( fosSave);

				// --------------------
				// 見出し
				// --------------------
				String line = "File";
				line += ",Intensity";
				line += ",Return Number";
				line += ",Classification";
				line += ",User Data";
				line += ",Point Source ID";
				line += ",GPS Time";
				psSave.println( line);
				// --------------------
				// 行Line
				// --------------------
				for ( int i = 0; i < dataSet.length; i++) {
					// Cells are joined with plain commas and are not quoted.
					line = dataSet[i].fileOpenLas.getAbsolutePath();
					line += "," + dataSet[i].getStringIntensity();
					line += "," + dataSet[i].getStringReturnNumber();
					line += "," + dataSet[i].getStringClassification();
					line += "," + dataSet[i].getStringUserData();
					line += "," + dataSet[i].getStringPointSourceID();
					line += "," + dataSet[i].getGpsTime();

					psSave.println( line);
				}
				// ---------------------------------------------------------------------
				// メモリ不足で中断の場合
				// ---------------------------------------------------------------------
				if ( e != null) {
					psSave.println( "メモリ不足で、中断しました");
				}
				// ---------------------------------------------------------------------
				// キャンセルボタンで中断の場合
				// ---------------------------------------------------------------------
				if ( measureCanceled) {
					psSave.println( "キャンセルボタンで、中断しました");
				}
				// The reported row count is the number of DataSet entries, not the number of LAS
				// files found.
				landReport.reportSave( fileSave, "データの行数=" + Fmt.insertComma( dataSet.length));
			} catch ( FileNotFoundException e0) {
				landReport.report( Reportable.WARNING,
						fileSave.getAbsolutePath() + " 保存のため開くことができません");
				return;
			} finally {
				// Closing in finally releases the file on success and on error alike.
				if ( psSave != null) {
					psSave.close();
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	// 集計クラス
	// -------------------------------------------------------------------------
	private class DataSet {

		/**
		 * Written as the absolute path in the first CSV column.
		 */
		final File fileOpenLas;

		/**
		 * Every text field starts empty so that a skipped item still yields a well-formed row.
		 */
		private String stringIntensity = "";

		private String stringReturnNumber = "";

		private String stringClassification = "";

		private String stringUserData = "";

		private String stringPointSourceID = "";

		private String stringGpsTime = "";

		DataSet( File fileOpenLas) {
			this.fileOpenLas = fileOpenLas;
		}

		void setStringIntensity( String stringIntensity) {
			this.stringIntensity = stringIntensity;
		}

		String getStringIntensity() {
			return this.stringIntensity;
		}

		String getStringReturnNumber() {
			return this.stringReturnNumber;
		}

		void setStringReturnNumber( String stringReturnNumber) {
			this.stringReturnNumber = stringReturnNumber;
		}

		void setStringClassification( String stringClassification) {
			this.stringClassification = stringClassification;
		}

		String getStringClassification() {
			return this.stringClassification;
		}

		void setStringUserData( String stringUserData) {
			this.stringUserData = stringUserData;
		}

		String getStringUserData() {
			return this.stringUserData;
		}

		void setStringPointSourceID( String stringPointSourceID) {
			this.stringPointSourceID = stringPointSourceID;
		}

		String getStringPointSourceID() {
			return this.stringPointSourceID;
		}

		void SetGpsTime( String stringGpsTime) {
			this.stringGpsTime = stringGpsTime;
		}

		String getGpsTime() {
			return this.stringGpsTime;
		}
	}
}
