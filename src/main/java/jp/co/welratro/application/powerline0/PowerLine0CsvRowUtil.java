/*
 * Builds drawing geometry from the whole array of span rows: the bounding box of all towers,
 * centre lines formed by chaining span lines, the flat list of investigation ranges, and
 * band-shaped polygons around each run of rows that share a line number. createBand is the shared
 * step that turns any point sequence into a closed outline. It offsets the points to both sides,
 * extends both ends and joins the two offsets. PowerLine0InvestUtil reuses it for the tree
 * polygons. All geometry lies at the single elevation the caller passes in.
 */
package jp.co.welratro.application.powerline0;

import java.util.ArrayList;
import java.util.Objects;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.net.NetPath;
import ixdefen.net.NetWorkUtil;

/**
 * 送電線のCSVファイルの行(径間)の配列の処理
 */
public class PowerLine0CsvRowUtil {

	/**
	 * 全径間の鉄塔を含む範囲
	 * @param rows 径間の配列
	 * @param elevationZero 標高
	 * @return 範囲
	 */
	public static Rect3d createRect3d(PowerLine0CsvRow[] rows, double elevationZero) {
		// Every tower of every row is added, so a tower shared by consecutive spans simply expands
		// the box twice; an empty rows array leaves the box as constructed.
		Rect3d rect3d = new Rect3d();
		for (PowerLine0CsvRow row : rows) {
			rect3d.expand(row.initX, row.initY, elevationZero);
			rect3d.expand(row.termX, row.termY, elevationZero);
		}
		return rect3d;
	}

	/**
	 * 径間の線をつないだ鉄塔の中心線
	 * @param rows 径間の配列
	 * @param elevationZero 標高
	 * @return つながった線ごとの中心線
	 */
	public static Polyline3d[] createCenterWhole(PowerLine0CsvRow[] rows, double elevationZero) {
		Polyline3d[] polyline3d = new Polyline3d[rows.length];
		for (int ii = 0; ii < rows.length; ii++) {
			polyline3d[ii] = rows[ii].createPolyline3dWhole(elevationZero);
		}
		// Each span contributes one two-point line. The network builder links them, and the result
		// holds one polyline per path it reports, so the output count can differ from the row
		// count.
		NetPath[] netPath = NetWorkUtil.createNetWork(polyline3d).getNetPath();
		Polyline3d[] center = new Polyline3d[netPath.length];
		for (int ii = 0; ii < netPath.length; ii++) {
			center[ii] = netPath[ii].createPolyline3d();
		}
		return center;
	}

	/**
	 * 条線の最後の径間かどうか (末尾の行か、次の行の条線番号が異なる)
	 * @param index 行の番号
	 * @param rows 径間の配列
	 * @return 最後の径間の場合true
	 */
	public static boolean isLsstSegment(int index, PowerLine0CsvRow[] rows) {
		if (index == rows.length - 1) {
			return true;
		}
		// Compares the raw column 0 strings, null-safe, so "1" and "01" count as different line
		// numbers here.
		return !Objects.equals(rows[index].getSegmentString(), rows[index + 1].getSegmentString());
	}

	/**
	 * 全径間の調査範囲を行の順に並べる
	 * @param rows 径間の配列
	 * @return 調査範囲の配列
	 */
	public static PowerLine0Invest[] getInvestArray(PowerLine0CsvRow[] rows) {
		// Rows without ranges contribute nothing; the order is row order, then range order within
		// a row, which is the order createConnectedPolyline joins them in.
		ArrayList<PowerLine0Invest> list = new ArrayList<PowerLine0Invest>();
		for (PowerLine0CsvRow row : rows) {
			for (PowerLine0Invest invest : row.powerLine0Invest) {
				list.add(invest);
			}
		}
		return list.toArray(new PowerLine0Invest[list.size()]);
	}

	/**
	 * 調査範囲のポリゴン
	 * 条線番号が同じ連続した径間ごとに、鉄塔を結ぶ線の両側に代表幅の半分ずつ広げ、両端を延長した閉じた線
	 * @param rows 径間の配列
	 * @param extendLength 両端の延長の長さ
	 * @param elevationZero 標高
	 * @return 条線ごとのポリゴン
	 */
	public static Polyline3d[] createPolygonChousa0(PowerLine0CsvRow[] rows, double extendLength, double elevationZero) {
		ArrayList<Polyline3d> list = new ArrayList<Polyline3d>();
		int index0 = 0;
		for (int ii = 0; ii < rows.length; ii++) {
			// Groups consecutive rows by the parsed integer line number, unlike isLsstSegment, so
			// all non-integer values read as -1 and fall into one group. Example: line numbers
			// 1,1,2 give groups of rows 0–1 and row 2. Equal numbers separated by a different
			// number form separate groups.
			if (ii == rows.length - 1 || rows[ii + 1].getSegment() != rows[index0].getSegment()) {
				Polyline3d polygon = createPolygonChousa1(rows, index0, ii, extendLength, elevationZero);
				if (polygon != null) {
					list.add(polygon);
				}
				index0 = ii + 1;
			}
		}
		return list.toArray(new Polyline3d[list.size()]);
	}

	/**
	 * 1条線の調査範囲のポリゴン
	 * @param rows 径間の配列
	 * @param index0 条線の最初の行
	 * @param index1 条線の最後の行
	 * @param extendLength 両端の延長の長さ
	 * @param elevationZero 標高
	 * @return ポリゴン、作れない場合null
	 */
	private static Polyline3d createPolygonChousa1(PowerLine0CsvRow[] rows, int index0, int index1, double extendLength, double elevationZero) {
		// 各径間の若番鉄塔と最後の径間の老番鉄塔
		int size = index1 - index0 + 2;
		double[] x = new double[size];
		double[] y = new double[size];
		double[] z = new double[size];
		for (int ii = index0; ii <= index1; ii++) {
			x[ii - index0] = rows[ii].initX;
			y[ii - index0] = rows[ii].initY;
			z[ii - index0] = elevationZero;
		}
		x[size - 1] = rows[index1].termX;
		y[size - 1] = rows[index1].termY;
		z[size - 1] = elevationZero;
		// The half width comes from the first row of the group only; the widths of later rows do
		// not affect the band.
		return createBand(size, x, y, z, rows[index0].getWidth() / 2.0, extendLength);
	}

	/**
	 * 線の両側にhalfWidthずつ広げ、両端をextendLengthだけ延長した閉じた線
	 * @param size 点の数
	 * @param x X
	 * @param y Y
	 * @param z Z
	 * @param halfWidth 片側の幅
	 * @param extendLength 両端の延長の長さ
	 * @return 閉じた線、作れない場合null
	 */
	static Polyline3d createBand(int size, double[] x, double[] y, double[] z, double halfWidth, double extendLength) {
		// The boolean picks the side; if either offset fails, the whole band is null, and callers
		// drop it.
		Polyline3d polyline3dA = Polyline3dUtil.createOffsetPolyline(size, x, y, z, true, halfWidth, 0.0);
		Polyline3d polyline3dB = Polyline3dUtil.createOffsetPolyline(size, x, y, z, false, halfWidth, 0.0);
		if (polyline3dA == null || polyline3dB == null) {
			return null;
		}
		polyline3dA.extendBoth(extendLength);
		polyline3dB.extendBoth(extendLength);
		// 片側を順に、もう片側を逆順にたどり、最初の点に戻る
		int sizeA = polyline3dA.size();
		int sizeB = polyline3dB.size();
		double[] xA = polyline3dA.getX();
		double[] yA = polyline3dA.getY();
		double[] zA = polyline3dA.getZ();
		double[] xB = polyline3dB.getX();
		double[] yB = polyline3dB.getY();
		double[] zB = polyline3dB.getZ();
		// Capacity is both sides plus one closing point.
		Polyline3d polygon = new Polyline3d(sizeA + sizeB + 1);
		for (int ii = 0; ii < sizeB; ii++) {
			polygon.add(xB[ii], yB[ii], zB[ii]);
		}
		for (int ii = sizeA - 1; ii >= 0; ii--) {
			polygon.add(xA[ii], yA[ii], zA[ii]);
		}
		// Side B is walked forward and side A backward, so the ring goes out along one side and
		// back along the other; repeating B's first point closes it.
		polygon.add(xB[0], yB[0], zB[0]);
		return polygon;
	}
}
