package ixdefen.file.exif;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.GpsDirectory;

import java.io.File;
import java.io.IOException;

import ixdefen.util.Chk;

/**
 * Reads JPEG metadata and checks for a GPS directory. Nothing is written to the file.
 */
public class ExifSet
{
	/**
	 * ＧＰＳ情報セット
	 * GPS 情報の書き込みは行わず、常に false を返す
	 * @param file JPEG ファイル
	 * @param latitude 緯度
	 * @param longitude 経度
	 */
	public static boolean setBLH(File file, double latitude, double longitude) {

		Metadata metadata = null;

		try {
			metadata = JpegMetadataReader.readMetadata(file);

		} catch (JpegProcessingException | IOException e) {
			Chk.wrt("ExifSet::setBLH JpegProcessingException");
			return false;
		}

		// Every path returns false, whether or not the GPS directory exists.
		if (!metadata.containsDirectoryOfType(GpsDirectory.class)) {
			Chk.wrt("ExifSet::setBLH no GpsDirectory.class");
			return false;
		}

		return false;

	} // setBLH()

} // class ExifSet
