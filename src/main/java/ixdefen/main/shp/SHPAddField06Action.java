/*
 * Adds numeric fields to polygon shapefiles that record which points from a reference point
 * shapefile fall inside each polygon: a 0/1 flag, a count, or both. processDialog gets the
 * settings from a dialog. process00 then chains through process01 to process02, which reads the
 * reference and builds a point search structure over it. process02 calls process03 once for a
 * single target file, or once for each .shp file in a folder. process03 reads and writes one
 * target, process04 appends the fields, process05 walks the records and process06 evaluates one
 * polygon. The dialog, the cancel flag and the measure* progress fields are shared across these
 * steps.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープのポリゴンがポイントを含むかどうかのフィールドを追加する
 * SHPAddField06Action
 */
public class SHPAddField06Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "シェープにフィールドを追加(ポリゴンとポイントの重なり)";

	/**
	 * Field definitions: the 0/1 field is 1 digit wide and the count field 9 digits, both with no
	 * decimals.
	 */
	private static final int DECIMAL_PLACE_0 = 0;
	private static final int RECORD_VALUE_0 = 0;
	private static final int RECORD_VALUE_1 = 1;

	/**
	 * Built on first use and then reused; initialize() is called again on each later run to reset
	 * its inputs.
	 */
	private SHPAddField06Dialog shpAddField06Dialog;

	public SHPAddField06Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Either check can grant the license. Without it, only a warning is shown and the run
		// continues, and process03 asks the writer to save only part of the data.
		if(OptOpt.option_fukken_co_jp_20190201()){
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
		}

		LandFrame landFrame = appMediator.getLandFrame();

		if (shpAddField06Dialog == null) {
			shpAddField06Dialog = new SHPAddField06Dialog(MENU_NAME, appMediator);
			shpAddField06Dialog.initialize();
			shpAddField06Dialog.pack();
			shpAddField06Dialog.setLocationToCenter(landFrame);
		} else {
			shpAddField06Dialog.initialize();
		}
		shpAddField06Dialog.setVisible(true);

		// Returning false when the dialog was not confirmed stops the action before process00
		// runs.
		if (!shpAddField06Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo clearInfo, CheckInfo restoreInfo, Rect3d rect3d) {
		process01(clearInfo, restoreInfo, rect3d);
		return true;
	}

	private void process01(CheckInfo clearInfo, CheckInfo restoreInfo, Rect3d rect3d) {
		process02(clearInfo, restoreInfo, rect3d);
	}

	private void process02(CheckInfo clearInfo, CheckInfo restoreInfo, Rect3d rect3d) {
		String openShpRef = this.shpAddField06Dialog.getOpenShpRef();
		File shpRefFile = new File(openShpRef);
		if (!shpRefFile.exists()) {
			landReport.report(Reportable.WARNING, "ファイル[" + openShpRef + "]がありません");
			return;
		}

		measureString0 = "リード " + shpRefFile.getAbsolutePath();
		SHPData shpRefData = SHPReadAction.readShpFile(shpRefFile, appMediator);
		if (shpRefData == null) {
			return;
		}
		// The reference must be a point shapefile, since its records feed the point search
		// structure.
		if (!shpRefData.isPoint()) {
			landReport.report(Reportable.WARNING, shpRefFile.getAbsolutePath() + "はポイントのシェープファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, shpRefFile.getName() + " レコード数=" + Fmt.insertComma(shpRefData.getRecordSize()));
		landReport.report(Reportable.REPORT, "ポイントがポリゴンの線上にある場合も対象 = " + shpAddField06Dialog.isIncludeOn());

		if (shpAddField06Dialog.isFieldNameSaveZeroOne()) {
			String fieldNameZeroOne = shpAddField06Dialog.getFieldNameSaveZeroOne();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldNameZeroOne + "」");
		}
		if (shpAddField06Dialog.isFieldNameSaveCount()) {
			String fieldNameCount = shpAddField06Dialog.getFieldNameSaveCount();
			landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldNameCount + "」");
		}

		appMediator.showReportLastRow();

		Rect2d rect2dRef = shpRefData.getFileRect();
		// Decides from the file extent whether coordinates look like decimal latitude/longitude.
		// If so, the search structure is built with a scale of 100000, so 0.00001 degrees becomes
		// 1 unit; otherwise the scale is 1.
		boolean bl1 = DecimalLatitudeAndLongitude.mayBeBl(rect2dRef.minX, rect2dRef.minY, rect2dRef.maxX, rect2dRef.maxY);
		landReport.report(Reportable.REPORT, shpRefFile.getName() + " 参照のシェープファイルのXY座標 " + (bl1 ? "十進緯度経度" : "平面直角座標系"));
		PointChecker pointCheckerRef = SHPDataUtil.createPointCheckerPoint(shpRefData, (bl1 ? 100000.0 : 1.0));
		// Without the search structure no target can be evaluated, so the whole run ends here.
		if (pointCheckerRef == null) {
			landReport.report(Reportable.WARNING, shpRefFile.getName() + " ポイントの検索構造が作成できません");
			return;
		}

		// A false value selects folder mode, where every shapefile listed in the target folder is
		// processed.
		if (!shpAddField06Dialog.isFileOrFolderFile()) {
			// フォルダ内のファイルを対象とする
			String openShpTarFolder = this.shpAddField06Dialog.getOpenShpTar();
			File shpTarFolder = new File(openShpTarFolder);
			if (!shpTarFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openShpTarFolder + "]がありません");
				return;
			}

			// フォルダ内のshpファイル一覧を得る
			File[] shpFiles = SHPUtil.listupShpFiles(shpTarFolder, landReport);
			if (shpFiles == null) {
				return;
			}

			String saveShpTarFolder = this.shpAddField06Dialog.getSaveShpTar();
			if (saveShpTarFolder == null || saveShpTarFolder.length() == 0) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
				return;
			}
			File saveFolder = new File(saveShpTarFolder);
			if (!saveFolder.exists()) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダ " + saveFolder.getAbsolutePath() + "　がありません");
				return;
			}

			// Cancellation is checked before each file. Each output keeps its input's base name
			// inside the save folder, so a.shp is written to saveFolder/a.shp.
			for (int idx = 0; idx < shpFiles.length; idx++) {
				if (measureCanceled) {
					break;
				}
				String bodyName = StringUtil.getBodyName(shpFiles[idx].getName());
				File saveShpTarFile = new File(saveFolder, bodyName + ".shp");
				// The per-file counters are reset so state from one target does not carry into the
				// next.
				super.consecutiveChecked = 0;
				super.consecutiveConfirm = 0;
				process03(shpFiles[idx], shpRefFile, shpRefData, bl1, pointCheckerRef, saveShpTarFile, clearInfo, rect3d);
			}
		} else {
			// 一つのshpファイルが対象
			String openShpTarFile = this.shpAddField06Dialog.getOpenShpTar();
			File shpTarFile = new File(openShpTarFile);
			if (!shpTarFile.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShpTarFile + "]がありません");
				return;
			}

			String saveShpTarFile = this.shpAddField06Dialog.getSaveShpTar();
			if (saveShpTarFile == null || saveShpTarFile.length() == 0) {
				landReport.report(Reportable.WARNING, "保存するシェープファイルが指定されていません");
				return;
			}
			// A missing extension is appended, so "out" becomes "out.shp".
			if (!StringUtil.isSameExtension(saveShpTarFile, "shp")) {
				saveShpTarFile += ".shp";
			}
			File saveShpTarFileObj = new File(saveShpTarFile);
			super.consecutiveChecked = 0;
			super.consecutiveConfirm = 0;
			process03(shpTarFile, shpRefFile, shpRefData, bl1, pointCheckerRef, saveShpTarFileObj, clearInfo, rect3d);
		}
	}

	private void process03(File shpTarFile, File shpRefFile, SHPData shpRefData, boolean bl1, PointChecker pointCheckerRef, File saveShpTarFile, CheckInfo clearInfo, Rect3d rect3d) {
		measureString0 = "リード " + shpTarFile.getAbsolutePath();
		SHPData shpTarData = SHPReadAction.readShpFile(shpTarFile, appMediator);
		if (shpTarData == null) {
			return;
		}
		if (!shpTarData.isPolygon()) {
			landReport.report(Reportable.WARNING, shpTarFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}
		landReport.report(Reportable.REPORT, shpTarFile.getName() + " レコード数=" + Fmt.insertComma(shpTarData.getRecordSize()));
		// rect3d accumulates the bounds of every target processed in this run, not only the
		// current one.
		rect3d.expand(shpTarData.getBoundingBox());
		Rect2d rect2dTar = shpTarData.getFileRect();
		boolean bl2 = DecimalLatitudeAndLongitude.mayBeBl(rect2dTar.minX, rect2dTar.minY, rect2dTar.maxX, rect2dTar.maxY);
		landReport.report(Reportable.REPORT, shpTarFile.getName() + " 対象のシェープファイルのXY座標 " + (bl2 ? "十進緯度経度" : "平面直角座標系"));
		// A mismatch is reported but not fatal. process06 scales target coordinates by bl2, while
		// the search structure was scaled by bl1.
		if (bl2 != bl1) {
			landReport.report(Reportable.ATTENTION, "対象と参照の座標系が異なる恐れがあります");
			appMediator.showReportLastRow();
		}
		appMediator.showReportLastRow();

		int countTar = process04(shpTarData, shpRefData, pointCheckerRef, bl2, clearInfo);
		// After a cancel the partly updated data is not written.
		if (super.measureCanceled) {
			return;
		}
		landReport.report(Reportable.REPORT, "値をセットしたレコード数 = " + Fmt.insertComma(countTar));
		// Nothing is written when no alive shape remains. The .prj is copied only if the shapefile
		// write succeeded.
		if (shpTarData.hasAliveShape()) {
			// シェープファイルを保存
			int recordSizeAliveTar = shpTarData.getRecordCountAlive();
			// When unlicensed, true is passed to the writer, which saves only part of the records.
			boolean bl = !this.hasLicense;
			if (SHPWriteUtil.writeShpFile(shpTarData, saveShpTarFile, landReport, "レコード数=" + Fmt.insertComma(recordSizeAliveTar), bl)) {
				PRJWriter.copyPrjFile(shpTarFile, saveShpTarFile, landReport);
			}
		}
	}

	/**
	 * ポリゴンが範囲内にあるポイントを含むかを調べる
	 */
	private int process04(SHPData shpTarData, SHPData shpRefData, PointChecker pointCheckerRef, boolean bl2, CheckInfo clearInfo) {
		String fieldNameZO = null;
		if (shpAddField06Dialog.isFieldNameSaveZeroOne()) {
			fieldNameZO = shpAddField06Dialog.getFieldNameSaveZeroOne();
			// Each field is appended only when enabled; a null name tells process06 to skip that
			// field.
			shpTarData.appendAttribute(fieldNameZO, 'N', 1, DECIMAL_PLACE_0, null);
		}

		String fieldNameC = null;
		if (shpAddField06Dialog.isFieldNameSaveCount()) {
			fieldNameC = shpAddField06Dialog.getFieldNameSaveCount();
			shpTarData.appendAttribute(fieldNameC, 'N', 9, DECIMAL_PLACE_0, null);
		}

		return process05(shpTarData, pointCheckerRef, bl2, fieldNameZO, fieldNameC, clearInfo);
	}

	/**
	 * ポリゴンが範囲内にあるポイントを含むかを調べる2
	 */
	private int process05(SHPData shpTarData, PointChecker pointCheckerRef, boolean bl2, String fieldNameZO, String fieldNameC, CheckInfo clearInfo) {
		// Only alive records are examined; a null array yields a count of 0.
		SHPRecord[] recordArray = shpTarData.getRecordArrayAlive();
		if (recordArray == null) {
			return 0;
		}

		// 対象のポリゴンの数だけループ
		int ret = 0;
		measureCountAll = recordArray.length;
		for (int idx = 0; idx < recordArray.length; idx++) {
			measureCountCurrent = idx;
			measureString0 = "重なりを調べる レコード " + Fmt.insertComma(idx + 1) + " / " + Fmt.insertComma(recordArray.length);
			// Records without alive elements are skipped, are not counted, and do not get the 0
			// reset.
			if (!recordArray[idx].hasAliveElem()) {
				continue;
			}
			// The returned total counts records where process06 returned true. This includes
			// polygons with no nearby points, but not those whose outline could not be built.
			if (process06(recordArray[idx], pointCheckerRef, bl2, fieldNameZO, fieldNameC, clearInfo)) {
				ret++;
			}
			// Checked after each record, so a cancel returns the partial count.
			if (super.measureCanceled) {
				return ret;
			}
		}
		return ret;
	}

	/**
	 * ポリゴンが範囲内にあるポイントを含むかを調べる3(1行)
	 */
	private boolean process06(SHPRecord shpRecordTar, PointChecker pointCheckerRef, boolean bl2, String fieldNameZO, String fieldNameC, CheckInfo clearInfo) {
		// フィールドの数値を０にする
		if (fieldNameZO != null) {
			// Fields are zeroed first so every early return below leaves 0 in them.
			shpRecordTar.setAttributeInt(fieldNameZO, RECORD_VALUE_0);
		}
		if (fieldNameC != null) {
			shpRecordTar.setAttributeInt(fieldNameC, RECORD_VALUE_0);
		}

		// Cloned so that scaling does not alter the record's own bounding box.
		Rect2d outer = (Rect2d) shpRecordTar.getBoundingBox().clone();
		if (bl2) {
			outer.scale(100000.0);
		}

		// Candidates are found by bounding box only. A null result means no point is near, so the
		// zeroed fields stand and the record still counts as set.
		Point3s[] point3sNear = pointCheckerRef.listInRectangle(outer.minX, outer.minY, outer.maxX, outer.maxY);
		if (point3sNear == null) {
			return true;
		}

		// Polygon outlines are built and scaled the same way as the box so the coordinates match
		// the search structure.
		PolygonOutside[] polygonOutsideTar = shpRecordTar.createPolygonOutside();
		if (polygonOutsideTar == null) {
			ErrorLog.println("SHPAddField06Action::process06 polygonOutsideTar is null");
			return false;
		}
		if (bl2) {
			PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.0);
		}
		// Whether a point lying exactly on a polygon edge counts as inside.
		boolean bl1 = shpAddField06Dialog.isIncludeOn();
		int countPointInside = 0;
		// A point counts once even when it lies inside several parts of the polygon, because the
		// inner loop breaks on the first hit.
		for (int idxPoint = 0; idxPoint < point3sNear.length; idxPoint++) {
			boolean blDelete = false;
			for (int idxPolygon = 0; idxPolygon < polygonOutsideTar.length; idxPolygon++) {
				if (polygonOutsideTar[idxPolygon].isInsideAngle(point3sNear[idxPoint].x, point3sNear[idxPoint].y, bl1)) {
					blDelete = true;
					break;
				}
			}
			if (blDelete) {
				countPointInside++;
			}
		}

		// フィールドに結果をセット
		if (fieldNameZO != null) {
			// Example: 5 candidate points with 3 inside gives 1 in the 0/1 field and 3 in the
			// count field; 0 inside gives 0 in both.
			if (countPointInside == 0) {
				shpRecordTar.setAttributeInt(fieldNameZO, RECORD_VALUE_0);
			} else {
				shpRecordTar.setAttributeInt(fieldNameZO, RECORD_VALUE_1);
			}
		}
		if (fieldNameC != null) {
			shpRecordTar.setAttributeInt(fieldNameC, countPointInside);
		}
		return true;
	}

}
