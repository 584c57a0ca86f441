/*
 * Writes map features as XML documents with a GI root, an exchangeMetadata header and a dataset
 * body, one feature element per write call, and splits the output across numbered files once a
 * byte limit is passed. Callers construct the writer with dataset metadata and a starting ID, call
 * open with a folder, call writePoint, writeCurve, writeSurfaceMultiPart or
 * writeSurfaceExteriorInterior for each feature, and finally call close. Every write goes through
 * writeFeatureStart, which opens a follow-on file if the previous one was closed and numbers the
 * feature, and then through writeFeatureEnd, which flushes and closes the file when its byte count
 * exceeds the limit. The feature counter and the file counter live on across files, so IDs keep
 * rising and file names advance when output is split.
 */
package ixdefen.file.fgd;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import ixdefen.file.jpgis.JPGISUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * Each instance drives one output series and holds its current file, writer, counters and
 * metadata; all write methods print to that one current writer, so calls for different series must
 * not be mixed on one instance.
 */
public class FGDWriter0 {
    /**
     * Charset that the text is encoded with; the XML declaration written by open2 names Shift_JIS.
     */
    private static final String ENCODING = "Windows-31J";
    private static final int FILE_SIZE = 299000000;

    /**
     * Chooses the width of the file counter in open1 and is passed to FGDSetup.getJpgisDate; open1
     * handles 2 and 3, and logs any other value and then names the file as for 3.
     */
    private int _specification;
    /**
     * Optional root attribute values. When non-null, open2 reads indexes 0 to 4 as schema
     * location, jps namespace, default namespace, version and time stamp, so the array needs at
     * least five entries.
     */
    private String []_stringGI;
    private String _distinguishCode;
    private String _controlNumber;
    private String _fundamentalMetaData;
    private String _editWorkNumber;
    private String _createDate;
    private String _completeDate;
    private String _cityName;

    /**
     * Number of the most recently written feature; writeFeatureStart increments it before use, so
     * it always equals the last ID issued.
     */
    private int _objectNumber;
    private Reportable _reportable;
    /**
     * Count of files opened since open; open1 increments it before building the name, so the first
     * file gets 1 and later split files get 2, 3 and so on.
     */
    private int _fileNumber;
    /**
     * Byte threshold that writeFeatureEnd compares with the current file size after each feature.
     */
    private int _fileSize;
    /**
     * Output folder; it stays set after close, which lets writeFeatureStart open a follow-on file.
     */
    private File _folderXml;
    /**
     * Current output file; close sets it to null, which is the signal writeFeatureStart uses to
     * open the next file.
     */
    private File _fileXml;
    /**
     * Kept so that size() can report how many encoded bytes have reached the file so far.
     */
    private DataOutputStream _dataOutputStream;
    private PrintWriter _printWriter;

    /**
     * Allows at most nine decimals and drops trailing zeros; this single static instance serves
     * every writer through getBLString.
     */
    private static final DecimalFormat _decimalFormat9 = new DecimalFormat("#.#########");

    /**
     * Stores the metadata that is repeated in every file header and feature. A beginID below 1 is
     * reported through Chk.wrt and then treated as 1.
     */
    public FGDWriter0(int specification,
            String []stringGI,
            String distinguishCode, String controlNumber,
            String fundamentalMetaData, String editWorkNumber,
            String createDate, String completeDate, String cityName, int beginID, int fileSize,
            Reportable reportable) {
        if (beginID < 1) {
            Chk.wrt("FGDWriter0::FGDWriter0 beginID=" + beginID);
        }
        _specification = specification;
        _stringGI = stringGI;
        _distinguishCode = distinguishCode;
        _controlNumber = controlNumber;
        _fundamentalMetaData = fundamentalMetaData;
        _editWorkNumber = editWorkNumber;
        _createDate = createDate;
        _completeDate = completeDate;
        _cityName = cityName;
        _reportable = reportable;
        // Stored one lower because writeFeatureStart increments before use: a beginID of 10 makes
        // the first feature A10.
        if (beginID >= 1) {
            _objectNumber = beginID-1;
        }
        else {
            Chk.wrt("FGDWriter0::FGDWriter0 beginID=" + beginID);
            _objectNumber = 0;
        }

        _fileSize = fileSize;
        // An empty metadata ID is turned into null so that open2 and writeFeatureStart leave out
        // the elements that would carry it.
        if (_fundamentalMetaData != null &&_fundamentalMetaData.length() == 0) {
            _fundamentalMetaData = null;
        }
    }

    /**
     * Returns the last issued feature number; giving getObjectNumber()+1 as beginID to another
     * writer would continue the numbering without a gap.
     */
    public int getObjectNumber() {
        return _objectNumber;
    }

    /**
     * Starts a new series. It resets the file counter so the first file is numbered 1, remembers
     * the folder for later split files and opens the first file. Returns false if that file cannot
     * be created or encoded.
     */
    public final boolean open(File folder, String secondTagName) {
        _fileNumber = 0;
        _folderXml = folder;
        return open1(secondTagName);
    }

    /**
     * Opens the next numbered file and writes its header. The name is cityName, an underscore,
     * secondTagName and the file counter formatted by Fmt.fmtZero with width 4 for specification 2
     * and 3 otherwise, then .xml. When writeFeatureStart calls it after a split, secondTagName is
     * the type name of the feature that caused the new file.
     */
    private final boolean open1(String secondTagName) {
        _fileNumber++;
        switch(_specification) {
        case 2:
            _fileXml = new File(_folderXml, _cityName + "_" + secondTagName + Fmt.fmtZero(_fileNumber, 4) + ".xml");
            break;
        case 3:
            _fileXml = new File(_folderXml, _cityName + "_" + secondTagName + Fmt.fmtZero(_fileNumber, 3) + ".xml");
            break;
        default:
            ErrorLog.println("FGDWriter0::open1 unknown _specification=" + _specification);
            _fileXml = new File(_folderXml, _cityName + "_" + secondTagName + Fmt.fmtZero(_fileNumber, 3) + ".xml");
            break;
        }
        // Byte stream first, then DataOutputStream to count the bytes, then the encoder and
        // PrintWriter, so the count seen by writeFeatureEnd is in encoded bytes, not characters.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(_fileXml);
            _dataOutputStream = new DataOutputStream(fileOutputStream);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(_dataOutputStream, ENCODING);
            _printWriter = new PrintWriter(outputStreamWriter);
            open2();
        }
        catch (FileNotFoundException e) {
            // _fileXml is already assigned at this point, so the next write call does not retry
            // open1; it finds no writer and returns false.
            _reportable.report(Reportable.WARNING, "ファイル" + _fileXml.getAbsolutePath() + "を開くことができません");
            return false;
        }
        catch (IOException e) {
            // An unsupported ENCODING also ends here, because UnsupportedEncodingException is an
            // IOException; open2 itself cannot throw, since PrintWriter records errors instead.
            _reportable.report(Reportable.WARNING, "ファイル" + _fileXml.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
            return false;
        }
        return true;
    }

    /**
     * Writes the XML declaration, the GI start tag with its namespaces, the exchangeMetadata block
     * and the opening dataset tag. close writes the matching end tags, so a file is a complete
     * document only after close has run.
     */
    private void open2() {
        _printWriter.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
        // Values supplied by the caller replace the built-in schema location, namespaces, version
        // and time stamp below.
        if (_stringGI != null) {
            _printWriter.println("<GI xsi:schemaLocation=\"" + _stringGI[0] + "\"");
            _printWriter.println("\txmlns:jps=\"" + _stringGI[1] + "\"");
            _printWriter.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            _printWriter.println("\txmlns:xlink=\"http://www.w3.org/1999/xlink\"");
            _printWriter.println("\txmlns=\"" + _stringGI[2] + "\"");
            _printWriter.println("\tversion=\"" + _stringGI[3] + "\" timeStamp=\"" + _stringGI[4] + "\">");
        }
        else {
            _printWriter.println("<GI xsi:schemaLocation=\"http://www.gsi.go.jp/GIS/FGD/2008/FGD_CDB_Schema FGD_CDB_Schema.xsd\"");
            _printWriter.println("\txmlns:jps=\"http://www.gsi.go.jp/GIS/jpgis/standardSchemas2.0_2008-04\"");
            _printWriter.println("\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            _printWriter.println("\txmlns:xlink=\"http://www.w3.org/1999/xlink\"");
            _printWriter.println("\txmlns=\"http://www.gsi.go.jp/GIS/FGD/2008/FGD_CDB_Schema\"");
            _printWriter.println("\tversion=\"1.0\" timeStamp=\"2008-07-11T05:30:00\">");
        }
        _printWriter.println("<exchangeMetadata>");
        _printWriter.println("\t<jps:datasetCitation>");
        _printWriter.println("\t\t<jps:title>基盤地図情報データセット 編集作業番号=" + _editWorkNumber + "</jps:title>");

        _printWriter.println("\t\t<jps:date>");
        _printWriter.println("\t\t\t<jps:date>" + _createDate + "</jps:date>");
        _printWriter.println("\t\t\t<jps:dateType>001</jps:dateType>");
        _printWriter.println("\t\t</jps:date>");

        _printWriter.println("\t</jps:datasetCitation>");
        // The metadata citation appears only when a fundamental metadata ID was given; the dataset
        // citation above is always written.
        if (_fundamentalMetaData != null && _fundamentalMetaData.length() > 0) {
            _printWriter.println("\t<jps:metadataCitation>");
            _printWriter.println("\t\t<jps:title>基盤地図情報メタデータ ID=fmdid:" + _fundamentalMetaData + "</jps:title>");

            _printWriter.println("\t\t<jps:date>");
            _printWriter.println("\t\t\t<jps:date>" + _createDate + "</jps:date>");
            _printWriter.println("\t\t\t<jps:dateType>001</jps:dateType>");
            _printWriter.println("\t\t</jps:date>");

            _printWriter.println("\t</jps:metadataCitation>");
        }
        _printWriter.println("\t<jps:encodingRule>");
        _printWriter.println("\t\t<jps:encodingRuleCitation>");
        _printWriter.println("\t\t\t<jps:title>JPGIS 附属書8 XMLに基づく符号化規則</jps:title>");

        _printWriter.println("\t\t\t<jps:date>");
        // The date of the encoding rule depends on the specification and is taken from FGDSetup.
        _printWriter.println("\t\t\t\t<jps:date>" + FGDSetup.getJpgisDate(_specification) + "</jps:date>");
        _printWriter.println("\t\t\t\t<jps:dateType>001</jps:dateType>");
        _printWriter.println("\t\t\t</jps:date>");

        _printWriter.println("\t\t</jps:encodingRuleCitation>");
        _printWriter.println("\t\t<jps:toolName/>");
        _printWriter.println("\t\t<jps:toolVersion/>");
        _printWriter.println("\t</jps:encodingRule>");
        _printWriter.println("</exchangeMetadata>");
        _printWriter.println("<dataset>");
    }

    /**
     * Finishes the current file by writing the dataset and GI end tags, closing the stream chain
     * and reporting the saved path through the Reportable. Returns false if no file is open, if a
     * write error was recorded, or if closing throws.
     */
    public boolean close() {
        if (_printWriter == null) {
            ErrorLog.println("FGDWriter0::close null _printWriter");
            return false;
        }

        _printWriter.println("</dataset>");
        _printWriter.println("</GI>");

        try {
            _printWriter.close();
            // PrintWriter does not throw on I/O failures; checkError, read after close has
            // flushed, is the only place where such errors show up.
            if (_printWriter.checkError()) {
                _reportable.report(Reportable.WARNING, "ファイル" + _fileXml.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
                return false;
            }
            _reportable.report(Reportable.GOODNEWS, _fileXml.getAbsolutePath() + "を保存しました");
            return true;
        }
        catch (Exception e) {
            ErrorLog.println("FGDWriter0::close Exception");
            return false;
        }
        finally {
            // Clearing these runs on every path. With _fileXml null and the folder still set, the
            // next feature opens a new file with the next number.
            _fileXml = null;
            _printWriter = null;
            _dataOutputStream = null;
        }
    }

    /**
     * Writes one point feature: the shared header from writeFeatureStart, optional DM and mesh
     * elements, the point geometry, optional descriptive elements, residual blocks for two type
     * names and a management block from parallel name and value arrays, then writeFeatureEnd.
     * Returns false if no file is open or could be opened, or if closing an oversized file failed.
     */
    public boolean writePoint(String typeName, String distinguishCode,
            String sourceLevel,
            boolean isExistEditFlag, boolean editFlag,
            boolean isExistVisibleFlag, boolean visibleFlag, String existencePeriod,
            String constructionWorkNumber, String sourceMetadata, boolean isExistSourceMetadata,
            boolean isSetFundamentalMetaData,
            String sourceKeyInfo, String dmClassCode,
            int dmShapeDivision,
            String belongingTertiaryMesh,
            String crsId,
            double x,
            double y,
            double height,
            String pointName,
            String kind,
            String name,
            String administrativeCode,
            String blockCode,
            int useFlag,
            String residualXBefore,
            String residualYBefore,
            String residualDistBefore,
            String residualXAfter,
            String residualYAfter,
            String residualDistAfter,
            String []attributeNames,
            String []attributeValues
            ) {
        if (!writeFeatureStart(typeName, distinguishCode, sourceLevel, isExistEditFlag, editFlag, 
                isExistVisibleFlag, visibleFlag, existencePeriod, constructionWorkNumber, sourceMetadata, isExistSourceMetadata,
                isSetFundamentalMetaData)) {
            return false;
        }
        // writeFeatureStart has already incremented _objectNumber, so these match the feature's
        // start tag; the geometry adds a -g suffix. Example: with distinguishCode null, default
        // code D, control number C and number 5, the geometry gets A5-g and fgoid:D-C-5-g.
        String id = "A" + _objectNumber;
        String uuid = (distinguishCode!=null ? distinguishCode:_distinguishCode) + "-" + _controlNumber + "-" + _objectNumber;
        if (sourceKeyInfo != null && sourceKeyInfo.length() > 0) {
            _printWriter.println("\t\t<出典元キー情報>" + sourceKeyInfo + "</出典元キー情報>");
        }
        if (dmClassCode != null && dmClassCode.length() > 0) {
            _printWriter.println("\t\t<DM分類コード>" + dmClassCode + "</DM分類コード>");
        }
        // A negative shape division means none and leaves out the element.
        if (dmShapeDivision >= 0) {
            _printWriter.println("\t\t<DM図形区分>" + dmShapeDivision + "</DM図形区分>");
        }
        if (belongingTertiaryMesh != null && belongingTertiaryMesh.length() > 0) {
            _printWriter.println("\t\t<所属三次メッシュ>" + belongingTertiaryMesh + "</所属三次メッシュ>");
        }
        _printWriter.println("\t\t<地点 id=\"" + id + "-g\" uuid=\"fgoid:" + uuid + "-g\">");
        _printWriter.println("\t\t\t<jps:CRS uuidref=\"fguuid:" + crsId + ".bl\"/>");
        _printWriter.println("\t\t\t<jps:position>");
        // Coordinates go out as x then y, rounded by getBLString; the surface writers put each
        // Polyline2d vertex's y value first.
        _printWriter.println("\t\t\t\t<jps:coordinate>" + getBLString(x) + " " + getBLString(y) + "</jps:coordinate>");
        _printWriter.println("\t\t\t</jps:position>");
        _printWriter.println("\t\t</地点>");

        if (pointName != null && pointName.length() > 0) {
            _printWriter.println("\t\t<点名>" + XMLUtil.escapeText(pointName) + "</点名>");
        }
        if (kind != null && kind.length() > 0) {
            _printWriter.println("\t\t<種別>" + XMLUtil.escapeText(kind) + "</種別>");
        }
        if (name != null && name.length() > 0) {
            _printWriter.println("\t\t<名称>" + XMLUtil.escapeText(name) + "</名称>");
        }
        if (administrativeCode != null && administrativeCode.length() > 0) {
            _printWriter.println("\t\t<行政コード>" + XMLUtil.escapeText(administrativeCode) + "</行政コード>");
        }
        if (blockCode != null && blockCode.length() > 0) {
            _printWriter.println("\t\t<街区符号>" + XMLUtil.escapeText(blockCode) + "</街区符号>");
        }
        // Values of -999.0 and below mean no height. The value is printed in Java's double form,
        // so 12.0 appears as 12.0, unlike writeCurve, which prints whole values as integers.
        if (height > -999.0) {
            _printWriter.println("\t\t<標高値>" + height + "</標高値>");
        }
        // Any other useFlag, for example -1, leaves the element out.
        if (useFlag == 0 || useFlag == 1) {
            _printWriter.println("\t\t<使用フラグ>" + useFlag + "</使用フラグ>");
        }
        // For this type name both residual blocks are always written. Null residuals become empty
        // strings, so the elements are empty instead of holding the text null that string
        // concatenation would produce.
        if (typeName.compareTo("検証点") == 0) {
            if (residualXBefore == null) {
                residualXBefore = "";
            }
            if (residualYBefore == null) {
                residualYBefore = "";
            }
            if (residualDistBefore == null) {
                residualDistBefore = "";
            }
            if (residualXAfter == null) {
                residualXAfter = "";
            }
            if (residualYAfter == null) {
                residualYAfter = "";
            }
            if (residualDistAfter == null) {
                residualDistAfter = "";
            }
            _printWriter.println("\t\t<調整前残差>");
            _printWriter.println("\t\t\t<残差X>" + residualXBefore + "</残差X>");
            _printWriter.println("\t\t\t<残差Y>" + residualYBefore + "</残差Y>");
            _printWriter.println("\t\t\t<残差Dist>" + residualDistBefore + "</残差Dist>");
            _printWriter.println("\t\t</調整前残差>");
            _printWriter.println("\t\t<調整後残差>");
            _printWriter.println("\t\t\t<残差X>" + residualXAfter + "</残差X>");
            _printWriter.println("\t\t\t<残差Y>" + residualYAfter + "</残差Y>");
            _printWriter.println("\t\t\t<残差Dist>" + residualDistAfter + "</残差Dist>");
            _printWriter.println("\t\t</調整後残差>");
        }
        // This type name gets only the before-adjustment block, with the same handling of null
        // values.
        if (typeName.compareTo("標定点") == 0) {
            if (residualXBefore == null) {
                residualXBefore = "";
            }
            if (residualXBefore == null) {
                residualXBefore = "";
            }
            if (residualYBefore == null) {
                residualYBefore = "";
            }
            if (residualDistBefore == null) {
                residualDistBefore = "";
            }
            _printWriter.println("\t\t<調整前残差>");
            _printWriter.println("\t\t\t<残差X>" + residualXBefore + "</残差X>");
            _printWriter.println("\t\t\t<残差Y>" + residualYBefore + "</残差Y>");
            _printWriter.println("\t\t\t<残差Dist>" + residualDistBefore + "</残差Dist>");
            _printWriter.println("\t\t</調整前残差>");
        }
        // The management block needs two non-null arrays of equal length; otherwise it is left
        // out. If every pair is skipped, an empty 管理情報 element is still written.
        if (attributeNames != null && attributeValues != null && attributeNames.length == attributeValues.length) {
            _printWriter.println("\t\t<管理情報>");
            for (int i = 0; i < attributeNames.length; i++) {
                // A pair with a null or empty name or value is skipped on its own; the remaining
                // pairs are still written.
                if (attributeNames[i] == null || attributeValues[i] == null
                        || attributeNames[i].length() == 0 || attributeValues[i].length() == 0) {
                    continue;
                }
                // A name that contains 年月日 marks a date: its value is converted by
                // JPGISUtil.toDate8601 and wrapped in a position element. The name itself becomes
                // the element tag, so it has to be a valid XML name.
                if (attributeNames[i].indexOf("年月日") >= 0) {
                    _printWriter.println("\t\t\t<" + attributeNames[i] + ">");
                    _printWriter.println("\t\t\t\t<jps:position>");
                    _printWriter.println("\t\t\t\t\t<jps:date8601>" + JPGISUtil.toDate8601(attributeValues[i]) + "</jps:date8601>");
                    _printWriter.println("\t\t\t\t</jps:position>");
                    _printWriter.println("\t\t\t</" + attributeNames[i] + ">");
                }
                else {
                    _printWriter.println("\t\t\t<" + attributeNames[i] + ">" + XMLUtil.escapeText(attributeValues[i]) + "</" + attributeNames[i] + ">");
                }
            }
            _printWriter.println("\t\t</管理情報>");
        }
        return writeFeatureEnd(typeName);
    }

    /**
     * Writes one line feature whose geometry is a single linear line string made of the first np
     * points of x and y; np must not exceed the length of either array. Afterwards come optional
     * descriptive elements and the height, and then writeFeatureEnd.
     */
    public boolean writeCurve(String typeName, String distinguishCode,
            String sourceLevel,
            boolean isExistEditFlag, boolean editFlag,
            boolean isExistVisibleFlag, boolean visibleFlag, String existencePeriod,
            String constructionWorkNumber, String sourceMetadata, boolean isExistSourceMetadata,
            String sourceKeyInfo, String dmClassCode,
            int dmShapeDivision,
            String belongingTertiaryMesh,
            String crsId,
            int np,
            double[] x,
            double[] y,
            double height,
            String kind,
            String managingBody,
            String name,
            String lineNumber,
            String width,
            boolean orientationWithMinus
            ) {
        if (!writeFeatureStart(typeName, distinguishCode, sourceLevel, isExistEditFlag, editFlag,
                isExistVisibleFlag, visibleFlag, existencePeriod, constructionWorkNumber, sourceMetadata, true,
                isExistSourceMetadata)) {
            return false;
        }
        String id = "A" + _objectNumber;
        String uuid = (distinguishCode!=null ? distinguishCode:_distinguishCode) + "-" + _controlNumber + "-" + _objectNumber;
        if (sourceKeyInfo != null && sourceKeyInfo.length() > 0) {
            _printWriter.println("\t\t<出典元キー情報>" + sourceKeyInfo + "</出典元キー情報>");
        }
        if (dmClassCode != null && dmClassCode.length() > 0) {
            _printWriter.println("\t\t<DM分類コード>" + dmClassCode + "</DM分類コード>");
        }
        if (dmShapeDivision >= 0) {
            _printWriter.println("\t\t<DM図形区分>" + dmShapeDivision + "</DM図形区分>");
        }
        if (belongingTertiaryMesh != null && belongingTertiaryMesh.length() > 0) {
            _printWriter.println("\t\t<所属三次メッシュ>" + belongingTertiaryMesh + "</所属三次メッシュ>");
        }
        // The curve geometry element uses the same -g IDs as point geometry.
        _printWriter.println("\t\t<場所 id=\"" + id + "-g\" uuid=\"fgoid:" + uuid + "-g\">");
        _printWriter.println("\t\t\t<jps:CRS uuidref=\"fguuid:" + crsId + ".bl\"/>");
        // The proxy pair links the base curve id-g with a reversed view id-1 whose orientation is
        // minus; both are declared inside the same geometry element.
        if (orientationWithMinus) {
            _printWriter.println("\t\t\t<jps:proxy idref=\"" + id + "-g\"/>");
            _printWriter.println("\t\t\t<jps:proxy idref=\"" + id + "-1\">");
            _printWriter.println("\t\t\t\t<jps:GM_OrientablePrimitive>");
            _printWriter.println("\t\t\t\t\t<jps:GM_OrientableCurve id=\"" + id + "-1\">");
            _printWriter.println("\t\t\t\t\t\t<jps:orientation>-</jps:orientation>");
            _printWriter.println("\t\t\t\t\t\t<jps:primitive idref=\"" + id + "-g\"/>");
            _printWriter.println("\t\t\t\t\t</jps:GM_OrientableCurve>");
            _printWriter.println("\t\t\t\t</jps:GM_OrientablePrimitive>");
            _printWriter.println("\t\t\t</jps:proxy>");
        }
        _printWriter.println("\t\t\t<jps:orientation>+</jps:orientation>");
        _printWriter.println("\t\t\t<jps:primitive idref=\"" + id + "-g\"/>");

        _printWriter.println("\t\t\t<jps:segment>");
        _printWriter.println("\t\t\t\t<jps:GM_LineString>");
        _printWriter.println("\t\t\t\t\t<jps:interpolation>linear</jps:interpolation>");
        _printWriter.println("\t\t\t\t\t<jps:controlPoint>");
        // Only the first np entries are used; an np of 0 writes an empty list of control points.
        for (int i = 0; i < np; i++) {
            _printWriter.println("\t\t\t\t\t\t<jps:column>");
            _printWriter.println("\t\t\t\t\t\t\t<jps:direct>");
            _printWriter.println("\t\t\t\t\t\t\t\t<jps:coordinate>" + getBLString(x[i]) + " " + getBLString(y[i]) + "</jps:coordinate>");
            _printWriter.println("\t\t\t\t\t\t\t</jps:direct>");
            _printWriter.println("\t\t\t\t\t\t</jps:column>");
        }
        _printWriter.println("\t\t\t\t\t</jps:controlPoint>");
        _printWriter.println("\t\t\t\t</jps:GM_LineString>");
        _printWriter.println("\t\t\t</jps:segment>");
        _printWriter.println("\t\t</場所>");

        if (kind != null && kind.length() > 0) {
            _printWriter.println("\t\t<種別>" + XMLUtil.escapeText(kind) + "</種別>");
        }
        if (managingBody != null && managingBody.length() > 0) {
            _printWriter.println("\t\t<管理主体>" + XMLUtil.escapeText(managingBody) + "</管理主体>");
        }
        if (name != null && name.length() > 0) {
            _printWriter.println("\t\t<名称>" + XMLUtil.escapeText(name) + "</名称>");
        }
        if (lineNumber != null && lineNumber.length() > 0) {
            _printWriter.println("\t\t<路線番号>" + lineNumber + "</路線番号>");
        }
        if (width != null && width.length() > 0) {
            _printWriter.println("\t\t<幅員>" + width + "</幅員>");
        }
        // Heights above -999.0 are written, and whole values without a fraction: 12.0 gives 12 and
        // 12.5 gives 12.5. A value too large for int saturates the cast, fails the comparison and
        // is printed in double form.
        if (height > -999.0) {
            int h = (int)height;
            if (h == height) {
                _printWriter.println("\t\t<標高値>" + h + "</標高値>");
            }
            else {
                _printWriter.println("\t\t<標高値>" + height + "</標高値>");
            }
        }
        return writeFeatureEnd(typeName);
    }

    /**
     * Opens the feature element shared by all writers and returns false when there is nowhere to
     * write. It takes the next object number, derives the uuid from the per-call or default
     * distinguish code, the control number and that number, and writes the common header elements,
     * each optional one only when its value or switch is present.
     */
    private boolean writeFeatureStart(String secondTagName, String distinguishCode,
            String sourceLevel, boolean isExistEditFlag, boolean editFlag,
            boolean isExistVisibleFlag, boolean visibleFlag, String existencePeriod,
            String constructionWorkNumber, String sourceMetadata, boolean isExistSourceMetadata,
            boolean isSetFundamentalMetaData) {
        // After close has cleared _fileXml, the next feature opens a new file named after this
        // feature's type. Before open has been called, _folderXml is null and nothing is opened.
        if ((_fileXml == null) && (_folderXml != null)) {
            if (!open1(secondTagName)) {
                return false;
            }
        }
        // Reached when open was never called or when opening a file failed.
        if (_printWriter == null) {
            ErrorLog.println("FGDWriter0::writeFeatureStart null _printWriter");
            return false;
        }
        // Incremented only once a writer exists, so a failed call uses up no ID. Example: with
        // beginID 1, default code D and control number C, the first feature gets id A1 and uuid
        // fgoid:D-C-1.
        _objectNumber++;
        String uuid = (distinguishCode!=null ? distinguishCode:_distinguishCode) + "-" + _controlNumber + "-" + _objectNumber;
        _printWriter.println("\t<" + secondTagName + " id=\"A" + _objectNumber + "\" uuid=\"fgoid:" + uuid + "\">");
        _printWriter.println("\t\t<地物ID>fgoid:" + uuid + "</地物ID>");
        _printWriter.println("\t\t<出典地図情報レベル>" + sourceLevel + "</出典地図情報レベル>");
        // Each flag is written as 1 or 0, and only when its isExist switch is set.
        if (isExistEditFlag) {
            if (editFlag) {
                _printWriter.println("\t\t<編集実施フラグ>1</編集実施フラグ>");
            }
            else {
                _printWriter.println("\t\t<編集実施フラグ>0</編集実施フラグ>");
            }
        }
        if (isExistVisibleFlag) {
            if (!visibleFlag) {
                _printWriter.println("\t\t<可視フラグ>0</可視フラグ>");
            }
            else {
                _printWriter.println("\t\t<可視フラグ>1</可視フラグ>");
            }
        }
        // The start of the existence period is converted by JPGISUtil.toDate8601 before it is
        // written.
        if (existencePeriod != null && existencePeriod.length() > 0) {
            _printWriter.println("\t\t<存在期間_自>");
            _printWriter.println("\t\t\t<jps:position>");
            _printWriter.println("\t\t\t\t<jps:date8601>" + JPGISUtil.toDate8601(existencePeriod) + "</jps:date8601>");
            _printWriter.println("\t\t\t</jps:position>");
            _printWriter.println("\t\t</存在期間_自>");
        }
        // The completion date comes from the constructor and is repeated in every feature.
        if (_completeDate != null && _completeDate.length() > 0) {
            _printWriter.println("\t\t<整備完了日>");
            _printWriter.println("\t\t\t<jps:position>");
            _printWriter.println("\t\t\t\t<jps:date8601>" + JPGISUtil.toDate8601(_completeDate) + "</jps:date8601>");
            _printWriter.println("\t\t\t</jps:position>");
            _printWriter.println("\t\t</整備完了日>");
        }
        if (constructionWorkNumber != null && constructionWorkNumber.length() > 0) {
            _printWriter.println("\t\t<整備作業番号>" + constructionWorkNumber + "</整備作業番号>");
        }
        // Each metadata element needs its switch to be set and a non-empty ID; the fundamental ID
        // is the one fixed in the constructor.
        if (isExistSourceMetadata) {
            if (sourceMetadata != null && sourceMetadata.length() > 0) {
                _printWriter.println("\t\t<出典メタデータ>fmdid:" + sourceMetadata + "</出典メタデータ>");
            }
        }
        if (isSetFundamentalMetaData) {
            if (_fundamentalMetaData != null && _fundamentalMetaData.length() > 0) {
                _printWriter.println("\t\t<基盤地図情報メタデータ>fmdid:" + _fundamentalMetaData + "</基盤地図情報メタデータ>");
            }
        }
        return true;
    }

    /**
     * Ends the feature element and closes the file once it has grown past _fileSize, so the next
     * feature starts a new file. Features are never split: the check runs after a feature is
     * complete. For example, with a 1000-byte limit, a file at 980 bytes that receives a 60-byte
     * feature ends at 1040 bytes and is then closed, and close adds its end tags after that.
     */
    private boolean writeFeatureEnd(String secondTagName) {
        _printWriter.println("\t</" + secondTagName + ">");
        // Flushing pushes the buffered characters through the encoder so that size() includes
        // them; without it the count would lag behind what was written.
        _printWriter.flush();
        if (_dataOutputStream.size() > _fileSize) {
            Chk.wrt("FGDWriter0::writeFeatureEnd dataOutputStream.size=" + _dataOutputStream.size());
            if (!close()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Formats a coordinate with at most nine decimals and no trailing zeros, for example 139.5 as
     * 139.5 and 35.0 as 35. A nudge of 1e-12 is added first, so a halfway value such as
     * 35.0000000005 rounds to 35.000000001 whether its double is stored slightly above or slightly
     * below it.
     */
    public static String getBLString(double v) {
        // The sign of the value sets the direction, so negative values are pushed away from zero
        // as well and rounding stays symmetric.
        double aa = (v >= 0.0) ? 1.e-12 : -1.e-12; 
        return _decimalFormat9.format(v + aa).toString();
    }

    /**
     * Writes one area feature whose geometry is a list of separate polygon patches, one for each
     * Polyline2d, and each patch has only an exterior ring. polyline2d must be non-null; an empty
     * array gives a geometry with no patches. Kind, name, administrative code and block code
     * follow as in writePoint.
     */
    public boolean writeSurfaceMultiPart(String typeName, String distinguishCode,
            String sourceLevel,
            boolean isExistEditFlag, boolean editFlag,
            boolean isExistVisibleFlag, boolean visibleFlag, String existencePeriod,
            String constructionWorkNumber, String sourceMetadata, boolean isExistSourceMetadata,
            String sourceKeyInfo, String dmClassCode,
            int dmShapeDivision,
            String belongingTertiaryMesh,
            String crsId, Polyline2d []polyline2d, 
            String kind, String name, String administrativeCode, String blockCode,
            boolean orientationWithMinus
            ) {
        if (!writeFeatureStart(typeName, distinguishCode, sourceLevel, isExistEditFlag, editFlag,
                isExistVisibleFlag, visibleFlag, existencePeriod, constructionWorkNumber, sourceMetadata, true,
                isExistSourceMetadata)) {
            return false;
        }
        String id = "A" + _objectNumber;
        String uuid = (distinguishCode!=null?distinguishCode:_distinguishCode) + "-" + _controlNumber + "-" + _objectNumber;
        if (sourceKeyInfo != null && sourceKeyInfo.length() > 0) {
            _printWriter.println("\t\t<出典元キー情報>" + sourceKeyInfo + "</出典元キー情報>");
        }
        if (dmClassCode != null && dmClassCode.length() > 0) {
            _printWriter.println("\t\t<DM分類コード>" + dmClassCode + "</DM分類コード>");
        }
        if (dmShapeDivision >= 0) {
            _printWriter.println("\t\t<DM図形区分>" + dmShapeDivision + "</DM図形区分>");
        }
        if (belongingTertiaryMesh != null && belongingTertiaryMesh.length() > 0) {
            _printWriter.println("\t\t<所属三次メッシュ>" + belongingTertiaryMesh + "</所属三次メッシュ>");
        }
        _printWriter.println("\t\t<範囲 id=\"" + id + "-g\" uuid=\"fgoid:" + uuid + "-g\">");
        _printWriter.println("\t\t\t<jps:CRS uuidref=\"fguuid:" + crsId + ".bl\"/>");
        _printWriter.println("\t\t\t<jps:orientation>+</jps:orientation>");
        _printWriter.println("\t\t\t<jps:primitive idref=\"" + id + "-g\"/>");
        // Each patch uses local IDs after the feature ID: point+1 for the boundary, point+2 for
        // the exterior, point+3 for the curve and point+4 for the reversed curve.
        int point = 0;
        for (int i = 0; i < polyline2d.length; i++) {
            writePatchMultiPart(id, point, orientationWithMinus, polyline2d[i], _printWriter);
            // The step stays at four even when the reversed curve is not written, so IDs may skip
            // values but never collide. Example for A7: the second patch uses A7-5, A7-6, A7-7 and
            // A7-8.
            point += 4;
        }
        _printWriter.println("\t\t</範囲>");

        if (kind != null && kind.length() > 0) {
            _printWriter.println("\t\t<種別>" + XMLUtil.escapeText(kind) + "</種別>");
        }
        if (name != null && name.length() > 0) {
            _printWriter.println("\t\t<名称>" + XMLUtil.escapeText(name) + "</名称>");
        }
        if (administrativeCode != null && administrativeCode.length() > 0) {
            _printWriter.println("\t\t<行政コード>" + XMLUtil.escapeText(administrativeCode) + "</行政コード>");
        }
        if (blockCode != null && blockCode.length() > 0) {
            _printWriter.println("\t\t<街区符号>" + XMLUtil.escapeText(blockCode) + "</街区符号>");
        }
        return writeFeatureEnd(typeName);
    }

    /**
     * Writes one GM_Polygon patch whose boundary holds a single exterior ring built from
     * polyline2d, using the IDs that the caller's point offset sets out.
     */
    private void writePatchMultiPart(String id, int point,
            boolean orientationWithMinus,
            Polyline2d polyline2d,
            PrintWriter printWriter
            ) {
        printWriter.println("\t\t\t<jps:patch>");
        printWriter.println("\t\t\t\t<jps:GM_Polygon>");
        printWriter.println("\t\t\t\t\t<jps:interpolation>planar</jps:interpolation>");
        // The boundary's element reference points at the exterior ID declared on the next line.
        printWriter.println("\t\t\t\t\t<jps:boundary id=\"" + id + "-" + (point+1) + "\">");
        printWriter.println("\t\t\t\t\t\t<jps:element idref=\"" + id + "-" + (point+2) + "\"/>");
        printWriter.println("\t\t\t\t\t\t<jps:exterior id=\"" + id + "-" + (point+2) + "\">");
        printWriter.println("\t\t\t\t\t\t\t<jps:orientation>+</jps:orientation>");
        printWriter.println("\t\t\t\t\t\t\t<jps:primitive idref=\"" + id + "-" + (point+2) + "\"/>");
        printWriter.println("\t\t\t\t\t\t\t<jps:generator idref=\"" + id + "-" + (point+3) + "\">");
        printWriter.println("\t\t\t\t\t\t\t\t<jps:GM_OrientableCurve id=\"" + id + "-" + (point+3) + "\">");
        // The proxy pair adds a reversed view, point+4, of the ring curve point+3.
        if (orientationWithMinus) {
            printWriter.println("\t\t\t\t\t\t\t\t\t<jps:proxy idref=\"" + id + "-" + (point+3) + "\"/>");
            printWriter.println("\t\t\t\t\t\t\t\t\t<jps:proxy idref=\"" + id + "-" + (point+4) + "\">");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t<jps:GM_OrientablePrimitive>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t<jps:GM_OrientableCurve id=\"" + id + "-"+ (point+4) + "\">");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t<jps:orientation>-</jps:orientation>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t<jps:primitive idref=\"" + id + "-" + (point+3) + "\"/>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t</jps:GM_OrientableCurve>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t</jps:GM_OrientablePrimitive>");
            printWriter.println("\t\t\t\t\t\t\t\t\t</jps:proxy>");
        }
        printWriter.println("\t\t\t\t\t\t\t\t\t<jps:orientation>+</jps:orientation>");
        printWriter.println("\t\t\t\t\t\t\t\t\t<jps:primitive idref=\"" + id + "-" + (point+3) + "\"/>");
        printWriter.println("\t\t\t\t\t\t\t\t\t<jps:segment>");
        printWriter.println("\t\t\t\t\t\t\t\t\t\t<jps:GM_LineString>");
        printWriter.println("\t\t\t\t\t\t\t\t\t\t\t<jps:interpolation>linear</jps:interpolation>");
        printWriter.println("\t\t\t\t\t\t\t\t\t\t\t<jps:controlPoint>");
        // Vertices are written as given, y value first and then x, for size() entries, so getY and
        // getX must hold at least that many values.
        int np = polyline2d.size();
        double []y = polyline2d.getY();
        double []x = polyline2d.getX();
        for (int i = 0; i < np; i++) {
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t<jps:column>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t\t<jps:direct>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t\t\t<jps:coordinate>" + getBLString(y[i]) + " " + getBLString(x[i]) + "</jps:coordinate>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t\t</jps:direct>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t</jps:column>");
        }
        printWriter.println("\t\t\t\t\t\t\t\t\t\t\t</jps:controlPoint>");
        printWriter.println("\t\t\t\t\t\t\t\t\t\t</jps:GM_LineString>");
        printWriter.println("\t\t\t\t\t\t\t\t\t</jps:segment>");
        printWriter.println("\t\t\t\t\t\t\t\t</jps:GM_OrientableCurve>");
        printWriter.println("\t\t\t\t\t\t\t</jps:generator>");
        printWriter.println("\t\t\t\t\t\t</jps:exterior>");
        printWriter.println("\t\t\t\t\t</jps:boundary>");
        printWriter.println("\t\t\t\t</jps:GM_Polygon>");
        printWriter.println("\t\t\t</jps:patch>");
    }

    /**
     * Writes one area feature as a single polygon patch. The first Polyline2d becomes the exterior
     * ring and every later one an interior ring, and descriptive elements follow. An empty array
     * gives a boundary with no rings; a null array cannot be handled.
     */
    public boolean writeSurfaceExteriorInterior(String typeName, String distinguishCode,
            String sourceLevel,
            boolean isExistEditFlag, boolean editFlag,
            boolean isExistVisibleFlag, boolean visibleFlag, String existencePeriod,
            String constructionWorkNumber, String sourceMetadata, boolean isExistSourceMetadata,
            String sourceKeyInfo, String dmClassCode,
            int dmShapeDivision,
            String belongingTertiaryMesh,
            String crsId, Polyline2d []polyline2d,
            String kind,
            String managingBody,
            String name,
            String lineNumber,
            String width,
            String administrativeCode,
            String blockCode,
            boolean orientationWithMinus
            ) {
        if (!writeFeatureStart(typeName, distinguishCode, sourceLevel, isExistEditFlag, editFlag,
                isExistVisibleFlag, visibleFlag, existencePeriod, constructionWorkNumber, sourceMetadata, true,
                isExistSourceMetadata)) {
            return false;
        }
        String id = "A" + _objectNumber;
        String uuid = (distinguishCode!=null ? distinguishCode:_distinguishCode) + "-" + _controlNumber + "-" + _objectNumber;
        if (sourceKeyInfo != null && sourceKeyInfo.length() > 0) {
            _printWriter.println("\t\t<出典元キー情報>" + sourceKeyInfo + "</出典元キー情報>");
        }
        if (dmClassCode != null && dmClassCode.length() > 0) {
            _printWriter.println("\t\t<DM分類コード>" + dmClassCode + "</DM分類コード>");
        }
        if (dmShapeDivision >= 0) {
            _printWriter.println("\t\t<DM図形区分>" + dmShapeDivision + "</DM図形区分>");
        }
        if (belongingTertiaryMesh != null && belongingTertiaryMesh.length() > 0) {
            _printWriter.println("\t\t<所属三次メッシュ>" + belongingTertiaryMesh + "</所属三次メッシュ>");
        }
        _printWriter.println("\t\t<範囲 id=\"" + id + "-g\" uuid=\"fgoid:" + uuid + "-g\">");
        _printWriter.println("\t\t\t<jps:CRS uuidref=\"fguuid:" + crsId + ".bl\"/>");
        _printWriter.println("\t\t\t<jps:orientation>+</jps:orientation>");
        _printWriter.println("\t\t\t<jps:primitive idref=\"" + id + "-g\"/>");
        // The boundary takes id-1 and points at id-2, where the first ring's IDs begin.
        int point = 0;
        _printWriter.println("\t\t\t<jps:patch>");
        _printWriter.println("\t\t\t\t<jps:GM_Polygon>");
        _printWriter.println("\t\t\t\t\t<jps:interpolation>planar</jps:interpolation>");
        _printWriter.println("\t\t\t\t\t<jps:boundary id=\"" + id + "-" + (point+1) + "\">");
        _printWriter.println("\t\t\t\t\t\t<jps:element idref=\"" + id + "-" + (point+2) + "\"/>");
        // Ring IDs start at 2, right after the boundary's ID.
        point = 2;
        for (int i = 0; i < polyline2d.length; i++) {
            writePatchExteriorInterior(i, id, point, orientationWithMinus, polyline2d[i], _printWriter);
            // Each ring uses point and point+1, plus point+2 when the reversed curve is written,
            // so the step matches exactly. Example for A5 without the reversed curve: exterior
            // A5-2 and A5-3, first hole A5-4 and A5-5; with it: A5-2 to A5-4, then A5-5 to A5-7.
            point += (orientationWithMinus) ? 3 : 2;
        }
        _printWriter.println("\t\t\t\t\t</jps:boundary>");
        _printWriter.println("\t\t\t\t</jps:GM_Polygon>");
        _printWriter.println("\t\t\t</jps:patch>");
        _printWriter.println("\t\t</範囲>");
        if (kind != null && kind.length() > 0) {
            _printWriter.println("\t\t<種別>" + XMLUtil.escapeText(kind) + "</種別>");
        }
        if (managingBody != null && managingBody.length() > 0) {
            _printWriter.println("\t\t<管理主体>" + XMLUtil.escapeText(managingBody) + "</管理主体>");
        }
        if (name != null && name.length() > 0) {
            _printWriter.println("\t\t<名称>" + XMLUtil.escapeText(name) + "</名称>");
        }
        if (lineNumber != null && lineNumber.length() > 0) {
            _printWriter.println("\t\t<路線番号>" + lineNumber + "</路線番号>");
        }
        if (width != null && width.length() > 0) {
            _printWriter.println("\t\t<幅員>" + width + "</幅員>");
        }
        if (administrativeCode != null && administrativeCode.length() > 0) {
            _printWriter.println("\t\t<行政コード>" + XMLUtil.escapeText(administrativeCode) + "</行政コード>");
        }
        if (blockCode != null && blockCode.length() > 0) {
            _printWriter.println("\t\t<街区符号>" + XMLUtil.escapeText(blockCode) + "</街区符号>");
        }
        return writeFeatureEnd(typeName);
    }

    /**
     * Writes one ring of the shared boundary: the exterior for loop 0 and an interior otherwise,
     * with ring ID point and curve ID point+1.
     */
    private void writePatchExteriorInterior(int loop, String id, int point, boolean orientationWithMinus,
            Polyline2d polyline2d,
            PrintWriter printWriter
            ) {
        if (loop == 0) {
            printWriter.println("\t\t\t\t\t\t<jps:exterior id=\"" + id + "-" + (point+0) + "\">");
        }
        else {
            printWriter.println("\t\t\t\t\t\t<jps:interior id=\"" + id + "-" + (point+0) + "\">");
        }
        printWriter.println("\t\t\t\t\t\t\t<jps:orientation>+</jps:orientation>");
        printWriter.println("\t\t\t\t\t\t\t<jps:primitive idref=\"" + id + "-" + (point+0) + "\"/>");
        printWriter.println("\t\t\t\t\t\t\t<jps:generator idref=\"" + id + "-" + (point+1) + "\">");
        printWriter.println("\t\t\t\t\t\t\t\t<jps:GM_OrientableCurve id=\"" + id + "-" + (point+1) + "\">");
        // The proxy pair adds a reversed view, point+2, of the ring curve point+1; the caller's
        // step of three covers it.
        if (orientationWithMinus) {
            printWriter.println("\t\t\t\t\t\t\t\t\t<jps:proxy idref=\"" + id + "-" + (point+1) + "\"/>");
            printWriter.println("\t\t\t\t\t\t\t\t\t<jps:proxy idref=\"" + id + "-" + (point+2) + "\">");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t<jps:GM_OrientablePrimitive>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t<jps:GM_OrientableCurve id=\"" + id + "-" + (point+2) + "\">");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t<jps:orientation>-</jps:orientation>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t<jps:primitive idref=\"" + id + "-" + (point+1) + "\"/>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t</jps:GM_OrientableCurve>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t</jps:GM_OrientablePrimitive>");
            printWriter.println("\t\t\t\t\t\t\t\t\t</jps:proxy>");
        }
        printWriter.println("\t\t\t\t\t\t\t\t\t<jps:orientation>+</jps:orientation>");
        printWriter.println("\t\t\t\t\t\t\t\t\t<jps:primitive idref=\"" + id + "-" + (point+1) + "\"/>");
        printWriter.println("\t\t\t\t\t\t\t\t\t<jps:segment>");
        printWriter.println("\t\t\t\t\t\t\t\t\t\t<jps:GM_LineString>");
        printWriter.println("\t\t\t\t\t\t\t\t\t\t\t<jps:interpolation>linear</jps:interpolation>");
        printWriter.println("\t\t\t\t\t\t\t\t\t\t\t<jps:controlPoint>");
        // As for the multi-part patches, each vertex is written with its y value first.
        int np = polyline2d.size();
        double []y = polyline2d.getY();
        double []x = polyline2d.getX();
        for (int i = 0; i < np; i++) {
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t<jps:column>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t\t<jps:direct>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t\t\t<jps:coordinate>" + getBLString(y[i]) + " " + getBLString(x[i]) + "</jps:coordinate>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t\t</jps:direct>");
            printWriter.println("\t\t\t\t\t\t\t\t\t\t\t\t</jps:column>");
        }
        printWriter.println("\t\t\t\t\t\t\t\t\t\t\t</jps:controlPoint>");
        printWriter.println("\t\t\t\t\t\t\t\t\t\t</jps:GM_LineString>");
        printWriter.println("\t\t\t\t\t\t\t\t\t</jps:segment>");
        printWriter.println("\t\t\t\t\t\t\t\t</jps:GM_OrientableCurve>");
        printWriter.println("\t\t\t\t\t\t\t</jps:generator>");
        // The end tag has to match the start tag chosen by the same loop test at the top.
        if (loop == 0) {
            printWriter.println("\t\t\t\t\t\t</jps:exterior>");
        }
        else {
            printWriter.println("\t\t\t\t\t\t</jps:interior>");
        }
    }
}
