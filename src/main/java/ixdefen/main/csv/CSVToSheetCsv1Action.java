/*
 * Splits large point files into one output file per map sheet, in two passes over the input. The
 * first pass reads every input file once, records each file's extent, and assigns each point to a
 * sheet rectangle through SheetUtil, counting points per sheet and tracking the longest row. The
 * second pass goes through the sheets sorted by name. For each sheet it re-reads only the files
 * whose extents meet that sheet, collects the rows that fall inside, writes them as text and/or
 * point shapefiles, and then drops them. Sheet outlines are then saved as shapefile, DXF and KML,
 * and a check entry is added for each sheet. addPoint picks its pass from whether
 * dataSetSaveDestination is null, so that field must be set and cleared around each read.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class CSVToSheetCsv1Action extends WelraTroAction
															implements PointProcessable{

	private static final long serialVersionUID = 1L ;

	private static final String MENU_NAME = "CSVから図郭別ファイル作成(大規模データ分割)" ;

	/**
	 * Name of the only attribute in each per-sheet point shapefile; it holds the raw input row.
	 */
	private static final String SHAPE_FILED_NAME = "row" ;

	/**
	 * Decimal places of the density attribute in the sheet outline shapefile.
	 */
	private static final int DECIMAL_PLACE_DENSITY = 3 ;
	private static final String FIELD_NAME_SHEET = "図郭" ;
	private static final String FIELD_NAME_COUNT = "ポイント数" ;
	private static final String FIELD_NAME_DENSITY = "密度" ;

	private CSVToSheetCsv1Dialog csvToSheetCsv1Dialog ;

	/**
	 * Non-null only while processOpen10 reads a file, so that addPoint can grow that file's
	 * extent.
	 */
	private DataSetOpen dataSetOpenDestination = null ;
	/**
	 * Non-null selects the second pass in addPoint and names the sheet whose rows are being
	 * collected.
	 */
	private DataSetSave dataSetSaveDestination = null ;

	/**
	 * Header lines from the first input file that yields points; they are written at the top of
	 * every per-sheet text file.
	 */
	private String[] stringHeaderRow = null ;

	/**
	 * Length in bytes of the longest row seen in the first pass, measured with the platform
	 * default charset. It becomes the width of the shapefile row attribute.
	 */
	private int maxByteSize = 0 ;

	/**
	 * Maps sheet name to DataSetSave. It is filled in the first pass, turned into a sorted array,
	 * and then released.
	 */
	private HashMap hashMapDataSetSave ;

	public CSVToSheetCsv1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator) ;
	}

	/**
	 * Only ever sets hasLicense to true. A license given at construction is never cleared here.
	 */
	private void processCheckLicense(){

		/** 指定のオプションが設定されているかチェック */
		if( OptOpt.optionAerotech() ){
			hasLicense = true ;
		}
		if( OptOpt.option_aratani_co_jp_20230601() ){
			hasLicense = true ;
		}
		if( AppOpt.isLicenseOK() ){
			hasLicense = true ;
		}

	}

	@Override
	public boolean processDialog(){

		processCheckLicense();

		if( hasLicense == false ){
			if( !appMediator.showConfirmDialog(
				"CSVから図郭別ファイル作成(大規模データ分割)",
				"ライセンスが設定されていないので、一部のデータしか保存しません") ){
				return false ;
			}
		}

		/** クラス名を取得 */
		String className = Util.getClassName() ;

		LandFrame landFrame = appMediator.getLandFrame() ;

		if (csvToSheetCsv1Dialog == null) {
			csvToSheetCsv1Dialog
				= new CSVToSheetCsv1Dialog(
					MENU_NAME, className, null, appMediator) ;
			csvToSheetCsv1Dialog.initialize();
			csvToSheetCsv1Dialog.pack() ;
			csvToSheetCsv1Dialog.setLocationToCenter(landFrame) ;
		}else{
			csvToSheetCsv1Dialog.initialize();
		}

		csvToSheetCsv1Dialog.setVisible(true);

		if( csvToSheetCsv1Dialog.isOK() == false ){
			return false ;
		}

		return true ;

	}

	/**
	 *　このメソッドはバッチ用
	 */
	public void processDialogForBatch(File fileOpenTxt, Reportable reportable){

		processCheckLicense();

		/** クラス名を取得 */
		String className = Util.getClassName() ;

		LandFrame landFrame = appMediator.getLandFrame() ;

		if (csvToSheetCsv1Dialog == null) {
			csvToSheetCsv1Dialog
				= new CSVToSheetCsv1Dialog(
					MENU_NAME, className, fileOpenTxt, appMediator) ;
			csvToSheetCsv1Dialog.initialize();
			csvToSheetCsv1Dialog.pack() ;
			csvToSheetCsv1Dialog.setLocationToCenter(landFrame) ;
		}else{
			csvToSheetCsv1Dialog.updateIni(true, fileOpenTxt) ;
			csvToSheetCsv1Dialog.initialize();
		}

	}

	/**
	 * 全ての設定が完了し実行が開始されるときに一度だけ、呼ばれる
	 */
	@Override
	public boolean process00(
		CheckInfo checkInfoOut, CheckInfo checkInfoNo,	Rect3d rect3dParentOut ){
		process01(checkInfoOut, checkInfoNo, rect3dParentOut) ;
		return true ;
	}

	/**
	 * 処理
	 */
	private void process01(
		CheckInfo checkInfoOut, CheckInfo checkInfoNo,	Rect3d rect3dParentOut ){
		process02(checkInfoOut, checkInfoNo, rect3dParentOut) ;
	}

	/** 設定 */
	private void process02(
		CheckInfo checkInfoYes, CheckInfo checkInfoNo, Rect3d rect3dParentOut ){

		boolean skipUndefinedElevation
			= csvToSheetCsv1Dialog.isSkipUndefinedElevation() ;
		landReport.report(Reportable.REPORT,
			"Z値が-999.0以下の場合、変換しない = " + skipUndefinedElevation) ;

		boolean processOnSheetRectSingle
			= csvToSheetCsv1Dialog.isProcessOnSheetRectSingle() ;
		landReport.report(Reportable.REPORT,
			"ひとつの図郭に = " + processOnSheetRectSingle) ;

		boolean processOnSheetRectMilti
			= csvToSheetCsv1Dialog.isProcessOnSheetRectMilti() ;
		landReport.report(Reportable.REPORT,
			"複数のの図郭に = " + processOnSheetRectMilti) ;

		process03(checkInfoYes, checkInfoNo, rect3dParentOut) ;

	}

	/**
	 * 実処理
	 */
	private void process03(
		CheckInfo checkInfoYes, CheckInfo checkInfoNo,	Rect3d rect3dIgnore ){

		// The job still runs without a license; the save calls below then get a viewer flag.
		if( !hasLicense  ){
			landReport.report(Reportable.WARNING, menuName
				+ " - ライセンスが設定されていません") ;
		}

		// The action is reused across runs, so all per-run state is reset before the first pass.
		dataSetOpenDestination = null ;
		dataSetSaveDestination = null ;

		stringHeaderRow = null ;
		maxByteSize = 0 ;

		hashMapDataSetSave = new HashMap() ;

		measureString0 = "ポイントデータの範囲等の情報収集" ;

		dataSetSaveDestination = null ;
		// First pass. It fills hashMapDataSetSave through addPoint, and it returns null when the
		// input is missing or no file yielded points.
		DataSetOpen[] dataSetOpens
			= process10( checkInfoYes, checkInfoNo, rect3dIgnore ) ;

		System.gc() ;

		// No point was assigned to any sheet, so nothing is written.
		if( hashMapDataSetSave.isEmpty() ){
			return ;
		}

		Object[] objectsDataSetSave = hashMapDataSetSave.values().toArray() ;

		DataSetSave[] dataSetSaves = new DataSetSave[objectsDataSetSave.length] ;
		System.arraycopy(
			objectsDataSetSave, 0, dataSetSaves, 0, objectsDataSetSave.length) ;

		// Sorting by sheet name fixes the save order and the check numbering.
		Arrays.sort(dataSetSaves) ;

		hashMapDataSetSave = null ;

		int countPointTotal = 0 ;
		for( int i = 0 ; i < dataSetSaves.length ; i++ ){
			countPointTotal += dataSetSaves[i].countPointIn ;
		}

		landReport.report(Reportable.REPORT,
			"全点数 = " + Fmt.insertComma(countPointTotal)) ;

		landReport.report(Reportable.REPORT,
			"図郭数 = " + dataSetSaves.length) ;

		// Integer division, and the array holds at least one sheet here because the empty map
		// returned earlier. For example, 10 points over 3 sheets reports 3.
		landReport.report(Reportable.REPORT,
			"図郭当たりの平均点数 = " + Fmt.insertComma(
				countPointTotal / dataSetSaves.length)) ;

		appMediator.showReportLastRow() ;

		File fileSaveCsv = null ;
		// An empty or null path turns that output off. Both outputs are treated as folders that
		// receive one file per sheet.
		String scp = csvToSheetCsv1Dialog.getSaveCsv() ;
		if( scp != null && 0 < scp.length() ){
			fileSaveCsv = new File(scp) ;
		}

		File fileSaveShp = null ;
		String ssp = csvToSheetCsv1Dialog.getSaveShp() ;
		if( ssp != null && 0 < ssp.length() ){
			fileSaveShp = new File(ssp) ;
		}

		for( int i = 0 ; i < dataSetSaves.length ; i++ ){
			measureString0 = "図郭別ファイル保存 " + (i + 1) + " / " + dataSetSaves.length
				+ " " + dataSetSaves[i].sheetName ;

			// Second pass, one sheet at a time, so only one sheet's rows are held in memory at
			// once.
			dataSetSaveDestination = dataSetSaves[i] ;

			process20(dataSetOpens, dataSetSaves[i],
				fileSaveCsv, fileSaveShp, checkInfoNo);
		}

		/** 図郭を保存する */
		processSaveShpSheet(dataSetSaves) ;

		/** 図郭を保存する */
		processSaveDxfSheet(dataSetSaves) ;

		/** 図郭を保存する */
		processSaveKml(dataSetSaves) ;

		/** 処理順をカウントアップして結果を保存します */
		processConfirm0(dataSetSaves, checkInfoNo);

		System.gc() ;

		appMediator.updateMemoryStatus() ;

	}

	/**
	 * 開いたファイルから、データの範囲を求める
	 */
	public DataSetOpen[] process10(
		CheckInfo checkInfoYes, CheckInfo checkInfoNo, Rect3d rect3dParent ){

		int coordSystemNumber = csvToSheetCsv1Dialog.getCoordSystemNumber() ;

		landReport.report(Reportable.REPORT,
			"平面直角座標系番号 = " + coordSystemNumber) ;

		boolean mapLevel2500Four = csvToSheetCsv1Dialog.isMapLevel2500Four() ;
		if( mapLevel2500Four ){
			landReport.report(Reportable.REPORT, "地図情報レベル = 2500の4分割") ;
		}else{
			landReport.report(Reportable.REPORT, "地図情報レベル = " + csvToSheetCsv1Dialog.getMapLevel()) ;
		}

		ArrayList dataSetOpenList = new ArrayList(100) ;

		if( csvToSheetCsv1Dialog.isFileOrFolderFile() == false ){
			/** フォルダの場合 */

			String openPathCsv = csvToSheetCsv1Dialog.getOpenCsv() ;

			if( openPathCsv == null || openPathCsv.length() == 0 ){
				appMediator.showWarningDialog("入力フォルダが指定されていません") ;
				return null ;
			}

			File folderOpen = new File(openPathCsv) ;

			if( !folderOpen.exists() ){
				appMediator.showWarningDialog(
					"フォルダ[" + openPathCsv + "]がありません") ;
				return null ;
			}

			if( !folderOpen.isDirectory() ){
				appMediator.showWarningDialog(
					"フォルダ[" + openPathCsv + "]はフォルダではありません") ;
				return null ;
			}

			File[] fileChilds = folderOpen.listFiles() ;
			if( fileChilds == null || fileChilds.length == 0 ){
				appMediator.showWarningDialog("フォルダ[" + openPathCsv
					+ "]にファイルがありません") ;
				return null ;
			}

			landReport.report(Reportable.REPORT,
				"入力フォルダ " + folderOpen.getAbsolutePath()) ;

			/** 対象拡張子 */
			String extension = "csv" ;
			// The later checks override the earlier ones, so if several format flags are set, dat
			// wins over txt, and txt over csv.
			if( csvToSheetCsv1Dialog.isFormatCsv() ){
				extension = "csv" ;
			}
			if( csvToSheetCsv1Dialog.isFormatTxt() ){
				extension = "txt" ;
			}
			if( csvToSheetCsv1Dialog.isFormatDat() ){
				extension = "dat" ;
			}

			ArrayList arrayListFile = new ArrayList(fileChilds.length) ;
			for( int i = 0 ; i < fileChilds.length ; i++ ){
				if( StringUtil.isSameExtension(fileChilds[i].getName(), extension) ){
					arrayListFile.add(fileChilds[i]) ;
				}
			}

			if( arrayListFile.isEmpty() ){
				appMediator.showWarningDialog("フォルダ[" + openPathCsv
					+ "]には拡張子" + extension + "のファイルがありません") ;
				return null ;
			}

			Object[] objects = arrayListFile.toArray() ;
			File[] fileOpenTxts = new File[objects.length] ;

			System.arraycopy(objects, 0, fileOpenTxts, 0, objects.length)  ;

			for( int i = 0 ; i < fileOpenTxts.length ; i++ ){
				DataSetOpen dataSetOpen = processOpen10(
					fileOpenTxts[i],	checkInfoNo, rect3dParent) ;
				// Files with no points are left out, so the second pass never re-reads them.
				if( dataSetOpen != null ){
					dataSetOpenList.add(dataSetOpen) ;
				}
			}

		}else{
			/** ファイルの場合 */

			String openPathCsv = csvToSheetCsv1Dialog.getOpenCsv() ;

			if( openPathCsv == null || openPathCsv.length() == 0 ){
				appMediator.showWarningDialog("入力ファイルが指定されていません") ;
				return null ;
			}

			File fileOpen = new File(openPathCsv) ;

			if( !fileOpen.exists() ){
				appMediator.showWarningDialog(
					"ファイル[" + openPathCsv + "]がありません") ;
				return null ;
			}

			if( !fileOpen.isFile() ){
				appMediator.showWarningDialog(
					"ファイル[" + openPathCsv + "]はファイルではありません") ;
				return null ;
			}

			landReport.report(Reportable.REPORT,
				"入力ファイル " + fileOpen.getAbsolutePath()) ;

			DataSetOpen dataSetOpen = processOpen10(
				fileOpen, checkInfoNo, rect3dParent) ;

			if( dataSetOpen != null ){
				dataSetOpenList.add(dataSetOpen) ;
			}

		}

		if( dataSetOpenList.isEmpty() ){
			return null ;
		}

		Object[] objects = dataSetOpenList.toArray() ;
		DataSetOpen[] dataSetOpens = new DataSetOpen[objects.length] ;

		System.arraycopy(objects, 0, dataSetOpens, 0, objects.length)  ;

		// Sorts by file name only, so the second pass visits files in name order.
		Arrays.sort(dataSetOpens) ;

		return dataSetOpens ;


	}

	/**
	 * Grows the sheet rectangle by 1.0E-5 on each side, so a file whose extent only touches the
	 * sheet edge still counts despite rounding. For example, sheet 0..100 becomes
	 * -0.00001..100.00001. Only files whose 2D extent meets this rectangle are re-read.
	 */
	private void process20(DataSetOpen[] dataSetOpens,
		DataSetSave dataSetSave, File fileSaveCsv, File fileSaveShp,
		CheckInfo checkInfoParent){

		Rect2d rect2dSheetAdjast = new Rect2d(
			dataSetSave.rect2dSheet.minX - 1.0E-5,
			dataSetSave.rect2dSheet.minY - 1.0E-5,
			dataSetSave.rect2dSheet.maxX + 1.0E-5,
			dataSetSave.rect2dSheet.maxY + 1.0E-5 ) ;

		// Setting this switches addPoint into collect mode for every row read below.
		dataSetSaveDestination = dataSetSave ;

		for( int i = 0 ; i < dataSetOpens.length ; i++ ){
			if( dataSetOpens[i].rect3dOpenTxt.isIntersect2D(
				rect2dSheetAdjast) ){
				processOpen20(dataSetOpens[i].fileOpenTxt);
			}
		}

		// Recorded before the list is dropped. It can differ from countPointIn, because this pass
		// tests rows with isInsideOn and the single-sheet flag rather than with the sheet lookup.
		dataSetSaveDestination.countPoint3s
			= dataSetSaveDestination.arrayListPoint3s.size() ;
		// Cleared once reading ends, so that a later first-pass read is not mistaken for
		// collecting.
		dataSetSaveDestination = null ;

		Chk.wrt("CSVToSheetCsv1Action::process20 " + dataSetSave.sheetName + " "
			+ Fmt.insertComma(dataSetSave.arrayListPoint3s.size())) ;

		if( fileSaveCsv != null ){
			processSaveCsv(dataSetSave, fileSaveCsv) ;
		}

		if( fileSaveShp != null ){
			processSaveShp(dataSetSave, fileSaveShp) ;
		}

		/** 点列をクリアする */
		dataSetSave.arrayListPoint3s = null ;

		System.gc() ;

		appMediator.showReportLastRow() ;

	}

	/**
	 * First-pass read of one file: one header line is skipped when the dialog says there is a
	 * header. Each point comes back through addPoint, which grows this file's extent and counts
	 * the point toward its sheet. Returns null when the file yields no points.
	 */
	private DataSetOpen processOpen10(
		File fileOpenTxt, CheckInfo checkInfoNo, Rect3d rect3dParent ){

		measureString1 = "リード " + fileOpenTxt.getAbsolutePath() ;

		int indexColumnX = csvToSheetCsv1Dialog.getColumnIndexMathX() ;
		int indexColumnY = csvToSheetCsv1Dialog.getColumnIndexMathY() ;
		int indexColumnZ = csvToSheetCsv1Dialog.getColumnIndexMathZ() ;

		boolean skipUndefinedElevation
			= csvToSheetCsv1Dialog.isSkipUndefinedElevation() ;

		boolean hasHeader = csvToSheetCsv1Dialog.hasHeader() ;
		int columnLineCountTextHeader = 0 ;
		if( hasHeader ){
			columnLineCountTextHeader = 1 ;
		}

		CSVToSheetCsv1Action action = null ;
		// During range collection this is the action itself; otherwise null is passed in that
		// argument of the reader.
		if( dataSetSaveDestination == null ){
			/** 範囲情報を収集中 */
			action = this ;
		}

		DataSetOpen dataSetOpen = new DataSetOpen(fileOpenTxt) ;

		// Must be set before the read, because addPoint expands this object's extent for each
		// point.
		dataSetOpenDestination = dataSetOpen ;

		int countPointRead = TXTReadPointUtil.readPointFileToPointProcessable(
			fileOpenTxt, indexColumnX, indexColumnY, indexColumnZ,
			skipUndefinedElevation, 0.0,
			columnLineCountTextHeader,	action, this, landReport) ;

		dataSetOpenDestination = null ;

		if( countPointRead <= 0 ){
			return null ;
		}

		Chk.wrt("CSVToSheetCsv1Action::process03=" + Fmt.insertComma(countPointRead)) ;

		appMediator.showReportLastRow() ;

		// Only the first file that yields points supplies the header; the header lines of later
		// files are not kept.
		if( hasHeader ){
			if( stringHeaderRow == null || stringHeaderRow.length == 0 ){
				stringHeaderRow = TXTFileUtil.readTxtFileHeader(
					fileOpenTxt, columnLineCountTextHeader, landReport) ;
			}
		}

		appMediator.updateMemoryStatus() ;

		return dataSetOpen ;

	}

	/**
	 * Second-pass read of one file with the same column and header settings as the first pass.
	 * addPoint keeps the rows that lie in the current sheet.
	 */
	private void processOpen20(File fileOpenTxt){

		measureString1 = "リード " + fileOpenTxt.getAbsolutePath() ;

		int indexColumnX = csvToSheetCsv1Dialog.getColumnIndexMathX() ;
		int indexColumnY = csvToSheetCsv1Dialog.getColumnIndexMathY() ;
		int indexColumnZ = csvToSheetCsv1Dialog.getColumnIndexMathZ() ;

		boolean skipUndefinedElevation
			= csvToSheetCsv1Dialog.isSkipUndefinedElevation() ;

		boolean hasHeader = csvToSheetCsv1Dialog.hasHeader() ;
		int columnLineCountTextHeader = 0 ;
		if( hasHeader ){
			columnLineCountTextHeader = 1 ;
		}

		int countPointRead = TXTReadPointUtil.readPointFileToPointProcessable(
			fileOpenTxt, indexColumnX, indexColumnY, indexColumnZ,
			skipUndefinedElevation, 0.0,
			columnLineCountTextHeader,	this, this, landReport) ;

		if( countPointRead <= 0 ){
			return ;
		}

		Chk.wrt("CSVToSheetCsv1Action::process03=" + Fmt.insertComma(countPointRead)) ;

		appMediator.showReportLastRow() ;

		appMediator.updateMemoryStatus() ;

	}

	/**
	 * 読んだ時の処理
	 */
	@Override
	public void addPoint(Point3d point3dRead, Object source){

		if( dataSetSaveDestination == null ){
			// Relies on processOpen10 having set dataSetOpenDestination; it is only non-null
			// during a first-pass read.
			dataSetOpenDestination.rect3dOpenTxt.expand(point3dRead) ;
			processOpen11(point3dRead, (String)source) ;
		}else{
			processOpen21(point3dRead, (String)source) ;
		}

	}

	/**
	 * Finds the sheet containing the point. SheetUtil returns the sheet name and fills rect2dSheet
	 * with that sheet's rectangle. A null name means the point lies outside any sheet, so it is
	 * neither counted nor kept.
	 */
	private void processOpen11(Point3d point3dRead, String source){

		int coordSystemNumber = csvToSheetCsv1Dialog.getCoordSystemNumber() ;
		int mapLevel = csvToSheetCsv1Dialog.getMapLevel() ;

		boolean makeSheetRectMapLevel2500Four
			= csvToSheetCsv1Dialog.isMapLevel2500Four() ;

		boolean makeOverlap = false ;

		Rect2d rect2dSheet = new Rect2d() ;

		String sheetName = SheetUtil.calcSheetRectFromPoint(
			coordSystemNumber,
			mapLevel,
			makeSheetRectMapLevel2500Four,
			makeOverlap,
			point3dRead.x, point3dRead.y,	rect2dSheet,	landReport) ;

		if( sheetName == null ){
			Chk.wrt("CSVToSheetCsv1Action::process10 null stirng") ;
			return ;
		}

		DataSetSave dataSetSave
			= (DataSetSave)hashMapDataSetSave.get(sheetName) ;

		// The first point of a sheet creates its entry with an extent of zero size at that point.
		// Later points widen it through expand.
		if( dataSetSave == null ){
			/** 未登録 */
			Rect3d rect3dPoint = new Rect3d(
				point3dRead.x, point3dRead.y, point3dRead.z,
				point3dRead.x, point3dRead.y, point3dRead.z ) ;
			dataSetSave = new DataSetSave(sheetName, rect2dSheet, rect3dPoint) ;
			hashMapDataSetSave.put(sheetName, dataSetSave) ;

			Chk.wrt("CSVToSheetCsv1Action::processOpen11 sheetName = " + sheetName) ;
			Chk.wrt("CSVToSheetCsv1Action::processOpen11 point3d.x = " + point3dRead.x) ;
			Chk.wrt("CSVToSheetCsv1Action::processOpen11 point3d.y = " + point3dRead.y) ;
			Chk.wrt("CSVToSheetCsv1Action::processOpen11 rect2dSheet.minY = " + rect2dSheet.minY) ;
			Chk.wrt("CSVToSheetCsv1Action::processOpen11 ...") ;

		}

		dataSetSave.rect3dPoint.expand(
			point3dRead.x, point3dRead.y, point3dRead.z) ;

		dataSetSave.countPointIn++ ;

		/** 出現した行の中の最大のバイトサイズ */
		byte[] bytes = source.getBytes() ;
		if( maxByteSize < bytes.length ){
			maxByteSize = bytes.length ;
		}

	}

	/**
	 * Keeps the row if the point lies in the current sheet rectangle. The single-sheet flag is
	 * passed on to isInsideOn to decide how edge points are treated.
	 */
	private void processOpen21(Point3d point3dRead, String source){

		boolean processOnSheetRectSingle
			= csvToSheetCsv1Dialog.isProcessOnSheetRectSingle() ;
		if( dataSetSaveDestination.rect2dSheet.isInsideOn(
			point3dRead.x, point3dRead.y, processOnSheetRectSingle) ){
			Point3s point3s = new Point3s(
				point3dRead.x, point3dRead.y, point3dRead.z, source) ;
			dataSetSaveDestination.arrayListPoint3s.add(point3s) ;
		}

	}

	/**
	 * Writes sheetName.shp into the chosen folder: one point record per kept row, with the row
	 * text as its only character attribute. Writes nothing when the sheet received no rows.
	 */
	private void processSaveShp(DataSetSave dataSetSave, File fileSaveShp){

		if( dataSetSave.arrayListPoint3s.isEmpty() ){
			return ;
		}

		Object[] objects = dataSetSave.arrayListPoint3s.toArray() ;
		Point3s[] point3sSort = new Point3s[objects.length] ;

		System.arraycopy(objects, 0, point3sSort, 0, objects.length)  ;

		File fileShape = new File(fileSaveShp, dataSetSave.sheetName + ".shp") ;

		String[] fileds = new String[1] ;
		char[] types = new char[1] ;
		int[] sizes = new int[1] ;
		int[] places = null ;
		int[] widths = null ;
		int[] widthMins = null ;

		fileds[0] = SHAPE_FILED_NAME ;
		types[0] = 'C' ;

		/** 属性長 */
		sizes[0] = maxByteSize ;
		// The character attribute is capped at 254. For example, a longest row of 300 bytes gives
		// a width of 254.
		if( 254 < sizes[0] ){
			sizes[0] = 254 ;
		}

		SHPData shpData = new SHPData(
			11, fileShape.getName(),
			fileShape.getAbsolutePath(), fileds, types, sizes,
			places, widths, widthMins, landReport) ;

		shpData.setEditable() ;

		for( int i = 0 ; i < point3sSort.length ; i++ ){
			SHPRecord shpRecord = shpData.createNewRecord() ;

			shpRecord.setAttributeString(
				SHAPE_FILED_NAME, (String)point3sSort[i].getSource()) ;

			shpRecord.addElement(
				new SHPPoint(point3sSort[i].x, point3sSort[i].y,
					point3sSort[i].z, true, false, shpRecord)) ;

			shpData.addRecord(shpRecord) ;

		}

		boolean isLicesenseViewer = !hasLicense ;
		SHPWriteUtil.writeShpPoint(shpData.getFullName(),
			shpData, 0, -1, false, landReport, isLicesenseViewer) ;

	}

	/**
	 * Writes the header lines and then each kept row verbatim to sheetName plus the input
	 * extension. The extension uses the same precedence as in process10. Failures are reported as
	 * warnings, and the loop goes on to the next sheet.
	 */
	private void processSaveCsv(DataSetSave dataSetSave, File fileSaveCsv){

		if( dataSetSave.arrayListPoint3s.isEmpty() ){
			return ;
		}

		Object[] objects = dataSetSave.arrayListPoint3s.toArray() ;
		Point3s[] point3sSort = new Point3s[objects.length] ;

		System.arraycopy(objects, 0, point3sSort, 0, objects.length)  ;

		String extension = "csv" ;
		if( csvToSheetCsv1Dialog.isFormatCsv() ){
			extension = "csv" ;
		}
		if( csvToSheetCsv1Dialog.isFormatTxt() ){
			extension = "txt" ;
		}
		if( csvToSheetCsv1Dialog.isFormatDat() ){
			extension = "dat" ;
		}

		File fileSaveTxt
			= new File(fileSaveCsv, dataSetSave.sheetName + "." + extension) ;

		try{
			FileOutputStream fileOutputStream = new FileOutputStream(fileSaveTxt) ;
			BufferedOutputStream bufferedOutputStream =
				new BufferedOutputStream(fileOutputStream) ;
			PrintStream streamOut = new PrintStream(bufferedOutputStream) ;

			if( stringHeaderRow != null ){
				for( int i = 0 ; i < stringHeaderRow.length ; i++ ){
					streamOut.println(stringHeaderRow[i]) ;
				}
			}

			for( int i = 0 ; i < point3sSort.length ; i++ ){
				streamOut.println((String)point3sSort[i].getSource()) ;
			}

			streamOut.close() ;

			landReport.reportSave(fileSaveTxt,
				"点数=" + Fmt.insertComma(point3sSort.length)) ;

		}catch(FileNotFoundException fnfe){
			landReport.report(Reportable.WARNING,
				fileSaveTxt.getAbsolutePath() + "を保存のため開くことができません") ;
		}catch(IOException ioe){
			landReport.report(Reportable.WARNING,
				fileSaveTxt.getAbsolutePath() + "保存でエラーが発生しました") ;
		}
	}

	/** 図郭を保存する */
	private void processSaveShpSheet(DataSetSave[] dataSetSaves){

		/** 図郭の保存 */
		String saveShpSheet = csvToSheetCsv1Dialog.getSaveShpSheet() ;
		if( saveShpSheet == null || saveShpSheet.length() == 0 ){
			return ;
		}
		/** 末尾が拡張子でない時に拡張子を補う */
		if( !StringUtil.isSameExtension(saveShpSheet, "shp")
		){
			saveShpSheet += ".shp" ;
		}

		File fileSheet = new File(saveShpSheet) ;

		String[] fileds = new String[3] ;
		char[] types = new char[3] ;
		int[] sizes = new int[3] ;
		int[] places = new int[3] ;
		int[] widths = null ;
		int[] widthMins = null ;

		int index = 0 ;
		fileds[index] = FIELD_NAME_SHEET ;
		types[index] = 'C' ;
		// The width of the sheet-name field comes from the name length of the first sheet in
		// sorted order.
		sizes[index] = dataSetSaves[0].sheetName.length() ;

		index++ ;
		fileds[index] = FIELD_NAME_COUNT ;
		types[index] = 'N' ;
		sizes[index] = 10 ;

		index++ ;
		fileds[index] = FIELD_NAME_DENSITY ;
		types[index] = 'N' ;
		sizes[index] = 10 ;
		places[index] = DECIMAL_PLACE_DENSITY ;

		SHPData shpData = new SHPData(
			5, fileSheet.getName(),
			fileSheet.getAbsolutePath(), fileds, types, sizes,
			places, widths, widthMins, landReport) ;

		shpData.setEditable() ;

		for( int i = 0 ; i < dataSetSaves.length ; i++ ){
			SHPRecord shpRecord = shpData.createNewRecord() ;

			shpRecord.setAttributeString(
				FIELD_NAME_SHEET, dataSetSaves[i].sheetName) ;
			shpRecord.setAttributeInt(
				FIELD_NAME_COUNT, dataSetSaves[i].countPointIn) ;
			shpRecord.setAttributeDouble(
				FIELD_NAME_DENSITY, dataSetSaves[i].getDensity()) ;

			/** 四角のポリライン */
			Rect2d rect2d = dataSetSaves[i].rect2dSheet ;
			double z = 0.0 ;
			Polyline3d polyline3d = new Polyline3d(5) ;
			// The first corner is repeated at the end to close the ring, and the ring is reversed
			// below to set its winding direction.
			polyline3d.add(rect2d.minX, rect2d.minY, z) ;
			polyline3d.add(rect2d.maxX, rect2d.minY, z) ;
			polyline3d.add(rect2d.maxX, rect2d.maxY, z) ;
			polyline3d.add(rect2d.minX, rect2d.maxY, z) ;
			polyline3d.add(rect2d.minX, rect2d.minY, z) ;

			/** 右回りにする */
			polyline3d.reverse() ;

			shpRecord.addElement(
				new SHPPolyline(polyline3d, true, false, shpRecord)) ;

			shpData.addRecord(shpRecord) ;

		}

		boolean isLicesenseViewer = !hasLicense ;
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false,
			landReport, isLicesenseViewer) ;

	}

	/** 図郭を保存する */
	private void processSaveDxfSheet(DataSetSave[] dataSetSaves){

		/** 図郭の保存 */
		String saveDxfSheet = csvToSheetCsv1Dialog.getSaveDxfSheet() ;
		if( saveDxfSheet == null || saveDxfSheet.length() == 0 ){
			return ;
		}
		/** 末尾が拡張子でない時に拡張子を補う */
		if( !StringUtil.isSameExtension(saveDxfSheet, "dxf")
		){
			saveDxfSheet += ".dxf"  ;
		}

		File fileSheet = new File(saveDxfSheet) ;

		Rect3d rect3dDxf = new Rect3d() ;
		for( int i = 0 ; i < dataSetSaves.length ; i++ ){
			rect3dDxf.expand(dataSetSaves[i].rect3dPoint) ;
		}

		DXFData dxfData = new DXFData(rect3dDxf, fileSheet.getName(),
			fileSheet.getAbsolutePath()) ;

		for( int i = 0 ; i < dataSetSaves.length ; i++ ){
			dxfData.addLayer(dataSetSaves[i].sheetName, 7, 0) ;
		}

		/** 文字の高さ */
		double heightText = csvToSheetCsv1Dialog.getTextHeight() ;
		// Labels sit at the lower-left corner, inset by one tenth of the text height. For example,
		// a height of 5.0 gives an offset of 0.5.
		double offsetText = heightText / 10.0 ;

		for( int i = 0 ; i < dataSetSaves.length ; i++ ){

			/** 四角のポリライン */
			Rect2d rect2d = dataSetSaves[i].rect2dSheet ;
			// Each outline is drawn at the highest Z among that sheet's points.
			double z = dataSetSaves[i].rect3dPoint.maxZ ;

			/** ポリライン */
			Polyline3d polyline3d = new Polyline3d(5) ;
			polyline3d.add(rect2d.minX, rect2d.minY, z) ;
			polyline3d.add(rect2d.maxX, rect2d.minY, z) ;
			polyline3d.add(rect2d.maxX, rect2d.maxY, z) ;
			polyline3d.add(rect2d.minX, rect2d.maxY, z) ;
			polyline3d.add(rect2d.minX, rect2d.minY, z) ;

			String layerName = dataSetSaves[i].sheetName ;

			dxfData.addPolyline(polyline3d, layerName) ;

			dxfData.addText(new DXFText(dataSetSaves[i].sheetName,
				"STANDARD",
				rect2d.minX + offsetText, rect2d.minY + offsetText, z,
				heightText, heightText,	0.0,
				false, 256), layerName, null) ;

		}

		ArrayList[][] dxfBlocks = null ;
		boolean isLicesenseViewer = !hasLicense ;
		// The save is reported only when writeToFile returns true.
		if( dxfData.writeToFile(fileSheet.getAbsolutePath(),
			dxfBlocks, isLicesenseViewer, landReport) ){
			landReport.reportSave(fileSheet,
				"図郭の数=" + dataSetSaves.length) ;
		}

	}

	/** 図郭を保存する */
	private void processSaveKml(DataSetSave[] dataSetSaves){

		/** 図郭のKML保存の保存 */
		String saveKml = csvToSheetCsv1Dialog.getSaveKml() ;
		if( saveKml == null || saveKml.length() == 0 ){
			return ;
		}
		/** 末尾が拡張子でない時に拡張子を補う */
		if( !StringUtil.isSameExtension(saveKml, "kml")
			&& !StringUtil.isSameExtension(saveKml, "kmz")
		){
			saveKml += ".kml" ;
		}

		String[] names = new String[dataSetSaves.length] ;
		Rect3d[] rect3ds = new Rect3d[dataSetSaves.length] ;
		for( int i = 0 ; i < dataSetSaves.length ; i++ ){
			names[i] = dataSetSaves[i].sheetName
				+ " 点数=" + Fmt.insertComma(dataSetSaves[i].countPoint3s) ;
			rect3ds[i] = dataSetSaves[i].rect3dPoint ;
		}

		File fileKml = new File(saveKml) ;

		int coordSystemNumber = csvToSheetCsv1Dialog.getCoordSystemNumber() ;

		KMLSaveUtil.saveKmlFile(names, rect3ds,
			coordSystemNumber, fileKml, landReport) ;

	}

	/**
	 * Adds one check entry per sheet, numbered from 1 in sheet-name order. Each entry has a box
	 * around a copy of the point extent, and its target point is the centre of that extent.
	 */
	private void processConfirm0(
		DataSetSave[] dataSetSaves, CheckInfo checkInfoParent){

		consecutiveConfirm = 0 ;

		for( int i = 0 ; i < dataSetSaves.length ; i++ ){

			Rect3d rect3d = (Rect3d)dataSetSaves[i].rect3dPoint.clone() ;

			Polyline3d polyline3d = rect3d.createPolyline3dBox1() ;

			double x = (rect3d.minX + rect3d.maxX) / 2.0 ;
			double y = (rect3d.minY + rect3d.maxY) / 2.0 ;
			double z = (rect3d.minZ + rect3d.maxZ) / 2.0 ;

			Point3d point3dDestination = new Point3d(x, y, z) ;

			consecutiveConfirm++ ;

			checkInfoParent.addInfo(consecutiveConfirm,
				dataSetSaves[i].sheetName
					+ " 点数=" + Fmt.insertComma(dataSetSaves[i].countPoint3s),
				polyline3d, point3dDestination, polyline3d) ;

		}

	}

	/**
	 * Per-sheet state. Each instance reserves list capacity for one million entries when it is
	 * built, including the instances made in the first pass.
	 */
	private class DataSetSave implements Comparable{
		String sheetName ;
		Rect2d rect2dSheet ;
		Rect3d rect3dPoint ;

		/**
		 * countPointIn is counted in the first pass by sheet lookup; countPoint3s is the number of
		 * rows collected in the second pass.
		 */
		int countPointIn = 0 ;
		int countPoint3s ;
		ArrayList arrayListPoint3s = new ArrayList(1000000) ;

		DataSetSave(String sheetName, Rect2d rect2dSheet, Rect3d rect3dPoint){

			this.sheetName = sheetName ;
			this.rect2dSheet = rect2dSheet ;
			this.rect3dPoint = rect3dPoint ;

		}

		/** 密度を求める。 */
		double getDensity(){
			// Density divides the first-pass point count by the area of the points' own extent,
			// not by the area of the sheet rectangle.
			double area = rect3dPoint.getArea() ;
			return countPointIn / area ;
		}

		@Override
		public int compareTo(Object objectDst){
			DataSetSave dataSetSaveDst = (DataSetSave)objectDst ;
			// Ordered by sheet name, which drives the save order and the check numbering.
			return sheetName.compareTo(dataSetSaveDst.sheetName) ;
		}

	}

	/**
	 * One input file and the 2D/3D extent of its points, built in the first pass and used in the
	 * second pass to skip files that miss a sheet.
	 */
	private class DataSetOpen implements Comparable{
		File fileOpenTxt ;
		Rect3d rect3dOpenTxt = new Rect3d() ;

		DataSetOpen(File fileOpenTxt){
			this.fileOpenTxt = fileOpenTxt ;
		}

		@Override
		public int compareTo(Object objectDst){
			DataSetOpen dataSetOpenDst = (DataSetOpen)objectDst ;
			// Compares file names only, not whole paths.
			return fileOpenTxt.getName().compareTo(dataSetOpenDst.fileOpenTxt.getName()) ;
		}

	}

}
