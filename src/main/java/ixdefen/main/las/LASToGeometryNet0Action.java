/*
 * Builds unrolled tunnel-wall images, and optionally LAS and DXF files, from a LAS point cloud and
 * a CSV of 3D line segments. The dialog supplies every setting, and process00 runs process01
 * through process06 as a chain. That chain first reads the CSV into DataSetRow objects and writes
 * a DXF and check entries, then, for each LAS file, re-reads the CSV and sweeps every point into
 * fresh grids. Each DataSetRow holds one DataSetSection per station along its segment, and each
 * section holds one DataSetPixel per angular slice, keeping the point nearest the station.
 * numberOfCircleDivison_private must be set in process01 before any grid is built, because
 * DataSetSection sizes its array from it.
 */
package ixdefen.main.las;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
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
import ixdefen.geometry.BaryCenter;
import ixdefen.geometry.Circle3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector2d;

public class LASToGeometryNet0Action extends WelraTroAction
{

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the superclass menu name, the dialog title and the prefix of confirmation messages.
	 */
	private static final String MENU_NAME = "LASから展開図(トンネル)";

	/**
	 * Upper bound on the number of stations in a row, which is also the width in pixels of every
	 * PNG written for that row.
	 */
	private static final int IMAGE_SIZE_MAX_20000 = 20000;
	/**
	 * Alpha is 0, so pixels of the L, R and S images that receive no point stay fully transparent.
	 */
	private static final int ARGB_BACKGROUND_WHITEE = 0x00ffffff;
	/**
	 * Opaque background of the intensity image, so empty slices stand out from dark intensities.
	 */
	private static final int ARGB_BACKGROUND_CYAN = 0xff00ffff;
	/**
	 * Opaque black written to the silhouette image wherever a slice holds a point.
	 */
	private static final int ARGB_SILHOOETTE = 0xff000000;

	/**
	 * Number of check circles drawn per segment, at fractions 0.0, 0.1, … 1.0 of its length, so
	 * both ends are included.
	 */
	private static final int COUNT_VERTICAL_CIRCLE_11 = 11;

	/**
	 * Copied from the dialog in process01; DataSetSection uses it as the pixel count per section
	 * and process06 uses it to turn an angle into a slice index, so both must see the same value.
	 */
	private int numberOfCircleDivison_private;

	/**
	 * Created on the first call of either dialog method and reused afterwards; later calls only
	 * re-run initialize.
	 */
	private LASToGeometryNet0Dialog lasToGeometryNet0Dialog;

	public LASToGeometryNet0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);

	}

	/**
	 * Can only raise hasLicense to true; it never clears a license given to the constructor.
	 */
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK())
		{
			this.hasLicense = true;
		}
	}

	/**
	 * Without a license the user must accept a warning first, and cancelling it returns false
	 * before any dialog is shown. The dialog is built, packed and centred once, then only
	 * re-initialised on later calls; the result is whether the user confirmed it.
	 */
	@Override
	public boolean processDialog()
	{
		processCheckLicense();

		if (!this.hasLicense)
		{
			boolean go = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");

			if (!go)
				return false;
		}

		String currentDir = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (lasToGeometryNet0Dialog == null)
		{
			lasToGeometryNet0Dialog = new LASToGeometryNet0Dialog(MENU_NAME, currentDir, null, appMediator);

			lasToGeometryNet0Dialog.initialize();

			lasToGeometryNet0Dialog.pack();
			lasToGeometryNet0Dialog.setLocationToCenter(landFrame);
		} else
		{
			lasToGeometryNet0Dialog.initialize();
		}
		lasToGeometryNet0Dialog.setVisible(true);

		if (!lasToGeometryNet0Dialog.isOK())
		{
			return false;
		}

		return true;
	}

	/**
	 * Batch variant: no confirmation and no visible dialog. A new dialog is built from iniFile, or
	 * an existing one reloads iniFile through updateIni before initialize, so later getters return
	 * the batch settings.
	 */
	public void processDialogForBatch(File iniFile, Reportable batchReport)
	{
		processCheckLicense();

		String currentDir = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (lasToGeometryNet0Dialog == null)
		{
			lasToGeometryNet0Dialog = new LASToGeometryNet0Dialog(MENU_NAME, currentDir, iniFile, appMediator);

			lasToGeometryNet0Dialog.initialize();

			lasToGeometryNet0Dialog.pack();
			lasToGeometryNet0Dialog.setLocationToCenter(landFrame);

		} else
		{

			lasToGeometryNet0Dialog.updateIni(true, iniFile);

			lasToGeometryNet0Dialog.initialize();
		}
	}

	/**
	 * Always returns true, even when a later step stops early with a warning.
	 */
	@Override
	public boolean process00(CheckInfo checkinfo, CheckInfo checkinfoIn, Rect3d modelRect3d)
	{
		process01(checkinfo, checkinfoIn, modelRect3d);

		return true;
	}

	/**
	 * Warns but continues when unlicensed; the license flag is later passed to the writers and
	 * image overlay. Copying the division count here is what makes later grid construction in
	 * processOpenCsv use the current dialog value.
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkinfoIn, Rect3d modelRect3d)
	{
		if (!this.hasLicense)
		{
			String message = menuName + " - " + "ライセンスが設定されていません";
			landReport.report(Reportable.WARNING, message);
		}

		numberOfCircleDivison_private = lasToGeometryNet0Dialog.getNumberOfCircleDivisions();
		process02(checkInfo, checkinfoIn, modelRect3d);
	}

	/**
	 * The settings read here are only echoed to the report; later steps read them again from the
	 * dialog.
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkinfoIn, Rect3d modelRect3d)
	{
		// 標高のオフセット、地上からのカメラ・目の高さ、単位はメートル
		double elevationOffsetGround = lasToGeometryNet0Dialog.getElevationOffset();
		String message = "標高のオフセット、地上からのカメラ・目の高さ、単位はメートル = " + Fmt.fmt(elevationOffsetGround, 3);
		landReport.report(Reportable.REPORT, message);

		// 円の分割数、出力画像の縦の解像度
		int numberOfCircleDivison = lasToGeometryNet0Dialog.getNumberOfCircleDivisions();
		message = "円の分割数、出力画像の縦の解像度 = " + numberOfCircleDivison;
		landReport.report(Reportable.REPORT, message);

		// 検索範囲、線分からLASのポイントまでの最大距離、単位はメートル
		double searchRange = lasToGeometryNet0Dialog.getSearchRange();
		message = "検索範囲、線分からLASのポイントまでの最大距離、単位はメートル = " + Fmt.fmt(searchRange, 3);
		landReport.report(Reportable.REPORT, message);

		// 線分上でのサンプリングの間隔、単位はメートル
		double verticalSamplingPitch = lasToGeometryNet0Dialog.getSamplingPitch();
		message = "CSVで指定された線分上でのサンプリングの間隔、単位はメートル = " + Fmt.fmt(verticalSamplingPitch, 3);
		landReport.report(Reportable.REPORT, message);

		// 画像の中央、縦方向の開始位置
		boolean isImageCenterUpper = lasToGeometryNet0Dialog.isImageCenterUpper();
		boolean isImageCenterLower = lasToGeometryNet0Dialog.isImageCenterLower();

		message = "画像の中央 : トンネルの上側 = " + isImageCenterUpper;
		this.landReport.report(Reportable.REPORT, message);
		message = "画像の中央 : トンネルの下側 = " + isImageCenterLower;
		this.landReport.report(Reportable.REPORT, message);


		// This first CSV read reports its rows and feeds only the DXF and the check entries;
		// process04 reads the CSV again for the grids.
		DataSetRow[] dataSetRow = processOpenCsv(true);
		if (dataSetRow == null)
			return;

		processSaveDxf(dataSetRow, checkInfo);

		processCheckInfo(dataSetRow, checkInfo);

		process03(checkInfo, checkinfoIn, modelRect3d);
	}

	/**
	 * Stops with a warning if no input LAS is given. Each output folder is optional, but one that
	 * is named yet missing stops the whole run before any LAS is read.
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkinfoIn, Rect3d modelRect3d)
	{
		String openLas = lasToGeometryNet0Dialog.getOpenLas();

		if (openLas == null || openLas.length() == 0)
		{
			String message = "入力のLASが指定されていません";
			landReport.report(Reportable.WARNING, message);
			return;
		}

		File saveLasFolder = null;
		{
			// 出力のLASフォルダ名または空
			String saveLas = lasToGeometryNet0Dialog.getSaveLas();

			if (saveLas != null && saveLas.length() > 0)
			{
				saveLasFolder = new File(saveLas);
				if (!saveLasFolder.exists())
				{
					String message = saveLasFolder.getAbsolutePath() + " フォルダがありません";
					landReport.report(Reportable.WARNING, message);

					return;
				}

				String message = "LASの出力フォルダ = " + saveLasFolder.getAbsolutePath();
				landReport.report(Reportable.REPORT, message);
			}
		}

		File savePngFolder = null;
		{
			// 出力のPNGフォルダ名または空
			String savePng = lasToGeometryNet0Dialog.getSavePng();

			if (savePng != null && savePng.length() > 0)
			{
				savePngFolder = new File(savePng);
				if (!savePngFolder.exists())
				{
					String message = savePngFolder.getAbsolutePath() + " フォルダがありません";
					landReport.report(Reportable.WARNING, message);

					return;
				}

				String message = "PNGの出力フォルダ = " + savePngFolder.getAbsolutePath();
				landReport.report(Reportable.REPORT, message);
			}
		}

		// 入力のLASフォルダ名またはLASファイル名
		// isFileOrFolderFile() は、ファイルなら true、フォルダなら false
		boolean isFileOrFolderFile = lasToGeometryNet0Dialog.isFileOrFolderFile();
		// Folder mode runs process04 for each file LASFileFilter returns; file mode first checks
		// that the path exists and is a regular file.
		if (!isFileOrFolderFile)
		{
			// フォルダ 指定

			File lasFolder = new File(openLas);
			File[] fileLasArray = LASFileFilter.listLasFiles(lasFolder, landReport);
			if (fileLasArray == null)
				return;

			String message = "入力フォルダ = " + lasFolder.getAbsolutePath();
			landReport.report(Reportable.REPORT, message);
			for (int ii = 0; ii < fileLasArray.length; ii++)
			{
				// Progress text of the form "2 / 5 name.las" for the current file.
				measureString0 = (ii + 1) + " / " + fileLasArray.length + " " + fileLasArray[ii].getName();
				process04(fileLasArray[ii], saveLasFolder, savePngFolder, checkInfo, checkinfoIn, modelRect3d);
			}
		} else
		{
			// ファイル 指定

			File lasFile = new File(openLas);
			if (!lasFile.exists())
			{
				String message = openLas + " ファイルがありません";
				landReport.report(Reportable.WARNING, message);
				return;
			}

			if (!lasFile.isFile())
			{
				String message = openLas + " ファイルではありません";
				landReport.report(Reportable.WARNING, message);
				return;
			}

			process04(lasFile, saveLasFolder, savePngFolder, checkInfo, checkinfoIn, modelRect3d);
		}

	}

	/**
	 * Processes one LAS file against every CSV segment. A null point array is logged and skipped,
	 * and a file whose header has no RGB gets an ATTENTION entry and produces no output.
	 */
	private void process04(File lasFile, File saveLasFolder, File savePngFolder, CheckInfo checkInfo, CheckInfo checkinfoIn, Rect3d modelRect3d)
	{
		// Reading the CSV again gives fresh DataSetPixel grids for this file; reusing the grids
		// would keep nearest points from a previously processed file, since a pixel only accepts
		// closer points.
		DataSetRow[] dataSetRow = processOpenCsv(false);
		if (dataSetRow == null)
			return;


		{
			LASData lasData = LASReaderUtil.readLasFile(lasFile, null, landReport, false, appMediator.getLandFrame());

			LASPoint[] lasPointAll = lasData.getLasPoint();

			if (lasPointAll == null)
			{
				ErrorLog.println("LASToGeometryNet0Action::process04 null lasPoint");
				return;
			}
			Chk.wrt("LASToGeometryNet0Action::process04 lasPoint.length = " + Fmt.insertComma(lasPointAll.length));

			LASHeader lasHeader = lasData.getLasHeader();
			boolean pointDataFormatIDOK = lasHeader.hasRGB();
			if (!pointDataFormatIDOK)
			{
				String message = lasFile.getAbsolutePath() + " RGBが定義されていません";
				landReport.report(Reportable.ATTENTION, message);
				return;
			}

			for (int ii = 0; ii < dataSetRow.length; ii++)
			{
				process05(dataSetRow[ii], lasFile, lasData, lasPointAll, saveLasFolder, savePngFolder, checkInfo, checkinfoIn);
			}
		}
	}

	private void process05(DataSetRow dataSetRow, File oriLas, LASData oriLasData, LASPoint[] lasPointAll, File saveLasFolder, File savePngFolder, CheckInfo checkInfo, CheckInfo checkinfoIn)
	{
		// Stays true only if every point has R, G and B all at most 255; getRGB is told this so it
		// can handle colour stored in 8-bit or wider ranges.
		boolean isMinMax255 = true;
		for (int ii = 0; ii < lasPointAll.length; ii++)
		{
			int r = lasPointAll[ii].getR();
			int g = lasPointAll[ii].getG();
			int b = lasPointAll[ii].getB();
			if (r > 255 || g > 255 || b > 255)
			{
				isMinMax255 = false;
				break;
			}
		}

		// Progress counters inherited from the base action: total and current station of this row.
		measureCountAll = dataSetRow.countStation;
		for (int ii = 0; ii < dataSetRow.countStation; ii++)
		{
			measureString1 = oriLas.getName() + " " + dataSetRow.segmentName + " " + (ii) + " / " + dataSetRow.countStation;
			measureCountCurrent = ii;
			// Fills one station's slices from the whole point array, so the cost is stations times
			// points per row.
			Point3d station = dataSetRow.getStation(ii);
			process06(dataSetRow, dataSetRow.dataSetSection[ii], station, oriLas, oriLasData, lasPointAll, checkInfo, checkinfoIn);
		}

		ArrayList<LASPoint> arrayListLasPoint = new ArrayList<LASPoint>(1000000);

		// Walks stations in order and slices in order within each, so the output LAS lists points
		// by station and then by angle.
		dataSetRow.gatherLasPoint(arrayListLasPoint);
		
		int nnn = arrayListLasPoint.size();
		Chk.wrt("LASToGeometryNet0Action::process05 arrayListLasPoint.size = " + Fmt.insertComma(nnn));
		// A row with no point near any station is reported and gets neither LAS nor PNG output.
		if (nnn==0)
		{
			String message = "該当するLASのポイントがありません " + dataSetRow.segmentName;
			landReport.report(Reportable.REPORT, message);
			return;
		}


		LASPoint[] lasPoint = LASPointUtil.systemArraycopy(arrayListLasPoint);

		// Output names join the LAS body name, an underscore and the segment name, e.g. body "a"
		// and segment "S1" give a_S1.las and a_S1_L.png; rows with the same segment name therefore
		// write to the same files.
		String outFileName0 = StringUtil.getBodyName(oriLas.getName()) + "_";
		String outFileName1 = outFileName0 + dataSetRow.segmentName;

		if (saveLasFolder != null)
		{
			File outFile = new File(saveLasFolder, outFileName1 + ".las");
			processSaveLas(oriLasData, lasPoint, outFile);
		}

		if (savePngFolder != null)
		{
			File saveIFile = null;
			// The _I image is requested only when the input points carry intensity; saveIFile
			// stays null otherwise and processSavePng skips it.
			boolean hasIntensity = LASPointUtil.hasIntensity(lasPointAll);
			if (hasIntensity)
			{
				saveIFile = new File(savePngFolder, outFileName1 + "_I.png");
			}
			File saveLFile = new File(savePngFolder, outFileName1 + "_L.png");
			File saveRFile = new File(savePngFolder, outFileName1 + "_R.png");
			File saveSFile = new File(savePngFolder, outFileName1 + "_S.png");
			processSavePng(oriLasData, dataSetRow, isMinMax255, saveIFile, saveLFile, saveRFile, saveSFile);
		}
	}

	/**
	 * Assigns every LAS point to at most one slice of this station's section, keeping per slice
	 * the point with the smallest 3D distance to the station.
	 */
	private void process06(DataSetRow dataSetRow, DataSetSection dataSetSection, Point3d station, File oriLas, LASData oriLasData, LASPoint[] lasPointAll, CheckInfo checkInfo, CheckInfo checkinfoIn)
	{
		double searchRange = lasToGeometryNet0Dialog.getSearchRange();

		// Squared distances are compared throughout, so no square root is taken per point.
		double searchRange2 = searchRange * searchRange;

		// Rotating by 90° minus the segment heading turns the heading onto +y. For a segment
		// heading east (0°), cos2 = 0 and sin2 = 1, so x2d = -dy and y2d = dx: y2d measures
		// distance along the segment and x2d across it.
		double rad2 = Math.toRadians(90 - dataSetRow.angleDegree);
		double cos2 = Math.cos(rad2);
		double sin2 = Math.sin(rad2);

		{
			// Stations are pitch2D apart horizontally, so a slab of half that width on each side
			// lets neighbouring stations' slabs meet without overlap.
			double halfPitch2D = dataSetRow.pitch2D / 2;

			for (int ii = 0; ii < lasPointAll.length; ii++)
			{
				double x = lasPointAll[ii].x;
				double y = lasPointAll[ii].y;
				double z = lasPointAll[ii].z;

				double dx = x - station.x;
				double dy = y - station.y;
				double dz = z - station.z;

				double distance2 = dx * dx + dy * dy + dz * dz;
				// First filter: only points inside a sphere of radius searchRange around the
				// station.
				if (distance2 > searchRange2)
					continue;

				// LASポイントを、線分の向きに合わせて回転

				double x2d = dx * cos2 - dy * sin2;
				double y2d = dx * sin2 + dy * cos2;
				double z2d = dz;

				// Second filter: only points in the vertical slab perpendicular to the horizontal
				// heading; both bounds are exclusive. z is left unrotated, so the section is
				// vertical even on a sloped segment.
				if (y2d <= -halfPitch2D || halfPitch2D <= y2d)
				{
					continue;
				}


				{
					// atan2()で、-180 から 180
					double rad = Math.atan2(z2d, x2d);
					// The angle is measured in the x2d–z plane, counter-clockwise from +x2d, so
					// straight up is 90° and straight down is -90°, wrapped to 270° below.
					double deg = Math.toDegrees(rad);

					if (deg > 360)
					{
						deg -= 360;
					}

					if (deg < 0)
					{
						deg += 360;
					}

					double degRatio = deg / 360f;

					// With 400 divisions, 90° gives 0.25 × 400 = index 100 and 270° gives index
					// 300; index 0 is +x2d and indexes rise through up, -x2d and down.
					int index = (int) (degRatio * numberOfCircleDivison_private);

					// Because deg lies in [0, 360), index stays below the division count; anything
					// else is only logged.
					if (0 <= index && index < dataSetSection.dataSetPixel.length)
					{
						dataSetSection.dataSetPixel[index].update(lasPointAll[ii], distance2);

					} else
					{
						Chk.wrt("LASToGeometryNet0Action::process06 index = " + index + " ii=" + ii);
					}

				}
			}
		}
	}


	/**
	 * Returns null without a message when no CSV is set, and with a warning when the file is
	 * missing or has no usable row. Each call builds new DataSetRow grids, which is why process04
	 * calls it once per LAS file.
	 */
	private DataSetRow[] processOpenCsv(boolean isReport)
	{
		String openCsv = lasToGeometryNet0Dialog.getOpenCsv();
		if (openCsv == null || openCsv.length() == 0)
			return null;

		File csvFile = new File(openCsv);
		if (!csvFile.exists())
		{
			String message = csvFile.getAbsolutePath() + "がありません";
			landReport.report(Reportable.WARNING, message);
			return null;
		}

		CSVData csvData = CSVData.readCsvFile(csvFile, landReport);
		if (csvData == null)
			return null;

		{
			// 標高のオフセット、地上からのカメラ・目の高さ、単位はメートル
			double elevationOffsetGround = lasToGeometryNet0Dialog.getElevationOffset();

			// 検索範囲、線分からLASのポイントまでの最大距離、単位はメートル
			double searchRange = lasToGeometryNet0Dialog.getSearchRange();

			ArrayList<DataSetRow> arrayListDataSetRow = new ArrayList<DataSetRow>(csvData.getRowCount());

			// Row 0 is skipped as a header. A row is used only if it has at least 8 columns and a
			// non-empty column 0; column 1 is the segment name, columns 2–4 the start and 5–7 the
			// end.
			for (int ii = 1; ii < csvData.getRowCount(); ii++)
			{
				String[] stringList = csvData.getString(ii);
				if (stringList == null || stringList.length < 8)
				{
					continue;
				}

				if (stringList[0] == null || stringList[0].length() == 0)
				{
					continue;
				}

				String segmentName = stringList[1];

				double initX = StringUtil.parseDouble(stringList[2]);
				double initY = StringUtil.parseDouble(stringList[3]);
				double initZ = StringUtil.parseDouble(stringList[4]);

				double termX = StringUtil.parseDouble(stringList[5]);
				double termY = StringUtil.parseDouble(stringList[6]);
				double termZ = StringUtil.parseDouble(stringList[7]);

				// Both ends are raised by the offset, so sections are centred at eye height above
				// the CSV coordinates; the DXF and check steps subtract it again to recover the
				// ground line.
				initZ += elevationOffsetGround;
				termZ += elevationOffsetGround;

				Point3d point3dInit = new Point3d(initX, initY, initZ);
				Point3d point3dTerm = new Point3d(termX, termY, termZ);
				DataSetRow dataSetRow = new DataSetRow(segmentName, point3dInit, point3dTerm);

				arrayListDataSetRow.add(dataSetRow);
			}

			if (arrayListDataSetRow.isEmpty())
			{
				String message = csvFile.getAbsolutePath() + "には有効なレコードがありません";
				landReport.report(Reportable.WARNING, message);
				return null;
			}

			// toArray gives Object[], so the elements are copied into a typed DataSetRow array.
			Object[] bodi = arrayListDataSetRow.toArray();

			DataSetRow[] dataSetRow = new DataSetRow[bodi.length];
			System.arraycopy(bodi, 0, dataSetRow, 0, bodi.length);

			Chk.wrt("LASToGeometryNet0Action::processOpenCsv dataSetRow.length = " + dataSetRow.length);
			if (isReport)
			{
				// CSVの読み込みを、レポートに出力
				{
					String message = "データ行の数=" + dataSetRow.length;
					landReport.reportOpen(csvFile, message);

					for (int ii = 0; ii < dataSetRow.length; ii++)
					{
						message = " " + dataSetRow[ii].segmentName + " 断面数=" + Fmt.insertComma(dataSetRow[ii].countStation);
						landReport.report(Reportable.REPORT, message);
					}

				}
			}

			this.appMediator.showReportLastRow();

			return dataSetRow;
		}
	}

	/**
	 * Writes the gathered points using the source file's header, generation software, point format
	 * and variable-length records; the saved count is reported only when positive.
	 */
	private void processSaveLas(LASData oriLasData, LASPoint[] lasPoint, File outFile)
	{
		if (outFile == null)
			return;

		LASHeader oriLasHeader = oriLasData.getLasHeader();

		byte[] generationSoftware0 = oriLasHeader.getGenerationSoftware0();
		long pointDataRecordLength1 = 0;
		byte[] variableLengthRecordAll3 = null;
		{
			long variableLengthRecord = oriLasHeader.getNumberOfVariableLengthRecords();
			variableLengthRecordAll3 = oriLasHeader.getValiableLengthRecord();

			pointDataRecordLength1 = variableLengthRecord;
		}

		int pointDataFormatID2 = oriLasHeader.getPointDataFormatID1();

		LASWriter lasWriter = new LASWriter();

		int pointCount2 = lasWriter.saveLasFile1(oriLasHeader, lasPoint, generationSoftware0, pointDataRecordLength1, pointDataFormatID2, variableLengthRecordAll3, outFile, this.hasLicense, this);


		if (pointCount2 > 0)
		{
			// レポートに出力
			String message = "点数=" + Fmt.insertComma(pointCount2);
			landReport.reportSave(outFile, message);
		}

		this.appMediator.showReportLastRow();
	}


	/**
	 * Width is the station count and height the division count, read from section 0, which exists
	 * because every row has at least 2 stations. Four images share the same pixel positions:
	 * intensity (optional), colour L, colour R turned 180°, and silhouette S.
	 */
	private void processSavePng(LASData oriLasData, DataSetRow dataSetRow, boolean isMinMax255, File saveIFile, File saveLFile, File saveRFile, File saveSFile)
	{
		DataSetSection[] dataSetSection = dataSetRow.dataSetSection;
		int lengthX = dataSetSection.length;
		int lengthZ = dataSetSection[0].dataSetPixel.length;

		BufferedImage imageIntensity = null;

		BufferedImage imageLeft = null;
		BufferedImage imageRight = null;
		BufferedImage imageSihoohetteU = null;

		// 強度画像
		if (saveIFile != null)
		{
			imageIntensity = new BufferedImage(lengthX, lengthZ, BufferedImage.TYPE_INT_ARGB);
		}

		// 展開図画像 (L)
		imageLeft = new BufferedImage(lengthX, lengthZ, BufferedImage.TYPE_INT_ARGB);

		// 展開図画像、上下左右反転 (R)
		imageRight = new BufferedImage(lengthX, lengthZ, BufferedImage.TYPE_INT_ARGB);

		// シルエット画像 (S)
		imageSihoohetteU = new BufferedImage(lengthX, lengthZ, BufferedImage.TYPE_INT_ARGB);

		{
			for (int iZ = 0; iZ < lengthZ; iZ++)
			{
				for (int iX = 0; iX < lengthX; iX++)
				{
					if (imageIntensity != null)
					{
						imageIntensity.setRGB(iX, iZ, ARGB_BACKGROUND_CYAN);
					}

					imageLeft.setRGB(iX, iZ, ARGB_BACKGROUND_WHITEE);
					imageRight.setRGB(iX, iZ, ARGB_BACKGROUND_WHITEE);
					imageSihoohetteU.setRGB(iX, iZ, ARGB_BACKGROUND_WHITEE);
				}
			}
		}

		boolean isImageCenterUpper = lasToGeometryNet0Dialog.isImageCenterUpper();
		boolean isImageCenterLower = lasToGeometryNet0Dialog.isImageCenterLower();

		// The shift moves the chosen side of the tunnel to the middle row. With 400 rows, upper
		// gives shift 100, so slice 100 (straight up) lands on row 200; lower gives shift 300, so
		// slice 300 (straight down) lands on row 600 − 400 = 200.
		int shiftZ = 0;
		if (isImageCenterUpper)
		{
			shiftZ = lengthZ / 4;
		} else if (isImageCenterLower)
		{
			shiftZ = 3 * lengthZ / 4;
		} else
		{
			// Neither option set: nothing is drawn or saved.
			ErrorLog.println("LASToGeometryNet0Action::processSavePng unknown shiftY");
			return;
		}

		for (int iX = 0; iX < dataSetSection.length; iX++)
		{
			DataSetPixel[] dataSetPixelArray = dataSetSection[iX].dataSetPixel;

			for (int iZ = 0; iZ < dataSetPixelArray.length; iZ++)
			{

				LASPoint lasPointNearest = dataSetPixelArray[iZ].lasPointNearest;
				if (lasPointNearest != null)
				{
					// iZ and shiftZ are both below lengthZ, so a single subtraction wraps the row
					// back into range.
					int cZ = iZ + shiftZ;
					if (cZ >= lengthZ)
					{
						cZ -= lengthZ;
					}

					// 強度画像
					if (imageIntensity != null)
					{
						int intensityOri = lasPointNearest.getIntensity();
						// Dividing by 256 maps 16-bit LAS intensity to 0–255, e.g. 40000 becomes
						// 156.
						int intensityPng = intensityOri / 256;


						int argb = ColorUtil.calcRGB(intensityPng, intensityPng, intensityPng);
						imageIntensity.setRGB(iX, cZ, argb);
					}

					// カラー画像
					int rgb0 = lasPointNearest.getRGB(isMinMax255);

					{
						
						imageLeft.setRGB(iX, cZ, rgb0);
					}

					// カラー画像 右
					{
						int rgb1 = rgb0;

						// Both axes are mirrored, a 180° turn: with width 33 and height 400,
						// column 0 row 10 lands on column 32 row 389.
						imageRight.setRGB(lengthX - iX - 1, lengthZ - cZ - 1, rgb1);
					}

					// シルエット画像

					{
						imageSihoohetteU.setRGB(iX, cZ, ARGB_SILHOOETTE);
					}
				}
			}
		}

		// 強度画像
		if (imageIntensity != null)
		{
			if (saveIFile != null)
			{
				// Each image gets the trial overlay decided by hasLicense just before it is saved.
				ImageTrial.drawStringTrial(imageIntensity, this.hasLicense);

				ImageUtil.saveImageFile(imageIntensity, saveIFile, landReport);
			}
		}

		ImageTrial.drawStringTrial(imageLeft, this.hasLicense);
		ImageUtil.saveImageFile(imageLeft, saveLFile, landReport);

		ImageTrial.drawStringTrial(imageRight, this.hasLicense);
		ImageUtil.saveImageFile(imageRight, saveRFile, landReport);

		ImageTrial.drawStringTrial(imageSihoohetteU, this.hasLicense);
		ImageUtil.saveImageFile(imageSihoohetteU, saveSFile, landReport);
	}

	/**
	 * Skipped when no DXF name is set. Each segment gets its own layer holding the ground line,
	 * the raised section line and 11 vertical circles sized by searchRange; the file is written
	 * only if at least one entity was added.
	 */
	private void processSaveDxf(DataSetRow[] dataSetRow, CheckInfo checkInfo)
	{
		String saveDxf = lasToGeometryNet0Dialog.getSaveDxf();

		if (saveDxf == null || saveDxf.length() == 0)
			return;

		// 出力のDXF名または空
		if (!StringUtil.isSameExtension(saveDxf, "dxf"))
		{
			saveDxf = saveDxf + ".dxf";
		}

		File saveDxfFile = new File(saveDxf);

		DXFData dxfData = new DXFData(null, saveDxfFile.getName(), saveDxfFile.getAbsolutePath());

		double elevationOffsetGround = lasToGeometryNet0Dialog.getElevationOffset();
		double searchRange = lasToGeometryNet0Dialog.getSearchRange();

		for (int ii = 0; ii < dataSetRow.length; ii++)
		{
			Point3d line0 = dataSetRow[ii].point3dInit;
			Point3d line1 = dataSetRow[ii].point3dTerm;
			String layerName = dataSetRow[ii].segmentName;

			dxfData.addLayer(layerName, 7, 0);

			// 地上図 (地上面に落とした線分)
			{
				// Subtracting the offset undoes the raise applied in processOpenCsv, giving the
				// segment at its CSV height.
				double z0 = line0.z - elevationOffsetGround;
				double z1 = line1.z - elevationOffsetGround;

				dxfData.addLine(line0.x, line0.y, z0, line1.x, line1.y, z1, layerName);
			}

			// 断面図
			{
				dxfData.addLine(line0.x, line0.y, line0.z, line1.x, line1.y, line1.z, layerName);

				{
					Segment3d segment3d = new Segment3d(line0.x, line0.y, line0.z, line1.x, line1.y, line1.z);

					// 線分上に円を11個出力
					for (int jj = 0; jj < COUNT_VERTICAL_CIRCLE_11; jj++)
					{
						// Fractions 0.0 to 1.0 in steps of 0.1 along the segment, matching the 11
						// circles.
						double ratioDistance = 0.1 * jj;
						Polyline3d circle3d = Circle3dUtil.createVerticalCircle3d(segment3d, ratioDistance, searchRange);

						dxfData.addPolyline(circle3d, layerName);
					}
				}
			}

		}

		if (dxfData.hasEntity())
		{
			// 矩形座標値の更新
			{
				dxfData.updateDataRect();
			}

			// 保存

			ArrayList[][] cutterFileArray2 = null;
			boolean trialLicense5 = !this.hasLicense;
			LandReport landReport6 = appMediator.getLandReport();
			boolean isSaveOK = dxfData.writeToFile(saveDxfFile.getAbsolutePath(), cutterFileArray2, trialLicense5, landReport6);
			if (isSaveOK)
			{
				String message = "レイヤの数=" + dataSetRow.length;
				landReport6.reportSave(saveDxfFile, message);
			}
		}
	}

	/**
	 * Adds, for each segment, the ground line, the raised section line and the 11 circles to
	 * checkInfo, all under one shared consecutive number.
	 */
	private void processCheckInfo(DataSetRow[] dataSetRow, CheckInfo checkInfo)
	{
		double elevationOffsetGround = lasToGeometryNet0Dialog.getElevationOffset();

		// 検索範囲、線分からLASのポイントまでの最大距離、単位はメートル
		double searchRange = lasToGeometryNet0Dialog.getSearchRange();

		// Reset so segments are numbered 1, 2, … in CSV order; every entry of one segment reuses
		// its number.
		consecutiveChecked = 0;

		for (int ii = 0; ii < dataSetRow.length; ii++)
		{
			consecutiveChecked++;

			// CsvLine
			{
				Polyline3d csvLine = new Polyline3d(2);
				csvLine.add(dataSetRow[ii].point3dInit.x, dataSetRow[ii].point3dInit.y, dataSetRow[ii].point3dInit.z - elevationOffsetGround);
				csvLine.add(dataSetRow[ii].point3dTerm.x, dataSetRow[ii].point3dTerm.y, dataSetRow[ii].point3dTerm.z - elevationOffsetGround);
				Point3d centerGround = new Point3d(dataSetRow[ii].point3dInit.x, dataSetRow[ii].point3dInit.y, dataSetRow[ii].point3dInit.z - elevationOffsetGround);

				// Horizontal length only; the elevation difference along the segment is not
				// included.
				double horizontalDistance = csvLine.getLength2D();

				String message = "名称=" + dataSetRow[ii].segmentName + " 水平距離=" + Fmt.fmt(horizontalDistance, 3) + "m";

				message += " CSVで指定された線分";

				checkInfo.addInfo(consecutiveChecked, message, csvLine, centerGround, csvLine);
			}

			// 断面線
			{
				Polyline3d polyline3d = new Polyline3d(2);
				polyline3d.add(dataSetRow[ii].point3dInit.x, dataSetRow[ii].point3dInit.y, dataSetRow[ii].point3dInit.z);
				polyline3d.add(dataSetRow[ii].point3dTerm.x, dataSetRow[ii].point3dTerm.y, dataSetRow[ii].point3dTerm.z);
				Point3d center = new Point3d(dataSetRow[ii].point3dInit.x, dataSetRow[ii].point3dInit.y, dataSetRow[ii].point3dInit.z);

				double horizontalDistance = polyline3d.getLength2D();

				String message = "名称=" + dataSetRow[ii].segmentName + " 水平距離=" + Fmt.fmt(horizontalDistance, 3) + "m";

				message += " 断面数(画像の幅)=" + dataSetRow[ii].countStation;

				checkInfo.addInfo(consecutiveChecked, message, polyline3d, center, polyline3d);
			}

			// 円
			{
				Point3d line0 = dataSetRow[ii].point3dInit;
				Point3d line1 = dataSetRow[ii].point3dTerm;

				Segment3d segment3d = new Segment3d(line0.x, line0.y, line0.z, line1.x, line1.y, line1.z);

				// 線分上に円を11個出力
				for (int jj = 0; jj < COUNT_VERTICAL_CIRCLE_11; jj++)
				{
					double ratioDistance = 0.1 * jj;
					Polyline3d circle3d = Circle3dUtil.createVerticalCircle3d(segment3d, ratioDistance, searchRange);

					// The barycentre of the circle's vertices serves as the entry's centre point.
					BaryCenter baryCenter = new BaryCenter();
					baryCenter.addPolyline(circle3d);
					Point3d centerCircle = baryCenter.createPoint3d();

					String message = "円 " + (jj + 1) + " / " + COUNT_VERTICAL_CIRCLE_11;
					checkInfo.addInfo(consecutiveChecked, message, circle3d, centerCircle, circle3d);
				}
			}
		}
	}


	/**
	 * One CSV segment: its ends (already raised by the offset), horizontal length and heading, the
	 * station count and spacing, and the grid of sections that process06 fills.
	 */
	private class DataSetRow
	{
		final String segmentName;
		final Point3d point3dInit;
		final Point3d point3dTerm;
		final double length2D;
		final int countStation;
		final double pitch2D;
		final Vector2d vector2d;
		final double angleRadian;
		final double angleDegree;

		final DataSetSection[] dataSetSection;

		DataSetRow(String segmentName, Point3d point3dInit, Point3d point3dTerm)
		{
			this.segmentName = segmentName;
			this.point3dInit = point3dInit;
			this.point3dTerm = point3dTerm;

			double deltaX = point3dTerm.x - point3dInit.x;
			double deltaY = point3dTerm.y - point3dInit.y;

			length2D = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

			double verticalSamplingPitch2 = lasToGeometryNet0Dialog.getSamplingPitch();

			// Station count is the horizontal length divided by the sampling pitch, rounded down
			// and clamped to 2…20000. Length 10 m with pitch 0.3 m gives 33 stations.
			int countStationA = (int) (length2D / verticalSamplingPitch2);
			if (countStationA < 2)
			{
				countStationA = 2;
			}

			if (countStationA > IMAGE_SIZE_MAX_20000)
			{
				String message = "画像の幅を " + countStationA + " から " + IMAGE_SIZE_MAX_20000 + "　に制限します";
				landReport.report(Reportable.ATTENTION, message);

				countStationA = IMAGE_SIZE_MAX_20000;
			}

			countStation = countStationA;
			// Spacing is recomputed so the first and last stations sit on the ends: 10 m over 33
			// stations gives 10 / 32 = 0.3125 m.
			pitch2D = length2D / (countStationA - 1);

			vector2d = new Vector2d(point3dTerm.x - point3dInit.x, point3dTerm.y - point3dInit.y);
			vector2d.normalize();

			// Heading in the horizontal plane, counter-clockwise from +x; process06 rotates points
			// by 90° minus this value.
			angleRadian = Math.atan2(vector2d.y, vector2d.x);
			angleDegree = Math.toDegrees(angleRadian);

			Chk.wrt("LASToGeometryNet0Action::DataSetRow::DataSetRow angleDegree = " + angleDegree);

			// Allocates stations × divisions pixel objects up front, e.g. 20000 × 400 = 8,000,000
			// per row.
			dataSetSection = new DataSetSection[countStation];

			for (int ii = 0; ii < dataSetSection.length; ii++)
			{
				dataSetSection[ii] = new DataSetSection();
			}
		}

		/**
		 * Linear interpolation in 3D between the ends, so stations follow the segment's slope;
		 * index 0 and the last index return copies of the end points.
		 */
		Point3d getStation(int currIndex)
		{
			if (currIndex == 0)
			{
				return (Point3d) point3dInit.clone();
			}

			if (currIndex == (this.countStation - 1))
			{
				return (Point3d) point3dTerm.clone();
			}

			double delX = this.point3dTerm.x - this.point3dInit.x;
			double delY = this.point3dTerm.y - this.point3dInit.y;
			double delZ = this.point3dTerm.z - this.point3dInit.z;

			// 0 <= currIndex <= countStation - 1

			double delRatio = (double) currIndex / (this.countStation - 1);

			return new Point3d(this.point3dInit.x + delX * delRatio, this.point3dInit.y + delY * delRatio, this.point3dInit.z + delZ * delRatio);
		}

		/**
		 * Clears the kept point of every slice in every section of this row.
		 */
		void resetLasPoint()
		{
			for (int ii = 0; ii < dataSetSection.length; ii++)
			{
				dataSetSection[ii].resetLasPoint();
			}
		}

		/**
		 * Appends every slice's kept point in station order, skipping empty slices.
		 */
		void gatherLasPoint(ArrayList<LASPoint> arrayListLasPoint)
		{
			for (int ii = 0; ii < dataSetSection.length; ii++)
			{
				dataSetSection[ii].gatherLasPoint(arrayListLasPoint);
			}
		}
	}

	/**
	 * One cross-section at a station: an array of slices around the segment, sized from the shared
	 * division count when constructed.
	 */
	private class DataSetSection
	{
		final DataSetPixel[] dataSetPixel;

		DataSetSection()
		{
			dataSetPixel = new DataSetPixel[numberOfCircleDivison_private];

			for (int ii = 0; ii < dataSetPixel.length; ii++)
			{
				dataSetPixel[ii] = new DataSetPixel();
			}
		}

		void resetLasPoint()
		{
			for (int ii = 0; ii < dataSetPixel.length; ii++)
			{
				dataSetPixel[ii].resetLasPoint();
			}
		}

		void gatherLasPoint(ArrayList<LASPoint> arrayListLasPoint)
		{
			for (int ii = 0; ii < dataSetPixel.length; ii++)
			{
				if (dataSetPixel[ii].lasPointNearest != null)
				{
					arrayListLasPoint.add(dataSetPixel[ii].lasPointNearest);
				}
			}
		}
	}

	/**
	 * One angular slice: the nearest point seen so far and its squared distance to the station.
	 */
	private class DataSetPixel
	{
		/**
		 * Starts at the largest double, so the first point offered is always kept.
		 */
		double distance2Nearest = Double.MAX_VALUE;
		LASPoint lasPointNearest = null;

		void resetLasPoint()
		{
			lasPointNearest = null;
		}

		/**
		 * Strictly less, so on a tie the point that came earlier in the LAS array is kept.
		 */
		void update(LASPoint point, double distance2)
		{
			if (distance2 < this.distance2Nearest)
			{
				this.distance2Nearest = distance2;
				this.lasPointNearest = point;
			}
		}
	}
}
