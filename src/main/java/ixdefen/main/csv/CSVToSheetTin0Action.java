/*
 * Builds per-map-sheet TIN (triangulated surface) files from point files in two passes. The first
 * pass reads every input file once. It records each file's 3D envelope and, for each point, the
 * map sheet the point falls on, counting points per sheet in a map keyed by sheet name. The second
 * pass walks the sheets in name order and rereads only the files whose envelope meets the sheet
 * grown by the offset. It collects those points, triangulates them, trims and selects the sheet's
 * triangles, and writes TXT, shapefile and DXF outputs. The field dataSetSaveDestination decides
 * which pass addPoint serves, and the run ends with sheet outlines written to shapefile, DXF and
 * KML plus one confirmation entry per sheet.
 */
package ixdefen.main.csv;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Serves as the point sink for the point reader through addPoint. All settings are read from the
 * dialog field, so processDialog or processDialogForBatch must run before process01.
 */
public class CSVToSheetTin0Action extends WelraTroAction implements PointProcessable {
	private static final	long		serialVersionUID	= 1L;
	private static final	String		MENU_NAME			= "CSVから図郭別TIN作成";
	/**
	 * Built on first use and then reused; initialize() is called again on each reuse so the
	 * settings are refreshed.
	 */
	private CSVToSheetTin0Dialog CSVToSheetTin0Dialog;
	private static final	String		FILED_NAME_ANGLE	= "傾斜角";
	private static final	String		FIELD_NAME_SHEET	= "図郭";
	private static final	String		FIELD_NAME_COUNT	= "ポイント数";

	private static final	int			DECIMAL_PLACE_3		= 3;
	/**
	 * Non-null only while processOpen10 reads a file in the first pass; addPoint grows this data
	 * set's envelope with every point.
	 */
	private	DataSetOpen				dataSetOpenDestination	= null;
	/**
	 * Null during the first pass and set to the current sheet during the second pass; addPoint
	 * chooses its routing by this value.
	 */
	private	DataSetSave				dataSetSaveDestination= null;
	/**
	 * Maps sheet name to DataSetSave. It is filled during the first pass and released once the
	 * sheets have been copied into a sorted array.
	 */
	private	HashMap					hashMapDataSetSave;

	//--------------------------------------
	public CSVToSheetTin0Action (boolean runBatch, AppMediator appMediator) {
		super (MENU_NAME, runBatch, appMediator);
	}
	//--------------------------------------
	private void processCheckLicense () {
		if (OptOpt.option_fukken_co_jp_20161212())
			hasLicense = true;
		if (OptOpt.option_visual_systems_20170209())
			hasLicense = true;
		if (OptOpt.option_wakuni_com_20181111())
			hasLicense = true;
		if (OptOpt.optionAerotech())
			hasLicense = true;
		if (OptOpt.option_tamaas_20190710())
			hasLicense = true;
		if (OptOpt.option_nakano_gijyutsu_co_jp_20161116())
			hasLicense = true;
		if (OptOpt.option_hokkai_jp_20181222())
			hasLicense = true;
		if (OptOpt.option_dme_co_jp_20240718())
			hasLicense = true;
		if (OptOpt.option_insiek_co_jp_20250228())
			hasLicense = true;
		if (OptOpt.option_teikoku_eng_co_jp_20250516())
			hasLicense = true;
		//----standard
		if (AppOpt.isLicenseOK())
			hasLicense = true;
	}
	//--------------------------------------
	public boolean processDialog() {
		// An unlicensed run continues only if the user accepts that just part of the data will be
		// saved; every writer later receives limitRecord true in that case.
		processCheckLicense();
		if (!hasLicense) {
			// CSVから図郭別TIN作成
			// ライセンスが設定されていないので、一部のデータしか保存しません
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
				return false;
		}
		//----
		String				classNameAction;
		classNameAction	= Util.getClassName();
		Chk.wrt("CSVToSheetTin0Action::processDialog classNameAction=["+classNameAction+"」");
		LandFrame	landFrame;
		landFrame	= appMediator.getLandFrame();
		// The dialog is created, packed and centred only on the first call; later calls only
		// reinitialize it.
		if (CSVToSheetTin0Dialog == null) {
			CSVToSheetTin0Dialog	= new CSVToSheetTin0Dialog(MENU_NAME, classNameAction, null, appMediator);
			CSVToSheetTin0Dialog.initialize();
			CSVToSheetTin0Dialog.pack();
			CSVToSheetTin0Dialog.setLocationToCenter(landFrame);
		}
		else {
			CSVToSheetTin0Dialog.initialize();
		}
		CSVToSheetTin0Dialog.setVisible(true);
		//----
		if (!CSVToSheetTin0Dialog.isOK())
			return false;
		//----
		return true;
	}
	//--------------------------------------
	public void processDialogForBatch (File arg, Reportable landReport) {
		// Performs the same license and dialog setup as processDialog, but the dialog is never
		// shown or confirmed. The file argument goes to the new dialog, or on reuse is loaded
		// through updateIni before initialize.
		processCheckLicense();
		//----
		String	classNameAction;
		classNameAction	= Util.getClassName();
		//----
		LandFrame	landFrame;
		landFrame	= appMediator.getLandFrame();
		if (CSVToSheetTin0Dialog == null) {
			CSVToSheetTin0Dialog	= new CSVToSheetTin0Dialog(MENU_NAME, classNameAction, arg, appMediator);
			CSVToSheetTin0Dialog.initialize();
			CSVToSheetTin0Dialog.pack();
			CSVToSheetTin0Dialog.setLocationToCenter(landFrame);
		}
		else {
			CSVToSheetTin0Dialog.updateIni(true, arg);
			CSVToSheetTin0Dialog.initialize();
		}
	}
	//--------------------------------------
	public boolean process00 (CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect3d) {
		//----
		process01(checkInfo, checkInfoConfirm, rect3d);
		//----
		return true;
	}
	//--------------------------------------
	public void process01 (CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect3d) {
		//----
		if (!hasLicense) {
			// A missing license is only reported here; the record limit itself is applied by the
			// writers through limitRecord.
			landReport.report(Reportable.WARNING, menuName+" - ライセンスが設定されていません");
		}
		//----
		dataSetOpenDestination	= null;
		dataSetSaveDestination	= null;
		//----
		landReport.report(Reportable.REPORT, " 図郭別に保存するファイルの地図情報レベル = "+CSVToSheetTin0Dialog.getMapLevel());
		//----
		boolean		sheetClipTrue;
		boolean		sheetClipFalse;
		sheetClipTrue	= CSVToSheetTin0Dialog.isSheetClipTrue();
		sheetClipFalse	= CSVToSheetTin0Dialog.isSheetClipFalse();
		landReport.report(Reportable.REPORT, "図郭線で三角形を分割する = "+sheetClipTrue);
		landReport.report(Reportable.REPORT, "三角形の重心で図郭を決める = "+sheetClipFalse);
		//----
		landReport.report(Reportable.REPORT, " 図郭線からのオフセット（メートル） = "+CSVToSheetTin0Dialog.getOffsetDistance());
		//----
		if (CSVToSheetTin0Dialog.isMaxSideLength()) {
			landReport.report(Reportable.REPORT, " 三角ポリゴンの最大辺長を指定する = ON");
			landReport.report(Reportable.REPORT, " 最大辺長 = "+CSVToSheetTin0Dialog.getMaxSideLength());
		}
		else {
			landReport.report(Reportable.REPORT, " 三角ポリゴンの最大辺長を指定する = OFF");
		}
		//----
		hashMapDataSetSave	= new HashMap();
		//----
		measureString0	= "ポイントデータの範囲等の情報収集";
		dataSetSaveDestination = null;
		DataSetOpen[]	dataSetOpens;
		// First pass. The map stays empty when process10 stops with a warning or when no point
		// could be placed on a sheet, and the run then ends without output.
		dataSetOpens	= process10(checkInfo, checkInfoConfirm, rect3d);
		//----
		System.gc();
		//----
		//--------------------
		//  空チェック
		//--------------------
		if (hashMapDataSetSave.isEmpty())
			return;
		//--------------------
		//  オブジェクト、ソート
		//--------------------
		Object[]		objects;
		DataSetSave[]	dataSetSaves;
		objects			= hashMapDataSetSave.values().toArray();
		dataSetSaves	= new DataSetSave[objects.length];
		System.arraycopy(objects, 0, dataSetSaves, 0, objects.length);
		// Sorting by sheet name fixes the order of progress text and output. The map is released
		// next because no more first-pass points will arrive.
		Arrays.sort(dataSetSaves);
		//--------------------
		//  マップ、開放
		//--------------------
		hashMapDataSetSave	= null;
		//--------------------
		//  合計、レポート
		//--------------------
		int	countTotal;
		countTotal	= 0;
		for (int cc=0; cc<dataSetSaves.length; cc++) {
			countTotal	+= dataSetSaves[cc].countPointIn;
		}
		landReport.report(Reportable.REPORT, "全点数 = "+Fmt.insertComma(countTotal));
		landReport.report(Reportable.REPORT, "図郭数 = "+dataSetSaves.length);
		// Uses integer division: 10,000 points over 3 sheets reports 3,333. dataSetSaves is
		// non-empty here, so no division by zero occurs.
		landReport.report(Reportable.REPORT, "図郭当たりの平均点数 = "+Fmt.insertComma(countTotal/dataSetSaves.length));
		appMediator.showReportLastRow();
		//--------------------
		//  保存フォルダー、指定
		//--------------------
		File			folderFileTxt;
		File			folderFileShp;
		File			folderFileDxf;
		String			folderTxt;
		String			folderShp;
		String			folderDxf;
		folderFileTxt	= null;
		folderFileShp	= null;
		folderFileDxf	= null;
		//----
		folderTxt	= CSVToSheetTin0Dialog.getSaveTxt();
		// A null or blank folder setting leaves that File null, and process20 then skips that
		// output format for every sheet.
		if ((folderTxt != null) && (folderTxt.length() > 0))
			folderFileTxt	= new File(folderTxt);
		folderShp	= CSVToSheetTin0Dialog.getSaveShp();
		if ((folderShp != null) && (folderShp.length() > 0))
			folderFileShp	= new File(folderShp);
		folderDxf	= CSVToSheetTin0Dialog.getSaveDxf();
		if ((folderDxf != null) && (folderDxf.length() > 0))
			folderFileDxf	= new File(folderDxf);
		//--------------------
		//  保存、図郭別ファイル
		//--------------------
		for (int cc=0; cc<dataSetSaves.length; cc++) {
			// Progress text, for example "… 2 / 5 <sheet name>", is shown while each sheet is
			// processed.
			measureString0	= "図郭別ファイル保存 "+(cc+1)+" / "+dataSetSaves.length+" "+dataSetSaves[cc].sheetName;
			dataSetSaveDestination	= dataSetSaves[cc];
			process20(dataSetOpens, dataSetSaves[cc], folderFileTxt, folderFileShp, folderFileDxf, checkInfoConfirm);
			// A cancel stops after the current sheet and also skips the sheet outline outputs and
			// the confirmation entries.
			if (measureCanceled)
				break;
		}
		//----
		if (measureCanceled)
			return;
		//====================
		//  図郭、指定
		//====================
		//--------------------
		//  保存、図郭のshapefile
		//--------------------
		processSaveShpSheet(dataSetSaves);
		//--------------------
		//  保存、図郭のdxf
		//--------------------
		processSaveDxfSheet(dataSetSaves);
		//--------------------
		//  保存、図郭の境界のkml
		//--------------------
		processSaveKml(dataSetSaves);
		//--------------------
		//  確認
		//--------------------
		processConfirm0(dataSetSaves, checkInfoConfirm);
		//--------------------
		System.gc();
		appMediator.updateMemoryStatus();
	}
	//--------------------------------------
	public DataSetOpen[] process10 (CheckInfo checkInfo, CheckInfo checkInfoConfirm, Rect3d rect3d) {
		// Returns the input files that produced at least one point, sorted by file name, or null
		// after a warning. Each file read here also feeds addPoint in first-pass mode.
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = "+CSVToSheetTin0Dialog.getCoordSystemNumber());
		landReport.report(Reportable.REPORT, "地図情報レベル = "+CSVToSheetTin0Dialog.getMapLevel());
		//----
		ArrayList		arrayList;
		arrayList	= new ArrayList(100);
		//====================
		//  入力フォルダーが設定されていて、その中に点ファイルを読込する
		//====================
		if (!CSVToSheetTin0Dialog.isFileOrFolderFile()) {
			//--------------------
			//  入力フォルダーが設定されていて、その中に点ファイルを読込する
			//--------------------
			File	folderFileIn;
			String	folderIn;
			// In folder mode only the direct children of the folder whose extension matches the
			// chosen format are read; listFiles does not search subfolders.
			folderIn	= CSVToSheetTin0Dialog.getOpenCsv();
			if ((folderIn == null) ||	(folderIn.length() == 0)) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return null;
			}
			//----
			folderFileIn	= new File(folderIn);
			if (!folderFileIn.exists()) {
				appMediator.showWarningDialog("フォルダ["+folderIn+"]がありません");
				return null;
			}
			//----
			if (!folderFileIn.isDirectory()) {
				appMediator.showWarningDialog("フォルダ["+folderIn+"]はフォルダではありません");
				return null;
			}
			//----
			File[]	files;
			files	= folderFileIn.listFiles();
			if ((files == null) || (files.length == 0)) {
				appMediator.showWarningDialog("フォルダ["+folderIn+"]にファイルがありません");
				return null;
			}
			//----
			landReport.report(Reportable.REPORT, "入力フォルダ "+folderFileIn.getAbsolutePath());
			//----
			String	extNameIn;
			// Defaults to csv, and each later check overwrites the value. If several format flags
			// were true, the last one checked would win: xyz over dat over txt over csv.
			extNameIn	= "csv";
			if (CSVToSheetTin0Dialog.isFormatCsv())
				extNameIn	= "csv";
			if (CSVToSheetTin0Dialog.isFormatTxt())
				extNameIn	= "txt";
			if (CSVToSheetTin0Dialog.isFormatDat())
				extNameIn	= "dat";
			if (CSVToSheetTin0Dialog.isFormatXyz())
				extNameIn	= "xyz";
			//----
			ArrayList		arrayListIn;
			arrayListIn	= new ArrayList(files.length);
			for (int cc=0; cc<files.length; cc++) {
				if (StringUtil.isSameExtension(files[cc].getName(), extNameIn))
					arrayListIn.add(files[cc]);
			}
			//--------------------
			//  入力フォルダー内に点ファイルがない場合
			//--------------------
			if (arrayListIn.isEmpty()) {
				appMediator.showWarningDialog("フォルダ["+folderIn+"]には拡張子"+extNameIn+"のファイルがありません");
				return null;
			}
			//--------------------
			//  配列
			//--------------------
			Object[]	objects;
			File[]		filesIn;
			objects		= arrayListIn.toArray();
			filesIn		= new File[objects.length];
			System.arraycopy(objects, 0, filesIn, 0, objects.length);
			//--------------------
			//  複数ファイル読込
			//--------------------
			DataSetOpen	dataSetOpen;
			for (int cc=0; cc<filesIn.length; cc++) {
				// A file that yields no points comes back null and is left out of the result.
				dataSetOpen	= processOpen10(filesIn[cc], checkInfoConfirm, rect3d);
				if (dataSetOpen != null)
					arrayList.add(dataSetOpen);
			}
		}
		//====================
		//  入力ファイルが設定されていて、そのファイルを読込する
		//====================
		else {
			String	fileNameIn;
			// In single-file mode the same dialog field holds a file path instead of a folder
			// path.
			fileNameIn	= CSVToSheetTin0Dialog.getOpenCsv();
			if ((fileNameIn == null) || (fileNameIn.length() == 0)) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return null;
			}
			//----
			File		fileIn;
			fileIn	= new File(fileNameIn);
			if (!fileIn.exists()) {
				appMediator.showWarningDialog("ファイル["+fileNameIn+"]がありません");
				return null;
			}
			//----
			if (!fileIn.isFile()) {
				appMediator.showWarningDialog("ファイル["+fileNameIn+"]はファイルではありません");
				return null;
			}
			//--------------------
			//  単一ファイル読込
			//--------------------
			DataSetOpen	dataSetOpen;
			landReport.report(Reportable.REPORT, "入力ファイル "+fileIn.getAbsolutePath());
			dataSetOpen	= processOpen10(fileIn, checkInfoConfirm, rect3d);
			if (dataSetOpen != null)
				arrayList.add(dataSetOpen);
		}
		//====================
		if (arrayList.isEmpty())
			return null;
		//----
		Object[]		objects;
		DataSetOpen[]	dataSetOpens;
		objects			= arrayList.toArray();
		dataSetOpens	= new DataSetOpen[objects.length];
		System.arraycopy(objects, 0, dataSetOpens, 0, objects.length);
		// Sorting by file name makes the second pass reread the files in a fixed order.
		Arrays.sort(dataSetOpens);
		//----
		return dataSetOpens;
	}
	//--------------------------------------
	private void process20 (DataSetOpen[] dataSetOpens, DataSetSave dataSetSaves, File folderFileTxt, File folderFileShp, File folderFileDxf, CheckInfo checkInfoConfirm) {
		//--------------------
		//  サイズ、拡大
		//--------------------
		double		offset;
		offset	= CSVToSheetTin0Dialog.getOffsetDistance();
		Rect2d		rect2dOffset;
		// The sheet is grown by the offset on every side; for example, sheet x 0..1000 with offset
		// 50 becomes -50..1050. Only points inside this larger rectangle are collected.
		rect2dOffset	= new Rect2d(dataSetSaves.rect2dSheet.minX-offset, dataSetSaves.rect2dSheet.minY-offset, dataSetSaves.rect2dSheet.maxX+offset, dataSetSaves.rect2dSheet.maxY+offset);
		dataSetSaves.rect2dExpand	= rect2dOffset;
		//--------------------
		//  保存先、設定
		//--------------------
		dataSetSaveDestination	= dataSetSaves;
		//--------------------
		//  開きます、ポイントデータ
		//--------------------
		for (int cc=0; cc<dataSetOpens.length; cc++) {
			// Only files whose first-pass envelope meets the grown sheet in plan are reread. For
			// example, a file spanning x 2000..3000 is skipped for a sheet grown to -50..1050.
			if (dataSetOpens[cc].rect3dOpenTxt.isIntersect2D(rect2dOffset))
				processOpen20(dataSetOpens[cc].fileOpenTxt);
		}
		// The count is stored before any early return below, so the outline outputs still show the
		// collected point count for sheets that get no TIN. Clearing the destination returns
		// addPoint to first-pass routing.
		dataSetSaveDestination.countPoint3s	= dataSetSaveDestination.arrayListPoint3s.size();
		dataSetSaveDestination	= null;
		//--------------------
		Chk.wrt("CSVToSheetTin0Action::process20 "+dataSetSaves.sheetName+" "+Fmt.insertComma(dataSetSaves.arrayListPoint3s.size()));
		//--------------------
		if (dataSetSaves.arrayListPoint3s.isEmpty())
			return;
		//--------------------
		//  オブジェクト、配列
		//--------------------
		Object[]	objects;
		Point3s[]	point3ss;
		objects		= dataSetSaves.arrayListPoint3s.toArray();
		point3ss	= new Point3s[objects.length];
		// At least three points are needed to form a triangle, so sheets with fewer points write
		// nothing.
		System.arraycopy(objects, 0, point3ss, 0, objects.length);
		//--------------------
		//  空チェック
		//--------------------
		if (point3ss.length < 3)
			return;
		//----
		landReport.report(Reportable.REPORT, dataSetSaves.sheetName+" TIN作成に使うポイントの総数 = "+Fmt.insertComma(point3ss.length));
		appMediator.showReportLastRow();
		//--------------------
		//  ライン、境界線、なし
		//--------------------
		TriPointTile	triPointTile0;
		// Triangulates the collected points without hard break lines. Because the points come from
		// the grown rectangle, triangles along the sheet edge are built from neighbours beyond it,
		// not from the sheet's own points alone.
		triPointTile0	= TINUtil.createTriPointTile(	//  ライン、境界線、なし
													(Polyline3d[])null,	//  hard line
													(Point3d[])point3ss,	//  soft point
													false,
													false,
													(Component)null);
		if (triPointTile0 == null) {
			Chk.wrt("CSVToSheetTin0Action::process20 null triPointTile0");
			return;
		}
		//--------------------
		Chk.wrt("CSVToSheetTin0Action::process20 tri count = "+triPointTile0.size());
		//--------------------
		//  三角ポリゴン、削除、最大辺長
		//--------------------
		TriPointTile	triPointTile1;
		triPointTile1	= triPointTile0;
		// Long-edge removal runs only when the option is on and the length is positive; a zero or
		// negative length leaves the triangulation as it is.
		if (CSVToSheetTin0Dialog.isMaxSideLength()) {
			double		maxSideLength;
			maxSideLength	= CSVToSheetTin0Dialog.getMaxSideLength();
			if (maxSideLength > 0) {
				triPointTile1	= TriPointTileUtil.removeLongEdgeTriangle(triPointTile1, maxSideLength);
				if (triPointTile1 == null) {
					Chk.wrt("CSVToSheetTin0Action::process20 null triPointTile1");
					return;
				}
			}
		}
		//--------------------
		//  図郭、指定
		//--------------------
		TriPoint[]	triPoints;
		boolean		sheetClipTrue;
		// With clipping on, triangles are cut at the sheet border using RoundNumber(3,3,3).
		// Otherwise whole triangles are selected by getInsideOnSpecial against the sheet
		// rectangle.
		sheetClipTrue	= CSVToSheetTin0Dialog.isSheetClipTrue();
		CSVToSheetTin0Dialog.isSheetClipFalse();
		if (sheetClipTrue) {
			//----
			RoundNumber	roundNumber;
			roundNumber	= new RoundNumber(3,3,3);
			triPoints	= TINUtil.getClippedTriPoint(triPointTile1, dataSetSaves.rect2dSheet.minX, dataSetSaves.rect2dSheet.minY, dataSetSaves.rect2dSheet.maxX, dataSetSaves.rect2dSheet.maxY, roundNumber);
		}
		else {
			//----
			triPoints	= TriPointUtil.getInsideOnSpecial(triPointTile1.getTriPointArray(), dataSetSaves.rect2dSheet);
		}
		// When no triangle remains, only a warning is reported. Nothing is written for the sheet
		// and countTriPolygon stays 0.
		if (triPoints == null) {
			landReport.report(Reportable.WARNING, dataSetSaves.sheetName+"について、図郭内の三角ポリゴンはありません");
			//----
			return;
		}
		//----
		dataSetSaves.countTriPolygon	= triPoints.length;
		//----
		TriPointTile	triPointTile2;
		// The kept triangles are rebuilt into a new tile so that each writer sees only this
		// sheet's triangles.
		triPointTile2	= TriPointTileUtil.createTriPointTile(triPoints);
		//--------------------
		// TXT、保存
		//--------------------
		if (folderFileTxt != null) {
			// Each per-sheet file is named after the sheet inside the chosen folder, for example
			// <folder>/<sheet name>.txt.
			processSaveTxt(dataSetSaves, triPointTile2, folderFileTxt);
		}
		//--------------------
		// shapefile、保存
		//--------------------
		if (folderFileShp != null) {
			processSaveShp(dataSetSaves, triPointTile2, folderFileShp);
		}
		//--------------------
		// dxf、保存
		//--------------------
		if (folderFileDxf != null) {
			processSaveDxf(dataSetSaves, triPointTile2, folderFileDxf);
		}
		//--------------------
		dataSetSaves.arrayListPoint3s	= null;
		//--------------------
		System.gc();
		appMediator.showReportLastRow();
	}
	//--------------------------------------
	private DataSetOpen processOpen10 (File fileOpenTxt, CheckInfo checkInfoConfirm, Rect3d rect3d) {
		//----
		measureString1	= "リード "+fileOpenTxt.getAbsolutePath();
		//----
		int			coloumIndexX;
		int			coloumIndexY;
		int			coloumIndexZ;
		boolean		hasHeader;
		int			numberOfSkippLine;
		coloumIndexX		= CSVToSheetTin0Dialog.getColumnIndexMathX();
		coloumIndexY		= CSVToSheetTin0Dialog.getColumnIndexMathY();
		coloumIndexZ		= CSVToSheetTin0Dialog.getColumnIndexMathZ();
		hasHeader			= CSVToSheetTin0Dialog.hasHeader();
		// A header line means one line is skipped; otherwise no lines are skipped.
		numberOfSkippLine	= (hasHeader) ? 1 : 0;
		//----
		CSVToSheetTin0Action	pointProcessable;
		// The sink stays null unless the first pass is running. process01 clears
		// dataSetSaveDestination before process10, so on that path the reader feeds this object's
		// addPoint.
		pointProcessable	= null;
		//--------------------
		if (dataSetSaveDestination == null)
			pointProcessable	= this;
		//--------------------
		DataSetOpen	dataSetOpen;
		dataSetOpen	= new DataSetOpen(fileOpenTxt);
		// Must be set before reading because addPoint grows this envelope; it is cleared again
		// after the read.
		dataSetOpenDestination	= dataSetOpen;
		int			countPointIn;
		// The returned count decides the outcome: zero or less means the file is dropped from the
		// input list.
		countPointIn	= TXTReadPointUtil.readPointFileToPointProcessable(
															fileOpenTxt,
															coloumIndexX,
															coloumIndexY,
															coloumIndexZ,
															true,
															0,
															numberOfSkippLine,
															pointProcessable,
															this,
															landReport);
		dataSetOpenDestination	= null;
		//----
		if (countPointIn <= 0)
			return null;
		//----
		Chk.wrt("CSVToSheetTin0Action::processOpen10="+Fmt.insertComma(countPointIn));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		//----
		return dataSetOpen;
	}
	//--------------------------------------
	private void processOpen20 (File fileOpenTxt) {
		//----
		measureString1	= "リード "+fileOpenTxt.getAbsolutePath();
		//----
		int			coloumIndexX;
		int			coloumIndexY;
		int			coloumIndexZ;
		boolean		hasHeader;
		int			numberOfSkippLine;
		coloumIndexX		= CSVToSheetTin0Dialog.getColumnIndexMathX();
		coloumIndexY		= CSVToSheetTin0Dialog.getColumnIndexMathY();
		coloumIndexZ		= CSVToSheetTin0Dialog.getColumnIndexMathZ();
		hasHeader			= CSVToSheetTin0Dialog.hasHeader();
		numberOfSkippLine	= (hasHeader) ? 1 : 0;
		//----
		int			countPointIn;
		countPointIn	= TXTReadPointUtil.readPointFileToPointProcessable(
																	fileOpenTxt,
																	coloumIndexX,
																	coloumIndexY,
																	coloumIndexZ,
																	true,
																	0,
																	numberOfSkippLine,
																	this,
																	this,
																	landReport);
		//----
		if (countPointIn <= 0)
			return;
		//----
		Chk.wrt("CSVToSheetTin0Action::processOpen20="+Fmt.insertComma(countPointIn));
		appMediator.showReportLastRow();
		appMediator.updateMemoryStatus();
		//----
		return;
	}
	//--------------------------------------
	public void addPoint (Point3d point3d, Object description) {
		// Routing: in the first pass the file envelope grows and the point is counted for its
		// sheet; in the second pass the point may be added to the current sheet's list.
		if (dataSetSaveDestination == null) {
			//--------------------
			//  エンベロープ
			//--------------------
			dataSetOpenDestination.rect3dOpenTxt.expand(point3d);
			//--------------------
			//  保存マップ
			//--------------------
			processOpen11(point3d, (String)description);
		}
		else {
			//--------------------
			//  保存リスト
			//--------------------
			processOpen21(point3d, (String)description);
		}
	}
	//--------------------------------------
	private void processOpen11 (Point3d point3d, String description) {
		//----
		int		coordSysNumber;
		int		mapLevel;
		boolean	sheet2500Four;
		// Finds the sheet for one point from the coordinate system number, the map level and the
		// 2500 four-way split setting. The call fills rect2dSheet and returns the sheet name.
		coordSysNumber	= CSVToSheetTin0Dialog.getCoordSystemNumber();
		mapLevel		= CSVToSheetTin0Dialog.getMapLevel();
		sheet2500Four	= CSVToSheetTin0Dialog.isMapLevel2500Four();
		//--------------------
		//  地図情報レベルに応じた図郭を計算
		//--------------------
		String	sheetName;
		Rect2d	rect2dSheet;
		rect2dSheet	= new Rect2d();
		sheetName	= SheetUtil.calcSheetRectFromPoint(coordSysNumber, mapLevel, sheet2500Four, false, point3d.x, point3d.y, rect2dSheet, landReport);
		// With no sheet name the point is not counted for any sheet. The file envelope has already
		// been grown in addPoint.
		if (sheetName == null) {
			Chk.wrt("CSVToSheetTin0Action::process10 null stirng");
			return;
		}
		//--------------------
		//  マップ、DataSetSave
		//--------------------
		DataSetSave	dataSetSave;
		dataSetSave	= (DataSetSave)hashMapDataSetSave.get(sheetName);
		// A sheet seen for the first time keeps this call's rect2dSheet, and its point box starts
		// as the point itself rather than as an empty box.
		if (dataSetSave == null) {
			Rect3d	rect3dPoint;
			rect3dPoint	= new Rect3d(point3d.x, point3d.y, point3d.z, point3d.x, point3d.y, point3d.z);
			dataSetSave	= new DataSetSave(sheetName, rect2dSheet, rect3dPoint);
			hashMapDataSetSave.put(sheetName, dataSetSave);
		}
		//----
		dataSetSave.rect3dPoint.expand(point3d.x, point3d.y, point3d.z);
		// countPointIn is the first-pass count of points that fall on the sheet itself; process01
		// sums these counts for its totals.
		dataSetSave.countPointIn++;
		return;
	}
	//--------------------------------------
	private void processOpen21 (Point3d point3d, String description) {
		//--------------------
		//  範囲内
		//--------------------
		Rect2d	rect2dExpand;
		rect2dExpand	= dataSetSaveDestination.rect2dExpand;
		// Keeps only points inside the grown sheet. A file is reread in full whenever its envelope
		// touches the sheet, so points outside the rectangle are discarded here.
		if (rect2dExpand.isInsideOn(point3d.x, point3d.y, false)) {
			Point3s	point3s;
			point3s	= new Point3s(point3d.x, point3d.y, point3d.z, description);
			dataSetSaveDestination.arrayListPoint3s.add(point3s);
		}
		return;
	}
	//--------------------------------------
	private void processSaveShp (DataSetSave dataSetSaves, TriPointTile triPointTile2, File folderFileShp) {
		//----
		File		fileShp;
		// Writes one record per triangle, holding its slope angle in degrees with three decimals
		// in an 8-wide numeric field. The file is named after the sheet.
		fileShp	= new File(folderFileShp, dataSetSaves.sheetName+".shp");
		//--------------------
		//  メモリー、shapefileの作成
		//--------------------
		SHPData		shpData;
		String[]		fieldNames;
		char[]		fieldTypes;
		int[]			fieldLengths;
		int[]			fieldDecimals	= null;
		int[]			fieldOptions	= null;
		int[]			fieldFlags	= null;
		int		numberFields;
		numberFields	= 1;
		//----
		fieldNames		= new String[numberFields];
		fieldTypes		= new char[numberFields];
		fieldLengths	= new int[numberFields];
		int	index;
		index	= 0;
		//----
		fieldNames[	index]	= FILED_NAME_ANGLE;
		fieldTypes[	index]	= 'N';
		fieldLengths[index]	= 8;
		//----
		shpData		= new SHPData(
								15,
								fileShp.getName(),
								fileShp.getAbsolutePath(),
								fieldNames,
								fieldTypes,
								fieldLengths,
								fieldDecimals,
								fieldOptions,
								fieldFlags,
								landReport);
		shpData.setEditable();
		//--------------------
		//  シェープレコードの作成
		//--------------------
		TriPoint[]	triPoints;
		triPoints	= triPointTile2.getTriPointArray();
		for (int cc=0; cc<triPoints.length; cc++) {
			SHPRecord	shpRecord;
			shpRecord	= shpData.createNewRecord();
			//----
			shpRecord.setAttributeString(	FILED_NAME_ANGLE,	Fmt.fmt(triPoints[cc].getSlopeAngleDegree(), DECIMAL_PLACE_3));
			//----
			SHPPolyline	shpPolyline;
			Polyline3d	polyline3d;
			polyline3d	= triPoints[cc].createPolyline3d();
			// The vertex order is reversed before the ring is wrapped, the same step
			// processSaveShpSheet applies to sheet outlines.
			polyline3d.reverse();
			shpPolyline	= new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolyline);
			//----
			shpData.addRecord(shpRecord);
		}
		//--------------------
		//  shpデータをファイルに保存
		//--------------------
		boolean	limitRecord;
		limitRecord	= (!hasLicense);
		// When unlicensed, limitRecord is true and the writer applies its record limit.
		SHPWriteUtil.writeShpFile(shpData, fileShp, landReport, "三角ポリゴン数="+Fmt.insertComma(triPoints.length), limitRecord);
		return;
	}
	//--------------------------------------
	private void processSaveDxf (DataSetSave dataSetSaves, TriPointTile triPointTile2, File folderFileDxf) {
		//----
		File		fileDxf;
		// Same naming as the other writers: <folder>/<sheet name>.dxf.
		fileDxf	= new File(folderFileDxf, dataSetSaves.sheetName+".dxf");
		//--------------------
		//  メモリー、dxfファイルの作成
		//--------------------
		int			numberTriPolygon;
		numberTriPolygon	= triPointTile2.size();
		//----
		TINDxfWriter	tinDxfWriter;
		tinDxfWriter	= new TINDxfWriter(numberTriPolygon);
		// The writer is sized by the triangle count and is handed every triangle of the tile
		// before it writes.
		triPointTile2.sendTriPointToProcessable(tinDxfWriter);
		//----
		double[]	extent;
		extent	= null;
		//--------------------
		//  dxfデータをファイルに保存
		//--------------------
		boolean		isSuccess;
		boolean		limitRecord;
		limitRecord	= (!hasLicense);
		isSuccess	= tinDxfWriter.writeDxfFile(	fileDxf.getAbsolutePath(),
													1,
													true,
													extent,
													landReport,
													limitRecord);
		if (isSuccess) {
			// The save is reported only when the write succeeds.
			landReport.reportSave(fileDxf, "三角ポリゴン数="+Fmt.insertComma(numberTriPolygon));
		}
		return;
	}
	//--------------------------------------
	private void processSaveTxt (DataSetSave dataSetSaves, TriPointTile triPointTile2, File folderFileTxt) {
		//----
		File		fileTxt;
		fileTxt	= new File(folderFileTxt, dataSetSaves.sheetName+".txt");
		//--------------------
		//  メモリー、txtファイルの作成
		//--------------------
		int			numberTriPolygon;
		numberTriPolygon	= triPointTile2.size();
		//----
		ArrayList		arrayList;
		arrayList		= new ArrayList(numberTriPolygon);
		// Fills the list with the tile's triangles, which TINTxtWriter then writes.
		triPointTile2.referTriPoint(arrayList);
		//----
		TINTxtWriter	tinTxtWriter;
		tinTxtWriter	= new TINTxtWriter(arrayList);
		//--------------------
		//  txtデータをファイルに保存
		//--------------------
		boolean		isSuccess;
		boolean		limitRecord;
		limitRecord	= (!hasLicense);
		isSuccess	= tinTxtWriter.writeTxtFile(	fileTxt.getAbsolutePath(),
												true,
												false,
												landReport,
												limitRecord);
		if (isSuccess) {
			landReport.reportSave(fileTxt, "三角ポリゴン数="+Fmt.insertComma(numberTriPolygon));
		}
		return;
	}
	//--------------------------------------
	private void processSaveShpSheet (DataSetSave[] dataSetSaves) {
		//----
		String		fileNameShp;
		// Skipped when no sheet shapefile name is set. A name without .shp gets it appended; for
		// example "index" becomes "index.shp".
		fileNameShp	= CSVToSheetTin0Dialog.getSaveShpSheet();
		if ((fileNameShp == null) || (fileNameShp.length() == 0))
			return;
		//--------------------
		//  拡張子、補正
		//--------------------
		if (!StringUtil.isSameExtension(fileNameShp, "shp"))
			fileNameShp	= fileNameShp+".shp";
		//----
		File		fileShp;
		fileShp	= new File(fileNameShp);
		//--------------------
		//  メモリーの作成
		//--------------------
		SHPData		shpData;
		String[]		fieldNames;
		char[]		fieldTypes;
		int[]			fieldLengths;
		int[]			fieldDecimals;
		int[]			fieldOptions	= null;
		int[]			fieldFlags		= null;
		int		numberFields;
		numberFields	= 2;
		//----
		fieldNames		= new String[numberFields];
		fieldTypes		= new char[numberFields];
		fieldLengths	= new int[numberFields];
		fieldDecimals	= new int[numberFields];
		int	index;
		index	= 0;
		//----
		fieldNames[	index]	= FIELD_NAME_SHEET;
		fieldTypes[	index]	= 'C';
		// The text field width is the length of the first sheet name in sorted order.
		fieldLengths[index]	= dataSetSaves[0].sheetName.length();
		index++;
		//----
		fieldNames[	index]	= FIELD_NAME_COUNT;
		fieldTypes[	index]	= 'N';
		fieldLengths[index]	= 10;
		//----
		shpData		= new SHPData(
								5,
								fileShp.getName(),
								fileShp.getAbsolutePath(),
								fieldNames,
								fieldTypes,
								fieldLengths,
								fieldDecimals,
								fieldOptions,
								fieldFlags,
								landReport);
		shpData.setEditable();
		//--------------------
		//  シェープレコードの作成
		//--------------------
		for (int cc=0; cc<dataSetSaves.length; cc++) {
			SHPRecord	shpRecord;
			shpRecord	= shpData.createNewRecord();
			//----
			shpRecord.setAttributeString(	FIELD_NAME_SHEET,	dataSetSaves[cc].sheetName);
			// Writes countPoint3s, the number of points gathered inside the grown rectangle in the
			// second pass. It includes offset-zone points, so it can exceed countPointIn.
			shpRecord.setAttributeInt(		FIELD_NAME_COUNT,	dataSetSaves[cc].countPoint3s);
			//----
			SHPPolyline	shpPolyline;
			Polyline3d	polyline3d;
			Rect2d		rect2d;
			rect2d	= dataSetSaves[cc].rect2dSheet;
			//----
			polyline3d	= new Polyline3d(5);
			polyline3d.add(rect2d.minX, rect2d.minY, 0);
			polyline3d.add(rect2d.maxX, rect2d.minY, 0);
			polyline3d.add(rect2d.maxX, rect2d.maxY, 0);
			polyline3d.add(rect2d.minX, rect2d.maxY, 0);
			polyline3d.add(rect2d.minX, rect2d.minY, 0);
			polyline3d.reverse();
			shpPolyline	= new SHPPolyline(polyline3d, true, false, shpRecord);
			shpRecord.addElement(shpPolyline);
			//----
			shpData.addRecord(shpRecord);
		}
		//--------------------
		//  保存
		//--------------------
		boolean	limitRecord;
		limitRecord	= (!hasLicense);
		SHPWriteUtil.writeShpFile(shpData, fileShp, landReport, "図郭の数="+Fmt.insertComma(dataSetSaves.length), limitRecord);
		return;
	}
	//--------------------------------------
	private void processSaveDxfSheet (DataSetSave[] dataSetSaves) {
		//----
		String		fileNameDxf;
		// Skipped when no sheet DXF name is set; otherwise .dxf is appended when missing.
		fileNameDxf	= CSVToSheetTin0Dialog.getSaveDxfSheet();
		if ((fileNameDxf == null) || (fileNameDxf.length() == 0))
			return;
		//--------------------
		//  拡張子、補正
		//--------------------
		if (!StringUtil.isSameExtension(fileNameDxf, "dxf"))
			fileNameDxf	= fileNameDxf+".dxf";
		//----
		File		fileDxf;
		fileDxf	= new File(fileNameDxf);
		//--------------------
		//  メモリーの作成
		//--------------------
		Rect3d	rect3dTotal;
		// The union of all sheet point boxes is the extent given to DXFData.
		rect3dTotal	= new Rect3d();
		for (int cc=0; cc<dataSetSaves.length; cc++) {
			rect3dTotal.expand(dataSetSaves[cc].rect3dPoint);
		}
		//----
		DXFData		dxfData;
		dxfData	= new DXFData(	rect3dTotal,
								fileDxf.getName(),
								fileDxf.getAbsolutePath());
		//--------------------
		//  レイヤーの追加
		//--------------------
		for (int cc=0; cc<dataSetSaves.length; cc++) {
			// Each sheet gets its own layer named after the sheet, which holds its outline and its
			// label.
			dxfData.addLayer(	dataSetSaves[cc].sheetName,
								7,
								0);  //flag
		}
		//--------------------
		//  ポリライン、文字
		//--------------------
		//----
		DXFText		dxfText;
		Polyline3d	polyline3d;
		String		textLayer;
		//----
		double		mapNameTextHeight;
		double		textHeightActual;
		mapNameTextHeight	= CSVToSheetTin0Dialog.getOffsetDistance();
		// The offset distance doubles as the label height, and a tenth of it is the inset. For
		// example, offset 20 gives height 20 and a label at minX+2, minY+2.
		textHeightActual	= mapNameTextHeight / 10;
		//----
		Rect2d	rect2dSheet;
		double	z;
		for (int cc=0; cc<dataSetSaves.length; cc++) {
			//----
			rect2dSheet	= dataSetSaves[cc].rect2dSheet;
			// The outline and the label are placed at the highest point height found on the sheet.
			z	= dataSetSaves[cc].rect3dPoint.maxZ;
			//----
			polyline3d	= new Polyline3d(5);
			polyline3d.add(rect2dSheet.minX, rect2dSheet.minY, z);
			polyline3d.add(rect2dSheet.maxX, rect2dSheet.minY, z);
			polyline3d.add(rect2dSheet.maxX, rect2dSheet.maxY, z);
			polyline3d.add(rect2dSheet.minX, rect2dSheet.maxY, z);
			polyline3d.add(rect2dSheet.minX, rect2dSheet.minY, z);
			//----
			textLayer	= dataSetSaves[cc].sheetName;
			//----
			dxfData.addPolyline(polyline3d, textLayer);
			//----
			dxfText	= new DXFText(
								dataSetSaves[cc].sheetName,
								"STANDARD",
								rect2dSheet.minX+textHeightActual,
								rect2dSheet.minY+textHeightActual,
								z,
								mapNameTextHeight,
								mapNameTextHeight,
								0,
								false,
								256);
			dxfData.addText(dxfText, textLayer, null);
		}
		//--------------------
		//  dxf、保存
		//--------------------
		ArrayList[][]	arrayListsMay;
		arrayListsMay	= null;
		boolean			limitRecord;
		limitRecord		= (!hasLicense);
		// The save is reported only when writeToFile returns true.
		if (dxfData.writeToFile(fileDxf.getAbsolutePath(), arrayListsMay, limitRecord, landReport)) {
			landReport.reportSave(fileDxf, "図郭の数="+dataSetSaves.length);
		}
		//----
		return;
	}
	//--------------------------------------
	private void processSaveKml (DataSetSave[] dataSetSaves) {
		//----
		String		fileNameKml;
		// Skipped when no KML name is set.
		fileNameKml	= CSVToSheetTin0Dialog.getSaveKmlSheet();
		if ((fileNameKml == null) || (fileNameKml.length() == 0))
			return;
		//--------------------
		//  拡張子、補正
		//--------------------
		if (	(!StringUtil.isSameExtension(fileNameKml, "kml")) &&	
				(!StringUtil.isSameExtension(fileNameKml, "kmz"))) {
			// A name already ending in .kml or .kmz is kept; any other name gets .kml, so "sheets"
			// becomes "sheets.kml".
			fileNameKml	= fileNameKml+".kml";
		}
		//----
		String[]	names;
		Rect3d[]	rect3ds;
		names	= new String[dataSetSaves.length];
		rect3ds	= new Rect3d[dataSetSaves.length];
		for (int cc=0; cc<dataSetSaves.length; cc++) {
			// Each label is the sheet name plus its second-pass point count, paired with the
			// sheet's point box.
			names[cc]	= dataSetSaves[cc].sheetName+" 点数="+Fmt.insertComma(dataSetSaves[cc].countPoint3s);
			rect3ds[cc]	= dataSetSaves[cc].rect3dPoint;
		}
		//----
		File		fileKml;
		int			epsgNumber;
		fileKml		= new File(fileNameKml);
		epsgNumber	= CSVToSheetTin0Dialog.getCoordSystemNumber();
		KMLSaveUtil.saveKmlFile(names, rect3ds, epsgNumber, fileKml, landReport);
		return;
	}
	//--------------------------------------
	private void processConfirm0 (DataSetSave[] dataSetSaves, CheckInfo checkInfoConfirm) {
		//----
		consecutiveConfirm	= 0;
		for (int cc=0; cc<dataSetSaves.length; cc++) {
			Rect3d		rect3d;
			Polyline3d	polyline3d;
			Point3d		point3d;
			rect3d		= (Rect3d)dataSetSaves[cc].rect3dPoint.clone();
			polyline3d	= rect3d.createPolyline3dBox1();
			point3d		= new Point3d(	(rect3d.minX+rect3d.maxX)/2, 
										(rect3d.minY+rect3d.maxY)/2,
										(rect3d.minZ+rect3d.maxZ)/2);
			//----
			consecutiveConfirm++;
			checkInfoConfirm.addInfo(	consecutiveConfirm,
										dataSetSaves[cc].sheetName+" 点数="+Fmt.insertComma(dataSetSaves[cc].countPoint3s),
										polyline3d,
										point3d,
										polyline3d);
		}
		return;
	}
	//--------------------------------------
	private class DataSetOpen
	implements Comparable
	{
		/**
		 * A point file and its 3D envelope, grown point by point during the first pass and used in
		 * the second pass to decide which files to reread.
		 */
		File	fileOpenTxt;
		Rect3d	rect3dOpenTxt;
		//----
		DataSetOpen (File fileOpenTxt) {
			rect3dOpenTxt	= new Rect3d();
			this.fileOpenTxt= fileOpenTxt;
		}
		/**
		 * Orders by file name only, so two files with the same name in different folders compare
		 * as equal.
		 */
		public int compareTo (Object arg) {
			DataSetOpen	dataSetOpen;
			dataSetOpen		= (DataSetOpen)arg;
			return this.fileOpenTxt.getName().compareTo(dataSetOpen.fileOpenTxt.getName());
		}
	}
	//--------------------------------------
	private class DataSetSave
	implements Comparable
	{
		String		sheetName;
		//----
		Rect2d		rect2dSheet;
		/**
		 * Set by process20 to the sheet grown by the offset; processOpen21 filters points against
		 * it.
		 */
		Rect2d		rect2dExpand;
		Rect3d		rect3dPoint;
		//----
		int			countPointIn;
		ArrayList	arrayListPoint3s;
		int			countPoint3s;
		/**
		 * The number of triangles kept for the sheet; it stays 0 when no triangles were kept.
		 */
		int			countTriPolygon;
		DataSetSave (String sheetName, Rect2d rect2dSheet, Rect3d rect3dPoint) {
			countPointIn		= 0;
			// Every sheet reserves capacity for a million points as soon as it is first seen in
			// the first pass. process20 drops the list once the sheet's files are written.
			arrayListPoint3s	= new ArrayList(1000000);
			//----
			this.sheetName		= sheetName;
			this.rect2dSheet	= rect2dSheet;
			this.rect3dPoint	= rect3dPoint;
		}
		/**
		 * Orders by sheet name, which sets the processing and output order in process01.
		 */
		public int compareTo (Object arg) {
			DataSetSave	dataSetSaves;
			dataSetSaves	= (DataSetSave)arg;
			return this.sheetName.compareTo(dataSetSaves.sheetName);
		}
	}
}
