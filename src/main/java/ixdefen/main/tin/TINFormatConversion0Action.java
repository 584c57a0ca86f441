/*
 * A menu action that converts every triangle file in one folder into another format and writes the
 * results to a second folder. processDialog, or processDialogForBatch for scripted runs, sets up a
 * dialog that is created once and reused. process00 then passes through process01 and process02 to
 * process03 for each file. process02 checks both folders, picks the input reader from the first
 * open-extension flag that is set, and skips files that yield no triangles. process03 writes with
 * the first save-extension flag that is set and records each file's bounding box in checkInfo.
 * Without a license a warning is reported and the writers receive lite-mode flags.
 */
package ixdefen.main.tin;

import java.io.File;

import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.TINDxfReaderUtil;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.obj.OBJFileUtil;
import ixdefen.file.obj.OBJReaderUtil;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class TINFormatConversion0Action extends WelraTroAction {

	// serialVersionUID for serialization
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the menu label and as the title of the license confirmation.
	 */
	private static final String MENU_NAME = "TINをフォーマット変換";

	/**
	 * Created by processDialog or processDialogForBatch, and both process02 and process03 read its
	 * settings, so one of those must run before process00.
	 */
	private TINFormatConversion0Dialog tinFormatConversion0Dialog;

	/**
	 * 
	 * @param b boolean 利用可能？
	 * @param appMediator AppMediator アプリ間操作クラス
	 */
	public TINFormatConversion0Action(boolean b, AppMediator appMediator) {
		super(MENU_NAME, b, appMediator);
	}

	/**
	 * ライセンスのチェック
	 */
	private void processCheckLicense() {
		//ライセンスのチェック
		if (OptOpt.option_geo_labo_jp_20170831()) {
			// Either check can grant the license. Nothing here sets hasLicense back to false, so a
			// granted license holds for this action's lifetime.
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	/**
	 * ダイアログ表示
	 * @return boolean 正常ならtrue
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Without a license the user may still go on after confirming; declining cancels the
			// action.
			if (!super.appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の情報を改変します")) {
				return false;
			}
		}

		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog. Later calls only re-initialize it,
		// so its size and position are kept.
		if (tinFormatConversion0Dialog == null) {
			//ダイアログの作成
			tinFormatConversion0Dialog = new TINFormatConversion0Dialog(MENU_NAME, title, null, appMediator);
			//画面初期化
			tinFormatConversion0Dialog.initialize();
			tinFormatConversion0Dialog.pack();
			tinFormatConversion0Dialog.setLocationToCenter(landFrame);
		} else {
			//画面初期化
			tinFormatConversion0Dialog.initialize();
		}
		//常にダイアログを表示する
		tinFormatConversion0Dialog.setVisible(true);
		// Whether the run goes ahead depends on the dialog's isOK after it has been shown.
		if (!tinFormatConversion0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * ダイアログ表示
	 * @param iniFile File iniファイル
	 * @param reportable Reportable 報告書
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense();
		String title = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The batch path shows no dialog and asks no license question. The ini file goes to the
		// constructor on first creation, or is loaded through updateIni(true, iniFile) when the
		// dialog is reused.
		if (tinFormatConversion0Dialog == null) {
			//ダイアログの作成
			tinFormatConversion0Dialog = new TINFormatConversion0Dialog(this.menuName, title, iniFile, appMediator);
			//画面初期化
			tinFormatConversion0Dialog.initialize();
			tinFormatConversion0Dialog.pack();
			tinFormatConversion0Dialog.setLocationToCenter(landFrame);
		} else {
			tinFormatConversion0Dialog.updateIni(true, iniFile);
			//画面初期化
			tinFormatConversion0Dialog.initialize();
		}
	}

	/**
	 * TINをフォーマット変換
	 * @param beforeCheckInfo CheckInfo
	 * @param checkInfo CheckInfo
	 * @param mapArea Rect3d 範囲
	 * @return boolean 正常ならtrue
	 */
	@Override
	public boolean process00(CheckInfo beforeCheckInfo, CheckInfo checkInfo, Rect3d mapArea) {
		// Returns true even when process02 stops early; such problems are reported only as
		// warnings in landReport.
		process01(beforeCheckInfo, checkInfo, mapArea);
		return true;
	}

	/**
	 * TINをフォーマット変換
	 * @param beforeCheckInfo CheckInfo
	 * @param checkInfo CheckInfo
	 * @param mapArea Rect3d 範囲
	 */
	public void process01(CheckInfo beforeCheckInfo, CheckInfo checkInfo, Rect3d mapArea) {
		if (!hasLicense) {
			// The conversion still runs; only the warning is added.
			landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}
		process02(beforeCheckInfo, checkInfo, mapArea);
	}

	/**
	 * <p>
	 * 概要：<br>
	 * 複数ファイルの処理を行う<br>
	 * </p>
	 * @param beforeCheckInfo CheckInfo
	 * @param checkInfo CheckInfo
	 * @param mapArea Rect3d 範囲
	 */
	private void process02(CheckInfo beforeCheckInfo, CheckInfo checkInfo, Rect3d mapArea) {
		//入力フォルダ
		String inputFolder = tinFormatConversion0Dialog.getOpenTin();
		// Each check reports one warning and returns, so conversion starts only when both paths
		// name existing directories.
		if (inputFolder == null || inputFolder.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File inputFolderFile = new File(inputFolder);
		if (!inputFolderFile.exists()) {
			landReport.report(Reportable.WARNING, inputFolderFile.getAbsolutePath() + " フォルダがありません");
			return;
		}
		if (!inputFolderFile.isDirectory()) {
			landReport.report(Reportable.WARNING, inputFolderFile.getAbsolutePath() + " フォルダではありません");
			return;
		}
		//出力フォルダ
		String outputFolder = tinFormatConversion0Dialog.getSaveTin();
		if (outputFolder == null || outputFolder.length() == 0) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}
		File outputFolderFile = new File(outputFolder);
		if (!outputFolderFile.exists()) {
			landReport.report(Reportable.WARNING, outputFolderFile.getAbsolutePath() + " フォルダがありません");
			return;
		}
		if (!outputFolderFile.isDirectory()) {
			landReport.report(Reportable.WARNING, outputFolderFile.getAbsolutePath() + " フォルダではありません");
			return;
		}

		boolean extensionTxt = tinFormatConversion0Dialog.isOpenExtensionTxt();
		boolean extensionObj = tinFormatConversion0Dialog.isOpenExtensionObj();
		boolean extensionDxf = tinFormatConversion0Dialog.isOpenExtensionDxf();
		// An if/else chain: only the first of txt, obj and dxf that is set is processed.
		if (extensionTxt) {
			// 選択中のフォルダ内にあるTXTファイルをリストアップ
			File[] txtFiles = TXTFileUtil.listupTxtFiles(inputFolderFile, landReport);
			// A null list stops the whole run; an empty array simply loops zero times.
			if (txtFiles == null) {
				return;
			}
			for (int i = 0; i < txtFiles.length; i++) {
				//三角ポリゴンの読み込み
				TriPoint[] triPoints = TINTxtReaderUtil.createTriPointArray(txtFiles[i], landReport, true);
				// Files that yield null or no triangles are skipped, and the remaining files are
				// still processed.
				if (triPoints == null || triPoints.length <= 0) {
					continue;
				}
				//個別のTXTを処理
				process03(txtFiles[i], triPoints, outputFolderFile, beforeCheckInfo, checkInfo);
			}
		} else if (extensionObj) {
			//選択中のフォルダ内にあるOBJファイルをリストアップ
			File[] objFiles = OBJFileUtil.listupObjFiles(inputFolderFile, landReport);
			if (objFiles == null) {
				return;
			}
			for (int i = 0; i < objFiles.length; i++) {
				//入力を分析
				TriPoint[] triPoints = OBJReaderUtil.createTriPoint(objFiles[i], landReport, true);
				if (triPoints == null || triPoints.length <= 0) {
					continue;
				}
				//個別のOBJを処理
				process03(objFiles[i], triPoints, outputFolderFile, beforeCheckInfo, checkInfo);
			}
		} else if (extensionDxf) {
			// 選択中のフォルダ内にあるDXFファイルをリストアップ
			File[] dxfFiles = DXFFileUtil.listupDxfFiles(inputFolderFile, landReport);
			if (dxfFiles == null) {
				return;
			}
			for (int i = 0; i < dxfFiles.length; i++) {
				//三角ポリゴンの読み込み
				TriPoint[] triPoints = TINDxfReaderUtil.createTriPoint(dxfFiles[i], landReport, true);
				if (triPoints == null || triPoints.length <= 0) {
					continue;
				}
				//個別のDXFを処理
				process03(dxfFiles[i], triPoints, outputFolderFile, beforeCheckInfo, checkInfo);
			}
		} else {
			ErrorLog.println("TINFormatConversion0Action::process02 unknown");
		}
	}

	/**
	 * 個別のファイルの三角ポリゴンを指定の形式で保存する
	 * @param inputFile File 入力ファイル
	 * @param triPoints TriPoint[] ３角ポリゴン
	 * @param outputFolder File 出力フォルダ
	 * @param beforeCheckInfo CheckInfo
	 * @param checkInfo CheckInfo
	 */
	private void process03(File inputFile, TriPoint[] triPoints, File outputFolder, CheckInfo beforeCheckInfo, CheckInfo checkInfo) {
		boolean extensionTxt = tinFormatConversion0Dialog.isSaveExtensionTxt();
		boolean extensionObj = tinFormatConversion0Dialog.isSaveExtensionObj();
		boolean extensionDxf = tinFormatConversion0Dialog.isSaveExtensionDxf();
		File file = null;
		// The output name is the input's body name from StringUtil.getBodyName plus the new
		// extension, and the same name labels the check entry.
		final String HEAD_HEIKIN = StringUtil.getBodyName(inputFile.getName());
		// Writers get lite mode exactly when there is no license; the TXT writer receives
		// hasLicense itself instead.
		boolean liteMode = !hasLicense;
		if (extensionTxt) {
			file = new File(outputFolder, HEAD_HEIKIN + ".txt");
			TINTxtWriterUtil.saveTinTxt(triPoints, file, hasLicense, landReport);
		} else if (extensionObj) {
			file = new File(outputFolder, HEAD_HEIKIN + ".obj");
			Rect2d rect2d = new Rect2d();
			// The 2D extent of all triangles is passed to OBJWriter as a clone, together with the
			// triangle count.
			rect2d.expand(triPoints);
			OBJWriter objWriter = new OBJWriter((Rect2d)rect2d.clone(), triPoints.length);
			for (int i = 0; i < triPoints.length; i++) {
				objWriter.addTriPoint(triPoints[i]);
			}
			String memoX = "三角ポリゴン数=" + Fmt.insertComma(triPoints.length);
			// Unlike the DXF branch, the OBJ writer is given landReport and the memo itself.
			objWriter.writeObjFile(file.getAbsolutePath(), landReport, memoX, liteMode);
		} else if (extensionDxf) {
			file = new File(outputFolder, HEAD_HEIKIN + ".dxf");
			{
				final int versionLevel = 1;

				TINDxfWriter dxfWriter = new TINDxfWriter(triPoints.length);
				dxfWriter.addTriPoint(triPoints);

				double[] hankeiString = null;
				// The save is reported only when writeDxfFile returns true.
				if (dxfWriter.writeDxfFile(file.getAbsolutePath(), versionLevel, false, hankeiString, landReport, liteMode)) {
					String memoX = "三角ポリゴン数=" + Fmt.insertComma(triPoints.length);
					landReport.reportSave(file, memoX);
				}
			}
		} else {
			ErrorLog.println("TINFormatConversion0Action::process03 unknown");
		}

		//三角ポリゴンの範囲
		Rect3d rect3d = new Rect3d();
		rect3d.expand(triPoints);
		Polyline3d closedPolyline3d = rect3d.createPolyline3dBox1();
		Point3d displayPoint = rect3d.createPoint3d();
		//確認用チェック情報に追加
		consecutiveConfirm++;
		// The same closed box polyline is passed both as the third argument and as the last
		// argument.
		checkInfo.addInfo(consecutiveConfirm,
				HEAD_HEIKIN + " 三角ポリゴン数=" + Fmt.insertComma(triPoints.length), closedPolyline3d, displayPoint,
				closedPolyline3d);
	}

}
