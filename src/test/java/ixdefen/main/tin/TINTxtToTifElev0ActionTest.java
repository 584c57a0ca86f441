/*
 * Builds a flat 10 by 10 TIN at elevation 5 and sets up a stub dialog with pitch 1 and coordinate
 * system 9. It then calls process03 with every output left null except a KML file. The test passes
 * only if the KML is written even though no TIFF path was given, and exactly one check entry is
 * recorded.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;

/**
 * TIN(.txt)からTIFF(標高): TIFFを指定せずKMLだけを指定しても、KMLを保存する。
 */
public class TINTxtToTifElev0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void kmlWithoutTiffIsSaved() throws Exception {
		Point3d a = new Point3d(0, 0, 5), b = new Point3d(10, 0, 5), c = new Point3d(10, 10, 5), d = new Point3d(0, 10, 5);
		TriPointTile tin = TriPointTileUtil.createTriPointTile(new TriPoint[] {new TriPoint(a, b, c), new TriPoint(a, c, d)});
		TINTxtToTifElev0Action action = new TINTxtToTifElev0Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinTxtToTifElev0Dialog", ActionTestUtil.dialog(TINTxtToTifElev0Dialog.class,
				"jTextFieldSamplingPitch", new JTextField("1"), "jCheckBoxSamplingBaze0", new JCheckBox("", true),
				"jComboBoxCoordSystemNumber", new JComboBox<String>(new String[] {"9"})));
		File kml = new File(folder.getRoot(), "a.kml");
		CheckInfo checkInfo = new CheckInfo(10);
		// The three nulls after the TIN are the other outputs, so the KML file is the only target
		// given.
		ActionTestUtil.call(action, "process03", new File("a.txt"), tin, null, null, null, kml, checkInfo);

		assertTrue(kml.isFile());
		// The number of check entries is pinned at one. A change in how the KML-only case reports
		// itself shows up here.
		assertEquals(1, checkInfo.size());
	}
}
