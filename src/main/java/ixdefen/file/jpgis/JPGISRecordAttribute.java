/*
 * Holds one record attribute as a name, a type code, a value string and a recordType idref.
 * parseRecordAttribute fills it from the direct child elements of an XML element. The other
 * methods write it back out, either as memberValue and recordType lines or as fields of a
 * shapefile record. Type code 5 and the first shapefile field both go through the same true/false
 * rule.
 */
package ixdefen.file.jpgis;

import java.io.PrintWriter;

import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** JPGIS Recordのattributeクラス
 * 例：
 * <Record>
        <Record.attributes type=“AV_FieldAttribute”>
            <AttributeName>TopicCategory</AttributeName>
            <Any type=“string”>21</Any>
        </Record.attributes>
    </Record>
 */
public class JPGISRecordAttribute {
	private String attributeName ;       // 属性名
	/**
	 * Type code from JPGISInfo.getTypeCode. It stays 0 when built through the package constructor
	 * or when no "Any" type was read.
	 */
	private int attributeType;
	private String attributeValue ;      // 属性値
	private String idrefRecordType ;     // recordTypeのidref
	
	/**
	 * Leaves attributeType at 0, so writeToXml never applies the boolean rule to instances made
	 * here.
	 */
	JPGISRecordAttribute(String attributeName , String attributeValue , String idrefRecordType) {
		this.attributeName = attributeName ;
		this.attributeValue = attributeValue ;
		this.idrefRecordType = idrefRecordType ;
	}
	private JPGISRecordAttribute(String attributeName , int attributeType,
			String attributeValue , String idrefRecordType
	) {
		this.attributeName = attributeName ;
		this.attributeType = attributeType ;
		this.attributeValue = attributeValue ;
		this.idrefRecordType = idrefRecordType ;
	}
	/** Recordのattributeを解析してJPGISRecordAttributeを作成する
	 * @param element Record.attributes Elementまたは、attributeMemberを含むElement
	 * @return 属性名か属性値が空の場合はnull
	 */
	static JPGISRecordAttribute parseRecordAttribute( Element element) {
		String attributeName = null ;
		int attributeType = 0 ;
		String attributeValue = null ;
		String idrefRecordType = null ;
		
		NodeList nodeList = element.getChildNodes() ;
		// Only direct child elements are examined. If a name repeats, the later child overwrites
		// the earlier value.
		for (int childCount = 0; childCount < nodeList.getLength(); childCount++) {
			Node childNode = nodeList.item(childCount);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element childEl = (Element)childNode;
				String name = XMLUtil.getLocalName(childEl);
				
				// "AttributeName" and "attributeMember" both set the name, and "Any" and
				// "memberValue" both set the value. This lets one parser read both record layouts.
				if( name.compareTo("AttributeName") == 0 ) attributeName = XMLUtil.getTextString(childEl);
				else if (name.compareTo("Any") == 0 ) {
					attributeValue = XMLUtil.getTextString(childEl);
					String stringType = childEl.getAttribute("type") ;
					// The type code is taken only from the "Any" element's type attribute. A code
					// of 0 is logged and kept.
					if( stringType != null && stringType.length() > 0 ) {
						attributeType = JPGISInfo.getTypeCode(stringType);
						if( attributeType == 0 ) {
							Chk.wrt("JPGISRecordAttribute::parseRecordAttribute stringType=["+stringType+"]");
						}
					}
				}
				else if (name.compareTo("attributeMember") == 0 ) attributeName = XMLUtil.getTextString(childEl);
				else if (name.compareTo("memberValue") == 0 ) attributeValue = XMLUtil.getTextString(childEl);
				else if (name.compareTo("recordType") == 0 ) idrefRecordType = childEl.getAttribute("idref");
			}
		}
		// An attribute needs both a non-empty name and a non-empty value. A missing recordType
		// idref does not reject it, but it makes writeToXml return false later.
		if( attributeName == null || attributeValue == null || 
			attributeName.length() <= 0 || attributeValue.length() <= 0 
		) {
			Chk.wrt("JPGISRecordAttribute::parseRecordAttribute return null");
			return null ;
		}
		return new JPGISRecordAttribute(attributeName, attributeType, attributeValue, idrefRecordType);
	}
	
	String getAttributeValue() {
		return attributeValue ;
	}
	
	/** AttributeをXML形式で出力<br>
	 * @param header
	 * @param lineSeparator
	 * @param indentLevel
	 * @param printWriter
	 * @return idrefRecordTypeがない場合はfalse
	 */
 	boolean writeToXml(
 			String header , String lineSeparator , int indentLevel , PrintWriter printWriter
 	) {
		// Without an idref, nothing is written, so the caller can skip this attribute.
		if( idrefRecordType == null ) {
			Chk.wrt("JPGISRecordAttribute::writeToXml null idrefRecordType");
			return false ;
		}
		
		// 初期値はattributeValueそのまま
		String value = attributeValue ;
		
		// 型コード5はブール型として扱う
		if( attributeType == 5 ) {
			// ブールタイプの場合
			if (
				( attributeValue == null ) ||
				( attributeValue.length() == 0 ) ||
				( attributeValue.compareTo("0") == 0 ) ||
				( attributeValue.compareToIgnoreCase("false") == 0 ) ||
				( attributeValue.compareToIgnoreCase("n") == 0 ) ||
				( attributeValue.compareToIgnoreCase("f") == 0 )
			) value = "false" ;
			else value = "true" ;
		}
		
		XMLUtil.printLineFeed(
				printWriter , lineSeparator , indentLevel+0 , 
				header+":memberValue" + ">"+ XMLUtil.escapeText(value) +"</"+ header +":memberValue");
		
		XMLUtil.printLineFeed(
				printWriter , lineSeparator , indentLevel+0 , 
				header+":recordType" + " idref=\""+ idrefRecordType + "\"/");
		return true ;
	}
	
	/** JPGISRecordAttributeをシェープファイルのレコードに書き出す
	 */
	void writeToShape( SHPRecord shpRecord ) {
		// Field indexes follow the position of each piece in the split value. For example, "1 abc
		// def" sets field 0 to int 1, field 1 to "abc" and field 2 to "def".
		String [] an = StringUtil.parseAnyToString(attributeValue, " ");
		for ( int count = 0 ; count < an.length; count++) {
			// Only the first piece goes through the boolean rule, stored as int 0 or 1, and it
			// does so regardless of attributeType. Later pieces are stored as strings.
			if( count == 0) {
				// 最初はブール型の処理を行う
				if (
						( an[0] == null ) ||
						( an[0].length() == 0 ) ||
						( an[0].compareTo("0") == 0 ) ||
						( an[0].compareToIgnoreCase("false") == 0 ) ||
						( an[0].compareToIgnoreCase("n") == 0 ) ||
						( an[0].compareToIgnoreCase("f") == 0 )
					) shpRecord.setAttributeInt( count , 0 );
				else shpRecord.setAttributeInt( count , 1 );
			}else {
				shpRecord.setAttributeString( count , an[count] );
			}
		}
	}

}
