/*
 * Decides whether a point lies strictly inside a closed DXFPolyline. After a quick rejection
 * against the bounding rectangle, it builds a DataSet once per polyline (a segment tile plus a TIN
 * of the polygon) and caches it in the polyline's temporary slot. Points more than 1 cm from the
 * boundary are decided by the TIN triangle lookup; points nearer the boundary, or polylines
 * without these structures, fall back to the angle test on a counterclockwise copy.
 */
package ixdefen.file.dxf;

import ixdefen.check.CheckSegmentTile;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

//点が含まれているかのチェック (Polyline)
public class DXFPolylineInside
{
	// 1cm以下の水平距離誤差は許容する
	private final static double MAXIMUM_HORIZONTAL_DISTANCE_1_CENTI_METER = 0.01;

	static boolean isInsideStrictly(final DXFPolyline dxfPolyline,
		final double x, final double y)
	{
		// 最初に含まれている可能性がある範囲かチェック
		Rect2d rect2d = dxfPolyline.getRect2d();
		// Allows 0.00001 outside the bounds so points lying on the edge of the rectangle are not
		// rejected.
		if(x < rect2d.minX - 0.00001)
		{
			return false;
		}
		if(y < rect2d.minY - 0.00001)
		{
			return false;
		}
		if(x > rect2d.maxX + 0.00001)
		{
			return false;
		}
		if(y > rect2d.maxY + 0.00001)
		{
			return false;
		}
		// Open polylines have no inside; this is logged and answered false.
		if(!dxfPolyline.isClosed())
		{
			ErrorLog.println("DXFPolylineInside::isInsideStrictly dxfPolyline is not closed");
			return false;
		}
		// Works on a copy so reversing the order never changes the entity; a negative signed area
		// means clockwise.
		Polyline3d polyline3d = dxfPolyline.createPolyline3d();
		// 逆時計回りであること
		double area2d = polyline3d.getArea2D();
		if(area2d < 0)
		{
			polyline3d.reverse();
		}
		DataSet dataSet;
		// The DataSet cached on an earlier call is reused; if another kind of object occupies the
		// slot, false is returned.
		Object temporary = dxfPolyline.getTemporary();
		if(temporary == null)
		{
			dataSet = new DataSet(dxfPolyline, polyline3d);
			dxfPolyline.setTemporary(dataSet);
		}
		else
		{
			if(temporary instanceof DataSet)
			{
				dataSet = (DataSet)temporary;
			}
			else
			{
				ErrorLog.println("DXFPolylineInside::isInsideStrictly emporary is other " + temporary.toString());
				return false;
			}
		}
		if((dataSet.checkSegmentTile != null) && (dataSet.triPointTile != null))
		{
			// 境界線から離れていれば三角形分割で判定する
			if(dataSet.checkSegmentTile.pickNearestByCircle(x, y,
				MAXIMUM_HORIZONTAL_DISTANCE_1_CENTI_METER, dataSet.point3d) == null)
			{
				if(dataSet.triPointTile.isInTriangle(x, y))
				{
					return true;
				}
				return false;
			}
			double dx = dataSet.point3d.x - x;
			double dy = dataSet.point3d.y - y;
			Chk.wrt("DXFPolylineInside::isInsideStrictly dd = "
				+ Fmt.fmt(Math.sqrt(dx*dx + dy*dy), 15));
			if(dataSet.triPointTile.isInTriangle(x, y))
			{
			}
		}
		// Fallback, and also the route taken whenever the segment tile or TIN is missing.
		if(polyline3d.isInsideAngleStrictly(x, y))
		{
			return true;
		}
		return false;
	}
	/**
	 * Per-polyline cache holding the segment tile, the TIN and a work point reused by
	 * pickNearestByCircle.
	 */
	private static class DataSet
	{
		final CheckSegmentTile checkSegmentTile;
		final TriPointTile     triPointTile;
		final Point3d          point3d;
		public DataSet(DXFPolyline dxfPolyline, Polyline3d polyline3d)
		{
			point3d = new Point3d();
			checkSegmentTile = dxfPolyline.createCheckSegmentTile();
			if(checkSegmentTile != null)
			{
				Chk.wrt("DXFPolylineInside::DataSet::DataSet checkSegmentTile.size = "
					+ Fmt.insertComma(checkSegmentTile.size()));
			}
			else
			{
				Chk.wrt("DXFPolylineInside::DataSet::DataSet checkSegmentTile is null");
			}
			boolean isUndefElevation = polyline3d.isUndefElevation();
			// The TIN is built from the counterclockwise copy; Z is passed only when elevations
			// are defined.
			triPointTile = TINUtil.createPolygonTIN(polyline3d.npoints,
				polyline3d.xpoints, polyline3d.ypoints,
				isUndefElevation ? null : polyline3d.zpoints, -1);
		}
	}
} // end of class
