package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

//LAS点群の簡易ノイズフィルタリング
//Simple noise filtering for LAS point cloud
//平面の矩形をそれぞれ指定したサイズで区切り、その中にあるZ値が最も高い(または最も低い)一点だけを残す。
//Separate the plane rectangle by each specified size, and leave only one point with the 
//highest (or lowest) Z value in it.

public class LASFilteringNoise2Action extends WelraTroAction 
	implements LASPointProcessable {

	// シリアルバージョン
	// Serial version
	private static final long serialVersionUID = 1;

	// メニュー名
	// Menu name
	private static final String MENU_NAME = 
		"LASを簡易フィルタリング";

	//LAS点群の簡易ノイズフィルタリング
	//LASFilteringNoise2Dialogクラスの説明参照
	//Simple noise filtering LAS point cloud
	//See description of LASFilteringNoise2Dialog class
	private LASFilteringNoise2Dialog lasFilteringNoise2Dialog;

	//サンプリングの矩形サイズ(メートル)
	//Sampling rectangle size (meter)
	private double samplingSize;

	//最も低いＺ値
	//Lowest Z value
	private boolean isElevationMin;

	//最も高いＺ値
	//Highest Z value
	private boolean isElevationMax;

	//対象ＬＡＳの点群
	//Target LAS point cloud
	private  HashMap<String, LASPoint> targetPoints = null;

	//その他のＬＡＳ点群
	//Other LAS point cloud
	private  ArrayList otherPoints = null;

	//範囲を指定で
	//Specify range
	private boolean isOpenFile = false;

	//TIN ファイルまたは、平面直角座標系
	//TIN file or plane right angle coordinate system
	private TriPointTile triPointTile = null;

	//ポリゴンの内側
	//Inside the polygon
	private boolean isPolygonInside = false;

	//ポリゴンの外側
	//Outside the polygon
	private boolean isPolygonOutside = false;

	//範囲外の点
	//Out of range points
	private  ArrayList outOfRangePoints = null;


	/**
	 * コンストラクタ
	 * Constructor
	 * @param enabled メニューが有効
	 * 				  Menu is enabled
	 * @param mediator AppMediatorクラスのオブジェクト
	 * 				   AppMediator class object
	 */
	public LASFilteringNoise2Action(boolean enabled, 
		AppMediator mediator) {

		super(MENU_NAME, enabled, mediator);

	}  //LASFilteringNoise2Action()

	/**
	 * ライセンスをチェック
	 * Check the license
	 */
	private void processCheckLicense () {

		// This only ever sets hasLicense to true. It never clears a flag that was set earlier.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

	}  //processCheckLicense()

	/**
	 * メニュー選択イベント
	 * Menu option select event
	 * @return 計算が実行された場合はtrue
	 * 		   true if calculation is executed
	 */
	@Override
	public boolean processDialog() {

		processCheckLicense();

		//ライセンスが設定されていなければ確認する
		//Confirm if license is not set
		if (!hasLicense) {

			//確認されなければ処理しない
			//Do not process unless confirmed
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部の情報を改変します")) {

				// Cancelling the license confirmation aborts before the dialog is built or shown.
				return false;

			}

		}  //if (!hasLicense)

		String callingClassName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built once and reused, and each later call re-runs initialize so it
		// reflects the current settings.
		if (lasFilteringNoise2Dialog == null) {

			lasFilteringNoise2Dialog = new LASFilteringNoise2Dialog(MENU_NAME,
				callingClassName, null,  appMediator);

			lasFilteringNoise2Dialog.initialize();

			//Need this operation after initialize
			//initializeの後にこの処理必要
			lasFilteringNoise2Dialog.pack();

			lasFilteringNoise2Dialog.setLocationToCenter(landFrame);

		}
		else {

			lasFilteringNoise2Dialog.initialize();

		}

		//ＯＫボタンが押されるまで待つ
		//Wait until OK button is pressed
		lasFilteringNoise2Dialog.setVisible(true);

		// Returns false when the dialog is closed without OK, so no processing follows.
		if (!lasFilteringNoise2Dialog.isOK()) {

			return false;

		}

		return true;

	}  //processDialog()

	/**
	 * メニュー選択イベント
	 * Menu option select event
	 * @param openFolderOrFile 入力ファイルまたはフォルダ
	 * 						   Input file or folder
	 * @param reportable ログファイル
	 * 					 Log file
	 */
	public void processDialogForBatch(File openFolderOrFile, 
		Reportable reportable) {

		processCheckLicense();

		String callingClassName = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (lasFilteringNoise2Dialog == null) {

			lasFilteringNoise2Dialog = new LASFilteringNoise2Dialog(MENU_NAME,
				callingClassName, openFolderOrFile, appMediator);

			lasFilteringNoise2Dialog.initialize();

			//Need this operation after initialize
			//initializeの後にこの処理必要
			lasFilteringNoise2Dialog.pack();

			lasFilteringNoise2Dialog.setLocationToCenter(landFrame);

		}
		else {

			// For a reused dialog, the batch input is pushed in before initialize so the
			// reinitialised fields pick it up. This method never shows the dialog.
			lasFilteringNoise2Dialog.updateIni(true, openFolderOrFile);

			lasFilteringNoise2Dialog.initialize();

		}

	}  //processDialogForBatch()

	/**
	 * 処理実行
	 * Execute process
	 * @param info システム情報
	 * 			   System information
	 * @param infoOther ＴＩＮデータ以外のシステム情報
	 * 				    System information other than TIN data
	 * @param rect ＴＩＮグループの矩形
	 * 			   Rectangle of TIN group
	 */
	@Override
	public boolean process00 (CheckInfo info, CheckInfo infoOther, 
		Rect3d rect) {

		// This always reports success, even when processing stopped early on bad input.
		runProcess(info, infoOther, rect);

		return true;

	}  //process00()

	/**
	 * 処理実行
	 * Execute process
	 * @param info システム情報
	 * 			   System information
	 * @param infoOther ＴＩＮデータ以外のシステム情報
	 * 				    System information other than TIN data
	 * @param rect ＴＩＮグループの矩形
	 * 			   Rectangle of TIN group
	 */
	private void runProcess (CheckInfo info, CheckInfo infoOther, 
		Rect3d rect) {

		// An unlicensed run still proceeds. It is reported here, and hasLicense is passed to the
		// writer.
		if (!hasLicense) {

			landReport.report(Reportable.WARNING,
				menuName + " - ライセンスが設定されていません");

		}

		try {

			processWithOptions(info, infoOther, rect);

		}
		finally {

			//メモリ不足に対応
			//For insufficient memory
			targetPoints = null;
			// These lists are cleared again here so a failure inside processWithOptions cannot
			// keep them alive.
			otherPoints = null;

		}

	}  //runProcess()

	/**
	 * 処理実行
	 * Execute process
	 * @param info システム情報
	 * 			   System information
	 * @param infoOther ＴＩＮデータ以外のシステム情報
	 * 				    System information other than TIN data
	 * @param rect ＴＩＮグループの矩形
	 * 			   Rectangle of TIN group
	 */
	private void processWithOptions (CheckInfo info, CheckInfo infoOther, 
		Rect3d rect) {

		//入力の設定値を取得
		//Get setting value of input
		samplingSize = lasFilteringNoise2Dialog.getSamplingSize();
		isElevationMin = lasFilteringNoise2Dialog.isElevationMin();
		isElevationMax = lasFilteringNoise2Dialog.isElevationMax();

		landReport.report(Reportable.REPORT, 
			"サンプリングの矩形サイズ(メートル) = " 
			+ samplingSize);

		landReport.report(Reportable.REPORT, 
			"最も低いZ値 = " 
			+ isElevationMin);

		landReport.report(Reportable.REPORT, 
			"最も高いZ値 = " 
			+ isElevationMax);


		//処理の接尾語を取得
		//Get processing suffix
		boolean isSaveSuffix = lasFilteringNoise2Dialog.isSaveFileSuffix();
		String saveSuffix = lasFilteringNoise2Dialog.getSaveFileSuffix();

		landReport.report(Reportable.REPORT, 
			"接尾辞 = " 
			+ isSaveSuffix);
		if (isSaveSuffix) {

			landReport.report(Reportable.REPORT, 
				"接尾辞 = " 
				+ saveSuffix);

		}  //if (isSaveSuffix)


		//範囲を指定で
		//Specify range
		try {

			isOpenFile = lasFilteringNoise2Dialog.isOpenFile();

			landReport.report(Reportable.REPORT, 
				"範囲指定 = " 
				+ isOpenFile);


			//TIN ファイルまたは、平面直角座標系を読み込む
			//Load TIN file or plane rectangular coordinate system
			triPointTile = null;

			if (isOpenFile) {

				String openFile = lasFilteringNoise2Dialog.getOpenFile();

				// When the range is enabled but no file is named, triPointTile stays null and
				// every point goes through the grid filter.
				if (openFile != null
				&& openFile.length() > 0) {


					landReport.report(Reportable.REPORT, 
						"範囲指定 = " 
						+ openFile);


					int coordSystemNumber
						= lasFilteringNoise2Dialog.getCoordSystemNumber();

					landReport.report(Reportable.REPORT, 
						"平面直角座標系 = " 
						+ coordSystemNumber);


					triPointTile = DifferentExtensions.createTriPointTile(
						2, openFile,
						coordSystemNumber, info, appMediator);

					// If the range file cannot be turned into a TIN, the run stops before any LAS
					// is read.
					if (triPointTile == null) {
						return;
					}


					//ポリゴンの内側/外側
					//Inside / outside the polygon
					isPolygonInside = lasFilteringNoise2Dialog.isPolygonInside();
					isPolygonOutside = lasFilteringNoise2Dialog.isPolygonOutside();

					landReport.report(Reportable.REPORT, 
						"ポリゴンの内側 = " 
						+ isPolygonInside);

					landReport.report(Reportable.REPORT, 
						"ポリゴンの外側 = " 
						+ isPolygonOutside);

				}  //if (openFile != null ...

			}  //if (isOpenFile)

			// Range settings are read before processInput because processFile and processLasPoint
			// read them from fields.
			processInput(info, infoOther, rect);

		}
		finally {

			// Range state is reset even on an early return or exception, so a later run without a
			// range does not inherit the old polygon.
			isOpenFile = false;
			triPointTile = null;
			isPolygonInside = false;
			isPolygonOutside = false;

		}

	}  //processWithOptions()

	/**
	 * 処理実行
	 * Execute process
	 * @param info システム情報
	 * 			   System information
	 * @param infoOther ＴＩＮデータ以外のシステム情報
	 * 				    System information other than TIN data
	 * @param rect ＴＩＮグループの矩形
	 * 			   Rectangle of TIN group
	 */
	private void processInput (CheckInfo info, CheckInfo infoOther, 
		Rect3d rect) {

		//入力の設定値を取得
		//Get setting value of input
		String openLas = lasFilteringNoise2Dialog.getOpenLas();

		if (openLas == null
		|| openLas.length() == 0) {

			landReport.report(Reportable.WARNING, 
				"入力のLASが指定されていません");

			return;

		}

		// Folder mode: every LAS file in the folder is processed with the same settings.
		if (!lasFilteringNoise2Dialog.isFileOrFolderFile()) {

			File folder = new File(openLas);

			File[] files = LASFileFilter.listLasFiles(folder, landReport);

			if (files == null) {
				return;
			}

			landReport.report(Reportable.REPORT, 
				"入力フォルダ = " + folder.getAbsolutePath());


			//LASの保存
			//Save LAS
			File saveFolder = null;

			String saveLasTarget 
				= lasFilteringNoise2Dialog.getSaveLasTarget();

			if (saveLasTarget != null
			&& saveLasTarget.length() > 0) {

				saveFolder = new File(saveLasTarget);

				// A missing output folder stops the whole batch before any file is processed.
				if (!saveFolder.exists()) {

					landReport.report(Reportable.WARNING, 
						saveFolder.getAbsolutePath() + " フォルダがありません");

					return;

				}

				landReport.report(Reportable.REPORT, 
					"LASの出力フォルダ = " 
					+ saveFolder.getAbsolutePath());

			}  //if (saveLasTarget != null...


			//LASの保存 その他
			//Save LAS Others
			File saveFolderOthers = null;

			String saveLasOhters 
				= lasFilteringNoise2Dialog.getSaveLasOthers();

			if (saveLasOhters != null
			&& saveLasOhters.length() > 0) {

				saveFolderOthers = new File(saveLasOhters);

				if (!saveFolderOthers.exists()) {

					landReport.report(Reportable.WARNING, 
						saveFolderOthers.getAbsolutePath() + " フォルダがありません");

					return;

				}

				landReport.report(Reportable.REPORT, 
					"LASの出力フォルダ = " 
					+ saveFolderOthers.getAbsolutePath());

			}  //if (saveLasOhters != null...


			//処理の接尾語を取得
			//Get processing suffix
			lasFilteringNoise2Dialog.isSaveFileSuffix();
			String saveSuffix = lasFilteringNoise2Dialog.getSaveFileSuffix();


			// These fields drive progress display: a zero-based index out of files.length plus the
			// current name.
			measureCountAll = files.length;

			for (int i = 0; i < files.length; i++) {

				measureCountCurrent = i;

				measureString0 = (i + 1) 
					+ " / " + files.length 
					+ " " + files[i].getName();

				File fileOut = null;
				File filesOthers = null;

				String bodyName = StringUtil.getBodyName(files[i].getName());

				if (saveFolder != null) {

					// Output names are the input body name plus the suffix plus .las. Without an
					// output folder, that output is skipped for every file.
					fileOut = new File(saveFolder, bodyName + saveSuffix + ".las");

				}

				if (saveFolderOthers != null) {

					filesOthers = new File(saveFolderOthers, bodyName + saveSuffix + ".las");

				}

				processFile(files[i], fileOut, filesOthers, 
					info, infoOther, rect);

			}  //for (int i = 0; i < files.length...

			return;

		}

		//単独処理
		//Single process
		File file = new File(openLas);

		if (!file.exists()) {

			landReport.report(Reportable.WARNING, 
				openLas + " ファイルがありません");

			return;

		}

		if (!file.isFile()) {

			landReport.report(Reportable.WARNING, 
				openLas + " ファイルではありません");

			return;

		}

		//LASの保存
		//Save LAS
		File fileOut = null;

		String saveLasTarget 
			= lasFilteringNoise2Dialog.getSaveLasTarget();

		if (saveLasTarget != null
		&& saveLasTarget.length() > 0) {

			// Single-file mode: the save path may be a folder, and .las is added when the
			// resulting path has another extension.
			String pathNew = DialogSave.processSaveIsFolder(openLas, 
				saveLasTarget);

			if (!StringUtil.isSameExtension(pathNew, "las")) {

				pathNew += ".las";

			}

			fileOut = new File(pathNew);

		}  //if (saveLasTarget != null...


		//LASの保存 その他
		//Save LAS Others
		File fileOthers = null;

		String saveLasOhters 
			= lasFilteringNoise2Dialog.getSaveLasOthers();

		if (saveLasOhters != null
		&& saveLasOhters.length() > 0) {

			String pathNew = DialogSave.processSaveIsFolder(openLas, 
				saveLasOhters);

			if (!StringUtil.isSameExtension(pathNew, "las")) {

				pathNew += ".las";

			}

			fileOthers = new File(pathNew);

		}  //if (saveLasOhters != null...


		processFile(file, fileOut, fileOthers, info, infoOther, rect);

	}  //processInput()

	/**
	 * 処理実行
	 * Execute process
	 * @param fileIn 入力ＬＡＳファイル
	 * 				 Input LAS file
	 * @param fileOut 保存するＬＡＳファイル
	 * 				  LAS file to save
	 * @param fileOthers 保存するＬＡＳファイル その他
	 * 				  LAS file to save Others
	 * @param info システム情報
	 * 			   System information
	 * @param infoOther ＴＩＮデータ以外のシステム情報
	 * 				    System information other than TIN data
	 * @param rect ＴＩＮグループの矩形
	 * 			   Rectangle of TIN group
	 */
	private void processFile (File fileIn, File fileOut, File fileOthers, 
		CheckInfo info, CheckInfo infoOther, Rect3d rect) {

		//LAS点群から、矩形毎にZがＭＡＸまたはＭＩＮの１点だけを保存する
		//Save only one point with MAX or MIN Z per rectangle from the LAS point cloud
		targetPoints = new HashMap<String, LASPoint>(10000000);

		// otherPoints exists only when an others file is requested, and processLasPoint checks for
		// null before adding to it. The large initial capacities avoid repeated growth on big
		// clouds.
		if (fileOthers != null) {

			otherPoints = new ArrayList(10000000);

		}

		//範囲指定がある場合は範囲外の点を記憶する
		//Remember out of range points when a range is specified
		if (triPointTile != null) {

			outOfRangePoints = new ArrayList(10000000);

		}

		try {

			LASReader lasReader = new LASReader();

			//点群毎に点データを処理する処理先クラスを設定
			//Set the processing destination class that processes point data for each point cloud
			lasReader.setLasPointProcessable(this);

			//LAS点群ファイルを読み込む
			//Read LAS point cloud file
			LandFrame landFrame = appMediator.getLandFrame();

			// readLasFile calls processLasPoint for every point, so targetPoints and the optional
			// lists must already be allocated before this call.
			if (!lasReader.readLasFile(fileIn, null, 
				landReport, false, landFrame)) {

					ErrorLog.println("LASConvertToCsvAttr1Action::process04 fail readLasFile");

				return;

			}


			Chk.wrt("LASFilteringNoise2Action::process04 hashMap_target = "
				+ Fmt.insertComma(targetPoints.size()));

			if (otherPoints != null) {

				Chk.wrt("LASFilteringNoise2Action::process04 arrayList_others = "
					+ Fmt.insertComma(otherPoints.size()));

			}

			if (outOfRangePoints != null) {

				Chk.wrt("LASFilteringNoise2Action::process04 arrayList_out_of_range = "
					+ Fmt.insertComma(outOfRangePoints.size()));

			}


			//LAS点群から、矩形毎に残した１点を一旦記憶する
			//Temporarily remember the one point kept per rectangle from the LAS point cloud
			LASPoint[] lasPoint0 = null;

			if (!targetPoints.isEmpty()) {

				lasPoint0 =  LASPointUtil.
					systemArraycopy(targetPoints.values().toArray());

			}


			//範囲外の点を加える
			//Add out of range points
			if (isOpenFile
			&& outOfRangePoints != null
			&& !outOfRangePoints.isEmpty()) {

				// Out-of-range points are appended after the kept cell points, so the target file
				// holds both: filtered points first, then every unfiltered point.
				lasPoint0 =  LASPointUtil.
					systemArraycopy(lasPoint0,
						LASPointUtil.systemArraycopy(outOfRangePoints));

			}


			// This is null only when no cell kept a point and no out-of-range point exists. In
			// that case neither output file is written.
			if (lasPoint0 == null) {

				ErrorLog.println("LASFilteringNoise2Action::process04 lasPoint0 is null");

				return;

			}



			//入力のＬＡＳファイルのヘッダ情報等を取得し、保存に利用する
			//Retrieve input LAS file header information and use it for saving
			//出力時に入力のLASファイルのヘッダ部の設定値を使う
			//Use the header setting value of the input LAS file at the time of output
			LASHeader lasHeader = LASReaderUtil.
				readLasHeader(fileIn, landReport);

			// The header is read again from the input so both outputs reuse its format id,
			// software bytes and variable length records.
			int dataFormatId = lasHeader.getPointDataFormatID1();

			byte[] generatingSoftware0 = lasHeader.getGenerationSoftware0();
			long numberVLRs = lasHeader.getNumberOfVariableLengthRecords();
			byte[] vlrByte = lasHeader.getValiableLengthRecord();


			//LAS点群をファイルに保存
			//Save LAS point cloud to file
			if (fileOut != null) {

				measureString0 = "保存 " + fileOut.getAbsolutePath();

				LASWriter lasWriter = new LASWriter();

				if (lasWriter.saveLasFile1(lasHeader, lasPoint0, 
					generatingSoftware0, numberVLRs, dataFormatId, vlrByte,
					fileOut, hasLicense, this) > 0) {

					landReport.reportSave(fileOut, 
						"点数=" + Fmt.insertComma(lasPoint0.length));

				}  //if (lasWriter.saveLasFile1 ...

			}  //if (fileOut != null)


			//LAS点群 その他をファイルに保存
			//Save LAS point cloud to others file
			if (fileOthers != null 
			&& otherPoints != null
			&& !otherPoints.isEmpty()) {

				LASPoint[] lasPointOthers =  LASPointUtil.
					systemArraycopy(otherPoints);

				measureString0 = "保存 " + fileOthers.getAbsolutePath();

				LASWriter lasWriter = new LASWriter();

				if (lasWriter.saveLasFile1(lasHeader, lasPointOthers, 
					generatingSoftware0, numberVLRs, dataFormatId, vlrByte,
					fileOthers, hasLicense, this) > 0) {

					landReport.reportSave(fileOthers, 
						"点数=" + Fmt.insertComma(lasPointOthers.length));

				}  //if (lasWriter.saveLasFile1 ...

			}  //if (fileOthers != null)

			appMediator.showReportLastRow();

		}
		finally {

			//メモリ不足に対応
			//For insufficient memory
			targetPoints = null;
			// Clearing the lists frees the point clouds between files in a batch, and it runs even
			// when reading fails.
			otherPoints = null;
			outOfRangePoints = null;

		}

	}   //processFile()

	/**
	 * LASファイルを読み込んだ時に、その点を処理する。
	 * When reading LAS file, process the points.
	 * @param point LASファイルのデータ行の点
	 * 				Point of data line of LAS file
	 */
	@Override
	public void processLasPoint (LASPoint point) {

		//範囲外の場合
		//If it is out of range
		if (isOpenFile
		&& triPointTile != null
		&& outOfRangePoints != null) {

			// With a range loaded, a point inside the polygon is filtered only when
			// isPolygonInside is set, and a point outside only when isPolygonOutside is set. All
			// other points skip the grid and are kept unchanged in outOfRangePoints, not in
			// otherPoints.
			if (triPointTile.isInTriangle(point.x, point.y)) {

				//ポリゴンの内側が指定されていない
				//Inside of the polygon is not specified
				if (!isPolygonInside) {

					outOfRangePoints.add(point);
					return;

				}

			}
			//ポリゴンの内側でない場合(ポリゴンの外側)
			//Do not inside the polygon (outside of the polygon)
			else {

				//ポリゴンの外側が指定されていない
				//Outside of the polygon is not specified
				if (!isPolygonOutside) {

					outOfRangePoints.add(point);
					return;

				}

			}

		}  //if (isOpenFile ...

		// Points whose x and y map to the same pair of integers at samplingSize share one key, so
		// each cell keeps a single point in targetPoints. Every later point in that cell either
		// replaces the kept one or goes to otherPoints, so no point is lost when an others file is
		// requested.
		String key = Geom1d.getIntFromCoorddinate(point.x, samplingSize)
			+ "/" + Geom1d.getIntFromCoorddinate(point.y, samplingSize);

		//keyが既にある場合
		//When key already exists
		if (targetPoints.containsKey(key)) {

			LASPoint foundPoint = targetPoints.get(key);

			//最も低いＺ値
			//Lowest Z value
			if (isElevationMin) {

				// Only a strictly lower z replaces the kept point, so on equal z the point read
				// first stays and the later one goes to otherPoints.
				if (point.z < foundPoint.z) {

					//既存の点を削除
					//Remove existing points
					targetPoints.remove(foundPoint);

					//今回の点
					//This point
					targetPoints.put(key, point);

					if (otherPoints != null) {

						otherPoints.add(foundPoint);

					}

				}
				else {

					if (otherPoints != null) {

						otherPoints.add(point);

					}

				}

			}
			//最も高いＺ値
			//Highest Z value
			else {

				// Any isElevationMin value of false lands here, whatever isElevationMax says. Only
				// a strictly higher z replaces the kept point, so ties keep the point read first.
				if (point.z > foundPoint.z) {

					//既存の点を削除
					//Remove existing points
					targetPoints.remove(foundPoint);

					//今回の点
					//This point
					targetPoints.put(key, point);

					if (otherPoints != null) {

						otherPoints.add(foundPoint);

					}

				}
				else {

					if (otherPoints != null) {

						otherPoints.add(point);

					}

				}


			}  //if (isElevationMin)

		}
		else {

			//LAS点群を格納
			//Store LAS point cloud
			targetPoints.put(key, point);

		}

	}  //processLasPoint()

}
