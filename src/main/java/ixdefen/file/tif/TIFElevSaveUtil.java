/*
 * Writes grid points as a single-band 32-bit float GeoTIFF and, optionally, a world file.
 * saveTifElev sizes the raster from the points' bounding box, fills it with the no-data value and
 * drops each point into its nearest cell. write then picks the JDK TIFF writer, adds pixel-scale,
 * tie-point, sample-format, no-data and optional GeoKey fields to the default metadata, and writes
 * the image. The tie point pins the top-left pixel corner, which is how TIFElevReadUtil recovers
 * the origin, so saved files read back at the same pixel centres.
 */
package ixdefen.file.tif;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.GeoTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.plugins.tiff.TIFFTagSet;
import javax.imageio.stream.ImageOutputStream;

import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 標高の格子点を標高TIFF(32ビット浮動小数点、GeoTIFF)に保存する
 */
public class TIFElevSaveUtil {

	/** 緯度経度(JGD2011)のEPSGコード */
	private static final int EPSG_JGD2011_GEOGRAPHIC = TIFElevDef.EPSG_6668;

	// GeoKeyの番号と値
	private static final int KEY_GT_MODEL_TYPE = TIFElevDef.GTModelTypeGeoKey_1024;
	private static final int KEY_GT_RASTER_TYPE = TIFElevDef.GTRasterTypeGeoKey_1025;
	private static final int KEY_GEOGRAPHIC_TYPE = 2048;
	private static final int KEY_GEOG_ANGULAR_UNITS = TIFElevDef.GeogAngularUnitsGeoKey_2054;
	private static final int KEY_PROJECTED_CS_TYPE = TIFElevDef.ProjectedCSTypeGeoKey_3072;
	private static final int KEY_PROJ_LINEAR_UNITS = TIFElevDef.ProjLinearUnitsGeoKey_3076;
	private static final int KEY_VERTICAL_UNITS = TIFElevDef.VerticalUnitsGeoKey_4099;
	private static final int MODEL_TYPE_PROJECTED = 1;
	private static final int MODEL_TYPE_GEOGRAPHIC = 2;
	private static final int RASTER_PIXEL_IS_AREA = 1;
	private static final int UNIT_METRE = 9001;
	private static final int UNIT_DEGREE = 9102;

	/** Java標準のTIFFのメタデータ形式 */
	private static final String NATIVE_FORMAT = "javax_imageio_tiff_image_1.0";

	// TIFFタグ
	private static final int TAG_SAMPLE_FORMAT = 339;
	private static final int SAMPLE_FORMAT_FLOAT = 3;

	/**
	 * 格子点(画素の中心)を標高TIFFに保存する
	 * @param coordSystemNumber 平面直角座標系の系番号(1～19)、または緯度経度のとき6668
	 * @param pitchX 東西の格子間隔(メートルまたは度)
	 * @param pitchY 南北の格子間隔
	 * @param points 格子点(x東、y北、z標高)
	 * @param undefValue 格子点の無い画素の値
	 * @param option null可(GeoKeyを付け、ワールドファイルは保存しない)
	 * @param hasLicense falseなら試用版として一部の点を保存しない
	 * @return 保存できればtrue
	 */
	public static boolean saveTifElev(int coordSystemNumber, double pitchX, double pitchY, Point3d[] points,
			double undefValue, File file, TIFElevSaveOption option, boolean hasLicense, Reportable reportable) {
		// reportable is used here and below without a null check. Pitches must be positive because
		// they divide the spans.
		if (points == null || points.length == 0 || pitchX <= 0.0 || pitchY <= 0.0) {
			reportable.report(Reportable.WARNING, file.getAbsolutePath() + " 保存する標高点がありません");
			return false;
		}
		if (option == null) {
			option = new TIFElevSaveOption();
		}
		double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY;
		double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < points.length; i++) {
			minX = Math.min(minX, points[i].x);
			minY = Math.min(minY, points[i].y);
			maxX = Math.max(maxX, points[i].x);
			maxY = Math.max(maxY, points[i].y);
		}
		// Points are snapped to the lattice by rounding. For example, x from 100 to 110 with
		// pitchX 5 gives round(2) + 1 = 3 columns.
		int width = (int)Math.round((maxX - minX) / pitchX) + 1;
		int height = (int)Math.round((maxY - minY) / pitchY) + 1;

		WritableRaster raster = Raster.createWritableRaster(
				new BandedSampleModel(DataBuffer.TYPE_FLOAT, width, height, 1), null);
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				// Every cell starts as the no-data value, narrowed to float like all samples, so
				// cells without a point read back as undefined.
				raster.setSample(col, row, 0, (float)undefValue);
			}
		}
		// Only the first count points are placed, so the array order decides which points are left
		// out.
		int count = Util.getCount80(points.length, !hasLicense);
		for (int i = 0; i < count; i++) {
			int col = (int)Math.round((points[i].x - minX) / pitchX);
			// Rows count down from maxY, so row 0 is the north edge. A later point rounding to an
			// occupied cell overwrites it.
			int row = (int)Math.round((maxY - points[i].y) / pitchY);
			raster.setSample(col, row, 0, (float)points[i].z);
		}
		// The one-band grey float colour model lets a BufferedImage wrap the float raster.
		ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
				false, false, Transparency.OPAQUE, DataBuffer.TYPE_FLOAT);
		BufferedImage image = new BufferedImage(colorModel, raster, false, null);

		// 左上の画素の角
		double originX = minX - pitchX / 2.0;
		double originY = maxY + pitchY / 2.0;
		try {
			write(image, file, coordSystemNumber, pitchX, pitchY, originX, originY, undefValue, option);
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "の保存に失敗しました " + e.getMessage());
			return false;
		}
		// The world file is written only after the TIFF succeeds. If it fails, false is returned
		// although the TIFF is already written.
		if (option.isSaveWorldFile()) {
			File tfw = new File(StringUtil.getChangedExtension(file.getAbsolutePath(), "tfw"));
			try (PrintStream ps = new PrintStream(tfw)) {
				// ワールドファイルは左上の画素の中心
				ps.println(pitchX);
				ps.println(0.0);
				ps.println(0.0);
				ps.println(-pitchY);
				ps.println(minX);
				ps.println(maxY);
			} catch (IOException e) {
				reportable.report(Reportable.WARNING, "ファイル" + tfw.getAbsolutePath() + "の保存に失敗しました");
				return false;
			}
		}
		reportable.reportSave(file, width + " x " + height + " 点数=" + count);
		return true;
	}

	private static void write(BufferedImage image, File file, int coordSystemNumber, double pitchX, double pitchY,
			double originX, double originY, double undefValue, TIFElevSaveOption option) throws IOException {
		// 追加のタグを書けるJava標準のTIFF(javax_imageio_tiff_image_1.0)の書き出しを使う
		ImageWriter writer = null;
		// The first writer whose provider reports the native format is taken, and other TIFF
		// writers are skipped.
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tif");
		while (writers.hasNext() && writer == null) {
			ImageWriter candidate = writers.next();
			if (NATIVE_FORMAT.equals(candidate.getOriginatingProvider().getNativeImageMetadataFormatName())) {
				writer = candidate;
			}
		}
		if (writer == null) {
			throw new IOException("TIFF writer not found");
		}
		ImageWriteParam param = writer.getDefaultWriteParam();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(file)) {
			if (ios == null) {
				throw new IOException("cannot open " + file);
			}
			writer.setOutput(ios);
			// Starting from the writer's default metadata keeps the basic fields it fills itself.
			// The directory only adds fields to them.
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
			TIFFDirectory directory = TIFFDirectory.createFromMetadata(metadata);
			// GeoTIFFのタグと欠測値のタグを書き出せるようにする
			directory.addTagSet(GeoTIFFTagSet.getInstance());
			directory.addTagSet(new TIFFTagSet(Collections.singletonList(
					tag(TIFElevDef.UndefinedElevationGeoKey_42113, TIFFTag.TIFF_ASCII))));
			// SampleFormat is set so readers take the 32-bit samples as floats rather than
			// integers.
			directory.addTIFFField(new TIFFField(tag(TAG_SAMPLE_FORMAT, TIFFTag.TIFF_SHORT), TIFFTag.TIFF_SHORT, 1,
					new char[] {SAMPLE_FORMAT_FLOAT}));
			directory.addTIFFField(doubles(GeoTiffIIOMetadataAdapter.TAG_MODEL_PIXEL_SCALE,
					new double[] {pitchX, pitchY, 0.0}));
			// Raster point (0,0,0) is tied to the model point (originX, originY, 0), the top-left
			// pixel corner.
			directory.addTIFFField(doubles(GeoTiffIIOMetadataAdapter.TAG_MODEL_TIE_POINT,
					new double[] {0.0, 0.0, 0.0, originX, originY, 0.0}));
			// Without this option the file has position and pitch but no GeoKeys. TIFElevReadUtil
			// then treats it as projected with no system number.
			if (option.isAppendTag34735()) {
				char[] keys = geoKeys(coordSystemNumber);
				directory.addTIFFField(new TIFFField(tag(GeoTiffIIOMetadataAdapter.TAG_GEO_KEY_DIRECTORY, TIFFTag.TIFF_SHORT),
						TIFFTag.TIFF_SHORT, keys.length, keys));
			}
			// The text is the widened float value, so parsing it as a double gives exactly what
			// getSampleDouble returns for a no-data cell.
			directory.addTIFFField(new TIFFField(tag(TIFElevDef.UndefinedElevationGeoKey_42113, TIFFTag.TIFF_ASCII),
					TIFFTag.TIFF_ASCII, 1, new String[] {Double.toString((float)undefValue)}));
			writer.write(null, new IIOImage(image, null, directory.getAsMetadata()), param);
		} finally {
			writer.dispose();
		}
	}

	// GeoKeyDirectoryTagの値(ヘッダとキー4つずつ)
	private static char[] geoKeys(int coordSystemNumber) {
		int[][] keys;
		// Only the geographic code selects the geographic key set. Any other value is taken as a
		// plane rectangular system number.
		if (coordSystemNumber == EPSG_JGD2011_GEOGRAPHIC) {
			keys = new int[][] {
				{KEY_GT_MODEL_TYPE, MODEL_TYPE_GEOGRAPHIC},
				{KEY_GT_RASTER_TYPE, RASTER_PIXEL_IS_AREA},
				{KEY_GEOGRAPHIC_TYPE, EPSG_JGD2011_GEOGRAPHIC},
				{KEY_GEOG_ANGULAR_UNITS, UNIT_DEGREE},
				{KEY_VERTICAL_UNITS, UNIT_METRE},
			};
		} else {
			keys = new int[][] {
				{KEY_GT_MODEL_TYPE, MODEL_TYPE_PROJECTED},
				{KEY_GT_RASTER_TYPE, RASTER_PIXEL_IS_AREA},
				{KEY_PROJECTED_CS_TYPE, EPSG_JGD2011_GEOGRAPHIC + coordSystemNumber},
				{KEY_PROJ_LINEAR_UNITS, UNIT_METRE},
				{KEY_VERTICAL_UNITS, UNIT_METRE},
			};
		}
		// The header is version 1, revision 1, minor revision 0 and the key count, followed by
		// four entries per key. With five keys the array has 24 entries.
		char[] values = new char[4 + 4 * keys.length];
		values[0] = 1;
		values[1] = 1;
		values[2] = 0;
		values[3] = (char)keys.length;
		for (int i = 0; i < keys.length; i++) {
			values[4 + 4 * i] = (char)keys[i][0];
			// Location 0 with count 1 keeps the value inline in the fourth entry, which is the
			// inline form the reader's location check accepts.
			values[5 + 4 * i] = 0;
			values[6 + 4 * i] = 1;
			values[7 + 4 * i] = (char)keys[i][1];
		}
		return values;
	}

	// GeoTIFFのタグはその定義を使う
	private static TIFFTag tag(int number, int type) {
		TIFFTag tag = GeoTIFFTagSet.getInstance().getTag(number);
		// Other numbers get a tag that allows only the given type, set as one bit in the type
		// mask.
		return (tag != null) ? tag : new TIFFTag("Tag" + number, number, 1 << type);
	}

	private static TIFFField doubles(int number, double[] values) {
		return new TIFFField(tag(number, TIFFTag.TIFF_DOUBLE), TIFFTag.TIFF_DOUBLE, values.length, values);
	}
}
