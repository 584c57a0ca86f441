/*
 * Picks three points from a closed 3D ring of coordinates and builds a Plane3d through them. A
 * ring of exactly four entries, which is a closed triangle, uses its first three points. Longer
 * rings go through createPlane3dFromThreePoint_index, which first checks that the ring is closed.
 * It then takes the two points farthest apart, and adds the remaining point whose circumscribed
 * circle with those two has the smallest positive radius.
 */
package ixdefen.geometry;

import ixdefen.util.ErrorLog;

/**
 * {@link Plane3d}関連のユーティリティ
 */
public class Plane3dUtil {

    /**
     * 3次元座標点列から3点を取り出して平面の式を作成する
     * <br>
     * @param coordN : 座標点の数
     * @param xx : 座標点列の座標値配列
     * @param yy : 座標点列の座標値配列
     * @param zz : 座標点列の座標値配列
     * @return 座標列のうち3点から作成された平面.座標列が4点の場合は、先頭の
     * 3点を用いて平面を作成して返す。
     */
    public static Plane3d createPlane3dFromThreePoint(int coordN, double[] xx, 
            double[] yy, double[] zz) {
        //coordN
        if (coordN < 4) {
            // Fewer than four entries cannot be a closed ring with three distinct points.
            ErrorLog.println("Plane3dUtil;;createPlane3dFromThreePoint coordN = " + coordN);
            return null;
        }
        
        //3点で作成する平面のindexを得る
        int[] indices;
        // With four entries the closure check is skipped, and indices 0, 1 and 2 are taken as the
        // triangle.
        if (coordN == 4) {
            //4点の場合は 0-1-2が3点となる
            indices = new int[3];
            indices[0] = 0;
            indices[1] = 1;
            indices[2] = 2;
        }
        else {
            // null from the index search, whether from an open ring or no usable third point,
            // propagates as a null plane.
            indices = createPlane3dFromThreePoint_index(coordN, xx, yy, zz);
            if (indices == null) {
                ErrorLog.println("Plane3dUtil;;createPlane3dFromThreePoint indices is null");
                return null;
            }
        }

        //3点で平面を作成する
        Plane3d plane3d = new Plane3d(xx[indices[0]], yy[indices[0]], zz[indices[0]],
                xx[indices[1]], yy[indices[1]], zz[indices[1]],
                xx[indices[2]], yy[indices[2]], zz[indices[2]]);
        return plane3d;
    }

    /**
     * 3次元座標点列から3点indexを取得する
     * <br>
     * @param coordN : 座標点の数
     * @param xx : 座標点列の座標値配列
     * @param yy : 座標点列の座標値配列
     * @param zz : 座標点列の座標値配列
     * @return 平面を作成する3点のindex
     */
    public static int[] createPlane3dFromThreePoint_index(int coordN, double[] xx, 
            double[] yy, double[] zz) {
        //coordN
        if (coordN <= 3) {
            ErrorLog.println("Plane3dUtil;;createPlane3dFromThreePoint_index coordN = " + coordN);
            return null;
        }
        
        //座標列が閉じた状態になっていることを確認する。
        if (! Geom3d.isSame(xx[0], yy[0], zz[0], xx[coordN-1], yy[coordN-1], zz[coordN-1])) {
            ErrorLog.println("Plane3dUtil;;createPlane3dFromThreePoint_index not closed");
            return null;
        }

        //平面作成のために最も離れた2点を座標列より取得する
        int index1st = -1, index2nd = -1;
        //距離判定のために最大距離を極小値で初期化
        double length = Double.NEGATIVE_INFINITY;
        
        //閉じた点列のため最後の点は無視
        for (int ii0 = 0; ii0 < coordN-2; ii0++) {
            // The pairs are compared by squared distance, and the strict > keeps the first pair
            // found on ties. Take the square ring (0,0),(1,0),(1,1),(0,1),(0,0) with coordN = 5:
            // pair 0-2 (squared distance 2) is found before pair 1-3 and is kept.
            for (int ii1 = ii0+1; ii1 < coordN-1; ii1++) {
                double dx, dy, dz;

                dx = xx[ii1] - xx[ii0];
                dy = yy[ii1] - yy[ii0];
                dz = zz[ii1] - zz[ii0];
                
                //比較のため平方根は省略
                double lenTmp = dx*dx + dy*dy + dz*dz;
                
                if (lenTmp > length) {
                    index1st = ii0;
                    index2nd = ii1;
                    length = lenTmp;
                }
            }
        }

        int thirdIndex0 = -1;
        // The search starts at Double.MAX_VALUE, so the first candidate with a positive radius is
        // always taken.
        length = Double.MAX_VALUE;

        //とった2点以外のすべての点について、2点とその点を通る外接円の半径が
        //最小となる点を第3点として取得する。
        for (int ii=0; ii<coordN-1; ii++) {
            if (ii == index1st || ii == index2nd) {
                continue;
            }
            
            //create circumscribed circle's radius from point A, B, C
            double radius = Geom3d.getRadiusCircumscribedCircle(
                    xx[index1st], yy[index1st], zz[index1st],
                    xx[index2nd], yy[index2nd], zz[index2nd],
                    xx[ii], yy[ii], zz[ii]);

            // Candidates whose radius from getRadiusCircumscribedCircle is zero or negative never
            // become the third point.
            if (radius <= 0.0) {
                continue;
            }

            // Strict < keeps the earlier point on ties. In the square example, index 1 and index 3
            // both give radius √2/2, so index 1 is chosen and the result is {0, 2, 1}.
            if (radius < length) {
                length = radius;
                thirdIndex0 = ii;
            }
        }

		// This is reached when every remaining point was skipped, so no plane can be formed.
		if (thirdIndex0 < 0) {
			ErrorLog.println("Plane3dUtil;;createPlane3dFromThreePoint_index third point not found");
			return null;
		}

		int[] indices = new int[3];
		indices[0] = index1st;
		indices[1] = index2nd;
		indices[2] = thirdIndex0;
		return indices;
    }
}
