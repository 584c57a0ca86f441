/*
 * Runs NIFToLF2Action.createLf2Data on a NIF with three polygons and two annotations, using
 * polygon layer 10 and annotation layer 30. Only the two layer 10 squares become fields. They
 * share the edge at x = 10, so their 8 corners collapse to 6 boundary points. The field whose
 * label sits on layer 31 gets an empty place name, and one entry goes to checkInfo. The first
 * field's code pair is expected to match the 12_3 in the file name.
 */
package ixdefen.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.nif.NIFData;
import ixdefen.util.CheckInfo;

/**
 * NIF2のポリゴンと注記から筆(地番、大字・小字コード)と共有する筆界点を作る規則を確かめる。
 */
public class NIFToLF2ActionTest {

	@Test
	public void polygonsBecomeFieldsSharingBoundaryPoints() {
		// The 12_3 in the file name is what the expected code pair {12, 3} is checked against.
		NIFData nifData = new NIFData("/tmp/12_3.dat", "12_3.dat");
		nifData.addPolygon(10, 0, 1, 5, new double[] { 0, 10, 10, 0, 0 }, new double[] { 0, 0, 10, 10, 0 },
				new double[5], false);
		nifData.addPolygon(10, 0, 1, 5, new double[] { 10, 20, 20, 10, 10 }, new double[] { 0, 0, 10, 10, 0 },
				new double[5], false);
		// Layer 20 is not in the polygon layers, so this small square produces no field.
		nifData.addPolygon(20, 0, 1, 5, new double[] { 0, 1, 1, 0, 0 }, new double[] { 0, 0, 1, 1, 0 },
				new double[5], false);
		// Lies at (5, 5), inside the first square, on the selected annotation layer.
		nifData.addAnnotation(30, 0, 1, 5, 5, "1", false, 0.0);
		nifData.addAnnotation(31, 0, 1, 15, 5, "2-1", false, 0.0);
		CheckInfo checkInfo = new CheckInfo(10);

		LF2Data lf2Data = NIFToLF2Action.createLf2Data(new NIFData[] { nifData },
				NIFToLF2Action.parseLayers("10"), NIFToLF2Action.parseLayers("30"), new File("/tmp/out.pol"), checkInfo);
		assertEquals(2, lf2Data.getFieldList().size());
		// 共有する辺の2点は1つの筆界点
		assertEquals(6, lf2Data.getPntList().size());
		LF2Field field0 = (LF2Field) lf2Data.getFieldList().get(0);
		LF2Field field1 = (LF2Field) lf2Data.getFieldList().get(1);
		assertEquals("1", field0.getPlaceName());
		assertArrayEquals(new int[] { 12, 3 }, new int[] { field0.getBigCode(), field0.getSmallCode() });
		// 注記のレイヤが違うので地番が無い
		assertEquals("", field1.getPlaceName());
		// Exactly one entry is expected in checkInfo from this input.
		assertEquals(1, checkInfo.size());
		// 右回りで閉じている
		assertEquals(-100.0, field0.getPolyline3d().getArea2D(), 1e-9);
		// The ring is closed by the same point object at both ends, not by an equal copy.
		assertSame(field0.getBoundaryPoints()[0], field0.getBoundaryPoints()[field0.getPointCount() - 1]);
	}
}
