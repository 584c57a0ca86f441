/*
 * Builds an in-memory polygon shapefile of two small records and calls process07Surface twice,
 * over record ranges 0..499 and 500..999, each time into its own writer. It counts GM_Surface
 * elements across both outputs and checks that the total equals the number of polygons. A split
 * feature therefore does not write the same surface in every part file.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.BufferReport;
import ixdefen.util.CheckInfo;

/**
 * 複数のファイルに分割して出力する地物で、対応するポリゴンのサーフェスが1度だけ出力されることを確かめる。
 */
public class JPGISMieShpToXml2ActionTest {

	@Test
	public void surfacesOfASplitFeatureAreWrittenOnce() throws Exception {
		// Shape type 5 is the shapefile Polygon type; the records carry a single numeric ID field
		// four characters wide.
		SHPData polygon = new SHPData(5, "p.shp", "/tmp/p.shp", new String[] { "ID" }, new char[] { 'N' },
				new int[] { 4 }, new int[] { 0 }, null, null, new BufferReport());
		for (int i = 0; i < 2; i++) {
			SHPRecord record = polygon.createNewRecord();
			// Each ring is the closed triangle (i,0), (i+1,0), (i,1), back to (i,0), so record 0
			// and record 1 differ only by a shift in x.
			record.addElement(new SHPPolyline(new Polyline3d(4, new double[] { i, i + 1, i, i }, new double[] { 0, 0, 1, 0 }), false, false, record));
			polygon.addRecord(record, true);
		}
		JPGISMieShpToXml2Action action = new JPGISMieShpToXml2Action(ActionTestUtil.mediator());
		ActionTestUtil.set(action, "jpgisMieShpToXml2Dialog", ActionTestUtil.dialog(JPGISMieShpToXml2Dialog.class,
				"jTextFieldPrefixString", new javax.swing.JTextField("K"), "jCheckBoxPrefixJpsAdd", new javax.swing.JCheckBox()));
		// A classCode of -1 and, below, an altitude of -1 are passed in the reflectively built
		// settings objects.
		Object poly = ActionTestUtil.dialog(JPGISMieShpToXml2Poly.class, "nameSurface", "ArtificialSlopeArea", "classCode", -1);
		Object table = ActionTestUtil.dialog(JPGISMieShpToXml2Table.class, "altitude", -1);
		// 1000件の線を500件ずつ2つのファイルに分ける
		int count = 0;
		for (int start = 0; start < 1000; start += 500) {
			StringWriter text = new StringWriter();
			PrintWriter writer = new PrintWriter(text);
			ActionTestUtil.call(action, "process07Surface", polygon, start, start + 499, null, table, poly, null, "7101",
					"ArtificialSlope", writer, new CheckInfo(10));
			writer.flush();
			// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is exactly
			// the number of "<GM_Surface id=" occurrences, even when one ends the text.
			count += text.toString().split("<GM_Surface id=", -1).length - 1;
		}
		// Two polygons give two surfaces in all; a surface repeated in each call would give four.
		assertEquals(2, count);
	}
}
