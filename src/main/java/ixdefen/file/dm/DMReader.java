/*
 * Reads digital map files made of fixed 84-byte text records, each followed by one or two
 * line-feed bytes, into a DMData tree of groups and elements. readDmFile0 first finds the charset
 * and line-feed width and classifies the format in checkDmFile. readDmFile1 then walks the index
 * records, sheet records (a) to (f), and the H, E, G and T group and element records in file
 * order, with every read going through readOneLine so the byte and line counters stay in step.
 * Parse state such as coordRatio, rect2dMapArea, the format flags and the element tallies lives in
 * instance fields that initialize resets, so one reader handles one file at a time.
 */
package ixdefen.file.dm;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * DMファイル（数値地形図データファイル）の読み込み
 */
public class DMReader implements Measurable {

	/**
	 * The JIS kanji shift that byte2FullString puts before an old-DM full-width field, as its own
	 * comment says.
	 */
	private static final byte[] JIS_2BYTE = {(byte) 0x1b, (byte) '$', (byte) 0x42};
	/**
	 * The ASCII shift that byte2FullString puts after the field, closing the run opened by
	 * JIS_2BYTE.
	 */
	private static final byte[] JIS_ASCII = {(byte) 0x1b, (byte) '(', (byte) 0x42};

	/**
	 * Exclusive upper bound for class codes from index records: only codes 1 to 9999 are passed to
	 * DMInfo.setIndexName.
	 */
	private static final int CODE_SIZE = 10000;

	/**
	 * Divider written to the report before each (d)(e)(f) group is logged.
	 */
	private static final String SEPARATOR_RECORD_DEF = "----------(d)(e)(f)----------(d)(e)(f)----------(d)(e)(f)----------";

	private static final int INT_SEVEN_NINE_9999999 = 9999999;

	// 改行の文字数 CR+LFなら2、CRまたはLFのみなら1
	private int lineFeedCount = 2;
	// 座標値の単位からメートルへの換算比率
	private double coordRatio = 1.0;
	// DMバージョンナンバー
	private int dmVersionNumber = -1;
	// JSP・SIMA-DMかどうか
	private boolean isJspSimaDm;
	// 拡張DMかどうか
	private boolean isExtendDm;
	// 今処理している図郭矩形
	private Rect2d rect2dMapArea;
	// 端数を含まない図郭矩形
	private Rect2d rect2dSheetB;
	/**
	 * Map information level from columns 31-35 of sheet record (a). It picks the point-symbol
	 * table in readDmFile1, picks centimetres or millimetres for fractions in readSheetRecordWorld
	 * (2500 and above means centimetres), and scales annotation size.
	 */
	private int mapLevel;
	private String dmFullName;
	/**
	 * Count of full 84-byte records returned by readOneLine. It numbers the lines in messages, and
	 * checkResult subtracts sheet and index records from it to get the element-record count.
	 */
	private int currentLineNumber = 0;
	/**
	 * Bytes consumed so far, line feeds included; together with fileSize it drives getProgress and
	 * getActivity.
	 */
	private long byteCount = 0;
	private long fileSize = 0;
	// 図郭レコードに記録された要素数
	private int sheetElementCount;
	/**
	 * Number of records stored by readIndexRecord before the first 'M ' record; checkResult
	 * subtracts it.
	 */
	private int indexRecordCount;
	// 図郭レコードに記録されたレコード数
	private int sheetRecordCount0;
	// レコード数反復回数を反映したレコード数
	private int sheetRecordCount1;
	/**
	 * Set by stopTask.
	 */
	private boolean isCanceled = false;
	/**
	 * Set in the finally block of readDmFile0, so getProgress reports 100 after any outcome,
	 * failure included.
	 */
	private boolean isReadDone = false;

	// 要素の個数
	private int polyline3DCount = 0;
	private int polyline2DCount = 0;
	private int polygon3DCount = 0;
	private int polygon2DCount = 0;
	/**
	 * Total coordinate points read by readPolyline; it is not part of the element-count check.
	 */
	private int vertexCount = 0;
	private int point3DCount = 0;
	private int point2DCount = 0;
	private int directionCount = 0;
	// E5の座標レコード
	private int pointCoordRecordCount = 0;
	/**
	 * Each read method raises exactly one of these tallies per element it builds, whether or not
	 * the class code is selected. checkResult sums them, plus one per TIN header and one per grid
	 * header, and compares the total with sheetElementCount.
	 */
	private int arcCount = 0;
	private int circleCount = 0;
	private int annotationCount = 0;
	private int attributeCount = 0;
	// グリッド
	private int gridRecordCount = 0;
	// 不整三角網
	private int tinRecordCount = 0;
	private int triangleCount = 0;
	// 図形区分が0でない注記数
	private int annotationFigure = 0;
	// 高さ零の注記
	private boolean annotationZero = true;
	// 属性数値が空白の個数
	private int attributeValueSpace = 0;
	// 属性数値がゼロの個数
	private int attributeValueZero = 0;
	// 標高値に小数点部分を持つ計曲線などの個数
	private int fractionCount = 0;
	// 等高線が3次元座標レコードで記録されているか
	private boolean contourIs3DRecord = true;
	// 代表点の座標値がゼロの個数
	private int typicalPointZero = 0;
	// 代表点の座標値がゼロでない個数
	private int typicalPointElse = 0;
	// 同一頂点を除去するか
	private boolean removeSamePoint = true;

	/**
	 * Scratch buffer for the one or two line-feed bytes that readOneLine skips after each record.
	 */
	private byte[] workByte2 = new byte[2];
	// 先読みしたグループヘッダレコード
	private byte[] byte84Group;
	// 世界測地系変換の図郭レコードを読んだか
	private boolean isReadJapanToWorld = false;
	/**
	 * Set when DMReadUtil.isDmFileUTF8 finds a UTF-8 record. Full-width fields and extended
	 * annotations then decode as UTF-8 instead of Windows-31J, and processFromUTF8ToShiftJIS
	 * converts the stored sheet records.
	 */
	private boolean isDmFileUTF8 = false;

	public DMReader() {
	}

	/**
	 * Resets the per-file parse state. It must run before checkDmFile, because checkDmFile sets
	 * contourIs3DRecord to false for some formats and this method would otherwise set it back to
	 * true. lineFeedCount and the sheet counts are not reset here: validLineFeedCount updates
	 * lineFeedCount only when the first record ends in a line feed, and readSheetRecordMain
	 * overwrites the sheet counts.
	 */
	private void initialize(String fullName) {
		coordRatio = 1.0;
		this.dmVersionNumber = -1;
		isJspSimaDm = false;
		isExtendDm = false;
		rect2dMapArea = null;
		rect2dSheetB = null;
		dmFullName = fullName;
		mapLevel = 0;
		indexRecordCount = 0;
		currentLineNumber = 0;
		annotationFigure = 0;
		annotationZero = true;
		attributeValueSpace = 0;
		attributeValueZero = 0;
		typicalPointZero = 0;
		typicalPointElse = 0;
		byte84Group = null;
		byteCount = 0;
		fileSize = 0;
		isCanceled = false;
		isReadDone = false;
		isReadJapanToWorld = false;
		isDmFileUTF8 = false;
		contourIs3DRecord = true;
		polyline3DCount = 0;
		polyline2DCount = 0;
		polygon3DCount = 0;
		polygon2DCount = 0;
		vertexCount = 0;
		point3DCount = 0;
		point2DCount = 0;
		directionCount = 0;
		pointCoordRecordCount = 0;
		arcCount = 0;
		circleCount = 0;
		annotationCount = 0;
		attributeCount = 0;
		gridRecordCount = 0;
		tinRecordCount = 0;
		triangleCount = 0;
		fractionCount = 0;
	}

	/**
	 * Reflects the last call of checkDmFile, or of the private readIndexFile, that set the flag.
	 */
	public final boolean isExtendDm() {
		return isExtendDm;
	}

	/**
	 * 先頭文字が'M'か'I'かのチェックと、DMの種類の判定
	 */
	public boolean checkDmFile(String fullName, Reportable logAbove) throws FileNotFoundException, IOException {
		// Any file whose first record starts with 'M ' or 'I ' is accepted; the checks below only
		// refine the type. Bytes 79-83 reading DM010 give isJspSimaDm and version 9. For 'M', byte
		// 67 of '1' or '2' gives extended version 1 or 2. For 'I', byte 79 of '1' gives extended
		// version 1. Anything else stays old DM, version 0.
		isJspSimaDm = false;
		isExtendDm = false;
		dmVersionNumber = 0;

		byte[] bytes = new byte[84];
		FileInputStream in = new FileInputStream(fullName);
		BufferedInputStream bin = new BufferedInputStream(in);
		int count = bin.read(bytes, 0, 84);
		// A file shorter than one 84-byte record cannot be classified and is rejected.
		if (count < 84) {
			Chk.wrt("DMReader::checkDmFile" + fullName + " count=" + count);
			return false;
		}
		bin.close();

		switch (bytes[0]) {
		case 'I':
		case 'M':
			if (bytes[1] == ' ') {
				if (bytes[79] == 'D' && bytes[80] == 'M' && bytes[81] == '0'
					&& bytes[82] == '1' && bytes[83] == '0') {
					isJspSimaDm = true;
					dmVersionNumber = 9;
				} else if (bytes[0] == 'M' && bytes[67] == '1') {
					isExtendDm = true;
					dmVersionNumber = 1;
					// Extended 'M' versions record contours as 2D, so contourIs3DRecord starts
					// false; this value survives only because readDmFile0 calls initialize before
					// this method.
					contourIs3DRecord = false;
				} else if (bytes[0] == 'M' && bytes[67] == '2') {
					isExtendDm = true;
					dmVersionNumber = 2;
					contourIs3DRecord = false;
				} else if (bytes[0] == 'I' && bytes[79] == '1') {
					isExtendDm = true;
					dmVersionNumber = 1;
				}
				return true;
			}
			break;
		default:
			break;
		}
		logAbove.report(Reportable.WARNING, fullName + "の最初の行の最初の文字が'M'あるいは'I'ではありません");
		return false;
	}

	/**
	 * DMファイル読み込み
	 */
	public DMData readDmFile0(String fullName, String dataName,
		boolean isRealScale, ArrayList[][] pointSymbols0, ArrayList[][] pointSymbols1,
		ArrayList[][] pointSymbols2, boolean[] selectedClassCodes, Reportable logger,
		boolean isInputLog, boolean verbose, Component parentFrame) throws DMFormatException {
		DMData dmData = null;
		// A missing logger is replaced, so later report calls need no null checks.
		if (null == logger) {
			ErrorLog.println("DMReader::readDmFile null reportable");
			logger = new SimpleReport();
		}

		initialize(fullName);

		// fileSize is the divisor in getProgress, so it must be set before reading starts.
		File file = new File(fullName);
		fileSize = file.length();

		int errorCodeLine = DMReadUtil.isDmFileUTF8(file, logger);
		Chk.wrt("DMReader::readDmFile fullName = " + fullName + " index = " + errorCodeLine);
		if (errorCodeLine >= 0) {
			Chk.wrt("DMReader::readDmFile fileFile = " + file.getAbsolutePath() + " is UTF-8");
			isDmFileUTF8 = true;
			if (null != logger && isInputLog) {
				logger.report(Reportable.REPORT, "文字コード: UTF-8 (" + (errorCodeLine + 1) + "行目の84バイトで判定)");
			}
		}

		BufferedInputStream bin = null;
		try {
			// 改行文字のチェック
			validLineFeedCount(fullName, fileSize, logger);

			// checkDmFile opens and closes its own stream, so the stream opened next starts again
			// at byte 0 and readDmFile1 sees the first record.
			boolean valid = checkDmFile(fullName, logger);
			if (valid) {
				FileInputStream fin = new FileInputStream(fullName);
				bin = new BufferedInputStream(fin);
			}

			if (valid) {
				// ここで実際の読み込み処理が走る
				dmData = readDmFile1(bin, fullName, dataName,
					isRealScale, pointSymbols0, pointSymbols1, pointSymbols2,
					selectedClassCodes, logger, isInputLog, verbose, parentFrame);
				// Setting bin to null after closing keeps the finally block from closing it a
				// second time.
				bin.close();
				bin = null;
			} else {
				logger.report(Reportable.WARNING, "ファイル" + fullName + "はDMフォーマットのファイルではありません");
				// Marking the read as done lets getProgress report 100 for a rejected file.
				isReadDone = true;
				return null;
			}
			if (null != dmData) {
				// Post-processing runs only when a DMData was built; readDmFile1 returns null on
				// any read failure.
				process00(dmData, logger);
			}
		} catch (FileNotFoundException fe) {
			logger.report(Reportable.WARNING, "ファイル" + fullName + "が見つかりません");
			fe.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			logger.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
			return null;
		} finally {
			if (null != bin) {
				try {
					bin.close();
				} catch (IOException e) {
					ErrorLog.println("DMReader::readDmFile finally IOException");
				}
			}
			isReadDone = true;
		}
		return dmData;
	}

	/**
	 * DMファイル読み込み１ readDmFile0から呼ばれる
	 */
	private DMData readDmFile1(BufferedInputStream bin, String fullName,
		String dataName, boolean isRealScale, ArrayList[][] pointSymbols0,
		ArrayList[][] pointSymbols1, ArrayList[][] pointSymbols2,
		boolean[] selectedClassCodes, Reportable reportable, boolean isInputLog,
		boolean verbose, Component parentFrame) throws DMFormatException {
		ArrayList[][] pointSymbols;
		// The format flags set by checkDmFile are copied into DMData here, so checkDmFile must run
		// before this method.
		DMData currentDmData = new DMData(fullName, dataName, isJspSimaDm, isExtendDm, isDmFileUTF8);

		// インデックスレコードを読み込み。図郭レコードの最初のレコードが返る
		byte[] work0 = readIndexRecord(bin, currentDmData, reportable, isInputLog, parentFrame);
		// readIndexRecord consumes every record up to the first 'M ' record and returns that
		// record. Null means the file ended first or an IO error occurred.
		if (null == work0) {
			Chk.wrt("DMReader::readDmFile no sheet record");
			return null;
		}

		// readSheetRecordMain consumes sheet records (a) through (f) and returns the first record
		// after them, normally the first 'H ' group header.
		byte[] work1 = readSheetRecordMain(bin, work0, currentDmData, reportable,
			isInputLog, verbose, parentFrame);
		if (null == work1) {
			return null;
		}

		// Point symbols are chosen by map information level. Levels 500 and 1000 have their own
		// tables, and every other level, 0 included, uses pointSymbols2.
		switch (mapLevel) {
		case 500:
			pointSymbols = pointSymbols0;
			break;
		case 1000:
			pointSymbols = pointSymbols1;
			break;
		default:
			pointSymbols = pointSymbols2;
			break;
		}

		// 'H'で始まるレコードまで読み飛ばす
		if (work1[0] != 'H') {
			// Records between the sheet records and the first group header are logged and
			// discarded. If the file ends first, work1 becomes null and the main loop does not
			// run.
			Chk.wrt("DMReader::readDmFile unknown [" + byte2String(work1) + "]");
			try {
				work1 = readOneLine(bin);
				while (null != work1 && work1[0] != 'H') {
					Chk.wrt("DMReader::readDmFile unknown [" + byte2String(work1) + "]");
					work1 = readOneLine(bin);
				}
			} catch (IOException e) {
				reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の要素レコードのリードで何らかの問題が発生しました");
				return null;
			}
		}

		// グループＨ から始まる階層のレコードを読み込む
		DMGroup[] groupArray = new DMGroup[100];
		// groupArray holds the last group header seen at each layer level, at index level minus
		// one, so a deeper header can find its parent. parentGroup receives the E, G and T records
		// that follow a level-1 header directly.
		DMGroup parentGroup = null;
		try {
			// Each case must leave work1 at the next unprocessed record. readElementRecord returns
			// the record that ended its run, while the G and T handlers consume their own data
			// records and then read one more.
			while (null != work1) {
				switch (work1[0]) {
				case 69: // 'E'
					work1 = readElementRecord(bin, work1, parentGroup, currentDmData,
						isRealScale, pointSymbols, selectedClassCodes, reportable, isInputLog, parentFrame);
					break;
				case 71: // 'G' Grid
					if (!readGridRecord(bin, byte2String(work1), parentGroup,
						currentDmData, selectedClassCodes, reportable, isInputLog)) {
						return null;
					}
					work1 = readOneLine(bin);
					break;
				// A group header is always followed by one more read here. A level-2 header gets
				// exactly the next E, G or T run as its elements; later E runs go back to
				// parentGroup through the outer loop.
				case 72: { // 'H'
					// グループヘッダレコードを読み込み
					DMGroup group1 = readGroupHeaderRecord(byte2String(work1), currentDmData,
						groupArray, reportable, isInputLog);
					work1 = readOneLine(bin);
					DMGroup group2 = null;
					// Only layer levels 1 and 2 are accepted here; any other level ends the whole
					// read with null, even though readGroupHeaderRecord can attach deeper levels.
					int layerLevel = group1.getLayerLevelInt();
					switch (layerLevel) {
					case 1:
						// 上位を読んだ
						parentGroup = group1;
						break;
					case 2:
						// 下位の読み込み
						group2 = group1;
						break;
					default:
						ErrorLog.println("DMReader::readDmFile1 unknown layerLevel = " + layerLevel);
						return null;
					}

					if (null != group2) {
						group2.getTotalNumberInt();
						switch (work1[0]) {
						case 69: // 'E'
							work1 = readElementRecord(bin, work1, group2,
								currentDmData, isRealScale, pointSymbols,
								selectedClassCodes, reportable, isInputLog, parentFrame);
							break;
						case 71: // 'G'
							if (!readGridRecord(bin, byte2String(work1),
								group2, currentDmData, selectedClassCodes,
								reportable, isInputLog)) {
								return null;
							}
							work1 = readOneLine(bin);
							break;
						// Another header right after a level-2 header stays in work1 and is
						// handled on the next pass of the loop.
						case 72: // 'H'
							break;
						case 84: // 'T'
							if (!readTriangle(bin, byte2String(work1),
								group2, currentDmData, selectedClassCodes,
								reportable, isInputLog)) {
								return null;
							}
							work1 = readOneLine(bin);
							break;
						default:
							Chk.wrt("DMReader::readDmFile skip [" + byte2String(work1) + "]");
							try {
								work1 = readOneLine(bin);
							} catch (IOException e) {
								return null;
							}
							break;
						}
					}
					break;
				}
				case 84: // 'T' TIN
					if (!readTriangle(bin, byte2String(work1), parentGroup,
						currentDmData, selectedClassCodes, reportable, isInputLog)) {
						return null;
					}
					work1 = readOneLine(bin);
					break;
				default:
					Chk.wrt("DMReader::readDmFile skip [" + byte2String(work1) + "]");
					try {
						work1 = readOneLine(bin);
					} catch (IOException e) {
						return null;
					}
					break;
				}
				// This check runs after every record, so if the first group header is not level 1,
				// parentGroup is still null and reading stops after one pass.
				if (null == parentGroup) {
					ErrorLog.println("DMReader::readDmFile null parentGroup");
					break;
				}
			}
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の要素レコードのリードで何らかの問題が発生しました");
			return null;
		}

		// readPoint clears annotationZero when it sees a blank or nonzero height in the cases it
		// tests; if the flag is still true, every annotation is marked 2D.
		if (annotationZero) {
			currentDmData.setAnnotation2D();
		}
		currentDmData.setDataRect3d();

		currentDmData.setContourIs3DRecord(contourIs3DRecord);
		// 点要素
		if (pointCoordRecordCount > 0) {
			currentDmData.setPointHasCoordRecord(true);
		} else {
			currentDmData.setPointHasCoordRecord(false);
		}

		// 属性値が空白かゼロか
		if (!isExtendDm && (attributeValueSpace > 0 || attributeValueZero > 0)) {
			// Majority vote over old-DM attribute values, with ties going to blank: 3 blank and 3
			// zero sets AttributeValueSpace true, and 2 blank and 5 zero sets it false. Extended
			// DM, or no counted records, leaves the DMData default in place.
			if (attributeValueSpace >= attributeValueZero) {
				currentDmData.setAttributeValueSpace(true);
			} else {
				currentDmData.setAttributeValueSpace(false);
			}
		}

		// 代表点の座標値がゼロかどうか
		if (!isExtendDm && (typicalPointZero > 0 || typicalPointElse > 0)) {
			// The same vote for representative points, with ties going to zero: 4 zero and 4 other
			// sets TypicalPointZero true.
			if (typicalPointZero >= typicalPointElse) {
				currentDmData.setTypicalPointZero(true);
			} else {
				currentDmData.setTypicalPointZero(false);
			}
		}
		// 修正回数、図郭レコードの個数のチェック
		reportModifyCount(currentDmData, reportable);
		reportCount(reportable, isInputLog);
		checkResult(currentDmData, reportable, isInputLog, verbose);

		return currentDmData;
	}

	/**
	 * インデックスレコード
	 */
	private byte[] readIndexRecord(BufferedInputStream bin, DMData currentDmData,
		Reportable reportable, boolean isInputLog, Component parentFrame) throws DMFormatException {
		byte[] work0 = null;
		try {
			// Every record before the first 'M ' record is stored as an index record, including
			// 'I' records and records with a non-numeric code. Only non-'I' records whose first
			// four characters form a code from 1 to 9999, and that have text after column 19,
			// register a feature name.
			while (null != (work0 = readOneLine(bin))) {
				if (work0[0] == 'M' && work0[1] == ' ') {
					return work0;
				}
				currentDmData.addIndexRecord(work0);
				indexRecordCount++;

				if (work0[0] == 'I') {
					continue;
				}
				// 分類コードと地物名称を登録
				String str = byte2String(work0);
				// 最初の4バイトは数値
				if (!StringUtil.isIntegerNumberWithSpace(str.substring(0, 4))) {
					continue;
				}

				// Util.parseInt reads the four leading characters, so a code written as '  21'
				// yields 21.
				int classCode = Util.parseInt(str.substring(0, 4));
				// 分類コードが範囲外なら無視
				if (classCode <= 0 || CODE_SIZE <= classCode) {
					continue;
				}
				int length = str.length();
				if (length <= 19) {
					continue;
				}

				// The feature name runs from column 20 to the end of the record. Trailing spaces
				// are removed, and a blank name is not registered.
				str = str.substring(19, length);
				str = StringUtil.removeLastSpace(str);
				if (null == str || str.length() == 0) {
					continue;
				}
				Chk.wrt("DMReader::readIndexRecord classCode=" + classCode + " string=["
					+ str + "]");
				DMInfo.setIndexName(classCode, str);
			}

			// Reaching end of file without an 'M ' record returns null here, because work0 is
			// null, and readDmFile1 then stops.
			reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "には地図データは含まれていません");
			return work0;
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "のインデックスレコードのリードで何らかの問題が発生しました");
			return null;
		}
	}

	/**
	 * 図郭レコード(主)
	 *
	 * @return null ならデータ読み取り中止
	 */
	private byte[] readSheetRecordMain(BufferedInputStream bin, byte[] work, DMData currentDmData, Reportable reportable, boolean isInputLog, boolean verbose, Component parentFrame) throws DMFormatException {
		// (a)を読み込む
		currentDmData.addSheetRecord(work, false);

		// 31~ 地図情報レベル
		mapLevel = getIntValueFrom1(work, 31, 5);
		// getIntValueFrom1 counts columns from 1, so column 31 with length 5 reads characters 30
		// to 34. byte2String counts from 0, so byte2String(work, 2, 8) reads columns 3 to 10.
		if (mapLevel == 0 && isInputLog) {
			reportable.report(Reportable.WARNING, "地図情報レベルが設定されていません");
		}
		currentDmData.setMapLevel(mapLevel);

		// 図郭識別番号
		String zuHao = byte2String(work, 2, 8);

		if (isInputLog) {
			if (isJspSimaDm) {
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)JSP・SIMA-DM (バージョン DM010)");
			} else if (isExtendDm) {
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)作業規程の準則 公共測量標準図式 数値地形図データファイル(拡張DM) バージョン=" + dmVersionNumber);
			} else {
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)国土交通省公共測量作業規程 デジタルマッピングデータファイル(旧DM)");
			}

			reportable.report(Reportable.REPORT, currentLineNumber + "(a)図郭識別番号：" + byte2String(work, 2, 8));
			reportable.report(Reportable.REPORT, currentLineNumber + "(a)図郭名称：" + byte2FullString(work, 10, 20));
			reportable.report(Reportable.REPORT, currentLineNumber + "(a)地図情報レベル：" + byte2String(work, 30, 5));
			reportable.report(Reportable.REPORT, currentLineNumber + "(a)タイトル名：" + byte2FullString(work, 35, 30));
		}

		// 修正回数
		int cc = getIntValueFrom1(work, 66, 2);

		// cc is the modification count from columns 66-67. cc + 1 (d)(e)(f) groups are read below;
		// a negative value is reported as a warning, and the loop then reads no groups.
		if (isInputLog) {
			if (cc >= 0) {
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)修正回数：" + cc);
			} else {
				reportable.report(Reportable.WARNING, currentLineNumber + "(a)修正回数：" + cc);
			}

			// Byte 67 is the same version digit that checkDmFile uses to detect extended versions
			// 1 and 2.
			switch (work[67]) {
			case ' ':
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)バージョン： ");
				break;
			case '0':
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)バージョン：0");
				break;
			case '1':
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)バージョン：1");
				break;
			case '2':
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)バージョン：2");
				break;
			default:
				Chk.wrt("DMReader::readSheetRecordMain not yet version " + work[67]);
				break;
			}

			if (isExtendDm) {
				int emptyAreaKind = getIntValueFrom1(work, 69, 1);
				reportable.report(Reportable.REPORT, currentLineNumber + "(a)空き領域区分：" + emptyAreaKind);
			}
		}
		byte[] work0 = null;
		try {
			// (b)を読み込む
			work0 = readOneLine(bin);
			// Record (b) is required; a missing one ends the read with null.
			if (null == work0) {
				reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードの途中で切れています");
				return null;
			}
			String line = byte2String(work0);

			currentDmData.addSheetRecord(work0, false);

			// 1~ 左下図郭座標
			double lowLeftY = getIntValueFrom1(line, 1, 7);
			// 8~ 左下図郭座標
			double lowLeftX = getIntValueFrom1(line, 8, 7);
			// 15~ 右上図郭座標
			double upRightY = getIntValueFrom1(line, 15, 7);
			// 22~ 右上図郭座標
			double upRightX = getIntValueFrom1(line, 22, 7);

			if (isInputLog) {
				reportable.report(Reportable.REPORT, currentLineNumber + "(b)左下図郭座標：X=" + lowLeftY + "m Y=" + lowLeftX + "m");
				reportable.report(Reportable.REPORT, currentLineNumber + "(b)右上図郭座標：X=" + upRightY + "m Y=" + upRightX + "m");
				if (upRightY - lowLeftY > 0) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(b)図郭の幅と高さ：南北=" + Fmt.fmt(upRightY - lowLeftY, 0) + "m");
				} else {
					reportable.report(Reportable.WARNING, currentLineNumber + "(b)図郭の幅と高さ：南北=" + Fmt.fmt(upRightY - lowLeftY, 0) + "m");
				}
				if (upRightX - lowLeftX > 0) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(b)図郭の幅と高さ：東西=" + Fmt.fmt(upRightX - lowLeftX, 0) + "m");
				} else {
					reportable.report(Reportable.WARNING, currentLineNumber + "(b)図郭の幅と高さ：東西=" + Fmt.fmt(upRightX - lowLeftX, 0) + "m");
				}
			}

			// The (b) coordinates are whole metres. Rect2d takes x before y, so the second field
			// of each pair becomes x and the first becomes y: lower-left fields 1000 then 2000
			// give minX 2000 and minY 1000. The report above labels the first field X.
			rect2dMapArea = new Rect2d(lowLeftX, lowLeftY, upRightX, upRightY);
			currentDmData.setSheetRect(rect2dMapArea);
			// rect2dSheetB keeps the whole-metre frame as the base that the (e) fractions are
			// added to, so applying a fraction again never shifts rect2dMapArea twice.
			rect2dSheetB = new Rect2d(lowLeftX, lowLeftY, upRightX, upRightY);
			// 図郭内の要素数
			sheetElementCount = getIntValueFrom1(line, 32, 6);
			// 図郭内のレコード数
			sheetRecordCount0 = getIntValueFrom1(line, 38, 7);

			if (isInputLog) {
				reportable.report(Reportable.REPORT, currentLineNumber + "(b)要素数：" + Fmt.insertComma(sheetElementCount));
				reportable.report(Reportable.REPORT, currentLineNumber + "(b)レコード数：" + Fmt.insertComma(sheetRecordCount0));
			}

			int loopCount = 0;
			// The record-count field holds seven digits, so version 2 adds a repeat count at
			// columns 82-84, and each extra repeat adds 10,000,000. A stored count of 1,234 with
			// repeat count 3 gives 2 × 10,000,000 + 1,234 = 20,001,234.
			sheetRecordCount1 = sheetRecordCount0;
			// バージョンナンバー2のとき
			if (dmVersionNumber == 2) {
				// レコード数反復回数が2以上ならレコード数を読み替える
				loopCount = getIntValueFrom1(line, 82, 3);
				if (loopCount > 1) {
					sheetRecordCount1 = (loopCount - 1) * 10000000 + sheetRecordCount0;
					if (isInputLog) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(b)レコード数：" + Fmt.insertComma(sheetRecordCount1) + " (レコード数反復回数=" + loopCount + ")");
					}
				}
			}

			// 45~ 座標値の単位
			int cu = getIntValueFrom1(line, 45, 3);
			// Coordinate unit code at columns 45-47: 1 is millimetres, 10 centimetres and 999
			// metres. coordRatio turns stored integers into metres, so 12345 in centimetres
			// becomes 123.45 m. The Geom2d map tolerance is set globally from the same code, and
			// an unknown code falls back to a ratio of 1.
			switch (cu) {
			case 1:
				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(b)座標値の単位：mm");
				}
				coordRatio = 0.001;
				Geom2d.setMapTolerance(0.001, 0.001);
				break;
			case 10:
				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(b)座標値の単位：cm");
				}
				coordRatio = 0.01;
				// JSP・SIMA-DMもしくは拡張DMなら最低０．００１メートルの認識
				if (isJspSimaDm || isExtendDm) {
					Geom2d.setMapTolerance(0.01, 0.001);
				} else {
					Geom2d.setMapTolerance(0.01, 0.01);
				}
				break;
			case 999:
				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(b)座標値の単位：m");
				}
				coordRatio = 1.0;
				// JSP・SIMA-DMもしくは拡張DMなら最低０．００１メートルの認識
				if (isJspSimaDm || isExtendDm) {
					Geom2d.setMapTolerance(1.0, 0.001);
				} else {
					Geom2d.setMapTolerance(1.0, 1.0);
				}
				break;
			default:
				reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の「座標値の単位」が不明です[" + Util.substring(line, 44, 47) + "]");
				coordRatio = 1.0;
				break;
			}

			// XY and Z ratios can differ: for isJspSimaDm, heights are always scaled by 0.001
			// whatever the XY unit is.
			currentDmData.setCoordRatioXY(coordRatio);
			if (isJspSimaDm) {
				currentDmData.setCoordRatioZ(0.001);
			} else {
				currentDmData.setCoordRatioZ(coordRatio);
			}

			if (dmVersionNumber == 2 && isInputLog) {
				reportable.report(Reportable.REPORT, currentLineNumber + "(b)レコード数反復回数：" + loopCount);
			}

			// For isJspSimaDm the sheet records end at (b), so the next record is returned as it
			// is. Other formats go on to (c) and then the (d)(e)(f) groups.
			if (isJspSimaDm) {
				// (b)の次を読み込む場合
				return readOneLine(bin);
			} else {
				byte[] byte84 = null;
				// (c)を読み込む
				work0 = readOneLine(bin);
				if (null == work0) {
					reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードの途中で切れています");
					return null;
				}
				line = byte2String(work0);
				currentDmData.addSheetRecord(work0, false);
				// These three log lines draw the eight neighbouring sheet numbers as a 3 by 3 grid
				// around this sheet's own number, taking 8-byte slots from record (c).
				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(c)隣接図郭識別番号");
					reportable.report(Reportable.REPORT, " [" + byte2String(work0, 0, 8) + "] ["
						+ byte2String(work0, 8, 8) + "] [" + byte2String(work0, 16, 8) + "]");
					reportable.report(Reportable.REPORT, " [" + byte2String(work0, 56, 8) + "]  " + zuHao + "  ["
						+ byte2String(work0, 24, 8) + "]");
					reportable.report(Reportable.REPORT, " [" + byte2String(work0, 48, 8) + "] ["
						+ byte2String(work0, 40, 8) + "] " + "[" + byte2String(work0, 32, 8) + "]");
				}
				// (d)(e)(f)を修正回数+1組読み込む
				for (int i = 0; i <= cc; i++) {
					// i == cc marks the last group, and only its (e) fractions move the frame.
					// With cc = 2, groups 0, 1 and 2 are read, and only group 2 changes
					// rect2dMapArea.
					work0 = readOneLine(bin);

					if (null == work0) {
						reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードの途中で切れています");
						// 読み取り中止
						return null;
					}

					// Ｈから始まったら抜ける
					if (work0[0] == 'H' && work0[1] == ' ') {
						// Fewer than cc + 1 groups is tolerated: a group header ends the loop
						// early and is returned for readDmFile1 to process. reportModifyCount
						// warns about the mismatch later.
						return work0;
					}

					boolean read = readSheetRecordSub(work0, bin, cu,
						(i == cc), currentDmData, reportable, isInputLog, verbose,
						parentFrame);
					if (!read) {
						return null;
					}
				}

				// readSheetRecordWorld may already have read the record after its (e) and left a
				// group header in byte84Group. That record must be used before reading on, or it
				// would be skipped.
				if (byte84Group != null) {
					byte84 = byte84Group;
					byte84Group = null;
				} else {
					byte84 = readOneLine(bin);
				}

				byte84Group = null;
				// まだ世界測地系変換した情報を読んでいないなら、ここで判定する
				if (!isReadJapanToWorld && readSheetRecordWorld(bin, byte84, currentDmData,
					reportable, isInputLog, parentFrame)) {
					// The world-conversion group is accepted at most once. After it is accepted,
					// the next record comes from byte84Group if one was left there, and is
					// otherwise read fresh.
					isReadJapanToWorld = true;
					if (byte84Group != null) {
						byte84 = byte84Group;
						byte84Group = null;
						return byte84;
					} else {
						byte84 = readOneLine(bin);
					}
				}
				return byte84;
			}

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードのリードで何らかの問題が発生しました");
			return null;
		}
	}

	/**
	 * 図郭レコード(副) (d)(e)(f)
	 */
	private boolean readSheetRecordSub(byte[] work0, BufferedInputStream bin, int cu, boolean lastItem, DMData currentDmData, Reportable reportable, boolean isInputLog, boolean verbose, Component parentFrame) throws DMFormatException {
		try {
			if (null == work0) {
				reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードの途中で切れています");
				return false;
			}

			String line = byte2String(work0);
			// Cleared here so that a non-null byte84Group after this call can only come from the
			// readSheetRecordWorld call below.
			byte84Group = null;
			// まだ世界測地系変換した情報を読んでいないなら、ここで判定する
			if (!isReadJapanToWorld && readSheetRecordWorld(bin, work0, currentDmData,
				reportable, isInputLog, parentFrame)) {
				// When the record passes as the world-conversion (d), readSheetRecordWorld has
				// already read its (e) and one more record. The group is then complete, and the
				// ordinary (d) parsing is skipped.
				isReadJapanToWorld = true;
				return true;
			}

			if (isInputLog) {
				reportable.report(Reportable.REPORT, SEPARATOR_RECORD_DEF);
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)作成年月:'" + byte2String(work0, 0, 2) + "年" + byte2String(work0, 2, 2) + "月");
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)現地調査年月:'" + byte2String(work0, 4, 2) + "年" + byte2String(work0, 6, 2) + "月");
			}

			// 図郭レコード(d)の「作成年月」のチェック
			if (null != reportable) {
				checkYearMonth(line, 0, currentLineNumber + "行の図郭レコード(d)の「作成年月」", reportable);
				checkYearMonth(line, 4, currentLineNumber + "行の図郭レコード(d)の「現地調査年月」", reportable);
			}

			// 撮影コース数
			int itemCount = getIntValueFrom1(work0, 9, 1);
			// レコード数
			int recordCount = getIntValueFrom1(work0, 10, 1);
			// itemCount and recordCount above are single digits at bytes 8 and 9, so a group has
			// at most nine (f) records. Byte 70 is the geodetic result code, labelled here only
			// for the log.
			String tesutCode = "";
			switch (work0[70]) {
			case '0':
				tesutCode = "(日本測地系で作成)";
				break;
			case '1':
				tesutCode = "(世界測地系で作成)";
				break;
			case '2':
				tesutCode = "(日本測地系から世界測地系へ変換)";
				break;
			case '3':
				tesutCode = "(世界測地系から地殻変動パラメータによる補正)";
				break;
			default:
				break;
			}
			if (isInputLog) {
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)撮影コース数:" + itemCount);
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)レコード数:" + recordCount);
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)入力機器名:" + byte2FullString(work0, 10, 30));

				reportable.report(Reportable.REPORT, currentLineNumber + "(d)公共測量承認番号:" + byte2FullString(work0, 40, 30));
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)測地成果識別コード:" + byte2String(work0, 70, 1) + tesutCode);
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)図郭識別コード:" + byte2String(work0, 71, 1));
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)変換手法識別コード:" + byte2String(work0, 72, 1));
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)DM補正ソフトウェアによる補正回数:" + byte2String(work0, 73, 1));
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)1度目に使用したパラメータの変動理由コード:" + byte2String(work0, 74, 2));
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)2度目に使用したパラメータの変動理由コード:" + byte2String(work0, 76, 2));
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)3度目に使用したパラメータの変動理由コード:" + byte2String(work0, 78, 2));
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)4度目に使用したパラメータの変動理由コード:" + byte2String(work0, 80, 2));
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)5度目に使用したパラメータの変動理由コード:" + byte2String(work0, 82, 2));
			}

			// The (d) record is stored after the checks. Sheet records are subtracted from
			// currentLineNumber in checkResult.
			currentDmData.addSheetRecord(work0, false);

			// (e)を読み込む
			byte[] work1 = readOneLine(bin);
			if (null == work1) {
				reportable.report(
					Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードの途中で切れています");
				return false;
			}

			line = byte2String(work1);
			currentDmData.addSheetRecord(work1, false);
			if (isInputLog) {
				reportable.report(Reportable.REPORT, currentLineNumber + "(e)作業機関名:" + byte2FullString(work1, 0, 40));
			}

			// 最後の組の図郭座標の端数で図郭範囲を更新
			if (lastItem) {
				// Only the last group's (e) adjusts the frame. Eight 4-digit fraction fields start
				// at column 41 and use the unit of record (b); they are turned into metres below,
				// so with cu 10 a field of 25 becomes 0.25 m.
				double lowLeftX = getIntValueFrom1(work1, 41, 4);
				double lowLeftY = getIntValueFrom1(work1, 45, 4);
				double upRightX = getIntValueFrom1(work1, 49, 4);
				double upRightY = getIntValueFrom1(work1, 53, 4);
				double upLeftX = getIntValueFrom1(work1, 57, 4);
				double upLeftY = getIntValueFrom1(work1, 61, 4);
				double lowRightX = getIntValueFrom1(work1, 65, 4);
				double lowRightY = getIntValueFrom1(work1, 69, 4);
				if (cu == 1) {
					// mm
					lowLeftX = lowLeftX / 1000;
					lowLeftY = lowLeftY / 1000;
					upRightX = upRightX / 1000;
					upRightY = upRightY / 1000;
					upLeftX = upLeftX / 1000;
					upLeftY = upLeftY / 1000;
					lowRightX = lowRightX / 1000;
					lowRightY = lowRightY / 1000;

				} else if (cu == 10) {
					// cm
					lowLeftX = lowLeftX / 100;
					lowLeftY = lowLeftY / 100;
					upRightX = upRightX / 100;
					upRightY = upRightY / 100;
					upLeftX = upLeftX / 100;
					upLeftY = upLeftY / 100;
					lowRightX = lowRightX / 100;
					lowRightY = lowRightY / 100;

				} else if (cu != 999) {
					ErrorLog.println("DMReader::readSheetRecordSub coordUnit=" + cu);
				}

				// 図郭矩形のxとyは数学の座標系
				rect2dMapArea.minX = rect2dSheetB.minX + lowLeftY;
				rect2dMapArea.minY = rect2dSheetB.minY + lowLeftX;
				rect2dMapArea.maxX = rect2dSheetB.maxX + upRightY;
				rect2dMapArea.maxY = rect2dSheetB.maxY + upRightX;
				currentDmData.setSheetRect(rect2dMapArea);

				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)図郭座標の端数(左下)：X=" + lowLeftX + "m Y=" + lowLeftY + "m");
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)図郭座標の端数(右上)：X=" + upRightX + "m Y=" + upRightY + "m");
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)図郭座標の端数(左上)：X=" + upLeftX + "m Y=" + upLeftY + "m");
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)図郭座標の端数(右下)：X=" + lowRightX + "m Y=" + lowRightY + "m");
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)左下図郭座標(端数を含む)：X=" + rect2dMapArea.minY + "m Y=" + rect2dMapArea.minX + "m");
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)右上図郭座標(端数を含む)：X=" + rect2dMapArea.maxY + "m Y=" + rect2dMapArea.maxX + "m");

					if (rect2dMapArea.maxY - rect2dMapArea.minY > 0) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(e)図郭の幅と高さ(端数を含む)：南北=" + Fmt.fmt(rect2dMapArea.maxY - rect2dMapArea.minY, 3) + "m");
					} else {
						reportable.report(Reportable.WARNING, currentLineNumber + "(e)図郭の幅と高さ(端数を含む)：南北=" + Fmt.fmt(rect2dMapArea.maxY - rect2dMapArea.minY, 3) + "m");
					}
					if (rect2dMapArea.maxX - rect2dMapArea.minX > 0) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(e)図郭の幅と高さ(端数を含む)：東西=" + Fmt.fmt(rect2dMapArea.maxX - rect2dMapArea.minX, 3) + "m");
					} else {
						reportable.report(Reportable.WARNING, currentLineNumber + "(e)図郭の幅と高さ(端数を含む)：東西=" + Fmt.fmt(rect2dMapArea.maxX - rect2dMapArea.minX, 3) + "m");
					}
				}
			}

			// (f)を読み込む
			int count = 0;
			// Each (f) record holds up to three photo courses of 22 characters: number 4,
			// year-month 4, scale 5, sheet count 1, start 4 and end 4. count runs across records
			// and stops at itemCount, so 5 courses put three in record 0 and two in record 1.
			for (int i = 0; i < recordCount; i++) {
				work1 = readOneLine(bin);
				if (null == work1) {
					reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードの途中で切れています");
					return false;
				}

				line = byte2String(work1);

				currentDmData.addSheetRecord(work1, false);
				// 一件の(f)に3つの撮影コース情報が入っている
				int stringValueStart = 0;
				for (int j = 0; j < 3; j++) {
					if (isInputLog) {
						StringBuffer sb = new StringBuffer(22);
						sb.append(" コース番号[" + byte2String(work1, stringValueStart, 4) + "]");
						stringValueStart += 4;

						sb.append(" 年月[" + byte2String(work1, stringValueStart, 4) + "]");
						stringValueStart += 4;

						String s = byte2String(work1, stringValueStart, 5);
						sb.append(" 縮尺[" + byte2String(work1, stringValueStart, 5) + "]");
						stringValueStart += 5;

						sb.append(" 枚数[" + byte2String(work1, stringValueStart, 1) + "]");
						stringValueStart += 1;

						String start = byte2String(work1, stringValueStart, 4);
						sb.append(" 始点[" + byte2String(work1, stringValueStart, 4) + "]");
						stringValueStart += 4;

						String end = byte2String(work1, stringValueStart, 4);
						sb.append(" 終点[" + byte2String(work1, stringValueStart, 4) + "]");
						stringValueStart += 4;

						reportable.report(Reportable.REPORT, currentLineNumber + "(f)" + sb.toString());

						// These warnings check layout: the scale must be right-aligned, and the
						// start and end numbers must be padded with spaces, not leading zeros.
						if (!Character.isDigit(s.charAt(s.length() - 1))) {
							reportable.report(
								Reportable.WARNING,
								" 縮尺=[" + s + "]の最後の文字が数字ではありません(右詰めになっていません)");
						}
						if (start.charAt(0) == '0') {
							reportable.report(Reportable.WARNING, " 始点=[" + start
								+ "]の最初の文字が「0」です(空白ではありません)");
						}
						if (end.charAt(0) == '0') {
							reportable.report(Reportable.WARNING, " 終点=[" + end
								+ "]の最初の文字が「0」です(空白ではありません)");
						}
					}

					count++;
					if (count >= itemCount) {
						break;
					}
				}

				// The second argument is the number of courses from the one numbered i*3+1 onward;
				// checkPhotoCourse0 acts only when that number is 1, 2 or 3.
				checkPhotoCourse0(i * 3 + 1, itemCount - i * 3, line,
					currentLineNumber, reportable, verbose);
			}
			return true;
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードのリードで何らかの問題が発生しました");
			return false;
		}
	}

	/**
	 * 世界測地系変換についての図郭レコードを読み込む
	 *
	 * @return 世界測地系変換についての図郭レコードとして読んだら true
	 */
	private boolean readSheetRecordWorld(BufferedInputStream bin, byte[] work0,
		DMData currentDmData, Reportable reportable, boolean isInputLog,
		Component parentFrame) throws DMFormatException {
		String line;
		try {
			if (null == work0) {
				reportable.report(
					Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードの途中で切れています");
				return false;
			}

			// A record counts as the world-conversion (d) only if every test below passes. Byte 0
			// must be a digit or a space, and byte 8 must not be a digit. Byte 70 must be 0 to 3.
			// When byte 70 is 2, byte 71 must be 0 or 1 and byte 72 must be 0, 1, 2, 3 or 9. A
			// failure returns false before any further record is read, so the caller can parse the
			// same record as an ordinary (d).
			line = byte2String(work0);
			// 最初の文字は「数字か空白」
			switch (work0[0]) {
			case ' ':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				break;
			default:
				return false;
			}

			// Byte 8 holds the course-count digit of an ordinary (d) record, so a digit there
			// rejects the record.
			switch (work0[8]) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				// 9バイト目が数字なら世界測地系変換についての図郭レコードではない
				return false;
			default:
				break;
			}

			// 測地成果識別コード
			boolean japan2world = false;
			switch (work0[70]) {
			case '0':
			case '1':
			case '3':
				break;
			case '2':
				japan2world = true;
				break;
			default:
				return false;
			}

			// 図郭識別コードと変換手法識別コード
			if (japan2world) {
				switch (work0[71]) {
				case '0':
				case '1':
					switch (work0[72]) {
					case '0':
					case '1':
					case '2':
					case '3':
					case '9':
						break;
					default:
						return false;
					}
					break;
				default:
					return false;
				}
			}

			if (isInputLog) {
				reportable.report(Reportable.REPORT, SEPARATOR_RECORD_DEF);

				reportable.report(Reportable.REPORT, currentLineNumber + "(d)作成年月=「" + byte2String(work0, 1, 4) + "」　" + byte2String(work0, 0, 2) + "年" + byte2String(work0, 2, 2) + "月");
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)撮影コース数=「" + byte2String(work0, 8, 1) + "」");
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)レコード数=「" + byte2String(work0, 9, 1) + "」");
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)入力機関名=「" + byte2FullString(work0, 10, 30) + "」");
				reportable.report(Reportable.REPORT, currentLineNumber + "(d)公共測量承認番号=「" + byte2FullString(work0, 40, 30) + "」");
			}

			if (null != reportable) {
				checkYearMonth(line, 0, currentLineNumber + "行の図郭レコード(d)の「作成年月」", reportable);
				checkYearMonth(line, 4, currentLineNumber + "行の図郭レコード(d)の「現地調査年月」", reportable);
			}

			// 第７１バイトの判定
			switch (work0[70]) {
			case '0':
				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(d)測地成果識別コード:0(日本測地系で作成)");
				}
				break;
			case '1':
				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(d)測地成果識別コード:1(世界測地系で作成)");
				}
				break;
			case '2':
				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(d)測地成果識別コード:2(日本測地系から世界測地系は変換)");
				}
				japan2world = true;
				break;
			case '3':
				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(d)測地成果識別コード:3(世界測地系から地殻変動パラメータによる補正)");
				}
				break;
			default:
				return false;
			}

			if (japan2world) {
				// 第７２バイトの判定
				switch (work0[71]) {
				case '0':
					if (isInputLog) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(d)図郭識別コード:0(それ以外)");
					}
					break;
				case '1':
					if (isInputLog) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(d)図郭識別コード:1(図郭が切り直された場合)");
					}
					break;
				default:
					return false;
				}

				// 第７３バイトの判定
				switch (work0[72]) {
				case '0':
					if (isInputLog) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(d)変換手法識別コード:0(それ以外)");
					}
					break;
				case '1':
					if (isInputLog) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(d)変換手法識別コード:1(図郭代表点を座標変換)");
					}
					break;
				case '2':
					if (isInputLog) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(d)変換手法識別コード:2(図郭四隅を座標変換)");
					}
					break;
				case '3':
					if (isInputLog) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(d)変換手法識別コード:3(全座標データを座標変換)");
					}
					break;
				case '9':
					if (isInputLog) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(d)変換手法識別コード:9(上記以外の座標変換)");
					}
					break;
				default:
					return false;
				}
			}

			// The record is stored only after every test has passed, so a rejected record is never
			// stored here and again by the caller.
			currentDmData.addSheetRecord(work0, false);

			// (e)を読み込む
			byte[] work1 = readOneLine(bin);
			if (null == work1) {
				reportable.report(
					Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードの途中で切れています");
				return false;
			}

			line = byte2String(work1);

			if (isInputLog) {
				reportable.report(
					Reportable.REPORT, currentLineNumber + "(e)作業機関名:" + byte2FullString(work1, 0, 40));
			}

			// 日本測地系から世界測地系へ変換した場合の図郭範囲
			if (japan2world) {
				// Four 4-digit fractions from column 41 shift the frame. Their unit follows the
				// map level, not the (b) unit code: level 2500 and above means centimetres, and
				// lower levels mean millimetres. At level 500, a field of 125 adds 0.125 m, and
				// the first field of each pair again goes to y.
				double lowLeftX = getIntValueFrom1(work1, 41, 4);
				double lowLeftY = getIntValueFrom1(work1, 45, 4);
				double upRightX = getIntValueFrom1(work1, 49, 4);
				double upRightY = getIntValueFrom1(work1, 53, 4);
				double minXFraction;
				double minYFraction;
				double maxXFraction;
				double maxYFraction;
				if (mapLevel >= 2500) {
					// cm
					minXFraction = lowLeftY / 100.0;
					minYFraction = lowLeftX / 100.0;
					maxXFraction = upRightY / 100.0;
					maxYFraction = upRightX / 100.0;
				} else {
					// mm
					minXFraction = lowLeftY / 1000.0;
					minYFraction = lowLeftX / 1000.0;
					maxXFraction = upRightY / 1000.0;
					maxYFraction = upRightX / 1000.0;
				}

				rect2dMapArea.minX = rect2dSheetB.minX + minXFraction;
				rect2dMapArea.minY = rect2dSheetB.minY + minYFraction;
				rect2dMapArea.maxX = rect2dSheetB.maxX + maxXFraction;
				rect2dMapArea.maxY = rect2dSheetB.maxY + maxYFraction;
				currentDmData.setSheetRect(rect2dMapArea);

				if (isInputLog) {
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)世界測地系変換の端数(左下)：X=" + minYFraction + "m Y=" + minXFraction + "m");
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)世界測地系変換の端数(右上)：X=" + maxYFraction + "m Y=" + maxXFraction + "m");
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)左下図郭座標(端数を含む)：X=" + rect2dMapArea.minY + "m Y=" + rect2dMapArea.minX + "m");
					reportable.report(Reportable.REPORT, currentLineNumber + "(e)右上図郭座標(端数を含む)：X=" + rect2dMapArea.maxY + "m Y=" + rect2dMapArea.maxX + "m");

					if (rect2dMapArea.maxY - rect2dMapArea.minY > 0) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(e)図郭の幅と高さ(端数を含む)：南北=" + Fmt.fmt(rect2dMapArea.maxY - rect2dMapArea.minY, 3) + "m");
					} else {
						reportable.report(Reportable.WARNING, currentLineNumber + "(e)図郭の幅と高さ(端数を含む)：南北=" + Fmt.fmt(rect2dMapArea.maxY - rect2dMapArea.minY, 3) + "m");
					}
					if (rect2dMapArea.maxX - rect2dMapArea.minX > 0) {
						reportable.report(Reportable.REPORT, currentLineNumber + "(e)図郭の幅と高さ(端数を含む)：東西=" + Fmt.fmt(rect2dMapArea.maxX - rect2dMapArea.minX, 3) + "m");
					} else {
						reportable.report(Reportable.WARNING, currentLineNumber + "(e)図郭の幅と高さ(端数を含む)：東西=" + Fmt.fmt(rect2dMapArea.maxX - rect2dMapArea.minX, 3) + "m");
					}
				}
			}

			currentDmData.addSheetRecord(work1, false);
			// 次のレコードを読んで判断する
			byte[] work2 = readOneLine(bin);
			// One record past (e) is always consumed. A group header is left in byte84Group for
			// readSheetRecordMain to return; any other record is stored as an extra sheet record
			// with the second flag set to true.
			String text2 = byte2String(work2);
			if (text2.length() > 2 && text2.charAt(0) == 'H' && text2.charAt(1) == ' ') {
				// グループヘッダレコードを読んでしまったので保持しておく
				byte84Group = work2;
				return true;
			}
			currentDmData.addSheetRecord(work2, true);
			return true;
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の図郭レコードのリードで何らかの問題が発生しました");
			return false;
		}
	}

	/**
	 * グループヘッダレコード
	 *
	 * @param line データ文字列
	 */
	private DMGroup readGroupHeaderRecord(String line, DMData currentDmData, DMGroup[] groupArray, Reportable reportable, boolean isInputLog) {
		if (line.charAt(0) == 'H' && line.charAt(1) == ' ') {
			// The class code is columns 3-6 and the layer level is columns 17-18.
			int classCode = getIntValueFrom1(line, 3, 4);
			// 階層レベル
			int layerLevelInt = getIntValueFrom1(line, 17, 2);
			int layerIndex = layerLevelInt - 1;
			DMGroup group = new DMGroup(line, classCode, currentDmData);

			// Level 1 starts a new top-level group. A deeper level is attached to the group last
			// seen one level up, which is groupArray[0] for level 2; if there is none, the problem
			// is logged and the group becomes top-level. Level 0 or below is reported and also
			// becomes top-level.
			if (layerLevelInt == 1) {
				currentDmData.addGroup1(group);
				groupArray[layerIndex] = group;
			} else if (layerLevelInt > 1) {

				if (null != groupArray[layerIndex - 1]) {
					groupArray[layerIndex - 1].addGroup2(group);
				} else {
					ErrorLog.println("DMReader::readGroupHeaderRecord no parent");
					currentDmData.addGroup1(group);
				}
				groupArray[layerIndex] = group;
			} else {
				Chk.wrt("DMReader::readGroupHeaderRecord layerLevel=" + layerLevelInt);
				if (null != reportable) {
					reportable.report(Reportable.ATTENTION, currentDmData.getFullName() + " グループヘッダレコードの階層レベルの値 = " + layerLevelInt);
				}
				currentDmData.addGroup1(group);
			}

			// The year-month fields start at 0-based offsets 69, and for extended DM also at 73
			// and 77.
			if (null != reportable) {
				checkYearMonth(line, 69, currentLineNumber + "行のグループヘッダレコードの「取得年月」", reportable);
				if (isExtendDm) {
					checkYearMonth(line, 73, currentLineNumber
						+ "行のグループヘッダレコードの「更新の取得年月」", reportable);
					checkYearMonth(line, 77, currentLineNumber + "行のグループヘッダレコードの「消去年月」",
						reportable);
				}
			}
			return group;
		}
		// A record that does not start with 'H ' yields null.
		ErrorLog.println("DMReader::readGroupHeaderRecord not group");
		return null;
	}

	/**
	 * 要素レコード
	 *
	 * @param work 最初のレコード
	 * @return 最後に読んだレコード
	 */
	private byte [] readElementRecord(BufferedInputStream bin, byte[] work, DMGroup group, DMData currentDmData, boolean isRealScale, ArrayList[][] pointSymbols, boolean[] selectedClassCodes, Reportable reportable, boolean isInputLog, Component parentFrame) throws DMFormatException {
		String layerLevelFirst = null;
		int elementCount = 0;
		String layerLevelCurrent = null;
		try {
			// Consumes a run of consecutive E records that share the layer level in bytes 16-17 of
			// the first one. A change of level ends the run and returns that record unprocessed,
			// so the caller can switch groups. Otherwise the method returns the first non-E
			// record, or null at end of file or after a failed element.
			while (work[0] == 'E') {
				if (layerLevelFirst == null) {
					layerLevelFirst = new String(work, 16, 2);
				} else {
					layerLevelCurrent = new String(work, 16, 2);
					if (layerLevelCurrent.compareTo(layerLevelFirst) != 0) {
						Chk.wrt("DMReader::readElementRecord layerLevelFirst = ["
							+ layerLevelFirst + "] layerLevelCurrent = ["
							+ layerLevelCurrent + "] count = " + elementCount);
						return work;
					}
				}

				// Representative-point statistics, and for old DM attribute statistics, are
				// gathered for every E record before dispatch, whatever its type.
				checkTypicalPoint(work);
				if (!isExtendDm) {
					checkAttributeValue(work);
				}

				boolean read = true;
				switch (work[1]) {
				case 49: // '1'
				case 50: // '2'
					read = readPolyline(bin, byte2String(work), group, currentDmData,
						selectedClassCodes, reportable, isInputLog, parentFrame);
					break;
				case 51: // '3'
				case 52: // '4'
					read = readArc(bin, byte2String(work), group, currentDmData,
						selectedClassCodes, reportable, isInputLog, parentFrame);
					break;
				case 53: //'5'
				case 54: //'6'
				case 55: //'7'
				case 56: //'8'
					read = readPoint(bin, byte2String(work), group, currentDmData,
						isRealScale, pointSymbols, selectedClassCodes, reportable,
						isInputLog, parentFrame);
					break;
				// An unknown element type is logged and passed over; read stays true, so reading
				// goes on with the next record.
				default:
					ErrorLog.println("DMReader::readElementRecord unknown [" + work[1] + "]");
					break;
				}
				if (!read) {
					reportable.report(
						Reportable.WARNING, "ファイル" + dmFullName
							+ "の要素レコードのリードで何らかの問題が発生しました");
					return null;
				}
				elementCount++;
				work = readOneLine(bin);
				if (null == work) {
					return null;
				}
			}
			return work;
		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の要素レコードのリードで何らかの問題が発生しました");
			return null;
		}
	}

	/**
	 * 要素レコード 面(E1)、線(E2)
	 */
	private boolean readPolyline(BufferedInputStream bin, String line, DMGroup group, DMData currentDmData, boolean[] selectedClassCodes, Reportable reportable, boolean isInputLog, Component parentFrame) throws DMFormatException {
		if (line.charAt(0) != 'E') {
			Chk.wrt("DMReader::readPolyline not E");
			return false;
		}
		// Header line number, taken before any coordinate record is read, for warnings from the
		// data-count parser.
		int startWorkLine = currentLineNumber;
		boolean isPolygon = false;
		if (line.charAt(1) == '1') {
			isPolygon = true;
		} else if (line.charAt(1) != '2') {
			Chk.wrt("DMReader::readPolyline not E1 nor E2");
			return false;
		}
		// 分類コード
		int classCode = getIntValueFrom1(line, 3, 4);
		// 図形区分
		int figureCode = getIntValueFrom1(line, 19, 2);
		// An out-of-range figure code only produces a warning; the element is still read.
		if (figureCode < 0 || 99 < figureCode) {
			if (isInputLog && null != reportable) {
				reportable.report(Reportable.WARNING, currentDmData.getFileName() + " 図形区分の値が「" + figureCode + "」で0から99の範囲外です");
			}
		}
		// 実データ区分
		int dataKind = getIntValueFrom1(line, 21, 1);
		// 高さがあるか
		boolean is3D = dataKind == 3 || dataKind == 6;

		int cascadeCode = getIntValueFrom1(line, 25, 2);
		if (cascadeCode != 0) {
			Chk.wrt("DMReader::readPolyline shift=" + cascadeCode);
		}

		// データ数
		int dataCount = getIntValueFrom1_28_4(line, 28, 4, startWorkLine, reportable);
		// dataCount comes from columns 28-31 through the tolerant parser, and a negative count
		// drops this element as failed. recordCount, columns 32-35, is the number of coordinate
		// records that follow.
		if (dataCount < 0) {
			Chk.wrt("DMReader::readPolyline dataCount=" + dataCount);
			return false;
		}
		// レコード数
		int recordCount = getIntValueFrom1(line, 32, 4);
		switch (dataKind) {
		case 2:
		case 3:
		case 6:
			break;
		default:
			Chk.wrt("DMReader::readPolyline realDataKind=" + dataKind);
			break;
		}
		// 高さ
		double zload = -999;
		// The header height at columns 50-56 is used only for 2D data kinds. Seven blanks mean no
		// height (-999); otherwise the value becomes one z for every point. Extended DM divides by
		// 1000 for any class code, so '  12500' gives 12.5. Old DM uses the height only for 71xx
		// codes, dividing by 1000 for isJspSimaDm and scaling by coordRatio otherwise.
		if (isExtendDm) {
			if (dataKind != 3 && dataKind != 6) {
				if (line.charAt(55) == ' ' && line.charAt(54) == ' '
					&& line.charAt(53) == ' ' && line.charAt(52) == ' '
					&& line.charAt(51) == ' ' && line.charAt(50) == ' '
					&& line.charAt(49) == ' ') {
					zload = -999;
					is3D = false;
				} else {
					zload = getDoubleValueFrom1(line, 50, 7) / 1000.0;
					is3D = true;
				}
			}
		} else if (line.charAt(2) == '7' && line.charAt(3) == '1') {
			if (dataKind != 3 && dataKind != 6) {
				if (line.charAt(55) == ' ' && line.charAt(54) == ' '
					&& line.charAt(53) == ' ' && line.charAt(52) == ' '
					&& line.charAt(51) == ' ' && line.charAt(50) == ' '
					&& line.charAt(49) == ' ') {
					zload = -999;
					is3D = false;
				} else {
					double value = getDoubleValueFrom1(line, 50, 7);
					if (isJspSimaDm) {
						zload = value / 1000.0;
					} else {
						zload = value * coordRatio;
					}
					is3D = true;
				}
			}
			// A 71xx record of data kind 2 in old DM shows that contours use 2D coordinate
			// records, which checkResult then reports.
			if (dataKind == 2) {
				contourIs3DRecord = false;
			}
		}

		// For extended polygons, the two 7-character fields at characters 35-48 are expected to be
		// six blanks followed by 0; other values are only logged.
		if (isExtendDm && isPolygon) {
			String commonPointId1 = line.substring(35, 42);
			if (commonPointId1.charAt(0) != ' ' || commonPointId1.charAt(1) != ' '
					|| commonPointId1.charAt(2) != ' ' || commonPointId1.charAt(3) != ' '
					|| commonPointId1.charAt(4) != ' ' || commonPointId1.charAt(5) != ' '
					|| commonPointId1.charAt(6) != '0') {
				Chk.wrt("DMReader::readPolyline extend DM E1 Y=[" + commonPointId1 + "]");
			}
			String commonPointId2 = line.substring(42, 49);
			if (commonPointId2.charAt(0) != ' ' || commonPointId2.charAt(1) != ' '
					|| commonPointId2.charAt(2) != ' ' || commonPointId2.charAt(3) != ' '
					|| commonPointId2.charAt(4) != ' ' || commonPointId2.charAt(5) != ' '
					|| commonPointId2.charAt(6) != '0') {
				Chk.wrt("DMReader::readPolyline extend DM E1 Y=[" + commonPointId2 + "]");
			}
		}

		// The arrays are sized by dataCount, and any entry the records do not fill keeps the value
		// 0.
		double []xArray = new double[dataCount];
		double []yArray = new double[dataCount];
		double []zArray = new double[dataCount];
		try {
			int count = 0;
			for (int i1 = 0; i1 < recordCount; i1++) {
				byte[] coordWork = readOneLine(bin);
				if (null == coordWork) {
					Chk.wrt("DMReader::readPolyline coord record not found");
					return false;
				}
				String coordLine = byte2String(coordWork);
				int column = 0;
				// Each coordinate record has 12 seven-character fields. A 2D point uses two (y
				// then x) and a 3D point uses three, so a record holds 6 or 4 points: 10 2D points
				// need 2 records and 10 3D points need 3. Values are offsets from the frame's
				// lower-left corner, so a y of 12345 with coordRatio 0.01 and minY 1000 gives
				// 1123.45.
				for (; column < 12 && count < dataCount; count++) {
					yArray[count] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio + rect2dMapArea.minY;
					column++;
					xArray[count] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio + rect2dMapArea.minX;
					column++;
					if (dataKind != 3 && dataKind != 6) {
						zArray[count] = zload;
					} else {
						// Per-point heights from 3D records are scaled by coordRatio alone,
						// without the /1000 applied to header heights.
						zArray[count] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio;
						column++;
					}
				}
			}
		} catch (IOException e) {
			Chk.wrt("DMReader::readPolyline read error " + e);
			return false;
		}
		int last = dataCount - 1;
		// An open polygon is only logged; the element is still built.
		if (isPolygon && dataCount > 0) {
			if (!Geom2d.isSame(xArray[0], yArray[0], xArray[last], yArray[last])) {
				Chk.wrt("DMReader::readPolyline polygon not closed");
			}
		}

		// Counts go up even when the class code is filtered out, so checkResult compares the
		// file's full element count.
		vertexCount += dataCount;
		DMPolyline poly = new DMPolyline(line, classCode, dataCount, xArray, yArray, zArray, is3D, currentDmData);

		// Elements are added to the group only when their class code is selected; a null selection
		// array selects every code.
		if (isSelectedClassCode(selectedClassCodes, classCode)) {
			group.addElementAtOpen(poly, reportable);
		}

		if (isPolygon) {
			if (is3D)
				polygon3DCount++;
			else
				polygon2DCount++;
		} else {
			if (is3D)
				polyline3DCount++;
			else
				polyline2DCount++;
		}

		// 計曲線・主曲線の標高値が小数点以下を含んでいるもの
		if (DMInfo.isCalcContour(classCode)) {
			// A contour class whose first z has a fraction, such as 12.5, is counted, while 12.0
			// is not. Only the first vertex is tested.
			if (dataCount > 0 && zArray[0] - (int) zArray[0] != 0) {
				fractionCount++;
			}
		}
		return true;
	}

	/**
	 * 要素レコード 点(E5)、方向(E6)、注記(E7)、属性(E8)
	 */
	private boolean readPoint(BufferedInputStream bin, String line, DMGroup group, DMData currentDmData, boolean isRealScale, ArrayList[][] pointSymbols,
		boolean[] selectedClassCodes, Reportable reportable, boolean isInputLog, Component parentFrame) throws DMFormatException {
		if (line.charAt(0) != 'E') {
			Chk.wrt("DMReader::readPoint not E");
			return false;
		}
		// 点なのか、方向か、注記か、属性か
		int recordType;
		if (line.charAt(1) == '5') {
			recordType = DMElem.RECORD_TYPE_POINT;
		} else if (line.charAt(1) == '6') {
			recordType = DMElem.RECORD_TYPE_DIRECTION;
		} else if (line.charAt(1) == '7') {
			recordType = DMElem.RECORD_TYPE_ANNOTATION;
		} else if (line.charAt(1) == '8') {
			recordType = DMElem.RECORD_TYPE_ATTRIBUTE;
		} else {
			Chk.wrt("DMReader::readPoint not E5 nor E6 E7 E8");
			return false;
		}
		// 分類コード
		int classCode = getIntValueFrom1(line, 3, 4);
		// 実データ区分
		int dataKind = getIntValueFrom1(line, 21, 1);
		// The 3D state starts from data kind 3 or 6 and may be changed below by the header height.
		boolean is3D = dataKind == 3 || dataKind == 6;

		// 図形区分 0~99
		int figureCode = getIntValueFrom1(line, 19, 2);
		if (figureCode < 0 || 99 < figureCode) {
			if (isInputLog && null != reportable) {
				reportable.report(Reportable.WARNING, currentDmData.getFileName() + " 図形区分の値が「" + figureCode + "」で0から99の範囲外です");
			}
		}

		// データ数
		int dataCount = getIntValueFrom1(line, 28, 4);
		// レコード数
		int recordCount = getIntValueFrom1(line, 32, 4);
		// Representative point: y at columns 36-42 and x at 43-49, scaled and offset like any
		// coordinate. An E5 without a coordinate record keeps this position.
		double y = getDoubleValueFrom1(line, 36, 7) * coordRatio + rect2dMapArea.minY;
		double x = getDoubleValueFrom1(line, 43, 7) * coordRatio + rect2dMapArea.minX;
		double z = -999;

		// In extended DM a blank height means 2D; otherwise the height is value / 1000 metres and
		// the element is 3D. Any annotation with a blank or nonzero height clears annotationZero.
		if (isExtendDm) {
			if (line.charAt(55) == ' ' && line.charAt(54) == ' '
				&& line.charAt(53) == ' ' && line.charAt(52) == ' '
				&& line.charAt(51) == ' ' && line.charAt(50) == ' '
				&& line.charAt(49) == ' ') {
				z = -999;
				is3D = false;
				if (recordType == DMElem.RECORD_TYPE_ANNOTATION) {
					annotationZero = false;
				}
			} else {
				z = getDoubleValueFrom1(line, 50, 7) / 1000.0;
				is3D = true;
				if (recordType == DMElem.RECORD_TYPE_ANNOTATION && z != 0) {
					annotationZero = false;
				}
			}
		} else {
			switch (dataKind) {
			// For old-DM kinds 0-3 and 6, a nonzero height, or any height on a 73xx code, makes
			// the element 3D. That height is scaled by 1/1000 for isJspSimaDm, by coordRatio when
			// isRealScale, and by 1/100 otherwise. A zero height on other codes leaves the 3D
			// state as the data kind set it.
			case 0:
			case 1:
			case 2:
			case 3:
			case 6:
				// 高さ
				if (line.charAt(55) == ' ' && line.charAt(54) == ' '
					&& line.charAt(53) == ' ' && line.charAt(52) == ' '
					&& line.charAt(51) == ' ' && line.charAt(50) == ' '
					&& line.charAt(49) == ' ') {
					z = -999;
				} else {
					z = getDoubleValueFrom1(line, 50, 7);
					if (z != 0 || (line.charAt(2) == '7' && line.charAt(3) == '3')) {
						if (isJspSimaDm) {
							z = z / 1000.0;
						} else if (isRealScale) {
							z = z * coordRatio;
						} else {
							z = z / 100.0;
						}
						is3D = true;
					}
				}
				break;
			// Kinds 4 and 5 always take a height that is present, even zero, and mark the element
			// 3D. Unlike the branch above, they clear annotationZero for every record type.
			case 4:
			case 5:
				if (line.charAt(55) == ' ' && line.charAt(54) == ' '
					&& line.charAt(53) == ' ' && line.charAt(52) == ' '
					&& line.charAt(51) == ' ' && line.charAt(50) == ' '
					&& line.charAt(49) == ' ') {
					z = -999;
					is3D = false;
					annotationZero = false;
				} else {
					double value = getDoubleValueFrom1(line, 50, 7);
					if (value != 0) {
						annotationZero = false;
					}
					if (isJspSimaDm) {
						z = value / 1000.0;
					} else if (isRealScale) {
						z = value * coordRatio;
					} else {
						z = value / 100.0;
					}
					is3D = true;
				}
				break;
			default:
				ErrorLog.println("DMReader::readPoint not yet realDataKind = " + dataKind);
				break;
			}
		}

		// -999 is the no-height marker used throughout this reader.
		if (!is3D) {
			z = -999;
		}
		byte[] work1 = null;

		switch (recordType) {
		case DMElem.RECORD_TYPE_POINT:
			// An E5 reads a coordinate record only when recordCount is exactly 1. That record
			// replaces the representative point, and its third field gives z for kinds 3 and 6.
			if (dataCount > 1) {
				Chk.wrt("DMReader::readPoint E5 dataCount=" + dataCount);
			}

			// 座標レコードがある場合
			if (recordCount == 1) {
				try {
					work1 = readOneLine(bin);
					if (null == work1) {
						Chk.wrt("DMReader::readPoint E5 coord record not found");
						return false;
					}
					String coordLine = byte2String(work1);
					y = getDoubleValueFrom1(coordLine, 1, 7) * coordRatio + rect2dMapArea.minY;
					x = getDoubleValueFrom1(coordLine, 8, 7) * coordRatio + rect2dMapArea.minX;
					if (dataKind == 3 || dataKind == 6) {
						double value = getDoubleValueFrom1(coordLine, 15, 7);
						if (isJspSimaDm) {
							z = value / 1000.0;
						} else if (isRealScale) {
							z = value * coordRatio;
						} else {
							z = value / 100.0;
						}
					}
				} catch (IOException e) {
					ErrorLog.println("DMReader::readPoint E5 coord record read error");
					return false;
				}
				pointCoordRecordCount++;
			}
			break;
		// E7 and E8 always read their first data record here, before the element is built.
		case DMElem.RECORD_TYPE_ANNOTATION:
			try {
				work1 = readOneLine(bin);
			} catch (IOException e) {
				reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の" + currentLineNumber + "行の注記(E7)の注記レコードがリードできませんでした");
				ErrorLog.println("DMReader::readPoint E7 annotation read error");
				return false;
			}
			break;
		case DMElem.RECORD_TYPE_ATTRIBUTE:
			try {
				work1 = readOneLine(bin);
			} catch (IOException e) {
				reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の" + currentLineNumber + "行の属性(E8)の属性レコードがリードできませんでした");
				ErrorLog.println("DMReader::readPoint E8 attribute read error");
				return false;
			}
			break;
		default:
			break;
		}

		switch (recordType) {
		case DMElem.RECORD_TYPE_POINT: {
			Polyline2d[] symbol = DMInfo.getPointSymbol(classCode, figureCode, mapLevel, pointSymbols);
			DMPoint point = new DMPoint(line, classCode, x, y, z, is3D, symbol, currentDmData);
			if (isSelectedClassCode(selectedClassCodes, classCode)) {
				group.addElementAtOpen(point, reportable);
			}

			if (is3D) {
				point3DCount++;
			} else {
				point2DCount++;
			}
			return true;
		}

		case DMElem.RECORD_TYPE_DIRECTION: {
			// An E6 needs at least one record and one point. Coordinates use the same 12-field
			// layout as readPolyline, and 2D points take the header height when it is present.
			if (recordCount <= 0) {
				reportable.report(
					Reportable.WARNING, "ファイル" + dmFullName
						+ "の" + currentLineNumber + "行のE6(方向)のレコード数が０です");
				return false;
			}
			if (dataCount <= 0) {
				reportable.report(
					Reportable.WARNING, "ファイル" + dmFullName
						+ "の" + currentLineNumber + "行のE6(方向)のデータ数が０です");
				return false;
			}
			String[] lines = new String[recordCount];
			double []xArray = new double[dataCount];
			double []yArray = new double[dataCount];
			double[] zArray = new double[dataCount];
			try {
				int pointIndex = 0;
				for (int i1 = 0; i1 < recordCount; i1++) {
					byte[] coordWork = readOneLine(bin);
					if (null == coordWork) {
						Chk.wrt("DMReader::readPoint E6 coord record not found");
						return false;
					}
					String coordLine = byte2String(coordWork);
					lines[i1] = coordLine;
					int column = 0;
					for (; column < 12 && pointIndex < dataCount; pointIndex++) {
						yArray[pointIndex] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio + rect2dMapArea.minY;
						column++;
						xArray[pointIndex] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio + rect2dMapArea.minX;
						column++;
						if (dataKind != 3 && dataKind != 6) {
							if (is3D && z > -999) {
								zArray[pointIndex] = z;
							} else {
								zArray[pointIndex] = -999;
							}
						} else {
							zArray[pointIndex] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7);
							column++;
							if (isJspSimaDm) {
								zArray[pointIndex] = zArray[pointIndex] / 1000.0;
							} else if (isRealScale) {
								zArray[pointIndex] = zArray[pointIndex] * coordRatio;
							} else {
								zArray[pointIndex] = zArray[pointIndex] / 100.0;
							}
						}
					}
				}
			} catch (IOException e) {
				Chk.wrt("DMReader::readPoint direction read error " + e);
				return false;
			}
			// The first point is the element's position. Its z is replaced by the header height
			// when that height is present, nonzero and different.
			double tempX = xArray[0];
			double tempY = yArray[0];
			double tempZ = zArray[0];
			if (z > -999 && z != 0 && z != tempZ) {
				tempZ = z;
			}
			// The arrays are copied element by element into new arrays before they are handed to
			// DMDirection.
			double[] newXArray = new double[dataCount];
			double[] newYArray = new double[dataCount];
			double[] newZArray = new double[dataCount];
			for (int i = 0; i < dataCount; i++) {
				newXArray[i] = xArray[i];
				newYArray[i] = yArray[i];
				newZArray[i] = zArray[i];
			}
			Polyline2d[] symbol = DMInfo.getPointSymbol(classCode, figureCode, mapLevel, pointSymbols);
			DMDirection direction = new DMDirection(line, lines, classCode, tempX, tempY, tempZ, newXArray, newYArray, newZArray, is3D, symbol, currentDmData);
			if (isSelectedClassCode(selectedClassCodes, classCode)) {
				group.addElementAtOpen(direction, reportable);
			}
			directionCount++;
			return true;
		}

		case DMElem.RECORD_TYPE_ATTRIBUTE: {
			// The first attribute record was read above, and recordCount - 1 more follow. With
			// recordCount 0 or 1, the list holds only that one record.
			ArrayList<byte[]> attrArray = new ArrayList<byte[]>(Math.max(recordCount, 1));
			attrArray.add(work1);
			for (int i = 1; i < recordCount; i++) {
				try {
					attrArray.add(readOneLine(bin));
				} catch (IOException e) {
					ErrorLog.println("DMReader::readPoint attribute read error");
					return false;
				}
			}

			DMAttribute attr = new DMAttribute(line, attrArray,
				classCode, x, y, z, is3D, currentDmData);
			if (isSelectedClassCode(selectedClassCodes, classCode)) {
				group.addElementAtOpen(attr, reportable);
			}
			attributeCount++;
			return true;
		}

		default:
			// E7 annotation branch: a nonzero figure code is counted, and checkResult reports the
			// total.
			if (figureCode > 0) {
				annotationFigure++;
			}

			try {
				int stringValueType;
				if (isJspSimaDm) {
					stringValueType = 0;
				} else {
					// 注記文字種別
					stringValueType = getIntValueFrom1(line, 24, 1);
					// Annotation text type at column 24: 1 and 2 are kept, while 0 and any other
					// value become 1. Old-DM text therefore decodes through byte2FullString unless
					// the type is 2. isJspSimaDm always uses type 0.
					switch (stringValueType) {
					case 0:
						Chk.wrt("DMReader::readPoint annotation text type="
							+ stringValueType);
						stringValueType = 1;
						break;
					case 1:
					case 2:
						break;
					default:
						ErrorLog.println("DMReader::readPoint annotation text type="
							+ stringValueType);
						stringValueType = 1;
						break;
					}
				}

				byte[] byteAnnotation = work1;
				boolean flag = false;
				// In the first annotation record, column 2 holding 1 sets flag, columns 3-9 give
				// the font size and columns 10-14 the length. The text is the 64 bytes starting at
				// offset 20 of each record.
				if (getIntValueFrom1(byteAnnotation, 1, 1) == 1) {
					flag = true;
				}

				int fontSize = getIntValueFrom1(byteAnnotation, 2, 7);
				int length = getIntValueFrom1(byteAnnotation, 9, 5);

				ArrayList<byte[]>arrayByteAnnotation = new ArrayList<byte[]>(recordCount);
				String message;
				if (isExtendDm) {
					// 各レコードの注記文字部分を連結してから文字列にする
					int index = 0;
					// Extended DM joins the 64 text bytes of every record first and decodes the
					// joined buffer once, as UTF-8 or Windows-31J depending on isDmFileUTF8.
					byte[] byteAnnotationMessage = new byte[64 * recordCount];
					System.arraycopy(byteAnnotation, 20, byteAnnotationMessage, index, 64);
					index += 64;
					arrayByteAnnotation.add(byteAnnotation);
					for (int i = 1; i < recordCount; i++) {
						try {
							byte[] byteAnnotationWork = readOneLine(bin);
							System.arraycopy(byteAnnotationWork, 20, byteAnnotationMessage, index, 64);
							index += 64;
							arrayByteAnnotation.add(byteAnnotationWork);
						} catch (IOException e) {
							ErrorLog.println("DMReader::readPoint annotation read error");
							return false;
						}

					}
					if (isDmFileUTF8) {
						message = new String(byteAnnotationMessage, EncodingSet.ENCODING_UTF8);
					} else {
						message = new String(byteAnnotationMessage, EncodingSet.ENCODING_WINDOWS_31J);
					}
				} else {
					// Old DM decodes each record's 64 bytes separately and appends the strings.
					if (stringValueType == 0) {
						message = byte2String(byteAnnotation, 20, 64);
					} else if (stringValueType == 1) {
						message = byte2FullString(byteAnnotation, 20, 64);
					} else {
						message = byte2String(byteAnnotation, 20, 64);
					}

					arrayByteAnnotation.add(byteAnnotation);
					for (int i = 1; i < recordCount; i++) {
						try {
							byte[] byteAnnotationWork = readOneLine(bin);
							if (stringValueType == 0) {
								message += byte2String(byteAnnotationWork, 20, 64);
							} else if (stringValueType == 1) {
								message += byte2FullString(byteAnnotationWork, 20, 64);
							} else {
								message += byte2String(byteAnnotationWork, 20, 64);
							}
							arrayByteAnnotation.add(byteAnnotationWork);
						} catch (IOException e) {
							ErrorLog.println("DMReader::readPoint annotation read error");
							return false;
						}
					}
				}

				// 後ろの空白は無視する
				if (null != message) {
					// Trailing spaces are dropped. The size passed on is length / 10 × mapLevel /
					// 1000, so length 30 at level 500 gives 1.5.
					String result = Util.removeLastSpace(message);
					DMAnnotation annotation = new DMAnnotation(line,
						arrayByteAnnotation, classCode, x, y, z, fontSize,
						length, length / 10.0 * mapLevel / 1000.0,
						result, flag, is3D, currentDmData);

					if (isSelectedClassCode(selectedClassCodes, classCode)) {
						group.addElementAtOpen(annotation, reportable);
					}

					annotationCount++;
				}
			} catch (Exception e) {
				// An exception while building the annotation is printed and the element is
				// dropped, but true is still returned, so reading continues.
				e.printStackTrace();
			}
			return true;
		}
	}

	/**
	 * 要素レコード 円(E3)、円弧(E4)
	 */
	private boolean readArc(BufferedInputStream bin, String line, DMGroup group, DMData currentDmData, boolean[] selectedClassCodes, Reportable reportable, boolean isInputLog, Component parentFrame) throws DMFormatException {
		if (line.charAt(0) != 'E') {
			Chk.wrt("DMReader::readArc not E");
			return false;
		}
		boolean isCircle;
		switch (line.charAt(1)) {
		case '3':
			isCircle = true;
			break;
		case '4':
			isCircle = false;
			break;
		default:
			Chk.wrt("DMReader::readArc not circle nor arc");
			return false;
		}
		int classCode = getIntValueFrom1(line, 3, 4);
		int dataKind = getIntValueFrom1(line, 21, 1);
		boolean is3D = dataKind == 3 || dataKind == 6;
		// 代表点が記録されていれば中心とする
		boolean hasCenter = false;
		// Columns 36-49 hold a representative point. When both values are nonzero it becomes the
		// centre; otherwise the centre is computed from the three points.
		double centerY = getDoubleValueFrom1(line, 36, 7);
		double centerX = getDoubleValueFrom1(line, 43, 7);
		if (centerX != 0 && centerY != 0) {
			centerX = centerX * coordRatio + rect2dMapArea.minX;
			centerY = centerY * coordRatio + rect2dMapArea.minY;
			hasCenter = true;
		}
		double zload = -999;
		if (is3D) {
			if (line.charAt(55) == ' ' && line.charAt(54) == ' '
				&& line.charAt(53) == ' ' && line.charAt(52) == ' '
				&& line.charAt(51) == ' ' && line.charAt(50) == ' '
				&& line.charAt(49) == ' ') {
				zload = -999;
			} else {
				double value = getDoubleValueFrom1(line, 50, 7);
				if (!isJspSimaDm && !isExtendDm) {
					zload = value * coordRatio;
				} else {
					zload = value / 1000.0;
				}
			}
		}
		// Exactly one coordinate record with three points is read, for a circle and for an arc
		// alike.
		double[] xArray = new double[3];
		double[] yArray = new double[3];
		double[] zArray = new double[3];
		String coordLine;
		try {
			byte[] coordWork = readOneLine(bin);
			if (null == coordWork) {
				Chk.wrt("DMReader::readArc coord record not found");
				return false;
			}
			coordLine = byte2String(coordWork);
			int column = 0;
			for (int i = 0; i < 3; i++) {
				yArray[i] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio + rect2dMapArea.minY;
				column++;
				xArray[i] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio + rect2dMapArea.minX;
				column++;
				if (dataKind != 3 && dataKind != 6) {
					zArray[i] = zload;
				} else {
					zArray[i] = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio;
					column++;
				}
			}
		} catch (IOException e) {
			Chk.wrt("DMReader::readArc read error");
			return false;
		}
		double cx;
		double cy;
		double radius;
		// With a known centre, the radius is the mean distance to the three points: distances 9.9,
		// 10.0 and 10.1 give 10.0.
		if (hasCenter) {
			cx = centerX;
			cy = centerY;
			// 半径は3点までの距離の平均
			double sum = 0.0;
			for (int i = 0; i < 3; i++) {
				double dx = xArray[i] - cx;
				double dy = yArray[i] - cy;
				sum += Math.sqrt(dx * dx + dy * dy);
			}
			radius = sum / 3.0;
		} else {
			// Geom2d.getCircleFrom3Point returns its centre and radius through static fields. When
			// it fails, the element is dropped, but true is returned so reading continues.
			if (!Geom2d.getCircleFrom3Point(xArray[0], yArray[0], xArray[1], yArray[1], xArray[2], yArray[2])) {
				Chk.wrt("DMReader::readArc not get circle info... skip");
				return true;
			}
			cx = Geom2d.centerX;
			cy = Geom2d.centerY;
			radius = Geom2d.radius;
		}
		// The arc stores only the first point's z.
		DMArc arc = new DMArc(line, coordLine, classCode, cx, cy, zArray[0], is3D, radius, xArray, yArray, currentDmData);
		if (isSelectedClassCode(selectedClassCodes, classCode)) {
			group.addElementAtOpen(arc, reportable);
		}
		if (isCircle) {
			circleCount++;
		} else {
			arcCount++;
		}
		return true;
	}

	/**
	 * グリッドレコード
	 */
	private boolean readGridRecord(BufferedInputStream bin, String line, DMGroup group, DMData currentDmData, boolean[] selectedClassCodes, Reportable reportable, boolean isInputLog) throws DMFormatException {
		if (line.charAt(0) == 'G' && line.charAt(1) == ' ') {
			// Class code 7501 is expected; other codes are logged but still read.
			int classCode = getIntValueFrom1(line, 3, 4);
			if (classCode != 7501) {
				ErrorLog.println("DMReader::readGridRecord not 7501 classCode=" + classCode);
			}
			DMGridElem gridElem = new DMGridElem(line, classCode, currentDmData);
			if (isSelectedClassCode(selectedClassCodes, classCode)) {
				group.addElementAtOpen(gridElem, reportable);
			}
			gridRecordCount++;
			// The data record count is at columns 27-30; the version-specific repeat count below
			// extends it past four digits.
			int recordNumber0 = getIntValueFrom1(line, 27, 4);
			Chk.wrt("DMReader::readGridRecord recordNumber0 = " + recordNumber0);
			int numberOfIteration = 1;
			// Repeat count: version 0 uses 1. Version 1 reads one character at 0-based offset 83.
			// Version 2, and any other version, reads three characters at offsets 81-83. A blank
			// field produces a warning and keeps 1.
			switch (dmVersionNumber) {
			case 0:
				numberOfIteration = 1;
				break;
			case 1: {
				String string1 = line.substring(83, 84);
				Chk.wrt("DMReader::readGridRecord DM_VERSIN_NUMBER_1 string1 = " + string1);
				if (string1.charAt(0) == ' ') {
					Chk.wrt("DMReader::readGridRecord DM_VERSIN_NUMBER_1 numberOfIteration is empty");
					reportable.report(Reportable.WARNING, "「" + line + "」 レコード数反復回数が空白です");
					break;
				}
				numberOfIteration = StringUtil.parseInt(string1);
				if (isInputLog) {
					reportable.report(Reportable.REPORT, "「" + line + "」 レコード数反復回数 = " + numberOfIteration);
				}
				break;
			}
			case 2: {
				String string3 = line.substring(81, 84);
				Chk.wrt("DMReader::readGridRecord DM_VERSIN_NUMBER_2 string3 = " + string3);
				if (string3.charAt(0) == ' ' && string3.charAt(1) == ' ' && string3.charAt(2) == ' ') {
					Chk.wrt("DMReader::readGridRecord numberOfIteration is empty");
					reportable.report(Reportable.WARNING, "「" + line + "」 レコード数反復回数が空白です");
					break;
				}
				numberOfIteration = StringUtil.parseInt(string3);
				if (isInputLog) {
					reportable.report(Reportable.REPORT, "「" + line + "」 レコード数反復回数 = " + numberOfIteration);
				}
				break;
			}
			default: {
				ErrorLog.println("DMReader::readGridRecord not yet support dmVersionNumber = " + dmVersionNumber);
				String string3 = line.substring(81, 84);
				Chk.wrt("DMReader::readGridRecord string3 = " + string3);
				if (string3.charAt(0) == ' ' && string3.charAt(1) == ' ' && string3.charAt(2) == ' ') {
					Chk.wrt("DMReader::readGridRecord numberOfIteration is empty");
					reportable.report(Reportable.WARNING, "「" + line + "」 レコード数反復回数が空白です");
					break;
				}
				numberOfIteration = StringUtil.parseInt(string3);
				if (isInputLog) {
					reportable.report(Reportable.REPORT, "「" + line + "」 レコード数反復回数 = " + numberOfIteration);
				}
				break;
			}
			}
			Chk.wrt("DMReader::readGridRecord numberOfIteration = " + numberOfIteration);
			int recordNumber = recordNumber0;
			// Each extra repeat adds 10,000 records: a stored count of 1,200 with repeat count 3
			// gives 21,200.
			if (numberOfIteration > 1) {
				recordNumber += (numberOfIteration - 1) * 10000;
			}
			if (recordNumber < 0) {
				ErrorLog.println("DMReader::readGridRecord recordNumber = " + recordNumber);
				reportable.report(Reportable.WARNING, "「" + line + "」 レコード数 = " + recordNumber + " が不正です");
				return false;
			}
			String[] lines = new String[recordNumber];
			try {
				for (int i = 0; i < recordNumber; i++) {
					byte[] gridWork = readOneLine(bin);
					if (null == gridWork) {
						Chk.wrt("DMReader::readGridRecord grid record not found");
						return false;
					}
					lines[i] = byte2String(gridWork);
				}
			} catch (IOException e) {
				ErrorLog.println("DMReader::readGridRecord read error");
				reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の不整三角網のリードで何らかの問題が発生しました");
				return false;
			}
			int numberOfLines = gridElem.getNumberOfLines();
			int numberOfColums = gridElem.getNumberOfColums();
			double[] elevation = new double[Math.max(numberOfLines * numberOfColums, 0)];
			int index = 0;
			// Each data record holds up to 12 seven-character heights starting at its first
			// column. They fill elevation row by row until numberOfLines × numberOfColums values
			// have been read. A blank field becomes -999, and a number is scaled by coordRatio, so
			// 1234 in centimetres is 12.34 m.
			for (int i = 0; i < lines.length; i++) {
				for (int j = 0; j < 12 && index < elevation.length; j++) {
					int start = j * 7;
					String stringEleva = lines[i].substring(start, start + 7);
					if (StringUtil.isSpaceAll(stringEleva)) {
						Chk.wrt("DMReader::readGridRecord stringEleva is all space");
						elevation[index] = -999.0;
					} else {
						elevation[index] = StringUtil.parseDouble(stringEleva);
						elevation[index] *= coordRatio;
					}
					index++;
					if (index >= elevation.length) {
						break;
					}
				}
			}
			// A data block that is too short or too long is only logged.
			if (index != elevation.length) {
				ErrorLog.println("DMReader::readGridRecord index=" + Fmt.insertComma(index)
					+ " is not same to elevation.length=" + Fmt.insertComma(elevation.length));
			}
			double cellSizeLine = gridElem.getCellSizeLine(coordRatio);
			double cellSizeColumn = gridElem.getCellSizeColumn(coordRatio);
			double gridOriginMathY = gridElem.getGridOriginMathY(coordRatio);
			double gridOriginMathX = gridElem.getGridOriginMathX(coordRatio);
			Chk.wrt("DMReader::readGridRecord gridOriginMathX = " + gridOriginMathX);
			Chk.wrt("DMReader::readGridRecord gridOriginMathY = " + gridOriginMathY);
			// The grid box is built from the origin and the cell counts, moved down by half a
			// cell, offset by the frame's lower-left corner, then shrunk by half a cell on each
			// side, so it spans the cell centres. With origin 0, cell size 5, 4 columns and frame
			// minX 1000, x goes from -2.5..17.5 to 997.5..1017.5 to 1000..1015.
			Rect2d rect2d0 = new Rect2d(gridOriginMathX, gridOriginMathY,
				gridOriginMathX + cellSizeColumn * numberOfColums, gridOriginMathY + cellSizeLine * numberOfLines);
			rect2d0.minX -= cellSizeColumn / 2.0;
			rect2d0.minY -= cellSizeLine / 2.0;
			rect2d0.maxX -= cellSizeColumn / 2.0;
			rect2d0.maxY -= cellSizeLine / 2.0;
			Chk.wrt("DMReader::readGridRecord rect2d0 x " + rect2d0.minX + " , " + rect2d0.maxX);
			Chk.wrt("DMReader::readGridRecord rect2d0 y " + rect2d0.minY + " , " + rect2d0.maxY);
			Rect2d rect2d1 = new Rect2d(rect2d0.minX + rect2dMapArea.minX, rect2d0.minY + rect2dMapArea.minY,
				rect2d0.maxX + rect2dMapArea.minX, rect2d0.maxY + rect2dMapArea.minY);
			Chk.wrt("DMReader::readGridRecord rect2d1 x " + rect2d1.minX + " , " + rect2d1.maxX);
			Chk.wrt("DMReader::readGridRecord rect2d1 y " + rect2d1.minY + " , " + rect2d1.maxY);
			Rect2d rect2d2 = new Rect2d(rect2d1.minX + cellSizeColumn / 2.0, rect2d1.minY + cellSizeLine / 2.0,
				rect2d1.maxX - cellSizeColumn / 2.0, rect2d1.maxY - cellSizeLine / 2.0);
			Chk.wrt("DMReader::readGridRecord rect2d2 x " + rect2d2.minX + " , " + rect2d2.maxX);
			Chk.wrt("DMReader::readGridRecord rect2d2 y " + rect2d2.minY + " , " + rect2d2.maxY);
			Chk.wrt("DMReader::readGridRecord rect2d2 w = " + (rect2d2.maxX - rect2d2.minX));
			Chk.wrt("DMReader::readGridRecord rect2d2 h = " + (rect2d2.maxY - rect2d2.minY));
			RectGridXY gridXy = new RectGridXY(rect2d2.minX, rect2d2.minY, rect2d2.maxX, rect2d2.maxY, cellSizeColumn,
				cellSizeLine, false);
			// Index i maps to column i % numberOfColums and row i / numberOfColums, so with 4
			// columns, i = 6 is column 2, row 1. Cells at -999 get no altitude.
			for (int i = 0; i < elevation.length; i++) {
				if (elevation[i] > -999.0) {
					gridXy.setAltitude(i % numberOfColums, i / numberOfColums, elevation[i]);
				}
			}
			gridElem.setRectGridXy(gridXy);
			return true;
		}
		ErrorLog.println("DMReader::readGridRecord not group");
		return false;
	}

	/**
	 * 不整三角網レコード
	 */
	private boolean readTriangle(BufferedInputStream bin, String line, DMGroup group, DMData currentDmData, boolean[] selectedClassCodes, Reportable reportable, boolean isInputLog) throws DMFormatException {
		if (line.charAt(0) == 'T' && line.charAt(1) == ' ') {
			int classCode = getIntValueFrom1(line, 3, 4);
			// The triangle count is at columns 21-26 and the data record count at columns 27-32.
			int triNumber = getIntValueFrom1(line, 21, 6);
			int recordNumber = getIntValueFrom1(line, 27, 6);
			DMTinElem tinElem = new DMTinElem(line, classCode, triNumber, currentDmData);
			if (isSelectedClassCode(selectedClassCodes, classCode)) {
				group.addElementAtOpen(tinElem, reportable);
			}
			tinRecordCount++;
			int triCount = 0;
			Point3d point0 = null;
			Point3d point1 = null;
			// 三角形の何番目の頂点か
			int vertexIndex = 0;
			try {
				// Each record holds four vertices of three 7-character fields (y, x, z).
				// vertexIndex carries over from one record to the next, so a triangle may span two
				// records: 4 triangles are 12 vertices in 3 records. Vertices after the first
				// triNumber triangles are ignored.
				for (int i = 0; i < recordNumber; i++) {
					byte[] coordWork = readOneLine(bin);
					if (null == coordWork) {
						Chk.wrt("DMReader::readTriangle coord record not found");
						return false;
					}
					String coordLine = byte2String(coordWork);
					int column = 0;
					for (int j = 0; j < 4; j++) {
						if (triCount < triNumber) {
							double y = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio + rect2dMapArea.minY;
							column++;
							double x = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio + rect2dMapArea.minX;
							column++;
							double z = getDoubleValueFrom1(coordLine, column * 7 + 1, 7) * coordRatio;
							column++;
							switch (vertexIndex) {
							case 0:
								point0 = new Point3d(x, y, z);
								vertexIndex = 1;
								break;
							case 1:
								point1 = new Point3d(x, y, z);
								vertexIndex = 2;
								break;
							case 2: {
								Point3d point2 = new Point3d(x, y, z);
								vertexIndex = 0;
								tinElem.addTriPoint(new TriPoint(point0, point1, point2));
								triCount++;
								triangleCount++;
								break;
							}
							default:
								break;
							}
						}
					}
				}
				// A mismatch is only logged; the triangles read so far are kept.
				if (triNumber != triCount) {
					Chk.wrt("DMReader::readTriangle diff triNumber=" + triNumber + " triCount=" + triCount);
				}
				return true;
			} catch (IOException e) {
				Chk.wrt("DMReader::readTrianlge read error");
				reportable.report(Reportable.WARNING, "ファイル" + dmFullName + "の不整三角網のリードで何らかの問題が発生しました");
				return false;
			}
		}
		ErrorLog.println("DMReader::readTriangle not group");
		return false;
	}

	/**
	 * 修正回数と図郭レコード(d)(e)(f)の組数の整合チェック
	 */
	private void reportModifyCount(DMData currentDmData, Reportable reportable) {
		DMSheetMain dmSheetMain = currentDmData.getDmSheetMain();
		int modifyCount = dmSheetMain.getModifyCount();
		int dmSheetSubSize = dmSheetMain.getDmSheetSubSize();
		// A modification count of cc calls for cc + 1 (d)(e)(f) groups, so 2 modifications need 3
		// groups.
		if (modifyCount != dmSheetSubSize - 1) {
			reportable.report(Reportable.WARNING, "図郭レコード(a)の修正回数 " + modifyCount
				+ " と、図郭レコード(d)(e)(f)の組数 " + dmSheetSubSize + " が、整合していません");
		}
	}

	/**
	 * 要素の個数を報告
	 */
	private void reportCount(Reportable reportable, boolean isInputLog) {
		if (isInputLog) {
			reportable.report(Reportable.REPORT, "要素の個数");
			reportable.report(Reportable.REPORT, "\t面(3D)\t: " + Fmt.insertComma(polygon3DCount));
			reportable.report(Reportable.REPORT, "\t面(2D)\t: " + Fmt.insertComma(polygon2DCount));
			reportable.report(Reportable.REPORT, "\t線(3D)\t: " + Fmt.insertComma(polyline3DCount));
			reportable.report(Reportable.REPORT, "\t線(2D)\t: " + Fmt.insertComma(polyline2DCount));
			reportable.report(Reportable.REPORT, "\t円\t: " + Fmt.insertComma(circleCount));
			reportable.report(Reportable.REPORT, "\t円弧\t: " + Fmt.insertComma(arcCount));
			reportable.report(Reportable.REPORT, "\t点(3D)\t: " + Fmt.insertComma(point3DCount));
			reportable.report(Reportable.REPORT, "\t点(2D)\t: " + Fmt.insertComma(point2DCount));
			reportable.report(Reportable.REPORT, "\t方向\t: " + Fmt.insertComma(directionCount));
			reportable.report(Reportable.REPORT, "\t注記\t: " + Fmt.insertComma(annotationCount));
			reportable.report(Reportable.REPORT, "\t属性\t: " + Fmt.insertComma(attributeCount));
			// TIN and grid lines appear only when such records were read.
			if (tinRecordCount > 0) {
				reportable.report(Reportable.REPORT, "\t不整三角網 \t: " + Fmt.insertComma(tinRecordCount));
				reportable.report(Reportable.REPORT, "\t三角形の数\t: " + Fmt.insertComma(triangleCount));
			}
			if (gridRecordCount > 0) {
				reportable.report(Reportable.REPORT, "\tグリッド\t: " + Fmt.insertComma(gridRecordCount));
			}
		}
	}

	/**
	 * 読み込み結果のチェック
	 */
	private void checkResult(DMData currentDmData, Reportable reportable, boolean isInputLog, boolean verbose) {
		// Format observations are logged only for old DM with input logging on.
		if (isInputLog && !isExtendDm) {
			if (polyline3DCount > 0) {
				if (contourIs3DRecord) {
					reportable.report(Reportable.REPORT, "等高線は三次元座標レコードで記録されています");
				} else {
					reportable.report(Reportable.REPORT, "等高線は二次元座標レコードで記録されています");
				}
			}
			if (point2DCount > 0 || point3DCount > 0) {
				if (pointCoordRecordCount > 0) {
					reportable.report(Reportable.REPORT, "点要素(E5)の座標は座標レコードで記録されています");
				} else {
					reportable.report(Reportable.REPORT, "点要素(E5)の座標は代表点の座標値で記録されています");
				}
			}
			if (attributeValueSpace > 0 || attributeValueZero > 0) {
				if (attributeValueSpace >= attributeValueZero) {
					reportable.report(Reportable.REPORT, "属性数値は空白(_______)で記録されています");
				} else {
					reportable.report(Reportable.REPORT, "属性数値はゼロ(______0)で記録されています");
				}
			}
			if (typicalPointZero > 0 && typicalPointElse > 0) {
				reportable.report(Reportable.REPORT, "面・線・円・円弧・方向の代表点の座標値はゼロとゼロ以外で記録されています");
			} else if (typicalPointZero > 0) {
				reportable.report(Reportable.REPORT, "面・線・円・円弧・方向の代表点の座標値はゼロで記録されています");
			} else if (typicalPointElse > 0) {
				reportable.report(Reportable.REPORT, "面・線・円・円弧・方向の代表点の座標値はゼロ以外で記録されています");
			}
		}
		// Each element type counts once, each TIN header and grid header included, and the total
		// must equal the element count of record (b).
		int elementCount = polygon3DCount + polygon2DCount + polyline3DCount + polyline2DCount + circleCount + arcCount
			+ point3DCount + point2DCount + directionCount + annotationCount + attributeCount + tinRecordCount
			+ gridRecordCount;
		if (elementCount != sheetElementCount) {
			reportable.report(Reportable.WARNING, "処理した要素数(" + elementCount
				+ ")が図郭レコードの値(" + sheetElementCount + ")と一致しません");
		}
		Object[] sheetRecord = currentDmData.getSheetRecord();
		int sheetRecordLength = sheetRecord == null ? 0 : sheetRecord.length;
		// Element records are all records read minus the sheet and index records: 5,000 read, 8
		// sheet and 12 index leaves 4,980, which is compared with sheetRecordCount1.
		int recordCount = currentLineNumber - sheetRecordLength - indexRecordCount;
		if (recordCount != sheetRecordCount1 && verbose) {
			reportable.report(Reportable.WARNING, "処理したレコード数(" + recordCount
				+ ")が図郭レコードの値(" + sheetRecordCount1 + ")と一致しません");
		}
		if (annotationFigure > 0) {
			reportable.report(Reportable.WARNING, "図形区分が設定されている注記の個数 = " + annotationFigure);
		}
		if (fractionCount > 0 && verbose) {
			reportable.report(Reportable.WARNING, "標高値に端数をもつ計曲線あるいは主曲線が " + fractionCount
				+ " 個あります(メニュー[チェック]-[等高線チェック]で確認できます)");
		}
	}

	/**
	 * 属性数値が空白かゼロかを数える
	 */
	private void checkAttributeValue(byte[] work) {
		// Class codes 710x, 730x, 731x and 7511 are skipped. For other codes, characters 49-55
		// (columns 50-56) are inspected: all seven blank counts as blank, six blanks then '0'
		// counts as zero, and anything else is not counted.
		if (work[2] == '7') {
			if (work[3] == '1' && work[4] == '0') {
				return;
			}
			if (work[3] == '3' && (work[4] == '0' || work[4] == '1')) {
				return;
			}
			if (work[3] == '5' && work[4] == '1' && work[5] == '1') {
				return;
			}
		}

		if (work[49] == ' ' && work[50] == ' ' && work[51] == ' '
			&& work[52] == ' ' && work[53] == ' ' && work[54] == ' ') {
			if (work[55] == ' ') {
				attributeValueSpace++;
			} else if (work[55] == '0') {
				attributeValueZero++;
			}
		}
	}

	/**
	 * 面・線・円・円弧・方向の代表点の格納状況
	 */
	private void checkTypicalPoint(byte[] work) {
		// For face, line, circle, arc and direction records, characters 35-48 (columns 36-49, the
		// y and x fields) count as zero when blank, allowing a '0' in the last position of each
		// field.
		switch (work[1]) {
		case '1':
		case '2':
		case '3':
		case '4':
		case '6':
			// 面、線、円、円弧、方向
			if (work[35] == ' ' && work[36] == ' ' && work[37] == ' ' && work[38] == ' ' && work[39] == ' ' && work[40] == ' '
				&& (work[41] == ' ' || work[41] == '0') && work[42] == ' ' && work[43] == ' ' && work[44] == ' '
				&& work[45] == ' ' && work[46] == ' ' && work[47] == ' ' && (work[48] == ' ' || work[48] == '0')) {
				typicalPointZero++;
			} else {
				typicalPointElse++;
			}
			return;
		default:
			return;
		}
	}

	/**
	 * 図郭レコード(f)の撮影コースのチェック
	 */
	private void checkPhotoCourse0(int startLineNumber, int courseRecordCount, String text, int lineNumber, Reportable reportable, boolean verbose) {
		// courseRecordCount is the number of courses from this record onward. For 1 or 2, the used
		// 22-character slots are checked and the columns after them must be blank. For 3, all
		// three slots are checked, and larger values are not checked here.
		switch (courseRecordCount) {
		case 1:
			checkPhotoCourse1(startLineNumber, text.substring(0, 22), reportable, verbose);
			for (int i = 23; i < 66; i++) {
				if (text.charAt(i) != ' ') {
					if (verbose) {
						reportable.report(Reportable.WARNING, lineNumber + "行目の図郭レコード(f)の" + (i + 1) + "列が空白ではありません");
					}
					break;
				}
			}
			break;
		case 2:
			checkPhotoCourse1(startLineNumber, text.substring(0, 22), reportable, verbose);
			checkPhotoCourse1(startLineNumber + 1, text.substring(22, 44), reportable, verbose);
			for (int i = 44; i < 66; i++) {
				if (text.charAt(i) != ' ') {
					if (verbose) {
						reportable.report(Reportable.WARNING, lineNumber + "行目の図郭レコード(f)の" + (i + 1) + "列が空白ではありません");
					}
					break;
				}
			}
			break;
		case 3:
			checkPhotoCourse1(startLineNumber, text.substring(0, 22), reportable, verbose);
			checkPhotoCourse1(startLineNumber + 1, text.substring(22, 44), reportable, verbose);
			checkPhotoCourse1(startLineNumber + 2, text.substring(44, 66), reportable, verbose);
			break;
		default:
			break;
		}
	}

	/**
	 * 一つの撮影コースをチェック
	 */
	private void checkPhotoCourse1(int lineNumber, String str, Reportable reportable, boolean verbose) {
		// Within a course, characters 14-17 are the start photo number and 18-21 the end number.
		// Character 13 is the sheet count, which must be 2 to 9 or the check stops with a warning.
		boolean numberConverted = true;
		String start = str.substring(14, 18);
		String end = str.substring(18, 22);

		if (!StringUtil.isIntegerNumberWithSpace(start)) {
			if (verbose) {
				reportable.report(Reportable.WARNING, lineNumber + "番目の撮影コースの始点が[" + start
					+ "]で、数値ではありません");
			}
			numberConverted = false;
		}

		if (!StringUtil.isIntegerNumberWithSpace(end)) {
			if (verbose) {
				reportable.report(Reportable.WARNING, lineNumber + "番目の撮影コースの終点が[" + end
					+ "]で、数値ではありません");
			}
			numberConverted = false;
		}

		int count = 0;
		switch (str.charAt(13)) {
		case '2':
			count = 2;
			break;
		case '3':
			count = 3;
			break;
		case '4':
			count = 4;
			break;
		case '5':
			count = 5;
			break;
		case '6':
			count = 6;
			break;
		case '7':
			count = 7;
			break;
		case '8':
			count = 8;
			break;
		case '9':
			count = 9;
			break;
		default:
			if (verbose) {
				reportable.report(Reportable.WARNING, lineNumber + "番目の撮影コースの枚数が[" + str.charAt(13) + "]です");
			}
			return;
		}

		// Either order passes: count 4 with start 12 and end 15 (15 - 12 + 1), or start 15 and end
		// 12.
		if (numberConverted) {
			int startInt = StringUtil.parseInt(start);
			int endInt = StringUtil.parseInt(end);
			// 昇順と降順
			if (verbose && count != endInt - startInt + 1 && count != startInt - endInt + 1) {
				reportable.report(Reportable.WARNING, lineNumber + "番目の撮影コースの始点と終点の写真番号の差が枚数[" + count + "]と異なります");
			}
		}
	}

	/**
	 * 年月(4文字)のチェック
	 *
	 * @param position 0起点
	 */
	private void checkYearMonth(String line, int position, String lineStr, Reportable reportable) {
		// Checks a four-character year-month field. Old DM also accepts four blanks or three
		// blanks then 0, and 0000 always passes. Otherwise the characters must be a digit (or a
		// blank in old DM), a digit, 0 or 1, and a digit, and the last two must form a month from
		// 1 to 12. Only the first failure is reported: a field ending in 13 fails the month test,
		// while a 2 in third place fails earlier.
		String target = line.substring(position, position + 4);
		if (!isExtendDm) {
			// 拡張DMでないときは空白を許す
			if (target.compareTo("    ") == 0) {
				return;
			}
			if (target.compareTo("   0") == 0) {
				return;
			}
		}
		if (target.compareTo("0000") == 0) {
			return;
		}
		lineStr += "=「" + target + "」";

		if (isExtendDm) {
			switch (target.charAt(0)) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				break;
			default:
				reportable.report(Reportable.WARNING, lineStr
					+ " 1文字目が0から9以外です");
				return;
			}
		} else {
			switch (target.charAt(0)) {
			case ' ':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				break;
			default:
				reportable.report(Reportable.WARNING, lineStr
					+ " 1文字目が0から9か空白以外です");
				return;
			}
		}

		switch (target.charAt(1)) {
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			break;
		default:
			reportable.report(Reportable.WARNING, lineStr
				+ " 2文字目が0から9以外です");
			return;
		}

		switch (target.charAt(2)) {
		case '0':
		case '1':
			break;
		default:
			reportable.report(Reportable.WARNING, lineStr
				+ " 3文字目が0,1以外です");
			return;
		}

		switch (target.charAt(3)) {
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			break;
		default:
			reportable.report(Reportable.WARNING, lineStr
				+ " 4文字目が0から9以外です");
			return;
		}

		int month = StringUtil.parseInt(target.substring(2, 4));
		if (month < 1 || 12 < month) {
			reportable.report(Reportable.WARNING, lineStr
				+ " 月の2文字「" + month + "」が1から12の範囲外です");
		}
	}

	/**
	 * 読み込み後の処理
	 */
	private void process00(DMData currentDmData, Reportable reportable) {
		// Points are normalised in the element tree first; then, for UTF-8 files, the stored sheet
		// records are converted.
		process10(currentDmData, reportable);
		processFromUTF8ToShiftJIS(currentDmData, reportable);
	}

	/**
	 * ランダムポイント(7511)に3次元の点があれば、2次元の点をZ=0の3次元の点にする
	 */
	private void process10(DMData currentDmData, Reportable reportable) {
		// Skipped for extended DM. In old DM, if any 7511 point is 3D, every 2D one gets z 0 and
		// becomes 3D, so 10 3D points and 3 2D points end up as 13 3D points.
		if (currentDmData.isFromExtendDm()) {
			return;
		}
		DMPoint[] points = currentDmData.getDmPointArray(7511);

		if (null == points) {
			return;
		}

		int count2D = 0;
		int count3D = 0;
		for (int i = 0; i < points.length; i++) {
			if (points[i].is3D()) {
				count3D++;
			} else {
				count2D++;
			}
		}
		Chk.wrt("DMReader::process10 count2D=" + count2D);
		Chk.wrt("DMReader::process10 count3D=" + count3D);

		if (count3D == 0) {
			return;
		}

		for (int i = 0; i < points.length; i++) {
			if (!points[i].is3D()) {
				points[i].setZ(0.0);
				points[i].setTo3D();
			}
		}

		if (null != reportable) {
			reportable.report(Reportable.REPORT, "ランダムポイント(7511)について、Z>0の数=" + count3D + "なので、Z=0の数=" + count2D + "を3次元の点とします");
		}
	}

	/**
	 * dmファイルの文字コードがUTF-8の場合、図郭レコードを変換する
	 */
	private void processFromUTF8ToShiftJIS(DMData currentDmData,
		Reportable reportable) {
		// Acts only when the file was detected as UTF-8.
		if (!this.isDmFileUTF8) {
			return;
		}

		Chk.wrt("DMReader::processFromUTF8ToShiftJIS isDmFileUTF8 = "
			+ this.isDmFileUTF8);

		currentDmData.getDmSheetMain().processFromUTF8ToShiftJIS();
	}

	/**
	 * 同一頂点を除去しないようにする
	 */
	public void setRemoveSamePointFalse() {
		removeSamePoint = false;
	}

	@Override
	public int getProgress() {
		// Progress is bytes consumed over file size, capped at 99 until isReadDone is set: 500 of
		// 1,000 bytes gives 50, and a finished read shows 99 until the finally block of
		// readDmFile0 runs. A zero fileSize gives 0.
		if (isReadDone) {
			return 100;
		} else if (fileSize == 0) {
			return 0;
		}

		long progress = (byteCount * 100) / fileSize;
		if (progress >= 100) {
			progress = 99;
		}
		return (int) progress;
	}

	@Override
	public String getActivity() {
		// Uses the same ratio as getProgress, but without the cap or the done check.
		if (fileSize == 0) {
			return "0%";
		} else {
			return ((byteCount * 100) / fileSize) + "%";
		}
	}

	@Override
	public void stopTask() {
		Chk.wrt("DMReader::stopTask invoked");
		isCanceled = true;
	}

	/**
	 * テスト用
	 */
	public static void main_test(String args[]) {
		// Manual check: classifies a fixed file name and logs an error unless isJspSimaDm is set,
		// then reads the file named by args[0] with no symbol tables or class filter and dumps the
		// counts.
		Chk.wrt("DMReader::main invoked");
		SimpleReport reportable = new SimpleReport();
		DMReader reader = new DMReader();
		String fn = "test_sima.dmf";
		try {
			reader.checkDmFile(fn, reportable);
			if (!reader.isJspSimaDm) {
				Chk.wrt("DMReader::main ERROR isJspSimaDm=" + reader.isJspSimaDm);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			DMData dmData = reader.readDmFile0(args[0], null, true, null, null, null,
				null, reportable, true, true, null);
			if (null != dmData) {
				dmData.dumpCount(System.out);
			}
		} catch (DMFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * DMファイルの改行文字をチェック
	 */
	private void validLineFeedCount(String fullName, long fileSize, Reportable logger) {
		try {
			// Reads the first record plus two bytes. A CR LF or LF CR pair after byte 84 sets
			// lineFeedCount to 2, and a single CR or LF sets it to 1; otherwise the method warns
			// and leaves lineFeedCount as it was. The file size must then be a multiple of the
			// line length: with 86-byte lines, 8,600 passes and 8,601 produces a warning.
			byte[] test = new byte[84 + 2];
			FileInputStream in = new FileInputStream(fullName);
			BufferedInputStream bin = new BufferedInputStream(in);
			int count = bin.read(test, 0, 84 + 2);
			bin.close();

			if (count < 84 + 2) {
				return;
			}

			if ((test[84] == 13 && test[84 + 1] == 10) || (test[84] == 10 && test[84 + 1] == 13)) {
				// 2文字の改行
				lineFeedCount = 2;
			} else if (test[84] == 13 || test[84] == 10) {
				// 1文字の改行
				lineFeedCount = 1;
			} else {
				logger.report(Reportable.WARNING, fullName + "の最初の行の85目のカラムが改行になっていません");
				return;
			}
			int oneLine = 84 + lineFeedCount;
			if (fileSize % oneLine != 0) {
				logger.report(Reportable.WARNING, fullName + "のファイルサイズ" + fileSize + "バイトが" + oneLine + "の倍数になっていません");
			}
		} catch (IOException e1) {
			ErrorLog.println("DMReader::validLineFeedCount");
		}
	}

	/**
	 * インデックスファイルを読み込む
	 *
	 * @param fullName インデックスファイル名称
	 */
	public DMIndexRec readIndexFile(String fullName, Reportable logger) throws DMFormatException {

		try {
			// checkDmFile accepts the file and also resets the format flags; the file is then read
			// from a fresh stream.
			boolean valid = checkDmFile(fullName, logger);
			if (valid) {
				FileInputStream in = new FileInputStream(fullName);
				BufferedInputStream bin = new BufferedInputStream(in);
				DMIndexRec dmIndexRec = readIndexFile(bin, fullName, logger);
				bin.close();
				return dmIndexRec;
			} else {
				logger.report(Reportable.WARNING, "ファイル" + fullName + "はDMフォーマットのファイルではありません");
				return null;
			}
		} catch (FileNotFoundException fe) {
			logger.report(Reportable.WARNING, "ファイル" + fullName + "が見つかりません");
			fe.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			logger.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			e.printStackTrace();
			return null;

		}
	}

	/**
	 * Reads a standalone index file: one 'I ' header, then sheet-number records, then one record
	 * per class code in use, storing every record in list for DMIndexRec.
	 */
	private DMIndexRec readIndexFile(BufferedInputStream bin, String fullName, Reportable reportable) throws DMFormatException, IOException {
		ArrayList<byte[]> list = new ArrayList<byte[]>(100);
		byte[] byte80 = readOneLine(bin);
		if (null == byte80 || byte80[0] != 'I' || byte80[1] != ' ') {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "はインデックスファイルではありません");
			return null;
		}

		list.add(byte80);

		// Byte 79 sets the version: blank or 0 is old DM version 0, while 1 and 2 are extended.
		// Any other value still counts as extended but keeps version -1 and produces a warning.
		byte byte80_79 = byte80[79];
		int versionNumber = -1;
		Chk.wrt("DMReader::readIndexFile byte79 = " + byte80_79);
		switch (byte80_79) {
		case ' ':
		case '0':
			isExtendDm = false;
			break;
		default:
			isExtendDm = true;
			break;
		}

		switch (byte80_79) {
		case ' ':
		case '0':
			versionNumber = 0;
			break;
		case '1':
			versionNumber = 1;
			break;
		case '2':
			versionNumber = 2;
			break;
		default:
			reportable.report(Reportable.WARNING, fullName + " バージョン = " + byte80_79 + " は未対応です");
			ErrorLog.println("DMReader::readIndexFile byte79 = " + byte80_79);
			break;
		}
		Chk.wrt("DMReader::readIndexFile byte79 = " + byte80_79);

		// Header fields, 0-based: coordinate system at 2-3, planning organisation at 4-33, sheet
		// count at 34-36, sheet-number record count at 37-38, class-code count at 39-42, flags at
		// 43 and 44, year at 45-48 and rule name at 49-78.
		int x = StringUtil.parseInt(byte2String(byte80, 2, 2));
		String str1 = byte2FullString(byte80, 4, 30);
		String str2 = byte2String(byte80, 45, 4);

		String planName = byte2FullString(byte80, 49, 30);

		int numSheet = StringUtil.parseInt(byte2String(byte80, 34, 3));
		int numSheetNo = StringUtil.parseInt(byte2String(byte80, 37, 2));
		int numCategory = StringUtil.parseInt(byte2String(byte80, 39, 4));

		reportable.report(Reportable.REPORT, "インデックスファイル " + fullName);
		if (isExtendDm) {
			reportable.report(Reportable.REPORT, "作業規程の準則 公共測量標準図式 数値地形図データファイル(拡張DM)");
		} else {
			reportable.report(Reportable.REPORT, "国土交通省公共測量作業規程 デジタルマッピングデータファイル(旧DM)");
		}
		reportable.report(Reportable.REPORT, "座標系 : " + x);
		reportable.report(Reportable.REPORT, "計画機関名 : [" + str1 + "]");
		reportable.report(Reportable.REPORT, "図郭数 : " + numSheet);
		reportable.report(Reportable.REPORT, "図郭識別番号レコード数 : " + numSheetNo);
		reportable.report(Reportable.REPORT, "使用分類コード数 : " + numCategory);
		reportable.report(Reportable.REPORT, "転位処理フラグ : " + byte2String(byte80, 43, 1));
		reportable.report(Reportable.REPORT, "間断処理フラグ : " + byte2String(byte80, 44, 1));

		reportable.report(Reportable.REPORT, "西暦年号 : [" + str2 + "]");
		reportable.report(Reportable.REPORT, "作業規程名 : [" + planName + "]");
		if (isExtendDm) {
			reportable.report(Reportable.REPORT, "空き領域区分 : " + byte2String(byte80, 80, 1));
		}

		DMIndexRec dmIndexRec = new DMIndexRec(x, str1, str2, planName, versionNumber, list);

		int index = 0;
		String[] sheetNoArray = new String[Math.max(numSheet, 0)];
		byte[] byteCode = null;
		// Each sheet-number record holds ten 8-byte numbers, and reading stops once numSheet
		// entries are stored, so 23 sheets use three records holding 10, 10 and 3. A file that
		// ends early only produces a warning.
		for (int i = 0; i < numSheetNo; i++) {
			byteCode = readOneLine(bin);
			if (null == byteCode) {
				reportable.report(Reportable.WARNING, "ファイル" + fullName + "の図郭識別番号レコードが不足しています");
				break;
			}

			list.add(byteCode);
			for (int j = 0; j < 10; j++) {
				if (index >= sheetNoArray.length) {
					break;
				}
				String str = byte2String(byteCode, j * 8, 8);
				sheetNoArray[index] = str;
				index++;
				reportable.report(Reportable.REPORT, "図郭識別番号 " + index + " : [" + str + "]");
				if (index >= numSheet) {
					break;
				}
			}
		}
		dmIndexRec.setSheetNumber(sheetNoArray);

		for (int i = 0; i < numCategory; i++) {
			byteCode = readOneLine(bin);
			if (null == byteCode) {
				reportable.report(Reportable.WARNING, "ファイル" + fullName + "の使用分類コードレコードが不足しています");
				break;
			}
			// Each class-code record has the used code in bytes 0-3, the standard code in bytes
			// 4-7, data-type flags in bytes 8-16 that map to types 1-9, and the coordinate
			// dimension in byte 18.
			list.add(byteCode);
			int useCode = StringUtil.parseInt(byte2String(byteCode, 0, 4));
			int standCode = StringUtil.parseInt(byte2String(byteCode, 4, 4));
			dmIndexRec.setStandardCode(useCode, standCode);

			StringBuffer header = new StringBuffer("使用分類コード=" + useCode + ", 標準の分類コード=");
			if (useCode == standCode) {
				header.append("同じ");
			} else {
				header.append(standCode);
			}
			header.append(", 方向規定区分=" + byte2String(byteCode, 17, 1));
			header.append(", 座標次元区分=" + byte2String(byteCode, 18, 1));
			header.append(", 使用データタイプ=");

			if (byteCode[8] == '1') {
				header.append(" 面");
				dmIndexRec.setUseDataTypeFlag(useCode, 1);
			}
			if (byteCode[9] == '1') {
				header.append(" 線");
				dmIndexRec.setUseDataTypeFlag(useCode, 2);
			}
			if (byteCode[10] == '1') {
				header.append(" 円");
				dmIndexRec.setUseDataTypeFlag(useCode, 3);
			}
			if (byteCode[11] == '1') {
				header.append(" 円弧");
				dmIndexRec.setUseDataTypeFlag(useCode, 4);
			}
			if (byteCode[12] == '1') {
				header.append(" 点");
				dmIndexRec.setUseDataTypeFlag(useCode, 5);
			}
			if (byteCode[13] == '1') {
				header.append(" 方向");
				dmIndexRec.setUseDataTypeFlag(useCode, 6);
			}
			if (byteCode[14] == '1') {
				header.append(" 注記");
				dmIndexRec.setUseDataTypeFlag(useCode, 7);
			}
			if (byteCode[15] == '1') {
				header.append(" 属性");
				dmIndexRec.setUseDataTypeFlag(useCode, 8);
			}
			if (isExtendDm) {
				// 拡張DMではここは不整三角網またはグリッド
				if (byteCode[16] == '1') {
					header.append(" 不整三角網またはグリッド");
					dmIndexRec.setUseDataTypeFlag(useCode, 9);
				}
			} else {
				if (byteCode[16] == '1') {
					header.append(" グリッド");
					dmIndexRec.setUseDataTypeFlag(useCode, 9);
				}
			}

			// Only dimension values 0, 2 and 3 are stored; other values are logged.
			if (byteCode[18] == '0') {
				header.append(" 座標次元区分=0");
				dmIndexRec.setCoordDimensionKindDmDmi(useCode, 0);
			} else if (byteCode[18] == '2') {
				header.append(" 座標次元区分=2");
				dmIndexRec.setCoordDimensionKindDmDmi(useCode, 2);
			} else if (byteCode[18] == '3') {
				header.append(" 座標次元区分=3");
				dmIndexRec.setCoordDimensionKindDmDmi(useCode, 3);
			} else {
				Chk.wrt("DMReader::readIndexFile byte84c[18]=[" + byteCode[18]);
			}
			reportable.report(Reportable.REPORT, header.toString());
		}
		return dmIndexRec;
	}

	/**
	 * 次の84バイトを読み込む
	 */
	private final byte[] readOneLine(BufferedInputStream bin) throws DMFormatException, IOException {
		// Every record is read through this method. Fewer than 84 bytes means the end of the data
		// and returns null without moving the counters; the line feed is then consumed and not
		// returned.
		byte[] byteWorkR = new byte[84];
		if (bin.read(byteWorkR, 0, 84) != 84) {
			// 84バイト読めなかったとき
			return null;
		}

		byteCount += 84;

		// 改行文字を読み飛ばしてチェック
		bin.read(workByte2, 0, lineFeedCount);
		// Throws when lineFeedCount is 2 and the first byte is not CR and the second is not LF;
		// with a one-byte line feed nothing is checked.
		if (lineFeedCount == 2 && workByte2[0] != 13 && workByte2[1] != 10) {
			Chk.wrt("DMReader::readOneLine lineFeed");
			throw new DMFormatException(
				dmFullName + "の" + (currentLineNumber + 1) + "行のカラム数が８４以上です");
		}

		byteCount += lineFeedCount;

		// Because only full records are counted, this is the 1-based number of the record being
		// returned.
		currentLineNumber++;

		return byteWorkR;
	}

	/**
	 * 文字列の指定した位置(1起点)から数値を取得
	 */
	private double getDoubleValueFrom1(String line, int column, int length) {
		// Converts the 1-based column to a 0-based index, so column 36 with length 7 reads
		// characters 35 to 41.
		-- column;
		String strValue = Util.substring(line, column, column + length);
		return Util.parseDouble(strValue);
	}

	/**
	 * 文字列の指定した位置(1起点)から整数を取得
	 */
	private int getIntValueFrom1(String byte84, int column, int length) {
		-- column;
		String strValue = Util.substring(byte84, column, column + length);
		return Util.parseInt(strValue);
	}

	/**
	 * 文字列の指定した位置(1起点)から整数を取得
	 * 間に半角スペースを含む場合は補正する
	 */
	private int getIntValueFrom1_28_4(String byte84, int column, int length, int lineNumber, Reportable reportable) {
		-- column;
		String strValue = Util.substring(byte84, column, column + length);
		int len = strValue.length();
		String str = strValue;
		// Repairs a four-character count that has an inner blank. If the first two characters are
		// blank or the third is not, a non-blank first with a blank second keeps only the last
		// two, so '1 23' becomes '  23'. If the third is blank and the first two are not both
		// blank, only the last character is kept, so '12 3' becomes '   3'. Both repairs produce a
		// warning, and '  45' passes unchanged.
		if (len == 4) {
			Character a = strValue.charAt(0);
			Character b = strValue.charAt(1);
			Character c = strValue.charAt(2);
			Character d = strValue.charAt(3);
			if (a == ' ' && b == ' ' || c != ' ') {
				if (a != ' ' && b == ' ') {
					str = "  " + c + d;
					if (null != reportable) {
						String str2 = "行番号=" + lineNumber;
						reportable.report(Reportable.WARNING, str2 + "要素レコードのデータ数の文字列が「" + strValue + "」と、間に半角スペースを含むので、「" + str + "」として処理します");
					}
				}
			} else {
				str = "   " + d;
				if (null != reportable) {
					String str2 = "行番号=" + lineNumber;
					reportable.report(Reportable.WARNING, str2 + "要素レコードのデータ数の文字列が「" + strValue + "」と、間に半角スペースを含むので、「" + str + "」として処理します");
				}
			}
		}
		return Util.parseInt(str);
	}

	/**
	 * バイト列の指定した位置(1起点)から整数を取得
	 */
	public static int getIntValueFrom1(byte[] byt, int column, int length) {
		// Byte-array form of the 1-based parser: column 31 with length 5 reads bytes 30 to 34,
		// decoded with the platform default charset.
		return Util.parseInt(new String(byt, column - 1, length));
	}

	private String getStringFromJis(byte[] workR, int clumn, int length, final String displayErrorString, Reportable reportable, boolean isInputLog, Component parentFrame) {
		return displayErrorString;
	}

	/**
	 * 文字表現型Iの項目を扱う
	 */
	private final String byte2String(byte[] byt) {
		// Decodes with the platform default charset; used for single-byte fields and for whole
		// records before column parsing.
		return new String(byt);
	}

	/**
	 * Unlike the getIntValueFrom1 helpers, firstIndex here is 0-based.
	 */
	static final String byte2String(byte[] byt, int firstIndex, int length) {
		return new String(byt, firstIndex, length);
	}

	/**
	 * 文字表現型IIの項目を扱う
	 */
	private final String byte2FullString(byte[] byt, int firstIndex, int length) {
		// For isJspSimaDm and extended DM, full-width fields decode directly as UTF-8 or
		// Windows-31J. Old DM wraps the raw bytes between JIS_2BYTE and JIS_ASCII and decodes them
		// with StringUtil.newFromJisBytes, so a 64-byte field becomes a 70-byte buffer. On
		// UnsupportedEncodingException the bytes are decoded with the default charset instead.
		try {
			if (isJspSimaDm || isExtendDm) {
				if (isDmFileUTF8) {
					return new String(byt, firstIndex, length, EncodingSet.ENCODING_UTF8);
				} else {
					return new String(byt, firstIndex, length, EncodingSet.ENCODING_WINDOWS_31J);
				}
			}

			// JISの漢字シフトとASCIIシフトで挟む
			byte[] parsedJis = new byte[length + JIS_2BYTE.length + JIS_ASCII.length];
			int seq = 0;
			parsedJis[seq++] = JIS_2BYTE[0];
			parsedJis[seq++] = JIS_2BYTE[1];
			parsedJis[seq++] = JIS_2BYTE[2];

			int localIndex = firstIndex;
			for (int i = 0; i < length; i++) {
				parsedJis[seq++] = byt[localIndex++];
			}

			parsedJis[seq++] = JIS_ASCII[0];
			parsedJis[seq++] = JIS_ASCII[1];
			parsedJis[seq++] = JIS_ASCII[2];

			return StringUtil.newFromJisBytes(parsedJis);
		} catch (UnsupportedEncodingException e) {
			ErrorLog.println("DMReader::byte2String UnsupportedEncodingException");
			return new String(byt, firstIndex, length);
		}
	}

	/**
	 * A null array selects every class code. Otherwise the code must be a valid index whose entry
	 * is true, so a code past the end of the array is never selected.
	 */
	private static boolean isSelectedClassCode(boolean[] selectedClassCodes, int classCode) {
		return selectedClassCodes == null
			|| (classCode >= 0 && classCode < selectedClassCodes.length && selectedClassCodes[classCode]);
	}

	/**
	 * 0-based counterpart of getIntValueFrom1(byte[], ...).
	 */
	static int byte2int(byte[] byt, int firstIndex, int length) {
		String str = new String(byt, firstIndex, length);
		return Util.parseInt(str);
	}
}
