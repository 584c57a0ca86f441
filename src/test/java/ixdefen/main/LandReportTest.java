/*
 * Checks how LandReport writes lines into its document by report kind. NONE and a null message
 * write nothing. A separator writes a fixed line, an indent level becomes tabs and warnings are
 * shown red. A save line carries an open-target attribute on its leading part only.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.io.File;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import ixdefen.util.Reportable;

/**
 * レポート画面が表示モードに従って行を追加することを確かめる。
 */
public class LandReportTest {

	private static String text(LandReport report) throws Exception {
		// Returns the whole document text, from offset 0 to its length.
		return report.getDocument().getText(0, report.getDocument().getLength());
	}

	@Test
	public void reportsByColorMode() throws Exception {
		LandReport report = new LandReport();
		report.report(Reportable.NONE, "見せない");
		report.report(Reportable.REPORT, null);
		// A NONE line and a null message both leave the document empty.
		assertEquals("", text(report));

		report.report(Reportable.SEPARATOR, null);
		report.report(Reportable.REPORT, 2, "字下げ");
		report.report(Reportable.WARNING, "警告");
		// Indent level 2 becomes two tabs, and every line, the separator included, ends with a
		// newline.
		assertEquals(LandReport.SEPARATOR_LINE + "\n\t\t字下げ\n警告\n", text(report));

		StyledDocument doc = report.getStyledDocument();
		int pos = text(report).indexOf("警告");
		AttributeSet attr = doc.getCharacterElement(pos).getAttributes();
		// The warning text is drawn red, unlike the plain report lines.
		assertEquals(Color.red, StyleConstants.getForeground(attr));
	}

	@Test
	public void savedFileLineCanBeOpened() throws Exception {
		LandReport report = new LandReport();
		File file = new File("out.dxf").getAbsoluteFile();
		// A save line is the word, the absolute path, then the given count, separated by spaces.
		report.reportSave(file, "3件");
		assertEquals("保存 " + file.getPath() + " 3件\n", text(report));

		StyledDocument doc = report.getStyledDocument();
		// Offset 1 lies in the leading word and carries the open-target attribute; the count at
		// the end of the line does not.
		assertNotNull(doc.getCharacterElement(1).getAttributes().getAttribute("LandReport.openTarget"));
		int tail = text(report).indexOf("3件");
		assertNull(doc.getCharacterElement(tail).getAttributes().getAttribute("LandReport.openTarget"));
	}
}
