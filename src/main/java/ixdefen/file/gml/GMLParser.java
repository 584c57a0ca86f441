/*
 * Reads a GML geospatial file through SAX callbacks and builds a JPGISData of features with point,
 * curve, surface, grid-coverage and annotation geometry. Each element that opens while no subtree
 * is in progress (Dataset elements are skipped) is rebuilt as a small DOM subtree in a scratch
 * Document. When that subtree's root closes, a root named description or name is reported, and any
 * other root becomes a feature through processFeature1, which creates the JPGISData on first use.
 * Coordinate-system details from CRS references accumulate in the shared spacialRef, and
 * annotation text is carried between child elements in two fields. At endDocument the code table
 * is processed, the feature count is reported and the lookup maps are cleared, after which
 * getJpgisData returns the result.
 */
package ixdefen.file.gml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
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
 * JPGISのGMLファイルを読む
 */
public class GMLParser extends DefaultHandler {

	private static final boolean DEVELOP = true;

	/**
	 * Attribute names looked up on rebuilt elements; they match because startElement stores
	 * attributes under their local names.
	 */
	private static final String ATTRIBUTE_ID = "id";
	private static final String ATTRIBUTE_IDREF = "idref";
	private static final String ATTRIBUTE_UUIDREF = "uuidref";

	private static final String LOCAL_NAME_GM_POINT = "GM_Point";
	private static final String LOCAL_NAME_GM_CURVE = "GM_Curve";
	private static final String LOCAL_NAME_GM_SURFACE = "GM_Surface";
	private static final String LOCAL_NAME_GM_ORIENTABLE_CURVE =
		"GM_OrientableCurve";
	private static final String LOCAL_NAME_TM_INSTANT = "TM_Instant";
	private static final String LOCAL_NAME_CODELISTS = "codeLists";

	private static final String LOCAL_NAME_RS_CRS = "RS_CRS";

	// 文書で宣言された名前空間のURI
	// 初期値はJPGIS(2008)
	private String uriJpgis =
		"http://www.gsi.go.jp/GIS/JPGIS/2008/standardSchemas";

	/**
	 * Maps point ids to Point3d values; processCurveToPolyline reads it to resolve point
	 * references. All five maps are cleared in endDocument.
	 */
	private HashMap hashMapPoint = new HashMap(); // 点のHashMap
	/**
	 * Values start as ArrayList[] whose items are Point3d objects or point-id strings;
	 * processCurveToPolyline replaces each value with a Polyline3d[].
	 */
	private HashMap hashMapCurve = new HashMap(); // 線のHashMap
	/**
	 * Values start as ElemOrientableCurve; processOrientableCurveToPolyline replaces each with a
	 * Polyline3d[], or with null when the referenced curve is unknown.
	 */
	private HashMap hashMapOrientableCurve = new HashMap(); // 有向線のHashMap
	/**
	 * Maps a surface id to a list of rings, where each ring is a list of curve-id strings (see
	 * recordSurface0).
	 */
	private HashMap hashMapSurface = new HashMap(); // 面のHashMap
	private HashMap hashMapFeature = new HashMap();// 地物のHashMap

	/**
	 * Used only as a factory for elements and text nodes; startElement never attaches subtrees to
	 * it, and it is set to null in endDocument.
	 */
	private Document document; // バッファ
	private boolean firstElement = true; // 始めての要素か
	private String stringID; // 要素のID

	/**
	 * Root of the subtree being built. It is null between subtrees, and endElement resets it to
	 * null once the root closes.
	 */
	private Element elementTop = null;
	/**
	 * The element that receives new children and text; endElement moves it back up to the parent
	 * after each nested close.
	 */
	private Element elementCurrent;

	/**
	 * Null until the first feature is processed, when initializeData creates it.
	 */
	private JPGISData jpgisData; // JPGISデータ
	/**
	 * When non-null, supplies a fallback schema prefix, Japanese type names and the per-child type
	 * codes used in processFeature1.
	 */
	private JXSData jxsData; // JXSデータ
	private JPGISSchema jpgisSchema; // JPGISヘッダ情報
	/**
	 * Filled from code-list references by processCodeLists, and resolved against the schema prefix
	 * in endDocument.
	 */
	private JPGISCodeTable jpgisCodeTable = new JPGISCodeTable();
	/**
	 * Filled by parseCRS and processRS_CRS, and passed by reference into the JPGISData.
	 */
	private SpacialRef spacialRef = new SpacialRef();

	private File file; // GMLファイル
	/**
	 * Candidate attribute names tried in order for a feature's elevation. Empty or null entries
	 * are skipped.
	 */
	private String[] elevationTagName; // 標高を表す属性のタグ名
	private boolean reportExchangeMetadata;
	/**
	 * Passed to GMLReader.parseDiscreteGridPointCoverage for coverage children.
	 */
	private boolean readDemNoData;

	/**
	 * Tag-name table loaded in initializeData only when a schema prefix is known; otherwise it
	 * stays null.
	 */
	private HashMap hashMapTagName; // タグ名,日本語名を持つHashMap

	// for TYPE_ANNOTATION
	private String _annotationString;
	/**
	 * Set by a Map2500FtAnnot.name child and consumed (then cleared) by a type-71 child. Because
	 * nothing resets them per feature, text left unused carries over to later features.
	 */
	private String _annotationLocalName;

	// 応答オブジェクト
	private Reportable reportable;

	/**
	 * コンストラクタ
	 * @param file ファイル
	 * @param elevationTagName 標高タグ
	 * @param reportExchangeMetadata メタデータを出力する場合true
	 * @param readDemNoData DEMのデータなし値も読む場合true
	 * @param reportable 応答オブジェクト
	 */
	public GMLParser(
		File file,
		String[] elevationTagName,
		boolean reportExchangeMetadata,
		boolean readDemNoData,
		Reportable reportable) {

		// Settings are stored before the builder is created, so they are in place even if builder
		// setup fails.
		this.file = file;
		this.elevationTagName = elevationTagName;
		this.reportExchangeMetadata = reportExchangeMetadata;
		this.readDemNoData = readDemNoData;
		this.reportable = reportable;

		// The builder only supplies an empty Document. If configuration fails, document stays
		// null; the later createElement calls then throw, and startElement catches and logs that.
		try {
			DocumentBuilderFactory dbfactory =
				DocumentBuilderFactory.newInstance();
			// Whitespace-only text is filtered out in characters() instead.
			dbfactory.setIgnoringElementContentWhitespace(true);
			DocumentBuilder builder = dbfactory.newDocumentBuilder();
			document = builder.newDocument();
		} catch (ParserConfigurationException e) {
			ErrorLog.println("GMLParser::GMLParser ParserConfigurationException");
		}
	}

	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * 接頭辞の前に付く名前空間のURIを得る
	 */
	@Override
	public void startPrefixMapping(String prefix, String namespaceUri) {
		// uriJpgis changes only on an exact match with one of the two known URIs. Other
		// declarations leave it as it is, and when both are declared the later one wins.
		if (namespaceUri != null && namespaceUri.length() > 0) {
			String uri400 = "http://www.gsi.go.jp/GIS/jpgis/standardSchemas";
			String uri500 =
				"http://www.gsi.go.jp/GIS/JPGIS/2008/standardSchemas";
			if (namespaceUri.compareTo(uri400) == 0) {
				uriJpgis = uri400;
			}
			if (namespaceUri.compareTo(uri500) == 0) {
				uriJpgis = uri500;
			}
		}
	}

	/**
	 * 要素の開始
	 */
	@Override
	public void startElement(
		String namespaceUri,
		String localName,
		String qName,
		Attributes attributes)
		throws SAXException {

		try {
			// Dataset elements never enter a subtree, so their children become separate roots.
			if (localName.compareTo("Dataset") != 0) {
				// A new subtree starts only when none is in progress. Attributes are copied under
				// their local names, so a prefixed id is stored as plain "id".
				if (elementTop == null) {
					elementTop = document.createElement(localName);
					elementCurrent = elementTop;

					int attributesLength = attributes.getLength();
					for (int ii = 0; ii < attributesLength; ++ii) {
						elementTop.setAttribute(
							attributes.getLocalName(ii),
							attributes.getValue(ii));
					}
				} else {
					Element elementNew = document.createElement(localName);
					int attributesLength = attributes.getLength();
					for (int ii = 0; ii < attributesLength; ++ii) {
						elementNew.setAttribute(
							attributes.getLocalName(ii),
							attributes.getValue(ii));
					}
					// The new element becomes current, so following text and children nest under
					// it.
					elementCurrent.appendChild(elementNew);
					elementCurrent = elementNew;
				}
			}
		} catch (DOMException e) {
			ErrorLog.println("GMLParser::startElement DOMException");
		} catch (Exception e) {
			ErrorLog.println("GMLParser::startElement Exception");
		}
	}

	@Override
	public void endElement(
		String namespaceUri,
		String localName,
		String qName)
		throws SAXException {

		// With no subtree in progress, the only expected close is Dataset's; any other name is
		// logged.
		if (elementTop == null) {
			if (localName.compareTo("Dataset") != 0) {
				ErrorLog.println("GMLParser::eneElement null elementTop" +
				" localName=[" + localName + "]");
			}
		} else {
			// The root is recognised by identity (current equals root), not by name. Its text is
			// reported only when a reportable is present and the text is non-empty.
			if (elementTop == elementCurrent) {
				if (localName.compareTo("description") == 0) {
					if (reportable != null) {
						String textString = XMLUtil.getTextString(elementTop);
						if (textString != null && textString.length() > 0) {
							reportable.report(
								Reportable.REPORT,
								" description=[" + textString + "]");
						}
					}
				}

				else if (localName.compareTo("name") == 0) {
					if (reportable != null) {
						String textString = XMLUtil.getTextString(elementTop);
						if (textString != null && textString.length() > 0) {
							reportable.report(
								Reportable.REPORT,
								" name=[" + textString + "]");
						}
					}
				}

				else {
					// Every other root becomes a feature. The state reset below then lets the next
					// element start a new subtree.
					processFeature1(elementTop);
				}
				elementTop = null;
				elementCurrent = null;
				stringID = null;
			} else {
				// A nested close moves one level up. The root's own close is handled above.
				elementCurrent = (Element) elementCurrent.getParentNode();
			}
		}
	}

	/**
	 * 要素の文字列情報
	 */
	@Override
	public void characters(char chars[], int start, int length)
		throws SAXException {

		// Text outside any subtree is ignored.
		if (elementCurrent != null) {

			boolean allWspace = true;

			// Chunks made only of whitespace, such as the newline and indentation between tags,
			// are dropped; any other chunk is kept whole.
			for (int ii = 0; ii < length; ++ii) {
				if (!Character.isWhitespace(chars[start + ii])) {
					allWspace = false;
					break;
				}
			}

			if (allWspace) {
				return;
			}

			// SAX may deliver one text value in several chunks, so an element can end up with
			// several adjacent Text nodes.
			String string = new String(chars, start, length);
			Text textNode = document.createTextNode(string);
			elementCurrent.appendChild(textNode);
		}
	}

	/**
	 * ドキュメントが終わったとき
	 */
	@Override
	public void endDocument() throws SAXException {

		// JPGISコード体系解析
		if (jpgisSchema != null) {
			// The code structure can only be resolved once a schema with a prefix is known.
			String schemaPrefix = jpgisSchema.getSchemaPrefix();
			if (schemaPrefix != null) {
				jpgisCodeTable.processCodeStructure(schemaPrefix,reportable);
			}
		}

		// The feature count is reported only if at least one feature created jpgisData.
		if (jpgisData != null) {
			reportable.report(Reportable.REPORT,
				 "地物の数 = "
					 + jpgisData.getFeatureSize());
		}

		// Intermediate maps and the buffer are released; jpgisData is kept for getJpgisData.
		hashMapPoint.clear();
		hashMapCurve.clear();
		hashMapOrientableCurve.clear();
		hashMapSurface.clear();
		hashMapFeature.clear();

		document = null;
	}

	/**
	 * Pairs an orientation flag ("+" is true) with the id of the curve it refers to.
	 */
	private class ElemOrientableCurve {
		boolean plus;
		String stringCurve; // primitive id

		ElemOrientableCurve(boolean plus, String stringCurve) {
			this.plus = plus;
			this.stringCurve = stringCurve;
		}
	}

	/**
	 * 有向線の要素から有向線を記録する
	 * @param id 有向線のId
	 * @param orientableCurve 有向線の要素
	 */
	private void recordOrientableCurve(String id, Element orientableCurve) {
		// Direct children are scanned, and both the long and short element names are accepted.
		// Orientation text "-" sets plus to false and "+" sets it to true; any other text is
		// logged and keeps the last value. Among several primitive children, the last non-empty
		// idref wins.
		String stringID = null;
		boolean plus = true;

		NodeList patterns = orientableCurve.getChildNodes();
		for (int ii = 0; ii < patterns.getLength(); ++ii) {
			Node node = patterns.item(ii);
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) node;
			String localName = element.getTagName();
			if (localName.compareTo("GM_OrientablePrimitive.orientation") == 0
				|| localName.compareTo("orientation") == 0) {
				NodeList subPatterns = element.getChildNodes();
				for (int jj = 0; jj < subPatterns.getLength(); ++jj) {
					Node subNode = subPatterns.item(jj);
					if (subNode.getNodeType() != Node.TEXT_NODE)
						continue;
					String string = subNode.getNodeValue();
					if (string.compareTo("-") == 0)
						plus = false;
					else if (string.compareTo("+") == 0)
						plus = true;
					else
						Chk.wrt("GMLParser::recordOrientableCurve value=[" + string + "]");
				}
			} else if (localName.compareTo("GM_OrientablePrimitive" +
				".primitive") == 0
				|| localName.compareTo("primitive") == 0) {
				// 参照先の線のIDを得る
				String str = element.getAttribute(ATTRIBUTE_IDREF);
				if (str != null && str.length() > 0) {
					stringID = str;
				} else {
					Chk.wrt("GMLParser::recordOrienableCurver empty stringID");
				}
			}
		}

		// Without a referenced curve nothing is stored, so later lookups for this id find nothing.
		if (stringID != null) {
			hashMapOrientableCurve.put(id,
				new ElemOrientableCurve(plus, stringID));
		} else {
			Chk.wrt("GMLParser::recordOrientableCurve null stringID");
		}
	}

	/**
	 * Collects every GM_Polygon descendant and every GM_Ring inside each one. Each ring yields a
	 * list of curve ids, and rings that yield nothing are dropped. The id is stored only when at
	 * least one ring survives.
	 */
	private void recordSurface0(String id, Element element) {

		NodeList nodeList = element.getElementsByTagName("GM_Polygon");
		int length = nodeList.getLength();
		if (length == 0) {
			Chk.wrt("GMLParser::recordSurface no GM_Polygon");
			return;
		}

		ArrayList arrayList0 = new ArrayList(length);

		for (int ii = 0; ii < length; ++ii) {
			Element polygon = (Element) nodeList.item(ii);
			NodeList nodeList1 = polygon.getElementsByTagName("GM_Ring");

			for (int jj = 0, nn = nodeList1.getLength(); jj < nn; ++jj) {
				Element ring = (Element) nodeList1.item(jj);
				ArrayList arrayList1 = recordSurface1(ring);

				if (arrayList1 != null) {
					arrayList0.add(arrayList1);
				}
			}
		}

		if (arrayList0.size() > 0) {

			hashMapSurface.put(id, arrayList0);
		} else {
			Chk.wrt("GMLParser::recordSurface1 empty arrayList0");
		}

	}

	/**
	 * The long tag name is preferred, and the short generator name is searched only when no long
	 * one exists. Empty idrefs are skipped; DOM returns "" for a missing attribute.
	 */
	private ArrayList recordSurface1(Element ring) {
		NodeList nodeList =
			ring.getElementsByTagName("GM_CompositeCurve.generator");
		if (nodeList.getLength() == 0) {
			nodeList = ring.getElementsByTagName("generator");
		}
		int length = nodeList.getLength();

		if (length == 0) {
			Chk.wrt("GMLParser::recordSurface1 no GM_CompositeCurve.generator");
			return null;
		}

		ArrayList arrayList = new ArrayList(length);
		for (int ii = 0; ii < length; ++ii) {
			Element element = (Element) nodeList.item(ii);
			String stringId2 = element.getAttribute(ATTRIBUTE_IDREF);
			if (stringId2 != null && stringId2.length() != 0) {
				arrayList.add(stringId2);
			} else {
				Chk.wrt("GMLParser::recordSurface1 empty stringID");
			}
		}

		if (arrayList.size() > 0) {
			return arrayList;
		} else {

			Chk.wrt("GMLParser::recordSurface1 empty arrayList");

		}
		// Null signals that the ring has no usable curve ids, and the caller then drops the ring.
		return null;
	}

	/**
	 * Converts each curve's point lists into polylines in place. Entries are snapshotted to an
	 * array, and only values are replaced, so the map structure does not change during the loop.
	 * This must run before processOrientableCurveToPolyline and processFeature2, which cast the
	 * values to Polyline3d[].
	 */
	private void processCurveToPolyline() {

		if (hashMapCurve.isEmpty()) {
			Chk.wrt("GMLParser::processCurveToPolyline empty hashMapCurve");
			return;
		}

		Object[] entrys = hashMapCurve.entrySet().toArray();

		for (int ii = 0; ii < entrys.length; ++ii) {
			Map.Entry entry = (Map.Entry) entrys[ii];
			ArrayList[] arrayList = (ArrayList[]) entry.getValue();
			Polyline3d[] polyline3d = new Polyline3d[arrayList.length];
			for (int aa = 0; aa < arrayList.length; ++aa) {
				int size = arrayList[aa].size();
				// Lists with fewer than two items leave a null slot in the result array.
				if (size < 2) {
					Chk.wrt("GMLParser::processCurveToPolyline size=" + size);
					continue;
				}
				Object[] array = arrayList[aa].toArray();
				polyline3d[aa] = new Polyline3d(size);
				// Inline Point3d items are used directly, and string items are resolved through
				// hashMapPoint; unresolved ids are logged and skipped.
				for (int jj = 0; jj < size; ++jj) {
					if (array[jj] instanceof Point3d) {
						Point3d point3d = (Point3d) array[jj];
						polyline3d[aa].append(point3d.x, point3d.y, point3d.z);
					} else if (array[jj] instanceof String) {
						// 点のIDから点を引く
						String stringPoint = (String) array[jj];
						Point3d point3d =
							(Point3d) hashMapPoint.get(stringPoint);
						if (point3d != null) {
							polyline3d[aa].append(
								point3d.x,
								point3d.y,
								point3d.z);
						} else {
							Chk.wrt(
								"GMLParser::processCurveToPolyline no point string=["
									+ stringPoint
									+ "]");
						}
					} else {
						Chk.wrt("GMLParser::processCurveToPolyline known "
							+ array[jj]);
					}
				}
				// Checked again after resolution. For example, ["p1","p9"] with p9 unknown passes
				// the first check but yields one point, so the slot becomes null.
				if (polyline3d[aa].size() < 2) {
					Chk.wrt("GMLParser::processCurveToPolyline polyline3d.size=" +
						polyline3d[aa].size());
					polyline3d[aa] = null;
				}
			}

			entry.setValue(polyline3d);
		}
	}

	/**
	 * Each oriented curve becomes copies of its referenced curve's polylines, reversed when plus
	 * is false. Cloning keeps a shared curve from being reversed in place for other users.
	 */
	private void processOrientableCurveToPolyline() {

		if (hashMapOrientableCurve.isEmpty()) {
			Chk.wrt(
				"GMLParser::processOrientableCurveToPolyline empty hashMapOrientableCurve");
			return;
		}

		Object[] entrys = hashMapOrientableCurve.entrySet().toArray();
		for (int ii = 0; ii < entrys.length; ++ii) {
			Map.Entry entry = (Map.Entry) entrys[ii];
			ElemOrientableCurve elemOrientableCurve =
				(ElemOrientableCurve) entry.getValue();
			Polyline3d[] polyline3d0 =
				(Polyline3d[]) hashMapCurve.get(elemOrientableCurve.stringCurve);
			if (polyline3d0 != null) {
				Polyline3d[] polyline3d = new Polyline3d[polyline3d0.length];
				for (int jj = 0; jj < polyline3d0.length; ++jj) {
					polyline3d[jj] = (Polyline3d) polyline3d0[jj].clone();
					if (!elemOrientableCurve.plus) {
						polyline3d[jj].reverse();
					}
				}
				entry.setValue(polyline3d);
			} else {
				Chk.wrt(
					"GMLParser::processOrientableCurveToPolyline null polyline3d0");
				// A missing referenced curve leaves a null value, which processFeature2 treats as
				// not found.
				entry.setValue(null);
			}
		}
	}

	/**
	 * The schema prefix comes from jpgisSchema first and falls back to jxsData. The tag table
	 * loads only when a prefix is found, so JPGISData may receive a null table.
	 */
	private void initializeData() {
		String schemaPrefix = null;
		if (jpgisSchema != null) {
			schemaPrefix = jpgisSchema.getSchemaPrefix();
		}

		if (schemaPrefix == null) {
			if (jxsData != null) {
				schemaPrefix = jxsData.getSchemaPrefix();
			}
		}
		if (schemaPrefix != null) {
			hashMapTagName =
				JPGISUtil.getTagNameTable(schemaPrefix, reportable);
		}

		hashMapFeature.values().toArray();

		jpgisData =
			new JPGISData(
				file.getAbsolutePath(),
				file.getName(),
				jxsData,
				jpgisCodeTable,
				hashMapTagName,
				spacialRef);
	}

	/**
	 * Converts one closed root subtree into a JPGISFeature. It names the feature, copies its
	 * attributes, finds an elevation, then classifies each element child by a type code and adds
	 * matching geometry. The feature is added to jpgisData only if some geometry is alive.
	 */
	private void processFeature1(Element element1) {

		if (jpgisData == null) {
			initializeData();

		}

		// The Japanese name falls back to jxsData's type string only when the tag table returned
		// the local name unchanged and that string is not rejected by StringUtil.isPrintableAscii.
		String localName = XMLUtil.getLocalName(element1);
		Chk.wrt("GMLParser::processFrature1 localName0 = " + localName);

		String japanFeature =
			JPGISUtil.getJapaneseName(element1, hashMapTagName);

		if (japanFeature.compareTo(localName) == 0) {
			if (jxsData != null) {
				String japan2 = jxsData.getTypeString(localName);
				if (japan2 != null
					&& !StringUtil.isPrintableAscii(japan2, true)) {
					japanFeature = japan2;
				}
			}
		}

		// DOM returns "" for a missing id or uuid.
		String stringID = element1.getAttribute("id");
		String stringUUID = element1.getAttribute("uuid");
		JPGISFeature jpgisFeature =
			new JPGISFeature(
				localName,
				japanFeature,
				stringID,
				stringUUID,
				jpgisData);

		jpgisFeature.setJpgisAttribute0(
			element1,
			jxsData,
			hashMapTagName,
			true);

		jpgisFeature.setElementInfo(
			element1,
			jxsData,
			hashMapTagName,
			jpgisSchema,
			true);

		// -999 marks "no elevation". The first candidate name whose attribute text is numeric
		// wins, found by local name first and then by Japanese name. For example, tags {"",
		// "alti"} with alti text "12.5" give alt=12.5 and hasElevation=true; non-numeric text
		// moves on to the next name.
		boolean hasElevation = false;
		double alt = -999.;

		// 標高属性の取得
		if (elevationTagName != null) {
			for (int ii = 0; ii < elevationTagName.length; ++ii) {
				if (elevationTagName[ii] == null
					|| elevationTagName[ii].length() == 0) {
					continue;

				}

				JPGISAttribute jpgisAttribute =
					jpgisFeature.getAttributeByLocalName(elevationTagName[ii]);

				if (jpgisAttribute == null) {
					jpgisAttribute =
						jpgisFeature.getAttributeByJapanName(
							elevationTagName[ii]);
				}
				if (jpgisAttribute != null) {
					String stringElevation = jpgisAttribute.getTextString();
					if (stringElevation != null
						&& stringElevation.length() > 0) {

						if (StringUtil.isNumber(stringElevation)) {

							alt = StringUtil.parseDouble(stringElevation);

							hasElevation = true;
							break;
						}
					}
				}
			}
		}

		// debug
		if (element1.getAttribute("id").compareTo("LasMesArea000001") == 0) {
			Chk.wrt("GMLParser::processFrature1 find LasMesArea000001");
		}

		boolean hasAnnotation = false;

		// Each element child is classified by a type code: from jxsData keyed by feature and child
		// name, 51 for coverage, or inferred from grandchild names when still 0.
		NodeList nodeList0 = element1.getChildNodes();

		for (int ii = 0, nodeList0Length = nodeList0.getLength();
			ii < nodeList0Length;
			++ii) {
			Node node0 = nodeList0.item(ii);

			if (node0.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			Element element0 = (Element) node0;
			String localName1 = XMLUtil.getLocalName(element0);

			int type = 0;
			if (jxsData != null) {
				type = jxsData.getTypeCode(localName, localName1);
			}
			if (localName1.compareTo("coverage") == 0) {
				type = 51;
			}

			// 型が分からないときは子要素の名前から判断する
			if (type == 0) {
				NodeList nodeList1 = element0.getChildNodes();
				for (int jj = 0, nodeList1Length = nodeList1.getLength();
					jj < nodeList1Length;
					++jj) {
					Node node2 = nodeList1.item(jj);
					if (node2.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					String localName2 = XMLUtil.getLocalName((Element) node2);
					Chk.wrt(
						"GMLParser::processFrature1 ii="
							+ ii
							+ " jj="
							+ jj
							+ " localName2="
							+ localName2);

					if (localName2.compareTo("Curve") == 0) {
						type = 32;
					}
					if (localName2.compareTo("Surface") == 0) {
						type = 33;
					}
					if (localName2.compareTo("Point") == 0) {
						type = 31;
					}
				}
			}

			switch (type) {

			// Text is kept for a later type-71 child, which may be in this feature or a later one.
			case 0 :
				// 注記の文字列を注記の位置の要素まで保持する
				if (localName1.compareTo("Map2500FtAnnot.name") == 0) {
					_annotationString = XMLUtil.getTextString(element0);
					_annotationLocalName = localName;
					hasAnnotation = true;
				}
				break;

			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 41 :
				break;

			case 31 :
				Point3d point3d = parsePoint0(element0);
				if (point3d != null) {

					// A 2D position has z=-999. With alt=12.5, z becomes 12.5. An elevation of
					// -999 or below counts as absent.
					if (point3d.z <= -999. && alt > -999.) {
						point3d.z = alt;
					}

					jpgisFeature.addGeom(
						new JPGISPoint(
							point3d.x,
							point3d.y,
							point3d.z,
							hasElevation,
							false,
							jpgisFeature));
				} else {
					Chk.wrt("GMLParser::processFeature1 null point3d");
				}
				// The CRS is read even when the point could not be parsed.
				parseCRS(element0);

				break;

			case 32 :
				Polyline3d[] polyline3d = parseCurve0(element0);

				if (polyline3d != null) {

					// setZ(alt) is called on the polyline once for each vertex whose z is -999 or
					// less.
					if (alt > -999.) {
						for (int aa = 0, kk = polyline3d.length; aa < kk; ++aa) {
							int size = polyline3d[aa].size();
							double[] z = polyline3d[aa].getZ();
							for (int bb = 0; bb < size; ++bb) {
								if (z[bb] <= -999) {
									polyline3d[aa].setZ(alt);
								}
							}
						}
					}

					jpgisFeature.addGeom(
						new JPGISCurve(
							true,
							polyline3d,
							hasElevation,
							false,
							jpgisFeature));
					// Unlike the point case, the CRS is read only when the curve parsed.
					parseCRS(element0);
				}

				break;

			case 33 :
			case 34 :
				// Handles types 33 and 34 the same way. The rings come from parseSurface0, and
				// JPGISCurve is built with false as its first argument.
				Polyline3d[] polyline3d2 = parseSurface0(element0);
				if (polyline3d2 != null) {

					if (alt > -999.) {
						for (int aa = 0, kk = polyline3d2.length;
							aa < kk;
							++aa) {
							int size = polyline3d2[aa].size();
							double[] z = polyline3d2[aa].getZ();
							for (int bb = 0; bb < size; ++bb) {
								if (z[bb] <= -999) {
									polyline3d2[aa].setZ(alt);
								}
							}
						}
					}

					jpgisFeature.addGeom(
						new JPGISCurve(
							false,
							polyline3d2,
							hasElevation,
							false,
							jpgisFeature));
					parseCRS(element0);
				}

				break;

			case 51 :
				JPGISDem demData =
					GMLReader.parseDiscreteGridPointCoverage(
						element0,
						false,
						readDemNoData,
						reportable);

				// The feature link is set before the coverage is added. The CRS is read even when
				// the coverage is null.
				if (demData != null) {
					demData.setJpgisFeature(jpgisFeature);
					jpgisFeature.addGeom(demData);
				}

				parseCRS(element0);
				break;

			// 注記
			case 71 :
				// Requires text captured earlier. The position comes from the feature's first
				// Annot.stl element, and the angle from BsPDisp.agl, defaulting to 0 when that
				// element or its text is absent.
				if (_annotationString != null
					&& _annotationString.length() > 0) {

					Point3d point3d2 =
						JPGISReader.parsePoint(
							XMLUtil.getFirstElement(element1, "Annot.stl"),
							false);

					if (point3d2 != null) {

						if (point3d2.z <= -999. && alt > -999.) {
							point3d2.z = alt;
						}

						double angle = 0.;
						Element dispAngle =
							XMLUtil.searchFirstElement(
								element1,
								null,
								"BsPDisp.agl");

						if (dispAngle != null) {
							String stringAngle =
								XMLUtil.getTextString(dispAngle);
							if (stringAngle != null) {
								angle = StringUtil.parseDouble(stringAngle);
							}
						}

						jpgisFeature.addGeom(
							new JPGISAnnotation(
								point3d2.x,
								point3d2.y,
								point3d2.z,
								angle,
								_annotationString,
								_annotationLocalName,
								stringID,
								hasElevation,
								false,
								jpgisFeature));

						// Clearing the text keeps it from being attached to a later annotation.
						_annotationString = null;
						_annotationLocalName = null;
					} else {
						Chk.wrt("GMLParser::processFeature1 null point3d");
					}

				} else {
					Chk.wrt(
						"GMLParser::processFeature1 JPGISInfo.TYPE_ANNOTATION empty _annotationString=[" +
							_annotationString +
							"]");
				}

				break;

			default :
				Chk.wrt(
					"GMLParser::processFeature1 not geom typeCode="
						+ type
						+ " id=["
						+ element1.getAttribute("id")
						+ "]");
			} // switch

		}

		// A feature without alive geometry is dropped. That is logged unless the feature held
		// annotation text or its id is trs01.
		if (jpgisFeature.hasAliveGeom()) {
			jpgisData.addFeature(jpgisFeature);
		} else {
			if (!hasAnnotation) {
				String id = element1.getAttribute("id");
				if (id == null || id.compareTo("trs01") != 0) {
					Chk
						.wrt("GMLParser::processFeature1 no geom id=[" +
							element1.getAttribute("id") +
							"]");
				}
			}
		}
	}

	/**
	 * Builds one polyline per ring by concatenating the referenced curves, looking in hashMapCurve
	 * first and then in the oriented curves. The first found is cloned so stored curves are not
	 * changed by append. For example, ring ["c1","o2"] with c1=[A,B] and o2=[C] gives
	 * clone(A)+B+C. Missing ids are logged and skipped.
	 */
	private void processFeature2(ArrayList arrayList, JPGISFeature feature) {

		for (int ii = 0, size0 = arrayList.size(); ii < size0; ++ii) {
			ArrayList polyIdArrayList = (ArrayList) arrayList.get(ii);
			int size1 = polyIdArrayList.size();
			Polyline3d newPolyline = null;

			for (int jj = 0; jj < size1; ++jj) {
				String polyId = (String) polyIdArrayList.get(jj);

				Polyline3d[] polyline = (Polyline3d[]) hashMapCurve.get(polyId);
				if (polyline == null) {
					polyline =
						(Polyline3d[]) hashMapOrientableCurve.get(polyId);
				}
				if (polyline != null) {
					if (newPolyline == null) {
						newPolyline = (Polyline3d) polyline[0].clone();
						for (int aaa = 1; aaa < polyline.length; ++aaa) {
							newPolyline.append(polyline[aaa]);
						}
					} else { // append
						for (int aaa = 0; aaa < polyline.length; ++aaa) {
							newPolyline.append(polyline[aaa]);
						}
					}
				} else {
					Chk.wrt("GMLParser::processFeature2 no polyline3d [" + polyId + "]");
				}
			}

			// A ring whose ids all failed adds nothing. Each added ring has no elevation flag.
			if (newPolyline != null) {
				Polyline3d[] polyline3d = new Polyline3d[1];
				polyline3d[0] = newPolyline;
				feature.addGeom(
					new JPGISCurve(false, polyline3d, false, false, feature));
			}
		}
	}

	/**
	 * @param  element  elements of codeList
	 */
	private void processCodeLists(Element element) {
		String name = null;
		String source = null;

		NodeList elementChildeNodes = element.getChildNodes();
		for (int ii = 0; ii < elementChildeNodes.getLength(); ++ii) {
			Node node_i = elementChildeNodes.item(ii);
			if (node_i.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element_i = (Element) node_i;
			String localName = XMLUtil.getLocalName(element_i);

			if (localName.compareTo("name") == 0) {
				name = XMLUtil.getTextString(element_i);
			} else if (localName.compareTo("source") == 0) {
				source = XMLUtil.getTextString(element_i);
			}
		}

		if (source != null) {
			jpgisCodeTable.readCodeXml(file, source, name,reportable);
		} else {
			Chk.wrt("GMLParser::processCodeLists name=[" +
				name +
				"] source=[" +
				source +
				"]");
		}
	}

	/**
	 * @param  element  elements of RS_CRS
	 */
	private void processRS_CRS(Element element) {
		// RS_Identifier.code descendants are preferred, and code is used only when there are none.
		// Every code text is passed to parseReference, updating the shared spacialRef.
		int size;

		NodeList nodeList0 = element.getElementsByTagName("RS_Identifier.code");
		size = nodeList0.getLength();
		if (size == 0) {
			nodeList0 = element.getElementsByTagName("code");
			size = nodeList0.getLength();
		}

		for (int ii = 0; ii < size; ++ii) {
			String textString = XMLUtil.getTextString((Element) nodeList0.item(ii));
			JPGISUtil.parseReference(textString, spacialRef,reportable);
		}
	}

	/**
	 * JPGISデータを取り出す
	 * @return JPGISデータ
	 */
	public JPGISData getJpgisData() {
		// Null until some non-description, non-name root element has been processed.
		return jpgisData;
	}

	/**
	 * XMLパーサーからの警告メッセージ
	 * @param exception Saxパースエラー
	 */
	@Override
	public void warning(SAXParseException exception) throws SAXException {
		// Warnings and errors are only reported, so parsing continues. Errors go out at WARNING
		// level.
		report(Reportable.REPORT, "Warning", exception);
	}

	/**
	 * XMLパーサーからのエラーメッセージ
	 * @param exception Saxパースエラー
	 */
	@Override
	public void error(SAXParseException exception) throws SAXException {
		report(Reportable.WARNING, "Error", exception);
	}

	/**
	 * XMLパーサーからの致命的エラーメッセージ
	 * @param exception Saxパースエラー
	 */
	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		// After reporting, the exception is rethrown, which stops the SAX parse.
		report(Reportable.WARNING, "致命的なエラー", exception);

		// 致命的エラーでは読み取りを停止する
		throw exception;
	}

	/**
	 * XMLパーサーからのメッセージを行数・カラム数と共に応答オブジェクトに転送する
	 * @param exception Saxパースエラー
	 */
	private void report(int level, String message, SAXParseException exception) {
		int column = exception.getColumnNumber();
		reportable.report(level,
			"["
				+ message
				+ ":"
				+ exception.getLineNumber()
				+ "行目"
				+ (column > 0 ? ("," + column + "カラム目]") : "]"));
		reportable.report(level, exception.getMessage());
	}

	/**
	 * Only the first direct CRS child counts. DOM returns "" rather than null for a missing
	 * uuidref, so the labelled break always fires there.
	 */
	private void parseCRS(Element element0) {
		NodeList nodeList = element0.getChildNodes();
		int length = nodeList.getLength();

		loop : {
			for (int ii = 0; ii < length; ++ii) {
				Node node0 = nodeList.item(ii);
				if (node0.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element element1 = (Element) node0;
				String localName1 = XMLUtil.getLocalName(element1);
				if (localName1.compareTo("CRS") == 0) {

					// uuidref="urn:ksj.go.jp:uuid:jgd2000.bl-12"

					String uuidref = element1.getAttribute(ATTRIBUTE_UUIDREF);
					if (uuidref != null) {
						int size = uuidref.length();
						// jgd2000 or jgd2011 anywhere in the reference sets the JGD flag,
						// independently of the type checks below.
						if (uuidref.indexOf("jgd2000") >= 0 ||
						    uuidref.indexOf("jgd2011") >= 0 ) {
							spacialRef.setJGD20xx(true);
						}
						if (uuidref.indexOf(".bl") >= 0) {
							spacialRef.setSystemType(2);
						} else {
							// ".pl"の後の2桁が系番号
							int index = uuidref.indexOf(".pl");
							// The bound check makes sure two characters follow ".pl". For example,
							// "...jgd2011.pl09" gives "09", which is 9, so the system number
							// becomes 9 with type 1. Numbers outside 1–19 leave the type
							// unchanged.
							if (index >= 0 && index + 5 <= size) {
								int intBuffer = StringUtil.parseInt(uuidref.substring(index + 3, index + 5));
								if (1 <= intBuffer && intBuffer <= 19) {
									spacialRef.setSystemNumber(intBuffer);
									spacialRef.setSystemType(1);
								}
							}
						}
						break loop;
					}
				}
			}
		}
	}

	/**
	 * @param element
	 * @return
	 */
	private Polyline3d[] parseCurve0(Element element) {

		// Parses every direct Curve child and drops those that fail. It returns null when none
		// succeed, so the caller adds no geometry.
		NodeList elementChildNodes = element.getChildNodes();
		int length = elementChildNodes.getLength();
		ArrayList polyline = new ArrayList(length);

		for (int ii = 0; ii < length; ++ii) {
			Node node0 = elementChildNodes.item(ii);
			if (node0.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element1 = (Element) node0;

			if (XMLUtil.getLocalName(element1).compareTo("Curve") == 0) {

				Polyline3d polyline3d = parseCurve1(element1);
				if (polyline3d != null) {
					polyline.add(polyline3d);
				}

			}
		}

		if (polyline.isEmpty()) {
			return null;
		} else {
			Object[] polylineObject = polyline.toArray();

			Polyline3d[] polyline3d = new Polyline3d[polylineObject.length];

			System.arraycopy(
				polylineObject,
				0,
				polyline3d,
				0,
				polylineObject.length);

			return polyline3d;
		}
	}

	/**
	 * @param element
	 * @return
	 */
	private Polyline3d parseCurve1(Element element) {
		// Only the first segments/LineStringSegment/posList chain is read. The srsName check for
		// ".bl" or ".pl" only logs.
		Polyline3d polyline3d = null;

		boolean triple = false;

		String srsName = element.getAttribute("srsName");

		// 参照系名が"fguuid"を含み'h'で終わるときは3次元座標
		if (srsName != null) {
			int size = srsName.length();
			// Three values per position only when "fguuid" appears after position 0 and the name
			// ends in 'h'; otherwise two values, with z set to -999.
			if (size > 0 && srsName.indexOf("fguuid") > 0) {
				if (srsName.charAt(size - 1) == 'h') {
					triple = true;

				}
			}
			if (srsName.indexOf(".bl") > 0 || srsName.indexOf(".pl") > 0) {
			} else {
				Chk.wrt("GMLParser::parseCurve1 cannot get BL or XY");
			}
		}

		Element element0 = XMLUtil.getFirstElement(element, "segments");
		if (element0 == null) {
			Chk.wrt("GMLParser::parseCurve1 null element1");
			return null;
		}

		Element element1 = XMLUtil.getFirstElement(element0, "LineStringSegment");
		if (element1 == null) {
			Chk.wrt("GMLParser::parseCurve1 null element2");
			return null;
		}
		Element element2 = XMLUtil.getFirstElement(element1, "posList");
		if (element2 == null) {
			Chk.wrt("GMLParser::parseCurve1 null element3");
			return null;
		}

		double[] ddd = XMLUtil.parseDouble(element2);
		if (ddd == null || ddd.length == 0) {
			Chk.wrt("GMLParser::parseCurve1 null coord");
			return null;
		}

		if (triple) {
			// A count that does not fit the dimension rejects the whole curve.
			if (ddd.length % 3 != 0) {
				Chk.wrt("GMLParser::parseCurve1 not triple coord.length=" +
					ddd.length);
				return null;
			}
			int size = ddd.length / 3;
			polyline3d = new Polyline3d(size);
			int ii = 0;
			int jj = 0;
			while (ii < size) {
				// The first two values are swapped. For 2D, "35.0 139.0 35.1 139.1" gives
				// (139.0,35.0,-999) and (139.1,35.1,-999).
				polyline3d.add(ddd[jj + 1], ddd[jj], ddd[jj + 2]);
				++ii;
				jj += 3;
			}
		} // 3 dim
		else { // 2 dim
			if (ddd.length % 2 == 1) {
				Chk.wrt("GMLParser::parseCurve1 not twice coord.length=" + ddd.length);
				return null;
			}
			int size = ddd.length / 2;
			polyline3d = new Polyline3d(size);
			int ii = 0;
			int jj = 0;
			while (ii < size) {
				polyline3d.add(ddd[jj + 1], ddd[jj], -999.0);
				++ii;
				jj += 2;
			}
		}

		return polyline3d;
	}

	/**
	 * @param element0
	 * @return
	 */
	private Polyline3d[] parseSurface0(Element element0) {

		// Every Surface child adds its rings to one shared list. Each posList becomes its own
		// polyline, so exterior and interior rings stay separate.
		NodeList elementChildNodes = element0.getChildNodes();
		int length = elementChildNodes.getLength();
		ArrayList surface = new ArrayList(length);

		for (int ii = 0; ii < length; ++ii) {
			Node node0 = elementChildNodes.item(ii);
			if (node0.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element1 = (Element) node0;

			if (XMLUtil.getLocalName(element1).compareTo("Surface") == 0) {
				parseSurface1(element1, surface);
			}
		}

		if (surface.isEmpty()) {

			return null;
		} else {
			Object[] surfaceObject = surface.toArray();

			Polyline3d[] polyline3d = new Polyline3d[surfaceObject.length];

			System.arraycopy(
				surfaceObject,
				0,
				polyline3d,
				0,
				surfaceObject.length);

			return polyline3d;
		}
	}

	/**
	 * @param element0 面の要素
	 * @param arrayList 読み取った境界線を追加するリスト
	 */
	private void parseSurface1(Element element0, ArrayList arrayList) {

		// Same dimension rule as parseCurve1. Here every posList descendant is read, and malformed
		// ones are skipped one by one instead of rejecting the surface.
		boolean triple = false;

		String srsName = element0.getAttribute("srsName");

		if (srsName != null) {
			int size = srsName.length();

			if (size > 0 && srsName.indexOf("fguuid") > 0) {
				if (srsName.charAt(size - 1) == 'h') {
					triple = true;
				}
			}

			if (srsName.indexOf(".bl") > 0 || srsName.indexOf(".pl") > 0) {
			} else {
				Chk.wrt("GMLParser::parseSurface1 cannot get BL or XY");
			}
		}

		NodeList nodeList = element0.getElementsByTagName("posList");
		int length0 = nodeList.getLength();

		for (int aa = 0; aa < length0; ++aa) {
			Node posList = nodeList.item(aa);
			if (posList.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element1 = (Element) posList;

			double[] ddd = XMLUtil.parseDouble(element1);

			if (ddd == null || ddd.length == 0) {
				Chk.wrt("GMLParser::parseSurface1 null coord");
				continue;
			}

			if (triple) {
				if (ddd.length % 3 != 0) {
					Chk.wrt(
						"GMLParser::parseSurface1 not triple coord.length=" +
							ddd.length);
					continue;
				}
				int size = ddd.length / 3;
				Polyline3d polyline3d = new Polyline3d(size);
				int ii = 0;
				int jj = 0;
				while (ii < size) {
					polyline3d.add(ddd[jj + 1], ddd[jj], ddd[jj + 2]);
					++ii;
					jj += 3;
				}
				arrayList.add(polyline3d);
			}

			else { // 2 dim
				if (ddd.length % 2 != 0) {
					Chk.wrt(
						"GMLParser::parseSurface1 not twice coord.length=" +
							ddd.length);
					continue;
				}
				int size = ddd.length / 2;
				Polyline3d polyline3d = new Polyline3d(size);
				int ii = 0;
				int jj = 0;
				while (ii < size) {
					polyline3d.add(
						ddd[jj + 1],
						ddd[jj],
						-999.0);
					++ii;
					jj += 2;
				}
				arrayList.add(polyline3d);
			}
		}
	}

	/**
	 * @param element
	 * @return
	 */
	private Point3d parsePoint0(Element element) {
		// Returns the first direct Point child that parses; later ones are ignored.
		NodeList elementChildNodes = element.getChildNodes();
		int length = elementChildNodes.getLength();

		for (int ii = 0; ii < length; ++ii) {
			Node node0 = elementChildNodes.item(ii);
			if (node0.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element1 = (Element) node0;

			String localName1 = XMLUtil.getLocalName(element1);
			if (localName1.compareTo("Point") == 0) {
				Point3d point3d = parsePoint1(element1);
				if (point3d != null) {
					return point3d; // only one point
				}
			}
		}

		Chk.wrt("GMLParser::parsePoint0 return null");
		return null;
	}

	/**
	 * 点の要素から位置を読み取る
	 */
	private Point3d parsePoint1(Element element) {
		// Requires exactly 2 or 3 values, according to the srsName rule shared with curves, and
		// swaps the first two. For example, "35.0 139.0" gives (139.0, 35.0, -999).
		boolean triple = false;

		String attributeSrsName = element.getAttribute("srsName");
		if (attributeSrsName != null) {
			int size = attributeSrsName.length();

			if (size > 0 && attributeSrsName.indexOf("fguuid") > 0) {
				if (attributeSrsName.charAt(size - 1) == 'h') {
					triple = true;
				}
			}

			if (attributeSrsName.indexOf(".bl") > 0 ||
				attributeSrsName.indexOf(".pl") > 0) {
			} else {
				Chk.wrt("GMLParser::parsePoint1 cannot get BL or XY");
			}
		}

		Element element1 = XMLUtil.getFirstElement(element, "pos");
		if (element1 == null) {
			Chk.wrt("GMLParser::parsePoint1 null element1");
			return null;
		}

		double[] ddd = XMLUtil.parseDouble(element1);
		if (ddd == null || ddd.length == 0) {
			Chk.wrt("GMLParser::parsePoint1 null coord");
			return null;
		}

		Point3d point3d;

		if (triple) {
			if (ddd.length != 3) {
				Chk.wrt("GMLParser::parsePoint1 not triple coord.length=" +
					ddd.length);
				return null;
			}

			else {
				point3d = new Point3d(ddd[1], ddd[0], ddd[2]);
			}
		} else { // 2 dim

			if (ddd.length != 2) {
				Chk.wrt("GMLParser::parsePoint1 not twice coord.length=" + ddd.length);
				return null;
			}

			point3d = new Point3d(ddd[1], ddd[0], -999.0);
		}

		return point3d;
	}
}
