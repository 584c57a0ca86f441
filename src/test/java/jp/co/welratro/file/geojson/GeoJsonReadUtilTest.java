/*
 * Checks that GeoJsonReadUtil.processStringToHashMap0 turns GeoJSON text into nested HashMaps, by
 * reading back a feature's property and first coordinate.
 */
package jp.co.welratro.file.geojson;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import ixdefen.util.SimpleReport;

/**
 * GeoJSONの文字列をスクリプトエンジン(JSON.parse)で入れ子のHashMapにする。配列は "0", "1" … をキーにする。
 */
public class GeoJsonReadUtilTest {

	@Test
	public void geoJsonTextBecomesNestedMaps() {
		HashMap<String, Object> map = GeoJsonReadUtil.processStringToHashMap0(
				"{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"properties\":{\"名前\":\"点1\"},"
						+ "\"geometry\":{\"type\":\"Point\",\"coordinates\":[139.7,35.6]}}]}",
				null, new SimpleReport());

		HashMap<?, ?> feature = (HashMap<?, ?>) ((HashMap<?, ?>) map.get("features")).get("0");
		assertEquals("点1", ((HashMap<?, ?>) feature.get("properties")).get("名前"));
		// The number 139.7 comes back as the String "139.7", not as a number.
		assertEquals("139.7", ((HashMap<?, ?>) ((HashMap<?, ?>) feature.get("geometry")).get("coordinates")).get("0"));
	}
}
