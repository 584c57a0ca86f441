/*
 * Merges every .las file in a chosen folder into one output .las file. The action settles the
 * license flag, shows or batch-loads its dialog, then runs the chain process00, process01,
 * process02, process03, mergeAndSave. Each step reads its settings from the dialog held in
 * lasToOneFile0Dialog. The points of all files are appended in listing order. They are written
 * once under the header, and optionally the generation-software bytes and VLRs, of the first file
 * read.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASを1ファイルに結合する。
 */
public class LASToOneFile0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L; // Serializableのため
	private static final String MENU_NAME = "LASを1ファイルに結合";
	private LASToOneFile0Dialog lasToOneFile0Dialog;

	public LASToOneFile0Action(boolean isBatchMode, AppMediator appMediator) {
        super(MENU_NAME, isBatchMode, appMediator);
	}
	
    /**
     * ライセンス判定
     */
    private void processCheckLicense() {
    	// Either option sets hasLicense to true, and nothing here sets it back to false, so the
    	// flag stays true once granted.
    	if (OptOpt.optionAerotech()) hasLicense = true;
    	if (AppOpt.isLicenseOK()) hasLicense = true;
    }

	@Override
	public boolean processDialog() {
		processCheckLicense();
		if (!hasLicense) {
			// Declining the confirmation cancels the run before the dialog is built; accepting
			// continues with hasLicense false, which is later passed to the writer.
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
        String classNameAction = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        
        // The dialog is built, packed and centred only once and then reused. Later calls only
        // reset it through initialize, so it keeps the last run's field values. pack must come
        // before setLocationToCenter, because centring uses the dialog's size.
        if (lasToOneFile0Dialog == null) {
        	lasToOneFile0Dialog = new LASToOneFile0Dialog(MENU_NAME, classNameAction, null, appMediator);
			lasToOneFile0Dialog.initialize();
    		lasToOneFile0Dialog.pack();
			lasToOneFile0Dialog.setLocationToCenter(landFrame);
        } else {
			lasToOneFile0Dialog.initialize();
        }
		// The dialog is modal, so this call blocks until OK or Cancel disposes it. Only then is
		// isOK read.
		lasToOneFile0Dialog.setVisible(true);
		if (!lasToOneFile0Dialog.isOK()) return false;
		return true;
	}
 
	/**
	 * Batch mode never shows the dialog. On the first call the constructor loads iniFileForBatch.
	 * Later calls reload it through updateIni(true, ...). The chain after this does not check
	 * isOK.
	 */
	public void processDialogForBatch(File iniFileForBatch, Reportable reportable) {
		processCheckLicense();
        String classNameAction = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        
        if (lasToOneFile0Dialog == null) {
        	lasToOneFile0Dialog = new LASToOneFile0Dialog(MENU_NAME, classNameAction, iniFileForBatch, appMediator);
			lasToOneFile0Dialog.initialize();
    		lasToOneFile0Dialog.pack();
			lasToOneFile0Dialog.setLocationToCenter(landFrame);
        } else {
        	lasToOneFile0Dialog.updateIni(true, iniFileForBatch);
			lasToOneFile0Dialog.initialize();
        }
	}

	@Override
	public boolean process00(CheckInfo checkInfoSlope, CheckInfo checkInfoHeightColor, Rect3d rect) {
		// Returns true whatever the chain reports, including a stop on a missing folder or an
		// unreadable file.
		process01(checkInfoSlope, checkInfoHeightColor, rect);
		return true;
	}

	/**
	 * ライセンス判定の報告
	 */
	public void process01(CheckInfo checkInfoSlope, CheckInfo checkInfoHeightColor, Rect3d rect) {
		if (!hasLicense) landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		process02(checkInfoSlope, checkInfoHeightColor, rect);
	}
	
	/**
	 * [1] 処理内容の報告
	 */
	public void process02(CheckInfo checkInfoSlope, CheckInfo checkInfoHeightColor, Rect3d rect) {
        boolean isToOneFile = lasToOneFile0Dialog.isToOneFile();
		landReport.report(Reportable.REPORT, "LASのXY座標を交換する = " + isToOneFile);
		process03(checkInfoSlope, checkInfoHeightColor, rect);
	}
     
	/**
	 * [2] フォルダ分処理
	 */
	public void process03(CheckInfo checkInfoSlope, CheckInfo checkInfoHeightColor, Rect3d rect) {
		// フォルダ選択
		String openLas = lasToOneFile0Dialog.getOpenLas();
		// The checks run in this order: non-empty path, then exists, then is a directory, then
		// holds .las files, then non-empty output name. The first failure reports a warning and
		// returns with nothing written.
		if (openLas == null || openLas.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}
		File openDir = new File(openLas);
		if (!openDir.exists()) {
			landReport.report(Reportable.WARNING, openDir + " フォルダがありません");
			return;
		}
		if (!openDir.isDirectory()) {
			landReport.report(Reportable.WARNING, openDir + " フォルダではありません");
			return;
		}
		
		// ファイル数報告
		File[] files = LASFileUtil.listupLasFiles(openDir, landReport);
		if (files == null || files.length == 0) {
			landReport.report(Reportable.WARNING, openDir + " フォルダに.lasファイルがありません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力フォルダ " + openDir.getAbsolutePath());
		
		// 出力ファイル
		String saveLas = lasToOneFile0Dialog.getSaveLas();
		if (saveLas == null || saveLas.length() == 0) {
			landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
			return;
		}
		// An output name without the las extension gets ".las" added, so "out" becomes "out.las".
		if (!StringUtil.isSameExtension(saveLas, "las")) {
			saveLas += ".las";
		}
		File file = new File(saveLas);

		// 処理
		landReport.report(Reportable.REPORT, "LAS出力ファイル " + file.getAbsolutePath());
		mergeAndSave(files, file, checkInfoSlope, checkInfoHeightColor);
	}
	
	/** 読み込みファイルを1ファイルに結合して保存する。 */
	private void mergeAndSave(File[] files, File file, CheckInfo checkInfoSlope, CheckInfo checkInfoHeightColor) {
		LASHeader lasHeaderOpen = null;
		// This is only a starting capacity that avoids repeated regrowth for large inputs; the
		// list still grows past ten million points.
		ArrayList<LASPoint> arrayList = new ArrayList<LASPoint>(10000000); // 初期容量は1000万
		for (int i = 0; i < files.length; i++) {
			LASData lasData = LASReaderUtil.readLasFile(files[i], null, landReport, false, appMediator.getLandFrame());
			// One unreadable file stops the whole merge, and no output is written.
			if (lasData == null) {
				ErrorLog.println("LASToOneFile0Action::process04 null lasData");
				return;
			}
			LASPoint[] lasPoint = lasData.getLasPoint();
			if (lasPoint == null) {
				ErrorLog.println("LASToOneFile0Action::process04 null lasPoint for " + files[i].getAbsolutePath());
				return;
			}
			landReport.report(Reportable.REPORT, "ポイント数=" + Fmt.insertComma(lasPoint.length));
			
			// Only the first file's header is kept. With files of 3 and 5 points, 8 points are
			// written under file one's header.
			if (lasHeaderOpen == null) lasHeaderOpen = lasData.getLasHeader();
			for (int j = 0; j < lasPoint.length; j++) {
				arrayList.add(lasPoint[j]);
			}
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}
		LASPoint[] lasPoint = LASPointUtil.systemArraycopy(arrayList); 
		if (lasPoint == null) {
			ErrorLog.println("LASToOneFile0Action::process04 null lasPoint");
			return;
		}
		
		// 書き込み
		if (lasHeaderOpen == null) {
			ErrorLog.println("LASToOneFile0Action::process04 lasHeaderOpen is null");
			return;
		}
		if (file != null) {
			// 生成時のソフト(GeneratingSoftware)変更の有無
			byte[] generationSoftware = null;
	        // When the "original string" radio button is chosen, the first header's
	        // generation-software bytes are passed on; otherwise null is passed.
	        if (lasToOneFile0Dialog.isGenerationSoftwareOpen()) {
				generationSoftware = lasHeaderOpen.getGenerationSoftware0(); // バイト配列
	        }

	        // Variable Length Records (VLRs)
	        long numberOfVariableLengthRecords = 0;
	        byte[] valiableLengthRecord = null;
	        // With the checkbox off, a count of 0 and null bytes are passed, so no VLRs are
	        // copied.
	        if (lasToOneFile0Dialog.isVariableLengthRecords()) {
	        	numberOfVariableLengthRecords = lasHeaderOpen.getNumberOfVariableLengthRecords();
	        	valiableLengthRecord = lasHeaderOpen.getValiableLengthRecord();
	        }
	        
	        // Point Data Format ID
	        int pointDataFormatID = lasHeaderOpen.getPointDataFormatID1(); // FormatID1を使う
	        LASWriter lasWriter = new LASWriter();
	        measureString1 = "保存 " + file.getAbsolutePath();
			// The writer also receives hasLicense and this action. measureString1 is set just
			// before the call so that it names the file being saved.
			int r = lasWriter.saveLasFile1(lasHeaderOpen, lasPoint, generationSoftware, numberOfVariableLengthRecords, pointDataFormatID, valiableLengthRecord, file, hasLicense, this);
			// The save is reported only for a positive return value.
			if (r > 0) landReport.reportSave(file, "ポイント数=" + Fmt.insertComma(lasPoint.length));
		}
	}

}
