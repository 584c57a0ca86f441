/*
 * Runs the static steps behind the DXF edit actions on small in-memory DXFData. It covers
 * connecting polylines, thinning vertices, 3D conversion from crossing contours, profile-to-metre
 * and YZ conversion, and text replacement. The steps that change data take a GeoStateEdit, and the
 * tests check that the states before each change are recorded there.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.function.Function;

import org.junit.Test;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

import ixdefen.contour.ContourIntersect;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.SimpleReport;

/**
 * DXFの編集(接続、粗くする、一括三次元化、文字の編集)と縦断図の変換が入力から求めるもの。
 */
public class DXFLoadedEditTest {

	/**
	 * Every vertex gets the same height z; the remaining values are read as x,y pairs.
	 */
	private static Polyline3d line(double z, double... xy) {
		Polyline3d polyline3d = new Polyline3d(xy.length / 2);
		for (int i = 0; i < xy.length; i += 2) {
			polyline3d.add(xy[i], xy[i + 1], z);
		}
		return polyline3d;
	}

	private static DXFData data() {
		return new DXFData(null, "t.dxf", "t.dxf");
	}

	private static GeoStateEdit edit() {
		return new GeoStateEdit(new GeoStateInfo(new Vector3d()), "test");
	}

	@Test
	public void connectJoinsPolylinesMeetingEndToEnd() {
		DXFData data = data();
		data.addPolyline(line(0, 0, 0, 1, 0), "A", 256);
		data.addPolyline(line(0, 2, 0, 1, 0), "A", 256);
		data.addPolyline(line(0, 5, 5, 6, 6), "A", 256);
		DXFLayer layer = data.getDxfLayer("A");
		DXFPolyline[] connected = DXFConnectPolylineAction.connect(layer, edit(), null);
		assertEquals(2, connected.length);
		assertEquals(2, layer.getPolylineArray().length);
		// The order of the returned lines is not assumed, so the one with three vertices is picked
		// by its count.
		int three = (connected[0].getCount() == 3) ? 0 : 1;
		// (0,0)-(1,0) and (2,0)-(1,0) meet at (1,0), giving one line through three vertices, 2.0
		// long. The line at (5,5) stays separate, so the layer holds 2 lines.
		assertEquals(3, connected[three].getCount());
		assertEquals(2.0, connected[three].getLength2D(), 1e-9);
		// つながるものが無ければ変えない
		assertNull(DXFConnectPolylineAction.connect(layer, edit(), null));
	}

	@Test
	public void approximateDropsVerticesWithinTolerance() {
		DXFData data = data();
		DXFPolyline polyline = data.addPolyline(line(10, 0, 0, 1, 0.01, 2, 0, 3, 5), "C", 256);
		GeoStateEdit edit = edit();
		// The vertex (1,0.01) is 0.01 off the line from (0,0) to (2,0), more than 0.001, so
		// nothing can be dropped and null is returned.
		assertNull(DXFApproximatePolylineAction.approximate(polyline, 0.001, edit));
		// At 0.1 the vertex (1,0.01) is dropped, leaving 3 vertices. The polyline is also changed
		// in place, with its previous state kept in edit.
		Polyline3d after = DXFApproximatePolylineAction.approximate(polyline, 0.1, edit);
		assertEquals(3, after.size());
		assertEquals(3, polyline.getCount());
		assertTrue(edit.getPreState().containsKey(polyline));
	}

	@Test
	public void to3DTakesElevationsFromCrossingContours() {
		DXFData data = data();
		data.addPolyline(line(10, 2, -10, 2, 10), "C", 256);
		data.addPolyline(line(20, 8, -10, 8, 10), "C", 256);
		DXFPolyline target = data.addPolyline(line(-999, 0, 0, 10, 0), "T", 256);
		DXFPolyline away = data.addPolyline(line(-999, 0, 50, 10, 50), "T", 256);
		// The contour layer "C" is loaded into this index by send3DPolylineToProcessor before
		// process01 reads crossings from it.
		ContourIntersect contourIntersect = new ContourIntersect(new Rect2d(-10, -10, 20, 60), 10, 10, false);
		HashSet<String> refer = new HashSet<String>();
		refer.add("C");
		data.send3DPolylineToProcessor(refer, contourIntersect);
		CheckInfo checkInfo = new CheckInfo(10);
		int[] count = DXFTo3DBatchAction.process01(new DXFData[] {data}, new String[] {"C"}, new String[0],
				contourIntersect, null, true, true, checkInfo, edit());
		assertArrayEquals(new int[] {1, 2}, count);
		assertTrue(target.is3D());
		assertEquals(4, target.getCount());
		// The target line crosses x=2 (z 10) and x=8 (z 20), which become new vertices, giving 4.
		// Its ends copy the nearest crossing: z 10 at x=0 and z 20 at x=10.
		assertEquals(10.0, target.getZ()[0], 1e-9);
		assertEquals(20.0, target.getZ()[3], 1e-9);
		// The line at y=50 crosses no contour, stays 2D and produces the single CheckInfo entry.
		assertFalse(away.is3D());
		assertEquals(1, checkInfo.size());
	}

	@Test
	public void profileToMeterAndYz() {
		DXFData data = data();
		// 測点 NO.1 (追加距離20m) の縦線は x=100、DL=10.0 の横線は y=20
		data.addText(new DXFText("NO.1", "STANDARD", 103, 50, 0, 2, 2, 90, false, 256), "測点", null);
		data.addPolyline(line(0, 100, 0, 100, 100), "測点", 256);
		data.addPolyline(line(0, 300, 0, 300, 100), "測点", 256);
		data.addPolyline(line(0, 0, 20, 500, 20), "DL", 256);
		data.addText(new DXFText("DL=10.0", "STANDARD", 5, 22, 0, 2, 2, 0, false, 256), "DL", null);
		Function<Point3d, Point3d> convert = DXFProfileToMeter0Action.createConvert(data, "測点", "測点", "DL", "DL",
				0.1, 0.01, new SimpleReport());
		// The vertical line nearest the NO.1 text is x=100, and DL=10.0 sits on y=20. Trace: x →
		// 20+(300-100)·0.1=40, y → 10+(120-20)·0.01=11.
		assertEquals(new Point3d(40, 11, 0), convert.apply(new Point3d(300, 120, 0)));
		// 縦線が無い
		assertNull(DXFProfileToMeter0Action.createConvert(data, "測点", "DL", "DL", "DL", 0.1, 0.01, new SimpleReport()));

		DXFData meter = DXFProfileToMeter0Action.copyConverted(data, new File("m.dxf"), convert, 0.01);
		DXFData yz = DXFProfileToMeter0Action.copyConverted(meter, new File("yz.dxf"),
				DXFProfileToYz0Action.PROFILE_TO_YZ, 1.0);
		DXFPolyline dl = yz.getDxfLayer("DL").getPolylineArray()[0];
		assertEquals(0.0, dl.getX()[1], 0.0);
		// DL's second vertex (500,20) becomes x 20+400·0.1=60, y 10 in metres, then (0,60,10)
		// after the YZ mapping.
		assertEquals(60.0, dl.getY()[1], 1e-9);
		assertEquals(10.0, dl.getZ()[1], 1e-9);
		DXFText text = yz.getDxfLayer("測点").getTextArray()[0];
		// The text at (103,50) becomes (20.3,10.3) in metres, then (0,20.3,10.3).
		assertEquals(new Point3d(0, 20.3, 10.3), new Point3d(text.getCoordX(), text.getCoordY(), text.getCoordZ()));
	}

	@Test
	public void textEditReplacesSelectedTextInItsLayer() {
		DXFData data = data();
		DXFText old = new DXFText("A", "STANDARD", 1, 2, 0, 3, 3, 45, false, 1);
		data.addText(old, "注記", null);
		GeoStateEdit edit = edit();
		// The replacement keeps the old text's layer and its 45° angle. It takes the new string
		// and a height of 4, and the old text is marked deleted.
		DXFText text = DXFTextEditAction.replaceText(old, "B", 5, 6, 7, 4, 3, null, edit);
		assertTrue(old.isDeleted());
		assertEquals("注記", text.getLayerName());
		assertEquals("B", text.getString());
		assertEquals(45.0, text.getAngle(), 0.0);
		assertEquals(4.0, text.getHeight(), 0.0);
		// After the replacement the layer holds one text, not both the old and the new one.
		assertEquals(1, data.getDxfLayer("注記").getTextArray().length);
		assertTrue(edit.getPreState().containsKey(text));
		// 文字が無ければ新しい文字をレイヤ「0」に
		DXFText added = DXFTextEditAction.replaceText(null, "C", 0, 0, 0, 1, 7, data, edit);
		assertEquals(DXFTextEditAction.LAYER_NEW_TEXT, added.getLayerName());
	}
}
