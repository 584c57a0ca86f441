/*
 * Builds two identical GeoTIFFs with the JDK TIFF writer, each named photo.tif, in sibling
 * subfolders a and b under one folder. It then drives the action's process2 step on that folder by
 * reflection. The test checks that the action counts both files and that both land in image list
 * 0, so equal file names in different folders are not merged into one.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * 参照 GeoTIFF でフォルダを選ぶと、別々の下のフォルダにある同じ名前の画像もそれぞれ読む。
 */
public class ImageReadGeoTiffActionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void sameNameInTwoSubfoldersIsReadTwice() throws Exception {
		AppMediator appMediator = ActionTestUtil.mediatorWithDataTree();
		// 選ぶフォルダ top の下の a と b に、左上 (100, 208)、画素 1m の 8x8 画素の GeoTIFF photo.tif
		ImageWriter writer = null;
		// Keeps the last registered TIFF writer whose class is in the JDK's own com.sun.imageio
		// package, since the TIFFDirectory and TIFFField metadata used below belong to that
		// plugin.
		for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("tiff"); it.hasNext();) {
			ImageWriter candidate = it.next();
			if (candidate.getClass().getName().startsWith("com.sun.imageio")) {
				writer = candidate;
			}
		}
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Turns the writer's default metadata for an 8x8 RGB image into an editable directory so
		// the two GeoTIFF tags can be added to it.
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(
				writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param));
		// ModelPixelScale (tag 33550) of 1, 1, 0 gives square 1 m pixels.
		dir.addTIFFField(new TIFFField(new TIFFTag("ModelPixelScale", 33550, 1 << TIFFTag.TIFF_DOUBLE),
				TIFFTag.TIFF_DOUBLE, 3, new double[] { 1, 1, 0 }));
		// ModelTiepoint (tag 33922) ties raster (0, 0) to model (100, 208), so the 8x8 image
		// covers x 100..108 and y 200..208.
		dir.addTIFFField(new TIFFField(new TIFFTag("ModelTiepoint", 33922, 1 << TIFFTag.TIFF_DOUBLE),
				TIFFTag.TIFF_DOUBLE, 6, new double[] { 0, 0, 0, 100, 208, 0 }));
		File top = temp.newFolder("top");
		for (String name : new String[] {"a", "b"}) {
			File sub = new File(top, name);
			sub.mkdir();
			// The same writer and metadata are reused for both files, so a and b get byte-for-byte
			// the same image.
			try (ImageOutputStream out = ImageIO.createImageOutputStream(new File(sub, "photo.tif"))) {
				writer.setOutput(out);
				writer.write(null, new IIOImage(image, null, dir.getAsMetadata()), param);
			}
		}

		ImageReadGeoTiffAction action = new ImageReadGeoTiffAction(ImageReadGeoTiffAction.MENU_NAME_J, appMediator);
		ActionTestUtil.set(action, "imageReadGeoTiffPanel", new ImageReadGeoTiffPanel("ImageReadGeoTiffActionTest"));
		// The rectangle 0..1000 wholly contains the image extent, so neither file is left out by
		// area.
		Object count = ActionTestUtil.call(action, "process2", top, new Rect2d(0, 0, 1000, 1000));

		assertEquals(2, count);
		assertEquals(2, appMediator.getImageMediatorList(0).size());
	}
}
