/*
 * Turns a JPGIS XML data file into a JPGISData of features while it is read by SAX. During
 * parsing, each top-level element that has an id, plus a few id-less kinds, is rebuilt as a small
 * detached DOM subtree. When that element closes, the subtree is filed into maps of points,
 * curves, orientable curves, surfaces, grid records, cells or features, keyed by id. endDocument
 * then resolves curves into Polyline3d arrays, turns orientable curves into cloned and optionally
 * reversed copies, and builds one JPGISFeature per stored feature element by looking up its
 * geometry by reference. The steps must run in that order, because each later step reads map
 * values in the form the earlier one leaves them. Most geometry maps and the DOM document are
 * released at the end, and the result is read through getJpgisData.
 */
package ixdefen.file.jpgis;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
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
 * Holds the state of a single parse. firstElement is never set back to true, so the schema and JXS
 * data are read only from the root of the first document an instance handles.
 */
public class JPGISParser extends DefaultHandler
{
	/**
	 * Compared with attribute local names, so a namespace prefix on the attribute does not matter.
	 */
	private final static String ATTRIBUTE_ID = "id";
	private final static String ATTRIBUTE_IDREF = "idref";
	
	/**
	 * Local names that endElement dispatches on. Elements are created from local names, so no
	 * prefix is ever present in these comparisons.
	 */
	private final static String LOCAL_NAME_GM_POINT = "GM_Point";
	private final static String LOCAL_NAME_GM_CURVE = "GM_Curve";
	private final static String LOCAL_NAME_GM_SURFACE = "GM_Surface";	
	private final static String LOCAL_NAME_GM_ORIENTABLE_CURVE = "GM_OrientableCurve";
	/**
	 * A TM_Instant subtree is still built while it is read, but it is dropped unstored when it
	 * closes.
	 */
	private final static String LOCAL_NAME_TM_INSTANT ="TM_Instant"; // 処理しないタグ
	private final static String LOCAL_NAME_CODELISTS = "codeLists";
	private final static String LOCAL_NAME_RS_CRS = "RS_CRS";


	/**
	 * Also receives feature elements whose own body parses as a point, stored under the feature's
	 * id, which is what the own-id fallback in processFeature1 finds.
	 */
	private HashMap hashMapPoint = new HashMap(); // <String id,Point3d point3d>
	/**
	 * Each array slot is one line. Before conversion, a slot mixes inline Point3d values with
	 * String ids of GM_Point elements. After conversion, a slot that ends with fewer than two
	 * points is null.
	 */
	private HashMap hashMapCurve = new HashMap(); // <String id,ArrayList<Point3d or String>[] arrayLists>, replaced by Polyline3d[] after processCurveToPolyline
	
	// GM_OrientaleCurve
	// class ElemOrientableCurve {boolean plus; string stringCurve;}
	private HashMap hashMapOrientableCurve = new HashMap();	// <String id , ElemOrientableCurve elemOrientableCurve>
	/**
	 * Each value lists one inner list per ring (or boundary) found under any GM_Polygon of the
	 * surface. The inner list holds the curve ids of that ring in document order.
	 */
	private HashMap hashMapSurface = new HashMap(); 		// <String id,ArrayList<ArrayList<String segemt>> surface>
	/**
	 * The first element with a given id wins. An Annot is stored under "Annot-" plus the id of the
	 * plain feature closed before it, so a second Annot after the same feature replaces the first.
	 */
	private HashMap hashMapFeature = new HashMap(); 		// <String id,Element element>
	/**
	 * Read only when an NBMMapBorder feature has no other geometry and builds a rectified grid.
	 */
	private HashMap hashMapRecord = new HashMap();			// <String id,JPGISRecordElement jpgisRecordElement>
	private HashMap hashMapCell = new HashMap();			// <String id,JPGISCellElement cell>
	
	// 図郭の地物
	private ArrayList arrayListRectangle = new ArrayList(10);
	
	/**
	 * Used only as a factory for detached elements and text nodes; nothing is appended to the
	 * document itself. It stays null if the builder cannot be configured, and it is released at
	 * endDocument.
	 */
	private Document document;
	/**
	 * Makes the schema reading in startElement happen once, on the root element.
	 */
	private boolean firstElement = true;
	/**
	 * Id of the top-level element being built; null for the id-less kinds (codeLists, Annot, 図郭,
	 * exchangeMetadata).
	 */
	private String stringID;
	/**
	 * Root of the subtree being built, or null when between top-level elements. A null value is
	 * what makes the next start tag be tested as a new top-level element.
	 */
	private Element elementTop;
	/**
	 * Deepest open element of the subtree. Children are appended here, and it moves back to the
	 * parent on each end tag.
	 */
	private Element elementCurrent;
	
	/**
	 * Created only in processFeature0, so it is null during parsing and stays null when the file
	 * has no stored features.
	 */
	private JPGISData jpgisData;
	/**
	 * Null when readSchema fails, which disables the code structure and the tag name table.
	 */
	private JPGISSchema jpgisSchema;
	/**
	 * Filled during parsing by processCodeLists and finished in endDocument by
	 * processCodeStructure.
	 */
	private JPGISCodeTable jpgisCodeTable = new JPGISCodeTable();

	/**
	 * Read only when the option key type is 28; otherwise null, and geometry types fall back to
	 * the fixed name table in processFeature1.
	 */
	private JXSData jxsData;
	/**
	 * Filled by processRS_CRS from each RS_CRS element, then handed to JPGISData.
	 */
	private SpacialRef spacialRef = new SpacialRef();
	
	// we need this information for the error reporting
	private File file;
	/**
	 * Candidate attribute names for a feature's elevation, tried in order, each by local name and
	 * then by Japanese name.
	 */
	private String[] elevationTagName;
	/**
	 * Chooses the branch in processFeature2: true joins each ring's lines through a NetWork, false
	 * concatenates them into one polyline.
	 */
	private boolean separateToOuterAndInnder = true;
	private boolean reportExchangeMetadata;
	private boolean inPortDataset = false;
	/**
	 * Id of the last plain feature closed, kept so the following id-less Annot gets a unique key.
	 */
	private String stringIdForAnnotation = null;
	
	private Reportable reportable;
	/**
	 * Counts JPGISAnnotation geometries added; reported only when above zero.
	 */
	private int countAnnotation;
	
	/**
	 * Constructor
	 */
	public JPGISParser(File file,String[] elevationTagName,boolean separateToOuterAndInnder,
	 boolean reportExchangeMetadata,Reportable reportable)
	{
		this.file = file;
		this.elevationTagName = elevationTagName;
		this.separateToOuterAndInnder = separateToOuterAndInnder;
		this.reportExchangeMetadata = reportExchangeMetadata;
		
		this.reportable = reportable;
		
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); // Factoryメソッド
			
			// 余分なテキストノードが読み込まれないようにする
			factory.setIgnoringElementContentWhitespace(true);
			
			
			// The builder never parses here; it only supplies the empty document used to create
			// nodes.
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
		}catch(ParserConfigurationException e){
			// On failure the document stays null and the exception is only logged.
			ErrorLog.println("JPGISParser::JPGISParser ParserConfigurationException");
		}
	}
	
	/**
	* SAX
	* 
	*/
	public void startDocument() throws SAXException
	{
	}
	
	/**
	* DefaultHandler
	* 名前空間を含んだ要素の開始
	*/
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// The root element's attributes are what the schema readers inspect, so this must run
		// before anything else is handled.
		if (firstElement){
			// 最初の要素
			firstElement = false;
			jpgisSchema = new JPGISSchema();
			if (! jpgisSchema.readSchema(attributes,file, jpgisCodeTable,JPGISInfo.getUriJpgis(),reportable)){
				// A failed read leaves no schema, so later prefix lookups are skipped rather than
				// failing.
				jpgisSchema = null;
			}

			// Key type 28 is the only value that loads JXS schema data.
			switch(AppOpt.getOptKeyType()){
			case 28:
				jxsData = JXSData.readXmlSchema(attributes, file,reportable);
				break;
			default:
				jxsData = null;
				break;
			}

		}
		
		// PortDatasetの範囲を記録する
		if (localName != null){
			if (localName.compareTo("PortDataset") == 0){
				inPortDataset = true;
			}
		}
		
		try{			
			// Inside a subtree, every start tag becomes a child whatever its name, so nested
			// geometry and attributes are copied whole. Attribute keys are local names, so
			// prefixes are dropped.
			if (elementTop != null){
				// 現在処理中の要素がある場合
				Element element = document.createElement(localName);
				
				// 属性
				int attributeCount = attributes.getLength();
				for (int ii = 0;ii < attributeCount;ii++) {
					element.setAttribute(attributes.getLocalName(ii),attributes.getValue(ii));
				}
				
				// 現在の要素の子として追加
				elementCurrent.appendChild(element);
				
				// Descends so the next children and text go under this element.
				elementCurrent = element;
				return;
			}
			
			// トップレベルの時に属性"id"を探す（gm格納用のため）			
			int attributeCount = attributes.getLength();

			// A top-level element without attributes starts a subtree only for the four names
			// below. Any other is skipped, and because elementTop stays null, each of its children
			// is again tested as a possible top-level element; this is how wrapper elements are
			// stepped through.
			if (attributeCount == 0){
				if (localName.compareTo(LOCAL_NAME_CODELISTS) == 0 ||
					localName.compareTo("Annot") == 0 ||
					localName.compareTo("図郭") == 0 ||
					localName.compareTo("exchangeMetadata") == 0){
						elementTop = document.createElement(localName);
						elementCurrent = elementTop;
				}
				return;
			}
			
			// 属性[id]をみつける
			String id = null;
			// Takes the first attribute whose local name is id.
			for (int ii = 0;ii < attributeCount;ii++) {
				if (attributes.getLocalName(ii).compareTo(ATTRIBUTE_ID) == 0){
					id = attributes.getValue(ii);
					break;
				}
			}
			
			// An element with attributes but no id is treated like a skipped wrapper, and its
			// children are tested in turn.
			if (id != null){
				// 属性[id]をもとに最上位の要素だったときの処理
				
				// idをバッファする
				stringID = id;
				
				// トップレベルのNodeを新たに作成
				elementTop = document.createElement(localName);
				
				for (int ii = 0;ii < attributeCount;ii++) {
					elementTop.setAttribute(attributes.getLocalName(ii),attributes.getValue(ii));
				}
				
				elementCurrent = elementTop;
			}
		}catch(DOMException e){
			// Exceptions are logged and swallowed, so the SAX parse keeps going.
			ErrorLog.println("JPGISParser::startElement DOMException");
		}catch(Exception e){
			ErrorLog.println("JPGISParser::startElement Exception");
		}
	}

	
	/**
	* DefaultHandler
	* 名前空間を含んだ要素の終了
	*/
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// PortDatasetの範囲を記録する
		if (localName != null){
			if (localName.compareTo("PortDataset") == 0){
				inPortDataset = false;
			}
		}

		try{
			// End tags outside a subtree need no work here.
			if (elementTop != null){
				// 処理中の要素がある場合
				if (elementTop == elementCurrent){
					
					// Only a diagnostic; processing continues either way.
					if (elementTop.getTagName().compareTo(localName) != 0){
						Chk.wrt("JPGISParser::endElement diff localName=[" + localName + "]-[" + elementTop.getLocalName());
					}
					if (localName.compareTo(LOCAL_NAME_GM_POINT) == 0){
						// GM_Point
						Point3d point3d = JPGISReader.parsePoint(elementTop,false);
						if (point3d != null){							
							hashMapPoint.put(stringID,point3d);
						}else{
							Chk.wrt("JPGISParser::endElement " + LOCAL_NAME_GM_POINT + " id=[" + stringID + "] null point3d");
						}
					}else if (localName.compareTo(LOCAL_NAME_GM_CURVE) == 0){
						// GM_Curve(s)
						ArrayList[] arrayLists = JPGISReader.parseCurve(elementTop,false,null);
						
						if (arrayLists != null){
							hashMapCurve.put(stringID,arrayLists);
						}else{
							Chk.wrt("JPGISParser::endElement " + LOCAL_NAME_GM_CURVE + " id=[" + stringID + "] null arrayList");
						}
					}else if (localName.compareTo(LOCAL_NAME_GM_ORIENTABLE_CURVE) == 0){
						// Only the sign and the referenced curve id are kept here; the polylines
						// are built in endDocument once all curves are known.
						recordOrientableCurve(stringID,elementTop);
					}else if (localName.compareTo(LOCAL_NAME_GM_SURFACE) == 0){
						recordSurface0(stringID,elementTop);
					}else if (localName.compareTo(LOCAL_NAME_TM_INSTANT) == 0){
						// 処理しない
						
					}else{
						// 現在の地図情報要素の処理
						if (localName.compareTo(LOCAL_NAME_CODELISTS) == 0){
							processCodeLists(elementTop);
						}else if (localName.compareTo(LOCAL_NAME_RS_CRS) == 0){
							processRS_CRS(elementTop);
						}else if (localName.compareTo("exchangeMetadata") == 0){
							if (reportExchangeMetadata){
								// The exchange metadata is reported only when the constructor flag
								// asks for it; otherwise the subtree is dropped.
								JPGISUtil.reportExchangeMetadata(elementTop,true,reportable);
							}
						}else if (localName.compareTo("Record") == 0){
							// grid点Record
							JPGISRecordElement jpgisRecordElement = JPGISRecordElement.parseRecord(elementTop);
							if (jpgisRecordElement != null){
								hashMapRecord.put(stringID,jpgisRecordElement);
							}else{
								Chk.wrt("JPGISParser::endElement null jpgisRecordElement localName=[" + localName + "] id=[" + stringID + "]");
							}
						}else if (localName.compareTo("JP_Cell") == 0){
							// cell格子Cell
							JPGISCellElement jpgisCellElement = JPGISCellElement.parseCellElement(elementTop);
							if (jpgisCellElement != null){
								hashMapCell.put(stringID,jpgisCellElement);
							}else{
								Chk.wrt("JPGISParser::endElement null jpgisCellElement localName=[" + localName + "] id=[" + stringID + "]");
							}
						}else if (localName.compareTo("Annot") == 0){
							// 記述の場合、idがないのでstringIdForAnnotationを使う
							if (stringIdForAnnotation != null && stringIdForAnnotation.length() > 0){
								// The prefix keeps the key apart from real feature ids.
								hashMapFeature.put("Annot-" + stringIdForAnnotation, elementTop); // 重複しないようにする
							}else{
								Chk.wrt("JPGISParser::endElement Annot null stringIdForAnnotation");
							}							
						}else if (localName.compareTo("図郭") == 0){
							// processSheetRectangle reads elementCurrent, which equals elementTop
							// at this point, so it must run before both are cleared below.
							processSheetRectangle(localName);
						}else{
							// 要素Pointの処理
							Point3d point3d = JPGISReader.parsePoint(elementTop,false);
							if (point3d != null){
								hashMapPoint.put(stringID,point3d);
							}else{
								// 要素Curveの処理
								ArrayList[] arrayLists = JPGISReader.parseCurve(elementTop,false,null);
								if (arrayLists != null){
									hashMapCurve.put(stringID,arrayLists);
								}
							}
							
							// 要素Featureの処理、同じidの地物は後のものをスキップする
							if (hashMapFeature.get(stringID) == null){
								hashMapFeature.put(stringID,elementTop);
							}else{
								if (reportable != null && file != null){
									reportable.report(Reportable.WARNING,file.getName() + " id" + "の文字列「" + stringID +"」が重複しているので後の地物をスキップします");
								}else{
									ErrorLog.println("JPGISParser::endElement skip by same stringID=[" + stringID + "]");
								}
							}
							
							// Updated only on this plain-feature branch, so an Annot takes the id
							// of the nearest preceding feature.
							stringIdForAnnotation = stringID; // 記述のために保持しておく
						}
					}
					
					// Clearing these ends the subtree, so the next start tag is tested as
					// top-level again.
					elementTop = null; // 処理済み
					elementCurrent = null; // 処理済み
					stringID = null;
				}else{
					// Moves up one level so elementCurrent stays matched with the innermost open
					// tag.
					elementCurrent = (Element)elementCurrent.getParentNode();
				}
			}
		}catch(Exception e){
			// The exception is logged with its stack trace, and parsing goes on.
			ErrorLog.println("JPGISParser::endElement Exception");
			e.printStackTrace();
		}
	}

	public void characters(char[] ch, int offset, int length) throws SAXException
	{
		// Text is kept only inside a subtree.
		if (elementCurrent != null){
			// 全てが空白の時はappendしない
			boolean whiteSpaceOnly = true;
			// A SAX parser may deliver text in several calls. Each call that holds a non-space
			// character appends its own text node, so one value can end up in adjacent text nodes.
			for (int ii = 0,jj = offset;ii < length;ii++,jj++) {
				if (! Character.isWhitespace(ch[jj])){
					whiteSpaceOnly = false;
					break;
				}
			}
			
			if (whiteSpaceOnly){
				return;
			}
			
			String value = new String(ch, offset, length);
			Text textNode = document.createTextNode(value);
			elementCurrent.appendChild(textNode);
		}
	}
	
	/**
	 * endDocument
	 */
	public void endDocument() throws SAXException
	{
		// code tableを作る
		if (jpgisSchema != null){
			// The code structure needs the schema prefix, so it is built only when a schema was
			// read.
			String prefix = jpgisSchema.getSchemaPrefix();
			if (prefix != null){
				jpgisCodeTable.processCodeStructure(prefix,reportable);
			}
		}
		
		// curveから線を作る
		processCurveToPolyline();
		
		// orientablecurveから線を作る
		processOrientableCurveToPolyline();
		
		// 地物を処理する
		processFeature0();
		
		// Counts are taken before the maps are cleared below.
		reportable.report(Reportable.REPORT,
		"GM_Pointの数 = " + hashMapPoint.size());

		reportable.report(Reportable.REPORT,
		"GM_Curveの数 = " + hashMapCurve.size());
		reportable.report(Reportable.REPORT,
		"GM_Surfaceの数 = " + hashMapSurface.size());
		
		if (countAnnotation > 0){
			reportable.report(Reportable.REPORT,
			"Annotの数 = " + countAnnotation);
		}
		
		if (jpgisData != null){
			reportable.report(Reportable.REPORT,
			"地物の数 = " + jpgisData.getFeatureSize());
		}

		// 不要なデータを除去
		hashMapPoint.clear();
		hashMapCurve.clear();
		hashMapOrientableCurve.clear();
		hashMapSurface.clear();
		hashMapFeature.clear();
		
		document = null;
	}
	
	/**
	 * recordOrientableCurve
	 * <gml:GM_OrientableCurve gml:id="HG64512_PN0001_GMOC0001"> 
	 * 
	 *  <gml:GM_OrientablePrimitive.orientation>-</gml:GM_OrientablePrimitive.orientation> 
	 * <gml:GM_OrientablePrimitive.primitive xlink:href="#HG64512_PN0001_GP0001"/> 
	 * </gml:GM_OrientableCurve>
	 */
	private void recordOrientableCurve(String id,Element element)
	{
		// Orientation defaults to plus when no orientation element is present.
		String stringCurve = null;
		boolean plus = true;
		
		// ただし、namespaceが変則なので無視して処理
		NodeList nodeList = element.getChildNodes();	
		int nodeListCount = nodeList.getLength();

		// 要素を表すノードのみを対象とする
		for (int ii = 0;ii < nodeListCount;ii++) {
			Node node = nodeList.item(ii);

			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element elementChild = (Element)node;
				// Tag names carry no prefix because elements were created from local names, so
				// both the long and the short element names are accepted.
				String localNameChild = elementChild.getTagName();

				if (localNameChild.compareTo("GM_OrientablePrimitive.orientation") == 0 ||
					localNameChild.compareTo("orientation") == 0){
					// +/-			

					// 子ノードを選択して+-をチェックする
					NodeList nodeListChild1 = elementChild.getChildNodes();
					int nodeListChildCount1 = nodeListChild1.getLength();
					for (int jj = 0;jj < nodeListChildCount1;jj++) {
						Node node1 = nodeListChild1.item(jj);
						// Each text node must be exactly "-" or "+". Anything else is logged and
						// leaves the current sign unchanged.
						if (node1.getNodeType() == Node.TEXT_NODE) {
							String value = node1.getNodeValue();
							if (value.compareTo("-") == 0){
								plus = false;
							}else if (value.compareTo("+") == 0){
								plus = true;
							}else{
								Chk.wrt("JPGISParser::recordOrientableCurve value=[" + value + "]");
							}
						}
					}
				}else if (localNameChild.compareTo("GM_OrientablePrimitive.primitive") == 0 ||
					localNameChild.compareTo("primitive") == 0){
					// 線のstring
					String stringAttribute = elementChild.getAttribute(ATTRIBUTE_IDREF);
					if (stringAttribute != null && stringAttribute.length() > 0){
						stringCurve = stringAttribute;
					}else{
						Chk.wrt("JPGISParser::recordOrienableCurver empty stringID");
					}
				}
			}
		}
		
		// Without a curve reference nothing is stored, so features pointing to this id get no
		// geometry from it.
		if (stringCurve != null){
			hashMapOrientableCurve.put(id,new ElemOrientableCurve(plus,stringCurve));
		}else{
			Chk.wrt("JPGISParser::recordOrientableCurve null stringID");
		}
	}
	
	/**
	 * <geometry>
	 * <gml:GM_Surface gml:id="HG22005_some-190_GMS0001" srsName="EPSG:6668">
	 * <gml:patch>
     * <gml:GM_Polygon>
	 * <gml:boundary>
	 * <gml:GM_CompositeCurve.generator xlink:href="#HG22005_some-190_GMCC0001"/>
	 * </gml:boundary>
	 * </gml:GM_Polygon>
	 * </gml:patch>
	 * </gml:GM_Surface>
	 * </geometry>
	 */
	private void recordSurface0(String id,Element element)
	{
		// 面はGM_Polygonを子要素として複数もつ可能性がある
		NodeList nodeList = element.getElementsByTagName("GM_Polygon");
		int nodeListCount = nodeList.getLength();
		
		if (nodeListCount == 0){
			Chk.wrt("JPGISParser::recordSurface no GM_Polygon");
			return;
		}
		
		// Rings from all polygons go into one flat list. For example, two polygons with one ring
		// each give a list of two ring lists.
		ArrayList arrayList0 = new ArrayList(nodeListCount); 

		for (int ii = 0;ii < nodeListCount;ii++) {
			Element elementPolygon = (Element)nodeList.item(ii);

			// Surfaceの文字列のリスト
			NodeList nodeList1 = elementPolygon.getElementsByTagName("GM_Ring");
			// boundary is used only when the polygon contains no GM_Ring at all.
			if (nodeList1.getLength() == 0){
				// boundaryを探す
				nodeList1 = elementPolygon.getElementsByTagName("boundary");
			}
			
			int nodeListCount1 = nodeList1.getLength();
			for (int ii1 = 0;ii1 < nodeListCount1;ii1++) {
				Element elementGMRing = (Element)nodeList1.item(ii1);
				ArrayList arrayList = recordSurface1(elementGMRing);// 文字列のリスト
				// Rings with no usable generator reference are skipped rather than stored empty.
				if (arrayList != null){
					arrayList0.add(arrayList); // 面を複数の線文字列にしたリストを追加
				}
			}
		}
		
		if (arrayList0.size() > 0){
			hashMapSurface.put(id,arrayList0);
		}else{
			Chk.wrt("JPGISParser::recordSurface0 empty arrayList0");
		}
	}
	
	/**
	 * 
	 * GM_PolygonのGM_GM_Ringに含まれていたGM_CompositeCurve.generatorからstringを取り出す
	 * <gml:GM_CompositeCurve.generator xlink:href="#HG22005_some-190_GMCC0001"/>
	 * 又は
	 * <generator xlink:type="simple" xlink:href="#r1_GMCC0067"/>
	 */
	private ArrayList recordSurface1(Element elementGMRing)
	{
		// The short generator name is searched only when the long form is absent.
		NodeList nodeList = elementGMRing.getElementsByTagName("GM_CompositeCurve.generator");
		if (nodeList.getLength() == 0){
			nodeList = elementGMRing.getElementsByTagName("generator");
		}
		
		int nodeListCount = nodeList.getLength();
	
		if (nodeListCount == 0){
			Chk.wrt("JPGISParser::recordSurface1 no GM_CompositeCurve.generator");
			return null;
		}
		
		ArrayList arrayList = new ArrayList(nodeListCount);
		
		for (int ii1 = 0;ii1 < nodeListCount;ii1++) {
			Element elementGMCC = (Element)nodeList.item(ii1);			
			// Empty idref values are logged and skipped; a ring left with none returns null.
			String stringID = elementGMCC.getAttribute(ATTRIBUTE_IDREF);
			if (stringID != null && stringID.length() != 0){
				arrayList.add(stringID); // 線文字列を追加
			}else{
				Chk.wrt("JPGISParser::recordSurface1 empty stringID");
			}
		}
		
		if (arrayList.size() > 0){
			return arrayList;
		}else{
			Chk.wrt("JPGISParser::recordSurface1 empty arrayList");
		}
		
		return null;
	}

	/**
	 * Curveのstringからpolyline3dを作り、格納したmapにする
	 */
	private void processCurveToPolyline()
	{
		if (hashMapCurve.isEmpty()){
			return;
		}
		
		// Iterating over a copy and using setValue changes the values without altering the map's
		// structure during the loop.
		Object[] objects = hashMapCurve.entrySet().toArray(); // entrySet()から得られたMapのエントリを使う
		
		// 各 curveに対して処理
		for (int ii = 0;ii < objects.length;ii++) {
			Map.Entry entry = (Map.Entry)objects[ii];
			ArrayList[] arrayLists = (ArrayList[])entry.getValue(); // <Point3d/String>[] arrayLists
			
			// One slot per line of the curve. Slots stay null for lines that are skipped or that
			// end too short.
			Polyline3d[] polyline3d = new Polyline3d[arrayLists.length]; // clear
			
			// 線ごとに
			for (int cc = 0;cc < arrayLists.length;cc++) {
				int arraySize = arrayLists[cc].size();
				
				// A line with fewer than two entries cannot form a polyline and is left null.
				if (arraySize < 2){
					Chk.wrt("JPGISParser::processCurveToPolyline size=" + arraySize);
					continue;
				}
				
				Object[] array = arrayLists[cc].toArray();
				
				// GM_Pointに変換する
				polyline3d[cc] = new Polyline3d(arraySize);
				for (int jj = 0;jj < arraySize;jj++) {
					// Inline Point3d values are copied directly. A String is a GM_Point id looked
					// up now that parsing is complete, so a curve may refer to a point defined
					// later in the file.
					if (array[jj] instanceof Point3d){
						Point3d point3d = (Point3d)array[jj];
						polyline3d[cc].append(point3d.x,point3d.y,point3d.z);
					}else if (array[jj] instanceof String){
						String string = (String)array[jj];
						// stringの場合はGM_Pointから参照する
						Point3d point3d = (Point3d)hashMapPoint.get(string);
						if (point3d != null){
							polyline3d[cc].append(point3d.x,point3d.y,point3d.z);
						}else{
							Chk.wrt("JPGISParser::processCurveToPolyline no point string0=[" + string + "]");
						}
					}else{
						Chk.wrt("JPGISParser::processCurveToPolyline known " + array[jj]);
					}
				}

				// Unresolved ids are only logged and skipped. For example, three entries with two
				// unknown point ids leave one point, so the slot is nulled.
				if (polyline3d[cc].size() < 2){
					Chk.wrt("JPGISParser::processCurveToPolyline polyline3d.size=" + polyline3d[cc].size());
					polyline3d[cc] = null;
				}
			}

			// From here on every value in this map is a Polyline3d[].
			entry.setValue(polyline3d); // replace
		}
	}
	
	/**
	 * GM_OrientableCurveのstringに対してcurveが作成された後に使う
	 */
	private void processOrientableCurveToPolyline()
	{
		if (hashMapOrientableCurve.isEmpty()){
			return;
		}
		
		Object[] objects = hashMapOrientableCurve.entrySet().toArray(); // entrySet()から得られたMapのエントリを使う
		
		// 各 curveに対して処理
		for (int ii = 0;ii < objects.length;ii++) {
			Map.Entry entry = (Map.Entry)objects[ii];
			ElemOrientableCurve elemOrientableCurve = (ElemOrientableCurve)entry.getValue();
			String stringCurve = elemOrientableCurve.stringCurve;
			
			// Only GM_Curve ids are resolved here, and the values must already be Polyline3d[],
			// which processCurveToPolyline ensures.
			Polyline3d[] polyline3dCurve = (Polyline3d[])hashMapCurve.get(stringCurve);
			if (polyline3dCurve != null){
				Polyline3d[] polyline3dOrientableCurve = new Polyline3d[polyline3dCurve.length];
				for (int jj = 0;jj < polyline3dCurve.length;jj++) {
					if (polyline3dCurve[jj] == null){
						continue;
					}
					// Cloning keeps the reversal from changing the base curve, which other
					// features or surfaces may also use.
					polyline3dOrientableCurve[jj] = (Polyline3d)polyline3dCurve[jj].clone(); // これをしないと方向を反転できない
					if (! elemOrientableCurve.plus){
						polyline3dOrientableCurve[jj].reverse();
					}
				}
				
				entry.setValue(polyline3dOrientableCurve); // replace
			}else{
				Chk.wrt("JPGISParser::processOrientableCurveToPolyline null polyline3d for string=[" + stringCurve + "]");
				// A null value makes later lookups fall through. After this loop every value is a
				// Polyline3d[] or null, never an ElemOrientableCurve.
				entry.setValue(null); // replace
			}
		}
	}
	
	/**
	* JPGISFeatureElementを作成し、JPGISDataに加える
	* hashMapFeatureに格納された全ての要素Featureを処理する
	*
	*/
	private void processFeature0()
	{
		HashMap tagNameTable = null;
		int count = hashMapFeature.size();
		
		// With no stored features, jpgisData stays null, and the sheet rectangle features are not
		// added either.
		if (count == 0){
			// ファイル %s には属性[id]を持つ地物がありません
			reportable.report(Reportable.WARNING,file.getAbsolutePath() + "には属性[id]を持つ地物がありません");
			return;
		}else{
			// Without a schema prefix the tag name table stays null and is passed on as null.
			if (jpgisSchema != null){
				String prefix = jpgisSchema.getSchemaPrefix();
				if (prefix != null){
					tagNameTable = JPGISUtil.getTagNameTable(prefix,reportable);
				}else{
					Chk.wrt("JPGISParser::processFeature0 null prefix");
				}
			}
		}
		
		// HashMap order is unspecified, so features are not added in file order.
		Object[] objects = hashMapFeature.values().toArray();

		// 地物を作成し、JPGISDataに加える
		jpgisData = new JPGISData(file.getAbsolutePath(),file.getName(),jxsData,jpgisCodeTable,tagNameTable, spacialRef);

		// 要素Featureを処理する
		for (int ii = 0;ii < count;ii++) {
			Element element = (Element)objects[ii];
			processFeature1(element, tagNameTable, jpgisData);
		}
		
		// 図郭の地物を加える
		if (! arrayListRectangle.isEmpty()){
			objects = arrayListRectangle.toArray();
			// 処理
			for (int ii = 0,size = objects.length;ii < size;ii++) {
				JPGISFeature feature = (JPGISFeature)objects[ii];
				feature.setJpgisData(jpgisData);
				jpgisData.addFeature(feature);
			}
		}
	}
	
	/**
	* JPGISの要素Featureを処理し、地物の情報を作成する
	*
	*/	
	private void processFeature1(Element element,HashMap tagNameTable,JPGISData jpgisData)
	{
		String name = XMLUtil.getLocalName(element);
		String japanName = JPGISUtil.getJapaneseName(element,tagNameTable);
		
		String id = element.getAttribute(ATTRIBUTE_ID);
		String uuid = element.getAttribute("uuid");
		JPGISFeature feature = new JPGISFeature(name,japanName,id,uuid,jpgisData);
		
		// 属性を設定する
		feature.setJpgisAttribute0(element,jxsData,tagNameTable,false);		
		
		String valueTag = null;
		
		// 属性のelevationを求める		
		// elevationTagName[0]="height";
		// elevationTagName[1]="標高";	
		
		boolean elevation = false;
		// -999.0 marks that no elevation attribute was found. All later tests use greater than
		// -999.0 to detect a real value.
		double elevationD = -999.0; // 標高が見つからないを考慮
		
		if (elevationTagName != null){
			// The first candidate whose text is numeric wins, local name before Japanese name. For
			// example, with height then 標高, a missing or non-numeric height lets 標高 be tried next.
			for (int ii = 0;ii < elevationTagName.length;ii++) {
				if (elevationTagName[ii] == null || elevationTagName[ii].length() == 0){
					continue;
				}

				// ローカル名で指定されている場合に対応
				JPGISAttribute attribute = feature.getAttributeByLocalName(elevationTagName[ii]);
				if (attribute == null){
					// 日本語名で指定されている場合に対応する
					attribute = feature.getAttributeByJapanName(elevationTagName[ii]);
				}
				
				if (attribute != null){
					valueTag = attribute.getTextString();
					
					if (valueTag != null && valueTag.length() > 0 && StringUtil.isNumber(valueTag)){
						elevationD = StringUtil.parseDouble(valueTag);
						elevation = true;
						break; // from for loop
					}
				}
			}
		}
		
		// 地物に含まれる幾何情報を解析する
		
		if (id.compareTo("ea12") == 0){
			Chk.wrt("JPGISParser::processFeature1 find ea12");
		}
		
		// Limits the own-id fallback to one child, so several children without idref do not add
		// the same geometry again.
		boolean ownIdUsed = false;
		
		NodeList nodeList = element.getChildNodes();
		int nodeListCount = nodeList.getLength();
		for (int ii = 0;ii < nodeListCount;ii++) {
			Node node = nodeList.item(ii);
			
			if (node.getNodeType() == Node.ELEMENT_NODE){
				Element elemChild = (Element)node;

				String stringIdref = elemChild.getAttribute(ATTRIBUTE_IDREF);
				// The first child without an idref falls back to the feature's own id, because a feature
				// whose own body parsed as a point or curve was stored under its id in endElement;
				// this lookup retrieves that geometry.
				if (stringIdref == null || stringIdref.length() == 0){
					if (ownIdUsed){
						continue;
					}
					ownIdUsed = true;
					// 子のGM等が属性[idref]ではなく属性[id]をもつ
					stringIdref = element.getAttribute(ATTRIBUTE_ID);
				}
				
				// Still empty when the feature itself has no id.
				if (stringIdref == null || stringIdref.length() == 0){
					continue;
				}
				
				// Lookup order is point, curve, orientable curve, then surface; the first hit is
				// used and the child is done.
				Point3d point3d = (Point3d)hashMapPoint.get(stringIdref);			
				if (point3d != null){
					// 注意：地物にGM_Featureなどの要素そのもの（jpgisPoint）を追加する
					if ((point3d.z <= -999.0 && elevationD > -999.0)){
						// z is undefine
						// 標高の属性が見つかった場合にはそれを使う
						feature.addGeom(new JPGISPoint(point3d.x,point3d.y,elevationD,elevation,false,feature));
					}else{
						feature.addGeom(new JPGISPoint(point3d.x,point3d.y,point3d.z,elevation,false,feature));
					}
					continue;
				}
			
				Polyline3d[] polyline3d = (Polyline3d[])hashMapCurve.get(stringIdref);
				if (polyline3d == null){
					polyline3d = (Polyline3d[])hashMapOrientableCurve.get(stringIdref);
				}
				
				if (polyline3d != null){
					// deep copy
					Polyline3d[] polyline3dClone = new Polyline3d[polyline3d.length];
					
					for (int jj = 0;jj < polyline3d.length;jj++) {
						if (polyline3d[jj] == null){
							ErrorLog.println("JPGISParser::processFeature1 null polyline3d0 jj=" + jj);
							continue;
						}
						
						// Each line is cloned because setZ below would otherwise change the
						// polyline that other features also reference.
						polyline3dClone[jj] = (Polyline3d)polyline3d[jj].clone();

						if (polyline3dClone[jj].isUndefElevation()){
							if (elevationD > -999.0){
								polyline3dClone[jj].setZ(elevationD);
							}
						}else{
							// A line with defined heights sets the shared flag, which then also
							// applies to geometry added later for this feature.
							elevation = true;
						}
					}
					
					feature.addGeom(new JPGISCurve(true,polyline3dClone,elevation,false,feature));
					continue;
				}
				
				// Polyline3dに対応するものがなければArrayList<Surface^文字列>を探す
				// surface
				ArrayList arrayList = (ArrayList)hashMapSurface.get(stringIdref);
				// Surfaces are resolved into rings from the curve maps in processFeature2.
				if (arrayList != null){
					processFeature2(stringIdref,arrayList,feature,elevation,elevationD);
					continue;
				}
				
				// 以下、子要素の名前から型を決める
				String tagNameChild = XMLUtil.getLocalName(elemChild); // tagName;
				
				int valueType = JPGISInfo.TYPE_UNKNOWN;
				if (jxsData != null){
					valueType = jxsData.getTypeCode(name,tagNameChild);
				}
				
				// 未定義の場合
				if (valueType == JPGISInfo.TYPE_UNKNOWN){
					if (tagNameChild.compareTo("地点") == 0){
						valueType = JPGISInfo.TYPE_GM_POINT;
					}
					if (tagNameChild.compareTo("場所") == 0){
						valueType = JPGISInfo.TYPE_GM_CURVE;
					}
					if (tagNameChild.compareTo("範囲") == 0){
						valueType = JPGISInfo.TYPE_GM_SURFACE;
					}
					if (tagNameChild.compareTo("pos") == 0){
						valueType = JPGISInfo.TYPE_GM_POINT;
					}
					if (tagNameChild.compareTo("loc") == 0){
						valueType = JPGISInfo.TYPE_GM_CURVE;
					}
					if (tagNameChild.compareTo("locs") == 0){
						valueType = JPGISInfo.TYPE_GM_CURVE;
					}
					if (tagNameChild.compareTo("area") == 0){
						valueType = JPGISInfo.TYPE_GM_SURFACE;
					}
					if (tagNameChild.compareTo("coverage") == 0){
						valueType = JPGISInfo.TYPE_CV_DISCRETE_GRID_POINT_COVERAGE;
					}
					// Matches any name with ".area" after its first character, such as a property
					// path.
					if (tagNameChild.indexOf(".area") > 0){
						valueType = JPGISInfo.TYPE_GM_SURFACE;
					}
					
					if (tagNameChild.compareTo("MapSml.dispPos") == 0){
						valueType = JPGISInfo.TYPE_GM_POINT;
					}
					
					// 注記の解析
					if (tagNameChild.compareTo("Annot.st") == 0){
						valueType = JPGISInfo.TYPE_ANNOTATION;
					}
				}
		
				switch(valueType){
				case JPGISInfo.TYPE_ANNOTATION: // 注記の解析
					{

						Element elementPos = elemChild;// Annot.st
						
						// <wkg-mp:Annot.stl>
						// <wkg-mp:BsDisp.bsP>
						//   <wkg-mp:BsPoint gml:id="HG32152_NBM-LM_PT0059S">
						//   <wkg-mp:BsPDisp.agl>0</wkg-mp:BsPDisp.agl>
						//   <wkg-mp:BsPDisp.sz>1</wkg-mp:BsPDisp.sz>
						//     <gml:pointMember>
						//     <gml:GM_Point gml:id="c1_PT0061P" srsName="EPSG:6668">
						//       <gml:pos srsName="EPSG:6668">35.2779935 139.016409</gml:pos>		
						//     </gml:GM_Point>
						//   </gml:pointMember>
						//  </wkg-mp:BsPoint>
						// </wkg-mp:BsDisp.bsP>
						
						Element elementStl = XMLUtil.getFirstElement(element,"Annot.stl");
						if (elementStl != null){
							
							Element elementBsp = XMLUtil.searchFirstElementNest(elementStl, "BsDisp.bsP");								
							if (elementBsp != null){
								Point3d point = JPGISReader.parsePoint(elementBsp,false);
								if (point != null){
									// The angle defaults to 0 when BsPDisp.agl is missing.
									double agl = 0.0;// angle;
									Element elmAgl = XMLUtil.searchFirstElementNest(elementStl, "BsPDisp.agl");
									if (elmAgl != null){
										String vl = XMLUtil.getTextString(elmAgl);
										if (vl != null){
											agl = StringUtil.parseDouble(vl);
										}
									}

									// The Annot.st child's idref selects a stored element whose
									// first child supplies the text and whose local name is passed
									// as the layer name.
									String idref = elementPos.getAttribute(ATTRIBUTE_IDREF);
									if (idref != null && idref.length() > 0){
									
										Element elementLayer = (Element)hashMapFeature.get(idref);
										// <Annot>
										// - <Annot.st>
										//   <Annot.txt>...</Annot.txt> 
										//   </Annot.st>
										// - <Annot.stl>
										
										String localName = XMLUtil.getLocalName(elementLayer);
										Element elmchild = XMLUtil.getFirstElement(elementLayer);
										if (elmchild != null){
											String value = XMLUtil.getTextString(elmchild);
											if (value != null && value.length() > 0){
												feature.addGeom(
												new JPGISAnnotation(point.x,point.y,point.z,agl,value,localName,idref,elevation,false,feature)
												);
												countAnnotation++;
											}
										}
									}
								}
							}
						}
					}

					break;

				default:
					break;
				}
				
				// 参照先が見つからない場合を記録する
				if (hashMapFeature.get(stringIdref) == null){
					Chk.wrt("JPGISParser::processFeature1 unknown stringIdref=[" + stringIdref + "]");
				}
			}
		}	
	
		// Features without live geometry are dropped, except NBMMapBorder, which gets a rectified
		// grid built from the record and cell maps.
		if (feature.hasAliveGeom()){
			jpgisData.addFeature(feature);
		}else{
			if (name.compareTo("NBMMapBorder") == 0){
				// 地図郭を追加する
				JPGISRectifiedGrid jpgisRectifiedGrid = JPGISRectifiedGrid.parseRectifiedGrid(element,feature);
				if (jpgisRectifiedGrid != null){
					jpgisRectifiedGrid.initialize(hashMapCell,hashMapRecord);
					feature.addGeom(jpgisRectifiedGrid);
					jpgisData.addFeature(feature);
				}
			}else if (name.compareTo("TM_Period") == 0){ // レイヤを無視
			}else if (name.compareTo("Gate") == 0){ // レイヤを無視
			}else if (name.compareTo("City") == 0){
			}else if (name.compareTo("RecordType") == 0){
			}
		}
		
		// 全てのタグを確認する
		feature.setElementInfo(element,jxsData,tagNameTable,jpgisSchema,false);
	}
	
	/**
	 * 面であるArrayList<文字列のArrayList>を処理する
	 */
	private void processFeature2(String stringId,ArrayList arrayList,JPGISFeature jpgisFeature,boolean elevation,double elevationD)
	{	
		// Each ring list becomes its own geometry in both branches below.
		if (separateToOuterAndInnder){
		
			// 平面上で内包関係を認識するようにする
			int listSize = arrayList.size();
		
			for (int ii = 0;ii < listSize;ii++) { // CompositeCurve単位でループ
				ArrayList arrayListSurface = (ArrayList)arrayList.get(ii); // arrayListSurface: の線文字列のArrayList
			
				// netPathを作る
				Rect2d bound = new Rect2d();
				int linkSize = 0;
			
				int listSizeSurface = arrayListSurface.size();
		
				for (int jj = 0;jj < listSizeSurface;jj++) {
					String stringCurve = (String)arrayListSurface.get(jj);
					Polyline3d[] polyline3d = (Polyline3d[])hashMapCurve.get(stringCurve);			
					if (polyline3d == null){
						polyline3d = (Polyline3d[])hashMapOrientableCurve.get(stringCurve);
					}
				
					if (polyline3d != null){
						// rectangleを作る
						bound.expand(polyline3d);
						for (int pp = 0;pp < polyline3d.length;pp++) {
							if (polyline3d[pp] != null){
								linkSize += polyline3d[pp].size();					
							}
						}
					}else{
						Chk.wrt("JPGISParser::processFeature2 no polyline3d [" + stringCurve + "]");
					}
				
				}
				
				// A ring whose curves resolve to no points is skipped.
				if (linkSize == 0){
					Chk.wrt("JPGISParser::processFeature2 count is zero");
					continue;
				}
				
				NetWork net = new NetWork(bound,linkSize);

				for (int jj = 0;jj < listSizeSurface;jj++) {
					String stringCurve = (String)arrayListSurface.get(jj);
					Polyline3d[] polyline3d = (Polyline3d[])hashMapCurve.get(stringCurve);
					if (polyline3d == null){
						polyline3d = (Polyline3d[])hashMapOrientableCurve.get(stringCurve);
					}
				
					if (polyline3d != null){
						for (int pp = 0;pp < polyline3d.length;pp++) {
							if (polyline3d[pp] != null){
								net.addLink(polyline3d[pp].size(),polyline3d[pp].getX(),polyline3d[pp].getY(),polyline3d[pp]);
							}
						}
					}
				}

				// The network joins the links into paths. A null result skips the ring, and more
				// than one path is logged but kept.
				NetPath[] netpath = net.getNetPath();
				if (netpath == null){
					continue;
				}
			
				if (netpath.length > 1){
					Chk.wrt("JPGISParser::processFeature2　netPath.length=" + netpath.length + " for ii=" + ii);
				}
			
				Polyline3d[] polyline3dSurface = new Polyline3d[netpath.length];
				for (int dd = 0;dd < netpath.length;dd++) {
					// Each path becomes one polyline, and undefined heights take the attribute
					// elevation when one was found.
					polyline3dSurface[dd] = netpath[dd].createPolyline3d();
					if (elevationD > -999.0 && polyline3dSurface[dd].isUndefElevation()){
						polyline3dSurface[dd].setZ(elevationD);
					}
				}
				
				for (int dd = 0;dd < polyline3dSurface.length;dd++) {
					if (elevationD > -999.0 && polyline3dSurface[dd].isUndefElevation()){
						polyline3dSurface[dd].setZ(elevationD);
					}
				}
			
				// GM_Surfaceを追加する
				// separate=trueのときGM_Surfaceから作成されたGM_Curveは面からはがれて成分となる			
				jpgisFeature.addGeom(new JPGISCurve(false,polyline3dSurface,elevation,false,jpgisFeature));
			}		
		}else{
			// Concatenates every line of a ring in listed order into one polyline. For curves A
			// then B, the result is A's points followed by B's.
			int listSize = arrayList.size();
		
			// マルチサーフェイスを
			for (int ii = 0;ii < listSize;ii++) {
				ArrayList arrayListSurface = (ArrayList)arrayList.get(ii);// surface
			
				Polyline3d pl3D = null;
				int sfcSize = arrayListSurface.size();
				for (int jj = 0;jj < sfcSize;jj++) { 
					String stringCurve = (String)arrayListSurface.get(jj);
					Polyline3d[] polyline3d = (Polyline3d[])hashMapCurve.get(stringCurve);
					if (polyline3d == null){
						polyline3d = (Polyline3d[])hashMapOrientableCurve.get(stringCurve);
					}
				
					if (polyline3d != null){
						for (int k = 0;k < polyline3d.length;k++) {
							if (polyline3d[k] == null){
								continue;
							}
							if (pl3D == null){
								// The first line is cloned so the appends below do not grow the
								// polyline stored in the map.
								pl3D = (Polyline3d)polyline3d[k].clone();
							}else{
								pl3D.append(polyline3d[k]);
							}
						}
					}else{
						Chk.wrt("JPGISParser::processFeature2 no polyline3d [" + stringCurve + "]");
					}
				}
				
				if (pl3D != null){
					if (elevationD > -999.0 && pl3D.isUndefElevation()){
						pl3D.setZ(elevationD);
					}
					
					// Polyline3dからPolyline3d[]への変換
					Polyline3d[] polyline3dPoly = new Polyline3d[1];
					polyline3dPoly[0] = pl3D;
					
					// GM_Surfaceを追加する
					jpgisFeature.addGeom(new JPGISCurve(false,polyline3dPoly,elevation,false,jpgisFeature)); // separateToOuterAndInnder=false
				}
			}
		}
	}
	
	private void processCodeLists(Element element)
	{
		String name = null;
		String source = null;
		
		// Child texts named name and source are collected, and the last occurrence of each wins.
		NodeList nodeList = element.getChildNodes();
		int nodeListCount = nodeList.getLength();

		for (int ii = 0;ii < nodeListCount;ii++) {
			Node node = nodeList.item(ii);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element elemChild = (Element)node;
				String localNameChild = XMLUtil.getLocalName(elemChild); // do not use getTag
				if (localNameChild.compareTo("name") == 0){
					name = XMLUtil.getTextString(elemChild);
				}else if (localNameChild.compareTo("source") == 0){
					source= XMLUtil.getTextString(elemChild);
				}
			}
		}
		
		if (source != null){
			// A code list is loaded only when a source is given; the data file is passed along
			// with it.
			jpgisCodeTable.readCodeXml(file,source,name,reportable);
		}else{
			// ソース名がありません
			Chk.wrt("JPGISParser::processCodeLists name=[" + name + "] source=[" + source +"]");
		}
	}
	
	/**
	 * RS_CRS解析
	 */
	private void processRS_CRS(Element element)
	{
		// The short element name is searched only when no RS_Identifier.code exists.
		NodeList nodeList = element.getElementsByTagName("RS_Identifier.code");
		if (nodeList.getLength() == 0){
			nodeList = element.getElementsByTagName("code");
		}
		int nodeListCount = nodeList.getLength();
		
		// Every code found is parsed in document order into the same spacialRef.
		for (int ii = 0;ii < nodeListCount;ii++) {
			Element elementChild = (Element)nodeList.item(ii);
			String codeSpacialRef = XMLUtil.getTextString(elementChild);
			
			JPGISUtil.parseReference(codeSpacialRef,spacialRef,reportable);
		}
	}
	
	/**
	 * Null until endDocument has run, and still null when the file had no stored features.
	 */
	public JPGISData getJpgisData(){
		return jpgisData;
	}
	

	// ErrorHandler
	
	/**
	 * 警告が発生した際に行う処理を実装する。
	 * @param e SAXParseException
	 * @exception SAXException
	 */
	public void warning(SAXParseException e) throws SAXException {
		// SAX warnings are reported at the lower REPORT level, and parsing continues.
		report(Reportable.REPORT,"Warning",e);
	}

	/**
	 * エラーが発生した際に行う処理を実装する。
	 * @param e SAXParseException
	 * @exception SAXException
	 */
	public void error(SAXParseException e) throws SAXException {
		// Recoverable errors are reported as warnings and parsing continues.
		report(Reportable.WARNING,"Error",e);
	}

	/**
	 * 致命的なエラーが発生した際に行う処理を実装する。
	 * @param e SAXParseException
	 * @exception SAXException
	 */
	public void fatalError(SAXParseException e) throws SAXException {
		report(Reportable.WARNING,"致命的なエラー",e);
		
		// Rethrowing stops the parse after the fatal error has been reported.
		throw e; // 中断する
	}
	
	private void report(int messageLevel,String typeMessage,SAXParseException exception)
	{
		// [error:00行目,00カラム目]の形式で出力
		
		int columnNumber = exception.getColumnNumber();
	
		reportable.report(messageLevel,
			"[" + typeMessage + ":" + exception.getLineNumber() + "行目" + (columnNumber > 0 ? "," + columnNumber + "カラム目]" : "]"));
			
		reportable.report(messageLevel,exception.getMessage());
	}
	
	/**
	 * 図郭の要素から地物を作成し、arrayListRectangleに加える
	 */
	private void processSheetRectangle(String name)
	{
		// elementCurrent is the closing 図郭 element here, because endElement calls this before
		// clearing the subtree state.
		Polyline3d polyline3dArea = JPGISReader.parseSheetRectangle(elementCurrent,false);
		
		// 地物の名前を作成する
		String stringName = name;
		String id = elementCurrent.getAttribute(ATTRIBUTE_ID);
		String uuid = elementCurrent.getAttribute("uuid");
		
		// The local name serves as both the name and the display name. jpgisData is still null at
		// this point and is set later in processFeature0.
		JPGISFeature jpgisFeature = new JPGISFeature(name,stringName,id,uuid,jpgisData);
		
		Polyline3d[] polyline3dSurface = new Polyline3d[1];
		polyline3dSurface[0] = polyline3dArea;
		jpgisFeature.addGeom(new JPGISCurve(false,polyline3dSurface,false,false,jpgisFeature));

		// 属性を設定する
		HashMap hashMap = null;
		jpgisFeature.setJpgisAttribute0(elementCurrent,jxsData,hashMap,false);
		
		arrayListRectangle.add(jpgisFeature);

		// 全てのタグを確認する
		jpgisFeature.setElementInfo(elementCurrent,jxsData,hashMap,jpgisSchema,false);
	}
	
	/**
	 * 内部情報の格納用
	 */
	private class ElemOrientableCurve
	{
		/**
		 * False makes processOrientableCurveToPolyline reverse each cloned line.
		 */
		boolean plus;
		/**
		 * Id of the GM_Curve whose polylines this orientable curve reuses.
		 */
		String stringCurve;
		ElemOrientableCurve(boolean plus,String stringCurve){
			this.plus = plus;
			this.stringCurve = stringCurve;
		}
	}
}
