/*
 * Reads a dBASE table (.dbf) into a DBFData: readDbfFile opens the file, takes the text encoding
 * from CPGReader, and calls readHeader, which reads the fixed 32-byte header and then calls
 * readFieldDescription once per column. readRecord then walks each row. The per-column arrays and
 * the two detected charsets are instance fields that readHeader and readFieldDescription fill and
 * that readRecord and DBFData use. Every byte consumed is added to measureByteCount so that a
 * Monitor can show progress against measureFileSize, and a cancel flag is polled between records.
 * Each failure is reported through the Reportable and yields null instead of an exception.
 */
package ixdefen.file.shp;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DBFReader extends MeasurableReader {

    /**
     * Column names, one per field descriptor; every array below is indexed by column number in
     * file order and sized in readHeader.
     */
    private String fieldName[];

    /**
     * Type letter from descriptor byte 11; readRecord switches on it to pick how a value is
     * decoded.
     */
    private char fieldType[];

    /**
     * Byte width of each column within a record, 0 to 255; readRecord reads exactly this many
     * bytes per column.
     */
    private int fieldLength[];

    private int decimalLength[];

    private int workAreaID[];

    private int mdxField[];

    /**
     * First charset the detector recognised in descriptor name bytes; once set it is never
     * overwritten, so later descriptors skip detection.
     */
    private Charset charsetHeader = null;

    /**
     * First charset the detector recognised in any record field bytes; it is only handed to
     * DBFData and not used for decoding here.
     */
    private Charset charsetRecord = null;

    /**
     * Returns null when the file is missing, the read is cancelled, or any I/O error occurs.
     * Passing a null parent skips the progress Monitor. When headerOnly is true, records and the
     * end marker are not read.
     */
    public DBFData readDbfFile(String filePath, boolean headerOnly, SHPData shpData, Reportable reportable, boolean flagVerbose, Component parent) {
        resetMeasure();
        File f = new File(filePath);
        if (f.exists() && f.isFile()) {
            // The total size lets the Monitor compare measureByteCount against the whole file.
            measureFileSize = f.length();
            String strEncode = CPGReader.getEncodingString(f, reportable, flagVerbose);
            Monitor monitor = null;
            if (parent != null) {
                monitor = new Monitor(this, filePath);
                monitor.spawn(parent);
            }
            try {
                FileInputStream inputstream = new FileInputStream(f);
                BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream);
                DataInputStream datainputstream = new DataInputStream(bufferedinputstream);
                // The header has to be read first, because it sizes the column arrays that DBFData
                // and readRecord depend on.
                int numberOfRecords = readHeader(strEncode, datainputstream, f.getAbsolutePath(), f.getName(), reportable, flagVerbose);
                DBFData dbfData = new DBFData(f.getName(), fieldName, fieldType, fieldLength, decimalLength, workAreaID, mdxField, numberOfRecords, shpData, reportable);
                if (!headerOnly) {
                    // Cancellation is checked after each record, so at most one more record is
                    // read after a cancel request.
                    for (int index = 0; index < numberOfRecords; index++) {
                        readRecord(strEncode, datainputstream, index, dbfData);
                        if (measureIsCanceled) {
                            datainputstream.close();
                            return null;
                        }
                    }
                    // A table ends with the byte 0x1a after its last record; a missing or
                    // different byte is only logged, and the data is still returned.
                    if (datainputstream.available() > 0) {
                        byte lastByte = datainputstream.readByte();
                        measureByteCount++;
                        if (lastByte != 0x1a) {
                            Chk.wrt("DBFReader::readDbfFile last not EOF [" + lastByte + "]");
                        }
                    } else {
                        Chk.wrt("DBFReader::readDbfFile no byte for EOF");
                    }
                }
                if (charsetHeader != null) {
                    dbfData.setCharsetHeader(charsetHeader);
                }
                if (charsetRecord != null) {
                    dbfData.setCharsetRecord(charsetRecord);
                }
                datainputstream.close();
                if (measureIsCanceled) {
                    return null;
                }
                return dbfData;
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                if (reportable != null) {
                    reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + filePath + "\u3092\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
                }
                return null;
            } catch (EOFException eofex) {
                eofex.printStackTrace();
                if (reportable != null) {
                    reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + filePath + "\u304c\u9014\u4e2d\u3067\u7d42\u308f\u3063\u3066\u3044\u307e\u3059");
                }
                return null;
            } catch (IOException ioException) {
                ioException.printStackTrace();
                if (reportable != null) {
                    reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + filePath + "\u306e\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
                }
                return null;
            } finally {
                // Runs on every exit path, so measureIsReadDone is set even when an exception
                // returned null; this lets the Monitor stop waiting.
                if (measureIsCanceled) {
                    reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + filePath + "\u30ea\u30fc\u30c9\u304c\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f");
                }
                measureIsReadDone = true;
            }
        } else {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + filePath + "\u304c\u3042\u308a\u307e\u305b\u3093");
            }
            return null;
        }
    }

    /**
     * Consumes exactly 32 header bytes, then the descriptors and the 0x0d terminator, leaving the
     * stream at the first record. It returns the record count stored at bytes 4 to 7.
     */
    private int readHeader(String encoding, DataInputStream datainputstream, String strPath, String strName, Reportable reportable, boolean flagVerbose)
            throws IOException {
        // Byte 0, the version byte, is skipped. Bytes 1 to 3 hold the last-update year as an
        // offset from 1900, then the month and the day.
        datainputstream.readByte();
        measureByteCount++;
        byte byteYear = datainputstream.readByte();
        measureByteCount++;
        byte byteMonth = datainputstream.readByte();
        measureByteCount++;
        byte byteDay = datainputstream.readByte();
        measureByteCount++;
        if (flagVerbose) {
            reportable.report(Reportable.REPORT, strName + " \u6700\u7d42\u66f4\u65b0\u65e5 " + (1900 + byteYear) + "\u5e74" + byteMonth
                    + "\u6708" + byteDay + "\u65e5");
        }
        int numberOfRecords = Util.readLittleEndianInt(datainputstream);
        measureByteCount += 4;
        // Bytes 8 to 9: total header length in bytes, including descriptors and terminator.
        int headerByte = Util.readLittleEndianUnsignedShort(datainputstream);
        measureByteCount += 2;
        if (headerByte < 0) {
            ErrorLog.println("DBFReader::readHeader negative headerByte=" + headerByte);
        }
        // Bytes 10 to 11 (record length) and 12 to 31 are read only to advance the stream;
        // per-column widths are used instead.
        Util.readLittleEndianShort(datainputstream);
        measureByteCount += 2;
        datainputstream.readByte();
        measureByteCount++;
        datainputstream.readByte();
        measureByteCount++;
        datainputstream.readByte();
        measureByteCount++;
        datainputstream.readByte();
        measureByteCount++;
        for (int i = 16; i <= 27; i++) {
            datainputstream.readByte();
            measureByteCount++;
        }
        datainputstream.readByte();
        measureByteCount++;
        datainputstream.readByte();
        measureByteCount++;
        datainputstream.readByte();
        measureByteCount++;
        datainputstream.readByte();
        measureByteCount++;
        // The header is 32 fixed bytes plus 32 per descriptor plus one terminator byte, so for
        // example headerByte 97 gives (97 - 33) / 32 = 2 columns. When the count is zero or less,
        // no arrays are allocated here.
        int numberOfFieldDescriptors = (headerByte - 33) / 32;
        if (numberOfFieldDescriptors > 0) {
            fieldName = new String[numberOfFieldDescriptors];
            fieldType = new char[numberOfFieldDescriptors];
            fieldLength = new int[numberOfFieldDescriptors];
            decimalLength = new int[numberOfFieldDescriptors];
            workAreaID = new int[numberOfFieldDescriptors];
            mdxField = new int[numberOfFieldDescriptors];
            for (int i = 0; i < numberOfFieldDescriptors; i++) {
                readFieldDescription(i, encoding, datainputstream, strPath, strName, reportable, flagVerbose);
            }
        }
        // The byte after the descriptors should be 0x0d; a different value is logged, but reading
        // goes on.
        byte lastByte = datainputstream.readByte();
        measureByteCount++;
        if (lastByte != 0x0d) {
            ErrorLog.println("DBFReader::readHeader last not 0x0d");
        }
        return numberOfRecords;
    }

    /**
     * Reads one 32-byte descriptor into slot index of every column array. It returns byte 16, the
     * raw signed field length.
     */
    private int readFieldDescription(int index, String encoding, DataInputStream datainputstream, String strPath, String strName, Reportable reportable,
            boolean flagVerbose) throws IOException {
        byte fieldDescriptor[] = new byte[32];
        for (int i = 0; i < 32; i++) {
            fieldDescriptor[i] = datainputstream.readByte();
            measureByteCount++;
        }
        // Only the 10 name bytes are fed to the charset detector.
        if (charsetHeader == null) {
            Charset charset = DBFReaderUtil.getCharsetName(fieldDescriptor, 10);
            if (charset != null) {
                charsetHeader = charset;
            }
        }
        if (fieldDescriptor[10] != 0) {
            Chk.wrt("DBFReader::readFieldDescription string=[" + new String(fieldDescriptor, 0, 11) + "]");
        }
        // Trailing zero bytes are trimmed from the 10 name bytes. For example, "CODE" followed by
        // six zeros stops at index 3, giving maxLen 4.
        int maxLen = 10;
        for (int charIndex = 9; charIndex >= 0; charIndex--) {
            if (fieldDescriptor[charIndex] == 0) {
                maxLen--;
            } else {
                break;
            }
        }
        fieldName[index] = new String(fieldDescriptor, 0, maxLen, encoding);
        fieldType[index] = (char) fieldDescriptor[11];
        // Length, decimal count, work area and MDX flag are single bytes read as unsigned, so 0xFF
        // becomes 255, not -1.
        fieldLength[index] = Util.getUnsignedInt(fieldDescriptor[16]);
        decimalLength[index] = Util.getUnsignedInt(fieldDescriptor[17]);
        workAreaID[index] = Util.getUnsignedInt(fieldDescriptor[20]);
        mdxField[index] = Util.getUnsignedInt(fieldDescriptor[31]);
        if (flagVerbose) {
            reportable.report(Reportable.REPORT, strName + " \u30d5\u30a3\u30fc\u30eb\u30c9\u578b=" + fieldType[index] + " \u30d5\u30a3\u30fc\u30eb\u30c9\u9577="
                    + Fmt.fmt(fieldLength[index], 3) + " \u5c0f\u6570\u90e8\u306e\u9577\u3055=" + Fmt.fmt(decimalLength[index], 3) + " \u4f5c\u696d\u9818\u57dfID="
                    + Fmt.fmt(workAreaID[index], 3) + " MDX\u30d5\u30a3\u30fc\u30eb\u30c9\u30d5\u30e9\u30b0=" + Fmt.fmt(mdxField[index], 3)
                    + " \u30d5\u30a3\u30fc\u30eb\u30c9\u540d=" + fieldName[index]);
        }
        if (fieldDescriptor[18] != 0) {
            Chk.wrt("DBFReader::readFieldDescription field flag val[18]=[" + fieldDescriptor[18] + "]");
        }
        if (fieldDescriptor[19] != 0) {
            Chk.wrt("DBFReader::readFieldDescription field flag val[19]=[" + fieldDescriptor[19] + "]");
        }
        // An application option enables an extra check that warns when a column named IFLAG is
        // stored as character type.
        switch (AppOpt.getOptKeyType()) {
        case 0x35:
            if (fieldType[index] == 'C' && fieldName[index].compareTo("IFLAG") == 0) {
                reportable.report(Reportable.WARNING, strPath + "\u306eIFLAG\u306e\u578b\u306f\u6587\u5b57\u3067\u3059");
            }
            break;
        default:
            break;
        }
        return fieldDescriptor[16];
    }

    /**
     * Reads one record: a one-byte deletion flag, then each column's bytes in order. It does
     * nothing if no descriptors were read.
     */
    private void readRecord(String encoding, DataInputStream datainputstream, int index, DBFData dbfData) throws IOException {
        if (fieldType == null || fieldLength == null) {
            return;
        }
        byte recordExist = datainputstream.readByte();
        measureByteCount++;
        // A space marks a normal row; '*' (deleted), zero or other flags are logged, but the row
        // is still read and stored.
        if (recordExist != ' ') {
            if (recordExist == 0x2A) {
                Chk.wrt("DBFReader::readRecord first byte is *");
            } else if (recordExist == 0x00) {
                Chk.wrt("DBFReader::readRecord first byte is null");
            } else {
                Chk.wrt("DBFReader::readRecord first byte is unknown [" + recordExist + "]");
            }
        }
        for (int col = 0; col < fieldType.length; col++) {
            int len = fieldLength[col];
            // Columns of width 0 consume no bytes and get no value set.
            if (len > 0) {
                byte fieldData[] = new byte[len];
                for (int i = 0; i < len; i++) {
                    fieldData[i] = datainputstream.readByte();
                    measureByteCount++;
                }
                if (charsetRecord == null) {
                    Charset charset = DBFReaderUtil.getCharsetName(fieldData, len);
                    if (charset != null) {
                        charsetRecord = charset;
                    }
                }
                switch (fieldType[col]) {
                // Types 'C', 'D' and 'L' are decoded with the table encoding, and only trailing
                // spaces are removed.
                case 67:
                case 68:
                case 76:
                    if (fieldData[0] == 0) {
                        Chk.wrt("DBFReader::readRecord find C first null column=" + col);
                    }
                    dbfData.setData(index, col, StringUtil.removeLastSpace(new String(fieldData, 0, len, encoding)));
                    break;
                // Types 'F' and 'N' are ASCII numerics, decoded with the platform default charset,
                // with leading and trailing spaces removed.
                case 70:
                case 78:
                    if (fieldData[0] == 0) {
                        boolean allNull = true;
                        for (int i = 1; i < fieldData.length; i++) {
                            if (fieldData[i] != 0) {
                                allNull = false;
                                break;
                            }
                        }
                        // A field made only of zero bytes is stored as "0" instead of a string of
                        // control characters.
                        if (allNull) {
                            dbfData.setData(index, col, "0");
                            break;
                        }
                    } else if (fieldData[0] != 0x20 && fieldData[0] != 0x2d && (0x30 > fieldData[0] || fieldData[0] > 0x39)) {
                        Chk.wrt("DBFReader::readRecord find first=[" + fieldData[0] + "]");
                    }
                    dbfData.setData(index, col, StringUtil.removeLastSpace(StringUtil
                            .removeFirstSpace(new String(fieldData, 0, len))));
                    break;
                // Bytes of any other type are consumed to keep the stream aligned, but no value is
                // stored.
                default:
                    Chk.wrt("DBFReader::readRecord unknown type " + fieldType[col]);
                }
            }
        }
    }

    /**
     * Reads the whole file without a reporter or a monitor and returns its column names, or null
     * if the read failed.
     */
    public static final String[] readFieldName(String filePath) {
        DBFReader dbfReader = new DBFReader();
        final boolean headerOnly = false;
        DBFData dbfData = dbfReader.readDbfFile(filePath, headerOnly, null, null, false, null);
        if (dbfData == null) {
            return null;
        } else {
            return dbfData.getFieldNames();
        }
    }
}
