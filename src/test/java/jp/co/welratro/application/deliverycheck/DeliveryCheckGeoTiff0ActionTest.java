/*
 * Checks that DeliveryCheckGeoTiff0Action's private process10 closes the row of a file whose tags
 * cannot be read. The folder holds a.tif, which is plain text, and b.tif, an elevation TIFF
 * written by TIFElevSaveUtil. The tag listing written to tag.csv must give each file its own row.
 */
package jp.co.welratro.application.deliverycheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.tif.TIFElevDef;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.file.tif.TIFFTagUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.LandReport;
import ixdefen.util.SimpleReport;

/**
 * GeoTiffの検査: タグを読めないファイルの行も閉じ、次のファイルは次の行になる。
 */
public class DeliveryCheckGeoTiff0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileWithUnreadableTagsKeepsItsOwnRow() throws Exception {
		File tifs = folder.newFolder("tifs");
		Files.write(new File(tifs, "a.tif").toPath(), "not a tiff".getBytes("US-ASCII"));
		// The four corners of a 5 by 5 square, with elevations 1 to 4, make b.tif a TIFF that the
		// listing can read.
		Point3d[] points = {new Point3d(0, 0, 1), new Point3d(5, 0, 2), new Point3d(0, 5, 3), new Point3d(5, 5, 4)};
		TIFElevSaveUtil.saveTifElev(9, 5.0, 5.0, points, TIFElevDef.TIFF_UNDEF_VALUE, new File(tifs, "b.tif"), null, true,
				new SimpleReport());
		File out = new File(folder.getRoot(), "tag.csv");

		DeliveryCheckFrame frame = ActionTestUtil.dialog(DeliveryCheckFrame.class, "landReport", new LandReport());
		DeliveryCheckGeoTiff0Action action = new DeliveryCheckGeoTiff0Action(frame);
		ActionTestUtil.set(action, "deliveryCheckGeoTiff0Dialog", ActionTestUtil.dialog(DeliveryCheckGeoTiff0Dialog.class,
				"jTextFieldOpenTif", new JTextField(tifs.getAbsolutePath())));
		ActionTestUtil.call(action, "process10", TIFFTagUtil.TAG_NAME_NESSESARY, TIFFTagUtil.getNessesaryTagNumber(), out);

		List<String> lines = Files.readAllLines(out.toPath(), Charset.defaultCharset());
		assertEquals(3, lines.size());
		// An exact match on a.tif shows that nothing was appended to its row. The check below
		// shows that b.tif's values begin a row of their own, starting with its name.
		assertTrue(lines.contains("a.tif"));
		assertTrue(lines.stream().anyMatch(line -> line.startsWith("b.tif,2,2,")));
	}
}
