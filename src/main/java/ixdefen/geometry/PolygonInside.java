/*
 * Models a polygon ring whose outline is stored with non-negative signed 2D area, unless the
 * keepOrientation constructor keeps the caller's direction. It also holds a cached bounding box
 * and an optional list of nested PolygonOutside rings. Nearly every query or edit handles the
 * outline first and then walks the nested list in order, delegating to each PolygonOutside, so a
 * whole tree of rings is processed recursively. Point tests use the box as a cheap rejection
 * before the exact Geom2d test, and nested rings then exclude points. The clipping helpers split a
 * polyline against the outline alone.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class PolygonInside implements Cloneable{
	/**
	 * Outer ring of this polygon; after the first constructor or scaleXY its signed 2D area is
	 * non-negative.
	 */
	private Polyline3d circumference;
	
	/**
	 * Box of the constructor's x and y values, used as a quick rejection before exact ring tests;
	 * it is moved by scaleXY, translate and the plane transforms, but addOutside and insertOn2D
	 * never recompute it.
	 */
	private Rect2d boundary;
	
	/**
	 * Raw list whose elements every loop here casts to PolygonOutside; it is null until addOutside
	 * first runs and again after deleteOutside.
	 */
	private ArrayList outsideList;

	/**
	 * When getArea2D is negative the ring is reversed, so a ring reporting -4 is stored as one
	 * reporting 4; a null z builds a 2D polyline.
	 */
	public PolygonInside(int coordN, double x[],double y[],double z[]) {
		if(z!=null){
			circumference=new Polyline3d(coordN,x,y,z);
		}
		else{	
			circumference=new Polyline3d(coordN,x,y);
		}
		
		//向きをそろえる
		if( circumference.getArea2D()<0.0){
			circumference.reverse();
		}
		
		boundary=new Rect2d();
		boundary.expand(coordN,x,y);
	}
	
	/**
	 * With keepOrientation true the outline keeps the caller's direction, so its signed area may
	 * be negative until scaleXY runs.
	 */
	public PolygonInside(int coordN, double x[],double y[],double z[], boolean keepOrientation) {
		if(z!=null){
			circumference=new Polyline3d(coordN,x,y,z);
		}
		else{	
			circumference=new Polyline3d(coordN,x,y);
		}
		//keepOrientationがtrueなら向きを保存する
		if( !keepOrientation && circumference.getArea2D()<0.0){
			circumference.reverse();
		}
		boundary=new Rect2d();
		boundary.expand(coordN,x,y);
	}
	
	/**
	 * Clones the outline, box and each nested ring, and a null list stays null; temporary is
	 * copied by reference through Object.clone.
	 */
	public Object clone() {
		try {
			PolygonInside other = (PolygonInside) super.clone();

			other.circumference=(Polyline3d)circumference.clone();
			other.boundary=(Rect2d)boundary.clone();
			if(outsideList != null){
				int len=outsideList.size();
				other.outsideList=new ArrayList(len);
				for(int i=0; i<len; i++){
					PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
					other.outsideList.add(polygonOutside.clone());
				}
			}
			else{
				other.outsideList=null;
			}
			return other;
		}
		catch (CloneNotSupportedException e) {
			// このブロックは絶対に実行されない
			throw new InternalError();
		}
	}


	/**
	 * Returns the live list, not a copy, so package callers can change the nested rings directly;
	 * it may be null.
	 */
	ArrayList referOutsideList(){
		return outsideList;
	}

	public int getVertexAll(){
		// This ring counts its stored points minus one, so a ring stored with 5 points contributes
		// 4, and then each nested ring's own count is added.
		int len=circumference.size()-1;
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				len+=polygonOutside.getVertexAll();
			}
			return len;
		}
		return len;
	}


	public double getArea(){
		// Starts from the outline's negated signed area, so an outline of area 10 contributes -10;
		// each nested ring's getArea is then added as returned.
		double area=-circumference.getArea2D();

		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				area+=polygonOutside.getArea();
			}
			return area;
		}
		return area;
	}
	
	public double getArea2D(){
		// Same summation as getArea, but each nested ring contributes its getArea2D.
		double area=-circumference.getArea2D();

		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				area+=polygonOutside.getArea2D();
			}
			return area;
		}
		return area;
	}
	
	/**
	 * A null or empty array yields 0.0.
	 */
	static public double getArea(PolygonOutside[] polygonOutside){
		double area=0.0;
		if(polygonOutside!=null){
			for(int i=0; i<polygonOutside.length; i++){
				area+=polygonOutside[i].getArea();
			}
			return area;
		}
		return area;
	}
	
	public double getLength(){
		// Outline length in 2D plus each nested ring's getLength(true).
		double length=circumference.getLength2D();
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				length+=polygonOutside.getLength(true);
			}
			return length;
		}
		return length;
	}
	
	/**
	 * Counts the outline's points only, while getVertexAll also counts the nested rings.
	 */
	public final int size(){
		return circumference.size();
	}
	
	public final double[] getX(){
		return circumference.getX();
	}
	
	final public double[] getY(){
		return circumference.getY();
	}
	
	final public double[] getZ(){
		return circumference.getZ();		
	}
	
	/**
	 * 全ての点が入り込んでいたらtrue
	 */
	public boolean isInsideAngle(int coordN,double x[],double y[],boolean onEdge){
		// Stops at the first point that fails, so a coordN of 0 returns true.
		for(int i=0; i<coordN; i++){
			if(!isInsideAngle(x[i],y[i],onEdge)) return false;
		}
		return true;
	}
	
	/**
	 * Each point is tested against the outline alone, and zero points also give true.
	 */
	public boolean isInsideAngleShallow(int coordN,double x[],double y[],boolean onEdge){
		for(int i=0; i<coordN; i++){
			if(!isInsideAngleShallow(x[i],y[i],onEdge)) return false;
		}
		return true;
	}
	
	/**
	 * 点が角の中に入り込んでいたらtrue
	 */
	public boolean isInsideAngle(double x,double y,boolean onEdge){
		// onEdge decides whether the box border counts as inside, and the same flag goes to the
		// exact outline test.
		if(onEdge){
			if(!boundary.isInsideOn(x,y)) return false;
		}
		else{
			if(!boundary.isInside(x,y)) return false;
		}
		
		if(!Geom2d.isInsideAngle(x,y,circumference.size(),circumference.getX(),circumference.getY(),false,onEdge)) return false;
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygon=(PolygonOutside)outsideList.get(i);
				// Each nested ring is asked with the inverted onEdge flag, and any ring that
				// reports the point inside rejects it here, so nested rings act as exclusions.
				if(polygon.isInsideAngle(x,y,!onEdge)) return false;
			}
			return true;
		}
		else{
			return true;
		}
	}
	//内側は無視する
	public boolean isInsideAngleShallow(double x,double y,boolean onEdge){
		// Box and outline tests only; nested rings are not consulted, so a point lying inside one
		// still passes.
		if(onEdge){
			if(!boundary.isInsideOn(x,y)) return false;
		}
		else{
			if(!boundary.isInside(x,y)) return false;
		}
		
		if(!Geom2d.isInsideAngle(x,y,circumference.size(),circumference.getX(),circumference.getY(),false,onEdge)) return false;
		return true;
	}
	
	
	/**
	 * 点が囲み線の中に入り込んでいたらtrue
	 */
	public boolean isInsideCross(double x,double y,boolean onEdge){
		// Same box prefilter and nested-ring exclusion with the inverted flag as isInsideAngle,
		// but the exact test is Geom2d.isInsideCross.
		if(onEdge){
			if(!boundary.isInsideOn(x,y)) return false;
		}
		else{
			if(!boundary.isInside(x,y)) return false;
		}
		if(!Geom2d.isInsideCross(x,y,circumference.size(),circumference.getX(),circumference.getY(),onEdge)) return false;
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygon=(PolygonOutside)outsideList.get(i);
				if(polygon.isInsideCross(x,y,!onEdge)) return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * 
	 * @param tinCreator
	 * @return
	 * 		全て高さがあればtrue，一部でも無ければfalse
	 */
	boolean createTriPointTileSub(TINCreator tinCreator){
		int coordN=circumference.size();
		// undef is set when no z array exists or Geom3d finds an undefined value in it.
		boolean undef=false;
		boolean defined=true;
		double[] z=circumference.getZ();
		if(z == null){
			undef=true;
		}
		else{
			if(Geom3d.hasUndefElevation(coordN,z)){
				undef=true;
			}
		}
		// One undefined height replaces the whole array, so a ring with one bad value among 5
		// points sends five values of -998.0.
		if(undef){
			z=new double[coordN];
			for(int i=0; i<coordN; i++){
				//標高未定義
				z[i]=-998.0;
			}
			defined=false;
		}

		tinCreator.addPolyline0(coordN,circumference.getX(),circumference.getY(),z,1,null);

		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				// Every nested ring is still added after one reports missing heights; only the
				// combined result becomes false.
				if(!polygonOutside.createTriPointTileSub(tinCreator)) defined=false;
			}
			return defined;
		}
		else{
			return defined;
		}
	}
	
	void areaAdd(Area2d area,boolean rotate){
		// Subtracts this outline from the Area2d and then applies each nested ring's areaAdd;
		// rotate is only passed down.
		area.subtract(circumference.size(),circumference.getX(),circumference.getY());
		
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.areaAdd(area,rotate);
			}
		}
	}
	
	void areaIntersect(Area2d area,boolean rotate){
		// Does the same subtraction as areaAdd but forwards to each nested ring's areaIntersect.
		area.subtract(circumference.size(),circumference.getX(),circumference.getY());
		
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.areaIntersect(area,rotate);
			}
		}
	}

	/**
	 * 点が頂点または辺上に有れば，差し込む
	 */
	final public boolean insertOn2D(double x,double y){
		boolean inserted=false;
		// There is no early exit, so the point may be inserted into the outline and several nested
		// rings, and the result is true if any ring took it.
		if( circumference.insertOn2D(x,y,false,true)) inserted=true;
		
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				if( polygonOutside.insertOn2D(x,y)) inserted=true;
			}
			return inserted;
		}
		else{
			return inserted;
		}
	}

	public double getNeighborLength(int coordN,double x[],double y[],boolean direct){
		// Returns the first positive value, checking the outline and then the nested rings in list
		// order, not a sum; 0.0 means no ring gave a positive length.
		double neighborLength=Geom2d.getNeighborLength(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY(),direct);
		if(neighborLength>0.0){
			return neighborLength;
		}
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				neighborLength=polygonOutside.getNeighborLength(coordN,x,y,direct);
				if(neighborLength>0.0) return neighborLength;
			}
			return 0.0;		
		}
		else{
			return 0.0;
		}
	}
	

	public double getOverlapLength(int coordN,double x[],double y[],boolean direct){
		// Same first-positive search as getNeighborLength, using Geom2d.getOverlapLength.
		double overlapLength=Geom2d.getOverlapLength(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY(),direct);
		if(overlapLength>0.0){
			return overlapLength;
		}
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				overlapLength=polygonOutside.getOverlapLength(coordN,x,y,direct);
				if(overlapLength>0.0) return overlapLength;
			}
			return 0.0;		
		}
		else{
			return 0.0;
		}
	}
	

	public boolean isNeighbor(int coordN,double x[],double y[],boolean direct){
		// True as soon as the outline or any nested ring reports a neighbour, checked in list
		// order.
		if(Geom2d.isNeighborPolygon(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY(),direct)){
			return true;
		}
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				if(polygonOutside.isNeighbor(coordN,x,y,direct)) return true;
			}
			return false;		
		}
		else{
			return false;
		}
	}
	
	Polyline3d[] getOutsidePolyline(int coordN,double x[],double y[],double z_[]){
		// Fewer than two points cannot form a polyline, so the call logs and returns null.
		if(coordN<2){
			ErrorLog.println("PolygonInside::getOutsidePolyline coordN="+coordN);
			return null;	
		}
		
		// A polyline that misses the box is returned whole as one new Polyline3d.
		if(!boundary.isIntersectPolyline(coordN,x,y,false)) return new Polyline3d[]{new Polyline3d(coordN,x,y,z_)};

		// Only the outline is used for clipping; nested rings do not affect this result.
		if( Geom2d.getIntersection(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY())){
			PolylineClip polylineClip=new PolylineClip(circumference.size(),circumference.getX(),circumference.getY(),false,null);
			ArrayList outsideArray=new ArrayList(2);
			ArrayList insideArray=new ArrayList(2);
			// Returns the pieces processClip puts in its insideArray argument, and null when
			// processClip fails or that list is empty.
			if(!polylineClip.processClip(coordN,x,y,z_,outsideArray,insideArray)){
				ErrorLog.println("PolygonInside::getOutsidePolyline not intersection");
				return null;
			}

			if(insideArray.size()==0){
				Chk.wrt("PolygonInside::getOutsidePolyline no outside");
				return null;
			}
			Polyline3d[] polyline3d=new Polyline3d[insideArray.size()];
			for(int i=0; i<polyline3d.length; i++) polyline3d[i]=(Polyline3d)insideArray.get(i);
			return polyline3d;
		}
		else if(Geom2d.isInsideAngle(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY(),false,false)){
			return null;
		}
		else{
			return new Polyline3d[]{new Polyline3d(coordN,x,y,z_)};
		}
	}
	
	public boolean isIntersect(int coordN,double[] x,double[] y){
		if(Geom2d.isIntersect(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY())) return true;
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				if(polygonOutside.isIntersect(coordN,x,y)) return true;
			}
			return false;
		}
		else{
			return false;
		}
	}
	
	/**
	 * 辺同士がピッタシ重なっているか
	 * 部分的に重なっていたらfalse
	 */
	boolean isSameFull(int coordN,double x[],double y[],boolean direct){
		// Compares with the outline only; nested rings are ignored.
		return Geom2d.isSameFull(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY(),direct);
	}
	
	public boolean isOnPolyline(double x,double y,boolean includeTerminal){
		// Checks the outline and then each nested ring, stopping at the first hit.
		if( circumference.isOnPolyline(x,y,includeTerminal)) return true;
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				if( polygonOutside.isOnPolyline(x,y,includeTerminal)) return true;
			}
			return false;
		}
		else{
			return false;
		}
	}

	public boolean isOnPolyline(double x0,double y0,double x1,double y1,boolean includeTerminal){
		if( circumference.isOnPolyline(x0,y0,x1,y1,includeTerminal)) return true;
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				if( polygonOutside.isOnPolyline(x0,y0,x1,y1,includeTerminal)) return true;
			}
			return false;
		}
		else{
			return false;
		}
	}
	public Polyline3d createPolyline3d(){
		return (Polyline3d)circumference.clone();
	}
	
	public PolygonOutside[] getPolygonOutside(){
		// Null both when no list exists and when it is empty, so callers never receive a
		// zero-length array.
		if(outsideList==null) return null;
		if(outsideList.isEmpty()) return null;
		Object[] o=outsideList.toArray();
		PolygonOutside[] polygonOutside=new PolygonOutside[o.length];
		// Copies the list's elements into a typed array; the rings themselves are shared, not
		// cloned.
		System.arraycopy(o,0,polygonOutside,0,o.length);
		
		return polygonOutside;
	}
	
	/**
	 * 
	 * @param coordN
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 * 		内側に有るまたは重なっている場合のポリライン部分
	 * 		外側または点数が2未満の場合にnull
	 */
	Polyline3d[] getInsidePolyline(int coordN,double x[],double y[],double z[]){
		if(coordN<2){
			ErrorLog.println("PolygonInside::getInsidePolyline coordN="+coordN);
			return null;	
		}

		// A polyline that misses the box cannot lie inside, so null.
		if(!boundary.isIntersectPolyline(coordN,x,y,false)) return null;
		
		if(Geom2d.getIntersection(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY())){
			PolylineClip polylineClip=new PolylineClip(circumference.size(),circumference.getX(),circumference.getY(),false,null);
			ArrayList outsideArray=new ArrayList(2);
			ArrayList insideArray=new ArrayList(2);
			// Mirrors getOutsidePolyline, but returns the pieces processClip puts in its
			// outsideArray argument.
			if(!polylineClip.processClip(coordN,x,y,z,outsideArray,insideArray)){
				ErrorLog.println("PolygonInside::getInsidePolyline not intersection");
				return null;
			}

			if(outsideArray.size()==0){
				Chk.wrt("PolygonInside::getInsidePolyline no outside");
				return null;
			}
			Polyline3d[] polyline3d=new Polyline3d[outsideArray.size()];
			for(int i=0; i<polyline3d.length; i++) polyline3d[i]=(Polyline3d)outsideArray.get(i);
			return polyline3d;
		}
		
		// With no crossing, the whole polyline is returned if it lies within the outline,
		// otherwise null.
		if(Geom2d.isInsideAngle(coordN,x,y,circumference.size(),circumference.getX(),circumference.getY(),false,false)){
			return new Polyline3d[]{new Polyline3d(coordN,x,y,z)};
		}
		else{
			return null;
		}
	}


	void getPolyline3dAll(ArrayList list){
		// Adds a reversed clone of the outline, so the list gets the opposite direction to the
		// stored one, and nested rings then append depth-first.
		Polyline3d polyline3d=(Polyline3d)circumference.clone();
		polyline3d.reverse();
		list.add(polyline3d);
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.getPolyline3dAll(list);
			}
		}
	}
	void getPolyline3dAllWithoutRotate(ArrayList list){
		// Same traversal as getPolyline3dAll, but the outline clone keeps its stored direction.
		list.add((Polyline3d)circumference.clone());
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.getPolyline3dAllWithoutRotate(list);
			}
		}
	}
	
	/**
	 * 全頂点を含む2D領域
	 */
	public void getRect2d(Rect2d rect2d){
		// Grows the caller's rectangle rather than resetting it, using the outline's vertices
		// instead of the cached box, then each nested ring.
		rect2d.expand(circumference);
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.getRect2d(rect2d);
			}
		}
	}

	void getRect3d(Rect3d rect3d){
		// 3D counterpart of getRect2d that also grows the caller's box rather than resetting it.
		rect3d.expand(circumference);
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.getRect3d(rect3d);
			}
		}
	}

	//向きは変更しない
	Object getSurroundPolygonDeep(int coordN,double x[],double y[],double pointX,double pointY){
		// The probe point must lie strictly inside the outline and every polyline vertex inside or
		// on it; nested rings play no part in these two checks.
		if(!isInsideAngleShallow(pointX,pointY,false)) return null;
		if(!isInsideAngleShallow(coordN,x,y,true)) return null;

		// Returns what the first nested ring that also surrounds them yields, so the deepest
		// enclosing ring wins; if none does, this polygon is the answer.
		if(outsideList != null && outsideList.size()>0){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				Object obj=polygonOutside.getSurroundPolygonDeep(coordN,x,y,pointX,pointY);
				if(obj != null) return obj;
			}
			return this;
		}
		return this;
	}
	
	/**
	 * 外線を追加する
	 */
	public void addOutside(int coordN,double x[],double y[],double z[]){
		// The new ring goes after existing ones in a lazily created list; the box is not enlarged.
		PolygonOutside polygonOutside=new PolygonOutside(coordN,x,y,z);
		if( outsideList==null ) outsideList=new ArrayList(1);
		outsideList.add(polygonOutside);
	}
	
	/**
	 * 最近点を返す
	 */
	public Point3d getNearistPoint(double x,double y){
		// Starts from the outline's nearest point and keeps the closer point against each nested
		// ring by squared 2D distance, so 9 against 4 picks the nested ring's point, and a tie
		// keeps the earlier one.
		Point3d point3d=circumference.getNearestPoint(x,y);
		if(outsideList != null && outsideList.size()>0){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				Point3d point3d0=polygonOutside.getNearistPoint(x,y);
				double dx=point3d.x-x;
				double dy=point3d.y-y;
				double len=dx*dx+dy*dy;
				dx=point3d0.x-x;
				dy=point3d0.y-y;
				if(dx*dx+dy*dy<len) point3d=point3d0;
			}
		}
		return point3d;
	}
	
	/**
	 * 全頂点のzを設定する
	 */
	public void setZ(double z){
		// Writes the same z to the outline and to every nested ring.
		circumference.setZ(z);
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.setZ(z);
			}
		}
	}
	
	public void setZ(TriPointTile triPointTile){
		// Each ring takes its heights from the tile set through its own setZ.
		circumference.setZ(triPointTile);
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.setZ(triPointTile);
			}
		}
	}
	
	public void setZ(RectGridXY rectGridXY){
		circumference.setZ(rectGridXY);
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.setZ(rectGridXY);
			}
		}
	}
	
	/**
	 * @param factor
	 * 		ユークリッド空間での座標単位など
	 */
	public void scaleXY(double factor){
		// The box is scaled first, keeping it matched to the scaled ring.
		boundary.scale(factor);
		
		circumference.scaleXY(factor);
		// A negative signed area after scaling is logged and reversed, which also reorients rings
		// built with keepOrientation true.
		double area=circumference.getArea2D();
		if(area<0.0){
			Chk.wrt("PolygonInside::scaleXY area = "+area);
			circumference.reverse();
		}

		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.scaleXY(factor);
			}
		}
	}
	
	final public void translate(double x,double y){
		// Moves the box, the outline and every nested ring by the same offset.
		boundary.translate(x,y);
		circumference.translate(x,y);
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.translate(x,y);
			}
		}
	}
	
	public boolean transformXY2BL(int planeNum,Reportable reportable){
		// The box is converted first, and a failure in the outline or a nested ring returns false
		// at once, leaving later rings unconverted.
		boundary.transformToBL(planeNum);
		if( !circumference.transformXY2BL(planeNum,reportable)) return false;
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				if(!polygonOutside.transformXY2BL(planeNum,reportable)) return false;
			}
			return true;
		}
		return true;
	}
	
	public boolean transformBL2XY(int planeNum,Reportable reportable){
		// The box and outline are converted, then the nested rings in order; the first failing
		// nested ring stops the loop and leaves later ones unconverted.
		boundary.transformToXY(planeNum);
		circumference.transformToXY(planeNum,reportable);
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				if(!polygonOutside.transformBL2XY(planeNum,reportable)) return false;
			}
			return true;
		}
		return true;
	}

	public boolean hasOutside(){
		// True whenever the list exists, even if a caller emptied it through referOutsideList, a
		// case in which getPolygonOutside returns null.
		return !(outsideList==null);
	}
	
	public void processCheckWrite(int depth){
		String space="";
		// Adds one tab of indentation per depth level, and nested rings log at depth+1.
		for(int i=0; i<depth; i++) space+="\t";
		Chk.wrt(space+"PolygonOutside::processCheckWrite outsideList="+(outsideList==null ? 0:outsideList.size()));
		
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.processCheckWrite(depth+1);
			}
		}
	}
	
	/**
	 * Adds nothing itself; each nested ring puts its own collected rings into the caller's list.
	 */
	void referPolygonOutsideAll(ArrayList polygonOutsideArray_){
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				polygonOutside.referPolygonOutsideAll(polygonOutsideArray_);
			}
		}
	}
	
	void deleteOutside(){
		// Drops every nested ring at once and logs how many there were, after which hasOutside
		// returns false.
		if(outsideList!=null){
			Chk.wrt("PolygonInside::deleteOutside outsideList.size = "+outsideList.size());
			outsideList=null;
		}
	}


	
	/**
	 * 一時固定値 一時作業フラグ
	 */
	private Object temporary;	
	
	public void setTemporary(Object obj){
		// The value is stored as given, and clone shares the same reference.
		temporary=obj;
	}
	
	public Object getTemporary(){
		return temporary;
	}
	
	public boolean isUndefElevation(){
		// True only if the outline and every nested ring report undefined elevation; the first
		// ring with defined heights gives false.
		if( !circumference.isUndefElevation()) return false;
		if(outsideList!=null){
			int num=outsideList.size();
			for(int i=0; i<num; i++){
				PolygonOutside polygonOutside=(PolygonOutside)outsideList.get(i);
				if( !polygonOutside.isUndefElevation()) return false;
			}
			return true;
		}
		else{
			return true;
		}
	}
}
