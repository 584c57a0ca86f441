/*
 * Builds JPGIS data by hand with addCurve, runs the intersection check's process3 over it and
 * counts the CheckInfo entries. One test uses three lines: two that cross and one that meets
 * another only at an end point. The other uses three closed squares, two of which overlap.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.CheckInfo;

/**
 * JPGIS-XML 交差チェックが、線の交差を一度だけ、面の内側に入った点を面ごとに見つけることを確かめる。
 */
public class JPGISIntersectionCheckActionTest {

	/**
	 * Splits the interleaved x,y values into arrays, sets every z to 0 and wraps the polyline in a
	 * feature with one geometry; isCurve false gives the surface case, and the feature id is built
	 * from the point count.
	 */
	private static void addCurve(JPGISData data, boolean isCurve, double... xy) {
		int n = xy.length / 2;
		double[] x = new double[n];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = xy[2 * i];
			y[i] = xy[2 * i + 1];
		}
		JPGISFeature feature = new JPGISFeature("F", "地物", "id" + n, null, data);
		feature.addGeom(new JPGISCurve(isCurve, new Polyline3d[] { new Polyline3d(n, x, y, new double[n]) }, false, false, feature));
		data.addFeature(feature);
	}

	private static int check(JPGISData data) {
		CheckInfo checkInfo = new CheckInfo(10);
		new JPGISIntersectionCheckAction(null).process3("test", new JPGISData[] { data }, 0.01,
				true, true, true, checkInfo, true, false, null);
		return checkInfo.size();
	}

	@Test
	public void crossingLinesOnceButNotEndToEnd() {
		JPGISData data = new JPGISData("/tmp/a.xml", "a.xml", null, null, null, null);
		// These two diagonals cross at (5,5), the only point reported.
		addCurve(data, true, 0, 0, 10, 10);
		addCurve(data, true, 0, 10, 10, 0);
		// 端点でつながる線は交差としない
		addCurve(data, true, 10, 10, 20, 10);
		CheckInfo checkInfo = new CheckInfo(10);
		// This call differs from the one in check only in its fifth argument, false here.
		new JPGISIntersectionCheckAction(null).process3("test", new JPGISData[] { data }, 0.01,
				true, false, true, checkInfo, true, false, null);
		assertEquals(1, checkInfo.size());
		assertEquals(5.0, checkInfo.getCheckSet(0).getPoint3d().x, 1e-9);
		assertEquals(5.0, checkInfo.getCheckSet(0).getPoint3d().y, 1e-9);
	}

	@Test
	public void overlappingSurfacesAreReportedFromEachSide() {
		JPGISData data = new JPGISData("/tmp/b.xml", "b.xml", null, null, null, null);
		// The squares 0–10 and 5–15 overlap: B's corner (5,5) lies inside A and A's corner (10,10)
		// inside B, one report from each side, while the square at 30–40 touches neither.
		addCurve(data, false, 0, 0, 10, 0, 10, 10, 0, 10, 0, 0);
		addCurve(data, false, 5, 5, 15, 5, 15, 15, 5, 15, 5, 5);
		addCurve(data, false, 30, 0, 40, 0, 40, 10, 30, 10, 30, 0);
		assertEquals(2, check(data));
	}
}
