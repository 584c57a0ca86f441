/*
 * Finds which LAS points each camera listed in a CSV can see and saves the result. For every
 * camera it keeps, in each cell of an azimuth-by-elevation grid, only the nearest point whose
 * distance from the camera lies between the near and far search ranges. The settings dialog must
 * be set up through processDialog or processDialogForBatch before process00 runs, because every
 * later step reads its values from that dialog. The chain process00 to process06 reads the CSV,
 * writes an optional DXF, adds check entries, then processes each LAS file. For each file and
 * camera it optionally writes a SHP polygon, a LAS file of the kept points and a PNG of the grid.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.image.ImageTrial;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LASから可視範囲のLAS
 * 
 *
 */
public class LASToVisibleRange0Action extends WelraTroAction
{

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "LASから可視範囲(CCTV)";

	/** SHPのIDのフィールド名 */
	private static final String FIELD_NAME_ID = "ID";

	/** 画像の背景色 */
	private static final int ARGB_BACKGROUND_WHITEE = 0x00FF_FFFF;

	/** 画像の水平線の色 */
	private static final int ARGB_HORIZONTAL_LINE = 0xFF00FFFF;

	/** パラメータを設定するダイアログ */
	private LASToVisibleRange0Dialog lasToVisibleRange0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param isAction    アクションの動作状態、有効ならtrue
	 * @param appMediator GeoCoach中継役、アプリケーションの処理を中継する
	 */
	public LASToVisibleRange0Action(boolean isAction, AppMediator appMediator)
	{
		super(MENU_NAME, isAction, appMediator);
	}

	/**
	 * ライセンスを確認する
	 */
	private void processCheckLicense()
	{
		// This only ever sets hasLicense to true and never clears it, so once a check passes the
		// flag stays set for the life of this action.
		if (AppOpt.isLicenseOK())
		{
			hasLicense = true;
		}
	}

	/**
	 * ダイアログを表示して、パラメータを設定する
	 * 
	 * @return パラメータをダイアログで設定できたらtrue
	 */
	@Override
	public boolean processDialog()
	{
		// The license check runs before the dialog, so an unlicensed user can cancel at the
		// confirmation prompt before any settings are shown.
		processCheckLicense();

		if (hasLicense == false)
		{
			String message = "ライセンスが設定されていないので、一部の情報を改変します";
			if (appMediator.showConfirmDialog(MENU_NAME, message) == false)
			{
				return false;
			}
		}

		String strClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred only once; later calls re-run initialize on the same
		// instance, so it keeps its window position between runs.
		if (lasToVisibleRange0Dialog == null)
		{
			lasToVisibleRange0Dialog = new LASToVisibleRange0Dialog(MENU_NAME, strClassName, null, appMediator);
			lasToVisibleRange0Dialog.initialize();
			lasToVisibleRange0Dialog.pack();
			lasToVisibleRange0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			lasToVisibleRange0Dialog.initialize();
		}
		lasToVisibleRange0Dialog.setVisible(true);
		// Returning false here stops the caller from running process00, so nothing is read or
		// written when the dialog is cancelled.
		if (lasToVisibleRange0Dialog.isOK() == false)
		{
			return false;
		}

		return true;
	}

	/**
	 * ファイルとフォルダの一括で使うダイアログ<br>
	 * 
	 * @param processFile 処理するファイル
	 */
	public void processDialogForBatch(File processFile, Reportable landReport0)
	{
		// Unlike processDialog, this neither asks for confirmation nor shows the dialog; it only
		// loads the settings for processFile so a batch can run without user input.
		processCheckLicense();

		String strClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (lasToVisibleRange0Dialog == null)
		{
			lasToVisibleRange0Dialog = new LASToVisibleRange0Dialog(MENU_NAME, strClassName, processFile, appMediator);
			lasToVisibleRange0Dialog.initialize();
			lasToVisibleRange0Dialog.pack();
			lasToVisibleRange0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// updateIni is called before initialize so that initialize sees the settings for the
			// new processFile.
			lasToVisibleRange0Dialog.updateIni(true, processFile);
			lasToVisibleRange0Dialog.initialize();
		}
	}

	/**
	 * 様々なクラスを組合せて目的とする処理を実行する
	 * <p>
	 * ライセンスによってアクションを変える
	 * 
	 * @param checkInfoOfPoint 座標リスト
	 * @param checkInfoLine    ポリライン、ポリゴンリスト
	 * @param rect             座標の範囲
	 */
	@Override
	public boolean process00(CheckInfo checkInfoOfPoint, CheckInfo checkInfoLine, Rect3d rect)
	{
		// Always returns true, even when a later step stops early after reporting a warning.
		process01(checkInfoOfPoint, checkInfoLine, rect);

		return true;
	}

	/**
	 * ライセンスがなければその旨を報告してから処理する
	 * 
	 * @param checkInfoOfPoint 座標リスト
	 * @param checkInfoLine    ポリライン、ポリゴンリスト
	 * @param rect             座標の範囲
	 */
	private void process01(CheckInfo checkInfoOfPoint, CheckInfo checkInfoLine, Rect3d rect)
	{
		// A missing license only adds a warning; processing continues, and hasLicense is later
		// passed to the writers.
		if (hasLicense == false)
		{
			String message = MENU_NAME + " - ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, message);
		}

		process02(checkInfoOfPoint, checkInfoLine, rect);

	}

	/**
	 * 指定されたCSVファイルを読み込み、
	 * 指定された内容でLASから可視範囲を取り出したデータを作成して、
	 * 画像として保存する
	 * 
	 * @param checkInfoOfPoint 座標リスト
	 * @param checkInfoLine    ポリライン、ポリゴンリスト
	 * @param rect             座標の範囲
	 */
	private void process02(CheckInfo checkInfoOfPoint, CheckInfo checkInfoLine, Rect3d rect)
	{
		// These values are only reported here; process06, the DXF writer and the check entries
		// each read them again from the dialog.
		double searchRange0 = lasToVisibleRange0Dialog.getSearchRangeNear();
		double searchRange1 = lasToVisibleRange0Dialog.getSearchRangeFar();
		landReport.report(Reportable.REPORT, "検索範囲、CCTVからLASのポイントまでの距離 = " + searchRange0 + " ～ " + searchRange1);

		int degreeSection = lasToVisibleRange0Dialog.getNumberOfCircleDivisions();
		landReport.report(Reportable.REPORT, "水平方向の視野角の分割数、出力画像の横のドット数 = " + degreeSection);

		boolean isHorizontal = lasToVisibleRange0Dialog.isInserHorizontalLine();
		landReport.report(Reportable.REPORT, "画像に水平な線を入れる = " + isHorizontal);

		// CSVファイル取り込み
		DataSetRow[] dataSetRow = processOpenCsv(true);
		// Null covers an empty CSV path, a missing or unreadable file, and a file with no valid
		// data rows; in all of these no output is produced.
		if (dataSetRow == null)
		{
			return;
		}

		// The DXF and the camera check entries are built once from this first CSV read, before any
		// LAS file is opened.
		processSaveDxf(dataSetRow);
		processCheckInfo(dataSetRow, checkInfoOfPoint);

		process03(checkInfoOfPoint, checkInfoLine, rect);

	}

	/**
	 * 指定されたCSVファイルを読み込み、
	 * 指定された内容でLASから可視範囲を取り出したデータを作成して、
	 * 画像として保存する
	 * 
	 * @param checkInfoOfPoint 座標リスト
	 * @param checkInfoLine    ポリライン、ポリゴンリスト
	 * @param rect             座標の範囲
	 */
	private void process03(CheckInfo checkInfoOfPoint, CheckInfo checkInfoLine, Rect3d rect)
	{
		String strOpenLas = lasToVisibleRange0Dialog.getOpenLas();
		// The LAS input is the only required path; it is treated as a folder or as a single file
		// depending on the dialog setting.
		if ((strOpenLas == null) || (strOpenLas.length() == 0))
		{
			landReport.report(Reportable.WARNING, "入力のLASが指定されていません");
			return;
		}

		File folderOfShpFile = null;
		String strSaveShpPolygon = lasToVisibleRange0Dialog.getSaveShpPolygon();
		// Each of the three output folders is optional, but a folder that is given and does not
		// exist stops the whole run before any LAS file is read.
		if ((strSaveShpPolygon != null) && (strSaveShpPolygon.length() > 0))
		{
			folderOfShpFile = new File(strSaveShpPolygon);
			if (folderOfShpFile.exists() == false)
			{
				landReport.report(Reportable.WARNING, folderOfShpFile.getAbsolutePath() + " フォルダがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "SHPの出力フォルダ = " + folderOfShpFile.getAbsolutePath());
		}

		File folderOfLasFile = null;
		String strSaveLas = lasToVisibleRange0Dialog.getSaveLas();
		if ((strSaveLas != null) && (strSaveLas.length() > 0))
		{
			folderOfLasFile = new File(strSaveLas);
			if (folderOfLasFile.exists() == false)
			{
				landReport.report(Reportable.WARNING, folderOfLasFile.getAbsolutePath() + " フォルダがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "LASの出力フォルダ = " + folderOfLasFile.getAbsolutePath());
		}

		File folderOfPngFile = null;
		String strSavePng = lasToVisibleRange0Dialog.getSavePng();
		if ((strSavePng != null) && (strSavePng.length() > 0))
		{
			folderOfPngFile = new File(strSavePng);
			if (folderOfPngFile.exists() == false)
			{
				landReport.report(Reportable.WARNING, folderOfPngFile.getAbsolutePath() + " フォルダがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "PNGの出力フォルダ = " + folderOfPngFile.getAbsolutePath());
		}

		// In folder mode every LAS file found is processed in turn with the same output folders.
		if (lasToVisibleRange0Dialog.isFileOrFolderFile() == false)
		{
			// フォルダから
			File folder = new File(strOpenLas);
			// A null result ends the run; the listing method does its own reporting.
			File[] fileLas = LASFileFilter.listLasFiles(folder, landReport);
			if (fileLas == null)
			{
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ = " + folder.getAbsolutePath());
			for (int i = 0; i < fileLas.length; i++)
			{
				// Progress text, e.g. the second of five files gives "2 / 5 a.las".
				measureString0 = (i + 1) + " / " + fileLas.length + " " + fileLas[i].getName();

				process04(fileLas[i], folderOfShpFile, folderOfLasFile, folderOfPngFile, checkInfoOfPoint, checkInfoLine, rect);
			}

			return;
		}

		// ファイルから
		File file = new File(strOpenLas);
		// In file mode the path must exist and must be a regular file, not a folder.
		if (file.exists() == false)
		{
			landReport.report(Reportable.WARNING, strOpenLas + " ファイルがありません");
			return;
		}

		if (file.isFile() == false)
		{
			landReport.report(Reportable.WARNING, strOpenLas + " ファイルではありません");
			return;
		}

		process04(file, folderOfShpFile, folderOfLasFile, folderOfPngFile, checkInfoOfPoint, checkInfoLine, rect);
	}

	/**
	 * 指定されたCSVファイルを読み込み、
	 * 指定された内容でLASから可視範囲を取り出したデータを作成して、
	 * 画像として保存する
	 * 
	 * @param fileLas
	 * @param folderOfShpFile
	 * @param folderOfLasFile
	 * @param folderOfPngFile
	 * @param checkInfoOfPoint
	 * @param checkInfoLine
	 * @param rect
	 */
	private void process04(File fileLas, final File folderOfShpFile, final File folderOfLasFile, final File folderOfPngFile,
			final CheckInfo checkInfoOfPoint, final CheckInfo checkInfoLine, final Rect3d rect)
	{
		// CSVファイル取り込み
		DataSetRow[] dataSetRow = processOpenCsv(false);
		// The CSV is read again for every LAS file so that each file starts with empty pixel
		// grids. Without this, nearest points kept from the previous file would stay in the grids
		// and appear in this file's output.
		if (dataSetRow == null)
		{
			return;
		}

		// LAS読み込み
		LASData lasData = LASReaderUtil.readLasFile(fileLas, null, landReport, false, appMediator.getLandFrame());
		// The whole LAS file is loaded into memory, and each camera then scans all of its points.
		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null)
		{
			ErrorLog.println("LASToVisibleRange0Action::process04 null lasPoint");
			return;
		}
		Chk.wrt("LASToVisibleRange0Action::process04 lasPoint.length = " + Fmt.insertComma(lasPoint.length));

		// Each camera gets its own grid, so the same LAS point can be kept by several cameras.
		for (int i = 0; i < dataSetRow.length; i++)
		{
			// LASを使ってデータを作成する
			process05(dataSetRow[i], fileLas, lasData, lasPoint, folderOfShpFile, folderOfLasFile, folderOfPngFile, checkInfoOfPoint, checkInfoLine);
		}
	}

	/**
	 * 指定されたCSVファイルを読み込み、
	 * 指定された内容でLASから可視範囲を取り出したデータを作成して、
	 * 画像として保存する
	 * 
	 * @param dataSetRow
	 * @param fileLas
	 * @param lasData
	 * @param lasPoint
	 * @param folderOfShpFile
	 * @param folderOfLasFile
	 * @param folderOfPngFile
	 * @param checkInfoOfPoint
	 * @param checkInfoLine
	 */
	private void process05(DataSetRow dataSetRow, File fileLas, LASData lasData, LASPoint[] lasPoint, final File folderOfShpFile,
			final File folderOfLasFile, final File folderOfPngFile, final CheckInfo checkInfoOfPoint, final CheckInfo checkInfoLine)
	{
		// 色の階調を調べる
		boolean is8bit = true;
		// The scan stops at the first point with any channel above 255. If none exceeds 255, the
		// colours are treated as 8-bit when the SHP and PNG outputs are drawn.
		for (int i = 0; i < lasPoint.length; i++)
		{
			int red = lasPoint[i].getR();
			int green = lasPoint[i].getG();
			int blue = lasPoint[i].getB();
			if ((red > 255) || (green > 255) || (blue > 255))
			{
				is8bit = false;
				break;
			}
		}

		// Fills this camera's grid; this must happen before getLasPoint below, which collects what
		// was filled.
		process06(dataSetRow, fileLas, lasData, lasPoint, checkInfoOfPoint, checkInfoLine);

		// Null means no point fell within the search range, so none of the three outputs is
		// written for this camera.
		LASPoint[] lasPointPhoto = dataSetRow.getLasPoint();
		if (lasPointPhoto == null)
		{
			landReport.report(Reportable.REPORT, "該当するLASのポイントがありません " + dataSetRow.nameCCTV);
			return;
		}

		// Output names join the LAS base name and the camera name, e.g. a.las and camera cam1 give
		// a_cam1.shp, a_cam1.las and a_cam1.png.
		String strNameFile = StringUtil.getBodyName(fileLas.getName()) + "_";
		String strName = strNameFile + dataSetRow.nameCCTV;

		if (folderOfShpFile != null)
		{
			processSaveShpPolygon(dataSetRow, is8bit, new File(folderOfShpFile, strName + ".shp"), checkInfoLine);
		}

		if (folderOfLasFile != null)
		{
			processSaveLas(lasData, lasPointPhoto, new File(folderOfLasFile, strName + ".las"));
		}

		if (folderOfPngFile != null)
		{
			processSavePng(dataSetRow, is8bit, new File(folderOfPngFile, strName + ".png"));
		}
	}

	/**
	 * CCTVからの距離が検索範囲内のLASポイントを、方向ごとの画素に振り分ける
	 * 
	 * @param dataSetRow
	 * @param fileLas
	 * @param lasData
	 * @param lasPoint
	 * @param checkInfoOfPoint
	 * @param checkInfoLine
	 */
	private void process06(DataSetRow dataSetRow, File fileLas, LASData lasData, LASPoint[] lasPoint, final CheckInfo checkInfoOfPoint,
			final CheckInfo checkInfoLine)
	{
		Chk.wrt("LASToVisibleRange0Action::process06 lasPoint.length = " + Fmt.insertComma(lasPoint.length));

		// CCTVを中心とする球の半径の二乗
		double r_in = lasToVisibleRange0Dialog.getSearchRangeNear();
		double r_out = lasToVisibleRange0Dialog.getSearchRangeFar();
		// Comparing squared distances avoids a square root for every point. E.g. with a near range
		// of 2 and a far range of 50 the limits are 4 and 2500, so a point at offset (3,4,0) with
		// 25 is kept.
		double r_in2 = r_in * r_in;
		double r_out2 = r_out * r_out;
		Point3d pointCCTV = dataSetRow.getPoint3dCCTV();
		int countNear = 0;
		int countFar = 0;
		int count0 = 0;
		for (int i = 0; i < lasPoint.length; i++)
		{
			double x = lasPoint[i].x;
			double y = lasPoint[i].y;
			double z = lasPoint[i].z;
			double dx = x - pointCCTV.x;
			double dy = y - pointCCTV.y;
			double dz = z - pointCCTV.z;
			double distance2 = dx * dx + dy * dy + dz * dz;

			// 内側より近いものと外側より遠いものを除外する
			if (distance2 < r_in2)
			{
				// Only points strictly nearer than the near range or strictly farther than the far
				// range are dropped, so a point exactly on either sphere is kept.
				countNear++;
				continue;
			}
			else if (distance2 > r_out2)
			{
				countFar++;
				continue;
			}

			// 角度の計算
			double degreesX = Math.atan2(dy, dx);
			// atan2 measures the angle counterclockwise from the +x axis, so the value lies
			// between -180 and 180 degrees; getDataSetPixel turns it into a column.
			degreesX = Math.toDegrees(degreesX);
			// Elevation above the horizontal plane, from -90 (straight down) to 90 (straight up).
			double degreesY = Math.atan2(dz, Math.sqrt(dx * dx + dy * dy));
			degreesY = Math.toDegrees(degreesY);

			// The cell keeps this point only if it is nearer than the point it already holds, so
			// each cell ends up with the nearest point in its direction.
			DataSetPixel dataSetPixel = dataSetRow.getDataSetPixel(degreesX, degreesY);
			dataSetPixel.update(lasPoint[i], distance2);
			count0++;
		}
		Chk.wrt("LASToVisibleRange0Action::process06 countNear = " + Fmt.insertComma(countNear));
		Chk.wrt("LASToVisibleRange0Action::process06 countFar = " + Fmt.insertComma(countFar));
		Chk.wrt("LASToVisibleRange0Action::process06 count0 = " + Fmt.insertComma(count0));
	}

	/**
	 * CSVファイルを読み込む
	 * 
	 * @return DataSetRow[] CSVファイルの内容
	 */
	private DataSetRow[] processOpenCsv(boolean isReport)
	{
		DataSetRow[] dataSetRow = null;

		String strCsv = lasToVisibleRange0Dialog.getOpenCsv();
		if ((strCsv == null) || (strCsv.length() == 0))
		{
			// An empty CSV path returns null without a warning, unlike a missing file.
			return null;
		}

		// CSVファイル取り込み
		File fileCsv = new File(strCsv);
		if (fileCsv.exists() == false)
		{
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "がありません");
			return null;
		}
		CSVData csvData = CSVData.readCsvFile(fileCsv, landReport);
		if (csvData == null)
		{
			return null;
		}
		int rows = csvData.getRowCount();

		ArrayList dataSetRowList = new ArrayList(rows);
		// Row 0 is skipped as the header, so data rows start at index 1.
		for (int row = 1; row < rows; row++)
		{
			String[] strArray = csvData.getString(row);
			// Rows with fewer than five columns or an empty first column are skipped silently
			// rather than reported.
			if ((strArray == null) || (strArray.length < 5))
			{
				// データ行ではない
				continue;
			}

			// データ行のIDのチェック
			if ((strArray[0] == null) || (strArray[0].length() == 0))
			{
				// データ行ではない
				continue;
			}

			// Column layout: 0 is an ID that only has to be non-empty, 1 is the camera name, and 2
			// to 4 are x, y and z.
			String nameCCTV = strArray[1];
			double x = StringUtil.parseDouble(strArray[2]);
			double y = StringUtil.parseDouble(strArray[3]);
			double z = StringUtil.parseDouble(strArray[4]);
			Point3d point3d = new Point3d(x, y, z);
			dataSetRowList.add(new DataSetRow(nameCCTV, point3d));
		}
		// If every row was skipped, this is reported and null is returned, so callers never
		// receive an empty array.
		if (dataSetRowList.isEmpty())
		{
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "には有効なレコードがありません");
			return null;
		}

		Object[] objectArray = dataSetRowList.toArray();
		dataSetRow = new DataSetRow[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetRow, 0, objectArray.length);
		Chk.wrt("LASToVisibleRange0Action::processOpenCsv dataSetRow.length = " + dataSetRow.length);
		// Only the first read, from process02, reports the opened file; the per-LAS re-reads in
		// process04 pass false to avoid repeating it.
		if (isReport)
		{
			landReport.reportOpen(fileCsv, "データ行の数=" + dataSetRow.length);
		}

		appMediator.showReportLastRow();
		return dataSetRow;
	}

	/**
	 * LASデータをファイルに保存する
	 * 
	 * @param lasData
	 * @param lasPoint
	 * @param file
	 */
	private void processSaveLas(LASData lasData, LASPoint[] lasPoint, File file)
	{
		// The source header is reused, so the output keeps the input's point format and variable
		// length records and holds only the points kept for one camera.
		if (file == null)
		{
			return;
		}

		LASHeader lasHeader = lasData.getLasHeader();
		byte[] generationSoftware = lasHeader.getGenerationSoftware0();
		long offsetToPointData = 0;
		byte[] valiableLengthRecord = null;
		long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
		valiableLengthRecord = lasHeader.getValiableLengthRecord();
		int pointDataFormatID = lasHeader.getPointDataFormatID1();
		int intValue = new LASWriter().saveLasFile1(lasHeader, lasPoint, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID,
				valiableLengthRecord, file, hasLicense, this);
		// The saved file is reported only when the writer returns a positive point count.
		if (intValue > 0)
		{
			landReport.reportSave(file, "点数=" + Fmt.insertComma(intValue));
		}

		appMediator.showReportLastRow();
	}

	/**
	 * 可視範囲を画像にしてPNGファイルに保存する
	 * 
	 * @param dataSetRow
	 * @param is8bit
	 * @param file
	 */
	private void processSavePng(DataSetRow dataSetRow, boolean is8bit, File file)
	{
		boolean isHorizontal = lasToVisibleRange0Dialog.isInserHorizontalLine();
		DataSetPixel[][] dataSetPixel = dataSetRow.dataSetPixel;
		// Width is the number of azimuth columns and height the number of elevation rows, e.g. 360
		// by 180 with one division per degree.
		int width = dataSetRow.dataSetPixel.length;
		int height = dataSetRow.dataSetPixel[0].length;
		if (isHorizontal)
		{
			// 水平線の分を余計に作成
			height++;
		}
		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// The background has alpha 0, so cells without a point are transparent in the PNG.
				bufferedImage.setRGB(x, y, ARGB_BACKGROUND_WHITEE);
			}
		}

		// 水平線を入れる
		int horizontal = height / 2;
		// With one division per degree and the line enabled, height is 181 and the line is drawn
		// on row 90.
		if (isHorizontal)
		{
			for (int x = 0; x < width; x++)
			{
				bufferedImage.setRGB(x, horizontal, ARGB_HORIZONTAL_LINE);
			}
		}

		for (int i = 0; i < dataSetPixel.length; i++)
		{
			for (int j = 0; j < dataSetPixel[i].length; j++)
			{
				LASPoint lasPoint = dataSetPixel[i][j].getLasPoint();
				if (lasPoint == null)
				{
					continue;
				}

				// Rows are flipped so that up is at the top: elevation row 0 (straight down) goes
				// to the bottom row. With the line on, rows 0 to 89 land on image rows 180 to 91,
				// and rows 90 to 179 are moved up by one to 89 to 0, which leaves row 90 for the
				// line.
				int y = height - j - 1;
				if (isHorizontal && (y <= horizontal))
				{
					// 水平な線より上側は1ドット分上にずらす
					y--;
				}
				// Column i is the azimuth index, so north is at the left edge and angles grow
				// clockwise to the right.
				bufferedImage.setRGB(i, y, lasPoint.getRGB(is8bit));
			}
		}

		// Draws trial text when there is no license.
		ImageTrial.drawStringTrial(bufferedImage, hasLicense);

		// 画像の保存
		ImageUtil.saveImageFile(bufferedImage, file, landReport);
	}

	/**
	 * CCTVからの水平方向のポイントでポリゴンを作成してSHPファイルに保存する
	 * 
	 * @param dataSetRow
	 * @param is8bit
	 * @param file
	 * @param checkInfoLine
	 */
	private void processSaveShpPolygon(DataSetRow dataSetRow, boolean is8bit, File file, final CheckInfo checkInfoLine)
	{
		String nameCCTV = dataSetRow.getNameCCTV();
		DataSetPixel[][] dataSetPixel = dataSetRow.dataSetPixel;

		// SHPポリゴンを作成する
		int middle = dataSetPixel[0].length / 2;
		// middle is the row starting at 0 degrees of elevation and middleNext the row above it,
		// e.g. rows 90 and 91 with one division per degree.
		int middleNext = middle + 1;
		Polyline3d polyline3d = new Polyline3d(dataSetPixel.length);
		LASPoint lasPointFirst = null;
		for (int i = 0; i < dataSetPixel.length; i++)
		{
			// 水平線もしくは一つ上の点を採用する
			LASPoint lasPointMiddle = dataSetPixel[i][middle].getLasPoint();
			LASPoint lasPointMiddleNext = dataSetPixel[i][middleNext].getLasPoint();
			LASPoint lasPointR;
			// When both rows have a point, the one nearer to the camera is used; ties go to the
			// horizontal row.
			if ((lasPointMiddle != null) && (lasPointMiddleNext != null))
			{
				// どちらか近い方
				if (dataSetPixel[i][middle].getDdistance2Nearest() <= dataSetPixel[i][middleNext].getDdistance2Nearest())
				{
					// 水平線をとる
					lasPointR = lasPointMiddle;
				}
				else
				{
					lasPointR = lasPointMiddleNext;
				}
			}
			else if (lasPointMiddle != null)
			{
				// 水平線をとる
				lasPointR = lasPointMiddle;
			}
			else if (lasPointMiddleNext != null)
			{
				lasPointR = lasPointMiddleNext;
			}
			else
			{
				// 両者ともに点がない
				continue;
			}

			polyline3d.add(lasPointR);
			// The first vertex is saved so the ring can be closed at the end.
			if (lasPointFirst == null)
			{
				lasPointFirst = lasPointR;
			}

		}

		// No column had a point in either row, so no polygon is written.
		if (lasPointFirst == null)
		{
			landReport.report(Reportable.WARNING, "CCTVからの水平面状にポイントがありません 名称 = " + nameCCTV);
			return;
		}

		// 最後をふさぐ
		if (polyline3d.size() < 3)
		{
			landReport.report(Reportable.WARNING, "CCTVからの水平面状にポイントが" + polyline3d.size() + "です、名称 = " + nameCCTV);
			return;
		}
		// Repeats the first vertex to close the ring; at least three vertices are required before
		// this.
		polyline3d.add(lasPointFirst);

		// 検査情報に追加
		Polyline3d polyline3dChecked = (Polyline3d) polyline3d.clone();
		// A clone goes to the check list, while the original polyline goes into the SHP record.
		Point3d point3dSelected = polyline3dChecked.getFirstPoint();
		String title = nameCCTV + " 水平";
		// consecutiveConfirm is incremented and never reset here, so check-line numbers keep
		// rising across cameras and LAS files.
		checkInfoLine.addInfo(++consecutiveConfirm, title, polyline3dChecked, point3dSelected, polyline3dChecked);

		// The attribute table has a single numeric ID field, 9 digits wide with no decimals.
		String[] fieldName = new String[1];
		char[] fieldType = new char[1];
		int[] fieldSize = new int[1];
		int[] fieldDecimal = new int[1];
		int[] fieldOption0 = null;
		int[] fieldOption1 = null;

		int field = 0;

		// ID
		fieldName[field] = FIELD_NAME_ID;
		fieldType[field] = 'N';
		fieldSize[field] = 9;
		fieldDecimal[field] = 0;
		field++;

		String shpFileName = file.getName();
		String shpFilePath = file.getAbsolutePath();
		// 15はポリゴンのシェープタイプ
		SHPData shpData = new SHPData(15, shpFileName, shpFilePath, fieldName, fieldType, fieldSize, fieldDecimal,
				fieldOption0, fieldOption1, landReport);
		// 15 is the shapefile PolygonZ type.
		shpData.setEditable();

		int id = 1;

		// Each file holds exactly one record, the horizontal ring of one camera, with ID 1.
		SHPRecord shpRecord = shpData.createNewRecord();

		shpRecord.setAttributeInt(FIELD_NAME_ID, id++);
		shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
		shpData.addRecord(shpRecord);

		// Without a license the SHP is written with a watermark.
		boolean usesWatermark = (hasLicense == false);
		SHPWriteUtil.writeShpFile(shpData, file, landReport,
				"ポリゴン数=" + 1, usesWatermark);
	}

	/**
	 * CCTVの座標と検索範囲の円をDXFファイルに保存する
	 * 
	 * @param dataSetRow
	 */
	private void processSaveDxf(DataSetRow[] dataSetRow)
	{
		// The DXF is optional; an empty path skips it.
		String strDxf = lasToVisibleRange0Dialog.getSaveDxf();
		if ((strDxf == null) || (strDxf.length() == 0))
		{
			return;
		}

		// ".dxf" is appended only when the path does not already end with that extension.
		if (StringUtil.isSameExtension(strDxf, "dxf") == false)
		{
			strDxf = strDxf + ".dxf";
		}
		File fileDxf = new File(strDxf);
		DXFData dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());

		double radius0 = lasToVisibleRange0Dialog.getSearchRangeNear();
		double radius1 = lasToVisibleRange0Dialog.getSearchRangeFar();
		// One layer per camera, named after it, holding the camera point and the near and far
		// circles, all at the camera's z.
		for (int i = 0; i < dataSetRow.length; i++)
		{
			Point3d point3dCCTV = dataSetRow[i].point3dCcvt;

			// 座標を追加
			String layer = dataSetRow[i].nameCCTV;
			// 7 is the DXF colour index given to each camera layer.
			dxfData.addLayer(layer, 7, 0);
			dxfData.addPoint(point3dCCTV.x, point3dCCTV.y, point3dCCTV.z, layer);

			DXFColorTable dxfColorTable = null;
			// In DXF, colour 256 means BYLAYER, so the circles take the layer colour.
			int adi = 256;
			dxfData.addCircle(point3dCCTV.x, point3dCCTV.y, point3dCCTV.z, radius0, layer, adi, dxfColorTable);
			dxfData.addCircle(point3dCCTV.x, point3dCCTV.y, point3dCCTV.z, radius1, layer, adi, dxfColorTable);
		}

		// The file is written only when at least one entity was added; the reported layer count is
		// the number of CSV rows.
		if (dxfData.hasEntity())
		{
			dxfData.updateDataRect();

			ArrayList[][] arrayListViewOption = null;
			boolean usesWatermark = hasLicense == false;
			LandReport reportable = appMediator.getLandReport();
			if (dxfData.writeToFile(fileDxf.getAbsolutePath(), arrayListViewOption, usesWatermark, reportable))
			{
				reportable.reportSave(fileDxf, "レイヤの数=" + dataSetRow.length);
			}
		}
	}

	/**
	 * CCTVの座標と検索範囲の円を検査情報に追加する
	 * 
	 * @param dataSetRow
	 * @param checkInfoPoint
	 */
	private void processCheckInfo(DataSetRow[] dataSetRow, final CheckInfo checkInfoPoint)
	{
		double radius0 = lasToVisibleRange0Dialog.getSearchRangeNear();
		double radius1 = lasToVisibleRange0Dialog.getSearchRangeFar();
		// Numbering restarts at 1 for each run, and the point and both circles of one camera share
		// the same number.
		consecutiveChecked = 0;

		for (int i = 0; i < dataSetRow.length; i++)
		{
			consecutiveChecked++;
			// A new point is created for the check entry rather than passing the camera's own
			// point object.
			Point3d point3d = new Point3d(dataSetRow[i].point3dCcvt.x, dataSetRow[i].point3dCcvt.y, dataSetRow[i].point3dCcvt.z);

			String str = "名称=" + dataSetRow[i].nameCCTV;
			str = str + " CSVで指定された座標";
			checkInfoPoint.addInfo(consecutiveChecked, str, point3d, point3d);

			// Circle2d works in the xy plane, so each circle is turned into a polyline at the
			// camera's z.
			Circle2d circle2d = new Circle2d(dataSetRow[i].point3dCcvt.x, dataSetRow[i].point3dCcvt.y, radius0);
			Polyline3d polyline3d = circle2d.createPolyline3d(dataSetRow[i].point3dCcvt.z);
			str = "名称=" + dataSetRow[i].nameCCTV;
			str = str + " CSVで指定された座標からの検索範囲の円（内側）";
			checkInfoPoint.addInfo(consecutiveChecked, str, point3d, point3d, polyline3d);

			circle2d = new Circle2d(dataSetRow[i].point3dCcvt.x, dataSetRow[i].point3dCcvt.y, radius1);
			polyline3d = circle2d.createPolyline3d(dataSetRow[i].point3dCcvt.z);
			str = "名称=" + dataSetRow[i].nameCCTV;
			str = str + " CSVで指定された座標からの検索範囲の円（外側）";
			checkInfoPoint.addInfo(consecutiveChecked, str, point3d, point3d, polyline3d);
		}
	}

	/**
	 * CCTVごとのデータ、方向ごとの画素を持つ
	 */
	private class DataSetRow
	{
		/** 固定値 */
		private final String nameCCTV;

		/** 固定値 */
		private final Point3d point3dCcvt;

		/** 固定値 */
		private final DataSetPixel[][] dataSetPixel;

		/**
		 * コンストラクタ
		 * 
		 * @param nameCCTV
		 * @param point3dCcvt
		 */
		DataSetRow(String nameCCTV, Point3d point3dCcvt)
		{
			// Every row gets its own grid, allocated as soon as the CSV is read.
			this.nameCCTV = nameCCTV;
			this.point3dCcvt = point3dCcvt;

			int degree = 360;
			int degreeSection = lasToVisibleRange0Dialog.getNumberOfDegreeDivisions();
			// The grid size is 360 times the division count by 180 times it. E.g. 2 divisions give
			// 720 by 360, which is 259,200 cell objects per camera, allocated again on every CSV
			// read.
			int xNumberArray = degree * degreeSection;
			int yNumberArray = 180 * degreeSection;
			dataSetPixel = new DataSetPixel[xNumberArray][];
			for (int x = 0; x < dataSetPixel.length; x++)
			{
				dataSetPixel[x] = new DataSetPixel[yNumberArray];
				for (int y = 0; y < dataSetPixel[x].length; y++)
				{
					// Every cell is created up front, so getDataSetPixel and the writers never
					// find a null cell.
					dataSetPixel[x][y] = new DataSetPixel();
				}
			}
		}

		/**
		 * 
		 * @return
		 */
		String getNameCCTV()
		{
			return nameCCTV;
		}

		/**
		 * CCTVの座標を返す
		 * 
		 * @return Point3d CCTVの座標
		 */
		Point3d getPoint3dCCTV()
		{
			return point3dCcvt;
		}

		/**
		 * 
		 * @param degreeX
		 * @param degreeY
		 * @return
		 */
		DataSetPixel getDataSetPixel(double degreeX, double degreeY)
		{
			// Xの座標
			degreeX = 90.0 - degreeX;
			// Turns the counterclockwise angle from +x into an azimuth clockwise from +y: east (0)
			// becomes 90, north (90) becomes 0, and west (180) becomes -90, which wraps to 270.
			if (degreeX > 360.0)
			{
				degreeX -= 360.0;
			}
			if (degreeX < 0)
			{
				degreeX += 360;
			}
			int degreeSection = lasToVisibleRange0Dialog.getNumberOfDegreeDivisions();
			// Truncation puts each angle in its cell, e.g. 45.7 degrees with 2 divisions gives
			// index 91. The wrap checks below keep the index within the columns.
			int xIndex = (int) (degreeX * degreeSection);
			if (xIndex >= dataSetPixel.length)
			{
				xIndex -= dataSetPixel.length;
			}
			if (xIndex < 0)
			{
				xIndex += dataSetPixel.length;
			}

			// Yの座標
			if (degreeY > 90.0)
			{
				// Elevation is clamped to -90 to 90 before it is turned into a row index.
				degreeY = 90.0;
			}
			if (degreeY < -90.0)
			{
				degreeY = -90.0;
			}
			// Shifting by 90 puts straight down at row 0, e.g. elevation 0 with 1 division gives
			// row 90.
			int yIndex = (int) ((degreeY + 90.0) * degreeSection);
			// Straight up (90) would give an index one past the end, so it is clamped to the top
			// row.
			if (yIndex >= dataSetPixel[xIndex].length)
			{
				yIndex = dataSetPixel[xIndex].length - 1;
			}
			if (yIndex < 0)
			{
				yIndex = 0;
			}

			return dataSetPixel[xIndex][yIndex];
		}

		/**
		 * 
		 * @return
		 */
		LASPoint[] getLasPoint()
		{
			// Collects the kept points column by column, so the output follows azimuth order and
			// then elevation. Each LAS point updates only one cell of this grid, so no point
			// appears twice.
			ArrayList lasPoint = new ArrayList(dataSetPixel.length * dataSetPixel[0].length);
			for (int i = 0; i < dataSetPixel.length; i++)
			{
				for (int j = 0; j < dataSetPixel[i].length; j++)
				{
					LASPoint lasPoint1 = dataSetPixel[i][j].getLasPoint();
					if (lasPoint1 != null)
					{
						lasPoint.add(lasPoint1);
					}
				}
			}
			// Returns null rather than an empty array when no cell holds a point, and process05
			// relies on this to skip the camera.
			if (lasPoint.isEmpty())
			{
				Chk.wrt("LASToVisibleRange0Action::DataSetRow::getLasPoint return null");
				return null;
			}

			return LASPointUtil.systemArraycopy(lasPoint);
		}
	}

	/**
	 * 画素ごとに最も近いLASポイントを持つ
	 */
	private class DataSetPixel
	{
		/** 座標の距離の二乗値、初期値は最大値 */
		private double distance2Nearest = Double.MAX_VALUE;

		/** 最初はnull */
		private LASPoint lasPointNearest = null;

		/**
		 * より近ければ距離とLASポイントを更新する
		 * 
		 * @param lasPoint
		 * @param distance2
		 */
		void update(LASPoint lasPoint, double distance2)
		{
			// The comparison is strict, so on equal distances the point seen first is kept. The
			// initial Double.MAX_VALUE lets any finite first distance win.
			if (distance2 < distance2Nearest)
			{
				distance2Nearest = distance2;
				lasPointNearest = lasPoint;
			}
		}

		/**
		 * 座標の距離の二乗値を返す
		 * 
		 * @return double 座標の距離の二乗値
		 */
		double getDdistance2Nearest()
		{
			// Stays Double.MAX_VALUE while the cell is empty, which is why processSaveShpPolygon
			// checks for a null point before comparing distances.
			return distance2Nearest;
		}

		/**
		 * 近い方のLASポイントを返す
		 * 
		 * @return LASPoint 近い方のLASポイント
		 */
		LASPoint getLasPoint()
		{
			return lasPointNearest;
		}
	}

}
