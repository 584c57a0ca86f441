/*
 * Provides 3D geometry routines for polylines whose vertices carry elevations: height
 * interpolation, areas, planes, intersections of segments, planes and triangles, nearest points,
 * offsets and rotation matrices. Most methods return a boolean and leave their numeric result in
 * the public static fields (intersectionX/Y/Z, parameterS/T, parameterA to D, elevation). A caller
 * must read these fields right after the call, because the next call to this class overwrites
 * them, and several methods call each other internally. Planar work is handed to Geom2d; its
 * static results are copied and extended with a height interpolated from the z array. Any
 * elevation at or below -999 counts as undefined and is carried through rather than averaged, and
 * tolerances scale with the map rounding unit set through setMapPlace.
 */
package ixdefen.geometry;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

/**
 * 3次元の幾何計算ユーティリティ。<br>
 * 計算結果は static フィールド（intersectionX など）に返す。呼び出し直後に読み出すこと。<br>
 * 標高が -999 以下の値は未定義の標高とする。
 */
public class Geom3d {

	/** 未定義の標高 */
	private static final double UNDEF_ELEVATION = -999.0;

	/** 計算誤差を吸収する微小値 */
	private static final double EPSILON = 1.0e-9;

	// 結果
	/** 交点などのX */
	public static double intersectionX;
	/** 交点などのY */
	public static double intersectionY;
	/** 交点などのZ */
	public static double intersectionZ;
	/** 第1の線分上のパラメータ */
	public static double parameterS;
	/** 第2の線分上のパラメータ */
	public static double parameterT;
	/** 平面 A*x + B*y + C*z = D の係数A */
	public static double parameterA;
	/** 平面の係数B */
	public static double parameterB;
	/** 平面の係数C */
	public static double parameterC;
	/** 平面の係数D */
	public static double parameterD;
	/** 求めた標高 */
	public static double elevation;

	// 標高の丸めの単位と許容値
	private static double mapPlace = 0.001;
	/**
	 * These tolerances are derived from mapPlace and must stay in step with it. With the default
	 * 0.001, the 0.99 factor gives 0.00099, which isSameZ uses so that two heights a full rounding
	 * unit apart are not treated as equal.
	 */
	private static double elevTolerance049 = 0.001 * 0.49;
	private static double elevTolerance099 = 0.001 * 0.99;
	private static double elevTolerance101 = 0.001 * 1.01;

	private Geom3d() {
	}

	//=============================================================== 許容値・丸め

	/** 標高の丸めの単位を設定する（Geom2d.setMapTolerance から呼ばれる） */
	static void setMapPlace(double place) {
		// All four assignments belong together; skipping one would leave a tolerance based on the
		// previous unit. Example: place 0.01 gives 0.0049, 0.0099 and 0.0101.
		mapPlace = place;
		elevTolerance049 = place * 0.49;
		elevTolerance099 = place * 0.99;
		elevTolerance101 = place * 1.01;
	}

	/** 標高の丸めの単位 */
	public static double getMapPlace() {
		return mapPlace;
	}

	/** 標高の丸めの単位の0.49倍 */
	public static double getElevTolerance049() {
		return elevTolerance049;
	}

	/** 標高の丸めの単位の0.99倍 */
	public static double getElevTolerance099() {
		return elevTolerance099;
	}

	/** 標高の丸めの単位の1.01倍 */
	public static double getElevTolerance101() {
		return elevTolerance101;
	}

	/** 標高の丸めの単位で四捨五入する */
	public static double roundMapPlace(double z) {
		// Delegates to Geom1d.roundDecimal with the current unit, so results change after
		// setMapPlace is called.
		return Geom1d.roundDecimal(z, mapPlace);
	}

	//=============================================================== 標高

	private static boolean isUndef(double z) {
		// Uses <= rather than ==, so any value below the marker, such as -1000, is also undefined.
		return z <= UNDEF_ELEVATION;
	}

	/** 未定義の標高があるか */
	public static boolean hasUndefElevation(int n, double[] z) {
		// Only the first n entries are checked, so n must not exceed the array length; with n of
		// zero the result is false.
		for (int i = 0; i < n; i++) {
			if (isUndef(z[i])) return true;
		}
		return false;
	}

	/** 未定義の標高(-999)で埋めた配列 */
	public static double[] createDoulbeArray(int n) {
		// Filling with the undefined marker lets callers detect entries that were never assigned,
		// for example through hasUndefElevation.
		double[] array = new double[n];
		for (int i = 0; i < n; i++) {
			array[i] = UNDEF_ELEVATION;
		}
		return array;
	}

	/** 標高z0〜z1のパラメータtの位置の標高。どちらかが未定義なら -999 */
	public static double calcElevation(double z0, double z1, double t) {
		// An undefined end makes the whole result undefined instead of interpolating toward -999.
		if (isUndef(z0) || isUndef(z1)) return UNDEF_ELEVATION;
		// Exact endpoint returns give back the stored value bit for bit. Otherwise, for example,
		// z0 10, z1 20 and t 0.25 give 12.5 on the last line.
		if (t == 0.0) return z0;
		if (t == 1.0) return z1;
		return z0 + (z1 - z0) * t;
	}

	/** 2つの標高の平均。片方が未定義ならもう一方 */
	public static double calcAverage(double z0, double z1) {
		// If both are undefined, z1 is returned, and it is itself undefined.
		if (isUndef(z0)) return z1;
		if (isUndef(z1)) return z0;
		return (z0 + z1) / 2.0;
	}

	/** 標高が許容値内で等しいか */
	public static boolean isSameZ(double z0, double z1) {
		// A factor of 0.99 keeps values one full unit apart distinct. With unit 0.001, 1.0005 and
		// 1.0014 match (difference 0.0009), but 1.000 and 1.001 do not.
		return Math.abs(z0 - z1) <= elevTolerance099;
	}

	/** 標高が等しいか（useMapToleranceがfalseなら厳密に） */
	public static boolean isSameZ(double z0, double z1, boolean useMapTolerance) {
		if (!useMapTolerance) return z0 == z1;
		return isSameZ(z0, z1);
	}

	/** 2点が許容値内で同じか（平面と標高） */
	public static boolean isSame(double x0, double y0, double z0, double x1, double y1, double z1) {
		// Both the planar test in Geom2d and the height test must pass.
		return Geom2d.isSame(x0, y0, x1, y1) && isSameZ(z0, z1);
	}

	/** 2点が同じか（useMapToleranceがfalseなら厳密に） */
	public static boolean isSame(double x0, double y0, double z0, double x1, double y1, double z1, boolean useMapTolerance) {
		return Geom2d.isSame(x0, y0, x1, y1, useMapTolerance) && isSameZ(z0, z1, useMapTolerance);
	}

	/**
	 * 点列の未定義の標高を、前後の定義された標高から平面距離で線形補間する（zを書き換える）。
	 * 両端の未定義の標高はそのまま残る。
	 * @param distance 各点の始点からの平面距離を返す
	 */
	public static void interpolateElevation(int n, double[] x, double[] y, double[] z, double[] distance) {
		// distance needs at least n entries and is an output. It receives the cumulative planar
		// length from the start, which weights the interpolation below.
		if (n <= 0) return;
		distance[0] = 0.0;
		for (int i = 1; i < n; i++) {
			// Only horizontal step lengths are summed; z plays no part.
			distance[i] = distance[i - 1] + Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
		}
		// prev stays -1 until the first defined height, so undefined heights before it are never
		// touched. Undefined heights after the last defined one are also kept, because no later
		// defined point closes their gap.
		int prev = -1;
		for (int i = 0; i < n; i++) {
			if (isUndef(z[i])) continue;
			// A gap exists only when at least one index lies strictly between prev and i.
			if (prev >= 0 && i - prev > 1) {
				double d = distance[i] - distance[prev];
				for (int k = prev + 1; k < i; k++) {
					// t is the fraction of the gap covered, measured by planar distance. If both
					// defined points sit at the same planar spot, d is zero and each gap point
					// gets t 0.5 instead of a division by zero. Example: z 10 at distance 0 and z
					// 20 at distance 4 give t 0.25 and z 12.5 for a gap point at distance 1.
					double t = (d == 0.0) ? 0.5 : (distance[k] - distance[prev]) / d;
					z[k] = z[prev] + (z[i] - z[prev]) * t;
				}
			}
			prev = i;
		}
	}

	/** 2点間の勾配（水平からの角度、ラジアン） */
	public static double getGradient(double x0, double y0, double z0, double x1, double y1, double z1) {
		// The result is positive when point 1 is higher, and the horizontal distance is the
		// adjacent side, so a rise of 1 over 1 gives pi/4. Identical points give atan2(0,0), which
		// is 0.
		return Math.atan2(z1 - z0, Math.hypot(x1 - x0, y1 - y0));
	}

	/** 2つのベクトルのなす角（ラジアン、0〜π） */
	public static double getAngleRadian(double ax, double ay, double az, double bx, double by, double bz) {
		double la = Math.sqrt(ax * ax + ay * ay + az * az);
		double lb = Math.sqrt(bx * bx + by * by + bz * bz);
		// A zero-length vector has no direction, so 0 is returned instead of NaN.
		if (la == 0.0 || lb == 0.0) return 0.0;
		double c = (ax * bx + ay * by + az * bz) / (la * lb);
		// Rounding can push the cosine slightly past ±1, where acos would return NaN, so the value
		// is clamped first.
		return Math.acos(Math.max(-1.0, Math.min(1.0, c)));
	}

	//=============================================================== 面積

	/** 三角形の面積 */
	public static double getTriangleArea(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2) {
		// The length of the cross product of two edges is twice the triangle area.
		Vector3d n = cross(x1 - x0, y1 - y0, z1 - z0, x2 - x0, y2 - y0, z2 - z0);
		return n.length() / 2.0;
	}

	/** 三角形の面積 */
	public static double getTriangleArea(Point3d p0, Point3d p1, Point3d p2) {
		return getTriangleArea(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);
	}

	/** 配列の先頭3点の三角形の面積 */
	public static double getTriangleArea(double[] x, double[] y, double[] z) {
		return getTriangleArea(x[0], y[0], z[0], x[1], y[1], z[1], x[2], y[2], z[2]);
	}

	/**
	 * 空間の多角形の面積（Newell法）。area[0]に、法線が上向き（平面で反時計回り）なら正で返す。
	 */
	public static boolean getArea3D(int n, double[] x, double[] y, double[] z, double[] area) {
		// area must hold at least one entry; it is left untouched when false is returned.
		if (n < 3) return false;
		double nx = 0.0, ny = 0.0, nz = 0.0;
		// Newell sums run over each edge and wrap from the last vertex back to the first.
		// Coordinates are taken relative to vertex 0 to reduce cancellation with large map
		// coordinates, and each sum is twice the area projected on one coordinate plane.
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			double yi = y[i] - y[0], yj = y[j] - y[0];
			double zi = z[i] - z[0], zj = z[j] - z[0];
			double xi = x[i] - x[0], xj = x[j] - x[0];
			nx += (yi - yj) * (zi + zj);
			ny += (zi - zj) * (xi + xj);
			nz += (xi - xj) * (yi + yj);
		}
		// The length of the Newell normal is twice the area, and its z component decides the sign.
		// Example: a unit square taken counterclockwise in the xy plane gives nz 2 and area 1. A
		// vertical polygon has nz 0 and gets a positive area.
		double a = Math.sqrt(nx * nx + ny * ny + nz * nz) / 2.0;
		area[0] = (nz < 0.0) ? -a : a;
		return true;
	}

	/** 3点を通る円の半径。一直線上なら0 */
	public static double getRadiusCircumscribedCircle(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2) {
		// Uses R = abc / (4·area). Example: a right triangle with legs 3 and 4 has area 6 and
		// sides 3, 4 and 5, so 60/24 gives 2.5, half the hypotenuse.
		double area = getTriangleArea(x0, y0, z0, x1, y1, z1, x2, y2, z2);
		// Collinear or repeated points give exactly zero area, and 0 is returned instead of
		// dividing by zero.
		if (area == 0.0) return 0.0;
		double a = distance(x0, y0, z0, x1, y1, z1);
		double b = distance(x1, y1, z1, x2, y2, z2);
		double c = distance(x2, y2, z2, x0, y0, z0);
		return a * b * c / (4.0 * area);
	}

	/** 四角形0-1-2-3の法線（単位ベクトル、対角線の外積による） */
	public static Vector3d getNomalVector(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2, double x3, double y3, double z3) {
		// This is the cross product of diagonal 0→2 with diagonal 1→3. For a counterclockwise unit
		// square in the xy plane it gives (0,0,2), which points up. A degenerate quad returns the
		// zero vector without normalizing it.
		Vector3d n = cross(x2 - x0, y2 - y0, z2 - z0, x3 - x1, y3 - y1, z3 - z1);
		if (n.length() > 0.0) n.normalize();
		return n;
	}

	/**
	 * Returns a new vector, so callers may change it freely.
	 */
	private static Vector3d cross(double ax, double ay, double az, double bx, double by, double bz) {
		return new Vector3d(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);
	}

	/**
	 * Gives the Euclidean distance in space; callers pass 0 for both z values to get a planar
	 * distance.
	 */
	private static double distance(double x0, double y0, double z0, double x1, double y1, double z1) {
		double dx = x1 - x0;
		double dy = y1 - y0;
		double dz = z1 - z0;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	//=============================================================== 平面

	/** 3点を通る平面 A*x+B*y+C*z=D（(A,B,C)は単位法線、反時計回りで上向き） */
	public static boolean getPlaneParameter(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2) {
		// The normal follows the right-hand rule on 0→1→2, and dividing by its length makes
		// (A,B,C) a unit vector, so D is the signed distance of the plane from the origin.
		// Collinear points give length 0 and false, and the previous parameters are left
		// unchanged.
		Vector3d n = cross(x1 - x0, y1 - y0, z1 - z0, x2 - x0, y2 - y0, z2 - z0);
		double length = n.length();
		if (length == 0.0) return false;
		return setPlane(n.x / length, n.y / length, n.z / length, x0, y0, z0);
	}

	/** 点(px,py,pz)を通り法線(nx,ny,nz)の平面 */
	public static boolean getPlaneParameter(double px, double py, double pz, double nx, double ny, double nz) {
		// This overload also normalizes the normal, so both overloads store the same form.
		double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
		if (length == 0.0) return false;
		return setPlane(nx / length, ny / length, nz / length, px, py, pz);
	}

	private static boolean setPlane(double a, double b, double c, double px, double py, double pz) {
		parameterA = a;
		parameterB = b;
		parameterC = c;
		// D is the dot product of the unit normal with a point on the plane. Example: normal
		// (0,0,1) through (5,5,3) gives D 3, the plane z = 3.
		parameterD = a * px + b * py + c * pz;
		return true;
	}

	/** 平面 A*x+B*y+C*z+D=0 上の(x,y)の標高（elevation）。鉛直な平面ならfalse */
	public static boolean getElevationOnPlane(double x, double y, double a, double b, double c, double d) {
		// A zero C means a vertical plane, where z is not a function of x and y. This form adds D
		// rather than equating the sum to it, so coefficients stored by getPlaneParameter must be
		// passed with -parameterD. Example: a 0, b 0, c 1 and d -3 give elevation 3.
		if (c == 0.0) return false;
		elevation = -(a * x + b * y + d) / c;
		return true;
	}

	/** 3点を通る平面上の(x,y)の標高（elevation） */
	public static boolean getElevationOnPlane(double x, double y, double x0, double y0, double z0,
			double x1, double y1, double z1, double x2, double y2, double z2) {
		// An undefined corner height gives false and leaves elevation unchanged.
		if (isUndef(z0) || isUndef(z1) || isUndef(z2)) return false;
		Vector3d n = cross(x1 - x0, y1 - y0, z1 - z0, x2 - x0, y2 - y0, z2 - z0);
		if (n.z == 0.0) return false;
		// Solves n·(p − p0) = 0 for z; the normal need not be unit length because only ratios
		// appear. Example: corners (0,0,0), (1,0,1) and (0,1,0) give n (−1,0,1), so (0.5,0.5) gets
		// elevation 0.5.
		elevation = z0 - (n.x * (x - x0) + n.y * (y - y0)) / n.z;
		return true;
	}

	/** 3点を通る平面上の(x,y)の標高（elevation） */
	public static boolean getElevationOnPlane(double x, double y, Point3d p0, Point3d p1, Point3d p2) {
		return getElevationOnPlane(x, y, p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);
	}

	/** 配列の先頭3点を通る平面上の(x,y)の標高（elevation） */
	public static boolean getElevationOnPlane(double x, double y, double[] px, double[] py, double[] pz) {
		return getElevationOnPlane(x, y, px[0], py[0], pz[0], px[1], py[1], pz[1], px[2], py[2], pz[2]);
	}

	/**
	 * 平面の最大傾斜の上り方向の単位ベクトル（intersectionX/Y/Z）。水平または鉛直ならfalse
	 */
	public static boolean getPlaneSlope(double a, double b, double c) {
		// A vertical plane has no defined gradient.
		if (c == 0.0) return false;
		// (gx, gy) is the gradient of z over x and y, since dz/dx = −A/C and dz/dy = −B/C.
		double gx = -a / c;
		double gy = -b / c;
		double g2 = gx * gx + gy * gy;
		// A horizontal plane has zero gradient and no uphill direction.
		if (g2 == 0.0) return false;
		// Moving by the gradient raises z by its squared length, so (gx, gy, g2) points uphill,
		// and dividing by sqrt(g2 + g2²) makes it a unit vector. Example: the plane z = x (a −1, c
		// 1) gives gx 1, gy 0, g2 1 and the result (0.707, 0, 0.707).
		double length = Math.sqrt(g2 + g2 * g2);
		intersectionX = gx / length;
		intersectionY = gy / length;
		intersectionZ = g2 / length;
		return true;
	}

	/** 平面の傾斜角（水平面とのなす角、ラジアン、0〜π/2） */
	public static double getPlaneSlopeAngle(double a, double b, double c) {
		double length = Math.sqrt(a * a + b * b + c * c);
		if (length == 0.0) return 0.0;
		// |C| divided by the normal length is the cosine of the tilt. The absolute value treats
		// downward normals like upward ones, keeping the result within 0 to pi/2, and min guards
		// against rounding above 1.
		return Math.acos(Math.min(1.0, Math.abs(c) / length));
	}

	/**
	 * 2平面のなす面の角（ラジアン）。法線が同じ向きなら π（平ら）。
	 */
	public static double getPlanePlaneAngle(double a0, double b0, double c0, double a1, double b1, double c1) {
		// The angle between the normals is subtracted from pi, so parallel normals (angle 0) give
		// pi, a flat joint, and perpendicular normals give pi/2.
		return Math.PI - getAngleRadian(a0, b0, c0, a1, b1, c1);
	}

	/**
	 * 点(px,py)の標高を、四角形の4隅 00,10,11,01（周回順）から双一次補間で求める（elevation）。
	 * 点が四角形の外ならfalse
	 */
	public static boolean getAltitudeBilinear1(double px, double py,
			double x00, double y00, double z00, double x10, double y10, double z10,
			double x11, double y11, double z11, double x01, double y01, double z01) {
		// The quad is written as P = P00 + u·E + v·F + u·v·G, with E = P10 − P00, F = P01 − P00, G
		// the twist term and H the offset of the target point. Removing u from the x and y
		// equations leaves the quadratic k2·v² + k1·v + k0 = 0.
		double ex = x10 - x00, ey = y10 - y00;
		double fx = x01 - x00, fy = y01 - y00;
		double gx = x00 - x10 + x11 - x01, gy = y00 - y10 + y11 - y01;
		double hx = px - x00, hy = py - y00;
		double k2 = gx * fy - gy * fx;
		double k1 = (ex * fy - ey * fx) + (hx * gy - hy * gx);
		double k0 = hx * ey - hy * ex;
		double[] vs;
		// When the twist is negligible compared with the linear term, the equation is linear with
		// a single root; a parallelogram gives k2 exactly 0.
		if (Math.abs(k2) <= 1.0e-12 * Math.abs(k1)) {
			// When both coefficients are zero, the equation does not determine v.
			if (k1 == 0.0) return false;
			vs = new double[] { -k0 / k1 };
		} else {
			double disc = k1 * k1 - 4.0 * k0 * k2;
			// A negative discriminant means no real v, so the point is not inside the quad.
			if (disc < 0.0) return false;
			double w = Math.sqrt(disc);
			// Both roots are tried in order, and the first one that falls inside the unit square
			// is used.
			vs = new double[] { (-k1 - w) / (2.0 * k2), (-k1 + w) / (2.0 * k2) };
		}
		double e = 1.0e-9;
		for (int i = 0; i < vs.length; i++) {
			double v = vs[i];
			double denX = ex + gx * v;
			double denY = ey + gy * v;
			double u;
			// u is recovered from the larger component of E + v·G, to avoid dividing by a value
			// near zero.
			if (Math.abs(denX) >= Math.abs(denY)) {
				if (denX == 0.0) continue;
				u = (hx - fx * v) / denX;
			} else {
				u = (hy - fy * v) / denY;
			}
			// A margin of 1e-9 outside the unit square keeps points on the border, which rounding
			// might place at u = −1e-12.
			if (u < -e || u > 1.0 + e || v < -e || v > 1.0 + e) continue;
			// These are bilinear weights. For example, the centre of the quad gives u = v = 0.5,
			// which is the average of the four heights.
			elevation = (1 - u) * (1 - v) * z00 + u * (1 - v) * z10 + u * v * z11 + (1 - u) * v * z01;
			return true;
		}
		return false;
	}

	/** 点列上（平面で許容値内）の点の標高（elevation） */
	public static boolean getElevationOnPolyline(double px, double py, int n, double[] x, double[] y, double[] z,
			boolean useMapTolerance) {
		// Geom2d leaves the position in Geom2d.parameterS as a vertex index plus a fraction along
		// the next segment. For example, 2.25 means a quarter of the way from vertex 2 to vertex
		// 3.
		if (!Geom2d.getParameterOnPolyline(px, py, n, x, y, useMapTolerance)) return false;
		int index = (int) Math.floor(Geom2d.parameterS);
		double t = Geom2d.parameterS - index;
		// A parameter at or past the last vertex has no following vertex, so the last height is
		// used instead of reading past the array.
		if (index >= n - 1) {
			elevation = z[n - 1];
		} else {
			elevation = calcElevation(z[index], z[index + 1], t);
		}
		// When the interpolated height is undefined, elevation is still written but false is
		// returned.
		return !isUndef(elevation);
	}

	//=============================================================== 線分

	/** 線分0-1を1の先へ平面距離distanceだけ延長した点（勾配は線分のまま） */
	public static boolean getExtendPoint(double x0, double y0, double z0, double x1, double y1, double z1, double distance) {
		// The extension is measured horizontally, and the ratio r scales both the planar step and
		// the height change. Example: 0-1 from (0,0,0) to (3,4,5), planar length 5, extended by 10
		// gives r 2 and the end point (9,12,15).
		double length = Math.hypot(x1 - x0, y1 - y0);
		if (length == 0.0) return false;
		double r = distance / length;
		intersectionX = x1 + (x1 - x0) * r;
		intersectionY = y1 + (y1 - y0) * r;
		// With an undefined height the slope is unknown, so the new point keeps z1, which may
		// itself be the undefined marker.
		intersectionZ = (isUndef(z0) || isUndef(z1)) ? z1 : z1 + (z1 - z0) * r;
		return true;
	}

	/** 点から直線0-1への空間の垂線の足（parameterSは直線上の位置） */
	public static boolean getFootLine(double px, double py, double pz, double x0, double y0, double z0,
			double x1, double y1, double z1) {
		double ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
		double l2 = ax * ax + ay * ay + az * az;
		if (l2 == 0.0) return false;
		// s is the projection parameter: 0 at point 0 and 1 at point 1. It is not clamped, so
		// values outside that range mean the foot lies beyond an end.
		double s = ((px - x0) * ax + (py - y0) * ay + (pz - z0) * az) / l2;
		intersectionX = x0 + ax * s;
		intersectionY = y0 + ay * s;
		intersectionZ = z0 + az * s;
		parameterS = s;
		return true;
	}

	/** 点から線分0-1への空間の垂線の足。足が線分外ならfalse */
	public static boolean getFootSegment(double px, double py, double pz, double x0, double y0, double z0,
			double x1, double y1, double z1) {
		if (!getFootLine(px, py, pz, x0, y0, z0, x1, y1, z1)) return false;
		// This test uses the parameterS that getFootLine has just set. The intersection fields
		// keep the foot even when false is returned because the foot lies off the segment.
		return parameterS >= 0.0 && parameterS <= 1.0;
	}

	/** 点に最も近い線分0-1上の点（垂線の足）。足が線分外ならfalse */
	public static boolean getNearestPoint(double px, double py, double pz, double x0, double y0, double z0,
			double x1, double y1, double z1) {
		// Unlike the Point4d overload, there is no fallback to an end point: false is returned
		// whenever the foot lies beyond either end.
		return getFootSegment(px, py, pz, x0, y0, z0, x1, y1, z1);
	}

	/**
	 * 平面で点(px,py)に最も近い点列上の点。標高は補間する（intersectionX/Y/Z、parameterSは番号+位置）。
	 */
	public static boolean getNearestPoint(double px, double py, int n, double[] x, double[] y, double[] z) {
		if (!Geom2d.getNearestPoint(px, py, n, x, y)) return false;
		double param = Geom2d.parameterS;
		int index = (int) Math.floor(param);
		intersectionX = Geom2d.intersectionX;
		intersectionY = Geom2d.intersectionY;
		// Uses the same index-plus-fraction decoding as getElevationOnPolyline; the height comes
		// out undefined when a neighbouring vertex height is undefined.
		intersectionZ = (index >= n - 1) ? z[n - 1] : calcElevation(z[index], z[index + 1], param - index);
		parameterS = param;
		return true;
	}

	/**
	 * 点に最も近い点列上の点を nearest に返す（wは距離）。
	 * @param isClosed 閉じた点列として扱う
	 * @param isClosedStrict 最後の点がすでに最初の点と同じ
	 * @param is3d 空間の距離で測る（falseなら平面の距離）
	 */
	public static boolean getNearestPoint(double px, double py, double pz, int n, double[] x, double[] y, double[] z,
			boolean isClosed, boolean isClosedStrict, boolean is3d, Point4d nearest) {
		if (n <= 0) return false;
		double best = Double.POSITIVE_INFINITY;
		// An open polyline has n−1 segments. A closed one that does not already repeat its first
		// point gets one more, from the last vertex back to the first. Closing is ignored for
		// fewer than three points.
		int segments = (isClosed && !isClosedStrict && n >= 3) ? n : n - 1;
		// A single point has no segments, so the result is that point itself.
		if (n == 1) segments = 0;
		// Seeding with vertex 0 means a point is returned even when every segment has zero length.
		// Passing 0 for both z values makes the distance planar when is3d is false.
		nearest.set(x[0], y[0], z[0], distance(px, py, is3d ? pz : 0.0, x[0], y[0], is3d ? z[0] : 0.0));
		best = nearest.w;
		for (int i = 0; i < segments; i++) {
			int j = (i + 1) % n;
			// In planar mode az is zero, so the projection ignores height, but qz is still
			// interpolated from the real heights.
			double ax = x[j] - x[i], ay = y[j] - y[i], az = is3d ? z[j] - z[i] : 0.0;
			double l2 = ax * ax + ay * ay + az * az;
			double s = 0.0;
			if (l2 > 0.0) {
				s = ((px - x[i]) * ax + (py - y[i]) * ay + (is3d ? (pz - z[i]) * az : 0.0)) / l2;
				// Clamping the projection to the segment makes an end point the nearest point when
				// the foot lies outside.
				s = Math.max(0.0, Math.min(1.0, s));
			}
			double qx = x[i] + (x[j] - x[i]) * s;
			double qy = y[i] + (y[j] - y[i]) * s;
			double qz = z[i] + (z[j] - z[i]) * s;
			double d = distance(px, py, is3d ? pz : 0.0, qx, qy, is3d ? qz : 0.0);
			// Strict less-than keeps the earliest segment when distances tie.
			if (d < best) {
				best = d;
				nearest.set(qx, qy, qz, d);
			}
		}
		return true;
	}

	/** 空間で点に最も近い頂点の番号 */
	public static int getNearestIndex(int n, double[] x, double[] y, double[] z, double px, double py, double pz) {
		return getNearestIndexPick(n, x, y, z, px, py, pz, false);
	}

	/**
	 * 点に最も近い頂点の番号。
	 * @param planeOnly trueなら平面の距離で測る
	 */
	public static int getNearestIndexPick(int n, double[] x, double[] y, double[] z, double px, double py, double pz,
			boolean planeOnly) {
		// Returns 0 when n is 0, because index starts there. Squared distances give the same order
		// without square roots, and on ties the lower index wins.
		int index = 0;
		double best = Double.POSITIVE_INFINITY;
		for (int i = 0; i < n; i++) {
			double dx = x[i] - px;
			double dy = y[i] - py;
			double dz = planeOnly ? 0.0 : z[i] - pz;
			double d = dx * dx + dy * dy + dz * dz;
			if (d < best) {
				best = d;
				index = i;
			}
		}
		return index;
	}

	/**
	 * 空間の線分0-1と平面の線分2-3の交点。標高は線分0-1から補間する。
	 * parameterSは線分0-1上、parameterTは線分2-3上。
	 */
	public static boolean getIntersection(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double x3, double y3) {
		return getIntersection(x0, y0, z0, x1, y1, z1, x2, y2, x3, y3, false);
	}

	/** 空間の線分0-1と平面の線分2-3の交点（useMapTolerance：平面の許容値で接する場合も含む） */
	public static boolean getIntersection(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double x3, double y3, boolean useMapTolerance) {
		// Segment 2-3 has no heights, so the height is interpolated only along 0-1 at its own
		// parameter.
		if (!Geom2d.getIntersection(x0, y0, x1, y1, x2, y2, x3, y3, useMapTolerance)) return false;
		intersectionX = Geom2d.intersectionX;
		intersectionY = Geom2d.intersectionY;
		parameterS = Geom2d.parameterS;
		parameterT = Geom2d.parameterT;
		// The height may be undefined if either end of 0-1 is undefined.
		intersectionZ = calcElevation(z0, z1, parameterS);
		return true;
	}

	/**
	 * 空間の2線分の交点（最接近点の距離が許容値以内）。点は線分0-1上の点。
	 */
	public static boolean getIntersection(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2, double x3, double y3, double z3, boolean useMapTolerance) {
		// Finds the closest points of the two lines by minimising |C + s·A − t·B|. This gives two
		// linear equations in s and t, solved with the determinant den = |A|²|B|² − (A·B)².
		double ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
		double bx = x3 - x2, by = y3 - y2, bz = z3 - z2;
		double cx = x0 - x2, cy = y0 - y2, cz = z0 - z2;
		double aa = ax * ax + ay * ay + az * az;
		double bb = bx * bx + by * by + bz * bz;
		double ab = ax * bx + ay * by + az * bz;
		double ac = ax * cx + ay * cy + az * cz;
		double bc = bx * cx + by * cy + bz * cz;
		double den = aa * bb - ab * ab;
		// Zero-length segments and nearly parallel ones are rejected; here den is tiny relative to
		// aa·bb, meaning the sine of the angle is about 1e-6 or less.
		if (aa == 0.0 || bb == 0.0 || den <= 1.0e-12 * aa * bb) return false;
		double s = (ab * bc - bb * ac) / den;
		double t = (aa * bc - ab * ac) / den;
		// The tolerance is a distance. With map tolerance it is the larger of the planar and
		// elevation tolerances.
		double tol = useMapTolerance ? Math.max(Geom2d.getMapTolerance099(), elevTolerance099) : EPSILON;
		// Converts the distance tolerance into parameter units. For example, a segment of length
		// 10 with tolerance 0.001 gives es 0.0001.
		double es = tol / Math.sqrt(aa);
		double et = tol / Math.sqrt(bb);
		if (s < -es || s > 1.0 + es || t < -et || t > 1.0 + et) return false;
		// Clamping after the range test keeps near-end hits on the segments, and the distance
		// check that follows measures between the clamped points.
		s = Math.max(0.0, Math.min(1.0, s));
		t = Math.max(0.0, Math.min(1.0, t));
		double px = x0 + ax * s, py = y0 + ay * s, pz = z0 + az * s;
		double qx = x2 + bx * t, qy = y2 + by * t, qz = z2 + bz * t;
		if (distance(px, py, pz, qx, qy, qz) > tol) return false;
		intersectionX = px;
		intersectionY = py;
		intersectionZ = pz;
		parameterS = s;
		parameterT = t;
		return true;
	}

	/**
	 * 同じ直線上にある空間の2線分の重なり。parameterS〜parameterTは線分0-1上の範囲（S&lt;T）。
	 */
	public static boolean getOverlap(double x0, double y0, double z0, double x1, double y1, double z1,
			double x2, double y2, double z2, double x3, double y3, double z3, boolean useMapTolerance) {
		double ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
		double l2 = ax * ax + ay * ay + az * az;
		if (l2 == 0.0) return false;
		double tol = useMapTolerance ? Math.max(Geom2d.getMapTolerance099(), elevTolerance099) : EPSILON;
		// Projects both ends of segment 2-3 onto the line through 0-1 and expresses them as
		// parameters along it.
		double u2 = ((x2 - x0) * ax + (y2 - y0) * ay + (z2 - z0) * az) / l2;
		double u3 = ((x3 - x0) * ax + (y3 - y0) * ay + (z3 - z0) * az) / l2;
		// 直線からの距離
		if (distance(x2, y2, z2, x0 + ax * u2, y0 + ay * u2, z0 + az * u2) > tol) return false;
		if (distance(x3, y3, z3, x0 + ax * u3, y0 + ay * u3, z0 + az * u3) > tol) return false;
		// The overlap is [min(u2,u3), max(u2,u3)] intersected with [0,1], so the order of points 2
		// and 3 does not matter. Example: u2 1.5 and u3 0.5 give s 0.5 and t 1.
		double s = Math.max(0.0, Math.min(u2, u3));
		double t = Math.min(1.0, Math.max(u2, u3));
		double e = tol / Math.sqrt(l2);
		// An overlap no longer than the tolerance is rejected; this includes a single touching
		// point and none at all (t below s).
		if (t - s <= e) return false;
		// Values within the tolerance of an end snap to exactly 0 or 1.
		parameterS = (s <= e) ? 0.0 : s;
		parameterT = (t >= 1.0 - e) ? 1.0 : t;
		return true;
	}

	/**
	 * 点が空間の線分上（平面と標高の許容値内）にあるか。
	 * @param includeEnds 端点の上も含めるか
	 */
	public static boolean isOnSegment(double px, double py, double pz, double x0, double y0, double z0,
			double x1, double y1, double z1, boolean includeEnds) {
		// The planar test with map tolerance decides whether the point lies over the segment and
		// sets Geom2d.parameterS.
		if (!Geom2d.getParameterOnSegment(x0, y0, x1, y1, px, py, true, includeEnds)) {
			// 鉛直な線分
			if (!(Geom2d.isSame(x0, y0, x1, y1) && Geom2d.isSame(px, py, x0, y0))) return false;
			double lo = Math.min(z0, z1) - elevTolerance099;
			double hi = Math.max(z0, z1) + elevTolerance099;
			if (pz < lo || pz > hi) return false;
			// When ends are excluded, a height that matches either end height is rejected.
			return includeEnds || !(isSameZ(pz, z0) || isSameZ(pz, z1));
		}
		// The height at the planar parameter must match the point's height within tolerance.
		return isSameZ(pz, calcElevation(z0, z1, Geom2d.parameterS));
	}

	/** 点が空間の線分上（距離tolerance以内）にあるか。端点を含む */
	public static boolean isOnSegment(double px, double py, double pz, double x0, double y0, double z0,
			double x1, double y1, double z1, double tolerance) {
		double ax = x1 - x0, ay = y1 - y0, az = z1 - z0;
		double l2 = ax * ax + ay * ay + az * az;
		// A zero-length segment leaves s at 0, so the test becomes the distance to point 0.
		double s = 0.0;
		if (l2 > 0.0) {
			s = ((px - x0) * ax + (py - y0) * ay + (pz - z0) * az) / l2;
			s = Math.max(0.0, Math.min(1.0, s));
		}
		// Measures the distance to the nearest point of the clamped segment. This overload ignores
		// map tolerances and uses only the given distance.
		return distance(px, py, pz, x0 + ax * s, y0 + ay * s, z0 + az * s) <= tolerance;
	}

	/**
	 * 点列0のすべての頂点が点列1の線分上にあるか。
	 * @param useMapTolerance 平面の許容値を使う
	 * @param checkZ 標高も比べる
	 */
	public static boolean isPointOnSegment(int n0, double[] x0, double[] y0, double[] z0,
			int n1, double[] x1, double[] y1, double[] z1, boolean useMapTolerance, boolean checkZ) {
		// An empty polyline never matches.
		if (n0 < 1 || n1 < 1) return false;
		for (int i = 0; i < n0; i++) {
			// Every vertex must lie over polyline 1 in plane, and the first vertex that does not
			// ends the test with false.
			if (!Geom2d.getParameterOnPolyline(x0[i], y0[i], n1, x1, y1, useMapTolerance)) return false;
			if (checkZ) {
				int index = (int) Math.floor(Geom2d.parameterS);
				// Gives the height on polyline 1 at that spot, decoded from the
				// index-plus-fraction parameter.
				double z = (index >= n1 - 1) ? z1[n1 - 1] : calcElevation(z1[index], z1[index + 1], Geom2d.parameterS - index);
				// A vertex passes if either the requested comparison or the tolerant one matches,
				// so a near match passes even when tolerance is off.
				if (!isSameZ(z0[i], z, useMapTolerance) && !isSameZ(z0[i], z)) return false;
			}
		}
		return true;
	}

	//=============================================================== 平面との交差

	/** 2点を通る直線と平面 A*x+B*y+C*z=D の交点（parameterSは直線上の位置） */
	public static boolean getLinePlaneIntersection(double x0, double y0, double z0, double x1, double y1, double z1,
			double a, double b, double c, double d) {
		// f is the signed plane function at each end, and the crossing is where it reaches zero by
		// linear interpolation.
		double f0 = a * x0 + b * y0 + c * z0 - d;
		double f1 = a * x1 + b * y1 + c * z1 - d;
		// Equal values mean the line is parallel to the plane or lies in it, so there is no single
		// crossing.
		if (f0 == f1) return false;
		// Example: f0 2 and f1 −2 give s 0.5, the midpoint. An s outside 0 to 1 means the crossing
		// lies beyond an end.
		double s = f0 / (f0 - f1);
		setPoint(x0 + (x1 - x0) * s, y0 + (y1 - y0) * s, z0 + (z1 - z0) * s);
		parameterS = s;
		return true;
	}

	/** 線分と平面の交点（線分の範囲内） */
	public static boolean getSegmentPlaneIntersection(double x0, double y0, double z0, double x1, double y1, double z1,
			double a, double b, double c, double d) {
		return getSegmentPlaneIntersectionBL(x0, y0, z0, x1, y1, z1, a, b, c, d, 0.0);
	}

	/** 線分と平面の交点。端点から平面距離tolerance以内の外側も端点とする（緯度経度用） */
	public static boolean getSegmentPlaneIntersectionBL(double x0, double y0, double z0, double x1, double y1, double z1,
			double a, double b, double c, double d, double tolerance) {
		if (!getLinePlaneIntersection(x0, y0, z0, x1, y1, z1, a, b, c, d)) return false;
		// The tolerance is a planar length, turned into parameter units by dividing by the
		// segment's planar length. A vertical segment gets no tolerance.
		double length = Math.hypot(x1 - x0, y1 - y0);
		double e = (length > 0.0) ? tolerance / length : 0.0;
		double s = parameterS;
		if (s < -e || s > 1.0 + e) return false;
		// Crossings just outside the segment but within tolerance snap exactly to the nearer end
		// point. When a tolerance is given, crossings within it of an end also snap to that end.
		if (s < 0.0 || (s <= e && e > 0.0)) {
			parameterS = 0.0;
			setPoint(x0, y0, z0);
		} else if (s > 1.0 || (s >= 1.0 - e && e > 0.0)) {
			parameterS = 1.0;
			setPoint(x1, y1, z1);
		}
		return true;
	}

	/** 点列と平面の交点のうち始点から最初のもの */
	public static boolean getPolylinePlaneIntersection(int n, double[] x, double[] y, double[] z,
			double a, double b, double c, double d) {
		// Segments are tested from the start, and n under 2 returns false.
		for (int i = 1; i < n; i++) {
			if (getSegmentPlaneIntersection(x[i - 1], y[i - 1], z[i - 1], x[i], y[i], z[i], a, b, c, d)) {
				// Turns the segment-local parameter into an index plus fraction over the whole
				// polyline.
				parameterS += i - 1;
				return true;
			}
		}
		return false;
	}

	private static void setPoint(double x, double y, double z) {
		intersectionX = x;
		intersectionY = y;
		intersectionZ = z;
	}

	/**
	 * 線分と三角形の交点（parameterSは線分上の位置）。
	 * @param includeStart 線分の始点での交差を含める
	 * @param includeEnd 線分の終点での交差を含める
	 */
	public static boolean getSegmentTriangleIntersection(double x0, double y0, double z0, double x1, double y1, double z1,
			double ax, double ay, double az, double bx, double by, double bz, double cx, double cy, double cz,
			boolean includeStart, boolean includeEnd) {
		// D is the segment vector and E1, E2 are edges from vertex A. The code solves P0 + t·D = A
		// + u·E1 + v·E2 for the barycentric u, v and the segment parameter t.
		double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
		double e1x = bx - ax, e1y = by - ay, e1z = bz - az;
		double e2x = cx - ax, e2y = cy - ay, e2z = cz - az;
		// Moller-Trumbore
		double px = dy * e2z - dz * e2y;
		double py = dz * e2x - dx * e2z;
		double pz = dx * e2y - dy * e2x;
		double det = e1x * px + e1y * py + e1z * pz;
		// A determinant near zero means the segment is parallel to the triangle's plane.
		if (Math.abs(det) <= 1.0e-15) return false;
		double inv = 1.0 / det;
		double tx = x0 - ax, ty = y0 - ay, tz = z0 - az;
		double u = (tx * px + ty * py + tz * pz) * inv;
		// Each barycentric test allows 1e-9 of slack, so crossings on an edge or vertex are kept.
		if (u < -EPSILON || u > 1.0 + EPSILON) return false;
		double qx = ty * e1z - tz * e1y;
		double qy = tz * e1x - tx * e1z;
		double qz = tx * e1y - ty * e1x;
		double v = (dx * qx + dy * qy + dz * qz) * inv;
		if (v < -EPSILON || u + v > 1.0 + EPSILON) return false;
		double t = (e2x * qx + e2y * qy + e2z * qz) * inv;
		if (t < -EPSILON || t > 1.0 + EPSILON) return false;
		// When an end is excluded, a crossing within 1e-9 of that end is discarded.
		if (!includeStart && t <= EPSILON) return false;
		if (!includeEnd && t >= 1.0 - EPSILON) return false;
		// Clamping removes the small allowed overshoot, so the reported point stays on the
		// segment.
		t = Math.max(0.0, Math.min(1.0, t));
		setPoint(x0 + dx * t, y0 + dy * t, z0 + dz * t);
		parameterS = t;
		return true;
	}

	/**
	 * 2つの三角形の交線の両端を closeOn0、closeOn1 に返す。
	 * @param containEdge 点で接するだけの場合も交わるとする
	 */
	public static boolean getTriangleTriangleIntersection(
			double ax0, double ay0, double az0, double ax1, double ay1, double az1, double ax2, double ay2, double az2,
			double bx0, double by0, double bz0, double bx1, double by1, double bz1, double bx2, double by2, double bz2,
			boolean containEdge, Point3d closeOn0, Point3d closeOn1) {
		double[][] a = { { ax0, ay0, az0 }, { ax1, ay1, az1 }, { ax2, ay2, az2 } };
		double[][] b = { { bx0, by0, bz0 }, { bx1, by1, bz1 }, { bx2, by2, bz2 } };
		// Degenerate triangles with a zero normal are rejected here; parallel or coplanar
		// triangles, whose normals have a near-zero cross product, are rejected next.
		Vector3d na = cross(ax1 - ax0, ay1 - ay0, az1 - az0, ax2 - ax0, ay2 - ay0, az2 - az0);
		Vector3d nb = cross(bx1 - bx0, by1 - by0, bz1 - bz0, bx2 - bx0, by2 - by0, bz2 - bz0);
		if (na.length() == 0.0 || nb.length() == 0.0) return false;
		Vector3d dir = new Vector3d();
		dir.cross(na, nb);
		if (dir.length() <= 1.0e-12 * na.length() * nb.length()) return false; // 平行
		// Each triangle is cut by the other's plane, giving a segment on their common line. If
		// either triangle misses the other plane, there is no intersection.
		double[][] segA = cutByPlane(a, nb, b[0]);
		double[][] segB = cutByPlane(b, na, a[0]);
		if (segA == null || segB == null) return false;
		// 交線の方向に投影して重なりを求める
		double a0 = dot(dir, segA[0]), a1 = dot(dir, segA[1]);
		double b0 = dot(dir, segB[0]), b1 = dot(dir, segB[1]);
		double[] lowA = (a0 <= a1) ? segA[0] : segA[1];
		double[] highA = (a0 <= a1) ? segA[1] : segA[0];
		double[] lowB = (b0 <= b1) ? segB[0] : segB[1];
		double[] highB = (b0 <= b1) ? segB[1] : segB[0];
		// The overlap starts at the later of the two low ends and stops at the earlier of the two
		// high ends. Example: A spans 0 to 4 and B spans 2 to 6 along dir, which gives 2 to 4.
		double[] low = (Math.min(a0, a1) >= Math.min(b0, b1)) ? lowA : lowB;
		double[] high = (Math.max(a0, a1) <= Math.max(b0, b1)) ? highA : highB;
		double lo = dot(dir, low);
		double hi = dot(dir, high);
		// The tolerance is relative, scaled by the direction length and the size of the
		// projections.
		double e = 1.0e-12 * dir.length() * (1.0 + Math.abs(lo) + Math.abs(hi));
		// A high end before the low end means the cut segments do not overlap.
		if (hi < lo - e) return false;
		// A zero-length overlap is a single touching point, accepted only when containEdge is
		// true.
		if (!containEdge && hi - lo <= e) return false;
		closeOn0.set(low[0], low[1], low[2]);
		closeOn1.set(high[0], high[1], high[2]);
		return true;
	}

	// 三角形と平面（法線n、点p）の交わる線分。交わらなければnull
	private static double[][] cutByPlane(double[][] tri, Vector3d n, double[] p) {
		double[] f = new double[3];
		for (int i = 0; i < 3; i++) {
			// Signed plane value at each vertex; zero means the vertex lies on the plane.
			f[i] = n.x * (tri[i][0] - p[0]) + n.y * (tri[i][1] - p[1]) + n.z * (tri[i][2] - p[2]);
		}
		double[][] points = new double[3][];
		int count = 0;
		for (int i = 0; i < 3; i++) {
			int j = (i + 1) % 3;
			// A vertex on the plane is added as it is. An edge whose ends have strictly opposite
			// signs adds its crossing point. An edge ending at a zero vertex adds nothing, because
			// that vertex is added on its own turn.
			if (f[i] == 0.0) {
				points[count++] = tri[i];
			} else if (f[i] * f[j] < 0.0) {
				double s = f[i] / (f[i] - f[j]);
				points[count++] = new double[] {
					tri[i][0] + (tri[j][0] - tri[i][0]) * s,
					tri[i][1] + (tri[j][1] - tri[i][1]) * s,
					tri[i][2] + (tri[j][2] - tri[i][2]) * s };
			}
			// At most three points can arise, when all vertices lie on the plane, and only the
			// first two are used.
			if (count == 3) break;
		}
		// No points means the triangle lies wholly on one side. A single point, a touching vertex,
		// is returned as a zero-length segment.
		if (count == 0) return null;
		if (count == 1) return new double[][] { points[0], points[0] };
		return new double[][] { points[0], points[1] };
	}

	private static double dot(Vector3d v, double[] p) {
		return v.x * p[0] + v.y * p[1] + v.z * p[2];
	}

	//=============================================================== 点列

	/** 点列の始点から平面距離distanceの点（intersectionX/Y/Z） */
	public static boolean getPointDistance2D(int n, double[] x, double[] y, double[] z, double distance) {
		// Geom2d finds the point by planar length along the polyline, and the height is then
		// interpolated as in getElevationOnPolyline.
		if (!Geom2d.getPointDistance(n, x, y, distance)) return false;
		int index = (int) Math.floor(Geom2d.parameterS);
		intersectionX = Geom2d.intersectionX;
		intersectionY = Geom2d.intersectionY;
		intersectionZ = (index >= n - 1) ? z[n - 1] : calcElevation(z[index], z[index + 1], Geom2d.parameterS - index);
		parameterS = Geom2d.parameterS;
		return true;
	}

	/** 連続する同じ位置（平面と標高）の点を1つにする */
	public static int removeSamePoint(int n, double[] x, double[] y, double[] z) {
		if (n <= 1) return n;
		// Compacts the arrays in place. Each point is compared with the last kept point, not the
		// previous input point, so a run of points all within tolerance of its first point
		// collapses to that first point. Entries past the returned count are stale.
		int count = 1;
		for (int i = 1; i < n; i++) {
			if (isSame(x[count - 1], y[count - 1], z[count - 1], x[i], y[i], z[i])) continue;
			x[count] = x[i];
			y[count] = y[i];
			z[count] = z[i];
			count++;
		}
		return count;
	}

	/** 点列の順序を逆にする */
	public static void reversePolyline(int n, double[] x, double[] y, double[] z) {
		// Geom2d reverses x and y, and z is swapped here with the same two-pointer walk, so every
		// vertex keeps its own height.
		Geom2d.reverse(n, x, y);
		for (int i = 0, j = n - 1; i < j; i++, j--) {
			double t = z[i];
			z[i] = z[j];
			z[j] = t;
		}
	}

	/**
	 * 点列が平面で自分と交わってできるループを取り除く（交点でつなぐ。標高は前の線分から補間）。
	 * @param start 調べ始める線分の番号
	 * @param removeSame 最後に連続する同じ点を1つにする
	 * @return 残った点数
	 */
	public static int removeSelfLoop(int n, double[] x, double[] y, double[] z, int start, boolean removeSame) {
		// The whole scan restarts after each removal, because the arrays shift and indices change.
		// It stops when a full scan finds no crossing.
		boolean found = true;
		while (found) {
			found = false;
			// Closedness is checked again on each pass, since n shrinks.
			boolean closed = n >= 3 && Geom2d.isSame(x[0], y[0], x[n - 1], y[n - 1]);
			loop: for (int i = Math.max(1, start + 1); i < n; i++) {
				// j starts at i+2, so adjacent segments, which always share a vertex, are never
				// tested.
				for (int j = i + 2; j < n; j++) {
					// In a closed polyline the first and last segments meet at the shared start
					// point, and that meeting is not a loop.
					if (closed && i == 1 && j == n - 1) continue;
					if (!Geom2d.getInsideIntersection(x[i - 1], y[i - 1], x[i], y[i], x[j - 1], y[j - 1], x[j], y[j])) continue;
					double s = Geom2d.parameterS;
					double t = Geom2d.parameterT;
					// A touch at the very start of segment i or the very end of segment j is
					// skipped; only a crossing inside them cuts a loop.
					if (s == 0.0 || t == 1.0) continue;
					// Vertex i becomes the crossing point, and its height is interpolated at s
					// along segment i−1 to i.
					x[i] = Geom2d.intersectionX;
					y[i] = Geom2d.intersectionY;
					z[i] = calcElevation(z[i - 1], z[i], s);
					// Vertices i+1 through j−1 form the loop, and shifting vertices j onward down
					// by shift drops them. Example: with i 1 and j 4, shift is 2, vertices 2 and 3
					// are removed, and vertex 4 moves to index 2.
					int shift = (j - 1) - i;
					for (int k = j; k < n; k++) {
						x[k - shift] = x[k];
						y[k - shift] = y[k];
						z[k - shift] = z[k];
					}
					n -= shift;
					found = true;
					break loop;
				}
			}
		}
		if (removeSame) n = removeSamePoint(n, x, y, z);
		return n;
	}

	/**
	 * 点列を平面でoffsetだけ左または右にずらし、標高をoffsetZだけ上げた点列。
	 * @return 出力点数
	 */
	public static int getParallelPolyline(int n, double[] x, double[] y, double[] z, boolean isLeft,
			double offset, double offsetZ, double[] outX, double[] outY, double[] outZ) {
		// This convenience form always closes closed outlines and removes duplicate points.
		return getParallelPolyline(n, x, y, z, isLeft, offset, true, offsetZ, outX, outY, outZ, true);
	}

	/**
	 * 点列を平面でoffsetだけ左または右にずらした点列。角は隣り合う平行線の交点、標高は元の頂点の標高+offsetZ。
	 * @param snap 閉じた点列なら始点終点の角も交点で閉じる
	 * @param removeSame 連続する同じ点を1つにする
	 * @return 出力点数
	 */
	public static int getParallelPolyline(int n, double[] x, double[] y, double[] z, boolean isLeft,
			double offset, boolean snap, double offsetZ, double[] outX, double[] outY, double[] outZ, boolean removeSame) {
		if (n < 2) return 0;
		// At least four points, a triangle plus its repeated start, are needed to count as closed.
		boolean closed = snap && n >= 4 && Geom2d.isSame(x[0], y[0], x[n - 1], y[n - 1]);
		int count = 0;
		// x00 to y01 hold the previous offset segment, and fx0 to fy1 keep the first one for
		// closing the outline.
		double x00 = 0, y00 = 0, x01 = 0, y01 = 0;
		double fx0 = 0, fy0 = 0, fx1 = 0, fy1 = 0;
		boolean hasLine = false;
		for (int i = 1; i < n; i++) {
			// Zero-length input segments have no direction and are skipped, so the next valid
			// segment joins the last valid one.
			if (Geom2d.isSame(x[i - 1], y[i - 1], x[i], y[i])) continue;
			if (!Geom2d.getParallelSegment(x[i - 1], y[i - 1], x[i], y[i], isLeft, offset)) continue;
			double px0 = Geom2d.parallelX0, py0 = Geom2d.parallelY0;
			double px1 = Geom2d.parallelX1, py1 = Geom2d.parallelY1;
			// The height comes from the segment's start vertex; undefined heights stay undefined
			// instead of receiving the offset.
			double zv = shiftZ(z[i - 1], offsetZ);
			if (!hasLine) {
				count = put(outX, outY, outZ, count, px0, py0, zv);
				fx0 = px0; fy0 = py0; fx1 = px1; fy1 = py1;
				hasLine = true;
			} else if (Geom2d.isOnLine(x00, y00, x01, y01, px0, py0, px1, py1, false)) {
				count = put(outX, outY, outZ, count, px0, py0, zv);
			} else if (Geom2d.getLineIntersection(x00, y00, x01, y01, px0, py0, px1, py1)) {
				count = put(outX, outY, outZ, count, Geom2d.intersectionX, Geom2d.intersectionY, zv);
			} else {
				count = put(outX, outY, outZ, count, x01, y01, zv);
				count = put(outX, outY, outZ, count, px0, py0, zv);
			}
			x00 = px0; y00 = py0; x01 = px1; y01 = py1;
		}
		if (!hasLine) return 0;
		// The final point uses the last vertex's height.
		double zLast = shiftZ(z[n - 1], offsetZ);
		// For a closed outline the last offset line is intersected with the first. That corner is
		// appended and also replaces output point 0, so the start and end coincide.
		if (closed && Geom2d.getLineIntersection(x00, y00, x01, y01, fx0, fy0, fx1, fy1)) {
			count = put(outX, outY, outZ, count, Geom2d.intersectionX, Geom2d.intersectionY, zLast);
			outX[0] = outX[count - 1];
			outY[0] = outY[count - 1];
			outZ[0] = outZ[count - 1];
		} else {
			count = put(outX, outY, outZ, count, x01, y01, zLast);
		}
		if (removeSame) count = removeSamePoint(count, outX, outY, outZ);
		return count;
	}

	private static double shiftZ(double z, double offsetZ) {
		return isUndef(z) ? z : z + offsetZ;
	}

	/**
	 * Returns the next free slot so calls can be chained; the output arrays must be large enough
	 * for every point written.
	 */
	private static int put(double[] outX, double[] outY, double[] outZ, int count, double x, double y, double z) {
		outX[count] = x;
		outY[count] = y;
		outZ[count] = z;
		return count + 1;
	}

	/**
	 * 点列上の点0から点1までの部分。標高は点列から補間する。
	 * @return 出力点数。点が点列上に無ければ0
	 */
	public static int getPartPolyline(double px0, double py0, double px1, double py1, int n, double[] x, double[] y, double[] z,
			double[] outX, double[] outY, double[] outZ, boolean useMapTolerance) {
		// Geom2d writes the planar part, and heights are filled in afterwards from the source
		// polyline.
		int count = Geom2d.getPartPolyline(px0, py0, px1, py1, n, x, y, outX, outY, useMapTolerance);
		return setElevation(count, outX, outY, outZ, n, x, y, z);
	}

	/**
	 * 閉じた点列上の点0から点1まで、点列の向きに進んだ部分。標高は点列から補間する。
	 * @return 出力点数。点が点列上に無ければ0
	 */
	public static int getPartPolygon(double px0, double py0, double px1, double py1, int n, double[] x, double[] y, double[] z,
			double[] outX, double[] outY, double[] outZ, boolean useMapTolerance) {
		int count = Geom2d.getPartPolygon(px0, py0, px1, py1, n, x, y, outX, outY, useMapTolerance);
		return setElevation(count, outX, outY, outZ, n, x, y, z);
	}

	// 出力点の標高を元の点列から求める
	private static int setElevation(int count, double[] outX, double[] outY, double[] outZ, int n, double[] x, double[] y, double[] z) {
		// A point found on the polyline within tolerance gets the interpolated height. Otherwise,
		// or when that height is undefined, the height at the nearest polyline point is used.
		for (int i = 0; i < count; i++) {
			if (getElevationOnPolyline(outX[i], outY[i], n, x, y, z, true)) {
				outZ[i] = elevation;
			} else {
				getNearestPoint(outX[i], outY[i], n, x, y, z);
				outZ[i] = intersectionZ;
			}
		}
		return count;
	}

	/**
	 * 点列の始点から、標高が始点よりheightだけ高くなる位置までの部分（急な勾配の部分）。
	 * @return 出力点数
	 */
	public static int getPartPolylineSteepSlope(int n, double[] x, double[] y, double[] z, double height,
			double[] outX, double[] outY, double[] outZ) {
		if (n < 1) return 0;
		// Walks forward until the height first reaches z[0] + height from below.
		double target = z[0] + height;
		int count = put(outX, outY, outZ, 0, x[0], y[0], z[0]);
		for (int i = 1; i < n; i++) {
			// Example: z[0] 10 and height 5 give a target of 15. Vertices at 12 and 16 give t =
			// (15−12)/4 = 0.75 along that segment, and the part ends exactly at height 15.
			if (z[i] >= target && z[i - 1] < target) {
				double t = (target - z[i - 1]) / (z[i] - z[i - 1]);
				return put(outX, outY, outZ, count, x[i - 1] + (x[i] - x[i - 1]) * t, y[i - 1] + (y[i] - y[i - 1]) * t, target);
			}
			count = put(outX, outY, outZ, count, x[i], y[i], z[i]);
		}
		// If the target is never reached, the whole polyline is copied.
		return count;
	}

	//=============================================================== 回転行列・矢印

	/**
	 * 写真測量の回転行列 R = Rx(omega)・Ry(phi)・Rz(kappa)（角度はラジアン）。
	 */
	public static Matrix3d getMatrix3dAirplane(double omega, double phi, double kappa) {
		// Matrix3d.mul multiplies on the right, so the result is Rx·Ry·Rz in that order.
		return product(rotation('x', omega), rotation('y', phi), rotation('z', kappa));
	}

	/**
	 * 回転行列 R = Rz(kappa)・Ry(phi)・Rx(omega)（omegaから順に回す。角度はラジアン）。
	 */
	public static Matrix3d getMatrix3dAirplane_kappa_phi_omega(double omega, double phi, double kappa) {
		return product(rotation('z', kappa), rotation('y', phi), rotation('x', omega));
	}

	// 軸まわりの回転行列
	private static Matrix3d rotation(char axis, double angle) {
		Matrix3d m = new Matrix3d();
		// Any axis other than 'x' or 'y' gives a rotation about z.
		if (axis == 'x') m.rotX(angle);
		else if (axis == 'y') m.rotY(angle);
		else m.rotZ(angle);
		return m;
	}

	// 行列の積 a・b・c
	private static Matrix3d product(Matrix3d a, Matrix3d b, Matrix3d c) {
		// Copying a keeps the argument matrices unchanged.
		Matrix3d m = new Matrix3d(a);
		m.mul(b);
		m.mul(c);
		return m;
	}

	/**
	 * 線分0-1の終点に向きの矢印を作る。[0]が先端（終点）、[1]、[2]が羽根の端。
	 * @param length 羽根の長さ
	 * @param ax X座標3点 @param ay Y座標3点 @param az Z座標3点
	 */
	public static boolean getArrow(double x0, double y0, double z0, double x1, double y1, double z1,
			double length, double[] ax, double[] ay, double[] az) {
		double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
		double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// A zero-length segment has no direction, and a non-positive barb length makes no arrow.
		if (l == 0.0 || length <= 0.0) return false;
		double ux = dx / l, uy = dy / l, uz = dz / l;
		// 羽根は進行方向から30度開く
		double back = length * Math.cos(Math.PI / 6.0);
		double side = length * Math.sin(Math.PI / 6.0);
		// The barbs spread horizontally, at right angles to the shaft's planar direction. For a
		// vertical shaft h is 0, and the x axis is used instead.
		double h = Math.hypot(ux, uy);
		double nx = (h > 0.0) ? -uy / h : 1.0;
		double ny = (h > 0.0) ? ux / h : 0.0;
		ax[0] = x1;
		ay[0] = y1;
		az[0] = z1;
		ax[1] = x1 - ux * back + nx * side;
		ay[1] = y1 - uy * back + ny * side;
		// Both barbs step back along the full 3D direction, so on a sloped shaft they sit uz·back
		// below the tip.
		az[1] = z1 - uz * back;
		ax[2] = x1 - ux * back - nx * side;
		ay[2] = y1 - uy * back - ny * side;
		az[2] = z1 - uz * back;
		return true;
	}
}
