/*
 * Converts plain text files to CSV by joining each run of three consecutive lines into one
 * comma-separated row. processDialog (interactive) or processDialogForBatch (settings from an ini
 * file) prepares one cached TXTToCsv00Dialog, and process00 then runs process01 through process04,
 * reading paths and options from that dialog, so one of those two methods must run before
 * process00. In folder mode each .txt file in the input folder becomes a .csv of the same base
 * name in the output folder; in file mode one input goes to one output path. Path problems show a
 * warning dialog or a report warning and end the run without throwing.
 */
package ixdefen.main.txt;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 *
 * TXTToCsv00Action.java
 * 
 */
public class TXTToCsv00Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "TXTをCSVに変換";
	
	/**
	 * Built on first use and reused by later runs, so the dialog's widgets keep their values
	 * between invocations; process02 and process03 read from it, so it must exist before process00
	 * is called.
	 */
	private TXTToCsv00Dialog txtToCsv00Dialog;

	/**
	 * TXTToCsv00Action
	 * @param b 
	 * @param appMediator
	 */
	public TXTToCsv00Action(boolean b, AppMediator appMediator) {
		super(MENU_NAME, b, appMediator);
		return;
	}

	/**
	 * (1) hasLicense
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
		hasLicense = true;
		
		return;
	}
	
	@Override
	public boolean processDialog() {
		
		// (1) hasLicense 
		processCheckLicense();
		
		// Without the license flag the user may still go on after confirming that some data will
		// not be saved; declining cancels the action.
		if (hasLicense == false) {
			boolean ok = appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部のデータが保存されません");
			if (ok == false) {
				return false;
			}
		}
		
		// (3) className, mainFrame
		String className = Util.getClassName();
		LandFrame mainFrame = appMediator.getLandFrame();
	
		// (4) dialog
		if (txtToCsv00Dialog == null) {
			txtToCsv00Dialog = new TXTToCsv00Dialog(MENU_NAME, className, null, appMediator);
			txtToCsv00Dialog.initialize();
			txtToCsv00Dialog.pack();
			txtToCsv00Dialog.setLocationToCenter(mainFrame);
		} else {
			txtToCsv00Dialog.initialize();
		}
		
		// dialog
		txtToCsv00Dialog.setVisible(true);
		
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it; isOK then
		// tells which button closed it.
		if (txtToCsv00Dialog.isOK() == false) {
			return false;
		}
		
		return true;
	}

	/**
	 * Batch variant: no dialog is shown, and the values process00 needs come from iniFile, loaded
	 * by the constructor on first use or by updateIni(true, iniFile) on reuse.
	 */
	public void processDialogForBatch(File iniFile, Reportable saveReportable) {
		
		// (1) hasLicense
		processCheckLicense();
		
		// (3) className, mainFrame
		String className = Util.getClassName();
		LandFrame mainFrame = appMediator.getLandFrame();
	
		// (4) dialog
		if (txtToCsv00Dialog == null) {
			txtToCsv00Dialog = new TXTToCsv00Dialog(MENU_NAME, className, iniFile, appMediator);
			txtToCsv00Dialog.initialize();
			txtToCsv00Dialog.pack();
			txtToCsv00Dialog.setLocationToCenter(mainFrame);
		} else {
			txtToCsv00Dialog.updateIni(true, iniFile);
			txtToCsv00Dialog.initialize();
		}
		
		return;
	}
	
	@Override
	public boolean process00(CheckInfo keepCheckInfo, CheckInfo checkInfoOriginal, Rect3d inputRect3d) {
		
		// The conversion result is not passed back; this always returns true, and failures surface
		// only as dialogs and report entries.
		process01(keepCheckInfo, checkInfoOriginal, inputRect3d);
		return true;	
	}
	
	/**
	 * process01
	 * 
	 * @param keepCheckInfo
	 * @param checkInfoOriginal
	 * @param inputRect3d
	 */
	private void process01(CheckInfo keepCheckInfo,
			CheckInfo checkInfoOriginal, Rect3d inputRect3d) {
		
		if (hasLicense == false) {
			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}
		
		process02(keepCheckInfo, checkInfoOriginal, inputRect3d);
		
		return;
	}
	
	/**
	 * process02
	 * 
	 * @param keepCheckInfo
	 * @param checkInfoOriginal
	 * @param inputRect3d
	 */
	private void process02(CheckInfo keepCheckInfo,
			CheckInfo checkInfoOriginal, Rect3d inputRect3d) {
		
		//----------------------------------------------------------------------
		boolean process00 = txtToCsv00Dialog.isProcess00();
		
		// Only one processing option exists, so its state is logged for the record; process04 does
		// not consult it.
		landReport.report(Reportable.REPORT, "テキストの３行を、CSVの１行３列にする = " + process00);
		
		//----------------------------------------------------------------------
		process03(keepCheckInfo, checkInfoOriginal, inputRect3d);

		return;
	}

	/**
	 * process03
	 * 
	 * @param keepCheckInfo
	 * @param checkInfoOriginal
	 * @param inputRect3d
	 */
	public void process03(CheckInfo keepCheckInfo,
			CheckInfo checkInfoOriginal, Rect3d inputRect3d) {
		
		// When the folder radio button is selected, the input path must name an existing directory
		// holding at least one .txt file.
		if (txtToCsv00Dialog.isFileOrFolderFile() == false) {
			String openTxtFolder = txtToCsv00Dialog.getOpenTxt();
			
			if (openTxtFolder == null || openTxtFolder.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			
			File openTxtFolderFile = new File(openTxtFolder);
			
			if (openTxtFolderFile.exists() == false) {
				appMediator.showWarningDialog(
						openTxtFolder + "　フォルダがありません");
				return;
			}
			
			if (openTxtFolderFile.isDirectory() == false) {
				appMediator.showWarningDialog(
						openTxtFolder + "　はフォルダではありません");
				return;
			}
			
			File[] openTxtFileNameArray
				= TXTFileUtil.listupTxtFiles(openTxtFolderFile, landReport);
			
			if (openTxtFileNameArray == null || openTxtFileNameArray.length == 0) {
				appMediator.showWarningDialog(
						openTxtFolder + "　フォルダに.txtファイルがありません");
				return;
			}
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + openTxtFolderFile.getAbsolutePath());
			
			// Only the output folder's existence is checked; a missing folder is reported as a
			// warning rather than a dialog, and no file is converted.
			File saveCsvFolderFile = new File(txtToCsv00Dialog.getSaveCsv());
			
			if (!saveCsvFolderFile.exists()) {
				landReport.report(Reportable.WARNING, saveCsvFolderFile.getAbsolutePath()
						+ " 出力フォルダがありません");
				return;
			}
			
			landReport.report(Reportable.REPORT, "出力フォルダ " + saveCsvFolderFile.getAbsolutePath());
			
			for (int i = 0; i < openTxtFileNameArray.length; i++) {
	
				String openTxtFileName = openTxtFileNameArray[i].getName();
				// For example "data.txt" becomes "data.csv", placed in the output folder.
				String saveCsvFileName = StringUtil.getChangedExtension(
						openTxtFileName, "csv");
				
				File saveCsvFileFile = new File(saveCsvFolderFile, saveCsvFileName);
				
				process04(openTxtFileNameArray[i], saveCsvFileFile, checkInfoOriginal, inputRect3d);
				
				// A garbage collection is requested between files and the memory display
				// refreshed, so arrays from one file can be reclaimed before the next is read.
				System.gc();
				appMediator.updateMemoryStatus();
			}
			
			return;
			
		} else {//File
			
			String openTxtFile = txtToCsv00Dialog.getOpenTxt();
			
			if (openTxtFile == null || openTxtFile.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			File openTxtFileFile = new File(openTxtFile);
			
			if (openTxtFileFile.exists() == false) {
				appMediator.showWarningDialog(
						openTxtFile + "　ファイルがありません");
				return;
			}
			
			if (openTxtFileFile.isFile() == false) {
				appMediator.showWarningDialog(
						openTxtFile + "　はファイルではありません");
				return;
			}
			
			landReport.report(Reportable.REPORT, "入力ファイル " + openTxtFileFile.getAbsolutePath());
			
			String saveCsvFile = txtToCsv00Dialog.getSaveCsv();
			
			if (saveCsvFile == null || saveCsvFile.length() == 0) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			
			// The output path is used as given; its parent folder is not checked here.
			File saveCsvFileFile = new File(saveCsvFile);
			
			landReport.report(Reportable.REPORT, "出力ファイル " + saveCsvFileFile.getAbsolutePath());
			
			process04(openTxtFileFile, saveCsvFileFile, checkInfoOriginal, inputRect3d);
		}
		
		return;
		
	}

	/**
	 * process04
	 * 
	 * @param openTxtFile
	 * @param saveCsvFile
	 * @param checkInfoOriginal
	 * @param inputRect3d
	 */
	private void process04(File openTxtFile, File saveCsvFile,
			CheckInfo checkInfoOriginal, Rect3d inputRect3d) {
		
		String[] openTxtArray = TXTFileUtil.readTxtToStrings(openTxtFile, landReport);
		
		// An unreadable or empty input file ends this method silently, with nothing written.
		if (openTxtArray == null || openTxtArray.length == 0) {
			return;
		}
		
		//---------------------------------------------------------------------------
		landReport.reportOpen(openTxtFile, "行数="
				+ Fmt.insertComma(openTxtArray.length));
		
		// Null lines become empty strings so that concatenation yields empty fields instead of the
		// text "null": lines x, null, z give the row "x,,z".
		for (int i = 0; i < openTxtArray.length; i++) {
			if (openTxtArray[i] == null) {
				openTxtArray[i] = "";
			}
		}

		// every three text lines become one CSV row with three columns
		String str = null;
		
		ArrayList<String> alReadLastLine = new ArrayList<String>(openTxtArray.length);
		
		// Index modulo 3 picks the column: lines a to g give "a,b,c" at i=2 and "d,e,f" at i=5,
		// and "g" is left pending in str.
		for (int i = 0; i < openTxtArray.length; i++) {
			
			switch (i % 3) {
			
			case 0:
				str = openTxtArray[i];
				break;
				
			case 1:
				str = str + ",";
				str = str + openTxtArray[i];
				break;
				
			case 2:
				str = str + ",";
				str = str + openTxtArray[i];
				
				alReadLastLine.add(str);
				 
				str = null;
				break;
			}
		}
		
		// incomplete last row
		if (str != null) {
			alReadLastLine.add(str);
		}
		
		//----------------------------------------------------------------------
		String[] saveArray = StringUtil.systemArraycopy(alReadLastLine);
		
		if (saveArray == null) {
			landReport.report(Reportable.WARNING, openTxtFile.getAbsolutePath() + " CSVに変換できません");
			return;
		}
		
		// Each array element is written as one line of the CSV file, with the license flag passed
		// along to the save helper.
		TXTSavePointUtil.saveTxtFile(null, saveArray, saveCsvFile, hasLicense, this, landReport);
		
		return;
	}
	
}
