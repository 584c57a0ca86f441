/*
 * Builds a 4x4 transform that carries one triangle onto another. createMatrix4d0 moves the source
 * centroid to the origin, applies the rotation from createMatrix4d1, then moves the origin to the
 * target centroid. That rotation turns the source plane normal onto the target plane normal.
 * createMatrix4d1 gets the plane coefficients from Geom3d.getPlaneParameter and reads them back
 * from static Geom3d fields right after each call. When a CheckInfo is given, the triangles,
 * normals, rotation axis and vertex displacements are added to it as display geometry. checkWrite
 * and reportMatrix print the 16 matrix elements to Chk and to a Reportable.
 */
package ixdefen.geometry;

import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Quat4d;
import org.jogamp.vecmath.Vector3d;

/**
 * 変換行列ユーティリティ
 */
public class Matrix4dUtil {

    /**
     * 補助ベクトルの長さ
     */
    private final static double CHECK_VECTOR_LENGTH = 100.0;

    /**
     * 変換前後の三角形から{@link Matrix4d}を作成する。
     * <br>
     * @param point0Fr : 変換元の三角形の1点目
     * @param point1Fr : 変換元の三角形の2点目
     * @param point2Fr : 変換元の三角形の3点目
     * @param point0To : 変換先の三角形の1点目
     * @param point1To : 変換先の三角形の2点目
     * @param point2To : 変換先の三角形の3点目
     * @param info : 途中過程を報告
     * @param vertexInfo : 変換結果を報告
     * @return 変換元の三角形を変換先の三角形へ移す{@link Matrix4d}
     */
    public static Matrix4d createMatrix4d0(Point3d point0Fr, Point3d point1Fr,
            Point3d point2Fr, Point3d point0To, Point3d point1To,
            Point3d point2To, CheckInfo info, CheckInfo vertexInfo) {

        //変換元の三角形の重心座標
        Point3d centerFr = new Point3d((point0Fr.x + point1Fr.x + point2Fr.x)/3.0, 
                (point0Fr.y + point1Fr.y + point2Fr.y)/3.0,
                (point0Fr.z + point1Fr.z + point2Fr.z)/3.0);
        //変換先の三角形の重心座標
        Point3d centerTo = new Point3d((point0To.x + point1To.x + point2To.x)/3.0,
                (point0To.y + point1To.y + point2To.y)/3.0,
                (point0To.z + point1To.z + point2To.z)/3.0);

        //変換元三角形の重心を info に補助情報として追加
        if (info != null) {
            // The outline repeats the first vertex as a fourth point so the drawn polyline closes
            // the triangle.
            Polyline3d polyline3d;
            polyline3d = new Polyline3d(4);
            polyline3d.add(point0Fr.x, point0Fr.y, point0Fr.z);
            polyline3d.add(point1Fr.x, point1Fr.y, point1Fr.z);
            polyline3d.add(point2Fr.x, point2Fr.y, point2Fr.z);
            polyline3d.add(point0Fr.x, point0Fr.y, point0Fr.z);
            // info receives its own Point3d copy rather than centerFr itself, which is still
            // needed to build the translation below.
            Point3d centerFr2 = (Point3d) centerFr.clone();
            
            info.addInfo(0, "変換元の三角形 重心=" + Fmt.getCoord(centerFr2, false), 
                    polyline3d, centerFr2, polyline3d);

            //変換先三角形の重心を info に補助情報として追加
            Polyline3d polyline3d2;
            polyline3d2 = new Polyline3d(4);
            polyline3d2.add(point0To.x, point0To.y, point0To.z);
            polyline3d2.add(point1To.x, point1To.y, point1To.z);
            polyline3d2.add(point2To.x, point2To.y, point2To.z);
            polyline3d2.add(point0To.x, point0To.y, point0To.z);
            Point3d centerTo2 = (Point3d) centerTo.clone();
            info.addInfo(0, "変換先の三角形 重心=" + Fmt.getCoord(centerTo2, false),
                    polyline3d2, centerTo2, polyline3d2);
        }
        
        //変換元中心座標を原点に一致させるための平行移動量を作成
        Vector3d vectorCenter2OriginFr = new Vector3d(-centerFr.x, -centerFr.y, -centerFr.z);
        //原点を変換先中心座標に移すための平行移動量を作成
        Vector3d vectorOrigin2CenterTo = new Vector3d(centerTo.x, centerTo.y, centerTo.z);

        //原点に重心を移動させる変換行列
        Matrix4d matrix4dCenter2OriginFr = new Matrix4d();
        // A new Matrix4d starts as all zeros and setTranslation writes only m03, m13 and m23, so
        // the identity must be set first to get a valid translation matrix with a unit diagonal.
        matrix4dCenter2OriginFr.setIdentity();
        matrix4dCenter2OriginFr.setTranslation(vectorCenter2OriginFr);

        //原点を変換先の重心に移動させる変換行列
        Matrix4d matrix4dOrigin2CenterTo = new Matrix4d();
        matrix4dOrigin2CenterTo.setIdentity();
        matrix4dOrigin2CenterTo.setTranslation(vectorOrigin2CenterTo);

        //変換先三角形と一致させる回転行列
        Matrix4d matrix4dRot = createMatrix4d1(point0Fr, point1Fr, point2Fr, 
                point0To, point1To, point2To, info);

        //結果用変換行列
        Matrix4d matrix4dReturn = new Matrix4d();
        // mul(m) sets this = this * m, so after the three multiplications the result is
        // T(centerTo) * R * T(-centerFr), and a transformed point is first shifted by -centerFr,
        // then rotated, then shifted by +centerTo. For example, a source centroid at (3,0,0) and a
        // target centroid at (0,5,0) send the source centroid to the origin, where R leaves it,
        // and then to (0,5,0).
        matrix4dReturn.setIdentity();

        //Matrix4dオブジェクトに変換行列を積算する。
        matrix4dReturn.mul(matrix4dOrigin2CenterTo);

        //回転行列がnullの場合は回転なし。
        if (matrix4dRot != null) {
            // A null rotation comes from a failed plane or a zero angle, and the result is then a
            // pure translation between the centroids.
            matrix4dReturn.mul(matrix4dRot);
        }

        matrix4dReturn.mul(matrix4dCenter2OriginFr);
        checkWrite(matrix4dReturn, "matrix4dReturn");

        // vertexInfo is written only when info is non-null.
        if (info != null) {
            //変換前と変換後の頂点を比較するためのラインを三角形のそれぞれの頂点に対して作成
            for (int ii=0; ii<3; ii++) {
                // The switch copies one source vertex per pass, so the loop can handle the three
                // separate parameters as an indexed sequence.
                Point3d point3d = null;
                switch (ii) {
                case 0:
                    point3d = (Point3d) point0Fr.clone();
                    break;
                case 1:
                    point3d = (Point3d) point1Fr.clone();
                    break;
                case 2:
                    point3d = (Point3d) point2Fr.clone();
                    break;
                }
                Point3d point3d3 = (Point3d) point3d.clone();

                // point3d3 is a clone so the untransformed vertex stays in point3d as the start of
                // the comparison line.
                matrix4dReturn.transform(point3d3);

                // dx, dy and dz are the displacement of this source vertex under the full
                // transform, not its distance to the matching target vertex.
                double dx, dy, dz;
                dx = point3d3.x - point3d.x;
                dy = point3d3.y - point3d.y;
                dz = point3d3.z - point3d.z;

                Polyline3d polyline3d3;
                polyline3d3 = new Polyline3d(2);
                polyline3d3.add(point3d);
                polyline3d3.add(point3d3);

                vertexInfo.addInfo(0, "頂点の変換元と変換先 " + (ii+1) + " dx=" + Fmt.fmt(dx, 5) +
                        " dy=" + Fmt.fmt(dy, 5) + " dz=" + Fmt.fmt(dz, 5),
                        polyline3d3, point3d, polyline3d3);
            }

            return matrix4dReturn;
        }
        return matrix4dReturn;
    }

    /**
     * 変換前後の三角形の向きから回転行列を作成する。
     * <br>
     * @param point0Fr : 変換元の三角形の1点目
     * @param point1Fr : 変換元の三角形の2点目
     * @param point2Fr : 変換元の三角形の3点目
     * @param point0To : 変換先の三角形の1点目
     * @param point1To : 変換先の三角形の2点目
     * @param point2To : 変換先の三角形の3点目
     * @param info : 途中過程を報告
     * @return 回転行列。平面を求められない場合や回転角が0の場合はnull
     */
    private static Matrix4d createMatrix4d1(Point3d point0Fr, Point3d point1Fr, Point3d point2Fr,
            Point3d point0To, Point3d point1To, Point3d point2To,
            CheckInfo info) {
        // Each plane is held as the coefficients of A x + B y + C z + D = 0, and (A, B, C) is its
        // normal.
        double parA_Fr, parB_Fr, parC_Fr, parD_Fr;  //変換元の三角形の面を表す平面の式のパラメータ
        double parA_To, parB_To, parC_To, parD_To;  //変換先の三角形の面を表す平面の式のパラメータ

        //変換元の平面
        if (! Geom3d.getPlaneParameter(point0Fr.x, point0Fr.y, point0Fr.z,
                point1Fr.x, point1Fr.y, point1Fr.z, point2Fr.x, point2Fr.y, point2Fr.z)) {
            // A failed plane returns null, so createMatrix4d0 applies no rotation.
            ErrorLog.println("Matrix4dUtil::createMatrix4d1 fail plane parameter Fr");
            return null;
        }
        else {
            // getPlaneParameter reports through static Geom3d fields, so they are copied here
            // before the second call overwrites them.
            parA_Fr = Geom3d.parameterA;
            parB_Fr = Geom3d.parameterB;
            parC_Fr = Geom3d.parameterC;
            parD_Fr = Geom3d.parameterD;
        }

        //変換先の平面
        if (! Geom3d.getPlaneParameter(point0To.x, point0To.y, point0To.z,
                point1To.x, point1To.y, point1To.z, point2To.x, point2To.y, point2To.z)) {
            ErrorLog.println("Matrix4dUtil::createMatrix4d1 fail plane parameter To");
            return null;
        }
        else {
            parA_To = Geom3d.parameterA;
            parB_To = Geom3d.parameterB;
            parC_To = Geom3d.parameterC;
            parD_To = Geom3d.parameterD;
        }

        //変換元の平面の法線ベクトルを作成
        Vector3d vector3dFr = new Vector3d(parA_Fr, parB_Fr, parC_Fr);
        // Unit normals make the cross product below a pure direction test and make the display
        // vectors exactly CHECK_VECTOR_LENGTH long.
        vector3dFr.normalize();

        //変換先の平面の法線ベクトルを作成
        Vector3d vector3dTo = new Vector3d(parA_To, parB_To, parC_To);
        vector3dTo.normalize();

        //変換元と変換先の法線ベクトルを補助ベクトルとして作成
        if (info != null) {
            //変換元三角形の重心位置から表示用ベクトルを作成
            Point3d centerFr = new Point3d((point0Fr.x + point1Fr.x + point2Fr.x)/3.0, 
                    (point0Fr.y + point1Fr.y + point2Fr.y)/3.0,
                    (point0Fr.z + point1Fr.z + point2Fr.z)/3.0);
            Polyline3d polyline3d;
            polyline3d = new Polyline3d(2);
            polyline3d.add(centerFr.x, centerFr.y, centerFr.z);
            // The display vector runs from the source centroid along the unit normal for
            // CHECK_VECTOR_LENGTH (100) units.
            polyline3d.add(centerFr.x+vector3dFr.x*CHECK_VECTOR_LENGTH,
                           centerFr.y+vector3dFr.y*CHECK_VECTOR_LENGTH,
                           centerFr.z+vector3dFr.z*CHECK_VECTOR_LENGTH);
            info.addInfo(0, "変換元の三角形がなす法線の方向  数学X="+vector3dFr.x+" 数学Y="+vector3dFr.y+
                    " 数学Z="+vector3dFr.z,
                    polyline3d, centerFr, polyline3d);

            //変換先三角形の重心位置から表示用ベクトルを作成
            Point3d centerTo = new Point3d((point0To.x + point1To.x + point2To.x)/3.0, 
                    (point0To.y + point1To.y + point2To.y)/3.0, 
                    (point0To.z + point1To.z + point2To.z)/3.0);
            Polyline3d polyline3d2;
            polyline3d2 = new Polyline3d(2);
            polyline3d2.add(centerTo.x, centerTo.y, centerTo.z);
            polyline3d2.add(centerTo.x+vector3dTo.x*CHECK_VECTOR_LENGTH,
                           centerTo.y+vector3dTo.y*CHECK_VECTOR_LENGTH,
                           centerTo.z+vector3dTo.z*CHECK_VECTOR_LENGTH);
            info.addInfo(0, "変換先の三角形がなす法線の方向  数学X="+vector3dTo.x+" 数学Y="+vector3dTo.y+
                    " 数学Z="+vector3dTo.z,
                    polyline3d2, centerTo, polyline3d2);
        }

        // Chk trace output only; it does not affect the result.
        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dFr.x = " + vector3dFr.x);
        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dFr.y = " + vector3dFr.y);
        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dFr.z = " + vector3dFr.z);
        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dTo.x = " + vector3dTo.x);
        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dTo.y = " + vector3dTo.y);
        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dTo.z = " + vector3dTo.z);

        //元の法線ベクトルと先の法線ベクトルの外積を回転軸とする。
        Vector3d vector3dCross = new Vector3d();
        // The axis is the normalized cross product of the two unit normals. Example: normals
        // (0,0,1) and (1,0,0) give (0,1,0). Opposite normals use any axis perpendicular to the source.
        vector3dCross.cross(vector3dFr, vector3dTo);
        if (vector3dCross.lengthSquared() == 0.0) {
            vector3dCross.cross(vector3dFr, new Vector3d(1.0, 0.0, 0.0));
            // If the source normal is itself parallel to the x axis, crossing with x gives zero
            // too, so the y axis is used instead. For example, source (1,0,0) and target (-1,0,0)
            // end with the axis (1,0,0)×(0,1,0) = (0,0,1).
            if (vector3dCross.lengthSquared() == 0.0) {
                vector3dCross.cross(vector3dFr, new Vector3d(0.0, 1.0, 0.0));
            }
        }
        // Normalizing keeps the quaternion below at unit length, so it is a pure rotation.
        vector3dCross.normalize();

        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dCross.x = " + vector3dCross.x);
        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dCross.y = " + vector3dCross.y);
        Chk.wrt("Matrix4dUtil::createMatrix4d1 vector3dCross.z = " + vector3dCross.z);
        
        //元の法線ベクトルと先の法線ベクトルのなす角を回転量とする。
        double sitaRadian = vector3dFr.angle(vector3dTo);
        double sitaDegree = Math.toDegrees(sitaRadian);
        Chk.wrt("Matrix4dUtil::createMatrix4d1 sitaRadian = " + sitaRadian + " sitaDegree = " + sitaDegree);
        // Only an exact 0 returns null, which happens for identical normals; any nonzero angle,
        // however small, still builds a rotation.
        if (sitaRadian == 0.0) {
            Chk.wrt("Matrix4dUtil::createMatrix4d1 zero sitaRadian, return null");
            return null;
        }

        //回転軸を補助ベクトルとして作成
        if (info != null) {
            //変換元三角形の重心位置から表示用ベクトルを作成
            Point3d centerFr = new Point3d((point0Fr.x + point1Fr.x + point2Fr.x)/3.0, 
                    (point0Fr.y + point1Fr.y + point2Fr.y)/3.0,
                    (point0Fr.z + point1Fr.z + point2Fr.z)/3.0);
            Polyline3d polyline3d;
            polyline3d = new Polyline3d(2);
            polyline3d.add(centerFr.x, centerFr.y, centerFr.z);
            // The axis is drawn from the source centroid, like the source normal, so the two can
            // be compared in the display.
            polyline3d.add(centerFr.x+vector3dCross.x*CHECK_VECTOR_LENGTH,
                           centerFr.y+vector3dCross.y*CHECK_VECTOR_LENGTH,
                           centerFr.z+vector3dCross.z*CHECK_VECTOR_LENGTH);
            info.addInfo(0, "回転の軸 角度="+sitaDegree+"度 x="+vector3dCross.x+" y="+vector3dCross.y+
                    " z="+vector3dCross.z,
                    polyline3d, centerFr, polyline3d);
        }

        //元のベクトルと先のベクトルを合わせるための回転行列を求める
        //四元数を利用して回転行列を求める。
        Quat4d quat4d = new Quat4d(vector3dCross.x * Math.sin(sitaRadian/2.0),
                vector3dCross.y * Math.sin(sitaRadian/2.0),
                vector3dCross.z * Math.sin(sitaRadian/2.0),
                Math.cos(sitaRadian/2.0));

        // The unit quaternion is (axis·sin(θ/2), cos(θ/2)). For axis (0,1,0) and θ = 90° it is (0,
        // 0.7071, 0, 0.7071), which turns the normal (0,0,1) into (1,0,0).
        Matrix4d matrix4d = new Matrix4d();
        // setRotation replaces the upper 3x3 block while keeping the scale it finds there, so
        // starting from the identity gives scale 1, zero translation and m33 = 1.
        matrix4d.setIdentity();
        matrix4d.setRotation(quat4d);
        checkWrite(matrix4d, "createMatrix4d1 matrix4d");

        return matrix4d;
    }

    /**
     * {@linkplain Matrix4d}を画面表示する
     * <br>
     * @param matrix4d : 変換行列
     * @param reportable : 出力先
     */
    public static void reportMatrix(Matrix4d matrix4d, Reportable reportable) {
        // Elements are reported row by row. Column 3 of rows 0 to 2 holds the translation,
        // labelled with x as east-west, y as north-south and z as elevation.
        reportable.report(Reportable.REPORT, " 変換行列(0,0) = " + matrix4d.m00);
        reportable.report(Reportable.REPORT, " 変換行列(0,1) = " + matrix4d.m01);
        reportable.report(Reportable.REPORT, " 変換行列(0,2) = " + matrix4d.m02);
        reportable.report(Reportable.REPORT, " 変換行列(0,3) = " + matrix4d.m03 + "  東西方向の平行移動量");
        reportable.report(Reportable.REPORT, " 変換行列(1,0) = " + matrix4d.m10);
        reportable.report(Reportable.REPORT, " 変換行列(1,1) = " + matrix4d.m11);
        reportable.report(Reportable.REPORT, " 変換行列(1,2) = " + matrix4d.m12);
        reportable.report(Reportable.REPORT, " 変換行列(1,3) = " + matrix4d.m13 + "  南北方向の平行移動量");
        reportable.report(Reportable.REPORT, " 変換行列(2,0) = " + matrix4d.m20);
        reportable.report(Reportable.REPORT, " 変換行列(2,1) = " + matrix4d.m21);
        reportable.report(Reportable.REPORT, " 変換行列(2,2) = " + matrix4d.m22);
        reportable.report(Reportable.REPORT, " 変換行列(2,3) = " + matrix4d.m23 + "  標高方向の平行移動量");
        reportable.report(Reportable.REPORT, " 変換行列(3,0) = " + matrix4d.m30);
        reportable.report(Reportable.REPORT, " 変換行列(3,1) = " + matrix4d.m31);
        reportable.report(Reportable.REPORT, " 変換行列(3,2) = " + matrix4d.m32);
        reportable.report(Reportable.REPORT, " 変換行列(3,3) = " + matrix4d.m33);
    }

    /**
     * {@linkplain Matrix4d}をチェック出力する
     * <br>
     * @param matrix4d : 変換行列
     * @param comment : {@link Chk#wrt(String)}に渡すコメント
     */
    public static void checkWrite(Matrix4d matrix4d, String comment) {
        // The caller's label is written first, so that each block of 16 element lines can be told
        // apart in the Chk output.
        Chk.wrt("Matrix4dUtil::checkWrite comment=["+comment+"]");
        Chk.wrt("Matrix4dUtil::checkWrite m00 = " + matrix4d.m00);
        Chk.wrt("Matrix4dUtil::checkWrite m01 = " + matrix4d.m01);
        Chk.wrt("Matrix4dUtil::checkWrite m02 = " + matrix4d.m02);
        Chk.wrt("Matrix4dUtil::checkWrite m03 = " + matrix4d.m03);
        Chk.wrt("Matrix4dUtil::checkWrite m10 = " + matrix4d.m10);
        Chk.wrt("Matrix4dUtil::checkWrite m11 = " + matrix4d.m11);
        Chk.wrt("Matrix4dUtil::checkWrite m12 = " + matrix4d.m12);
        Chk.wrt("Matrix4dUtil::checkWrite m13 = " + matrix4d.m13);
        Chk.wrt("Matrix4dUtil::checkWrite m20 = " + matrix4d.m20);
        Chk.wrt("Matrix4dUtil::checkWrite m21 = " + matrix4d.m21);
        Chk.wrt("Matrix4dUtil::checkWrite m22 = " + matrix4d.m22);
        Chk.wrt("Matrix4dUtil::checkWrite m23 = " + matrix4d.m23);
        Chk.wrt("Matrix4dUtil::checkWrite m30 = " + matrix4d.m30);
        Chk.wrt("Matrix4dUtil::checkWrite m31 = " + matrix4d.m31);
        Chk.wrt("Matrix4dUtil::checkWrite m32 = " + matrix4d.m32);
        Chk.wrt("Matrix4dUtil::checkWrite m33 = " + matrix4d.m33);
    }
}
