/*
 * Checks To3DPointAction. isTarget accepts a 2D point and rejects one that is already 3D.
 * setElevationOnTin gives (50, 50) the flat TIN's height 10 and marks it 3D. For (150, 150),
 * outside the 100 by 100 TIN, it returns false and leaves the point 2D.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPoint;
import ixdefen.geometry.Rect2d;

/**
 * ２次元の点にTIN上の標高をセットして３次元にし、TINの外の点は変えない規則を確かめる。
 */
public class To3DPointActionTest {

	@Test
	public void pointGetsTheElevationOnTin() {
		DMData dm = new DMData(9, 2500, 0, "test", new Rect2d(0.0, 0.0, 200.0, 200.0));
		DMPoint inside = dm.addPoint(7501, 0, 0, 0, "", 50, 50, 0, false, null);
		DMPoint outside = dm.addPoint(7501, 0, 0, 0, "", 150, 150, 0, false, null);
		DMPoint done = dm.addPoint(7501, 0, 0, 0, "", 60, 60, 12.0, true, null);
		assertTrue(To3DPointAction.isTarget(inside));
		assertFalse(To3DPointAction.isTarget(done));

		assertTrue(To3DPointAction.setElevationOnTin(inside, DMTinCheckActionTest.flatTin(), null));
		assertTrue(inside.is3D());
		assertEquals(10.0, inside.getCoordZ(), 1e-9);
		assertFalse(To3DPointAction.setElevationOnTin(outside, DMTinCheckActionTest.flatTin(), null));
		assertFalse(outside.is3D());
	}
}
