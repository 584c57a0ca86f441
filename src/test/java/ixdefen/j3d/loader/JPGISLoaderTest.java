/*
 * Writes a one-feature JPGIS XML to a temporary folder and loads it by folder and file name
 * through JPGISLoader. It checks that a scene comes back and that the loader's data holds one
 * feature and one point. Without a display, the Java 3D renderer property is set before any test
 * runs.
 */
package ixdefen.j3d.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import org.jogamp.vecmath.Vector3d;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.util.Offset;

/**
 * フォルダとファイル名で読むと、そのファイルの地物と点がシーンとデータになる。
 */
public class JPGISLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** 画面の無いときは描画しないパイプラインでシーングラフだけを作る */
	@BeforeClass
	public static void setUpClass() {
		if (GraphicsEnvironment.isHeadless()) {
			System.setProperty("j3d.rend", "noop");
		}
	}

	@Test
	public void loadByFolderAndNameReadsTheFile() throws Exception {
		File xml = folder.newFile("a.xml");
		// One GM_Point in the standard schema namespace and one Kijunten feature whose ichi
		// element refers to that point through idref p1.
		Files.write(xml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<Dataset xmlns=\"urn:h1:feature\">\n"
				+ " <GM_Point xmlns=\"http://www.gsi.go.jp/GIS/jpgis/standardSchemas\" id=\"p1\">"
				+ "<DirectPosition><coordinate>100.0 200.0 10.0</coordinate></DirectPosition></GM_Point>\n"
				+ " <Kijunten id=\"k1\"><ichi idref=\"p1\"/></Kijunten>\n"
				+ "</Dataset>\n").getBytes("UTF-8"));
		// 3D表示の共通の原点（プログラムでは最初のデータを置くときに決まる）
		Offset.setCommonOffset(0.0, 0.0, 0.0, false);
		JPGISLoader loader = new JPGISLoader();

		// The folder path and the bare file name are passed separately; a null result would mean
		// nothing was loaded.
		assertNotNull(loader.load(folder.getRoot().getAbsolutePath(), "a.xml", new Vector3d(), 1.0));
		JPGISData data = loader.getJpgisData();
		assertEquals(1, data.getFeatureSize());
		// The point referenced by the feature is the only point in the data.
		assertEquals(1, data.getPointArray().length);
	}
}
