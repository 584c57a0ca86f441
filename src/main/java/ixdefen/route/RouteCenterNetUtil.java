/*
 * Static filters over center-line polylines that look up each polyline's end nodes in a
 * RouteCenterNet. Each returns a new array of the polylines it keeps, or null when the input is
 * null or nothing is kept. Checked polylines that are kept because both ends join three or more
 * links are also reported to checkOut, located at the midpoint of their ends.
 */
package ixdefen.route;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * utility for RouteCenterNet
 *
 */
public class RouteCenterNetUtil {

    /**
	 * 頂点数が pointNumb のポリラインは、両端のノードがいずれも三つ以上のリンクに接続しているものだけを残す。
     */
	public static Polyline3d[] deleteTerminalFewPointPolyline(Polyline3d polylineList[], RouteCenterNet routeCenterNet, int pointNumb, CheckInfo checkOut){

	    if(polylineList == null){
			return null;
		}

	    int count = 0;
        // Kept polylines go into arrayList in input order; count numbers the checkOut entries from
        // 1.
        ArrayList arrayList = new ArrayList(polylineList.length);
		for(int i=0; i<polylineList.length; ++i){

			int coordN = polylineList[i].size();
			// Polylines with fewer than two vertices are dropped with a log line; any vertex count
			// other than pointNumb is kept without checking.
			if(coordN < 2){
				Chk.wrt("RouteCenterNetUtil::deleteTerminalFewPointPolyline coordN = " + coordN);
				continue;
			}else if(coordN != pointNumb){
                arrayList.add(polylineList[i]);
                continue;
            }

			double x[] = polylineList[i].getX();
			double y[] = polylineList[i].getY();
            RouteNode routNode0 = routeCenterNet.searchNode(x[0],        y[0]);
            RouteNode routNode1 = routeCenterNet.searchNode(x[coordN-1], y[coordN-1]);
			// If either end matches no node in the net, the polyline is dropped.
			if(routNode0 == null || routNode1 == null){
				Chk.wrt("RouteCenterNetUtil::deleteTerminalFewPointPolyline routNode0 = " + routNode0 + " routNode1 = " + routNode1);
				continue;
			}

			int ln0 = routNode0.getLinkCount();
            int ln1 = routNode1.getLinkCount();

			// Both ends must join three or more links for the polyline to be kept; a dead end or a
			// pass-through at either end drops it.
			if(ln0 < 3 || ln1 < 3){
				continue;
			}

            arrayList.add(polylineList[i]);
			if(checkOut != null){
				double z[] = polylineList[i].getZ();
				Polyline3d polyline = (Polyline3d)polylineList[i].clone();
				// The report point averages the two end vertices, so ends (0,0,10) and (4,2,14)
				// give (2,1,12), and the polyline is cloned for the report.
				Point3d point = new Point3d((x[0]+x[coordN-1])/2.0, (y[0]+y[coordN-1])/2.0, (z[0]+z[coordN-1])/2.0);
				checkOut.addInfo(++count, "頂点数="+coordN+"のポリライン(中心線)で、かつ、両方の端点が三叉路以上", polyline, point, polyline);
			}
		}

        if(arrayList.isEmpty()){
            return null;
        }
        return Polyline3dUtil.systemArraycopy(arrayList);
	}

    /**
     * @param polylineList
     * @param routeCenterNet
     * @param length - lower limit of valid path length
     * @return polylinList arrayCopy
     */
    public static Polyline3d[] deleteTerminalShortPolyline(Polyline3d polylineList[], RouteCenterNet routeCenterNet, double length, CheckInfo checkOut){


        if(polylineList == null){
            return null;
        }

        int count = 0;
        ArrayList arrayList = new ArrayList(polylineList.length);
        for(int i=0; i<polylineList.length; ++i){
            double d = polylineList[i].getLength2D();
            // Polylines whose 2D length is at or above the limit are kept without looking at
            // nodes; only shorter ones face the end-node test below.
            if(d >= length){
                arrayList.add(polylineList[i]);
                continue;
            }
            
            int    coordN = polylineList[i].size();
            double x[]    = polylineList[i].getX();
            double y[]    = polylineList[i].getY();
            double z[]    = polylineList[i].getZ();
            RouteNode routNode0 = routeCenterNet.searchNode(x[0],        y[0]);
            RouteNode routNode1 = routeCenterNet.searchNode(x[coordN-1], y[coordN-1]);
            if(routNode0 == null || routNode1 == null){
                Chk.wrt("RouteCenterNetUtil::deleteTerminalShortPolyline routNode0 = " + routNode0 + " routNode1 = " + routNode1);
                continue;
            }

            int ln0 = routNode0.getLinkCount();
            int ln1 = routNode1.getLinkCount();

            if(ln0 < 3 || ln1 < 3){
                continue;
            }

            arrayList.add(polylineList[i]);
            if(checkOut != null){
                Polyline3d polyline = (Polyline3d)polylineList[i].clone();
                Point3d point = new Point3d((x[0]+x[coordN-1])/2.0, (y[0]+y[coordN-1])/2.0, (z[0]+z[coordN-1])/2.0);
                checkOut.addInfo(++count, "両方の端点が三叉路以上、ポリラインの二次元の長さ = " + Fmt.fmt(d, 3), polyline, point, polyline);
            }
        }

        if(arrayList.isEmpty()){
            return null;
        }
        return Polyline3dUtil.systemArraycopy(arrayList);
    }
 
}
