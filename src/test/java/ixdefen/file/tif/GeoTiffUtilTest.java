/*
 * Writes a 2×1 grayscale TIFF without geo keys through ImageIO. It checks that
 * GeoTiffUtil.getGeoTiffInfo gives a Strip Offsets value at which the two pixel bytes sit in the
 * file.
 */
package ixdefen.file.tif;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GeoTiffの情報: Strip Offsets はGeoKeyの無いTIFFでも、画素の並ぶ位置を返す。
 */
public class GeoTiffUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void stripOffsetsOfATiffWithoutGeoKeysPointAtThePixels() throws Exception {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_GRAY);
		// Two distinct samples, 17 and 34, so the test can recognise the pixel data at the offset.
		image.getRaster().setSample(0, 0, 0, 17);
		image.getRaster().setSample(1, 0, 0, 34);
		File file = tmp.newFile("a.tif");
		ImageIO.write(image, "tif", file);

		// The result holds one string per requested tag name, in the same order.
		String[] info = GeoTiffUtil.getGeoTiffInfo(file, new String[] { "Strip Offsets" });
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Strip Offsets comes back as a decimal byte offset from the start of the file.
		int offset = Integer.parseInt(info[0]);
		// Java bytes are signed, but 17 and 34 are below 128, so they compare equal to the int
		// values as written.
		assertEquals(17, bytes[offset]);
		assertEquals(34, bytes[offset + 1]);
	}
}
