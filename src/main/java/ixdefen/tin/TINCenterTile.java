/*
 * Collects TIN triangles into a Tiles2d grid keyed by each triangle's center point and hands them
 * back either tile by tile or as one list. The constructor sizes the tiles from the expected
 * triangle count and the covered rectangle; addTriangle builds a Triangle3d and registers it. Both
 * getters walk every tile index covering the stored rectangle with a filter that accepts all
 * objects, then log when the collected count differs from the number of addTriangle calls.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.geometry.Triangle3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

public class TINCenterTile
	implements TINContainer
{
	private	static final	int		POINTS_PER_TILE = 1000;
	private	static final	double	RECT_OFFSET  =  1.0;
	private	Rect2d		triangleRect;		// 全三角形が存在する矩形の範囲
	/**
	 * Counts addTriangle calls from zero; both getters compare their collected totals against it.
	 */
	private	int			triangleCount;
	private	Tiles2d		triangleTile;
	/**
	 * Work point overwritten with each new triangle's center before it is registered.
	 */
	private	Point3d		centerPoint = new Point3d();
	/***********************************************************************
	【機能】
		コンストラクタ

	【処理過程】
		与えられたrect 範囲に三角形が偏っていないと仮定して、
		 タイルあたりの三角形数が POINTS_PER_TILE 程度になるタイルの大きさを求める

	【備考】

	***********************************************************************/
	public	TINCenterTile(Rect2d  rect, int   triangleCount)
	{
		int		tileSide = 0;
		//
		if(triangleCount < 3) {
			ErrorLog.println("TINCenterTile::TINCenterTile triangleCount=" + triangleCount);
			triangleCount = 3;
		}
		triangleRect = new Rect2d();
		triangleRect.copy(rect);
		//
		// 範囲の大きさに RECT_OFFSET を加える
		//
		double	sizeX = rect.maxX - rect.minX;
		// Each extent is widened by RECT_OFFSET, then the tile side is chosen so an even spread
		// puts about POINTS_PER_TILE triangles in each tile, e.g. a 99 by 49 rectangle with 5000
		// triangles gives 100 by 50 and sqrt(100*50*1000/5000) ≈ 31.6.
		double	sizeY = rect.maxY - rect.minY;
		//
		sizeX += RECT_OFFSET;
		sizeY += RECT_OFFSET;
		//
		// タイルあたりの三角形数からタイル一辺の大きさを求める
		//
		double	size = Math.sqrt(sizeX * sizeY * POINTS_PER_TILE / triangleCount);
		//
		// 求めた大きさからタイルの数を求める
		//
		int tileCount = (int)(sizeX * sizeY / (size * size));
		//
		// 長い方の辺から一辺のタイル数を求める
		//
		if(sizeX > sizeY) {
			// Tiles per side follow the longer edge so the grid spans it, e.g. 100/31.6 truncates
			// to 3, plus 1 gives 4, and 16 tiles are requested.
			tileSide = (int)(sizeX / size) + 1;
		}
		else {
			tileSide = (int)(sizeY / size) + 1;
		}
		//
		// 一辺のタイル数は 256 までとする
		//
		if(tileSide > 256) {
			// Sides beyond 256 are reported and cut to 256, bounding the grid handed to Tiles2d at
			// 256*256 tiles.
			System.out.println("TINCenterTile::TINCenterTile tileCount=" + tileSide + " -> 256");
			tileSide = 256;
		}
		//
		triangleTile = new Tiles2d(size, tileSide * tileSide, POINTS_PER_TILE);
	}
	/***********************************************************************
	【機能】
		addTriangle() 

	【処理過程】
		三角形の area geometryを作成し、中心点の座標位置をTilesに登録する

	【備考】

	***********************************************************************/
	public void	addTriangle(Point3d point0, Point3d point1, Point3d point2) {
		//
		Triangle3d	area = new Triangle3d(point0, point1, point2);
		//
		area.getCenter(centerPoint);
		//
		triangleTile.addPoint(centerPoint.x, centerPoint.y, area);
		//
		++triangleCount;
	}
	/***********************************************************************
	【機能】
		getTriangleCount()

	【処理過程】

	【備考】

	***********************************************************************/
	public  int		 getTriangleCount()
	{ return triangleCount; }
	/***********************************************************************
	【機能】
		getTileTriangleArray()

	【処理過程】
		タイル毎のArrayListデータ配列を返す

	【備考】

	***********************************************************************/
	public ArrayList getTileTriangleArray() {
		//
		int total = 0;
		//
		int xIndex0 = triangleTile.getIndexX(triangleRect.minX);
		int yIndex0 = triangleTile.getIndexY(triangleRect.minY);
		int xIndex1 = triangleTile.getIndexX(triangleRect.maxX);
		int yIndex1 = triangleTile.getIndexY(triangleRect.maxY);
		//
		ArrayList arrayList = new ArrayList((xIndex1 - xIndex0 + 1) * (yIndex1 - yIndex0 + 1));
		//
		FilterListup filterListup = new FilterListup();
		//
		for(int j = yIndex0; j <= yIndex1; ++j) {
			// Row-major order, y outer and x inner, so list k belongs to tile (xIndex0 + k mod
			// width, yIndex0 + k div width); empty tiles still add an empty list.
			for(int i = xIndex0; i <= xIndex1; ++i) {
				ArrayList list = new ArrayList(POINTS_PER_TILE);
				//
				triangleTile.traverse(i, j, filterListup, false, list);
				//
				total += list.size();
				//
				arrayList.add(list);
			}
		}
		//
		if(total != triangleCount) {
			ErrorLog.println("TINCenterTile::gettileTriangleArray total=" + total + " triangleCount=" + triangleCount);
		}
		//
		return arrayList;
	}
	/***********************************************************************
	【機能】
		getAllTriangle()

	【処理過程】
		矩形に重なる全三角形を ArrayListとして返す

	【備考】

	***********************************************************************/
	public ArrayList getAllTriangle() {
		//
		int xIndex0 = triangleTile.getIndexX(triangleRect.minX);
		int yIndex0 = triangleTile.getIndexY(triangleRect.minY);
		int xIndex1 = triangleTile.getIndexX(triangleRect.maxX);
		int yIndex1 = triangleTile.getIndexY(triangleRect.maxY);
		//
		ArrayList arrayList = new ArrayList(triangleCount);
		//
		FilterListup filterListup = new FilterListup();
		//
		for(int j = yIndex0; j <= yIndex1; ++j) {
			for(int i = xIndex0; i <= xIndex1; ++i) {
				// The one shared list is passed to each tile traversal, so the size check below
				// measures everything collected across all tiles.
				triangleTile.traverse(i, j, filterListup, false, arrayList);
			}
		}
		//
		int size = arrayList.size();
		//
		if(size != triangleCount) {
			ErrorLog.println("TINCenterTile::getAllTriangle size=" + size + " triangleCount=" + triangleCount);
		}
		//
		return arrayList;
	}
	//
	class	FilterListup
		implements TraverseFilter
	{
		/**
		 * Returns 1 for every object, applying no condition.
		 */
		public int acceptObject(Object object) { return 1; }
	}
}
