/*
 * Contract for the vertex store used while a TIN is built. Vertices are added with XY
 * deduplication, setUp is called before triangles are made, and search3rdApex supplies the third
 * vertex for a directed edge.
 */
package ixdefen.tin;

import ixdefen.geometry.Rect2d;

/**
 * TIN作成時の頂点(TriApex)の入れ物
 */
public interface TriApexContainer {

	/**
	 * 頂点を追加する。同一XYの頂点が既にあればそれを返す
	 */
	TriApex addApex(double x, double y, double z, Object source, double height);

	/**
	 * 三角形作成の前に呼ぶ
	 */
	void setUp();

	int size();

	/**
	 * 頂点全体の範囲。頂点が無ければ null
	 */
	Rect2d getRegion();

	/**
	 * apex0→apex1 の左側にある Delaunay 三角形の第3頂点を探す。無ければ null
	 */
	TriApex search3rdApex(TriApex apex0, TriApex apex1);
}
