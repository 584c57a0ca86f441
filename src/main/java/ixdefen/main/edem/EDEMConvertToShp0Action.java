/*
 * Converts each E-DEM file in a chosen input folder into a shapefile with .prj and .cpg companions
 * and, when asked, a KML outline, sending progress and problems to the shared report.
 * processDialog (interactive) or processDialogForBatch (settings file) prepares the dialog, which
 * then serves as the source of the folders, date and KML choice for every later step. process00
 * chains process01 to process05: licence warning, echo of the dialog settings, folder checks, a
 * loop with progress counters, and the conversion of one file. The hasLicense flag set during the
 * dialog step is read again when each shapefile is written.
 */
package ixdefen.main.edem;

import java.io.File;

import ixdefen.file.edem.EDEMData;
import ixdefen.file.edem.EDEMDataUtil;
import ixdefen.file.edem.EDEMFileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.CPGWriter;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/************************************************************************/
/** E-DEMファイルからシェープファイルへ変換
 *
 */
public class EDEMConvertToShp0Action extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	//============================================================================
	//		定数
	//============================================================================
	//----- メニュー名 -----
	private static final String MENU_NAME = "E-DEMをシェープファイルへ変換";

	//============================================================================
	//		メンバー
	//============================================================================
	//----- ダイアログ -----
	private EDEMConvertToShp0Dialog edemConvertToShp0Dialog;

	//============================================================================
	//		メソッド
	//============================================================================
	//---------------------------------------------------
	/** コンストラクタ
	 * @param sw ウィンドウ使用モード
	 * @param appMediator GeoCoach用メディエータ
	 */
	public EDEMConvertToShp0Action(
		boolean			sw,
		AppMediator		appMediator)
	{
		super(MENU_NAME, sw, appMediator);
	}

	//---------------------------------------------------
	/** ライセンスが設定されているか調べる
	 * 設定されていれば hasLicense を true にする
	 */
	private void processCheckLicense()
	{
		//---------- ライセンスチェック ----------
		if (AppOpt.isLicenseOK()) {hasLicense = true;}
	}

	//---------------------------------------------------
	/** ダイアログ処理
	 * @return 継続可否
	 */
	@Override
	public boolean processDialog()
	{
		//---------- ライセンスチェック ----------
		processCheckLicense();
		//---------- ライセンス未設定の警告 ----------
		if (!hasLicense)
		{
			// The warning does not stop processing; without a licence the run continues and the
			// shapefile writer is later told to alter records.
			appMediator.showWarningDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部のデータを改変します");
		}

		// Passed to the dialog as classNameAction, where it and MENU_NAME together key the stored
		// DialogInit settings.
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built once and reused, so on later runs the fields still hold the last
		// values and only initialize() resets the state.
		if (edemConvertToShp0Dialog == null)
		{
			// A null settings file makes the constructor load the fields from the default
			// DialogInit store.
			edemConvertToShp0Dialog = new EDEMConvertToShp0Dialog(
				MENU_NAME,
				className,
				null,
				appMediator);
			edemConvertToShp0Dialog.initialize();
			// pack must come before centering, because setLocationToCenter uses the dialog's
			// current size.
			edemConvertToShp0Dialog.pack();
			edemConvertToShp0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			edemConvertToShp0Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		edemConvertToShp0Dialog.setVisible(true);

		// isOK is true only after OK passed checkValid and saved the settings; closing the window
		// any other way counts as cancel.
		if (!edemConvertToShp0Dialog.isOK()){return false;}
		return true;
	}

	/**
	 * Prepares the same dialog without showing it or a licence warning dialog, loading its fields
	 * from the given settings file so that process02 onward read them as if typed in.
	 */
	public void processDialogForBatch(File dirLocal, Reportable landReport)
	{
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (edemConvertToShp0Dialog == null)
		{
			edemConvertToShp0Dialog = new EDEMConvertToShp0Dialog(
				MENU_NAME,
				className,
				dirLocal,
				appMediator);
			edemConvertToShp0Dialog.initialize();
			edemConvertToShp0Dialog.pack();
			edemConvertToShp0Dialog.setLocationToCenter(landFrame);
		}
		else
		{
			// A reused dialog only loaded settings at construction, so the batch file must be read
			// again here.
			edemConvertToShp0Dialog.updateIni(true, dirLocal);
			edemConvertToShp0Dialog.initialize();
		}
	}

	//---------------------------------------------------
	/** メインメソッド
	 * @param checkInfo1 点群
	 * @param checkInfo2 三角網
	 * @param rect3dTarget 対象領域
	 * @return 継続可否
	 */
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3dTarget)
	{
		// Returns true even when a later step stopped early on a warning.
		process01(checkInfo1, checkInfo2, rect3dTarget);
		return true;
	}

	//---------------------------------------------------
	/** サブメソッド(ステップ0001)
	 * @param checkInfo1 点群
	 * @param checkInfo2 三角網
	 * @param rect3dTarget 対象領域
	 */
	public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3dTarget)
	{
		//---------- ライセンス未設定の報告（処理は続行） ----------
		if (!hasLicense)
		{
			// Unlike the dialog-time warning, this goes into the report, so batch runs record it
			// too.
			landReport.report(
				Reportable.WARNING,
				menuName + " - ライセンスが設定されていません");
		}

		process02(checkInfo1, checkInfo2, rect3dTarget);
	}

	//---------------------------------------------------
	/** サブメソッド(ステップ0002)
	 * @param checkInfo1 点群
	 * @param checkInfo2 三角網
	 * @param rect3dTarget 対象領域
	 */
	public void process02(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3dTarget)
	{
		//---------- 報告 ----------
		edemConvertToShp0Dialog.reportDialog(landReport);
		appMediator.showReportLastRow();

		process03(checkInfo1, checkInfo2, rect3dTarget);
	}

	//---------------------------------------------------
	/** サブメソッド(ステップ0003)
	 * @param checkInfo1 点群
	 * @param checkInfo2 三角網
	 * @param rect3dTarget 対象領域
	 */
	public void process03(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d rect3dTarget)
	{
		//---------- フォルダ取得 ----------
		String opedem = edemConvertToShp0Dialog.getOpenEdem();
		// The input folder must be non-empty, exist and be a directory; each failure reports a
		// warning and ends the run before any file is written.
		if ((opedem == null) || (opedem.length() == 0))
		{
			landReport.report(
				Reportable.WARNING,
				"入力フォルダが指定されていません");
			return;
		}
		File opedemFolder = new File(opedem);
		//---------- 存在調査 ----------
		if (!opedemFolder.exists())
		{
			landReport.report(
				Reportable.WARNING,
				opedem + " 入力フォルダがありません");
			return;

		}
		if (!opedemFolder.isDirectory())
		{
			landReport.report(
				Reportable.WARNING,
				opedem + " フォルダではありません");
			return;
		}
		//---------- 一覧取得 ----------
		File[] opedemFiles = EDEMFileFilter.listupEdemFiles(opedemFolder, landReport);
		// A null list ends the run with no further warning here; an empty array just makes the
		// loop in process04 run zero times.
		if (opedemFiles == null) {return;}

		String shpFolderString = edemConvertToShp0Dialog.getSaveShp();
		if ((shpFolderString == null) || (shpFolderString.length() == 0))
		{
			landReport.report(
				Reportable.WARNING,
				"出力フォルダが指定されていません");
			return;
		}
		File shpFolder = new File(shpFolderString);
		// The output folder is only checked for existence, not for being a directory.
		if (!shpFolder.exists())
		{
			landReport.report(
				Reportable.WARNING,
				shpFolder + " フォルダがありません");
			return;
		}

		File kmlFolder = null;
		// With the box ticked but the KML folder text empty, kmlFolder stays null and KML output
		// is skipped without a warning; only a non-empty folder that does not exist stops the run.
		boolean sw = edemConvertToShp0Dialog.isSaveKml();
		if (sw)
		{
			{
				String folderKml = edemConvertToShp0Dialog.getSaveKml();
				if ((folderKml != null) && (folderKml.length() > 0))
				{
					kmlFolder = new File(folderKml);
					if (!kmlFolder.exists())
					{
						landReport.report(
							Reportable.WARNING,
							kmlFolder + " フォルダがありません");
						return;
					}
				}
			}
		}

		process04(opedemFiles, shpFolder, kmlFolder, checkInfo1, checkInfo2, rect3dTarget);
	}

	//---------------------------------------------------
	/** サブメソッド
	 * @param edemFiles E-DEMファイル群
	 * @param saveShapeFolder シェープファイル出力フォルダ
	 * @param saveKmlFolder KML出力フォルダ
	 * @param checkInfo1 点群
	 * @param checkInfo2 三角網
	 * @param rect3dTarget 対象領域
	 */
	private void process04(
		File[]		edemFiles,
		File		saveShapeFolder,
		File		saveKmlFolder,
		CheckInfo	checkInfo1,
		CheckInfo	checkInfo2,
		Rect3d		rect3dTarget)
	{
		measureCountAll = edemFiles.length;
		for (int ii = 0; ii < edemFiles.length; ii++)
		{
			//---------- カウント・表示 ----------
			measureCountCurrent = ii + 1;
			measureString0 =
				(ii + 1) + " / " + (edemFiles.length) + " " + (edemFiles[ii].getName());

			// A file that fails to convert is only skipped; cancellation is checked after each
			// file, so the current file always finishes first.
			process05(edemFiles[ii], saveShapeFolder, saveKmlFolder, checkInfo1, checkInfo2);

			//---------- キャンセル ----------
			if (measureCanceled){break;}
		}
	}

	//---------------------------------------------------
	/** サブメソッド
	 * @param edemFile E-DEMファイル
	 * @param saveShapeFolder シェープファイル出力フォルダ
	 * @param saveKmlFolder KML出力フォルダ
	 * @param checkInfo1 点群
	 * @param checkInfo2 三角網
	 */
	private void process05(
		File		edemFile,
		File		saveShapeFolder,
		File		saveKmlFolder,
		CheckInfo	checkInfo1,
		CheckInfo	checkInfo2)
	{
		//---------- E-DEMファイル読み込み ----------
		EDEMData edemData = EDEMDataUtil.readEdemFile(edemFile, landReport);
		// A failed read is written to the error log only, and the file is skipped.
		if (edemData == null)
		{
			ErrorLog.println("EDEMConvertToShp0Action::process05" +
				" null edemData for " + (edemFile.getAbsolutePath()));
			return;
		}
		//---------- シェープデータ生成 ----------
		SHPData shpData = EDEMDataUtil.createShpData(edemData, false, landReport);
		if (shpData == null)
		{
			ErrorLog.println("EDEMConvertToShp0Action::process05" +
				" null shpData for " + (edemFile.getAbsolutePath()));
			return;
		}
		edemData.getMedhCodeFromFileName(false);
		// medhName becomes part of the output file name below.
		String medhName = edemData.getMedhCodeFromFileName(true);

		String stringDate = edemConvertToShp0Dialog.getStringDate();
		//---------- シェープファイル ファイル名決定 ----------
		String tempString;
		// With medhName 533946 and date "2016-10-01", removeAny strips the hyphens, giving
		// "FG-GML-533946-DEM5A-20161001".
		tempString = "FG-GML" + "-";
		tempString += (medhName + "-");
		tempString += ("DEM5A" + "-");
		tempString += StringUtil.removeAny(stringDate, '-');
		String fileBodyName = tempString;
		// Two inputs with the same medhName and the same date map to this same path.
		File saveShapeFile = new File(saveShapeFolder, fileBodyName + ".shp");
		//---------- 書き込み ファイル（拡張子 shp） ----------
		int countRecord = shpData.getRecordCountAlive();
		//---------- ライセンス未設定時はデータを改変 ----------
		boolean newRecord = !hasLicense;
		// newRecord is true exactly when no licence is set, which is the data alteration the
		// licence warning refers to.
		boolean sw = SHPWriteUtil.writeShpFile(shpData, saveShapeFile,
			"UTF-8", landReport, "レコード数=" + Fmt.insertComma(countRecord), newRecord);
		//---------- 書き込み ファイル（拡張子 prj） ----------
		if (sw)
		{
			// The .prj and .cpg files are written only if the .shp write succeeded; the .cpg names
			// the same UTF-8 encoding the .shp was written with.
			PRJWriter.writePrjFileJgd2011(
				saveShapeFile.getAbsolutePath(), landReport);
			//---------- 書き込み ファイル（拡張子 cpg） ----------
			CPGWriter.writeCpgFile(
				saveShapeFile, "UTF-8", landReport);
		}

		//---------- KML 出力フォルダ指定時に生成する ----------
		if (saveKmlFolder != null)
		{
			RectGridBL rectGridBL = EDEMDataUtil.createRectGridBL(edemData, landReport);
			// KML is attempted whether or not the shapefile write succeeded; a grid with no valid
			// elevation ends this file after the shapefile is already written, so only its KML is
			// missing.
			if (!rectGridBL.hasValieElevation())
			{
				landReport.report(
					Reportable.WARNING,
					edemFile.getAbsolutePath() + " 有効な標高値が記録されていません");
				ErrorLog.println("EDEMConvertToShp0Action::process05 no valid elevation");
				return;
			}
			KMLSaveUtil.saveKmlFile(fileBodyName,
				rectGridBL.getRect2dBlEnvelope(), 0,
				new File(saveKmlFolder, fileBodyName + ".kml"), landReport);
		}
	}
}
