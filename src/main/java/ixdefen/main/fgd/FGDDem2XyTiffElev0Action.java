/*
 * Converts the elevation grid read from a folder of elevation-model XML into one elevation TIFF
 * per map sheet, sampled in plane rectangular XY coordinates. processDialog runs first and
 * collects the settings. process00 then passes them down through process01 to process04. process02
 * and process03 report the settings, check the optional range file and the input and output
 * folders, load the grid, and split its XY extent into map sheets. process04 then samples each
 * sheet at cell centres, looks up each centre's elevation, and writes the TIFF. The dialog is kept
 * in a field, and each step reads its settings from it again, so processDialog must have completed
 * with OK before process00 is called.
 */
package ixdefen.main.fgd;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.tif.TIFElevSaveOption;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetSet;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 数値標高モデル→TIFF(標高) にエクスポートする
 * XYで出力
 */
public class FGDDem2XyTiffElev0Action extends WelraTroAction {

	/** 直列化されたクラスのバージョン */
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	public static final String MENU_NAME = "数値標高モデルをTIFF(標高)へ変換(XY)";
	
	/** 数値標高モデルをTIFF(標高)へ変換(XY) */
	private FGDDem2XyTiffElev0Dialog fgdDem2XyTiffElev0Dialog = null;

	/**
	 * コンストラクタ
	 * @param appMediator 本体
	 */
	public FGDDem2XyTiffElev0Action(
		boolean hasLicense,
		AppMediator appMediator
	) {
		// The menu name doubles as the action's label and as the title used in its dialogs and
		// reports.
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * メニューが選択された
	 */
	public boolean processDialog(){
		// The measure state is reset before anything else so that a new run starts with fresh
		// progress counters.
		super.measureInitialize();
		// A license from AppOpt turns hasLicense on, but nothing here turns it off again. The flag
		// is later handed to saveTifElev.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// Without a license the user must accept the warning that some data will be altered;
			// declining ends the menu action with false.
			if (!appMediator.showConfirmDialog(
				MENU_NAME,
				"ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use. Later runs reuse it and only
		// call initialize again.
		if (this.fgdDem2XyTiffElev0Dialog == null) {
			//////////////////////////////////////////////////
			// ダイアログを、はじめて選択された
			this.fgdDem2XyTiffElev0Dialog = new FGDDem2XyTiffElev0Dialog(
				MENU_NAME,
				this.appMediator);
			this.fgdDem2XyTiffElev0Dialog.initialize();
			this.fgdDem2XyTiffElev0Dialog.pack();
			this.fgdDem2XyTiffElev0Dialog.setLocationToCenter(landFrame);

		} else {
			//////////////////////////////////////////////////
			// ダイアログを、前にも選択された
			this.fgdDem2XyTiffElev0Dialog.initialize();
		}
		// The outcome is read from isOK as soon as setVisible returns; anything other than OK
		// counts as a cancel.
		this.fgdDem2XyTiffElev0Dialog.setVisible(true);
		
		// キャンセルされた
		if (!this.fgdDem2XyTiffElev0Dialog.isOK()) {
			return false;
		}
		return true;
	}
	/**
	 * メイン処理
	 * @return 処理できたならtrue
	 */
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo checkInfoSingle,
		Rect3d projectBoundBox3d
	) {
		// projectBoundBox3d is not used, and true is returned whatever process01 does, including
		// the early returns further down.
		process01(
			checkInfo,
			checkInfoSingle);
		return true;
	}
	/**
	 * メイン処理
	 */
	private void process01(
		CheckInfo checkInfo,
		CheckInfo checkInfoSingle
	) {
		process02(
			checkInfo,
			checkInfoSingle);
	}
	/**
	 * ２回目のエラーログの出力をしてから、メイン処理
	 */
	private void process02(
		CheckInfo checkInfo,
		CheckInfo checkInfoSingle
	) {
		/////////////////////////////////////////
		// ２回目のエラーログの出力
		// 平面直角座標系
		int coordSystemNumber = this.fgdDem2XyTiffElev0Dialog.getCoordSystemNumber();
		// These reports record the chosen settings before any file is touched.
		this.landReport.report(
			Reportable.REPORT,
			"平面直角座標系番号 = " + coordSystemNumber);
		
		// 地図情報レベル
		int mapLevel = this.fgdDem2XyTiffElev0Dialog.getMapLevel();
		if (this.fgdDem2XyTiffElev0Dialog.isMapLevel2500Four()) {
			this.landReport.report(
				Reportable.REPORT,
				"地図情報レベル = 2500の4分割");
		} else {
			this.landReport.report(
				Reportable.REPORT,
				"地図情報レベル = " + mapLevel);
		}
		
		// サンプリングピッチ
		double samplingPitch = this.fgdDem2XyTiffElev0Dialog.getSamplingPitch();
		this.landReport.report(
			Reportable.REPORT,
			"サンプリングピッチ = " + samplingPitch);
		
		TriPointTile triPointTile = null;
		// The range polygon is optional. If it is selected but the path is null or empty, a
		// warning is reported and the run stops. A null tile from createTriPointTile stops the run
		// without a further report here.
		if (this.fgdDem2XyTiffElev0Dialog.isOpenFile()) {
			// 範囲指定のファイルを開ける
			String fileToOpen = this.fgdDem2XyTiffElev0Dialog.getOpenFile();
			if ((fileToOpen == null)
				|| (fileToOpen.length() == 0)) {
				this.landReport.report(
					Reportable.WARNING,
					"範囲指定のファイルが指定されていません");
				return;
			}
			// ファイルからポリゴンの読み込み
			triPointTile = DifferentExtensions.createTriPointTile(
				2,
				fileToOpen,
				this.fgdDem2XyTiffElev0Dialog.getCoordSystemNumber(),
				checkInfo,
				appMediator);
			if (triPointTile == null) {
				return;
			}
		}
		// TIFF(標高)の保存フォルダへの指定
		String saveTif = fgdDem2XyTiffElev0Dialog.getSaveTif();

		// The output folder is only checked for existence; the run stops with a warning if it is
		// missing.
		File saveTifFile = new File(saveTif);
		if (!saveTifFile.exists()) {
			this.landReport.report(
				Reportable.WARNING,
				saveTifFile.getAbsolutePath()
				+ " TIFF(標高)の保存フォルダがありません");
			return;
		}
		
		process03(
			triPointTile,
			saveTifFile,
			checkInfo,
			checkInfoSingle);
	}
	/**
	 * ３回目のエラーログの出力をしてから、メイン処理
	 */
	private void process03(
		TriPointTile triPointTile,
		File saveTifFile,
		CheckInfo checkInfo,
		CheckInfo checkInfoSingle
	) {
		/////////////////////////////////////////////////////////////
		// ３回目のエラーログの出力
		
		// 数値標高モデルのXMLの入力フォルダ
		String openXml = this.fgdDem2XyTiffElev0Dialog.getOpenXml();

		// The input XML folder must exist as well; otherwise the run stops before any grid is
		// loaded.
		File openXmlFile = new File(openXml);
		if (!openXmlFile.exists()) {
			this.landReport.report(
				Reportable.WARNING,
				openXmlFile.getAbsolutePath()
				+ "数値標高モデルのXML入力フォルダがありません");
			return;
		}
		
		// 入力メッシュ
		int meshType;
		// The mesh choice maps 1 m to 0 and 5 m to 1. Any other state of the dialog falls through
		// to 10 m, which maps to 2.
		if (this.fgdDem2XyTiffElev0Dialog.isMeshType001()) {
			landReport.report(Reportable.REPORT, "入力メッシュ = 1mメッシュ(標高)");
			meshType = 0;
		} else if (this.fgdDem2XyTiffElev0Dialog.isMeshType005()) {
			landReport.report(Reportable.REPORT, "入力メッシュ = 5mメッシュ(標高)");
			meshType = 1;
		} else {
			landReport.report(Reportable.REPORT, "入力メッシュ = 10mメッシュ(標高)");
			meshType = 2;
		}
	
		// All three bound flags are false, so the grid is loaded without longitude or latitude
		// limits. Afterwards the progress monitor is pointed back at this action for the per-sheet
		// loop.
		RectGridBL rectGridBl = FGDDem2Util.createRectGridBl0(
			openXmlFile,
			meshType,
			MENU_NAME,
			false, 0.0/*minRadianL*/,
			false, 0.0/*maxRadianL*/,
			false, 0.0/*minRadianB*/,
			true,
			monitorMulti,
			this.appMediator);
		monitorMulti.changeMeasureable(this);
		if (rectGridBl == null) {
			ErrorLog.println("FGDDem2XyTiffElev0Action::process03 rectGridBl is null");
			return;
		}
		// The point count is read here only so it can appear in the first check-info entry.
		int pointSize = rectGridBl.getPointSize();
		// 平面直角座標系番号
		int coordSystemNumber = this.fgdDem2XyTiffElev0Dialog.getCoordSystemNumber();

		///////////////////////////////////////////////////////////////
		// 座標計算ができるので、矩形グリッド2D
		
		// 標高モデルの平面直角座標系の矩形
		Rect2d rect2dXY = rectGridBl.getRect2dXY(coordSystemNumber);
		// ポリライン3D
		Polyline3d polyline3d = rect2dXY.createPolyline3d();
		// 点3D
		Point3d point3d = rect2dXY.createPoint3d();

		checkInfo.addInfo(
				1,
				"基盤地図情報の数値標高モデルの範囲  標高値が定義されているポイント数="
				+ Fmt.insertComma(pointSize),
				polyline3d,
				point3d,
				polyline3d);
		
		// With a range polygon, the extent shrinks to its overlap with the polygon's rectangle. A
		// null intersection means they do not overlap, and nothing is written.
		if (triPointTile != null) {
			// 範囲指定ポリゴンあり
			rect2dXY = rect2dXY.getIntersection(triPointTile.getRec2d());
			if (rect2dXY == null) {
				this.landReport.report(
					Reportable.WARNING,
					"XMLの範囲と、範囲指定のポリゴンが重なりません");
				return;
			}
			// ポリライン3D
			polyline3d = rect2dXY.createPolyline3d();
			// 点3D
			point3d = rect2dXY.createPoint3d();
			checkInfo.addInfo(
				1,
				"基盤地図情報の数値標高モデルの範囲と、範囲指定のポリゴンとの重なり部分",
				polyline3d,
				point3d,
				polyline3d);
		}
		// Sheets are laid out from the map level and the 2500 four-way split flag. A null result
		// stops the run with a hint to check the coordinate system.
		SheetSet[] sheetSet = SheetUtil.calcSheetRect(
			coordSystemNumber,
			this.fgdDem2XyTiffElev0Dialog.getMapLevel(),
			this.fgdDem2XyTiffElev0Dialog.isMapLevel2500Four(),
			false,
			rect2dXY.minX,
			rect2dXY.minY,
			rect2dXY.maxX,
			rect2dXY.maxY,
			this.landReport);
		if (sheetSet == null) {
			Chk.wrt("FGDDem2XyTiffElev0Action::process03 null stirng");
			this.landReport.report(
				Reportable.REPORT,
				"データの範囲から図郭が計算できません、平面直角座標系の指定を確認してください");
			return;
		}
		Chk.wrt("FGDDem2XyTiffElev0Action::process03 sheetSet.length = " + sheetSet.length);
		// The progress total is the sheet count, and the label reads, for example, "3 / 12 "
		// followed by the sheet name.
		measureCountAll = sheetSet.length;
		
		for (int iRect2d = 0; iRect2d < sheetSet.length; iRect2d++) {
			measureCountCurrent = iRect2d;
			measureString0 = "" + (1 + iRect2d) + " / " + sheetSet.length
				+ " " + sheetSet[iRect2d].getSheetName();
			process04(
				rectGridBl,
				triPointTile,
				sheetSet[iRect2d],
				saveTifFile,
				checkInfo,
				checkInfoSingle);
			// Cancel is checked only after process04 returns, so the sheet in progress is always
			// finished first.
			if (measureCanceled) {
				break;
			}
			appMediator.updateMemoryStatus();
			appMediator.showReportLastRow();
		}
	}
	/**
	 * データを、グリッドデータに変換して保存
	 * @param rectGridBl 数値標高モデル
	 * @param triPointTile 範囲指定ポリゴン(無いなら null)
	 * @param sheetSet 図様
	 * @param saveTifFile 保存フォルダ
	 * @param checkInfo エラーログその２
	 * @param checkInfoSingle エラーログその１
	 */
	private void process04(
		RectGridBL rectGridBl,
		TriPointTile triPointTile,
		SheetSet sheetSet,
		File saveTifFile,
		CheckInfo checkInfo,
		CheckInfo checkInfoSingle
	) {
		/////////////////////////////////////////////////////////
		// 標高モデルを、グリッドデータに変換しつつ、保存する

		// 平面直角座標系番号
		int coordSystemNumber = fgdDem2XyTiffElev0Dialog.getCoordSystemNumber();
		
		// 図郭の矩形
		Rect2d rect2dSheet = sheetSet.getRect2dSheet();
		
		// サンプリングピッチ
		double samplingPitch = fgdDem2XyTiffElev0Dialog.getSamplingPitch();
		// サンプリングピッチの半分
		double samplingPitchHalf = samplingPitch / 2.0;
		// 点
		Point3d point3dBL = new Point3d();
		// 点のリスト
		ArrayList<Point3d> arrayListPoint3d = new ArrayList<Point3d>();
		// 北から下へさがる
		for (int iy = 0; ; iy++) {
			// Rows run from the north edge down through cell centres. With maxY=1000, minY=990 and
			// pitch 5, y is 997.5 and then 992.5; at 987.5 the loop stops.
			double y = rect2dSheet.maxY - samplingPitch * iy - samplingPitchHalf;
			if (y < rect2dSheet.minY) {
				break;
			}
			// 西から東へ進む
			for (int ix = 0; ; ix++) {
				// Columns run west to east through cell centres and stop once a centre passes
				// maxX.
				double x = rect2dSheet.minX + samplingPitch * ix + samplingPitchHalf;
				if (x > rect2dSheet.maxX) {
					break;
				}
				// When a range polygon is given, centres outside its triangles are skipped and
				// become gaps in the point list.
				if (triPointTile != null) {
					// 範囲指定がある場合
					if (!triPointTile.isInTriangle(x, y)) {
						// 範囲の外側
						continue;
					}
				}
				// BLを計算
				if (!BL2XY.calcBL(
					x,
					y,
					coordSystemNumber)) {
					// A failed conversion stops the whole sheet. Points already gathered are
					// dropped and no TIFF is written for that sheet.
					ErrorLog.println("FGDDem2XyTiffElev0Action::process04 fail bl");
					return;
				}
				// 標高点群を、経緯度の値に変換
				point3dBL.x = Math.toDegrees(BL2XY.radianL);
				point3dBL.y = Math.toDegrees(BL2XY.radianB);
				// 標高値を計算
				if (!rectGridBl.getAltitude(
					point3dBL,
					null/*sheetName*/)) {
					// 標高値がない
					continue;
				}
				// 座標計算ができた
				// 数値標高モデルの置き換えのリストに追加
				arrayListPoint3d.add(
					new Point3d(x, y, point3dBL.z));
			}
		}
		// If a sheet has no centre with an elevation, no file is written for it and it gets no
		// check-info entry.
		if (arrayListPoint3d.isEmpty()) {
			Chk.wrt("FGDDem2XyTiffElev0Action::process03 arrayListPoint3d isEmpty");
			return;
		}
		// 配列にコピー
		Point3d[] point3d2 = Point3dUtil.systemArraycopy(arrayListPoint3d);
		Chk.wrt("FGDDem2XyTiffElev0Action::process03 point3d2.length = " + Fmt.insertComma(point3d2.length));
		
		//////////////////////////////////////
		// TIFF(標高)の保存
		if (saveTifFile != null) {
			// The TIFF is named after the sheet and placed in the output folder.
			File tifElev = new File(saveTifFile, sheetSet.getSheetName() + ".tif");
			// TIFFの保存オプション
			TIFElevSaveOption tifElevSaveOption = new TIFElevSaveOption();
			// A world file is requested alongside each TIFF.
			tifElevSaveOption.setSaveWorldFileTrue();
			// TIFFの保存
			TIFElevSaveUtil.saveTifElev(
				coordSystemNumber,
				samplingPitch,
				samplingPitch,
				point3d2,
				-3.4028230607370965E38,
				tifElev,
				tifElevSaveOption,
				hasLicense,
				landReport);

			// エラーログその１
			Rect3d rect3d = new Rect3d();
			// The single-error entry is drawn as the 3D bounding box of the saved points, not of
			// the whole sheet.
			rect3d.expand(point3d2);
			// ポリライン3D
			Polyline3d polyline3d = rect3d.createPolyline3dBox1();
			// 点3D
			Point3d point3d = rect3d.createPoint3d();
			
			// The counter goes up once per written sheet, which numbers the entries in
			// checkInfoSingle in order.
			this.consecutiveConfirm++;
			checkInfoSingle.addInfo(
					this.consecutiveConfirm,
					sheetSet.getSheetName()
					+ " 点数=" + Fmt.insertComma(point3d2.length),
					polyline3d,
					point3d,
					polyline3d);
		}
	}
}
