/*
 * Writes a two-placemark KML to a temporary folder, reads it with KMLReader0, and turns the result
 * into shape data through KMLReadTest0Action.createShpData. It then checks three things: the
 * record count, the planar coordinates of the photo point against BL2XY, and that only the
 * placemark named like an image file gets an open command.
 */
package ixdefen.main.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import ixdefen.file.kml.KMLReader0;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.BL2XY;
import ixdefen.util.BufferReport;

/**
 * KMLの配置マークの点が平面直角座標の点になり、写真の名前の点には開くコマンドが付くことを確かめる。
 */
public class KMLReadTest0ActionTest {

	@Test
	public void placemarkPointsBecomePhotoPoints() throws Exception {
		// JavaAPIforKml の JAXB 2.2 はJava 17でアクセサの最適化ができないので使わせない
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		// Each run gets a fresh temporary directory, because the open command is built from the
		// KML's folder and the test compares against that absolute path.
		File dir = Files.createTempDirectory("kml").toFile();
		File kml = new File(dir, "photo.kml");
		// Coordinates are longitude, latitude, height, so the photo point is at 139.75 E, 35.68 N
		// with height 12; the second placemark "A" is not an image name.
		Files.write(kml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<Placemark><name>IMG_0001.JPG</name><Point><coordinates>139.75,35.68,12</coordinates></Point></Placemark>"
				+ "<Placemark><name>A</name><Point><coordinates>139.76,35.69,0</coordinates></Point></Placemark>"
				+ "</Document></kml>").getBytes(StandardCharsets.UTF_8));
		BufferReport report = new BufferReport();
		// The same report object is passed to both reading and conversion, and the 9 given to
		// KMLReader0 is the same 9 passed to BL2XY below, so both sides use one plane system.
		SHPData shpData = KMLReadTest0Action.createShpData(kml, new KMLReader0(9).readKmlFile(kml, report), false, report);

		assertEquals(2, shpData.getRecordSize());
		// Records keep KML order, so index 0 is the IMG_0001.JPG placemark and index 1 is "A".
		SHPRecord photo = shpData.getRecordArrayAlive()[0];
		assertEquals("IMG_0001.JPG", photo.getAttributeString(KMLReadTest0Action.FIELD_NAME_NAME));
		// Only the end of the command is compared, so whatever launcher prefix comes before the
		// photo path does not affect the test.
		assertTrue(photo.getAttributeString(KMLReadTest0Action.FIELD_NAME_RUNTIMEEXEC)
				.endsWith(new File(dir, "IMG_0001.JPG").getAbsolutePath()));
		// BL2XY returns its result through static fields, so this call must come right before
		// coordinateX and coordinateY are read, with longitude first as in the KML.
		BL2XY.calcXYDegree(139.75, 35.68, 9);
		SHPPoint point = (SHPPoint) photo.getFirstAliveElem();
		assertEquals(BL2XY.coordinateX, point.getCoordX(), 1e-6);
		assertEquals(BL2XY.coordinateY, point.getCoordY(), 1e-6);
		// A name that is not an image file gets no command attribute at all, not an empty one.
		assertNull(shpData.getRecordArrayAlive()[1].getAttributeString(KMLReadTest0Action.FIELD_NAME_RUNTIMEEXEC));
	}
}
