/*
 * Stores a growable polyline as four parallel arrays of X, Y, Z and an integer w per point, with
 * coordN counting the used prefix and array length acting as capacity. Every insertion checks
 * capacity first and calls increaseSize, which allocates two slots when the arrays are null and
 * otherwise doubles them; points are then shifted within the arrays. A Z at or below -999.0 marks
 * an unassigned elevation: dump prints it by name and the rounding methods leave it alone. Planar
 * area, length and simplification use X and Y, while Geom3d.isSame decides point equality for
 * lookups and closure.
 */
package ixdefen.geometry;

import java.io.PrintStream;

import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 3维基本折线基本体，以默认长度构建，但是长度是可追加的 <br>
 * 由点构成，用于处理基本多边形
 */
public class Polyline3i implements Cloneable {
    // z<=-999.0为未赋值高程
    // 坐标
    private int coordN; // 点的数量
    /**
     * The arrays may be longer than coordN; entries from coordN onward are spare capacity, not
     * points.
     */
    private double coordX[]; // X坐标
    private double coordY[]; // Y坐标
    private double coordZ[]; // Z坐标
    /**
     * Travels with its point through every shift; removeSamePoint merges only points with equal w,
     * and insertMiddlePoint copies it from the earlier point.
     */
    private int coordW[]; // 点的所有权数据

    /**
     * Arrays are sized exactly to size, so the first add doubles them; a non-positive size is
     * logged and leaves the arrays null and the polyline empty, which increaseSize later handles.
     */
    public Polyline3i(int size, double x[], double y[], double z[], int w[]) {
        if (size <= 0) {
            ErrorLog.println("Polyline3i::Polyline3i n=" + size);
            coordN = 0;
            return;
        }
        coordN = size;
        coordX = new double[coordN];
        coordY = new double[coordN];
        coordZ = new double[coordN];
        coordW = new int[coordN];
        for (int i = 0; i < coordN; i++) {
            coordX[i] = x[i];
            coordY[i] = y[i];
            coordZ[i] = z[i];
            coordW[i] = w[i];
        }
    }

    /**
     * Creates an empty polyline with room for size points; a non-positive size is logged and
     * replaced by 2.
     */
    public Polyline3i(int size) {
        if (size <= 0) {
            ErrorLog.println("Polyline3i::Polyline3i size=" + size);
            size = 2;
        }
        coordN = 0;
        coordX = new double[size];
        coordY = new double[size];
        coordZ = new double[size];
        coordW = new int[size];
    }

    public Object clone() {
        try {
            Polyline3i dest = (Polyline3i) super.clone();
            dest.coordN = coordN; // 点的数量
            // The copy's arrays are trimmed to coordN, dropping spare capacity; an empty source
            // gives null arrays, which the add methods accept because increaseSize allocates when
            // the arrays are null.
            if (coordN > 0) {
                dest.coordX = new double[coordN]; // X坐标
                dest.coordY = new double[coordN]; // Y坐标
                dest.coordZ = new double[coordN]; // Z坐标
                dest.coordW = new int[coordN]; // 点的所有权数据
                System.arraycopy(coordX, 0, dest.coordX, 0, coordN);
                System.arraycopy(coordY, 0, dest.coordY, 0, coordN);
                System.arraycopy(coordZ, 0, dest.coordZ, 0, coordN);
                System.arraycopy(coordW, 0, dest.coordW, 0, coordN);
            } else {
                dest.coordX = null;
                dest.coordY = null;
                dest.coordZ = null;
                dest.coordW = null;
            }
            return dest;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    public void add(double x, double y, double z, int w) {
        if ((coordX == null) || (coordX.length == coordN)) {
            increaseSize();
        }
        coordX[coordN] = x;
        coordY[coordN] = y;
        coordZ[coordN] = z;
        coordW[coordN] = w;
        coordN++;
    }

    public boolean add(int i, double x, double y, double z, int w) {
        // i may range from 0 through coordN, where coordN appends; any other value is logged and
        // returns false with no change.
        if ((i < 0) || (coordN < i)) {
            ErrorLog.println("Polyline3i::add index=" + i);
            return false;
        }

        if ((coordX == null) || (coordX.length == coordN)) {
            increaseSize();
        }

        // 从末尾开始移动到i
        int m1 = coordN;
        int m2 = coordN - 1;
        // With coordN 3 and i 1, slot 2 is copied to 3, then slot 1 to 2, and the new point is
        // written at 1.
        while (m1 > i) {
            coordX[m1] = coordX[m2];
            coordY[m1] = coordY[m2];
            coordZ[m1] = coordZ[m2];
            coordW[m1] = coordW[m2];
            m1--;
            m2--;
        }
        coordX[i] = x;
        coordY[i] = y;
        coordZ[i] = z;
        coordW[i] = w;
        coordN++;

        return true;
    }

    /**
     * The same right shift as add with an index, with the index fixed at 0, so every existing
     * point moves up one slot.
     */
    public void addFirst(double x, double y, double z, int w) {
        if ((coordX == null) || (coordX.length == coordN)) {
            increaseSize();
        }

        // 从末尾开始移动到最前面
        int m1 = coordN;
        int m2 = coordN - 1;
        while (m1 > 0) {
            coordX[m1] = coordX[m2];
            coordY[m1] = coordY[m2];
            coordZ[m1] = coordZ[m2];
            coordW[m1] = coordW[m2];
            m1--;
            m2--;
        }
        coordX[0] = x;
        coordY[0] = y;
        coordZ[0] = z;
        coordW[0] = w;
        coordN++;
    }

    public void addLast(double x, double y, double z, int w) {
        if ((coordX == null) || (coordX.length == coordN)) {
            increaseSize();
        }
        coordX[coordN] = x;
        coordY[coordN] = y;
        coordZ[coordN] = z;
        coordW[coordN] = w;
        coordN++;
    }

    /**
     * Only the count is reset; the arrays and their capacity stay, and later adds overwrite the
     * old entries.
     */
    public void clear() {
        coordN = 0;
    }

    public boolean contains(double x, double y, double z) {
        int i;
        for (i = 0; i < coordN; i++) {
            if (Geom3d.isSame(x, y, z, coordX[i], coordY[i], coordZ[i])) {
                return true;
            }
        }
        return false;
    }

    private void increaseSize() {
        // A negative count is logged and treated as 0 before resizing.
        if (coordN < 0) {
            ErrorLog.println("Polyline3i::increaseSize coordN=" + coordN);
            coordN = 0;
        }

        if (coordX == null) {
            // 增大的最初尺寸
            if (coordN > 0) {
                // Without arrays there can be no stored points, so a positive count is logged and
                // cleared before two slots are allocated.
                ErrorLog.println("Polyline3i::increaseSize coordN=" + coordN);
                coordN = 0;
            }

            coordX = new double[2];
            coordY = new double[2];
            coordZ = new double[2];
            coordW = new int[2];
        } else {
            // 实际上增加的内容
            int size = coordX.length;
            // Capacity grows 2, 4, 8 and so on, keeping repeated appends cheap; every old slot,
            // spare ones included, is copied over.
            int newSize = size * 2;
            double newCoordX[] = new double[newSize];
            double newCoordY[] = new double[newSize];
            double newCoordZ[] = new double[newSize];
            int newCoordW[] = new int[newSize];
            System.arraycopy(coordX, 0, newCoordX, 0, size);
            System.arraycopy(coordY, 0, newCoordY, 0, size);
            System.arraycopy(coordZ, 0, newCoordZ, 0, size);
            System.arraycopy(coordW, 0, newCoordW, 0, size);
            coordX = newCoordX;
            coordY = newCoordY;
            coordZ = newCoordZ;
            coordW = newCoordW;
        }
    }

    public final int size() {
        return coordN;
    }

    /**
     * The backing array itself is returned and may be longer than size(); only the first size()
     * entries are points, and writes through it change this polyline.
     */
    public final double[] getX() {
        return coordX;
    }

    public final double[] getY() {
        return coordY;
    }

    public final double[] getZ() {
        return coordZ;
    }

    public final int[] getW() {
        return coordW;
    }

    public void get(int i, Point3d p) {
        // An out-of-range index is logged and p is left unchanged.
        if ((i < 0) || (coordN <= i)) {
            ErrorLog.println("Polyline3i::get index=" + i);
            return;
        }

        p.x = coordX[i];
        p.y = coordY[i];
        p.z = coordZ[i];
    }

    /**
     * X and Y are handed to Geom2d.getArea, so Z is ignored.
     */
    public final double getArea2D() {
        return Geom2d.getArea(coordN, coordX, coordY);
    }

    public double getLength2D() {
        double length = 0.0;
        int n1 = 0;
        int n2 = 1;
        // Sums X-Y distances between consecutive points, ignoring Z; a step from (0,0) to (3,4)
        // adds 5.0.
        while (n2 < coordN) {
            double offsetX = coordX[n1] - coordX[n2];
            double offsetY = coordY[n1] - coordY[n2];
            length += Math.sqrt((offsetX * offsetX) + (offsetY * offsetY));
            n1++;
            n2++;
        }
        return length;
    }

    public void dump(PrintStream fp, int indent) {
        int i;
        for (i = 0; i < coordN; i++) {
            Util.printIndent(fp, indent);
            // Elevations at or below -999.0 are printed as UNDEF_ELEVATION instead of a number.
            if (coordZ[i] <= -999.0) {
                fp.println("Polyline3i::dump " + i + " x=" + coordX[i] + " y=" + coordY[i] + " z=UNDEF_ELEVATION w=" + coordW[i]);
            } else {
                fp.println("Polyline3i::dump " + i + " x=" + coordX[i] + " y=" + coordY[i] + " z=" + coordZ[i] + " w=" + coordW[i]);
            }
        }
    }

    /**
     * Returns the index of the first point that Geom3d.isSame treats as equal, or -1 when none
     * matches; contains uses the same test but only reports whether a match exists.
     */
    public int hasSamePoint(double x, double y, double z) {
        int i;
        for (i = 0; i < coordN; i++) {
            if (Geom3d.isSame(x, y, z, coordX[i], coordY[i], coordZ[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The same search, with strict passed to the Geom3d.isSame overload that takes it.
     */
    public final int hasSamePoint(double x, double y, double z, boolean strict) {
        int i;
        for (i = 0; i < coordN; i++) {
            if (Geom3d.isSame(x, y, z, coordX[i], coordY[i], coordZ[i], strict)) {
                return i;
            }
        }

        return -1;
    }

    public boolean isClosed() {
        // 闭合多边形至少需要3个点即可
        // 第1个点重复在后面构成3
        if (coordN < 4) {
            return false;
        }
        // All three coordinates of the first and last points are compared.
        if (Geom3d.isSame(coordX[0], coordY[0], coordZ[0], coordX[coordN - 1], coordY[coordN - 1], coordZ[coordN - 1])) {
            return true;
        }
        return false;
    }

    public final void remove(int index) {
        if ((index < 0) || (coordN <= index)) {
            ErrorLog.println("Polyline3i::remove index=" + index);
            return;
        }

        // 将后面的点向前移动
        int m1 = index;
        int m2 = index + 1;
        // The tail is shifted left over index and the count shrinks; the old last slot keeps its
        // stale values as spare capacity.
        while (m2 < coordN) {
            coordX[m1] = coordX[m2];
            coordY[m1] = coordY[m2];
            coordZ[m1] = coordZ[m2];
            coordW[m1] = coordW[m2];
            m1++;
            m2++;
        }
        coordN--;
    }

    /**
     * 删除所有重复的点，返回删除点后的数量，坐标一致，原点不一致的点为正常点
     */
    public int removeSamePoint() {
        if (coordN < 2) {
            return coordN;
        }

        // 删除所有重复的点
        int n1 = 0;
        int n2 = 1;
        // A point is merged into its predecessor only when X, Y and Z each differ by less than
        // 0.00001 and w is equal, so coincident points with different w both survive; stepping
        // back after a removal lets a run of three equal points collapse to one.
        while (n2 < coordN) {
            if ((Math.abs(coordX[n1] - coordX[n2]) < 0.00001)
                    && (Math.abs(coordY[n1] - coordY[n2]) < 0.00001)
                    && (Math.abs(coordZ[n1] - coordZ[n2]) < 0.00001)
                    && (coordW[n1] == coordW[n2])) {
                // 后续的点向前移动1
                int m1 = n2;
                int m2 = n2 + 1;
                while (m2 < coordN) {
                    coordX[m1] = coordX[m2];
                    coordY[m1] = coordY[m2];
                    coordZ[m1] = coordZ[m2];
                    coordW[m1] = coordW[m2];
                    m1++;
                    m2++;
                }
                coordN--;
                n1--; // 从上一个点的位置开始
                n2--;
            }
            n1++;
            n2++;
        }
        return coordN;
    }

    public final void roundDecimalPlace(double unit) {
        // With unit 0.5, an x of 1.3 becomes 1.5; a Z at or below -999.0 keeps its marker value
        // instead of being rounded.
        for (int i = 0; i < coordN; i++) {
            coordX[i] = Math.round(coordX[i] / unit) * unit;
            coordY[i] = Math.round(coordY[i] / unit) * unit;
            if (coordZ[i] > -999.0) {
                coordZ[i] = Math.round(coordZ[i] / unit) * unit;
            }
        }
    }

    /**
     * Skips marker elevations just as roundDecimalPlace does, with the rounding rule taken from
     * Geom2d and Geom3d.
     */
    public final void roundMapPlace() {
        for (int i = 0; i < coordN; i++) {
            coordX[i] = Geom2d.roundMapPlace(coordX[i]);
            coordY[i] = Geom2d.roundMapPlace(coordY[i]);
            if (coordZ[i] > -999.0) {
                coordZ[i] = Geom3d.roundMapPlace(coordZ[i]);
            }
        }
    }

    public final void setXYZ(int i, double x, double y, double z) {
        if ((i < 0) || (coordN <= i)) {
            ErrorLog.println("Polyline3i::setXYZ index=" + i);
            return;
        }
        coordX[i] = x;
        coordY[i] = y;
        coordZ[i] = z;
    }

    /**
     * Every stored point gets z, replacing any -999.0 markers unless z is itself such a value.
     */
    public final void setZ(double z) {
        int i;
        for (i = 0; i < coordN; i++) {
            coordZ[i] = z;
        }
    }

    public final void setZ(int i, double z) {
        if ((i < 0) || (coordN <= i)) {
            ErrorLog.println("Polyline3i::setZ index=" + i);
            return;
        }
        coordZ[i] = z;
    }

    public final void setW(int i, int w) {
        if ((i < 0) || (coordN <= i)) {
            ErrorLog.println("Polyline3i::setW index=" + i);
            return;
        }
        coordW[i] = w;
    }

    public Polyline2d createPolyline2d() {
        // Passes coordN with the backing arrays, which can be longer than coordN.
        return new Polyline2d(coordN, coordX, coordY);
    }

    public Polyline3d createPolyline3d() {
        return new Polyline3d(coordN, coordX, coordY, coordZ);
    }

    /**
     * 对折线进行平面近似 @return Geom2d.approximate的结果
     */
    public int approximate2D(double range, boolean fixed_in[], boolean compactFlag, Point3i startPoint) {
        // Returns 0 without change when range is not positive or there are fewer than three
        // points.
        if (range <= 0.0) {
            ErrorLog.println("Polyline3i::approximate2D distance=" + range);
            return 0;
        }

        // 小于3不予处理
        if (coordN < 3) {
            return 0;
        }

        // 未指定时，首尾以外的点设为true
        boolean fixed[] = fixed_in;
        if (fixed == null) {
            fixed = new boolean[coordN];
            for (int i = 1; i < coordN - 1; i++) {
                fixed[i] = true;
            }
        }

        // 被删除的点为true
        boolean dimming[] = new boolean[coordN];
        // A total of 0 returns at once, leaving startPoint and the arrays untouched.
        int total = Geom2d.approximate(coordN, coordX, coordY, fixed, dimming, range);
        if (total == 0) {
            return 0;
        }

        // startPoint receives the coordinates and w of the lowest-index point marked in dimming.
        if (startPoint != null) {
            // 取出第一个被删除的点
            for (int i = 0; i < coordN; i++) {
                if (dimming[i]) {
                    // 记录坐标
                    startPoint.x = coordX[i];
                    startPoint.y = coordY[i];
                    startPoint.z = coordZ[i];
                    startPoint.setValue(coordW[i]);
                    break;
                }
            }
        }

        // 不压缩时仅返回结果
        if (!compactFlag) {
            return total;
        }
        // In-place compaction that keeps order: with five points and dimming at 1 and 3, points 0,
        // 2 and 4 move to slots 0 to 2 and coordN becomes 3; the returned total is the value from
        // Geom2d.approximate.
        int n = 0;
        for (int i = 0; i < coordN; i++) {
            if (!dimming[i]) {
                coordX[n] = coordX[i];
                coordY[n] = coordY[i];
                coordZ[n] = coordZ[i];
                coordW[n] = coordW[i];
                n++;
            }
        }
        coordN = n;
        return total;
    }

    /**
     * 点间中点插入 @return 添加是否成功
     */
    public final boolean insertMiddlePoint(int i) {
        // A following point must exist, so valid i runs from 0 to coordN - 2.
        if ((i < 0) || (coordN - 1 <= i)) {
            ErrorLog.println("Polyline3d::insertMiddlePoint index=" + i);
            return false;
        }
        double x2 = coordX[i + 1] - coordX[i];
        double y2 = coordY[i + 1] - coordY[i];
        double z2 = coordZ[i + 1] - coordZ[i];
        // Identical neighbours give no new point, so false is returned and nothing is inserted.
        if ((x2 == 0.0) && (y2 == 0.0) && (z2 == 0.0)) {
            return false;
        }
        // The midpoint of (0,0,0) and (2,4,6) is (1,2,3), inserted at i + 1 with w copied from
        // point i.
        return add(i + 1, coordX[i] + (x2 / 2.0), coordY[i] + (y2 / 2.0), coordZ[i] + (z2 / 2.0), coordW[i]);
    }

    /**
     * Returns a new Point3d holding point 0, or null when there are no points.
     */
    public Point3d getFirstPoint() {
        if (coordN <= 0) {
            return null;
        }
        return new Point3d(coordX[0], coordY[0], coordZ[0]);
    }

}
