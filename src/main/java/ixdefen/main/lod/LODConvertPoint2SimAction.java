/*
 * Splits the points of a folder of point files into one set of output files per map sheet, in SIM,
 * "_org.txt" and "_grd.txt" form. processDialog checks the dialog's folders and format before any
 * work is done. process00 then runs a chain down to process05: process02 repeats those checks and
 * collects the input files. createRectChecker reads every file once to find the point extent and
 * builds a RectChecker holding one DataSet per covering sheet. Each file is then read a second
 * time and every point is routed to its sheet's DataSet, which opens its output streams on the
 * first point it gets. process04 closes every DataSet at the end.
 */
package ixdefen.main.lod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ポイントファイルから図郭別ファイル作成 
 */

public class LODConvertPoint2SimAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ポイントファイルから図郭別ファイル作成";


	private LODConvertPoint2SimDialog lodConvertPoint2SimDialog;

	/**
	 * Points whose elevation, before the shift is added, is at or below this value are skipped in
	 * both passes, so the extent and the routed points come from the same set. For example, -999.0
	 * is dropped and -998.9 is kept.
	 */
	private static final double UNDEF_ELEVATION = -999.;

	
	/**
	 * Passed to the RectChecker constructor together with the sheet count.
	 */
	private static final int RECTANGLE_PER_TILE = 1;

	private ArrayList arrayListWork = new ArrayList<>(10);


	public LODConvertPoint2SimAction(boolean ok, AppMediator m) {
		super(MENU_NAME, ok, m);
	}




  @Override
  public boolean processDialog() {
		// Resets the progress state of the base action before the dialog opens.
		super.measureInitialize();

		processCheckLicense();

		String klass = Util.getClassName();
		LandFrame lf = appMediator.getLandFrame();
		// The dialog is built and centred only once; later calls reuse it and only run initialize
		// again.
		if (lodConvertPoint2SimDialog == null) {
			lodConvertPoint2SimDialog = new LODConvertPoint2SimDialog(
				MENU_NAME, klass, null, appMediator);
			lodConvertPoint2SimDialog.initialize();
			lodConvertPoint2SimDialog.pack();
			lodConvertPoint2SimDialog.setLocationToCenter(lf);
		} else {
			lodConvertPoint2SimDialog.initialize();
		}

		lodConvertPoint2SimDialog.setVisible(true);

		// isOK false ends the action here, before any folder is checked.
		if (!lodConvertPoint2SimDialog.isOK()) {
			return false;
		}

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		String folderOpenPoint = lodConvertPoint2SimDialog.getFolderOpenPoint();
		// From here to the end of the method, the checks are the same as in process02, so a bad
		// input is shown as a warning before processing starts.
		if (folderOpenPoint == null || (folderOpenPoint.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		File folderOpen = new File(folderOpenPoint);
		if (!folderOpen.exists()) {
			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]がありません");
			return false;
		}
		if (!folderOpen.isDirectory()) {
			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]はフォルダではありません");
			return false;
		}
		File[] filesAll = folderOpen.listFiles();
		if (filesAll == null || (filesAll.length == 0)) {
			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]にファイルがありません");
			return false;
		}
		String folderSaveSim = lodConvertPoint2SimDialog.getFolderSaveSim();
		String folderSaveOrgTxt = lodConvertPoint2SimDialog.getFolderSaveOrgTxt();
		String folderSaveGrdTxt = lodConvertPoint2SimDialog.getFolderSaveGrdTxt();
		// At least one of the three output folders must be given; a folder left empty only
		// switches off that output form.
		if ((folderSaveSim == null || (folderSaveSim.length() == 0)) 
		  && (folderSaveOrgTxt == null || (folderSaveOrgTxt.length() == 0)) 
		  && (folderSaveGrdTxt == null || (folderSaveGrdTxt.length() == 0))) {

			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		File folderSim = null;
		if (folderSaveSim != null && folderSaveSim.length() > 0) {
			folderSim = new File(folderSaveSim);
		}
		File folderOrgTxt = null;
		if (folderSaveOrgTxt != null && folderSaveOrgTxt.length() > 0) {
			folderOrgTxt = new File(folderSaveOrgTxt);
		}
		File folderGrdTxt = null;
		if (folderSaveGrdTxt != null && folderSaveGrdTxt.length() > 0) {
			folderGrdTxt = new File(folderSaveGrdTxt);
		}

		if (folderSim != null) {
			if (!folderSim.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveSim + "]がありません");
				return false;
			}
			if (!folderSim.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveSim + "]はフォルダではありません");
				return false;
			}
		}

		if (folderOrgTxt != null) {
			if (!folderOrgTxt.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveOrgTxt + "]がありません");
				return false;
			}
			if (!folderOrgTxt.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveOrgTxt + "]はフォルダではありません");
				return false;
			}
		}

		if (folderGrdTxt != null) {
			if (!folderGrdTxt.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveGrdTxt + "]がありません");
				return false;
			}
			if (!folderGrdTxt.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveGrdTxt + "]はフォルダではありません");
				return false;
			}
		}


		// The checks run in a fixed order and each match overwrites ext, so when several flags are
		// set the last one wins: dat beats xyz, which beats txt, and so on. With no flag set, ext
		// stays "sim".
		String ext = "sim";
		if (lodConvertPoint2SimDialog.isFormatSim()) {
			ext = "sim";
		}
		if (lodConvertPoint2SimDialog.isFormatCsv()) {
			ext = "csv";
		}
		if (lodConvertPoint2SimDialog.isFormatTxt()) {
			ext = "txt";
		}
		if (lodConvertPoint2SimDialog.isFormatXyz()) {
			ext = "xyz";
		}
		if (lodConvertPoint2SimDialog.isFormatDat()) {
			ext = "dat";
		}

		// Only files whose extension matches ext are kept; the other files in the folder are
		// ignored.
		ArrayList al = new ArrayList(filesAll.length);
		for (int i = 0; i < filesAll.length; i++) {
			if (StringUtil.isSameExtension(
				filesAll[i].getName(), ext)) {
				al.add(filesAll[i]);
			}
		}

		if (al.isEmpty()) {
			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]には拡張子" + ext + "のファイルがありません");
			return false;
		}
		Object[] oArray = al.toArray();
		File[] files = new File[oArray.length];
		System.arraycopy(oArray, 0, files, 0, oArray.length);

		return true;
	}




  /**
   * Sets the dialog up from a batch file instead of showing it. On reuse, updateIni loads the
   * batch settings before initialize runs.
   */
  public void processDialogForBatch(File batchFile, Reportable reportable) {
		processCheckLicense();
		String klass = Util.getClassName();
		LandFrame lf = appMediator.getLandFrame();
		if (lodConvertPoint2SimDialog == null) {
			lodConvertPoint2SimDialog = new LODConvertPoint2SimDialog(
				menuName, klass, batchFile, appMediator);
			lodConvertPoint2SimDialog.initialize();
			lodConvertPoint2SimDialog.pack();
			lodConvertPoint2SimDialog.setLocationToCenter(lf);
		} else {
			lodConvertPoint2SimDialog.updateIni(true, batchFile);
			lodConvertPoint2SimDialog.initialize();
		}
	}


	/**
	 * Only ever sets hasLicense to true; a failed check leaves the earlier value in place.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}




	/**
	 * Returns true whatever happens below; failures show up only as warnings in the report.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoCan, 
		CheckInfo checkInfoMust, Rect3d clipRectangle) {
		process01(checkInfoCan, checkInfoMust, clipRectangle);
		return true;
	}




  private void process01(CheckInfo checkInfoCan, 
		CheckInfo checkInfoMust, Rect3d clipRectangle) {

Chk.wrt("LODConvertPoint2SimAction::process01 hasLicense = " + hasLicense);

		// A missing license only adds a warning; process02 still runs.
		if (!hasLicense) {

			landReport.report(Reportable.WARNING, 
				menuName + " - ライセンスが設定されていません");
		}


		process02(checkInfoCan, checkInfoMust, clipRectangle);
	}




  /**
   * Reads the folders and format from the dialog again rather than relying on processDialog, so
   * batch runs are checked too. Every failed check shows a warning and returns before any file is
   * read.
   */
  public void process02(CheckInfo checkInfoCan, 
		CheckInfo checkInfoMust, Rect3d clipRectangle) {

		String folderOpenPoint = lodConvertPoint2SimDialog.getFolderOpenPoint();
		if (folderOpenPoint == null || (folderOpenPoint.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		File folderOpen = new File(folderOpenPoint);
		if (!folderOpen.exists()) {
			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]がありません");
			return;
		}
		if (!folderOpen.isDirectory()) {
			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]はフォルダではありません");
			return;
		}
		File[] filesAll = folderOpen.listFiles();
		if (filesAll == null || (filesAll.length == 0)) {
			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]にファイルがありません");
			return;
		}
		String folderSaveSim = lodConvertPoint2SimDialog.getFolderSaveSim();
		String folderSaveOrgTxt = lodConvertPoint2SimDialog.getFolderSaveOrgTxt();
		String folderSaveGrdTxt = lodConvertPoint2SimDialog.getFolderSaveGrdTxt();
		if ((folderSaveSim == null || (folderSaveSim.length() == 0)) 
		  && (folderSaveOrgTxt == null || (folderSaveOrgTxt.length() == 0)) 
		  && (folderSaveGrdTxt == null || (folderSaveGrdTxt.length() == 0))) {

			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File folderSim = null;
		if (folderSaveSim != null && folderSaveSim.length() > 0) {
			folderSim = new File(folderSaveSim);
		}
		File folderOrgTxt = null;
		if (folderSaveOrgTxt != null && folderSaveOrgTxt.length() > 0) {
			folderOrgTxt = new File(folderSaveOrgTxt);
		}
		File folderGrdTxt = null;
		if (folderSaveGrdTxt != null && folderSaveGrdTxt.length() > 0) {
			folderGrdTxt = new File(folderSaveGrdTxt);
		}

		if (folderSim != null) {
			if (!folderSim.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveSim + "]がありません");
				return;
			}
			if (!folderSim.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveSim + "]はフォルダではありません");
				return;
			}
		}

		if (folderOrgTxt != null) {
			if (!folderOrgTxt.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveOrgTxt + "]がありません");
				return;
			}
			if (!folderOrgTxt.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveOrgTxt + "]はフォルダではありません");
				return;
			}
		}

		if (folderGrdTxt != null) {
			if (!folderGrdTxt.exists()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveGrdTxt + "]がありません");
				return;
			}
			if (!folderGrdTxt.isDirectory()) {
				appMediator.showWarningDialog(
					"フォルダ[" + folderSaveGrdTxt + "]はフォルダではありません");
				return;
			}
		}


		// The same last-flag-wins choice as in processDialog, so both methods pick the same
		// extension.
		String ext = "sim";
		if (lodConvertPoint2SimDialog.isFormatSim()) {
			ext = "sim";
		}
		if (lodConvertPoint2SimDialog.isFormatCsv()) {
			ext = "csv";
		}
		if (lodConvertPoint2SimDialog.isFormatTxt()) {
			ext = "txt";
		}
		if (lodConvertPoint2SimDialog.isFormatXyz()) {
			ext = "xyz";
		}
		if (lodConvertPoint2SimDialog.isFormatDat()) {
			ext = "dat";
		}

		ArrayList al = new ArrayList(filesAll.length);
		for (int i = 0; i < filesAll.length; i++) {
			if (StringUtil.isSameExtension(
				filesAll[i].getName(), ext)) {
				al.add(filesAll[i]);
			}
		}

		if (al.isEmpty()) {
			appMediator.showWarningDialog(
				"フォルダ[" + folderOpenPoint + "]には拡張子" + ext + "のファイルがありません");
			return;
		}
		Object[] oArray = al.toArray();
		File[] files = new File[oArray.length];
		System.arraycopy(oArray, 0, files, 0, oArray.length);

		// files holds only the matching input files, in the order listFiles returned them.
		process03(files, folderSim, folderOrgTxt, folderGrdTxt, checkInfoCan);
	}




  private void process03(File[] files, 
		File folderSim, File folderOrgTxt, File folderGrdTxt,
		CheckInfo checkInfoCan) {

		LandReport lr = appMediator.getLandReport();
    // A false result from process04 means a point could not be written, and is reported as
    // incomplete output.
    if (!process04(files, folderSim, 
			folderOrgTxt, folderGrdTxt, checkInfoCan)) {

			lr.report(Reportable.WARNING, 
				"エラーが発生したので、全てのデータがファイルに保存されていません");
		}
	}




  private boolean process04(File[] files, 
		File folderSim, File folderOrgTxt, File folderGrdTxt, 
		CheckInfo checkInfoCan) {

		int n = files.length;

    // First pass: reads every file to find the sheets. A null result, when no valid point or no
    // sheet is found, stops the run before any output file is created.
    RectChecker rectChecker = createRectChecker(files);
		if (rectChecker == null) {
			return false;
		}
		for (int i = 0; i < n; i++) {

			// Progress label, for example "ポイントファイル作成 2/5 a.csv" for the second of five files.
			measureString0 = "ポイントファイル作成 " + (i + 1) + "/" + n +  " "
				+ files[i].getName();

			if (!process05(files[i], rectChecker, 
					  folderSim, folderOrgTxt, folderGrdTxt, checkInfoCan)) {
				return false;
			}
			appMediator.updateMemoryStatus();
			// On cancel the loop stops early, but the streams opened so far are still closed
			// below, so partial files get their trailer.
			if (measureCanceled) {

				break;
			}
		}
		// Each DataSet was attached to its sheet rectangle in createRectChecker, so this closes
		// the outputs of every sheet that received points. Sheets that got no point never opened a
		// stream.
		Object[] oArray = rectChecker.referAllSource();
		n = oArray.length;
		for (int i = 0; i < n; i++) {
			DataSet ds = (DataSet)oArray[i];
			ds.closePrintStream();
		}
		return true;
	}




	/**
	 * Second pass over one file: parses each point the same way as createRectChecker and hands it
	 * to process06. The method returns false only when process06 fails, which means a stream could
	 * not be opened.
	 */
	private boolean process05(File file, RectChecker rectChecker,
		File folderSim, File folderOrgTxt, File folderGrdTxt, 
		CheckInfo checkInfoCan) {

		appMediator.getLandFrame();
		LandReport lr = appMediator.getLandReport();

    // Only the SIM flag changes how the file is parsed; every other format uses the column indices
    // from the dialog.
    boolean isFormatSim = lodConvertPoint2SimDialog.isFormatSim();
    lodConvertPoint2SimDialog.isFormatCsv();
    lodConvertPoint2SimDialog.isFormatTxt();
    lodConvertPoint2SimDialog.isFormatXyz();
    lodConvertPoint2SimDialog.isFormatDat();
		int colX = lodConvertPoint2SimDialog.getColumnIndexXYX();
		int colY = lodConvertPoint2SimDialog.getColumnIndexXYY();
		int colZ = lodConvertPoint2SimDialog.getColumnIndexXYZ();
		// colMax is the largest of the three column indices. For example, with columns 0, 1 and 2
		// it is 2, so a row needs at least 3 fields before any get is made.
		int colMax = Math.max(Math.max(colX, colY), Math.max(colY, colZ));

		double eShift = lodConvertPoint2SimDialog.getElevationShift();

    // Progress is measured in characters against the file length. Each line adds its length plus 2
    // for the line break, so the total is only an estimate.
    measureCountAll = file.length();
    measureCountCurrent = 0;
		String line;
		int count = 0;
		try {

			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);

			if (isFormatSim) {

				while ((line = br.readLine()) != null) {
					measureCountCurrent += (line.length() + 2);
					// Only records starting with A01 carry points. Fields 1 to 5 are the number,
					// type, higashi, yohoku and elevation. For "A01,7,2,-35000.12,12000.50,45.3"
					// that gives number 7, type 2, higashi -35000.12, yohoku 12000.50.
					if (line.regionMatches(0, "A01", 0, 3)) {

						ArrayList al01 = StringUtil.parseComma(line);
						if (al01.size() > 5) {
							String strNo    = (String)al01.get(1);
							String strType  = (String)al01.get(2);
							String strYohoku = (String)al01.get(4);
							String strHigashi = (String)al01.get(3);
							String strEle   = (String)al01.get(5);
							double yohoku  = StringUtil.parseDouble(strYohoku);
							double higashi = StringUtil.parseDouble(strHigashi);
							double elevation = StringUtil.parseDouble(strEle);
							// The undefined-elevation test uses the raw value; eShift is added
							// only to the value passed on.
							if (elevation > UNDEF_ELEVATION) {
								if (!process06(strNo, strType, 
									yohoku, higashi, elevation + eShift,
									rectChecker, 
									folderSim, folderOrgTxt, folderGrdTxt, file, 
									checkInfoCan)) {
									return false;
								}
								++count;
							}
						}
					}
					if (measureCanceled) {
						break;
					}
				}
			} else {

				// With a header, the first line is read and dropped before the loop.
				if (lodConvertPoint2SimDialog.hasHeader()) {
					line = br.readLine();
				}
				while ((line = br.readLine()) != null) {
					measureCountCurrent += (line.length() + 2);
					ArrayList al01 = StringUtil.parseAny(line, ", ");
					if (al01.size() > colMax) {
						// The value from the Y column is passed in process06's yohoku slot and the
						// value from the X column in its higashi slot, the same order
						// createRectChecker uses for the extent.
						String strX = (String)al01.get(colY);
						String strY = (String)al01.get(colX);
						String strZ = (String)al01.get(colZ);
						double dX  = StringUtil.parseDouble(strX);
						double dY = StringUtil.parseDouble(strY);
						double dZ = StringUtil.parseDouble(strZ);
						if (dZ > UNDEF_ELEVATION) {
							// Plain-text points have no number or type, so null is passed and
							// DataSet falls back to its own counter and type "1".
							if (!process06(null, null, 
								dX, dY, dZ + eShift,
								rectChecker, 
								folderSim, folderOrgTxt, folderGrdTxt, file, 
								checkInfoCan)) {
								return false;
							}
							++count;
						}
					}
					if (measureCanceled) {
						break;
					}
				}
			}

			br.close();
		} catch (IOException e) {
		}

		// count is the number of points routed from this file, including points that process06
		// reported as outside every sheet.
		lr.reportOpen(file, "点数=" + Fmt.insertComma(count));
		appMediator.showReportLastRow();

		return true;
	}




	private boolean process06(String strNo, String strType, 
		double yohoku, double higashi, double elevation,
		RectChecker rectChecker, 
		File folderSim, File folderOrgTxt, File folderGrdTxt,
		File file, 
		CheckInfo checkInfoCan) {

		LandReport lr = appMediator.getLandReport();

		// Finds the sheet rectangle containing the point, with yohoku first as in the extent pass.
		Rect2s r2s = rectChecker.getRectByPointSpecial(yohoku, higashi);
		if (r2s == null) {
Chk.wrt("LODConvertPoint2SimAction::process06 rect2s is null");

			// A point outside every sheet only adds a warning, and true is returned so the rest of
			// the file is still read.
			lr.report(Reportable.WARNING, 
				file.getAbsolutePath() + "の座標(" + higashi + "," + yohoku + ")は図郭の外側です");
			return true;
		}
		// The source is the DataSet registered for this rectangle in createRectChecker.
		DataSet ds = (DataSet)r2s.getSource();
		if (!ds.addPoint(strNo, strType, 
		  yohoku, higashi, elevation, 
		  folderSim, folderOrgTxt, folderGrdTxt)) {
			return false;
		}
		return true;
	}




	/**
	 * First pass: reads every file once to get the extent of the valid points. It then asks
	 * SheetUtil for the sheets covering that extent and returns a RectChecker with one DataSet per
	 * sheet, after reporting the point statistics.
	 */
	private RectChecker createRectChecker(File[] files) {

		appMediator.getLandFrame();
		LandReport lr = appMediator.getLandReport();

    boolean isFormatSim = lodConvertPoint2SimDialog.isFormatSim();
    lodConvertPoint2SimDialog.isFormatCsv();
    lodConvertPoint2SimDialog.isFormatTxt();
    lodConvertPoint2SimDialog.isFormatXyz();
    lodConvertPoint2SimDialog.isFormatDat();
		int colX = lodConvertPoint2SimDialog.getColumnIndexXYX();
		int colY = lodConvertPoint2SimDialog.getColumnIndexXYY();
		int colZ = lodConvertPoint2SimDialog.getColumnIndexXYZ();
		int colMax = Math.max(Math.max(colX, colY), Math.max(colY, colZ));


    String line;
		int pointCount = 0;
		Rect2d rextAll = new Rect2d();
		int n = files.length;

		for (int i = 0; i < n; i++) {

			measureString0 = "全体の範囲特定 " + (i + 1) + "/" + n +  " "
				+ files[i].getName();
			measureCountAll = files[i].length();
			measureCountCurrent = 0;
			try {
				FileReader fr = new FileReader(files[i]);
				BufferedReader br = new BufferedReader(fr);

				// Parsing and filtering match process05 exactly, so every point routed later lies
				// inside this extent.
				if (isFormatSim) {
					while ((line = br.readLine()) != null) {
						measureCountCurrent += (line.length() + 2);
						if (line.regionMatches(0, "A01", 0, 3)) {
							ArrayList al01 = StringUtil.parseComma(line);
							if (al01.size() > 5) {
								String strYohoku = (String)al01.get(4);
								String strHigashi = (String)al01.get(3);
								String strEle   = (String)al01.get(5);
								double yohoku = StringUtil.parseDouble(strYohoku);
								double higashi = StringUtil.parseDouble(strHigashi);
								double elevation = StringUtil.parseDouble(strEle);
								if (elevation > UNDEF_ELEVATION) {
									// The extent is grown with yohoku as the first coordinate, the
									// order process06 uses when looking up the sheet.
									rextAll.expand(yohoku, higashi);
									++pointCount;
								}
							}
						}
						if (measureCanceled) {
							break;
						}
					}
				} else {
					if (lodConvertPoint2SimDialog.hasHeader()) {
						line = br.readLine();
					}
					while ((line = br.readLine()) != null) {
						measureCountCurrent += (line.length() + 2);
						ArrayList al01 = StringUtil.parseAny(line, ", ");
						if (al01.size() > colMax) {
							String strX = (String)al01.get(colY);
							String strY = (String)al01.get(colX);
							String strZ = (String)al01.get(colZ);
							double dX  = StringUtil.parseDouble(strX);
							double dY  = StringUtil.parseDouble(strY);
							double dZ  = StringUtil.parseDouble(strZ);
							if (dZ > UNDEF_ELEVATION) {
								rextAll.expand(dX, dY);
								++pointCount;
							}
						}
						if (measureCanceled) {
							break;
						}
					}
				}

				br.close();
			} catch (IOException e) {
			}
		}

		// isValid decides whether any point was found; with no point the whole run stops.
		if (!rextAll.isValid()) {
			return null;
		}

		// point extent with a 1 m margin, used to find the covering sheets
		Rect2d rextSearch = new Rect2d(
		  rextAll.minX - 1., rextAll.minY - 1., 
			rextAll.maxX + 1., rextAll.maxY + 1.);

		int mapLevel = lodConvertPoint2SimDialog.getMapLevel();
		boolean isMapLevel2500Four = lodConvertPoint2SimDialog.isMapLevel2500Four();
		// SheetUtil.calcSheetRect fills the two lists in step, so entry i of names and rectangles
		// describes the same sheet. It returns the count that the loops below rely on.
		ArrayList alSheetName = new ArrayList(1000); // capacity
		ArrayList alSheetRect = new ArrayList(1000);
		int sheetCount = SheetUtil.calcSheetRect(0, mapLevel, 
		  isMapLevel2500Four, false,
		  rextSearch.minX, rextSearch.minY, rextSearch.maxX, rextSearch.maxY,
			alSheetName, alSheetRect, lr);

		if (sheetCount == 0) {

			return null;
		}
		// The union of all sheet rectangles is the bounding area the RectChecker covers.
		Rect2d rextTotal = new Rect2d();
		for (int i = 0; i < sheetCount; i++) {
			rextTotal.expand((Rect2d)alSheetRect.get(i));
		}
		RectChecker rc = new RectChecker(rextTotal, sheetCount,
			RECTANGLE_PER_TILE);
		for (int i = 0; i < sheetCount; i++) {
			String sheetName = (String)alSheetName.get(i);
			Rect2d  rect2d   = (Rect2d)alSheetRect.get(i);
			DataSet ds = new DataSet(sheetName, rect2d);
			rc.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, ds);
		}
		lr.report(Reportable.REPORT, "図郭の数=" + sheetCount);

		// The area is that of the point extent without the margin. If all points share one
		// coordinate it is 0, and the double division gives Infinity or NaN for the density.
		double area = rextAll.getArea();
		double areaKM = area / 1000000.;
		double intensity = (double)pointCount / area;
		lr.report(Reportable.REPORT, "全点数=" + Fmt.insertComma(pointCount));
		lr.report(Reportable.REPORT, "点の範囲　西 " + Fmt.fmt(rextAll.minX, 3));
		lr.report(Reportable.REPORT, "点の範囲　東 " + Fmt.fmt(rextAll.maxX, 3));
		lr.report(Reportable.REPORT, "点の範囲　南 " + Fmt.fmt(rextAll.minY, 3));
		lr.report(Reportable.REPORT, "点の範囲　北 " + Fmt.fmt(rextAll.maxY, 3));
		lr.report(Reportable.REPORT, "点の範囲　東西の幅 " + Fmt.fmt(rextAll.maxX - rextAll.minX, 3));
		lr.report(Reportable.REPORT, "点の範囲　南北の幅 " + Fmt.fmt(rextAll.maxY - rextAll.minY, 3));
		lr.report(Reportable.REPORT, "面積 " + Fmt.fmt(area, 3) + " m2");
		lr.report(Reportable.REPORT, "面積 " + Fmt.fmt(areaKM, 3) + " km2");
		lr.report(Reportable.REPORT, "点の密度 " + Fmt.fmt(intensity, 3) + " 点/m2");

		appMediator.showReportLastRow();

		return rc;
	}




  /**
   * Holds the output state of one sheet: its name, its rectangle, up to three lazily opened
   * streams, the SIM file for the final report, and a running point count that numbers the points
   * from 1 within the sheet.
   */
  private class DataSet {

		DataSet(String nameSheet0, Rect2d rect2dSheet0) {
			nameSheet = nameSheet0;
			rect2dSheet = rect2dSheet0;
		}




		boolean addPoint(String strNo, String strType,
			double yohoku, double higashi, double elevation, 
			File folderSim, File folderOrgTxt, File folderGrdTxt) {

			// A stream is opened only when its output folder is set and it is not open yet. Each
			// stream is therefore created once per sheet, on the sheet's first point. A failed
			// open returns false and stops the whole run.
			if (folderSim != null &&
				printStreamSim == null) {
					if (!openPrintStreamSim(folderSim)) {
						return false;
					}
			}

			if (folderOrgTxt != null &&
				printStreamOrgTxt == null) {
					if (!openPrintStreamOrgTxt(folderOrgTxt)) {
						return false;
					}
			}

			if (folderGrdTxt != null &&
				printStreamGrdTxt == null) {
					if (!openPrintStreamGrdTxt(folderGrdTxt)) {
						return false;
					}
			}

			// Counted before writing, so the first point of a sheet is number 1 in every output
			// form.
			++count;

			if (printStreamSim != null) {
				// The SIM record uses the sheet's own count as the number, leaves the type field
				// empty, and writes higashi before yohoku. Any number read from the input is not
				// kept here.
				printStreamSim.println(
					"A01,"
					+ count 
					+ ","
					+ ","
					+ higashi
					+ ","
					+ yohoku
					+ ","
					+ elevation
					+ ",");
			}

			if (printStreamOrgTxt != null) {
				// The org text writes yohoku before higashi, rounded to 2 decimals by Fmt.fmt. The
				// input type is used when present, otherwise "1".
				printStreamOrgTxt.println(
					count 
					+ ","
					+ Fmt.fmt(yohoku , 2)
					+ ","
					+ Fmt.fmt(higashi, 2)
					+ ","
					+ Fmt.fmt(elevation, 2)
					+ ","
					+ ((strType != null) ? strType : "1"));
			}

			if (printStreamGrdTxt != null) {
				printStreamGrdTxt.println(
					((strNo != null) ? strNo : Integer.toString(count)) 
					+ ","
					+ Fmt.fmt(yohoku , 2)
					+ ","
					+ Fmt.fmt(higashi, 2)
					+ ","
					+ Fmt.fmt(elevation, 2));
			}
			return true;
		}




		/**
		 * Creates "<sheet>.sim" in the folder. An existing file is only logged, and
		 * FileOutputStream then overwrites it. The header and an A00 line are written right away;
		 * closePrintStream adds the matching A99.
		 */
		boolean openPrintStreamSim(File folderSim) {
			fileSaveSim = new File(folderSim, nameSheet + ".sim");
			if (fileSaveSim.exists()) {

Chk.wrt("LODConvertPoint2SimAction::openPrintStreamSim already" + fileSaveSim.getAbsolutePath());
			}
			try {
				FileOutputStream fos = new FileOutputStream(fileSaveSim);
				printStreamSim = new PrintStream(fos);
				SIMWriteUtil.writeHeader( 
					1, null,
					printStreamSim);
				printStreamSim.println("A00,");

			} catch (FileNotFoundException e) {

				appMediator.getLandReport().report(Reportable.WARNING, 
					"ファイル" + fileSaveSim.getAbsolutePath() + "を開くことができません");
				return false;

			} catch (IOException e) {

				appMediator.getLandReport().report(Reportable.WARNING, 
					"ファイル" + fileSaveSim.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
				return false;
			}
			return true;
		}




		boolean openPrintStreamOrgTxt(File folderOrgTxt) {
			// The name is the coordinate number from the dialog, formatted by Fmt.fmtZero with
			// width 2, followed by the lower-cased sheet name and "_org.txt".
			String name = 
				Fmt.fmtZero(lodConvertPoint2SimDialog.getCoordNumber(), 2)
				+ nameSheet.toLowerCase() + "_org.txt";
			File fileOrgTxt = new File(folderOrgTxt, name);
			if (fileOrgTxt.exists()) {

Chk.wrt("LODConvertPoint2SimAction::openPrintStreamTxt already" + fileOrgTxt.getAbsolutePath());
			}
			try {
				FileOutputStream fos = new FileOutputStream(fileOrgTxt);
				printStreamOrgTxt = new PrintStream(fos);

			} catch (FileNotFoundException e) {

				appMediator.getLandReport().report(Reportable.WARNING, 
					"ファイル" + fileOrgTxt.getAbsolutePath() + "を開くことができません");
				return false;

			} catch (IOException e) {

				appMediator.getLandReport().report(Reportable.WARNING, 
					"ファイル" + fileOrgTxt.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
				return false;
			}
			return true;
		}




		boolean openPrintStreamGrdTxt(File folderGrdTxt) {
			// Built like the org name, with the suffix "_grd.txt", so the two files for one sheet
			// differ only in the suffix.
			String name = 
				Fmt.fmtZero(lodConvertPoint2SimDialog.getCoordNumber(), 2)
				+ nameSheet.toLowerCase() + "_grd.txt";
			File fileGrdTxt = new File(folderGrdTxt, name);
			if (fileGrdTxt.exists()) {

Chk.wrt("LODConvertPoint2SimAction::openPrintStreamTxt already" + fileGrdTxt.getAbsolutePath());
			}
			try {
				FileOutputStream fos = new FileOutputStream(fileGrdTxt);
				printStreamGrdTxt = new PrintStream(fos);

			} catch (FileNotFoundException e) {

				appMediator.getLandReport().report(Reportable.WARNING, 
					"ファイル" + fileGrdTxt.getAbsolutePath() + "を開くことができません");
				return false;

			} catch (IOException e) {

				appMediator.getLandReport().report(Reportable.WARNING, 
					"ファイル" + fileGrdTxt.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
				return false;
			}
			return true;
		}




		/**
		 * Called once per sheet at the end of process04. The A99 trailer is written before
		 * closing, and only the SIM file is reported as saved, with the sheet's point count.
		 */
		void closePrintStream() {
			if (printStreamSim != null) {
				printStreamSim.println("A99,");
				printStreamSim.close();

				if (fileSaveSim != null) {
					appMediator.getLandReport().reportSave(
						fileSaveSim, "点数=" + Fmt.insertComma(count));
				}
			}

			if (printStreamOrgTxt != null) {
				printStreamOrgTxt.close();
			}

			if (printStreamGrdTxt != null) {
				printStreamGrdTxt.close();
			}
		}




		/**
		 * Sheet name from SheetUtil; used in all three output file names.
		 */
		String nameSheet;

		Rect2d  rect2dSheet;

		/**
		 * Set when the SIM stream is opened; the save report in closePrintStream uses it.
		 */
		File    fileSaveSim;

		PrintStream printStreamSim;

		PrintStream printStreamOrgTxt;

		PrintStream printStreamGrdTxt;

		/**
		 * Points written to this sheet so far; it numbers the records and goes into the save
		 * report.
		 */
		int     count;
	}
}
