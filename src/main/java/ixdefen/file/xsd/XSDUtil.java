/*
 * Static helpers that walk an XML Schema DOM. They collect a complexType's element declarations,
 * including those inherited through extension bases, find elements by tag and attribute or by
 * documentation text with depth-first searches, and read type, substitutionGroup and
 * targetNamespace values with any prefix removed. Tag checks use getLocalName, which DOM fills in
 * only for nodes built namespace-aware, so documents should come from such a parser.
 */
package ixdefen.file.xsd;

import java.util.ArrayList;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XSDファイル共通対応ユーティリティクラス。
 */
public class XSDUtil
{

	/**
	 * コンプレックスタイプからエレメントをリストアップする。
	 * @param element2 "complexType"要素。
	 * @param document スキーマドキュメント。JP_RectifiedGridの要素生成、基底型の検索に使用する。
	 * @return Element[] エレメント配列。null 無し。
	 */
	public static Element[] listupElementFromComplexType(Element element2, Document document) {

		// The list is shared by all the recursive helpers below, so results come in document
		// order, with inherited elements placed where their extension sits.
		ArrayList alistElements = new ArrayList(10);

		NodeList elements1 = element2.getChildNodes();
		int length1 = elements1.getLength();

		Element element3;
		Node node;
		for( int ii=0 ; ii < length1 ; ++ii ) {
			node = elements1.item(ii);
			if( node.getNodeType() != Node.ELEMENT_NODE )
				continue;
			element3 = (Element)node;

			// Wrappers such as sequence or choice are not elements, so they are descended into.
			// Nested element declarations are collected but not descended into.
			if( element3.getLocalName().compareTo("element") == 0 ) {
				alistElements.add(element3);
			} else {
				if( element3.getLocalName().compareTo("extension") == 0 ) {
					// For an extension, the base type's elements are added before the extension's
					// own children, so inherited declarations come first.
					listupElementFromComplexType2(element3, document, alistElements);
				}
				listupElementFromComplexType1(element3, document, alistElements);
			}
		}

		// An empty result gives null, not a zero-length array.
		if( alistElements.isEmpty() )
			return null;

		Object[] objects1 = alistElements.toArray();
		Element[] elements = new Element[objects1.length];
		System.arraycopy(objects1, 0, elements, 0, objects1.length);
		return elements;
	}



	/**
	 * complexTypeからのエレメントリストアップ。再帰用
	 */
	private static void listupElementFromComplexType1(Element element2, Document document
			, ArrayList alistElements) {

		NodeList elements1 = element2.getChildNodes();
		int length1 = elements1.getLength();

		Element element3;
		Node node;
		for( int ii=0 ; ii < length1 ; ++ii ) {
			node = elements1.item(ii);
			if( node.getNodeType() != Node.ELEMENT_NODE )
				continue;
			element3 = (Element)node;

			if( element3.getLocalName().compareTo("element") == 0 ) {
				alistElements.add(element3);
			} else {
				if( element3.getLocalName().compareTo("extension") == 0 ) {
					listupElementFromComplexType2(element3, document, alistElements);
				}
				listupElementFromComplexType1(element3, document, alistElements);
			}
		}
	}



	/**
	 * complexTypeからのエレメントリストアップ extension 対応。
	 * base属性の型を辿る。
	 */
	private static void listupElementFromComplexType2(Element element3, Document document
			, ArrayList alistElements) {

		// Guard for direct calls; both callers pass only extension elements.
		if( element3.getLocalName().compareTo("extension") != 0 ) {
			Chk.wrt("XSDUtil::listupElementFromComplexType2 not extension");
			return;
		}

		String string1 = element3.getAttribute("base");
		if( string1 == null || string1.length() == 0 ) {
			Chk.wrt("XSDUtil::listupElementFromComplexType2 null base");
			return;
		}

		int ii = string1.indexOf(':');
		// Only the local part of the base is kept, so "gml:AbstractType" becomes "AbstractType".
		// Prefixes are not resolved, and the base is looked up only in the given document.
		string1 = (ii >= 0) ? string1.substring(ii+1, string1.length()) : string1;

		// IM_Object の拡張は処理対象外とする。
		if( string1.compareTo("IM_Object") == 0 ) {
			// An extension of IM_Object adds nothing from its base; the extension's own children
			// are still collected by the caller.
			return;
		}

		// JP_RectifiedGrid は要素を生成して追加する。
		if( string1.compareTo("JP_RectifiedGrid") == 0 ) {
			// The new element is only added to the list and is not attached to the document tree.
			// Its name is its only content.
			Element node3 = document.createElement("JP_RectifiedGrid");
			alistElements.add(node3);
			return;
		}

		// 基底のcomplexTypeを取得し、再帰処理。
		Element element4;
		// The base is found by name anywhere in this document, and the first match in depth-first
		// order is used.
		element4 = XSDUtil.searchElementByAttribute(document.getDocumentElement()
					, "complexType", "name", string1);
		if( element4 == null ) {
			Chk.wrt("XSDUtil::listupElementFromComplexType2 null element1 for "
						+string1);
			return;
		}
		// The base complexType's children are walked, and if it is itself an extension, the chain
		// is followed further.
		listupElementFromComplexType1(element4, document, alistElements);
	}







	/**
	 * ルートノードから再帰的に指定の属性の値を持つ要素を探す。
	 * @param nodeTop ベースとなるノード。
	 * @param tag タグ名。
	 * @param attr 属性名。
	 * @param string1 属性値。
	 * @return Element 見つけ出した要素ノード。null 無し。
	 */
	public static Element searchElementByAttribute(Element nodeTop
			, String tag, String attr, String string1) {

		Node node1 = nodeTop;
		Element element1;
		String tag1;
		String string2;
		Element element2;

		// ノードに子供がいる場合
		if( node1.hasChildNodes() ) {
			Node nodeC;
			NodeList nodeListC = node1.getChildNodes();
			for( int iii=0 ; iii < nodeListC.getLength() ; ++iii ) {
				nodeC = nodeListC.item(iii);
				if( nodeC.getNodeType() != Node.ELEMENT_NODE ) {
					continue;
				}

				// タグ名チェック、属性値チェック
				element1 = (Element)nodeC;
				tag1 = element1.getLocalName();
				// Tags are compared by local name, so tag should be given without a prefix, for
				// example "complexType".
				if( tag.compareTo(tag1) == 0 ) {
					string2 = element1.getAttribute(attr);
					// getAttribute returns an empty string, not null, for a missing attribute, so
					// the null check is only a guard.
					if( string2 != null && string2.compareTo(string1) == 0 ) {
						return element1;
					}
				}

				// 子供からそしてその子孫から探す
				element2 = XSDUtil.searchElementByAttribute(element1
									, tag, attr, string1);
				if( element2 != null ) {
					return element2;
				}

			}
		}
		return null;
	}




	/**
	 * タイプの名前を取得する。
	 * @param element type属性が "自治体Ext:VT_EvacuationPlace"のような文字列の要素。
	 * @return String "VT_EvacuationPlace"のような文字列。
	 */
	public static String getTypeNameFromElement(Element element) {
		String string1 = element.getAttribute("type");
		// DOM getAttribute gives an empty string for a missing attribute, so that case returns an
		// empty string rather than null.
		if( string1 == null )
			return null;

		int ii = string1.indexOf(':');
		// Everything after the first colon is kept; "xs:string" gives "string", and a value
		// without a colon comes back unchanged.
		string1 = (ii >= 0) ? string1.substring(ii+1, string1.length()) : string1;

		return string1;
	}




	/**
	 * substitutionGroupの名前を取得する。
	 * @param element substitutionGroup属性が "自治体Ext:V_EvacuationPlace_tp"のような文字列の要素。
	 * @return String "V_EvacuationPlace_tp"のような文字列。
	 */
	public static String getSubstitutionGroupNameFromElement(Element element) {
		String string1 = element.getAttribute("substitutionGroup");
		if( string1 == null )
			return null;

		int ii = string1.indexOf(':');
		// Same prefix stripping as getTypeNameFromElement: the text after the first colon, or the
		// whole value.
		string1 = (ii >= 0) ? string1.substring(ii+1, string1.length()) : string1;

		return string1;
	}




	/**
	 * ドキュメントの targetNamespaceの 名前空間アドレスを取得する。
	 * @param document ドキュメント
	 * @return nameSpace 名前空間アドレス。null 無し。
	 */
	public static String getTargetNameSpaceValue(Document document) {

		// Only the root element's attributes are checked, and the first targetNamespace attribute
		// wins.
		NamedNodeMap namedNodeMap = document.getDocumentElement().getAttributes();
		Node nodeAttribute1;
		String string1 = null;
		int ii;
		for( ii=0 ; ii < namedNodeMap.getLength() ; ++ii ) {
			nodeAttribute1 = namedNodeMap.item(ii);
			if( nodeAttribute1.getNodeName().compareTo("targetNamespace") == 0 ) {
				string1 = nodeAttribute1.getNodeValue();
				return string1;
			}
		}
Chk.wrt("XSDUtil::getTargetNameSpaceValue no targetNamespace");
		return null;
	}




	/**
	 * ドキュメントの targetNamespaceの 名前空間プレフィクスを取得する。
	 * @param document ドキュメント
	 * @return nameSpace 名前空間プレフィクス。自治体Extなど。null 無し。
	 */
	public static String getTargetNameSpacePrefix(Document document) {

		// Two passes: the first finds the target namespace URI, and the second finds which prefix
		// is declared for it.
		NamedNodeMap namedNodeMap = document.getDocumentElement().getAttributes();
		Node nodeAttribute1;
		String string1 = null;
		int ii;
		for( ii=0 ; ii < namedNodeMap.getLength() ; ++ii ) {
			nodeAttribute1 = namedNodeMap.item(ii);
			if( nodeAttribute1.getNodeName().compareTo("targetNamespace") == 0 ) {
				string1 = nodeAttribute1.getNodeValue();
				break;
			}
		}
		if( string1 == null ) {
Chk.wrt("XSDUtil::getTargetNameSpacePrefix null targetNamespace");
			return null;
		}


		String string2;
		String string3;
		for( ii=0 ; ii < namedNodeMap.getLength() ; ++ii ) {
			nodeAttribute1 = namedNodeMap.item(ii);

			string2 = nodeAttribute1.getNodeName();
			string3 = nodeAttribute1.getNodeValue();

			// The first prefixed declaration bound to that URI is returned, with the 6 characters
			// of "xmlns:" removed, so "xmlns:tns" gives "tns". A default xmlns declaration cannot
			// match.
			if( string2.indexOf("xmlns:") == 0
			 && string3.compareTo(string1) == 0 ) {

				string2 = string2.substring(6, string2.length());
				return string2;
			}
		}
Chk.wrt("XSDUtil::getTargetNameSpacePrefix no prefix targetNamespace="
		+string1+"]");

		return null;
	}




	/**
	 * テキストが指定文字列と一致するdocumentation要素を再帰的に探し出す。
	 */
	public static Element searchElementByDocumentation(Element nodeTop
			, String string1) {
		Node node1 = nodeTop;
		Element element1;
		Element element2;

		// ノードに子供がいる場合
		if( node1.hasChildNodes() ) {
			Node nodeC;
			NodeList nodeListC = node1.getChildNodes();
			for( int iii=0 ; iii < nodeListC.getLength() ; ++iii ) {
				nodeC = nodeListC.item(iii);
				if( nodeC.getNodeType() != Node.ELEMENT_NODE ) {
					continue;
				}

				// 要素
				element1 = (Element)nodeC;
				if( element1.getLocalName().compareTo("documentation") == 0 ) {
					// The text from XMLUtil.getTextString must equal string1 exactly, and a null
					// result is never a match.
					String documentationString = XMLUtil.getTextString(element1);
					if( documentationString != null ) {
						if( documentationString.compareTo(string1) == 0 ) {
							return element1;
						}
					}
				}

				// 子供からそしてその子孫から探す
				element2 = searchElementByDocumentation(element1
							, string1);
				if( element2 != null ) {
					return element2;
				}

			}
		}
		return null;
	}

}
