/*
 * Writes a 40×30 BGR TIFF with one green corner pixel, runs the tag-appending action on it with
 * the uncompressed type and no date-time, and reads the result back from the out folder. The
 * action gets a dialog stub holding only the two controls it consults, and its per-file step is
 * called with the input file and the output folder.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * TIFFファイルにタグ追加: 書き出したTIFFファイルが、元の画像として読み戻せることを確かめる。
 */
public class ImageAppendTifTagActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedTiffReadsBack() throws Exception {
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_3BYTE_BGR);
		// The pixel (39,29) is the last one in raster order, so a truncated or shifted output
		// fails on it.
		image.setRGB(39, 29, 0x00ff00);
		File tif = new File(in, "a.tif");
		ImageIO.write(image, "tif", tif);

		ImageAppendTifTagAction action = new ImageAppendTifTagAction(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "imageAppendTifTagDialog", ActionTestUtil.dialog(ImageAppendTifTagDialog.class,
				"jRadioButtonTypeNotCompress", new JRadioButton("", true),
				"jCheckBoxDateTime", new JCheckBox("", false)));
		ActionTestUtil.call(action, "processOneFile", tif, out);

		BufferedImage saved = ImageIO.read(new File(out, "a.tif"));
		assertEquals(40, saved.getWidth());
		// getRGB returns ARGB with the alpha byte set, so masking with 0xffffff leaves only
		// 0x00ff00 to compare.
		assertEquals(0x00ff00, saved.getRGB(39, 29) & 0xffffff);
	}
}
