/*
 * Reads XML into namespace-aware DOM documents, lists XML files in folders, and searches DOM trees
 * for elements, attributes, text and namespace prefixes. The read and list methods return null on
 * failure after sending a warning to the given Reportable, or to ErrorLog when it is null, so
 * callers must check for null. Name matching accepts either the full prefixed name or the local
 * name alone. Searches follow child links directly, skip nodes that are not elements and recurse
 * depth first, so matches come in document order.
 */
package ixdefen.file.xml;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * XML(DOM)の読み込みと要素・属性の検索
 */
public class XMLUtil {

	/**
	 * XMLファイルを名前空間付きで読み込む
	 * @return 読めなければnull
	 */
	public static Document readXmlFile(File file, Reportable reportable) {
		try {
			// Any failure, from a missing file to malformed XML, is caught and turned into a
			// warning and a null result.
			return createBuilder().parse(file);
		} catch (Exception e) {
			report(reportable, file.getAbsolutePath() + "を読み込めません " + e.getMessage());
			return null;
		}
	}

	/**
	 * URLのXMLを名前空間付きで読み込む
	 * @return 読めなければnull
	 */
	public static Document readXmlFile(URL url, Reportable reportable) {
		// Try-with-resources closes the stream even when parsing fails, and passing the URL string
		// as the system ID lets relative references inside the document resolve against that URL.
		try (InputStream is = url.openStream()) {
			return createBuilder().parse(is, url.toString());
		} catch (Exception e) {
			report(reportable, url + "を読み込めません " + e.getMessage());
			return null;
		}
	}

	private static DocumentBuilder createBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A new factory for each call means no parser state is shared between calls. Namespace
		// awareness fills in getLocalName and getNamespaceURI, which the search methods compare.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	private static void report(Reportable reportable, String message) {
		if (reportable != null) {
			reportable.report(Reportable.WARNING, message);
		} else {
			ErrorLog.println("XMLUtil " + message);
		}
	}

	/**
	 * フォルダ直下の拡張子xmlのファイル　フォルダが無い、該当が無いときは報告してnull
	 */
	public static File[] listXmlFiles(File folder, Reportable reportable) {
		// listFiles returns null when the folder does not exist or is not a directory, and that
		// case is reported as a missing folder.
		File[] children = folder.listFiles();
		if (children == null) {
			report(reportable, folder.getAbsolutePath() + " フォルダがありません");
			return null;
		}
		ArrayList<File> list = new ArrayList<File>(children.length);
		for (int i = 0; i < children.length; i++) {
			// Only regular files are kept, so subfolders are never entered and only direct
			// children are listed.
			if (children[i].isFile() && StringUtil.isSameExtension(children[i].getName(), "xml")) {
				list.add(children[i]);
			}
		}
		if (list.isEmpty()) {
			report(reportable, folder.getAbsolutePath() + " フォルダに.xmlファイルがありません");
			return null;
		}
		return list.toArray(new File[list.size()]);
	}

	/**
	 * フォルダ以下(子フォルダも)の拡張子xmlのファイル　無ければnull
	 */
	public static File[] listXmlFilesRecursive(File folder, Reportable reportable) {
		return XMLFileUtil.listupXmlFilesNest(folder, reportable);
	}

	/**
	 * 接頭辞を除いた名前
	 */
	public static String getLocalName(Element element) {
		// getLocalName is null for nodes built without namespace support, so the prefix is cut
		// from the node name instead.
		String name = element.getLocalName();
		if (name != null) {
			return name;
		}
		return getLocalName(element.getNodeName());
	}

	/**
	 * "gml:Point"なら"Point"
	 */
	public static String getLocalName(String name) {
		if (name == null) {
			return null;
		}
		// indexOf gives -1 when there is no colon, so substring(0) returns the whole name. For
		// "gml:Point" the colon is at 3, so "Point" remains.
		return name.substring(name.indexOf(':') + 1);
	}

	// 要素名が名前(接頭辞付き)かローカル名と一致するか
	private static boolean isName(Element element, String name) {
		// A prefixed argument such as "gml:Point" matches only the exact node name, so its prefix
		// must equal the one the document uses. A bare "Point" matches under any prefix.
		return name.equals(element.getNodeName()) || name.equals(getLocalName(element));
	}

	// 属性名が名前(接頭辞付き)かローカル名と一致するか
	private static boolean isName(Node attr, String name) {
		return name.equals(attr.getNodeName()) || name.equals(getLocalName(attr.getNodeName()));
	}

	/**
	 * 子要素のうち最初のもの　無ければnull
	 */
	public static Element getFirstElement(Element element) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return (Element)node;
			}
		}
		return null;
	}

	/**
	 * 名前が一致する最初の子要素　無ければnull
	 */
	public static Element getFirstElement(Element element, String name) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && isName((Element)node, name)) {
				return (Element)node;
			}
		}
		return null;
	}

	/**
	 * 子孫からローカル名が一致する要素を文書順に集める
	 * @return 無ければnull
	 */
	public static Element[] getElementByLocalName(Element element, String localName) {
		return getElementByLocalName(element, localName, Integer.MAX_VALUE);
	}

	/**
	 * 子孫からローカル名が一致する要素を集める　depthは探す深さ(1なら子のみ)
	 * @return 無ければnull
	 */
	public static Element[] getElementByLocalName(Element element, String localName, int depth) {
		ArrayList list = new ArrayList();
		collect(element, localName, depth, list);
		if (list.isEmpty()) {
			return null;
		}
		return (Element[])list.toArray(new Element[list.size()]);
	}

	/**
	 * 子孫からローカル名が一致する要素をlistへ追加する
	 */
	public static void getElementByLocalName(Element element, String localName, ArrayList list) {
		collect(element, localName, Integer.MAX_VALUE, list);
	}

	private static void collect(Element element, String localName, int depth, ArrayList list) {
		// Each level down costs one unit of depth: depth 1 checks only the children, depth 2 also
		// the grandchildren, and depth 0 or less finds nothing. The starting element itself is
		// never tested.
		if (depth <= 0) {
			return;
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element)node;
			if (localName.equals(getLocalName(child))) {
				list.add(child);
			}
			// Recursion continues below a matching element, so nested matches are collected too,
			// each parent before its descendants.
			collect(child, localName, depth - 1, list);
		}
	}

	/**
	 * 子孫から名前が一致する最初の要素(深さ優先)　無ければnull
	 */
	public static Element searchFirstElementNest(Element element, String name) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element)node;
			// A child's whole subtree is searched before its next sibling, so a deep match under
			// an earlier child wins over a shallower match later on. The starting element itself
			// is never tested.
			if (isName(child, name)) {
				return child;
			}
			Element found = searchFirstElementNest(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 子孫から名前空間URIとローカル名が一致する最初の要素　uriがnullなら名前空間は問わない
	 */
	public static Element searchFirstElement(Element element, String uri, String localName) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element)node;
			// A null uri accepts any namespace, including none. Otherwise the element's namespace
			// URI must equal uri exactly.
			if (localName.equals(getLocalName(child))
					&& (uri == null || uri.equals(child.getNamespaceURI()))) {
				return child;
			}
			Element found = searchFirstElement(child, uri, localName);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 自身と子孫から属性の値が一致する最初の要素　無ければnull
	 */
	public static Element searchFirstElementByAttribute(Element element, String attrName, String value) {
		// Unlike the other searches, this one tests the starting element first. A null value never
		// matches, because equals is called on the attribute's value.
		Attr attr = getAttrByName(element, attrName);
		if (attr != null && attr.getValue().equals(value)) {
			return element;
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element found = searchFirstElementByAttribute((Element)node, attrName, value);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * 名前(接頭辞付き)かローカル名が一致する祖先要素　無ければnull
	 */
	public static Element getElementAncestor(Element element, String name) {
		// The walk starts at the parent, so the element itself is excluded. The Document node
		// above the root fails the type check, and the loop then ends at null.
		for (Node node = element.getParentNode(); node != null; node = node.getParentNode()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && isName((Element)node, name)) {
				return (Element)node;
			}
		}
		return null;
	}

	/**
	 * 属性ノード　名前(接頭辞付き)かローカル名で探す　無ければnull
	 */
	public static Attr getAttrByName(Element element, String name) {
		NamedNodeMap map = element.getAttributes();
		if (map == null) {
			return null;
		}
		// The first attribute whose full or local name matches is returned. NamedNodeMap keeps no
		// particular order, so when two attributes share a local name under different prefixes,
		// either one may be found.
		for (int i = 0; i < map.getLength(); i++) {
			Node attr = map.item(i);
			if (isName(attr, name)) {
				return (Attr)attr;
			}
		}
		return null;
	}

	/**
	 * 属性の値　無ければnull
	 */
	public static String getAttributeValue(Element element, String name) {
		Attr attr = getAttrByName(element, name);
		return (attr == null) ? null : attr.getValue();
	}

	/**
	 * 属性の値　無ければnull
	 */
	public static String getAttributeStringByName(Element element, String name) {
		return getAttributeValue(element, name);
	}

	/**
	 * 属性の値を区切り文字で分けた最初の文字列　区切り文字が空なら値全体　属性が無ければnull
	 */
	public static String getFirsetAttributeString(Element element, String name, String separator) {
		String value = getAttributeValue(element, name);
		if (value == null || separator == null || separator.length() == 0) {
			// With no separator, the raw value is returned untrimmed. For example, the value " 1 2
			// 3 " with separator " " is trimmed to "1 2 3" and gives "1".
			return value;
		}
		String trimmed = value.trim();
		int index = trimmed.indexOf(separator);
		return (index < 0) ? trimmed : trimmed.substring(0, index);
	}

	/**
	 * 子孫で属性を持つ要素を属性の値で引く表　同じ値は先の要素を残す
	 */
	public static HashMap<String, Element> createHashMapAttributeElement0(Element element, String name) {
		HashMap<String, Element> hashMap = new HashMap<String, Element>();
		putAttributeElement(element, name, hashMap);
		return hashMap;
	}

	private static void putAttributeElement(Element element, String name, HashMap<String, Element> hashMap) {
		String value = getAttributeValue(element, name);
		// Empty values never become keys. containsKey keeps the first element in document order,
		// because each element is visited before its children and its later siblings.
		if (value != null && value.length() > 0 && !hashMap.containsKey(value)) {
			hashMap.put(value, element);
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				putAttributeElement((Element)node, name, hashMap);
			}
		}
	}

	/**
	 * 文書の名前空間URIに付けられた接頭辞　無ければnull
	 */
	public static String getNameSpacePrefix(Document document, String uri) {
		Element root = document.getDocumentElement();
		// Only declarations on the root element are scanned, and a default xmlns declaration has
		// no colon, so this loop does not match it.
		NamedNodeMap map = root.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node attr = map.item(i);
			String name = attr.getNodeName();
			if (name.startsWith("xmlns:") && uri.equals(attr.getNodeValue())) {
				return name.substring(6);
			}
		}
		// lookupPrefix also covers the root's own prefix and namespace. A prefix declared only on
		// a descendant is found by neither step.
		return root.lookupPrefix(uri);
	}

	/**
	 * 直下のテキスト(前後の空白は除く)　無ければ空文字列、テキストが無く子要素を持つときはnull
	 */
	public static String getTextString(Element element) {
		StringBuilder sb = new StringBuilder();
		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			// Only direct text and CDATA children are joined, not text inside child elements. For
			// example, <a> 1 <b>x</b> 2 </a> gives "1  2" after trimming.
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(node.getNodeValue());
			}
		}
		String text = sb.toString().trim();
		// Null marks a container element with no text of its own. An element with neither text nor
		// children gives an empty string.
		if (text.length() == 0 && getFirstElement(element) != null) {
			return null;
		}
		return text;
	}

	/**
	 * 空白区切りのテキストを実数の配列にする
	 */
	public static double[] parseDouble(Element element) {
		String[] tokens = splitText(element);
		double[] values = new double[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			values[i] = StringUtil.parseDouble(tokens[i]);
		}
		return values;
	}

	/**
	 * 空白区切りのテキストを整数の配列にする
	 */
	public static int[] parseInt(Element element) {
		String[] tokens = splitText(element);
		int[] values = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			values[i] = StringUtil.parseInt(tokens[i]);
		}
		return values;
	}

	private static String[] splitText(Element element) {
		String text = getTextString(element);
		if (text == null || text.length() == 0) {
			return new String[0];
		}
		// The text is already trimmed, so splitting on runs of whitespace yields no empty first
		// token. For example, "1.5  2\n3" becomes "1.5", "2", "3", and empty text gives a
		// zero-length array.
		return text.split("\\s+");
	}

	/**
	 * 要素名と属性の文字列(確認用)
	 */
	public static String getElementInfo(Element element) {
		if (element == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("<" + element.getNodeName());
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; map != null && i < map.getLength(); i++) {
			// Attribute values are printed without escaping, so the result is meant for logs, not
			// for writing XML.
			sb.append(" " + map.item(i).getNodeName() + "=\"" + map.item(i).getNodeValue() + "\"");
		}
		return sb.append(">").toString();
	}

	/**
	 * 前置文字列とタブnum個のあとに"<"+content+">"を書いて改行する
	 */
	public static void printLineFeed(PrintWriter pw, String preSpace, int num, String content) {
		pw.print(preSpace);
		for (int i = 0; i < num; i++) {
			pw.print('\t');
		}
		pw.println("<" + content + ">");
	}

	/**
	 * XMLのテキストとして出力できるように&, <, >を文字参照に置き換える（nullはnullのまま）
	 */
	public static String escapeText(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first so that the ones introduced by &lt; and &gt; are not
		// escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
