/*
 * Matches each live auxiliary-line record to a polygon and stores the chosen polygon record, or
 * null, in the line record's temporary slot. process2 builds a RectChecker over polygonData,
 * queries it with each line's bounding box, and passes the hits to findPolygon. findPolygon
 * prefers the candidate whose edges overlap the line longest, and falls back to the candidate that
 * contains the midpoint of the line's first segment. The matched and unmatched counts drive the
 * progress fields, the optional CheckInfo lists and the final report, and process2 returns the
 * matched count.
 */
package ixdefen.main.common;

import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * 補助線(作図補助線など)とポリゴンの照合<br>
 * 補助線のレコードごとに、線と辺が最も長く重なるポリゴンのレコード(辺が重ならない場合は線の中点を含むポリゴン)
 * を求め、補助線のレコードの一時領域(setTemporary)に設定する。対応するポリゴンがない場合はnullを設定する。
 */
public class CommonGroupSubAction {

	/**
	 * 補助線のレコードをポリゴンのレコードと照合する
	 * @param lineData 補助線(ポリライン)のシェープデータ
	 * @param polygonData 照合するポリゴンのシェープデータ
	 * @param checkedInfo 対応するポリゴンがない補助線のリスト (null 可)
	 * @param confirmInfo 対応付けた補助線のリスト (null 可)
	 * @param measurable 進捗 (null 可)
	 * @param reportable 件数の報告先 (null 可)
	 * @param appMediator AppMediator
	 * @return 対応付けた補助線のレコードの数
	 */
	static int process2(SHPData[] lineData, SHPData[] polygonData, CheckInfo checkedInfo, CheckInfo confirmInfo,
			MeasurableAction measurable, Reportable reportable, AppMediator appMediator) {
		// The checker can be null, as the test below shows; every record then gets null and is
		// counted as unmatched.
		RectChecker rectChecker = SHPDataUtil.createRectChecker(polygonData);
		int matched = 0;
		int unmatched = 0;
		// One list serves every record, so it is cleared before each query to keep the previous
		// record's candidates out.
		ArrayList list = new ArrayList(100);
		for (int d = 0; d < lineData.length; d++) {
			SHPRecord[] records = lineData[d].getRecordArrayAlive();
			if (records == null) {
				continue;
			}
			if (measurable != null) {
				// The progress total is reset for each SHPData, so progress restarts at zero for
				// every file.
				measurable.measureCountAll = records.length;
			}
			for (int i = 0; i < records.length; i++) {
				if (measurable != null) {
					measurable.measureCountCurrent = i;
				}
				SHPRecord polygon = null;
				if (rectChecker != null) {
					list.clear();
					rectChecker.getRectByRectangle(records[i].getBoundingBox(), list);
					polygon = findPolygon(records[i], list);
				}
				// The slot is written even when the result is null, so every live record ends with
				// a value from this run.
				records[i].setTemporary(polygon);
				if (polygon != null) {
					// The post-increment passes the count before this match to AppOpt.hide (0 for
					// the first) but the incremented count to addInfo (1 for the first); when hide
					// is true the record numbers become ### and no element or point is attached.
					boolean hide = AppOpt.hide(matched++);
					if (confirmInfo != null) {
						confirmInfo.addInfo(matched, records[i].getFileName() + " レコード番号="
								+ (hide ? "###" : Integer.toString(records[i].getRecordNumber())) + "を"
								+ polygon.getFileName() + " レコード番号="
								+ (hide ? "###" : Integer.toString(polygon.getRecordNumber())) + "と照合",
								hide ? null : records[i].getFirstAliveElem(), hide ? null : records[i].getReferPoint());
					}
				} else {
					// The unmatched branch uses its own counter in the same way: hide sees the old
					// value and addInfo sees the new one.
					boolean hide = AppOpt.hide(unmatched++);
					if (checkedInfo != null) {
						checkedInfo.addInfo(unmatched, records[i].getFileName() + " レコード番号="
								+ (hide ? "###" : Integer.toString(records[i].getRecordNumber())) + "に対応するポリゴンがありません",
								hide ? null : records[i].getFirstAliveElem(), hide ? null : records[i].getReferPoint());
					}
				}
			}
		}
		if (reportable != null) {
			reportable.report(Reportable.REPORT, "ポリゴンと照合した補助線の数=" + matched + " 対応するポリゴンがない補助線の数=" + unmatched);
		}
		return matched;
	}

	/**
	 * 補助線と辺が最も長く重なるポリゴン (ない場合は線の中点を含むポリゴン、それもない場合null)
	 * @param candidates 外接矩形が交わるポリゴンの Rect2s
	 */
	static SHPRecord findPolygon(SHPRecord line, ArrayList candidates) {
		SHPPolyline[] lineParts = line.getShpPolylineAlive();
		if (lineParts == null) {
			return null;
		}
		SHPRecord best = null;
		// Starting at 0.0 with a strict > test means a candidate with no overlap never becomes
		// best, and on a tie the earlier candidate is kept.
		double bestLength = 0.0;
		for (int k = 0; k < candidates.size(); k++) {
			// Each candidate is a Rect2s whose source is a polygon SHPRecord, because the checker
			// was built from polygonData.
			SHPRecord polygon = (SHPRecord) ((Rect2s) candidates.get(k)).getSource();
			double length = 0.0;
			SHPPolyline[] polygonParts = polygon.getShpPolylineAlive();
			if (polygonParts == null) {
				continue;
			}
			for (int i = 0; i < lineParts.length; i++) {
				Polyline3d p0 = lineParts[i].getPolyline3d();
				for (int j = 0; j < polygonParts.length; j++) {
					Polyline3d p1 = polygonParts[j].getPolyline3d();
					// The overlap is summed over every pair of line part and polygon part; for
					// example, parts overlapping this polygon's edges by 3 and 4 give a total of
					// 7.
					length += Geom2d.getOverlapLength(p0.size(), p0.getX(), p0.getY(), p1.size(), p1.getX(),
							p1.getY(), true);
				}
			}
			if (length > bestLength) {
				bestLength = length;
				best = polygon;
			}
		}
		if (best != null) {
			return best;
		}
		// The fallback looks only at the first two vertices of the first part; for the segment
		// (0,0)-(10,4) the midpoint is (5,2).
		Polyline3d first = lineParts[0].getPolyline3d();
		// With fewer than two vertices there is no segment to take a midpoint from.
		if (first.size() < 2) {
			return null;
		}
		double x = (first.getX()[0] + first.getX()[1]) / 2.0;
		double y = (first.getY()[0] + first.getY()[1]) / 2.0;
		for (int k = 0; k < candidates.size(); k++) {
			SHPRecord polygon = (SHPRecord) ((Rect2s) candidates.get(k)).getSource();
			// The first candidate in list order whose area contains the midpoint wins, and an area
			// is built for each candidate tested.
			if (CommonPolygonOverlapAction.createArea(polygon).contains(x, y)) {
				return polygon;
			}
		}
		return null;
	}
}
