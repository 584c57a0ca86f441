/*
 * Writes a 4×4 GeoTIFF whose pixels take one of two colours, runs the ALOS image-to-polygon action
 * on it with target group 00, and reads the resulting shapefile's bounding box. The box must match
 * the 2×2 block exactly, in degrees. So pixels of the other colour must yield no shapes, and the
 * block's edges must fall on pixel boundaries derived from the tiepoint and the scale.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * TIFF(画像)からポリゴン作成(ALOS): 4×4画素のGeoTIFFの西端の2×2画素の塊が、その画素の範囲のポリゴンになることを確かめる。
 */
public class ImageGeoTiffToPolygon0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 左上 (139.000, 36.004)、画素 0.001度 の 4×4画素のGeoTIFF。西の2列・上から2,3行目が落葉広葉樹、他は水域 */
	private File geoTiff() throws Exception {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				// The block is columns 0–1 of rows 1–2; every other pixel gets the second colour,
				// and all pixels are fully opaque.
				image.setRGB(x, y, (x <= 1 && (y == 1 || y == 2)) ? 0xff80ff00 : 0xff000064);
			}
		}
		ImageWriter writer = null;
		for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("tiff"); it.hasNext();) {
			ImageWriter candidate = it.next();
			// This is the same choice as in the elevation test: the last writer from the JDK
			// plugin, so its metadata converts to a TIFFDirectory.
			if (candidate.getClass().getName().startsWith("com.sun.imageio")) {
				writer = candidate;
			}
		}
		ImageWriteParam param = writer.getDefaultWriteParam();
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(
				writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param));
		dir.addTIFFField(new TIFFField(new TIFFTag("ModelPixelScale", 33550, 1 << TIFFTag.TIFF_DOUBLE),
				TIFFTag.TIFF_DOUBLE, 3, new double[] { 0.001, 0.001, 0 }));
		// The tiepoint puts the upper-left corner at (139.000, 36.004), and each row lies 0.001
		// further south.
		dir.addTIFFField(new TIFFField(new TIFFTag("ModelTiepoint", 33922, 1 << TIFFTag.TIFF_DOUBLE),
				TIFFTag.TIFF_DOUBLE, 6, new double[] { 0, 0, 0, 139.000, 36.004, 0 }));
		// newFile reserves a fresh name inside the temporary folder; deleting the empty file
		// leaves the path for the image stream to create.
		File file = folder.newFile("a.tif");
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, dir.getAsMetadata()), param);
		}
		return file;
	}

	@Test
	public void polygonsCoverTheBlockOfPixels() throws Exception {
		File tif = geoTiff();
		File shpFolder = folder.newFolder("shp");
		ImageGeoTiffToPolygon0Action action = new ImageGeoTiffToPolygon0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "imageGeoTiffToPolygon0Dialog",
				ActionTestUtil.dialog(ImageGeoTiffToPolygon0Dialog.class,
						"jRadioButtonTargetGroup00", new JRadioButton("", true),
						"jRadioButtonTargetGroup01", new JRadioButton("", false)));
		// The middle argument is null; the test expects the shapefile in shpFolder, named after
		// the TIFF.
		ActionTestUtil.call(action, "processOneTif", tif, null, shpFolder);

		// シェープファイルのヘッダの範囲 (Xmin, Ymin, Xmax, Ymax)
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(new File(shpFolder, "a.shp").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		// Columns 0–1 span 139.000 to 139.002, and rows 1–2 span from 36.004−0.001 = 36.003 down
		// to 36.004−0.003 = 36.001, which gives these four bounds.
		assertEquals(139.000, header.getDouble(36), 1e-9);
		assertEquals(36.001, header.getDouble(44), 1e-9);
		assertEquals(139.002, header.getDouble(52), 1e-9);
		assertEquals(36.003, header.getDouble(60), 1e-9);
	}
}
