/*
 * Crops JPEG images shot at 1920 x 1080 around their centre to 1620 x 1080 (3:2) or 1440 x 1080
 * (4:3), for one file or for every JPG listed in a folder. processDialog, or processDialogForBatch
 * without showing anything, creates and fills the shared dialog field, which later steps read for
 * paths and options. process00 must run after one of them, since it passes control through
 * process01 (licence warning), process02 (option report) and process03 (path checks and file loop)
 * to process04, which reads, crops and writes each image. Progress is published through the
 * inherited measure fields.
 */
package ixdefen.main.jpg;

import java.awt.image.BufferedImage;
import java.io.File;

import ixdefen.file.image.ImageUtil;
import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * JPG写真クリッピング0のアクションクラス
 */
public class JPGPhotoClipping0Action extends WelraTroAction {
	private static final long serialVersionUID = 1;
	private static final String MENU_NAME = "JPEGをクリッピング";
	private JPGPhotoClipping0Dialog jpgPhotoClipping0Dialog;
	
	public JPGPhotoClipping0Action(boolean enable, AppMediator appMediator0) {		
		super(MENU_NAME, enable, appMediator0);
	}
	/**
	 * ライセンス確認
	 */
	private void processCheckLicense() {
		// Only sets hasLicense to true; it never clears it, so once granted it stays granted for
		// this action instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	/**
	 * ダイアログ処理
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Unlicensed users may still go on; cancelling the confirmation aborts before the
			// dialog is built.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once and reused afterwards; later calls
		// just reinitialize it so that earlier input is refreshed.
		if (jpgPhotoClipping0Dialog == null) {
			jpgPhotoClipping0Dialog = new JPGPhotoClipping0Dialog(
				MENU_NAME,
				className,
				null,
				appMediator);
			jpgPhotoClipping0Dialog.initialize();
			jpgPhotoClipping0Dialog.pack();
			jpgPhotoClipping0Dialog.setLocationToCenter(landFrame);
		} else {
			jpgPhotoClipping0Dialog.initialize();
		}
		jpgPhotoClipping0Dialog.setVisible(true);
		// The OK state read here decides whether the caller goes on to process00.
		if (!jpgPhotoClipping0Dialog.isOK())
			return false;
		return true;
	}
	/**
	 * バッチ用ダイアログ処理
	 */
	public void processDialogForBatch(File xyzFile, Reportable landReport0) {
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// Same lazy construction as processDialog, but the batch file is handed to the dialog and
		// the dialog is never made visible.
		if (jpgPhotoClipping0Dialog == null) {
			jpgPhotoClipping0Dialog = new JPGPhotoClipping0Dialog(
				MENU_NAME,
				className,
				xyzFile,
				appMediator);
			jpgPhotoClipping0Dialog.initialize();
			jpgPhotoClipping0Dialog.pack();
			jpgPhotoClipping0Dialog.setLocationToCenter(landFrame);
		} else {
			// The reused dialog is pointed at the new batch file before it is reinitialized.
			jpgPhotoClipping0Dialog.updateIni(true, xyzFile);
			jpgPhotoClipping0Dialog.initialize();
		}
	}
	/**
	 * メニュー・アクションからの処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		this.process01(checkInfo, checkInfo1, rect3d);
		return true;
	}
	/**
	 * 処理１
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, checkInfo1, rect3d);
	}
	/**
	 * 処理２
	 */
	private void process02(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		// These flags are only reported here; process04 reads them again for each image.
		boolean is_from_1920_1080_to_1620_1080 = jpgPhotoClipping0Dialog.is_from_1920_1080_to_1620_1080();
		boolean is_from_1920_1080_to_1440_1080 = jpgPhotoClipping0Dialog.is_from_1920_1080_to_1440_1080();
		landReport.report(Reportable.REPORT, "画像サイズを 1920 x 1080 を 1620 x 1080 に変更（ 16:9 から 3:2 ） = " + is_from_1920_1080_to_1620_1080);
		landReport.report(Reportable.REPORT, "画像サイズを 1920 x 1080 を 1440 x 1080 に変更（ 16:9 から 4:3） = " + is_from_1920_1080_to_1440_1080);
		appMediator.showReportLastRow();
		process03(checkInfo, checkInfo1, rect3d);
	}
	/**
	 * 処理３
	 */
	private void process03(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3d) {
		// A false result means folder mode, where every JPG in the input folder is written to the
		// output folder; otherwise one file is handled.
		if (!jpgPhotoClipping0Dialog.isFileOrFolderFile()) {
			String openJpg = jpgPhotoClipping0Dialog.getOpenJpg();
			if (openJpg == null || openJpg.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			File openJpgFolderFile = new File(openJpg);
			if (!openJpgFolderFile.exists()) {
				landReport.report(Reportable.WARNING, openJpg + " フォルダがありません");
				return;
			}
			if (!openJpgFolderFile.isDirectory()) {
				landReport.report(Reportable.WARNING, openJpg + " フォルダではありません");
				return;
			}
			File[] jpgFiles = JPGFileUtil.listupJpgFiles(openJpgFolderFile, landReport);
			// Only null is treated as no files; an empty array passes and the loop below runs zero
			// times.
			if (jpgFiles == null) {
				landReport.report(Reportable.WARNING, openJpg + " フォルダにJPGファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "JPG入力フォルダ " + openJpgFolderFile.getAbsolutePath());
			String saveJpg = jpgPhotoClipping0Dialog.getSaveJpg();
			if (saveJpg == null || saveJpg.length() == 0) {
				landReport.report(Reportable.WARNING, "JPG出力フォルダが指定されていません");
				return;
			}
			File saveJpgFolderFile = new File(saveJpg);
			if (!saveJpgFolderFile.exists()) {
				landReport.report(Reportable.WARNING, saveJpg + " JPG出力フォルダがありません");
				return;
			}
			if (!saveJpgFolderFile.isDirectory()) {
				landReport.report(Reportable.WARNING, saveJpg + " フォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "JPG出力フォルダ " + saveJpgFolderFile.getAbsolutePath());
			measureCountAll = jpgFiles.length;
			for (int i = 0;i < jpgFiles.length; ++i) {
				// The current index is zero-based while the label is one-based, e.g. the third of
				// ten files gives "3 / 10 name.jpg".
				measureCountCurrent = i;
				measureString0 = (i + 1) + " / " + jpgFiles.length + " " + jpgFiles[i].getName(); 
				String baseNameOnly = StringUtil.getBodyName(jpgFiles[i].getName());
				// Output keeps the name from StringUtil.getBodyName with ".jpg" appended, and an
				// existing file of that name in the output folder is written over by the save.
				File saveFile = new File(saveJpgFolderFile, baseNameOnly + ".jpg");
				process04(jpgFiles[i], saveFile);
			}
		} else {
			String openJpg = jpgPhotoClipping0Dialog.getOpenJpg();
			if (openJpg == null || openJpg.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File openJpgFile = new File(openJpg);
			if (!openJpgFile.exists()) {
				landReport.report(Reportable.WARNING, openJpg + " ファイルがありません");
				return;
			}
			if (!openJpgFile.isFile()) {
				landReport.report(Reportable.WARNING, openJpg + " ファイルではありません");
				return;
			}
			String saveJpg = jpgPhotoClipping0Dialog.getSaveJpg();
			if (saveJpg == null || saveJpg.length() == 0) {
				landReport.report(Reportable.WARNING, "JPG出力ファイルが指定されていません");
				return;
			}
			// An output path such as out, which does not end in jpg, becomes out.jpg.
			if (!StringUtil.isSameExtension(saveJpg, "jpg")) {
				saveJpg = saveJpg + ".jpg";
			}
			File saveJpgFile = new File(saveJpg);
			process04(openJpgFile, saveJpgFile);
		}
	}
	/**
	 * 処理４ 処理後のJPGを書き込む
	 */
	private void process04(File openJpgFile, File saveJpgFile) {
		BufferedImage bufferedImage0 = ImageUtil.readImageFile(openJpgFile, landReport);
		if (bufferedImage0 == null) {
			// Unreadable images go to the error log, not the report, and nothing is written for
			// them.
			ErrorLog.println("JPGPhotoClipping0Action::process04 bufferedImage0 is null");
			return;
		}
		boolean is_from_1920_1080_to_1620_1080 = jpgPhotoClipping0Dialog.is_from_1920_1080_to_1620_1080();
		boolean is_from_1920_1080_to_1440_1080 = jpgPhotoClipping0Dialog.is_from_1920_1080_to_1440_1080();
		int width = bufferedImage0.getWidth();
		int height = bufferedImage0.getHeight();
		if (width == 1920 && height == 1080) {
			int nw = 0;
			int nh = 0;
			// The 3:2 option wins when both flags are set; with neither set, nothing is saved.
			if (is_from_1920_1080_to_1620_1080) {
				nw = 1620;
				nh = 1080;
			} else if (is_from_1920_1080_to_1440_1080) {
				nw = 1440;
				nh = 1080;
			} else {
				ErrorLog.println("JPGPhotoClipping0Action::process04 not yet from 1020x1080");
				return;
			}
	        // Offsets centre the crop: for 1620 wide, x = (1920 - 1620) / 2 = 150 and y = 0,
	        // keeping columns 150 to 1769; for 1440 wide, x = 240.
	        BufferedImage bufferedImageSub = bufferedImage0.getSubimage(
	        		(width - nw) / 2, 
	        		(height - nh) / 2,
	        		nw,
	        		nh);
	        ImageUtil.saveImageFile(bufferedImageSub, saveJpgFile, landReport);
	        // Both images are flushed once the save call returns.
	        bufferedImage0.flush();
	        bufferedImageSub.flush();
		} else {
			// Any size other than exactly 1920 x 1080, including 1080 x 1920, is only warned about
			// and not written.
			landReport.report(Reportable.WARNING, openJpgFile.getAbsolutePath() + "未サポートです 幅=" + width + " 高=" + height);
		}
	}
}
