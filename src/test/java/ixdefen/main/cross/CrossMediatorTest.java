/*
 * Checks how cross-section profiles are built. Each point becomes a pair of the distance along the
 * START-END line, found by projecting the point onto it, and the point's own elevation. Points
 * without elevation are dropped, and the result is null when no point is left.
 */
package ixdefen.main.cross;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

/**
 * 断面図の (距離, 標高): 点を取得線に投影した始点からの距離と標高。
 */
public class CrossMediatorTest {

	private static final Point3d START = new Point3d(0, 0, 0);
	private static final Point3d END = new Point3d(3, 4, 0);

	@Test
	public void profileProjectsOntoTheLine() {
		Polyline3d polyline3d = new Polyline3d(4);
		polyline3d.add(3, 4, 7);		// 終点: 距離5
		// (4,-3)·(3,4)/5 = (12-12)/5 = 0, so a point square to the line's direction from START
		// projects onto START itself.
		polyline3d.add(4, -3, 8);		// 取得線に直交: 距離0
		// (-3,-4)·(3,4)/5 = -25/5 = -5; a point behind START gets a negative distance rather than
		// being clamped.
		polyline3d.add(-3, -4, 9);		// 始点の手前: 負
		// (7,1)·(3,4)/5 = (21+4)/5 = 5, the same distance as END, so a sideways offset is ignored.
		polyline3d.add(3 + 4, 4 - 3, 10);	// 横にずれても投影した距離
		Polyline2d profile = CrossMediator.createProfile(START, END, polyline3d);
		assertEquals(4, profile.size());
		assertArrayEquals(new double[] {5, 0, -5, 5}, java.util.Arrays.copyOf(profile.getX(), 4), 1e-9);
		assertArrayEquals(new double[] {7, 8, 9, 10}, java.util.Arrays.copyOf(profile.getY(), 4), 1e-9);
	}

	@Test
	public void aroundPointsWithoutElevationAreLeftOut() {
		// The first point projects to (1.5·3+2·4)/5 = 2.5 and keeps z=3; the second carries -999.0
		// as its elevation and is left out.
		Point3d[] points = {new Point3d(1.5, 2, 3), new Point3d(1, 1, -999.0)};
		Polyline2d profile = CrossMediator.createProfile(START, END, points);
		assertEquals(1, profile.size());
		assertEquals(2.5, profile.getX()[0], 1e-9);
		assertEquals(3, profile.getY()[0], 1e-9);
		// When every point lacks elevation, createProfile returns null instead of an empty
		// profile.
		assertEquals(null, CrossMediator.createProfile(START, END, new Point3d[] {new Point3d(1, 1, -999.0)}));
	}
}
