/*
 * Checks that a sliver triangle dropped for being too small is not brought back when the TIN is
 * rebuilt. The input is two triangles forming a 10 m square plus a third triangle under the bottom
 * edge. With a minimum area of 1, process02 writes out.txt, and no line of it may contain the
 * sliver's apex.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * TIN(.txt)を再構成：面積が小さいとして除いた三角ポリゴンは、再構成に使わない。
 */
public class TINTxtRepairGap2ActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void smallTriangleRemovedIsNotRebuilt() throws Exception {
		File in = tmp.newFile("in.txt");
		// The third triangle has a base of 10 along y = 0 and an apex at (5,-0.001). Its area is
		// 10 × 0.001 / 2 = 0.005, below the minimum of 1.
		Files.write(in.toPath(), ("0.000 0.000 1.000 10.000 0.000 1.000 10.000 10.000 1.000\n"
				+ "0.000 0.000 1.000 10.000 10.000 1.000 0.000 10.000 1.000\n"
				+ "0.000 0.000 1.000 5.000 -0.001 1.000 10.000 0.000 1.000\n").getBytes("UTF-8"));
		File out = new File(tmp.getRoot(), "out.txt");
		TINTxtRepairGap2Action action = new TINTxtRepairGap2Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinTxtRepairGap2Dialog", ActionTestUtil.dialog(TINTxtRepairGap2Dialog.class,
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true), "jTextFieldOpenTinTxt", new JTextField(in.getPath()),
				"jTextFieldPolygonAreaMin", new JTextField("1"), "jTextFieldSaveTinTxt", new JTextField(out.getPath())));
		ActionTestUtil.call(action, "process02", in, out, new CheckInfo(10), new CheckInfo(10), new Rect3d());
		// -0.001 appears only at the sliver's apex, so any line containing it would carry that
		// triangle.
		assertEquals(0, Files.readAllLines(out.toPath()).stream().filter(line -> line.contains("-0.001")).count());
	}
}
