/*
 * Writes DOM trees as Shift_JIS text through DOMWriter, either to a caller's PrintStream, to a new
 * file, or through the DOMWriter constructor that takes an encoding name. It also parses an XML
 * file with external entities turned off. Most failures are only logged through ErrorLog, and
 * saveAs is the only method that declares a checked exception.
 */
package ixdefen.dom;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DOMUtil {
	public static void printXML(Node node) {
		if(node == null) {
			ErrorLog.println("DOMUtil::printXML null node");
			return;
		}

		try {
			// Any exception is caught and only logged, so callers cannot tell a failed print from
			// a good one.
			new DOMWriter("Shift_JIS", false).print(node);
		} catch (Exception exception) {
			ErrorLog.println("DOMUtil::printXML fail");
		}

	}

	public static void printXML(Element node) {
		// The cast selects the Node overload; without it this call would resolve to this same
		// method and recurse endlessly.
		printXML((Node) node);
	}

	public static void printXML(Document document,
			PrintStream printstream) {
		if(document == null) {
			ErrorLog.println("DOMUtil::printXML null document");
			return;
		}
		try {
			PrintWriter printwriter = new PrintWriter(new OutputStreamWriter(printstream, "Shift_JIS"));
			DOMWriter.setWriterEncoding("Shift_JIS");
			new DOMWriter(printwriter, false).print(document);
			// Flushed but not closed, so the caller's stream stays open.
			printwriter.flush();
		} catch (Exception exception) {
			ErrorLog.println("DOMUtil::printXML fail");
		}
	}

	public static void saveAs(Document document, String s)
			throws FileNotFoundException {
		if(document == null) {
			ErrorLog.println("DOMUtil::saveAs null document");
			return;
		}
		String s0 = "Shift_JIS";
		// Opened outside the try, so a path that cannot be opened reaches the caller as a
		// FileNotFoundException instead of a log line.
		FileOutputStream outputstream = new FileOutputStream(s);
		try {
			boolean flag = false;
			PrintWriter printwriter = new PrintWriter(new OutputStreamWriter(outputstream, s0));
			DOMWriter.setWriterEncoding(s0);
			DOMWriter domwriter = new DOMWriter(printwriter, flag);
			domwriter.print(document);
			printwriter.close();
			return;
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			ErrorLog.println("DOMUtil::saveAs encoding=" + s0);
		} catch (Exception exception) {
			ErrorLog.println("DOMUtil::saveAs fail");
		}
	}

	/**
	 * Returns the parsed Document, or null. Failures other than ParserConfigurationException leave
	 * a message in s0. The finally block sends that message as a warning to landmatorframe and
	 * shows it in a dialog over component, each only when that argument is non-null.
	 */
	private static Document readXML(String s, Reportable landmatorframe,
			Component component) {
		Document document = null;
		String s0 = null;
		try {
			
			File file = new File(s);
			if (!file.exists()) {
				s0 = s + "が見つかりません。";
				return null;
			}
			DocumentBuilderFactory documentbuilderfactory = DocumentBuilderFactory
					.newInstance();
			documentbuilderfactory.setIgnoringElementContentWhitespace(true);
			// external entities are not resolved
			documentbuilderfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// setFeature throws ParserConfigurationException for an unsupported feature; that
			// catch sets no message, so nothing is shown to the user.
			documentbuilderfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder documentbuilder = documentbuilderfactory
					.newDocumentBuilder();
			document = documentbuilder.parse(file);
			if (document == null) {
				s0 = "何らかの問題で" + s + "からデータが取得できませんでした";
				return null;
			}
			return document;

		} catch (ParserConfigurationException e) {
			ErrorLog.println("DOMUtil::readXML ParserConfigurationException for " + s);
					
		} catch (SAXException saxexception) {
			saxexception.printStackTrace();

			s0 = s + "にフォーマットエラーがあり、読み込みに失敗しました。";
			ErrorLog.println("DOMUtil::readXML SAXException for " + s);
		} catch (IOException ioexception) {
			s0 = s + "の読み込みに失敗しました。";
			ErrorLog.println("DOMUtil::readXML IOException for " + s);
		} finally {
			// Runs on every exit, including the early returns, so the missing-file and
			// null-document messages are reported here.
			if (s0 != null) {
				if (landmatorframe != null)
					landmatorframe.report(Reportable.WARNING, s0);
				if (component != null)
					JOptionPane.showMessageDialog(component, s0, "",
							JOptionPane.WARNING_MESSAGE);
			}
		}
		return null;
	}
}
