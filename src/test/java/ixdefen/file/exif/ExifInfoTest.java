/*
 * Builds a JPEG with GPS EXIF tags and checks how ExifInfo.getDateTime turns the UTC GPS date and
 * time into Japanese local time. A blank 8 by 8 image is saved with ImageIO. Commons Imaging's
 * ExifRewriter then copies it losslessly with a TiffOutputSet holding the GPS directory.
 */
package ixdefen.file.exif;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GPSの日付・時刻(UTC)を日本時間にするとき、24時を越えたら日付を繰り上げることを確かめる。
 */
public class ExifInfoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void japanTimeAfterMidnightMovesToTheNextDay() throws Exception {
		File plain = folder.newFile("plain.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", plain);
		TiffOutputSet set = new TiffOutputSet();
		// Commons Imaging takes longitude first and latitude second.
		set.setGpsInDegrees(139.5, 35.5);
		TiffOutputDirectory gps = set.getOrCreateGpsDirectory();
		// The GPS time stamp 15:30:05 UTC is stored as three rationals; adding Japan's nine hours
		// gives 24:30:05, which must become 0:30:05 of the next day.
		gps.add(GpsTagConstants.GPS_TAG_GPS_TIME_STAMP, RationalNumber.valueOf(15), RationalNumber.valueOf(30),
				RationalNumber.valueOf(5));
		// The date is the last day of a year, so the roll-over must carry into the month and the
		// year as well, as the expected string shows.
		gps.add(GpsTagConstants.GPS_TAG_GPS_DATE_STAMP, "2024:12:31");
		File jpg = new File(folder.getRoot(), "p.jpg");
		try (OutputStream out = new FileOutputStream(jpg)) {
			new ExifRewriter().updateExifMetadataLossless(plain, out, set);
		}
		assertEquals("2025年1月1日0時30分5秒", new ExifInfo(jpg).getDateTime());
	}
}
