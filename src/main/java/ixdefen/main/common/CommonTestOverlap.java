/*
 * Finds where the polygons of one feature type overlap the polygons of each feature type listed as
 * its check partner, and records each overlap as a check item. process0 gets the partner codes and
 * looks up the open shape data for each one. It passes each pair to checkFeature, which filters by
 * bounding box, builds Area objects only when needed, intersects them, and keeps only the largest
 * overlap loop that is wider than the clearance. Progress and cancel fields inherited from
 * MeasurableAdapter are updated per record. consecutive counts the findings per pair and is passed
 * to AppOpt.hide.
 */
package ixdefen.main.common;

import java.awt.geom.Area;
import java.util.ArrayList;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * [論理一貫性]-[位相一貫性]-[エリアの重なり]<br>
 * ポリゴンの地物型ごとに、検査の相手となる地物型(CommonDefIntersect)のポリゴンと面が重なる箇所を調べる。
 * 重なりの幅(面積×2÷周長)が許容幅以下のものは除く。
 */
public class CommonTestOverlap extends MeasurableAdapter {
	static final String MENU_NAME = "[論理一貫性]-[位相一貫性]-[エリアの重なり]";

	private AppMediator appMediator;

	/** 見つかった重なりの通し番号 */
	private int consecutive;

	/**
	 * @param appMediator AppMediator
	 */
	public CommonTestOverlap(AppMediator appMediator) {
		this.appMediator = appMediator;
	}

	/**
	 * ポリゴンのシェープデータについて、相手の地物型のポリゴンとの重なりを調べる
	 * @param shpData シェープデータ
	 * @param clearance 許容幅(m) 重なりの幅がこれ以下なら除く
	 * @param ignoreHidden 陰線(IFLAG=1)のレコードを除く
	 * @param checkInfo 見つかった重なり
	 * @param result 検査結果
	 * @param reportable Reportable
	 * @return キャンセルされた場合false
	 */
	boolean process0(SHPData shpData, double clearance, boolean ignoreHidden, CheckInfo checkInfo,
			CommonCheckResult result, Reportable reportable) {
		// Non-polygon data has nothing to check, so it returns true and the caller carries on.
		if (!shpData.isPolygon()) {
			return true;
		}
		try {
			// initialize is called both here and in the finally block, so the inherited measure
			// state is set up the same way before and after every run, including early returns.
			super.initialize();
			int featureTypeCode = shpData.getFeatureTypeCode();
			// Code 0 skips the partner lookup; with no partner codes there is nothing to check,
			// and true is returned.
			int[] types = (featureTypeCode == 0) ? null : CommonDefIntersect.getIntersectionCode(featureTypeCode);
			if (types == null) {
				return true;
			}
			// Reset only when there are partners, then incremented across all partners of this
			// shape data.
			result.countAreaOverlap = 0;
			String featureTypeName = CommonDefList.getFeatureTypeName(featureTypeCode);
			measureString0 = "" + featureTypeCode + " " + featureTypeName;
			for (int i = 0; i < types.length; i++) {
				SHPData other = getPolygonShpData(types[i]);
				// Skips a partner type with no open polygon data, and skips a type that resolves
				// to this same data.
				if (other == null || other == shpData) {
					continue;
				}
				// Reset per partner, so the report line below shows the count for this pair only.
				consecutive = 0;
				checkFeature(shpData, other, clearance, ignoreHidden, featureTypeName, checkInfo, result);
				reportable.report(Reportable.REPORT, 1, MENU_NAME + " " + featureTypeName + " : "
						+ CommonDefList.getFeatureTypeName(types[i]) + " = " + consecutive);
				// Checked after the report, so a canceled pair still reports its partial count.
				if (measureCanceled) {
					return false;
				}
			}
			return !measureCanceled;
		} finally {
			super.initialize();
		}
	}

	/**
	 * 地物型コードの最初のポリゴンのシェープデータ (ない場合null)
	 */
	private SHPData getPolygonShpData(int featureTypeCode) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		if (shpDataArray == null) {
			return null;
		}
		for (int i = 0; i < shpDataArray.length; i++) {
			if (shpDataArray[i].getFeatureTypeCode() == featureTypeCode) {
				// The first data with a matching code decides the result: if it is not a polygon,
				// null is returned even if a later entry is one.
				return shpDataArray[i].isPolygon() ? shpDataArray[i] : null;
			}
		}
		return null;
	}

	/**
	 * 2つのシェープデータのレコードの組の重なりを調べる
	 */
	private void checkFeature(SHPData shpData, SHPData other, double clearance, boolean ignoreHidden,
			String featureTypeName, CheckInfo checkInfo, CommonCheckResult result) {
		SHPRecord[] records0 = getRecords(shpData, ignoreHidden);
		SHPRecord[] records1 = getRecords(other, ignoreHidden);
		if (records0 == null || records1 == null) {
			return;
		}
		String otherName = CommonDefList.getFeatureTypeName(other.getFeatureTypeCode());
		// Cache of partner Areas, each built at most once across all outer records; area0 is built
		// at most once per outer record, and only if some bounding box hits.
		Area[] areas1 = new Area[records1.length];
		measureCountAll = records0.length;
		measureString1 = MENU_NAME + " " + featureTypeName + "と" + otherName;
		for (int i = 0; i < records0.length; i++) {
			measureCountCurrent = i;
			if (measureCanceled) {
				return;
			}
			Rect2d rect0 = records0[i].getBoundingBox();
			Area area0 = null;
			for (int j = 0; j < records1.length; j++) {
				// Cheap bounding-box test first; only boxes that intersect pay for building an
				// Area.
				if (!rect0.isIntersect(records1[j].getBoundingBox())) {
					continue;
				}
				if (area0 == null) {
					area0 = CommonPolygonOverlapAction.createArea(records0[i]);
				}
				if (areas1[j] == null) {
					areas1[j] = CommonPolygonOverlapAction.createArea(records1[j]);
				}
				// intersect changes its receiver, so a copy is taken; without it area0 would
				// shrink for the next j.
				Area overlap = new Area(area0);
				overlap.intersect(areas1[j]);
				Polyline3d loop = CommonPolygonOverlapAction.getLargestLoop(overlap);
				// Null means the intersection is empty. Example: a 10 m by 0.05 m sliver has a
				// width of about 0.05, so it is dropped when the clearance is 0.1.
				if (loop == null || getWidth(loop) <= clearance) {
					continue;
				}
				// The label defaults to the record's reference point; when getBaryCenter succeeds
				// it leaves the centroid in Geom2d.intersectionX/Y, and the reference z is kept.
				Point3d point3d = records0[i].getReferPoint();
				if (Geom2d.getBaryCenter(loop.size(), loop.getX(), loop.getY())) {
					point3d = new Point3d(Geom2d.intersectionX, Geom2d.intersectionY, point3d.z);
				}
				// Post-increment, so the first finding of each pair asks AppOpt.hide with 0; a
				// hidden finding carries no element, point or loop.
				boolean hide = AppOpt.hide(consecutive++);
				checkInfo.addInfo(CommonCheckAction.getLineString(featureTypeName, "論理一貫性", "位相一貫性",
						"エリアの重なり", "[" + records0[i].getRecordNumber() + "]が" + otherName + "の["
								+ records1[j].getRecordNumber() + "]とエリアの重なり",
						point3d, null, hide),
						(hide ? null : records0[i].getFirstAliveElem()), (hide ? null : point3d),
						(hide ? null : loop));
				result.countAreaOverlap++;
			}
		}
	}

	/**
	 * 重なりの幅 (面積×2÷周長)
	 */
	static double getWidth(Polyline3d loop) {
		// Area times 2 over perimeter is close to the strip width. Example: 10 by 2 gives 40/24 ≈
		// 1.67. A loop with no length gives 0, so it never exceeds a clearance of 0 or more.
		double length = loop.getLength2D();
		if (length <= 0.0) {
			return 0.0;
		}
		// abs removes the sign that comes from the loop's winding direction.
		return Math.abs(loop.getArea2D()) * 2.0 / length;
	}

	/**
	 * 生きているレコード (陰線を除く指定でIFLAGがある場合、IFLAG=1を除く)
	 */
	private static SHPRecord[] getRecords(SHPData shpData, boolean ignoreHidden) {
		SHPRecord[] records = shpData.getRecordArrayAlive();
		if (records == null) {
			return null;
		}
		// Filtering happens only when requested and when the DBF has an IFLAG field; otherwise the
		// alive records are returned as they are.
		if (!ignoreHidden || !shpData.getDbfData().hasFieldName("IFLAG")) {
			return records;
		}
		ArrayList<SHPRecord> list = new ArrayList<SHPRecord>(records.length);
		for (int i = 0; i < records.length; i++) {
			// Only IFLAG 1 is removed. If every record has it, the result is an empty array, not
			// null.
			if (records[i].getAttributeInt("IFLAG") != 1) {
				list.add(records[i]);
			}
		}
		return list.toArray(new SHPRecord[list.size()]);
	}
}
