/*
 * Writes a one-pixel latitude/longitude GeoTIFF with the JDK TIFF writer, adding ModelPixelScale
 * and ModelTiepoint fields by hand, then runs the elevation-to-point-file action with system 9
 * selected and only shapefile output on. The result is checked by reading the bounding box
 * straight from the .shp header, so the test depends only on the action and the file format. The
 * dialog stub carries every control the action reads, with the filters and the elevation scale off
 * and a sampling step of 1.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * TIFF(標高)から点ファイル作成: 経緯度のGeoTIFFを平面直角座標系のポリゴンにすると、四角形の大きさが画素の大きさ(m)になることを確かめる。
 */
public class ImageGeoTiff2PointFileActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 左上 (139.800, 36.001)、画素 0.001度、標高 50 の 1×1画素のGeoTIFF */
	private File geoTiff() throws Exception {
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY);
		// Band 0 of the only pixel is set to 50, the elevation the javadoc describes.
		image.getRaster().setSample(0, 0, 0, 50);
		ImageWriter writer = null;
		// Keeps the last TIFF writer whose class is in com.sun.imageio, the JDK's own plugin,
		// whose default metadata TIFFDirectory.createFromMetadata can take; if no such writer is
		// registered, writer stays null.
		for (Iterator<ImageWriter> it = ImageIO.getImageWritersByFormatName("tiff"); it.hasNext();) {
			ImageWriter candidate = it.next();
			if (candidate.getClass().getName().startsWith("com.sun.imageio")) {
				writer = candidate;
			}
		}
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Starting from the writer's default metadata gives a directory with the baseline fields
		// for this image type, to which the two GeoTIFF fields are then added.
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(
				writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param));
		// The scale is 0.001 in X and Y and 0 in Z; the mask 1 << TIFF_DOUBLE makes the tag accept
		// doubles only.
		dir.addTIFFField(new TIFFField(new TIFFTag("ModelPixelScale", 33550, 1 << TIFFTag.TIFF_DOUBLE),
				TIFFTag.TIFF_DOUBLE, 3, new double[] { 0.001, 0.001, 0 }));
		// The tiepoint maps raster point (0,0,0) to model point (139.800, 36.001, 0), the pixel's
		// upper-left corner.
		dir.addTIFFField(new TIFFField(new TIFFTag("ModelTiepoint", 33922, 1 << TIFFTag.TIFF_DOUBLE),
				TIFFTag.TIFF_DOUBLE, 6, new double[] { 0, 0, 0, 139.800, 36.001, 0 }));
		File file = new File(folder.getRoot(), "a.tif");
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			// Writing the directory as the image metadata puts both added fields into the file's
			// IFD.
			writer.write(null, new IIOImage(image, null, dir.getAsMetadata()), param);
		}
		return file;
	}

	@Test
	public void polygonHasThePixelSizeInMetres() throws Exception {
		File tif = geoTiff();
		File out = folder.newFolder("out");
		// Index 8 selects the ninth item, 9系.
		JComboBox<String> coord = new JComboBox<>(new String[] { "1系", "2系", "3系", "4系", "5系", "6系", "7系", "8系", "9系" });
		coord.setSelectedIndex(8);
		ImageGeoTiff2PointFileAction action = new ImageGeoTiff2PointFileAction("TIFF(標高)から点ファイル作成", true,
				ActionTestUtil.mediator());
		ActionTestUtil.set(action, "imageGeoTiff2PointFileDialog", ActionTestUtil.dialog(ImageGeoTiff2PointFileDialog.class,
				"jRadioButtonPartToOne", new JRadioButton("", true),
				"jComboBoxCoordSystemNumber", coord,
				"jTextFieldSamplingStep", new JTextField("1"),
				"jCheckBoxIgnore000", new JCheckBox("", false),
				"jCheckBoxIgnore001", new JCheckBox("", false),
				"jCheckBoxIgnore999", new JCheckBox("", false),
				"jCheckBoxElevScale", new JCheckBox("", false),
				"jCheckBoxSaveFormatCsvXyz", new JCheckBox("", false),
				"jCheckBoxSaveFormatShp", new JCheckBox("", true),
				"jRadioButtonSaveShapeTypePoint", new JRadioButton("", false),
				"jCheckBoxSaveFormatSim", new JCheckBox("", false),
				"jCheckBoxSaveFormatPnt", new JCheckBox("", false),
				"jCheckBoxSaveFormatKml", new JCheckBox("", false)));
		// process03 gets the TIFF, null, 0.0 and the output folder; the test then expects a.shp,
		// named after the input.
		ActionTestUtil.call(action, "process03", tif, null, 0.0, out);

		// シェープファイルのヘッダの範囲 (Xmin, Ymin, Xmax, Ymax): 0.001度は東西 約90m、南北 約111m
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(new File(out, "a.shp").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		// Xmax−Xmin is the east–west size and Ymax−Ymin the north–south size, so a result left in
		// degrees (0.001) would fail by far; the width is smaller because a degree of longitude is
		// shorter than a degree of latitude at 36°N.
		assertEquals(90.2, header.getDouble(52) - header.getDouble(36), 0.5);
		assertEquals(111.0, header.getDouble(60) - header.getDouble(44), 0.5);
	}
}
