/*
 * Fits a circle to a set of 3D points by the algebraic least-squares method, using only x and y
 * for the fit. The public method shifts all points so that their mean sits at the origin, passes
 * the shifted copy to the private solver, and shifts the returned centre back by the same mean.
 * The solver builds 3x3 normal equations for x²+y² = a + b·x + c·y and inverts the matrix by
 * Gauss-Jordan elimination. It then turns a, b and c into the centre (b/2, c/2) and a radius. The
 * z of the result is the mean z of the input, and each detected failure is logged and returned as
 * null.
 */
package jp.co.welratro.algorithm;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * @class  CircleCenter0
 * @brief  点群に最小二乗法で円をフィットし、円の中心座標と半径を概算
 */
public class CircleCenter0 {

    /**
     * 次元数
     */
    private static final int DIMENSION_3 = 3;


    /**
     * 点群を平均位置へ平行移動してから、最小二乗法によって円の中心座標と半径を算出する
     * (x, y, z は中心座標、w は半径)
     */
    public static Point4d calculateCircleCenter0(Point3d[] point3d0) {
        // A null array or fewer than three points is logged and answered with null rather than an
        // exception; a null element inside the array is not checked and throws
        // NullPointerException in the summing loop.
        if (point3d0 == null) {
            ErrorLog.println("CircleCenter0Test::calculateCircleCenter0 point3d0 is null");
            return null;
        }
        if (point3d0.length < 3) {
            ErrorLog.println("CircleCenter0Test::calculateCircleCenter0 point3d0.length = " + point3d0.length);
            return null;
        }
        double totalX = 0.0;
        double totalY = 0.0;
        double totalZ = 0.0;
        for (int index = 0; index < point3d0.length; index++) {
            totalX += point3d0[index].x;
            totalY += point3d0[index].y;
            totalZ += point3d0[index].z;
        }
        // Moving the mean to the origin keeps the sums of x², x·y and r²·x small and makes the
        // off-diagonal sums Σx and Σy nearly zero, which helps the unpivoted elimination in the
        // solver.
        double averageX             = totalX / (double)point3d0.length;// 平均値
        double averageY             = totalY / (double)point3d0.length;// 平均値
        double averageZ             = totalZ / (double)point3d0.length;// 平均値
        Point3d point3d0Center[]    = new Point3d[point3d0.length];
        for (int index = 0; index < point3d0.length; index++) {
            point3d0Center[index] = new Point3d(
                point3d0[index].x - averageX,
                point3d0[index].y - averageY,
                point3d0[index].z - averageZ);
        }
        // The solver sees only centred points, so its centre is relative to the mean, and its z is
        // the mean of the centred z values, close to zero.
        Point4d point4d0 = calculateCircleCenter1(point3d0Center);
        if (point4d0 == null) {
            ErrorLog.println("CircleCenter0Test::calculateCircleCenter point4d1 is null");
            return null;
        }

        // Adding the mean back restores input coordinates; a translation does not change the
        // radius, so w is passed through unchanged.
        return new Point4d(
            point4d0.x + averageX, 
            point4d0.y + averageY, 
            point4d0.z + averageZ,
            point4d0.w);
    }


    /**
     * 最小二乗法によって円の中心座標 (x, y)、z の平均値、半径を算出する
     */
    private static Point4d calculateCircleCenter1(Point3d[] point3d0) {
        int pointListNum = point3d0.length;
        Point2d centerListPoint = new Point2d();
        double dSquaredRadius0[] = new double[1];
        // Repeats the three-point check because this method works on whatever array it is given;
        // three is the number of unknowns a, b, c.
        if (pointListNum < DIMENSION_3) {
            ErrorLog.println("CircleCenter0Test::calculateCircleCenter1 pointListNum = " + pointListNum);
            return null;
        }
        double xxMatrix[][] = new double[DIMENSION_3 ][];
        for (int index = 0; index < DIMENSION_3; index++) {
            xxMatrix[index] = new double[DIMENSION_3];
        }
        double vecXYR[] = new double[DIMENSION_3];
        for (int index = 0; index < DIMENSION_3; index++) {
            for (int index00 = 0; index00 < DIMENSION_3; index00++) {
                xxMatrix[index][index00] = 0.0;
            }
            vecXYR[index] = 0.0;
        }
        // Accumulates the upper triangle of the symmetric normal matrix and the right-hand side
        // for x²+y² = a + b·x + c·y, with index 0 for a, 1 for b and 2 for c. Example: (1,0),
        // (0,1), (-1,0), (0,-1) give diagonal 4, 2, 2, zero off-diagonals and right-hand side (4,
        // 0, 0).
        for (int index = 0; index < pointListNum; ++index) {
            double dLocalX = point3d0[index].x;
            double dLocalY = point3d0[index].y;
            xxMatrix[0][0] += 1.0;
            xxMatrix[0][1] += dLocalX;
            xxMatrix[0][2] += dLocalY;
            xxMatrix[1][1] += dLocalX * dLocalX;
            xxMatrix[1][2] += dLocalX * dLocalY;
            xxMatrix[2][2] += dLocalY * dLocalY;
            double localA  = dLocalX * dLocalX + dLocalY * dLocalY;
            vecXYR[0] += localA;
            vecXYR[1] += localA * dLocalX;
            vecXYR[2] += localA * dLocalY;
        }
        // Mirrors the upper triangle so that elimination can work on the full matrix.
        xxMatrix[1][0] = xxMatrix[0][1];
        xxMatrix[2][0] = xxMatrix[0][2];
        xxMatrix[2][1] = xxMatrix[1][2];
        // 逆行列の計算
        double xxInverse[][] = new double[DIMENSION_3 + 1][];
        for (int index = 0; index < DIMENSION_3; index++) {
            xxInverse[index] = new double[DIMENSION_3];
        }
        // Starts as the identity; because every row operation is applied to it as well, it ends as
        // the inverse of xxMatrix.
        for (int index00 = 0; index00 < DIMENSION_3; index00++) {
            for (int index01 = 0; index01 < DIMENSION_3; index01++) {
                xxInverse[index00][index01] = 0.0;
                if (index00 == index01) {
                    xxInverse[index00][index01] = 1.0;
                }
            }
        }
        // 掃き出し法
        for (int index00 = 0; index00 < DIMENSION_3; index00++) {
            // There is no pivot search: a zero diagonal, as when all points lie on one line, gives
            // Infinity or NaN instead of an exception, and those values flow into the result.
            double dLocal0 = 1.0 / xxMatrix[index00][index00];
            for (int index01 = 0; index01 < DIMENSION_3; index01++) {
                xxMatrix[index00][index01] = xxMatrix[index00][index01] * dLocal0;
                xxInverse[index00][index01] = xxInverse[index00][index01] * dLocal0;
            }
            // Clears column index00 from every other row, so after the last pass xxMatrix is the
            // identity.
            for (int index01 = 0; index01 < DIMENSION_3; index01++) {
                if (index00 != index01) {
                    double dLocal1 = xxMatrix[index01][index00];
                    for (int index02 = 0; index02 < DIMENSION_3; index02++) {
                        xxMatrix[index01][index02] = xxMatrix[index01][index02] - xxMatrix[index00][index02] * dLocal1;
                        xxInverse[index01][index02] = xxInverse[index01][index02] - xxInverse[index00][index02] * dLocal1;
                    }
                }
            }
        }
        // 中心の位置を求める
        double dUnknown00 = 0.0;
        double dUnknown01 = 0.0;
        double dUnknown02 = 0.0;
        // Multiplies the inverse by the right-hand side to get a, b, c; in the example a = 4/4 = 1
        // and b = c = 0.
        for (int index00 = 0; index00 < DIMENSION_3; index00++) {
            dUnknown00 += xxInverse[0][index00] * vecXYR[index00];
            dUnknown01 += xxInverse[1][index00] * vecXYR[index00];
            dUnknown02 += xxInverse[2][index00] * vecXYR[index00];
        }
        // Completing the square gives (x-b/2)²+(y-c/2)² = a + (b²+c²)/4, so this is the squared
        // radius. In the example it is 1 + 0 = 1, giving radius 1 and centre (0,0); a negative
        // value makes sqrt return NaN.
        dUnknown00 = dUnknown00 + (dUnknown01 * dUnknown01 + dUnknown02 * dUnknown02) / 4.0;
        dSquaredRadius0[0] = Math.sqrt(dUnknown00);// 半径
        // z takes no part in the fit, and the result uses the plain mean of z.
        double dSumZ = 0.0;
        for (int index = 0; index < point3d0.length; index++) {
            dSumZ += point3d0[index].z;
        }
        double dZaverage = dSumZ / point3d0.length;
        centerListPoint.x = dUnknown01 / 2.0;
        centerListPoint.y = dUnknown02 / 2.0;
        return new Point4d(dUnknown01 / 2.0, dUnknown02 / 2.0, dZaverage, dSquaredRadius0[0]);
    }


}
