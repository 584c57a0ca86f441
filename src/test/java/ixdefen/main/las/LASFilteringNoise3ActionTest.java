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
 * LASをフィルタリング(凸包): 谷の形の断面（すべての点が凸包の下側にある）でも処理できる。
 */
public class LASFilteringNoise3ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valleySectionKeepsItsGround() throws Exception {
		// 東西の1断面に、谷の形に並ぶ10点
		double[][] points = new double[10][];
		for (int i = 0; i < points.length; i++) {
			double x = 1000.5 + i;
			points[i] = new double[] {x, 2000.2, 10.0 + (x - 1005.0) * (x - 1005.0) / 10.0};
		}
		File las = folder.newFile("valley.las");
		LASTestFile.write(las, points, 0.01, 0.0, 0.0);
		File target = new File(folder.getRoot(), "target.las");
		File others = new File(folder.getRoot(), "others.las");

		LASFilteringNoise3Action action = new LASFilteringNoise3Action(false, ActionTestUtil.mediator());
		// 数値地形モデル(下側)、1m、東西の断面のみ
		ActionTestUtil.set(action, "lasFilteringNoise3Dialog", ActionTestUtil.dialog(LASFilteringNoise3Dialog.class,
				"jRadioButtonElevationMax", new JRadioButton(), "jRadioButtonElevationMin", new JRadioButton("", true),
				"jRadioButtonSamplingPitch0000500", new JRadioButton(), "jRadioButtonSamplingPitch0001000", new JRadioButton("", true),
				"jRadioButtonSectionBoth", new JRadioButton(), "jRadioButtonSectionEastWest", new JRadioButton("", true),
				"jRadioButtonSectionSouthNorth", new JRadioButton()));
		ActionTestUtil.call(action, "process04", las, target, others, new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// 凸包の下側の点が地表になる（試用版は9点、10点のどちらでも8点を保存する）
		assertEquals(8, LASReaderUtil.readLasFile(target, null, new SimpleReport(), false, null).getPointSize());
	}
}
