/*
 * Runs LF2Process.updateAtrMapNumber on one field inside a map record whose outline encloses it,
 * and undoes it through a GeoStateEdit. When the field had no attribute record, undo detaches the
 * one that was created. When the field already had one, undo restores its earlier map numbers.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.geometry.Polyline3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Vector3d;

/**
 * 筆属性情報の地図番号更新: 筆属性の無い筆に生成した筆属性は、元に戻すと筆から外れる。
 * 筆属性の地図番号は、元に戻すと更新前に戻る。
 */
public class LF2ProcessTest {

	/**
	 * Builds a point record with height -999.0 and with its coordinates also given as strings, and
	 * adds it to the data.
	 */
	private static LF2PntRec point(LF2Data lf2Data, String name, double x, double y) {
		LF2PntRec pntRec = new LF2PntRec(x, y, -999.0, name, Double.toString(x), Double.toString(y), null,
				1, 1, 1, "", 1, 1, null, null, -1);
		lf2Data.addPntRec(pntRec);
		return pntRec;
	}

	/** 地図の図郭の中に筆が1つ */
	private static LF2Field oneField(LF2Data lf2Data) {
		// A 10 × 10 square with corners at (0,0) and (10,10).
		LF2PntRec[] points = {point(lf2Data, "P1", 0, 0), point(lf2Data, "P2", 10, 0), point(lf2Data, "P3", 10, 10),
				point(lf2Data, "P4", 0, 10)};
		// A closed ring of five entries: P1, P4, P3, P2 and P1 again.
		LF2PntRec[] ring = {points[0], points[3], points[2], points[1], points[0]};
		Polyline3d polyline3d = new Polyline3d(ring.length);
		for (LF2PntRec p : ring) {
			polyline3d.add(p.getCoordX(), p.getCoordY(), p.getCoordZ());
		}
		LF2Field field = new LF2Field(LF2Field.FIELD_TYPE_FIELD, 1, 1, "大字", "小字", "1", ring, null, 0, polyline3d,
				lf2Data);
		lf2Data.addField(field);
		// The map outline runs from -5 to 15 in x and y and so encloses the whole square; its
		// number is M1.
		lf2Data.addMapRec(new LF2MapRec("M1", 1, new double[] {-5, -5, 15, 15}, new double[] {-5, 15, 15, -5}, "市",
				500, 1, null, null, lf2Data));
		return field;
	}

	@Test
	public void undoDetachesTheCreatedAttributeRecord() {
		LF2Data lf2Data = new LF2Data("a.pol", new File("/tmp/a.pol").getAbsolutePath());
		LF2Field field = oneField(lf2Data);

		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "筆属性情報の地図番号更新");
		// Map numbers are taken from the map record whose outline holds the field, so the field's
		// record ends up with M1.
		LF2Process.updateAtrMapNumber(lf2Data, new CheckInfo(10), new CheckInfo(10), edit, new LandReport());
		edit.end();
		assertNotNull(field.getAtrRec());

		edit.undo();
		assertNull(field.getAtrRec());
	}

	@Test
	public void undoRestoresTheEarlierMapNumbers() {
		LF2Data lf2Data = new LF2Data("a.pol", new File("/tmp/a.pol").getAbsolutePath());
		LF2Field field = oneField(lf2Data);
		// An existing record already holds map number M9, and it is attached to both the field and
		// the data.
		LF2AtrRec atrRec = new LF2AtrRec(1, 1, "大字", "小字", "1", field);
		atrRec.addMapNumber("M9");
		field.setAttRec(atrRec);
		lf2Data.addAtrRec(atrRec);

		GeoStateEdit edit = new GeoStateEdit(new GeoStateInfo(new Vector3d()), "筆属性情報の地図番号更新");
		LF2Process.updateAtrMapNumber(lf2Data, new CheckInfo(10), new CheckInfo(10), edit, new LandReport());
		edit.end();
		// The update puts M1, the enclosing map, at position 0 in place of M9.
		assertEquals("M1", atrRec.getMapNumber(0));

		edit.undo();
		// After undo the record again holds exactly one map number, M9.
		assertEquals(1, atrRec.getMapNumberSize());
		assertEquals("M9", atrRec.getMapNumber(0));
	}
}
