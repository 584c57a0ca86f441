/*
 * Loads elevation GeoTIFFs through Image I/O and turns their pixels into points, file selections
 * or one merged grid. Every entry point goes through open, which fills a private Image with pixel
 * size, top-left corner, no-data value, whether the model is geographic and, optionally, the
 * raster. Pixel centres are the sample positions: getX and getY map a column and row to
 * coordinates, with row 0 on the north edge. readElevation streams defined pixels to a
 * PointProcessor, createPoint3d collects them, selectTifFileRect filters files by header extent,
 * and createRectGridXy pastes several files into one grid.
 */
package ixdefen.file.tif;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 標高TIFF(GeoTIFF)の読み込み
 * 画素の中心を格子点とし、値がTIFElevDef.TIFF_UNDEF_VALUEの画素は標高未定義とする
 */
public class TIFElevReadUtil {

	/** 座標系番号を照合しない */
	public static final int ROUND_NONE_0 = 0;

	/**
	 * ヘッダ(範囲、画素の大きさ、座標系)だけを読む　読めなければ報告してnull
	 */
	public static TIFElevReadInfo readOnlyHeader(File file, Reportable reportable) {
		// The raster is not decoded here; the info already carries the extent, pitch and system
		// number set by open.
		Image image = open(file, 0, false, reportable);
		return (image == null) ? null : image.info;
	}

	/**
	 * 標高が定義された画素をprocessorへ渡す
	 * @param coordSystemNumber 緯度経度のTIFFを変換する平面直角座標系の系番号　ROUND_NONE_0なら変換しない
	 * @param measure 進捗と中断(null可)
	 * @param rect2d 標高が定義された点の範囲を返す(null可)
	 * @param rect3d 標高が定義された点の範囲を返す(null可)
	 * @param pitch 画素の大きさ{X,Y}を返す(null可)
	 * @return 読めない、中断したときはnull
	 */
	public static TIFElevReadInfo readElevation(File file, int coordSystemNumber, PointProcessor processor,
			MeasurableAction measure, Rect2d rect2d, Rect3d rect3d, double[] pitch, Reportable reportable,
			boolean isReport) {
		Image image = open(file, 0, true, reportable);
		if (image == null) {
			return null;
		}
		// 緯度経度のTIFFは系番号が有れば平面直角座標系に変換する
		boolean toXy = image.geographic && coordSystemNumber != ROUND_NONE_0;
		TIFElevReadInfo info = image.info;
		if (pitch != null) {
			pitch[0] = image.pitchX;
			pitch[1] = image.pitchY;
		}
		if (measure != null) {
			// Progress counts rows, so cancellation is seen only at the start of a row. It returns
			// null without recording a point count.
			measure.measureCountAll = image.raster.getHeight();
		}
		int count = 0;
		for (int row = 0; row < image.raster.getHeight(); row++) {
			if (measure != null) {
				if (measure.measureCanceled) {
					return null;
				}
				measure.measureCountCurrent = row;
			}
			double y = image.getY(row);
			for (int col = 0; col < image.raster.getWidth(); col++) {
				double x = image.getX(col);
				double z = image.raster.getSampleDouble(col, row, 0);
				if (image.isUndef(z)) {
					continue;
				}
				double px = x;
				double py = y;
				if (toXy) {
					// Pixels the converter rejects are skipped and not counted.
					if (!BL2XY.calcXYDegree(x, y, coordSystemNumber)) {
						continue;
					}
					// The results come from static fields, so this read must directly follow the
					// call.
					px = BL2XY.coordinateX;
					py = BL2XY.coordinateY;
				}
				processor.processXyz(px, py, z);
				count++;
				// These bounds grow from the pixel centres of defined pixels, after any
				// conversion, unlike the header rectangle, which spans pixel edges.
				if (rect2d != null) {
					rect2d.expand(px, py);
				}
				if (rect3d != null) {
					rect3d.expand(px, py, z, true);
				}
			}
		}
		info.setCountPoint(count);
		if (isReport) {
			reportable.report(Reportable.REPORT, file.getName() + " 標高が定義された点の数=" + Fmt.insertComma(count));
		}
		return info;
	}

	/**
	 * 標高が定義された画素の点　無ければnull
	 * @param coordSystemNumber readElevationと同じ
	 */
	public static Point3d[] createPoint3d(File file, int coordSystemNumber, Reportable reportable, boolean isReport) {
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		TIFElevReadInfo info = readElevation(file, coordSystemNumber, new PointProcessor() {
			public void processXyz(double x, double y, double z) {
				if (z > TIFElevDef.TIFF_UNDEF_VALUE) {
					list.add(new Point3d(x, y, z));
				}
			}
		}, null, null, null, null, reportable, isReport);
		// A cancelled or unreadable file and a file with no defined pixels both give null.
		if (info == null || list.isEmpty()) {
			return null;
		}
		return list.toArray(new Point3d[list.size()]);
	}

	/**
	 * 範囲が矩形と重なるファイルを選ぶ
	 * @param coordSystemNumber 系番号　ROUND_NONE_0でなければ記録された系が違うファイルを除く
	 * @param isReport 各ファイルの範囲を報告する
	 * @return 無ければnull
	 */
	public static File[] selectTifFileRect(File[] files, Rect2d rect2d, int coordSystemNumber,
			Reportable reportable, boolean isReport) {
		ArrayList<File> list = new ArrayList<File>();
		for (int i = 0; i < files.length; i++) {
			TIFElevReadInfo info = readOnlyHeader(files[i], reportable);
			if (info == null) {
				continue;
			}
			Rect2d rect = info.getRect2dImage();
			if (isReport && reportable != null) {
				reportable.report(Reportable.REPORT, files[i].getName() + " X " + rect.minX + " ～ " + rect.maxX
						+ " Y " + rect.minY + " ～ " + rect.maxY);
			}
			int number = info.getCoordSystemNumber();
			// A file reporting 0 is always kept, and with ROUND_NONE_0 no file is excluded.
			if (coordSystemNumber != ROUND_NONE_0 && number != 0 && number != coordSystemNumber) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, files[i].getName() + "の系番号" + number + "が" + coordSystemNumber + "と違います");
				}
				continue;
			}
			if (rect.isIntersect(rect2d)) {
				list.add(files[i]);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return list.toArray(new File[list.size()]);
	}

	/**
	 * 全ファイルの画素を一つの格子(先頭ファイルの画素の大きさ)にする
	 * @param checkInfo 格子に合わないファイルを記録する(null可)
	 * @return 読めるファイルが無ければnull
	 */
	public static RectGridXY createRectGridXy(File file, CheckInfo checkInfo, Reportable reportable,
			boolean isReport) {
		return createRectGridXy(new File[] { file }, checkInfo, reportable, isReport);
	}

	/**
	 * 全ファイルの画素を一つの格子(先頭ファイルの画素の大きさ)にする
	 * @param checkInfo 格子に合わないファイルを記録する(null可)
	 * @return 読めるファイルが無ければnull
	 */
	public static RectGridXY createRectGridXy(File[] files, CheckInfo checkInfo, Reportable reportable,
			boolean isReport) {
		Image[] images = new Image[files.length];
		Rect2d whole = new Rect2d();
		Image first = null;
		for (int i = 0; i < files.length; i++) {
			// Every raster stays in memory until the grid is filled.
			images[i] = open(files[i], 0, true, reportable);
			if (images[i] == null) {
				continue;
			}
			if (first == null) {
				first = images[i];
			}
			// The extent uses the centres of each file's south-west and north-east pixels. It
			// includes files rejected below for not fitting.
			whole.expand(images[i].getX(0), images[i].getY(images[i].raster.getHeight() - 1));
			whole.expand(images[i].getX(images[i].raster.getWidth() - 1), images[i].getY(0));
		}
		if (first == null) {
			return null;
		}
		// The first readable file fixes the grid pitch, and the grid spans pixel centres.
		RectGridXY grid = new RectGridXY(whole.minX, whole.minY, whole.maxX, whole.maxY,
				first.pitchX, first.pitchY, true);
		for (int i = 0; i < images.length; i++) {
			Image image = images[i];
			if (image == null) {
				continue;
			}
			// Offsets count first-file pixels from the grid's south-west centre. For example, with
			// pitch 5 and a westmost file whose left edge is 0, whole.minX is 2.5. A file with its
			// left edge at 500 has getX(0) = 502.5, so offsetX = 500 / 5 = 100.
			double offsetX = (image.getX(0) - whole.minX) / first.pitchX;
			double offsetY = (image.getY(image.raster.getHeight() - 1) - whole.minY) / first.pitchY;
			// A file is rejected if its pitch differs (compared exactly) or its offset lies more
			// than 0.001 pixel off an integer. The rejected file is recorded in checkInfo at its
			// first pixel, and none of its pixels are written.
			if (image.pitchX != first.pitchX || image.pitchY != first.pitchY
					|| Math.abs(offsetX - Math.round(offsetX)) > 1.0e-3 || Math.abs(offsetY - Math.round(offsetY)) > 1.0e-3) {
				if (checkInfo != null) {
					checkInfo.addInfo(0, files[i].getName() + " 画素が先頭のファイルの格子に合いません", null,
							new Point3d(image.getX(0), image.getY(0), 0.0));
				}
				continue;
			}
			int height = image.raster.getHeight();
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < image.raster.getWidth(); col++) {
					double z = image.raster.getSampleDouble(col, row, 0);
					if (!image.isUndef(z)) {
						// Grid rows run south to north, so raster row 0 lands on grid row offsetY
						// + height - 1. Only defined values are written, so where files overlap a
						// later file's defined pixels overwrite earlier ones.
						grid.setAltitude((int)Math.round(offsetX) + col, (int)Math.round(offsetY) + height - 1 - row, z);
					}
				}
			}
			if (isReport && reportable != null) {
				reportable.reportOpen(files[i], image.raster.getWidth() + " x " + height);
			}
		}
		return grid;
	}

	//---------------------------------------------------------------

	/**
	 * 読み込んだ画像と位置
	 */
	private static class Image {
		TIFElevReadInfo info = new TIFElevReadInfo();
		Raster raster;
		double originX;
		double originY;
		double pitchX;
		double pitchY;
		/**
		 * This default applies when tag 42113 is absent. isUndef also treats anything at or below
		 * TIFF_UNDEF_VALUE, and NaN, as undefined.
		 */
		double undefValue = TIFElevDef.TIFF_UNDEF_VALUE;
		// 緯度経度(GTModelTypeGeoKeyが2)
		boolean geographic;

		// 列の画素の中心のX
		double getX(int col) {
			return originX + pitchX * (col + 0.5);
		}

		// 行の画素の中心のY(上が北)
		double getY(int row) {
			// Y falls down the rows. For example, originY 2000 with pitchY 5 gives 1997.5 for row
			// 0 and 1992.5 for row 1.
			return originY - pitchY * (row + 0.5);
		}

		boolean isUndef(double z) {
			return z <= TIFElevDef.TIFF_UNDEF_VALUE || z == undefValue || Double.isNaN(z);
		}
	}

	private static Image open(File file, int imageIndex, boolean readRaster, Reportable reportable) {
		ImageReader reader = null;
		try (ImageInputStream iis = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = (iis == null) ? null : ImageIO.getImageReaders(iis);
			if (readers == null || !readers.hasNext()) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "は読めません");
				}
				return null;
			}
			reader = readers.next();
			// Backward seeking is allowed because metadata, size and raster are read from the same
			// stream in turn.
			reader.setInput(iis, false);
			IIOMetadata metadata = reader.getImageMetadata(imageIndex);
			GeoTiffIIOMetadataAdapter adapter = new GeoTiffIIOMetadataAdapter(metadata);
			double[] scales = adapter.getModelPixelScales();
			double[] tiePoints = adapter.getModelTiePoints();
			// Only the X and Y scales and the first tie point (I, J, K, X, Y, Z) are used.
			if (scales == null || scales.length < 2 || tiePoints == null || tiePoints.length < 6) {
				if (reportable != null) {
					reportable.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "にGeoTIFFの位置がありません");
				}
				return null;
			}
			Image image = new Image();
			// Scale signs are dropped, so the image is always taken as north-up with X growing to
			// the right.
			image.pitchX = Math.abs(scales[0]);
			image.pitchY = Math.abs(scales[1]);
			// 結び点は画素(I,J)の角
			image.originX = tiePoints[3] - tiePoints[0] * image.pitchX;
			image.originY = tiePoints[4] + tiePoints[1] * image.pitchY;
			// Tag 42113 is read as a plain TIFF field, and its first value that parses as a number
			// replaces the default.
			double[] noData = adapter.getTiffFieldValues(TIFElevDef.UndefinedElevationGeoKey_42113);
			if (noData != null && noData.length > 0) {
				image.undefValue = noData[0];
			}
			GeoTiffIIOMetadataAdapter.GeoKeyRecord projected = adapter.getGeoKeyRecord(TIFElevDef.ProjectedCSTypeGeoKey_3072);
			// In GeoTIFF, a location of 0 means the value sits inline in the offset entry. Keys
			// that point into another tag are ignored.
			if (projected != null && projected.getTiffTagLocation() == 0) {
				image.info.setProjectedCSTypeGeoKey_3072(projected.getValueOffset());
			}
			GeoTiffIIOMetadataAdapter.GeoKeyRecord modelType = adapter.getGeoKeyRecord(TIFElevDef.GTModelTypeGeoKey_1024);
			// Geographic only when the model-type key is inline with value 2. A missing key means
			// projected.
			image.geographic = (modelType != null && modelType.getTiffTagLocation() == 0 && modelType.getValueOffset() == 2);
			int width = reader.getWidth(imageIndex);
			int height = reader.getHeight(imageIndex);
			image.info.setPitch(image.pitchX, image.pitchY);
			// The header rectangle spans outer pixel edges, from (originX, originY -
			// height·pitchY) to (originX + width·pitchX, originY).
			image.info.setRect2dImage(image.originX, image.originY - height * image.pitchY,
					image.originX + width * image.pitchX, image.originY);
			if (readRaster) {
				image.raster = reader.read(imageIndex).getRaster();
			}
			return image;
		} catch (IOException e) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "の読み込みに失敗しました");
			}
			return null;
		} finally {
			if (reader != null) {
				reader.dispose();
			}
		}
	}
}
