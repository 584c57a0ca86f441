/*
 * Builds outline polygons from TIN triangle text files. processDialog checks the folders chosen in
 * a dialog. process00 then walks each .txt file in the input folder, reads it into a TriPointTile
 * and traces its boundary in one of two ways: by a triangle network in process10, or by a union of
 * positive-area triangles in process20. Each file's outlines can be written as DXF and Shapefile,
 * and all of them collect in one shared list that feeds a single KML file and, when a second DXF
 * path is set, the merged outlines from process30. The dialog field must be created by
 * processDialog or processDialogForBatch before process00 runs, and hasLicense decides whether
 * output is written in limited mode and whether check-list entries keep their geometry.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 *
 * TINデータ(.txt)の輪郭線を作成するアクション
 *
 */
public class TINTxtToPolygonAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private final static String MENU_NAME = "TIN(.txt)の輪郭線作成";

	/**
	 * Created on the first dialog call and reused afterward; process01 and the save methods read
	 * every setting from it, so it must not be null when processing starts.
	 */
	private TINTxtToPolygonDialog tinTxtToPolygonDialog;

	private static final double ELEVATION_ZERO = 0d;

	/**
	 * Name of the single numeric attribute in each Shapefile record, holding a polygon number
	 * counted from 1.
	 */
	private static final String FIELD_NAME_ID = "ID";

/** コンストラクタ
  * @param bApp 親クラスに渡すフラグ
  * @param appMediator アプリのメディエータ
  */
	public TINTxtToPolygonAction(boolean bApp, AppMediator appMediator) {
		super(MENU_NAME, bApp, appMediator);
	}

	/**
	 * Only ever sets hasLicense to true, never back to false, so a license found once stays set on
	 * this action for later calls.
	 */
	private void processCheckLicense() {
		if(OptOpt.option_akiyama_20170222()) hasLicense = true;
		if(OptOpt.option_wakuni_com_20181111()) hasLicense = true;
		if(OptOpt.option_wesco_co_jp_20190520()) hasLicense = true;
		if(OptOpt.option_tamaas_20190710()) hasLicense = true;
		if(OptOpt.option_sairs_co_jp_20250709()) hasLicense = true;

		if(AppOpt.isLicenseOK()) hasLicense = true;
	}

	@Override
	public boolean processDialog() {
		// The license is resolved before the dialog opens, so the limited-saving warning appears
		// first.
		processCheckLicense();

		if(!hasLicense) {
			appMediator.showWarningDialog(menuName,	"ライセンスがないので、一部のデータしか保存しません");
		}

		String folder = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only reinitialize it,
		// so it keeps its position.
		if(tinTxtToPolygonDialog == null) {
			tinTxtToPolygonDialog = new TINTxtToPolygonDialog(MENU_NAME, folder, null, appMediator);
			tinTxtToPolygonDialog.initialize();
			tinTxtToPolygonDialog.pack();
			tinTxtToPolygonDialog.setLocationToCenter(frame);
		}
		else {
			tinTxtToPolygonDialog.initialize();
		}
		tinTxtToPolygonDialog.setVisible(true);
		// Cancelling the dialog returns false, so no processing runs.
		if(!tinTxtToPolygonDialog.isOK()) return false;

		String openTxt = tinTxtToPolygonDialog.getOpenTxt();
		// The input must be an existing directory with at least one entry; File.listFiles returns
		// null on an I/O error, and that case is handled like an empty folder.
		if(openTxt == null || openTxt.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File folderOpen = new File(openTxt);
		if(!folderOpen.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		}
		if(!folderOpen.isDirectory()) {
			appMediator.showWarningDialog(
					"フォルダ[" + openTxt + "]はフォルダではありません");
			return false;
		}
		File[] files = folderOpen.listFiles();
		if(files == null || files.length == 0) {
			appMediator.showWarningDialog(
					"フォルダ[" + openTxt + "]にファイルがありません");
			return false;
		}

		// The DXF and Shapefile folders are optional: a null or empty path skips the check, but a
		// path that is given must be an existing directory. The second DXF path and the KML path
		// are not checked here.
		String dxf0 = tinTxtToPolygonDialog.getSaveDxf0();
		if(dxf0 != null && dxf0.length() > 0) {
			File folder0 = new File(dxf0);
			if(!folder0.exists()) {
				appMediator.showWarningDialog(
						"フォルダ[" + dxf0 + "]がありません");
				return false;
			}
			if(!folder0.isDirectory()) {
				appMediator.showWarningDialog(
						"フォルダ[" + dxf0 + "]はフォルダではありません");
				return false;
			}
		}

		String shp0 = tinTxtToPolygonDialog.getSaveShp0();
		if(shp0 != null && shp0.length() > 0) {
			File folder0 = new File(shp0);
			if(!folder0.exists()) {
				appMediator.showWarningDialog(
						"フォルダ[" + shp0 + "]がありません");
				return false;
			}
			if(!folder0.isDirectory()) {
				appMediator.showWarningDialog(
						"フォルダ[" + shp0 + "]はフォルダではありません");
				return false;
			}
		}
		return true;
	}

	/** 一括処理用の設定ダイアログ
	 * @param folder ダイアログの設定に渡すファイル
	 * @param fileOutput レポート出力先（未使用）
	 */
	public void processDialogForBatch(File folder, Reportable fileOutput) {
		processCheckLicense();
		String folderTitle = Util.getClassName();
		LandFrame frame = appMediator.getLandFrame();

		// Prepares the dialog without showing it. A new dialog receives folder in its constructor,
		// while an existing one has its ini settings refreshed from folder before it is
		// reinitialized.
		if(tinTxtToPolygonDialog == null) {
			tinTxtToPolygonDialog = new TINTxtToPolygonDialog(menuName, folderTitle, folder, appMediator);
			tinTxtToPolygonDialog.initialize();
			tinTxtToPolygonDialog.pack();
			tinTxtToPolygonDialog.setLocationToCenter(frame);
		}
		else {
			tinTxtToPolygonDialog.updateIni(true, folder);
			tinTxtToPolygonDialog.initialize();
		}
	}

	/**
	 * Always returns true; results and problems travel through the two CheckInfo lists, the report
	 * and returnRect3d instead.
	 */
	@Override
	public boolean process00(CheckInfo checkInfoOutline, CheckInfo checkInfoLoop,
							Rect3d returnRect3d) {
		process01(checkInfoOutline, checkInfoLoop, returnRect3d);
		return true;
	}

	/**
	 * Processes the input folder file by file, then writes the combined KML and, if a second DXF
	 * path is set, the merged outline. list_Polyline3s is filled by process10 or process20 for
	 * each file and is the only link between the per-file step and the combined steps.
	 */
	private void process01(CheckInfo checkInfoOutline, CheckInfo checkInfoLoop,
							Rect3d returnRect3d) {
		String openTxt = tinTxtToPolygonDialog.getOpenTxt();
		File fileOpen = new File(openTxt);
		// Each listed entry is still tested for the txt extension below; entries with other
		// extensions are skipped and add nothing to the count.
		File[] files = TXTFileUtil.listupTxtFiles(fileOpen, landReport);
		if(files == null || files.length == 0) return;

		String saveDxf0 = tinTxtToPolygonDialog.getSaveDxf0();
		String saveDxf1 = tinTxtToPolygonDialog.getSaveDxf1();
		String saveShp0 = tinTxtToPolygonDialog.getSaveShp0();
		File folderDxf0 = null;
		File folderDxf1 = null;
		File folderShp0 = null;

		if(saveDxf0 != null && saveDxf0.length() > 0) folderDxf0 = new File(saveDxf0);
		if(saveDxf1 != null && saveDxf1.length() > 0) folderDxf1 = new File(saveDxf1);
		if(saveShp0 != null && saveShp0.length() > 0) folderShp0 = new File(saveShp0);

		ArrayList list_Polyline3s = new ArrayList();
		int countAll = 0;
		for(int ii = 0; ii < files.length; ii++) {
			// Progress text shows the position counted from 1, e.g. the third of ten files reads
			// "3 / 10 name.txt".
			measureString0 = "" + (ii + 1) + " / " + files.length
								+ " " + files[ii].getName();
			if(!StringUtil.isSameExtension(files[ii].getName(), "txt")) {
				continue;
			}
			countAll += process02(files[ii], folderDxf0, folderShp0, list_Polyline3s,
								checkInfoOutline, checkInfoLoop, returnRect3d);
			// Cancelling stops after the current file, but the files already processed stay in the
			// list, so the KML and the merged DXF are still written for them.
			if(measureCanceled) break;

			appMediator.showReportLastRow();
		}

		// countAll sums the triangle counts returned by process02; files that cannot be read add
		// 0.
		landReport.report(Reportable.REPORT,
				"TINの三角ポリゴンの総数 = " + Fmt.insertComma(countAll));

		if(!list_Polyline3s.isEmpty()) {
			Object[] objs = list_Polyline3s.toArray();
			Polyline3s[] polyline3ss = new Polyline3s[objs.length];
			System.arraycopy(objs, 0, polyline3ss, 0, objs.length);
			processSaveKml(polyline3ss);
		}

		// The merged outline needs both a second DXF path and at least one traced outline.
		if(folderDxf1 != null && !list_Polyline3s.isEmpty()) {
			process30(list_Polyline3s, folderDxf1, checkInfoLoop);
		}
	}

	/**
	 * Returns the file's triangle count, or 0 when the file cannot be read or is empty. The count
	 * is returned even when neither method flag is set and nothing is traced.
	 */
	private int process02(File fileTxt, File folderDxf0, File folderShp0,
							ArrayList list_Polyline3s,
							CheckInfo checkInfoOutline, CheckInfo checkInfoLoop,
							Rect3d returnRect3d) {

		TriPointTile triPointTile = readTinTxt(fileTxt);
		if(triPointTile == null) {
			Chk.wrt("TINTxtToPolygonAction::process02 null triPointTile");
			return 0;
		}
		int countAll = triPointTile.size();
		if(countAll == 0) {
			Chk.wrt("TINTxtToPolygonAction::process02 zero triPointTile.size()");
			return 0;
		}
		// The extent of every readable file is merged into returnRect3d, whichever method runs
		// afterward.
		returnRect3d.expand(triPointTile.getRect3d());

		// Network is chosen when both dialog flags are set.
		if(tinTxtToPolygonDialog.isMethodNetwork()) {
			process10(fileTxt, triPointTile, folderDxf0, folderShp0, list_Polyline3s,
				checkInfoOutline);
		}
		else if(tinTxtToPolygonDialog.isMethodBoolean()) {
			process20(fileTxt, triPointTile, folderDxf0, folderShp0, list_Polyline3s,
				checkInfoOutline, checkInfoLoop);
		}
		else {
			ErrorLog.println("TINTxtToPolygonAction::process02 unknown method");
		}
		return countAll;
	}


	/**
	 * Writes the polylines to one DXF layer named "0". Each polyline is added as a clone rather
	 * than as the caller's object.
	 */
	private void processSaveDxf(File dxf, Polyline3d[] polyline3ds) {

		Rect3d rect3d = new Rect3d();
		DXFData dxfData = new DXFData(rect3d, dxf.getName(), dxf.getAbsolutePath());
		dxfData.addLayer("0", 7, 0);

		for(int ii = 0; ii < polyline3ds.length; ii++) {
			dxfData.addPolyline((Polyline3d)polyline3ds[ii].clone(), "0");
		}
		// The Rect3d given to the constructor starts empty, so the data extent is updated only
		// after all polylines have been added.
		dxfData.updateDataRect();

		ArrayList[][] basePoints = null;
		// Without a license the writer runs in limited mode, while the success report still counts
		// every input polyline.
		boolean bLinmitedFunction = (hasLicense) ? false : true;
		if(dxfData.writeToFile(dxf.getAbsolutePath(), basePoints, bLinmitedFunction, landReport)) {
			landReport.reportSave(dxf,
				"閉じたポリラインの数=" + Fmt.insertComma(polyline3ds.length));
		}
	}

	/**
	 * Groups the closed polylines into outer boundaries with their holes using PolygonCheckerUtil,
	 * then writes one Shapefile record per group.
	 */
	private void processSaveShp(File shp, Polyline3d[] polyline3ds) {
		if(shp == null) return;

		Rect3d rect3d = new Rect3d();
		for(int ii = 0; ii < polyline3ds.length; ii++) {
			rect3d.expand(polyline3ds[ii]);
		}

		Chk.wrt("TINTxtToPolygonAction::processSaveShp"
				+ " polyline3dPolygon.length = " + Fmt.insertComma(polyline3ds.length));

		PolygonOutside[] polygonOutsides = PolygonCheckerUtil.createPolylgonOutside(
									polyline3ds, false, monitorMulti);
		// The shared progress monitor was handed to the grouping call, so it is pointed back at
		// this action afterward.
		monitorMulti.changeMeasureable(this);

		if(polygonOutsides == null) {
			ErrorLog.println("TINTxtToPolygonAction::processSaveShp null polygonOutside");
			return;
		}

		// rect3d0 collects the extent of every group. If even its highest Z is at or below -999,
		// all heights count as missing and are set to 0: a maxZ of -999 resets every group, but a
		// single vertex at 5 m leaves every height unchanged.
		Rect3d rect3d0 = new Rect3d();
		for(int ii = 0; ii < polygonOutsides.length; ii++) {
			polygonOutsides[ii].getRect3d(rect3d0);
		}

		//	Zが-999mのときは0mにする
		if(rect3d0.maxZ <= -999d) {
			for(int ii = 0; ii < polygonOutsides.length; ii++) {
				polygonOutsides[ii].setZ(0d);
			}
		}

		// One numeric field of width 10; its decimal count stays 0 by array default, and the flags
		// and offsets are passed as null.
		String[] fieldNames = new String[1];
		char[] fieldTypes = new char[1];
		int[] fieldLengths = new int[1];
		int[] fieldDecimals = new int[1];
		int[] fieldFlags = null;
		int[] fieldOffsets = null;
		int ii = 0;
		fieldNames[ii] = FIELD_NAME_ID;
		fieldTypes[ii] = 'N';
		fieldLengths[ii] = 10;

		SHPData shpData = new SHPData(15, shp.getName(), shp.getAbsolutePath(),
				fieldNames, fieldTypes, fieldLengths, fieldDecimals, fieldFlags, fieldOffsets,
				landReport);
		shpData.setEditable();

		int countAll = 0;
		// Each group's boundary and hole polylines become the parts of one record with ID ii + 1.
		// Each polyline is reversed in place before it is wrapped, so the polylines held by
		// polygonOutsides end up reversed.
		for(ii = 0; ii < polygonOutsides.length; ii++) {
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeInt(FIELD_NAME_ID, ii + 1);

			Polyline3d[] polyline3dAll = polygonOutsides[ii].getPolyline3dAll();
			for(int jj = 0; jj < polyline3dAll.length; jj++) {
				//	向きを反転してから格納する
				polyline3dAll[jj].reverse();

				shpRecord.addElement(new SHPPolyline(polyline3dAll[jj], true, false,
													shpRecord));
			}
			shpData.addRecord(shpRecord);
			countAll++;
		}

		boolean bLinmitedFunction = (hasLicense) ? false : true;
		SHPWriteUtil.writeShpFile(shpData, shp, landReport,
				"レコード数=" + Fmt.insertComma(countAll), bLinmitedFunction);
	}

	/**
	 * Does nothing when no KML path is set. A path not ending in kml or kmz gets ".kml" appended,
	 * so "out" becomes "out.kml" while "out.kmz" is kept.
	 */
	private void processSaveKml(Polyline3s[] polyline3ss) {
		String saveKml = tinTxtToPolygonDialog.getSaveKml();
		if(saveKml == null || saveKml.length() == 0) return;

		landReport.report(Reportable.SEPARATOR, "");
		if(StringUtil.isSameExtension(saveKml, "kml")
		|| StringUtil.isSameExtension(saveKml, "kmz")) {
		}
		else saveKml = saveKml + ".kml";

		String[] filenames = new String[polyline3ss.length];
		for(int ii = 0; ii < polyline3ss.length; ii++) {
			// Each entry's source was set to its input file's base name when it was added to the
			// list, and the cast requires that source to be a String.
			filenames[ii] = (String)polyline3ss[ii].getSource();
		}

		File file = new File(saveKml);

		Object[] polylineDatas;
		// In 2D mode each outline is converted with createPolyline2d; otherwise the Polyline3s
		// array is passed on as is.
		if(tinTxtToPolygonDialog.isSaveKmlIs2D()) {
			polylineDatas = new Object[polyline3ss.length];
			for(int ii = 0; ii < polyline3ss.length; ii++) {
				polylineDatas[ii] = polyline3ss[ii].createPolyline2d();
			}
		}
		else {
			polylineDatas = polyline3ss;
		}

		int coordSystemNumber = tinTxtToPolygonDialog.getCoordSystemNumber();

		KMLSaveUtil.saveKmlFile(filenames, polylineDatas, coordSystemNumber,
				file, landReport, hasLicense);
	}

	/**
	 * Returns null when reading fails or gives no triangles, and process02 then counts the file as
	 * 0; otherwise the reader builds the tile.
	 */
	private TriPointTile readTinTxt(File fileTxt) {
		TriPointTile triPointTile = null;
		TINTxtReader tinTxtReader = new TINTxtReader();
		if(!tinTxtReader.readTxtFile(fileTxt.getAbsolutePath(), true, landReport)) {
			Chk.wrt("TINTxtToPolygonAction::readTinTxt fail "
					+ fileTxt.getAbsolutePath() );
			return null;
		}
		if(tinTxtReader.getCount() <= 0) {
			Chk.wrt("TINTxtToPolygonAction::readTinTxt empty "
					+ fileTxt.getAbsolutePath() );
			return null;
		}

		triPointTile = tinTxtReader.createTriPointTile();
		return triPointTile;
	}


	/** 方法Network 三角ポリゴンの境界を配線で結ぶものの処理
	 * @param fileTxt 入力ファイル
	 * @param triPointTile TINのタイル
	 * @param folderDxf0 DXF出力フォルダ
	 * @param folderShp0  SHAPE出力フォルダ
	 * @param list_Polyline3s ポリラインのリスト
	 * @param checkInfoOutline 外周線
	 */
	private void process10(File fileTxt, TriPointTile triPointTile, File folderDxf0,
				File folderShp0,
				ArrayList list_Polyline3s,
				CheckInfo checkInfoOutline) {

		// An empty triangle list is reported as a warning, and nothing is added to the list or
		// saved for this file.
		ArrayList list_TriPoint = triPointTile.getTriPointList();
		int countAll = list_TriPoint.size();
		if(countAll == 0) {
			landReport.report(Reportable.WARNING,
				fileTxt.getAbsolutePath() + " ポリゴンデータがありません");
			return;
		}

		// Problem triangles for this file are collected in these lists and merged into
		// checkInfoOutline after the outline entries.
		CheckInfo checkInfoSameCoord3 = new CheckInfo(10);
		CheckInfo checkInfoSameCoord2 = new CheckInfo(10);
		CheckInfo checkInfoNearPoint = new CheckInfo(10);
		CheckInfo checkInfoReverse = new CheckInfo(10);

		// The network covers the tile's whole 2D extent and is given three slots per triangle,
		// e.g. 3,000 for 1,000 triangles.
		Rect2d rect2d = (Rect2d)triPointTile.getWholeRect2d().clone();
		NetWork net = new NetWork(rect2d, countAll * 3);

		Object[] objs = list_TriPoint.toArray();
		for(int ii = 0; ii < countAll; ii++) {
			TriPoint triPoint = (TriPoint)objs[ii];

			boolean bForce = false;
			// Triangles of slope type 37 or 36, whose messages report three or two identical
			// apexes, are only recorded as problems and are never added to the network, so they
			// cannot shape the outline.
			switch(triPoint.getTypeSlope()) {
			//	同一座標の点群がある
			case 37:
				// Without a license, AppOpt.hide decides from the entry count whether this entry
				// loses its polyline and reference point; bForce is also passed to Fmt.getCoord.
				bForce = (hasLicense) ? false : AppOpt.hide(checkInfoSameCoord3.size());

				Point3d pointRefer = triPoint.getReferPoint();

				Polyline3d polyline3d = new Polyline3d(3);
				polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
				polyline3d.add(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z);
				polyline3d.add(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);

				// Entries are numbered from 1 by taking the list size before adding.
				checkInfoSameCoord3.addInfo(checkInfoSameCoord3.size() + 1,
					fileTxt.getAbsolutePath() + " ３点が同一座標の三角ポリゴン "
					+ Fmt.getCoord(triPoint.apex0, bForce) + " "
					+ Fmt.getCoord(triPoint.apex1, bForce) + " "
					+ Fmt.getCoord(triPoint.apex2, bForce),
					(bForce) ? null : polyline3d , (bForce) ? null : pointRefer);
				break;

			case 36:
				bForce = (hasLicense) ? false : AppOpt.hide(checkInfoSameCoord2.size());

				pointRefer = triPoint.getReferPoint();

				polyline3d = new Polyline3d(3);
				polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
				polyline3d.add(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z);
				polyline3d.add(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);

				checkInfoSameCoord2.addInfo(checkInfoSameCoord2.size() + 1,
					fileTxt.getAbsolutePath() + " ２点が同一座標の三角ポリゴン "
					+ Fmt.getCoord(triPoint.apex0, bForce) + " "
					+ Fmt.getCoord(triPoint.apex1, bForce) + " "
					+ Fmt.getCoord(triPoint.apex2, bForce),
					(bForce) ? null : polyline3d , (bForce) ? null : pointRefer);
				break;

			// Every other triangle goes into the network. One with a negative 2D area, which the
			// message calls reversed as seen from above, is also recorded unless its slope type is
			// 34.
			default:
				if(triPoint.getTypeSlope() != 34
				&& triPoint.getArea2D() < 0) {
					bForce = (hasLicense) ? false : AppOpt.hide(checkInfoReverse.size());

					pointRefer = triPoint.getReferPoint();

					polyline3d = new Polyline3d(3);
					polyline3d.add(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z);
					polyline3d.add(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z);
					polyline3d.add(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);

					checkInfoReverse.addInfo(checkInfoReverse.size() + 1,
						fileTxt.getAbsolutePath() + "上空からみて反転している三角ポリゴン "
						+ Fmt.getCoord(triPoint.apex0, bForce) + " "
						+ Fmt.getCoord(triPoint.apex1, bForce) + " "
						+ Fmt.getCoord(triPoint.apex2, bForce),
						(bForce) ? null : polyline3d , (bForce) ? null : pointRefer);
				}
				net.addTriangle(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z,
					triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z,
					triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z);
				break;
			}
		}

		// A null result means no outline could be built, and the file then adds nothing to the
		// list or the output files.
		ArrayList polyline3ds = net.createOutline();
		if(polyline3ds == null) {
			landReport.report(Reportable.WARNING,
					fileTxt.getAbsolutePath() + " 外周線が作成できませんでした");
			return;
		}
		int countPolyline = polyline3ds.size();
		objs = polyline3ds.toArray();

		// The static sort type is set just before sorting because Polyline3d ordering depends on
		// it and the setting is shared by every caller.
		Polyline3d.setSortType(0);
		Arrays.sort(objs);

		Polyline3d[] polyline3dOutlines = new Polyline3d[objs.length];
		System.arraycopy(objs, 0, polyline3dOutlines, 0, objs.length);

	//	外周線の向きを反転する
		for(int ii = 0; ii < polyline3dOutlines.length; ii++) {
			polyline3dOutlines[ii].reverse();
		}

	//	KMLデータ用に追加
		String baseName = StringUtil.getBodyName(fileTxt.getName());

		// Each outline is also stored as a Polyline3s tagged with the file's base name, which
		// feeds the KML export and process30.
		for(int ii = 0; ii < polyline3dOutlines.length; ii++) {
			list_Polyline3s.add(new Polyline3s(
									polyline3dOutlines[ii].size(),
									polyline3dOutlines[ii].getX(),
									polyline3dOutlines[ii].getY(),
									polyline3dOutlines[ii].getZ(),
									baseName
									));
		}

		landReport.report(Reportable.REPORT,
			fileTxt.getName()
			+ " 輪郭線の数=" + Fmt.insertComma(polyline3dOutlines.length));

		// jj is passed to AppOpt.hide from 0, then numbers entries from 1 after the increment. A
		// single outline is labelled as the outer boundary, and several are labelled as boundary
		// or hole.
		int jj = 0;
		for(int ii = 0; ii < countPolyline; ii++) {
			Polyline3d polyline3d = (Polyline3d)objs[ii];
			Point3d pointRefer = polyline3d.getFirstPoint();

			boolean bForce = (hasLicense) ? false : AppOpt.hide(jj++);

			checkInfoOutline.addInfo(jj,
				((countPolyline == 1) ? "外周線" : "外周線または穴")
				+ " 頂点数=" + ((bForce) ? "###" : ("" + polyline3d.size()) ),
				(bForce) ? null : polyline3d,
				(bForce) ? null : pointRefer,
				(bForce) ? null : polyline3d);
		}

		//	反転や同一座標の三角ポリゴンを含める
		checkInfoOutline.merge(checkInfoReverse);
		checkInfoOutline.merge(checkInfoNearPoint);
		checkInfoOutline.merge(checkInfoSameCoord3);
		checkInfoOutline.merge(checkInfoSameCoord2);

		// Per-file outputs use the input's base name, e.g. "area1.txt" writes "area1.dxf" and
		// "area1.shp" into the chosen folders.
		if(folderDxf0 != null) {
			File dxf = new File(folderDxf0, baseName + ".dxf");
			processSaveDxf(dxf, polyline3dOutlines);
		}
		if(folderShp0 != null) {
			File shp = new File(folderShp0, baseName + ".shp");
			processSaveShp(shp, polyline3dOutlines);
		}
	}



/** 方法Boolean 三角ポリゴンを順番に繋ぐもの
  * @param fileTxt 入力テキストファイル
  * @param triPointTile 三角TINタイル
  * @param folderDxf0 DXFの出力フォルダ
  * @param folderShp0 SHAPEの出力フォルダ
  * @param list_Polyline3s KMLデータを作成するため、ポリラインを入れるもの
  * @param checkInfoOutline 外周線リスト
  * @param checkInfoLoop ループ線リスト
  */
	private void process20(File fileTxt, TriPointTile triPointTile, File folderDxf0,
				File folderShp0,
				ArrayList list_Polyline3s,
				CheckInfo checkInfoOutline, CheckInfo checkInfoLoop) {

		Performance perform = new Performance();

		if(triPointTile == null) return;
		TriPoint[] triPoints = triPointTile.getTriPointArray();
		if(triPoints == null) return;

		// Progress counters are updated for each triangle, so the monitor shows this phase and
		// cancellation is checked once per triangle.
		measureString1 = "計算用のデータ構造作成";
		measureCountAll = triPoints.length;

		//	面積が正の三角ポリゴンを足し合わせる
		Area2d area2d = null;
		// Triangles whose 2D area is zero or negative are left out of the union. The first kept
		// triangle creates the Area2d, and each later one is added to it.
		for(int ii = 0; ii < triPoints.length; ii++) {
			measureCountCurrent = ii;
			//	面積が0以下のものは除く
			if(triPoints[ii].getArea2D() <= 0) continue;

			Polyline3d polyline3d = triPoints[ii].createPolyline3d();

			if(area2d == null) {
				area2d = new Area2d(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
			}
			else area2d.add(polyline3d.size(), polyline3d.getX(), polyline3d.getY());

			// Cancelling returns before anything is added to the shared list or saved for this
			// file.
			if(measureCanceled) return;

		}
		if(area2d == null) return;

		measureString1 = "三角ポリゴン全体の範囲を計算";
		measureCountAll = 1;
		measureCountCurrent = 0;


		// Area2d is built from X and Y only, so the heights of these loops are set afterward by
		// process21.
		Polyline3d[] polyline3ds = area2d.getLoops();
		if(polyline3ds == null) {
			Chk.wrt("TINTxtToPolygonAction::process20 null polyline3d");
			return;
		}

		landReport.report(Reportable.REPORT, "ポリゴン数=" + polyline3ds.length);
		perform.report(landReport);

		// Repeated points and needle spikes are removed before heights are looked up, so only the
		// remaining vertices get heights.
		for(int ii = 0; ii < polyline3ds.length; ii++) {
			polyline3ds[ii].removeSamePoint();
			polyline3ds[ii].removeNeedle();
		}

		//	閉じた多角形をTINを参照しながら、標高を記録して行く
		for(int ii = 0; ii < polyline3ds.length; ii++) {
			process21(polyline3ds[ii], triPointTile);
		}

	//	KMLデータ用に追加
		String baseName = StringUtil.getBodyName(fileTxt.getName());

		for(int ii = 0; ii < polyline3ds.length; ii++) {
			list_Polyline3s.add(new Polyline3s(
									polyline3ds[ii].size(),
									polyline3ds[ii].getX(),
									polyline3ds[ii].getY(),
									polyline3ds[ii].getZ(),
									baseName
									));
		}

		// consecutiveConfirm is a field shared with process30, so loop entries are numbered across
		// all files and the merged result, each entry taking the counter's value after the
		// increment.
		for(int ii = 0; ii < polyline3ds.length; ii++) {
			Polyline3d polyline3d = (Polyline3d)polyline3ds[ii].clone();
			Point3d pointRefer = polyline3d.getFirstPoint();

			boolean bForce = (hasLicense) ? false : AppOpt.hide(consecutiveConfirm++);

			checkInfoLoop.addInfo(consecutiveConfirm,
				fileTxt.getName() + " " + (ii + 1) + "/" + polyline3ds.length + " "
				+ "頂点数=" + ((bForce) ? "###" : ("" + polyline3d.size()) ),
				(bForce) ? null : polyline3d,
				(bForce) ? null : pointRefer,
				(bForce) ? null : polyline3d
				);
		}

		if(folderDxf0 != null) {
			File dxf = new File(folderDxf0, baseName + ".dxf");
			processSaveDxf(dxf, polyline3ds);
		}
		if(folderShp0 != null) {
			File shp = new File(folderShp0, baseName + ".shp");
			processSaveShp(shp, polyline3ds);
		}
	}

/*
閉じた多角形をTINを参照しながら、標高を周辺のデータから取得して設定して行く、
取得できない点は-999mにして最後に補間する
 */
	private void process21(Polyline3d polyline3d, TriPointTile triPointTile) {
		Point3d pointRefer = null;

		int countAll = polyline3d.size();
		double x[] = polyline3d.getX();
		double y[] = polyline3d.getY();
		pointRefer = new Point3d();

		boolean bNeighbour = false;
		// pointRefer is reused for every vertex, but its z is read only after a lookup returns
		// true, so a height found for an earlier vertex is never written to a later one.
		for(int ii = 0; ii < countAll; ii++) {
			pointRefer.x = x[ii];
			pointRefer.y = y[ii];
			if(triPointTile.getElevationOnTin(pointRefer, true)) {
				polyline3d.setZ(ii, pointRefer.z);
			}
			else if(triPointTile.getElevationOnTinNear(pointRefer)) {
				polyline3d.setZ(ii, pointRefer.z);
				Chk.wrt("TINTxtToPolygonAction::process21"
						+ " from near ii=" + ii);
			}
			else {
				Chk.wrt("TINTxtToPolygonAction::process21"
						+ " cannot get elevation");
				polyline3d.setZ(ii, -999d);
				bNeighbour = true;
			}
		}

	//	-999mの個所を補間する処理
		if(bNeighbour) {
			polyline3d.interpolateElevation();
		}
	}


	/** 全体の外周線の作成
	 * @param list_Polyline3s 外周線ポリラインのリスト
	 * @param fileSaveDxf DXFの出力ファイル
	 * @param checkInfoLoop ループ線リスト
	 */
	private void process30(ArrayList list_Polyline3s, File fileSaveDxf,
		CheckInfo checkInfoLoop) {
		Performance perform = new Performance();

		//	面積が大きいのをベースに論理演算を行う
		Object[] objs = list_Polyline3s.toArray();

		Polyline3d[] polyline3ds = new Polyline3d[objs.length];
		System.arraycopy(objs, 0, polyline3ds, 0, objs.length);
		// Sorting by size means larger polygons are combined first.
		Polyline3dUtil.sortFromLagetPolygon(polyline3ds);

		//	外周線を作成
		Area2d area2d = null;
		measureString0 = "全体のポリゴンの計算用のデータ構造作成";
		measureCountAll = polyline3ds.length;
		for(int ii = 0; ii < polyline3ds.length; ii++) {
			measureCountCurrent = ii;
			// The sign of the 2D area decides the role: a positive area is added to the union, a
			// negative one is a hole reversed and subtracted, and zero is skipped. With areas 50,
			// -5 and 0, the first is added, the second subtracted and the third skipped.
			double area = polyline3ds[ii].getArea2D();
			if(area == 0d) {
				Chk.wrt("TINTxtToPolygonAction::process30 zero area ii=" + ii);
				continue;
			}
			//	外周線
			if(area > 0d) {
				if(area2d == null) {
					area2d = new Area2d(
						polyline3ds[ii].size(),
						polyline3ds[ii].getX(),
						polyline3ds[ii].getY());
				}
				else {
					area2d.add(
						polyline3ds[ii].size(),
						polyline3ds[ii].getX(),
						polyline3ds[ii].getY());
				}
			}
			//	穴
			else {
				//	外周がないのに穴から来るとき
				if(area2d == null) {
					ErrorLog.println("TINTxtToPolygonAction::process30"
									+ " first polyline3d0 is nagative"
									+ " ii=" + ii);
					// A hole met before any boundary still seeds the Area2d as it is, so the later
					// union starts from that hole.
					area2d = new Area2d(
						polyline3ds[ii].size(),
						polyline3ds[ii].getX(),
						polyline3ds[ii].getY());
				}
				else {
					// A clone is reversed, so the array's polyline keeps its orientation for
					// process31, which reads every outline.
					Polyline3d polyline3d = (Polyline3d)polyline3ds[ii].clone();
					polyline3d.reverse();

					area2d.subtract(
						polyline3d.size(),
						polyline3d.getX(),
						polyline3d.getY());
				}
			}

			if(measureCanceled) return;

		}
		if(area2d == null) return;

		measureString0 = "全体のポリゴンの範囲を計算";
		measureCountAll = 1;
		measureCountCurrent = 0;

		Polyline3d[] polyline3dRects = area2d.getLoops();
		if(polyline3dRects == null) {
			Chk.wrt("TINTxtToPolygonAction::process20 null polyline3d");
			return;
		}

		landReport.report(Reportable.REPORT, "全体のポリゴン数=" + polyline3dRects.length);
		perform.report(landReport);

		//	各ファイルの輪郭線を参照しながら、標高を記録して行く
		for(int ii = 0; ii < polyline3dRects.length; ii++) {
			process31(polyline3dRects[ii], polyline3ds);
		}

		// Loop entries for the merged result continue the numbering from the per-file entries
		// through the shared counter.
		for(int ii = 0; ii < polyline3dRects.length; ii++) {
			Polyline3d polyline3d = (Polyline3d)polyline3dRects[ii].clone();
			Point3d pointRefer = polyline3d.getFirstPoint();

			boolean bForce = (hasLicense) ? false : AppOpt.hide(consecutiveConfirm++);

			checkInfoLoop.addInfo(consecutiveConfirm,
				"全体 " + (ii + 1) + "/" + polyline3dRects.length + " "
				+ "頂点数=" + ((bForce) ? "###" : ("" + polyline3d.size()) ),
				(bForce) ? null : polyline3d,
				(bForce) ? null : pointRefer,
				(bForce) ? null : polyline3d
				);
		}


		// fileSaveDxf is written directly as the DXF file; process01 passes the path set as the
		// second DXF output.
		processSaveDxf(fileSaveDxf, polyline3dRects);
	}

	/** 各頂点に、最も近い輪郭線上の点の標高を設定する
	 * @param polyline3d ポリライン
	 * @param polyline3ds 各ファイルの輪郭線
	 */
	private void process31(Polyline3d polyline3d, Polyline3d[] polyline3ds) {
		int countAll = polyline3d.size();
		double x[] = polyline3d.getX();
		double y[] = polyline3d.getY();

		for(int ii = 0; ii < countAll; ii++) {
			// For each vertex, the Z of the nearest point found on any outline wins. Outlines for
			// which getNearestPoint returns false are skipped, and a vertex with no hit keeps its
			// previous Z.
			double distNearest = Double.POSITIVE_INFINITY;
			for(int jj = 0; jj < polyline3ds.length; jj++) {
				if(!Geom3d.getNearestPoint(
						x[ii], y[ii],
						polyline3ds[jj].size(), polyline3ds[jj].getX(), polyline3ds[jj].getY(),
						polyline3ds[jj].getZ())) {
					continue;
				}

				// The nearest point is read from static Geom3d fields right after the call, before
				// any other Geom3d call can overwrite them.
				double x0 = Geom3d.intersectionX;
				double y0 = Geom3d.intersectionY;
				double z0 = Geom3d.intersectionZ;

				double dx = x0 - x[ii];
				double dy = y0 - y[ii];
				// Squared distances are compared, so no square root is needed: from a vertex at
				// (0,0), candidates at (3,4) and (1,1) give 25 and 2, and the second candidate's Z
				// is kept.
				double dd = dx * dx + dy * dy;
				if(dd < distNearest) {
					distNearest = dd;
					polyline3d.setZ(ii, z0);
				}
			}
		}
	}


}
