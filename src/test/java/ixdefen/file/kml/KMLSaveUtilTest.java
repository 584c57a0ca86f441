/*
 * Checks two KMLSaveUtil outputs: a GroundOverlay saved with zone number 0, and the fill colour
 * written into a polygon style. The first test reads the saved KML back as text. The second adds a
 * placemark to an in-memory Kml folder and reads its Style from there.
 */
package ixdefen.file.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import de.micromata.opengis.kml.v_2_2_0.Style;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.BufferReport;

/**
 * 系番号0(座標が緯度経度)で保存した GroundOverlay の四隅が、その緯度経度のまま書かれることを確かめる。
 */
public class KMLSaveUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void groundOverlayWithZoneZeroKeepsDegrees() throws Exception {
		// JAXB の最適化はJava 17では使えない
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		File png = folder.newFile("a.png");
		File kml = new File(folder.getRoot(), "a.kml");
		// A closed rectangle in longitude and latitude, with five points and the first repeated at
		// the end.
		Polyline2d rect = new Polyline2d(5, new double[] {139.5, 139.75, 139.75, 139.5, 139.5},
				new double[] {35.5, 35.5, 35.75, 35.75, 35.5});
		// The empty file from newFile serves as the overlay image; with zone 0 the rectangle's
		// coordinates are already in degrees.
		KMLSaveUtil.saveKmlFile_GroundOverlay("a", true, new Point2d(139.6, 35.6), rect, png, 0, kml, new BufferReport());
		String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
		// gx:LatLonQuad は四隅を左下から反時計回りに書く
		assertTrue(text, text.contains("139.5,35.5 139.75,35.5 139.75,35.75 139.5,35.75</"));
	}

	@Test
	public void transparentFillColourKeepsItsDigits() {
		Folder kmlFolder = new Kml().createAndSetFolder();
		TriPoint triPoint = new TriPoint(new Point3d(139.5, 35.5, 0), new Point3d(139.6, 35.5, 0), new Point3d(139.5, 35.6, 0));
		// 色の選択画面で透明度0を選んだ面の色、透明率0.5
		KMLSaveUtil.addPlacemarkPolygonToFolder("a", new Object[] {triPoint}, false, 0, false, Color.RED,
				new Color(0x12, 0x34, 0x56, 0), 0.5f, kmlFolder);
		Style style = (Style) kmlFolder.getFeature().get(0).getStyleSelector().get(0);
		// KML writes colours as alpha, blue, green, red: half of 255 comes out as 0x7f, followed
		// by 56, 34 and 12, the RGB digits in reverse, so they survive even though the colour's
		// own alpha was zero.
		assertEquals("7f563412", style.getPolyStyle().getColor());
	}
}
