/*
 * Gives a feature one type element with a text value and checks getMatchedValue for an equal
 * value, a different value, no value and an absent element.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ixdefen.file.jpgis.JPGISFeature;

/**
 * 地物の要素の値が指定の値に等しいとき（指定が無ければ要素があれば）該当することを確かめる。
 */
public class JPGISQueryValueActionTest {

	@Test
	public void matchesByElementValue() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element road = document.createElement("RdEdg");
		Element type = document.createElement("type");
		type.setTextContent("真幅道路");
		road.appendChild(type);
		JPGISFeature feature = new JPGISFeature("RdEdg", "道路縁", "R1", null, null);
		feature.setJpgisAttribute0(road, null, new HashMap(), true);

		// A match returns the element's text and a mismatch returns null; with a null value any
		// present element matches, but an absent element still gives null.
		assertEquals("真幅道路", JPGISQueryValueAction.getMatchedValue(feature, "type", "真幅道路"));
		assertNull(JPGISQueryValueAction.getMatchedValue(feature, "type", "徒歩道"));
		assertEquals("真幅道路", JPGISQueryValueAction.getMatchedValue(feature, "type", null));
		assertNull(JPGISQueryValueAction.getMatchedValue(feature, "name", null));
	}
}
