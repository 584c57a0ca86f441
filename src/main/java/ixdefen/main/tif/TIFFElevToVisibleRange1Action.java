/*
 * Computes the area visible from a user-given eye point over terrain read from a folder of
 * elevation TIFF tiles, and writes the outline of that area to SHP, DXF, KML and, optionally, TIN
 * text files. processDialog must run first, because it creates the dialog that every later step
 * reads its settings from. process00 passes through to process02, which reads the tiles, builds a
 * sampled quadrangle grid, runs three visibility passes and groups the resulting outline into
 * outer polygons. Each save method then reads its own output path from the dialog and returns
 * quietly when that path is empty. Progress and results go to landReport and the check-info list,
 * and without a license the writers are told to limit their output.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Circle2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtWriter;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class TIFFElevToVisibleRange1Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "TIFF(標高)から可視範囲1";

	/**
	 * Created on the first processDialog call and reused on later calls; process02 and every save
	 * method dereference it, so they depend on processDialog having run.
	 */
	private TIFFElevToVisibleRange1Dialog tiffElevToVisibleRange1Dialog;
	
	/**
	 * Used both to define the single attribute field and to set each record's value in
	 * processSaveShp, so the two uses must name the same field.
	 */
	private static final String FIELD_NAME_ID = "ID";

	/**
	 * Titles for the KML placemarks: the first entry gets the view-point title and every later
	 * entry gets the visible-range title.
	 */
	private static final String PLACEMARK_NAME_VIEW_POINT = "view point";
	private static final String PLACEMARK_NAME_VISIBLE_RANGE = "visible range";

	public TIFFElevToVisibleRange1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * Returns true only when the user confirms the dialog with OK; without a license the user is
	 * first asked whether to go on with reduced output, and declining returns false before the
	 * dialog is shown.
	 */
	public boolean processDialog() {
		super.measureInitialize();

		if(hasLicense == false) {
			boolean yes = appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部の情報しか保存しません");
			if(yes == false) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// On first use the dialog is built, sized and centered on the main frame; later calls only
		// re-run initialize, so the window keeps its size and position.
		if(tiffElevToVisibleRange1Dialog == null) {
			tiffElevToVisibleRange1Dialog = new TIFFElevToVisibleRange1Dialog(MENU_NAME, appMediator);

			tiffElevToVisibleRange1Dialog.initialize();
			tiffElevToVisibleRange1Dialog.pack();
			tiffElevToVisibleRange1Dialog.setLocationToCenter(landFrame);
		}
		else {
			tiffElevToVisibleRange1Dialog.initialize();
		}
		tiffElevToVisibleRange1Dialog.setVisible(true);
		if(tiffElevToVisibleRange1Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * Always returns true, even when process02 stops early with a warning, so the result does not
	 * show whether any file was written.
	 */
	public boolean process00(CheckInfo srcCheckInfo, CheckInfo dstCheckInfo, Rect3d boundaryRect3d) {
		process01(srcCheckInfo, dstCheckInfo, boundaryRect3d);
		return true;
	}

	private void process01(CheckInfo srcCheckInfo, CheckInfo dstCheckInfo, Rect3d boundaryRect3d) {
		process02(srcCheckInfo, dstCheckInfo, boundaryRect3d);
	}

	private void process02(CheckInfo srcCheckInfo, CheckInfo dstCheckInfo, Rect3d boundaryRect3d) {
		int samplingPitch = tiffElevToVisibleRange1Dialog.getSamplingPitch();
		// The pitch applies in both grid directions, so the reported fraction is its square; for
		// example, a pitch of 3 is shown as 1/9.
		landReport.report(Reportable.REPORT, "サンプリングピッチ = 1/" + samplingPitch * samplingPitch);

		int coordSysNo = tiffElevToVisibleRange1Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSysNo);

		double eyePointX = tiffElevToVisibleRange1Dialog.getEyePointX();	// 数学系。平面UTM系とは違う。
		double eyePointY = tiffElevToVisibleRange1Dialog.getEyePointY();
		double eyePointZ = tiffElevToVisibleRange1Dialog.getEyePointZ();
		double eyePointOffsetZ = tiffElevToVisibleRange1Dialog.getEyePointOffsetZ();	// eyePointZに対する偏差
		// topZ is the eye height actually used: ground 120.0 plus an offset of 1.5 gives 121.5,
		// which becomes the z of eyePoint3d and is compared with the terrain below the eye point
		// further down.
		double topZ = eyePointZ + eyePointOffsetZ;
		landReport.report(Reportable.REPORT, "視点（数学X(東西) = " + eyePointX);
		landReport.report(Reportable.REPORT, "視点（数学Y(南北) = " + eyePointY);
		landReport.report(Reportable.REPORT, "視点（標高) = " + eyePointZ);
		landReport.report(Reportable.REPORT, "視点（目の高さ) = " + eyePointOffsetZ);	// eyePointZに対する偏差
		landReport.report(Reportable.REPORT, "視点（標高＋目の高さ) = " + topZ);

		appMediator.showReportLastRow();			// 報告

		Point3d eyePoint3d = new Point3d(eyePointX, eyePointY, topZ);	// 視点
		Point3d startPoint3d = (Point3d) eyePoint3d.clone();
		++consecutiveChecked;
		srcCheckInfo.addInfo(consecutiveChecked,
				"視点 = " + Fmt.getCoord(startPoint3d), startPoint3d, startPoint3d);

		String tifFolder = tiffElevToVisibleRange1Dialog.getOpenTif();
		// A missing folder setting or a folder that does not exist ends the whole run before any
		// tile is read.
		if(tifFolder == null || tifFolder.length() == 0) {
			landReport.report(Reportable.WARNING, "入力のフォルダが指定されていません");
			return;
		}
		File tiffFolder = new File(tifFolder);
		if(tiffFolder.exists() == false) {
			landReport.report(Reportable.WARNING, tiffFolder.getAbsolutePath() + " フォルダがありません");
			return;
		}

		File[] tifFiles = TIFFileUtil.listupTifFiles(tiffFolder, landReport);
		if(tifFiles == null) {		// 上位で処理済み
			return;
		}

		boolean isCircle2d = tiffElevToVisibleRange1Dialog.isRadiusCircle2D();	// true=視点を中心とした半径内のポイントを参照
		double radius = 0.0;
		landReport.report(Reportable.REPORT, "視点を中心とした半径内のポイントを参照 = " + isCircle2d);	// true=視点を中心とした半径内のポイントを参照
		// The radius is read only when the circle option is on; otherwise it stays 0.0, so the
		// else branch below processes every listed tile.
		if(isCircle2d == true) {
			radius = tiffElevToVisibleRange1Dialog.getRadiusCercle2D();
			landReport.report(Reportable.REPORT, "視点を中心とした半径内のポイントを参照、半径 = " + radius);	// true=視点を中心とした半径内のポイントを参照
		}

		Circle2d circle2d = null;
		File[] readTifFiles;
		if(radius > 0.0) {
			// Tiles are picked by the square that encloses the circle: an eye point at (1000,
			// 2000) with radius 500 gives the rectangle (500, 1500)–(1500, 2500). The circle
			// itself is then recorded in the check info as a polyline at eye height.
			Rect2d boundaryRect2d2 = new Rect2d(eyePoint3d.x - radius, eyePoint3d.y - radius,
				eyePoint3d.x + radius, eyePoint3d.y + radius);
			readTifFiles = TIFElevReadUtil.selectTifFileRect(tifFiles, boundaryRect2d2, coordSysNo, landReport, false);

			if(readTifFiles == null) {
				landReport.report(Reportable.WARNING, "視点を中心とした半径内のポイントを参照、該当するTIFF(標高)ファイルがありません");
				return;
			}
			circle2d = new Circle2d(eyePoint3d.x, eyePoint3d.y, radius);
			Polyline3d polyline3d = circle2d.createPolyline3d(eyePoint3d.z);
			String name = "視点を中心とする円 半径=" + radius;
			Point3d centerPoint = new Point3d(eyePoint3d.x, eyePoint3d.y, eyePoint3d.z);
			++consecutiveChecked;
			srcCheckInfo.addInfo(consecutiveChecked,
					name, polyline3d, centerPoint, polyline3d);

			landReport.report(Reportable.REPORT, "視点を中心とした半径内のポイントを参照、TIFF(標高)のファイル数 "
				+ tifFiles.length + " -> " + readTifFiles.length);
			appMediator.showReportLastRow();			// 報告
		}
		else {
			readTifFiles = tifFiles;		// 全部を対象にする
		}

		// Merges the chosen tiles into one elevation grid; a null result ends the run with only an
		// error-log line and no warning to the user.
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(readTifFiles, srcCheckInfo, landReport, false);
		if(rectGridXyBas == null) {
			ErrorLog.println("TIFFElevToVisibleRange1Action::process02 null rectGridXyBas");
			return;
		}

		appMediator.updateMemoryStatus();

		// 円の外側の標高値を未定義にする
		if(isCircle2d == true && radius > 0.0) {
			// Tiles were picked by bounding square, so points in the square's corners still carry
			// elevations; they are marked undefined here. A remaining valid count of zero or less
			// ends the run.
			int validCount = rectGridXyBas.setAltitudeUndefinedOutOfCircle(circle2d);
			if(validCount <= 0) {
				landReport.report(Reportable.WARNING, "視点を中心とした半径内のポイントを参照、TIFF(標高)のファイルで標高値が有効なポイントが残っていません");
				return;
			}
		}

		// The progress monitor is handed back to this action before the null check, so this
		// happens even when no grid could be built.
		QuadrangleGridXy quadrangleGridXy = rectGridXyBas.createQuadrangleGridXy(samplingPitch, monitorMulti);
		monitorMulti.changeMeasureable(this);
		if(quadrangleGridXy == null) {
			ErrorLog.println("TIFFElevToVisibleRange1Action::process03 null quadrangleGridXy");
			return;
		}
		int countOverMinus999 = quadrangleGridXy.getCountOverMinus999();
		landReport.report(Reportable.REPORT, "TIFF(標高)から参照するポイント数 =" + Fmt.insertComma(countOverMinus999));	// 参照するポイント数
		// 矩形範囲を求める
		appMediator.updateMemoryStatus();
		Rect3d quadRect3d = quadrangleGridXy.getRect3d();
		Polyline3d polyline3dBox = quadRect3d.createPolyline3dBox1();
		Point3d point3dCenter = quadRect3d.createPoint3d();
		++consecutiveChecked;
		srcCheckInfo.addInfo(consecutiveChecked,
				"計算するポイントの矩形範囲", polyline3dBox, point3dCenter, polyline3dBox);

		// 視点の標高値判定
		Point3d eyePoint00 = new Point3d(eyePointX, eyePointY, 0.0);
		// When this returns true, eyePoint00.z holds the terrain elevation under the eye point. An
		// eye below the terrain stops the run, while an eye outside the grid only draws an
		// attention notice and the run continues.
		boolean hasAltitude = rectGridXyBas.getAltitude(eyePoint00);
		if(hasAltitude == true) {
			if(topZ < eyePoint00.z) {
				landReport.report(Reportable.WARNING, "視点のZ = " + Fmt.fmt(topZ, 3) + " は、TIFF(標高)のZ = "
					+ Fmt.fmt(eyePoint00.z, 3) + " より低いです");
				return;
			}
		}
		else {
			landReport.report(Reportable.ATTENTION, "視点はTIFF(標高)の範囲外です");
		}

		// First pass builds a visibility matrix from the eye point; this action is passed in, and
		// the cancel flag is checked right after, before the null result is considered.
		boolean[][] visibilities = quadrangleGridXy.processVisibility00(
			eyePoint3d, this, null);
		if(measureCanceled == true) {
			return;						// 「キャンセル」ボタンが押された場合
		}
		if(visibilities == null) {
			return;
		}
		appMediator.updateMemoryStatus();

		// Second pass refines the first matrix, with the same cancel and null checks.
		boolean[][] visibilitiesRefined = quadrangleGridXy.processVisibility10(
			eyePoint3d, visibilities, this, null);
		if(measureCanceled == true) {
			return;						// 「キャンセル」ボタンが押された場合
		}
		if(visibilitiesRefined == null) {
			return;
		}
		appMediator.updateMemoryStatus();

		// Third pass turns the refined matrix into a network whose outline becomes the polygons
		// below.
		NetWork netWork = quadrangleGridXy.processVisibility20(
			visibilitiesRefined);
		if(netWork == null) {
			ErrorLog.println("TIFFElevToVisibleRange1Action::process02 netWork is null");
			return;
		}
		appMediator.updateMemoryStatus();

		ArrayList tins = null;
		// Triangles are built only when a TIN output path is set, so processSaveTinTxt otherwise
		// receives null and returns at once.
		String outputTinTxtFile = tiffElevToVisibleRange1Dialog.getSaveTinTxt();
		if(outputTinTxtFile != null && outputTinTxtFile.length() > 0) {
			// ファイルが指定されている時だけ三角ポリゴンにする
			tins = quadrangleGridXy.processVisibility30(visibilitiesRefined);
		}
		appMediator.updateMemoryStatus();

		Polyline3d[] outlinePolyline3ds = netWork.createOutlinePolyline3d();
		Chk.wrt("TIFFElevToVisibleRange1Action::process03 polyline3d.length = "
				+ Fmt.insertComma(outlinePolyline3ds.length));
		// Outline polylines are grouped into outer polygons. Each PolygonOutside becomes one SHP
		// record and one DXF layer, and each of its polylines becomes one KML entry.
		PolygonOutside[] polygonOutsides = PolygonCheckerUtil.createPolylgonOutside(outlinePolyline3ds);
		Chk.wrt("TIFFElevToVisibleRange1Action::process03 polygonOutside.length = "
				+ Fmt.insertComma(polygonOutsides.length));

		// Each saver checks its own path and skips when it is empty, so any subset of the four
		// outputs may be written.
		processSaveShp(polygonOutsides);									// ＳＨＰファイル（esriシェープ）保存
		processSaveDxf(eyePoint3d, polygonOutsides);						// ＤＸＦファイル保存
		processSaveKml(eyePoint3d, polygonOutsides);						// ＫＭＬファイル保存
		processSaveTinTxt(tins);		// 三角ＴＩＮポリゴンＴＸＴファイル保存
	}

	private void processSaveShp(PolygonOutside[] polygonOutsides) {		// ＳＨＰファイル（esriシェープ）保存
		if(polygonOutsides == null || polygonOutsides.length == 0) {
			return;
		}
		String outputShpFile = tiffElevToVisibleRange1Dialog.getSaveShp();
		if(outputShpFile == null || outputShpFile.length() == 0) {
			return;
		}
		// The extension is appended only when missing, so "out" becomes "out.shp" and "out.shp"
		// stays as it is.
		if(StringUtil.isSameExtension(outputShpFile, "shp") == false) {
			outputShpFile += ".shp";
		}
		File file = new File(outputShpFile);

		// フィールドのタイプ
		String[] fieldNames = new String[1];
		// One numeric field: ID, width 10, no decimals.
		char[] fieldTypes = new char[1];
		int[] fieldLengths = new int[1];
		int[] fieldDecimalCountsForNumber = new int[1];
		int[] fieldNumberTypeCodes = null;
		int[] fieldDataAddresses = null;
		int fieldNo = 0;
		fieldNames[fieldNo] = FIELD_NAME_ID;
		fieldTypes[fieldNo] = 'N';
		fieldLengths[fieldNo] = 10;
		fieldDecimalCountsForNumber[fieldNo] = 0;

		int shpType;
		boolean isShp2D = tiffElevToVisibleRange1Dialog.isShp2D();
		// These are the shapefile type codes for a 2D Polygon (5) and a PolygonZ with elevations
		// (15).
		if(isShp2D == true) {
			shpType = 5;
		}
		else {
			shpType = 15;
		}
		SHPData srcSHPData = new SHPData(shpType,
			file.getName(), file.getAbsolutePath(), fieldNames,
			fieldTypes, fieldLengths, fieldDecimalCountsForNumber,
			fieldNumberTypeCodes, fieldDataAddresses, landReport);
		srcSHPData.setEditable();		// 最初から編集可能にする

		// IDs start at 1 and follow the order of polygonOutsides.
		for(int ii = 0; ii < polygonOutsides.length; ++ii) {		// 複数のポリゴンは別々のレコードとして保存する
			SHPRecord srcRecord = srcSHPData.createNewRecord();
			srcRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);

			Polyline3d[] polyline3dAll = polygonOutsides[ii].getPolyline3dAll();
			for(int jj = 0; jj < polyline3dAll.length; ++jj) {		// 向きを反転して追加する
				// Each polyline is reversed on a clone rather than in place, because the DXF and
				// KML savers use the same polylines afterwards.
				Polyline3d reversePolyline3d = (Polyline3d) polyline3dAll[jj].clone();
				reversePolyline3d.reverse();
				SHPPolyline entity = new SHPPolyline(reversePolyline3d, true, false, srcRecord);
				srcRecord.addElement(entity);
			}
			srcSHPData.addRecord(srcRecord);
		}
		boolean limit = !hasLicense;
		String optionalString = "レコード数=" + Fmt.insertComma(polygonOutsides.length);
		boolean isSaved = SHPWriteUtil.writeShpFile(srcSHPData, file,
			landReport, optionalString, limit);
		// The .prj file is written only after the shapefile is saved; it uses the shapefile's full
		// name and the dialog's coordinate system number.
		if(isSaved == true) {
			int coordSysNo = tiffElevToVisibleRange1Dialog.getCoordSystemNumber();
			String prjFullName = srcSHPData.getFullName();
			PRJWriter.writePrjFile(prjFullName, coordSysNo, landReport);
		}
	}

	private void processSaveDxf(Point3d eyePoint3d,
		PolygonOutside[] polygonOutsides) {				// ＤＸＦファイル保存
		if(polygonOutsides == null || polygonOutsides.length == 0) {
			return;
		}
		String outputDxfFile = tiffElevToVisibleRange1Dialog.getSaveDxf();
		if(outputDxfFile == null || outputDxfFile.length() == 0) {
			return;
		}
		if(StringUtil.isSameExtension(outputDxfFile, "dxf") == false) {
			outputDxfFile += ".dxf";
		}
		File file = new File(outputDxfFile);

		// 図の範囲を求める
		Rect3d figureZone = new Rect3d();
		for(int ii = 0; ii < polygonOutsides.length; ++ii) {
			figureZone.expand(polygonOutsides[ii].getRect3d());
		}

		DXFData dxfData = new DXFData(figureZone, file.getName(), file.getAbsolutePath());
		// 視点
		dxfData.addPoint(eyePoint3d, "0");
		// 複数の多角形は別々のレイヤーにする
		int totalCount = 0;
		int colorNumber = tiffElevToVisibleRange1Dialog.getDxfColorNumber();
		// Layers are named "1", "2" and so on in polygon order and all use the dialog's color;
		// totalCount sums the polylines across all layers for the save report.
		for(int ii = 0; ii < polygonOutsides.length; ++ii) {
			// レイヤー
			String layerName = Integer.toString(ii + 1);
			int lineFormIndex = 0;
			dxfData.addLayer(layerName, colorNumber, lineFormIndex);
			// ポリゴン
			Polyline3d[] polyline3dAll = polygonOutsides[ii].getPolyline3dAll();
			for(int jj = 0; jj < polyline3dAll.length; ++jj) {
				dxfData.addPolygon(polyline3dAll[jj], layerName);
				++totalCount;
			}
		}

		ArrayList[][] polylines2 = null;
		boolean limit = !hasLicense;
		boolean isOK = dxfData.writeToFile(file.getAbsolutePath(), polylines2, limit, landReport);
		// The save is reported only when writeToFile succeeds.
		if(isOK == true) {
			landReport.reportSave(file, "ポリラインの数=" + Fmt.insertComma(totalCount));
		}
	}

	private void processSaveKml(Point3d eyePoint3d, PolygonOutside[] polygonOutsides) {	// ＫＭＬファイル保存
		if(polygonOutsides == null || polygonOutsides.length == 0) {
			return;
		}
		String outputKmlFile = tiffElevToVisibleRange1Dialog.getSaveKml();
		if(outputKmlFile == null || outputKmlFile.length() == 0) {
			return;
		}
		// Both .kml and .kmz names are kept as given; any other name gets ".kml" appended.
		if(StringUtil.isSameExtension(outputKmlFile, "kml") == false
			&& StringUtil.isSameExtension(outputKmlFile, "kmz") == false) {
			outputKmlFile += ".kml";
		}
		File file = new File(outputKmlFile);

		// 視点と多角形を一緒にして、それぞれを別々のフィールドの名称とする

		ArrayList list = new ArrayList(10000);
		// Entry 0 is the eye point, followed by every polyline flattened to 2D. The title array
		// mirrors this order: two polygons with one and two polylines give four entries, with a
		// view-point title at index 0 and visible-range titles at 1 to 3.
		list.add(eyePoint3d.clone());
		for(int ii = 0; ii < polygonOutsides.length; ++ii) {
			// ポリゴン
			Polyline3d[] polyline3dAll = polygonOutsides[ii].getPolyline3dAll();
			for(int jj = 0; jj < polyline3dAll.length; ++jj) {
				list.add(polyline3dAll[jj].createPolyline2d());
			}
		}

		Object[] tiffPoint3ds = list.toArray();
		String[] mainFieldTitles = new String[tiffPoint3ds.length];
		mainFieldTitles[0] = PLACEMARK_NAME_VIEW_POINT;
		for(int ii = 1; ii < mainFieldTitles.length; ++ii) {
			mainFieldTitles[ii] = PLACEMARK_NAME_VISIBLE_RANGE;
		}

		int coodSysNo = tiffElevToVisibleRange1Dialog.getCoordSystemNumber();
		// The same coordinate system number used for the .prj is passed along, and the license
		// flag goes in as given rather than negated like the other writers' limit flag.
		KMLSaveUtil.saveKmlFile(mainFieldTitles, tiffPoint3ds, coodSysNo, file, landReport, hasLicense);
	}

	private void processSaveTinTxt(ArrayList tins) {		// 三角ＴＩＮポリゴンＴＸＴファイル保存
		// tins is null when no TIN path was set, so this check alone usually ends the method; the
		// path check repeats the guard from process02.
		if(tins == null || tins.size() == 0) {
			return;
		}
		String outputTinTxtFile = tiffElevToVisibleRange1Dialog.getSaveTinTxt();
		if(outputTinTxtFile == null || outputTinTxtFile.length() == 0) {
			return;
		}
		if(StringUtil.isSameExtension(outputTinTxtFile, "txt") == false) {
			outputTinTxtFile += ".txt";
		}
		File file = new File(outputTinTxtFile);

		TINTxtWriter tinTxtWriter = new TINTxtWriter(tins);
		boolean limit = !hasLicense;
		// The writer works on the triangle list passed to the constructor; on success the report
		// gives the triangle count and is scrolled to its last row.
		boolean isOK = tinTxtWriter.writeTxtFile(file.getAbsolutePath(),
			true, false,
			landReport, limit);
		if(isOK == true) {
			landReport.reportSave(file, "三角ポリゴン数=" + Fmt.insertComma(tins.size()));
			appMediator.showReportLastRow();			// 報告
		}
	}
}
