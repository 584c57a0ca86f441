/*
 * Renumbers forest sub-compartment polygons in a new set of shape records by matching each one to
 * an old record through the area of their overlap. process0 indexes both record sets by bounding
 * box. It then finds, for each old record, the new record it overlaps most, and for each new
 * record the old one it overlaps most. Only pairs that agree in both directions pass the old SHONO
 * and SHOEDA to the new record. process1 gives numbers to the remaining new records through
 * process2, writes changed values back with undo state and reports errors and changes, and
 * processSHOLB then rebuilds SHOLB from the final SHONO and SHOEDA. A LayeredMapInt keyed by
 * (SHONO, SHOEDA) records which number pairs are already in use, and the parsed skip ranges
 * exclude SHONO values from rewriting.
 */
package ixdefen.main.forest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class ForestNumber45Miyazaki {

	/**
	 * Passed as the third argument of every RectChecker built here, together with the file extent
	 * and the record count.
	 */
	private static final int RECTANGLE_PER_TILE
						     = 30;

	private static final double ZERO = 0.0;	// ゼロ


	// 空
	private static final int UNDEF = -1;

	// 小班番号
	private static final int SHOUHAN_MIN = 1;
	/**
	 * Bounds the range searched for a free SHONO and sizes the skip-flag array at 1000 entries,
	 * indices 0 to 999.
	 */
	private static final int SHOUHAN_MAX = 999;

	// 林班枝番
	private static final int EDABAN_MIN  = 0;
	/**
	 * Branch numbers are searched per SHONO in this inclusive range, 100 values in all.
	 */
	private static final int EDABAN_MAX  = 99;


	/*
	 *  旧と新の筆を重なりで対応付けてSHONO・SHOEDAを付け直す
	 */
	static void process0(SHPRecord[] shpRecordNew, SHPData shpDataOld,
							 String skipNumber,
						     CheckInfo checkInfoError, CheckInfo checkInfoRenum,
							 GeoStateEdit geoStateEdit, AppMediator app) {


		// Without live old records the method returns at once, so neither renumbering nor the
		// SHOLB pass runs.
		SHPRecord[] shpRecordOld = shpDataOld.getRecordArrayAlive();
		if(shpRecordOld == null) {
			Chk.wrt("ForestNumber45Miyazaki::process0 null shpRecordOld");
			return;
		}


		// A null result means some entry had an empty or non-integer bound; the whole process then
		// stops before any record is edited.
		boolean[] isSkip = parseSkipNumber(skipNumber, app);
		// 「対象外のSHOID」の形式が不正な場合は処理しない
		if(isSkip == null) return;

		// createRectChecker reads element 0 for the extent, so both record arrays must be
		// non-empty here.
		RectChecker rectCheckerNew = createRectChecker(shpRecordNew);
		RectChecker rectCheckerOld = createRectChecker(shpRecordOld);


		// 1. 旧を中心に対を作る
		DataSetPair[] dataSetPairOld = new DataSetPair[shpRecordOld.length];
		// processOld2New0 sorts this array in place, so index i no longer corresponds to
		// shpRecordOld[i]; later steps only use shpRecordSrc and shpRecordDst.
		for(int i = 0; i < dataSetPairOld.length; i++) {
			dataSetPairOld[i] = new DataSetPair(shpRecordOld[i]);
		}

		// 旧と新で旧を中心に比較する
		processOld2New0(dataSetPairOld, rectCheckerNew);

		int countOld = 0;
		for(int i = 0; i < dataSetPairOld.length; i++) {
			if(dataSetPairOld[i].shpRecordDst != null) {
				countOld++;
			}
		}
		// Integer percentage: 37 linked out of 50 gives 37 * 100 / 50 = 74.
		Chk.wrt("ForestNumber45Miyazaki::process0 dataSetPairOld countOld="
				+  countOld + " " + countOld * 100 / dataSetPairOld.length + "%");


		DataSetPair[] dataSetPairNew = new DataSetPair[shpRecordNew.length];

		// 2. 新を中心に対を作る
		for(int i = 0; i < dataSetPairNew.length; i++) {
			// The same search runs in reverse, with new records as sources queried against the old
			// index, so each new record gets its own best old record.
			dataSetPairNew[i] = new DataSetPair(shpRecordNew[i]);
		}

		// 旧と新で新を中心に比較する
		processOld2New0(dataSetPairNew, rectCheckerOld);

		int countNew = 0;
		for(int i = 0; i < dataSetPairNew.length; i++) {
			if(dataSetPairNew[i].shpRecordDst != null) {
				countNew++;
			}
		}
		Chk.wrt("ForestNumber45Miyazaki::process0 dataSetPairNew countNew="
				+  countNew + " " + countNew * 100 / dataSetPairNew.length + "%");


		// 3. 旧と新の結果をチェックする
		for(int i = 0; i < dataSetPairOld.length; i++) {

			// A link counts as a match only when it is mutual: old A's best target is new B and
			// new B's best target is old A. One-sided links are ignored.
			if(dataSetPairOld[i].shpRecordDst != null) {


				for(int j = 0; j < dataSetPairNew.length; j++) {

					if(dataSetPairNew[j].shpRecordDst != null) {
						if( dataSetPairOld[i].shpRecordSrc ==
							dataSetPairNew[j].shpRecordDst
						&&  dataSetPairOld[i].shpRecordDst ==
					    	dataSetPairNew[j].shpRecordSrc) {
							dataSetPairOld[i].isMatch = true;
							dataSetPairNew[j].isMatch = true;
						}
					}

				}

			}
		}


		// Each wrapper starts with shouhan and edaban at UNDEF until a value is inherited or
		// assigned.
		DataSetNew[] dataSetNew = new DataSetNew[shpRecordNew.length];
		for(int i = 0; i < dataSetNew.length; i++) {
			dataSetNew[i] = new DataSetNew(shpRecordNew[i]);
		}


		// 新と旧の対をチェックして新に旧の値を記録する
		for(int i = 0; i < shpRecordNew.length; i++) {
			for(int j = 0; j < dataSetPairOld.length; j++) {
				// After processOld2New1 no two old pairs keep the same target, so at most one old
				// pair points to a given new record and the break loses nothing.
				if( dataSetPairOld[j].shpRecordDst == shpRecordNew[i]
				 && dataSetPairOld[j].isMatch) {
					dataSetNew[i].setShouhan(
									dataSetPairOld[j].shpRecordSrc.getAttributeInt("SHONO"));
					dataSetNew[i].edaban =
									dataSetPairOld[j].shpRecordSrc.getAttributeInt("SHOEDA");
					break;
				}
			}
		}

		int countMatch = 0;
		for(int j = 0; j < shpRecordNew.length; j++) {
			// Counts new records that inherited a SHONO from a mutual match, before process1 fills
			// in the rest.
			if(dataSetNew[j].shouhan != UNDEF) {
				countMatch++;
			}
		}
		Chk.wrt("ForestNumber45Miyazaki::process0 dataSetNew countMatch="
				+  countMatch + " " + countMatch * 100 / dataSetNew.length + "%");


		// ソートしてエラー処理を走らせる。
		process1(dataSetNew, dataSetPairOld, rectCheckerOld, isSkip,
				 checkInfoError, checkInfoRenum, geoStateEdit);


		// SHOLB処理を行う
		processSHOLB(shpRecordNew, checkInfoRenum, geoStateEdit, app);

	}// process0


	/*
	 *  新データ中心の処理 SHONO-SHOEDAの対が1:1であることを前提 
	 */
	private static void process1(DataSetNew[] dataSetNew, DataSetPair[] dataSetPairOld,
								 RectChecker rectCheckerOld, boolean[] isSkip,
								 CheckInfo checkInfoError, CheckInfo checkInfoRenum, GeoStateEdit geoStateEdit) {


		// ソートする
		Arrays.sort(dataSetNew);

		// The array was first sorted north to south by bounding-box maxY. Inherited pairs are
		// reserved in the map before any assignment, so process2 never hands out a pair that a
		// matched record already holds, and free numbers go to northern records first.
		LayeredMapInt layeredMapInt = new LayeredMapInt();
		for(int i = 0; i < dataSetNew.length; i++) {
			// 旧のSHONO-SHOEDAがあれば記録する
			if( dataSetNew[i].shouhan == UNDEF
			||  dataSetNew[i].edaban == UNDEF) continue;
			layeredMapInt.put(dataSetNew[i].shouhan, dataSetNew[i].edaban, dataSetNew[i]);
		}


		// 存在しない旧のSHONO-SHOEDAをチェックする
		for(int i = 0; i < dataSetNew.length; i++) {
			// Only records without an inherited SHONO go to process2, in sorted order, and each
			// assignment it makes is added to the shared map before the next record.
			if( dataSetNew[i].shouhan == UNDEF) {
				process2(dataSetNew[i], dataSetPairOld, rectCheckerOld, layeredMapInt, isSkip);
			}
		}


		// エラー処理を行う
		int countError = 0, countChange = 0;
		for(int i = 0; i < dataSetNew.length; i++) {

			SHPRecord shpRecord = dataSetNew[i].shpRecordNew;

			// Records left unassigned are reported here, including those process2 skipped because
			// their current SHONO is in a skip range.
			if( dataSetNew[i].shouhan   == UNDEF
			||  dataSetNew[i].edaban == UNDEF) {
				// エラー

				SHPPolyline shpPolyline = (SHPPolyline) shpRecord.getFirstAliveElem();
				// The error marker is placed at an inside point of the first live element, or has
				// no point when the record has none.
				Point3d point3d = (shpPolyline != null) ? shpPolyline.getInsidePoint() : null;
				countError++;
				checkInfoError.addInfo(countError,
					"フィールド「SHONO」「SHOEDA」「01小班番号」「01林班番号」" +
					"の更新ができませんでした",
					shpPolyline, point3d);

			} else {

				// 新データのSHONO・SHOEDAが求めた値と異なれば変更する
				int shouhanNew = shpRecord.getAttributeInt("SHONO");
				int edabanNew  = shpRecord.getAttributeInt("SHOEDA");

				// The skip test uses the record's current SHONO, so a matched record in a skipped
				// range keeps its values and is not reported.
				if(isSkipShouhan(shouhanNew, isSkip)) continue;

				if( dataSetNew[i].shouhan != shouhanNew
				 || dataSetNew[i].edaban  != edabanNew) {

					int shouhanNew2 = dataSetNew[i].shouhan;
					int edabanNew2  = dataSetNew[i].edaban;

					SHPPolyline shpPolyline = (SHPPolyline) shpRecord.getFirstAliveElem();
					Point3d point3d = (shpPolyline != null) ? shpPolyline.getInsidePoint() : null;

					// 更新する
					shpRecord.storeState(geoStateEdit.getPreState());

					// 森林簿行数を確認する
					int hasTocityPlan =
								shpRecord.getAttributeInt("森林簿行数");

					// Before this the record's state is stored into the editor's pre-state so the
					// edit can be undone. The text fields 01小班番号 and 01小班枝番 are rewritten only
					// when 森林簿行数 is positive, formatted with Fmt.fmtZero at widths 3 and 2.
					String info = "変更";
					if(shouhanNew2 != shouhanNew) {

						shpRecord.setAttributeInt("SHONO", shouhanNew2);

						if(shouhanNew2 == 0) {
							Chk.wrt("ForestNumber45Miyazaki::process1 zero shouhanNew");
						}

						if(hasTocityPlan > 0) {
							shpRecord.setAttributeString("01小班番号", Fmt.fmtZero(shouhanNew2, 3));
						}
						// The message collects every field that changed, for example 変更
						// 「SHONO」を12から15 followed by the SHOEDA part if the branch also changed.
						info += " 「SHONO」を" + shouhanNew + "から" + shouhanNew2;
					}
					if(edabanNew2 != edabanNew) {

						shpRecord.setAttributeInt("SHOEDA", edabanNew2);

						if(hasTocityPlan > 0) {
							shpRecord.setAttributeString("01小班枝番", Fmt.fmtZero(edabanNew2, 2));
						}
						info += " 「SHOEDA」を" + edabanNew + "から" + edabanNew2;
					}

					// Change entries are numbered in the sorted north-to-south order.
					countChange++;
					checkInfoRenum.addInfo(countChange, info, shpPolyline, point3d);
				}

			}
		}

		// エラーマーカーは追加したものを消さない

	}


	/*
	 *  新データの旧のSHONO-SHOEDAがない場合の処理
	 *  中央点を含む旧の取りえる全ての面積を求める。
	 *  面積が最大となる旧のSHONOを取り出し、layeredMapIntで
	 *  使用済みのEDABANの最大値の次の値を割り当てる。
	 *  それがEDABAN_MAXを超える場合は同じSHONOに対してEDABAN_MIN-EDABAN_MAX
	 *  の間の空のEDABAN値を求める。
	 *  重なりが存在しない場合は存在しないSHONOの最小値を求める。
	 */
	private static void process2(DataSetNew dataSetNew,
								 DataSetPair[] dataSetPairOld, RectChecker rectCheckerOld,
								 LayeredMapInt layeredMapInt, boolean[] isSkip) {


		SHPRecord shpRecordNew = dataSetNew.shpRecordNew;

		// Skipped SHONO values leave the wrapper at UNDEF, which process1 then reports as an
		// error.
		int shouhanNew = shpRecordNew.getAttributeInt("SHONO");
		if(isSkipShouhan(shouhanNew, isSkip)) return;

		// 中央の座標を求める
		Point3d point3d = shpRecordNew.getInsidePoint();
		if(point3d == null) {
			Chk.wrt("ForestNumber45Miyazaki::process2 null center point3d");
			return;
		}
		SHPRecord shpRecordCtr = null;

		ArrayList outList = new ArrayList(10);
		// Candidates are old records whose bounding box contains the inside point; they are then
		// ranked by the true area of polygon intersection.
		int rectFound = rectCheckerOld.getRectByPoint(point3d.x, point3d.y, outList);
		if(rectFound > 0) {


			PolygonOutside[] polygonOutsideNew = shpRecordNew.createPolygonOutside();

			// 比較する
			double maxArea = Double.NEGATIVE_INFINITY;
			for(int i = 0; i < rectFound; i++) {

				SHPRecord shpRecordOld = (SHPRecord)((Rect2s)outList.get(i)).getSource();


				PolygonOutside[] polygonOutsideOldTmp = shpRecordOld.createPolygonOutside();
				if(polygonOutsideOldTmp == null) {
					continue;
				}


				Polyline3d[] polygons = PolygonAreaUtil.getIntersection(
										polygonOutsideOldTmp, polygonOutsideNew);


				if(polygons == null || polygons.length == 0) continue;


				// 面積を求める
				double areaTmp = ZERO;
				for(int j = 0; j < polygons.length; j++) {
					areaTmp += polygons[j].getArea2D();
				}
				if(areaTmp <= ZERO) {
					Chk.wrt("ForestNumber45Miyazaki::process2 areaTmp=" + areaTmp);
					continue;
				}


				// The first overlap always wins, and a later one replaces it only when strictly
				// larger, so ties keep the earlier candidate.
				if(shpRecordCtr == null || areaTmp > maxArea) {
					// 最大時
					shpRecordCtr = shpRecordOld;
					maxArea = areaTmp;
				}

			}


		}

		// With no overlapping old record, the lowest SHONO from 1 to 999 with no entry at all in
		// the map is taken with branch 0; for example, if 1 and 2 are in use the result is (3, 0).
		if(shpRecordCtr == null) {

			// 重なる旧がない場合は 1-999までの中で使用されていないSHONOを取得する
			for(int i = SHOUHAN_MIN; i <= SHOUHAN_MAX; i++) {

				Object objData = layeredMapInt.get(i);
				if(objData == null) {

					dataSetNew.setShouhan(i);
					dataSetNew.edaban = EDABAN_MIN;
					layeredMapInt.put(dataSetNew.shouhan, dataSetNew.edaban, dataSetNew);
					return;
				}
			}

			Chk.wrt("ForestNumber45Miyazaki::process2 cannot find empty shouhan");
			ErrorLog.println("ForestNumber45Miyazaki::process2 cannot find empty shouhan");
			return;
		}


		// 同じSHONOがある場合 既存のEDABAN の最大値を求める
		int shouhanR = shpRecordCtr.getAttributeInt("SHONO");
		// Finds the highest branch in use under the chosen SHONO; for example, branches 0, 1 and 4
		// give 4, so the new record gets 5, and an unused SHONO gives -1 and thus branch 0.
		int edabanMax = UNDEF;
		for(int i = EDABAN_MIN; i <= EDABAN_MAX; i++) {

			Object objData = layeredMapInt.get(shouhanR, i);
			if(objData != null) edabanMax = i;
		}

		int edaban = edabanMax + 1;
		// When the highest used branch is 99 the next value, 100, is out of range, so the loop
		// below takes the lowest free gap instead, such as 2 when only 2 is free.
		if(edaban >= EDABAN_MIN && edaban <= EDABAN_MAX) {

			dataSetNew.setShouhan(shouhanR);
			dataSetNew.edaban = edaban;
			layeredMapInt.put(dataSetNew.shouhan, edaban, dataSetNew);
			return;
		}

		for(int i = EDABAN_MIN; i <= EDABAN_MAX; i++) {

			Object objData = layeredMapInt.get(shouhanR, i);
			if(objData == null) {
				dataSetNew.setShouhan(shouhanR);
				dataSetNew.edaban = i;
				layeredMapInt.put(dataSetNew.shouhan, i, dataSetNew);
				return;
			}
		}

		// All 100 branches of this SHONO are taken; the record stays at UNDEF and is reported as
		// an error by process1.
		Chk.wrt("ForestNumber45Miyazaki::process2 cannot find empty edaban ");
		ErrorLog.println("ForestNumber45Miyazaki::process2 cannot find empty edaban");
		return;

	}



	/*
	 *  旧中心の処理で新と旧の関係をもとめる。
	 */
	private static void processOld2New0(DataSetPair[] dataSetPairOld,
										RectChecker rectCheckerNew) {

		// Each source first gets its largest-overlap target, and a target claimed by several
		// sources is kept only by the largest overlap.
		processOld2New1(dataSetPairOld, rectCheckerNew);

		// Sorting by descending area means that among sources sharing the same (SHONO, SHOEDA) the
		// one with the largest overlap registers first.
		Arrays.sort(dataSetPairOld);

		LayeredMapInt layeredMapInt = new LayeredMapInt();
		for(int i = 0; i < dataSetPairOld.length; i++) {

			if(dataSetPairOld[i].shpRecordDst == null) {

				continue;
			}
			SHPRecord shpRecord = dataSetPairOld[i].shpRecordSrc;

			// SHONO-SHOEDAの値を取得する

			int shouhan = dataSetPairOld[i].shpRecordSrc.getAttributeInt("SHONO");
			int edaban  = dataSetPairOld[i].shpRecordSrc.getAttributeInt("SHOEDA");
			// A later source with an already registered (SHONO, SHOEDA) pair loses its link and
			// area, so duplicate numbering never produces a mutual match.
			Object objData = layeredMapInt.get(shouhan, edaban);
			if(objData == null) {

				layeredMapInt.put(shouhan, edaban, dataSetPairOld[i]);

			} else {

				// 2重登録の場合はリンクを削除する
				dataSetPairOld[i].shpRecordDst = null;
				dataSetPairOld[i].area = ZERO;
				continue;
			}

		}// 全対象をカバーするループ


	}


	/*
	 *  旧中心の処理 shpRecordDstがnullでないものだけを面積の大きい順に選っていく 
	 *
	 */
	private static void processOld2New1(DataSetPair[] dataSetPairOld,
										RectChecker rectCheckerNew) {


		// A null previousSecond means every candidate is considered.
		for(int i = 0; i < dataSetPairOld.length; i++) {

			processOld2New2(dataSetPairOld[i], rectCheckerNew, null);
		}


		ArrayList arrayList = new ArrayList(dataSetPairOld.length);
		// 面積が計算できたものだけ取り出す
		for(int i = 0; i < dataSetPairOld.length; i++) {

			// A positive area means processOld2New2 made a link; unlinked sources are left out of
			// the competition for targets.
			if(dataSetPairOld[i].area > ZERO) {

				arrayList.add(dataSetPairOld[i]);

			}
		}

		if(arrayList.isEmpty()) {
			Chk.wrt("ForestNumber45Miyazaki::processOld2New1 empty arrayList");
			return;
		}


		// 面積が大きい順にソートをして新との関係をもとめる(それが存在するか否か)。
		// 抽出で数が変わるので配列を作り直す

		Object[] objArr2 = arrayList.toArray();
		DataSetPair[] dataSetPairOld2 = new DataSetPair[objArr2.length];

		System.arraycopy(objArr2, 0, dataSetPairOld2, 0, objArr2.length);

		// Copies of the same pair objects are sorted, so unlinking here also changes the caller's
		// array.
		Arrays.sort(dataSetPairOld2);

		HashSet excludeSet = new HashSet(dataSetPairOld2.length);

		// 面積の大きい順にオブジェクトを取り出していく
		for(int i = 0; i < dataSetPairOld2.length; i++) {

			// nullなら飛ばす
			if(dataSetPairOld2[i].shpRecordDst == null) continue;


			// Greedy claim from largest to smallest overlap: if old A overlaps new X by 500 and
			// old B overlaps X by 200, B loses its link and is not reassigned to its next-best
			// record.
			if(! excludeSet.contains(dataSetPairOld2[i].shpRecordDst)) {

				// 既存のリストになければそのオブジェクトで確定として
				// 集合に登録する。
				excludeSet.add(dataSetPairOld2[i].shpRecordDst);
			} else {

				// 既存に同じ筆がある場合は面積が小さい方を棄却する
				dataSetPairOld2[i].shpRecordDst = null;
				dataSetPairOld2[i].area = 0.0;
				continue;
			}

		}// 全対象をカバーするループ


	}


	/*
	 *  旧中心の処理2 旧の筆に最も広く重なる新の筆を求める
	 */
	private static void processOld2New2(
									DataSetPair dataSetPairOld, RectChecker rectCheckerNew,
									HashSet previousSecond) {

		SHPRecord shpRecordOld = dataSetPairOld.shpRecordSrc;

		// The bounding box only narrows candidates; the exact overlap is measured with polygon
		// intersection below.
		Rect2d rect2d = shpRecordOld.getBoundingBox();

		ArrayList outList = new ArrayList(100);
		int rectFound = rectCheckerNew.getRectByRectangle(rect2d, outList);
		// With no candidates the pair keeps a null target and zero area.
		if(rectFound == 0) return;


		PolygonOutside[] polygonOutsideOld = shpRecordOld.createPolygonOutside();
		if(polygonOutsideOld == null) {
			Chk.wrt("ForestNumber45Miyazaki::processOld2New2 null polygonOutsideOld");
			return;
		}


		for(int i = 0; i < rectFound; i++) {

			SHPRecord shpRecordNew = (SHPRecord)
											((Rect2s)outList.get(i)).getSource();


			// Records in previousSecond are excluded from the overlap computation entirely.
			if(previousSecond != null) {
				// previousSecondに含まれる筆は面積計算を行わない
				if(previousSecond.contains(shpRecordNew)) continue;
			}

			PolygonOutside[] polygonOutsideNew = shpRecordNew.createPolygonOutside();
			if(polygonOutsideNew == null) {
				continue;
			}


			// ポリゴンの共通部分の面積を求める
			Polyline3d[] polygons = PolygonAreaUtil.getIntersection(
									polygonOutsideOld, polygonOutsideNew);


			if(polygons == null || polygons.length == 0) continue;


			// 面積を求める
			double area = ZERO;
			for(int j = 0; j < polygons.length; j++) {

				area += polygons[j].getArea2D();
			}
			// Zero or negative total area is logged and treated as no overlap.
			if(area <= ZERO) {

				Chk.wrt("ForestNumber45Miyazaki::processOld2New2 area=" + area);
				continue;
			}


			// The first positive overlap always links, and later ones replace it only when
			// strictly larger, so ties keep the earlier candidate.
			if(dataSetPairOld.shpRecordDst == null) {
				// 既存のリンク先が無い場合は有無にかかわらず
				// リンクを作成


			} else if(area > dataSetPairOld.area) {

				// 既存のリンクより面積が大きい場合は
				// リンクを更新
			} else {

				// 最大値より小さい場合は処理なし
				continue;
			}

			// 新しく確定リンク
			dataSetPairOld.shpRecordDst = shpRecordNew;

			dataSetPairOld.area = area;

		}// 全対象をカバーするループ

	}


	/*
	 *  筆の外接矩形を登録したRectチェッカーを作る
	 */
	private static RectChecker createRectChecker(SHPRecord[] shpRecord) {

		// 筆を検索するRectチェッカー
		Rect2d rect2d =
			(Rect2d) shpRecord[0].getShpData().getFileRect().clone();

		// The index covers the file extent of the first record's data and is sized by the record
		// count.
		RectChecker rectChecker = new RectChecker(
								rect2d, shpRecord.length, RECTANGLE_PER_TILE);
		for(int i = 0; i < shpRecord.length; i++) {

			Rect2d rect2d1 = shpRecord[i].getBoundingBox();
			// Each record is stored as the source of its rectangle, which the query methods return
			// as Rect2s whose getSource is the record.
			rectChecker.addRect(
							rect2d1.minX, rect2d1.minY, rect2d1.maxX, rect2d1.maxY,
							shpRecord[i]);
		}

		return rectChecker;
	}


	/**
	 * Groups pairs by their source SHONO text, skipping null or empty keys, and returns null when
	 * nothing was grouped, otherwise a map from key to DataSetPair[].
	 */
	private static HashMap createHashMapOld(DataSetPair[] dataSetPairOld) {

		// オブジェクトをハッシュマップに登録する
		HashMap hashMap = new HashMap(dataSetPairOld.length);
		for(int i = 0; i < dataSetPairOld.length; i++) {

			// キー値を取得する
			String key = getKey(dataSetPairOld[i].shpRecordSrc);
			if(key == null || key.length() == 0) continue;

			ArrayList arrayList = (ArrayList) hashMap.get(key);
			if(arrayList == null) {

				arrayList = new ArrayList(10);
				hashMap.put(key, arrayList);
			}
			arrayList.add(dataSetPairOld[i]);
		}

		if(hashMap.isEmpty()) return null;


		// 配列に入れ替える
		HashMap hashMap2 = new HashMap(hashMap.size());
		Object[] objArr = hashMap.entrySet().toArray();

		for(int i = 0; i < objArr.length; i++) {

			Map.Entry entry = (Map.Entry) objArr[i];
			String key = (String) entry.getKey();

			Object[] objArrData = ((ArrayList) entry.getValue()).toArray();
			DataSetPair[] dataSetPairArr = new DataSetPair[objArrData.length];

			System.arraycopy(objArrData, 0, dataSetPairArr, 0, objArrData.length);

			hashMap2.put(key, dataSetPairArr);
		}

		return hashMap2;
	}


	/**
	 *  SHONOの値をキーとする
	 */
	private static String getKey(SHPRecord shpRecord) {

		return shpRecord.getAttributeString("SHONO");
	}


	/**
	 *  SHONOとSHOEDAからSHOLBを作り、変化した場合のみ更新する
	 */
	private static void processSHOLB(SHPRecord[] shpRecord,
						     CheckInfo checkInfo,
							 GeoStateEdit geoStateEdit, AppMediator app) {


		// Runs over all new records, not only renumbered ones, so stale SHOLB values are corrected
		// too.
		int countChange = 0;
		for(int i = 0; i < shpRecord.length; i++) {

			String shouhan = shpRecord[i].getAttributeString("SHONO");
			String edaban = shpRecord[i].getAttributeString("SHOEDA");

			String sholb = shpRecord[i].getAttributeString("SHOLB");

			// 数字項目の場合nullがあり得る
			if(shouhan == null) shouhan = "";
			if(edaban == null) edaban = "";
			if(sholb == null) sholb = "";

			// Empty SHONO gives an empty label, a SHOEDA parsed to 1 or more gives SHONO-n, and
			// anything else gives SHONO alone; for example, 12 with 03 becomes 12-3 and 12 with 0
			// becomes 12.
			String sholb2 = "";
			if(shouhan.length() == 0) {
				sholb2 = "";
			} else if(edaban.length() >= 1) {

				int edabanInt = StringUtil.parseInt(edaban);
				if(edabanInt >= 1) {
					sholb2 = shouhan + "-" + edabanInt;
				} else {
					sholb2 = shouhan;
				}
			} else {
				sholb2 = shouhan;
			}

			// Only an exact text difference triggers an undoable update and a report entry.
			if(sholb2.compareTo(sholb) != 0) {

				// SHOLBを更新する
				shpRecord[i].storeState(geoStateEdit.getPreState());

				shpRecord[i].setAttributeString("SHOLB", sholb2);

				SHPPolyline shpPolyline = (SHPPolyline) shpRecord[i].getFirstAliveElem();
				Point3d point3d = (shpPolyline != null) ? shpPolyline.getInsidePoint() : null;

				countChange++;
				checkInfo.addInfo(countChange,
					"フィールド「SHOLB」を「" + sholb + "」から「" +
							sholb2 + "」に変更", shpPolyline, point3d);
			}
		}

		return;
	}// processSHOLB


	// 対象外のSHOIDを分析する
	private static boolean[] parseSkipNumber(String text, AppMediator app) {


		LandReport landReport = app.getLandReport();

		// Indexed directly by SHONO, 0 to 999; every flag starts false, so nothing is skipped by
		// default.
		boolean[] isSkip = new boolean[SHOUHAN_MAX + 1];

		// Text shorter than 3 characters, the length of the shortest range such as 1-1, means no
		// skip ranges.
		if(text == null || text.length() < 3) return isSkip;

		ArrayList arrayList = StringUtil.parseComma(text);

		int size = arrayList.size();

		if(size == 0) return isSkip;

		// 各項目を「-」で区切る
		for(int i = 0; i < size; i++) {

			String strDat = (String)arrayList.get(i);
			ArrayList arrayListTab = StringUtil.parseAny(strDat, "-");

			// An entry without exactly two parts is warned about and ignored while parsing
			// continues, unlike empty or non-numeric bounds, which abort with null.
			if(arrayListTab.size() != 2) {
				landReport.report(Reportable.WARNING, "「対象外のSHOID」の" +
							"文字「" + strDat + "」は開始番号-終了番号の形式になっていません");
				continue;
			}


			String[] param = new String[2];
			param[0] = (String) arrayListTab.get(0);
			param[1] = (String) arrayListTab.get(1);

			if( param[0] == null || param[0].length() == 0
			||  param[1] == null || param[1].length() == 0) {

				landReport.report(Reportable.WARNING, "「対象外のSHOID」の" +
							"文字「" + strDat + "」は開始番号-終了番号の形式になっていません");
				return null;
			}

			// 値が数値でない場合は不正とする
			if(! StringUtil.isIntegerNumber(param[0])
			|| ! StringUtil.isIntegerNumber(param[1])) {

				landReport.report(Reportable.WARNING, "「対象外のSHOID」の" +
							"文字「" + strDat + "」は開始番号-終了番号の形式になっていません");
				return null;
			}

			int start = StringUtil.parseInt(param[0]);
			int end   = StringUtil.parseInt(param[1]);

			// Bounds outside 0 to 999 are clipped, and start greater than end sets nothing; for
			// example, 5-10,20-20 flags 5 through 10 and 20.
			for(int j = start; j <= end; j++) {
				if(j < 0 || j >= isSkip.length) continue;
				isSkip[j] = true;
			}

		}// 各項目のループ


		return isSkip;

	}// parseSkipNumber
	
	/**
	 * 小班番号が対象外かを調べる
	 * @param shouhan 小班番号
	 * @param isSkip 対象外の小班番号のフラグ
	 * @return スキップする場合true
	 */
	private static final boolean isSkipShouhan(int shouhan, boolean[] isSkip) {

		// Out-of-range values such as UNDEF return false, so they are never treated as skipped.
		if(shouhan < 0 || shouhan >= isSkip.length) {
			Chk.wrt("ForestNumber45Miyazaki::isSkipShouhan out of index shouhan="
					+ shouhan);
			return false;
		}

		return isSkip[shouhan];
	}


	// 入れ物の定義
	private static class DataSetPair implements Comparable {

		/**
		 * shpRecordDst is the best-overlap record in the other set, area is that overlap, and
		 * isMatch is set when the link is mutual.
		 */
		final SHPRecord shpRecordSrc;
		SHPRecord shpRecordDst;
		double area;
		boolean isMatch;

		DataSetPair(SHPRecord shpRecordSrc) {

			this.shpRecordSrc = shpRecordSrc;
			area = ZERO;
		}


		// 降順ソート(値が大きいほど前)
		@Override
		public int compareTo(Object obj) {

			// Sorts by descending area; Arrays.sort on objects is stable, so equal areas keep
			// their input order.
			DataSetPair another = (DataSetPair) obj;

			if(area > another.area) {

				return -1;

			} else if(area < another.area) {

				return 1;

			} else {

				return 0;
			}
		}
	}

	/**
	 * Holds the SHONO and branch chosen for one new record, UNDEF until inherited or assigned.
	 */
	private static class DataSetNew implements Comparable {

		SHPRecord shpRecordNew;
		int shouhan;
		int edaban;

		DataSetNew(SHPRecord shpRecordNew) {

			this.shpRecordNew = shpRecordNew;
			shouhan = -1;
			edaban = -1;
		}

		void setShouhan(int shouhan) {

			this.shouhan = shouhan;
			// Zero or negative values are stored anyway and only logged.
			if(shouhan <= 0) {

				Chk.wrt("ForestNumber45Miyazaki::DataSetNew shouhan=" + shouhan);
			}
		}


		// 外接矩形のmaxYの降順(北から)
		@Override
		public int compareTo(Object obj) {

			DataSetNew another = (DataSetNew) obj;

			// Bounding boxes are fetched on every comparison; the larger maxY sorts first, giving
			// north-to-south order.
			Rect2d rectA = shpRecordNew.getBoundingBox();
			Rect2d rectB = another.shpRecordNew.getBoundingBox();

			if(rectA.maxY > rectB.maxY) {

				return -1;

			} else if(rectA.maxY < rectB.maxY) {

				return 1;

			} else {

				return 0;
			}
		}

	}


}// ForestNumber45Miyazaki
