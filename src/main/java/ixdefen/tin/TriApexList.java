/*
 * Simplest TriApexContainer: vertices sit in one list, duplicates are found by exact coordinate
 * equality, and every search scans all vertices. Each add and each search therefore costs time
 * proportional to the vertex count.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;

/**
 * TIN作成時の頂点を単純なリストで持つ入れ物。探索は全頂点を調べる
 */
public class TriApexList implements TriApexContainer {

	private ArrayList<TriApex> apexList = new ArrayList<TriApex>();
	private Rect2d region = new Rect2d();

	public TriApexList() {
	}

	@Override
	public TriApex addApex(double x, double y, double z, Object source, double height) {
		// Only exact x and y equality counts as the same point. The later call's z, source and
		// height are dropped.
		for (TriApex apex : apexList) {
			if (apex.x == x && apex.y == y) return apex;
		}
		TriApex apex = new TriApex(x, y, z, source, height);
		apexList.add(apex);
		region.expand(x, y);
		return apex;
	}

	@Override
	public void setUp() {
	}

	@Override
	public int size() {
		return apexList.size();
	}

	@Override
	public Rect2d getRegion() {
		if (apexList.isEmpty()) return null;
		return (Rect2d) region.clone();
	}

	/**
	 * 外接円が最も小さく左側に張り出す頂点を全頂点から探す
	 */
	@Override
	public TriApex search3rdApex(TriApex apex0, TriApex apex1) {
		TriApex result = null;
		double min = Double.POSITIVE_INFINITY;
		for (TriApex p : apexList) {
			if (p == apex0 || p == apex1) continue;
			// Only the circle offset decides here; existing edges are not consulted, unlike in
			// TriApexTile.
			double t = TriApexTile.circleOffset(apex0.x, apex0.y, apex1.x, apex1.y, p.x, p.y);
			if (t < min) {
				min = t;
				result = p;
			}
		}
		return result;
	}
}
