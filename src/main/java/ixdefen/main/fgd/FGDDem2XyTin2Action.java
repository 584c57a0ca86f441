/*
 * Builds triangulated surface (TIN) files sheet by sheet from elevation grids supplied by up to
 * two FGDDem2Mediator instances. processDialog or processDialogForBatch must run first, because
 * every later step reads its settings from the shared dialog. process00 then runs process01 and
 * process02, which opens both mediators and tears them down afterwards, and process03, which
 * computes the sheets covering the data and calls process04 for each one. process04 gets filtered
 * triangles from process05, writes them in the chosen format, and can cut section lines through
 * them; those lines come back through the addPolyline callback into arrayListPolyline3d_private.
 * Confirmation shapes, an optional DXF and an optional KML/KMZ summarize each sheet that produced
 * triangles.
 */
package ixdefen.main.fgd;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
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
 * 基盤地図情報の数値標高モデルから図郭ごとに三角ポリゴン(TIN)を作成する
 */
public class FGDDem2XyTin2Action extends WelraTroAction
										implements PolylineProcessable
{
	private static final long serialVersionUID = 1;
	/**
	 * メニューの表示名を設定
	 */
	public static final String MENU_NAME = "数値標高モデルからTIN作成2";
	/**
	 * Created on the first call to processDialog or processDialogForBatch and reused afterwards;
	 * process02 through process05 read all their settings from it, so one of those two methods
	 * must run before process00.
	 */
	private FGDDem2XyTin2Dialog fgdDem2XyTin2Dialog;
	/**
	 * 図郭を拡大する幅
	 */
	private static final double EXPAND_SHEET			=	50.0;
	/**
	 * Added to the mesh diagonal when it serves as the maximum edge, so a triangle whose longest
	 * side equals the diagonal still passes the strict max_edge < length rejection; e.g. diagonal
	 * 7.07 gives a limit of 8.07.
	 */
	private static final double EXPAND_DIAGONAL		=	1.0; // 対角線の長さに加える長さ
	/**
	 * ポイントチェックの一辺の個数
	 */
	private static final int POINT_PER_TILE					= 30;
	/**
	 * 三角形一辺の個数
	 */
	private static final int TRIANGLE_PER_TILE		= 30;
	/**
	 * 取り扱う頂点座標の小数点以下の桁数
	 */
	private static final int  DECIMAL_PLACE_3	=	3;
	/**
	 * Rounding step for Point3sUtil.roundXyz; it matches the three decimal places used later for
	 * TriPointUtil.roundXyz.
	 */
	private static final double VALUE_OF_DECIMAL_PLACE	= 0.001;
	/**
	 * Holds the section polylines of the current sheet. process04 creates it before registering
	 * this object as the polyline destination, addRecordSection reads it, and process01 drops it
	 * in its finally block.
	 */
	private ArrayList arrayListPolyline3d_private;
	/**
	 * Limits the mesh diagonal and maximum-edge reports in process05 to the first sheet of a run;
	 * process01 resets it both before and after processing.
	 */
	private boolean report_done_private = false;
	public FGDDem2XyTin2Action(boolean processMirrorX, AppMediator appMediator)
	{
		super(MENU_NAME, processMirrorX, appMediator);
	}

	/**
	 * ライセンスを取得する
	 */
	private void processCheckLicense()
	{
		// Any one of the three checks is enough, and this method only ever sets hasLicense to
		// true, never back to false.
		if(	OptOpt.option_wesco_co_jp_20190520() ){
			hasLicense = true;
		}
		if(	OptOpt.option_aec_inc_jp_20231006()){
			hasLicense = true;
		}
		if(  AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}
	/**
	 * アクション実行前に呼び出される
	 * アクション実行しない場合(例えばキャンセルした場合)は false を返す
	 * @return アクション実行するかどうか
	 */
	@Override
	public boolean processDialog()
	{
		super.measureInitialize();

		/** ライセンス取得 */
		processCheckLicense();
		// Without a licence the user may still continue; process04 then passes pcDemoMode = true
		// to the TIN writer.
		if ( hasLicense == false ) {
			if (appMediator.showConfirmDialog(menuName,
				"ライセンスが設定されていないので、一部のデータが保存されません"
			) == false) {
				return false;
			}
		}

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize it,
		// so its position is kept.
		if (fgdDem2XyTin2Dialog == null) {
			fgdDem2XyTin2Dialog = new FGDDem2XyTin2Dialog(menuName, className, null, appMediator);
			fgdDem2XyTin2Dialog.initialize();
			fgdDem2XyTin2Dialog.pack();
			fgdDem2XyTin2Dialog.setLocationToCenter(landFrame);
		} else {
			fgdDem2XyTin2Dialog.initialize();
		}
		fgdDem2XyTin2Dialog.setVisible(true);
		// Returning false on cancel tells the caller to skip processing.
		if (fgdDem2XyTin2Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * 多数ファイルバッチ処理の前に呼び出される
	 * ダイアログを表示せずにiniの設定値を取得する
	 */
	public void processDialogForBatch(File iniFile, Reportable landReport)
	{
		/* ライセンス取得*/
		processCheckLicense();

		String className = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		if (fgdDem2XyTin2Dialog == null) {
			// In batch mode the dialog is never shown. An existing dialog first reloads values
			// from the new iniFile through updateIni, then initialize runs, so each batch run uses
			// that file's settings.
			fgdDem2XyTin2Dialog = new FGDDem2XyTin2Dialog(menuName,className, iniFile, appMediator);
			fgdDem2XyTin2Dialog.initialize();
			fgdDem2XyTin2Dialog.pack();
			fgdDem2XyTin2Dialog.setLocationToCenter(landFrame);
		} else {
			fgdDem2XyTin2Dialog.updateIni(true, iniFile);
			fgdDem2XyTin2Dialog.initialize();
		}
	}
	/**
	 * 一ファイル処理
	 * @param checkInfo 画面表示用の範囲をチェックするための変数
	 * @param realRect3d 画面表示用の範囲で、実際に含まれる範囲を設定する
	 * @return 一ファイルを処理できたかどうか
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo id_private, Rect3d realRect3d) {
		// Always reports success, even when process02 stopped early for a missing folder or
		// missing data; those cases appear only as warnings in the report.
		process01(checkInfo,id_private, realRect3d);
		return true;
	}
	private void process01(CheckInfo checkInfo , CheckInfo id_private, Rect3d  realRect3d)
	{
		// Reset before the run so the first sheet reports its mesh values; the finally block
		// releases the polyline list and resets the flag even if processing throws.
		report_done_private = false;
		try{
			process02(checkInfo, id_private, realRect3d);
		}finally{
			arrayListPolyline3d_private = null;
			report_done_private = false;
		}
	}
	/**
	 * 数値標高モデルを読み込み、処理後に必ず解放する
	 */
	private void process02(CheckInfo checkInfo , CheckInfo id_private, Rect3d  realRect3d)
	{
		// These values are read only for the report; process05 reads the edge-length settings from
		// the dialog again for each sheet.
		int mapLevel = fgdDem2XyTin2Dialog.getMapLevel();
		landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
		boolean sheetClipTrue = fgdDem2XyTin2Dialog.isSheetClipTrue();
		boolean sheetClipFalse = fgdDem2XyTin2Dialog.isSheetClipFalse();
		landReport.report(Reportable.REPORT, "図郭線で三角形を分割する = " + sheetClipTrue);
		landReport.report(Reportable.REPORT, "三角形の重心で図郭を決める = " + sheetClipFalse);

		boolean edgeLength0 = fgdDem2XyTin2Dialog.isEdgeLength0();
		boolean edgeLength1 = fgdDem2XyTin2Dialog.isEdgeLength1();
		double edgeLength = 0.0;
		if (edgeLength1) {
			edgeLength = fgdDem2XyTin2Dialog.getEdgeLength();
		}
		landReport.report(Reportable.REPORT, "メッシュの対角線程度 = " + edgeLength0);

		//target	maximum edge length (m)
		landReport.report(Reportable.REPORT, "最大辺長を指定(m) = " + edgeLength1);
		if (edgeLength1) {
			landReport.report(Reportable.REPORT, "最大辺長を指定(m) = " + edgeLength);
		}
		String saveTin = fgdDem2XyTin2Dialog.getSaveTin();
		File foldSave = new File(saveTin);
		// Stops before any elevation data is opened when the output folder does not exist.
		if (foldSave.exists() == false) {
			landReport.report(Reportable.WARNING, "TINファイル保存フォルダ" +
					foldSave.getAbsolutePath() +
					"がありません");
			return;
		}
		String openXml = fgdDem2XyTin2Dialog.getOpenXml();
		File folderOpenXml = new File(openXml);

		FGDDem2Mediator dem10 = new FGDDem2Mediator(appMediator);
		FGDDem2Mediator dem05 = new FGDDem2Mediator(appMediator);
		boolean transformToTokyo97 = fgdDem2XyTin2Dialog.isTransformToTokyo97();
		// Both mediators read the same XML folder and differ only in the second flag. A failed
		// initialize sets that mediator to null, and later steps handle either one being null;
		// only both failing stops the run.
		if (dem05.initialize(folderOpenXml, false, transformToTokyo97, foldSave, menuName,
				false, monitorMulti) == false) {
			dem05 = null;
		}
		if (dem10.initialize(folderOpenXml, true, transformToTokyo97, foldSave, menuName,
				false, monitorMulti) == false) {
			dem10 = null;
		}
		// Switches the progress monitor to this action, whose measureString0 and measureCount
		// fields are updated per sheet in process03.
		monitorMulti.changeMeasureable(this);
		if (dem05 == null && dem10 == null) {
			landReport.report(Reportable.WARNING, "1mメッシュ(標高)・5mメッシュ(標高)・10mメッシュ(標高)がありませんでした");
			return;
		}
		// The finally block tears down whichever mediators exist, whether process03 finishes, is
		// cancelled or throws.
		try {
			process03(foldSave, dem05, dem10, checkInfo, realRect3d);
			if (measureCanceled) {
				return;
			}
		} finally {
			if (dem05 != null) {
				dem05.tearDown();
				dem05 = null;
			}
			if (dem10 != null) {
				dem10.tearDown();
				dem10 = null;
			}
		}
	}
	/**
	 * 図郭ごとにTINファイルを作成し、確認用データを保存する
	 */
	private void process03(File foldSave, FGDDem2Mediator demMediator1, FGDDem2Mediator demMediator2,
								CheckInfo checkInfo , Rect3d  realRect3d)
	{
		// The search area is the union of the XY extents of both mediators in the selected
		// coordinate system; with neither extent available there is nothing to cut into sheets.
		int coordNumber = fgdDem2XyTin2Dialog.getCoordNumber();
		Rect2d rect2dXY1 = null;
		Rect2d rect2dXY2 = null;
		if (demMediator1 != null) {
			rect2dXY1 = demMediator1.getRect2dXY(coordNumber);
		}
		if (demMediator2 != null) {
			rect2dXY2 = demMediator2.getRect2dXY(coordNumber);
		}
		if ((rect2dXY1 == null) && (rect2dXY2 == null)) {
			return;
		}
		Rect2d rect2dMax = new Rect2d();
		rect2dMax.expand(rect2dXY1);
		rect2dMax.expand(rect2dXY2);
		Polyline3d pl = rect2dMax.createPolyline3d();
		Point3d pm = rect2dMax.createPoint3d();
		// Each checkInfo entry gets the next consecutiveChecked number.
		consecutiveChecked++;
		checkInfo.addInfo(consecutiveChecked, "基盤地図情報の数値標高モデルの範囲 ", pl, pm, pl);
		String openShp = fgdDem2XyTin2Dialog.getOpenShp();
		// An optional shapefile widens the area, so sheets are also generated over its extent;
		// sheets with no grid data there get no tile from process05 and are skipped.
		if (openShp != null && openShp.length() > 0) {
			File fileShape = new File(openShp);
			if (fileShape.exists()) {
				SHPData shpData = SHPReadUtil.readShapeFile(fileShape, landReport,  appMediator.getLandFrame());
				if (shpData != null) {
					Rect2d fileRect2d = shpData.getFileRect();
					rect2dMax.expand(fileRect2d);
					pl = fileRect2d.createPolyline3d();
					pm = fileRect2d.createPoint3d();
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, "シェープファイル " + fileShape.getName() + "の範囲",
								pl, pm, pl);
					pl = rect2dMax.createPolyline3d();
					pm = rect2dMax.createPoint3d();
					consecutiveChecked++;
					checkInfo.addInfo(consecutiveChecked, "両方の範囲 ", pl, pm, pl);
				}
			}
		}

		int mapLevel = fgdDem2XyTin2Dialog.getMapLevel();
		ArrayList sheetNameList = new ArrayList(1000);
		ArrayList rect2dList = new ArrayList(1000);
		// SheetUtil fills the parallel lists sheetNameList and rect2dList, where index i of each
		// describes the same sheet; a count of 0 ends processing.
		int countSheet = SheetUtil.calcSheetRect(coordNumber, mapLevel, false, false,
								rect2dMax.minX, rect2dMax.minY,
								rect2dMax.maxX, rect2dMax.maxY,
								sheetNameList, rect2dList, landReport);
		if (countSheet == 0) {
			Chk.wrt("FGDDem2XyTin2Action::process02 zero size");
			return;
		}
		// The confirmation shapefile is always created. A DXF is created only when a name is
		// given, with the extension added if missing, so "out" becomes "out.dxf".
		SHPData shapeFile = FGDDem2Util.createShpDataConfirm(foldSave);
		DXFData dxfFile = null;
		String saveDxf = fgdDem2XyTin2Dialog.getSaveDxf();
		if (saveDxf != null && saveDxf.length() > 0) {
			if (StringUtil.isSameExtension(saveDxf, "dxf") == false) {
				saveDxf += ".dxf";
			}
			File fileDxf2 = new File(saveDxf);
			dxfFile = FGDDem2Util.createDxfDataConfirmFile(fileDxf2);
		}
		boolean sectionTrue = fgdDem2XyTin2Dialog.isSection();
		SHPData shapeFileSection = null;
		if (sectionTrue) {
			shapeFileSection = createShpDataSection(foldSave);
		}
		File fileKml = null;
		Kml kml = null;
		Folder folderKml = null;
		String saveKml = fgdDem2XyTin2Dialog.getSaveKml();
		// A name already ending in .kml or .kmz is kept as it is, and any other name gets ".kml".
		// The extension later chooses between marshalAsKmz and marshal.
		if (saveKml != null && saveKml.length() > 0) {
			if (StringUtil.isSameExtension(saveKml, "kml")== false &&
				StringUtil.isSameExtension(saveKml, "kmz")== false) {
				saveKml += ".kml";
			}
			fileKml = new File(saveKml);
			kml = new Kml();
			folderKml = kml.createAndSetFolder();
		}

		int countRecord = 0;
		// Progress runs from sheet index 0 up to the total sheet count.
		measureCountAll = countSheet;
		for(int ii=0; ii<countSheet; ii++) {
			String sheetName = (String)sheetNameList.get(ii);
			Rect2d rect2dSheet = (Rect2d)rect2dList.get(ii);
			Rect3d rect3d = new Rect3d();
			measureString0 = "TINファイル作成 " + (ii + 1) + "/" + countSheet + " " + sheetName;
			measureCountCurrent = ii;
			countRecord += process04(sheetName, rect2dSheet, demMediator1, demMediator2,
											foldSave, shapeFileSection, rect3d);
			// rect3d is filled only when process05 returned a tile, so only such sheets enlarge
			// realRect3d and receive confirmation records.
			if (rect3d.isValid()) {
				realRect3d.expand(rect3d);
				FGDDem2Util.addConfirmToData(sheetName, rect2dSheet, rect3d, shapeFile,
							dxfFile, coordNumber, folderKml, landReport);
			}
			// Cancellation is checked after each finished sheet. Files already written stay in
			// place, and the summary, confirmation and KML steps below still run.
			if (measureCanceled) {
				break;
			}
		}
		landReport.report(Reportable.REPORT, "保存した三角ポリゴンの総数=" + Fmt.insertComma(countRecord));

		FGDDem2Util.showConfirm(shapeFile, dxfFile, menuName, appMediator);
		//断面線
		if (shapeFileSection != null && shapeFileSection.getRecordCountAlive() > 0) {
			short geometryType = 8;
			String fileNameSection = shapeFileSection.getFileName();
			SHPReadAction.process5(shapeFileSection, geometryType, fileNameSection,menuName, 0f, null, false,
					null,null,appMediator,false);
			//============add map table
			appMediator.updateShpFileTablePanel();
			appMediator.updateEditStatus();
		}
		if (fileKml != null) {
			try {
				// The same extension test used when the name was built decides between the zipped
				// and plain KML output.
				if (StringUtil.isSameExtension(saveKml, "kmz")) {
					kml.marshalAsKmz(fileKml.getPath());
				} else {
					kml.marshal(fileKml);
				}
				landReport.reportSave(fileKml);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private int process04(String sheetName, Rect2d rect2dSheet,
					FGDDem2Mediator demMediator1, FGDDem2Mediator demMediator2,
					File foldSave, SHPData shapeFileSection, Rect3d rect3d)
	{
		// In this method the expanded rectangle only sets the end points of the section lines.
		Rect2d rect2dSheetExpand = new Rect2d(rect2dSheet.minX - EXPAND_SHEET,
								rect2dSheet.minY - EXPAND_SHEET,
								rect2dSheet.maxX + EXPAND_SHEET,
								rect2dSheet.maxY + EXPAND_SHEET);
		TriPointTile triPointTile = process05(sheetName, rect2dSheet,
						demMediator1, demMediator2);
		if (triPointTile == null) {
			return 0;
		}
		triPointTile.getRect3d(rect3d);
		boolean counterLineTrue = true;
		boolean orientationTrue = true;
		File fileWrite;
		short shortLength;
		// The dialog's format decides the file extension and the shortLength code passed to
		// saveOneFile: 0 for txt, 2 for wrl, 1 for dxf, 3 for obj. The contour option applies only
		// to txt and the rotation option only to wrl; the other formats keep both flags true.
		if (fgdDem2XyTin2Dialog.isFormatTxt()) {
			fileWrite= new File(foldSave, sheetName + ".txt");
			shortLength = 0;
			counterLineTrue = fgdDem2XyTin2Dialog.isTxtCounter();
		} else if (fgdDem2XyTin2Dialog.isFormatWrl()) {
			fileWrite = new File(foldSave, sheetName + ".wrl");
			shortLength = 2;
			orientationTrue = fgdDem2XyTin2Dialog.isWrlRotate();
		} else if (fgdDem2XyTin2Dialog.isFormatDxf()) {
			fileWrite = new File(foldSave, sheetName + ".dxf");
			shortLength = 1;
		} else if (fgdDem2XyTin2Dialog.isFormatObj()) {
			fileWrite = new File(foldSave, sheetName + ".obj");
			shortLength = 3;
		} else {
			ErrorLog.println("FGDDem2XyTin2Action::process04 unknown file type");
			return 0;
		}
		// The count is taken before writing and is returned whether or not saveOneFile succeeds.
		int triPointCount = triPointTile.size();
		DMData dmData = null;
		String dmTextReplace = null;
		Reportable landReportNull = null;
		Component componentNull = null;
		boolean pcDemoMode = (hasLicense == false);
		boolean writeOK = TINWriteAction.saveOneFile(shortLength, triPointTile,
						fileWrite.getAbsolutePath(),
						counterLineTrue, false, orientationTrue, dmData, dmTextReplace,
						landReportNull, componentNull, pcDemoMode, appMediator);
		if (writeOK) {
			landReport.reportSave(fileWrite, "三角ポリゴン数=" + Fmt.insertComma(triPointCount));
		}
		//断面
		if (shapeFileSection != null) {
			// Each direction is split into `section` equal strips, with one line at the centre of
			// each strip. E.g. Y from 0 to 1000 with section 4 gives a step of 250, lines at 125,
			// 375, 625 and 875, and countSectionY = 4.
			int section = fgdDem2XyTin2Dialog.getSection();
			double  sectionAddY = (rect2dSheet.maxY - rect2dSheet.minY) / section;
			double  sectionAddX = (rect2dSheet.maxX - rect2dSheet.minX) / section;
			double  sectionMaginY = sectionAddY / 2;
			double  sectionMaginX = sectionAddX / 2;
			double  sectionInitialY = rect2dSheet.minY + sectionMaginY;
			double  sectionInitialX = rect2dSheet.minX + sectionMaginX;
			int countSectionY = (int)((rect2dSheet.maxY - rect2dSheet.minY) / sectionAddY);
			int countSectionX = (int)((rect2dSheet.maxX - rect2dSheet.minX) / sectionAddX);

			arrayListPolyline3d_private = new ArrayList(10000);
			//ここに加えられる
			triPointTile.set3DPolylineDestination(this);
			double []pointsGeneralX2 = new double[2];
			double []pointsGeneralY2 = new double[2];
			// Horizontal section lines run from 1 beyond the expanded sheet on each side, so they
			// cross the whole tile.
			pointsGeneralX2[0] = rect2dSheetExpand.minX - 1;
			pointsGeneralX2[1] = rect2dSheetExpand.maxX + 1;
			for (int ix=0; ix<countSectionY; ix++) {
				double tempy = sectionInitialY + sectionAddY * ix;
				// Stops a line that would lie beyond the sheet's upper edge.
				if (tempy > rect2dSheet.maxY) {
					break;
				}
				pointsGeneralY2[0] = tempy;
				pointsGeneralY2[1] = tempy;
				triPointTile.processTo3DMulti(2, pointsGeneralX2, pointsGeneralY2, null);
			}
			// Vertical section lines use the same extension in Y.
			pointsGeneralY2[0] = rect2dSheetExpand.minY - 1;
			pointsGeneralY2[1] = rect2dSheetExpand.maxY + 1;
			for (int iy=0; iy<countSectionX; iy++) {
				double tempx = sectionInitialX + sectionAddX * iy;
				if (tempx > rect2dSheet.maxX) {
					break;
				}
				pointsGeneralX2[0] = tempx;
				pointsGeneralX2[1] = tempx;
				triPointTile.processTo3DMulti(2, pointsGeneralX2, pointsGeneralY2, null);
			}
			// All section lines of one sheet go into a single shapefile record.
			addRecordSection(sheetName, shapeFileSection);
			triPointTile.set3DPolylineDestination(null);
		}
		appMediator.showReportLastRow();
		return triPointCount;
	}
	/**
	 * 図郭以外を削除 但し、点データを三角ポリゴン化するときには
	 * 拡大した図郭でチェックする
	 *
	 * @param sheetName 図郭名
	 * @param rect2dSheet 図郭の座標を指定する
	 * @param demMediator1 一つ目の数値標高モデル
	 * @param demMediator2 二つ目の数値標高モデル
	 * @return 三角ポリゴンデータ
	 */
	private TriPointTile  process05(String sheetName, Rect2d rect2dSheet,
			FGDDem2Mediator demMediator1, FGDDem2Mediator demMediator2)
	{
Chk.wrt("FGDDem2XyTin2Action::process05 start sheetName = " + sheetName);
		Rect2d rect2dSheetExpand = new Rect2d(rect2dSheet.minX - EXPAND_SHEET,
								rect2dSheet.minY - EXPAND_SHEET,
								rect2dSheet.maxX + EXPAND_SHEET,
								rect2dSheet.maxY + EXPAND_SHEET);
		// Each mediator returns a grid limited to the expanded sheet, using the water elevation
		// value from the dialog.
		double elevationWater = fgdDem2XyTin2Dialog.getElevationWater();
		int coordNumber = fgdDem2XyTin2Dialog.getCoordNumber();
		RectGridBL rectGridBL1 = null;
		RectGridBL rectGridBL2 = null;
		if (demMediator1 != null) {
			rectGridBL1 = demMediator1.getRectGridBLWater(coordNumber, rect2dSheetExpand, elevationWater);
		}
		if (demMediator2 != null) {
			rectGridBL2 = demMediator2.getRectGridBLWater(coordNumber, rect2dSheetExpand, elevationWater);
		}

		if ((rectGridBL1 == null) && (rectGridBL2 == null)) {
			return null;
		}
		Rect2d rect2dXY1 = null;
		Rect2d rect2dXY2 = null;
		if (rectGridBL1 != null) {
			rect2dXY1 = rectGridBL1.getRect2dXY(coordNumber);
		}
		if (rectGridBL2 != null) {
			rect2dXY2 = rectGridBL2.getRect2dXY(coordNumber);
		}
		if ((rect2dXY1 == null) && (rect2dXY2 == null)) {
			Chk.wrt("FGDDem2XyTin2Action::process05 both rect2dXY05 rect2dXY10 is null");
			return null;
		}

		// The suffixes only follow argument order: point3s05 comes from the first mediator and
		// point3s10 from the second.
		Point3s []point3s05 = null;
		Point3s []point3s10 = null;
		if (rectGridBL1 != null) {
			point3s05 = rectGridBL1.getPoint3sXY(coordNumber, rect2dSheetExpand, true, false);
		}
		if (rectGridBL2 != null) {
			point3s10 = rectGridBL2.getPoint3sXY(coordNumber, rect2dSheetExpand, true, false);
		}
		if ((point3s05 == null) && (point3s10 == null)) {
			Chk.wrt("FGDDem2XyTin2Action::process05 both point3s05 point3s10 is null for " +
							sheetName);
			return null;
		}
		//メッシュの長さを計算する
		double diagonalLength10 = 0.0;
		// diagonalLength10 comes from the first grid and is the radius of the duplicate search
		// below. diagonalLength05 comes from the second grid, falling back to the first when the
		// second is absent, and sets the maximum edge.
		if (rectGridBL1 != null) {
			diagonalLength10 = rectGridBL1.getDiagonalLength(coordNumber);
		}
		double diagonalLength05 = diagonalLength10;
		if (rectGridBL2 != null) {
			diagonalLength05 = rectGridBL2.getDiagonalLength(coordNumber);
		}
		if (report_done_private == false) {
			landReport.report(Reportable.REPORT, sheetName +
						" メッシュの対角線の長さ=" + diagonalLength05 + "m");
		}
		//対角線程度と指定した最大辺長を切り換える
		double max_edge;
		boolean diagonal_mode = fgdDem2XyTin2Dialog.isEdgeLength0();
		// Example: with a diagonal of 7.07, a user limit of 20 is used as given, but a limit of 5
		// or exactly 7.07 triggers the warning and 8.07 is used, because only a value strictly
		// greater than the diagonal is accepted.
		if (diagonal_mode) {
			max_edge = diagonalLength05 + EXPAND_DIAGONAL;
		} else {
			max_edge = fgdDem2XyTin2Dialog.getEdgeLength();
			if (max_edge > diagonalLength05) {
			} else {
				if (report_done_private == false) {
					landReport.report(Reportable.WARNING, sheetName +
						" 指定された最大辺長(=" + max_edge + ")はメッシュの対角線(=" +
							diagonalLength05 + ")より短いので、メッシュの対角線を使用します");
				}
				max_edge = diagonalLength05 + EXPAND_DIAGONAL;
			}
		}
		if (report_done_private == false) {
			landReport.report(Reportable.REPORT, sheetName +
						" 保存する三角形の最大辺長=" + max_edge + "m");
		}
		report_done_private = true;
		// The grids are released once points and diagonals have been taken; the point arrays stay
		// in use.
		if (rectGridBL1 != null) {
			rectGridBL1.tearDown();
			rectGridBL1 = null;
		}
		if (rectGridBL2 != null) {
			rectGridBL2.tearDown();
			rectGridBL2 = null;
		}

		int temp_count_pecial_private = 0;
		if (point3s05 != null) {
			temp_count_pecial_private = point3s05.length;
		}
		int countPoint = 0 + temp_count_pecial_private;
		temp_count_pecial_private = 0;
		if (point3s10 != null) {
			temp_count_pecial_private = point3s10.length;
		}
		countPoint += temp_count_pecial_private;
		// The point index covers the expanded sheet, has capacity for both point sets, and uses 30
		// points per tile side.
		PointChecker pointChecker = new PointChecker(rect2dSheetExpand, countPoint,
						POINT_PER_TILE);
		if (point3s05 != null) {
			for (int ii=0; ii<point3s05.length; ii++) {
				pointChecker.addPoint(point3s05[ii], point3s05[ii]);
			}
		}

		// Without first-grid points, every second-grid point is added. Otherwise a second-grid
		// point is skipped when at least 3 stored points lie within diagonalLength10 of it in 2D,
		// so second-grid points are added only where the first grid is sparse.
		if (point3s10 != null) {
			ArrayList arrayListNull = new ArrayList(100);
			int countSame = 0;
			for (int ii=0; ii<point3s10.length; ii++) {
				if (point3s05 == null) {
					pointChecker.addPoint(point3s10[ii], point3s10[ii]);
				} else {
					int count = pointChecker.listNearPoint2D(point3s10[ii].x,
								point3s10[ii].y, diagonalLength10,
								arrayListNull);
					if (count >= 3) {
						countSame++;
					} else {
						//新規頂点である
						pointChecker.addPoint(point3s10[ii], point3s10[ii]);
					}
				}
			}
			if (countSame > 0) {
				Chk.wrt("FGDDem2XyTin2Action::process02 countSame " + countSame);
			}
		}
		point3s05 = null;
		point3s10 = null;
		// Only points inside the expanded sheet are triangulated, and fewer than 3 points cannot
		// form a triangle.
		ArrayList arrayList1 = new ArrayList(480000);
		int countBL = pointChecker.listInRectangle(rect2dSheetExpand.minX,
										rect2dSheetExpand.minY,
										rect2dSheetExpand.maxX,
										rect2dSheetExpand.maxY,
										arrayList1);
		if (countBL < 3) {
			return null;
		}
		Object []objArrayPoint = arrayList1.toArray();
		Point3s []pointsGeneral = new Point3s[objArrayPoint.length];
		System.arraycopy(objArrayPoint, 0, pointsGeneral, 0, objArrayPoint.length);

Chk.wrt("FGDDem2XyTin2Action::process05 round xyz for " + sheetName +
		" point3s0.length=" + Fmt.insertComma(pointsGeneral.length));
		// Coordinates are rounded to 0.001 and the points sorted from north before
		// TINUtil.createPointTIN builds the triangulation.
		Point3sUtil.roundXyz(pointsGeneral, VALUE_OF_DECIMAL_PLACE);
		pointsGeneral = Point3sUtil.sortFromNorth(pointsGeneral);

		TriPointTile triPointTile0 = TINUtil.createPointTIN(pointsGeneral,null);
		if (triPointTile0 == null) {
			Chk.wrt("FGDDem2XyTin2Action::process05 null triPointTile0 sheetName " + sheetName);
			return null;
		}
		ArrayList arrayListTri = triPointTile0.getTriPointList();
		if (arrayListTri == null) {
			Chk.wrt("FGDDem2XyTin2Action::process05 null arrayListTri sheetName " + sheetName);
			return null;
		}
		if (arrayListTri.isEmpty()) {
			Chk.wrt("FGDDem2XyTin2Action::process05 empty arrayListTri sheetName " + sheetName);
			return null;
		}
		//最大辺長TINの値が長いものを取り除く
		boolean sheetClipTrue = fgdDem2XyTin2Dialog.isSheetClipTrue();
		Point3d pbuffer = new Point3d();
		Object []terTris0 = arrayListTri.toArray();
		Rect3d triPointTile0Rect3d = triPointTile0.getRect3d();
		Rect2d rect2dBufferNotClip = new Rect2d(triPointTile0Rect3d.minX, triPointTile0Rect3d.minY,
					triPointTile0Rect3d.maxX, triPointTile0Rect3d.maxY);
		// The tile is bounded by the extent of the unfiltered triangulation.
		TriPointTile triPointTileFixed1 = new TriPointTile(rect2dBufferNotClip, terTris0.length,
			TRIANGLE_PER_TILE);
		for (int ii=0; ii<terTris0.length; ii++) {
			TriPoint tp = (TriPoint)terTris0[ii];
			if (max_edge < tp.getLengthMax2D()) {
				continue;
			}
			if (sheetClipTrue) {
			} else {
				//三角形の重心位置が図郭の外の場合、その三角形を取り除く
				tp.getCenter(pbuffer);
				if (rect2dSheet.isInsideOn(pbuffer.x, pbuffer.y) == false) {
					continue;
				}
			}
			triPointTileFixed1.addTriPoint(tp);
		}
		if (triPointTileFixed1.size() == 0) {
			Chk.wrt("FGDDem2XyTin2Action::process05 triPointTile1 size is zero for sheetName "
									+ sheetName);
			return null;
		}

		//大辺長除去後
		TriPointTile triPointTile2 = null;
		// In clipping mode the kept triangles are streamed into TriPointClipRect, cut at the exact
		// sheet edges, and rebuilt as a new tile.
		if (sheetClipTrue) {
			//三角ポリゴンを図郭線で切る
			TriPointClipRect  triPointClipRect = new  TriPointClipRect(rect2dSheet.minX,
											rect2dSheet.minY,
											rect2dSheet.maxX,
											rect2dSheet.maxY,
											triPointTileFixed1.size(),
											null);
			triPointTileFixed1.sendTriPointToProcessable(triPointClipRect);
			triPointTile2 = triPointClipRect.createTriPointTile();
			if (triPointTile2 == null) {
				Chk.wrt("FGDDem2XyTin2Action::process05 triPointTile1 size is zero for " +
						"sheetName " + sheetName);
				return null;
			}
		}else{
			triPointTile2 = triPointTileFixed1;

		}
		// Rounding to three decimals happens before the area filter, so triangles flattened to
		// zero area by rounding are removed as well.
		TriPoint [] triPoint0 = triPointTile2.getTriPointArray();
		TriPointUtil.roundXyz(triPoint0 , DECIMAL_PLACE_3);
		TriPoint [] triPoint1 = TriPointUtil.removeZeroAndNegativeArea(triPoint0);
		if (triPoint1 == null) {
			Chk.wrt("FGDDem2XyTin2Action::process05 triPoint1 is null for sheetName " + sheetName);
			return null;
		}
		return TriPointTileUtil.createTriPointTile(triPoint1);
	}
	@Override
	public void addPolyline(Polyline3d polyline3d, Object id)
	{
		// Polylines that are null or have fewer than 2 points are ignored. The list must already
		// exist, which process04 ensures before registering this object.
		if (polyline3d != null && polyline3d.size() >= 2) {
			arrayListPolyline3d_private.add(polyline3d);
		}
	}

	/**
	 * Defines the section shapefile "断面線.shp" in the save folder with geometry type 13 and a
	 * single character attribute "図郭" of width 8, which holds the sheet name.
	 */
	private SHPData createShpDataSection(File foldSave)
	{
		int count = 1;
		String[] attributeNameList = new String[count];
		char[] attributeType = new char[count];
		int[] attributeSize = new int[count];
		int[] attributeDecimalCount = new int[count];
		int[] attributeByteOffset = new int[count];
		int[] attributeCode = new int[count];
		int ii=0;
		//ヘッダー
		attributeNameList[ii] = "図郭";
		attributeType[ii] = 'C';
		attributeSize[ii] = 8;
		attributeDecimalCount[ii] = 0;
		File fileShp = new File(foldSave, "断面線.shp");
		int geometryType = 13;
		return new SHPData(geometryType, fileShp.getName(),
                         fileShp.getAbsolutePath(),
                         attributeNameList, attributeType,
                         attributeSize, attributeDecimalCount,
                         attributeByteOffset, attributeCode, null);
	}
	private void addRecordSection(String sheetName, SHPData shpDataSection)
	{
		if (shpDataSection == null) {
			return;
		}
		// No record is created when the sheet produced no section lines.
		if (arrayListPolyline3d_private == null || arrayListPolyline3d_private.isEmpty()) {
			return;
		}
		Object []polylineArray = arrayListPolyline3d_private.toArray();
		SHPRecord shpRecord = shpDataSection.createNewRecord();
		boolean first0 = true;
		for (int ii=0; ii<polylineArray.length; ii++) {
			Polyline3d polyline3d = (Polyline3d)polylineArray[ii];
			SHPPolyline shpPolyline = new SHPPolyline(polyline3d, first0, false, shpRecord);
			shpRecord.addElement(shpPolyline);
		}
		// The sheet name is stored in attribute 0, the only attribute defined by
		// createShpDataSection.
		shpRecord.setAttributeMisc(0, sheetName, landReport);
		shpDataSection.addRecord(shpRecord);
	}
}
