/*
 * Holds boundary lines as 3D segments in a Tiles2d spatial index and tells whether a plan segment
 * crosses them. addOutskirts takes parallel X,Y,Z arrays, joins each pair of neighbouring vertices
 * into a Segment3p and registers it in the tile grid and a list. isIntersect walks the tiles along
 * the query segment with the shared FilterIntersection, whose state setUp resets first. The filter
 * skips boundary segments outside the query's widened box or sharing an end point with the query,
 * and otherwise reports a crossing when the query lies along the boundary segment or
 * Geom3d.getIntersection finds one.
 */
package ixdefen.tin;

import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline4d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class OutskirtsTile
{
	private	Tiles2d		segmentTile;
	private	ArrayList	segmentList;
	/**
	 * One filter shared by every isIntersect call; setUp resets its segment, box and result before
	 * each traversal.
	 */
	private	FilterIntersection	filterIntersection = new FilterIntersection();
	private	Polyline4d	workAPolyline = new Polyline4d(10);
	private	Point4d		workAPoint0 = new Point4d();
	private	Point4d		workAPoint1 = new Point4d();
	private	Point4d		workBPoint0 = new Point4d();
	private	Point4d		workBPoint1 = new Point4d();
	/**********************************************************************
	【機能】
		コンストラクタ

	【処理過程】

	【備考】

	**********************************************************************/
	public OutskirtsTile(Rect2d rect, int capacity, int director) {
		//
		// 与えられた範囲と線分数を元にタイルを作成する
		//
		segmentList = new ArrayList(capacity);
		segmentTile = new Tiles2d(rect, capacity, director);
		//
	}
	/**********************************************************************
	【機能】
		addOutskirts() 境界線がSegmentに変換され、それが Tiles2dに登録される
                      

	【処理過程】
		隣り合う頂点を結ぶ Segment3p を作成し、タイルとリストに登録する

	**********************************************************************/
	public  final void  addOutskirts(int size, double xArray[], double yArray[], double zArray[], Object attribute) {
		//
		//
		if(size < 2){
			Chk.wrt("OutskirtsTile::addOutkirts size=" + size);
			return;
		}
		//
		Point3d point0 = new Point3d(xArray[0], yArray[0], zArray[0]);
		// i0 trails i by one, so size vertices yield size-1 segments and adjacent segments share
		// one Point3d object.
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
		isIntersect() 線分が登録済みの境界線と交差するなら true
                      

	【処理過程】
                      

	【備考】
                      

	**********************************************************************/
	public final boolean isIntersect(double x0, double y0, double x1, double y1) {		
		//
		if(segmentList.size() == 0) {
			// With nothing registered there is nothing to cross, so the tile walk is skipped.
			return false;
		}
		//
		filterIntersection.setUp(x0, y0, x1, y1);
		//
		segmentTile.traverse(x0, y0, x1, y1, filterIntersection, false, null);
		//
		return filterIntersection.result;
	}
	/**********************************************************************
	【機能】	class FilterIntersection
	**********************************************************************/
	private class FilterIntersection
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
		boolean				result;
		/**********************************************************************
		【機能】
			setUp() 範囲を決める

		【処理過程】
			検査する線分と、許容誤差を含めたその範囲を設定する

		【備考】
                      

		**********************************************************************/
		public  void setUp(double x0, double y0, double x1, double y1) {		
			//
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			//
			minX = (x0 < x1 ? x0 : x1) - 1e-05;
			// The box is the query's extent widened by 1e-05 on each side, used to discard distant
			// boundary segments before any exact test.
			minY = (y0 < y1 ? y0 : y1) - 1e-05;
			maxX = (x0 > x1 ? x0 : x1) + 1e-05;
			maxY = (y0 > y1 ? y0 : y1) + 1e-05;
			//
			result = false;
			//
		}
		/***********************************************************************
		【機能】
			acceptObject() 検査する線分と交差する境界線の segmentを探す


		【処理過程】

		【備考】パブリック

		***********************************************************************/
		public  int acceptObject(Object object) {
			//
			Segment3p  segment = (Segment3p)object;
			//
			Point3d point0 = segment.getInit();
			// Tests run in order: box rejection returns 0; any end point shared between query and
			// boundary segment, as judged by Geom2d.isSame, returns 0; both query ends lying on
			// the boundary segment counts as a crossing; last comes Geom3d.getIntersection. A
			// shared end point therefore prevents a crossing even when the query runs along the
			// boundary.
			Point3d point1 = segment.getTerm();
			//
			// 線分が範囲にかからない場合はこれで終了
			//
			if((point0.x < minX && point1.x < minX) || 
			    (point0.y < minY && point1.y < minY) || 
			    (point0.x > maxX && point1.x > maxX) || 
			    (point0.y > maxY && point1.y > maxY)) {
				//
				return 0;
			}
			//
			double x0 = point0.x;
			// These locals hold the boundary segment's ends and shadow the fields; the query
			// segment is reached only through this.x0 to this.y1 below.
			double y0 = point0.y;
			double x1 = point1.x;
			double y1 = point1.y;
			//
			// 線分の端点が検査する線分の端点に一致するなら終了
			//
			if(Geom2d.isSame(this.x0, this.y0, x0, y0, true)) {
				return 0;
			}
			if(Geom2d.isSame(this.x0, this.y0, x1, y1, true)) {
				return 0;
			}
			if(Geom2d.isSame(this.x1, this.y1, x0, y0, true)) {
				return 0;
			}
			if(Geom2d.isSame(this.x1, this.y1, x1, y1, true)) {
				return 0;
			}
			//
			// 検査する線分の両端が境界線の上に乗っているなら交差とする
			//
			if(Geom2d.getParameterOnSegment( point0.x,  point0.y,  point1.x,  point1.y,
											  this.x0,   this.y0,        true, true) &&
			   Geom2d.getParameterOnSegment( point0.x,  point0.y,  point1.x,  point1.y,
			                                  this.x1,   this.y1,        true, true)){
				//
				result = true;
				//
				return 2;
			}
			//
			if(Geom3d.getIntersection( point0.x,  point0.y,  point0.z,  point1.x,  point1.y,  point1.z,
									   this.x0,  this.y0,  this.x1,  this.y1)){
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
