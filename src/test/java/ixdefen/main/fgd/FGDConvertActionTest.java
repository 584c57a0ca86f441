/*
 * Puts one MS932-encoded survey-point CSV into a folder and sets the convert dialog to system 9
 * with the 2011 datum radio selected. It calls processCsvSurvey with an FGDWriter0 built directly
 * in the test. It checks that one point and one XML file come out and that the CSV's first column
 * appears as the point name in that XML.
 */
package ixdefen.main.fgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.file.fgd.FGDWriter0;
import ixdefen.main.ActionTestUtil;
import ixdefen.main.AppMediator;
import ixdefen.util.CheckInfo;

/**
 * 基盤地図情報へのコンバート：整備作業用実測点.csv の1列目の点名は、XMLの点名になる。
 */
public class FGDConvertActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void surveyPointNameIsWrittenAsPointName() throws Exception {
		Charset ms932 = Charset.forName("MS932");
		File folderCsv = folder.newFolder("csv");
		File folderXml = folder.newFolder("xml");
		// The file has a header row and one survey point, with CRLF line endings and MS932 bytes.
		Files.write(new File(folderCsv, "整備作業用実測点.csv").toPath(),
				"点名,X,Y,B,L\r\nP001,-35000.0,-20000.0,35.7,139.7\r\n".getBytes(ms932));

		AppMediator mediator = ActionTestUtil.mediator();
		FGDConvertAction action = new FGDConvertAction(mediator);
		JComboBox<String> systemNumber = new JComboBox<String>(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
		// Index 8 of the one-based list picks system 9.
		systemNumber.setSelectedIndex(8);
		ActionTestUtil.set(action, "fgdConvertDialog", ActionTestUtil.dialog(FGDConvertDialog.class,
				"jComboBoxSystemNumber", systemNumber, "jRadioButtonJgdYear2000", new JRadioButton("", false),
				"jRadioButtonJgdYear2011", new JRadioButton("", true)));
		// The writer gets fixed metadata; only its report comes from the mediator.
		FGDWriter0 writer0 = new FGDWriter0(3, null, "KJ99", "1", "fmdid:1", "W1", "2009-03-31", "2009-03-31",
				"city", 1, 1000000, mediator.getLandReport());
		// processCsvSurvey returns an Object, so the int 1 below is boxed to Integer for the
		// equals comparison.
		Object count = ActionTestUtil.call(action, "processCsvSurvey", folderCsv, folderXml, "2009-03-31", writer0,
				"W1", null, new CheckInfo(10), false);

		assertEquals(1, count);
		File[] xml = folderXml.listFiles();
		// One CSV row gives exactly one XML file in the output folder.
		assertEquals(1, xml.length);
		String text = new String(Files.readAllBytes(xml[0].toPath()), ms932);
		assertTrue(text, text.contains("<点名>P001</点名>"));
	}
}
