/*
 * Checks which point CommonShortAction's private checkPolyline deletes from a short segment.
 * deleteShortPoints wraps the points in an open polyline of its own record and calls checkPolyline
 * with the length threshold passed squared and the given area tolerance. It returns the X
 * coordinates left. The first case drops 10.005, ending a 0.005 long segment. The second keeps all
 * points: the triangle (0,0), (0.005,0), (10,10) has area 0.5 × 0.005 × 10 = 0.025, above 0.001.
 */
package ixdefen.main.common;

import static org.junit.Assert.assertArrayEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.jogamp.vecmath.Vector3d;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDef;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * 微小線分の点の削除が消す点。
 */
public class CommonShortActionTest {

	/** 開いたポリラインの微小線分の点を削除して、残った点のX座標を返す */
	private static double[] deleteShortPoints(double[][] xy, double toleranceArea) throws Exception {
		SHPData data = new SHPData(SHPDef.SHAPE_TYPE_POLYLINE_0, "t.shp", "t.shp", new String[] {"NAME"}, new char[] {'C'},
				new int[] {10}, new int[] {0}, null, null, new SimpleReport());
		Polyline3d line = new Polyline3d(xy.length);
		for (double[] p : xy) {
			line.add(p[0], p[1], 0.0);
		}
		SHPRecord record = data.createNewRecord();
		SHPPolyline poly = new SHPPolyline(line, false, true, record);
		record.addElement(poly);
		data.addRecord(record);
		// The 0.01 threshold is passed squared, 0.0001; each 0.005 segment is below it.
		ActionTestUtil.call(new CommonShortAction(null), "checkPolyline", poly, true, 0.01 * 0.01, true, toleranceArea,
				"t.shp", "line", new CheckInfo(10), new ArrayList(), new ArrayList(),
				new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test"));
		// Only the first getCount values are copied, the points that remain after deletion.
		double[] x = new double[poly.getCount()];
		System.arraycopy(poly.getX(), 0, x, 0, x.length);
		return x;
	}

	@Test
	public void theChosenEndOfTheShortSegmentIsDeleted() throws Exception {
		// 10,0 から 10.005,0 が微小線分。後の点を消しても形は変わらない
		double[] x = deleteShortPoints(new double[][] {{0, 5}, {10, 0}, {10.005, 0}, {20, 0}}, 1.0);
		assertArrayEquals(new double[] {0, 10, 20}, x, 1.0e-9);
	}

	@Test
	public void anEndSegmentOverTheAreaToleranceKeepsItsPoints() throws Exception {
		// 始点の微小線分。内側の点を消すと面積が0.025変わるので、許容値0.001では消さない
		double[] x = deleteShortPoints(new double[][] {{0, 0}, {0.005, 0}, {10, 10}}, 0.001);
		assertArrayEquals(new double[] {0, 0.005, 10}, x, 1.0e-9);
	}
}
