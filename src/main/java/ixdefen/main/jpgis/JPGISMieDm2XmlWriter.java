/*
 * Writes DM map elements out as JPGIS-style XML feature files, by copying a line template around
 * generated content and walking an XSD schema document to decide which properties each feature
 * gets. open writes the template head, each processFeature0 call writes one feature, and close
 * writes the rest of the template. processFeature0 moves the template from a geometry section to a
 * port section as needed, then processFeature2, processMisc and processElement recurse through the
 * schema and print geometry, dates, annotation and theme values. State shared across calls: the
 * output writer, the template section status, per-feature flags set by the print helpers, and a
 * running ID. In multi-file mode, a file that passes the size limit is closed after a feature, and
 * the next feature opens a new numbered file.
 */
package ixdefen.main.jpgis;

import java.util.ArrayList;

import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.xml.XMLUtil;
import ixdefen.file.xsd.XSDUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JPGISMieDm2XmlWriter implements java.lang.Comparable {

    /**
     * The six marker strings are searched for as substrings inside template lines. A line
     * containing a marker is never copied to the output; it only bounds a section. Text in front
     * of a CONTENT marker becomes the indentation for generated lines.
     */
    private static final String TEMPLATE_GEOM_BEGIN = "TEMPLATE_GEOM_BEGIN";
    private static final String TEMPLATE_GEOM_CONTENT = "TEMPLATE_GEOM_CONTENT";
    private static final String TEMPLATE_GEOM_END = "TEMPLATE_GEOM_END";
    private static final String TEMPLATE_PORT_BEGIN = "TEMPLATE_PORT_BEGIN";
    private static final String TEMPLATE_PORT_CONTENT = "TEMPLATE_PORT_CONTENT";
    private static final String TEMPLATE_PORT_END = "TEMPLATE_PORT_END";
    /**
     * XSD local names and attribute names matched by processMisc and processElement while walking
     * the schema document.
     */
    private static final String LOCAL_NAME_ELEMENT = "element";
    private static final String LOCAL_NAME_COMPLEX_TYPE = "complexType";
    private static final String LOCAL_NAME_COMPLEX_CONTENT = "complexContent";
    private static final String LOCAL_NAME_ANNOTATION = "annotation";
    private static final String LOCAL_NAME_EXTENSION = "extension";
    private static final String LOCAL_NAME_SEQUENCE = "sequence";
    private static final String ATTR_NAME_NAME = "name";
    private static final String ATTR_NAME_TYPE = "type";
    private static final String ATTR_NAME_BASE = "base";
    private static final String ATTR_NAME_REF = "ref";
    /**
     * An extension whose base is this type is not followed further, so the walk up the base-type
     * chain stops here.
     */
    private static final String ATTR_VALUE_IM_OBJECT = "IM_Object";
    private static final String ATTR_VALUE_TM_INSTANT = "TM_Instant";
    private static final String ATTR_VALUE_TM_PERIOD = "TM_Period";
    private static final String ATTR_VALUE_INTEGER = "Integer";
    private static final String ATTR_VALUE_DECIMAL = "Decimal";
    private static final String ATTR_VALUE_GM_POINT = "GM_Point";
    private static final String ATTR_VALUE_GM_CURVE = "GM_Curve";
    private static final String ATTR_VALUE_GM_SURFACE = "GM_Surface";
    /**
     * Property names that processElement handles by name rather than by type: symbol reference,
     * display position and the annotation text of two feature kinds.
     */
    private static final String TYPE_VALUE_ref_JP_MapSymbolElement = "ref_JP_MapSymbolElement";
    private static final String NAME_VALUE_MapSml_sml = "MapSml.sml";
    private static final String TYPE_VALUE_BsPDisp = "BsPDisp";
    private static final String NAME_VALUE_MapSml_dispPos = "MapSml.dispPos";
    private static final String TYPE_VALUE_CharacterString = "CharacterString";
    private static final String NAME_VALUE_DMFtAnnot_name = "DMFtAnnot.name";
    private static final String NAME_VALUE_Map2500FtAnnot_name = "Map2500FtAnnot.name";
    private static final String ATTR_VALUE_VISIBILITY = "Visibility";
    private static final String ATTR_VALUE_CLASS_OF_SHORELINE = "ClassOfShoreline";
    private static final String ATTR_VALUE_LIFE_SPAN = "lifeSpan";
    private static final String ATTR_VALUE_CODE = "code";

    private static final String ATTR_VALUE_ALTITUDE = "altitude";

    /**
     * Digits after the decimal point for every coordinate passed to Fmt.fmt.
     */
    private static final int DECIMAL_PLACE = 3;
    /**
     * Template section state. YET means only the head before TEMPLATE_GEOM_BEGIN is written; GEOM
     * means output is inside the geometry content; PORT means it is inside the port content. The
     * state only moves forward within one file.
     */
    private final static int PRINTING_STATUS_YET = 0;
    private final static int PRINTING_STATUS_GEOM = 1;
    private final static int PRINTING_STATUS_PORT = 2;
    private String _encoding;
    private String _prefixGeom;
    private String _prefixPort;
    private int _classCode;
    private boolean _isMultiFile;
    private String _featureName;
    private String[] _templateXml;
    /**
     * Indentation copied from the template line holding the current CONTENT marker and printed
     * before every generated line. It stays "" until setPreSpace finds a marker.
     */
    private String _preSpace = "";
    /**
     * Set by every print helper that writes coordinates for the current feature. processElement
     * checks it so that only the first geometry property found in the schema is printed, and
     * processFeature1 uses it to warn when a feature got no coordinates.
     */
    private boolean _geometryDone;
    /**
     * Set when an annotation name property is printed, so that processFeature1 appends a separate
     * fp:Annot element after the feature closes.
     */
    private boolean _mustPrintAnnot;
    private int _printingStatus;
    private Reportable _reportable;
    private int _fileNumber;
    private int _numberID;
    /**
     * Width passed to Fmt.fmtZero when the running ID is turned into an ID string.
     */
    private int _idDigit;
    /**
     * Byte limit checked after each feature in multi-file mode. A file is only closed after the
     * feature that passes the limit, so it can exceed the limit by up to one feature.
     */
    private int _fileSize;
    private java.io.File _folderXml;
    /**
     * Non-null while a file is open. close sets it back to null, and processFeature0 takes that as
     * the signal to open the next numbered file.
     */
    private java.io.File _fileXml;
    /**
     * Kept so that size() gives the number of bytes written to the current file; this is the count
     * compared with _fileSize.
     */
    private java.io.DataOutputStream _dataOutputStream;
    private java.io.PrintWriter _printWriter;
    /**
     * When true, processFeature2 and processMisc trace the schema names they visit through
     * Chk.wrt.
     */
    private boolean debug20110319 = false;

    /**
     * Only stores the settings. No file is opened until open is called. numberID is the first
     * feature number, and it keeps counting across all files this writer produces.
     */
    public JPGISMieDm2XmlWriter(String featureName,
                                int classCode, boolean isMultiFile, String encoding,
                                String prefixGeom, String prefixPort,
                                String[] templateXml,
                                int numberID, int idDigit,
                                int fileSize,
                                Reportable reportable) {
        _featureName = featureName;
        _classCode = classCode;
        _isMultiFile = isMultiFile;
        _encoding = encoding;
        _prefixGeom = prefixGeom;
        _prefixPort = prefixPort;
        _templateXml = templateXml;
        _numberID = numberID;
        _idDigit = idDigit;
        _fileSize = fileSize;
        _reportable = reportable;
    }

    /**
     * Starts numbering at file 1 and remembers the folder, so that later files in multi-file mode
     * go to the same place.
     */
    public final boolean open(java.io.File folderXml) {
        _fileNumber = 0;
        _folderXml = folderXml;
        return open1();
    }

    /**
     * Opens the next file, named class code, underscore, feature name, plus "_n" in multi-file
     * mode. For example, class 2101, feature "Road", file 2 gives "2101_Road_2.xml". On failure it
     * reports a warning and returns false, and the writer fields stay null.
     */
    private final boolean open1() {
        _fileNumber++;
        _fileXml = new java.io.File(_folderXml, _classCode + "_" + _featureName +
            (_isMultiFile ? "_" + _fileNumber : "") + ".xml");
        try {
            java.io.FileOutputStream fileOutputStream = new java.io.FileOutputStream(_fileXml);
            _dataOutputStream = new java.io.DataOutputStream(fileOutputStream);
            java.io.OutputStreamWriter outputStreamWriter = new java.io.OutputStreamWriter(
                _dataOutputStream, _encoding);
            _printWriter = new java.io.PrintWriter(outputStreamWriter);
            open2();
            return true;
        }
        catch (java.io.FileNotFoundException exception) {
            _reportable.report(Reportable.WARNING, "ファイル" + _fileXml.getAbsolutePath()
                               + "を開くことができません");
            return false;
        }
        catch (java.io.IOException exception) {
            _reportable.report(Reportable.WARNING, "ファイル" + _fileXml.getAbsolutePath()
                               + "の書き出しで何らかの問題が発生しました");
            return false;
        }
    }

    /**
     * Copies the template from its first line up to, but not including, the line holding
     * TEMPLATE_GEOM_BEGIN. Then it resets the state so that the next feature decides which section
     * to enter.
     */
    private void open2() {
        printTemplate(null, TEMPLATE_GEOM_BEGIN);
        _printingStatus = PRINTING_STATUS_YET;
    }

    /**
     * Finishes the template according to how far the file got, so that a section is only written
     * when it received content. In state YET both the geometry and port sections are skipped. In
     * state GEOM the geometry tail is written and the port section is skipped. In state PORT only
     * the port tail is written. The part after TEMPLATE_PORT_END is written in all three cases.
     */
    public boolean close() {
        if (_printWriter == null) {
            ErrorLog.println("JPGISMieDm2XmlWriter::close null _printWriter");
            return false;
        }
        switch (_printingStatus) {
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
            default:
        }
        printTemplate(TEMPLATE_PORT_END, null);
        boolean isSuccess;
        try {
            // PrintWriter does not throw on write errors, so checkError after close is the only
            // way a failed write or close shows up here.
            _printWriter.close();
            if (_printWriter.checkError()) {
                throw new java.io.IOException();
            }
            _reportable.report(Reportable.GOODNEWS, _fileXml.getAbsolutePath() +
                               "を保存しました");
            isSuccess = true;
        }
        catch (Exception e) {
            isSuccess = false;
            ErrorLog.println("JPGISMieDm2XmlWriter::close Exception");
        }
        finally {
            // Clearing these fields marks the writer as having no open file. processFeature0
            // relies on this to open the next file; after a final close, it makes further writes
            // fail.
            _fileXml = null;
            _printWriter = null;
            _dataOutputStream = null;
        }
        return isSuccess;
    }

    /**
     * Takes the text in front of the first occurrence of lineMark as the indentation for generated
     * lines. If no template line contains the mark, the previous indentation is kept.
     */
    private void setPreSpace(String lineMark) {
        int i;
        for (i = 0; i < _templateXml.length; i++) {
            int index = _templateXml[i].indexOf(lineMark);
            if (index >= 0) {
                _preSpace = _templateXml[i].substring(0, index);
                break;
            }
        }
    }

    private void printTemplate(String lineMark, String nextLineMark) {
        int i = 0;
        if (lineMark != null) {
            for (i = 0; i < _templateXml.length; i++) {
                int index = _templateXml[i].indexOf(lineMark);
                if (index >= 0) {
                    i++;
                    break;
                }
            }
        }
        if (nextLineMark != null) {
            for (; i < _templateXml.length; i++) {
                int index = _templateXml[i].indexOf(nextLineMark);
                if (index >= 0) {
                    break;
                }
                _printWriter.println(_templateXml[i]);
            }
            return;
        }
        for (; i < _templateXml.length; i++) {
            _printWriter.println(_templateXml[i]);
        }
    }

    /**
     * Writes one feature and returns false if no writer is available or the section order is
     * broken. Geometry features must all come before port features in a file: a geometry feature
     * that arrives in state PORT is rejected.
     */
    boolean processFeature0(String featureName, DMElem dmElem, boolean isGeometry,
                            JPGISConvertDm2XmlTheme theme,
                            org.w3c.dom.Document featureDoc) {
        //multi file open
        if (_fileXml == null) {
            // A null _fileXml with a known folder means close ran after the size check, so the
            // next numbered file is opened here. If open was never called, _folderXml is null and
            // the null-writer check below fails instead.
            if (_folderXml != null) {
                if (!open1()) {
                    return false;
                }
            }
        }
        if (_printWriter == null) {
            ErrorLog.println("JPGISMieDm2XmlWriter::processFeature0 null _printWriter");
            return false;
        }
        // Names of simple properties already printed for this feature. The schema walk can reach
        // the same property through a substitution group, a type and a ref, and this set keeps
        // each name to one line.
        java.util.HashSet<String> alreadyPrintedSet = new java.util.HashSet<String> ();
        switch (_printingStatus) {
            case PRINTING_STATUS_YET:
                if (isGeometry) {
                    printTemplate(TEMPLATE_GEOM_BEGIN, TEMPLATE_GEOM_CONTENT);
                    setPreSpace(TEMPLATE_GEOM_CONTENT);
                    _printingStatus = PRINTING_STATUS_GEOM;
                }
                else {
                    //PRINTING_STATUS_YET -> PRINTING_STATUS_PORT
                    printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
                    printTemplate(TEMPLATE_PORT_BEGIN, TEMPLATE_PORT_CONTENT);
                    setPreSpace(TEMPLATE_PORT_CONTENT);
                    _printingStatus = PRINTING_STATUS_PORT;
                }
                break;
            case PRINTING_STATUS_GEOM:
                if (!isGeometry) {
                    //PRINTING_STATUS_GEOM -> PRINTING_STATUS_PORT
                    printTemplate(TEMPLATE_GEOM_CONTENT, TEMPLATE_GEOM_END);
                    printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
                    printTemplate(TEMPLATE_PORT_BEGIN, TEMPLATE_PORT_CONTENT);
                    setPreSpace(TEMPLATE_PORT_CONTENT);
                    _printingStatus = PRINTING_STATUS_PORT;
                }
                break;
            case PRINTING_STATUS_PORT:
                if (isGeometry) {
                    ErrorLog.println("JPGISMieDm2XmlWriter::writeElement mismatch printing status");
                    return false;
                }
                break;
            default:
        }
        boolean isSuccess = processFeature1(featureName, dmElem, isGeometry, theme, featureDoc, _numberID,
                                            alreadyPrintedSet);
        //for measured file size
        _printWriter.flush();
        int fileSize = _dataOutputStream.size();
        if (_isMultiFile) {
            if (fileSize > _fileSize) {
                Chk.wrt("JPGISMieDm2XmlWriter::processFeature0 close dataOutputStream.size=" +
                        _dataOutputStream.size());
                if(!close()) {
                    return false;
                }
            }
        }
        // The ID advances after every attempt, even one that returned false, so getLastID reflects
        // IDs that were actually handed out.
        _numberID++;
        return isSuccess;
    }

    /**
     * Writes the feature's opening tag, for example prefix "fg", feature "Road" and ID 7 give
     * <fg:Road id="Road" plus the ID formatted by Fmt.fmtZero. It then walks the schema for the
     * body and writes the closing tag. The per-feature flags are reset first, because the print
     * helpers set them during the walk.
     */
    private boolean processFeature1(String featureName, DMElem dmElem, boolean isGeometry,
                                    JPGISConvertDm2XmlTheme theme,
                                    org.w3c.dom.Document featureDoc,
                                    int currentID, java.util.HashSet<String> alreadyPrintedSet) {
        _geometryDone = false;
        _mustPrintAnnot = false;
        String prefix = (isGeometry ? _prefixGeom : _prefixPort) + ":";
        printLineFeed(0, prefix + featureName + " id=\"" +
                      getIdString(featureName, currentID) + "\"");
        boolean isSuccess = processFeature2(featureName, featureName, dmElem, isGeometry, theme, featureDoc,
                                            currentID, alreadyPrintedSet);
        printLineFeed(0, "/" + prefix + featureName);
        if (_mustPrintAnnot) {
            // The fp:Annot element is written after the feature closes, as a sibling that points
            // back to the feature through Annot.st. Because printAnnot also sets _geometryDone, an
            // annotation counts as geometry for the warning below.
            if (dmElem instanceof DMAnnotation) {
                DMAnnotation dmAnnotation = (DMAnnotation) dmElem;
                printAnnot(featureName, dmAnnotation.getCoordX(), dmAnnotation.getCoordY(),
                           dmAnnotation.getDirectionDegree(),
                           dmAnnotation.getClassCode(),
                           currentID);
            }
        }
        if (!_geometryDone) {
            _reportable.report(Reportable.WARNING, getDmElemInfo(dmElem) + "の座標が出力できませんでした");
        }
        return isSuccess;
    }

    /**
     * featureName is the feature being written and is used for IDs and theme lookups. featureName1
     * is the schema element currently being resolved, and it changes as base types and refs are
     * followed. The steps add up: substitution-group content first, then the element's own type,
     * so the same property may be visited twice.
     */
    private boolean processFeature2(String featureName, String featureName1, DMElem dmElem,
                                    boolean isGeometry,
                                    JPGISConvertDm2XmlTheme theme,
                                    org.w3c.dom.Document featureDoc, int currentID,
                                    java.util.HashSet<String> alreadyPrintedSet) {
        // Finds the global xsd element whose name attribute equals featureName1. A missing element
        // ends this branch, but callers other than processFeature1 ignore the result.
        org.w3c.dom.Element featureElem = XSDUtil.searchElementByAttribute(featureDoc.
            getDocumentElement(), LOCAL_NAME_ELEMENT, ATTR_NAME_NAME, featureName1);
        if (featureElem == null) {
            ErrorLog.println("JPGISMieDm2XmlWriter::processFeature2 null elementName for featureName1=[" +
                             featureName1 + "]");
            return false;
        }
        String substitutionGroupName = XSDUtil.getSubstitutionGroupNameFromElement(featureElem);
//        step2
        NodeList nodeList;
        // The substitution group name is used as a complexType name. If no such type exists, the
        // element itself is handled as a single property.
        if ( (substitutionGroupName != null) && (substitutionGroupName.length() > 0)) {
            org.w3c.dom.Element substitutionGroupElem = XSDUtil.
                searchElementByAttribute(
                    featureDoc.getDocumentElement(), LOCAL_NAME_COMPLEX_TYPE, ATTR_NAME_NAME,
                    substitutionGroupName);
            if (substitutionGroupElem != null) {
                //                step3
                nodeList = substitutionGroupElem.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        processMisc(featureName, featureName1, (org.w3c.dom.Element) node,
                                    dmElem,
                                    isGeometry,
                                    theme, featureDoc,
                                    currentID,
                                    alreadyPrintedSet);
                    }
                }
            }
            else {
                //processFeature3
                processElement(featureName, featureName1, featureElem, dmElem, isGeometry, theme,
                               featureDoc,
                               currentID,
                               alreadyPrintedSet);
            }
        }
//        step4
        String typeName = XSDUtil.getTypeNameFromElement(featureElem);
        if(debug20110319) {
            Chk.wrt(
               "debug20110319 JPGISConvertDM2XmlWriter::processFeature2 typeName=[" + typeName + "]");
        }
        // An element with no type attribute carries an anonymous type, so its own children are
        // walked instead.
        if (typeName == null) {
            nodeList = featureElem.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    processMisc(featureName, featureName1, (org.w3c.dom.Element) node, dmElem, isGeometry,
                                theme, featureDoc,
                                currentID,
                                alreadyPrintedSet);
                }
            }
            return true;
        }
//        step5
        org.w3c.dom.Element typeElem = XSDUtil.searchElementByAttribute(featureDoc.
            getDocumentElement(),
            LOCAL_NAME_COMPLEX_TYPE, ATTR_NAME_NAME,
            typeName);
        if (typeElem != null) {
            nodeList = typeElem.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    processMisc(featureName, featureName1, (org.w3c.dom.Element) node, dmElem, isGeometry,
                                theme, featureDoc,
                                currentID,
                                alreadyPrintedSet);
                }
            }
            return true;
        }
        //        processFeature3
        processElement(featureName, featureName1, featureElem, dmElem, isGeometry, theme, featureDoc,
                       currentID,
                       alreadyPrintedSet);
        return true;
    }

    /**
     * Dispatches on the schema node's local name. Container nodes are recursed into, element nodes
     * become properties, and annotation, attributeGroup and any produce nothing. The return value
     * is always true.
     */
    private boolean processMisc(String featureName, String featureName1, org.w3c.dom.Element elem,
                                DMElem dmElem,
                                boolean isGeometry,
                                JPGISConvertDm2XmlTheme theme,
                                org.w3c.dom.Document featureDoc, int currentID,
                                java.util.HashSet<String> alreadyPrintedSet) {
        //step1
        String localName = XMLUtil.getLocalName(elem);
        if(debug20110319) {
            Chk.wrt(
                "debug20110319 JPGISConvertDM2XmlWriter::processMisc featureName0=[" + featureName +
                "] featureName1=["
                + featureName1 + "] localName=[" + localName + "]");
        }
        if (localName.compareTo(LOCAL_NAME_ANNOTATION) == 0) {
            return true;
        }
        //step2
        if ( (localName.compareTo(LOCAL_NAME_COMPLEX_TYPE) == 0) ||
            (localName.compareTo(LOCAL_NAME_COMPLEX_CONTENT) == 0)) {
            NodeList nodeList;
            nodeList = elem.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    processMisc(featureName, featureName1, (org.w3c.dom.Element) node, dmElem, isGeometry,
                                theme, featureDoc, currentID, alreadyPrintedSet);
                }
            }
            return true;
        }
        //step3
        //extensionの場合
        if (localName.compareTo(LOCAL_NAME_EXTENSION) == 0) {
            // The base is resolved first, so inherited properties are printed before the
            // extension's own ones, which matches the order of content in an XSD extension.
            String baseName = elem.getAttribute(ATTR_NAME_BASE);
            if ( (baseName != null) && (baseName.length() > 0)) {
                String baseLocalName = XMLUtil.getLocalName(baseName);
                if (baseLocalName.compareTo(ATTR_VALUE_IM_OBJECT) != 0) {
                    processFeature2(featureName, baseLocalName, dmElem, isGeometry, theme, featureDoc, currentID,
                                    alreadyPrintedSet);
                }
            }
            //children of the extension are processed in step4
        } //end of extension case
        else if (localName.compareTo(LOCAL_NAME_SEQUENCE) == 0) {
            NodeList nodeList;
            nodeList = elem.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    processMisc(featureName, featureName1, (org.w3c.dom.Element) node, dmElem, isGeometry,
                                theme, featureDoc, currentID, alreadyPrintedSet);
                }
            }
            return true;
        }
        else if (localName.compareTo(LOCAL_NAME_ELEMENT) == 0) {
            processElement(featureName, featureName1, elem, dmElem, isGeometry, theme, featureDoc,
                           currentID,
                           alreadyPrintedSet);
            return true;
        }
        else if (localName.compareTo("attributeGroup") == 0) {
            return true;
        }
        else if (localName.compareTo("any") == 0) {
            return true;
        }
        else if (localName.compareTo("attribute") != 0) {
            Chk.wrt("JPGISMieDm2XmlWriter::processMisc no yet localName=" + localName);
        }
        //step4
        NodeList nodeList;
        nodeList = elem.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                processMisc(featureName, featureName1,
                            (org.w3c.dom.Element) node, dmElem, isGeometry,
                            theme, featureDoc,
                            currentID,
                            alreadyPrintedSet);
            }
        }
        return true;
    }

    /**
     * Writes one property for an xsd element node. A ref is resolved to the referenced global
     * element. An element with no name or no type is logged and skipped. Otherwise geometry types
     * come first, then date types, then special property names, then theme values. Because of this
     * order, a property is matched by type before its name is checked.
     */
    private boolean processElement(String featureName, String featureName1, org.w3c.dom.Element elem,
                                   DMElem dmElem,
                                   boolean isGeometry,
                                   JPGISConvertDm2XmlTheme theme,
                                   org.w3c.dom.Document featureDoc, int currentID,
                                   java.util.HashSet<String> alreadyPrintedSet) {
        //each element
        String attrName = elem.getAttribute(ATTR_NAME_REF);
        if ( (attrName != null) && (attrName.length() > 0)) {
            String localName = XMLUtil.getLocalName(attrName);
            return processFeature2(featureName, localName, dmElem, isGeometry, theme, featureDoc, currentID,
                                   alreadyPrintedSet);
        }
        attrName = elem.getAttribute(ATTR_NAME_NAME);
        if ( (attrName == null) || (attrName.length() == 0)) {
            Chk.wrt("JPGISMieDm2XmlWriter::processElement null name : " +
                    XMLUtil.getElementInfo(elem));
            return true;
        }
        String attrType = elem.getAttribute(ATTR_NAME_TYPE);
        if ( (attrType == null) || (attrType.length() == 0)) {
            Chk.wrt("JPGISMieDm2XmlWriter::processElement null type");
            return true;
        }
        String localType = XMLUtil.getLocalName(attrType);
        //GM_Point::print only once
        if ( (localType.compareTo(ATTR_VALUE_GM_POINT) == 0) ||
            (localType.compareTo("ref_GM_Point") == 0)) {
            if (!_geometryDone) {
                if (dmElem instanceof DMPoint) {
                    //print geometry
                    DMPoint dmPoint = (DMPoint) dmElem;
                    printPoint(featureName, attrName, currentID,
                               dmPoint.getCoordX(),
                               dmPoint.getCoordY());
                }
                else if (dmElem instanceof DMDirection) {
                    DMDirection dmDirection = (DMDirection) dmElem;
                    printPoint(featureName, attrName, currentID,
                               dmDirection.getCoordX(),
                               dmDirection.getCoordY());
                }
                else {
                    Chk.wrt("JPGISMieDm2XmlWriter::processElement not yet type=[" + localType +
                            "] name=[" + attrName + "]");
                }
            }
        }
        else
        //GM_Curve::print only once
        if ( (localType.compareTo(ATTR_VALUE_GM_CURVE) == 0) ||
            (localType.compareTo("ref_GM_Curve") == 0) ||
            (localType.compareTo("ref_GM_LineString") == 0) ||
            (localType.compareTo("ref_GM_CompositeCurve") == 0)) {
            if (!_geometryDone) {
                if (dmElem instanceof DMPolyline) {
                    //print geometry
                    DMPolyline dmPolyline = (DMPolyline) dmElem;
                    printCurve(featureName, attrName, currentID,
                               dmPolyline.getCount(),
                               dmPolyline.getX(),
                               dmPolyline.getY());
                }
                else if (dmElem instanceof DMArc) {
                    // An arc is written as the polyline returned by getApproxPolyline, so the
                    // curve is made of straight segments.
                    DMArc dmArc = (DMArc) dmElem;
                    Polyline3d polyline3d = dmArc.getApproxPolyline();
                    printCurve(featureName, attrName, currentID,
                               polyline3d.size(),
                               polyline3d.getX(),
                               polyline3d.getY()
                               );
                }
                else if (dmElem instanceof DMPoint) {
                    DMPoint dmPoint = (DMPoint) dmElem;
                    // A point element placed in a curve property is written as a point under the
                    // fixed element name "pos", not under the property name.
                    printPoint(featureName, "pos", currentID,
                               dmPoint.getCoordX(),
                               dmPoint.getCoordY());
                }
                else if (dmElem instanceof DMDirection) {
                    DMDirection dmDirection = (DMDirection) dmElem;
                    printPoint(featureName, "pos", currentID,
                               dmDirection.getCoordX(),
                               dmDirection.getCoordY());
                }
                else {
                    Chk.wrt("JPGISMieDm2XmlWriter::processElement not yet type=[" + localType +
                            "] name=[" + attrName + "]");
                }
            }
        }
        else
        //GM_Surface::print only once
        if ( (localType.compareTo(ATTR_VALUE_GM_SURFACE) == 0) ||
            (localType.compareTo("ref_GM_Surface") == 0)) {
            if (!_geometryDone) {
                if (dmElem instanceof DMPolyline) {
                    //print geometry
                    DMPolyline dmPolyline = (DMPolyline) dmElem;
                    //only a closed polyline is printed as a surface
                    if (dmPolyline.isClosed()) {
                        printSurface(featureName, attrName, currentID,
                                     dmPolyline.getCount(),
                                     dmPolyline.getX(),
                                     dmPolyline.getY());
                    }
                }
                else if (dmElem instanceof DMArc && ((DMArc) dmElem).isCircle()) {
                    DMArc dmArc = (DMArc) dmElem;
                    //print geometry
                    Polyline3d polyline3d = dmArc.getApproxPolyline();
                    printSurface(featureName, attrName, currentID,
                                 polyline3d.size(),
                                 polyline3d.getX(),
                                 polyline3d.getY());
                }
                else {
                    Chk.wrt("JPGISMieDm2XmlWriter::processElement not yet type=[" + localType +
                            "] name=[" + attrName + "]");
                }
            }
        }
        else
        //TM_Instant
        if ( (localType.compareTo(ATTR_VALUE_TM_INSTANT) == 0) ||
            (localType.compareTo("ref_TM_Instant") == 0)) {
            // The theme supplies the date string for this feature and property. An empty or null
            // result writes nothing, and JPGISUtil.toDate8601 converts the string for
            // jps:date8601.
            String yyyymmdd = theme.getThemeValue0(featureName, attrName, localType, dmElem, _reportable);
            if ( (yyyymmdd != null) && (yyyymmdd.length() > 0)) {
                printLineFeed(1, attrName);
                printLineFeed(2, "jps:position");
                printLineFeed(3, "jps:date8601>" +
                              ixdefen.file.jpgis.JPGISUtil.toDate8601(yyyymmdd) +
                              "</jps:date8601");
                printLineFeed(2, "/jps:position");
                printLineFeed(1, "/" + attrName);
            }
        }
        else
        //TM_Period
        if ( (localType.compareTo(ATTR_VALUE_TM_PERIOD) == 0) ||
            (localType.compareTo("ref_TM_Period") == 0)) {
            String yyyymmddBegin;
            String yyyymmddEnd;
            String yyyymmdd = theme.getThemeValue0(featureName, attrName, localType, dmElem, _reportable);
            if ( (yyyymmdd != null) && (yyyymmdd.length() > 0)) {
                // A value such as "20110101;20111231" gives begin 20110101 and end 20111231. A
                // value without ";", such as "20110101", is used for both begin and end.
                ArrayList<String> arrayList = StringUtil.parseAny(yyyymmdd, ";");
                int size = (arrayList != null) ? arrayList.size() : 0;
                if (size >= 2) {
                    yyyymmddBegin = arrayList.get(0);
                    yyyymmddEnd = arrayList.get(1);
                }
                else {
                    yyyymmddBegin = yyyymmdd;
                    yyyymmddEnd = yyyymmdd;
                }
                printLineFeed(1, attrName);
                printLineFeed(2, "jps:begin");
                printLineFeed(3, "jps:position");
                printLineFeed(4, "jps:date8601>" +
                              ixdefen.file.jpgis.JPGISUtil.toDate8601(yyyymmddBegin) +
                              "</jps:date8601");
                printLineFeed(3, "/jps:position");
                printLineFeed(2, "/jps:begin");
                printLineFeed(2, "jps:end");
                printLineFeed(3, "jps:position");
                printLineFeed(4, "jps:date8601>" +
                              ixdefen.file.jpgis.JPGISUtil.toDate8601(yyyymmddEnd) +
                              "</jps:date8601");
                printLineFeed(3, "/jps:position");
                printLineFeed(2, "/jps:end");
                printLineFeed(1, "/" + attrName);
            }
        }
        else
        //Feature references are not printed
        if ( (localType.compareTo("ref_Feature") == 0) ||
            (localType.compareTo("ref_PortData") == 0)) {
        }
        else if (attrName.compareTo(NAME_VALUE_DMFtAnnot_name) == 0) {
            //"<fp:DMFtAnnot.name>XXX</fp:DMFtAnnot.name>"
            if(dmElem instanceof DMAnnotation) {
                DMAnnotation dmAnnotation = (DMAnnotation) dmElem;
                printLineFeed(1, "fp:DMFtAnnot.name>" +
                              XMLUtil.escapeText(dmAnnotation.getAnnotation()) +
                              "</fp:DMFtAnnot.name");
                // Only the text is printed here. The position and style go into the separate
                // fp:Annot element that processFeature1 writes once the feature is closed.
                _mustPrintAnnot = true;
            }
        }
        else if (attrName.compareTo(NAME_VALUE_Map2500FtAnnot_name) == 0) {
            if(dmElem instanceof DMAnnotation) {
                DMAnnotation dmAnnotation = (DMAnnotation) dmElem;
                printLineFeed(1, "fp:Map2500FtAnnot.name>" +
                              XMLUtil.escapeText(dmAnnotation.getAnnotation()) +
                              "</fp:Map2500FtAnnot.name");
                _mustPrintAnnot = true;
            }
        }
        else if (attrName.compareTo(NAME_VALUE_MapSml_sml) == 0) {
            //"<fp:MapSml.sml xlink:href="MapSmlDic.xml#MapSmlXXX"/>"
            printLineFeed(1, "fp:" + attrName + " xlink:href=\"" + "MapSmlDic.xml#MapSml" +
                          dmElem.getClassCode() +
                          "\"/");
        }
        else if (attrName.compareTo(NAME_VALUE_MapSml_dispPos) == 0) {
            //"BsPDisp"
            if (dmElem instanceof DMTuple) {
                DMTuple dmTuple = (DMTuple) dmElem;
                // Only DMDirection elements have an angle; other tuples get 0. The cast truncates
                // toward zero, so 45.7 becomes 45 and -10.5 becomes -10.
                int dispAgl = 0;
                if (dmElem instanceof DMDirection) {
                    double angleDegree = ( (DMDirection) dmElem).getAngleDegree();
                    dispAgl = (int) angleDegree;
                }
                printBsPDisp(attrName, dmTuple.getCoordX(), dmTuple.getCoordY(), dispAgl);
            }
        }
        //String value によるthemeの設定
        else {
            // Any other property takes its text from the theme, escaped for XML and printed once
            // per name per feature. If the theme has nothing for PortData.ft, an empty
            // fp:PortData.ft element is written instead, also only once.
            String value = theme.getThemeValue0(featureName, attrName, localType, dmElem, _reportable);
            if ( (value != null) && (value.length() > 0)) {
                if (!alreadyPrintedSet.contains(attrName)) {
                    printLineFeed(1, attrName + ">" + XMLUtil.escapeText(value) + "</" + attrName);
                    alreadyPrintedSet.add(attrName);
                }
                else {
                    Chk.wrt("JPGISMieDm2XmlWriter::processElement already print [" + attrName + "]");
                }
            }
            else
            if (attrName.compareTo("PortData.ft") == 0) {
                if (! (alreadyPrintedSet.contains(attrName))) {
                    printLineFeed(1, "fp:PortData.ft/");
                    alreadyPrintedSet.add(attrName);
                }
                else {
                    Chk.wrt("JPGISMieDm2XmlWriter::processElement already print [" + attrName + "]");
                }
            }
        }
        return true;
    }

    /**
     * The geometry ID is the feature ID plus "-g". Coordinates are written Y first, then X, each
     * formatted to DECIMAL_PLACE digits.
     */
    private void printPoint(String featureName, String attrName, int currentID, double coordX,
                            double coordY) {
        printLineFeed(1, attrName + " id=\"" + getIdString(featureName, currentID) + "-g\"");
        printLineFeed(2, "jps:position");
        printLineFeed(3, "jps:coordinate>" + Fmt.fmt(coordY, DECIMAL_PLACE) + " " +
                      Fmt.fmt(coordX, DECIMAL_PLACE) +
                      "</jps:coordinate");
        printLineFeed(2, "/jps:position");
        printLineFeed(1, "/" + attrName);
        _geometryDone = true;
    }

    /**
     * Writes a GM_Curve made of one linear GM_LineString segment whose primitive refers to the
     * curve's own ID. The first count entries of each array are read, so both arrays must hold at
     * least count values. A count of 0 gives an empty controlPoint.
     */
    private void printCurve(String featureName, String attrName, int currentID, int count, double[] coordX,
                            double[] coordY
                            ) {
        String idString = getIdString(featureName, currentID);
        printLineFeed(1, attrName + " id=\"" + idString + "-g\"");
        printLineFeed(2, "jps:orientation>+</jps:orientation");
        printLineFeed(2, "jps:primitive idref=\"" + idString + "-g\"/");
        printLineFeed(2, "jps:segment");
        printLineFeed(3, "jps:GM_LineString");
        printLineFeed(4, "jps:interpolation>linear</jps:interpolation");
        printLineFeed(4, "jps:controlPoint");
        for (int i = 0; i < count; i++) {
            printLineFeed(5, "jps:column");
            printLineFeed(6, "jps:direct");
            printLineFeed(7, "jps:coordinate>" + Fmt.fmt(coordY[i], DECIMAL_PLACE) + " " +
                          Fmt.fmt(coordX[i], DECIMAL_PLACE) +
                          "</jps:coordinate");
            printLineFeed(6, "/jps:direct");
            printLineFeed(5, "/jps:column");
        }
        printLineFeed(4, "/jps:controlPoint");
        printLineFeed(3, "/jps:GM_LineString");
        printLineFeed(2, "/jps:segment");
        printLineFeed(1, "/" + attrName);
        _geometryDone = true;
    }

    private void printSurface(String featureName, String attrName, int currentID, int count, double[] coordX,
                              double[] coordY) {
        /*
    <jps:orientation>+</jps:orientation>
    <jps:primitive idref="WAMA0008-g" />
    <jps:patch>
        <jps:GM_Polygon>
            <jps:interpolation>planar</jps:interpolation>
            <jps:boundary id="WAMA0008-1">
                <jps:element idref="WAMA0008-2" />
                <jps:exterior id="WAMA0008-2">
                    <jps:orientation>+</jps:orientation>
                    <jps:primitive idref="WAMA0008-2" />
                    <jps:generator idref="WAMA0008-3">
                        <jps:GM_OrientableCurve id="WAMA0008-3">
                            <jps:orientation>+</jps:orientation>
                            <jps:primitive idref="WAMA0008-3" />
                            <jps:segment>
                                <jps:GM_LineString>
                                    <jps:interpolation>linear</jps:interpolation>
                                    <jps:controlPoint>
                                        <jps:column>
                                            <jps:direct>
                                                <jps:coordinate>15.11 42.35</jps:coordinate>
                                            </jps:direct>
                                        </jps:column>
                                    </jps:controlPoint>
                                </jps:GM_LineString>
                            </jps:segment>
                        </jps:GM_OrientableCurve>
                    </jps:generator>
                </jps:exterior>
            </jps:boundary>
        </jps:GM_Polygon>
    </jps:patch>
         */
        String idString = getIdString(featureName, currentID);
        printLineFeed(1, attrName + " id=\"" + idString + "-g\"");
        printLineFeed(2, "jps:orientation>+</jps:orientation");
        printLineFeed(2, "jps:primitive idref=\"" + idString + "-g\"/");
        printLineFeed(2, "jps:patch");
        printLineFeed(3, "jps:GM_Polygon");
        printLineFeed(4, "jps:interpolation>planar</jps:interpolation");
        printLineFeed(4, "jps:boundary id=\"" + idString + "-1\"");
        printLineFeed(5, "jps:element idref=\"" + idString + "-2\"/");
        printLineFeed(5, "jps:exterior id=\"" + idString + "-2\"");
        printLineFeed(6, "jps:orientation>+</jps:orientation");
        printLineFeed(6, "jps:primitive idref=\"" + idString + "-2\"/");
        printLineFeed(6, "jps:generator idref=\"" + idString + "-3\"");
        printLineFeed(7, "jps:GM_OrientableCurve id=\"" + idString + "-3\"");
        printLineFeed(8, "jps:orientation>+</jps:orientation");
        printLineFeed(8, "jps:primitive idref=\"" + idString + "-3\"/");
        printLineFeed(8, "jps:segment");
        printLineFeed(9, "jps:GM_LineString");
        printLineFeed(10, "jps:interpolation>linear</jps:interpolation");
        printLineFeed(10, "jps:controlPoint");
        for (int i = 0; i < count; i++) {
            printLineFeed(11, "jps:column");
            printLineFeed(12, "jps:direct");
            printLineFeed(13, "jps:coordinate>" + Fmt.fmt(coordY[i], DECIMAL_PLACE) + " " +
                          Fmt.fmt(coordX[i], DECIMAL_PLACE) +
                          "</jps:coordinate");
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
        printLineFeed(1, "/" + attrName);
        _geometryDone = true;
    }

    /**
     * Writes a display position: insertion point with Y before X, dimension 2, and the angle in
     * whole degrees. It also counts as the feature's geometry.
     */
    private void printBsPDisp(String attrName, double coordX, double coordY, int dispAgl) {
        printLineFeed(1, "fp:" + attrName);
        printLineFeed(2, "fp:BsPDisp.insP");
        printLineFeed(3, "jps:coordinate>" + Fmt.fmt(coordY, DECIMAL_PLACE) + " " +
                      Fmt.fmt(coordX, DECIMAL_PLACE) +
                      "</jps:coordinate");
        printLineFeed(3, "jps:dimension>2</jps:dimension");
        printLineFeed(2, "/fp:BsPDisp.insP");
        printLineFeed(2, "fp:BsPDisp.agl>" + dispAgl + "</fp:BsPDisp.agl");
        printLineFeed(1, "/fp:" + attrName);
        _geometryDone = true;
    }

    /**
     * The annotation ID reuses the feature's number, for example "Annot" plus the same padded ID
     * as "Road" plus that ID. Annot.st points back to the feature's full ID, and the style link is
     * built from annotClass.
     */
    private void printAnnot(String featureName, double coordX, double coordY, int dispAgl, int annotClass,
                            int currentID) {
        printLineFeed(0, "fp:Annot id=\"Annot" + Fmt.fmtZero(currentID, _idDigit) + "\"");
        printLineFeed(1, "fp:PortData.ft/");
        printLineFeed(1, "fp:Annot.stl");
        printLineFeed(2, "fp:AnnotStl.bas");
        printLineFeed(3, "fp:BsDisp.bsP");
        printLineFeed(4, "fp:BsPDisp.insP");
        printLineFeed(5, "jps:coordinate>" + Fmt.fmt(coordY, DECIMAL_PLACE) + " " +
                      Fmt.fmt(coordX, DECIMAL_PLACE) +
                      "</jps:coordinate");
        printLineFeed(5, "jps:dimension>2</jps:dimension");
        printLineFeed(4, "/fp:BsPDisp.insP");
        printLineFeed(4, "fp:BsPDisp.agl>" + dispAgl + "</fp:BsPDisp.agl");
        printLineFeed(3, "/fp:BsDisp.bsP");
        printLineFeed(2, "/fp:AnnotStl.bas");
        //"AnnotStlDic.xml#AnStlXXX"
        printLineFeed(2, "fp:AnnotStl.dispElem xlink:href=\"AnnotStlDic.xml#AnStl" +
                      annotClass +
                      "\"/");
        printLineFeed(1, "/fp:Annot.stl");
        printLineFeed(1, "fp:Annot.st idref=\"" + getIdString(featureName, currentID) + "\"/");
        printLineFeed(0, "/fp:Annot");
        _geometryDone = true;
    }

    /**
     * Callers pass tag text without the angle brackets, so "jps:date8601>X</jps:date8601" is
     * written as <jps:date8601>X</jps:date8601>. A leading "/" makes a closing tag and a trailing
     * "/" makes an empty element. Depth is given in tabs after the template indentation.
     */
    private void printLineFeed(int tabCount, String text) {
        _printWriter.print(_preSpace);
        for (int i = 0; i < tabCount; ++i) {
            _printWriter.print('\t');
        }
        _printWriter.println("<" + text + ">");
    }

    /**
     * Builds the description used in warnings: DM file name, class code and code name, record type
     * name with its number after "E", and the element identification number.
     */
    private String getDmElemInfo(DMElem dmElem) {
        int recordType = dmElem.getRecordType();
        return dmElem.getDmData().getFullName() + ":" + dmElem.getClassCode() + "(" +
            DMInfo.getCodeName(dmElem) + ")" +
            ":" + DMElem.getRecordTypeName(recordType) + "(E" + recordType + ")" +
            ":要素識別番号=" + dmElem.getRecogNumber();
    }

    /**
     * The same string is used as the feature id and as the stem of every geometry and annotation
     * ID derived from it.
     */
    private String getIdString(String featureName, int currentID) {
        return featureName + Fmt.fmtZero(currentID, _idDigit);
    }

    /**
     * The number given to the most recent feature, or one less than the starting number if no
     * feature has been processed yet.
     */
    int getLastID() {
        return _numberID - 1;
    }

    /**
     * Writers sort by DM class code, and by feature name when the class codes are equal.
     */
    @Override
    public int compareTo(Object obj) {
        JPGISMieDm2XmlWriter cW = (JPGISMieDm2XmlWriter) obj;
        if (_classCode != cW._classCode) {
            return _classCode - cW._classCode;
        }
        else {
            return _featureName.compareTo(cW._featureName);
        }
    }

}
