/*
 * Converts between geographic latitude/longitude and plane X/Y metres on one ellipsoid, using a
 * numbered origin table for each zone, and returns results through public static fields rather
 * than return values. calcXYDegree checks the ranges and passes radians to calcXYRadian, which
 * fills coordinateX and coordinateY from meridian arc lengths (calcMeridianLength) plus power
 * series in the longitude offset. calcBL goes the other way: calcMeridianLatitude finds a starting
 * latitude by Newton iteration, then series in x fill radianB and radianL. Each call overwrites
 * the shared fields, so a caller must read them before the next conversion.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class BL2XYTokyoDatum {
	/**
	 * Zero has no case in the origin tables, so passing this value hits their default branch,
	 * which logs and yields an origin of 0 degrees.
	 */
	public static final int COORD_SYSTEM_NUMBER_ZERO = 0;

	//
	// 座標変換パラメータ
	//
	private final static double PARAM_F = 0.0033427731799399794;// 扁平率
	private final static double PARAM_A = 6377397.155;  // 長半径[m]
	private final static double PARAM_B = 6356078.962832441;  // 短半径[m]

	/**
	 * PARAM_E1 is the first eccentricity e, so PARAM_E1 * PARAM_E1 gives back the literal under
	 * the root; every series below uses e squared and its even powers.
	 */
	private final static double PARAM_E1 = Math.sqrt(0.006674372227347303);  // 第一離心率
	/**
	 * The second eccentricity is used only squared, in eta2 = e'^2 cos^2 of latitude, in both
	 * directions.
	 */
	private final static double PARAM_E2 = Math.sqrt(0.006719218794659851);  // 第二離心率


	private static final double M0 = 0.9999;					// 平面直角座標系の縮尺係数

	//
	// 座標変換用の定数
	//
	private final static double CONST_A = 1.0 + Math.pow(PARAM_E1, 2) * 3.0 / 4.0 + Math.pow(PARAM_E1, 4) * 45.0 / 64.0 + Math.pow(PARAM_E1, 6) * 175.0 / 256.0 + Math.pow(PARAM_E1, 8) * 11025.0 / 16384.0 + Math.pow(PARAM_E1, 10) * 43659.0 / 65536.0 + Math.pow(PARAM_E1, 12) * 693693.0 / 1048576.0 + Math.pow(PARAM_E1, 14) * 19324305.0 / 29360128.0 + Math.pow(PARAM_E1, 16) * 4927697775.0 / 7516192768.0;
	private final static double CONST_B = Math.pow(PARAM_E1, 2) * 3.0 / 4.0 + Math.pow(PARAM_E1, 4) * 15.0 / 16.0 + Math.pow(PARAM_E1, 6) * 525.0 / 512.0 + Math.pow(PARAM_E1, 8) * 2205.0 / 4028.0 + Math.pow(PARAM_E1, 10) * 72765.0 / 65536.0 + Math.pow(PARAM_E1, 12) * 297297.0 / 262144.0 + Math.pow(PARAM_E1, 14) * 135270135.0 / 117440512.0 + Math.pow(PARAM_E1, 16) * 547521975.0 / 469762048.0;
	private final static double CONST_C = Math.pow(PARAM_E1, 4) * 15.0 / 64.0 + Math.pow(PARAM_E1, 6) * 105.0 / 256.0 + Math.pow(PARAM_E1, 8) * 2205.0 / 4096.0 + Math.pow(PARAM_E1, 10) * 10395.0 / 16384.0 + Math.pow(PARAM_E1, 12) * 1486485.0 / 2097152.0 + Math.pow(PARAM_E1, 14) * 45090045.0 / 58720256.0 + Math.pow(PARAM_E1, 16) * 766530765.0 / 939524096.0;
	private final static double CONST_D = Math.pow(PARAM_E1, 6) * 35.0 / 512.0 + Math.pow(PARAM_E1, 8) * 315.0 / 2048.0 + Math.pow(PARAM_E1, 10) * 31185.0 / 131072.0 + Math.pow(PARAM_E1, 12) * 165165.0 / 524288.0 + Math.pow(PARAM_E1, 14) * 45090045.0 / 117440512.0 + Math.pow(PARAM_E1, 16) * 209053845.0 / 469762048.0;
	private final static double CONST_E = Math.pow(PARAM_E1, 8) * 315.0 / 16384.0 + Math.pow(PARAM_E1, 10) * 3465.0 / 65536.0 + Math.pow(PARAM_E1, 12) * 99099.0 / 1048576.0 + Math.pow(PARAM_E1, 14) * 4099095.0 / 29360128.0 + Math.pow(PARAM_E1, 16) * 348423075.0 / 1879048192.0;
	private final static double CONST_F = Math.pow(PARAM_E1, 10) * 693.0 / 131072.0 + Math.pow(PARAM_E1, 12) * 9009.0 / 524288.0 + Math.pow(PARAM_E1, 14) * 4099095.0 / 117440512.0 + Math.pow(PARAM_E1, 16) * 26801775.0 / 469762048.0;
	private final static double CONST_G = Math.pow(PARAM_E1, 12) * 3003.0 / 2097152.0 + Math.pow(PARAM_E1, 14) * 315315.0 / 58720256.0 + Math.pow(PARAM_E1, 16) * 11486475.0 / 939524096.0;
	private final static double CONST_H = Math.pow(PARAM_E1, 14) * 45045.0 / 117440512.0 + Math.pow(PARAM_E1, 16) * 765765.0 / 469762048.0;
	private final static double CONST_I = Math.pow(PARAM_E1, 16) * 765765.0 / 7516192768.0;

	/**
	 * VALUE_A is a(1 - e^2), and VALUE_B1..B9 are the coefficients of phi and sin(2k phi) in the
	 * arc-length series: VALUE_A times CONST_A, then times -CONST_B/2, +CONST_C/4 and so on with
	 * alternating signs. CONST_A..CONST_I are series in even powers of e up to e^16, worked out
	 * once when the class loads.
	 */
	private final static double VALUE_A = PARAM_A * (1.0 - PARAM_E1 * PARAM_E1);
	private final static double VALUE_B1 = VALUE_A * CONST_A;
	private final static double VALUE_B2 = VALUE_A * (-CONST_B / 2.0);
	private final static double VALUE_B3 = VALUE_A * (CONST_C / 4.0);
	private final static double VALUE_B4 = VALUE_A * (-CONST_D / 6.0);
	private final static double VALUE_B5 = VALUE_A * (CONST_E / 8.0);
	private final static double VALUE_B6 = VALUE_A * (-CONST_F / 10.0);
	private final static double VALUE_B7 = VALUE_A * (CONST_G / 12.0);
	private final static double VALUE_B8 = VALUE_A * (-CONST_H / 14.0);
	private final static double VALUE_B9 = VALUE_A * (CONST_I / 16.0);

	/**
	 * Outputs shared by every caller: calcXYRadian writes coordinateX (east offset) and
	 * coordinateY (north arc distance) in metres, and calcBL writes radianB (latitude) and radianL
	 * (longitude) in radians.
	 */
	public static double coordinateX;
	public static double coordinateY;
	public static double radianB;
	public static double radianL;

	/**
	 * 赤道からの子午線弧長を求めるメソッド
	 * @param phi	測地緯度［rad］（＝地理緯度）
	 * @return　ｘ	子午線弧長［ｍ］
	 */
	private final static double calcMeridianLength(double phi) {
		double x;
		// At phi = 0 every sine term is zero and VALUE_B1 * 0 is zero, so the arc length from the
		// equator is 0; the result grows with phi and is used only as differences or as an
		// iteration target.
		x = VALUE_B1 * phi
		+ VALUE_B2 * Math.sin(2.0 * phi)
		+ VALUE_B3 * Math.sin(4.0 * phi)
		+ VALUE_B4 * Math.sin(6.0 * phi)
		+ VALUE_B5 * Math.sin(8.0 * phi)
		+ VALUE_B6 * Math.sin(10.0 * phi)
		+ VALUE_B7 * Math.sin(12.0 * phi)
		+ VALUE_B8 * Math.sin(14.0 * phi)
		+ VALUE_B9 * Math.sin(16.0 * phi);
		return x;
	}

	/**
	 * Takes longitude first and latitude second, in degrees, and accepts only 0..180 for longitude
	 * and 0..90 for latitude, both inclusive. On a range failure it returns false before the
	 * shared fields are touched, so coordinateX/Y keep the previous call's values.
	 */
	public static final boolean calcXYDegree(double lng, double lat, int coordSystem) {
		if(lng < 0.0 || 180.0 < lng) {
			ErrorLog.println("BL2XYTokyoDatum::calcXYDegree degreeL=" + lng);
			return false;
		}
		if(lat < 0.0 || 90.0 < lat) {
			ErrorLog.println("BL2XYTokyoDatum::calcXYDegree degreeB=" + lat);
			return false;
		}
		// The argument order is swapped here because calcXYRadian takes latitude first.
		return calcXYRadian(Math.toRadians(lat), Math.toRadians(lng), coordSystem);
	}

	/**
	 * Projects latitude/longitude in radians to metres relative to the zone origin and returns
	 * true, or false for an out-of-range input or a zero W.
	 */
	public static final boolean calcXYRadian(double lat, double lng, int coordSystem) {

        double originRadianBLength;
        double radianBLength;
        double B_BottomRoot;
        double N;

        // Cleared first so that a false return from the checks below leaves 0.0 rather than a
        // previous result.
        coordinateX = 0.0;
        coordinateY = 0.0;

        if(lat < 0.0 || Math.PI / 2.0 < lat) {
			ErrorLog.println("BL2XYTokyoDatum::calcXYRadian phi=" + lat);
			return false;
		}
		if(lng < 0.0 || Math.PI < lng) {
			ErrorLog.println("BL2XYTokyoDatum::calcXYRadian lambda=" + lng);
			return false;
		}

        // Powers of cos and tan are worked out once because the series terms up to the eighth
        // order use them repeatedly.
        double sinphi = Math.sin(lat);
        double cosphi = Math.cos(lat);
        double cosphi2 = cosphi * cosphi;
        double cosphi3 = cosphi2 * cosphi;
        double cosphi4 = cosphi3 * cosphi;
        double cosphi5 = cosphi4 * cosphi;
        double cosphi6 = cosphi5 * cosphi;
        double cosphi7 = cosphi6 * cosphi;
        double cosphi8 = cosphi7 * cosphi;

        // The north coordinate starts from the difference of the two arc lengths, so a point on
        // the origin latitude with no longitude offset gets Y = 0.
        originRadianBLength = calcMeridianLength(getOriginRadianB(coordSystem));
        radianBLength = calcMeridianLength(lat);

        // W = sqrt(1 - e^2 sin^2 phi); it is positive for any e below 1, and the check only guards
        // the division in N.
        B_BottomRoot = Math.sqrt(1 - PARAM_E1 * PARAM_E1 * sinphi * sinphi);
        if(B_BottomRoot == 0.0){
			ErrorLog.println("BL2XYTokyoDatum::calcXYRadian zero W");
			return false;
		}

        // N = a / W is the radius of curvature in the prime vertical, and it scales every
        // longitude-offset term.
        N = PARAM_A/B_BottomRoot;

        double tan = Math.tan(lat);
        double tan2 = tan*tan;
        double tan4 = tan2*tan2;
        double tan6 = tan4*tan2;

        // Offset from the zone's origin meridian in radians: in zone 9 (139.8333...) a longitude
        // of 140 degrees gives 1/6 degree, about 0.0029089 rad, and points west of the origin give
        // negative values.
        double deltaRadianl = lng-getOriginRadianL(coordSystem);

        double deltaRadian2 = deltaRadianl * deltaRadianl;
        double deltaRadian3 = deltaRadian2 * deltaRadianl;
        double deltaRadian4 = deltaRadian3 * deltaRadianl;
        double deltaRadian5 = deltaRadian4 * deltaRadianl;
        double deltaRadian6 = deltaRadian5 * deltaRadianl;
        double deltaRadian7 = deltaRadian6 * deltaRadianl;
        double deltaRadian8 = deltaRadian7 * deltaRadianl;

         double eta2 = (PARAM_E2 * PARAM_E2 * cosphi * cosphi);

        // The northing is the arc-length difference plus even powers of the offset, all multiplied
        // by the scale factor M0.
        coordinateY = ((radianBLength-originRadianBLength)
       		 + N*cosphi2*tan*deltaRadian2/2.0
       		 + N*cosphi4*tan*(5.0 - tan2 + 9.0*eta2 + 4.0 * (eta2*eta2))*deltaRadian4/24.0
       		 - N*cosphi6*tan*(-61.0 + 58.0 * tan2 - tan4 - 270.0 * eta2 + 330.0 * tan2*eta2)*deltaRadian6/720.0
       		 - N*cosphi8*tan*(-1385.0 + 3111.0 * tan2 - 543.0 * tan4 + tan6)*deltaRadian8/40320.0)*M0;

        // The easting uses only odd powers of the offset, so it changes sign with the offset and
        // is 0 on the origin meridian.
        coordinateX = ((N*cosphi* deltaRadianl
        	 - N*cosphi3*(-1.0+tan2-eta2)* deltaRadian3/6.0
      		 - N*cosphi5*(-5.0 + 18.0*tan2 - tan4 - 14.0 * eta2 + 58.0* tan2*eta2)* deltaRadian5/120.0
      		 - N*cosphi7*(-61.0 + 479.0 * tan2 - 179.0 * tan4 + tan6)* deltaRadian7/5040.0
      		 )*M0);

        return true;
    }


	/**
	 * Inverse of calcXYRadian: x is the east offset and y the north offset in metres from the zone
	 * origin. It has no range checks, and on a zero W it returns false without changing
	 * radianB/radianL.
	 */
	public static final boolean calcBL(double x, double y, int coordSystem) {

        double  w,n, n1,n2,n3,n4,n5,n6,n7,n8,tan,tan2,tan4,tan6  ;
		double eta2;
		double eta4;
		double fi1;
		double sinfi1;
		double cosfi1;
		double   x1,x2,x3,x4,x5,x6,x7;
		// The starting latitude fi1 is the one whose arc length equals the origin's arc length
		// plus y/M0, so at y = 0 it is the origin latitude.
		fi1 = calcMeridianLatitude(y, coordSystem);
        sinfi1 = Math.sin(fi1);
        cosfi1 = Math.cos(fi1);
        w = Math.sqrt(1 - PARAM_E1 * PARAM_E1 * sinfi1 * sinfi1);
        if(w == 0.0){
			ErrorLog.println("BL2XYTokyoDatum::calcBL zero W");
			return false;
		}
        n = PARAM_A/w;
        n1 = n;
        n2 = n1*n;
        n3 = n2*n;
        n4 = n3*n;
        n5 = n4*n;
        n6 = n5*n;
        n7 = n6*n;
        n8 = n7*n;
        tan = Math.tan(fi1);
        tan2 = tan*tan;
        tan4 = tan2*tan2;
        tan6 = tan4*tan2;

        eta2 = (PARAM_E2 * PARAM_E2 * cosfi1*cosfi1);
        eta4 = eta2*eta2;

        // Removes the scale factor first, e.g. x = 9999 m gives x1 = 10000 m for the series.
        x1 = x/M0;
        x2 = x1*x1;
        x3 = x2*x1;
        x4 = x3*x1;
        x5 = x4*x1;
        x6 = x5*x1;
        x7 = x6*x1;

        // Latitude is fi1 minus even powers of x1; at x = 0 it equals fi1.
        radianB = (fi1
                 -1.0/(2.0 *n2)* tan*(1.0+(eta2)) * (x2)
                 +1.0/(24.0 * n4)* tan*(5.0 + 3.0 * (tan2) + 6.0 * (eta2) - 6.0 * (tan2)*(eta2) - 3.0 *(eta4) - 9.0 * (tan2)*(eta4)) * (x4)
                 -1.0/(720.0 * n6)* tan*(61.0 + 90.0 * (tan2)+45.0 * (tan4)+107.0 * (eta2)-162.0*(tan2)*(eta2)- 45.0 * (tan4)*(eta2) )* (x6)
                 +1.0/(40320.0 * n8)* tan*(1385.0 + 3633.0 * (tan2)+4095.0 * (tan4)+1575.0 * (tan6))* (x7*x1));

        // Longitude is the origin meridian plus odd powers of x1 over N cos fi1, so at x = 0 it is
        // exactly the origin longitude.
        radianL = (getOriginRadianL(coordSystem)
                 + 1.0 / (n*cosfi1) *  x1
                 - 1.0 / (6.0*n3*cosfi1) *  (1.0+2.0* (tan2)+ (eta2))  *  (x3)
                 + 1.0 / (120.0*n5*cosfi1) *  (5.0 + 28.0* (tan2)+24.0* (tan4)+6.0 * (eta2) +8.0* (tan2)*(eta2)) *(x5)
                 - 1.0 / (5040.0*n7*cosfi1) *  (61.0 + 662.0* (tan2)+1320.0* (tan4)+720.0* (tan6)) * (x7));

        return true;
    }

    /**
     * Solves for the latitude whose arc length from the equator is the origin's arc length plus
     * coordinateY/M0, by Newton steps that start at the origin latitude. Example: coordinateY = 0
     * makes g equal yo, so w and df are 0 and the first pass returns the origin latitude.
     */
    private static double calcMeridianLatitude(double coordinateY, int coordSystem) {
        double w, w1;//修正量の分子・分母の計算用
        double n,n2,  fi, ys,sinfi2,sinfi,cosfi,g; //測地緯度、子午線弧長

        double fi1;
        double yo;

        //標準緯度（暫時的な測地緯度）の取得
        fi1 = getOriginRadianB(coordSystem);
        ys = calcMeridianLength(fi1);
        //目標の子午線弧長
        yo = ys + coordinateY/M0;

        //判定
        boolean f1 = false;

        // g always holds the arc length of the current guess fi; it is recomputed after each step
        // that does not converge.
        fi = fi1; //仮測地緯度の初期値
        g = ys;
        for( int i = 0; i < 10000; i++ ){
            sinfi = Math.sin(fi);
            sinfi2 = sinfi*sinfi;
            cosfi = Math.cos(fi);
            // Numerator and denominator of the correction come from the error g - yo and the
            // derivative of arc length with respect to latitude.
            w = 2.0* (g-yo)*Math.pow(1-PARAM_E1*PARAM_E1*sinfi2,3.0/2.0);
            w1 = 3.0*PARAM_E1*PARAM_E1*(g-yo)*sinfi*cosfi*Math.pow(1-PARAM_E1*PARAM_E1*sinfi2,0.5);

            n = w;  //dfの分子
            n2 = w1 - 2.0*PARAM_A*(1-PARAM_E1*PARAM_E1);  //dfの分母

            // A zero denominator ends the search and returns the current guess as it stands.
            if(n2 == 0.0){
				ErrorLog.println("BL2XYTokyoDatum::calcMeridianLatitude zero denominator");
				return fi;
			}

            double df = n/n2;  //dfの値
            // The step that passes the threshold is still added before leaving, so the returned fi
            // includes the last correction.
            if (Math.abs(df) < 5.555555555555556e-09) {  //dfが小さい場合
                fi = fi + df;  //仮測地緯度を修正量だけ加える。
				f1 = true;
                break; //ループを抜ける
            } else {
                fi = fi + df;//仮測地緯度を修正量だけ加える。
                //仮測地緯度の子午線弧長を求める
                g = calcMeridianLength(fi);
            }

        }

		//　収束しなかった場合
		if (!f1) {
			// After 10000 steps without convergence the last guess is still returned and only this
			// message is written.
			Chk.wrt("BL2XYTokyoDatum::calcMeridianLatitude not converge");
		}
		return fi;

    }

	private static final double getOriginRadianB(int coordSystem) {
		return Math.toRadians(getOriginDegreeB(coordSystem));
	}

	/**
	 * Origin latitude in degrees for zones 1 to 19; any other number logs and returns 0.0, and the
	 * conversions then carry on from that origin and still return true.
	 */
	public static final double getOriginDegreeB(int coordSystem) {
		switch (coordSystem) {
			case 1:
				return 33.0;
			case 2:
				return 33.0;
			case 3:
				return 36.0;
			case 4:
				return 33.0;
			case 5:
				return 36.0;
			case 6:
				return 36.0;
			case 7:
				return 36.0;
			case 8:
				return 36.0;
			case 9:
				return 36.0;
			case 10:
				return 40.0;
			case 11:
				return 44.0;
			case 12:
				return 44.0;
			case 13:
				return 44.0;
			case 14:
				return 26.0;
			case 15:
				return 26.0;
			case 16:
				return 26.0;
			case 17:
				return 26.0;
			case 18:
				return 20.0;
			case 19:
				return 26.0;
			default:
				ErrorLog.println("BL2XYTokyoDatum::getOrignDegreeB coordSystem=" + coordSystem);
				return 0.0;
		}
	}

	private static final double getOriginRadianL(int coordSystem) {
		return Math.toRadians(getOriginDegreeL(coordSystem));
	}

	/**
	 * Origin longitude in degrees for the same zones; values such as 132.1666... and 134.3333...
	 * are the degree form of minutes of arc, and unknown zones log and yield 0.0.
	 */
	public static final double getOriginDegreeL(int coordSystem) {
		switch (coordSystem) {
			case 1:
				return 129.50;
			case 2:
				return 131.0;
			case 3:
				return 132.16666666666666;
			case 4:
				return 133.50;
			case 5:
				return 134.33333333333334;
			case 6:
				return 136.0;
			case 7:
				return 137.16666666666666;
			case 8:
				return 138.50;
			case 9:
				return 139.83333333333334;
			case 10:
				return 140.83333333333334;
			case 11:
				return 140.25;
			case 12:
				return 142.250;
			case 13:
				return 144.250;
			case 14:
				return 142.0;
			case 15:
				return 127.50;
			case 16:
				return 124.0;
			case 17:
				return 131.0;
			case 18:
				return 136.0;
			case 19:
				return 154.0;
			default:
				ErrorLog.println("BL2XYTokyoDatum::getOrignDegreeL coordSystem=" + coordSystem);
				return 0.0;
		}
	}

	/**
	 * Writes e, its even powers and CONST_A..CONST_I through Chk so the series constants can be
	 * checked by eye.
	 */
	public final static void checkWrite() {
		Chk.wrt("BL2XYTokyoDatum::checkWrite E1=" + PARAM_E1);
		// The labels E2..E8 here are powers of the first eccentricity, not PARAM_E2.
		Chk.wrt("BL2XYTokyoDatum::checkWrite E2=" + Math.pow(PARAM_E1, 2));
		Chk.wrt("BL2XYTokyoDatum::checkWrite E4=" + Math.pow(PARAM_E1, 4));
		Chk.wrt("BL2XYTokyoDatum::checkWrite E6=" + Math.pow(PARAM_E1, 6));
		Chk.wrt("BL2XYTokyoDatum::checkWrite E8=" + Math.pow(PARAM_E1, 8));

		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_A=" + CONST_A);
		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_B=" + CONST_B);
		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_C=" + CONST_C);
		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_D=" + CONST_D);
		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_E=" + CONST_E);
		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_F=" + CONST_F);
		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_G=" + CONST_G);
		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_H=" + CONST_H);
		Chk.wrt("BL2XYTokyoDatum::checkWrite CONST_I=" + CONST_I);
	}
}
