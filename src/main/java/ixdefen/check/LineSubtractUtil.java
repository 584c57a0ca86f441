/*
 * Finds the faces enclosed by all reference segments of a LineSubtract. It feeds the segments into
 * a NetWork as links and converts each resulting NetPolygon into a Polyline3d.
 */
package ixdefen.check;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;

import org.jogamp.vecmath.Point3d;

/**
 * LineSubtract に関するユーティリティ
 */
public class LineSubtractUtil {

	/**
	 * 参照の線で囲まれた面の外形線の配列。面が無ければ null
	 */
	public static Polyline3d[] createPolygon(LineSubtract lineSubtract) {
		if (lineSubtract == null || lineSubtract.getSegmentCount() == 0) return null;
		Rect2d rect = new Rect2d();
		for (Segment3p segment : lineSubtract.getSegmentList()) {
			rect.expand(segment.getInit());
			rect.expand(segment.getTerm());
		}
		// The capacity is twice the segment count because each segment brings two endpoints. The
		// rectangle is first grown over all of them.
		NetWork netWork = new NetWork(rect, lineSubtract.getSegmentCount() * 2);
		for (Segment3p segment : lineSubtract.getSegmentList()) {
			Point3d a = segment.getInit(), b = segment.getTerm();
			netWork.addLink(a.x, a.y, a.z, b.x, b.y, b.z, segment.getSource());
		}
		netWork.createPolygon(false, null, null);
		NetPolygon[] netPolygon = netWork.getNetPolygon();
		// null both when there are no segments and when the network forms no polygon.
		if (netPolygon == null) return null;
		Polyline3d[] result = new Polyline3d[netPolygon.length];
		for (int i = 0; i < netPolygon.length; i++) result[i] = netPolygon[i].createPolyline3d();
		return result;
	}
}
