/*
 * Writes map features as XML under a GI root with exchangeMetadata and dataset sections, splitting
 * output into numbered files in one folder whenever a byte limit is passed. Callers construct the
 * writer with document-wide metadata, call open with a folder and theme, call writePoint,
 * writeCurve or writeSurfaceExteriorInterior once per feature, and then call close. Each write
 * method runs writeFeatureStart for the shared attributes, adds its own geometry and properties,
 * and finishes with writeFeatureEnd, which flushes and closes the file once it is too large. close
 * nulls the open-file fields, and the next writeFeatureStart then opens the following numbered
 * file.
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
 * I/O failures on open and close are reported through the Reportable or ErrorLog and become a
 * false return, so callers must check the boolean results.
 */
public class FGDWriter1 {

	/**
	 * Charset name handed to OutputStreamWriter; an unsupported name raises
	 * UnsupportedEncodingException, which open1 handles in its IOException branch.
	 */
	private static final String ENCODING = "Windows-31J";
	
	/**
	 * Chooses the width passed to Fmt.fmtZero for the file-number suffix in open1 (4 for 2; 3 for
	 * 3 and for any other value), and is also passed to FGDSetup.getJpgisDate for the
	 * encoding-rule date.
	 */
	private int _specification;
	
	/**
	 * When non-null, entries 0 to 4 fill the GI root's schemaLocation, jps namespace, default
	 * namespace, version and timeStamp, so the array needs at least five elements; null selects
	 * the built-in header lines.
	 */
	private String[] _stringGI;

	/**
	 * Optional; null or empty leaves the metadataCitation block out of every file header.
	 */
	private String _fundamentalMetaData;
	
	private String _editWorkNumber;
	
	private String _createDate;
	
	private String _cityName;
	
	private Reportable _reportable;
	
	/**
	 * File counter, reset to 0 by open and incremented by each open1, so the first file is number
	 * 1 and each size-triggered split adds one.
	 */
	private int _fileNumber;
	
	/**
	 * Byte threshold compared with _dataOutputStream.size() after each complete feature, so a file
	 * can exceed it by up to one feature.
	 */
	private int _fileSize;
	
	/**
	 * Folder given to open, kept across files so writeFeatureStart can start the next file after a
	 * split; while it is null no automatic reopen happens.
	 */
	private File _folderXml;
	
	/**
	 * Current output file; null before open, after close, and between a size-triggered close and
	 * the next feature, and writeFeatureStart uses that null to decide whether to open a new file.
	 */
	private File _fileXml;
	
	/**
	 * Lowest wrapper in the stream chain; its size() counts the bytes that reached it, which is
	 * what writeFeatureEnd compares with _fileSize.
	 */
	private DataOutputStream _dataOutputStream;
	
	/**
	 * Top of the chain PrintWriter, OutputStreamWriter, DataOutputStream, FileOutputStream;
	 * closing it closes the whole chain.
	 */
	private PrintWriter _printWriter;

	/**
	 * At most nine fraction digits and no trailing zeros; used only through getBLString.
	 */
	private static final DecimalFormat _decimalFormat9 = new DecimalFormat("#.#########");

	/**
	 * Only stores its arguments; no file is opened until open is called.
	 */
	public FGDWriter1(
			int specification,
			String[] stringGI,
			String fundamentalMetaData,
			String editWorkNumber,
			String createDate,
			String cityName,
			int fileSize,
			Reportable reportable) {
		_specification = specification;
		_stringGI = stringGI;
		_fundamentalMetaData = fundamentalMetaData;
		_editWorkNumber = editWorkNumber;
		_createDate = createDate;
		_cityName = cityName;
		_fileSize = fileSize;
		_reportable = reportable;
	}
	
	/**
	 * Resets the counter before delegating, so calling open again restarts numbering at 1, and
	 * FileOutputStream truncates any existing file with the same folder, city and theme.
	 */
	public final boolean open(
			File folderXml,
			String theme) {
		_fileNumber = 0;
		_folderXml = folderXml;
		return open1(theme);
	}
		
	private final boolean open1(
			String theme) {
		// Incremented before the name is built, so open's reset to 0 yields file number 1.
		_fileNumber++;
		

		String fileName = null;
		// Example: city "A", theme "B", specification 3, first file: the name is "A_B" followed by
		// Fmt.fmtZero(1, 3) and ".xml".
		switch(_specification) {
		case 2:
			fileName = _cityName+"_"+theme+Fmt.fmtZero(_fileNumber, 4) +
			".xml";
			_fileXml = new File(_folderXml, fileName);
			break;
		case 3:
			fileName = _cityName+"_"+theme+Fmt.fmtZero(_fileNumber, 3) +
			".xml";
			_fileXml = new File(_folderXml, fileName);
			break;
		// An unknown specification is logged but still produces a file, named as in case 3.
		default:
			ErrorLog.println("FGDWriter1::open1 unknown _specification="+_specification);
			fileName = _cityName+"_"+theme+Fmt.fmtZero(_fileNumber, 3) +
			".xml";
			_fileXml = new File(_folderXml, fileName);
			break;
		}
		
		try {
			// Creates or truncates the file; a missing folder or denied access raises
			// FileNotFoundException, reported below.
			FileOutputStream fileOutputStream = new FileOutputStream(_fileXml);
			_dataOutputStream = new DataOutputStream(fileOutputStream);
			
			OutputStreamWriter writer = new OutputStreamWriter(_dataOutputStream, ENCODING);
			
			_printWriter = new PrintWriter(writer);
			
			// PrintWriter does not throw on I/O errors, so failures while open2 writes the header
			// only show up later through checkError in close.
			open2();
		} catch(FileNotFoundException e) {
			_reportable.report(
					Reportable.WARNING,
					"ファイル"+_fileXml.getAbsolutePath()+"を開くことができません");
			// _fileXml was already assigned above, so after a failed reopen later features do not
			// retry opening; with _printWriter still null from the previous close they are logged
			// and rejected.
			return false;
		} catch(IOException e) {
			_reportable.report(Reportable.WARNING, "ファイル"+_fileXml.getAbsolutePath()+"の書き出しで何らかの問題が発生しました");
			return false;
		}
		return true;
	}
	
	/**
	 * Writes everything before the first feature: the XML declaration, the GI start tag,
	 * exchangeMetadata and the opening dataset tag; close writes the matching end tags, so the two
	 * must stay in step.
	 */
	private void open2() {
		_printWriter.println("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>");
		// The xsi and xlink namespace lines are the same in both branches; only the values taken
		// from _stringGI replace the built-in ones.
		if (_stringGI != null) {
			_printWriter.println(
					"<GI xsi:schemaLocation=\"" +
							_stringGI[0] + "\"");
			_printWriter.println(
					"\txmlns:jps=\"" +
							_stringGI[1] + "\"");
			_printWriter.println(
					"\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			_printWriter.println(
					"\txmlns:xlink=\"http://www.w3.org/1999/xlink\"");
			_printWriter.println(
					"\txmlns=\"" +
							_stringGI[2] + "\"");
			_printWriter.println(
					"\tversion=\"" +
							_stringGI[3] + "\" timeStamp=\"" +
							_stringGI[4]+"\">");
		} else {
			_printWriter.println(
				"<GI xsi:schemaLocation=\"http://www.gsi.go.jp/GIS/FGD/2008/FGD_CDB_Schema FGD_CDB_Schema.xsd\"");
			_printWriter.println(
				"\txmlns:jps=\"http://www.gsi.go.jp/GIS/jpgis/standardSchemas2.0_2008-04\"");
			_printWriter.println(
				"\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			_printWriter.println(
				"\txmlns:xlink=\"http://www.w3.org/1999/xlink\"");
			_printWriter.println(
				"\txmlns=\"http://www.gsi.go.jp/GIS/FGD/2008/FGD_CDB_Schema\"");
			_printWriter.println(
				"\tversion=\"1.0\" timeStamp=\"2008-07-11T05:30:00\">");
		}
		_printWriter.println("<exchangeMetadata>");
		_printWriter.println("	<jps:datasetCitation>");
		_printWriter.println("		<jps:title>基盤地図情報データセット 編集作業番号="+_editWorkNumber+"</jps:title>");
		_printWriter.println("		<jps:date>");
		// _createDate feeds both this dataset date and the metadata citation date below.
		_printWriter.println("			<jps:date>"+_createDate+"</jps:date>");
		_printWriter.println("			<jps:dateType>001</jps:dateType>");
		_printWriter.println("		</jps:date>");
		_printWriter.println("	</jps:datasetCitation>");
		if (_fundamentalMetaData!=null && _fundamentalMetaData.length() > 0) {
			_printWriter.println("	<jps:metadataCitation>");
			_printWriter.println("		<jps:title>基盤地図情報メタデータ ID=fmdid:"+_fundamentalMetaData+"</jps:title>");
			_printWriter.println("		<jps:date>");
			_printWriter.println("			<jps:date>"+_createDate+"</jps:date>");
			_printWriter.println("			<jps:dateType>001</jps:dateType>");
			_printWriter.println("		</jps:date>");
			_printWriter.println("	</jps:metadataCitation>");
		}
		_printWriter.println("	<jps:encodingRule>");
		_printWriter.println("		<jps:encodingRuleCitation>");
		_printWriter.println("			<jps:title>JPGIS 附属書8 XMLに基づく符号化規則</jps:title>");
		_printWriter.println("			<jps:date>");
		// The encoding-rule date comes from FGDSetup for the active specification, so it changes
		// with _specification.
		_printWriter.println("				<jps:date>"+
				FGDSetup.getJpgisDate(_specification)+
				"</jps:date>");
		_printWriter.println("				<jps:dateType>001</jps:dateType>");
		_printWriter.println("			</jps:date>");
		_printWriter.println("		</jps:encodingRuleCitation>");
		_printWriter.println("		<jps:toolName/>");
		_printWriter.println("		<jps:toolVersion/>");
		_printWriter.println("	</jps:encodingRule>");
		_printWriter.println("</exchangeMetadata>");
		// The dataset element stays open; every feature written until close goes inside it.
		_printWriter.println("<dataset>");
	}
	
	/**
	 * Writes the closing dataset and GI tags, closes the stream chain and reports success; called
	 * by the owner at the end and by writeFeatureEnd when a file grows past _fileSize. Returns
	 * false without writing when no file is open, for example on a second call.
	 */
	public boolean close() {
		if (_printWriter == null) {
			ErrorLog.println("FGDWriter1::close null _printWriter");
			return false;
		}
		_printWriter.println("</dataset>");
		_printWriter.println("</GI>");
		try {
			_printWriter.close();
			// Because PrintWriter hides I/O errors, this check after close is the only place where
			// failed writes to this file are detected.
			if (_printWriter.checkError()) {
				ErrorLog.println("FGDWriter1::close write error");
				return false;
			}
			_reportable.report(Reportable.GOODNEWS, _fileXml.getAbsolutePath()+"を保存しました");
		} catch(Exception e) {
			ErrorLog.println("FGDWriter1::close Exception");
			return false;
		} finally {
			// Runs on success and on both false returns, so even a failed close leaves the writer
			// ready for writeFeatureStart to open the next numbered file.
			_fileXml = null;
			_printWriter = null;
			_dataOutputStream = null;
		}
		return true;
	}

	/**
	 * Opens the feature element and writes the attribute elements shared by all geometry types,
	 * each skipped when null or empty; the println order is the element order in the output.
	 * Callers pass arguments by position, so writePoint's fmdId arrives as referenceFlag and
	 * becomes メタデータID, and publicDiv becomes 公開区分.
	 */
	private boolean writeFeatureStart(
			String theme,
			String id,
			int serialNumber,
			String gmlID,
			String levelOfSourceInfo,
			String editFlag,
			String visibleFlag,
			String dimension,
			String referenceFlag,
			String pubpop,
			String existenceStart,
			String existenceEnd,
			String completionDate,
			String workNumber,
			String sourceMetaData,
			String baseMetaData
			) {
		// a previous file was closed after reaching the size limit: start the next one
		if (_fileXml == null && _folderXml!= null) {
			// The theme of the feature that triggers the split names the new file.
			if (!open1(theme)) {
				return false;
			}
		}
		// Reached when open was never called, or when an earlier reopen failed.
		if (_printWriter == null) {
			ErrorLog.println("FGDWriter1::writeFeatureStart null _printWriter");
			return false;
		}

		
		// A null or empty id is replaced by "A" plus the serial number, so serial 12 gives
		// id="A12"; the uuid attribute always takes gmlID.
		if(id!=null && id.length() > 0) {
			_printWriter.println("	<"+theme+" id=\""+id+"\" uuid=\""+gmlID+"\">");
		} else {
			_printWriter.println("	<"+theme+" id=\"A"+serialNumber+"\" uuid=\""+gmlID+"\">");
		}
		if (gmlID!=null && gmlID.length() > 0) 					_printWriter.println("		<地物ID>"+gmlID+"</地物ID>");
		if (levelOfSourceInfo!=null && levelOfSourceInfo.length() > 0) _printWriter.println("		<出典地図情報レベル>"+levelOfSourceInfo+"</出典地図情報レベル>");
		if (editFlag!=null && editFlag.length() > 0) 			_printWriter.println("		<編集実施フラグ>"+editFlag+"</編集実施フラグ>");
		if (visibleFlag!=null && visibleFlag.length() > 0) 				_printWriter.println("		<可視フラグ>"+visibleFlag+"</可視フラグ>");
		if (dimension!=null && dimension.length() > 0) 			_printWriter.println("		<三次元フラグ>"+dimension+"</三次元フラグ>");
		if (referenceFlag!=null && referenceFlag.length() > 0) 				_printWriter.println("		<メタデータID>"+referenceFlag+"</メタデータID>");
		if (pubpop!=null && pubpop.length() > 0) 				_printWriter.println("		<公開区分>"+pubpop+"</公開区分>");
		// Date values go through JPGISUtil.toDate8601 and are wrapped in jps:position, the same
		// form writePoint uses for date keys in 管理情報.
		if (existenceStart!=null && existenceStart.length() > 0) {
			_printWriter.println("		<存在期間_自>");
			_printWriter.println("			<jps:position>");
			_printWriter.println("				<jps:date8601>"+JPGISUtil.toDate8601(existenceStart)+"</jps:date8601>");
			_printWriter.println("			</jps:position>");
			_printWriter.println("		</存在期間_自>");
		}
		if (existenceEnd!=null && existenceEnd.length() > 0) {
			_printWriter.println("		<存在期間_至>");
			_printWriter.println("			<jps:position>");
			_printWriter.println("				<jps:date8601>"+JPGISUtil.toDate8601(existenceEnd)+"</jps:date8601>");
			_printWriter.println("			</jps:position>");
			_printWriter.println("		</存在期間_至>");
		}
		if (completionDate!=null && completionDate.length() > 0) {
			_printWriter.println("		<整備完了日>");
			_printWriter.println("			<jps:position>");
			_printWriter.println("				<jps:date8601>"+JPGISUtil.toDate8601(completionDate)+"</jps:date8601>");
			_printWriter.println("			</jps:position>");
			_printWriter.println("		</整備完了日>");
		}
		if (workNumber!=null && workNumber.length() > 0) 						_printWriter.println("		<整備作業番号>"+workNumber+"</整備作業番号>");
		if (sourceMetaData!=null && sourceMetaData.length() > 0) 						_printWriter.println("		<出典メタデータ>"+sourceMetaData+"</出典メタデータ>");
		if (baseMetaData!=null && baseMetaData.length() > 0) 						_printWriter.println("		<基盤地図情報メタデータ>"+baseMetaData+"</基盤地図情報メタデータ>");
		return true;
	}
	
	/**
	 * Closes the feature element and may end the file; it expects writeFeatureStart to have
	 * succeeded, since it uses _printWriter and _dataOutputStream without null checks.
	 */
	private boolean writeFeatureEnd(
			String theme
			) {
		_printWriter.println("	</"+theme+">");
		// The flush pushes buffered characters through the encoder into the DataOutputStream;
		// without it size() would lag behind the text written and the split would come late.
		_printWriter.flush();
		
		// close the file once it exceeds the size limit; the next feature opens a new one
		if (_dataOutputStream.size() > _fileSize) {
			Chk.wrt("FGDWriter1::writeFeatureEnd dataOutputStream.size="+
					_dataOutputStream.size());
			// Example: with _fileSize 1,000,000 and a file at 999,900 bytes, a 500-byte feature
			// brings size() to 1,000,400, so the file is closed here and the next feature opens
			// file number 2 in the same folder.
			if (!close()) {
				return false;
			}
		}
		return true;
	}
		
	/**
	 * Writes one point feature: shared attributes, point-specific keys, the 地点 geometry, names and
	 * codes, residual blocks for two themes and optional key/value management data, then ends the
	 * feature. Returns false if a file could not be opened or closed.
	 */
	public boolean writePoint(
			String theme,
			String id,
			int serialNumber,
			String uuid,
			String sourceLevel,
			String editFlag,
			String visibleFlag,
			String dimentionFlag,
			String fmdId,
			String publicDiv,
			String existTimeStart,
			String existTimeEnd,
			String maintYmd,
			String maintNo,
			String infoMetaId,
			String basePointMetaId,
			String originId,
			String dmClass,
			String dmShapeDiv,
			String affMeshCode,
			String crs,
			double longitude,
			double latitude,
			String ellipsHeight,
			String pointName,
			String pointType,
			String name,
			String gyoseiCode,
			String cityBlock,
			String usageFlag,
			String callbackResultX,
			String callbackResultY,
			String callbackResultMod,
			String baseBackResultX,
			String baseBackResultY,
			String baseBackResultMod,
			String[] keys,
			String[] values
			) {
		if (!writeFeatureStart(
				theme,
				id,
				serialNumber,
				uuid,
				sourceLevel,
				editFlag,
				visibleFlag,
				dimentionFlag,
				fmdId,
				publicDiv,
				existTimeStart,
				existTimeEnd,
				maintYmd,
				maintNo,
				infoMetaId,
				basePointMetaId)) {
			return false;
		}
		// The geometry id always comes from the serial number, even when an explicit id was given
		// for the feature element; serial 7 gives id="A7-g", and the uuid gets the same "-g"
		// suffix.
		String gid = "A"+serialNumber;
		if(originId!=null && originId.length() > 0) _printWriter.println("		<出典元キー情報>"+originId+"</出典元キー情報>");
		if(dmClass!=null && dmClass.length() > 0) _printWriter.println("		<DM分類コード>"+dmClass+"</DM分類コード>");
		if(dmShapeDiv!=null && dmShapeDiv.length() > 0) _printWriter.println("		<DM図形区分>"+dmShapeDiv+"</DM図形区分>");
		if(affMeshCode!=null && affMeshCode.length() > 0) _printWriter.println("		<所属三次メッシュ>"+affMeshCode+"</所属三次メッシュ>");
		
		_printWriter.println("		<地点 id=\""+gid+"-g\" uuid=\""+uuid+"-g\">");

		_printWriter.println("			<jps:CRS uuidref=\"fguuid:"+crs+".bl\"/>");
		_printWriter.println("			<jps:position>");
		// Longitude is written first, then latitude, each formatted by getBLString.
		_printWriter.println("				<jps:coordinate>"+
				getBLString(longitude)+
				" "+
				getBLString(latitude)+
				"</jps:coordinate>");
		_printWriter.println("			</jps:position>");
		_printWriter.println("		</地点>");
		
		// Free-text fields go through XMLUtil.escapeText; heights and flags are written unchanged.
		if(pointName!=null && pointName.length() > 0) _printWriter.println("		<点名>"+XMLUtil.escapeText(pointName)+"</点名>");
		if(pointType!=null && pointType.length() > 0) _printWriter.println("		<種別>"+XMLUtil.escapeText(pointType)+"</種別>");
		if(name!=null && name.length() > 0) _printWriter.println("		<名称>"+XMLUtil.escapeText(name)+"</名称>");
		if(gyoseiCode!=null && gyoseiCode.length() > 0) _printWriter.println("		<行政コード>"+XMLUtil.escapeText(gyoseiCode)+"</行政コード>");
		if(cityBlock!=null && cityBlock.length() > 0) _printWriter.println("		<街区符号>"+XMLUtil.escapeText(cityBlock)+"</街区符号>");
		if(ellipsHeight!=null && ellipsHeight.length() > 0) _printWriter.println("		<標高値>"+ellipsHeight+"</標高値>");
		if(usageFlag!=null && usageFlag.length() > 0) _printWriter.println("		<使用フラグ>"+usageFlag+"</使用フラグ>");
		// For 検証点 both residual blocks are always written, with null values turned into empty
		// elements so the block structure stays fixed.
		if (theme.compareTo("検証点") == 0) {
			if (callbackResultX == null) callbackResultX = "";
			if (callbackResultY == null) callbackResultY = "";
			if (callbackResultMod == null) callbackResultMod = "";
			if (baseBackResultX == null) baseBackResultX = "";
			if (baseBackResultY == null) baseBackResultY = "";
			if (baseBackResultMod == null) baseBackResultMod = "";
			_printWriter.println("		<調整前残差>");
			_printWriter.println("			<残差X>"+callbackResultX+"</残差X>");
			_printWriter.println("			<残差Y>"+callbackResultY+"</残差Y>");
			_printWriter.println("			<残差Dist>"+callbackResultMod+"</残差Dist>");
			_printWriter.println("		</調整前残差>");
			_printWriter.println("		<調整後残差>");
			_printWriter.println("			<残差X>"+baseBackResultX+"</残差X>");
			_printWriter.println("			<残差Y>"+baseBackResultY+"</残差Y>");
			_printWriter.println("			<残差Dist>"+baseBackResultMod+"</残差Dist>");
			_printWriter.println("		</調整後残差>");
		}
		// For 標定点 only the before-adjustment residuals are written; the after-adjustment arguments
		// are not used.
		if (theme.compareTo("標定点") == 0) {
			if (callbackResultX == null) callbackResultX = "";
			if (callbackResultX == null) callbackResultX = "";
			if (callbackResultY == null) callbackResultY = "";
			if (callbackResultMod == null) callbackResultMod = "";
			_printWriter.println("		<調整前残差>");
			_printWriter.println("			<残差X>"+callbackResultX+"</残差X>");
			_printWriter.println("			<残差Y>"+callbackResultY+"</残差Y>");
			_printWriter.println("			<残差Dist>"+callbackResultMod+"</残差Dist>");
			_printWriter.println("		</調整前残差>");
		}
		// The block is written only when both arrays exist and have equal length, otherwise it is
		// left out; if every pair is then skipped, an empty 管理情報 element is still written.
		if (keys != null &&
			values != null &&
			keys.length == values.length) {
			_printWriter.println("		<管理情報>");

			for(int i=0; i<keys.length; i++){
				if (keys[i] == null) continue;
				if (values[i] == null) continue;
				if (keys[i].length() == 0) continue;
				if (values[i].length() == 0) continue;
				// A key containing 年月日 is treated as a date: its value is converted by
				// JPGISUtil.toDate8601 and wrapped in jps:position, while other keys become simple
				// elements. Keys are used as element names exactly as given.
				if (keys[i].indexOf("年月日")>=0 )
				{
					_printWriter.println("			<"+
							keys[i]+">");
					_printWriter.println("				<jps:position>");
					_printWriter.println("					<jps:date8601>"+
							JPGISUtil.toDate8601(values[i])+
							"</jps:date8601>");
					_printWriter.println("				</jps:position>");
					_printWriter.println("			</"+
							keys[i]+">");
				}
				else
				{
					_printWriter.println("			"+
							"<"+keys[i]+">"+
							values[i]+
							"</"+keys[i]+">");	
				}
			}
			
			_printWriter.println("		</管理情報>");
		}

		// Ending may close the file, so a true return does not mean a file is still open.
		return writeFeatureEnd(theme);
	}
	
	/**
	 * Writes one line feature with a single GM_LineString of npts control points taken from xs and
	 * ys; both arrays need at least npts entries, and npts of 0 writes an empty controlPoint.
	 */
	public boolean writeCurve(
			String theme,
			String id,
			int serialNumber,
			String uuid,
			String sourceLevel,
			String editFlag,
			String visibleFlag,
			String dimentionFlag,
			String fmdId,
			String publicDiv,
			String existTimeStart,
			String existTimeEnd,
			String maintYmd,
			String maintNo,
			String infoMetaId,
			String basePointMetaId,
			String originId,
			String dmClass,
			String dmShapeDiv,
			String affMeshCode,
			String crs,
			int npts,
			double[] xs,
			double[] ys,
			String height,
			String type,
			String roadRoute,
			String name,
			String roadNumber,
			String roadWidth,
			boolean check
			) {
		if (!writeFeatureStart(theme, id, serialNumber, uuid, sourceLevel, editFlag, visibleFlag, dimentionFlag, fmdId, publicDiv, existTimeStart, existTimeEnd, maintYmd, maintNo, infoMetaId, basePointMetaId)) {
			return false;
		}
		String gid = "A"+serialNumber;
		if(originId!=null && originId.length() > 0) _printWriter.println("		<出典元キー情報>"+originId+"</出典元キー情報>");
		if(dmClass!=null && dmClass.length() > 0) _printWriter.println("		<DM分類コード>"+dmClass+"</DM分類コード>");
		if(dmShapeDiv!=null && dmShapeDiv.length() > 0) _printWriter.println("		<DM図形区分>"+dmShapeDiv+"</DM図形区分>");
		if(affMeshCode!=null && affMeshCode.length() > 0) _printWriter.println("		<所属三次メッシュ>"+affMeshCode+"</所属三次メッシュ>");
		_printWriter.println("		<場所 id=\""+gid+"-g\" uuid=\""+uuid+"-g\">");
		_printWriter.println("			<jps:CRS uuidref=\"fguuid:"+crs+".bl\"/>");
		// With check set, the curve also lists itself and a reversed-orientation
		// GM_OrientableCurve with id gid-1 that refers back to the gid-g primitive, before its own
		// forward orientation.
		if (check) {
			_printWriter.println("			<jps:proxy idref=\""+gid+"-g\"/>");
			_printWriter.println("			<jps:proxy idref=\""+gid+"-1\">");
			_printWriter.println("				<jps:GM_OrientablePrimitive>");
			_printWriter.println("					<jps:GM_OrientableCurve id=\""+gid+"-1\">");
			_printWriter.println("						<jps:orientation>-</jps:orientation>");
			_printWriter.println("						<jps:primitive idref=\""+gid+"-g\"/>");
			_printWriter.println("					</jps:GM_OrientableCurve>");
			_printWriter.println("				</jps:GM_OrientablePrimitive>");
			_printWriter.println("			</jps:proxy>");
		}
		_printWriter.println("			<jps:orientation>+</jps:orientation>");
		_printWriter.println("			<jps:primitive idref=\""+gid+"-g\"/>");
		_printWriter.println("			<jps:segment>");
		_printWriter.println("				<jps:GM_LineString>");
		_printWriter.println("					<jps:interpolation>linear</jps:interpolation>");
		_printWriter.println("					<jps:controlPoint>");
		for(int no=0; no<npts; no++){
			_printWriter.println("						<jps:column>");
			_printWriter.println("							<jps:direct>");
			// Each control point is the x value followed by the y value.
			_printWriter.println("								<jps:coordinate>"+
					getBLString(xs[no])+
					" "+
					getBLString(ys[no])+
					"</jps:coordinate>");
			_printWriter.println("							</jps:direct>");
			_printWriter.println("						</jps:column>");
		}
		_printWriter.println("					</jps:controlPoint>");
		_printWriter.println("				</jps:GM_LineString>");
		_printWriter.println("			</jps:segment>");
		_printWriter.println("		</場所>");
		// roadRoute fills 管理主体, and height is written last even though it comes early in the
		// parameter list.
		if(type!=null && type.length() > 0) _printWriter.println("		<種別>"+XMLUtil.escapeText(type)+"</種別>");
		if(roadRoute!=null && roadRoute.length() > 0) _printWriter.println("		<管理主体>"+XMLUtil.escapeText(roadRoute)+"</管理主体>");
		if(name!=null && name.length() > 0) _printWriter.println("		<名称>"+XMLUtil.escapeText(name)+"</名称>");
		if(roadNumber!=null && roadNumber.length() > 0) _printWriter.println("		<路線番号>"+roadNumber+"</路線番号>");
		if(roadWidth!=null && roadWidth.length() > 0) _printWriter.println("		<幅員>"+roadWidth+"</幅員>");
		if(height!=null && height.length() > 0) _printWriter.println("		<標高値>"+height+"</標高値>");
		
		
		return writeFeatureEnd(theme);
	}

	/**
	 * Writes one area feature whose boundary holds one ring per Polyline2d: index 0 becomes the
	 * exterior and every later index an interior. The array must not be null; an empty one writes
	 * a boundary with no rings.
	 */
	public boolean writeSurfaceExteriorInterior(
			String theme,
			String id,
			int serialNumber,
			String uuid,
			String sourceLevel,
			String editFlag,
			String visibleFlag,
			String dimentionFlag,
			String fmdId,
			String publicDiv,
			String existTimeStart,
			String existTimeEnd,
			String maintYmd,
			String maintNo,
			String infoMetaId,
			String basePointMetaId,
			String originId,
			String dmClass,
			String dmShapeDiv,
			String affMeshCode,
			String crs,
			Polyline2d[] spline2ds,
			String type,
			String roadRoute,
			String name,
			String roadNumber,
			String roadWidth,
			String gyoseiCode,
			String cityBlock,
			boolean check
			) {
		if (!writeFeatureStart(
				theme,
				id,
				serialNumber,
				uuid,
				sourceLevel,
				editFlag,
				visibleFlag,
				dimentionFlag,
				fmdId,
				publicDiv,
				existTimeStart,
				existTimeEnd,
				maintYmd,
				maintNo,
				infoMetaId,
				basePointMetaId)) {
			return false;
		}
		String gid = "A"+serialNumber;
		if(originId!=null && originId.length() > 0) _printWriter.println("		<出典元キー情報>"+originId+"</出典元キー情報>");
		if(dmClass!=null && dmClass.length() > 0) _printWriter.println("		<DM分類コード>"+dmClass+"</DM分類コード>");
		if(dmShapeDiv!=null && dmShapeDiv.length() > 0) _printWriter.println("		<DM図形区分>"+dmShapeDiv+"</DM図形区分>");
		if(affMeshCode!=null && affMeshCode.length() > 0) _printWriter.println("		<所属三次メッシュ>"+affMeshCode+"</所属三次メッシュ>");
		
		_printWriter.println("		<範囲 id=\""+gid+"-g\" uuid=\""+uuid+"-g\">");
		_printWriter.println("			<jps:CRS uuidref=\"fguuid:"+crs+".bl\"/>");
		_printWriter.println("			<jps:orientation>+</jps:orientation>");
		_printWriter.println("			<jps:primitive idref=\""+gid+"-g\"/>");
		_printWriter.println("			<jps:patch>");

		int n0 = 0;
		_printWriter.println("				<jps:GM_Polygon>");
		_printWriter.println("					<jps:interpolation>planar</jps:interpolation>");
		// The boundary takes id gid-1 and its element points at gid-2, the id the first ring
		// receives below.
		_printWriter.println("					<jps:boundary id=\""+gid+"-"+(n0+1)+"\">");
		_printWriter.println("						<jps:element idref=\""+gid+"-"+(n0+2)+"\"/>");
	
		// each ring uses two ids, or three when the reversed proxy curve is written
		int n = 2;
		// Example with check set and two rings: ring 0 uses ids 2, 3 and 4, ring 1 uses 5, 6 and
		// 7; without check they are 2, 3 and then 4, 5.
		for(int no=0; no<spline2ds.length; no++) {
			writePatchExteriorInterior(no, gid, n, check, spline2ds[no], _printWriter);
			n+=(check ? 3 : 2);
		}
		_printWriter.println("					</jps:boundary>");
		_printWriter.println("				</jps:GM_Polygon>");
		_printWriter.println("			</jps:patch>");
		_printWriter.println("		</範囲>");
		if (type!=null && type.length()>0) _printWriter.println("		<種別>"+XMLUtil.escapeText(type)+"</種別>");
		if (roadRoute!=null && roadRoute.length()>0) _printWriter.println("		<管理主体>"+XMLUtil.escapeText(roadRoute)+"</管理主体>");
		if (name!=null && name.length()>0) _printWriter.println("		<名称>"+XMLUtil.escapeText(name)+"</名称>");
		if (roadNumber!=null && roadNumber.length()>0) _printWriter.println("		<路線番号>"+roadNumber+"</路線番号>");
		if(roadWidth!=null && roadWidth.length() > 0) _printWriter.println("		<幅員>"+roadWidth+"</幅員>");
		if(gyoseiCode!=null && gyoseiCode.length() > 0) _printWriter.println("		<行政コード>"+XMLUtil.escapeText(gyoseiCode)+"</行政コード>");
		if(cityBlock!=null && cityBlock.length() > 0) _printWriter.println("		<街区符号>"+XMLUtil.escapeText(cityBlock)+"</街区符号>");


		return writeFeatureEnd(theme);
	}
	
	/**
	 * Writes one ring as exterior (no 0) or interior with id gid-n; its generator curve gets
	 * gid-(n+1), and with check a reversed proxy curve gets gid-(n+2). The printWriter argument is
	 * the _printWriter passed in by the caller.
	 */
	private void writePatchExteriorInterior(
			int no,
			String gid,
			int n,
			boolean check,
			Polyline2d spline,
			PrintWriter printWriter) {
		

		if(no==0) {
			printWriter.println("						<jps:exterior id=\""+gid+"-"+(n+0)+"\">");
		} else {
			printWriter.println("						<jps:interior id=\""+gid+"-"+(n+0)+"\">");
		}
		printWriter.println("							<jps:orientation>+</jps:orientation>");
		printWriter.println("							<jps:primitive idref=\""+gid+"-"+(n+0)+"\"/>");
		printWriter.println("							<jps:generator idref=\""+gid+"-"+(n+1)+"\">");
		printWriter.println("								<jps:GM_OrientableCurve id=\""+gid+"-"+(n+1)+"\">");
		if (check) {
			printWriter.println("									<jps:proxy idref=\""+gid+"-"+(n+1)+"\"/>");
			printWriter.println("									<jps:proxy idref=\""+gid+"-"+(n+2)+"\">");
			printWriter.println("										<jps:GM_OrientablePrimitive>");
			printWriter.println("											<jps:GM_OrientableCurve id=\""+gid+"-"+(n+2)+"\">");
			printWriter.println("												<jps:orientation>-</jps:orientation>");
			printWriter.println("												<jps:primitive idref=\""+gid+"-"+(n+1)+"\"/>");
			printWriter.println("											</jps:GM_OrientableCurve>");
			printWriter.println("										</jps:GM_OrientablePrimitive>");
			printWriter.println("									</jps:proxy>");
		}
		printWriter.println("									<jps:orientation>+</jps:orientation>");
		printWriter.println("									<jps:primitive idref=\""+gid+"-"+(n+1)+"\"/>");
		printWriter.println("									<jps:segment>");
		printWriter.println("										<jps:GM_LineString>");
		printWriter.println("											<jps:interpolation>linear</jps:interpolation>");
		printWriter.println("											<jps:controlPoint>");
		
		// spline.size() bounds the loop, so both arrays must hold at least that many entries; each
		// control point is written as the Y value first, then X.
		int npts = spline.size();
		double[] ys = spline.getY();
		double[] xs = spline.getX();
		for(int no1=0; no1<npts; no1++){
			printWriter.println("												<jps:column>");
			printWriter.println("													<jps:direct>");
			printWriter.println("														<jps:coordinate>"+
					getBLString(ys[no1])+
					" "+
					getBLString(xs[no1])+
					"</jps:coordinate>");
			printWriter.println("													</jps:direct>");
			printWriter.println("												</jps:column>");
		}
		printWriter.println("											</jps:controlPoint>");
		printWriter.println("										</jps:GM_LineString>");
		printWriter.println("									</jps:segment>");
		printWriter.println("								</jps:GM_OrientableCurve>");
		printWriter.println("							</jps:generator>");

		if(no==0) {
			printWriter.println("						</jps:exterior>");
		} else {
			printWriter.println("						</jps:interior>");
		}
		
	}

	/**
	 * Formats a coordinate with at most nine decimals. Example: 1.0000000005 is nudged to about
	 * 1.000000000501, which rounds to 1.000000001 instead of depending on which side of the
	 * halfway point the binary value falls; 0.5 still prints as 0.5. Negative zero passes the >= 0
	 * test, so it is nudged positive and prints as 0.
	 */
	private String getBLString(double d1) {
		
		// nudge away from zero so values on a rounding boundary round outward
		double d2 = d1;
		if (d2 >= 0) {
			d2 = d2 + 0.000000000001;
		} else {
			d2 = d2 - 0.000000000001;
		}
        return _decimalFormat9.format(d2).toString();
	}
	
	/**
	 * Returns null whenever no file is open, including between a size-triggered close and the next
	 * feature.
	 */
	public String getAbsolutePath() {
		if (_fileXml != null) {
			return _fileXml.getAbsolutePath();
		} else {
			return null;
		}
	}
}
