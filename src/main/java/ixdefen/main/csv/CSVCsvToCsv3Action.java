/*
 * Merges point clouds from two folders of delimited text files into one output file, so that
 * original points inside a replacement polygon are swapped for update points inside it. process01
 * first checks the dialog's folder and extension settings. process10 then builds a TIN from a SHP
 * or DXF replacement boundary, and process20 gathers the original points that lie outside it.
 * Those points can first be clipped to a second, optional boundary. process30 gathers the update
 * points that lie inside the replacement boundary, and process40/process41 write both sets with
 * the first original file's delimiter. The dialog lives in a field, so processDialog or
 * processDialogForBatch must run before process00 reads its settings.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * CSVとCSVをマージする（範囲指定）
 */
public class CSVCsvToCsv3Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVとCSVをマージ(範囲指定)";

	private CSVCsvToCsv3Dialog csvCsvToCsv3Dialog;

	private static final double SEARCH_RADIUS = 0.01;

	public CSVCsvToCsv3Action(boolean licensed, AppMediator appMediator) {
		super(MENU_NAME, licensed, appMediator);
	}

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// Either condition grants the license, and neither check sets hasLicense back to false, so
		// a true value already held stays true.
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		// ライセンスチェック
		processCheckLicense();
		// Without a license the user may still continue; only cancelling the confirmation stops
		// the action here.
		if (!hasLicense) {
			// ライセンスが設定されていないので、一部のデータが保存されません。(続行しますか？)
			if (!appMediator.showConfirmDialog("CSVとCSVをマージ(範囲指定)", "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}

		// クラス[CSVCsvToCsv3Dialog]のダイアログを表示
		String iniName = Util.getClassName();

		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, sized and centred once, then kept; later calls only re-run
		// initialize, so the window keeps its size and position between runs.
		if (csvCsvToCsv3Dialog == null) {
			csvCsvToCsv3Dialog = new CSVCsvToCsv3Dialog(MENU_NAME, iniName, null, appMediator);
			csvCsvToCsv3Dialog.initialize();
			csvCsvToCsv3Dialog.pack();
			csvCsvToCsv3Dialog.setLocationToCenter(frame);

		} else {
			// 初期化
			csvCsvToCsv3Dialog.initialize();
		}
		csvCsvToCsv3Dialog.setVisible(true);
		// The result tells the caller whether the user confirmed the dialog; cancelling returns
		// false.
		if (!csvCsvToCsv3Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ用のダイアログ（内部データの設定のみ）
	 * 
	 * @param file
	 * @param landReport
	 */
	public void processDialogForBatch(File file, Reportable landReport) {
		// ライセンスチェック
		processCheckLicense();

		// クラス[CSVCsvToCsv3Dialog]のダイアログを表示
		String iniName = Util.getClassName();

		LandFrame frame = appMediator.getLandFrame();
		// The batch variant never shows the dialog and never asks for license confirmation; on
		// reuse, updateIni loads settings from the given file before initialize runs.
		if (csvCsvToCsv3Dialog == null) {
			csvCsvToCsv3Dialog = new CSVCsvToCsv3Dialog(MENU_NAME, iniName, file, appMediator);
			csvCsvToCsv3Dialog.initialize();
			csvCsvToCsv3Dialog.pack();
			csvCsvToCsv3Dialog.setLocationToCenter(frame);

		} else {
			// 初期化
			csvCsvToCsv3Dialog.updateIni(true, file);
			csvCsvToCsv3Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoVertical, Rect3d rangeRect) {
		// Always returns true, even when process01 stops early; process01 reports its failures
		// through warning dialogs or the report instead.
		process01(checkInfo, checkInfoVertical, rangeRect);
		return true;
	}

	public void process01(CheckInfo checkInfo, CheckInfo checkInfoVertical, Rect3d rangeRect) {
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		// 元のポイントデータのフォルダ
		String openCsvOrg = csvCsvToCsv3Dialog.getOpenCsvOrg();
		// Checks run in a fixed order: original folder, its files, update folder, its files. The
		// first failure shows a warning and stops before any point data is read.
		if (openCsvOrg == null || openCsvOrg.length() == 0) {
			appMediator.showWarningDialog("元のポイントデータ（入力フォルダ）が指定されていません");
			return;
		}
		File fileOrgDir = new File(openCsvOrg);
		if (!fileOrgDir.exists()) {
			appMediator.showWarningDialog("元のポイントデータのフォルダ[" + openCsvOrg + "]がありません");
			return;
		}
		if (!fileOrgDir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openCsvOrg + "]はフォルダではありません");
			return;
		}
		// 元のポイントデータフォルダ内の全ファイル
		String extensionOrg = csvCsvToCsv3Dialog.getExtensionOrg();
		// A null listing and an empty listing are treated the same: no files with the chosen
		// extension means nothing to merge.
		File[] fileOrgs = FileFileUtil.listupFileWithExtension(fileOrgDir, extensionOrg, landReport);
		if (fileOrgs == null || fileOrgs.length == 0) {
			appMediator.showWarningDialog("元のポイントデータのフォルダ[" + openCsvOrg + "]には拡張子「" + extensionOrg + "」のファイルがありません");
			return;
		}

		// 更新用のポイントデータのフォルダ
		String openCsvUpdate = csvCsvToCsv3Dialog.getOpenCsvUpdate();
		if (openCsvUpdate == null || openCsvUpdate.length() == 0) {
			appMediator.showWarningDialog("更新用のポイントデータ（入力フォルダ）が指定されていません");
			return;
		}
		File fileUpdateDir = new File(openCsvUpdate);
		if (!fileUpdateDir.exists()) {
			appMediator.showWarningDialog("更新用のポイントデータのフォルダ[" + openCsvUpdate + "]がありません");
			return;
		}
		if (!fileUpdateDir.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openCsvUpdate + "]はフォルダではありません");
			return;
		}
		// 更新用のポイントデータフォルダ内の全ファイル
		String extensionUpdate = csvCsvToCsv3Dialog.getExtensionUpdate();
		File[] fileUpdates = FileFileUtil.listupFileWithExtension(fileUpdateDir, extensionUpdate, landReport);
		if (fileUpdates == null || fileUpdates.length == 0) {
			appMediator.showWarningDialog("更新用のポイントデータのフォルダ[" + openCsvUpdate + "]には拡張子「" + extensionUpdate
					+ "」のファイルがありません");
			return;
		}

		// 元のポイントデータのフォルダ
		landReport.report(Reportable.REPORT, "元のポイントデータのフォルダ " + fileOrgDir.getAbsolutePath());
		// 更新用のポイントデータのフォルダ
		landReport.report(Reportable.REPORT, "更新用のポイントデータのフォルダ " + fileUpdateDir.getAbsolutePath());

		// 入替範囲のポリゴン
		TriPointTile rangePolygonTriPointTile = process10(checkInfo);
		// Each later step returns null only after it has reported its own reason, so these returns
		// add no message of their own.
		if (rangePolygonTriPointTile == null) {
			return;
		}

		// 元ファイルの点群（範囲内かつ入替範囲外のみ）
		Point3s[] pointsOrg = process20(fileOrgs, rangePolygonTriPointTile, checkInfo);
		if (pointsOrg == null) {
			return;
		}

		// 更新ファイルの点群（入替範囲内のみ）
		Point3s[] pointsUpdate = process30(fileUpdates, rangePolygonTriPointTile);
		if (pointsUpdate == null) {
			return;
		}

		// マージして保存
		process40(fileOrgs[0], pointsOrg, pointsUpdate);
	}

	/**
	 * 入替範囲を特定する
	 * 
	 * @param checkInfo
	 * @return
	 */
	private TriPointTile process10(CheckInfo checkInfo) {
		// The SHP path takes priority: if both a SHP and a DXF boundary are given, the DXF one is
		// ignored. epsgCode stays null, so no coordinate system is matched between the boundary
		// and the points.
		String openShpReplace = csvCsvToCsv3Dialog.getOpenShpReplace();
		String openDxfReplace = csvCsvToCsv3Dialog.getOpenDxfReplace();
		String epsgCode = null;

		// SHP入替ファイル
		if (openShpReplace != null && openShpReplace.length() > 0) {
			File fileShpReplace = new File(openShpReplace);
			if (!fileShpReplace.exists()) {
				landReport.report(Reportable.WARNING, fileShpReplace.getAbsolutePath() + "がありません");
				return null;
			}

			// リード
			SHPData shpDatas = SHPReadUtil.readShapeFile(fileShpReplace, landReport, appMediator.getLandFrame());
			if (shpDatas == null) {
				landReport.report(Reportable.WARNING, fileShpReplace.getAbsolutePath() + " リードできません");
				return null;
			}
			// Only a polygon shapefile encloses an area, and the TIN built from it is what
			// isInTriangle tests against later.
			if (!shpDatas.isPolygon()) {
				landReport.report(Reportable.WARNING,
						fileShpReplace.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
				return null;
			}
			// ★★★ 座標系情報を無視★★★
			TriPointTile rangePolygonTriPointTile = SHPTinUtil.createPolygonTin(shpDatas, epsgCode, checkInfo,
					landReport);
			if (rangePolygonTriPointTile == null) {
				landReport.report(Reportable.WARNING,
						fileShpReplace.getAbsolutePath() + " から、ポリゴンの内部のTINが作れません");
				return null;
			}
			return rangePolygonTriPointTile;

		} else if (openDxfReplace != null && openDxfReplace.length() > 0) {
			File fileDxfReplace = new File(openDxfReplace);
			if (!fileDxfReplace.exists()) {
				landReport.report(Reportable.WARNING, fileDxfReplace.getAbsolutePath() + "がありません");
				return null;
			}

			// リード
			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileDxfReplace, appMediator);
			if (dxfData == null) {
				landReport.report(Reportable.WARNING, fileDxfReplace.getAbsolutePath() + "がリードできません");
				return null;
			}

			// ★★★ 座標系情報を無視★★★
			TriPointTile rangePolygonTriPointTile = DXFDataUtil.createTriPointTile(dxfData, epsgCode, checkInfo);
			if (rangePolygonTriPointTile == null) {
				landReport.report(Reportable.WARNING,
						fileDxfReplace.getAbsolutePath() + "から、入替範囲が特定できません");
				return null;
			}
			return rangePolygonTriPointTile;
		}
		// Reached only when both the SHP and DXF replacement paths are null or empty, which aborts
		// the whole merge.
		landReport.report(Reportable.WARNING, "入替範囲が指定されていません");
		return null;
	}

	/**
	 * 元ファイルの点群（範囲内かつ入替範囲外のみ）
	 * 
	 * @param fileOrgs
	 * @param rangePolygonTriPointTile
	 * @param checkInfo
	 * @return
	 */
	private Point3s[] process20(File[] fileOrgs, TriPointTile rangePolygonTriPointTile, CheckInfo checkInfo) {
		// The clipping boundary for original data is optional; with neither path set,
		// rangeOrgPolygonTriPointTile stays null and process21 keeps every point read.
		String openShpOrg = csvCsvToCsv3Dialog.getOpenShpOrg();
		String openDxfOrg = csvCsvToCsv3Dialog.getOpenDxfOrg();

		// 元ポイントデータ
		File fileShpOrg = null;
		File fileDxfOrg = null;
		String epsgCode = null;
		TriPointTile rangeOrgPolygonTriPointTile = null;
		if (openShpOrg != null && openShpOrg.length() > 0) {
			fileShpOrg = new File(openShpOrg);
			if (!fileShpOrg.exists()) {
				landReport.report(Reportable.WARNING, fileShpOrg.getAbsolutePath() + "がありません");
				return null;
			}

			// リード
			SHPData shpDatas = SHPReadUtil.readShapeFile(fileShpOrg, landReport, appMediator.getLandFrame());
			if (shpDatas == null) {
				landReport.report(Reportable.WARNING, fileShpOrg.getAbsolutePath() + " リードできません");
				return null;
			}
			if (!shpDatas.isPolygon()) {
				landReport
						.report(Reportable.WARNING, fileShpOrg.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
				return null;
			}

			// ★★★ 座標系情報を無視★★★
			rangeOrgPolygonTriPointTile = SHPTinUtil.createPolygonTin(shpDatas, epsgCode, checkInfo, landReport);
			if (rangeOrgPolygonTriPointTile == null) {
				landReport.report(Reportable.WARNING,
						fileShpOrg.getAbsolutePath() + " から、ポリゴンの内部のTINが作れません");
				return null;
			}

		} else if (openDxfOrg != null && openDxfOrg.length() > 0) {
			fileDxfOrg = new File(openDxfOrg);
			if (!fileDxfOrg.exists()) {
				landReport.report(Reportable.WARNING, fileDxfOrg.getAbsolutePath() + "がありません");
				return null;
			}

			// リード
			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileDxfOrg, appMediator);
			if (dxfData == null) {
				landReport.report(Reportable.WARNING, fileDxfOrg.getAbsolutePath() + "がリードできません");
				return null;
			}

			// ★★★ 座標系情報を無視★★★
			rangeOrgPolygonTriPointTile = DXFDataUtil.createTriPointTile(dxfData, epsgCode, checkInfo);
			if (rangeOrgPolygonTriPointTile == null) {
				landReport.report(Reportable.WARNING,
						fileDxfOrg.getAbsolutePath() + "から、ポリゴンの内部のTINが作れません");
				return null;
			}
		}

		// A capacity of 10,000,000 reserves room up front for very large clouds, so the list does
		// not regrow repeatedly while several files are appended.
		ArrayList pointsOrgList = new ArrayList(10000000);
		// Files are appended in listing order. A file that fails to read adds nothing, and the
		// loop goes on with the next one.
		for (int i = 0; i < fileOrgs.length; i++) {
			process21(fileOrgs[i], fileShpOrg, fileDxfOrg, rangeOrgPolygonTriPointTile, pointsOrgList);
		}
		if (pointsOrgList.isEmpty()) {
			landReport.report(Reportable.WARNING, "元データについて、範囲内のポイントがありません");
			return null;
		}

		// 点群　範囲内のポイント点群（１Ｄ）
		Object[] objs = pointsOrgList.toArray();
		Point3s[] pointsOrg = new Point3s[objs.length];
		System.arraycopy(objs, 0, pointsOrg, 0, objs.length);
		// ...元データで、範囲内のポイント数 = %s
		landReport.report(Reportable.REPORT, "元データで、範囲内のポイント数 = " + Fmt.insertComma(pointsOrg.length));

		// 点群　範囲内かつ入替範囲外のポイント点群（１Ｄ）
		ArrayList pointsOutsideList = new ArrayList(pointsOrg.length);
		// Keeps a point only when it is not inside the replacement polygon. For example, a point
		// at (5,5) inside one of its triangles is dropped, and update data inside the polygon
		// takes its place.
		for (int i = 0; i < pointsOrg.length; i++) {
			// 元ポイント点群のとき、範囲内かつ入替範囲の外のみが対象。
			if (!rangePolygonTriPointTile.isInTriangle(pointsOrg[i].x, pointsOrg[i].y)) {
				pointsOutsideList.add(pointsOrg[i]);
			}
		}

		// If every clipped original point falls inside the replacement area, the merge aborts
		// here, and update points are not written on their own.
		if (pointsOutsideList.isEmpty()) {
			// ...元データについて、範囲内かつ入替範囲外のポイントがありません
			landReport.report(Reportable.WARNING, "元データについて、範囲内かつ入替範囲外のポイントがありません");
			return null;
		}

		objs = pointsOutsideList.toArray();
		Point3s[] pointsOutside = new Point3s[objs.length];
		System.arraycopy(objs, 0, pointsOutside, 0, objs.length);
		// ...元データで、範囲内かつ入替範囲外のポイント数 = %s
		landReport.report(Reportable.REPORT, "元データで、範囲内かつ入替範囲外のポイント数 = " + Fmt.insertComma(pointsOutside.length));

		return pointsOutside;
	}

	/**
	 * 座標値を取得して、リストに加える
	 * 
	 * @param fileOrg
	 * @param fileShpOrg
	 * @param fileDxfOrg
	 * @param rangeOrgPolygonTriPointTile
	 * @param pointsOrgList
	 */
	private void process21(File fileOrg, File fileShpOrg, File fileDxfOrg, TriPointTile rangeOrgPolygonTriPointTile,
			ArrayList pointsOrgList) {
		measureString0 = "リード " + fileOrg.getAbsolutePath();
		// CSV ポイント点群　（指定列取得）
		Point3s[] orgPoints = TXTReadPointUtil.readPointFile0(fileOrg,
				csvCsvToCsv3Dialog.getColumnIndexOrgX(),
				csvCsvToCsv3Dialog.getColumnIndexOrgY(),
				csvCsvToCsv3Dialog.getColumnIndexOrgZ(), true, 0.0, csvCsvToCsv3Dialog.getHeaderRowOrg(),
				this, landReport);

		// A file that cannot be read contributes no points; this method adds no message of its own
		// for it.
		if (orgPoints == null) {
			return;
		}

		// 範囲内のみ
		if (rangeOrgPolygonTriPointTile != null) {
			// The count is per file, while pointsOrgList accumulates across all files. For
			// example, files with 40 and 60 inside points report 40 and 60, and the list ends with
			// 100.
			int countInside = 0;
			for (int i = 0; i < orgPoints.length; i++) {
				// 元ポイント点群、範囲内のみが対象
				if (rangeOrgPolygonTriPointTile.isInTriangle(orgPoints[i].x, orgPoints[i].y)) {
					pointsOrgList.add(orgPoints[i]);
					countInside++;
				}
			}
			// The message names whichever boundary file built the clipping TIN, SHP first,
			// matching the priority used in process20.
			if (fileShpOrg != null) {
				// ...「%s」のポリゴン内の点数 = %s
				landReport.report(Reportable.REPORT,
						"  「" + fileShpOrg.getName() + "」のポリゴン内の点数 = " + Fmt.insertComma(countInside));
			} else if (fileDxfOrg != null) {
				// ...「%s」の閉じたポリライン内の点数 = %s
				landReport.report(Reportable.REPORT,
						"  「" + fileDxfOrg.getName() + "」の閉じたポリライン内の点数 = " + Fmt.insertComma(countInside));
			}

		} else {
			// 全範囲
			for (int i = 0; i < orgPoints.length; i++) {
				pointsOrgList.add(orgPoints[i]);
			}
		}
	}

	/**
	 * 更新ファイルの点群（入替範囲内のみ）
	 * 
	 * @param fileUpdates
	 * @param rangePolygonTriPointTile
	 * @return
	 */
	private Point3s[] process30(File[] fileUpdates, TriPointTile rangePolygonTriPointTile) {
		// Update files are read whole, with no clipping boundary; the only filter is the
		// replacement polygon applied below.
		ArrayList pointsUpdateList = new ArrayList(10000000);
		for (int i = 0; i < fileUpdates.length; i++) {
			process31(fileUpdates[i], pointsUpdateList);
		}
		if (pointsUpdateList.isEmpty()) {
			landReport.report(Reportable.WARNING, "更新データについて、ポイントがありません");
			return null;
		}

		// 点群　更新ポイント点群（１Ｄ）
		Object[] objs = pointsUpdateList.toArray();
		Point3s[] pointsUpdate = new Point3s[objs.length];
		System.arraycopy(objs, 0, pointsUpdate, 0, objs.length);

		// ...更新データのポイント数 = %s
		landReport.report(Reportable.REPORT, "更新データのポイント数 = " + Fmt.insertComma(pointsUpdate.length));

		ArrayList pointsInsideList = new ArrayList(pointsUpdate.length);

		for (int i = 0; i < pointsUpdate.length; i++) {
			// 更新ポイント点群、入替範囲内のみが対象
			if (rangePolygonTriPointTile.isInTriangle(pointsUpdate[i].x, pointsUpdate[i].y)) {
				pointsInsideList.add(pointsUpdate[i]);
			}
		}
		// Aborts the merge when no update point falls inside the replacement area, so the original
		// set is never written alone either.
		if (pointsInsideList.isEmpty()) {
			// ...更新データについて、入替範囲内のポイントがありません
			landReport.report(Reportable.WARNING, "更新データについて、入替範囲内のポイントがありません");
			return null;
		}
		objs = pointsInsideList.toArray();
		Point3s[] pointsInside = new Point3s[objs.length];
		System.arraycopy(objs, 0, pointsInside, 0, objs.length);
		// ...更新データで、入替範囲内のポイント数 = %s
		landReport.report(Reportable.REPORT, "更新データで、入替範囲内のポイント数 = " + Fmt.insertComma(pointsInside.length));
		return pointsInside;
	}

	/**
	 * 座標値を取得して、リストに加える
	 * 
	 * @param fileUpdate
	 * @param pointsUpdateList
	 */
	private void process31(File fileUpdate, ArrayList pointsUpdateList) {
		measureString0 = "リード " + fileUpdate.getAbsolutePath();
		// CSV ポイント点群　（指定列取得）
		Point3s[] updatePoints = TXTReadPointUtil.readPointFile0(fileUpdate,
				csvCsvToCsv3Dialog.getColumnIndexUpdateX(),
				csvCsvToCsv3Dialog.getColumnIndexUpdateY(),
				csvCsvToCsv3Dialog.getColumnIndexUpdateZ(), true, 0.0,
				csvCsvToCsv3Dialog.getHeaderRowUpdate(), this, landReport);

		if (updatePoints == null) {
			return;
		}

		// 全範囲
		for (int i = 0; i < updatePoints.length; i++) {
			pointsUpdateList.add(updatePoints[i]);
		}
	}

	/**
	 * 2つの点群をマージして、１つのファイルに保存
	 * 
	 * @param fileOrg
	 * @param pointsOrg
	 * @param pointsUpdate
	 */
	private void process40(File fileOrg, Point3s[] pointsOrg, Point3s[] pointsUpdate) {
		// Writes nothing if both sets are null; process01 only reaches here with two non-empty
		// arrays.
		if (pointsOrg == null && pointsUpdate == null) {
			return;
		}

		String saveCsv = csvCsvToCsv3Dialog.getSaveCsv();
		// An empty save path returns silently, with no warning and no report.
		if (saveCsv == null || saveCsv.length() == 0) {
			return;
		}
		File fileSave = new File(saveCsv);

		try {
			// FileOutputStream replaces any existing file at this path, and the file is created
			// before process41 checks the delimiter.
			FileOutputStream fos = new FileOutputStream(fileSave);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			int outputCount = process41(fileOrg, pointsOrg, pointsUpdate, ps);
			ps.close();

			// process41 returns -1 when the delimiter cannot be determined; the file is then left
			// empty and no save is reported.
			if (outputCount > 0) {
				landReport.reportSave(fileSave, "点数=" + Fmt.insertComma(outputCount));
			}
		} catch (FileNotFoundException ex) {
			// ...を保存のため開くことができません
			landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException ex) {
			// ...保存でエラーが発生しました
			landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + "保存でエラーが発生しました");
		}
		return;
	}

	/**
	 * ファイル保存
	 * 
	 * @param fileOrg
	 * @param pointsOrg
	 * @param pointsUpdate
	 * @param ps
	 * @return
	 */
	private int process41(File fileOrg, Point3s[] pointsOrg, Point3s[] pointsUpdate, PrintStream ps) {
		// 元ポイントの区切り文字
		String delimiter = TXTFileUtil.getDelimitorXyz(fileOrg, landReport);
		// The delimiter comes from the first original file only, and all output lines use it, even
		// when the update files are separated differently.
		if (delimiter == null) {
			landReport.report(Reportable.WARNING, fileOrg.getAbsolutePath() + "の列の区切り文字が判定できません");
			return -1;
		}
		if (delimiter.compareTo(",") == 0) {
			// ...列の区切り文字はカンマです
			landReport.report(Reportable.REPORT, fileOrg.getName() + " 列の区切り文字はカンマです");

		} else if (delimiter.compareTo(" ") == 0) {
			// ...列の区切り文字はスペースです
			landReport.report(Reportable.REPORT, fileOrg.getName() + " 列の区切り文字はスペースです");

		} else if (delimiter.compareTo("\t") == 0) {
			// ...列の区切り文字はタブです
			landReport.report(Reportable.REPORT, fileOrg.getName() + " 列の区切り文字はタブです");

		} else {
			// An unrecognised delimiter is not rejected: it is logged through Chk.wrt and still
			// used for every output line.
			Chk.wrt("CSVTransform0Action::process04 delimitor = [" + delimiter + "]");
		}
		int outputCount = 0;

		// When true, columns are written in x, y, z order; when false, x and y are swapped. For
		// x=100, y=200, the true case writes 100 first, and the false case writes 200 first.
		boolean isSaveColumn_XYZ = csvCsvToCsv3Dialog.isSaveColumn_XYZ();
		// ヘッダ行有り
		if (csvCsvToCsv3Dialog.isAddHederRow()) {

			// The header is written only when the dialog asks for it, and its labels follow the
			// same column choice as the data lines.
			if (isSaveColumn_XYZ) {
				// 数学X, 数学Y, 標高
				ps.println("数学X" + delimiter + "数学Y" + delimiter + "標高");
			} else {
				// 測量X,測量Y,標高
				ps.println("測量X" + delimiter + "測量Y" + delimiter + "標高");
			}
		}

		// Original points are written before update points. outputCount covers both but not the
		// header; 3 original plus 2 update points give 5.
		if (pointsOrg != null) {
			if (isSaveColumn_XYZ) {
				for (int i = 0; i < pointsOrg.length; i++) {
					ps.println(Fmt.fmt(pointsOrg[i].x, 3) + delimiter
							+ Fmt.fmt(pointsOrg[i].y, 3) + delimiter
							+ Fmt.fmt(pointsOrg[i].z, 3));
					outputCount++;
				}
			} else {
				// Writing y before x converts the point into the surveying axis order named in the
				// header.
				for (int i = 0; i < pointsOrg.length; i++) {
					// ★★★ 測量XYに変換★★★
					ps.println(Fmt.fmt(pointsOrg[i].y, 3) + delimiter
							+ Fmt.fmt(pointsOrg[i].x, 3) + delimiter
							+ Fmt.fmt(pointsOrg[i].z, 3));
					outputCount++;
				}
			}
		}
		if (pointsUpdate != null) {
			if (isSaveColumn_XYZ) {
				for (int i = 0; i < pointsUpdate.length; i++) {
					ps.println(Fmt.fmt(pointsUpdate[i].x, 3) + delimiter
							+ Fmt.fmt(pointsUpdate[i].y, 3) + delimiter
							+ Fmt.fmt(pointsUpdate[i].z, 3));
					outputCount++;
				}
			} else {
				// The update set gets the same y-before-x swap as the original set, so both parts
				// of the file share one column order.
				for (int i = 0; i < pointsUpdate.length; i++) {
					// ★★★ 測量XYに変換★★★
					ps.println(Fmt.fmt(pointsUpdate[i].y, 3) + delimiter
							+ Fmt.fmt(pointsUpdate[i].x, 3) + delimiter
							+ Fmt.fmt(pointsUpdate[i].z, 3));
					outputCount++;
				}
			}
		}
		// A non-negative count here is at least the sum of both array lengths; the header line is
		// never counted.
		return outputCount;
	}
}
