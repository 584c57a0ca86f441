/*
 * Checks NTICheckVirtualLineAction.checkVirtualLine against one 30-second tile. It returns null
 * for a line that follows the outline and carries an accepted attribute, and otherwise a message
 * whose wording the test checks.
 */
package ixdefen.main.nti;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;

/**
 * 仮構線が30秒区画の枠に沿い、属性01が図式コードを指すかの判定を確かめる。
 */
public class NTICheckVirtualLineActionTest {

	/**
	 * 1/120 of a degree is 30 seconds, the tile's side in both X and Y.
	 */
	private static final double D = 1.0 / 120.0;

	@Test
	public void virtualLinesMustRunAlongTheTileOutline() {
		Rect2d tile = new Rect2d(140.0, 36.0, 140.0 + D, 36.0 + D);
		// 西辺から北西の角を回って北辺へ
		Polyline3d along = new Polyline3d(3, new double[] { 140.0, 140.0, 140.0 + D / 2 },
				new double[] { 36.0 + D / 2, 36.0 + D, 36.0 + D });
		// Attribute 52 on the outline passes; 100 fails with a message starting 属性01, and 5101 is
		// used for the failing shapes.
		assertNull(NTICheckVirtualLineAction.checkVirtualLine(along, 52, tile, 0));
		// 属性01が図式コードでない
		assertTrue(NTICheckVirtualLineAction.checkVirtualLine(along, 100, tile, 0).startsWith("属性01"));
		// 両端は枠の上でも、西辺から北辺へ斜めに横切る
		Polyline3d diagonal = new Polyline3d(2, new double[] { 140.0, 140.0 + D / 2 }, new double[] { 36.0 + D / 2, 36.0 + D });
		// Both ends lie on the outline, but the segment cuts across the corner instead of
		// following the edges.
		assertTrue(NTICheckVirtualLineAction.checkVirtualLine(diagonal, 5101, tile, 0).contains("辺"));
		// 枠の内側の点
		Polyline3d inside = new Polyline3d(2, new double[] { 140.0, 140.0 + D / 3 }, new double[] { 36.0, 36.0 + D / 3 });
		// The second point (D/3, D/3) lies strictly inside the tile, so the message names a point
		// (点).
		assertTrue(NTICheckVirtualLineAction.checkVirtualLine(inside, 5101, tile, 0).contains("点"));
	}
}
