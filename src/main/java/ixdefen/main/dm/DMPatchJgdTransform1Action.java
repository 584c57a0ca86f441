/*
 * Converts DM or .kih map files with a height-correction parameter file. processDialog collects
 * the settings through a dialog that is kept and reused, and then process00 runs the steps
 * process01 to process05 in order. Those steps report the settings, load the .par file into a
 * vertical-correction grid, and apply the grid to one file or to each matching file in a folder.
 * For each file, the data is read, its heights are converted forward or backward, contour elements
 * are recoded as breaklines, and the result is written out. Every step reads the shared dialog
 * field, so processDialog must have run and been confirmed before process00 is called.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.par.PARFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DMPatchJgdTransform1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DMからDM(標高補正)";

	/**
	 * Built on the first processDialog call and kept for later runs; every processing step takes
	 * its settings from it.
	 */
	private DMPatchJgdTransform1Dialog dmPatchJgdTransform1Dialog;

	public DMPatchJgdTransform1Action(boolean addSeparator, AppMediator appMediator) {
		super(MENU_NAME, addSeparator, appMediator);
	}

	@Override
	public boolean processDialog() {
		// This method only ever sets hasLicense to true and never sets it back to false.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// Without a license the user must confirm before going on, and declining cancels the
			// action; the file written later is then produced with patternRandom set (see
			// process05).
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変して出力します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred over the main frame only once; later calls only
		// run initialize on it again.
		if (dmPatchJgdTransform1Dialog == null) {
			dmPatchJgdTransform1Dialog = new DMPatchJgdTransform1Dialog(MENU_NAME, appMediator);
			dmPatchJgdTransform1Dialog.initialize();
			dmPatchJgdTransform1Dialog.pack();
			dmPatchJgdTransform1Dialog.setLocationToCenter(landFrame);
		} else {
			dmPatchJgdTransform1Dialog.initialize();
		}

		dmPatchJgdTransform1Dialog.setVisible(true);
		// ----------------------------------------
		// OK/Canselボタンのどちらが押されたか
		// ----------------------------------------
		if (!(dmPatchJgdTransform1Dialog.isOK())) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoYaw_rad, CheckInfo checkInfoForward, Rect3d expandLtd_z) {
		// The chain's outcome is not passed back: true is returned even when a later step stops
		// early.
		process01(checkInfoYaw_rad, checkInfoForward, expandLtd_z);
		return true;
	}

	public void process01(CheckInfo checkInfoYaw_rad, CheckInfo checkInfoForward, Rect3d expandLtd_z) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfoYaw_rad, checkInfoForward, expandLtd_z);
	}

	public void process02(CheckInfo checkInfoYaw_rad, CheckInfo checkInfoForward, Rect3d expandLtd_z) {
		boolean isExtensionDm		= dmPatchJgdTransform1Dialog.isExtensionDm();
		boolean isExtensionKih		= dmPatchJgdTransform1Dialog.isExtensionKih();
		landReport.report(Reportable.REPORT, "拡張子 dm = " + isExtensionDm);
		landReport.report(Reportable.REPORT, "拡張子 kih = " + isExtensionKih);

		int coordSystemNumber = dmPatchJgdTransform1Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
		// Only the forward flag is passed to the transform in process05; the backward flag is only
		// reported.
		boolean isTransformForword = dmPatchJgdTransform1Dialog.isTransformForword();
		boolean isTransformBackword = dmPatchJgdTransform1Dialog.isTransformBackword();
		landReport.report(Reportable.REPORT, "変換 補正= " + isTransformForword);
		landReport.report(Reportable.REPORT, "変換 逆変換 = " + isTransformBackword);
		process03(checkInfoYaw_rad, checkInfoForward, expandLtd_z);
	}

	public void process03(CheckInfo checkInfoYaw_rad, CheckInfo checkInfoForward, Rect3d expandLtd_z) {
		//----------------------------------------
		//* 補正パラメータファイル
		//----------------------------------------
		String openPar = dmPatchJgdTransform1Dialog.getOpenPar();
		// An empty or missing parameter path goes only to the error log and does not appear in the
		// report.
		if (openPar == null || openPar.length() == 0) {
			ErrorLog.println("DMPatchJgdTransform1Action::process03 null stringOpenPar");
			return;
		}
		File fileOpenPar = new File(openPar);
		if (!fileOpenPar.exists()) {
			landReport.report(Reportable.WARNING, fileOpenPar.getAbsolutePath() + " 参照する.parがありません");
			return;
		}
		// A null result ends the run; the reader also receives landReport for its own messages.
		BLMeshCode[] zMeshCodeArray = PARFileUtil.readParFile_h(fileOpenPar, landReport);
		if (zMeshCodeArray == null) {
			return;
		}
		// The mesh codes read from the .par file are turned into the grid that every file
		// conversion uses.
		RectGridBL rectGridBl_z = PARFileUtil.createRectGridBl_z(zMeshCodeArray);
		if (rectGridBl_z == null) {
			ErrorLog.println("DMPatchJgdTransform1Action::process04 rectGridBl_z is null");
			return;
		}
		appMediator.showReportLastRow();

		// These counters from the base action are cleared before any file is processed.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		process04(rectGridBl_z, checkInfoYaw_rad, checkInfoForward, expandLtd_z);
	}

	/* ******************** */
	/* ファイルを選んで発進 */
	/* ******************** */
	public void process04(RectGridBL rectGridBl_z, CheckInfo checkInfoYaw_rad, CheckInfo checkInfoForward, Rect3d expandLtd_z) {
		// false means folder mode, where each file with the chosen extension is written to the
		// output folder under the same name; true converts one file to the given output path.
		boolean isFileOrFolder_file = dmPatchJgdTransform1Dialog.isFileOrFolderFile();

		if (!isFileOrFolder_file) {
			//----------------------------------------
			//* --> 入力フォルダがOKか
			//----------------------------------------
			String openDm = dmPatchJgdTransform1Dialog.getOpenDm();
			if (openDm == null || openDm.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File dirIn = new File(openDm);
			if (!dirIn.exists()) {
				appMediator.showWarningDialog(openDm + " フォルダがありません");
				return;
			}
			if (!dirIn.isDirectory()) {
				appMediator.showWarningDialog(openDm + " はフォルダではありません");
				return;
			}
			File fileArray[] = dirIn.listFiles();
			if (fileArray == null || fileArray.length == 0) {
				appMediator.showWarningDialog(openDm + " フォルダにファイルがありません");
				return;
			}
			//----------------------------------------
			//* --> 出力フォルダがOKか
			//----------------------------------------
			String saveDm = dmPatchJgdTransform1Dialog.getSaveDm();
			if (saveDm == null || saveDm.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File dirSave = new File(saveDm);
			if (!dirSave.exists()) {
				appMediator.showWarningDialog(saveDm + " フォルダがありません");
				return;
			}
			if (!dirSave.isDirectory()) {
				appMediator.showWarningDialog(saveDm + " はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + dirIn.getAbsolutePath());
			landReport.report(Reportable.REPORT, "出力フォルダ " + dirSave.getAbsolutePath());
			// The default is dm; if both extension flags are set, kih wins because it is checked
			// last.
			String extension_in = "dm";
			if (dmPatchJgdTransform1Dialog.isExtensionDm()) {
				extension_in = "dm";
			}
			if (dmPatchJgdTransform1Dialog.isExtensionKih()) {
				extension_in = "kih";
			}
			ArrayList<File> sameextensionArrayList = new ArrayList<>(fileArray.length);
			for (int i = 0; i < fileArray.length; i++) {
				// Only files whose extension matches are kept; other files in the folder are
				// ignored without a warning.
				if (StringUtil.isSameExtension(fileArray[i].getName(), extension_in)) {
					sameextensionArrayList.add(fileArray[i]);
				}
			}
			if (sameextensionArrayList.isEmpty()) {
				appMediator.showWarningDialog(openDm + " フォルダには拡張子" + extension_in + "のファイルがありません");
				return;
			}
			//----------------------------------------
			//* --> 当該拡張子の配列
			//----------------------------------------
			Object[] fileObjectArray = sameextensionArrayList.toArray();
			// The list is copied into a typed File array for the loop below.
			File[] fileImportArray = new File[fileObjectArray.length];
			System.arraycopy(fileObjectArray, 0, fileImportArray, 0, fileObjectArray.length);

			//----------------------------------------
			//* --> 各ファイル
			//----------------------------------------
			for (int i = 0; i < fileImportArray.length; i++) {
				// This is the progress text; for example, the 2nd of 5 files named a.dm gives "2 /
				// 5 a.dm".
				measureString0 = (i + 1) + " / " + fileImportArray.length + " " + fileImportArray[i].getName();
				File fileSave = new File(dirSave, fileImportArray[i].getName());
				process05(rectGridBl_z, fileImportArray[i], fileSave, checkInfoYaw_rad);
				appMediator.showReportLastRow();
				appMediator.updateMemoryStatus();
				// Collecting garbage after each file frees the previous file's data before the
				// next file is read.
				System.gc();
			}
			return;
		}
		//----------------------------------------
		//* --> 入力ファイルがOKか
		//----------------------------------------
		String openDm = dmPatchJgdTransform1Dialog.getOpenDm();
		if (openDm == null || openDm.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File fileIn = new File(openDm);
		if (!fileIn.exists()) {
			appMediator.showWarningDialog(openDm + " ファイルがありません");
			return;
		}
		if (!fileIn.isFile()) {
			appMediator.showWarningDialog(openDm + " はファイルではありません");
			return;
		}
		//----------------------------------------
		//* --> 出力ファイルがOKか
		//----------------------------------------
		String saveDm = dmPatchJgdTransform1Dialog.getSaveDm();
		if (saveDm == null || saveDm.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}
		// Unlike folder mode, the output path is not checked before writing.
		process05(rectGridBl_z, fileIn, new File(saveDm), checkInfoYaw_rad);
	}

	/* ******************** */
	/* 1ファイルの変換と出力 */
	/* ******************** */
	private void process05(RectGridBL rectGridBl_z, File fileIn, File fileOut, CheckInfo checkInfo) {

		// A null result means the file could not be read; it is skipped without any further report
		// here.
		DMData dmData = DMReadAction.createDmData(fileIn, appMediator);
		if (dmData == null) {
			return;
		}
		landReport.reportOpen(fileIn);

		/* this is a heart of this process */
		if (!dmData.transoformByPatchJGD_z(dmPatchJgdTransform1Dialog.getCoordSystemNumber(), rectGridBl_z, dmPatchJgdTransform1Dialog.isTransformForword())) {
			landReport.report(Reportable.REPORT, fileIn.getAbsolutePath() + " 標高成分 変換できません");
			return;
		}

		// Recoding runs after the conversion and before the writer is built, so the written file
		// carries the new codes.
		processForContour(dmData, fileOut);

		boolean hasVerticalRecord = dmData.getContourIs3DRecord();
		boolean hasCoordRecord = dmData.getPointHasCoordRecord();
		boolean verticalityValueZero = dmData.getTypicalPointZero();
		boolean attributeValueSpace = dmData.getAttributeValueSpace();
		// The output layout flags are taken from the file that was read, so the output keeps the
		// input's record style.
		DMWriter dmWriter = new DMWriter(dmData, hasVerticalRecord, hasCoordRecord, verticalityValueZero, attributeValueSpace);
		dmWriter.setUp();
		try {
			int extendDm = 0;
			// 1 marks input read as extended DM, and 0 marks plain DM.
			if (dmData.isFromExtendDm()) {
				extendDm = 1;
			}
			boolean patternRandom = false;
			// Without a license, the writer is asked to randomize patterns.
			if (!hasLicense) {
				patternRandom = true;
			}
			// When the writer returns false, or when any exception below is caught, the method
			// returns before reportSave, so the report shows no save line for this file.
			if (!dmWriter.writeDmFile(fileOut.getAbsolutePath(), extendDm, landReport, patternRandom)) {
				return;
			}
		} catch (IncorrectFormatException ex) {
			ex.printStackTrace();
			return;
		} catch (ParsingErrorException ex) {
			ex.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null); // 区切り
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		landReport.reportSave(fileOut);
	}

	// 等高線の分類コード(7101-7108)をブレークラインの分類コード(7521)に変更する
	private void processForContour(DMData dmData, File fileOut) {
		DMElem[] dmElemArray = dmData.getDmElemArray();
		if (dmElemArray == null) {
			return;
		}
		int elementCount = 0;
		// Each slot counts recoded elements by record type 0 to 10; types outside that range are
		// recoded but not counted.
		int[] count = new int[11];
		for (int i = 0; i < dmElemArray.length; i++) {
			int classCode = dmElemArray[i].getClassCode();
			switch (classCode) {
			case 7101:
			case 7102:
			case 7103:
			case 7104:
			case 7105:
			case 7106:
			case 7107:
			case 7108:
				dmElemArray[i].setClassCode(7521);
				// For example, 7103 % 100 = 3 is stored as the figure kind, so the contour subtype
				// is kept after the class code becomes 7521.
				int figureKind = classCode % 100;
				dmElemArray[i].setFigureKind(figureKind);
				elementCount++;
				int recordType = dmElemArray[i].getRecordType();
				if (recordType >= 0 && recordType < count.length) {
					count[recordType]++;
				}
				break;
			default:
				break;
			}
		}
		// fileOut is used only to label this count in the report.
		landReport.report(Reportable.ATTENTION, fileOut.getAbsolutePath() + " 等高線の分類コードからブレークラインの分類コードに変更した要素数 = " + Fmt.insertComma(elementCount));
		for (int i = 0; i < count.length; i++) {
			// The per-record-type counts go only to the debug output, not to the report.
			Chk.wrt("DMPatchJgdTransform1Action::processForContour count1[" + i + "] = " +count[i]);
		}
	}
}
