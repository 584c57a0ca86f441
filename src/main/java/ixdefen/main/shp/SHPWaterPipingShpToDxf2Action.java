/*
 * Converts a folder of water-piping shapefiles into one DXF file per map sheet, where the sheets
 * are polygons read from a separate sheet shapefile. processDialog checks the dialog input first;
 * process00 then runs process01, which builds a PolygonChecker through createPolygonChecker,
 * passes each piping file to process02 and on to the point, polyline or polygon handler, and
 * finally writes every sheet's DXF. Each sheet polygon carries its DataSetDxf as its temporary
 * object, and the handlers find the DXF to fill through that link. The hasLicense flag set in
 * processDialog limits what is written, and every record's AFCCODE is collected along with the
 * file names that use it, for a sorted listing at the end.
 */
package ixdefen.main.shp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.PolygonChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * GeoCoachメインウィンドウのメニューから呼ばれる処理
 * シェープファイルからDXFファイルへの変換
 *
 */
public class SHPWaterPipingShpToDxf2Action extends WelraTroAction {
	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;

	/**
	 * Menu title, also used as the title of the dialog.
	 */
	private static final String MENU_NAME = "シェープファイルからDXFファイル2";
	/**
	 * Every piping file must have this field; its value goes into each DXF entity and into the
	 * per-code file listing.
	 */
	private static final String FIELD_NAME_AFCCODE = "AFCCODE";

	/**
	 * ATR3 supplies the label text and ATR4 its rotation when a point file is converted to text in
	 * ATR3 mode.
	 */
	private static final String FIELD_NAME_ATR03 = "ATR3";
	private static final String FIELD_NAME_ATR04 = "ATR4";
	/**
	 * Rotation field for text in AFCCODE mode, paired with AFCCODE the way ATR4 is paired with
	 * ATR3.
	 */
	private static final String FIELD_NAME_ATR29 = "ATR29";

	/** DXF ファイルの標高はプラスマイナスゼロ [m] */
	private static final double DXF_ELEVATION_ZERO = 0.0;

	/** 文字列を標高1 [m] にプラスします */
	private static final double TEXT_ELEVATION_PLUS = 1.0;

	/** 「シェープファイルからDXFファイル2」ダイアログ */
	private SHPWaterPipingShpToDxf2Dialog shpWaterPipingShpToDxf2Dialog;

	/**
	 * コンストラクター
	 * @param appMediator 中間オブジェクト
	 */
	public SHPWaterPipingShpToDxf2Action(AppMediator appMediator) {
		// MENU_NAME is passed up as the action name; the warning in processDialog shows it through
		// menuName.
		super(MENU_NAME, appMediator);
	}

	/**
	 * 共通のダイアログを表示します。
	 * @return false 処理をせずに終了します。
	 */
	@Override
	public boolean processDialog() {
		// The license result is stored in hasLicense, which process01 reads later to decide
		// whether DXF output is limited; without a license the user is warned but the conversion
		// still runs.
		if (AppOpt.isLicenseOK()) {
			hasLicense= true;
		} else {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
			hasLicense = false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created, sized and centred only on first use; later calls reuse it and
		// only call initialize again.
		if (shpWaterPipingShpToDxf2Dialog == null) {
			shpWaterPipingShpToDxf2Dialog = new SHPWaterPipingShpToDxf2Dialog(MENU_NAME, appMediator);
			shpWaterPipingShpToDxf2Dialog.initialize();
			shpWaterPipingShpToDxf2Dialog.pack();
			shpWaterPipingShpToDxf2Dialog.setLocationToCenter(landFrame);
		} else {
			shpWaterPipingShpToDxf2Dialog.initialize();
		}
		shpWaterPipingShpToDxf2Dialog.setVisible(true);
		// Cancel or close returns false, so none of the later checks run.
		if (!shpWaterPipingShpToDxf2Dialog.isOK()) {
			return false;
		}
		// [OK] ボタンを押した場合

		// 入力フォルダが選択されているかチェックします
		String openShp1 = shpWaterPipingShpToDxf2Dialog.getOpenShp1();
		// The input folder must exist, be a directory and contain at least one file; it is not
		// checked here whether any of those files are shapefiles.
		if (openShp1 == null || openShp1.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File folder = new File(openShp1);
		if (!folder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openShp1 + "]がありません");
			return false;
		}
		if (!folder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openShp1 + "]はフォルダではありません");
			return false;
		}
		// listFiles returns null on an I/O error, which is treated like an empty folder.
		File[] fileShp = folder.listFiles();
		if (fileShp == null || fileShp.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openShp1 + "]にファイルがありません");
			return false;
		}

		// 結果を保存するフォルダが選択されているかチェックします
		String saveDxf = shpWaterPipingShpToDxf2Dialog.getSaveDxf();
		// An empty save folder is accepted here, but process01 then reports a warning and stops
		// before converting anything.
		if (saveDxf != null && saveDxf.length() > 0) {
			File saveFolder = new File(saveDxf);
			if (!saveFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveDxf + "]がありません");
				return false;
			}
			if (!saveFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveDxf + "]はフォルダではありません");
				return false;
			}
		} else {
			// フォルダが選択されていない場合 -> 何もしません。
		}
		return true;
	}

	/**
	 * 処理を実行します。
	 * @param info null なら何もしません
	 * @param infoPolygon null なら何もしません
	 * @param rect 点群の全ての x、yの最大と最小
	 * @return true: 処理を進めます
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo infoPolygon, Rect3d rect) {
		// Always returns true whatever process01 found.
		process01(info, infoPolygon, rect);
		return true;
	}

	/**
	 * 処理01
	 * @param info null なら何もしません
	 * @param infoPolygon null なら何もしません
	 * @param rect 点群の全ての x、yの最大と最小
	 */
	private void process01(CheckInfo info, CheckInfo infoPolygon, Rect3d rect) {
		// 結果を保存するフォルダ名を取得します
		String pathFolderSave = shpWaterPipingShpToDxf2Dialog.getSaveDxf();
		// A missing or nonexistent save folder ends the run before the sheet shapefile is read.
		if (pathFolderSave == null || pathFolderSave.length() == 0) {
			landReport.report(Reportable.WARNING, "DXFを保存するフォルダが指定されていません");
			return;
		}

		File fileSaveForlder = new File(pathFolderSave);
		if (!fileSaveForlder.exists()) {
			landReport.report(Reportable.WARNING, "DXFを保存するフォルダ「" + pathFolderSave + "がありません");
			return;
		}

		// Filled by createPolygonChecker with one DataSetDxf per distinct output file name; it is
		// read again only after every piping file has been processed.
		ArrayList listSave = new ArrayList(1000);

		// ポリゴンを使って図郭を区切るためのデータを作成します。
		PolygonChecker checker = createPolygonChecker(fileSaveForlder, listSave, infoPolygon);
		// A null checker means the sheet shapefile or its name field was unusable, or no sheet
		// polygon was made, so no piping file is read.
		if (checker == null) {
			// 図郭のデータが作成できない場合は変換しません
			return;
		}

		// 水道関係のシェープファイルが格納されているフォルダを取得します
		String pathFolderShp = shpWaterPipingShpToDxf2Dialog.getOpenShp1();
		File fileShpFolder = new File(pathFolderShp);

		// フォルダに保存されているシェープファイルのファイル名を取得します
		File[] fileInput = SHPUtil.listupShpFiles(fileShpFolder, landReport);
		// SHPUtil.listupShpFiles picks the shapefiles out of the folder; with none, nothing is
		// converted or saved.
		if (fileInput == null || fileInput.length == 0) {
			return;
		}

		// 図郭名のフィールド名を取得します
		String fieldName = shpWaterPipingShpToDxf2Dialog.getFieldName();
		// Null is replaced with an empty string only for the report line below.
		if (fieldName == null) {
			fieldName = "";
		}

		landReport.report(Reportable.REPORT, "図郭のシェープファイル入力ファイル = " +
				shpWaterPipingShpToDxf2Dialog.getOpenShp0());
		landReport.report(Reportable.REPORT, "図郭名のフィールド名 = 「" + fieldName + "]");

		landReport.report(Reportable.REPORT, "水道関係のシェープファイル入力フォルダ = " +
				fileShpFolder.getAbsolutePath());
		landReport.report(Reportable.REPORT, "DXFのテキストに変換するシェープファイル名の文字列(ATR3) = " +
				shpWaterPipingShpToDxf2Dialog.getFielNameText0());
		landReport.report(Reportable.REPORT, "DXFのテキストに変換するシェープファイル名の文字列(ARCCODE) = " +
				shpWaterPipingShpToDxf2Dialog.getFielNameText1());

		landReport.report(Reportable.REPORT, "DXFのテキストの文字高=" + shpWaterPipingShpToDxf2Dialog.getTextHeight());

		landReport.report(Reportable.REPORT, "図郭別ののDXFファイル出力フォルダ　=　" + fileSaveForlder.getAbsolutePath());

		// AFCCODE ごとのファイル名を保存するハッシュマップ
		HashMap hashAfcCode = new HashMap(10000);

		// 処理の経過を棒グラフで表示します
		consecutiveChecked = 0;
		for (int ii = 0; ii < fileInput.length; ii++) {
			// Progress text, for example "2 / 5 pipe.shp" for the second of five files.
			measureString0 = (ii + 1) + " / " + fileInput.length + " " + fileInput[ii].getName();

			// 各ポイントを変換してDXFファイルを出力します
			process02(fileInput[ii], checker, hashAfcCode, info, infoPolygon, rect);

			// 画面を更新します
			appMediator.showReportLastRow();

			// キャンセルされた場合
			if (measureCanceled) {
				// Cancelling stops after the current file is finished; no DXF is saved then.
				break;
			}

			// 画面を更新します
			appMediator.showReportLastRow();
		} // ii

		if (measureCanceled) {
			return;
		}

		// 各図郭のDXFファイルを保存します
		Object[] object0 = listSave.toArray();
		// The list holds only DataSetDxf objects, so the copy into a typed array works.
		DataSetDxf[] dataSaveDxf = new DataSetDxf[object0.length];
		System.arraycopy(object0, 0, dataSaveDxf, 0, object0.length);

		measureString0 = "図郭別のDXFファイルを保存";
		measureCountAll = dataSaveDxf.length;
		for (int ii = 0; ii < dataSaveDxf.length; ii++) {
			// Sheets that received no entity from any piping file get no DXF file.
			if (!dataSaveDxf[ii].dxfData.hasEntity()) {
				// DXFファイルが空の場合
				// -> 何もしません
				continue;
			}

			// Progress is updated only for sheets that are actually written.
			measureCountCurrent = ii;
			measureString1 = dataSaveDxf[ii].dxfData.getFileName();

			// DXFデータが存在する領域を再計算します
			dataSaveDxf[ii].dxfData.updateDataRect();

			// 点群データでなかった場合は null にします
			ArrayList[][] upTriangleIndex = null;

			// DXFファイルを保存します
			boolean limitedOutput = hasLicense ? false : true;
			// The saved file is reported only when writeToFile returns true.
			if (dataSaveDxf[ii].dxfData.writeToFile(dataSaveDxf[ii].fileSaveDxf.getAbsolutePath(),
					upTriangleIndex, limitedOutput, landReport)) {
				landReport.reportSave(dataSaveDxf[ii].fileSaveDxf);
			} // if
		} // ii

		// AFCCODE ごとのファイル名をコンソールに出力します
		saveCsvAfcCode(hashAfcCode);
	}

	/**
	 * 処理02
	 * @param file 水道関係のシェープファイル
	 * @param checker 図郭を判断するオブジェクト
	 * @param hashAfcCode AFCCODE ごとのファイル名を保存するハッシュマップ
	 * @param info null なら何もしません
	 * @param infoPolygon null なら何もしません
	 * @param rect 点群の全ての x、yの最大と最小
	 */
	private void process02(File file, PolygonChecker checker, HashMap hashAfcCode,
			CheckInfo info, CheckInfo infoPolygon, Rect3d rect) {
		// シェープファイルを読み込みます
		SHPData fileShpData = SHPReadAction.readShpFile(file, appMediator);
		// A file that cannot be read is skipped without a warning in the report.
		if (fileShpData == null) {
			Chk.wrt("SHPWaterPipingShpToDxf2Action::process02 null triPointTile");
			return;
		}

		// このファイルの x、y の範囲を取得して、分割するファイルの範囲に追加します
		rect.expand(fileShpData.getBoundingBox());

		// AFCCODE フィールドがあるかチェックします
		String fieldNameAfcCode = FIELD_NAME_AFCCODE;
		// Without AFCCODE the file's records could not be labelled or listed, so the whole file is
		// skipped.
		if (!fileShpData.hasFieldName(fieldNameAfcCode)) {
			String str = file.getAbsolutePath() + "　フィールド「" + fieldNameAfcCode + "」がないので変換できません";
			landReport.report(Reportable.WARNING, str);
			return;
		}

		// shapeType の値で処理を分岐します
		int shapeType = fileShpData.getShapeType();
		switch (shapeType) {
		// Point types go to text or point output; polyline and polygon types are clipped to the
		// sheets.
		case SHPData.SHAPE_TYPE_POINT_0 :
		case SHPData.SHAPE_TYPE_POINT_Z :
			process03Point(fileShpData, checker, hashAfcCode, info);
			break;
		case SHPData.SHAPE_TYPE_POLYLINE_0 :
		case SHPData.SHAPE_TYPE_POLYLINE_Z :
		case SHPData.SHAPE_TYPE_POLYLINE_M :
			process03Polyline(fileShpData, checker, hashAfcCode, info);
			break;
		case SHPData.SHAPE_TYPE_POLYGON_0 :
		case SHPData.SHAPE_TYPE_POLYGON_Z :
		case SHPData.SHAPE_TYPE_POLYGON_M :
			process03Polygon(fileShpData, checker, hashAfcCode, info);
			break;
		case SHPData.SHAPE_TYPE_MULTI_POINT_0 :
		case SHPData.SHAPE_TYPE_MULTI_POINT_Z :
		case SHPData.SHAPE_TYPE_MULTI_POINT_M :
		// Multipoint and multipatch files are reported and skipped.
		case SHPData.SHAPE_TYPE_MULTI_PATCH :
			// 未対応
			// レポートに「未対応のタイプのシェープファイルです」と表示します
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 未対応のタイプのシェープファイルです");
			return;
		default :
			// Any other shape type is logged only, with no warning in the report.
			ErrorLog.println("SHPWaterPipingShpToDxf2Action::process02 shapeType=" + shapeType);
			break;
		}
	}

	/**
	 * シェープファイルの種類が点の場合の処理
	 * @param fileShpData シェープファイルのデータ
	 * @param checker 図郭を判断するオブジェクト
	 * @param hashAfcCode AFCCODE ごとのファイル名を保存するハッシュマップ
	 * @param info null ならレポート出力をしません。
	 */
	private void process03Point(SHPData fileShpData, PolygonChecker checker,
			HashMap hashAfcCode, CheckInfo info) {

		// シェープファイル名を取得します
		String fileName = fileShpData.getFileName();

		// DXFファイルに変換したカラム名の文字列(ATR3) を取得します
		boolean atr03toText = false;
		// ATR3 mode is chosen when the file name contains the first text from the dialog, for
		// example "valve" matching "valve_2.shp"; an empty or null text never matches.
		String firTextATR03 = shpWaterPipingShpToDxf2Dialog.getFielNameText0();
		if (firTextATR03 != null && firTextATR03.length() > 0) {
			if (fileName.indexOf(firTextATR03) >= 0) {
				atr03toText = true;
			}
		}

		// DXFファイルに変換したカラム名の文字列(ARCCODE) を取得します
		boolean afcCodeToText = false;
		// AFCCODE mode is chosen the same way with the second text; if a name matches both, ATR3
		// mode wins in the branch below.
		String firTextAFCCODE = shpWaterPipingShpToDxf2Dialog.getFielNameText1();
		if (firTextAFCCODE != null && firTextAFCCODE.length() > 0) {
			if (fileName.indexOf(firTextAFCCODE) >= 0) {
				afcCodeToText = true;
			}
		}

		// ATR03 フィールドがあるかチェックします
		boolean hasFieldAtr03 = fileShpData.hasFieldName(FIELD_NAME_ATR03);
		boolean hasFieldAtr04 = fileShpData.hasFieldName(FIELD_NAME_ATR04);
		// ATR3 mode needs both ATR3 and ATR4; if either is missing it is turned off with a
		// warning, and the file falls back to AFCCODE mode or to plain points.
		if (atr03toText) {
			if (!hasFieldAtr03) {
				landReport.report(Reportable.WARNING,
						fileShpData.getFileName() +
						"にはフィールド「" + FIELD_NAME_ATR03 + "」がないのでテキストに変換しません");
				atr03toText = false;
			}
			if (!hasFieldAtr04) {
				landReport.report(Reportable.WARNING,
						fileShpData.getFileName() +
						"にはフィールド「" + FIELD_NAME_ATR04 + "」がないのでテキストに変換しません");
				atr03toText = false;
			}
		}

		// AFCCODE フィールドがあるかチェックします
		boolean hasFieldAfcCode = fileShpData.hasFieldName(FIELD_NAME_AFCCODE);
		boolean hasFieldAtr29 = fileShpData.hasFieldName(FIELD_NAME_ATR29);
		// AFCCODE mode likewise needs both AFCCODE and ATR29.
		if (afcCodeToText) {
			if (!hasFieldAfcCode) {
				landReport.report(Reportable.WARNING,
						fileShpData.getFileName() +
						"にはフィールド「" + FIELD_NAME_AFCCODE + "」がないのでテキストに変換しません");
				afcCodeToText = false;
			}
			if (!hasFieldAtr29) {
				landReport.report(Reportable.WARNING,
						fileShpData.getFileName() +
						"にはフィールド「" + FIELD_NAME_ATR29 + "」がないのでテキストに変換しません");
				afcCodeToText = false;
			}
		}

		// レポートを出力します
		if (atr03toText) {
			landReport.report(Reportable.REPORT,
					" " + fileShpData.getFileName() + " テキストへ変換します(文字列のフィールドはATR3" );
		} else if (afcCodeToText) {
			landReport.report(Reportable.REPORT,
					" " + fileShpData.getFileName() + " テキストへ変換します(文字列のフィールドはAFCCODE" );
		} else {
			landReport.report(Reportable.REPORT,
					" " + fileShpData.getFileName() + " ポイントへ変換します");
		}

		// The same value is passed as both height arguments of each text.
		double heightText = shpWaterPipingShpToDxf2Dialog.getTextHeight();

		// 全てのレコードを取得します
		SHPRecord[] record = fileShpData.getRecordArrayAlive();
		// Only records returned by getRecordArrayAlive are converted.
		if (record == null) {
			// レコードが存在しない場合
			// -> 何もしません
			return;
		}
		// Progress counts records, not points.
		measureCountAll = record.length;
		// 各シェープレコードを処理します
		for (int ii = 0; ii < record.length; ii++) {
			measureCountCurrent = ii;
			// 水道関係のポイントデータを取得します
			SHPPoint[] fileShp = record[ii].getShpPointAlive();
			if (fileShp == null) {
				// ポイントが存在しない場合
				// -> 何もしません
				continue;
			}

			// レコードから属性値を取得します
			String fieldNameValue = record[ii].getAttributeString("AFCCODE");

			// ファイル名などを表示します
			if (fieldNameValue == null || fieldNameValue.length() == 0) {
				// A record without an AFCCODE value is skipped with all its points and is not
				// added to the listing.
				String str = fileShpData.getFileName()
						+ "の" + (ii + 1) + "番目のレコードの" + "AFCCODEが空白なので、DXFに変換できません";
				landReport.report(Reportable.WARNING, str);
				continue;
			}

			// The record goes into the listing before its points are checked against the sheets,
			// so a code is listed even if all of its points fall outside them.
			recordAfcCode(hashAfcCode, fieldNameValue, fileShpData.getFileName());

			// A record can hold several points, and each one is located and written separately.
			for (int jj = 0; jj < fileShp.length; jj++) {
				double xCoord = fileShp[jj].getCoordX();
				double yCoord = fileShp[jj].getCoordY();

				// ポリゴンを求めます
				PolygonOutside[] polygon = checker.getPolygonByPoint(
						xCoord, yCoord, true);
				// Null means the point lies in no sheet. The warning gives the record number, not
				// the point number, and the point is added to info with elevation zero.
				if (polygon == null) {
					// 図郭の外ならレポートして次の点へ進みます
					String str = fileShpData.getFileName()
							+ "の" + (ii + 1) + "番目の点が図郭のポリゴン外です";
					landReport.report(Reportable.WARNING, str);
					if (info != null) {
						Point3d point = new Point3d(xCoord, yCoord, DXF_ELEVATION_ZERO);
						consecutiveChecked ++;
						info.addInfo(consecutiveChecked, str, point, point);
					}
					continue;
				} // if

				String fieldNameATR03 = null;
				double textRotation = 0.0;
				// In text mode a blank label field drops only this point, with a warning; in point
				// mode every point is written.
				if (atr03toText) {
					fieldNameATR03 = record[ii].getAttributeString(FIELD_NAME_ATR03);
					if (fieldNameATR03 == null || fieldNameATR03.length() == 0) {
						String str = fileShpData.getFileName()
								+ "の" + (ii + 1) + "番目のレコードの" + "フィールド「" + FIELD_NAME_ATR03 + "」が空白です、DXFへ変換しません";
						landReport.report(Reportable.WARNING, str);
						if (info != null) {
							Point3d point = new Point3d(xCoord, yCoord, DXF_ELEVATION_ZERO);
							consecutiveChecked ++;
							info.addInfo(consecutiveChecked, str, point, point);
						}
						continue;
					}

					// フィールドの数値をテキストの回転角として使います
					String sValue = record[ii].getAttributeString(FIELD_NAME_ATR04);
					// The rotation stays 0.0 unless ATR4 holds a value that StringUtil.isNumber
					// accepts, so "45" gives 45.0 and "abc" gives 0.0.
					if (sValue != null && sValue.length() > 0
							&& StringUtil.isNumber(sValue)) {
						textRotation = StringUtil.parseDouble(sValue);
					}

				} else if (afcCodeToText) {
					// In AFCCODE mode the label text is the AFCCODE value itself, and its rotation
					// comes from ATR29.
					fieldNameATR03 = record[ii].getAttributeString(FIELD_NAME_AFCCODE);
					if (fieldNameATR03 == null || fieldNameATR03.length() == 0) {
						String str = fileShpData.getFileName()
								+ "の" + (ii + 1) + "番目のレコードの" + "フィールド「" + FIELD_NAME_AFCCODE + "」が空白です、DXFへ変換しません";
						landReport.report(Reportable.WARNING, str);
						if (info != null) {
							Point3d point = new Point3d(xCoord, yCoord, DXF_ELEVATION_ZERO);
							consecutiveChecked ++;
							info.addInfo(consecutiveChecked, str, point, point);
						}
						continue;
					}

					// フィールドの数値をテキストの回転角として使います
					String sValue = record[ii].getAttributeString(FIELD_NAME_ATR29);
					if (sValue != null && sValue.length() > 0
							&& StringUtil.isNumber(sValue)) {
						textRotation = StringUtil.parseDouble(sValue);
					}

				}

				// DXFファイルを求めます
				for (int kk = 0; kk < polygon.length; kk++) {
					DataSetDxf dataShpToDxf = (DataSetDxf)polygon[kk].getTemporary();
					if (atr03toText || afcCodeToText) {
						// テキストを作成します
						dataShpToDxf.dxfData.addText(fieldNameATR03, "STANDARD",
								xCoord, yCoord, DXF_ELEVATION_ZERO,
								heightText, heightText, textRotation,
								false, fieldNameValue, 7);

					} else {
						// 点を作成します
						dataShpToDxf.dxfData.addPoint(xCoord, yCoord, DXF_ELEVATION_ZERO, fieldNameValue);
					}
				} // kk
			} // jj
		} // ii
	}

	/**
	 * シェープファイルの種類がポリラインの場合の処理
	 * @param fileShpData シェープファイルのデータ
	 * @param checker 図郭を判断するオブジェクト
	 * @param hashAfcCode AFCCODE ごとのファイル名を保存するハッシュマップ
	 * @param info null ならレポート出力をしません。
	 */
	private void process03Polyline(SHPData fileShpData, PolygonChecker checker,
			HashMap hashAfcCode, CheckInfo info) {

		// レポートを出力します
		landReport.report(Reportable.REPORT,
				" " + fileShpData.getFileName() + " ポリラインへ変換します");

		// 全てのレコードを取得します
		SHPRecord[] record = fileShpData.getRecordArrayAlive();
		// Each part of a record is clipped on its own, and the whole record is skipped when
		// AFCCODE is blank.
		if (record == null) {
			// レコードが存在しない場合
			// -> 何もしません
			return;
		}
		measureCountAll = record.length;
		// 各シェープレコードを処理します
		for (int ii = 0; ii < record.length; ii++) {
			measureCountCurrent = ii;
			// 水道関係のポリラインデータを取得します
			SHPPolyline[] polyline = record[ii].getShpPolylineAlive();
			if (polyline == null) {
				// ポリラインが存在しない場合
				// -> 何もしません
				continue;
			}

			// レコードから属性値を取得します
			String fieldValueAfcCode = record[ii].getAttributeString("AFCCODE");

			// ファイル名などを表示します
			if (fieldValueAfcCode == null || fieldValueAfcCode.length() == 0) {
				String str = fileShpData.getFileName()
						+ "の" + (ii + 1) + "番目のレコードの" + "AFCCODEが空白なので、DXFに変換できません";
				landReport.report(Reportable.WARNING, str);
				continue;
			}

			// Recorded before clipping, so codes whose lines fall outside every sheet still appear
			// in the listing.
			recordAfcCode(hashAfcCode, fieldValueAfcCode, fileShpData.getFileName());

			for (int jj = 0; jj < polyline.length; jj++) {
				// getCount gives how many leading entries of the coordinate arrays belong to this
				// part.
				int partCount = polyline[jj].getCount();
				double[] xCoord = polyline[jj].getX();
				double[] yCoord = polyline[jj].getY();
				double[] zCoord = polyline[jj].getZ();

				// The part's bounding box is used to find the candidate sheets; the exact cut is
				// done per sheet by getInsidePolyline.
				Rect2d rpPart = new Rect2d();
				rpPart.expand(partCount, xCoord, yCoord);

				PolygonOutside[] polygon = checker.getPolygonByRectangle(rpPart);
				// Null means the bounding box meets no sheet; the part is added to info as a flat
				// line starting at its first vertex.
				if (polygon == null) {
					// 図郭の外ならレポートして次のパートへ進みます
					String str = fileShpData.getFileName()
							+ "の" + (ii + 1) + "番目のポリラインが図郭のポリゴン外です";
					landReport.report(Reportable.WARNING, str);
					if (info != null) {
						Polyline3d poly3d = new Polyline3d(partCount, xCoord, yCoord, DXF_ELEVATION_ZERO);
						Point3d point = poly3d.getFirstPoint();
						consecutiveChecked ++;
						info.addInfo(consecutiveChecked, str, poly3d, point, poly3d);
					}
					continue;
				} // if

				// A line crossing a sheet border yields pieces in each sheet it enters; for
				// example, a pipe running through two sheets ends up split between two DXF files.
				for (int ll = 0; ll < polygon.length; ll++) {
					// 図郭内のポリラインの配列を求めます
					Polyline3d[] polyInsidePolygon = polygon[ll].getInsidePolyline(
							partCount, xCoord, yCoord, zCoord);
					// A sheet whose box overlaps the part's box can still contain no piece of it,
					// and that gives null here.
					if (polyInsidePolygon == null) {
						// 図郭内のポリライン存在しない場合
						// -> 何もしません
						continue;
					}

					// DXFファイルを求めます
					DataSetDxf dataShpToDxf = (DataSetDxf)polygon[ll].getTemporary();
					for (int kk = 0; kk < polyInsidePolygon.length; kk++) {
						// The piece is cloned before setZ flattens it to elevation zero, so the
						// object getInsidePolyline returned is not changed.
						Polyline3d polyDxf = (Polyline3d)polyInsidePolygon[kk].clone();
						polyDxf.setZ(DXF_ELEVATION_ZERO);
						// 標高ゼロのポリラインを追加します
						dataShpToDxf.dxfData.addPolyline(polyDxf, fieldValueAfcCode);
					}
				}
			} // jj
		} // ii
	}

	/**
	 * シェープファイルの種類が閉じたポリラインの場合の処理
	 * @param fileShpData シェープファイルのデータ
	 * @param checker 図郭を判断するオブジェクト
	 * @param hashAfcCode AFCCODE ごとのファイル名を保存するハッシュマップ
	 * @param info null ならレポート出力をしません。
	 */
	private void process03Polygon(SHPData fileShpData, PolygonChecker checker,
			HashMap hashAfcCode, CheckInfo info) {

		// レポートを出力します
		landReport.report(Reportable.REPORT,
				" " + fileShpData.getFileName() + " 閉じたポリラインへ変換します");

		// 全てのレコードを取得します
		SHPRecord[] record = fileShpData.getRecordArrayAlive();
		if (record == null) {
			// レコードが存在しない場合
			// -> 何もしません
			return;
		}
		// Polygon records follow the same steps as polylines, except for how each clipped piece is
		// added.
		measureCountAll = record.length;
		// 各シェープレコードを処理します
		for (int ii = 0; ii < record.length; ii++) {
			measureCountCurrent = ii;
			// 水道関係のポリゴンデータを取得します
			SHPPolyline[] polygonShp = record[ii].getShpPolylineAlive();
			if (polygonShp == null) {
				// ポリゴンが存在しない場合
				// -> 何もしません
				continue;
			}

			// レコードから属性値を取得します
			String fieldValueAfcCode = record[ii].getAttributeString("AFCCODE");

			// ファイル名などを表示します
			if (fieldValueAfcCode == null || fieldValueAfcCode.length() == 0) {
				String str = fileShpData.getFileName()
						+ "の" + (ii + 1) + "番目のレコードの" + "AFCCODEが空白なので、DXFに変換できません";
				landReport.report(Reportable.WARNING, str);
				continue;
			}

			recordAfcCode(hashAfcCode, fieldValueAfcCode, fileShpData.getFileName());

			for (int jj = 0; jj < polygonShp.length; jj++) {
				int partCount = polygonShp[jj].getCount();
				double[] xCoord = polygonShp[jj].getX();
				double[] yCoord = polygonShp[jj].getY();
				double[] zCoord = polygonShp[jj].getZ();

				Rect2d rpPart = new Rect2d();
				rpPart.expand(partCount, xCoord, yCoord);

				// Polygon parts are matched to sheets by their bounding box, as polylines are.
				PolygonOutside[] polygon = checker.getPolygonByRectangle(rpPart);
				if (polygon == null) {
					// 図郭の外ならレポートして次のパートへ進みます
					String str = fileShpData.getFileName()
							+ "の" + (ii + 1) + "番目のポリゴンが図郭のポリゴン外です";
					landReport.report(Reportable.WARNING, str);
					if (info != null) {
						Polyline3d poly3d = new Polyline3d(partCount, xCoord, yCoord, DXF_ELEVATION_ZERO);
						Point3d point = poly3d.getFirstPoint();
						consecutiveChecked ++;
						info.addInfo(consecutiveChecked, str, poly3d, point, poly3d);
					}
					continue;
				} // if

				for (int ll = 0; ll < polygon.length; ll++) {
					// 図郭内のポリゴンの配列を求めます
					Polyline3d[] polyInsidePolygon = polygon[ll].getInsidePolyline(
							partCount, xCoord, yCoord, zCoord);
					if (polyInsidePolygon == null) {
						// 図郭内のポリゴン存在しない場合
						// -> 何もしません
						continue;
					}

					// DXFファイルを求めます
					DataSetDxf dataShpToDxf = (DataSetDxf)polygon[ll].getTemporary();
					for (int kk = 0; kk < polyInsidePolygon.length; kk++) {
						Polyline3d polyDxf = (Polyline3d)polyInsidePolygon[kk].clone();
						polyDxf.setZ(DXF_ELEVATION_ZERO);
						// A ring wholly inside the sheet stays closed and becomes a polygon; a
						// ring cut by the sheet border comes back open and is written as a
						// polyline.
						if (polyDxf.isClosed()) {
							// 標高ゼロのポリゴンを追加します
							dataShpToDxf.dxfData.addPolygon(polyDxf, fieldValueAfcCode);
						} else {
							// 閉じていない場合はポリゴンに追加しません
							dataShpToDxf.dxfData.addPolyline(polyDxf, fieldValueAfcCode);
						}
					}
				}
			} // jj
		} // ii
	}

	/**
	 * ポリゴンのデータを作成します。
	 * @param fileSaveForlder 図郭別のDXFファイルの保存フォルダ
	 * @param listSave 作成されたポリゴンをの DXF ファイル一覧を追加するArrayList
	 * @param info チェックの結果を出力するオブジェクトです。
	 * @return ポリゴンのデータ+ DXF ファイルの保存名
	 */
	private PolygonChecker createPolygonChecker(File fileSaveForlder, ArrayList listSave, CheckInfo info) {
		// Each failure below reports a warning and returns null, and process01 then stops.
		String pathFolderShp0 = shpWaterPipingShpToDxf2Dialog.getOpenShp0();
		if (pathFolderShp0 == null) {
			String str = "図郭のシェープファイルが指定されていません";
			landReport.report(Reportable.WARNING, str);
			return null;
		}
		File fileShpData = new File(pathFolderShp0);
		if (!fileShpData.exists()) {
			String str = "図郭のシェープファイル「" + pathFolderShp0 + "」がありません";
			landReport.report(Reportable.WARNING, str);
			return null;
		}
		SHPData shp0Data = SHPReadAction.readShpFile(fileShpData, appMediator);
		if (shp0Data == null) {
			return null;
		}

		// 図郭名のフィールド名を取得します
		String fieldName = shpWaterPipingShpToDxf2Dialog.getFieldName();
		// The name field is required because its value becomes the output file name.
		if (fieldName == null || fieldName.length() == 0) {
			String str = "図郭のフィールド名が指定されていません";
			landReport.report(Reportable.WARNING, str);
			return null;
		}
		if (!shp0Data.hasFieldName(fieldName)) {
			String str = "図郭のシェープファイル「" + pathFolderShp0
					+ "」にはフィールド「" + fieldName + "」がありません";
			landReport.report(Reportable.WARNING, str);
			return null;
		}

		// 全てのレコードを取得します
		SHPRecord[] record = shp0Data.getRecordArrayAlive();
		// A sheet file without live records is reported in a dialog rather than only in the
		// report.
		if (record == null) {
			// レコードが存在しない場合
			appMediator.showWarningDialog("シェープファイルからDXFファイル2",
					shp0Data.getFileName() + "にレコードがありません");
			return null;
		}

		// シェープファイルのヘッダから最大X、最大Y、最少X、最少Yの値を取得します。
		Rect2d rect = (Rect2d)shp0Data.getFileRect().clone();
		PolygonChecker checker = new PolygonChecker(rect, record.length);

		consecutiveConfirm = 0;
		int countPolygon = 0;
		// Records with a blank name, no polygon or a name unusable as a file name are skipped; the
		// rest are added to the checker.
		for (int ii = 0; ii < record.length; ii++) {
			// 非表示レコードの場合はありません

			// 属性値を取得します
			String fieldNameValue = record[ii].getAttributeString(fieldName);
			if (fieldNameValue == null || fieldNameValue.length() == 0) {
				String str = "図郭のシェープファイル「" + pathFolderShp0
						+ "」の" + (ii + 1) + "番目のレコードのフィールド「" + fieldName +
						"」が空白です";
				landReport.report(Reportable.WARNING, str);
				continue;
			}

			// Null means no polygon could be built from this record, and it is skipped without a
			// warning.
			PolygonOutside[] polygon = record[ii].createPolygonOutside();
			if (polygon != null) {
				// The file name is the field value plus ".dxf", so a sheet named "A-12" is written
				// as "A-12.dxf" in the save folder.
				File fileSaveDxf = new File(fileSaveForlder, fieldNameValue + ".dxf");
				// Rejects names that resolve outside the save folder, such as "../A-12", or that
				// resolve to the folder itself.
				if (!isInsideFolder(fileSaveForlder, fileSaveDxf)) {
					String str = "図郭のシェープファイル「" + pathFolderShp0
							+ "」の" + (ii + 1) + "番目のレコードのフィールド「" + fieldName +
							"」の値「" + fieldNameValue + "」はファイル名に使えません";
					landReport.report(Reportable.WARNING, str);
					continue;
				}
				DataSetDxf dataDxf = null;
				// Looks for an existing entry with the same output file; at most one can match,
				// because new entries are added only when none does.
				for (int kk = 0; kk < listSave.size(); kk++) {
					if (((DataSetDxf)listSave.get(kk)).fileSaveDxf.equals(fileSaveDxf)) {
						dataDxf = (DataSetDxf)listSave.get(kk);
					}
				}
				// A new entry takes its bounds from this record's polygons only; polygons from
				// later records with the same name join it without changing those bounds before
				// updateDataRect runs.
				if (dataDxf == null) {
					dataDxf = new DataSetDxf(fileSaveDxf, polygon);
					listSave.add(dataDxf);
				}

				for (int jj = 0; jj < polygon.length; jj++) {
					countPolygon++;
					checker.addPolygon(polygon[jj]);
					// The process03 methods cast getTemporary() back to DataSetDxf, so every
					// polygon added to the checker must carry one. All parts of the sheet records
					// with one name share the same DataSetDxf, so they are written into a single file.
					polygon[jj].setTemporary(dataDxf);

					// For display, the sheet outline is added to info at elevation zero and
					// numbered by consecutiveConfirm.
					if (info != null) {
						Polyline3d polygonZ0 = polygon[jj].createPolyline3d();
						Point3d point = polygonZ0.getFirstPoint();
						polygonZ0.setZ(DXF_ELEVATION_ZERO);
						point.z= DXF_ELEVATION_ZERO;
						consecutiveConfirm ++;
						info.addInfo(consecutiveConfirm, "図郭 " + fieldNameValue,
								polygonZ0, point, polygonZ0);
					}
				} // jj
			} // if
		} // ii

		// If every record was skipped, no sheet exists and no piping data can be assigned.
		if (countPolygon == 0) {
			// ポリゴンの作成に失敗した場合
			// -> null を戻します
			return null;
		}

		// The count reported is every live record, including the skipped ones.
		landReport.report(Reportable.REPORT,
				fileShpData.getName() + "のレコード数=" + record.length);
		return checker;
	}

	/**
	 * ファイルがフォルダの中にあるかチェックします。
	 * @param folder フォルダ
	 * @param file ファイル
	 * @return true: フォルダの中にあります
	 */
	private static boolean isInsideFolder(File folder, File file) {
		// Both paths are made canonical so that ".." segments and links are resolved before they
		// are compared.
		try {
			File base = folder.getCanonicalFile();
			File target = file.getCanonicalFile();
			// Path.startsWith compares whole name elements, so "/out/A.dxf" is inside "/out" but
			// "/out2/A.dxf" is not; the folder itself does not count as inside it.
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside, so its record is skipped.
			return false;
		}
	}

	/**
	 * AFCCODE ごとのファイル名を保存するハッシュマップに追加します。
	 * @param hashAfcCode AFCCODE ごとのファイル名を保存するハッシュマップ
	 * @param afcCode 追加するAFCCODEの値
	 * @param fileName シェープファイル名
	 */
	private void recordAfcCode(HashMap hashAfcCode, String afcCode, String fileName) {
		// Creates the entry the first time an AFCCODE value is seen; repeated calls for the same
		// code and file add nothing new.
		DataSetAfcCode dt;
		if (hashAfcCode.containsKey(afcCode)) {
			dt = (DataSetAfcCode) hashAfcCode.get(afcCode);
		} else {
			dt = new DataSetAfcCode(afcCode);
			hashAfcCode.put(afcCode, dt);
		}
		if (!dt.hashSet.contains(fileName)) {
			dt.hashSet.add(fileName);
		}
	}

	/**
	 * AFCCODE ごとのファイル名をコンマ区切りでコンソールに出力します。
	 * @param hashAfcCode AFCCODE ごとのファイル名を保存しているハッシュマップ
	 */
	private void saveCsvAfcCode(HashMap hashAfcCode) {
		// Nothing is printed when no record had an AFCCODE value.
		if (hashAfcCode.isEmpty()) {
			return;
		}
		// AFCCODE の順にソートします
		Object[] object0 = hashAfcCode.values().toArray();
		DataSetAfcCode[] afcCode = new DataSetAfcCode[object0.length];
		System.arraycopy(object0, 0, afcCode, 0, object0.length);
		// Sorted through DataSetAfcCode.compareTo, which uses the natural String order of the
		// codes.
		Arrays.sort(afcCode);

		Chk.wrt("SHPWaterPipingShpToDxf2Action::saveCsvAfcCode object0.length = " + object0.length);

		// AFCCODE のファイル名を準備します
		for (int ii = 0; ii < afcCode.length; ii++) {
			Object[] object1 = afcCode[ii].hashSet.toArray();
			String[] sFname = new String[object1.length];
			System.arraycopy(object1, 0, sFname, 0, object1.length);
			Arrays.sort(sFname);
			String str = afcCode[ii].afcCode;
			for (int jj = 0; jj < sFname.length; jj ++) {
				str += "," + sFname[jj];
			}
			Chk.wrt("SHPWaterPipingShpToDxf2Action::saveCsvAfcCode " + str);
		}

	}

	/**
	 * 図郭の範囲・file・ポリゴンをセットにしたクラス
	 */
	private class DataSetDxf {
		/** 出力するDXFファイル */
		File fileSaveDxf;

		/** DXFデータ */
		DXFData dxfData;

		/** ポリゴンの配列 */
		PolygonOutside[] polygonOutside;

		/**
		 * コンストラクター
		 * @param fileDxf 保存するDXFファイル
		 * @param polygonOutside ポリゴンの配列
		 */
		DataSetDxf(File fileDxf, PolygonOutside[] polygonOutside) {
			// The z range is fixed at zero, because every entity added later is placed at
			// elevation zero.
			fileSaveDxf = fileDxf;

			// 図郭の最少 x y 値、最大 x y 値を計算します
			Rect3d rect3d = new Rect3d();
			rect3d.minZ = 0.0;
			rect3d.maxZ = 0.0;
			// The starting bounds are the union of the boundaries of the polygons passed in.
			for (int ii = 0; ii < polygonOutside.length; ii++) {
				rect3d.expand(polygonOutside[ii].getBoundary());
			}

			// The DXF is given both the bare file name and the absolute path of the output file.
			dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());
			this.polygonOutside = polygonOutside;
		}
	}

	/**
	 * AFCCODE のファイル名を保存するための補助クラス
	 */
	class DataSetAfcCode implements Comparable{
		/** AFCCODE の値 */
		String afcCode;

		/** AFCCODE に関係した水道のシェープファイル名 */
		HashSet hashSet;

		/**
		 * 配列をソートするために AFCCODE の値で比較します。
		 */
		@Override
		public int compareTo(Object object0) {
			// Comparing with an object that is not a DataSetAfcCode throws ClassCastException;
			// only arrays of this class are sorted in saveCsvAfcCode.
			DataSetAfcCode other =(DataSetAfcCode)object0;
			return afcCode.compareTo(other.afcCode);
		}

		/**
		 * コンストラクター
		 * @param afc_Code AFCCODE の値
		 */
		DataSetAfcCode(String afc_Code) {
			afcCode = afc_Code;
			hashSet = new HashSet();
		}
	}
} // class SHPWaterPipingShpToDxf2Action
