/*
 * Copies the JPEG files of one folder into another under new names, adding a fixed shift to the
 * number read from each file name. processDialog shows the shared modal dialog and rejects empty
 * or missing folders. process00 then runs process01, which repeats those checks, logs the
 * parameters and passes the folders to process02. process02 reads the first listed image for its
 * size and writes one blank image per shift step. It then calls process03 for each file, updating
 * the inherited progress fields, and stops once cancel is set.
 */
package ixdefen.main.imgt;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 画像ファイルの番号をシフトする。
 *
 */
public class IMGTShiftFileNumberAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "画像ファイルの番号をシフト";
	/**
	 * Created on the first run and reused afterwards, so the values typed last time stay in the
	 * dialog; initialize only clears the OK flag.
	 */
	private IMGTShiftFileNumberDialog imgtShiftFileNumberDialog;

	public IMGTShiftFileNumberAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		if (imgtShiftFileNumberDialog == null) {
			imgtShiftFileNumberDialog = new IMGTShiftFileNumberDialog(MENU_NAME, appMediator);
			imgtShiftFileNumberDialog.initialize();
			imgtShiftFileNumberDialog.pack();
			imgtShiftFileNumberDialog.setLocationToCenter(landFrame);
		} else {
			imgtShiftFileNumberDialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK, cancel or closing the window disposes
		// it.
		imgtShiftFileNumberDialog.setVisible(true);
		if (!imgtShiftFileNumberDialog.isOK())
			return false;
		{
			String pathName = imgtShiftFileNumberDialog.getOpenJpg();
			if ((pathName == null) || (pathName.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return false;
			}
			File file = new File(pathName);
			if (!file.exists()) {
				appMediator.showWarningDialog("入力フォルダ[" + file + "]がありません");
				return false;
			}
		}
		{
			String pathName = imgtShiftFileNumberDialog.getSaveJpg();
			if ((pathName == null) || (pathName.length() == 0)) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return false;
			}
			File file = new File(pathName);
			if (!file.exists()) {
				appMediator.showWarningDialog("出力フォルダ[" + file + "]がありません");
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean process00(
		CheckInfo chkData0,
		CheckInfo chkData1,
		GeoStateEdit geoStateEdit) {
		// Runs after processDialog has returned true; process01 reads the same dialog fields
		// again, so the dialog must still hold them.
		process01();
		return true;
	}

	private void process01() {
		String pathName = imgtShiftFileNumberDialog.getOpenJpg();
		if ((pathName == null) || (pathName.length() == 0)) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File openFolder = new File(pathName);
		if (!openFolder.exists()) {
			appMediator.showWarningDialog("ファイル[" + pathName + "]がありません");
			return;
		}
		File saveFolder = null;
		pathName = imgtShiftFileNumberDialog.getSaveJpg();
		if ((pathName != null) && (pathName.length() > 0)) {
			saveFolder = new File(pathName);
			if (!saveFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveFolder + "]がありません");
				return;
			}
		}
		if (saveFolder == null) {
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "ファイル名の番号のシフト数 " + imgtShiftFileNumberDialog.getShiftNumber());
		landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());
		process02(openFolder, saveFolder);
		appMediator.showReportLastRow();
	}

	private void process02(File openFolder, File saveFolder) {
		// A null list is reported as no .jpg found; the list order decides which file gives the
		// blank-image size and the order in which files are copied.
		File[] openJpegs = ImageFileUtil.listupImageFiles("jpg", openFolder, landReport);
		if (openJpegs == null) {
			landReport.report(Reportable.WARNING, openFolder.getAbsolutePath() + "に.jpgがありません");
			return;
		}
		int shift = imgtShiftFileNumberDialog.getShiftNumber();
		int width;
		int height;
		// Only the first file is decoded, to learn the width and height for the blank images; an
		// unreadable file or running out of memory ends the whole run before anything is written.
		try {
			BufferedImage image = ImageIO.read(openJpegs[0]);
			if (image == null) {
				ErrorLog.println("IMGTShiftFileNumberAction::process02 ImageIO.read fail file=[" + openJpegs[0].getName() + "]");
				return;
			}
			width = image.getWidth();
			height = image.getHeight();
		} catch (OutOfMemoryError e) {
			ErrorLog.println("IMGTShiftFileNumberAction::process02 OutOfMemoryError file=[" + openJpegs[0].getName() + "]");
			return;
		} catch (IOException e) {
			ErrorLog.println("IMGTShiftFileNumberAction::process02 IOException file=[" + openJpegs[0].getName() + "]");
			return;
		}
		// シフトする数だけダミーファイルを作る
		for (int iIdx = 1; iIdx <= shift; iIdx++) {
			String name = Fmt.fmtZero(iIdx, 6) + ".jpg";
			File dummyFile = new File(saveFolder, name);
			ImageUtil.saveImageFile(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), dummyFile, landReport);
		}
		measureCountAll = openJpegs.length;
		for (int iIdx =0 ; iIdx < openJpegs.length; iIdx++) {
			// Progress fields inherited from the base class; cancel is checked only after each
			// file, so the current copy always finishes.
			measureCountCurrent = iIdx;
			measureString0 = (iIdx + 1) + " / " + openJpegs.length + "  " + openJpegs[iIdx].getName();
			process03(openJpegs[iIdx], shift, saveFolder);
			if(measureCanceled == true)
				break; // 中断ボタンが押されている
		}
	}
	// ファイル名の番号をシフトする
	private void process03(
		File openFile,
		int shift,
		File saveFolder) {
		// ファイル名の数字を取り出す
		String fileNameBody = StringUtil.getBodyName(openFile.getName());
		// The number comes from the name without its extension, so a source numbered 5 with shift
		// -2 becomes 3, while a result of zero or less, such as 1 with shift -2, is skipped
		// without any report.
		int fileNumber = StringUtil.parseInt(fileNameBody);
		fileNumber += shift;
		if (fileNumber <= 0)
			return;
		String newName = Fmt.fmtZero(fileNumber, 6) + ".jpg";
		File saveFile = new File(saveFolder, newName);
		// A failed copy is reported as a warning and the loop carries on with the next file.
		if (Util.copyFileStream(openFile.getAbsolutePath(), saveFile.getAbsolutePath())) {
			landReport.report(Reportable.REPORT, "コピーしました " + openFile.getName() + " -> " + saveFile.getName());
		} else {
			landReport.report(Reportable.WARNING, "コピーできませんでした " + openFile.getAbsolutePath());
		}
		appMediator.showReportLastRow();
	}
}
