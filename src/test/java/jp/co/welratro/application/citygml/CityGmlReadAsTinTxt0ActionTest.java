/*
 * Writes a CityGML file holding three buildings and reads it through process10. process10 gathers
 * triangles into a list, widens a 3D rectangle and records problems in CheckInfo objects. A
 * surface that cannot be turned into triangles must not stop the read, so the later buildings are
 * still processed. Only the closed four-corner ring at height 8 yields triangles.
 */
package jp.co.welratro.application.citygml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.geometry.Rect3d;
import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * 開く TIN(.gml) CityGML: 読めない面があっても、ファイルの残りの建物を読む
 */
public class CityGmlReadAsTinTxt0ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** LOD3だけの建物部分の面、2次元の外周、リンクだけの面を読み飛ばし、最後の建物のLOD0の四角形を三角形2つにする */
	private static final String GML =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<core:CityModel xmlns:core=\"http://www.opengis.net/citygml/2.0\" xmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n"
			+ "<core:cityObjectMember><bldg:Building gml:id=\"b1\"><bldg:consistsOfBuildingPart><bldg:BuildingPart gml:id=\"p1\">\n"
			+ "<bldg:boundedBy><bldg:WallSurface gml:id=\"w1\"><bldg:lod3MultiSurface><gml:MultiSurface><gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>0 0 0 0 10 0 0 10 5 0 0 5 0 0 0</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember></gml:MultiSurface></bldg:lod3MultiSurface></bldg:WallSurface></bldg:boundedBy>\n"
			+ "</bldg:BuildingPart></bldg:consistsOfBuildingPart></bldg:Building></core:cityObjectMember>\n"
			+ "<core:cityObjectMember><bldg:Building gml:id=\"b2\">\n"
			+ "<bldg:boundedBy><bldg:RoofSurface gml:id=\"r2\"><bldg:lod2MultiSurface><gml:MultiSurface><gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList srsDimension=\"2\">20 0 20 10 30 10 20 0</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember></gml:MultiSurface></bldg:lod2MultiSurface></bldg:RoofSurface></bldg:boundedBy>\n"
			+ "</bldg:Building></core:cityObjectMember>\n"
			+ "<core:cityObjectMember><bldg:Building gml:id=\"b3\">\n"
			+ "<bldg:lod0RoofEdge><gml:MultiSurface><gml:surfaceMember xlink:href=\"#elsewhere\"/>\n"
			+ "<gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList srsDimension=\"2\">40 0 40 10 50 10 40 0</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember>\n"
			+ "<gml:surfaceMember><gml:Polygon><gml:exterior><gml:LinearRing><gml:posList>60 0 8 60 10 8 70 10 8 70 0 8 60 0 8</gml:posList></gml:LinearRing></gml:exterior></gml:Polygon></gml:surfaceMember>\n"
			+ "</gml:MultiSurface></bldg:lod0RoofEdge>\n"
			+ "</bldg:Building></core:cityObjectMember>\n"
			+ "</core:CityModel>\n";

	@Test
	public void unreadableSurfacesAreSkipped() throws Exception {
		File file = folder.newFile("a.gml");
		Files.write(file.toPath(), GML.getBytes(StandardCharsets.UTF_8));
		CityGmlReadAsTinTxt0Action action = new CityGmlReadAsTinTxt0Action(ActionTestUtil.mediator());
		// The panel is filled through ActionTestUtil with an empty coordinate combo and both
		// exterior and interior listing on.
		ActionTestUtil.set(action, "cityGmlReadAsTinTxt0Panel", ActionTestUtil.dialog(CityGmlReadAsTinTxt0Panel.class,
				"jComboBoxCoordSystemNumber", new JComboBox<String>(), "jCheckBoxListupExterior", new JCheckBox("", true),
				"jCheckBoxListupInterior", new JCheckBox("", true)));
		ArrayList triPoints = new ArrayList();
		CheckInfo all = new CheckInfo(10);
		// Only the first CheckInfo is counted below; the second and the rectangle are passed but
		// not checked.
		action.process10(file, triPoints, all, new CheckInfo(10), new Rect3d());
		// Two triangles means the square was read after all the skipped surfaces before it.
		assertEquals(2, triPoints.size());
		// The first CheckInfo must hold exactly one entry after the read.
		assertEquals(1, all.size());
	}
}
