/*
 * Builds two 4×30 gray PNGs whose rows form a stepped ramp, offset so that the second image's
 * first 15 rows repeat the first image's last 15, and asks the overlap action how many rows the
 * pair shares. The starting overlap of 5 and the search range of 30 go both into the dialog stub's
 * text fields and into the action's overlapInit field before calcOverlapDots runs. The search
 * rectangle 0–100 covers the whole image.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * 上下の重複ピクセル数の計算: 重複の初期値が変化の範囲より小さくても、増える側に探して正しい重複を見つけることを確かめる。
 */
public class ImageCalcOverlapDotActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 行ごとに 4×(行+先頭) の灰色になる 4×30画素の画像 */
	private File image(String name, int top) throws Exception {
		BufferedImage image = new BufferedImage(4, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 4; x++) {
				// Multiplying by 0x010101 copies the level into R, G and B; with top=15 the last
				// row is 4×44 = 176, still below 256, and neighbouring rows always differ by 4.
				image.setRGB(x, y, 0x010101 * (4 * (y + top)));
			}
		}
		File file = new File(folder.getRoot(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void findsOverlapAboveTwiceTheInitialValue() throws Exception {
		// 2枚目の上の15行が1枚目の下の15行と同じ
		File file0 = image("a.png", 0);
		File file1 = image("b.png", 15);
		ImageCalcOverlapDotAction action = new ImageCalcOverlapDotAction(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "imageCalcOverlapDotDialog", ActionTestUtil.dialog(ImageCalcOverlapDotDialog.class,
				"jTextFieldOverlapInit", new JTextField("5"),
				"jTextFieldOverlapDiff", new JTextField("30"),
				"jTextFieldRectMinX0", new JTextField("0"),
				"jTextFieldRectMaxX0", new JTextField("100"),
				"jTextFieldRectMinY0", new JTextField("0"),
				"jTextFieldRectMaxY0", new JTextField("100")));
		ActionTestUtil.set(action, "overlapInit", 5);

		// For an overlap k, a's last rows hold levels 4×(30−k…29) and b's first rows 4×(15…14+k),
		// which are equal only when k = 15, three times the initial 5 and so reachable only by
		// searching upward.
		assertEquals(15, ActionTestUtil.call(action, "calcOverlapDots", file0, file1));
	}
}
