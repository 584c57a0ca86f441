/*
 * Converts elevation TIFF rasters into LAS point files, either one chosen file or every TIFF that
 * a chosen folder lists. processDialog (interactive) or processDialogForBatch (settings loaded
 * from a file) fills the shared TIFFElevToLas0Dialog, whose controls later supply every path.
 * process00 then runs process01, process02 and process03 in turn. process02 checks the paths and
 * derives each output file, and process03 reads the grid, reports the coordinate system number,
 * records the bounding box for confirmation and writes the LAS file. The hasLicense flag, set by
 * processCheckLicense, is passed to the save step and causes warnings when it is unset.
 */
package ixdefen.main.tif;

import java.io.File;

import ixdefen.file.las.LASSaveUtil;
import ixdefen.file.tif.TIFElevReadInfo;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class TIFFElevToLas0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private final static String MENU_NAME = "TIFF(標高)からLASへ変換";
	private TIFFElevToLas0Dialog tiffElevToLas0Dialog;

	/**
	 * コンストラクタ
	 */
	public TIFFElevToLas0Action(boolean in_exec, AppMediator in_coach) {
		super(MENU_NAME, in_exec, in_coach);
	}
	/**
	 * Only ever sets hasLicense to true here; either check passing is enough.
	 */
	private void processCheckLicense() {
		if (OptOpt.option_stellargreen_co_jp_20240528()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	//////////////////////////////////////////////////////////////////////////
	/**
	 * ダイアログを表示使う
	 */
	@Override
	public boolean processDialog() {
		// ライセンスの設定
		processCheckLicense();
		// Without a license the user must confirm that some data will be altered, and declining
		// cancels before the dialog opens.
		if (hasLicense == false) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred once and then reused. pack must come before
		// setLocationToCenter because centring uses the dialog's size. On reuse only initialize
		// runs, so the fields keep their last values.
		if (tiffElevToLas0Dialog == null) {
			tiffElevToLas0Dialog = new TIFFElevToLas0Dialog(MENU_NAME, classNameAction, null, appMediator);
			tiffElevToLas0Dialog.initialize();
			tiffElevToLas0Dialog.pack();
			tiffElevToLas0Dialog.setLocationToCenter(landFrame);
		} else {
			tiffElevToLas0Dialog.initialize();
		}
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it; isOK then
		// tells which button closed it.
		tiffElevToLas0Dialog.setVisible(true);
		if (!tiffElevToLas0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログを表示バッチ処理のretFile
	 */
	public void processDialogForBatch(File retFile, Reportable reportable) {
		// ライセンスの設定
		processCheckLicense();
		// Nothing is shown here: the controls are filled from retFile, and process02 later reads
		// the paths from them.
		String classNameAction = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (tiffElevToLas0Dialog == null) {
			tiffElevToLas0Dialog = new TIFFElevToLas0Dialog(MENU_NAME, classNameAction, retFile, appMediator);
			tiffElevToLas0Dialog.initialize();
			tiffElevToLas0Dialog.pack();
			tiffElevToLas0Dialog.setLocationToCenter(landFrame);
		} else {
			// The constructor already reads retFile on first creation, so only a reused dialog
			// needs updateIni(true, retFile) here.
			tiffElevToLas0Dialog.updateIni(true, retFile);
			tiffElevToLas0Dialog.initialize();
		}
	}

	/**
	 *  実行
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo reportInfo, Rect3d calcAreaRect3d) {
		// Always returns true; problems surface only as landReport warnings.
		process01(checkInfo, reportInfo, calcAreaRect3d);
		return true;
	}
	public void process01(CheckInfo checkInfo, CheckInfo reportInfo, Rect3d calcAreaRect3d) {
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(checkInfo, reportInfo, calcAreaRect3d);
	}

	/**
	 * Reads every path from the dialog, so processDialog or processDialogForBatch must have run
	 * first. Each invalid path produces a warning and ends the run.
	 */
	public void process02(CheckInfo checkInfo, CheckInfo reportInfo, Rect3d calcAreaRect3d) {
		// フォルダ内の全ファイルを対象とする場合
		if (tiffElevToLas0Dialog.isFileOrFolderFile() == false) {
			// 入力フォルダ
			String openTif =  tiffElevToLas0Dialog.getOpenTif();
			if ((openTif == null) || (openTif.length() == 0)) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			// 入力フォルダチェック
			File folderIn = new File(openTif);
			if (folderIn.exists() == false) {
				landReport.report(Reportable.WARNING, openTif + " フォルダがありません");
				return;
			}
			if (folderIn.isDirectory() == false) {
				landReport.report(Reportable.WARNING, openTif + " フォルダではありません");
				return;
			}

			// フォルダ内のTIFFファイル
			File[] files =  TIFFileUtil.listupTifFiles(folderIn, landReport);
			// A null list ends the run; the listing helper is given landReport for its own
			// messages.
			if (files == null) {
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + folderIn.getAbsolutePath());

			// 保存LASファイル
			File saveLasFolder = null;
			String saveLas = tiffElevToLas0Dialog.getSaveLas();
			// An empty output setting leaves saveLasFolder null, so each file reaches process03
			// with a null output file.
			if ((saveLas != null) && (saveLas.length() > 0)) {
				saveLasFolder =  new File(saveLas);
				if (saveLasFolder.exists() == false) {
					landReport.report(Reportable.WARNING, saveLasFolder.getAbsolutePath() +  " フォルダがありません");
					return;
				}
			}
			// 入力フォルダを対象として処理を繰り返す
			for (int index = 0; index < files.length; index++) {
				// The output name is getBodyName of the input plus .las; for example, if
				// getBodyName returns dem01, the output is dem01.las in the output folder.
				String lasFileBody = StringUtil.getBodyName(files[index].getName());
				// 入力ファイル
				File fileIn = files[index];
				// 出力ファイル
				File saveLasFile = null;
				if (saveLasFolder != null) {
					saveLasFile = new File(saveLasFolder,  lasFileBody + ".las");
				}
				process03(fileIn, saveLasFile, checkInfo, reportInfo, calcAreaRect3d);
			}
			// 入力フォルダを処理
			return;
		}

		// 入力ファイル
		String openTif =  tiffElevToLas0Dialog.getOpenTif();
		if ((openTif == null) || (openTif.length() == 0)) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		// 入力ファイルチェック
		File fileIn = new File(openTif);
		if (fileIn.exists() == false) {
			landReport.report(Reportable.WARNING, openTif + " ファイルがありません");
			return;
		}
		if (fileIn.isFile() == false) {
			landReport.report(Reportable.WARNING, openTif + " ファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力ファイル " + fileIn.getAbsolutePath());


		// 保存LASファイル
		File saveLasFile = null;
		String saveLas = tiffElevToLas0Dialog.getSaveLas();
		if ((saveLas != null) && (saveLas.length() > 0)) {
			// 拡張子がLASでない場合は付加する
	    	if (StringUtil.isSameExtension(saveLas, "las") == false) {
	    		saveLas = saveLas + ".las";
	    	}
    		saveLasFile =  new File(saveLas);
		}
		process03(fileIn, saveLasFile, checkInfo, reportInfo, calcAreaRect3d);

	}
	/**
	 *  実行
	 * @param fileIn 入力ファイル
	 * @param fileOut 出力ファイル
	 */
	public void process03(File fileIn, File fileOut, CheckInfo checkInfo, CheckInfo reportInfo, Rect3d calcAreaRect3d) {
		measureString1 = "リード " + fileIn.getAbsolutePath();
		// A failed read logs to ErrorLog and returns, which skips only this file; in folder mode
		// the loop goes on to the next file.
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(fileIn, checkInfo, landReport, false);
		if (rectGridXyBas == null) {
			ErrorLog.println("TIFFElevToLas0Action::process03 null rectGridXyBas");
			return;
		}
				
		// 点群
		Point3s[] point3sBas = rectGridXyBas.getPoint3s();
		if (point3sBas == null) {
			return;
		}
		// The header is read a second time only for the coordinate system number. 0 means none was
		// recorded, and then nothing is reported.
		int coordSystemNumber = 0; // 0の場合はデータなし
	    TIFElevReadInfo tifElevReadInfo = TIFElevReadUtil.readOnlyHeader(fileIn, landReport);
	    if (tifElevReadInfo != null) {
		    coordSystemNumber = tifElevReadInfo.getCoordSystemNumber();
		    if (coordSystemNumber != 0) {
				landReport.report(Reportable.REPORT, " TIFF(標高)に記録されている平面直角座標系番号 = " + coordSystemNumber);
		    }
	    }
	    appMediator.showReportLastRow();
        
	    // The grid's extent becomes a box outline and a point.
	    Rect3d rect3dGrid = rectGridXyBas.getRect3d();
        Polyline3d polyline3dBoundingRect3d = rect3dGrid.createPolyline3dBox1();
        Point3d elevationBoundingRect3d = rect3dGrid.createPoint3d();
	    
	    // 確認データの保存
		consecutiveConfirm++;
		// Each file that gets this far adds one confirmation entry numbered by consecutiveConfirm,
		// then its points are saved with the license flag.
		reportInfo.addInfo(consecutiveConfirm, "TIFF(標高)を囲む矩形範囲 "  + fileIn.getName(), polyline3dBoundingRect3d, elevationBoundingRect3d, polyline3dBoundingRect3d);
		// LASファイルを保存する
	    LASSaveUtil.saveLasFile(point3sBas, fileOut, hasLicense, this, landReport);
	}

}
