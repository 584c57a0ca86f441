/*
 * Draws one four-corner SOLID through DXFData.fill2D into a 100 by 100 RGB image and samples
 * pixels to check which corner order is used for the fill.
 */
package ixdefen.file.dxf;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;

/**
 * DXFから画像作成(内側を塗りつぶす)：4隅のSOLIDはDXFの順(1-2-4-3)の四角形として塗られる。
 */
public class DXFSolidFillTest {

	@Test
	public void fourCornerSolidFillsTheWholeSquare() {
		DXFData data = new DXFData(new Rect3d(), "s.dxf", "/tmp/s.dxf");
		// 1:左下 2:右下 3:左上 4:右上
		data.addSolid(0, 0, 0, 100, 0, 0, 0, 100, 0, 100, 100, 0, "S", 1, null);
		data.updateDataRect();
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		Rect2d rect2d = new Rect2d(0, 0, 100, 100);
		double[][] matrix = Geom2d.getMatrix(0, 100, 0, 0, 100, 100, 0, 0, 0, 100, 100, 0);
		data.fill2D(rect2d, matrix, null, g2d);
		// 左辺の中ほど(砂時計形なら塗られない所)も塗られる
		assertEquals(0xff0000, image.getRGB(10, 50) & 0xffffff);
		// (50, 10) lies inside the bottom triangle of the hourglass as well, so it is filled with
		// either order; (10, 50) is the pixel that tells the two orders apart.
		assertEquals(0xff0000, image.getRGB(50, 10) & 0xffffff);
	}
}
