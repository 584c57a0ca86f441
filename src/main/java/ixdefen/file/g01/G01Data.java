/*
 * Stores elevation points as Point3d objects in one list, which the G01 reader fills through the
 * package-private addPoint. The other methods only read that list. They build a bounding box over
 * every point, run a brute-force nearest-point search, return the live list and hand each point to
 * a PointProcessable.
 */
package ixdefen.file.g01;

import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * G01形式の3D点の集合を格納するクラス
 *
 */
public class G01Data {
	/*
	 * 3D点の集合。高さのデータ
	 */
	private ArrayList pointList;

	/**
	 * constructor
	 */
	public G01Data() {
		// The large initial capacity spares the list repeated growth while a whole file of mesh
		// points is added.
		pointList = new ArrayList(100000); //初期容量は100,000
	}

	/**
	 * 3D点のセットアップ用メソッド
	 * @param x double
	 * @param y double
	 * @param z double
	 */
	void addPoint(double x, double y, double z) {
		pointList.add(new Point3d(x, y, z));
	}

	/**
	 * すべての点を含む直方体を返す
	 * @return Rect3d
	 */
	public Rect3d getBoundingBox() {
		Rect3d rect3d = new Rect3d();
		int size = pointList.size();
		for (int i = 0; i < size; i++) {
			Point3d point = (Point3d) pointList.get(i);
			// Each point widens the box; for an empty list the box is returned as its constructor
			// built it.
			rect3d.expand(point.x, point.y, point.z, true);
		}
		return rect3d;
	}

	/**
	 * 点の数を返す
	 * @return int
	 */
	public int getVertexCount() {
		return pointList.size();
	}

	/**
	 * 最も近い点を総当たりで探す
	 * @param pick Point3d
	 * @return Point3d
	 */
	public Point3d searchNearestPoint(Point3d pick) {
		Point3d minDistPoint = null;
		double minDist = Double.POSITIVE_INFINITY;
		for (int i = 0, max = pointList.size(); i < max; i++) {
			Point3d point = (Point3d) pointList.get(i);
			double dx = point.x - pick.x;
			double dy = point.y - pick.y;
			double dz = point.z - pick.z;
			// Squared distance is enough to compare, so no square root is taken. With strict < the
			// first of equally near points wins, and an empty list gives null.
			double dist = (dx * dx) + (dy * dy) + (dz * dz);
			if (dist < minDist) {
				//１番距離が短いやつを残す
				minDist = dist;
				minDistPoint = point;
			}
		}
		return minDistPoint;
	}

	/**
	 * このクラスを使う側に、配列を返す
	 * @return ArrayList
	 */
	public ArrayList getPointList() {
		// The list itself is returned, so the caller's changes affect this object.
		return pointList;
	}

	/**
	 * ダンプする
	 * @param printStream PrintStream
	 */
	public void dump(PrintStream printStream) {
		printStream.println("G01Data::dump...");
		printStream.println("3D点の数=" + pointList.size());
	}

	/**
	 * すべての点をprocessorに渡すメソッド
	 * タグデータは無し
	 * @param processor PointProcessable
	 */
	public void sendPointToProcessor(PointProcessable processor) {
		int size = pointList.size();
		for (int i = 0; i < size; i++) {
			Point3d point = (Point3d) pointList.get(i);
			// null is passed as the tag for every point.
			processor.addPoint(point, null);
		}
		Chk.wrt("G01Data::sendPointToProcessor done " + size);
	}
} //class G01Data
