/*
 * Tests steep-slope extraction from a folder of TIN text files, each named after its map sheet.
 * Each test sets the option key type, writes a two-triangle 45-degree slope, picks level 1000 from
 * the combo and calls process01. A 20 m climb must put two rising polylines in the check list with
 * the given description. A 3 m climb must still save the steep triangles to the first output
 * folder.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;

/**
 * TIN(.txt)から急傾斜地: 5mを超えて上がる急傾斜の三角形は、上がるポリラインをチェックリストに出す。
 */
public class TINTxtToSteepSlopeActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void climbingPolylineIsListed() throws Exception {
		// The option is static state, so each test sets it again.
		AppOpt.setOptKeyType(44); // 傾斜角を求める版(このメニューのある WelraTro3D_SE_0)
		// 図郭 09LD352B (レベル1000) の中の 45度の斜面。どちらの三角形も中心から上端まで 5m を超えて上がる
		File in = folder.newFolder("in");
		// x runs from -19000 to -18980 while z rises from 100 to 120, so 20 m across gives 20 m
		// up, a 45-degree slope.
		Files.write(new File(in, "09LD352B.txt").toPath(), ("-19000 -40500 100 -18980 -40500 120 -18980 -40490 120\n"
				+ "-19000 -40500 100 -18980 -40490 120 -19000 -40490 100\n").getBytes("UTF-8"));
		JComboBox<String> mapLevel = new JComboBox<String>(new String[] {"500", "1000"});
		// Index 1 picks "1000".
		mapLevel.setSelectedIndex(1);
		TINTxtToSteepSlopeAction action = new TINTxtToSteepSlopeAction(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinTxtToSteepSlopeDialog", ActionTestUtil.dialog(TINTxtToSteepSlopeDialog.class,
				"jTextFieldOpenTxt", new JTextField(in.getPath()), "jComboBoxMapLevel", mapLevel,
				"jTextFieldExpandLength", new JTextField("50"), "jTextFieldSaveShp0", new JTextField(),
				"jTextFieldSaveShp1", new JTextField()));
		CheckInfo info = new CheckInfo(10);
		ActionTestUtil.call(action, "process01", info, new CheckInfo(10), new Rect3d());

		// There are two entries, one for each triangle.
		assertEquals(2, info.size());
		assertEquals("急傾斜の斜面を上がるポリライン", info.getDescription(0));
	}

	@Test
	public void steepTrianglesWithoutFiveMetreClimbAreSaved() throws Exception {
		AppOpt.setOptKeyType(44);
		// 45度の斜面だが高さの差は3mなので、5mを超えて上がる三角形はない
		File in = folder.newFolder("in");
		// The same slope on a 3 m square: z goes from 100 to 103.
		Files.write(new File(in, "09LD352B.txt").toPath(), ("-19000 -40500 100 -18997 -40500 103 -18997 -40497 103\n"
				+ "-19000 -40500 100 -18997 -40497 103 -19000 -40497 100\n").getBytes("UTF-8"));
		File out0 = folder.newFolder("out0");
		JComboBox<String> mapLevel = new JComboBox<String>(new String[] {"500", "1000"});
		mapLevel.setSelectedIndex(1);
		TINTxtToSteepSlopeAction action = new TINTxtToSteepSlopeAction(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinTxtToSteepSlopeDialog", ActionTestUtil.dialog(TINTxtToSteepSlopeDialog.class,
				"jTextFieldOpenTxt", new JTextField(in.getPath()), "jComboBoxMapLevel", mapLevel,
				"jTextFieldExpandLength", new JTextField("50"), "jTextFieldSaveShp0", new JTextField(out0.getPath()),
				"jTextFieldSaveShp1", new JTextField()));
		ActionTestUtil.call(action, "process01", new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// 急傾斜の三角ポリゴンはすべて最初のフォルダに出る
		assertTrue(new File(out0, "09LD352B.shp").exists());
	}
}
