/*
 * Collects the features read from one SLM set into typed lists, growing a Rect3d bounding box as
 * each item is added. After reading, processAfterRead drops features far from the box centre and
 * rebuilds the box from what remains. The points and the fully elevated polylines are then handed
 * to PointProcessable and PolylineProcessable processors. Lines projected onto the TIN are kept
 * apart through addPolylineOnTin until clear1dData empties them. The array getters copy the lists
 * out and return null instead of an empty array.
 */
package ixdefen.file.slm;

import java.util.ArrayList;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect3d;

import org.jogamp.vecmath.Point3d;

/**
 * 数値地図25000(空間データ基盤)の1セット(.slmと同名の.slp/.sal群)のデータ
 */
public class SLMData {

	/** ファイル名 */
	private String fileName;

	/** 標高点・メッシュ点 */
	private ArrayList pointList = new ArrayList(10000);
	/** 地名 */
	private ArrayList placeNameList = new ArrayList(1000);
	/** 公共施設 */
	private ArrayList publicFacilityList = new ArrayList(1000);
	/** 行政界 */
	private ArrayList administrationList = new ArrayList(100);
	/** 海岸線 */
	private ArrayList coastlineList = new ArrayList(100);
	/** 河川・湖などの線 */
	private ArrayList polyline2dList = new ArrayList(1000);
	/** 道路中心線 */
	private ArrayList roadList = new ArrayList(1000);
	/** 河川中心線 */
	private ArrayList riverList = new ArrayList(1000);
	/** TINに投影した線 */
	private ArrayList polyline1dList = new ArrayList(1000);

	/** 範囲 */
	private Rect3d boundingBox = new Rect3d();

	public SLMData(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public Rect3d getBoundingBox() {
		return boundingBox;
	}

	//////////////////////////////////////////////////////////////// 追加

	public void addPoint3d(double x, double y, double z) {
		pointList.add(new Point3d(x, y, z));
		// Elevation points widen the box in all three axes, while place names and facilities have
		// no height and widen only X and Y.
		boundingBox.expand(x, y, z, true);
	}

	public void addPlaceName(double x, double y, int kind, String name) {
		placeNameList.add(new SLMPlaceName(x, y, kind, name));
		boundingBox.expand(x, y);
	}

	public void addPublicFacility(double x, double y, int kind, String name, String objectType) {
		publicFacilityList.add(new SLMPublicFacility(x, y, kind, name, objectType));
		boundingBox.expand(x, y);
	}

	public void addAdministration(int kind, String name, int n, double[] x, double[] y, double[] z) {
		administrationList.add(new SLMAdministration(kind, name, n, x, y, z));
		boundingBox.expand(n, x, y, z, true);
	}

	public void addCoastline(int n, double[] x, double[] y, double[] z) {
		coastlineList.add(new SLMCoastline(n, x, y, z));
		boundingBox.expand(n, x, y, z, true);
	}

	public void addPolyline2d(int n, double[] x, double[] y) {
		polyline2dList.add(new Polyline2d(n, x, y));
		boundingBox.expand(n, x, y);
	}

	public void addRoad(int kind, String name, String nameKana, int n, double[] x, double[] y, double[] z) {
		roadList.add(new SLMRoad(kind, name, nameKana, n, x, y, z));
		boundingBox.expand(n, x, y, z, true);
	}

	public void addRiver(int kind, String name, int n, double[] x, double[] y, double[] z) {
		riverList.add(new SLMRiver(kind, name, n, x, y, z));
		boundingBox.expand(n, x, y, z, true);
	}

	//////////////////////////////////////////////////////////////// TINに投影した線

	/**
	 * TINに投影した線を加える
	 */
	public void addPolylineOnTin(Polyline3d polyline3d) {
		// These lines are not added to the bounding box and are not filtered by processAfterRead.
		polyline1dList.add(polyline3d);
	}

	public ArrayList getPolyline1dList() {
		return polyline1dList;
	}

	/**
	 * TINに投影した線を捨てる
	 */
	public void clear1dData() {
		// Only the TIN-projected lines are cleared; all data read from the files stays.
		polyline1dList.clear();
	}

	//////////////////////////////////////////////////////////////// 取得

	/**
	 * 標高点・メッシュ点の数
	 */
	public int getPointCount() {
		return pointList.size();
	}

	public SLMPlaceName[] getArrayPlaceName() {
		// Returns null when no place names were read, so callers must check before iterating; the
		// other getters behave the same way.
		return (SLMPlaceName[])toArray(placeNameList, new SLMPlaceName[0]);
	}

	public SLMPublicFacility[] getArrayPublicFacility() {
		return (SLMPublicFacility[])toArray(publicFacilityList, new SLMPublicFacility[0]);
	}

	public SLMAdministration[] getArrayAdministration() {
		return (SLMAdministration[])toArray(administrationList, new SLMAdministration[0]);
	}

	public SLMCoastline[] getArrayCoastline() {
		return (SLMCoastline[])toArray(coastlineList, new SLMCoastline[0]);
	}

	public Polyline2d[] getPolyline2dArray() {
		return (Polyline2d[])toArray(polyline2dList, new Polyline2d[0]);
	}

	public SLMRoad[] getArrayRoad() {
		return (SLMRoad[])toArray(roadList, new SLMRoad[0]);
	}

	public SLMRiver[] getArrayRiver() {
		return (SLMRiver[])toArray(riverList, new SLMRiver[0]);
	}

	/**
	 * リストを配列にする。空ならnull
	 */
	private static Object[] toArray(ArrayList list, Object[] type) {
		// An empty list gives null rather than an empty array.
		if (list.isEmpty()) {
			return null;
		}
		// The type argument only sets the element type of the new array, which is why each getter
		// passes a zero-length array of its own class.
		return list.toArray(type);
	}

	//////////////////////////////////////////////////////////////// 読み込み後

	/**
	 * 読み込み後の処理。範囲の中心から遠景の距離より遠い要素を除き、範囲を作り直す
	 * @param farDistance 遠景の距離[m]。0以下なら除かない
	 */
	public void processAfterRead(double farDistance) {
		// The centre comes from the box as built during reading, before any removal; if the box
		// has no valid XY extent, filtering is skipped but the box is still rebuilt.
		if (farDistance > 0.0 && boundingBox.isValidXY()) {
			double centerX = (boundingBox.minX + boundingBox.maxX) / 2.0;
			double centerY = (boundingBox.minY + boundingBox.maxY) / 2.0;
			// Squared distances are compared with the squared limit to avoid square roots.
			// Example: farDistance 10000 gives 1e8, and a point 6000 east and 9000 north of the
			// centre gives 36e6 + 81e6 = 117e6, so it is removed.
			double limit = farDistance * farDistance;
			// Loops run backwards so that removing index i does not shift the elements still to be
			// visited.
			for (int i = pointList.size() - 1; i >= 0; i--) {
				Point3d p = (Point3d)pointList.get(i);
				if (isFar(p.x, p.y, centerX, centerY, limit)) {
					pointList.remove(i);
				}
			}
			for (int i = placeNameList.size() - 1; i >= 0; i--) {
				SLMPlaceName p = (SLMPlaceName)placeNameList.get(i);
				if (isFar(p.getCoordX(), p.getCoordY(), centerX, centerY, limit)) {
					placeNameList.remove(i);
				}
			}
			for (int i = publicFacilityList.size() - 1; i >= 0; i--) {
				SLMPublicFacility p = (SLMPublicFacility)publicFacilityList.get(i);
				if (isFar(p.getCoordX(), p.getCoordY(), centerX, centerY, limit)) {
					publicFacilityList.remove(i);
				}
			}
			// 線はすべての点が遠いものを除く
			ArrayList[] lists = {administrationList, coastlineList, roadList, riverList};
			// A line is removed only when every vertex is far, so a line that reaches into range
			// is kept whole.
			for (int k = 0; k < lists.length; k++) {
				for (int i = lists[k].size() - 1; i >= 0; i--) {
					Polyline3d line = (Polyline3d)lists[k].get(i);
					if (isFar(line.size(), line.getX(), line.getY(), centerX, centerY, limit)) {
						lists[k].remove(i);
					}
				}
			}
			for (int i = polyline2dList.size() - 1; i >= 0; i--) {
				Polyline2d line = (Polyline2d)polyline2dList.get(i);
				if (isFar(line.npoints, line.xpoints, line.ypoints, centerX, centerY, limit)) {
					polyline2dList.remove(i);
				}
			}
		}
		// Runs even when nothing is removed, so the box always reflects only the remaining
		// features.
		resetBoundingBox();
	}

	private static boolean isFar(double x, double y, double centerX, double centerY, double limit) {
		double dx = x - centerX;
		double dy = y - centerY;
		// The comparison is strictly greater, so a point exactly at the limit distance is kept.
		return dx * dx + dy * dy > limit;
	}

	private static boolean isFar(int n, double[] x, double[] y, double centerX, double centerY, double limit) {
		for (int i = 0; i < n; i++) {
			// Stops at the first near vertex; with n of 0 the loop does nothing and the line
			// counts as far.
			if (isFar(x[i], y[i], centerX, centerY, limit) == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 残っている要素から範囲を作り直す
	 */
	private void resetBoundingBox() {
		// A new Rect3d replaces the old one, so an earlier reference from getBoundingBox no longer
		// tracks this data after processAfterRead.
		boundingBox = new Rect3d();
		for (int i = 0; i < pointList.size(); i++) {
			Point3d p = (Point3d)pointList.get(i);
			boundingBox.expand(p.x, p.y, p.z, true);
		}
		for (int i = 0; i < placeNameList.size(); i++) {
			SLMPlaceName p = (SLMPlaceName)placeNameList.get(i);
			boundingBox.expand(p.getCoordX(), p.getCoordY());
		}
		for (int i = 0; i < publicFacilityList.size(); i++) {
			SLMPublicFacility p = (SLMPublicFacility)publicFacilityList.get(i);
			boundingBox.expand(p.getCoordX(), p.getCoordY());
		}
		ArrayList[] lists = {administrationList, coastlineList, roadList, riverList};
		for (int k = 0; k < lists.length; k++) {
			for (int i = 0; i < lists[k].size(); i++) {
				boundingBox.expand((Polyline3d)lists[k].get(i), true);
			}
		}
		for (int i = 0; i < polyline2dList.size(); i++) {
			Polyline2d line = (Polyline2d)polyline2dList.get(i);
			boundingBox.expand(line.npoints, line.xpoints, line.ypoints);
		}
	}

	//////////////////////////////////////////////////////////////// TIN

	/**
	 * 標高点・メッシュ点を送る。点の元データはこのSLMData
	 */
	public void send3DPointToProcessor(PointProcessable processor) {
		for (int i = 0; i < pointList.size(); i++) {
			Point3d p = (Point3d)pointList.get(i);
			// Points at or below -999.0, the value this package uses for no elevation, are not
			// sent.
			if (p.z > -999.0) {
				// A copy is sent, so changes the processor makes do not reach pointList, and this
				// SLMData is passed as the source, which isSlmPoint later recognises.
				processor.addPoint(new Point3d(p), this);
			}
		}
	}

	/**
	 * すべての点に標高のある線(海岸線など)を送る
	 */
	public void send3DPolylineToProcessor(PolylineProcessable processor) {
		// Each line object is passed as both the polyline and its own source.
		ArrayList[] lists = {coastlineList, administrationList, roadList, riverList};
		for (int k = 0; k < lists.length; k++) {
			for (int i = 0; i < lists[k].size(); i++) {
				Polyline3d line = (Polyline3d)lists[k].get(i);
				// A line is skipped entirely if even one vertex lacks an elevation.
				if (isAll3D(line)) {
					processor.addPolyline(line, line);
				}
			}
		}
	}

	private static boolean isAll3D(Polyline3d line) {
		for (int i = 0; i < line.npoints; i++) {
			if (line.zpoints[i] <= -999.0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * SLMDataの点(send3DPointToProcessorで送った点の元データ)か
	 */
	public static boolean isSlmPoint(Object obj) {
		// Tests the source object that was given to addPoint, not the point itself.
		return obj instanceof SLMData;
	}
}
