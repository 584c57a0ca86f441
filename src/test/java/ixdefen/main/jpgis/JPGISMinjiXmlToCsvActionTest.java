/*
 * Builds a parcel element with two undetermined-boundary components, the first lacking a lot
 * number, and turns it into a feature. writeFeature then gets a CSV stream and a second stream
 * that is discarded. Each component must produce its own row holding only its own attributes.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.main.ActionTestUtil;

/**
 * 法務局の地図XMLから筆界未定構成筆CSV: 構成筆の行には、その構成筆の属性だけが入る。
 */
public class JPGISMinjiXmlToCsvActionTest {

	private static void addComponent(Document document, Element fude, String oaza, String chiban) {
		Element component = document.createElement("筆界未定構成筆");
		Element code = document.createElement("大字コード");
		code.setTextContent(oaza);
		component.appendChild(code);
		if (chiban != null) {
			Element number = document.createElement("地番");
			number.setTextContent(chiban);
			component.appendChild(number);
		}
		fude.appendChild(component);
	}

	@Test
	public void missingLotNumberIsNotTakenFromTheNextComponent() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element fude = document.createElement("筆");
		// Component 001 has no lot number and 002 has 20, which must not slide into 001's row.
		addComponent(document, fude, "001", null);
		addComponent(document, fude, "002", "20");
		JPGISFeature feature = new JPGISFeature("筆", "筆", "H000000001", null, null);
		feature.setJpgisAttribute0(fude, null, new HashMap(), true);

		ByteArrayOutputStream csv = new ByteArrayOutputStream();
		JPGISMinjiXmlToCsvAction action = new JPGISMinjiXmlToCsvAction(ActionTestUtil.mediator());
		ActionTestUtil.call(action, "writeFeature", feature, new PrintStream(csv, true, "UTF-8"),
				new PrintStream(new ByteArrayOutputStream()));

		// \R splits on any line break, whatever separator the PrintStream wrote.
		String[] rows = csv.toString("UTF-8").split("\\R");
		assertEquals(2, rows.length);
		// 最後の列が 筆界未定構成筆/地番
		String[] first = rows[0].split(",", -1);
		String[] second = rows[1].split(",", -1);
		assertEquals("", first[first.length - 1]);
		assertEquals("20", second[second.length - 1]);
	}
}
