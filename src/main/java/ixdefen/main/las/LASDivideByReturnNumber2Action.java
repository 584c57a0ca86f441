/*
 * Splits the points of one LAS file, or of every .las file in a folder, by return-number class and
 * writes the kept classes to a new LAS file. The dialog supplies the input, the output, which
 * classes to keep, the memory mode and the header options. Control runs process00 → process01 →
 * process02 → process03 → process04 for each file, then process10 (reads the whole file, then
 * filters) or process20 (the reader feeds each point to processLasPoint). The save flags, the
 * per-class counters and the point list are instance fields shared along that path. process02 must
 * run before process03 so the flags match the dialog.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Menu action that also acts as the point callback for LASReader, so its state is per-run and not
 * meant for concurrent use.
 */
public class LASDivideByReturnNumber2Action extends WelraTroAction implements LASPointProcessable {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LASを点のReturnNumberで抽出"; //$NON-NLS-1$

	/**
	 * Which return-number classes to keep. They are copied from the dialog in process02 and read
	 * by process10 and processLasPoint.
	 */
	private boolean isSaveLasSingle;
	private boolean isSaveLasFirst;
	private boolean isSaveLasLast;
	private boolean isSaveLasOther;
	private boolean isSaveLasZero;
	private boolean isSaveLasUnknown;

	/**
	 * Per-file tallies of every point by class, kept or not. process04 zeroes them before each
	 * file, so each report covers one file only.
	 */
	private int countSingle = 0;
	private int countFirst = 0;
	private int countLast = 0;
	private int countOther = 0;
	private int countZero = 0;
	private int countUnknown = 0;

	// processLasPoint() 用
	private ArrayList arrayListLasPoint_private = null;
	
	/**
	 * Created on first use and reused, so later runs reopen the same dialog with its previous
	 * choices re-initialized.
	 */
	private LASDivideByReturnNumber2Dialog lasDivideByReturnNumber2Dialog;

	public LASDivideByReturnNumber2Action(boolean isMainMenu, AppMediator appMediator) {
		super(MENU_NAME, isMainMenu, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true, when either the option check or the application license
	 * check passes.
	 */
	private void processCheckLicense() {
		if(OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user may still continue after confirming. The writer later
		// receives hasLicense to limit what is saved.
		if (!this.hasLicense) {
	        String message = "ライセンスが設定されていないので、一部のデータが保存されません";
	        if(!appMediator.showConfirmDialog(MENU_NAME, message)) {
	        	// ユーザーが"キャンセル"を選択した場合
	        	return false;
	        }
	    }
		String className = Util.getClassName();
		LandFrame owner = appMediator.getLandFrame();
		// ダイアログを表示する
		if(lasDivideByReturnNumber2Dialog == null) {
			// First show: build, size and center the dialog once. Later calls skip pack and
			// centering so the dialog keeps its place.
			lasDivideByReturnNumber2Dialog = new LASDivideByReturnNumber2Dialog(MENU_NAME, className, null, appMediator); 
			lasDivideByReturnNumber2Dialog.initialize();
			lasDivideByReturnNumber2Dialog.pack();		
			lasDivideByReturnNumber2Dialog.setLocationToCenter(owner);
		}
		else {
			lasDivideByReturnNumber2Dialog.initialize();	
		}
		lasDivideByReturnNumber2Dialog.setVisible(true);
		// The caller proceeds to process00 only when this returns true, that is, when the user
		// pressed OK in the dialog.
		boolean isDialog = lasDivideByReturnNumber2Dialog.isOK();
		if(!isDialog) {
			return false;
		}
		return true;
	}
	/**
	 * Batch variant: prepares the dialog with the given log file but never shows it, so its
	 * current settings are used as they stand.
	 */
	public void processDialogForBatch(File gpsLogFile, Reportable reportable) {
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame owner = appMediator.getLandFrame();
		// ダイアログを表示する
		if(lasDivideByReturnNumber2Dialog == null) {
			lasDivideByReturnNumber2Dialog = new LASDivideByReturnNumber2Dialog(MENU_NAME, className, gpsLogFile, appMediator); 
			lasDivideByReturnNumber2Dialog.initialize();
			lasDivideByReturnNumber2Dialog.pack();		
			lasDivideByReturnNumber2Dialog.setLocationToCenter(owner);
		}
		else {
			// A reused dialog must reload its ini with the new file before initialize, or it would
			// keep the previous run's input.
			lasDivideByReturnNumber2Dialog.updateIni(true, gpsLogFile);
			lasDivideByReturnNumber2Dialog.initialize();	
		}
	}
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo01, Rect3d processRect3d) {
		// Always reports success. Failures are only written to the report and the error log.
		process01(checkInfo, checkInfo01, processRect3d);
    	return true;
	}
	public void process01(CheckInfo checkInfo, CheckInfo checkInfo01, Rect3d processRect3d) {
		// Not fatal: processing continues, and the missing license is passed to the writer.
		if(!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		try {
			process02(checkInfo, checkInfo01, processRect3d); 
		}
		finally {
			// Drops the point list even if processing throws, so the points are not held after the
			// run.
			arrayListLasPoint_private = null;
		}
	}		
	public void process02(CheckInfo checkInfo, CheckInfo checkInfo01, Rect3d processRect3d) {
		// The memory mode is only logged here. process04 reads isMemoryLot again to choose
		// process10 or process20.
		boolean isMemoryLot = lasDivideByReturnNumber2Dialog.isMemoryLot();
		boolean isMemoryFew = lasDivideByReturnNumber2Dialog.isMemoryFew();
		landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 多い、短い = " + isMemoryLot);
		landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 少ない、長い = " + isMemoryFew);

		// Snapshot of the class filters. Both process10 and processLasPoint read these fields
		// instead of asking the dialog for each point.
		isSaveLasSingle = lasDivideByReturnNumber2Dialog.isSaveLasSingle();
		isSaveLasFirst = lasDivideByReturnNumber2Dialog.isSaveLasFirst();
		isSaveLasLast = lasDivideByReturnNumber2Dialog.isSaveLasLast();
		isSaveLasOther = lasDivideByReturnNumber2Dialog.isSaveLasOther();
		isSaveLasZero = lasDivideByReturnNumber2Dialog.isSaveLasZero();
		isSaveLasUnknown = lasDivideByReturnNumber2Dialog.isSaveLasUnknown();
		landReport.report(Reportable.REPORT, "LAS(.las)ファイル出力　１／１　（return number = 1　、　number of return = 1） = " + isSaveLasSingle);
		landReport.report(Reportable.REPORT, "LAS(.las)ファイル出力　ファーストパルス　１／１以外　1/2,1/3,1/4,... = " + isSaveLasFirst);
		landReport.report(Reportable.REPORT, "LAS(.las)ファイル出力　ラストパルス　１／１以外　2/2,3/3,4/4,... = " + isSaveLasLast);
		landReport.report(Reportable.REPORT, "LAS(.las)ファイル出力　アザーパルス　2/3,2/4,3/4,... = " + isSaveLasOther);
		landReport.report(Reportable.REPORT, "LAS(.las)ファイル出力　記録なし （ return number = 0 , number of return = 0 ） = " + isSaveLasZero);
		landReport.report(Reportable.REPORT, "LAS(.las)ファイル出力　その他 = " + isSaveLasUnknown);
		
		
		boolean isVariableLengthRecords = lasDivideByReturnNumber2Dialog.isVariableLengthRecords();
		landReport.report(Reportable.REPORT, "Variable Length Records (VLRs) をコピーする = " + isVariableLengthRecords);
		
		// The VLR choice is only logged here. process10 and process20 re-read it from the dialog
		// when building the output.
		process03(checkInfo, checkInfo01, processRect3d);
	}
    public void process03(CheckInfo checkInfo, CheckInfo checkInfo01, Rect3d processRect3d) {

		// Folder mode: the open and save entries are treated as folders, and each listed .las file
		// is processed in turn.
		if(!lasDivideByReturnNumber2Dialog.isFileOrFolderFile()) {
			// ＜＜＜例外＞＞＞"フォルダが指定された場合" ＝＝＝＝＝＝＝＝＝＝＝＝
			
			
			String openFolderName = lasDivideByReturnNumber2Dialog.getOpenLas();
			if(openFolderName == null || openFolderName.length() == 0) {
		        landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
		        return;
			}
			
			File openFolder = new File(openFolderName);
			if(!openFolder.exists()) {		
				landReport.report(Reportable.WARNING, openFolder + " フォルダがありません");
				return;
			}
			if(!openFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, openFolder + " フォルダではありません");
				return;
			}
			// Missing or empty input ends the run with a warning before any output folder is
			// checked.
			File lasFiles[] = LASFileUtil.listupLasFiles(openFolder, landReport);
			if(lasFiles == null || lasFiles.length == 0) {
				landReport.report(Reportable.WARNING, openFolder + " フォルダに.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
			
			// The output folder is optional. When it is blank, saveLas stays null and each file is
			// only counted and reported, never written.
			File saveFolder = null;
			String saveFolderName = lasDivideByReturnNumber2Dialog.getSaveLas();
			if(saveFolderName != null && saveFolderName.length() > 0) {	
				saveFolder = new File(saveFolderName);
				if(!saveFolder.exists()) {		
					landReport.report(Reportable.WARNING, saveFolder.getAbsolutePath() + " がありません");
					return;
				}
				if(!saveFolder.isDirectory()) {
					landReport.report(Reportable.WARNING, saveFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());
			}
			// Declared outside the loop. It is either null for every file or reassigned for every
			// file, because saveFolder does not change.
			File saveLas = null;

			String appendPostfix = lasDivideByReturnNumber2Dialog.getAppendPostfix();

			// Progress fields from the base action are reset per file, so the display shows "2 / 5
			// name" for the second of five files.
			for(int index = 0; index < lasFiles.length; index++) {
				this.measureString0 = (index + 1) + " / " + lasFiles.length + " " + lasFiles[index].getName(); 
				this.measureString1 = null;
				this.measureCountAll = 0L;
				this.measureCountCurrent = 0L;
				String currentPrefix = (index + 1) + " / " + lasFiles.length + " " + lasFiles[index].getName() + " "; 

				// Output name is the body name from StringUtil.getBodyName, then the dialog's
				// postfix, then ".las", inside the output folder.
				String bodyName = StringUtil.getBodyName(lasFiles[index].getName());
				String saveName = bodyName + appendPostfix + ".las";
				if(saveFolder != null) {
					saveLas = new File(saveFolder, saveName);	
				}
				// The input is processed whether or not an output is set. Existing files with the
				// same name are passed to the writer as they are.
				process04(currentPrefix, lasFiles[index], saveLas, checkInfo);

				// Requests collection between files so the previous file's points can be freed
				// before the next file is read.
				System.gc();
				appMediator.updateMemoryStatus();
				// Cancel is checked only between files, so a cancel during one file stops the run
				// once that file is done.
				if(measureCanceled) {
					// ユーザーの要求でキャンセルされた。
					return;
				}
			}
			return;
		}
		// ＜＜＜例外＞＞＞"フォルダが指定された場合"はここまで ＝＝＝＝＝＝＝＝＝＝＝＝
		String openLasFileName = lasDivideByReturnNumber2Dialog.getOpenLas();
		if(openLasFileName == null || openLasFileName.length() == 0) {
	        landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
	        return;
		}
		File inputLasFile = new File(openLasFileName);
		if(!inputLasFile.exists()) {		
			landReport.report(Reportable.WARNING, inputLasFile.getAbsolutePath() + "がありません");
			return;
		}
        // A second existence check through FileFileUtil, which reports to landReport itself when
        // it fails.
        if(!FileFileUtil.isExistFile(inputLasFile, landReport)) {
        	return;
        }

		File saveLasFile = null;
		String saveLasFileName = lasDivideByReturnNumber2Dialog.getSaveLas();
		if(saveLasFileName != null && saveLasFileName.length() > 0) {	
			// Adds the extension when the name lacks it, so "out" becomes "out.las". A blank save
			// entry leaves saveLasFile null, and the file is then only counted.
			if(!StringUtil.isSameExtension(saveLasFileName, ".las")) {
				saveLasFileName = saveLasFileName + ".las";
			}
			saveLasFile = new File(saveLasFileName);	
		}
		process04(inputLasFile.getName() + " ", inputLasFile, saveLasFile, checkInfo);
    }
	private void process04(String currentPrefix, File inputLasFile, File outputLasFile, CheckInfo checkInfo) {
		// Counters must be zeroed here, before either path runs, because processLasPoint only
		// increments them as the reader calls it.
		countSingle = 0;
		countFirst = 0;
		countLast = 0;
		countOther = 0;
		countZero = 0;
		countUnknown = 0;
		this.measureString0 = currentPrefix;
		// Re-reads the dialog rather than a saved value. Lot means holding the whole LASData in
		// process10, otherwise streaming in process20.
		if(lasDivideByReturnNumber2Dialog.isMemoryLot()) {
			process10(inputLasFile, outputLasFile, checkInfo);
		}
		else {
			process20(inputLasFile, outputLasFile, checkInfo);
		}
		appMediator.updateMemoryStatus();
	}
	
	/**
	 * Loads every point into memory, then classifies in one pass. That is faster, but needs room
	 * for the full file plus the kept subset.
	 */
	private void process10(File inputLasFile, File outputLasFile, CheckInfo checkInfo) {
		// メモリを多く使い、LASデータ全体を保持する場合

		LASData lasData = LASReaderUtil.readLasFile(inputLasFile, null, landReport, false, appMediator.getLandFrame());
		if(lasData == null) {
			// readLasFile() で、fail の場合
	        ErrorLog.println("LASDivideByReturnNumber2Action::process04 null lasData");
	        return;
		}
		
		// A null point array ends the file silently except for the error log. Nothing is reported
		// or written.
		LASPoint[] lasPoints = lasData.getLasPoint();
		if(lasPoints == null) {
	        ErrorLog.println("LASDivideByReturnNumber2Action::process04 null lasPoint");
	        return;
		}
		
		appMediator.showReportLastRow();

		// Sized for the worst case where every point is kept, to avoid regrowth on large files.
		ArrayList arrayList = new ArrayList(lasPoints.length);

        for(int index = 0; index < lasPoints.length; index++) {
			// Each point is counted in its class whether kept or not. For example, class 3 with
			// the last-pulse option off increments countLast but is not added.
			int returnNumberClass = lasPoints[index].getReturnNumberClass();
			
			// 0:その他 1:１／１ 2:ファースト 3:ラスト 4:アザー 5:記録なし
			switch(returnNumberClass) {
				case 0: {
					if(isSaveLasUnknown) {
						arrayList.add(lasPoints[index]);
					}
					this.countUnknown++;
					break;
				}
				case 1: {
					if(isSaveLasSingle) {
						arrayList.add(lasPoints[index]);
					}
					this.countSingle++;
					break;
				}
				case 2: {
					if(isSaveLasFirst) {
						arrayList.add(lasPoints[index]);
					}
					this.countFirst++;
					break;
				}
				case 3: {
					if(isSaveLasLast) {
						arrayList.add(lasPoints[index]);
					}
					this.countLast++;
					break;
				}
				case 4: {
					if(isSaveLasOther) {
						arrayList.add(lasPoints[index]);
					}
					this.countOther++;
					break;
				}
				case 5: {
					if(isSaveLasZero) {
						arrayList.add(lasPoints[index]);
					}
					this.countZero++;
					break;
				}
				// A class outside 0 to 5 is logged but neither counted nor kept, so the six counts
				// can sum to less than the point count.
				default: {
			        ErrorLog.println("LASDivideByReturnNumber2Action::process10 returnNumberClass = " + returnNumberClass);
			        break;
				}
			}
		}

		landReport.report(Reportable.REPORT, " １／１の点数 = " + Fmt.insertComma(countSingle) );
		landReport.report(Reportable.REPORT, " ファーストパルスの点数 = " + Fmt.insertComma(countFirst) );
		landReport.report(Reportable.REPORT, " ラストパルスの点数 = " + Fmt.insertComma(countLast) );
		landReport.report(Reportable.REPORT, " アザーパルスの点数 = " + Fmt.insertComma(countOther) );
		landReport.report(Reportable.REPORT, " 記録なしの点数 = " + Fmt.insertComma(countZero) );
		landReport.report(Reportable.REPORT, " その他の点数 = " + Fmt.insertComma(countUnknown) );

		appMediator.showReportLastRow();
		
		// With no kept points nothing is written, even when an output file is set.
		if(arrayList.isEmpty()) {
			landReport.report(Reportable.WARNING, inputLasFile.getAbsolutePath() + " 該当するポイントがありません");
			return;
		}

		// The kept points are turned into an array for the writer, in their input order.
		LASPoint[] outputLasPoints = LASPointUtil.systemArraycopy(arrayList);
		LASHeader lasHeader = lasData.getLasHeader();
		
		byte[] generationSoftware = null;
		// When the option is on, the input header's Generation Software bytes are passed through.
		// Otherwise null goes to the writer.
		if(lasDivideByReturnNumber2Dialog.isGenerationSoftwareOpen()) {
			// Generation Software を変更しない場合
			generationSoftware = lasHeader.getGenerationSoftware0();
		}
		
		// The input's point data format is handed to the writer unchanged.
		int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
	
		
		// Variable Length Records (VLRs) をコピーする
		long extendedVariableLengthRecords = 0;
		byte[] variableLengthRecords = null;
		// VLRs are copied only on request. Otherwise the count 0 and null bytes are passed, and no
		// VLRs are given to the writer.
		if(lasDivideByReturnNumber2Dialog.isVariableLengthRecords()) {
			extendedVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
			variableLengthRecords = lasHeader.getValiableLengthRecord();
		}
		
		// Without an output file, the run ends after the counts are reported.
		if(outputLasFile != null) {
			// ファイルに書き込む場合
			measureString1 = "保存 " + outputLasFile.getAbsolutePath();
			// The input header is the template. Passing this gives the writer the action for
			// progress and cancel, and hasLicense may limit what is saved.
			long size = new LASWriter().saveLasFile1(
		            lasHeader
		            , outputLasPoints
		            , generationSoftware	// Generation Software を変更しない場合、変更する場合
		            , extendedVariableLengthRecords
		            , pointDataFormatID1			// パルス記録情報付きの場合、パルスなし記録の場合
		            , variableLengthRecords
		            , outputLasFile
		            , this.hasLicense
		            , this);
			// A save is reported only when the writer returns a positive size.
			if(size > 0) {
				landReport.reportSave(outputLasFile, "点数=" + Fmt.insertComma(outputLasPoints.length));
			}
			appMediator.showReportLastRow();
		}
	}
	
	/**
	 * Streams points: LASReader calls processLasPoint for each point, which counts it and keeps
	 * only the wanted classes, so only the kept subset stays in memory.
	 */
	private void process20(File inputLasFile, File outputLasFile, CheckInfo checkInfo) {
		// 一度に大量のメモリは使用せず、LASデータを順次処理する
		
		try {		
			// Must exist before readLasFile starts, because processLasPoint adds to it directly.
			// The initial capacity is one million entries.
			this.arrayListLasPoint_private = new ArrayList(1000 * 1000);
			LASReader lasReader = new LASReader();	
			// Registers this action as the callback. Without it, the counters and the list would
			// stay empty.
			lasReader.setLasPointProcessable(this);
			LandFrame owner = appMediator.getLandFrame();
			// On a read failure the counts gathered so far are not reported, and nothing is
			// written.
			if(!lasReader.readLasFile(inputLasFile, null, landReport, false, owner)) {
		        ErrorLog.println("LASDivideByReturnNumber2Action::process20 fail readLasFile");
		        return;
			}

			landReport.report(Reportable.REPORT, " １／１の点数 = " + Fmt.insertComma(countSingle) );
			landReport.report(Reportable.REPORT, " ファーストパルスの点数 = " + Fmt.insertComma(countFirst) );
			landReport.report(Reportable.REPORT, " ラストパルスの点数 = " + Fmt.insertComma(countLast) );
			landReport.report(Reportable.REPORT, " アザーパルスの点数 = " + Fmt.insertComma(countOther) );
			landReport.report(Reportable.REPORT, " 記録なしの点数 = " + Fmt.insertComma(countZero) );
			landReport.report(Reportable.REPORT, " その他の点数 = " + Fmt.insertComma(countUnknown) );

			// The empty case is written to both the check log and the report, and no output file
			// is created.
			if(arrayListLasPoint_private.isEmpty()) {
				Chk.wrt("LASDivideByReturnNumber2Action::process20 arrayListLasPoint_private is empty");
				landReport.report(Reportable.WARNING, inputLasFile.getAbsolutePath() + " 該当するポイントがありません");
				return;
			}

			// The header is taken from the reader after reading, since in this mode no LASData
			// object is built.
			LASPoint[] outputLasPoints = LASPointUtil.systemArraycopy(arrayListLasPoint_private);
			LASHeader lasHeader = lasReader.getLasHeader();
			byte[] generationSoftware = null;
			if(lasDivideByReturnNumber2Dialog.isGenerationSoftwareOpen()) {
				// Generation Software を変更しない場合
				generationSoftware = lasHeader.getGenerationSoftware0();
			}
			long extendedVariableLengthRecords = 0;
			byte[] variableLengthRecords = null;
			// Same VLR and generation-software rules as process10, so both memory modes produce
			// the same header choices.
			if(lasDivideByReturnNumber2Dialog.isVariableLengthRecords()) {
				extendedVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				variableLengthRecords = lasHeader.getValiableLengthRecord();
			}
			
			int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
		
			
			// As in process10, no output file means only the counts are reported.
			if(outputLasFile != null) {
				// ファイルに書き込む場合
				measureString1 = "保存 " + outputLasFile.getAbsolutePath();
				long size = new LASWriter().saveLasFile1(
			            lasHeader
			            , outputLasPoints
			            , generationSoftware	// Generation Software を変更しない場合、変更する場合
			            , extendedVariableLengthRecords
			            , pointDataFormatID1			// パルス記録情報付きの場合、パルスなし記録の場合
			            , variableLengthRecords
			            , outputLasFile
			            , this.hasLicense
			            , this);
				if(size > 0) {
					landReport.reportSave(outputLasFile, "点数=" + Fmt.insertComma(outputLasPoints.length));
				}
				appMediator.showReportLastRow();
			}
		}
		finally {
			// Frees the list on every exit path, including the early returns above.
			this.arrayListLasPoint_private = null;
		}
	}

	
	@Override
	public void processLasPoint(LASPoint lasPoint) {
		// Called once per point by LASReader during process20. The class codes are 0 other, 1
		// one-of-one, 2 first, 3 last, 4 intermediate, 5 none recorded.
		int returnNumberClass = lasPoint.getReturnNumberClass();

		// 0:その他 1:１／１ 2:ファースト 3:ラスト 4:アザー 5:記録なし
		switch(returnNumberClass) {
			case 0: {
				this.countUnknown++;
				break;
			}
			case 1: {
				this.countSingle++;
				break;
			}
			case 2: {
				this.countFirst++;
				break;
			}
			case 3: {
				this.countLast++;
				break;
			}
			case 4: {
				this.countOther++;
				break;
			}
			case 5: {
				this.countZero++;
				break;
			}
			default: {
		        ErrorLog.println("LASDivideByReturnNumber2Action::processLasPoint returnNumberClass = " + returnNumberClass);
		        break;
			}
		}

		// Second pass over the same class decides keeping, using the flags copied in process02.
		// The list must not be null, so this is only valid inside process20.
		switch(returnNumberClass) {
			case 0: {
				if(isSaveLasUnknown) {
					this.arrayListLasPoint_private.add(lasPoint);
				}
				break;
			}
			case 1: {
				if(isSaveLasSingle) {
					this.arrayListLasPoint_private.add(lasPoint);
				}
				break;
			}
			case 2: {
				if(isSaveLasFirst) {
					this.arrayListLasPoint_private.add(lasPoint);
				}
				break;
			}
			case 3: {
				if(isSaveLasLast) {
					this.arrayListLasPoint_private.add(lasPoint);
				}
				break;
			}
			case 4: {
				if(isSaveLasOther) {
					this.arrayListLasPoint_private.add(lasPoint);
				}
				break;
			}
			case 5: {
				if(isSaveLasZero) {
					this.arrayListLasPoint_private.add(lasPoint);
				}
				break;
			}
			// An unknown class is logged a second time here and is dropped.
			default: {
		        ErrorLog.println("LASDivideByReturnNumber2Action::processLasPoint returnNumberClass = " + returnNumberClass);
		        break;
			}
		}

	}

}
