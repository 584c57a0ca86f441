/*
 * Holds one dam's section settings: scalar parameters set one by one, a four-entry vertical post
 * array, and cross posts and cross widths kept sorted by code. It also holds the map elements for
 * the stream line, the crown line and the reference point. The geometry getters read those live
 * map elements, so coordinates reflect edits made on the map rather than the values at load time.
 * saveToFile writes everything back as CSV rows, and a reader must follow their tags and their
 * order.
 */
package ixdefen.main.section;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;

import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFSymbol;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * 堰堤縦横断情報。堰堤の諸元、縦断と横断のポスト、流心線(STREAM)と天端の線(CROWN)を持つ。
 * 読み込みは SectionReadAction、保存は saveToFile で同じCSVの形式にする。
 */
public class SectionData {

	/** 保存する座標・数値の小数点以下桁数 */
	private static final int DECIMAL_PLACE = 3;

	/**
	 * title and subTitle are fixed at construction and go to the NAME row. A null value is written
	 * as an empty field.
	 */
	private final String title;
	private final String subTitle;
	private String fileName;

	/** 推定縦断線の作り方 0:ポスト1と2を結ぶ 1:ポスト0-1とポスト2-3の線を延ばして交わらせる */
	private int verticalMethod;
	/** 堰堤の天端の厚さ(メートル) */
	private double damThickness;
	/** 堰堤高(メートル) */
	private double damHeight;
	/** 現況勾配 (1/n の n)。0は未設定 */
	private double presentSlope;
	/** 計画高水位の堆砂高からの高さ(メートル) */
	private double waterHeight;
	/** 堆砂範囲線の計算幅(メートル) */
	private double extentWidth;
	/** 計画余裕高の計画高水位からの高さ(メートル) */
	private double affordHeight;

	/** 横断の間隔(メートル) */
	private int crossPitch;
	/** 横断の既定の片側の幅(メートル) */
	private double defaultWidth;
	/** 推定横断線の作り方 0:直線 1:放物線 */
	private int crossMethod;
	/** 流路の幅(メートル) */
	private double streamWidth;
	/** 推定横断線を左右対称にするか */
	private boolean crossSymmetry;
	/** 放物線形状による横断座標間隔(メートル) */
	private double parabolaPitch;
	/** 初期横断座標間隔(メートル) */
	private int firstPitch;
	/** 堰堤より下流の横断の数 */
	private int downCount;

	/** 代表点(堰堤の中心、標高は天端) */
	private NIFSymbol flowPoint;
	/** 縦断のポスト 0:左 1:天端側 2:河床側 3:右 (堰堤からの縦断の距離) */
	private double[] verticalPost = new double[4];
	/** 横断 (横断番号の順) */
	private final ArrayList crossPostList = new ArrayList();
	/** 横断の幅 */
	private final ArrayList crossWidthList = new ArrayList();
	/** 流心線 (堰堤から上流へ) */
	private NIFPolyline streamPolyline;
	/** 堰堤の天端の線 (下流に向かう境界) */
	private NIFPolyline flowPolygon;
	/** 線を近似する距離(メートル)。0は近似しない */
	private double approxDistance;

	/**
	 * @param title 名前
	 * @param subTitle 副題
	 */
	public SectionData(String title, String subTitle) {
		this.title = title;
		this.subTitle = subTitle;
	}

	String getTitle() {
		return title;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setVerticalMethod(int verticalMethod) {
		this.verticalMethod = verticalMethod;
	}

	int getVerticalMethod() {
		return verticalMethod;
	}

	public void setDamThickness(double damThickness) {
		this.damThickness = damThickness;
	}

	public void setDamHeight(double damHeight) {
		this.damHeight = damHeight;
	}

	public void setPresentSlope(double presentSlope) {
		this.presentSlope = presentSlope;
	}

	public double getPresentSlope() {
		return presentSlope;
	}

	public void setWaterHeight(double waterHeight) {
		this.waterHeight = waterHeight;
	}

	double getWaterHeight() {
		return waterHeight;
	}

	public void setExtentWidth(double extentWidth) {
		this.extentWidth = extentWidth;
	}

	public double getExtentWidth() {
		return extentWidth;
	}

	public void setAffordHeight(double affordHeight) {
		this.affordHeight = affordHeight;
	}

	double getAffordHeight() {
		return affordHeight;
	}

	public void setCrossPitch(int crossPitch) {
		this.crossPitch = crossPitch;
	}

	public void setDefaultWidth(double defaultWidth) {
		this.defaultWidth = defaultWidth;
	}

	double getDefaultWidth() {
		return defaultWidth;
	}

	public void setCrossMethod(int crossMethod) {
		this.crossMethod = crossMethod;
	}

	int getCrossMethod() {
		return crossMethod;
	}

	public void setStreamWidth(double streamWidth) {
		this.streamWidth = streamWidth;
	}

	double getStreamWidth() {
		return streamWidth;
	}

	public void setCrossSymmetry(boolean crossSymmetry) {
		this.crossSymmetry = crossSymmetry;
	}

	boolean isCrossSymmetry() {
		return crossSymmetry;
	}

	public void setParabolaPitch(double parabolaPitch) {
		this.parabolaPitch = parabolaPitch;
	}

	double getParabolaPitch() {
		return parabolaPitch;
	}

	public void setFirstPitch(int firstPitch) {
		this.firstPitch = firstPitch;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	/**
	 * 代表点のシンボル(地図で編集される)
	 */
	public void setFlowPoint(NIFSymbol flowPoint) {
		this.flowPoint = flowPoint;
	}

	/**
	 * 代表点の今の座標
	 */
	public Point3d getFlowPoint() {
		// Builds a new Point3d on each call from the symbol's current coordinates, so a point
		// moved on the map shows up here. setFlowPoint must have been called first, or the
		// dereference fails.
		return new Point3d(flowPoint.getCoordX(), flowPoint.getCoordY(), flowPoint.getCoordZ());
	}

	public void setVerticalPost(double[] verticalPost) {
		// The array is stored, not copied. SectionMediator.changeVerticalPost writes into the
		// array returned by getVerticalPost, so the caller and this object share it.
		this.verticalPost = verticalPost;
	}

	public double[] getVerticalPost() {
		return verticalPost;
	}

	/**
	 * 横断を加える。横断番号の順に並べる
	 * @param code 横断番号(堰堤からの縦断の距離)
	 * @param crossPost 横断の値(4個)
	 * @return 加えた横断
	 */
	public SectionCrossPost addCrossPost(int code, double[] crossPost) {
		SectionCrossPost sectionCrossPost = new SectionCrossPost(code, crossPost);
		crossPostList.add(sectionCrossPost);
		// The whole list is re-sorted after every add, so it always stays in code order. Duplicate
		// codes are both kept, and Collections.sort is stable, so they stay in the order they were
		// added.
		Collections.sort(crossPostList);
		return sectionCrossPost;
	}

	/**
	 * 横断番号の順の横断
	 */
	SectionCrossPost[] getCrossPostArray() {
		// Returns a new array in code order, but the elements are shared. Setting posts on an
		// element therefore changes what saveToFile writes.
		return (SectionCrossPost[]) crossPostList.toArray(new SectionCrossPost[crossPostList.size()]);
	}

	/**
	 * 横断の幅を加える
	 * @param code 横断番号
	 * @param outward 左の幅
	 * @param inward 右の幅
	 */
	public void addCrossWidth(int code, double outward, double inward) {
		crossWidthList.add(new SectionCrossWidth(code, outward, inward));
		// Re-sorted after each add. WIDTH rows are written in this list's order.
		Collections.sort(crossWidthList);
	}

	/**
	 * 横断番号の横断の幅。なければ null
	 */
	SectionCrossWidth getCrossWidth(int code) {
		// Linear scan of the sorted list. When two entries share a distance, the first one is
		// returned.
		for (int i = 0; i < crossWidthList.size(); i++) {
			SectionCrossWidth crossWidth = (SectionCrossWidth) crossWidthList.get(i);
			if (crossWidth.getDistance() == code) {
				return crossWidth;
			}
		}
		return null;
	}

	public void setStreamPolyline(NIFPolyline streamPolyline) {
		this.streamPolyline = streamPolyline;
	}

	/**
	 * 流心線の今の形状
	 */
	Polyline3d getStreamPolyline() {
		// Converts the map element on every call, so the shape follows edits. streamPolyline must
		// have been set first.
		return streamPolyline.createPolyline3d();
	}

	/**
	 * 流心線のNIFの要素
	 */
	NIFPolyline getStreamNifPolyline() {
		return streamPolyline;
	}

	public void setFlowPolygon(NIFPolyline flowPolygon) {
		this.flowPolygon = flowPolygon;
	}

	/**
	 * 堰堤の天端の線の今の形状
	 */
	public Polyline3d getFlowPolygon() {
		return flowPolygon.createPolyline3d();
	}

	/**
	 * 堰堤の天端の線のNIFの要素
	 */
	NIFPolyline getFlowNifPolygon() {
		return flowPolygon;
	}

	public void setApproxDistance(double approxDistance) {
		this.approxDistance = approxDistance;
	}

	double getApproxDistance() {
		return approxDistance;
	}

	/**
	 * SectionReadAction が読む形式のCSVで保存する。座標は地図で編集された今の値
	 */
	public void saveToFile(PrintStream ps) {
		// Row order matters because tags repeat. The first VERTICAL row holds the method and dam
		// parameters, and the second holds the four vertical posts. Likewise, the first CROSS row
		// holds the cross settings, and later CROSS rows hold one cross post each.
		ps.println("SECTION,0");
		ps.println("NAME," + text(title) + "," + text(subTitle));
		// Doubles go through fmt with DECIMAL_PLACE digits. Integer settings such as
		// verticalMethod, crossPitch, firstPitch and downCount are written as plain numbers, and
		// crossSymmetry is written as 1 or 0.
		ps.println("VERTICAL," + verticalMethod + "," + fmt(damThickness) + "," + fmt(damHeight) + ","
				+ fmt(presentSlope) + "," + fmt(waterHeight) + "," + fmt(extentWidth) + "," + fmt(affordHeight));
		ps.println("CROSS," + crossPitch + "," + fmt(defaultWidth) + "," + crossMethod + "," + fmt(streamWidth) + ","
				+ (crossSymmetry ? 1 : 0) + "," + fmt(parabolaPitch) + "," + firstPitch + "," + downCount);
		// 座標の列は Y, X, Z の順
		ps.println("REFER," + fmt(flowPoint.getCoordY()) + "," + fmt(flowPoint.getCoordX()) + ","
				+ fmt(flowPoint.getCoordZ()));
		ps.println("VERTICAL," + fmt(verticalPost[0]) + "," + fmt(verticalPost[1]) + "," + fmt(verticalPost[2]) + ","
				+ fmt(verticalPost[3]));
		for (int i = 0; i < crossPostList.size(); i++) {
			SectionCrossPost cross = (SectionCrossPost) crossPostList.get(i);
			double[] post = cross.getCrossPost();
			// Each row holds the code and every cross value. The four post positions are added
			// only when getCrossPostW is non-null, so with four cross values a row carries either
			// 5 or 9 numbers after the tag.
			StringBuilder sb = new StringBuilder("CROSS," + cross.getCode());
			for (int j = 0; j < post.length; j++) {
				sb.append(",").append(fmt(post[j]));
			}
			double[] postW = cross.getCrossPostW();
			if (postW != null) {
				for (int j = 0; j < postW.length; j++) {
					sb.append(",").append(fmt(postW[j]));
				}
			}
			ps.println(sb.toString());
		}
		for (int i = 0; i < crossWidthList.size(); i++) {
			SectionCrossWidth crossWidth = (SectionCrossWidth) crossWidthList.get(i);
			ps.println("WIDTH," + crossWidth.getDistance() + "," + fmt(crossWidth.getWidth(true)) + ","
					+ fmt(crossWidth.getWidth(false)));
		}
		// A STREAM or CROWN block is omitted when its element is null, so a saved file may lack
		// it. APPROX is always the last row.
		savePolyline("STREAM", streamPolyline, ps);
		savePolyline("CROWN", flowPolygon, ps);
		ps.println("APPROX," + fmt(approxDistance));
	}

	private static void savePolyline(String head, NIFPolyline polyline, PrintStream ps) {
		if (polyline == null) {
			return;
		}
		int count = polyline.getCount();
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();
		// A block starts with the tag and the point count, followed by one row per point. For
		// example, a 3-point stream gives "STREAM,3" and then three STREAM rows in Y, X, Z order.
		ps.println(head + "," + count);
		for (int i = 0; i < count; i++) {
			ps.println(head + "," + fmt(y[i]) + "," + fmt(x[i]) + "," + fmt(z[i]));
		}
	}

	private static String fmt(double value) {
		return Fmt.fmt(value, DECIMAL_PLACE);
	}

	private static String text(String string) {
		// Maps null to an empty field, so the NAME row always has both fields.
		return string == null ? "" : string;
	}
}
