/*
 * Reads Exif tags from a JPEG file with Apache Commons Imaging into an ExifReadInfo, then writes
 * such results out as a CSV table or as KML views. readJpgFile0 loads and checks the metadata and
 * passes the Exif field list to readJpgFile1. readJpgFile1 walks the fields once and fills the
 * shared ExifReadInfo in place. The latitude and longitude hemisphere letters are collected during
 * that walk and applied after it. saveToCsvFile writes one row per ExifReadInfo, while
 * saveKmlCamera and saveKmlPolygon each take one result, build a Kml document and marshal it to a
 * file, reporting through Reportable.
 */
package ixdefen.file.exif;

import de.micromata.opengis.kml.v_2_2_0.Camera;
import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import ixdefen.file.jpg.JPGFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.ImagingException;
import org.apache.commons.imaging.common.ImageMetadata;
import org.apache.commons.imaging.common.RationalNumber;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.TiffImageMetadata;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * Holds only static methods, and keeps no state between calls.
 */
public class ExifReadInfoUtil
{
	/**
	 * Digit counts passed to Fmt.fmt for CSV cells: 1 for focal length, 3 for altitude and
	 * direction, 6 for focal-plane resolution.
	 */
	private final static int DECIMAL_PLACE_1 = 1;
	private final static int DECIMAL_PLACE_3 = 3;
	private final static int DECIMAL_PLACE_6 = 6;

	/**
	 * JPEG (JPG) ファイルの Exif 情報
	 */
	public static ExifReadInfo readJpgFile0(File fileOpenJpg, Reportable reportable) {
		ImageMetadata imageMetadata = null;
		// On a read or parse failure the stack trace is printed and null is returned, with no
		// message to reportable.
		try {
			imageMetadata = Imaging.getMetadata(fileOpenJpg);
		} catch (ImagingException imaginge) {
			imaginge.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}

		// reportable is dereferenced here, so it must be non-null whenever the library returns no
		// metadata.
		if (imageMetadata == null) {
			reportable.report(Reportable.ATTENTION, fileOpenJpg.getAbsolutePath() + " ImageMetadata が取得できません");
			Chk.wrt("ExifReadInfoUtil::readJpgFile0 imageMetadata is null");
			return null;
		}

		// Only JPEG metadata is handled; other image formats give null without a report.
		if (imageMetadata instanceof JpegImageMetadata == false) {
			Chk.wrt("ExifReadInfoUtil::readJpgFile0 imageMetadata is not JpegImageMetadata");
			return null;
		}

		JpegImageMetadata jpegMetadata = (JpegImageMetadata)imageMetadata;
		TiffImageMetadata tiffMetadata = jpegMetadata.getExif();

		// A JPEG with no Exif block, or with an empty field list, also gives null, so a non-null
		// result always had at least one field to read.
		List<TiffField> list = (tiffMetadata == null) ? null : tiffMetadata.getAllFields();
		if (list == null || list.isEmpty()) {
			Chk.wrt("ExifReadInfoUtil::readJpgFile0 list is null");
			return null;
		}

		// The result is created only after every check passes and is then filled in place by
		// readJpgFile1.
		ExifReadInfo exifReadInfo = new ExifReadInfo(fileOpenJpg);
		readJpgFile1(fileOpenJpg, list, exifReadInfo, reportable);
		return exifReadInfo;

	} // readJpgFile0()

	/**
	 * Hemisphere refs are held in locals because a ref may come before or after its coordinate in
	 * the list; they are applied only after the loop.
	 */
	private static void readJpgFile1(File fileOpenJpg, List<TiffField> list, ExifReadInfo exifReadInfo, Reportable reportable) {
		int size = list.size();
		String gpsLatitudeRef = null;
		String gpsLongitudeRef = null;
		for (int ii = 0; ii < size; ii++) {
			TiffField entry = list.get(ii);

			int tag = entry.getTag();
			String tagName = entry.getTagName();
			Object obj = null;

			// A field whose value cannot be decoded is skipped, and the remaining fields are still
			// read.
			try {
				obj = entry.getValue();
			}
			catch (ImagingException e) {
				e.printStackTrace();
				continue;
			}

			if (obj == null) {
				continue;
			}

			Chk.wrt("ExifReadInfoUtil::readJpgFile1 ii = " + ii + " tag = " + tag + " tagName = " + tagName);

			// This switch on the tag number runs before, and apart from, the name chain below, so
			// one field could be handled by both.
			switch (tag) {
			default:
				break;
			case 37893:
				// カメラの仰角 CameraElevationAngle
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 ii = " + ii + " tag = " + tag + " tagName = " + tagName + " カメラの仰角 !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				// A single rational is truncated by intValue, e.g. 45/2 gives 22, and reportable
				// is told that the value was not stored as a numerator and denominator pair.
				if (obj instanceof RationalNumber) {
					RationalNumber rationalNumber = (RationalNumber)obj;
					int degree = rationalNumber.intValue();
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 CameraElevationAngle degree = " + degree);
					exifReadInfo.setCameraElevationAngle(degree);
					if (fileOpenJpg != null && reportable != null) {
						reportable.report(Reportable.ATTENTION, fileOpenJpg.getAbsolutePath() + " タグ番号37893の「カメラの仰角 CameraElevationAngle」がSRATIONALの分子と分母の配列ではなく、SRATIONALそのもので記録されています、SRATIONALの値は " + degree + " です");
					}
					break;
				}
				else if (obj instanceof RationalNumber[]) {
					RationalNumber[] rationalNumbers = (RationalNumber[])obj;
					int numerator = rationalNumbers[0].intValue();	// 分子
					int denominator = rationalNumbers[1].intValue();	// 分母
					double degree = (double)numerator / denominator;
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 CameraElevationAngle numerator = " + numerator);
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 CameraElevationAngle denominator = " + denominator);
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 CameraElevationAngle degree = " + degree);
					exifReadInfo.setCameraElevationAngle(degree);
					break;
				}
				else {
					break;
				}
			} // switch (tag)


			// Names are matched case-insensitively, and each cast relies on the value type that
			// Commons Imaging returns for that tag.
			if (tagName.compareToIgnoreCase("Model") == 0) {
				// 機種名
				String str = (String)obj;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 Model = " + str);
				exifReadInfo.setModel(str);
			}
			else if (tagName.compareToIgnoreCase("XResolution") == 0) {
				// 水平方向解像度
				RationalNumber rational = (RationalNumber)obj;
				double dbl = rational.doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 xResolution = " + dbl);
				exifReadInfo.setXResolution(dbl);
			}
			else if (tagName.compareToIgnoreCase("YResolution") == 0) {
				// 垂直方向解像度
				RationalNumber rational = (RationalNumber)obj;
				double dbl = rational.doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 yResolution = " + dbl);
				exifReadInfo.setYResolution(dbl);
			}
			else if (tagName.compareToIgnoreCase("ResolutionUnit") == 0) {
				// 解像度の単位 (2 : inch)
				short sht = ((Short)obj).shortValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 ResolutionUnit = " + sht);
				// The unit is only checked and logged, not stored; anything other than 2 goes to
				// ErrorLog.
				if (sht != 2) {
					ErrorLog.println("ExifReadInfoUtil::readJpgFile1 ResolutionUnit = " + sht + " not 2 (inch)");
				}
			}
			else if (tagName.compareToIgnoreCase("ExifVersion") == 0) {
				// EXIF バージョン
				byte bts[] = (byte[])obj;
				// The bytes are decoded with the platform default charset.
				String str = new String(bts);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 ExifVersion = " + str);
				exifReadInfo.setExifVersion(str);
			}
			else if (tagName.compareToIgnoreCase("DateTimeOriginal") == 0) {
				// 原本データの作成日時
				String str = (String)obj;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 dateTimeOriginal = " + str);
				exifReadInfo.setDateTimeOriginal(str);
			}
			else if (tagName.compareToIgnoreCase("FocalLength") == 0) {
				// 焦点距離 mm
				RationalNumber rational = (RationalNumber)obj;
				double dbl = rational.doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalLength = " + dbl);
				exifReadInfo.setFocalLength(dbl);
			}
			else if (tagName.compareToIgnoreCase("FocalLengthIn35mmFormat") == 0) {
				// 35mm判換算焦点距離 mm
				short sht = ((Short)obj).shortValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 FocalLengthIn35mmFormat = " + sht);
				exifReadInfo.setFocalLength35mmFormat(sht);
			}
			else if (tagName.compareToIgnoreCase("ExifImageWidth") == 0) {
				// 画像幅
				if (obj instanceof Short) {
					short sht = ((Short)obj).shortValue();
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 exifImageWidth = " + sht);
					exifReadInfo.setExifImageWidth(sht);
				}
				else if (obj instanceof Integer) {
					int in = ((Integer)obj).intValue();
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 exifImageWidth = " + in);
					exifReadInfo.setExifImageWidth(in);
				}
			}
			else if (tagName.compareToIgnoreCase("ExifImageLength") == 0) {
				// 画像高
				if (obj instanceof Short) {
					short sht = ((Short)obj).shortValue();
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 exifImageLength = " + sht);
					exifReadInfo.setExifImageLength(sht);
				}
				else if (obj instanceof Integer) {
					int in = ((Integer)obj).intValue();
					Chk.wrt("ExifReadInfoUtil::readJpgFile1 exifImageLength = " + in);
					exifReadInfo.setExifImageLength(in);
				}
			}
			else if (tagName.compareToIgnoreCase("FocalPlaneXResolution") == 0) {
				// 水平方向焦点面分解能
				RationalNumber rational = (RationalNumber)obj;
				double dbl = rational.doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalPlaneXResolution = " + dbl);
				// The value divided by 25.4 is only logged; the stored value is the one read from
				// the tag.
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalPlaneXResolution/25.4 = " + (dbl/25.4));
				exifReadInfo.setFocalPlaneXResolution(dbl);
			}
			else if (tagName.compareToIgnoreCase("FocalPlaneYResolution") == 0) {
				// 垂直方向焦点面分解能
				RationalNumber rational = (RationalNumber)obj;
				double dbl = rational.doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalPlaneYResolution = " + dbl);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 focalPlaneYResolution/25.4 = " + (dbl/25.4));
				exifReadInfo.setFocalPlaneYResolution(dbl);
			}
			else if (tagName.compareToIgnoreCase("FocalPlaneResolutionUnit") == 0) {
				// 焦点面の解像度単位
				short sht = ((Short)obj).shortValue();
				// The unit is logged but neither stored nor checked.
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 FocalPlaneResolutionUnit shortValue = " + sht);
			}

			// GPS情報
			// 緯度・経度は度分秒で３つの数値

			else if (tagName.compareToIgnoreCase("GPSLatitudeRef") == 0) {	// 緯度の基準 N / S
				// Kept until after the loop, so the sign can be applied whichever field comes
				// first.
				gpsLatitudeRef = (String)obj;
			}
			else if (tagName.compareToIgnoreCase("GPSLongitudeRef") == 0) {	// 経度の基準 E / W
				gpsLongitudeRef = (String)obj;
			}
			else if (tagName.compareToIgnoreCase("GPSLatitude") == 0) {	// 緯度  度分秒で３つの数値
				// The three rationals are converted from degrees, minutes and seconds to decimal
				// degrees, with the degree part truncated by intValue. For example, 35, 40, 30
				// gives 35 + 40/60 + 30/3600 = 35.675.
				RationalNumber[] rationalValues = (RationalNumber[])obj;
				int degree = rationalValues[0].intValue();
				double minute = rationalValues[1].doubleValue();
				double second = rationalValues[2].doubleValue();
				double degree_double = (double)degree + minute/60.0 + second/3600.0;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSLatitude degree = " + degree + " minute = " + minute + " second = " + second);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSLatitude degree_double = " + degree_double);
				exifReadInfo.setGpsLatitude(degree_double);
			}
			else if (tagName.compareToIgnoreCase("GPSLongitude") == 0) {	// 経度  度分秒で３つの数値
				RationalNumber[] rationalValues = (RationalNumber[])obj;
				int degree = rationalValues[0].intValue();
				double minute = rationalValues[1].doubleValue();
				double second = rationalValues[2].doubleValue();
				double degree_double = (double)degree + minute/60.0 + second/3600.0;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSLongitude degree = " + degree + " minute = " + minute + " second = " + second);
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSLongitude degree_double = " + degree_double);
				exifReadInfo.setGpsLongitude(degree_double);
			}
			else if (tagName.compareToIgnoreCase("GPSAltitude") == 0) {	// 高度
				// GPSAltitudeRef is not read, so no below-sea-level sign is applied to the stored
				// value.
				RationalNumber rational = (RationalNumber)obj;
				double dbl = rational.doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 gpsAltitude = " + dbl);
				exifReadInfo.setGpsAltitude(dbl);
			}
			else if (tagName.compareToIgnoreCase("GPSImgDirectionRef") == 0) {
				// カメラ方向
			    // 真方向参照の測定値を示す[N (北), E (東), S (南), W (西)] or [M (磁北)].
				String str = (String)obj;
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 GPSImgDirectionRef = " + str);
				exifReadInfo.setGpsImgDirectionRef(str);
			}
			else if (tagName.compareToIgnoreCase("GPSImgDirection") == 0) {
				// カメラ方向
				// 真方向参照の方向
				// [0.0, 360.0)
				RationalNumber rational = (RationalNumber)obj;
				double dbl = rational.doubleValue();
				Chk.wrt("ExifReadInfoUtil::readJpgFile1 gpsImgDirection = " + dbl);
				// The value is stored as read; it is not converted by GPSImgDirectionRef.
				exifReadInfo.setGPSImgDirection(dbl);
			}

		} // for()

		// 南緯・西経は負の値
		if (gpsLatitudeRef != null && gpsLatitudeRef.trim().equalsIgnoreCase("S") && exifReadInfo.isGpsLatitudeValid()) {
			exifReadInfo.setGpsLatitude(-exifReadInfo.getGpsLatitude());
		}
		if (gpsLongitudeRef != null && gpsLongitudeRef.trim().equalsIgnoreCase("W") && exifReadInfo.isGpsLongitudeValid()) {
			exifReadInfo.setGpsLongitude(-exifReadInfo.getGpsLongitude());
		}

		return;

	} // readJpgFile1() 

	/**
	 * Writes two header rows, then one row per entry, each with 17 comma-separated cells. A
	 * missing value leaves an empty cell, so the columns stay aligned with the headers.
	 */
	public static void saveToCsvFile(
	final ExifReadInfo exifReadInfo0[], boolean bolSaveAbsoluteFile, File fileSaveCsv, MeasurableAction measurableAction, Reportable reportable) {

		// With null or empty input, only an error is logged and no file is created or overwritten.
		if (exifReadInfo0 == null || exifReadInfo0.length == 0) {
			ErrorLog.println("ExifReadInfoUtil::saveToCsvFile exifReadInfo0 is null");
			return;
		}

		PrintStream ps = null;

		try {
			// FileOutputStream replaces any existing file at this path.
			ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(fileSaveCsv)));

			String textBuf;
			// ヘッダ 1
			textBuf = "File" +		// ファイル名
			",," +			// 幅・高さ
			"," +			// サイズ不一致
			",ExifImageWidth,ExifImageLength" +	// 画像のサイズ
			",GpsLatitude,GpsLongitude" +	// 緯度・経度
			",GpsAltitude" +	// 標高・基準
					",GPSImgDirectionRef" +		// カメラ方向・真方向参照
					",GpsImgDirection" +		// カメラ方向・方向
			",FocalLength" +	// 焦点距離
			",focalLength35mmFormat" +	// 35mm判換算焦点距離
			",FocalPlaneXResolution" +	// 水平方向焦点面分解能
			",FocalPlaneYResolution" +	// 垂直方向焦点面分解能
			",ExifVersion" +		// Exifのバージョン
			",Model";           	// カメラのモデル
			ps.println(textBuf);

			// ヘッダ 2
			textBuf = "ファイル名" +	// 原本画像データファイル名
			",幅" +
			",高さ" +
					"," +			// サイズ不一致
			"," +			// EXIFの画像の幅
					"," +			// EXIFの画像の高さ
			",緯度" +			// 緯度
			",経度" +			// 経度
			",標高" +		// 標高
			",真方位・磁気方位" +		// 真方向参照
			",方位角" +		// カメラ方向・方向
			",焦点距離" +		// 焦点距離
			",35mm判換算焦点距離" +	// 35mm判換算焦点距離
			"," +		// 水平方向焦点面分解能
			"," +		// 垂直方向焦点面分解能
			",EXIFのバージョン" +				// Exifのバージョン
			",カメラのモデル";				// カメラのモデル
			ps.println(textBuf);

			// ファイル数
			if (measurableAction != null) {measurableAction.measureCountAll = exifReadInfo0.length;}

			ExifReadInfo exifReadInfo;
			for (int ii = 0; ii < exifReadInfo0.length; ii++) {
				exifReadInfo = exifReadInfo0[ii];

				// ファイル名の編集
				textBuf = "";
				File fileOpenJpg = exifReadInfo.getFileOpenJpg();
				// bolSaveAbsoluteFile picks the full path or the bare file name for the first
				// cell.
				if (bolSaveAbsoluteFile) {textBuf += fileOpenJpg.getAbsolutePath();}
				else {textBuf += fileOpenJpg.getName();}

				// 進行状況の編集
				if (measurableAction != null) {
					// measureCountCurrent is the zero-based index, while the text shows a
					// one-based count, e.g. "1 / 20 a.jpg" for ii = 0.
					measurableAction.measureCountCurrent = ii;
					measurableAction.measureString1 = (ii + 1) + " / " + exifReadInfo0.length + " " + fileOpenJpg.getName();
				}

				// 画像ファイルの幅・高さ
				Dimension dimensionJpgImage = JPGFileUtil.getDimension(fileOpenJpg, reportable);
				// When the image size is unavailable, two empty cells keep the width and height
				// columns in place.
				if (dimensionJpgImage != null) {
					textBuf += "," + dimensionJpgImage.width;
					textBuf += "," + dimensionJpgImage.height;
				}
				else {
					textBuf += ",,";
				}

				// 画像の幅・高さ一致チェック
				if (exifReadInfo.isExifImageWidthValid() && exifReadInfo.isExifImageLengthValid()) {
					int exifImageWidth = exifReadInfo.getExifImageWidth();
					int exifImageLength = exifReadInfo.getExifImageLength();

					textBuf += ",";

					// 画像サイズ確認ファイル
					if (dimensionJpgImage != null && (dimensionJpgImage.width != exifImageWidth || dimensionJpgImage.height != exifImageLength)) {
						textBuf += "画像のサイズとEXIFのサイズが異なります";
					}

					textBuf += "," + exifImageWidth;
					textBuf += "," + exifImageLength;

				}
				else {
					textBuf += ",,,";
				}

				// Each optional column writes its separator first and its value only when the
				// value is set, so an absent value still leaves a cell.
				textBuf += ",";
				if (exifReadInfo.isGpsLatitudeValid()) {textBuf += Fmt.fmt(exifReadInfo.getGpsLatitude(), 6);}		// 緯度

				textBuf += ",";
				if (exifReadInfo.isGpsLongitudeValid()) {textBuf += Fmt.fmt(exifReadInfo.getGpsLongitude(), 6);}		// 経度

				textBuf += ",";
				if (exifReadInfo.isGpsAltitudeValid()) {textBuf += Fmt.fmt(exifReadInfo.getGpsAltitude(), DECIMAL_PLACE_3);}	// 高度

				textBuf += ",";
				String gpsImgDirectionRef = exifReadInfo.getGpsImgDirectionRef();	// 真方向参照
				if (gpsImgDirectionRef != null) {textBuf += gpsImgDirectionRef;}

				textBuf += ",";
				if (exifReadInfo.isGPSImgDirectionValid()) {
					textBuf += Fmt.fmt(exifReadInfo.getGpsImgDirection(), DECIMAL_PLACE_3);	// カメラ方向
				}

				textBuf += ",";
				if (exifReadInfo.isFocalLengthValid()) {textBuf += Fmt.fmt(exifReadInfo.getFocalLength(), DECIMAL_PLACE_1);}	// 焦点距離

				textBuf += ",";
				if (exifReadInfo.isFocalLength35mmFormatValid()) {textBuf += Short.toString(exifReadInfo.getFocalLength35mmFormat());}	// 35mm判換算焦点距離

				textBuf += ",";
				if (exifReadInfo.isFocalPlaneXResolutionValid()) {textBuf += Fmt.fmt(exifReadInfo.getFocalPlaneXResolution(), DECIMAL_PLACE_6);}	// 水平方向焦点面分解能
				textBuf += ",";
				if (exifReadInfo.isFocalPlaneYResolutionValid()) {textBuf += Fmt.fmt(exifReadInfo.getFocalPlaneYResolution(), DECIMAL_PLACE_6);}	// 垂直方向焦点面分解能

				textBuf += ",";
				String exifVersion = exifReadInfo.getExifVersion();	// Exifのバージョン
				if (exifVersion != null) {textBuf += exifVersion;}

				textBuf += ",";
				String model = exifReadInfo.getModel();				// カメラのモデル
				if (model != null) {textBuf += model;}

				ps.println(textBuf);
			}

			// Closing here flushes the buffer before reportSave announces the file. The second
			// close in finally has no further effect on a closed PrintStream.
			ps.close();
			reportable.reportSave(fileSaveCsv, "データ数=" + Fmt.insertComma(exifReadInfo0.length));
		}
		catch (FileNotFoundException fnfe) {
			// Raised by FileOutputStream when the path cannot be opened for writing, for example
			// when it is a directory.
			reportable.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "を保存のため開くことができません");
		}
		catch (IOException ioe) {
			reportable.report(Reportable.WARNING, fileSaveCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}
		finally {
			if (ps != null) {
				ps.close();
				ps = null;
			}
		}

	} // saveToCsvFile()

	/**
	 * Builds a single camera placemark named from StringUtil.getBodyName of the image file name,
	 * with a fixed tilt of 45 degrees and a flyTo value of 0. The values are read from the getters
	 * without validity checks.
	 */
	public static void saveKmlCamera(ExifReadInfo exifReadInfo, File fileKml, Reportable reportable) {

		String name = StringUtil.getBodyName(exifReadInfo.getFileOpenJpg().getName());

		double latitude = exifReadInfo.getGpsLatitude();		// 緯度
		double longitude = exifReadInfo.getGpsLongitude();		// 経度

		double altitude = exifReadInfo.getGpsAltitude();
		double heading = exifReadInfo.getGpsImgDirection();
		double tilt = 45.0;
		int flyToSec = 0;
		boolean bolSetView = true;
		boolean folderVisibility = true;

		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();

		// Point3d takes x = longitude, y = latitude, z = altitude, which matches KML coordinate
		// order.
		KMLSaveUtil.addPlacemarkPointToFolderCamera(
		name,
		bolSetView,
		new Point3d(longitude, latitude, altitude),
		heading,
		tilt,
		folderVisibility,
		flyToSec,
		folder);

		try {
			kml.marshal(fileKml);
			reportable.reportSave(fileKml, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one folder holding a camera at the photo position plus a point placemark and a
	 * polyline placemark, both under fileBodyName.
	 */
	public static void saveKmlPolygon(final ExifReadInfo exifReadInfo, double heightVirtual,
	String fileBodyName, boolean folderVisibility,	// フォルダ名・表示
	Point2d heightPositionPoint, Polyline2d rotateBasePolyline, int flyToSec,
	File fileKml, Reportable reportable) {

		Kml kml = new Kml();
		Folder folder = kml.createAndSetFolder();
		folder.setName(fileBodyName);	// フォルダ名
		folder.setVisibility(folderVisibility);
		folder.setOpen(true);

		double latitude = exifReadInfo.getGpsLatitude();	// 緯度
		double longitude = exifReadInfo.getGpsLongitude();	// 経度
		double altitudeReal = exifReadInfo.getGpsAltitude();
		double direction = exifReadInfo.getGpsImgDirection();

		// The tilt is derived from heightVirtual; for example, heightVirtual 10 gives a tilt of
		// 80. In KML, 0 looks straight down and 90 looks at the horizon.
		double tilt = 90.0 - heightVirtual;

		Camera cameraKml = folder.createAndSetCamera();
		cameraKml.setLatitude(latitude);
		cameraKml.setLongitude(longitude);
		cameraKml.setAltitude(altitudeReal);
		cameraKml.setHeading(direction);
		cameraKml.setTilt(tilt);

		// The point and the polyline go in through two separate calls, each passing null for the
		// other's slot, so each placemark holds one kind of geometry.
		KMLSaveUtil.addPlacemarkPointPolylineToFolder(
		fileBodyName,	// フォルダ名
		folderVisibility,
		new Point2d[]{heightPositionPoint}, null, null, null, false,
		flyToSec,
		null,
		folder);

		KMLSaveUtil.addPlacemarkPointPolylineToFolder(
		fileBodyName,
		folderVisibility,
		null, null, new Polyline2d[]{rotateBasePolyline}, null, false,
		flyToSec,
		null,
		folder);

		try {
			kml.marshal(fileKml);
			reportable.reportSave(fileKml, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

} // class ExifReadInfoUtil
