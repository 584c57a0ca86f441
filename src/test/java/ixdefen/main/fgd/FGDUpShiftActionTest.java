/*
 * Puts road-edge lines in two files and a building line in one, then calls the static
 * FGDUpShiftAction helpers. It checks the list of feature names and that repeated shifts by name
 * add up on every matching feature while other features stay at 0.
 */
package ixdefen.main.fgd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.geometry.Polyline3d;

/**
 * 垂直シフト表示(地物指定)で、指定した地物名の地物だけが全てのファイルで上がる規則を確かめる。
 */
public class FGDUpShiftActionTest {

	/**
	 * Each feature is a line from x 0 to 10 at height y; name plus y keeps the ids distinct.
	 */
	private static JPGISFeature addLine(JPGISData jpgisData, String name, double y) {
		JPGISFeature feature = new JPGISFeature(name, name, name + y, null, jpgisData);
		feature.addPolyline(new Polyline3d(2, new double[] { 0.0, 10.0 }, new double[] { y, y }, 0.0), null);
		jpgisData.addFeature(feature);
		return feature;
	}

	@Test
	public void shiftsOnlyTheNamedFeaturesOfEveryFile() {
		JPGISData data0 = new JPGISData("a.xml", "a.xml", null, null, null, null);
		JPGISData data1 = new JPGISData("b.xml", "b.xml", null, null, null, null);
		JPGISFeature road0 = addLine(data0, "RdEdg", 0.0);
		JPGISFeature building = addLine(data0, "BldL", 5.0);
		JPGISFeature road1 = addLine(data1, "RdEdg", 9.0);
		JPGISData[] all = { data0, data1 };

		// The names come back sorted and without duplicates across both files.
		assertArrayEquals(new String[] { "BldL", "RdEdg" }, FGDUpShiftAction.getFeatureNames(all));
		// The return value is the number of features shifted: one RdEdg line in each file.
		assertEquals(2, FGDUpShiftAction.incrementUpShift(all, "RdEdg", 1.5));
		// 2回目は前の量に加わる
		assertEquals(2, FGDUpShiftAction.incrementUpShift(all, "RdEdg", -0.5));
		// 1.5 + (-0.5) = 1.0 on each road line.
		assertEquals(1.0, road0.getJpgisGeomsAlive()[0].getUpShift(), 1e-6);
		assertEquals(1.0, road1.getJpgisGeomsAlive()[0].getUpShift(), 1e-6);
		assertEquals(0.0, building.getJpgisGeomsAlive()[0].getUpShift(), 0.0);
		// A name that no file holds shifts nothing and returns 0.
		assertEquals(0, FGDUpShiftAction.incrementUpShift(all, "WL", 1.0));
	}
}
