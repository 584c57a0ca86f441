/*
 * Writes small LOD folder trees into a temporary folder, as lod.lod text headers plus binary
 * lod.tin or diff.pt4 files, and loads them with LODDataNode.createLodDataNodeMain. The tests
 * cover: altitude lookup that prefers the finer child level, draping a polyline onto the TIN, a
 * section line, altitude differences between two LODs, deposition and erosion volumes from
 * difference points, and a tile root set up with setupTileNode0 before it is queried. All writes
 * and loads share one LandReport.
 */
package ixdefen.main.lod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

import ixdefen.geometry.Point4dStream;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointStream;
import ixdefen.main.LandReport;
import ixdefen.tin.TriPointTile;

/**
 * LOD(.lod)のフォルダの四分木を読み、細かいレベルから標高を答え、標高差と堆積・侵食を求める規則を確かめる。
 */
public class LODDataNodeTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final LandReport report = new LandReport();

	/** lod.lod を書く */
	private static void writeLod(File folder, String header, String data, double min, double max, String... lines)
			throws Exception {
		// The folder is created first, because child folders such as root/00 are not made by
		// newFolder.
		folder.mkdirs();
		try (PrintStream ps = new PrintStream(new File(folder, "lod.lod"))) {
			// The header row, then the data kind (TIN or DIFF), a fixed grid size of 2.0 and count
			// of 50, and X, Y and point ranges all set to min..max.
			ps.println(header);
			ps.println("データ," + data);
			ps.println("グリッドサイズ,2.0");
			ps.println("グリッド数,50");
			ps.println("範囲X," + min + "," + max + ",(数学座標)");
			ps.println("範囲Y," + min + "," + max + ",(数学座標)");
			ps.println("ポイントX," + min + "," + max + ",(数学座標)");
			ps.println("ポイントY," + min + "," + max + ",(数学座標)");
			ps.println("ポイントZ,0.0,100.0,(数学座標)");
			// Per-node rows such as 三角ポリゴン数 or 子ノード名; a leaf gets a 子ノード名 row with no name.
			for (String line : lines) {
				ps.println(line);
			}
		}
	}

	/** 正方形を覆う2つの三角形の lod.tin。標高は z0 + slope * x */
	private void writeTin(File folder, double min, double max, double z0, double slope) {
		// For example, slope 1 and z0 0 give the corner at x=50 a height of 50, while slope 0
		// makes the TIN flat at z0; both triangles share the p0-p2 diagonal.
		Point3d p0 = new Point3d(min, min, z0 + slope * min), p1 = new Point3d(max, min, z0 + slope * max);
		Point3d p2 = new Point3d(max, max, z0 + slope * max), p3 = new Point3d(min, max, z0 + slope * min);
		TriPoint[] t = {new TriPoint(p0, p1, p2), new TriPoint(p0, p2, p3)};
		assertTrue(TriPointStream.writeBinaryFile(t, new Rect2d(min, min, max, max), new File(folder, "lod.tin"), report));
	}

	/** 根(0～100、標高10)と子 00(0～50、標高 x)の LOD */
	private LODDataNode twoLevelLod() throws Exception {
		File root = temp.newFolder("a");
		// The root covers 0..100 at a flat height of 10 and names one child, 00; the child covers
		// 0..50 with z = x.
		writeLod(root, "WelraTro3D,LOD,0", "TIN", 0, 100, "三角ポリゴン数,2", "子ノード名,00");
		writeTin(root, 0, 100, 10, 0);
		File child = new File(root, "00");
		writeLod(child, "WelraTro3D,LOD,0", "TIN", 0, 50, "三角ポリゴン数,2", "子ノード名");
		writeTin(child, 0, 50, 0, 1);
		return LODDataNode.createLodDataNodeMain(null, new File(root, "lod.lod"), report);
	}

	@Test
	public void answersAltitudeFromTheFinestLevel() throws Exception {
		LODDataNode node = twoLevelLod();
		assertNotNull(node);
		assertEquals(LODDataNode.LOD_DATA_NODE_TYPE_BASE_TIN, node.getNodeType());
		assertEquals(2, node.getLevelCount());
		assertEquals(1, node.getCountChild());

		// (25,10) lies inside child 00, so the finer level answers z = x = 25 rather than the
		// root's 10.
		Point3d p = new Point3d(25, 10, 0);
		assertTrue(node.getAltitude(p, false));
		assertEquals(25.0, p.z, 1e-9);
		// (75,75) is outside the child's 0..50 square, so only the root answers, giving 10.
		p = new Point3d(75, 75, 0);
		assertTrue(node.getAltitude(p, true));
		assertEquals(10.0, p.z, 1e-9);
		// x = 150 is outside every TIN, so the lookup fails.
		assertFalse(node.getAltitude(new Point3d(150, 0, 0), false));

		// 頂点の標高を TIN から付ける。TIN の外はそのまま
		Polyline3d line = new Polyline3d(3);
		line.add(20, 20, -999);
		line.add(80, 20, -999);
		line.add(120, 20, -999);
		node.processTo3D(line);
		// Traced vertex by vertex: x=20 is under the child, giving 20; x=80 is under the root
		// only, giving 10; x=120 is outside both, so it keeps -999.
		assertEquals(20.0, line.getZ()[0], 1e-9);
		assertEquals(10.0, line.getZ()[1], 1e-9);
		assertEquals(-999.0, line.getZ()[2], 1e-9);

		// 断面線は TIN の上の部分だけ
		Polyline3d[] section = new LODDataNodeSection(node).getSection(60, 30, 90, 30);
		// From (60,30) to (90,30) the line stays outside the child, so there is one section at the
		// root's height of 10.
		assertEquals(1, section.length);
		assertEquals(10.0, section[0].getFirstZ(), 1e-9);
	}

	@Test
	public void differenceIsReferMinusBaseInsideTheRectangle() throws Exception {
		LODDataNode base = twoLevelLod();
		File flat = temp.newFolder("b");
		writeLod(flat, "WelraTro3D,LOD,0", "TIN", 0, 100, "三角ポリゴン数,2", "子ノード名");
		// The reference LOD is flat at 13 over the same 0..100 square.
		writeTin(flat, 0, 100, 13, 0);
		LODDataNode refer = LODDataNode.createLodDataNodeMain(null, new File(flat, "lod.lod"), report);

		// z and w start as NaN; the base pass fills z and the refer pass fills w.
		Point4d[] grid = {new Point4d(25, 10, Double.NaN, Double.NaN), new Point4d(75, 75, Double.NaN, Double.NaN),
				new Point4d(95, 95, Double.NaN, Double.NaN)};
		Rect2d rect = new Rect2d(0, 0, 90, 90);
		// Both passes count 2, because (95,95) is outside the 0..90 rectangle; its z therefore
		// stays NaN.
		assertEquals(2, base.processAltitudeDiff(rect, grid, true));
		assertEquals(2, refer.processAltitudeDiff(rect, grid, false));
		assertEquals(25.0, grid[0].z, 1e-9);
		// w is refer minus base: at (25,10) it is 13 - 25 = -12, and at (75,75) it is 13 - 10 = 3.
		assertEquals(-12.0, grid[0].w, 1e-9);
		assertEquals(3.0, grid[1].w, 1e-9);
		assertTrue(Double.isNaN(grid[2].z));
	}

	@Test
	public void volumeSumsDepositionAndErosionOfTheFinestDifferencePoints() throws Exception {
		File folder = temp.newFolder("d");
		writeLod(folder, "WelraTro3D,LOD,0", "DIFF", 0, 100, "子ノード名");
		// Points are (x, y, z, w), with w as the difference: +2, -1 and 0 inside the 0..50 square,
		// and +7 at (90,90) outside it.
		Point4d[] diff = {new Point4d(10, 10, 5, 2), new Point4d(20, 10, 5, -1), new Point4d(30, 10, 5, 0),
				new Point4d(90, 90, 5, 7)};
		assertTrue(Point4dStream.writeBinaryFile(diff, new Rect2d(0, 0, 100, 100), new File(folder, "diff.pt4"), report));
		LODDataNode node = LODDataNode.createLodDataNodeMain(null, new File(folder, "lod.lod"), report);
		assertTrue(node.hasDifference());

		Point3d q0 = new Point3d(0, 0, 0), q1 = new Point3d(50, 0, 0), q2 = new Point3d(50, 50, 0), q3 = new Point3d(0, 50, 0);
		// Two triangles covering the 0..50 square form the polygon that limits the sum.
		TriPointTile polygon = TriPointTile.createTriPointTile(new TriPoint[] {new TriPoint(q0, q1, q2), new TriPoint(q0, q2, q3)});
		double[] volume = new double[2];
		double[] area = new double[3];
		// Three points fall inside; deposition is 2 x 4 = 8 and erosion is 1 x 4 = 4, and each of
		// the three area slots receives one point's 4 m².
		assertEquals(3, node.processVolume(new Rect2d(0, 0, 50, 50), polygon, volume, area));
		// 点1つの面積はグリッドサイズ 2m の2乗
		assertEquals(8.0, volume[0], 1e-9);
		assertEquals(4.0, volume[1], 1e-9);
		assertEquals(4.0, area[0], 1e-9);
		assertEquals(4.0, area[1], 1e-9);
		assertEquals(4.0, area[2], 1e-9);
	}

	@Test
	public void tileListReadsEachTileWithItsChainOfLevels() throws Exception {
		File root = temp.newFolder("t");
		// The "WelraTro3D,LOD,1,0" header and a タイル row naming T1 make the root a tile node. T1
		// holds a flat TIN at 10, and its 00 folder holds a TIN with z = x over the same 0..100.
		writeLod(root, "WelraTro3D,LOD,1,0", "TIN", 0, 100, "タイル,T1");
		File tile = new File(root, "T1");
		writeLod(tile, "WelraTro3D,LOD,1,0", "TIN", 0, 100, "三角ポリゴン数,2");
		writeTin(tile, 0, 100, 10, 0);
		File level1 = new File(tile, "00");
		writeLod(level1, "WelraTro3D,LOD,1,0", "TIN", 0, 100, "三角ポリゴン数,2");
		writeTin(level1, 0, 100, 0, 1);

		LODDataNode node = LODDataNode.createLodDataNodeMain(null, new File(root, "lod.lod"), report);
		assertEquals(LODDataNode.LOD_DATA_NODE_TYPE_TILE, node.getNodeType());
		// setupTileNode0 is called before the counts and the altitude query are checked.
		node.setupTileNode0();
		assertEquals(2, node.getCountChild());
		assertEquals(2, node.getLevelCount());
		Point3d p = new Point3d(40, 40, 0);
		// (40,40) gets 40 from level 00 rather than 10 from T1.
		assertTrue(node.getAltitude(p, false));
		assertEquals(40.0, p.z, 1e-9);
	}
}
