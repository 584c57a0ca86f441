/*
 * A menu action that moves every triangle vertex of each .txt TIN file in an input folder up or
 * down by an elevation the user enters, and writes each result under the same name in an output
 * folder. processDialog checks the license, shows a dialog that is kept and reused, and checks
 * that both folders exist; process00 then runs process01, which loops over the files and calls
 * process10 for each one. Progress text, cancellation and reporting go through the inherited
 * measureString0, measureCanceled and landReport. Without a license the writer is called in
 * limited mode.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)からTIN(.txt)1Action クラス
 */
public class TINTxtToTinTxt1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the action name, the dialog title and the confirm-dialog title.
	 */
	private final static String MENU_NAME = "TIN(.txt)からTIN(.txt)1";

	/**
	 * Created on the first run and reused, so entered values carry over between runs.
	 */
	private TINTxtToTinTxt1Dialog tinTxtToTinTxt1Dialog;

	/**
	 * コンストラクター
	 * 
	 * @param hasLicense ライセンス
	 * @param appMediator AppMediator
	 */
	public TINTxtToTinTxt1Action(boolean hasLicense, AppMediator appMediator) {
		super(TINTxtToTinTxt1Action.MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	/**
	 * ダイアログ
	 * 
	 * @return boolean true 成功
	 */
	@Override
	public boolean processDialog() {
		//---------------------------------
		//【ライセンスをチェック】

		if (!hasLicense) {
			// Checked again on each run until it passes; once true it stays true for this action.
			if (AppOpt.isLicenseOK())
				hasLicense = true;
			else {
				// Declining stops the action; accepting goes on with hasLicense still false, which
				// later selects limited output.
				if (!appMediator.showConfirmDialog(TINTxtToTinTxt1Action.MENU_NAME,
						"ライセンスがないので、一部の三角ポリゴンしか保存しません"))
					return false;
			}
		}

		//---------------------------------

		LandFrame landFrame = appMediator.getLandFrame();
		// On first creation the dialog is packed before centering, so its real size is used in the
		// centering.
		if (tinTxtToTinTxt1Dialog == null) {
			tinTxtToTinTxt1Dialog = new TINTxtToTinTxt1Dialog(
					TINTxtToTinTxt1Action.MENU_NAME, appMediator);

			tinTxtToTinTxt1Dialog.initialize();
			tinTxtToTinTxt1Dialog.pack();
			tinTxtToTinTxt1Dialog.setLocationToCenter(landFrame);
		} else {
			// Later runs only reset the OK flag and keep the dialog's size and position.
			tinTxtToTinTxt1Dialog.initialize();
		}
		tinTxtToTinTxt1Dialog.setVisible(true);
		if (!tinTxtToTinTxt1Dialog.isOK())
			return false;

		//---------------------------------
		//【フォルダの存在チェック】

		//【TIN(.txt)フォルダ(入力)】

		String openTxt = tinTxtToTinTxt1Dialog.getOpenTxt();
		File openFolder = new File(openTxt);

		// The input must exist, be a directory and list at least one entry; listFiles returns null
		// when the folder cannot be listed.
		if (!openFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		}

		if (!openFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return false;
		}

		File[] openFiles = openFolder.listFiles();
		if (openFiles == null || openFiles.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return false;
		}

		//---------------------------------
		//【TIN(.txt)フォルダ(出力)】

		String saveTxt = tinTxtToTinTxt1Dialog.getSaveTxt();
		File saveFolder = new File(saveTxt);

		// The output folder is not created here; it must already exist.
		if (!saveFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + saveTxt + "]がありません");
			return false;
		}

		if (!saveFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + saveTxt + "]はフォルダではありません");
			return false;
		}

		//---------------------------------

		return true;
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
	/**
	 * ０：実際の処理
	 * 
	 * @return boolean true 成功
	 */
	@Override
	public boolean process00(CheckInfo pIDFrom, CheckInfo pIDTo, Rect3d measureRect) {
		//---------------------------------
		//メイン

		process01();

		return true;
	}

	//	計測
	private void process01() {
		File openFolder = new File(tinTxtToTinTxt1Dialog.getOpenTxt());
		File saveFolder = new File(tinTxtToTinTxt1Dialog.getSaveTxt());

		// A null list means nothing is processed.
		File[] files = TXTFileUtil.listupTxtFiles(openFolder, landReport);
		if (files == null)
			return;

		//============================================================
		//上下する値

		double upDownElevation = tinTxtToTinTxt1Dialog.getUpDownElevation();
		landReport.report(Reportable.REPORT, "上下する値 = " + upDownElevation + " メートル");

		// TIN(.txt)ファイル
		for (int fileNo = 0; fileNo < files.length; ++fileNo) {
			// Progress text, for example "2 / 5 a.txt"; files without a txt extension are skipped
			// but still counted.
			measureString0 = (fileNo + 1) + " / " + files.length + " "
					+ files[fileNo].getName();

			//---------------------------------------------
			//【上下する値】

			if (StringUtil.isSameExtension(files[fileNo].getName(), "txt"))
				process10(files[fileNo], upDownElevation, saveFolder);

			// Cancellation is checked between files, so the current file always finishes first.
			if (measureCanceled)
				break;
		}
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
	}

	//【上下する値】
	private void process10(File tinTxtFile, double upDownElevation,
			File saveFolder) {
		boolean isZPositive = true;
		TriPoint[] triPoints = TINTxtReader.createTriPointArray(tinTxtFile,
				landReport, isZPositive);
		// A file that cannot be read is skipped, and the loop carries on with the next one.
		if (triPoints == null)
			return;

		//-----------------------------------------------
		//【上下した値を入れる】

		ArrayList<TriPoint> triPointArrayList = new ArrayList<TriPoint>(
				triPoints.length);
		for (int triPointNo = 0; triPointNo < triPoints.length; ++triPointNo) {
			TriPoint triPoint0 = triPoints[triPointNo];
			// Each vertex is rebuilt as a new Point3d, and the shift is applied to these copies.
			TriPoint triPoint1 = new TriPoint(
					new Point3d(triPoint0.apex0.x, triPoint0.apex0.y,
							triPoint0.apex0.z), new Point3d(triPoint0.apex1.x,
							triPoint0.apex1.y, triPoint0.apex1.z), new Point3d(
							triPoint0.apex2.x, triPoint0.apex2.y,
							triPoint0.apex2.z));

			// -999.0 以下の標高は上下しない
			if (triPoint1.apex0.z > -999.0)
				triPoint1.apex0.z += upDownElevation;

			// Example: a shift of 1.5 turns z 10.0 into 11.5, while z -999.0 stays -999.0 because
			// the test is strictly greater.
			if (triPoint1.apex1.z > -999.0)
				triPoint1.apex1.z += upDownElevation;

			if (triPoint1.apex2.z > -999.0)
				triPoint1.apex2.z += upDownElevation;

			triPointArrayList.add(triPoint1);
		}

		//-----------------------------------------------
		//【TIN(.txt)保存】

		//【出力ファイル名】

		File saveFile = new File(saveFolder, tinTxtFile.getName());

		//---------------------------------

		TINTxtWriter tinTxtWriter = new TINTxtWriter(triPointArrayList);

		// Limited mode is used exactly when no license was confirmed.
		boolean limited = hasLicense ? false : true;

		boolean isOK = tinTxtWriter.writeTxtFile(saveFile.getAbsolutePath(),
				true, false, landReport, limited);
		// The file is reported only when the write succeeds; the count shown is the size of the
		// list handed to the writer.
		if (isOK)
			landReport.reportSave(saveFile,
					"三角ポリゴン数=" + Fmt.insertComma(triPointArrayList.size()));
	}

	//++++++//++++++//++++++//++++++//++++++//++++++//++++++//++++++//
}
