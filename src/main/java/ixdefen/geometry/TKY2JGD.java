/*
 * Converts latitude and longitude between two geodetic datums by a three-parameter shift.
 * Geographic coordinates on one ellipsoid are turned into Earth-centred XYZ, moved by a fixed
 * translation, and turned back into latitude, longitude and height on the other ellipsoid. EP[1]
 * is the source for Tokyo97toITRF94 and the target for ITRF94toTokyo97, EP[2] plays the opposite
 * role, and EP[0] is never filled. Inputs are in degrees, while results are written into the
 * caller's PointBLH in radians and metres. The reverse direction runs the shift twice so that the
 * height found on the first pass is taken into account.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

///////////////////////////////////////////////////////////////////////////////
//                        TKY2JGD : 日本測地系→世界測地系測地変換
///////////////////////////////////////////////////////////////////////////////
public class TKY2JGD {

  private static final double PI = 3.14159265358979D;   // (PI)
  private static final double TWO_PI = 6.28318530717959D;   // (PI*2)
  private static final double HAF_PI = 1.57079632679490D;   // (PI/2)
  /**
   * These factors are applied only to the inputs; the outputs stay in radians.
   */
  private static final double rad2deg = 57.2957795130823D;       // radian=>degree
  private static final double deg2rad = 0.0174532925199433D;       // degree=>radian

  //==================================
  //         楕円体定義用
  //==================================
  private static class EllipPar {         // 楕円体パラメータ
    double a;                     // 長半径
    double f1;                    // 扁平率の逆数  1/f
    double f;                     // 扁平率
    double e;                     // 離心率
    String mamec;                 // 楕円体名称
  }

  private static final EllipPar[] EP = new EllipPar[3];
  static {
    EP[1] = new EllipPar();
    EP[1].a = 6377397.155D;
    EP[1].f1 = 299.152813D;
    // f is derived from the inverse flattening, and the field named e holds f(2 − f), the squared
    // eccentricity, which is how BLHXYZcalc and XYZBLHcalc use it. Example: f1 = 298.257222101
    // gives e ≈ 0.0066944.
    EP[1].f = 1.0D / EP[1].f1;
    EP[1].e = EP[1].f * (2.0D - EP[1].f);

    EP[2] = new EllipPar();
    EP[2].a = 6378137;
    EP[2].f1 = 298.257222101D;
    EP[2].f = 1.0D / EP[2].f1;
    EP[2].e = EP[2].f * (2.0D - EP[2].f);


    // Logs the derived values once, when the class loads.
    Chk.wrt("TKY2JGD::initialize EP[1].f="+EP[1].f);
    Chk.wrt("TKY2JGD::initialize EP[1].e="+EP[1].e);
    Chk.wrt("TKY2JGD::initialize EP[2].f="+EP[2].f);
    Chk.wrt("TKY2JGD::initialize EP[2].e="+EP[2].e);
  }

  //=======================================================
  //  (public) 汎用測地変換機能（日本測地系→世界測地系）
  //====================================================================
  //   degreeLatitude  日本測地系緯度(度）   B
  //   degreeLongitude  日本測地系経度(度）L
  //   tokyoBLH       世界測地系の緯度経度標高の戻り値
  //   Return         true 変換成功／失敗false
  //====================================================================
  public static final boolean Tokyo97toITRF94(double degreeLatitude,
                                              double degreeLongitude,
                                              PointBLH tokyoBLH) {

    // 度を radian に
    final double b = degreeLatitude * deg2rad;
    final double l = degreeLongitude * deg2rad;

    Point3d xyz = new Point3d();
    EllipPar ep;
    ep = EP[1];
    // The input point is placed at height 0 on EP[1], so the returned meterH reflects only the
    // datum change.
    BLHXYZcalc(b, l, 0D, ep, xyz);

    // xyz to xyz （測地変換）
    Point3d xyzTokyo = new Point3d();
    // The fixed translation is added in this direction and subtracted in xyz2xyzR.
    xyz2xyz(xyz.x, xyz.y, xyz.z, xyzTokyo);

    // xyz to blh
    ep = EP[2];
    // Failure happens only when the shifted point lies on the Z axis; tokyoBLH then keeps its
    // previous values.
    if (XYZBLHcalc(xyzTokyo.x, xyzTokyo.y, xyzTokyo.z, ep, tokyoBLH) == false) {
      return false;
    }
    return true;
  }

  //================================================================
  //  (public) 汎用測地変換機能（世界測地系→日本測地系）
  //   degreeLatitude  世界測地系緯度(度）   B
  //   degreeLongitude  世界測地系経度(度）L
  //   pointITRFBLH    日本測地系の緯度経度標高の戻り値
  //   Return          true 変換成功／失敗false
  //================================================================
  public static boolean ITRF94toTokyo97(final double degreeLatitude,
                                        final double degreeLongitude,
                                        PointBLH pointITRFBLH) {

    // degree から radian へ変換
    final double b = degreeLatitude * deg2rad;
    final double l = degreeLongitude * deg2rad;

    // BLH to XYZ
    Point3d xyz = new Point3d();
    EllipPar ep;
    ep = EP[2];
    BLHXYZcalc(b, l, 0D, ep, xyz);

    // Itrf to tokyo
    Point3d itrf = new Point3d();
    // First pass: shift back and read the height that the point has on EP[1].
    xyz2xyzR(xyz.x, xyz.y, xyz.z, itrf);

    // xyz to blh (日本測地系)
    ep = EP[1];
    if (XYZBLHcalc(itrf.x, itrf.y, itrf.z, ep, pointITRFBLH) == false) return false;

    // blh to XYZ （高さを加味）
    ep = EP[2];
    // Second pass: rebuild XYZ on EP[2] with height set to minus that height, so that after the
    // shift the point lands close to zero height on EP[1]; the final latitude and longitude are
    // read for that point.
    BLHXYZcalc(b, l, -(pointITRFBLH.meterH), ep, xyz);

    // Itrf to tokyo （測地変換）
    xyz2xyzR(xyz.x, xyz.y, xyz.z, itrf);    // 2回目は高さを加味した値を渡す

    // xyz to blh
    ep = EP[1];
    // pointITRFBLH is overwritten by this second result; if the first pass fails, it is left as
    // written by nothing here.
    if (XYZBLHcalc(itrf.x, itrf.y, itrf.z, ep, pointITRFBLH) == false) return false;
    return true;
  }

  //==========================================================================
  //  (private) 指定楕円体を基準とした位置座標値をＸＹＺ座標値に変更
  //   RadianB     緯度(ラジアン）
  //   RadianL     経度(ラジアン)
  //   H           楕円体高（ｍ)
  //   EP          準拠楕円体
  //   OutXYZ      ＸＹＺ座標（ｍ）
  //==========================================================================
  private static void BLHXYZcalc(double radianB, double radianL, double h,
                                       EllipPar ep,
                                       Point3d p) {
    double a, ff, e;
    double cb, sb, cl, sl, dn;

    a = ep.a;
    ff = ep.f1;
    e = ep.e;
    cb = Math.cos(radianB);
    sb = Math.sin(radianB);
    cl = Math.cos(radianL);
    sl = Math.sin(radianL);
    // dn is the prime vertical radius a / √(1 − e·sin²B), with e already squared. Example: at B =
    // 0 and L = 0, cos B is 1, so x = a + h and y = z = 0.
    dn = a / Math.sqrt(1.0D - e * sb * sb);
    p.x = (dn + h) * cb * cl;
    p.y = (dn + h) * cb * sl;
    // The factor (1 − e) reduces the radius along the polar axis, using the squared eccentricity
    // held in e.
    p.z = (dn * (1.0D - e) + h) * sb;
  }

  //=====================================================================
  //  (private)  指定楕円体を基準にした位置座標値をＸＹＺ座標値から変換
  //     OutRadianB     緯度(ラジアン)
  //     OutRadianL     経度(ラジアン)
  //     OutH           楕円体高（ｍ）
  //     XIn            指定座標値のＸ座標（ｍ）
  //     YIn            Ｙ座標（ｍ）
  //     ZIn            Ｚ座標（ｍ）
  //     EP             指定楕円体
  //=====================================================================
  private static boolean XYZBLHcalc(double x, double y, double z,
                                        EllipPar ep,
                                        PointBLH pBLH) {

    double a,  e;                     /* I ; 楕円体パラメータ */
    double rho, p, q, q1, r, s, t, u, v, U, w, ss;
    double OutRadianB, OutRadianL;
    double OutH = 0D;

    a = ep.a;
    e = ep.e;

    // rho is x² + y² and p is its root, the distance from the Z axis; p = 0 leaves longitude
    // undefined and would divide by zero, so the method fails instead.
    rho = (x * x) + (y * y);
    p = Math.sqrt(rho);

    if (p == 0D) {
      ErrorLog.println("TKY2JGD::XYZBLHcalc zero p");
      return false;
    }

    if (x != 0D) {
      q = Math.atan(y / x);
    }
    else {
      q = HAF_PI;
    }
    // Quadrant fix for negative x. Example: x = −1, y = −1 gives atan = π/4, adding PI gives 5π/4,
    // and the step below brings it to −3π/4.
    if (x < 0.0) {
      q = PI + q;
    }
    if (q > PI) {
      q = q - TWO_PI;
    }

    // Latitude comes from a closed-form, one-step approximation with no iteration: r is a first
    // latitude estimate, and (1 − 1/f1) is 1 − f.
    r = Math.atan((z / p) * (1.0D - 1.0D / ep.f1 + e * a / Math.sqrt(rho + (z * z))));

    s = Math.sin(r);
    t = Math.cos(r);
    u = s * s ;  u= u*s;
    v = t * t ;  v= v*t;

    // U is taken as the final latitude, with no further refinement.
    U = Math.atan( ((z * (1.0D - 1.0D / ep.f1)) + (e * a * u)) / ((1.0D - 1.0D / ep.f1) * (p - e * a * v)) );

    w = Math.cos(U);

    ss = Math.sin(U);
    // q1 is a·√(1 − e·sin²U), so p·cosU + z·sinU − q1 gives the height above the ellipsoid.
    q1 = a * Math.sqrt(1.0D - e * ss * ss);

    OutH = p * w + z * ss - q1;


    OutRadianB = U;
    OutRadianL = q;

    pBLH.radianB = OutRadianB;    // 緯度
    pBLH.radianL = OutRadianL;    // 経度
    pBLH.meterH = OutH;       // 標高
    return true;
  }

  //======================= (private) 日本測地系→世界測地系 =====================
  private static void xyz2xyz(double x, double y, double z, Point3d xyzTokyo) {
    // These same three offsets, in metres, are subtracted in xyz2xyzR, so each shift undoes the
    // other.
    xyzTokyo.x = x + ( -146.414);
    xyzTokyo.y = y + ( 507.337);
    xyzTokyo.z = z + ( 680.507);
  }

  //======================= (private) 世界測地系→日本測地系 =====================
  private static void xyz2xyzR(double x, double y, double z, Point3d xyzITRF) {
    xyzITRF.x = x - ( -146.414);
    xyzITRF.y = y - ( 507.337);
    xyzITRF.z = z - ( 680.507);
  }
}
