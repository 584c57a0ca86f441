/*
 * Splits LAS point clouds into up to three output files by each point's intensity: above the upper
 * limit, between the lower and upper limits inclusive, and below the lower limit. Settings come
 * from a dialog, which is either shown to the user or loaded from an ini file for batch runs.
 * process02 resolves either a folder of .las files or a single file, along with three optional
 * output paths, and calls process03 for each input. process03 picks a strategy: process10 reads
 * the whole file once and sorts the points into three lists, while process20 streams the file
 * through processLasPoint, once to count and then once per selected band to collect. The fields
 * arrayListLasPoint_private and mode_private steer processLasPoint, so they must be set before
 * each streaming read.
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
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * Implements LASPointProcessable so that LASReader can hand each point to processLasPoint while a
 * file is read in process20, without building a full point array.
 */
public class LASDivideByIntensity0Action extends WelraTroAction implements LASPointProcessable{
	private static final long serialVersionUID = 1;
	private static final String MENU_NAME = "LASを点のIntensityで分割";
	
	/**
	 * Band selectors used during process20's collecting reads; processLasPoint checks mode_private
	 * against these three values.
	 */
	private static final int MODE_0_UPPER = 0;
	private static final int MODE_1_CENTER = 1;
	private static final int MODE_2_LOWER = 2;
	
	/**
	 * Set by process20 just before each collecting read; processLasPoint consults it only while
	 * arrayListLasPoint_private is non-null.
	 */
	private int mode_private;
	
	
	
	/**
	 * Thresholds copied from the dialog at the start of process02; every classification in this
	 * class uses them.
	 */
	private int intensityUpper;
	private int intensityLower;
	/**
	 * Per-band point totals filled by the counting pass of process20 and reset at its start; they
	 * size the lists and decide which bands get a second read.
	 */
	private int countUpper = 0;
	private int countCenter = 0;
	private int countLower = 0;
	
	/**
	 * process03 seeds these with Integer.MAX_VALUE and Integer.MIN_VALUE, so the first point sets
	 * both; a file with no points reports those seed values unchanged.
	 */
	private int intensityMin;
	private int intensityMax;
	
	
	
	
	
	/**
	 * A null value puts processLasPoint in counting mode, and a non-null value puts it in
	 * collecting mode; finally blocks set it back to null so a failed run cannot leave collecting
	 * mode behind.
	 */
	private ArrayList arrayListLasPoint_private = null;
	
	/**
	 * Created lazily on first use and reused afterwards; initialize is called on every run so it
	 * reloads its values.
	 */
	private LASDivideByIntensity0Dialog lasDivideByIntensity0Dialog;
	
	
	public LASDivideByIntensity0Action(boolean isQuickMode, AppMediator appMediator){
		super(MENU_NAME, isQuickMode, appMediator);
	}
	/**
	 * ライセンスが設定されていればhasLicenseをtrueにする
	 */
	private void processCheckLicense(){
		// This method only ever raises hasLicense to true; it has no branch that clears the flag.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
			return;
		}
	}
	
	@Override
	public boolean processDialog(){
		processCheckLicense();
		if(! hasLicense){
			// When no license is set, the user must confirm that some data will not be saved;
			// declining returns false and nothing is processed.
			if(! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")){
				return false;
			}
		}
		String className = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The first call builds, packs and centers the dialog; later calls only re-initialize the
		// existing instance.
		if(lasDivideByIntensity0Dialog == null){
			lasDivideByIntensity0Dialog = new LASDivideByIntensity0Dialog(MENU_NAME, className, null, appMediator);
			lasDivideByIntensity0Dialog.initialize();
			lasDivideByIntensity0Dialog.pack();
			lasDivideByIntensity0Dialog.setLocationToCenter(landFrame);
		}
		else{
			lasDivideByIntensity0Dialog.initialize();
		}
		lasDivideByIntensity0Dialog.setVisible(true);
		
		if(! lasDivideByIntensity0Dialog.isOK()){
			return false;
		}
		return true;
	}//processDialog
	
	/**
	 * Batch variant: it asks for no license confirmation, never shows the dialog, and takes every
	 * setting from iniFile.
	 */
	public void processDialogForBatch(File iniFile, Reportable bunchRunnable){
		processCheckLicense();
		
		String className = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		if(lasDivideByIntensity0Dialog == null){
			lasDivideByIntensity0Dialog = new LASDivideByIntensity0Dialog(MENU_NAME, className, iniFile, appMediator);
			lasDivideByIntensity0Dialog.initialize();
			lasDivideByIntensity0Dialog.pack();
			lasDivideByIntensity0Dialog.setLocationToCenter(landFrame);
		}
		else{
			// updateIni runs before initialize so the re-initialized fields read the new ini file
			// rather than the previous one.
			lasDivideByIntensity0Dialog.updateIni(true, iniFile);
			lasDivideByIntensity0Dialog.initialize();
		}
		
//		ダイアログは表示しない。
	}
	@Override
	public boolean process00(CheckInfo ci0, CheckInfo ci1, Rect3d rect3d){
		// Always returns true; problems are reported as warnings instead of through the return
		// value.
		process01(ci0, ci1, rect3d);
		return true;
	}
	public void process01(CheckInfo ci0, CheckInfo ci1, Rect3d rect3d){
		if(! hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		try{
			process02(ci0, ci1, rect3d);
		}
		finally{
			
			// Runs even if process02 throws, which releases any collected points and returns
			// processLasPoint to counting mode.
			arrayListLasPoint_private = null;
		}
	}
	public void process02(CheckInfo ci0, CheckInfo ci1, Rect3d rect3d){

		
		// Upper is compared with a strict greater-than and lower with greater-or-equal, so a point
		// equal to either limit falls in the center band.
		intensityUpper = lasDivideByIntensity0Dialog.getValueUpper();
		intensityLower = lasDivideByIntensity0Dialog.getValueLower();
		landReport.report(Reportable.REPORT, "Intensityの上限値 = " + intensityUpper);
		landReport.report(Reportable.REPORT, "Intensityの下限値 = " + intensityLower);
		
		
		boolean isMemoryLot = lasDivideByIntensity0Dialog.isMemoryLot();//メモリが空いている、多くのメモリを使っていいという設定
		boolean isMemoryFew = lasDivideByIntensity0Dialog.isMemoryFew();//メモリを少なく使うという設定、処理時間を長くなる。
		landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 多い、短い = " + isMemoryLot);
		landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 少ない、長い = " + isMemoryFew);
		
		boolean isVariableLengthRecords = lasDivideByIntensity0Dialog.isVariableLengthRecords();
		landReport.report(Reportable.REPORT, "Variable Length Records (VLRs) をコピーする = " + isVariableLengthRecords);
		
		// Folder mode processes every .las file in a directory, while file mode processes one
		// input file with explicit output file paths.
		if(! lasDivideByIntensity0Dialog.isFileOrFolderFile()){
			String openLasFolder = lasDivideByIntensity0Dialog.getOpenLas();
			if(openLasFolder == null || openLasFolder.length() == 0){
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}
			
			File file_openFolder = new File(openLasFolder);
			if(! file_openFolder.exists()){
				landReport.report(Reportable.WARNING, "フォルダ[" + file_openFolder + "]がありません");
				return;
			}
			if(! file_openFolder.isDirectory()){
				landReport.report(Reportable.WARNING, "フォルダ[" + file_openFolder + "]はフォルダではありません");
				return;
			}
			// A missing folder, a non-directory, or a folder with no .las files stops the run
			// before any output is written.
			File[] list = LASFileUtil.listupLasFiles(file_openFolder, landReport);
			if(list == null || list.length == 0){
				landReport.report(Reportable.WARNING, "フォルダ[" + file_openFolder + "]に.lasファイルがありません");
				return;
			}
			
			
			landReport.report(Reportable.REPORT, "入力フォルダ " + file_openFolder.getAbsolutePath());

			// Each output folder is optional, and an empty path means that band is not written; if
			// a path is given, it must be an existing directory or the whole run stops before any
			// file is processed.
			File upperFolder = null;
			String saveUpperFolder = lasDivideByIntensity0Dialog.getSaveLasUpper();
			if(saveUpperFolder != null && saveUpperFolder.length() > 0){
				upperFolder = new File(saveUpperFolder);
				if(! upperFolder.exists()){
					landReport.report(Reportable.WARNING, upperFolder.getAbsolutePath() + " がありません");
					return;
				}
				if(! upperFolder.isDirectory()){
					landReport.report(Reportable.WARNING, upperFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + upperFolder.getAbsolutePath());
			}
			
			File centerFolder = null;
			String saveCenterFolder = lasDivideByIntensity0Dialog.getSaveLasCenter();
			if(saveCenterFolder != null && saveCenterFolder.length() > 0){
				centerFolder = new File(saveCenterFolder);
				if(! centerFolder.exists()){
					landReport.report(Reportable.WARNING, centerFolder.getAbsolutePath() + " がありません");
					return;
				}
				if(! centerFolder.isDirectory()){
					landReport.report(Reportable.WARNING, centerFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + centerFolder.getAbsolutePath());
			}
			
			File lowerFolder = null;
			String saveLowerFolder = lasDivideByIntensity0Dialog.getSaveLasLower();
			if(saveLowerFolder != null && saveLowerFolder.length() > 0){
				lowerFolder = new File(saveLowerFolder);
				if(! lowerFolder.exists()){
					landReport.report(Reportable.WARNING, lowerFolder.getAbsolutePath() + " がありません");
					return;
				}
				if(! lowerFolder.isDirectory()){
					landReport.report(Reportable.WARNING, lowerFolder.getAbsolutePath() + " はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, "出力フォルダ " + lowerFolder.getAbsolutePath());
			}
			
			for(int i = 0; i < list.length; i++){
				// Progress text and counters are reset per file so the progress display reflects
				// only the current input.
				measureString0 = (i + 1) + " / " + list.length + " " + list[i].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;
				
				String logHead = (i + 1) + " / " + list.length + " " + list[i].getName() + " ";
				
				String fileName =  list[i].getName();
				
				// Each band folder receives a file with the same name as the input, so the three
				// outputs differ only by folder.
				File outUpperFile;
				if(upperFolder != null){
					outUpperFile = new File(upperFolder, fileName);
				}
				else{
					outUpperFile = null;
				}
				
				File outCenterFile;
				if(centerFolder != null){
					outCenterFile = new File(centerFolder, fileName);
				}
				else{
					outCenterFile = null;
				}
				
				File outLowerFile;
				if(lowerFolder != null){
					outLowerFile = new File(lowerFolder, fileName);
				}
				else{
					outLowerFile = null;
				}
				
				process03(logHead, list[i], outUpperFile, outCenterFile, outLowerFile, ci0);
				// Requests garbage collection between files so the previous file's points can be
				// released before the next file is read.
				System.gc();
				appMediator.updateMemoryStatus();
				// Cancellation is checked only after a file finishes, so the current file always
				// completes.
				if(measureCanceled){
					break;
				}
			}
			
		}
		else{
			String openLas = lasDivideByIntensity0Dialog.getOpenLas();
			if(openLas == null || openLas.length() == 0){
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}
			File file_openLas = new File(openLas);
			if(! file_openLas.exists()){
				landReport.report(Reportable.WARNING, file_openLas.getAbsolutePath() + "がありません");
				return;
			}
			// A second existence check through FileFileUtil, which reports to landReport itself,
			// so this branch returns without its own message.
			if(! FileFileUtil.isExistFile(file_openLas, landReport)){
				return;
			}

			File outUpperFile = null;
			String saveUpperFile = lasDivideByIntensity0Dialog.getSaveLasUpper();
			if(saveUpperFile != null && saveUpperFile.length() > 0){
				// Output names get .las appended when StringUtil says the extension differs; for
				// example, "out" becomes "out.las", while "out.las" is left unchanged.
				if(! StringUtil.isSameExtension(saveUpperFile, ".las")){
					saveUpperFile += ".las";
				}
				outUpperFile = new File(saveUpperFile);
			}
			
			File outCenterFile = null;
			String saveCenterFile = lasDivideByIntensity0Dialog.getSaveLasCenter();
			if(saveCenterFile != null && saveCenterFile.length() > 0){
				if(! StringUtil.isSameExtension(saveCenterFile, ".las")){
					saveCenterFile += ".las";
				}
				outCenterFile = new File(saveCenterFile);
			}
			
			File outLowerFile = null;
			String saveLowerFile = lasDivideByIntensity0Dialog.getSaveLasLower();
			if(saveLowerFile != null && saveLowerFile.length() > 0){
				if(! StringUtil.isSameExtension(saveLowerFile, ".las")){
					saveLowerFile += ".las";
				}
				outLowerFile = new File(saveLowerFile);
			}
			
			String logHead = file_openLas.getName() + " ";
			process03(logHead, file_openLas, outUpperFile, outCenterFile, outLowerFile, ci0);
		}
		
		
	}
	private void process03(String measureString0, File inputFile, File upperFile, File centerFile, File lowerFile, CheckInfo ci1){
		// Reset for each input so that the reported minimum and maximum cover only that file.
		this.intensityMin = Integer.MAX_VALUE;
		this.intensityMax = Integer.MIN_VALUE;
		
		this.measureString0 = measureString0;
		// Only the "use lots of memory" option selects the single-read path; every other setting
		// falls through to the streaming path.
		if(lasDivideByIntensity0Dialog.isMemoryLot()){
			process10(inputFile, upperFile, centerFile, lowerFile, ci1);// メモリを多く使い、ファイルを一回だけ読む
		}
		else{
			process20(inputFile, upperFile,  centerFile, lowerFile, ci1);// ファイルを読む回数を増やすことにより、メモリを減らす
		}
	}


	private void process10(File inputFile, File upperFile,  File centerFile,  File lowerFile, CheckInfo ci1){

		// Loads the complete point array into memory; this read is the only pass over the file in
		// this strategy.
		LASData lasData = LASReaderUtil.readLasFile(inputFile, null, landReport, false, appMediator.getLandFrame());
		
		if(lasData == null){
			ErrorLog.println("LASDivideByIntensity0Action::process03 null lasData");
			return;
		}
		LASPoint[] lasPointLas_org = lasData.getLasPoint();
		if(lasPointLas_org == null){
			ErrorLog.println("LASDivideByIntensity0Action::process03 null lasPoint");
			return;
		}
		appMediator.showReportLastRow();

		// Each list is presized to the full point count, because any one band could receive every
		// point.
		ArrayList arrayListUpper = new ArrayList(lasPointLas_org.length);
		ArrayList arrayListCenter = new ArrayList(lasPointLas_org.length);
		ArrayList arrayListLower = new ArrayList(lasPointLas_org.length);
			
		// With upper = 200 and lower = 50, intensity 201 goes to upper, 200 and 50 go to center,
		// and 49 goes to lower.
		for(int i = 0; i < lasPointLas_org.length; i++){
			int intensity = lasPointLas_org[i].getIntensity();
			if(intensity > intensityUpper){
				arrayListUpper.add(lasPointLas_org[i]);
			}
			else if(intensity >= intensityLower){
				arrayListCenter.add(lasPointLas_org[i]);
			}
			else{
				arrayListLower.add(lasPointLas_org[i]);
			}
			
			if(intensity < intensityMin){
				intensityMin = intensity;
			}
			if(intensity > intensityMax){
				intensityMax = intensity;
			}
		}
		landReport.report(Reportable.REPORT, " Intensityの最小値 = " + intensityMin);
		landReport.report(Reportable.REPORT, " Intensityの最大値 = " + intensityMax);
		landReport.report(Reportable.REPORT, " 上限値より大きい値の点数 = " + Fmt.insertComma(arrayListUpper.size()));
		landReport.report(Reportable.REPORT, " 下限値上限値の間の点数 = " + Fmt.insertComma(arrayListCenter.size()));
		landReport.report(Reportable.REPORT, " 下限値より小さい値の点数 = " + Fmt.insertComma(arrayListLower.size()));
		appMediator.showReportLastRow();

		// Handles the bands in the order upper, center, lower, and skips any band with no output
		// path or no points, so no empty file is written.
		for(int i = 0; i < 3; i++){
			File outFile = null;
			ArrayList arrayListLasPoint_use = null;
			if(i == 0){
				if(upperFile == null){
					continue;
				}
				if(arrayListUpper.isEmpty()){
					continue;
				}
				outFile = upperFile;
				arrayListLasPoint_use = arrayListUpper;
			}
			else if(i == 1){
				if(centerFile == null){
					continue;
				}
				if(arrayListCenter.isEmpty()){
					continue;
				}
				outFile = centerFile;
				arrayListLasPoint_use = arrayListCenter;
			}
			else if(i == 2){
				if(lowerFile == null){
					continue;
				}
				if(arrayListLower.isEmpty()){
					continue;
				}
				outFile = lowerFile;
				arrayListLasPoint_use = arrayListLower;
			}
			else{
				ErrorLog.println("LASDivideByIntensity0Action::process10 mode ii=" + i);
				continue;
			}
			if(outFile == null){
				continue;
			}

			
			// The writer takes an array, so the chosen list is copied into one.
			LASPoint[] lasPoint_outArray = LASPointUtil.systemArraycopy(arrayListLasPoint_use);
	
			
			LASHeader lasHeader = lasData.getLasHeader();
			// The generation-software field is copied from the source header only when the dialog
			// asks for it; otherwise null is passed.
			byte[] generationSoftware = null;
			if(lasDivideByIntensity0Dialog.isGenerationSoftwareOpen()){
				generationSoftware = lasHeader.getGenerationSoftware0();
			}
			
			int pointDataFormatID = lasHeader.getPointDataFormatID1();
			
			// When VLR copying is off, the writer receives a count of 0 and null record bytes.
			long numberOfVariableLengthRecords = 0;
			byte[] valiableLengthRecord = null;
			if(lasDivideByIntensity0Dialog.isVariableLengthRecords()){
				numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
				valiableLengthRecord = lasHeader.getValiableLengthRecord();
			}
	
			LASWriter lasWriter = new LASWriter();
			measureString1 = "保存 " + outFile.getAbsolutePath();

			// The source header and hasLicense are passed on; a save is reported only when
			// saveCount1 is positive.
			int saveCount1 = lasWriter.saveLasFile1(lasHeader, lasPoint_outArray, generationSoftware
					, numberOfVariableLengthRecords, pointDataFormatID, valiableLengthRecord
					, outFile, hasLicense, this);
			if(saveCount1 > 0){
				landReport.reportSave(outFile, "点数=" + Fmt.insertComma(lasPoint_outArray.length));
			}
			appMediator.showReportLastRow();
		}//for ii
		
		
		
		


	}//process10
	
	private void process20(File inputFile, File upperFile, File centerFile,  File lowerFile, CheckInfo ci1){
		// Counters are cleared and the list is set to null so that the first read runs in counting
		// mode.
		countUpper = 0;
		countCenter = 0;
		countLower = 0;
		arrayListLasPoint_private = null;
		
		// 1回目の読込みは点数を数えるだけ
		LASReader lasReader_countOnly = new LASReader();
		lasReader_countOnly.setLasPointProcessable(this);

		LandFrame landFrame = appMediator.getLandFrame();
		// First pass: the reader calls processLasPoint for each point, which fills the counters
		// and the min/max values without keeping any points.
		boolean readFile_count = lasReader_countOnly.readLasFile(inputFile, null, landReport, false, landFrame);
		if(! readFile_count){
			ErrorLog.println("LASDivideByIntensity0Action::process20 fail readLasFile");
			return;
		}


		landReport.report(Reportable.REPORT, " Intensityの最小値 = " + intensityMin);
		landReport.report(Reportable.REPORT, " Intensityの最大値 = " + intensityMax);
		
		landReport.report(Reportable.REPORT, " 上限値より大きい値の点数 = " + Fmt.insertComma(countUpper));
		landReport.report(Reportable.REPORT, " 下限値上限値の間の点数 = " + Fmt.insertComma(countCenter));
		landReport.report(Reportable.REPORT, " 下限値より小さい値の点数 = " + Fmt.insertComma(countLower));
		appMediator.showReportLastRow();

		appMediator.updateMemoryStatus();

		// Each selected band with a positive count costs one more full read of the input, so a
		// file can be read up to four times in total.
		for(int ii = 0; ii < 3; ii++){
			try{
				File outFile = null;
				arrayListLasPoint_private = null;
				if(ii == 0){
					if(upperFile == null){
						continue;
					}
					if(countUpper <= 0){
						continue;
					}
					outFile = upperFile;
					mode_private = MODE_0_UPPER;
					// The list is presized from the first pass's count; it becomes non-null here,
					// which switches processLasPoint to collecting mode for the next read.
					arrayListLasPoint_private = new ArrayList(countUpper);
				}
				else if(ii == 1){
					if(centerFile == null){
						continue;
					}
					if(countCenter <= 0){
						continue;
					}
					outFile = centerFile;
					mode_private = MODE_1_CENTER;
					arrayListLasPoint_private = new ArrayList(countCenter);
				}
				else if(ii == 2){
					if(lowerFile == null){
						continue;
					}
					if(countLower <= 0){
						continue;
					}
					outFile = lowerFile;
					mode_private = MODE_2_LOWER;
					arrayListLasPoint_private = new ArrayList(countLower);
				}
				else{
					ErrorLog.println("LASDivideByIntensity0Action::process20 mode ii=" + ii);
					continue;
				}
				
				if(outFile == null){
					continue;
				}
				// A fresh reader is used for each pass, and the header written out is taken from
				// this reader.
				LASReader lasReader_ary = new LASReader();
				lasReader_ary.setLasPointProcessable(this);
				
				LandFrame landFrame2 = appMediator.getLandFrame();
				boolean readFile_ary = lasReader_ary.readLasFile(inputFile, null, landReport, false, landFrame2);
				if(! readFile_ary){
					ErrorLog.println("LASDivideByIntensity0Action::process20 fail readLasFile");
					return;
				}
	
				
				
	
	
				// After a collecting read, the list holds only the points of the current band.
				if(arrayListLasPoint_private.isEmpty()){
					ErrorLog.println("LASDivideByIntensity0Action::process20 arrayListLasPoint_private is empty");
					continue;
				}
				LASPoint[] lasPoint_outArray = LASPointUtil.systemArraycopy(arrayListLasPoint_private);
				LASHeader lasHeader = lasReader_ary.getLasHeader();

				byte[] generationSoftware = null;
				if(lasDivideByIntensity0Dialog.isGenerationSoftwareOpen()){
					generationSoftware = lasHeader.getGenerationSoftware0();
				}
				
				long numberOfVariableLengthRecords = 0;
				byte[] valiableLengthRecord = null;
				if(lasDivideByIntensity0Dialog.isVariableLengthRecords()){
					numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
					valiableLengthRecord = lasHeader.getValiableLengthRecord();
				}
				
				
				
				
				int pointDataFormatID = lasHeader.getPointDataFormatID1();

				LASWriter lasWriter = new LASWriter();
				measureString1 = "保存 " + outFile.getAbsolutePath();
				
				int saveCount1 = lasWriter.saveLasFile1(lasHeader, lasPoint_outArray, generationSoftware
						, numberOfVariableLengthRecords, pointDataFormatID, valiableLengthRecord
						, outFile, hasLicense, this);
				if(saveCount1 > 0){
					landReport.reportSave(outFile, "点数=" + Fmt.insertComma(lasPoint_outArray.length));
				}
				appMediator.showReportLastRow();
			}
			finally{
				// Runs on every iteration, including those that continue or return early, so a
				// following read never collects into a stale list.
				arrayListLasPoint_private = null;
			}

		}//for ii
	}

	// arrayListLasPoint_private が null なら点数を数え、そうでなければ mode_private の範囲の点を集める
	@Override
	public void processLasPoint(LASPoint lasPoint){
		int intensity = lasPoint.getIntensity();
		if(arrayListLasPoint_private == null){
			if(intensity > intensityUpper){
				countUpper++;
			}
			else if(intensity >= intensityLower){
				countCenter++;
			}
			else{
				countLower++;
			}

			if(intensity < intensityMin){
				intensityMin = intensity;
			}
			if(intensity > intensityMax){
				intensityMax = intensity;
			}
		}
		else{
			// Collecting uses the same three ranges as counting, so each band's collected size
			// should match its count from the first pass.
			if(mode_private == MODE_0_UPPER){
				if(intensity > intensityUpper){
					arrayListLasPoint_private.add(lasPoint);
				}
			}
			else if(mode_private == MODE_1_CENTER){
				// The center band is inclusive at both ends, mirroring the else-if chain in
				// counting mode, where a value equal to upper is not greater than upper and a
				// value equal to lower passes the greater-or-equal test.
				if((intensityLower <= intensity) && (intensity <= intensityUpper)){
					arrayListLasPoint_private.add(lasPoint);
				}
			}
			else if(mode_private == MODE_2_LOWER){
				if(intensity < intensityLower){
					arrayListLasPoint_private.add(lasPoint);
				}
			}
			else{
				ErrorLog.println("LASDivideByIntensity0Action::processLasPoint unknown");
			}
		}

	}//processLasPoint


	
}//class LASDivideByIntensity0Action
