/*
 * Feeds squares built by square() to NTICheckPolygonRotationAction.checkRotation and checks one
 * flag per ring. The flag is false for an outer ring running clockwise and for a hole running
 * counterclockwise, and true for the reverse. Two squares that lie apart are both treated as outer
 * rings, so only the counterclockwise one is flagged.
 */
package ixdefen.main.nti;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;

/**
 * 外周は時計回り、穴は反時計回りのリングを正しいとすることを確かめる。
 */
public class NTICheckPolygonRotationActionTest {

	private static Polyline3d square(double min, double max, boolean clockwise) {
		// Clockwise runs (min,min), (min,max), (max,max), (max,min); the other branch reverses the
		// order. Both close on the first point.
		double[] x = clockwise ? new double[] { min, min, max, max, min } : new double[] { min, max, max, min, min };
		double[] y = clockwise ? new double[] { min, max, max, min, min } : new double[] { min, min, max, max, min };
		return new Polyline3d(5, x, y);
	}

	@Test
	public void outerRingsClockwiseHolesCounterclockwise() {
		assertArrayEquals(new boolean[] { false, false },
				NTICheckPolygonRotationAction.checkRotation(new Polyline3d[] { square(0, 10, true), square(2, 4, false) }));
		// Reversing both rings flips both flags to true.
		assertArrayEquals(new boolean[] { true, true },
				NTICheckPolygonRotationAction.checkRotation(new Polyline3d[] { square(0, 10, false), square(2, 4, true) }));
		// 離れた2つの外周
		assertArrayEquals(new boolean[] { false, true },
				NTICheckPolygonRotationAction.checkRotation(new Polyline3d[] { square(0, 1, true), square(5, 6, false) }));
	}
}
