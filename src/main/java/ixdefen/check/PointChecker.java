/*
 * Keeps 3D points in a 2D tile grid (pointTile) and also in a flat list (pointList), then answers
 * nearness, same-point, shape and segment queries over them. Each query sets the shared workRect2d
 * or passes coordinates, reinitialises one of the filter objects kept as fields, and calls
 * pointTile.traverse with it. Every point the traversal hands over goes to the filter's
 * acceptObject, which returns 0 to go on or 2 to stop. The query then reads the filter's result
 * field or the list it filled. Because filters and workRect2d are reused, one query must finish
 * before the next begins, and a result read from a filter holds only until that filter's next use.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.SortDouble;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
	点のくくりだし平面処理クラス
	クラスメンバにWorkを持つのでマルチスレッドは不可．
	スレッド対応の場合は，メンバをstaticにするか{}を同期化すること
	@see TraverseFilter
*/
public class PointChecker implements PointProcessable{
	/**
	 * Points-per-tile value that the two-argument constructor passes to Tiles2d; it sizes the grid
	 * together with max.
	 */
	private static final int POINT_PER_TILE=30;

	/**
	 * Spatial index used by every query; addPoint puts the same Point3s object here and in
	 * pointList, so the two hold the same points.
	 */
	private Tiles2d pointTile;//点の地図
	/**
	 * Every point in insertion order, duplicates included when noSearch was true; counts, arrays
	 * and delete work from this list, not from the tiles.
	 */
	private java.util.ArrayList pointList;//全点リスト．
	/**
	 * The filters are built once and reinitialised at the start of each query, so their result
	 * fields keep the last query's answer until the next call.
	 */
	private FilterSamePoint2D				filterSamePoint2D=new FilterSamePoint2D();
	private FilterSamePoint3D				filterSamePoint3D=new FilterSamePoint3D();
	private FilterSamePointArray			filterSamePointArray=new FilterSamePointArray();
	private FilterSamePointSource			filterSamePointSource=new FilterSamePointSource();
	private FilterOnPoint					filterOnPoint=new FilterOnPoint();
	private FilterPickPoint					filterPickPoint=new FilterPickPoint();
	private FilterListNearPoint3D			filterListNearPoint3D=new FilterListNearPoint3D();
	private FilterListNearPoint2D			filterListNearPoint2D=new FilterListNearPoint2D();
	private FilterNearPoint2D				filterNearPoint2D=new FilterNearPoint2D();
	private FilterListInRectangle			filterListInRectangle=new FilterListInRectangle();
	private FilterListInRectangleRiver			filterListInRectangleRiver=new FilterListInRectangleRiver();
	private FilterSamePointExact			filterSamePointExact=new FilterSamePointExact();
	private FilterListInCircle				filterListInCircle=new FilterListInCircle();
	private FilterHighestPoint2D			filterHighestPoint2D=new FilterHighestPoint2D();
	private FilterListInSphere				filterListInSphere=new FilterListInSphere();
	private FilterIsInSphere				filterIsInSphere=new FilterIsInSphere();
	private FilterIsInCircle				filterIsInCircle=new FilterIsInCircle();
	private FilterListNearSegment3D			filterListNearSegment3D=new FilterListNearSegment3D();
	/**
	 * Clone of the rectangle given at construction; getRegion returns it.
	 */
	private Rect2d		rect2d;// 地図領域
	/**
	 * Scratch search box that each query overwrites; FilterListNearPoint2D and
	 * FilterListNearPoint3D keep a reference to it, so its bounds must stay fixed while traverse
	 * runs.
	 */
	private Rect2d		workRect2d = new Rect2d();// 検索領域
/**
	領域境界と最大数からのコンストラクタ
	@param workRect2d 点地図の領域境界
	@param max 予測最大データ数．
*/
	public PointChecker(Rect2d workRect2d, int max){
		// The clone is kept for getRegion, while Tiles2d is given the caller's rectangle itself.
		this.rect2d=(Rect2d)workRect2d.clone();

		pointTile=new Tiles2d(workRect2d	,max,POINT_PER_TILE);
		pointList=new java.util.ArrayList(max);
	}
/**
	境界と最大数からのコンストラクタ
	@param workRect2d 点地図の領域境界
	@param max 予測最大データ数．
	@param pointsPerTile 1タイル最大データ数
*/
	public PointChecker(Rect2d workRect2d, int max, int pointsPerTile){
		// Same as the other constructor, but the caller picks the tile capacity instead of
		// POINT_PER_TILE.
		this.rect2d=(Rect2d)workRect2d.clone();

		pointTile=new Tiles2d(workRect2d	,max,pointsPerTile);
		pointList=new java.util.ArrayList(max);
	}
/**
	解放処理
	@return null
*/
	public PointChecker delete(){
		// Copies the list to an array before deleting each point, then clears the list and the
		// tiles; returning null lets a caller drop its reference in the same statement.
		Object array[]=pointList.toArray();

		for(int i=0;i<array.length;++i){
			((Point3s)array[i]).delete();// 各頂点を削除
		}

		pointList.clear();
		pointTile.delete();// 全タイルを削除
		return null;
	}
/**
	ポイントを加える
	@param pt 点の座標
	@param source 点の開発元（マージ処理用）
*/
	@Override
	final public void addPoint (Point3d pt,Object source){
		// Forwards with duplicate search switched on, so a point matching an existing one within
		// tolerance is not added.
		addPoint(pt.x,pt.y,pt.z,source,false);
	}
/**
	ポイントを加える
	@param pt 点の座標
	@param source 点の開発元（マージ処理用）
*/
	final public void addPoint (Point4d pt,Object source){
		// Only x, y and z are used; the fourth component plays no part.
		addPoint(pt.x,pt.y,pt.z,source,false);
	}
/**
	ポイントを追記する．
	@param x 点のｘ座標
	@param y 点のｙ座標
	@param z 点のｚ座標
	@param source 点の開発元（マージ処理用）
	@param noSearch trueなら同点検索を行わずに追加する（falseでは同じ点が既にあれば追加しない）
*/
	final public void addPoint (double x,double y,double z,Object source,boolean noSearch){
		// Duplicate check uses the tolerant 3D match with no source given, so a near-equal point
		// from any source blocks the add and the existing point keeps its own source.
		if(noSearch==false){
			filterSamePoint3D.initialize(x,y,z,null);
			pointTile.traverse(x,y,filterSamePoint3D,false,null);
			if(filterSamePoint3D.result!=null)return;
		}
		// One Point3s object goes into both the tile grid and the list, keeping them in step.
		Point3s pt=new Point3s(x,y,z,source);
		pointTile.addPoint(x,y,pt);
		pointList.add(pt);
	}
/**
	3次元座標群（最後が始点と同じ場合は省略）
	@param n 座標群数
	@param x X座標群
	@param y Y座標群
	@param z Z座標群
	@param source 開発元識別子
	@param noSearch 同点検索を省略する場合true
*/
	final public void addPoint (int n,double x[],double y[],double z[],Object source,boolean noSearch){
		// Nothing happens for n of zero or less. A closed ring drops its repeated last point: n=4
		// with point 3 exactly equal to point 0 adds only 3 points. The match is exact double
		// equality, and n=1 is never trimmed.
		if(n<=0)return;
		if(n>=2&&x[0]==x[n-1]&&y[0]==y[n-1]&&z[0]==z[n-1])--n;//最後が同じ場合終点を省略．

		for(int i=0;i<n;++i){
			addPoint(x[i],y[i],z[i],source,noSearch);
		}
	}
/**
	同点を探す
	@param x x座標
	@param y y座標
	@param source 開発元指定（同じ開発元ポイントを無視する）
	@param ignoreLessTolerance Geom2Dで規定する許容値より近い点を同じ点と見なすかのフラグ
	@return 条件に一致する点．無い場合はnull
*/
	final public Point3s searchPoint(double x,double y,Object source,boolean ignoreLessTolerance){
		// Only points inside the tolerance box around x,y are tested; the first match stops the
		// traversal, and the returned object is the filter's field, replaced on its next use.
		filterSamePoint2D.initialize(x,y,source,ignoreLessTolerance);
		pointTile.traverse(x,y,filterSamePoint2D,false,null);
		return filterSamePoint2D.result;
	}
/**
	同点を探す
	@param x x座標
	@param y y座標
	@param z z座標
	@return 条件に一致する点．無い場合はnull
*/
	final public Point3s searchPoint (double x,double y, double z){
		// Passing null as the source means no point is skipped for its source.
		filterSamePoint3D.initialize(x,y,z,null);
		pointTile.traverse(x,y,filterSamePoint3D,false,null);
		return filterSamePoint3D.result;}
/**
	同点を探す
	@param x x座標
	@param y y座標
	@param z z座標
	@param source 開発元指定（同じ開発元ポイントを無視する）
	@return 条件に一致する点．無い場合はnull
*/
	final public Point3s searchPoint (double x,double y, double z,Object source ){
		// Points whose source is the same object as source are skipped; all others are compared
		// with the tolerant 3D match.
		filterSamePoint3D.initialize(x,y,z,source);
		pointTile.traverse(x,y,filterSamePoint3D,false,null);
		return filterSamePoint3D.result;}
/**
	同点の存在の有無を判定する
	@param x x座標
	@param y y座標
	@param z z座標
	@param source 開発元指定（この開発元の点のみを対象とする）
	@return 条件に一致する点があるか（有ならtrue）
*/
	final public boolean searchPointSource(double x,double y, double z,Object source ){
		// The reverse of the source-skipping search: only points whose source is this very object
		// can match, and the answer is true or false.
		filterSamePointSource.initialize(x,y,z,source);
		pointTile.traverse(x,y,filterSamePointSource,false,null);
		return filterSamePointSource.result;}
/**
	全点数
	@return 全点数
*/
	public int getPointCount() {return pointList.size();}
/**
	全点配列取得
	@return 全点数分の配列
*/
	public Object[] getPointArray(){return pointList.toArray();}
	/**
		存在範囲のコンテナを取得
		@return 全点の存在範囲を含むRect3d
	*/
	public Rect3d getRect3d(){
		// An empty checker yields null here, not an empty box.
		Point3s[] ary=getPoint3sArray();
		if(null==ary){
			return null;
		}
		Rect3d rect=new Rect3d();
		rect.expand(ary);
		return rect;
	}

	/**
		全点配列取得
		@return 全点数分の配列．点が無い場合はnull
	*/
	public  Point3s [] getPoint3sArray(){
		// Returns null rather than an empty array; otherwise a typed Point3s array holding the
		// list's points in insertion order.
		if(pointList==null||pointList.isEmpty()){
			return null;
		}
		Object []ary=pointList.toArray();
		Point3s [] ret=new Point3s[ary.length];
		System.arraycopy(ary,0,ret,0,ary.length);
		return ret;
	}
/**
	線上に点が存在するかを判定する
	@param x1 始点x座標
	@param y1 始点y座標
	@param z1 始点z座標
	@param x2 終点x座標
	@param y2 終点y座標
	@param z2 終点z座標
	@return 条件に一致する点があるか（有ならtrue）
*/
	final public boolean checkOnPoint(double x1,double y1,double z1,double x2,double y2,double z2){
		// Only the x,y coordinates of the two ends take part; the filter looks for a point on the
		// 2D segment, within the tolerance box.
		filterOnPoint.initialize(x1,y1,x2,y2);
		pointTile.traverse( x1,y1,x2,y2,filterOnPoint,false,null);
		if(filterOnPoint.findOnPoint)return true;else return false;}
/**
	地図領域を取得
	@return 地図領域（生成時に指定した範囲）
*/
	final public Rect2d getRegion( ){return rect2d;};
/**
	点数をデバッグ出力
*/
	public final void dumpReport( ){
		Chk.wrt("PointChecker::dumpReport point count="+pointList.size() );
	}

/**
	指定位置での高度を取得する．
	@param pt 位置（同位置に存在すれば高度を代入して返す．そのため，存在しなければfalse）．
	@return 高度が取得できた場合true
*/
	public boolean getElevation(Point3d pt){
		// Searches a square of ±1e-5 around pt and takes the first point found. For pt at (10,20)
		// the box is 9.99999..10.00001 by 19.99999..20.00001. pt.z changes only when a point is
		// found.
		double dif=1e-5;
		workRect2d.minX=pt.x-dif;workRect2d.minY=pt.y-dif;
		workRect2d.maxX=pt.x+dif;workRect2d.maxY=pt.y+dif;
		filterPickPoint.initialize(workRect2d.minX,workRect2d.minY,workRect2d.maxX,workRect2d.maxY,true);
		pointTile.traverse(workRect2d ,filterPickPoint,false,null);
		if(filterPickPoint.result!=null){
			pt.z=filterPickPoint.result.z;return true;
		}
		return false;
	}
/**
	ある点を選択する．
	@param minX 領域minX
	@param minY 領域minY
	@param maxX 領域maxX
	@param maxY 領域maxY
	@param first true:最初に見つかったもの ,false:最も領域中心に近いもの
	@return 条件に一致する点
*/
	public Point3s pickPoint(double minX,double minY,double maxX,double maxY,boolean first){
		// The box bounds are inclusive. With first true the first point met is returned; otherwise
		// the point nearest the box centre is returned, and the earlier one is kept on a tie.
		workRect2d.minX=minX;workRect2d.minY=minY;
		workRect2d.maxX=maxX;workRect2d.maxY=maxY;
		filterPickPoint.initialize(minX,minY,maxX,maxY,first);
		pointTile.traverse(workRect2d ,filterPickPoint,false,null);
		return filterPickPoint.result;
	}
/**
	距離内にある点の取り出し
	@param x 位置ｘ座標
	@param y 位置ｙ座標
	@param radius 最大半径
	@param arrayList 該当する点を格納する配列リスト
	@return 距離内にある点の個数
*/
	public int listNearPoint2D(double x,double y,double radius,ArrayList arrayList){
		// The square box limits which tiles are visited, and the filter then keeps only points
		// with squared distance at most radius². The caller's list is cleared first, so its old
		// contents are lost.
		workRect2d.minX=x - radius;workRect2d.minY=y - radius;
		workRect2d.maxX=x + radius;workRect2d.maxY=y + radius;
		arrayList.clear();
		filterListNearPoint2D.initialize(x,y,radius,workRect2d,arrayList);
		pointTile.traverse(workRect2d,filterListNearPoint2D,false,null);
		return arrayList.size();
	}
/**
	距離内にある点の取り出し
	@param x 位置ｘ座標
	@param y 位置ｙ座標
	@param z 位置ｚ座標
	@param radius 最大半径（x,y平面）
	@param distZ Z値での許容幅
	@param arrayList 該当する点を格納する配列リスト
	@return 距離内にある点の個数
*/
	public int listNearPoint3D(double x,double y,double z,double radius,double distZ,ArrayList arrayList){
		// The radius is squared here because the filter compares squared distances: radius 2 gives
		// 4. Points must also lie within ±distZ of z.
		workRect2d.minX=x - radius;workRect2d.minY=y - radius;
		workRect2d.maxX=x + radius;workRect2d.maxY=y + radius;
		arrayList.clear();
		filterListNearPoint3D.initialize(x,y,z,(radius*radius),distZ,workRect2d,arrayList);
		pointTile.traverse(workRect2d,filterListNearPoint3D,false,null);
		return arrayList.size();
	}
/**
	距離内にある最も近い点の取り出し
	@param x 位置ｘ座標
	@param y 位置ｙ座標
	@param radius 最大半径
	@return 見つかればその点，無ければnull
*/
	public Point3s searchNearPoint2D(double x,double y,double radius){
		// Null as the ignored source means every point can be returned.
		return searchNearPoint2D(x,y,radius,null);
	}
/**
	距離内にある最も近い点（開発元を無視する）の取り出し
	@param x 位置ｘ座標
	@param y 位置ｙ座標
	@param radius 最大半径
	@param ignore 同じ開発元の点は無視する
	@return 見つかればその点，無ければnull
*/
	public Point3s searchNearPoint2D(double x,double y,double radius,Object ignore){
		// The filter's running best starts at radius², and only a strictly smaller distance
		// replaces it, so a point exactly at the radius is never returned.
		workRect2d.minX=x - radius;workRect2d.minY=y - radius;
		workRect2d.maxX=x + radius;workRect2d.maxY=y + radius;
		filterNearPoint2D.initialize(x,y,radius,ignore);
		pointTile.traverse(workRect2d,filterNearPoint2D,false,null);
		return filterNearPoint2D.result;
	}
/**
	領域内の点を取り出す
	@param n 領域数
	@param x 領域X座標
	@param y 領域Y座標
	@param includeEdge 領域の境界上に存在する点も含めたいならtrue
	@return x,y配列で定義した領域内の点．無い場合はnull
*/
	public Point3s [] listInPolygon(int n,double x[],double y[],boolean includeEdge){
		// The polygon's bounding box pre-selects candidates through the tile index;
		// Geom2d.isInsideAngle then tests each one against the polygon, with includeEdge passed
		// on.
		Rect2d rect =new Rect2d();
		rect.expand(n, x, y);
		Point3s ret[]=listInRectangle(rect.minX,rect.minY,rect.maxX,rect.maxY);
		// No point in the bounding box means none can be in the polygon.
		if(ret==null)return null;

		ArrayList aryl=new ArrayList(ret.length);
		for(int i=0;i<ret.length;++i){
			if(Geom2d.isInsideAngle(ret[i].x,ret[i].y,n,x,y,false,includeEdge))
				aryl.add(ret[i]);
		}
		// Null rather than an empty array when every candidate falls outside.
		if(aryl.isEmpty()){
			return null;
		}
		return Point3sUtil.systemArraycopy(aryl);
	}
	/**
	 * Array form of the rectangle query: null when no point lies in the box, otherwise the points
	 * in the order the traversal met them.
	 */
	public Point3s [] listInRectangle(double minX,double minY,double maxX,double maxY){
		ArrayList aryl= new ArrayList();
		if(0>=listInRectangle( minX, minY, maxX, maxY,aryl)){
			return null;
		}
		return Point3sUtil.systemArraycopy(aryl);
	}
	/**
	 * Bounds are inclusive on all four sides. The list is cleared first, and a point met more than
	 * once in one query is listed once.
	 */
	public int listInRectangle(double minX,double minY,double maxX,double maxY,ArrayList arrayList){
		workRect2d.minX=minX;workRect2d.minY=minY;
		workRect2d.maxX=maxX;workRect2d.maxY=maxY;
		arrayList.clear();
		filterListInRectangle.initialize(minX,minY,maxX,maxY,arrayList);
		pointTile.traverse(workRect2d,filterListInRectangle,false,null);
		return arrayList.size();
	}
	/**
	 * Same box as listInRectangle, but the filter keeps only the interior, the left and bottom
	 * edges and the bottom-left corner, each with a 1e-5 band.
	 */
	public int listInRectangleRiver(double minX,double minY,double maxX,double maxY,ArrayList arrayList){
		workRect2d.minX=minX;workRect2d.minY=minY;
		workRect2d.maxX=maxX;workRect2d.maxY=maxY;
		arrayList.clear();

		filterListInRectangleRiver.initialize(minX,minY,maxX,maxY,arrayList);

		pointTile.traverse(workRect2d,filterListInRectangleRiver,false,null);
		return arrayList.size();
	}
/**
	同じ座標の点を探す．許容値を使わず完全一致で比較する．
	@param x X座標
	@param y Y座標
	@param z Z座標
	@param source 開発元（この開発元のポイントを無視する）
	@return 見つかればその点，無ければnull
*/
	final public Point3s searchPointExact (double x,double y, double z,Object source ){
		// No tolerance box is used: x, y and z must equal the stored coordinates exactly, and
		// points of the given source are skipped.
		filterSamePointExact.initialize(x,y,z,source);
		pointTile.traverse(x,y,filterSamePointExact,false,null);
		return filterSamePointExact.result;}
/**
	該当円内にある点をすべて取得する
	@param posX X座標
	@param posY Y座標
	@param radius 該当円の半径
	@return 該当円内の点の配列
*/
	public Point3s [] listInCircle 	(double posX
												,double posY
												,double radius){
		// Null when no point lies in the circle; otherwise the points in the order found,
		// unsorted.
		ArrayList aryl=new ArrayList();
		int size=listInCircle (posX, posY,radius,aryl);
		if(size==0)return null;
		Object Arrays[]=aryl.toArray();
		Point3s Ret[]=new Point3s[Arrays.length];
		System.arraycopy(Arrays,0,Ret,0,Arrays.length);
		return Ret;
	}
/**
	該当円内にある点をすべて取得する．中心からの距離でソートされている
	@param posX X座標
	@param posY Y座標
	@param radius 該当円の半径
	@return 該当円内の点の配列
*/
	public Point3s [] listInCircleSort 	(double posX
												,double posY
												,double radius){
		ArrayList aryl=new ArrayList();
		int size=listInCircle (posX, posY,radius,aryl);
		// Null on empty, as in the unsorted form; only a non-empty result is passed to sortFromXy.
		if(size==0)return null;
		Object Arrays[]=aryl.toArray();
		Point3s Ret[]=new Point3s[Arrays.length];
		System.arraycopy(Arrays,0,Ret,0,Arrays.length);
		return Point3sUtil.sortFromXy(Ret,posX,posY);
	}
/**
	該当円内にある点をすべて取得する
	@param posX X座標
	@param posY Y座標
	@param radius 該当円の半径
	@param arrayList 該当円内の点リスト
	@return 該当円内の点数
*/
	public int listInCircle (double posX,double posY,double radius,ArrayList arrayList){
		// The bounding square goes to traverse, and the filter keeps points whose squared distance
		// is at most radius², so a point exactly on the circle is kept.
		workRect2d.minX=posX - radius;workRect2d.minY=posY - radius;
		workRect2d.maxX=posX + radius;workRect2d.maxY=posY + radius;
		arrayList.clear();
		filterListInCircle.initialize(posX,posY,radius,workRect2d.minX,workRect2d.minY,workRect2d.maxX ,workRect2d.maxY ,arrayList);
		pointTile.traverse(workRect2d,filterListInCircle,false,null);
		return arrayList.size();
	}
/**
	同位置にある点のリストを取得する．
	@param x X座標
	@param y Y座標
	@param z Z座標
	@param arrayList 同位置の点を格納するリスト
	@return 同位置の点数
*/
	final public int pickPoint3dArray(double x,double y,double z,ArrayList arrayList){
		// The list is cleared, then every tolerant 3D match is collected, because this filter
		// never stops the traversal early.
		arrayList.clear();
		filterSamePointArray.initialize(x,y,z,arrayList);
		pointTile.traverse(x,y,filterSamePointArray,false,null);
		return arrayList.size();
	}
/**
	同位置にある点の開発元を取得する．
	@param x X座標
	@param y Y座標
	@param z Z座標
	@return 開発元の配列．点が無い場合はnull
*/
	final public Object[] pickSourceArray(double x,double y,double z){
		// Collects the matching points, then returns each one's source in the order found. Two
		// points with the same source give that source twice; no match gives null.
		ArrayList Arryas=new ArrayList(100);
		Object Ret[];
		filterSamePointArray.initialize(x,y,z,Arryas);
		pointTile.traverse(x,y,filterSamePointArray,false,null);
		if(Arryas.isEmpty())return null;
		Object Arrays[]=Arryas.toArray();
		Point3s Arr[]=new Point3s[Arrays.length];
		System.arraycopy(Arrays,0,Arr,0,Arrays.length);
		Ret=new Object[Arr.length];
		for(int i=0;i<Arr.length;++i){
			Ret[i]=Arr[i].getSource();
		}
		return Ret;
	}
/**
	線分に重なる点のみを線分上のパラメータでソートして取得する
	@param x 線分始点ｘ
	@param y 線分始点ｙ
	@param x2 線分終点ｘ
	@param y2 線分終点ｙ
	@param tolerance 使用誤差（0.0なら線分上判定のみ）
	@return 線分上にある頂点群．無い場合はnull
*/
	public Point3s [] listOnSegment(double x, double y,double x2, double y2,double tolerance){
			// Axis-aligned bounds of the segment, used to pre-select candidates through the
			// rectangle query.
			double   minx,maxx,miny,maxy;

		    minx    = (x<x2 ? x : x2 );
		    miny    = (y<y2 ? y : y2 );
		    maxx    = (x>x2 ? x : x2 );
			maxy    = (y>y2 ? y : y2 );

			ArrayList aryl=new ArrayList(100);
			int cnt;
			// Candidates come from the segment's bounding box grown by the tolerance, with its edges included.
			double grow=Math.abs(tolerance);
			// Using the absolute value lets a negative tolerance widen the box too, and the
			// squared tolerance below treats it like its positive value.
			cnt = listInRectangle( minx-grow,  miny-grow,  maxx+grow ,  maxy+grow,aryl);//short cut for traverse filter
			if(cnt==0)return null;
			Object Arrays[]=aryl.toArray();

			ArrayList aryOut=null;
			// A tolerance of exactly 0.0 means a strict on-segment test; any other value means a
			// distance test against the foot of the perpendicular.
			if(tolerance==0.0){
				for(int i=0;i<cnt;++i){
					Point3s pt=(Point3s)Arrays[i];
			        if(!Geom2d.getParameterOnSegment(x, y, x2,y2, pt.x ,pt.y, true,false )){
			        	continue;
			        }
					// Geom2d hands its parameter back through a static field, so it must be read
					// right after the call and before any other Geom2d call.
					double dbl=Geom2d.parameterS;
					// Parameters of 0 and 1 are kept, so points at either end of the segment are
					// listed.
					if( (0.0<=dbl) && (dbl<=1.0) ){
						if(aryOut==null){
							aryOut=new ArrayList(100);
						}
						aryOut.add(new SortDouble(dbl,pt));        //find
					}
				}
			}else{
				// Comparing squared lengths avoids a square root. With tolerance 0.5 the limit is
				// 0.25, so a point 0.4 from its foot (0.16) is kept and one 0.6 away (0.36) is
				// dropped.
				double toleranceSq=tolerance*tolerance;
				for(int i=0;i<cnt;++i){
					Point3s pt=(Point3s)Arrays[i];
			        if(!Geom2d.getFootSegment(pt.x,pt.y , x, y,x2,y2)){
			        	continue;
			        }
					// The foot and its parameter come from Geom2d's static fields set by
					// getFootSegment, so they are read before any other Geom2d call.
					double ix=Geom2d.intersectionX;
					double iy=Geom2d.intersectionY;
					double pm=Geom2d.parameterS;
			        ix-=pt.x;
			        iy-=pt.y;
			        if(ix*ix+iy*iy>toleranceSq)
			            continue;
					if( (0.0<=pm) && (pm<=1.0) ){
						if(aryOut==null){
							aryOut=new ArrayList(100);
						}
						aryOut.add(new SortDouble(pm,pt));        //find
					}
				}
			}
			// Null when no candidate passed, even if the box held points.
			if(aryOut==null)return null;
			Object Brrays[]=aryOut.toArray();
			SortDouble Crrays[]=new SortDouble[Brrays.length];
			System.arraycopy(Brrays,0,Crrays,0,Brrays.length);

			// Each point is wrapped with its segment parameter, and after the sort the points run
			// along the segment from (x,y) towards (x2,y2).
			java.util.Arrays.sort(Crrays);

			Point3s [] retArry=new Point3s[Crrays.length];
			for(int i=0;i<retArry.length;++i){
				retArry[i]=(Point3s)(Crrays[i].getObject());
			}
			return  retArry;
	}
/**
	各線分上にある登録点（端点と同じものを除く）を座標列に挿入する
	@param plyl3d 元のライン座標列
	@return 必要な点を挿入した座標列
*/
	public Polyline3d insertOnPoint(Polyline3d plyl3d ){
			// The polyline needs at least one vertex, since x[0] is read directly. The output
			// starts with the first vertex; then for each segment it adds the registered points
			// lying on it, in order, and then the segment's end vertex. For A to B with a stored
			// point P midway, the result is A, P, B.
			int size=plyl3d.size();
			double [] x=plyl3d.getX();
			double [] y=plyl3d.getY();
			double [] z=plyl3d.getZ();
			Polyline3d retPlyl=new Polyline3d(size);
			retPlyl.add(x[0],y[0],z[0]);

			ArrayList aryl=new ArrayList(100);
			for(int i=0,ns=1;ns<size;++i,++ns){
				// The strict mode with tolerance 0.0 is used, so only points exactly on each 2D
				// segment are inserted; their own z is kept, not taken from the line.
				Point3s inPoint[]=listOnSegment(x[i],y[i],x[ns],y[ns],0.0);
				if(inPoint!=null){
					for(int k=0;k<inPoint.length;++k){
						// Points the same as either end vertex are skipped, because those vertices
						// are added anyway and would otherwise appear twice.
						if(Geom2d.isSame(inPoint[k].x,inPoint[k].y,x[i],y[i]))continue;
						if(Geom2d.isSame(inPoint[k].x,inPoint[k].y,x[ns],y[ns]))continue;

						retPlyl.add(inPoint[k].x,inPoint[k].y,inPoint[k].z);
					}
				}
				retPlyl.add(x[ns],y[ns],z[ns]);
			}
			return retPlyl;
	}
/**
	距離内で最も高い点を取得する
	@param x 位置ｘ座標
	@param y 位置ｙ座標
	@param radius 最大半径
	@return 見つかればその点，無ければnull
*/
	public Point3s searchHighestPoint2D(double x,double y,double radius){
		// Square box for the tiles; the filter then applies the circle test and keeps the highest
		// z. With no source given, no point is ignored.
		workRect2d.minX=x - radius;workRect2d.minY=y - radius;
		workRect2d.maxX=x + radius;workRect2d.maxY=y + radius;
		filterHighestPoint2D.initialize(x,y,radius,null);
		pointTile.traverse(workRect2d,filterHighestPoint2D,false,null);
		return filterHighestPoint2D.result;
	}
/**
	球内にある点をすべて取得する．中心からの距離でソートされている
	@param x 中心X座標
	@param y 中心Y座標
	@param z 中心Z座標
	@param radius 球の半径
	@return 球内の点の配列．無い場合はnull
*/
	public Point3s [] listInSphereSort(double x,double y,double z,double radius){
		ArrayList aryl=new ArrayList();
		int size=listInSphere(x,y,z,radius,aryl);
		if(size==0)return null;
		// A single hit needs no sorting, so it is wrapped directly.
		if(size==1){
			Point3s Ret[]=new Point3s[1];
			Ret[0]=(Point3s)aryl.get(0);
			return Ret;
		}
		Object Arrays[]=aryl.toArray();
		Point3s Ret[]=new Point3s[Arrays.length];
		System.arraycopy(Arrays,0,Ret,0,Arrays.length);
		return Point3sUtil.sortFromXyz(Ret,x,y,z);
	}
/**
	球内にある点をすべて取得する
	@param x 中心X座標
	@param y 中心Y座標
	@param z 中心Z座標
	@param radius 球の半径
	@param arrayList 球内の点リスト
	@return 球内の点数
*/
	public int listInSphere(double x,double y,double z,double radius,ArrayList arrayList){
		// Only x,y go to the tile traversal; the filter adds the z range and the true 3D distance
		// test.
		workRect2d.minX=x - radius;workRect2d.minY=y - radius;
		workRect2d.maxX=x + radius;workRect2d.maxY=y + radius;
		arrayList.clear();
		filterListInSphere.initialize(x,y,z,radius,arrayList);
		pointTile.traverse(workRect2d,filterListInSphere,false,null);
		return arrayList.size();
	}
/**
	球内に点が存在するかを判定する
	@param x 中心X座標
	@param y 中心Y座標
	@param z 中心Z座標
	@param radius 球の半径
	@param exceptCenter 中心と同じ座標の点を除く場合true
	@return 球内に点があればtrue
*/
	public boolean isInSphere(double x,double y,double z,double radius,boolean exceptCenter){
		// exceptCenter excludes only a point whose coordinates equal the centre exactly; a point a
		// tiny distance away still counts.
		workRect2d.minX=x - radius;workRect2d.minY=y - radius;
		workRect2d.maxX=x + radius;workRect2d.maxY=y + radius;
		filterIsInSphere.initialize(x,y,z,radius,exceptCenter);
		pointTile.traverse(workRect2d,filterIsInSphere,false,null);
		return filterIsInSphere.existInSphere;
	}
/**
	円内に点が存在するかを判定する
	@param x 中心X座標
	@param y 中心Y座標
	@param radius 円の半径
	@return 円内に点があればtrue
*/
	public boolean isInCircle(double x,double y,double radius){
		// The traversal stops at the first point within the circle, boundary included.
		workRect2d.minX=x - radius;workRect2d.minY=y - radius;
		workRect2d.maxX=x + radius;workRect2d.maxY=y + radius;
		filterIsInCircle.initialize(x,y,radius);
		pointTile.traverse(workRect2d,filterIsInCircle,false,null);
		return filterIsInCircle.existInCircle;
	}
/**
	3次元線分から距離内にある点（端点付近を除く）を取得する
	@param x0 始点X座標
	@param y0 始点Y座標
	@param z0 始点Z座標
	@param x1 終点X座標
	@param y1 終点Y座標
	@param z1 終点Z座標
	@param radius 最大距離
	@return 該当する点の配列
*/
	public Point3s [] listNearSegment3D(double x0,double y0,double z0,double x1,double y1,double z1,double radius){
		// The segment's x,y bounds grown by radius choose the tiles; the filter repeats this in
		// 3D, using z as well.
		workRect2d.minX=(x0<x1?x0:x1)-radius;
		workRect2d.minY=(y0<y1?y0:y1)-radius;
		workRect2d.maxX=(x0>x1?x0:x1)+radius;
		workRect2d.maxY=(y0>y1?y0:y1)+radius;
		ArrayList aryl=new ArrayList();
		double dx=x1-x0;
		double dy=y1-y0;
		double dz=z1-z0;
		double length=Math.sqrt(dx*dx+dy*dy+dz*dz);
		filterListNearSegment3D.initialize(x0,y0,z0,x1,y1,z1,length,radius,aryl);
		pointTile.traverse(workRect2d,filterListNearSegment3D,false,null);
		return Point3sUtil.systemArraycopy(aryl);
	}
//-----------------------------------------------------
	// acceptObjectの戻り値 0:探索継続，2:探索終了
	public class FilterPickPoint implements TraverseFilter{
		private double 			midX,midY;
		private double			minX,minY,maxX,maxY;
		private boolean			first;
		private double			dist2;//距離の2乗．最小値のみを取得．
				Point3s	result;
		public final void initialize(double minX_,double minY_,double maxX_,double maxY_,boolean first_){
			minX=minX_;
			minY=minY_;
			maxX=maxX_;
			maxY=maxY_;
			// The box centre is the target when first is false.
			midX=(minX+maxX)/2;
			midY=(minY+maxY)/2;
			first=first_;
			result=null;
			// Starting at infinity means the first point inside the box always becomes the first
			// candidate.
			dist2=Double.POSITIVE_INFINITY;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			if(first){
				result=pt;
				return 2;
			}
			double dif_x=pt.x-midX;
			double dif_y=pt.y-midY;
			double tmp_dist2=dif_x*dif_x+dif_y*dif_y;
			// Strict less-than keeps the earlier point when two lie the same distance from the
			// centre.
			if(tmp_dist2 < dist2){
				result=pt;
				dist2=tmp_dist2;
			}
			return 0;
		}
	}//class FilterPickPoint
//-----------------------------------------------------
	public class FilterOnPoint implements TraverseFilter{
		private double x1,y1,x2,y2;
		private double minX,minY,maxX,maxY;
		private boolean findOnPoint;
		public final void initialize(double x1_,double y1_,double x2_,double y2_){
			x1=x1_;y1=y1_;x2=x2_;y2=y2_;
			// The segment box is grown by the map tolerance, so a point slightly off an
			// axis-aligned segment still reaches the on-line test.
			minX=(x1<x2?x1:x2)-Geom2d.mapTolerance099;
			minY=(y1<y2?y1:y2)-Geom2d.mapTolerance099;
			maxX=(x1>x2?x1:x2)+Geom2d.mapTolerance099;
			maxY=(y1>y2?y1:y2)+Geom2d.mapTolerance099;
			findOnPoint=false;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			double x=pt.x,y=pt.y;
			if(x < minX)return 0;
			if(y < minY)return 0;
			if(x > maxX)return 0;
			if(y > maxY)return 0;
			if(false==Geom2d.getParameterOnLine(x1,y1,x2,y2,x,y,true,true))return 0;
			// The parameter is read from Geom2d's static field right after getParameterOnLine
			// succeeds.
			double s=Geom2d.parameterS;
			// A parameter from 0 to 1, ends included, means the point lies within the segment and
			// not on its extension.
			if(0<=s && s<=1){
				findOnPoint=true;
				return 2;
			}
			return 0;
		}
	}//class FilterOnPoint
	//-----------------------------------------------------
	public class FilterNearPoint2D implements TraverseFilter{
		private double 			x,y;
		private double			minX,minY,maxX,maxY;
		private double			dist2;//距離の2乗．最小値のみを取得．
		private Object			ignore;	// 開発元
		private Point3s result;

		public final void initialize(double x_,double y_,double radius_,Object ignore){
			x=x_;y=y_;
			// dist2 is both the cutoff and the running best, so each accepted point narrows the
			// search for the ones after it.
			dist2=radius_*radius_;
			minX=x_-radius_;minY=y_-radius_;
			maxX=x_+radius_;maxY=y_+radius_;
			this.ignore=ignore;
			result=null;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			// The source is compared by identity (==), not by equals.
			if(ignore!=null && pt.getSource( ) ==ignore){
			       return 0;//同じ開発元の点は無視する。
			}
			double dif_x=x-pt.x;
			double dif_y=y-pt.y;
			double tmp_dist2=dif_x*dif_x+dif_y*dif_y;
			if(tmp_dist2 < dist2){
				result=pt;
				dist2=tmp_dist2;
			}
			return 0;
		}
	}//class FilterNearPoint2D
	/**
	 * Lists points within radius of a 3D segment whose perpendicular foot lies at least radius
	 * away from both ends.
	 */
	public class FilterListNearSegment3D implements TraverseFilter{
		private double x0,y0,z0,x1,y1,z1;
		private double length;
		private double radius,radius2;

		private Rect3d rect3d;
		private ArrayList arrayList;
		private HashSet hashSet;

		public final void initialize(double x0_,double y0_,double z0_,double x1_,double y1_,double z1_
										,double length_,double radius_,ArrayList arrayList_){
			x0=x0_;	y0=y0_;	z0=z0_;
			x1=x1_;	y1=y1_;	z1=z1_;
			length=length_;
			radius=radius_;
			radius2=radius*radius;
			// A fresh box and set for each query, so nothing carries over from the last call.
			rect3d=new Rect3d();
			arrayList=arrayList_;
			hashSet=new HashSet();
			rect3d.expand(x0_,y0_,z0_);
			rect3d.expand(x1_,y1_,z1_);
		}

		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			// 線分の外接箱を半径分広げた範囲で粗く絞り込む
			if(pt.x < rect3d.minX-radius)return 0;
			if(pt.y < rect3d.minY-radius)return 0;
			if(pt.z < rect3d.minZ-radius)return 0;
			if(pt.x > rect3d.maxX+radius)return 0;
			if(pt.y > rect3d.maxY+radius)return 0;
			if(pt.z > rect3d.maxZ+radius)return 0;
			// Points for which getFootSegment returns false are skipped; otherwise the foot is
			// read from Geom3d's static fields straight away.
			if(false==Geom3d.getFootSegment(pt.x,pt.y,pt.z, x0,y0,z0, x1,y1,z1))return 0;
			double fx=Geom3d.intersectionX;
			double fy=Geom3d.intersectionY;
			double fz=Geom3d.intersectionZ;
			double 	dx=pt.x-fx;
			double 	dy=pt.y-fy;
			double 	dz=pt.z-fz;
			double tmp_dist2=dx*dx+dy*dy+dz*dz;
			// The squared distance from the point to its foot must be at most radius².
			if(tmp_dist2>radius2)return 0;
			// 垂線の足が端点から半径以内の点は除く
			dx=x1-fx;
			dy=y1-fy;
			dz=z1-fz;
			tmp_dist2=dx*dx+dy*dy+dz*dz;
			// Example: segment (0,0,0) to (10,0,0), radius 1. Point (5,0.5,0) has foot (5,0,0),
			// distance² 0.25, and foot-to-end distance² 25 at both ends, so it is kept. Point
			// (0.5,0.5,0) has foot (0.5,0,0), only 0.25 from the start, so it is dropped.
			if(tmp_dist2<radius2)return 0;
			dx=x0-fx;
			dy=y0-fy;
			dz=z0-fz;
			tmp_dist2=dx*dx+dy*dy+dz*dz;
			if(tmp_dist2<radius2)return 0;

			// A point reached more than once in one query is listed only once.
			if(!hashSet.contains(pt)){
				arrayList.add(pt);	//同じものを許さない
				hashSet.add(pt);
			}
			return 0;
		}
	}//class FilterListNearSegment3D
//-----------------------------------------------------
	public class FilterListNearPoint3D implements TraverseFilter{
		private double 			x,y,z;
		private double			minZ,maxZ;
		private double			dist2;//距離の2乗
		private ArrayList			arrayList;//取得リスト
		private Rect2d			rect2d;	// 2D検索領域

		public final void initialize(double x_,double y_,double z_
										,double dist2_,double distZ
										,Rect2d rect2d
										,ArrayList arrayList){
			x=x_;y=y_;z=z_;
			dist2=dist2_;

			minZ=z_-distZ;
			maxZ=z_+distZ;

			// Holds the caller's workRect2d by reference, so the box is read live during
			// traversal.
			this.rect2d=rect2d;

			this.arrayList=arrayList;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < rect2d.minX)return 0;
			if(pt.y < rect2d.minY)return 0;
			if(pt.x > rect2d.maxX)return 0;
			if(pt.y > rect2d.maxY)return 0;

			// The z window is inclusive: z ± distZ.
			if(					pt.z<minZ					)return 0;
			if(					  maxZ<pt.z					)return 0;

			// A point at the same x,y skips the radius test. It is dropped if its z also matches,
			// so the query point itself is not returned, and kept otherwise.
			if( Geom2d.isSame	(pt.x,pt.y,x,y) ){
				if(	Geom3d.isSameZ	(pt.z,z) )return 0;
				arrayList.add(pt);
				return 0;
			}
			double 	dif_x=x-pt.x;
			double 	dif_y=y-pt.y;
			double 	tmp_dist2=dif_x*dif_x+dif_y*dif_y;
			// Inclusive at the edge: a squared distance equal to dist2 is kept.
			if(tmp_dist2 > dist2)return 0;
			arrayList.add(pt);
			return 0;
		}
	}//class FilterListNearPoint3D
//-----------------------------------------------------
	public class FilterListNearPoint2D implements TraverseFilter{
		private double 			x,y;
		private double			dist2;//距離の2乗
		private ArrayList		arrayList;//取得リスト
		private Rect2d			rect2d;	// 2D検索領域

		public final void initialize(double x_,double y_,double radius_,Rect2d workRect2d,ArrayList arrayList ){
			x=x_;y=y_;
			dist2=radius_*radius_;
			// Holds the caller's workRect2d by reference, as the 3D variant does.
			this.rect2d=workRect2d;
			this.arrayList=arrayList;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < rect2d.minX)return 0;
			if(pt.y < rect2d.minY)return 0;
			if(pt.x > rect2d.maxX)return 0;
			if(pt.y > rect2d.maxY)return 0;

			double dif_x=pt.x-x;
			double dif_y=pt.y-y;
			double tmp_dist2=dif_x*dif_x+dif_y*dif_y;
			if(tmp_dist2 > dist2)return 0;
			arrayList.add(pt);
			return 0;
		}
	}//class FilterListNearPoint2D
//-----------------------------------------------------
	public class FilterSamePoint2D implements TraverseFilter{
		private double 			x,y;
		private double			minX,minY,maxX,maxY;
		private Object			ignore;	// 開発元指定（同じ開発元ポイントを無視する）
		private boolean			ignoreLessTolerance;
		private Point3s result;
		public final void initialize(double x_,double y_,Object source_,boolean ignoreLessTolerance_){
			x=x_;y=y_;
			// The ±mapTolerance099 box is a cheap pre-filter before the finer isSame test.
			minX=x_-Geom2d.mapTolerance099;minY=y_-Geom2d.mapTolerance099;
			maxX=x_+Geom2d.mapTolerance099;maxY=y_+Geom2d.mapTolerance099;
			ignore=source_;
			ignoreLessTolerance=ignoreLessTolerance_;
			result=null;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			if(ignore!=null && pt.getSource( )==ignore){
			       return 0;//同じ開発元の点は無視する。
			}
			// ignoreLessTolerance is passed straight to Geom2d.isSame and decides how closeness
			// below tolerance is treated.
			if( !Geom2d.isSame(x,y,pt.x,pt.y,ignoreLessTolerance) ){
					return 0;
			}
			// The first match ends the traversal, so with several near-equal points the one found
			// depends on traversal order.
			result = pt;
			return 2;
		}
	}//class FilterSamePoint2D
//-----------------------------------------------------
	public class FilterSamePoint3D implements TraverseFilter{
		private double 			x,y,z;
		private double			minX,minY,maxX,maxY;
		private Object			ignore;	// 開発元指定（同じ開発元ポイントを無視する）
		private Point3s result;
		public final void initialize(double x_,double y_,double z_,Object source_){
			x=x_;y=y_;z=z_;
			minX=x_-Geom2d.mapTolerance099;minY=y_-Geom2d.mapTolerance099;
			maxX=x_+Geom2d.mapTolerance099;maxY=y_+Geom2d.mapTolerance099;
			ignore=source_;
			result=null;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			if(ignore!=null && pt.getSource( ) ==ignore){
			       return 0;//同じ開発元の点は無視する。
			}
			if( !Geom2d.isSame(x,y,pt.x,pt.y,true) )return 0;

			if( !Geom3d.isSameZ(z,pt.z,true) )return 0;

			result = pt;
			return 2;
		}
	}//class FilterSamePoint3D
//-----------------------------------------------------
	public class FilterSamePointExact implements TraverseFilter{
		private double 			x,y,z;
		private Object			ignore;	// 開発元指定（同じ開発元ポイントを無視する）
		private Point3s result;
		public final void initialize(double x_,double y_,double z_,Object source_){
			x=x_;y=y_;z=z_;
			ignore=source_;
			result=null;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(ignore!=null && pt.getSource( ) ==ignore){
			       return 0;//同じ開発元の点は無視する。
			}
			if( pt.x!=x )return 0;
			if( pt.y!=y )return 0;
			if( pt.z!=z )return 0;
			result = pt;
			return 2;
		}
	}//class FilterSamePointExact
//-----------------------------------------------------
	public class FilterListInRectangle implements TraverseFilter{
		private double 			minX,minY,maxX,maxY;
		private ArrayList			arrayList;//取得リスト
		private HashSet hashSet;
		public final void initialize(double minX_,double minY_,double maxX_,double maxY_,ArrayList arrayList_){
			minX=minX_;minY=minY_;maxX=maxX_;maxY=maxY_;
			arrayList=arrayList_;
			// A new set for each query, so points from the last query do not block this one.
			hashSet=new HashSet();
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			if(!hashSet.contains(pt)){
				arrayList.add(pt);	//同じものを許さない
				hashSet.add(pt);
			}
			return 0;
		}
	}//class FilterListInRectangle
	/**
	 * Collects points in a box whose edges are split: left and bottom edges belong to it, right
	 * and top edges do not.
	 */
	public class FilterListInRectangleRiver implements TraverseFilter{
		private double 			minX,minY,maxX,maxY;
		private double 			minS,minT,maxS,maxT;
		private ArrayList			arrayList;//取得リスト
		private HashSet hashSet;

		public FilterListInRectangleRiver(){
			// The set is allocated once here and cleared in initialize, instead of being rebuilt
			// for each query.
			hashSet=new HashSet(1000);
		}
		public final void initialize(double minX_,double minY_,double maxX_,double maxY_,ArrayList arrayList_){
			minX=minX_;minY=minY_;
			maxX=maxX_;maxY=maxY_;
			// The outer box is widened by 1e-5 so points within that band of an edge reach the
			// edge tests.
			minS=minX_-1e-5;minT=minY_-1e-5;
			maxS=maxX_+1e-5;maxT=maxY_+1e-5;
			arrayList=arrayList_;
			hashSet.clear();
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minS)return 0;
			if(pt.y < minT)return 0;
			if(pt.x > maxS)return 0;
			if(pt.y > maxT)return 0;
			boolean find=false;

			// Cases in order: x near minX keeps the bottom-left corner and the open left edge but
			// not the top-left corner. x near maxX drops the point. y near minY keeps the open
			// bottom edge. y near maxY drops the point. Otherwise the point must lie strictly
			// inside. For the box (0,0)-(10,10): (0,0), (0,5), (5,0) and (5,5) are kept; (10,5),
			// (5,10), (0,10) and (10,0) are dropped.
			if( Math.abs(pt.x - minX ) < 1e-5 ){
				if( Math.abs(pt.y - minY ) < 1e-5 ){
					find=true;
				}else if( Math.abs(pt.y - maxY ) < 1e-5 ){
						;
				}else if( (minY<pt.y)&&(pt.y< maxY)){
					find=true;
				}
			}else if( Math.abs(pt.x - maxX ) < 1e-5){
					;
				}else if( Math.abs(pt.y - minY ) < 1e-5 ){
					if( Math.abs(pt.x - minX ) < 1e-5 ){
						find=true;
					}else if( Math.abs(pt.x - maxX ) < 1e-5 ){
							;
						}else if( (minX<pt.x)&&(pt.x< maxX)){
							find=true;
						}
				}else if( Math.abs(pt.y - maxY ) < 1e-5 ){
						;
					}else if( (minX<pt.x)&&(pt.x< maxX)){
						if( (minY<pt.y)&&(pt.y< maxY)){
							find=true;
						}
					}
			// Only points that passed the edge rules are added, once each per query.
			if(find){
				if(!hashSet.contains(pt)){
					arrayList.add(pt);	//同じものを許さない
					hashSet.add(pt);
				}
			}
			return 0;
		}
	}//class FilterListInRectangleRiver
	/**
	 * Collects points within a circle, boundary included, once each.
	 */
	public class FilterListInCircle implements TraverseFilter{
		private double 			x,y;
		private double 			minX,minY,maxX,maxY;
		private double 			dist2;
		private ArrayList			arrayList;//取得リスト
		public final void initialize(double x_,double y_,double dist_,double minX_,double minY_,double maxX_,double maxY_,ArrayList arrayList_){
			x=x_;y=y_;
			dist2=(dist_*dist_);
			minX=minX_;minY=minY_;maxX=maxX_;maxY=maxY_;
			arrayList=arrayList_;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			double dif_x=x-pt.x;
			double dif_y=y-pt.y;
			double tmp_dist2=dif_x*dif_x+dif_y*dif_y;
			if(tmp_dist2 > dist2)return 0;
			// Duplicates are found by ArrayList.contains, a linear scan using equals, so each hit
			// costs time in proportion to the hits already found.
			if(!arrayList.contains(pt)){
				arrayList.add(pt);	//同じものを許さない
			}
			return 0;
		}
	}//class FilterListInCircle
	/**
	 * Finds the highest point within a 2D radius, optionally skipping one source.
	 */
	public class FilterHighestPoint2D implements TraverseFilter{
		private double 			x,y;
		private double			distance2;
		private double			minX,minY,maxX,maxY,maxZ;
		private Object			ignore;// 開発元
		private Point3s result;

		public final void initialize(double x_,double y_,double distance_,Object ignore){
			x=x_;y=y_;
			distance2=distance_*distance_;
			minX=x_-distance_;minY=y_-distance_;
			maxX=x_+distance_;maxY=y_+distance_;
			// Negative infinity means any point within the radius can become the first best.
			maxZ=Double.NEGATIVE_INFINITY;

			this.ignore=ignore;
			result=null;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;

			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;

			if(ignore!=null && pt.getSource( ) ==ignore){
			       return 0;//同じ開発元の点は無視する。
			}

			double dif_x=x-pt.x;
			double dif_y=y-pt.y;
			double tmp_distance2=dif_x*dif_x+dif_y*dif_y;

			if(tmp_distance2>distance2)return 0;

			// Less-than-or-equal rejects equal heights, so among points of the same z the first
			// one met is kept.
			if(pt.z<=maxZ)return 0;

			maxZ=pt.z;
			result=pt;
			return 0;	//最高点なので全探索
		}
	}//class FilterHighestPoint2D
	/**
	 * Collects points within a 3D sphere, boundary included; unlike the rectangle filters, it does
	 * not check for duplicates.
	 */
	public class FilterListInSphere implements TraverseFilter{
		private double 			x,y,z;
		private double 			distance2;
		private double			minX,minY,maxX,maxY;
		private double			minZ,maxZ;
		private ArrayList			arrayList;//取得リスト
		public final void initialize(double x_,double y_,double z_,double distance_,ArrayList arrayList_){
			x=x_;y=y_;z=z_;
			distance2=distance_*distance_;
			// The x,y,z box around the centre is a cheap pre-filter before the squared-distance
			// test.
			minX=x_-distance_;minY=y_-distance_;minZ=z_-distance_;
			maxX=x_+distance_;maxY=y_+distance_;
			maxZ=z_+distance_;
			arrayList=arrayList_;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.z < minZ)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			if(pt.z > maxZ)return 0;
			double dif_x=x-pt.x;
			double dif_y=y-pt.y;
			double dif_z=z-pt.z;
			double tmp_distance2=dif_x*dif_x+dif_y*dif_y+dif_z*dif_z;
			if(tmp_distance2>distance2)return 0;
			arrayList.add(pt);
			return 0;
		}
	}//class FilterListInSphere
	//-----------------
	public class FilterIsInSphere implements TraverseFilter{
		private double 			x,y,z;
		private double 			distance2;
		private boolean exceptCenter;
		private double			minX,minY,maxX,maxY;
		private double			minZ,maxZ;
		private boolean			existInSphere;
		public final void initialize(double x_,double y_,double z_,double distance_,boolean exceptCenter_){
			x=x_;y=y_;z=z_;
			distance2=distance_*distance_;
			exceptCenter=exceptCenter_;
			minX=x_-distance_;minY=y_-distance_;minZ=z_-distance_;
			maxX=x_+distance_;maxY=y_+distance_;
			maxZ=z_+distance_;
			existInSphere=false;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.z < minZ)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			if(pt.z > maxZ)return 0;

			if(exceptCenter){
				// The centre is excluded only on exact equality of all three coordinates.
				if( pt.x == x && pt.y == y && pt.z == z )return 0;
			}

			double dif_x=x-pt.x;
			double dif_y=y-pt.y;
			double dif_z=z-pt.z;
			double tmp_distance2=dif_x*dif_x+dif_y*dif_y+dif_z*dif_z;
			if(tmp_distance2>distance2)return 0;
			existInSphere=true;
			return 2;
		}
	}//class FilterIsInSphere
	//-----------------
	public class FilterIsInCircle implements TraverseFilter{
		private double 			x,y;
		private double 			distance2;
		private double			minX,minY,maxX,maxY;
		private boolean			existInCircle;
		public final void initialize(double x_,double y_,double distance_){
			x=x_;y=y_;
			distance2=distance_*distance_;
			minX=x_-distance_;minY=y_-distance_;
			maxX=x_+distance_;maxY=y_+distance_;
			existInCircle=false;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;

			double dif_x=x-pt.x;
			double dif_y=y-pt.y;
			double tmp_distance2=dif_x*dif_x+dif_y*dif_y;
			if(tmp_distance2>distance2)return 0;
			existInCircle=true;
			return 2;
		}
	}//class FilterIsInCircle
	/**
	 * Collects every tolerant 3D match without stopping, each point once.
	 */
	public class FilterSamePointArray implements TraverseFilter{
		private double 			x,y,z;
		private double			minX,minY,maxX,maxY;
		private ArrayList			arrayList;
		public final void initialize(double x_,double y_,double z_,ArrayList arrayList_){
			x=x_;y=y_;z=z_;
			minX=x_-Geom2d.mapTolerance099;minY=y_-Geom2d.mapTolerance099;
			maxX=x_+Geom2d.mapTolerance099;maxY=y_+Geom2d.mapTolerance099;
			arrayList=arrayList_;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;

			if( !Geom2d.isSame(x,y,pt.x,pt.y,true) )return 0;

			if( !Geom3d.isSameZ(z,pt.z,true) )return 0;
			// Duplicates are found by a linear contains scan using equals.
			if(!arrayList.contains(pt))
				arrayList.add(pt);
			return 0;
		}
	}//class FilterSamePointArray

	/**
	 * Reports whether a tolerant 3D match exists among points of exactly one source.
	 */
	public class FilterSamePointSource implements TraverseFilter{
		private double 			x,y,z;
		private Object			source;	// 開発元指定（同じ開発元ポイントを利用する）
		private double			minX,minY,maxX,maxY;
		private boolean			result;
		public final void initialize(double x_,double y_,double z_,Object source_){
			x=x_;y=y_;z=z_;
			source=source_;
			minX=x_-Geom2d.mapTolerance099;minY=y_-Geom2d.mapTolerance099;
			maxX=x_+Geom2d.mapTolerance099;maxY=y_+Geom2d.mapTolerance099;
			result=false;
		}
		@Override
		public final int acceptObject(Object o){
			Point3s pt=(Point3s)o;
			// The source is checked first, by identity; with source null, only points whose source
			// is null are considered.
			if(pt.getSource( ) !=source){
			       return 0;//異なる開発元の点は無視する。
			}
			if(pt.x < minX)return 0;
			if(pt.y < minY)return 0;
			if(pt.x > maxX)return 0;
			if(pt.y > maxY)return 0;
			if( !Geom2d.isSame(x,y,pt.x,pt.y,true) )return 0;

			if( !Geom3d.isSameZ(z,pt.z,true) )return 0;
			result = true;
			return 2;
		}
	}//class FilterSamePointSource

}//class PointChecker
