/*
 * Builds closed lines from open ones. getClosedPolyline turns NetPaths into Polyline3d and passes
 * them to getClosedPolyline0, which separates lines already closed in xy from open ones, then
 * repeatedly feeds the open lines through a fresh NetWork in getClosedPolyline1, moving each
 * resulting path that closes into a shared closed list, until none are open or a round stops
 * reducing the count. Lines still open then go to getClosedPolyline2, which replaces them with the
 * network's polygons when the network has no terminal nodes. Results that are not strictly closed
 * are logged and, given a CheckInfo, recorded there; paths can also be converted or sorted by xy
 * length.
 */
package ixdefen.net;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.SortDouble;

/**
 *　NetPathに関係のあるユーティリティメソッド
 */
public class NetPathUtil
{
    /**
     * Passed to each NetWork as its third constructor argument, together with the bounding
     * rectangle and the total point count.
     */
    private static final int POINT_PER_TILE = 30;

    /**
     *　NetPathの配列をpolyline3dにして閉ラインを構成する
     *   NetPath[] netPath : 閉ラインにするNetPathの配列
     *   CheckInfo checkInfo : 不正図形格納
     *   return Polyline3d[]　閉ライン
     */
    public static Polyline3d[] getClosedPolyline(NetPath[] netPath,
        CheckInfo checkInfo)
    {
        // Null or empty input is logged and gives null.
        if ((netPath == null) || (netPath.length == 0))
        {
            ErrorLog.println("NetPathUtil::getClosedPolyline null netPath");

            return null;
        }

        Polyline3d[] polyline3d = new Polyline3d[netPath.length];

        for (int ii = 0; ii < netPath.length; ii++)
        {
            polyline3d[ii] = netPath[ii].createPolyline3d();
        }
        // Each path becomes one polyline, in the same order, before the closing step.
        polyline3d = getClosedPolyline0(polyline3d, checkInfo);

        return polyline3d;
    }    // end of getClosedPolyline

    /**
     *　複数のPolyline3dから閉ラインを構成する
     *   Polyline3d[] polyline3d :
     *   CheckInfo checkInfo :
     *   return Polyline3d[]　閉ライン
     */
    public static Polyline3d[] getClosedPolyline0(Polyline3d[] polyline3d,
        CheckInfo checkInfo)
    {
                // A single line is returned as is even when open, so the strict-closure report
                // below never runs for it.
                if ((polyline3d == null) || (polyline3d.length == 1))
        {
            return polyline3d;
        }
        int unclosedN = 0;

        for (int ii = 0; ii < polyline3d.length; ii++)
        {
            if (!polyline3d[ii].isClosed2D())
            {
                unclosedN++;
            }
        }

        // When every line is already closed in xy the input array itself is returned.
        if (unclosedN == 0)
        {
            return polyline3d;
        }

        // polygonを閉じたlineとそれ以外のlineに分離
        ArrayList closeTmplineList = new ArrayList(polyline3d.length);
        ArrayList unclosedTmpList = new ArrayList(polyline3d.length);

        for (int ii = 0; ii < polyline3d.length; ii++)
        {
            if (polyline3d[ii].isClosed2D())
            {
                closeTmplineList.add(polyline3d[ii]);
            }
            else
            {
                unclosedTmpList.add(polyline3d[ii]);
            }
        }

        boolean errExit = false;

        // Each round rebuilds a network from the current open lines and splits the resulting paths
        // again; the count of 10000 only caps the rounds. For example 5 open lines becoming 2,
        // then 2 again, stops on the second round because size1 >= size0.
        for (int ii = 0; ii < 10000; ii++)
        {
            int size0 = unclosedTmpList.size();
            unclosedTmpList = getClosedPolyline1(unclosedTmpList,
                closeTmplineList);

            // A null result is treated as zero open lines.
            int size1 = (unclosedTmpList != null) ? unclosedTmpList.size() : 0;

            if (size1 == 0)    // 閉ラインのみになった
            {
                // errExit is set only when no open lines remain, which skips the polygon step; any
                // other exit sends the remaining open lines to getClosedPolyline2.
                errExit = true;

                break;
            }
            else if (size1 >= size0)    // 閉ラインを作成できなくなった
            {
                Chk.wrt(
                        "NetPathUtil::getClosedPolyline size0=" + size0 +
                        " size1=" + size1 + " ii=" + ii);

                break;
            }
        }

        if (!errExit)
        {
            // 残った閉でないlineをNetWorkのpolygonから閉ラインにする
            unclosedTmpList = getClosedPolyline2(unclosedTmpList,
                closeTmplineList);
        }

        int closeN = closeTmplineList.size();
        int unclosedN0 = unclosedTmpList.size();

        // The result lists closed lines first and then any still open, so its length can differ
        // from the input's.
        Polyline3d[] closeTmpline = new Polyline3d[closeN + unclosedN0];

        int ii = 0;

        for (int kk = 0; kk < closeN; kk++)
        {
            closeTmpline[ii] = (Polyline3d)closeTmplineList.get(kk);
            ii++;
        }

        for (int kk = 0; kk < unclosedN0; kk++)
        {
            closeTmpline[ii] = (Polyline3d)unclosedTmpList.get(kk);
            ii++;
        }

        for (int kk = 0; kk < closeTmpline.length; kk++)
        {
            // Strict closure is checked after the xy test used above; failing lines are only
            // reported and are still returned.
            if (!closeTmpline[kk].isClosedStrict())
            {
                Chk.wrt(
                    "NetPathUtil::getClosedPolyline polyline3d1 not strict closed" +
                    " ii=" + kk);

                int coordN = closeTmpline[kk].size();
                double[] x = closeTmpline[kk].getX();
                double[] y = closeTmpline[kk].getY();
                    double dx = (x[coordN - 1] - x[0]);
                    double dy = (y[coordN - 1] - y[0]);
                    Chk.wrt(
                        "NetPathUtil::getClosedPolyline polyline3d1 not strict closed" +
                        " dx=" + dx + " dy=" + dy + " dd=" +
                        Math.sqrt(dx * dx + dy * dy));
                    Chk.wrt(
                        "NetPathUtil::getClosedPolyline polyline3d1 not strict closed" +
                        " coordN=" +
                        coordN + " init x=" + x[0] + " y=" + y[0]);

                if (checkInfo != null)
                {
                    // A clone of the line is recorded with its first point as the reported
                    // location.
                    Polyline3d info = (Polyline3d)closeTmpline[kk].clone();
                    checkInfo.addInfo(
                        "NetPathUtil::getClosedPolyline polyline3d1 not strict closed",
                        info, info.getFirstPoint(), info);
                }
            }
        }

        return closeTmpline;
    }    // end of getClosedPolyline0

    /**
     *　閉でないPolyline3dから閉ライン構成用
     *   ArrayList openLineList : polyline3d(閉でないpolyline)のlist
     *   ArrayList closedLineList : polyline3d(閉ライン)のlist
     *   return 閉でないPolyline3dのlist
     */
    private static ArrayList getClosedPolyline1(ArrayList openLineList,
        ArrayList closedLineList)
    {
        Object[] line = openLineList.toArray();
        Polyline3d[] polyline3d = new Polyline3d[line.length];
        System.arraycopy(line, 0, polyline3d, 0, line.length);

        Rect2d mbr = new Rect2d();
        // The bounding rectangle of all open lines and their total point count are used to build
        // the NetWork.
        mbr.expand(polyline3d);

        int size = Polyline3d.size(polyline3d);

        NetWork netWork = new NetWork(mbr, size, POINT_PER_TILE);
        for (int ii = 0; ii < polyline3d.length; ii++)
        {
            // Each polyline is added as a link carrying itself as the last argument.
            netWork.addLink(polyline3d[ii].size(), polyline3d[ii].getX(),
                            polyline3d[ii].getY(), polyline3d[ii].getZ(),
                            polyline3d[ii]);
        }
        // Paths that close in xy are appended to closedLineList, which the caller holds, so the
        // caller sees them; the rest form the returned open list.
        NetPath[] netPath = netWork.getNetPath();

        // With no paths the input list is returned unchanged, so the caller sees no decrease and
        // stops.
        if (netPath == null)
        {
            ErrorLog.println("NetPathUtil::getClosedPolyline1 null netPath");
            return openLineList;
        }

        ArrayList retOpenLineList = new ArrayList(polyline3d.length);

        for (int ii = 0; ii < netPath.length; ii++)
        {
            Polyline3d polyline3d1 = netPath[ii].createPolyline3d();
            if (polyline3d1.isClosed2D())
            {
                closedLineList.add(polyline3d1);
            }
            else
            {

                retOpenLineList.add(polyline3d1);
            }
        }

        return retOpenLineList;
    }

    /**
     *　閉でないPolyline3dから閉ライン構成用
     *   ArrayList openLineList : polyline3d(閉でないpolyline)のlist
     *   ArrayList closedLineList : polyline3d(閉ライン)のlist
     *   return 閉でないPolyline3dのlist
     */
    private static ArrayList getClosedPolyline2(ArrayList openLineList,
                                                ArrayList closedLineList)
    {
        Object[] line = openLineList.toArray();
        Polyline3d[] polyline3d = new Polyline3d[line.length];
        System.arraycopy(line, 0, polyline3d, 0, line.length);

        Rect2d mbr = new Rect2d();
        mbr.expand(polyline3d);

        int size = Polyline3d.size(polyline3d);

        NetWork netWork = new NetWork(mbr, size, POINT_PER_TILE);
        for (int ii = 0; ii < polyline3d.length; ii++)
        {
            netWork.addLink(polyline3d[ii].size(), polyline3d[ii].getX(),
                            polyline3d[ii].getY(), polyline3d[ii].getZ(),
                            polyline3d[ii]);
        }

        // Any terminal node makes this give up and return the input list; polygons are built only
        // when getTerminalNode returns null.
        NetNode[] netNode = netWork.getTerminalNode();
        if (netNode != null)
        {
            Chk.wrt("NetPathUtil::getClosedPolyline2　netNode.length=" +
                    netNode.length);

            return openLineList;
        }

        netWork.createPolygon(false, null, "");

        NetPolygon[] netPolygon = netWork.getNetPolygon();
        if (netPolygon == null)
        {
            Chk.wrt("NetPathUtil::getClosedPolyline2 null netPopolygon");

            return openLineList;
        }

        // Each polygon becomes one closed line, and an empty list is returned so no open line
        // remains.
        for (int ii = 0; ii < netPolygon.length; ii++)
        {
            closedLineList.add(netPolygon[ii].createPolyline3d());
        }

        return new ArrayList();
    }

    /**
     *　NetPathの配列からPolyline3dの配列を生成する
     */
    public static Polyline3d[] createPolyline3d(NetPath[] netPath)
    {
        if ((netPath == null) || (netPath.length == 0))
        {
            ErrorLog.println("NetPathUtil::createPolyline3d netPath is null");

            return null;
        }

        Polyline3d[] polyline3d = new Polyline3d[netPath.length];

        for (int ii = 0; ii < netPath.length; ii++)
        {
            polyline3d[ii] = netPath[ii].createPolyline3d();
        }

        return polyline3d;
    }

    /**
     *　NetPathをxy平面の長さでsortする
     *   NetPath[] netPath : この配列内をsortする
     *   return 長さ順にsortされたNetPath[]
     */
    public static NetPath[] sortFromShorter2D(NetPath[] netPath)
    {
        // Null gives null; zero or one path is returned as the same array.
        if (netPath == null)
        {
            return null;
        }
        if (netPath.length <= 1)
        {
            return netPath;
        }

        // Each path is paired with its xy length, sorted in the order SortDouble defines, and the
        // paths are read back into a new array, leaving the input untouched.
        SortDouble[] sortDouble = new SortDouble[netPath.length];

        for (int ii = 0; ii < netPath.length; ii++)
        {
            double len = netPath[ii].getLength2D();
            sortDouble[ii] = new SortDouble(len, netPath[ii]);
        }
        Arrays.sort(sortDouble);

        NetPath[] ret = new NetPath[sortDouble.length];

        for (int ii = 0; ii < sortDouble.length; ii++)
        {
            ret[ii] = (NetPath)sortDouble[ii].getObject();
        }

        return ret;
    }
}
