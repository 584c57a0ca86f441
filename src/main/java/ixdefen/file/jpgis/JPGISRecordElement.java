/*
 * Represents one Record as an array of attributes plus an ID of the form "rec<n>". parseRecord
 * builds it from a Record element by delegating each attribute child to JPGISRecordAttribute.
 * setUpForSave must assign the ID before writeToXml, which otherwise returns false. Output,
 * whether to XML or to a shapefile record, uses only the first attribute.
 */
package ixdefen.file.jpgis;

import java.io.PrintWriter;
import java.util.ArrayList;

import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class JPGISRecordElement {
	/**
	 * Always non-null and non-empty after either constructor. The private one takes the array
	 * without copying it.
	 */
	private JPGISRecordAttribute [] jpgisRecordAttribute ;
	private String idSelf ;
	private final static String ID_PREFIX = "rec" ;
	
	JPGISRecordElement( String attributeName , String attributeValue , String idrefRecordType ) {
		jpgisRecordAttribute = new JPGISRecordAttribute[1] ;
		jpgisRecordAttribute[0] = new JPGISRecordAttribute(attributeName , attributeValue , idrefRecordType ) ;
	}
	/** JPGISRecordElementコンストラクタで直接設定する<br>
	 * @param record
	 */
	private JPGISRecordElement(JPGISRecordAttribute [] record ) {
		jpgisRecordAttribute = record ;
	}

	/**
	 * The one-element array is a counter shared across records. It is incremented before use, so a
	 * counter at 16 becomes 17 and gives this record "rec17".
	 */
	public void setUpForSave(int [] indexWork ) {
		indexWork[0]++ ;
		idSelf = ID_PREFIX + indexWork[0] ;
	}
	
	/** Recordの要素を解析してJPGISRecordElement型のインスタンスを作成する<br>
	 * <jps:Record id="rec17">
			<jps:Record.attributes type="AV_FieldAttribute">
				<jps:AttributeName>PUB_PNT_NUMBER</jps:AttributeName>
				<jps:Any type="unsignedInt">0</jps:Any>
			</jps:Record.attributes>
		</jps:Record>
	 * @param element
	 * @return 属性が一つも解析できなかった場合はnull
	 */
	static JPGISRecordElement parseRecord(Element element ) {
		NodeList nodeList = element.getChildNodes() ;
		// 一つの"Record"に含まれるattributesの数は不定なのでArrayListから作る
		ArrayList <JPGISRecordAttribute> arrayList = new ArrayList<JPGISRecordAttribute>( nodeList.getLength() );
		for (int childCount = 0 ; childCount < nodeList.getLength() ; childCount++) {
			Node childNode = nodeList.item(childCount) ;
			// 直下がELEMENT_NODEでない場合は次の子ノードへ
			if (childNode.getNodeType() != Node.ELEMENT_NODE) continue ;
			Element childEl = (Element)childNode ;
			String name = XMLUtil.getLocalName(childEl) ;

			// "Record"に含まれる"Record.attributes"または、"attributeMember"を解析する
			JPGISRecordAttribute jpgisRecordAttribute ;

			if( name.compareTo("Record.attributes") == 0 ) {
				jpgisRecordAttribute = JPGISRecordAttribute.parseRecordAttribute(childEl ) ;
				if( jpgisRecordAttribute != null ) {
					arrayList.add( jpgisRecordAttribute );
				}
			} else if ( name.compareTo("attributeMember") == 0 ) {
				// attributeMemberはmemberValue、recordTypeと同じ階層にあるので"Record"全体を解析する
				jpgisRecordAttribute = JPGISRecordAttribute.parseRecordAttribute(element) ;
				if( jpgisRecordAttribute != null ) {
					arrayList.add( jpgisRecordAttribute );
				}
			}
		}
		// arrayListの要素が一つも解析できなかった場合はnullを返す
		if( arrayList.isEmpty() ) {
			Chk.wrt("JPGISRecordElement::parseRecord empty arraylist, return null");
			return null ;
		}
		// The copy works because every list element is a JPGISRecordAttribute. This yields a typed
		// array for the constructor.
		Object [] objectArray = arrayList.toArray() ;
		JPGISRecordAttribute [] jpgisRecordAttribute = new JPGISRecordAttribute[objectArray.length] ;
		System.arraycopy( objectArray , 0 , jpgisRecordAttribute, 0 , objectArray.length );
		
		return new JPGISRecordElement(
				jpgisRecordAttribute
				);
	}
	
	String getIdSelf() {
		return idSelf ;
	}

	String getAttributeValue() {
		// Joins all attribute values with commas, so values "a" and "b" give "a,b". A single
		// attribute returns just its value.
		if( jpgisRecordAttribute == null || jpgisRecordAttribute.length == 0 ) return null ;
		String value = jpgisRecordAttribute[0].getAttributeValue() ;
		for( int count = 1 ; count < jpgisRecordAttribute.length ; count++ ) {
			value += "," + jpgisRecordAttribute[count].getAttributeValue() ;
		}
		return value ;
	}

	/** JPGISRecordElementをXMLファイルに出力<br>
	 * @param printWriter
	 */
	boolean writeToXml(String header , 
			String lineSeparator , int indentLevel , PrintWriter printWriter ) {
		// idSelf is null until setUpForSave has run, so writing before it returns false and writes
		// nothing.
		if( idSelf == null ) {
			ErrorLog.println("JPGISRecordElement::parseRecord null idSelf");
			return false ;
		}
		if( jpgisRecordAttribute == null ) {
			ErrorLog.println("JPGISRecordElement::parseRecord null jpgisRecordAttribute");
			return false ;
		}
		XMLUtil.printLineFeed(
				printWriter , lineSeparator , indentLevel+0 , 
				header+":Record" + " id=\"" + idSelf + "\"");
		// Only the first attribute is written, one level deeper than the Record line.
		jpgisRecordAttribute[0].writeToXml(
				header, lineSeparator, indentLevel+1, printWriter );
		XMLUtil.printLineFeed(
				printWriter , lineSeparator , indentLevel+0 , 
				"/"+header+":Record");		
		return true ;
	}

	/** JPGISRecordElementをシェープファイルのレコードに書き込む
	 */
	void writeToShape( SHPRecord shpRecord ) {
		if( jpgisRecordAttribute == null ) {
			ErrorLog.println("JPGISRecordElement::writeToShape null jpgisRecordAttribute");
			return ;
		}
		// 最初のjpgisRecordAttribute[0]のみを書き込む
		jpgisRecordAttribute[0].writeToShape(shpRecord);
	}
	
}
