/*
 * Checks that correcting TIN vertex XY with an empty TIN output field writes no TIN into the
 * working directory. A DM with four 3D points set a few millimetres off the corners, and a
 * two-triangle TIN over the same corners, are written to separate folders. The dialog points at
 * both, leaves the TIN and TIF save fields blank and turns on all nine listed check boxes. After
 * process01 no name.txt may exist under user.dir.
 */
package ixdefen.main.dm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * TIN(.txt)のXY座標を補正: TIN出力フォルダを空白にしたときは、作業フォルダにTINを書かない。
 */
public class DMCorrectTinVertex0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void emptyTinOutputFolderWritesNoTinIntoTheWorkingDirectory() throws Exception {
		String name = "h3CorrectTinVertexTest";
		File tinDir = folder.newFolder("tin");
		File dmDir = folder.newFolder("dm");
		// 図郭 0..300 x 0..400 を4つの三角形で覆い、DMには同じZの三次元の点を少しずらして置く
		DMData dmData = new DMData(false, null, name + ".dm", "TEST0001", "", 500, false, "", new Rect2d(0, 0, 400, 300),
			false, true, "1801", "1712", 0, "", "", 0, 0, 0, "");
		ArrayList<TriPoint> triPoints = new ArrayList<TriPoint>();
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				// i picks x 0 or 300 and j picks y 0 or 400. The height 10+i+j matches the TIN
				// corner heights, and each point is shifted +0.003 in x and -0.002 in y.
				dmData.addPoint(7311, 0, 1, 1, "1801", i * 300 + 0.003, j * 400 - 0.002, 10 + i + j, true, null);
			}
		}
		// The corner heights are 10, 11, 11 and 12, and the two triangles split the rectangle
		// along p00-p11.
		Point3d p00 = new Point3d(0, 0, 10), p10 = new Point3d(300, 0, 11), p01 = new Point3d(0, 400, 11), p11 = new Point3d(300, 400, 12);
		triPoints.add(new TriPoint(p00, p10, p11));
		triPoints.add(new TriPoint(p00, p11, p01));
		new DMWriter(dmData, false, false, false, true).writeDmFile(new File(dmDir, name + ".dm").getAbsolutePath(),
			DMWriter.CONVERT_MODE_NORMAL_NORMAL, new SimpleReport(), false);
		assertTrue(TINTxtWriterUtil.saveTinTxt(triPoints.toArray(new TriPoint[0]), new File(tinDir, name + ".txt"), true,
			new SimpleReport()));

		AppMediator appMediator = ActionTestUtil.mediator();
		DMCorrectTinVertex0Action action = new DMCorrectTinVertex0Action(true, appMediator);
		DMCorrectTinVertex0Dialog dialog = ActionTestUtil.dialog(DMCorrectTinVertex0Dialog.class,
			"jTextFieldOpenTinTxt", new JTextField(tinDir.getAbsolutePath()),
			"jTextFieldOpenDm", new JTextField(dmDir.getAbsolutePath()),
			"jTextFieldDistanceMove", new JTextField("10.0"),
			"jTextFieldSaveTinTxt", new JTextField(""),
			"jTextFieldSaveTif", new JTextField(""));
		String[] checkBoxes = { "jCheckBoxMoveInDmSheet", "jCheckBoxConfirmValidPoint", "jCheckBoxMoveToSheetCorner",
			"jCheckBoxConfirmOnSheet", "jCheckBoxMoveToDmElem", "jCheckBoxMoveToDmSheet", "jCheckBoxCheckOutisdeVertex",
			"jCheckBoxRemoveAreaZero", "jCheckBoxRemoveAreaMinus" };
		for (int i = 0; i < checkBoxes.length; i++) {
			ActionTestUtil.set(dialog, checkBoxes[i], new JCheckBox("", true));
		}
		ActionTestUtil.set(action, "dmCorrectTinVertex0Dialog", dialog);
		// A relative file with the TIN's name resolves to this path under user.dir.
		File stray = new File(System.getProperty("user.dir"), name + ".txt");
		try {
			action.process01(new CheckInfo(10), new CheckInfo(10), null);
			assertFalse(stray.exists());
		} finally {
			// The file is deleted even when the assertion fails, so a leftover cannot affect later
			// runs.
			stray.delete();
		}
	}
}
