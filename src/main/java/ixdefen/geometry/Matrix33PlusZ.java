/*
 * Maps points from a source triangle to a destination triangle. The XY of each point goes through
 * a 3x3 matrix built from the three vertex pairs. When enabled, Z is shifted by how far the
 * destination triangle's plane lies above or below the source triangle's plane under the point.
 * The constructor copies the six vertices and builds the matrix, and initailize must then fit both
 * planes and set the changeElevation flag that transform reads. The remaining methods report the
 * matrix, the plane coefficients and per-vertex offsets, or write both triangles to a KML file.
 */
package ixdefen.geometry;

import java.io.File;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;

public class Matrix33PlusZ {

    /**
     * Digits after the decimal point used for the dx, dy and dz texts in reportToCheckInfo.
     */
    private final static int DECIMAL_PLACE = 3;
    private Point3d point3dFr0, point3dFr1, point3dFr2;
    private Point3d point3dTo0, point3dTo1, point3dTo2;
    private Matrix3d matrix3d;
    /**
     * Source plane coefficients; they stay 0 unless initailize fits the source plane.
     */
    private double parameterFrA = 0d;
    private double parameterFrB = 0d;
    private double parameterFrC = 0d;
    private double parameterFrD = 0d;
    /**
     * Destination plane coefficients; they stay 0 unless initailize fits the destination plane.
     */
    private double parameterToA = 0d;
    private double parameterToB = 0d;
    private double parameterToC = 0d;
    private double parameterToD = 0d;
    /**
     * True only when initailize was asked for Z changes and fitted both planes, so transform never
     * applies Z changes from a failed fit. reportToCheckInfo switches it briefly but leaves it as
     * it found it.
     */
    private boolean changeElevation = false;

    public Matrix33PlusZ(Point3d point3dFr0, Point3d point3dFr1, Point3d point3dFr2, Point3d point3dTo0, Point3d point3dTo1, Point3d point3dTo2) {
        // The vertices are cloned so later edits to the caller's points cannot alter this
        // transform. Vertex k of the source triangle pairs with vertex k of the destination
        // triangle.
        this.point3dFr0 = (Point3d)point3dFr0.clone();
        this.point3dFr1 = (Point3d)point3dFr1.clone();
        this.point3dFr2 = (Point3d)point3dFr2.clone();
        this.point3dTo0 = (Point3d)point3dTo0.clone();
        this.point3dTo1 = (Point3d)point3dTo1.clone();
        this.point3dTo2 = (Point3d)point3dTo2.clone();
        // Only the X and Y of the three pairs feed the matrix; Z is handled separately through the
        // planes fitted in initailize.
        this.matrix3d = Geom2d.getMatrix3d(point3dFr0.x, point3dFr0.y, point3dFr1.x, point3dFr1.y, point3dFr2.x, point3dFr2.y,
                                           point3dTo0.x, point3dTo0.y, point3dTo1.x, point3dTo1.y, point3dTo2.x, point3dTo2.y);
    }

    /**
     * Fits a plane through each triangle and returns false if either fit fails. In that case Z
     * changes stay off even when requested, while the XY matrix still applies. Call this before
     * transform when Z changes are wanted, since the flag starts false.
     */
    public boolean initailize(boolean changeElevation) {
        boolean result = true;

        // Geom3d hands back the coefficients through static fields, so they are copied right after
        // each call, before the next call overwrites them.
        if (Geom3d.getPlaneParameter(point3dFr0.x, point3dFr0.y, point3dFr0.z,
                                     point3dFr1.x, point3dFr1.y, point3dFr1.z,
                                     point3dFr2.x, point3dFr2.y, point3dFr2.z)) {
            parameterFrA = Geom3d.parameterA;
            parameterFrB = Geom3d.parameterB;
            parameterFrC = Geom3d.parameterC;
            // D is stored negated. This negated value is what transform passes to
            // getElevationOnPlane and what reportToReportable0 prints as d.
            parameterFrD = -Geom3d.parameterD;
        } else {
            ErrorLog.println("Matrix33PlusZ::initialize cannot get parameter Fr");
            result = false;
        }

        if (Geom3d.getPlaneParameter(point3dTo0.x, point3dTo0.y, point3dTo0.z,
                                     point3dTo1.x, point3dTo1.y, point3dTo1.z,
                                     point3dTo2.x, point3dTo2.y, point3dTo2.z)) {
            parameterToA = Geom3d.parameterA;
            parameterToB = Geom3d.parameterB;
            parameterToC = Geom3d.parameterC;
            parameterToD = -Geom3d.parameterD;
        } else {
            ErrorLog.println("Matrix33PlusZ::initialize cannot get parameter To");
            result = false;
        }

        if (changeElevation && result) {
            this.changeElevation = true;
        } else {
            this.changeElevation = false;
        }
        return result;
    }

    /**
     * Adds both triangles to checkInfoForMatrixBuild as closed outlines labelled with their
     * centroids. It then adds one entry per source vertex showing where transform moves it and its
     * dx, dy and dz offsets.
     */
    public void reportToCheckInfo(CheckInfo checkInfoForMatrixBuild, CheckInfo checkInfoForTransform) {

        // centroid of the three vertices
        Point3d pointCenterFr = new Point3d((point3dFr0.x + point3dFr1.x + point3dFr2.x) / 3d,
                (point3dFr0.y + point3dFr1.y + point3dFr2.y) / 3d,
                (point3dFr0.z + point3dFr1.z + point3dFr2.z) / 3d);
        // The centroid is the mean of the three vertices, e.g. (0,0,0), (3,0,0) and (0,3,3) give
        // (1,1,1).
        Point3d pointCenterTo = new Point3d((point3dTo0.x + point3dTo1.x + point3dTo2.x) / 3d,
                (point3dTo0.y + point3dTo1.y + point3dTo2.y) / 3d,
                (point3dTo0.z + point3dTo1.z + point3dTo2.z) / 3d);

        // the three vertices
        Polyline3d polyline3dFr = new Polyline3d(4);
        // Four points with the first vertex repeated at the end, so the outline closes.
        polyline3dFr.add(point3dFr0.x, point3dFr0.y, point3dFr0.z);
        polyline3dFr.add(point3dFr1.x, point3dFr1.y, point3dFr1.z);
        polyline3dFr.add(point3dFr2.x, point3dFr2.y, point3dFr2.z);
        polyline3dFr.add(point3dFr0.x, point3dFr0.y, point3dFr0.z);
        Point3d pointCenterFrDraw = (Point3d)pointCenterFr.clone();
        checkInfoForMatrixBuild.addInfo(0, "\u5909\u63db\u5143\u306e\u4e09\u89d2\u5f62 \u91cd\u5fc3=" + Fmt.getCoord(pointCenterFrDraw, false),
                                        polyline3dFr, pointCenterFrDraw, polyline3dFr);
        Polyline3d polyline3dTo = new Polyline3d(4);
        polyline3dTo.add(point3dTo0.x, point3dTo0.y, point3dTo0.z);
        polyline3dTo.add(point3dTo1.x, point3dTo1.y, point3dTo1.z);
        polyline3dTo.add(point3dTo2.x, point3dTo2.y, point3dTo2.z);
        polyline3dTo.add(point3dTo0.x, point3dTo0.y, point3dTo0.z);
        Point3d pointCenterToDraw = (Point3d)pointCenterTo.clone();
        checkInfoForMatrixBuild.addInfo(0, "\u5909\u63db\u5148\u306e\u4e09\u89d2\u5f62 \u91cd\u5fc3=" + Fmt.getCoord(pointCenterToDraw, false),
                                        polyline3dTo, pointCenterToDraw, polyline3dTo);

        // Works on copies so transform never moves the stored vertices.
        Point3d[] point3dsFr = new Point3d[3];
        point3dsFr[0] = (Point3d)point3dFr0.clone();
        point3dsFr[1] = (Point3d)point3dFr1.clone();
        point3dsFr[2] = (Point3d)point3dFr2.clone();

        if (changeElevation) {
            for (int i=0; i<point3dsFr.length; i++) {
                Point3d point3dDist = (Point3d)point3dsFr[i].clone();
                Point3d point3dDistUnder = (Point3d)point3dsFr[i].clone();
                // transform once without and once with the elevation change
                changeElevation = false;
                transform(point3dDist);
                changeElevation = true;
                transform(point3dDistUnder);
                Point3d point3dSource = (Point3d)point3dsFr[i].clone();

                // The path runs from the original vertex to its XY-only image and then to its
                // final image with the Z shift.
                Polyline3d polyline3d = new Polyline3d(3);
                polyline3d.add(point3dSource);
                polyline3d.add(point3dDist);
                polyline3d.add(point3dDistUnder);
                // Offsets run from the original vertex to the final position, so they include the
                // Z shift.
                double dx = point3dDistUnder.x - point3dsFr[i].x;
                double dy = point3dDistUnder.y - point3dsFr[i].y;
                double dz = point3dDistUnder.z - point3dsFr[i].z;
                String text = "dx=" + Fmt.fmt(dx, DECIMAL_PLACE) + " " + "dy=" + Fmt.fmt(dy, DECIMAL_PLACE) + " " + "dz=" + Fmt.fmt(dz, DECIMAL_PLACE);
                checkInfoForMatrixBuild.addInfo(0, "\u5909\u63db\u5143\u306e\u70b9\u3068\u79fb\u52d5\u91cf(\u6570\u5b66\u5ea7\u6a19) \u9802\u70b9" + (i+1) + " " + text,
                        polyline3d, point3dSource, polyline3d);
            }
        } else {
            for (int i=0; i<point3dsFr.length; i++) {
                Point3d point3dDist = (Point3d)point3dsFr[i].clone();
                transform(point3dDist);
                Point3d point3dSource = (Point3d)point3dsFr[i].clone();

                Polyline3d polyline3d = new Polyline3d(2);
                polyline3d.add(point3dSource);
                polyline3d.add(point3dDist);
                // A vertex moved in XY from (1,2) to (4,6) reports dx=3.000 dy=4.000, with
                // DECIMAL_PLACE digits each.
                double dx = point3dDist.x - point3dsFr[i].x;
                double dy = point3dDist.y - point3dsFr[i].y;
                double dz = point3dDist.z - point3dsFr[i].z;
                String text = "dx=" + Fmt.fmt(dx, DECIMAL_PLACE) + " " + "dy=" + Fmt.fmt(dy, DECIMAL_PLACE) + " " + "dz=" + Fmt.fmt(dz, DECIMAL_PLACE);
                checkInfoForMatrixBuild.addInfo(0, "\u5909\u63db\u5143\u306e\u70b9\u3068\u79fb\u52d5\u91cf(\u6570\u5b66\u5ea7\u6a19) \u9802\u70b9" + (i+1) + " " + text,
                        polyline3d, point3dSource, polyline3d);
            }
        }
    }

    /**
     * Writes a heading at indent 1 and the nine matrix elements row by row at indent 2. It then
     * adds the source and destination plane coefficients only when Z changes are active.
     */
    public void reportToReportable0(Reportable reportable) {
        reportToReportable1(reportable, 1, "XY\u5e73\u9762\u306e\u5909\u63db\u884c\u5217");

        reportToReportable1(reportable, 2, "1\u884c1\u5217 " + matrix3d.m00);
        reportToReportable1(reportable, 2, "1\u884c2\u5217 " + matrix3d.m01);
        reportToReportable1(reportable, 2, "1\u884c3\u5217 " + matrix3d.m02);

        reportToReportable1(reportable, 2, "2\u884c1\u5217 " + matrix3d.m10);
        reportToReportable1(reportable, 2, "2\u884c2\u5217 " + matrix3d.m11);
        reportToReportable1(reportable, 2, "2\u884c3\u5217 " + matrix3d.m12);

        reportToReportable1(reportable, 2, "3\u884c1\u5217 " + matrix3d.m20);
        reportToReportable1(reportable, 2, "3\u884c2\u5217 " + matrix3d.m21);
        reportToReportable1(reportable, 2, "3\u884c3\u5217 " + matrix3d.m22);

        // The coefficients are printed only when initailize enabled Z changes, since transform
        // does not use them otherwise.
        if (changeElevation) {
            reportToReportable1(reportable, 1, "Z\u5024\u306e\u5909\u63db");
            reportToReportable1(reportable, 2, "\u5e73\u9762\u306e\u65b9\u7a0b\u5f0f ax + by + cz + d = 0");
            reportToReportable1(reportable, 2, "\u5909\u63db\u5143 a = " + parameterFrA);
            reportToReportable1(reportable, 2, "\u5909\u63db\u5143 b = " + parameterFrB);
            reportToReportable1(reportable, 2, "\u5909\u63db\u5143 c = " + parameterFrC);
            reportToReportable1(reportable, 2, "\u5909\u63db\u5143 d = " + parameterFrD);
            reportToReportable1(reportable, 2, "\u5909\u63db\u5148 a = " + parameterToA);
            reportToReportable1(reportable, 2, "\u5909\u63db\u5148 b = " + parameterToB);
            reportToReportable1(reportable, 2, "\u5909\u63db\u5148 c = " + parameterToC);
            reportToReportable1(reportable, 2, "\u5909\u63db\u5148 d = " + parameterToD);
        }
    }

    /**
     * Prefixes str with reportLimit spaces, so 2 gives two leading spaces. Any value outside 0 to
     * 4 writes nothing.
     */
    private void reportToReportable1(Reportable reportable, int reportLimit, String str) {
        switch (reportLimit) {
            case 0: reportable.report(Reportable.REPORT, str);          break;
            case 1: reportable.report(Reportable.REPORT, " " + str);    break;
            case 2: reportable.report(Reportable.REPORT, "  " + str);   break;
            case 3: reportable.report(Reportable.REPORT, "   " + str);  break;
            case 4: reportable.report(Reportable.REPORT, "    " + str); break;
        }
    }

    /**
     * Moves the point in place. With Z changes on, it reads the source plane's elevation at the
     * original XY, applies the matrix to XY, reads the destination plane's elevation at the new XY
     * and adds the difference to z. For example, if the source plane is at 10 under the point and
     * the destination plane is at 15 under its image, z 12 becomes 17.
     */
    public void transform(Point3d point3d) {
        double sourceElevationUnder = Double.NEGATIVE_INFINITY;
        boolean elevationUnderExist = false;
        // The source elevation must be sampled before transformXy overwrites x and y.
        // Geom3d.elevation is read at once because the next lookup reuses it.
        if (changeElevation && Geom3d.getElevationOnPlane(point3d.x, point3d.y, parameterFrA, parameterFrB, parameterFrC, parameterFrD)) {
            sourceElevationUnder = Geom3d.elevation;
            elevationUnderExist = true;
        }

        Point3dUtil.transformXy(point3d, matrix3d);

        // If either plane lookup fails, z is not shifted by the planes and only the matrix step
        // applies.
        if (changeElevation && elevationUnderExist && Geom3d.getElevationOnPlane(point3d.x, point3d.y, parameterToA, parameterToB, parameterToC, parameterToD)) {
            double diffUnder = Geom3d.elevation - sourceElevationUnder;
            double sourceElevation = point3d.z;
            point3d.z += diffUnder;
        }
    }

    /**
     * Writes both triangles as closed 2D outlines, dropping Z and naming them with the two labels.
     * The export mode and the reportable are passed on to KMLSaveUtil unchanged.
     */
    public void saveKml(File fileKml, int exportMode, Reportable reportable) {

        String[] itemNameLine = new String[2];
        itemNameLine[0] = "\u5909\u63db\u5143";
        itemNameLine[1] = "\u5909\u63db\u5148";

        // Index 0 holds the source triangle and index 1 the destination triangle, matching the
        // order of itemNameLine.
        Polyline2d[] itemPolylineLine = new Polyline2d[2];

        itemPolylineLine[0] = new Polyline2d(4);
        itemPolylineLine[0].add(point3dFr0.x, point3dFr0.y);
        itemPolylineLine[0].add(point3dFr1.x, point3dFr1.y);
        itemPolylineLine[0].add(point3dFr2.x, point3dFr2.y);
        itemPolylineLine[0].add(point3dFr0.x, point3dFr0.y);

        itemPolylineLine[1] = new Polyline2d(4);
        itemPolylineLine[1].add(point3dTo0.x, point3dTo0.y);
        itemPolylineLine[1].add(point3dTo1.x, point3dTo1.y);
        itemPolylineLine[1].add(point3dTo2.x, point3dTo2.y);
        itemPolylineLine[1].add(point3dTo0.x, point3dTo0.y);

        KMLSaveUtil.saveKmlFile(itemNameLine, itemPolylineLine, exportMode, fileKml, reportable);
    }

}
