/*
 * Holds a rectangular grid of MGRSPoint values and turns it into drawable lines. Each point is
 * projected to x/y with the given option. Then one polyline is built for each east column and one
 * for each north row, so the result traces the mesh of grid lines.
 */
package ixdefen.file.mgrs;

import java.util.ArrayList;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.util.Chk;

import org.jogamp.vecmath.Point2d;

public class MGRSGrid {

	
	int zoneNumber;

	
	char longitudeBand;

	
	/**
	 * Indexed [east column][north row]. The constructor reads mgrsPoint[0], so at least one column
	 * is required.
	 */
	private MGRSPoint[][] mgrsPoint;

	
	MGRSGrid(
		int zoneNumber,
		char longitudeBand,
		MGRSPoint[][] mgrsPoint)
	{
		this.zoneNumber = zoneNumber;
		this.longitudeBand = longitudeBand;
		this.mgrsPoint = mgrsPoint;

		Chk.wrt("MGRSGrid::MGRSGrid zoneNumber = " + zoneNumber);
		Chk.wrt("MGRSGrid::MGRSGrid longitudeBand = " + longitudeBand);
		Chk.wrt("MGRSGrid::MGRSGrid mgrsPoint E = " +
			mgrsPoint.length);
		Chk.wrt("MGRSGrid::MGRSGrid mgrsPoint N = " +
			mgrsPoint[0].length);
	}

	
	/**
	 * Returns the stored array itself, so callers share and can change the grid's points.
	 */
	public MGRSPoint[][] getMgrsPoint()
	{
		return mgrsPoint;
	}

	
	/**
	 * Keeps the [east][north] layout. An entry is null wherever MGRSPoint.createPoint2dXy fails
	 * its conversion.
	 */
	public Point2d[][] createPoint2dXy(int option)
	{
		Point2d[][] point2ds = new Point2d[mgrsPoint.length][];

		for (int ii = 0; ii < mgrsPoint.length; ii++)
		{
			point2ds[ii] = new Point2d[mgrsPoint[ii].length];

			for (int jj = 0; jj < mgrsPoint[ii].length; jj++)
			{
				point2ds[ii][jj] = mgrsPoint[ii][jj].
							createPoint2dXy(option);
			}
		}

		return point2ds;
	}

	
	/**
	 * For a grid of 4 columns by 3 rows, this gives 4 column lines of 3 points, then 3 row lines
	 * of 4 points, 7 in all. The row count is taken from the first column, so every column must
	 * have the same length.
	 */
	public Polyline2d[] createPolyline2dXy(int option)
	{
		Point2d[][] point2ds = createPoint2dXy(option);

		ArrayList list = new ArrayList();

		for (int ii = 0; ii < point2ds.length; ii++)
		{
			Polyline2d polyline2d =
				new Polyline2d(point2ds[ii].length);

			for (int jj = 0; jj < point2ds[ii].length; jj++)
			{
				polyline2d.add(point2ds[ii][jj].x,
					point2ds[ii][jj].y);
			}

			list.add(polyline2d);
		}

		for (int jj = 0; jj < point2ds[0].length; jj++)
		{
			Polyline2d polyline2d =
				new Polyline2d(point2ds.length);

			for (int ii = 0; ii < point2ds.length; ii++)
			{
				polyline2d.add(point2ds[ii][jj].x,
					point2ds[ii][jj].y);
			}

			list.add(polyline2d);
		}

		return Polyline2dUtil.systemArraycopy(list);
	}
}
