/*
 * Writes a one-wall CityGML building that has a window and a texture, parses it with
 * CityGmlFileUtil, and calls the private process06 to check that one texture comes back. The
 * texture targets polygon p1 and gives coordinates only for its exterior ring r1. The window ring
 * has no gml:id, and that must not stop the face from being textured.
 */
package ixdefen.main.gml.city;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.gml.city.CityGmlFile;
import ixdefen.file.gml.city.CityGmlFileUtil;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.CheckInfo;

/**
 * CityGMLのBuildingをOBJに変換(テクスチャ): gml:id の無い内周(窓)を持つ面もテクスチャ付きで変換される。
 */
public class CityGmlToObjBuilding1ActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void faceWithInnerRingWithoutIdIsTextured() throws Exception {
		// An empty wall.jpg is made beside the GML so that the texture's imageURI names an
		// existing file.
		folder.newFile("wall.jpg");
		File gml = folder.newFile("53394600_bldg_6697.gml");
		// 南北に立つ壁(高さ10m)と、その中の窓。窓の LinearRing には gml:id が無い
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<core:CityModel xmlns:core=\"http://www.opengis.net/citygml/2.0\""
				+ " xmlns:bldg=\"http://www.opengis.net/citygml/building/2.0\""
				+ " xmlns:app=\"http://www.opengis.net/citygml/appearance/2.0\""
				+ " xmlns:gml=\"http://www.opengis.net/gml\">"
				+ "<core:cityObjectMember><bldg:Building gml:id=\"b1\"><bldg:lod2Solid><gml:Solid><gml:exterior>"
				+ "<gml:CompositeSurface><gml:surfaceMember><gml:Polygon gml:id=\"p1\">"
				+ "<gml:exterior><gml:LinearRing gml:id=\"r1\"><gml:posList>"
				+ "35.0 139.0 0 35.0001 139.0 0 35.0001 139.0 10 35.0 139.0 10 35.0 139.0 0"
				+ "</gml:posList></gml:LinearRing></gml:exterior>"
				+ "<gml:interior><gml:LinearRing><gml:posList>"
				+ "35.00003 139.0 3 35.00003 139.0 6 35.00007 139.0 6 35.00007 139.0 3 35.00003 139.0 3"
				+ "</gml:posList></gml:LinearRing></gml:interior>"
				+ "</gml:Polygon></gml:surfaceMember></gml:CompositeSurface>"
				+ "</gml:exterior></gml:Solid></bldg:lod2Solid></bldg:Building></core:cityObjectMember>"
				+ "<app:appearanceMember><app:Appearance><app:surfaceDataMember><app:ParameterizedTexture>"
				+ "<app:imageURI>wall.jpg</app:imageURI><app:target uri=\"#p1\"><app:TexCoordList>"
				+ "<app:textureCoordinates ring=\"#r1\">0 0 1 0 1 1 0 1 0 0</app:textureCoordinates>"
				+ "</app:TexCoordList></app:target></app:ParameterizedTexture></app:surfaceDataMember>"
				+ "</app:Appearance></app:appearanceMember></core:CityModel>";
		Files.write(gml.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		AppMediator mediator = ActionTestUtil.mediator();
		CityGmlToObjBuilding1Action action = new CityGmlToObjBuilding1Action(true, mediator);
		CityGmlFile cityGmlFile = CityGmlFileUtil.createCityGmlFile(gml, 9, mediator.getLandReport());
		// process06 returns the textures it gathered as an Object array; the fresh HashSet and
		// CheckInfo lists start empty.
		Object[] textures = (Object[]) ActionTestUtil.call(action, "process06", gml, cityGmlFile, new HashSet(),
				new CheckInfo(10), new CheckInfo(10));

		// The one entry is the single textured face; zero would mean the inner ring made the face
		// lose its texture.
		assertEquals(1, textures.length);
	}
}
