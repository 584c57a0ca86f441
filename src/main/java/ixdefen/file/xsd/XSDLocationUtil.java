/*
 * Runs one namespace-aware SAX pass over an XML file with an XSDLocation handler, which does the
 * reporting. The boolean only says whether the pass finished without an exception.
 */
package ixdefen.file.xsd;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import ixdefen.util.Reportable;

/**
 * XMLが参照するスキーマ(xsd)の所在の報告
 */
public class XSDLocationUtil {

	/**
	 * XMLを読み、最初にxsdを参照する要素の参照先があるかを報告する
	 * @return 読めなければfalse
	 */
	public static boolean reportXsdFile(File xmlFile, Reportable reportable) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(xmlFile, new XSDLocation(xmlFile, reportable));
			return true;
		} catch (Exception e) {
			// reportable is used here without a null check, so callers must pass one.
			reportable.report(Reportable.WARNING, xmlFile.getAbsolutePath() + "のスキーマの参照を調べられません " + e.getMessage());
			return false;
		}
	}
}
