/*
 * Collects rows of field values in memory and writes them out as a dBase table (.dbf), the
 * attribute part of a shapefile. The constructor fixes each column's type, name and starting
 * width. addRecord checks each row, replaces values of the wrong class with null and, when no
 * widths were given, widens columns to fit. writeDbfFile then writes the header, one fixed-width
 * record per row and an end marker. writeHeader must run before writeRecord, because it settles
 * the final widths every record uses and allocates the shared workByteRecord buffer. Problems are
 * logged through ErrorLog and, when a Reportable is given, reported to it as warnings.
 */
package ixdefen.file.shp;

import java.io.BufferedOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

public class DBFWriter {

    /**
     * Column type codes accepted by the constructor; writeFieldDescription turns each into the
     * ASCII letter that ends its constant's name.
     */
    public static final int		FIELD_TYPE_C	= 0;
    public static final int		FIELD_TYPE_N	= 1;
    public static final int		FIELD_TYPE_F	= 2;
    public static final int		FIELD_TYPE_D	= 3;
    public static final int		FIELD_TYPE_L	= 4;

    /**
     * Decimal count used for Double values whenever decimalLength is null, both when sizing in
     * addRecord and when writing.
     */
    private int					decimalPlace;

    /**
     * Per-column arrays indexed by field position. In automatic mode fieldLength is raised by
     * addRecord and writeHeader, and writeFieldDescription caps it at 254 in every mode.
     */
    private int[]				fieldType;
    private int[]				fieldLength;
    /**
     * decimalLength, workAreaID and mdxField are held by reference from the caller and may be
     * null; when set, each needs one entry per field, read at the column's index.
     */
    private int[]				decimalLength;
    private int[]				workAreaID;
    private int[]				mdxField;
    private String[]			fieldName;

    /**
     * Holds each accepted row array itself rather than a copy, so later changes to a passed array
     * show up in the written file.
     */
    private ArrayList			recordList;

    private boolean				autoLength;
    /**
     * Scratch buffer sized to the full record length by writeHeader; writeRecord fills and writes
     * one field at a time from its start.
     */
    private byte[]				workByteRecord;

    /**
     * Builds the column definitions. When argLength is given it needs at least one entry per
     * field. If any of the first checks fails, the constructor logs and returns before any array
     * is created.
     */
    public DBFWriter(int[] argType, String[] argName, int[] argLength, int[] argDecimalLength,
        int[] argWorkAreaID, int[] argMdxField, int decimalPlace, int capacity) {
        if (argType == null || argType.length == 0) {
            ErrorLog.println("DBFWriter::DBFWriter empty argType");
            return;
        }
        if (argName == null) {
            ErrorLog.println("DBFWriter::DBFWriter null argName");
            return;
        }

        if (argType.length != argName.length) {
            ErrorLog.println("DBFWriter::DBFWriter not same length " + argType.length + " "
                    + argName.length);
            return;
        }
        this.decimalPlace = decimalPlace;
        int len = argType.length;
        fieldType = new int[len];
        fieldLength = new int[len];
        fieldName = new String[len];
        decimalLength = argDecimalLength;
        workAreaID = argWorkAreaID;
        mdxField = argMdxField;

        // without explicit lengths, field widths grow to fit the added records
        if (argLength == null) {
            autoLength = true;
        } else {
            autoLength = false;
        }

        // An unknown type is logged and leaves the slot at its default 0, which equals
        // FIELD_TYPE_C, with a width of 0.
        for (int i = 0; i < len; i++) {
            switch (argType[i]) {
            case FIELD_TYPE_D:
            case FIELD_TYPE_L:
            case FIELD_TYPE_C:
                fieldType[i] = argType[i];
                if (argLength != null) {
                    fieldLength[i] = argLength[i];
                } else {
                    // Starting widths when sizing automatically are 2 bytes for text-like types
                    // and 1 for numbers; they only grow from here.
                    fieldLength[i] = 2;
                }
                break;
            case FIELD_TYPE_F:
            case FIELD_TYPE_N:
                fieldType[i] = argType[i];
                if (argLength != null) {
                    fieldLength[i] = argLength[i];
                } else {
                    fieldLength[i] = 1;
                }
                break;
            default:
                ErrorLog.println("DBFWriter::DBFWriter argType=" + argType[i]);
                break;
            }
            // A null name becomes FIELD_ plus the 1-based column number, so the third column is
            // FIELD_3. Names over 11 characters are cut to their first 11.
            if (argName[i] == null) {
                ErrorLog.println("DBFWriter::DBFWriter null argName");
                fieldName[i] = new String("FIELD_" + (i + 1));
            } else if (argName[i].length() > 11) {
                ErrorLog.println("DBFWriter::DBFWriter name length=" + argName[i].length());
                fieldName[i] = argName[i].substring(0, 11);
            } else {
                fieldName[i] = argName[i];
            }
        }
        // capacity only presizes the list; rows beyond it are still accepted.
        recordList = new ArrayList(capacity);
    }

    /**
     * Returns false only for a null row or one whose length differs from the field count; any
     * other problem is logged and the row is still stored. A value of the wrong class is replaced
     * by null in the caller's array. Both nulls and replaced values are written as blanks.
     */
    public boolean addRecord(Object[] objs) {
        if (objs == null) {
            ErrorLog.println("DBFWriter::addRecord null object");
            return false;
        }
        if (objs.length != fieldType.length) {
            ErrorLog.println("DBFWriter::addRecord object " + objs.length + " fieldType "
                    + fieldType.length);
            return false;
        }
        byte[] b;
        for (int i = 0; i < fieldType.length; i++) {
            if (objs[i] == null) {
                continue;
            }
            // Widths are measured on the same string form writeRecord writes. With fixed widths an
            // oversized value is only logged here and is cut to fit when written.
            switch (fieldType[i]) {
            case FIELD_TYPE_D:
            case FIELD_TYPE_L:
            case FIELD_TYPE_C:
                if (objs[i] instanceof String) {

                    // Width is counted in bytes of the platform default charset here; with automatic
                    // widths writeHeader widens it to the encoding later passed to writeDbfFile.
                    b = ((String) objs[i]).getBytes();
                    if (b != null && b.length > fieldLength[i]) {
                        if (autoLength) {
                            fieldLength[i] = b.length;
                        } else {
                            ErrorLog.println("DBFWriter::addRecord over C fieldLength "
                                    + fieldLength[i] + " : " + b.length + " string=[" + objs[i]
                                    + "] field name [" + fieldName[i] + "]");
                        }
                    }
                } else {
                    ErrorLog.println("DBFWriter::addRecord not String");
                    objs[i] = null;
                    continue;
                }
                break;
            case FIELD_TYPE_N:
                if (objs[i] instanceof Integer) {
                    // Example: Integer -12345 gives "-12345", six characters, so an automatic
                    // width of 1 becomes 6.
                    String str = ((Integer) objs[i]).toString();
                    if (str.length() > fieldLength[i]) {
                        if (autoLength) {
                            fieldLength[i] = str.length();
                        } else {
                            ErrorLog.println("DBFWriter::addRecord over N fieldLength "
                                    + fieldLength[i] + " : " + str.length() + " stringN=[" + str
                                    + "] field name [" + fieldName[i] + "]");
                        }
                    }
                } else if (objs[i] instanceof Double) {
                    // Uses the per-column decimal count when decimalLength is set and decimalPlace
                    // otherwise, the same choice writeRecord makes, so the measured length matches
                    // the written text.
                    String str = Fmt
                            .fmt(((Double) objs[i]).doubleValue(), decimalLength != null ? decimalLength[i] : decimalPlace);
                    if (str.length() > fieldLength[i]) {
                        if (autoLength) {
                            fieldLength[i] = str.length();
                        } else {
                            ErrorLog.println("DBFWriter::addRecord over N fieldLength "
                                    + fieldLength[i] + " : " + str.length() + " stringN=[" + str
                                    + "] field name [" + fieldName[i] + "]");
                        }
                    }
                } else if (objs[i] instanceof String) {
                    b = ((String) objs[i]).getBytes();
                    if (b != null && b.length > fieldLength[i]) {
                        if (autoLength) {
                            fieldLength[i] = b.length;
                        } else {
                            ErrorLog.println("DBFWriter::addRecord over N fieldLength "
                                    + fieldLength[i] + " : " + b.length + " byteN=[" + objs[i]
                                    + "] field name [" + fieldName[i] + "]");
                        }
                    }
                } else {
                    ErrorLog.println("DBFWriter::addRecord not Integer");
                    objs[i] = null;
                    continue;
                }
                break;
            case FIELD_TYPE_F:
                if (objs[i] instanceof Double) {
                    String str = Fmt
                            .fmt(((Double) objs[i]).doubleValue(), decimalLength != null ? decimalLength[i] : decimalPlace);
                    if (str.length() > fieldLength[i]) {
                        if (autoLength) {
                            fieldLength[i] = str.length();
                        } else {
                            ErrorLog.println("DBFWriter::addRecord over F fieldLength "
                                    + fieldLength[i] + " : " + str.length() + " stringF=[" + str
                                    + "] field name [" + fieldName[i] + "]");
                        }
                    }
                } else if (objs[i] instanceof String) {
                    b = ((String) objs[i]).getBytes();
                    if (b != null && b.length > fieldLength[i]) {
                        if (autoLength) {
                            fieldLength[i] = b.length;
                        } else {
                            String str = (String) objs[i];
                            ErrorLog.println("DBFWriter::addRecord over F fieldLength "
                                    + fieldLength[i] + " : " + b.length + " byteF=[" + str
                                    + "] field name [" + fieldName[i] + "]");
                        }
                    }
                } else {
                    ErrorLog.println("DBFWriter::addRecord not Double");
                    objs[i] = null;
                    continue;
                }
                break;
            }
        }
        recordList.add(objs);
        return true;
    }

    /**
     * Writes every stored row to path, using encoding for text bytes, and returns true only when
     * the whole file was written and closed. Warnings go to reportOwner when it is not null. On
     * success it is told the saved file, with an encoding note unless encoding names Windows-31J.
     */
    public boolean writeDbfFile(String encoding, String path, Reportable reportOwner) {
        int len = recordList.size();
        try
        {
            FileOutputStream fout = new FileOutputStream(path);
            BufferedOutputStream bout = new BufferedOutputStream(fout);
            DataOutputStream out = new DataOutputStream(bout);
            writeHeader(encoding, out, reportOwner);
            len = recordList.size();
            for (int ii = 0; ii < len; ii++) {
                // A false result means a value of an unexpected class reached writeRecord; the
                // partial file is closed and left on disk.
                boolean exist = writeRecord(encoding,(Object[]) recordList.get(ii), out);
                if (!exist) {
                    if (reportOwner != null) reportOwner.report(
                                Reportable.WARNING,
                                "属性データに問題が発生しました");
                    out.close();
                    return false;
                }
            }
            // end-of-file marker
            out.writeByte(0x1A);
            out.close();
        }
        catch (FileNotFoundException ex) {
            if (reportOwner != null) reportOwner.report(
                    Reportable.WARNING,
                    "ファイル" + path + "を開くことができません");
            return false;
        }
        catch (IOException iox) {
            if (reportOwner == null) {
                ;
            } else {
                reportOwner.report(
                    Reportable.WARNING,
                    "ファイル" + path + "の保存に失敗しました");
            }
            return false;
        }
        if (reportOwner != null) {
            File saved = new File(path);
            // The comparison ignores case, so any capitalisation of the Windows-31J name gets no
            // encoding note.
            if(encoding.compareToIgnoreCase(EncodingSet.ENCODING_WINDOWS_31J) == 0) {
                reportOwner.reportSave(saved, null);
            } else {
                reportOwner.reportSave(saved, "文字コード=" + encoding);
            }
        }
        return true;
    }

    /**
     * Writes the 32-byte file header and the field descriptors. The date bytes are the year minus
     * 1900 and a 1-based month, because Calendar.MONTH counts from 0.
     */
    private void writeHeader(String encoding, DataOutput out, Reportable reportOwner)
            throws IOException {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        byte updateYear = (byte) (cal.get(Calendar.YEAR) - 1900);
        byte updateMonth = (byte) (cal.get(Calendar.MONTH) + 1);
        byte updateDate = (byte) (cal.get(Calendar.DAY_OF_MONTH));

        int rows = recordList.size();
        // Header length is the 32-byte file header, plus 32 bytes per field descriptor, plus the
        // terminator byte; 3 fields give 32 + 96 + 1 = 129. It passes 32767 at 1023 fields and
        // 65535 at 2047 fields. At either limit only warnings are given and writing goes on.
        int headerByte = 32 + 32 * fieldType.length + 1;
        if(headerByte > 65535) {
            if (reportOwner != null) reportOwner.report(
                    Reportable.WARNING,
                    "シェープファイルの.dbfのheaderByte="
                    + headerByte + "が最大値=" + 65535 + "を超えています");
            ErrorLog.println("DBFWriter::writeHeader headerByte=" + headerByte + " over unsigned short max 65535");
        }
        if(headerByte > 32767) {
            if (reportOwner != null) reportOwner.report(
                    Reportable.WARNING,
                    "シェープファイルの.dbfの項目全体のバイト数="
                    + headerByte + "が符号付き2バイト整数の最大値=" + 32767 + "を超えています");
        }

        // with automatic widths, text fields grow to fit their bytes in the output encoding
        if (autoLength) {
            for (int ii = 0; ii < rows; ii++) {
                Object[] objs = (Object[]) recordList.get(ii);
                for (int jj = 0; jj < fieldType.length; jj++) {
                    if ((fieldType[jj] == FIELD_TYPE_C || fieldType[jj] == FIELD_TYPE_D
                            || fieldType[jj] == FIELD_TYPE_L) && objs[jj] instanceof String) {
                        // An encoding name the platform does not support throws
                        // UnsupportedEncodingException, an IOException, which writeDbfFile reports
                        // as a save failure.
                        int byteLen = ((String) objs[jj]).getBytes(encoding).length;
                        if (byteLen > fieldLength[jj]) {
                            fieldLength[jj] = byteLen;
                        }
                    }
                }
            }
        }

        // one leading byte for the deletion flag plus all field widths, each at most 254
        short recordByte = 1;
        for (int ii = 0; ii < fieldLength.length; ii++) {
            // Example: widths 10, 5 and 300 give 1 + 10 + 5 + 254 = 270 bytes.
            recordByte += (short) Math.min(fieldLength[ii], 254);
        }
        // The loop bounds below follow header byte offsets. Zeros fill 12 to 28, the fixed value
        // 0x13 sits at 29 and zeros fill 30 and 31, so the header ends at 32 bytes.
        out.writeByte(0x03);

        out.writeByte(updateYear);
        out.writeByte(updateMonth);
        out.writeByte(updateDate);

        Util.writeLittleEndian(rows, out);

        Util.writeLittleEndianUnsignedShort(headerByte, out);
        Util.writeLittleEndian(recordByte, out);

        for (int ii = 12; ii <= 28; ii++) {
            out.writeByte(0x00);
        }
        out.writeByte(0x13);
        for (int ii = 30; ii <= 31; ii++) {
            out.writeByte(0x00);
        }

        for (int ii = 0; ii < fieldLength.length; ii++) {
            writeFieldDescription(encoding, ii, out, reportOwner);
        }

        // header terminator
        out.writeByte(0x0D);

        // Sized to the whole record, so it is always at least as long as any one field's width.
        workByteRecord = new byte[recordByte];
    }

    /**
     * Fills one 32-byte descriptor: name bytes from 0, type letter at 11, width at 16, decimal
     * count at 17, work area at 20 and index flag at 31. Every other byte stays 0 because the
     * array is new.
     */
    private void writeFieldDescription(String encoding, int num, DataOutput out,
            Reportable reportOwner) throws IOException {
        byte[] b = new byte[32];

        byte[] name = fieldName[num].getBytes(encoding);
        // Only the first 10 encoded bytes are copied, so byte 10 stays 0 and ends the name.
        int len = name.length > 10 ? 10 : name.length;
        for (int ii = 0; ii < len; ii++) {
            b[ii] = name[ii];
        }
        // Each code is the ASCII letter C, N, F, D or L matching the constant's suffix; an unknown
        // type leaves byte 11 at 0.
        switch (fieldType[num]) {
        case FIELD_TYPE_C :
            b[11] = 0x43;
            break;
        case FIELD_TYPE_N :
            b[11] = 0x4E;
            break;
        case FIELD_TYPE_F :
            b[11] = 0x46;
            break;
        case FIELD_TYPE_D :
            b[11] = 0x44;
            break;
        case FIELD_TYPE_L :
            b[11] = 0x4C;
            break;
        default :
            ErrorLog.println("DBFWriter::writeFieldDescription fieldType=" + fieldType[num]);
            break;
        }

        // A width over 254 is clamped to 254, as it was when the record length in the header was
        // summed.
        if (fieldLength[num] > 254) {
            if (reportOwner != null) reportOwner.report(
                    Reportable.WARNING,
                    (num + 1)
                    + "列にバイト数の最大値=254を超えたバイト数=" + fieldLength[num] + "のデータがあります");
            else
                ErrorLog.println("DBFWriter::writeFieldDescription over column=" + num
                        + " length=" + fieldLength[num]);
            fieldLength[num] = 254;
        }
        // After the clamp the width is 0 to 254. The cast makes values above 127 negative in Java,
        // but the stored bits are the unsigned width.
        b[16] = (byte) fieldLength[num];
        // Without a per-field array the decimal count is decimalPlace for a field holding a Double,
        // which writeRecord writes with decimalPlace decimals, and 0 otherwise. Byte 20 holds the
        // work area id and byte 31 the index flag, each defaulting to 0.
        int decimal = 0;
        if (decimalLength != null) {
            decimal = decimalLength[num];
        } else {
            for (int ii = 0; ii < recordList.size(); ii++) {
                if (((Object[]) recordList.get(ii))[num] instanceof Double) {
                    decimal = decimalPlace;
                    break;
                }
            }
        }
        b[17] = (byte) decimal;
        b[20] = (byte) (workAreaID != null ? workAreaID[num] : 0);
        b[31] = (byte) (mdxField != null ? mdxField[num] : 0);
        out.write(b);
    }

    /**
     * Writes one record: a flag byte, then each field at exactly its width, so every record has
     * the length given in the header. Returns false when a value's class does not fit its column,
     * leaving a partial record in the output.
     */
    private boolean writeRecord(String encoding, Object[] objs, DataOutput out) throws IOException {
        // deletion flag: not deleted
        out.writeByte(0x20);

        String text;
        byte[] b;
        int outLen;

        for (int ii = 0; ii < fieldType.length; ii++) {

            outLen = fieldLength[ii];
            // Blanks the slot first, so short values and nulls are padded with spaces.
            for (int jj = 0; jj < outLen; jj++) {
                workByteRecord[jj] = (byte) 0x20;
            }

            if (objs[ii] != null) {
                int byteLen, ptrRecord;
                switch (fieldType[ii]) {
                    case FIELD_TYPE_C :
                    case FIELD_TYPE_D :
                    case FIELD_TYPE_L :
                        // text is left-aligned and truncated to the field width
                        if (objs[ii] instanceof String) {
                            // Bytes past the width are dropped from the end; for example "ABCDEF"
                            // in a 4-byte field is written as ABCD.
                            b = ((String) objs[ii]).getBytes(encoding);
                            if (b != null) {
                                byteLen = b.length;
                                for (int jj = 0; jj < byteLen && jj < outLen; jj++) {
                                    workByteRecord[jj] = b[jj];
                                }
                            }
                        } else {
                            ErrorLog.println("DBFWriter::writeRecord C unknown object " + objs[ii]);
                            return false;
                        }
                        break;
                    case FIELD_TYPE_N :
                        if (objs[ii] instanceof Integer) {
                            text = ((Integer) objs[ii]).toString();
                        } else if (objs[ii] instanceof Double) {
                            text = Fmt.fmt(((Double) objs[ii]).doubleValue(), decimalLength != null ? decimalLength[ii] : decimalPlace);
                        }
                        else if (objs[ii] instanceof String) {
                            text = (String) objs[ii];
                        } else {
                            ErrorLog.println("DBFWriter::writeRecord N unknown object " + objs[ii]);
                            return false;
                        }
                        // numbers are right-aligned within the field
                        b = text.getBytes();
                        if (b != null) {
                            byteLen = b.length;
                            ptrRecord = outLen - 1;
                            for (int jj = byteLen - 1; 0 <= jj  && 0 <= ptrRecord; jj--, ptrRecord--) {
                                workByteRecord[ptrRecord] = b[jj];
                            }
                        }
                        break;
                    case FIELD_TYPE_F :
                        if (objs[ii] instanceof Double) {
                            // F fields are written with Fmt, as addRecord sized them.
                            text = Fmt
                                    .fmt((Double) objs[ii], decimalLength != null ? decimalLength[ii] : decimalPlace);
                        } else if(objs[ii] instanceof String) {
                            text = (String)objs[ii];
                        } else {
                            ErrorLog.println("DBFWriter::writeRecord F unknown object " + objs[ii]);
                            return false;
                        }
                        // Same right-aligned copy as the N case, keeping the rightmost bytes when
                        // the text is wider than the field.
                        b = text.getBytes();
                        if (b != null) {
                            byteLen = b.length;
                            ptrRecord = outLen - 1;
                            for (int jj = byteLen - 1; 0 <= jj && 0 <= ptrRecord; jj--, ptrRecord--) {
                                workByteRecord[ptrRecord] = b[jj];
                            }
                        }
                        break;
                    default :
                        ErrorLog.println("DBFWriter::writeRecord unknown type " + fieldType[ii]);
                }

            }
            // Only the field's width is written, so bytes left in the buffer beyond outLen from
            // wider earlier fields are never output.
            out.write(workByteRecord, 0, outLen);
        }

        return true;
    }

}
