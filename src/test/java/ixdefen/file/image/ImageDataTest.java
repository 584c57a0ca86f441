/*
 * Checks ImageData.processReplaceByHue on an image loaded in 2 by 2 tiles. Pixels whose hue lies
 * outside the range from the first angle to the second are set to the given colour, in every tile.
 */
package ixdefen.file.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import ixdefen.geometry.Rect2d;

/**
 * 色相タブの処理で、分割して読んだ画像の色相範囲外の画素が背景色になる規則（範囲が0度をまたぐ場合も）を確かめる。
 */
public class ImageDataTest {

	private static ImageData load(File file) {
		// 2x2 に分割、フルサイズ保持
		ImageData imageData = new ImageData(file.getAbsolutePath(), file.getName(), new Rect2d(0, 0, 4, 4), null, true, 2);
		imageData.loadImage(true);
		return imageData;
	}

	@Test
	public void replacesPixelsOutsideTheHueRangeInEveryTile() throws Exception {
		// 左半分は緑(色相120)、右半分は赤(色相0)
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				image.setRGB(x, y, x < 2 ? 0x00ff00 : 0xff0000);
			}
		}
		File file = new File(Files.createTempDirectory("hue").toFile(), "a.png");
		ImageIO.write(image, "png", file);
		int white = 0xFFFFFFFF;

		// The source and the target are separate loads of the same file.
		ImageData source = load(file);
		ImageData target = load(file);
		// The range 90 to 180 keeps green (hue 120) and replaces red (hue 0); pixels (0, 3) and
		// (3, 0) fall in the bottom-left and top-right tiles.
		target.processReplaceByHue(source, 90, 180, white);
		assertEquals(0x00ff00, target.getBufferedImage().getRGB(0, 3) & 0xffffff);
		// getRGB returns ARGB, so white is compared with its alpha byte, while the kept colours
		// are masked to RGB.
		assertEquals(white, target.getBufferedImage().getRGB(3, 0));

		// A fresh target is needed because the first call has already whitened the red half.
		target = load(file);
		// The range 300 to 60 wraps through 0, so red is kept and green is replaced; pixels (1, 1)
		// and (2, 2) cover the two remaining tiles.
		target.processReplaceByHue(source, 300, 60, white);
		assertEquals(white, target.getBufferedImage().getRGB(1, 1));
		assertEquals(0xff0000, target.getBufferedImage().getRGB(2, 2) & 0xffffff);
	}
}
