/*
 * Builds one target and one neighbouring JPGISData, each holding straight road-edge lines that end
 * on the shared line x = 100. It runs checkJoin twice with different first tolerances and checks
 * which ends are listed.
 */
package ixdefen.main.fgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.CheckInfo;

/**
 * 接合チェックで、隣接データの端点が探索距離以内にあって一致しない端点だけが挙がる規則を確かめる。
 */
public class FGDNextCheckActionTest {

	/**
	 * The feature is a horizontal two-vertex line from x0 to x1 at y; its id is built from x0 and
	 * y, so each line in a test needs a different pair.
	 */
	private static JPGISFeature addLine(JPGISData jpgisData, double x0, double x1, double y) {
		JPGISFeature feature = new JPGISFeature("RdEdg", "道路縁", "id" + x0 + "_" + y, null, jpgisData);
		feature.addPolyline(new Polyline3d(2, new double[] { x0, x1 }, new double[] { y, y }, 0.0), null);
		jpgisData.addFeature(feature);
		return feature;
	}

	@Test
	public void listsOnlyEndsThatMissTheirNeighbour() {
		JPGISData target = new JPGISData("a.xml", "a.xml", null, null, null, null);
		JPGISData neighbour = new JPGISData("b.xml", "b.xml", null, null, null, null);
		// 境界 x=100 で一致する線、0.05mずれた線、隣接側に相手の無い線
		addLine(target, 0.0, 100.0, 0.0);
		JPGISFeature shifted = addLine(target, 0.0, 100.0, 50.0);
		addLine(target, 0.0, 100.0, 90.0);
		addLine(neighbour, 100.0, 200.0, 0.0);
		addLine(neighbour, 100.05, 200.0, 50.0);

		CheckInfo checkInfo = new CheckInfo(10);
		// At y 0 the ends meet exactly. At y 50 they are 0.05 apart, which is within 1.0 but over
		// 0.001, so that end is listed. The y 90 end has no neighbour end within 1.0, so it is
		// not.
		int count = FGDNextCheckAction.checkJoin(new JPGISData[] { target }, new JPGISData[] { neighbour },
				0.001, 1.0, "道路縁", 0, checkInfo);
		assertEquals(1, count);
		assertEquals(1, checkInfo.size());
		assertSame(shifted, checkInfo.getCheckSet(0).getSource());

		// 許容距離を広げると一致とみなす
		assertEquals(0, FGDNextCheckAction.checkJoin(new JPGISData[] { target }, new JPGISData[] { neighbour },
				0.1, 1.0, "道路縁", 0, new CheckInfo(10)));
	}
}
