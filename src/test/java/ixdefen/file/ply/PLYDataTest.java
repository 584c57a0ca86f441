/*
 * Checks that a PLYData built with null arrays returns null for its 3D vertex range instead of
 * throwing.
 */
package ixdefen.file.ply;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * 点群: 点の配列がnullのデータは、範囲をnullで返し、落ちない。
 */
public class PLYDataTest {

	@Test
	public void nullVertexArrayHasNoRange() {
		assertNull(new PLYData(null, null).getRect3dVertex());
	}
}
