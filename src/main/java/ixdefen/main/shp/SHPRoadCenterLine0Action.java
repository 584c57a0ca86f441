/*
 * Builds road center lines from polygon shapefiles whose rings trace road edges. processDialog
 * checks the license and shows the settings dialog. process00 through process02 resolve either one
 * input file or every shapefile in a folder, along with optional TIN text and SHP output paths.
 * process03 reads one shapefile, runs process04 on each alive record and writes the collected
 * output. process04 flattens the record's rings to Z=0, triangulates them with a TINCreator,
 * derives center polylines through a RouteCenterNet, optionally prunes terminal branches and
 * passes the result to outputShp; the dialog must exist before process02 because every later step
 * reads its settings.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.route.RouteCenterNet;
import ixdefen.route.RouteCenterNetUtil;
import ixdefen.route.RouteSideNet;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 道路縁から道路中心線作成
 *
 */
public class SHPRoadCenterLine0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "道路縁から道路中心線作成";
	/**
	 * Created on the first processDialog call and reused afterwards; process02, process03 and
	 * process04 read their options from it, so they assume processDialog has already run.
	 */
	private SHPRoadCenterLine0Dialog shpRoadCenterLine0Dialog;
	private static final double MINIMUM_ROAD_WIDTH = 0.02;
	/**
	 * Passed as the per-tile object count to RouteSideNet, TriPointTile and RouteCenterNet, which
	 * all share the record's bounding box as their extent.
	 */
	private static final int OBJECT_PER_TILE = 30;
	/**
	 * The geometry is flattened to Z=0 before triangulation, so the triangle vertices written to
	 * the TIN text file carry this fixed elevation instead of a measured one.
	 */
	private static final double TIN_TXT_ELEVATION = -999.0;	///< TIN(.txt) Z
	/**
	 * Number of center polylines removed by the two-vertex terminal filter in the current input
	 * file; process03 resets it, process04 adds to it, and process03 reports it once all records
	 * of the file are done.
	 */
	private int count_deleteTerminalFewPointPolyline2;
	private int count_deleteTerminalFewPointPolyline3;
	private int count_deleteTerminalShortPolyline;

	/**
	 * コンストラクタ
	 */
	public SHPRoadCenterLine0Action(boolean isAutoFinish, AppMediator appMediator) {
		super(MENU_NAME, isAutoFinish, appMediator);
	}

	/**
	 * 設定ダイアログ
	 * @return OKかどうか
	 */
	@Override
	public boolean processDialog() {
		// hasLicense is set only when the license check passes; without a license the user must
		// accept a partial save, or the action stops here.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centers the dialog; later calls only re-run initialize,
		// so the dialog reopens wherever it was left.
		if (shpRoadCenterLine0Dialog == null) {
			shpRoadCenterLine0Dialog = new SHPRoadCenterLine0Dialog(MENU_NAME, appMediator);
			shpRoadCenterLine0Dialog.initialize();
			shpRoadCenterLine0Dialog.pack();
			shpRoadCenterLine0Dialog.setLocationToCenter(landFrame);
		} else {
			shpRoadCenterLine0Dialog.initialize();
		}
		shpRoadCenterLine0Dialog.setVisible(true);

		// If the dialog was closed without OK, the action ends before any processing.
		if (!shpRoadCenterLine0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * 実処理00 CheckInfo 利用
	 * @param infoMulti 検出結果多 処理できなかったレコード用
	 * @param infoMultiTriPoints 検出結果多 中心線確認用
	 * @param limitRect3d 制限矩形 未使用
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo infoMulti, CheckInfo infoMultiTriPoints, Rect3d limitRect3d) {
		// Always returns true, whatever process01 did; failures only show up in landReport and the
		// CheckInfo lists.
		process01(infoMulti, infoMultiTriPoints, limitRect3d);
		return true;
	}

	/**
	 * 実処理01 CheckInfo 利用
	 * @param infoMulti 検出結果多 処理できなかったレコード用
	 * @param infoMultiTriPoints 検出結果多 中心線確認用
	 * @param limitRect3d 制限矩形 未使用
	 */
	public void process01(CheckInfo infoMulti, CheckInfo infoMultiTriPoints, Rect3d limitRect3d) {
		// A missing license only adds a warning; processing goes on, and hasLicense is later
		// passed to the writers, which limit what is saved.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		process02(infoMulti, infoMultiTriPoints, limitRect3d);
	}

	/**
	 * 実処理02 CheckInfo 利用
	 * @param infoMulti 検出結果多 処理できなかったレコード用
	 * @param infoMultiTriPoints 検出結果多 中心線確認用
	 * @param limitRect3d 制限矩形 未使用
	 */
	public void process02(CheckInfo infoMulti, CheckInfo infoMultiTriPoints, Rect3d limitRect3d) {
		// These settings are only echoed to the report here; process04 reads them again from the
		// dialog for every record.
		boolean isDeleteTerminalFewPointPolyline2 = shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline2();
		landReport.report(Reportable.REPORT, "頂点数が２点のポリラインを除く = " + isDeleteTerminalFewPointPolyline2);

		boolean isDeleteTerminalFewPointPolyline3 = shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline3();
		landReport.report(Reportable.REPORT, "頂点数が３点のポリラインを除く = " + isDeleteTerminalFewPointPolyline3);

		boolean isDeleteTerminalShortPolyline = shpRoadCenterLine0Dialog.isDeleteTerminalShortPolyline();
		landReport.report(Reportable.REPORT, "２次元の長さが短いポリラインを除く = " + isDeleteTerminalShortPolyline);
		if (isDeleteTerminalShortPolyline) {
			double value = shpRoadCenterLine0Dialog.getDeleteTerminalShortPolyline();
			landReport.report(Reportable.REPORT, "２次元の長さが短いポリラインを除く、値 = " + value);
		}

		// false selects folder mode, where every shapefile in the folder is processed; true
		// selects single-file mode.
		boolean isFileOrFolderFile = shpRoadCenterLine0Dialog.isFileOrFolderFile();
		if (!isFileOrFolderFile) {
			//folder
			String openShp = shpRoadCenterLine0Dialog.getOpenShp();
			if (openShp == null || openShp.length() == 0) {
				landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
				return;
			}

			File openShpFolder = new File(openShp);
			if (!openShpFolder.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openShp + "]がありません");
				return;
			}

			if (!openShpFolder.isDirectory()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + openShp + "]はフォルダではありません");
				return;
			}

			// A null list ends the run; listupShpFiles is relied on to report the reason.
			File [] shpFiles = SHPUtil.listupShpFiles(openShpFolder, landReport);
			if (shpFiles == null) {
				return;
			}

			// Each output is optional and an empty path skips it, but a folder that is given must
			// already exist, otherwise nothing is processed.
			File txtFolder = null;
			String saveTinTxt = shpRoadCenterLine0Dialog.getSaveTinTxt();
			if (saveTinTxt != null && saveTinTxt.length() > 0) {
				txtFolder = new File(saveTinTxt);
				if (!txtFolder.exists()) {
					landReport.report(Reportable.WARNING, "TIN(.txt)出力のフォルダ[" + txtFolder.getAbsolutePath() + "]がありません");
					return;
				}

			}

			File shpFolder = null;
			String saveShp = shpRoadCenterLine0Dialog.getSaveShp();
			if (saveShp != null && saveShp.length() > 0) {
				shpFolder = new File(saveShp);
				if (!shpFolder.exists()) {
					landReport.report(Reportable.WARNING, "SHP出力のフォルダ[" + shpFolder.getAbsolutePath() + "]がありません");
					return;
				}
			}

			for (int i = 0; i < shpFiles.length; i++) {
				// Outputs reuse the input's base name, so input roads.shp produces roads.txt in
				// the TIN folder and roads.shp in the SHP folder.
				String bodyName = StringUtil.getBodyName(shpFiles[i].getName());

				File txtFile = null;
				if (txtFolder != null) {
					txtFile = new File(txtFolder, bodyName + ".txt");
				}

				File shpFile = null;
				if (shpFolder != null) {
					shpFile = new File(shpFolder, shpFiles[i].getName());
				}

				process03(shpFiles[i], txtFile, shpFile, infoMulti, infoMultiTriPoints, limitRect3d);
				// measureCanceled is checked only between files, so a cancel stops the remaining
				// files but not the records of the current one.
				if (measureCanceled) {
					break;
				}
			}

			if (measureCanceled) {
				return;
			}

		} else {
			//file
			String openShp = shpRoadCenterLine0Dialog.getOpenShp();
			if (openShp == null || openShp.length() == 0) {
				landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
				return;
			}

			File openShpFile = new File(openShp);
			if (!openShpFile.exists()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]がありません");
				return;
			}

			if (!openShpFile.isFile()) {
				landReport.report(Reportable.WARNING, "ファイル[" + openShp + "]はファイルではありません");
				return;
			}

			landReport.report(Reportable.REPORT, "入力ファイル " + openShpFile.getAbsolutePath());

			File txtFile = null;
			String saveTinTxt = shpRoadCenterLine0Dialog.getSaveTinTxt();
			if (saveTinTxt != null && saveTinTxt.length() > 0) {
				// A missing extension is appended, so a path "out" becomes "out.txt" (and
				// "out.shp" below).
				if (!StringUtil.isSameExtension(saveTinTxt, "txt")) {
					saveTinTxt = saveTinTxt + ".txt";
				}
				txtFile = new File(saveTinTxt);
			}

			File shpFile = null;
			String saveShp = shpRoadCenterLine0Dialog.getSaveShp();
			if (saveShp != null && saveShp.length() > 0) {
				if (!StringUtil.isSameExtension(saveShp, "shp")) {
					saveShp = saveShp + ".shp";
				}
				shpFile = new File(saveShp);
			}

			process03(openShpFile, txtFile, shpFile, infoMulti, infoMultiTriPoints, limitRect3d);
		}
	}

	/**
	 * 実処理03 CheckInfo 利用
	 * @param openShpFile 入力ファイル
	 * @param txtFile 出力txtファイル 保存しないならnull
	 * @param shpFile 出力shpファイル 保存しないならnull
	 * @param infoMulti 検出結果多 処理できなかったレコード用 nullの場合、未使用
	 * @param infoMultiTriPoints 検出結果多 中心線確認用
	 * @param limitRect3d 制限矩形 未使用
	 */
	private void process03(File openShpFile, File txtFile, File shpFile, CheckInfo infoMulti, CheckInfo infoMultiTriPoints, Rect3d limitRect3d) {
		// The counters are reset for each input file, so each report covers one file only.
		count_deleteTerminalFewPointPolyline2 = 0;
		count_deleteTerminalFewPointPolyline3 = 0;
		count_deleteTerminalShortPolyline = 0;

		SHPData shapeData = SHPReadUtil.readShapeFile(openShpFile, landReport, appMediator.getLandFrame());
		if (shapeData == null) {
			return;
		}
		// Only polygon shapefiles are accepted, since the center line is derived from the area
		// each record's rings enclose.
		if (!shapeData.isPolygon()) {
			landReport.report(Reportable.ATTENTION, openShpFile.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
			return;
		}

		SHPRecord[] shapes = shapeData.getRecordArrayAlive();
		if (shapes == null) {
			landReport.report(Reportable.WARNING, shapeData.getFullName() + "にレコードがありません");
			return;
		}

		// The triangle-vertex list is allocated only when text output is requested; process04
		// skips collecting vertices when it is null.
		ArrayList triPoints = null;
		if (txtFile != null) {
			triPoints = new ArrayList<>(1000000);
		}

		SHPData outShapeData = null;
		if (shpFile != null) {
			// The output data is built from the input SHPData and then switched to shape type 3
			// (polyline), because center lines are open lines, not rings.
			outShapeData = new SHPData(shapeData, shpFile.getName(), shpFile.getAbsolutePath(), landReport);
			outShapeData.setShapeType(3);	//ポリライン
		}

		// Restarted for each file; process04 increments it once per record that could not be
		// processed.
		consecutiveChecked = 0;

		// Progress fields for the running measurement: measureCountCurrent is zero-based, while
		// the string is one-based, so index 0 of 120 shows "1 / 120".
		measureCountAll = shapes.length;
		for (int i = 0; i < shapes.length; i++) {
			measureCountCurrent = i;
			measureString1 = (i + 1) + " / " + Fmt.insertComma(shapes.length);

			// The record number is passed one-based so report messages match the visible progress
			// count.
			process04(i + 1, shapes[i], triPoints, outShapeData, infoMulti, infoMultiTriPoints, limitRect3d);
		}

		if (shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline2()) {
			landReport.report(Reportable.REPORT, "頂点数が２点のポリラインを除く、ポリライン数 = " + Fmt.insertComma(count_deleteTerminalFewPointPolyline2));
		}

		if (shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline3()) {
			landReport.report(Reportable.REPORT, "頂点数が３点のポリラインを除く、ポリライン数 = " + Fmt.insertComma(count_deleteTerminalFewPointPolyline3));
		}

		if (shpRoadCenterLine0Dialog.isDeleteTerminalShortPolyline()) {
			landReport.report(Reportable.REPORT, "２次元の長さが短いポリラインを除く、ポリライン数 = " + Fmt.insertComma(count_deleteTerminalShortPolyline));
		}

		if (shpFile != null) {
			// Nothing is written when no record was produced; the .prj file is copied only after
			// the .shp write succeeds.
			if (outShapeData.hasAliveShape()) {
				int recordCount = outShapeData.getRecordCountAlive();

				// isDemoLicense is simply the inverse of hasLicense, passed to the writer.
				boolean isDemoLicense = false;
				if (!hasLicense) {
					isDemoLicense = true;
				}

				if (SHPWriteUtil.writeShpFile(outShapeData, shpFile, landReport, "レコード数=" + Fmt.insertComma(recordCount), isDemoLicense)) {
					PRJWriter.copyPrjFile(openShpFile, shpFile, landReport);
				}
			}
		}

		if (txtFile != null) {
			// An empty vertex list means no record was triangulated successfully, so no text file
			// is written.
			if (!triPoints.isEmpty()) {
				TINTxtWriterUtil.saveTinTxt(TriPointUtil.systemArraycopy(triPoints), txtFile, hasLicense, landReport);
			}
		}
	}

	/**
	 * 実処理04 CheckInfo 利用
	 * @param i レコード番号
	 * @param record 入力データ
	 * @param triPoints TriPoint ArrayList 保存しないならnull
	 * @param outShapeData 出力shapeデータ 保存しないならnull
	 * @param infoMulti 検出結果多 処理できなかったレコード用 nullの場合、未使用
	 * @param infoMultiTriPoints 検出結果多 中心線確認用
	 * @param limitRect3d 制限矩形 未使用
	 */
	private void process04(int i, SHPRecord record, ArrayList triPoints, SHPData outShapeData, CheckInfo infoMulti, CheckInfo infoMultiTriPoints, Rect3d limitRect3d) {
		// Every ring is flattened to Z=0 so triangulation and the center line are purely 2D; the
		// record's original Z values are not carried to the output.
		Polyline3d [] polyline3ds = record.createPolyline3dAlive();
		for (int j = 0; j < polyline3ds.length; j++) {
			polyline3ds[j].setZ(0.0);
		}

		// A copy of the record's bounding box serves as the common extent for the side net, TIN
		// creator, triangle tile and center net.
		Rect2d outerRect = (Rect2d)(record.getBoundingBox().clone());

		// The record's vertex count sizes the tiled structures; the triangle tile is given twice
		// this count.
		int polygons_all = record.getVertexCount();
		RouteSideNet routeSideNet = new RouteSideNet(outerRect, polygons_all, OBJECT_PER_TILE);
		// Opposite (Voronoi) lines are not built; the side net only carries the edge polylines
		// into tinCreateInfo.
		routeSideNet.setSkipOpposite();	//ボロノイ対向線を作らない
		for (int j = 0; j < polyline3ds.length; j++) {
			routeSideNet.addPolyline(polyline3ds[j], polyline3ds[j]);
		}

		TINCreateInfo tinCreateInfo = new TINCreateInfo(49);
		// The seed point is taken from inside the record's polygon and given to the TIN creator
		// together with the side net.
		tinCreateInfo.setSeedPoint(record.getInsidePointMulti(0.01));
		tinCreateInfo.setRouteSideNet(routeSideNet);

		TINCreator tinCreator = new TINCreator(outerRect, polygons_all, tinCreateInfo);
		for (int j = 0; j < polyline3ds.length; j++) {
			tinCreator.addPolyline(polyline3ds[j], 1, polyline3ds[j]);
		}
		// setUp must follow all addPolyline calls and precede createTIN.
		tinCreator.setUp();

		//tinCreator作成中のモニタ
		{
			LandFrame mainFrame = appMediator.getLandFrame();
			String monitorName = MENU_NAME + " : TIN作成中";
			// A Monitor bound to tinCreator is spawned before createTIN so progress can be shown
			// while the TIN is built.
			Monitor monitor = new Monitor(tinCreator, monitorName);
			monitor.spawn(mainFrame);
		}

		TriPointTile routeTriPointTile = new TriPointTile(outerRect, polygons_all * 2, OBJECT_PER_TILE);
		// On cancel or failure only this record is dropped; nothing is added to any output for it,
		// and process03 moves on to the next record.
		if (!tinCreator.createTIN(routeTriPointTile)) {
			if (tinCreator.isCanceled()) {
				landReport.report(Reportable.WARNING, "TIN作成がキャンセルされました");
			}
			else {
				landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
			}
			return;
		}

		// The center net uses the same extent and the same triangle tile for both tile arguments,
		// receives the triangle links from tinCreator, and then straightBranch runs before the
		// polylines are read.
		RouteCenterNet routeCenterNet = new RouteCenterNet(outerRect, polygons_all, OBJECT_PER_TILE, routeTriPointTile, routeTriPointTile);
		tinCreator.sendLinkToRouteCenterNet(routeCenterNet);
		routeCenterNet.straightBranch();
		Polyline3d [] polyline3dCenter = routeCenterNet.getPolyline3d();
		// A null center line is reported, and when infoMulti is given every input ring is listed
		// under one shared number, located at the ring's first point.
		if (polyline3dCenter == null) {
			Chk.wrt("SHPRoadCenterLine0Action::process04 polyline3dCenter is null");
			String message = record.getFileName() + " レコード番号=" + i + " 処理できません";

			landReport.report(Reportable.ATTENTION, message);

			if (infoMulti != null) {
				consecutiveChecked++;

				for (int j = 0; j < polyline3ds.length; j++) {
					Polyline3d polyline3d = (Polyline3d)(polyline3ds[j].clone());
					Point3d insidePoint3d = polyline3d.getFirstPoint();
					infoMulti.addInfo(consecutiveChecked, message + " 頂点数=" + polyline3d.size(), polyline3d, insidePoint3d, polyline3d);
				}
			}
			return;
		}

		// The filters run in a fixed order (two-vertex, three-vertex, short length), each on the
		// previous result; a null result from any of them drops the record without output.
		boolean isDeleteTerminalFewPointPolyline2 = shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline2();
		boolean isDeleteTerminalFewPointPolyline3 = shpRoadCenterLine0Dialog.isDeleteTerminalFewPointPolyline3();

		boolean isDeleteTerminalShortPolyline = shpRoadCenterLine0Dialog.isDeleteTerminalShortPolyline();
		double deleteTerminalShortPolylineValue = 0.0;
		if (isDeleteTerminalShortPolyline) {
			deleteTerminalShortPolylineValue = shpRoadCenterLine0Dialog.getDeleteTerminalShortPolyline();
		}

		if (isDeleteTerminalFewPointPolyline2) {
			int before = polyline3dCenter.length;
			polyline3dCenter = RouteCenterNetUtil.deleteTerminalFewPointPolyline(polyline3dCenter, routeCenterNet, 2, infoMulti);
			if (polyline3dCenter == null) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalFewPointPolyline2 polyline3dCenter is null");
				return;
			}
			int after = polyline3dCenter.length;
			// The number removed is the drop in array length: for example 10 before and 7 after
			// adds 3 to the file's counter.
			int diff = before - after;
			count_deleteTerminalFewPointPolyline2 += diff;
			if (diff > 0) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalFewPointPolyline2 diff = " + diff);
			}
		}

		if (isDeleteTerminalFewPointPolyline3) {
			int before = polyline3dCenter.length;
			polyline3dCenter = RouteCenterNetUtil.deleteTerminalFewPointPolyline(polyline3dCenter, routeCenterNet, 3, infoMulti);
			if (polyline3dCenter == null) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalFewPointPolyline3 polyline3dCenter is null");
				return;
			}
			int after = polyline3dCenter.length;
			int diff = before - after;
			count_deleteTerminalFewPointPolyline3 += diff;
			if (diff > 0) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalFewPointPolyline3 diff = " + diff);
			}
		}

		if (isDeleteTerminalShortPolyline) {
			int before = polyline3dCenter.length;
			polyline3dCenter = RouteCenterNetUtil.deleteTerminalShortPolyline(polyline3dCenter, routeCenterNet, deleteTerminalShortPolylineValue, infoMulti);
			if (polyline3dCenter == null) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalShortPolyline polyline3dCenter is null");
				return;
			}
			int after = polyline3dCenter.length;
			int diff = before - after;
			count_deleteTerminalShortPolyline += diff;
			if (diff > 0) {
				Chk.wrt("SHPRoadCenterLine0Action::process04 isDeleteTerminalShortPolyline diff = " + diff);
			}
		}

		//TIN(.txt)用の頂点
		routeTriPointTile.setElevation(TIN_TXT_ELEVATION);
		if (triPoints != null) {
			routeTriPointTile.getTriPoint(triPoints);
		}

		//確認用に中心線をリストアップ
		if (shpRoadCenterLine0Dialog.isListupToConfirm()) {
			consecutiveConfirm++;

			for (int j = 0; j < polyline3dCenter.length; j++) {
				Polyline3d polyline3d = (Polyline3d)(polyline3dCenter[j].clone());
				Point3d firstPoint3d = polyline3d.getFirstPoint();
				infoMultiTriPoints.addInfo(consecutiveConfirm, "レコード番号=" + i + " " + (j + 1) + " 中心線 頂点数=" + Fmt.insertComma(polyline3d.size()), polyline3d, firstPoint3d, polyline3d);
			}
		}

		// Runs only after all enabled filters have succeeded, so the SHP output holds the pruned
		// center lines.
		outputShp(polyline3dCenter, record, outShapeData);
	}

	/**
	 * 出力実施 .shp
	 * @param polyline3dCenter ポリライン 中心線
	 * @param record 対象データ
	 * @param outShapeData 出力shapeデータ 保存しないならnull
	 */
	private void outputShp(Polyline3d [] polyline3dCenter, SHPRecord record, SHPData outShapeData) {
		// Each successful input record yields exactly one output record with the input's
		// attributes, holding every center polyline as one element.
		if (outShapeData != null) {
			SHPRecord outShapeRecord = outShapeData.createNewRecord();
			outShapeRecord.copyAttribute(record);

			for (int j = 0; j < polyline3dCenter.length; j++) {
				// Each polyline is cloned, so the output record's elements do not share objects
				// with the array returned by the center net.
				Polyline3d polyline3d = (Polyline3d)(polyline3dCenter[j].clone());
				SHPPolyline element = new SHPPolyline(polyline3d, true, true, outShapeRecord);
				outShapeRecord.addElement(element);
			}

			outShapeData.addRecord(outShapeRecord);
		}
	}
}
