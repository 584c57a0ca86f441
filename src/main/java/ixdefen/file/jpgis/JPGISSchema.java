/*
 * Reads the XML schema named by a JPGIS file's schemaLocation attribute and loads its code
 * definitions into a JPGISCodeTable. readSchema picks the .xsd entry from the whitespace-separated
 * schemaLocation, tries a file of that name next to the JPGIS file, and falls back to a URL only
 * when the .xsd is the second entry. Once a document is loaded it stays in the document field,
 * where initEnumeration0/initEnumeration1 turn each xsd simpleType with enumerations into a code
 * list and listupCodeType registers elements typed as the JPGIS CodeType. getSchemaPrefix then
 * derives a name from the loaded schema's targetNamespace.
 */
package ixdefen.file.jpgis;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;

public class JPGISSchema {
	private static final	String	POST_CSV_NAME	= "_code_relation.csv";
	private static final String	CODE_TYPE	= "CodeType";
	
	static final String REPORT_PRE		= "---";
	/**
	 * Set by readSchema and read by the other methods; null when no schema could be loaded.
	 */
	private		Document document;
	
	public	boolean		readSchema(Attributes targetAttribute,File jpgisFile,JPGISCodeTable jpgisCodeTable,String jpgisNamespace,Reportable reporter){
		String	schemaLocation	= null;
		File	localSchemaFile	= null;
		URL		netSchemaURL	= null;
		String	xsdAbsolutePath = null;
		for(int nei=0;nei < targetAttribute.getLength();++nei){
			if(targetAttribute.getLocalName(nei).compareTo("schemaLocation") == 0){
				schemaLocation = targetAttribute.getValue(nei);
				break;
			}
		}
		if(schemaLocation == null){
			ErrorLog.println("JPGISSchema::readSchema no schemaLocation in " + jpgisFile.getAbsolutePath());
			return false;
		}
		ArrayList<String> schemaLocList = StringUtil.parseSpace(schemaLocation);
		// Only the first entry containing ".xsd" after its first character is used. When it is the
		// second entry, the first entry is taken as a base, e.g. "base a.xsd" gives the URL
		// "base/a.xsd".
		for(int nei=0;nei < schemaLocList.size();++nei){
			String	fileName	= schemaLocList.get(nei);
			int		idxOfXSD	= fileName.indexOf(".xsd");		//XMXベースのxsdノード
			if(idxOfXSD > 0){
				if(nei == 1){
					xsdAbsolutePath = schemaLocList.get(0) + "/" + fileName.substring(0,idxOfXSD + 4);
					try {
					netSchemaURL	= new URL(schemaLocList.get(0) + "/" + fileName);
					} catch(MalformedURLException ex){
						Chk.wrt("JPGISSchema::readSchema MalformedURLException");
						netSchemaURL	= null;
					}
				}
				// Only the last path segment is kept, so the local file is looked up in the JPGIS
				// file's own directory.
				if(fileName.indexOf("/") >= 0){
					String[] tokens = StringUtil.parseAnyToString(fileName,"/");
					fileName	= tokens[tokens.length - 1];
				}
				localSchemaFile	= new File(jpgisFile.getParent(),fileName);
				break;
			}
		}
		document = null;
		// A local file wins; if it exists but cannot be parsed, the method fails without trying
		// the network.
		if(localSchemaFile != null && localSchemaFile.exists()){
			document = XMLUtil.readXmlFile(localSchemaFile,reporter);
			if(document == null){
				reporter.report(Reportable.WARNING,REPORT_PRE + jpgisFile.getName() + "のスキーマ" + localSchemaFile.getAbsolutePath() + "を読み込むことができませんでした");
				return false;
			}
			reporter.report(Reportable.REPORT,REPORT_PRE + "read " + localSchemaFile.getAbsolutePath());
		}
		if(document == null){
			if(netSchemaURL != null){
				document = XMLUtil.readXmlFile(netSchemaURL, reporter);
				if(document == null){
					// A failed network read returns false in every case; only the warning is
					// skipped for tizuxml.xsd.
					if(xsdAbsolutePath.indexOf("tizuxml.xsd") < 0)
						reporter.report(Reportable.WARNING,REPORT_PRE + jpgisFile.getName() + "のスキーマ" + jpgisFile.getName() + "(" + xsdAbsolutePath + ")を読み込むことができませんでした");
					return false;
				}
				reporter.report(Reportable.REPORT,REPORT_PRE + "read " + xsdAbsolutePath);
			}
		}
		if(document == null){
			ErrorLog.println("JPGISSchema::readSchema no schema document for " + jpgisFile.getAbsolutePath());
			return false;
		}
		initEnumeration0(jpgisCodeTable);
		listupCodeType(jpgisCodeTable,jpgisNamespace);
		return true;
	}
	
	/**
	 * Scans every element in the schema and registers the name of each one whose type attribute is
	 * exactly the JPGIS prefix plus ":CodeType". Without a namespace or a prefix found for it,
	 * nothing is added.
	 */
	private void		listupCodeType(JPGISCodeTable jpgisCodeTable,String jpgisNamespace){
		if(jpgisNamespace == null || jpgisNamespace.length() == 0){
			ErrorLog.println("JPGISSchema::listupCodeType null uriJpgis");
			return;
		}
		String prefixJpgis = XMLUtil.getNameSpacePrefix(document, jpgisNamespace);
		if(prefixJpgis == null){
			Chk.wrt("JPGISSchema::listupCodeType null prefix");
			return;
		}
		String codeName = prefixJpgis + ":" + CODE_TYPE;
		NodeList elementList =  document.getElementsByTagName("*");
		for(int nei=0;nei < elementList.getLength();++nei){
			Element element = (Element)elementList.item(nei);
			String type = element.getAttribute("type");
			if(type == null || type.length() == 0)continue;
			if(type.compareTo(codeName) == 0){
				String name = element.getAttribute("name");
				if(name == null || name.length() == 0)continue;
				jpgisCodeTable.addCodeDef(name);
			}
		}
	}

	//<xsd:simpleType name="LdLandCode"><xsd:restriction base="basicTypes">
	//<xsd:enumeration value="Divided" />
	//<xsd:annotation><xsd:documentation>区画線</xsd:documentation></xsd:annotation></xsd:enumeration>
	private void initEnumeration0(JPGISCodeTable jpgisCodeTable){
		NodeList	simpleTypeList	=  document.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema","simpleType");
		for(int nei=0;nei < simpleTypeList.getLength();++nei){
			Element element = (Element)simpleTypeList.item(nei);
			initEnumeration1(element,jpgisCodeTable);
		}
	}

	/**
	 * simpleTypes with no enumeration are skipped. Documentation elements are paired with
	 * enumerations by position, so the nth documentation text goes with the nth enumeration value;
	 * if a documentation element has several text children, the last one wins. Enumerations with
	 * an empty value are dropped, and the type name is added both as a code definition and as a
	 * code list.
	 */
	private void	initEnumeration1(Element simpleTypeElem,JPGISCodeTable jpgisCodeTable){
		NodeList	enumList	=  simpleTypeElem.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema","enumeration");
		if(enumList.getLength() == 0)return;
		String typeName = simpleTypeElem.getAttribute("name");
		if(typeName == null || typeName.length() == 0){
			Chk.wrt("JPGISSchema::initEnumeration0 null name");
			return;
		}
		JPGISCodeList codeList = new JPGISCodeList(typeName);
		NodeList	docuList	=  simpleTypeElem.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema","documentation");
		for(int nei=0;nei < enumList.getLength();++nei){
			Element enum0 = (Element)enumList.item(nei);
			String codeValue = enum0.getAttribute("value");
			if(codeValue == null || codeValue.length() == 0)continue;
			String docString = null;
			if(nei < docuList.getLength()){
				Element docuElem = (Element)docuList.item(nei);
				NodeList nodeList = docuElem.getChildNodes();
				for(int nej=0;nej < nodeList.getLength();++nej){
					Node textNode = nodeList.item(nej);
					if(textNode.getNodeType() == Node.TEXT_NODE)docString = ((Text)textNode).getNodeValue();
				}
			}
			codeList.addCodeValue(codeValue, docString);
		}
		jpgisCodeTable.addCodeDef(typeName);
		jpgisCodeTable.addCodeList(codeList);
	}

	public	String	getSchemaPrefix(){
		if(document == null){
			Chk.wrt("JPGISSchema::getSchemaPrefix null document");
			return null;
		}
		Element docRoot = document.getDocumentElement();
		String targetNameSpace  = docRoot.getAttribute("targetNamespace");
		if(targetNameSpace == null){
			ErrorLog.println("JPGISSchema::getSchemaPrefix no targetNamespace");
			return null;
		}
		int nLen = targetNameSpace.length();
		StringBuffer sb = new StringBuffer(targetNameSpace.length());
		for(int nei=7;nei < nLen;++nei){		//先頭7文字(http://)を除き、'/'を'_'に置換
			char chScheme = targetNameSpace.charAt(nei);
			if(chScheme == '/')sb.append('_');
			else sb.append(chScheme);
		}
		return sb.toString();
	}
}
