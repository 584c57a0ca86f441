/*
 * Runs a batch over every DM file in an input folder and writes each to an output folder under the
 * same name, with a writer option set so elements inside a group take the group header's
 * identification number. processDialog checks the license, shows a reused settings dialog and
 * checks that both folders exist; process00 then runs the chain process01 to process05. Progress
 * and cancel go through the inherited measure fields, and each file's read, diagnostic pass, write
 * and report happen one file at a time. Without a license the user must confirm first, and the
 * writer is told the run is unlicensed.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DMFromFolderToFolder29Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "要素グループ内の要素の要素識別番号";

	/**
	 * Created on the first processDialog call and reused afterward, so entered values persist
	 * between runs.
	 */
	private DMFromFolderToFolder1Dialog dmFromFolderToFolder29Dialog;

	public DMFromFolderToFolder29Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	/**
	 * Only ever sets hasLicense to true; it is never cleared here.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	/**
	 * Returns true only when the user confirmed any license warning, pressed OK and both folders
	 * exist; every other path returns false after a message.
	 */
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// 警告表示
			if (! appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmFromFolderToFolder29Dialog == null) {
			dmFromFolderToFolder29Dialog = new DMFromFolderToFolder1Dialog(MENU_NAME, appMediator);
			// pack() must come before setLocationToCenter, which centers using the packed size.
			dmFromFolderToFolder29Dialog.initialize();
			dmFromFolderToFolder29Dialog.pack();
			// 親フレームの中心に表示
			dmFromFolderToFolder29Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder29Dialog.initialize();
		}
		dmFromFolderToFolder29Dialog.setVisible(true);
		// isOK is read after setVisible returns, so it reflects how the dialog was closed.
		if (!dmFromFolderToFolder29Dialog.isOK()) {
			return false;
		}
		String openDm = dmFromFolderToFolder29Dialog.getOpenDm();
		if ((openDm == null) || (openDm.length() == 0)) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		} else {
			File folderOpen = new File(openDm);
			if (!folderOpen.exists()) {
				appMediator.showWarningDialog(folderOpen + " 入力フォルダがありません");
				return false;
			}
		}
		String saveDm = dmFromFolderToFolder29Dialog.getSaveDm();
		if ((saveDm == null) || (saveDm.length() == 0)) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		} else {
			File folderSave = new File(saveDm);
			if (!folderSave.exists()) {
				appMediator.showWarningDialog(folderSave + " 出力フォルダがありません");
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, GeoStateEdit stEdit) {
		process01();
		return true;
	}
	
	/**
	 * Checks the folders again and reports problems to the log instead of dialogs, since this runs
	 * after processDialog has returned.
	 */
	private void process01() {
		
		// 入力出力フォルダ確認
		String openDm = dmFromFolderToFolder29Dialog.getOpenDm();
		if ((openDm == null) || (openDm.length() == 0)) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		} 
		File folderOpen = new File(openDm);
		if (!folderOpen.exists()) {
			landReport.report(Reportable.WARNING, folderOpen.getAbsolutePath() + " 入力フォルダがありません");
			return;
		}

		File folderSave = null;
		String saveDm = dmFromFolderToFolder29Dialog.getSaveDm();
		if ((saveDm != null) && (saveDm.length()  > 0)) {
			folderSave  = new File(saveDm);
			if (!folderSave.exists()) {
				landReport.report(Reportable.WARNING, folderSave.getAbsolutePath() + " 出力フォルダがありません");
				return;
			}
		}
		
		// Reached when the output text is empty, since a non-empty but missing folder has already
		// returned above.
		if (folderSave == null) {
			landReport.report(Reportable.WARNING, "出力入力ファイルが指定されていません");
			return;
		}

		// report
		landReport.report(Reportable.REPORT, "入力フォルダ " + folderOpen.getAbsolutePath());
		landReport.report(Reportable.REPORT, "要素グループヘッダレコードに属する要素の要素識別番号を、"
				+ "要素グループヘッダレコードの要素識別番号と同じ値にする = " + true);
		landReport.report(Reportable.REPORT, "出力フォルダ " + folderSave.getAbsolutePath());
		
		// フォルダ内のDMファイルを処理する
		process02(folderOpen, folderSave);
		
		// レポート表示
		appMediator.showReportLastRow();
	}

	private void process02(File folderOpen, File folderSave) {
		// listupDmFiles
		File[] fileArray = DMFileUtil.listupDmFiles(folderOpen, landReport);
		if (fileArray == null) {
			landReport.report(Reportable.WARNING, folderOpen.getAbsolutePath() + "に.dmあるいは.kihがありません");
			return;
		}
		
		// measureCountAll and measureCountCurrent feed progress: for 4 files, the third shows 3 /
		// 4 with its name.
		measureCountAll = fileArray.length;
		
		// 個々のファイルの処理
		for (int i = 0; i < fileArray.length; i++) {
			measureCountCurrent = i;
			measureString0 = (i + 1) + " / " + fileArray.length + "  "
					+ fileArray[i].getName();
			landReport.report(Reportable.SEPARATOR, null);

			process03(fileArray[i], folderSave);
			
			// Cancel is checked after each file, so the file in progress always finishes first.
			if (measureCanceled) {
				break;
			}
		}
	}
	
	private void process03(File fileOpen, File folderSave) {
		// 1件処理
		process04(fileOpen, folderSave);
		
		// レポート表示
		appMediator.showReportLastRow();
	}

	/*
	 * dmFileから読込
	 * dmFileに保存
	 */
	private void process04(File fileOpen, File folderSave) {
		// Input
		DMData dmData = DMReadAction.createDmData(fileOpen, appMediator);
		// A null result means the read failed; the file is skipped with no output, and the loop
		// moves on.
		if (dmData == null) {
			// 読込エラー
			return;
		}
		
		//Process
		process05(dmData);
		
		// 保存
		File fileSave = new File(folderSave, fileOpen.getName());
		// These format flags are copied from the data as read, so the output follows the input
		// file's format choices.
		boolean contourIs3DRecord = dmData.getContourIs3DRecord();
		boolean pointHasCoordRecord = dmData.getPointHasCoordRecord();
		boolean typicalPointZero = dmData.getTypicalPointZero();
		boolean AttributeValueSpace = dmData.getAttributeValueSpace();
		DMWriter dmWriter = new DMWriter(dmData, contourIs3DRecord, pointHasCoordRecord, typicalPointZero, AttributeValueSpace);
		dmWriter.setUp();
		try {
			// 1 when the data came from an extended DM file, otherwise 0.
			int isDmExt = 1;
			if (!dmData.isFromExtendDm()) {
				isDmExt = 0;
			}
			DMWriterOption dmWriterOption = new DMWriterOption();
			// Matches the rule announced in the report: elements of a group header record get the
			// header's identification number.
			dmWriterOption.is_group3_recog_number_same_to_group2 = true;
			boolean isUnlicensed = false;
			if (!hasLicense) {
				isUnlicensed = true;
			}
			// A failed write returns before reportSave, so only written files are reported as
			// saved.
			if (!dmWriter.writeDmFile(fileSave.getAbsolutePath(), isDmExt, dmWriterOption, landReport, isUnlicensed)) {
				return;
			}
			
			// 共通（保存）処理
			landReport.reportSave(fileSave);
			dmData.resetEditCount();
			appMediator.updateEditStatus();
			return;
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
			return;
		} catch (ParsingErrorException e) {
			e.printStackTrace();
			return;
		} catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
	}
	
	/**
	 * Changes nothing in the data; it only sends the group class codes and the group and element
	 * identification numbers to Chk.wrt, while the renumbering itself is done by the writer
	 * option.
	 */
	private void process05(DMData dmData) {
		DMGroup[] dmGroup1Array = dmData.getDmGroupArrayShallow();
		if (dmGroup1Array == null) {
			return;
		}
		if (dmGroup1Array.length == 0) {
			return;
		}
		
		Chk.wrt("DMFromFolderToFolder29Action::process05 dmGroup1.length = " + dmGroup1Array.length);
		
		for (int ii = 0; ii < dmGroup1Array.length; ii++) {
			int classCode1 = dmGroup1Array[ii].getClassCode();
			Chk.wrt("DMFromFolderToFolder29Action::process05 classCode1 = " + classCode1);
		}
		
		// Walks three levels: top groups, their subgroups, and the elements of each subgroup; a
		// null subgroup or element array is skipped.
		for (int ii = 0; ii < dmGroup1Array.length; ii++) {
			DMGroup[] dmGroup2Array = dmGroup1Array[ii].getDmGroupArrayShallow();
			if (dmGroup2Array == null) {
				continue;
			}
			for (int jj = 0; jj < dmGroup2Array.length; jj++) {
				String recordNumber2 = dmGroup2Array[jj].getRecogNumberString();
				DMElem[] dmElem3Array = dmGroup2Array[jj].getDmElemArrayShallow();
				if (dmElem3Array == null) {
					continue;
				}
				for (int kk = 0; kk < dmElem3Array.length; kk++) {
					String recordNumber3 = dmElem3Array[kk].getRecogNumber();
					Chk.wrt("Chk.wrt(\"DMFromFolderToFolder29Action::process05 ii = " + ii + 
							" jj = " + jj + " kk = " + kk +
							" recordNumber2 = " + recordNumber2 + " recordNumber3 = " + recordNumber3);
				}
			}
		}
	}
}
