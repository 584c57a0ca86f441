/*
 * Reads a KML file with three placemarks through KMLOpenUtil.createKmlDataFromKml and checks the
 * heights given to points and line vertices. The 5.0 passed in is the height expected wherever a
 * coordinate is not in absolute mode.
 */
package ixdefen.file.kml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.util.BufferReport;

/**
 * KMLの読み込みで、標高の無い点と線に既定の標高が入り、絶対高度の点はそのままになることを確かめる。
 */
public class KMLOpenUtilTest {

	@Test
	public void undefinedElevationTakesDefault() throws Exception {
		// JAXB の最適化はJava 17では使えない
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		File kml = File.createTempFile("kml", ".kml");
		kml.deleteOnExit();
		Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><name>A</name><Point><coordinates>139.75,35.68,12</coordinates></Point></Placemark>"
				+ "<Placemark><name>B</name><Point><altitudeMode>absolute</altitudeMode><coordinates>139.75,35.68,12</coordinates></Point></Placemark>"
				+ "<Placemark><name>C</name><LineString><coordinates>139.75,35.68 139.76,35.69</coordinates></LineString></Placemark>"
				+ "</Document></kml>").getBytes(StandardCharsets.UTF_8));
		KMLData[] kmlData = KMLOpenUtil.createKmlDataFromKml(kml, 0, 5.0, new BufferReport());
		KMLPlacemark[] placemark = kmlData[0].getPlacemark();
		// Placemark A carries a height of 12 but no altitudeMode, and it still comes back with
		// 5.0.
		assertEquals(5.0, placemark[0].getPoint()[0].z, 0.0);
		// Only B, with altitudeMode absolute, keeps its own height.
		assertEquals(12.0, placemark[1].getPoint()[0].z, 0.0);
		// The line's coordinates have no height at all, so its second vertex also gets 5.0.
		assertEquals(5.0, placemark[2].getLineString()[0].createPolyline3d().getZ()[1], 0.0);
	}
}
