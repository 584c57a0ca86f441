/*
 * Builds a 12 by 12 ground grid on a bowl-shaped surface plus four raised points just outside its
 * corners. It runs convex-hull filtering on the lower side with 1 m sampling over both section
 * directions. A bowl has every section point below its convex hull, so the test checks that all
 * ground stays in the target file and only the four corner points go to the other file.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASTestFile;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * LASをフィルタリング(凸包): すり鉢の形の断面（すべての点が凸包の下側にある）でも、地表の点をすべて残す。
 */
public class LASFilteringNoise3ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void bowlKeepsAllItsGround() throws Exception {
		// すり鉢の上の10m間隔の12×12点と、その外の四隅の3m上の植生4点（範囲の縁にあり、どの断面にも入らない）
		double[][] points = new double[148][];
		// Index i gives column i % 12 and row i / 12, so x runs 200 to 310 and y 300 to 410 in 10
		// m steps.
		for (int i = 0; i < 144; i++) {
			double x = 200.0 + 10 * (i % 12);
			double y = 300.0 + 10 * (i / 12);
			points[i] = new double[] {x, y, bowl(x, y)};
		}
		// Each corner point is 5 m beyond the grid in both x and y, for example (195, 295) past
		// (200, 300).
		double[][] vegetation = {{195, 295}, {315, 295}, {195, 415}, {315, 415}};
		for (int i = 0; i < 4; i++) {
			double x = vegetation[i][0];
			double y = vegetation[i][1];
			// For (195, 295), bowl gives 10 + (60² + 60²)/100 = 82, so the point is placed at 85,
			// while the nearest grid point (200, 300) lies at 10 + (55² + 55²)/100 = 70.5.
			points[144 + i] = new double[] {x, y, bowl(x, y) + 3.0};
		}
		File las = folder.newFile("bowl.las");
		// Scale 0.01 keeps the bowl heights, which vary in hundredths, from being rounded away.
		LASTestFile.write(las, points, 0.01, 0.0, 0.0);
		File target = new File(folder.getRoot(), "target.las");
		File others = new File(folder.getRoot(), "others.las");

		LASFilteringNoise3Action action = new LASFilteringNoise3Action(false, ActionTestUtil.mediator());
		// 数値地形モデル(下側)、1m、東西と南北の断面
		ActionTestUtil.set(action, "lasFilteringNoise3Dialog", ActionTestUtil.dialog(LASFilteringNoise3Dialog.class,
				"jRadioButtonElevationMax", new JRadioButton(), "jRadioButtonElevationMin", new JRadioButton("", true),
				"jRadioButtonSamplingPitch0000500", new JRadioButton(), "jRadioButtonSamplingPitch0001000", new JRadioButton("", true),
				"jRadioButtonSectionBoth", new JRadioButton("", true), "jRadioButtonSectionEastWest", new JRadioButton(),
				"jRadioButtonSectionSouthNorth", new JRadioButton()));
		// process04 takes the input, the target and other outputs, then the progress objects and
		// the extent.
		ActionTestUtil.call(action, "process04", las, target, others, new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// 地表の144点が対象、四隅の4点だけがその他（試用版は10点ごとに8点を保存する: 116点と4点）
		assertEquals(116, LASReaderUtil.readLasFile(target, null, new SimpleReport(), false, null).getPointSize());
		// With only 4 points, no group of ten fills, so all four corner points are written.
		assertEquals(4, LASReaderUtil.readLasFile(others, null, new SimpleReport(), false, null).getPointSize());
	}

	/**
	 * A paraboloid with its lowest point, 10, at (255, 355), the centre of the grid; height rises
	 * by the squared distance divided by 100.
	 */
	private static double bowl(double x, double y) {
		return 10.0 + ((x - 255.0) * (x - 255.0) + (y - 355.0) * (y - 355.0)) / 100.0;
	}
}
