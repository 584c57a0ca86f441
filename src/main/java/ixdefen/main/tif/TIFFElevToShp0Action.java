/*
 * Converts elevation grids read from TIFF files into up to three shapefiles: one point per grid
 * cell, one square polygon per cell, and contour polylines. processDialog or processDialogForBatch
 * must run first, because they build the shared dialog that every later step reads for input and
 * output paths and for the elevation field's name, width and decimals. Control then goes process00
 * → process01 → process02, which checks the paths in folder mode or single-file mode, then
 * process03 once per TIFF, which loads the grid and calls each writer whose output path is set. A
 * .prj file is written next to an output only when the TIFF header records a nonzero coordinate
 * system number.
 */
package ixdefen.main.tif;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYContour;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class TIFFElevToShp0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIFF(標高)からシェープへ変換";

	/**
	 * Elevation step between contour levels, in the grid's z units, passed to RectGridXYContour
	 * when building the polyline output.
	 */
	private static final double CONTOUR_INTERVAL_1 = 1.0;

	/**
	 * Created once, then reused on later calls. process02 and every writer read it without a null
	 * check, so one of the two dialog methods must have run first.
	 */
	private TIFFElevToShp0Dialog tiffElevToShp0Dialog;

	public TIFFElevToShp0Action(boolean canUseIni, AppMediator appOwner) {
		super(MENU_NAME, canUseIni, appOwner);
	}

	/**
	 * Only ever sets the inherited hasLicense flag to true; it never clears it, so a flag set on
	 * an earlier call stays set.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Without a license the user must confirm a warning that some output data will be altered.
		// Declining cancels the action before the dialog is shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}

		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Only a new dialog is packed and centred on the main frame. A reused one is just
		// re-initialized, so it keeps its size and position.
		if (tiffElevToShp0Dialog == null) {
			tiffElevToShp0Dialog = new TIFFElevToShp0Dialog(MENU_NAME, title,
					null, appMediator);
			tiffElevToShp0Dialog.initialize();
			tiffElevToShp0Dialog.pack();
			tiffElevToShp0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToShp0Dialog.initialize();
		}

		tiffElevToShp0Dialog.setVisible(true);
		if (!tiffElevToShp0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Batch counterpart of processDialog: it prepares the dialog for openFile but never shows it
	 * and never asks the license question. Later steps still read all settings from this dialog.
	 */
	public void processDialogForBatch(File openFile, Reportable rep) {
		processCheckLicense();

		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevToShp0Dialog == null) {
			tiffElevToShp0Dialog = new TIFFElevToShp0Dialog(MENU_NAME, title,
					openFile, appMediator);
			tiffElevToShp0Dialog.initialize();
			tiffElevToShp0Dialog.pack();
			tiffElevToShp0Dialog.setLocationToCenter(landFrame);
		} else {
			// On a reused dialog, updateIni(true, openFile) comes before initialize, so initialize
			// works with the new batch file.
			tiffElevToShp0Dialog.updateIni(true, openFile);
			tiffElevToShp0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo functionInfoBas,
			CheckInfo functionInfo, Rect3d fenceRect) {
		// The result is always true; failures inside process01 are only reported or shown as
		// warnings.
		process01(functionInfoBas, functionInfo, fenceRect);
		return true;
	}

	public void process01(CheckInfo functionInfoBas,
			CheckInfo functionInfo, Rect3d fenceRect) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}
		process02(functionInfoBas, functionInfo, fenceRect);
	}
	public void process02(CheckInfo functionInfoBas, CheckInfo functionInfo,
			Rect3d fenceRect) {

		// A false result selects folder mode, where the input path must be a directory. Otherwise
		// the input must be a single file, handled after this block.
		if (!tiffElevToShp0Dialog.isFileOrFolderFile()) {
			String tif = tiffElevToShp0Dialog.getOpenTif();
			if (tif == null || tif.length() == 0) {
				String errorMessage = "入力フォルダが指定されていません";
				appMediator.showWarningDialog(errorMessage);
				return;
			}

			File inputFile = new File(tif);
			if (!inputFile.exists()) {
				String errorMessage = "フォルダ[" + tif + "]がありません";
				appMediator.showWarningDialog(errorMessage);
				return;
			}
			if (!inputFile.isDirectory()) {
				String errorMessage = "フォルダ[" + tif + "]はフォルダではありません";
				appMediator.showWarningDialog(errorMessage);
				return;
			}

			File[] files = TIFFileUtil.listupTifFiles(inputFile, landReport);
			// A null list ends the action quietly; any explanation is up to listupTifFiles, which
			// receives landReport.
			if (files == null) {
				return;
			}

			landReport.report(Reportable.REPORT,
					"入力フォルダ " + inputFile.getAbsolutePath());

			// Each of the three outputs is optional: an empty or null setting leaves its folder
			// null, and that kind of shapefile is skipped for every TIFF. A set folder must
			// already exist, or the whole run stops before any file is converted.
			File outputPolyDir = null;
			String out = tiffElevToShp0Dialog.getSaveShpPoint();
			if (out != null && out.length() > 0) {
				outputPolyDir = new File(out);
				if (!outputPolyDir.exists()) {
					String errorMessage = "フォルダ[" + outputPolyDir.getAbsolutePath()
							+ "]がありません";
					appMediator.showWarningDialog(errorMessage);
					return;
				}
			}

			File outputPolygonDir = null;
			String outp = tiffElevToShp0Dialog.getSaveShpPolygon();
			if (outp != null && outp.length() > 0) {
				outputPolygonDir = new File(outp);
				if (!outputPolygonDir.exists()) {
					String errorMessage = "フォルダ[" + outputPolygonDir.getAbsolutePath()
							+ "]がありません";
					appMediator.showWarningDialog(errorMessage);
					return;
				}
			}

			File outputPolylineDir = null;
			String outc = tiffElevToShp0Dialog.getSaveShpPolyline();
			if (outc != null && outc.length() > 0) {
				outputPolylineDir = new File(outc);
				if (!outputPolylineDir.exists()) {
					String errorMessage = "フォルダ[" + outputPolylineDir.getAbsolutePath()
							+ "]がありません";
					appMediator.showWarningDialog(errorMessage);
					return;
				}
			}

			for (int i = 0; i < files.length; i++) {
				// Output names reuse the TIFF's body name with a .shp extension in each chosen
				// folder. For example, a.tif gives a.shp in the point, polygon and polyline
				// folders.
				String outName = StringUtil.getBodyName(files[i].getName());

				File outputPolyFile = null;
				if (outputPolyDir != null) {
					outputPolyFile = new File(outputPolyDir, outName + ".shp");
				}

				File outputPolygonFile = null;
				if (outputPolygonDir != null) {
					outputPolygonFile = new File(outputPolygonDir, outName
							+ ".shp");
				}

				File outputPolylineFile = null;
				if (outputPolylineDir != null) {
					outputPolylineFile = new File(outputPolylineDir, outName
							+ ".shp");
				}

				process03(files[i], outputPolyFile, outputPolygonFile, outputPolylineFile, 
						functionInfoBas, functionInfo, fenceRect);

			}
			return;
		}

		String tif = tiffElevToShp0Dialog.getOpenTif();
		if (tif == null || tif.length() == 0) {
			String errorMessage = "入力ファイルが指定されていません";
			appMediator.showWarningDialog(errorMessage);
			return;
		}

		File inputFile = new File(tif);
		if (!inputFile.exists()) {
			String errorMessage = "ファイル[" + tif + "]がありません";
			appMediator.showWarningDialog(errorMessage);
			return;
		}
		if (!inputFile.isFile()) {
			String errorMessage = "ファイル[" + tif + "]はファイルではありません";
			appMediator.showWarningDialog(errorMessage);
			return;
		}

		landReport.report(Reportable.REPORT,
				"入力ファイル " + inputFile.getAbsolutePath());

		File outputPolyFile = null;
		String out = tiffElevToShp0Dialog.getSaveShpPoint();
		if (out != null && out.length() > 0) {
			// Single-file outputs are full file paths. A path without the shp extension gets
			// ".shp" appended, so "out" becomes "out.shp".
			if (!StringUtil.isSameExtension(out, "shp")) {
				out += ".shp";
			}
			outputPolyFile = new File(out);

		}
		
		
		File outputPolygonFile = null;
		String outp = tiffElevToShp0Dialog.getSaveShpPolygon();
		if (outp != null && outp.length() > 0) {
			if (!StringUtil.isSameExtension(outp, "shp")) {
				outp += ".shp";
			}
			outputPolygonFile = new File(outp);

		}
		
		
		File outputPolylineFile = null;
		String outc= tiffElevToShp0Dialog.getSaveShpPolyline();
		if (outc != null && outc.length() > 0) {
			if (!StringUtil.isSameExtension(outc, "shp")) {
				outc += ".shp";
			}
			outputPolylineFile = new File(outc);

		}

		process03(inputFile, outputPolyFile, outputPolygonFile, outputPolylineFile,
				functionInfoBas, functionInfo, fenceRect);
	}
	public void process03(File inputFile, File outputPolyFile, File outputPolygonFile, File outputPolylineFile, CheckInfo functionInfoBas,
			CheckInfo functionInfo, Rect3d fenceRect) {

		measureString1 = "リード " + inputFile.getAbsolutePath();
		// Loads the whole elevation grid. A null grid or a null point array ends this file's
		// conversion, and in folder mode the loop moves on to the next file.
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(inputFile,
				functionInfoBas, landReport, false);

		if (rectGridXyBas == null) {
			ErrorLog.println("TIFFElevToShp0Action::process03 null rectGridXyBas");
			return;
		}

		Point3s[] point3s = rectGridXyBas.getPoint3s();
		if (point3s == null) {
			return;
		}

		// Zero means no coordinate system is known. It stays zero if the header cannot be read,
		// and then no .prj file is written for any output.
		int planeRectTangentialCoordSysNumber = 0;
		TIFElevReadInfo tifElevReadInfo1 = TIFElevReadUtil.readOnlyHeader(
				inputFile, landReport);
		if (tifElevReadInfo1 != null) {
			planeRectTangentialCoordSysNumber = tifElevReadInfo1
			.getCoordSystemNumber();

			if (planeRectTangentialCoordSysNumber != 0) {
				String string2 = " TIFF(標高)に記録されている平面直角座標系番号 = "
						+ planeRectTangentialCoordSysNumber;
				landReport.report(Reportable.REPORT, string2);
			}
		}


		appMediator.showReportLastRow();

		Rect3d rect3d = rectGridXyBas.getRect3d();
		Polyline3d boxPolyline = rect3d.createPolyline3dBox1();
		Point3d point3d = rect3d.createPoint3d();

		// Each converted TIFF adds its bounding rectangle as one more check entry, numbered by the
		// incremented consecutiveConfirm counter.
		consecutiveConfirm++;
		functionInfo.addInfo(consecutiveConfirm, "TIFF(標高)を囲む矩形範囲 "
				+ inputFile.getName(), boxPolyline, point3d, boxPolyline);

		if (outputPolyFile != null) {
			processSaveShpPoint(point3s, planeRectTangentialCoordSysNumber,
					outputPolyFile);
		}

		if (outputPolygonFile != null) {
			processSaveShpPolygon(point3s, rectGridXyBas.getPitchX(), rectGridXyBas.getPitchY(), planeRectTangentialCoordSysNumber,
					outputPolygonFile);
		}

		if (outputPolylineFile != null) {
			processSaveShpPolyline(rectGridXyBas, planeRectTangentialCoordSysNumber,
				outputPolylineFile, functionInfoBas,	functionInfo);
		}
	}

	/**
	 * Writes one record per grid point, with the point's x, y and z as geometry and its z,
	 * formatted to the chosen decimals, as the only attribute.
	 */
	private void processSaveShpPoint(Point3s[] point3s,
			int planeRectTangentialCoordSysNumber, File file) {
		String fieldName1 = tiffElevToShp0Dialog.getFieldNameElev();
		int intPart = tiffElevToShp0Dialog.getIntegerPartElev();
		int decimal = tiffElevToShp0Dialog.getDecimalPlaceElev();

		String[] fieldNames = new String[1];
		char[] fieldTypes = new char[1];
		int[] fieldLength = new int[1];
		int[] decimalPlaces = new int[1];
		int[] moji1 = new int[1];
		int[] moji2 = new int[1];

		fieldNames[0] = fieldName1;

		fieldTypes[0] = 'N';
		// Numeric width is the integer digits, plus one for the decimal point, plus the decimals.
		// For example, 4 integer digits and 2 decimals give 7 characters, as in "1234.56".
		fieldLength[0] = intPart + 1 + decimal;
		decimalPlaces[0] = decimal;

		SHPData shpData = new SHPData(11, file.getName(),
				file.getAbsolutePath(), fieldNames, fieldTypes, fieldLength,
				decimalPlaces, moji1, moji2, null);

		for (int i = 0; i < point3s.length; i++) {
			SHPRecord shpRecord0 = shpData.createNewRecord();

			shpRecord0.setAttributeString(fieldName1, Fmt.fmt(
					point3s[i].z, decimal));

			SHPPoint point0 = new SHPPoint(point3s[i].x, point3s[i].y,
					point3s[i].z, true, true, shpRecord0);

			shpRecord0.addElement(point0);

			shpData.addRecord(shpRecord0);
			// Set after addRecord, so numbering follows the record count and starts at 1.
			shpRecord0.setRecordNumber(shpData.size());

		}

		// The flag is true only without a license, and it goes along with the warning the user
		// accepted in processDialog.
		boolean useMoji1 = !hasLicense;
		
		boolean writeOK = SHPWriteUtil.writeShpFile(shpData, file,
				landReport, "ポイント数=" + Fmt.insertComma(point3s.length), useMoji1);

		// The .prj file is written only after the .shp write succeeds, and only when a coordinate
		// system number is known.
		if (writeOK) {
			if (planeRectTangentialCoordSysNumber != 0) {
				PRJWriter.writePrjFile(shpData.getFullName(),
						planeRectTangentialCoordSysNumber, landReport);
			}

		}
	}

	/**
	 * Writes each grid cell as a square centred on its grid point, with the same side lengths as
	 * the grid pitches and the point's z on every vertex.
	 */
	private void processSaveShpPolygon(Point3s[] point3s,
			double pitchX, double pitchY, int planeRectTangentialCoordSysNumber, File file) {
		String fieldName1 = tiffElevToShp0Dialog.getFieldNameElev();
		int intPart = tiffElevToShp0Dialog.getIntegerPartElev();
		int decimal = tiffElevToShp0Dialog.getDecimalPlaceElev();

		String[] fieldNames = new String[1];
		char[] fieldTypes = new char[1];
		int[] fieldLength = new int[1];
		int[] decimalPlaces = new int[1];
		int[] moji1 = new int[1];
		int[] moji2 = new int[1];

		fieldNames[0] = fieldName1;

		fieldTypes[0] = 'N';
		fieldLength[0] = intPart + 1 + decimal;
		decimalPlaces[0] = decimal;

		SHPData shpData = new SHPData(15, file.getName(),
				file.getAbsolutePath(), fieldNames, fieldTypes, fieldLength,
				decimalPlaces, moji1, moji2, null);

		// With pitch 5 and a point at (100, 200), the square runs from (97.5, 197.5) to (102.5,
		// 202.5).
		double halfPitchX = pitchX / 2.0;
		double halfPitchY = pitchY / 2.0;
		
		for (int i = 0; i < point3s.length; i++) {
			SHPRecord shpRecord0 = shpData.createNewRecord();

			shpRecord0.setAttributeString(fieldName1, Fmt.fmt(
					point3s[i].z, decimal));

			// one grid cell as a square around the grid point
			double x1 = point3s[i].x - halfPitchX;
			double y1 = point3s[i].y - halfPitchY;
			double x2 = point3s[i].x + halfPitchX;
			double y2 = point3s[i].y + halfPitchY;
			// Five vertices, because the ring is closed by repeating the first corner at the end.
			Polyline3d poly3d = new Polyline3d(5);
			poly3d.add(x1, y1, point3s[i].z);
			poly3d.add(x2, y1, point3s[i].z);			
			poly3d.add(x2, y2, point3s[i].z);			
			poly3d.add(x1, y2, point3s[i].z);	
			poly3d.add(x1, y1, point3s[i].z);
			// The corners are added counterclockwise when y grows upward, so reversing makes the
			// ring clockwise. Clockwise is the shapefile convention for an outer ring.
			poly3d.reverse();
			
			SHPPolyline poly = new SHPPolyline(poly3d, true, true, shpRecord0);

			shpRecord0.addElement(poly);

			shpData.addRecord(shpRecord0);
			shpRecord0.setRecordNumber(shpData.size());

		}

		boolean useMoji1 = !hasLicense;
		
		boolean writeOK = SHPWriteUtil.writeShpFile(shpData, file,
				landReport, "ポリゴン数=" + Fmt.insertComma(point3s.length), useMoji1);

		if (writeOK) {
			if (planeRectTangentialCoordSysNumber != 0) {
				PRJWriter.writePrjFile(shpData.getFullName(),
						planeRectTangentialCoordSysNumber, landReport);
			}

		}
	}
	
	
	/**
	 * Traces contour lines through the grid at CONTOUR_INTERVAL_1 steps and writes one polyline
	 * record per contour.
	 */
	private void processSaveShpPolyline(RectGridXY rectGridXyBas,
			int planeRectTangentialCoordSysNumber, File file, CheckInfo functionInfoBas, CheckInfo functionInfo) {
		
		
		RectGridXYContour rectGridXYContour1 = new RectGridXYContour(
				rectGridXyBas, CONTOUR_INTERVAL_1);
		
		Polyline3d[] poly1 = rectGridXYContour1.process00(null,  
				functionInfoBas, functionInfo, this);
		
		// A null result means no contours were found. This is reported as an attention message and
		// no file is created.
		if (poly1 == null) {
			String string1 = file.getName() + "での等高線はありません";
			landReport.report(Reportable.ATTENTION, string1);
			return;
		}

		String fieldName1 = tiffElevToShp0Dialog.getFieldNameElev();
		int intPart = tiffElevToShp0Dialog.getIntegerPartElev();
		int decimal = tiffElevToShp0Dialog.getDecimalPlaceElev();

		String[] fieldNames = new String[1];
		char[] fieldTypes = new char[1];
		int[] fieldLength = new int[1];
		int[] decimalPlaces = new int[1];
		int[] moji1 = new int[1];
		int[] moji2 = new int[1];

		fieldNames[0] = fieldName1;

		fieldTypes[0] = 'N';
		fieldLength[0] = intPart + 1 + decimal;
		decimalPlaces[0] = decimal;

		SHPData shpData = new SHPData(13, file.getName(),
				file.getAbsolutePath(), fieldNames, fieldTypes, fieldLength,
				decimalPlaces, moji1, moji2, null);

		for (int i = 0; i < poly1.length; i++) {
			
			// Each contour lies at one level, so the first vertex's z is used as the line's
			// elevation attribute.
			double z1 = poly1[i].getFirstZ();
			
			SHPRecord shpRecord0 = shpData.createNewRecord();

			shpRecord0.setAttributeString(fieldName1, Fmt.fmt(
					z1, decimal));

			
			
			// The contour's own Polyline3d is passed in directly, with no copy or reversal, unlike
			// the polygon squares.
			SHPPolyline poly = new SHPPolyline(poly1[i], true, true, shpRecord0);

			shpRecord0.addElement(poly);

			shpData.addRecord(shpRecord0);
			shpRecord0.setRecordNumber(shpData.size());

		}

		boolean useMoji1 = !hasLicense;

		// The summary reports the number of contour lines, not the number of grid points as the
		// other two writers do.
		boolean writeOK = SHPWriteUtil.writeShpFile(shpData, file,
				landReport, "ポリライン数=" + Fmt.insertComma(poly1.length), useMoji1);

		if (writeOK) {
			// The same rule as the point and polygon writers applies: the projection file depends
			// on both a successful write and a nonzero coordinate system number.
			if (planeRectTangentialCoordSysNumber != 0) {
				PRJWriter.writePrjFile(shpData.getFullName(),
						planeRectTangentialCoordSysNumber, landReport);
			}

		}
	}
	
	

}
