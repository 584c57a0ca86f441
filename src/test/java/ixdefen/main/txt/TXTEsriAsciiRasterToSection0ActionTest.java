/*
 * Writes a two-waypoint CSV whose last column is 1, types a take-off elevation of 120, and leaves
 * the raster input empty. It then calls process03 and takes the polyline from the first check set
 * of the second CheckInfo. Each vertex must be 120 plus the waypoint altitude of 50, which shows
 * the take-off elevation is used when no raster gives a height.
 */
package ixdefen.main.txt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * LitchiのCSVとASCから縦断：ASCの標高が無い行は、altitudeModeが1でも離陸位置の標高に高度を足す。
 */
public class TXTEsriAsciiRasterToSection0ActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void altitudeMode1WithoutRasterUsesTakeOffElevation() throws Exception {
		// Appended after latitude, longitude and altitude, this fills a run of zero columns and
		// ends the row with 1.
		String mode1 = ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1\n";
		File csv = tmp.newFile("litchi.csv");
		// The header names only three columns; each data row carries the extra columns from mode1.
		Files.write(csv.toPath(), ("latitude,longitude,altitude(m)\n35.70,139.70,50" + mode1 + "35.71,139.70,50" + mode1).getBytes("UTF-8"));
		JComboBox<String> system = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		// Index 8 selects "9" from the list 1..9.
		system.setSelectedIndex(8);
		TXTEsriAsciiRasterToSection0Action action = new TXTEsriAsciiRasterToSection0Action(true, ActionTestUtil.mediator());
		// The ASC take-off radio is off, so the typed 120 is the take-off elevation. The open-any
		// field is blank, so no raster is read.
		ActionTestUtil.set(action, "txtEsriAsciiRasterToSection0Dialog", ActionTestUtil.dialog(TXTEsriAsciiRasterToSection0Dialog.class,
				"jTextFieldOpenCsv", new JTextField(csv.getAbsolutePath()), "jRadioButtonFileOrFolderFile", new JRadioButton("", true),
				"jTextFieldOpenAny", new JTextField(), "jComboBoxCoordSystemNumber", system,
				"jRadioButtonTakeOffElevationAsc", new JRadioButton("", false), "jTextFieldTakeOffElevation", new JTextField("120"),
				"jTextFieldSaveDxfJudan", new JTextField(), "jTextFieldSaveDxfHimen", new JTextField(), "jTextFieldSaveSim", new JTextField()));
		CheckInfo checkInfo01 = new CheckInfo(10);
		action.process03(new CheckInfo(10), checkInfo01);
		Polyline3d line = (Polyline3d) checkInfo01.getCheckSet(0).getSource();
		// 120 + 50 = 170 for both waypoints.
		assertEquals(170.0, line.getZ()[0], 1e-9);
		assertEquals(170.0, line.getZ()[1], 1e-9);
	}
}
