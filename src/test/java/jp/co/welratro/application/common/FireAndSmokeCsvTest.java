/*
 * Checks that FireAndSmokeCsv.readGifFile0 returns a folder's frames in file-name order. Ten GIFs,
 * fire0 to fire9, are written with widths 1 to 10. The private static method is called by
 * reflection, and each frame's width shows which file it came from.
 */
package jp.co.welratro.application.common;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;

/**
 * 炎・煙のフレーム画像をフォルダから読む順序 (FireAndSmokeCsv)
 */
public class FireAndSmokeCsvTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void gifFramesFollowFileNames() throws Exception {
		// 幅 1..10 の画像を fire0.gif..fire9.gif に書き、読んだ配列の順がファイル名の順であること
		File folder = tmp.newFolder("FIRE_gif");
		for (int i = 0; i < 10; i++) {
			// The width is i + 1 rather than i because a BufferedImage needs a positive width, so
			// fire3.gif is 4 pixels wide.
			ImageIO.write(new BufferedImage(i + 1, 1, BufferedImage.TYPE_BYTE_INDEXED), "gif", new File(folder, "fire" + i + ".gif"));
		}
		Method read = FireAndSmokeCsv.class.getDeclaredMethod("readGifFile0", File.class, String.class, AppMediator.class);
		read.setAccessible(true);
		// A null receiver works only because readGifFile0 is static; the root folder and the
		// folder name are passed separately.
		BufferedImage[] frames = (BufferedImage[]) read.invoke(null, tmp.getRoot(), "FIRE_gif", ActionTestUtil.mediator());
		for (int i = 0; i < 10; i++) {
			assertEquals(i + 1, frames[i].getWidth());
		}
	}
}
