/*
 * Parses an ISO 8211 structured S-57 file. readS57File opens the stream, and readProcess reads the
 * descriptive record and then data records until fewer than five bytes remain. Each data record's
 * directory becomes an S57Record of tag-specific field objects, which is added to S57Data. Every
 * record's leader sets sizeFieldLength and sizeFieldPosition, instance state that the same
 * record's directory parser reads, so a leader must be parsed before its directory. A malformed
 * leader stops reading, a malformed data directory only drops that record, and only open or I/O
 * failures make readS57File return null.
 */
package ixdefen.file.s57;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class S57Reader {
	//	8211 unit
	public static final byte FIELD_TERMINATOR = 0x1e;
	public static final byte UNIT_TERMINATOR = 0x1f;

	/**
	 * Digit counts of the length and position entries in a directory entry; they are overwritten
	 * from leader bytes 20 and 21 of each record read, so they describe the record read last.
	 */
	private int sizeFieldLength = 5;
	private int sizeFieldPosition = 5;

	public S57Data readS57File(String in_fileName, Reportable in_reportable) {
		S57Data data = new S57Data();

		try {
			// The size is taken first so readProcess can compare it with the sum of record
			// lengths.
			long fileSize = (new File(in_fileName)).length();
			FileInputStream fileInputStream = new FileInputStream(in_fileName);
			BufferedInputStream bufferedInputStream =
				new BufferedInputStream(fileInputStream);
			DataInputStream dataInputStream =
				new DataInputStream(bufferedInputStream);
			readProcess(dataInputStream, fileSize, data, in_reportable);
			dataInputStream.close();
		} catch (FileNotFoundException fileNotFoundException) {
			in_reportable.report(Reportable.WARNING,
				"ファイル" + in_fileName + "を開くことができません");
			return null;
		} catch (IOException ioException) {
			in_reportable.report(Reportable.WARNING,
				"ファイル" + in_fileName + "の読み込みに失敗しました");
			return null;
		}

		// Runs after every successful open, even when readProcess stopped early and returned
		// false.
		data.processAfterRead();
		return data;
	}

	private boolean readProcess(
		DataInputStream in_dataInputStream,
		long in_fileSize,
		S57Data in_data,
		Reportable in_reportable)
		throws IOException {
		//	ＤＤＲを読む
		long totalByte = readDataDescriptiveRecord(in_dataInputStream);
		// -1 means the descriptive record's leader was short or malformed, so no data record is
		// read.
		if (totalByte == -1) {
			Chk.wrt("S57Reader::readProcess fail readDataDescriptiveRecord");
			return false;
		}
		//	データ記録を読む
		int dataRecordCount = 0;
		while (true) {
			// Returns the record length, 0 when fewer than five bytes remain (treated as end of
			// file), or -1 for a malformed record.
			int fileDataRecordlength =
				readDataRecord(in_dataInputStream, in_data, in_reportable);
			if (fileDataRecordlength == -1) {
				Chk.wrt("S57Reader::readProcess fail readDataDescriptiveRecord");
				return false;
			}
			if (fileDataRecordlength == 0) {
				break;
			}
			totalByte += fileDataRecordlength;
			++dataRecordCount;
		}

		Chk.wrt("S57Reader::readProcess dataRecordCount=" + dataRecordCount);
		Chk.wrt("S57Reader::readProcess totalByte=" + totalByte);

		// A mismatch is only logged: a 1000-byte file whose records sum to 980 bytes still returns
		// true.
		if (totalByte != in_fileSize) {
			ErrorLog.println(
				"S57Reader::readProcess totalByte="
					+ totalByte
					+ " not equal fileSize="
					+ in_fileSize);
		}

		return true;
	}

	private int readDataDescriptiveRecord(DataInputStream in_dataInputStream)
		throws IOException {
		//	5バイト,ヘッダーレコードの先頭に付く
		byte[] recordLengthBuffer = new byte[5];
		// The first five bytes are the record length in ASCII digits, e.g. "00120" gives 120.
		int readNum = in_dataInputStream.read(recordLengthBuffer);
		if (readNum != 5) {
			return -1;
		}
		String recordLengthString = new String(recordLengthBuffer);
		int recordLength2 = StringUtil.parseInt(recordLengthString);
		Chk.wrt("S57Reader::readDataDescriptiveRecord recordLength2=" + recordLength2);
		// A record must be longer than the 24-byte leader, or there is no directory to parse.
		if (recordLength2 <= 24) {
			ErrorLog.println(
				"S57Reader::readDataDescriptiveRecord recordLength2="
					+ recordLength2);
			return -1;
		}

		//	残りのレコードを読み込む
		byte[] recordBuffer = new byte[recordLength2];
		// Reading starts at offset 5 so buffer offsets equal positions within the record, which
		// makes offsets 12, 20 and 21 below leader positions; the first five bytes stay zero.
		readNum =
			in_dataInputStream.read(
				recordBuffer,
				5,
				recordLength2 - 5);
		if (readNum != recordLength2 - 5) {
			ErrorLog.println(
				"S57Reader::readDataDescriptiveRecord fail read record");
			return -1;
		}

		//  基底アドレス
		int baseAddress = getBaseAddress(recordBuffer);
		Chk.wrt(
			"S57Reader::readDataDescriptiveRecord baseAddress=" + baseAddress);

		// １byte 長さ　ここから
		sizeFieldLength =
			StringUtil.parseInt(new String(recordBuffer, 20, 1));
		Chk.wrt(
			"S57Reader::readDataDescriptiveRecord sizeFieldLength=" + sizeFieldLength);

		// １byte 位置　ここから
		sizeFieldPosition =
			StringUtil.parseInt(new String(recordBuffer, 21, 1));
		Chk.wrt(
			"S57Reader::readDataDescriptiveRecord sizeFieldPosition="
				+ sizeFieldPosition);

		//	残りのレコードをパースする
		processDataDescriptionRecordDirectory(recordBuffer, baseAddress);

		// Returns the full record length including the five length digits, so the totals can add
		// up to the file size.
		return recordLength2;
	}

	private boolean processDataDescriptionRecordDirectory(
		byte[] in_recordBuffer,
		int in_baseAddress) {
		// A negative digit count stops the parse before any entry is sized.
		if (sizeFieldLength < 0 || sizeFieldPosition < 0) {
			ErrorLog.println(
				"S57Reader::readDataDescriptionRecordDirectory sizeFieldLength="
					+ sizeFieldLength
					+ " sizeFieldPosition="
					+ sizeFieldPosition);
			return false;
		}
		// Entries start right after the 24-byte leader; each is a 4-byte tag followed by
		// sizeFieldLength and sizeFieldPosition digits, e.g. 4+3+4 = 11 bytes.
		int index = 24;
		while (index < in_recordBuffer.length) {
			if (in_recordBuffer[index] == FIELD_TERMINATOR) {
				break;
			}
			// Stops when a whole entry would run past the buffer.
			if (index + 4 + sizeFieldLength + sizeFieldPosition
				> in_recordBuffer.length) {
				break;
			}

			//	タグを取得
			String tagName = new String(in_recordBuffer, index, 4);
			index += 4;

			//	fieldLength
			int fieldLength =
				getNumericValue(in_recordBuffer, index, sizeFieldLength);
				index += sizeFieldLength;

				//	fieldPosition
			int fieldPosition =
				getNumericValue(in_recordBuffer, index, sizeFieldPosition);
			index += sizeFieldPosition;

			//	fieldAreaからtagで指定されている部分を読み出す
			if(!processDataDescriptionRecordFieldArea(
				in_recordBuffer,
				fieldLength,
				fieldPosition,
				in_baseAddress,
				tagName)) {
				break;
			}
		}

		//	最終チェック
		if (index + 1 != in_baseAddress) {
			ErrorLog.println(
				"S57Reader::readDataDescriptionRecordDirectory index="
					+ index
					+ " baseAddress="
					+ in_baseAddress);
			return false;
		}

		return true;
	}

	private boolean processDataDescriptionRecordFieldArea(
		byte[] in_recordBuffer,
		int in_fieldLength,
		int in_fieldPosition,
		int in_baseAddress,
		String in_tagName) {
		Chk.wrt("S57Reader::processDataDescriptionRecordFieldArea " + in_tagName);
		// Directory positions are relative to the base address, where the field area begins.
		int index2 = in_baseAddress + in_fieldPosition;
		if (in_baseAddress < 0 || in_fieldPosition < 0 || index2 < 0) {
			ErrorLog.println(
				"S57Reader::processDataDescriptionRecordFieldArea fieldPosition="
					+ in_fieldPosition
					+ " baseAddress="
					+ in_baseAddress);
			return false;
		}
		int justifyCount = 0;
		// Walks the field, splitting at unit terminators and logging each unit without storing it;
		// index2 is the start of the current unit and justifyCount its byte count.
		for (int index = index2; index < in_recordBuffer.length; ++index) {
			if (in_recordBuffer[index] == FIELD_TERMINATOR) {
				String str =
					new String(in_recordBuffer, index2, justifyCount);
				Chk.wrt(
					"S57Reader::processDataDescriptionRecordFieldArea ["
						+ str
						+ "]");
				// The terminator should be the field's last byte: base 58, position 10 and length
				// 6 give an end of 74, so the terminator is expected at 73.
				if (index + 1 != in_baseAddress + in_fieldPosition
					+ in_fieldLength) {
					ErrorLog.println(
						"S57Reader::processDataDescriptionRecordFieldArea not match");
				}
				break;
			}
			if (in_recordBuffer[index] == UNIT_TERMINATOR) {
				String str =
					new String(in_recordBuffer, index2, justifyCount);
				Chk.wrt(
					"S57Reader::processDataDescriptionRecordFieldArea ["
						+ str
						+ "]");
				index2 = index + 1;
				justifyCount = 0;
			} else {
				++justifyCount;
			}
		}

		return true;
	}

	private int readDataRecord(
		DataInputStream in_dataInputStream,
		S57Data in_data,
		Reportable in_reportable)
		throws IOException {
		//	5バイト,ヘッダーレコードの先頭に付く
		byte[] recordLengthBuffer = new byte[5];
		// Here fewer than five bytes means end of file (0), whereas the descriptive record treats
		// it as an error.
		int readNum = in_dataInputStream.read(recordLengthBuffer);
		if (readNum != 5) {
			return 0;
		}

		String recordLengthString = new String(recordLengthBuffer);
		int recordLength2 = StringUtil.parseInt(recordLengthString);
		if (recordLength2 <= 24) {
			return -1;
		}

		//	残りのレコードを読み込む
		byte[] recordBuffer = new byte[recordLength2];
		readNum =
			in_dataInputStream.read(
				recordBuffer,
				5,
				recordLength2 - 5);
		if (readNum != recordLength2 - 5) {
			return -1;
		}

		//  基底アドレス
		int baseAddress = getBaseAddress(recordBuffer);

		// １byte 長さ　ここから
		sizeFieldLength =
			StringUtil.parseInt(new String(recordBuffer, 20, 1));

		// １byte 位置　ここから
		sizeFieldPosition =
			StringUtil.parseInt(new String(recordBuffer, 21, 1));

		//	残りのレコードをパースする
		processDataRecordDirectory(
			recordBuffer,
			baseAddress,
			in_data,
			in_reportable);
		// The record length is returned even when the directory parse failed and the record was
		// not added.
		return recordLength2;
	}

	private boolean processDataRecordDirectory(
		byte[] in_recordBuffer,
		int in_baseAddress,
		S57Data in_data,
		Reportable in_reportable) {
		// A base address beyond the buffer would put every field outside the record.
		if (sizeFieldLength < 0
			|| sizeFieldPosition < 0
			|| in_baseAddress > in_recordBuffer.length) {
			ErrorLog.println(
				"S57Reader::readDataRecordDirectory baseAddress="
					+ in_baseAddress
					+ " sizeFieldLength="
					+ sizeFieldLength
					+ " sizeFieldPosition="
					+ sizeFieldPosition);
			return false;
		}
		// Directory bytes between the leader and the field area, minus the closing terminator:
		// base 58 gives 33, i.e. three 11-byte entries.
		int length = in_baseAddress - 24 - 1;
		// A remainder is only logged; the division below truncates, and the final check then
		// reports the mismatch.
		if (length % (4 + sizeFieldLength + sizeFieldPosition) != 0) {
			Chk.wrt("S57Reader::processDataRecordDirectory length=" + length);
		}
		int number = length / (4 + sizeFieldLength + sizeFieldPosition);

		// One slot per directory entry; slot i receives the object for entry i.
		S57Record record = new S57Record(number);
		//	タグ個数分読み込む
		int index = 24;
		for (int i = 0; i < number; ++i) {
			//	タグを取得
			String tagName = new String(in_recordBuffer, index, 4);
			index += 4;

			//	fieldLength
			int fieldLength =
				getNumericValue(in_recordBuffer, index, sizeFieldLength);
			index += sizeFieldLength;

			//	fieldPosition
			int fieldPosition =
				getNumericValue(in_recordBuffer, index, sizeFieldPosition);
			index += sizeFieldPosition;

			//	fieldAreaからtagで指定されている部分を読み出す
			if (fieldLength < 1
				|| fieldPosition < 0
				|| fieldPosition
					> in_recordBuffer.length - in_baseAddress - (fieldLength - 1)) {
				ErrorLog.println(
					"S57Reader::readDataRecordDirectory fieldLength="
						+ fieldLength
						+ " fieldPosition="
						+ fieldPosition);
				return false;
			}
			// The trailing field terminator is left out: a field of length 10 yields 9 bytes.
			byte[] fieldRecord = new byte[fieldLength - 1];
			System.arraycopy(
				in_recordBuffer,
				in_baseAddress + fieldPosition,
				fieldRecord,
				0,
				fieldRecord.length);

			// The tag selects the parser class; unknown tags keep their raw bytes in a plain
			// S57Object.
			if (tagName.compareTo("0001") == 0) {
				record.addObject(i, new S570001(tagName, fieldRecord));
			} else if (tagName.compareTo("ATTF") == 0) {
				record.addObject(i, new S57ATTF(tagName, fieldRecord));
			} else if (tagName.compareTo("DSID") == 0) {
				record.addObject(i, new S57DSID(tagName, fieldRecord));
			} else if (tagName.compareTo("DSPM") == 0) {
				// DSPM also copies its CSCL, COMF and SOMF values into S57Data, besides being
				// stored in the record.
				S57DSPM object = new S57DSPM(tagName, fieldRecord);
				in_data.setCSCL(object.getCSCL());
				in_data.setCOMF(object.getCOMF());
				in_data.setSOMF(object.getSOMF());
				record.addObject(i, object);
				object.report(in_reportable);
			} else if (tagName.compareTo("DSSI") == 0) {
				S57DSSI object = new S57DSSI(tagName, fieldRecord);
				record.addObject(i, object);
				object.report(in_reportable);
			} else if (tagName.compareTo("FFPT") == 0) {
				record.addObject(i, new S57FFPT(tagName, fieldRecord));
			} else if (tagName.compareTo("FOID") == 0) {
				record.addObject(i, new S57FOID(tagName, fieldRecord));
			} else if (tagName.compareTo("FRID") == 0) {
				record.addObject(i, new S57FRID(tagName, fieldRecord));
			} else if (tagName.compareTo("FSPT") == 0) {
				record.addObject(i, new S57FSPT(tagName, fieldRecord));
			} else if (tagName.compareTo("NATF") == 0) {
				record.addObject(i, new S57NATF(tagName, fieldRecord));
			} else if (tagName.compareTo("SG2D") == 0) {
				record.addObject(i, new S57SG2D(tagName, fieldRecord));
			} else if (tagName.compareTo("SG3D") == 0) {
				record.addObject(i, new S57SG3D(tagName, fieldRecord));
			} else if (tagName.compareTo("VRID") == 0) {
				record.addObject(i, new S57VRID(tagName, fieldRecord));
			} else if (tagName.compareTo("VRPT") == 0) {
				record.addObject(i, new S57VRPT(tagName, fieldRecord));
			} else {
				record.addObject(i, new S57Object(tagName, fieldRecord));
				Chk.wrt(
					"S57Reader::processDataRecordDirectory yet tagName="
						+ tagName);
			}
		}

		//	最終チェック
		if (index + 1 != in_baseAddress) {
			ErrorLog.println(
				"S57Reader::readDataRecordDirectory index="
					+ index
					+ " baseAddress="
					+ in_baseAddress);
			return false;
		}

		in_data.addRecord(record);
		return true;
	}

	//  基底アドレス
	private int getBaseAddress(byte[] in_bufferByte) {
		// Leader bytes 12 to 16 hold the base address, the record offset where the field area
		// starts.
		return StringUtil.parseInt(new String(in_bufferByte, 12, 5));
	}

	private int getNumericValue(byte[] in_buffer, int in_index, int in_size) {
		// Parses in_size ASCII digits starting at in_index.
		return StringUtil.parseInt(new String(in_buffer, in_index, in_size));
	}
}
