/*
 * Converts point text files (CSV, TXT, DAT or PLY chosen in a dialog) into LAS point files, either
 * one file or every matching file in a folder. The dialog is built once and kept in a field; its
 * settings are read again during conversion. Conversion runs runConvert, then process02, which
 * picks the input files, then convertFile, which reads the points and applies the Z shift, then
 * writeLas, which picks the colouring and point format and saves. Without a license the user is
 * warned, and hasLicense is passed to the writer.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASConvertFromCsv0Action extends WelraTroAction {

private static final long serialVersionUID = 1L;

/**
 * Menu label passed to the superclass; also the title of the dialog and of the license prompt.
 */
private static final String MENU_NAME = "CSVをLASに変換";

/**
 * Created on first use and then reused, so earlier settings stay in place until initialize is run
 * again.
 */
private LASConvertFromCsv0Dialog lasConvertFromCsv0Dialog;

public LASConvertFromCsv0Action(boolean isObject, AppMediator appMediator) {
	super(MENU_NAME, isObject, appMediator);
}

/**
 * Any one of the four checks sets hasLicense to true; nothing here sets it back to false.
 */
private void processCheckLicense() {
	if (OptOpt.optionAerotech()) {
		hasLicense = true;
	}
	if (OptOpt.option_tgt_co_jp_20170501()) {
		hasLicense = true;
	}
	if (OptOpt.option_nikken_gcon_co_jp_20221122()) {
		hasLicense = true;
	}
	if (AppOpt.isLicenseOK()) {
		hasLicense = true;
	}
}

@Override
public boolean processDialog() {
	processCheckLicense();
	if (!hasLicense) {
		// The user may go on without a license; declining the prompt cancels the action before any
		// dialog opens.
		if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
			return false;
		}
	}
	String className = Util.getClassName();
	LandFrame landFrame = appMediator.getLandFrame();
	// The first call builds, packs and centres the dialog; later calls only run initialize again
	// on the same instance.
	if (lasConvertFromCsv0Dialog == null) {
		lasConvertFromCsv0Dialog = new LASConvertFromCsv0Dialog(MENU_NAME, className, null, appMediator);
		lasConvertFromCsv0Dialog.initialize();
		lasConvertFromCsv0Dialog.pack();
		lasConvertFromCsv0Dialog.setLocationToCenter(landFrame);
	}
	else {
		lasConvertFromCsv0Dialog.initialize();
	}
	lasConvertFromCsv0Dialog.setVisible(true);
	// The result is what the dialog's isOK reports once setVisible returns.
	if (!lasConvertFromCsv0Dialog.isOK()) {
		return false;
	}
	return true;
}

/**
 * Prepares the dialog from a project file for a batch run without showing it.
 */
public void processDialogForBatch(File projFile, Reportable reportable) {
	
	processCheckLicense();
	String className = Util.getClassName();
	LandFrame landFrame = appMediator.getLandFrame();
	if (lasConvertFromCsv0Dialog == null) {
		lasConvertFromCsv0Dialog = new LASConvertFromCsv0Dialog(MENU_NAME, className, projFile, appMediator);
		lasConvertFromCsv0Dialog.initialize();
		lasConvertFromCsv0Dialog.pack();
		lasConvertFromCsv0Dialog.setLocationToCenter(landFrame);
	}
	else {
		// A reused dialog gets the new project file through updateIni, because the constructor
		// only takes it on first creation.
		lasConvertFromCsv0Dialog.updateIni(true, projFile);
		lasConvertFromCsv0Dialog.initialize();
	}
}

@Override
public boolean process00(CheckInfo ci0, CheckInfo ci_non_shift, Rect3d geo3mesh_envelop) {
	// Returns true even when conversion stops early on a warning.
	runConvert(ci0, ci_non_shift, geo3mesh_envelop);
	return true;
}
private void runConvert(CheckInfo ci0, CheckInfo ci_non_shift, Rect3d geo3mesh_envelop) {
	if (!hasLicense) {
		landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
	}
	double elevationShift = lasConvertFromCsv0Dialog.getElevationShift();
	if (elevationShift != 0.0) {
		landReport.report(Reportable.REPORT,
				"Z値を上下する " + elevationShift
				);
	}
	process02(ci0, ci_non_shift, geo3mesh_envelop);
	// Runs garbage collection after the whole run, then refreshes the memory display.
	System.gc();
	appMediator.updateMemoryStatus();
}

public void process02(
		CheckInfo ci0,
		CheckInfo ci_non_shift,
		Rect3d geo3mesh_envelop) {
	
	// Folder mode when isFileOrFolderFile is false: every matching file in the input folder is
	// converted into the save folder.
	if (!lasConvertFromCsv0Dialog.isFileOrFolderFile()) {
		String openInput = lasConvertFromCsv0Dialog.getOpenCsv();
		if ((openInput == null) || (openInput.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File folder = new File(openInput);
		if (!folder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openInput + "]がありません");
			return;
		}
		if (!folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openInput + "]はフォルダではありません");
			return;
		}
		File[] filesAll = folder.listFiles();
		if ((filesAll == null) || (filesAll.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + openInput + "]にファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());
		
		String inputExtension = "csv";
		// Later checks override earlier ones, so when more than one format flag is set the last
		// match wins: ply, then dat, then txt, then csv.
		if (lasConvertFromCsv0Dialog.isFormatCsv()) {
			inputExtension = "csv";
		}
		if (lasConvertFromCsv0Dialog.isFormatTxt()) {
			inputExtension = "txt";
		}
		if (lasConvertFromCsv0Dialog.isFormatDat()) {
			inputExtension = "dat";
		}
		if (lasConvertFromCsv0Dialog.isFormatPly()) {
			inputExtension = "ply";
		}
		
		ArrayList<File> fileArrayList = new ArrayList<File>(filesAll.length);
		for (int i = 0; i < filesAll.length; i++) {
			// Only files whose extension matches the chosen format are kept, so other files in the
			// folder are skipped.
			if (!StringUtil.isSameExtension(filesAll[i].getName(), inputExtension)) {
				continue;
			}
			fileArrayList.add(filesAll[i]);
		}
		if (fileArrayList.isEmpty()) {
			appMediator.showWarningDialog("フォルダ[" + openInput + "]には拡張子" + inputExtension + "のファイルがありません");
			return;
		}
		// Copies the list into a File array for the indexed loop below.
		Object[] filesObj = fileArrayList.toArray();
		File[] csvFiles = new File[filesObj.length];
		System.arraycopy(filesObj, 0, csvFiles, 0, filesObj.length);
		
		String saveFolderStr = lasConvertFromCsv0Dialog.getSaveLas();
		File saveFolder = new File(saveFolderStr);
		// A missing save folder goes to the report log, not to a warning dialog like the input
		// checks, and no file is converted.
		if (!saveFolder.exists()) {
			landReport.report(Reportable.WARNING,
					"LASファイル保存フォルダ" + saveFolder.getAbsolutePath() + "がありません");
			return;
		}
		for (int i = 0; i < csvFiles.length; i++) {
			String fileName =  csvFiles[i].getName();
			// The output name comes from StringUtil.getChangedExtension applied to the input file
			// name with "las", and the output is placed in the save folder.
			String newName = StringUtil.getChangedExtension(fileName, "las");
			File las = new File(saveFolder, newName);

			convertFile(csvFiles[i], las, ci_non_shift, ci_non_shift, geo3mesh_envelop);
			
			// Runs garbage collection after each file, so memory from one file's points can be
			// reclaimed before the next file is read.
			System.gc();
			appMediator.updateMemoryStatus();
		}
	}
	else {
		String openInput = lasConvertFromCsv0Dialog.getOpenCsv();
		if ((openInput == null) || (openInput.length() == 0)) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File inputFile = new File(openInput);
		if (!inputFile.exists()) {
			appMediator.showWarningDialog("ファイル[" + openInput + "]がありません");
			return;
		}
		if (!inputFile.isFile()) {
			appMediator.showWarningDialog("ファイル[" + openInput + "]はファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());

		String openLasStr = lasConvertFromCsv0Dialog.getSaveLas();
		if ((openLasStr == null) || (openLasStr.length() == 0)) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}
		// If the output path lacks a las extension, ".las" is appended: "out" becomes "out.las"
		// and "out.txt" becomes "out.txt.las".
		if (!StringUtil.isSameExtension(openLasStr, "las")) {
			openLasStr += ".las";
		}
		File las = new File(openLasStr);
		landReport.report(Reportable.REPORT, "出力ファイル " + las.getAbsolutePath());
		convertFile(inputFile, las, ci_non_shift, ci_non_shift, geo3mesh_envelop);
	}
}

private void convertFile(
		File inputFile,
		File las,
		CheckInfo fci,
		CheckInfo ci_non_shift,
		Rect3d geo3mesh_envelop) {
	
	int indexX = lasConvertFromCsv0Dialog.getColumnIndexMathX();
	int indexY = lasConvertFromCsv0Dialog.getColumnIndexMathY();
	int indexZ = lasConvertFromCsv0Dialog.getColumnIndexMathZ();
	int iRowheader = lasConvertFromCsv0Dialog.getHeaderRow();

	measureString0 = "リード " + inputFile.getAbsolutePath();
	// Column indexes and the header row count come from the dialog; a null result ends this file
	// only, so in folder mode the loop moves on to the next file.
	Point3s[] ground0 = TXTReadPointUtil.readPointFile0(
			inputFile,
			indexX, indexY, indexZ, true, 0.0, iRowheader, this, landReport);
	if (ground0 == null) {
		return;
	}
	
	double elevationShift = lasConvertFromCsv0Dialog.getElevationShift();
	if (elevationShift != 0.0) {
		for (int i = 0; i < ground0.length; i++) {
			// The Z shift is added to each point in place before colouring, so hue ranges compare
			// shifted values: for example z 12.5 with shift -0.3 becomes 12.2.
			ground0[i].z += elevationShift;
		}
	}
	writeLas(ground0, las, fci, ci_non_shift);
	appMediator.showReportLastRow();
}

private void writeLas(
		Point3s[] ground0,
		File las,
		CheckInfo fci,
		CheckInfo ci_non_shift) {
	
	LASPoint[] lasPoint = null;
	String orthoDirStr = lasConvertFromCsv0Dialog.getFileOrthoExtension();
	int pointFormatID;
	
	// The colouring mode is checked in a fixed order: hue by height, then the special mode, then
	// ortho images when the image extension is set, and otherwise no colour. The three coloured
	// modes use point format 2 and the plain mode uses format 0.
	if (lasConvertFromCsv0Dialog.isPointColorHue1()) {
		double z_min = lasConvertFromCsv0Dialog.getHueMinZ();
		double z_max = lasConvertFromCsv0Dialog.getHueMaxZ();
		int nnumberOfAltitudeTints1 = lasConvertFromCsv0Dialog.getNnumberOfAltitudeTints();
		
		// 高低差段彩
		measureString0 = "段彩 " + las.getName();
		appMediator.showReportLastRow();
		pointFormatID = 2;
		lasPoint = LASPointUtil.setHueColor(ground0, pointFormatID, z_min, z_max, nnumberOfAltitudeTints1, this, landReport);
	}
	else if (lasConvertFromCsv0Dialog.isPointColorSpecial_0_1_9999()) {
		pointFormatID = 2;
		lasPoint = LASPointUtil.createLasPointSpecial_0_1_9999(ground0, pointFormatID);
	}
	else if ((orthoDirStr != null) && (orthoDirStr.length() > 0)) {
		
		// オルソ点群化
		measureString0 = "オルソ参照 " + las.getName();
		String openTifStr = lasConvertFromCsv0Dialog.getOpenTif();
		File orthoDir = new File(openTifStr);
		// Existence is checked on the folder from getOpenTif, while the extension string selects
		// which image files are listed; if the folder is missing, nothing is written for this
		// file.
		if (!orthoDir.exists()) {
			landReport.report(Reportable.WARNING,
					"オルソ画像のフォルダ「" + orthoDir + "」がありません");
			return;
		}
		File[] orthoLasF = ImageFileUtil.listupImageFiles(orthoDirStr, orthoDir, landReport);
		if (orthoLasF == null) {
			return;
		}
		landReport.report(Reportable.REPORT, las.getName() + " オルソ画像処理...");
		appMediator.showReportLastRow();
		pointFormatID = 2;
		lasPoint = LASPointUtil.setOrthoColor(ground0, pointFormatID, orthoLasF, this, landReport);
	}
	else {
		pointFormatID = 0;
		lasPoint = LASPointUtil.createLasPoint(ground0, pointFormatID);
	}
	measureString0 = "保存 " + las.getAbsolutePath();
	LASWriter lasWriter = new LASWriter();
	int pointCount = lasWriter.saveLasFile0(
			null, 0L,
			pointFormatID, null, lasPoint, las,
			hasLicense, this);

	// The save is reported only when the writer returns a positive point count.
	if (pointCount > 0) {
		landReport.reportSave(las, "点数=" + Fmt.insertComma(pointCount));
	}
	appMediator.showReportLastRow();
}
}
