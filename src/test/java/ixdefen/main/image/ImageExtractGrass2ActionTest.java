/*
 * Checks that giving an area shapefile to the green increase extraction leaves pixels outside its
 * polygon uncompared and unwritten. The tif helper writes a one-colour 10 by 10 TIFF with a world
 * file. The target folder gets green and the reference folder grey, and both use the hue range 90
 * to 150, which holds green's hue of 120 while grey has no hue. The area is the western half of
 * the square, written as a polygon shapefile. process00 writes the difference image, and the test
 * reads one pixel on each side of x = 5.
 */
package ixdefen.main.image;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 緑地の増分を抽出: 範囲のシェープファイルを指定すると、その多角形の外の画素は比べず、書き出さない。
 */
public class ImageExtractGrass2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 0〜10mを1m画素で覆う、一色の10×10画素のTIFFとTFW */
	private void tif(File dir, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 10; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(image, "tif", new File(dir, "a.tif"));
		// The world file gives 1 m pixels and an upper-left pixel centre of (0.5, 9.5), so columns
		// 0 to 9 cover x 0 to 10 and rows run from y 10 down to 0.
		Files.write(new File(dir, "a.tfw").toPath(), Arrays.asList("1.0", "0.0", "0.0", "-1.0", "0.5", "9.5"));
	}

	@Test
	public void pixelsOutsideTheAreaAreNotWritten() throws Exception {
		// 対象は全面緑、参照は全面灰色(色相なし)なので、全画素がプラス増分になる
		File folderTar = folder.newFolder("tar");
		tif(folderTar, Color.GREEN.getRGB());
		File folderRef = folder.newFolder("ref");
		tif(folderRef, Color.GRAY.getRGB());
		File folderDif = folder.newFolder("dif");
		// 範囲は西半分(X 0〜5m)
		File shp = new File(folder.getRoot(), "area.shp");
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYGON_0, shp.getName(), shp.getAbsolutePath(), new String[] {"NAME"},
				new char[] {'C'}, new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		// The ring is closed by repeating its first point, so five points outline x 0 to 5 and y 0
		// to 10.
		Polyline3d square = new Polyline3d(5);
		square.add(0.0, 0.0, 0.0);
		square.add(0.0, 10.0, 0.0);
		square.add(5.0, 10.0, 0.0);
		square.add(5.0, 0.0, 0.0);
		square.add(0.0, 0.0, 0.0);
		SHPRecord record = data.createNewRecord();
		record.addElement(new SHPPolyline(square, false, true, record));
		data.addRecord(record);
		// Set after addRecord, so the single record gets number 1.
		record.setRecordNumber(data.size());
		SHPWriteUtil.writeShpFile(data, shp, new SimpleReport(), null, false);

		ImageExtractGrass2Action action = new ImageExtractGrass2Action(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "imageExtractGrass2Dialog", ActionTestUtil.dialog(ImageExtractGrass2Dialog.class,
				"jTextFieldOpenTifTar", new JTextField(folderTar.getPath()), "jTextFieldOpenTifRef", new JTextField(folderRef.getPath()),
				"jTextFieldHueMinTar", new JTextField("90"), "jTextFieldHueMaxTar", new JTextField("150"),
				"jTextFieldHueMinRef", new JTextField("90"), "jTextFieldHueMaxRef", new JTextField("150"),
				"jTextFieldOpenShp", new JTextField(shp.getPath()), "jTextFieldSaveTifTar", new JTextField(""),
				"jTextFieldSaveTifDif", new JTextField(folderDif.getPath())));
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		BufferedImage dif = ImageIO.read(new File(folderDif, "a.tif"));
		// Column 2 has its centre at x 2.5, inside the area, so it is compared and written green.
		// Column 7 has its centre at 7.5, outside the area, so it stays white.
		assertEquals(Color.GREEN.getRGB(), dif.getRGB(2, 5));
		assertEquals(Color.WHITE.getRGB(), dif.getRGB(7, 5));
	}
}
