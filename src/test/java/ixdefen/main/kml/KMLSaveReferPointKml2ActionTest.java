/*
 * Saves the same reference point twice through KMLSaveReferPointKml2Action, once typed as math
 * order (east, north) and once as survey order (north, east), and requires byte-identical KML. The
 * save helper fills the action's dialog with text fields and radio buttons, runs process02, and
 * reads the written file back as UTF-8.
 */
package ixdefen.main.kml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;

/**
 * 参照点をKMLに保存(1系から19系): 測量座標(南北・東西)で入れた点は、数学座標(東西・南北)で入れた同じ点と同じ緯度経度になる。
 */
public class KMLSaveReferPointKml2ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * x and y are the raw texts for the two coordinate fields, and isMath selects which of the two
	 * radio buttons is on; exactly one of them is always selected.
	 */
	private String save(String x, String y, boolean isMath, String name) throws Exception {
		// JavaAPIforKml の JAXB 2.2 はJava 17でアクセサの最適化ができないので使わせない
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
		File kml = new File(folder.getRoot(), name);
		KMLSaveReferPointKml2Action action = new KMLSaveReferPointKml2Action(ActionTestUtil.mediator());
		// ActionTestUtil.set puts the prepared dialog into the action's
		// kmlSaveReferPointKml2Dialog field, so process02 reads these controls instead of opening
		// a window.
		ActionTestUtil.set(action, "kmlSaveReferPointKml2Dialog", ActionTestUtil.dialog(KMLSaveReferPointKml2Dialog.class,
				"jTextFieldCoordX", new JTextField(x), "jTextFieldCoordY", new JTextField(y),
				"jRadioButtonCoordMath", new JRadioButton("", isMath), "jRadioButtonCoordSurvey", new JRadioButton("", !isMath),
				"jTextFieldSaveKml", new JTextField(kml.getAbsolutePath())));
		// process02 is called with three nulls; the test relies on it taking every input from the
		// dialog fields.
		action.process02(null, null, null);
		return new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void surveyOrderGivesTheSamePlaceAsMathOrder() throws Exception {
		// In math order, 5000.0 is east and -20000.0 is north.
		String math = save("5000.0", "-20000.0", true, "a.kml");
		// The survey call swaps the texts, north first, so both calls describe the same place, and
		// the different file names must not change the content.
		String survey = save("-20000.0", "5000.0", false, "b.kml");
		assertEquals(math, survey);
	}
}
