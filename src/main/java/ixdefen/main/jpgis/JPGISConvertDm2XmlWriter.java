/*
 * Converts DM map elements of one class code into JPGIS XML files by copying a line template and
 * inserting generated feature XML at marker lines. Call open once, then processFeature0 for each
 * feature, then close. The template is split by six marker lines into a header, a geometry
 * section, a middle part, a port section and a trailer. _printingStatus records which section is
 * open and only moves forward. Feature content comes from walking an XSD schema Document:
 * processFeature2, processMisc and processElement recurse through element, complexType, extension
 * and ref definitions. processElement writes geometry, time values, annotation text or theme
 * values.
 */
package ixdefen.main.jpgis;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.jpgis.JPGISUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.file.xsd.XSDUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes the features of one class of a DM file into JPGIS XML files built from a template.
 */
public class JPGISConvertDm2XmlWriter implements Comparable
{
	/**
	 * Markers are matched as substrings of template lines. printTemplate copies the lines between
	 * two markers, and the marker lines themselves are never written to the output.
	 */
	private static final String TEMPLATE_GEOM_BEGIN			= "TEMPLATE_GEOM_BEGIN";
	private static final String TEMPLATE_GEOM_CONTENT		= "TEMPLATE_GEOM_CONTENT";
	private static final String TEMPLATE_GEOM_END			= "TEMPLATE_GEOM_END";
	private static final String TEMPLATE_PORT_BEGIN			= "TEMPLATE_PORT_BEGIN";
	private static final String TEMPLATE_PORT_CONTENT		= "TEMPLATE_PORT_CONTENT";
	private static final String TEMPLATE_PORT_END			= "TEMPLATE_PORT_END";
	
	/**
	 * Local names of XSD schema nodes that processMisc dispatches on when walking a feature's type
	 * definition.
	 */
	private static final String LOCAL_NAME_ELEMENT			= "element";
	private static final String LOCAL_NAME_COMPLEX_TYPE		= "complexType";
	private static final String LOCAL_NAME_COMPLEX_CONTENT	= "complexContent";
	private static final String LOCAL_NAME_ANNOTATION		= "annotation";
	private static final String LOCAL_NAME_EXTENSION		= "extension";
	private static final String LOCAL_NAME_SEQUENCE			= "sequence";
	
	private static final String ATTR_NAME_NAME				= "name";
	private static final String ATTR_NAME_TYPE				= "type";
	private static final String ATTR_NAME_BASE				= "base";
	private static final String ATTR_NAME_REF				= "ref";
	
	/**
	 * An extension whose base has this local name is not followed into, so the base-type recursion
	 * stops there.
	 */
	private static final String ATTR_VALUE_IM_OBJECT		= "IM_Object";
	private static final String ATTR_VALUE_TM_INSTANT		= "TM_Instant";
	private static final String ATTR_VALUE_TM_PERIOD		= "TM_Period";
	private static final String ATTR_VALUE_INTEGER			= "Integer";
	private static final String ATTR_VALUE_DECIMAL			= "Decimal";
	
	private static final String ATTR_VALUE_GM_POINT			= "GM_Point";
	private static final String ATTR_VALUE_GM_CURVE			= "GM_Curve";
	private static final String ATTR_VALUE_GM_SURFACE		= "GM_Surface";
	
	private static final String TYPE_VALUE_ref_JP_MapSymbolElement = "ref_JP_MapSymbolElement";
	
	private static final String NAME_VALUE_MapSml_sml		= "MapSml.sml";
	
	private static final String TYPE_VALUE_BsPDisp			= "BsPDisp";
	private static final String NAME_VALUE_MapSml_dispPos	= "MapSml.dispPos";
	
	private static final String TYPE_VALUE_CharacterString	= "CharacterString";
	private static final String NAME_VALUE_DMFtAnnot_name	= "DMFtAnnot.name";
	private static final String NAME_VALUE_Map2500FtAnnot_name = "Map2500FtAnnot.name";
	
	private static final String ATTR_VALUE_VISIBILITY			= "Visibility";
	private static final String ATTR_VALUE_CLASS_OF_SHORELINE	= "ClassOfShoreline";
	private static final String ATTR_VALUE_LIFE_SPAN			= "lifeSpan";
	private static final String ATTR_VALUE_CODE					= "code";
	private static final String ATTR_VALUE_ALTITUDE				= "altitude";
	
	private static final int DECIMAL_PLACE	= 3; // coordinate precision 0.001m
	
	/**
	 * Tells which template section the writer is inside. open2 sets YET, and within one file
	 * processFeature0 only moves it to GEOM or PORT, or from GEOM to PORT.
	 */
	private static final int PRINTING_STATUS_YET	= 0;
	private static final int PRINTING_STATUS_GEOM	= 1;
	private static final int PRINTING_STATUS_PORT	= 2;
	
	/**
	 * _preSpace holds the leading text of the template line that holds the current content marker,
	 * and is printed before every generated line. _geometryDone is reset per feature and set by
	 * every print helper, so only the first geometry element of a feature is written.
	 * _mustPrintAnnot asks for an fp:Annot block after the feature's closing tag.
	 */
	private String	_encoding;
	private String	_prefixGeom;
	private String	_prefixPort;
	private int		_classCode;
	private String	_featureName;
	private String[] _templateXml;
	private String	_preSpace = "";
	private boolean _geometryDone;
	private boolean _mustPrintAnnot;
	private int		_printingStatus;
	private Reportable _reportable;

	/**
	 * _fileNumber counts the output files and goes into their names. _numberID is the ID for the
	 * next feature and keeps counting across files. _fileSize is the byte count after which the
	 * current file is closed.
	 */
	private int				_fileNumber;
	private int				_numberID;
	private int				_idDigit;
	private int				_fileSize;
	private File 			_folderXml;
	private File 			_fileXml;
	/**
	 * The data stream is kept only for size(), which counts the encoded bytes that have reached
	 * it.
	 */
	private DataOutputStream _dataOutputStream;
	private PrintWriter		_printWriter;
	
	/**
	 * When true, processFeature2 and processMisc trace every schema node they visit through
	 * Chk.wrt.
	 */
	private boolean			debug20110319 = true;
	
	/**
	 * @param featureName 	: class name of the feature list (ex. MapXXX)
	 * @param classCode 	: target class
	 */
	public JPGISConvertDm2XmlWriter(String featureName, int classCode, String encoding, String prefixGeom, String prefixPort, String[] templateXml
						, int numberID, int idDigit, int fileSize, Reportable reportable)
	{
		// Only stores settings; no file exists until open is called. If processFeature0 runs
		// without open, _folderXml is null and it returns false.
		_featureName	= featureName;
		_classCode 		= classCode;
		_encoding		= encoding;
		_prefixGeom		= prefixGeom;
		_prefixPort		= prefixPort;
		_templateXml 	= templateXml;
		_numberID		= numberID;
		_idDigit		= idDigit;
		_fileSize		= fileSize;
		_reportable 	= reportable;
	}
	
	public final boolean open(File folderXml)
	{
		// Resetting to 0 makes the first file from open1 carry the counter 1, formatted by
		// Fmt.fmtZero to width 4.
		_fileNumber = 0;
		_folderXml	= folderXml;
		
		return open1();
	}
	
	private final boolean open1()
	{
		// The counter is increased before the name is built, so each roll-over from
		// processFeature0 gets a new file name and does not overwrite the last one.
		_fileNumber++;
		_fileXml	=  new File(_folderXml, _classCode + "_" + _featureName + "_" + Fmt.fmtZero(_fileNumber,4) + ".xml");
		
		try
		{
			// Stream chain: file bytes, then a byte-counting DataOutputStream, then an encoder for
			// _encoding, then a PrintWriter. An unknown encoding name throws an IOException
			// subclass, which the second handler reports.
			FileOutputStream fileOutputStream = new FileOutputStream(_fileXml);
			_dataOutputStream = new DataOutputStream(fileOutputStream);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(_dataOutputStream, _encoding);
			_printWriter = new PrintWriter(outputStreamWriter);
			
			open2();
		}
		catch (FileNotFoundException exception)
		{
			// Either failure is reported as a warning with the absolute path, and false tells
			// processFeature0 to stop.
			_reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + _fileXml.getAbsolutePath() + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
			return false;
		}
		catch (IOException exception)
		{
			_reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + _fileXml.getAbsolutePath() + "\u306e\u66f8\u304d\u51fa\u3057\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
			return false;
		}
	
		return true;
	}
	
	private void open2()
	{
		// Writes the template header, from the first line up to the geometry-begin marker, before
		// any feature is added.
		printTemplate(null, TEMPLATE_GEOM_BEGIN);
		
		_printingStatus = PRINTING_STATUS_YET;
	}
	
	public boolean close()
	{
		// Guards against a second close, or a close after a failed open, because the finally block
		// below nulls the writer.
		if (_printWriter == null)
		{
			ErrorLog.println("JPGISConvertDm2XmlWriter::close null _printWriter");
			return false;
		}
	
		// sections without content are left out
		switch (_printingStatus)
		{
			// YET skips the whole geometry section. GEOM writes the rest of the geometry section
			// after its content marker. PORT writes the rest of the port section after its content
			// marker. In the YET and GEOM cases the port section is skipped entirely.
			case PRINTING_STATUS_YET:
				printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
				break;
			case PRINTING_STATUS_GEOM:
				printTemplate(TEMPLATE_GEOM_CONTENT, TEMPLATE_GEOM_END);
				printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
				break;
			case PRINTING_STATUS_PORT:
				printTemplate(TEMPLATE_PORT_CONTENT, TEMPLATE_PORT_END);
				break;
		}
		
		// The trailer after the port-end marker is always written, so every file gets the
		// template's closing lines.
		printTemplate(TEMPLATE_PORT_END, null);
		
		try
		{
			_printWriter.close();
			// PrintWriter hides I/O errors, so checkError is the only way to find a failed write
			// or close. Throwing here turns it into the false result.
			if (_printWriter.checkError())
			{
				throw new java.io.IOException();
			}
			_reportable.report(Reportable.GOODNEWS, _fileXml.getAbsolutePath() + "\u3092\u4fdd\u5b58\u3057\u307e\u3057\u305f");
		}
		catch (Exception exception)
		{
			ErrorLog.println("JPGISConvertDm2XmlWriter::close Exception");
			return false;
		}		
		finally
		{
			// Nulling _fileXml is what makes the next processFeature0 call open a new numbered
			// file.
			_fileXml 		= null;
			_printWriter 	= null;
			_dataOutputStream = null;
		}
		
		return true;
	}
	
	private void setPreSpace(String tag)
	{
		// Takes the text before the tag on the first template line that contains it. For example,
		// a marker line that starts with two tabs sets _preSpace to two tabs. If no line contains
		// the tag, the previous value stays.
		for (int i = 0; i < _templateXml.length; i++)
		{
			int iPos = _templateXml[i].indexOf(tag);
			if (iPos >= 0)
			{
				_preSpace = _templateXml[i].substring(0, iPos);
				break;	
			}
		}
	}
	
	/**
	 * Both searches start from the top of the template, so only the first occurrence of each
	 * marker counts. A missing start marker leaves i at the array length and prints nothing. A
	 * missing end marker prints up to the end, and a null end always prints up to the end.
	 */
	private void printTemplate(String sTagStart, String sTagEnd)
	{
		int i = 0;
		
		if (sTagStart != null)
		{
			for (i = 0; i < _templateXml.length; i++)
			{
				int iPos = _templateXml[i].indexOf(sTagStart);
				if (iPos >= 0)
				{
					// Starts copying on the line after the start marker, so the marker line is not
					// output.
					i++;
					break;
				}
			}
		}
		
		if (sTagEnd != null)
		{
			for (; i < _templateXml.length; i++)
			{
				int iPos = _templateXml[i].indexOf(sTagEnd);
				if (iPos >= 0)
					break;
				
				_printWriter.println(_templateXml[i]);
			}
		}
		else
		{
			for (; i < _templateXml.length; i++)
				_printWriter.println(_templateXml[i]);
		}
	}
	
	/**
	 * Writes one feature.
	 * @return true if processing must be done next otherwise false.
	 */
	boolean processFeature0(String sNameDM, DMElem dmElem, boolean geometrize, JPGISConvertDm2XmlTheme xmlTheme, Document document)
	{
		// After close rolled the previous file over, the next feature lazily opens the following
		// file here.
		if (_fileXml == null)
		{
			if ( _folderXml != null)
			{
				if ( !open1())
					return false;
			}
		}
	
		if (_printWriter == null)
		{
			ErrorLog.println("JPGISConvertDm2XmlWriter::processFeature0 null _printWriter");
			return false;
		}
		
		// Geometry features must all come before port features in a file. A non-geometry feature
		// closes the geometry section and opens the port section. A geometry feature that arrives
		// after that is refused with false.
		switch (_printingStatus)
		{
			case PRINTING_STATUS_YET:
				if (geometrize)
				{
					// From YET the header has already been written, so copying starts after the
					// geometry-begin marker and stops at the content marker where features go.
					printTemplate(TEMPLATE_GEOM_BEGIN, TEMPLATE_GEOM_CONTENT);
					setPreSpace(TEMPLATE_GEOM_CONTENT);
					_printingStatus = PRINTING_STATUS_GEOM;
				}
				else
				{
					printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
					printTemplate(TEMPLATE_PORT_BEGIN, TEMPLATE_PORT_CONTENT);
					setPreSpace(TEMPLATE_PORT_CONTENT);
					_printingStatus = PRINTING_STATUS_PORT;
				}
				break;
			case PRINTING_STATUS_GEOM:
				if (geometrize == false)
				{
					printTemplate(TEMPLATE_GEOM_CONTENT, TEMPLATE_GEOM_END);
					printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
					printTemplate(TEMPLATE_PORT_BEGIN, TEMPLATE_PORT_CONTENT);
					setPreSpace(TEMPLATE_PORT_CONTENT);
					_printingStatus = PRINTING_STATUS_PORT;
				}
				break;
				
			case PRINTING_STATUS_PORT:
				if (geometrize)
				{
					ErrorLog.println("JPGISConvertDm2XmlWriter::writeElement mismatch printing status");
					return false;
				}
				
				break;
		}
		
		// The feature gets the current _numberID, which is only increased after the size check
		// below.
		boolean status = processFeature1(sNameDM, dmElem, geometrize, xmlTheme, document, _numberID);
		// Flushing first makes the data stream's size count this feature's bytes.
		_printWriter.flush();
			
		// The check runs after the feature is written, so a file can exceed _fileSize by up to one
		// feature. For example, with _fileSize 1000, a file at 980 bytes plus a 300-byte feature
		// ends at 1280 bytes and is then closed.
		if (_dataOutputStream.size() > _fileSize)
		{			
			if ( !close())
			{
				return false;
			}
		}

		// The ID advances even when processFeature1 reported false, but not when close failed.
		_numberID++;
		
		return status;
	}
	
	private boolean processFeature1(String sNameDM, DMElem dmElem, boolean geometrize, JPGISConvertDm2XmlTheme xmlTheme, Document document, int numberID)
	{
		// Both flags are set only by the print helpers and name branches during this one feature's
		// schema walk.
		_geometryDone = false;
		_mustPrintAnnot = false;
	
		boolean bStat = true;
		
		// <fp:BnLink id="BnLine976602">
		String prefix;
		// Geometry features use the geometry prefix and port features use the port prefix for
		// their opening and closing tags.
		if (geometrize)
			prefix = _prefixGeom + ":";
		else
			prefix = _prefixPort	+ ":";

		// The id is the feature name followed by numberID, formatted to _idDigit digits. The print
		// helpers reuse it with suffixes such as -g.
		printLineFeed(0, prefix + sNameDM + " id=\"" + getIdString(sNameDM, numberID) + "\"");

		if ( !processFeature2(sNameDM, sNameDM, dmElem, geometrize, xmlTheme, document, numberID))
		{
			bStat = false;
		}
		
		// </fp:BnLink>
		printLineFeed(0, "/" +	prefix + sNameDM);
		
		// The annotation block is written after the feature's closing tag, at indent 0, as a
		// sibling element whose Annot.st idref points back to this feature.
		if (_mustPrintAnnot)
		{
			if (dmElem instanceof DMAnnotation)
			{
				DMAnnotation dmAnnotation = (DMAnnotation)dmElem;
				printAnnot(sNameDM, dmAnnotation.getCoordX(), dmAnnotation.getCoordY(), dmAnnotation.getDirectionDegree(), dmAnnotation.getClassCode(), numberID);
			}
		}
		
		// A warning naming the DM element is issued when none of the schema elements visited led
		// to a coordinate being printed.
		if (_geometryDone == false)
			_reportable.report(Reportable.WARNING, getDmElemInfo(dmElem) + "\u306e\u5ea7\u6a19\u304c\u51fa\u529b\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f");
		
		return bStat;
	}
	
	private boolean processFeature2(String sNameDM0, String sNameDM1, DMElem dmElem, boolean geometrize, JPGISConvertDm2XmlTheme xmlTheme, Document document, int numberID)
	{
		// sNameDM0 stays the feature name through the whole recursion and is used for IDs.
		// sNameDM1 is the schema name currently being expanded. This is the only point that
		// returns false, when no xs:element of that name exists.
		Element elementMap = XSDUtil.searchElementByAttribute(document.getDocumentElement(), LOCAL_NAME_ELEMENT, ATTR_NAME_NAME, sNameDM1);
		if (elementMap == null)
		{
			ErrorLog.println("JPGISConvertDm2XmlWriter::processFeature2 null elementName for featureName1=[" + sNameDM1 + "]");
			return false;
		}

		String substitutionGroup = XSDUtil.getSubstitutionGroupNameFromElement(elementMap);
		// With a substitution group, a complexType named after the group is expanded child by
		// child. If there is no such type, the element itself is processed. In both cases the
		// element's own type is still handled below.
		if (substitutionGroup != null && substitutionGroup.length() > 0)
		{
			Element elementGroup = XSDUtil.searchElementByAttribute(document.getDocumentElement(), LOCAL_NAME_COMPLEX_TYPE, ATTR_NAME_NAME, substitutionGroup);
			if (elementGroup != null)
			{
				NodeList nodeList = elementGroup.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						processMisc(sNameDM0, sNameDM1, (Element)node, dmElem, geometrize, xmlTheme, document, numberID);
					}
				}
			}
			else
			{
				processElement(sNameDM0, sNameDM1, elementMap, dmElem, geometrize, xmlTheme, document, numberID);
			}
		}
		
		String sTypeName = XSDUtil.getTypeNameFromElement(elementMap);
		if (debug20110319)
			Chk.wrt("debug20110319 JPGISConvertDM2XmlWriter::processFeature2 typeName=[" + sTypeName + "]");
		// No type attribute means an anonymous type, so the element's own child nodes are walked.
		if (sTypeName == null)
		{
			NodeList nodeList = elementMap.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					processMisc(sNameDM0, sNameDM1, (Element)node, dmElem, geometrize, xmlTheme, document, numberID);
				}
			}

			return true;
		}
		
		// A named complexType is expanded through its children. Any other type name, such as a
		// simple or geometry type, is handed to processElement as a single property.
		Element elementPort = XSDUtil.searchElementByAttribute(document.getDocumentElement(), LOCAL_NAME_COMPLEX_TYPE, ATTR_NAME_NAME, sTypeName);
		if (elementPort != null)
		{
			NodeList nodeList = elementPort.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					processMisc(sNameDM0, sNameDM1, (Element)node, dmElem, geometrize, xmlTheme, document, numberID);
				}
			}
			
			return true;
		}

		processElement(sNameDM0, sNameDM1, elementMap, dmElem, geometrize, xmlTheme, document, numberID);

		return true;
	}
	
	private boolean processMisc(String sNameDM0, String sNameDM1, Element element, DMElem dmElem, boolean geometrize, JPGISConvertDm2XmlTheme xmlTheme, Document document, int numberID)
	{
		String name = XMLUtil.getLocalName(element);
		
		if (debug20110319)
			Chk.wrt("debug20110319 JPGISConvertDM2XmlWriter::processMisc featureName0=[" + sNameDM0 + "] featureName1=[" + sNameDM1 + "] localName=[" + name + "]");
		
		// annotation, attributeGroup and any nodes are skipped together with their children.
		// Container nodes such as complexType, complexContent, sequence and attribute write
		// nothing themselves, but fall through to the child walk at the end.
		if (name.compareTo(LOCAL_NAME_ANNOTATION) == 0)
		{
			return true;
		}
		else if (name.compareTo(LOCAL_NAME_COMPLEX_TYPE) == 0 || name.compareTo(LOCAL_NAME_COMPLEX_CONTENT) == 0)
		{
		}
		else if (name.compareTo(LOCAL_NAME_EXTENSION) == 0)
		{
			// An extension first expands its base type under the same feature, so inherited
			// properties come before the extension's own sequence, which the child walk then
			// handles.
			String base = element.getAttribute(ATTR_NAME_BASE);
			if (base != null && base.length() > 0)
			{
				String baseName = XMLUtil.getLocalName(base);
				if (baseName.compareTo(ATTR_VALUE_IM_OBJECT) != 0)
					processFeature2(sNameDM0, baseName, dmElem, geometrize, xmlTheme, document, numberID);
			}
		}
		else if (name.compareTo(LOCAL_NAME_SEQUENCE) == 0)
		{
		}
		else if (name.compareTo(LOCAL_NAME_ELEMENT) == 0)
		{
			// An element is a leaf here; its children are not walked, because processElement
			// resolves any type or ref itself.
			processElement(sNameDM0, sNameDM1, element, dmElem, geometrize, xmlTheme, document, numberID);
			return true;
		}
		else if (name.compareTo("attributeGroup") == 0)
		{
			return true;
		}
		else if (name.compareTo("any") == 0)
		{
			return true;
		}
		else if (name.compareTo("attribute") == 0)
		{
		}
		else
		{
			// Unknown node kinds are logged but their children are still walked.
			Chk.wrt("JPGISConvertDm2XmlWriter::processMisc no yet localName=" + name);
		}
		
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				processMisc(sNameDM0, sNameDM1, (Element)node, dmElem, geometrize, xmlTheme, document, numberID);
			}
		}

		return true;
	}

	private boolean processElement(String sNameDM0, String sNameDM1, Element element, DMElem dmElem, boolean geometrize, JPGISConvertDm2XmlTheme xmlTheme, Document document, int numberID)
	{
		String ref = element.getAttribute(ATTR_NAME_REF);
		
		// A ref attribute is resolved by expanding the referenced global element under its local
		// name, keeping the feature name for IDs.
		if (ref != null && ref.length() > 0)
		{
			return processFeature2(sNameDM0, XMLUtil.getLocalName(ref), dmElem, geometrize, xmlTheme, document, numberID);
		}
		
		String nameElement = element.getAttribute(ATTR_NAME_NAME);
		if (nameElement == null || nameElement.length() == 0)
		{
			Chk.wrt("JPGISConvertDm2XmlWriter::processElement null name : " + XMLUtil.getElementInfo(element));
			return true;
		}

		String nameType = element.getAttribute(ATTR_NAME_TYPE);
		if (nameType == null || nameType.length() == 0)
		{
			Chk.wrt("JPGISConvertDm2XmlWriter::processElement null type");
			return true;
		}

		String localName = XMLUtil.getLocalName(nameType);
		
		// The branch is chosen by the local part of the type attribute, so any namespace prefix is
		// ignored. Geometry branches write only while _geometryDone is false, so the first
		// geometry property of a feature is the only one written.
		if (localName.compareTo(ATTR_VALUE_GM_POINT) == 0 || localName.compareTo("ref_"	+ ATTR_VALUE_GM_POINT) == 0)
		{
			if (_geometryDone == false)
			{
				if (dmElem instanceof DMPoint)
				{
					DMPoint dmPoint = (DMPoint)dmElem;
					printPoint(sNameDM0, nameElement, numberID, dmPoint.getCoordX(), dmPoint.getCoordY());
				}
				else if (dmElem instanceof DMDirection)
				{
					DMDirection dmDirection = (DMDirection)dmElem;
					printPoint(sNameDM0, nameElement, numberID, dmDirection.getCoordX(), dmDirection.getCoordY());
				}
				else
					Chk.wrt("JPGISConvertDm2XmlWriter::processElement not yet type=[" + localName + "] name=[" + nameElement + "]");
			}
		}
		else if (	localName.compareTo(ATTR_VALUE_GM_CURVE) == 0 
				|| 	localName.compareTo("ref_"	+ ATTR_VALUE_GM_CURVE) == 0
				||	localName.compareTo("ref_GM_LineString") == 0
				||	localName.compareTo("ref_GM_CompositeCurve") == 0)
		{
			if (_geometryDone == false)
			{
				if (dmElem instanceof DMPolyline)
				{
					DMPolyline dmPolyline = (DMPolyline)dmElem;
					printCurve(sNameDM0, nameElement, numberID, dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY());
				}
				else if (dmElem instanceof DMArc)
				{
					Polyline3d polyline = ((DMArc)dmElem).getApproxPolyline();
					printCurve(sNameDM0, nameElement, numberID, polyline.size(), polyline.getX(), polyline.getY());
				}
				else if (dmElem instanceof DMPoint)
				{
					DMPoint dmPoint = (DMPoint)dmElem;
					// A point element under a curve-typed property is written with the fixed
					// element name pos instead of the schema name.
					printPoint(sNameDM0, "pos", numberID, dmPoint.getCoordX(), dmPoint.getCoordY());
				}
				else if (dmElem instanceof DMDirection)
				{
					DMDirection dmDirection = (DMDirection)dmElem;
					printPoint(sNameDM0, "pos", numberID, dmDirection.getCoordX(), dmDirection.getCoordY());
				}
				else
				{
					Chk.wrt("JPGISConvertDm2XmlWriter::processElement not yet type=[" + localName + "] name=[" + nameElement + "]");
				}
			}
		}
		else if (localName.compareTo(ATTR_VALUE_GM_SURFACE) == 0 || localName.compareTo("ref_"	+ ATTR_VALUE_GM_SURFACE) == 0)
		{
			if (_geometryDone == false)
			{
				if (dmElem instanceof DMPolyline)
				{
					DMPolyline dmPolyline = (DMPolyline)dmElem;
					// Only closed polylines and full circles become surfaces. An open polyline
					// writes nothing and logs nothing, which leads to the missing-coordinate
					// warning if nothing else sets _geometryDone.
					if (dmPolyline.isClosed())
						printSurface(sNameDM0, nameElement, numberID, dmPolyline.getCount(), dmPolyline.getX(), dmPolyline.getY());
				}
				else if (dmElem instanceof DMArc && ((DMArc)dmElem).isCircle())
				{
					DMArc dmArc = (DMArc)dmElem;
					Polyline3d polyline = dmArc.getApproxPolyline();
					printSurface(sNameDM0, nameElement, numberID, polyline.size(), polyline.getX(), polyline.getY());
				}
				else
					Chk.wrt("JPGISConvertDm2XmlWriter::processElement not yet type=[" + localName + "] name=[" + nameElement + "]");
			}
		}
		else if (localName.compareTo("TM_Instant") == 0 || localName.compareTo("ref_"	+ "TM_Instant") == 0)
		{
			// The theme supplies the raw value, and JPGISUtil.toDate8601 converts it. An empty or
			// null value leaves the property out.
			String value = xmlTheme.getThemeValue0(sNameDM0, nameElement, localName, dmElem, _reportable);
			if (value != null && value.length() > 0)
			{
				printLineFeed(1, nameElement);
				printLineFeed(2, "jps:position");
				printLineFeed(3, "jps:date8601>" + JPGISUtil.toDate8601(value) + "</jps:date8601");
				printLineFeed(2, "/jps:position");
				printLineFeed(1, "/" + nameElement);
			}
		}
		else if (localName.compareTo("TM_Period") == 0 || localName.compareTo("ref_"	+ "TM_Period") == 0)
		{
			String value = xmlTheme.getThemeValue0(sNameDM0, nameElement, localName, dmElem, _reportable);
			if (value != null && value.length() > 0)
			{
				// A period value is split on semicolons. For example, "A;B" gives begin A and end
				// B. A value with no second part is used for both begin and end.
				ArrayList arrayList = StringUtil.parseAny(value, ";");
				int num = arrayList != null ? arrayList.size() : 0;
				
				String sNameDMBegin	= num >= 2 ? (String)arrayList.get(0) : value;
				String sNameDMEnd	= num >= 2 ? (String)arrayList.get(1) : value;
				
				printLineFeed(1, nameElement);
				printLineFeed(2, "jps:begin");
				printLineFeed(3, "jps:position");
				printLineFeed(4, "jps:date8601>" + JPGISUtil.toDate8601(sNameDMBegin) + "</jps:date8601");
				printLineFeed(3, "/jps:position");
				printLineFeed(2, "/jps:begin");
				printLineFeed(2, "jps:end");
				printLineFeed(3, "jps:position");
				printLineFeed(4, "jps:date8601>" + JPGISUtil.toDate8601(sNameDMEnd) + "</jps:date8601");
				printLineFeed(3, "/jps:position");
				printLineFeed(2, "/jps:end");
				printLineFeed(1, "/" + nameElement);
			}
		}
		else if (localName.compareTo("ref_"	+ "Feature") == 0 || localName.compareTo("ref_"	+ "PortData") == 0)
		{
		}
		else if (nameElement.compareTo(NAME_VALUE_DMFtAnnot_name) == 0)
		{
			// The annotation text is XML-escaped. Setting the flag makes processFeature1 add the
			// fp:Annot block once the feature is closed.
			if (dmElem instanceof DMAnnotation)
			{
				DMAnnotation dmAnnotation = (DMAnnotation)dmElem;
				printLineFeed(1, "fp:" + NAME_VALUE_DMFtAnnot_name + ">" + XMLUtil.escapeText(dmAnnotation.getAnnotation()) + "</fp:" + NAME_VALUE_DMFtAnnot_name);
				_mustPrintAnnot = true;
			}
		}
		else if (nameElement.compareTo(NAME_VALUE_Map2500FtAnnot_name) == 0)
		{
			if (dmElem instanceof DMAnnotation)
			{
				DMAnnotation dmAnnotation = (DMAnnotation)dmElem;
				printLineFeed(1, "fp:" + NAME_VALUE_Map2500FtAnnot_name + ">" + XMLUtil.escapeText(dmAnnotation.getAnnotation()) + "</fp:" + NAME_VALUE_Map2500FtAnnot_name);
				_mustPrintAnnot = true;
			}
		}
		else if (nameElement.compareTo(NAME_VALUE_MapSml_sml) == 0)
		{
			// The symbol link is built from the element's class code; class 2101, for example,
			// gives MapSmlDic.xml#MapSml2101.
			printLineFeed(1, "fp:" + nameElement + " xlink:href=\"MapSmlDic.xml#MapSml" + dmElem.getClassCode() + "\"/"); 
		}
		else if (nameElement.compareTo(NAME_VALUE_MapSml_dispPos) == 0)
		{
			if (dmElem instanceof DMTuple)
			{
				DMTuple dmTuple = (DMTuple)dmElem;
				// Only direction elements carry an angle, and the cast truncates it; 45.9 becomes
				// 45. Other tuples get 0.
				int degree = 0;
				
				if (dmTuple instanceof DMDirection)
				{
					DMDirection dmDirection = (DMDirection)dmTuple;
					degree = (int)dmDirection.getAngleDegree();
				}
				
				printBsPDisp(nameElement, dmTuple.getCoordX(), dmTuple.getCoordY(), degree);
			}
		}
		else
		{
			// Every other property is filled from the theme. An empty value writes nothing, except
			// that PortData.ft then becomes an empty element.
			String value = xmlTheme.getThemeValue0(sNameDM0, nameElement, localName, dmElem, _reportable);
			if (value != null && value.length() > 0)
			{
				printLineFeed(1, nameElement + ">" + XMLUtil.escapeText(value) + "</" + nameElement);
			}
			else if (nameElement.compareTo("PortData.ft") == 0)
			{
				// <fp:PortData.ft/>
				printLineFeed(1, "fp:" + "PortData.ft" + "/");
			}
		}
	
		return true;
	}
	
	/**
	 * The second coordinate argument is printed first, so callers passing X then Y get the Y value
	 * before the X value. The "-g" suffix keeps the geometry id apart from the feature id.
	 */
	private void printPoint(String sNameDM0, String sNameElement, int numberID, double fVal0, double fVal1)
	{
		// <fp:pos id="BxLab9808EO0-g">
		// <jps:position>
    	// <jps:coordinate>nnn.nnn nnn.nnn</jps:coordinate>
    	// </jps:position>
    	// </fp:pos>
		printLineFeed(1, sNameElement + " id=\"" + getIdString(sNameDM0, numberID) + "-g\"");
    	printLineFeed(2, "jps:position");
    	printLineFeed(3, "jps:coordinate>" + Fmt.fmt(fVal1, DECIMAL_PLACE) + " " + Fmt.fmt(fVal0, DECIMAL_PLACE) + "</jps:coordinate");
    	printLineFeed(2, "/jps:position");
		printLineFeed(1, "/" + sNameElement);
		
		_geometryDone = true;
	}

	/**
	 * iCount vertices are read from both arrays, so each array must have at least iCount entries.
	 * Every vertex is printed Y first, like printPoint. The same "-g" id serves as the curve's id
	 * and as its primitive idref.
	 */
	private void printCurve(String sNameDM0, String sNameElement, int numberID, int iCount, double[] dXArray, double[] dYArray)
	{
		// <fp:center id="BxLab9808EO0-g">
		// <jps:orientation>+</jps:orientation>
    	// <jps:primitive idref="BxLab9808EO0-g"/>
    	// <jps:segment>
		// <jps:GM_LineString>
    	// <jps:interpolation>linear</jps:interpolation>
    	// <jps:controlPoint>
    	// <jps:column>
    	// <jps:direct>
    	// <jps:coordinate>nnn.nnn nnn.nnn</jps:coordinate>
    	// </jps:direct>
    	// </jps:column>
    	// </jps:controlPoint>
    	// </jps:GM_LineString>
    	// </jps:segment>
    	// </fp:center>
		String sID = getIdString(sNameDM0, numberID);
		
		printLineFeed(1, sNameElement + " id=\"" + sID + "-g\"");
    	printLineFeed(2, "jps:orientation>+</jps:orientation");
    	printLineFeed(2, "jps:primitive idref=\"" + sID + "-g\"/");
    	printLineFeed(2, "jps:segment");
		printLineFeed(3, "jps:GM_LineString");
    	printLineFeed(4, "jps:interpolation>linear</jps:interpolation");
    	printLineFeed(4, "jps:controlPoint");
    	for (int idx = 0; idx < iCount; idx++)
    	{
			printLineFeed(5, "jps:column");
			printLineFeed(6, "jps:direct");
	    	printLineFeed(7, "jps:coordinate>" + Fmt.fmt(dYArray[idx], DECIMAL_PLACE) + " " + Fmt.fmt(dXArray[idx], DECIMAL_PLACE) + "</jps:coordinate");
	    	printLineFeed(6, "/jps:direct");					
			printLineFeed(5, "/jps:column");
    	}
    	printLineFeed(4, "/jps:controlPoint");
    	printLineFeed(3, "/jps:GM_LineString");
    	printLineFeed(2, "/jps:segment");
		printLineFeed(1, "/" + sNameElement);
		
		_geometryDone = true;
	}
	
	private void printSurface(String sNameDM0, String sNameElement, int numberID, int iCount, double[] dXArray, double[] dYArray)
	{
		// <fp:area id="BxLab9808EO0-g">
    	// <jps:orientation>+</jps:orientation>
    	// <jps:primitive idref="BxLab9808EO0-g"/>
    	// <jps:patch>
    	// <jps:GM_Polygon>
    	// <jps:interpolation>planar</jps:interpolation>
    	// <jps:boundary id="BxLab9808EO0-1">
    	// <jps:element idref="BxLab9808EO0-2"/>
    	// <jps:exterior id="BxLab9808EO0-2">
    	// <jps:orientation>+</jps:orientation>
    	// <jps:primitive idref="BxLab9808EO0-2"/>
    	// <jps:generator idref="BxLab9808EO0-3">
    	// <jps:GM_OrientableCurve id="BxLab9808EO0-3">
    	// <jps:orientation>+</jps:orientation>
    	// <jps:primitive idref="BxLab9808EO0-3"/>
    	// <jps:segment>
    	// <jps:GM_LineString>
    	// <jps:interpolation>linear</jps:interpolation>
    	// <jps:controlPoint>
    	// <jps:column>
    	// <jps:direct>
    	// <jps:coordinate>nnn.nnn nnn.nnn</jps:coordinate>
    	// </jps:direct>
    	// </jps:column>
    	// </jps:controlPoint>
    	// </jps:GM_LineString>
    	// </jps:segment>
    	// </jps:GM_OrientableCurve>
    	// </jps:generator>
    	// </jps:exterior>
    	// </jps:boundary>
    	// </jps:GM_Polygon>
    	// </jps:patch>
		// </fp:area>
		String sID = getIdString(sNameDM0, numberID);
		// The boundary, exterior ring and generating curve get ids derived from the feature id by
		// the suffixes -1, -2 and -3. The ring's element idref and generator idref point at those
		// ids.
		String sID1 = sID + "-1"; 
		String sID2 = sID + "-2"; 
		String sID3 = sID + "-3"; 

		printLineFeed(1, sNameElement + " id=\"" + sID + "-g\"");
		printLineFeed(2, "jps:orientation>+</jps:orientation");
		printLineFeed(2, "jps:primitive idref=\"" + sID + "-g\"/");
		printLineFeed(2, "jps:patch");
		printLineFeed(3, "jps:GM_Polygon");
		printLineFeed(4, "jps:interpolation>planar</jps:interpolation");
		printLineFeed(4, "jps:boundary id=\"" + sID1 + "\"");
		printLineFeed(5, "jps:element idref=\"" + sID2 + "\"/");
		printLineFeed(5, "jps:exterior id=\"" + sID2 + "\"");
		printLineFeed(6, "jps:orientation>+</jps:orientation");
		printLineFeed(6, "jps:primitive idref=\"" + sID2 + "\"/");
		printLineFeed(6, "jps:generator idref=\"" + sID3 + "\"");
		printLineFeed(7, "jps:GM_OrientableCurve id=\"" + sID3 + "\"");
		printLineFeed(8, "jps:orientation>+</jps:orientation");
		printLineFeed(8, "jps:primitive idref=\"" + sID3 + "\"/");
		printLineFeed(8, "jps:segment");
		printLineFeed(9, "jps:GM_LineString");
		printLineFeed(10, "jps:interpolation>linear</jps:interpolation");
		printLineFeed(10, "jps:controlPoint");
    	// The vertices are written as given; the caller has already checked that the ring is
    	// closed, or used a circle's approximation, so no closing point is added here.
    	for (int idx = 0; idx < iCount; idx++)
    	{
			printLineFeed(11, "jps:column");
			printLineFeed(12, "jps:direct");
	    	printLineFeed(13, "jps:coordinate>" + Fmt.fmt(dYArray[idx], DECIMAL_PLACE) + " " + Fmt.fmt(dXArray[idx], DECIMAL_PLACE) + "</jps:coordinate");
	    	printLineFeed(12, "/jps:direct");					
			printLineFeed(11, "/jps:column");
    	}
		printLineFeed(10, "/jps:controlPoint");
		printLineFeed(9, "/jps:GM_LineString");
		printLineFeed(8, "/jps:segment");
		printLineFeed(7, "/jps:GM_OrientableCurve");
		printLineFeed(6, "/jps:generator");
		printLineFeed(5, "/jps:exterior");
		printLineFeed(4, "/jps:boundary");
		printLineFeed(3, "/jps:GM_Polygon");
		printLineFeed(2, "/jps:patch");
		printLineFeed(1, "/" + sNameElement);
		
		_geometryDone = true;
	}

	/**
	 * Also marks geometry as done, so a display position alone counts as the feature's coordinate
	 * for the warning in processFeature1.
	 */
	private void printBsPDisp(String sNameElement, double fVal0, double fVal1, int angleDegree)
	{
		// <fp:dispPos>
    	// <fp:BsPDisp.insP>
    	// <jps:coordinate>nnn.nnn nnn.nnn</jps:coordinate>
    	// <jps:dimension>2</jps:dimension>
    	// </fp:BsPDisp.insP>
    	// <fp:BsPDisp.agl>ddd</fp:BsPDisp.agl>
    	// </fp:dispPos>
		printLineFeed(1, "fp:" + sNameElement);
    	printLineFeed(2, "fp:BsPDisp.insP");
		printLineFeed(3, "jps:coordinate>" + Fmt.fmt(fVal1, DECIMAL_PLACE) + " " + Fmt.fmt(fVal0, DECIMAL_PLACE) + "</jps:coordinate");
    	printLineFeed(3, "jps:dimension>" + 2 + "</jps:dimension");
    	printLineFeed(2, "/fp:BsPDisp.insP");
    	printLineFeed(2, "fp:BsPDisp.agl>" + angleDegree + "</fp:BsPDisp.agl");
		printLineFeed(1, "/fp:" + sNameElement);
		
		_geometryDone = true;
	}
	
	private void printAnnot(String sNameDM0, double fVal0, double fVal1, int angleDegree, int classCode, int numberID)
	{
    	// <fp:Annot id="Annot3d0ci530a">
    	// <fp:PortData.ft/>
    	// <fp:Annot.stl>
    	// <fp:AnnotStl.bas>
    	// <fp:BsDisp.bsP>
    	// <fp:BsPDisp.insP>
    	// <jps:coordinate>46538.270 14061.119</jps:coordinate>
    	// <jps:dimension>2</jps:dimension>
    	// </fp:BsPDisp.insP>
    	// <fp:BsPDisp.agl>281</fp:BsPDisp.agl>
    	// </fp:BsDisp.bsP>
    	// </fp:AnnotStl.bas>
    	// <fp:AnnotStl.dispElem xlink:href="AnnotStlDic.xml#AnStl222"/>
    	// </fp:Annot.stl>
    	// <fp:Annot.st idref="Annot3d0ci530a"/>
    	// </fp:Annot>
		
		printLineFeed(0, "fp:Annot" + " id=\"" + "Annot" + Fmt.fmtZero(numberID, _idDigit) + "\"");
		printLineFeed(1, "fp:PortData.ft/");
		printLineFeed(1, "fp:Annot.stl");
		printLineFeed(2, "fp:AnnotStl.bas");
		printLineFeed(3, "fp:BsDisp.bsP");
		printLineFeed(4, "fp:BsPDisp.insP");
		printLineFeed(5, "jps:coordinate>" + Fmt.fmt(fVal1, DECIMAL_PLACE) + " " + Fmt.fmt(fVal0, DECIMAL_PLACE) + "</jps:coordinate");
		printLineFeed(5, "jps:dimension>2</jps:dimension");
		printLineFeed(4,"/fp:BsPDisp.insP");
		printLineFeed(4,"fp:BsPDisp.agl>" + angleDegree + "</fp:BsPDisp.agl");
		printLineFeed(3,"/fp:BsDisp.bsP");
		printLineFeed(2,"/fp:AnnotStl.bas");
		printLineFeed(2,"fp:AnnotStl.dispElem xlink:href=\"" + "AnnotStlDic.xml#AnStl" + classCode + "\"/");
		printLineFeed(1,"/fp:Annot.stl");
		printLineFeed(1,"fp:Annot.st idref=\"" + getIdString(sNameDM0, numberID) + "\"/");
		printLineFeed(0,"/fp:Annot");
		
		_geometryDone = true;
	}
	
	/**
	 * Callers pass tag text without angle brackets. The brackets are added here, so "/x" becomes a
	 * closing tag, and "a>text</a" becomes a complete element on one line.
	 */
	private void printLineFeed(int indentCount, String content)
	{
		_printWriter.print(_preSpace);
		for (int idx = 0; idx < indentCount; idx++)
			_printWriter.print('\t');
		_printWriter.println("<" + content + ">");
	}
	
	private String getDmElemInfo(DMElem dmElem)
	{
		// Builds the element description used in the missing-coordinate warning: file full name,
		// class code with its code name, record type name with the number in parentheses, and a
		// label with the recognition number.
		int recType = dmElem.getRecordType();
		
		return dmElem.getDmData().getFullName()
				+ ":" + dmElem.getClassCode()
				+ "(" + DMInfo.getCodeName(dmElem) + ")"
				+ ":" + DMElem.getRecordTypeName(recType) 
				+ "(E" + recType + ")"
				+ ":" + "\u8981\u7d20\u8b58\u5225\u756a\u53f7=" + dmElem.getRecogNumber();
	}
	
	private String getIdString(String sNameDM0, int numberID)
	{
		return sNameDM0 + Fmt.fmtZero(numberID, _idDigit);
	}
	
	int getLastID()
	{
		// _numberID is increased after each feature, so one less is the last ID used. Before any
		// feature it is the starting number minus one.
		return _numberID - 1;
	}
	
	@Override
	public int compareTo(Object obj)
	{
		// Orders writers by class code, then by feature name. Passing an object of another class
		// throws ClassCastException.
		JPGISConvertDm2XmlWriter target = (JPGISConvertDm2XmlWriter)obj;
		
		if (_classCode != target._classCode)
		{
			return _classCode - target._classCode;
		}
		else
		{
			return _featureName.compareTo(target._featureName);
		}
	}
}
