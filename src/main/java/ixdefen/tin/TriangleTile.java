/*
 * Keeps triangles in a list and in a Tiles2d index keyed by their 2D vertices, and turns 2D
 * polylines into 3D polylines by tracing each segment across the indexed triangles. get3DLine
 * drives Tiles2d.traverse with the shared Filter3DLine, which gathers segment-triangle
 * intersection points sorted by their w parameter. get3DPolyline chains segments and drops
 * repeated 2D positions, and addPolyline splits the result wherever a height is -999.0 or lower.
 * Each run of two or more valid points goes to the destination set by set3DPolylineDestination,
 * which must be set first. The filter and polylinePointList are per-instance working state, so
 * calls on one instance must not overlap.
 */
package ixdefen.tin;

import java.util.ArrayList;
import java.util.LinkedList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.geometry.Triangle3d;
import ixdefen.geometry.TriangleProcessable;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

public class TriangleTile  implements TINContainer , TriangleProcessable
												,PolylineProcessable {
	private Tiles2d tiles2d;
	/**
	 * Triangles in insertion order; getTrianlge3dList returns this same list object.
	 */
	private ArrayList triList;
	private PolylineProcessable dest3DPolyline;
	/**
	 * Reused by every get3DLine call; setUp clears its point list before each traversal.
	 */
	private Filter3DLine filter3DLine = new Filter3DLine();
	// 折線の3次元点リスト処理用
	private ArrayList polylinePointList = new ArrayList(10);

	public TriangleTile(Rect2d r,int xn,int yn){
		triList = new ArrayList(xn);
		tiles2d = new Tiles2d(r,xn,yn);
	}
	public TriangleTile(double ts,int xn,int yn){
		triList = new ArrayList(xn*yn);
		tiles2d = new Tiles2d(ts,xn,yn);
	}
	//-------------------------------------------------
	//		TriangleProcessable
	//-------------------------------------------------
	//	三角形を追加
	@Override
	public final void addTriangle(Point3d p0,Point3d p1,Point3d p2){
		addTriangle(new Triangle3d(p0,p1,p2));
	}
	//	三角形を追加
	@Override
	public final void addTriangle(Triangle3d t){
		// The three 2D vertex coordinates go to the tile index with the triangle, so a traversal
		// by position can reach it.
		triList.add(t);
		tiles2d.addTriangle(t.xpoints[0],t.ypoints[0]
					,t.xpoints[1],t.ypoints[1]
					,t.xpoints[2],t.ypoints[2],t);
	}
	//-------------------------------------------------
	//		別
	//-------------------------------------------------
	//		三角形リストを返す
	public final ArrayList getTrianlge3dList(){
		return triList;
	}

	/*******************
	 *	DEM(2D)の折線を
	 *	TIN(3D)の折線に変換する
	 *******************/
	//	3次元折線データ設定
	public final void set3DPolylineDestination(PolylineProcessable p){
		dest3DPolyline = p;
	}
	// DEM(2D)の折線を TIN(3D)の折線に変換して dest3Dイベントに送る 
	@Override
	public final void addPolyline(
				Polyline3d pl,Object data){
		// Without a destination the polyline is logged and dropped.
		if(dest3DPolyline == null){
			Chk.wrt("TriangleTile::addPolyline dest3dPolyline is null");
			return;
		}
		Point3d[] wp = get3DPolyline(
			pl.npoints,pl.xpoints,pl.ypoints);
		if(wp == null){
			Chk.wrt("TriangleTile::addPolyline null points");
			return;
		}else if(wp.length <= 1){
			Chk.wrt("TriangleTile::addPolyline length="
				+ wp.length);
			return;
		}else{
			double[] px = new double[wp.length];
			double[] py = new double[wp.length];
			double[] pz = new double[wp.length];
			int posN=0;
			// 高さ無効の点で折線が途切れる
			for(int i=0;i<wp.length;i++){
				Point3d point = wp[i];
				// A height of -999.0 or lower breaks the line. For example, heights [5, -999, 3,
				// 4, 6] drop the lone first point and send one 3-point polyline.
				if(point.z <= -999.0){
					// 高さが無効
					if(posN>1){
						// 二点以上蓄積した場合は 配列を切り離し保存する
						Polyline3d p = new Polyline3d(posN,px,py,pz);
						dest3DPolyline.addPolyline(p ,null);
					}
					posN=0;
					continue;
				}else{
					px[posN] = point.x;
					py[posN] = point.y;
					pz[posN] = point.z;
					posN++;
				}
			}
			// 二点以上蓄積した場合は 配列を切り離し保存する
			if(posN>1){
				Polyline3d p = new Polyline3d(posN,px,py,pz);
				dest3DPolyline.addPolyline(p ,null);
				posN=0;
			}
		}
	}
	// 連続する同位置の点を除いて3次元折線の点列を作る
	public final Point3d[] get3DPolyline(
				int posN,double[] xpoints,double[] ypoints){
		Point3d[] points=null;
		if(posN < 2){
			Chk.wrt("TriangleTile::get3DPolyline posN="+posN);
			return null;
		}
		// polylinePointList belongs to the instance, so calls on one instance must not overlap.
		polylinePointList.clear();
		Point3d pointPre = null;
		int ix,ix2;
		Point3d[] wp;
		ix=0;
		// Walks each consecutive vertex pair (ix, ix+1). A point whose 2D position equals the last
		// kept point is skipped, so the shared end and start of adjacent segments appear once.
		for(ix2=1;ix2<posN;ix2++){
			wp = get3DLine(xpoints[ix],ypoints[ix]
						 ,xpoints[ix2],ypoints[ix2]);
			for(Point3d p : wp){
				if(pointPre==null
					|| !Geom2d.isSame(pointPre.x,pointPre.y, p.x,p.y)){
					polylinePointList.add(p);
					pointPre = p;
				}
			}
			ix++;
		}
		if(polylinePointList.isEmpty()){
			Chk.wrt("TriangleTile::get3DPolyline null list");
			points = null;
		}else{
			// Copies the raw list into a typed Point3d array and clears the list for the next
			// call.
			Object[] objs = polylinePointList.toArray();
			polylinePointList.clear();
			ix = objs.length;// 実数
			points = new Point3d[ix];
			System.arraycopy(objs, 0, points, 0, ix);
		}
		return points;
	}
	//	線分上の高さ変化点を取得
	public final Point3d[] get3DLine(double x0,double y0
								 ,double x1,double y1){
		filter3DLine.setUp(x0,y0,x1,y1);
		tiles2d.traverse(x0, y0, x1, y1, filter3DLine
			,false,null);
		// The filter fills this list sorted by w, the position along the segment.
		LinkedList<Point4d> linkedList = filter3DLine.pointList;
		Point3d[] p3s = null;
		Point4d p4;
		// No triangle intersects the segment, so both endpoints get the invalid height and
		// addPolyline treats the segment as a gap.
		if(linkedList.size()==0){
			// edge内に1つも頂点がないが、
			// traverseを通ったのでdefault3d線分=2点をあたえる
			p3s = new Point3d[2];
			p3s[0] = new Point3d(x0,y0,-999.0);
			p3s[1] = new Point3d(x1,y1,-999.0);
			return p3s;
		}
		p4 = linkedList.getFirst();
		// An endpoint missing from the list is added with invalid height: the start with w 0 at
		// the front, the end with w 1 at the back.
		if(!Geom2d.isSame(p4.x,p4.y,x0,y0)){
			linkedList.addFirst(
				new Point4d(x0,y0,-999.0,0));
		}
		p4 = linkedList.getLast();
		if(!Geom2d.isSame(p4.x,p4.y,x1,y1)){
			linkedList.addLast(
				new Point4d(x1,y1,-999.0,1));
		}
		Object[] objs = linkedList.toArray();
		int ix=objs.length;// 実数
		p3s = new Point3d[ix];
		for(int jx=0;jx<ix;jx++){
			p4 = (Point4d)objs[jx];
			p3s[jx] = new Point3d(p4.x,p4.y,p4.z);			
		}
		return p3s;
	}
	//	範囲内にある三角形を検索して線分と接する点を取得
	public class Filter3DLine implements TraverseFilter{
		private double x0,y0,x1,y1;//点0,1位置
		/**
		 * Output slots for getIntersection are overwritten on every call, so only clones are
		 * stored.
		 */
		private Point4d[] point=new Point4d[2];
		public LinkedList pointList = new LinkedList();
		Filter3DLine(){
			point[0]=new Point4d();
			point[1]=new Point4d();
		}
		//	接点追加前のセットアップ
		public void setUp(double xm1,double ym1,double xm2,double ym2){
			x0=xm1;y0=ym1;x1=xm2;y1=ym2;
			pointList.clear();
		}
		//	三角形の接点計算
		@Override
		public int acceptObject(Object wt){
			Triangle3d t = (Triangle3d)wt;
			// The return value is the number of filled slots in point, which is used as the loop
			// bound.
			int ptIx=t.getIntersection(x0,y0,x1,y1,
				true,point[0],point[1]);
			// 線分の接点点を追加
			for(int ix=0;ix<ptIx;ix++){
				int n=pointList.size();// 実数
				if(n==0){
					pointList.add(point[ix].clone());
					continue;
				}
				// 既存の要素
				Point4d pointFirst = (Point4d)pointList.getFirst();
				if(Geom2d.isSame(point[ix].x, point[ix].y,
						pointFirst.x, pointFirst.y)){
					continue;
				}
				if(point[ix].w < pointFirst.w){
					pointList.addFirst(point[ix].clone());
					continue;
				}
				Point4d pointLast = (Point4d)pointList.getLast();
				if(Geom2d.isSame(point[ix].x, point[ix].y,
						pointLast.x, pointLast.y)){
					continue;
				}
				if(point[ix].w > pointLast.w){
					pointList.addLast(point[ix].clone());
					continue;
				}
				Point4d data;
				for(int jx=1;jx<n;jx++){
					data = (Point4d)pointList.get(jx);
					if(Geom2d.isSame(point[ix].x, point[ix].y,
							data.x, data.y)){
						break;
					}
					if(pointFirst.w < point[ix].w
						&& point[ix].w < data.w){
						pointList.add(jx,point[ix].clone());
						break;
					}
					pointFirst = data;
				}
			}
			// Returns 0 for every triangle.
			return 0;// 正常
		}
	}
}
