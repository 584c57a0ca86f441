/*
 * Runs the visibility analysis launched from the dialog's execute button: it computes which parts
 * of a digital elevation model can be seen from a single eye point and saves the visible areas as
 * outlines. processDialog must run before process00, because it creates the dialog field that
 * every later method reads for paths, the mesh size, the eye point and options. process01 checks
 * the input folder and mesh choice, then loads the elevation data through FGDDem2Mediator. It
 * hands that data to process02 and always tears it down afterwards. process02 builds a grid, runs
 * the visibility steps in order and then calls the SHP, DXF, KML and TIN text savers. Each saver
 * skips itself when its output path is empty or there is nothing to write.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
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

//_____________________________________________________________________________________________________		//

/**
 * 「数値標高モデルから可視範囲」のダイアログの［実行］を押したとき。
 */
public class FGDDem2XyVisibility0Action extends WelraTroAction {

	//=====================================================================================フィールド		//

	/** serialVersionUID。 */
	private static final long serialVersionUID = 1L;

	/** メニュー名。 */
	private static final String MENU_NAME = "数値標高モデルから可視範囲";

	/** 「数値標高モデルから可視範囲」のダイアログ。 */
	private FGDDem2XyVisibility0Dialog fgdDem2XyVisibility0Dialog;

	/** 数値標高モデルの範囲を拡張する距離(m)。 */
	private static final double EXPAND_SHEET = 50.0;

	/** フィールド名(ID)。 */
	private static final String FIELD_NAME_ID = "ID";

	//===============================================================================コンストラクタ		//

	/**
	 * コンストラクタ。
	 * @param enabled Actionが有効かの初期値。
	 * @param appMediator 位置参照。
	 */
	public FGDDem2XyVisibility0Action(boolean enabled, AppMediator appMediator) {
		// The menu name is also used as the dialog title and in report and confirmation messages.
		super(MENU_NAME, enabled, appMediator);
	}

	//====================================================================================================		//

	/**
	 * ダイアログを表示し、処理を続行するかを返す。
	 * @return true:処理の続行, false:中断
	 */
	@Override
	public boolean processDialog() {
		// Measurement is reset first, before anything can return early.
		super.measureInitialize();

		//------------------------------------------------------------------------------------------
		if (!this.hasLicense) {
			// Without a license the user must confirm that only part of the information will be
			// saved, and declining stops the action before any dialog is shown.
			if (!this.appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部の情報しか保存しません")) {
				return false;
			}
		}
		//------------------------------------------------------------------------------------------
		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built lazily on the first run, then packed and centered on the main frame.
		// Later runs only re-initialize it, so it keeps whatever position the user left it in.
		if (this.fgdDem2XyVisibility0Dialog == null) {
			//------------------------------------------------------------------------------------------
			this.fgdDem2XyVisibility0Dialog = new FGDDem2XyVisibility0Dialog(
					MENU_NAME, this.appMediator);
			this.fgdDem2XyVisibility0Dialog.initialize();
			this.fgdDem2XyVisibility0Dialog.pack();
			this.fgdDem2XyVisibility0Dialog.setLocationToCenter(landFrame);
		} else {
			this.fgdDem2XyVisibility0Dialog.initialize();
		}
		// The dialog's OK state decides whether processing continues.
		this.fgdDem2XyVisibility0Dialog.setVisible(true);
		//------------------------------------------------------------------------------------------
		if (!this.fgdDem2XyVisibility0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 可視範囲の処理を実行する。
	 * @param checkInfo 点検箇所が代入される。
	 * @param checkInfoSecond 第2の点検箇所が代入される。
	 * @param rect3d 処理範囲。
	 * @return 常にtrue。
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSecond, Rect3d rect3d) {

		// The result of process01 is not checked, so an early stop inside it, such as a missing
		// folder or unknown mesh size, is reported only through landReport.
		this.process01(checkInfo, checkInfoSecond, rect3d);

		return true;
	}

	/**
	 * 指定した範囲で処理する。
	 * @param checkInfo 点検すべき箇所が格納される。
	 * @param checkInfoSecond 第2の点検すべき箇所が格納される。
	 * @param rect3d 処理範囲。
	 */
	private void process01(
			CheckInfo checkInfo,
			CheckInfo checkInfoSecond,
			Rect3d rect3d) {

		//------------------------------------------------------------------------------------------
		int samplingPitch = this.fgdDem2XyVisibility0Dialog.getSamplingPitch();
		// The pitch is applied along both axes, so the report shows its square. For example, pitch
		// 3 is reported as "1/9".
		this.landReport.report(Reportable.REPORT,
				"サンプリングピッチ = 1/" + (samplingPitch * samplingPitch));

		//------------------------------------------------------------------------------------------
		int coordSystemNumber = this.fgdDem2XyVisibility0Dialog.getCoordSystemNumber();
		this.landReport.report(Reportable.REPORT,
				"平面直角座標系番号 = " + coordSystemNumber);


		//------------------------------------------------------------------------------------------
		File fgdDem0File = new File(this.fgdDem2XyVisibility0Dialog.getOpenXml());
		// A missing input folder is reported as a warning, and processing stops before any
		// elevation data is loaded.
		if (!fgdDem0File.exists()) {
			this.landReport.report(Reportable.WARNING,
					"基盤地図情報の数値標高モデルのフォルダ「"
					+ fgdDem0File.getAbsolutePath()
					+ "」がありません");
			return;
		}

		//------------------------------------------------------------------------------------------
		boolean isMeshSize01 = this.fgdDem2XyVisibility0Dialog.isMeshSize01();
		boolean isMeshSize05 = this.fgdDem2XyVisibility0Dialog.isMeshSize05();
		boolean isMeshSize10 = this.fgdDem2XyVisibility0Dialog.isMeshSize10();
		// The checks run in the order 1m, 5m, 10m, and the first selected flag wins. If no flag is
		// set, the step logs an error and returns.
		if (isMeshSize01) {
			this.landReport.report(Reportable.REPORT,
				"入力ファイルのメッシュ = 1mメッシュ(標高)");
		} else if (isMeshSize05) {
			this.landReport.report(Reportable.REPORT,
				"入力ファイルのメッシュ = 5mメッシュ(標高)");
		} else if (isMeshSize10) {
			this.landReport.report(Reportable.REPORT,
				"入力ファイルのメッシュ = 10mメッシュ(標高)");
		} else {
			this.landReport.report(Reportable.WARNING,
				"入力ファイルのメッシュ ????");
			ErrorLog.println("FGDDem2XyVisibility0Action::process01 unknown mesh size");
			return;
		}

		//------------------------------------------------------------------------------------------
		FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(this.appMediator);
		// is10m is true only when neither the 1m nor the 5m mesh was chosen. Because of the check
		// above, at this point that means the 10m mesh was selected.
		boolean is10m = (!isMeshSize01 && !isMeshSize05);
		File csvFile = null;
		boolean isExistViewSheet = false;

		//------------------------------------------------------------------------------------------
		Chk.wrt("FGDDem2XyVisibility0Action::process01 before fgdDem2Mediator.initialize");
		// No CSV file and no view sheet are requested here. The monitor is passed in so that
		// loading can report progress.
		if (!fgdDem2Mediator.initialize(fgdDem0File, is10m, false, csvFile, MENU_NAME, isExistViewSheet, this.monitorMulti)) {
			// A failed initialize leaves the mediator null, and the null check below turns that
			// into a warning naming the missing mesh type.
			fgdDem2Mediator = null;		// 初期化に失敗したときは使わない。
		}
		Chk.wrt("FGDDem2XyVisibility0Action::process01 after fgdDem2Mediator.initialize");

		//------------------------------------------------------------------------------------------
		this.monitorMulti.changeMeasureable(this);

		//------------------------------------------------------------------------------------------
		if (fgdDem2Mediator == null) {
			// The warning text groups the 1m and 5m meshes together, and uses a separate message
			// for 10m.
			if (isMeshSize01 || isMeshSize05) {
				this.landReport.report(Reportable.WARNING, "1mメッシュ(標高)、5mメッシュ(標高)がありませんでした");
			} else {
				this.landReport.report(Reportable.WARNING, "10mメッシュ(標高)がありませんでした");
			}
			return;
			//======================================================================================>
		}

		//------------------------------------------------------------------------------------------
		try {
			//--------------------------------------------------------------------------------------
			this.process02(fgdDem2Mediator, checkInfo, checkInfoSecond, rect3d);
			//--------------------------------------------------------------------------------------
		} finally {
			//--------------------------------------------------------------------------------------
			if (fgdDem2Mediator != null) {
				// The mediator is torn down in finally, so its resources are released even if
				// process02 throws.
				fgdDem2Mediator.tearDown();
				fgdDem2Mediator = null;
			}
		}
	}

	/**
	 * 数値標高モデルから視点の可視範囲を求めて保存する。
	 * @param fgdDem2Mediator 数値標高モデル。
	 * @param checkInfo 点検すべき箇所が格納される。
	 * @param checkInfoSecond 第2の点検すべき箇所が格納される。
	 * @param rect3d 処理範囲。
	 */
	private void process02(FGDDem2Mediator fgdDem2Mediator,
			CheckInfo checkInfo,
			CheckInfo checkInfoSecond,
			Rect3d rect3d) {

		//------------------------------------------------------------------------------------------
		int coordSystemNumber = this.fgdDem2XyVisibility0Dialog.getCoordSystemNumber();

		//------------------------------------------------------------------------------------------
		Rect2d rect2dXY = fgdDem2Mediator.getRect2dXY(coordSystemNumber);

		//------------------------------------------------------------------------------------------
		Rect2d rect2dXY2 = new Rect2d(rect2dXY.minX - EXPAND_SHEET, rect2dXY.minY - EXPAND_SHEET,
			rect2dXY.maxX + EXPAND_SHEET, rect2dXY.maxY + EXPAND_SHEET);

		// The sheet extent is widened by EXPAND_SHEET on every side before the latitude/longitude
		// grid is requested. For example, an X range of 1000 to 2000 becomes 950 to 2050.
		RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordSystemNumber, rect2dXY2);
		Chk.wrt("FGDDem2XyVisibility0Action::process02 minB=" + rectGridBL.getCoordB(0));
		Chk.wrt("FGDDem2XyVisibility0Action::process02 minL=" + rectGridBL.getCoordL(0));
		this.landReport.report(
			Reportable.REPORT, "基盤地図情報の数値標高モデル");
		rectGridBL.processReport(" ", this.landReport);
		this.appMediator.showReportLastRow();

		//------------------------------------------------------------------------------------------
		int samplingPitch = this.fgdDem2XyVisibility0Dialog.getSamplingPitch();

		// The sampling pitch thins the grid when it is converted to plane rectangular coordinates
		// for the chosen coordinate system. The monitor is switched back to this action right
		// after the call, whether or not a grid was produced.
		QuadrangleGridXy quadrangleGridXy = rectGridBL.createQuadrangleGridXy(
			coordSystemNumber, samplingPitch, this.monitorMulti);
		this.monitorMulti.changeMeasureable(this);
		// A null grid is only logged, and nothing is saved.
		if (quadrangleGridXy == null) {
			ErrorLog.println("FGDDem2XyVisibility0Action::process02 null quadrangleGridXy");
			return;
		}

		//------------------------------------------------------------------------------------------
		int count = quadrangleGridXy.getCountOverMinus999();
		// The count of points above -999.0 is reported so the user can see how many grid points
		// hold usable elevations.
		this.landReport.report(Reportable.REPORT,
			"基盤地図情報の数値標高モデル Z値が-999.0より高いポイント数 ="
			+ Fmt.insertComma(count));
		this.appMediator.showReportLastRow();

		//------------------------------------------------------------------------------------------
		Rect3d rect3dGrid = quadrangleGridXy.getRect3d();

		//------------------------------------------------------------------------------------------
		Polyline3d polyline3d = rect3dGrid.createPolyline3dBox1();
		// The bounding box of the grid is recorded as the first check entry, so the user can
		// inspect the extent that was actually processed.
		Point3d point3dZero = rect3dGrid.createPoint3d();

		//------------------------------------------------------------------------------------------
		++this.consecutiveChecked;
		// consecutiveChecked is incremented before each addInfo, so every check entry receives a
		// new sequence number.
		checkInfo.addInfo(this.consecutiveChecked, "数値標高モデルの範囲", polyline3d, point3dZero, polyline3d);

		//------------------------------------------------------------------------------------------
		double setX = this.fgdDem2XyVisibility0Dialog.getEyePointX();
		double setY = this.fgdDem2XyVisibility0Dialog.getEyePointY();
		double setZ = this.fgdDem2XyVisibility0Dialog.getEyePointZ();
		Point3d point3dEyePoint = new Point3d(setX, setY, setZ);
		// A Point3d clone is stored in checkInfo, so the check entry holds a different object from
		// the one passed to the visibility steps.
		Point3d point3dEyePoint2 = (Point3d)point3dEyePoint.clone();
		++this.consecutiveChecked;
		checkInfo.addInfo(this.consecutiveChecked, "視点" + " = " + Fmt.getCoord(point3dEyePoint2), point3dEyePoint2, point3dEyePoint2);

		//------------------------------------------------------------------------------------------
		boolean[][] visibilityArrayArray = quadrangleGridXy.processVisibility00(
				point3dEyePoint, this, null);
		// Cancellation is tested after each visibility pass so that a cancelled run saves nothing.
		// A null result also ends the run without output.
		if (this.measureCanceled) {
			return;
			//======================================================================================>
		}
		if (visibilityArrayArray == null) {
			return;
		}
		// The second pass takes the first pass's boolean grid and returns a replacement grid. That
		// replacement, not the first result, is what processVisibility20 and processVisibility30
		// receive.
		visibilityArrayArray = quadrangleGridXy.processVisibility10(
				point3dEyePoint, visibilityArrayArray, this, null);
		if (this.measureCanceled) {
			return;
			//======================================================================================>
		}
		if (visibilityArrayArray == null) {
			return;
			//======================================================================================>
		}
		// processVisibility20 turns the visible cells into a network, whose outline polylines
		// become the saved polygons.
		NetWork netWork = quadrangleGridXy.processVisibility20(visibilityArrayArray);

		//------------------------------------------------------------------------------------------
		ArrayList tinList = null;
		String saveTinTxt = this.fgdDem2XyVisibility0Dialog.getSaveTinTxt();
		// Triangles are built only when a TIN text path was entered. Otherwise tinList stays null,
		// and processSaveTinTxt returns at once.
		if ((saveTinTxt != null) && (saveTinTxt.length() > 0)) {
			tinList = quadrangleGridXy.processVisibility30(visibilityArrayArray);
		}

		//------------------------------------------------------------------------------------------
		Polyline3d[] polylineArray = netWork.createOutlinePolyline3d();
		Chk.wrt("FGDDem2XyVisibility0Action::process02 polyline3d.length = " + Fmt.insertComma(polylineArray.length));

		//------------------------------------------------------------------------------------------
		PolygonOutside[] polygonOutsideArray = PolygonCheckerUtil.createPolylgonOutside(polylineArray);
		// The outline polylines are grouped into PolygonOutside objects, and that one array is
		// shared by the SHP, DXF and KML savers.
		Chk.wrt("FGDDem2XyVisibility0Action::process02 polygonOutside.length = " + Fmt.insertComma(polygonOutsideArray.length));

		//------------------------------------------------------------------------------------------
		this.processSaveShp(polygonOutsideArray);
		// The savers run in the order SHP, DXF, KML, TIN, and each is independent, so an empty
		// path for one does not stop the others.
		this.processSaveDxf(polygonOutsideArray);
		this.processSaveKml(point3dEyePoint, polygonOutsideArray);
		this.processSaveTinTxt(tinList);
	}

	//==============================================================================================		//

	/**
	 * 可視範囲の結果をSHPに保存する。
	 * @param polygonOutsideArray 外形線。
	 */
	private void processSaveShp(PolygonOutside[] polygonOutsideArray) {

		//------------------------------------------------------------------------------------------
		if ((polygonOutsideArray == null) || (polygonOutsideArray.length == 0)) {
			// An empty result writes no file at all, not even an empty shapefile.
			return;
			//======================================================================================>
		}

		//------------------------------------------------------------------------------------------
		String saveShp = this.fgdDem2XyVisibility0Dialog.getSaveShp();
		if ((saveShp == null) || (saveShp.length() == 0)) {
			return;
			//======================================================================================>
		}
		// A path without the .shp extension gets it appended, so "out" becomes "out.shp".
		if (!StringUtil.isSameExtension(saveShp, "shp")) {
			saveShp = saveShp + ".shp";
		}
		File fileShp = new File(saveShp);

		//------------------------------------------------------------------------------------------
		String[] fieldNameArray = new String[1];
		char[] fieldTypeArray = new char[1];
		int[] fieldLengthArray = new int[1];
		int[] fieldDecPlacesArray = new int[1];
		fieldNameArray[0] = FIELD_NAME_ID;
		// The single attribute is a dBase numeric field, 10 characters wide with no decimal
		// places, which holds the record ID.
		fieldTypeArray[0] = 'N';
		fieldLengthArray[0] = 10;
		fieldDecPlacesArray[0] = 0;

		//------------------------------------------------------------------------------------------
		int shpType;
		// Shapefile type 5 is Polygon and 15 is PolygonZ, which carries elevations. The dialog's
		// 2D option selects between them.
		if (this.fgdDem2XyVisibility0Dialog.isShp2D()) {
			shpType = 5;
		} else {
			shpType = 15;
		}

		//------------------------------------------------------------------------------------------
		SHPData shpData = new SHPData(
				shpType, fileShp.getName(), fileShp.getAbsolutePath(),
				fieldNameArray, fieldTypeArray, fieldLengthArray, fieldDecPlacesArray, null, null,
				this.landReport);
		shpData.setEditable();

		//------------------------------------------------------------------------------------------
		for (int p = 0; p < polygonOutsideArray.length; ++p) {
			//--------------------------------------------------------------------------------------
			SHPRecord shpRecord = shpData.createNewRecord();
			// Record IDs are 1-based, so the first polygon gets ID 1.
			shpRecord.setAttributeInt(fieldNameArray[0], p + 1);

			//--------------------------------------------------------------------------------------
			Polyline3d[] polyline3dArray = polygonOutsideArray[p].getPolyline3dAll();
			for (int pp = 0; pp < polyline3dArray.length; ++pp) {
				//----------------------------------------------------------------------------------
				Polyline3d saveLine = (Polyline3d)polyline3dArray[pp].clone();
				// The reversal is applied to the clone, not to the array element that
				// processSaveDxf and processSaveKml read afterwards.
				saveLine.reverse();
				//----------------------------------------------------------------------------------
				SHPPolyline shpPolyline = new SHPPolyline(saveLine, true, false, shpRecord);
				shpRecord.addElement(shpPolyline);
			}

			//--------------------------------------------------------------------------------------
			shpData.addRecord(shpRecord);
		}

		//------------------------------------------------------------------------------------------
		boolean isWriteLicense = !this.hasLicense;
		// Without a license the writer is asked to include license information. The record count
		// in the report equals the number of polygons.
		SHPWriteUtil.writeShpFile(shpData, fileShp, this.landReport,
			"レコード数=" + Fmt.insertComma(polygonOutsideArray.length), isWriteLicense);
	}

	/**
	 * DXFに保存する。
	 * @param polygonOutsideArray 外形線。
	 */
	private void processSaveDxf(PolygonOutside[] polygonOutsideArray) {

		//------------------------------------------------------------------------------------------
		if ((polygonOutsideArray == null) || (polygonOutsideArray.length == 0)) {
			return;
			//======================================================================================>
		}

		//------------------------------------------------------------------------------------------
		String saveDxf = this.fgdDem2XyVisibility0Dialog.getSaveDxf();
		if ((saveDxf == null) || (saveDxf.length() == 0)) {
			return;
			//======================================================================================>
		}
		// As with the SHP path, ".dxf" is appended only when the path lacks that extension.
		if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
			saveDxf = saveDxf + ".dxf";
		}
		File fileDxf = new File(saveDxf);

		//------------------------------------------------------------------------------------------
		Rect3d rect3dAll = new Rect3d();
		// The drawing extent starts from an empty Rect3d and is grown to cover every polygon's box
		// before DXFData is created.
		for (int p = 0; p < polygonOutsideArray.length; ++p) {
			rect3dAll.expand(polygonOutsideArray[p].getRect3d());
		}

		//------------------------------------------------------------------------------------------
		int colorNumber = this.fgdDem2XyVisibility0Dialog.getDxfColorNumber();

		//------------------------------------------------------------------------------------------
		DXFData dxfData = new DXFData(rect3dAll, fileDxf.getName(), fileDxf.getAbsolutePath());
		// polylineCount totals the polylines across all polygons, only for the save report.
		int polylineCount = 0;

		//------------------------------------------------------------------------------------------
		for (int p = 0; p < polygonOutsideArray.length; ++p) {
			//--------------------------------------------------------------------------------------
			String layerName = Integer.toString(p + 1);
			// Each polygon gets its own layer, named "1", "2" and so on, and every layer uses the
			// one color chosen in the dialog.
			dxfData.addLayer(layerName, colorNumber, 0);
			//--------------------------------------------------------------------------------------
			Polyline3d[] polyline3dArray = polygonOutsideArray[p].getPolyline3dAll();
			for (int pp = 0; pp < polyline3dArray.length; ++pp) {
				dxfData.addPolyline(polyline3dArray[pp], layerName);
				++polylineCount;
			}
		}

		//------------------------------------------------------------------------------------------
		ArrayList[][] blocksHeader = null;
		boolean isWriteLicense = !this.hasLicense;
		// The save is reported only when writeToFile returns true.
		if (dxfData.writeToFile(fileDxf.getAbsolutePath(), blocksHeader, isWriteLicense, this.landReport)) {
			this.landReport.reportSave(fileDxf,
				"ポリラインの数=" + Fmt.insertComma(polylineCount));
		}
	}

	/**
	 * 可視域図をKMLに保存する。
	 * @param point3dVisionCenter 視点。
	 * @param polygonOutsideArray 可視域図(外形線)。
	 */
	private void processSaveKml(
			Point3d point3dVisionCenter,
			PolygonOutside[] polygonOutsideArray) {

		//------------------------------------------------------------------------------------------
		if ((polygonOutsideArray == null) || (polygonOutsideArray.length == 0)) {
			return;
			//======================================================================================>
		}

		//------------------------------------------------------------------------------------------
		String saveKml = this.fgdDem2XyVisibility0Dialog.getSaveKml();
		if ((saveKml == null) || (saveKml.length() == 0)) {
			return;
			//======================================================================================>
		}
		// Both .kml and .kmz are accepted as given, and any other path gets ".kml" appended.
		if (!StringUtil.isSameExtension(saveKml, "kml")
		&&  !StringUtil.isSameExtension(saveKml, "kmz")) {
			saveKml = saveKml + ".kml";
		}
		File fileKml = new File(saveKml);

		//------------------------------------------------------------------------------------------
		ArrayList objectArrayList = new ArrayList(10000);
		// The list starts with a copy of the eye point, followed by every outline polyline
		// converted to 2D.
		objectArrayList.add(point3dVisionCenter.clone());
		//------------------------------------------------------------------------------------------
		for (int p = 0; p < polygonOutsideArray.length; ++p) {

			String layerName = Integer.toString(p + 1);
			Polyline3d[] polyline3dArray = polygonOutsideArray[p].getPolyline3dAll();
			for (int pp = 0; pp < polyline3dArray.length; ++pp) {
				// Polylines are flattened to 2D before export, and the coordinate system number
				// passed below is used for the KML conversion.
				objectArrayList.add(polyline3dArray[pp].createPolyline2d());
			}
		}

		//------------------------------------------------------------------------------------------
		KMLSaveUtil.saveKmlFile("visibility", objectArrayList.toArray(),
			this.fgdDem2XyVisibility0Dialog.getCoordSystemNumber(),
			fileKml, this.landReport, this.hasLicense);
	}

	/**
	 * 可視域図をTIN TXTに保存する。
	 * @param tinList 可視域図(三角ポリゴン)。
	 */
	private void processSaveTinTxt(ArrayList tinList) {

		//------------------------------------------------------------------------------------------
		if ((tinList == null) || (tinList.size() == 0)) {
			// A null list means processVisibility30 was skipped because no TIN path was given.
			return;
			//======================================================================================>
		}

		//------------------------------------------------------------------------------------------
		String saveTinTxt = this.fgdDem2XyVisibility0Dialog.getSaveTinTxt();
		if ((saveTinTxt == null) || (saveTinTxt.length() == 0)) {
			return;
			//======================================================================================>
		}
		// As with the other outputs, ".txt" is appended only when the path lacks that extension.
		if (!StringUtil.isSameExtension(saveTinTxt, "txt")) {
			saveTinTxt = saveTinTxt + ".txt";
		}
		File fileTinTxt = new File(saveTinTxt);

		//------------------------------------------------------------------------------------------
		TINTxtWriter tinTxtWriter = new TINTxtWriter(tinList);

		//------------------------------------------------------------------------------------------
		boolean isWriteLicense = !this.hasLicense;
		// Sorting is requested and isCloseSkip is false. Without a license, license information is
		// written.
		boolean isSort = true;
		boolean isCloseSkip = false;
		// On success the triangle count reported is the size of tinList, and the report view
		// scrolls to show the new row.
		if (tinTxtWriter.writeTxtFile(fileTinTxt.getAbsolutePath(),
				isSort, isCloseSkip, this.landReport, isWriteLicense)) {
			//----------------------------------------------------------------------------------
			this.landReport.reportSave(fileTinTxt,
				"三角ポリゴン数=" + Fmt.insertComma(tinList.size()));
			this.appMediator.showReportLastRow();
		}
	}

	//==============================================================================================		//



}		// end Action
//_____________________________________________________________________________________________________		//
