/*
 * Splits the points of LAS files into two groups by comparing each point with reference points
 * read from delimited text files, then writes each group as a LAS file into its own save folder.
 * Either processDialog or processDialogForBatch runs first to set the license flag and prepare the
 * shared dialog. process00 then passes control through process01 and process02, which check the
 * dialog inputs; process03 reads the reference points and loops over the LAS files; process04
 * classifies the points of one file, and processSaveLas writes each group with the source header.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Splits the points of LAS files into those matching reference points
 * read from CSV/TXT/DAT files and the rest.
 */
public class LASDeleteSameXyz1Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LAS\u306e\u540c\u3058XYZ\u70b9\u3092\u524a\u9664(\u53c2\u7167\u306fCSV)";

	/**
	 * Created on the first call to processDialog or processDialogForBatch and reused after that.
	 * Every later step reads its settings from it, so process00 must not run before one of those
	 * two methods.
	 */
	private LASDeleteSameXyz1Dialog lasDeleteSameXyz1Dialog;


	public LASDeleteSameXyz1Action(boolean isDiag, AppMediator mediator) {
		super(MENU_NAME, isDiag, mediator);
	}

	/**
	 * Sets hasLicense to true if either check passes. It never sets the flag back to false, so a
	 * license found once stays in effect for this action.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

	}

	/**
	 * Returns false if the user declines the license warning or closes the dialog without OK. The
	 * dialog is built, sized and centred only on the first call; later calls just re-initialize
	 * it, so it keeps its position.
	 */
	@Override
	public boolean processDialog() {
		this.processCheckLicense();

		// without a license the user has to confirm that some data will not be saved
		if (super.hasLicense == false) {
			boolean confirm = super.appMediator.showConfirmDialog(MENU_NAME, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u30c7\u30fc\u30bf\u304c\u4fdd\u5b58\u3055\u308c\u307e\u305b\u3093");
			if (confirm == false) {
				return false;
			}
		}

		String helpID = Util.getClassName();

		LandFrame landFrame = super.appMediator.getLandFrame();

		if (this.lasDeleteSameXyz1Dialog == null) {
			this.lasDeleteSameXyz1Dialog = new LASDeleteSameXyz1Dialog(MENU_NAME, helpID, null, super.appMediator);
			this.lasDeleteSameXyz1Dialog.initialize();
			this.lasDeleteSameXyz1Dialog.pack();

			this.lasDeleteSameXyz1Dialog.setLocationToCenter(landFrame);
		} else {
			this.lasDeleteSameXyz1Dialog.initialize();
		}

		this.lasDeleteSameXyz1Dialog.setVisible(true);

		if (this.lasDeleteSameXyz1Dialog.isOK() == false) {
			return false;
		}

		return true;
	}

	/**
	 * Prepares the dialog for batch runs without showing it or asking about the license. On the
	 * first call the folder goes to the constructor. On later calls updateIni reloads the settings
	 * for that folder before initialize runs.
	 */
	public void processDialogForBatch(File folder, Reportable reportable) {
		this.processCheckLicense();

		String helpID = Util.getClassName();

		LandFrame landFrame = super.appMediator.getLandFrame();

		boolean firstTime = this.lasDeleteSameXyz1Dialog == null;

		if (firstTime == true) {
			this.lasDeleteSameXyz1Dialog = new LASDeleteSameXyz1Dialog(MENU_NAME, helpID, folder, super.appMediator);
			this.lasDeleteSameXyz1Dialog.initialize();
			this.lasDeleteSameXyz1Dialog.pack();

			this.lasDeleteSameXyz1Dialog.setLocationToCenter(landFrame);
		} else {
			// reload the dialog settings for the batch folder
			this.lasDeleteSameXyz1Dialog.updateIni(true, folder);
			this.lasDeleteSameXyz1Dialog.initialize();
		}
	}


	/**
	 * Always returns true; any problem found later is reported to landReport and ends the run
	 * early instead.
	 */
	@Override
	public boolean process00(CheckInfo measureInfo, CheckInfo checkInfo, Rect3d rect3d) {
		this.process01(measureInfo, checkInfo, rect3d);
		return true;
	}

	/**
	 * A missing license only adds a warning here; the run continues, and the flag is later passed
	 * to the writer.
	 */
	public void process01(CheckInfo measureInfo, CheckInfo checkInfo, Rect3d boundBox0) {
		if (super.hasLicense == false) {
			super.landReport.report(Reportable.WARNING, super.menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
		}
		this.process02(measureInfo, checkInfo, boundBox0);
	}

	/**
	 * Resolves the target LAS files, the reference point files and the save folders from the dialog.
	 */
	public void process02(CheckInfo measureInfo, CheckInfo checkInfo, Rect3d rect3d) {
		final boolean processDeleteSame = this.lasDeleteSameXyz1Dialog.isProcessDeleteSame();
		final boolean processDeleteSphere = this.lasDeleteSameXyz1Dialog.isProcessDeleteSphere();
		super.landReport.report(Reportable.REPORT, "\u540c\u4e00XYZ\u5ea7\u6a19\u306e\u30dd\u30a4\u30f3\u30c8\u3092\u524a\u9664 = " + processDeleteSame);
		super.landReport.report(Reportable.REPORT, "\u7403\u5185\u306e\u30dd\u30a4\u30f3\u30c8\u3092\u524a\u9664 = " + processDeleteSphere);

		// The radius is checked here, once per run, so process04 can read it again without
		// checking. A value of 0.0 or below stops the run before any file is read.
		if (processDeleteSphere == true) {
			final double sphereRadius = this.lasDeleteSameXyz1Dialog.getSphereRadius();
			if (sphereRadius <= 0.0) {
				super.landReport.report(Reportable.WARNING, "\u30c0\u30a4\u30a2\u30ed\u30b0\u3067\u6307\u5b9a\u3055\u308c\u3066\u3044\u308b\u534a\u5f84\u304c" + sphereRadius + "\u3067\u3059");
				return;
			}
			super.landReport.report(Reportable.REPORT, "\u7403\u306e\u534a\u5f84 = " + sphereRadius);
		}

		final boolean fileOrFolderFile = this.lasDeleteSameXyz1Dialog.isFileOrFolderFile();

		File lasFiles[] = null;

		String folderPath = this.lasDeleteSameXyz1Dialog.getOpenLasTarget();
		if (folderPath == null || folderPath.length() == 0) {
			super.landReport.report(Reportable.WARNING, "\u5bfe\u8c61\u306eLAS\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
		// One dialog flag selects the mode for both inputs: in file mode the LAS target and the
		// reference are single files, and in folder mode both are folders.
		if (fileOrFolderFile == true) {
			lasFiles = new File[1];
			lasFiles[0] = new File(folderPath);
			if (lasFiles[0].exists() == false) {
				super.landReport.report(Reportable.WARNING, lasFiles[0].getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
		} else {
			File folder = new File(folderPath);
			if (folder.exists() == false) {
				super.landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			// A null result ends the run without a further message here.
			lasFiles = LASFileUtil.listupLasFiles(folder, super.landReport);
			if (lasFiles == null) {
				return;
			}
		}

		String csvRefer = this.lasDeleteSameXyz1Dialog.getOpenCsvRefer();
		if (csvRefer == null || csvRefer.length() == 0) {
			super.landReport.report(Reportable.WARNING, "\u53c2\u7167\u306eCSV\u30d5\u30a1\u30a4\u30eb\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}

		File[] csvFiles = null;
		if (fileOrFolderFile == false) {
			File folder = new File(csvRefer);
			if (folder.exists() == false) {
				super.landReport.report(Reportable.WARNING, folder.getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			File[] files = folder.listFiles();
			if (files == null || files.length == 0) {
				super.landReport.report(Reportable.WARNING, folder.getAbsolutePath() + " \u3053\u306e\u30d5\u30a9\u30eb\u30c0\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}

			// only files with the extension of the selected format are used
			String extension = "csv";
			if (this.lasDeleteSameXyz1Dialog.isFormatCsv() == true) {
				extension = "csv";
			}
			if (this.lasDeleteSameXyz1Dialog.isFormatTxt() == true) {
				extension = "txt";
			}
			if (this.lasDeleteSameXyz1Dialog.isFormatDat() == true) {
				extension = "dat";
			}

			ArrayList<File> fileArrayList = new ArrayList<File>(files.length);
			for (int i = 0; i < files.length; i++) {
				if (StringUtil.isSameExtension(files[i].getName(), extension) == true) {
					fileArrayList.add(files[i]);
				}
			}
			if (fileArrayList.isEmpty() == true) {
				super.landReport.report(Reportable.WARNING, folder.getAbsolutePath() + " \u3053\u306e\u30d5\u30a9\u30eb\u30c0\u306b\u306f\u62e1\u5f35\u5b50" + extension + "\u306e\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			// Turns the list into a File[] by copying the Object[] from toArray element by
			// element.
			Object objArray[] = fileArrayList.toArray();
			csvFiles = new File[objArray.length];
			System.arraycopy(objArray, 0, csvFiles, 0, objArray.length);
		} else {
			csvFiles = new File[1];
			csvFiles[0] = new File(csvRefer);
			if (csvFiles[0].exists() == false) {
				super.landReport.report(Reportable.WARNING, csvFiles[0].getAbsolutePath() + "\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
		}

		final String saveLas0 = this.lasDeleteSameXyz1Dialog.getSaveLas0();
		File saveFolder0 = null;
		// A blank save path leaves its folder null, and process04 then skips writing that group. A
		// path that does not exist only causes a warning, and the run still goes on.
		if (saveLas0 != null && saveLas0.length() > 0) {
			saveFolder0 = new File(saveLas0);
			if (saveFolder0.exists() == false) {
				super.landReport.report(Reportable.WARNING, saveFolder0.getAbsolutePath() + " las\u306e\u4fdd\u5b58\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u3048\u3093");
			}
		}

		final String saveLas1 = this.lasDeleteSameXyz1Dialog.getSaveLas1();
		File saveFolder1 = null;
		if (saveLas1 != null && saveLas1.length() > 0) {
			saveFolder1 = new File(saveLas1);
			if (saveFolder1.exists() == false) {
				super.landReport.report(Reportable.WARNING, saveFolder1.getAbsolutePath() + " las\u306e\u4fdd\u5b58\u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u3048\u3093 ");
			}
		}

		this.process03(lasFiles, csvFiles, saveFolder0, saveFolder1, measureInfo, checkInfo);
	}


	/**
	 * Reads the reference points and processes every LAS file against them.
	 */
	public void process03(File[] lasFiles, File[] csvFiles, File saveFolder0, File saveFolder1, CheckInfo measureInfo, CheckInfo checkInfo) {
		// These column indexes and the header row count choose which fields of each reference line
		// become the coordinates.
		final int columnIndexX = this.lasDeleteSameXyz1Dialog.getColumnIndexXYX();
		final int columnIndexY = this.lasDeleteSameXyz1Dialog.getColumnIndexXYY();
		final int columnIndexZ = this.lasDeleteSameXyz1Dialog.getColumnIndexXYZ();
		final boolean checkThin = true;
		final double thinDistance = 0.0;
		// The header row count, the Z column and the thinning flag with a distance of 0.0 are
		// handed to the reader unchanged. X(測量座標) is the northing, so it goes as the reader's Y.
		final int header = this.lasDeleteSameXyz1Dialog.getHeaderRow();

		// All reference files are read together into one array. A null result is only written to
		// the error log and ends the run.
		Point3s point3s[] = TXTReadPointUtil.readPointFile0(csvFiles, columnIndexY, columnIndexX, columnIndexZ, checkThin, thinDistance, header, this, super.appMediator, super.landReport);
		if (point3s == null) {
			ErrorLog.println("LASDeleteSameXyz1Action::process03 point3s is null");
			return;
		}

		// One checker is built from all the reference points and shared by every LAS file in the
		// loop below.
		PointChecker pointChecker = PointCheckerUtil.createPointChecker(point3s);
		Rect3d header2 = pointChecker.getRect3d();
		// The extent of the reference points is added to measureInfo as a box outline with id 1.
		if (header2 != null) {
			Polyline3d polyline3d = header2.createPolyline3dBox1();
			measureInfo.addInfo(1, "\u53c2\u7167\u306eCSV\u5168\u4f53\u306e\u7bc4\u56f2", polyline3d, header2.createPoint3d(), polyline3d);
		}

		super.measureCountAll = lasFiles.length;
		// measureCountAll, measureCountCurrent and measureString0 report progress. For example,
		// with 5 files, the second pass sets the current count to 1 and the text to "2 / 5 "
		// followed by the path.
		for (int i = 0; i < lasFiles.length; i++) {
			super.measureCountCurrent = i;
			super.measureString0 = (i + 1) + " / " + lasFiles.length + " " + lasFiles[i].getAbsolutePath();

			this.process04(lasFiles[i], pointChecker, saveFolder0, saveFolder1, measureInfo, checkInfo);
		}
	}

	/**
	 * Splits the points of one LAS file and saves both parts to their folders.
	 */
	public void process04(File lasFile, PointChecker pointChecker, File saveFolder0, File saveFolder1, CheckInfo measureInfo, CheckInfo checkInfo) {
		// A file that cannot be read is skipped with a debug line, and the loop in process03 moves
		// on to the next file.
		final LASData lasData1 = LASReaderUtil.readLasFile(lasFile, null, super.landReport, false, super.appMediator.getLandFrame());
		if (lasData1 == null) {
			Chk.wrt("LASMergeLasToLasAction::process04 for " + lasFile.getAbsolutePath());
			return;
		}

		Rect3d rect3d = lasData1.getRect3d();
		if (rect3d != null) {
			Polyline3d boxLocus = rect3d.createPolyline3dBox1();
			Point3d point3d = rect3d.createPoint3d();
			// The counter goes up for each file that has a bounding box, so each box added to
			// checkInfo gets its own id.
			this.consecutiveConfirm++;
			checkInfo.addInfo(this.consecutiveConfirm, "\u5bfe\u8c61\u306eLAS\u306e\u7bc4\u56f2 " + lasFile.getName(), boxLocus, point3d, boxLocus);
		}

		final boolean processDeleteSame = lasDeleteSameXyz1Dialog.isProcessDeleteSame();
		final boolean processDeleteSphere = lasDeleteSameXyz1Dialog.isProcessDeleteSphere();
		final double sphereRadius;
		// sphereRadius is final, so both branches assign it. The 0.0 in the else branch is never
		// used, because the sphere test only runs when the flag is true.
		if (processDeleteSphere == true) {
			sphereRadius = lasDeleteSameXyz1Dialog.getSphereRadius();
		}
		else {
			sphereRadius = 0.0;
		}


		LASPoint lasPoint[] = lasData1.getLasPoint();

		// arrayList0: points that are kept, arrayList1: points that match the reference points
		ArrayList<LASPoint> arrayList0 = new ArrayList<LASPoint>(lasPoint.length);
		ArrayList<LASPoint> arrayList1 = new ArrayList<LASPoint>(lasPoint.length);

		for (int i = 0; i < lasPoint.length; i++) {
			// An exact match from searchPoint always puts the point in arrayList1, whichever
			// options are set. Only points without a match go through the branches below.
			if (pointChecker.searchPoint(lasPoint[i].x, lasPoint[i].y, lasPoint[i].z) != null) {
				arrayList1.add(lasPoint[i]);
			}
			else if (processDeleteSame == true) {
				arrayList0.add(lasPoint[i]);
			}
			else if (processDeleteSphere == true) {
				// With a radius of 0.5, a point without an exact match but within 0.5 of a
				// reference point goes to arrayList1; otherwise it goes to arrayList0.
				if (pointChecker.isInSphere(lasPoint[i].x, lasPoint[i].y, lasPoint[i].z, sphereRadius, true)) {
					arrayList1.add(lasPoint[i]);
				} else {
					arrayList0.add(lasPoint[i]);
				}
			} else {
				ErrorLog.println("LASDeleteSameXyz1Action::process04 unknown");
			}

		}

		Chk.wrt("LASMergeLasToLasAction::process04 arrayList0.size = " + Fmt.insertComma(arrayList0.size()));
		Chk.wrt("LASMergeLasToLasAction::process04 arrayList1.size = " + Fmt.insertComma(arrayList1.size()));


		// A group is written only if it has a save folder and at least one point. The output keeps
		// the source file name, so the two groups differ only by folder.
		if (saveFolder0 != null && arrayList0.isEmpty() == false) {
			// Copies the list into the array that processSaveLas expects; the count of that array
			// goes into the save message.
			LASPoint lasPointAryMerge[] = LASPointUtil.systemArraycopy(arrayList0);
			File lasFileSave = new File(saveFolder0, lasFile.getName());
			String messageToSave = "\u70b9\u6570=" + Fmt.insertComma(lasPointAryMerge.length);

			this.processSaveLas(lasPointAryMerge, lasData1.getLasHeader(), lasFileSave, messageToSave);
		}

		if (saveFolder1 != null && arrayList1.isEmpty() == false) {
			LASPoint lasPointAryRemove[] = LASPointUtil.systemArraycopy(arrayList1);
			File lasFileSave = new File(saveFolder1, lasFile.getName());
			String messageToSave = "\u70b9\u6570=" + Fmt.insertComma(lasPointAryRemove.length);
			this.processSaveLas(lasPointAryRemove, lasData1.getLasHeader(), lasFileSave, messageToSave);
		}

	}

	/**
	 * Saves the points with the header of the source LAS file.
	 * @param lasPointAry
	 * @param lasHeader
	 * @param saveLasFile
	 * @param messageToSave
	 */
	private void processSaveLas(LASPoint lasPointAry[], LASHeader lasHeader, File saveLasFile, String messageToSave) {
		// A null value is passed on when the dialog does not ask to keep the software field. What
		// the writer does with null is decided in LASWriter.
		byte generationSoftware[] = null;

		// keep the generating software of the source file only if the dialog asks for it
		if (this.lasDeleteSameXyz1Dialog.isGenerationSoftwareOpen() == true) {
			generationSoftware = lasHeader.getGenerationSoftware0();
		}

		final long projectID_GUID_data_1 = 0;
		final long projectID_GUID_data_2 = 0;
		final long projectID_GUID_data_3 = 0;
		final byte projectID_GUID_data_4[] = null;
		// The variable length records and the point data format of the source header are passed on
		// unchanged, so each output keeps the record layout of its input.
		final long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
		final byte variableLengthRecord[] = lasHeader.getValiableLengthRecord();

		final int pointDataFormatID = lasHeader.getPointDataFormatID1();

		super.measureString0 = "\u4fdd\u5b58 " + saveLasFile.getAbsolutePath();

		LASWriter lasWriter = new LASWriter();
		int writeCount = lasWriter.saveLasFile1(
				lasHeader,
				lasPointAry,
				generationSoftware,
				numberOfVariableLengthRecords,
				pointDataFormatID,
				variableLengthRecord,
				saveLasFile,
				super.hasLicense,
				this);
		// The save is reported only when the writer returns a positive count. The last report row
		// is shown in either case.
		if (writeCount > 0) {
			super.landReport.reportSave(saveLasFile, messageToSave);
		}
		
		super.appMediator.showReportLastRow();

	}


}
