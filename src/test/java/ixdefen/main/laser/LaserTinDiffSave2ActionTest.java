/*
 * Checks that once measureCanceled is set, process5 adds no grid height differences to the area
 * map. Two TIN text files cover the same 10 m square at 5 m and 3 m, and process5 is called
 * through reflection with most outputs null.
 */
package ixdefen.main.laser;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 標高差シェープ保存2: 中断した後は格子の標高差を集計、出力しない。
 */
public class LaserTinDiffSave2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cancelStopsTheGrid() throws Exception {
		// 0～10m四方を覆う2つの三角形 現在は標高5m、過去は3m
		File current = folder.newFile("current.txt");
		// Each line holds three x y z vertices, one triangle. The two triangles cover 0..10 on
		// both axes.
		Files.write(current.toPath(), "0 0 5 10 0 5 10 10 5\n0 0 5 10 10 5 0 10 5\n".getBytes(StandardCharsets.US_ASCII));
		File past = folder.newFile("past.txt");
		Files.write(past.toPath(), "0 0 3 10 0 3 10 10 3\n0 0 3 10 10 3 0 10 3\n".getBytes(StandardCharsets.US_ASCII));
		LaserTinDiffSave2Action action = new LaserTinDiffSave2Action(ActionTestUtil.mediator());
		// A mesh size of 2 would give 5 × 5 cells over the square if the run were not cancelled.
		ActionTestUtil.set(action, "laserTinDiffSave2Dialog", ActionTestUtil.dialog(LaserTinDiffSave2Dialog.class,
				"jTextFieldOpenSimaVegetationPast", new JTextField(), "jTextFieldOpenSimaVegetationCurr", new JTextField(),
				"jCheckBoxCalcRelative", new JCheckBox(), "jCheckBoxSkipSteep", new JCheckBox(),
				"jTextFieldMeshSize", new JTextField("2")));
		// モニターのキャンセルボタンが押された
		action.measureCanceled = true;
		// A raw HashMap, which process5 fills with area entries.
		HashMap areaMap = new HashMap();
		Rect2d rect = new Rect2d(0.0, 0.0, 10.0, 10.0);
		// The two Rect2d arguments are the same square. "1" and "sheet" are passed as given, and
		// every null leaves an input or output out.
		ActionTestUtil.call(action, "process5", current, past, null, rect, rect, null, "1",
				null, null, null, null, null, null, "sheet", null, null, null, null, areaMap, new CheckInfo(10));

		// An empty map shows that no cell was counted.
		assertTrue(areaMap.isEmpty());
	}
}
