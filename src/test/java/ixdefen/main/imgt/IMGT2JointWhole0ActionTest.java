/*
 * Tests the static joinVertical, which stacks images from top to bottom and drops overlaps[i] rows
 * from the top of image i+1. Each row gets its own colour, so every output row can be traced back
 * to its source image and row.
 */
package ixdefen.main.imgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * 全体画像作成で、上下のカメラの画像を重複を除いて縦につなぐ規則を確かめる。
 */
public class IMGT2JointWhole0ActionTest {

	private static BufferedImage image(int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// 行ごとに色を変える（上から rgb, rgb+1, ...）
				image.setRGB(x, y, rgb + y);
			}
		}
		return image;
	}

	@Test
	public void dropsTheOverlappingTopRowsOfEachLowerImage() {
		BufferedImage top = image(3, 4, 0x100000);
		BufferedImage middle = image(3, 5, 0x200000);
		BufferedImage bottom = image(2, 3, 0x300000);
		// The overlap array has one entry fewer than the images: 2 applies to middle and 1 to
		// bottom.
		BufferedImage whole = IMGT2JointWhole0Action.joinVertical(
				new BufferedImage[] { top, middle, bottom }, new int[] { 2, 1 });
		// 4 + (5 - 2) + (3 - 1) 行、幅は一番上の画像
		assertEquals(3, whole.getWidth());
		assertEquals(9, whole.getHeight());
		// Row 3 is top's last row; row 4 is middle's row 2, since its rows 0–1 were dropped; row 6
		// is middle's row 4; row 7 is bottom's row 1; and at (2,8), past the 2-pixel-wide bottom
		// image, the pixel keeps a new image's initial 0.
		assertEquals(0x100003, whole.getRGB(0, 3) & 0xffffff);
		assertEquals(0x200002, whole.getRGB(0, 4) & 0xffffff);
		assertEquals(0x200004, whole.getRGB(2, 6) & 0xffffff);
		assertEquals(0x300001, whole.getRGB(1, 7) & 0xffffff);
		// 狭い画像の右側は黒
		assertEquals(0, whole.getRGB(2, 8) & 0xffffff);
	}

	@Test
	public void refusesAnOverlapAsTallAsTheLowerImage() {
		// An overlap of 3 on a 3-row lower image would leave no rows, and the result is null.
		assertNull(IMGT2JointWhole0Action.joinVertical(
				new BufferedImage[] { image(2, 4, 0), image(2, 3, 0) }, new int[] { 3 }));
	}
}
