/*
 * Thins grid point files in a chosen folder, keeping only the data rows whose X and Y fall at the
 * centre of a 5-unit mesh cell, and writes each result to an output folder. processDialog runs
 * first: it checks the licence, shows a reusable dialog and returns whether the user confirmed it.
 * process00 then reads that dialog's folders, format and column settings. process02 validates both
 * folders and collects the input files by extension, processFiles derives each output name and the
 * progress values, and processFile filters and saves the rows. The dialog field is shared state,
 * so process00 relies on processDialog having created it.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

public class CSVCsvToRoughCsv0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "グリッドから粗いグリッド作成";
	private CSVCsvToRoughCsv0Dialog csvCsvToRoughCsv0Dialog;
	
	
	public	CSVCsvToRoughCsv0Action(	boolean	hasLicense, AppMediator appMediator) {
		
		super(	MENU_NAME,  appMediator);
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}
	
	@Override
	public boolean processDialog() {

		// When this option check returns true, the licence flag is forced on, so the confirmation
		// below is skipped and the save step receives hasLicense true.
		if(OptOpt.option_nais21_co_jp_20200206()) {
		
			hasLicense = true;
		}
	
		boolean canSave = true;
		if(!hasLicense) {
			
			// Without a licence the user must confirm; declining cancels the action, while
			// accepting continues with hasLicense still false for the save call.
			canSave = appMediator.showConfirmDialog(
					MENU_NAME,
					"ライセンスが設定されていないので、"
					+ "一部の行が保存されません");
			if(!canSave) {
				
				return false;	
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built, packed and centred only on first use and then kept; later runs only
		// re-initialise it.
		if(csvCsvToRoughCsv0Dialog == null) {
			
			csvCsvToRoughCsv0Dialog = 
				new CSVCsvToRoughCsv0Dialog(
					MENU_NAME,
					appMediator);
			csvCsvToRoughCsv0Dialog.initialize();
			csvCsvToRoughCsv0Dialog.pack();
			csvCsvToRoughCsv0Dialog.setLocationToCenter(landFrame);
		}
		else {
			
			csvCsvToRoughCsv0Dialog.initialize();
		}
		
		csvCsvToRoughCsv0Dialog.setVisible(true);
		
		boolean result = csvCsvToRoughCsv0Dialog.isOK();
		if(!result) {
			
			return false;
		}
		
		return true;
	}
	


	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo otherCheckInfo, Rect3d rect) {

		processAll(checkInfo, otherCheckInfo, rect);
		return true;
	}

	
	
	private	void	processAll(
							CheckInfo	checkInfo,
							CheckInfo	otherCheckInfo,
							Rect3d		rect) {
	
		process02(	checkInfo,	otherCheckInfo,	rect);
	}

		
	public	void	process02(
							CheckInfo	checkInfo,
							CheckInfo	otherCheckInfo,
							Rect3d		rect) {
		
		final String IN = "入力フォルダ";
		
		String inFolderName = csvCsvToRoughCsv0Dialog.getOpenCsv();
		if((inFolderName == null) || (inFolderName.length() == 0)) {
			
			appMediator.showWarningDialog(
					IN + "が指定されていません");
			return;
		}
		
		final File inFolderFile = new File(inFolderName);
		if(!inFolderFile.exists()) {
			
			appMediator.showWarningDialog(
					"フォルダ["+inFolderName+"]" + "が" + "ありません");
			return;
		}
		if(!inFolderFile.isDirectory()) {
			
			appMediator.showWarningDialog(
					"フォルダ["+inFolderName+"]" + "は" + "フォルダではありません");
			return;
		}

		File[]	inFolderListFile = inFolderFile.listFiles();
		if((inFolderListFile == null) || (inFolderListFile.length == 0)) {
			
			appMediator.showWarningDialog(
					"フォルダ["+inFolderName+"]" + "に" + "ファイルが" + "ありません");
			return;
		}

		// The checks run in order, so if several formats report true the last one wins (dat over
		// txt over csv); if none does, csv is used.
		String suffix = "csv";
		if(csvCsvToRoughCsv0Dialog.isFormatCsv()) {
			suffix = "csv";
		}
		if(csvCsvToRoughCsv0Dialog.isFormatTxt()) {
			suffix = "txt";
		}
		if(csvCsvToRoughCsv0Dialog.isFormatDat()) {
			suffix = "dat";
		}
		
		ArrayList<File> arrayList = new ArrayList<>(inFolderListFile.length);
		for(int i = 0; i < inFolderListFile.length; i ++) {
			
			// Only files whose name has the chosen extension are processed; the rest of the folder
			// is ignored.
			if(StringUtil.isSameExtension(inFolderListFile[i].getName(), suffix)) {
				
				arrayList.add(inFolderListFile[i]);
			}
		}
		
		if(arrayList.isEmpty()) {
			
			appMediator.showWarningDialog(
					"フォルダ[" + inFolderName + "]" + "には"+ "拡張子" + suffix + "のファイルが" + "ありません");
			return;
		}

		Object[] arr = arrayList.toArray();
		File[] targetFileArr = new File[arr.length];
		System.arraycopy(arr, 0, targetFileArr, 0, arr.length);

		final String OUT = "出力フォルダ";
		
		String outFolderName = csvCsvToRoughCsv0Dialog.getSaveCsv();
		if((outFolderName == null) || (outFolderName.length() == 0)) {
			
			appMediator.showWarningDialog(
					OUT + "が指定されていません");
			return;
		}
		
		final File outFolderFile = new File(outFolderName);
		if(!outFolderFile.exists()) {
			
			appMediator.showWarningDialog(
					"フォルダ[" + outFolderName + "]" + "が" + "ありません");
			return;
		}
		if(!outFolderFile.isDirectory()) {
			
			appMediator.showWarningDialog(
					"フォルダ[" + outFolderName + "]" + "は" + "フォルダではありません");
			return;
		}

		processFiles(	targetFileArr,	outFolderFile,	checkInfo);
	}

	
	
	private	void	processFiles(	final File[]	targetFileArr,
										final File		outFolderFile,
										CheckInfo 		checkInfo) {

		// Progress uses a zero-based current index but a one-based label, e.g. the second of five
		// files gives "2 / 5 name.csv".
		measureCountAll = targetFileArr.length;
		for(int i = 0; i < targetFileArr.length; i ++) {

			measureCountCurrent = i;
			final String name = targetFileArr[i].getName();
			measureString0 = (i + 1) + " / " + targetFileArr.length + " " + name;

			String outFileBodyName = StringUtil.getBodyName(name);
			// indexOf > 0 leaves a body name that starts with "_1g" unchanged; otherwise every
			// "_1g" becomes "_5g", e.g. "area_1g" gives "area_5g".
			if(outFileBodyName.indexOf("_1g") > 0) {
				
				outFileBodyName = outFileBodyName.replaceAll("_1g", "_5g");
			}
			final String suffix = StringUtil.getExtension(name);
			File outputFile = new File(outFolderFile, outFileBodyName + "." + suffix);

			processFile(targetFileArr[i], outputFile, checkInfo);
		}
	}



	private	void	processFile(	final File		inputFile,
									final File		outputFile,
									CheckInfo		checkInfo) {
	
		
		String[] strArr = TXTFileUtil.readTxtToStrings(inputFile, landReport);
		// A null result means the file could not be read, so it is skipped and no output is
		// written for it.
		if(strArr == null) {
			
			return;
		}
		
		landReport.reportOpen(
				inputFile,
				"行数" + "=" + Fmt.insertComma(strArr.length));

		int xCol = csvCsvToRoughCsv0Dialog.getColumnIndexX();
		int yCol = csvCsvToRoughCsv0Dialog.getColumnIndexY();
		
		// The larger column index sets the minimum field count: a row needs at least max + 1
		// fields, or it is skipped.
		int max = xCol > yCol ? xCol : yCol;
		
		if(csvCsvToRoughCsv0Dialog.isProcessLeave5m()) {
			
			double mesh = 5.0;
			double half = mesh / 2.0;
	
			String[] headerStrArr = null;
			int headerRows = csvCsvToRoughCsv0Dialog.getHeaderRow();
			if(headerRows > 0) {
				
				headerStrArr = new String[headerRows];
				// Header lines are copied verbatim and bypass the coordinate filter.
				for(int i = 0; i < headerRows; i ++) {
					
					headerStrArr[i] = strArr[i];
				}
			}
			
			ArrayList<String> arrayList = new ArrayList<>(strArr.length);
			for(int i = headerRows; i < strArr.length; i ++) {
	
				// Fields are split on comma, space or tab, so all three separators are accepted.
				String[] arr = StringUtil.parseAnyToString(strArr[i], ", \t");
				if(arr == null) {
					
					continue;
				}
				if(arr.length <= max) {
					
					continue;
				}
				// Subtracting half moves a cell centre onto a multiple of the mesh: x = 12.5
				// becomes 10.0 and passes, while x = 13.0 becomes 10.5 and is dropped.
				double x = StringUtil.parseDouble(arr[xCol]) - half;
				double y = StringUtil.parseDouble(arr[yCol]) - half;
				
				if(!Geom1d.isMultiple(x, mesh)) {
					
					continue;
				}
				
				if(!Geom1d.isMultiple(y, mesh)) {
					
					continue;
				}

				// The original line is kept unchanged, not rebuilt from the parsed fields.
				arrayList.add(strArr[i]);
			}

			Chk.wrt("CSVCsvToRoughCsv0Action::process04"
					+ " arrayList.size = "
					+ Fmt.insertComma(arrayList.size()));

			// When no row survives, this is reported and no output file is created.
			if(arrayList.isEmpty()) {
				
				landReport.report(
						1 + 3,
						inputFile.getAbsoluteFile() + " " + "該当するXY座標の行がありません");
				return;
			}
			
			// headerStrArr is null when there are no header rows; hasLicense is passed so the save
			// step can limit what it writes.
			TXTSavePointUtil.saveTxtFile(
				headerStrArr,
				StringUtil.systemArraycopy(arrayList),
				outputFile,
				hasLicense,
				null,
				landReport);
		}
		else {
			
			// Only the 5 m thinning mode is handled; any other mode is logged and writes nothing.
			ErrorLog.println("CSVCsvToRoughCsv0Action::process04 unknown process");
			return;
		}
	}

}
