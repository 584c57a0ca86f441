/*
 * Holds the current terrain cross section in static fields and turns it into profile form for the
 * vertical operate panel and for saving. setAppMediator must run before the panel getter or any
 * save method. setCrossSectionByMarkPoint stores the line and the sampled data, and createProfile
 * projects each world point onto the line as (distance along the line, elevation). The save
 * methods all reuse the stored data: a profile DXF, a SIMA file with coordinates and vertical
 * sections, and a 3D DXF of the line and sections. The file choosers are created lazily and kept,
 * and one DXF chooser is shared by both DXF saves.
 */
package ixdefen.main.cross;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.sim.SIMFileFilter;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 断面図の調停者。マーク点とピック点の間で取得した地形の断面を持ち、
 * 断面図操作パネルに描かせ、DXF・SIMA・取得線のファイルに保存する。
 */
public class CrossMediator {

	/** 座標の出力桁数 */
	private static final int DECIMAL_PLACE = 3;

	/** 標高がないことを示す値以下 */
	private static final double NO_ELEVATION = -999.0;

	/** DXFのレイヤ */
	private static final String LAYER_SECTION = "SECTION";
	private static final String LAYER_AROUND = "AROUND";
	private static final String LAYER_LINE = "LINE";

	/** アプリケーション調停者 */
	private static AppMediator appMediator;

	/** 縦断の断面図操作パネル */
	private static CrossOperatePanel crossOperatePanelVertical;

	/** 取得線の始点(マーク点)と終点(ピック点) */
	private static Point3d point3dStart;
	private static Point3d point3dEnd;

	/** 地形の断面線(ワールド座標) */
	private static Polyline3d[] sectionPolyline3d;

	/** 取得線の近くの点(ワールド座標) */
	private static Point3d[] aroundPoint3d;

	/** 保存ファイルの選択 */
	private static JFileChooser fileChooserDxf;
	private static JFileChooser fileChooserSim;

	/**
	 * Static members only; no instances are created.
	 */
	private CrossMediator() {
	}

	/**
	 * アプリケーション調停者を設定する。パネルを取得する前に呼ぶ
	 */
	public static void setAppMediator(AppMediator appMediatorIn) {
		appMediator = appMediatorIn;
	}

	/**
	 * 縦断の断面図操作パネル (最初の呼出しで作る)
	 */
	public static CrossOperatePanel getCrossOperatePanelVertical() {
		if (crossOperatePanelVertical == null) {
			// Created on the first call with whatever appMediator is set at that moment.
			crossOperatePanelVertical = new CrossOperatePanel(true, appMediator);
			crossOperatePanelVertical.initialize();
		}
		return crossOperatePanelVertical;
	}

	/**
	 * 断面図の背景色
	 */
	public static void setBackground(Color color) {
		// Before the panel exists there is nothing to recolor.
		if (crossOperatePanelVertical == null) {
			return;
		}
		CrossSectionPanel panel = crossOperatePanelVertical.getCrossSectionPanel();
		panel.setBackground(color);
		panel.repaint();
	}

	/**
	 * 近くの点とする取得線からの距離(メートル)。使わないときは0
	 */
	public static double getSurroundPointVertical() {
		if (crossOperatePanelVertical == null) {
			return 0.0;
		}
		return crossOperatePanelVertical.getSurroundPoint();
	}

	/**
	 * マーク点とピック点の間の断面を設定して表示する
	 * @param point3d0 マーク点(取得線の始点)
	 * @param point3d1 ピック点(取得線の終点)
	 * @param plotArray 地形の断面線 null 可
	 * @param aroundPoints 取得線の近くの点 null 可
	 */
	public static void setCrossSectionByMarkPoint(Point3d point3d0, Point3d point3d1,
			Polyline3d[] plotArray, Point3d[] aroundPoints) {
		// The points are copied, so later changes to the caller's points do not move the line; the
		// arrays are stored as given.
		point3dStart = new Point3d(point3d0);
		point3dEnd = new Point3d(point3d1);
		sectionPolyline3d = plotArray;
		aroundPoint3d = aroundPoints;
		// The data is stored even when there is no panel yet, so saving can still use it.
		if (crossOperatePanelVertical == null) {
			return;
		}
		// A distance of 0 shows the profile without approximation; the saves pass the panel's
		// approximation distance.
		crossOperatePanelVertical.getCrossSectionPanel().setSection(createSectionPolyline2d(0.0),
				createProfile(point3dStart, point3dEnd, aroundPoint3d));
	}

	/**
	 * 断面線を (距離, 標高) にする
	 * @param approxDistance 近似する距離(メートル) 0以下なら近似しない
	 * @return 断面線、断面がない場合null
	 */
	private static Polyline2d[] createSectionPolyline2d(double approxDistance) {
		if (sectionPolyline3d == null || sectionPolyline3d.length == 0) {
			return null;
		}
		Polyline2d[] polyline2d = new Polyline2d[sectionPolyline3d.length];
		for (int i = 0; i < sectionPolyline3d.length; i++) {
			polyline2d[i] = createProfile(point3dStart, point3dEnd, sectionPolyline3d[i]);
			if (approxDistance > 0.0) {
				// approximate2D is applied to the profile object itself; only the saved output
				// uses it.
				polyline2d[i].approximate2D(approxDistance);
			}
		}
		return polyline2d;
	}

	/**
	 * 点を取得線に投影した (始点からの距離, 標高) の並び
	 * 距離は取得線の向きに測り、始点より手前は負になる
	 * @param point3d0 取得線の始点
	 * @param point3d1 取得線の終点
	 * @param polyline3d 点の並び
	 * @return (距離, 標高)
	 */
	static Polyline2d createProfile(Point3d point3d0, Point3d point3d1, Polyline3d polyline3d) {
		Polyline2d polyline2d = new Polyline2d(polyline3d.size());
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		for (int i = 0; i < polyline3d.size(); i++) {
			// The x of the result is the distance along the line and the y is the elevation.
			polyline2d.add(getDistance(point3d0, point3d1, x[i], y[i]), z[i]);
		}
		return polyline2d;
	}

	/**
	 * 標高のある点だけを取得線に投影した (始点からの距離, 標高)
	 * @return (距離, 標高)、点がない場合null
	 */
	static Polyline2d createProfile(Point3d point3d0, Point3d point3d1, Point3d[] point3d) {
		if (point3d == null || point3d.length == 0) {
			return null;
		}
		Polyline2d polyline2d = new Polyline2d(point3d.length);
		for (int i = 0; i < point3d.length; i++) {
			// Points at or below -999 count as having no elevation and are left out.
			if (point3d[i].z > NO_ELEVATION) {
				polyline2d.add(getDistance(point3d0, point3d1, point3d[i].x, point3d[i].y), point3d[i].z);
			}
		}
		return polyline2d.size() > 0 ? polyline2d : null;
	}

	/**
	 * 点(x, y)を取得線に投影したときの始点からの水平距離
	 */
	private static double getDistance(Point3d point3d0, Point3d point3d1, double x, double y) {
		double dx = point3d1.x - point3d0.x;
		double dy = point3d1.y - point3d0.y;
		double length = Math.sqrt(dx * dx + dy * dy);
		if (length == 0.0) {
			return 0.0;
		}
		// The dot product with the line direction, divided by its length. Example: start (0,0),
		// end (10,0): point (3,4) gives 3, and point (-2,5) gives -2. A zero-length line gives 0
		// for every point.
		return ((x - point3d0.x) * dx + (y - point3d0.y) * dy) / length;
	}

	/**
	 * 保存する断面があるか。ない場合は警告する
	 */
	private static boolean hasSection(String menuName) {
		if (sectionPolyline3d == null || sectionPolyline3d.length == 0) {
			appMediator.showWarningDialog(menuName, "保存する断面がありません");
			return false;
		}
		return true;
	}

	/**
	 * 保存するファイルを選ぶ
	 * @return ファイル、キャンセルはnull
	 */
	private static File selectSaveFile(JFileChooser fileChooser, String menuName, String extension) {
		// The chooser is reused, so the title is set on every call; a cancel or no selection
		// returns null.
		fileChooser.setDialogTitle(menuName);
		if (fileChooser.showSaveDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = fileChooser.getSelectedFile();
		if (file == null) {
			return null;
		}
		// The chosen path is passed through StringUtil.appendExtension with the given extension.
		return new File(StringUtil.appendExtension(file.getAbsolutePath(), extension, false));
	}

	/**
	 * 断面図 (距離, 標高) をDXFファイルに保存する
	 */
	public static void saveDxfFile(String menuName) {
		if (!hasSection(menuName)) {
			return;
		}
		// Created only on first use and shared with savePositionFile, so both DXF saves start in
		// the same directory.
		if (fileChooserDxf == null) {
			fileChooserDxf = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooserDxf);
			appMediator.updateCurrentDirectory(fileChooserDxf, 4);
			fileChooserDxf.setFileFilter(new DXFFileFilter(12));
		}
		File file = selectSaveFile(fileChooserDxf, menuName, "dxf");
		if (file == null) {
			return;
		}
		DXFData dxfData = new DXFData(null, file.getName(), file.getAbsolutePath());
		dxfData.addLayer(LAYER_SECTION, 1, 0);
		dxfData.addLayer(LAYER_AROUND, 3, 0);
		Polyline2d[] polyline2d = createSectionPolyline2d(crossOperatePanelVertical.getApproxDistance());
		for (int i = 0; i < polyline2d.length; i++) {
			dxfData.addPolyline(polyline2d[i], LAYER_SECTION);
		}
		Polyline2d around = createProfile(point3dStart, point3dEnd, aroundPoint3d);
		if (around != null) {
			for (int i = 0; i < around.size(); i++) {
				// The points nearby are written as DXF points at (distance, elevation, 0) on their
				// own layer.
				dxfData.addPoint(around.getX()[i], around.getY()[i], 0.0, LAYER_AROUND, 3);
			}
		}
		LandReport landReport = appMediator.getLandReport();
		// The report line and the directory update happen only when writing succeeds.
		if (dxfData.writeToFile(file.getAbsolutePath(), null, !AppOpt.isLicenseOK(), landReport)) {
			landReport.reportSave(file, menuName + " 断面線の数=" + polyline2d.length);
			appMediator.setDirectory(file, 4, "dxf");
		}
	}

	/**
	 * 断面をSIMA(座標と縦断)ファイルに保存する。断面線ごとに1路線
	 */
	public static void saveSimFile(String menuName) {
		if (!hasSection(menuName)) {
			return;
		}
		if (fileChooserSim == null) {
			fileChooserSim = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooserSim);
			appMediator.updateCurrentDirectory(fileChooserSim, 4);
			fileChooserSim.setFileFilter(new SIMFileFilter());
		}
		File file = selectSaveFile(fileChooserSim, menuName, "sim");
		if (file == null) {
			return;
		}
		LandReport landReport = appMediator.getLandReport();
		Polyline2d[] polyline2d = createSectionPolyline2d(crossOperatePanelVertical.getApproxDistance());
		try {
			// An unopenable file ends in the warning below; the report and the directory update
			// run only after the stream is closed.
			PrintStream printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)));
			writeSim(polyline2d, printStream);
			printStream.close();
			landReport.reportSave(file, menuName + " 路線の数=" + polyline2d.length);
			appMediator.setDirectory(file, 4, "sim");
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, "ファイル[" + file.getAbsolutePath() + "]は別プロセスが使用していて保存できません");
		}
	}

	/**
	 * SIMAの座標(断面線の頂点)と縦断(距離, 標高)を書く
	 * @param polyline2d 断面線ごとの (距離, 標高)
	 */
	private static void writeSim(Polyline2d[] polyline2d, PrintStream printStream) {
		SIMWriteUtil.writeHeader(SIMWriteUtil.SIM_FILE_VERSION_2, null, printStream);
		// Counts all vertices first so the coordinate arrays can be sized in one pass.
		int count = 0;
		for (int i = 0; i < sectionPolyline3d.length; i++) {
			count += sectionPolyline3d[i].size();
		}
		int[] index = new int[count];
		String[] name = new String[count];
		double[] x = new double[count];
		double[] y = new double[count];
		double[] z = new double[count];
		int n = 0;
		for (int i = 0; i < sectionPolyline3d.length; i++) {
			for (int j = 0; j < sectionPolyline3d[i].size(); j++) {
				// Point numbers run from 1 across all lines. Names are line_vertex, so the third
				// vertex of the second line is "2_3".
				index[n] = n + 1;
				name[n] = (i + 1) + "_" + (j + 1);
				// The coordinates are the raw world vertices; only the vertical sections below use
				// the approximated profiles.
				x[n] = sectionPolyline3d[i].getX()[j];
				y[n] = sectionPolyline3d[i].getY()[j];
				z[n] = sectionPolyline3d[i].getZ()[j];
				n++;
			}
		}
		SIMWriteUtil.writeCoord(index, name, x, y, z, DECIMAL_PLACE, printStream);
		for (int i = 0; i < polyline2d.length; i++) {
			// Each section line becomes one route, numbered from 1 in array order.
			SIMWriteUtil.writeVerticalSection(i + 1, "断面" + (i + 1), polyline2d[i], DECIMAL_PLACE,
					null, null, printStream);
		}
	}

	/**
	 * 取得線と地形の断面線をワールド座標の3次元DXFファイルに保存する
	 */
	public static void savePositionFile(String menuName) {
		if (!hasSection(menuName)) {
			return;
		}
		if (fileChooserDxf == null) {
			fileChooserDxf = new JFileChooser();
			SwingUtil.increaseFileChooserHeight(fileChooserDxf);
			appMediator.updateCurrentDirectory(fileChooserDxf, 4);
			fileChooserDxf.setFileFilter(new DXFFileFilter(12));
		}
		File file = selectSaveFile(fileChooserDxf, menuName, "dxf");
		if (file == null) {
			return;
		}
		Rect3d rect3d = new Rect3d();
		// rect3d is given to DXFData here and is grown below as the line and each section are
		// added.
		DXFData dxfData = new DXFData(rect3d, file.getName(), file.getAbsolutePath());
		dxfData.addLayer(LAYER_LINE, 2, 0);
		dxfData.addLayer(LAYER_SECTION, 1, 0);
		// The acquisition line from the mark point to the pick point, with their elevations.
		Polyline3d line = new Polyline3d(2);
		line.add(point3dStart.x, point3dStart.y, point3dStart.z);
		line.add(point3dEnd.x, point3dEnd.y, point3dEnd.z);
		dxfData.addPolyline(line, LAYER_LINE, 2);
		rect3d.expand(line);
		for (int i = 0; i < sectionPolyline3d.length; i++) {
			dxfData.addPolyline(sectionPolyline3d[i], LAYER_SECTION, 1);
			rect3d.expand(sectionPolyline3d[i]);
		}
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(file.getAbsolutePath(), null, !AppOpt.isLicenseOK(), landReport)) {
			landReport.reportSave(file, menuName + " 断面線の数=" + sectionPolyline3d.length);
			appMediator.setDirectory(file, 4, "dxf");
		}
	}
}
