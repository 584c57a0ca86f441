/*
 * Indexes closed polygons (PolygonOutside) in a Tiles2d grid by their bounding rectangles and
 * answers spatial queries against them. addPolygon registers each polygon in the tiles and also
 * keeps it in an insertion-ordered list, which the size, copy and boundary methods read. Each
 * query lazily creates its own reusable filter and calls setUp to store the query and clear the
 * caller's result list. It then lets tilesDistrict.traverse hand candidate polygons to the
 * filter's acceptObject. The filters are held in fields, so a later query of the same kind
 * overwrites the settings of the earlier one.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.Chk;
import ixdefen.util.TraverseFilter;

/**
 * 閉じられた多角形についてのチェッカー<br><br>
 */

public class PolygonChecker {

	/**
	 * Polygons-per-tile value handed to Tiles2d when the two-argument constructor is used.
	 */
	private static final int POLYGON_PER_TILE=30;

	private Tiles2d tilesDistrict;
	/**
	 * Every added PolygonOutside, in insertion order, in a raw ArrayList.
	 */
	private ArrayList polygonList;

	/**
	 * Each filter is created on the first use of its query and reused afterwards.
	 */
	private FilterByPoint filterByPoint;
	private FilterByPolyline filterByPolyline;
	private FilterByPolygon filterByPolygon;
	private FilterByRectangle filterByRectangle;
	private FilterSurroundPolygonDeep filterSurroundPolygonDeep;

	public PolygonChecker(Rect2d rectBoundary, int polygonN){
		this(rectBoundary,polygonN,POLYGON_PER_TILE); }

	public PolygonChecker(Rect2d rectBoundary, int polygonN,int polygonPerTile){
		// polygonN presizes the list and is also given to Tiles2d, together with the boundary and
		// polygonPerTile.
		polygonList=new ArrayList(polygonN);
		tilesDistrict=new Tiles2d(rectBoundary,polygonN,polygonPerTile); }

	public final void addPolygon(PolygonOutside polygonOutside){
		Rect2d rect2d=polygonOutside.getBoundary();
		// The tile index stores only the bounding rectangle, with the polygon as payload; what a
		// query returns is decided by the filter that traverse calls.
		tilesDistrict.addRectangle(rect2d.minX,rect2d.minY,rect2d.maxX,rect2d.maxY,polygonOutside);
		polygonList.add(polygonOutside); }

	public final int size(){
		return polygonList.size(); }

	public final ArrayList referAllPolygon(){
		// Returns the checker's own list, not a copy; a polygon added to it directly is not
		// entered in the tiles.
		return polygonList; }

	/**
	 * Returns null when empty, otherwise a new typed array in insertion order.
	 */
	public final PolygonOutside[] referPolygonOutside(){
		Object object=null;
		int size=polygonList.size();
		if(size==0) return null;
		Object[] objectArray=polygonList.toArray();
		object=new PolygonOutside[size];
		System.arraycopy(objectArray,0,object,0,size);
		return (PolygonOutside[])object; }

	/**
	 * Returns null rather than an empty array when no polygon qualifies.
	 */
	public PolygonOutside[] getPolygonByPoint(double pointX,double pointY,boolean online){
		ArrayList arrayListResult=new ArrayList(10);
		int countFound=getPolygonByPoint(pointX,pointY,online,arrayListResult);
		if(countFound<=0){
			return null; }
		PolygonOutside[] polygonOutsideArray=new PolygonOutside[countFound];
		Object[] objectArray=arrayListResult.toArray();
		System.arraycopy(objectArray,0,polygonOutsideArray,0,countFound);
		return polygonOutsideArray; }

	/**
	 * Clears arrayListResult, then fills it with each polygon whose isInsideAngle accepts the
	 * point, with online passed through, and returns the resulting count.
	 */
	public int getPolygonByPoint(double pointX,double pointY,boolean online,ArrayList arrayListResult){
		if(filterByPoint==null){ filterByPoint=new FilterByPoint(); }
		filterByPoint.setUp(pointX,pointY,online,arrayListResult);
		tilesDistrict.traverse(pointX,pointY,filterByPoint,false,null);
		return arrayListResult.size(); }

	/**
	 * The traversal is limited to the bounding rectangle of the line's coordinates, and null is
	 * returned when nothing qualifies.
	 */
	public PolygonOutside[] getPolygonByPolyline(int coordN,double[] x,double[] y,boolean online){
		Rect2d rectBoundary=new Rect2d();
		rectBoundary.expand(coordN,x,y);
		ArrayList arrayListResult=new ArrayList();
		int countFound=getPolygonByPolyline(coordN,x,y,rectBoundary,online,arrayListResult);
		if(countFound==0){	return null; }
		return PolygonOutsideUtil.systemArraycopy(arrayListResult); }

	public int getPolygonByPolyline(int coordN,double[] x,double[] y,Rect2d rectBoundary,boolean online,ArrayList arrayListResult){
		if(filterByPolyline==null){ filterByPolyline=new FilterByPolyline(); }
		filterByPolyline.setUp(coordN,x,y,online,arrayListResult);
		tilesDistrict.traverse(rectBoundary,filterByPolyline,false,null);
		return arrayListResult.size(); }

	/**
	 * The caller supplies the bounding rectangle and an interior point (insideX, insideY) of the
	 * query polygon, and byInsideAngle selects isInsideAngle or isInsideCross for every test.
	 */
	public int getPolygonByPolygon(int coordN,double[] x,double[] y,double insideX,double insideY,Rect2d rectBoundary,boolean online,boolean byInsideAngle,ArrayList arrayListResult){
		if(filterByPolygon==null){ filterByPolygon=new FilterByPolygon(); }
		filterByPolygon.setUp(coordN,x,y,insideX,insideY,online,byInsideAngle,arrayListResult);
		tilesDistrict.traverse(rectBoundary,filterByPolygon,false,null);
		return arrayListResult.size(); }

	public void checkWrite(){
		if(polygonList.isEmpty()){ Chk.wrt("PolygonChecker::checkWrite empty"); return; }
		Object[] objectArray=polygonList.toArray();
		PolygonOutside polygonOutside;
		Chk.wrt("PolygonChecker::checkWrite polygonOutside size="+objectArray.length);
		for(int ii=0;ii<objectArray.length;ii++){
			polygonOutside=(PolygonOutside)objectArray[ii];
			Chk.wrt("PolygonChecker::checkWrite ii="+ii+" area="+polygonOutside.getArea()+" inside size="+polygonOutside.getInsideSize()); } }

	/**
	 * Builds the union of all polygons' boundaries anew on each call, and returns null when no
	 * polygon is held.
	 */
	public final Rect2d getBoundary(){
		int size=polygonList.size();
		if(size==0) return null;
		Object[] objectArray=polygonList.toArray();
		final Rect2d REct2D=new Rect2d();
		for(int ii=0;ii<size;ii++){
			REct2D.expand(((PolygonOutside)objectArray[ii]).getBoundary()); }
		return REct2D; }

	/**
	 * Returns null when nothing is found; the list starts with room for 100.
	 */
	public PolygonOutside[] getPolygonByRectangle(Rect2d rect2d){
		ArrayList arrayListResult=new ArrayList(100);
		int countFound=getPolygonByRectangle(rect2d,arrayListResult);
		if(countFound<=0){
			return null; }
		PolygonOutside[] polygonOutsideArray=new PolygonOutside[countFound];
		Object[] objectArray=arrayListResult.toArray();
		System.arraycopy(objectArray,0,polygonOutsideArray,0,countFound);
		return polygonOutsideArray; }

	/**
	 * Matches by bounding boxes only, so a polygon is returned when its boundary rectangle
	 * intersects rect2d even if its outline does not.
	 */
	public int getPolygonByRectangle(Rect2d rect2d, ArrayList arrayListResult){
		if (filterByRectangle == null) {
			filterByRectangle = new FilterByRectangle();
		}
		filterByRectangle.setUp(rect2d, arrayListResult);
		tilesDistrict.traverse(rect2d, filterByRectangle, false, null);
		return arrayListResult.size();
	}

	/**
	 * Returns the first non-null result of PolygonOutside.getSurroundPolygonDeep among the
	 * traversed polygons, or null when none gives one; which polygon comes first depends on the
	 * traversal order.
	 */
	public Object getSurroundPolygonDeep(int coordN,double[] x,double[] y,double inX,double inY,Rect2d rect2d){
		if(filterSurroundPolygonDeep==null){ filterSurroundPolygonDeep=new FilterSurroundPolygonDeep(); }
		filterSurroundPolygonDeep.setUp(coordN,x,y,inX,inY);
		tilesDistrict.traverse(rect2d,filterSurroundPolygonDeep,false,null);
		return filterSurroundPolygonDeep.objectResult; }

	private class FilterSurroundPolygonDeep implements TraverseFilter {

		private int coordN;
		private double[] x,y;
		private double inX,inY;
		/**
		 * Reset to null in setUp so that a query finding nothing does not return the previous
		 * query's result.
		 */
		Object objectResult=null;

		public void setUp(int coordN,double[] x,double[] y,double inX,double inY){
			this.coordN=coordN;
			this.x=x; this.y=y;
			this.inX=inX;
			this.inY=inY;
			this.objectResult=null; }

		public int acceptObject(Object object){
			Object objectUp=((PolygonOutside)object).getSurroundPolygonDeep(coordN,x,y,inX,inY);
			if(objectUp!=null){
				objectResult=objectUp;
				// stop traversing
				return 2;
			}
			return 0; } }

	private class FilterByRectangle implements TraverseFilter {

		private ArrayList arrayListResult;
		private Rect2d rect2d;
		/**
		 * Keeps a single result entry per polygon even if traverse reaches the same polygon again
		 * within one query.
		 */
		private HashSet hashSet = new HashSet();

		public void setUp(Rect2d rect2d, ArrayList arrayList) {
			this.rect2d = rect2d;
			this.arrayListResult = arrayList;
			// The caller's list is emptied, so anything it held before the call is lost.
			this.arrayListResult.clear();
			hashSet.clear();
		}

		public int acceptObject(Object object) {
			PolygonOutside polygonOutside=(PolygonOutside)object;
			if (rect2d.isIntersect(polygonOutside.getBoundary()) && !hashSet.contains(polygonOutside)) {
				arrayListResult.add(polygonOutside);
				hashSet.add(polygonOutside);
			}
			return 0;
		}
	}

	private class FilterByPolyline implements TraverseFilter {

		private int coordN;
		private double[] x,y;
		private boolean online;
		private ArrayList arrayListResult;
		private HashSet hashSet=new HashSet();

		public void setUp(int coordN,double[] x,double[] y,boolean online,ArrayList arrayListResult){
			this.coordN=coordN;
			this.x=x; this.y=y;
			this.online=online;
			this.arrayListResult=arrayListResult;
			this.arrayListResult.clear();
			hashSet.clear(); }

		/**
		 * A polygon is accepted only if every vertex and every segment midpoint passes
		 * isInsideAngle. With coordN 0 all checks are skipped, so each polygon reached is
		 * accepted.
		 */
		public int acceptObject(Object object){
			PolygonOutside polygonOutside=(PolygonOutside)object;
			boolean accept=true;
			// every vertex
			for(int ii=0;ii<coordN;ii++){
				if(!polygonOutside.isInsideAngle(x[ii],y[ii],online)){ accept=false; break; } }
			// then the midpoint of every segment
			if(accept){
				int iiPre=0;
				for(int ii=1;ii<coordN;ii++){
					// Tests the midpoint of segment iiPre to ii, so (0,0) and (2,4) give (1,2): a
					// point between two vertices that both passed.
					if(!polygonOutside.isInsideAngle((x[iiPre]+x[ii])/2,(y[iiPre]+y[ii])/2,online)){ accept=false; break; }
					iiPre++; } }
			if(accept&&!hashSet.contains(polygonOutside)){
				arrayListResult.add(polygonOutside);
				hashSet.add(polygonOutside); }
			return 0; } }

	private class FilterByPolygon implements TraverseFilter {

		private int coordN;
		private double[] x,y;
		private double inX,inY;
		private boolean online,byInsideAngle;
		private ArrayList arrayListResult;
		private HashSet hashSet=new HashSet();

		public void setUp(int coordN,double[] x,double[] y,double inX,double inY,boolean online,boolean byInsideAngle,ArrayList arrayListResult){
			this.coordN=coordN;
			this.x=x; this.y=y;
			this.inX=inX;
			this.inY=inY;
			this.online=online;
			this.byInsideAngle=byInsideAngle;
			this.arrayListResult=arrayListResult;
			this.arrayListResult.clear();
			hashSet.clear(); }

		public int acceptObject(Object object){
			PolygonOutside polygonOutside=(PolygonOutside)object;
			boolean accept=true;
			if(byInsideAngle){
				// The interior point is tested first, always with online false, and a failure
				// rejects the polygon before any vertex is checked.
				if(!polygonOutside.isInsideAngle(inX,inY,false)){ return 0; }
				// every vertex
				for(int ii=0;ii<coordN;ii++){
					if(!polygonOutside.isInsideAngle(x[ii],y[ii],online)){ accept=false; break; } }
				// then the midpoint of every segment
				if(accept){
					int iiPre=0;
					for(int ii=1;ii<coordN;ii++){
						if(!polygonOutside.isInsideAngle((x[iiPre]+x[ii])/2,(y[iiPre]+y[ii])/2,online)){ accept=false; break; }
						iiPre++; } }
			}else{
				// The same sequence as the angle branch, but with isInsideCross for the interior
				// point, the vertices and the midpoints.
				if(!polygonOutside.isInsideCross(inX,inY,false)){ return 0; }
				// every vertex
				for(int ii=0;ii<coordN;ii++){
					if(!polygonOutside.isInsideCross(x[ii],y[ii],online)){ accept=false; break; } }
				// then the midpoint of every segment
				if(accept){
					int iiPre=0;
					for(int ii=1;ii<coordN;ii++){
						if(!polygonOutside.isInsideCross((x[iiPre]+x[ii])/2,(y[iiPre]+y[ii])/2,online)){ accept=false; break; }
						iiPre++; } }
			}
			if(accept&&!hashSet.contains(polygonOutside)){
				arrayListResult.add(polygonOutside);
				hashSet.add(polygonOutside); }
			return 0; } }

	private class FilterByPoint implements TraverseFilter {

		private double pointX,pointY;
		private boolean online;
		private ArrayList arrayListResult;
		private HashSet hashSet=new HashSet();

		public void setUp(double pointX,double pointY,boolean online,ArrayList arrayListResult){
			this.pointX=pointX;
			this.pointY=pointY;
			this.online=online;
			this.arrayListResult=arrayListResult;
			this.arrayListResult.clear();
			hashSet.clear(); }

		public int acceptObject(Object object){
			PolygonOutside polygonOutside=(PolygonOutside)object;
			if(polygonOutside.isInsideAngle(pointX,pointY,online)&&!hashSet.contains(polygonOutside)){
				arrayListResult.add(polygonOutside);
				hashSet.add(polygonOutside); }
			return 0; } }
}
