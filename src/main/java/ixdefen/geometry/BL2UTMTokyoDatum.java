/*
 * Converts between latitude and longitude on the Bessel ellipsoid and UTM easting and northing,
 * using Transverse Mercator power series in the longitude offset from the zone's central meridian.
 * The static initialisers fold the eccentricity series into the nine coefficients
 * VALUE_B1..VALUE_B9, and calcMeridianLength uses them to give the meridian arc. bl2UtmRadian uses
 * that arc directly, while utm2BlRadian inverts it step by step through calcMeridianLatitude.
 * Results are not returned but written to public static fields: coordinateE, coordinateN and
 * zoneNumber going forward, radianB and radianL going back. A caller must read them after a true
 * return and before the next conversion call, since every caller shares one set.
 */
package ixdefen.geometry;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

/******************************************************************************/
/**
ベッセル楕円体（日本測地系）の緯度経度とUTM座標を相互に変換する

1  定数の設定

M0					= 0.9996

A					= 1 + e1^2 * 3/4 + e1^4 * 45/64 + e1^6 * 175/256 + e1^8 * 11025/16384 + e1^10 * 43659/65536 + e1^12 * 693693/1048576 + e1^14 * 19324305/29360128 + e1^16 * 4927697775 / 7516192768

B					= e1^2 * 3/4 + e1^4 * 15/16 + e1^6 * 525/512 + e1^8 * 2205/4028 + e1^10 * 72765/65536 + e1^12 * 297297/262144 + e1^14 * 135270135/117440512 + e1^16 * 547521975/469762048

C					= e1^4 * 15/64 + e1^6 * 105/256 + e1^8 * 2205/4096 + e1^10 * 10395/16384 + e1^12 * 1486485/2097152 + e1^14 * 45090045/58720256 + e1^16 * 766530765/939524096

D					= e1^6 * 35/512 + e1^8 * 315/2048 + e1^10 * 31185/131072 + e1^12 * 165165/524288 + e1^14 * 45090045/117440512 + e1^16 * 209053845/469762048

E					= e1^8 * 315/16384 + e1^10 * 3465/65536 + e1^12 * 99099/1048576 + e1^14 * 4099095/29360128 + e1^16 * 348423075/1879048192

F					= e1^10 * 693/131072 + e1^12 * 9009/524288 + e1^14 * 4099095/117440512 + e1^16	* 26801775/469762048

G					= e1^12 * 3003/2097152 + e1^14 * 315315/58720256 + e1^16 * 11486475/939524096

H					= e1^14 * 45045/117440512 + e1^16 * 765765/469762048

I					= e1^16 * 765765/7516192768

	値	 A = 1, B = 3/4, C = 15/64, D = 35/512, E = 315/16384, F = 693/131072, G = 3003/2097152, H = 45045/117440512, I = 765765/7516192768

Aはe1^0 / Bはe1^2 / Cはe1^4 / Dはe1^6 / Eはe1^8 / Fはe1^10 / Gはe1^12 / Hはe1^14 /Iはe1^16の係数

2  子午線長の計算

	L					= a(1-e1^2) * (A*φ - B/2*sin(2φ) + C/4*sin(4φ) - D/6*sin(6φ) + E/8*sin(8φ) - F/10*sin(10φ) + G/12*sin(12φ) - H/14*sin(14φ) + I/16*sin(16φ))
*/
/******************************************************************************/
public class BL2UTMTokyoDatum {

	//--------------------------------------------------------------------------
	// ベッセル楕円体の扁平率 f
	//--------------------------------------------------------------------------
	private static final double PARAM_F = 0.0033427731799399794;

	// 地球の長半径(m)
	private static final double	PARAM_A	= 6377397.155;

	// 地球の短半径(a-fa)
	private static final double	PARAM_B	= 6356078.962832441;

	// 第一離心率 = SQRT(e^^2 ) = SQRT(a^^2-b^^2 / a^^2)
	private static final double	PARAM_E1	= Math.sqrt(0.006674372227347303);

	// 第二離心率 = SQRT(e2^^2 ) = SQRT(a^^2-b^^2 / b^^2)
	private static final double	PARAM_E2	= Math.sqrt(0.006719218794659851);

	//--------------------------------------------------------------------------
	// 中央経線での縮尺係数 m0＝0.9996
	//--------------------------------------------------------------------------
	private static final double M0 = 0.9996;

	//--------------------------------------------------------------------------
	// 定数の設定
	//--------------------------------------------------------------------------
	private static final double CONST_A =
							1.0 +
							Math.pow( PARAM_E1, 2) * 3.0 / 4.0 +
							Math.pow( PARAM_E1, 4) * 45.0 / 64.0 +
							Math.pow( PARAM_E1, 6) * 175.0 / 256.0 +
							Math.pow( PARAM_E1, 8) * 11025.0 / 16384.0 +
							Math.pow( PARAM_E1,10) * 43659.0 / 65536.0 +
							Math.pow( PARAM_E1,12) * 693693.0 / 1048576.0 +
							Math.pow( PARAM_E1,14) * 19324305.0 / 29360128.0 +
							Math.pow( PARAM_E1,16) * 4927697775.0 / 7516192768.0;

	/**
	 * CONST_B through CONST_I are the coefficients of the sin(2φ)..sin(16φ) terms of the arc
	 * series, each summed only up to the e1^16 power.
	 */
	private static final double CONST_B =
							Math.pow( PARAM_E1, 2) * 3.0 / 4.0 +
							Math.pow( PARAM_E1, 4) * 15.0 / 16.0 +
							Math.pow( PARAM_E1, 6) * 525.0 / 512.0 +
							Math.pow( PARAM_E1, 8) * 2205.0 / 4028.0 +
							Math.pow( PARAM_E1,10) * 72765.0 / 65536.0 +
							Math.pow( PARAM_E1,12) * 297297.0 / 262144.0 +
							Math.pow( PARAM_E1,14) * 135270135.0 / 117440512.0 +
							Math.pow( PARAM_E1,16) * 547521975.0 / 469762048.0;

	private static final double CONST_C =
							Math.pow( PARAM_E1, 4) * 15.0 / 64.0 +
							Math.pow( PARAM_E1, 6) * 105.0 / 256.0 +
							Math.pow( PARAM_E1, 8) * 2205.0 / 4096.0 +
							Math.pow( PARAM_E1,10) * 10395.0 / 16384.0 +
							Math.pow( PARAM_E1,12) * 1486485.0 / 2097152.0 +
							Math.pow( PARAM_E1,14) * 45090045.0 / 58720256.0 +
							Math.pow( PARAM_E1,16) * 766530765.0 / 939524096.0;

	private static final double CONST_D =
							Math.pow( PARAM_E1, 6) * 35.0 / 512.0 +
							Math.pow( PARAM_E1, 8) * 315.0 / 2048.0 +
							Math.pow( PARAM_E1,10) * 31185.0 / 131072.0 +
							Math.pow( PARAM_E1,12) * 165165.0 / 524288.0 +
							Math.pow( PARAM_E1,14) * 45090045.0 / 117440512.0 +
							Math.pow( PARAM_E1,16) * 209053845.0 / 469762048.0;

	private static final double CONST_E =
							Math.pow( PARAM_E1, 8) * 315.0 / 16384.0 +
							Math.pow( PARAM_E1,10) * 3465.0 / 65536.0 +
							Math.pow( PARAM_E1,12) * 99099.0 / 1048576.0 +
							Math.pow( PARAM_E1,14) * 4099095.0 / 29360128.0 +
							Math.pow( PARAM_E1,16) * 348423075.0 / 1879048192.0;

	private static final double CONST_F =
							Math.pow( PARAM_E1,10) * 693.0 / 131072.0 +
							Math.pow( PARAM_E1,12) * 9009.0 / 524288.0 +
							Math.pow( PARAM_E1,14) * 4099095.0 / 117440512.0 +
							Math.pow( PARAM_E1,16)	* 26801775.0 / 469762048.0;

	private static final double CONST_G =
							Math.pow( PARAM_E1,12) * 3003.0 / 2097152.0 +
							Math.pow( PARAM_E1,14) * 315315.0 / 58720256.0 +
							Math.pow( PARAM_E1,16) * 11486475.0 / 939524096.0;

	private static final double CONST_H =
							Math.pow( PARAM_E1,14) * 45045.0 / 117440512.0 +
							Math.pow( PARAM_E1,16) * 765765.0 / 469762048.0;

	/**
	 * CONST_I has a single e1^16 term, and e1^16 is about 3.9e-18, so this ninth term is far below
	 * a millimetre on the arc.
	 */
	private static final double CONST_I =
							Math.pow( PARAM_E1,16)	* 765765.0 / 7516192768.0;

	//--------------------------------------------------------------------------
	// 子午線長の各項の係数
	//--------------------------------------------------------------------------
	private static final double VALUE_A =  PARAM_A * (1.0 - PARAM_E1 * PARAM_E1);
	/**
	 * Each VALUE_Bk already holds a(1-e1^2), the alternating sign and the 1/(2k-2) divisor of its
	 * term, so calcMeridianLength needs only the sines and one sum.
	 */
	private static final double VALUE_B1 =  VALUE_A * CONST_A;
	private static final double VALUE_B2 =  VALUE_A * ( - CONST_B / 2.0);
	private static final double VALUE_B3 =  VALUE_A * (  CONST_C / 4.0);
	private static final double VALUE_B4 =  VALUE_A * ( - CONST_D / 6.0);
	private static final double VALUE_B5 =  VALUE_A * (  CONST_E / 8.0);
	private static final double VALUE_B6 =  VALUE_A * ( - CONST_F / 10.0);
	private static final double VALUE_B7 =  VALUE_A * (  CONST_G / 12.0);
	private static final double VALUE_B8 =  VALUE_A * ( - CONST_H / 14.0);
	private static final double VALUE_B9 =  VALUE_A * (  CONST_I / 16.0);

	//*************************************************************************
	/** UTMの帯番号（経度6度ごとに60帯、0は経度から自動決定） */
	//*************************************************************************
	public static final int ZONE_NUMBER_AUTO = 0;
	/**
	 * Explicit zones must be 1..60 inclusive. utm2BlRadian rejects ZONE_NUMBER_AUTO (0) because it
	 * has no longitude from which to derive a zone.
	 */
	public static final int ZONE_NUMBER_MIN = 1;
	public static final int ZONE_NUMBER_MAX = 60;

	/**
	 * Easting in metres, including the 500000 false easting. It is reset to 0.0 at the start of
	 * bl2UtmRadian, but range failures in bl2UtmDegree return before that reset and leave the
	 * previous value.
	 */
	public static double coordinateE;
	/**
	 * Northing in metres with no false northing, so a point at latitude 0 gets exactly 0.
	 */
	public static double coordinateN;
	/**
	 * Written only by utm2BlRadian, in radians, and not cleared on failure, so a false return
	 * leaves the previous result in place.
	 */
	public static double radianB;
	public static double radianL;
	/**
	 * Zone used by the last successful bl2UtmRadian call, after ZONE_NUMBER_AUTO is resolved.
	 * utm2BlRadian never updates it.
	 */
	public static int zoneNumber;

	//*************************************************************************
	/** 緯度経度（ψ、λ度単位）から直行座標に変換する */
	//*************************************************************************
	public static final boolean bl2UtmDegree(
											double latitude,		// phi or ido
											double longitude,		// lambda or keido
											int zoneNumber
	) {
		// Only latitudes 0..90 and longitudes 0..180 east are accepted; bl2UtmRadian checks the
		// same bounds again in radians.
		if(latitude < 0.0 || 90.0 < latitude) {
			ErrorLog.println(
				"BL2UTMTokyoDatum::bl2UtmDegree degreeB=" + latitude);
			return false;
		}
		if(longitude < 0.0 || 180.0 < longitude) {
			ErrorLog.println(
				"BL2UTMTokyoDatum::bl2UtmDegree degreeL=" + longitude);
			return false;
		}

		return bl2UtmRadian(
					Math.toRadians( latitude ), Math.toRadians( longitude ), zoneNumber);
	}

	//*************************************************************************
	/** 緯度経度（ψ、λラジアン単位）から直行座標に変換する */
	//*************************************************************************
	public static final boolean bl2UtmRadian(
									double phi,			// ido latitude
									double lambda,		// keido longitude
									int zoneNumber
	) {
		// 結果初期化
		coordinateE = 0.0;
		coordinateN = 0.0;

		// From here on, any failure leaves easting and northing at 0.0, while the zoneNumber field
		// keeps its old value until the assignment after the zone check.
		if( phi < 0.0 || Math.PI * 0.5 < phi ) {
			ErrorLog.println("BL2UTMTokyoDatum::bl2UtmRadian phi=" + phi);
			return false;
		}
		if( lambda < 0.0 || Math.PI < lambda ) {
			ErrorLog.println("BL2UTMTokyoDatum::calcXYRadian lambda=" + lambda);
			return false;
		}
		// Example: 139.7° E gives 31 + (int)(139.7/6) = 31 + 23 = 54. Exactly 180° gives 61, which
		// the next check rejects.
		if( zoneNumber == ZONE_NUMBER_AUTO ) {
			zoneNumber = getZoneNumberRadian(lambda);
		}
		if( zoneNumber < ZONE_NUMBER_MIN || ZONE_NUMBER_MAX < zoneNumber ) {
			ErrorLog.println(
				"BL2UTMTokyoDatum::calcXYRadian zoneValue=" + zoneNumber +
				" lambda(degree)=" + Math.toDegrees( lambda ) );
			return false;
		}
		BL2UTMTokyoDatum.zoneNumber = zoneNumber;

		double sin = Math.sin(phi);
		double cos = Math.cos(phi);
		double cos2 = cos * cos;
		double cos3 = cos2 * cos;
		double cos4 = cos3 * cos;
		double cos5 = cos4 * cos;
		double cos6 = cos5 * cos;
		double cos7 = cos6 * cos;
		double cos8 = cos7 * cos;

		// Meridian arc from the equator to phi. The M0 scale is applied later to the whole
		// northing series, not here.
		double S = calcMeridianLength(phi);

		// Because e1^2 is about 0.00667, W lies between about 0.99666 and 1 for any latitude.
		double W = Math.sqrt(1.0 - PARAM_E1 * PARAM_E1 * sin * sin);
		if( W == 0.0 ) {
			ErrorLog.println("BL2UTMTokyoDatum::calcXYRadian zero W");
			return false;
		}
		double N = PARAM_A / W;

		// π/2 passes the range check, and Math.tan of it is about 1.6e16 rather than infinite, so
		// a pole input gives huge values instead of an exception.
		double t = Math.tan( phi );
		double t2 = t * t;
		double t4 = t2 * t2;
		double t6 = t4 * t2;

		// The central meridian is zone*6 - 183 degrees. Zone 54 centres on 141°, so 139.7° E gives
		// l = -1.3° ≈ -0.02269 rad and an easting below 500000.
		double l = lambda - ((double)zoneNumber * 6.0 - 183.0) * Math.PI / 180.0;
		double l2 = l * l;
		double l3 = l2 * l;
		double l4 = l3 * l;
		double l5 = l4 * l;
		double l6 = l5 * l;
		double l7 = l6 * l;
		double l8 = l7 * l;

		// n2 is η² = e'^2 cos²φ itself, not a square of another n; utm2BlRadian names the same
		// quantity n.
		double n2 = PARAM_E2 * PARAM_E2 * cos * cos;

		// ------------------------------------------------------------------
		// UTM座標のN、Eを計算
		// ------------------------------------------------------------------
		coordinateN = (S +
			N * cos2 * t * l2 / 2.0 +
			N * cos4 * t * (5.0 - t2 + 9.0* n2 + 4.0 * (n2 * n2)) * l4 / 24.0 -
			N * cos6 * t * (-61.0 + 58.0 * t2 - t4 - 270.0 * n2 + 330.0 * t2 * n2) * l6 / 720.0 -
			N * cos8 * t * (-1385.0+3111.0 * t2 - 543.0 * t4 + t6) * l8 / 40320.0) * M0;

		// Easting uses odd powers of l, scaled by M0 and offset by 500000, so a point on the
		// central meridian (l = 0) gets exactly 500000. The northing above uses even powers, and
		// every term there except S carries t, so it equals M0*S when l is 0.
		coordinateE = (
			N * cos * l -
			N * cos3 * (-1.0 + t2 - n2) * l3 / 6.0 -
			N * cos5 * (-5.0 + 18.0 * t2 - t4 - 14.0 * n2 + 58.0 * t2 * n2) * l5 / 120.0 -
			N * cos7 * (-61.0 + 479.0 * t2 - 179.0 * t4 + t6) * l7 / 5040.0) * M0 + 500000.0;

		return true;
	}

	//*************************************************************************
	/** UTM座標（x、ｙ）を緯度経度(B、Lラジアン単位)に変換する */
	//*************************************************************************
	public static final boolean utm2BlRadian(
										double x,			// x coordinate easting
										double y,			// y coordinate northing
										int zoneNumber
	) {
		// Only the zone is validated here; x and y pass through without range checks.
		if( zoneNumber < ZONE_NUMBER_MIN || ZONE_NUMBER_MAX < zoneNumber ) {
			ErrorLog.println("BL2UTMTokyoDatum::utm2BlRadian zoneValue=" + zoneNumber);
			return false;
		}

		// y is taken as the M0-scaled meridian arc. calcMeridianLatitude removes the scale and
		// finds the footpoint latitude B whose arc matches it.
		double S = y;
		double B = calcMeridianLatitude(S);
		double sin = Math.sin(B);
		double cos = Math.cos(B);

		// ---------------------------------------------------
		// 補助量Wを求める
		// ---------------------------------------------------
		double W = Math.sqrt( 1.0 -
					PARAM_E1 * PARAM_E1 * (sin * sin) );
		if( W == 0.0 ) {
			ErrorLog.println("BL2UTMTokyoDatum::calcBL zero W");
			return false;
		}

		// ---------------------------------------------------
		// 卯酉線曲率半径・N
		// ---------------------------------------------------
		double N = PARAM_A / W;
		// Powers of N up to the eighth are needed for the series denominators below.
		double N2 =  N * N;
		double N3 = N2 * N;
		double N4 = N3 * N;
		double N5 = N4 * N;
		double N6 = N5 * N;
		double N7 = N6 * N;
		double N8 = N7 * N;

		double t = Math.tan(B);
		double t2 = t * t;
		double t4 = t2 * t2;
		double t6 = t4 * t2;

		// n is η², the same as n2 in bl2UtmRadian; n2 here is its square.
		double n = PARAM_E2 * PARAM_E2 * (cos * cos);
		double n2 = n * n;

		// Removing the false easting and the scale leaves p as the unscaled distance east of the
		// central meridian, negative to the west.
		x = (x - 500000.0) / M0;
		double p = x;
		double p2 = p * p;
		double p3 = p2 * p;
		double p4 = p3 * p;
		double p5 = p4 * p;
		double p6 = p5 * p;
		// Latitude subtracts even-power corrections in p from the footpoint B (p7*p supplies the
		// eighth power). Longitude adds odd-power terms, each divided by cos B, to the central
		// meridian zone*6-183 degrees converted to radians.
		double p7 = p6 * p;

		// --------------------------------------------------
		// φ＝緯度を求める
		// --------------------------------------------------
		radianB = B
			- (1.0 / (2.0 * N2)) * t * ((1.0 + n)) * (p2)
			+ (1.0 / (24.0 * N4)) * t * (5.0 + (3.0 * t2) + (6.0 * n) - (6.0 * t2 * n) - (3.0 * n2) - (9.0 * t2 * n2)) * (p4)
			- (1.0 / (720.0 * N6)) * t * (61.0 + (90.0 * t2) + (45.0 * t4) + (107.0 * n) - (162.0 * t2 * n) - (45.0 * t4 * n)) * (p6)
			+ (1.0 / (40320.0 * N8)) * t * (1385.0 + (3633.0 * t2) + (4095.0 * t4) + (1575.0 * t6)) * (p7 * p);

		// --------------------------------------------------
		// 経度を求める
		// --------------------------------------------------
		radianL = ((((double)(zoneNumber * 6) - 183.0) * Math.PI) / 180.0)
			+ (1.0 / (N * cos)) * p
			- (1.0 / (6.0 * N3 * cos)) * ((1.0 + (2.0 * t2) + n)) * (p3)
			+ (1.0 / (120.0 * N5 * cos)) * (5.0 + (28.0 * t2) + (24.0 * t4) + (6.0 * n) + (8.0 * t2 * n)) * (p5)
			- (1.0 / (5040.0 * N7 * cos)) * (61.0 + (662.0 * t2) + (1320.0 * t4) + (720.0 * t6)) * (p7);

		// Once the zone and W checks pass, this returns true even when calcMeridianLatitude
		// stopped without converging, since that method only logs.
		return true;
	}

	//*************************************************************************
	/**
	緯度φまでの子午線弧長（Ｌ）を求める
	Ｌ = a(1-e1^2) * (A * φ - B/2 * sin(2 *φ) + C/4 * sin(4 *φ) - D/6 * sin(6 *φ) +	E/8 * sin(8 *φ) - F/10 * sin(10 *φ) + G/12 * sin(12 *φ) - H/14 * sin(14 *φ) + I/16 * sin(16 * φ))
	*/
	//*************************************************************************
	private static final double calcMeridianLength(
									double phi
	) {
		// At phi = 0 every sine and the linear term are 0, so the arc is exactly 0.
		return( VALUE_B1 * phi
				+ VALUE_B2 * Math.sin(2.0 * phi)
				+ VALUE_B3 * Math.sin(4.0 * phi)
				+ VALUE_B4 * Math.sin(6.0 * phi)
				+ VALUE_B5 * Math.sin(8.0 * phi)
				+ VALUE_B6 * Math.sin(10.0 * phi)
				+ VALUE_B7 * Math.sin(12.0 * phi)
				+ VALUE_B8 * Math.sin(14.0 * phi)
				+ VALUE_B9 * Math.sin(16.0 * phi) );
	}

	//*************************************************************************
	/** 真北方向からの距離（Ｓ）で与えられた子午線上の緯度を数値解析法で求める */
	//*************************************************************************
	private static double calcMeridianLatitude(
									double y				// meridian length : same as meridian north
	) {
		// After 10000 steps without converging, the last estimate is returned.
		final int RETRY_COUNT = 10000;

		// L0 is 0 because every term vanishes at 0. L1 is the target arc with the scale removed;
		// for example, y = 3,997,000 gives L1 ≈ 3,998,599.4.
		double L0 = calcMeridianLength(0.0);
		double L1 = L0 + y / M0;

		// The search starts at the equator, where the current arc S1 equals L0.
		double P0 = 0.0;
		double S1 = L0;
		boolean isConverge = false;
		for(int i = 0; i < RETRY_COUNT; ++i) {
			double sin1 = Math.sin(P0);
			double sin2 = sin1 * sin1;
			double cos = Math.cos(P0);
			// E = p/q is the correction step and is proportional to the remaining arc error S1 -
			// L1. The constant term keeps q near -1.27e7, so while S1 is below L1 both p and q are
			// negative, E is positive and P0 moves north.
			double p = 2.0 * (S1 - L1) *
				Math.pow(1.0 - PARAM_E1 * PARAM_E1 * sin2, 3.0/2.0);
			double q = 3.0 * PARAM_E1 * PARAM_E1 * (S1 - L1) * sin1 * cos *
				Math.pow(1.0 - PARAM_E1 * PARAM_E1 * sin2, 0.5) - 12754794.31 *
				(1.0 - PARAM_E1 * PARAM_E1);
			// The guard returns the current estimate rather than dividing by zero.
			if( q == 0.0 ) {
				ErrorLog.println("BL2UTMTokyoDatum::calcMeridianLatitude zero denominator");
				return P0;
			}
			double E = p / q;

			// --------------------------------------------------
			// 補正量が十分小さければ収束とする
			// --------------------------------------------------
			if( Math.abs(E) < 5.555555555555556e-09 ) {
				// The final small correction is still applied before stopping, so the returned
				// latitude includes it.
				P0 += E;
				isConverge = true;
				break;
			}

			// The arc is recomputed at the new latitude so the next step measures the error that
			// remains.
			P0 += E;	// update latitude by the correction
			S1 = calcMeridianLength(P0);	// meridian length at the new latitude
		}

		// exit do loop but does not converge
		if( !isConverge ) {
			// This is only logged, and P0 is returned anyway, so callers cannot tell that it did
			// not converge.
			Chk.wrt("BL2UTMTokyoDatum::calcMeridianLatitude not converge");
		}

		return P0;
	}

	//*************************************************************************
	/** 経度（度単位）からUTMの帯番号を求める */
	//*************************************************************************
	public static final int getZoneNumberDegree(
								double lambda) {
		// Zone 31 starts at 0° and each 6° adds one. The int cast truncates toward zero, so
		// 0..5.999° gives 31, 174..179.999° gives 60, and exactly 180° gives 61.
		final int INITIAL_ZONE_NUMBER = 31;
		final int ZONE_WIDTH_IN_DEGREE = 6;

		return INITIAL_ZONE_NUMBER +
			(int)(lambda / (double)ZONE_WIDTH_IN_DEGREE);
	}

	//*************************************************************************
	/** 経度（ラジアン単位）からUTMの帯番号を求める */
	//*************************************************************************
	public static final int getZoneNumberRadian(
									double lambda			// radian
	) {
		// Example: π/2 rad is 90°, which gives 31 + 15 = 46.
		return( getZoneNumberDegree( Math.toDegrees(lambda) ) );
	}

	//*************************************************************************
	/** 定数チェック */
	//*************************************************************************
	public static final void checkWrite() {
		// Passes e1 and its even powers (labelled E2..E8), then the nine series coefficients, to
		// Chk.wrt. No state is changed.
		Chk.wrt("BL2UTMTokyoDatum::checkWrite E1=" + PARAM_E1);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite E2=" + Math.pow( PARAM_E1, 2));
		Chk.wrt("BL2UTMTokyoDatum::checkWrite E4=" + Math.pow( PARAM_E1, 4));
		Chk.wrt("BL2UTMTokyoDatum::checkWrite E6=" + Math.pow( PARAM_E1, 6));
		Chk.wrt("BL2UTMTokyoDatum::checkWrite E8=" + Math.pow( PARAM_E1, 8));

		// 【尚、定数は、第一離心率(e)を用いて以下のように示すことも出来る】
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_A=" + CONST_A);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_B=" + CONST_B);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_C=" + CONST_C);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_D=" + CONST_D);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_E=" + CONST_E);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_F=" + CONST_F);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_G=" + CONST_G);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_H=" + CONST_H);
		Chk.wrt("BL2UTMTokyoDatum::checkWrite CONST_I=" + CONST_I);
	}
}
