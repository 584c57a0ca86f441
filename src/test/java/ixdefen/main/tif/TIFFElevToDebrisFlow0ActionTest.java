/*
 * Saves a 5 by 5 elevation TIFF, fills the debris flow dialog in file mode with an empty 3D face
 * DXF save field, and runs process03. Instead of throwing, the step must write to the mediator's
 * land report that no save file was given.
 */
package ixdefen.main.tif;

import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.tif.TIFElevDef;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * TIFF(標高)から土石流3Dモデル: 保存ファイルが空欄なら、例外で止まらずにそう報告する。
 */
public class TIFFElevToDebrisFlow0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void emptySaveFieldIsReported() throws Exception {
		Point3d[] points = new Point3d[25];
		for (int i = 0; i < points.length; i++) {
			// x and y step by 5 m from 0 to 20, and z = 10 + i, so heights climb from 10 to 34 in
			// point order.
			points[i] = new Point3d(5.0 * (i % 5), 5.0 * (i / 5), 10.0 + i);
		}
		File flow = new File(folder.getRoot(), "flow.tif");
		TIFElevSaveUtil.saveTifElev(9, 5.0, 5.0, points, TIFElevDef.TIFF_UNDEF_VALUE, flow, null, true, new SimpleReport());

		// The mediator is kept in a variable because its land report is read after the call.
		AppMediator mediator = ActionTestUtil.mediator();
		TIFFElevToDebrisFlow0Action action = new TIFFElevToDebrisFlow0Action(true, mediator);
		ActionTestUtil.set(action, "tiffElevToDebrisFlow0Dialog", ActionTestUtil.dialog(TIFFElevToDebrisFlow0Dialog.class,
				"jRadioButtonFileOrFolderFile", new JRadioButton("", true),
				"jTextFieldOpenTifFlow", new JTextField(flow.getAbsolutePath()),
				"jTextFieldSaveDxf3DFace", new JTextField(""),
				"jRadioButtonBaseTiffElev", new JRadioButton("", true),
				"jRadioButtonBaseHorizontalPlance", new JRadioButton(),
				"jRadioButtonLayerTypeZero", new JRadioButton(),
				"jRadioButtonLayerTypeThree", new JRadioButton("", true)));
		// The grid is built in memory from the same points rather than read back from flow.tif.
		action.process03(RectGridXY.createRectGridXY(points, 5.0), new CheckInfo(10), new CheckInfo(10), new Rect3d());
		assertTrue(mediator.getLandReport().getText().contains("保存ファイルが指定されていません"));
	}
}
