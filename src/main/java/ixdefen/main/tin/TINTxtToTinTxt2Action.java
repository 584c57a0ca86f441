/*
 * Splits a folder of TIN text files into one TIN text file per map sheet that holds triangles, and
 * can also write a KML index of the written files. The dialog supplies the input and output
 * folders, the plane rectangular coordinate system number, the map level and the KML path.
 * process00 runs process01, which checks the folders, and then process02, which lists the input
 * .txt files. A first pass (process10 and process11) reads each file only to record its triangle
 * count and bounding box, and process20 then asks SheetUtil for the sheets that cover the union of
 * those boxes. For each sheet, process21 rereads only the files whose boxes overlap that sheet,
 * clips the merged triangles to it and writes them, passing on the license flag set by
 * processCheckLicense.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)からTIN(.txt)(図郭別)へ変換
 */
public class TINTxtToTinTxt2Action extends WelraTroAction
{
	/**	シリアルバージョンID	*/
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Passed to the base class as the menu name and reused as the dialog title and the
	 * confirmation title.
	 */
	private static final String MENU_NAME = "TIN(.txt)から" + "TIN(.txt)(図郭別)";


	/**
	 * Created on first use and kept, so later runs reuse it and only re-initialize it. The
	 * processing methods read every setting from it.
	 */
	private TINTxtToTinTxt2Dialog	tinTxtToTinTxt2Dialog;

	
	//----------------------------------------------------------------
	
	public TINTxtToTinTxt2Action(boolean isBatch, AppMediator appMediator) {
		super(MENU_NAME, isBatch, appMediator);
	}
	
	//----------------------------------------------------------------
	
	private void processCheckLicense() {
		// Either check can set hasLicense. Nothing here clears it, so a true value from an earlier
		// call stays true.
		if (OptOpt.option_hokkai_jp_20181222()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}
	
	//----------------------------------------------------------------
	
	@Override
	public boolean processDialog() {
		// Without a license the user may still continue past a confirmation, which warns that only
		// part of the data is saved. Declining returns false, so nothing is processed.
		processCheckLicense();
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		
		String claName = Util.getClassName();
		
		LandFrame frame = appMediator.getLandFrame();
		
		// The first call builds, sizes and centres the dialog. Later calls only re-initialize it,
		// so its earlier layout is kept.
		if (tinTxtToTinTxt2Dialog == null) {
			tinTxtToTinTxt2Dialog = new TINTxtToTinTxt2Dialog(MENU_NAME, claName, null, appMediator);
			tinTxtToTinTxt2Dialog.initialize();
			tinTxtToTinTxt2Dialog.pack();
			tinTxtToTinTxt2Dialog.setLocationToCenter(frame);
		}
		else {
			tinTxtToTinTxt2Dialog.initialize();
		}
		tinTxtToTinTxt2Dialog.setVisible(true);
		// Closing the dialog without OK returns false, so the caller skips processing.
		if (!tinTxtToTinTxt2Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Batch variant that prepares the dialog from the batch file without showing it and without
	 * asking about the license. An unlicensed run therefore continues, and process01 only logs a
	 * warning.
	 */
	public void processDialogForBatch(File fileBatch, Reportable landReport) {
		processCheckLicense();
		
		String claName = Util.getClassName();
		
		LandFrame frame = appMediator.getLandFrame();
		
		if (tinTxtToTinTxt2Dialog == null) {
			tinTxtToTinTxt2Dialog = new TINTxtToTinTxt2Dialog(menuName, claName, fileBatch, appMediator);
			tinTxtToTinTxt2Dialog.initialize();
			tinTxtToTinTxt2Dialog.pack();
			tinTxtToTinTxt2Dialog.setLocationToCenter(frame);
		}
		else {
			// An existing dialog is first refreshed from the batch file and then re-initialized.
			tinTxtToTinTxt2Dialog.updateIni(true, fileBatch);
			tinTxtToTinTxt2Dialog.initialize();
		}
	}
	
	//----------------------------------------------------------------
	
	@Override
	public boolean process00(CheckInfo checkInfoOpen, CheckInfo checkInfoSave, Rect3d rect3dWhole) {
		// Always returns true; any problems are written to landReport instead.
		process01(checkInfoOpen, checkInfoSave, rect3dWhole);
		
		return true;
	}
	
	private void process01(CheckInfo checkInfoOpen, CheckInfo checkInfoSave, Rect3d rect3dWhole) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		// 入力フォルダ
		String openText = tinTxtToTinTxt2Dialog.getOpenTxt();
		// An empty or missing folder path stops the run before any file is read, and the tolerance
		// reset below is then skipped as well.
		if (openText == null || openText.length() == 0) {
			landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
			return;
		}

		File folderOpen = new File(openText);
		if (! folderOpen.exists()) {
			landReport.report(Reportable.WARNING, "入力フォルダ[" + openText + "]がありません");
			return;
		}
		
		// 出力フォルダ
		String saveText = tinTxtToTinTxt2Dialog.getSaveTxt();
		if (saveText == null || saveText.length() == 0) {
			landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
			return;
		}

		File folderSave = new File(saveText);
		if (! folderSave.exists()) {
			landReport.report(Reportable.WARNING, "出力フォルダ[" + folderSave + "]がありません");
			return;
		}
		
		//--------------------
		
		landReport.report(Reportable.REPORT, "入力フォルダ " + folderOpen.getAbsolutePath());
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + tinTxtToTinTxt2Dialog.getCoordSystemNumber());
		if (tinTxtToTinTxt2Dialog.isMapLevel2500Four()) {
			landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割");
		}
		else {
			landReport.report(Reportable.REPORT, "地図情報レベル = " + tinTxtToTinTxt2Dialog.getMapLevel());
		}
		landReport.report(Reportable.REPORT, "出力フォルダ " + folderSave.getAbsolutePath());
		
		// Early returns inside process02 still come back here, so the tolerance reset below runs
		// after them.
		process02(folderOpen, folderSave, checkInfoOpen, checkInfoSave, rect3dWhole);

		// 許容値を元に戻す
		Geom2d.setMapToleranceDefault();

		appMediator.showReportLastRow();
	}
	
	private void process02(File folderOpen, File folderSave, CheckInfo checkInfoOpen, CheckInfo checkInfoSave, Rect3d rect3dWhole) {
		// A null result means there are no .txt files, so only a warning is logged.
		File[] fileTinTxtArray	= TXTFileUtil.listupTxtFiles(folderOpen, landReport);
		if (fileTinTxtArray == null) {
			landReport.report(Reportable.WARNING, folderOpen.getAbsolutePath() + "に.txtがありません");
			return;
		}

		// Null means the run was cancelled or no file could be read, and no sheet is written.
		DataSetOpen[] dataSetOpenArray = process10(fileTinTxtArray, checkInfoOpen, rect3dWhole);
		if (dataSetOpenArray == null) {
			return;
		}
		
		process20(dataSetOpenArray, folderSave, checkInfoOpen, checkInfoSave);
	}
	
	/**
	 * @return
	 * キャンセルしたとき、または読み込めたTINが無いときはnull
	 */
	private DataSetOpen[] process10(File[] fileTinTxtArray, CheckInfo checkInfoTin, Rect3d rect3dWhole) {
		
		// Numbering of the open-check entries restarts at 1 on each run.
		consecutiveChecked	= 0;
		ArrayList dataSetOpenList = new ArrayList(fileTinTxtArray.length);
		
		measureString0 = "TINの範囲を取得";
		measureCountAll = fileTinTxtArray.length;
		
		for (int ii = 0; ii < fileTinTxtArray.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + fileTinTxtArray.length + " " + fileTinTxtArray[ii].getName();
			
			DataSetOpen dataSetOpen = process11(fileTinTxtArray[ii], checkInfoTin, rect3dWhole);
			// A cancel ends the pass at once, so no sheet is processed.
			if (measureCanceled) {
				return null;
			}
			
			// Unreadable files are skipped, and the remaining ones still count.
			if (dataSetOpen != null) {
				dataSetOpenList.add(dataSetOpen);
			}
		}
		
		measureString0 = null;
		measureString1 = null;
		
		if (dataSetOpenList.isEmpty()) {
			return null;
		}
		
		Object[] dataSetOpenArrayObject = dataSetOpenList.toArray();
		DataSetOpen[] dataSetOpenArray = new DataSetOpen[dataSetOpenArrayObject.length];
		System.arraycopy(dataSetOpenArrayObject, 0, dataSetOpenArray, 0, dataSetOpenArrayObject.length);
		
		// レポート出力
		landReport.report(Reportable.REPORT, "入力のTIN(.txt)のファイル数 = " + dataSetOpenArray.length);
		
		// For example, two files with 1,200 and 800 triangles report 2,000.
		int totalTriangle = 0;
		for (int ii = 0; ii < dataSetOpenArray.length; ii++) {
			totalTriangle += dataSetOpenArray[ii].countTriangle;
		}
		landReport.report(Reportable.REPORT, "三角ポリゴンの総数 = " + Fmt.insertComma(totalTriangle));
		
		appMediator.showReportLastRow();
		
		return dataSetOpenArray;
	}
	
	private DataSetOpen process11(File fileTIN, CheckInfo checkInfoTIN, Rect3d rect3dWhole) {

		// The triangles are read only to get their count and box and are dropped on return.
		// process21 reads the file again for each sheet.
		TriPoint[] triPointArray = TINTxtReader.createTriPointArray(fileTIN, landReport, true);
		if (triPointArray == null) {
			return null;
		}
		
		Rect3d rect3dTriangle = new Rect3d();
		rect3dTriangle.expand(triPointArray);
		
		consecutiveChecked++;
		Polyline3d box = rect3dTriangle.createPolyline3dBox1();
		Point3d point = rect3dTriangle.createPoint3d();
		String openPrefix = "開く" + " " + fileTIN.getAbsolutePath();
		String openText = openPrefix + " 三角ポリゴン数=" + Fmt.insertComma(triPointArray.length);
		checkInfoTIN.addInfo(consecutiveChecked, openText, box, point, box);

		// This grows the caller's overall box. process20 does not use it and builds its own box
		// from the data sets.
		rect3dWhole.expand(rect3dTriangle);
		
		return new DataSetOpen(fileTIN, triPointArray.length, rect3dTriangle);
	}
	
	private void process20(DataSetOpen[] dataSetOpenArray, File folderSave, CheckInfo checkInfoOpen, CheckInfo checkInfoSave) {
		// A local box that shadows the parameter name, built only from the files read
		// successfully.
		Rect3d rect3dWhole = new Rect3d();
		
		for (int ii = 0; ii < dataSetOpenArray.length; ii++) {
			rect3dWhole.expand(dataSetOpenArray[ii].rect3dTriangle);
		}

		//--------------------
		
		int coordSystemNumber	= tinTxtToTinTxt2Dialog.getCoordSystemNumber();
		int mapLevel			= tinTxtToTinTxt2Dialog.getMapLevel();
		boolean mapLevel2500Four= tinTxtToTinTxt2Dialog.isMapLevel2500Four();
		boolean policyParsecCut = false;
		
		ArrayList sheetNameArrayList = new ArrayList(10);
		ArrayList sheetRectArrayList = new ArrayList(10);
		
		// Fills the two lists in parallel, so name i matches rectangle i, and returns the sheet
		// count. Zero means no sheet covers the box; that case is logged and nothing is written.
		int countSheet = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel, mapLevel2500Four, policyParsecCut,
				rect3dWhole.minX, rect3dWhole.minY, rect3dWhole.maxX, rect3dWhole.maxY, sheetNameArrayList, sheetRectArrayList, landReport);
		
		Chk.wrt("TINTxtToTinTxt2Action::process20 countSheet=" + countSheet);
		
		if (countSheet == 0) {
			ErrorLog.println("TINTxtToTinTxt2Action::process20 fail rect3dWhole " + rect3dWhole);

			return;
		}
		
		//--------------------
		
		ArrayList dataSetSaveList = new ArrayList();
		// confirmTin counts only confirmed writes, and consecutiveConfirm numbers their save-check
		// entries from 1.
		int confirmTin = 0;
		consecutiveConfirm	= 0;
		measureCountAll	= sheetNameArrayList.size();
		for (int ii = 0; ii < countSheet; ii++) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / " + countSheet + " " + ((String)sheetNameArrayList.get(ii));
			
			boolean ok = process21(dataSetOpenArray, ((String)sheetNameArrayList.get(ii)), ((Rect2d)sheetRectArrayList.get(ii)), folderSave, dataSetSaveList, checkInfoSave);
			if (ok) {
				confirmTin++;
			}
			// Cancel is checked after each sheet, so the current sheet finishes first. A cancel
			// skips the summary and the KML.
			if (measureCanceled) {
				return;
			}
		}
		
		// レポート出力
		landReport.report(Reportable.REPORT, "保存したTIN(.txt)ファイル数 = " + Fmt.insertComma(confirmTin));
		
		// 出力KML
		if (dataSetSaveList.isEmpty()) {
			return;
		}
		
		Object[] dataSetSaveArrayObject = dataSetSaveList.toArray();
		DataSetSave[] dataSetSaveArray = new DataSetSave[dataSetSaveArrayObject.length];
		System.arraycopy(dataSetSaveArrayObject, 0, dataSetSaveArray, 0, dataSetSaveArrayObject.length);

		// Sorting by file name puts the KML entries in sheet-name order.
		Arrays.sort(dataSetSaveArray);
		
		processSaveKml(dataSetSaveArray);
	}
	
	private boolean process21(DataSetOpen[] dataSetOpenArray, String sheetName, Rect2d rect2dSheet, File folderSave, ArrayList dataSetSaveList, CheckInfo checkInfoSave) {
		
		// Presized for a million entries so that large merges regrow less often.
		ArrayList triPointAllList = new ArrayList(1000000);
		
		for (int ii = 0; ii < dataSetOpenArray.length; ii++) {
			// Files whose 2D box misses the sheet are never read. For example, a file spanning X 0
			// to 100 is skipped for a sheet spanning X 200 to 300.
			if (! dataSetOpenArray[ii].rect2dTriangle.isIntersect(rect2dSheet)) {
				continue;
			}
			
			// A file that overlaps several sheets is read once for each of them.
			TriPoint[] triPointArray = TINTxtReader.createTriPointArray(dataSetOpenArray[ii].fileOpenTxt, landReport, true);
			if (triPointArray == null) {
				continue;
			}
			
			for (int jj = 0; jj < triPointArray.length; jj++) {
				triPointAllList.add(triPointArray[jj]);
			}
		}

		if (triPointAllList.isEmpty()) {
			return false;
		}
		
		TriPoint[] all = TriPointUtil.systemArraycopy(triPointAllList);
		Chk.wrt("TINTxtToTinTxt2Action::process21 triPoint.length = " + Fmt.insertComma(all.length));
		
		//--------------------
		
		TriPoint[] clipped = TINUtil.getClippedTriPoint(all, rect2dSheet.minX, rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.maxY, null);
		// Null means no triangle remains inside the sheet, so no file is written for it.
		if (clipped == null) {
			return false;
		}
		
		//--------------------
		
		File fileSaveTxt = new File(folderSave, sheetName + ".txt");
		boolean confirm = TINTxtWriterUtil.saveTinTxt(clipped, fileSaveTxt, hasLicense, landReport);

		Rect3d rect3dTriangle = new Rect3d();
		rect3dTriangle.expand(clipped);
		// The entry is added even when the write is not confirmed, so the KML lists every clipped
		// sheet. The count and the save check take only the confirmed ones.
		dataSetSaveList.add(new DataSetSave(fileSaveTxt, clipped.length, rect3dTriangle));
		
		if (confirm) {
			Polyline3d box = rect3dTriangle.createPolyline3dBox1();
			Point3d point = rect3dTriangle.createPoint3d();
			String savePrefix = "保存" + " " + fileSaveTxt.getAbsolutePath();
			String saveText = savePrefix + " 三角ポリゴン数=" + Fmt.insertComma(clipped.length);
			consecutiveConfirm++;
			checkInfoSave.addInfo(consecutiveConfirm, saveText, box, point, box);
		}
		
		appMediator.showReportLastRow();
		
		// True only when the writer confirmed the save, which is what process20 counts.
		return confirm;
	}
	
	private void processSaveKml(DataSetSave[] dataSetSaveArray) {
		// An empty KML path means no KML is written.
		String saveKmlText = tinTxtToTinTxt2Dialog.getSaveKml();
		if (saveKmlText == null || saveKmlText.length() == 0) {
			return;
		}
		
		// Any other extension gets .kml appended. For example, "index" becomes "index.kml", while
		// "index.kmz" is kept as it is.
		if (! StringUtil.isSameExtension(saveKmlText, "kml") &&
			! StringUtil.isSameExtension(saveKmlText, "kmz"))
		{
			saveKmlText = saveKmlText + ".kml";
		}
		
		String[] fileNameArray = new String[dataSetSaveArray.length];
		Rect3d[] rect3dArray = new Rect3d[dataSetSaveArray.length];
		for (int ii = 0; ii < dataSetSaveArray.length; ii++) {
			fileNameArray[ii] = dataSetSaveArray[ii].fileSaveTxt.getName();
			rect3dArray[ii] = dataSetSaveArray[ii].rect3dTriangle;
		}
		
		File fileSaveKml = new File(saveKmlText);
		// Passes only file names, not full paths, with each box at the same index as its name.
		KMLSaveUtil.saveKmlFile(fileNameArray, rect3dArray, tinTxtToTinTxt2Dialog.getCoordSystemNumber(), fileSaveKml, landReport);
	}
	
	//----------------------------------------------------------------

	private class DataSetOpen implements Comparable
	{
		/**
		 * Input file, read in the first pass and read again by process21 for each overlapping
		 * sheet.
		 */
		File fileOpenTxt;
		int countTriangle;
		Rect3d rect3dTriangle;
		/**
		 * 2D footprint of rect3dTriangle, used for the cheap sheet-overlap test before a file is
		 * reread.
		 */
		Rect2d	rect2dTriangle;

		DataSetOpen(File fileOpenTxt, int countTriangle, Rect3d rect3dTriangle) {
			this.fileOpenTxt	= fileOpenTxt;
			this.countTriangle	= countTriangle;
			this.rect3dTriangle	= rect3dTriangle;
			
			rect2dTriangle = new Rect2d(rect3dTriangle.minX, rect3dTriangle.minY, rect3dTriangle.maxX, rect3dTriangle.maxY);
		}
		
		/**
		 * Orders by file name alone, so files with the same name in different folders compare
		 * equal.
		 */
		public int compareTo(Object obj) {
			DataSetOpen dataSetOpen = (DataSetOpen)obj;
			return fileOpenTxt.getName().compareTo(dataSetOpen.fileOpenTxt.getName());
		}
	}
	
	private class DataSetSave implements Comparable
	{
		/**
		 * The sheet file that was written, or attempted if the write was not confirmed.
		 */
		File fileSaveTxt;
		int countTriangle;
		Rect3d rect3dTriangle;
		Rect2d	rect2dTriangle;
		
		DataSetSave(File fileSaveTxt, int countTriangle, Rect3d rect3dTriangle) {
			this.fileSaveTxt	= fileSaveTxt;
			this.countTriangle	= countTriangle;
			this.rect3dTriangle	= rect3dTriangle;
			
			rect2dTriangle = new Rect2d(rect3dTriangle.minX, rect3dTriangle.minY, rect3dTriangle.maxX, rect3dTriangle.maxY);
		}
		
		/**
		 * Orders by file name, which sets the KML entry order after Arrays.sort.
		 */
		public int compareTo(Object obj) {
			DataSetSave dataSetSave = (DataSetSave)obj;
			return fileSaveTxt.getName().compareTo(dataSetSave.fileSaveTxt.getName());
		}
	}
	
}
