/*
 * Turns a DMData model into fixed-width 84-byte DM text records, each ending in CR LF, and
 * separately writes index files from a DMIndexRec. writeDmFile sets convertMode for the whole run.
 * It then writes the stored index lines, the sheet records (patched with element and record
 * totals, version digits and text-encoding changes) and each top-level group through writeGroup,
 * which hands every element to a writer for its type. Those writers copy the element's stored
 * header record, overwrite fields at fixed offsets with right-aligned integers from
 * getIntegerString, and print coordinate lines relative to the sheet's minimum corner, scaled by
 * the data's coordinate ratios. The per-class elemCount counters are state shared by all element
 * writers and are reset at the start of every group. convertMode, dmVersionNumber and the flags
 * that writeDmFile clears stay set on the instance after a run.
 */
package ixdefen.file.dm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class DMWriter 
{
	/**
	 * Byte pair written two at a time to pad JIS-encoded text fields, both in annotation blocks
	 * and in updateLineFull.
	 */
	private static final int JIS_SPACE1 = 0x21;
	private static final int JIS_SPACE2 = 0x21;

	/**
	 * Used as the modulus for the 4-digit element serial number, as the split size (minus one) for
	 * long polylines and, through CODE_COUNT_MAX, as the size of the tables indexed by class code.
	 */
	private static final int CODE_COUNT_NUMBER = 10000;
	
	/**
	 * The first half of each name is the format the data was read as; writeDmFile logs a mismatch
	 * with dmData.isFromExtendDm but still writes. The second half is the output format. Only the
	 * EXTEND output modes write Shift JIS or UTF-8 text, zero-fill blank class and date fields and
	 * store z multiplied by 1000.
	 */
	public static final int CONVERT_MODE_NORMAL_NORMAL = 0;
	public static final int CONVERT_MODE_EXTEND_EXTEND = 1;
	public static final int CONVERT_MODE_NORMAL_EXTEND = 2;
	public static final int CONVERT_MODE_EXTEND_NORMAL = 3;
	
	/**
	 * Set only by writeDmFile and read by the sheet writer and every element writer; stays
	 * NORMAL_NORMAL until the first writeDmFile call.
	 */
	private int convertMode = CONVERT_MODE_NORMAL_NORMAL;
	
	private static final int CODE_COUNT_MAX = CODE_COUNT_NUMBER;
	
	/**
	 * Element counters indexed directly by class code, so every class code must be below
	 * CODE_COUNT_MAX. Zeroed at the start of every writeGroup call, nested groups included.
	 */
	private int[] elemCount = new int[CODE_COUNT_MAX];
	
	private DMData dmData;
	
	/**
	 * In normal output a 3D contour keeps 3D coordinate lines only when this is true; writeDmFile
	 * clears it for extend output and it stays cleared.
	 */
	private boolean contourTo3D = false;
	/**
	 * When true, each point element is followed by a coordinate record and its header counts
	 * become 1; writeDmFile clears it for extend output.
	 */
	private boolean pointHasCoordRecord = false;
	/**
	 * For normal output of 2D elements, picks seven blanks over a right-aligned 0 in the value
	 * field at 0x31; the constructor forces it true for JSP SIMA data.
	 */
	private boolean attributeValueSpace = true;
	
	// ｙｘの座標値を書き込むかどうかのフラグ
	private boolean typicalPointZero = true;
	
	/**
	 * Set by setZeroPadding; unused coordinate cells at the end of a line are then printed as a
	 * right-aligned 0 instead of seven blanks.
	 */
	private boolean zeroPadding = false;

	/**
	 * -1 means not yet decided; writeSheetRecord then picks 0 or 1 from convertMode and forces 2
	 * when the record total exceeds 9999999. Version 2 splits the record count in the second sheet
	 * record and, with UTF-8 extend output, converts sheet text to UTF-8.
	 */
	private int dmVersionNumber = -1;
	
	/**
	 * Selects UTF-8 instead of the platform default encoding for the output stream; it also makes
	 * extend output encode annotations in UTF-8 and, in version 2, convert Shift JIS sheet text to
	 * UTF-8.
	 */
	private boolean isSaveCharacterCodeUFT8 = false;
	
	/**
	 * The typicalPointAttributeValueSpace_ argument is stored as typicalPointZero, which zeroes
	 * the typical point of arcs, directions and polylines. Of the data versions, only 2 is kept in
	 * dmVersionNumber. The values -1, 0, 1 and 9 leave it undecided for writeSheetRecord; any
	 * other value is logged and also left undecided.
	 */
	public DMWriter(
		DMData			dmData_, 
		boolean			contourTo3D_, 
		boolean			pointHasCoordRecord_, 
		boolean			typicalPointAttributeValueSpace_,
		boolean			attributeValueSpace_
		)
	{
		dmData = dmData_;
		contourTo3D = contourTo3D_;
		pointHasCoordRecord = pointHasCoordRecord_;

		typicalPointZero = typicalPointAttributeValueSpace_;
		if (dmData.isJspSimaDm()) {
			attributeValueSpace = true;
		} else {
			attributeValueSpace = attributeValueSpace_;
		}
		
		int version = dmData_.getVersionInt();
		switch (version) {
		case -1: break;
		case 0: break;
		case 1: break;
		case 2: this.dmVersionNumber = version; break;
		case 9: break;
		default: ErrorLog.println("DMWriter::DMWriter version = " + version); break;			
		}
		
		// Data read from a UTF-8 file is written back as UTF-8 unless
		// setSaveCharacterCodeUFT8_false is called before writeDmFile.
		if (dmData.isDmFileUTF8()) {
			Chk.wrt("DMWriter::DMWriter set isSaveCharacterCodeUFT8 true");
			this.isSaveCharacterCodeUFT8 = true;
		}
		
	}
	
	/**
	 * UTF8で出力する
	 */
	public void setSaveCharacterCodeUFT8_true()
	{
		Chk.wrt("DMWriter::setSaveCharacterCodeUFT8_true called");
		// Overrides the choice the constructor made from dmData; the stream encoding is chosen at
		// the next writeDmFile call.
		this.isSaveCharacterCodeUFT8 = true;
	}
	
	/**
	 * UTF8で出力しない (UTF-8 で読んだDMでも ShiftJIS で出力する)
	 */
	public void setSaveCharacterCodeUFT8_false()
	{
		Chk.wrt("DMWriter::setSaveCharacterCodeUFT8_false called");
		// Every text field and annotation then goes through the Shift JIS or JIS paths, even for
		// data read as UTF-8.
		this.isSaveCharacterCodeUFT8 = false;
	}
	
	/**
	 * DMのバージョン番号を2にする
	 */
	public void setDmVersionNumberTo_2()
	{
		Chk.wrt("DMWriter::setDmVersionNumberTo_2 called");
		// A fixed version 2 skips the mode-based choice in writeSheetRecord and makes the second
		// sheet record carry the split record count.
		this.dmVersionNumber = 2;
	}
	
	public boolean setUp()
	{
		// Returns true and changes no state.
		return true;
	}

	private String getGroupHeaderRecord(
		DMWriterOption	writerOption_,
		DMGroup			dmGroup_, 
		Reportable		reportable_,
		boolean			needGeometryWhenIndex_
		)
	{
		// Counts elements by record type. Record types index tmp directly, so they must lie
		// between 0 and 10. From byte 18 the header gets 5-digit fields: children (elements plus
		// subgroups), subgroups, then types 1 to 8 at 28, 33 and so on up to 63. Byte 68 gets a
		// digit that is 1 when any type 9 or 10 element exists.
		int tmp[] = new int[11];
		Object[] dmElemArray = dmGroup_.getElementArrayShallow(needGeometryWhenIndex_);
		if (dmElemArray != null) {
			for (int i=0; i<dmElemArray.length; i++) {
				tmp[((DMElem)dmElemArray[i]).getRecordType()]++;
			}
		} else {
			Chk.wrt("DMWriter::headerRecord elements is null");
		}

		// Used without a null check, so getGroupArrayShallow must return an array here, unlike the
		// element array above.
		Object[] dmGroupArray = dmGroup_.getGroupArrayShallow();
		int elementCount = (dmElemArray != null ? dmElemArray.length : 0) + dmGroupArray.length;
		StringBuffer sb = new StringBuffer(dmGroup_.getHeaderRecord());
		int idx = 18;
		updateLineInt(sb, idx, 5, elementCount);
		idx += 5;
		updateLineInt(sb, idx, 5, dmGroupArray.length);
		idx += 5;
		updateLineInt(sb, idx, 5, tmp[1]);
		idx += 5;
		updateLineInt(sb, idx, 5, tmp[2]);
		idx += 5;
		updateLineInt(sb, idx, 5, tmp[3]);
		idx += 5;
		updateLineInt(sb, idx, 5, tmp[4]);
		idx += 5;
		updateLineInt(sb, idx, 5, tmp[5]);
		idx += 5;
		updateLineInt(sb, idx, 5, tmp[6]);
		idx += 5;		
		updateLineInt(sb, idx, 5, tmp[7]);
		idx += 5;
		updateLineInt(sb, idx, 5, tmp[8]);
		idx += 5;
		updateLineInt(sb, idx, 1, (tmp[9] > 0 || tmp[10] > 0 ? 1 : 0));
		
		// Moves a deletion-date '0000' that sits one byte too far right: with a blank at 77 and
		// zeros at 78 to 81, the zeros end up at 77 to 80 and 81 becomes blank, so ' 0000' turns
		// into '0000 '. The change is reported.
		if (sb.charAt(77) == ' ' &&
			sb.charAt(78) == '0' && sb.charAt(79) == '0' && sb.charAt(80) == '0' && sb.charAt(81) == '0') {
			sb.setCharAt(77, '0');
			sb.setCharAt(81, ' ');
			if (reportable_ != null) {
				reportable_.report(Reportable.REPORT, 
					"グループヘッダレコード(" + dmGroup_.getClassCode() + ")の消去年月の\"0000\"の位置のずれを修正しました");
			}			
		}
		
		// Extend output zero-fills blank classification fields and the three 4-byte dates at 69,
		// 73 and 77.
		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			setClassSpaceZero(writerOption_, sb);
			setDateSpaceZero(sb, 69); // 登録年月
			setDateSpaceZero(sb, 73); // 修正年月
			setDateSpaceZero(sb, 77); // 消去年月
			break;
		default: break;
		}
		
		return sb.toString();		
	}
	
	private final int getElementTotalCount(boolean needGeometryWhenIndex_)
	{
		// Sums DMGroup.getElementCount over the top-level groups of dmData; writeSheetRecord
		// writes the result as the 6-digit element total in the second sheet record.
		int totalCount = 0;
		Object[] groupArray = dmData.getGroupArrayShallow();
		for (int i=0; i<groupArray.length; i++) {
			totalCount += ((DMGroup)groupArray[i]).getElementCount(needGeometryWhenIndex_);
		}
		return totalCount;
	}

	private final int getRecordTotalCount(			
		DMWriterOption	writerOption_,
		boolean			needGeometryWhenIndex_)
	{
		// Each group counts its records under the current convertMode and flags, so this must run
		// after writeDmFile has set them. writeSheetRecord uses the sum both for the record count
		// field and for the version 2 decision.
		int recordCount = 0;
		Object[] dmGroupArray = dmData.getGroupArrayShallow();
		for (int i=0; i<dmGroupArray.length; i++) {
			recordCount += ((DMGroup)dmGroupArray[i]).getRecordCount(
				convertMode, contourTo3D, pointHasCoordRecord, writerOption_, needGeometryWhenIndex_);
		}
		return recordCount;		
	}
	
	public final boolean writeDmFile(
		String			filename_, 
		int				convertMode_,
		Reportable		reportable_,
		boolean			needGeometryWhenIndex_
		)
	{
		// With no writer option, every option check in the element writers falls back to its
		// default for a null option.
		return writeDmFile(
			filename_, convertMode_, null, reportable_, needGeometryWhenIndex_);
	}
	
	public final boolean writeDmFile(
		String			filename_, 
		int				convertMode_,
		DMWriterOption	writerOption_,
		Reportable		reportable_,
		boolean			needGeometryWhenIndex_
		)
	{
		// Returns false for an unknown mode, and false with a warning when the file cannot be
		// opened. A mode whose source half does not match the data is only logged. Output order is
		// fixed: index lines, sheet records, then each top-level group recursively.
		switch (convertMode_) {
		case CONVERT_MODE_NORMAL_NORMAL:
		case CONVERT_MODE_NORMAL_EXTEND:
			if (dmData.isFromExtendDm()) {
				ErrorLog.println("DMWriter::writeDmFile data is extend convertMode=" + convertMode_);
			}
			break;
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_EXTEND_NORMAL:
			if (!dmData.isFromExtendDm()) {
				ErrorLog.println("DMWriter::writeDmFile data is normal convertMode=" + convertMode_);
			}
			break;
		default:
			ErrorLog.println("DMWriter::writeDmFile convertMode=" + convertMode_);
			return false;
		}
		
		switch (convertMode_) {
		case CONVERT_MODE_NORMAL_NORMAL:
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
		case CONVERT_MODE_EXTEND_NORMAL:
			// Stored before any record is written because getRecordTotalCount, writeSheetRecord
			// and every element writer read it.
			this.convertMode = convertMode_;
			// Clearing these two flags for extend output is permanent, so a later normal-mode call
			// on the same writer still sees them cleared.
			switch (convertMode_) {
			case CONVERT_MODE_EXTEND_EXTEND:
			case CONVERT_MODE_NORMAL_EXTEND:
				contourTo3D = false;
				pointHasCoordRecord = false;
				break;
			}			
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(filename_);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
				PrintStream printStream = null;
				// UTF-8 output uses the auto-flushing constructor with an explicit encoding;
				// otherwise the stream uses the platform default encoding.
				if (isSaveCharacterCodeUFT8) {
					try {
						Chk.wrt("DMWriter::writeDmFile set printStream option to UTF-8");
						printStream = new CrLfPrintStream(
							bufferedOutputStream, true, EncodingSet.ENCODING_UTF8);
					} catch (UnsupportedEncodingException e) {
						ErrorLog.println("DMWriter::writeDmFile exception for PrintStream");		
						return false;
					}
					
				} else {
					printStream = new CrLfPrintStream(bufferedOutputStream);	
				}		
				writeIndexRecord(printStream);
				writeSheetRecord(printStream, writerOption_, reportable_, needGeometryWhenIndex_);
				Object[] dmGroupArray = dmData.getGroupArrayShallow();
				for (int i=0; i<dmGroupArray.length; i++) {
					writeGroup(writerOption_, (DMGroup)dmGroupArray[i], 1, printStream, reportable_, needGeometryWhenIndex_);
				}
				// Closing flushes the buffered bytes through to the file.
				printStream.close();
				return true;
			} catch (FileNotFoundException fnfe) {
				if (reportable_ != null) {
					reportable_.report(Reportable.WARNING, 
						"ファイル" + filename_ + "を開くことができません");
				}
				return false;
			}
		default:
			ErrorLog.println("DMWriter::writeDmFile convertMode=" + convertMode_);
			return false;
		}
	}

	private void writeIndexRecord(PrintStream printStream)
	{
		// Copies the stored index lines unchanged. A String entry is printed as text; any other
		// entry must be a byte[] and is written raw, both followed by CR LF. With no index lines
		// nothing is written.
		Object[] indexArray = dmData.getIndexRecord();
		if (indexArray == null) {
			return;
		}
		int lineCount = indexArray.length;
		for (int i=0; i<lineCount; i++) {
			if (indexArray[i] instanceof String) {
				printStream.println((String)indexArray[i]);
			} else {
				byte[] byteArray = (byte[])indexArray[i];
				printStream.write(byteArray, 0, byteArray.length);
				printStream.println();
			}
		}
	}

	private void writeSheetRecord(
		PrintStream		printStream_, 
		DMWriterOption	writerOption_,
		Reportable		reportable_,
		boolean			needGeometryWhenIndex_)
	{
		// Needs at least two stored records; with fewer, the problem is logged and no sheet record
		// is written. The first two records are patched and an optional third is copied. Then come
		// blockNumberOfOutlineElement+1 blocks, each a device record, a survey-range record and
		// its course records. Any records left over are copied raw. Running out of records at any
		// point simply ends the output.
		Object[] sheetArray = dmData.getSheetRecord();
		if (sheetArray == null) {
			ErrorLog.println("DMWriter::writeSheetRecord null sheetRecord");
			return;
		}
		int lineCount = sheetArray.length;
		if (lineCount < 2) {
			ErrorLog.println("DMWriter::writeSheetRecord length=" + lineCount);
			return;
		}
		
		// An undecided version becomes 1 for extend output and 0 for normal output.
		if (dmVersionNumber == -1) {
			switch (convertMode) {
			case CONVERT_MODE_NORMAL_NORMAL: 
				dmVersionNumber = 0; 
				break;			
			case CONVERT_MODE_EXTEND_EXTEND: 
				dmVersionNumber = 1; 
				break;			
			case CONVERT_MODE_NORMAL_EXTEND: 
				dmVersionNumber = 1; 
				break;			
			case CONVERT_MODE_EXTEND_NORMAL: 
				dmVersionNumber = 0; 
				break;			
			default:
				ErrorLog.println("DMWriter::writeSheetRecord unknown convertMode = " + convertMode);
				break;
			}
		}
		
		// A total above 9999999 does not fit the 7-digit count, so version 2, with its extra
		// 3-digit block field, is forced.
		int totalRecCount = getRecordTotalCount(writerOption_, needGeometryWhenIndex_);
		if (totalRecCount > 9999999) {
			dmVersionNumber = 2;
		}
		
		int i = 0;
		// Each sheet record that gets converted must be at least 84 bytes, since 84 bytes are
		// copied into this buffer.
		byte[] buf = new byte[84];
		byte[] line1 = (byte[])sheetArray[i++];
		byte[] line2 = (byte[])sheetArray[i++];
		switch (convertMode) {
		case CONVERT_MODE_NORMAL_NORMAL:	
			// Normal-to-normal output writes the first record exactly as read.
			printStream_.write(line1, 0, line1.length);
			break;
		case CONVERT_MODE_EXTEND_EXTEND:	
			System.arraycopy(line1, 0, buf, 0, 84);
			int rec1Index2Ver = 1;
			// In version 2 with UTF-8 output, the sheet name and title are converted from Shift
			// JIS to UTF-8 in place. Otherwise trailing full-width spaces in them are replaced
			// through updateSpaceHalf.
			if (dmVersionNumber == 2 && this.isSaveCharacterCodeUFT8) {
				DMWriteUtil.change_SJIS_to_UTF8(buf, 10, 20, reportable_); // 図郭名称
				DMWriteUtil.change_SJIS_to_UTF8(buf, 35, 30, reportable_); // タイトル名
				rec1Index2Ver = 0;
			}			
			if (rec1Index2Ver == 1) {
				updateSpaceHalf(buf, 10, 20, "図郭名称", reportable_);
				updateSpaceHalf(buf, 35, 30, "タイトル名", reportable_);
			}
			// A blank 2-byte field at 65 becomes ' 0'.
			updateIntegerSpace2Zero(buf, 65, 2);
			// version 2.0の時
			if (dmVersionNumber == 2) {
				DMWriter.updateLineInt(buf, 67, 1, 2);
			}
			printStream_.write(buf, 0, buf.length);
			break;
		case CONVERT_MODE_NORMAL_EXTEND:	
			System.arraycopy(line1, 0, buf, 0, 84);
			// Normal-to-extend output converts the two JIS text fields to Shift JIS and stamps '1'
			// at byte 67 and '0' at byte 68.
			updateJIS2SJIS(buf, 10, 20); // 図郭名称
			updateJIS2SJIS(buf, 35, 30); // タイトル名
			updateSpaceHalf(buf, 10, 20, "図郭名称", reportable_);
			updateSpaceHalf(buf, 35, 30, "タイトル名", reportable_);
			updateIntegerSpace2Zero(buf, 65, 2);
			updateLineInt(buf, 67, 1, 1);
			updateLineInt(buf, 68, 1, 0);
			printStream_.write(buf, 0, buf.length);
			break;
		case CONVERT_MODE_EXTEND_NORMAL:	
			System.arraycopy(line1, 0, buf, 0, 84);
			// Extend-to-normal output converts the text back to JIS and blanks bytes 67 and 68.
			updateSJIS2JIS(buf, 10, 20); // 図郭名称
			updateSJIS2JIS(buf, 35, 30); // タイトル名
			buf[67] = 0x20;
			buf[68] = 0x20;
			printStream_.write(buf, 0, buf.length);
			break;
		}
		printStream_.println();

		// Read from the unconverted first record; the block loop below runs this many times plus
		// one.
		int blockNumberOfOutlineElement = DMReader.getIntValueFrom1(line1, 66, 2);
		
		// Second record: the 6-digit element total goes at 31 and the 7-digit record total at 37.
		updateLineInt(line2, 31, 6, getElementTotalCount(needGeometryWhenIndex_));
		
		if (dmVersionNumber == 2) {
			// Version 2 splits the record total into its low seven digits at 37 and the quotient
			// plus one at 81. For example, 12,345,678 records writes 2345678 and 2.
			DMWriter.updateLineInt(line2, 37, 7, (totalRecCount % 10000000));
			int secondBlock = (totalRecCount / 10000000) + 1;
			DMWriter.updateLineInt(line2, 81, 3, secondBlock);
		} else {
			updateLineInt(line2, 37, 7, totalRecCount);
		}
		
		// Detects four 7-byte coordinates at 47 to 74 that equal, in order, the values at 0, 21,
		// 14 and 7. They are rewritten in the order 14, 7, 0, 21 and the swapped corners are
		// reported.
		if (isSameByte(line2, 0, 47) &&
			isSameByte(line2, 21, 54) &&
			isSameByte(line2, 14, 61) &&
			isSameByte(line2, 7, 68)
			) {
				int destIndex = 47;
				System.arraycopy(line2, 14, line2, destIndex, 7);
				destIndex += 7;
				System.arraycopy(line2, 7, line2, destIndex, 7);
				destIndex += 7;
				System.arraycopy(line2, 0, line2, destIndex, 7);
				destIndex += 7;
				System.arraycopy(line2, 21, line2, destIndex, 7);
				destIndex += 7;
				if (reportable_ != null) {
					reportable_.report(Reportable.ATTENTION, 
						"図郭座標(2)の左上と右下が入れ替わっているのを修正しました");
				}
		}	
		
		// Extend output fills an all-blank range 47 to 74 with the same reordered copy of the four
		// values at 0 to 27.
		switch (convertMode)
		{
		case DMWriter.CONVERT_MODE_EXTEND_EXTEND:
		case DMWriter.CONVERT_MODE_NORMAL_EXTEND:
			boolean allSpace = true;
			for (int j=47; j<75; j++) {
				if (line2[j] != ' ') {
					allSpace = false;
					break;
				}
			}
			if (allSpace) {
				int destIndex = 47;
				System.arraycopy(line2, 14, line2, destIndex, 7);
				destIndex += 7;
				System.arraycopy(line2, 7, line2, destIndex, 7);
				destIndex += 7;
				System.arraycopy(line2, 0, line2, destIndex, 7);
				destIndex += 7;
				System.arraycopy(line2, 21, line2, destIndex, 7);
				destIndex += 7;
			}
			break;
		}
		
		printStream_.write(line2, 0, line2.length);
		printStream_.println();
		
		// The third record is optional and copied unchanged.
		if (lineCount > i) {
			byte[] line3 = (byte[])sheetArray[i++];
			printStream_.write(line3, 0, line3.length);
			printStream_.println();
		}
		
		for (int blockIndex=0; blockIndex<=blockNumberOfOutlineElement; blockIndex++) {

			if (i >= lineCount) {
				break;
			}
			
			// 施業団記録
			byte[] line4 = (byte[])sheetArray[i++];			
			// The device record is converted in the shared buffer. For extend output, blank
			// creation and update dates at 0 and 4 are first zero-filled.
			System.arraycopy(line4, 0, buf, 0, 84);
			switch (convertMode) {
			case CONVERT_MODE_EXTEND_EXTEND: 
				setDateSpaceZero(buf, 0x00); // 作成年月	00-04
				setDateSpaceZero(buf, 0x04); // 更新年月	04-08
				int rec4Index2Ver = 1;
				// Version 2 with UTF-8 converts the device name and the approval number to UTF-8.
				// Otherwise only their trailing full-width spaces are replaced.
				if (dmVersionNumber == 2 && this.isSaveCharacterCodeUFT8) {			
					DMWriteUtil.change_SJIS_to_UTF8(buf, 10, 30, reportable_); // 入力機器名称 10-40
					DMWriteUtil.change_SJIS_to_UTF8(buf, 40, 30, reportable_); // 公共測量承認番号 40-70
					rec4Index2Ver = 0;
				}
				if (rec4Index2Ver == 1) {
					updateSpaceHalf(buf, 10, 30, "入力機器名", reportable_);
					updateSpaceHalf(buf, 40, 30, "公共測量承認番号", reportable_);
				}
				
				break;
			case CONVERT_MODE_NORMAL_EXTEND:	
				setDateSpaceZero(buf, 0x00); // 作成年月
				setDateSpaceZero(buf, 0x04); // 更新年月
				// Normal-to-extend output converts both 30-byte fields from JIS to Shift JIS and
				// then replaces trailing full-width spaces.
				updateJIS2SJIS(buf, 10, 30); // 入力機器名称
				updateJIS2SJIS(buf, 40, 30); // 公共測量承認番号
				updateSpaceHalf(buf, 10, 30, "入力機器名", reportable_);
				updateSpaceHalf(buf, 40, 30, "公共測量承認番号", reportable_);
				break;
			case CONVERT_MODE_EXTEND_NORMAL:	
				updateSJIS2JIS(buf, 10, 30); // 入力機器名称
				updateSJIS2JIS(buf, 40, 30); // 公共測量承認番号
				break;				
			default : break;
			}
			// line4 must be exactly 84 bytes: the copy above needs 84 and buf holds only 84.
			printStream_.write(buf, 0, line4.length);
			printStream_.println();
			
			// DMReader.getIntValueFrom1(line4, 10, 1) on the unconverted record gives the number
			// of course records that follow this block's survey-range record.
			int courseCount = DMReader.getIntValueFrom1(line4, 10, 1);
			
			if (i >= lineCount) {
				break;
			}
			
			// 測量範囲記録
			byte[] line5 = (byte[])sheetArray[i++];
			System.arraycopy(line5, 0, buf, 0, 84);
			switch (convertMode) {
			case CONVERT_MODE_EXTEND_EXTEND: 
				int rec4Index2Ver = 1;
				if (dmVersionNumber == 2 && this.isSaveCharacterCodeUFT8) {
					// The 40-byte organization name at 0 is converted the same way as the device
					// record's text.
					DMWriteUtil.change_SJIS_to_UTF8(buf, 0, 40, reportable_); // 作業機関
					rec4Index2Ver = 0;
				}
				if (rec4Index2Ver == 1) {
					updateSpaceHalf(buf, 0, 40, "作業機関名", reportable_);
				}
				// Eight 4-byte numeric fields from 40 to 71 each get '0' in their last byte when
				// blank.
				updateIntegerSpace2Zero(buf, 40, 4);
				updateIntegerSpace2Zero(buf, 44, 4);
				updateIntegerSpace2Zero(buf, 48, 4);
				updateIntegerSpace2Zero(buf, 52, 4);
				updateIntegerSpace2Zero(buf, 56, 4);
				updateIntegerSpace2Zero(buf, 60, 4);
				updateIntegerSpace2Zero(buf, 64, 4);
				updateIntegerSpace2Zero(buf, 68, 4);
				break;
			case CONVERT_MODE_NORMAL_EXTEND:	
				updateJIS2SJIS(buf, 0, 40); // 作業機関名称
				updateSpaceHalf(buf, 0, 40, "作業機関名", reportable_);
				updateIntegerSpace2Zero(buf, 40, 4);
				updateIntegerSpace2Zero(buf, 44, 4);
				updateIntegerSpace2Zero(buf, 48, 4);
				updateIntegerSpace2Zero(buf, 52, 4);
				updateIntegerSpace2Zero(buf, 56, 4);
				updateIntegerSpace2Zero(buf, 60, 4);
				updateIntegerSpace2Zero(buf, 64, 4);
				updateIntegerSpace2Zero(buf, 68, 4);
				break;				
			case CONVERT_MODE_EXTEND_NORMAL:	
				updateSJIS2JIS(buf, 0, 40); // 作業機関名称
				break;				
			default : break;
			}
			printStream_.write(buf, 0, line5.length);
			printStream_.println();
			
			for (int j=0; j<courseCount; j++) {
				if (i >= lineCount) {
					break;
				}
				byte[] line6 = (byte[])sheetArray[i++];
				// Course records are copied after their course numbers are left-aligned.
				leftAlignmnetCourseNumber(line6, reportable_);
				printStream_.write(line6, 0, line6.length);
				printStream_.println();
			}
		}	
		
		// Remaining records are copied unchanged; j only bounds the loop while i walks the array.
		for (int j=i; j<sheetArray.length; j++) {
			byte[] line = (byte[])sheetArray[i++];
			printStream_.write(line, 0, line.length);
			printStream_.println();
		}

	}

	/**
	 * 7バイト分が一致するかどうか
	 */
	private boolean isSameByte(byte[] line_, int startIndex_, int immediateRow_)
	{
		// Compares 7 bytes starting at startIndex_ with 7 bytes starting at immediateRow_; both
		// ranges must lie inside line_.
		int loopLength = 7;
		for (int i=0; i<loopLength; i++) {
			if (line_[startIndex_] != line_[immediateRow_]) {
				return false;
			}
			startIndex_++;
			immediateRow_++;
		}
		
		return true;
	}
	
	private void writeGroup(
		DMWriterOption 	writerOption_,
		DMGroup			dmGroup_, 
		int				hierarchyLevel_, 
		PrintStream 	printStream_,
		Reportable		reportable_,
		boolean			needGeometryWhenIndex_
		)
	{		
		// Writes the header, then the elements in stored order, then, at level 1 only, the
		// subgroups as level 2. Other levels are logged but still written, and their subgroups are
		// skipped with another log.
		switch (hierarchyLevel_) {
		case 1:
		case 2:
			break;
		default:
			ErrorLog.println("DMWriter::writeGroup layerLevel = " + hierarchyLevel_);
			break;
		}
		// Serial numbers restart in every group, nested ones included; a parent's elements are all
		// written before its subgroups, so this reset does not disturb them.
		for (int i=0; i<elemCount.length; i++) elemCount[i] = 0;			
		
		// A group that contributes no records is skipped entirely, header and subgroups included.
		if (dmGroup_.getRecordCount(
			convertMode, contourTo3D, pointHasCoordRecord, writerOption_, needGeometryWhenIndex_) == 0) {
			return;
		}
		printStream_.println(getGroupHeaderRecord(writerOption_, dmGroup_, reportable_, needGeometryWhenIndex_));
		Object[] dmElemArray = dmGroup_.getElementArrayShallow(needGeometryWhenIndex_);
		int recogNumberInt = -1;
		switch (hierarchyLevel_) {
		case 1: 
			break;
		case 2: 
			// With is_group3_recog_number_same_to_group2, every element of a level-2 group takes
			// the group's recognition number as its 4-digit serial at byte 12 instead of its
			// count.
			if (writerOption_ != null && writerOption_.is_group3_recog_number_same_to_group2) {
				recogNumberInt = dmGroup_.getRecogNumberInt();
				Chk.wrt("DMWriter::writeGroup recog_number_2 = [" + recogNumberInt + "]");
			}
			break;
		default:
			ErrorLog.println("DMWriter::writeGroup layerLevel = " + hierarchyLevel_);
			break;
		}
		if (dmElemArray != null) {
			int elemCount = dmElemArray.length;
			for (int j=0; j<elemCount; j++) {
				DMElem dmElem = (DMElem)dmElemArray[j];
				switch (dmElem.getRecordType()) {
				case DMElem.RECORD_TYPE_POLYGON:
				case DMElem.RECORD_TYPE_POLYLINE:
					writePolyline0(writerOption_, (DMPolyline)dmElem, recogNumberInt, printStream_);
					break;				
				case DMElem.RECORD_TYPE_CIRCLE:
				case DMElem.RECORD_TYPE_ARC:
					writeArc(writerOption_, (DMArc)dmElem, recogNumberInt, printStream_);
					break;				
				case DMElem.RECORD_TYPE_POINT:
					writePoint(writerOption_, (DMPoint)dmElem, recogNumberInt, printStream_);
					break;				
				case DMElem.RECORD_TYPE_DIRECTION:
					writeDirection(writerOption_, (DMDirection)dmElem, recogNumberInt, printStream_);
					break;				
				case DMElem.RECORD_TYPE_ANNOTATION:
					writeAnnotation(writerOption_, (DMAnnotation)dmElem, recogNumberInt, printStream_);
					break;				
				case DMElem.RECORD_TYPE_ATTRIBUTE:
					writeAttribute(writerOption_, (DMAttribute)dmElem, recogNumberInt, printStream_);
					break;				
				case DMElem.RECORD_TYPE_GRID:
					writeGrid(writerOption_, (DMGridElem)dmElem, recogNumberInt, printStream_, needGeometryWhenIndex_);
					break;				
				case DMElem.RECORD_TYPE_TIN:
					writeTin(writerOption_, (DMTinElem)dmElem, recogNumberInt, printStream_, needGeometryWhenIndex_);
					break;				
				default : ErrorLog.println("DMWriter::writeGroup unknown record type"); break;
				}
			}
		}
		Object[] dmGroupArray = dmGroup_.getGroupArrayShallow();
		if (dmGroupArray != null && dmGroupArray.length > 0) {
			switch (hierarchyLevel_) {
			case 1: 
				for (int j=0; j<dmGroupArray.length; j++) {
					writeGroup(writerOption_, (DMGroup)dmGroupArray[j], hierarchyLevel_+1, printStream_, reportable_, needGeometryWhenIndex_);
				}
				break;
			default:
				ErrorLog.println("DMWriter::writeGroup layerLevel = " + hierarchyLevel_);
				break;
			}
		}
	}
	
	private void writeAnnotation(
		DMWriterOption 	writerOption_,
		DMAnnotation	dmAnnotation_, 
		int 			annotationRecogNumber_, 
		PrintStream 	printStream_)
	{
		// Writes an annotation header followed by its text blocks. The header gets the class code
		// at 2, the serial at 12, the block digit at 83, the typical point from the annotation's
		// own x and y, and the value field at 0x31. In the four known modes the text is re-encoded
		// and split into 64-byte blocks.
		String recordStr = dmAnnotation_.getElementRecord();
		StringBuffer sb = new StringBuffer(recordStr);
		
		int classCode = dmAnnotation_.getClassCode();
		elemCount[classCode]++;
		updateLineInt(sb, 2, 4, classCode);
		// The serial is the count modulo 10000 and byte 83 holds count/10000+1, so the 10001st
		// element of a class writes '   1' and '2'. From 90000 elements on, byte 83 overflows to
		// '9'. A recognition number, when given, replaces the serial.
		updateLineInt(sb, 12, 4, (elemCount[classCode]%10000));
		if (annotationRecogNumber_ >= 0) {
			updateLineInt(sb, 12, 4, annotationRecogNumber_);
		}
		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			setClassSpaceZero(writerOption_, sb);
			setDateSpaceZero(sb, 65); // 作成年月
			setDateSpaceZero(sb, 69); // 登録年月
			setDateSpaceZero(sb, 73); // 修正年月
			break;
		default: break;
		}
		updateLineInt(sb, 83, 1, (elemCount[classCode] / CODE_COUNT_NUMBER) + 1);
		
		// 移動座標(集計点のxy座標)
		updateTypicalPoint(
			7,
			dmAnnotation_.getCoordX(), 
			dmAnnotation_.getCoordY(),
			false, sb);
		
		// 集計点のz座標
		if (dmAnnotation_.is3D()) {
			// JSP SIMA data and extend output store z times 1000. Normal output stores z divided
			// by the z ratio, moved 0.00001 away from zero before truncation, so 12.9999999
			// becomes 13.
			if (dmData.isJspSimaDm()) {
				updateLineInt(sb, 0x31, 7, (int)((dmAnnotation_.getCoordZ())*1000.0));
			} else {
				double cptZ = dmData.getCoordRatioZ();
				switch (convertMode) {
				case CONVERT_MODE_EXTEND_EXTEND:
				case CONVERT_MODE_NORMAL_EXTEND:
					updateLineInt(sb, 0x31, 7, (int)((dmAnnotation_.getCoordZ())*1000.0));
					break;
				default:
					double cptZ2 = dmAnnotation_.getCoordZ()/cptZ;
					updateLineInt(sb, 0x31, 7, 
							(int)(cptZ2 + (cptZ2 >= 0 ? 0.00001 : -0.00001)));
					break;
				}
			}
		} else {		
			// For a 2D annotation, the isAnnotationAttributeValueIsZero option writes a
			// right-aligned 0. Otherwise extend output blanks the field and normal output follows
			// attributeValueSpace.
			if (writerOption_ != null && writerOption_.isAnnotationAttributeValueIsZero) {
				sb.replace(0x31, 0x38, "      0"); // 0x31-0x38
			} else {
				switch (convertMode) {
				case CONVERT_MODE_EXTEND_EXTEND:
				case CONVERT_MODE_NORMAL_EXTEND:
					sb.replace(0x31, 0x38, "       "); // 0x31-0x38
					break;
				default:
					if (attributeValueSpace) {
						sb.replace(0x31, 0x38, "       "); // 0x31-0x38
					} else {
						sb.replace(0x31, 0x38, "      0"); // 0x31-0x38
					}
					break;
				}
			}
		}
		
		ArrayList detailArrayList = dmAnnotation_.getRecordList();
		int detailCount = detailArrayList.size();
		
		switch (convertMode) {
		// Only a mode outside the four constants reaches this branch, which copies the stored
		// detail records as they are.
		default:
			printStream_.println(sb.toString());
			for (int i=0; i<detailCount; i++) {
				byte[] byteArray = (byte[])detailArrayList.get(i);
				printStream_.write(byteArray, 0, byteArray.length);
				printStream_.println();
			}
			break;
		case CONVERT_MODE_NORMAL_NORMAL:
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
		case CONVERT_MODE_EXTEND_NORMAL:
			try {
				String annotationString = dmAnnotation_.getAnnotation();
				if (annotationString == null) {
					annotationString = "";
				}
				// Stores the character count, not the byte count.
				DMWriter.updateLineInt(sb, 27, 4, annotationString.length());
				boolean isASCII = StringUtil.isPrintableAscii(annotationString, true);
				// Printable-ASCII text is type 2 and stays single-byte; anything else is type 1,
				// converted to full-width characters and katakana and then to JIS.
				int tmpCharType = isASCII ? 2 : 1;
				byte[] annoJisByteArray;
				// Extend output encodes the text as UTF-8 or Windows-31J and leaves the type digit
				// at 23 untouched.
				if (convertMode == CONVERT_MODE_NORMAL_EXTEND || convertMode == CONVERT_MODE_EXTEND_EXTEND) {
					if (this.isSaveCharacterCodeUFT8) {
						annoJisByteArray = annotationString.getBytes(EncodingSet.ENCODING_UTF8);
					} else {
						annoJisByteArray = annotationString.getBytes(EncodingSet.ENCODING_WINDOWS_31J);
					}
				} else {
					String annoJisString = StringUtil.removeLastSpace(annotationString);
					if (tmpCharType == 1) {
						annoJisString = StringUtil.getFullString(annoJisString, false);
						annoJisString = StringUtil.getFullKatakana(annoJisString);
						byte[] tmpByteArray = StringUtil.getJisBytes(annoJisString);
						// The JIS bytes are used without their first and last three bytes, the
						// same framing updateLineFull expects (two bytes per character plus six).
						annoJisByteArray = new byte[tmpByteArray.length-6];
						System.arraycopy(tmpByteArray, 3, annoJisByteArray, 0, tmpByteArray.length-6);
					} else {
						annoJisByteArray = annoJisString.getBytes();
					}
					DMWriter.updateLineInt(sb, 23, 1, tmpCharType); // 1=JIS, 2=ASCII
				}
				
				// Blocks of 64 bytes, rounded up with a minimum of one: 0 bytes give 1 block, 128
				// give 2, 130 give 3.
				int blockCount = 1;
				if (annoJisByteArray.length == 0) {
					blockCount = 1;
				} else if ((annoJisByteArray.length % 64) == 0) {
					blockCount = annoJisByteArray.length / 64;
				} else {
					blockCount = (annoJisByteArray.length / 64) + 1;
				}
				
				DMWriter.updateLineInt(sb, 31, 4, blockCount);
	
				printStream_.println(sb.toString());
				byte[] buffer = new byte[84];
				// The detail list must hold at least one record; its first 20 bytes start every
				// block line.
				byte[] fiType1 = (byte[])detailArrayList.get(0);
				System.arraycopy(fiType1, 0, buffer, 0, 20);
				int jisArrayIndex = 0;
				// Each block is first padded for its encoding, with blanks or, for type 1, JIS
				// space pairs that fill the 64 bytes exactly. It is then overwritten by up to 64
				// further text bytes.
				for (int i=0; i<blockCount; i++) {
					if (convertMode == CONVERT_MODE_NORMAL_EXTEND || convertMode == CONVERT_MODE_EXTEND_EXTEND) {
						for (int j=20; j<84; j++) {
							buffer[j] = 0x20;
						}
					} else if (tmpCharType == 1) {
						int j = 20;
						while (j < 84) {
							buffer[j++] = JIS_SPACE1;
							buffer[j++] = JIS_SPACE2;
						}
					} else {
						for (int j=20; j<84; j++) {
							buffer[j] = ' ';
						}
					}
					for (int j=20; j<84; j++) {
						if (jisArrayIndex >= annoJisByteArray.length) {
							break;
						}
						buffer[j] = annoJisByteArray[jisArrayIndex++];
					}
					printStream_.write(buffer, 0, buffer.length);
					printStream_.println();
				}
				
			} catch (UnsupportedEncodingException e) {
				// An encoding failure happens before the header is printed, so it is logged and
				// nothing is written for this annotation.
				ErrorLog.println(
					"DMWriter::writeAnnotation UnsupportedEncodingException");
			}
			
			break;
		}
	}
	
	private void writeAttribute(
		DMWriterOption 	writerOption_,
		DMAttribute		dmAttribute_, 
		int				attirbuteRecogNumber_, 
		PrintStream		printStream_)
	{
		// Patches the header like writeAnnotation, with the typical point taken from the
		// attribute's coordinates, then copies the stored detail records unchanged.
		String recordStr = dmAttribute_.getElementRecord();
		StringBuffer sb = new StringBuffer(recordStr);
		
		int classCode = dmAttribute_.getClassCode();
		elemCount[classCode]++;
		updateLineInt(sb, 2, 4, classCode);
		updateLineInt(sb, 12, 4, (elemCount[classCode]%10000));
		if (attirbuteRecogNumber_ >= 0) {
			updateLineInt(sb, 12, 4, attirbuteRecogNumber_);
		}
		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			setClassSpaceZero(writerOption_, sb);
			setDateSpaceZero(sb, 65); // 作成年月
			setDateSpaceZero(sb, 69); // 登録年月
			setDateSpaceZero(sb, 73); // 修正年月
			break;
		default: break;
		}
		updateLineInt(sb, 83, 1, (elemCount[classCode] / CODE_COUNT_NUMBER) + 1);
		
		// 移動座標(集計点のxy座標)
		updateTypicalPoint(
			8,
			dmAttribute_.getCoordX(), 
			dmAttribute_.getCoordY(),
			false, sb);
		
		// 集計点のz座標
		if (dmAttribute_.is3D()) {
			if (dmData.isJspSimaDm()) {
				updateLineInt(sb, 0x31, 7, (int)((dmAttribute_.getCoordZ())*1000.0));
			} else {
				double cptZ = dmData.getCoordRatioZ();
				switch (convertMode) {
				case CONVERT_MODE_EXTEND_EXTEND:
				case CONVERT_MODE_NORMAL_EXTEND:
					updateLineInt(sb, 0x31, 7, (int)((dmAttribute_.getCoordZ())*1000.0));
					break;
				default:
					// Normal output truncates z divided by the ratio without the 0.00001
					// adjustment used for annotations, so 12.9999999 writes 12.
					updateLineInt(sb, 0x31, 7, (int)(dmAttribute_.getCoordZ()/cptZ));
					break;
				}
			}
		} else {		
			switch (convertMode) {
			case CONVERT_MODE_EXTEND_EXTEND:
			case CONVERT_MODE_NORMAL_EXTEND:
				sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				break;
			default:
				if (attributeValueSpace) {
					sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				} else {
					sb.replace(0x31, 0x38, "      0"); // 0x31-0x38
				}
				break;
			}
		}
		
		printStream_.println(sb.toString());
		ArrayList detailArrayList = dmAttribute_.getRecordList();
		int detailCount = detailArrayList.size();
		for (int i=0; i<detailCount; i++) {
			byte[] byteArray = (byte[])detailArrayList.get(i);
			printStream_.write(byteArray, 0, byteArray.length);
			printStream_.println();
		}
	}
	
	private void writeArc(
		DMWriterOption 	dmWriterOption_,
		DMArc			dmArc_, 
		int				arcRecogNumber_, 
		PrintStream		printStream_)
	{
		// Writes an arc or circle as a patched header plus one coordinate line holding three
		// points. Each point is y then x, plus z when written, as 7-digit values measured from the
		// sheet's minimum corner, divided by the XY ratio and rounded.
		Rect2d sheetRect = dmData.getSheetRect();
		double cptXy = dmData.getCoordRatioXY();
		double cptZ = dmData.getCoordRatioZ();
		
		boolean is3D = dmArc_.is3D();
		String recordStr = dmArc_.getElementRecord();
		StringBuffer sb = new StringBuffer(recordStr);
		
		int classCode = dmArc_.getClassCode();
		elemCount[classCode]++;
		updateLineInt(sb, 2, 4, classCode);
		updateLineInt(sb, 12, 4, (elemCount[classCode]%10000));
		if (arcRecogNumber_ >= 0) {
			updateLineInt(sb, 12, 4, arcRecogNumber_);
		}
		
		// Extend output never writes arc z into the coordinate line; the value field at 0x31 still
		// carries z times 1000.
		boolean is3DToBeWrite = is3D;
		if (is3DToBeWrite) {
			switch (convertMode) {
			case CONVERT_MODE_EXTEND_EXTEND:
			case CONVERT_MODE_NORMAL_EXTEND:
				is3DToBeWrite = false;
				break;
			default: break;
			}
		}
		
		// Byte 0x14 is the coordinate kind. It is 3 when the option forces 3D records. For written
		// 3D it is 6 when the element's real data kind is 6 and 3 otherwise; for 2D it is 2.
		if (dmWriterOption_ != null && dmWriterOption_.isCoordinate3DRecord) {
			updateLineInt(sb, 0x14, 1, 3);
		} else {
			if (is3DToBeWrite) {
				if (dmArc_.getRealDataKindInt() == 6) {
					updateLineInt(sb, 0x14, 1, 6);
				} else {
					updateLineInt(sb, 0x14, 1, 3);
				}
			} else {
				updateLineInt(sb, 0x14, 1, 2);
			}
		}
		
		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			setClassSpaceZero(dmWriterOption_, sb);
			setDateSpaceZero(sb, 65); // 作成年月
			setDateSpaceZero(sb, 69); // 登録年月
			setDateSpaceZero(sb, 73); // 修正年月
			break;
		default: break;
		}
		// Byte 83 holds the 10000-block digit. The typical point below uses record type 4 for an
		// arc and 3 otherwise, and extend output zeroes both.
		updateLineInt(sb, 83, 1, (elemCount[classCode] / CODE_COUNT_NUMBER) + 1);
		
		// 移動座標(弧始点のxy座標)
		updateTypicalPoint(
			(dmArc_.isArc() ? 4 : 3),
			dmArc_.getCoordX(), 
			dmArc_.getCoordY(),
			typicalPointZero, sb);
		
		// 移動座標(弧始点のz座標)
		if (is3D) {
			if (dmData.isJspSimaDm()) {
				updateLineInt(sb, 0x31, 7, (int)((dmArc_.getCoordZ())*1000.0));
			} else {
				switch (convertMode) {
				case CONVERT_MODE_EXTEND_EXTEND:
				case CONVERT_MODE_NORMAL_EXTEND:
					updateLineInt(sb, 0x31, 7, (int)((dmArc_.getCoordZ())*1000.0));
					break;
				default:
					updateLineInt(sb, 0x31, 7, (int)((dmArc_.getCoordZ())/cptZ));
					break;
				}
			}
		} else {
			switch (convertMode) {
			case CONVERT_MODE_EXTEND_EXTEND:
			case CONVERT_MODE_NORMAL_EXTEND:
				sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				break;
			default:
				if (attributeValueSpace) {
					sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				} else {
					sb.replace(0x31, 0x38, "      0"); // 0x31-0x38
				}
				break;
			}
		}
		
		printStream_.println(sb.toString());
		
		// The coordinate line starts as 84 blanks, so bytes past the last written value stay
		// blank.
		StringBuffer buf = new StringBuffer(84);
		for (int i=0; i<84; i++) {
			buf.append(' ');
		}
		
		double[] x = dmArc_.getPointX();
		double[] y = dmArc_.getPointY();
		int ix, iy;
		int index = 0;
		for (int i=0; i<3; i++) {
			// For example, with minX 1000 and a ratio of 0.001, x = 1000.5 gives ix = 500.
			ix = (int)Math.round((x[i] - sheetRect.minX)/cptXy);
			iy = (int)Math.round((y[i] - sheetRect.minY)/cptXy);
			updateLineInt(buf, index, 7, iy);
			index += 7;
			updateLineInt(buf, index, 7, ix);
			index += 7;
			// The arc's single z is repeated for all three points. When the 3D-record option is
			// set without written z, a 0 fills the column instead.
			if (is3DToBeWrite) {
				updateLineInt(buf, index, 7, (int)((dmArc_.getCoordZ())/cptZ));
				index += 7;
			} else {
				if (dmWriterOption_ != null && dmWriterOption_.isCoordinate3DRecord) {
					updateLineInt(buf, index, 7, 0);
					index += 7;
				}
			}
		}
		
		printStream_.println(buf.toString());
	}
	
	/**
	 * 方向データを書き込む
	 * 拡張形式への変換時、is3Dがtrueで高さがすべて同値の場合は高さなしの点列で書き込み
	 */
	private void writeDirection(
		DMWriterOption	writerOption_,
		DMDirection		dmDirection_, 
		int				directionRecogNumber_, 
		PrintStream		printStream_)
	{
		// Coordinate lines hold six 2D points (6 × 14 bytes) or four 3D points (4 × 21 bytes), so
		// 13 points make 3 lines in 2D and 4 in 3D.
		double cptXy = dmData.getCoordRatioXY();
		double cptZ = dmData.getCoordRatioZ();
		
		double[] x = dmDirection_.getDataX();
		double[] y = dmDirection_.getDataY();
		double[] z = dmDirection_.getDataZ();
		
		boolean is3D = dmDirection_.is3D();
		int count = x.length;
		int lineCount = 0;
		
		String recordStr = dmDirection_.getElementRecord();
		StringBuffer sb = new StringBuffer(recordStr);
		
		int classCode = dmDirection_.getClassCode();
		elemCount[classCode]++;
		updateLineInt(sb, 2, 4, classCode);
		updateLineInt(sb, 12, 4, (elemCount[classCode]%10000));
		if (directionRecogNumber_ >= 0) {
			updateLineInt(sb, 12, 4, directionRecogNumber_);
		}
		
		boolean is3DToBeWrite = is3D;
		if (is3DToBeWrite) {
			switch (convertMode) {
			case CONVERT_MODE_EXTEND_EXTEND:
			case CONVERT_MODE_NORMAL_EXTEND:
				if (Geom1d.isSameValue(z)) {
					is3DToBeWrite = false;
				}
				break;
			default: break;
			}
		}
		
		// The 2D layout applies only when z is not written and the 3D-record option is off.
		// Otherwise the kind is 6 or 3 and four points go on each line.
		if (!is3DToBeWrite && (writerOption_ == null || !writerOption_.isCoordinate3DRecord)) {
			updateLineInt(sb, 0x14, 1, 2);
			lineCount = ((count-1)/6)+1;
		} else {
			if (dmDirection_.getRealDataKindInt() == 6) {
				updateLineInt(sb, 0x14, 1, 6);
			} else {
				updateLineInt(sb, 0x14, 1, 3);
			}
			lineCount = ((count-1)/4)+1;
		}
		// The point count goes at 0x1b and the line count at 0x1f, both 4 digits wide.
		updateLineInt(sb, 0x1b, 4, count);
		updateLineInt(sb, 0x1f, 4, lineCount);
		updateTypicalPoint(
			6,
			dmDirection_.getCoordX(), 
			dmDirection_.getCoordY(), 
			typicalPointZero,sb);
		
		if (is3D) {
			if (dmData.isJspSimaDm()) {
				updateLineInt(sb, 0x31, 7, (int)((dmDirection_.getCoordZ())*1000.0));
			} else {
				switch (convertMode) {
				case CONVERT_MODE_EXTEND_EXTEND:
				case CONVERT_MODE_NORMAL_EXTEND:
					updateLineInt(sb, 0x31, 7, (int)((dmDirection_.getCoordZ())*1000.0));
					break;
				default:
					updateLineInt(sb, 0x31, 7, (int)((dmDirection_.getCoordZ())/cptZ));
					break;
				}
			}
		} else {		
			switch (convertMode) {
			case CONVERT_MODE_EXTEND_EXTEND:
			case CONVERT_MODE_NORMAL_EXTEND:
				sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				break;
			default:
				if (attributeValueSpace) {
					sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				} else {
					sb.replace(0x31, 0x38, "      0"); // 0x31-0x38
				}
				break;
			}
		}
		
		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			setClassSpaceZero(writerOption_, sb);
			setDateSpaceZero(sb, 65); // 作成年月
			setDateSpaceZero(sb, 69); // 登録年月
			setDateSpaceZero(sb, 73); // 修正年月
			break;
		default: break;
		}
		
		updateLineInt(sb, 83, 1, (elemCount[classCode] / CODE_COUNT_NUMBER) + 1);
		
		printStream_.println(sb.toString());
		
		Rect2d sheetRect = dmData.getSheetRect();
		
		// The 3D branch reads z for every point, so the z array must cover all points whenever it
		// is taken, including with the option on 2D data.
		if (!is3DToBeWrite && (writerOption_ == null || !writerOption_.isCoordinate3DRecord)) {
			int index = 0;
			for (int i=0; i<lineCount; i++) {
				for (int j=0; j<6; j++) {
					if (index < count) {
						// writeCoord truncates after a small adjustment, unlike the rounding used
						// for header fields.
						this.writeCoord((y[index]-sheetRect.minY)/cptXy, printStream_);
						this.writeCoord((x[index]-sheetRect.minX)/cptXy, printStream_);
					} else {
						if (zeroPadding) {
							printStream_.print("      0");
							printStream_.print("      0");
						} else {
							printStream_.print("       ");
							printStream_.print("       ");
						}
					}
					index++;
				}
				printStream_.println();
			}
			
		} else {
			int index = 0;
			for (int i=0; i<lineCount; i++) {
				for (int j=0; j<4; j++) {
					if (index < count) {
						this.writeCoord((y[index]-sheetRect.minY)/cptXy, printStream_);
						this.writeCoord((x[index]-sheetRect.minX)/cptXy, printStream_);
						this.writeCoord((z[index])/cptZ, printStream_); // z座標を追加
					} else {
						if (zeroPadding) {
							printStream_.print("      0");
							printStream_.print("      0");
							printStream_.print("      0");
						} else {
							printStream_.print("       ");
							printStream_.print("       ");
							printStream_.print("       ");
						}
					}
					index++;
				}
				printStream_.println();
			}
		}
	}
	
	private void writePoint(
		DMWriterOption	writerOption_,
		DMPoint			dmPoint_, 
		int				pointRecogNumber_, 
		PrintStream 	printStream_)
	{
		// Writes a point whose own coordinates fill the typical point fields at 0x23 and 0x2a. A
		// coordinate record with the same values follows only when pointHasCoordRecord is set.
		// Here isContourTo3D only reflects JSP SIMA data, which stores z times 1000 and always
		// blanks the value of 2D points.
		boolean isContourTo3D = dmData.isJspSimaDm();
		Rect2d sheetRect = dmData.getSheetRect();
		double cptXy = dmData.getCoordRatioXY();
		double cptZ = dmData.getCoordRatioZ();
		
		boolean is3D = dmPoint_.is3D();
		String recordStr = dmPoint_.getElementRecord();
		StringBuffer sb = new StringBuffer(recordStr);
		
		int classCode = dmPoint_.getClassCode();
		elemCount[classCode]++;
		updateLineInt(sb, 2, 4, classCode);
		updateLineInt(sb, 12, 4, (elemCount[classCode]%10000));
		if (pointRecogNumber_ >= 0) {
			updateLineInt(sb, 12, 4, pointRecogNumber_);
		}
		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			setClassSpaceZero(writerOption_, sb);
			setDateSpaceZero(sb, 65); // 作成年月
			setDateSpaceZero(sb, 69); // 登録年月
			setDateSpaceZero(sb, 73); // 修正年月
			break;
		default: break;
		}
		updateLineInt(sb, 83, 1, (elemCount[classCode] / CODE_COUNT_NUMBER) + 1);
		
		// With a coordinate record, the header claims one point on one line and a 2D or 3D kind.
		// Without one, the kind and both counts are 0.
		if (pointHasCoordRecord) {
			
			if (is3D) {
				if (dmPoint_.getRealDataKindInt() == 6) {
					updateLineInt(sb, 0x14, 1, 6);
				} else {
					updateLineInt(sb, 0x14, 1, 3);
				}
			} else {
				updateLineInt(sb, 0x14, 1, 2);
			}
			updateLineInt(sb, 0x1b, 4, 1);
			updateLineInt(sb, 0x1f, 4, 1);
			
		} else {
			
			updateLineInt(sb, 0x14, 1, 0);
			updateLineInt(sb, 0x1b, 4, 0);
			updateLineInt(sb, 0x1f, 4, 0);
		}
		
		// Rounded sheet-relative coordinates, shared by the header and the coordinate record.
		int ix = (int)Math.round((dmPoint_.getCoordX() - sheetRect.minX)/cptXy);
		int iy = (int)Math.round((dmPoint_.getCoordY() - sheetRect.minY)/cptXy);
		
		updateLineInt(sb, 0x23, 7, iy);
		updateLineInt(sb, 0x2a, 7, ix);
		
		int iz = 0;
		if (is3D) {
			if (isContourTo3D) {
				iz = (int)Math.round(dmPoint_.getCoordZ()*1000.0);
			} else {
				switch (convertMode) {
				case CONVERT_MODE_EXTEND_EXTEND:
				case CONVERT_MODE_NORMAL_EXTEND:
					iz = (int)Math.round(dmPoint_.getCoordZ()*1000.0);					
					break;
				default:
					iz = (int)Math.round(dmPoint_.getCoordZ()/cptZ);					
					break;
				}
			}
			updateLineInt(sb, 0x31, 7, iz);
		} else {
			if (isContourTo3D) {
				sb.replace(0x31, 0x38, "       "); // 0x31-0x38				
			} else {
				switch (convertMode) {
				case CONVERT_MODE_EXTEND_EXTEND:
				case CONVERT_MODE_NORMAL_EXTEND:
					sb.replace(0x31, 0x38, "       "); // 0x31-0x38
					break;
				default:
					if (attributeValueSpace) {
						sb.replace(0x31, 0x38, "       "); // 0x31-0x38
					} else {
						sb.replace(0x31, 0x38, "      0"); // 0x31-0x38
					}
					break;
				}
			}
		}
		
		printStream_.println(sb.toString());
		
		if (!pointHasCoordRecord) return;
		
		// 点座標記録のセット
		StringBuffer buf = new StringBuffer(84);
		for (int i=0; i<84; i++) {
			buf.append(' ');
		}
				
		updateLineInt(buf, 0, 7, iy);
		updateLineInt(buf, 7, 7, ix);
		// The z column is written for 3D points or when the option forces it; iz is then 0 for a
		// 2D point.
		if (is3D || (writerOption_ != null && writerOption_.isCoordinate3DRecord)) {
			updateLineInt(buf, 14, 7, iz);
		}
		
		printStream_.println(buf.toString());
	}
	
	private void writePolyline0(
		DMWriterOption 	writerOption_,
		DMPolyline		dmPolyline_, 
		int				polylineRecogNumber_, 
		PrintStream		printStream_)
	{
		// Splits polylines with more than 9999 points, which the 4-digit count field at 0x1b
		// cannot hold, by passing 9999 to Polyline3dUtil.dividePolyline3d. Each piece is written
		// as a clone carrying that piece's geometry and takes its own serial number.
		int count = dmPolyline_.getCount();
		if (count > (CODE_COUNT_NUMBER-1)) {
			Chk.wrt("DMWriter::)writePolyline0 count=" + count);
			Polyline3d[] polylineTmp = Polyline3dUtil.dividePolyline3d(
				dmPolyline_.createPolyline3d(), CODE_COUNT_NUMBER-1);
			for (int i=0; i<polylineTmp.length; i++) {
				DMPolyline tmpPolyline = (DMPolyline)dmPolyline_.clone();
				tmpPolyline.setPolyline(polylineTmp[i]);
				writePolyline1(writerOption_, tmpPolyline, polylineRecogNumber_, printStream_);				
			}
			return;
		}
		writePolyline1(writerOption_, dmPolyline_, polylineRecogNumber_, printStream_);
	}
	
	private void writePolyline1(
		DMWriterOption 	writerOption_,
		DMPolyline		dmPolyline_, 
		int				polylineRecogNumber_, 
		PrintStream		printStream_)
	{
		// Writes one polyline or polygon. It first decides the value at 0x31 and whether
		// coordinates are 3D, then patches the header and prints the coordinate lines.
		double cptXy = dmData.getCoordRatioXY();
		double cptZ = dmData.getCoordRatioZ();
		
		int count = dmPolyline_.getCount();
		double x[] = dmPolyline_.getX();
		double y[] = dmPolyline_.getY();
		double z[] = dmPolyline_.getZ();
		
		boolean is3D = dmPolyline_.is3D();
		String recordStr = dmPolyline_.getElementRecord();
		StringBuffer sb = new StringBuffer(recordStr);	
		int classCode = dmPolyline_.getClassCode();

		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			// In extend output, contours and lines of constant height put z[0] times 1000,
			// rounded, at 0x31 and switch to 2D. With a 3D-record option, a non-contour line
			// instead gets a blank value and is counted in writerOption_.classCodeCounter; the
			// option checks below still write its coordinates in 3D.
			if (dmPolyline_.isContour() || dmPolyline_.isSameZ()) {
				if (is3D) {
					if (writerOption_ != null && 
						(writerOption_.isCoordinate3DRecord || writerOption_.is3DPolyline3DRecord)) {
						if (dmPolyline_.isContour()) {
							updateLineInt(sb, 0x31, 7, (int)Math.round(z[0]*1000.0));
						} else {
							sb.replace(0x31, 0x38, "       "); // 0x31-0x38
							writerOption_.classCodeCounter[classCode]++;
						}
					} else {
						updateLineInt(sb, 0x31, 7, (int)Math.round(z[0]*1000.0));
					}
				} else {
					sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				}
				is3D = false;
				break;
			}
			// Other extend-output lines get a blank value field.
			sb.replace(0x31, 0x38, "       "); // 0x31-0x38
			break;
		default:
			// In normal output, a 3D contour stores z[0] divided by the z ratio, rounded, and
			// keeps 3D coordinates only when contourTo3D is set. Non-contours follow
			// attributeValueSpace and keep their own 3D flag.
			if (dmPolyline_.isContour()) {
				if (is3D) {
					updateLineInt(sb, 0x31, 7, (int)Math.round(z[0]/cptZ));
					if (!contourTo3D) {
						is3D = false;
					}
				} else {
					sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				}
			} else {
				if (attributeValueSpace) {
					sb.replace(0x31, 0x38, "       "); // 0x31-0x38
				} else {
					sb.replace(0x31, 0x38, "      0"); // 0x31-0x38
				}
			}
			break;
		}

		// 移動座標
		updateTypicalPoint(dmPolyline_.getRecordType(), x[0], y[0], typicalPointZero, sb);
		
		elemCount[classCode]++;
		updateLineInt(sb, 2, 4, classCode);
		updateLineInt(sb, 12, 4, (elemCount[classCode]%10000));
		if (polylineRecogNumber_ >= 0) {
			updateLineInt(sb, 12, 4, polylineRecogNumber_);
		}
		
		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			setClassSpaceZero(writerOption_, sb);
			setDateSpaceZero(sb, 65); // 作成年月
			setDateSpaceZero(sb, 69); // 登録年月
			setDateSpaceZero(sb, 73); // 修正年月
			break;
		default: break;
		}
		updateLineInt(sb, 83, 1, (elemCount[classCode] / CODE_COUNT_NUMBER) + 1);
		
		int lineCount = 0;
		// Header kind and line count follow three cases. 3D or forced-3D records use four points
		// per line. The is3DPolyline3DRecord option gives 3D only to non-contour lines whose
		// source is 3D. Everything else is 2D with six points per line.
		if (is3D || (writerOption_ != null && writerOption_.isCoordinate3DRecord)) {
			if (dmPolyline_.getRealDataKindInt() == 6) {
				updateLineInt(sb, 0x14, 1, 6);
			} else {
				updateLineInt(sb, 0x14, 1, 3);
			}
			lineCount = ((count-1)/4)+1;
		} else if (writerOption_ != null && writerOption_.is3DPolyline3DRecord) {
			if (dmPolyline_.isContour() || !(dmPolyline_.is3D())) {
				updateLineInt(sb, 0x14, 1, 2);
				lineCount = ((count-1)/6)+1;
			} else {
				if (dmPolyline_.getRealDataKindInt() == 6) {
					updateLineInt(sb, 0x14, 1, 6);
				} else {
					updateLineInt(sb, 0x14, 1, 3);
				}
				lineCount = ((count-1)/4)+1;
			}
		} else {
			updateLineInt(sb, 0x14, 1, 2);
			lineCount = ((count-1)/6)+1;
		}
	
		updateLineInt(sb, 0x1b, 4, count);
		updateLineInt(sb, 0x1f, 4, lineCount);
		
		printStream_.println(sb.toString());

		Rect2d sheetRect = dmData.getSheetRect();
		
		// This must choose the same layout as the header branch above, so that the number of lines
		// printed matches the line count written at 0x1f.
		if (!is3D && (writerOption_ == null || !writerOption_.isCoordinate3DRecord)
			&& !(writerOption_ != null && writerOption_.is3DPolyline3DRecord
				&& !dmPolyline_.isContour() && dmPolyline_.is3D()) ) {
			int index = 0;
			for (int i=0; i<lineCount; i++) {
				for (int j=0; j<6; j++) {
					if (index < count) {
						this.writeCoord((y[index]-sheetRect.minY)/cptXy, printStream_);
						this.writeCoord((x[index]-sheetRect.minX)/cptXy, printStream_);
					} else {
						if (zeroPadding) {
							printStream_.print("      0");
							printStream_.print("      0");
						} else {
							printStream_.print("       ");
							printStream_.print("       ");
						}
					}
					index++;
				}
				printStream_.println();
			}
			
		} else {
			int index = 0;
			
			for (int i=0; i<lineCount; i++) {
				for (int j=0; j<4; j++) {
					if (index < count) {
						this.writeCoord((y[index]-sheetRect.minY)/cptXy, printStream_);
						this.writeCoord((x[index]-sheetRect.minX)/cptXy, printStream_);
						this.writeCoord((z[index])/cptZ, printStream_); // z座標を追加
					} else {
						if (zeroPadding) {
							printStream_.print("      0");
							printStream_.print("      0");
							printStream_.print("      0");
						} else {
							printStream_.print("       ");
							printStream_.print("       ");
							printStream_.print("       ");
						}
					}
					index++;
				}
				printStream_.println();
			}
		}
	}
	
	/**
	 * 指定された記録に文字を書き込む
	 */
    private final static void updateLineInt(StringBuffer sb_, int index_, int length_, int value_)
    {
    	// When the buffer already reaches index_+length_, the record length stays unchanged,
    	// because exactly length_ characters are replaced.
    	sb_.replace(index_, index_+length_, getIntegerString(length_, value_));
    }
    
	/**
	 * 指定された記録に文字を書き込む
	 */
	public final static void updateLineInt(byte[] buf, int index_, int length_, int value_)
	{
		// Each character becomes one byte; digits, blanks and '-' all fit. buf must reach
		// index_+length_.
		String str = getIntegerString(length_, value_);
		for (int i=0; i<length_;i++) {
			buf[index_ + i] = (byte)str.charAt(i);
		}
	}
	
	static final void updateLineHalf(byte[] buf, int index_, int length_, String str_)
	{
		// Copies the first length_ characters of str_ as single bytes, keeping the low 8 bits of
		// each char. A null or shorter string is logged and leaves buf untouched, so a 3-character
		// sheet number in an 8-byte slot is not written.
		if (str_ == null) {
			ErrorLog.println("DMWriter::updateLineHalf null string");
			return;
		}
		if (str_.length() < length_) {
			ErrorLog.println("DMWriter::updateLineHalf length=" + length_ +
				" string length=" + 
				str_.length() 
				+ " string=[" + str_ + "]");
			return;
		}
		for (int i=0; i<length_; i++) {
			buf[index_ + i] = (byte)str_.charAt(i);
		}
	}
	
	/**
	 * 指定された長さの右詰め文字列に変換する
	 */
	private final static String getIntegerString(int length_, int value_)
	{		
		// Right-aligns value_ in length_ characters with leading blanks, so (4, 12) gives '  12'
		// and (7, -5) gives '     -5'. A value that is too wide, such as (4, 12345), becomes all
		// nines: '9999'.
		String tmp = Integer.toString(value_);
		int spaceCount = length_ - tmp.length();
		StringBuffer sb;		
		if (spaceCount < 0) {
			Chk.wrt("DMWriter::getIntegerString length=" + length_ + " value=" + value_);
			sb = new StringBuffer();
			for (int i=0; i<length_; i++) {
				sb.append("9");
			}
			return sb.toString();
		}
		switch (spaceCount) {
		case 0: return tmp;
		case 1: sb = new StringBuffer(" "); break;
		case 2: sb = new StringBuffer("  "); break;
		case 3: sb = new StringBuffer("   "); break;
		case 4: sb = new StringBuffer("    "); break;
		case 5: sb = new StringBuffer("     "); break;
		case 6: sb = new StringBuffer("      "); break;
		case 7: sb = new StringBuffer("       "); break;
		default: 
			sb = new StringBuffer();
			for (int i=0; i<spaceCount; i++) {
				sb.append(" ");
			}
			break;
		}
		sb.append(tmp);
		return sb.toString();
	}
		
	private void writeCoord(double value_, PrintStream printStream_)
	{
		// Prints value_ as a 7-wide right-aligned integer, truncated toward zero after moving it
		// 0.00001 away from zero, so 41.999999 prints '     42' and -3.2 prints '     -3'. Text
		// longer than 7 characters prints '9999999' above 9999999 and '      0' otherwise, which
		// covers values below -999999.
		int tmpInt;
		if (value_ >= 0) {
			tmpInt = (int)(value_ + 0.00001);
		} else {
			tmpInt = (int)(value_ - 0.00001);
		}
		String tmp = Integer.toString(tmpInt);
		switch (tmp.length()) {
		case 1: printStream_.print("      "); break; // space x 6
		case 2: printStream_.print("     "); break;  // space x 5
		case 3: printStream_.print("    "); break;   // space x 4
		case 4: printStream_.print("   "); break;    // space x 3
		case 5: printStream_.print("  "); break;     // space x 2
		case 6: printStream_.print(" "); break;      // space x 1
		case 7: break; // space x 0
		default:
			if (tmpInt > 9999999) {
				Chk.wrt("DMWriter::writeCoord over tmp=" + tmpInt);
				printStream_.print("9999999");
			} else {
				printStream_.print("      0");
			}
			
			return;
		}
		printStream_.print(tmp);
	}

	private final int getIntValue(String str_, int index_, int length_)
	{
		// Parses the characters from index_ up to index_+length_ of str_ with Util.parseInt.
		return Util.parseInt(Util.substring(str_, index_, index_+length_));
	}
	
	public void setZeroPadding()
	{
		// Call before writing; nothing turns it back off.
		zeroPadding = true;
	}
	
	public static final boolean writeIndexFile(
		String			outputFilePathName_, 
		DMIndexRec		indexRec_, 
		boolean			readRecordExists_,
		boolean			sjis_,
		Reportable		reportable_)
	{
		// Writes CR LF lines in the platform default encoding, then reports the saved file even
		// when the record writer returned false. Returns the record writer's result, or false with
		// a warning when the file cannot be opened.
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(outputFilePathName_);
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			PrintStream printStream = new CrLfPrintStream(bufferedOutputStream);	
			boolean ret = writeIndexRecord(
				printStream, indexRec_, readRecordExists_, sjis_);
			printStream.close();
			if (reportable_ != null) {
				reportable_.reportSave(new File(outputFilePathName_), null);
			}
			return ret;
		} catch (FileNotFoundException fnfe) {
			if (reportable_ != null) {
				reportable_.report(Reportable.WARNING, 
					"ファイル" + outputFilePathName_ + "を開くことができません");
			}
			return false;
		}
	}
		
	private static boolean writeIndexRecord(
		PrintStream 	printStream_, 
		DMIndexRec 		indexRec_, 
		boolean			readRecordExists_,
		boolean			sjis_)
	{
		// With readRecordExists_, the stored records are reused: only the first is patched and the
		// rest are copied. Otherwise a new index is built from a header starting with 'I',
		// sheet-number records ten to a line and one flag record per class code that has flags.
		// sjis_ chooses Shift JIS text with a version digit over JIS text.
		ArrayList readRecordArrayList = null;
		// An absent or empty stored record list makes the method log and return false before
		// anything is written.
		if (readRecordExists_) {
			readRecordArrayList = indexRec_.getReadRecord();
			if (readRecordArrayList == null) {
				ErrorLog.println("DMWriter::writeIndexRecord null readRecord");
				return false;
			}
			if (readRecordArrayList.size() == 0) {
				ErrorLog.println("DMWriter::writeIndexRecord zero readRecord");
				return false;
			}
		}
		byte[] record1 = null;
		if (!readRecordExists_) {
			record1 = new byte[84];
			for (int i=0; i<record1.length; i++) {
				record1[i] = 0x20;
			}
			record1[0] = (byte)'I';
		} else {
			record1 = ((byte[])readRecordArrayList.get(0));
		}

		String[] sheetNumber = indexRec_.getSheetNumber();
		// Sheet pages round up at ten per record, so 23 sheet numbers give 3.
		int sheetCount = sheetNumber == null ? 0 : sheetNumber.length;
		int sheetPageCount = 0;
		if (sheetCount > 0) {
			if  (sheetCount % 10 == 0) {
				sheetPageCount = sheetCount/10;
			} else {
				sheetPageCount = (sheetCount/10) + 1;
			}
		}
		// The flag table must have CODE_COUNT_MAX rows; each non-null row counts as one page and
		// later becomes one flag record.
		boolean[][] useDataTypeFlag = indexRec_.getUseDataTypeFlag();
		int useDataTypePage = 0;
		for (int i=0; i<CODE_COUNT_MAX; i++) {
			if (useDataTypeFlag[i] != null) {
				useDataTypePage++;
			}
		}

		// The 2-digit coordinate system goes at 2 and the 30-byte planning organization text at 4.
		updateLineInt(record1, 2, 2, indexRec_.getCoordSystem());
		if (sjis_) {
			
			updateLineSJIS(record1, 4, 30, StringUtil.replaceFullSapceToHalfSpace(indexRec_.getPlanOrganization()));
		} else {
			updateLineFull(record1, 4, 30, indexRec_.getPlanOrganization());
		}

		// The counts at 34, 37 and 39 and the yes/no digits at 43 and 44 are written only for a
		// new header; a stored header keeps its own.
		if (!readRecordExists_) {
			updateLineInt(record1, 34, 3, sheetCount); // 図郭枚数
			updateLineInt(record1, 37, 2, sheetPageCount); // 図郭ページ数
			updateLineInt(record1, 39, 4, useDataTypePage);
			updateLineInt(record1, 43, 1, (indexRec_.getHasShift() ? 1 : 0));
			updateLineInt(record1, 44, 1, (indexRec_.getHasHidden() ? 1 : 0));
		}
		
		String westYear = indexRec_.getWestYear();
		// In Shift JIS output a blank year is written as '0000'. A year shorter than 4 characters
		// is logged by updateLineHalf and left unwritten.
		if (sjis_ && StringUtil.isAllSpace(westYear)) {
			updateLineHalf(record1, 45, 4, "0000");
		} else {
			updateLineHalf(record1, 45, 4, westYear);
		}
		if (sjis_) {
			updateLineSJIS(record1, 49, 30, StringUtil.replaceFullSapceToHalfSpace(indexRec_.getWorkRule()));
		
			// 座標原点設定フラグ
			if (!readRecordExists_) {
				updateLineInt(record1, 79, 1, 1);
			}
			// Byte 79 gets the DM version, 2 for version 2 and 1 for anything else, overwriting
			// the 1 written just above, and byte 80 gets 0.
			if (!readRecordExists_) {
				int dmVersionIndex = indexRec_.getDmVersionNumber();
				switch (dmVersionIndex) {
				case 1: updateLineInt(record1, 79, 1, 1); break;
				case 2: updateLineInt(record1, 79, 1, 2); break;
				default: 
					Chk.wrt("DMWriter::writeIndexRecord dmVersionNumber_index = " + dmVersionIndex);
					updateLineInt(record1, 79, 1, 1); 
					break;
				}
				updateLineInt(record1, 80, 1, 0);
			}
		} else {
			// 座標原点設定フラグ
			switch (record1[79]) {
			case 0x0030: break;
			case 0x0020: break;
			default:
				record1[79] = 0x0020;
				record1[80] = 0x0020;
				break;
			}
			
			updateLineFull(record1, 49, 30, indexRec_.getWorkRule());
		} 
		
		printStream_.write(record1, 0, record1.length);
		printStream_.println();
		
		if (readRecordExists_) {
			int size = readRecordArrayList.size();
			for (int i=1; i<size; i++) {
				byte[] line = ((byte[])readRecordArrayList.get(i));
				printStream_.write(line, 0, line.length);
				printStream_.println();
			}
			
			return true;
			
		} else {
			
			int indexOfSheetNumber = 0;
			
			// 図郭番号
			for (int i=0; i<sheetPageCount; i++) {
				byte[] sheetNumberBuf = new byte[84];
				for (int j=0; j<sheetNumberBuf.length; j++) {
					sheetNumberBuf[j] = 0x20;
				}
				// Each sheet number fills an 8-byte slot. The loop stops after the last number, so
				// the final record may be partly blank.
				for (int j=0; j<10; j++) {
					updateLineHalf(sheetNumberBuf, j*8, 8, sheetNumber[indexOfSheetNumber]);
					indexOfSheetNumber++;
					if (indexOfSheetNumber >= sheetCount) {
						break;
					}
				}
				printStream_.write(sheetNumberBuf, 0, sheetNumberBuf.length);
				printStream_.println();
			}
			
			// データ種フラグ
			for (int i=0; i<CODE_COUNT_MAX; i++) {
				if (useDataTypeFlag[i] != null) {
					byte[] dataTypeFlagBuf = new byte[84];
					for (int j=0; j<dataTypeFlagBuf.length; j++) {
						dataTypeFlagBuf[j] = 0x20;
					}
					// The class code goes at both 0 and 4, then one digit for each record type 1
					// to 8 at bytes 8 to 15. Byte 16 covers type 9 and, for Shift JIS, type 10
					// too, so each row needs at least 11 entries. Byte 17 is 0 and byte 18 is the
					// coordinate dimension kind.
					updateLineInt(dataTypeFlagBuf, 0, 4, i);
					updateLineInt(dataTypeFlagBuf, 4, 4, i);
					updateLineInt(dataTypeFlagBuf, 8, 1, useDataTypeFlag[i][1] ? 1 : 0);
					updateLineInt(dataTypeFlagBuf, 9, 1, useDataTypeFlag[i][2] ? 1 : 0);
					updateLineInt(dataTypeFlagBuf, 10, 1, useDataTypeFlag[i][3] ? 1 : 0);
					updateLineInt(dataTypeFlagBuf, 11, 1, useDataTypeFlag[i][4] ? 1 : 0);
					updateLineInt(dataTypeFlagBuf, 12, 1, useDataTypeFlag[i][5] ? 1 : 0);
					updateLineInt(dataTypeFlagBuf, 13, 1, useDataTypeFlag[i][6] ? 1 : 0);
					updateLineInt(dataTypeFlagBuf, 14, 1, useDataTypeFlag[i][7] ? 1 : 0);
					updateLineInt(dataTypeFlagBuf, 15, 1, useDataTypeFlag[i][8] ? 1 : 0);
					if (sjis_) {
						updateLineInt(dataTypeFlagBuf, 16, 1, 
								(useDataTypeFlag[i][9] ||
									useDataTypeFlag[i][10]	
									) ? 1 : 0);
					} else {
						updateLineInt(dataTypeFlagBuf, 16, 1, 
								useDataTypeFlag[i][9]? 1 : 0);
					}
					updateLineInt(dataTypeFlagBuf, 17, 1, 0);
					updateLineInt(dataTypeFlagBuf, 18, 1,
							indexRec_.getCoordDimensionKind(i));
					
					printStream_.write(dataTypeFlagBuf, 0, dataTypeFlagBuf.length);
					printStream_.println();
				} 
			}
	
			return true;
		}
	}
	
	static final void updateLineFull(
		byte[] buf, int index_, int length_, String str_, boolean fullPlus_)
	{
		// fullPlus_ chooses JIS full-width text through the four-argument overload over Shift JIS
		// through updateLineSJIS.
		if (fullPlus_) {
			updateLineFull(buf, index_, length_, str_);
		} else {
			updateLineSJIS(buf, index_, length_, str_);
		}		
	}

	static final void updateLineFull(byte[] buf, int index_, int length_, String str_)
	{
		// Fills length_ bytes with JIS space pairs, then copies the JIS bytes of str_ without the
		// first and last three, stopping at length_ bytes, so a 30-byte field holds at most 15
		// characters. A null string or an odd length_ is logged and leaves buf untouched.
		if (str_ == null) {
			ErrorLog.println("DMWriter::updateLineFull null string");
			return;
		}
		if ((length_ % 2) == 1) {
			ErrorLog.println("DMWriter::updateLineFull odd byteCount=" + length_);
			return;
		}

		int j = index_;
		for (int i=0; i<length_; i+=2) {
			buf[j++] = JIS_SPACE1;
			buf[j++] = JIS_SPACE2;
		}
		
		if (str_.length() > 0) {
			byte[] jisCode = StringUtil.getJisBytes(str_);
			// A length other than two bytes per character plus six is only logged, byte by byte;
			// the copy still proceeds.
			if (jisCode.length != ((str_.length()*2) + 6)) {
				Chk.wrt("DMWriter::updateLineFull [" + str_ + 
					"] " + str_.length() +
					" ⇒ " + jisCode.length);
				for (int k=0; k<jisCode.length; k++) {
					Chk.wrt("DMWriter::updateLineFull i=" + k + " " + Byte.toString(jisCode[k]));
				}
			}
			
			j = 3;
			int loopEnd = jisCode.length-3;
			for (int i=0; (i<length_ && j<loopEnd); i++) {
				buf[index_+i] = jisCode[j++];
			}
		}
	}
	
	static final void updateLineSJIS(byte[] buf, int index_, int length_, String str_)
	{
		// Blanks length_ bytes, then copies the Windows-31J bytes of str_, cut off at length_
		// bytes. A null string is logged and leaves buf untouched.
		if (str_ == null) {
			ErrorLog.println("DMWriter::updateLineSJIS null string");
			return;
		}
		try {			
			int j = index_+length_;
			
			for (int i=index_; i<j; i++) {
				buf[i] = ' ';
			}
			
			if (str_.length() > 0) {
				// A full-width space is only logged; it is still encoded.
				int spaceIndex = str_.indexOf("\u3000");
				if (spaceIndex >= 0) {
					Chk.wrt("DMWriter::updateLineSJIS has full space index=" + spaceIndex +
						" string=[" + str_ + "]");
				}
				byte[] sjisCode = str_.getBytes(Util.ENCODING_WINDOWS_31J);
				j = 0;
				for (int i=index_; i<(index_+length_); i++) {
					if (j >= sjisCode.length) {
						break;
					}
					buf[i] = sjisCode[j++];
				}
			}
		} catch (UnsupportedEncodingException e) {
			ErrorLog.println(
				"DMWriter::updateLineSJIS UnsupportedEncodingException");					
		}			
	}
	
	static final void setDateSpaceZero(byte[] buf, int start_)
	{
		// Each blank among the four bytes at start_ becomes '0', so '  12' becomes '0012' and '
		// ' becomes '0000'.
		if (buf[start_] == 0x20) buf[start_] = 0x30;
		if (buf[start_+1] == 0x20) buf[start_+1] = 0x30;
		if (buf[start_+2] == 0x20) buf[start_+2] = 0x30;
		if (buf[start_+3] == 0x20) buf[start_+3] = 0x30;
	}	

	static final void setDateSpaceZero(StringBuffer sb, int start_)
	{
		// Same per-character rule as the byte version, applied to a StringBuffer record.
		if (sb.charAt(start_) == ' ') sb.setCharAt(start_, '0');			
		if (sb.charAt(start_+1) == ' ') sb.setCharAt(start_+1, '0');			
		if (sb.charAt(start_+2) == ' ') sb.setCharAt(start_+2, '0');			
		if (sb.charAt(start_+3) == ' ') sb.setCharAt(start_+3, '0');			
	}	
	
	static final void setClassSpaceZero(DMWriterOption writerOption_, StringBuffer sb) 
	{
		// Bytes 6 to 7 and 8 to 11 are two classification fields. Their options force them blank.
		// Otherwise a fully blank field gets '0' in its last position, so '  ' becomes ' 0' and '
		// ' becomes '   0'.
		if (writerOption_ != null && writerOption_.isRegionClassificationSpace) {
			sb.setCharAt(6, ' ');
			sb.setCharAt(7, ' ');
		} else {
			if (sb.charAt(6) == ' ' && sb.charAt(7) == ' ') sb.setCharAt(7, '0');
		}
		if (writerOption_ != null && writerOption_.isInformationClassificationSpace) {
			sb.setCharAt(8, ' ');
			sb.setCharAt(9, ' ');
			sb.setCharAt(10, ' ');
			sb.setCharAt(11, ' ');
		} else {
			if (sb.charAt(8) == ' ' && sb.charAt(9) == ' ' && sb.charAt(10) == ' ' && sb.charAt(11) == ' ') {
				sb.setCharAt(11, '0');			
			}
		}
	}

	private void updateSpaceHalf(
		byte[] byteArray_, int startIndex_, int length_, String itemName_, Reportable reportable_)
	{
		// Reads the field with DMReadUtil.byte2FullString using false. When
		// StringUtil.removeLastFullSpace shortens it, the field is rewritten in Shift JIS padded
		// with blanks and the item is reported. An unchanged string leaves the bytes alone.
		String oldString = DMReadUtil.byte2FullString(byteArray_, startIndex_, length_, false);
		int oldLength = oldString.length();
		String newString = StringUtil.removeLastFullSpace(oldString);
		int newLength = newString.length();
		if (newLength < oldLength) {
			updateLineSJIS(byteArray_, startIndex_, length_, newString);
			if (reportable_ != null) {
				reportable_.report(Reportable.REPORT, 
				itemName_ + "の全角スペースを半角スペースに変更しました");
			}			
		}		
	}
	
	private void updateJIS2SJIS(byte[] byteArray_, int startIndex_, int length_)
	{
		// Reads the field with the true flag, drops trailing full-width spaces and rewrites it in
		// Shift JIS padded with blanks.
		String oldJISString = DMReadUtil.byte2FullString(byteArray_, startIndex_, length_, true);
		
		String newJIS = StringUtil.removeLastFullSpace(oldJISString);
		updateLineSJIS(byteArray_, startIndex_, length_, newJIS);
	}

	private void updateSJIS2JIS(byte[] byteArray_, int startIndex_, int length_)
	{
		
		// Reads Shift JIS text, drops trailing blanks and makes the characters full-width. It then
		// writes them as JIS, cut to length_/2 characters (10 for a 20-byte field), since each JIS
		// character takes two bytes.
		String jisString = DMReadUtil.byte2FullString(byteArray_, startIndex_, length_, false);
		jisString = StringUtil.removeLastSpace(jisString);
		jisString = StringUtil.getFullString(jisString, false);
		int maxLength = length_ / 2;
		if (jisString.length() > maxLength) {
			Chk.wrt("DMWriter::updateSJIS2JIS "
				+ "length=" + length_
				+ " count=" + maxLength
				+ " string=[" + jisString + "]");
			jisString = jisString.substring(0, maxLength);
		}
		updateLineFull(byteArray_, startIndex_, length_, jisString);
	}

	private void updateTypicalPoint(
		int recordType_, 
		double coordX_, 
		double coordY_, 
		boolean zeroValue_,
		StringBuffer sb_)
	{ 		
		// Writes y at 0x23 and x at 0x2a as rounded sheet-relative values, or zeros when
		// zeroValue_ is set. Extend output forces zeros for every record type except 5 and 7,
		// which keep the flag they were given; an unknown type is logged and also keeps it.
		switch (convertMode) {
		case CONVERT_MODE_EXTEND_EXTEND:
		case CONVERT_MODE_NORMAL_EXTEND:
			switch (recordType_) {
			case 1: // 座標配列型折線分割
			case 2: // 座標差コード型折線分割
			case 3: // 円弧分割 
			case 4: // 円弧
			case 6: 
			case 8: 
			case 9: 
			case 10: 
				zeroValue_ = true;
				break;
			case 5: 
			case 7:
				break;
			default: ErrorLog.println("DMWriter::updateTypicalPoint recordType=" + recordType_); break;
			}			
			break;
		default: break;
		}
		
		if (zeroValue_) {
			updateLineInt(sb_, 0x23, 7, 0);
			updateLineInt(sb_, 0x2a, 7, 0);
		} else {
			// 移動座標(集計点のxy座標) 0x23(35)-0x2a(42)
			Rect2d sheetRect = dmData.getSheetRect();
			double cptXy = dmData.getCoordRatioXY();
			
			int ix = (int)Math.round((coordX_ - sheetRect.minX)/cptXy);
			int iy = (int)Math.round((coordY_ - sheetRect.minY)/cptXy);
			updateLineInt(sb_, 0x23, 7, iy);
			updateLineInt(sb_, 0x2a, 7, ix);
		}
	}
	
	private void writeGrid(
		DMWriterOption writerOption_,
		DMGridElem dmGridElem_, int recogNumber_, PrintStream printStream_,
		boolean needGeometryWhenIndex_
	)
	{		
		// A null elevation array writes nothing and leaves the class counter unchanged. Only the
		// serial at 12 is patched; the class code field stays as stored.
		double[] coordBuf = dmGridElem_.getElevationForSave();
		if (coordBuf == null) {
			return;
		}
		String recordStr = dmGridElem_.getElementRecord();
		StringBuffer sb = new StringBuffer(recordStr);
		int classCode = dmGridElem_.getClassCode();
		elemCount[classCode]++;
		updateLineInt(sb, 12, 4, (elemCount[classCode]%10000));
		if (recogNumber_ >= 0) {
			updateLineInt(sb, 12, 4, recogNumber_);
		}
			
		printStream_.println(sb.toString());
		int i = 0;
		double cptXy = dmData.getCoordRatioXY();
		// Values are divided by the XY ratio, twelve 7-byte cells to a line. The do-while always
		// prints at least one line, so an empty array gives one line of padding. 25 values fill 3
		// lines, the last with 11 padding cells.
		do {
			for (int j=0; j<12; j++) {
				if (i < coordBuf.length) {
					this.writeCoord(coordBuf[i]/cptXy, printStream_);
				} else {
					if (zeroPadding) {
						printStream_.print("      0");
					} else {
						printStream_.print("       ");
					}
				}
				i++;
			}
			printStream_.println();
		} while (i < coordBuf.length);
	}
	
	private void writeTin(
		DMWriterOption writerOption_,
		DMTinElem dmTinElem_, int recogNumber_, PrintStream printStream_,
		boolean needGeometryWhenIndex_
		)
	{		
		// Writes triangles as vertex triples, with y, x and z for each vertex, four vertices to an
		// 84-byte line. Vertices run on across lines, so one triangle can span two lines. A null
		// or empty triangle array writes nothing.
		TriPoint[] triPointArray = dmTinElem_.getTriPointArray(needGeometryWhenIndex_);
		if (triPointArray == null || triPointArray.length == 0) {
			return;
		}
		int triCount = triPointArray.length;
		String recordStr = dmTinElem_.getElementRecord();
		StringBuffer sb = new StringBuffer(recordStr);
		int classCode = dmTinElem_.getClassCode();
		elemCount[classCode]++;
    	
		int lineCount = 0;
		// Lines round up: 5 triangles are 15 vertices, which need 4 lines, the last with one
		// padding cell.
		if (((triCount*3) % 4) == 0) {
			lineCount = (triCount*3)/4;
		} else {
			lineCount = ((triCount*3)/4)+1;
		}
		
		updateLineInt(sb, 2, 4, classCode);
		updateLineInt(sb, 12, 4, (elemCount[classCode]%10000));
		if (recogNumber_ >= 0) {
			updateLineInt(sb, 12, 4, recogNumber_);
		}
		int layerLevel = dmTinElem_.getLayerLevelInt();
		// Layer levels 0 and 1 write coordinate format 2 at 0x10; other levels keep the stored
		// field.
		switch (layerLevel) {
		case 0: 
		case 1: 
			updateLineInt(sb, 0x10, 2, 2); // 座標形式
			break;
		}
		updateLineInt(sb, 0x14, 6, triCount); // ティセン数
		updateLineInt(sb, 0x1a, 6, lineCount);	 // データ行数
		 
		// Classification and the dates at 0x20, 0x24 and 0x28 are zero-filled whatever the
		// convertMode.
		setClassSpaceZero(writerOption_, sb);
		setDateSpaceZero(sb, 0x20); // 作成年月
		setDateSpaceZero(sb, 0x24); // 登録年月
		setDateSpaceZero(sb, 0x28); // 修正年月
		
		printStream_.println(sb.toString());
		
		double cptXy = dmData.getCoordRatioXY();
		Rect2d sheetRect = dmData.getSheetRect();
		
		int j = 0;
		int k = 0;
		Point3d p3d = null;
		// k cycles through the three apexes and j advances after the third; once j reaches
		// triCount, the remaining cells are padding.
		for (int i=0; i<lineCount; i++) {
			for (int m=0; m<4; m++) {
				if (j < triCount) {
					switch(k) {
					case 0:
						p3d = triPointArray[j].apex0;
						k++;
						break;
					case 1:
						p3d = triPointArray[j].apex1;
						k++;
						break;
					case 2:
						p3d = triPointArray[j].apex2;
						k = 0;
						j++;
						break;
					}
				}else{
					p3d = null;
				}
				if (p3d != null) {
					this.writeCoord((p3d.y-sheetRect.minY)/cptXy, printStream_);
					this.writeCoord((p3d.x-sheetRect.minX)/cptXy, printStream_);
					// z is divided by the XY ratio, the same as x and y.
					this.writeCoord((p3d.z)/cptXy, printStream_); // z座標を追加
				} else {
					if (zeroPadding) {
						printStream_.print("      0");
						printStream_.print("      0");
						printStream_.print("      0");
					} else {
						printStream_.print("       ");
						printStream_.print("       ");
						printStream_.print("       ");
					}
				}
			}
			printStream_.println();
		}			 
	}
	
	/**
	 * 範囲がすべて空白なら末尾を'0'にする
	 */
	static final void updateIntegerSpace2Zero(
		byte[] byteArray_, int startIndex_, int length_
	)
	{  		
		// For example, four blanks at 40 become '   0'; any byte that is not a blank leaves the
		// field as it is.
		int endIndex = startIndex_+length_;
		int i = startIndex_;
		for (i=startIndex_; i<endIndex; i++) {
			if (byteArray_[i] != 0x20) {
				return;
			}
		}
		
		byteArray_[startIndex_+length_-1] = (byte)'0';
	}

	private void leftAlignmnetCourseNumber(byte[] byteArray_, Reportable reportable_)
	{
		// Checks three 4-byte course-number fields at 0, 22 and 44. A blank field or '   0' is
		// kept, as is a field whose first byte is not blank. Otherwise the field goes through
		// StringUtil.removeFirstSpace and is rewritten from its first byte with blank fill, so '
		// 12' becomes '12  ', and the change is reported.
		for (int i=0; i<3; i++) {
			int courseNumberStartIndex = i * 22;
			byte[] courseNumberBytes = new byte[4];
			courseNumberBytes[0] = byteArray_[courseNumberStartIndex+0];
			courseNumberBytes[1] = byteArray_[courseNumberStartIndex+1];
			courseNumberBytes[2] = byteArray_[courseNumberStartIndex+2];
			courseNumberBytes[3] = byteArray_[courseNumberStartIndex+3];
			if (courseNumberBytes[0] == ' ' &&
					courseNumberBytes[1] == ' ' &&
					courseNumberBytes[2] == ' ' &&
					courseNumberBytes[3] == ' ') {
				continue;
			}
			if (courseNumberBytes[0] == ' ' &&
					courseNumberBytes[1] == ' ' &&
					courseNumberBytes[2] == ' ' &&
					courseNumberBytes[3] == '0') {
				continue;
			}
			if (courseNumberBytes[0] == ' ') {
				String courseNumberString = new String(byteArray_, courseNumberStartIndex, 4);
				String courseNumberLeft = StringUtil.removeFirstSpace(courseNumberString);				
				courseNumberBytes = courseNumberLeft.getBytes();
				for (int j=0; j<4; j++) {
					byteArray_[courseNumberStartIndex+j] = ' ';
				}
				for (int j=0; j<courseNumberBytes.length; j++) {
					byteArray_[courseNumberStartIndex + j] = courseNumberBytes[j];
				}
				if (reportable_ != null) {
					reportable_.report(Reportable.REPORT, 
						"図郭レコード(f)のコース番号を左寄せで記録しました [" + courseNumberString + "]->[" + 
						new String(byteArray_, courseNumberStartIndex, 4) + "]");
				}
			}
		}
	}
	
	
	/**
	 * 改行をプラットフォームによらず CR LF で書く PrintStream (DMのレコードは CR LF で終わる)
	 */
	private static class CrLfPrintStream extends PrintStream
	{
		CrLfPrintStream(OutputStream out_)
		{
			// Default-encoding stream without auto-flush, used for normal DM output and for index
			// files.
			super(out_);
		}

		CrLfPrintStream(OutputStream out_, boolean autoFlush_, String encoding_)
			throws UnsupportedEncodingException
		{
			// Throws UnsupportedEncodingException for an encoding name the platform does not
			// support, as PrintStream does.
			super(out_, autoFlush_, encoding_);
		}

		@Override
		public void println()
		{
			// Writes CR LF through print, so every record ends that way on any platform and in the
			// stream's own encoding.
			print("\r\n");
		}

		@Override
		public void println(String x_)
		{
			// Holding the stream's lock across both calls keeps the text and its CR LF next to
			// each other.
			synchronized (this) {
				print(x_);
				println();
			}
		}
	}
	
}
