package ixdefen.file.exif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ixdefen.util.Chk;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.ImagingException;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.GpsTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;

/**
 * Writes EXIF metadata of a JPEG file into a new JPEG file.
 */
public class ExifUpdateUtil {

	/**
	 * Writes a copy of a JPEG file with updated camera and GPS tags.
	 * 
	 * @param fileOpenJpg       source JPEG
	 * @param xRes              X and Y resolution, or null to keep
	 * @param make              camera make, or null/empty to keep
	 * @param model             camera model, or null/empty to keep
	 * @param focalLength       focal length, or null to keep
	 * @param focalLength35mm   focal length in 35mm format, or null to keep
	 * @param latitude          latitude in degrees
	 * @param longitude         longitude in degrees
	 * @param altitude          altitude, or null to keep
	 * @param imgDirection      image direction in degrees, or null to keep
	 * @param fileSaveJpg       target JPEG
	 * @return true on success
	 */
	public static boolean setExifGPSTag(File fileOpenJpg,
										Integer xRes,
										String make,
										String model,
										Double focalLength,
										Short focalLength35mm,
										double latitude,
										double longitude,
										Double altitude,
										Double imgDirection,
										File fileSaveJpg
			) {
		// The target file is created or truncated before the source is read, so it exists even
		// when this method returns false.
		try (
				OutputStream os = new FileOutputStream(fileSaveJpg);
				OutputStream os2 = new BufferedOutputStream(os);) {
			// Starting from the existing EXIF keeps every tag not overwritten below.
			TiffOutputSet outputSet = null;
			// JPEG Metadata 
			JpegImageMetadata jpgMetadata = (JpegImageMetadata) Imaging.getMetadata(fileOpenJpg);
			if (jpgMetadata != null) {
				// Exif Metadata  -  TIFF data
				final TiffImageMetadata exif = jpgMetadata.getExif();
				if (exif != null) {
					// TIFF metadata to write as binary data into a TIFF format
					outputSet = exif.getOutputSet();
				}
			}
			// If file does not contain any Exif Metadata, we create a new
			if (outputSet == null)
				outputSet = new TiffOutputSet();

			// Set resolution  to tag 282 and 283   
			if (xRes != null) {
				final TiffOutputDirectory outputDirectory0 = outputSet.getOrCreateRootDirectory();
				// Each field is removed before it is added because add appends rather than
				// replaces, which would leave two fields for one tag.
				outputDirectory0.removeField(TiffTagConstants.TIFF_TAG_XRESOLUTION);
				// The same value goes to X and Y resolution.
				outputDirectory0.add(TiffTagConstants.TIFF_TAG_XRESOLUTION, RationalNumber.valueOf(xRes));
				outputDirectory0.removeField(TiffTagConstants.TIFF_TAG_YRESOLUTION);
				outputDirectory0.add(TiffTagConstants.TIFF_TAG_YRESOLUTION, RationalNumber.valueOf(xRes));
			}
			// Make  
			if (make != null && make.length() > 0) {
				// An empty make, like null, keeps the existing tag.
				final TiffOutputDirectory outputDirectory0 = outputSet.getOrCreateRootDirectory();
				outputDirectory0.removeField(TiffTagConstants.TIFF_TAG_MAKE);
				outputDirectory0.add(TiffTagConstants.TIFF_TAG_MAKE, make);
			}
			// Model 
			if (model != null && model.length() > 0) {
				final TiffOutputDirectory outputDirectory0 = outputSet.getOrCreateRootDirectory();
				outputDirectory0.removeField(TiffTagConstants.TIFF_TAG_MODEL);
				outputDirectory0.add(TiffTagConstants.TIFF_TAG_MODEL, model);
			}
			// FocalLength  
			if (focalLength != null) {
				final TiffOutputDirectory outputDirectory1 = outputSet.getOrCreateExifDirectory();
				outputDirectory1.removeField(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH);
				outputDirectory1.add(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH, RationalNumber.valueOf(focalLength));
			}
			// FocalLengthIn35mmFilm
			if (focalLength35mm != null) {
				final TiffOutputDirectory outputDirectory1 = outputSet.getOrCreateExifDirectory();
				outputDirectory1.removeField(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH_IN_35MM_FORMAT);
				outputDirectory1.add(ExifTagConstants.EXIF_TAG_FOCAL_LENGTH_IN_35MM_FORMAT, focalLength35mm);
			}
			// GPS
			outputSet.setGpsInDegrees(longitude, latitude);
			// GPS altitude
			if (altitude != null) {
				final TiffOutputDirectory outputDirectory = outputSet.getOrCreateGpsDirectory();
				// Altitude ref 0 means above sea level and 1 below; the rational value below holds
				// only the magnitude, so -12.5 is written as ref 1 with altitude 12.5.
				int gpsAltitudeRef = 0;
				if (altitude >= 0)
					gpsAltitudeRef = 0;
				else
					gpsAltitudeRef = 1;
				outputDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF);
				outputDirectory.add(GpsTagConstants.GPS_TAG_GPS_ALTITUDE_REF, (byte) gpsAltitudeRef);

				outputDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_ALTITUDE);
				outputDirectory.add(GpsTagConstants.GPS_TAG_GPS_ALTITUDE, RationalNumber.valueOf(Math.abs(altitude)));
			}
			// GPS Img Direction  (Compass)
			if (imgDirection != null) {
				final TiffOutputDirectory outputDirectory = outputSet.getOrCreateGpsDirectory();
				// T - True direction
				outputDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION_REF);
				outputDirectory.add(GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION_REF, "T");
				// Normalize to [0, 360)
				if (imgDirection < 0)
					imgDirection = (imgDirection % 360) + 360;
				// This second check also covers exact negative multiples of 360: -360 becomes -0.0
				// + 360 = 360 above, then 0 here; 725 becomes 5 and -90 becomes 270.
				if (imgDirection >= 360)
					imgDirection = imgDirection % 360;
				outputDirectory.removeField(GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION);
				outputDirectory.add(GpsTagConstants.GPS_TAG_GPS_IMG_DIRECTION, RationalNumber.valueOf(imgDirection));
			}
			// Write the image with the updated EXIF into the output file
			ExifRewriter ey = new ExifRewriter();
			// Image data is copied unchanged; only the EXIF segment is replaced with outputSet.
			ey.updateExifMetadataLossless(fileOpenJpg, os2, outputSet);
		} catch (ImagingException e) {
			// Failures are printed and reported as false; a partly written target may remain.
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Copy tag information from one file to another.
	 * 
	 * @param fileOpenJpg0  file to take the EXIF from
	 * @param fileOpenJpg1  image to write with that EXIF
	 * @param fileSaveJpg   target JPEG
	 * @return true on success
	 */
	public static boolean copyExifInformation(File fileOpenJpg0,
											  File fileOpenJpg1,
											  File fileSaveJpg) {

		try {
			TiffOutputSet outputSet = null;
			// JPEG Metadata 
			JpegImageMetadata jpgMetadata0 = (JpegImageMetadata) Imaging.getMetadata(fileOpenJpg0);
			if (jpgMetadata0 != null) {
				// Exif Metadata  -  TIFF data
				final TiffImageMetadata exif0 = jpgMetadata0.getExif();
				if (exif0 != null) {
					// TIFF metadata to write as binary data into a TIFF format
					outputSet = exif0.getOutputSet();
				}
			}
			// Unlike setExifGPSTag, no empty set is created: a source without EXIF fails here
			// before the target is opened.
			if (outputSet == null) {
				Chk.wrt("ExifUpdateUtil::copyExifInformation tiffOutputSet is null for " + fileOpenJpg0.getAbsolutePath());
				return false;
			}
			try (
					OutputStream oPut       = new FileOutputStream(fileSaveJpg);
					OutputStream bufferedPut = new BufferedOutputStream(oPut);) {
				// Update exif for image1
				ExifRewriter ey = new ExifRewriter();
				// Pixels come from fileOpenJpg1, while the EXIF comes from fileOpenJpg0.
				ey.updateExifMetadataLossless(fileOpenJpg1, bufferedPut, outputSet);
			}
			// These lines run only after the streams have closed without error.
			Chk.wrt("ExifUpdateUtil::copyExifInformation ok fileOpenJpg0 " + fileOpenJpg0.getAbsolutePath());
			Chk.wrt("ExifUpdateUtil::copyExifInformation ok fileOpenJpg1 " + fileOpenJpg1.getAbsolutePath());
			Chk.wrt("ExifUpdateUtil::copyExifInformation ok fileSaveJpg " + fileSaveJpg.getAbsolutePath());
		} catch (ImagingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
