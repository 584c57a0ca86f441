/*
 * Filters LAS point clouds, keeping only the points that fall inside a polygon, or only those
 * outside it, where the polygon comes from a shapefile or a DXF file. processDialog (interactive)
 * or processDialogForBatch (batch) prepares the reusable dialog and the license flag. The run then
 * passes through process00, process01, process02 and process03, then process04 once per file.
 * process02 builds the polygon as a TriPointTile, process03 reads the options and resolves one
 * file or a folder, and process04 reads each LAS with this object as the LASContainer callback, so
 * points reach processLasPoint. The filter fields must be set in that order: tile, options, then
 * point list, and the finally blocks clear them again.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * LASからポリゴン内の点だけを取り出す
 */
public class LASInsidePolygon0Action extends WelraTroAction implements LASContainer {

	private static final long serialVersionUID = 1L;

	// メニュー名
	private static final String MENU_NAME = "LASからポリゴン内の点を取り出す";

	// ポリゴンTIN
	private TriPointTile triPointTilePrivate = null;

	// 取り出すLASポイント
	private ArrayList arrayListLasPoint;

	// LASポイントの座標変換を実行するか?
	private boolean isTransformBlToXy = false;

	// 平面直角座標系番号
	private int coordSystemNumber = 0;

	// ポリゴン内を取り出す?
	private boolean isSaveInside = true;

	/**
	 * ダイアログ
	 */
	private LASInsidePolygon0Dialog lasInsidePolygon0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param		enabled 有効
	 * @param		appMediator メディエータ
	 */
	public LASInsidePolygon0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
	}

	/**
	 * ライセンス確認
	 */
	private void processCheckLicense() {
		// 起動オプションによるライセンス
		if (OptOpt.optionAerotech()) {
			// Any one of the four checks is enough to grant the license. None of them sets the
			// flag back to false, so a license found once stays set on this instance for later
			// runs.
			hasLicense = true;
		}
		// 起動オプションによるライセンス
		if (OptOpt.option_geo_labo_jp_20170831()) {
			hasLicense = true;
		}
		// 起動オプションによるライセンス
		if (OptOpt.option_tgt_co_jp_20170501()) {
			hasLicense = true;
		}
		// ライセンスファイルによるアプリ起動制御
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ
	 * 
	 * @return 処理を実行するか否かのフラグを戻す
	 */
	@Override
	public boolean processDialog() {

		// ライセンスの確認
		processCheckLicense();

		// 有効ライセンスが無かった場合
		if (!hasLicense) {
			// Without a license the user may still continue after confirming. The flag is later
			// passed to the writer, which matches the message that part of the data is not saved.
			String title = MENU_NAME;
			String mess = "ライセンスが設定されていないので、一部のデータが保存されません";
			boolean isOK = appMediator.showConfirmDialog(title, mess);
			if (!isOK) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();

		// ダイアログがインスタンスされていない場合
		if (lasInsidePolygon0Dialog == null) {
			// ダイアログの生成
			lasInsidePolygon0Dialog = new LASInsidePolygon0Dialog(MENU_NAME,
					className, null, appMediator);
			// ダイアログの初期化
			lasInsidePolygon0Dialog.initialize();
			// ダイアログのサイズを計算
			lasInsidePolygon0Dialog.pack();
			// ダイアログの中央表示
			lasInsidePolygon0Dialog.setLocationToCenter(parentFrame);
		}

		// ダイアログが生成されている場合
		else {
			// ダイアログの初期化
			lasInsidePolygon0Dialog.initialize();
		}

		// ダイアログの表示
		lasInsidePolygon0Dialog.setVisible(true);

		// ダイアログをキャンセルした場合
		if (!lasInsidePolygon0Dialog.isOK()) {
			// The dialog is created, packed and centred only on the first call. Later calls reuse
			// it and only call initialize again, so earlier settings carry over through the dialog
			// itself.
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理ファイルに割り当てられた時のダイアログ
	 * 
	 * @param		batchFile バッチ処理ファイル
	 * @param		landReport レポート
	 */
	public void processDialogForBatch(File batchFile, Reportable landReport) {

		// ライセンスの確認
		processCheckLicense();

		// This batch variant neither shows the dialog nor asks for license confirmation. A new
		// dialog gets the batch file through its constructor, while an existing one is pointed at
		// it with updateIni before initialize reloads the settings.
		String className = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();

		// ダイアログがインスタンスされていない場合
		if (lasInsidePolygon0Dialog == null) {
			// ダイアログの生成
			lasInsidePolygon0Dialog = new LASInsidePolygon0Dialog(MENU_NAME,
					className, batchFile, appMediator);
			// ダイアログの初期化
			lasInsidePolygon0Dialog.initialize();
			// ダイアログのサイズを計算
			lasInsidePolygon0Dialog.pack();
			// ダイアログの中央表示
			lasInsidePolygon0Dialog.setLocationToCenter(parentFrame);
		}

		// ダイアログが生成されている場合
		else {
			// ダイアログにINIファイルを設定
			lasInsidePolygon0Dialog.updateIni(true, batchFile);
			// ダイアログの初期化
			lasInsidePolygon0Dialog.initialize();
		}
	}

	/**
	 * 処理を実行します。
	 * 
	 * @param			CheckInfo
	 *                  CheckInfo
	 * @param			Rect3d
	 * @return 処理を実行できた場合 true を戻す。
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoFrom,
			Rect3d baseRect) {
		CheckInfo checkInfoPrivate = checkInfo;
		Rect3d baseRectPrivate = baseRect;

		// 実行
		process01(checkInfoPrivate, checkInfoFrom, baseRectPrivate);

		// Always true. Problems inside the run are reported to landReport and end it quietly, not
		// through this return value.
		return true;
	}

	/**
	 * ライセンスの有無を報告して実行
	 * 
	 * @param					CheckInfo
	 *                          ファイル情報
	 * @param					CheckInfo
	 *                          転写先ファイル情報
	 * @param					Rect3d
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoFrom,
			Rect3d baseRect) {

		// ライセンスが無い場合
		if (!hasLicense) {
			// This is only a warning: processing continues and the missing license takes effect
			// when the file is written.
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// 実行
		process02(checkInfo, checkInfoFrom, baseRect);
	}

	/**
	 * ポリゴンを開いて実行
	 * 
	 * @param					CheckInfo
	 *                          ファイル情報
	 * @param					CheckInfo
	 *                          転写先ファイル情報
	 * @param					Rect3d
	 */
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoFrom,
			Rect3d baseRect) {

		// The finally block drops the tile and the point list after every run, even if an
		// exception is thrown. As a result, the large structures are not kept referenced between
		// runs.
		try {
			// ポリゴン
			triPointTilePrivate = null;

			// 面積
			double[] area = new double[1];

			// シェープファイル
			if (lasInsidePolygon0Dialog.isOpenShp()) {
				// ポリゴンのオープン
				triPointTilePrivate = openShpFile(area);
			}

			// DXFの場合
			else if (lasInsidePolygon0Dialog.isOpenDxf()) {
				// ポリゴンのオープン
				triPointTilePrivate = openDxfFile(area, checkInfo);
			}

			// The tile stays null when neither shapefile nor DXF is selected, or when opening
			// failed. The open methods report their own reasons, except for a DXF that could not
			// be read.
			if (triPointTilePrivate == null) {
				return;
			}

			// 実行
			process03(checkInfo, checkInfoFrom, baseRect);
		}

		finally {
			triPointTilePrivate = null;
			arrayListLasPoint = null;
		}
	}

	/**
	 * 取り出し処理
	 * 
	 * @param					CheckInfo
	 *                          ファイル情報
	 * @param					CheckInfo
	 *                          転写先ファイル情報
	 * @param					Rect3d
	 */
	public void process03(CheckInfo checkInfo, CheckInfo checkInfoFrom,
			Rect3d baseRect) {

		// LASポイントの座標変換を実行するか?
		isTransformBlToXy = lasInsidePolygon0Dialog.isTransformBlToXy();

		// 平面直角座標系番号
		if (isTransformBlToXy) {
			// When conversion is off the zone number is forced to 0, so a value left over from an
			// earlier run never reaches processLasPoint.
			coordSystemNumber = lasInsidePolygon0Dialog.getCoordSystemNumber();
		} else {
			coordSystemNumber = 0;
		}

		// 座標変換の設定をレポート
		if (isTransformBlToXy) {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT, "平面直角座標系番号 = "
					+ coordSystemNumber);
		} else {
			landReport.report(Reportable.REPORT, "平面直角座標系への変換 = OFF");
		}

		// ポリゴン内を取り出す?
		isSaveInside = lasInsidePolygon0Dialog.isSaveInside();

		// ポリゴン内を取り出す時
		if (isSaveInside) {
			// isSaveInside is copied into a field here because processLasPoint reads it once per
			// point during the LAS read.
			landReport.report(Reportable.REPORT, "ポリゴン内の点を取り出す");
		}

		// ポリゴン外を取り出す時
		else {
			landReport.report(Reportable.REPORT, "ポリゴン外の点を取り出す");
		}

		// フォルダの場合
		if (!lasInsidePolygon0Dialog.isFileOrFolderFile()) {

			// 入力フォルダ
			String outputFolderName1 = lasInsidePolygon0Dialog.getOpenLas();
			// In folder mode getOpenLas holds the input folder path and getSaveLas the output
			// folder path; both are checked for emptiness, existence and being a directory before
			// any file is read.
			if (outputFolderName1 == null || outputFolderName1.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			File inputFolder = new File(outputFolderName1);

			// ファイルの存在チェック
			if (!inputFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ" + "[" + inputFolder + "]が" + "ありません");
				return;
			}

			// フォルダではない
			if (!inputFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ" + "[" + inputFolder + "]は"
						+ "フォルダではありません");
				return;
			}

			// フォルダ内に.lasファイルをリストアップ
			File[] files = LASFileUtil.listupLasFiles(inputFolder, landReport);

			// .lasファイルが1個もない
			if (files == null || files.length == 0) {
				// LASFileUtil.listupLasFiles may return null or an empty array, and both cases
				// stop the run before the output folder is checked.
				landReport.report(Reportable.WARNING, "フォルダ" + "[" + inputFolder + "]に"
						+ ".lasファイルがありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ "
					+ inputFolder.getAbsolutePath());

			// 出力フォルダ
			String outputFolderName2 = lasInsidePolygon0Dialog.getSaveLas();
			if (outputFolderName2 == null || outputFolderName2.length() == 0) {
				landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
				return;
			}

			File outputFolder = new File(outputFolderName2);

			// ファイルの存在チェック
			if (!outputFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ" + "[" + outputFolderName2 + "]が"
						+ "ありません");
				return;
			}

			// フォルダではない
			if (!outputFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ" + "[" + outputFolderName2 + "]は"
						+ "フォルダではありません");
				return;
			}
			
			// Each input file is written under its own name in the output folder, so for example
			// in/a.las becomes out/a.las.
			landReport.report(Reportable.REPORT, "出力フォルダ "
					+ outputFolder.getAbsolutePath());

			// 個々のLASファイル
			for (int i = 0; i < files.length; i++) {
				// 入力ファイル
				File inputFile = files[i];

				// 出力ファイル
				File outputFile = new File(outputFolder, inputFile.getName());

				// 処理
				process04(files[i], outputFile, checkInfo);
			}
		}

		// 単独ファイルの場合
		else {

			// 入力ファイル
			String outputFileName1 = lasInsidePolygon0Dialog.getOpenLas();
			if (outputFileName1 == null || outputFileName1.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			// In single-file mode only the input file's existence is checked here. The output path
			// is used as given.
			File inputFile = new File(outputFileName1);

			// ファイルの存在チェック
			if (!inputFile.exists()) {
				landReport.report(Reportable.WARNING, inputFile.getAbsolutePath() + "がありません");
				return;
			}

			// 出力ファイル
			String outputFileName2 = lasInsidePolygon0Dialog.getSaveLas();
			if (outputFileName2 == null || outputFileName2.length() == 0) {
				landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
				return;
			}

			File outputFile = new File(outputFileName2);

			// 処理
			process04(inputFile, outputFile, checkInfo);
		}

	}

	/**
	 * ファイル単位の処理
	 * 
	 * @param					入力ファイル
	 * @param					出力ファイル
	 * @param					チェック情報
	 */
	private void process04(File inputFile, File outputFile, CheckInfo checkInfo) {

		// This list collects the points from processLasPoint, so it must exist before readLasFile
		// starts. It is pre-sized for ten million entries so that it does not grow repeatedly on
		// large clouds.
		arrayListLasPoint = new ArrayList(10000000);

		try {

			// measureString0 is set to the label of the current step, once before reading and
			// again before saving.
			measureString0 = "リード " + inputFile.getAbsolutePath();

			// LASリード
			LASReader lasReader = new LASReader();

			LandFrame parentFrame = appMediator.getLandFrame();

			// LASリード
			lasReader.readLasFile(inputFile, this, landReport, true,
					parentFrame);

			// The list is empty when no point passed the inside/outside test or every coordinate
			// conversion failed. In that case nothing is written for this file.
			if (arrayListLasPoint.isEmpty()) {
				String message = inputFile.getAbsolutePath()
						+ " 指定された範囲内にポイントがありません";
				landReport.report(Reportable.WARNING, message);
				return;
			}

			// The raw list is turned into a typed LASPoint array. System.arraycopy checks each
			// element's type as it stores it into the LASPoint[] target.
			Object[] objectA = arrayListLasPoint.toArray();
			LASPoint[] lasPoint = new LASPoint[objectA.length];
			System.arraycopy(objectA, 0, lasPoint, 0, objectA.length);

			// ポイント数
			landReport.report(Reportable.REPORT, "指定された範囲内にポイント数 = "
					+ Fmt.insertComma(lasPoint.length));

			// レポート最終行表示
			appMediator.showReportLastRow();

			// The input file's header is reused for the output. The generating software is carried
			// over only when the dialog option asks for it; otherwise null is passed.
			LASHeader lasHeader = lasReader.getLasHeader();
			byte[] generationSoftware = null;

			// 生成元のソフトを引き継ぐ場合
			if (lasInsidePolygon0Dialog.isGenerationSoftwareOpen()) {
				generationSoftware = lasHeader.getGenerationSoftware0();
			}

			long verlenRecNumber1 = 0;
			byte[] verlenRecord = null;

			// The variable-length record count and bytes, and the point data format, are copied
			// from the input header so the output keeps them.
			long verlenRecNumber = lasHeader.getNumberOfVariableLengthRecords();
			byte[] VLRecord = lasHeader.getValiableLengthRecord();

			int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

			measureString0 = "保存 " + outputFile.getAbsolutePath();

			// LASセーブ
			LASWriter lasWriter = new LASWriter();
			// saveCount is the number of points the writer reports as saved, which can differ from
			// lasPoint.length. hasLicense is passed in, and this object is passed as the
			// container.
			int saveCount = lasWriter.saveLasFile1(lasHeader, lasPoint,
					generationSoftware, verlenRecNumber,
					pointDataFormatID1, VLRecord, outputFile, hasLicense,
					this);

			// 保存
			if (saveCount > 0) {
				// The save is reported only when at least one point was written.
				landReport.reportSave(outputFile, "点数=" + Fmt.insertComma(saveCount));
			}

			// レポート最終行表示
			appMediator.showReportLastRow();
		}

		finally {
			// The list is released after each file, so the next file starts with a fresh list.
			arrayListLasPoint = null;
		}
	}

	// ----------------------------------------------------------------------------------
	// implements LASContainer
	// ----------------------------------------------------------------------------------

	/**
	 * LASポイントリードコールバック
	 * ポリゴン内外の判定に合うポイントだけを保持する
	 * 
	 * @param		lasHeader LASファイルのヘッダー情報
	 * @param		x X座標
	 * @param		y Y座標
	 * @param		z Z座標
	 * @param		intensity Intensity値
	 * @param		returnInfo Return情報
	 * @param		classification Classification値
	 * @param		scanAngle Scan Angle Rank値
	 * @param		userData User Data値
	 * @param		flags フラグ値
	 * @param		pointSourceID Point Source ID値
	 * @param		colorValue カラー値
	 * @param		gpsTime GPS Time値
	 * @param		rgbIntensity 追加値
	 * @param		rgbRed 追加値
	 * @param		rgbGreen 追加値
	 * @param		rgbBlue 追加値
	 * @param		extraBytes 追加情報
	 */
	@Override
	public void processLasPoint(LASHeader lasHeader, double x, double y,
			double z, int intensity, byte returnInfo, byte classification,
			byte scanAngle, byte userData, byte flags, short pointSourceID,
			int colorValue, double gpsTime, int rgbIntensity,
			int rgbRed, int rgbGreen, int rgbBlue, byte[] extraBytes) {

		// 座標変換が指定されている場合
		if (isTransformBlToXy) {
			// 平面直角座標系への変換
			boolean isOK = BL2XY.calcXYDegree(x, y, coordSystemNumber);
			// Input x and y are taken as longitude/latitude in degrees. If conversion fails, the
			// point is logged and dropped and does not count toward the output.
			if (!isOK) {
				ErrorLog.println("LASInsidePolygon0Action::processLasPoint fail coordSystemNumber="
						+ coordSystemNumber + " xx=" + x + " yy=" + y);
				return;
			}
			// The converted values are read from static fields of BL2XY right after the call,
			// before any other conversion can overwrite them.
			x = BL2XY.coordinateX;
			y = BL2XY.coordinateY;
		}

		// ポリゴン内判定
		boolean isIn = triPointTilePrivate.isInTriangle(x, y);

		// ポリゴン内を取り出す時
		if (isIn && isSaveInside) {
			// 保存用
		} else if (!isIn && !isSaveInside) {
			// 保存用
		} else {
			// 保存しない
			return;
		}

		// LASポイント
		LASPoint lasPoint = new LASPoint(lasHeader, x, y, z, intensity,
				returnInfo, classification, scanAngle, userData, flags,
				pointSourceID, colorValue, gpsTime, rgbIntensity, rgbRed,
				rgbGreen, rgbBlue, extraBytes);
		// Only points where isIn equals isSaveInside reach this point. For example, an inside
		// point is kept when isSaveInside is true and dropped when it is false. The stored point
		// uses the possibly converted x and y, so the output is in plane coordinates when
		// conversion is on, while z and all attributes pass through unchanged.
		arrayListLasPoint.add(lasPoint);
	}

	/**
	 * シェープファイルを開く
	 * 
	 * @param			double[]
	 *                  double[0]=面積
	 * @return LASポイント用ポリゴンTIN
	 */
	private TriPointTile openShpFile(double[] area) {

		// The area is reset first so that it reads 0 on every early return.
		area[0] = 0;

		// 範囲指定シェープファイル
		String viewScope1 = lasInsidePolygon0Dialog.getOpenShp();

		// 範囲指定シェープファイルが無い場合
		if (viewScope1 == null || viewScope1.length() == 0) {
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイルが指定されていません");
			return null;
		}

		File viewScopeShpFile = new File(viewScope1);

		// 範囲指定シェープファイルが存在しない場合
		if (!viewScopeShpFile.exists()) {
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「"
					+ viewScopeShpFile.getAbsolutePath() + "がありません");
			return null;
		}

		// SHPリード
		SHPReader shpReader = new SHPReader();

		String shpName = viewScopeShpFile.getAbsolutePath();
		String fileName = viewScopeShpFile.getName();

		// レイヤ名
		String[] layerNames = null;

		// ビューポイント
		Rect2d iniViewPoint = null;

		// No layer filter, no initial viewpoint and a full (not preview-only) read are requested.
		boolean isPreviewOnly = false;

		LandFrame parentFrame = appMediator.getLandFrame();

		// SHPリード
		SHPData shpData = shpReader.readShpFile(shpName, fileName, layerNames,
				iniViewPoint, landReport, isPreviewOnly, parentFrame);

		// キャンセルされた場合
		if (shpReader.isCanceled()) {
			// Cancellation is checked before the null result so that a cancelled read gets its own
			// message.
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + viewScopeShpFile.getAbsolutePath()
					+ "のリードがキャンセルされました");
			return null;
		}

		// エラー
		if (shpData == null) {
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + viewScopeShpFile.getAbsolutePath()
					+ "が開けません");
			return null;
		}

		// ポリゴンでない場合
		if (!shpData.isPolygon()) {
			// Only polygon shapefiles go on to TIN building; other shape types stop the run here.
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + viewScopeShpFile.getAbsolutePath()
					+ "はポリゴンではありません");
			return null;
		}

		// シェープファイルからTIN作成
		TriPointTile triPointTile = SHPTinUtil.createPolygonTin(shpData,
				landReport);
		if (triPointTile == null) {
			landReport.report(Reportable.WARNING, "範囲指定のシェープファイル「" + viewScopeShpFile.getAbsolutePath()
					+ "から判定用のデータ構造が作成できませんでした");
			return null;
		}

		// For a shapefile the area comes from the shape data. It is reported in square metres with
		// one decimal, e.g. 1234.56 prints as 1234.6.
		area[0] = shpData.getArea2D();

		landReport.report(Reportable.REPORT, "範囲指定シェープファイル " + viewScopeShpFile.getAbsolutePath()
				+ " 面積=" + Fmt.fmt(area[0], 1) + "㎡");

		return triPointTile;
	}

	/**
	 * DXFファイルを開く
	 * 
	 * @param					double[]
	 *                          double[0]=面積
	 * @param					CheckInfo
	 *                          チェック情報
	 * @return LASポイント用ポリゴンTIN
	 */
	private TriPointTile openDxfFile(double[] area, CheckInfo checkInfo) {

		area[0] = 0;

		// 範囲指定DXFファイル
		String viewScope1 = lasInsidePolygon0Dialog.getOpenDxf();

		// 範囲指定DXFファイルが無い場合
		if (viewScope1 == null || viewScope1.length() == 0) {
			landReport.report(Reportable.WARNING, "範囲指定のDXFファイルが指定されていません");
			return null;
		}

		File viewScopeDxfFile = new File(viewScope1);

		// 範囲指定DXFファイルが存在しない場合
		if (!viewScopeDxfFile.exists()) {
			landReport.report(Reportable.WARNING, "範囲指定のDXFファイル「"
					+ viewScopeDxfFile.getAbsolutePath() + "がありません");
			return null;
		}

		// DXFリード
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(viewScopeDxfFile, appMediator);
		if (dxfData == null) {
			// A DXF that cannot be read returns null here without a report from this method.
			return null;
		}

		// DXFからTIN作成
		TriPointTile triPointTile = DXFDataUtil.createTriPointTile(dxfData,
				null, checkInfo);
		// A null tile is reported as the DXF having no closed polyline.
		if (triPointTile == null) {
			landReport.report(Reportable.WARNING, "範囲指定のポリゴンのDXF "
					+ viewScopeDxfFile.getAbsolutePath() + "には閉じたポリライン"
					+ "がありません");
			return null;
		}

		// Unlike the shapefile path, the area here is taken from the tile itself and is not
		// reported.
		area[0] = triPointTile.getArea2D();

		return triPointTile;
	}
}
