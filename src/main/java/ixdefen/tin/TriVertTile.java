/*
 * Holds triangles back instead of emitting them at once. Each triangle is stored as its three
 * apexes in triangleList, with an array of three elevations at the same index in elevationList.
 * Elevations start as the apex z values and can be overwritten corner by corner through
 * setElevation. sendToTinContainer then emits every held triangle using the apex XY with the
 * stored elevations. Apexes whose elevation could not be settled collect separately in
 * undefApexSet.
 */
package ixdefen.tin;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * 垂直処理で、同一XYに複数の標高を持つ頂点に接する三角形を保留しておく。
 * 頂点毎にどちらの標高を使うかは VertSegTile が元の線分から決める。
 */
public class TriVertTile {

	private ArrayList<TriApex[]> triangleList;
	private ArrayList<double[]> elevationList;
	/**
	 * The set drops duplicate apexes and keeps first-added order, which getUndefApexList
	 * preserves.
	 */
	private LinkedHashSet<TriApex> undefApexSet = new LinkedHashSet<TriApex>();

	public TriVertTile(double tileSize, int tileCount, int trianglePerTile) {
		triangleList = new ArrayList<TriApex[]>(Math.max(16, tileCount));
		elevationList = new ArrayList<double[]>(Math.max(16, tileCount));
	}

	/**
	 * 三角形を保留する。標高は最初の標高で始める
	 */
	public final void addTriPolygon(TriApex apex0, TriApex apex1, TriApex apex2) {
		triangleList.add(new TriApex[]{apex0, apex1, apex2});
		// The z values are copied, so setElevation changes only this triangle's corner and never
		// the apex itself.
		elevationList.add(new double[]{apex0.z, apex1.z, apex2.z});
	}

	public final int size() {
		return triangleList.size();
	}

	public final TriApex getApex(int index, int k) {
		return triangleList.get(index)[k];
	}

	public final void setElevation(int index, int k, double z) {
		// index is the triangle's position in the order of addTriPolygon calls, and k is the
		// corner 0 to 2 in the order the apexes were passed.
		elevationList.get(index)[k] = z;
	}

	/**
	 * 標高を決められなかった頂点を記録する
	 */
	public final void addUndefApex(TriApex apex) {
		undefApexSet.add(apex);
	}

	/**
	 * 標高を決められなかった頂点の一覧。無ければ null
	 */
	public final ArrayList getUndefApexList() {
		// Returns a fresh list on each call, or null when no apex has been recorded.
		if (undefApexSet.isEmpty()) return null;
		return new ArrayList<TriApex>(undefApexSet);
	}

	/**
	 * 保留した三角形を、決めた標高で tinContainer に送る
	 */
	public final void sendToTinContainer(TINContainer tinContainer) {
		for (int i = 0; i < triangleList.size(); i++) {
			TriApex[] apex = triangleList.get(i);
			double[] z = elevationList.get(i);
			tinContainer.addTriangle(
				new Point3d(apex[0].x, apex[0].y, z[0]),
				new Point3d(apex[1].x, apex[1].y, z[1]),
				new Point3d(apex[2].x, apex[2].y, z[2]));
		}
	}

	public final void dumpReport() {
		Chk.wrt("TriVertTile::dumpReport triangleCount=" + triangleList.size()
			+ " undefApexCount=" + undefApexSet.size());
	}
}
