/*
 * Slices a triangulated surface into contour lines. Each triangle, given as a Triangle3d or a
 * TriPoint, is cut at every contour level inside its height range, and each cut segment is added
 * to a NetWork kept per level and keyed by height in millimetres. Once all triangles are added,
 * createContour cleans each level's network and passes polylines to a PolylineProcessable. The
 * option setters only change how createContour runs, so they must be called before it.
 */
package ixdefen.contour;

import java.util.HashMap;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointProcessable;
import ixdefen.geometry.Triangle3d;
import ixdefen.geometry.TriangleProcessable;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Performance;

public class ContourCreator implements TriangleProcessable, TriPointProcessable, Measurable {
	// contourPitchMilli を対応させる
	public static final int TYPE_NONE = 0;	// 等高線間隔無し
	public static final int TYPE_1000_1 = 1;	// 等高線間隔1m
	/**
	 * The constructor maps this type to a 2000 mm pitch.
	 */
	public static final int TYPE_2500_2 = 2;	// 等高線間隔2m
	public static final int TYPE_5000_5 = 3;	// 等高線間隔5m
	public static final int TYPE_10000_10 = 4;	// 等高線間隔10m
	
	/**
	 * Levels are handled as whole millimetres so that they can serve as exact integer map keys.
	 */
	public static final int CONTOUR_PITCH_METER_TO_MILLI = 1000;
	
	/**
	 * Besides the pitch, this also decides which levels checkOne drops.
	 */
	private int contourType = TYPE_NONE;

	// 1タイルがほぼ、点数POINTS_PER_TILE個以下にする	
	private final static int POINTS_PER_TILE = 20;

	// 等高線作成範囲をTINよりも少し大きくするための数値
	// 単位はメートル
	private final static double RECT_OFFSET = 1.0;
	// 谷線、尾根線上の直線を削除する際に使うオフセット
	private static final double OFFSET_FROM_SIDE_FROM_TRIANGLE = 0.001;

	// 等高線間隔(mm)
	// コンストラクタで種別によって再設定される
	// 種別が０ならばデフォルト値として使用される
	private int contourPitchMilli = 10000;

	private Rect2d rect2dWhole;

	private boolean doDeleteValleysAndRidgelines = false;
	private boolean doDeleteDoubleTrack = false;
	private boolean doDeleteFlagPole = false;

	/**
	 * Estimated point count for a single level, used to size each new NetWork.
	 */
	private int pointCount;

	// キーは等高線の標高(mm)、値はその標高のNetWork
	private HashMap hashMap = new HashMap();

	private boolean isFinished = false;
	private boolean doCancel = false;

	private Performance performance;

	// 作業用の配列
	private double[] workX = new double[3];
	private double[] workY = new double[3];
	private double[] workZ = new double[3];

	public ContourCreator(int type, int pitchMilli, Rect3d rect3dArg, int pCount) {
		rect2dWhole = new Rect2d(rect3dArg.minX, rect3dArg.minY, rect3dArg.maxX, rect3dArg.maxY);
		switch (type) {
		case TYPE_NONE :
			contourType = type;
			contourPitchMilli = pitchMilli;
			break;
		case TYPE_1000_1 :
			contourType = type;
			contourPitchMilli = CONTOUR_PITCH_METER_TO_MILLI * 1;
			break;
		case TYPE_2500_2 :
			contourType = type;
			contourPitchMilli = CONTOUR_PITCH_METER_TO_MILLI * 2;
			break;
		case TYPE_5000_5 :
			contourType = type;
			contourPitchMilli = CONTOUR_PITCH_METER_TO_MILLI * 5;
			break;
		case TYPE_10000_10 :
			contourType = type;
			contourPitchMilli = CONTOUR_PITCH_METER_TO_MILLI * 10;
			break;
		// An unknown type keeps TYPE_NONE and the default 10000 mm pitch, so checkOne drops no
		// level.
		default :
			ErrorLog.println("ContourCreator::ContourCreator contourType=" + type);
			break;
		}

		// The pitch is converted to metres. A 0 to 100 m range at 2000 mm gives 51 levels.
		int layerCount = (int) ((rect3dArg.maxZ - rect3dArg.minZ) / (contourPitchMilli/1000.0) + 1.0);
		Chk.wrt("ContourCreator::ContourCreator layerCount=" + layerCount);
		// Clamping keeps the per-level and tile estimates below positive.
		if (pCount < 3) {
			ErrorLog.println("ContourCreator::ContourCreator pointCount=" + pCount);
			pCount = 3;
		}

		// The points are spread over the levels, plus 3. For example, 1000 points over 51 levels
		// gives 1000 / 51 + 3 = 22.
		pointCount = pCount / layerCount + 3;
		Chk.wrt("ContourCreator::ContourCreator pointCount=" + pCount + " ⇒ " + pointCount);

		performance = new Performance();

		double width = rect2dWhole.maxX - rect2dWhole.minX;
		double height = rect2dWhole.maxY - rect2dWhole.minY;
		width += RECT_OFFSET;
		height += RECT_OFFSET;
		// The side of a square tile that holds about POINTS_PER_TILE points. For a 100 x 100 m
		// area (101 x 101 with the offset) and 1000 points, this is sqrt(101*101*20/1000), about
		// 14.28, giving 8 rows and 64 tiles.
		double tileSize = Math.sqrt(width * height * POINTS_PER_TILE / pCount);

		int tileCount = (int) ((width * height) / (tileSize * tileSize));
		int rowCount;
		if (width > height)
			rowCount = (int) (width / tileSize) + 1;
		else
			rowCount = (int) (height / tileSize) + 1;
		if (rowCount > 256) {
			Chk.wrt("ContourCreator::ContourCreator tileCount=" + rowCount + " ⇒ 256");
			rowCount = 256;
		}
		tileCount = rowCount * rowCount;
		Chk.wrt("ContourCreator::ContourCreator tileSize=" + tileSize);
		Chk.wrt("ContourCreator::ContourCreator tileCount=" + tileCount);
		Chk.wrt("ContourCreator::ContourCreator pointCount=" + pCount);
		Chk.wrt("ContourCreator::ContourCreator POINTS_PER_TILE=" + POINTS_PER_TILE);
	}

	public void setDeleteValleysAndRidgelines() {
		doDeleteValleysAndRidgelines = true;
	}

	public void setDeleteDoubleTrack() {
		doDeleteDoubleTrack = true;
	}

	public void setDeleteFlagPole() {
		doDeleteFlagPole = true;
	}

	public void addTriPoint(TriPoint tPoint) {
		Rect3d rect3d = new Rect3d();
		tPoint.getRectangle3d(rect3d);
		
		// The level is rounded down to a multiple of the pitch. The tiny addend stops a height
		// such as 11.9999999 m from truncating a whole millimetre low. With a 2000 mm pitch and
		// minZ 12.3 m, 12300 becomes 12000, and the next test raises it to 14000.
		int nStart = (int)(rect3d.minZ * CONTOUR_PITCH_METER_TO_MILLI + 0.000001)/ contourPitchMilli * contourPitchMilli;
		int nEnd = (int)(rect3d.maxZ * CONTOUR_PITCH_METER_TO_MILLI + 0.000001)/ contourPitchMilli * contourPitchMilli;
		if (nStart < (rect3d.minZ * CONTOUR_PITCH_METER_TO_MILLI))
			nStart += contourPitchMilli;
		if (nStart > nEnd) 
			return;

		// A flat triangle yields no contour.
		if (Geom2d.isSame(rect3d.minZ, rect3d.maxZ) == true )
			return;		// 平らな場合は等高線無し

		// 最小の等高線は無視
		if (nStart == (rect3d.minZ * CONTOUR_PITCH_METER_TO_MILLI ))
			nStart += contourPitchMilli;

		workX[0] = tPoint.apex0.x;
		workY[0] = tPoint.apex0.y;
		workZ[0] = tPoint.apex0.z;
		workX[1] = tPoint.apex1.x;
		workY[1] = tPoint.apex1.y;
		workZ[1] = tPoint.apex1.z;
		workX[2] = tPoint.apex2.x;
		workY[2] = tPoint.apex2.y;
		workZ[2] = tPoint.apex2.z;
		// The level at the triangle's lowest height was skipped above, so a horizontal edge is
		// added by the triangle below it, not by the one above.
		for (int num = nStart; num <= nEnd; num += contourPitchMilli) {
			checkOne(workX, workY, workZ, num, rect3d);
		}
	}
	
	public void addTriangle(Triangle3d triangle) {
		Rect3d rect3d = new Rect3d();
		triangle.getRectangle3d(rect3d);

		int nStart = (int)(rect3d.minZ * CONTOUR_PITCH_METER_TO_MILLI + 0.000001)/ contourPitchMilli * contourPitchMilli;
		int nEnd = (int)(rect3d.maxZ * CONTOUR_PITCH_METER_TO_MILLI + 0.000001)/ contourPitchMilli * contourPitchMilli;
		if (nStart < (rect3d.minZ * CONTOUR_PITCH_METER_TO_MILLI))
			nStart += contourPitchMilli;
		if (nStart > nEnd) return;

		if (Geom2d.isSame(rect3d.minZ, rect3d.maxZ) == true)
			return;		// 平らな場合は等高線無し
		// 最小の等高線は無視
		if (nStart == (rect3d.minZ * CONTOUR_PITCH_METER_TO_MILLI ))
			nStart += contourPitchMilli;
		// Levels run from nStart to nEnd inclusive, so a level at the triangle's top is still
		// tried.
		for (int num = nStart; num <= nEnd; num += contourPitchMilli)
			checkOne(triangle.xpoints, triangle.ypoints, triangle.zpoints, num, rect3d);
	}

	/**
	 * The triangle is cut at level num (mm), and at most one segment is added. A vertex lying
	 * exactly on the level is handled first, then crossings through the sides.
	 */
	private void checkOne(double[] xpoints, double[] ypoints, double[] zpoints, int num, Rect3d rect3d) {
		// For the typed pitches, levels divisible by five times the pitch are dropped. At a 1 m
		// pitch, for example, 5 m and 10 m are skipped.
		switch (contourType) {
		case TYPE_1000_1 :
			if ((num % 5000) == 0)
				return;
			break;
		case 2 :
			if ((num % 10000) == 0)
				return;
			break;
		case 3 :
			if ((num % 25000) == 0)
				return;
			break;
		case  TYPE_10000_10 :
			if ((num % 50000) == 0)
				return;
			break;
					
		default :
			break;
		}
		
		double height = (double)num / CONTOUR_PITCH_METER_TO_MILLI;
		double[] xPoints = new double[2];
		double[] yPoints = new double[2];
		
		int count = 0;
		int next = 1;
		int prev = 2;
		// next and prev are the two other vertices of count, wrapped into 0..2 at the top of each
		// pass.
		while (true) {
			if (next == 3) next = 0;
			if (prev == 3) prev = 0;
			if (Geom2d.isSame(height, zpoints[count])) {
				// 頂点だった
				if (Geom2d.isSame(height, zpoints[next])) {
					if (Geom2d.isSame(height, zpoints[prev])){
						// 三角形の全ての頂点に等高線が存在する 
						// 平地なので等高線は無視する
						return;
					} else {
						// 等高線は辺
						xPoints[0] = xpoints[count];
						yPoints[0] = ypoints[count];
						xPoints[1] = xpoints[next];
						yPoints[1] = ypoints[next];
						addSegment(xPoints, yPoints, num);
						return;
					}
				} else {
					if (Geom2d.isSame(height, zpoints[prev])) {
						// 等高線は辺
						xPoints[0] = xpoints[count];
						yPoints[0] = ypoints[count];
						xPoints[1] = xpoints[prev];
						yPoints[1] = ypoints[prev];
						addSegment(xPoints, yPoints, num);
						return;
					} else {
						// 斜め辺との交点
						if (Geom2d.isSame(height, rect3d.minZ) || Geom2d.isSame(height, rect3d.maxZ)) {
							// 領域の上端と下端は無視する
							return;
						}
						
						// 交点を求めて終わり
						if (Geom2d.getIntersection(
							0, zpoints[next],
							0, zpoints[prev],
							-1, height,
							1, height)) {
								// The ratio is used as the fraction of the way from next to prev.
								// With z values 10 and 14 and a 12 m level, it is 0.5, and the
								// segment runs from the vertex to the midpoint of the opposite
								// side.
								double ratio = Geom2d.parameterS;
								xPoints[0] = xpoints[count];
								yPoints[0] = ypoints[count];
								xPoints[1] = xpoints[next] + (xpoints[prev] - xpoints[next]) * ratio;
								yPoints[1] = ypoints[next] + (ypoints[prev] - ypoints[next]) * ratio;
								addSegment(xPoints, yPoints, num);
								return;
						} else {
							// 異常終了
							ErrorLog.println("ContourCreator::checkOne no cross");
							return;
						}
					}
				}
				// notreached
			}
			count++;
			next++;
			prev++;
			if (count == 3) break;	// どの頂点上にも等高線は存在しない
		}
		
		// 3辺とのクロスをチェック
		int sideCount = 0;
		// The sides are (0,1), (1,2) and (2,0). Each crossing fills the next free slot of xPoints
		// and yPoints.
		int sideCount0 = 0;
		int sideCount1  = 1;
		while (true) {
			if (sideCount1  == 3) sideCount1 = 0;
			if (Geom2d.getIntersection(
				0, zpoints[sideCount0],
				0, zpoints[sideCount1],
				-1, height,
				1, height)) {
					double ratio = Geom2d.parameterS;
					xPoints[sideCount] = xpoints[sideCount0] + (xpoints[sideCount1] - xpoints[sideCount0]) * ratio;
					yPoints[sideCount] = ypoints[sideCount0] + (ypoints[sideCount1] - ypoints[sideCount0]) * ratio;
					sideCount++;
			}
			// No vertex lies on the level here, so a crossing plane meets exactly two sides, and
			// the segment is added as soon as the second is found.
			if (sideCount == 2) {
				// ２本のクロスする線が見つかった。
				addSegment(xPoints, yPoints, num);
				return;
			}
			sideCount0++;
			sideCount1++;
			if (sideCount0 == 3) break;		// 全ての辺を調べ終えた
		}
		// Finding a single crossing is only logged, and no segment is added.
		if (sideCount == 0) {
			// どの辺ともクロスしていない
			return;
		} else {
			Chk.wrt("ContourCreator::checkOne count=" + sideCount);
		}
	}

	private void addSegment(double[] xpoints, double[] ypoints, int num) {
		// The network for each level is created lazily on its first segment. Only the first two
		// array entries are used.
		Integer key = new Integer(num);
		NetWork net = (NetWork) hashMap.get(key);
		if (net == null) {
			net = new NetWork(rect2dWhole, pointCount, POINTS_PER_TILE);
			hashMap.put(key, net);
		}
		net.addLink(xpoints[0], ypoints[0], ((double)num / CONTOUR_PITCH_METER_TO_MILLI), null,
				xpoints[1], ypoints[1], ((double)num / CONTOUR_PITCH_METER_TO_MILLI), null,
				null, true);
	}

	/**
	 * The total is summed over the links of all per-level networks.
	 */
	public int getSegmentCount() {
		int count = 0;
		Object[] objects = hashMap.values().toArray();
		for (int x = 0; x < objects.length; x++) {
			count += ((NetWork) objects[x]).getLinkCount();
		}
		return count;
	}

	// 等高線ポリライン作成
	// 個々の等高線はクローズド多角形の場合と途切れた多角形の場合とがランダムに混じる
	public final boolean createContour(boolean fForAll,
		TriPointTile tins, PolylineProcessable processable) {
		// No segments means nothing is sent to processable, but the result is still true.
		if (hashMap.isEmpty() == true)
			return true;

		NetWork net;
		Object[] objects = hashMap.values().toArray();
		// HashMap order is unspecified, so levels reach processable in no fixed height order.
		for (int x = 0; x < objects.length; x++) {
			net = (NetWork) objects[x];
			if (fForAll) {
				// 通常作成時の処理
				// 分岐点間を繋ぐ直線を削除
				net.deleteLinkBetweenBranch();
				// The cleanup runs before polylines are built, so the later steps see the reduced
				// network.
				net.deleteShorterPath(true);
				net.deleteShorterPath(false);
			}

			// 谷線、尾根線上の直線を削除
			if (doDeleteValleysAndRidgelines)
				net.deleteValleysAndRidgelines0(tins, OFFSET_FROM_SIDE_FROM_TRIANGLE);

			// オプション処理
			if (doDeleteDoubleTrack || doDeleteFlagPole) {
				// The double-track filter runs before the flag-pole filter. If the result is null,
				// nothing is sent for that level.
				Polyline3d[] polylines;
				polylines = NetWorkUtil.getConnectPolyline3d0(net, true, 0);
				if (doDeleteDoubleTrack) {
					// ２重的な軌跡を消す
					polylines = ContourCreatorUtil.deleteDoubleTrack0(polylines);
				}
				if (doDeleteFlagPole) {
					// 旗竿的処理を行う
					polylines = ContourCreatorUtil.deleteFlagPole(polylines);
				}

				if (polylines != null) {
					// ポリライン変換を行う
					for (int count = 0; count < polylines.length; count++)
						processable.addPolyline(polylines[count], null);
				}
			} else {
				// ネットワークからそのままポリラインを作成する
				net.createPolyline(processable);
			}
		}

		return true;
	}
	
	public void dumpReport() {
	}

	// 各等高線レベルのネットワークの分岐点を列挙する
	public CheckInfo listupBranch(boolean fForAll) {
		// One CheckInfo merges the branch reports of all levels.
		CheckInfo checkInfo = new CheckInfo(1000);

		// netは各レベル毎に存在する
		NetWork net;
		Object[] objects = hashMap.values().toArray();
		for (int x = 0; x < objects.length; x++) {
			net = (NetWork) objects[x];
			checkInfo.merge(net.listupBranch("等高線", fForAll));
		}

		return checkInfo;
	}

	public boolean isCanceled() {
		return doCancel;
	}

	// 進捗率
	public final int getProgress() {
		// Returns 100 once isFinished is set, otherwise a fixed 50.
		if (isFinished)
			return 100;
		else
			return 50;
	}

	// 作業項目
	public final String getActivity() {

		// 進捗率
		int progress = getProgress();

		// Before finishing, the text is just the percentage, such as "50%".
		if (progress == 100)
			return "等高線作成終了";
		else
			return new StringBuffer(progress + "%").toString();
	}

	// 処理中断指示
	public final void stopTask() {
		// This only sets the flag that isCanceled reports.
		doCancel = true;
	}

}
