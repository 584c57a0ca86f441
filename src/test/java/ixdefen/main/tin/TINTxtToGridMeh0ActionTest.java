/*
 * Builds a flat square TIN at elevation 5 from two triangles, gives the action a stub dialog with
 * a sampling pitch of 0.5, and calls writeGrid by reflection with in-memory streams for the mesh
 * and the CSV. It then reads the start X and Y from the first mesh line and the start of the CSV
 * text. Both must be the frame's lower-left corner moved half a pitch inward.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.jogamp.vecmath.Point3d;
import org.junit.Test;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.ActionTestUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;

/**
 * TIN(.txt)からメッシュ(.meh): ピッチの中心でサンプリングしたメッシュのヘッダの開始座標。
 */
public class TINTxtToGridMeh0ActionTest {

	@Test
	public void centreSamplingHeaderKeepsTheStartPoint() throws Exception {
		// The square runs from 990 to 1010 and from 1990 to 2010, which is wider than the
		// 1000..1010 / 2000..2010 frame on every side. Every sample point inside the frame
		// therefore lands on a triangle.
		Point3d a = new Point3d(990, 1990, 5), b = new Point3d(1010, 1990, 5);
		Point3d c = new Point3d(1010, 2010, 5), d = new Point3d(990, 2010, 5);
		TriPointTile tin = TriPointTileUtil.createTriPointTile(new TriPoint[] {new TriPoint(a, b, c), new TriPoint(a, c, d)});
		TINTxtToGridMeh0Action action = new TINTxtToGridMeh0Action(true, ActionTestUtil.mediator());
		// Only the fields writeGrid reads are filled, by name. The pitch of 0.5 is what produces
		// the 0.25 offset checked below.
		ActionTestUtil.set(action, "tinTxtToGridMeh0Dialog", ActionTestUtil.dialog(TINTxtToGridMeh0Dialog.class,
				"jTextFieldSamplingPitch", new JTextField("0.5"), "jCheckBoxSamplingBaze0", new JCheckBox(),
				"jCheckBoxAddHeaderRow", new JCheckBox(), "jTextFieldMaxDifference", new JTextField("50"),
				"jTextFieldElevationCorrection0", new JTextField("0"), "jTextFieldElevationCorrection1", new JTextField("0")));
		ByteArrayOutputStream meh = new ByteArrayOutputStream(), csv = new ByteArrayOutputStream();
		// The same TIN goes into both TIN positions. The Rect2d is the frame whose corner (1000,
		// 2000) the start point is measured from.
		ActionTestUtil.call(action, "writeGrid", new File("a.txt"), tin, tin, null, null,
				new Rect2d(1000, 2000, 1010, 2010), new PrintStream(meh), new PrintStream(csv), null,
				new CheckInfo(10), new CheckInfo(10), new CheckInfo(10), new CheckInfo(10));

		// 図郭の左下から半ピッチ(0.25m)内側が最初の点
		String[] header = meh.toString().split("\\R")[0].split(",");
		// Fields 2 and 3 of the header are the start X and Y: 1000 + 0.5 / 2 = 1000.25, and
		// likewise 2000.25.
		assertEquals(1000.25, Double.parseDouble(header[2]), 1e-9);
		assertEquals(2000.25, Double.parseDouble(header[3]), 1e-9);
		// CSVの行も同じ点の座標
		assertTrue(csv.toString().startsWith("1000.250,2000.250,"));
	}
}
