/*
 * Checks that the private process30 of the roughness coefficient check finds a pinch made by the
 * two easternmost columns of a lat/long grid. The dialog supplies coordinate system 9 and an empty
 * point output path. Each grid cell gets a private DataSet, built by reflection and stored as the
 * grid's temporary object, with a status code of 1 for road and 9999 for everything else.
 */
package ixdefen.main.shp;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

import ixdefen.geometry.RectGridBL;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 粗度係数(BL)の括れのチェック: 東端の2列でできる括れも見つかること。
 */
public class SHPRoughnessCoefficientBl1ActionTest {

	@Test
	public void pinchInLastTwoColumnsIsFound() throws Exception {
		SHPRoughnessCoefficientBl1Action action = new SHPRoughnessCoefficientBl1Action(false, ActionTestUtil.mediator());
		JComboBox<String> coordSystem = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		// Index 8 selects "9" in the one-to-nine list.
		coordSystem.setSelectedIndex(8);
		ActionTestUtil.set(action, "shpRoughnessCoefficientBl1Dialog", ActionTestUtil.dialog(
				SHPRoughnessCoefficientBl1Dialog.class, "jComboBoxCoordSystemNumber", coordSystem,
				"jTextFieldSaveShpPoint", new JTextField("")));

		// 南北2行、東西3列。道路は北の中央と南の東端だけ
		RectGridBL grid = new RectGridBL(35.0, 139.0, 35.001, 139.002, 0.001);
		// The temporary object store must be set up before setTemporaryObject is called.
		grid.initializeTemporaryObject();
		Class<?> type = Class.forName(SHPRoughnessCoefficientBl1Action.class.getName() + "$DataSet");
		Constructor<?> constructor = type.getDeclaredConstructors()[0];
		constructor.setAccessible(true);
		for (int iB = 0; iB < grid.getNumberB(); iB++) {
			for (int jL = 0; jL < grid.getNumberL(); jL++) {
				// Each cell gets bounds 0.001 on a side from its indices. The last two arguments
				// are the row counted from the opposite end (numberB - iB, so iB=0 gives 2) and
				// the column counted from 1.
				Object dataSet = constructor.newInstance(action, 35.0 + iB * 0.001, 139.0 + jL * 0.001,
						35.001 + iB * 0.001, 139.001 + jL * 0.001, grid.getNumberB() - iB, jL + 1);
				// The two road cells touch only at a corner, and both lie in the last two columns.
				boolean road = (iB == 1 && jL == 1) || (iB == 0 && jL == 2);
				ActionTestUtil.set(dataSet, "statusCode", road ? 1 : 9999);
				grid.setTemporaryObject(iB, jL, dataSet);
			}
		}
		CheckInfo checkInfo = new CheckInfo(10);
		ActionTestUtil.call(action, "process30", grid, checkInfo);

		// Exactly one pinch is reported.
		assertEquals(1, checkInfo.size());
	}
}
