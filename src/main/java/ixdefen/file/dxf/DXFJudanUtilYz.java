/*
 * Builds the profile display polylines for a survey layer by joining its DXF lines into connected
 * paths; the second method also joins its polylines. Each entity's DXF Y and Z become the x and y
 * of a proxy Polyline3d. All proxies are added as links to a NetWork sized from their common
 * Rect2d, and the NetPath objects it returns are turned back into polylines. The results are then
 * moved into the Y-Z plane with x set to 0.0, and any that run toward decreasing Y are reversed.
 */
package ixdefen.file.dxf;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 縦横断測量セットを表示するためのデータ生成
 */
public class DXFJudanUtilYz {
	
	/**
	 * ライン、ポリラインを結合してポリラインを構築する。
	 * 縦横断測量セットAutoCADDXF用
	 * @param dxfLayer 対象とするレイヤ
	 * @param messageOwner メッセージの宛先
	 * @return ポリライン
	 */
	public static Polyline3d[] createPolyline3dFromLineOnly(DXFLayer dxfLayer, Reportable messageOwner){
		// Only the Y and Z of each endpoint are used further down; DXF X never enters the result.
		DXFLine[] lineArray = dxfLayer.getLineArray();
		if (lineArray==null || lineArray.length==0) {
			messageOwner.report(Reportable.WARNING,
			        dxfLayer.getDxfData().getFileName()+"のレイヤ「"+dxfLayer.getLayerName()+"」にはラインがありません");
			// A null or empty line list is warned about and yields null, so callers must handle a
			// null result.
			return null;
		}

		Polyline3d[] lineProxyArray = new Polyline3d[lineArray.length];
		for (int i=0; i<lineArray.length; i++) {
			// Each proxy holds DXF Y as x, DXF Z as y and 0.0 as z, so the network works in the
			// Y-Z plane.
			lineProxyArray[i] = new Polyline3d(2);
			lineProxyArray[i].add(lineArray[i].getInitY(), lineArray[i].getInitZ(), 0.0);
			lineProxyArray[i].add(lineArray[i].getTermY(), lineArray[i].getTermZ(), 0.0);
		}

		Rect2d rect2d = new Rect2d();
		rect2d.expand(lineProxyArray);
		// The capacity is two points per line; for example, 5 lines give 10.
		NetWork net = new NetWork(rect2d, lineProxyArray.length*2);
		for (int i=0; i<lineProxyArray.length; i++) {
			net.addLink(lineProxyArray[i].size(), lineProxyArray[i].getX(), lineProxyArray[i].getY(),
					lineProxyArray[i].getZ(), lineProxyArray[i]);
		}

		// A null path array is only logged, not reported to messageOwner, and also yields null.
		NetPath[] netPath = net.getNetPath();
		if (netPath==null) {
			ErrorLog.println("DXFJudanUtilYz::createPolyline3dFromLineOnly null netPath");
			return null;
		}

		Polyline3d[] polyline3d = new Polyline3d[netPath.length];
		for (int i=0; i<netPath.length; i++) {
			polyline3d[i] = netPath[i].createPolyline3d();
		}
		
		// 縦断デッキ画面と座標軸を合わせるため、YZとする
		Polyline3d[] yzPolyline = new Polyline3d[polyline3d.length];
		for (int i=0; i<polyline3d.length; i++) {
			int size = polyline3d[i].size();
			// The network's x and y slots hold DXF Y and Z; here they are moved into the y and z
			// slots.
			double[] y = polyline3d[i].getX();
			double[] z = polyline3d[i].getY();
			yzPolyline[i] = new Polyline3d(size);
			for (int j=0; j<size; j++) {
				yzPolyline[i].add(0.0, y[j], z[j]); // x座標は使用しないので0.0とする
			}
		}
		
		// 測点左から右へ向かうように向きを正す
		// 縦断データの場合はY座標が測点なので、初点のY座標が最終点のY座標以下であればそのまま、
		// そうでなければ向きを反転させる
		Point3d first = new Point3d();
		Point3d last = new Point3d();
		for (int i=0; i<yzPolyline.length; i++) {
			yzPolyline[i].getFirst(first);
			yzPolyline[i].getLast(last);
			// Because the test is a negated <=, a NaN Y at either end also causes a reversal. For
			// example, first.y 120 and last.y 40 reverse the polyline so it starts at 40.
			if (!(first.y<=last.y)) {
				yzPolyline[i].reverse();
			}
		}

		return yzPolyline;
	}

	/**
	 * ライン、ポリラインを結合してポリラインを構築する。
	 * 縦横断測量セットAutoCADDXF用
	 * @param dxfLayer 対象とするレイヤ
	 * @param messageOwner メッセージの宛先
	 * @return ポリライン
	 */
	public static Polyline3d[] createPolyline3dFromLinePolyline(DXFLayer dxfLayer, Reportable messageOwner){
		DXFLine[] lineArray = dxfLayer.getLineArray();
		DXFPolyline[] polylineArray = dxfLayer.getPolylineArray();
		// Only the case where both arrays are null is warned about, so one of the two may be
		// absent and the method still continues.
		if (lineArray==null && polylineArray==null) {
			messageOwner.report(Reportable.WARNING,
       (dxfLayer.getDxfData().getFileName()+"のレイヤ「"+
								dxfLayer.getLayerName()+"」にはライン・ポリラインがありません"));
			return null;
		}

		// Sums the point counts used as the NetWork capacity: 2 per line plus getCount per
		// polyline. For example, 3 lines and a 4-vertex polyline give 10.
		int totalSegmentCount = 0;

		Polyline3d[] lineProxyArray = null;
		if (lineArray != null) {
			lineProxyArray = new Polyline3d[lineArray.length];
			for (int i=0; i<lineArray.length; i++) {
				lineProxyArray[i] = new Polyline3d(2);
				lineProxyArray[i].add(lineArray[i].getInitY(), lineArray[i].getInitZ(), 0.0);
				lineProxyArray[i].add(lineArray[i].getTermY(), lineArray[i].getTermZ(), 0.0);
				totalSegmentCount += 2;
			}
		}

		Polyline3d[] polylineProxyArray = null;
		if (polylineArray != null) {
			polylineProxyArray = new Polyline3d[polylineArray.length];
			for (int i=0; i<polylineArray.length; i++) {
				int segmentCount = polylineArray[i].getCount();
				double[] y0 = polylineArray[i].getY();
				double[] z0 = polylineArray[i].getZ();
				// Java zero-fills a new double array, so polyline proxies get a z of 0.0 like the
				// line proxies, with DXF Y and Z as x and y.
				double[] d0 = new double[segmentCount];
				polylineProxyArray[i] = new Polyline3d(segmentCount, y0, z0, d0);
				totalSegmentCount += segmentCount;
			}
		}

		Rect2d rect2d = new Rect2d();
		// The bounding rectangle must cover both lists before the network is built from it.
		if (lineProxyArray != null) {
			rect2d.expand(lineProxyArray);
		}
		if (polylineProxyArray != null) {
			rect2d.expand(polylineProxyArray);
		}
		NetWork net = new NetWork(rect2d, totalSegmentCount);
		if (lineProxyArray != null) {
			for (int i=0; i<lineProxyArray.length; i++) {
				net.addLink(lineProxyArray[i].size(), lineProxyArray[i].getX(), lineProxyArray[i].getY(),
						lineProxyArray[i].getZ(), lineProxyArray[i]);
			}
		}
		if (polylineProxyArray != null) {
			for (int i=0; i<polylineProxyArray.length; i++) {
				net.addLink(polylineProxyArray[i].size(), polylineProxyArray[i].getX(),
						polylineProxyArray[i].getY(),
						polylineProxyArray[i].getZ(), polylineProxyArray[i]);
			}
		}

		NetPath[] netPath = net.getNetPath();
		if (netPath==null) {
			ErrorLog.println("DXFJudanUtilYz::createPolyline3dFromLinePolyline null netPath");
			return null;
		}

		Polyline3d[] polylineProxy = new Polyline3d[netPath.length];
		for (int i=0; i<netPath.length; i++) {
			polylineProxy[i] = netPath[i].createPolyline3d();
		}

		// 縦断デッキ画面と座標軸を合わせるため、YZとする
		Polyline3d[] yzPolyline = new Polyline3d[polylineProxy.length];
		for (int i=0; i<polylineProxy.length; i++) {
			int size = polylineProxy[i].size();
			double[] y = polylineProxy[i].getX();
			double[] z = polylineProxy[i].getY();
			yzPolyline[i] = new Polyline3d(size);
			for (int j=0; j<size; j++) {
				yzPolyline[i].add(0.0, y[j], z[j]); // x座標は使用しないので0.0とする
			}
		}
		
		// 測点左から右へ向かうように向きを正す
		// 縦断データの場合はY座標が測点なので、初点のY座標が最終点のY座標以下であればそのまま、
		// そうでなければ向きを反転させる
		Point3d first = new Point3d();
		Point3d last = new Point3d();
		// The first and last points are reused for every polyline; getFirst and getLast write into
		// them before the Y comparison.
		for (int i=0; i<yzPolyline.length; i++) {
			yzPolyline[i].getFirst(first);
			yzPolyline[i].getLast(last);
			if (!(first.y<=last.y)) {
				yzPolyline[i].reverse();
			}
		}

		return yzPolyline;
	}
}
