/*
 * For each polygon record in one shapefile, or in every .shp file of a folder, this action gathers
 * the LAS points that a point checker returns for the record's bounding rectangle. It writes the
 * point count, mean elevation and lowest elevation into attributes, and a depth equal to an input
 * elevation attribute minus that lowest elevation, raised to zero if negative, with an optional
 * color class. processDialog shows the dialog, which must have run first because every later step
 * reads its options from the shared dialog field. process02 validates the field names and builds
 * the point checker once from the LAS folder. process03 picks file or folder mode, process04
 * reads, fills and writes each shapefile plus a LAS file of the gathered points, and process05 and
 * process06 fill the records. The inherited measure fields are updated along the way for the
 * progress display.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 最大浸水深(BL)のアクション。
 */
public class SHPMaxDepthOfImmersionBl0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "最大浸水深(BL)";

	/**
	 * Width 10 is both the width of every appended attribute field and the longest dialog field
	 * name accepted, in bytes. The integer count gets 0 decimals and the elevation values get 3.
	 */
	private static final int FIELD_LENGTH_10 = 10;
	private static final int DECIMAL_PLACE_0 = 0;
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * Character attribute that receives the color class. It is appended only when the dialog's
	 * color option is on and the file has no field of this name.
	 */
	private static final String FIELD_NAME_COLOR = "COLOR";
	
	/** 塗り分けの基本色 [赤] */
	private static final String CMYK_C40_M75 = "red";
	/** 塗り分けの基本色 [紫] */
	private static final String CMYK_C10_M35 = "purple";
	/** 塗り分けの基本色 [青] */
	private static final String CMYK_C40_M00 = "blue";
	/** 塗り分けの基本色 [黄色] */
	private static final String CMYK_C10_Y60 = "yellow";

	/**
	 * Created on the first processDialog call and reused on later calls, where only initialize()
	 * is run again to reset it.
	 */
	private SHPMaxDepthOfImmersionBl0Dialog shpMaxDepthOfImmersionBl0Dialog;

	/**
	* コンストラクタ。
	* @param hasLic
	* @param appMed
	*/
	public SHPMaxDepthOfImmersionBl0Action(final boolean hasLic, final AppMediator appMed) {
		super(MENU_NAME, hasLic, appMed);
	}

	@Override
	public boolean processDialog() {
		// hasLicense can be turned on here but is never turned off. Without a license the user
		// must confirm before going on, and the flag is later handed to both the SHP writer and
		// the LAS saver.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		// ダイアログを表示する
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpMaxDepthOfImmersionBl0Dialog == null) {
			shpMaxDepthOfImmersionBl0Dialog = new SHPMaxDepthOfImmersionBl0Dialog(MENU_NAME, appMediator);
			shpMaxDepthOfImmersionBl0Dialog.initialize();
			shpMaxDepthOfImmersionBl0Dialog.pack();
			shpMaxDepthOfImmersionBl0Dialog.setLocationToCenter(landFrame);

		} else {
			shpMaxDepthOfImmersionBl0Dialog.initialize();
		}
		shpMaxDepthOfImmersionBl0Dialog.setVisible(true);
		// The result tells whether the user closed the dialog with OK.
		if (!shpMaxDepthOfImmersionBl0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoSrc, CheckInfo checkInfoDst, Rect3d globalRectSrc)
	{
		// Returns true even when a later step stops early. Failures show up only as report
		// warnings or warning dialogs.
		process01(checkInfoSrc, checkInfoDst, globalRectSrc);
		return true;
	}

	/**
	 * 処理02を実行します。
	 */
	public void process01(CheckInfo checkInfoSrc, CheckInfo checkInfoDst, Rect3d globalRectSrc)
	{
		process02(checkInfoSrc, checkInfoDst, globalRectSrc);
	}

	/**
	 * ダイアログにあるすべての項目の値を受け取ります。
	 */
	public void process02(CheckInfo checkInfoSrc, CheckInfo checkInfoDst, Rect3d globalRectSrc)
	{
		// ダイアログからフィールド名を受け取る。
		String fieldNameElevationInput = shpMaxDepthOfImmersionBl0Dialog.getFieldNameElevationInput();
		// A blank input elevation field does not stop the run. It is set to null, so counts,
		// averages and minimums are still written, but the depth and color steps in process06 are
		// skipped.
		if (fieldNameElevationInput == null || fieldNameElevationInput.length() == 0) {
			// ワーニング・メッセージを出力する。
			String message = "ダイアログでポイント数のフィールド名が指定されていません";
			landReport.report(Reportable.WARNING, message);

			fieldNameElevationInput = null;
		}

		// ダイアログからフィールド名を受け取る。
		String fieldNamePointCount = null;
		// Each optional output field follows the same rules. If it is enabled, a blank name or one
		// over 10 bytes ends the whole run. If it is disabled, the name stays null, so process05
		// appends no field and process06 writes nothing to it.
		if (shpMaxDepthOfImmersionBl0Dialog.isAddPointCount()) {
			fieldNamePointCount = shpMaxDepthOfImmersionBl0Dialog.getFieldNamePointCount();

			// nullチェック
			if (fieldNamePointCount == null || fieldNamePointCount.length() == 0) {
				// ワーニング・メッセージを出力する。
				String message = "ダイアログでポイント数のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, message);

				return;
			}

			// バイト数をチェックする
			byte[] bytes = fieldNamePointCount.getBytes();
			// getBytes uses the platform default charset, so the limit depends on it. For example,
			// four kanji are 12 bytes in UTF-8 and fail, but 8 bytes in Shift_JIS and pass.
			if (bytes.length > FIELD_LENGTH_10) {
				// エラー・メッセージを出力する。
				String message =
					"ダイアログで指定されたフィールド名=「" + fieldNamePointCount
					+ "」のバイト数=" + bytes.length + "は" + FIELD_LENGTH_10 + "バイトをこえています";
				landReport.report(Reportable.WARNING, message);

				return;
			}
		}

		String fieldNameElevationAverage = null;
		if (shpMaxDepthOfImmersionBl0Dialog.isAddElevationAverage()) {
			fieldNameElevationAverage = shpMaxDepthOfImmersionBl0Dialog.getFieldNameElevationAverage();

			// nullチェック
			if (fieldNameElevationAverage == null || fieldNameElevationAverage.length() == 0) {
				// ワーニング・メッセージを出力する。
				String message = "ダイアログで平均のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, message);

				return;
			}

			// バイト数をチェックする
			byte[] bytes = fieldNameElevationAverage.getBytes();
			if (bytes.length > FIELD_LENGTH_10) {
				// エラー・メッセージを出力する。
				String message =
					"ダイアログで指定されたフィールド名=「" + fieldNameElevationAverage
					+ "」のバイト数=" + bytes.length + "は" + FIELD_LENGTH_10 + "バイトをこえています";
				landReport.report(Reportable.WARNING, message);

				return;
			}
		}

		String fieldNameElevationLower = null;
		if (shpMaxDepthOfImmersionBl0Dialog.isAddElevationLower()) {
			fieldNameElevationLower = shpMaxDepthOfImmersionBl0Dialog.getFieldNameElevationLower();

			// nullチェック
			if (fieldNameElevationLower == null || fieldNameElevationLower.length() == 0) {
				// ワーニング・メッセージを出力する。
				String message = "ダイアログで最低値のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, message);

				return;
			}

			// バイト数をチェックする
			byte[] bytes = fieldNameElevationLower.getBytes();
			if (bytes.length > FIELD_LENGTH_10) {
				// エラー・メッセージを出力する。
				String message =
					"ダイアログで指定されたフィールド名=「" + fieldNameElevationLower
					+ "」のバイト数=" + bytes.length + "は" + FIELD_LENGTH_10 + "バイトをこえています";
				landReport.report(Reportable.WARNING, message);

				return;
			}
		}

		String fieldNameMaxDepthOfImmersion = null;
		if (shpMaxDepthOfImmersionBl0Dialog.isMaxDepthOfImmersion()) {
			fieldNameMaxDepthOfImmersion = shpMaxDepthOfImmersionBl0Dialog.getFieldNameMaxDepthOfImmersion();

			// nullチェック
			if (fieldNameMaxDepthOfImmersion == null || fieldNameMaxDepthOfImmersion.length() == 0) {
				// ワーニング・メッセージを出力する。
				String message = "ダイアログで最大浸水深のフィールド名が指定されていません";
				landReport.report(Reportable.WARNING, message);

				return;
			}

			// バイト数をチェックする
			byte[] bytes = fieldNameMaxDepthOfImmersion.getBytes();
			if (bytes.length > FIELD_LENGTH_10) {
				// エラー・メッセージを出力する。
				String message =
					"ダイアログで指定されたフィールド名=「" + fieldNameMaxDepthOfImmersion
					+ "」のバイト数=" + bytes.length + "は" + FIELD_LENGTH_10 + "バイトをこえています";
				landReport.report(Reportable.WARNING, message);

				return;
			}
		}

		// LASファイルをリスト・アップする。
		String openLas = shpMaxDepthOfImmersionBl0Dialog.getOpenLas();
		if (openLas == null || openLas.length() == 0) {
			// エラー・メッセージを出力する。
			String message = "ダイアログでLASのフォルダが指定されていません";
			landReport.report(Reportable.WARNING, message);

			return;
		}

		// フォルダ対応。
		File[] inputFiles = LASFileUtil.listupLasFiles(new File(openLas), landReport);
		// A null file list ends the run with no further message from this method.
		if (inputFiles == null) {
			return;
		}

		// レポートに表示する。
		landReport.report(Reportable.REPORT, "LASファイル数 = " + Fmt.insertComma(inputFiles.length));

		// LASからポイントリストを作成する。
		double midSpeed = 1.0;
		// Built once from all LAS files and shared by every shapefile processed below, so the LAS
		// data is read only once per run.
		PointChecker pointChecker =
			LASReaderUtil.createPointChecker(inputFiles, midSpeed, landReport,
				this, appMediator.getLandFrame());
		if (pointChecker == null) {
			String message = "LASファイルのリードでエラーが発生しました";
			landReport.report(Reportable.WARNING, message);

			return;
		}

		// 処理03を実行する。
		process03(
			fieldNameElevationInput,
			fieldNamePointCount,
			fieldNameElevationAverage,
			fieldNameElevationLower,
			fieldNameMaxDepthOfImmersion,
			pointChecker,
			checkInfoSrc,
			checkInfoDst,
			globalRectSrc);
	}

	/**
	 * 入力のシェープファイル、もしくはフォルダを処理します。
	 */
	public void process03(
		String fieldNameElevationInput,
		String fieldNamePointCount,
		String fieldNameElevationAverage,
		String fieldNameElevationLower,
		String fieldNameMaxDepthOfImmersion,
		PointChecker pointChecker,
		CheckInfo checkInfoSrc,
		CheckInfo checkInfoDst,
		Rect3d globalRectSrc)
	{

		// ベクター・ファイルの入力。
		if (shpMaxDepthOfImmersionBl0Dialog.isFileOrFolderFile()) {
			// ダイアログから入力ファイルを受け取る。
			String openShp = shpMaxDepthOfImmersionBl0Dialog.getOpenShp();
			// File mode: the path must exist and be a regular file. Each failure here shows a
			// warning dialog instead of a report line.
			if (openShp == null || openShp.length() == 0) {
				// ワーニング・ダイアログを表示する
				String message = "入力ファイルが指定されていません";
				appMediator.showWarningDialog(message);

				return;
			}

			File fileIn = new File(openShp);
			if (!fileIn.exists()) {
				// ワーニング・ダイアログを表示する
				String message = "ファイル[" + openShp + "]がありません";
				appMediator.showWarningDialog(message);

				return;
			}

			if (!fileIn.isFile()) {
				// ワーニング・ダイアログを表示する
				String message = "ファイル[" + openShp + "]はファイルではありません";
				appMediator.showWarningDialog(message);

				return;
			}
			// レポートに表示する。
			landReport.report(Reportable.REPORT, "入力ファイル " + fileIn.getAbsolutePath());

			// 保存するファイル（出力ファイル）
			File fileOut = null;
			String saveShp = shpMaxDepthOfImmersionBl0Dialog.getSaveShp();
			// A blank save path means no shapefile is written, although process04 may still write
			// the LAS output. A missing extension is added, so "out" becomes "out.shp".
			if (saveShp != null && saveShp.length() > 0) {
				// 空白のときはファイルを出力しない。
				if (!StringUtil.isSameExtension(saveShp, "shp")) {
					saveShp += ".shp";
				}
				fileOut = new File(saveShp);
			}

			// 単独処理04を実行する。
			process04(
				fieldNameElevationInput,
				fieldNamePointCount,
				fieldNameElevationAverage,
				fieldNameElevationLower,
				fieldNameMaxDepthOfImmersion,
				fileIn,
				pointChecker,
				fileOut,
				checkInfoSrc,
				checkInfoDst,
				globalRectSrc);

			return;
		}

		// ベクター・ファイルの入力。
		// 選択されたディレクトリのファイルをリストする。
		// ファイル・データを作成する。
		String openShp = shpMaxDepthOfImmersionBl0Dialog.getOpenShp();
		// Folder mode: the input path must be an existing directory that holds at least one .shp
		// file.
		if (openShp == null || openShp.length() == 0) {
			// ワーニング・ダイアログを表示する
			String message = "入力フォルダが指定されていません";
			appMediator.showWarningDialog(message);

			return;
		}

		File dirIn = new File(openShp);
		if (!dirIn.exists()) {
			// ワーニング・ダイアログを表示する
			String message = "フォルダ[" + openShp + "]がありません";
			appMediator.showWarningDialog(message);

			return;
		}

		if (!dirIn.isDirectory()) {
			// ワーニング・ダイアログを表示する
			String message = "フォルダ[" + openShp + "]はフォルダではありません";
			appMediator.showWarningDialog(message);

			return;
		}

		// 選択されたディレクトリの下の、すべてのファイルを取得する（ファイル以外の他ディレクトリも含む）。
		File[] filesAll = dirIn.listFiles();
		// File.listFiles returns null when the path cannot be listed, so null and an empty folder
		// get the same warning.
		if (filesAll == null || filesAll.length == 0) {
			// ワーニング・ダイアログを表示する
			String message = "フォルダ[" + openShp + "]にファイルがありません";
			appMediator.showWarningDialog(message);

			return;
		}

		// レポートに表示する。
		landReport.report(Reportable.REPORT, "入力フォルダ " + dirIn.getAbsolutePath());

		// 拡張子が「.shp」のファイルを選ぶ。
		ArrayList<File> fileList = new ArrayList<File>(filesAll.length);
		// Only the folder's direct entries are checked by extension. Subfolders are not searched.
		for (int i = 0; i < filesAll.length; i ++) {
			boolean is = StringUtil.isSameExtension(
				filesAll[i].getName(), "shp");
			if (is) {
				fileList.add(filesAll[i]);
			}
		}
		if (fileList.isEmpty()) {
			// ワーニング・ダイアログを表示する
			String message = "フォルダ[" + openShp + "]には拡張子「.shp」のファイルがありません";
			appMediator.showWarningDialog(message);

			return;
		}
		// Copies the list into a typed File array, the same result as fileList.toArray(new
		// File[0]).
		File[] inputFiles = new File[fileList.size()];
		Object[] objects = fileList.toArray();
		System.arraycopy(objects, 0, inputFiles, 0, objects.length);

		// ダイアログからフォルダ名を受け取る。
		String saveShp = shpMaxDepthOfImmersionBl0Dialog.getSaveShp();
		File dirOut = null;
		// In folder mode the save path names a directory that must already exist. Each output file
		// takes its input file's name inside it, and a blank path means no shapefiles are written.
		if (saveShp != null && saveShp.length() > 0) {
			dirOut = new File(saveShp);
			if (!dirOut.exists()) {
				// ワーニング・ダイアログを表示する
				String message = "SHP出力のフォルダ[" + dirOut.getAbsolutePath() + "]がありません";
				appMediator.showWarningDialog(message);

				return;
			}
		}

		// リストに登録されたファイルを、１つずつ処理する。
		for (int i = 0; i < inputFiles.length; i ++) {
			// 同じ名前のファイルをdirOutから考えて、File fileOutを作成する。
			File fileOut = (dirOut == null) ? null : new File(dirOut, inputFiles[i].getName());

			// 単独処理04を実行する。
			process04(
				fieldNameElevationInput,
				fieldNamePointCount,
				fieldNameElevationAverage,
				fieldNameElevationLower,
				fieldNameMaxDepthOfImmersion,
				inputFiles[i],
				pointChecker,
				fileOut,
				checkInfoSrc,
				checkInfoDst,
				globalRectSrc);
		}

		if (measureCanceled) {
			return;
		}
	}

	/**
	 * フォルダの中のファイル、もしくは単独ファイルを処理します。
	 */
	private void process04(
		String fieldNameElevationInput,
		String fieldNamePointCount,
		String fieldNameElevationAverage,
		String fieldNameElevationLower,
		String fieldNameMaxDepthOfImmersion,
		File fileIn,
		PointChecker pointChecker,
		File fileOut,
		CheckInfo checkInfoSrc,
		CheckInfo checkInfoDst,
		Rect3d globalRectSrc)
	{
		// 処理しているファイル名をステータスバーに設定する。
		measureString1 = "リード " + fileIn.getAbsolutePath();

		// リードする。
		SHPData shpData = SHPReadUtil.readShapeFile(
			fileIn,
			landReport,
			appMediator.getLandFrame());
		// When the read returns null, only this file is skipped. In folder mode the loop in
		// process03 goes on to the next file.
		if (shpData == null) {
			return;
		}

		// ベクターのタイプを判断する。
		if (!shpData.isPolygon()) {
			// エラー・メッセージを出力する。
			String message = fileIn.getAbsolutePath() + "はポリゴンのシェープファイルではありません";
			landReport.report(Reportable.WARNING, message);

			return;
		}

		// シェープデータにフィールド名があるかどうかをチェックする。
		if (fieldNameElevationInput != null && !shpData.hasFieldName(fieldNameElevationInput)) {
			// エラー・メッセージを出力する。
			String message = fileIn.getAbsolutePath() + "にはフィールド「" + fieldNameElevationInput + "」がありません";
			landReport.report(Reportable.WARNING, message);

			return;
		}

		// Receives a copy of every LAS point found for this file's records. The capacity of one
		// million is only the starting size.
		ArrayList<Point3d> point3dsNew = new ArrayList<Point3d>(1000000);
		boolean is = process05(
			fieldNameElevationInput,
			fieldNamePointCount,
			fieldNameElevationAverage,
			fieldNameElevationLower,
			fieldNameMaxDepthOfImmersion,
			fileIn,
			pointChecker,
			shpData,
			point3dsNew);
		// process05 returns false only when the file has no live records. In that case nothing is
		// saved for this file.
		if (!is) {
			return;
		}

		// 処理しているファイル名をステータスバーに設定する。
		measureString1 = "保存 " + fileIn.getAbsolutePath();

		// 有効なレコード数を取得する。
		int recordCount = shpData.getRecordCountAlive();

		// 保存する
		is = (fileOut != null) && SHPWriteUtil.writeShpFile(
			shpData,
			fileOut,
			landReport,
			"レコード数=" + Fmt.insertComma(recordCount),
			!hasLicense);
		if (is) {
			// prjファイルが見つかったらコピーする。
			PRJWriter.copyPrjFile(fileIn, fileOut, landReport);
		}

		// The LAS output depends only on points having been gathered, not on whether the shapefile
		// was written. A point inside the bounding rectangles of several records is added once per
		// record.
		if (!point3dsNew.isEmpty()) {
			// LASファイルを保存する
			String saveLas = shpMaxDepthOfImmersionBl0Dialog.getSaveLas();
			if (saveLas == null || saveLas.length() == 0) {
				// 空白のときはファイルを出力しない。
				return;
			}
			
			if (!StringUtil.isSameExtension(saveLas, "las")) {
				saveLas += ".las";
			}
			// フォルダのときは、ファイル毎に入力ファイル名を付けたLASファイルにする。
			if (!shpMaxDepthOfImmersionBl0Dialog.isFileOrFolderFile()) {
				// In folder mode each input file gets its own LAS name, built from the save name's
				// body and the input file's body joined by "_". Otherwise every file in the folder
				// would be saved to the same path.
				saveLas = StringUtil.getBodyName(saveLas) + "_" + StringUtil.getBodyName(fileIn.getName()) + ".las";
			}
			File saveLasFile = new File(saveLas);
			
			// The list is turned into an array here because the LAS saver takes an array.
			Point3d[] point3dArray = Point3dUtil.systemArraycopy(point3dsNew);
			LASSaveUtil.saveLasFile(point3dArray, saveLasFile, hasLicense, this, landReport);
		}
	}

	/**
	 * ファイルに含まれるレコードを処理します。
	 */
	private boolean process05(
		String fieldNameElevationInput,
		String fieldNamePointCount,
		String fieldNameElevationAverage,
		String fieldNameElevationLower,
		String fieldNameMaxDepthOfImmersion,
		File fileIn,
		PointChecker pointChecker,
		SHPData shpData,
		ArrayList<Point3d> point3dsNew)
	{

		// ベクターデータから、生きているレコードを取り出す。
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		// Only null counts as "no records". A zero-length array goes on, fields are appended, and
		// the loop runs zero times.
		if (shpRecord == null) {
			// エラー・メッセージを出力する。
			String message = shpData.getFullName() + "にレコードがありません";
			landReport.report(Reportable.WARNING, message);

			return false;
		}

Chk.wrt("SHPMaxDepthOfImmersionBl0Action::process05 shpRecord.length = " + shpRecord.length);
		
		// レポートに表示する。
		landReport.report(Reportable.REPORT, fileIn.getName() + " レコード数=" + Fmt.insertComma(shpRecord.length));

		// フィールド名作成。
		if (fieldNamePointCount != null && !shpData.hasFieldName(fieldNamePointCount)) {
			// A field is appended only when it is absent. A field that already has the name is
			// kept with its own type and width, and its values are overwritten record by record.
			shpData.appendAttribute(
				fieldNamePointCount, 'N', FIELD_LENGTH_10, DECIMAL_PLACE_0, null);
		}
		if (fieldNameElevationAverage != null && !shpData.hasFieldName(fieldNameElevationAverage)) {
			shpData.appendAttribute(
				fieldNameElevationAverage, 'N', FIELD_LENGTH_10, DECIMAL_PLACE_3, null);
		}
		if (fieldNameElevationLower != null && !shpData.hasFieldName(fieldNameElevationLower)) {
			shpData.appendAttribute(
				fieldNameElevationLower, 'N', FIELD_LENGTH_10, DECIMAL_PLACE_3, null);
		}
		if (fieldNameMaxDepthOfImmersion != null && !shpData.hasFieldName(fieldNameMaxDepthOfImmersion)) {
			shpData.appendAttribute(
				fieldNameMaxDepthOfImmersion, 'N', FIELD_LENGTH_10, DECIMAL_PLACE_3, null);
		}
		if (shpMaxDepthOfImmersionBl0Dialog.isAddColor() && !shpData.hasFieldName(FIELD_NAME_COLOR)) {
			shpData.appendAttribute(FIELD_NAME_COLOR, 'C', FIELD_LENGTH_10, DECIMAL_PLACE_0, null);
		}

		// レポートに表示する。
		measureString0 = fileIn.getName() + "　レコード毎の処理　レコード数=" + Fmt.insertComma(shpRecord.length);
		// The header line of the progress display names the file, and the detail line is cleared
		// for the record loop.
		measureString1 = null;

		// 進捗率パネル用の変数
		measureCountAll = shpRecord.length;
		// measureCountCurrent is set before each record, so it runs from 0 to length-1 against
		// measureCountAll.
		for (int i = 0; i < shpRecord.length; i ++) {
			// 進捗率パネル用の変数
			measureCountCurrent = i;

			// 処理06を実行する。
			process06(
				fieldNameElevationInput,
				fieldNamePointCount,
				fieldNameElevationAverage,
				fieldNameElevationLower,
				fieldNameMaxDepthOfImmersion,
				shpRecord[i],
				pointChecker,
				point3dsNew);
		}

		return true;
	}

	/**
	 * 1つのレコードを処理する。
	 */
	private boolean process06(
		String fieldNameElevationInput,
		String fieldNamePointCount,
		String fieldNameElevationAverage,
		String fieldNameElevationLower,
		String fieldNameMaxDepthOfImmersion,
		SHPRecord shpRecord,
		PointChecker pointChecker,
		ArrayList<Point3d> point3dsNew)
	{
		// レコードの外接矩形。
		Rect2d rect2dSrc = shpRecord.getBoundingBox();

		// 外接矩形で保持しているLASのPoint3sのリスト。
		Point3s[] point3s;

		// 計算する変数
		int value0 = 0;		// 点の集計
		double value1 = 0;	// 合計（平均用）
		// The minimum and maximum start at positive and negative infinity, so the first point sets
		// both.
		double value2 = Double.POSITIVE_INFINITY;	// 最低値
		double value3 = Double.NEGATIVE_INFINITY;	// 最高値

		// 外接矩形に含まれるLASの点を取得する。
		point3s = pointChecker.listInRectangle(
			rect2dSrc.minX, rect2dSrc.minY, rect2dSrc.maxX, rect2dSrc.maxY);

		// A null result returns before any attribute is set, so the record keeps the values it was
		// read with, including fields that are otherwise blanked below.
		if (point3s == null) {
			Chk.wrt("SHPMaxDepthOfImmersionBl0Action::process06 null point3s");
			return true;
		}

		// 外接矩形に含まれる点をループさせる。
		for (int j = 0; j < point3s.length; j ++) {
			if (point3s[j].z < value2) {	// より値が小さい
				value2 = point3s[j].z;	// 最低値を保持する。
			}
			if (point3s[j].z > value3) {	// より値が大きい
				value3 = point3s[j].z;	// 最高値を保持する。
			}
			value0 ++;
			value1 += point3s[j].z;

			// A copy of each point is kept for the LAS output in process04.
			Point3d point3d = new Point3d(point3s[j].x, point3s[j].y, point3s[j].z);
			point3dsNew.add(point3d);
		}

		// ダイアログで指定されていれば
		if (fieldNamePointCount != null) {
			shpRecord.setAttributeInt(fieldNamePointCount, value0);
		}
		if (fieldNameElevationAverage != null) {
			// The zero-count check avoids dividing by zero. A record with no points gets a count
			// of 0 and blank average and lowest values.
			if (value0 > 0) {
				shpRecord.setAttributeString(fieldNameElevationAverage, Fmt.fmt(value1/value0, DECIMAL_PLACE_3));
			} else {
				shpRecord.setAttributeString(fieldNameElevationAverage, "");
			}
		}
		if (fieldNameElevationLower != null) {
			if (value0 > 0) {
				shpRecord.setAttributeString(fieldNameElevationLower, Fmt.fmt(value2, DECIMAL_PLACE_3));
			} else {
				shpRecord.setAttributeString(fieldNameElevationLower, "");
			}
		}

		// とりあえず空欄にする。
		if (fieldNameMaxDepthOfImmersion != null) {
			// Depth and color are blanked first, so a record that leaves early (blank input value)
			// or has no points ends with empty cells instead of the values it was read with.
			shpRecord.setAttributeString(fieldNameMaxDepthOfImmersion, "");
		}

		// ダイアログで指定されていれば
		boolean addColor = shpMaxDepthOfImmersionBl0Dialog.isAddColor();
		if (addColor) {
			// とりあえず空欄にする。
			shpRecord.setAttributeString(FIELD_NAME_COLOR, "");
		}

		// 入力された標高から最大浸水深を求める
		if (fieldNameElevationInput != null) {
			String st = shpRecord.getAttributeString(fieldNameElevationInput);
			// A blank input elevation on this record leaves the depth and color blank, while
			// count, average and lowest values are already set.
			if (st == null || st.length() == 0) {
				return true;
			}

			double input = StringUtil.parseDouble(st);

			// 点があれば。
			if (value0 > 0) {
				// 最大浸水深を計算する。
				// =入力値-最低値
				double diff = input - value2;
				if (diff < 0) {
					diff = 0;	// 負の値は0にする。
				}

				if (fieldNameMaxDepthOfImmersion != null) {
					shpRecord.setAttributeString(fieldNameMaxDepthOfImmersion, Fmt.fmt(diff, DECIMAL_PLACE_3));
				}

				// ダイアログで指定されていれば
				if (addColor) {
					// Thresholds are tested from the highest down, so each depth gets exactly one
					// class: 5 or more red, 3 up to 5 purple, 0.5 up to 3 blue, above 0 and below
					// 0.5 yellow.
					if (diff >= 5) {
						shpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C40_M75);	// 赤
					}
					else
					if (diff >= 3) {
						shpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C10_M35);	// 紫
					}
					else
					if (diff >= 0.5) {
						shpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C40_M00);	// 青
					}
					else
					if (diff > 0) {
						shpRecord.setAttributeString(FIELD_NAME_COLOR, CMYK_C10_Y60);	// 黄色
					}
					
				}
			}
		}

		// Every path returns true, and process05 does not read the result.
		return true;
	}
}
