/*
 * Writes a two-triangle TIN text file in which the second triangle repeats two positions of the
 * first with other heights, then runs the differing-elevation vertex check. Each mismatch must be
 * reported at its own vertex: (10,0) with a difference of 2 and (0,0) with a difference of 1.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * TIN 頂点をリストアップ: 同じ位置で標高値が異なる頂点。
 */
public class TINQueryCheck1ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void eachDifferingApexOfOneTriangleKeepsItsOwnPlace() throws Exception {
		// 2番目の三角形の1番目の頂点は標高差1、2番目の頂点は標高差2
		File txt = folder.newFile("tin.txt");
		// Each line is an id followed by three x y z vertices; the second triangle has (0,0) at z
		// 1 and (10,0) at z 2, against z 0 in the first.
		Files.write(txt.toPath(), "1 0 0 0 10 0 0 0 10 0\n2 0 0 1 10 0 2 5 -10 0\n".getBytes());
		TINQueryCheck1Action action = new TINQueryCheck1Action(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinQueryCheck1Dialog", ActionTestUtil.dialog(TINQueryCheck1Dialog.class,
				"jCheckBoxConditionDifferentElevation", new JCheckBox("", true)));
		CheckInfo checkInfo = new CheckInfo(10);
		ActionTestUtil.call(action, "process02", null, txt, checkInfo, null, new Rect3d());

		assertEquals(2, checkInfo.size());
		// The 2 m mismatch at x = 10 comes first, then the 1 m mismatch at x = 0.
		assertEquals(10.0, checkInfo.getCheckSet(0).getPoint3d().x, 0.0);
		assertEquals(0.0, checkInfo.getCheckSet(1).getPoint3d().x, 0.0);
		assertEquals("tin.txt 頂点の標高値が異なる 1番目の頂点 標高差=1.000000m", checkInfo.getDescription(1));
	}
}
