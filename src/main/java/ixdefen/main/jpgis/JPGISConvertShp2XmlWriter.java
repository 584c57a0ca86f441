/*
 * Writes one feature type's JPGIS theme XML from shapefile records by splicing generated feature
 * elements into a text template whose sections are bounded by marker lines. open writes the
 * template up to the geometry-begin marker. Each processFeature0 call moves into the right
 * template section and walks the XSD document recursively from the feature's element declaration
 * (processFeature2, processMisc, processElement) to write one record's values and coordinates,
 * then checks the file size. All geometry records must come before annotation (port) records,
 * which _printingStatus tracks. In folder mode, a file that has grown past _fileSize is finished
 * by close and the next record opens a new numbered file; close writes the collected periods and
 * shared network geometry ahead of the remaining template lines.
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
import java.util.HashSet;

import ixdefen.file.jpgis.JPGISInfo;
import ixdefen.file.jpgis.JPGISRectifiedGrid;
import ixdefen.file.jpgis.JPGISUtil;
import ixdefen.file.jpgis.JPGISWriterNetwork;
import ixdefen.file.jpgis.JPGISWriterPeriod;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xml.XMLUtil;
import ixdefen.file.xsd.XSDUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** JPGISのtheme/*.xmlを出力するクラス(type別) */
public class JPGISConvertShp2XmlWriter implements Comparable {
	/* テンプレートXMLの名称タグ */
	private static final String TEMPLATE_GEOM_BEGIN = "TEMPLATE_GEOM_BEGIN";
	/**
	 * Markers are found by substring search in the template lines. The marker lines are never
	 * copied to the output; they only bound the sections printed between them and supply the
	 * indentation for generated lines.
	 */
	private static final String TEMPLATE_GEOM_CONTENT = "TEMPLATE_GEOM_CONTENT";
	private static final String TEMPLATE_GEOM_END = "TEMPLATE_GEOM_END";
	private static final String TEMPLATE_PORT_BEGIN = "TEMPLATE_PORT_BEGIN";
	private static final String TEMPLATE_PORT_CONTENT = "TEMPLATE_PORT_CONTENT";
	private static final String TEMPLATE_PORT_END = "TEMPLATE_PORT_END";

	/* XSDの解析 */
	private static final String LOCAL_NAME_ELEMENT = "element";
	/**
	 * Local and attribute names of XML Schema constructs recognised while walking the XSD; an
	 * extension whose base is IM_Object is not followed.
	 */
	private static final String LOCAL_NAME_COMPLEX_TYPE = "complexType";
	private static final String LOCAL_NAME_COMPLEX_CONTENT = "complexContent";
	private static final String LOCAL_NAME_ANNOTATION = "annotation";
	private static final String LOCAL_NAME_EXTENSION = "extension";
	private static final String LOCAL_NAME_SEQUENCE = "sequence";
	private static final String ATTR_NAME_NAME = "name";
	private static final String ATTR_NAME_TYPE = "type";
	private static final String ATTR_NAME_BASE = "base";
	private static final String ATTR_NAME_REF = "ref";
	private static final String ATTR_VALUE_IM_OBJECT = "IM_Object";

	/* 型の名称 */
	private static final String ATTR_VALUE_TM_INSTANT = "TM_Instant"; // 参照の場合はref_TM_Instant
	private static final String ATTR_VALUE_TM_PERIOD = "TM_Period"; // 参照の場合はref_TM_Period
	private static final String ATTR_VALUE_INTEGER = "Integer";
	private static final String ATTR_VALUE_DECIMAL = "Decimal";
	private static final String ATTR_VALUE_GM_POINT = "GM_Point"; // 参照の場合はref_GM_Point
	private static final String ATTR_VALUE_GM_CURVE = "GM_Curve"; // 参照の場合はref_GM_LineString,
																	// ref_GM_Curve,
																	// ref_GM_CompositeCurve
	private static final String ATTR_VALUE_GM_SURFACE = "GM_Surface"; // 参照の場合はref_GM_Surface

	/* 出力対象外とするもの */
	private static final String TYPE_VALUE_ref_JP_MapSymbolElement = "ref_JP_MapSymbolElement";
	/**
	 * Of this group, the MapSml and annotation name values are matched in processElement and
	 * produce no output there, together with the ref_Feature and ref_PortData types.
	 */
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
	 * Decimal places for point coordinates; curve, surface and annotation coordinates use the same
	 * value 3, written literally.
	 */
	private static final int DECIMAL_PLACE = 3; /* 座標値を出力時の小数点以下の桁数 */

	/* 出力状態 */
	private static final int PRINTING_STATUS_YET = 0;
	/**
	 * The section the output is in. The only moves are none to geometry, none to annotation, and
	 * geometry to annotation; processBegin refuses a geometry record that arrives in the
	 * annotation section.
	 */
	private static final int PRINTING_STATUS_GEOM = 1;
	private static final int PRINTING_STATUS_PORT = 2;

	/* 出力情報 */
	private String _encoding; // リセットしない
	private String _prefixJpgis; // リセットしない
	private String _prefixGeom; // リセットしない
	private String _prefixPort; // リセットしない
	private String _featureName; // リセットしない
	private String[] _templateXml; // リセットしない
	/**
	 * Indentation copied from the template line holding the current content marker, and prefixed
	 * to every generated line by printLineFeed.
	 */
	private String _preSpace = ""; // テンプレート行のタグの前のスペース
	/**
	 * Set by every coordinate or idref writer. Once true, later geometry-typed schema elements in
	 * the same record are skipped, so only the first matching geometry property receives
	 * coordinates.
	 */
	private boolean _geometryDone; // 対象レコードのジオメトリへの書き込み完了
	private boolean _mustPrintAnnot; // 対象レコードの注記データへの書き込み必要
	private int _printingStatus; // 出力状態
	private Reportable _reportable; // リセットしない

	/**
	 * Set to 0 in open and incremented by each open1, so the first split file is number 1.
	 */
	private int _fileNumber; // 出力ファイルの番号
	/**
	 * ID handed to the next processFeature0 call; it advances after each record even when that
	 * record's own output failed, but not when closing a split file failed.
	 */
	private int _numberID; // 次に出力するID
	private int _idDigit; // リセットしない
	/**
	 * Byte limit per split file, compared against DataOutputStream.size after each record; the
	 * file is closed only once it has passed the limit, so a file can exceed it by one record.
	 */
	private int _fileSize; // リセットしない(ファイル分割のサイズ)
	/**
	 * Non-null means split mode, where files are named from the feature name and file number
	 * inside this folder; null means a single file that is never split.
	 */
	private File _folderXml; // リセットしない
	/**
	 * Null between a close and the next open1; processBegin uses this to reopen in split mode.
	 */
	private File _fileXml; // open1でセット，close時にクリア
	private DataOutputStream _dataOutputStream; // open1でセット，close時にクリア
	private PrintWriter _printWriter; // open1でセット，close時にクリア

	/* 単純化のため常時使って良いようにする */
	private JPGISWriterPeriod _jpgisWriterPeriod = new JPGISWriterPeriod();

	/* デバッグ用 */
	private static final boolean debugDebug = false;

	/** コンストラクタ */
	public JPGISConvertShp2XmlWriter(String featureName, String encoding,
			String prefixJpgis, String prefixGeom, String prefixPort,
			String[] templateXml, int numberID, int idDigit, int fileSize,
			Reportable reportable) {
		/* 変数のセット */
		_featureName = featureName;
		// Stored as given: templateXml holds the template one line per entry, and numberID is the
		// first ID this writer assigns.
		_encoding = encoding;
		_prefixJpgis = prefixJpgis;
		_prefixGeom = prefixGeom;
		_prefixPort = prefixPort;
		_templateXml = templateXml;
		_numberID = numberID;
		_idDigit = idDigit;
		_fileSize = fileSize;
		_reportable = reportable;
	}

	/** 外部からの初期化(フォルダかファイルのどちらか一方を指定) */
	public final boolean open(File folderXml, File fileXml) {
		/* 引数チェック */
		if (folderXml != null && fileXml != null) {
			// Exactly one destination is allowed: a folder enables splitting, a single file
			// disables it.
			ErrorLog
					.println("JPGISConvertShp2XmlWriter::open both not null");
			return false;
		} else if (folderXml == null && fileXml == null) {
			ErrorLog.println("JPGISConvertShp2XmlWriter::open both null");
			return false;
		}

		/* 初期化 */
		_fileNumber = 0;
		// _folderXml stays null for a single file, so processBegin never reopens in that mode.
		_folderXml = folderXml;
		return open1(fileXml);
	}

	/** openのメイン部分 */
	private final boolean open1(File fileXml) {
		/* ファイルパスの決定 */
		_fileNumber++;
		if (fileXml != null) {
			_fileXml = fileXml;
		} else if (_folderXml != null) {
			// Example: feature name Road on the second split file gives Road_, then 2 formatted by
			// Fmt.fmtZero with width 4, then .xml.
			_fileXml = new File(_folderXml, _featureName + "_"
					+ Fmt.fmtZero(_fileNumber, 4) + ".xml");
		} else {
			ErrorLog
					.println("JPGISConvertShp2XmlWriter::open1 null _folderXml");
			return false;
		}

		/* 出力に必要なもの一式を生成 */
		try {
			// Opening the stream creates the file or truncates an existing one.
			FileOutputStream fileOutputStream = new FileOutputStream(_fileXml);
			// The DataOutputStream sits between the file stream and the character encoder so that
			// processEnd can read its count of bytes written.
			_dataOutputStream = new DataOutputStream(fileOutputStream);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					_dataOutputStream, _encoding);
			_printWriter = new PrintWriter(outputStreamWriter);
			// The template head is written as soon as the file opens, so a file closed without any
			// records still gets its template.
			open2();
		} catch (FileNotFoundException ex) {
			/* 該当するXMLファイルを開けず */
			_reportable.report(Reportable.WARNING, "ファイル" + _fileXml.getAbsolutePath()
					+ "を開くことができません");
			return false;
		} catch (IOException ex) {
			/* 書き出しで何らかの問題発生 */
			_reportable.report(Reportable.WARNING, "ファイル" + _fileXml.getAbsolutePath()
					+ "の書き出しで何らかの問題が発生しました");
			// An encoding name the platform does not support also lands here, since
			// UnsupportedEncodingException is an IOException; by then the file has already been
			// created.
			return false;
		}

		return true;
	}

	/** open用関数その2 */
	private void open2() {
		/* テンプレートの先頭からTEMPLATE_GEOM_BEGINの手前まで出力 */
		printTemplate(null, TEMPLATE_GEOM_BEGIN);
		// Reset per file, because every split file starts its template sections afresh.
		_printingStatus = PRINTING_STATUS_YET;
	}

	/** 外部からの終了処理 */
	public boolean close(JPGISWriterNetwork jpgisWriterNetwork) {
		/* printWriterがnullの時はエラー */
		if (_printWriter == null) {
			// Also reached on a second close or after a failed open, since both leave the writer
			// null.
			ErrorLog
					.println("JPGISConvertShp2XmlWriter::close null _printWriter");
			return false;
		}

		/* 期間(PERIOD)を書き出す */
		if (_jpgisWriterPeriod != null) {
			// Periods and shared network geometry are written before the closing template lines,
			// so they land inside whichever content section is open, indented with the current
			// _preSpace.
			_jpgisWriterPeriod.writeToXml(_prefixJpgis, _preSpace,
					_printWriter);
		}

		/* 参照される形状を書き出す */
		if (jpgisWriterNetwork != null) {
			jpgisWriterNetwork.writeToXml(_prefixJpgis, _preSpace,
					_printWriter);
		}

		/* 不足分のテンプレートの書き出しを行う */
		switch (_printingStatus) {
		// With no records, the whole geometry section and the annotation section are skipped; only
		// the lines between the geometry-end and port-begin markers, plus those after the port-end
		// marker, are printed.
		case PRINTING_STATUS_YET:
			/* 形状の書き込みがない場合 */
			printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
			break;
		// Finishes the geometry wrapper and prints the gap before the annotation section; the
		// annotation section itself is left out.
		case PRINTING_STATUS_GEOM:
			/* 形状書き込みの終了から注記書き込みの開始の手前まで */
			printTemplate(TEMPLATE_GEOM_CONTENT, TEMPLATE_GEOM_END);
			printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
			break;
		// processBegin already printed everything up to the port content marker, so only the
		// section's tail remains.
		case PRINTING_STATUS_PORT:
			/* 注記の書き込みの終了まで */
			printTemplate(TEMPLATE_PORT_CONTENT, TEMPLATE_PORT_END);
			break;
		default:
			break;
		}
		// Every state ends with the template lines from after the port-end marker to the last
		// line.
		printTemplate(TEMPLATE_PORT_END, null);

		/* メンバのクリア */
		try {
			// PrintWriter does not throw on I/O errors; checkError reports whether any write or
			// the close failed, and a failure is turned into an exception so it takes the error
			// path.
			_printWriter.close();
			if (_printWriter.checkError()) {
				throw new IOException();
			}
			_reportable.report(Reportable.GOODNEWS, _fileXml.getAbsolutePath() + "を保存しました");
		} catch (Exception ex) {
			ErrorLog
					.println("JPGISConvertShp2XmlWriter::close Exception");
			return false;
		} finally {
			// Cleared in every outcome, so even after a failed close processBegin can open a new
			// split file.
			_fileXml = null;
			_printWriter = null;
			_dataOutputStream = null;
		}

		return true;
	}

	/** 前スペースの取得 */
	private void setPreSpace(String tagName) {
		/* 設定(行のタグ名の前までをスペースと設定) */
		for (int i = 0; i < _templateXml.length; i++) {
			// Only the first template line containing the marker counts, and everything before the
			// marker on that line becomes the prefix. Example: a line of two tabs followed by
			// TEMPLATE_PORT_CONTENT sets _preSpace to two tabs. If no line matches, the previous
			// value stays.
			int idx = _templateXml[i].indexOf(tagName);
			if (idx >= 0) {
				_preSpace = _templateXml[i].substring(0, idx);
				break;
			}
		}
	}

	/** テンプレートのセクション単位での出力 */
	private void printTemplate(String prevTagName, String tagName) {
		int i;

		/* テンプレートの出力開始位置を決定 */
		for (i = 0; prevTagName != null && i < _templateXml.length; i++) {
			if (_templateXml[i].indexOf(prevTagName) >= 0) {
				i++;
				break;
			}
		}

		/* テンプレートを出力する */
		for (; tagName != null && i < _templateXml.length
				&& _templateXml[i].indexOf(tagName) < 0; i++) {
			// Stops before the first line containing tagName, so marker lines themselves are never
			// printed.
			_printWriter.println(_templateXml[i]);
		}
		// A null tagName means copy through to the end of the template.
		for (; tagName == null && i < _templateXml.length; i++) {
			_printWriter.println(_templateXml[i]);
		}
	}

	/** 形状書き込みの開始 */
	private boolean processBegin(boolean isGeom) {
		/* 分割でファイルが閉じられている場合は再オープン */
		if (_fileXml == null && _folderXml != null) {
			// In split mode the previous record may have closed the file in processEnd. Reopening
			// writes the new file's template head and resets the status to none.
			if (open1(null) == false) {
				return false;
			}
		}

		/* printWriterがnullの時はエラー */
		if (_printWriter == null) {
			ErrorLog
					.println("JPGISConvertShp2XmlWriter::processBegin null _printWriter");
			return false;
		}

		/* 各テンプレートを順番に出力する */
		switch (_printingStatus) {
		// Example: if the first record is an annotation, the empty geometry section is skipped by
		// starting after the geometry-end marker, then the port wrapper is printed up to its
		// content marker.
		case PRINTING_STATUS_YET:
			if (isGeom) {
				printTemplate(TEMPLATE_GEOM_BEGIN, TEMPLATE_GEOM_CONTENT);
				// Indentation is taken only after the section change so that generated lines line
				// up with the content marker.
				setPreSpace(TEMPLATE_GEOM_CONTENT);
				_printingStatus = PRINTING_STATUS_GEOM;
			} else {
				printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
				printTemplate(TEMPLATE_PORT_BEGIN, TEMPLATE_PORT_CONTENT);
				setPreSpace(TEMPLATE_PORT_CONTENT);
				_printingStatus = PRINTING_STATUS_PORT;
			}
			break;
		case PRINTING_STATUS_GEOM:
			/* 形状書き込みから注記書き込みに変化 */
			if (isGeom == false) {
				// Leaving geometry: close its wrapper, print the gap, then open the annotation
				// wrapper, all in template order.
				printTemplate(TEMPLATE_GEOM_CONTENT, TEMPLATE_GEOM_END);
				printTemplate(TEMPLATE_GEOM_END, TEMPLATE_PORT_BEGIN);
				printTemplate(TEMPLATE_PORT_BEGIN, TEMPLATE_PORT_CONTENT);
				setPreSpace(TEMPLATE_PORT_CONTENT);
				_printingStatus = PRINTING_STATUS_PORT;
			}
			break;
		case PRINTING_STATUS_PORT:
			/* 注記書き込みの後の形状書き込みはエラー */
			if (isGeom) {
				// Template sections are only ever written forward, so geometry after annotation is
				// refused rather than written into the wrong section.
				ErrorLog
						.println("JPGISConvertShp2XmlWriter::writeElement mismatch printing status");
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** 形状書き込みの終了 */
	private boolean processEnd(JPGISWriterNetwork jpgisWriterNetwork) {
		/* ファイルのサイズチェック */
		_printWriter.flush();
		// Flushing pushes buffered characters through the encoder so that size counts every byte
		// written so far. Example: with a limit of 1000000 and a count of 1000230 after a record,
		// the file is closed and the next record starts file number 2.
		int fileSize = _dataOutputStream.size();
		// A single-file writer never splits, whatever its size.
		if (_folderXml != null && fileSize > _fileSize) {
			/* 一度ファイルを終了させる(次の書き込み時に新しいファイルを作成) */
			if (close(jpgisWriterNetwork) == false) {
				return false;
			}
		}
		return true;
	}

	/** 形状書き込みの開始から終了までの決まった処理(1レコード単位) */
	boolean processFeature0(String featureName, SHPRecord shpRecord,
			boolean isGeom, JPGISConvertShp2XmlTheme jpgisConvertShp2XmlTheme,
			Document document, JPGISWriterNetwork jpgisWriterNetwork) {
		/* 処理開始 */
		if (processBegin(isGeom) == false) {
			// If the section cannot be opened, no ID is consumed.
			return false;
		}

		/* 主処理 */
		boolean ret = processFeature1(featureName, shpRecord, isGeom,
				jpgisConvertShp2XmlTheme, document, _numberID,
				jpgisWriterNetwork);

		/* 処理終了 */
		if (processEnd(jpgisWriterNetwork) == false) {
			return false;
		}
		// The ID advances even when processFeature1 reported failure, so no two records share an
		// ID.
		_numberID++; // IDを+1の処理

		/* 戻り値の決定 */
		return ret;
	}

	/** 形状書き込みの独立部分 */
	private boolean processFeature1(String featureName, SHPRecord shpRecord,
			boolean isGeom, JPGISConvertShp2XmlTheme jpgisConvertShp2XmlTheme,
			Document document, int numberID,
			JPGISWriterNetwork jpgisWriterNetwork) {
		/* レコード初期化 */
		_geometryDone = false;
		// Per-record flags; _geometryDone is read after the schema walk to warn about records
		// whose coordinates were not written.
		_mustPrintAnnot = false;
		// Geometry features use the geometry namespace prefix and annotations the port prefix, for
		// both the opening and the closing tag.
		String prefix = (isGeom ? _prefixGeom : _prefixPort) + ":";

		/* 出力開始(＜tagName id="">) */
		printLineFeed(0, prefix + featureName + " id=\""
				+ getIdString(featureName, numberID) + "\"");

		/* テーマと形状情報からのタグと値の書き込み */
		boolean ret = true;
		// Element names already written for this record. The set is shared through the whole
		// recursive walk, so an element reached by several schema paths is printed once.
		HashSet<String> nameTypes = new HashSet<String>();
		if (processFeature2(featureName, featureName, shpRecord, isGeom,
				jpgisConvertShp2XmlTheme, document, numberID,
				jpgisWriterNetwork, nameTypes) == false) {
			ret = false;
		}

		/* 出力終了(＜/tagName>) */
		printLineFeed(0, "/" + prefix + featureName);

		/* 書き込み結果の確認 */
		if (_geometryDone == false) {
			// Only a warning: the return value still reflects the schema walk alone.
			_reportable.report(Reportable.WARNING, getShpRecordInfo(shpRecord)
					+ "の座標が出力できませんでした");
		}

		return ret;
	}

	/** 再帰的な形状書き込み */
	private boolean processFeature2(String featureName, String elementName,
			SHPRecord shpRecord, boolean isGeom,
			JPGISConvertShp2XmlTheme jpgisConvertShp2XmlTheme,
			Document document, int numberID,
			JPGISWriterNetwork jpgisWriterNetwork, HashSet<String> nameTypes) {
		/* elementNameに対応するエレメントオブジェクトを取得 */
		Element element = XSDUtil.searchElementByAttribute(document
				.getDocumentElement(), LOCAL_NAME_ELEMENT, ATTR_NAME_NAME,
				elementName);
		// These type names are remapped to the element declarations named road, trafficFacilities
		// and feature, replacing the lookup above; AbstractFeatureType ends this branch with
		// nothing written.
		if (elementName.compareTo("roadType") == 0) {
			element = XSDUtil.searchElementByAttribute(document
					.getDocumentElement(), LOCAL_NAME_ELEMENT, ATTR_NAME_NAME,
					"road");
		} else if (elementName.compareTo("trafficFacilitiesType") == 0) {
			element = XSDUtil.searchElementByAttribute(document
					.getDocumentElement(), LOCAL_NAME_ELEMENT, ATTR_NAME_NAME,
					"trafficFacilities");
		} else if (elementName.compareTo("featureType") == 0) {
			element = XSDUtil.searchElementByAttribute(document
					.getDocumentElement(), LOCAL_NAME_ELEMENT, ATTR_NAME_NAME,
					"feature");
		} else if (elementName.compareTo("AbstractFeatureType") == 0) {
			/* AbstractFeatureTypeはスキップ */
			Chk
					.wrt("JPGISConvertShp2XmlWriter::processFeature2 AbstractFeatureType skip return true");
			return true;
		}
		// Failing here stops only this branch of the walk; higher recursion levels ignore the
		// result, and only processFeature1 acts on it.
		if (element == null) {
			ErrorLog
					.println("JPGISConvertShp2XmlWriter::processFeature2 null elementName for featureName1=["
							+ elementName + "]");
			return false;
		}

		/* SubstitutionGroupのチェック */
		String groupName = XSDUtil.getSubstitutionGroupNameFromElement(element);
		// The substitution group head's complexType is walked before the element's own type, so
		// inherited content is written first. Without such a complexType the element itself is
		// handled as a leaf. Processing then continues with the element's own type either way.
		if (groupName != null && groupName.length() > 0) {
			/* groupName側のcomplexTypeを基準に再帰呼び出しを行う */
			Element complexType = XSDUtil.searchElementByAttribute(document
					.getDocumentElement(), LOCAL_NAME_COMPLEX_TYPE,
					ATTR_NAME_NAME, groupName);
			if (complexType != null) {
				/* 再帰処理(子) */
				NodeList nodeList = complexType.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node childNode = nodeList.item(i);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						processMisc(featureName, elementName, (Element) childNode,
								shpRecord, isGeom, jpgisConvertShp2XmlTheme, document,
								numberID, jpgisWriterNetwork, nameTypes);
					}
				}
			} else {
				/* complexTypeが無い場合は自分自身を単独エレメントとして処理 */
				processElement(featureName, elementName, element, shpRecord,
						isGeom, jpgisConvertShp2XmlTheme, document, numberID,
						jpgisWriterNetwork, nameTypes);
			}
		}

		/* typeNameの取得 */
		String typeName = XSDUtil.getTypeNameFromElement(element);
		// An element with no type attribute carries an anonymous type in its children.
		if (typeName == null) {
			/* typeNameが無い場合は自分自身の子を処理する */
			NodeList nodeList = element.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node childNode = nodeList.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					processMisc(featureName, elementName, (Element) childNode,
							shpRecord, isGeom, jpgisConvertShp2XmlTheme, document,
							numberID, jpgisWriterNetwork, nameTypes);
				}
			}
			return true;
		} else {
			/* typeNameがある場合はtypeを参照して再帰呼び出しを行う */
			Element complexType = XSDUtil.searchElementByAttribute(document
					.getDocumentElement(), LOCAL_NAME_COMPLEX_TYPE,
					ATTR_NAME_NAME, typeName);
			// A named complexType is expanded. A type with no complexType in this document, such
			// as geometry, time or simple types, goes to processElement, which dispatches on the
			// type name.
			if (complexType != null) {
				/* 再帰処理(子) */
				NodeList nodeList = complexType.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node childNode = nodeList.item(i);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						processMisc(featureName, elementName, (Element) childNode,
								shpRecord, isGeom, jpgisConvertShp2XmlTheme, document,
								numberID, jpgisWriterNetwork, nameTypes);
					}
				}
				return true;
			} else {
				/* typeが無い場合は単独エレメントとして処理(点，線，面，日付など) */
				processElement(featureName, elementName, element,
						shpRecord, isGeom, jpgisConvertShp2XmlTheme, document,
						numberID, jpgisWriterNetwork, nameTypes);
				return true;
			}
		}
	}

	/** 形状書き込みの独立部分その2(processFeature2の再帰処理時に使う) */
	private boolean processMisc(String featureName, String elementName,
			Element element, SHPRecord shpRecord, boolean isGeom,
			JPGISConvertShp2XmlTheme jpgisConvertShp2XmlTheme, Document document,
			int numberID, JPGISWriterNetwork jpgisWriterNetwork,
			HashSet<String> nameTypes) {
		/* localNameの判定 */
		String localName = XMLUtil.getLocalName(element);
		// Each schema construct either stops here, has its children expanded below, or (for
		// extension) first recurses into the base type and then expands its own children, so base
		// content comes before the extension's own elements.
		if (localName.compareTo(LOCAL_NAME_ANNOTATION) == 0) {
			/* annotationは無視 */
			return true;
		} else if (localName.compareTo(LOCAL_NAME_COMPLEX_TYPE) == 0
				|| localName.compareTo(LOCAL_NAME_COMPLEX_CONTENT) == 0) {
			/* 子ノードへ */
		} else if (localName.compareTo(LOCAL_NAME_EXTENSION) == 0) {
			/* 継承元(IM_Object以外)を処理 */
			String baseName = element.getAttribute(ATTR_NAME_BASE);
			if (baseName != null && baseName.length() > 0) {
				String extName = XMLUtil.getLocalName(baseName);
				if (extName.compareTo(ATTR_VALUE_IM_OBJECT) != 0) {
					processFeature2(featureName, extName, shpRecord, isGeom,
							jpgisConvertShp2XmlTheme, document, numberID,
							jpgisWriterNetwork, nameTypes);
				}
			}
		} else if (localName.compareTo(LOCAL_NAME_SEQUENCE) == 0) {
			/* 子ノードへ */
		} else if (localName.compareTo(LOCAL_NAME_ELEMENT) == 0) {
			// Element declarations are leaves: processElement handles their ref or type, and their
			// children are not walked.
			processElement(featureName, elementName, element, shpRecord,
					isGeom, jpgisConvertShp2XmlTheme, document, numberID,
					jpgisWriterNetwork, nameTypes);
			return true;
		} else if (localName.compareTo("attributeGroup") == 0) {
			/* attributeGroupは処理しない */
			return true;
		} else if (localName.compareTo("any") == 0) {
			/* anyは処理しない */
			return true;
		} else if (localName.compareTo("attribute") == 0) {
			/* 子ノードへ */
		} else {
			/* localNameの設定漏れ */
			Chk.wrt("JPGISConvertShp2XmlWriter::processMisc no yet localName="
					+ localName);
		}

		/* 子ノードの解析 */
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node childNode = nodeList.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				processMisc(featureName, elementName, (Element) childNode,
						shpRecord, isGeom, jpgisConvertShp2XmlTheme, document,
						numberID, jpgisWriterNetwork, nameTypes);
			}
		}
		return true;
	}

	/** 単独エレメントに対する形状出力およびテーマからの値の書き出し */
	private boolean processElement(String featureName, String elementName,
			Element element, SHPRecord shpRecord, boolean isGeom,
			JPGISConvertShp2XmlTheme jpgisConvertShp2XmlTheme, Document document,
			int numberID, JPGISWriterNetwork jpgisWriterNetwork,
			HashSet<String> nameTypes) {
		/* SHPファイルからのレコードの要素取得 */
		SHPElem[] shpElems = shpRecord.getShpElemsAlive();
		// A record with no live elements writes nothing for this element.
		if (shpElems == null || shpElems.length == 0) {
			return false;
		}

		/* refのチェック */
		String refName = element.getAttribute(ATTR_NAME_REF);
		// A ref is followed by looking up the referenced declaration by its local name and walking
		// it like a top-level element.
		if (refName != null && refName.length() > 0) {
			return processFeature2(featureName, XMLUtil.getLocalName(refName),
					shpRecord, isGeom, jpgisConvertShp2XmlTheme, document,
					numberID, jpgisWriterNetwork, nameTypes);
		}

		/* 要素名の取得 */
		String name = element.getAttribute(ATTR_NAME_NAME);
		// Unnamed or untyped declarations are logged and skipped without failing the walk.
		if (name == null || name.length() == 0) {
			Chk.wrt("JPGISConvertShp2XmlWriter::processElement null name : "
					+ XMLUtil.getElementInfo(element));
			return true;
		}

		/* 型の取得 */
		String type = element.getAttribute(ATTR_NAME_TYPE);
		if (type == null || type.length() == 0) {
			Chk.wrt("JPGISConvertShp2XmlWriter::processElement null type");
			return true;
		}
		// The namespace prefix is dropped so the comparisons below use bare names such as
		// GM_Point.
		String typeName = XMLUtil.getLocalName(type);

		/* 型ごとの出力 */
		if (typeName.compareTo(ATTR_VALUE_GM_POINT) == 0) {
			// Geometry is written only if nothing has been written yet for the record and the
			// shape is the expected kind; otherwise control falls through to the final return with
			// nothing written. Each part of a multi-part record is written.
			if (_geometryDone == false && shpElems[0] instanceof SHPPoint) {
				for (int i = 0; i < shpElems.length; i++) {
					SHPPoint shpPoint = (SHPPoint) shpElems[i];
					printPoint(featureName, name, numberID, shpPoint
							.getCoordX(), shpPoint.getCoordY());
				}
				return true;
			}

		} else if (typeName.compareTo("ref_" + ATTR_VALUE_GM_POINT) == 0) {
			if (_geometryDone == false && shpElems[0] instanceof SHPPoint) {
				/* 点の参照の出力 */
				for (int i = 0; i < shpElems.length; i++) {
					SHPPoint shpPoint = (SHPPoint) shpElems[i];
					// Reference form: asks jpgisWriterNetwork for an ID for this coordinate and
					// writes only an idref to it; close later passes the same network to
					// writeToXml.
					printLineFeed(1, name + " idref=\""
							+ jpgisWriterNetwork.getIDPoint(shpPoint.getCoordX(),
									shpPoint.getCoordY()) + "\"/");
					_geometryDone = true;
				}
				return true;
			}
		} else if (typeName.compareTo("CurvePropertyType") == 0) {
			// CurvePropertyType and GM_Curve are written the same way, inline with all their
			// points.
			if (_geometryDone == false && shpElems[0] instanceof SHPPolyline) {
				for (int i = 0; i < shpElems.length; i++) {
					SHPPolyline shpPolyline = (SHPPolyline) shpElems[i];
					printCurve(featureName, name, numberID, shpPolyline
							.getCount(), shpPolyline.getX(), shpPolyline.getY());
				}
				return true;
			}
		} else if (typeName.compareTo(ATTR_VALUE_GM_CURVE) == 0) {
			if (_geometryDone == false && shpElems[0] instanceof SHPPolyline) {
				for (int i = 0; i < shpElems.length; i++) {
					SHPPolyline shpPolyline = (SHPPolyline) shpElems[i];
					printCurve(featureName, name, numberID, shpPolyline
							.getCount(), shpPolyline.getX(), shpPolyline.getY());
				}
				return true;
			}
		} else if (typeName.compareTo("ref_" + ATTR_VALUE_GM_CURVE) == 0
				|| typeName.compareTo("ref_GM_LineString") == 0
				|| typeName.compareTo("ref_GM_CompositeCurve") == 0) {
			if (_geometryDone == false && shpElems[0] instanceof SHPPolyline) {
				/* 線の参照の出力 */
				for (int i = 0; i < shpElems.length; i++) {
					SHPPolyline shpPolyline = (SHPPolyline) shpElems[i];
					// The curve reference is keyed on the Polyline3d built from the part, not on
					// the raw shapefile arrays.
					Polyline3d polyline3d = shpPolyline.createPolyline3d();
					printLineFeed(1, name + " idref=\""
							+ jpgisWriterNetwork.getIDCurve(polyline3d.size(),
									polyline3d.getX(), polyline3d.getY())
							+ "\"/");
					_geometryDone = true;
				}
				return true;
			}
		} else if (typeName.compareTo(ATTR_VALUE_GM_SURFACE) == 0) {
			if (_geometryDone == false && shpElems[0] instanceof SHPPolyline) {
				/* 面の座標の出力(閉じているデータのみ，面積が正の向きに統一) */
				for (int i = 0; i < shpElems.length; i++) {
					SHPPolyline shpPolyline = (SHPPolyline) shpElems[i];
					// Open polylines are skipped; if no part is closed, _geometryDone stays false
					// and processFeature1 warns. A ring with negative signed area is reversed, so
					// every written ring has positive area.
					if (shpPolyline.isClosed()) {
						Polyline3d polyline3d = shpPolyline.createPolyline3d();
						if (polyline3d.getArea2D() < 0) {
							polyline3d.reverse();
						}
						printSurface(featureName, name, numberID, polyline3d
								.size(), polyline3d.getX(), polyline3d.getY());
					}
				}
				return true;
			}
		} else if (typeName.compareTo("ref_" + ATTR_VALUE_GM_SURFACE) == 0) {
			if (_geometryDone == false && shpElems[0] instanceof SHPPolyline) {
				/* 面の参照の出力(閉じているデータのみ，面積が正の向きに統一) */
				for (int i = 0; i < shpElems.length; i++) {
					SHPPolyline shpPolyline = (SHPPolyline) shpElems[i];
					// Same closed-only and orientation rules as the inline surface, but only an
					// idref from jpgisWriterNetwork is written.
					if (shpPolyline.isClosed()) {
						Polyline3d polyline3d = shpPolyline.createPolyline3d();
						if (polyline3d.getArea2D() < 0) {
							polyline3d.reverse();
						}
						printLineFeed(1, name + " idref=\""
								+ jpgisWriterNetwork.getIDSurface(
										polyline3d.size(), polyline3d.getX(),
										polyline3d.getY()) + "\"/");
						_geometryDone = true;
					}
				}
				return true;
			}
		} else if (typeName.compareTo(ATTR_VALUE_TM_INSTANT) == 0
				|| typeName.compareTo("ref_" + ATTR_VALUE_TM_INSTANT) == 0) {
			/* 時点の出力 */
			String value = jpgisConvertShp2XmlTheme.getThemeValue0(featureName,
					name, typeName, shpRecord, _reportable);
			// Missing or empty theme values write nothing; otherwise the value is converted by
			// JPGISUtil.toDate8601 and nested as position and date8601 under the element.
			if (value != null && value.length() > 0) {
				printLineFeed(1, name);
				printLineFeed(2, "jps:position");
				printLineFeed(3, "jps:date8601>" + JPGISUtil.toDate8601(value)
						+ "</jps:date8601");
				printLineFeed(2, "/jps:position");
				printLineFeed(1, "/" + name);
			}

		} else if (typeName.compareTo(ATTR_VALUE_TM_PERIOD) == 0
				|| typeName.compareTo("ref_" + ATTR_VALUE_TM_PERIOD) == 0) {
			/* "時点開始;時点終了"のデータの取得 */
			String value = jpgisConvertShp2XmlTheme.getThemeValue0(featureName,
					name, typeName, shpRecord, _reportable);
			if (value == null || value.length() == 0) {
				/* Nothing to do */
			} else {
				// Example: 20050101;20051231 gives begin 20050101 and end 20051231; a value
				// without the separator is used as both begin and end.
				ArrayList<? extends Object> values = StringUtil.parseAny(value, ";");
				int size = values != null ? values.size() : 0;
				String begin = size >= 2 ? (String) values.get(0) : value;
				String end = size >= 2 ? (String) values.get(1) : value;

				// Inline TM_Period writes begin and end in place. ref_TM_Period registers the pair
				// with _jpgisWriterPeriod and writes only an idref; the periods themselves are
				// written at close.
				if (typeName.compareTo(ATTR_VALUE_TM_PERIOD) == 0) {
					/* 期間をその場で出力 */
					printLineFeed(1, name);
					printLineFeed(2, "jps:begin");
					printLineFeed(3, "jps:position");
					printLineFeed(4, "jps:date8601>"
							+ JPGISUtil.toDate8601(begin) + "</jps:date8601");
					printLineFeed(3, "/jps:position");
					printLineFeed(2, "/jps:begin");
					printLineFeed(2, "jps:end");
					printLineFeed(3, "jps:position");
					printLineFeed(4, "jps:date8601>"
							+ JPGISUtil.toDate8601(end) + "</jps:date8601");
					printLineFeed(3, "/jps:position");
					printLineFeed(2, "/jps:end");
					printLineFeed(1, "/" + name);
				} else {
					String idref = _jpgisWriterPeriod.getIDPeriod(begin, end);
					/* 同じ要素名の参照が複数回出力されないようにする */
					if (nameTypes.contains(name) == false) {
						// nameTypes stops a second schema path to the same element from writing
						// another idref.
						printLineFeed(1, name + " idref=\"" + idref + "\"/");
						nameTypes.add(name);
					}
				}
			}

		} else if (typeName.compareTo("ref_Feature") == 0
				|| typeName.compareTo("ref_" + "PortData") == 0
				|| name.compareTo(NAME_VALUE_DMFtAnnot_name) == 0
				|| name.compareTo(NAME_VALUE_Map2500FtAnnot_name) == 0
				|| name.compareTo(NAME_VALUE_MapSml_sml) == 0
				|| name.compareTo(NAME_VALUE_MapSml_dispPos) == 0) {
			/* 関連しないエレメントは処理しない */
		} else {
			/* テーマの値の出力 */
			String value = jpgisConvertShp2XmlTheme.getThemeValue0(featureName,
					name, typeName, shpRecord, _reportable);
			if (value != null && value.length() > 0) {
				/* 2重に出力されないように登録 */
				if (nameTypes.contains(name) == false) {
					// Key type 29 hands the value to JPGISConvertShp2XmlWriterJPGIS_S, which
					// receives the indentation and writer directly; any other key type writes the
					// escaped value as simple element text.
					switch (AppOpt.getOptKeyType()) {
					case 29:
						JPGISConvertShp2XmlWriterJPGIS_S
								.processElementValues0(name, value, shpRecord,
										_preSpace, _printWriter, _reportable);
						break;
					default:
						printLineFeed(1, name + ">" + XMLUtil.escapeText(value) + "</" + name);
						break;
					}
					// Registered after writing in both cases, so the same name is not written
					// again for this record.
					nameTypes.add(name);
				}
			} else {
				// With no value, PortData.ft still appears as an empty element with the fp prefix,
				// exchangeMetadata and dataset are left out silently, and any other name is only
				// logged.
				if (name.compareTo("PortData.ft") == 0) {
					/* 値が無くても空要素として出力 */
					printLineFeed(1, "fp:" + name + "/");
				} else if (name.compareTo("exchangeMetadata") == 0
						|| name.compareTo("dataset") == 0) {
					/* 出力しない */
				} else {
					Chk
							.wrt("JPGISConvertShp2XmlWriter::processElement name=["
									+ name + "]");
				}
			}
		}
		return true;
	}

	/** 点の出力 */
	private void printPoint(String featureName, String nameTag, int numberID,
			double xCoord, double yCoord) {
		/* 出力開始(＜tagName id="">) */
		printLineFeed(1, nameTag + " id=\""
				+ getIdString(featureName, numberID) + "-g\"");

		/* 座標の出力(Y X の順) */
		printLineFeed(2, "jps:position");
		// Coordinates are written with y first, then x, each with DECIMAL_PLACE places.
		String pointCoord = Fmt.fmt(yCoord, DECIMAL_PLACE) + " "
				+ Fmt.fmt(xCoord, DECIMAL_PLACE);
		printLineFeed(3, "jps:coordinate>" + pointCoord + "</jps:coordinate");
		printLineFeed(2, "/jps:position");

		/* 出力終了(＜/tagName>) */
		printLineFeed(1, "/" + nameTag);
		// Marks the record's geometry as done so later geometry elements are skipped.
		_geometryDone = true;
	}

	/** 線の出力 */
	private void printCurve(String featureName, String nameTag, int numberID,
			int count, double[] xCoord, double[] yCoord) {
		/* 出力開始(＜tagName id="">) */
		String idString = getIdString(featureName, numberID);
		// The geometry element's id is the feature ID plus -g, and its primitive idref points back
		// at that same id.
		printLineFeed(1, nameTag + " id=\"" + idString + "-g\"");

		printLineFeed(2, "jps:orientation>+</jps:orientation");
		printLineFeed(2, "jps:primitive idref=\"" + idString + "-g"
				+ "\"/");
		printLineFeed(2, "jps:segment");
		printLineFeed(3, "jps:GM_LineString");
		printLineFeed(4, "jps:interpolation>linear</jps:interpolation");
		printLineFeed(4, "jps:controlPoint");
		// One column, direct and coordinate block per control point, for the first count entries
		// of the arrays.
		for (int i = 0; i < count; i++) {
			printLineFeed(5, "jps:column");
			printLineFeed(6, "jps:direct");
			String pointCoord = Fmt.fmt(yCoord[i], 3) + " "
					+ Fmt.fmt(xCoord[i], 3);
			printLineFeed(7, "jps:coordinate>" + pointCoord + "</jps:coordinate");
			printLineFeed(6, "/jps:direct");
			printLineFeed(5, "/jps:column");
		}
		printLineFeed(4, "/jps:controlPoint");
		printLineFeed(3, "/jps:GM_LineString");

		printLineFeed(2, "/jps:segment");

		/* 出力終了(＜/tagName>) */
		printLineFeed(1, "/" + nameTag);
		_geometryDone = true;
	}

	/** 面の出力(外周のみ) */
	private void printSurface(String featureName, String nameTag, int numberID,
			int count, double[] xCoord, double[] yCoord) {
		/* 出力開始(＜tagName id="">) */
		String idString = getIdString(featureName, numberID);
		// Surface ids extend the feature ID: -g for the surface, -1 for the boundary, -2 for the
		// exterior ring and -3 for its generating curve; each idref in this block refers to one of
		// these ids.
		printLineFeed(1, nameTag + " id=\"" + idString + "-g\"");

		printLineFeed(2, "jps:orientation>+</jps:orientation");
		printLineFeed(2, "jps:primitive idref=\"" + idString + "-g"
				+ "\"/");
		printLineFeed(2, "jps:patch");
		// 以下patchの内容
		printLineFeed(3, "jps:GM_Polygon");
		printLineFeed(4, "jps:interpolation>planar</jps:interpolation");
		// 以下boundaryの内容
		printLineFeed(4, "jps:boundary id=\"" + idString + "-1" + "\"");
		printLineFeed(5, "jps:element idref=\"" + idString + "-2"
				+ "\"/");
		printLineFeed(5, "jps:exterior id=\"" + idString + "-2"
				+ "\"");
		// 以下exteriorの内容
		printLineFeed(6, "jps:orientation>+</jps:orientation");
		printLineFeed(6, "jps:primitive idref=\"" + idString + "-2"
				+ "\"/");
		printLineFeed(6, "jps:generator idref=\"" + idString + "-3"
				+ "\"");
		// 以下generatorの内容
		printLineFeed(7, "jps:GM_OrientableCurve"
				+ " id=\"" + idString + "-3" + "\"");
		printLineFeed(8, "jps:orientation>+</jps:orientation");
		printLineFeed(8, "jps:primitive idref=\"" + idString + "-3"
				+ "\"/");
		printLineFeed(8, "jps:segment");
		// 以下segmentの内容
		printLineFeed(9, "jps:GM_LineString");
		printLineFeed(10, "jps:interpolation>linear</jps:interpolation");
		printLineFeed(10, "jps:controlPoint");
		// Only the outer ring is written, using count points from a polyline the caller has
		// already turned to positive area.
		for (int i = 0; i < count; i++) {
			printLineFeed(11, "jps:column");
			printLineFeed(12, "jps:direct");
			String pointCoord = Fmt.fmt(yCoord[i], 3) + " "
					+ Fmt.fmt(xCoord[i], 3);
			printLineFeed(13, "jps:coordinate>" + pointCoord + "</jps:coordinate");
			// 以上directの内容
			printLineFeed(12, "/jps:direct");
			// 以上columnの内容
			printLineFeed(11, "/jps:column");
		}
		printLineFeed(10, "/jps:controlPoint");
		printLineFeed(9, "/jps:GM_LineString");
		// 以上segmentの内容
		printLineFeed(8, "/jps:segment");
		printLineFeed(7, "/jps:GM_OrientableCurve");
		// 以上generatorの内容
		printLineFeed(6, "/jps:generator");
		// 以上exteriorの内容
		printLineFeed(5, "/jps:exterior");
		// 以上boundaryの内容
		printLineFeed(4, "/jps:boundary");
		// 以上patchの内容
		printLineFeed(3, "/jps:GM_Polygon");
		printLineFeed(2, "/jps:patch");

		/* 出力終了(＜/tagName>) */
		printLineFeed(1, "/" + nameTag);
		_geometryDone = true;
	}

	/** 座標の出力(注記用) */
	private void printBsPDisp(String name, double xCoord, double yCoord, int agl) {
		/* 要素名の出力 */
		printLineFeed(1, "fp:" + name);
		// The insertion point is written as y then x with dimension 2, followed by the angle as an
		// integer.
		printLineFeed(2, "fp:BsPDisp.insP");
		String pointCoord = Fmt.fmt(yCoord, 3) + " " + Fmt.fmt(xCoord, 3);
		printLineFeed(3, "jps:coordinate>" + pointCoord + "</jps:coordinate");
		printLineFeed(3, "jps:dimension>2</jps:dimension");
		printLineFeed(2, "/fp:BsPDisp.insP");
		printLineFeed(2, "fp:BsPDisp.agl>" + agl + "</fp:BsPDisp.agl");
		printLineFeed(1, "/fp:" + name);
		_geometryDone = true;
	}

	/** 注記の出力 */
	private void printAnnot(String name, double x, double y, int angle,
			int styleNo, int id) {
		// The annotation id is Annot plus id formatted by Fmt.fmtZero with _idDigit, while
		// Annot.st refers to name plus the same formatted number; the style link appends styleNo
		// to AnStl.
		printLineFeed(0, "fp:Annot id=\"Annot"
				+ Fmt.fmtZero(id, _idDigit) + "\"");
		printLineFeed(1, "fp:PortData.ft/");
		printLineFeed(1, "fp:Annot.stl");
		printLineFeed(2, "fp:AnnotStl.bas");
		printLineFeed(3, "fp:BsDisp.bsP");
		printLineFeed(4, "fp:BsPDisp.insP");
		String pointCoord = Fmt.fmt(y, 3) + " " + Fmt.fmt(x, 3);
		printLineFeed(5, "jps:coordinate>" + pointCoord + "</jps:coordinate");
		printLineFeed(5, "jps:dimension>2</jps:dimension");
		printLineFeed(4, "/fp:BsPDisp.insP");
		printLineFeed(4, "fp:BsPDisp.agl>" + angle + "</fp:BsPDisp.agl");
		printLineFeed(3, "/fp:BsDisp.bsP");
		printLineFeed(2, "/fp:AnnotStl.bas");
		printLineFeed(2, "fp:AnnotStl.dispElem xlink:href=\"AnnotStlDic.xml#AnStl"
				+ styleNo + "\"/");
		printLineFeed(1, "/fp:Annot.stl");
		printLineFeed(1, "fp:Annot.st idref=\""
				+ getIdString(name, id) + "\"/");
		printLineFeed(0, "/fp:Annot");
		_geometryDone = true;
	}

	/** ＜tagName＞の行出力 */
	private void printLineFeed(int row, String tagName) {
		/* 前スペースの処理 */
		_printWriter.print(_preSpace);

		/* 深さ分の'\t'の出力 */
		for (int i = 0; i < row; i++) {
			// Example: row 2 with a _preSpace of two spaces and tag /jps:position prints two
			// spaces, two tabs, then </jps:position>; a tag ending in / becomes an empty element,
			// and a tag like a>v</a becomes a full element with text.
			_printWriter.print('\t');
		}

		/* タグ名の出力 */
		_printWriter.println("<" + tagName + ">");
	}

	/** シェイプファイルレコードの情報の取得 */
	private String getShpRecordInfo(SHPRecord shpRecord) {
		// Used in warnings to name the shapefile and record number.
		return shpRecord.getShpData().getFullName() + ":レコード番号="
				+ shpRecord.getRecordNumber();
	}

	/** IDの文字列の取得 */
	private String getIdString(String featureName, int numberID) {
		// Example: feature name Road, ID 12 and _idDigit 6 give Road followed by 12 as formatted
		// by Fmt.fmtZero for 6 digits.
		return featureName + Fmt.fmtZero(numberID, _idDigit);
	}

	/** 最後に出力したIDの取得 */
	int getLastID() {
		// The ID of the last record passed to processFeature0; before any record it is one less
		// than the starting ID.
		return _numberID - 1;
	}

	/** ソートに使う処理(feature名で比較) */
	public int compareTo(Object obj) {
		/* インスタンスの型の変換 */
		JPGISConvertShp2XmlWriter jpgisConvertShp2XmlWriter = (JPGISConvertShp2XmlWriter) obj;

		/* 名前の比較 */
		return _featureName
				.compareTo(jpgisConvertShp2XmlWriter._featureName);
	}

	/**
	 * Writes a RecordType and rectified grids as one geometry block, using the same section
	 * handling and size check as records. No record ID is consumed, and no network is passed, so a
	 * split close writes only periods.
	 */
	public boolean processJPGISRectifiedGrid0(String featureName,
			JPGISRectifiedGrid[] jpgisRectifiedGrids, String[] themeNames,
			int[] jpgisTypes, String recordTypeId) {
		/* 処理開始 */
		boolean isGeom = true;
		if (processBegin(isGeom) == false) {
			return false;
		}

		/* 主処理 */
		if (processJPGISRectifiedGrid1(featureName, jpgisRectifiedGrids,
				themeNames, jpgisTypes, recordTypeId) == false) {
			// A grid failure returns before the size check, leaving the file open.
			return false;
		}

		/* 処理終了 */
		if (processEnd(null) == false) {
			return false;
		}

		return true;
	}

	/** RecordTypeとRectifiedGridの出力 */
	private boolean processJPGISRectifiedGrid1(String featureName,
			JPGISRectifiedGrid[] jpgisRectifiedGrids, String[] themeNames,
			int[] jpgisTypes, String recordTypeId) {
		/* themeNamesとjpgisTypesの整理 */
		String themeNames2 = themeNames[0];
		// themeNames and jpgisTypes are paired by index, and both need at least one entry.
		// Example: names a and b with prefix jps give the name list a b and a type list of jps:
		// plus each JPGISInfo type name, space separated.
		String attributeTypes = _prefixJpgis + ":"
				+ JPGISInfo.getTypeName(jpgisTypes[0]);
		for (int i = 1; i < themeNames.length; i++) {
			themeNames2 += " " + themeNames[i];
			attributeTypes += " " + _prefixJpgis + ":"
					+ JPGISInfo.getTypeName(jpgisTypes[i]);
		}

		/* RecordTypeの出力 */
		XMLUtil.printLineFeed(_printWriter, _preSpace, 0, _prefixJpgis
				+ ":RecordType id=\"" + recordTypeId + "\"");
		XMLUtil.printLineFeed(_printWriter, _preSpace, 1, _prefixJpgis
				+ ":typeName>" + themeNames2 + "</" + _prefixJpgis
				+ ":typeName");
		XMLUtil.printLineFeed(_printWriter, _preSpace, 1, _prefixJpgis
				+ ":attributeMember>" + themeNames2 + "</"
				+ _prefixJpgis + ":attributeMember");
		XMLUtil.printLineFeed(_printWriter, _preSpace, 1, _prefixJpgis
				+ ":memberType");
		XMLUtil.printLineFeed(_printWriter, _preSpace, 2, _prefixJpgis
				+ ":typeName>" + attributeTypes + "</"
				+ _prefixJpgis + ":typeName");
		XMLUtil.printLineFeed(_printWriter, _preSpace, 1, "/" + _prefixJpgis
				+ ":memberType");
		XMLUtil.printLineFeed(_printWriter, _preSpace, 0, "/" + _prefixJpgis
				+ ":RecordType");

		/* 各グリッドの出力 */
		for (int i = 0; i < jpgisRectifiedGrids.length; i++) {
			// Each grid writes itself at depth 0 under _preSpace, and the first failure stops the
			// remaining grids.
			boolean ret = jpgisRectifiedGrids[i].writeToXml(featureName,
					recordTypeId,
					_prefixGeom, _prefixJpgis, _preSpace, 0, _printWriter);
			if (ret == false) {
				return false;
			}
		}
		return true;
	}
}
