/*
 * Loads a 300×100 BMP painted red, green and blue in thirds, wraps it as one IMGTImage whose clip
 * is the middle third, and checks the view through centerColor. The steps must run in this order:
 * processPick selects the image, and storeState copies its state into a Hashtable before translate
 * moves the clip. saveClippingCsv then writes a.csv beside the BMP, and restoreState brings back
 * the copied state.
 */
package ixdefen.main.imgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;

import ixdefen.geometry.Rect2d;
import ixdefen.util.SimpleReport;

/**
 * 画像位置調整で、選択画像の移動がその切り取り範囲を動かし、取り消しで戻り、
 * 切り取りCSVへ保存される規則を確かめる。
 */
public class IMGTDataTest {

	// 実座標 (0,0)-(100,100) を表示 (0,0)-(100,100) に（Yは下向き）
	private static final double[][] TO_VIEW = { { 1, 0, 0 }, { 0, -1, 100 }, { 0, 0, 1 } };

	/**
	 * Draws the data into a 100×100 view through TO_VIEW, requires draw2D to return true, and
	 * returns the centre pixel's colour without alpha.
	 */
	private static int centerColor(IMGTData data) {
		BufferedImage view = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = view.createGraphics();
		assertTrue(data.draw2D(false, true, new Rect2d(0, 0, 100, 100), TO_VIEW, g, null, false));
		g.dispose();
		return view.getRGB(50, 50) & 0xffffff;
	}

	@Test
	public void moveShiftsTheClipUndoRestoresItAndTheCsvKeepsTheCenter() throws Exception {
		File dir = Files.createTempDirectory("imgt").toFile();
		// 幅300の画像を100ずつ赤、緑、青に塗る
		BufferedImage source = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 100; y++) {
				source.setRGB(x, y, x < 100 ? 0xff0000 : x < 200 ? 0x00ff00 : 0x0000ff);
			}
		}
		File bmp = new File(dir, "a.bmp");
		ImageIO.write(source, "bmp", bmp);
		// The clip Rectangle(100,0,100,100) covers the green third, so the view centre starts
		// green.
		IMGTImage image = new IMGTImage(bmp, new Rect2d(0, 0, 100, 100), 150, 50, 1.0, 0.0,
				new Rectangle(100, 0, 100, 100), new SimpleReport());
		IMGTData data = new IMGTData(new IMGTImage[] { image });
		assertEquals(0x00ff00, centerColor(data));

		data.processPick(10, 10);
		assertEquals(image, data.getSelectedImage());
		Hashtable<Object, Object> before = new Hashtable<Object, Object>();
		image.storeState(before);
		// Moving by 100 in x shifts the clip to 200–300, the blue third.
		image.translate(100, 0);
		data.processPick(-10, -10);
		assertEquals(0x0000ff, centerColor(data));

		assertTrue(data.saveClippingCsv(new SimpleReport()));
		double[] scaleAngle = new double[2];
		// The moved clip, 200–300 by 0–100, has its centre at (250, 50), and the scale comes back
		// as 1.0.
		Point center = IMGTUtil.readClippingCsv(new File(dir, "a.csv"), scaleAngle, new SimpleReport());
		assertEquals(new Point(250, 50), center);
		assertEquals(1.0, scaleAngle[0], 0.0);

		// Restoring the state taken before translate puts the clip back on the green third.
		image.restoreState(before);
		assertEquals(0x00ff00, centerColor(data));
	}
}
