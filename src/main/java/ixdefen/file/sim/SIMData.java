/*
 * Holds one SIMA file's contents: coordinate points, parcels, routes, longitudinal and cross
 * sections, and a running bounding box. The add methods append to the lists and widen the box,
 * leaving out sections that are not yet in world coordinates. resetBoundingBox must therefore be
 * called once those sections are converted. The rest of the class reads the lists: lookups by
 * point number, existence tests with an optional 3D filter, forwarding to processors, 2D drawing,
 * nearest-point picking and DXF export. The list getters return the live lists, so callers share
 * and can change them.
 */
package ixdefen.file.sim;

import java.awt.Graphics2D;
import java.util.ArrayList;

import ixdefen.check.TextPlacing;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPlaceInfo;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * SIMA共通フォーマット1ファイル分のデータ。
 * 座標(A01)、画地(D00)、路線(F00)、縦断(H00)、横断(I00)を保持する。
 */
public class SIMData {
	/** 面積の文字を地番の下に置くときの文字高さに対する間隔の比 */
	private static final double TEXT_HEIGHT_RATIO = 0.1;

	/** ファイル名 */
	private String fileName;
	/** フルパス */
	private String fullName;

	/** 座標点。点番号Nは N-1 番目に入る */
	private ArrayList<SIMPoint> pointList = new ArrayList<SIMPoint>(10000);
	/** 画地 */
	private ArrayList<SIMField> fieldList = new ArrayList<SIMField>(1000);
	/** 路線 */
	private ArrayList<SIMRoute> routeList = new ArrayList<SIMRoute>(100);
	/** 縦断 */
	private ArrayList<SIMVertical> verticalList = new ArrayList<SIMVertical>(10);
	/** 横断 */
	private ArrayList<SIMCross> crossList = new ArrayList<SIMCross>(100);

	/** 包囲箱 */
	private Rect3d boundingBox = new Rect3d();

	/**
	 * ファイル名のないデータ
	 */
	public SIMData() {
		this(null, null);
	}

	/**
	 * @param fileName ファイル名
	 * @param fullName フルパス
	 */
	public SIMData(String fileName, String fullName) {
		this.fileName = fileName;
		this.fullName = fullName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFullName() {
		return fullName;
	}

	public Rect3d getBoundingBox() {
		return boundingBox;
	}

	//////////////////////////////////////////////////////////////// 追加

	public void addPoint(SIMPoint point) {
		pointList.add(point);
		// 標高のない点はXYだけ広げる
		boundingBox.expand(point.getCoordX(), point.getCoordY(), point.getCoordZ(), true);
	}

	public void addField(SIMField field) {
		fieldList.add(field);
		// Parcels and routes always widen the box, whatever their coordinates.
		boundingBox.expand(field.getPolyline3d(), true);
	}

	public void addRoute(SIMRoute route) {
		routeList.add(route);
		boundingBox.expand(route.getPolyline3d(), true);
	}

	/**
	 * 縦断を追加する。ワールド座標になっていないものは包囲箱に含めない
	 */
	public void addVertical(SIMVertical vertical) {
		verticalList.add(vertical);
		// A section added before conversion goes only into the list and reaches the box only
		// through resetBoundingBox.
		if (vertical.isCoordinateIsWorld()) {
			boundingBox.expand(vertical.getPolyline3d(), true);
		}
	}

	/**
	 * 横断を追加する。ワールド座標になっていないものは包囲箱に含めない
	 */
	public void addCross(SIMCross cross) {
		crossList.add(cross);
		if (cross.isCoordinateIsWorld()) {
			boundingBox.expand(cross.getPolyline3d(), true);
		}
	}

	/**
	 * 包囲箱を作り直す。縦断・横断をワールド座標に直した後に呼ぶ
	 */
	public void resetBoundingBox() {
		// Starting from an empty box means elements that moved during conversion leave no stale
		// extents behind.
		boundingBox = new Rect3d();
		for (SIMPoint point : pointList) {
			boundingBox.expand(point.getCoordX(), point.getCoordY(), point.getCoordZ(), true);
		}
		for (SIMField field : fieldList) {
			boundingBox.expand(field.getPolyline3d(), true);
		}
		for (SIMRoute route : routeList) {
			boundingBox.expand(route.getPolyline3d(), true);
		}
		for (SIMVertical vertical : verticalList) {
			if (vertical.isCoordinateIsWorld()) {
				boundingBox.expand(vertical.getPolyline3d(), true);
			}
		}
		for (SIMCross cross : crossList) {
			if (cross.isCoordinateIsWorld()) {
				boundingBox.expand(cross.getPolyline3d(), true);
			}
		}
	}

	//////////////////////////////////////////////////////////////// 座標点

	public ArrayList<SIMPoint> getPointList() {
		return pointList;
	}

	public int getPointCount() {
		return pointList.size();
	}

	/**
	 * 座標点の配列。ない場合はnull
	 */
	public SIMPoint[] getPointArray() {
		if (pointList.isEmpty()) {
			return null;
		}
		return pointList.toArray(new SIMPoint[pointList.size()]);
	}

	/**
	 * 座標点の配列。ない場合はnull
	 */
	public SIMPoint[] getSimPointArray() {
		// Same as getPointArray; both return null rather than an empty array.
		return getPointArray();
	}

	/**
	 * 点番号の座標点を返す。ない場合はnull
	 * @param pointNumber 点番号(1から)
	 */
	public SIMPoint getPoint(int pointNumber) {
		// 通常は点番号N が N-1 番目にある
		int index = pointNumber - 1;
		// The slot at index N-1 is trusted only when its stored number matches, so gaps fall
		// through to the scan. With numbers 1, 2, 5, asking for 5 tries index 4, which is out of
		// range, and the scan then finds it at index 2.
		if (0 <= index && index < pointList.size()) {
			SIMPoint point = pointList.get(index);
			if (point != null && point.getPointNumber() == pointNumber) {
				return point;
			}
		}
		// 番号が飛んでいる場合は探す
		for (SIMPoint point : pointList) {
			if (point.getPointNumber() == pointNumber) {
				return point;
			}
		}
		// A miss is logged and returns null, so setPointRefered then marks nothing.
		ErrorLog.println("SIMData::getPoint not found pointNumber=" + pointNumber);
		return null;
	}

	/**
	 * 画地・路線から参照された点として印を付ける
	 * @param pointNumber 点番号
	 */
	public void setPointRefered(int pointNumber) {
		SIMPoint point = getPoint(pointNumber);
		if (point != null) {
			point.setRefered();
		}
	}

	/**
	 * 画地・路線から参照されている点をリストに加える
	 * @param list 追加先
	 */
	public void getReferedPointList(ArrayList list) {
		// Only referenced points are appended, in list order, and whatever the list already held
		// is kept.
		for (SIMPoint point : pointList) {
			if (point.isRefered()) {
				list.add(point);
			}
		}
	}

	public boolean hasSimPoint() {
		return pointList.isEmpty() == false;
	}

	/**
	 * 座標点があるか
	 * @param only3d trueなら標高のある点だけを数える
	 */
	public boolean hasPoint(boolean only3d) {
		for (SIMPoint point : pointList) {
			// With only3d false the first point answers true, so the result is then just whether
			// the list is non-empty.
			if (only3d == false || point.is3D()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 画地・路線から参照されていない単独点があるか
	 * @param only3d trueなら標高のある点だけを数える
	 */
	public boolean hasStandalonePoint(boolean only3d) {
		for (SIMPoint point : pointList) {
			// Referenced points are skipped before the 3D test, so only unreferenced points can
			// make this true.
			if (point.isRefered()) {
				continue;
			}
			if (only3d == false || point.is3D()) {
				return true;
			}
		}
		return false;
	}

	//////////////////////////////////////////////////////////////// 画地

	public ArrayList<SIMField> getFieldList() {
		return fieldList;
	}

	/**
	 * 画地の配列。ない場合はnull
	 */
	public SIMField[] getFieldArray() {
		if (fieldList.isEmpty()) {
			return null;
		}
		return fieldList.toArray(new SIMField[fieldList.size()]);
	}

	/**
	 * 画地があるか
	 * @param only3d trueなら3次元の画地だけを数える
	 */
	public boolean hasField(boolean only3d) {
		for (SIMField field : fieldList) {
			if (only3d == false || field.is3D()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 地番を配置できる画地の数
	 */
	public int getCountCanPlacing() {
		int count = 0;
		for (SIMField field : fieldList) {
			if (field.canPlacing()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 地番を配置済みの画地があるか
	 */
	public boolean hasPlaced() {
		for (SIMField field : fieldList) {
			TextPlacing textPlacing = field.getTextPlacing();
			// A placement that exists but is not done does not count.
			if (textPlacing != null && textPlacing.isDone()) {
				return true;
			}
		}
		return false;
	}

	//////////////////////////////////////////////////////////////// 路線・縦断・横断

	public ArrayList<SIMRoute> getRouteList() {
		return routeList;
	}

	/**
	 * 路線があるか
	 * @param only3d trueなら3次元の路線だけを数える
	 */
	public boolean hasRoute(boolean only3d) {
		for (SIMRoute route : routeList) {
			if (only3d == false || route.is3D()) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<SIMVertical> getVerticalList() {
		return verticalList;
	}

	public boolean hasVertical() {
		return verticalList.isEmpty() == false;
	}

	/**
	 * 縦断の配列。ない場合はnull
	 */
	public SIMVertical[] getSimVertical() {
		if (verticalList.isEmpty()) {
			return null;
		}
		return verticalList.toArray(new SIMVertical[verticalList.size()]);
	}

	public ArrayList<SIMCross> getCrossList() {
		return crossList;
	}

	public boolean hasCross() {
		return crossList.isEmpty() == false;
	}

	/**
	 * 横断の配列。ない場合はnull
	 */
	public SIMCross[] getSimCrossArray() {
		if (crossList.isEmpty()) {
			return null;
		}
		return crossList.toArray(new SIMCross[crossList.size()]);
	}

	//////////////////////////////////////////////////////////////// 処理へ送る

	/**
	 * 標高のある座標点を送る
	 */
	public void send3DPointToProcessor(PointProcessable processor) {
		for (SIMPoint point : pointList) {
			if (point.is3D() == false) {
				continue;
			}
			// Each point goes out as a new Point3d together with its SIMPoint as the source, so
			// results can be traced back to the point.
			processor.addPoint(new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ()), point);
		}
	}

	/**
	 * すべての画地を送る
	 */
	public void sendFieldToProcessor(PolylineProcessable processor) {
		for (SIMField field : fieldList) {
			processor.addPolyline(field.getPolyline3d(), field);
		}
	}

	/**
	 * 2次元(標高のない)画地を送る
	 */
	public void send2DFieldToProcessor(PolylineProcessable processor) {
		for (SIMField field : fieldList) {
			if (field.is3D() == false) {
				processor.addPolyline(field.getPolyline3d(), field);
			}
		}
	}

	/**
	 * 3次元の画地を送る
	 */
	public void send3DFieldToProcessor(PolylineProcessable processor) {
		for (SIMField field : fieldList) {
			if (field.is3D()) {
				processor.addPolyline(field.getPolyline3d(), field);
			}
		}
	}

	/**
	 * 3次元の路線を送る
	 */
	public void send3DRouteToProcessor(PolylineProcessable processor) {
		for (SIMRoute route : routeList) {
			if (route.is3D()) {
				processor.addPolyline(route.getPolyline3d(), route);
			}
		}
	}

	/**
	 * ワールド座標に直した縦断を送る
	 */
	public void sendVerticalToProcessor(PolylineProcessable processor) {
		for (SIMVertical vertical : verticalList) {
			if (vertical.isCoordinateIsWorld()) {
				processor.addPolyline(vertical.getPolyline3d(), vertical);
			}
		}
	}

	/**
	 * ワールド座標に直した横断を送る
	 */
	public void sendCrossToProcessor(PolylineProcessable processor) {
		for (SIMCross cross : crossList) {
			if (cross.isCoordinateIsWorld()) {
				processor.addPolyline(cross.getPolyline3d(), cross);
			}
		}
	}

	/**
	 * TIN作成のために、ワールド座標に直した横断を送る
	 */
	public void sendCrossForTin(PolylineProcessable processor) {
		// Only delegates, so TIN input gets exactly the world-coordinate cross sections that
		// sendCrossToProcessor sends.
		sendCrossToProcessor(processor);
	}

	/**
	 * 要素の数を報告する
	 */
	public void report(Reportable reportable) {
		// Points and parcels are always reported, even at zero; the other counts appear only when
		// non-empty.
		reportable.report(Reportable.REPORT, "座標の数=" + pointList.size());
		reportable.report(Reportable.REPORT, "画地の数=" + fieldList.size());
		if (routeList.size() > 0) {
			reportable.report(Reportable.REPORT, "路線の数=" + routeList.size());
		}
		if (verticalList.size() > 0) {
			reportable.report(Reportable.REPORT, "縦断の数=" + verticalList.size());
		}
		if (crossList.size() > 0) {
			reportable.report(Reportable.REPORT, "横断の数=" + crossList.size());
		}
	}

	/**
	 * 2次元の描画。画地、路線、ワールド座標の縦断・横断と座標点を描く。縮小表示では点を小さくする
	 */
	public void draw2D(Rect2d r, boolean isSmallView, double[][] matrix, Graphics2D g2) {
		// Parcels are drawn first and points last, so points are painted on top of the lines.
		for (SIMField field : fieldList) {
			field.draw2D(r, false, 0, matrix, g2);
		}
		for (SIMRoute route : routeList) {
			drawPolyline(r, route.getPolyline3d(), matrix, g2);
		}
		for (SIMVertical vertical : verticalList) {
			if (vertical.isCoordinateIsWorld()) {
				drawPolyline(r, vertical.getPolyline3d(), matrix, g2);
			}
		}
		for (SIMCross cross : crossList) {
			if (cross.isCoordinateIsWorld()) {
				drawPolyline(r, cross.getPolyline3d(), matrix, g2);
			}
		}
		// A small view passes size 1, otherwise 0; SIMPoint.draw2D decides what the size means.
		int size = isSmallView ? 1 : 0;
		for (SIMPoint point : pointList) {
			point.draw2D(r, size, matrix, g2);
		}
	}

	private static void drawPolyline(Rect2d r, Polyline3d polyline3d, double[][] matrix, Graphics2D g2) {
		int n = polyline3d.size();
		// A null r draws every polyline; otherwise polylines that do not meet r are skipped.
		if (r != null && r.isIntersectPolyline(n, polyline3d.getX(), polyline3d.getY(), false) == false) {
			return;
		}
		DrawUtil.drawPolyline(n, polyline3d.getX(), polyline3d.getY(), matrix, g2);
	}

	//////////////////////////////////////////////////////////////// ピック

	/**
	 * 範囲内で指定点に最も近い点を探す
	 * @param pick 指定点
	 * @param minX 範囲
	 * @param minY 範囲
	 * @param minZ 範囲
	 * @param maxX 範囲
	 * @param maxY 範囲
	 * @param maxZ 範囲
	 * @param radius ピック半径(線分上の点を探す場合の許容距離)
	 * @param doLine 画地、路線、縦横断の線を対象とする
	 * @param doPoint 単独点を対象とする
	 * @param doRect 配置した地番の位置を対象とする
	 * @param do3D 3次元距離で比べる(falseの場合平面距離)
	 * @param vertexOnly 線は頂点だけを対象とする(falseの場合線分上の最近点も)
	 * @return 見つからない場合null
	 */
	public SIMInfo searchNearestPoint(Point3d pick, double minX, double minY, double minZ, double maxX, double maxY,
			double maxZ, double radius, boolean doLine, boolean doPoint, boolean doRect, boolean do3D,
			boolean vertexOnly) {
		Rect3d range = new Rect3d(minX, minY, minZ, maxX, maxY, maxZ);
		// One-element arrays act as mutable holders, so updateNearest can carry the best squared
		// distance and its result across calls.
		SIMInfo[] result = new SIMInfo[1];
		double[] best = { Double.POSITIVE_INFINITY };
		// Candidates are tried as points, then lines, then lot-number positions. updateNearest
		// replaces only on a strictly smaller distance, so the earliest candidate wins a tie.
		// Every point in the list is a candidate here, referenced or not.
		if (doPoint) {
			for (SIMPoint point : pointList) {
				updateNearest(pick, point.getCoordX(), point.getCoordY(), point.getCoordZ(), point, range, do3D, best, result);
			}
		}
		if (doLine) {
			// The line set is parcels, routes and only the world-coordinate sections, the same set
			// that draw2D shows.
			ArrayList<Object> lines = new ArrayList<Object>(fieldList);
			lines.addAll(routeList);
			for (SIMVertical vertical : verticalList) {
				if (vertical.isCoordinateIsWorld()) lines.add(vertical);
			}
			for (SIMCross cross : crossList) {
				if (cross.isCoordinateIsWorld()) lines.add(cross);
			}
			for (Object line : lines) {
				Polyline3d polyline3d = ((SIMPolyline) line).getPolyline3d();
				double[] x = polyline3d.getX();
				double[] y = polyline3d.getY();
				double[] z = polyline3d.getZ();
				for (int i = 0; i < polyline3d.size(); i++) {
					// Vertices are checked only against the range; radius limits only the
					// projected points below.
					updateNearest(pick, x[i], y[i], z[i], line, range, do3D, best, result);
					if (vertexOnly || i == 0) continue;
					// 線分上の最近点
					double dx = x[i] - x[i - 1];
					double dy = y[i] - y[i - 1];
					double len2 = dx * dx + dy * dy;
					// Zero-length segments are skipped, which avoids dividing by zero.
					if (len2 <= 0) continue;
					// t is the XY projection of the pick onto the segment. For a segment from
					// (0,0) to (10,0) and a pick at (4,3), t = 40 / 100 = 0.4, giving the foot
					// (4,0) at distance 3.
					double t = ((pick.x - x[i - 1]) * dx + (pick.y - y[i - 1]) * dy) / len2;
					// Only interior feet count; t at or past either end would repeat a vertex
					// already checked or fall outside the segment.
					if (t <= 0 || t >= 1) continue;
					double px = x[i - 1] + t * dx;
					double py = y[i - 1] + t * dy;
					if (Math.hypot(px - pick.x, py - pick.y) > radius) continue;
					// Z is interpolated with the same t, so a 3D comparison uses the height on the
					// segment.
					updateNearest(pick, px, py, z[i - 1] + t * (z[i] - z[i - 1]), line, range, do3D, best, result);
				}
			}
		}
		if (doRect) {
			for (SIMField field : fieldList) {
				TextPlacing textPlacing = field.getTextPlacing();
				// Parcels without a placement are skipped, but placements that are not yet done
				// still count here, unlike in hasPlaced.
				if (textPlacing == null) continue;
				updateNearest(pick, textPlacing.getResultX(), textPlacing.getResultY(), textPlacing.getResultZ(), field,
						range, do3D, best, result);
			}
		}
		return result[0];
	}

	private static void updateNearest(Point3d pick, double x, double y, double z, Object source, Rect3d range,
			boolean do3D, double[] best, SIMInfo[] result) {
		// Candidates outside the XY range are rejected, and Z is tested only for 3D comparisons.
		if (x < range.minX || x > range.maxX || y < range.minY || y > range.maxY) return;
		if (do3D && (z < range.minZ || z > range.maxZ)) return;
		double dx = x - pick.x;
		double dy = y - pick.y;
		double dz = do3D ? z - pick.z : 0;
		// Squared distances keep the same order as real distances without taking a square root.
		double d2 = dx * dx + dy * dy + dz * dz;
		if (d2 < best[0]) {
			best[0] = d2;
			result[0] = new SIMInfo(x, y, z, source);
		}
	}

	//////////////////////////////////////////////////////////////// DXF

	/**
	 * 画地、配置した地番、単独点をDXFデータに加える。レイヤ名がnullの項目は出力しない
	 */
	public void sendToDxfData(DXFPlaceInfo dxfPlaceInfo, DXFData dxfData) {
		for (SIMField field : fieldList) {
			// Each output is guarded by its own layer name, so any mix of outline, text frame and
			// labels can be exported.
			if (dxfPlaceInfo.layerFieldPolyline != null) {
				dxfData.addPolyline(field.getPolyline3d(), dxfPlaceInfo.layerFieldPolyline);
			}
			Polyline3d textline = field.getTextline();
			if (dxfPlaceInfo.layerFieldRect != null && textline != null) {
				dxfData.addPolyline(textline, dxfPlaceInfo.layerFieldRect);
			}
			if (dxfPlaceInfo.layerFieldText == null) {
				continue;
			}
			TextPlacing textPlacing = field.getTextPlacing();
			// Parcels whose lot number was never placed get no text, and therefore no area text
			// either.
			if (textPlacing == null || textPlacing.isDone() == false) {
				continue;
			}
			String placeName = field.getPlaceName();
			double textX = textPlacing.getResultX();
			double textY = textPlacing.getResultY();
			double textZ = textPlacing.getResultZ();
			dxfData.addText(new DXFText(placeName, null, textX, textY, textZ, dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256),
					dxfPlaceInfo.layerFieldText, null);
			// 面積は地番の下に中央をそろえて置く
			if (dxfPlaceInfo.layerFieldArea != null) {
				String str = Fmt.fmt(textPlacing.getLoopArea(), 4);
				// Centers the area under the lot number by shifting half the difference in
				// character counts. A 3-character name and an 8-character area string with width 1
				// shift the area left by 2.5.
				textX += (placeName.length() - str.length()) * dxfPlaceInfo.realWidth / 2.0;
				// Moves down one text height plus a gap of 10% of it, so with height 2 the area
				// sits 2.2 lower.
				textY -= dxfPlaceInfo.realHeight * (1.0 + TEXT_HEIGHT_RATIO);
				dxfData.addText(new DXFText(str, null, textX, textY, textZ, dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256),
						dxfPlaceInfo.layerFieldArea, null);
			}
		}

		// Without a circle layer no point output happens at all, even if a text layer is set.
		if (dxfPlaceInfo.layerSurveyCircle == null) {
			return;
		}
		// 単独点は円と点名称
		for (SIMPoint point : pointList) {
			// Only points not referenced by parcels or routes are exported as standalone survey
			// points.
			if (point.isRefered()) {
				continue;
			}
			dxfData.addCircle(point.getCoordX(), point.getCoordY(), point.getCoordZ(), dxfPlaceInfo.realSurveyRadius, dxfPlaceInfo.layerSurveyCircle, 256, null);
			String pointName = point.getPointName();
			if (dxfPlaceInfo.layerSurveyText != null && pointName != null && pointName.length() > 0) {
				// The name is centered on the point and sits above the top of the circle by 10% of
				// the text height.
				double textX = point.getCoordX() - dxfPlaceInfo.realWidth * pointName.length() / 2.0;
				double textY = point.getCoordY() + dxfPlaceInfo.realSurveyRadius + dxfPlaceInfo.realHeight * TEXT_HEIGHT_RATIO;
				dxfData.addText(new DXFText(pointName, null, textX, textY, point.getCoordZ(), dxfPlaceInfo.realWidth, dxfPlaceInfo.realHeight, 0.0, false, 256),
						dxfPlaceInfo.layerSurveyText, null);
			}
		}
	}
}
