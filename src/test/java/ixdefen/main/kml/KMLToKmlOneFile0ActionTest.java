/*
 * Builds two single-placemark KMZ archives in one input folder, runs KMLToKmlOneFile0Action with
 * KMZ input and KML output, and parses the result with the JavaAPIforKml Kml class. The merged
 * document's root feature is expected to be a Folder holding one feature per input archive.
 */
package ixdefen.main.kml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;
import ixdefen.main.ActionTestUtil;

/**
 * KMLからKML(1ファイルにする): 入力の拡張子を.kmzにすると、フォルダのKMZファイルの地物がひとつのKMLにまとまる。
 */
public class KMLToKmlOneFile0ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each archive holds one entry, doc.kml, with one placemark at 139.75, 35.68 whose name is
	 * given; try-with-resources closes the zip so the file is complete before the action reads it.
	 */
	private void writeKmz(File kmz, String name) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
			zip.putNextEntry(new ZipEntry("doc.kml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark><name>" + name + "</name>"
					+ "<Point><coordinates>139.75,35.68,0</coordinates></Point></Placemark></kml>").getBytes(StandardCharsets.UTF_8));
			// Closing the entry before the stream finishes the entry's data in the archive.
			zip.closeEntry();
		}
	}

	@Test
	public void kmzInputsAreMergedIntoOneKml() throws Exception {
		// JavaAPIforKml の JAXB 2.2 はJava 17でアクセサの最適化ができないので使わせない
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		// The input text field receives this folder, not a single file, so every .kmz in it is
		// taken.
		File input = folder.newFolder("in");
		writeKmz(new File(input, "a.kmz"), "A");
		writeKmz(new File(input, "b.kmz"), "B");
		File output = new File(folder.getRoot(), "one.kml");

		// The true passed first to the constructor is kept as given; the test does not depend on
		// its meaning.
		KMLToKmlOneFile0Action action = new KMLToKmlOneFile0Action(true, ActionTestUtil.mediator());
		// The open radio buttons pick KMZ and the save buttons pick KML, so the archives are read
		// and a plain KML file is written.
		ActionTestUtil.set(action, "kmlToKmlOneFile0Dialog", ActionTestUtil.dialog(KMLToKmlOneFile0Dialog.class,
				"jRadioButtonOpenKmlOrKmzKml", new JRadioButton("", false), "jRadioButtonOpenKmlOrKmzKmz", new JRadioButton("", true),
				"jRadioButtonSaveKmlOrKmzKml", new JRadioButton("", true), "jRadioButtonSaveKmlOrKmzKmz", new JRadioButton("", false),
				"jTextFieldOpenKml", new JTextField(input.getAbsolutePath()), "jTextFieldSaveKml", new JTextField(output.getAbsolutePath())));
		action.process02(null, null, null);

		// The cast fails if the merged root is not a Folder, which also makes the test fail.
		Folder merged = (Folder) Kml.unmarshal(output).getFeature();
		// Two archives with one placemark each give exactly two features; a count of one would
		// mean an input was dropped or overwritten.
		assertEquals(2, merged.getFeature().size());
	}
}
