/*
 * Traces surface flow over the latitude/longitude elevation grid inherited from RectGridBL.
 * processFlowingDown0 must run first. It allocates a direction code for every cell, and optionally
 * a pass counter and a catchment mask, then starts a downhill walk through processFlowingDown1
 * from each interior cell that has elevation. Each walk steps to the steepest strictly lower
 * neighbor and stores that step as a code from 1 to 8, or 9 at a low point. Later walks reuse the
 * stored codes, so the counter ends up holding how many walks crossed each cell. The remaining
 * public methods only read these arrays: one follows the codes into a polyline, one sends a
 * segment for each busy cell to a SegmentProcessable, and one outlines the catchment mask as
 * polygons.
 */
package ixdefen.geometry;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 *
 * 流下方向に関する処理を行います。<br>
 * <ul>
 * <li>flowingDownCounter<br>
 * [i][j]上に流下する線が何本あるかをintの配列にカウント
 * <li>flowingDownIndex<br>
 * [i][j]上から流下した位置のindexをbyteの配列にカウント
 * <li>catchmentArea<br>
 * [i][j]の位置がある位置から流下した線上にあるかをbooleanの配列にカウント
 * </ul>
 */
public class RectGridBLFlowingDown extends RectGridBL {

	// 流下方向ｉｎｄｅｘ
	private static final byte FLOWING_DOWON_INDEX_YET = 0;

	private static final byte FLOWING_DOWON_INDEX_1 = 1;

	private static final byte FLOWING_DOWON_INDEX_2 = 2;

	private static final byte FLOWING_DOWON_INDEX_3 = 3;

	private static final byte FLOWING_DOWON_INDEX_4 = 4;

	private static final byte FLOWING_DOWON_INDEX_5 = 5;

	private static final byte FLOWING_DOWON_INDEX_6 = 6;

	private static final byte FLOWING_DOWON_INDEX_7 = 7;

	private static final byte FLOWING_DOWON_INDEX_8 = 8;

	/**
	 * Set when a cell has no strictly lower neighbor. processFlowingDown1 treats it like 0 and
	 * searches again, while getFlowingDownPolyline stops there.
	 */
	private static final byte FLOWING_DOWON_INDEX_TERMINAL = 9;

	/**
	 * 流下方向ｉｎｄｅｘ<br>
	 * <pre>
	 * [0]:流下方向が指定されていません。
	 * [1]:流下方向は( i-1, j+1)
	 * [2]:流下方向は( i , j+1)
	 * [3]:流下方向は( i+1, j+1)
	 * [4]:流下方向は( i+1, j )
	 * [5]:流下方向は( i+1, j-1)
	 * [6]:流下方向は( i , j-1)
	 * [7]:流下方向は( i-1, j-1)
	 * [8]:流下方向は( i-1, j )
	 * [9]:流下方向が指定されています。<br>
	 *    標高が極小値の場合です。
	 * </pre>
	 */
	private byte flowingDownIndex[][];

	// 流下線が何本通ったかのカウンター
	private int flowingDownCounter[][];

	// 集水域の判定
	private boolean catchmentArea[][];

	/**
	 * When non-null, the steepest-descent search reads elevations from this array instead of
	 * altitude, and a neighbor without elevation is skipped rather than ending the walk.
	 */
	private double filterdAlti[][];

	/**
	 *  緯度経度系のコンストラクタです。
	 *
	 * @param argNorth
	 * @param argSouth
	 * @param argEast
	 * @param argWest
	 * @param gridPitchAngleLat
	 */
	public RectGridBLFlowingDown(
		final double argNorth,
		final double argSouth,
		final double argEast,
		final double argWest,
		final double gridPitchAngleLat) {
		// The direction, counter and catchment arrays stay null until processFlowingDown0 runs.
		super(argNorth, argSouth, argEast, argWest, gridPitchAngleLat);
	}

	/**
	 *  流下方向の処理を行います。
	 *
	 * @param reqFlowingDownCounterArray boolean true:流下方向の数値をカウントする false:流下方向の数値をカウントしない
	 * @param reqCatchment boolean true:集水区域を計算する false:集水区域を計算しない
	 * @param beginLat 公共座標ならばXだが、動かされることはない
	 * @param beginLng 公共座標ならばYだが、動かされることはない
	 * @param trainImple TriPointTile
	 * @param actiRef MeasurableAction
	 */
	public void processFlowingDown0(
		final boolean reqFlowingDownCounterArray,
		final boolean reqCatchment,
		final double beginLat,
		final double beginLng,
		final TriPointTile trainImple,
		final int zone,
		final CheckInfo chkInfo,
		final MeasurableAction actiRef) {

		// フィールドの初期化（flowingDownIndex）
		this.flowingDownIndex = new byte[this.numberB][];
		// Every cell starts at code 0. Border cells keep 0, because walks return before storing a
		// code there.
		for (int xIndex = 0; xIndex < this.numberB; xIndex++) {
			this.flowingDownIndex[xIndex] = new byte[this.numberL];
			for (int yIndex = 0; yIndex < this.numberL; yIndex++) {
				this.flowingDownIndex[xIndex][yIndex] = 0;	// 未処理
			}
		}

		// フィールドの初期化（flowingDownCounterArray）
		if (reqFlowingDownCounterArray) {
			// Allocated only on request. When the flag is false, this field keeps whatever an
			// earlier call stored, and processFlowingDown1 updates any non-null counter it finds.
			this.flowingDownCounter = new int[this.numberB][];
			for (int xIndex = 0; xIndex < this.numberB; xIndex++) {
				this.flowingDownCounter[xIndex] = new int[this.numberL];
				for (int yIndex = 0; yIndex < this.numberL; yIndex++) {
					this.flowingDownCounter[xIndex][yIndex] = 0;
				}
			}
		}

		// フィールドの初期化（catchmentArea）
		int endX = 0;
		int endY = 0;
		// endX and endY stay 0 without a catchment request; they are compared only while
		// catchmentArea is non-null.
		if (reqCatchment) {
			// 終了座標のX、Yを計算
			endX = (int) ((beginLat + (this.pitchB / 2) - this.minB) / this.pitchB);
			endY = (int) ((beginLng + (this.pitchL / 2) - this.minL) / this.pitchL);

			// With no triangle, only the outlet cell is reported to chkInfo, converted to plane
			// coordinates for the zone; the Point3d takes longitude as x and latitude as y.
			if ( (chkInfo != null) && (trainImple == null)) {
				double lat = this.getCoordB(endX);
				double lng = this.getCoordL(endY);
				double meter = this.getAltitude(endX, endY);
				Point3d wrkPoint = new Point3d(lng, lat, meter);
				Point3dUtil.transformToXY(wrkPoint, zone);
				chkInfo.addInfo(0, "流下の最終ポイント", wrkPoint, wrkPoint);
			}

			// Cells whose center lies inside the triangle are seeded as catchment. Without a
			// triangle, every cell starts false, and only walks that reach the outlet index can
			// mark cells.
			this.catchmentArea = new boolean[this.numberB][];

			for (int xIndex = 0; xIndex < this.numberB; xIndex++) {
				// 緯度を取得
				double lat = this.getCoordB(xIndex);

				this.catchmentArea[xIndex] = new boolean[this.numberL];
				for (int yIndex = 0; yIndex < this.numberL; yIndex++) {
					// 経度を取得
					double lng = this.getCoordL(yIndex);
					if ( (trainImple != null) && trainImple.isInTriangle(lat, lng)) {
						this.catchmentArea[xIndex][yIndex] = true;

						if (chkInfo != null) {
							double meter = this.getAltitude(xIndex, yIndex);
							Point3d wrkPoint = new Point3d(lng, lat, meter);
							Point3dUtil.transformToXY(wrkPoint, zone);
							chkInfo.addInfo(0, "流下の最終ポイント", wrkPoint, wrkPoint);
						}
					}
					else {
						this.catchmentArea[xIndex][yIndex] = false;
					}
				}
			}

		}

		// 流下方向を計算
		actiRef.measureCountAll = this.numberB;

		// Border rows and columns are never walk starts, because the neighbor search reads all
		// eight surrounding cells.
		for (int xIndex = 1; xIndex < (this.numberB - 1); xIndex++) {
			// Progress is published per row through actiRef so a caller can display it while the
			// walks run.
			actiRef.measureCountCurrent = xIndex;
			actiRef.measureString1 = (xIndex + 1) + " / " + this.numberB;
			for (int yIndex = 1; yIndex < (this.numberL - 1); yIndex++) {
				// Only the exact value -999.0 excludes a start cell here, while the searches below
				// treat anything at or below -999.0 as having no elevation.
				if (this.altitude[xIndex][yIndex] != -999.0) {
					this.processFlowingDown1(xIndex, yIndex, endX, endY);
				}
			}
		}

		// The largest pass count and its square root are only written to the check log.
		if (this.flowingDownCounter != null) {
			int max = 0;
			for (int xIndex = 0; xIndex < this.numberB; xIndex++) {
				for (int yIndex = 0; yIndex < this.numberL; yIndex++) {
					if (this.flowingDownCounter[xIndex][yIndex] > max) max = this.flowingDownCounter[xIndex][yIndex];
				}
			}
			Chk.wrt("RectGridBLFlowingDown::processFlowingDown0 max="+max);
			Chk.wrt("RectGridBLFlowingDown::processFlowingDown0 sqrt max="+Math.sqrt(max));
		}


		// The logged count covers seeded triangle cells plus every start cell whose walk reached
		// the catchment.
		if (this.catchmentArea != null) {
			int count = 0;
			for (int xIndex = 0; xIndex < this.numberB; xIndex++) {
				for (int yIndex = 0; yIndex < this.numberL; yIndex++) {
					if (this.catchmentArea[xIndex][yIndex]) count += 1;
				}
			}
			Chk.wrt("RectGridBLFlowingDown::processFlowingDown0 catchmentArea count="+count);
		}
	}

	/**
	 * 流下方向に関する処理の詳細実装です。<br>
	 * 開始位置から流下の経路をたどり、経路上のflowingDownCounterの値をカウントアップします。
	 *
	 * @param currX int
	 * @param currY int
	 */
	private void processFlowingDown1(final int currX, final int currY, final int endX, final int endY) {

		// カウントアップ
		if (this.flowingDownCounter !=null) this.flowingDownCounter[currX][currY]++;
		// A walk that starts on the outlet marks its own cell. Because the start cell was counted
		// above and each step counts the next cell, every cell on a path gains one per walk
		// crossing it.
		if (this.catchmentArea != null) {
			if (currX == endX && currY == endY)
				catchmentArea[currX][currY] = true;
		}

		int x = currX;
		int y = currY;
		// Caps a single walk at one million steps so that no path can loop forever.
		for (int loop=0; loop<1000000; loop++) { // 無限ループ抑止
			// Reaching a border cell ends the walk without storing a code there.
			if ( ! (  ((0 < x) && (x < (this.numberB - 1)))
					&&((0 < y) && (y < (this.numberL - 1))) )) {
				// データエリア外であれば終了
				return;
			}

			int nextX = -1;
			int nextY = -1;
			// Codes 1 to 8 reuse a direction found by an earlier walk; 0 and 9 fall to default and
			// search the neighbors again.
			switch (this.flowingDownIndex[x][y]) {

				case FLOWING_DOWON_INDEX_1:
					nextX = x - 1;
					nextY = y + 1;
					break;
				case FLOWING_DOWON_INDEX_2:
					nextX = x + 0;
					nextY = y + 1;
					break;
				case FLOWING_DOWON_INDEX_3:
					nextX = x + 1;
					nextY = y + 1;
					break;
				case FLOWING_DOWON_INDEX_4:
					nextX = x + 1;
					nextY = y + 0;
					break;
				case FLOWING_DOWON_INDEX_5:
					nextX = x + 1;
					nextY = y - 1;
					break;
				case FLOWING_DOWON_INDEX_6:
					nextX = x + 0;
					nextY = y - 1;
					break;
				case FLOWING_DOWON_INDEX_7:
					nextX = x - 1;
					nextY = y - 1;
					break;
				case FLOWING_DOWON_INDEX_8:
					nextX = x - 1;
					nextY = y + 0;
					break;

				default:
					//フィルター処理を行っていない場合
					if (this.filterdAlti == null) {
						// 流下がまだの場合
						// 周囲8点から最も急な下り方向を探索
						double shortestAngle = 0;
						double lat = this.getCoordB(x);
						double lng = this.getCoordL(y);
						double z0 = this.altitude[x][y];
						// The angle is atan2 of the height change over the distance in degree
						// units, so the most negative angle marks the steepest drop. Only strictly
						// lower neighbors count, and ties keep the first one found in i-then-j
						// order. Example with equal pitches p and a center at 100: a side neighbor
						// at 99 gives atan2(-1, p), a diagonal at 98.8 gives atan2(-1.2, 1.414p),
						// and the side neighbor wins.
						for (int i=x-1; i <= x+1; i++) {
							for (int j=y-1; j <= y+1; j++) {
								if ( (i == x) && (j == y)) continue; // ゼロ距離を除く
								// A single neighbor without elevation ends the whole walk at once
								// and leaves this cell's code unset, unlike the filtered branch
								// below.
								if (this.altitude[i][j] <= -999.0) return; // 標高なし
								if (!(this.altitude[i][j] < z0)) continue; // 上向きの場合を除く
								double lat1 = this.getCoordB(i);
								double lng1 = this.getCoordL(j);
								double z1 = this.altitude[i][j];
								double dx = (lat1 - lat);
								double dy = (lng1 - lng);
								double epsZ = z1 - z0;
								double angle = Math.atan2(epsZ, Math.sqrt(dx*dx + dy*dy));
								if (angle < shortestAngle) {
									shortestAngle = angle;
									nextX = i;
									nextY = j;
								}
							}
						}
					}
					//フィルター処理を行っ場合
					else {
						// 流下がまだの場合
						// 周囲8点から最も急な下り方向を探索
						double shortestAngle = 0;
						double z0 = this.filterdAlti[x][y];
						// Same search on the filtered elevations, except that neighbors without
						// elevation are only skipped.
						for (int i=x-1; i <= x+1; i++) {
							for (int j=y-1; j <= y+1; j++) {
								if ( (i == x) && (j == y)) continue; // ゼロ距離を除く
								if (this.filterdAlti[i][j] <= -999.0) continue; // 標高なし
								if (!(this.filterdAlti[i][j] < z0)) continue; // 上向きの場合を除く
								double lat = this.getCoordB(x);
								double lng = this.getCoordL(y);
								double lat1 = this.getCoordB(i);
								double lng1 = this.getCoordL(j);
								double z1 = this.filterdAlti[i][j];
								double dx = (lat1 - lat);
								double dy = (lng1 - lng);
								double epsZ = z1 - z0;
								double angle = Math.atan2(epsZ, Math.sqrt(dx*dx+dy*dy));
								if (angle < shortestAngle) {
									shortestAngle = angle;
									nextX = i;
									nextY = j;
								}
							}
						}
					}
			}

			// No lower neighbor was found, so the cell is a pit or a flat. Code 9 records that,
			// and the walk ends here.
			if (nextX == -1) {
				// これ以上流下しない
				if (this.flowingDownIndex != null) this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_TERMINAL;
				return;
			}

			// カウンターが不要であれば、条件チェックの必要なし
			if (this.flowingDownCounter !=null) 
				this.flowingDownCounter[nextX][nextY]++;

			// catchmentAreaが不要であれば、条件チェックの必要なし
			if (this.catchmentArea != null) {
				// The walk's start cell, not the current one, joins the catchment once the path
				// reaches the outlet or a cell already in the catchment.
				if (nextX == endX && nextY == endY)
					catchmentArea[currX][currY] = true;
				// 次のポイントが流下領域の場合は、現在のポイントも流下領域
				else if (catchmentArea[nextX][nextY])
					catchmentArea[currX][currY] = true;
			}

			// 流下方向が不要ならば、条件チェックの必要なし
			if (this.flowingDownIndex == null) {
				// Without a direction array the walk still advances, but nothing is cached for
				// later walks.
				x = nextX;
				y = nextY;
				continue;
			}

			// 流下方向をセット
			if (nextX == (x -1)) {
				if (nextY == (y -1)) {
					this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_7;
				}
				else if (nextY == (y)) {
					this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_8;
				}
				else if (nextY == (y +1)) {
					this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_1;
				}
				else {
					ErrorLog.println("RectGridBLFlowingDown::processFlowingDown1 nextY="+nextY+" currY="+y);
				}
			}
			else if (nextX == (x)) {
				if (nextY == (y -1)) {
					this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_6;
				}
				else if (nextY == (y)) {
					ErrorLog.println("RectGridBLFlowingDown::processFlowingDown1 nextY="+nextY+" currY="+y);
				}
				else if (nextY == (y +1)) {
					this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_2;
				}
				else {
					ErrorLog.println("RectGridBLFlowingDown::processFlowingDown1 nextY="+nextY+" currY="+y);
				}
			}
			else if (nextX == (x +1)) {
				if (nextY == (y -1)) {
					this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_5;
				}
				else if (nextY == (y)) {
					this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_4;
				}
				else if (nextY == (y +1)) {
					this.flowingDownIndex[x][y] = FLOWING_DOWON_INDEX_3;
				}
				else {
					ErrorLog.println("RectGridBLFlowingDown::processFlowingDown1 nextY="+nextY+" currY="+y);
				}
			}
			else {
				ErrorLog.println("RectGridBLFlowingDown::processFlowingDown1 nextX="+nextX+" currX="+x);
			}

			x = nextX;
			y = nextY;
		}
	}

	/**
	 * 各位置を通った流下線の本数の配列を返却します。
	 *
	 * @return int[][]
	 */
	public int[][] getFlowingDownCounter() {
		// Null until a processFlowingDown0 call requests the counter.
		return this.flowingDownCounter;
	}

	/**
	 * 集水域の判定に使う隣接索引のマップを返却します。<br>
	 * 9であれば最下点のすり鉢状の地形（流下なし）を示します。<br>
	 *
	 * @return byte[][] 流下方向索引の配列
	 * @see #FLOWING_DOWON_INDEX_YET
	 * @see #FLOWING_DOWON_INDEX_1
	 * @see #FLOWING_DOWON_INDEX_2
	 * @see #FLOWING_DOWON_INDEX_3
	 * @see #FLOWING_DOWON_INDEX_4
	 * @see #FLOWING_DOWON_INDEX_5
	 * @see #FLOWING_DOWON_INDEX_6
	 * @see #FLOWING_DOWON_INDEX_7
	 * @see #FLOWING_DOWON_INDEX_8
	 * @see #FLOWING_DOWON_INDEX_TERMINAL
	 */
	public byte[][] getFlowingDownIndex() {
		// Returns the array itself, so callers see the codes exactly as the walks left them.
		return this.flowingDownIndex;
	}

	/**
	 * 指定位置の流下方向を描画するための配列を返却します。<br>
	 * @return Polyline3d
	 * @param reqIndexX int - 解析開始位置のX
	 * @param reqIndexY int - 解析開始位置のY
	 */
	public Polyline3d getFlowingDownPolyline(final int reqIndexX, final int reqIndexY) {
		if (this.flowingDownIndex == null) {
			ErrorLog.println("RectGridBLFlowingDown::getFlowingDownPolyline flowingDownIndex is null");
			return null;
		}

		if ( (reqIndexX < 0) || (this.numberB <= reqIndexX)) {
			ErrorLog.println("RectGridBLFlowingDown::getFlowingDownPolyline error indexStartX="+reqIndexX);
			return null;
		}
		if ( (reqIndexY < 0) || (this.numberL <= reqIndexY)) {
			ErrorLog.println("RectGridBLFlowingDown::getFlowingDownPolyline error indexStartY="+reqIndexY);
			return null;
		}

		if (this.altitude[reqIndexX][reqIndexY] <= -999.0) {// 標高なし
			ErrorLog.println("RectGridBLFlowingDown::getFlowingDownPolyline start is undef elevation");
			return null;
		}

		Polyline3d polyline3d = new Polyline3d(this.numberB + this.numberL);
		// The start point goes in first, so a start coded 0 or 9 yields a one-point polyline.
		polyline3d.add(this.getCoordB(reqIndexX), this.getCoordL(reqIndexY), this.altitude[reqIndexX][reqIndexY]);

		int xx = reqIndexX;
		int yy = reqIndexY;
		boolean flagEnd = false;
		// The loop checks no bounds. Border cells keep code 0, so a path that steps onto one ends
		// at FLOWING_DOWON_INDEX_YET before any index can leave the grid.
		while(true) {
			switch (this.flowingDownIndex[xx][yy]) {

				case FLOWING_DOWON_INDEX_1:
					xx--;
					yy++;
					break;

				case FLOWING_DOWON_INDEX_2:
					yy++;
					break;

				case FLOWING_DOWON_INDEX_3:
					xx++;
					yy++;
					break;

				case FLOWING_DOWON_INDEX_4:
					xx++;
					break;

				case FLOWING_DOWON_INDEX_5:
					xx++;
					yy--;
					break;

				case FLOWING_DOWON_INDEX_6:
					yy--;
					break;

				case FLOWING_DOWON_INDEX_7:
					xx--;
					yy--;
					break;

				case FLOWING_DOWON_INDEX_8:
					xx--;
					break;

				case FLOWING_DOWON_INDEX_TERMINAL:
					// 流下の終点で終了
					flagEnd = true;
					Chk.wrt("RectGridBLFlowingDown::getFlowingDownPolyline end at FLOWING_DOWON_INDEX_TERMINAL");
					break;

				case FLOWING_DOWON_INDEX_YET:
					// 流下方向未設定で異常終了
					flagEnd = true;
					Chk.wrt("RectGridBLFlowingDown::getFlowingDownPolyline end at FLOWING_DOWON_INDEX_YET");
					break;

				default:
					// 不明な流下方向で異常終了
					flagEnd = true;
					Chk.wrt("RectGridBLFlowingDown::getFlowingDownPolyline end at unknown");
					break;
			}
			if (flagEnd) break;

			double lat = this.getCoordB(xx);
			double lng = this.getCoordL(yy);
			double meter = this.altitude[xx][yy];
			// A step onto a cell without elevation ends the line, and that point is not added.
			if (meter <= -999.0) {// 標高なし
				Chk.wrt("RectGridBLFlowingDown::getFlowingDownPolyline end undef elevation");
				break;
			}

			polyline3d.add(lat, lng, meter);
		}

		Chk.wrt("RectGridBLFlowingDown::getFlowingDownPolyline polyline3d.size = "+polyline3d.size());
		return polyline3d;
	}

	/**
	 * Sends one segment through imple.addSegment from each cell whose pass count is at least
	 * threshold to its downstream neighbor, and returns how many were sent. Returns -1 if either
	 * array is missing or a code lies outside 0 to 9, and stops early with the count so far when a
	 * qualifying cell has no elevation. Cells coded 0 or 9 are skipped, so a threshold of 0 or
	 * below covers every cell that has a direction.
	 */
	public int processFlowingDownSegment(final int threshold, final SegmentProcessable imple) {
		if (this.flowingDownCounter == null) {
			ErrorLog.println("RectGridBLFlowingDown::processFlowingDownSegment flowingDownCounter is null");
			return -1;
		}
		
		if (this.flowingDownIndex == null) {
			ErrorLog.println("RectGridBLFlowingDown::processFlowingDownSegment flowingDownIndex is null");
			return -1;
		}

		int count = 0;
		
		double lat0, lng0, z0;
		double lat1, lng1, z1;
		for (int i0 = 0; i0 < this.numberB; i0++) {
			for (int j0 = 0; j0 < this.numberL; j0++) {
				if (this.flowingDownCounter[i0][j0] < threshold) continue;
				
				// Coordinates come straight from minB, minL and the pitches rather than through
				// getCoordB and getCoordL.
				lat0 = this.minB + (this.pitchB * i0);
				lng0 = this.minL + (this.pitchL * j0);
				z0   = this.altitude[i0][j0];
				if (z0 <= -999.0) {
					ErrorLog.println("RectGridBLFlowingDown::processFlowingDownSegment z0 is undef for i0="+i0+" j0="+j0);
					return count;
				}
				
				if ( (this.flowingDownIndex[i0][j0] == 0) || (this.flowingDownIndex[i0][j0] == 9) ) continue;
				int i1, j1;
				// The code is decoded once for each axis. Code 3, for example, gives i1 = i0 + 1
				// from this switch and j1 = j0 + 1 from the next one.
				switch (this.flowingDownIndex[i0][j0]) {
					case 1: case 7: case 8: i1 = i0 - 1; break;
					case 2: case 6:         i1 = i0;     break;
					case 3: case 4: case 5: i1 = i0 + 1; break;
					default:
						ErrorLog.println("RectGridBLFlowingDown::processFlowingDownSegment unknown x "+this.flowingDownIndex[i0][j0]);
						return -1;
				}
				switch (this.flowingDownIndex[i0][j0]) {
					case 1: case 2: case 3: j1 = j0 + 1; break;
					case 4: case 8:         j1 = j0;     break;
					case 5: case 6: case 7: j1 = j0 - 1; break;
					default:
						ErrorLog.println("RectGridBLFlowingDown::processFlowingDownSegment unknown y "+this.flowingDownIndex[i0][j0]);
						return -1;
				}
				lat1 = this.minB + (this.pitchB * i1);
				lng1 = this.minL + (this.pitchL * j1);
				z1   = this.altitude[i1][j1];
				if (z0 <= -999.0) {
					ErrorLog.println("RectGridBLFlowingDown::processFlowingDownSegment z1 is undef for i1="+i1+" j1="+j1);
					return -1;
				}
				
				imple.addSegment(lat0, lng0, z0, lat1, lng1, z1);
				count++;
			}
		}

		Chk.wrt("RectGridBLFlowingDown::processFlowingDownSegment return count="+count);
		return count;
	}

	
	/**
	 * Builds outline polygons in plane coordinates for the cells marked in catchmentArea. Returns
	 * null when the mask is missing, has no marked cells, or yields no outline. Each marked cell
	 * becomes a rectangle around its center, added to a NetWork sized to their bounding box. The
	 * resulting outline polylines are converted to the zone's plane coordinates and passed to
	 * PolygonCheckerUtil.
	 */
	public PolygonOutside[] getCatchmentAreaPolygon(final int zone, final Reportable rept) {
		if (this.catchmentArea == null) {
			ErrorLog.println("RectGridBLFlowingDown::getCatchmentAreaPolygon null catchmentArea");
			return null;
		}

		// 流下面上の最大値、最小値を算出
		int areaMinX = Integer.MAX_VALUE;
		int areaMinY = Integer.MAX_VALUE;
		int areaMaxX = Integer.MIN_VALUE;
		int areaMaxY = Integer.MIN_VALUE;
		int numRect = 0;
		// Computes the bounding box of marked cells in grid indices, together with their count,
		// which also sizes the NetWork below.
		for (int x = 0; x < this.numberB; x++) {
			for (int y = 0; y < this.numberL; y++) {
				if (this.catchmentArea[x][y] == false) continue;
				numRect++;
				if (x < areaMinX) areaMinX = x;
				if (y < areaMinY) areaMinY = y;
				if (x > areaMaxX) areaMaxX = x;
				if (y > areaMaxY) areaMaxY = y;
			}
		}
		if (numRect == 0) {
			Chk.wrt("RectGridBLFlowingDown::getCatchmentAreaPolygon zero count");
			return null;
		}

		// 処理領域を定義（グリッドの半分外側までを範囲とする）
		double gapGrid = this.pitchL / 2.0;
		double gapTrud = this.pitchB / 2.0;
		Rect2d range = new Rect2d(
			this.getCoordB(areaMinX) - gapGrid,
			this.getCoordL(areaMinY) - gapTrud,
			this.getCoordB(areaMaxX) + gapGrid,
			this.getCoordL(areaMaxY) + gapTrud
		);

		// 領域計算をする
		NetWork work = new NetWork(range, numRect);


		// 領域計算用の一次メッシュを作成（緯度経度系）
		for (int x = 0; x < this.numberB; x++) {
			for (int y = 0; y < this.numberL; y++) {
				if (this.catchmentArea[x][y] == false) continue;

				double lat = this.getCoordB(x);
				double lng = this.getCoordL(y);
				double meter = this.getAltitude(x, y);

				// Each rectangle is centered on its cell and is added with that cell's altitude.
				Rect2d rect = new Rect2d(
					lat - gapGrid,
					lng - gapTrud,
					lat + gapGrid,
					lng + gapTrud
				);
				work.addRect2d(rect, meter);
			}
		}

		// 領域計算用のポリゴンを作成
		Polyline3d polyline3d[] = work.createOutlinePolyline3d();
		if ((polyline3d ==null) || (polyline3d.length == 0)) {
			ErrorLog.println("RectGridBLFlowingDown::getCatchmentAreaPolygon null polyline3d");
			return null;
		}
		else {
			Chk.wrt("RectGridBLFlowingDown::getCatchmentAreaPolygon polyline3d.length = "+polyline3d.length);
		}

		// 経度、緯度 から 座標系に変換
		for (int i=0; i< polyline3d.length; i++) {
			// The outline points were built with latitude as x, and exchangeXY runs on each
			// polyline before the zone transform.
			polyline3d[i].exchangeXY();
			polyline3d[i].transformToXY(zone, rept);
		}

		PolygonOutside polygonOutside[] = PolygonCheckerUtil.createPolylgonOutside(polyline3d);

		return polygonOutside;
	}
}
