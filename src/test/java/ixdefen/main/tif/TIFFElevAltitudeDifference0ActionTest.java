/*
 * Saves two 3 by 3 elevation TIFFs over the same plan area, the reference exactly 100 m above the
 * base, then runs the altitude difference step and reads the result back. Base heights run from
 * 1.0 to 1.8 and reference heights from 101.0 to 101.8, so the height ranges never overlap even
 * though the footprints do. Every one of the nine cells must still get a difference of 100.
 */
package ixdefen.main.tif;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.tif.TIFElevDef;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * TIFF(標高)の標高差: 平面では重なり標高の範囲は重ならない基準と参照でも、重なる格子ごとの差が保存される。
 */
public class TIFFElevAltitudeDifference0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void differenceIsSavedWhenHeightRangesDoNotOverlap() throws Exception {
		SimpleReport report = new SimpleReport();
		File bas = new File(folder.getRoot(), "bas.tif");
		File ref = new File(folder.getRoot(), "ref.tif");
		// Nine points on a 5 m grid; the undefined value fills any cell that has no point.
		TIFElevSaveUtil.saveTifElev(9, 5.0, 5.0, grid(1.0), TIFElevDef.TIFF_UNDEF_VALUE, bas, null, true, report);
		TIFElevSaveUtil.saveTifElev(9, 5.0, 5.0, grid(101.0), TIFElevDef.TIFF_UNDEF_VALUE, ref, null, true, report);
		File dif = new File(folder.getRoot(), "dif.tif");

		TIFFElevAltitudeDifference0Action action = new TIFFElevAltitudeDifference0Action(true, ActionTestUtil.mediator());
		// Items 1 to 9, so index 8 selects 9, the same system number the TIFFs were saved with.
		JComboBox<String> coord = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		coord.setSelectedIndex(8);
		ActionTestUtil.set(action, "tiffElevAltitudeDifference0Dialog", ActionTestUtil.dialog(TIFFElevAltitudeDifference0Dialog.class,
				"jComboBoxCoordSystemNumber", coord,
				"jRadioButtonMapLevel01000", new JRadioButton(),
				"jRadioButtonMapLevel02500Four", new JRadioButton(),
				"jRadioButtonMapLevel02500", new JRadioButton("", true),
				"jRadioButtonMapLevel05000", new JRadioButton(),
				"jRadioButtonMapLevel10000", new JRadioButton(),
				"jCheckBoxSaveWorldFile", new JCheckBox(),
				"jTextFieldFieldNameX0", new JTextField("X"),
				"jTextFieldFieldNameY0", new JTextField("Y"),
				"jTextFieldFieldNameZ0", new JTextField("Z0"),
				"jTextFieldFieldNameZ1", new JTextField("Z1"),
				"jTextFieldFieldNameZ2", new JTextField("Z2")));
		// Only the base, reference and difference files are given; the other inputs are null.
		action.process04(new File[] {bas}, new File[] {ref}, null, dif, null, null, null, null, null,
				new CheckInfo(10), new CheckInfo(10), null);

		// Reading from z index 0 returns one point per defined cell, which is nine here.
		Point3d[] read = TIFElevReadUtil.createPoint3d(dif, 0, report, false);
		assertEquals(9, read.length);
		for (Point3d p : read) {
			assertEquals(100.0, p.z, 1e-6);
		}
	}

	/** (100,200)から5m間隔の3×3の格子点、標高はz0からz0+0.8 */
	private static Point3d[] grid(double z0) {
		// For i = 4 the point is x = 100 + 5*1 = 105, y = 200 + 5*1 = 205 and z = z0 + 0.4.
		Point3d[] points = new Point3d[9];
		for (int i = 0; i < 9; i++) {
			points[i] = new Point3d(100.0 + 5.0 * (i % 3), 200.0 + 5.0 * (i / 3), z0 + 0.1 * i);
		}
		return points;
	}
}
