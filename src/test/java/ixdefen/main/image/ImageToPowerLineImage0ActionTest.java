/*
 * Drives the plan-photo action from end to end. Red PNGs with world files go into an input folder,
 * a span CSV describes one north–south line, and process00 writes L1.png and ratio.csv into the
 * output folder. Both tests share the helper and differ only in how many copies of the image are
 * placed. Each checks the second row of ratio.csv, and the first also checks the written image's
 * pixel count.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 平面写真作成(回転なし): 南北の径間で、CSVの全画素数が書いた画像の画素数になり、全面が写っていれば100%になることを確かめる。
 */
public class ImageToPowerLineImage0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * 入力画像: X 0～10m、Y -1～11m を 1m の画素で覆う赤一色の画像を、names の名前で置く。
	 * 径間: (X=5, Y=0) から北へ (X=5, Y=9)、延長0.5m、幅2m、高さ4画素 → 書く画像は 4×20 画素
	 * @return 出力フォルダ (L1.png と ratio.csv)
	 */
	private File runOverRedImages(String... names) throws Exception {
		File in = folder.newFolder("in");
		BufferedImage red = new BufferedImage(10, 12, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 10; x++) {
				red.setRGB(x, y, 0xff0000);
			}
		}
		for (String name : names) {
			ImageIO.write(red, "png", new File(in, name + ".png"));
			// The world file gives 1 m pixels, no rotation and a first pixel centre at (0.5,
			// 10.5), so the 10×12 image spans X 0–10 and Y −1 to 11.
			Files.write(new File(in, name + ".pgw").toPath(), Arrays.asList("1.0", "0.0", "0.0", "-1.0", "0.5", "10.5"));
		}
		File lineCsv = folder.newFile("line.csv");
		// The 9 m span plus 0.5 m at each end is 10 m; a 2 m width drawn 4 pixels high is 0.5 m
		// per pixel, so the 10 m become 20 pixels and the image is 4×20.
		Files.write(lineCsv.toPath(), Arrays.asList("L1,0,5,9,5,0.5,2,4"));
		File out = folder.newFolder("out");
		File ratioCsv = new File(out, "ratio.csv");

		ImageToPowerLineImage0Action action = new ImageToPowerLineImage0Action(true, ActionTestUtil.mediator());
		// Only png is selected for reading and for writing, and the shapefile path is left empty.
		ActionTestUtil.set(action, "imageToPowerLineImage0Dialog", ActionTestUtil.dialog(ImageToPowerLineImage0Dialog.class,
				"jTextFieldOpenCsv", new JTextField(lineCsv.getPath()),
				"jTextFieldOpenImage", new JTextField(in.getPath()),
				"jRadioButtonExtensionOpenTif", new JRadioButton("tif", false),
				"jRadioButtonExtensionOpenJpg", new JRadioButton("jpg", false),
				"jRadioButtonExtensionOpenPng", new JRadioButton("png", true),
				"jRadioButtonExtensionSaveTif", new JRadioButton("tif", false),
				"jRadioButtonExtensionSaveJpg", new JRadioButton("jpg", false),
				"jRadioButtonExtensionSavePng", new JRadioButton("png", true),
				"jTextFieldSaveImage", new JTextField(out.getPath()),
				"jTextFieldSaveCsv", new JTextField(ratioCsv.getPath()),
				"jTextFieldSaveShp", new JTextField("")));
		// Two CheckInfo(10) objects and a default Rect3d are passed in, and the test inspects only
		// the files written.
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());
		return out;
	}

	@Test
	public void ratioCountsThePixelsOfTheWrittenImage() throws Exception {
		File out = runOverRedImages("src");

		BufferedImage written = ImageIO.read(new File(out, "L1.png"));
		assertEquals(4 * 20, written.getWidth() * written.getHeight());
		// ISO-8859-1 maps every byte to a character, so reading cannot fail on the header row
		// whatever its encoding, and the data row compared is plain ASCII.
		List<String> rows = Files.readAllLines(new File(out, "ratio.csv").toPath(), StandardCharsets.ISO_8859_1);
		// Row 1 is the span's row: 80 pixels written, 80 covered, 100.0 percent.
		assertEquals("L1,80,80,100.0", rows.get(1));
	}

	@Test
	public void overlappingImagesCountEachPixelOnce() throws Exception {
		// 同じ範囲(X 0～10m、Y -1～11m)を覆う赤一色の画像を2枚
		File out = runOverRedImages("a", "b");

		List<String> rows = Files.readAllLines(new File(out, "ratio.csv").toPath(), StandardCharsets.ISO_8859_1);
		// With two images over the same ground, the covered count must stay 80 rather than 160, so
		// a pixel counts once however many images cover it.
		assertEquals("L1,80,80,100.0", rows.get(1));
	}
}
