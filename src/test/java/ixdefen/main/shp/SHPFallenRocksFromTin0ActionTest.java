/*
 * Tests the rockfall path action on a synthetic slope TIN. A rock's 2D path length, written to a
 * DISTANCE field, must follow the terrain, start at the next lower contour, and use only nearby
 * TIN when asked. slopeTin writes the terrain and run fills a stub dialog and calls process02. The
 * distance helper reads the first record of each output shapefile. The output shapefiles are named
 * after the input CSV files.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 落石経路と到達範囲: フォルダを指定すると、その中の浮石・転石のCSVファイルをすべて処理する。
 */
public class SHPFallenRocksFromTin0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The assertion message carries the file name, so a missing output names the CSV it came from.
	 */
	private static String distance(File shp) {
		SHPData data = SHPReadUtil.readShapeFile(shp, new SimpleReport(), null);
		assertNotNull(shp.getName(), data);
		return data.getRecordArrayAlive()[0].getAttributeString("DISTANCE");
	}

	@Test
	public void folderOfRockCsvFilesGivesEveryPath() throws Exception {
		File csv = folder.newFolder("csv");
		Files.write(new File(csv, "r1.csv").toPath(), Arrays.asList("ID,X,Y", "R1,20,30"));
		Files.write(new File(csv, "r2.csv").toPath(), Arrays.asList("ID,X,Y", "R2,20,70"));
		File shp = folder.newFolder("shp");
		// Passing the csv folder clears the file radio button in run, so every CSV in the folder
		// is processed, each into its own shapefile.
		run(csv, slopeTin(100), shp, null);

		// どちらも斜面を80m下って平地で止まる
		assertEquals("80.000", distance(new File(shp, "r1.shp")));
		assertEquals("80.000", distance(new File(shp, "r2.shp")));
	}


	/** 東へ下る勾配0.2の斜面(X=0から100)と、その先の平地(標高80)。Yは0からheightまで */
	private File slopeTin(int height) throws Exception {
		File tin = folder.newFolder("tin");
		List<String> triangles = new ArrayList<String>();
		// x steps cover 0..200 and y steps cover 0..height, in 20 m cells, each split into two
		// triangles as in the erosion test.
		for (int x = 0; x < 200; x += 20) {
			for (int y = 0; y < height; y += 20) {
				double[][] p = {{x, y}, {x + 20, y}, {x + 20, y + 20}, {x, y + 20}};
				for (int[] t : new int[][] {{0, 1, 2}, {0, 2, 3}}) {
					StringBuilder line = new StringBuilder();
					for (int k : t) {
						// For x up to 100, z = 100 - 0.2x, so 96 at x=20 and 80 at x=100; beyond
						// that the ground stays flat at 80.
						line.append(p[k][0]).append(' ').append(p[k][1]).append(' ').append((p[k][0] <= 100) ? 100 - 0.2 * p[k][0] : 80.0).append(' ');
					}
					triangles.add(line.toString().trim());
				}
			}
		}
		Files.write(new File(tin, "t.txt").toPath(), triangles);
		return tin;
	}

	/** 浮石・転石のCSV(ファイルまたはフォルダ)から、経路のシェープファイルをshpフォルダに作る。nearは「近くのTINだけ読む」距離 */
	private void run(File csv, File tin, File shp, String near) throws Exception {
		// The file radio button follows whether csv is a file. The near-TIN checkbox is ticked
		// only when near is non-null. Contours are spaced 1.0, and the path stops at 5 degrees or
		// 10 m. Only the 2D distance field, named DISTANCE, is enabled, and only the shapefile
		// output is set.
		SHPFallenRocksFromTin0Action action = new SHPFallenRocksFromTin0Action(false, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shpFallenRocksFromTin0Dialog", ActionTestUtil.dialog(SHPFallenRocksFromTin0Dialog.class,
				"jRadioButtonFileOrFolderFile", new JRadioButton("", csv.isFile()), "jTextFieldOpenCsv", new JTextField(csv.getPath()),
				"jTextFieldOpenTxtTin", new JTextField(tin.getPath()), "jCheckBoxExpandLengthForTin", new JCheckBox("", near != null),
				"jTextFieldExpandLengthForTin", new JTextField(near),
				"jTextFieldContourLineSpacing", new JTextField("1.0"), "jTextFieldSaveDxfContour", new JTextField(),
				"jTextFieldDispersionAngle", new JTextField("45.0"),
				"jTextFieldExitConditionDegree", new JTextField("5.0"), "jTextFieldExitConditionLength", new JTextField("10.0"),
				"jCheckBoxFieldNameElevMax", new JCheckBox(), "jCheckBoxFieldNameElevMin", new JCheckBox(),
				"jCheckBoxFieldNameElevDiff", new JCheckBox(), "jCheckBoxFieldNameTiltAngle", new JCheckBox(),
				"jCheckBoxFieldNameDistance2D", new JCheckBox("", true), "jTextFieldFieldNameDistance2D", new JTextField("DISTANCE"),
				"jComboBoxCoordSystemNumber", new JComboBox<String>(new String[] {"1系"}),
				"jTextFieldSaveDxfPolyline", new JTextField(), "jTextFieldSaveShpPolyline", new JTextField(shp.getPath()),
				"jTextFieldSaveKmlPolyline", new JTextField()));
		ActionTestUtil.call(action, "process02", new CheckInfo(10), new CheckInfo(10), new Rect3d());
	}

	@Test
	public void pathStartsDownToTheNextLowerContour() throws Exception {
		// 始点の標高は95.6と80.3
		File csv = new File(folder.getRoot(), "r.csv");
		// At x=22 the ground is 100 - 4.4 = 95.6; at x=98.5 it is 100 - 19.7 = 80.3.
		Files.write(csv.toPath(), Arrays.asList("ID,X,Y", "R1,22,30", "R2,98.5,70"));
		File shp = folder.newFolder("shp");
		run(csv, slopeTin(100), shp, null);
		SHPData data = SHPReadUtil.readShapeFile(new File(shp, "r.shp"), new SimpleReport(), null);
		// 始点のすぐ下の等高線から下り、上り返さない: X=22から平地まで、X=98.5から標高80の等高線まで
		assertEquals("78.000", data.getRecordArrayAlive()[0].getAttributeString("DISTANCE"));
		assertEquals("1.500", data.getRecordArrayAlive()[1].getAttributeString("DISTANCE"));
	}

	@Test
	public void nearTinOfEachFileGivesItsOwnContours() throws Exception {
		// 南北に離れた2つのファイルの浮石が、それぞれの近く(距離50)のTINだけで斜面を下る
		File csv = folder.newFolder("csv");
		Files.write(new File(csv, "r1.csv").toPath(), Arrays.asList("ID,X,Y", "R1,20,30"));
		Files.write(new File(csv, "r2.csv").toPath(), Arrays.asList("ID,X,Y", "R2,20,470"));
		File shp = folder.newFolder("shp");
		// The TIN spans y 0..500, and the rocks at y=30 and y=470 lie 440 apart, so with near 50
		// each file loads only the TIN around its own rock.
		run(csv, slopeTin(500), shp, "50");
		// どちらも読み込んだTIN(X=80まで)の端の手前、X=75の等高線まで55m下る
		assertEquals("55.000", distance(new File(shp, "r1.shp")));
		assertEquals("55.000", distance(new File(shp, "r2.shp")));
	}
}
