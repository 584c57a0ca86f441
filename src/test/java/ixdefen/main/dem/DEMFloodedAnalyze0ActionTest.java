/*
 * Checks that process03 of the flood analysis finds an evacuation target for a flooded cell at the
 * largest X and largest Y. The mesh CSV holds a 2×2 grid, 12.5 m apart. The search offsets come
 * from Point2iUtil.fromNearToFar(100). The output file keeps the input's name in the save folder
 * and must contain a header and one row for D.
 */
package ixdefen.main.dem;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Point2iUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 浸水解析: 最大のX、最大のYにある浸水メッシュも避難先を探す。
 */
public class DEMFloodedAnalyze0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void floodedCellOnTheLastColumnAndRowIsAnalysed() throws Exception {
		// 2×2のメッシュ(12.5m間隔)。右上(最大X、最大Y)だけが浸水、左下が避難先
		File input = folder.newFile("mesh.csv");
		// The last column is the flag: D, the top-right cell, has 1 and A, the bottom-left, has 2;
		// D also has z 1.0.
		Files.write(input.toPath(), Arrays.asList("ID,x,y,z,t1,t30,flag",
				"A,500000.0,3900000.0,0.0,10,20,2", "B,500012.5,3900000.0,0.0,10,20,3",
				"C,500000.0,3900012.5,0.0,10,20,3", "D,500012.5,3900012.5,1.0,10,20,1"));
		File saveFolder = folder.newFolder("save");

		DEMFloodedAnalyze0Action action = new DEMFloodedAnalyze0Action(ActionTestUtil.mediator());
		JComboBox<String> system = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6"});
		system.setSelectedIndex(5);
		ActionTestUtil.set(action, "demFloodedAnalyze0Dialog",
				ActionTestUtil.dialog(DEMFloodedAnalyze0Dialog.class, "jComboBoxCoordSystemNumber", system));
		ActionTestUtil.call(action, "process03", Point2iUtil.fromNearToFar(100), input, saveFolder, new CheckInfo(10),
				new CheckInfo(10));

		List<String> lines = Files.readAllLines(new File(saveFolder, "mesh.csv").toPath());
		assertEquals(2, lines.size());
		// The result row begins with the flooded cell D followed by its target A.
		assertEquals("D,A,", lines.get(1).substring(0, 4));
	}
}
