/*
 * Builds an XY tile index over the segments of 3D polylines and answers geometric questions
 * against it, chiefly which segments overlap one another. addPolyline turns each polyline into
 * Segment3p objects and stores each one twice: in segmentList, which keeps insertion order for the
 * overlap scans, and in the Tiles2d grid, which is used for spatial lookup. Each query loads one
 * of the inner TraverseFilter objects through initialize, lets segmentTile.traverse pass nearby
 * segments to that filter's acceptObject, and then reads the result the filter left in its own
 * fields. The filters are shared instance fields, and several of them read static results that
 * Geom2d and Geom3d leave behind from their last call. One query must therefore finish before the
 * next one starts on the same checker.
 */
package ixdefen.check;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.dm.DMElem;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.Tiles2d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.TraverseFilter;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * 水平チェッカー
 */
public class HoriChecker implements PolylineProcessable {

	// 定数：タイル１つ当たりの点数
	private static final int POINTS_PER_TILE = 10;

	// 定数：ラジアン表現による角度値
	private static final double
		ANGLE_0_MIN = 0.08726646259971647      , // ラジアン :        5.0
		ANGLE_0_MAX = 3.0543261909900763       , // ラジアン :      175.0
		ANGLE_1_MIN = 3.2288591161895095       , // ラジアン :      185.0
		ANGLE_1_MAX = 6.19591884457987;          // ラジアン :      355.0

	// 真：地図の許容誤差を使用する
	private boolean useMapTolerance = true;

	// 水平線分集合タイル
	private Tiles2d segmentTile;
	// 水平線分リスト
	private ArrayList segmentList;

	// フィルター
	private FilterPointOnPoint     filterPointOnPoint     = new FilterPointOnPoint();
	/**
	 * Used by both getPointOnSegment and isPointOnSegment; each call re-initializes it, so a
	 * second call overwrites the found flag and source left by the first.
	 */
	private FilterPointOnSegment   filterPointOnSegment   = new FilterPointOnSegment();
	private FilterSegmentOnSegmentWhole filterSegmentOnSegmentWhole = new FilterSegmentOnSegmentWhole();
	private FilterSegmentOnSegmentPart  filterSegmentOnSegmentPart  = new FilterSegmentOnSegmentPart();
	/**
	 * Used by both isTerminalPoint and getTerminalPointSource, and its count is rebuilt from zero
	 * on every call.
	 */
	private FilterTerminalPoint    filterTerminalPoint    = new FilterTerminalPoint();
	private FilterSegmentIntersect filterSegmentIntersect = new FilterSegmentIntersect();
	/**
	 * Holds the best segment found so far between initialize and the end of one pickSegment
	 * traversal.
	 */
	private FilterPickSegment      filterPickSegment      = new FilterPickSegment();
	private FilterListupIntersection filterListupIntersection = new FilterListupIntersection();
	private FilterListupParallel   filterListupParallel   = new FilterListupParallel();

	// ワーク
	private Rect2d workRect2d = new Rect2d();

	/**
	 * コンストラクター
	 */
	public HoriChecker(Rect2d rect2d , int pointCount , boolean useMapTolerance) {
		// A count below 3 is logged and raised to 3, so the list capacity and the tile sizing
		// below never receive a smaller value; for example, 0 becomes 3.
		if (pointCount < 3) {
			ErrorLog.println("HoriChecker::HoriChecker pointCount=" + pointCount);
			pointCount = 3;
		}
		
		// 線分集合タイル
		this.useMapTolerance = useMapTolerance;
		// pointCount only sets the list's initial capacity, and the list still grows past it; it
		// is also passed with POINTS_PER_TILE so Tiles2d can size its grid over rect2d.
		segmentList = new ArrayList(pointCount);
		segmentTile = new Tiles2d(rect2d , pointCount , POINTS_PER_TILE);
	}

	/**
	 * 削除：高速破棄のためクリアーする
	 */
	public HoriChecker delete() {
		// The segments are iterated from an array snapshot, so each Segment3p can release itself
		// through its own delete before the list is emptied.
		Object[] segments = segmentList.toArray();
		for (Object segment : segments) {
			((Segment3p)segment).delete();
		}
		segmentList.clear();

		// The Tiles2d reference takes whatever its delete returns. This method follows the same
		// pattern by returning null, so callers can write checker = checker.delete().
		segmentTile = segmentTile.delete();
		return null;
	}

	/**
	 * ポリライン追加
	 *   (PolylineProcessableインターフェースのメソッド)
	 * @param polyline3d ポリライン
	 * @param source     発生源オブジェクト
	 */
	@Override
	public final void addPolyline(Polyline3d polyline3d , Object source) {
		// A null polyline is logged and ignored, and one with fewer than two vertices is dropped
		// silently because it cannot form a segment.
		if (polyline3d == null) {
			ErrorLog.println("HoriChecker::addPolyline null polyline");
			return;
		}

		int n = polyline3d.size();
		if (n < 2) {return;}

		addPolyline(n , polyline3d.getX() , polyline3d.getY() , polyline3d.getZ() , source);
	}

	/**
	 * ポリライン追加
	 * @param n      頂点数 2以上
	 * @param x      [頂点番号]：Ｘ座標
	 * @param y      [頂点番号]：Ｙ座標
	 * @param z      [頂点番号]：Ｚ座標
	 * @param source 発生源オブジェクト
	 */
	public final void addPolyline(int n , double[] x , double[] y , double[] z
						, Object source) {

		// The same guard is repeated for direct callers of this overload; the three arrays must
		// each hold at least n entries.
		if (n <= 1) {return;}

		// last is the most recently kept vertex, and every new segment starts from it.
		Point3d last  = new Point3d(x[0] , y[0] , z[0]);
		Point3d point = null;

		// i1 is incremented on every pass, including skipped ones, so it always equals i2 - 1 and
		// the duplicate test compares each vertex only with its immediate predecessor. For
		// (0,0,0),(0,0,0),(5,0,0), i2=1 is skipped and i2=2 yields one segment from (0,0,0) to
		// (5,0,0). The tile receives x[1],y[1], which equal the first vertex because a skipped
		// vertex is identical to the one before it.
		int i1 = 0;
		int i2 = 1;
		for (; i2 < n; i2++) {
			// 重複点排除
			if ((x[i1] == x[i2])
			&&  (y[i1] == y[i2]) && (z[i1] == z[i2])) {
			}
			else {
				point = new Point3d(x[i2] , y[i2] , z[i2]);

				// 線分登録
				Segment3p segment3p = null;
				if ((last != null) && (point != null)) {
					segment3p = new Segment3p(last , point , source);

					// The tile indexes only the XY extent of the segment; z survives only inside
					// the Segment3p.
					segmentTile.addSegment(x[i1] , y[i1] , x[i2] , y[i2] , segment3p);
					// Insertion order here fixes the order in which the overlap scans treat
					// segments as oneself, and therefore the order of the reported errors.
					segmentList.add(segment3p);
				}

				last = point;
			}
			i1++;
		}
	}

	/**
	 * セグメント数
	 */
	public final int getSegmentCount() {
		// Pairs of identical consecutive vertices were never turned into segments, so they are not
		// counted.
		return segmentList.size();
	}

	/**
	 *   重複チェック実行
	 * @param isGase1112       真：図形区分11と12の重なりを警告しない
	 * @param isSideFigure1212 真：図形区分12同士の重なりを警告しない
	 * @param isTopFigure1200  真：図形区分0と12の重なりを警告しない
	 * @param isHouse          真：分類コード3001～3004同士の重なりを警告しない
	 * @param foldedPlane      真：標高まで一致する重なりを警告しない
	 * @param dispName         ファイル名(エラーメッセージファイル名表示用)
	 * @param pointList        エラーポイントリスト
	 * @param strList          エラーメッセージリスト
	 * @param sourceList       エラーソースリスト
	 */
	public final void doCheck(boolean isGase1112 , boolean isSideFigure1212 , boolean isTopFigure1200 , boolean isHouse , boolean foldedPlane
					, String dispName , ArrayList pointList , ArrayList strList , ArrayList sourceList) {

		// The overlap count returned by the private method is discarded; callers see the results
		// only through the three lists.
		checkSegmentOverlap(isGase1112 , isSideFigure1212 , isTopFigure1200 , isHouse , foldedPlane , dispName , pointList , strList , sourceList);
	}

	/**
	 *   重複チェック実行
	 * @param isGase1112       真：図形区分11と12の重なりを警告しない
	 * @param isSideFigure1212 真：図形区分12同士の重なりを警告しない
	 * @param isTopFigure1200  真：図形区分0と12の重なりを警告しない
	 * @param isHouse          真：分類コード3001～3004同士の重なりを警告しない
	 * @param foldedPlane      真：標高まで一致する重なりを警告しない
	 * @param dispName         ファイル名(エラーメッセージファイル名表示用)
	 * @param pointList        エラーポイントリスト
	 * @param strList          エラーメッセージリスト
	 * @param sourceList       エラーソースリスト
	 * @return 重複線分数
	 */
	private final int checkSegmentOverlap(boolean isGase1112 , boolean isSideFigure1212 , boolean isTopFigure1200 , boolean isHouse , boolean foldedPlane
					, String dispName , ArrayList pointList , ArrayList strList , ArrayList sourceList) {

		int errorCount = 0;
		int size = segmentList.size();
		// Fewer than two segments cannot overlap, so the lists are left untouched and 0 is
		// returned.
		if (size <= 1) {return errorCount;}

		// errorList records each segment after it has been reported as oneself, so that later
		// scans can leave it out of their hit lists. contains is a linear search.
		ArrayList errorList = new ArrayList(100);

		// This overload passes no class-code list, so the class-code exclusion inside the filter
		// is switched off.
		FilterSegmentOverlap filter = new FilterSegmentOverlap(isGase1112 , isSideFigure1212 , isTopFigure1200 , isHouse , null , foldedPlane);
		ArrayList list = new ArrayList(10);

		Object[] obj = segmentList.toArray();
		for (int i1 = 0; i1 < size; i1++) {
			Segment3p oneself = (Segment3p)obj[i1];

			Point3d p0 = oneself.getInit();
			Point3d p1 = oneself.getTerm();

			// セグメントタイル重複線分
			filter.initialize(oneself);
			// The list is reused for every segment and cleared before each traverse, so it holds
			// only the current segment's hits. Passing true lets traverse collect each candidate
			// for which the filter returns 1.
			list.clear();
			segmentTile.traverse(p0.x , p0.y , p1.x , p1.y , filter , true , list);

			int n = list.size();
			// No overlapping candidate was found, so nothing is reported for this segment.
			if (list.size() == 0) {continue;}

			// 報告済みの線分を除外
			for (int i3 = 0; i3 < n; i3++) {
				// Removing at i3 shifts the later entries down, so i3 and n step back to examine
				// the same index again. If A overlaps B and A comes first, A reports B and goes
				// into errorList; when B's scan later finds A, A is removed, the list becomes
				// empty, and the pair is reported only once.
				if (errorList.contains((Segment3p)list.get(i3))) {
					list.remove(i3);
					i3--;
					n--;
				}
			}
			// Every hit had already been reported, so this segment adds no message.
			if (list.size() == 0) {continue;}

			// エラーリスト追加
			errorList.add(oneself);

			// ソース情報
			Object oneselfSource = oneself.getSource();
			// The file name stays empty unless the source is a DMElem.
			String oneselfSourceName = ""; 
			if (oneselfSource instanceof DMElem) {
				oneselfSourceName = ((DMElem)oneselfSource).getFileName();
			}

			// 重複情報追加
			int size2 = list.size();
			for (int i2 = 0; i2 < size2; i2++) {
				// AppOpt.hide is given the count before it is incremented and decides whether this
				// entry is elided. An elided entry still gets a message, formatted with the elide
				// flag, but its point and source are null.
				boolean elide = AppOpt.hide(errorCount);
				// Messages are numbered from 1, so the first entry reads "(1)".
				errorCount++;

				Segment3p targetSegment = (Segment3p)list.get(i2);
				Point3d t0 = targetSegment.getInit();
				Point3d t1 = targetSegment.getTerm();

				// 中心点位置
				double mx = (t0.x + t1.x) / 2.0;
				// The error location is the midpoint of the target segment, not of oneself; for
				// example, t0 (0,0,10) and t1 (4,2,12) give (2,1,11).
				double my = (t0.y + t1.y) / 2.0;
				double mz = (t0.z + t1.z) / 2.0;

				// メッセージ
				StringBuffer msg = new StringBuffer("(" + errorCount + ")" + oneselfSourceName + " : 重なっている線");
				// The same-object tag is added only when both sources are the very same non-null
				// reference.
				Object targetSource = targetSegment.getSource();
				if ((oneselfSource != null)
				&&  (targetSource != null)
				&&  (oneselfSource == targetSource)) {
					msg.append(" [同一オブジェクト内の重なり]");
				}
				// The display name is appended only when it is non-null and non-empty.
				if (dispName != null) {
					if (dispName.length() > 0) {
						msg.append(" (" + dispName + ")");
					}
				}
				// Coordinates are printed with Y first and X second, both formatted by fmtX.
				msg.append(" (" + Fmt.fmtX(t0.y , elide) + ", " + Fmt.fmtX(t0.x , elide));
				// The elevation is appended only when t0.z is greater than -999.0.
				if (t0.z > -999.0) {
					msg.append(", " + Fmt.fmtZ(t0.z , elide));
				}
				msg.append(") -  (" + Fmt.fmtX(t1.y , elide) + ", " + Fmt.fmtX(t1.x , elide));
				if (t0.z > -999.0) {
					msg.append(", " + Fmt.fmtZ(t1.z , elide));
				}
				msg.append(")");

				// Each reported pair adds exactly one entry to each of the three lists, and elided
				// entries add nulls, so equal indices in the lists always belong to the same
				// error.
				strList.add(msg.toString());
				if (elide) {
					pointList.add(null);
					sourceList.add(null);
				}
				else {
					pointList.add(new Point3d(mx , my , mz));
					sourceList.add(targetSegment.getSource());
				}
			}
		}

		// The result counts reported pairs, so one segment that overlaps three others adds 3.
		return errorCount;
	}

	/**
	 *   重複チェック実行
	 * @param isGase1112       真：図形区分11と12の重なりを警告しない
	 * @param isSideFigure1212 真：図形区分12同士の重なりを警告しない
	 * @param isTopFigure1200  真：図形区分0と12の重なりを警告しない
	 * @param isHouse          真：分類コード3001～3004同士の重なりを警告しない
	 * @param classCodeList    警告を出さないクラスコード[]
	 * @param foldedPlane      真：標高まで一致する重なりを警告しない
	 * @param verticalChecker  垂直チェッカー
	 * @param dispName         ファイル名(エラーメッセージファイル名表示用)
	 * @param checkInfo        チェック結果情報
	 */
	public final void doCheck(boolean isGase1112 , boolean isSideFigure1212 , boolean isTopFigure1200 , boolean isHouse , int[] classCodeList , boolean foldedPlane
					, VerticalChecker verticalChecker , String dispName , CheckInfo checkInfo) {

		// The overlap count is discarded here, and the results reach the caller only through
		// checkInfo.
		checkSegmentOverlap(isGase1112 , isSideFigure1212 , isTopFigure1200 , isHouse , classCodeList , foldedPlane , verticalChecker , dispName , checkInfo);
	}

	/**
	 *   重複チェック実行
	 * @param isGase1112       真：図形区分11と12の重なりを警告しない
	 * @param isSideFigure1212 真：図形区分12同士の重なりを警告しない
	 * @param isTopFigure1200  真：図形区分0と12の重なりを警告しない
	 * @param isHouse          真：分類コード3001～3004同士の重なりを警告しない
	 * @param classCodeList    警告を出さないクラスコード[]
	 * @param foldedPlane      真：標高まで一致する重なりを警告しない
	 * @param verticalChecker  垂直チェッカー
	 * @param dispName         ファイル名(エラーメッセージファイル名表示用)
	 * @param checkInfo        チェック結果情報
	 * @return 重複線分数
	 */
	private final int checkSegmentOverlap(boolean isGase1112 , boolean isSideFigure1212 , boolean isTopFigure1200 , boolean isHouse , int[] classCodeList , boolean foldedPlane
					, VerticalChecker verticalChecker , String dispName , CheckInfo checkInfo) {

		int errorCount = 0;
		int size = segmentList.size();
		if (size <= 1) {return errorCount;}

		// Unlike errorList in the other overload, this set receives both oneself and every target
		// it reports, and membership tests take constant time.
		HashSet hashSet = new HashSet(1000);

		// classCodeList is passed through, and null switches the class-code exclusion off.
		FilterSegmentOverlap filter = new FilterSegmentOverlap(isGase1112 , isSideFigure1212 , isTopFigure1200 , isHouse , classCodeList , foldedPlane);
		ArrayList list = new ArrayList(10);

		Object[] obj = segmentList.toArray();
		for (int i1 = 0; i1 < size; i1++) {
			// A segment already in hashSet, whether it was reported as oneself or as a target, is
			// skipped before any traversal takes place.
			Segment3p oneself = (Segment3p)obj[i1];

			// 報告済みの線分は対象外
			if (hashSet.contains(oneself)) {continue;}

			Point3d p0 = oneself.getInit();
			Point3d p1 = oneself.getTerm();

			// セグメントタイル重複線分
			filter.initialize(oneself);
			list.clear();
			segmentTile.traverse(p0.x , p0.y , p1.x , p1.y , filter , true , list);

			int n = list.size();
			// No overlapping candidate was found in the tiles.
			if (list.size() == 0) {continue;}

			// 報告済みの線分を除外
			for (int i3 = 0; i3 < n; i3++) {
				Segment3p segment = (Segment3p)list.get(i3);
				// The same remove-and-step-back pattern keeps i3 and n in line with the shrinking
				// list.
				if (hashSet.contains(segment)) {
					list.remove(i3);
					i3--;
					n--;
				}
				// 垂直チェッカー内の線分チェック
				else if (verticalChecker != null) {
					// When a verticalChecker is supplied, a candidate whose XY endpoints it
					// reports through isInVertical is dropped as well.
					Point3d p2 = segment.getInit();
					Point3d p3 = segment.getTerm();
					if (verticalChecker.isInVertical(p2.x , p2.y , p3.x , p3.y)) {
						// 垂直側にあるので除去
						list.remove(i3);
						// The index and bound step back here as well, because the removal at i3
						// shifted the later entries down.
						i3--;
						n--;
					}
				}
			}
			// Every hit was either already reported or dropped by the vertical test.
			if (list.size() == 0) {continue;}


			// エラーリスト追加
			hashSet.add(oneself);

			// ソース情報
			Object oneselfSource = oneself.getSource();
			// The file name stays empty unless the source is a DMElem.
			String oneselfSourceName = ""; 
			if (oneselfSource instanceof DMElem) {
				oneselfSourceName = ((DMElem)oneselfSource).getFileName();
			}

			// 重複情報追加
			int size2 = list.size();
			for (int i2 = 0; i2 < size2; i2++) {
				// The post-increment gives hide the count before it rises, matching the other
				// overload. After this line errorCount is the 1-based number later passed to
				// addInfo.
				boolean elide = AppOpt.hide(errorCount++);

				Segment3p targetSegment = (Segment3p)list.get(i2);
				// Marking the target means it is never scanned as oneself and never appears again
				// as someone else's hit. If A overlaps both B and C, two messages are written and
				// both B and C are then skipped by the outer loop, so an overlap between B and C
				// is not reported separately.
				hashSet.add(targetSegment);
				Point3d t0 = targetSegment.getInit();
				Point3d t1 = targetSegment.getTerm();

				// 中心点位置
				double mx = (t0.x + t1.x) / 2.0;
				double my = (t0.y + t1.y) / 2.0;
				double mz = (t0.z + t1.z) / 2.0;

				// メッセージ
				StringBuffer msg = new StringBuffer(oneselfSourceName + " : 重なっている線");
				// The same-object tag requires both sources to be the same non-null reference.
				Object targetSource = targetSegment.getSource();
				if ((oneselfSource != null)
				&&  (targetSource != null)
				&&  (oneselfSource == targetSource)) {
					msg.append(" [同一オブジェクト内の重なり]");
				}
				if (dispName != null) {
					if (dispName.length() > 0) {
						msg.append(" (" + dispName + ")");
					}
				}
				// The order and formatting match the other overload: Y before X, with elevation
				// only when t0.z exceeds -999.0.
				msg.append(" (" + Fmt.fmtX(t0.y , elide) + ", " + Fmt.fmtX(t0.x , elide));
				if (t0.z > -999.0) {
					msg.append(", " + Fmt.fmtZ(t0.z , elide));
				}
				msg.append(") -  (" + Fmt.fmtX(t1.y , elide) + ", " + Fmt.fmtX(t1.x , elide));
				if (t0.z > -999.0) {
					msg.append(", " + Fmt.fmtZ(t1.z , elide));
				}
				msg.append(")");

				// The midpoint is always built but reaches checkInfo only when the entry is not
				// elided.
				Point3d mid = new Point3d(mx , my , mz);

				// errorCount has already been incremented, so the first entry is passed as 1.
				checkInfo.addInfo(errorCount , msg.toString() , (elide) ? null : targetSegment.getSource() , (elide) ? null : mid);
			}
		}

		return errorCount;
	}

	/**
	 * 点が線分の端点と重なるか
	 * @param x X座標
	 * @param y Y座標
	 * @return 真：点が端点と重なっている
	 */
	public boolean isPointOnPoint(double x , double y) {
		// An empty checker answers false without touching the tiles.
		if (segmentList.size() == 0) {return false;}

		filterPointOnPoint.initialize(x , y);
		// The filter returns 2 on the first segment endpoint inside the point's ±1e-05 box.
		segmentTile.traverse(x , y , filterPointOnPoint , false , null);

		return filterPointOnPoint.found;
	}

	/**
	 * 点が線分上にあるか
	 * @param x X座標
	 * @param y Y座標
	 * @return 線上オブジェクト
	 */
	public Object getPointOnSegment(double x , double y) {
		// An empty checker has no segment under the point, so the result is null.
		if (segmentList.size() == 0) {return null;}

		filterPointOnSegment.initialize(x , y);
		segmentTile.traverse(x , y , filterPointOnSegment , false , null);

		// This is the source of the segment that stopped the traversal, or null when no segment
		// passed through the point.
		return filterPointOnSegment.source;
	}

	/**
	 * 点が線分上にあるか
	 * @param x X座標
	 * @param y Y座標
	 * @return 真：点が線分上にある
	 */
	public boolean isPointOnSegment(double x , double y) {
		// Uses the same filter as getPointOnSegment but reports only whether a hit occurred.
		if (segmentList.size() == 0) {return false;}

		filterPointOnSegment.initialize(x , y);
		segmentTile.traverse(x , y , filterPointOnSegment , false , null);

		return filterPointOnSegment.found;
	}

	/**
	 * 線分が既存線分上にあるか
	 * @param x1 始点X座標
	 * @param y1 始点Y座標
	 * @param x2 終点X座標
	 * @param y2 終点Y座標
	 * @return 真：線分全体が既存線分上にある
	 */
	public boolean isSegmentOnSegmentWhole(double x1 , double y1 , double x2 , double y2) {
		if (segmentList.size() == 0) {return false;}

		filterSegmentOnSegmentWhole.initialize(x1 , y1 , x2 , y2);
		// The traversal covers the query segment's XY extent, and the filter stops at the first
		// stored segment that contains both query endpoints.
		segmentTile.traverse(x1 , y1 , x2 , y2 , filterSegmentOnSegmentWhole , false , null);

		return filterSegmentOnSegmentWhole.found;
	}
	
	/**
	 * 線分が既存線分と部分的に重なるか
	 * @param x1 始点X座標
	 * @param y1 始点Y座標
	 * @param z1 始点Z座標
	 * @param x2 終点X座標
	 * @param y2 終点Y座標
	 * @param z2 終点Z座標
	 * @param checkXYZ true:3次元チェック　false：2次元(XY)チェック
	 * @param sameFileObj 対象外とするオブジェクト
	 * @param retPoint 重複部分の中心点座標(x,y,z)と重複部分の長さ(w)
	 * @return 重なっている線分
	 */
	public Segment3p isSegmentOnSegmentPart(double x1 , double y1 , double z1 , double x2 , double y2 , double z2 , boolean checkXYZ, Object sameFileObj, Point4d retPoint) {
		// With nothing stored there can be no overlap, and retPoint is left untouched.
		if (segmentList.size() == 0) {return null;}

		filterSegmentOnSegmentPart.initialize(x1 , y1 , z1 , x2 , y2 , z2 , checkXYZ, sameFileObj, retPoint);
		// On a hit the filter writes the overlap midpoint and length into retPoint; on a miss the
		// result is null and retPoint is not written.
		segmentTile.traverse(x1 , y1 , x2 , y2 , filterSegmentOnSegmentPart , false , null);

		return filterSegmentOnSegmentPart.target;
	}

	/**
	 * 線分の端点か
	 * @param x X座標
	 * @param y Y座標
	 * @return 真：ちょうど1つの線分の端点と一致する
	 */
	public boolean isTerminalPoint(double x , double y) {
		if (segmentList.size() == 0) {return false;}

		filterTerminalPoint.initialize(x , y);
		segmentTile.traverse(x , y , filterTerminalPoint , false , null);

		// The filter counts every stored segment that has an endpoint at the point. Only a count
		// of exactly 1 is true: an open polyline's end matches one segment, while an interior
		// vertex shared by two consecutive segments gives 2 and is rejected.
		switch (filterTerminalPoint.count) {
			case 0 :
				return false;
			case 1 :
				return true;
			default :
				return false;
		}
	}

	/**
	 * 線分の端点のソース
	 * @param x X座標
	 * @param y Y座標
	 * @return ちょうど1つの線分の端点と一致する場合はそのソース、それ以外はnull
	 */
	public Object getTerminalPointSource(double x , double y) {
		if (segmentList.size() == 0) {return null;}

		filterTerminalPoint.initialize(x , y);
		segmentTile.traverse(x , y , filterTerminalPoint , false , null);

		// The source is returned only when exactly one segment ends at the point, so a shared
		// vertex yields null just as a miss does.
		switch (filterTerminalPoint.count) {
			case 0 :
				return null;
			case 1 :
				return filterTerminalPoint.source;
			default :
				return null;
		}
	}

	/**
	 * 線分が交わっているか
	 * @param x1 始点X座標
	 * @param y1 始点Y座標
	 * @param x2 終点X座標
	 * @param y2 終点Y座標
	 * @param ignoreTerm         真：線分の端点での交わりを無視する
	 * @param intersection  交点座標 共有するインスタンス注意
	 * @return 交わりがある 真：線分が交わっている
	 */
	public boolean isSegmentIntersect(double x1 , double y1 , double x2 , double y2 , boolean ignoreTerm
				, Point3d intersection) {

		if (segmentList.size() == 0) {return false;}

		// intersection is written in place when a crossing is found, so a Point3d that the caller
		// shares with other code is overwritten.
		filterSegmentIntersect.initialize(x1 , y1 , x2 , y2 , ignoreTerm , intersection);
		segmentTile.traverse(x1 , y1 , x2 , y2 , filterSegmentIntersect , false , null);

		// True means some stored segment crosses the query segment; the filter stops at the first
		// one it accepts.
		return filterSegmentIntersect.found;
	}

	/**
	 * 位置の線分ピック
	 * @param minX X座標の最小値
	 * @param minY Y座標の最小値
	 * @param maxX X座標の最大値
	 * @param maxY Y座標の最大値
	 * @param first 真：最初に見つかった線分で終了する
	 * @return ピックした線分
	 */
	public Segment3p pickSegment(double minX , double minY , double maxX , double maxY ,
					boolean first) {
		if (segmentList.size() == 0) {return null;}

		// workRect2d is a shared work object that listupParallel also overwrites, so its contents
		// are valid only for the traverse that follows.
		workRect2d.minX = minX;
		workRect2d.minY = minY;
		workRect2d.maxX = maxX;
		workRect2d.maxY = maxY;
		filterPickSegment.initialize(minX , minY , maxX , maxY , first);
		segmentTile.traverse(workRect2d , filterPickSegment , false , null);
		
		// Null means no segment's nearest point to the rectangle's centre fell inside the
		// rectangle.
		return filterPickSegment.result;
	}

	/**
	 * 指定線分と交点を持つ要素を抽出する
	 * @param x1          始点X座標
	 * @param y1          始点Y座標
	 * @param x2          終点X座標
	 * @param y2          終点Y座標
	 * @param oneself     自分自身
	 * @param resultList  結果
	 * @return 抽出した要素数
	 */
	public int listupIntersection(double x1 , double y1 , double x2 , double y2 , Object oneself , ArrayList resultList) {

		if (segmentList.size() == 0) {return 0;}

		// The caller's list is emptied first, so anything it held before the call is lost.
		resultList.clear();
		filterListupIntersection.initialize(x1 , y1 , x2 , y2 , oneself , resultList);
		segmentTile.traverse(x1 , y1 , x2 , y2 , filterListupIntersection , false , null);
		// The result equals the number of segments the filter appended during this traversal.
		return resultList.size();
	}

	/**
	 * 指定線分に対して平行に並ぶ要素を抽出する
	 * @param x1             始点X座標
	 * @param y1             始点Y座標
	 * @param x2             終点X座標
	 * @param y2             終点Y座標
	 * @param offset         許容幅
	 * @param skipSame       真：一致する線分は抽出しない
	 * @param over_value     真：検索幅の下限をチェックする
	 * @param min_dist       下限値
	 * @param sideMode       側指定モード (1:側2を除外 2:側1を除外)
	 * @param isOppositDirectionOk 真：反対方向の線分を除外する
	 * @param ignore         無視オブジェクト
	 * @param resultList     結果
	 * @return 抽出した要素数
	 */
	public int listupParallel(double x1 , double y1 , double x2 , double y2 , double offset , boolean skipSame , boolean over_value , double min_dist , int sideMode , boolean isOppositDirectionOk , Object ignore , ArrayList resultList) {

		if (segmentList.size() == 0) {return 0;}

		resultList.clear();

		// 抽出領域
		double minX , minY , maxX , maxY;

		// The search box is the query segment's bounding box grown by offset on every side; for
		// example, (0,0)-(10,0) with offset 2 gives (-2,-2)-(12,2).
		minX = (x1 < x2) ? (x1 - offset) : (x2 - offset);
		minY = (y1 < y2) ? (y1 - offset) : (y2 - offset);
		maxX = (x1 > x2) ? (x1 + offset) : (x2 + offset);
		maxY = (y1 > y2) ? (y1 + offset) : (y2 + offset);

		// The same expanded box is placed in workRect2d for the tile traversal and also handed to
		// the filter for its own quick rejection.
		workRect2d.minX = minX;
		workRect2d.minY = minY;
		workRect2d.maxX = maxX;
		workRect2d.maxY = maxY;

		filterListupParallel.initialize(x1 , y1 , x2 , y2 , minX , minY , maxX , maxY ,
			offset , skipSame , over_value , min_dist , sideMode ,isOppositDirectionOk, ignore , resultList);
		
		segmentTile.traverse(workRect2d , filterListupParallel , false , null);
		// The count covers exact and near matches as well as the parallel segments the filter
		// accepted.
		return resultList.size();
	}

	/**
	 * フィルター：端点と一致する線分を数える
	 */
	private class FilterTerminalPoint implements TraverseFilter {
		/**
		 * count accumulates over every visited segment, because acceptObject always returns 0 and
		 * the traversal is never stopped.
		 */
		int   count;
		Object source;

		private double x0;
		private double y0;

		/**
		 * These bounds form a box of ±1e-05 around the point, and the comparisons against it are
		 * strict.
		 */
		private double minX , minY , maxX , maxY;

		/**
		 * 初期化
		 * @param x0 チェック座標Ｘ
		 * @param y0 チェック座標Ｙ
		 */
		void initialize(double x0 , double y0) {
			this.x0 = x0;
			this.y0 = y0;
			count = 0;
			source = null;

			// For x0 = 100, an endpoint x must lie strictly between 99.99999 and 100.00001.
			minX = x0 - 1e-05;
			minY = y0 - 1e-05;
			maxX = x0 + 1e-05;
			maxY = y0 + 1e-05;
		}

		/**
		 * フィルター：
		 * @param target 対象オブジェクト 水平_Segment
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			// 始点
			Point3d init = segment3p.getInit();
			double x = init.x;
			double y = init.y;
			// The start point is tested first, and a match returns immediately, so a segment with
			// both ends inside the box still adds only 1 to count.
			if ((minX < x) && (x < maxX) && (minY < y) && (y < maxY)) {
				count++;
				source = segment3p.getSource();
				return 0;
			}

			// 終点
			Point3d term = segment3p.getTerm();
			double x2 = term.x;
			double y2 = term.y;
			if ((minX < x2) && (x2 < maxX) && (minY < y2) && (y2 < maxY)) {
				count++;
				source = segment3p.getSource();
				return 0;
			}

			// A segment with neither end near the point is ignored, and the traversal continues.
			return 0;
		}
	}

	/**
	 * フィルター：線分の重なりチェック
	 */
	private class FilterSegmentOverlap implements TraverseFilter {
		/**
		 * Compared by reference, so the segment under test is never reported as overlapping
		 * itself.
		 */
		private Segment3p oneself;

		private boolean ignoreFigure1112;
		private boolean ignoreFigure1212;
		private boolean ignoreFigure1200;
		private boolean ignoreHouse;
		/**
		 * Null disables the class-code rule; otherwise a pair is skipped when both codes equal the
		 * same entry.
		 */
		private int[] ignoreClassCode;
		private boolean foldedPlane;

		// 自分自身座標
		private double initX , initY , initZ , termX , termY , termZ;

		// 自分自身の寸法
		private double minX , minY , maxX , maxY;

		/**
		 * コンストラクター
		 */
		FilterSegmentOverlap(boolean isGase1112 , boolean isSideFigure1212 , boolean isTopFigure1200 , boolean isHouse , int[] ignoreClassCode , boolean foldedPlane) {
			this.ignoreFigure1112 = isGase1112;
			this.ignoreFigure1212 = isSideFigure1212;
			this.ignoreFigure1200 = isTopFigure1200;
			this.ignoreHouse      = isHouse;
			this.ignoreClassCode  = ignoreClassCode;
			this.foldedPlane      = foldedPlane;
		}

		/**
		 * 初期化
		 * @param oneself 自分自身
		 */
		void initialize(Segment3p oneself) {
			// Must be called before every traversal, because it loads the segment under test and
			// recomputes its padded bounding box.
			Point3d p0 = oneself.getInit();
			Point3d p1 = oneself.getTerm();
			this.oneself = oneself;
			this.initX = p0.x;
			this.initY = p0.y;
			this.initZ = p0.z;
			this.termX = p1.x;
			this.termY = p1.y;
			this.termZ = p1.z;

			// The bounding box is padded by 1e-05 so that candidates exactly touching its edge
			// still pass the quick rejection below.
			minX = ((initX < termX) ? initX : termX) - 1e-05;
			minY = ((initY < termY) ? initY : termY) - 1e-05;
			maxX = ((initX > termX) ? initX : termX) + 1e-05;
			maxY = ((initY > termY) ? initY : termY) + 1e-05;
		}

		/**
		 * フィルター：重なり線分を抽出する
		 * @param target 線分候補
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			// 自分自身
			if (segment3p == oneself) {
				// The traversal over oneself's own extent always meets oneself in the tiles.
				return 0;
			}

			Point3d p0 = segment3p.getInit();
			Point3d p1 = segment3p.getTerm();

			double csInitX = p0.x;
			double csInitY = p0.y;
			double csTermX = p1.x;
			double csTermY = p1.y;

			// A candidate is rejected cheaply when both of its endpoints lie beyond the same side
			// of the padded box.
			if ((csInitX < minX) && (csTermX < minX)) {return 0;}
			if ((csInitY < minY) && (csTermY < minY)) {return 0;}
			if ((csInitX > maxX) && (csTermX > maxX)) {return 0;}
			if ((csInitY > maxY) && (csTermY > maxY)) {return 0;}

			// The candidate must lie on the same line as oneself; useMapTolerance is passed to
			// Geom2d as its tolerance flag.
			if (!Geom2d.isOnLine(initX , initY , termX , termY , csInitX , csInitY , csTermX , csTermY ,useMapTolerance)) {
				return 0;
			}

			// 含有判定
			boolean onSegment = true;

			// s0 and s1 are the positions of oneself's endpoints along the candidate, 0 at its
			// start and 1 at its end, as the 0.0 and 1.0 tests below rely on.
			double s0 = 0.0;
			double s1 = 0.0;

			if (!Geom2d.getParameterOnLine(csInitX , csInitY , csTermX , csTermY , initX , initY ,useMapTolerance , onSegment)) {
				return 0;
			}
			// parameterS is a static result of the last Geom2d call, so it has to be read before
			// the next call replaces it.
			s0 = Geom2d.parameterS;

			if (!Geom2d.getParameterOnLine(csInitX , csInitY , csTermX , csTermY , termX , termY ,useMapTolerance , onSegment)) {
				return 0;
			}
			// Read at once for the same reason, since the next Geom2d call would replace it.
			s1 = Geom2d.parameterS;

			// For candidate (0,0)-(10,0): oneself (10,0)-(15,0) gives s0=1 and s1=1.5 and is
			// rejected, because the two only touch. Oneself (5,0)-(15,0) gives s0=0.5 and s1=1.5
			// and passes.
			if ((s0 <= 0.0) && (s1 <= 0.0)) {return 0;}
			if ((s0 >= 1.0) && (s1 >= 1.0)) {return 0;}

			// 属性判定
			Object source0 = oneself.getSource();
			Object source1 = segment3p.getSource();
			// The attribute exclusions apply only between two distinct DMElem sources, so overlaps
			// inside one object always go on to the height test.
			if ((source0 != null) && (source1 != null) && (source0 != source1)
			&&  (source0 instanceof DMElem)
			&&  (source1 instanceof DMElem)) {

				// 図形区分
				if (ignoreFigure1112 || ignoreFigure1212 || ignoreFigure1200) {
					DMElem elem0 = (DMElem)source0;
					DMElem elem1 = (DMElem)source1;
					int figureKind0 = elem0.getFigureKind();
					int figureKind1 = elem1.getFigureKind();


					// 図形区分 11と12
					if (ignoreFigure1112) {
						// With this rule on, figure kinds 11 and 12 in either order suppress the
						// overlap.
						if (((figureKind0 == 11) && (figureKind1 == 12))
						||  ((figureKind0 == 12) && (figureKind1 == 11))) {
							return 0;
						}
					}

					// 図形区分 12同士
					if (ignoreFigure1212 &&
						(figureKind0 == 12) && (figureKind1 == 12)) {
						// With this rule on, two elements that both have figure kind 12 suppress
						// the overlap.
						return 0;
					}

					// 図形区分 0と12
					if (ignoreFigure1200) {
						// With this rule on, figure kinds 0 and 12 in either order suppress the
						// overlap.
						if (((figureKind0 == 0) && (figureKind1 == 12))
						||  ((figureKind0 == 12) && (figureKind1 == 0))) {
							return 0;
						}
					}
				}

				// 家形同士の重なり
				if (ignoreHouse) {
					DMElem elem0 = (DMElem)source0;
					DMElem elem1 = (DMElem)source1;

					int classCode0 = elem0.getClassCode();
					int classCode1 = elem1.getClassCode();
					// Both class codes must fall within 3001 to 3004 inclusive; for example, 3001
					// with 3004 is skipped, while 3001 with 3005 is reported.
					if (((3001 <= classCode0) && (classCode0 <= 3004))
					&&  ((3001 <= classCode1) && (classCode1 <= 3004))) {
						return 0;
					}
				}

				// クラスコード
				if (ignoreClassCode != null) {
					DMElem elem0 = (DMElem)source0;
					DMElem elem1 = (DMElem)source1;

					int classCode0 = elem0.getClassCode();
					int classCode1 = elem1.getClassCode();
					// Both codes must equal the same entry; with a list of {5}, the pair 5 and 5
					// is skipped but 5 and 6 is reported.
					for (int i1 = 0; i1 < ignoreClassCode.length; i1++) {
						if ((classCode0 == ignoreClassCode[i1])
						&&  (classCode1 == ignoreClassCode[i1])) {
							// 同一無視クラスコード
							return 0;
						}
					}
				}
			}

			// 標高まで一致する重なりは除外
			if (foldedPlane) {
				double csInitZ = p0.z;
				double csTermZ = p1.z;

				// The height test runs only when all four z values exceed -999.0.
				if ((csInitZ > -999.0) && (csTermZ > -999.0)
				&&  (initZ > -999.0) && (termZ > -999.0)) {
					// Both of oneself's endpoints must lie on the candidate in 3D, so that oneself
					// coincides with the candidate in height as well as in plan.
					if (Geom3d.isOnSegment(initX , initY , initZ , csInitX , csInitY , csInitZ
						, csTermX , csTermY , csTermZ , onSegment)) {

						if (Geom3d.isOnSegment(termX , termY , termZ , csInitX , csInitY , csInitZ
							, csTermX , csTermY , csTermZ , onSegment)) {
							return 0;
						}
					}
				}
			}

			// Returning 1 places the candidate in the list that checkSegmentOverlap passed to
			// traverse.
			return 1;
		}
	}

	/**
	 * フィルター：線分の重なりチェック（全体）
	 */
	private class FilterSegmentOnSegmentWhole implements TraverseFilter {
		/**
		 * Reset by initialize and set when some stored segment contains the whole query segment.
		 */
		boolean found;

		private double x0;
		private double y0;
		private double x1;
		private double y1;

		private double minX , minY , maxX , maxY;

		/**
		 * 初期化
		 */
		void initialize(double x0 , double y0 , double x1 , double y1) {
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			found = false;

			// The padded box of the query segment is used only for quick rejection of candidates.
			minX = ((x0 < x1) ? x0 : x1) - 1e-05;
			minY = ((y0 < y1) ? y0 : y1) - 1e-05;
			maxX = ((x0 > x1) ? x0 : x1) + 1e-05;
			maxY = ((y0 > y1) ? y0 : y1) + 1e-05;
		}

		/**
		 * フィルター：線分の始点と終点がともに線分上にあるか
		 * @param target 線分候補
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			Point3d p0 = segment3p.getInit();
			Point3d p1 = segment3p.getTerm();

			double csInitX = p0.x;
			double csInitY = p0.y;
			double csTermX = p1.x;
			double csTermY = p1.y;

			if ((csInitX < minX) && (csTermX < minX)) {return 0;}
			if ((csInitY < minY) && (csTermY < minY)) {return 0;}
			if ((csInitX > maxX) && (csTermX > maxX)) {return 0;}
			if ((csInitY > maxY) && (csTermY > maxY)) {return 0;}

			// 含有判定
			if (!Geom2d.getParameterOnSegment(csInitX , csInitY , csTermX , csTermY , x0 , y0 ,useMapTolerance , true)) {
				return 0;
			}
			if (!Geom2d.getParameterOnSegment(csInitX , csInitY , csTermX , csTermY , x1 , y1 ,useMapTolerance , true)) {
				return 0;
			}

			found = true;
			// Returning 2 after setting found ends the search at the first containing segment.
			return 2;
		}
	}

	/**
	 * フィルター：線分の重なりチェック（部分）
	 */
	private class FilterSegmentOnSegmentPart implements TraverseFilter {

		/**
		 * These fields hold the query segment; parameterS and parameterT below refer to positions
		 * along it.
		 */
		private double initX , initY , initZ , termX , termY , termZ;
		private double minX , minY , maxX , maxY;
		private boolean checkXYZ;
		private Object ignore;
		private Point4d point4d;
		
		Segment3p target;

		/**
		 * 初期化
		 */
		void initialize(double x1 , double y1 , double z1 , double x2 , double y2 , double z2, boolean checkXYZ, Object ignore, Point4d point4d) {
			this.initX = x1;
			this.initY = y1;
			this.initZ = z1;
			this.termX = x2;
			this.termY = y2;
			this.termZ = z2;
			this.checkXYZ = checkXYZ;
			this.ignore = ignore;
			this.point4d = point4d;

			// target stays null unless a candidate overlaps, and it is then the last value
			// isSegmentOnSegmentPart returns.
			target = null;

			minX = ((initX < termX) ? initX : termX) - 1e-05;
			minY = ((initY < termY) ? initY : termY) - 1e-05;
			maxX = ((initX > termX) ? initX : termX) + 1e-05;
			maxY = ((initY > termY) ? initY : termY) + 1e-05;
		}

		/**
		 * フィルター：線分と部分的に重なるか
		 * @param target 線分候補
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			// 無視オブジェクトは対象外にする
			if (ignore != null) {
				// Candidates are excluded by their source reference, so every segment of the
				// ignored object is skipped.
				if (ignore == segment3p.getSource()) {
					return 0;
				}
			}

			Point3d p0 = segment3p.getInit();
			Point3d p1 = segment3p.getTerm();

			double csInitX = p0.x;
			double csInitY = p0.y;
			double csTermX = p1.x;
			double csTermY = p1.y;

			// A candidate whose endpoints both lie beyond the same side of the padded box is
			// rejected cheaply.
			if ((csInitX < minX) && (csTermX < minX)) {return 0;}
			if ((csInitY < minY) && (csTermY < minY)) {return 0;}
			if ((csInitX > maxX) && (csTermX > maxX)) {return 0;}
			if ((csInitY > maxY) && (csTermY > maxY)) {return 0;}

			double parameterS = 0.0;
			double parameterT = 0.0;
			
			// 含有判定
			// 3次元チェック
			if (checkXYZ) {
				// In 3D mode the candidate's z values take part in the overlap test.
				double csInitZ = p0.z;
				double csTermZ = p1.z;

				if (!Geom3d.getOverlap(initX , initY , initZ , termX , termY , termZ ,csInitX , csInitY , csInitZ , csTermX , csTermY , csTermZ ,useMapTolerance)) {
					return 0;
				}
				// The overlap parameters are static results of Geom3d and are read before any
				// other Geom3d call.
				parameterS = Geom3d.parameterS;
				parameterT = Geom3d.parameterT;
				
			}
			// 2次元チェック
			else {
				if (!Geom2d.getOverlap(initX , initY , termX , termY ,csInitX , csInitY , csTermX , csTermY ,useMapTolerance)) {
					return 0;
				}
				// In 2D mode the parameters come from Geom2d's static results instead.
				parameterS = Geom2d.parameterS;
				parameterT = Geom2d.parameterT;
			}
			
			double length_x = termX - initX;
			double length_y = termY - initY;
			double length_z = termZ - initZ;
			
			// The length always includes the z difference, even in 2D mode.
			double length = Math.sqrt(length_x*length_x+length_y*length_y+length_z*length_z);
			
			// The overlap midpoint is interpolated along the query segment. For query
			// (0,0,0)-(10,0,0) with S=0.2 and T=0.6, the centre parameter is 0.4, giving (4,0,0),
			// and w is 10 × 0.4 = 4.
			double parameterCenter = (parameterS + parameterT)/2;
			point4d.x = initX + (termX - initX)*parameterCenter;
			point4d.y = initY + (termY - initY)*parameterCenter;
			point4d.z = initZ + (termZ - initZ)*parameterCenter;
			point4d.w = length * (parameterT - parameterS);
			
			this.target = segment3p;
			
			// The search stops at the first overlapping candidate, so a later candidate with a
			// larger overlap is never examined.
			return 2;
		}
	}

	/**
	 * フィルター：交点の有無
	 */
	private class FilterSegmentIntersect implements TraverseFilter {
		boolean found;

		private double x0;
		private double y0;
		private double x1;
		private double y1;

		private double minX , minY , maxX , maxY;

		private boolean ignoreTerm;
		/**
		 * This is the caller's own object, filled only when a crossing is accepted.
		 */
		private Point3d point3d;

		/**
		 * 初期化
		 */
		void initialize(double x0 , double y0 , double x1 , double y1
						, boolean ignoreTerm , Point3d point3d) {

			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			this.ignoreTerm = ignoreTerm;
			this.point3d = point3d;
			found = false;

			// The query's bounding box is padded by 1e-05 for quick rejection of candidates.
			minX = ((x0 < x1) ? x0 : x1) - 1e-05;
			minY = ((y0 < y1) ? y0 : y1) - 1e-05;
			maxX = ((x0 > x1) ? x0 : x1) + 1e-05;
			maxY = ((y0 > y1) ? y0 : y1) + 1e-05;
		}

		/**
		 * フィルター：線分と交わるか
		 * @param target 線分候補
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			Point3d p0 = segment3p.getInit();
			Point3d p1 = segment3p.getTerm();

			double csInitX = p0.x;
			double csInitY = p0.y;
			double csTermX = p1.x;
			double csTermY = p1.y;

			if ((csInitX < minX) && (csTermX < minX)) {return 0;}
			if ((csInitY < minY) && (csTermY < minY)) {return 0;}
			if ((csInitX > maxX) && (csTermX > maxX)) {return 0;}
			if ((csInitY > maxY) && (csTermY > maxY)) {return 0;}

			// 交点判定
			if (!Geom2d.getIntersection(x0 , y0 , x1 , y1 , csInitX , csInitY , csTermX , csTermY ,useMapTolerance)) {
				// No crossing within tolerance means this candidate is irrelevant.
				return 0;
			}

			// 端点重なりは無視
			if (ignoreTerm) {
				// Crossings at an exact 0.0 or 1.0 parameter are dropped, along with those that
				// coincide with either query endpoint within tolerance, so contacts at an end do
				// not count when ignoreTerm is set.
				if ((Geom2d.parameterS == 0.0) || (Geom2d.parameterS == 1.0)) {
					return 0;
				}

				if (Geom2d.isSame(x0 , y0 , Geom2d.intersectionX , Geom2d.intersectionY ,useMapTolerance)) {
					return 0;
				}

				if (Geom2d.isSame(x1 , y1 , Geom2d.intersectionX , Geom2d.intersectionY ,useMapTolerance)) {
					return 0;
				}
			}

			// The elevation comes from calcElevation, applied to the candidate's two z values with
			// parameterT; the query's own z plays no part.
			if (point3d != null) {
				point3d.x = Geom2d.intersectionX;
				point3d.y = Geom2d.intersectionY;
				point3d.z = Geom3d.calcElevation(p0.z , p1.z , Geom2d.parameterT);
			}

			found = true;
			// The search ends at the first accepted crossing.
			return 2;
		}
	}

	/**
	 * フィルター：線分上に点があるかを判定する。
	 */
	private class FilterPointOnSegment implements TraverseFilter {
		boolean found;
		Object  source;

		private double x0;
		private double y0;
		private double minX , minY , maxX , maxY;

		/**
		 * 初期化
		 */
		void initialize(double x0 , double y0) {
			this.x0 = x0;
			this.y0 = y0;
			found   = false;
			source  = null;

			// The box is ±1e-05 around the point and is used only to reject distant segments
			// quickly.
			minX = x0 - 1e-05;
			minY = y0 - 1e-05;
			maxX = x0 + 1e-05;
			maxY = y0 + 1e-05;
		}

		/**
		 * フィルター：点が線分上にあるか 水平_Segment
		 * @param target 線分候補
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			Point3d p0 = segment3p.getInit();
			Point3d p1 = segment3p.getTerm();

			double csInitX = p0.x;
			double csInitY = p0.y;
			double csTermX = p1.x;
			double csTermY = p1.y;

			if ((csInitX < minX) && (csTermX < minX)) {return 0;}
			if ((csInitY < minY) && (csTermY < minY)) {return 0;}
			if ((csInitX > maxX) && (csTermX > maxX)) {return 0;}
			if ((csInitY > maxY) && (csTermY > maxY)) {return 0;}

			// 含有判定
			if (!Geom2d.getParameterOnSegment(csInitX , csInitY , csTermX , csTermY , x0 , y0 ,useMapTolerance , true)) {
				// The point must lie on the candidate segment within tolerance, not merely on its
				// extension.
				return 0;
			}

			found = true;
			// The source of the first containing segment is kept, and returning 2 stops the search
			// there.
			source = segment3p.getSource();
			return 2;
		}
	}

	/**
	 * フィルター：点が線分の端点と重なるか
	 */
	private class FilterPointOnPoint implements TraverseFilter {
		boolean found;

		private double x0;
		private double y0;
		private double minX , minY , maxX , maxY;

		/**
		 * 初期化
		 */
		void initialize(double x0 , double y0) {
			this.x0 = x0;
			this.y0 = y0;
			found = false;

			// An endpoint counts as coincident only if it lies strictly inside this ±1e-05 box.
			minX = x0 - 1e-05;
			minY = y0 - 1e-05;
			maxX = x0 + 1e-05;
			maxY = y0 + 1e-05;
		}

		/**
		 * フィルター：点が線分の端点と重なるか
		 * @param target 線分候補 水平_Segment
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			// 始点
			Point3d init = segment3p.getInit();
			double x = init.x;
			double y = init.y;
			// A match on either end sets found and stops the search.
			if ((minX < x) && (x < maxX) && (minY < y) && (y < maxY)) {
				found = true;
				return 2;
			}

			// 終点
			Point3d term = segment3p.getTerm();
			double x2 = term.x;
			double y2 = term.y;
			if ((minX < x2) && (x2 < maxX) && (minY < y2) && (y2 < maxY)) {
				found = true;
				return 2;
			}

			// Neither end is near the point, so the traversal continues.
			return 0;
		}
	}

	/**
	 * フィルター：線分ピック
	 */
	private class FilterPickSegment implements TraverseFilter {
		private double minX , minY , maxX , maxY;
		private double midX , midY;
		private boolean first;
		private double dist2;
		/**
		 * The segment whose nearest point lies closest to the rectangle's centre; null until a
		 * candidate qualifies.
		 */
		Segment3p result;

		/**
		 * 初期化
		 */
		void initialize(double minX , double minY , double maxX , double maxY ,
						boolean first) {
			this.minX = minX;
			this.minY = minY;
			this.maxX = maxX;
			this.maxY = maxY;
			this.first = first;

			// Distances are measured from the centre of the pick rectangle.
			midX = (minX + maxX) / 2.0;
			midY = (minY + maxY) / 2.0;

			// Starting from infinity guarantees that the first qualifying candidate is recorded.
			dist2 = Double.POSITIVE_INFINITY;
			result = null;
		}

		/**
		 * フィルター：範囲中心に最も近い線分を選ぶ
		 * @param target 線分候補
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			Point3d p0 = segment3p.getInit();
			Point3d p1 = segment3p.getTerm();

			double x0 = p0.x;
			double y0 = p0.y;
			double x1 = p1.x;
			double y1 = p1.y;

			// A candidate is rejected when both of its endpoints lie beyond the same side of the
			// rectangle.
			if ((x0 < minX) && (x1 < minX)) {return 0;}
			if ((y0 < minY) && (y1 < minY)) {return 0;}
			if ((x0 > maxX) && (x1 > maxX)) {return 0;}
			if ((y0 > maxY) && (y1 > maxY)) {return 0;}

			// Writes the point on the candidate nearest to the centre into Geom2d.intersectionX
			// and intersectionY.
			Geom2d.getNearestPoint(midX , midY , x0 , y0 , x1 , y1);

			// That nearest point must itself lie inside the rectangle, so a segment that only
			// clips a corner while its nearest point lies outside is skipped.
			if (Geom2d.intersectionX < minX) {return 0;}
			if (Geom2d.intersectionY < minY) {return 0;}
			if (Geom2d.intersectionX > maxX) {return 0;}
			if (Geom2d.intersectionY > maxY) {return 0;}

			double dx = Geom2d.intersectionX - midX;
			double dy = Geom2d.intersectionY - midY;
			double d = dx * dx + dy * dy;
			// The comparison is strict, so of two equally close candidates the one visited first
			// is kept.
			if (d < dist2) {
				result = segment3p;
				dist2 = d;
			}

			// With first set, returning 2 ends the search after the first qualifying candidate,
			// which the infinite starting distance has already recorded.
			return (first) ? 2 : 0;
		}
	}

	/**
	 * フィルター：平行に並ぶ線分の抽出
	 */
	private class FilterListupParallel implements TraverseFilter  {
		private double   x0;
		private double   y0;
		private double   x1;
		private double   y1;
		private double   minX , minY , maxX , maxY;
		private double   midX , midY;
		/**
		 * Distances are compared in squared form, which avoids square roots; offset 2 gives 4.
		 */
		private double   offsetMax2;
		private boolean  skipSame , overMin;
		private double   offsetMin2;
		private int      sideMode;
		private boolean  isOppositDirectionOk;
		private Object   ignore;
		private ArrayList arrayList;

		/**
		 * 初期化
		 */
		void initialize(double x0 , double y0 , double x1 , double y1
					, double minX , double minY , double maxX , double maxY
					, double offset , boolean skipSame , boolean over_value
					, double min_dist , int sideMode, boolean isOppositDirectionOk, Object ignore , ArrayList arrayList) {

			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			this.minX = minX;
			this.minY = minY;
			this.maxX = maxX;
			this.maxY = maxY;

			// The query midpoint is the source of the middle perpendicular foot.
			midX = (x0 + x1) / 2.0;
			midY = (y0 + y1) / 2.0;

			offsetMax2 = offset * offset;
			this.skipSame = skipSame;
			this.overMin = over_value;
			// min_dist is squared as well; for example, 0.5 becomes 0.25.
			offsetMin2 =  min_dist * min_dist;
			this.sideMode = sideMode;
			this.isOppositDirectionOk = isOppositDirectionOk;
			this.ignore = ignore;
			this.arrayList = arrayList;
		}

		/**
		 * フィルター：平行に並ぶ線分か
		 * @param target 線分候補
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;

			Point3d p0 = segment3p.getInit();
			Point3d p1 = segment3p.getTerm();

			double x2 = p0.x;
			double y2 = p0.y;
			double x3 = p1.x;
			double y3 = p1.y;

			if ((x2 < minX) && (x3 < minX)) {return 0;}
			if ((y2 < minY) && (y3 < minY)) {return 0;}
			if ((x2 > maxX) && (x3 > maxX)) {return 0;}
			if ((y2 > maxY) && (y3 > maxY)) {return 0;}

			// ベクトル　反対方向判定
			if (isOppositDirectionOk) {
				// 角度
				double angle = Geom2d.getAngle(x1 - x0 , y1 - y0 , x3 - x2 , y3 - y2);

				// The radians are converted to degrees; with the flag set, any angle strictly
				// between 90 and 270 is rejected, which removes candidates that point the opposite
				// way.
				angle = Math.toDegrees(angle);
				if ((90.0 < angle) && (angle < 270.0)) {return 0;}
			}

			// 中点からの垂線の足が指定線分のどちら側にあるか
			if ((sideMode == 1) || (sideMode == 2)) {
				// The side test runs only when the foot from the midpoint lands on the candidate;
				// sideMode 1 drops side 2 and sideMode 2 drops side 1.
				if (Geom2d.getFootSegment(midX , midY , x2 , y2 , x3 , y3)) {
					int side = Geom2d.getSideSegment(Geom2d.intersectionX , Geom2d.intersectionY , x0 , y0 , x1 , y1);

					if ((sideMode == 1) && (side == 2)) {return 0;}

					if ((sideMode == 2) && (side == 1)) {return 0;}
				}
			}

			// 完全一致　　始点終点が一致しているもの
			if (((x0 == x2) && (y0 == y2) && (x1 == x3) && (y1 == y3))
			|| ((x0 == x3) && (y0 == y3) && (x1 == x2) && (y1 == y2))) {
				// A match in either direction is recorded unless skipSame is set or its source is
				// the ignored object, and it skips all distance and angle tests.
				if (!skipSame) {
					if (ignore != segment3p.getSource()) {
						arrayList.add(segment3p);
					}
				}

				return 0;
			}

			// 下限未満の距離の数
			int countMin = 0;

			// 中点からの垂線の足
			if (!Geom2d.getFootSegment(midX , midY , x2 , y2 , x3 , y3)) {return 0;}

			// getFootSegment above must land on the candidate segment itself, otherwise the
			// candidate was already rejected; this is that foot.
			double footX = Geom2d.intersectionX;
			double footY = Geom2d.intersectionY;
			double dx = footX - midX;
			double dy = footY - midY;
			double dMid = dx * dx + dy * dy;
			// A candidate more than offset away from the midpoint is out of range.
			if (dMid > offsetMax2) {return 0;}
			// Each of the three squared distances below the minimum adds one to countMin.
			if (overMin) {
				if (dMid < offsetMin2) {
					countMin++;
				}
			}

			// 始点からの垂線の足
			if (!Geom2d.getFootLine(x0 , y0 , x2 , y2 , x3 , y3)) {return 0;}

			// The end feet use the infinite line through the candidate, so the query's ends may
			// extend past the candidate's ends.
			footX = Geom2d.intersectionX;
			footY = Geom2d.intersectionY;
			dx = footX - x0;
			dy = footY - y0;
			double dInit = dx * dx + dy * dy;
			// The query's start point must lie within offset of the candidate's line.
			if (dInit > offsetMax2) {return 0;}
			if (overMin) {
				if (dInit < offsetMin2) {
					countMin++;
				}
			}

			// 終点からの垂線の足
			if (!Geom2d.getFootLine(x1 , y1 , x2 , y2 , x3 , y3)) {return 0;}

			footX = Geom2d.intersectionX;
			footY = Geom2d.intersectionY;
			dx = footX - x1;
			dy = footY - y1;
			double dTerm = dx * dx + dy * dy;
			// The query's end point must lie within offset of the candidate's line as well.
			if (dTerm > offsetMax2) {return 0;}
			if (overMin) {
				if (dTerm < offsetMin2) {
					countMin++;
				}
			}

			if (overMin) {
				// A candidate is rejected only when all three distances fall below min_dist; with
				// min_dist 0.5, one lying 0.1 away along its whole length gives countMin 3.
				if (countMin == 3) {return 0;}
			}

			// ほぼ一致する線分
			double tolerance2 = 1.0000000000000002e-10;
			// A near-duplicate has its midpoint foot and at least one end foot within about 1e-05
			// of the query, since the threshold is that margin squared. It is handled exactly like
			// an exact match.
			if ((dMid < tolerance2) && ((dInit < tolerance2) || (dTerm < tolerance2))) {
				if (!skipSame) {
					if (ignore != segment3p.getSource()) {
						arrayList.add(segment3p);
					}
				}

				return 0;
			}

			// 平行判定
			double angle = Geom2d.getAngle(x1 - x0 , y1 - y0 , x3 - x2 , y3 - y2);
			// These are the same values as the ANGLE constants, so only candidates within 5° of
			// parallel or antiparallel (0–5°, 175–185°, 355–360°) get through.
			if (((0.08726646259971647 < angle) && (angle < 3.0543261909900763))
			||  ((3.2288591161895095 < angle) && (angle < 6.19591884457987))) {
				return 0;
			}

			arrayList.add(segment3p);
			// Always returning 0 lets the traversal visit every candidate in the box.
			return 0;
		}
	}

	/**
	 * フィルター：交点を持つ線分の抽出
	 */
	private class FilterListupIntersection implements TraverseFilter {
		private double x0;
		private double y0;
		private double x1;
		private double y1;
		private double minX , minY , maxX , maxY;
		/**
		 * Candidates are excluded by source reference, so every segment that belongs to the
		 * querying object is skipped.
		 */
		private Object oneself;
		private ArrayList arrayList;

		/**
		 * 初期化
		 */
		void initialize(double x0 , double y0 , double x1 , double y1 ,
				Object oneself , ArrayList arrayList) {
			this.x0 = x0;
			this.y0 = y0;
			this.x1 = x1;
			this.y1 = y1;
			this.oneself = oneself;
			this.arrayList = arrayList;

			// The query's bounding box is padded by 1e-05 for quick rejection of candidates.
			minX = ((x0 < x1) ? x0 : x1) - 1e-05;
			minY = ((y0 < y1) ? y0 : y1) - 1e-05;
			maxX = ((x0 > x1) ? x0 : x1) + 1e-05;
			maxY = ((y0 > y1) ? y0 : y1) + 1e-05;
		}

		/**
		 * フィルター：交点があるか
		 * @param target 線分候補
		 * @return 抽出フラグ
		 */
		@Override
		public int acceptObject(Object target) {
			Segment3p segment3p = (Segment3p)target;
			if ((oneself != null)
			&&  (segment3p.getSource() == oneself)) {
				// Segments of the querying object itself are never listed.
				return 0;
			}

			Point3d p0 = segment3p.getInit();
			Point3d p1 = segment3p.getTerm();

			double x2 = p0.x;
			double y2 = p0.y;
			double x3 = p1.x;
			double y3 = p1.y;

			// A candidate whose endpoints both lie beyond the same side of the padded box cannot
			// cross the query.
			if ((x2 < minX) && (x3 < minX)) {return 0;}
			if ((y2 < minY) && (y3 < minY)) {return 0;}
			if ((x2 > maxX) && (x3 > maxX)) {return 0;}
			if ((y2 > maxY) && (y3 > maxY)) {return 0;}

			// 交点判定
			if (!Geom2d.getIntersection(x0 , y0 , x1 , y1 , x2 , y2 , x3 , y3)) {
				// This getIntersection overload takes no useMapTolerance argument, unlike the one
				// in FilterSegmentIntersect.
				return 0;
			}

			arrayList.add(segment3p);

			// Returning 0 keeps the traversal going, so every crossing segment is collected.
			return 0;
		}
	}
}
