/*
 * Writes southern and western GPS coordinates into a blank JPEG with Commons Imaging and checks
 * that ExifReadInfoUtil.readJpgFile0 returns them as negative degrees.
 */
package ixdefen.file.exif;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 南緯・西経で撮った写真の緯度・経度が負の値で読まれることを確かめる。
 */
public class ExifReadInfoUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void southWestPhotoHasNegativeLatitudeAndLongitude() throws Exception {
		File plain = folder.newFile("plain.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", plain);
		TiffOutputSet set = new TiffOutputSet();
		// Longitude -70.5 (west) comes first, then latitude -33.75 (south); EXIF stores the
		// magnitudes with S and W reference tags, so the reader has to apply the sign from those
		// tags.
		set.setGpsInDegrees(-70.5, -33.75);
		File jpg = new File(folder.getRoot(), "p.jpg");
		try (OutputStream out = new FileOutputStream(jpg)) {
			new ExifRewriter().updateExifMetadataLossless(plain, out, set);
		}
		ExifReadInfo exifReadInfo = ExifReadInfoUtil.readJpgFile0(jpg, null);
		// The getters return latitude and longitude, the reverse of the order passed to
		// setGpsInDegrees.
		assertEquals(-33.75, exifReadInfo.getGpsLatitude(), 1e-6);
		assertEquals(-70.5, exifReadInfo.getGpsLongitude(), 1e-6);
	}
}
