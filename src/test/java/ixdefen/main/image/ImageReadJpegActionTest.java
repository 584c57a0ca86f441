/*
 * Writes the same 4x4 JPEG with its world file under subfolders a and b. It then calls the
 * action's process2 step on the parent folder by reflection. The test checks that both same-named
 * files are counted and stored in image list 1.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * 開く JPEG でフォルダを選ぶと、別々の下のフォルダにある同じ名前の画像もそれぞれ読む。
 */
public class ImageReadJpegActionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void sameNameInTwoSubfoldersIsReadTwice() throws Exception {
		AppMediator appMediator = ActionTestUtil.mediatorWithDataTree();
		// 選ぶフォルダ top の下の a と b に、ワールドファイル付きの 4x4 画素の photo.jpg
		File top = temp.newFolder("top");
		for (String name : new String[] {"a", "b"}) {
			File sub = new File(top, name);
			sub.mkdir();
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(sub, "photo.jpg"));
			// World-file lines are x pixel size, two rotations, negative y pixel size, then the
			// centre of the upper-left pixel, so (100.5, 203.5) puts the corner at (100, 204) and
			// the image at x 100..104, y 200..204.
			Files.write(new File(sub, "photo.jgw").toPath(), Arrays.asList("1.0", "0.0", "0.0", "-1.0", "100.5", "203.5"));
		}

		ImageReadJpegAction action = new ImageReadJpegAction(ImageReadJpegAction.MENU_NAME_OPEN_1, appMediator);
		ActionTestUtil.set(action, "imageReadJpegPanel", new ImageReadJpegPanel("ImageReadJpegActionTest"));
		// The second argument is null here, whereas the GeoTIFF test passes an area rectangle.
		Object count = ActionTestUtil.call(action, "process2", top, null);

		assertEquals(2, count);
		assertEquals(2, appMediator.getImageMediatorList(1).size());
	}
}
