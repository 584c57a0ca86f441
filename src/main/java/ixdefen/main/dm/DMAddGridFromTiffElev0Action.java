/*
 * Adds elevation grid elements to DM map files from elevation TIFF files and writes each result to
 * a new DM file. The entry chain runs process00 → process01 → process02 → process03 → process04 →
 * process05 → process06. process03 first reads every TIFF once to record its extent and pitch, and
 * it can also load TIN triangles over the union of those extents. process04 then resolves one DM
 * file or a folder of them. For each DM, existing grids are marked deleted, and the TIFFs that
 * overlap the sheet are read again so that the points inside the sheet can be collected. Those
 * points are filtered by distance to DM elements and by the TIN, turned into a grid, and saved.
 * The fields rect3dTif, rect2dSheet and point3dList are shared with processXyz, the PointProcessor
 * callback, and whichever of them is non-null decides what processXyz does.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGridElem;
import ixdefen.file.dm.DMGridElemUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class DMAddGridFromTiffElev0Action extends WelraTroAction
implements PointProcessor
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the dialog title and as the prefix of the unlicensed warning.
	 */
	private static final String MENU_NAME = "DMにグリッドを追加(TIFF標高)"; 

	/**
	 * Non-null only while processOpenTif01 scans a file; processXyz grows it to that file's 3D
	 * extent.
	 */
	private Rect3d rect3dTif;

	/**
	 * Non-null only inside process06; processXyz keeps only points inside or on this sheet
	 * rectangle.
	 */
	private Rect2d rect2dSheet;

	/**
	 * Raw list of Point3d filled by processXyz while process06 rereads the TIFFs.
	 */
	private ArrayList point3dList;

	/**
	 * Created on first use and reused afterwards, so settings persist between runs.
	 */
	private DMAddGridFromTiffElev0Dialog dmAddGridFromTiffElev0Dialog;

	public DMAddGridFromTiffElev0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Can only switch the license on; it never clears a flag that is already set.
	 */
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * Returns false when the user declines to continue without a license or does not confirm the
	 * dialog.
	 */
	public boolean processDialog()
	{
		processCheckLicense();

		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME,
			"ライセンスが設定されていないので、一部のデータしか保存しません")
		) {
			return false;
		}

		String classNameAction = Util.getClassName();
		Chk.wrt("DMAddGridFromTiffElev0Action::processDialog"
			+ " classNameAction=[" + classNameAction + "」");

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call creates, packs and centers the dialog; later calls only re-initialize it
		// and keep its position.
		if (dmAddGridFromTiffElev0Dialog == null) {
			dmAddGridFromTiffElev0Dialog = new DMAddGridFromTiffElev0Dialog(
				MENU_NAME, classNameAction, null, appMediator);
			dmAddGridFromTiffElev0Dialog.initialize();
			dmAddGridFromTiffElev0Dialog.pack();
			dmAddGridFromTiffElev0Dialog.setLocationToCenter(landFrame);
		} else {
			dmAddGridFromTiffElev0Dialog.initialize();
		}
		dmAddGridFromTiffElev0Dialog.setVisible(true);
		if (!dmAddGridFromTiffElev0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant: builds the dialog from the given ini file but never shows it or asks for
	 * confirmation.
	 */
	public void processDialogForBatch(File fileIni, Reportable landReport0)
	{
		processCheckLicense();

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		if (dmAddGridFromTiffElev0Dialog == null) {
			dmAddGridFromTiffElev0Dialog = new DMAddGridFromTiffElev0Dialog(
				MENU_NAME, classNameAction, fileIni, appMediator);
			dmAddGridFromTiffElev0Dialog.initialize();
			dmAddGridFromTiffElev0Dialog.pack();
			dmAddGridFromTiffElev0Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is reloaded from the new ini file before it is initialized, so
			// batch settings replace earlier ones.
			dmAddGridFromTiffElev0Dialog.updateIni(true, fileIni);
			dmAddGridFromTiffElev0Dialog.initialize();
		}
	}

	/**
	 * Always returns true; problems are reported through landReport, not through the return value.
	 */
	public boolean process00(CheckInfo cki, CheckInfo cko, Rect3d rect3dView)
	{
		process01(cki, cko, rect3dView);
		return true;
	}

	public void process01(CheckInfo cki, CheckInfo cko, Rect3d rect3dView)
	{
		// An unlicensed run still goes ahead; only the warning is added.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}
		try {
			process02(cki, cko, rect3dView);
		}
		finally {
			rect3dTif = null;
			rect2dSheet = null;
			point3dList = null;
		}
	}

	/**
	 * Only logs the chosen options; the options themselves are read again where they are applied.
	 */
	public void process02(CheckInfo cki, CheckInfo cko, Rect3d rect3dView)
	{
		boolean bool0 = dmAddGridFromTiffElev0Dialog.isDistanceFromElement();
		landReport.report(Reportable.REPORT, " DMの要素に近いグリッドは除外する = " + bool0);
		if (bool0) {
			double distance0 = dmAddGridFromTiffElev0Dialog.getDistanceFromElement();
			landReport.report(Reportable.REPORT, "  距離 = " + distance0);
		}

		boolean bool1 = dmAddGridFromTiffElev0Dialog.isOpenTinTxt();
		landReport.report(Reportable.REPORT, " 河川、道路、射影部などのTIN(.txt) = " + bool1);
		if (bool1) {
			String fileName1 = dmAddGridFromTiffElev0Dialog.getOpenTinTxt();
			landReport.report(Reportable.REPORT, "  " + fileName1);
		}

		process03(cki, cko, rect3dView);
	}

	public void process03(CheckInfo cki, CheckInfo cko, Rect3d rect3dView)
	{
		measureString0 = "TIFF(標高)の範囲等の情報収集";
		// May return null when the TIFF input is invalid or yields no points; later steps still
		// run in that case.
		DataSetTif[] dataSetTifArray = processOpenTif00(cki, cko, rect3dView);
		System.gc();

		TriPointTile triPointTile = null;
		if (dataSetTifArray != null && dmAddGridFromTiffElev0Dialog.isOpenTinTxt()) {
			// Union of the 2D extents of all scanned TIFFs, e.g. tiles [0,100]x[0,100] and
			// [100,200]x[0,100] give [0,200]x[0,100]; only TIN triangles within it are read.
			Rect2d rect2dTif = new Rect2d();
			for (int ii = 0; ii < dataSetTifArray.length; ii++) {
				rect2dTif.expand(dataSetTifArray[ii].rect3dOpenTxt);
			}

			final String openTinTxt = dmAddGridFromTiffElev0Dialog.getOpenTinTxt();
			if (openTinTxt != null && openTinTxt.length() > 0) {
				File fileOpenTxt = new File(openTinTxt);
				triPointTile = TriPointTileUtil.readTinTxtInRectangle(
					fileOpenTxt, false, rect2dTif, this,
					appMediator.getLandFrame(), landReport);
				// With no overlapping TIN, triPointTile stays null and the TIN filter in process06
				// is skipped.
				if (triPointTile == null) {
					landReport.report(Reportable.ATTENTION,
						"TIFF(標高)の範囲と重なるTIN(.txt)はありません");
				}
			}
		}
		process04(dataSetTifArray, triPointTile, cki, cko, rect3dView);
	}

	public void process04(DataSetTif[] dataSetTifArray, TriPointTile triPointTile,
		CheckInfo cki, CheckInfo cko, Rect3d rect3dView)
	{
		// Every check failure below reports a warning and returns before anything is written.
		if (dmAddGridFromTiffElev0Dialog.isFileOrFolderFileDm()) {
			String fileName = dmAddGridFromTiffElev0Dialog.getOpenDm();
			if (fileName == null || fileName.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File fileIn = new File(fileName);
			if (!fileIn.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + fileName + "]がありません");
				return;
			}
			if (!fileIn.isFile()) {
				landReport.report(Reportable.WARNING, "ファイル[" + fileName + "]はファイルではありません");
				return;
			}

			String fileNameSave = dmAddGridFromTiffElev0Dialog.getSaveDm();
			if (fileNameSave == null || fileNameSave.length() == 0) {
				landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
				return;
			}
			File fileOut = new File(fileNameSave);
			process05(fileIn, dataSetTifArray, triPointTile, fileOut, cki, cko);
		} else {
			String folderIn = dmAddGridFromTiffElev0Dialog.getOpenDm();
			if (folderIn == null || folderIn.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File fileFolderIn = new File(folderIn);
			if (!fileFolderIn.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folderIn + "]がありません");
				return;
			}
			if (!fileFolderIn.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folderIn + "]はフォルダではありません");
				return;
			}
			File[] fileDmArray = DMFileUtil.listupDmFiles(
				fileFolderIn, landReport);
			if (fileDmArray == null || fileDmArray.length == 0) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folderIn + "]にDMファイルがありません");
				return;
			}

			String folderSave = dmAddGridFromTiffElev0Dialog.getSaveDm();
			if (folderSave == null || folderSave.length() == 0) {
				landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
				return;
			}
			File fileFolderSave = new File(folderSave);
			if (!fileFolderSave.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folderSave + "]がありません");
				return;
			}
			if (!fileFolderSave.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folderSave + "]はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ "  + fileFolderIn.getAbsolutePath());
			landReport.report(Reportable.REPORT, "出力フォルダ "  + fileFolderSave.getAbsolutePath());

			for (int ii = 0; ii < fileDmArray.length; ii++) {
				measureString0 = (ii + 1) + " / " + fileDmArray.length
					+ " " + fileDmArray[ii].getName();
				// The output keeps the input file's name, placed in the output folder.
				File fileOut = new File(fileFolderSave, fileDmArray[ii].getName());
				process05(fileDmArray[ii], dataSetTifArray, triPointTile, fileOut, cki, cko);
			}
		}
	}

	/**
	 * Reads one DM file, replaces its grids and writes the result; a DM that cannot be read is
	 * skipped without any output.
	 */
	public void process05(File fileOpenDm,
		DataSetTif[] dataSetTifArray, TriPointTile triPointTile, File fileOut,
		CheckInfo cki, CheckInfo cko)
	{
		Chk.wrt("DMAddGridFromTiffElev0Action::process21"
			+ " called fileOpenDm = " + fileOpenDm.getAbsolutePath());

		DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
		if (dmData == null) {
			return;
		}
		landReport.reportOpen(fileOpenDm);

		DMGridElem[] dmGridElemArray = dmData.getDmGridElemArray();
		if (dmGridElemArray != null) {
			// All existing grid elements are marked deleted, so the output holds only the grids
			// built here.
			for (int ii = 0; ii < dmGridElemArray.length; ii++) {
				dmGridElemArray[ii].setDeleted(true);
			}
		}

		if (dataSetTifArray != null) {
			process06(dmData, dataSetTifArray, triPointTile, fileOut, cki, cko);
		}
		// Saving happens even when no TIFF data or no new grid was produced, so such an output
		// keeps no grid elements.
		DMWriteUtil.saveDmfile(dmData, fileOut, hasLicense, landReport);
	}
	
	private void process06(DMData dmData,
		DataSetTif[] dataSetTifArray, TriPointTile triPointTile,
		File fileSave, CheckInfo cki, CheckInfo cko)
	{
		// The pitch of the first TIFF in file-name order is used for the whole grid.
		double tifPitchX = dataSetTifArray[0].pitchX;
		double tifPitchY = dataSetTifArray[0].pitchY;

		// Setting rect2dSheet and point3dList switches processXyz to collecting the points inside
		// the sheet.
		rect2dSheet = (Rect2d)(dmData.getSheetRect().clone());
		point3dList = new ArrayList();
		try {
			for (int ii = 0; ii < dataSetTifArray.length; ii++) {
				// Only TIFFs whose scanned extent overlaps the sheet are read again; the others
				// are skipped.
				if (dataSetTifArray[ii].rect3dOpenTxt.isIntersect2D(rect2dSheet)) {
					processOpenTif10(dataSetTifArray[ii].fileOpenTif);
				}
			}

			// The DM is still saved by process05, now without grid elements.
			if (point3dList.isEmpty()) {
				Chk.wrt("DMAddGridFromTiffElev0Action::process06 arrayListPoint3d_private is empty");
				landReport.report(Reportable.ATTENTION, "追加するグリッドはありません " + fileSave.getName());
				return;
			}

			Point3d[] point3dArray = Point3dUtil.systemArraycopy(point3dList);
			landReport.report(Reportable.REPORT,
				"TIFF(標高)のポイントの総数（図郭内） = " + Fmt.insertComma(point3dArray.length));
			appMediator.showReportLastRow();

			if (dmAddGridFromTiffElev0Dialog.isDistanceFromElement()) {
				// Null means every point was near a DM element, so no grid is added.
				point3dArray = process07(dmData, point3dArray);
				if (point3dArray == null) {
					return;
				}
				landReport.report(Reportable.REPORT,
					"TIFF(標高)のポイントの総数（近くにDMの要素がない） = " + Fmt.insertComma(point3dArray.length));
			}

			if (triPointTile != null) {
				ArrayList arrayListPoint3d = new ArrayList(point3dArray.length);
				for (int ii = 0; ii < point3dArray.length; ii++) {
					// Points lying in any TIN triangle are dropped; if none remain, no grid is
					// added.
					if (!triPointTile.isInTriangle(point3dArray[ii].x, point3dArray[ii].y)) {
						arrayListPoint3d.add(point3dArray[ii]);
					}
				}
				if (arrayListPoint3d.isEmpty()) {
					return;
				}
				point3dArray = Point3dUtil.systemArraycopy(arrayListPoint3d);
				landReport.report(Reportable.REPORT,
					"TIFF(標高)のポイントの総数（河川・道路・射影部などのTIN上にない） = " + Fmt.insertComma(point3dArray.length));
			}

			// Groups the surviving points into a regular XY grid at the TIFF pitch.
			RectGridXY rectGridXy = RectGridXYUtil.createRectGridXy(
				point3dArray, tifPitchX, tifPitchY);
			if (rectGridXy == null) {
				ErrorLog.println("DMAddGridFromTiffElev0Action::process20 rectGridXy is null");
				return;
			}

			int point3dCountSet = DMGridElemUtil.setGridToDmData(
				rectGridXy, dmData, cki);
			if (point3dCountSet <= 0) {
				ErrorLog.println("DMAddGridFromTiffElev0Action::process06 fail setGridToDmData");
				return;
			}
		}
		finally {
			// rect3dTif is not touched here because it is already null after the scan pass.
			rect2dSheet = null;
			point3dList = null;
		}
	}

	/**
	 * Removes points within the dialog distance of DM elements; returns the input unchanged when
	 * the distance is zero or negative or no point checker exists, and null when no point remains.
	 */
	private Point3d[] process07(DMData dmData, Point3d[] point3dArray)
	{
		double distance0 = dmAddGridFromTiffElev0Dialog.getDistanceFromElement();
		if (distance0 <= 0) {
			return point3dArray;
		}

		PointChecker pointChecker = DMDataUtil.createPointChecker3D(
			dmData,
			true,
			true,
			true,
			null);
		if (pointChecker == null) {
			return point3dArray;
		}

		CheckSegmentTile checkSegmentTile = null;
		DMPolyline[] dmPolylineArray = dmData.getDmPolylineArray(true);
		if (dmPolylineArray != null) {
			checkSegmentTile = DMPolylineUtil.createCheckSegmentTile(dmPolylineArray);
		}

		ArrayList arrayListPoint3d = new ArrayList(point3dArray.length);
		ArrayList arrayListResult = new ArrayList(100);
		// Scratch output for pickNearestByCircle; only whether a hit exists matters.
		Point3d point3d2 = new Point3d();
		int count0 = 0;
		int count1 = 0;
		// Each point is tested against the point checker first and only then against polyline
		// segments, so count0 + count1 + kept = input length; e.g. with distance 2.0, a point 1.5
		// from a checked point counts in count0 and is dropped.
		for (int ii = 0; ii < point3dArray.length; ii++) {
			if (pointChecker.isInCircle(point3dArray[ii].x, point3dArray[ii].y, distance0)) {
				count0++;
			} else if (checkSegmentTile != null
				&& (checkSegmentTile.pickNearestByCircle(point3dArray[ii].x, point3dArray[ii].y,
				distance0, point3d2) != null)
			) {
				count1++;
			} else {
				arrayListPoint3d.add(point3dArray[ii]);
			}
		}
		Chk.wrt("DMAddGridFromTiffElev0Action::process07 count0 = " + Fmt.insertComma(count0));
		Chk.wrt("DMAddGridFromTiffElev0Action::process07 count1 = " + Fmt.insertComma(count1));
		if (arrayListPoint3d.isEmpty()) {
			return null;
		}

		return Point3dUtil.systemArraycopy(arrayListPoint3d);
	}

	/**
	 * Scans one TIFF file or every TIFF in a folder, depending on the dialog, and returns their
	 * datasets sorted by file name, or null if input is invalid or no file yields points.
	 */
	public DataSetTif[] processOpenTif00(CheckInfo cki, CheckInfo cko, Rect3d rect3dView)
	{
		ArrayList arrayListDataSetTif = new ArrayList(100);
		if (!dmAddGridFromTiffElev0Dialog.isFileOrFolderFileTif()) {
			String folderName = dmAddGridFromTiffElev0Dialog.getOpenTif();
			if (folderName == null || folderName.length() == 0) {
				landReport.report(Reportable.WARNING, "TIFF(標高)入力フォルダが指定されていません");
				return null;
			}
			File fileFolder = new File(folderName);
			if (!fileFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folderName + "]がありません");
				return null;
			}
			if (!fileFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folderName + "]はフォルダではありません");
				return null;
			}

			File[] fileArray = TIFFileUtil.listupTifFiles(fileFolder, landReport);
			if (fileArray == null || fileArray.length == 0) {
				landReport.report(Reportable.WARNING, "フォルダ[" + folderName + "]にファイルがありません");
				return null;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ "  + fileFolder.getAbsolutePath());
			for (int ii = 0; ii < fileArray.length; ii++) {
				DataSetTif dataSetTif = processOpenTif01(fileArray[ii], cko, rect3dView);
				if (dataSetTif != null) {
					arrayListDataSetTif.add(dataSetTif);
				}
			}
		} else {
			String fileName = dmAddGridFromTiffElev0Dialog.getOpenTif();
			if (fileName == null || fileName.length() == 0) {
				landReport.report(Reportable.REPORT, "入力ファイルが指定されていません");
				return null;
			}
			File file = new File(fileName);
			if (!file.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + fileName + "]がありません");
				return null;
			}
			if (!file.isFile()) {
				landReport.report(Reportable.WARNING, "ファイル[" + fileName + "]はファイルではありません");
				return null;
			}
			landReport.report(Reportable.REPORT, "入力ファイル "  + file.getAbsolutePath());

			DataSetTif dataSetTif = processOpenTif01(file, cko, rect3dView);
			if (dataSetTif != null) {
				arrayListDataSetTif.add(dataSetTif);
			}
		}
		if (arrayListDataSetTif.isEmpty()) {
			return null;
		}
		Object[] objectArray = arrayListDataSetTif.toArray();
		DataSetTif[] dataSetTifArray = new DataSetTif[objectArray.length];
		System.arraycopy(objectArray, 0, dataSetTifArray, 0, objectArray.length);
		// Uses DataSetTif.compareTo, giving a name order that does not depend on how the files
		// were listed.
		Arrays.sort(dataSetTifArray);
		return dataSetTifArray;
	}

	/**
	 * First pass over one TIFF: reads it fully only to measure its extent and pitch; rect2dSheet
	 * is null here, so no points are kept.
	 */
	private DataSetTif processOpenTif01(File fileIn, CheckInfo cko, Rect3d rect3dView)
	{
		measureString1 = "リード " + fileIn.getAbsolutePath();
		DataSetTif dataSetTif = new DataSetTif(fileIn);

		// Enables extent growth in processXyz for the length of this read.
		rect3dTif = new Rect3d();
		try {
			Rect2d rect2dReadArea = new Rect2d();
			Rect3d rect3dData = new Rect3d();
			double[] pitchXy2 = new double[2];
			TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil.readElevation(
				fileIn, 0, this, this,
				rect2dReadArea, rect3dData, pitchXy2, landReport, false);
			if (tifElevReadInfo == null) {
				return null;
			}
			dataSetTif.pitchX = pitchXy2[0];
			dataSetTif.pitchY = pitchXy2[1];
			// Copied before the finally block nulls rect3dTif.
			dataSetTif.rect3dOpenTxt = (Rect3d)(rect3dTif.clone());

			int point3dCount = tifElevReadInfo.getCountPoint();
			// Files that deliver no points produce no dataset and are left out of later steps.
			if (point3dCount <= 0) {
				return null;
			}
			Chk.wrt("DMAddGridFromTiffElev0Action::processOpenTif01=" + Fmt.insertComma(point3dCount));
		}
		finally {
			rect3dTif = null;
		}
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		return dataSetTif;
	}

	/**
	 * Second pass over one TIFF: its points go into point3dList through processXyz; the read area,
	 * extent and pitch outputs are thrown away.
	 */
	private void processOpenTif10(File fileIn)
	{
		measureString1 = "リード " + fileIn.getAbsolutePath();
		TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil.readElevation(
			fileIn, 0, this, this,
			new Rect2d(), new Rect3d(), new double[2], landReport, false);
		if (tifElevReadInfo == null) {
			return;
		}
		int point3dCount = tifElevReadInfo.getCountPoint();
		if (point3dCount <= 0) {
			return;
		}
		Chk.wrt("DMAddGridFromTiffElev0Action::processOpenTif10=" + Fmt.insertComma(point3dCount));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
	}

	/**
	 * Receives each elevation sample: it grows the extent only during the scan pass and collects
	 * points only during process06; points on the sheet border count as inside.
	 */
	public void processXyz(double mesh_x, double mesh_y, double elev)
	{
		if (rect3dTif != null) {
			rect3dTif.expand(mesh_x, mesh_y, elev);
		} 
		if (rect2dSheet != null
			&& rect2dSheet.isInsideOn(mesh_x, mesh_y)
			&& point3dList != null
		) {
			Point3d xyz = new Point3d(mesh_x, mesh_y, elev);
			point3dList.add(xyz);
		}
	}

	/**
	 * Per-TIFF record of the file, its scanned extent and its pitch, ordered by file name alone.
	 */
	private class DataSetTif implements Comparable
	{
		File fileOpenTif;

		/**
		 * Starts as an empty rectangle and is replaced by the scanned extent when the read
		 * succeeds.
		 */
		Rect3d rect3dOpenTxt = new Rect3d();

		double pitchX;

		double pitchY;

		DataSetTif(File fileOpenTif)
		{
			this.fileOpenTif = fileOpenTif;
		}

		public int compareTo(Object other)
		{
			DataSetTif ds0 = (DataSetTif)other;
			return this.fileOpenTif.getName().compareTo(ds0.fileOpenTif.getName());
		}
	}
}
