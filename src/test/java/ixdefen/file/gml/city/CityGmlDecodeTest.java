/*
 * Checks CityGmlDecode on DOM elements parsed from short XML strings. A MultiCurve gives one
 * polyline per readable LineString, with latitude mapped to y and longitude to x. A LineString
 * that holds a pos with too few values is dropped on its own. A Point with a two-value pos gives
 * null. Each test builds a namespace-aware DOM so the gml and tran prefixes resolve to their
 * namespace URIs.
 */
package ixdefen.file.gml.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

import ixdefen.geometry.Polyline3s;

/**
 * CityGML の MultiCurve の中の LineString が線として読まれることを確かめる。
 */
public class CityGmlDecodeTest {

	@Test
	public void multiCurveReadsEachLineString() throws Exception {
		// Two curve members, each a posList of two positions with three values apiece in latitude,
		// longitude, height order.
		String xml = "<tran:lod1MultiCurve xmlns:tran=\"http://www.opengis.net/citygml/transportation/2.0\""
				+ " xmlns:gml=\"http://www.opengis.net/gml\"><gml:MultiCurve>"
				+ "<gml:curveMember><gml:LineString><gml:posList>35.0 139.0 1.0 35.5 139.5 2.0</gml:posList></gml:LineString></gml:curveMember>"
				+ "<gml:curveMember><gml:LineString><gml:posList>36.0 140.0 3.0 36.5 140.5 4.0</gml:posList></gml:LineString></gml:curveMember>"
				+ "</gml:MultiCurve></tran:lod1MultiCurve>";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element parent = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		// One polyline comes back for each LineString, in document order.
		Polyline3s[] polyline3s = CityGmlDecode.processMultiCurve(parent, false, 0);
		assertEquals(2, polyline3s.length);
		// 緯度 経度 標高の順：x は経度、y は緯度
		assertEquals(140.5, polyline3s[1].getX()[1], 0.0);
		// The second line's second position is 36.5 140.5 4.0, so x gets 140.5 and y gets 36.5:
		// the first two values are swapped.
		assertEquals(36.5, polyline3s[1].getY()[1], 0.0);
	}

	/** 値が2つしかない pos の線は捨て、ほかの線は読む */
	@Test
	public void posWithTwoValuesSkipsOnlyItsLine() throws Exception {
		// The first LineString's second pos has only two values; the second LineString is
		// complete.
		String xml = "<tran:lod1MultiCurve xmlns:tran=\"http://www.opengis.net/citygml/transportation/2.0\""
				+ " xmlns:gml=\"http://www.opengis.net/gml\"><gml:MultiCurve>"
				+ "<gml:curveMember><gml:LineString><gml:pos>35.0 139.0 1.0</gml:pos><gml:pos>35.5 139.5</gml:pos></gml:LineString></gml:curveMember>"
				+ "<gml:curveMember><gml:LineString><gml:pos>36.0 140.0 3.0</gml:pos><gml:pos>36.5 140.5 4.0</gml:pos></gml:LineString></gml:curveMember>"
				+ "</gml:MultiCurve></tran:lod1MultiCurve>";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element parent = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Polyline3s[] polyline3s = CityGmlDecode.processMultiCurve(parent, false, 0);
		// Only the complete line is returned, so index 0 is the line that starts at 36.0 140.0.
		assertEquals(1, polyline3s.length);
		// Its second position is 36.5 140.5 4.0, so x is the longitude 140.5.
		assertEquals(140.5, polyline3s[0].getX()[1], 0.0);
	}

	/** 次元数の書かれていない Point の pos に値が2つしかなければ、点にしない */
	@Test
	public void pointPosWithTwoValuesGivesNoPoint() throws Exception {
		// The Point carries no dimension attribute and its pos has only latitude and longitude.
		String xml = "<gml:Point xmlns:gml=\"http://www.opengis.net/gml\"><gml:pos>35.0 139.0</gml:pos></gml:Point>";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element parent = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		assertNull(CityGmlDecode.processPoint(parent, false, 0));
	}
}
