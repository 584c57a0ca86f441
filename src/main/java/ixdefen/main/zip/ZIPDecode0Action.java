/*
 * Runs the ZIP extraction command by showing (or, for batch runs, loading settings into) a modal
 * ZIPDecode0Dialog, then reading the chosen input, output folder and child-folder option back from
 * it. Processing flows process00 → process01 → process02 → process03 → process04 → process05,
 * which ends in ZIPUtil.decodeZipFile. The dialog is kept in a field, created on first use and
 * reused afterwards. processDialog or processDialogForBatch must run before process00, because
 * every later step reads that dialog. Problems such as missing folders, a wrong extension or no
 * ZIP files are reported as warnings and stop only the affected item.
 */
package ixdefen.main.zip;

import java.io.File;

import ixdefen.file.zip.ZIPFileFilter;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * ZIPDecode0Dialog を操作する
 * ZIPのデコード(解凍)をする
 */
public class ZIPDecode0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * メニュー表示文字列
	 */
	private static final String MENU_NAME = "ZIPを解凍";

	/**
	 * ダイアログ
	 */
	private ZIPDecode0Dialog zipDecode0Dialog = null;

	/**
	 * Constructor
	 * @param menu menu flag passed to WelraTroAction
	 * @param appMediator like WelraTro
	 */
	public ZIPDecode0Action(boolean menu, AppMediator appMediator) {

		super(MENU_NAME, menu, appMediator); // this.title menu appMediator

	}

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {

		if (OptOpt.option_survey_5gru_20230216()) {
			hasLicense = true;
		}

		if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) {
			hasLicense = true;
		}

		if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) {
			hasLicense = true;
		}

		if (OptOpt.option_hamada_chosashi_com_20230308()) {
			hasLicense = true;
		}

		if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) {
			hasLicense = true;
		}

		if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) {
			hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
	    	hasLicense = true;
	    }
	    hasLicense = true;
	}
	
	/**
	 * ダイアログを処理する
	 * OK:処理続行 キャンセル:処理しない
	 * @return true - process false - not process
	 */
	@Override
	public boolean processDialog() {

		// hasLicense is evaluated before anything else so the confirmation below and the warning
		// in process01 see its current value.
		processCheckLicense();

		if (hasLicense == false) {
	    	boolean ok = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
	    	// Declining the confirmation returns false, so none of the process steps run.
	    	if (ok == false) {
	    		return false;
	    	}
	    }
		
		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once; pack must precede setLocationToCenter
		// because centring uses the dialog's current size.
		if (this.zipDecode0Dialog == null) {
			zipDecode0Dialog = new ZIPDecode0Dialog(MENU_NAME, classNameAction, null, appMediator);
	    	zipDecode0Dialog.initialize();
	    	zipDecode0Dialog.pack();
	    	zipDecode0Dialog.setLocationToCenter(landFrame);
		} else {
			// Reuse only resets the OK flag; the field values from the last session or ini read
			// remain.
			zipDecode0Dialog.initialize();
		}		
    	
    	// The dialog is modal, so this call blocks until OK, Cancel or the window close disposes
    	// it; closing the window leaves isOK false, which is treated like Cancel.
    	zipDecode0Dialog.setVisible(true);
    	// wait until ok cancel
    	
    	if (! zipDecode0Dialog.isOK()) {
    		return false;
    	}

        return true;
	}
	
	/**
	 * バッチ処理用のダイアログ処理
	 * 
	 * @param fileIni iniファイル
	 * @param reportable レポート
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable) {

		// The batch path never shows the dialog or asks for confirmation; it only loads the given
		// ini into the dialog's controls, which process02 onward then read.
		processCheckLicense();

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		if (this.zipDecode0Dialog == null) {
			zipDecode0Dialog = new ZIPDecode0Dialog(MENU_NAME, classNameAction, fileIni, appMediator);
	    	zipDecode0Dialog.initialize();
	    	zipDecode0Dialog.pack();
	    	zipDecode0Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse the ini must be re-read explicitly, because the constructor's own read
			// happens only on first creation.
			zipDecode0Dialog.updateIni(true, fileIni);
			zipDecode0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo,
			CheckInfo checkInfoNow,
			Rect3d areaRectangle) {
		// Always returns true; failures inside the chain are only reported, not signalled to the
		// caller.
		process01(checkInfo, checkInfoNow, areaRectangle);

		return true;
	}

	/**
	 * 処理を始める
	 */
	public void process01(CheckInfo checkInfo,
			CheckInfo checkInfoNow,
			Rect3d areaRectangle) {

		if (hasLicense == false) {
			landReport.report(
					Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

		process02(checkInfo, checkInfoNow, areaRectangle);
	}

	/**
	 * 処理を始める
	 */
	public void process02(CheckInfo checkInfo,
			CheckInfo checkInfoNow,
			Rect3d areaRectangle) {

		// The two radio buttons share one ButtonGroup, so normally exactly one of these is true;
		// both are logged for the report.
		boolean saveFolderFalse = zipDecode0Dialog.isSaveFolderFalse();
		boolean saveFolderTrue = zipDecode0Dialog.isSaveFolderTrue();

		landReport.report(
				Reportable.REPORT,
				"子フォルダを作らない = " + saveFolderFalse);
		landReport.report(
				Reportable.REPORT,
				"子フォルダを作る = " + saveFolderTrue);

		process03(checkInfo, checkInfoNow, areaRectangle);
	}

	/**
	 * ZIP入力ファイルまたはZIP入力フォルダ
	 * ZIP出力フォルダ
	 * @param checkInfo 距離計算情報
	 * @param checkInfoNow 距離計算情報
	 * @param areaRectangle エリア矩形
	 */
	private void process03(
			CheckInfo checkInfo,
			CheckInfo checkInfoNow,
			Rect3d areaRectangle) {

		File fileOut = null;

		// The output folder is checked first, so a missing output stops the run before any input
		// is examined.
		String saveAny = zipDecode0Dialog.getSaveAny();

		// An empty output path is reported and processing stops.
		if (saveAny != null && saveAny.length() > 0) {
			fileOut = new File(saveAny);
			if (! fileOut.exists()) {

				landReport.report(
						Reportable.WARNING,
						saveAny + " 出力フォルダがありません");

				return;
			}

			landReport.report(
					Reportable.REPORT,
					"出力フォルダ " + fileOut.getAbsolutePath());
		} else {

			landReport.report(
					Reportable.WARNING,
					"出力フォルダが指定されていません");

			return;
		}

		// The same text field holds either a single ZIP path or a folder path, depending on this
		// radio choice.
		boolean fileOrFolderFile = zipDecode0Dialog.isFileOrFolderFile();

		if (fileOrFolderFile == false) {

			String openZip = zipDecode0Dialog.getOpenZip(); // ZIP入力フォルダ
			if (openZip == null || openZip.length() == 0) {

				landReport.report(
						Reportable.WARNING,
						"入力フォルダが指定されていません");

				return;
			}

			File fileFolderIn = new File(openZip);
			if (! fileFolderIn.exists()) {
				landReport.report(
						Reportable.WARNING,
						openZip + " フォルダがありません");
				return;
			}

			// フォルダを指定した
			if (! fileFolderIn.isDirectory()) {
				landReport.report(
						Reportable.WARNING,
						openZip + " フォルダではありません");
				return;
			}

			// A null result is treated as "no ZIP files"; only that case is checked here.
			File[] list = ZIPFileFilter.listZipFiles(fileFolderIn, landReport);
			if (list == null) {
				landReport.report(
						Reportable.WARNING,
						openZip + " フォルダにZIPファイルがありません");
				return;
			}

			landReport.report(
					Reportable.REPORT,
					"ZIP入力フォルダ " + fileFolderIn.getAbsolutePath());

			// Progress fields: measureCountCurrent is the number already finished, so with 3 files
			// the first pass shows "1 / 3 name" with a count of 0.
			measureCountAll = list.length; // すべて
			for (int i = 0; i < list.length; i++) {

				measureCountCurrent = i; // 処理済件数
				measureString0 = (i + 1) + " / " + list.length + " " + list[i].getName();

				if (fileOut != null) {
					process04(
							list[i],
							fileOut,
							checkInfo,
							checkInfoNow);

					// Refreshes the report view after each archive so progress is visible during
					// long folder runs.
					appMediator.showReportLastRow();
				}
			}

		} else { // (fileOrFolderFile)

			String openZip = zipDecode0Dialog.getOpenZip(); // ZIPファイル
			if (openZip == null || openZip.length() == 0) {

				landReport.report(
						Reportable.WARNING,
						"入力ファイルが指定されていません");

				return;
			}

			File file = new File(openZip);
			if (! file.exists()) {
				landReport.report(
						Reportable.WARNING,
						openZip + " ファイルがありません");
				return;
			}

			// ファイルを指定した
			if (! file.isFile()) {
				landReport.report(
						Reportable.WARNING,
						openZip + " ファイルではありません");
				return;
			}


			if (fileOut != null) {
				process04(
						file,
						fileOut,
						checkInfo,
						checkInfoNow);
			}
		}
	}


	/**
	 * ０、ZIPファイルとする
	 * 拡張子がzipかどうかの判定をする
	 */
	private void process04(
			File file,
			File fileOut,
			CheckInfo checkInfo,
			CheckInfo checkInfoNow) {

		// 拡張子がzipかどうかの判定をする
		String extension = StringUtil.getExtension(file.getName());
		// Comparison ignores case, so "a.ZIP" passes while "a.kmz" is reported and skipped.
		if (extension.compareToIgnoreCase("zip") != 0) {
			landReport.report(
					Reportable.WARNING,
					file.getAbsolutePath() + " 拡張子がzipではありません");
			return;
		}

		Chk.wrt("ZIPDecode0Action::process04 extension " + extension);

		process05(
				file,
				fileOut,
				checkInfo,
				checkInfoNow);
	}




	/**
	 * ZIPデコードとする
	 */
	private void process05(
			File file,
			File fileOut,
			CheckInfo checkInfo,
			CheckInfo checkInfoNow) {

		// Used only when a child folder is wanted; it becomes the subfolder name under the output
		// folder.
		String bodyName = StringUtil.getBodyName(file.getName());

		boolean saveFolderFalse = zipDecode0Dialog.isSaveFolderFalse();
		boolean saveFolderTrue = zipDecode0Dialog.isSaveFolderTrue();


		// 子フォルダを作らない場合は出力フォルダに直接展開する
		File folderOut;
		if (saveFolderFalse) {

			folderOut = fileOut;
		} else {

			folderOut = new File(fileOut, bodyName);
		}


    	// Extraction and its own error reporting happen in ZIPUtil; any subfolder name comes from
    	// StringUtil.getBodyName of the file name.
    	ZIPUtil.decodeZipFile(file, folderOut, landReport);
	}

}
