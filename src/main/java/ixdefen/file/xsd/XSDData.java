/*
 * Parses one XML Schema from a local file or URL into a DOM, records its namespace declarations,
 * and then recursively loads each schema that it imports, which builds a tree of XSDData objects
 * grouped by namespace prefix. initialize creates a new registry map, and all recursive
 * initialize0 calls share it. The map is keyed by file name and by schemaLocation, so a schema
 * whose schemaLocation matches a stored key is not parsed again. Each load runs initialize1
 * (parse), initialize2 (prefixes) and initialize3 (imports) in that order, because each step reads
 * fields that the one before it set. Problems go to the Reportable and end as a false result
 * rather than an exception.
 */
package ixdefen.file.xsd;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ProgressMonitorInputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XSDデータオブジェクト。<br>
 * 再帰的にデータ構築。
 */
public class XSDData
{
	/**
	 * Namespace URI of XML Schema itself; the prefix bound to it becomes prefixSchema and is used
	 * to recognise import tags.
	 */
	private static final String DEF_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	/**
	 * An import whose schemaLocation equals this exact name is never loaded, whatever its
	 * namespace.
	 */
	private static final String XLINKS_XSD = "xlinks.xsd";

	/** 処理対象のファイル名 **/
	private String fileName;
	/** 処理対象の DOMツリー **/
	private Document document;
	/** 自分の名前空間の接頭辞 **/
	private String prefixSelf;
	/** スキーマの名前空間の接頭辞 **/
	private String prefixSchema;

	/** 名前空間宣言 接頭辞、NameSpace**/
	private HashMap hashMapNSPreDef = new HashMap();
	/** 名前空間宣言 NameSpace、接頭辞**/
	private HashMap hashMapNSDefPre = new HashMap();
	/** 名前空間接頭辞、XSDData配列 **/
	private HashMap hashMapPreData = new HashMap();


	/**
	 * Elementを取得する。<br>
	 * @return Element 要素ノード。null ドキュメント無し。
	 */
	public Element getDocumentElement() {
		// document stays null until initialize1 has parsed successfully, so calling this before
		// initialize logs and returns null.
		if( document == null ) {
			ErrorLog.println("XSDData::getDocumentElement null document");
			return null;
		}
		return document.getDocumentElement();
	}





	/**
	 * 初期化処理。再帰処理。
	 * スキーマファイルのインポートに使用する。
	 * @param dir インポートするスキーマファイルを探すdir。
	 * @param file1 スキーマファイル。DOMデータ構築。
	 * @param url1 スキーマファイル。URLを得る。
	 * @param component コンポーネント、理由は ProgressMonitorInputStream 使用するので。
	 * @param reportable レポート伝達手段
	 * @param level 再帰処理階層
	 * @return boolean true 成功、false 失敗
	 */
	public boolean initialize(File dir, File file1, URL url1
			, Component component, Reportable reportable, int level) {
		// Entry point for a top-level schema: the new map, sized 100, is then passed unchanged
		// down the whole import recursion.
		return initialize0(dir, file1, url1, new HashMap(100)
							, component, reportable, level);
	}
	private boolean initialize0(File dir, File file1, URL url1, HashMap hashMapRecurData
			, Component component, Reportable reportable, int level) {

		// ファイルパス名
		String filePathName = (file1 != null) ? file1.getAbsolutePath()
					: url1.getProtocol()+"://"+url1.getHost()+url1.getFile();
		fileName = (file1 != null) ? file1.getName()
							: StringUtil.getFileName(url1.getFile());

		if( initialize1(file1, url1, filePathName, component, reportable, level)
				== false ) {
			// Returning before registration means a schema that fails to parse or lacks prefixes
			// is never stored for reuse.
			Chk.wrt("XSDData::initialize0 false initialize1");
			return false;
		}
		if( initialize2(filePathName, reportable) == false ) {
			Chk.wrt("XSDData::initialize0 false initialize2");
			return false;
		}

		// 再帰処理対象の登録追加
		hashMapRecurData.put(fileName, this);

		if( initialize3(dir, filePathName, hashMapRecurData, component
				, reportable, level) == false ) {
			Chk.wrt("XSDData::initialize0 false initialize3");
			return false;
		}

		// Only the schema's own parse and prefix checks can fail here; import failures inside
		// initialize3 are reported but still yield true.
		return true;
	}






	/**
	 * スキーマファイル読込みと内部データ構築。
	 * @param file1 スキーマファイル。DOMデータ構築。
	 * @param url1 スキーマファイル。URLを得る。
	 * @param filePathName ファイルパス名。上記のどちらか。
	 * @param component コンポーネント、理由は ProgressMonitorInputStream 使用するので。
	 * @param reportable レポート通達手段
	 * @param level 再帰処理階層。レポートようデータ。
	 * @return boolean true 成功、false 失敗
	 */
	private boolean initialize1(File file1, URL url1, String filePathName
					, Component component, Reportable reportable, int level) {
		// Receives either the file stream or the URL stream; the wrappers below are layered over
		// it.
		InputStream is;
		try {
			// Namespace awareness keeps xmlns attributes readable for initialize2 and gives
			// elements local names; ignoring whitespace only affects content that a DTD marks as
			// element-only.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setIgnoringElementContentWhitespace(true);
			// 外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Parameter entities and external DTDs are also turned off, so parsing opens no second
			// resource besides the schema itself.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// XInclude is left off, so include elements stay as ordinary elements.
			factory.setXIncludeAware(false);

			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parser diagnostics go to the Reportable with line and column; see ErrorProcess.
			builder.setErrorHandler(new ErrorProcess(reportable));

			if( file1 != null ) {
				is = new FileInputStream(file1);
			} else {
				is = url1.openStream();
			}
			// The monitor may pop up a dialog owned by component while a slow read runs; if the
			// user cancels it, the read throws an IOException, and the catch below turns that into
			// false.
			ProgressMonitorInputStream pmis = new ProgressMonitorInputStream(
						component, "リード "+filePathName, is);
			BufferedInputStream bis = new BufferedInputStream(pmis); 
			InputSource source = new InputSource(bis);
			if( file1 != null ) {
				// The system id is the base for relative references and for error locations. For a
				// URL, only protocol and host are kept.
				source.setSystemId(file1.getAbsolutePath());
			} else {
				source.setSystemId(url1.getProtocol()+"://"+url1.getHost());
			}

			pmis.getProgressMonitor();

			// A fatal parse error is rethrown by ErrorProcess, so it arrives here as a
			// SAXException.
			document = builder.parse(source);

			bis.close();

			if( document == null ) {
				Chk.wrt("XSDData::initialize1 null document");
				return false;
			}

			// The level prefix shows how deep in the import chain this schema sits, with 0 for the
			// top-level file.
			reportable.report(Reportable.REPORT, level+" "+filePathName+" リード");
		}
		catch(IOException e) {
			// All three failure kinds give false without a separate report of their own; parse
			// problems have already been reported through ErrorProcess.
			return false;
		}
		catch(ParserConfigurationException e) {
			return false;
		}
		catch(SAXException e) {
			return false;
		}

		return true;
	}




	/**
	 * 名前空間データの構築。
	 * @param filePathName ファイルパス名。
	 * @param reportable レポート伝達手段
	 */
	private boolean initialize2(String filePathName, Reportable reportable) {
		String targetNamespace = null;
		Node wnode;
		// Only the root element's attributes are read; namespace declarations on inner elements
		// are not seen.
		NamedNodeMap nnm = document.getDocumentElement().getAttributes();
		for( int ii=0 ; ii < nnm.getLength() ; ++ii ) {
			wnode = nnm.item(ii);
			// The first pass must find targetNamespace before the second pass can tell which
			// prefix belongs to it.
			if( wnode.getNodeName().compareTo("targetNamespace") == 0 ) {
				targetNamespace = wnode.getNodeValue();
				break;
			}
		}
		if( targetNamespace == null ) {
			reportable.report(Reportable.WARNING
						, filePathName+" targetNamespaceが特定できません");
			// A schema without targetNamespace is rejected outright, so its imports are not
			// followed.
			return false;
		}

		for( int ii=0 ; ii < nnm.getLength() ; ++ii ) {
			wnode = nnm.item(ii);
			String string1 = wnode.getNodeName();
			String string2 = wnode.getNodeValue();
			// Only prefixed declarations count; a default xmlns declaration has no colon and is
			// skipped. The 6 is the length of "xmlns:", so "xmlns:xs" gives prefix "xs".
			if( string1.indexOf("xmlns:") == 0 ) {
				String string3 = string1.substring(6, string1.length());
				hashMapNSPreDef.put(string3, string2);
				// The reverse map lets initialize3 find a prefix from an import's namespace. If
				// one URI is bound to two prefixes, the later attribute overwrites the earlier one
				// here and in prefixSelf or prefixSchema.
				hashMapNSDefPre.put(string2, string3);
				if( string2.compareTo(targetNamespace) == 0 ) {
					prefixSelf = string3;
				} else if( string2.compareTo(DEF_SCHEMA) == 0 ) {
					prefixSchema = string3;
				}
			}
		}
		// Both prefixes are required. A schema that uses XML Schema or its own namespace only as
		// the default namespace fails here.
		if( prefixSelf == null || prefixSelf.length() == 0 ) {
			reportable.report(Reportable.WARNING
					, filePathName+" targetNamespaceの名前空間接頭辞が特定できません");
			return false;
		}
		if( prefixSchema == null || prefixSchema.length() == 0 ) {
			reportable.report(Reportable.WARNING
					, filePathName+" XMLスキーマの名前空間接頭辞が特定できません");
			return false;
		}
		return true;
	}




	/**
	 * インポートタグ対応、再帰処理。
	 * @param filePathName ファイルパス名。
	 * @param hashMapRecurData ユニークにするためのデータマップ。循環ループ回避。ファイル名、XSDData
	 * @param reportable レポート伝達手段
	 * @param level 再帰処理階層。レポートようデータ。
	 */
	private boolean initialize3(File dir, String filePathName, HashMap hashMapRecurData
					, Component component, Reportable reportable, int level) {
		File fileITreeTemp;
		XSDData xsdDataTemp;
		String string1;
		String string2;
		boolean result;


		// <import namespace="http://www.openls.net/xls/0.12.00"
		// 			schemaLocation="xlinks.xsd"/>
		String importHeaderName = prefixSchema+":import";


		// Only direct children of the root are checked, which is where import declarations sit.
		NodeList elements1 = document.getDocumentElement().getChildNodes();
		Node node;
		Element elementInput;

		for( int ii=0 ; ii < elements1.getLength() ; ++ii ) {
			node = elements1.item(ii);

			if( node.getNodeType() != Node.ELEMENT_NODE ) {
				continue;
			}

			elementInput = (Element)node;

			if( elementInput.getTagName().compareTo(importHeaderName) != 0 ) {
				continue;
			}


			// getAttribute returns an empty string for a missing attribute, so both values are
			// non-null below.
			string2 = elementInput.getAttribute("namespace");
			string1 = elementInput.getAttribute("schemaLocation");


			//import処理対象外
			if( string1.compareTo(XLINKS_XSD) == 0 ) {
				continue;
			}


			// インポートデータ処理済みチェック
			xsdDataTemp = (XSDData)hashMapRecurData.get(string1);
			if( xsdDataTemp == null ) {
				xsdDataTemp = new XSDData();


				// ローカルファイルの場合、URLの場合
				fileITreeTemp = new File(dir,string1);
				if( fileITreeTemp.exists() ) {
					result = xsdDataTemp.initialize0(dir, fileITreeTemp, null
						, hashMapRecurData, component, reportable, level+1);
				} else {
					try {
						URL url1 = new URL(string2+"/"+string1);
						result = xsdDataTemp.initialize0(dir, null, url1, hashMapRecurData
								, component, reportable, level+1);
					}
					catch(MalformedURLException e) {
						ErrorLog.println("XSDData::initialize3 MalformedURLException "
								+"namespace=["+string2+"] schemaLocation=["+string1
								+"]");
						continue;
					}
				}
				// A failed import is reported and skipped, and it is not stored, so a later import
				// with the same location tries again.
				if( result == false ) {
					reportable.report(Reportable.WARNING,filePathName+" / "+string1
								+"の取り込みができませんでした");
					continue;
				}

				// Also stored under schemaLocation, the key that the lookup above uses, alongside
				// the fileName entry that initialize0 added.
				hashMapRecurData.put(string1, xsdDataTemp);
			}

			if( xsdDataTemp != null ) {
				// 名前空間の接頭辞を得る			
				string1 = (String)hashMapNSDefPre.get(string2);
				if( string1 != null ) {
					appendToHashMapPreData(string1, xsdDataTemp);
				} else {
					reportable.report(Reportable.WARNING
						, filePathName+" "+string2+"から名前空間接頭辞が特定できません");
				}
			}
		}
		return true;
	}

	
	/** 名前空間接頭辞、XSDData配列 **/
	private void appendToHashMapPreData(String namespacePrefix, XSDData xsdData) {
		// Each value is an array that grows by one per added schema, in import order; a map miss
		// creates a one-element array.
		XSDData[] xsdDatas = (XSDData[])hashMapPreData.get(namespacePrefix);
		if( xsdDatas == null ) {
			xsdDatas = new XSDData[1];
			xsdDatas[0] = xsdData;
			hashMapPreData.put(namespacePrefix, xsdDatas);
		} else {
			XSDData[] xsdDatasNew = new XSDData[xsdDatas.length+1];
			System.arraycopy(xsdDatas, 0, xsdDatasNew, 0, xsdDatas.length);
			xsdDatasNew[xsdDatas.length] = xsdData;
			hashMapPreData.put(namespacePrefix, xsdDatasNew);
		}
	}




	/*** デバッグ用 **/
	private void checkWrite(String string1) {
		// Debug dump that recurses into imported schemas, adding the prefix and a tab at each
		// level. It stops once the accumulated indent is longer than 10 characters, which also
		// bounds loops in the import graph.
		if( string1.length() > 10 )
			return;

		Chk.wrt(string1+"XSDData::checkWrite fileName="+fileName
				+" prefixSelf="+prefixSelf);
		Object objectK;
		Object objectV;
		Object [] objects = hashMapPreData.entrySet().toArray();
		for( int ii=0 ; ii < objects.length ; ++ii ) {
			Map.Entry entry = (Map.Entry)objects[ii] ;
			objectK = entry.getKey() ;
			objectV = entry.getValue() ;
			XSDData[] xsdd = (XSDData[])objectV;
			for( int jj=0 ; jj < xsdd.length ; ++jj ) {
				xsdd[jj].checkWrite(string1+(String)objectK+"\t");
			}
		}

	}





	/** XMLリーダ用エラー処理　エラー事象報告処理 */
	private static class ErrorProcess implements ErrorHandler {

		/**
		 * Every message from one parse goes to the Reportable given to initialize1.
		 */
		private Reportable reportable;

		ErrorProcess(Reportable reportable2) {
			reportable = reportable2;
		}

		// 警告、エラー、致命的なエラーを報告するメソッド
		public void warning(SAXParseException exception) throws SAXException {
			// Warnings are only reported, and parsing goes on.
			report(Reportable.REPORT, "Warning", exception);
		}
		public void error(SAXParseException exception) throws SAXException {
			// Recoverable errors are reported at WARNING level, and parsing goes on.
			report(Reportable.WARNING, "Error", exception);
		}
		public void fatalError(SAXParseException exception)
							throws SAXException {
			// Rethrowing ends the parse, so initialize1 returns false.
			report(Reportable.WARNING, "致命的なエラー", exception);
			throw(exception);
		}


		private void report(int kind, String string1, SAXParseException exception) {

			String string2;

			int ii = exception.getColumnNumber();
			string2 = "[" + string1 + ":" + exception.getLineNumber() + "行目"
				+ ((ii > 0) ? ("," + ii + "カラム目]") : ("]"));
			reportable.report(kind, string2);
			reportable.report(kind, exception.getMessage());
		}

	}
}
