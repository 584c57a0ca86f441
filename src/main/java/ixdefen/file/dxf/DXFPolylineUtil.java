/*
 * Turns an array of DXFPolyline into spatial search structures: a network whose links are the
 * polylines, and a segment tile holding every consecutive vertex pair. It also turns a list into
 * an array. Both builders make two passes: the first gathers the bounding rectangle and vertex
 * total that size the structure, and the second adds the data with each polyline as the owner
 * object.
 */
package ixdefen.file.dxf;

import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetWork;
import ixdefen.util.ErrorLog;

/**
 * DXFPolylineの配列の処理
 */
public class DXFPolylineUtil {

	/**
	 * 各ポリラインをリンクとするネットワーク　nullならnull
	 */
	public static NetWork createNetWork(DXFPolyline[] dxfPolyline) {
		if (dxfPolyline == null) {
			return null;
		}
		Rect2d rect2d = new Rect2d();
		int nPoint = 0;
		for (int i = 0; i < dxfPolyline.length; i++) {
			rect2d.expand(dxfPolyline[i].getCount(), dxfPolyline[i].getX(), dxfPolyline[i].getY());
			nPoint += dxfPolyline[i].getCount();
		}
		// The network is sized by the total vertex count across all polylines.
		NetWork netWork = new NetWork(rect2d, nPoint);
		for (int i = 0; i < dxfPolyline.length; i++) {
			netWork.addLink(dxfPolyline[i].getCount(), dxfPolyline[i].getX(), dxfPolyline[i].getY(),
					dxfPolyline[i].getZ(), dxfPolyline[i]);
		}
		return netWork;
	}

	/**
	 * 全ポリラインの線分を登録した線分タイル　nullならnull
	 */
	public static CheckSegmentTile createCheckSegmentTile(DXFPolyline[] dxfPolyline) {
		if (dxfPolyline == null) {
			ErrorLog.println("DXFPolylineUtil::createCheckSegmentTile null dxfPolyline");
			return null;
		}
		int nSegment = 0;
		Rect2d rect = new Rect2d();
		for (int i = 0; i < dxfPolyline.length; i++) {
			// The vertex count is an upper bound on segments, since each polyline adds n-1.
			// Polylines of 3 and 2 vertices reserve 5 but add only 3.
			nSegment += dxfPolyline[i].getCount();
			rect.expand(dxfPolyline[i].getCount(), dxfPolyline[i].getX(), dxfPolyline[i].getY());
		}
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect, nSegment);
		for (int i = 0; i < dxfPolyline.length; i++) {
			int n = dxfPolyline[i].getCount();
			double[] x = dxfPolyline[i].getX();
			double[] y = dxfPolyline[i].getY();
			double[] z = dxfPolyline[i].getZ();
			// Starting at j = 1 links each vertex to the previous one, so a polyline with fewer
			// than two vertices adds no segment.
			for (int j = 1; j < n; j++) {
				checkSegmentTile.addSegment(x[j - 1], y[j - 1], z[j - 1], x[j], y[j], z[j], dxfPolyline[i]);
			}
		}
		return checkSegmentTile;
	}

	/**
	 * リストを配列にする　空ならnull
	 */
	public static DXFPolyline[] systemArraycopy(ArrayList list) {
		// An empty list gives null rather than an empty array, and every element must be a
		// DXFPolyline for the array store to succeed.
		if (list.isEmpty()) {
			return null;
		}
		return (DXFPolyline[])list.toArray(new DXFPolyline[list.size()]);
	}
}
