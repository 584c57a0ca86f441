/*
 * Converts shapefiles to GeoJSON, either one file or every shapefile found under a folder.
 * processDialog shows the modal settings dialog and reports whether it was confirmed.
 * processDialogForBatch only builds or reloads the dialog from an ini file, without showing it.
 * process00 then passes through process01 to process02, which picks the input files and output
 * paths, and process03 converts each file. One dialog instance is kept and reused, so one of the
 * two dialog methods must run before process00. hasLicense, landReport, measureString0 and
 * consecutiveConfirm are not declared here and come from the superclass.
 */
package jp.co.welratro.application.geojson;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * GeoJSONプラグイン制御
 *
 */
public class GeoJsonFromShp0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	public static final String MENU_NAME = "シェープからGeoJSON";
	/** シェープからGeoJSONダイアログ */
	private GeoJsonFromShp0Dialog geoJsonFromShp0Dialog;

	/**
	 * コンストラクタ.
	 * @param isEnabled Actionを使用可ならtrue
	 * @param appMediator
	 */
	public GeoJsonFromShp0Action(boolean isEnabled, AppMediator appMediator) {
		super(MENU_NAME, isEnabled, appMediator);
	}

	/**
	 * ライセンス獲得と日付チェック処理
	 */
	private void processCheckLicense() {
		// Either check can set hasLicense to true; neither ever sets it back to false, so an
		// earlier true result stays in effect.
		if (OptOpt.option_fukken_co_jp_20190201() == true)
			hasLicense = true;	//ライセンス日付判定
		if (AppOpt.isLicenseOK())
			hasLicense = true;
	}

	/**
	 * 単独処理
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();	// ライセンス獲得と日付チェック処理
		// Without a license the dialog still opens: the user is warned and the flag is later
		// passed on to writeGeojson0.
		if (!hasLicense)
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");	//ライセンスは無いが使う！

		String classNameAction = Util.getClassName();	//このプログラム自身のクラス名称を取得
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is created, packed and centred only once; later calls just clear its OK flag
		// so that an earlier confirmation is not reused.
		if (geoJsonFromShp0Dialog == null) {
			geoJsonFromShp0Dialog = new GeoJsonFromShp0Dialog(MENU_NAME, classNameAction, null, appMediator);	// ダイアログ初期化
			geoJsonFromShp0Dialog.initialize();	//フラグクリア
			geoJsonFromShp0Dialog.pack();	//データを考慮して、ダイアログのサイズを調整
			geoJsonFromShp0Dialog.setLocationToCenter(landFrame);
		} else
			geoJsonFromShp0Dialog.initialize();	//フラグクリア

		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		geoJsonFromShp0Dialog.setVisible(true);	//ダイアログ表示
		if (geoJsonFromShp0Dialog.isOK() == false)
			return false;	//キャンセルしたら
		return true;
	}

	/**
	 * Shpファイルからバッチ処理
	 * @param dialogIniFile
	 * @param landReport
	 */
	public void processDialogForBatch(File dialogIniFile, Reportable landReport) {
		processCheckLicense();	// ライセンス獲得と日付チェック処理

		String classNameAction = Util.getClassName();	//このプログラム自身のクラス名称を取得
		LandFrame landFrame = appMediator.getLandFrame();
		if (geoJsonFromShp0Dialog == null) {
			geoJsonFromShp0Dialog = new GeoJsonFromShp0Dialog(MENU_NAME, classNameAction, dialogIniFile, appMediator);	// ダイアログ初期化
			geoJsonFromShp0Dialog.initialize();	//フラグクリア
			geoJsonFromShp0Dialog.pack();	//データを考慮して、ダイアログのサイズを調整
			geoJsonFromShp0Dialog.setLocationToCenter(landFrame);
		} else {
			// For an existing dialog, the settings are reloaded from the given ini file, or from
			// the default settings when it is null, so each batch step uses its own values.
			geoJsonFromShp0Dialog.updateIni(true, dialogIniFile);
			geoJsonFromShp0Dialog.initialize();	//フラグクリア
		}
	}

	/**
	 * 変更Xy座標系ファイル一覧登録処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo changeInfo, Rect3d boundsSaveView) {
		process01(checkInfo, changeInfo, boundsSaveView);
		return true;
	}

	/**
	 * 通常処理
	 */
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoTinAndXp, Rect3d viewRect) {
		if (hasLicense == false)
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");

		process02(checkInfo, checkInfoTinAndXp, viewRect);
	}

	private void process02(CheckInfo checkInfo, CheckInfo checkInfoTinAndXp, Rect3d viewRect) {
		// Folder mode: every listed shapefile is written as <body name>.geojson into the output
		// folder.
		if (geoJsonFromShp0Dialog.isFileOrFolderFile() == false) {
			//　単独ファイルでなく、フォルダ指定
			String openShpFileOrFolder = geoJsonFromShp0Dialog.getOpenShp();
			if (openShpFileOrFolder == null || openShpFileOrFolder.length() == 0)
				return;
			File openShpFileOrFolderFile = new File(openShpFileOrFolder);
			if (openShpFileOrFolderFile.exists() == false) {
				landReport.report(Reportable.WARNING, openShpFileOrFolderFile.getAbsolutePath() + "がありません");
				return;
			}

			//shpファイルを沢山取得する！
			File [] listupShpFiles = SHPUtil.listupShpFiles(openShpFileOrFolderFile, landReport);
			if (listupShpFiles == null)
				return;

			//出力フォルダを用意する
			File saveGeojsonFolderFile = null;
			String saveGeojsonFolder = geoJsonFromShp0Dialog.getSaveGeojson();
			// An empty output field leaves the folder null, and new File(null, name) then resolves
			// the name against the working directory.
			if (saveGeojsonFolder != null && saveGeojsonFolder.length() > 0) {
				saveGeojsonFolderFile = new File(saveGeojsonFolder);
				if (saveGeojsonFolderFile.exists() == false) {
					landReport.report(Reportable.WARNING, saveGeojsonFolderFile.getAbsolutePath() + "がありません");
					return;
				}
			}

			// shpファイルごとにGeoJSONファイルを作成する
			for (int shpFileNo = 0; shpFileNo < listupShpFiles.length; shpFileNo++) {
				//処理ファイル名テーブルを設定
				measureString0 = (shpFileNo + 1) + " / " + listupShpFiles.length + " " + listupShpFiles[shpFileNo].getName();
				String strTinFilNam = StringUtil.getBodyName(listupShpFiles[shpFileNo].getName());
				File geojsonFile = new File(saveGeojsonFolderFile, strTinFilNam + ".geojson");

				process03(listupShpFiles[shpFileNo], geojsonFile, checkInfo, checkInfoTinAndXp, viewRect);
			}

		} else {	// 単独ファイル指定
			// Single-file mode: problems are shown as warning dialogs rather than written to the
			// report.
			String openShpFileFile = geoJsonFromShp0Dialog.getOpenShp();
			if (openShpFileFile == null || openShpFileFile.length() == 0) {
				appMediator.showWarningDialog("入力のTIN(.txt)ファイルが指定されていません");
				return;
			}
			File shpFileFile = new File(openShpFileFile);
			if (shpFileFile.exists() == false) {
				appMediator.showWarningDialog("ファイル[" + openShpFileFile + "]がありません");
				return;
			}
			if (shpFileFile.isFile() == false) {
				appMediator.showWarningDialog("ファイル[" + openShpFileFile + "]はファイルではありません");
				return;
			}

			File geojsonFile = null;
			String fileGeojsonFile = geoJsonFromShp0Dialog.getSaveGeojson();
			if (fileGeojsonFile != null && fileGeojsonFile.length() > 0) {
				// The extension is added when it is missing, so "out" becomes "out.geojson".
				if (StringUtil.isSameExtension(fileGeojsonFile, "geojson") == false)
					fileGeojsonFile = fileGeojsonFile + ".geojson";
				geojsonFile = new File(fileGeojsonFile);
			}

			//処理ファイル名テーブルを設定
			measureString0 = shpFileFile.getName();

			// shpファイルからGeoJSONファイルを作成する
			process03(shpFileFile, geojsonFile, checkInfo, checkInfoTinAndXp, viewRect);
		}
	}

	private void process03(File openShpFileFile, File geojsonFile, CheckInfo checkInfo, CheckInfo checkInfoTinAndXp, Rect3d viewRect) {
		// In single-file mode an empty output field leaves geojsonFile null, and the file is then
		// skipped without any message.
		if (geojsonFile == null)
			return;

		//SHPファイル読み込み
		SHPData shpData = SHPReadAction.readShpFile(openShpFileFile, appMediator);
		if (shpData == null)
			return;

		//座標系判定
		boolean isShpCoordXy = geoJsonFromShp0Dialog.isShpCoordXy();	//X-Y座標系（メートル）ならtrue、十進緯度経度ならfalse
		// Zero marks decimal latitude and longitude; plane rectangular systems use the dialog's
		// number, which starts at 1.
		int coordSystemNumber = 0;	//緯度経度
		if (isShpCoordXy)
			coordSystemNumber = geoJsonFromShp0Dialog.getCoordSystemNumber();
		else {
			//領域の範囲は緯度経度の範囲か
			Rect2d rect2dWorld = shpData.getRect2d();
			// For latitude and longitude, the bounding rectangle of the whole file is checked, and
			// a file out of range is reported and skipped without writing anything.
			if (DecimalLatitudeAndLongitude.mayBeBl(rect2dWorld.minX, rect2dWorld.minY, rect2dWorld.maxX, rect2dWorld.maxY) == false) {
				landReport.report(Reportable.ATTENTION, openShpFileFile.getAbsolutePath() + " 座標の範囲が十進緯度経度の範囲を超えています");
				return;	// 1ファイル処理をスキップ
			}
		}

		//GeoJSONファイル書込
		int holeCount = shpData.writeGeojson0(
				geoJsonFromShp0Dialog.getStringHeaderName(), //Feature Collection の　name属性に使う文字列,
				coordSystemNumber,	//シェープファイルの座標系を表す番号。緯度経度は0
				geojsonFile, this, landReport, hasLicense);

		// Only for plane rectangular input with a positive count from writeGeojson0, the file's
		// bounding rectangle is recorded as a check entry. Its id is the next value of the running
		// counter, its outline is used as both polylines, and the rectangle's point is used as the
		// marker.
		if (holeCount > 0 && isShpCoordXy) {
			//shpデータを囲う領域を求める
			Rect2d rectShpLayerSave = shpData.getRect2d();
			//領域の3D座標
			Polyline3d workingLineSaveView = rectShpLayerSave.createPolyline3d();
			//領域の代表点
			Point3d centerPoint = rectShpLayerSave.createPoint3d();
			//チェック情報に追加する
			consecutiveConfirm ++;
			checkInfoTinAndXp.addInfo(consecutiveConfirm, shpData.getFileName(), workingLineSaveView, centerPoint, workingLineSaveView);
		}

		Chk.wrt("GeoJsonFromShp0Action::process03 end");
	}

}
