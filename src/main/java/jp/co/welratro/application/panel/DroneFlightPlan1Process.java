/*
 * Builds a drone flight plan from the selected 3D polyline and exports it. The polyline is copied
 * and its heights adjusted, then camera positions are spread evenly along each segment. For each
 * position a four-sided viewing pyramid is built and intersected with the terrain TIN through the
 * mediator. processDisplay0 starts a thread that runs processDisplay1, which sets the wait cursor
 * and calls processDisplay2. Results go into three fields (course polyline, pyramid triangles,
 * per-photo boundaries) that the save methods read, so those methods only have data after a
 * completed display run.
 */
package jp.co.welratro.application.panel;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Color;
import java.awt.Cursor;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JTextField;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.FourSidePyramid;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogSave;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * ドローン飛行計画機能のボタンを押したときの処理
 *
 */
public class DroneFlightPlan1Process {

	/** 四角錐を作成するとき、カメラ標高に加えて底面の高さとする値 */
	private static final double EXPAND_ELEVATION = 1000.0;

	/** 報告書に表示する長さの小数点以下の桁数 */
	private static final int DECIMAL_PLACE_3 = 3;

	/** KML出力で四角錐を表示したとき、透過度 */
	private static final float TRANSPARENCY = 0.5f;


	/** ドローン飛行計画編集機能に対するパネル */
	private final DroneFlightPlan0Panel droneFlightPlan1Panel;

	/** このクラスのタブ名 */
	private final String tabName;

	/** 全体の媒介者 */
	private final AppMediator appMediator;

	/** 最後に表示した飛行経路のポリライン 保存用 このクラス寿命 */
	private Polyline3d polyline3d_last = null;

	/** ドローン位置による四角錐 最後に表示した TIN 保存用 このクラス寿命 */
	private TriPoint[] triPoint_pyramid = null;

	/** ドローン位置による撮影範囲ポリゴン 最後に描画したポリゴン 保存用 このクラス寿命 */
	private DataSetPhoto[] dataSetPhoto_last;

	/**
	 * ドローンの飛行コース表示のデータ処理
	 *
	 * @param droneFlightPlan1Panel ドローン飛行計画編集機能に対するパネル
	 * @param appMediator           全体の媒介者
	 * @param tabName               このクラスのタブ名
	 */
	DroneFlightPlan1Process(DroneFlightPlan0Panel droneFlightPlan1Panel, String tabName, AppMediator appMediator) {

		// The panel supplies every camera, sampling and coordinate-system setting read later, and
		// tabName is used as the title of the no-selection dialog.
		this.droneFlightPlan1Panel = droneFlightPlan1Panel;
		this.tabName = tabName;
		this.appMediator = appMediator;
	}

	/**
	 * 表示ボタンを押したときの処理 0 別のスレッドを生成する
	 *
	 * @param buttonName モニターパネルに表示するボタン名
	 */
	void processDisplay0(String buttonName) {

		// processDisplay1 runs on a new thread and nothing waits for it, so the caller returns at
		// once while the result fields are written from that thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				processDisplay1(buttonName);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 表示ボタンを押したときの処理 1 待ちカーソルを設定する
	 */
	void processDisplay1(String buttonName) {

		LandFrame landFrame = appMediator.getLandFrame();

		// 待ちカーソルを設定する
		Cursor cursorSave = landFrame.getCursor();
		// The current cursor is saved before switching so the finally block can restore it,
		// including when processDisplay2 returns early or throws.
		Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(cursorWait);
		try {

			processDisplay2(buttonName);

		} finally {

			// 元のカーソルに戻す
			landFrame.setCursor(cursorSave);
		}
	}

	/**
	 * 表示ボタンを押したときの処理 2
	 */
	void processDisplay2(String buttonName) {

		Chk.wrt("DroneFlightPlan1Process::processDisplay2 called");

		// 最後に表示したデータを消去する
		polyline3d_last = null;
		// Clearing all three results first means an empty selection or a cancelled run leaves
		// nothing stored, and the save methods then show their warning instead of writing stale
		// data.
		triPoint_pyramid = null;
		dataSetPhoto_last = null;

		// 選択したポリラインを取得する
		Polyline3d polyline3d_in = appMediator.getSelectManager().getSelectedPolyline();
		if (polyline3d_in == null) {
			OkHelpDialog.showDialog(tabName, "ドローンの飛行コースを示すポリラインが選択されていません",
					DroneFlightPlan0Panel.class.getSimpleName(), appMediator.getLandFrame());
			return;
		}

		LandReport landReport = appMediator.getLandReport();

		// These values are only reported here; processDisplay3 reads them again from the panel for
		// each camera.
		double f = droneFlightPlan1Panel.getFocalLength();
		double x = droneFlightPlan1Panel.getFileW();
		double y = droneFlightPlan1Panel.getFileH();

		landReport.report(Reportable.REPORT, "f = " + f);
		landReport.report(Reportable.REPORT, "x = " + x);
		landReport.report(Reportable.REPORT, "y = " + y);

		// Working on a clone keeps the height changes below from altering the selected polyline.
		Polyline3d polyline3d_dup = (Polyline3d) polyline3d_in.clone();

		// 標高をそろえる
		if (!droneFlightPlan1Panel.isCameraElevationOriginal()) {
			// If the original height is not kept, an offset shifts every Z (for example 50 with
			// offset 30 becomes 80) and a level sets every Z to one value; if neither option is
			// set, Z is left unchanged.
			if (droneFlightPlan1Panel.isCameraElevationOffset()) {
				polyline3d_dup.shiftZ(droneFlightPlan1Panel.getCameraElevationOffset());
			} else if (droneFlightPlan1Panel.isCameraElevationLevel()) {
				polyline3d_dup.setZ(droneFlightPlan1Panel.getCameraElevationLevel());
			}
		}

		// ドローン位置とシーンの交線のポリライン+TIN 表示用
		CheckInfo checkInfo = null;
		CheckInfo checkInfoMeasureList = null; // 長さ測定用

		checkInfo = new CheckInfo(polyline3d_dup.size() * 4); // １回の投影で四角錐４辺があるので、
		checkInfoMeasureList = new CheckInfo(polyline3d_dup.size());

		{
			// A separate clone is registered as the course entry, with its first vertex as the
			// reference point.
			Polyline3d polyline3d = (Polyline3d)polyline3d_dup.clone();

			Point3d pointC = polyline3d.getFirstPoint();
			checkInfo.addInfo(1, "比高計画のポリライン"
					+ " 頂点数=" + Fmt.insertComma(polyline3d_dup.size()) + "", polyline3d, pointC, polyline3d);
		}

		double deg = droneFlightPlan1Panel.getDegreeRolling();
		int numPoint = droneFlightPlan1Panel.getSamplingCount();

		ArrayList<TriPoint> arrayListTriPointPyramid = new ArrayList<TriPoint>();
		ArrayList<DataSetPhoto> arrayListphoto = new ArrayList<DataSetPhoto>();

		LandFrame landFrame = appMediator.getLandFrame();

		boolean modeDisplayMonitor = true;

		// モニターパネルの設定+表示
		MeasurableAdapter measurableAdapter = new MeasurableAdapter();
		// One progress step per sampled camera: 5 vertices and 10 samples give 4 × 10 = 40 steps,
		// which matches one increment in each inner iteration; a single-vertex polyline gives 0
		// and the loop below does not run.
		int countAll = (polyline3d_dup.size() - 1) * numPoint;
		measurableAdapter.setCountAll(countAll);
		MonitorMulti monitorMulti = new MonitorMulti(measurableAdapter, buttonName);
		monitorMulti.spawn(landFrame, modeDisplayMonitor);

		try {

			// ポリラインの頂点間の区間ごとにループする
			// 区間ごとにドローン位置を等間隔に配置し、位置ごとに四角錐を描画する

			// 撮影地点間の区間ごとにループする
			int cameraCenterNumber = 0;

			double[] x_value = polyline3d_dup.getX();
			double[] y_value = polyline3d_dup.getY();
			double[] z_value = polyline3d_dup.getZ();
			int numCamera = polyline3d_dup.size();

			// cameraCenterNumber is always ii1 - 1, so each pass covers the segment from vertex
			// ii1 - 1 to vertex ii1.
			for (int ii1 = 1; ii1 < numCamera; ii1++) {


				String strX = "区間" + " " + (cameraCenterNumber + 1) + " / " + (polyline3d_dup.size() - 1);
				measurableAdapter.setString0(strX);

				// ドローンカメラを線形補間して、微小区間で直線状に飛ぶようにする
				double dx = x_value[ii1] - x_value[cameraCenterNumber];
				double dy = y_value[ii1] - y_value[cameraCenterNumber];
				// atan2 gives the segment heading from the +X axis, for example dx = 0, dy = 10
				// gives 90 degrees, and every camera on the segment uses it as its last angle.
				double angleRadianK = Math.atan2(dy, dx);
				double angleDegreeK = Math.toDegrees(angleRadianK);

				dx = x_value[ii1] - x_value[cameraCenterNumber];
				dy = y_value[ii1] - y_value[cameraCenterNumber];
				double dz = z_value[ii1] - z_value[cameraCenterNumber];

				int cameraCenterNumberLine = 0;

				// Dividing by numPoint - 1 puts the first sample on the start vertex and the last
				// on the end vertex, for example dx = 100 and numPoint = 5 give steps of 25 at 0,
				// 25, 50, 75 and 100. Inner vertices are therefore sampled twice, once at the end
				// of one segment and once at the start of the next. With numPoint 1 the step is 0
				// and the only sample sits on the start vertex.
				double dxLine = numPoint <= 1 ? 0.0 : dx / (numPoint - 1);
				double dyLine = numPoint <= 1 ? 0.0 : dy / (numPoint - 1);
				double dzLine = numPoint <= 1 ? 0.0 : dz / (numPoint - 1);

				for (int i = 0; i < numPoint; i++) {

					double x_valueLine = x_value[cameraCenterNumber] + dxLine * cameraCenterNumberLine;
					double y_valueLine = y_value[cameraCenterNumber] + dyLine * cameraCenterNumberLine;
					double z_valueLine = z_value[cameraCenterNumber] + dzLine * cameraCenterNumberLine;

					// ドローンカメラ１台について、撮影領域の四角錐の描画+交線計算
					DroneFlightCamera droneCamera = new DroneFlightCamera(
							x_valueLine, y_valueLine, z_valueLine,
							deg, 0, angleDegreeK);

					// true is passed as modeCullTIN, and the shared list collects every camera's
					// pyramid triangles.
					DataSetPhoto photo = processDisplay3(droneCamera, true, arrayListTriPointPyramid,
							checkInfo, checkInfoMeasureList);

					// Both numbers are 1-based, because ii1 starts at 1 and i starts at 0.
					photo.segmentNumber = ii1;
					photo.pointNumber = i + 1;

					arrayListphoto.add(photo);

					cameraCenterNumberLine++;

					measurableAdapter.incrementCountCurrent();

					// キャンセル判断
					if (measurableAdapter.isCanceled()) {

						String strX2 = "キャンセルされました";
						// Returning here skips storing results, but the finally block still closes
						// the monitor and frees the TIN cache.
						landReport.report(Reportable.ATTENTION, strX2);
						return;
					}
				} // for i

				cameraCenterNumber++;


			} // ii1

		} finally {

			// モニターパネルを終了する
			measurableAdapter.setProcessDone();

			// The cache is freed after every run, whether it finished, was cancelled or threw.
			appMediator.freeTriPointCache();

		}

		// 作成した飛行コースを保存する
		polyline3d_last = (Polyline3d)polyline3d_dup.clone();

		if (!arrayListTriPointPyramid.isEmpty()) {
			// triPoint_pyramid stays null when no camera was processed, for example when the
			// polyline has only one vertex.
			triPoint_pyramid = TriPointUtil.systemArraycopy(arrayListTriPointPyramid);
		}

		if (!arrayListphoto.isEmpty()) {
			// toArray returns Object[], so the elements are copied into a typed DataSetPhoto
			// array.
			Object[] objects = arrayListphoto.toArray();

			dataSetPhoto_last = new DataSetPhoto[objects.length];
			System.arraycopy(objects, 0, dataSetPhoto_last, 0, objects.length);
		}

		if (checkInfo != null && checkInfo.size() > 0) {
			// Passing null when there are no entries clears the earlier TIN display instead of
			// leaving old entries visible.
			appMediator.setCheckInfoChecked1(checkInfo, "TIN");
		} else {
			appMediator.setCheckInfoChecked1(null, "TIN");
		}

		if (checkInfoMeasureList != null && checkInfoMeasureList.size() > 0) {
			appMediator.setCheckInfoConfirm(checkInfoMeasureList);
		} else {
			appMediator.setCheckInfoConfirm(null);
		}
	}

	// ドローンの飛行コース表示の一連の処理 3
	private DataSetPhoto processDisplay3(DroneFlightCamera camera,
			boolean modeCullTIN, ArrayList<TriPoint> arrayListTriPointPyramid,
			CheckInfo checkInfo, CheckInfo checkInfoMeasureList) {

		// The returned photo holds only the boundary polylines, which stay null when the
		// intersection display is off or nothing intersected.
		DataSetPhoto anaForm = new DataSetPhoto();


		// 四角錐を作成する ０カメラ座標系
		double f = droneFlightPlan1Panel.getFocalLength();
		double x = droneFlightPlan1Panel.getFileW();
		double y = droneFlightPlan1Panel.getFileH();

		// 撮影範囲TINを作成する
		TriPoint[] triPointPyramid0 = FourSidePyramid.getFourSidePyramid0(
				f, x, y, camera.coordZ + EXPAND_ELEVATION,
				camera.matrix3dRealToPlatform, camera.coordX, camera.coordY, camera.coordZ);

		// The fourth argument of getFourSidePyramid0 is the camera height plus EXPAND_ELEVATION,
		// for example a camera at Z 120 gives 1120.
		Chk.wrt("DroneFlightPlan1Process::processDisplay3 triPointPyramid0.length=" + triPointPyramid0.length);

		for (int i = 0; i < triPointPyramid0.length; i++) {

			Polyline3d polyline3d = triPointPyramid0[i].createPolyline3d();

			// Each pyramid triangle is registered under a 1-based index with its own reference
			// point.
			checkInfo.addInfo(i + 1, "triangle", polyline3d, triPointPyramid0[i].getReferPoint(),
					polyline3d);
		}

		if (arrayListTriPointPyramid != null) {
			for (int i = 0; i < triPointPyramid0.length; i++) {
				// The triangles are stored as clones in the caller's list, which later becomes
				// triPoint_pyramid for KML export.
				arrayListTriPointPyramid.add((TriPoint)triPointPyramid0[i].clone());
			}
		}


		// 撮影範囲の交線+TIN
		if (droneFlightPlan1Panel.isDisplayIntersectionPolyline()) {

			// 四角錐から地形との交線を求める
			TriPointTile tile1 = TriPointTileUtil.createTriPointTile(triPointPyramid0);

			// 写真全体の領域の投影（カメラ撮影領域）
			Polyline3d[] polyline3dBoundaryArray = appMediator.processTinTinBoundary(tile1, true, modeCullTIN);
			if (polyline3dBoundaryArray != null) {

				// The boundary array is kept on the photo for processSaveBoundaryKmlBl, while
				// clones go into the measure list.
				anaForm.setPolyline3dBoundary(polyline3dBoundaryArray);

				for (int i = 0; i < polyline3dBoundaryArray.length; i++) {

					Polyline3d polyline3d = (Polyline3d)polyline3dBoundaryArray[i].clone();
					Point3d pointC = triPointPyramid0[i].getReferPoint();
					String str = "四角錐と地形の交線";

					if (polyline3d.isClosed2D()) {
						double areaMm2 = Math.abs(polyline3d.getArea2D());
						// The square root gives the side of a square with the same area, for
						// example 2500 m2 gives 50 m.
						double lengthMm = Math.sqrt(areaMm2);
						str += " 撮影範囲面積=" + Fmt.fmt(areaMm2, 1) + "m2"
								+ " 撮影範囲の辺長" + Fmt.fmt(lengthMm, 1) + "m";
					}

					checkInfoMeasureList.addInfo(i + 1, str,
							polyline3d, pointC, polyline3d);
				}
			}
		}

		// １画素の写真としての領域の投影（カメラ撮影領域）
		if (droneFlightPlan1Panel.isDisplayIntersectionPixel()) {

			// １画素分の四角錐を作成する
			TriPoint[] triPointPyramid0Small = FourSidePyramid.getFourSidePyramid0(
					f, x / droneFlightPlan1Panel.getPixelX(), y / droneFlightPlan1Panel.getPixelY(),
					camera.coordZ + EXPAND_ELEVATION,
					camera.matrix3dRealToPlatform, camera.coordX, camera.coordY, camera.coordZ);

			// 四角錐から地形との交線を求める
			TriPointTile tile1 = TriPointTileUtil.createTriPointTile(triPointPyramid0Small);

			Polyline3d[] polyline3dBoundaryArray = appMediator.processTinTinBoundary(tile1, true, modeCullTIN);
			if (polyline3dBoundaryArray == null) {
				// This block is the last step, so returning here gives the same result as falling
				// through.
				return anaForm;
			}

			for (int i = 0; i < polyline3dBoundaryArray.length; i++) {

				Polyline3d polyline3d = (Polyline3d)polyline3dBoundaryArray[i].clone();

				// A negative 2D area is turned positive by reversing the vertices, so every
				// polygon has the same orientation before measuring.
				if (polyline3d.getArea2D() < 0) {
					polyline3d.reverse();
				}

				// ポリラインの外郭矩形を求める
				Rect3d boundaryRect = new Rect3d();
				boundaryRect.expand(polyline3d);

				Point3d pointC = boundaryRect.createPoint3d();
				String str = "１画素の撮影範囲";

				if (polyline3d.isClosed2D()) {
					// Multiplying by 1000 twice turns the area into the mm2 of the label, for
					// example 0.0004 gives 400 mm2 and a square side of 20 mm.
					double areaMm2_2D = Math.abs(polyline3d.getArea2D())
							* 1000.0 * 1000.0;
					double lengthMm_2D = Math.sqrt(areaMm2_2D);
					str += " 面積(2D)=" + Fmt.fmt(areaMm2_2D, 6) + "mm2"
							+ " 正方形(2D)の辺長" + Fmt.fmt(lengthMm_2D, DECIMAL_PLACE_3) + "mm";
				}

				if (polyline3d.isClosed3D()) {
					// 三角形分割する
					TriPointTile tile = TINUtil.createPolygonTIN(polyline3d.size(),
							polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(),
							5);
					// If the polygon cannot be triangulated, the 3D area and side are left out of
					// the label.
					if (tile != null) {
						double areaMm2_3D = tile.getArea3D() * 1000.0 * 1000.0;
						double lengthMm_3D = Math.sqrt(areaMm2_3D);
						str += " 面積(3D)=" + Fmt.fmt(areaMm2_3D, 6) + "mm2"
								+ " 正方形(3D)の辺長" + Fmt.fmt(lengthMm_3D, DECIMAL_PLACE_3) + "mm";
					}
				}

				checkInfoMeasureList.addInfo((i + 1), str, polyline3d, pointC, polyline3d);

			}
		}

		return anaForm;
	}

	// ========== ドローン飛行経路のファイル出力 ==========

	/**
	 *  ドローン飛行経路ポリラインを保存する
	 *	緯度経度のCSVファイル
	 */
	void processSavePolylineCsvBl() {

		// Every export needs a completed display run, because polyline3d_last is cleared at the
		// start of each run.
		if (polyline3d_last == null) {
			appMediator.showWarningDialog("飛行経路のポリラインが表示されていません");
			return;
		}

		JTextField textFile = new JTextField();
		DialogSave.selectSaveCsv(true, textFile, 0, appMediator.getLandFrame());

		String str = textFile.getText();

		// An empty path is treated as a cancelled file dialog; unlike the SHP and KML saves, no
		// extension is appended here.
		if (str == null || str.length() == 0) {
			return;
		}

		File file = new File(str);

		int size = polyline3d_last.size();
		double[] x_value = polyline3d_last.getX();
		double[] y_value = polyline3d_last.getY();
		double[] z_value = polyline3d_last.getZ();

		// 座標系の番号

		int jpsPlane = droneFlightPlan1Panel.getCoordSystemNumber();

		LandReport landReport = appMediator.getLandReport();

		try {

			FileOutputStream stream = new FileOutputStream(file);
			BufferedOutputStream bufferStream = new BufferedOutputStream(stream);
			PrintStream printStream = new PrintStream(bufferStream);

			// タイトル行

			str = "緯度,経度,高度";
			printStream.println(str);

			for (int ii = 0; ii < size; ii++) {

				// 計算できたか
				if (!BL2XY.calcBL(x_value[ii], y_value[ii], jpsPlane)) {

					str = "XY座標から緯度経度が計算できません";
					landReport.report(Reportable.WARNING, str);

					String string = "DroneFlightPlan1Process::processSavePolylineCsvBl cannot get x y for ii=" + ii;
					ErrorLog.println(string);

					break;
				}

				double b = BL2XY.radianB;
				double l = BL2XY.radianL;

				// The radian results are written in degrees with 13 decimals, and the altitude is
				// the stored Z with 3 decimals.
				double degB = Math.toDegrees(b);
				double degL = Math.toDegrees(l);


				String str2 = "";
				str2 += Fmt.fmt(degB, 13);
				str2 += ",";
				str2 += Fmt.fmt(degL, 13);
				str2 += ",";
				str2 += Fmt.fmt(z_value[ii], 3);

				printStream.println(str2);
			}

			// Closing the PrintStream flushes the buffer and closes the file streams underneath
			// it.
			printStream.close();
			landReport.reportSave(file, "頂点数=" + Fmt.insertComma(size));

			appMediator.showReportLastRow();

		} catch (FileNotFoundException e) {

			// FileNotFoundException is a subclass of IOException, so it has to be caught first to
			// get its own message.
			str = file.getAbsolutePath() + "を保存のため開くことができません";
			landReport.report(Reportable.WARNING, str);

		} catch (IOException e) {

			str = file.getAbsolutePath() + "保存でエラーが発生しました";
			landReport.report(Reportable.WARNING, str);
		}
	}

	void processSavePolylineShpBl() {

		if (polyline3d_last == null) {
			appMediator.showWarningDialog("飛行経路のポリラインが表示されていません");
			return;
		}

		JTextField textFile = new JTextField();
		DialogSave.selectSaveShp(true, textFile, 0, appMediator.getLandFrame());

		String str = textFile.getText();

		if (str == null || str.length() == 0) {
			return;
		}

		// .shp is appended unless the chosen name already ends in it.
		boolean sameExtension = StringUtil.isSameExtension(str, "shp");
		if (!sameExtension) {
			str = str + ".shp";
		}

		File file = new File(str);


		// 座標系の番号
		int jpsPlane = droneFlightPlan1Panel.getCoordSystemNumber();

		Polyline3d[] polyline3dArray = new Polyline3d[1];
		polyline3dArray[0] = (Polyline3d)polyline3d_last.clone();
		// The conversion to latitude and longitude is done on a clone, so polyline3d_last stays in
		// plane coordinates for later exports.
		polyline3dArray[0].transformToBL(jpsPlane);


		// ポリラインを経緯度(BL)で出力する
		boolean modeBL = true;

		// 出力順序
		int modeOutputOrder = 0;

		LandReport landReport = appMediator.getLandReport();

		SHPWriteUtil.writeShpPolyline(
				file, polyline3dArray, modeBL, modeOutputOrder, landReport, false);

		appMediator.showReportLastRow();
	}

	// ========== ドローン飛行経路のファイル出力 ==========

	/**
	 *  ドローン飛行経路ポリライン、または四角錐をＫＭＬファイルに保存する
	 *
	 * @param modePolyline ポリラインを出力するとき、true 四角錐を出力するとき、false
	 */
	void processSavePolylineKmlBl(boolean modePolyline) {

		if (polyline3d_last == null) {
			appMediator.showWarningDialog("飛行経路のポリラインが表示されていません");
			return;
		}

		JTextField textFile = new JTextField();
		DialogSave.selectSaveKml(true, textFile, appMediator.getLandFrame());

		String str = textFile.getText();

		if (str == null || str.length() == 0) {
			return;
		}

		// Both .kml and .kmz are accepted; any other name gets .kml appended.
		boolean sameExtension = StringUtil.isSameExtension(str, "kml") || StringUtil.isSameExtension(str, "kmz");
		if (!sameExtension) {
			str = str + ".kml";
		}

		File file = new File(str);


		// 座標系の番号
		int jpsPlane = droneFlightPlan1Panel.getCoordSystemNumber();

		LandReport landReport = appMediator.getLandReport();

		if (modePolyline) { // ポリラインのとき

			// In polyline mode the course is passed as a clone and converted using the chosen
			// coordinate system.
			KMLSaveUtil.saveKmlFile("COURSE",
					(Polyline3d)polyline3d_last.clone(), jpsPlane, file, landReport);

		} else { // 四角錐のとき

			// In pyramid mode nothing is written when no pyramid was stored, although the report's
			// last row is still shown.
			if (triPoint_pyramid != null) {

				Kml kml = new Kml();
				Folder documentFolder = kml.createAndSetFolder();

				Color color_line = Color.BLUE;
				Color color_fill = Color.CYAN;

				KMLSaveUtil.addPlacemarkPolygonToFolder("pyramid",
						triPoint_pyramid, true, jpsPlane,
						false, color_line, color_fill, TRANSPARENCY,
						documentFolder);

				// The file name's extension decides between a zipped KMZ and a plain KML.
				boolean sameExtension2 = StringUtil.isSameExtension(file.getName(), "kmz");

				// 作成したＫＭＬファイルを書き出す
				try {

					if (sameExtension2) {

						kml.marshalAsKmz(file.getAbsolutePath());

					} else {

						kml.marshal(file);
					}

					landReport.reportSave(file);

				} catch (Exception e) {
					// A write failure is only printed to the error stream and does not reach the
					// land report.
					e.printStackTrace();
				}

			}
		}

		appMediator.showReportLastRow();
	}

	/**
	 *  四角錐が描く、撮影範囲の境界をＫＭＬファイルに出力する
	 */
	void processSaveBoundaryKmlBl() {

		// Boundary export needs photos from a completed display run.
		if (dataSetPhoto_last == null) {
			appMediator.showWarningDialog("撮影範囲のポリゴン（ポリライン）が表示されていません");
			return;
		}

		ArrayList<Polyline2d> arrayListPolyline2d = new ArrayList<Polyline2d>();

		for (int i = 0; i < dataSetPhoto_last.length; i++) {

			Polyline3d[] polyline3d = dataSetPhoto_last[i].getPolyline3dBoundar();
			// Photos without boundaries, such as those from runs with the intersection display
			// off, are skipped.
			if (polyline3d == null) {
				continue;
			}

			for (int j = 0; j < polyline3d.length; j++) {
				arrayListPolyline2d.add(polyline3d[j].createPolyline2d());
			}
		}

		// This check comes before the file dialog, so the user is not asked for a path when there
		// is nothing to write.
		if (arrayListPolyline2d.isEmpty()) {
			appMediator.showWarningDialog("撮影範囲のポリゴン（ポリライン）がありません");
			return;
		}

		Polyline2d[] polylineArray2d = Polyline2dUtil.systemArraycopy(arrayListPolyline2d);

		JTextField textFile = new JTextField();
		DialogSave.selectSaveKml(true, textFile, appMediator.getLandFrame());

		String str = textFile.getText();

		if (str == null || str.length() == 0) {
			return;
		}

		boolean sameExtension = StringUtil.isSameExtension(str, "kml") || StringUtil.isSameExtension(str, "kmz");
		if (!sameExtension) {
			str = str + ".kml";
		}

		File file = new File(str);


		// 座標系の番号
		int jpsPlane = droneFlightPlan1Panel.getCoordSystemNumber();

		LandReport landReport = appMediator.getLandReport();

		// The boundaries are written as 2D polylines, so their heights are not included.
		KMLSaveUtil.saveKmlFile("Boundary", polylineArray2d, jpsPlane, file, landReport);

		appMediator.showReportLastRow();
	}


	/**
	 * 航空写真１枚の撮影時のデータセット
	 *
	 */
	private class DataSetPhoto {

		/** 区間番号 1から */
		int segmentNumber;

		/** 区間内の地点番号 1から */
		int pointNumber;

		/** 撮影の上下左右４辺と地形TINの交線ポリラインの配列 */
		private Polyline3d[] polyline3dBoundary = null;


		/**
		 * コンストラクタ
		 */
		DataSetPhoto() {

		}

		/**
		 * 撮影の上下左右４辺の地形交線ポリラインの配列を設定する
		 * @param polyline3dBoundaryArray 撮影の上下左右４辺の地形交線ポリラインの配列
		 */
		void setPolyline3dBoundary(Polyline3d[] polyline3dBoundaryArray) {
			// The array reference is stored as given, and processDisplay3 adds clones of its
			// elements to the measure list.
			this.polyline3dBoundary = polyline3dBoundaryArray;
		}

		/**
		 * 撮影の上下左右４辺の地形交線ポリラインの配列を取得する
		 * @return 撮影の上下左右４辺の地形交線ポリラインの配列
		 */
		Polyline3d[] getPolyline3dBoundar() {
			// Returns null when no boundary was set, which processSaveBoundaryKmlBl checks for.
			return polyline3dBoundary;
		}


	}

}
