/*
 * Represents one map element backed by an 84-character fixed-column text record, with accessors
 * that read or rewrite individual column ranges such as figure kind, precision, dates and
 * attribute fields. Each column setter builds a new string from a StringBuffer copy instead of
 * editing in place, and nearly all of them return without change when the record is null. Layouts
 * hang on the first record character: 'E' records share one layout, while 'G' and 'T' records put
 * dates and free space elsewhere, and the free-space columns also depend on the sheet version
 * reached through the owning DMData. Boolean states are packed as bits in flags, and subclasses
 * supply drawing, hit testing, NIF conversion, record counting and state saving.
 */
package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.Hashtable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * Natural ordering compares class codes only, so two elements with equal codes compare as 0 even
 * when their records differ.
 */
public abstract class DMElem implements Cloneable, Comparable {
    /**
     * Drops the record text and both back-references; afterwards the record getters take their
     * null-record branches and return defaults, and getFileName and isExtendDm fall back to their
     * no-data results.
     */
    void			delete() {
        elementRecord	= null;
        dmData			= null;
        dmScene			= null;
    }
    /**
     * Type codes returned by getRecordType; codes 1 to 8 correspond to the E1 to E8 prefixes
     * written by setElementRecord and setRecordType.
     */
    public static final int RECORD_TYPE_UNKNOWN		= 0;
    public static final int RECORD_TYPE_POLYGON		= 1;
    public static final int RECORD_TYPE_POLYLINE	= 2;
    public static final int RECORD_TYPE_CIRCLE		= 3;
    public static final int RECORD_TYPE_ARC			= 4;
    public static final int RECORD_TYPE_POINT		= 5;
    public static final int RECORD_TYPE_DIRECTION	= 6;
    public static final int RECORD_TYPE_ANNOTATION	= 7;
    public static final int RECORD_TYPE_ATTRIBUTE	= 8;
    /**
     * Grid and TIN come from a first record character of 'G' or 'T' rather than an E prefix, so
     * setRecordType cannot produce them.
     */
    public static final int RECORD_TYPE_GRID		= 9;
    public static final int RECORD_TYPE_TIN			= 10;
    /**
     * One above the largest type code, TIN.
     */
    public static final int RECORD_TYPE_COUNT		= 11;
    /**
     * getRecordType never returns this value, and getRecordTypeName has no label for it.
     */
    public static final int RECORD_TYPE_POLY_BOTH	= 99;
    //
    protected static final byte FLAGS_IS_3D 			= 1;
    /**
     * This mask and its neighbours are distinct powers of two, so each state is set and cleared
     * independently inside the one flags byte.
     */
    protected static final byte FLAGS_IS_DELETED 		= 2;
    protected static final byte FLAGS_IS_VECTOR_MAPPED	= 4;
    protected static final byte FLAGS_IS_OUTSIDE 		= 8;
    protected static final byte FLAGS_IS_SURVIVE		= 16;
    //
    protected DMScene		dmScene;
    /**
     * Vertical offset accumulated through incrementUpShift; stored as float, so double arguments
     * lose precision, and clone resets it to 0.
     */
    protected float			upShift;
    /**
     * Supplies the sheet rectangle, coordinate ratio, sheet version and file name used by the
     * record builder, free-space accessors and attribute listing; clone shares it rather than
     * copying it.
     */
    protected DMData		dmData;
    /**
     * Held apart from the record text: setClassCode limits it to 0..9999 and does not rewrite any
     * record column.
     */
    protected short			classCode;
    /**
     * E record columns, start inclusive and end exclusive: type 0-2, class code 2-6, region class
     * 6-8, info class 8-12, recognition number 12-16, layer level 16-18, figure kind 18-20,
     * real-data kind 20, precision kinds 21 and 22, annotation kind 23, shift kind 24-26, hidden
     * kind 26, data count 27-31, mesh Y 35-42, mesh X 42-49, attribute value 49-56, attribute
     * class 56-58, attribute format 58-65, dates from 65.
     */
    protected String		elementRecord;	// 84 characters
    protected byte			flags;			// combination of FLAGS_IS_*
    /**
     * Reset to 0 by clone.
     */
    protected int			lineNumber;
    //
    public abstract void	storeState(Hashtable table);
    /**
     * Subclass hook that writes this element into nifData, reporting through report.
     */
    abstract void			convertToNif(NIFData nifData, Reportable report);
    /**
     * Subclass count of output records for the given type, with switches for including deleted and
     * outside elements and the writer options.
     */
    public abstract int			getRecordCount(int type, boolean includeDeleted, boolean includeOutside, DMWriterOption option, boolean isSjisKbn);
    /**
     * Subclass drawing on an AWT Graphics for the given rectangle and transform matrix.
     */
    abstract void			draw2D(Rect2d rect, boolean is2ndFigure, double[][] matrix, Graphics grphcs);
    /**
     * Subclass hit test against an axis-aligned rectangle given by its minimum and maximum
     * corners.
     */
    abstract boolean		isInsideRectangle(double mincx, double mincy, double maxcx, double maxcy, boolean isDrawingArea);

    /**
     * Stores the record as given, without length or prefix checks, and sets the 3D bit through
     * set3D while the other flag bits start clear.
     */
    DMElem(String elementRecord, int i, boolean is3D, DMData dmData) {
        this.elementRecord	= elementRecord;
        this.classCode	= (short) i;
        this.dmData		= dmData;
        this.set3D(is3D);
        DMInfo.getCodeName(i, is3D, true);
    }

    /**
     * Copies through Object.clone, then shares dmData and the record string but clears the scene
     * link, line number and up-shift, so a copy must be attached to a scene again. Sharing the
     * record string means edits on one element never show in the other, because every setter
     * stores a new string.
     */
    @Override
    public Object	clone() {
        try {
            DMElem o = (DMElem)super.clone();
            o.classCode		= classCode;
            o.flags			= flags;
            o.elementRecord	= elementRecord;
            o.dmData		= dmData;
            o.dmScene		= null;
            o.setLineNumber(0);
            o.upShift = 0;
            return o;
        } catch(CloneNotSupportedException e) { throw new InternalError();}
    }

    /**
     * Builds a full E record from the given kinds and a world point, following the column layout
     * on elementRecord. The unnamed int i2 goes into columns 31-35, s fills the attribute value
     * only when it has exactly 7 characters, and dateGet fills 65-69 only when it has exactly 4;
     * otherwise blanks are written there.
     */
    protected void	setElementRecord(int recordType, int i, int j, int k, int l, int i1,
                                     int j1, int k1, int l1, int i2, double x, double y,
                                     String s, String dateGet) {
        // Mesh coordinates are offsets from the sheet's lower-left corner measured in units of
        // coordRatioXY and rounded to the nearest integer.
        double coordRatioXY	= dmData.getCoordRatioXY();
        Rect2d sheetRect	= dmData.getSheetRect();

        // Example: x = 1050.0, minX = 1000.0 and ratio 0.5 give 50.0 / 0.5 = 100; a point left of
        // the sheet gives a negative value.
        int k2	= (int) Math.round((x - sheetRect.minX) / coordRatioXY);
        int j2	= (int) Math.round((y - sheetRect.minY) / coordRatioXY);

        StringBuffer stringbuffer = new StringBuffer('T');
        // Only types 1 to 8 have a prefix; any other type logs and returns early, leaving
        // elementRecord as it was.
        switch(recordType) {
        case RECORD_TYPE_POLYGON:
            stringbuffer.append("E1");
            break;

        case RECORD_TYPE_POLYLINE:
            stringbuffer.append("E2");
            break;

        case RECORD_TYPE_CIRCLE:
            stringbuffer.append("E3");
            break;

        case RECORD_TYPE_ARC:
            stringbuffer.append("E4");
            break;

        case RECORD_TYPE_POINT:
            stringbuffer.append("E5");
            break;

        case RECORD_TYPE_DIRECTION:
            stringbuffer.append("E6");
            break;

        case RECORD_TYPE_ANNOTATION:
            stringbuffer.append("E7");
            break;

        case RECORD_TYPE_ATTRIBUTE:
            stringbuffer.append("E8");
            break;

        default:
            ErrorLog.println("DMElem::setElementRecord recordType="
                             + recordType);
            return;
        }
        // The first int goes into columns 2-6, then six blanks occupy the region and info class
        // columns until setRegionClass or setInfoClass fills them.
        stringbuffer.append(Fmt.fmt(i, 4));
        for(int i3 = 0; i3 < 6; i3++) {
            stringbuffer.append(' ');
        }

        // Recognition number starts at 0 and layer level at 2.
        stringbuffer.append(Fmt.fmt(0, 4));//recogNumber
        stringbuffer.append(" 2");//layerLevel
        stringbuffer.append(Fmt.fmt(j, 2));//figureKind
        stringbuffer.append(Fmt.fmt(k, 1));//realDataKind
        stringbuffer.append(Fmt.fmt(l, 1));//preciseKind0
        stringbuffer.append(Fmt.fmt(i1, 1));//preciseKind1
        stringbuffer.append(Fmt.fmt(j1, 1));//annotationKind
        // Shift kind is fixed at 0 in columns 24-26.
        stringbuffer.append(" 0");//shiftKind
        stringbuffer.append(Fmt.fmt(k1, 1));//hiddenKind
        stringbuffer.append(Fmt.fmt(l1, 4));//dataCount
        stringbuffer.append(Fmt.fmt(i2, 4));
        // Y is written before X: Y fills columns 35-42 and X fills 42-49.
        stringbuffer.append(Fmt.fmt(j2, 7));//yMeshCoord
        stringbuffer.append(Fmt.fmt(k2, 7));//xMeshCoord
        // A 7-character s becomes the attribute value read back by getAttributeString; anything
        // else, including null, leaves seven blanks.
        if(s == null || s.length() != 7) {
            for(int j3 = 0; j3 < 7; j3++) {
                stringbuffer.append(' ');
            }

        } else {
            stringbuffer.append(s);
        }
        // Attribute classification starts at 0, followed by seven blanks for the attribute data
        // format in 58-65.
        stringbuffer.append(" 0");//attributeClassification
        for(int k3 = 0; k3 < 7; k3++) {
            stringbuffer.append(' ');
        }

        // The get date lands in 65-69, the columns getDateGet reads for an E record.
        if(dateGet == null || dateGet.length() != 4) {
            for(int l3 = 0; l3 < 4; l3++) {
                stringbuffer.append(' ');
            }

        } else {
            stringbuffer.append(dateGet);
        }

        // Fourteen blanks cover the update date, delete date and free space of a version 1 or 2
        // sheet, columns 69-83.
        for(int i4 = 0; i4 < 14; i4++) {
            stringbuffer.append(' ');
        }

        // Column 83 ends the record with '1'; the length check only reports through Chk and keeps
        // the record even when it is not 84 long.
        stringbuffer.append("1");
        elementRecord = stringbuffer.toString();
        if(elementRecord.length() != 84) {
            Chk.wrt("DMElem::setElementRecord length=" + elementRecord.length());
        }
    }

    /**
     * Replaces the whole record without checking length or prefix; the column getters assume the
     * layout, and String.substring or charAt throw StringIndexOutOfBoundsException on a record
     * that is too short.
     */
    public void setElementRecord(String string) {
        elementRecord = string;
    }

    /**
     * True when the deleted bit is set; setDeleted and restoreState change it.
     */
    public final boolean isDeleted() {
        return(flags & FLAGS_IS_DELETED) != 0;
    }

    /**
     * Sets or clears only the deleted bit, leaving the other flag bits as they were.
     */
    public void setDeleted(boolean isDeleted) {
        if(isDeleted) {
            flags |= FLAGS_IS_DELETED;
        } else {
            flags &= ~FLAGS_IS_DELETED;
        }
    }

    public final boolean isOutside() {
        return(flags & FLAGS_IS_OUTSIDE) != 0;
    }

    public void setOutside(final boolean flg) {
        if(flg) {
            flags |= FLAGS_IS_OUTSIDE;
        } else {
            flags &= ~FLAGS_IS_OUTSIDE;
        }
    }

    /**
     * Set from the constructor argument and changed by set3D, setTo3D or restoreState.
     */
    public final boolean is3D() {
        return(flags & FLAGS_IS_3D) != 0;
    }

    public final void set3D(boolean is3D) {
        if(is3D) {
            flags |= FLAGS_IS_3D;
        } else {
            flags &= ~FLAGS_IS_3D;
        }
    }

    /**
     * Same effect as set3D(true).
     */
    public void setTo3D() {
        flags |= FLAGS_IS_3D;
    }

    public final boolean isVectorMapped() {
        return(flags & FLAGS_IS_VECTOR_MAPPED) != 0;
    }

    /**
     * Only sets the vector-mapped bit; within this class it is cleared only by restoreState
     * copying another element's flags.
     */
    public final void setVectorMapped() {
        flags |= FLAGS_IS_VECTOR_MAPPED;
    }

    public final boolean isFlagSurvive() {
        return(flags & FLAGS_IS_SURVIVE) != 0;
    }

    /**
     * Sets or clears only the survive bit.
     */
    public final void setFlagSurvive(boolean isFlagSurvive) {
        if(isFlagSurvive) {
            flags |= FLAGS_IS_SURVIVE;
        } else {
            flags &= ~FLAGS_IS_SURVIVE;
        }
    }

    public final DMData getDmData() {
        return dmData;
    }

    /**
     * Returns an empty string instead of null when there is no data set or it has no name, so the
     * result is never null.
     */
    public final String getFileName() {
        if(dmData == null)
            return "";

        String fileName = dmData.getFileName();
        if(fileName == null)
            return "";

        return fileName;
    }

    public final void setDmData(DMData dmdata) {
        dmData = dmdata;
    }

    public final void setDmScene(DMScene dmscene) {
        dmScene = dmscene;
    }

    public final DMScene getDmScene() {
        return dmScene;
    }

    public final void setLineNumber(int i) {
        lineNumber = i;
    }

    public final int getLineNumber() {
        return lineNumber;
    }

    public final String getElementRecord() {
        return elementRecord;
    }

    /**
     * Writes a 0..99 value as two characters at columns 18-19: the tens digit, or a blank when it
     * is 0, then the units digit. Example: 7 becomes ' 7' and 42 becomes '42'. Out-of-range values
     * and a missing record log and leave the record unchanged. Unlike the other kind setters it
     * does not require an E record.
     */
    public void setFigureKind(int i) {
        if(i < 0 || 99 < i) {
            ErrorLog.println("DMElem::setFigureKind value=" + i);
            return;
        }
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setFigureKind null elementRecord");
            return;
        }
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        switch(i / 10) {
        case 0:
            stringbuffer.setCharAt(18, ' ');
            break;

        case 1:
            stringbuffer.setCharAt(18, '1');
            break;

        case 2:
            stringbuffer.setCharAt(18, '2');
            break;

        case 3:
            stringbuffer.setCharAt(18, '3');
            break;

        case 4:
            stringbuffer.setCharAt(18, '4');
            break;

        case 5:
            stringbuffer.setCharAt(18, '5');
            break;

        case 6:
            stringbuffer.setCharAt(18, '6');
            break;

        case 7:
            stringbuffer.setCharAt(18, '7');
            break;

        case 8:
            stringbuffer.setCharAt(18, '8');
            break;

        case 9:
            stringbuffer.setCharAt(18, '9');
            break;
        }
        // The units digit always goes to column 19, including '0' for values such as 40.
        switch(i % 10) {
        case 0:
            stringbuffer.setCharAt(19, '0');
            break;

        case 1:
            stringbuffer.setCharAt(19, '1');
            break;

        case 2:
            stringbuffer.setCharAt(19, '2');
            break;

        case 3:
            stringbuffer.setCharAt(19, '3');
            break;

        case 4:
            stringbuffer.setCharAt(19, '4');
            break;

        case 5:
            stringbuffer.setCharAt(19, '5');
            break;

        case 6:
            stringbuffer.setCharAt(19, '6');
            break;

        case 7:
            stringbuffer.setCharAt(19, '7');
            break;

        case 8:
            stringbuffer.setCharAt(19, '8');
            break;

        case 9:
            stringbuffer.setCharAt(19, '9');
            break;
        }
        elementRecord = stringbuffer.toString();
    }

    /**
     * Writes a single digit 0-9 at column 26 of an E record; other record kinds are reported
     * through Chk and values outside 0-9 are logged, with the record left unchanged in both cases.
     */
    public void setHiddenKind(int i) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setHiddenKind null elementRecord");
            return;
        }
        char c			= elementRecord.charAt(0);
        if(c != 'E') {
            Chk.wrt("DMElem::setHiddenKind not E element");
            return;
        }
        StringBuffer recordBuffer	= new StringBuffer(elementRecord);
        switch(i) {
        case 0:
            recordBuffer.setCharAt(26, '0');
            break;

        case 1:
            recordBuffer.setCharAt(26, '1');
            break;

        case 2:
            recordBuffer.setCharAt(26, '2');
            break;

        case 3:
            recordBuffer.setCharAt(26, '3');
            break;

        case 4:
            recordBuffer.setCharAt(26, '4');
            break;

        case 5:
            recordBuffer.setCharAt(26, '5');
            break;

        case 6:
            recordBuffer.setCharAt(26, '6');
            break;

        case 7:
            recordBuffer.setCharAt(26, '7');
            break;

        case 8:
            recordBuffer.setCharAt(26, '8');
            break;

        case 9:
            recordBuffer.setCharAt(26, '9');
            break;

        default:
            ErrorLog.println("DMElem::setHiddenKind invalid value=" + i);
            return;
        }
        elementRecord = recordBuffer.toString();
    }

    /**
     * Decodes the type from the first one or two characters: 'E' followed by '1' to '8' gives
     * types 1 to 8, 'T' gives TIN and 'G' gives GRID. An 'E' with any other second character, an
     * unknown first character or a null record yields RECORD_TYPE_UNKNOWN after a Chk message.
     */
    public final int getRecordType() {
        if(elementRecord == null) {
            Chk.wrt("DMElem::getRecordType null elementRecord");
            return RECORD_TYPE_UNKNOWN;
        }
        char c = elementRecord.charAt(0);
        switch(c) {
        case 'E': // 'E'
            c = elementRecord.charAt(1);
            switch(c) {
            case 49: // '1'
                return RECORD_TYPE_POLYGON;

            case 50: // '2'
                return RECORD_TYPE_POLYLINE;

            case 51: // '3'
                return RECORD_TYPE_CIRCLE;

            case 52: // '4'
                return RECORD_TYPE_ARC;

            case 53: // '5'
                return RECORD_TYPE_POINT;

            case 54: // '6'
                return RECORD_TYPE_DIRECTION;

            case 55: // '7'
                return RECORD_TYPE_ANNOTATION;

            case 56: // '8'
                return RECORD_TYPE_ATTRIBUTE;

            default:
                Chk.wrt("DMElem::getRecordType unknown E type [" + elementRecord.charAt(1) + "]");
                break;
            }
            break;

        case 84: // 'T'
            return RECORD_TYPE_TIN;

        case 71: // 'G'
            return RECORD_TYPE_GRID;

        default:
            Chk.wrt("DMElem::getRecordType unknown record type [" + elementRecord.charAt(0) + "]");
            break;
        }
        return RECORD_TYPE_UNKNOWN;
    }

    /**
     * Rewrites columns 0-1 with the E prefix for types 1 to 8 and keeps the rest of the record.
     * Only E records are accepted, so an element cannot be turned into a grid or TIN here; other
     * type codes log and leave the record unchanged.
     */
    public final void setRecordType(int recordType) {
        if(elementRecord == null) {
            Chk.wrt("DMElem::setRecordType null elementRecord");
            return;
        }
        char c = elementRecord.charAt(0);
        if(c != 'E') {
            ErrorLog.println("DMElem::setRecordType not E");
            return;
        }
        int length = elementRecord.length();
        switch(recordType) {
        case RECORD_TYPE_POLYGON:
            elementRecord = "E1" + elementRecord.substring(2, length);
            break;

        case RECORD_TYPE_POLYLINE:
            elementRecord = "E2" + elementRecord.substring(2, length);
            break;

        case RECORD_TYPE_CIRCLE:
            elementRecord = "E3" + elementRecord.substring(2, length);
            break;

        case RECORD_TYPE_ARC:
            elementRecord = "E4" + elementRecord.substring(2, length);
            break;

        case RECORD_TYPE_POINT:
            elementRecord = "E5" + elementRecord.substring(2, length);
            break;

        case RECORD_TYPE_DIRECTION:
            elementRecord = "E6" + elementRecord.substring(2, length);
            break;

        case RECORD_TYPE_ANNOTATION:
            elementRecord = "E7" + elementRecord.substring(2, length);
            break;

        case RECORD_TYPE_ATTRIBUTE:
            elementRecord = "E8" + elementRecord.substring(2, length);
            break;

        default:
            ErrorLog.println("DMElem::setRecordType recordType=" + recordType);
            break;
        }
    }

    public final int getClassCode() {
        return classCode;
    }

    /**
     * The range 0..9999 matches the four-digit class-code column written by setElementRecord and
     * fits in a short; out-of-range values are logged and ignored.
     */
    public void setClassCode(int classCode) {
        if(0 > classCode || classCode > 9999) {
            ErrorLog.println("DMElem::setClassCode value=" + classCode);
            return;
        } else {
            this.classCode = (short) classCode;
            return;
        }
    }

    /**
     * Raw columns 12-16 including any blanks, or an empty string without a record.
     */
    public String getRecogNumber() {
        if(elementRecord == null)
            return "";
        String s = elementRecord.substring(12, 16);
        if(s == null)
            return "";
        return s;
    }


    /**
     * Returns 0 when there is no record; otherwise the four columns are parsed with
     * StringUtil.parseInt.
     */
    public int getRecogNumberInt() {
        String s = getRecogNumber();
        if(s.length() == 0)
            return 0;
        else
            return StringUtil.parseInt(s);
    }

    /**
     * Raw columns 16-18, or an empty string without a record.
     */
    public String getLayerLevelString() {
        if(elementRecord == null)
            return "";
        String s = elementRecord.substring(16, 18);
        if(s == null)
            return "";
        return s;
    }

    /**
     * @return layer level, or -1 if it cannot be read
     */
    public int getLayerLevelInt() {
        // Returns -1 rather than 0 so a missing record or text rejected by
        // StringUtil.isIntegerNumberWithSpace can be told apart from level 0.
        if(elementRecord == null) {
            ErrorLog.println("DMElem::getLayerLevelInt null elementRecord");
            return -1;
        }
        String s = elementRecord.substring(16, 18);
        if(s == null) {
            ErrorLog.println("DMElem::getLayerLevelInt null string");
            return -1;
        }
        if(!StringUtil.isIntegerNumberWithSpace(s)) {
            ErrorLog.println("DMElem::getLayerLevel not integer [" + s + "]");
            return -1;
        } else {
            return StringUtil.parseInt(s);
        }
    }

    /**
     * Writes the first two characters of Fmt.fmt(layerlevel, 2) into columns 16-17 of an E record,
     * so the formatted text must have at least two characters.
     */
    public void setLayerLevelInt(int layerlevel) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setLayerLevelInt null elementRecord");
            return;
        }
        char c = elementRecord.charAt(0);
        if(c != 'E') {
            Chk.wrt("DMElem::setLayerLevelInt not E element");
            return;
        }
        String s = Fmt.fmt(layerlevel, 2);
        StringBuffer recordBuffer	= new StringBuffer(elementRecord);
        recordBuffer.setCharAt(16, s.charAt(0));
        recordBuffer.setCharAt(17, s.charAt(1));
        elementRecord = recordBuffer.toString();
    }

    /**
     * Two blanks or ' 0' both read as 0 and '99' returns 99 directly; any other pair, such as ' 7'
     * or '42', goes to StringUtil.parseInt. A null record gives 0.
     */
    public int getFigureKind() {
        if(elementRecord == null)
            return 0;
        String s = elementRecord.substring(18, 20);
        if(s == null)
            return 0;
        if(s.charAt(0) == ' ' && s.charAt(1) == ' ')
            return 0;
        if(s.charAt(0) == ' ' && s.charAt(1) == '0')
            return 0;
        if(s.charAt(0) == '9' && s.charAt(1) == '9')
            return 99;
        else
            return StringUtil.parseInt(s);
    }

    /**
     * Raw character at column 20; without a record a blank is returned after a Chk message.
     */
    public char getRealDataKindChar() {
        if(elementRecord == null) {
            Chk.wrt("DMElem::getRealDataKindChar elementRecord is null");
            return ' ';
        }
        return elementRecord.charAt(20);
    }

    /**
     * Parses column 20; values 0-6 pass silently, while others are reported through Chk but still
     * returned, so callers may see values outside the labelled range.
     */
    public int getRealDataKindInt() {
        if(elementRecord == null) {
            return 0;
        }
        String s = elementRecord.substring(20, 21);
        if(s == null) {
            return 0;
        }
        int i = StringUtil.parseInt(s);
        switch(i) {
        default:
            Chk.wrt("DMElem::getRealDataKindInt unknown realDataKind = " + i);
            break;

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            break;
        }
        return i;
    }

    /**
     * Returns a fixed label for each real-data kind 0-6, the same range getRealDataKindInt accepts
     * silently; any other value logs and gives an empty string.
     */
    public static final String getRealDataKindName(int realDataKind) {
        switch(realDataKind) {
        case 0:
            return "実データなし（地形表面の高さを計測したもの）";

        case 1:
            return "実データなし（人工構造物等の地形表面以外の高さを計測したもの）";

        case 2:
            return "二次元座標レコード";

        case 3:
            return "三次元座標レコード（地形表面の高さを計測したもの）";

        case 4:
            return "注記レコード";

        case 5:
            return "属性レコード";

        case 6:
            return "三次元座標レコード（人工構造物等の地形表面以外の高さを計測したもの）";
        }
        ErrorLog.println("DMElem::getRealDataKindName realDataKind=" + realDataKind);
        return "";
    }

    /**
     * Accepts any single digit 0-9, wider than the 0-6 range that has labels, and writes it at
     * column 20; unlike several other setters it does not require an E record.
     */
    public void setRealDataKind(int i) {
        if(i < 0 || 9 < i) {
            ErrorLog.println("DMElem::setRealDataKind value=" + i);
            return;
        }
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setRealDataKind null elementRecord");
            return;
        }
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        switch(i) {
        case 0:
            stringbuffer.setCharAt(20, '0');
            break;

        case 1:
            stringbuffer.setCharAt(20, '1');
            break;

        case 2:
            stringbuffer.setCharAt(20, '2');
            break;

        case 3:
            stringbuffer.setCharAt(20, '3');
            break;

        case 4:
            stringbuffer.setCharAt(20, '4');
            break;

        case 5:
            stringbuffer.setCharAt(20, '5');
            break;

        case 6:
            stringbuffer.setCharAt(20, '6');
            break;

        case 7:
            stringbuffer.setCharAt(20, '7');
            break;

        case 8:
            stringbuffer.setCharAt(20, '8');
            break;

        case 9:
            stringbuffer.setCharAt(20, '9');
            break;
        }
        elementRecord = stringbuffer.toString();
    }

    /**
     * Both precision characters, columns 21-23 exclusive, as raw text.
     */
    public String getPreciseKind() {
        if(elementRecord == null)
            return "";
        String s = elementRecord.substring(21, 23);
        if(s == null)
            return "";
        else
            return s;
    }

    /**
     * Parses both precision digits as one number; 11..99 is returned, and anything outside that
     * range logs and gives 0.
     */
    public int getPreciseKindInt() {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::getPreciseKind elementRecord is null");
            return 0;
        }
        String s = elementRecord.substring(21, 23);
        if(s == null) {
            ErrorLog.println("DMElem::getPreciseKind string is null");
            return 0;
        }
        int i = StringUtil.parseInt(s);
        if(11 <= i && i <= 99)
            return i;
        else {
            ErrorLog.println("DMElem::getPreciseKind value = " + i);
            return 0;
        }
    }

    /**
     * Maps a digit '1' to '9' at column 21 to its value; '0', a blank, any other character and a
     * missing record all read as 9.
     */
    public int getPreciseKind0() {
        if(elementRecord == null)
            return 9;
        char c = elementRecord.charAt(21);
        switch(c) {
        case 49: // '1'
            return 1;

        case 50: // '2'
            return 2;

        case 51: // '3'
            return 3;

        case 52: // '4'
            return 4;

        case 53: // '5'
            return 5;

        case 54: // '6'
            return 6;

        case 55: // '7'
            return 7;

        case 56: // '8'
            return 8;

        case 57: // '9'
            return 9;

        default:
            return 9;
        }
    }

    /**
     * Same mapping as getPreciseKind0, applied to column 22.
     */
    public int getPreciseKind1() {
        if(elementRecord == null)
            return 9;
        char c = elementRecord.charAt(22);
        switch(c) {
        case 49: // '1'
            return 1;

        case 50: // '2'
            return 2;

        case 51: // '3'
            return 3;

        case 52: // '4'
            return 4;

        case 53: // '5'
            return 5;

        case 54: // '6'
            return 6;

        case 55: // '7'
            return 7;

        case 56: // '8'
            return 8;

        case 57: // '9'
            return 9;

        default:
            return 9;
        }
    }

    /**
     * Accepts 1-9 only, the digits getPreciseKind0 reads back unchanged; other values and non-E
     * records leave the record unchanged.
     */
    public void setPreciseKind0(int preciseKind0) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setPreciseKind0 null elementRecord");
            return;
        }
        char c = elementRecord.charAt(0);
        if(c != 'E') {
            Chk.wrt("DMElem::setPreciseKind0 not E element");
            return;
        }
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        switch(preciseKind0) {
        case 1:
            stringbuffer.setCharAt(21, '1');
            break;

        case 2:
            stringbuffer.setCharAt(21, '2');
            break;

        case 3:
            stringbuffer.setCharAt(21, '3');
            break;

        case 4:
            stringbuffer.setCharAt(21, '4');
            break;

        case 5:
            stringbuffer.setCharAt(21, '5');
            break;

        case 6:
            stringbuffer.setCharAt(21, '6');
            break;

        case 7:
            stringbuffer.setCharAt(21, '7');
            break;

        case 8:
            stringbuffer.setCharAt(21, '8');
            break;

        case 9:
            stringbuffer.setCharAt(21, '9');
            break;

        default:
            ErrorLog.println("DMElem::setPreciseKind0 invalid value=" + preciseKind0);
            return;
        }
        elementRecord = stringbuffer.toString();
    }

    /**
     * Same rules as setPreciseKind0, applied to column 22.
     */
    public void setPreciseKind1(int preciseKind1) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setPreciseKind1 null elementRecord");
            return;
        }
        char c = elementRecord.charAt(0);
        if(c != 'E') {
            Chk.wrt("DMElem::setPreciseKind1 not E element");
            return;
        }
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        switch(preciseKind1) {
        case 1:
            stringbuffer.setCharAt(22, '1');
            break;

        case 2:
            stringbuffer.setCharAt(22, '2');
            break;

        case 3:
            stringbuffer.setCharAt(22, '3');
            break;

        case 4:
            stringbuffer.setCharAt(22, '4');
            break;

        case 5:
            stringbuffer.setCharAt(22, '5');
            break;

        case 6:
            stringbuffer.setCharAt(22, '6');
            break;

        case 7:
            stringbuffer.setCharAt(22, '7');
            break;

        case 8:
            stringbuffer.setCharAt(22, '8');
            break;

        case 9:
            stringbuffer.setCharAt(22, '9');
            break;

        default:
            ErrorLog.println("DMElem::setPreciseKind1 invalid value=" + preciseKind1);
            return;
        }
        elementRecord = stringbuffer.toString();
    }

    /**
     * Accepts '0', '1' or '2' at column 23; any other character is reported through Chk and read
     * as 0, the same result as a null record.
     */
    public int getAnnotationKindInt() {
        if(elementRecord == null)
            return 0;
        char c = elementRecord.charAt(23);
        switch(c) {
        case 48: // '0'
            return 0;

        case 49: // '1'
            return 1;

        case 50: // '2'
            return 2;

        default:
            Chk.wrt("DMElem::getAnnotationKindInt [" + elementRecord.charAt(23) + "]");
            break;
        }
        return 0;
    }

    /**
     * Raw column 23, or an empty string without a record.
     */
    public String getAnnotationKindString() {
        if(elementRecord == null)
            return "";
        String s = elementRecord.substring(23, 24);
        if(s == null)
            return "";
        else
            return s;
    }

    /**
     * Writes 0, 1 or 2 at column 23 of an E record, the same values getAnnotationKindInt accepts;
     * other values are logged and ignored.
     */
    public void setAnnotationKind(int annotationKind) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setAnnotationKind null elementRecord");
            return;
        }
        char c = elementRecord.charAt(0);
        if(c != 'E') {
            Chk.wrt("DMElem::setAnnotationKind not E element");
            return;
        }
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        switch(annotationKind) {
        case 0:
            stringbuffer.setCharAt(23, '0');
            break;

        case 1:
            stringbuffer.setCharAt(23, '1');
            break;

        case 2:
            stringbuffer.setCharAt(23, '2');
            break;

        default:
            ErrorLog.println("DMElem::setAnnotationKind invalid value=" + annotationKind);
            return;
        }
        elementRecord = stringbuffer.toString();
    }

    /**
     * Raw columns 24-26, or an empty string without a record.
     */
    public String getShiftKindString() {
        if(elementRecord == null)
            return "";
        String s = elementRecord.substring(24, 26);
        if(s == null)
            return "";
        else
            return s;
    }

    public int getShiftKindValue() {
        if(elementRecord == null)
            return 0;
        String s = elementRecord.substring(24, 26);
        if(s == null)
            return 0;
        else
            return StringUtil.parseInt(s);
    }

    /**
     * Right-aligns the decimal text into two columns: 3 becomes ' 3' and 12 stays '12'; anything
     * longer than two characters is logged and ignored. A negative one-digit value such as -4 is
     * two characters long and is written as '-4'. A null record returns silently.
     */
    public void setShiftKind(int shiftKind) {
        if(elementRecord == null)
            return;
        String shiftKindString = Integer.toString(shiftKind);
        switch(shiftKindString.length()) {
        case 1:
            shiftKindString = " " + shiftKindString;
            break;

        case 2:
            break;

        default:
            ErrorLog.println("DMElem::setRegionClass shiftKind = " + shiftKind);
            return;
        }
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        stringbuffer.replace(24, 26, shiftKindString);
        elementRecord = stringbuffer.toString();
    }

    /**
     * Digits '1' to '9' at column 26 give their value; '0', a blank, any other character or no
     * record give 0.
     */
    public int getHiddenKind() {
        if(elementRecord == null) {
            return 0;
        }
        char c = elementRecord.charAt(26);
        switch(c) {
        case 49: // '1'
            return 1;

        case 50: // '2'
            return 2;

        case 51: // '3'
            return 3;

        case 52: // '4'
            return 4;

        case 53: // '5'
            return 5;

        case 54: // '6'
            return 6;

        case 55: // '7'
            return 7;

        case 56: // '8'
            return 8;

        case 57: // '9'
            return 9;

        case 48: // '0'
        default:
            return 0;
        }
    }

    /**
     * Raw columns 6-8, or null without a record; a record built by setElementRecord holds two
     * blanks here until setRegionClass is called.
     */
    public String getRegionClass() {
        if(elementRecord == null) {
            return null;
        }
        String regionClass = elementRecord.substring(6, 8);
        if(regionClass == null) {
            return null;
        } else {
            return regionClass;
        }
    }

    /**
     * Sets the region class (2 characters, right aligned).
     */
    public void setRegionClass(int i) {
        if(elementRecord == null) {
            return;
        }
        String regionClass	= Integer.toString(i);

        // Example: 5 becomes ' 5', while 123 is logged and the record stays as it was.
        switch(regionClass.length()) {
        case 1:
            regionClass		= " " + regionClass;
            break;

        case 2:
            break;

        default:
            ErrorLog.println("DMElem::setRegionClass regionClass = " + i);
            return;
        }

        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        stringbuffer.replace(6, 8, regionClass);
        elementRecord = stringbuffer.toString();
    }

    /**
     * Raw columns 8-12, or null without a record.
     */
    public String getInfoClass() {
        if(elementRecord == null) {
            return null;
        }
        String s = elementRecord.substring(8, 12);
        if(s == null) {
            return null;
        } else {
            return s;
        }
    }

    /**
     * Sets the info class (4 characters, right aligned).
     */
    public void setInfoClass(int i) {
        if(elementRecord == null)
            return;
        String infoClass	= Integer.toString(i);

        // Right-aligned to four columns: 42 becomes '  42'; five or more characters, such as 10000
        // or -1000, are logged and ignored.
        switch(infoClass.length()) {
        case 1:
            infoClass		= "   " + infoClass;
            break;

        case 2:
            infoClass		= "  " + infoClass;
            break;

        case 3:
            infoClass		= " " + infoClass;
            break;

        case 4:
            break;

        default:
            ErrorLog.println("DMElem::setInfoClass infoClass = " + i);
            return;
        }

        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        stringbuffer.replace(8, 12, infoClass);
        elementRecord = stringbuffer.toString();
    }

    /**
     * The get-date columns depend on the record kind: 65-69 for E, 58-62 for G and 32-36 for T;
     * any other first character logs and returns null.
     */
    public String getDateGet() {
        if(elementRecord == null)
            return null;
        char c = elementRecord.charAt(0);
        if(c == 'E')
            return elementRecord.substring(65, 69);
        if(c == 'G')
            return elementRecord.substring(58, 62);
        if(c == 'T')
            return elementRecord.substring(32, 36);
        Chk.wrt("DMElem::setDateGet unknown char0 " + c);
        return null;
    }

    /**
     * Requires exactly four characters and writes them at the same kind-dependent columns
     * getDateGet reads, so the record length never changes.
     */
    public void setDateGet(String s) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setDateGet null elementRecord");
            return;
        }
        if(s == null || s.length() != 4) {
            ErrorLog.println("DMElem::setDateGet dateGet=[" + s + "]");
            return;
        }
        char c = elementRecord.charAt(0);
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        if(c == 'E')
            elementRecord = stringbuffer.replace(65, 69, s).toString();
        else if(c == 'G')
            elementRecord = stringbuffer.replace(58, 62, s).toString();
        else if(c == 'T')
            elementRecord = stringbuffer.replace(32, 36, s).toString();
        else
            Chk.wrt("DMElem::setDateGet unknown char0 " + c);
    }

    /**
     * The four columns right after the get date: 69-73 for E, 62-66 for G and 36-40 for T.
     */
    public String getDateUpdate() {
        if(elementRecord == null)
            return null;
        char c = elementRecord.charAt(0);
        if(c == 'E')
            return elementRecord.substring(69, 73);
        if(c == 'G')
            return elementRecord.substring(62, 66);
        if(c == 'T')
            return elementRecord.substring(36, 40);
        Chk.wrt("DMElem::getDateUpdate unknown char0 " + c);
        return null;
    }

    /**
     * Same four-character rule and kind-dependent columns as getDateUpdate.
     */
    public void setDateUpdate(String s) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setDateUpdate null elementRecord");
            return;
        }
        if(s == null || s.length() != 4) {
            ErrorLog.println("DMElem::setDateUpdate dateUpdate=[" + s + "]");
            return;
        }
        char c = elementRecord.charAt(0);
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        if(c == 'E')
            elementRecord = stringbuffer.replace(69, 73, s).toString();
        else if(c == 'G')
            elementRecord = stringbuffer.replace(62, 66, s).toString();
        else if(c == 'T')
            elementRecord = stringbuffer.replace(36, 40, s).toString();
        else
            Chk.wrt("DMElem::setDateUpdate unknown char0 " + c);
    }

    /**
     * The four columns right after the update date: 73-77 for E, 66-70 for G and 40-44 for T.
     */
    public String getDateDelete() {
        if(elementRecord == null)
            return null;
        char c = elementRecord.charAt(0);
        if(c == 'E')
            return elementRecord.substring(73, 77);
        if(c == 'G')
            return elementRecord.substring(66, 70);
        if(c == 'T')
            return elementRecord.substring(40, 44);
        Chk.wrt("DMElem::getDateDelete unknwon char0 " + c);
        return null;
    }

    /**
     * Same four-character rule and kind-dependent columns as getDateDelete.
     */
    public void setDateDelete(String s) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setDateDelete null elementRecord");
            return;
        }
        if(s == null || s.length() != 4) {
            ErrorLog.println("DMElem::setDateDelete dateDelete = [" + s + "]");
            return;
        }
        char c = elementRecord.charAt(0);
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        if(c == 'E')
            elementRecord = stringbuffer.replace(73, 77, s).toString();
        else if(c == 'G')
            elementRecord = stringbuffer.replace(66, 70, s).toString();
        else if(c == 'T')
            elementRecord = stringbuffer.replace(40, 44, s).toString();
        else
            Chk.wrt("DMElem::setDateDelete unknown char0 " + c);
    }

    /**
     * The free-space columns depend on the sheet version from DMSheetMain and on the record kind.
     * In version 0 an E record uses 69-83, covering the columns later versions give to update and
     * delete dates, G uses 62-84, and no T layout exists. Versions 1 and 2 use 77-83 for E, 74-81
     * for G and 46-83 for T. A missing data set or sheet header, another version or an unknown
     * kind gives null.
     */
    public String getFreeSpace() {
        if(dmData == null) {
            ErrorLog.println("DMElem::getFreeSpace dmData is nulll");
            return null;
        }
        DMSheetMain dmSheetMain = dmData.getDmSheetMain();
        if(dmSheetMain == null) {
            ErrorLog.println("DMElem::getFreeSpace dmSheetMain is nulll");
            return null;
        }
        int versionInt = dmSheetMain.getVersionInt();
        if(elementRecord == null)
            return null;
        char c = elementRecord.charAt(0);
        switch(versionInt) {
        case 0:
            if(c == 'E')
                return elementRecord.substring(69, 83);
            if(c == 'G')
                return elementRecord.substring(62, 84);
            Chk.wrt("DMElem::getFreeSpace unknwon char0 " + c);
            break;

        case 1:
        case 2:
            if(c == 'E')
                return elementRecord.substring(77, 83);
            if(c == 'G')
                return elementRecord.substring(74, 81);
            if(c == 'T')
                return elementRecord.substring(46, 83);
            Chk.wrt("DMElem::getFreeSpace unknwon char0 " + c);
            break;

        default:
            ErrorLog.println("DMElem::getFreeSpace not support versionInt = " + versionInt);
            break;
        }
        return null;
    }

    /**
     * Writes the free space area; the value is padded with spaces or truncated to the area length.
     */
    public void setFreeSpace(String s) {
        if(dmData == null) {
            ErrorLog.println("DMElem::setFreeSpace dmData is nulll");
            return;
        }
        DMSheetMain dmSheetMain = dmData.getDmSheetMain();
        if(dmSheetMain == null) {
            ErrorLog.println("DMElem::setFreeSpace dmSheetMain is nulll");
            return;
        }
        int versionInt = dmSheetMain.getVersionInt();
        if(elementRecord == null) {
            return;
        }
        // dataEndAt is the first free-space column and dateDeleteLength the area width, both
        // chosen from the same version and kind table as getFreeSpace.
        int		dataEndAt;
        int		dateDeleteLength;
        char c = elementRecord.charAt(0);
        switch(versionInt) {
        case 0:
            if(c == 'E') {
                dataEndAt		= 69;
                dateDeleteLength	= 14;
                break;
            }
            if(c == 'G') {
                dataEndAt		= 62;
                dateDeleteLength	= 22;
                break;
            }
            Chk.wrt("DMElem::setFreeSpace unknwon char0 " + c);
            return;

        case 1:
        case 2:
            if(c == 'E') {
                dataEndAt		= 77;
                dateDeleteLength	= 6;
                break;
            }
            if(c == 'G') {
                dataEndAt		= 74;
                dateDeleteLength	= 7;
                break;
            }
            if(c == 'T') {
                dataEndAt		= 46;
                dateDeleteLength	= 37;
                break;
            }
            Chk.wrt("DMElem::setFreeSpace unknwon char0 " + c);
            return;

        default:
            ErrorLog.println("DMElem::setFreeSpace not support versionInt = " + versionInt);
            return;
        }

        // Starts from an all-blank field of the area width and overlays s from the left. Example:
        // version 1, E record, s = 'AB' writes 'AB' and four blanks into 77-83, while a
        // 10-character s is cut to its first 6; null leaves the area blank.
        StringBuffer stringbuffer = new StringBuffer();
        int		j	= 0;
        while(j < dateDeleteLength) {
            stringbuffer.append(' ');
            j++;
        }
        if(s != null) {
            int l = s.length();
            if(l > dateDeleteLength) {
                ErrorLog.println("DMElem::setFreeSpace length is over seven freeSpace = [" + s + "]");
                l = dateDeleteLength;
            }
            j = 0;
            while(j < l) {
                stringbuffer.setCharAt(j, s.charAt(j));
                j++;
            }
        }
        String s1			= stringbuffer.toString();
        StringBuffer recordBuffer	= new StringBuffer(elementRecord);
        // The replacement text always has the area width, so the record length stays the same.
        recordBuffer.replace(dataEndAt, dataEndAt + dateDeleteLength, s1);
        elementRecord		= recordBuffer.toString();
    }

    /**
     * Copies the record text, class code and flags from a saved element; the data set, scene, line
     * number and up-shift stay as they are. A null dmElem throws NullPointerException.
     */
    public void restoreState(DMElem dmElem) {
        elementRecord = dmElem.elementRecord;
        classCode = dmElem.classCode;
        flags	= dmElem.flags;
    }

    public void clearUpShift() {
        upShift = 0;
    }

    /**
     * Adds to the current offset after casting the double to float, so very small increments can
     * vanish against a large offset.
     */
    public void incrementUpShift(double upvalue) {
        upShift += (float) upvalue;
    }

    public void setUpShift(double upShift) {
        this.upShift = (float) upShift;
    }

    public double getUpShift() {
        return upShift;
    }

    /**
     * Sorts by class code ascending. Both codes are shorts, so the int subtraction cannot
     * overflow. A null or non-DMElem argument compares as equal.
     */
    @Override
    public int compareTo(Object obj) {
        if(obj == null)
            return 0;
        if(!(obj instanceof DMElem))
            return 0;
        DMElem other = (DMElem) obj;
        return classCode - other.classCode;
    }

    /**
     * False without a data set; otherwise the answer comes from dmData.isFromExtendDm.
     */
    public final boolean isExtendDm() {
        if(dmData != null)
            return dmData.isFromExtendDm();
        else
            return false;
    }

    /**
     * Builds the property rows shown for this element: each record field with its raw text and,
     * where a lookup exists, a decoded name, then group membership, polyline measures and the file
     * name. A missing record returns null, but dmData must be set because the group search and
     * file-name row use it directly.
     */
    public AttrInfo getAttrInfo() {
        if(elementRecord == null) {
            Chk.wrt("DMElem::getAttrInfo null elementRecord");
            return null;
        }
        int recordType		= getRecordType();
        int figureKind		= getFigureKind();
        int realDataKindInt	= getRealDataKindInt();

        AttrInfo attrInfo = new AttrInfo(10);

        // The record-field rows come first in column order with true as their fourth argument; the
        // later group, measure and file rows pass false.
        attrInfo.addAttribute("\u30EC\u30B3\u30FC\u30C9\u30BF\u30A4\u30D7", elementRecord.substring(0, 2),
                              getRecordTypeName(recordType), true, false);
        attrInfo.addAttribute("\u5206\u985E\u30B3\u30FC\u30C9", Integer.toString(classCode),
                              DMInfo.getCodeName(this), true, false);
        attrInfo.addAttribute("\u5730\u57DF\u5206\u985E", getRegionClass(), null, true, false);
        attrInfo.addAttribute("\u60C5\u5831\u5206\u985E", getInfoClass(), null, true, false);
        attrInfo.addAttribute("\u8981\u7D20\u8B58\u5225\u756A\u53F7", getRecogNumber(), null, true, false);
        attrInfo.addAttribute("\u968E\u5C64\u30EC\u30D9\u30EB", getLayerLevelString(), null, true, false);
        attrInfo.addAttribute("\u56F3\u5F62\u533A\u5206", Integer.toString(figureKind),
                              DMInfo.getFigureName(figureKind), true, false);
        attrInfo.addAttribute("\u5B9F\u30C7\u30FC\u30BF\u533A\u5206", Integer.toString(realDataKindInt),
                              getRealDataKindName(realDataKindInt), true, false);
        attrInfo.addAttribute("\u7CBE\u5EA6\u533A\u5206", getPreciseKind(), null, true, false);
        attrInfo.addAttribute("\u6CE8\u8A18\u533A\u5206", getAnnotationKindString(), null, true, false);
        attrInfo.addAttribute("\u8EE2\u4F4D\u533A\u5206", getShiftKindString(), null, true, false);
        attrInfo.addAttribute("\u9593\u65AD\u533A\u5206", Integer.toString(getHiddenKind()), null, true, false);
        attrInfo.addAttribute("\u5C5E\u6027\u6570\u5024", getAttributeString(), null, true, false);
        attrInfo.addAttribute("\u5C5E\u6027\u533A\u5206", getAttributeClassification(), null, true, false);
        attrInfo.addAttribute("\u5C5E\u6027\u30C7\u30FC\u30BF\u306E\u66F8\u5F0F", getAttributeDataFormat(), null, true, false);
        attrInfo.addAttribute("\u53D6\u5F97\u5E74\u6708", getDateGet(), null, true, false);
        attrInfo.addAttribute("\u66F4\u65B0\u306E\u53D6\u5F97\u5E74\u6708", getDateUpdate(), null, true, false);
        attrInfo.addAttribute("\u6D88\u53BB\u5E74\u6708", getDateDelete(), null, true, false);
        attrInfo.addAttribute("\u7A7A\u304D\u9818\u57DF", getFreeSpace(), null, true, false);


        // Its header rows are added only when this exact object is found in the group's element
        // array, compared by reference.
        DMGroup dmGroup = dmData.searchGroup2FromElement(this);
        if(dmGroup != null) {
            Chk.wrt("DMElem::getAttrInfo dmGroup2 classCode = " + dmGroup.getClassCode());
            DMElem[] dmElemArrayShallow	= dmGroup.getDmElemArrayShallow();
            if(dmElemArrayShallow != null) {
                for(int l = 0; l < dmElemArrayShallow.length; l++) {
                    DMElem dmElem	= dmElemArrayShallow[l];
                    if(dmElem == this) {
                        int code		= dmGroup.getClassCode();
                        // The position is 1-based: the third of seven elements shows '3 / 7'.
                        String pos		= (l + 1) + " / " + dmElemArrayShallow.length;
                        // An empty label and value form a blank separator row, used before each
                        // later block.
                        attrInfo.addAttribute("", "", null, false, false);
                        attrInfo.addAttribute("\u8981\u7D20\u30B0\u30EB\u30FC\u30D7\u30D8\u30C3\u30C0\u30EC\u30B3\u30FC\u30C9", "H ", null, false, false);
                        attrInfo.addAttribute("\u5206\u985E\u30B3\u30FC\u30C9", Integer.toString(code), null, false, false);
                        attrInfo.addAttribute("\u8981\u7D20\u8B58\u5225\u756A\u53F7", dmGroup.getRecogNumberString(), null, false, false);
                        attrInfo.addAttribute("\u968E\u5C64\u30EC\u30D9\u30EB", dmGroup.getLayerLevelString(), null, false, false);
                        attrInfo.addAttribute("\u8981\u7D20\u306E\u9806\u756A / \u7DCF\u6570", pos, null, false, false);
                        break;
                    }
                }

            }
        }
        // Every polyline gets its 2D length; closed ones also get their area, with Math.abs
        // turning a negative result from getArea2D into a positive one.
        if(this instanceof DMPolyline) {
            DMPolyline dmPolyline = (DMPolyline)this;
            attrInfo.addAttribute("", "", null, false, false);
            attrInfo.addAttribute("\u9577\u3055(2D)", Fmt.fmt(dmPolyline.getLength2D(), 3), null, false, false);
            if(dmPolyline.isClosed())
                attrInfo.addAttribute("\u9762\u7A4D(2D)", Fmt.fmt(Math.abs(dmPolyline.getArea2D()), 3), null, false, false);
        }
        attrInfo.addAttribute("", "", null, false, false);
        attrInfo.addAttribute("\u30D5\u30A1\u30A4\u30EB\u540D", dmData.getFileName(), null, false, false);

        return attrInfo;
    }

    /**
     * Returns a label for type codes 1-10; UNKNOWN and any code outside 1-10, including POLY_BOTH,
     * log and give an empty string.
     */
    public static final String getRecordTypeName(int recordType) {
        switch(recordType) {
        case 1:
            return "\u9762";

        case 2:
            return "\u7DDA";

        case 3:
            return "\u5186";

        case 4:
            return "\u5186\u5F27";

        case 5:
            return "\u70B9";

        case 6:
            return "\u65B9\u5411";

        case 7:
            return "\u6CE8\u8A18";

        case 8:
            return "\u5C5E\u6027";

        case 9:
            return "\u30B0\u30EA\u30C3\u30C9";

        case 10:
            return "\u4E0D\u6574\u4E09\u89D2\u7DB2";
        }
        ErrorLog.println("DMElem::getDataTypeName recordType=" + recordType);
        return "";
    }

    /**
     * Inverse of getRecordTypeName: each label it returns maps back to its code, and any other
     * text is reported through Chk and gives RECORD_TYPE_UNKNOWN. s must not be null, since
     * compareTo is called on it.
     */
    public static final int getRecordTypeCode(String s) {
        if(s.compareTo("\u9762") == 0)
            return RECORD_TYPE_POLYGON;
        if(s.compareTo("\u7DDA") == 0)
            return RECORD_TYPE_POLYLINE;
        if(s.compareTo("\u5186") == 0)
            return RECORD_TYPE_CIRCLE;
        if(s.compareTo("\u5186\u5F27") == 0)
            return RECORD_TYPE_ARC;
        if(s.compareTo("\u70B9") == 0)
            return RECORD_TYPE_POINT;
        if(s.compareTo("\u65B9\u5411") == 0)
            return RECORD_TYPE_DIRECTION;
        if(s.compareTo("\u6CE8\u8A18") == 0)
            return RECORD_TYPE_ANNOTATION;
        if(s.compareTo("\u5C5E\u6027") == 0)
            return RECORD_TYPE_ATTRIBUTE;
        if(s.compareTo("\u30B0\u30EA\u30C3\u30C9") == 0)
            return RECORD_TYPE_GRID;
        if(s.compareTo("\u4E0D\u6574\u4E09\u89D2\u7DB2") == 0)
            return RECORD_TYPE_TIN;
        else
            Chk.wrt("DMElem::getRecordTypeCode recordName=[" + s + "]");
        return RECORD_TYPE_UNKNOWN;
    }

    /**
     * Raw columns 49-56, or null after a log message when there is no record.
     */
    public String getAttributeString() {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::getAttributeString null elementRecord");
            return null;
        }
        return elementRecord.substring(49, 56);
    }

    /**
     * Needs exactly seven characters, the width of columns 49-56, so the record length stays the
     * same; the record itself must not be null.
     */
    public void setAttributeValueString(String attValue) {
        if(attValue == null) {
            ErrorLog.println("DMElem::setAttributeString null string");
            return;
        }
        if(attValue.length() != 7) {
            ErrorLog.println("DMElem::setAttributeString length not seven [" + attValue + "]");
            return;
        }
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        stringbuffer.replace(49, 56, attValue);
        elementRecord = stringbuffer.toString();
    }

    /**
     * Parses columns 27-31; a missing record logs and gives 0.
     */
    public int getDataCount() {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::getDataCount null elementRecord");
            return 0;
        }
        String s = elementRecord.substring(27, 31);
        if(s == null)
            return 0;
        else
            return StringUtil.parseInt(s);
    }

    /**
     * Writes the first four characters of Fmt.fmt(dataCount, 4) into columns 27-30 of an E record,
     * so the formatted text must have at least four characters.
     */
    public void setDataCount(int dataCount) {
        if(elementRecord == null) {
            ErrorLog.println("DMElem::setDataCount null elementRecord");
            return;
        }
        char c = elementRecord.charAt(0);
        if(c != 'E') {
            Chk.wrt("DMElem::setDataCount not E element");
            return;
        }
        String s = Fmt.fmt(dataCount, 4);
        StringBuffer recordBuffer	= new StringBuffer(elementRecord);
        recordBuffer.setCharAt(27, s.charAt(0));
        recordBuffer.setCharAt(28, s.charAt(1));
        recordBuffer.setCharAt(29, s.charAt(2));
        recordBuffer.setCharAt(30, s.charAt(3));
        elementRecord = recordBuffer.toString();
    }

    /**
     * Raw columns 56-58, or an empty string without a record.
     */
    public String getAttributeClassification() {
        if(elementRecord == null)
            return "";
        String s = elementRecord.substring(56, 58);
        if(s == null)
            return "";
        else
            return s;
    }

    /**
     * Right-aligned into two columns like setShiftKind: 7 becomes ' 7', and three or more
     * characters are logged and ignored.
     */
    public void setAttributeClassification(int attributeClassification) {
        if(elementRecord == null)
            return;
        String attributeClassificationString = Integer.toString(attributeClassification);
        switch(attributeClassificationString.length()) {
        case 1:
            attributeClassificationString = " " + attributeClassificationString;
            break;

        case 2:
            break;

        default:
            ErrorLog.println("DMElem::attributeClassification attributeClassification = " + attributeClassification);
            return;
        }
        StringBuffer stringbuffer = new StringBuffer(elementRecord);
        stringbuffer.replace(56, 58, attributeClassificationString);
        elementRecord = stringbuffer.toString();
    }

    /**
     * Raw columns 58-65, or an empty string without a record.
     */
    public String getAttributeDataFormat() {
        if(elementRecord == null)
            return "";
        String s = elementRecord.substring(58, 65);
        if(s == null)
            return "";
        else
            return s;
    }

    /**
     * Unlike the numeric setters, the text is left-aligned: 'AB' gives 'AB' plus five blanks, null
     * gives seven blanks, and text over seven characters is logged and cut to its first seven.
     */
    public void setAttributeDataFormat(String attributeDataFormat) {
        if(elementRecord == null)
            return;
        StringBuffer stringbuffer = new StringBuffer();
        int i = 0;
        while(i < 7) {
            stringbuffer.append(' ');
            i++;
        }
        if(attributeDataFormat != null) {
            int j = attributeDataFormat.length();
            if(j > 7) {
                ErrorLog.println("DMElem::setAttributeDataFormat length is over seven attributeDataFormat = [" + attributeDataFormat + "]");
                j = 7;
            }
            i = 0;
            while(i < j) {
                stringbuffer.setCharAt(i, attributeDataFormat.charAt(i));
                i++;
            }
        }
        String s = stringbuffer.toString();
        StringBuffer recordBuffer	= new StringBuffer(elementRecord);
        recordBuffer.replace(58, 65, s);
        elementRecord = recordBuffer.toString();
    }
}
