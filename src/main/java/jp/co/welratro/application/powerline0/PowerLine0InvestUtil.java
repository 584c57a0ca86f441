/*
 * Turns the row-ordered list of investigation ranges into output lines: cross lines at each range
 * end, one polyline joining the ranges, and tree-area polygons around each unbroken run. Two
 * ranges belong to one run when the end of one lies within DISTANCE_SAME of the start of the next.
 * createPolyline3dTrees0 walks the same runs as createConnectedPolyline. It therefore depends on
 * receiving that method's output for the same ranges.
 */
package jp.co.welratro.application.powerline0;

import java.util.ArrayList;

import ixdefen.geometry.Polyline3d;

/**
 * 調査範囲の配列の処理
 */
public class PowerLine0InvestUtil {
	/** 同じ位置とみなす距離 */
	private static final double DISTANCE_SAME = 1.0;

	/**
	 * 調査範囲の始点と終点で、中心線に直角な線 (長さは代表幅)
	 * 調査範囲ごとに 始点の線、終点の線 の順に並べる
	 * @param center 鉄塔の中心線
	 * @param invests 調査範囲の配列
	 * @param elevationZero 標高
	 * @return 直角な線の配列
	 */
	public static Polyline3d[] createPolyline3dOrthogonal(Polyline3d[] center, PowerLine0Invest[] invests, double elevationZero) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>(invests.length * 2);
		for (PowerLine0Invest invest : invests) {
			// 線の向きは調査範囲の向き、ただし中心線の上では中心線の線分の向き
			double dirX = invest.termX - invest.initX;
			double dirY = invest.termY - invest.initY;
			// Half the width goes to each side, so each cross line is as long as the span's width.
			list.add(createOrthogonal(center, invest.initX, invest.initY, dirX, dirY, invest.width / 2.0, elevationZero));
			list.add(createOrthogonal(center, invest.termX, invest.termY, dirX, dirY, invest.width / 2.0, elevationZero));
		}
		return list.toArray(new Polyline3d[list.size()]);
	}

	/**
	 * 点を通り、中心線の最も近い線分に直角な線
	 * @param center 中心線
	 * @param x 点のX
	 * @param y 点のY
	 * @param dirX 中心線が無い場合の向きX
	 * @param dirY 中心線が無い場合の向きY
	 * @param halfLength 片側の長さ
	 * @param elevationZero 標高
	 * @return 直角な線
	 */
	private static Polyline3d createOrthogonal(Polyline3d[] center, double x, double y, double dirX, double dirY,
			double halfLength, double elevationZero) {
		// If center has no usable segment, the caller's range direction stays in dirX/dirY and is
		// used instead.
		double distanceMin = Double.MAX_VALUE;
		for (Polyline3d polyline3d : center) {
			double[] cx = polyline3d.getX();
			double[] cy = polyline3d.getY();
			for (int ii = 0; ii + 1 < polyline3d.size(); ii++) {
				double sx = cx[ii + 1] - cx[ii];
				double sy = cy[ii + 1] - cy[ii];
				double ss = sx * sx + sy * sy;
				if (!(ss > 0.0)) {
					continue;
				}
				// t is the projection of the point onto the segment, clamped to 0..1 so the
				// nearest point stays on the segment; zero-length segments were skipped above so
				// ss is never 0 here.
				double t = Math.max(0.0, Math.min(1.0, ((x - cx[ii]) * sx + (y - cy[ii]) * sy) / ss));
				double distance = Math.hypot(cx[ii] + t * sx - x, cy[ii] + t * sy - y);
				if (distance < distanceMin) {
					distanceMin = distance;
					dirX = sx;
					dirY = sy;
				}
			}
		}
		double length = Math.hypot(dirX, dirY);
		// 向きに直角な単位ベクトル (左向き)
		double nx = -dirY / length;
		double ny = dirX / length;
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(x - nx * halfLength, y - ny * halfLength, elevationZero);
		polyline3d.add(x + nx * halfLength, y + ny * halfLength, elevationZero);
		return polyline3d;
	}

	/**
	 * 調査範囲を順につないだ線 (前の終点と同じ位置の始点は重ねない)
	 * @param invests 調査範囲の配列
	 * @param elevationZero 標高
	 * @return つないだ線
	 */
	public static Polyline3d createConnectedPolyline(PowerLine0Invest[] invests, double elevationZero) {
		Polyline3d polyline3d = new Polyline3d(invests.length * 2);
		for (int ii = 0; ii < invests.length; ii++) {
			// A start within DISTANCE_SAME of the previous end is skipped, so a run of k ranges
			// adds k+1 points; e.g. A and B continuous with C separate give A.init, A.term,
			// B.term, C.init, C.term. The skipped start is represented by the previous end, which
			// can differ from it by up to DISTANCE_SAME.
			if (ii == 0 || !isContinuous(invests[ii - 1], invests[ii])) {
				polyline3d.add(invests[ii].initX, invests[ii].initY, elevationZero);
			}
			polyline3d.add(invests[ii].termX, invests[ii].termY, elevationZero);
		}
		return polyline3d;
	}

	/**
	 * 樹木範囲のポリゴン
	 * つないだ線のうち、調査範囲が途切れずに続く部分ごとに、両側に(代表幅の半分 + オフセット)広げ、両端をオフセットだけ延長した閉じた線
	 * @param connected createConnectedPolyline でつないだ線
	 * @param invests 調査範囲の配列
	 * @param offset 樹木範囲のオフセット
	 * @param elevationZero 標高
	 * @return ポリゴンの配列、無い場合null
	 */
	public static Polyline3d[] createPolyline3dTrees0(Polyline3d connected, PowerLine0Invest[] invests, double offset, double elevationZero) {
		if (invests.length == 0) {
			return null;
		}
		double[] x = connected.getX();
		double[] y = connected.getY();
		double[] z = connected.getZ();
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		// つないだ線の点の位置
		int cursor = 0;
		int index0 = 0;
		for (int ii = 0; ii < invests.length; ii++) {
			// The run keeps growing while the next range continues it; it closes at the last range
			// or at the first gap.
			if (ii + 1 < invests.length && isContinuous(invests[ii], invests[ii + 1])) {
				continue;
			}
			// index0からiiまでは途切れずに続く: 点の数は調査範囲の数 + 1
			int size = ii - index0 + 2;
			double[] xx = new double[size];
			double[] yy = new double[size];
			double[] zz = new double[size];
			// cursor mirrors createConnectedPolyline's layout: with runs A–B and C, the first copy
			// takes points 0 to 2, cursor moves to 3, and the second copy takes points 3 to 4.
			System.arraycopy(x, cursor, xx, 0, size);
			System.arraycopy(y, cursor, yy, 0, size);
			System.arraycopy(z, cursor, zz, 0, size);
			// The band reaches half the first range's width plus offset on each side and is
			// extended by offset at both ends.
			Polyline3d polygon = PowerLine0CsvRowUtil.createBand(size, xx, yy, zz, invests[index0].width / 2.0 + offset, offset);
			if (polygon != null) {
				polygon.setZ(elevationZero);
				list.add(polygon);
			}
			cursor += size;
			index0 = ii + 1;
		}
		// Returns null rather than an empty array, both when there are no ranges and when every
		// band failed.
		return list.isEmpty() ? null : list.toArray(new Polyline3d[list.size()]);
	}

	/**
	 * 調査範囲が途切れずに続くかどうか (前の終点と次の始点が同じ位置)
	 * @param invest0 前の調査範囲
	 * @param invest1 次の調査範囲
	 * @return 続く場合true
	 */
	private static boolean isContinuous(PowerLine0Invest invest0, PowerLine0Invest invest1) {
		return Math.hypot(invest1.initX - invest0.termX, invest1.initY - invest0.termY) < DISTANCE_SAME;
	}
}
