/*
 * Static helpers that turn parsed DXF data into geometry used elsewhere: Polyline3d lists gathered
 * from layer polylines and lines, raw DXFPolyline arrays looked up by layer name, a merged TIN,
 * outside polygons, a polygon checker and a segment tile built from polylines, plus small builders
 * that wrap polylines in a new DXFData. Each collector walks data sets, layers or entities in
 * order and appends results to an ArrayList. Most of them return null rather than an empty array
 * when nothing is collected, so callers must null-check the result. The closed-polyline helpers
 * can report each accepted polyline to a CheckInfo listener with a running 1-based index.
 */
package ixdefen.file.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * DXF汎用ライブラリ
 *
 */
public class DXFDataUtil {

	/**
	 * ポリラインと直線を取得
	 * @param dxfDatas
	 * @return
	 */
	public static Polyline3d[] getPolylineAndLine(DXFData[] dxfDatas) {
		// A null or empty input array yields null, not an empty array.
		if (dxfDatas == null || dxfDatas.length == 0) {
			return null;
		}

		ArrayList<Polyline3d> polyList = new ArrayList<Polyline3d>();

		// Results are concatenated in input order. A data set that contributes nothing returns
		// null and is skipped instead of ending the merge.
		for (int i = 0; i < dxfDatas.length; i++) {
			Polyline3d[] polyArray = getPolylineAndLine(dxfDatas[i]);
			if (polyArray != null) {
				for (int j = 0; j < polyArray.length; j++) {
					polyList.add(polyArray[j]);
				}
			}
		}

		if (polyList.isEmpty()) {
			return null;
		}
		return Polyline3dUtil.systemArraycopy(polyList);
	}

	/**
	 * ポリラインと直線を取得
	 * @param dxfData
	 * @return
	 */
	public static Polyline3d[] getPolylineAndLine(DXFData dxfData) {
		// For each layer, its polylines are appended before its lines, so the output is grouped
		// layer by layer with polylines first.
		DXFLayer[] layers = dxfData.getDxfLayer();
		if (layers == null) {
			return null;
		}

		ArrayList<Polyline3d> polyList = new ArrayList<Polyline3d>();

		for (int i = 0; i < layers.length; i++) {
			//ポリラインと直線を取得
			DXFPolyline[] polyArray = layers[i].getPolylineArray();
			DXFLine[] lineArray = layers[i].getLineArray();
			// A layer with neither kind of entity is skipped. A single null array is tolerated by
			// the separate null checks below.
			if (polyArray == null && lineArray == null) {
				continue;
			}
			if (polyArray != null) {
				for (int j = 0; j < polyArray.length; j++) {
					polyList.add(polyArray[j].createPolyline3d());
				}
			}
			if (lineArray != null) {
				for (int j = 0; j < lineArray.length; j++) {
					polyList.add(lineArray[j].createPolyline3d());
				}
			}
		}

		// Returns null instead of an empty array when no layer contributed anything.
		if (polyList.isEmpty()) {
			return null;
		}
		return polyList.toArray(new Polyline3d[polyList.size()]);
	}

	/**
	 * レイヤ名の登録されたポリラインと直線を取得
	 * @param dxfData
	 * @param layerNames
	 * @param includePolyline
	 * @param includeLine
	 * @return
	 */
	public static Polyline3d[] getPolylineAndLine(DXFData dxfData, String[] layerNames, boolean includePolyline, boolean includeLine) {
		// Layer lookup ignores case, and names that match no layer are skipped silently. A name
		// listed twice finds the same layer twice, so that layer's entities are added twice.
		if (layerNames == null) {
			return null;
		}
		ArrayList<Polyline3d> polyList = new ArrayList<Polyline3d>();

		for (int i = 0; i < layerNames.length; i++) {
			DXFLayer dxfLayer = dxfData.getDxfLayerIgnoreCase(layerNames[i]);
			if (dxfLayer == null) {
				continue;
			}

			DXFPolyline[] polyArray = dxfLayer.getPolylineArray();
			DXFLine[] lineArray = dxfLayer.getLineArray();
			if (polyArray == null && lineArray == null) {
				continue;
			}

			// The include flags filter by entity kind. For example, includePolyline=true with
			// includeLine=false collects only polylines, and both false always ends in null.
			if (includePolyline && polyArray != null) {
				for (int j = 0; j < polyArray.length; j++) {
					polyList.add(polyArray[j].createPolyline3d());
				}
			}
			if (includeLine && lineArray != null) {
				for (int j = 0; j < lineArray.length; j++) {
					polyList.add(lineArray[j].createPolyline3d());
				}
			}
		}

		if (polyList.isEmpty()) {
			return null;
		}
		return polyList.toArray(new Polyline3d[polyList.size()]);
	}

	/**
	 * レイヤ名の登録されたポリラインと直線を取得
	 * @param dxfData
	 * @param layerNames
	 * @param includePolyline
	 * @param includeLine
	 * @param matchFlag
	 * @return
	 */
	public static Polyline3d[] getPolylineAndLine(DXFData dxfData,
			String[] layerNames, boolean includePolyline, boolean includeLine, boolean matchFlag) {
		// layerNames is checked before the layers are read, so a null name list returns null even
		// when the data has layers.
		if (layerNames == null) {
			return null;
		}
		ArrayList<Polyline3d> polyList = new ArrayList<Polyline3d>();

		DXFLayer[] dxfLayers = dxfData.getDxfLayer();
		if (dxfLayers == null) {
			return null;
		}

		// Unlike the overload above, this walks the data's own layers and compares names with
		// compareTo. Matching is therefore case-sensitive, and each layer is used at most once
		// even if its name is listed twice.
		for (int i = 0; i < dxfLayers.length; i++) {
			boolean b = false;
			for (int j = 0; j < layerNames.length; j++) {
				if (dxfLayers[i].getLayerName().compareTo(layerNames[j]) == 0) {
					b = true;
					break;
				}
			}
			// matchFlag picks the set. True keeps layers whose name appears in layerNames, and
			// false keeps every other layer. For example, with names {"A"} and layers A and B,
			// true gives A and false gives B.
			boolean flag = false;
			if (matchFlag) {
				// 該当するレイヤのポリラインを使う
				if (b) {
					flag = true;
				}
			} else {
				// 該当しないレイヤのポリラインを使う
				if (!b) {
					flag = true;
				}
			}
			if (flag) {
				DXFPolyline[] polyArray = dxfLayers[i].getPolylineArray();
				DXFLine[] lineArray = dxfLayers[i].getLineArray();
				if (polyArray == null && lineArray == null) {
					continue;
				}
				if (includePolyline && polyArray != null) {
					for (int j = 0; j < polyArray.length; j++) {
						polyList.add(polyArray[j].createPolyline3d());
					}
				}
				if (includeLine && lineArray != null) {
					for (int j = 0; j < lineArray.length; j++) {
						polyList.add(lineArray[j].createPolyline3d());
					}
				}
			}
		}

		if (polyList.isEmpty()) {
			return null;
		}
		return polyList.toArray(new Polyline3d[polyList.size()]);
	}

	/**
	 * ポリラインと直線を取得
	 * @param dxfData
	 * @param layerName
	 * @return
	 */
	public static Polyline3d[] getPolylineAndLine(DXFData dxfData, String layerName) {
		// Single-layer variant using a case-insensitive lookup, with all polylines first and then
		// all lines.
		DXFLayer dxfLayer = dxfData.getDxfLayerIgnoreCase(layerName);
		if (dxfLayer == null) {
			return null;
		}

		//ポリラインと直線を取得
		DXFPolyline[] polyArray = dxfLayer.getPolylineArray();
		DXFLine[] lineArray = dxfLayer.getLineArray();
		if (polyArray == null && lineArray == null) {
			return null;
		}

		// No emptiness check follows this list. A layer whose arrays exist but hold no entries
		// yields a zero-length array rather than null.
		ArrayList<Polyline3d> polyList = new ArrayList<Polyline3d>();

		if (polyArray != null) {
			for (int i = 0; i < polyArray.length; i++) {
				polyList.add(polyArray[i].createPolyline3d());
			}
		}
		if (lineArray != null) {
			for (int i = 0; i < lineArray.length; i++) {
				polyList.add(lineArray[i].createPolyline3d());
			}
		}
		return polyList.toArray(new Polyline3d[polyList.size()]);
	}

	/**
	 * TriPointTileの生成
	 * @param dxfData
	 * @param sourceInfo
	 * @param registListener
	 * @return
	 */
	public static TriPointTile createTriPointTile(DXFData dxfData, String sourceInfo, CheckInfo registListener) {
		// source is a suffix for the listener message; for example, sourceInfo "A" becomes " (A)".
		// A null or empty sourceInfo adds no suffix.
		String source = "";
		if (sourceInfo != null && sourceInfo.length() != 0) {
			source = " (" + sourceInfo + ")";
		}

		if (dxfData == null) {
			return null;
		}
		DXFPolyline[] polylines = dxfData.getPolylineArray();
		if (polylines == null) {
			return null;
		}

		ArrayList<TriPointTile> list = new ArrayList<TriPointTile>(polylines.length);
		int index = 0;
		// Only closed polylines are triangulated; open ones are ignored.
		for (int i = 0; i < polylines.length; i++) {
			if (polylines[i].isClosed()) {
				Polyline3d polyline = polylines[i].createPolyline3d();
				// 標高が設定されていない場合は0.0とする
				if (polyline.isUndefElevation()) {
					polyline.setZ(0.0);
				}
				//向きチェック
				double area = polyline.getArea2D();
				if (area != 0.0) {
					if (area < 0.0) {
						polyline.reverse();
					}
					//TIN作成
					TriPointTile tin = TINUtil.createLoopTIN(polyline.size(),
							polyline.getX(), polyline.getY(), polyline.getZ(),
							null, 0.001);
					// index counts only loops whose TIN was built, and only when a listener
					// exists, so reported indices run 1, 2, 3 over successful loops.
					if (tin != null) {
						list.add(tin);
						if (registListener != null) {
							index++;
							Point3d p = polyline.getFirstPoint();
							//登録
							registListener.addInfo(index, dxfData.getFileName()
									+ "の閉じたポリライン" + source + " 頂点数=" + polyline.size(),
									polyline, p, polyline);
						}
					}
				}
			}
		}

		if (list.isEmpty()) {
			return null;
		}
		// The per-loop TINs are combined into one TriPointTile.
		return TriPointTile.createMerged(list);
	}

	/**
	 * dxfPolylineの一覧を取得（配列）
	 * @param dxfDatas
	 * @param layerName
	 * @return
	 */
	public static DXFPolyline[] getDxfPolylineArray(DXFData[] dxfDatas, String layerName) {
		// Invalid arguments are logged through ErrorLog, unlike the empty-result case below, which
		// goes to Chk.
		if (dxfDatas == null || dxfDatas.length == 0) {
			ErrorLog.println("DXFDataUtil::getDxfPolylineArray null dxfData");
			return null;
		}

		if (layerName == null || layerName.length() == 0) {
			ErrorLog.println("DXFDataUtil::getDxfPolylineArray null layerName");
			return null;
		}

		// 10000 only presizes the list; the ArrayList grows past it as needed.
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>(10000);
		for (int i = 0; i < dxfDatas.length; i++) {
			// The exact-name getDxfLayer lookup is used here, not the ignore-case lookup used by
			// getPolylineAndLine. Data sets lacking the layer are skipped.
			DXFLayer dxfLayer = dxfDatas[i].getDxfLayer(layerName);
			if (dxfLayer != null) {
				//"DXF-ポリライン"のみの情報となる
				dxfLayer.getPolyline(list);
			}
		}

		if (list.isEmpty()) {
			// No match in any data set is reported and returns null.
			Chk.wrt("DXFDataUtil::getDxfPolylineArray no match polyline for layerName=" + layerName + "]");
			return null;
		}
		// The untyped toArray followed by System.arraycopy copies the references into a typed
		// DXFPolyline array.
		Object[] array = list.toArray();
		DXFPolyline[] polylines = new DXFPolyline[array.length];
		System.arraycopy(array, 0, polylines, 0, array.length);
		return polylines;
	}

	/**
	 * dxfPolylineの一覧を取得（配列）
	 * @param dxfDatas
	 * @param layerNames
	 * @return
	 */
	public static DXFPolyline[] getDxfPolylineArray(DXFData[] dxfDatas, String[] layerNames) {
		if (dxfDatas == null || dxfDatas.length == 0) {
			ErrorLog.println("DXFDataUtil::getDxfPolylineArray null dxfData");
			return null;
		}

		if (layerNames == null || layerNames.length == 0) {
			ErrorLog.println("DXFDataUtil::getDxfPolylineArray null layerName");
			return null;
		}

		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>(10000);
		for (int i = 0; i < dxfDatas.length; i++) {
			// Every name is tried against every data set, so results are grouped by data set first
			// and then by the order of names.
			for (int j = 0; j < layerNames.length; j++) {
				DXFLayer dxfLayer = dxfDatas[i].getDxfLayer(layerNames[j]);
				if (dxfLayer != null) {
					//"DXF-ポリライン"のみの情報となる
					dxfLayer.getPolyline(list);
				}
			}
		}

		if (list.isEmpty()) {
			Chk.wrt("DXFDataUtil::getDxfPolylineArray no match polyline");
			return null;
		}
		Object[] array = list.toArray();
		DXFPolyline[] polylines = new DXFPolyline[array.length];
		System.arraycopy(array, 0, polylines, 0, array.length);
		return polylines;
	}

	/**
	 * PolygonOutside生成
	 * @param dxfData
	 * @param registListener
	 * @return
	 */
	public static PolygonOutside[] createPolygonOutside(DXFData dxfData, CheckInfo registListener) {
		// Open polylines are dropped. Only closed ones are converted to Polyline3d and handed to
		// PolygonCheckerUtil.
		if (dxfData == null) {
			return null;
		}
		DXFPolyline[] polylines = dxfData.getPolylineArray();
		if (polylines == null) {
			return null;
		}

		ArrayList<Polyline3d> polyList = new ArrayList<Polyline3d>(polylines.length);
		for (int i = 0; i < polylines.length; i++) {
			if (polylines[i].isClosed()) {
				polyList.add(polylines[i].createPolyline3d());
			}
		}
		if (polyList.isEmpty()) {
			return null;
		}

		return PolygonCheckerUtil.createPolylgonOutside(polyList);
	}

	/**
	 * PolygonChecker生成
	 * @param dxfData
	 * @param monitor
	 * @return
	 */
	public static PolygonChecker createPolygonChecker(DXFData dxfData, MonitorMulti monitor) {
		// Uses the same closed-polyline filtering as createPolygonOutside, but the result is a
		// PolygonChecker built with the given monitor.
		if (dxfData == null) {
			return null;
		}
		DXFPolyline[] polylines = dxfData.getPolylineArray();
		if (polylines == null) {
			return null;
		}

		ArrayList<Polyline3d> polyList = new ArrayList<Polyline3d>(polylines.length);
		for (int i = 0; i < polylines.length; i++) {
			if (polylines[i].isClosed()) {
				polyList.add(polylines[i].createPolyline3d());
			}
		}
		if (polyList.isEmpty()) {
			return null;
		}

		return PolygonCheckerUtil.createPolygonChecker(polyList, false, true, monitor);
	}

	/**
	 * 文字スタイルの追加コピー
	 * @param src
	 * @param dst
	 */
	public static void copyStyle(DXFData src, DXFData dst) {
		// Only styles whose name dst lacks are added; existing dst styles are left unchanged.
		// Running it twice with the same pair adds nothing the second time.
		DXFStyle[] styles = src.getDxfStyleArray();
		if (styles == null) {
			return;
		}

		for (int i = 0; i < styles.length; i++) {
			String  styleName = styles[i].getStyleName();
			DXFStyle dxfStyle = dst.searchDxfStyle(styleName);
			if (dxfStyle == null) {
				dst.addStyle(
						styleName,
						styles[i].getFontName1(),
						styles[i].getFontName2(),
						styles[i].isVerticalFlag()
				);
			}
		}
	}

	/**
	 * DXFDataの作成（ポリライン一本）
	 * @param layerName
	 * @param polyline
	 * @return
	 */
	public static DXFData createDxfData(String layerName, Polyline3d polyline) {
		// The bounding box is taken from the single polyline before the DXFData is built.
		Rect3d bb = new Rect3d();
		bb.expand(polyline);
		//ワークファイルのセット
		File workFile = new File("C:\\temp.dxf");
		DXFData dxfData = new DXFData(bb, workFile.getName(), workFile.getAbsolutePath());
		dxfData.addPolyline(polyline, layerName);

		return dxfData;
	}

	/**
	 * DXFDataの作成（ポリライン複数）
	 * @param file
	 * @param polyline
	 * @return
	 */
	public static DXFData createDxfData(File file, Polyline3s[] polyline) {
		// The bounding box covers every polyline in the array.
		Rect3d bb = new Rect3d();
		bb.expand(polyline);
		DXFData dxfData = new DXFData(bb, file.getName(), file.getAbsolutePath());
		for (int i = 0; i < polyline.length; i++) {
			// The layer defaults to "0". A non-empty String source becomes the layer name; any
			// other source type, or an empty string, keeps "0".
			String  g = "0";//無名の場合
			Object own = polyline[i].getSource();
			if (own != null) {
				if (own instanceof String) {
					String layer = (String)own;//レイヤ名
					if (layer.length() > 0) {
						g = layer;
					}
				}
			}
			dxfData.addPolyline(polyline[i], g);
		}

		return dxfData;
	}

	/**
	 * polylineの一覧を取得（閉じたポリライン）
	 * @param dxfData
	 * @param registListener
	 * @return
	 */
	public static DXFPolyline[] getPolylineClosed(DXFData dxfData, CheckInfo registListener) {
		if (dxfData == null) {
			return null;
		}
		DXFPolyline[] polylines = dxfData.getPolylineArray();
		if (polylines == null) {
			return null;
		}

		// Keeps the original DXFPolyline objects. A Polyline3d is built only when a listener
		// exists, to supply its first point and geometry.
		ArrayList<DXFPolyline> list = new ArrayList<DXFPolyline>(polylines.length);
		int index = 0;
		for (int i = 0; i < polylines.length; i++) {
			if (polylines[i].isClosed()) {
				list.add(polylines[i]);

				if (registListener != null) {
					Polyline3d geom = polylines[i].createPolyline3d();
					Point3d p = geom.getFirstPoint();
					//登録
					index++;
					registListener.addInfo(index, dxfData.getFileName() + " 閉じたポリライン"
							+ " レイヤ=「" + polylines[i].getLayerName() + "」"
							+ " 頂点数=" + Fmt.insertComma(polylines[i].getCount()),
							polylines[i], p, geom);
				}
			}
		}

		if (list.isEmpty()) {
			return null;
		}
		return DXFPolylineUtil.systemArraycopy(list);
	}

	/**
	 * CheckSegmentTileの生成
	 * @param dxfData
	 * @param closedOnly
	 * @return
	 */
	public static CheckSegmentTile createCheckSegmentTile(DXFData dxfData, boolean closedOnly) {
		if (dxfData == null) {
			return null;
		}
		DXFPolyline[] polylines = dxfData.getPolylineArray();
		if (polylines == null) {
			return null;
		}

		// The tile is sized by the data's total vertex count and bounded by its 2D footprint, with
		// z dropped from the bounding box.
		int capacity = dxfData.getVertexCount();
		Rect3d rect3d = dxfData.getBoundingBox();
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		CheckSegmentTile checkTile = new CheckSegmentTile(rect2d, capacity);
		int count = 0;
		for (int i = 0; i < polylines.length; i++) {
			if (closedOnly) {
				if (polylines[i].isClosed() == false) {
					continue;
				}
			}

			int  vertex = polylines[i].getCount();
			// Fewer than 2 vertices give no segment.
			if (vertex < 2) {
				continue;
			}

			double[] x = polylines[i].getX();
			double[] y = polylines[i].getY();
			double[] z = polylines[i].getZ();

			// Consecutive vertex pairs become segments, so n vertices give n-1 segments. For
			// example, 4 vertices give 0-1, 1-2 and 2-3. This loop adds no segment from the last
			// vertex back to the first.
			for (int beg = 0, end = 1;  end < vertex;  beg++, end++) {
				checkTile.addSegment(x[beg], y[beg], z[beg], x[end], y[end], z[end], polylines[i]);
				count++;
			}
		}
		// Returns null when no segment was added, for example when closedOnly is set and every
		// polyline is open.
		if (count > 0) {
			return checkTile;
		} else {
			return null;
		}
	}
}
