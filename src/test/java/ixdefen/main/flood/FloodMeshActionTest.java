/*
 * Places both the plane-coordinate and the degree dialogs on the flood mesh action, each set to
 * write a numbered CSV to its own path. It runs process02 on a small latitude/longitude rectangle
 * with the coordinate system type forced to 1. It checks that only the degree dialog's CSV is
 * written.
 */
package ixdefen.main.flood;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Coordinate;

/**
 * 浸水想定区域のメッシュ: 今の座標系のダイアログの設定だけで出力する。
 */
public class FloodMeshActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void degreeRunDoesNotRewriteTheFilesOfAnEarlierPlaneRun() throws Exception {
		FloodMeshAction action = new FloodMeshAction(ActionTestUtil.mediator());
		File csvXY = new File(folder.getRoot(), "xy.csv");
		File csvBL = new File(folder.getRoot(), "bl.csv");
		// 平面直角座標で一度開いたダイアログが残っている
		ActionTestUtil.set(action, "floodMeshDialogXY", ActionTestUtil.dialog(FloodMeshDialogXY.class,
				"jCheckBoxCsvNumber", new JCheckBox("", true), "jTextFieldCsvNumberName", new JTextField(csvXY.getPath()),
				"jCheckBoxRatioBuild", new JCheckBox(), "jCheckBoxRatioRoad", new JCheckBox(),
				"jCheckBoxElevation", new JCheckBox(), "jCheckBoxShpMesh", new JCheckBox()));
		ActionTestUtil.set(action, "floodMeshDialogBL", ActionTestUtil.dialog(FloodMeshDialogBL.class,
				"jCheckBoxCsvNumber", new JCheckBox("", true), "jTextFieldCsvNumberName", new JTextField(csvBL.getPath()),
				"jCheckBoxAreaRatio", new JCheckBox(), "jCheckBoxShpMesh", new JCheckBox()));
		Polyline3d polygon = new Polyline3d(5);
		// The rectangle is closed: its fifth vertex repeats the first.
		polygon.add(129.870, 32.750, 0);
		polygon.add(129.875, 32.750, 0);
		polygon.add(129.875, 32.754, 0);
		polygon.add(129.870, 32.754, 0);
		polygon.add(129.870, 32.750, 0);
		// The global system type is saved and put back in finally, so later tests see the original
		// value even if process02 throws.
		int systemType = Coordinate.getSystemType();
		Coordinate.setSystemType(1);
		try {
			ActionTestUtil.call(action, "process02", polygon, new CheckInfo(10), new CheckInfo(10));
		} finally {
			Coordinate.setSystemType(systemType);
		}
		// If the leftover XY dialog's settings had been used as well, xy.csv would also exist.
		assertTrue(csvBL.exists());
		assertFalse(csvXY.exists());
	}
}
