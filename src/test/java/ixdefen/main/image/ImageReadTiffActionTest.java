/*
 * Places an 8x8 TIFF with a .tfw world file in each of two sibling subfolders and calls the
 * action's process03 step on their parent by reflection. The test checks that both files named
 * photo.tif are counted and added to image list 0.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect2d;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * 開く オルソ(2D表示) でフォルダを選ぶと、別々の下のフォルダにある同じ名前の画像もそれぞれ読む。
 */
public class ImageReadTiffActionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void sameNameInTwoSubfoldersIsReadTwice() throws Exception {
		AppMediator appMediator = ActionTestUtil.mediatorWithDataTree();
		// 選ぶフォルダ top の下の a と b に、ワールドファイル付きの 8x8 画素の photo.tif
		File top = temp.newFolder("top");
		for (String name : new String[] {"a", "b"}) {
			File sub = new File(top, name);
			sub.mkdir();
			// Uses the JDK's built-in TIFF writer through the "tif" format name; no GeoTIFF tags
			// are written, so the position comes only from the world file.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "tif", new File(sub, "photo.tif"));
			// An upper-left pixel centre of (100.5, 207.5) with 1 m pixels gives a corner of (100,
			// 208), the same x 100..108, y 200..208 extent as the GeoTIFF test.
			Files.write(new File(sub, "photo.tfw").toPath(), Arrays.asList("1.0", "0.0", "0.0", "-1.0", "100.5", "207.5"));
		}

		ImageReadTiffAction action = new ImageReadTiffAction(ImageReadTiffAction.MENU_NAME_OPEN_ORTHO_0, appMediator);
		ActionTestUtil.set(action, "imageReadTiffPanel", new ImageReadTiffPanel("ImageReadTiffActionTest", new JFileChooser()));
		// The last argument is an empty Rect2d rather than an area that holds the image.
		Object count = ActionTestUtil.call(action, "process03", top, null, new Rect2d());

		assertEquals(2, count);
		assertEquals(2, appMediator.getImageMediatorList(0).size());
	}
}
