/*
 * Menu action that copies each text, CSV or DXF file found in an input folder into an output
 * folder under the same name, converting half-width katakana to full-width line by line.
 * processDialog checks the license, asks for confirmation when none is set, and shows a dialog
 * that is created once and then reused. process00 runs process01, which lists the files for the
 * chosen extension and passes each one to process02. Progress fields from the base action are
 * updated for each file, and measureCanceled is checked between files.
 */
package ixdefen.main.txt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 半角カタカナを全角カタカナに変換する
 */
public class TXTHalfKatakanaToFullAction extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "半角カタカナを全角カタカナに変換";
	
	/**
	 * Created on first use and kept afterwards, so values entered in it persist between menu runs.
	 */
	private TXTHalfKatakanaToFullDialog txtHalfKatakanaToFullDialog;
	
	public TXTHalfKatakanaToFullAction(boolean enabled, AppMediator appMediator) {

		super(MENU_NAME, enabled, appMediator);

	}
	@Override
	public boolean processDialog() {

		// A license found at this point sets hasLicense; nothing here clears it.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			boolean ans = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の行しか保存しません");
			if (!ans) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// Packing and centering happen only when the dialog is first created; later runs just
		// reset it through initialize.
		if (txtHalfKatakanaToFullDialog == null) {
			txtHalfKatakanaToFullDialog = new TXTHalfKatakanaToFullDialog(MENU_NAME, appMediator);
			txtHalfKatakanaToFullDialog.initialize();
			txtHalfKatakanaToFullDialog.pack();
			txtHalfKatakanaToFullDialog.setLocationToCenter(landFrame);
		} else {
			txtHalfKatakanaToFullDialog.initialize();
		}
		txtHalfKatakanaToFullDialog.setVisible(true);

		if (!txtHalfKatakanaToFullDialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoBase, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {

		process01(checkInfoBase);

		return true;
	}

	private void process01(CheckInfo checkInfoBase) {

		String strOpenTxt = txtHalfKatakanaToFullDialog.getOpenTxt();
		File fileOpenTxt = new File(strOpenTxt);
		// Both folders must already exist; a missing one is reported as a warning and nothing is
		// converted.
		if (!fileOpenTxt.exists()) {
			landReport.report(Reportable.WARNING, "入力フォルダ「" + fileOpenTxt.getAbsolutePath() + "」がありません");
			return;
		}

		String strSaveTxt = txtHalfKatakanaToFullDialog.getSaveTxt();
		File fileSaveTxt = new File(strSaveTxt);
		if (!fileSaveTxt.exists()) {
			landReport.report(Reportable.WARNING, "出力フォルダ「" + fileSaveTxt.getAbsolutePath() + "」がありません");
			return;
		}

		File[] fileTxt;

		// The extension options are tested in the order txt, csv, dxf; if none is set, the run is
		// logged and stops.
		if (txtHalfKatakanaToFullDialog.isExtensionTxt()) {
			fileTxt = TXTFileUtil.listupTxtFiles(fileOpenTxt, landReport);
		} else if (txtHalfKatakanaToFullDialog.isExtensionCsv()) {
			fileTxt = CSVFileUtil.listupCsvFiles(fileOpenTxt, landReport);
		} else if (txtHalfKatakanaToFullDialog.isExtensionDxf()) {
			fileTxt = DXFFileUtil.listupDxfFiles(fileOpenTxt, landReport);
		} else {
			ErrorLog.println("TXTHalfKatakanaToFullAction::process01 fail for extension");
			return;
		}

		if (fileTxt == null || fileTxt.length == 0) {
			return;
		}
		measureCountAll = fileTxt.length;

		for (int iTxt = 0; iTxt < fileTxt.length; iTxt++) {
			measureCountCurrent = iTxt;
			// Builds progress text such as "2 / 5 a.txt" for the second of five files.
			measureString0 = (iTxt + 1) + " / " + fileTxt.length + " " + fileTxt[iTxt].getName();
			process02(fileTxt[iTxt], fileSaveTxt, checkInfoBase);
			// Cancel is checked after each file, so the file in progress always finishes; on the
			// cancelled file, showReportLastRow is skipped.
			if (measureCanceled) {
				break;
			}
			appMediator.showReportLastRow();
		}

	}

	private void process02(File fileTxt, File fileSaveTxt, CheckInfo checkInfoBase) {

		boolean isOptionReport = txtHalfKatakanaToFullDialog.isOptionReport();

		landReport.report(Reportable.SEPARATOR, "");
		landReport.report(Reportable.REPORT, "開く " + fileTxt.getAbsolutePath());

		int count = 0;
		// The output file has the same name in the save folder. FileReader and FileWriter use the
		// platform default charset, and println writes the platform line separator.
		File fileSave = new File(fileSaveTxt, fileTxt.getName());
		try {
			FileReader fr = new FileReader(fileTxt);
			BufferedReader br = new BufferedReader(fr);
			FileWriter fw = new FileWriter(fileSave);
			BufferedWriter bw = new BufferedWriter(fw);
			PrintWriter pw = new PrintWriter(bw);

			int iLine = 1;
			while (true) {
				String readString = br.readLine();
				if (readString == null) {
					br.close();
					pw.close();
					break;
				}
				// change half2full
				if (readString.length() == 0) {
					// An empty line is written as a blank line without calling the converter, but
					// it still advances iLine.
					pw.println();
				} else {
					String string1 = StringUtil.getFullKatakana(readString);
					// When the converter returns null, the original line is kept and logged, and
					// it is not counted as changed.
					if (string1 == null) {
						ErrorLog.println("TXTHalfKatakanaToFullAction::process02 string1 is null for [" + readString + "]");
						pw.println(readString);
					} else {
						// Only lines the converter altered are counted, and with the report option
						// they are listed with their 1-based line number.
						if (string1.compareTo(readString) != 0) {
							if (isOptionReport) {
								landReport.report(Reportable.REPORT, " " + iLine + "行 " + "「" + readString + "」 ⇒ 「" + string1 + "」");
							}
							count++;
						}
						pw.println(string1);
					}
				}
				iLine++;
			}
		} catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException ex) {
			landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + "保存でエラーが発生しました");

		}

		// These totals are reported even after an exception, with count holding the lines changed
		// before it occurred.
		landReport.report(Reportable.REPORT, "変化した行数 = " + count);
		landReport.report(Reportable.REPORT, "保存 " + fileSave.getAbsolutePath());

	}

}
