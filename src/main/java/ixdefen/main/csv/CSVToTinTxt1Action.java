/*
 * Builds a triangulated terrain surface (TIN) from point rows read from every CSV or TXT file in
 * one folder, resamples it on a regular grid inside a rectangle, and saves the results.
 * processDialog must run first, because it creates the dialog that every later step reads for
 * paths, column indexes and rectangle values. process01 checks the folder and gathers files.
 * processCsvFiles then runs readPoints, processCenterLine, createTin and processRectangle in that
 * order, and it stops quietly as soon as any of them returns null. The hasLicense flag and the
 * shared landReport decide the trial-mode saving and the progress reporting along the way.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class CSVToTinTxt1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVからTIN作成(矩形範囲)";

	private static final double DXF_TEXT_HEIGHT = 5.0;

	/**
	 * Created on the first processDialog call and reused after that, so later runs only
	 * re-initialize it; it is still null if process01 runs before any processDialog call.
	 */
	private CSVToTinTxt1Dialog csvToTinTxt1Dialog;

	public CSVToTinTxt1Action(boolean hasLicense0, AppMediator appMediator0) {
		super(MENU_NAME, appMediator0);
		hasLicense = hasLicense0;
	}

	/**
	 * Returns false when the user declines the no-license confirmation or closes the dialog
	 * without OK; true means the dialog values are ready for process00.
	 */
	public boolean processDialog() {
		if (!hasLicense) {
			if (!(appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので一部のデータしか保存しません")))
				return false;
		}

		LandFrame frame = appMediator.getLandFrame();

		// The dialog is packed and centred only when first built; reopening only re-initializes
		// it, so its size and position carry over.
		if (csvToTinTxt1Dialog == null) {
			csvToTinTxt1Dialog = new CSVToTinTxt1Dialog(MENU_NAME, appMediator);
			csvToTinTxt1Dialog.initialize();
			csvToTinTxt1Dialog.pack();
			csvToTinTxt1Dialog.setLocationToCenter(frame);
		} else {
			csvToTinTxt1Dialog.initialize();
		}

		csvToTinTxt1Dialog.setVisible(true);

		if (!csvToTinTxt1Dialog.isOK())
			return false;

		return true;
	}

	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoDetail,
			Rect3d rect3d) {
		process01(checkInfo, checkInfoDetail, rect3d);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo checkInfoDetail,
			Rect3d rect3d) {
		String csvFolderPath = csvToTinTxt1Dialog.getOpenCsv();

		if (csvFolderPath == null || csvFolderPath.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		File csvFolder = new File(csvFolderPath);
		if (!csvFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + csvFolderPath + "]があり"
					+ "ません");
			return;
		}

		if (!csvFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + csvFolderPath
					+ "]はフォルダではありません");
			return;
		}

		// listFiles returns null when the folder cannot be read, so null and an empty folder both
		// end with the same warning.
		File[] fileArrayCsv = csvFolder.listFiles();
		if (fileArrayCsv == null || fileArrayCsv.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + csvFolderPath + "]に"
					+ "ファイルがありません");
			return;
		}

		landReport.reportOpen(csvFolder);

		// When neither format option is set, the default stays csv; if both are set, the later txt
		// check wins.
		String extension = "csv";
		if (csvToTinTxt1Dialog.isFormatCsv()) {
			extension = "csv";
		}
		if (csvToTinTxt1Dialog.isFormatTxt()) {
			extension = "txt";
		}

		ArrayList<File> arrayListCsvFile = new ArrayList<File>(
				fileArrayCsv.length);

		for (int ii = 0; ii < fileArrayCsv.length; ii++) {
			if (StringUtil.isSameExtension(fileArrayCsv[ii].getName(),
					extension)) {
				arrayListCsvFile.add(fileArrayCsv[ii]);
			}
		}

		if (arrayListCsvFile.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + csvFolderPath + "]には"
					+ "拡張子" + extension + "のファイルがありません");
			return;
		}

		// Converts the filtered list to a typed File array; every matching file is reported as
		// opened before any of them is parsed.
		Object[] objectArray = arrayListCsvFile.toArray();
		File[] fileArrayReadCsv = new File[objectArray.length];
		System.arraycopy(objectArray, 0, fileArrayReadCsv, 0,
				objectArray.length);

		for (int ii = 0; ii < fileArrayReadCsv.length; ii++) {
			landReport.reportOpen(fileArrayReadCsv[ii]);
		}

		processCsvFiles(fileArrayReadCsv, checkInfo, checkInfoDetail, rect3d);
	}

	private void processCsvFiles(File[] fileArrayReadCsv, CheckInfo checkInfo,
			CheckInfo checkInfoDetail, Rect3d rect3d) {

		Point3s[] point3sArray = readPoints(fileArrayReadCsv, checkInfo);
		if (point3sArray == null) {
			return;
		}

		appMediator.showReportLastRow();

		Point3d[] point3dArray = processCenterLine(point3sArray);
		if (point3dArray == null) {
			return;
		}

		appMediator.showReportLastRow();

		TriPointTile triPointTile = createTin(point3dArray);
		if (triPointTile == null) {
			return;
		}

		appMediator.showReportLastRow();

		processRectangle(triPointTile, checkInfo);
	}

	/**
	 * Gathers one point per usable row across all files, in file-list order, and returns null when
	 * no row produced a point. When a DXF save path is given, it also writes each row's full text
	 * as a DXF label at that point's x, y, z.
	 */
	private Point3s[] readPoints(File[] fileArrayReadCsv, CheckInfo checkInfo) {

		File outFile = null;
		DXFData dxfData = null;
		String saveDxfPath = csvToTinTxt1Dialog.getSaveDxf();
		if (saveDxfPath != null && saveDxfPath.length() > 0) {
			outFile = new File(saveDxfPath);
			// The DXF starts with an empty bounding rectangle; updateDataRect recomputes it after
			// all texts are added and before the file is written.
			Rect3d rect3d = new Rect3d();
			dxfData = new DXFData(rect3d, outFile.getName(), outFile
					.getAbsolutePath());
		}

		// Reset here so check entries are numbered 1, 2, 3 … across all files of this run, not per
		// file.
		consecutiveChecked = 0;

		final int indexXYX = csvToTinTxt1Dialog.getColumnIndexXYX();
		final int indexXYY = csvToTinTxt1Dialog.getColumnIndexXYY();
		final int indexXYZ = csvToTinTxt1Dialog.getColumnIndexXYZ();
		final boolean readFirstRow = csvToTinTxt1Dialog.hasHeader();

		ArrayList<Point3s> arrayListPoint3s = new ArrayList<Point3s>(100000);

		for (int ii = 0; ii < fileArrayReadCsv.length; ii++) {
			CSVData csvData = CSVData.readCsvFile(fileArrayReadCsv[ii],
					landReport);
			if (csvData == null)
				continue;

			int rowCount = csvData.getRowCount();
			int ifrom = 0;
			// With a header row, parsing starts at row index 1, so a file of 11 rows yields at
			// most 10 points.
			if (readFirstRow) {
				ifrom = 1;
			}

			for (int jj = ifrom; jj < rowCount; jj++) {
				String[] strrayRow = csvData.getString(jj);
				// Rows with fewer than four fields are skipped whichever column indexes were
				// chosen.
				if (strrayRow.length < 4)
					continue;

				final double position0 = StringUtil
						.parseDouble(strrayRow[indexXYX]);
				final double position1 = StringUtil
						.parseDouble(strrayRow[indexXYY]);
				final double dval2 = StringUtil
						.parseDouble(strrayRow[indexXYZ]);
				final String strCSV = csvData.getStringWithComma(jj);
				Point3s point3s = new Point3s(position0, position1, dval2,
						strCSV);

				arrayListPoint3s.add(point3s);

				if (dxfData != null) {
					DXFText dxfText = new DXFText(strCSV, "STANDARD",
							position0, position1, dval2, DXF_TEXT_HEIGHT,
							DXF_TEXT_HEIGHT, 0.0, false, 256);
					dxfData.addText(dxfText, "0", null);
				}

				if (checkInfo != null) {
					// The check entry gets its own cloned point; its label gives the file name and
					// a 1-based row number (jj + 1), so index 0 reads as row 1.
					Point3d point3d = (Point3d) point3s.clone();
					consecutiveChecked++;
					checkInfo.addInfo(
							consecutiveChecked,
							fileArrayReadCsv[ii].getName() + " " + (jj + 1)
									+ "行 [" + strCSV + "]", point3d, point3d);
				}
			}
		}

		if (arrayListPoint3s.isEmpty())
			return null;

		Object[] objectArray = arrayListPoint3s.toArray();
		Point3s[] point3sArray = new Point3s[objectArray.length];
		System.arraycopy(objectArray, 0, point3sArray, 0, objectArray.length);

		if (dxfData != null) {
			dxfData.updateDataRect();

			ArrayList<Point3s>[][] arrayListPointArrayClip = null;

			// Without a license the DXF writer is told to run in trial mode, as the confirmation
			// message at the start warns.
			boolean trialOnly = !hasLicense;
			if (dxfData.writeToFile(outFile.getAbsolutePath(),
					arrayListPointArrayClip, trialOnly, landReport)) {
				landReport.reportSave(outFile, "点数=" + point3sArray.length);
			}
		}

		return point3sArray;
	}

	/**
	 * Triangulates the points and returns null when no triangles come out, which ends
	 * processCsvFiles before any sampling.
	 */
	private TriPointTile createTin(Point3d[] point3dArray) {
		final LandFrame frame = appMediator.getLandFrame();
		TriPointTile triPointTile = TINUtil.createPointTIN(point3dArray, frame);
		if (triPointTile == null)
			return null;

		TriPoint[] triPointArray = triPointTile.getTriPointArray();
		if (triPointArray == null || triPointArray.length == 0)
			return null;

		String saveTinPath = csvToTinTxt1Dialog.getSaveTinEach();
		if (saveTinPath != null && saveTinPath.length() > 0) {
			// A path without a txt extension gets one added, e.g. "tinA" becomes "tinA.txt"; the
			// same rule applies to the whole-area TIN in processRectangle.
			if (!StringUtil.isSameExtension(saveTinPath, "txt")) {
				saveTinPath = saveTinPath + ".txt";
			}

			File fileTin = new File(saveTinPath);

			if (TINTxtWriter.saveFiie(triPointArray, fileTin,
					landReport)) {
				landReport.reportSave(fileTin, "三角ポリゴン数="
						+ triPointArray.length);
			}
		}

		return triPointTile;
	}

	/**
	 * Samples the first TIN on a grid and triangulates the samples into a second TIN, saved to the
	 * whole-area path. The report panel is popped only when that second TIN and its triangle list
	 * were both produced.
	 */
	private void processRectangle(TriPointTile triPointTile,
			CheckInfo checkInfo) {

		double rectWest = csvToTinTxt1Dialog.getRectangleWest();
		double rectSouth = csvToTinTxt1Dialog.getRectangleSouth();
		double rectEast = csvToTinTxt1Dialog.getRectangleEast();
		double rectNorth = csvToTinTxt1Dialog.getRectangleNorth();

		landReport.report(Reportable.REPORT, "範囲 西 = " + Fmt.fmt(rectWest, 3));
		landReport.report(Reportable.REPORT, "範囲 東 = " + Fmt.fmt(rectEast, 3));
		landReport.report(Reportable.REPORT, "範囲 南 = "
				+ Fmt.fmt(rectSouth, 3));
		landReport.report(Reportable.REPORT, "範囲 北 = "
				+ Fmt.fmt(rectNorth, 3));

		double spanning = csvToTinTxt1Dialog.getSamplingPitch();

		landReport.report(Reportable.REPORT, "範囲 北 = "
				+ Fmt.fmt(rectNorth, 3));
		landReport.report(Reportable.REPORT, "サンプリングピッチ = "
				+ Fmt.fmt(spanning, 3));

		appMediator.showReportLastRow();

		ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>(100000);

		double ddval;
		Point3d point3dNear = new Point3d();
		// Rows run south to north and columns west to east, both stepping by the sampling pitch
		// from the lower bound; e.g. west 0, east 10, pitch 5 gives x = 0, 5, 10. A grid node is
		// kept only when getElevationOnTinNear reports success, and its z is read from point3dNear
		// right after that call.
		for (ddval = rectSouth; ddval <= rectNorth; ddval += spanning) {
			point3dNear.y = ddval;
			double ddvalX;
			for (ddvalX = rectWest; ddvalX <= rectEast; ddvalX += spanning) {
				point3dNear.x = ddvalX;
				if (triPointTile.getElevationOnTinNear(point3dNear)) {
					// A new point is stored each time, because point3dNear is reused for every
					// grid node.
					Point3d point3d = new Point3d(ddvalX, ddval, point3dNear.z);
					arrayListPoint3d.add(point3d);
				}
			}
		}

		if (arrayListPoint3d.isEmpty()) {
			Chk.wrt("CSVToTinTxt1Action::process30 empty arrayListPoint3d");
			return;
		}

		if (checkInfo != null) {
			appMediator.setCheckInfoChecked1(checkInfo, "TIN");
		}

		Chk.wrt("CSVToTinTxt1Action::process30 arrayListPoint3d.size="
				+ arrayListPoint3d.size());

		// The copy to a typed array is needed because createPointTIN takes Point3d[], not a list.
		Object[] objectArray = arrayListPoint3d.toArray();
		Point3d[] point3ddrayTIN = new Point3d[objectArray.length];
		System.arraycopy(objectArray, 0, point3ddrayTIN, 0, objectArray.length);
		final LandFrame frame = appMediator.getLandFrame();
		TriPointTile tinArray = TINUtil.createPointTIN(point3ddrayTIN, frame);
		if (tinArray == null) {
			Chk.wrt("CSVToTinTxt1Action::process30 null tinArray");
			return;
		}
		Chk.wrt("CSVToTinTxt1Action::process30 triangle count=" + tinArray.size());

		ArrayList<TriPoint> arrayListTriPoint = tinArray.getTriPointList();
		if (arrayListTriPoint == null) {
			Chk.wrt("CSVToTinTxt1Action::process30 null arrayListTriPoint");
			return;
		}

		Chk.wrt("CSVToTinTxt1Action::process30 arrayListTriPoint size="
				+ arrayListTriPoint.size());

		String saveTinPath = csvToTinTxt1Dialog.getSaveTinWhole();
		if (saveTinPath != null && saveTinPath.length() > 0) {
			if (!StringUtil.isSameExtension(saveTinPath, "txt")) {
				saveTinPath = saveTinPath + ".txt";
			}

			File outFile = new File(saveTinPath);

			TINTxtWriter tinTxtWriter = new TINTxtWriter(arrayListTriPoint);

			boolean trialOnly = !hasLicense;
			boolean bool = tinTxtWriter.writeTxtFile(outFile.getAbsolutePath(),
					true, false, landReport, trialOnly);
			if (bool) {
				landReport.reportSave(outFile, "三角ポリゴン数="
						+ arrayListTriPoint.size());
			}
		}

		appMediator.popReportPanel();
	}

	/**
	 * Returns the input array unchanged when no DXF path is set, the DXF cannot be read, or the
	 * chosen layer has no polylines. Otherwise it returns the original points plus the points
	 * placed along those polylines.
	 */
	private Point3d[] processCenterLine(Point3d[] point3d0) {

		String openDxfPath = csvToTinTxt1Dialog.getOpenDxf();

		if (openDxfPath == null || openDxfPath.length() == 0) {
			return point3d0;
		}

		File inFileDxf = new File(openDxfPath);
		landReport.reportOpen(inFileDxf);

		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(inFileDxf,
				appMediator);
		if (dxfData == null) {
			Chk.wrt("CSVToTinTxt1Action::processCenter0 nul dxfData "
					+ inFileDxf.getAbsolutePath());
			return point3d0;
		}

		String layerName = csvToTinTxt1Dialog.getDxfLayerName();

		DXFPolyline[] dxfPolyline = dxfData.getPolylineArray(layerName);
		if (dxfPolyline == null) {
			Chk.wrt("CSVToTinTxt1Action::processCenter0 no polyline for "
					+ layerName);
			return point3d0;
		}

		Chk.wrt("CSVToTinTxt1Action::processCenter0 dxfPolyline.length="
				+ dxfPolyline.length);

		landReport.report(Reportable.REPORT, " レイヤ「" + layerName
				+ "」のポリライン数 = " + dxfPolyline.length);

		Point3d[] point3d1 = mergeCenterLines(point3d0, dxfPolyline);
		if (point3d1 == null) {
			Chk.wrt("CSVToTinTxt1Action::processCenter0 null point3d1");
			return point3d1;
		}

		landReport.report(Reportable.REPORT, " 中心線を参照して確定した点数 = "
				+ point3d1.length);

		return point3d1;
	}

	/**
	 * Starts from clones of every input point, then appends what each polyline adds. Each polyline
	 * is matched against the original input only, not against points added by earlier polylines.
	 * E.g. 100 points with two polylines adding 30 and 20 gives 150.
	 */
	private Point3d[] mergeCenterLines(Point3d[] point3d, DXFPolyline[] dxfPolyline) {

		Chk.wrt("CSVToTinTxt1Action::processCenter1 point3d0.length="
				+ point3d.length);
		Chk.wrt("CSVToTinTxt1Action::processCenter1 dxfPolyline.length="
				+ dxfPolyline.length);

		ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>(10000);

		for (int ii = 0; ii < point3d.length; ii++) {
			arrayListPoint3d.add((Point3d) point3d[ii].clone());
		}

		int iindexDxfPolyline;
		for (iindexDxfPolyline = 0; iindexDxfPolyline < dxfPolyline.length; iindexDxfPolyline++) {
			processPolyline(point3d, dxfPolyline[iindexDxfPolyline],
					arrayListPoint3d);
		}

		Object[] objectArray = arrayListPoint3d.toArray();
		Point3d[] point3d1 = new Point3d[objectArray.length];
		System.arraycopy(objectArray, 0, point3d1, 0, objectArray.length);

		return point3d1;
	}

	/**
	 * Projects nearby input points onto one polyline, inserts them into a copy of its vertices,
	 * and fills in elevations along the line. Only vertices whose final z is above -999.0 are
	 * appended to arrayListPoint3d.
	 */
	private void processPolyline(Point3d[] point3d, DXFPolyline polyline,
			ArrayList<Point3d> arrayListPoint3d) {

		Chk.wrt("CSVToTinTxt1Action::process42 start");

		Polyline3d polyline3dOrg = polyline.createPolyline3d();
		int coordN = polyline3dOrg.size();
		double[] x = polyline3dOrg.getX();
		double[] y = polyline3dOrg.getY();

		Chk.wrt("CSVToTinTxt1Action::processCenter2 origina dxf polyline coordN="
				+ coordN);

		Polyline3d polyline3dValid = new Polyline3d(point3d.length);

		int ii;
		Point4d point4d = new Point4d();

		// project points lying within 10 units of the polyline onto it
		for (ii = 0; ii < point3d.length; ii++) {
			// getNearestPoint reports its result through static fields of Geom2d, so they are read
			// immediately, before any other Geom2d call can overwrite them; distance2 is squared,
			// hence the square root.
			if (Geom2d.getNearestPoint(point3d[ii].x, point3d[ii].y, coordN,
					x, y)) {
				final double xNext = Geom2d.intersectionX;
				final double yinter = Geom2d.intersectionY;
				final double distance1 = Math.sqrt(Geom2d.distance2);

				if (distance1 < 10.0) {
					// The projected foot point on the polyline is stored, not the original x and
					// y, and it keeps the input point's elevation.
					polyline3dValid.add(xNext, yinter, point3d[ii].z);

					Chk.wrt("TemporaryCecnet00::processCenter2"
							+ " append valid piont ii=" + ii + " distance1="
							+ distance1);

				}
			}
		}

		int pointValidCount = polyline3dValid.size();
		double[] xU = polyline3dValid.getX();
		double[] yU = polyline3dValid.getY();
		double[] zU = polyline3dValid.getZ();
		for (ii = 0; ii < pointValidCount; ii++) {
			Chk.wrt("CSVToTinTxt1Action::processCenter2"
					+ " polyline3dValid ii=" + ii + " validZ=" + zU[ii]);
		}

		// Built from the original vertex coordinates only, so its elevations begin unset until the
		// projected points are inserted with their z values.
		Polyline3d polyline3dPnt = new Polyline3d(coordN, x, y);

		for (ii = 0; ii < pointValidCount; ii++) {
			polyline3dPnt.insertOn2D(xU[ii], yU[ii], zU[ii], true, true, true);
		}

		Chk.wrt("CSVToTinTxt1Action::processCenter2 coordN=" + coordN
				+ " polyline3dPnt.size=" + polyline3dPnt.size());

		int pointCount3d = polyline3dPnt.size();
		double[] x3dArray = polyline3dPnt.getX();
		double[] y3dArray = polyline3dPnt.getY();
		double[] zArray = polyline3dPnt.getZ();
		// interpolateElevation fills zArray in place from the inserted elevations; pitchArray is
		// only a work buffer sized to match.
		double[] pitchArray = new double[pointCount3d];
		Geom3d.interpolateElevation(pointCount3d, x3dArray, y3dArray, zArray,
				pitchArray);

		int addedCount = 0;

		for (ii = 0; ii < pointCount3d; ii++) {
			Chk.wrt("TemporaryCecnet00::process42 ii=" + ii + " pntZ="
					+ zArray[ii]);

			// Points whose elevation stays at or below -999.0 after interpolation are left out, so
			// a polyline that no input point came near adds nothing.
			if (zArray[ii] > -999.0) {
				arrayListPoint3d.add(new Point3d(x3dArray[ii], y3dArray[ii],
						zArray[ii]));
				addedCount++;
			}
		}

		Chk.wrt("CSVToTinTxt1Action::process42 count=" + addedCount);
	}
}
