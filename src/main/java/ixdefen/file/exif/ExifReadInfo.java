/*
 * Holds the EXIF values read from one JPEG and derives film size and angles of view from them.
 * Numeric fields start at the MAX_VALUE sentinel of their type and strings start at null. The
 * package-private setters fill them in, and the isXValid methods compare a field against its
 * sentinel. Each angle method checks its inputs, logs through ErrorLog or Chk.wrt and returns 0.0
 * when one is missing; otherwise it returns 2·atan2(half the film size, focal length) in radians.
 * getAngleOfViewHorizontal builds on getFilmW_mm, so it needs exifImageWidth and xResolution as
 * well as focalLength.
 */
package ixdefen.file.exif;

import java.io.File;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class ExifReadInfo {

	/**
	 * Sentinels marking a value as never set; a real value equal to the type's MAX_VALUE would
	 * read as undefined, and the == checks work because the exact constant is stored.
	 */
	private static final double UNDEFINED_DOUBLE = Double.MAX_VALUE;
	private static final int UNDEFINED_INT = Integer.MAX_VALUE;
	private static final short UNDEFINED_SHORT = Short.MAX_VALUE;
	private static final double FOCAL_LENGTH_35_MM = 35.0;
	/**
	 * Frame size of 35 mm film in millimetres, used as the film size by the two 35mm-format angle
	 * methods.
	 */
	private static final double FILE_35MM_W_36 = 36.0;
	private final static double FILE_35MM_H_24 = 24.0;
	/**
	 * Millimetres per inch; dividing a focal-plane resolution in dots per inch by this gives dots
	 * per millimetre.
	 */
	private static final double INCH_TO_MILLI_METER_25_POINT_4 = 25.4;


	/**
	 * Set once by the constructor and only handed back by getFileOpenJpg; no value here is read
	 * from it in this class.
	 */
	private final File fileOpenJpg;
	private double cameraElevationAngle = UNDEFINED_DOUBLE;
	private String model = null;

	/**
	 * Image resolution in dots per inch. There are no getters, so these are read only by
	 * getFilmW_mm and getFilmH_mm.
	 */
	private double xResolution = UNDEFINED_DOUBLE;
	private double yResolution = UNDEFINED_DOUBLE;

	private String exifVersion = null;
	private String dateTimeOriginal = null;

	private double focalLength = UNDEFINED_DOUBLE;
	/**
	 * Uses the short sentinel Short.MAX_VALUE, so a stored 32767 counts as undefined.
	 */
	private short focalLengthIn35mmFormat = UNDEFINED_SHORT;
	private int exifImageWidth = UNDEFINED_INT;
	private int exifImageLength = UNDEFINED_INT;

	private double focalPlaneXResolution = UNDEFINED_DOUBLE;
	private double focalPlaneYResolution = UNDEFINED_DOUBLE;

	private double gpsLatitude = UNDEFINED_DOUBLE;
	private double gpsLongitude = UNDEFINED_DOUBLE;
	private double gpsAltitude = UNDEFINED_DOUBLE;

	private String gpsImgDirectionRef = null;
	private double gpsImgDirection = UNDEFINED_DOUBLE;

	/**
	 * Package-private, so only code in this package creates instances; every value stays undefined
	 * until its setter runs.
	 */
	ExifReadInfo(final File fileOpenJpg) {
		this.fileOpenJpg = fileOpenJpg;
	}

	public File getFileOpenJpg() {
		return this.fileOpenJpg;
	}

	void setCameraElevationAngle(double cameraElevationAngle) {
		this.cameraElevationAngle = cameraElevationAngle;
	}

	double getCameraElevationAngle() {
		return this.cameraElevationAngle;
	}

	/**
	 * Valid means only "not the sentinel"; the value itself is not range-checked.
	 */
	boolean isCameraElevationAngleValid() {
		if (this.cameraElevationAngle == UNDEFINED_DOUBLE) {
			return false;
		}
		return true;
	}


	void setModel(final String model) {
		this.model = model;
	}

	public String getModel() {
		return this.model;
	}

	void setXResolution(double xResolution) {
		this.xResolution = xResolution;
	}

	void setYResolution(double yResolution) {
		this.yResolution = yResolution;
	}

	void setExifVersion(final String exifVersion) {
		this.exifVersion = exifVersion;
	}

	public String getExifVersion() {
		return this.exifVersion;
	}

	void setDateTimeOriginal(final String dateTimeOriginal) {
		this.dateTimeOriginal = dateTimeOriginal;
	}

	public String getDateTimeOriginal() {
		return this.dateTimeOriginal;
	}

	void setFocalLength(double focalLength) {
		this.focalLength = focalLength;
	}

	public boolean isFocalLengthValid() {
		if (this.focalLength != UNDEFINED_DOUBLE) {
			return true;
		}

		return false;
	}

	public double getFocalLength() {
		return this.focalLength;
	}

	void setFocalLength35mmFormat(final short focalLengthIn35mmFormat) {
		this.focalLengthIn35mmFormat = focalLengthIn35mmFormat;
	}

	public boolean isFocalLength35mmFormatValid() {
		if (this.focalLengthIn35mmFormat != UNDEFINED_SHORT) {
			return true;
		}

		return false;
	}

	public short getFocalLength35mmFormat() {
		return this.focalLengthIn35mmFormat;
	}

	public void setExifImageWidth(int exifImageWidth) {
		this.exifImageWidth = exifImageWidth;
	}

	public boolean isExifImageWidthValid() {
		if (this.exifImageWidth == UNDEFINED_INT) {
			return false;
		}
		return true;
	}

	public int getExifImageWidth() {
		return this.exifImageWidth;
	}

	public void setExifImageLength(int exifImageLength) {
		this.exifImageLength = exifImageLength;
	}


	public boolean isExifImageLengthValid() {
		if (this.exifImageLength == UNDEFINED_INT) {
			return false;
		}
		return true;
	}

	public int getExifImageLength() {
		return this.exifImageLength;
	}

	void setFocalPlaneXResolution(double focalPlaneXResolution) {
		this.focalPlaneXResolution = focalPlaneXResolution;
	}

	public boolean isFocalPlaneXResolutionValid() {
		if (this.focalPlaneXResolution != UNDEFINED_DOUBLE) {
			return true;
		}

		return false;
	}

	public double getFocalPlaneXResolution() {
		return this.focalPlaneXResolution;
	}

	void setFocalPlaneYResolution(double focalPlaneYResolution) {
		this.focalPlaneYResolution = focalPlaneYResolution;
	}

	public boolean isFocalPlaneYResolutionValid() {
		if (this.focalPlaneYResolution != UNDEFINED_DOUBLE) {
			return true;
		}

		return false;
	}

	public double getFocalPlaneYResolution() {
		return this.focalPlaneYResolution;
	}

	void setGpsLatitude(double gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}

	public boolean isGpsLatitudeValid() {
		if (this.gpsLatitude != UNDEFINED_DOUBLE) {
			return true;
		}

		return false;
	}

	public double getGpsLatitude() {
		return this.gpsLatitude;
	}

	void setGpsLongitude(double gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}


	public boolean isGpsLongitudeValid() {
		if (this.gpsLongitude != UNDEFINED_DOUBLE) {
			return true;
		}

		return false;
	}

	public double getGpsLongitude() {
		return this.gpsLongitude;
	}

	void setGpsAltitude(double gpsAltitude) {
		this.gpsAltitude = gpsAltitude;
	}

	public boolean isGpsAltitudeValid() {
		if (this.gpsAltitude != UNDEFINED_DOUBLE) {
			return true;
		}
		return false;
	}

	public double getGpsAltitude() {
		return this.gpsAltitude;
	}

	void setGpsImgDirectionRef(final String gpsImgDirectionRef) {
		this.gpsImgDirectionRef = gpsImgDirectionRef;
	}

	public String getGpsImgDirectionRef() {
		return this.gpsImgDirectionRef;
	}

	void setGPSImgDirection(double gpsImgDirection) {
		this.gpsImgDirection = gpsImgDirection;
	}

	public boolean isGPSImgDirectionValid() {
		if (this.gpsImgDirection != UNDEFINED_DOUBLE) {
			return true;
		}

		return false;
	}

	public double getGpsImgDirection() {
		return this.gpsImgDirection;
	}

	/**
	 * Converts pixel width to millimetres at the image DPI. For example, 3000 px at 72 dpi gives
	 * 72 / 2.54 / 10 ≈ 2.835 dots/mm and 3000 / 2.835 ≈ 1058.3 mm. It returns 0.0 if either input
	 * is unset, and a zero xResolution gives an infinite width instead of 0.0.
	 */
	public double getFilmW_mm() {
		if (this.exifImageWidth == UNDEFINED_INT) {
			ErrorLog.println("ExifReadInfo::getFilmW_mm exifImageWidth is undefined");
			return 0.0;
		}

		if (this.xResolution == UNDEFINED_DOUBLE) {
			ErrorLog.println("ExifReadInfo::getFilmW_mm yResolution is undefined");
			return 0.0;
		}

		// dots per inch -> dots per centimetre -> dots per millimetre
		final double resolution_mm = (this.xResolution / 2.54) / 10;
		// The int pixel count is promoted to double, so there is no integer truncation here.
		final double width_mm = this.exifImageWidth / resolution_mm;

		Chk.wrt("ExifReadInfo::getFilmW_mm width_mm = " + width_mm);
		return width_mm;
	}

	/**
	 * Same conversion as getFilmW_mm, using exifImageLength and yResolution, with 0.0 when either
	 * is unset.
	 */
	public double getFilmH_mm() {
		if (this.exifImageLength == UNDEFINED_INT) {
			ErrorLog.println("ExifReadInfo::getFilmH exifImageLength is undefined");
			return 0.0;
		}

		if (this.yResolution == UNDEFINED_DOUBLE) {
			ErrorLog.println("ExifReadInfo::getFilmH_mm yResolution is undefined");
			return 0.0;
		}

		final double resolution_mm = (this.yResolution / 2.54) / 10;
		final double height_mm = this.exifImageLength / resolution_mm;

		Chk.wrt("ExifReadInfo::getFilmH_mm height_mm = " + height_mm);
		return height_mm;
	}

	/**
	 * Returns radians; degrees appear only in the trace output. For example, a 36 mm width and a
	 * 50 mm focal length give 2·atan(18/50) ≈ 0.691 rad ≈ 39.6°.
	 */
	public double getAngleOfViewHorizontal() {
		if (this.focalLength == UNDEFINED_DOUBLE) {
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal focalLength is undefined");
			return 0.0;
		}

		final double width_mm = this.getFilmW_mm();
		// Catches the 0.0 that getFilmW_mm returns for missing inputs, so the angle is not
		// computed from a zero width.
		if (width_mm <= 0) {
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal width_mm is undefined");
			return 0.0;
		}

		// With both arguments positive, atan2 equals atan(width/2 ÷ focal); a focal length of 0
		// gives π, that is 180°.
		final double angle = 2 * Math.atan2(width_mm / 2, this.focalLength);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal focalLength = " + this.focalLength);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal width_mm = " + width_mm);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal angle = "
				+ Fmt.fmt(Math.toDegrees(angle), 2) + " degree");
		return angle;
	}

	/**
	 * Uses the fixed 36 mm frame width, so it needs only the 35mm-equivalent focal length. For
	 * example, 28 gives 2·atan(18/28) ≈ 65.5°.
	 */
	public double getAngleOfViewHorizontal_35mmFormat() {
		if (this.focalLengthIn35mmFormat == UNDEFINED_SHORT) {
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat focalLengthIn35mmFormat is undefined");
			return 0.0;
		}
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat focalLengthIn35mmFormat = " + this.focalLengthIn35mmFormat);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat width_mm = "  + FILE_35MM_W_36);

		final double angle = 2 * Math.atan2(FILE_35MM_W_36 / 2, this.focalLengthIn35mmFormat);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat angle = "
				+ Fmt.fmt(Math.toDegrees(angle), 2) + " degree");

		return angle;
	}

	/**
	 * Computes the sensor width from the focal-plane resolution rather than the image DPI.
	 * exifImageWidth is not checked here, so it must be set before calling. A missing resolution
	 * is reported through Chk.wrt, not ErrorLog, before 0.0 is returned.
	 */
	public double getAngleOfViewHorizontal_focalPlane() {
		if (this.focalLength == UNDEFINED_DOUBLE) {
			ErrorLog.println("ExifReadInfo::getAngleOfViewHorizontal_focalPlane focalLength is undefined");
			return 0.0;
		}

		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_35mmFormat focalLengthIn35mmFormat = " + this.focalLengthIn35mmFormat);

		if (!this.isFocalPlaneXResolutionValid()) {
			Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane focalPlaneXResolution is undefined"
					);
			return 0.0;
		}

		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane focalPlaneXResolution = "
				+ this.focalPlaneXResolution);

		// Dots per inch become dots per millimetre. For example, 5000 dpi / 25.4 ≈ 196.85 per mm,
		// so 4000 px spans about 20.32 mm of sensor.
		final double resolution_mm = this.focalPlaneXResolution / INCH_TO_MILLI_METER_25_POINT_4;
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane resolution_mm = " + resolution_mm);

		final double sensor_width_mm = this.exifImageWidth / resolution_mm;
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane sensor_width_mm = "
				+ sensor_width_mm);

		final double angle = 2 * Math.atan2(sensor_width_mm / 2,  this.focalLength);
		Chk.wrt("ExifReadInfo::getAngleOfViewHorizontal_focalPlane angle = "
				+ Fmt.fmt(Math.toDegrees(angle), 2) + " degree");

		return angle;
	}

	/**
	 * Same as the horizontal 35mm-format angle but over the 24 mm frame height. For example, a 50
	 * mm focal length gives 2·atan(12/50) ≈ 0.471 rad ≈ 27.0°.
	 */
	public double getAngleOfViewVertical_35mmFormat() {
		if (this.focalLengthIn35mmFormat == UNDEFINED_SHORT) {
			ErrorLog.println("ExifReadInfo::getAngleOfViewVertical_35mmFormat focalLengthIn35mmFormat is undefined");
			return 0.0;
		}
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_35mmFormat focalLengthIn35mmFormat = " + this.focalLengthIn35mmFormat);
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_35mmFormat heigth_mm = "  + FILE_35MM_H_24);

		final double angle = 2 * Math.atan2(FILE_35MM_H_24 / 2, this.focalLengthIn35mmFormat);
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_35mmFormat angle = "
				+ Fmt.fmt(Math.toDegrees(angle), 2) + " degree");

		return angle;
	}

	/**
	 * Vertical counterpart of getAngleOfViewHorizontal_focalPlane, using focalPlaneYResolution and
	 * exifImageLength. exifImageLength is likewise not checked, so it must be set before calling.
	 */
	public double getAngleOfViewVertical_focalPlane() {
		if (this.focalLength == UNDEFINED_DOUBLE) {
			ErrorLog.println("ExifReadInfo::getAngleOfViewVertical_focalPlane focalLength is undefined");
			return 0.0;
		}

		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_35mmFormat focalLengthIn35mmFormat = " + this.focalLengthIn35mmFormat);

		if (!this.isFocalPlaneYResolutionValid()) {
			Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane focalPlaneYResolution is undefined"
					);
			return 0.0;
		}

		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane focalPlaneYResolution = "
				+ this.focalPlaneYResolution);

		final double resolution_mm = this.focalPlaneYResolution / INCH_TO_MILLI_METER_25_POINT_4;
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane resolution_mm = " + resolution_mm);

		// Pixel height divided by dots per millimetre gives the sensor height in millimetres,
		// which is halved below as the opposite side of the angle.
		final double sensor_hight_mm = this.exifImageLength / resolution_mm;
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane sensor_hight_mm = "
				+ sensor_hight_mm);

		final double angle = 2 * Math.atan2(sensor_hight_mm / 2,  this.focalLength);
		Chk.wrt("ExifReadInfo::getAngleOfViewVertical_focalPlane angle = "
				+ Fmt.fmt(Math.toDegrees(angle), 2) + " degree");

		return angle;
	}
}
