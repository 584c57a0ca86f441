package ixdefen.geometry;

import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

/**
 * 平面の作成と平面から点への距離に関する処理
 */
public class Plane3d {

    /**
     * 平面の方程式の係数
     */
    private double parameterA;
    /**
     * After a nondegenerate constructor call, (A,B,C) has unit length, so A·x+B·y+C·z+D is the
     * signed distance to the plane.
     */
    private double parameterB;
    private double parameterC;
    private double parameterD;
    
    /**
     * コンストラクタ
     * <br>
     * @param A : 平面の方程式の係数
     * @param B : 平面の方程式の係数
     * @param C : 平面の方程式の係数
     * @param D : 平面の方程式の係数
     */
    public Plane3d(double A, double B, double C, double D) {
        parameterA = A;
        parameterB = B;
        parameterC = C;
        parameterD = D;

        //平面の方程式の係数はベクトルの向き成分を正規化する
        double length = Math.sqrt(A*A + B*B + C*C);
        // D is divided by the same length, so the plane itself is unchanged. Example: (0,0,2,-4)
        // becomes (0,0,1,-2), still z = 2. With length 0 the coefficients stay as given.
        if (length > 0.0) {
            parameterA = parameterA / length;
            parameterB = parameterB / length;
            parameterD = parameterD / length;
            parameterC = parameterC / length;
        }
        else {
            //長さが0
            ErrorLog.println("Plane3d::Plane3d length = " + length);
        }
        
        //係数がすべて0
        if (A==0.0 && B==0.0 && C==0.0) {
            ErrorLog.println("Plane3d::Plane3d paramter A B C zero");
        }
    }

    /**
     * 標高zの水平面を作成するコンストラクタ
     * <br>
     * @param z : 平面の標高
     */
    public Plane3d(double z) {
        // Example: z = 5 gives 0x+0y+1z-5 = 0.
        parameterA = 0.0;
        parameterB = 0.0;
        parameterC = 1.0;
        parameterD = -z;
    }

    /**
     * 3点から平面の係数を取得する
     * <br>
     * @param x0 : 座標点１
     * @param y0 : 座標点１
     * @param z0 : 座標点１
     * @param x1 : 座標点２
     * @param y1 : 座標点２
     * @param z1 : 座標点２
     * @param x2 : 座標点３
     * @param y2 : 座標点３
     * @param z2 : 座標点３
     */
    public Plane3d(double x0, double y0, double z0,
            double x1, double y1, double z1,
            double x2, double y2, double z2) {
        //座標点２から座標点１へのベクトル
        double uX = x0 - x1;
        double uY = y0 - y1;
        double uZ = z0 - z1;

        //座標点２から座標点３へのベクトル
        double vX = x2 - x1;
        double vY = y2 - y1;
        double vZ = z2 - z1;

        //法線ベクトル v×u
        parameterA = vY*uZ - uY*vZ;
        parameterB = vZ*uX - uZ*vX;
        parameterC = vX*uY - uX*vY;
        // D is chosen so that the second point (x1,y1,z1) satisfies the equation.
        parameterD = -(parameterA*x1 + parameterB*y1 + parameterC*z1);

        //3点が同一線上にある場合は係数がすべて0になる。
        double length = Math.sqrt(parameterA * parameterA + parameterB * parameterB + parameterC * parameterC);

        if (length > 0.0) {
            parameterA = parameterA / length;
            parameterB = parameterB / length;
            parameterD = parameterD / length;
            parameterC = parameterC / length;
        }
        else {
            //長さが0
            ErrorLog.println("Plane3d::Plane3d length = " + length);
        }

        if (parameterA == 0.0 && parameterB == 0.0 && parameterC == 0.0) {
            ErrorLog.println("Geom3d::getPlaneParameter three parameter is zero");
        }
    }
    
    /**
     * 平面の方程式の係数Aを取得
     * <br>
     * @return 平面の方程式の係数Aを取得
     */
    public final double getParemeterA() {
        return parameterA;
    }
    /**
     * 平面の方程式の係数Bを取得
     * <br>
     * @return 平面の方程式の係数Bを取得
     */
    public final double getParemeterB() {
        return parameterB;
    }
    /**
     * 平面の方程式の係数Cを取得
     * <br>
     * @return 平面の方程式の係数Cを取得
     */
    public final double getParemeterC() {
        return parameterC;
    }
    /**
     * 平面の方程式の係数Dを取得
     * <br>
     * @return 平面の方程式の係数Dを取得
     */
    public final double getParemeterD() {
        return parameterD;
    }
    
    /**
     * 平面の方程式の係数Dの符号反転値を取得
     * <br>
     * @return 平面の方程式の係数Dの負の値を取得
     */
    public final double getParemeterD_invert() {
        return -parameterD;
    }

    /**
     * 平面の方程式と座標点から、平面からのその座標点の最小距離を計算する。
     * <br>
     * @param x : 平面から距離を求める点のx
     * @param y : 平面から距離を求める点のy
     * @param z : 平面から距離を求める点のz
     * @return 平面から座標点への最短距離
     */
    public double getDistanceFromPlane(double x, double y, double z) {
        //平面と座標点の最短距離の式
        double position = Math.abs
            (parameterA * x + parameterB * y + parameterC *	z + parameterD);
        
        //分母
        double denominator = Math.sqrt
	        (parameterA * parameterA + parameterB * parameterB + parameterC * parameterC);
        
        //分母が0は起きないはず
        if (denominator <= 0.0) {
            // This is reached only when A, B and C are all zero. Returning 0 makes isOnPlace true
            // and makes createFootPoint return the input point unchanged for such a plane.
            ErrorLog.println("Plane3d::getDistanceFromPlane denominator = " + denominator);
            //分母が0になったら0返しておく
            return 0.0;
        }
        return position / denominator;
    }

    /**
     * 平面の方程式と座標点から、その座標点が平面上に存在するかを判定する。
     * <br>
     * @param x
     * @param y
     * @param z
     * @return 許容誤差を定めて平面上に存在するかを判定する。
     */
    public boolean isOnPlace(double x, double y, double z) {
        //許容誤差を定めて平面上に存在するかを判定する。
        if (getDistanceFromPlane(x, y, z) < 0.00001) {
            // The test is strictly less than 0.00001, in coordinate units, and createFootPoint
            // uses the same tolerance.
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * 座標点から平面に下ろした垂線の足を作成する。
     * 法線の正負両方向に距離分移動した点のうち、平面上に存在する方を返す。
     * <br>
     * @param x : 垂線を下ろす点のx
     * @param y : 垂線を下ろす点のy
     * @param z : 垂線を下ろす点のz
     * @return 平面に投影された座標点。求められない場合はnull
     */
    public Point3d createFootPoint(double x, double y, double z) {
        //距離
        double length = getDistanceFromPlane(x, y, z);

        //指定点(x, y, z)が平面上に存在するか
        if (length < 0.00001) {
            //平面上に存在するので同一点を返す
            return new Point3d(x, y, z);
        }
        else {
            //平面上に存在しない
            double footX, footY, footZ;
            double vectorX, vectorY, vectorZ;

            //平面の法線の係数をコピー
            vectorX = parameterA;
            vectorY = parameterB;
            vectorZ = parameterC;

            //プラス方向に平面上の点を探す
            footX = x + length * vectorX;
            footY = y + length * vectorY;
            footZ = z + length * vectorZ;
            if (isOnPlace(footX, footY, footZ)) {
                return new Point3d(footX, footY, footZ);
            }

            //マイナス方向に平面上の点を探す
            footX = x - length * vectorX;
            footY = y - length * vectorY;
            footZ = z - length * vectorZ;
            if (isOnPlace(footX, footY, footZ)) {
                return new Point3d(footX, footY, footZ);
            }
        }

        //どちらの方向にも平面上の点が見つからない
        ErrorLog.println("Plane3d::createFootPoint fail");
        // Null is returned only when neither step lands within tolerance.
        return null;
    }

    /**
     * 座標点列から平面上に垂線を下ろしてその足の点列を取得する
     * <br>
     * @param coordN : 垂線を下ろす座標点の数
     * @param xx : 垂線を下ろす座標点の座標値配列
     * @param yy : 垂線を下ろす座標点の座標値配列
     * @param zz : 垂線を下ろす座標点の座標値配列
     * @return 各座標点を平面に投影した座標点列
     */
    public Polyline3d createFootPolyline(int coordN, double[] xx, double[] yy, double[] zz) {
        // xx, yy and zz must each hold at least coordN values.
        if (coordN <= 0) {
            //配列サイズのエラー
            ErrorLog.println("Plane3d::getFootPolyline coordN=" + coordN);
            return null;
        }
        //coordN点分のポリラインを作成
        Polyline3d polyline3d = new Polyline3d(coordN);

        //coordNの数だけループ
        for (int ii=0; ii<coordN; ii++) {
            //指定点の平面への垂線の足を取得
            Point3d point3d = createFootPoint(xx[ii], yy[ii], zz[ii]);
            
            if (point3d == null) {
                //垂線の足を取得できない
                ErrorLog.println("Plane3d::createFootPolyline " + 
                        "cannot get point3d for ii=" + ii);
                // This is all or nothing: one failed point discards the whole polyline.
                return null;
            }
            
            //垂線の足をpolyline3dに追加する
            polyline3d.add(point3d);
        }
        
        return polyline3d;
    }
}
