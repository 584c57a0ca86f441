/*
 * Indexes an XML Schema document so that callers can look up the declared type of a feature's
 * members by feature name and member name. The constructor walks the top-level element
 * declarations at once. For each one it finds the complexType, either inline or named at top
 * level, and turns the element declarations under it into JXSElem trees wrapped in JXSFeature
 * objects. A second pass then links each feature to the one it extends, so that lookups fall
 * through to inherited members. readXmlSchema is the static entry point: it finds the schema from
 * an instance document's schemaLocation, reads it from a file or a URL, and builds the index.
 */
package ixdefen.file.jpgis;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.xml.XMLUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

public class JXSData {
	/**
	 * Prefix put on warnings sent to the Reportable.
	 */
	static final String REPORT_PRE = "---";
	private org.w3c.dom.Document document = null;
	/**
	 * Features in document order of their top-level declarations; it stays null when the schema
	 * declares none.
	 */
	private JXSFeature[] featureArray = null;
	/**
	 * Keyed by element name and set by processFeature on both of its exit paths, so the lookup
	 * methods can use it after construction.
	 */
	private HashMap hashMapFeature = null;
	/**
	 * Holds the complexType elements that processElement is currently expanding: an entry is added
	 * before recursing and removed after. A type that reaches itself, directly or through other
	 * types, is therefore not expanded again on the same path.
	 */
	private HashSet complexTypeInProgress = new HashSet();

	public JXSData(org.w3c.dom.Document document) {
		this.document = document;
		initialize();
	}

	/**
	 * Dumps every feature tree through Chk.wrt, with members starting at indent level 1.
	 */
	void checkWrite() {
		if (featureArray == null) {
			Chk.wrt("JXSData::checkWrite null featureArray");
			return;
		}
		Chk.wrt("JXSData::checkWrite featureArray.length=" + featureArray.length);
		for (int ii = 0; ii < featureArray.length; ii++) {
			featureArray[ii].checkWrite(1);
		}
	}

	public String getTypeString(String name) {
		JXSFeature jxsFeature = (JXSFeature)hashMapFeature.get(name);
		if (jxsFeature != null)
			return jxsFeature.getTypeString();
		return null;
	}

	/**
	 * member is the feature's element name and nest is a child element name; the search covers the
	 * feature's own children first, then its base chain, and returns null if either the feature or
	 * the child is unknown.
	 */
	public String getTypeString(String member, String nest) {
		JXSFeature jxsFeature = (JXSFeature)hashMapFeature.get(member);
		if (jxsFeature != null)
			return jxsFeature.getTypeString(nest);
		return null;
	}

	/**
	 * Returns 0 for an unknown feature, the same value JXSFeature returns for an unknown member.
	 */
	public int getTypeCode(String member, String nest) {
		JXSFeature jxsFeature = (JXSFeature)hashMapFeature.get(member);
		if (jxsFeature != null)
			return jxsFeature.getTypeCode(nest);
		return 0;
	}

	public JXSFeature getJxsElem(String nameFeature) {
		return (JXSFeature)hashMapFeature.get(nameFeature);
	}

	private void initialize() {
		processFeature();
	}

	/**
	 * Only direct children of the schema root are examined, so element declarations nested inside
	 * types never become features of their own.
	 */
	private void processFeature() {
		ArrayList arrayList = new ArrayList(100);
		org.w3c.dom.Element elementTop = document.getDocumentElement();
		org.w3c.dom.NodeList nList0 = elementTop.getChildNodes();
		for (int ii = 0; ii < nList0.getLength(); ii++) {
			org.w3c.dom.Node node = nList0.item(ii);
			if (node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) continue;
			org.w3c.dom.Element element = (org.w3c.dom.Element)node;
			if (XMLUtil.getLocalName(element).compareTo("element") != 0) continue;
			String name0 = element.getAttribute("name");
			if (name0 == null || name0.length() == 0) continue;

			String type0 = null;
			String typeLocal = null;
			org.w3c.dom.Element element_ct = null;
			type0 = element.getAttribute("type");
			// No type attribute means an anonymous inline complexType; typeLocal stays null, so
			// the feature's type string is null.
			if (type0 == null || type0.length() == 0) {
				element_ct = XMLUtil.getFirstElement(element, "complexType");
			} else {
				typeLocal = XMLUtil.getLocalName(type0);
				// The local name of the type reference is matched against named top-level
				// complexType declarations.
				element_ct = searchComplexType(typeLocal);
			}
			// A declaration whose complex type cannot be found yields no feature; it is logged
			// unless it is the one listed type.
			if (element_ct == null) {
				if (type0.compareTo("jps:ref_RS_CRS") != 0) {
					Chk.wrt("JXSData::processFeature no complexType ii=" + ii
						+ " name=" + name0
						+ " type0=" + type0);
				}
				continue;
			}

			// The extension base name is captured here and resolved to a JXSFeature only after all
			// features exist.
			String nameBase = getBaseName(element_ct);
			JXSElem[] jxsElement = processComplexType(element_ct);
			arrayList.add(new JXSFeature(name0, typeLocal, jxsElement, nameBase));
		}
		int nSize = arrayList.size();
		// With no features, featureArray stays null and hashMapFeature is empty.
		if (nSize <= 0) {
			hashMapFeature = new HashMap();
			return;
		}
		Object[] a0 = arrayList.toArray();
		featureArray = new JXSFeature[nSize];
		System.arraycopy(a0, 0, featureArray, 0, a0.length);

		hashMapFeature = new HashMap(featureArray.length);
		// Keyed by type local name and used only for base resolution below. With duplicate names,
		// the later feature replaces the earlier one in both maps.
		HashMap hashMapType = new HashMap(featureArray.length);
		for (int ii = 0; ii < featureArray.length; ii++) {
			hashMapFeature.put(featureArray[ii].getName(), featureArray[ii]);
			hashMapType.put(featureArray[ii].getTypeString(), featureArray[ii]);
		}
		// resolve the base feature by element name first, then by type name
		for (int ii = 0; ii < featureArray.length; ii++) {
			String base = featureArray[ii].getBaseString();
			if (base == null) continue;
			// A match by element name wins even if another feature has that type name. If neither
			// map matches, the base stays null and lookups stop at the feature's own members.
			JXSFeature baseFeat = (JXSFeature)hashMapFeature.get(base);
			if (baseFeat != null) {
				featureArray[ii].setBase(baseFeat);
				continue;
			}

			baseFeat = (JXSFeature)hashMapType.get(base);
			if (baseFeat != null) {
				featureArray[ii].setBase(baseFeat);
			}
		}
	}

	/**
	 * getElementsByTagNameNS returns all descendants in document order, so elements inside
	 * sequences, extensions and inline anonymous types are flattened into one child list. Returns
	 * null rather than an empty array when no element survives the filters.
	 */
	private JXSElem[] processComplexType(Element element_ct0) {
		String namect0 = element_ct0.getAttribute("name");
		NodeList nUList = element_ct0.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "element");
		ArrayList jxsElement1 = new ArrayList(nUList.getLength());
		for (int ii = 0; ii < nUList.getLength(); ii++) {
			Element element = (Element)nUList.item(ii);
			String dataType1 = element.getAttribute("type");
			if (dataType1 == null || dataType1.length() == 0) continue;
			String nameLocal = XMLUtil.getLocalName(dataType1);
			// An element typed with the complexType's own name is skipped; for example,
			// complexType NodeType containing an element of type NodeType would otherwise nest
			// itself.
			if (namect0 != null && nameLocal != null
				&& namect0.length() > 0 && namect0.compareTo(nameLocal) == 0) {
				Chk.wrt("JXSData::processComplexType skip nest"
					+ " nema0=[" + namect0 + "]"
					+ " type1=[" + nameLocal + "]");
				continue;
			}
			JXSElem jxsElem = processElement(element);
			if (jxsElem == null) {
				continue;
			}
			jxsElement1.add(jxsElem);
		}
		if (jxsElement1.isEmpty()) {
			return null;
		}

		Object[] a1 = jxsElement1.toArray();
		JXSElem[] jxsChild = new JXSElem[a1.length];
		System.arraycopy(a1, 0, jxsChild, 0, a1.length);
		return jxsChild;
	}

	/**
	 * Builds one member node and returns null unless both the name and type attributes are
	 * present. The type code comes from JPGISInfo by local type name.
	 */
	private JXSElem processElement(Element element0) {
		String name1 = element0.getAttribute("name");
		if (name1 == null || name1.length() == 0) return null;
		String type1 = element0.getAttribute("type");
		if (type1 == null || type1.length() == 0) return null;
		String typeLocal = XMLUtil.getLocalName(type1);
		int typeCode = JPGISInfo.getTypeCode(typeLocal);

		// With minOccurs absent, the XML Schema default of 1 applies.
		int minOccurs = 1;
		String minString = element0.getAttribute("minOccurs");
		if (minString != null && minString.length() > 0) {
			minOccurs = StringUtil.parseInt(minString);
		}

		JXSElem[] jxsFeature = null;
		String enumResName = null;
		HashSet enumResValue = null;
		// Code 0 means the type is resolved from the schema itself. A complex type is tried first;
		// if it gives no children (not found, already in progress, or empty), an enumerated simple
		// type is tried instead.
		if (typeCode == 0) {
			Element complexType = searchComplexType(typeLocal);
			// For a cycle A -> B -> A, the second A is already in progress, so it ends up with
			// null children.
			if (complexType != null && !complexTypeInProgress.contains(complexType)) {
				complexTypeInProgress.add(complexType);
				jxsFeature = processComplexType(complexType);
				// Removing the entry after the call lets the same type be expanded again in
				// sibling branches, so each use gets its own subtree.
				complexTypeInProgress.remove(complexType);
			}
			if (jxsFeature == null) {
				Element simpleType = searchSimpleType(typeLocal);
				if (simpleType != null) {
					enumResValue = processEnumeration(simpleType);
					// The enumeration name is recorded only when values were found; a simpleType
					// without facets leaves both values null.
					if (enumResValue != null) {
						enumResName = simpleType.getAttribute("name");
					}
				}
			}
		}

		return new JXSElem(name1, typeLocal, typeCode, minOccurs,
			jxsFeature, enumResValue, enumResName);
	}

	/**
	 * Collects the value attribute of each enumeration facet under the simpleType. Returns null
	 * when there are no facets, but can return an empty set if every value is empty.
	 */
	private HashSet processEnumeration(Element element0) {
		NodeList nList = element0.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "enumeration");
		int nSize = nList.getLength();
		if (nSize == 0) return null;
		HashSet hashSet = new HashSet(nSize);
		for (int ii = 0; ii < nSize; ii++) {
			Element element1 = (Element)nList.item(ii);
			String value = element1.getAttribute("value");
			if (value == null || value.length() <= 0) continue;
			hashSet.add(value);
		}
		return hashSet;
	}

	/**
	 * Scans the root's direct children on every call; the first named complexType whose name
	 * equals name exactly is returned, and nested or anonymous types are never found.
	 */
	private Element searchComplexType(String name) {
		org.w3c.dom.Element elementTop = document.getDocumentElement();
		org.w3c.dom.NodeList nList = elementTop.getChildNodes();
		for (int ii = 0; ii < nList.getLength(); ii++) {
			org.w3c.dom.Node node = nList.item(ii);
			if (node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) continue;
			org.w3c.dom.Element element = (org.w3c.dom.Element)node;
			if (XMLUtil.getLocalName(element).compareTo("complexType") != 0) continue;
			String nameElem = element.getAttribute("name");
			if (nameElem == null || nameElem.length() == 0) continue;
			if (name.compareTo(nameElem) == 0) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Same scan as searchComplexType, but for top-level simpleType declarations.
	 */
	private Element searchSimpleType(String name) {
		org.w3c.dom.Element elementTop = document.getDocumentElement();
		org.w3c.dom.NodeList nList = elementTop.getChildNodes();
		for (int ii = 0; ii < nList.getLength(); ii++) {
			org.w3c.dom.Node node = nList.item(ii);
			if (node.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE) continue;
			org.w3c.dom.Element element = (org.w3c.dom.Element)node;
			if (XMLUtil.getLocalName(element).compareTo("simpleType") != 0) continue;
			String nameElem = element.getAttribute("name");
			if(nameElem == null || nameElem.length() == 0) continue;
			if (name.compareTo(nameElem) == 0) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Returns the local base name of the first extension in document order that has a non-empty
	 * base, searching all descendants of the complexType; returns null when there is none.
	 */
	private String getBaseName(Element element_ct) {
		NodeList nUList = element_ct.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "extension");
		for (int ii = 0; ii < nUList.getLength(); ii++) {
			Element element = (Element)nUList.item(ii);
			String base = element.getAttribute("base");
			if (base == null || base.length() <= 0) continue;
			return XMLUtil.getLocalName(base);
		}
		return null;
	}

	/**
	 * attribute holds the instance root's SAX attributes; the first attribute whose local name is
	 * schemaLocation is used, whatever its namespace.
	 */
	public static JXSData readXmlSchema(Attributes attribute, java.io.File file0, Reportable reportable) {
		String schemaLocation = null;
		for (int ii = 0; ii < attribute.getLength(); ii++) {
			if (attribute.getLocalName(ii).compareTo("schemaLocation") != 0) continue;
			schemaLocation = attribute.getValue(ii);
			break;
		}
		if (schemaLocation == null) {
			ErrorLog.println("JXSData::readSchema no schemaLocation in " + file0.getAbsolutePath());
			return null;
		}
		String pathSchema0 = null;
		URL url = null;
		File fileSchema = null;
		// Tokens are scanned until the first one with ".xsd" past position 0, so any later
		// namespace/location pairs are ignored.
		ArrayList aList = StringUtil.parseSpace(schemaLocation);
		for (int ii = 0; ii < aList.size(); ii++) {
			String name0 = (String)aList.get(ii);
			int nPos2 = name0.indexOf(".xsd");
			if(nPos2 <= 0) continue;

			// "namespace location" pair: the location is resolved against the namespace
			if (ii == 1) {
				pathSchema0 = ((String)aList.get(0)) + "/" + name0.substring(0, nPos2 + 4);
				try {
					url = new URL(((String)aList.get(0)) + "/" + name0);
				} catch (java.net.MalformedURLException ex) {
					Chk.wrt("JXSData::readSchema MalformedURLException");
					url = null;
				}
			}
			// The local candidate is the token taken relative to the instance file's directory. A
			// token at any position other than the second gets no URL fallback.
			fileSchema = new File(file0.getParent(), name0);
			break;
		}
		// A file name that starts with the root schema name is replaced by the application schema
		// file in the same directory.
		if (fileSchema != null
			&& fileSchema.getName().indexOf("MieCommonDigitalMapRoot_2_0.xsd") == 0) {
			fileSchema = new File(fileSchema.getParent(), "MieCommonDigitalMap-app_2_0.xsd");
			Chk.wrt("JXSData::readXmlSchema change"
				+ " MieCommonDigitalMapRoot_2_0.xsd"
				+ " to MieCommonDigitalMap-app_2_0.xsd");
		}

		Document documentSchema = null;
		// The local file is preferred; if it exists but cannot be parsed, null is returned without
		// trying the URL.
		if (fileSchema != null && fileSchema.exists()) {
			documentSchema = XMLUtil.readXmlFile(fileSchema, reportable);
			if (documentSchema == null) {
				reportable.report(Reportable.WARNING,
					REPORT_PRE + file0.getName() + "のスキーマ"
					+ fileSchema.getAbsolutePath() + "を読み込むことができませんでした");
				return null;
			}
			reportable.report(Reportable.REPORT, "---read " + fileSchema.getAbsolutePath());
		}
		// The URL is used only when no local file was found.
		if (documentSchema == null && url != null) {
			documentSchema = XMLUtil.readXmlFile(url, reportable);
			if (documentSchema == null) {
				Chk.wrt("JXSData::readSchema can not read " + pathSchema0);
				return null;
			}
			reportable.report(Reportable.REPORT, "---read " + pathSchema0);
		}

		if (documentSchema == null) {
			reportable.report(Reportable.WARNING,
				REPORT_PRE + file0.getName() + "のスキーマ"
				+ (fileSchema != null ? fileSchema.getAbsolutePath() : schemaLocation) + "がリードできません");
			return null;
		}

		return new JXSData(documentSchema);
	}

	public String getSchemaPrefix() {
		if (document == null) {
			Chk.wrt("JXSData::getSchemaPrefix null document");
			return null;
		}
		org.w3c.dom.Element element1 = document.getDocumentElement();
		String nameTarget = element1.getAttribute("targetNamespace");
		if (nameTarget == null) {
			ErrorLog.println("JXSData::getSchemaPrefix no targetNamespace");
			return null;
		}
		int length = nameTarget.length();
		StringBuffer sb = new StringBuffer(nameTarget.length());
		// skip the leading "http://" and turn '/' into '_'
		for (int ii = 7; ii < length; ii++) {
			char cChar = nameTarget.charAt(ii);
			if(cChar == '/') cChar = '_';
			sb.append(cChar);
		}
		return sb.toString();
	}


}
