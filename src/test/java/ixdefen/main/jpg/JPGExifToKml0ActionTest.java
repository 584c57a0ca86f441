/*
 * Builds a JPEG in memory, inserts an EXIF GPS directory whose latitude and longitude have
 * fractional minutes and zero seconds, and lets the KML action parse the file into its inner
 * DataSet. The degrees must come out as degrees plus minutes/60, with the fraction of the minutes
 * kept.
 */
package ixdefen.main.jpg;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * EXIFのGPS緯度経度（度・分・秒）を、分の小数部も含めて度に直すことを確かめる。
 */
public class JPGExifToKml0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void keepsTheFractionOfTheMinutes() throws Exception {
		// 北緯35度39.5分0秒、東経139度44.25分0秒（秒を0にして分に小数を持つ記録）
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		TiffOutputSet outputSet = new TiffOutputSet();
		TiffOutputDirectory gps = outputSet.getOrCreateGpsDirectory();
		gps.add(GpsTagConstants.GPS_TAG_GPS_LATITUDE_REF, "N");
		// The rationals 395/10 and 4425/100 encode 39.5 and 44.25 minutes, and the seconds are
		// 0/1.
		gps.add(GpsTagConstants.GPS_TAG_GPS_LATITUDE,
				new RationalNumber(35, 1), new RationalNumber(395, 10), new RationalNumber(0, 1));
		gps.add(GpsTagConstants.GPS_TAG_GPS_LONGITUDE_REF, "E");
		gps.add(GpsTagConstants.GPS_TAG_GPS_LONGITUDE,
				new RationalNumber(139, 1), new RationalNumber(4425, 100), new RationalNumber(0, 1));
		File file = folder.newFile("gps.jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			// updateExifMetadataLossless writes the JPEG bytes with the new EXIF segment without
			// re-encoding the image.
			new ExifRewriter().updateExifMetadataLossless(jpeg.toByteArray(), out, outputSet);
		}

		JPGExifToKml0Action action = new JPGExifToKml0Action(true, ActionTestUtil.mediator());
		// DataSet is an inner class, so its constructor takes the enclosing action as its
		// parameter, and setAccessible lets the test call it without public access.
		Constructor<?> constructor = Class.forName(JPGExifToKml0Action.class.getName() + "$DataSet")
				.getDeclaredConstructor(JPGExifToKml0Action.class);
		constructor.setAccessible(true);
		Object dataSet = constructor.newInstance(action);
		ActionTestUtil.call(action, "processDataSet0", file, dataSet);
		// 35 + 39.5/60 = 35.658333…; dropping the .5 would give 35.65, off by about 0.0083, far
		// beyond 1e-9; the longitude is 139 + 44.25/60 = 139.7375.
		assertEquals(35 + 39.5 / 60, (Double) ActionTestUtil.call(dataSet, "getGpsLatitude"), 1e-9);
		assertEquals(139 + 44.25 / 60, (Double) ActionTestUtil.call(dataSet, "getGpsLongitude"), 1e-9);
	}
}
