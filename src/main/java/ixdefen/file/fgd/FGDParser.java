/*
 * Builds a JPGISData from the SAX events of a geographic XML file. Each top-level element that
 * carries an id attribute is copied into a small DOM subtree as its events arrive, and so is each
 * attribute-less codeLists or exchangeMetadata element. When that element's end tag arrives,
 * endElement dispatches on its local name. Point, curve, orientable-curve and surface primitives
 * go into id-keyed maps, code lists and reference-system elements fill the shared code table and
 * spatial reference, and every other captured element becomes a JPGISFeature through
 * processFeature1, which creates the JPGISData on first use. endDocument finishes the code table,
 * reports the feature count and clears the maps, so the result is complete only after the parse
 * ends.
 */
package ixdefen.file.fgd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCodeTable;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JPGISReader;
import ixdefen.file.jpgis.JPGISSchema;
import ixdefen.file.jpgis.JPGISUtil;
import ixdefen.file.jpgis.JXSData;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SpacialRef;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * fgdを構文解析して、JPGISDataを生成する。
 * fgd：数値地図においてXMLを使っている国土地理院のファイル。
 */
public class FGDParser extends DefaultHandler {
	static private final String ATTRIBUTE_ID = "id";
	static private final String ATTRIBUTE_IDREF = "idref";
	static private final String ATTRIBUTE_UUIDREF = "uuidref";
	static private final String LOCAL_NAME_GM_POINT = "GM_Point";
	static private final String LOCAL_NAME_GM_CURVE = "GM_Curve";
	static private final String LOCAL_NAME_GM_SURFACE = "GM_Surface";
	static private final String LOCAL_NAME_GM_ORIENTABLE_CURVE = "GM_OrientableCurve";
	static private final String LOCAL_NAME_TM_INSTANT = "TM_Instant";
	static private final String LOCAL_NAME_CODELISTS = "codeLists";
	static private final String LOCAL_NAME_RS_CRS = "RS_CRS";

	// ----------------------------------------------------------------

	private String uriJpgis = "http://www.gsi.go.jp/GIS/JPGIS/2008/standardSchemas";

	// ----------------------------------------------------------------

	// id → 幾何データ
	private HashMap hashMapPoint = new HashMap();
	/**
	 * id of a GM_Curve → the ArrayList array from JPGISReader.parseCurve; processCurveToPolyline
	 * later replaces each value in place with a Polyline3d array.
	 */
	private HashMap hashMapCurve = new HashMap();
	/**
	 * id of a GM_OrientableCurve → ElemOrientableCurve holding its orientation and the id of the
	 * curve it refers to; processOrientableCurveToPolyline later replaces each value with a
	 * Polyline3d array.
	 */
	private HashMap hashMapOrientableCurve = new HashMap();
	/**
	 * id of a GM_Surface → list of rings, each ring being a list of the curve id strings that make
	 * it up.
	 */
	private HashMap hashMapSurface = new HashMap();
	private HashMap hashMapFeature = new HashMap();

	/**
	 * Creates the nodes of every captured subtree; endDocument sets it to null, so one instance
	 * handles one parse.
	 */
	private Document document;
	/**
	 * Lets the root element's attributes be handed to JXSData exactly once.
	 */
	private boolean firstElement = true;
	/**
	 * id of the element held in elementTop; it is the key under which a geometry primitive is
	 * stored.
	 */
	private String stringID;
	/**
	 * Root of the subtree being captured, or null when no capture is in progress; while it is
	 * non-null every element is appended beneath it instead of starting a new capture.
	 */
	private Element elementTop;
	/**
	 * Insertion point inside the captured subtree: it moves down on each start tag and back up to
	 * the parent on each end tag.
	 */
	private Element elementCurrent;

	private JPGISData jpgisData;
	private JXSData jxsData;
	private JPGISSchema jpgisSchema;
	/**
	 * Filled by each codeLists element through readCodeXml and finished once in endDocument.
	 */
	private JPGISCodeTable jpgisCodeTable = new JPGISCodeTable();
	/**
	 * Filled from RS_CRS elements and from the CRS children of feature geometry, and handed to the
	 * JPGISData when it is created.
	 */
	private SpacialRef spacialRef = new SpacialRef();

	private File file;
	/**
	 * Names, tried in order by local name and then by Japanese name, of a feature attribute whose
	 * numeric text supplies an elevation when a coordinate has none.
	 */
	private String[] elevationTagName;
	private boolean reportExchangeMetadata;
	private boolean readDemNoData;
	/**
	 * Tag-name table built from the schema prefix in initializeData; it stays null if no prefix is
	 * known.
	 */
	private HashMap hashMapTagName;

	/**
	 * Annotation text and its feature's local name, stored when the name child is read and used by
	 * a later Annot.st child; they are cleared only after an annotation is built.
	 */
	private String _annotationString;
	private String _annotationLocalName;

	private Reportable reportable;

	// ----------------------------------------------------------------

	/**
	 * コンストラクタ<div>
	 * @param file
	 * @param elevationTagName
	 * @param reportExchangeMetadata
	 * @param readDemNoData
	 * @param reportable
	 */
	public FGDParser(File file, String[] elevationTagName, boolean reportExchangeMetadata, boolean readDemNoData,
			Reportable reportable) {
		super();
		this.file = file;
		this.elevationTagName = elevationTagName;
		this.reportExchangeMetadata = reportExchangeMetadata;
		this.readDemNoData = readDemNoData;
		this.reportable = reportable;

		// If the builder cannot be configured, document stays null, every createElement in
		// startElement then throws and is caught there, and nothing is captured.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			document = dbf.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException pce) {
			ErrorLog.println("FGDParser::FGDParser ParserConfigurationException");
		}
	}

	// ----------------------------------------------------------------

	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * 名前空間の宣言の開始<div>
	 * @param prefix
	 * @param uri
	 */
	@Override
	public void startPrefixMapping(String prefix, String uri) {
		// Empty or null URIs leave uriJpgis unchanged.
		if (uri == null || uri.length() <= 0) {
			return;
		}
		// Only these two namespace URIs switch uriJpgis; any other declared URI keeps its current
		// value.
		if (uri.compareTo("http://www.gsi.go.jp/GIS/jpgis/standardSchemas") == 0) {
			uriJpgis = "http://www.gsi.go.jp/GIS/jpgis/standardSchemas";

		}
		if (uri.compareTo("http://www.gsi.go.jp/GIS/JPGIS/2008/standardSchemas") == 0) {
			uriJpgis = "http://www.gsi.go.jp/GIS/JPGIS/2008/standardSchemas";

		}
	}

	/**
	 * XMLタグを読み込む。<div>
	 * @param namespaceUri 名前空間のuri
	 * @param localName プレフィックスを除いたXMLタグの名前
	 * @param qName プレフィックスを含めたXMLタグの名前
	 * @param attributes XMLタグの属性
	 */
	@Override
	public void startElement(String namespaceUri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Schema data is read from the root element's attributes together with the file, before
		// anything is captured.
		if (firstElement) {
			firstElement = false;
			jxsData = JXSData.readXmlSchema(attributes, file, reportable);
		}

		try {
			// Inside a capture, the new element is created with the bare local name, so later
			// getTagName and getElementsByTagName lookups can use names without prefixes.
			if (elementTop != null) {
				Element e = document.createElement(localName);
				int len = attributes.getLength();
				for (int j = 0; j < len; j++) {
					e.setAttribute(attributes.getLocalName(j), attributes.getValue(j));
				}
				elementCurrent.appendChild(e);
				elementCurrent = e;
				return;
			}

			// ---------------------------------------------------------------
			// ここには属性がない。後の方に出てきて、codeListsの処理で利用する。
			int len = attributes.getLength();
			// codeLists and exchangeMetadata carry no attributes, so they are recognised by name
			// here; any other attribute-less element outside a capture is ignored together with
			// its text.
			if (len == 0) {
				if (localName.compareTo(LOCAL_NAME_CODELISTS) == 0) {
					elementTop = document.createElement(localName);
					elementCurrent = elementTop;
				} else  if (localName.compareTo("exchangeMetadata") == 0) {
					elementTop = document.createElement(localName);
					elementCurrent = elementTop;
				}
				return;
			}
			// ---------------------------------------------------------------

			// idの値を得る。
			String s = null;
			for (int j = 0; j < len; j++) {
				if (attributes.getLocalName(j).compareTo(ATTRIBUTE_ID) == 0) {
					s = attributes.getValue(j);
					break;
				}
			}
			// An element with attributes but no id is not captured, and neither is its text; its
			// children are still examined one by one as they arrive.
			if (s == null) {
				return;
			}

			stringID = s;
			elementTop = document.createElement(localName);
			for (int j = 0; j < len; j++) {
				elementTop.setAttribute(attributes.getLocalName(j), attributes.getValue(j));
			}
			elementCurrent = elementTop;

		} catch (DOMException de) {
			ErrorLog.println("FGDParser::startElement DOMException");
		} catch (Exception e) {
			ErrorLog.println("FGDParser::startElement Exception");
		}
	}

	/**
	 * XMLタグの終わりを読み込む。<div>
	 * @param namespaceUri
	 * @param localName
	 * @param qName
	 */
	@Override
	public void endElement(String namespaceUri, String localName, String qName)
			throws SAXException {
		try {
			if (elementTop != null) {
				// Equality means the end tag belongs to the captured root, so the whole subtree is
				// complete and can be dispatched; otherwise only a nested element closed.
				if (elementTop == elementCurrent) {	// 親タグから終わりのタグ（</～～～～＞）に至った時に実行。
					// 読み込んだXMLタグの名前とこのメソッドの引数の名前が合致しない。
					if (elementTop.getTagName().compareTo(localName) != 0) {
						Chk.wrt("FGDParser::endElement diff localName=["+localName+"]-["+elementTop.getLocalName());
					}

					// Stored primitives are looked up by id later, so a point whose parse fails is
					// only logged and is never stored.
					if (localName.compareTo(LOCAL_NAME_GM_POINT) == 0) {
							Point3d point3d = JPGISReader.parsePoint(elementTop, false);
							if (point3d != null) {
								// id → ３次元点
								hashMapPoint.put(stringID, point3d);
							} else {
								Chk.wrt("FGDParser::endElement GM_Point id=["+stringID+"] null point3d");
							}
					} else if (localName.compareTo(LOCAL_NAME_GM_CURVE) == 0) {
							ArrayList[] arrayList = JPGISReader.parseCurve(elementTop, false, null);
							if (arrayList != null) {
								// id → ArrayListの配列
								hashMapCurve.put(stringID, arrayList);
							} else {
								Chk.wrt("FGDParser::endElement GM_Curve id=["+stringID+"] null arrayList");
							}
					} else if (localName.compareTo(LOCAL_NAME_GM_ORIENTABLE_CURVE) == 0) {
							// Only the orientation and the referenced curve id are kept; the
							// actual polylines are resolved later from hashMapCurve.
							recordOrientableCurve(stringID, elementTop);
					} else if (localName.compareTo(LOCAL_NAME_GM_SURFACE) == 0) {
							recordSurface0(stringID, elementTop);
					} else if (localName.compareTo(LOCAL_NAME_TM_INSTANT) == 0) {
						Chk.wrt("FGDParser::eneElement ? localName=["+localName+"]");

					} else if (localName.compareTo(LOCAL_NAME_CODELISTS) == 0) {
							processCodeLists(elementTop);
						Chk.wrt("FGDParser::eneElement ? localName=["+localName+"]");

					} else if (localName.compareTo(LOCAL_NAME_RS_CRS) == 0) {
							// 空間参照系
							processRS_CRS(elementTop);
					} else  if (localName.compareTo("exchangeMetadata") == 0) {
						if (reportExchangeMetadata) {
							JPGISUtil.reportExchangeMetadata(elementTop, true, reportable);
						}
					} else {
						// Any captured element whose name matches none of the cases above,
						// including feature elements whose geometry is nested inside them, is
						// treated as a feature.
						processFeature1(elementTop);	// 地物として処理する。
					}

					// Resetting ends the capture, so the next start tag that has an id attribute
					// or the name codeLists or exchangeMetadata begins a new one.
					elementTop = null;
					elementCurrent = null;
					stringID = null;
				} else {
					// Climbs back to the parent, so the next sibling element is appended at the
					// right level.
					elementCurrent = (Element) elementCurrent.getParentNode();
				}
			}
		} catch (Exception e) {
			ErrorLog.println("FGDParser::endElement Exception");
			e.printStackTrace();
			// After any failure the capture is dropped, so a bad subtree cannot swallow the
			// elements that follow it.
			elementTop = null;
			elementCurrent = null;
			stringID = null;
		}
	}

	/**
	 * XMLのノードの値を表す文字列を読み込む。<div>
	 * @param chars
	 * @param start
	 * @param length
	 */
	@Override
	public void characters(char[] chars, int start, int length) throws SAXException {
		if (elementCurrent == null) {
			return;
		}

		// Chunks that are only whitespace are skipped, but a chunk holding any other character is
		// appended whole, leading and trailing spaces included.
		boolean onlyWhiteSpace = true;
		int j = start;
		for (int i = 0; i < length; i++, j++) {
			if (!Character.isWhitespace(chars[j])) {
				onlyWhiteSpace = false;
				break;
			}
		}
		if (onlyWhiteSpace) {
			return;
		}

		// SAX may deliver one text value in several calls; each call becomes its own Text node
		// under the current element.
		String c = new String(chars, start, length);
		Text text = document.createTextNode(c);
		elementCurrent.appendChild(text);
	}

	@Override
	public void endDocument() throws SAXException {
		// The schema prefix from jpgisSchema is preferred, and jxsData is the fallback; the code
		// table is finished only when one of them gives a prefix.
		String schemaPrefix = null;
		if (jpgisSchema != null) {
			schemaPrefix = jpgisSchema.getSchemaPrefix();
		}
		if (schemaPrefix == null && jxsData != null) {
			schemaPrefix = jxsData.getSchemaPrefix();
		}
		if (schemaPrefix != null) {
			jpgisCodeTable.processCodeStructure(schemaPrefix, reportable);
		}

		if (jpgisData != null) {
			// Logs the count only if at least one feature was processed, since jpgisData is
			// created lazily.
			reportable.report(Reportable.REPORT,"地物の数 = "+jpgisData.getFeatureSize());
		}
		// データを破棄する。

		hashMapPoint.clear();
		hashMapCurve.clear();
		hashMapOrientableCurve.clear();
		hashMapSurface.clear();
		hashMapFeature.clear();

		document = null;
	}

	// -----------------------------------------------------------------

	private void recordOrientableCurve(String stringID, Element element) {
		// Orientation defaults to plus when no orientation child is present; "-" selects reversal,
		// "+" keeps it, and any other text is only logged.
		boolean plus = true;
		String stringCurve = null;
		NodeList nodeList = element.getChildNodes();
		for (int j = 0; j < nodeList.getLength(); j++) {
			Node node = nodeList.item(j);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elementChild = (Element) node;
				String echildName = elementChild.getTagName();

				if (echildName.compareTo("GM_OrientablePrimitive.orientation") == 0
						|| echildName.compareTo("orientation") == 0) {
					NodeList nodeListChild = elementChild.getChildNodes();
					for (int k = 0; k < nodeListChild .getLength(); k++) {
						Node node1 = nodeListChild.item(k);
						// Each text node is compared on its own, so the value must arrive as the
						// whole sign in one node.
						if (node1.getNodeType() == Node.TEXT_NODE) {
							String value = node1.getNodeValue();
							if (value.compareTo("-") == 0) {
								plus = false;
							} else if (value.compareTo("+") == 0) {
								plus = true;
							} else {
								Chk.wrt("FGDParser::recordOrientableCurve value=["+value+"]");
							}
						}
					}
				} else if (echildName.compareTo("GM_OrientablePrimitive.primitive") == 0
						|| echildName.compareTo("primitive") == 0) {
					// DOM getAttribute returns an empty string for a missing attribute, which is
					// why length is checked as well as null.
					String s = elementChild.getAttribute(ATTRIBUTE_IDREF);
					if (s == null || s.length() <= 0) {
						Chk.wrt("FGDParser::recordOrienableCurver empty stringID");
					} else {
						stringCurve = s;
					}
				}
			}
		}
		// An orientable curve is recorded only if a primitive reference was found.
		if (stringCurve != null) {
			hashMapOrientableCurve.put(stringID, new ElemOrientableCurve(plus, stringCurve));
		} else {
			Chk.wrt("FGDParser::recordOrientableCurve null stringID");
		}
	}

	/**
	 * Collects, for every GM_Polygon under the surface, each GM_Ring's list of referenced curve
	 * ids, so one surface may hold several rings from several polygons.
	 */
	private void recordSurface0(String stringID, Element element) {
		// CurveとOrientableCurveの参照の一覧を得る。
		NodeList nodeList0 = element.getElementsByTagName("GM_Polygon");
		int size0 = nodeList0.getLength();
		if (size0 == 0) {
			Chk.wrt("FGDParser::recordSurface no GM_Polygon");
			return;
		}
		ArrayList arrayList0 = new ArrayList(size0);
		for (int i = 0; i < size0; i++) {
			Element element0 = (Element) nodeList0.item(i);
			NodeList nodeList1 = element0.getElementsByTagName("GM_Ring");
			int size1 = nodeList1.getLength();
			for (int j = 0; j < size1; j++) {
				Element element1 = (Element) nodeList1.item(j);
				ArrayList arrayList1 = recordSurface1(element1);
				// Rings without any usable reference are dropped instead of being stored as empty
				// lists.
				if (arrayList1 != null) {
					arrayList0.add(arrayList1);
				}

			}
		}
		if (arrayList0.size() > 0) {
			hashMapSurface.put(stringID, arrayList0);
		} else {
			Chk.wrt("FGDParser::recordSurface1 empty arrayList0");
		}
	}

	/**
	 * Returns the idrefs of the ring's generator elements in document order; the full tag name is
	 * tried first and the short name "generator" only if the full name finds nothing.
	 */
	private ArrayList recordSurface1(Element element) {
		NodeList nodeList = element.getElementsByTagName("GM_CompositeCurve.generator");
		if (nodeList.getLength() == 0) {
			nodeList = element.getElementsByTagName("generator");
		}
		int size = nodeList.getLength();
		if (size == 0) {
			Chk.wrt("FGDParser::recordSurface1 no GM_CompositeCurve.generator");
			return null;
		}

		ArrayList arrayList = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			Element element0 = (Element) nodeList.item(i);
			String s = element0.getAttribute(ATTRIBUTE_IDREF);
			if (s == null || s.length() == 0) {
				Chk.wrt("FGDParser::recordSurface1 empty stringID");
			} else {
				arrayList.add(s);
			}
		}
		if (arrayList.size() > 0) {
			return arrayList;
		}
		Chk.wrt("FGDParser::recordSurface1 empty arrayList");
		return null;
	}

	// -----------------------------------------------------------------

	// ID→曲線 の hashMapCurveにおけるArrayListを線分にする。
	private void processCurveToPolyline() {
		// Entries are read as ArrayList arrays and written back as Polyline3d arrays, so this must
		// run exactly once and before processOrientableCurveToPolyline, which casts the values to
		// Polyline3d arrays.
		if (hashMapCurve.isEmpty()) {
			Chk.wrt("FGDParser::processCurveToPolyline empty hashMapCurve");
			return;
		}
		// Iterating a snapshot array while calling setValue writes through to the HashMap without
		// changing its structure.
		Object[] objects = hashMapCurve.entrySet().toArray();
		for (int i = 0; i < objects.length; i++) {
			Map.Entry entry = (Map.Entry) objects[i];
			ArrayList[] arrayLists = (ArrayList[]) entry.getValue();

			Polyline3d[] polyline3ds = new Polyline3d[arrayLists.length];
			for (int j = 0; j < arrayLists.length; j++) {
				int size = arrayLists[j].size();
				// Pieces with fewer than two items are left as null slots in the result array.
				if (size >= 2) {
					Object[] objects0 = arrayLists[j].toArray();
					polyline3ds[j] = new Polyline3d(size);

					for (int k = 0; k < size; k++) {
						// A piece can hold direct points or the id strings of stored GM_Points;
						// for example [a, "p1", "p2"] with "p2" missing from hashMapPoint still
						// yields a two-point polyline from a and p1.
						if (objects0[k] instanceof Point3d) {
							Point3d point3d = (Point3d) objects0[k];
							polyline3ds[j].append(point3d.x, point3d.y, point3d.z);

						} else if (objects0[k] instanceof String) {
							// 点のidを参照している。
							String s = (String) objects0[k];
							Point3d point3d = (Point3d) hashMapPoint.get(s);
							if (point3d != null) {
								polyline3ds[j].append(point3d.x, point3d.y, point3d.z);
							} else {
								Chk.wrt("FGDParser::processCurveToPolyline no point string=["+s+"]");
							}
						} else {
							Chk.wrt("FGDParser::processCurveToPolyline known "+objects0[k]);
						}
					}
					// Dropped references can shrink a piece below two points, and such a polyline
					// is discarded as well.
					if (polyline3ds[j].size() < 2) {
						Chk.wrt("FGDParser::processCurveToPolyline polyline3d.size="
								+polyline3ds[j].size());
						polyline3ds[j] = null;
					}
				} else {
					Chk.wrt("FGDParser::processCurveToPolyline size="+size);
				}
			}
			entry.setValue(polyline3ds);
		}
	}

	private void processOrientableCurveToPolyline() {
		if (hashMapOrientableCurve.isEmpty()) {
			Chk.wrt("FGDParser::processOrientableCurveToPolyline empty hashMapOrientableCurve");
			return;
		}
		Object[] objects = hashMapOrientableCurve.entrySet().toArray();
		for (int i = 0; i < objects.length; i++) {
			Map.Entry entry = (Map.Entry) objects[i];
			ElemOrientableCurve elemOrientableCurve  = (ElemOrientableCurve) entry.getValue();
			// Looks up the curve whose values processCurveToPolyline has already converted; each
			// piece is cloned so that reversing it leaves the shared curve untouched.
			Polyline3d[] polyline3d0 = (Polyline3d[]) hashMapCurve.get(elemOrientableCurve.stringCurve);
			if (polyline3d0 != null) {
				Polyline3d[] polyline3ds = new Polyline3d[polyline3d0.length];
				for (int j = 0; j < polyline3d0.length; j++) {
					polyline3ds[j] = (Polyline3d) polyline3d0[j].clone();
					if (!elemOrientableCurve.plus) {	// 反転する。
						polyline3ds[j].reverse();
					}
				}
				entry.setValue(polyline3ds);
			} else {
				Chk.wrt("FGDParser::processOrientableCurveToPolyline null polyline3d0");
				// An unresolved reference becomes a null value, which processFeature2 treats the
				// same as an id that is not in the map.
				entry.setValue(null);
			}
		}
	}

	// -----------------------------------------------------------------

	private void initializeData() {
		String s = null;
		if (jpgisSchema != null) {
			s = jpgisSchema.getSchemaPrefix();
		}
		if (s == null && jxsData != null) {
			s = jxsData.getSchemaPrefix();
		}
		if (s != null) {
			// The tag table depends on the schema prefix, so it is built only when the first
			// feature needs it.
			hashMapTagName = JPGISUtil.getTagNameTable(s, reportable);
		} else {
			Chk.wrt("FGDParser::initializeData null prefix");
		}

		hashMapFeature.values().toArray();

		// The data object is created with whatever code table and spatial reference have been read
		// so far; later codeLists and RS_CRS elements keep adding to the same objects.
		jpgisData = new JPGISData(file.getAbsolutePath(), file.getName(), jxsData, jpgisCodeTable,
				hashMapTagName, spacialRef);
	}

	/**
	 * タグが地物の場合に地物を生成する。<div>
	 * @param element
	 */
	private void processFeature1(Element element) {
		// 地物名：ローカル名
		// ローカル名の序文を排除した名称（日本語名）：
		if (jpgisData == null) {
			// Lazy creation ties jpgisData to the first feature, so a file without features leaves
			// getJpgisData returning null.
			initializeData();
		}
		String localName = XMLUtil.getLocalName(element);
		String japanName = JPGISUtil.getJapaneseName(element, hashMapTagName);
		// When no Japanese name is found, the schema's type string is used instead, but only if it
		// contains characters other than printable ASCII.
		if (japanName.compareTo(localName) == 0 && jxsData != null) {
			String s = jxsData.getTypeString(localName);
			if (s != null && !StringUtil.isPrintableAscii(s, true)) {
				japanName = s;
			}
		}

		String id = element.getAttribute(ATTRIBUTE_ID);
		String uuid = element.getAttribute("uuid");
		JPGISFeature jpgisFeature = new JPGISFeature(localName, japanName, id, uuid, jpgisData);

		jpgisFeature.setJpgisAttribute0(element, jxsData, hashMapTagName, true);
		jpgisFeature.setElementInfo(element, jxsData, hashMapTagName,
				jpgisSchema, true);

		// 座標に標高が無い場合に利用する、属性の標高値。
		boolean hasElevationAttribute = false;
		// -999.0 stands for "no elevation": a coordinate whose z is at or below it is replaced
		// only when an attribute supplied a greater value.
		double elevation = -999.0;
		if (elevationTagName != null) {
			for (int i = 0; i < elevationTagName.length; i++) {
				// The first name that resolves to numeric attribute text wins; blank names,
				// missing attributes and non-numeric text move on to the next name.
				if (elevationTagName[i] == null || elevationTagName[i].length() == 0) {
					continue;
				}
				JPGISAttribute jpgisAttribute = jpgisFeature.getAttributeByLocalName(
						elevationTagName[i]);
				if (jpgisAttribute == null) {
					jpgisAttribute = jpgisFeature.getAttributeByJapanName(elevationTagName[i]);
				}
				if (jpgisAttribute == null) {
					continue;
				}
				String s = jpgisAttribute.getTextString();
				if (s == null || s.length() <= 0) {
					continue;
				}
				if (StringUtil.isNumber(s)) {
					elevation = StringUtil.parseDouble(s);
					hasElevationAttribute = true;
					break;
				}
			}
		}

		if (element.getAttribute("id").compareTo("LasMesArea000001") == 0) {
			Chk.wrt("FGDParser::processFrature1 find LasMesArea000001");
		}

		NodeList nodeList = element.getChildNodes();
		int len = nodeList.getLength();

		// 注記情報の位置情報は、地物の中には含まれていないで、JPGISFeatereに格納する。
		boolean hasAnnotationText = false;

		for (int j = 0; j < len; j++) {
			Node node = nodeList.item(j);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			String localNameTag = XMLUtil.getLocalName(child);
			// The schema's type code for this child decides how it is parsed, and 0 means the
			// schema gave no code or no schema was read.
			int typeTag = 0;// void
			if (jxsData != null) {
				typeTag = jxsData.getTypeCode(localName, localNameTag);
			}

			// The name checks below run one after another, so a later match overrides an earlier
			// one; for example "Foo.area" matches none of the exact names and is then set to the
			// surface code by the ".area" test.
			if (typeTag == 0) {
				if (localNameTag.compareTo("地点") == 0) {
					typeTag = 31;
				}
				if (localNameTag.compareTo("場所") == 0) {
					typeTag = 32;
				}
				if (localNameTag.compareTo("範囲") == 0) {
					typeTag = 33;
				}
				if (localNameTag.compareTo("pos") == 0) {	// 数値地図コンテンツ仕様
					typeTag = 31;
				}
				if (localNameTag.compareTo("loc") == 0) {
					typeTag = 32;
				}
				if (localNameTag.compareTo("locs") == 0) {
					typeTag = 32;
				}
				if (localNameTag.compareTo("area") == 0) {
					typeTag = 33;
				}
				if (localNameTag.compareTo("coverage") == 0) {
					typeTag = 51;
				}

				// 「タグ名.area」の場合

				if (localNameTag.indexOf(".area") > 0) {
					typeTag = 33;
				}
				if (localNameTag.compareTo("MapSml.dispPos") == 0) {
					typeTag = 31;
				}

				if (localNameTag.compareTo("Annot.st") == 0) {
					typeTag = 71;
				}
			}

			switch (typeTag) {
			case 0:
			{
				// 位置情報を持たないタグ
				if (localNameTag.compareTo("Map2500FtAnnot.name") == 0) {
					// 注記の文字列
					_annotationString = XMLUtil.getTextString(child);
					_annotationLocalName = localName;
					hasAnnotationText = true;
				}
				break;
			}

			// These type codes are accepted without producing geometry, so they do not reach the
			// default log message.
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 41:
				break;

			case 31:
			{
				// For example, a parsed z of -999.0 with an attribute elevation of 12.5 gives a
				// stored z of 12.5; with no attribute elevation the -999.0 stays.
				Point3d point3d = JPGISReader.parsePoint(child, false);
				if (point3d != null) {
					if (point3d.z <= -999.0 && elevation > -999.0) {
						point3d.z = elevation;
					}
					jpgisFeature.addGeom(new JPGISPoint(point3d.x, point3d.y, point3d.z,
							hasElevationAttribute, false, jpgisFeature));
				} else {
					Chk.wrt("FGDParser::processFeature1 null point3d");
				}
				// The coordinate reference system is read from each geometry child that was
				// handled, so the spatial reference follows the data itself as well as RS_CRS.
				parseCRS(child);
				break;
			}

			case 32:
			{
				ArrayList[] arrayList = JPGISReader.parseCurve(child, false, null);
				if (arrayList != null) {
					Polyline3d[] polyline3ds = new Polyline3d[arrayList.length];
					for (int k = 0; k < arrayList.length; k++) {
						int size = arrayList[k].size();
						// A short piece leaves a null slot in the array passed to JPGISCurve
						// instead of shortening the array.
						if (size < 2) {
							Chk.wrt("FGDParser::processFeature1 curve size1"+size);
							continue;
						}
						polyline3ds[k] = new Polyline3d(size);
						Object[] points = arrayList[k].toArray();
						for (int z = 0; z < size; z++) {
							if (points[z] == null) {
								Chk.wrt("FGDParser::processFeature1 curve null object["+z+"]");

							} else if (points[z] instanceof Point3d) {
								Point3d point3d = (Point3d) points[z];
								if (point3d.z <= -999.0 && elevation > -999.0) {
									polyline3ds[k].add(point3d.x, point3d.y, elevation);
								} else {
									polyline3ds[k].add(point3d.x, point3d.y, point3d.z);
								}
							} else {
								Chk.wrt("FGDParser::processFeature1 unknown object["+z+"]");
							}
						}
					}
					jpgisFeature.addGeom(new JPGISCurve(true, polyline3ds, hasElevationAttribute,
							false, jpgisFeature));
				} else {
					Chk.wrt("FGDParser::processFeature1 curve null arrayList");
					// On a failed parse the CRS check is skipped as well.
					break;
				}
				parseCRS(child);
				break;
			}

			case 34:
			case 33:
			{
				ArrayList arrayList = JPGISReader.parseSurface(child, false, null);
				if (arrayList != null) {
					int size = arrayList.size();
					for (int j1 = 0; j1 < size; j1++) {
						// Each ring of the surface becomes its own JPGISCurve holding a single
						// cloned polyline, built with the first flag false, unlike the curve case,
						// which passes true.
						Polyline3d polyline3d = (Polyline3d) arrayList.get(j1);
						if (polyline3d != null) {
							Polyline3d[] polyline3ds = new Polyline3d[1];
							polyline3ds[0] = (Polyline3d) polyline3d.clone();
							jpgisFeature.addGeom(new JPGISCurve(false, polyline3ds,
									hasElevationAttribute, false, jpgisFeature));
						} else {
							Chk.wrt("FGDParser::processFeature1 surface null Polyline3d jj="+j1);
						}
					}
				} else {
					Chk.wrt("FGDParser::processFeature1 surface null arrayList");
					break;
				}
				parseCRS(child);
				break;
			}

			case 51:
			{
				// The readDemNoData flag from the constructor is passed through to the grid
				// reader, and a null result adds no geometry.
				JPGISDem jpgisDem = JPGISReader.parseDiscreteGridPointCoverage(child,
						false, readDemNoData, reportable);
				if (jpgisDem != null) {
					jpgisDem.setJpgisFeature(jpgisFeature);
					jpgisFeature.addGeom(jpgisDem);
				}
				parseCRS(child);
				break;
			}

			case 71:
			{
				if (_annotationString != null && _annotationString.length() > 0) {
					// The position comes from the feature's first Annot.stl element and the angle
					// from the first BsPDisp.agl found, not from the Annot.st child itself.
					Point3d point3d = JPGISReader.parsePoint(XMLUtil.getFirstElement(
							element, "Annot.stl"), false);
					if (point3d != null) {
						if (point3d.z <= -999.0 && elevation > -999.0) {
							point3d.z = elevation;
						}

						// 回転角度
						double kakudo = 0;
						Element kakudoElement = XMLUtil.searchFirstElement(element, null,
								"BsPDisp.agl");
						if (kakudoElement != null) {
							String sKakudo = XMLUtil.getTextString(kakudoElement);
							if (sKakudo != null) {
								// The angle stays 0 when no angle element or text is present.
								kakudo = StringUtil.parseDouble(sKakudo);
							}
						}

						JPGISAnnotation jpgisAnnotation = new JPGISAnnotation(
								point3d.x, point3d.y, point3d.z, kakudo,
								_annotationString, _annotationLocalName,
								id, hasElevationAttribute, false, jpgisFeature);
						jpgisFeature.addGeom(jpgisAnnotation);

						// Clearing the text means a second Annot.st child in the same feature
						// finds no text and is only logged.
						_annotationString = null;
						_annotationLocalName = null;
					} else {
						Chk.wrt("FGDParser::processFeature1 null point3d");
					}
				} else {
					Chk.wrt("FGDParser::processFeature1 JPGISInfo.TYPE_ANNOTATION empty"
							+" _annotationString=["+_annotationString+"]");
				}
				break;
			}
			default:
				Chk.wrt("FGDParser::processFeature1 not geom typeCode="+typeTag
						+" id=["+element.getAttribute("id")+"]");

			}
		}

		// Only features that end with at least one alive geometry are added; a feature holding
		// only annotation text is dropped without the log message.
		if (jpgisFeature.hasAliveGeom()) {
			jpgisData.addFeature(jpgisFeature);	// 地物作成
		} else if (!hasAnnotationText) {
			String s = element.getAttribute(ATTRIBUTE_ID);
			if (s == null || s.compareTo("trs01") != 0) {
				Chk.wrt("FGDParser::processFeature1 no geom id=["
						+element.getAttribute(ATTRIBUTE_ID)+"]");
			}
		}
	}

	// 曲線の参照の一覧から、連結した曲線を地物に追加する。
	private void processFeature2(ArrayList arrayList, JPGISFeature jpgisFeature) {
		// Joins the curves of each ring into one polyline, using converted polylines from
		// hashMapCurve and then hashMapOrientableCurve, so both conversion passes must already
		// have run.
		Polyline3d[] polyline3ds;
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			ArrayList arrayList1 = (ArrayList) arrayList.get(i);
			Polyline3d polyline3d0 = null;
			int size1 = arrayList1.size();
			for (int j = 0; j < size1; j++) {
				String s = (String) arrayList1.get(j);
				polyline3ds = (Polyline3d[]) hashMapCurve.get(s);
				if (polyline3ds == null) {
					polyline3ds = (Polyline3d[]) hashMapOrientableCurve.get(s);
				}
				if (polyline3ds != null) {
					if (polyline3d0 == null) {
						// The first polyline is cloned, so appending later pieces never changes
						// the polylines stored in the maps.
						polyline3d0 = (Polyline3d) polyline3ds[0].clone();
						for (int z = 1; z < polyline3ds.length; z++) {
							polyline3d0.append(polyline3ds[z]);
						}
					} else {
						for (int z = 0; z < polyline3ds.length; z++) {
							polyline3d0.append(polyline3ds[z]);
						}
					}
				} else {
					// A missing id skips only that piece, so a ring may come out with gaps.
					Chk.wrt("FGDParser::processFeature2 no polyline3d ["+s+"]");
				}
			}

			// Each ring gives one JPGISCurve, and a ring where no id resolved adds nothing.
			if (polyline3d0 != null) {
				polyline3ds = new Polyline3d[1];
				polyline3ds[0] = polyline3d0;
				jpgisFeature.addGeom(new JPGISCurve(false, polyline3ds, false, false, jpgisFeature));
			}
		}
	}

	// ---------------------------------------------------------------

	private void processCodeLists(Element elementCodeLists) {
		String name = null;
		String source = null;

		NodeList nodeListCodeLists = elementCodeLists.getChildNodes();
		// Only the direct name and source children are read; if either occurs more than once, the
		// last one wins.
		for (int k = 0; k < nodeListCodeLists.getLength(); k++) {
			Node nodeCodeLists = nodeListCodeLists.item(k);
			if (nodeCodeLists.getNodeType() == Node.ELEMENT_NODE) {
				Element elementDef = (Element) nodeCodeLists;
				String s = XMLUtil.getLocalName(elementDef);
				if (s.compareTo("name") == 0) {
					name = XMLUtil.getTextString(elementDef);
				} else if (s.compareTo("source") == 0) {
					source = XMLUtil.getTextString(elementDef);
				}
			}
		}
		// A missing source skips the code list entirely, while a missing name is passed on as
		// null.
		if (source != null) {
			jpgisCodeTable.readCodeXml(file, source, name, reportable);
		} else {
			Chk.wrt("FGDParser::processCodeLists name=["+name+"]"
					+" source=["+source+"]");
			return;
		}
	}

	// ------------------------------------------------------

	private void processRS_CRS(Element element) {
		// Every code element under the reference system is parsed into the shared spacialRef, with
		// the full tag name tried before the short name "code".
		NodeList nodeList = element.getElementsByTagName("RS_Identifier.code");
		if (nodeList.getLength() == 0) {
			nodeList = element.getElementsByTagName("code");
		}
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element elementRS_CRS = (Element) nodeList.item(i);
			String s = XMLUtil.getTextString(elementRS_CRS);
			JPGISUtil.parseReference(s, spacialRef, reportable);
		}
	}

	// ------------------------------------------------------

	public JPGISData getJpgisData() {
		return jpgisData;
	}

	// ------------------------------------------------------

	@Override
	public void warning(SAXParseException e) throws SAXException {
		// Warnings are reported at REPORT level and parsing goes on.
		report(Reportable.REPORT, "Warning", e);
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		// Recoverable errors are reported at WARNING level without stopping the parse.
		report(Reportable.WARNING, "Error", e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		report(Reportable.WARNING, "致命的なエラー", e);
		throw(e);	// スローして止まってしまうようにする。
	}

	private void report(int type, String message, SAXParseException exception) {
		int col = exception.getColumnNumber();
		reportable.report(type, "["+message+":"+exception.getLineNumber()+"行目"
				+(col>0?","+col+"カラム目]":"]"));
		reportable.report(type, exception.getMessage());
	}

	// -----------------------------------------------------------------------

	// 利用している空間参照系を調べる。

	private void parseCRS(Element element) {
		// Only the first CRS child with a non-null uuidref is examined, because every path past
		// that check breaks out of the loop.
		NodeList nodeList = element.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element elementChild = (Element) node;
			String localName = XMLUtil.getLocalName(elementChild);
			if (localName.compareTo("CRS") != 0) {
				continue;
			}
			String s = elementChild.getAttribute(ATTRIBUTE_UUIDREF);
			if (s == null) {
				continue;
			}
			// 座標系の名前とか調べる。
			int slen = s.length();
			// The JGD flag is independent of the system type and is set before the ".bl" and ".pl"
			// checks.
			if (s.indexOf("jgd2000") >= 0 || s.indexOf("jgd2011") >= 0) {
				spacialRef.setJGD20xx(true);
			}
			if (s.indexOf(".bl") >= 0) {
				spacialRef.setSystemType(2);
				break;
			}
			int sj = s.indexOf(".pl");
			if (sj < 0) {
				break;
			}
			// Reads the two characters after ".pl"; for example a uuidref ending in ".pl09" gives
			// "09", parsed as 9, which is in 1..19 and so becomes the system number, while a value
			// outside that range changes nothing.
			if (0 <= sj && sj + 5 <= slen) {
				int number = StringUtil.parseInt(s.substring(sj + 3, sj + 5));
				if (1 <= number && number <= 19) {
					spacialRef.setSystemNumber(number);	// PL15:15系
					spacialRef.setSystemType(1);	// 平面直角座標系
					break;
				}
			}
			break;
		}
	}

	/**
	 * Holds one GM_OrientableCurve between its capture and conversion: plus is false when the
	 * referenced curve must be reversed, and stringCurve is the id of that curve in hashMapCurve.
	 */
	private class ElemOrientableCurve {
		boolean plus;	// +-
		String stringCurve;
		ElemOrientableCurve(boolean plus, String stringCurve) {
			super();
			this.plus = plus;
			this.stringCurve = stringCurve;
		}
	}
}
