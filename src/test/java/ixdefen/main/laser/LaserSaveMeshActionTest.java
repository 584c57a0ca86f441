/*
 * Checks that LaserSaveMeshAction.process3 reads a TIN's height at the grid points inside a range
 * and writes one A01 record per point to a SIMA file.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.TriPoint;
import ixdefen.tin.TriPointTile;
import ixdefen.util.SimpleReport;

/**
 * TINから格子点の標高を取り、SIMAファイルに保存する
 */
public class LaserSaveMeshActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savesOnlyGridPointsInsideTheRange() throws Exception {
		// Two triangles cover -100..100 on both axes at z 5, so every grid point inside 0..10 has
		// a height.
		TriPointTile tile = TriPointTile.createTriPointTile(new TriPoint[] {
			new TriPoint(new Point3d(-100, -100, 5), new Point3d(100, -100, 5), new Point3d(100, 100, 5)),
			new TriPoint(new Point3d(-100, -100, 5), new Point3d(100, 100, 5), new Point3d(-100, 100, 5)) });
		File sim = new File(folder.getRoot(), "mesh.sim");

		// 範囲0～10m、間隔2mの格子は5x5点(1,3,5,7,9)
		assertTrue(new LaserSaveMeshAction(null).process3(0, 0, 10, 10, 2.0, tile, sim.getPath(), null, new SimpleReport()));

		String text = new String(Files.readAllBytes(sim.toPath()), StandardCharsets.UTF_8);
		// Each record begins a line with "A01,". 25 records means 5 × 5 points, with none outside
		// the range.
		assertEquals(25, text.split("\nA01,", -1).length - 1);
	}
}
