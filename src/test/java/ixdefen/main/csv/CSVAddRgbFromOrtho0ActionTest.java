package ixdefen.main.csv;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import ixdefen.file.las.LASPoint;
import ixdefen.util.BufferReport;

import org.jogamp.vecmath.Point3d;

/**
 * 点に、ワールドファイル付きのオルソ画像のその位置の色が付き、画像の外の点は白になることを確かめる。
 */
public class CSVAddRgbFromOrtho0ActionTest {

	@Test
	public void pointsTakeTheColourOfTheirPixel() throws Exception {
		File dir = Files.createTempDirectory("rgb").toFile();
		// 2x2 画素、1画素1m、左上の画素の中心が(0.5, 1.5)
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF0000);
		image.setRGB(1, 1, 0x0000FF);
		File png = new File(dir, "ortho.png");
		ImageIO.write(image, "png", png);
		Files.write(new File(dir, "ortho.pgw").toPath(), "1\n0\n0\n-1\n0.5\n1.5\n".getBytes());

		Point3d[] points = { new Point3d(0.5, 1.5, 10), new Point3d(1.5, 0.5, 11), new Point3d(5, 5, 12) };
		LASPoint[] colored = CSVAddRgbFromOrtho0Action.addRgb(points, new File[] { png }, true, null, new BufferReport());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(out, true, "UTF-8");
		ps.println(CSVAddRgbFromOrtho0Action.createHeader(true, ','));
		assertEquals(3, CSVAddRgbFromOrtho0Action.writePoints(colored, true, ',', ps));
		String[] lines = out.toString("UTF-8").split("\\R");
		assertEquals("測量X,測量Y,標高,R,G,B", lines[0]);
		// 測量X(数学Y)が先
		assertEquals("1.500,0.500,10.000,255,0,0", lines[1]);
		assertEquals("0.500,1.500,11.000,0,0,255", lines[2]);
		assertEquals("5.000,5.000,12.000,255,255,255", lines[3]);
	}
}
