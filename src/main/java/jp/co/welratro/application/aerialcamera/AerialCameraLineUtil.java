/*
 * Apply pyramid setup to each camera point of a line in insertion order, delegating each point to
 * AerialCameraPointUtil: against a DEM tile with progress fields updated, or against a reference
 * plane without progress.
 */
package jp.co.welratro.application.aerialcamera;

import ixdefen.geometry.Plane3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;

public class AerialCameraLineUtil {

    // ライン内の各航空カメラポイントに対し、DEMによるピラミッドを設定（進捗を表示）
    public static void processSetPyramidDem(final AerialCameraLine aerialCameraLine,
        final double cycleX, final double cycleY, final double cycleZ, final TriPointTile tile,
        final MeasurableAction measurableAction, final CheckInfo checkInfo) {
        final AerialCameraPoint[] aerialCameraPoint = aerialCameraLine.getAerialCameraPoint();
        // A line with no points returns before measurableAction is touched.
        if (aerialCameraPoint == null) {
            return;
        }
        // The total is the point count; the current value is the zero-based index set before each
        // point, so it ends at count - 1, while the label is one-based, such as "3 / 10
        // photo=...".
        measurableAction.measureCountAll = aerialCameraPoint.length;

        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            measurableAction.measureCountCurrent = ii;
            measurableAction.measureString1 = (ii + 1) + " / " + aerialCameraPoint.length
                + " photo=" + aerialCameraPoint[ii].getStringID();
            AerialCameraPointUtil.processSetPyramidDem(aerialCameraPoint[ii], cycleX, cycleY, cycleZ,
                tile, checkInfo);
        }
    }

    // ライン内の各航空カメラポイントに対し、基準面によるピラミッドを設定
    public static void processSetPyramidRef(final AerialCameraLine aerialCameraLine,
        final double cycleX, final double cycleY, final double cycleZ, final Plane3d plane3d,
        final CheckInfo checkInfo) {

        final AerialCameraPoint[] aerialCameraPoint = aerialCameraLine.getAerialCameraPoint();
        if (aerialCameraPoint == null) {
            return;
        }
        // Same per-point loop as the DEM version, but no progress fields are updated.
        for (int ii = 0; ii < aerialCameraPoint.length; ii++) {
            AerialCameraPointUtil.processSetPyramidRef(aerialCameraPoint[ii], cycleX, cycleY, cycleZ, plane3d,
                checkInfo);
        }
    }
}
