/*
 * Checks that writing the form 13 section DXF and plan DXF to one folder keeps both files. Two LAS
 * files each get eleven points along the acquisition line from (1000,2000) to (1100,2000), and
 * that line is written to a DXF on layer L1. The dialog selects that single DXF and the two LAS
 * files, with a 0.5 sampling radius and prefix T. Both DXF outputs go to out, and the SIM, SHP and
 * CSV fields stay blank. process00 must leave exactly two files in out.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.las.LASTestFile;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 様式13 点検断面図: 断面図と平面図のDXFを同じフォルダに出力しても、両方が残る。
 */
public class DXFSectionFromLas1ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sectionAndPlanInOneFolderAreBothKept() throws Exception {
		// 取得線 (1000,2000)-(1100,2000) の上に並ぶオリジナルと点検成果の点
		double[][] point0 = new double[11][];
		double[][] point1 = new double[11][];
		for (int i = 0; i < point0.length; i++) {
			// Original points lie every 10 m from x 1000 to 1100 with z 50 to 60. The inspected
			// points lie midway between them, from 1005 to 1105, and 0.1 higher.
			point0[i] = new double[] {1000 + i * 10, 2000, 50 + i};
			point1[i] = new double[] {1005 + i * 10, 2000, 50.1 + i};
		}
		File las0 = new File(folder.getRoot(), "orig.las");
		File las1 = new File(folder.getRoot(), "insp.las");
		LASTestFile.write(las0, point0, 0.001, 0, 0);
		LASTestFile.write(las1, point1, 0.001, 0, 0);
		File line = new File(folder.getRoot(), "line.dxf");
		DXFData dxfData = new DXFData(null, line.getName(), line.getAbsolutePath());
		dxfData.addLayer("0", 7, 0);
		dxfData.addLayer("L1", 1, 0);
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(1000, 2000, 0);
		polyline3d.add(1100, 2000, 0);
		dxfData.addPolyline(polyline3d, "L1", 1);
		dxfData.updateDataRect();
		dxfData.writeToFile(line.getAbsolutePath(), null, false, new SimpleReport());
		File out = folder.newFolder("out");

		DXFSectionFromLas1Action action = new DXFSectionFromLas1Action("様式13", true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "dxfSectionFromLas1Dialog", ActionTestUtil.dialog(DXFSectionFromLas1Dialog.class,
				"jRadioButtonAcquisitionLineFolderDxf", new JRadioButton(),
				"jRadioButtonAcquisitionLineDxf", new JRadioButton("", true),
				"jTextFieldOpenDxf", new JTextField(line.getAbsolutePath()),
				"jRadioButtonFileOrFolderFile0", new JRadioButton("", true),
				"jTextFieldOpenLas0", new JTextField(las0.getAbsolutePath()),
				"jRadioButtonFileOrFolderFile1", new JRadioButton("", true),
				"jTextFieldOpenLas1", new JTextField(las1.getAbsolutePath()),
				"jTextFieldSamplingRadius", new JTextField("0.5"),
				"jCheckBoxDistanceInit", new JCheckBox(),
				"jCheckBoxDistanceTerm", new JCheckBox(),
				"jCheckBoxOnlyLastPalse", new JCheckBox(),
				"jTextFieldFileNamePrefix", new JTextField("T"),
				"jTextFieldColor0", new JTextField(),
				"jTextFieldColor1", new JTextField(),
				"jTextFieldSaveDxfJudan", new JTextField(out.getAbsolutePath()),
				"jTextFieldSaveSimJudan", new JTextField(),
				"jTextFieldSaveDxfHeimen", new JTextField(out.getAbsolutePath()),
				"jTextFieldSaveShpHeimen", new JTextField(),
				"jTextFieldSaveCsvHeimen", new JTextField()));
		// Only the file count is checked, so two outputs sharing one name would show up as a
		// single file.
		action.process00(new CheckInfo(10), new CheckInfo(10), new Rect3d());

		// 断面図と平面図の2つ
		assertEquals(2, out.listFiles().length);
	}
}
