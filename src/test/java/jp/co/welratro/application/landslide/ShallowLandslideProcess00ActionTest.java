/*
 * Checks step one of the shallow landslide prediction in ShallowLandslideProcess00Action. The
 * private process32 writes S_point.shp for sheet S over (0,0)-(4,4), using a grid whose elevation
 * is 10 plus x. Every written point must have z minus x equal to 10. That fails when a point's x
 * differs from the x of the node whose z it took.
 */
package jp.co.welratro.application.landslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.SimpleReport;

/**
 * 表層崩壊予測(ステップ1): ポイントのシェープの座標は、その標高を取った格子点の座標になる。
 */
public class ShallowLandslideProcess00ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pointsLieOnTheNodesWhoseElevationTheyCarry() throws Exception {
		ShallowLandslideProcess00Action action = new ShallowLandslideProcess00Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "shallowLandslideProcess00Dialog", ActionTestUtil.dialog(ShallowLandslideProcess00Dialog.class,
				"jComboBoxCoordSystemNumber", new JComboBox<String>(new String[] {"1"}),
				"jTextFieldGridPitch", new JTextField("1.0"),
				"jTextFieldParameterKY01", new JTextField("0.2"),
				"jTextFieldParameterKY02", new JTextField("0.05"),
				"jTextFieldParameterKY03", new JTextField("-0.05"),
				"jTextFieldParameterKY04", new JTextField("-0.2")));
		// 図郭(0,0)-(4,4)を半ピッチ広げた格子 : 格子点は -0.5, 0.5, ... 4.5、標高 z = 10 + x
		RectGridXY grid = new RectGridXY(-0.5, -0.5, 4.5, 4.5, 1.0, false);
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 6; j++) {
				// i - 0.5 runs the node x from -0.5 to 4.5, and 9.5 + i equals 10 + x; for
				// example, i = 0 gives x = -0.5 and z = 9.5.
				grid.addPoint(i - 0.5, j - 0.5, 9.5 + i, null);
			}
		}
		Class<?> type = Class.forName(ShallowLandslideProcess00Action.class.getName() + "$DataSetSave");
		// DataSetSave is an inner class, so its constructor takes the enclosing
		// ShallowLandslideProcess00Action as its first argument, which is why action is passed to
		// newInstance.
		Constructor<?> constructor = type.getDeclaredConstructor(ShallowLandslideProcess00Action.class, String.class, Rect2d.class);
		constructor.setAccessible(true);
		Object sheet = constructor.newInstance(action, "S", new Rect2d(0.0, 0.0, 4.0, 4.0));
		ActionTestUtil.call(action, "process32", sheet, grid, null, folder.getRoot(), null, null);

		File shp = new File(folder.getRoot(), "S_point.shp");
		SHPRecord[] records = new SHPReader().readShpFile(shp.getAbsolutePath(), "S_point", null, null,
				new SimpleReport(), false, null).getRecordArrayAlive();
		// Without this check, a shape file with no records would pass the loop below.
		assertTrue(records.length > 0);
		for (SHPRecord record : records) {
			SHPPoint point = record.getShpPointAlive()[0];
			assertEquals(10.0, point.getCoordZ() - point.getCoordX(), 1.0e-9);
		}
	}
}
