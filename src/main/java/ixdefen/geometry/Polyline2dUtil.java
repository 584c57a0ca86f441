/*
 * Static helpers for Polyline2d arrays and single polylines. They test points against polylines,
 * insert mutual intersections, build center lines, cut polylines, concatenate arrays, sample upper
 * envelopes, generate catenaries and crosses, extract overlaps through a NetWork, and cut
 * sub-polylines by points or distances. Most array overloads loop over the elements and delegate
 * to a single-polyline overload, a Polyline2d method or a Geom2d routine. Several methods read
 * Geom2d.intersectionX, intersectionY, parameterT or parameterS right after the Geom2d call whose
 * result they use, so nothing else may run between those steps. The class keeps no state of its
 * own.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class Polyline2dUtil {

	/**
	 * Returns true at the first polyline whose own isOnPolyline accepts the point, and false for a
	 * null or empty array; xyOrder is passed through unchanged.
	 */
	public static boolean isOnPolyline(double x,double y,Polyline2d[] polyline,boolean xyOrder){
		if(polyline == null) return false;
		if(polyline.length == 0) return false;
		for(int i=0;i<polyline.length;i++)
			if(polyline[i].isOnPolyline(x,y,xyOrder)) return true;
		return false;
	}

	/**
	 * Each unordered pair is visited once because j starts at i+1, so three polylines give pairs
	 * (0,1), (0,2), (1,2); arrays with fewer than two entries are left as they are. Polylines are
	 * changed in place.
	 */
	public static void insertIntersection(Polyline2d[] polyline){
		if(polyline == null) return;
		if(polyline.length < 2) return;
		for(int i=0;i<polyline.length-1;i++)
			for(int j=i+1;j<polyline.length;j++)
				insertIntersection(polyline[i],polyline[j]);
		return;
	}
	/**
	 * Pairs every polyline of the first array with every polyline of the second; pairs inside one
	 * array are not processed here.
	 */
	public static void insertIntersection(Polyline2d[] polyline0,Polyline2d[] polyline1){
		if(polyline0 == null) return;
		if(polyline1 == null) return;
		for(int i=0;i<polyline0.length;i++)
			for(int j=0;j<polyline1.length;j++)
				insertIntersection(polyline0[i],polyline1[j]);
		return;
	}
	/**
	 * Inserts in both directions so each polyline gains the points where it meets the other; null
	 * arguments are not checked.
	 */
	public static void insertIntersection(Polyline2d polyline0,Polyline2d polyline1){
		polyline0.insertIntersection(polyline1);
		polyline1.insertIntersection(polyline0);
		return;
	}
	/**
	 * Logs and returns false for a null or empty array, otherwise true as soon as any element
	 * passes the single-polyline test; a null element is logged there and counts as false.
	 */
	public static boolean isOver(double x,double y,Polyline2d[] polyline){
		if(polyline == null || polyline.length == 0){
			ErrorLog.println("Polyline2dUtil::isOver null polyline2d");return false;
		}
		for(int i=0;i<polyline.length;i++){
			if(isOver(x,y,polyline[i])) return true;
		}
		return false;
	}
	/**
	 * The test segment runs from (x,y) to one unit below the bounding box's minimum y, so it
	 * reaches below every vertex; a reported intersection means the point lies on or above some
	 * part of the polyline.
	 */
	public static boolean isOver(double x,double y,Polyline2d polyline){
		if(polyline == null){
			ErrorLog.println("Polyline2dUtil::isOver null polyline2d");return false;
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline);
		// cast a vertical segment from the point down below the bounding box
		if(Geom2d.getIntersection(x,y,x,rect2d.minY-1.0,polyline.size(),polyline.getX(),polyline.getY()))
			return true;
		else
			return false;
	}

	/**
	 * Cloning before removeSelfLoop and reverse keeps the caller's polylines unchanged. After
	 * orientation it walks both vertex lists like a merge, with ii and jj trailing i and j by one,
	 * and emits one midpoint per step. Once one side is used up, the rest of the other side is
	 * paired with the last vertex of the used-up side. The result always has np0+np1-1 points.
	 */
	public static Polyline2d createCenterPolyline(Polyline2d polyline0,Polyline2d polyline1){
		Polyline2d rcmLine2d;

		Polyline2d polyline2d0 = (Polyline2d)polyline0.clone();
		Polyline2d polyline2d1 = (Polyline2d)polyline1.clone();
		polyline2d0.removeSelfLoop();
		polyline2d1.removeSelfLoop();

		int np0 = polyline2d0.size();
		double[] x0 = polyline2d0.getX();
		double[] y0 = polyline2d0.getY();
		int np1 = polyline2d1.size();
		double[] x1 = polyline2d1.getX();
		double[] y1 = polyline2d1.getY();
		double plusFirstLength,tailFirstLength,plusTailLength;
		// orient the second polyline so that its start is nearest to the start of the first
		plusFirstLength = (x1[0 ] - x0[0]) * (x1[0   ] - x0[0]) + (y1[0    ]- y0[0]) * (y1[0    ]- y0[0]);
		plusTailLength  = (x1[np1-1] - x0[0]) * (x1[np1-1] - x0[0]) + (y1[np1-1] - y0[0]) * (y1[np1-1] - y0[0]);
		// Only squared distances are compared, so no square root is needed; ties keep the original
		// direction. Example: first starts at (0,0), second runs (10,1)->(0,1); tail distance 1 <
		// 101, so the second is reversed.
		if(plusTailLength < plusFirstLength){
		   polyline2d1.reverse();
		   // Coordinates are fetched after reverse so the loop reads the reversed order.
		   x1 = polyline2d1.getX();
		   y1 = polyline2d1.getY();
		}else{
		   x1 = polyline2d1.getX();
		   y1 = polyline2d1.getY();
		}
		Polyline2d polyline2d = new Polyline2d(np0+np1);
		polyline2d.add((x0[0]+x1[0])/2.0,(y0[0]+y1[0])/2.0);
		int ii=0,jj=0;
		for(int i=1,j=1;(i<np0||j<np1);){
			if(i >= np0){
				polyline2d.add((x0[ii]+x1[j])/2.0,(y0[ii]+y1[j])/2.0);
				jj++;
				j++;
			}else if(j >= np1){
				polyline2d.add((x0[i]+x1[jj])/2.0,(y0[i]+y1[jj])/2.0);
				ii++;
				i++;
			}else{
			   plusFirstLength = (x1[j ] - x0[ii]) * (x1[j  ] - x0[ii]) + (y1[j ] - y0[ii]) * (y1[j ] - y0[ii]);
			   tailFirstLength = (x0[i ] - x1[jj]) * (x0[i  ] - x1[jj]) + (y0[i ] - y1[jj]) * (y0[i ] - y1[jj]);
			   // Advances the side whose next vertex is closer to the other side's current vertex;
			   // on a tie the second polyline advances.
			   if(plusFirstLength <= tailFirstLength){
					polyline2d.add((x0[ii]+x1[j])/2.0,(y0[ii]+y1[j])/2.0);
					jj++;
					j++;
			   }else{
					polyline2d.add((x0[i ]+x1[jj])/2.0,(y0[i ]+y1[jj])/2.0);
					ii++;
					i++;
			   }
			}
		}
		rcmLine2d = polyline2d;
		return rcmLine2d;
	}

	/**
	 * Copies vertices from the first one up to the first segment whose parameter for yCut,
	 * computed from the segment's x values, lies in [0,1]. At 0 the cut is the segment start,
	 * already added; at 1 the end is added; in between the point is interpolated. Example: t=0.25
	 * with y going 0 to 8 adds y=2. Returns null if no segment reaches the cut or fewer than two
	 * points result; n must be at least 1.
	 */
	public static final Polyline2d createByCutY(int n,double[] x,double[] y,double yCut){
		boolean cutted = false;
		Polyline2d polyline2d = new Polyline2d(n);
		polyline2d.add(x[0],y[0]);
		double parameterT;
		for(int i=0,j=1;j<n;i++,j++){
			parameterT = Geom1d.getParameter(yCut,x[i],x[j]);
			if(parameterT == 0.0){
				cutted=true;break;
			}
			if(parameterT == 1.0){
				polyline2d.add(x[j],y[j]);
				cutted=true;break;
			}
			if(0 < parameterT && parameterT < 1.0){
				double dx = (x[j] - x[i]) * parameterT;
				double dy = (y[j] - y[i]) * parameterT;
				polyline2d.add(x[i]+dx,y[i]+dy);
				cutted=true;break;
			}
			polyline2d.add(x[j],y[j]);
		}
		if(!cutted) return null;
		if(polyline2d.size() < 2) return null;
		return polyline2d;
	}

	/**
	 * Returns the first polyline with the greatest length, so ties keep the earlier one; a
	 * single-element array is returned without measuring.
	 */
	public static Polyline2d selectLongest(Polyline2d[] polyline){
		if(polyline == null || polyline.length == 0) return null;
		if(polyline.length  == 1) return polyline[0];

		double length;
		int selected = -1;
		double biggest = Double.NEGATIVE_INFINITY;
		for(int i=0;i<polyline.length;i++){
			length = polyline[i].getLength();
			if(length > biggest){
				selected = i;
				biggest = length;
			}
		}
		return polyline[selected];
	}

	/**
	 * True when the point passes the single-polyline test for any element; the array must not be
	 * null.
	 */
	public static boolean isPointIsOver(double x,double y,Polyline2d[] polyline){
		for(int i=0;i<polyline.length;i++)
			if(isPointIsOver(x,y,polyline[i])) return true;
		return false;
	}
	/**
	 * Only segments whose x range holds x in ascending order (x2[b] <= x <= x2[e]) are examined,
	 * so segments running toward smaller x are skipped. A return of 1 from either the segment-side
	 * or the line-side test counts as over.
	 */
	public static boolean isPointIsOver(double x,double y,Polyline2d polyline){
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline);

		int np = polyline.size();
		double[] x2 = polyline.getX();
		double[] y2 = polyline.getY();
		for(int b=0,e=1;e<np;b++,e++){
			if(x2[b] <= x && x <= x2[e]){
				if(Geom2d.getSideSegment(x,y,x2[b],y2[b],x2[e],y2[e]) == 1){ return true;}
				if(Geom2d.getSideLine(x,y,x2[b],y2[b],x2[e],y2[e],false) == 1){ return true;}
			}
		}
		return false;
	}

	/**
	 * Concatenates non-null entries, first array then second, into a new array; the polylines
	 * themselves are shared, not copied. Returns null when nothing remains.
	 */
	public static Polyline2d[] mergePolyline2d(Polyline2d[] restrictState,Polyline2d[] writingLine){
		ArrayList arrayList = new ArrayList(1000);
		if(restrictState != null)
			for(int i=0;i<restrictState.length;i++)
				if(restrictState[i] != null) arrayList.add(restrictState[i]);
		if(writingLine != null)
			for(int i=0;i<writingLine.length;i++)
				if(writingLine[i] != null) arrayList.add(writingLine[i]);
		if(arrayList.isEmpty()) return null;
		Object[] object = arrayList.toArray();
		Polyline2d[] polyline2d = new Polyline2d[object.length];
		System.arraycopy(object,0,polyline2d,0,object.length);
		return polyline2d;
	}

	/**
	 * A non-positive pitch is rejected because sampling would never reach maxX. A single polyline
	 * is cloned and, if it runs right to left, reversed without sampling. Otherwise each x sample
	 * keeps the highest hit among all polylines, and columns with no hit are skipped; fewer than
	 * two points gives null.
	 */
	public static final Polyline2d createTerrainPolylineApprox(Polyline2d[] polyline,double pitch){
		Polyline2d polyline2 = null;
		if(pitch <= 0.0){
			ErrorLog.println("Polyline2dUtil::createTerrainPolylineApprox error pitch=" + pitch);return null;
		}
		if(polyline == null){
			ErrorLog.println("Polyline2dUtil::createTerrainPolylineApprox null polyline2d0");return null;
		}
		if(polyline.length == 0){
			ErrorLog.println("Polyline2dUtil::createTerrainPolylineApprox zero polyline2d0");return null;
		}
		if(polyline.length == 1){
			polyline2 = (Polyline2d) polyline[0].clone();
			int np = polyline2.size();
			double[] x = polyline2.getX();
			if(x[0] > x[np - 1]) polyline2.reverse();
			return polyline2;
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline);
		polyline2 = new Polyline2d(100000);
		boolean count = true;
		double x,y;
		// sample at every pitch along x and keep the highest intersection
		for(int i=0;count;i++){
			x = rect2d.minX + pitch * (double)i;
			// The last sample is clamped to maxX. Example: minX=0, maxX=2.5, pitch=1 samples x =
			// 0, 1, 2, 2.5.
			if(x >= rect2d.maxX){
				x = rect2d.maxX;
				count = false;
			}
			y = Double.NEGATIVE_INFINITY;
			for(int j=0;j<polyline.length;j++){
				// The vertical segment spans from one unit above maxY to one unit below minY, so
				// it crosses the whole box.
				if(Geom2d.getIntersection(x,rect2d.maxY+1.0,x,rect2d.minY-1.0,polyline[j].size(),polyline[j].getX(),polyline[j].getY())){
					// intersectionY is read immediately after the intersection call that filled
					// it.
					if(Geom2d.intersectionY > y) y = Geom2d.intersectionY;
				}
			}
			if(y > Double.NEGATIVE_INFINITY){
				polyline2.add(x,y);
			}
		}
		if(polyline2.size() < 2){
			ErrorLog.println("Polyline2dUtil::createTerrainPolylineApprox polyline2d1.size=" + polyline2.size());return null;
		}
		Chk.wrt("Polyline2dUtil::createTerrainPolylineApprox polyline2d1.size=" + polyline2.size());
		return polyline2;
	}

	/**
	 * Sums vertex counts; 0 for a null or empty array.
	 */
	public static int getVertexCount(Polyline2d[] polyline){
		int vtxc = 0;
		if(polyline == null) return vtxc;
		if(polyline.length == 0) return vtxc;
		for(int i=0;i<polyline.length;i++) vtxc += polyline[i].size();
		return vtxc;
	}

	/**
	 * Samples y = a*cosh(x/a) at 2n+1 evenly spaced x from -1 to 1, left to right, with x=0 in the
	 * middle. Example n=2 gives x = -1, -0.5, 0, 0.5, 1. Every point and the bounding box are then
	 * written through Chk.wrt.
	 */
	public static Polyline2d createCatenary(double a,int n){
		double x,y;
		double w = 1.0;
		double alpha = - (w / (double)n);
		Polyline2d polyline = new Polyline2d(2*n+1);
		for(int i=0;i<n;i++){
			x = alpha * (double)(n-i);
			y = a * Math.cosh(x / a);
			polyline.add(x,y);
		}
		x = 0;
		y = a * Math.cosh(x / a);
		polyline.add(x,y);
		for(int i=0;i<n;i++){
			x = -alpha * (double)(i+1);
			y = a * Math.cosh(x / a);
			polyline.add(x,y);
		}
		Chk.wrt("Polyline2dUtil::createCatenary parameterA = " + a);
		Chk.wrt("Polyline2dUtil::createCatenary countHalf = " + n);
		int np = polyline.size();
		double x1[] = polyline.getX();
		double y1[] = polyline.getY();
		for(int i=0;i<np;i++){
			Chk.wrt("Polyline2dUtil::createCatenary ii=" + i + " coordX=" + x1[i] + " coordY=" + y1[i]);
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline);
		Chk.wrt("Polyline2dUtil::createCatenary rect2d.minX = " + rect2d.minX);
		Chk.wrt("Polyline2dUtil::createCatenary rect2d.minY = " + rect2d.minY);
		Chk.wrt("Polyline2dUtil::createCatenary rect2d.maxX = " + rect2d.maxX);
		Chk.wrt("Polyline2dUtil::createCatenary rect2d.maxY = " + rect2d.maxY);
		return polyline;
	}
	/**
	 * Same sampling across width gap, from -gap/2 to gap/2. Example gap=4, n=2 gives x = -2, -1,
	 * 0, 1, 2. The curve is then shifted so its highest y equals yMax.
	 */
	public static Polyline2d createCatenary(double yMax,double gap,double a,int n){
		double x,y;
		double w = gap / 2.0;
		double alpha = - (w / (double)n);
		Polyline2d polyline = new Polyline2d(2*n+1);
		for(int i=0;i<n;i++){
			x = alpha * (double)(n-i);
			y = a * Math.cosh(x / a);
			polyline.add(x,y);
		}
		x = 0;
		y = a * Math.cosh(x / a);
		polyline.add(x,y);
		for(int i=0;i<n;i++){
			x = -alpha * (double)(i+1);
			y = a * Math.cosh(x / a);
			polyline.add(x,y);
		}
		Rect2d rect2d = new Rect2d();
		rect2d.expand(polyline);
		polyline.shiftY(yMax-rect2d.maxY);
		return polyline;
	}

	/**
	 * Draws a plus sign with arms of length len/2 around (x,y) as seven points. It returns to the
	 * center between arms so the cross is one continuous polyline: left end, center, down, center,
	 * up, center, right.
	 */
	public static Polyline2d createCrossPolyline2d1(double x,double y,double len){
		double halfLen = len / 2.0;
		Polyline2d crossPolyline2d = new Polyline2d(18);
		crossPolyline2d.add(x-halfLen,y             );
		crossPolyline2d.add(x        ,y             );
		crossPolyline2d.add(x        ,y-halfLen);
		crossPolyline2d.add(x        ,y             );
		crossPolyline2d.add(x        ,y+halfLen);
		crossPolyline2d.add(x        ,y             );
		crossPolyline2d.add(x+halfLen,y             );
		return crossPolyline2d;
	}

	/**
	 * Applies transformToXY to each element; a null array is ignored.
	 */
	public static final void transformToXY(Polyline2d[] polyline2d,int transformXZ,Reportable report){
		if(polyline2d == null) return;
		for(int i=0;i<polyline2d.length;i++)
			polyline2d[i].transformToXY(transformXZ,report);
	}

	/**
	 * Maps 3D points to a profile: horizontal distance from (itsX,itsY) becomes x and z becomes y.
	 * Example: (3,4,z) seen from the origin becomes (5,z). Distances are unsigned, so points on
	 * both sides land on the same side. Returns null for n <= 0.
	 */
	public static Polyline2d createSectionPolyline2d(double itsX,double itsY,
		int n,double[] x,double[] y,double[] z){
		if(n <= 0) return null;
		double dx,dy;
		Polyline2d section = new Polyline2d(n);
		for(int i=0;i<n;i++){
			dx = x[i] - itsX;
			dy = y[i] - itsY;
			section.add(Math.sqrt(dx * dx + dy * dy),z[i]);
		}
		section.removeSamePoint();
		return section;
	}

	/**
	 * Returns null for a null or empty list; an element that is not a Polyline2d makes
	 * System.arraycopy throw ArrayStoreException.
	 */
	public static Polyline2d[] systemArraycopy(ArrayList arrayList){
		if(arrayList == null) return null;
		if(arrayList.isEmpty()) return null;
		Object[] object = arrayList.toArray();
		Polyline2d[] polyline2d = new Polyline2d[object.length];
		System.arraycopy(object,0,polyline2d,0,object.length);
		return polyline2d;
	}
	public static Polyline2d[] getOverlapPolyline(Polyline2d[] polyline0,Polyline2d[] polyline1){
		return getOverlapPolyline(polyline0,polyline1,false);
	}
	/**
	 * Gathers the overlap pieces of every pair into one array, or null when no pair overlaps;
	 * neither array is null-checked.
	 */
	public static Polyline2d[] getOverlapPolyline(Polyline2d[] polyline0,Polyline2d[] polyline1,boolean inOut){
		Polyline2d[] m_overlap = null;
		ArrayList polyline2d = new ArrayList();
		for(int i=0;i<polyline0.length;i++){
			for(int j=0;j<polyline1.length;j++){
				m_overlap = getOverlapPolyline(polyline0[i],polyline1[j],inOut);
				if(m_overlap != null){
					for(int k=0;k<m_overlap.length;k++)
						polyline2d.add(m_overlap[k]);
				}
			}
		}
		if(polyline2d.isEmpty()) return null;
		return systemArraycopy(polyline2d);
	}
	public static Polyline2d[] getOverlapPolyline(Polyline2d polyline0,Polyline2d polyline1){
		return getOverlapPolyline(polyline0,polyline1,false);
	}
	/**
	 * For each segment pair accepted by Geom2d.getOverlap, a link is added along polyline0's
	 * segment from the point at parameterS to the point at parameterT. Example: segment
	 * (0,0)-(10,0) with s=0.2, t=0.6 gives link (2,0)-(6,0). The NetWork is created on the first
	 * hit, bounded by polyline0's box. Its paths become 2D polylines, each passed to reverse with
	 * polyline0's first vertex.
	 */
	public static Polyline2d[] getOverlapPolyline(Polyline2d polyline0,Polyline2d polyline1,boolean inOut){
		int n0 = polyline0.size();
		double[] x0 = polyline0.getX();
		double[] y0 = polyline0.getY();
		int n1 = polyline1.size();
		double[] x1 = polyline1.getX();
		double[] y1 = polyline1.getY();
		if(n0 < 2){
			ErrorLog.println("Polyline2dUtil::getOverlapPolyline n0=" + n0);return null;
		}
		if(n1 < 2){
			ErrorLog.println("Polyline2dUtil::getOverlapPolyline n1=" + n1);return null;
		}

		double s_t,s_s;

		NetWork netWork = null;
		for(int i=0,j=1;j<n0;i++,j++){
			for(int k=0,l=1;l<n1;k++,l++){
				if(Geom2d.getOverlap(x0[i],y0[i],x0[j],y0[j],x1[k],y1[k],x1[l],y1[l],inOut)){
					s_t = Geom2d.parameterT;
					s_s = Geom2d.parameterS;
					if(netWork == null){
						Rect2d rect2d = new Rect2d();
						rect2d.expand(polyline0);
						netWork = new NetWork(rect2d,n0);
					}
					double dx = x0[j] - x0[i];
					double dy = y0[j] - y0[i];
					netWork.addLink(x0[i]+dx*s_s,y0[i]+dy*s_s,-999,x0[i]+dx*s_t,y0[i]+dy*s_t,-999,null);
				}
			}
		}
		if(netWork == null) return null;
		NetPath[] netPath = netWork.getNetPath();
		if(netPath == null){
			ErrorLog.println("Polyline2dUtil::getOverlapPolyline netPath is null");return null;
		}
		Polyline2d[] overlap = new Polyline2d[netPath.length];
		for(int i=0;i<overlap.length;i++){
			overlap[i] = netPath[i].createPolyline3d().createPolyline2d();
			overlap[i].reverse(x0[0],y0[0]);
		}
		return overlap;
	}
	public static double getLength(Polyline2d[] polyline2d){
		if(polyline2d == null) return 0.0;
		if(polyline2d.length == 0) return 0.0;
		double length = 0.0;
		for(int i=0;i<polyline2d.length;i++)
			length += polyline2d[i].getLength();
		return length;
	}
	public static boolean isIntersect(Polyline2d[] polyline0,Polyline2d[] polyline1){
		if(polyline0 == null) return false;
		if(polyline0.length == 0) return false;
		if(polyline1 == null) return false;
		if(polyline1.length == 0) return false;
		for(int i=0;i<polyline0.length;i++){
			for(int j=0;j<polyline1.length;j++){
				if(polyline0[i].isIntersect(polyline1[j])) return true;
			}
		}
		return false;
	}
	/**
	 * Adds only positive overlap lengths over all pairs. Lengths are written through Chk.wrt only
	 * when either array holds two or more polylines.
	 */
	public static double getOverlapLength(Polyline2d[] polyline0,Polyline2d[] polyline1,boolean inOut){
		double length0 = 0.0;
		for(int i=0;i<polyline0.length;i++){
			for(int j=0;j<polyline1.length;j++){
				double tLength = Geom2d.getOverlapLength(polyline0[i].size(),polyline0[i].getX(),polyline0[i].getY(),polyline1[j].size(),polyline1[j].getX(),polyline1[j].getY(),inOut);
				if(tLength > 0.0) length0 += tLength;
			}
		}
		if(polyline0.length >= 2 || polyline1.length >= 2){
			for(int i=0;i<polyline0.length;i++) Chk.wrt("Polyline2dUtil::getOverlapLength polyline2d0 ii=" + i + " length=" + polyline0[i].getLength());
			for(int i=0;i<polyline1.length;i++) Chk.wrt("Polyline2dUtil::getOverlapLength polyline2d1 ii=" + i + " length=" + polyline1[i].getLength());
			Chk.wrt("Polyline2dUtil::getOverlapLength length0 = " + length0);
		}
		return length0;
	}

	/**
	 * The first pass grows one box over all polylines and totals their vertices to size the
	 * network. The second pass adds each polyline as links, passing the polyline itself as the
	 * last argument.
	 */
	public static NetWork createNetWork(Polyline2d[] polyline2d){
		if(polyline2d == null || polyline2d.length == 0){
			ErrorLog.println("Polyline2dUtil::createNetWork polyline2d is null");return null;
		}
		Rect2d rect2d = new Rect2d();
		int n = 0;
		for(int i=0;i<polyline2d.length;i++){
			rect2d.expand(polyline2d[i]);
			n += polyline2d[i].size();
		}
		NetWork netWork = new NetWork(rect2d,n);
		for(int i=0;i<polyline2d.length;i++){
			netWork.addLink(polyline2d[i].size(),polyline2d[i].getX(),polyline2d[i].getY(),polyline2d[i]);
		}
		return netWork;
	}

	/**
	 * Scratch arrays are sized to the whole polyline because the part cannot hold more vertices.
	 * Geom2d fills them and returns the count; a count <= 0 gives null.
	 */
	public static final Polyline2d getPartPolyline(Polyline2d polyline2d,
		double X0,double Y0,double X1,double Y1){
		int n = polyline2d.size();
		double[] x2 = new double[n];
		double[] y2 = new double[n];
		int n_part;
		n_part = Geom2d.getPartPolyline(X0,Y0,X1,Y1,
			polyline2d.size(),polyline2d.getX(),polyline2d.getY(),x2,y2,true);
		if(n_part <= 0) return null;
		return new Polyline2d(n_part,x2,y2);
	}

	/**
	 * Converts both distances to points, then delegates to the point-based overload. distance0 <=
	 * 0 starts at the first vertex, and distance0 >= length fails. distance1 >= length ends at the
	 * last vertex, and distance1 <= 0 fails. Example: length 10, distances 3 and 15 run from the
	 * point 3 along to the last vertex.
	 */
	public static final Polyline2d getPartPolyline(Polyline2d polyline2d,double distance0,double distance1){
		double X0,Y0,X1,Y1;
		if(distance0 >= distance1){
			ErrorLog.println("Polyline2dUtil::getPartPolyline distance0 = " +
			distance0 + " distance1 = " + distance1);return null;
		}
		int n = polyline2d.size();
		double[] x2 = polyline2d.getX();
		double[] y2 = polyline2d.getY();
		double length = polyline2d.getLength();
		if(distance0 <= 0.0){
			X0 = x2[0];
			Y0 = y2[0];
		}else{
			if(distance0 >= length){
				ErrorLog.println("Polyline2dUtil::getPartPolyline distance0 = " +
				distance0 + " length = " + length);return null;
			}
			if(!Geom2d.getPointDistance(n,x2,y2,distance0)){
				ErrorLog.println("Polyline2dUtil::getPartPolyline cannot get init");return null;
			}
			X0 = Geom2d.intersectionX;
			Y0 = Geom2d.intersectionY;
		}
		if(distance1 <= 0.0){
				ErrorLog.println("Polyline2dUtil::getPartPolyline distance1 = " +
				distance1 + " length = " + length);return null;
		}else{
			if(distance1 >= length){
				X1 = x2[n-1];
				Y1 = y2[n-1];
			}else{
				if(!Geom2d.getPointDistance(n,x2,y2,distance1)){
					ErrorLog.println("Polyline2dUtil::getPartPolyline cannot get term");return null;
				}
				X1 = Geom2d.intersectionX;
				Y1 = Geom2d.intersectionY;
			}
		}
		Polyline2d polyline2d1;
		polyline2d1 = getPartPolyline(polyline2d,X0,Y0,X1,Y1);
		if(polyline2d1 == null){
			ErrorLog.println("Polyline2dUtil::getPartPolyline polyline2d1 is null");return null;
		}
		return polyline2d1;
	}

}
