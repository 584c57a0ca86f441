/*
 * Merges every .kml or .kmz file found in one chosen folder into a single output KML or KMZ
 * document, whose root Folder holds each input file's top-level Feature. processDialog
 * (interactive) or processDialogForBatch (batch) prepares the shared dialog. It is built once and
 * reused on later calls. process00 then runs the fixed chain process01 → process02 → process03 →
 * process04, and the later steps read their choices from that dialog, so one of the two
 * preparation methods must run first. Problems are written to landReport: a missing folder or
 * output name stops the chain, while an unreadable input file is skipped.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Feature;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;

import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * [概要] KMLからKML(1ファイルにする)
 */
public class KMLToKmlOneFile0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "KMLからKML(1ファイルにする)";
	
	/**
	 * Kept across calls so the dialog is built, packed and centred only once; process02 to
	 * process04 read its radio buttons and text fields, so it must be non-null before process00
	 * runs.
	 */
	private KMLToKmlOneFile0Dialog kmlToKmlOneFile0Dialog;

	public KMLToKmlOneFile0Action(boolean isBatch, AppMediator appMademator) {
		super(MENU_NAME, isBatch, appMademator);
	}

	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
		hasLicense = true;
	}

	/**
	 * アクション処理 接続部分
	 * 
	 * [仕様] ダイアログでOKした場合はtrue
	 *        ライセンス確認で中止した場合、ダイアログでOKしなかった場合はfalse
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();

		// When hasLicense is false the user must confirm; declining returns false before any
		// dialog is created or shown.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}

		// Passed to the dialog, which combines it with the menu name to build the DialogInit that
		// reads and writes its settings.
		String classNameAction = Util.getClassName();
		LandFrame appFrame = appMediator.getLandFrame();

		/** 初回のみ */
		if (kmlToKmlOneFile0Dialog == null) {
			// A null fileBatch makes the dialog constructor load its settings through the default
			// DialogInit.readFile().
			kmlToKmlOneFile0Dialog = new KMLToKmlOneFile0Dialog(MENU_NAME, classNameAction, null, appMediator);
			
			// initialize resets isOK to false, so an OK from a previous run cannot be seen as this
			// run's answer.
			kmlToKmlOneFile0Dialog.initialize();
			
			kmlToKmlOneFile0Dialog.pack();
			// Runs after pack because setLocationToCenter works from the dialog's computed size.
			kmlToKmlOneFile0Dialog.setLocationToCenter(appFrame);
		}
		else {
			kmlToKmlOneFile0Dialog.initialize();
		}

		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		kmlToKmlOneFile0Dialog.setVisible(true);

		// isOK becomes true only after processButtonOk passes checkValid and saves the settings;
		// Cancel or the window close box leaves it false.
		if (!kmlToKmlOneFile0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * バッチ処理用にダイアログを準備する(表示はしない)
	 */
	public void processDialogForBatch(File fileBatch, Reportable reportable) {
		processCheckLicense();

		String classNameAction = Util.getClassName();
		LandFrame appFrame = appMediator.getLandFrame();

		/** 初回のみ */
		if (kmlToKmlOneFile0Dialog == null) {
			// A non-null fileBatch makes the constructor read the settings from the batch file
			// instead of the default one.
			kmlToKmlOneFile0Dialog = new KMLToKmlOneFile0Dialog(MENU_NAME, classNameAction, fileBatch, appMediator);
			
			kmlToKmlOneFile0Dialog.initialize();
			
			kmlToKmlOneFile0Dialog.pack();
			kmlToKmlOneFile0Dialog.setLocationToCenter(appFrame);
		}
		else {
			// The constructor does not run again on reuse, so the batch file's settings are loaded
			// into the existing controls explicitly; true means read into the controls.
			kmlToKmlOneFile0Dialog.updateIni(true, fileBatch);
			
			kmlToKmlOneFile0Dialog.initialize();
		}
	}

	/**
	 * [概要] 処理の起動 常にtrueを返す
	 */
	@Override
	public boolean process00(CheckInfo infoOut, CheckInfo infoOut2, Rect3d rectIn) {
		// The chain's outcome is not returned; every failure shows up only in landReport or
		// ErrorLog.
		process01(infoOut, infoOut2, rectIn);
		return true;
	}

	/**
	 * [概要] ライセンス未設定ならレポートに記録してから処理する
	 */
	public void process01(CheckInfo infoOut, CheckInfo infoOut2, Rect3d rectIn) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		process02(infoOut, infoOut2, rectIn);
	}

	/**
	 * [概要] 入力と出力のファイルの拡張子をレポートに記録する
	 */
	public void process02(CheckInfo infoOut, CheckInfo infoOut2, Rect3d rectIn) {
		/** ダイアログはinitializeされているはず */

		boolean isOpenKmlOrKmzKml = kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKml();
		boolean isOpenKmlOrKmzKmz = kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKmz();

		// Only the .kml button is tested, so any other state is reported as ".kmz".
		landReport.report(Reportable.REPORT, "入力のファイルの拡張子 = " +  (isOpenKmlOrKmzKml ? ".kml" : ".kmz"));

		boolean isSaveKmlOrKmzKml = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKml();
		boolean isSaveKmlOrKmzKmz = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKmz();

		landReport.report(Reportable.REPORT, "出力のファイルの拡張子 = " +  (isSaveKmlOrKmzKml ? ".kml" : ".kmz"));

		process03(infoOut, infoOut2);
	}

	/**
	 * [概要] 入力フォルダのファイル一覧と出力ファイル名を決める
	 */
	private void process03(CheckInfo infoOut, CheckInfo infoOut2) {
		boolean isOpenKmlOrKmzKml = kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKml();
		boolean isOpenKmlOrKmzKmz = kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKmz();
		boolean isSaveKmlOrKmzKml = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKml();
		boolean isSaveKmlOrKmzKmz = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKmz();

		/** 入力フォルダ 必須 */
		String openFolderName = kmlToKmlOneFile0Dialog.getOpenKml();
		// An empty text field arrives here as a zero-length string, so both the null case and the
		// empty case stop with a warning.
		if (openFolderName == null || openFolderName.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}

		File openFolder = new File(openFolderName);
		if (!openFolder.exists()){
			landReport.report(Reportable.WARNING, openFolderName + " フォルダがありません");
			return;
		}
		if (!openFolder.isDirectory()){
			landReport.report(Reportable.WARNING, openFolderName + " フォルダではありません");
			return;
		}

		File fileOpenKmlArray[] = null;

		// A null list ends the run; an empty array would continue, and process04's loop would then
		// run zero times and save nothing.
		if (isOpenKmlOrKmzKml) {
			fileOpenKmlArray = KMLFileFilter.listupKmlFiles(openFolder, landReport);
			if (fileOpenKmlArray == null) {
				landReport.report(Reportable.WARNING, openFolderName + " フォルダに.kmlファイルがありません");
				return;
			}
		}
		else if (isOpenKmlOrKmzKmz){
			fileOpenKmlArray = KMZFileFilter.listupKmzFiles(openFolder, landReport);
			if (fileOpenKmlArray == null) {
				landReport.report(Reportable.WARNING, openFolderName + " フォルダに.kmzファイルがありません");
				return;
			}
		}
		else {
			// Reached only if neither input radio button is selected; the message goes to
			// ErrorLog, not the report, and nothing is written.
			ErrorLog.println("KMLToKmlOneFile0Action::process03 unknown open extension");
			return;
		}

		landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());

		/*
		 * 出力ファイル
		 */
		String saveKml = null;

		saveKml = kmlToKmlOneFile0Dialog.getSaveKml();

		if (saveKml == null || saveKml.length() == 0) {
			landReport.report(Reportable.WARNING, "出力のファイルが指定されていません");
			return;
		}

		// The chosen extension is appended when the name does not already carry it, so "out" with
		// .kml selected becomes "out.kml".
		if (isSaveKmlOrKmzKml) {
			if (!StringUtil.isSameExtension(saveKml, "kml")){
				saveKml = saveKml + ".kml";
			}
		}
		else if (isSaveKmlOrKmzKmz){
			if (!StringUtil.isSameExtension(saveKml, "kmz")){
				saveKml = saveKml + ".kmz";
			}
		}
		else {
			ErrorLog.println("KMLToKmlOneFile0Action::process03 unknown save extension");
			return;
		}

		process04(fileOpenKmlArray, new File(saveKml), infoOut, infoOut2);
	}

	/**
	 * [概要] 入力ファイルのFeatureを1つのFolderにまとめて保存する
	 *        Featureが1つもなければ保存しない
	 */
	private void process04(File[] fileOpenKmlArray, File fileSaveKml, CheckInfo infoOut,
	                       CheckInfo infoOut2) {

		// A fresh document with one root Folder; each Feature gathered below is added beneath it.
		Kml saveKmlDom = new Kml();
		Folder saveFolder = saveKmlDom.createAndSetFolder();

		boolean isUpdate = false;

		for (int ii = 0; ii < fileOpenKmlArray.length; ii++) {

			Kml openKmlDom = null;
			// Only the first Kml returned from the archive is used and any further ones are
			// ignored; an exception is printed and leaves openKmlDom null, so the file is skipped
			// by the check below.
			if (kmlToKmlOneFile0Dialog.isOpenKmlOrKmzKmz()) {
				try {
					Kml[] kmzDomArray = Kml.unmarshalFromKmz(fileOpenKmlArray[ii]);
					if (kmzDomArray != null && kmzDomArray.length > 0) {
						openKmlDom = kmzDomArray[0];
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				openKmlDom = Kml.unmarshal(fileOpenKmlArray[ii]);
			}
			Chk.wrt("KMLToKmlOneFile0Action::process04 fileOpenKml " +  fileOpenKmlArray[ii].getAbsolutePath());

			// Recorded as opened even when parsing failed, before the null check.
			landReport.reportOpen(fileOpenKmlArray[ii]);

			if (openKmlDom == null) {
				landReport.report(Reportable.WARNING, fileOpenKmlArray[ii].getAbsolutePath() + " を読み込めません");
				continue;
			}

			Feature openFeature = openKmlDom.getFeature();
			if (openFeature != null) {
				// Unnamed features take the file's body name from StringUtil.getBodyName; features
				// that already have a name keep it.
				if (openFeature.getName() == null) {
					String bodyName = StringUtil.getBodyName(fileOpenKmlArray[ii].getName());
					openFeature.setName(bodyName);
					Chk.wrt("KMLToKmlOneFile0Action::process04 feature.setName ii = "  + ii + " bodyName = " + bodyName);
				}

				// Only the document's root Feature is taken; a document without one contributes
				// nothing and does not set isUpdate.
				saveFolder.addToFeature(openFeature);

				isUpdate = true;
			}
		}

		boolean isSaveKmlOrKmzKml = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKml();
		boolean isSaveKmlOrKmzKmz = kmlToKmlOneFile0Dialog.isSaveKmlOrKmzKmz();

		// If no Feature was collected nothing is written, so any existing output file is left as
		// it was.
		if (isUpdate) {
			try {
				if (isSaveKmlOrKmzKml){
					saveKmlDom.marshal(fileSaveKml);
				}
				else {
					// Any choice other than .kml is written as KMZ to the absolute path.
					saveKmlDom.marshalAsKmz(fileSaveKml.getAbsolutePath());
				}
				Chk.wrt("KMLToKmlOneFile0Action::process04 save " + fileSaveKml.getAbsolutePath());

				landReport.reportSave(fileSaveKml);

			}
			catch (Exception e) {
				e.printStackTrace();
				// A failed save is reported with the exception message; there is no retry and no
				// partial-file cleanup here.
				landReport.report(Reportable.WARNING, fileSaveKml.getAbsolutePath() + "の保存に失敗しました: " + e.getMessage());
			}
		}
	}
}
