/*
 * Estimates the mean slope inside the polygon outlined by a polyline. It samples a regular grid
 * over the polyline's bounding box, keeps the points inside the polygon, and asks the LOD node for
 * the steepest direction at each one. The angles are averaged in degrees and the result is written
 * to averageDegrees[0]. When no grid point yields a value, the polyline's vertices are sampled
 * instead.
 */
package ixdefen.main.lod;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point3d;

/**
 * LODDataNode用ユーティリティー
 */
public class LODDataNodeUtil
{
	/**
	 * Decimal places passed to createPolygonTIN.
	 */
	private static final int NUMBER_OF_DECIMAL_PLACE_3 = 3;

	/**
	 * 平均勾配
	 */
	public static boolean getAverageGradient (Polyline3d polyline3d,
											  double rectSide,
											  LODDataNode node,
											  double[] averageDegrees)
	{
		// ポリラインの外接矩形
		Rect3d rect3d = polyline3d.createRect3d();
		Rect2d rectOut = new Rect2d (rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		// rectSide serves as both grid spacing and margin; it must be positive, since a zero step
		// never advances the loops.
		rectOut.expandRound(rectSide, rectSide);

		// ポリゴン内外判定用のTIN
		TriPointTile rectIn = TINUtil.createPolygonTIN(polyline3d.size(),
												polyline3d.getX(),
												polyline3d.getY(),
												null, NUMBER_OF_DECIMAL_PLACE_3);

		// 矩形格子でポイント取得
		Point3d currentPoint = new Point3d();
		Point3d slopePoint = new Point3d();
		int countSum = 0;
		double degreesSum = 0.;

		// Grid rows and columns run from the minimum up to and including the maximum edge.
		for (int h_sum=0; true; h_sum++)
		{
			// 格子の縦位置
			double coordY = rectOut.minY + h_sum * rectSide;
			if (coordY > rectOut.maxY)
				break;
			for (int w_sum=0; true; w_sum++)
			{
				// 格子の横位置
				double coordX = rectOut.minX + w_sum * rectSide;
				if (coordX > rectOut.maxX)
					break;

				// ポリゴン内外をチェック
				if (rectIn.isInTriangle(coordX, coordY) == false)
					continue;

				// 当地点からの最大勾配
				currentPoint.x = coordX;
				currentPoint.y = coordY;
				// getMostSlope fills slopePoint, which is read below; the return value is only
				// checked for null.
				Point3d slopePoint3d = node.getMostSlope(true, currentPoint, slopePoint, true);
				if (slopePoint3d == null)
				{
					// TIN外なので無視
					Chk.wrt("LODDataNodeUtil::getAverageGradient out of tin coordX=" + coordX + " coordY=" + coordY);
					continue;
				}

				// 平均値計算
				double runLength = Math.sqrt(
					((slopePoint.x-currentPoint.x) * (slopePoint.x-currentPoint.x)) + 
					((slopePoint.y-currentPoint.y) * (slopePoint.y-currentPoint.y)));
				// Signed angle of the height change over the horizontal run: a point 1 higher at
				// run 1 gives 45, and a lower point gives a negative angle.
				double slopeDegrees = Math.toDegrees(Math.atan2(slopePoint.z-currentPoint.z, runLength));
				
				countSum++;
				degreesSum += slopeDegrees;
			}
		}

		// 格子点で計測できなければポリラインの頂点で計測
		if (countSum == 0)
		{
			int size = polyline3d.size();
			double[] x = polyline3d.getX();
			double[] y = polyline3d.getY();
			// The last vertex is left out of the fallback samples.
			for (int i=0; i<size-1; i++)
			{
				if (rectIn.isInTriangle(x[i], y[i]) == false)
					continue;

				currentPoint.x = x[i];
				currentPoint.y = y[i];
				if (node.getMostSlope(true, currentPoint, slopePoint, true) == null)
				{
					Chk.wrt("LODDataNodeUtil::getAverageGradient out of tin coordX=" + x[i] + " coordY=" + y[i]);
					continue;
				}

				double runLength = Math.sqrt(
					((slopePoint.x-currentPoint.x) * (slopePoint.x-currentPoint.x)) + 
					((slopePoint.y-currentPoint.y) * (slopePoint.y-currentPoint.y)));
				double slopeDegrees = Math.toDegrees(Math.atan2(slopePoint.z-currentPoint.z, runLength));

				countSum++;
				degreesSum += slopeDegrees;
			}
			Chk.wrt("LODDataNodeUtil::getAverageGradient vertex countSum = " + countSum + " / " + (size-1));
		}
		
		if (countSum == 0)
		{
			Chk.wrt("LODDataNodeUtil::getAverageGradient countSum is zero");
			// With no sample at all, averageDegrees is left unchanged.
			return false;
		}

		// 平均勾配
		averageDegrees[0] = degreesSum / countSum;
		return true;
	}
}
