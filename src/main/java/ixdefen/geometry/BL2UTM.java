/*
 * Converts between latitude/longitude and UTM easting/northing (metres) on the GRS80 ellipsoid,
 * using truncated series expansions. The forward path runs bl2UtmDegree, then bl2UtmRadian. That
 * method checks ranges, picks or checks the zone, gets the meridian arc from calcMeridianLength
 * and applies the series. The inverse utm2BlRadian finds the footpoint latitude by iteration in
 * calcMeridianLatitude and then applies the inverse series. Results are not returned: each
 * successful call writes them to the public static fields, overwriting the previous results, so
 * callers read those fields right after a true return.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/**
 *  経緯度とUTM座標の変換クラス。
 */
public class BL2UTM {
  /** ゾーン番号自動判定 */
  public static final int      ZONE_NUMBER_AUTO = 0;
  /** 計算式の座標変換系番号の最小値 */
  public static final int      ZONE_NUMBER_MIN = 1;
  /** 計算式の座標変換系番号の最大値 */
  public static final int      ZONE_NUMBER_MAX = 60;
  /** 地球楕円体パラメータ１：扁平率（デフォルトGRS80楕円体） */
  private static final double  PARAM_F = 0.003352810681182319;
  /** 地球楕円体パラメータ２：赤道長半径（デフォルトGRS80楕円体） */
  private static final double  PARAM_A = 6378137.0;
  /** 地球楕円体パラメータ３：赤道短半径（デフォルトGRS80楕円体） */
  private static final double  PARAM_B = 6356752.314140356;
  /** 地球楕円体パラメータ４：第一離心率（デフォルトGRS80楕円体） */
  private static final double  PARAM_E1 = Math.sqrt(0.006694380022900686);
  /** 地球楕円体パラメータ５：第二離心率（デフォルトGRS80楕円体） */
  private static final double  PARAM_E2 = Math.sqrt(0.006739496775478856);

  /** 基準子午線上の縮尺率 */
  private static final double  M0 = 0.9996;

  /** 定数項 */
  private static final double  CONST_A = 1.0
                                  + Math.pow(PARAM_E1, 2) * 3.0/4.0
                                  + Math.pow(PARAM_E1, 4) * 45.0/64.0
                                  + Math.pow(PARAM_E1, 6) * 175.0/256.0
                                  + Math.pow(PARAM_E1, 8) * 11025.0/16384.0
                                  + Math.pow(PARAM_E1, 10) * 43659.0/65536.0
                                  + Math.pow(PARAM_E1, 12) * 693693.0/1048576.0
                                  + Math.pow(PARAM_E1, 14) * 19324305.0/29360128.0
                                  + Math.pow(PARAM_E1, 16) * 4927697775.0/7516192768.0
                                  ;
  /**
   * Like CONST_A, each CONST_x is a series in even powers of the first eccentricity up to e^16;
   * later constants start at higher powers, so their terms shrink quickly.
   */
  private static final double  CONST_B = Math.pow(PARAM_E1, 2) * 3.0/4.0
                                  + Math.pow(PARAM_E1, 4) * 15.0/16.0
                                  + Math.pow(PARAM_E1, 6) * 525.0/512.0
                                  + Math.pow(PARAM_E1, 8) * 2205.0/4028.0
                                  + Math.pow(PARAM_E1, 10) * 72765.0/65536.0
                                  + Math.pow(PARAM_E1, 12) * 297297.0/262144.0
                                  + Math.pow(PARAM_E1, 14) * 135270135.0/117440512.0
                                  + Math.pow(PARAM_E1, 16) * 547521975.0/469762048.0
                                  ;
  private static final double  CONST_C = Math.pow(PARAM_E1, 4) * 15.0/64.0
                                  + Math.pow(PARAM_E1, 6) * 105.0/256.0
                                  + Math.pow(PARAM_E1, 8) * 2205.0/4096.0
                                  + Math.pow(PARAM_E1, 10) * 10395.0/16384.0
                                  + Math.pow(PARAM_E1, 12) * 1486485.0/2097152.0
                                  + Math.pow(PARAM_E1, 14) * 45090045.0/58720256.0
                                  + Math.pow(PARAM_E1, 16) * 766530765.0/939524096.0
                                  ;
  private static final double  CONST_D = Math.pow(PARAM_E1, 6) * 35.0/512.0
                                  + Math.pow(PARAM_E1, 8) * 315.0/2048.0
                                  + Math.pow(PARAM_E1, 10) * 31185.0/131072.0
                                  + Math.pow(PARAM_E1, 12) * 165165.0/524288.0
                                  + Math.pow(PARAM_E1, 14) * 45090045.0/117440512.0
                                  + Math.pow(PARAM_E1, 16) * 209053845.0/469762048.0
                                  ;
  private static final double  CONST_E = Math.pow(PARAM_E1, 8) * 315.0/16384.0
                                  + Math.pow(PARAM_E1, 10) * 3465.0/65536.0
                                  + Math.pow(PARAM_E1, 12) * 99099.0/1048576.0
                                  + Math.pow(PARAM_E1, 14) * 4099095.0/29360128.0
                                  + Math.pow(PARAM_E1, 16) * 348423075.0/1879048192.0
                                  ;
  private static final double  CONST_F = Math.pow(PARAM_E1, 10) * 693.0/131072.0
                                  + Math.pow(PARAM_E1, 12) * 9009.0/524288.0
                                  + Math.pow(PARAM_E1, 14) * 4099095.0/117440512.0
                                  + Math.pow(PARAM_E1, 16) * 26801775.0/469762048.0
                                  ;
  private static final double  CONST_G = Math.pow(PARAM_E1, 12) * 3003.0/2097152.0
                                  + Math.pow(PARAM_E1, 14) * 315315.0/58720256.0
                                  + Math.pow(PARAM_E1, 16) * 11486475.0/939524096.0
                                  ;
  private static final double  CONST_H = Math.pow(PARAM_E1, 14) * 45045.0/117440512.0
                                  + Math.pow(PARAM_E1, 16) * 765765.0/469762048.0
                                  ;
  private static final double  CONST_I = Math.pow(PARAM_E1, 16) * 765765.0/7516192768.0
                                  ;

  /** 定数値 */
  private static final double  VALUE_A = PARAM_A * (1.0 - (PARAM_E1 * PARAM_E1));
  /**
   * VALUE_B1..B9 are the coefficients of φ and of sin(2kφ) in calcMeridianLength: a(1−e²) times
   * CONST_A, −CONST_B/2, CONST_C/4, and so on, alternating in sign and divided by 2k.
   */
  private static final double  VALUE_B1 = VALUE_A * (CONST_A);
  private static final double  VALUE_B2 = VALUE_A * (-CONST_B / 2.0);
  private static final double  VALUE_B3 = VALUE_A * (CONST_C / 4.0);
  private static final double  VALUE_B4 = VALUE_A * (-CONST_D / 6.0);
  private static final double  VALUE_B5 = VALUE_A * (CONST_E / 8.0);
  private static final double  VALUE_B6 = VALUE_A * (-CONST_F / 10.0);
  private static final double  VALUE_B7 = VALUE_A * (CONST_G / 12.0);
  private static final double  VALUE_B8 = VALUE_A * (-CONST_H / 14.0);
  private static final double  VALUE_B9 = VALUE_A * (CONST_I / 16.0);

  /** UTM座標（東西、南北） */
  public static double   coordinateE = 0.0;
  /**
   * Results of bl2UtmRadian. coordinateE includes the 500000 m false easting; coordinateN has no
   * false northing added.
   */
  public static double   coordinateN = 0.0;
  /** 緯度、経度 */
  public static double   radianB  = 0.0;
  /**
   * Results of utm2BlRadian only: bl2UtmRadian's parameters share these names and shadow them, so
   * the forward conversion never writes these fields.
   */
  public static double   radianL  = 0.0;
  /** ゾーン番号 */
  public static int      zoneNumber = 0;

  /**
   * 経緯度（Degree）からUTM(m)へ変換する。
   * @param degreeB   緯度（Degree）
   * @param degreeL   経度（Degree）
   * @param zoneValue ゾーン番号
   * @return 正常時は、true。 異常時は、false。
   */
  public static final boolean bl2UtmDegree(double degreeB, double degreeL, int zoneValue) {
    // Accepts latitude 0..90 and longitude 0..180, bounds included; southern or western inputs log
    // an error and return false before any output field is touched.
    if ((degreeB < 0.0) || (  90.0 < degreeB)) {
      ErrorLog.println("BL2UTM::bl2UtmDegree degreeB=" + degreeB);
      return false;
    }
    if ((degreeL < 0.0) || (180.0 < degreeL)) {
      ErrorLog.println("BL2UTM::bl2UtmDegree degreeL=" + degreeL);
      return false;
    }
    // bl2UtmRadian repeats equivalent checks in radians, so the same range holds when it is called
    // directly.
    return bl2UtmRadian(Math.toRadians(degreeB), Math.toRadians(degreeL), zoneValue);
  }

  /**
   * 経緯度（Radian）からUTM(m)へ変換する。
   * @param radianB   緯度（Radian）
   * @param radianL   経度（Radian）
   * @param zoneValue ゾーン番号
   * @return 正常時は、true。 異常時は、false。
   */
  public static final boolean bl2UtmRadian(double radianB, double radianL, int zoneValue) {
    // Clears the outputs first, so every false return below leaves E and N at 0 rather than at a
    // previous result; zoneNumber is not cleared.
    coordinateN = coordinateE = 0.0;
    if ((radianB < 0.0) || (Math.PI / 2.0 < radianB)) {
      ErrorLog.println("BL2UTM::bl2UtmRadian phi=" + radianB);
      return false;
    }
    if ((radianL < 0.0) || (Math.PI < radianL)) {
      ErrorLog.println("BL2UTM::calcXYRadian lambda=" + radianL);
      return false;
    }

    // Automatic zone example: 139.7° gives 139.7/6 = 23.28, truncated to 23, so zone 54.
    if (zoneValue == ZONE_NUMBER_AUTO) {
      zoneValue = getZoneNumberRadian(radianL);
    }
    // Longitude exactly 180° gives 31 + 30 = 61 in auto mode and is rejected here. An explicit
    // zone must be 1..60 and need not contain the longitude.
    if ((zoneValue < ZONE_NUMBER_MIN) || (ZONE_NUMBER_MAX < zoneValue)) {
      ErrorLog.println("BL2UTM::calcXYRadian zoneValue=" + zoneValue + " lambda(degree)=" + Math.toDegrees(radianL));
      return false;
    }
    zoneNumber = zoneValue;

    double sinphi = Math.sin(radianB);
    double cosphi = Math.cos(radianB);
    double cosphi2 = cosphi * cosphi;
    double cosphi3 = cosphi2 * cosphi;
    double cosphi4 = cosphi3 * cosphi;
    double cosphi5 = cosphi4 * cosphi;
    double cosphi6 = cosphi5 * cosphi;
    double cosphi7 = cosphi6 * cosphi;
    double cosphi8 = cosphi7 * cosphi;

    double meridianLength = calcMeridianLength(radianB);

    // W sets the prime-vertical radius N = a/W used below. With e < 1, W stays positive, and this
    // check returns false without touching zoneNumber again.
    double W = Math.sqrt(1.0 - (PARAM_E1 * PARAM_E1 * sinphi * sinphi));
    if (W == 0.0) {
      ErrorLog.println("BL2UTM::calcXYRadian zero W");
      return false;
    }

    double N = PARAM_A / W;

    double tanphi = Math.tan(radianB);
    double tanphi2 = tanphi * tanphi;
    double tanphi4 = tanphi2 * tanphi2;
    double tanphi6 = tanphi4 * tanphi2;

    // The central meridian of zone z is 6z − 183 degrees. For zone 54 that is 141°, so 139.7°
    // gives lambda ≈ −0.0227 rad, and the point lies west of centre.
    double lambda = radianL - (((zoneValue * 6) - 183) * Math.PI / 180.0);
    double lambda2 = lambda * lambda;
    double lambda3 = lambda2 * lambda;
    double lambda4 = lambda3 * lambda;
    double lambda5 = lambda4 * lambda;
    double lambda6 = lambda5 * lambda;
    double lambda7 = lambda6 * lambda;
    double lambda8 = lambda7 * lambda;

    // eta2 is e'²cos²φ, using the second eccentricity, whereas W and the meridian arc use the
    // first.
    double eta2 = (PARAM_E2 * PARAM_E2 * cosphi * cosphi);
    double eta4 = eta2 * eta2;

    // Northing is the meridian arc plus even powers of lambda, all scaled by M0. On the central
    // meridian lambda = 0, so the result is exactly M0 times the arc.
    coordinateN = M0 * (meridianLength
                    +((N * cosphi2) * tanphi * lambda2) / 2.0
                    +((N * cosphi4) * tanphi * (5.0 - tanphi2 + 9.0 * eta2 + 4.0 * eta4) * lambda4) / 24.0
                    -((N * cosphi6) * tanphi * (-61.0 + 58.0 * tanphi2 -tanphi4 -270.0 * eta2 + 330.0 * tanphi2 * eta2) * lambda6) / 720.0
                    -((N * cosphi8) * tanphi * (-1385.0 + 3111.0 * tanphi2 - 543.0 * tanphi4 + tanphi6) * lambda8) / 40320.0
                );

    // Easting uses odd powers of lambda, so it changes sign across the central meridian. The false
    // easting is added after scaling, so a point on the central meridian gets exactly 500000.
    coordinateE = M0 * (
                    (N * cosphi * lambda)
                    - ((N * cosphi3) * (-1.0 + tanphi2 - eta2) * lambda3) / 6.0
                    - ((N * cosphi5) * (-5.0 + 18.0 * tanphi2 - tanphi4 - 14.0 * eta2 + 58.0 * tanphi2 * eta2) * lambda5) / 120.0
                    - ((N * cosphi7) * (-61.0 + 479.0 * tanphi2 - 179.0 * tanphi4 + tanphi6) * lambda7) / 5040.0
                    )
                    + 500000.0
                    ;

    return true;
  }

  /**
   * UTM(m)地図投影座標から経緯度(Radian)へ変換する。
   * @param coordinateE   東西座標（m）
   * @param coordinateN   南北座標（m）
   * @param zoneValue       ゾーン番号
   * @return 正常時は、true。 異常時は、false。
   */
  public static final boolean utm2BlRadian(double coordinateE, double coordinateN, int zoneValue) {
    // The zone must be given as 1..60. ZONE_NUMBER_AUTO (0) is rejected, since no longitude is
    // known yet to choose one.
    if ((zoneValue < ZONE_NUMBER_MIN) || (ZONE_NUMBER_MAX < zoneValue)) {
      ErrorLog.println("BL2UTM::utm2BlRadian zoneValue=" + zoneValue);
      return false;
    }

    // 緯度計算
    double phif = calcMeridianLatitude(coordinateN);
    // phif is the footpoint latitude: the latitude whose meridian arc equals coordinateN / M0.
    double sinphi1 = Math.sin(phif);
    double cosphi1 = Math.cos(phif);
    double w0 = Math.sqrt(1.0 - (PARAM_E1 * PARAM_E1 * sinphi1 * sinphi1));
    if (w0 == 0.0) {
      ErrorLog.println("BL2UTM::calcBL zero W");
      return false;
    }

    double N1 = PARAM_A / w0;
    double N2 = N1 * N1;
    double N3 = N2 * N1;
    double N4 = N3 * N1;
    double N5 = N4 * N1;
    double N6 = N5 * N1;
    double N7 = N6 * N1;
    double N8 = N7 * N1;

    double t = Math.tan(phif);
    double T2 = t * t;
    double T4 = T2 * T2;
    double T6 = T4 * T2;

    double eta2 = PARAM_E2 * PARAM_E2 * cosphi1 * cosphi1;
    double eta4 = eta2 * eta2;

    // y is the distance from the central meridian before scaling. E = 500000 gives y = 0, so
    // radianB = phif and radianL is exactly the central meridian.
    double y = (coordinateE - 500000.0) / M0;
    double y2 = y * y;
    double y3 = y2 * y;
    double y4 = y3 * y;
    double y5 = y4 * y;
    double y6 = y5 * y;
    double y7 = y6 * y;

    // Latitude correction in even powers of y; y7 * y is the eighth power.
    radianB =   phif
              -  1.0/(2.0 * N2) * t * (1.0 + eta2) * y2
              +  1.0/(24.0 * N4) * t * (5.0 + 3.0*T2 + 6.0*eta2 -6.0*T2*eta2 -3.0*eta4 - 9.0*T2*eta4) * y4
              -  1.0/(720.0 * N6) * t * (61.0 + 90.0*T2 + 45.0*T4 + 107.0*eta2 - 162.0*T2*eta2 - 45.0*T4*eta2) * y6
              +  1.0/(40320.0 * N8) * t * (1385.0 + 3633.0*T2 + 4095.0*T4 + 1575.0*T6) * (y7 * y);

    // Longitude is the zone's central meridian in radians plus odd powers of y. Unlike the forward
    // direction, the result is not limited to 0..π.
    radianL = (((zoneValue * 6) - 183) * Math.PI / 180.0)
              +  1.0/(N1 * cosphi1) * y
              -  1.0/(6.0 * N3 * cosphi1) * (1.0 + 2.0*T2 + eta2) * y3
              +  1.0/(120.0 * N5 * cosphi1) * (5.0 + 28.0*T2 + 24.0*T4 + 6.0*eta2 + 8.0*T2*eta2) * y5
              -  1.0/(5040.0 * N7 * cosphi1) * (61.0 + 662.0*T2 + 1320.0*T4 + 720.0*T6) * y7;

    // zoneNumber is left unchanged. On a false return, radianB and radianL keep whatever the
    // previous call stored.
    return true;
  }

  /**
   * 子午線弧長計算（GRS80）
   * @param radianB 緯度（Radian）
   * @return 子午線弧長
   */
  private static final double calcMeridianLength(double radianB) {
    // Arc length along the meridian from the equator. It is 0 at φ = 0 and odd in φ, and it is the
    // only place the VALUE_B terms are used.
    return VALUE_B1 * radianB + VALUE_B2 * Math.sin(2.0 * radianB)
         + VALUE_B3 * Math.sin(4.0 * radianB) + VALUE_B4 * Math.sin(6.0 * radianB)
         + VALUE_B5 * Math.sin(8.0 * radianB) + VALUE_B6 * Math.sin(10.0 * radianB)
         + VALUE_B7 * Math.sin(12.0 * radianB) + VALUE_B8 * Math.sin(14.0 * radianB)
         + VALUE_B9 * Math.sin(16.0 * radianB)
         ;
  }

  /**
   * 南北座標から緯度計算
   * @param coordinateN 南北座標
   * @return 緯度
   */
  private static double calcMeridianLatitude(double coordinateN) {
    // Iterates from bm = 0. Because calcMeridianLength(0) is 0, the target arc n is just
    // coordinateN / M0.
    double bm = 0.0, db = 0.0;
    boolean isConverge = false;
    double m = calcMeridianLength(bm);
    double n = m + coordinateN / M0;
    // At most 10000 steps. If it does not converge, the last estimate is logged through Chk and
    // still returned, and utm2BlRadian cannot tell the difference.
    for(int i=0; i<10000; i++) {
      double sinphi = Math.sin(bm);
      double sinphi2 = sinphi * sinphi;
      double cosphi = Math.cos(bm);

      // d1/(−d3) alone is the Newton step −(m − n)/(dm/dφ), with dm/dφ =
      // a(1−e²)/(1−e²sin²φ)^{3/2}. d2 adds a correction proportional to (m − n), which vanishes as
      // m approaches n.
      double d1 = 2.0 * (m - n) * Math.pow(1.0 - PARAM_E1 * PARAM_E1 * sinphi2, 3.0/2.0);
      double d2 = 3.0 * PARAM_E1 * PARAM_E1 * (m - n) * sinphi * cosphi * Math.pow(1.0 - PARAM_E1 * PARAM_E1 * sinphi2, 1.0/2.0);
      double d3 = 2.0 * PARAM_A * (1.0 - PARAM_E1 * PARAM_E1);

      double denominator = d2 - d3;
      // On a zero denominator the current estimate is returned as is, without the non-convergence
      // message.
      if (denominator == 0.0) {
        ErrorLog.println("BL2UTM::calcMeridianLatitude zero denominator");
        return bm;
      }

      db = d1 / denominator;
      // 収束判定
      if (Math.abs(db) < 5.555555555555556e-09) {
        bm = bm + db;
        isConverge = true;
        break;
      }
      bm = bm + db;
      m = calcMeridianLength(bm);
    }
    if (!isConverge) Chk.wrt("BL2UTM::calcMeridianLatitude not converge");
    return bm;
  }

  /**
   * 度からutmゾーンナンバーを求める
   * @param degree 東西方向座標
   * @return ゾーンナンバー
   */
  public static final int getZoneNumberDegree(double degree) {
    // There is no range check, and the int cast truncates toward zero. So any degree from −6 to 6
    // (exclusive) gives 31, 180 gives 61, and −7 gives 30.
    return 31 + (int) (degree / 6.0);
  }

  /**
   * ラジアンからutmゾーンナンバーを求める
   * @param radian 東西方向座標
   * @return ゾーンナンバー
   */
  public static final int getZoneNumberRadian(double radian) {
    // Same mapping as getZoneNumberDegree after converting radians to degrees; bl2UtmRadian uses
    // it for ZONE_NUMBER_AUTO.
    return 31 + (int) (Math.toDegrees(radian) / 6.0);
  }

  /**
   * Writes the derived series constants through Chk. The labels E2..E8 here are powers of the
   * first eccentricity, not PARAM_E2, the second eccentricity.
   */
  public static final void checkWrite() {
    Chk.wrt("BL2UTM::checkWrite E1=" + PARAM_E1);
    Chk.wrt("BL2UTM::checkWrite E2=" + Math.pow(PARAM_E1, 2));
    Chk.wrt("BL2UTM::checkWrite E4=" + Math.pow(PARAM_E1, 4));
    Chk.wrt("BL2UTM::checkWrite E6=" + Math.pow(PARAM_E1, 6));
    Chk.wrt("BL2UTM::checkWrite E8=" + Math.pow(PARAM_E1, 8));
    Chk.wrt("BL2UTM::checkWrite CONST_A=" + CONST_A);
    Chk.wrt("BL2UTM::checkWrite CONST_B=" + CONST_B);
    Chk.wrt("BL2UTM::checkWrite CONST_C=" + CONST_C);
    Chk.wrt("BL2UTM::checkWrite CONST_D=" + CONST_D);
    Chk.wrt("BL2UTM::checkWrite CONST_E=" + CONST_E);
    Chk.wrt("BL2UTM::checkWrite CONST_F=" + CONST_F);
    Chk.wrt("BL2UTM::checkWrite CONST_G=" + CONST_G);
    Chk.wrt("BL2UTM::checkWrite CONST_H=" + CONST_H);
    Chk.wrt("BL2UTM::checkWrite CONST_I=" + CONST_I);
  }
}
