/*
 * Checks that a value containing a backslash comes back unchanged after writing with
 * removeSpecialChar and writeKeyAndValue and reading back with processStringToHashMap0.
 */
package jp.co.welratro.file.geojson;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import ixdefen.util.SimpleReport;

/**
 * GeoJSONの属性値：\を含む値(ファイルのパスなど)も、読み戻すと同じ値になる。
 */
public class GeojsonWriteUtilTest {

	@Test
	public void backslashInValueReadsBack() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream uses UTF-8 with autoflush to match the UTF-8 decode below, and the
		// surrounding braces make the output a JSON object.
		PrintStream ps = new PrintStream(bytes, true, "UTF-8");
		ps.println("{");
		GeojsonWriteUtil.writeKeyAndValue(1, "path", GeojsonWriteUtil.removeSpecialChar("data\\a.shp"), false, ps);
		ps.println("}");
		assertEquals("data\\a.shp", GeoJsonReadUtil.processStringToHashMap0(bytes.toString("UTF-8"), null, new SimpleReport()).get("path"));
	}
}
