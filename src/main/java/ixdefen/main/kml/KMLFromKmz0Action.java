/*
 * Converts KMZ files into KML, interactively through processDialog or from an ini file through
 * processDialogForBatch, which prepares the same dialog without showing it. process03 checks the
 * output folder and then the input, which is either one file or every KMZ file in a folder, and
 * process04 passes each file to one of two methods chosen in the dialog: process10 unmarshals the
 * archive and writes every contained Kml as a .kml file, and process20 unpacks the archive into a
 * subfolder. While it loops over a folder, the action updates its inherited progress fields.
 */
package ixdefen.main.kml;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.io.IOException;

import ixdefen.file.kml.KMZFileFilter;
import ixdefen.file.xml.XMLFileUtil;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class KMLFromKmz0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "KMZからKMLに変換";  // メニューの表示名
	
	private KMLFromKmz0Dialog kmlFromKmz0Dialog;
	
	public KMLFromKmz0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME , hasLicense , appMediator);
	} //KMLFromKmz0Action()

	/**
	 * Shared by both entry points so the license is checked again on every run.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	} //processCheckLicense()

	
	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (! hasLicense) {
			// Declining the confirmation cancels the action before the dialog appears.
			if (! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (kmlFromKmz0Dialog == null) {
			kmlFromKmz0Dialog = new KMLFromKmz0Dialog(MENU_NAME, className, null, appMediator);
			kmlFromKmz0Dialog.initialize();
			kmlFromKmz0Dialog.pack();
			kmlFromKmz0Dialog.setLocationToCenter(landFrame);
		} else {
			kmlFromKmz0Dialog.initialize();
		}
		kmlFromKmz0Dialog.setVisible(true);
		if (! kmlFromKmz0Dialog.isOK()) {
			return false;
		}
		return true;
	} //processDialog()

	/**
	 * Unlike processDialog this never shows the dialog or checks isOK; an existing dialog first
	 * reloads its settings from the given ini file through updateIni and is then re-initialized.
	 */
	public void processDialogForBatch(File iniFile, Reportable reportable) {
		processCheckLicense(); 
		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (kmlFromKmz0Dialog == null) {
			kmlFromKmz0Dialog = new KMLFromKmz0Dialog(MENU_NAME, className, iniFile, appMediator);
			kmlFromKmz0Dialog.initialize();
			kmlFromKmz0Dialog.pack();
			kmlFromKmz0Dialog.setLocationToCenter(landFrame);
		} else {
			kmlFromKmz0Dialog.updateIni(true, iniFile);
			kmlFromKmz0Dialog.initialize();
		}
	} //processDialogForBatch()
	
	
	
    @Override
    public boolean process00(CheckInfo checkInfoAll , CheckInfo checkInfoSelected , Rect3d dispRect) {
    	process01(checkInfoAll , checkInfoSelected , dispRect);
		return true;
    } //process00()
    
    public void process01(CheckInfo checkInfoAll , CheckInfo checkInfoSelected , Rect3d dispRect) {
    	// Each unlicensed run leaves a warning in the report before the conversion continues.
    	if (! hasLicense) {
			landReport.report(Reportable.WARNING , menuName + " - " + "ライセンスが設定されていません");
    	}
    	process02(checkInfoAll , checkInfoSelected , dispRect);
    } //process01()
    
    public void process02(CheckInfo checkInfoAll , CheckInfo checkInfoSelected , Rect3d dispRect) {
    	process03(checkInfoAll , checkInfoSelected , dispRect);
    } //process02()
    
    private void process03(CheckInfo checkInfoAll , CheckInfo checkInfoSelected , Rect3d dispRect) {
    	
		// The output folder is checked first; when its path is empty it stays null, the input is
		// still validated, but process04 is skipped and nothing is converted.
		File folderSaveKml = null;
		String saveKml = kmlFromKmz0Dialog.getSaveKml();
		if (saveKml != null && saveKml.length() > 0) {
			folderSaveKml = new File(saveKml);
			if (! folderSaveKml.exists()) {
				landReport.report(Reportable.WARNING , saveKml + " KML出力フォルダがありません");
				return;
			}
			landReport.report(Reportable.REPORT , "KML出力フォルダ " + folderSaveKml.getAbsolutePath());
		}

		
		// 単数ファイル入力と複数ファイル入力とに分ける
    	if (! kmlFromKmz0Dialog.isFileOrFolderFile()) { // 複数ファイル入力
    		String fileNamaeKmzFolder = kmlFromKmz0Dialog.getOpenKmz();
    		if (fileNamaeKmzFolder == null || fileNamaeKmzFolder.length() == 0) {
    			landReport.report(Reportable.WARNING , "入力フォルダが指定されていません");
    			return;
    		}
    		File folderIn = new File(fileNamaeKmzFolder);
    		if (! folderIn.exists()) {
    			landReport.report(Reportable.WARNING , fileNamaeKmzFolder + " フォルダがありません");
    			return;
    		}
    		if (! folderIn.isDirectory()) {
    			landReport.report(Reportable.WARNING , fileNamaeKmzFolder + " フォルダではありません");
    			return;
			}
    		// A null list from the filter is reported as a folder without KMZ files.
    		File[] fileListIn = KMZFileFilter.listupKmzFiles(folderIn , landReport);
    		if (fileListIn == null) {
    			landReport.report(Reportable.WARNING , fileNamaeKmzFolder + " フォルダにKMZファイルがありません");
    			return;
			}
    		landReport.report(Reportable.REPORT , "KMZ入力フォルダ " + folderIn.getAbsolutePath());
    		
    		// These inherited progress fields describe the loop, e.g. the third of 12 files gives
    		// measureCountCurrent 2 and a text starting "3 / 12 ".
    		measureCountAll = fileListIn.length;
    		for (int ii = 0; ii < fileListIn.length; ii++) {
    			measureCountCurrent = ii;
    			measureString0 = (ii + 1) + " / " + fileListIn.length + " " + fileListIn[ii].getName();
    			if (folderSaveKml != null) {
    				process04(fileListIn[ii] , folderSaveKml , checkInfoAll , checkInfoSelected);
    				// Shows the latest report row after each file so progress is visible during
    				// long folder runs.
    				appMediator.showReportLastRow();
    			}
    		}
    	} else { // 単数ファイル入力
    		String fileNamaeKmz = kmlFromKmz0Dialog.getOpenKmz();
			if (fileNamaeKmz == null || fileNamaeKmz.length() == 0) {
	    		landReport.report(Reportable.WARNING , "入力ファイルが指定されていません");
				return;
			}
			File fileIn = new File(fileNamaeKmz);
			if (! fileIn.exists()) {
				landReport.report(Reportable.WARNING , fileNamaeKmz + " ファイルがありません");
				return;
			}
			if (! fileIn.isFile()) {
				landReport.report(Reportable.WARNING , fileNamaeKmz + " ファイルではありません");
				return;
			}
    		if (folderSaveKml != null) {
    			process04(fileIn , folderSaveKml , checkInfoAll , checkInfoSelected);
			}
    	}
    	
    } //process03()

    private void process04(File fileIn , File folderOut , CheckInfo checkInfoAll , CheckInfo checkInfoSelected) {
    	
		String extension = StringUtil.getExtension(fileIn.getName());
		// The comparison ignores case, so "DATA.KMZ" is accepted; any other extension is reported
		// and skipped.
		if (extension.compareToIgnoreCase("kmz") != 0) {
			landReport.report(Reportable.WARNING , fileIn.getAbsolutePath() + " 拡張子がkmzではありません");
			return;
		}
		Chk.wrt("KMLFromKmz0Action::process04 extension " + extension);
    	// If neither method is selected in the dialog, the file is silently left alone.
    	if (kmlFromKmz0Dialog.isMethodMarshal()) {
			process10(fileIn , folderOut , checkInfoAll , checkInfoSelected);
		} else if (kmlFromKmz0Dialog.isMethodUnzip()) {
			process20(fileIn , folderOut , checkInfoAll , checkInfoSelected);
		}
    	
    } //process04()

    private void process10(File fileIn , File folderOut , CheckInfo checkInfoAll , CheckInfo checkInfoSelected) {
		String fileBodyName = StringUtil.getBodyName(fileIn.getName());
		
		// A .kmz file that is really XML text is copied unchanged to a .kml file with the same
		// body name; a negative copy result means no save is reported.
		if (XMLFileUtil.isXmlFile(fileIn)) {
			landReport.report(Reportable.ATTENTION , fileIn.getAbsolutePath() + " テキストのkmlのようです、そのままコピーします");
			File fileSaveKml = new File(folderOut , fileBodyName + ".kml");
			if (Util.copyFileCmd(fileIn , fileSaveKml) >= 0) {
				landReport.reportSave(fileSaveKml);
			}
			return;
		}
		
		Kml[] kml0;
		try {
			// A read failure is only printed to the error stream and this file is skipped without
			// a report entry.
			kml0 = Kml.unmarshalFromKmz(fileIn);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		if (kml0 == null || kml0.length == 0) {
			ErrorLog.println("KMLFromKmz0Action::process10 kml0 is null");
			return;
		}
		landReport.reportOpen(fileIn);
		Chk.wrt("KMLFromKmz0Action::process10 fileOpenKmz " + fileIn.getAbsolutePath());
		
		// Several Kml entries are written as numbered files whose number width grows with the
		// count, e.g. 12 entries give digitNaga 2, and each number ii + 1 is formatted by
		// Fmt.fmtZero with that width; 100000 or more entries all use width 6.
		if (kml0.length != 1) {
			int nnKml = kml0.length;
			landReport.report(Reportable.REPORT , fileIn.getAbsolutePath() + " には " + nnKml + "　個のkmlが含まれています");
			int digitNaga;
			if (nnKml < 10) {
				digitNaga = 1;
			} else if (nnKml < 100) {
				digitNaga = 2;
			} else if (nnKml < 1000) {
				digitNaga = 3;
			} else if (nnKml < 10000) {
				digitNaga = 4;
			} else if (nnKml < 100000) {
				digitNaga = 5;
			} else {
				digitNaga = 6;
			}
			for (int ii = 0; ii < kml0.length; ii++) {
				// ファイル名を作成する。
				String numberZeroFill = Fmt.fmtZero(ii + 1 , digitNaga);
				File fileSaveKml = new File(folderOut , fileBodyName + "_" + numberZeroFill + ".kml");
				try {
					kml0[ii].marshal(fileSaveKml);
					Chk.wrt("KMLFromKmz0Action::process10 save ii=" + ii + " " + fileSaveKml.getAbsolutePath());
					landReport.reportSave(fileSaveKml);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// A single Kml is written under the input's body name with no number.
			File fileSaveKml = new File(folderOut , fileBodyName + ".kml");
			try {
				kml0[0].marshal(fileSaveKml);
				Chk.wrt("KMLFromKmz0Action::process10 save " + fileSaveKml.getAbsolutePath());
				landReport.reportSave(fileSaveKml);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
    } //process10()

    private void process20(File fileIn , File folderOut , CheckInfo checkInfoAll , CheckInfo checkInfoSelected) {
		String fileBodyName = StringUtil.getBodyName(fileIn.getName());
    	// Each archive is unpacked into its own subfolder of the output folder, named after the
    	// input's body name, so archives with different names do not mix their contents.
    	File folderUnzip = new File(folderOut , fileBodyName);
    	ZIPUtil.decodeZipFile(fileIn , folderUnzip , landReport);
    } //process20()

    
}
