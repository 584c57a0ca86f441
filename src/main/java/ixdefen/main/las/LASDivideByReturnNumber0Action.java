/*
 * Splits LAS point clouds into up to five output files by each point's return number class (first,
 * last, other, zero, unknown), either for one input file or for each file that LASFileUtil lists
 * from an input folder. processDialog or processDialogForBatch prepares a reused dialog, then
 * process00 runs process01 and process02, which validate the input and optional output paths and
 * call process03 once per input file. process03 picks process10, which reads the whole file once
 * and buckets every point in memory, or process20, which first counts points through
 * processLasPoint and then rereads the file once for each wanted class. process20 and
 * processLasPoint share the count fields, mode_private and arrayListLasPoint_private, and the null
 * state of that list tells the callback whether it is counting or collecting.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Acts both as the menu action and as the per-point callback handed to LASReader in process20, so
 * the class holds per-run state between calls.
 */
public class LASDivideByReturnNumber0Action extends WelraTroAction implements LASPointProcessable {

	private static final long serialVersionUID = 1L;
	/**
	 * Used as the action's menu name, as the dialog title and as the title of the license
	 * confirmation.
	 */
	private static final String MENU_NAME = "LASを点のReturnNumberで分割";


	public LASDivideByReturnNumber0Action(boolean hasOption_private, AppMediator appMediator_private) {
		super(MENU_NAME , hasOption_private, appMediator_private);
	}

	/**
	 * Only ever sets hasLicense to true and never clears it, so once a license check passes the
	 * flag stays set for this action object.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// The license state must be known before the dialog opens, because the confirmation below
		// depends on it and process01 and the writers read hasLicense later.
		processCheckLicense();

		if (!hasLicense) {
			// Without a license, the user is warned that some data will not be saved, and the run
			// is cancelled if they decline.
			if (!appMediator.showConfirmDialog(MENU_NAME , "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		String thisClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; later calls only re-initialize it, so
		// its state carries over between runs of this action.
		if (lasDivideByReturnNumber0Dialog == null) {
			lasDivideByReturnNumber0Dialog = new LASDivideByReturnNumber0Dialog(MENU_NAME , thisClassName, null, appMediator);
			lasDivideByReturnNumber0Dialog.initialize();
			lasDivideByReturnNumber0Dialog.pack();
			lasDivideByReturnNumber0Dialog.setLocationToCenter(landFrame);
		} else {
			lasDivideByReturnNumber0Dialog.initialize();
		}

		lasDivideByReturnNumber0Dialog.setVisible(true);

		// Returns false when the dialog was closed without OK, which means process00 is not meant
		// to run.
		if (!lasDivideByReturnNumber0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * Batch variant of processDialog: it never shows the dialog or asks about the license, and
	 * only prepares the dialog with oneLasFile so that process02 can read its settings without
	 * user input.
	 */
	public void processDialogForBatch(File oneLasFile, Reportable landReport) {
		processCheckLicense();

		String thisClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();

		if (lasDivideByReturnNumber0Dialog == null) {
			lasDivideByReturnNumber0Dialog = new LASDivideByReturnNumber0Dialog(MENU_NAME , thisClassName, oneLasFile, appMediator);
			lasDivideByReturnNumber0Dialog.initialize();
			lasDivideByReturnNumber0Dialog.pack();
			lasDivideByReturnNumber0Dialog.setLocationToCenter(landFrame);
		} else {
			// An existing dialog is given the new batch file through updateIni before initialize,
			// while a new dialog receives the file through its constructor.
			lasDivideByReturnNumber0Dialog.updateIni(true, oneLasFile);
			lasDivideByReturnNumber0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfoMatrix_common, CheckInfo checkInfoMatrix_private, Rect3d rect3d_common) {
		// Always returns true, whether or not process01 wrote anything; problems are reported
		// through landReport and ErrorLog instead.
		process01(checkInfoMatrix_common, checkInfoMatrix_private, rect3d_common);
		return true;
	}

	/**
	 * Created lazily by processDialog or processDialogForBatch; every processing method reads its
	 * settings, so one of those must be called before process00.
	 */
	private LASDivideByReturnNumber0Dialog lasDivideByReturnNumber0Dialog;

	public void process01(CheckInfo checkInfoMatrix_common, CheckInfo checkInfoMatrix_private, Rect3d rect3d_common) {
		// A missing license only adds a warning here and does not stop processing; hasLicense is
		// passed on to the writer.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// The finally block drops the collected point list even if processing throws, so a large
		// point list does not stay referenced by this action.
		try {
			process02(checkInfoMatrix_common, checkInfoMatrix_private, rect3d_common);
		} finally {
			arrayListLasPoint_private = null;
		}
	}

	public void process02(CheckInfo checkInfoMatrix_common, CheckInfo checkInfoMatrix_private, Rect3d rect3d_common) {
		// Both memory settings are only reported here; process03 decides the reading strategy from
		// isMemoryLot alone.
		boolean memoryLot = lasDivideByReturnNumber0Dialog.isMemoryLot();
		boolean memoryFew = lasDivideByReturnNumber0Dialog.isMemoryFew();
		landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 多い、短い = " + memoryLot);
		landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 少ない、長い = " + memoryFew);
		boolean variableLengthRecords = lasDivideByReturnNumber0Dialog.isVariableLengthRecords();
		landReport.report(Reportable.REPORT, "Variable Length Records (VLRs) をコピーする = " + variableLengthRecords);

		// Folder mode handles every listed LAS file and treats each save setting as an output
		// folder; file mode, in the else branch, treats each save setting as an output file path.
		if (!lasDivideByReturnNumber0Dialog.isFileOrFolderFile()) {
			String openLas = lasDivideByReturnNumber0Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			File openLasFolder = new File(openLas);
			if (!openLasFolder.exists()) {
				landReport.report(Reportable.WARNING, openLasFolder +  " フォルダがありません");
				return;
			} else if (!openLasFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, openLasFolder +  " フォルダではありません");
				return;
			}

			File[] lasFiles = LASFileUtil.listupLasFiles(openLasFolder, landReport);
			if (lasFiles == null || lasFiles.length == 0) {
				landReport.report(Reportable.WARNING, openLasFolder +  " フォルダに.lasファイルがありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力フォルダ " + openLasFolder.getAbsolutePath());

			// Each of the five outputs is optional: an empty setting leaves its folder null, and
			// that class is then skipped for every file. A folder that is set but missing or not a
			// directory stops the whole run before any file is processed.
			File saveLasFirstFolder = null;
			String saveLasFirst = lasDivideByReturnNumber0Dialog.getSaveLasFirst();
			if (saveLasFirst != null && saveLasFirst.length() > 0) {
				saveLasFirstFolder = new File(saveLasFirst);

				if (!saveLasFirstFolder.exists()) {
					landReport.report(Reportable.WARNING, saveLasFirstFolder.getAbsolutePath() +  " がありません");
					return;
				} else if (!saveLasFirstFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, saveLasFirstFolder.getAbsolutePath() +  " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + saveLasFirstFolder.getAbsolutePath());
			}

			File saveLasLastFolder = null;
			String saveLasLast = lasDivideByReturnNumber0Dialog.getSaveLasLast();
			if (saveLasLast != null && saveLasLast.length() > 0) {
				saveLasLastFolder = new File(saveLasLast);

				if (!saveLasLastFolder.exists()) {
					landReport.report(Reportable.WARNING, saveLasLastFolder.getAbsolutePath() +  " がありません");
					return;
				} else if (!saveLasLastFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, saveLasLastFolder.getAbsolutePath() +  " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + saveLasLastFolder.getAbsolutePath());
			}

			File saveLasOtherFolder = null;
			String saveLasOther = lasDivideByReturnNumber0Dialog.getSaveLasOther();
			if (saveLasOther != null && saveLasOther.length() > 0) {
				saveLasOtherFolder = new File(saveLasOther);

				if (!saveLasOtherFolder.exists()) {
					landReport.report(Reportable.WARNING, saveLasOtherFolder.getAbsolutePath() +  " がありません");
					return;
				} else if (!saveLasOtherFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, saveLasOtherFolder.getAbsolutePath() +  " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + saveLasOtherFolder.getAbsolutePath());
			}

			File saveLasZeroFolder = null;
			String saveLasZero = lasDivideByReturnNumber0Dialog.getSaveLasZero();
			if (saveLasZero != null && saveLasZero.length() > 0) {
				saveLasZeroFolder = new File(saveLasZero);

				if (!saveLasZeroFolder.exists()) {
					landReport.report(Reportable.WARNING, saveLasZeroFolder.getAbsolutePath() +  " がありません");
					return;
				} else if (!saveLasZeroFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, saveLasZeroFolder.getAbsolutePath() +  " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + saveLasZeroFolder.getAbsolutePath());
			}

			File saveLasUnknownFolder = null;
			String saveLasUnknown = lasDivideByReturnNumber0Dialog.getSaveLasUnknown();
			if (saveLasUnknown != null && saveLasUnknown.length() > 0) {
				saveLasUnknownFolder = new File(saveLasUnknown);

				if (!saveLasUnknownFolder.exists()) {
					landReport.report(Reportable.WARNING, saveLasUnknownFolder.getAbsolutePath() +  " がありません");
					return;
				} else if (!saveLasUnknownFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, saveLasUnknownFolder.getAbsolutePath() +  " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + saveLasUnknownFolder.getAbsolutePath());
			}

			// The progress strings and counters are reset for each file so the progress display
			// starts fresh, for example "3 / 10 a.las" for the third of ten files.
			for (int ii = 0; ii < lasFiles.length; ii++) {
				measureString0 = (ii+1) +  " / " + lasFiles.length + " " +  lasFiles[ii].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;

				String loggerPrefix = (ii+1) +  " / " + lasFiles.length + " " +   lasFiles[ii].getName() + " ";
				// Each output keeps the input file name and is placed in its class folder, so the
				// five output folders must differ from each other and from the input folder to
				// avoid overwriting.
				String saveName = lasFiles[ii].getName();

				File saveLasFirst2 = null;
				if (saveLasFirstFolder != null) {
					saveLasFirst2 = new File(saveLasFirstFolder,  saveName);
				}

				File saveLasLast2 = null;
				if (saveLasLastFolder != null) {
					saveLasLast2 = new File(saveLasLastFolder,  saveName);
				}

				File saveLasOther2 = null;
				if (saveLasOtherFolder != null) {
					saveLasOther2 = new File(saveLasOtherFolder,  saveName);
				}

				File saveLasZero2 = null;
				if (saveLasZeroFolder != null) {
					saveLasZero2 = new File(saveLasZeroFolder,  saveName);
				}

				File saveLasUnknown2 = null;
				if (saveLasUnknownFolder != null) {
					saveLasUnknown2 = new File(saveLasUnknownFolder,  saveName);
				}

				process03(loggerPrefix, lasFiles[ii], saveLasFirst2, saveLasLast2, saveLasOther2, saveLasZero2, saveLasUnknown2, checkInfoMatrix_common);

				// Points from the finished file are released before the next file is read, and the
				// memory display is refreshed.
				System.gc();
				appMediator.updateMemoryStatus();

				// Cancellation is checked only after a whole file finishes, so the current file is
				// always completed first.
				if (measureCanceled) {
					return;
				}
			}
		} else {
			String openLas = lasDivideByReturnNumber0Dialog.getOpenLas();
			if (openLas == null || openLas.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			File openLasFile = new File(openLas);
			// The input must exist and also pass FileFileUtil.isExistFile; output paths are not
			// checked here, and any failure to write them is left to the writer.
			if (!openLasFile.exists()) {
				landReport.report(Reportable.WARNING, openLasFile.getAbsolutePath() + "がありません");
				return;
			}

			if (!FileFileUtil.isExistFile(openLasFile, landReport)) {
				return;
			}

			File saveLasFirstFile = null;
			String saveLasFirst = lasDivideByReturnNumber0Dialog.getSaveLasFirst();
			if (saveLasFirst != null && saveLasFirst.length() > 0) {
				// An output name without the .las extension gets it appended, for example "out"
				// becomes "out.las", while "out.las" is kept as it is.
				if (!StringUtil.isSameExtension(saveLasFirst,  ".las")) {
					saveLasFirst = saveLasFirst + ".las";
				}
				saveLasFirstFile = new File(saveLasFirst);
			}

			File saveLasLastFile = null;
			String saveLasLast = lasDivideByReturnNumber0Dialog.getSaveLasLast();
			if (saveLasLast != null && saveLasLast.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasLast,  ".las")) {
					saveLasLast = saveLasLast + ".las";
				}
				saveLasLastFile = new File(saveLasLast);
			}

			File saveLasOtherFile = null;
			String saveLasOther = lasDivideByReturnNumber0Dialog.getSaveLasOther();
			if (saveLasOther != null && saveLasOther.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasOther,  ".las")) {
					saveLasOther = saveLasOther + ".las";
				}
				saveLasOtherFile = new File(saveLasOther);
			}

			File saveLasZeroFile = null;
			String saveLasZero = lasDivideByReturnNumber0Dialog.getSaveLasZero();
			if (saveLasZero != null && saveLasZero.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasZero,  ".las")) {
					saveLasZero = saveLasZero + ".las";
				}
				saveLasZeroFile = new File(saveLasZero);
			}

			File saveLasUnknownFile = null;
			String saveLasUnknown = lasDivideByReturnNumber0Dialog.getSaveLasUnknown();
			if (saveLasUnknown != null && saveLasUnknown.length() > 0) {
				if (!StringUtil.isSameExtension(saveLasUnknown,  ".las")) {
					saveLasUnknown = saveLasUnknown + ".las";
				}
				saveLasUnknownFile = new File(saveLasUnknown);
			}

			// In file mode the log prefix is just the file name plus a space, with no "i / n"
			// counter.
			process03(openLasFile.getName() + " ", openLasFile, saveLasFirstFile, saveLasLastFile, saveLasOtherFile, saveLasZeroFile, saveLasUnknownFile, checkInfoMatrix_common);
		}
	}

	// メモリ使用量の設定で、一括読み込み(process10)か２回読み込み(process20)を選ぶ
	private void process03(String loggerPrefix_private, File openLasFile, File saveLasFirstFile, File saveLasLastFile, File saveLasOtherFile, File saveLasZeroFile, File saveLasUnknownFile, CheckInfo checkInfoMatrix_common) {
		// The prefix becomes the main progress text for this input file.
		measureString0 = loggerPrefix_private;

		boolean memoryLot = lasDivideByReturnNumber0Dialog.isMemoryLot();
		if (memoryLot) {
			process10(openLasFile, saveLasFirstFile, saveLasLastFile, saveLasOtherFile, saveLasZeroFile, saveLasUnknownFile, checkInfoMatrix_common);
		} else {
			process20(openLasFile, saveLasFirstFile, saveLasLastFile, saveLasOtherFile, saveLasZeroFile, saveLasUnknownFile, checkInfoMatrix_common);
		}
	}

	/**
	 * Reads the whole file into memory once and splits it in a single pass, which trades memory
	 * for one read instead of up to six.
	 */
	private void process10(File openLasFile, File saveLasFirstFile, File saveLasLastFile, File saveLasOtherFile, File saveLasZeroFile, File saveLasUnknownFile, CheckInfo checkInfoMatrix_common) {
		LASData lasData = LASReaderUtil.readLasFile(openLasFile, null, landReport, false, appMediator.getLandFrame());

		// A failed read, or a read with no points, is logged and skips this file without a report
		// entry, and the caller moves on.
		if (lasData == null) {
			ErrorLog.println("LASDivideByReturnNumber0Action::process03 null lasData");
			return;
		}

		LASPoint[] lasPoint = lasData.getLasPoint();
		if (lasPoint == null) {
			ErrorLog.println("LASDivideByReturnNumber0Action::process03 null lasPoint");
			return;
		}
		appMediator.showReportLastRow();

		// 分類ごとの配列を作る
		ArrayList<LASPoint> arrayListLasPointFirst = new ArrayList<LASPoint>(lasPoint.length);
		ArrayList<LASPoint> arrayListLasPointLast = new ArrayList<LASPoint>(lasPoint.length);
		ArrayList<LASPoint> arrayListLasPointOther = new ArrayList<LASPoint>(lasPoint.length);
		ArrayList<LASPoint> arrayListLasPointZero = new ArrayList<LASPoint>(lasPoint.length);
		ArrayList<LASPoint> arrayListLasPointUnknown = new ArrayList<LASPoint>(lasPoint.length);

		for (int ii = 0; ii < lasPoint.length; ii++) {
			// Class 1 goes into both the first and the last lists. Classes 2 to 5 each go into one
			// list, and class 0 goes into the unknown list.
			int returnNumberClass = lasPoint[ii].getReturnNumberClass();

			switch (returnNumberClass) {
				case 0:
					arrayListLasPointUnknown.add(lasPoint[ii]);
					break;
				case 1:
					arrayListLasPointFirst.add(lasPoint[ii]);
					arrayListLasPointLast.add(lasPoint[ii]);
					break;
				case 2:
					arrayListLasPointFirst.add(lasPoint[ii]);
					break;
				case 3:
					arrayListLasPointLast.add(lasPoint[ii]);
					break;
				case 4:
					arrayListLasPointOther.add(lasPoint[ii]);
					break;
				case 5:
					arrayListLasPointZero.add(lasPoint[ii]);
					break;
				// Points with a class outside 0 to 5 are logged and left out of every output file.
				default:
					ErrorLog.println("LASDivideByReturnNumber0Action::process10 returnNumberClass = " + returnNumberClass);
					break;
			}
		}

		landReport.report(Reportable.REPORT, " ファーストパスの点数 = " + Fmt.insertComma(arrayListLasPointFirst.size()));
		landReport.report(Reportable.REPORT, " ラストパスの点数 = " + Fmt.insertComma(arrayListLasPointLast.size()));
		landReport.report(Reportable.REPORT, " アザーパスの点数 = " + Fmt.insertComma(arrayListLasPointOther.size()));
		landReport.report(Reportable.REPORT, " 記録なしの点数 = " + Fmt.insertComma(arrayListLasPointZero.size()));
		landReport.report(Reportable.REPORT, " その他の点数 = " + Fmt.insertComma(arrayListLasPointUnknown.size()));
		// The total adds the five list sizes, so a class 1 point is counted twice. For example, 10
		// points of class 1 and 5 of class 4 give a total of 25.
		landReport.report(Reportable.REPORT, " 合計 = " + Fmt.insertComma(arrayListLasPointFirst.size() + arrayListLasPointOther.size() + arrayListLasPointZero.size() + arrayListLasPointLast.size() + arrayListLasPointUnknown.size()));
		appMediator.showReportLastRow();

		// 分類ごとの点群をファイルに保存する
		for (int ii = 0; ii < 5; ii++) {
			ArrayList<LASPoint> arrayListLasPoint = null;
			File saveLasFile2 = null;

			if (ii == 0) {
				// An output is skipped when no path was given or no point fell into that class, so
				// no empty LAS file is written.
				if (saveLasFirstFile == null || arrayListLasPointFirst.isEmpty()) {
					continue;
				}
				saveLasFile2 = saveLasFirstFile;
				arrayListLasPoint = arrayListLasPointFirst;
			} else if (ii == 1) {
				if (saveLasLastFile == null || arrayListLasPointLast.isEmpty()) {
					continue;
				}
				saveLasFile2 = saveLasLastFile;
				arrayListLasPoint = arrayListLasPointLast;
			} else if (ii == 2) {
				if (saveLasOtherFile == null || arrayListLasPointOther.isEmpty()) {
					continue;
				}
				saveLasFile2 = saveLasOtherFile;
				arrayListLasPoint = arrayListLasPointOther;
			} else if (ii == 3) {
				if (saveLasZeroFile == null || arrayListLasPointZero.isEmpty()) {
					continue;
				}
				saveLasFile2 = saveLasZeroFile;
				arrayListLasPoint = arrayListLasPointZero;
			} else if (ii == 4) {
				if (saveLasUnknownFile == null || arrayListLasPointUnknown.isEmpty()) {
					continue;
				}
				saveLasFile2 = saveLasUnknownFile;
				arrayListLasPoint = arrayListLasPointUnknown;
			} else {
				ErrorLog.println("LASDivideByReturnNumber0Action::process10 mode ii=" + ii);
				continue;
			}

			LASPoint[] lasPoint2 = LASPointUtil.systemArraycopy(arrayListLasPoint);
			// Every output reuses the source file's header; only the point array, the optional
			// software field and the optional VLRs differ.
			LASHeader lasHeader = lasData.getLasHeader();

			// 「ソフトウェア」汎用
			byte[] generationSoftware0 = null;
			boolean generationSoftwareOpen = lasDivideByReturnNumber0Dialog.isGenerationSoftwareOpen();
			if (generationSoftwareOpen) {
				// When the option is off, null is passed and the writer decides what to put in the
				// software field.
				generationSoftware0 = lasHeader.getGenerationSoftware0();
			}

			// 複数のPointDataFormatIDに対応
			int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

			boolean variableLengthRecords = lasDivideByReturnNumber0Dialog.isVariableLengthRecords();
			long numberOfVariableLengthRecords = 0;
			byte[] valiableLengthRecordBytes = null;
			// Without the VLR option, a count of zero and null bytes are passed, so no variable
			// length records are copied.
			if (variableLengthRecords) {
				numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				valiableLengthRecordBytes = lasHeader.getValiableLengthRecord();
			}

			measureString1 = "保存 " + saveLasFile2.getAbsolutePath();

			int writeByte = new LASWriter().saveLasFile1(lasHeader, lasPoint2, generationSoftware0, numberOfVariableLengthRecords, pointDataFormatID1, valiableLengthRecordBytes, saveLasFile2, hasLicense, this);
			// A save is reported only when the writer returns a positive byte count; otherwise
			// nothing is added to the report.
			if (writeByte > 0) {
				landReport.reportSave(saveLasFile2, "点数=" + Fmt.insertComma(lasPoint2.length));
			}
			appMediator.showReportLastRow();
		}
	}

	/**
	 * Point counts per output class, filled by processLasPoint during the first, counting read of
	 * process20 and used there to skip empty classes and size the collecting list. Class 1 points
	 * raise both countFirst_private and countLast_private.
	 */
	private int countFirst_private = 0;
	private int countLast_private = 0;
	private int countOther_private = 0;
	private int countZero_private = 0;
	private int countUnknown_private = 0;

	/**
	 * Tells processLasPoint which class to collect during a reread in process20. It is ignored
	 * while arrayListLasPoint_private is null.
	 */
	private int mode_private; // MODE_* のどれか
	private static final int MODE_0_FIRST = 0;
	private static final int MODE_1_LAST = 1;
	private static final int MODE_2_OTHER = 2;
	private static final int MODE_3_ZERO = 3;
	private static final int MODE_4_UNKNOWN = 4;
	private static final int MODE_LENGTH_5 = 5;


	/**
	 * Low-memory path: one read counts each class, then the file is reread once for each output
	 * that has both a path and points. With all five outputs set and every class present, the file
	 * is read six times.
	 */
	private void process20(File openLasFile, File saveLasFirstFile, File saveLasLastFile, File saveLasOtherFile, File saveLasZeroFile, File saveLasUnknownFile, CheckInfo checkInfoMatrix_common) {
		// 点のカウントを行う（１回目）
		countFirst_private = 0;
		countLast_private = 0;
		countOther_private = 0;
		countZero_private = 0;
		countUnknown_private = 0;
		arrayListLasPoint_private = null;

		LASReader lasReader = new LASReader();
		lasReader.setLasPointProcessable(this);
		LandFrame landFrame = appMediator.getLandFrame();

		// The counts come only from processLasPoint, which this reader was given as its
		// LASPointProcessable.
		boolean readResult = lasReader.readLasFile(openLasFile, null, landReport, false, landFrame);
		if (!readResult) {
			ErrorLog.println("LASDivideByReturnNumber0Action::process20 fail readLasFile");
			return;
		}

		// 点のカウントの結果を表示する
		landReport.report(Reportable.REPORT, " ファーストパスの点数 = " + Fmt.insertComma(countFirst_private));
		landReport.report(Reportable.REPORT, " ラストパスの点数 = " + Fmt.insertComma(countLast_private));
		landReport.report(Reportable.REPORT, " アザーパスの点数 = " + Fmt.insertComma(countOther_private));
		landReport.report(Reportable.REPORT, " 記録なしの点数 = " + Fmt.insertComma(countZero_private));
		landReport.report(Reportable.REPORT, " その他の点数 = " + Fmt.insertComma(countUnknown_private));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();

		// 分類ごとに再読み込みして点群をファイルに保存する
		for (int ii = 0; ii < 5; ii++) {
			// The finally block runs on each continue as well, so the collecting list never
			// carries over to the next class or to the counting state.
			try {
				File saveLasFile2 = null;
				arrayListLasPoint_private = null;

				if (ii == 0) {
					if (saveLasFirstFile == null || countFirst_private <= 0) {
						continue;
					}
					saveLasFile2 = saveLasFirstFile;
					mode_private = MODE_0_FIRST;
					// The list is sized to the exact count from the first read, so for example
					// 1,200 first-return points reserve room for 1,200 references.
					arrayListLasPoint_private = new ArrayList<LASPoint>(countFirst_private);
				} else if (ii == 1) {
					if (saveLasLastFile == null || countLast_private <= 0) {
						continue;
					}
					saveLasFile2 = saveLasLastFile;
					mode_private = MODE_1_LAST;
					arrayListLasPoint_private = new ArrayList<LASPoint>(countLast_private);
				} else if (ii == 2) {
					if (saveLasOtherFile == null || countOther_private <= 0) {
						continue;
					}
					saveLasFile2 = saveLasOtherFile;
					mode_private = MODE_2_OTHER;
					arrayListLasPoint_private = new ArrayList<LASPoint>(countOther_private);
				} else if (ii == 3) {
					if (saveLasZeroFile == null || countZero_private <= 0) {
						continue;
					}
					saveLasFile2 = saveLasZeroFile;
					mode_private = MODE_3_ZERO;
					arrayListLasPoint_private = new ArrayList<LASPoint>(countZero_private);
				} else if (ii == 4) {
					if (saveLasUnknownFile == null || countUnknown_private <= 0) {
						continue;
					}
					saveLasFile2 = saveLasUnknownFile;
					mode_private = MODE_4_UNKNOWN;
					arrayListLasPoint_private = new ArrayList<LASPoint>(countUnknown_private);
				} else {
					ErrorLog.println("LASDivideByReturnNumber0Action::process20 mode ii=" + ii);
					continue;
				}

				// A fresh reader is made for each reread; its callback now collects, because
				// arrayListLasPoint_private is non-null and mode_private selects the class.
				lasReader = new LASReader(); // 再読み込み
				lasReader.setLasPointProcessable(this);
				landFrame = appMediator.getLandFrame();

				readResult = lasReader.readLasFile(openLasFile, null, landReport, false, landFrame);
				if (!readResult) {
					ErrorLog.println("LASDivideByReturnNumber0Action::process20 fail readLasFile");
					// A failed reread stops all remaining outputs for this file, not only the
					// current class.
					return;
				}

				// A list can still be empty here if the reread delivered none of the points
				// counted earlier; this is logged and no file is written.
				if (arrayListLasPoint_private.isEmpty()) {
					ErrorLog.println("LASDivideByReturnNumber0Action::process20 arrayListLasPoint_private is empty");
					continue;
				}

				LASPoint[] lasPoint2 = LASPointUtil.systemArraycopy(arrayListLasPoint_private);
				// The header comes from the reader of the current pass, since process20 never
				// keeps a separate LASData.
				LASHeader lasHeader = lasReader.getLasHeader();

				// 「ソフトウェア」汎用
				byte[] generationSoftware0 = null;
				boolean generationSoftwareOpen = lasDivideByReturnNumber0Dialog.isGenerationSoftwareOpen();
				if (generationSoftwareOpen) {
					generationSoftware0 = lasHeader.getGenerationSoftware0();
				}

				boolean variableLengthRecords = lasDivideByReturnNumber0Dialog.isVariableLengthRecords();
				long numberOfVariableLengthRecords = 0;
				byte[] valiableLengthRecordBytes = null;
				if (variableLengthRecords) {
					numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
					valiableLengthRecordBytes = lasHeader.getValiableLengthRecord();
				}

				// 複数のPointDataFormatIDに対応
				int pointDataFormatID1 = lasHeader.getPointDataFormatID1();

				measureString1 = "保存 " + saveLasFile2.getAbsolutePath();

				int writeByte = new LASWriter().saveLasFile1(lasHeader, lasPoint2, generationSoftware0, numberOfVariableLengthRecords, pointDataFormatID1, valiableLengthRecordBytes, saveLasFile2, hasLicense, this);
				if (writeByte > 0) {
					landReport.reportSave(saveLasFile2, "点数=" + Fmt.insertComma(lasPoint2.length));
				}
				appMediator.showReportLastRow();
			} finally {
				arrayListLasPoint_private = null;
			}
		}
	}

	@Override
	public void processLasPoint(LASPoint lasPoint_private) {
		int returnNumberClass = lasPoint_private.getReturnNumberClass();

		// 各クラスの点をコピーする
		if (arrayListLasPoint_private == null) {
			// 点数カウントのみの場合
			switch (returnNumberClass) {
				case 0:
					countUnknown_private++;
					break;
				case 1:
					// A class 1 point counts toward both first and last, matching the way
					// process10 puts it into both lists.
					countFirst_private++;
					countLast_private++;
					break;
				case 2:
					countFirst_private++;
					break;
				case 3:
					countLast_private++;
					break;
				case 4:
					countOther_private++;
					break;
				case 5:
					countZero_private++;
					break;
				default:
					ErrorLog.println("LASDivideByReturnNumber0Action::processLasPoint returnNumberClass = " + returnNumberClass);
					break;
			}
		} else {
			// 点コピーの場合
			switch (returnNumberClass) {
				case 0:
					if (mode_private == MODE_4_UNKNOWN) {
						arrayListLasPoint_private.add(lasPoint_private);
					}
					break;
				case 1:
					// mode_private holds one value at a time, so a class 1 point is added at most
					// once per pass: during the first-output pass or during the last-output pass.
					if (mode_private == MODE_0_FIRST) {
						arrayListLasPoint_private.add(lasPoint_private);
					}
					if (mode_private == MODE_1_LAST) {
						arrayListLasPoint_private.add(lasPoint_private);
					}
					break;
				case 2:
					if (mode_private == MODE_0_FIRST) {
						arrayListLasPoint_private.add(lasPoint_private);
					}
					break;
				case 3:
					if (mode_private == MODE_1_LAST) {
						arrayListLasPoint_private.add(lasPoint_private);
					}
					break;
				case 4:
					if (mode_private == MODE_2_OTHER) {
						arrayListLasPoint_private.add(lasPoint_private);
					}
					break;
				case 5:
					if (mode_private == MODE_3_ZERO) {
						arrayListLasPoint_private.add(lasPoint_private);
					}
					break;
				// Classes outside 0 to 5 are logged in both passes and never collected.
				default:
					ErrorLog.println("LASDivideByReturnNumber0Action::processLasPoint returnNumberClass = " + returnNumberClass);
					break;
			}
		}
	}

	/**
	 * Shared between process20 and processLasPoint. It is null during counting and while idle, and
	 * it holds the one class being collected during a reread. process01 and process20 set it back
	 * to null so that its points can be freed.
	 */
	private ArrayList<LASPoint> arrayListLasPoint_private = null;
}
