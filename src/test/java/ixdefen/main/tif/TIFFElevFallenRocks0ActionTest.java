/*
 * Saves a level 3 by 3 elevation TIFF on a 1 m grid, reads it back as a grid, and runs the fallen
 * rocks step with only the Mexican hat PNG requested. The image must have one pixel per grid
 * point. Its world file must give a 1 m pixel, with the centre of the upper-left pixel on the
 * upper-left grid point.
 */
package ixdefen.main.tif;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.tif.TIFElevDef;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * TIFF(標高)から落石の発生源: 3×3の格子点は3×3画素の画像になり、ワールドファイルの画素の大きさは格子間隔、
 * 左上の画素の中心は左上の格子点になる。
 */
public class TIFFElevFallenRocks0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void imageHasOnePixelPerGridPoint() throws Exception {
		SimpleReport report = new SimpleReport();
		Point3d[] points = new Point3d[9];
		Point3s[] point3s = new Point3s[9];
		for (int i = 0; i < 9; i++) {
			// x runs from 100 to 102 and y from 200 to 202 in 1 m steps, and every height is 10,
			// so the surface is flat.
			points[i] = new Point3d(100.0 + (i % 3), 200.0 + (i / 3), 10.0);
			// Matching Point3s with z 0 and no extra data, passed to process05 together with the
			// grid.
			point3s[i] = new Point3s(points[i].x, points[i].y, 0.0, null);
		}
		File tif = new File(folder.getRoot(), "in.tif");
		TIFElevSaveUtil.saveTifElev(9, 1.0, 1.0, points, TIFElevDef.TIFF_UNDEF_VALUE, tif, null, true, report);
		RectGridXY grid = TIFElevReadUtil.createRectGridXy(tif, null, report, false);
		File png = new File(folder.getRoot(), "hat.png");

		TIFFElevFallenRocks0Action action = new TIFFElevFallenRocks0Action(true, ActionTestUtil.mediator());
		// hasLicense is set to true before the run.
		ActionTestUtil.set(action, "hasLicense", true);
		ActionTestUtil.set(action, "tiffElevFallenRocks0Dialog", ActionTestUtil.dialog(TIFFElevFallenRocks0Dialog.class,
				"jTextFieldPsiTintsMin", new JTextField("-1"),
				"jTextFieldPsiTintsMax", new JTextField("1"),
				"jRadioButtonTintsColorHue", new JRadioButton("", true),
				"jRadioButtonTintsColorWavelet", new JRadioButton(),
				"jRadioButtonImageFileFormatPng", new JRadioButton("", true),
				"jRadioButtonImageFileFormatTIF", new JRadioButton(),
				"jTextFieldSavePngMexicanHat", new JTextField(png.getPath()),
				"jTextFieldSavePngHatAngle", new JTextField(""),
				"jTextFieldSaveLasMexicanHat", new JTextField(""),
				"jRadioButtonContourStep000000", new JRadioButton("", true)));
		// The same grid and point array are passed for both pairs, with pixel sizes of 1.0 in x
		// and y.
		action.process05(1.0, 1.0, grid, point3s, grid, point3s, new CheckInfo(10), new CheckInfo(10));

		BufferedImage image = ImageIO.read(png);
		assertEquals(3, image.getWidth());
		assertEquals(3, image.getHeight());
		// The world file takes the PNG base name with the .pgw extension.
		List<String> world = Files.readAllLines(new File(folder.getRoot(), "hat.pgw").toPath());
		assertEquals(1.0, Double.parseDouble(world.get(0)), 1e-6);
		// World file lines are pixel width, two rotation terms, pixel height, then the x and y of
		// the upper-left pixel centre; the height is negative because rows run southward.
		assertEquals(-1.0, Double.parseDouble(world.get(3)), 1e-6);
		assertEquals(100.0, Double.parseDouble(world.get(4)), 1e-6);
		// The upper-left pixel lies on the northern row, y = 200 + 2 = 202, not on the minimum
		// 200.
		assertEquals(202.0, Double.parseDouble(world.get(5)), 1e-6);
	}
}
