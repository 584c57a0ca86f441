/*
 * Builds a network of route center lines, with nodes held in a RouteNodeTile and links in a
 * RouteLinkTile, and then gives those nodes elevations. addLink builds the network. addPolyline
 * and addPoint then take elevations from outside lines and points, searching the existing links
 * and splitting a link through insertNode where a value falls between nodes. interpolateElevation
 * fills the node Z values still missing, in a fixed order: reference TIN, crossing interpolation,
 * an optional level pass, between-node interpolation, then a last TIN pass and extrapolation
 * toward the ends. getCenterFoot and updateSideElevation use the finished network to give Z to
 * side lines, and the send and get methods output it. The work point and list fields are reused
 * across calls, so one instance must not serve concurrent callers.
 */
package ixdefen.route;

import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPoly;
import ixdefen.tin.TriSide;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * <b>It is not thread safety</b>
 */
public class RouteCenterNet implements PolylineProcessable, PointProcessable {
	
    /** 30度以上は斜面として判定できない */
    private static final double MAX_SLOPE;

    /** 交差点の標高値補間を繰り返す最大回数 */
    private static final int  COUNT_INTERPOLATE_CROSSING	 = 10;
    /**
     * Nesting limit passed to RouteNode.searchValidNode by interpolateCrossingMulti, the wider
     * second search used after searching direct neighbours leaves crossings unset.
     */
    private static final int  NEST_COUNT                     = 3;

    static{
        // Stores the tangent of the limit angle so that updateSideElevation can compare it
        // directly with the rise-over-run ratio |dz|/d; the tangent of 30 degrees is about 0.577,
        // so a rise of more than about 0.58 per unit of plane distance is too steep.
        MAX_SLOPE = Math.tan(0.5235987755982988);
    }

    // *****************************************************************************************************************
	private RouteNodeTile routeNodeTile;
	private RouteLinkTile routeLinkTile;

    /** 標高値取得用の参照TIN */
	private TriPointTile  triPointTileRefer;

	/** in addPoint, getCenterFoot */
	private TriPointTile  triPointTileRoute;

	/** on memory temporally R/W */
	private Point3d workPoint3dA = new Point3d();

	/** on memory temporally R/W */
	private Point3d workPoint3dB = new Point3d();

	/** on memory temporally R/W */
	private ArrayList workLinkList  = new ArrayList(COUNT_INTERPOLATE_CROSSING);

	/** on memory temporally R/W */
	private ArrayList workPointList = new ArrayList(COUNT_INTERPOLATE_CROSSING);
	
    /**
     * @param rect2d
     * @param resX
     * @param resY
     */
	public RouteCenterNet(Rect2d rect2d, int resX, int resY, TriPointTile triPointTileRoute, TriPointTile triPointTileRefer) {
		routeLinkTile = new RouteLinkTile(rect2d, resX,     resY);
		routeNodeTile = new RouteNodeTile(rect2d, resX,     resY);		
		// triPointTileRoute decides which points addPoint accepts and clips the feet found by
		// getFoot; triPointTileRefer supplies TIN elevations and may be null, in which case the
		// TIN-based steps log a line and do nothing.
		this.triPointTileRoute = triPointTileRoute;
        this.triPointTileRefer = triPointTileRefer;
	}
	
    /**
     * 二点間のリンクを追加する。両端が同じノードなら追加しない
     * @param x0 - start x
     * @param y0 - start y
     * @param x1 - end x 
     * @param y1 - end y 
     */
	public final void addLink(
	        double x0, double y0, TriSide triSide0,
	        double x1, double y1, TriSide triSide1,
	        TriPoly triPoly) {
		// addNode can hand back an existing node for a position already present, so two ends that
		// coincide yield one node and the check below skips the zero-length link; a link added
		// here carries no source.
		RouteNode node0 = routeNodeTile.addNode(x0, y0, triSide0);
		RouteNode node1 = routeNodeTile.addNode(x1, y1, triSide1);
		if(node0 == node1)
			return;
		
		routeLinkTile.addLink(node0, node1, triPoly, null);
	}

	
	// *****************************************************************************************************************
    /**
     * ポリラインと既存リンクとの交点に標高値を設定する
     */
	@Override
	public final void addPolyline(Polyline3d polyline3d, Object source){
		int    coordN = polyline3d.npoints;
		double x[]    = polyline3d.xpoints;
		double y[]    = polyline3d.ypoints;
		double z[]    = polyline3d.zpoints;

		// count always trails i by one, so each pass handles the segment from vertex i-1 to vertex
		// i; with fewer than two vertices the loop does not run.
		int count = 0;
		for(int i = 1; i < coordN; ++i, ++count){
			// A positive result from setSegmentElevation ends the work on this segment; crossings
			// with existing links are searched only when it returns zero or less.
			if(routeNodeTile.setSegmentElevation(x[count], y[count], z[count], 
			                                                 x[i], y[i], z[i]) > 0){
				continue;
			}
			
            // 既存linkとの交点を検査し、追加ポイントに標高値を保存しておく
			int sizeLink = routeLinkTile.getIntersectedLink(
			           x[count], y[count], z[count], 
			           x[i],     y[i],     z[i],
			           workLinkList, workPointList);
			// The two work lists are read in parallel below: the point at index s, carrying the
			// polyline's Z, belongs to the link at index s.
			if(sizeLink <= 0){
                continue; // go to next loop
            }
			
			int size = workLinkList.size();
			for(int s=0; s < size; ++s){
				// 標高値つきポイントの取得
				Point3d point3d = (Point3d)workPointList.get(s);
				// 標高値つきポイントのノード化
				RouteNode node  = routeNodeTile.searchNode(point3d.x, point3d.y);
				// A node already at the crossing only takes the new Z; otherwise the crossed link
				// is split there so the value gets a node of its own.
				if(node != null){
					node.setCoordZ(point3d.z);
				}else{
                    RouteLink routeLink = (RouteLink)workLinkList.get(s);
                    insertNode(routeLink, point3d.x, point3d.y, point3d.z);
				}
			}
		}
	}
	
	/**
	 * 点の標高値を中心線上の垂線の足に設定する。読み込む点は線内の点でなくてはいけ無い。
	 */
	@Override
	public final void addPoint(Point3d point, Object source){
	    
        // Points outside the route TIN are dropped silently and never reach the link search.
        if(triPointTileRoute.isInTriangle(point.x, point.y) == false){
            return;
        }
	    
        // getFoot writes the foot on the returned link into workPoint3dA; a null link means no
        // foot passed the route TIN clip, and the point is dropped.
        RouteLink routeLink = routeLinkTile.getFoot(point.x, point.y,
                triPointTileRoute, // 外堀Clipチェック用
                workPoint3dA);
        if(routeLink == null){
            return;
        }
        
        // NodeTileでNodeを検索せずnode から foot を調べて追い出しさせると同じ点がNodeTileで検出できない
        if(routeNodeTile.setElevation(workPoint3dA.x, workPoint3dA.y, point.z) == true){
            // setElevation returned true, so a node already stood at the foot's XY and took the Z;
            // no split is made.
            Chk.wrt("RouteCenterNet::addPoint same XY node X=" + workPoint3dA.x + " Y=" + workPoint3dA.y + " Z"+point.z);
            return;
        }

        // Otherwise the link under the foot is split at the foot's XY, using the point's own Z.
        insertNode(routeLink, workPoint3dA.x, workPoint3dA.y, point.z);
	}
	
    /**
     * split the routeLink, and add routeNode
     */
    private void insertNode(RouteLink routeLink, double x, double y, double z) {
        RouteNode initNode = routeLink.getInitNode();
        RouteNode termNode = routeLink.getTermNode();
        // A link whose two ends are the same node is left as it is.
        if(initNode == termNode){
            return;
        }

        // divide
        RouteNode newNode  = routeNodeTile.addNode(x, y, z, null);
        // Both halves keep the polygon and the source of the link they replace.
        TriPoly triPoly   = routeLink.getTriPoly();
        Object source  = routeLink.getSource();
        // addNode can return initNode or termNode when the position coincides with an end; these
        // checks then skip the zero-length half, so a split at an end just replaces the link with
        // one copy of it.
        if(initNode != newNode){
            routeLinkTile.addLink(initNode, newNode, triPoly, source);
        }
        if(newNode != termNode){
            routeLinkTile.addLink(newNode, termNode, triPoly, source);
        }

        // delete original routeLink
        initNode.removeLink(routeLink);
        termNode.removeLink(routeLink);
        routeLinkTile.removeLink(routeLink);

    }

    
    // *****************************************************************************************************************
	
    /**
     * Link node の標高値を算出する。
     */
    public void interpolateElevation(boolean isInterpolateLevel, CheckInfo checkOut ){
        
        // allow no Z node
        int failCount = setElevationFromTIN(true);
        // The first pass skips nodes with exactly two links, so only ends and branch points take
        // TIN values; failCount counts those outside the reference TIN and gates the crossing step
        // and the final TIN and end steps.
        if(failCount > 0){
            // Crossings still without Z are estimated from neighbours that already have one.
            interpolateCrossing();
        }
        
        if(isInterpolateLevel){
            interpolateLevel(checkOut);
        }
        
        // interpolateBetween runs on every call, after the crossing and level passes may have
        // added more known values to interpolate from.
        interpolateBetween();
             
        // The final TIN pass also covers two-link nodes; only if some node still lies outside the
        // TIN are values carried toward the line ends by outerpolateTerm.
        if(failCount > 0){
            // set Z from TIN
            if(setElevationFromTIN(false) > 0 ){
                // set Z on term
                outerpolateTerm();
            }
        }
    }
    
    /**
     * TINから標高値を取得する。isExcludeDangle なら2リンクのノードを除く
     * @return number of fail interpolate
     */
    private int setElevationFromTIN(boolean isExcludeDangle) {
        // With no reference TIN nothing counts as failed, so interpolateElevation then skips the
        // crossing step, the second TIN pass and the end step.
        if(triPointTileRefer == null){
            Chk.wrt("RouteCenterNet::setElevationFromTIN null triPointTileRefer");
            return 0;
        }
        
        int count = 0;
        Point3d    point3d  = new Point3d();
        Object objects[] = routeNodeTile.getNodes();
        int size = objects.length;
        for(int i=0; i < size; ++i){
            RouteNode routeNode = (RouteNode)objects[i];
            // A node with a valid Z keeps it, so TIN values never overwrite elevations already set
            // from polylines or points.
            if(routeNode.isValidElevation()){
                // aleady
                continue;
            }
            if(isExcludeDangle && routeNode.getLinkCount() == 2){
                // link-link
                continue;
            }
            point3d.x = routeNode.getCoordX();
            point3d.y = routeNode.getCoordY();
            // getElevationOnTin fills point3d.z and returns false when the XY lies outside the
            // reference TIN; only those nodes are counted as failures.
            if(triPointTileRefer.getElevationOnTin(point3d)){
                // in triPointTileRefer
                routeNode.setCoordZ(point3d.z);
            }else{
                count++;
            }
        }
        return count;
    }

    /**
     * routeNodes that connected by 3 or more routeLinks　should be 交差点 intersection
     */
    private void interpolateCrossing() {
        // crossing routeNode 近傍で Z 値が未設定なものがあるときの処理
        Point4d point4d = new Point4d();

        // Get crossing RouteNodes from tile
    	Object objects[]     = routeNodeTile.getNodes();
        int    objectCount   = objects.length;
        RouteNode routeNode[] = new RouteNode[objectCount];
        int count = 0;
        // Moves crossing nodes to the front: each slot is overwritten until a node with more than
        // two links lands in it and count moves on, so only routeNode[0..count-1] are used.
        for(int i=0; i<objectCount; ++i){
            routeNode[count] = (RouteNode)objects[i];
            if(routeNode[count].getLinkCount() > 2){
                count++;
            }
        }
        if(count == 0){
            return;
        }
        
        // interpolate by exist elevatin node
        int successCount = 0;
        int failCount    = 0;
        // Passes repeat because a crossing set in one pass can act as a known neighbour for
        // another in the next; at most COUNT_INTERPOLATE_CROSSING passes run.
        for(int loop = 0; loop < COUNT_INTERPOLATE_CROSSING; ++loop){
            successCount = 0;
            failCount    = 0;
            for(int i=0; i<count; ++i){
                if(routeNode[i].isValidElevation()){
                    continue;
                }
                if(interpolateCrossingSingle(routeNode[i], point4d)){
                    successCount++;
                }else{
                    failCount++;
                }
            }
            if(successCount == 0 || failCount == 0){
                // successCount == 0 : do not need more iteration
                // failCount == 0 : successfully all interpolated
                break;
            }
        }
        if(failCount == 0){
            return;
        }
        
        // over reach elevation interpolation : -o-|--o
        ArrayList arrayList = new ArrayList(100);
        // Crossings still unset are retried with the search that reaches up to NEST_COUNT links
        // away, under the same pass and stop rules.
        for(int loop = 0; loop < COUNT_INTERPOLATE_CROSSING; ++loop){
            successCount = 0;
            failCount    = 0;
            for(int i=0; i<count; ++i){
                if(routeNode[i].isValidElevation()){
                    continue;
                }
                if(interpolateCrossingMulti(routeNode[i], arrayList)){
                    successCount++;
                }else{
                    failCount++;
                }
            }
            if(successCount == 0 || failCount == 0){
                break;
            }
        }
        if(failCount == 0){
            return;
        }
    }

    /**
     *  接続関係の未設定ノード同士の標高補完、二本以上で交差するノードの周辺は不可が多い
     * @return true is set Z, false is no
     */
    private boolean interpolateCrossingSingle(RouteNode routeNode, Point4d point4d) {
        // Keeps the two smallest w among neighbours that searchValidNode reports with a valid Z,
        // then blends their Z values so that the one with the smaller w gets the larger share.
        int      count = 0;
        double   w[]  = new double[2];
        double   z[]  = new double[2];
        
        int linkCount = routeNode.getLinkCount();
        for(int i = 0; i < linkCount; ++i){

            // searchValidNode writes the found node's z and w into point4d; a false result skips
            // this link.
            boolean is = routeNode.searchValidNode(i, point4d);
            if(is == false){
                continue;
            }
            
            if(count == 0){
                w[0] = point4d.w;
                z[0] = point4d.z;
                count = 1;
            }else if(count == 1){
                // Inserting here keeps w[0] <= w[1]; a third or later candidate replaces a slot
                // only when its w is smaller.
                if(point4d.w < w[0]){
                    w[1] = w[0]; w[0] = point4d.w;
                    z[1] = z[0]; z[0] = point4d.z;
                }else{
                    w[1] = point4d.w;
                    z[1] = point4d.z;
                }
                count = 2;
            }else{
                if(point4d.w < w[0]){
                    w[1] = w[0]; w[0] = point4d.w;
                    z[1] = z[0]; z[0] = point4d.z;
                }else if(point4d.w < w[1]){
                    w[1] = point4d.w;
                    z[1] = point4d.z;
                }
            }
        }
        
        if(count < 2){
            // 二つ以上にリンクされていないと使い物にならない
            return false;
        }
        
        // w[0] weights z[1], w[1] weights z[0]
        double d0 = w[0]*z[1];
        double d1 = w[1]*z[0];
        // Example: w = 2 and 6 with z = 10 and 20 gives (2*20 + 6*10)/8 = 12.5, which lies nearer
        // the z whose w is 2.
        routeNode.setCoordZ((d0 + d1)/(w[0] + w[1]));
        return true;
    }
    
    /**
     * 複数リンク先まで探索して見つかった標高値つきノードから補間する
     * @return true is set Z, false is no
     */
    private boolean interpolateCrossingMulti(RouteNode routeNode, ArrayList arrayList) {

        // Uses the same two-smallest-w blend as interpolateCrossingSingle, but each link's
        // candidate comes from the deeper search.
        int      count = 0;
        double   w[]  = new double[2];
        double   z[]  = new double[2];
        
        int linkCount = routeNode.getLinkCount();
        for(int i = 0; i < linkCount; ++i){

            // The shared list is cleared so that each link's search starts empty; a null result
            // means no node with Z was found within NEST_COUNT steps along that link.
            arrayList.clear();
            
            Point4d point4d = routeNode.searchValidNode(i, arrayList, NEST_COUNT);
            if(point4d == null){
                Chk.wrt("RouteCenterNet::interpolateCrossingMulti point4d null");
                continue;
            }
            
            Chk.wrt("RouteCenterNet::interpolateCrossingMulti point4d find");

            if(count == 0){
                w[0] = point4d.w;
                z[0] = point4d.z;
                count = 1;
            }else if(count == 1){
                if(point4d.w < w[0]){
                    w[1] = w[0]; w[0] = point4d.w;
                    z[1] = z[0]; z[0] = point4d.z;
                }else{
                    w[1] = point4d.w;
                    z[1] = point4d.z;
                }
                count = 2;
            }else{
                if(point4d.w < w[0]){
                    w[1] = w[0]; w[0] = point4d.w;
                    z[1] = z[0]; z[0] = point4d.z;
                }else if(point4d.w < w[1]){
                    w[1] = point4d.w;
                    z[1] = point4d.z;
                }
            }
        }
        
        if(count < 2){
            return false;
        }
        
        // w[0] weights z[1], w[1] weights z[0]
        double d0 = w[0]*z[1];
        double d1 = w[1]*z[0];
        double z2 = (d0 + d1)/(w[0] + w[1]);

        routeNode.setCoordZ(z2);
        return true;
   }

    // *****************************************************************************************************************
	
    /** 水平面補間 */
    private void interpolateLevel(CheckInfo checkOut) {
        
        if(triPointTileRefer == null){
            Chk.wrt("RouteCenterNet::interpolateLevel null triPointTileRefer");
            return;
        }
        
        // Get valid RouteNodes from tile
        Object objects[]     = routeNodeTile.getNodes();
        int    objectCount   = objects.length;
        RouteNode routeNode[] = new RouteNode[objectCount];
        int count = 0;
        // Collects only nodes that already have a valid Z, moving them to the front with the same
        // overwrite-and-advance step as interpolateCrossing.
        for(int i=0; i<objectCount; ++i){
            routeNode[count] = (RouteNode)objects[i];
            if(routeNode[count].isValidElevation()){
                count++;
            }
        }
       
        Point3d    point3d  = new Point3d();
        
        ArrayList scrArrayList = new ArrayList(100);
        ArrayList setArrayList = new ArrayList(100);
        
        for(int i=0; i < count; ++i){
            int linkCount = routeNode[i].getLinkCount();
            for(int j=0; j<linkCount; ++j){
                // 隣り合ったNodeの半分点のNodeを参照する
                RouteNode midRouteNode = routeNode[i].searchLevelMid(j, scrArrayList, setArrayList);
                if(midRouteNode == null){
                    continue;
                }
                
                point3d.x = midRouteNode.getCoordX();
                point3d.y = midRouteNode.getCoordY();
                // The mid node takes the TIN Z only when the TIN covers it and the value differs
                // from this node's z; each change is reported to checkOut at the TIN point.
                if(triPointTileRefer.getElevationOnTin(point3d)){
                    if(point3d.z != routeNode[i].z){
                        midRouteNode.setCoordZ(point3d.z);
                        if(checkOut != null){
                            checkOut.addInfo("内挿処理で両端が同じ標高値のため、TINから標高値を取得した中間点 " + Fmt.getCoord(midRouteNode, false), 
                                    null, new Point3d(point3d.x, point3d.y, point3d.z));
                        }
                    }
                }
            }
        }
    }

    /**
     * both edge is not same
     */
    private void interpolateBetween() {

        // Works on a snapshot of the nodes that have Z when it starts; nodes filled during the
        // walk are not added as new starting points.
        Object objects[]     = routeNodeTile.getNodes();
        int    objectCount   = objects.length;
        RouteNode routeNode[] = new RouteNode[objectCount];
        int count = 0;
        for(int i=0; i<objectCount; ++i){
            routeNode[count] = (RouteNode)objects[i];
            if(routeNode[count].isValidElevation()){
                count++;
            }
        }
        
        // Both lists are created once and passed to every call, so RouteNode.interpolateBetween
        // sees entries left by earlier nodes and links.
        ArrayList checkedNodeList = new ArrayList(100);
        ArrayList scrArrayList = new ArrayList(100);
        
        for(int i=0; i < count; ++i){
            int linkCount = routeNode[i].getLinkCount();
            for(int j=0; j<linkCount; ++j){
                routeNode[i].interpolateBetween(j, scrArrayList, checkedNodeList);
            }
        }
    }

    /**
     * 起終点付近の補間処理
     */
    private void outerpolateTerm() {
        // Follows the same snapshot and shared-list pattern as interpolateBetween, calling
        // RouteNode.outerpolateTerm for each link instead.
        Object objects[]     = routeNodeTile.getNodes();
        int    objectCount   = objects.length;
        RouteNode routeNode[] = new RouteNode[objectCount];
        int count = 0;
        for(int i=0; i<objectCount; ++i){
            routeNode[count] = (RouteNode)objects[i];
            if(routeNode[count].isValidElevation()){
                count++;
            }
        }
        
        ArrayList checkedNodeList = new ArrayList(100);
        ArrayList scrArrayList = new ArrayList(100);
        
        for(int i=0; i < count; ++i){
            int linkCount = routeNode[i].getLinkCount();
            for(int j=0; j<linkCount; ++j){
                routeNode[i].outerpolateTerm(j, scrArrayList, checkedNodeList);
            }
        }
    }

    // *****************************************************************************************************************
	
    /**
     * get temporary foot on center-net in 外堀 
     * @param x
     * @param y
     * @param point3d - out put
     */
    public final boolean getCenterFoot(double x, double y, RouteChecker routeChecker, Point3d point3d){
        // Returns false when getFoot finds no link within the route TIN clip; otherwise point3d
        // holds the foot and its Z.
        RouteLink routeLink = routeLinkTile.getFoot(x, y,
                    triPointTileRoute, // 外堀Clipチェック用
                    point3d);
        if(routeLink == null){
            return false;
        }
        
        // With a routeChecker, a crossing on the segment from the query point to its foot replaces
        // the foot's Z with the crossing's Z, which is held in the shared workPoint3dB.
        if(routeChecker != null){
            boolean is = routeChecker.getSegmentIntersect(x, y, point3d.x, point3d.y, workPoint3dB);
            if(is){
                Chk.wrt("RouteCenterNet::getCenterFoot " + point3d.z +" -> " + workPoint3dB.z);
                point3d.z = workPoint3dB.z;
            }
        }

        return true;
    }
    
    /**
     * 横断、交差線を中心線を基準に標高値を設定する
     * @param size
     * @param xpoints
     * @param ypoints
     * @param zpoints - -999.0 以下は未設定
     */
    public void updateSideElevation(int size, double xpoints[], double ypoints[], double zpoints[],
              RouteChecker routeChecker, boolean isCheckPolysonERROR,
              CheckInfo checkOut, Point3d point3d) {
        
        // Values at or below -999.0 mark an unset Z; top becomes the first set index, or stays -1
        // when none is set.
        int top = -1;
        for(int i=0; i<size; ++i){
            if(zpoints[i] <= -999.0){
                continue; // あとで補間で取得 または し損じるかも知れない
            }
            top = i;
            break;
        }
        
        if(top >= 0){
            int end;
            // Walks consecutive pairs of set indices; the walk stops when no set index follows
            // top, because end then stays -1.
            while(true){
                
                end = -1;
                for(int i=(top+1); i<size; ++i){
                    if(zpoints[i] <= -999.0){
                        continue;
                    }
                    end = i;
                    break;
                }
                if(end <= top){
                    break;
                }
                
                // Only a real gap is filled. For example, with z = 5, unset, unset, 8, unset the
                // range from 0 to 3 is filled and index 4 is left for the loop below.
                if(end > (top+1)){
                    updateSideElevation(top, end, xpoints, ypoints, zpoints, routeChecker, isCheckPolysonERROR,
                            checkOut, point3d);
                }
                
                top = end;
            }
        }

        // その他の点
        for(int i=0; i<size; ++i){
            // Points before the first set value or after the last, every point when none is set,
            // and any point a range left unset take the foot Z directly; a point with no foot
            // stays unset.
            if(zpoints[i] > -999.0){
                // already set z
                continue;
            }
            
            boolean is = getCenterFoot(xpoints[i], ypoints[i], routeChecker, point3d);
            if(is){
                zpoints[i] = point3d.z;
            }
        }
    }
        
    private void updateSideElevation(int start, int end, double xpoints[], double ypoints[], double zpoints[],
            RouteChecker routeChecker, boolean isCheckPolysonERROR,
            CheckInfo checkOut, Point3d point3d) {

        // true while every foot is found and no slope exceeds MAX_SLOPE
        boolean isHalfway = true;
        // Fills start+1 to end-1 with foot Z values; at the first missing foot the rest are left
        // as they were and proportional filling below is forced.
        for(int i=(start+1); i<end; ++i){
            boolean is = getCenterFoot(xpoints[i], ypoints[i], routeChecker, point3d);
            if(is == false){
                // hafway ranges
                isHalfway = false;
                break;
            }
            zpoints[i] = point3d.z;
        }

        
        // Ends with equal Z, as judged by Geom3d.isSameZ, keep whatever foot values were written,
        // with no slope check and no proportional filling.
        if(Geom3d.isSameZ(zpoints[start], zpoints[end])){
            return;
        }

        if(isHalfway){
            // Checks each step from start to end, including the last step onto the end point;
            // coincident XY points are skipped so there is no division by zero, and the first step
            // steeper than MAX_SLOPE is reported at its midpoint and forces proportional filling.
            for(int j = start, i = j + 1; i <= end; ++i, ++j){
                // slope
                double x = xpoints[i] - xpoints[j];
                double y = ypoints[i] - ypoints[j];
                double d = Math.sqrt(x*x + y*y);
                if(d == 0.0){
                    continue;
                }
                double slope = Math.abs((zpoints[i] - zpoints[j])/d);
                if(slope > MAX_SLOPE){
                    Chk.wrt("RouteCenterNet::updateSideElevation slope=" + slope + " MAX_SLOPE=" + MAX_SLOPE);
                    isHalfway = false;
                    double mx = (xpoints[j] + xpoints[i])/2.0;
                    double my = (ypoints[j] + ypoints[i])/2.0;
                    double mz = (zpoints[j] + zpoints[i])/2.0;
                    if(checkOut != null){
                        checkOut.addInfo("中心線から垂線の足では勾配が大きすぎる(30度以上)ので、縁線について参照要素との交差箇所間で比例配分 "
                                + Fmt.getCoord(mx, my, mz, false), 
                                null, new Point3d(mx, my, mz));
                    }
                    break;
                }
            }
        }

        if(isHalfway){
            return;
        }

        // 両端の標高値から内分により補完する
        double length = 0.0;
        // The proportional fill uses cumulative plane distance from start. Example: steps of 3, 3
        // and 4 give a length of 10, and with Z 10 at start and 20 at end the two inner points get
        // 13 and 16.
        for(int j = start, i = j + 1; i <= end; ++i, ++j){
            // X-Y plane
            double x = xpoints[i] - xpoints[j];
            double y = ypoints[i] - ypoints[j];
            length +=  Math.sqrt(x*x + y*y);
        }
        // minZ and maxZ are simply the start and end values; maxZ may be the lower one, and the
        // formula still runs from start toward end.
        double minZ = zpoints[start];
        double maxZ = zpoints[end];

        double dis = 0.0;
        for(int j = start, i = j + 1; i < end; ++i, ++j){
            // X-Y plane
            double x = xpoints[i] - xpoints[j];
            double y = ypoints[i] - ypoints[j];
            dis +=  Math.sqrt(x*x + y*y);
            zpoints[i] = minZ + (maxZ - minZ) * dis/length; // 内分
        }
    }
	
    
    
    // *****************************************************************************************************************
    /**
     * 標高値無しのLinkは座標情報のみ
     * @param polylineProcessable - result output
     */
    public void sendCenterlineToProcessor(PolylineProcessable polylineProcessable){
        // The link tile's showed state is reset before each traversal of the node tile, so every
        // output method starts from the same state whatever ran before it.
        routeLinkTile.resetShowed();
        routeNodeTile.sendPathToProcessor(polylineProcessable);
    }

    public Polyline3d[] getPolyline3d(){
        routeLinkTile.resetShowed();
        return routeNodeTile.getPolyline3d();
    }
    
    public void setNetForShow(DMData dxfData){
        routeLinkTile.resetShowed();
        routeNodeTile.setNodeForShow(dxfData);
    }

    public int listupBranch(String fileName, int interval, CheckInfo checkOut, boolean isUpdateLink){
        // Delegates entirely to the node tile; unlike the output methods above, it does not reset
        // the link tile's showed state.
        return routeNodeTile.listupBranch(fileName, interval, checkOut, isUpdateLink);
    }
    
    
    /**
     * デバッグ用のレポート出力
     */
    public void dumpReport() {
        Chk.wrt("RouteCenterNet::dumpReport...");
        routeNodeTile.dumpReport();
        routeLinkTile.dumpReport();
    }

    /*
     * とおりまっすぐ道の作成
     */
    public void straightBranch() {
        routeNodeTile.straightBranch();
    }

    public int sizeNode() {
        return routeNodeTile.size();
    }

    /**
     * 既存Nodeを検索する
     * @param x XY座標
     */
    public final RouteNode searchNode(double x, double y) {
        return routeNodeTile.searchNode(x, y);
    }
    
}
