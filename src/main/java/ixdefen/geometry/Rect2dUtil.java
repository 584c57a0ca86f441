/*
 * Static helpers for rectangles in the XY plane. They convert a list to a Rect2d array, compute
 * the offsets for shifting a rectangle grid in equal sub-steps, and find the grid cell that
 * contains a point.
 */
package ixdefen.geometry;

import java.util.ArrayList;

import ixdefen.util.ErrorLog;

/**
 * XY平面における矩形計算クラス。
 */
public class Rect2dUtil {

    public static Rect2d[] systemArraycopy(ArrayList arrayListRect2d) {
        // An empty list yields null. Every element must be a Rect2d, or System.arraycopy throws
        // ArrayStoreException.
        if (arrayListRect2d.isEmpty()) {return null;}
        Object[] objectArray = arrayListRect2d.toArray();
        Rect2d[] rect2d = new Rect2d[objectArray.length];
        System.arraycopy(objectArray, 0, rect2d, 0, objectArray.length);
        return rect2d;
    }

    /**
     * 数を指定して矩形全体をXY方向にシフトした場合のシフト量を算出する。
     * @param spanX ｘ方向間隔
     * @param spanY ｙ方向間隔
     * @param numberOfShift 矩形1辺に対するシフト回数。1の場合は分割しないこととする。
     * @return シフト量（numberOfShift * numberOfShift × 配列[2]）
     */
    public static double[][] calculateShiftValue(double spanX, double spanY, int numberOfShift) {
        // A count below 1 is logged and answered with null. A count of 1 yields the single offset
        // {0,0}.
        if (numberOfShift < 1) {
            ErrorLog.println("Rect2dUtil::calculateShiftValue numberOfShift = " + numberOfShift);
            return null;
        }
        double[][] shiftValue = new double[numberOfShift * numberOfShift][];
        for (int i = 0; i < shiftValue.length; i++) {
            shiftValue[i] = new double[2];
        }
        final double SHIFT_X = spanX / numberOfShift;
        final double SHIFT_Y = spanY / numberOfShift;
        int arrayIndex = 0;
        // The X index is the outer loop. Example: spanX=10, spanY=6, numberOfShift=2 gives {0,0},
        // {0,3}, {5,0}, {5,3}.
        for (int ix = 0; ix < numberOfShift; ix++) {
            for (int iy = 0; iy < numberOfShift; iy++) {
                shiftValue[arrayIndex][0] = SHIFT_X * ix;
                shiftValue[arrayIndex][1] = SHIFT_Y * iy;
                arrayIndex++;
            }
        }
        return shiftValue;
    }

    /**
     * Returns the spanX by spanY cell of the grid anchored at (offsetX, offsetY) that holds the
     * target point.
     */
    public static Rect2d createRect2dSurround(double offsetX, double offsetY, double spanX, double spanY, double targetX, double targetY) {
        final double X = targetX - offsetX;
        final double Y = targetY - offsetY;
        final double INSIDE_X = X / spanX;
        final double INSIDE_Y = Y / spanY;
        int indexX = (int)INSIDE_X;
        int indexY = (int)INSIDE_Y;
        // The int cast truncates toward zero, so negative offsets step down one cell. Example:
        // offset 0, span 10, target -3 gives index -1 and cell [-10, 0]. Exactly -10 also
        // decrements, giving [-20, -10], while +10 gives [10, 20].
        if (X < 0.0) {indexX--;}
        if (Y < 0.0) {indexY--;}
        final double X0 = offsetX + spanX * indexX;
        final double Y0 = offsetY + spanY * indexY;
        final double X1 = X0 + spanX;
        final double Y1 = Y0 + spanY;
        return new Rect2d(X0, Y0, X1, Y1);
    }

}
