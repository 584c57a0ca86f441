/*
 * Works on cross-section geometry in which X is the offset, Z the elevation and Y the added
 * distance. Lines and polylines are joined through a NetWork into polylines that run left to
 * right. Those polylines can then be grouped by elevation into stacked sections, reduced to an
 * upper terrain line, or cut as polygons by a level or by an elevation band. All methods are
 * static and share no state.
 */
package ixdefen.file.dxf;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3Cs;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3d;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 横断図のデータ生成（横断の面で X = 中心からの距離、Z = 標高、Y = 追加距離）
 * <p>
 * 縦断用の DXFJudanUtilYz と対になる。
 */
public class DXFOudanUtilXz {

	/**
	 * ライン、ポリラインを結合してポリラインを構築する。
	 * 横断の面（XZ）で接続し、左から右へ向かうように向きを正す。
	 * @param dxfLayer 対象とするレイヤの配列（null の要素は無視する）
	 * @param messageOwner メッセージの宛先
	 * @return ポリライン（接続できない場合はnull）
	 */
	public static Polyline3d[] createPolyline3dFromLinePolyline(DXFLayer[] dxfLayer, Reportable messageOwner) {
		// proxyList collects copies with Y and Z swapped. totalSegmentCount sums their vertex
		// counts, two per line, and is passed to the NetWork constructor.
		ArrayList<Polyline3d> proxyList = new ArrayList<Polyline3d>();
		int totalSegmentCount = 0;
		for (int k = 0; k < dxfLayer.length; k++) {
			if (dxfLayer[k] == null) {
				continue;
			}
			DXFLine[] lineArray = dxfLayer[k].getLineArray();
			DXFPolyline[] polylineArray = dxfLayer[k].getPolylineArray();
			// A layer with neither kind is reported and skipped, but a layer with only one kind is
			// still used.
			if (lineArray == null && polylineArray == null) {
				messageOwner.report(Reportable.WARNING, dxfLayer[k].getDxfData().getFileName() + "のレイヤ「"
						+ dxfLayer[k].getLayerName() + "」にはライン・ポリラインがありません");
				continue;
			}
			// XZ を平面の XY とし、追加距離 Y を Z に持たせて接続する
			if (lineArray != null) {
				for (int i = 0; i < lineArray.length; i++) {
					Polyline3d proxy = new Polyline3d(2);
					proxy.add(lineArray[i].getInitX(), lineArray[i].getInitZ(), lineArray[i].getInitY());
					proxy.add(lineArray[i].getTermX(), lineArray[i].getTermZ(), lineArray[i].getTermY());
					proxyList.add(proxy);
					totalSegmentCount += 2;
				}
			}
			if (polylineArray != null) {
				for (int i = 0; i < polylineArray.length; i++) {
					int count = polylineArray[i].getCount();
					proxyList.add(new Polyline3d(count, polylineArray[i].getX(), polylineArray[i].getZ(),
							polylineArray[i].getY()));
					totalSegmentCount += count;
				}
			}
		}
		// Having no usable layer at all gives null without a warning.
		if (proxyList.isEmpty()) {
			return null;
		}

		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < proxyList.size(); i++) {
			rect2d.expand(proxyList.get(i));
		}
		NetWork net = new NetWork(rect2d, totalSegmentCount);
		for (int i = 0; i < proxyList.size(); i++) {
			Polyline3d proxy = proxyList.get(i);
			net.addLink(proxy.size(), proxy.getX(), proxy.getY(), proxy.getZ(), proxy);
		}
		NetPath[] netPath = net.getNetPath();
		if (netPath == null) {
			ErrorLog.println("DXFOudanUtilXz::createPolyline3dFromLinePolyline null netPath");
			return null;
		}

		// XZ に戻し、左から右へ向かうように向きを正す
		Polyline3d[] xzPolyline = new Polyline3d[netPath.length];
		for (int i = 0; i < netPath.length; i++) {
			Polyline3d path = netPath[i].createPolyline3d();
			int size = path.size();
			double[] x = path.getX();
			// Path Y holds the elevation and path Z holds the added distance, so they are swapped
			// back as the points are copied.
			double[] z = path.getY();
			double[] y = path.getZ();
			xzPolyline[i] = new Polyline3d(size);
			for (int j = 0; j < size; j++) {
				xzPolyline[i].add(x[j], y[j], z[j]);
			}
			// Example: a path running from X 12 to X -3 is reversed. The negated test also
			// reverses when either end X is NaN.
			if (size > 0 && !(x[0] <= x[size - 1])) {
				xzPolyline[i].reverse();
			}
		}
		return xzPolyline;
	}

	/**
	 * 1つのファイルに下から順に並ぶ断面のうち、index 番目の断面のポリラインを選ぶ。
	 * <p>
	 * 標高の範囲が重なるポリラインを1つの断面とし、断面の数が number より多い場合は
	 * 間隔の狭い断面どうしをまとめる。
	 * @param index 断面の番号（下から 0 オリジン）
	 * @param number ファイルの断面の数
	 * @param polyline3d 全断面のポリライン
	 * @return 断面のポリライン（断面が特定できない場合は長さ0の配列）
	 */
	public static Polyline3d[] selectSectionPolyline(int index, int number, Polyline3d[] polyline3d) {
		// A polyline with no vertices keeps +infinity and -infinity, so it sorts last and forms
		// its own group.
		int n = polyline3d.length;
		final double[] minZ = new double[n];
		final double[] maxZ = new double[n];
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++) {
			double[] z = polyline3d[i].getZ();
			minZ[i] = Double.POSITIVE_INFINITY;
			maxZ[i] = Double.NEGATIVE_INFINITY;
			for (int j = 0; j < polyline3d[i].size(); j++) {
				minZ[i] = Math.min(minZ[i], z[j]);
				maxZ[i] = Math.max(maxZ[i], z[j]);
			}
			order[i] = i;
		}
		// Sorting by lowest elevation lets overlaps be found in one pass and makes each group's
		// first member its lowest polyline.
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return Double.compare(minZ[a], minZ[b]);
			}
		});

		// 標高の範囲が重なるものをまとめる（groupTop は各まとまりの最高標高）
		ArrayList<ArrayList<Integer>> group = new ArrayList<ArrayList<Integer>>();
		ArrayList<Double> groupTop = new ArrayList<Double>();
		for (int i = 0; i < n; i++) {
			int k = order[i];
			int last = group.size() - 1;
			// Example: ranges [0,2], [1,3] and [5,6] give the groups {0,1} with top 3 and {2} with
			// top 6.
			if (last >= 0 && minZ[k] <= groupTop.get(last)) {
				group.get(last).add(k);
				groupTop.set(last, Math.max(groupTop.get(last), maxZ[k]));
			} else {
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(k);
				group.add(list);
				groupTop.add(maxZ[k]);
			}
		}

		// 断面の数になるまで、上下の間隔が最も狭いまとまりを結合する
		while (group.size() > number && group.size() > 1) {
			int best = 0;
			double bestGap = Double.POSITIVE_INFINITY;
			for (int g = 0; g + 1 < group.size(); g++) {
				// In that example with number 1, the only gap is 5 - 3 = 2, so the two groups
				// merge into one with top 6.
				double gap = minZ[group.get(g + 1).get(0)] - groupTop.get(g);
				if (gap < bestGap) {
					bestGap = gap;
					best = g;
				}
			}
			// addAll keeps the lower group's members first, so get(0) still gives the lowest
			// polyline for later gap checks.
			group.get(best).addAll(group.remove(best + 1));
			groupTop.set(best, Math.max(groupTop.get(best), groupTop.remove(best + 1)));
		}

		// Too few groups cannot be split, so that case is logged and gives an empty array, as does
		// an index outside 0..number-1.
		if (group.size() != number || index < 0 || index >= number) {
			ErrorLog.println("DXFOudanUtilXz::selectSectionPolyline index=" + index + " number=" + number
					+ " group=" + group.size());
			return new Polyline3d[0];
		}
		ArrayList<Integer> selected = group.get(index);
		Polyline3d[] result = new Polyline3d[selected.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = polyline3d[selected.get(i)];
		}
		return result;
	}

	/**
	 * ポリライン群の上側の地形線を、X方向に pitch ごとに最も高い標高を取って作る。
	 * 一直線に並ぶ中間の点は省く。
	 * @param polyline3d 横断のポリライン（XZ）
	 * @param pitch X方向の間隔
	 * @return 左から右へ向かう地形線（作れない場合はnull）
	 */
	public static Polyline3d createTerrainPolylineApprox(Polyline3d[] polyline3d, double pitch) {
		if (pitch <= 0.0) {
			ErrorLog.println("DXFOudanUtilXz::createTerrainPolylineApprox error pitch=" + pitch);
			return null;
		}
		if (polyline3d == null || polyline3d.length == 0) {
			ErrorLog.println("DXFOudanUtilXz::createTerrainPolylineApprox no polyline");
			return null;
		}
		// A single polyline comes back as a clone, reversed if needed, with no sampling or
		// simplification.
		if (polyline3d.length == 1) {
			Polyline3d polyline = (Polyline3d) polyline3d[0].clone();
			double[] x = polyline.getX();
			if (x[0] > x[polyline.size() - 1]) {
				polyline.reverse();
			}
			return polyline;
		}

		double minX = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < polyline3d.length; i++) {
			double[] x = polyline3d[i].getX();
			for (int j = 0; j < polyline3d[i].size(); j++) {
				minX = Math.min(minX, x[j]);
				maxX = Math.max(maxX, x[j]);
			}
		}
		// 最後の標本は maxX に合わせる
		int sampleN = (int) Math.ceil((maxX - minX) / pitch) + 1;
		double[] sampleX = new double[sampleN];
		double[] sampleZ = new double[sampleN];
		for (int s = 0; s < sampleN; s++) {
			sampleX[s] = Math.min(minX + pitch * s, maxX);
			sampleZ[s] = Double.NEGATIVE_INFINITY;
		}
		for (int i = 0; i < polyline3d.length; i++) {
			double[] x = polyline3d[i].getX();
			double[] z = polyline3d[i].getZ();
			for (int j = 1; j < polyline3d[i].size(); j++) {
				double x0 = Math.min(x[j - 1], x[j]);
				double x1 = Math.max(x[j - 1], x[j]);
				// Starting one sample early absorbs rounding; samples left of x0 are skipped, and
				// the loop stops past x1.
				int s0 = Math.max(0, (int) Math.ceil((x0 - minX) / pitch) - 1);
				for (int s = s0; s < sampleN && sampleX[s] <= x1; s++) {
					if (sampleX[s] < x0) {
						continue;
					}
					double zs;
					// A vertical segment contributes its higher end, because interpolation would
					// divide by zero.
					if (x[j] == x[j - 1]) {
						zs = Math.max(z[j - 1], z[j]);
					} else {
						zs = z[j - 1] + (z[j] - z[j - 1]) * (sampleX[s] - x[j - 1]) / (x[j] - x[j - 1]);
					}
					// Keeping the maximum over all segments gives the upper envelope at each
					// sample.
					if (zs > sampleZ[s]) {
						sampleZ[s] = zs;
					}
				}
			}
		}

		double y = polyline3d[0].getY()[0];
		Polyline3d result = new Polyline3d(sampleN);
		for (int s = 0; s < sampleN; s++) {
			// A sample that no segment reached stays at -infinity and is dropped, so gaps are
			// bridged straight. An X repeated by clamping is dropped too, which keeps the division
			// below away from equal X values.
			if (sampleZ[s] == Double.NEGATIVE_INFINITY || (s > 0 && sampleX[s] == sampleX[s - 1])) {
				continue;
			}
			int n = result.size();
			// 直前の2点と一直線なら中間の点を置き換える
			if (n >= 2) {
				double[] rx = result.getX();
				double[] rz = result.getZ();
				// Example: with (0, 1) and (3, 2) kept, zLine at 6 is 1 + 1 * 6 / 3 = 3. A sample
				// at (6, 3) therefore removes (3, 2) before it is added.
				double zLine = rz[n - 2] + (rz[n - 1] - rz[n - 2]) * (sampleX[s] - rx[n - 2]) / (rx[n - 1] - rx[n - 2]);
				if (Math.abs(zLine - sampleZ[s]) < 1.0e-9) {
					result.removeLast();
				}
			}
			result.add(sampleX[s], y, sampleZ[s]);
		}
		if (result.size() < 2) {
			ErrorLog.println("DXFOudanUtilXz::createTerrainPolylineApprox size=" + result.size());
			return null;
		}
		return result;
	}

	/**
	 * 標高 level の水平線のうち、ポリゴンの内側にある線分を左から順に返す。
	 * @param polygon 閉じたポリゴン（XZ）
	 * @param level 標高
	 * @return 内側の線分（水平線がポリゴンと交わらない場合はnull）
	 */
	public static Segment3d[] getInsideSegment(Polyline3d polygon, double level) {
		int n = polygon.size();
		double[] x = polygon.getX();
		double[] z = polygon.getZ();
		double y = polygon.getY()[0];
		ArrayList<Double> crossX = new ArrayList<Double>();
		for (int i = 0; i < n; i++) {
			// Wrapping the index closes the ring. A repeated first vertex makes a zero-length edge
			// that never passes the test below.
			int j = (i + 1) % n;
			double zLow = Math.min(z[i], z[j]);
			double zHigh = Math.max(z[i], z[j]);
			// 下端を含まず上端を含む
			if (zLow < level && level <= zHigh) {
				crossX.add(x[i] + (x[j] - x[i]) * (level - z[i]) / (z[j] - z[i]));
			}
		}
		if (crossX.size() < 2) {
			return null;
		}
		Double[] sorted = crossX.toArray(new Double[crossX.size()]);
		Arrays.sort(sorted);
		// Sorted crossings pair up by the even-odd rule. Example: crossings 2, 8, 3 and 6 sort to
		// 2, 3, 6, 8 and give the spans 2 to 3 and 6 to 8; an odd leftover is ignored.
		Segment3d[] segment = new Segment3d[sorted.length / 2];
		for (int i = 0; i < segment.length; i++) {
			segment[i] = new Segment3d(sorted[2 * i], y, level, sorted[2 * i + 1], y, level);
		}
		return segment;
	}

	/**
	 * ポリゴンのうち標高 elevationLow から elevationHigh の間にある部分を返す。
	 * 分かれる場合は部分ごとに返す。
	 * @param polygon 閉じたポリゴン（XZ）
	 * @param elevationLow 下の標高
	 * @param elevationHigh 上の標高
	 * @param checkInfo 部分のポリゴンを加える確認情報（null可）
	 * @return 反時計回りの部分のポリゴン（間に部分がない場合はnull）
	 */
	public static Polyline3Cs[] getPolygonBetweenElevations(Polyline3d polygon, double elevationLow,
			double elevationHigh, CheckInfo checkInfo) {
		int n = polygon.size();
		double[] x = polygon.getX();
		double[] z = polygon.getZ();
		double y = polygon.getY()[0];
		// Fewer than three vertices, or a low that is not below the high, gives null.
		if (n < 3 || !(elevationLow < elevationHigh)) {
			return null;
		}
		Path2D.Double path = new Path2D.Double();
		path.moveTo(x[0], z[0]);
		double minX = x[0];
		double maxX = x[0];
		for (int i = 1; i < n; i++) {
			path.lineTo(x[i], z[i]);
			minX = Math.min(minX, x[i]);
			maxX = Math.max(maxX, x[i]);
		}
		path.closePath();
		Area area = new Area(path);
		// The rectangle is one unit wider than the polygon on each side, so only the two
		// elevations cut it.
		area.intersect(new Area(new Rectangle2D.Double(minX - 1.0, elevationLow, maxX - minX + 2.0,
				elevationHigh - elevationLow)));

		ArrayList<Polyline3Cs> pieces = new ArrayList<Polyline3Cs>();
		ArrayList<double[]> points = new ArrayList<double[]>();
		double[] coords = new double[6];
		// Only move, line and close segments are handled. A MOVETO starts a new ring and a CLOSE
		// hands it to addPiece.
		for (PathIterator it = area.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) {
				points.clear();
				points.add(new double[] { coords[0], coords[1] });
			} else if (type == PathIterator.SEG_LINETO) {
				points.add(new double[] { coords[0], coords[1] });
			} else if (type == PathIterator.SEG_CLOSE) {
				addPiece(points, y, pieces);
			}
		}
		if (pieces.isEmpty()) {
			return null;
		}
		if (checkInfo != null) {
			for (int i = 0; i < pieces.size(); i++) {
				Polyline3d polyline = pieces.get(i).createPolyline3d();
				// Each piece is numbered after the entries checkInfo already holds and is labelled
				// with the band and its area.
				checkInfo.addInfo(checkInfo.size() + 1, "標高 " + elevationLow + " ～ " + elevationHigh
						+ " の断面 面積=" + pieces.get(i).getArea(), polyline, polyline.getFirstPoint(), polyline);
			}
		}
		return pieces.toArray(new Polyline3Cs[pieces.size()]);
	}

	/**
	 * ポリゴンのうち標高 elevationLow から elevationHigh の間にある部分の面積。
	 * @param polygon 閉じたポリゴン（XZ）
	 * @param elevationLow 下の標高
	 * @param elevationHigh 上の標高
	 * @return 面積（部分がない場合は0）
	 */
	public static double getArea(Polyline3d polygon, double elevationLow, double elevationHigh) {
		Polyline3Cs[] pieces = getPolygonBetweenElevations(polygon, elevationLow, elevationHigh, null);
		double area = 0.0;
		for (int i = 0; pieces != null && i < pieces.length; i++) {
			area += pieces[i].getArea();
		}
		return area;
	}

	/**
	 * 閉じた点列を反時計回りの部分のポリゴンとして加える（面積のないものは除く）
	 */
	private static void addPiece(ArrayList<double[]> points, double y, ArrayList<Polyline3Cs> pieces) {
		int n = points.size();
		double[] px = new double[n + 1];
		double[] pz = new double[n + 1];
		for (int i = 0; i < n; i++) {
			px[i] = points.get(i)[0];
			pz[i] = points.get(i)[1];
		}
		// Repeating the first point at index n closes the ring for Geom2d.getArea and Polyline3Cs.
		px[n] = px[0];
		pz[n] = pz[0];
		double area = Geom2d.getArea(n + 1, px, pz);
		if (Math.abs(area) < 1.0e-12) {
			return;
		}
		// A negative area is handled by reversing the order. Swapping i with j across all n + 1
		// points keeps the closing point equal to the first.
		if (area < 0.0) {
			for (int i = 0, j = n; i < j; i++, j--) {
				double t = px[i];
				px[i] = px[j];
				px[j] = t;
				t = pz[i];
				pz[i] = pz[j];
				pz[j] = t;
			}
		}
		pieces.add(new Polyline3Cs(n + 1, px, y, pz));
	}
}
