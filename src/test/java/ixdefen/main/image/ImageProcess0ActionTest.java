/*
 * Converts a three-pixel colour row to gray with the action's static helper and checks the image
 * type and each gray value.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * 画像処理0で、カラー画像が輝度 (0.299R + 0.587G + 0.114B) のグレー画像になることを確かめる。
 */
public class ImageProcess0ActionTest {

	@Test
	public void convertsEachPixelToItsLuminance() {
		BufferedImage color = new BufferedImage(3, 1, BufferedImage.TYPE_INT_RGB);
		color.setRGB(0, 0, 0xff0000);
		color.setRGB(1, 0, 0x00ff00);
		color.setRGB(2, 0, 0x808080);
		BufferedImage gray = ImageProcess0Action.toGray(color);
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, gray.getType());
		// 0.299×255 = 76.2 gives 76, and 0.587×255 = 149.7 gives 150, so values are rounded, not
		// truncated; the weights sum to 1, so gray 128 stays 128.
		assertEquals(76, gray.getRaster().getSample(0, 0, 0));
		assertEquals(150, gray.getRaster().getSample(1, 0, 0));
		assertEquals(128, gray.getRaster().getSample(2, 0, 0));
	}
}
