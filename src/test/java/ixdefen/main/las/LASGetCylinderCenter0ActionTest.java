/*
 * Places six points on a 1 m diameter circle and two more 0.9 m from its centre, then runs
 * LASGetCylinderCenter0Action with the cylinder described in a CSV row. The points cut for
 * cylinder P1 go to a LAS named after the input and the cylinder. Only the six circle points may
 * be in it, so the cut radius, half the diameter plus the gap, lies between 0.5 m and 0.9 m.
 */
package ixdefen.main.las;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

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
 * 円柱の中心: 点群を切り出す水平の半径は、CSVの直径の半分にずれを足したもの。
 */
public class LASGetCylinderCenter0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointsAreCutAtTheRadiusPlusTheGap() throws Exception {
		// 直径1mの柱の面の6点と、中心から0.9m離れた2点
		double[][] points = new double[8][];
		for (int i = 0; i < 6; i++) {
			// Six angles 60° apart give points exactly 0.5 m from (100, 200), on the face of the
			// 1.0 m diameter.
			double angle = Math.PI * i / 3.0;
			points[i] = new double[] {100.0 + 0.5 * Math.cos(angle), 200.0 + 0.5 * Math.sin(angle), 10.0};
		}
		// These two points lie 0.9 m east and west of the centre at the same height, so only the
		// horizontal radius excludes them.
		points[6] = new double[] {100.9, 200.0, 10.0};
		points[7] = new double[] {99.1, 200.0, 10.0};
		File las = folder.newFile("a.las");
		// The 0.001 scale keeps the cosine and sine offsets to the millimetre, so the circle
		// points stay close to 0.5 m from the centre.
		LASTestFile.write(las, points, 0.001, 0.0, 0.0);
		// 使用,名前,直径,中心X,中心Y,中心Z,高さ
		File csv = folder.newFile("pole.csv");
		// The row gives diameter 1.0, centre (100, 200, 10) and height 2.0; all eight points are
		// at height 10.0.
		Files.write(csv.toPath(), Arrays.asList("use,name,diameter,x,y,z,height", "1,P1,1.0,100.0,200.0,10.0,2.0"));
		File folderSave = folder.newFolder("save");

		LASGetCylinderCenter0Action action = new LASGetCylinderCenter0Action(false, ActionTestUtil.mediator());
		// Only the LAS save folder is set; the empty OBJ, DXF and CSV paths skip those outputs.
		ActionTestUtil.set(action, "lasGetCylinderCenter0Dialog", ActionTestUtil.dialog(LASGetCylinderCenter0Dialog.class,
				"jCheckBoxRgbMin", new JCheckBox(), "jTextFieldOpenCsv", new JTextField(csv.getPath()),
				"jTextFieldGapHorizontal", new JTextField("50.0"), "jRadioButtonFileOrFolderFile", new JRadioButton("", true),
				"jTextFieldOpenLas", new JTextField(las.getPath()), "jTextFieldSaveLas", new JTextField(folderSave.getPath()),
				"jTextFieldSaveObj", new JTextField(""), "jTextFieldSaveDxf", new JTextField(""), "jTextFieldSaveCsv", new JTextField("")));
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// The output name joins the LAS name a and the cylinder name P1; six points show that the
		// 0.9 m points fell outside the cut.
		assertEquals(6, LASReaderUtil.readLasFile(new File(folderSave, "a_P1.las"), null, new SimpleReport(), false, null).getPointSize());
	}
}
