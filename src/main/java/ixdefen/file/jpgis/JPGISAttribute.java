/*
 * Captures one XML child of a feature element: its local name, text content, a type string given
 * by the caller, a Japanese display name looked up by local name, and every XML attribute of the
 * element in a map. getIdref reads the "idref" entry of that map. The second constructor prefixes
 * a path to the names for nested elements.
 */
package ixdefen.file.jpgis;

import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XMLのfeature要素に所属する属性などの情報が入っている
 */
public class JPGISAttribute {
	private String localName, japanName, textString, typeString;
	private HashMap hashMapAttr;	// idref属性の情報が入っている場合あり．

	JPGISAttribute(Element element, String typeStr, HashMap jpnHash) {
		localName = XMLUtil.getLocalName(element);
		textString = XMLUtil.getTextString(element);
		if (jpnHash != null)
			japanName = (String)jpnHash.get(localName);
		typeString = typeStr;
		NamedNodeMap attrMap = element.getAttributes();
		// The map is built only when the element has attributes, so getIdref returns null for an
		// element without any.
		if (attrMap.getLength() > 0) {
			hashMapAttr = new HashMap(attrMap.getLength());
			for (int i = 0; i < attrMap.getLength(); i++) {
				Node node = attrMap.item(i);
				// Keys are DOM node names, which keep any prefix, so getIdref finds only an
				// attribute named exactly "idref".
				hashMapAttr.put(node.getNodeName(), node.getNodeValue());
			}
		}
	}

	JPGISAttribute(String localNameB, Element element, String typeStr, HashMap jpnHash) {
		this(element, typeStr, jpnHash);
		// Example: prefix "pos/" and element "x" give localName "pos/x".
		localName = localNameB + localName;
		if (japanName != null)
			japanName = localNameB + japanName;
		// If neither name had a translation, the text before the first slash of the prefix is
		// looked up instead: "pos/" looks up "pos". A prefix with no slash, or one starting with a
		// slash, gets no fallback.
		if (jpnHash != null && localNameB != null && japanName == null) {
			int position = localNameB.indexOf("/");
			if (position >= 1)
				japanName = (String)jpnHash.get(localNameB.substring(0, position));
		}
	}

	public String getLocalName() {
		return localName;
	}

	public String getJapanName() {
		return japanName;
	}

	public String getTextString() {
		return textString;
	}

	String getTypeString() {
		return typeString;
	}

	void SetTextString(String text) {
		textString = text;
	}

	/**
	 * 
	 * idref属性の情報を返す
	 * @return idref属性の情報
	 */
	public String getIdref() {
		if (hashMapAttr == null)
			return null;
		else
			return (String) hashMapAttr.get("idref");
	}
}
