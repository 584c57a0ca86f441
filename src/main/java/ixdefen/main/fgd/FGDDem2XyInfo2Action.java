/*
 * Reads a folder of elevation-model mesh data, traces outline polygons around the area it covers
 * and writes them as SHP, DXF and KML files. processDialog must run first, because it creates the
 * dialog from which the later steps read the folder, the mesh size, the coordinate system and the
 * output paths. process00 then calls process01, which prepares an FGDDem2Mediator from the folder
 * and tears it down after process02, even if process02 throws. process02 widens the data extent,
 * builds a grid of quadrangles, derives the outer and inner rings, lists each ring in checkInfo2
 * and then calls the three save methods in that order.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.QuadrangleGridXy;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * GeoCoachの「基盤地図情報の数値標高モデルの範囲情報」メニューのクラスです。
 *
 */
public class FGDDem2XyInfo2Action extends WelraTroAction {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * メニューの名前です。
	 */
	private static final String MENU_NAME = "数値標高モデルの範囲情報2";

	/**
	 * 「基盤地図情報の数値標高モデルの範囲情報」メニュー(WelraTro)のクラスのコンストラクタです。
	 *
	 *@param license	ライセンスの有無
	 *@param appMediator	appMediatorオブジェクト
	 */
	public FGDDem2XyInfo2Action(final boolean license, final AppMediator appMediator) {
		super(MENU_NAME, license, appMediator);
	}

	/**
	 * 動作条件を入力するダイアログです。
	 */
	private FGDDem2XyInfo2Dialog fgdDem2XyInfo2Dialog;

	/**
	 * メッシュ範囲の拡張(メートル単位)です。
	 */
	private static final double EXPAND_SHEET = 50.0;

	/**
	 * 「ID」の属性名です。
	 */
	private static final String FIELD_NAME_ID = "ID";

	/**
	 * ダイアログを表示して動作条件を取得します。
	 * <ul>
	 * <li>動作条件をダイアログで入力します。</li>
	 * <li>ライセンスが設定されていない場合は保存出来ないことをメッセージで表示します。</li>
	 * <li>キャンセルボタンの場合はfalseを返します。</li>
	 * <li>OKボタンの場合は条件を取得してtrueを返します。</li>
	 * </ul>
	 *@return		処理を継続するかどうか(通常）
	 */
	@Override
	public boolean processDialog() {

		measureInitialize();

		// A licensed user never sees this confirmation, because the && stops first; an unlicensed
		// user may still go on, and declining ends the action with false.
		if (!this.hasLicense && !this.appMediator.showConfirmDialog(MENU_NAME,
				"ライセンスが設定されていないので、一部の情報しか保存しません")) {
			return false;
		}

		// ファイルの選択

		final LandFrame landFrame = this.appMediator.getLandFrame();

		// The dialog is built, packed and centred only on the first call; later calls only
		// re-initialize it, so it opens wherever it was last placed.
		if (this.fgdDem2XyInfo2Dialog == null) {
			this.fgdDem2XyInfo2Dialog = new FGDDem2XyInfo2Dialog(MENU_NAME,
					this.appMediator);
			this.fgdDem2XyInfo2Dialog.initialize();
			this.fgdDem2XyInfo2Dialog.pack();
			this.fgdDem2XyInfo2Dialog.setLocationToCenter(landFrame);
		} else {
			this.fgdDem2XyInfo2Dialog.initialize();
		}

		this.fgdDem2XyInfo2Dialog.setVisible(true);

		if (!this.fgdDem2XyInfo2Dialog.isOK()) {
			return false;
		}

		return true;
	} // processDialog

	/**
	 * 基盤地図情報の数値標高モデルの範囲を取得する第1フェーズの処理です。
	 *
	 * @param checkInfo1 イベント情報リスト１
	 * @param checkInfo2 イベント情報リスト２
	 * @param rect 出力用の四角
	 *@return 次の処理があればtrue
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo1,
			final CheckInfo checkInfo2, final Rect3d rect) {

		// The result is true even when process01 stops early on a missing folder or missing mesh
		// data.
		process01(checkInfo1, checkInfo2, rect);
		return true;

	} // process00

	/**
	 * 基盤地図情報の数値標高モデルの範囲を取得する第1フェーズの処理です。
	 *
	 * @param checkInfo1 イベント情報リスト１
	 * @param checkInfo2 イベント情報リスト２
	 * @param rect 出力用の四角
	 */
	private void process01(final CheckInfo checkInfo1,
			final CheckInfo checkInfo2, final Rect3d rect) {

		// 基盤地図情報の数値標高モデルのフォルダの読み込みと変換

		final File dirFromL = new File(this.fgdDem2XyInfo2Dialog.getOpenXml());
		// When the folder is missing, a warning is shown and the action returns, so no file is
		// written and checkInfo2 is left as it was.
		if (!dirFromL.exists()) {
			this.appMediator.showWarningDialog(MENU_NAME,
					"基盤地図情報の数値標高モデルのフォルダ「"
							+ dirFromL.getAbsolutePath() + "」がありません");
			return;
		}

		FGDDem2Mediator fgdDem2Mediator = new FGDDem2Mediator(
				this.appMediator);
		final boolean is10m;
		// Only the 1 m/5 m choice clears is10m; any other choice in the dialog is treated as 10 m
		// data.
		if (this.fgdDem2XyInfo2Dialog.isMeshSize_01_05()) { // 1m・5mの場合
			is10m = false;
		} else {
			is10m = true;
		}

		final File dirToL = null;
		Chk.wrt("FGDDem2XyInfo2Action::process01 before fgdDem2Mediator.initialize");
		// If initialize fails, the mediator is set to null, so the check below shows a warning
		// that names the mesh size chosen in the dialog.
		if (!fgdDem2Mediator.initialize( dirFromL, is10m, false, dirToL,
				 MENU_NAME, false, this.monitorMulti)) {

			fgdDem2Mediator = null;
		}
		Chk.wrt("FGDDem2XyInfo2Action::process01 after fgdDem2Mediator.initialize");
		this.monitorMulti.changeMeasureable(this);

		if (fgdDem2Mediator == null) {
			if (this.fgdDem2XyInfo2Dialog.isMeshSize_01_05()) {
				this.appMediator.showWarningDialog(MENU_NAME,
						"1m・5mメッシュ(標高)がありませんでした");

			} else {
				this.appMediator.showWarningDialog(MENU_NAME,
						"10mメッシュ(標高)がありませんでした");

			} // if
			return;
		}

		try {

			process02(fgdDem2Mediator, checkInfo1, checkInfo2, rect);

		} finally {

			if (fgdDem2Mediator != null) {
				fgdDem2Mediator.tearDown();// 一時フォルダの削除
				fgdDem2Mediator = null;
			}
		}

	} // process01

	/**
	 * 基盤地図情報の数値標高モデルの範囲を取得する第2フェーズの処理です。
	 *
	 * @param fgdDem2Mediator FGDDem2Mediatorオブジェクト
	 * @param checkInfo1 イベント情報リスト１
	 * @param checkInfo2 イベント情報リスト２
	 * @param rect 出力用の四角
	 */
	private void process02(final FGDDem2Mediator fgdDem2Mediator,
			final CheckInfo checkInfo1, final CheckInfo checkInfo2,
			final Rect3d rect) {

		final int coordSystemNumber = this.fgdDem2XyInfo2Dialog.getCoordSystemNumber();

		// 四辺形枠内にあるメッシュを取得
		final Rect2d rect2dXY = fgdDem2Mediator.getRect2dXY(coordSystemNumber);
		// The extent is widened by EXPAND_SHEET on all four sides. For example, minX 1000 and maxX
		// 3000 become 950 and 3050, a box 100 m wider.
		final Rect2d rect2dXY2 = new Rect2d(rect2dXY.minX - EXPAND_SHEET,
				rect2dXY.minY - EXPAND_SHEET, rect2dXY.maxX + EXPAND_SHEET,
				rect2dXY.maxY + EXPAND_SHEET);
		// The grid of meshes is taken from the widened rectangle, not from the raw extent, in the
		// coordinate system chosen in the dialog.
		final RectGridBL rectGridBL = fgdDem2Mediator.getRectGridBL(coordSystemNumber, rect2dXY2);
		Chk.wrt("FGDDem2XyInfo2Action::process02 minB=" + rectGridBL.getCoordB(0));
		Chk.wrt("FGDDem2XyInfo2Action::process02 minL=" + rectGridBL.getCoordL(0));

		// 対象のメッシュを表示
		this.landReport.report(Reportable.REPORT, "基盤地図情報の数値標高モデル");
		rectGridBL.processReport(" ",this.landReport);
		this.appMediator.showReportLastRow();

		// 標高値をXY4角形として取得
		final QuadrangleGridXy quadrangleGridXy = rectGridBL
				.createQuadrangleGridXy(coordSystemNumber,
						1, this.monitorMulti);
		this.monitorMulti.changeMeasureable(this);
		// A null grid is only written to the error log, so the user sees no warning and no file is
		// saved.
		if (quadrangleGridXy == null) {
			ErrorLog.println("FGDDem2XyInfo2Action::process02 null quadrangleGridXy");
			return;
		}
		final int overMinus999Count = quadrangleGridXy.getCountOverMinus999();

		this.landReport.report(Reportable.REPORT,
				"基盤地図情報の数値標高モデル Z値が-999.0より高いポイント数 ="
						+ Fmt.insertComma(overMinus999Count));
		this.appMediator.showReportLastRow();

		// 標高値からポリゴンを作成
		this.measureString0 = "基盤地図情報の数値標高モデルからポリゴン作成";
		// These counters are reset so that the progress display starts again for the polygon
		// phase.
		this.measureCountAll = 0;
		this.measureCountCurrent = 0;

		this.landReport.report(Reportable.REPORT,
				"基盤地図情報の数値標高モデルからポリゴン作成開始...");
		final PolygonOutside[] polygonOutside = quadrangleGridXy
				.createPolygonOutside(checkInfo1, this.monitorMulti, this.landReport);
		this.monitorMulti.changeMeasureable(this);
		Chk.wrt("FGDDem2XyInfo2Action::process02 polygonOutside.length="
				+ polygonOutside.length);

		this.landReport.report(Reportable.REPORT,
				"基盤地図情報の数値標高モデル "
						+ "ポリゴンの線の数 =" + Fmt.insertComma(polygonOutside.length));
		this.appMediator.showReportLastRow();

		// イベント情報リスト２の追加
		for (int i = 0; i < polygonOutside.length; i++) {
			final Polyline3d[] polyline3ds = polygonOutside[i]
					.getPolyline3dAll();
			for (int j = 0; j < polyline3ds.length; j++) {
				final double area = polyline3ds[j].getArea2D();
				final Point3d point3d = polyline3ds[j].getFirstPoint();
				checkInfo2.addInfo(i + 1, "範囲" + ((area >= 0) ? "（外周）" : "（内周）")
						 + " 頂点の数="
						+ Fmt.insertComma(polyline3ds[j].size()), polyline3ds[j],
						point3d, polyline3ds[j]);
			} // for j
		} // for i

		// processSaveShp calls reverse on the polylines returned by getPolyline3dAll. If those are
		// the polygons' own objects, the DXF and KML steps that follow receive the reversed vertex
		// order, so changing this order can change their output.
		processSaveShp(polygonOutside);
		processSaveDxf(polygonOutside);
		processSaveKml(polygonOutside);

	} // process02

	/**
	 * 指定したポリゴンのSHPファイルを保存します。
	 * 
	 * @param polygonOutside ポリゴン（外周と内周）の配列
	 */
	private void processSaveShp(PolygonOutside polygonOutside[]) {

		// The null and empty checks are made only in this save method; an empty array writes no
		// SHP file.
		if (polygonOutside == null) {
			return;
		}
		if (polygonOutside.length == 0) {
			return;
		}

		String saveShp = this.fgdDem2XyInfo2Dialog.getSaveShp();
		if (saveShp == null) {
			return;
		}
		if (saveShp.length() == 0) {
			return;
		}
		// A path without the .shp extension gets it added; for example, "out" becomes "out.shp".
		if (!StringUtil.isSameExtension(saveShp, "shp")) {
			saveShp += ".shp";
		}
		final File saveShpFile = new File(saveShp);

		final String[] fieldName = {FIELD_NAME_ID}; // 項目名の配列
		final char[] fieldType = {'N'}; // 属性のタイプの配列（C：文字、N：数値）
		final int[] fieldLength = {10}; // 属性の長さの配列
		final int[] fieldDecimal = {0}; // 属性の小数点以下の配列
		final int[] numeric = null; // 数値かどうかの配列
		final int[] blank = null; // 空白扱いの配列
		final int shapeType;
		// These are the shapefile type codes: 5 is Polygon and 15 is PolygonZ, which keeps the
		// elevation of each vertex.
		if (this.fgdDem2XyInfo2Dialog.isShp2D()) {
			shapeType = 5;
		} else {
			shapeType = 15;
		} // if

		final SHPData shpData = new SHPData(shapeType,saveShpFile.getName(),
				saveShpFile.getAbsolutePath(), fieldName, fieldType, 
				fieldLength,fieldDecimal, numeric, blank, this.landReport);
		shpData.setEditable();
		
		// Each PolygonOutside becomes one record whose ID is numbered from 1. All of its rings,
		// the outer ring and any inner rings, are added as elements of that same record.
		for (int i = 0; i < polygonOutside.length; i++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeInt(FIELD_NAME_ID, i + 1);
			Polyline3d[] polyline3ds = polygonOutside[i].getPolyline3dAll();
			for (int j = 0; j < polyline3ds.length; j++) {	// ポリゴンの頂点をcoordinatesとして書き込む
				polyline3ds[j].reverse();					// 頂点の並びを反対にして右回りにする
				shpRecord.addElement(new SHPPolyline(polyline3ds[j],true, false, shpRecord));
			} // for j
			shpData.addRecord(shpRecord);
		} // for i
		
		final boolean titleY;
		// This flag depends only on the license, and it is worked out the same way for the DXF
		// file.
		if (!this.hasLicense) {
			titleY = true;
		} else {
			titleY = false;
		}
		// The record count in the report equals the number of polygons, because one record is
		// created per polygon.
		SHPWriteUtil.writeShpFile(shpData, saveShpFile, this.landReport,
				"レコード数=" + Fmt.insertComma(polygonOutside.length), titleY);

	} // processSaveShp

	/**
	 * 指定したポリゴンのdxfファイルを保存します。
	 * 
	 * @param polygonOutside ポリゴン（外周と内周）の配列
	 */
	private void processSaveDxf(PolygonOutside polygonOutside[]) {

		// An empty or null path skips the DXF output, while the SHP and KML steps still run
		// independently.
		String saveDxf = this.fgdDem2XyInfo2Dialog.getSaveDxf();
		if (saveDxf == null) {
			return;
		}
		if (saveDxf.length() == 0) {
			return;
		}

		if (!StringUtil.isSameExtension(saveDxf, "dxf")) {
			saveDxf += ".dxf";
		}
		final File saveDxfFile = new File(saveDxf);


		// 全体の枠を取得
		final Rect3d rect3dAll = new Rect3d();
		// The overall 3D bounding box, built from each polygon's createPolyline3d, is given to
		// DXFData as the drawing extent.
		for (int i = 0; i < polygonOutside.length; i++) {
			rect3dAll.expand(polygonOutside[i].createPolyline3d());
		}

		// DxfDataの追加
		final DXFData dxfData = new DXFData(rect3dAll, saveDxfFile.getName(),
				saveDxfFile.getAbsolutePath());
		int drawCount = 0;
		for (int i = 0; i < polygonOutside.length; i++) {
			Polyline3d[] polyline3ds = polygonOutside[i].getPolyline3dAll();
			for (int j = 0; j < polyline3ds.length; j++) {
				// Outer and inner rings are added separately, one polyline each, and drawCount
				// counts them for the saved-file report.
				dxfData.addPolyline(polyline3ds[j],"0");
				drawCount ++;
			} // for j
		} // for i

		// dxfのファイル保存
		final ArrayList[][] dxfSaveStrings = null;
		final boolean titleY;
		if (!this.hasLicense) {
			titleY = true;
		} else {
			titleY = false;
		}
		final boolean result = dxfData.writeToFile(saveDxfFile
				.getAbsolutePath(), dxfSaveStrings, titleY, this.landReport);

		// The saved-file report is written only when writeToFile returns true.
		if (result) {

			this.landReport.reportSave(saveDxfFile, "閉じたポリラインの数="
					+ Fmt.insertComma(drawCount));
		}

	} // processSaveDxf

	/**
	 * 指定したポリゴンのKMLファイルを保存します。
	 * 
	 * @param polygonOutside ポリゴン（外周と内周）の配列
	 */
	private void processSaveKml(PolygonOutside polygonOutside[]) {

		String saveKml = this.fgdDem2XyInfo2Dialog.getSaveKml();
		if (saveKml == null) {
			return;
		}
		if (saveKml.length() == 0) {
			return;
		}

		// A path ending in .kml or .kmz is kept as it is; any other path gets .kml added, so
		// "area" becomes "area.kml".
		if (!StringUtil.isSameExtension(saveKml, "kml") &&
				!StringUtil.isSameExtension(saveKml, "kmz")) {
			saveKml += ".kml";
		}

		// 属性値の作成
		final String fileNameListAll = "数値標高モデルの範囲";

		// polyline2dの追加
		final Polyline2d[] polyline2ds = PolygonOutsideUtil.getPolyline2dAll(polygonOutside);
		// If the conversion to 2D polylines yields null, no KML file is written and no message is
		// shown.
		if (polyline2ds == null) {
			return;
		}
		
		// kmlのファイル保存
		final File saveKmlFile = new File(saveKml);
		// The same coordinate system number that was used to build the grid is passed with the
		// plane-coordinate polylines.
		KMLSaveUtil.saveKmlFile(fileNameListAll, polyline2ds, this.fgdDem2XyInfo2Dialog.getCoordSystemNumber(),
				saveKmlFile, this.landReport);

	} // processSaveKml

} // class FGDDem2XyInfo2Action
