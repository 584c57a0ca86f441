/*
 * Holds one row of record data (text and integer values), a link to an LF2Field and a one-byte
 * flag set, and writes that row out as a comma-separated line or as one SYLK row. Both writers
 * first shorten long text columns in place and then clear values that repeat one another, so
 * writing also changes the stored data. When the linked field has an attribute record with map
 * numbers, those numbers are joined and written in place of the stored map number, for output
 * only. Whole-record snapshots made through clone and the StateEditable methods let an undo step
 * put every value back. Records sort by their id string.
 */
package ixdefen.file.lf2;

import java.io.PrintWriter;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * Comparable orders records by idValue alone, and StateEditable stores and restores whole-record
 * snapshots in a Hashtable keyed by the record itself.
 */
public class LF2TxtRec
                     implements Cloneable,
                                Comparable,
                                StateEditable,
                                GeoStorable
{
    public static final int LAND_KIND_HOUSE = 3;
    public static final int LAND_KIND_SPRING = 5;

    public static final String LAND_NAME_HOUSE = "宅地";
    public static final String LAND_NAME_SPRING = "鉱泉地";

    public static final double LAND_AREA_THRESHOLD = 10.0;

    /**
     * Bit 0 of flags marks the record as deleted; no other bit is set or read in this class.
     */
    private static final byte FLAGS_IS_DELETED = (byte) 0x01;

    private String idValue;
    private String modifyKind;
    private String registContent;
    private String publicDate;
    /**
     * For specialKind, registKind, objectStatus and processKind, -1 means no value: both writers
     * emit an empty column for -1 instead of the number.
     */
    private int specialKind;
    private int registKind;
    private String placeRegionPre;
    private String placeNamePre;
    /**
     * The land kind before the change is kept as text, while landKindPost is an integer code;
     * isSameLandKind converts the text with LF2Info.getLandKindCode before comparing the two.
     */
    private String landKindPre;
    private String landAreaPre;
    private int objectStatus;
    private String placeRegionPost;
    private String placeNamePost;
    /**
     * A landKindPost of -1 is treated as no change, and its column is written empty.
     */
    private int landKindPost;
    private String landAreaPost;
    private int processKind;
    private String ownerAddress;
    private String ownerName;
    private String mapNumber;
    private String locationChange;
    private String expressChange;
    private String ownerChange;
    private String registPurpose1;
    private String registPurpose2;
    private String registPurpose3;
    private String registPurpose4;

    /**
     * The same LF2Field object is shared with clones and snapshots, never copied; the writers read
     * map numbers from its attribute record.
     */
    private LF2Field lf2Field;
    /**
     * Only bit FLAGS_IS_DELETED is used; clone and restoreState copy the whole byte, so restoring
     * a snapshot also restores the deleted mark.
     */
    private byte flags;

    /**
     * Stores every argument as given, without checks or conversion; flags starts at zero, so a new
     * record is not marked deleted.
     */
    public LF2TxtRec( String idValue,
                      String modifyKind,
                      String registContent,
                      String publicDate,
                      int specialKind,
                      int registKind,
                      String placeRegionPre,
                      String placeNamePre,
                      String landKindPre,
                      String landAreaPre,
                      int objectStatus,
                      String placeRegionPost,
                      String placeNamePost,
                      int landKindPost,
                      String landAreaPost,
                      int processKind,
                      String ownerAddress,
                      String ownerName,
                      String mapNumber,
                      String locationChange,
                      String expressChange,
                      String ownerChange,
                      String registPurpose1,
                      String registPurpose2,
                      String registPurpose3,
                      String registPurpose4,
                      LF2Field lf2Field )
    {
        this.idValue = idValue;
        this.modifyKind = modifyKind;
        this.registContent = registContent;
        this.publicDate = publicDate;
        this.specialKind = specialKind;
        this.registKind = registKind;
        this.placeRegionPre = placeRegionPre;
        this.placeNamePre = placeNamePre;
        this.landAreaPre = landAreaPre;
        this.landKindPre = landKindPre;
        this.objectStatus = objectStatus;
        this.placeRegionPost = placeRegionPost;
        this.placeNamePost = placeNamePost;
        this.landKindPost = landKindPost;
        this.landAreaPost = landAreaPost;
        this.processKind = processKind;
        this.ownerAddress = ownerAddress;
        this.ownerName = ownerName;
        this.mapNumber = mapNumber;
        this.locationChange = locationChange;
        this.expressChange = expressChange;
        this.ownerChange = ownerChange;
        this.registPurpose1 = registPurpose1;
        this.registPurpose2 = registPurpose2;
        this.registPurpose3 = registPurpose3;
        this.registPurpose4 = registPurpose4;

        this.lf2Field = lf2Field;
    }

    /**
     * Replaces every data value, like the constructor, but keeps the current lf2Field and flags,
     * so the field link and the deleted mark survive an update.
     */
    public void updateMisc( String idValue,
                            String modifyKind,
                            String registContent,
                            String publicDate,
                            int specialKind,
                            int registKind,
                            String placeRegionPre,
                            String placeNamePre,
                            String landKindPre,
                            String landAreaPre,
                            int objectStatus,
                            String placeRegionPost,
                            String placeNamePost,
                            int landKindPost,
                            String landAreaPost,
                            int processKind,
                            String ownerAddress,
                            String ownerName,
                            String mapNumber,
                            String locationChange,
                            String expressChange,
                            String ownerChange,
                            String registPurpose1,
                            String registPurpose2,
                            String registPurpose3,
                            String registPurpose4 )
    {
        this.idValue = idValue;
        this.modifyKind = modifyKind;
        this.registContent = registContent;
        this.publicDate = publicDate;
        this.specialKind = specialKind;
        this.registKind = registKind;
        this.placeRegionPre = placeRegionPre;
        this.placeNamePre = placeNamePre;
        this.landAreaPre = landAreaPre;
        this.landKindPre = landKindPre;
        this.objectStatus = objectStatus;
        this.placeRegionPost = placeRegionPost;
        this.placeNamePost = placeNamePost;
        this.landKindPost = landKindPost;
        this.landAreaPost = landAreaPost;
        this.processKind = processKind;
        this.ownerAddress = ownerAddress;
        this.ownerName = ownerName;
        this.mapNumber = mapNumber;
        this.locationChange = locationChange;
        this.expressChange = expressChange;
        this.ownerChange = ownerChange;
        this.registPurpose1 = registPurpose1;
        this.registPurpose2 = registPurpose2;
        this.registPurpose3 = registPurpose3;
        this.registPurpose4 = registPurpose4;
    }

    /**
     * Returns a shallow copy: the strings and the LF2Field are shared with this record, and flags
     * is copied, so a snapshot also keeps the deleted state.
     */
    public Object clone()
    {
        try {
            LF2TxtRec ret = (LF2TxtRec) super.clone();

            ret.idValue = this.idValue;
            ret.modifyKind = this.modifyKind;
            ret.registContent = this.registContent;
            ret.publicDate = this.publicDate;
            ret.specialKind = this.specialKind;
            ret.registKind = this.registKind;
            ret.placeRegionPre = this.placeRegionPre;
            ret.placeNamePre = this.placeNamePre;
            ret.landKindPre = this.landKindPre;
            ret.landAreaPre = this.landAreaPre;
            ret.objectStatus = this.objectStatus;
            ret.placeRegionPost = this.placeRegionPost;
            ret.placeNamePost = this.placeNamePost;
            ret.landKindPost = this.landKindPost;
            ret.landAreaPost = this.landAreaPost;
            ret.processKind = this.processKind;
            ret.ownerAddress = this.ownerAddress;
            ret.ownerName = this.ownerName;
            ret.mapNumber = this.mapNumber;
            ret.locationChange = this.locationChange;
            ret.expressChange = this.expressChange;
            ret.ownerChange = this.ownerChange;
            ret.registPurpose1 = this.registPurpose1;
            ret.registPurpose2 = this.registPurpose2;
            ret.registPurpose3 = this.registPurpose3;
            ret.registPurpose4 = this.registPurpose4;

            ret.lf2Field = this.lf2Field;
            ret.flags = this.flags;

            return ret;
        }
        catch( CloneNotSupportedException ex ){
            // super.clone only throws when Cloneable is missing, and this class implements it, so
            // reaching this line means an internal error.
            throw new InternalError();
        }
    }

    /**
     * Only some values have setters; the rest change only through updateMisc or restoreState.
     */
    public void setRegistKind( int registKind )             { this.registKind = registKind; }
    public void setPlaceRegionPre( String placeRegionPre )  { this.placeRegionPre = placeRegionPre; }
    public void setPlaceNamePre( String placeNamePre )      { this.placeNamePre = placeNamePre; }
    public void setLandKindPre( String landKindPre )        { this.landKindPre = landKindPre; }
    public void setLandAreaPre( String landAreaPre )        { this.landAreaPre = landAreaPre; }

    public void setPlaceRegionPost( String placeRegionPost ){ this.placeRegionPost = placeRegionPost; }
    public void setPlaceNamePost( String placeNamePost )    { this.placeNamePost = placeNamePost; }

    public void setOwnerAddress( String ownerAddress )      { this.ownerAddress = ownerAddress; }

    public void setLandAreaPost( String landAreaPost )      { this.landAreaPost = landAreaPost; }

    public LF2Field getField()                              { return lf2Field; }
    public void setField( LF2Field lf2Field )               { this.lf2Field = lf2Field; }

    public String getIdValue()                              { return idValue; }
    public int getSpecialKind()                             { return specialKind; }
    public String getModifyKind()                           { return modifyKind; }
    public String getRegistContent()                        { return registContent; }
    public String getPublicDate()                           { return publicDate; }
    public final int getRegistKind()                        { return registKind; }
    public final int getObjectStatus()                      { return objectStatus; }
    public final String getLandAreaPre()                    { return landAreaPre; }
    public final String getPlaceRegionPre()                 { return placeRegionPre; }
    public final String getPlaceNamePre()                   { return placeNamePre; }
    public final String getLandKindPre()                    { return landKindPre; }
    public final String getPlaceRegionPost()                { return placeRegionPost; }
    public final String getPlaceNamePost()                  { return placeNamePost; }
    public final int getLandKindPost()                      { return landKindPost; }
    public final String getLandAreaPost()                   { return landAreaPost; }

    public final String getOwnerAddress()                   { return ownerAddress; }
    public final int getProcessKind()                       { return processKind; }
    public final String getOwnerName()                      { return ownerName; }
    public final String getMapNumber()                      { return mapNumber; }
    public final String getLocationChange()                 { return locationChange; }
    public final String getExpressChange()                  { return expressChange; }
    public final String getOwnerChange()                    { return ownerChange; }
    public final String getRegistPurpose1()                 { return registPurpose1; }
    public final String getRegistPurpose2()                 { return registPurpose2; }
    public final String getRegistPurpose3()                 { return registPurpose3; }
    public final String getRegistPurpose4()                 { return registPurpose4; }

    /*
     * 地名は、地名(後)があればそれを、無ければ地名(前)を返す。
     */
    public final String getPlaceNameValid()
    {
        // A null or empty post-change name falls back to the pre-change one; for example, post ""
        // with pre "A" returns "A". The result can be null when both are null. After regulateData
        // has cleared an equal post value, this still returns the same name through the pre value.
        if( placeNamePost == null || placeNamePost.length() <= 0 )
            return placeNamePre;

        return placeNamePost;
    }

    /*
     * 地域は、地域(後)があればそれを、無ければ地域(前)を返す。
     */
    public final String getPlaceRegionValid()
    {
        // Same fallback as getPlaceNameValid, applied to the region pair.
        if( placeRegionPost == null || placeRegionPost.length() <= 0 )
            return placeRegionPre;

        return placeRegionPost;
    }

    public final boolean isDeleted()
    {
        // Tests only the deleted bit, so any other bits set in flags do not affect the result.
        return (flags & FLAGS_IS_DELETED) != (byte) 0x00;
    }

    public void setDeleted( boolean newFlagsIsDeleted )
    {
        // Sets or clears only the deleted bit and leaves the other bits of flags as they are.
        if( newFlagsIsDeleted )
            flags |= FLAGS_IS_DELETED;
        else
            flags &= ~FLAGS_IS_DELETED;
    }

    public void storeState( Hashtable hashtable )
    {
        // Only the first snapshot for a record is kept, so repeated calls during one edit keep the
        // state from before the first change.
        if( !hashtable.containsKey( this ) ){
            Object clone = clone();
            hashtable.put( this, clone );
        }
    }

    public void restoreState( Hashtable hashtable )
    {
        // A missing or wrong-typed entry is logged and the record is left unchanged, so an undo
        // with no stored snapshot does nothing.
        Object clone = hashtable.get( this );
        if( clone == null ){
            ErrorLog.println( "LF2TxtRec::restoreState null this object" );
            return;
        }
        if( !(clone instanceof LF2TxtRec) ){
            ErrorLog.println( "LF2TxtRec::restoreState not LF2TxtRec" );
            return;
        }

        restoreState( clone );
    }

    /**
     * Copies every value from the snapshot, including lf2Field and flags, so this record becomes a
     * field-by-field copy of the stored state.
     */
    public void restoreState( Object hashobj )
    {
        if( hashobj == null ){
            ErrorLog.println( "LF2TxtRec::restoreState null this object" );
            return;
        }
        if( !(hashobj instanceof LF2TxtRec) ){
            ErrorLog.println( "LF2TxtRec::restoreState not LF2TxtRec" );
            return;
        }

        LF2TxtRec rec = (LF2TxtRec) hashobj;

        this.idValue = rec.idValue;
        this.modifyKind = rec.modifyKind;
        this.registContent = rec.registContent;
        this.publicDate = rec.publicDate;
        this.specialKind = rec.specialKind;
        this.registKind = rec.registKind;
        this.placeRegionPre = rec.placeRegionPre;
        this.placeNamePre = rec.placeNamePre;
        this.landKindPre = rec.landKindPre;
        this.landAreaPre = rec.landAreaPre;
        this.objectStatus = rec.objectStatus;
        this.placeRegionPost = rec.placeRegionPost;
        this.placeNamePost = rec.placeNamePost;
        this.landKindPost = rec.landKindPost;
        this.landAreaPost = rec.landAreaPost;
        this.processKind = rec.processKind;
        this.ownerAddress = rec.ownerAddress;
        this.ownerName = rec.ownerName;
        this.mapNumber = rec.mapNumber;
        this.locationChange = rec.locationChange;
        this.expressChange = rec.expressChange;
        this.ownerChange = rec.ownerChange;
        this.registPurpose1 = rec.registPurpose1;
        this.registPurpose2 = rec.registPurpose2;
        this.registPurpose3 = rec.registPurpose3;
        this.registPurpose4 = rec.registPurpose4;

        this.lf2Field = rec.lf2Field;
        this.flags = rec.flags;
    }

    // Truncate text fields to their maximum column widths.
    public void cutDataString()
    {
        // Each limit counts characters, including the marker added by cutDataString; for example,
        // a 20-character region becomes its first 16 characters plus "●", 17 in all. The id,
        // dates, kinds, areas and purposes are never shortened.
        this.placeRegionPre = cutDataString( placeRegionPre, 17 );
        this.placeNamePre = cutDataString( placeNamePre, 17 );
        this.placeRegionPost = cutDataString( placeRegionPost, 17 );
        this.placeNamePost = cutDataString( placeNamePost, 17 );
        this.ownerAddress = cutDataString( ownerAddress, 22 );
        this.ownerName = cutDataString( ownerName, 13 );
        this.mapNumber = cutDataString( mapNumber, 39 );
        this.locationChange = cutDataString( locationChange, 39 );
        this.expressChange = cutDataString( expressChange, 39 );
        this.ownerChange = cutDataString( ownerChange, 39 );
    }

    /**
     * Leaves strings of up to maxCount characters unchanged. A longer one is cut to maxCount - 1
     * characters and "●" is appended, so the result is exactly maxCount long and the cut is
     * visible. Null returns null. A maxCount below 2 is logged and the input is returned
     * unchanged, since there would be no room for even one character before the marker.
     */
    public String cutDataString( String inStr, int maxCount )
    {
        if( maxCount < 2 ){
            ErrorLog.println( "LF2AtrRec::cutDataString count=" + maxCount );
            return inStr;
        }

        if( inStr == null )
            return null;

        // length counts UTF-16 code units, so a character outside the Basic Multilingual Plane
        // counts as two and can be split by the substring below.
        if( inStr.length() <= maxCount )
            return inStr;

        return ( inStr.substring( 0, maxCount - 1 ) +
                 "●" );
    }

    /**
     * Clears a post-change region, name or area that matches its pre-change value, so the writers
     * leave that column empty and only real changes appear. The change is permanent on this
     * record, not just in the output.
     */
    public void regulateData()
    {
        if( placeRegionPre != null &&
            placeRegionPost != null &&
            placeRegionPre.compareTo( placeRegionPost ) == 0 )
            placeRegionPost = null;

        if( placeNamePre != null &&
            placeNamePost != null &&
            placeNamePre.compareTo( placeNamePost ) == 0 )
            placeNamePost = null;

        if( landAreaPre != null &&
            landAreaPost != null &&
            landAreaPre.compareTo( landAreaPost ) == 0 )
            landAreaPost = null;

        // Owner address and name are kept only when processKind is 2; for any other value,
        // including -1, both are cleared.
        if( processKind != 2 ){
            ownerAddress = null;
            ownerName = null;
        }
    }

    /**
     * Returns true when there is no post code (-1), or when the pre-change text maps to the same
     * code. For example, if getLandKindCode(landKindPre) returns 3 and landKindPost is 3, the
     * writers leave the post land-kind column empty, just as regulateData does for equal text
     * values.
     */
    private boolean isSameLandKind()
    {
        if( landKindPost == -1 )
            return true;

        if( landKindPre != null &&
            LF2Info.getLandKindCode( landKindPre ) == landKindPost )
            return true;

        return false;
    }

    /**
     * A null id sorts before any non-null id, and two null ids compare as equal; otherwise the
     * order is String.compareTo on the ids. For example, "A10" sorts before "A9". Passing an
     * object that is not an LF2TxtRec throws ClassCastException from the cast.
     */
    public int compareTo( Object o )
    {
        LF2TxtRec rec = (LF2TxtRec) o;

        if( idValue == null && rec.idValue == null )
            return 0;

        if( idValue == null )
            return -1;

        if( rec.idValue == null )
            return 1;

        return idValue.compareTo( rec.idValue );
    }

    void writeToFile( PrintWriter ofs )
    {
        // Shortening runs before regulateData, so the equality tests see the shortened values. For
        // example, two 20-character names that differ only after the 16th character both become
        // the same 17-character string, and the post name is then cleared.
        cutDataString();
        regulateData();

        // This local copy shadows the field, so a map number built from the attribute record is
        // used only for this output and the stored mapNumber stays as it is.
        String mapNumber = this.mapNumber;
        LF2AtrRec atr = null;
        if( lf2Field != null ){
            atr = lf2Field.getAtrRec();
        }

        // With no field, no attribute record, or zero map numbers, the record's own mapNumber is
        // written instead. Otherwise the numbers are joined with "、" (for example "1", "2", "3"
        // give "1、2、3") and the result is cut to 39 characters, like the stored map number.
        if( atr != null ){
            int mapCount = atr.getMapNumberSize();
            if( mapCount > 0 ){
                StringBuffer sb = new StringBuffer( atr.getMapNumber( 0 ) );
                for( int i = 1; i < mapCount; i++ )
                    sb.append( "、" + atr.getMapNumber( i ) );

                mapNumber = cutDataString( sb.toString(), 39 );
            }
        }

        // Writes one line whose columns follow the field order. Null text and -1 integers become
        // empty columns, area values pass through getHalfString and other text through
        // getFullString. The land-kind-post expression supplies its own trailing comma in both
        // cases, so the column count stays the same.
        ofs.println(
            ( idValue != null ? StringUtil.getFullString( idValue ) : "" ) + "," +
            ( modifyKind != null ? StringUtil.getFullString( modifyKind ) : "" ) + "," +
            ( registContent != null ? StringUtil.getFullString( registContent ) : "" ) + "," +
            ( publicDate != null ? StringUtil.getFullString( publicDate ) : "" ) + "," +
            ( specialKind != -1 ? Integer.toString( specialKind ) : "" ) + "," +
            ( registKind != -1 ? Integer.toString( registKind ) : "" ) + "," +
            ( placeRegionPre != null ? StringUtil.getFullString( placeRegionPre ) : "" ) + "," +
            ( placeNamePre != null ? StringUtil.getFullString( placeNamePre ) : "" ) + "," +
            ( landKindPre != null ? StringUtil.getFullString( landKindPre ) : "" ) + "," +
            ( landAreaPre != null ? StringUtil.getHalfString( landAreaPre ) : "" ) + "," +
            ( objectStatus != -1 ? Integer.toString( objectStatus ) : "" ) + "," +
            ( placeRegionPost != null ? StringUtil.getFullString( placeRegionPost ) : "" ) + "," +
            ( placeNamePost != null ? StringUtil.getFullString( placeNamePost ) : "" ) + "," +
            ( isSameLandKind() ? "," : landKindPost + "," ) +
            ( landAreaPost != null ? StringUtil.getHalfString( landAreaPost ) : "" ) + "," +
            ( processKind != -1 ? Integer.toString( processKind ) : "" ) + "," +
            ( ownerAddress != null ? StringUtil.getFullString( ownerAddress ) : "" ) + "," +
            ( ownerName != null ? StringUtil.getFullString( ownerName ) : "" ) + "," +
            ( mapNumber != null ? StringUtil.getFullString( mapNumber ) : "" ) + "," +
            ( locationChange != null ? StringUtil.getFullString( locationChange ) : "" ) + "," +
            ( expressChange != null ? StringUtil.getFullString( expressChange ) : "" ) + "," +
            ( ownerChange != null ? StringUtil.getFullString( ownerChange ) : "" ) + "," +
            ( registPurpose1 != null ? StringUtil.getFullString( registPurpose1 ) : "" ) + "," +
            ( registPurpose2 != null ? StringUtil.getFullString( registPurpose2 ) : "" ) + "," +
            ( registPurpose3 != null ? StringUtil.getFullString( registPurpose3 ) : "" ) + "," +
            ( registPurpose4 != null ? StringUtil.getFullString( registPurpose4 ) : "" )
        );
    }

    /**
     * Writes the same columns, in the same order and with the same preparation and null or -1
     * handling as writeToFile, as cells of SYLK row y through SLKWriteUtil. Integer columns go
     * through writeNumber, and text goes through writeCell.
     */
    void writeToSYLK( boolean mmflg, int y, PrintWriter ofs )
    {
        cutDataString();
        regulateData();

        // Builds the output map number the same way as writeToFile, leaving the stored field
        // unchanged.
        String mapNumber = this.mapNumber;
        LF2AtrRec atr = null;
        if( lf2Field != null ){
            atr = lf2Field.getAtrRec();
        }

        if( atr != null ){
            int mapCount = atr.getMapNumberSize();
            if( mapCount > 0 ){
                StringBuffer sb = new StringBuffer( atr.getMapNumber( 0 ) );
                for( int i = 1; i < mapCount; i++ )
                    sb.append( "、" + atr.getMapNumber( i ) );

                mapNumber = cutDataString( sb.toString(), 39 );
            }
        }

        // Column index, starting at 0 and incremented after each cell, so the cell order must
        // match the CSV column order.
        int x = 0;

        SLKWriteUtil.writeCell( ofs, y, x++, ( idValue != null ? StringUtil.getFullString( idValue ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( modifyKind != null ? StringUtil.getFullString( modifyKind ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( registContent != null ? StringUtil.getFullString( registContent ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( publicDate != null ? StringUtil.getFullString( publicDate ) : "" ) );
        SLKWriteUtil.writeNumber( ofs, y, x++, ( specialKind != -1 ? Integer.toString( specialKind ) : "" ) );
        SLKWriteUtil.writeNumber( ofs, y, x++, ( registKind != -1 ? Integer.toString( registKind ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( placeRegionPre != null ? StringUtil.getFullString( placeRegionPre ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( placeNamePre != null ? StringUtil.getFullString( placeNamePre ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( landKindPre != null ? StringUtil.getFullString( landKindPre ) : "" ) );
        // When mmflg is true, the area is written as a text cell; otherwise it is written as a
        // number cell. The same choice is made for the post-change area below.
        if( mmflg )
            SLKWriteUtil.writeCell( ofs, y, x++, ( landAreaPre != null ? StringUtil.getHalfString( landAreaPre ) : "" ) );
        else
            SLKWriteUtil.writeNumber( ofs, y, x++, ( landAreaPre != null ? StringUtil.getHalfString( landAreaPre ) : "" ) );
        SLKWriteUtil.writeNumber( ofs, y, x++, ( objectStatus != -1 ? Integer.toString( objectStatus ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( placeRegionPost != null ? StringUtil.getFullString( placeRegionPost ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( placeNamePost != null ? StringUtil.getFullString( placeNamePost ) : "" ) );
        // An unchanged or absent land kind is passed as an empty string to writeNumber, giving an
        // empty cell in the land-kind-post column.
        SLKWriteUtil.writeNumber( ofs, y, x++, isSameLandKind() ? "" : ( "" + landKindPost ) );
        if( mmflg )
            SLKWriteUtil.writeCell( ofs, y, x++, ( landAreaPost != null ? StringUtil.getHalfString( landAreaPost ) : "" ) );
        else
            SLKWriteUtil.writeNumber( ofs, y, x++, ( landAreaPost != null ? StringUtil.getHalfString( landAreaPost ) : "" ) );
        // From here on the columns match the CSV tail: process kind, owner fields, the possibly
        // replaced map number, the three change texts and the four purposes.
        SLKWriteUtil.writeNumber( ofs, y, x++, ( processKind != -1 ? Integer.toString( processKind ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( ownerAddress != null ? StringUtil.getFullString( ownerAddress ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( ownerName != null ? StringUtil.getFullString( ownerName ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( mapNumber != null ? StringUtil.getFullString( mapNumber ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( locationChange != null ? StringUtil.getFullString( locationChange ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( expressChange != null ? StringUtil.getFullString( expressChange ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( ownerChange != null ? StringUtil.getFullString( ownerChange ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( registPurpose1 != null ? StringUtil.getFullString( registPurpose1 ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( registPurpose2 != null ? StringUtil.getFullString( registPurpose2 ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( registPurpose3 != null ? StringUtil.getFullString( registPurpose3 ) : "" ) );
        SLKWriteUtil.writeCell( ofs, y, x++, ( registPurpose4 != null ? StringUtil.getFullString( registPurpose4 ) : "" ) );
    }
}
