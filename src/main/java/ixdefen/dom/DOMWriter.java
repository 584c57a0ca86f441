/*
 * Writes a DOM tree as text by recursive descent: print starts at any node, printNode writes
 * markup by node type, and printChildren recurses in document order. Output is flushed once, after
 * the whole tree is written. The encoding name for the XML declaration is static, so every writer
 * shares it and the last setWriterEncoding call wins.
 */
package ixdefen.dom;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOMのノードをXMLの文字列として書き出す
 */
public class DOMWriter {
	/** XML宣言に書く文字コード名 */
	private static String writerEncoding = "UTF-8";

	/** 出力先 */
	private PrintWriter out;
	/** true ならXML宣言を書かない */
	private boolean canonical;

	/**
	 * 標準出力へ書き出す
	 * @param encoding 文字コード名
	 * @param canonical true ならXML宣言を書かない
	 */
	public DOMWriter(String encoding, boolean canonical) throws UnsupportedEncodingException {
		// The declared name is set only after the stream is built, so it matches the bytes sent to
		// standard output; an unsupported name throws before either happens.
		this(new PrintWriter(new OutputStreamWriter(System.out, encoding)), canonical);
		setWriterEncoding(encoding);
	}

	/**
	 * 指定した出力先へ書き出す。XML宣言の文字コード名は setWriterEncoding で指定する
	 * @param out 出力先
	 * @param canonical true ならXML宣言を書かない
	 */
	public DOMWriter(PrintWriter out, boolean canonical) {
		this.out = out;
		this.canonical = canonical;
	}

	/**
	 * XML宣言に書く文字コード名を設定する
	 */
	public static void setWriterEncoding(String encoding) {
		writerEncoding = encoding;
	}

	/**
	 * ノードとその子孫を書き出す
	 */
	public void print(Node node) {
		printNode(node);
		out.flush();
	}

	private void printNode(Node node) {
		if (node == null) {
			return;
		}
		switch (node.getNodeType()) {
		case Node.DOCUMENT_NODE:
			if (!canonical) {
				// Only document nodes write the declaration; printing an element directly never
				// does.
				out.println("<?xml version=\"1.0\" encoding=\"" + writerEncoding + "\"?>");
			}
			printChildren(node);
			out.println();
			break;
		case Node.ELEMENT_NODE:
			out.print('<');
			out.print(node.getNodeName());
			NamedNodeMap attributes = node.getAttributes();
			// Attribute values are escaped with quotes replaced, since they are always wrapped in
			// double quotes here.
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				out.print(' ');
				out.print(attribute.getNodeName());
				out.print("=\"");
				out.print(escape(attribute.getNodeValue(), true));
				out.print('"');
			}
			// Elements with no child nodes are closed in the short form <name/>.
			if (node.hasChildNodes()) {
				out.print('>');
				printChildren(node);
				out.print("</");
				out.print(node.getNodeName());
				out.print('>');
			} else {
				out.print("/>");
			}
			break;
		case Node.TEXT_NODE:
			out.print(escape(node.getNodeValue(), false));
			break;
		case Node.CDATA_SECTION_NODE:
			// CDATA, comment and processing-instruction contents are written without escaping.
			out.print("<![CDATA[" + node.getNodeValue() + "]]>");
			break;
		case Node.COMMENT_NODE:
			out.print("<!--" + node.getNodeValue() + "-->");
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			out.print("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
			break;
		case Node.ENTITY_REFERENCE_NODE:
			out.print("&" + node.getNodeName() + ";");
			break;
		default:
			// Any other node type, such as a document fragment, writes no markup of its own, only
			// its children.
			printChildren(node);
			break;
		}
	}

	private void printChildren(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			printNode(children.item(i));
		}
	}

	/**
	 * XMLの特殊文字を文字参照にする
	 * @param inAttribute true なら属性値として引用符も置き換える
	 */
	private static String escape(String string, boolean inAttribute) {
		// A null value, which DOM gives for some nodes, becomes empty output.
		if (string == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				// In text a quote stays literal; in attributes it becomes &quot;. Example: a<b &
				// "c" as an attribute value gives a&lt;b &amp; &quot;c&quot;.
				sb.append(inAttribute ? "&quot;" : "\"");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}
}
