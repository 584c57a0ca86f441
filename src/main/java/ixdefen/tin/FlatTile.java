/*
 * Stores polylines as 3D segments in a Tiles2d spatial index and answers whether a new segment or
 * polyline crosses any stored one in plan (X,Y). addPolyline splits each polyline into
 * neighbouring-vertex segments and registers each in the tile grid and in a list. checkCross walks
 * the tiles along the query segment with the shared FilterCross, which first rejects stored
 * segments lying wholly beyond one side of the query's widened box and then runs
 * Geom2d.getIntersection. FilterCross keeps per-query state, so setUp must run before each
 * traverse.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;

public class	FlatTile
	implements PolylineProcessable
{
	/**
	 * Spatial index keyed by each segment's X,Y end points; queried through traverse with
	 * FilterCross.
	 */
	private	Tiles2d		segmentTile;
	/**
	 * Every Segment3p added, in the order the polylines supplied them.
	 */
	private	ArrayList	segmentList;
	/**
	 * Single filter reused by every checkCross call, so each call overwrites the previous query's
	 * segment, box and result.
	 */
	private	FilterCross	filterCross = new FilterCross();
	/**********************************************************************
	【機能】
		コンストラクタ

	【処理過程】
		作業用データの初期化

	【備考】
		 rect		：	登録する線分の範囲
		 capacity	：	登録する線分数の目安
	 	 director	：	Tiles2d に渡すタイルの指定

	**********************************************************************/
	public FlatTile(Rect2d rect, int capacity, int director) {
		//
		// 与えられた範囲と線分数を元にタイルを作成する
		//
		segmentList = new ArrayList(capacity);
		segmentTile = new Tiles2d(rect, capacity, director);
		//
	}
	/**********************************************************************
	【機能】
		addPolyline() Polyline3d を線分に分けて Tiles2d に登録する

	【処理過程】
		Polyline3d の X,Y,Z を取り出す
		隣り合う頂点を結ぶ Segment3p を作成し、タイルとリストに登録する

	**********************************************************************/
	public  final void  addPolyline(Polyline3d polyline, Object attribute) {
		//
		// 頂点が二つ以上あったら線分にする
		//
		int size = polyline.size();
		//
		// x,y,zの配列を取り出す
		//
		double xArray[] = polyline.getX();
		double yArray[] = polyline.getY();
		double zArray[] = polyline.getZ();
		//
		if(size < 2){
			Chk.wrt("FlatTile::addPolyline size=" + size);
			return;
		}
		//
		Point3d point0 = new Point3d(xArray[0], yArray[0], zArray[0]);
		// i0 trails i by one, so each pass joins vertex i-1 to vertex i; n vertices give n-1
		// segments, e.g. 3 vertices give (0,1) and (1,2), and neighbouring segments share the same
		// Point3d object.
		int i0 = 0;
		//
		for(int i = 1; i < size; ++i) {
			Point3d point1 = new Point3d(xArray[i], yArray[i], zArray[i]);
			//
			Segment3p segment = new Segment3p(point0, point1, attribute);
			//
			segmentTile.addSegment(xArray[i0], yArray[i0], xArray[i], yArray[i], segment);
			//
			segmentList.add(segment);
			//
			point0 = point1;
			//
			++i0;
		}
	}
	/**********************************************************************
	【機能】
		checkCross() polyline のいずれかの線分が登録済みの線分と交差するなら true

	**********************************************************************/
	public final boolean	checkCross(Polyline3d polyline) {
		//
		// polyline の　x,y を配列に取り出す
		//
		int size = polyline.size();
		double xArray[] = polyline.getX();
		double yArray[] = polyline.getY();
		polyline.getZ();
		//
		if(size < 2){
			Chk.wrt("FlatTile::checkCross size=" + size);
			return false;
		}
		//
		int i0 = 0;
		for(int i = 1; i < size; ++i) {
			// Returns at the first crossing segment, so later segments of the polyline are not
			// tested.
			if(checkCross(xArray[i0], yArray[i0], xArray[i], yArray[i])) {
				//
				return true;
			}
			++i0;
		}
		//
		return false;
	}
	/**********************************************************************
	【機能】
		checkCross() 線分が登録済みの線分と交差するなら true

	**********************************************************************/
	public final boolean checkCross(double x0, double y0, double x1, double y1) {		
		//
		filterCross.setUp(x0, y0, x1, y1);
		//
		segmentTile.traverse(x0, y0, x1, y1, filterCross, false, null);
		//
		return filterCross.result;
	}
	/**********************************************************************
	【機能】	class FilterCross
	**********************************************************************/
	private class FilterCross
		implements	TraverseFilter
	{
		private  double    x0;
		private  double    y0;
		private  double    x1;
		private  double    y1;
		private  double	   minX;
		private  double	   minY;
		private  double	   maxX;
		private  double	   maxY;
		/**
		 * Set true by acceptObject on a crossing and reset by setUp; read by checkCross after the
		 * traversal.
		 */
		boolean				result;
		/**********************************************************************
		【機能】
			setUp() 検査する線分と、許容誤差を含めたその範囲を設定する

		**********************************************************************/
		public  void setUp(double x0, double y0, double x1, double y1) {		
			//
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			//
			minX = (x0 < x1 ? x0 : x1) - 1e-05;
			minY = (y0 < y1 ? y0 : y1) - 1e-05;
			maxX = (x0 > x1 ? x0 : x1) + 1e-05;
			maxY = (y0 > y1 ? y0 : y1) + 1e-05;
			//
			result = false;
			//
		}
		/***********************************************************************
		【機能】
			acceptObject() 登録済みの線分が検査する線分と交差するかを調べる

		【処理過程】
			範囲外の線分は除外し、交差するなら result を true にする

		***********************************************************************/
		public  int acceptObject(Object object) {
			//
			Segment3p  segment = (Segment3p)object;
			//
			Point3d point0 = segment.getInit();
			// A stored segment is skipped when both of its ends lie beyond the same side of the
			// widened box, since it then cannot reach the query; the rest go on to
			// Geom2d.getIntersection.
			Point3d point1 = segment.getTerm();
			//
			if((point0.x < minX && point1.x < minX) || 
			    (point0.y < minY && point1.y < minY) || 
			    (point0.x > maxX && point1.x > maxX) || 
			    (point0.y > maxY && point1.y > maxY)) {
				//
				return 0;
			}
			//
			if(Geom2d.getIntersection( x0,  y0,  x1,  y1,
									   point0.x,  point0.y,  point1.x,  point1.y)){
				//
				result = true;
				//
				return 2;
			}
			//
			return 0;
		}
	}
}
