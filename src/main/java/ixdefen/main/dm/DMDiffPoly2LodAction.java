/*
 * Compares the elevations of three-dimensional DM polylines with a LOD surface and writes the
 * differences as point shapefiles and/or DXF files. actionPerformed shows the dialog and checks
 * the DM folder, the LOD file and the optional output folders, then starts a worker thread. On
 * that thread, process0 sets up the wait cursor and the progress monitor, and process1 creates the
 * check lists and the DM extent. process2 then reads the LOD once and loops over the DM files,
 * process3 resamples and de-duplicates each file's points, and process4 interpolates the LOD
 * elevation at each point. Results are sorted by elevation difference and coloured or layered
 * against the dialog's threshold. The inherited measure fields are updated throughout for the
 * MonitorMulti that receives this action.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** ixdefen.main.dm.DMDiffPoly2LodAction : ＤＭの線とＬＯＤの標高差 **/

public class DMDiffPoly2LodAction extends MeasurableAction {

	// 標高差

	final private static String MENU_NAME = "DMの線とLODの標高差";

	// 出力フィールド名

	final private static String FIELD_NAME_ELEV_DIFF = "標高差";
	/**
	 * Together with the difference field above, these names label the six shapefile columns and
	 * are also the keys given to setAttributeMisc and setAttributeInt, so each must match its
	 * entry in the fields array of saveShpFile.
	 */
	final private static String FIELD_NAME_ELEV_DM = "標高値DM";
	final private static String FIELD_NAME_ELEV_LOD = "標高値LOD";
	final private static String FIELD_NAME_CLASS_CODE = "分類コード";
	final private static String FIELD_NAME_CLASS_NAME = "名称";
	final private static String FIELD_NAME_COLOR = "COLOR";

	/**
	 * Width and decimal places shared by the three numeric elevation columns; a difference
	 * formatted with two decimals such as -12.35 takes 6 characters, leaving one spare position.
	 */
	final private static int FIELD_LENGTH_ELEV = 7;
	final private static int DECIMAL_PLACE_ELEV = 2;

	// レイヤ名

	final private static String LAYER_NAME_OUT = "OUT";
	/**
	 * DXF layers: OUT receives points whose absolute difference reaches the threshold, IN receives
	 * all others.
	 */
	final private static String LAYER_NAME_IN = "IN";

	// 色番号

	final int COLOR_NUMBER_OUT = 1;
	final int COLOR_NUMBER_IN = 3;

	// タイルあたりの点数
	private final static int POINT_PER_TILE = 30;

	/**
	 * Created on the first action and reused afterwards; the worker thread reads the sampling
	 * pitch, the threshold and the DXF options from it after it has closed.
	 */
	private DMDiffPoly2LodDialog dmDiffPoly2LodDialog;
	private AppMediator appMediator;
	private int consecutiveChecked, consecutiveConfirm;

	/**
	 * The menu label is the action name followed by an ellipsis.
	 */
	public DMDiffPoly2LodAction(AppMediator appMediator) {
		super(MENU_NAME + "...");

		this.appMediator = appMediator;
	}

	/**
	 * Every validation failure shows a warning and returns before any thread starts, so the worker
	 * only sees an existing DM folder holding at least one .dm or .kih file, and an existing LOD
	 * file. An empty output field leaves that folder null, which later skips that format.
	 */
	public void actionPerformed(ActionEvent e) {
		super.measureInitialize();

		boolean withoutLicense = false;

		if (!AppOpt.isLicenseOK()) {
			appMediator.showWarningDialog(MENU_NAME,
					"ライセンスが設定されていないので一部のデータを保存しません");
			// The flag is only handed on to the shapefile and DXF writers; processing itself still
			// runs.
			withoutLicense = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only reinitialize it,
		// keeping its size and position.
		if (dmDiffPoly2LodDialog == null) {
			dmDiffPoly2LodDialog = new DMDiffPoly2LodDialog(MENU_NAME,
					appMediator);
			dmDiffPoly2LodDialog.initialize();
			dmDiffPoly2LodDialog.pack();
			dmDiffPoly2LodDialog.setLocationToCenter(landFrame);
		} else
			dmDiffPoly2LodDialog.initialize();

		dmDiffPoly2LodDialog.show();

		// Cancelling the dialog ends the action with nothing started.
		if (!dmDiffPoly2LodDialog.isOK())
			return;

		String str;

		File shpFolder = null;
		File dxfFolder = null;

		str = dmDiffPoly2LodDialog.getOpenDm();
		if (str == null || str.length() == 0) {
			appMediator.showWarningDialog("DMの入力フォルダが指定されていません");
			return;
		}

		File file = new File(str);

		if (!file.exists()) {
			appMediator.showWarningDialog("DMのフォルダ[" + str + "]がありません");
			return;
		}

		if (!file.isDirectory()) {
			appMediator.showWarningDialog("DMのフォルダ[" + str
					+ "]はフォルダではありません");
			return;
		}

		File[] files = file.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("DMのフォルダ[" + str + "]にファイルがありません");
			return;
		}

		// Only names with a dm or kih extension are kept; any other entry in the folder is
		// ignored.
		ArrayList<File> vector = new ArrayList<File>(files.length);
		for (int i = 0; i < files.length; ++i) {
			if (StringUtil.isSameExtension(files[i].getName(), "dm")
					|| StringUtil.isSameExtension(files[i].getName(), "kih"))
				vector.add(files[i]);
		}

		if (vector.isEmpty()) {
			appMediator.showWarningDialog("DMのフォルダ[" + str
					+ "]に.dmあるいは.kihファイルがありません");
			return;
		}

		Object objects[] = vector.toArray();
		final File dmFiles[] = new File[objects.length];
		System.arraycopy(objects, 0, dmFiles, 0, objects.length);

		str = dmDiffPoly2LodDialog.getOpenLod();
		if (str == null || str.length() == 0) {
			appMediator
					.showWarningDialog(".0000.lodの入力ファイルが指定されていません");
			return;
		}

		// The LOD path is only checked for existence; read failures are reported later by
		// process2.
		file = new File(str);
		if (!file.exists()) {
			appMediator.showWarningDialog(".lodのファイル[" + str + "]がありません");
			return;
		}

		final File lodFile = file;

		// The shapefile folder is validated only when one was entered.
		str = dmDiffPoly2LodDialog.getSaveShp();
		if (str != null && str.length() > 0) {
			if (str == null || str.length() == 0) {
				appMediator.showWarningDialog("シェープファイルの出力フォルダが指定されていません");
				return;
			}

			shpFolder = new File(str);
			if (!shpFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + str + "]がありません");
				return;
			}

			if (!shpFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + str
						+ "]はフォルダではありません");
				return;
			}
		}

		str = dmDiffPoly2LodDialog.getSaveDxf();
		if (str != null && str.length() > 0) {
			if (str == null || str.length() == 0) {
				appMediator.showWarningDialog("DXFファイルの出力フォルダが指定されていません");
				return;
			}

			dxfFolder = new File(str);
			if (!dxfFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + str + "]がありません");
				return;
			}

			if (!dxfFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + str
						+ "]はフォルダではありません");
				return;
			}
		}

		// The report panel is shown before the worker starts so its messages are visible while it
		// runs.
		appMediator.popReportPanel();

		spawn(dmFiles, lodFile, shpFolder, dxfFolder, withoutLicense);
	}

	/**
	 * Runs process0 on a new thread so the event thread stays free; actionPerformed returns right
	 * after start without waiting.
	 */
	private void spawn(final File dmFiles[], final File lodFile,
			final File shpFolder, final File dxfFolder,
			final boolean withoutLicense) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(dmFiles, lodFile, shpFolder, dxfFolder, withoutLicense);
			}
		};
		Thread th = new Thread(runnable);
		th.start();
	}

	/**
	 * Other exceptions are printed and swallowed, so the finally block still restores the cursor
	 * and writes the closing report.
	 */
	private void process0(File dmFiles[], File lodFile, File shpFolder,
			File dxfFolder, boolean withoutLicense) {
		Performance perf = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(false));

		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("DMの線とLODの標高差開始...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(dmFiles, lodFile, shpFolder, dxfFolder, monitorMulti,
					withoutLicense);
		} catch (OutOfMemoryError saveError) {
			System.gc();

			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null); // get free memory

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");

			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			landFrame.setCursor(saveCursor);
			perf.report(landReport);

			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));

			landStatusBar.message(MENU_NAME + "終了");

			appMediator.showReportLastRow();

			// Set last, in finally, so the run is marked finished whether process1 returned, was
			// cancelled or threw.
			measureProcessDone = true;
		}
	}

	/**
	 * The two CheckInfo lists are built with 1000 as their constructor argument and are published
	 * only when the run was not cancelled.
	 */
	private void process1(File dmFiles[], File lodFile, File shpFolder,
			File dxfFolder, MonitorMulti monitorMulti, boolean withoutLicense) {

		LandReport landReport = appMediator.getLandReport();

		/** 不具合箇所記憶クラスに値をセットする **/
		CheckInfo checkInfoChecked = new CheckInfo(1000); // 確認したい箇所
		CheckInfo checkInfoConfirm = new CheckInfo(1000); // 超過箇所

		// Grown by each DM file's bounding box in process3; its Z bounds are preset to -999.0.
		Rect3d xyrect3d = new Rect3d(); // DM範囲
		xyrect3d.minZ = xyrect3d.maxZ = -999.0;

		process2(dmFiles, lodFile, shpFolder, dxfFolder, checkInfoChecked,
				checkInfoConfirm, xyrect3d, withoutLicense);

		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		} else {
			// データ範囲を表示に追加する

			if (appMediator.getTotalDataBox() == null) {
				// When no data box is loaded yet, the DM extent is drawn as a map rectangle and
				// the scene centre becomes the reference coordinate.
				TrunkScene trunkScene = appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(xyrect3d, false);

					Point3d center = trunkScene.getCenter();
					if (center != null) {
						appMediator.updateRefCoord(center, 0, 0);
					}
				}
			}

			// The second checked list is cleared so that only this run's lists are shown.
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(checkInfoChecked,
					"DMの線とLODの標高差");
			appMediator.setCheckInfoConfirm(checkInfoConfirm);

			// CoordListPanelを表示

			if (checkInfoChecked.size() > 0)
				appMediator.popCoordListPanelChecked1();
			else if (checkInfoConfirm.size() > 0)
				appMediator.popCoordListPanelConfirm();
		}

		// This runs even after a cancel: if the scene still has no centre, the total data box
		// rectangle is added to give it one before the reference coordinate is updated.
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center == null) {
				Rect3d totalDataBox = appMediator.getTotalDataBox();
				if (totalDataBox != null) {
					trunkScene.addMapRectangle(totalDataBox, false);
					center = trunkScene.getCenter();
				}
			}

			if (center != null)
				appMediator.updateRefCoord(center, 0, 0);
		}

		appMediator.updateMemoryStatus();
	}

	/**
	 * The LOD is read once and shared by all DM files; if reading fails, no DM file is processed
	 * and process1 continues with empty lists.
	 */
	private void process2(File dmFiles[], File lodFile, File shpFolder,
			File dxfFolder, CheckInfo checkInfoChecked,
			CheckInfo checkInfoList, Rect3d xyrect3d, boolean withoutLicense) {
		appMediator.getLandReport();

		// LODの読み込み

		LODReadLodAction lodReadLodAction = new LODReadLodAction("開く LOD(.lod)",
				appMediator);

		LODDataNode lodDataNode = lodReadLodAction.process2(lodFile, false);
		if (lodDataNode == null) {
			appMediator.showWarningDialog(MENU_NAME, lodFile
					+ "のリードで問題が発生しました");
			return;
		}

		for (int i = 0; i < dmFiles.length; ++i) {
			// For the second of five files this shows "2 / 5 " followed by the file name.
			measureString0 = (i + 1) + " / " + dmFiles.length + " "
					+ dmFiles[i].getName();

			// DMか拡張DMか

			String fileName = dmFiles[i].getName();
			if (StringUtil.isSameExtension(fileName, "dm")
					|| StringUtil.isSameExtension(fileName, "kih")) {
				process3(dmFiles[i], lodDataNode, shpFolder, dxfFolder,
						checkInfoChecked, checkInfoList, xyrect3d,
						withoutLicense);

				appMediator.showReportLastRow();

				// Frees the triangle point cache after each file; the loop keeps using the same
				// lodDataNode for the next file.
				lodDataNode.freeTriPointCache(); // 不要分を消して、メモリの空きをつくる
				appMediator.updateMemoryStatus();
			}
		}

		appMediator.updateMemoryStatus();
	}

	/**
	 * Reads one DM file, collects the elevation difference at each resampled 3D point, sorts the
	 * results and writes them to files named after the DM file.
	 */
	private void process3(File dmFile, LODDataNode lodDataNode, File shpFolder,
			File dxfFolder, CheckInfo checkInfo, CheckInfo checkInfoList,
			Rect3d xyrect3d, boolean withoutLicense) {
		LandReport landReport = appMediator.getLandReport();

		this.consecutiveChecked = this.consecutiveConfirm = 0;

		landReport.report(Reportable.REPORT, dmFile.getAbsolutePath());

		// An unreadable DM file is skipped: the extent is not expanded and no output is written.
		DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
		if (dmData == null)
			return;

		xyrect3d.expand(dmData.getBoundingBox());
		// The sheet rectangle bounds the PointChecker below, which also receives POINT_PER_TILE as
		// its per-tile count.
		Rect2d dmSheetRect = dmData.getSheetRect();

		// 拡張DMか

		boolean extendDm = dmData.isFromExtendDm();

		// サンプリングピッチ

		double samplingPitch = dmDiffPoly2LodDialog.getSamplingPitch();

		// 点管理クラス作成

		PointChecker pointChecker = new PointChecker(dmSheetRect, 10000,
				POINT_PER_TILE);
		// 3D点ポリ線のみ

		DMPolyline dmPolys[] = dmData.getDmPolylineArray(true);
		// Returns without writing any output when the file yields no polyline array.
		if (dmPolys == null)
			return;

		ArrayList<DataSet> vectorOut = new ArrayList<DataSet>(1000);
		ArrayList<DataSet> vectorIn = new ArrayList<DataSet>(1000);

		// Progress counts polylines: the current index runs from 0 to n-1, while the displayed
		// string is 1-based.
		this.measureCountAll = dmPolys.length;
		for (int i = 0; i < dmPolys.length; ++i) {
			this.measureCountCurrent = i;
			this.measureString1 = (i + 1) + " / " + dmPolys.length;

			// Two-dimensional polylines have no elevation to compare and are skipped.
			if (!dmPolys[i].is3D())
				continue;

			// Resamples the polyline's vertices with the dialog's sampling pitch; each vertex of
			// the result is then treated as one sample.
			Polyline3d poly3d = Polyline3d
					.createShortPolyline(dmPolys[i].getCount(),
							dmPolys[i].getX(), dmPolys[i].getY(),
							dmPolys[i].getZ(), samplingPitch);

			int count = poly3d.size();
			double x[] = poly3d.getX(), y[] = poly3d.getY(), z[] = poly3d
					.getZ();

			for (int j = 0; j < count; ++j) {
				// まだ登録されていない点だけLODの標高を求める

				Object savePoint = pointChecker.searchPoint(x[j],
						y[j], z[j], null);
				// A point is registered before its lookup, so an identical point met later, on
				// this or another polyline, is skipped; the first polyline to reach a point
				// supplies its code and attributes.
				if (savePoint == null) {
					pointChecker.addPoint(x[j], y[j], z[j], null, true);
					process4(x[j], y[j], z[j], dmPolys[i], lodDataNode,
							vectorOut, vectorIn, checkInfo, checkInfoList);
				}
			}

			appMediator.updateMemoryStatus();
		}

		DataSet dataO[] = null, dataI[] = null;

		if (!vectorOut.isEmpty()) {
			Object objects[] = vectorOut.toArray();
			dataO = new DataSet[objects.length];
			System.arraycopy(objects, 0, dataO, 0, objects.length);

			// Sorted ascending by DM minus LOD through DataSet.compareTo, so the differences -1.2,
			// 2.5 and 0.3 are written in the order -1.2, 0.3, 2.5.
			Arrays.sort(dataO);
		}

		if (!vectorIn.isEmpty()) {
			Object objects[] = vectorIn.toArray();
			dataI = new DataSet[objects.length];
			System.arraycopy(objects, 0, dataI, 0, objects.length);
		}

		// The DM file name passed through getBodyName is the base name for both output files.
		String title = StringUtil.getBodyName(dmFile.getName());

		if (shpFolder != null) {
			File shpFile = new File(shpFolder, title + ".shp");
			saveShpFile(dataO, dataI, extendDm, shpFile, withoutLicense);
		}

		if (dxfFolder != null) {
			File dxfFile = new File(dxfFolder, title + ".dxf");
			saveDxfFile(dataO, dataI, dxfFile, withoutLicense);
		}
	}

	// LODの標高を求めて記録する

	private void process4(double x, double y, double z, DMPolyline dmPoly,
			LODDataNode lodDataNode, ArrayList<DataSet> vectorOut,
			ArrayList<DataSet> vectorIn, CheckInfo checkInfo,
			CheckInfo checkInfoList) {
		// The LOD point starts as a copy of the DM point; getAltitude fills its z and reports
		// success.
		appMediator.getLandReport();

		// ＤＭ座標
		Point3d dmPoint3d = new Point3d(x, y, z);

		// ＬＯＤ座標
		Point3d lodPoint3d = new Point3d(x, y, z);
		boolean lodOK = lodDataNode.getAltitude(lodPoint3d, true); // 統合点からの標高補間

		// 標高を補間できた点だけ記録する

		if (lodOK) {
			// Only points that could be interpolated are recorded, located at the DM coordinates;
			// DM 12.40 against LOD 12.10 stores a difference of 0.30.
			vectorOut.add(new DataSet(dmPoly.getClassCode(), dmPoly
					.getRecogNumber(), dmPoly.getAttributeString(), z,
					lodPoint3d.z, null, dmPoint3d));
		}
	}

	/** シェープファイルの出力 **/

	private void saveShpFile(DataSet dataO[], DataSet dataI[],
			boolean extendDm, File shpFile, boolean withoutLicense) {
		// Nothing is written when the file produced no results.
		LandReport landReport = appMediator.getLandReport();

		if (dataO == null || dataO.length == 0)
			return;

		String fields[] = { FIELD_NAME_ELEV_DIFF, FIELD_NAME_ELEV_DM,
				FIELD_NAME_ELEV_LOD, FIELD_NAME_CLASS_CODE,
				FIELD_NAME_CLASS_NAME, FIELD_NAME_COLOR, };

		int countO = dataO.length;

		// Three numeric elevation columns, a 4-digit numeric code, a name column sized by DMInfo's
		// longest class name and a 6-character colour column; "orange" is the longest colour
		// value, at 6 characters.
		char fieldTypes[] = { 'N', 'N', 'N', 'N', 'C', 'C', };
		int fieldLengths[] = { FIELD_LENGTH_ELEV, FIELD_LENGTH_ELEV,
				FIELD_LENGTH_ELEV, 4, DMInfo.getMaxByteForClassName(), 6, };
		int fieldDecimalPlaces[] = { DECIMAL_PLACE_ELEV, DECIMAL_PLACE_ELEV,
				DECIMAL_PLACE_ELEV, 0, 0, 0, };

		// Created without number or attribute index arrays and made editable before any record is
		// added.
		SHPData shpData = new SHPData(1, shpFile
				.getName(), shpFile.getAbsolutePath(), fields, fieldTypes,
				fieldLengths, fieldDecimalPlaces, null, // 作成時では番号フィールド
				// indexOfNumber
				// はなし
				null, // 作成時では属性フィールド
				// indexOfAttributes
				// はなし
				landReport);
		shpData.setEditable();

		// 標高差の閾値

		double elevationLimit = dmDiffPoly2LodDialog.getElevDiff();
		// Three colour bands: with a limit of 0.5, a difference of -1.2 is red (at least 1.0), 0.7
		// is orange (at least 0.5) and 0.3 is green.
		double elevationLimit2 = elevationLimit * 2.0;

		for (int i = 0; i < countO; ++i) {
			SHPRecord rec = shpData.createNewRecord();

			Point3d point3d = dataO[i].point3d;
			rec.addElement(new SHPPoint(point3d.x, point3d.y, point3d.z,
					true,
					false,
					rec));

			// Elevations are stored as strings formatted to two decimals.
			rec.setAttributeMisc(FIELD_NAME_ELEV_DIFF, Fmt.fmt(
					dataO[i].elevationDiff, DECIMAL_PLACE_ELEV), landReport);

			rec.setAttributeMisc(FIELD_NAME_ELEV_DM, Fmt.fmt(
					dataO[i].elevationDm, DECIMAL_PLACE_ELEV), landReport);

			rec.setAttributeMisc(FIELD_NAME_ELEV_LOD, Fmt.fmt(
					dataO[i].elevationLod, DECIMAL_PLACE_ELEV), landReport);

			// DMの分類コードと名称
			rec.setAttributeInt(FIELD_NAME_CLASS_CODE, dataO[i].classCode);

			// DMの分類コードから名称を得る
			String className = DMInfo.getCodeName(dataO[i].classCode, true,
					extendDm);

			// The name column stays unset when the code has no name.
			if (className != null && className.length() > 0)
				rec.setAttributeMisc(FIELD_NAME_CLASS_NAME, className,
						landReport);

			// 色分け

			if (Math.abs(dataO[i].elevationDiff) >= elevationLimit2) { // 超過
				rec.setAttributeMisc(FIELD_NAME_COLOR, "red", landReport);
			} else if (Math.abs(dataO[i].elevationDiff) >= elevationLimit) { // 注意
				rec.setAttributeMisc(FIELD_NAME_COLOR, "orange", landReport);
			} else { // その他
				rec.setAttributeMisc(FIELD_NAME_COLOR, "green", landReport);
			}

			shpData.addRecord(rec);
		}

		// A file is written only when it holds records; the saved message appears only if
		// writeShpPoint reports success.
		boolean allRecordDeleted = (shpData.getRecordSize() <= 0);

		if (!allRecordDeleted
				&& SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData,
						0, -1, false, landReport, withoutLicense)) {
			landReport.report(Reportable.REPORT, shpData.getFullName()
					+ "を保存しました レコード数=" + shpData.getRecordSize());
		}
	}

	/** DXFファイルの出力 **/

	private void saveDxfFile(DataSet dataO[], DataSet dataI[], File dxfFile,
			boolean withoutLicense) {
		// The point Z is the DM elevation if that option is chosen, else the LOD elevation, else
		// the difference; with none of the three chosen, an error is logged and no file is
		// written.
		LandReport landReport = appMediator.getLandReport();

		if (dataO == null || dataO.length == 0)
			return;

		int countO = dataO.length;

		// 標高閾値

		double elevationLimit = dmDiffPoly2LodDialog.getElevDiff();

		boolean includeDm = dmDiffPoly2LodDialog.isDxfPointElem();
		boolean includeLod = dmDiffPoly2LodDialog.isDxfPointLod();
		boolean includeElevationDiff = dmDiffPoly2LodDialog.isDxfPointDiff();

		// 出力する標高の範囲

		Rect3d xyzrect3d = new Rect3d();

		// The extent is built with the same order of choices as the output loop below, so its Z
		// range matches the written points; the two must change together.
		if (!includeDm) {
			if (includeLod) {
				for (int i = 0; i < countO; ++i) {
					xyzrect3d.expand(dataO[i].point3d.x, dataO[i].point3d.y,
							dataO[i].elevationLod, true);
				}
			} else {
				if (includeElevationDiff) {
					for (int i = 0; i < countO; ++i) {
						xyzrect3d.expand(dataO[i].point3d.x,
								dataO[i].point3d.y, dataO[i].elevationDiff,
								true);
					}
				} else {
					ErrorLog.println("DMDiffPoly2LodAction::savdDxfFile unknown elevation setting");

					return;
				}
			}
		} else {
			for (int i = 0; i < countO; ++i) {
				xyzrect3d.expand(dataO[i].point3d.x, dataO[i].point3d.y,
						dataO[i].elevationDm, true);
			}
		}

		// The DXF extent comes from the chosen elevations, and both layers are registered before
		// any point is added.
		DXFData dxfData = new DXFData(xyzrect3d, dxfFile.getName(), dxfFile
				.getAbsolutePath());

		// レイヤを登録（ＯＵＴ）

		dxfData.addLayer(LAYER_NAME_OUT, COLOR_NUMBER_OUT, 0);

		// レイヤを登録（ＩＮ）

		dxfData.addLayer(LAYER_NAME_IN, COLOR_NUMBER_IN, 0);

		for (int i = 0; i < countO; ++i) {
			// 出力する標高

			double elev;

			if (includeDm) {
				elev = dataO[i].elevationDm;
			} else {
				if (includeLod) {
					elev = dataO[i].elevationLod;
				} else {
					elev = dataO[i].elevationDiff;
				}
			}

			// The layer test uses a single threshold: with a limit of 0.5, -0.5 goes to OUT and
			// 0.49 to IN; there is no doubled band as in the shapefile.
			String outLabelStr;

			// 標高閾値を超えているか

			if (Math.abs(dataO[i].elevationDiff) >= elevationLimit) {
				outLabelStr = LAYER_NAME_OUT; // エラー
			} else {
				outLabelStr = LAYER_NAME_IN; // 正常
			}

			dxfData.addPoint(dataO[i].point3d.x, dataO[i].point3d.y, elev,
					outLabelStr, 256, null);
		}

		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), null,
				withoutLicense, landReport)) {
			// The point count is the full result count, since every result is added to one of the
			// two layers.
			landReport.report(Reportable.REPORT, dxfFile.getAbsolutePath()
					+ "を保存しました ポイント数=" + dataO.length);
		}
	}

	/**
	 * One sampled DM point with its DM and LOD elevations; the difference is fixed at
	 * construction, and point3d holds the DM position used for output.
	 */
	private class DataSet implements Comparable
	{
		final int classCode;
		final String recogNumber;
		final String attibuteString;
		final double elevationDm, elevationLod, elevationDiff;

		final String remark;
		Point3d point3d;

		String confirmString;

		DataSet(int classCode, String recogNumber, String attibuteString,
				double elevationDm, double elevationLod, String remark,
				Point3d point3d) {
			this.classCode = classCode;
			this.recogNumber = recogNumber;
			this.attibuteString = attibuteString;
			this.elevationDm = elevationDm;
			this.elevationLod = elevationLod;
			this.elevationDiff = elevationDm - elevationLod;

			this.remark = remark;
			this.point3d = point3d;
		}

		/**
		 * Orders by elevationDiff only, returning -1, 0 or 1; two points with equal differences
		 * compare as equal whatever their position.
		 */
		public int compareTo(Object obj)
		{
			DataSet compareManager = (DataSet) obj;

			int rc;

			if (elevationDiff == compareManager.elevationDiff) {
				rc = 0;
			} else if (elevationDiff < compareManager.elevationDiff) {
				rc = -1;
			} else {
				rc = 1;
			}

			return rc;
		}
	}
}
