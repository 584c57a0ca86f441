/*
 * Builds elevation contour polylines from a planar quadrangle grid at every multiple of
 * contourInterval within the grid's Z range, working from the highest level down. For each level,
 * process01 asks the grid for contour segments and merges them into one network. When cp1 is
 * given, it reports the network's branch nodes, where contours touch, as numbered check entries.
 * It then chains the links into polylines stamped with that level's Z. process00 gathers the
 * polylines from all levels and optionally clips them to a rectangle. consecutiveChecked and
 * consecutiveConfirm are reset per run, so a single instance should not run two contour passes at
 * once.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * 平面四角形メッシュの等高線リスト作成クラス。
 */
public class QuadrangleGridXyContour {
    private QuadrangleGridXy quadrangleGridXy;
    private double contourInterval;
    private int consecutiveChecked;
    private int consecutiveConfirm;

    public QuadrangleGridXyContour(QuadrangleGridXy quadrangleGridXy, double contourInterval) {
        this.quadrangleGridXy = quadrangleGridXy;
        this.contourInterval = contourInterval;
    }

    public Polyline3d[] process00(Rect2d clipRect2d, CheckInfo cp0, CheckInfo cp1, MeasurableAction ma) {
        Rect3d rect3d = quadrangleGridXy.getRect3d();
        // The level indices are padded by one interval plus one extra step on each side, because
        // the int cast truncates. Out-of-range levels are filtered below. Example: minZ=12.3,
        // maxZ=27, interval=5 gives MIN_COUNT=0 and MAX_COUNT=7.
        final int MIN_COUNT = (int)((rect3d.minZ - contourInterval) / contourInterval) - 1;
        final int MAX_COUNT = (int)((rect3d.maxZ + contourInterval) / contourInterval) + 1;
        ArrayList arrayListPolyline3d = new ArrayList(1000000);
        if (ma != null) {
            ma.measureCountAll = MAX_COUNT - MIN_COUNT;
            ma.measureCountCurrent = 0;
        }
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        // Runs downward and excludes MIN_COUNT itself. In the example above, i goes 7..1, so Z is
        // 35, 30, ..., 5.
        for (int i = MAX_COUNT; i > MIN_COUNT; i--) {
            if (ma != null) {
                ma.measureCountCurrent++;
            }
            final double Z = contourInterval * i;
            // Keeps only levels inside [minZ, maxZ]. In the example these are 25, 20 and 15; the
            // skipped levels still advance the progress counter.
            if (Z > rect3d.maxZ || Z < rect3d.minZ) {
                continue;
            }
            if (ma != null) {
                ma.measureString1 = "標高値=" + Fmt.fmt(Z, 1);
            }
            process01(Z, clipRect2d, arrayListPolyline3d, cp0, cp1);
        }
        // Callers get null, not an empty array, when no level produced any polyline.
        if (arrayListPolyline3d.isEmpty()) {
            Chk.wrt("QuadrangleGridXyContour::process00 empty arrayListPolyline3d");
            return null;
        }
        Object[] objectArray = arrayListPolyline3d.toArray();
        Polyline3d[] polyline3d0 = new Polyline3d[objectArray.length];
        System.arraycopy(objectArray, 0, polyline3d0, 0, objectArray.length);
        Polyline3d[] polyline3d1;
        if (clipRect2d != null) {
            // 切断矩形範囲でpolyline3dをクリップする。
            polyline3d1 = PolylineClipUtil.getInsidePolyline(polyline3d0, clipRect2d);
            if (polyline3d1 != null) {
                Chk.wrt("QuadrangleGridXyContour::process00 polyline3d0.length = " + Fmt.insertComma(polyline3d0.length));
                Chk.wrt("QuadrangleGridXyContour::process00 polyline3d1.length = " + Fmt.insertComma(polyline3d1.length));
            }
        } else {
            polyline3d1 = polyline3d0;
        }
        return polyline3d1;
    }

    private void process01(double Z, Rect2d clipRect2d, ArrayList arrayListPolyline3d, CheckInfo cp0, CheckInfo cp1) {
        Segment3d[] segment3d0 = quadrangleGridXy.createContourSegment0(Z, cp0);
        if (segment3d0 == null) {
            return;
        }
        // 等高線の線分全体から1つのネットワークを作成する。
        Rect2d rect2d = new Rect2d();
        // The network's bounding rectangle is grown to cover every segment endpoint before any
        // link is added.
        rect2d.expand(segment3d0);
        NetWork netWork = new NetWork(rect2d, segment3d0.length);
        for (int i = 0; i < segment3d0.length; i++) {
            netWork.addLink(segment3d0[i].initX, segment3d0[i].initY, Z, segment3d0[i].termX, segment3d0[i].termY, Z, null);
        }
        if (cp1 != null) {
            NetNode[] netNode = netWork.getBranchNode();
            if (netNode != null) {
                for (int i = 0; i < netNode.length; i++) {
                    if (clipRect2d != null) {
                        // With a clip rectangle, only branch nodes inside or on its border are
                        // reported. consecutiveConfirm numbers them continuously across all levels
                        // of the run.
                        if (!clipRect2d.isInsideOn(netNode[i].x, netNode[i].y)) {
                            continue;
                        }
                    }
                    Point3d point3d = new Point3d(netNode[i].x, netNode[i].y, netNode[i].z);
                    consecutiveConfirm++;
                    cp1.addInfo(consecutiveConfirm, "等高線の接触 標高=" + Fmt.fmt(Z, 1), point3d, point3d);
                }
            }
        }
        Polyline3d[] polyline3d = NetWorkUtil.getConnectPolyline3d0(netWork, true, 0.0);
        if (polyline3d == null) {
            return;
        }
        for (int i = 0; i < polyline3d.length; i++) {
            // Re-stamps every vertex with the level's Z after the network joins the links into
            // polylines.
            polyline3d[i].setZ(Z);
            arrayListPolyline3d.add(polyline3d[i]);
        }
    }
}
