/*
 * Holds a polyline whose points vary in X and Z but share one Y value, so it lies in a plane of
 * constant Y. The constructor copies the first n entries of the given arrays, and clone
 * deep-copies them, so removeSamePoint and the rounding methods change only the instance they are
 * called on. Area and length are measured in the X-Z plane. createPolyline3d repeats the shared Y
 * for each point to build a Polyline3d.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

public class Polyline3Cs implements Cloneable {
    private int coordN; // 点的数量
    private double coordX[]; // X的坐标
    private double coordY; // 共享的y坐标
    private double coordZ[]; // Z的坐标

    /**
     * A non-positive n is logged and leaves size 0 with both arrays null; otherwise x and z must
     * hold at least n entries, since exactly the first n are copied.
     */
    public Polyline3Cs(int n, double x[], double y, double z[]) {
        if (n <= 0) {
            ErrorLog.println("Polyline3Cs::Polyline3Cs n=" + n);
            coordN = 0;
            return;
        }
        coordN = n;
        coordX = new double[coordN];
        coordY = y;
        coordZ = new double[coordN];
        for (int i = 0; i < coordN; i++) {
            coordX[i] = x[i];
            coordZ[i] = z[i];
        }
    }

    public Object clone() {
        try {
            Polyline3Cs dest = (Polyline3Cs) super.clone();
            dest.coordN = coordN; // 点的数量
            if (coordN > 0) {
                dest.coordX = new double[coordN]; // X的坐标
                dest.coordY = coordY; // 共享的y坐标
                dest.coordZ = new double[coordN]; // Z的坐标
                System.arraycopy(coordX, 0, dest.coordX, 0, coordN);
                System.arraycopy(coordZ, 0, dest.coordZ, 0, coordN);
            } else {
                dest.coordX = null; // X的坐标
                dest.coordY = 0.0; // 共享的y坐标
                dest.coordZ = null; // Z的坐标
            }
            return dest;
        } catch (CloneNotSupportedException e) {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    public final int size() {
        return coordN;
    }

    public final double[] getX() {
        return coordX;
    }

    public final double getY() {
        return coordY;
    }

    public final double[] getZ() {
        return coordZ;
    }

    /**
     * X and Z are handed to Geom2d.getArea as its two axes, so Y plays no part.
     */
    public final double getArea() {
        return Geom2d.getArea(coordN, coordX, coordZ);
    }

    /**
     * 如果高程应该相同则返回平面长度
     */
    public double getLength2D() {
        double length = 0.0;
        int n1 = 0;
        int n2 = 1;
        // Sums the X-Z distance of each consecutive pair; fewer than two points give 0.0, and a
        // single step from (0,0) to (3,4) adds 5.0.
        while (n2 < coordN) {
            double offsetX = coordX[n1] - coordX[n2];
            double offsetZ = coordZ[n1] - coordZ[n2];
            length += Math.sqrt((offsetX * offsetX) + (offsetZ * offsetZ));
            n1++;
            n2++;
        }
        return length;
    }

    public boolean isClosed() {
        // 闭合多边形至少需要3个点即可
        // 第1点重复在末尾构成3.
        if (coordN < 4) {
            return false;
        }
        // Both endpoints are compared at the shared Y, so only X and Z can differ.
        if (Geom3d.isSame(coordX[0], coordY, coordZ[0], coordX[coordN - 1],
                coordY, coordZ[coordN - 1])) {
            return true;
        }
        return false;
    }

    /**
     * 删除所有重复的点，返回删除点后的数量
     */
    public int removeSamePoint() {
        if (coordN < 2) {
            return coordN;
        }

        // 删除所有重复的点
        int n1 = 0;
        int n2 = 1;
        // Only consecutive points within 0.00001 on both X and Z are merged, by shifting the tail
        // left; stepping n1 and n2 back rechecks the same pair, so (0,0),(0,0),(0,0),(1,1) becomes
        // (0,0),(1,1); array lengths stay, only coordN shrinks.
        while (n2 < coordN) {
            if ((Math.abs(coordX[n1] - coordX[n2]) < 0.00001)
                && (Math.abs(coordZ[n1] - coordZ[n2]) < 0.00001)) {
                // 后续的点向前移动1
                int m1 = n2;
                int m2 = n2 + 1;
                while (m2 < coordN) {
                    coordX[m1] = coordX[m2];
                    coordZ[m1] = coordZ[m2];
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
        // With unit 0.01, 1.2345 becomes about 1.23; the shared Y is rounded even when there are
        // no points.
        coordY = Math.round(coordY / unit) * unit;
        for (int i = 0; i < coordN; i++) {
            coordX[i] = Math.round(coordX[i] / unit) * unit;
            coordZ[i] = Math.round(coordZ[i] / unit) * unit;
        }
    }

    public final void roundMapPlace() {
        coordY = Geom2d.roundMapPlace(coordY);
        for (int i = 0; i < coordN; i++) {
            coordX[i] = Geom2d.roundMapPlace(coordX[i]);
            coordZ[i] = Geom3d.roundMapPlace(coordZ[i]);
        }
    }

    public Polyline3d createPolyline3d() {
        // Gives Polyline3d three parallel arrays of length coordN.
        double y[] = new double[coordN];
        for (int i = 0; i < coordN; i++) {
            y[i] = coordY;
        }
        return new Polyline3d(coordN, coordX, y, coordZ);
    }

    public Polyline3d createPolyline3dZ(double z) {
        double z2[] = new double[coordN];
        for (int i = 0; i < coordN; i++) {
            z2[i] = z;
        }
        return new Polyline3d(coordN, coordX, coordZ, z2);
    }

}
