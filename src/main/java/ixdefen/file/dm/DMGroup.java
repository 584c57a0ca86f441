/*
 * Represents one group of a DM file as a node in a tree. Each node holds a fixed-column header
 * record string, a group class code, a shared DMData reference, a list of DMElem elements and a
 * list of child DMGroup groups. Nearly every operation handles this group's own elements first,
 * usually skipping those whose deleted flag is set, and then recurses into each subgroup in list
 * order. Counting, collecting, drawing, bounding and coordinate transforms therefore all cover the
 * whole subtree. Header fields such as layer level, data-get year-month and digital kind are read
 * and rewritten by slicing fixed column ranges of the header string. Undo support stores a copy
 * without lists in storeState, and restoreState copies header, code and DMData back while
 * adjusting the DMData edit count.
 */
package ixdefen.file.dm;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ColumnFormat;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 DM のグループクラスです。
 */
public class DMGroup
implements Cloneable, Comparable, StateEditable, GeoStorable {

    /**
     グループのヘッダレコード
     */
    private String headerRecord ;

    /**
     グループのクラスコード
     */
    private int groupClassCode ;

    /**
     DMデータ
     */
    private DMData dmData ;

    /**
     グループ内の要素リスト
     */
    private ArrayList elementList = new ArrayList(10) ;

    /**
     下位のグループを保持するリスト
     */
    private ArrayList groupList = new ArrayList(10) ;

    // ============================================================
    // コンストラクタ
    // ============================================================

    /** 
     * コンストラクタ
     * ＤＭファイルからの読み込み用
     */
    DMGroup(String headerRecord, int classCode, DMData dmData){
        // Used when reading a file: the header line is kept verbatim, and the class code comes
        // from the caller rather than being parsed from the header here. The getters below slice
        // columns up to 83, so the stored header must be at least that long for them to work.
        this.headerRecord = headerRecord ;
        this.groupClassCode = classCode ;
        this.dmData = dmData ;
    } 

    /**
     * コンストラクタ
     * 新規グループ追加用
     */
    public DMGroup(
        int groupClassCode, int layerLevel,
        String dateGet, int digitalKind,
        DMData dmData ){

        // Formats the group code into the four header columns that follow the leading "H ".
        ColumnFormat format = new ColumnFormat( 4 ) ;

        // グループコード
        int gCode ;

        // グループコードの取得
        switch( layerLevel ){
        // Level 1 groups use the code rounded down to the hundreds, e.g. 2115 becomes
        // (2115/100)*100 = 2100; level 2 keeps the code as given.
        case 1 :
            gCode = (groupClassCode/100)*100 ;
            break ;
        case 2 :
            gCode = groupClassCode ;
            break ;
        // Any other level, including 3, is logged and keeps the code unchanged; the second switch
        // below still writes a level digit for it.
        default :
            ErrorLog.println( "DMGroup::DMGroup layerLevel = "
                    + layerLevel ) ;
            gCode = groupClassCode ;
            break ;
        }

        // ヘッダレコードの生成
        StringBuffer buf = new StringBuffer() ;
        // The header is built column by column. "H " sits at 0–1, the group code at 2–5 and six
        // blanks at 6–11, then "   0" at 12–15 and the layer level at 16–17. Fifty blanks fill
        // 18–67, "0" sits at 68 and the data-get year-month at 69–72. Eight blanks for update and
        // delete year-month fill 73–80, the digital kind sits at 81–82 and one blank at 83. This
        // is the layout the substring getters rely on, provided ColumnFormat and Fmt return the
        // requested widths.
        buf.append( "H " ) ;

        // グループクラスコード(4バイト)
        buf.append( format.format( gCode ) ) ;

        // 空白(6バイト)
        for( int i=0; i<6; ++i ) buf.append( " " ) ;

        // 要素クラス ０固定
        buf.append( "   0" ) ;

        // 要素階層レベル
        switch( layerLevel ){
        // Levels 1 to 3 are written as a blank plus the digit; any other value is logged and
        // written as " 4", so a level of 0 or 5 yields a header that reads level 4.
        case 1 : buf.append( " 1" ) ; break ;
        case 2 : buf.append( " 2" ) ; break ;
        case 3 : buf.append( " 3" ) ; break ;
        default :
            ErrorLog.println( "DMGroup::DMGroup layerLevel = "
                    + layerLevel ) ;
            buf.append( " 4" ) ;
        }

        // 空白(50バイト)
        for( int i=0; i<50; ++i ) buf.append( " " ) ;
        // Fixed character in column 68, just before the four data-get year-month columns.
        buf.append( "0" ) ;

        // データ取得年月 指定が無ければ現在の年月
        if( dateGet == null || dateGet.length() != 4 ){
            // A missing or wrong-length dateGet falls back to the current year-month as four
            // characters: the last two digits of the formatted year, then the two-digit month.
            // GregorianCalendar.MONTH is zero-based, hence the +1 below.
            GregorianCalendar cal = new GregorianCalendar() ;
            cal.setTime( new Date() ) ;
            String year = Fmt.fmt(cal.get( GregorianCalendar.YEAR ),4) ;
            String month= Fmt.fmt(cal.get( GregorianCalendar.MONTH )+1, 2);
            buf.append( year.charAt(2) ) ;
            buf.append( year.charAt(3) ) ;
            // If the two-column month comes back with a leading blank, the blank becomes '0', so
            // month 7 ends up as "07" rather than " 7".
            buf.append( month.charAt(0)==' ' ? '0' : month.charAt(0) ) ;
            buf.append( month.charAt(1) ) ;
        }
        else{
            // A four-character value is copied as is; its content is not checked to be digits.
            buf.append( dateGet ) ;
        }

        // データ更新年月
        // データ抹消年月
        for( int i=0; i<8; ++i ) buf.append( " " ) ;

        // 数値地形情報区分
        if( 1 <= digitalKind && digitalKind <= 9 ){
            // Only 1 to 9 are written into the two digital-kind columns; 0, negatives and values
            // above 9 leave both columns blank.
            buf.append( Fmt.fmt(digitalKind, 2)) ;
        }
        else buf.append( "  " ) ;

        // 予備(1バイト) 空白
        buf.append( " " ) ;

        // The stored class code is the derived gCode, so for a level-1 group getClassCode returns
        // the rounded code, not the constructor argument.
        this.groupClassCode = gCode ;
        headerRecord = buf.toString() ;
        this.dmData = dmData ;
    }  

    /**
     * 当該インスタンスのクローンを生成します。
     * 要素リスト・サブグループリストは再帰的にコピーされます。
     */
    public Object clone() {
        try {
            // super.clone copies every field by reference, which is why both lists are replaced
            // below; otherwise the copy would share and mutate the original's lists. headerRecord
            // is an immutable String, and dmData stays shared.
            DMGroup newInstance = (DMGroup) super.clone() ;
            newInstance.headerRecord = this.headerRecord ;
            newInstance.groupClassCode = this.groupClassCode ;
            newInstance.dmData = this.dmData ;

            // グループ内の要素・サブグループリストをコピー
            // Shallow ではなくサブグループまで再帰的にコピーするDeepコピー
            int size, i ;
            DMGroup dmGroup, newGroup ;
            // Each subgroup is cloned through this same method, so the whole subtree is
            // duplicated. An empty list gets a fresh ArrayList so the clone never shares the
            // original's list object.
            size = groupList.size() ;
            if( size != 0 ) {
                newInstance.groupList = new ArrayList(size) ;
                for( i=0; i<size; ++i ) {
                    dmGroup = (DMGroup)groupList.get(i) ;
                    newGroup = (DMGroup)dmGroup.clone() ;
                    newInstance.groupList.add( newGroup ) ;
                }
            }
            else{
                newInstance.groupList = new ArrayList(10) ;
            }

            size = elementList.size() ;
            if( size != 0 ) {
                // Each element is replaced by whatever its own clone() returns, and the new list
                // keeps the same order.
                Object[] elements = elementList.toArray() ;
                DMElem dmElem ;
                newInstance.elementList = new ArrayList(size) ;
                 for( i=0; i<size; ++i ) { 
                    dmElem = (DMElem)elements[i] ;
                    newInstance.elementList.add( dmElem.clone() ) ;
                }
            }
            else{
                newInstance.elementList = new ArrayList(10) ;
            }

            return newInstance;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone cannot throw here; the catch only
            // satisfies the checked exception.
            throw new InternalError();
        }
    }

    /** 
     * StateEdit,Undo用のクローン
     * 下位のリストはクローンしません
     *
     */
    private DMGroup cloneForEdit() {
        try {
            // The snapshot keeps only the scalar fields. Both lists are null, so restoring never
            // changes list membership, and the snapshot must not be passed to any method that
            // walks the lists.
            DMGroup newInstance = (DMGroup) super.clone() ;
            newInstance.headerRecord = this.headerRecord ;
            newInstance.groupClassCode = this.groupClassCode ;
            newInstance.dmData = this.dmData ;
            newInstance.elementList = null ;
            newInstance.groupList = null ;

            return newInstance;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /** 
     * このインスタンスが保持するリソースを解放します。
     */
    void delete(){
        // Releases the whole subtree: every element and subgroup is told to delete, then both
        // lists are cleared and set to null. Afterwards most other methods of this instance would
        // throw NullPointerException, so the group must not be used again.
        headerRecord = null ;
        if( elementList != null ){

            int size = elementList.size() ;
            for( int i=0; i<size; ++i ){
                ((DMElem)elementList.get(i)).delete() ;
            }

            elementList.clear() ;
            elementList = null ;
        }
        if( groupList != null ){

            int size = groupList.size() ;
            for( int i=0; i<size; ++i ){
                ((DMGroup)groupList.get(i)).delete() ;
            }

            groupList.clear() ;
            groupList = null ;
        }
    }

    /** 
     * グループが保持するすべての要素を削除します。
     *
     */
    void clearAllElement(){

        // 要素を保持している要素リストをクリア
        elementList.clear() ;

        // サブグループの要素もクリア
        int size = groupList.size() ;
        // Subgroups are kept and only their element lists are emptied, live elements included, so
        // the tree shape survives.
        for( int i=0; i<size; ++i ){
            ((DMGroup)groupList.get(i)).clearAllElement() ;
        }
    }

    /**
     * 要素を追加します。
     *
     */    
    public void addElement( DMElem element ){

        // Appends without checking for null or for an element already present.
        elementList.add( element ) ;
    }

    /** 
     * addAfterElement を保持するグループに element を追加する
     * 追加できれば true
     *
     */
    boolean addElement( DMElem element, DMElem addAfterElement ){

        // 要素に対して追加要素の親を検索
        if( elementList.contains( addAfterElement ) ){
            // The new element is appended at the end of the list that holds addAfterElement, not
            // placed right after it. The search is depth-first: this group's own list is checked
            // before the subgroups, in list order, and the first hit wins. contains compares with
            // equals.
            elementList.add( element ) ;
            return true ;
        }

        // サブの要素も検索
        int size = groupList.size() ;
        for( int i=0; i<size; ++i ){
            if( ((DMGroup)groupList.get(i)).addElement( element, addAfterElement ) ){
                return true ;
            }
        }
        // Neither this group nor any subgroup holds addAfterElement, so element is added nowhere.
        return false ;
    }

    /** 
     * ファイルのオープンで使用 のみ
     * 要素を登録して
     * 階層レベルが不整合ならメッセージを生成
     */ 
    public void addElementAtOpen( DMElem element, Reportable rep ){
                 
        // The element is stored before any check; a level mismatch only produces a warning and
        // never rejects it.
        elementList.add( element ) ;

        // The level check runs only when the option key type is 9 or 11 and a report sink is
        // given. Cases 9 and 11 fall through into the empty default, so no break is needed.
        switch( AppOpt.getOptKeyType() ){
        case 9 :
        case 11 :
            if( rep != null ){

                // グループヘッダレコードレベル
                String groupLevel = getLayerLevelString() ;
                // 要素レコードレベル
                String elemLevel =
                    element.getLayerLevelString() ;

                // Both level strings must pass StringUtil.isIntegerNumberWithSpace before parsing,
                // so a malformed level skips the check instead of warning.
                if( groupLevel != null
                        &&  StringUtil.isIntegerNumberWithSpace(groupLevel)
                        && elemLevel != null
                        &&  StringUtil.isIntegerNumberWithSpace(elemLevel) ){

                    int girst = StringUtil.parseInt(groupLevel) ;
                    int relst = StringUtil.parseInt(elemLevel) ;

                    // An element must sit exactly one level below its group. Group " 2" with
                    // element " 3" passes, while element " 2" or " 4" produces a warning naming
                    // the element's class code and code name.
                    if( relst != girst + 1 ){
                        rep.report(
                            Reportable.WARNING,
                            "要素レコードの階層レベル=「" + elemLevel
                            + "」" + "がグループヘッダレコードの"
                            + "階層レベル=「" + groupLevel + "」"
                            + "+1になっていません "
                            + element.getClassCode() + " "
                            + DMInfo.getCodeName(element) ) ;
                    } 
                } 
            }
        default :
            // 処理なし
        }
    }

    /**
     * 下位グループを追加します。
     *
     */
    public void addGroup2( DMGroup group ){

        // Appends in arrival order; sortByGroupCode can reorder the lists later.
        groupList.add( group ) ;
    }

    /** 
     * ＤＭヘッダレコード文字列を返す。
     * 
     *
     */
    final String getHeaderRecord(){
        return headerRecord ;
    }

    /** 
     * グループコードを返す。
     * 
     *
     */
    public final int getClassCode(){
        return groupClassCode ;
    }

    /**
     * グループクラスコードを設定します。
     *
     */
    public void setClassCode( int groupClassCode ) {
        // Logs the old and new code; only the field changes, and the header text is left as it is.
        Chk.wrt( "DMGroup::setClassCode "
                + this.groupClassCode + " -> " + groupClassCode ) ;
        this.groupClassCode = groupClassCode ;
    }

    /**
     * Typed wrapper over getElementArrayShallow(false): the same live elements as DMElem[], or
     * null when there are none.
     */
    public DMElem[] getDmElemArrayShallow(){

        Object[] array = getElementArrayShallow( false ) ;
        if( array == null ) return null ;
        DMElem[] ex_dmElem = new DMElem[array.length] ;
        System.arraycopy( array, 0, ex_dmElem, 0, array.length ) ;
        return ex_dmElem ;
    }

    /** 
     * 削除されていない要素を静的な配列（クローン新規作成でない元のデータ）
     * として返す 該当なければ null
     *
     */
    public final Object[] getElementArrayShallow( boolean exp ){

        // Only the first length elements are examined, where length is what Util.getCount80
        // returns for the list size and exp; a value of zero or less returns null.
        int length = elementList.size() ;
        length = Util.getCount80( length, exp ) ;
        if( length <= 0 ){
            return null ;
        }
        Object[] array = elementList.toArray() ;

        // 戻り値の生成
        // array の中から deleteflag を除いてカウント
        int count = 0 ;
        // Two passes are made: the first counts live elements so the result array can be sized
        // exactly, and the second fills it in list order.
        for( int i=0; i<length; ++i ){
            if( ((DMElem)array[i]).isDeleted() == false ) count++ ;
        }
        // When every examined element is flagged deleted, the result is null rather than an empty
        // array, so callers must check for null.
        if( count == 0 ){
            Chk.wrt( "DMGroup::getElementArrayShallow return null" ) ;
            return null ;
        }

        // array の中から deleteflag を除いたコピーを作成
        Object[] a = new Object[count] ;
        int j=0 ;
        for( int i=0; i<length; ++i ){
            if( ((DMElem)array[i]).isDeleted() == false ){
                a[j++] = array[i] ;
            }
        }
        return a ;
    }

    /**
     * 削除された要素も含め、当グループの要素を配列として返す。
     */
    final Object[] getAllElementArray(){
        // Unlike getElementArrayShallow, deleted elements are included and no getCount80 limit
        // applies.
        return elementList.toArray() ;
    }

    /**
     * DMデータへの参照を、下位グループと要素も含めて設定する。
     */
    void setDmData( DMData dmData ){
        // Pushes the same DMData reference down to every element and subgroup in the subtree.
        this.dmData = dmData ;
        int size = elementList.size() ;
        for( int i=0; i<size; ++i ){
            ((DMElem)elementList.get(i)).setDmData( dmData ) ;
        }
        size = groupList.size() ;
        for( int i=0; i<size; ++i ){
            ((DMGroup)groupList.get(i)).setDmData( dmData ) ;
        }
    }

    /**
     * 下位グループを配列として返す。下位グループが無ければ null
     */
    public final DMGroup[] getDmGroupArrayShallow(){

        // Returns null for no subgroups, whereas getGroupArrayShallow returns an empty array.
        if( groupList.isEmpty() ) return null ;
        Object[] array = groupList.toArray() ;
        DMGroup[] ex_dmGroup = new DMGroup[array.length] ;
        System.arraycopy( array, 0, ex_dmGroup, 0, array.length ) ;
        return ex_dmGroup ;
    }

    /** 
     * 下位グループを配列として返す。
     *
     */
    final Object[] getGroupArrayShallow(){
        // Plain Object[] snapshot of the direct subgroups only; an empty array when there are
        // none.
        return groupList.toArray() ;
    }    

    /**
     * 下位グループを再帰的に取得
     *
     */
    final void getGroupListDeep( ArrayList allgroup ){

        // Pre-order: this group is added before its descendants, so the list starts with the group
        // the call began at.
        allgroup.add( this ) ;
        int size = groupList.size() ;
        if( size > 0 ){
            for( int i=0; i<size; ++i ){
                ((DMGroup)groupList.get(i)).getGroupListDeep( allgroup ) ;
            }
        }
    }

    /**
     * データ取得年月が dateGet と異なる要素を数える
     */
    public final int countDiffDateGet( String dateGet ){

        // A null dateGet is logged and treated as no differences.
        if( dateGet == null ){
            ErrorLog.println( "DMGroup::countDiffDateGet null" ) ;
            return 0 ;
        }

        // Every element is examined here; no getCount80 limit is applied, unlike getRecordCount.
        int with80 = elementList.size() ;
        if( with80 == 0 ){
            return 0 ;
        }

        int length = with80 ;

        int count = 0 ;
        Object[] array = elementList.toArray() ;
        DMElem dmElem ;
        for( int i=0; i<length; ++i ){
            dmElem = (DMElem)array[i] ;
            if( dmElem.isDeleted() == false ){
                // Only live elements count; compareTo is nonzero exactly when the two strings
                // differ in any character.
                if( dateGet.compareTo(dmElem.getDateGet()) != 0 ){
                    count++ ;
                }
            }
        }
        return count ;
    }

    /**
     * 精度区分が preciseKind と異なる要素を数える
     */
    public final int countDiffPreciseKind( int preciseKind ){

        // Same scan as countDiffDateGet, but comparing getPreciseKind0 with preciseKind; deleted
        // elements are ignored.
        int with80 = elementList.size() ;
        if( with80 == 0 ){
            return 0 ;
        }

        int length = with80 ;

        int count = 0 ;
        Object[] array = elementList.toArray() ;
        DMElem dmElem ;
        for( int i=0; i<length; ++i ){
            dmElem = (DMElem)array[i] ;
            if( dmElem.isDeleted() == false ){
                if( dmElem.getPreciseKind0() != preciseKind ){
                    count++ ;
                }
            }
        }
        return count ;
    }

    /**
     * 当該グループがＤＭレコードとして持つレコード数を返す
     *
     */ 
    int getRecordCount(
        int posOutputType,
        boolean includeSame80,
        boolean getIndexFlag,
        DMWriterOption dmWriterOption,
        boolean exp ){

        // 下位の要素を持つグループを取得
        int total = 0 ;
        // Subgroups are counted first so that an empty group can be dropped. A group whose
        // subgroups give no records and whose own list has no live element yields 0, so no header
        // record is counted for it.
        int size = groupList.size() ;
        for( int i=0; i<size; ++i ){
            total += ((DMGroup)groupList.get(i)).getRecordCount(
                posOutputType,
                includeSame80,
                getIndexFlag,
                dmWriterOption,
                exp ) ;
        }

        // 下位グループにも自身にも有効な要素が無ければ 0 とする。
        if( total == 0 ){
            // This check scans the full list, while the summing loop below stops at the getCount80
            // limit.
            boolean enableExist = false ;
            int s = elementList.size() ;
            for( int i=0; i<s; ++i ){
                if( ((DMElem)elementList.get(i)).isDeleted()
                        == false ){
                    enableExist = true ;
                    break ;
                }
            }
            if( enableExist == false ){
                return 0 ;
            }
        }

        // 自身も含める
        total = total + 1 ;

        // 自身の配下も含める
        int length = elementList.size() ;
        // The total is the subgroup records, plus one for this group's header, plus each live
        // element's own record count among the first getCount80 elements. Example: one subgroup
        // giving 5 and two live elements giving 3 each yields 5 + 1 + 3 + 3 = 12.
        length = Util.getCount80( length, exp ) ;
        Object[] array = elementList.toArray() ;
        DMElem dmElem ;
        for( int i=0; i<length; ++i ){
            dmElem = (DMElem)array[i] ;
            if( dmElem.isDeleted() == false ){
                total += dmElem.getRecordCount(
                    posOutputType,
                    includeSame80,
                    getIndexFlag,
                    dmWriterOption,
                    exp ) ;
            }
        }
        return total ;
    }
    
    /*
     * 当グループが保持する要素の数を返す。
     * サブグループの要素も含める。
     */
    int getElementCount( boolean exp ){

        // Counts live elements among the first getCount80 entries, then adds each subgroup's count
        // computed with the same exp.
        int count = 0 ;
        int with80  = elementList.size() ;
        int length= Util.getCount80( with80, exp ) ;
        Object[] array = elementList.toArray() ;
        DMElem dmElem ;
        for( int i=0; i<length; ++i ){
            dmElem = (DMElem)array[i] ;
            if( dmElem.isDeleted() == false ){ 
                count++ ;
            }
        }

        int size = groupList.size() ;
        for( int i=0; i<size; ++i ){

            // 下位グループの要素数を加算
            count += ((DMGroup)groupList.get(i)).getElementCount(
                exp ) ;
        }
        return count ;
    }

    /* 
     * 当グループが保持する要素の数を返す。
     * サブグループの要素も含める。
     */
    int getElementCount(){

        // Same as the exp variant, except that every element in every list is examined.
        int count = 0 ;
        int size = elementList.size() ;
        Object[] array = elementList.toArray() ;
        for( int i=0; i<size; ++i ){
            if( ((DMElem)array[i]).isDeleted() == false ){ 
                count++ ;
            }
        }

        int size2 = groupList.size() ;
        if( size2 > 0 ){
            for( int i=0; i<size2; ++i ){

                // 下位グループの要素数を加算
                count += ((DMGroup)groupList.get(i)).getElementCount() ;
            }
        }
        return count ;
    }

    /**
     * 削除されていない要素を list に追加します。
     * サブグループの要素も含めます。
     *
     * CAUTION:
     * ここで取得した DM 要素は当グループが保持するリストが持つ DM 要素と
     * 全く同じオブジェクトです。オブジェクトの内容を書き換える場合は注意が必要です。
     */
    void getElements( ArrayList list ){

        // Adds live elements in pre-order, this group's own list before each subgroup's; the list
        // receives the stored objects, not copies.
        int size = elementList.size() ;
        Object[] array = elementList.toArray() ;
        for( int i=0; i<size; ++i ){
            if( ((DMElem)array[i]).isDeleted() == false ){
                list.add( array[i] ) ;
            }
        }
        int length2 = groupList.size() ;
        for( int i=0; i<length2; ++i ){
            ((DMGroup)groupList.get(i)).getElements(list) ;
        }
    }

    /**
     * 要素クラスが classCode と一致し削除されていない要素を
     * list に追加します。サブグループの要素も含めます。
     *
     * CAUTION:
     * ここで取得した DM 要素は当グループが保持するリストが持つ DM 要素と
     * 全く同じオブジェクトです。オブジェクトの内容を書き換える場合は注意が必要です。
     */
    void getElements( int classCode, ArrayList list ){

        // Matches the element class code exactly; deleted elements are skipped even when the code
        // matches.
        int size = elementList.size() ;
        DMElem dmElem ;
        Object[] array = elementList.toArray() ;
        for( int i=0; i<size; ++i ){
            dmElem = (DMElem)array[i] ;
            if( dmElem.getClassCode() == classCode ){
                if( dmElem.isDeleted() == false ){
                    list.add( array[i] ) ;
                }
            }
        }
        int length2 = groupList.size() ;
        for( int i=0; i<length2; ++i ){
            ((DMGroup)groupList.get(i)).getElements(
                classCode, list ) ;
        }
    }

    /**
     * 有効要素が存在しているかを調べます。
     *
     */
    boolean hasElement(){
        // Stops at the first live element found, checking this group's own list before descending.
        Object[] array = elementList.toArray() ;
        int size = elementList.size() ;
        for( int i=0; i<size; ++i ){
            if( ((DMElem)array[i]).isDeleted() == false ){
                return true ;
            }
        }
        int length2 = groupList.size() ;
        for( int i=0; i<length2; ++i ){
            if( ((DMGroup)groupList.get(i)).hasElement() ){
                return true ;
            }
        }
        return false ;
    }

    /**
     * 当グループ及び配下グループに、要素クラスが classCode と
     * 一致するデータが存在するか否かを真偽値で返します。
     *
     */
    boolean hasElement( int classCode ){
        // Stops at the first live element with a matching class code anywhere in the subtree.
        int size = elementList.size() ;
        DMElem dmElem ;
        Object[] array = elementList.toArray() ;
        for( int i=0; i<size; ++i ){
            dmElem = (DMElem)array[i] ;
            if( dmElem.isDeleted() == false ){
                if( dmElem.getClassCode() == classCode ){
                    return true ;
                }
            }
        }
        int length2 = groupList.size() ;
        for( int i=0; i<length2; ++i ){
            if( ((DMGroup)groupList.get(i)).hasElement(
                    classCode) ){
                return true ;
            }
        }
        return false ;
    }

    /**
     * NifData に自身が保持する要素を追加する。
     *
     */
    void convertToNif( NIFData nifData, Reportable rep ){

        // Live elements convert themselves into nifData in list order, then each subgroup does the
        // same, so the output follows pre-order.
        int size = elementList.size() ;
        DMElem dmElem ;
        Object[] array = elementList.toArray() ;
        for( int i=0; i<size; ++i ){
            dmElem = (DMElem)array[i] ;
            if( dmElem.isDeleted() == false )
            dmElem.convertToNif( nifData, rep ) ;
        }
        int length2 = groupList.size() ;
        for( int i=0; i<length2; ++i ){
            ((DMGroup)groupList.get(i)).convertToNif(
                nifData, rep ) ;
        }
    }

    /**
     * 当グループに属さない要素を dmData のコンテナへ移動します。
     * 移動＝削除し dmData のコンテナへ追加します。
     *
     */
    void moveToProperGroupShallow( DMData dmData ){

        // Only this group's own list is checked; subgroups are not visited. An element stays when
        // DMInfo.getGroupCode of its class code equals this group's code. Otherwise it is handed
        // to dmData.addElement with its own data-get date and precision kind, then removed here.
        DMElem dmElem ;
        int size = elementList.size() ;
        for( int i=0; i<size; ++i ){
            dmElem = (DMElem)elementList.get(i) ;
            if( DMInfo.getGroupCode(dmElem.getClassCode())
                    != groupClassCode ){
                dmData.addElement(
                    dmElem,
                    dmElem.getDateGet(),
                    dmElem.getPreciseKind0() ) ;

                // After a removal the next element shifts into slot i, so size and i are
                // decremented to check it. With [a, b, c] and b moving at i = 1, the list becomes
                // [a, c], and i comes back to 1 after the loop increment, where c now sits.
                elementList.remove( i ) ;
                size-- ;
                i-- ;
            }
        }
    }

    /**
     * 当コンテナ要素を elementList の要素のクラスコード順に並べ替えます
     * 最下位のグループまでソート
     */
    void sortByClassCode(){

        // Arrays.sort on an Object[] uses each element's natural ordering, so every element must
        // be Comparable with the others. The sort is stable, keeping equal entries in their
        // previous order. The list is then rebuilt from the sorted array, and each subgroup sorts
        // its own list.
        int length = elementList.size() ;
        if( length > 0 ){
            Object[] array = elementList.toArray() ;
            Arrays.sort( array ) ;
            elementList.clear() ;

            for( int j=0; j<length; ++j ){
                elementList.add( array[j] ) ;
            }
        }
        int length2 = groupList.size() ;
        for( int i=0; i<length2; ++i ){
            ((DMGroup)groupList.get(i)).sortByClassCode() ;
        }
    }

    /**
     * 当グループ内のグリッド要素が保持するグリッド点を dmPointList に追加し、
     * その数を返します。
     *
     */
    int getGridPoint3d( boolean exp, ArrayList dmPointList ){
        // Only DMGridElem entries contribute: each adds its points to dmPointList and returns how
        // many, and subgroup counts follow this group's own. Deleted flags are not checked here.
        int count = 0 ;

        int s = elementList.size() ;
        for( int i=0; i<s; ++i ){
            if( elementList.get(i) instanceof DMGridElem ){
                count+=((DMGridElem)elementList.get(
                    i)).getGridPoint3d( exp, dmPointList ) ;
            }
        }
        s = groupList.size() ;
        for( int i=0; i<s; ++i ){
            count += ((DMGroup)groupList.get(i)).getGridPoint3d(
                exp, dmPointList ) ;
        }
        return count ;
    }

    /**
     * グリッドサイズを取得する。
     * 当該グリッドがデータファイル内に無い場合は、null を返します。
     */
    public double[] getGridSize( double maxError ){
     
        // グリッド要素を取得
        int s = elementList.size() ;
        // Returns the cell sizes of the first grid element found, checking this group's list
        // before the subgroups in order. Index 0 is the column size and index 1 the line size,
        // both computed with maxError. A new array is made on each call.
        for( int i=0; i<s; ++i ){
            if( elementList.get(i) instanceof DMGridElem ){
                DMGridElem gridElem =
                    (DMGridElem)elementList.get(i) ;

                double[] gridSize = new double[ 2 ] ;
                gridSize[ 0 ] = gridElem.getCellSizeColumn(
                    maxError ) ;

                gridSize[ 1 ] =
                    gridElem.getCellSizeLine(
                        maxError ) ;

                return gridSize ;
            }
        }

        // サブグループのグリッド要素を取得
        int size = groupList.size() ;
        for( int i=0; i<size; ++i ){

            double[] result =
                ((DMGroup)groupList.get(i)).getGridSize( maxError ) ;

            // The first subgroup holding a grid element ends the search; null results only when
            // none exists in the subtree.
            if( result != null ) return result ;
        }
        return null ;
    }

    /**
     * グリッド要素の数を取得します。
     * 本メソッドは、当グループと配下グループの合計数を返します。
     */
    public int getGridRecordCount( ){

        // Counts DMGridElem entries in the whole subtree regardless of their deleted flag.
        int count = 0 ;
        int s = elementList.size() ;
        for( int i=0; i<s; ++i ){
            if( elementList.get(i) instanceof DMGridElem ){
                count++ ;
            }
        }
        s = groupList.size() ;
        for( int i=0; i<s; ++i ){
            count += ((DMGroup)groupList.get(
                i)).getGridRecordCount() ;
        }
        return count ;
    }
 
    /**
     * 当グループ内のＴＩＮ要素が保持する三角形の点を trianglePointList に追加します。
     *
     */
    void getTriPointList( ArrayList trianglePointList ){

        // Every DMTinElem, deleted or not, appends its triangle points; subgroups follow in list
        // order.
        int s = elementList.size() ;
        for( int i=0; i<s; ++i ){
            if( elementList.get(i) instanceof DMTinElem ){
                ((DMTinElem)elementList.get(i)).getTriPointList(
                    trianglePointList ) ;
            }
        }
        s = groupList.size() ;
        for( int i=0; i<s; ++i ){
            (((DMGroup)groupList.get(i))).getTriPointList(
                trianglePointList ) ;
        }
    }

    /**
     * 要素リスト、グループリストの中にある
     * 削除フラグが立っている要素を削除します。
     *
     */
    void removeDeleted(){

        // 自身のリストから対象要素を削除
        DMElem dmElem ;
        // Walks from the end so that removing an entry never shifts an entry that is still to be
        // visited.
        for( int i=elementList.size()-1; i>=0; --i ){
            dmElem = (DMElem)elementList.get(i) ;
            if( dmElem.isDeleted() ){
                elementList.remove( dmElem ) ;
            }
        }

        // サブグループリストについても再帰的に処理する。
        int size = groupList.size() ;
        // Subgroups are kept even when they end up with no elements.
        for( int i=0; i<size; ++i ){
            (((DMGroup)groupList.get(i))).removeDeleted() ;
        }
    }

    /**
     * グループが保持するすべてのアノテーション要素
     * 属性要素は2D形式になります。
     *
     */
    void setAnnotation2D(){

        // Annotation and attribute elements become 2D and get the fixed z value -999.0; other
        // element types are left unchanged. Deleted flags are not checked.
        int length = elementList.size() ;
        Object[] array = elementList.toArray() ;
        for( int j=0; j<length; ++j ){
            if( array[j] instanceof DMAnnotation ){
                DMAnnotation annotation =
                    (DMAnnotation)array[j] ;

                annotation.set3D( false ) ;
                annotation.setZ( -999.0 ) ;
            }
            else if( array[j] instanceof DMAttribute ){
                DMAttribute attr =
                    (DMAttribute)array[j] ;

                attr.set3D( false ) ;
                attr.setZ( -999.0 ) ;
            }
        }

        // サブグループリストに対しても再帰的に処理
        int size = groupList.size() ;
        for( int i=0; i<size; ++i ){
            (((DMGroup)groupList.get(i))).setAnnotation2D() ;
        }
    }

    /** 
     * GroupRecord の データ取得年月を返す。
     *
     */
    public final String getDateGet(){
        // Columns 69–72 hold the data-get year-month as four characters, matching where the
        // new-group constructor writes it.
        return headerRecord.substring(69,73) ;
    } 

    /** 
     * このグループのヘッダレコードのデータ取得年月を変更します。
     *
     */
    public void setDateGet( String dateGet ){
        // Null, or any length other than four, is logged and ignored, so the header keeps its
        // width and the following columns do not shift.
        if( dateGet == null ){
            ErrorLog.println( "DMGroup::setDateGet null" ) ;
            return ;
        }
        if( dateGet.length() != 4 ){
            ErrorLog.println( "DMGroup::setDateGet not length 4" ) ;
            return ;
        }
        Chk.wrt( "DMGroup::setDateGet 0 headerRecord = " + headerRecord ) ;
        // StringBuffer.replace swaps exactly columns 69–72; the header is logged before and after
        // through Chk.wrt.
        headerRecord = new StringBuffer(
            headerRecord ).replace(
                69, 73, dateGet ).toString() ;
        Chk.wrt( "DMGroup::setDateGet 1 headerRecord = " + headerRecord ) ;
    }

    /** 
     * GroupRecord の　データ更新年月を返す。
     *
     */
    public final String getDateUpdate(){
        // Columns 73–76; these are blank in headers made by the new-group constructor.
        return headerRecord.substring( 73,77 ) ;
    }

    /** 
     * GroupRecord の　データ抹消年月を返す。
     *
     */
    public final String getDateDelete(){
        // Columns 77–80; these are also blank in headers made by the new-group constructor.
        return headerRecord.substring(77,81) ;
    }

    /** 
     * GroupRecord の　数値地形情報区分を整数で返す。
     *
     */
    public final int getDigitalKindInt(){
        // Parses the two digital-kind columns 81–82 with StringUtil.parseInt.
        return StringUtil.parseInt(headerRecord.substring(81,83)) ;
    }

    /** 
     * GroupRecord の　数値地形情報区分を文字列で返す。
     *
     */
    public final String getDigitalKindString(){
        // Raw two columns, which hold "  " when the constructor got a kind outside 1 to 9.
        return headerRecord.substring(81,83) ;
    }

    /** 
     * このグループのヘッダレコードの数値地形情報区分を変更します。
     *
     */
    public void setDigitalKind( String digitalKind ){
        // Only a two-character value is written, so the header length and the following column
        // stay in place.
        if( digitalKind == null ){
            ErrorLog.println( "DMGroup::setDigitalKind null" ) ;
            return ;
        }
        if( digitalKind.length() != 2 ){
            ErrorLog.println( "DMGroup::setDigitalKind not length 2" ) ;
            return ;
        }
        headerRecord = new StringBuffer(
            headerRecord ).replace( 81, 83, digitalKind ).toString() ;
    }

    /**
     * リストのグループ要素のグループコード順に並べ替えます。
     * 並べ替えのため全要素はグループ要素でなければいけません。
     *
     */
    static void sortByGroupCode( ArrayList list ){
        
        // リストのサイズが 1 以下なら並べ替えない。
        if( list == null ){
            // A null list is accepted and left alone; lists with zero or one entry also return
            // unchanged.
            return ;
        }
        else if( list.size() < 2 ){
            return ;
        }

        // 要素リストをソートします
        Object[] array = list.toArray() ;
        // Sorts by compareTo, that is by group class code; every entry must be a DMGroup, or the
        // cast in compareTo throws ClassCastException.
        Arrays.sort( array ) ;

        // リストを再構築します。
        list.clear() ;
        // Each group's own subgroup list is sorted recursively before the group is put back, so
        // the levels below end up ordered too.
        for( int j=0; j<array.length; ++j ){

            // 下位グループのリストも並べ替えます
            sortByGroupCode((
                (DMGroup)array[j]).groupList ) ;     

            // 再びリストに追加します。
            list.add( array[j] ) ;
        }
    } 

    /**
     * 当グループのグループクラスコード順で並び替える
     *
     */
    public int compareTo( Object obj ){

        // Orders by the difference of class codes: 2100 against 2115 gives -15, so 2100 sorts
        // first, and equal codes give 0.
        DMGroup dmGroup = (DMGroup)obj ;
        return this.groupClassCode - dmGroup.groupClassCode ;
    }

    // ============================================================
    // インターフェースの実装
    // GeoStorable StateEditable
    // ============================================================
 
    /** 
     * StateEdit,Undo
     * 編集前データを保存します。 
     */
    public void storeState( Hashtable table ){

        // 同一オリジナル(this) であれば、後発イベントを破棄
        if( table.containsKey( this ) == false ){

            // Only the first snapshot per group in a table is kept, so repeated changes during one
            // edit still restore to the state before the first change. The key is this instance,
            // matched by identity because equals and hashCode are not overridden here.
            table.put( this, cloneForEdit() ) ;

            // StateEdit用
            if( GeoStateEdit.isProcessEdit() ){
                // The DMData edit count is raised once per group per table, and only while a state
                // edit is in progress.
                dmData.incrementEditCount() ;
            }
        }
    }

    /** 
     * StateEdit,Undo用 当インスタンスを回復します。
     */
    public void restoreState( Hashtable table ){

        // Looks up the snapshot stored under this instance; a missing or non-DMGroup entry is
        // logged and nothing changes.
        Object mem = table.get( this ) ;

        if( mem == null ) {
            ErrorLog.println( "DMGroup::restoreState null this object" ) ;
            return ;
        }
        if( mem instanceof DMGroup == false ) {
            ErrorLog.println( "DMGroup::restoreState not DMGroup" ) ;
            return ;
        }
        DMGroup copyTo = (DMGroup)mem ;
        restoreState( copyTo ) ;
    }

    /** 
     * StateEdit,Undo用 当インスタンスを回復します。
     */
    public void restoreState( Object memento ){

        // Same checks for a snapshot passed in directly.
        if( memento == null ) {
            ErrorLog.println( "DMGroup::restoreState null this object" ) ;
            return ;
        }
        if( memento instanceof DMGroup == false ) {
            ErrorLog.println( "DMGroup::restoreState not DMGroup" ) ;
            return ;
        }
        DMGroup copyTo = (DMGroup)memento ;
        restoreState( copyTo ) ;
    }

    /**StateEdit,Undo用 当インスタンスを回復します。
     */
    public void restoreState( DMGroup copyTo ){

        // copyTo には修正前のthisのデータmemento が入っている

        this.headerRecord = copyTo.headerRecord ;
        // Only header, class code and DMData come back; the lists are untouched because snapshots
        // carry none. The edit count of the DMData just restored is then lowered while an undo is
        // in progress and raised otherwise.
        this.groupClassCode = copyTo.groupClassCode ;
        this.dmData = copyTo.dmData ;

        // StateEdit用
        if( GeoUndoManager.isProcessUndo() ){
            dmData.decrementEditCount() ;
        }
        else{
            dmData.incrementEditCount() ;
        }
    }

    // ============================================================
    // インターフェースの実装 ここまで
    // GeoStorable
    // ============================================================

    /**
     * 当インスタンスを描画します。
     * 自分自身が保持する要素＋サブグループの要素をすべて描画します。
     * @param bounding 描画範囲
     * @param drawA0 false なら注記要素のみ描画
     * @param drawCaption false なら注記要素を描画しない
     */
    void draw2D( 
        Rect2d bounding,
        DMColorTable dmColorTable,
        boolean drawPreciese,
        boolean drawA0,
        boolean drawCaption,
        double[][] cen,
        Graphics g ){

        // An element is drawn when it is not deleted, when drawA0 is set or it is an annotation,
        // and when drawCaption is set or it is not an annotation. So drawA0 false with drawCaption
        // true draws only annotations. drawA0 true with drawCaption false draws everything but
        // annotations, and both false draw nothing.
        DMElem dmElem ;
        int classCode ;
        boolean flag3d ;
        Color color ;
        Object[] array = elementList.toArray() ;
        if( array != null ){
            for( int i=0; i<array.length; ++i ){
                dmElem = (DMElem)array[i] ;
                if( dmElem.isDeleted() == false ){
                    // 注記要素以外の表示指定に従う。
                    if( drawA0
                            || dmElem instanceof DMAnnotation ){

                        // 注記要素の表示指定に従う。
                        if( drawCaption
                                || !(dmElem instanceof DMAnnotation) ){

                            // 要素色を決定する。
                            classCode = dmElem.getClassCode() ;
                            flag3d = dmElem.is3D() ;

                            // 要素色テーブルが指定されていれば、それに従う。
                            if( dmColorTable != null ){
                                // A given table decides the colour from the class code and 3D
                                // flag; without one, DMColorTableUtil supplies it. The colour is
                                // set on g before each element draws itself.
                                color = dmColorTable.getColor(
                                    classCode, flag3d ) ;
                            }
                            else{
                                color = DMColorTableUtil.getColor(
                                    classCode, flag3d ) ;
                            }
                            g.setColor( color ) ;
                            dmElem.draw2D(
                                    bounding,
                                    drawPreciese,
                                    cen, g ) ;
                        }
                    }
                }
            }
        }

        // サブグループリストに対しても再帰的に実施
        int size = groupList.size() ;
        // Subgroups draw after this group's own elements, so their drawing lands on top where they
        // overlap.
        for( int i=0; i<size; ++i ){
            ((DMGroup)groupList.get(i)).draw2D(
                    bounding,
                    dmColorTable,
                    drawPreciese,
                    drawA0,
                    drawCaption,
                    cen,
                    g ) ;
        }
    }

    /**
     * 当インスタンスを表示するのに最小限となる
     * 矩形範囲を bounding に拡張して計算します。
     *
     */
    public void getBounding2D( Rect2d bounding ){

        // Polylines and arcs add their rectangles and tuples add a single point; other live
        // element types are only logged and do not enlarge bounding. bounding is only ever
        // expanded, never reset, so it must start empty or already hold the area to merge with.
        DMElem dmElem ;
        Object[] array = elementList.toArray() ;
        if( array != null ){
            Rect2d checkRect = new Rect2d() ;

            for( int i=0; i<array.length; ++i ){
                dmElem = (DMElem)array[i] ;
                if( dmElem.isDeleted() == false ){

                    if( dmElem instanceof DMPolyline ){
                        DMPolyline polygon =
                            (DMPolyline)dmElem ;

                        polygon.getRectangle( checkRect ) ;
                        bounding.expand(checkRect) ; 
                    }
                    else if( dmElem instanceof DMArc ){
                        DMArc dmArc = (DMArc)dmElem ;
                        dmArc.getRectangle( checkRect ) ;
                        bounding.expand(checkRect) ; 
                    }
                    else if( dmElem instanceof DMTuple ){

                        DMTuple dmTuple = (DMTuple)dmElem ;
                        bounding.expand(
                            dmTuple.getCoordX(),
                            dmTuple.getCoordY() ) ;
                    }
                    else{
                        Chk.wrt( "DMGroup::getBounding2D not yet dmElem " + dmElem ) ;
                    }
                }
            }
        }

        // サブグループリストに対しても再帰的に実施
        int size = groupList.size() ;
        for( int i=0; i<size; ++i ){
            ((DMGroup)groupList.get(i)).getBounding2D(bounding) ;
        }
    }

    /**
     * 当インスタンスを表示するのに最小限となる
     * 矩形範囲を bounding に拡張して計算します。
     *
     */
    public void getBoundingE1E2E5E6( Rect2d bounding ){

        // Considers polylines, points and directions. Arcs and tuples are skipped without logging,
        // and any other type is logged.
        DMElem dmElem ;
        Object[] array = elementList.toArray() ;
        if( array != null ){
            Rect2d checkRect = new Rect2d() ;

            for( int i=0; i<array.length; ++i ){
                dmElem = (DMElem)array[i] ;
                if( dmElem.isDeleted() == false ){

                    if( dmElem instanceof DMPolyline ){
                        DMPolyline polygon =
                            (DMPolyline)dmElem ;

                        polygon.getRectangle( checkRect ) ;
                        bounding.expand(checkRect) ; 
                    }
                    else if( dmElem instanceof DMPoint ){

                        DMPoint dmPoint =
                            (DMPoint)dmElem ;

                        bounding.expand(
                            dmPoint.getCoordX(),
                            dmPoint.getCoordY() ) ;
                    }
                    else if( dmElem instanceof DMDirection ){

                        DMDirection dmDirection =
                            (DMDirection)dmElem ;

                        bounding.expand(
                                dmDirection.getCoordX(),
                                dmDirection.getCoordY() ) ;
                    }
                    // 円弧・タプルは対象外
                    else if( dmElem instanceof DMArc
                            || dmElem instanceof DMTuple ){
                    }
                    else{
                        Chk.wrt( "DMGroup::getBoundingE1E2E5E6 not yet dmElem " + dmElem ) ;
                    }
                }
            }
        }

        // サブグループリストに対しても再帰的に実施
        int size = groupList.size() ;
        for( int i=0; i<size; ++i ){
            ((DMGroup)groupList.get(i)).getBoundingE1E2E5E6(bounding) ;
        }
    }

    /**
     * 当グループが指定された要素を保持しているかを調査します。
     * @param dmElem 対象要素
     * @return グループが要素を保持しているなら true
     */
    boolean hasElement( DMElem dmElem ){
        // Checks only this group's own list, not subgroups, and counts deleted elements too,
        // unlike the other hasElement overloads.
        return elementList.contains( dmElem ) ;
    }

    /**
     * 当グループの階層レベルを返します。
     */
    public String getLayerLevelString(){

        // Returns columns 16–17 as text, e.g. " 2", or an empty string when no header is set, as
        // after delete.
        if( headerRecord == null ){
            return "" ;
        }
        String str = headerRecord.substring( 16, 18 ) ;
        if( str == null ){
            return "" ;
        }
        return str ;
    }

    /**
     * 当グループの階層レベルを返します。
     */
    public int getLayerLevelInt(){

        // Returns the parsed level, or -1 with a log entry when the header is missing or columns
        // 16–17 are not an integer.
        if( headerRecord == null ){
            ErrorLog.println( "DMGroup::getLayerLevel null headerRecord" ) ;
            return -1 ;
        }
        String str = headerRecord.substring( 16, 18 ) ;
        if( str == null ){
            ErrorLog.println( "DMGroup::getLayerLevel null string 16-18" ) ;
            return -1 ;
        }
        if( !StringUtil.isIntegerNumberWithSpace(str) ){
            ErrorLog.println( "DMGroup::getLayerLevel not integer [" + str + "]" ) ;
            return -1 ;
        }
        return StringUtil.parseInt(str) ;
    }

    /**
     * 当グループヘッダレコード要素の
     * 階層レベルを設定します。
     */
    public void setLayerLevel( int l ){

        // ヘッダレコードの 16-17 桁目に直接セットします。

        if( headerRecord == null ){
            // Leaves the header unchanged when it is missing or is not an "H" record.
            ErrorLog.println( "DMGroup::setLayerLevelInt null elementRecord" ) ;
            return ;
        }
        if( headerRecord.charAt( 0 ) != 'H' ){
            Chk.wrt( "DMGroup::setLayerLevelInt not H element" ) ;
            return ;
        }
        // The two-column formatted level overwrites columns 16 and 17 only; the class code field
        // is not affected.
        String s = Fmt.fmt(l,2) ;
        StringBuffer buf = new StringBuffer(
            headerRecord ) ;
        buf.setCharAt( 16, s.charAt(0) ) ;
        buf.setCharAt( 17, s.charAt(1) ) ;
        headerRecord = buf.toString() ;
    }

    /** 
     * 当グループを　Tky2Jgd で変換します。
     */
    void transformByTky2Jgd(
        Tky2JgdPar tpar,
        boolean tunit,
        int type,
        Reportable rep ){

        // 要素の座標を変換
        DMElem[] dmElem = getDmElemArrayShallow() ;
        // getDmElemArrayShallow already drops deleted elements and applies the getCount80 limit
        // with exp false. Each supported type converts its own coordinates in place, and any other
        // type is only logged.
        if( dmElem != null ){
            for( int i=0; i<dmElem.length; ++i ){
                if( dmElem[i].isDeleted() == false ){
                    if( dmElem[i] instanceof DMPolyline ){
                        ((DMPolyline)dmElem[i]).transformByTky2Jgd(
                            tpar, tunit, type, rep ) ;
                    }
                    else if( dmElem[i] instanceof DMArc ){
                        ((DMArc)dmElem[i]).transformByTky2Jgd(
                            tpar, tunit, type, rep ) ;
                    }
                    else if( dmElem[i] instanceof DMPoint ){
                        ((DMPoint)dmElem[i]).transformByTky2Jgd(
                            tpar, tunit, type, rep ) ;
                    }
                    else if( dmElem[i] instanceof DMDirection ){
                        ((DMDirection)dmElem[i]).transformByTky2Jgd(
                            tpar, tunit, type, rep ) ;
                    }
                    else if( dmElem[i] instanceof DMAnnotation ){
                        ((DMAnnotation)dmElem[i]).transformByTky2Jgd(
                            tpar, tunit, type, rep ) ;
                    }
                    else{
                        Chk.wrt( "DMGroup::transformByTky2Jgd not yet " + dmElem[i] ) ;
                    }
                }
            }
        }

        // サブグループリストに対しても再帰的に実施
        DMGroup[] dmGroup = getDmGroupArrayShallow() ;
        // Each subgroup then transforms its own subtree with the same parameters.
        if( dmGroup != null ){
            for( int i=0; i<dmGroup.length; ++i ){
                dmGroup[i].transformByTky2Jgd(
                    tpar, tunit, type, rep ) ;
            }
        }
    }

    /**
     * 当グループを　patchJGD で変換します。
     * グリッドデータ以外が対象となります。
     */
    boolean transoformByPatchJGD_xy( RectGridXY totalxy, boolean type ){
        // result turns false when any of this group's own convertible elements reports failure,
        // but the loop keeps going so every element is still attempted.
        boolean result = true ;

        // 要素の座標を変換
        DMElem[] dmElem = getDmElemArrayShallow() ;
        if( dmElem != null ){
            for( int i=0; i<dmElem.length; ++i ){
                if( dmElem[i].isDeleted() == false ){
                    if( dmElem[i] instanceof DMPolyline ){
                        if( ((DMPolyline)dmElem[i]
                                ).transoformByPatchJGD_xy(
                                        totalxy, type ) == false )
                            result = false ;
                    }
                    else if( dmElem[i] instanceof DMArc ){
                        if( ((DMArc)dmElem[i]
                                ).transoformByPatchJGD_xy(
                                        totalxy, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMPoint ){
                        if( ((DMPoint)dmElem[i]
                                ).transoformByPatchJGD_xy(
                                        totalxy, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMDirection ){
                        if( ((DMDirection)dmElem[i]
                                ).transoformByPatchJGD_xy(
                                        totalxy, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMAnnotation ){
                        if( ((DMAnnotation)dmElem[i]
                                ).transoformByPatchJGD_xy(
                                        totalxy, type ) == false ){
                            result = false ;
                        }
                    }
                    else{
                        Chk.wrt( "DMGroup::transoformByPatchJGD_xy not yet " + dmElem[i] ) ;
                    }
                }
            }
        }

        // サブグループリストに対しても再帰的に実施
        DMGroup[] dmGroup = getDmGroupArrayShallow() ;
        if( dmGroup != null ){
            for( int i=0; i<dmGroup.length; ++i ){
                // Subgroups are transformed with the same grid and type after this group's
                // elements.
                dmGroup[i].transoformByPatchJGD_xy(
                    totalxy, type ) ;
            }
        }
        return result ;
    }

    /**
     * 当グループを　patchJGD で変換します。
     * グリッドデータ以外が対象となります。
     */
    boolean transoformByPatchJGD_z( RectGridXY totalz, boolean type ){
        // Same pattern as the xy variant, but calling each element's z conversion with a
        // RectGridXY.
        boolean result = true ;

        // 要素の座標を変換
        DMElem[] dmElem = getDmElemArrayShallow() ;
        if( dmElem != null ){
            for( int i=0; i<dmElem.length; ++i ){
                if( dmElem[i].isDeleted() == false ){
                    if( dmElem[i] instanceof DMPolyline ){
                        if( ((DMPolyline)dmElem[i]
                                ).transoformByPatchJGD_z(
                                        totalz, type ) == false )
                            result = false ;
                    }
                    else if( dmElem[i] instanceof DMArc ){
                        if( ((DMArc)dmElem[i]
                                ).transoformByPatchJGD_z(
                                        totalz, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMPoint ){
                        if( ((DMPoint)dmElem[i]
                                ).transoformByPatchJGD_z(
                                        totalz, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMDirection ){
                        if( ((DMDirection)dmElem[i]
                                ).transoformByPatchJGD_z(
                                        totalz, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMAnnotation ){
                        if( ((DMAnnotation)dmElem[i]
                                ).transoformByPatchJGD_z(
                                        totalz, type ) == false ){
                            result = false ;
                        }
                    }
                    else{
                        Chk.wrt( "DMGroup::transoformByPatchJGD_z not yet " + dmElem[i] ) ;
                    }
                }
            }
        }

        // サブグループリストに対しても再帰的に実施
        DMGroup[] dmGroup = getDmGroupArrayShallow() ;
        if( dmGroup != null ){
            for( int i=0; i<dmGroup.length; ++i ){
                dmGroup[i].transoformByPatchJGD_z(
                    totalz, type ) ;
            }
        }
        return result ;
    }

    /**
     * 当グループを　patchJGD で変換します。
     * グリッド要素・ＴＩＮ要素も対象となります。
     */
    boolean transoformByPatchJGD_z(
        int column,
        RectGridBL totalbl,
        boolean type ){
        // This variant also dispatches grid and TIN elements, passing the column index and
        // RectGridBL. Any failure among this group's own elements makes the result false.
        boolean result = true ;

        // 要素の座標を変換
        DMElem[] dmElem = getDmElemArrayShallow() ;
        if( dmElem != null ){
            for( int i=0; i<dmElem.length; ++i ){
                if( dmElem[i].isDeleted() == false ){
                    if( dmElem[i] instanceof DMPolyline ){
                        if( ((DMPolyline)dmElem[i]
                                ).transoformByPatchJGD_z(
                                    column,
                                    totalbl, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMArc ){
                        if( ((DMArc)dmElem[i]
                                ).transoformByPatchJGD_z(
                                    column,
                                    totalbl, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMPoint ){
                        if( ((DMPoint)dmElem[i]
                                ).transoformByPatchJGD_z(
                                    column,
                                    totalbl, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMDirection ){
                        if( ((DMDirection)dmElem[i]
                                ).transoformByPatchJGD_z(
                                    column,
                                    totalbl, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMAnnotation ){
                        if( ((DMAnnotation)dmElem[i]
                                ).transoformByPatchJGD_z(
                                    column,
                                    totalbl, type ) == false ){
                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMGridElem ){

                        if( ((DMGridElem)dmElem[i]
                                ).transoformByPatchJGD_z(
                                        column, totalbl, type ) == false ){

                            result = false ;
                        }
                    }
                    else if( dmElem[i] instanceof DMTinElem ){

                        if( ((DMTinElem)dmElem[i]
                                ).transoformByPatchJGD_z(
                                        column, totalbl, type ) == false ){

                            result = false ;
                        }
                    }
                    else{
                        Chk.wrt( "DMGroup::transoformByPatchJGD_z not yet " + dmElem[i] ) ;
                    }
                }
            }
        }

        // サブグループリストに対しても再帰的に実施
        DMGroup[] dmGroup = getDmGroupArrayShallow() ;
        if( dmGroup != null ){
            for( int i=0; i<dmGroup.length; ++i ){
                dmGroup[i].transoformByPatchJGD_z(
                    column,
                    totalbl, type ) ;
            }
        }
        return result ;
    }

    /**
     * このインスタンスが持つ要素を削除フラグを用いて削除、または削除解除を行います。
     * @param flag 設定フラグ
     */
    public void setDeleted( boolean flag ){

        // Sets the flag on every element in the subtree. Nothing is removed until removeDeleted
        // runs, and passing false clears the flag again.
        Object[] array = elementList.toArray() ;
        if( array != null ){
            for( int i=0; i<array.length; ++i ){
                ((DMElem)array[i]).setDeleted( flag ) ;
            }
        }

        // サブグループリストに対しても再帰的に実施
        int size = groupList.size() ;
        for( int i=0; i<size; ++i ){
            ((DMGroup)groupList.get(i)).setDeleted( flag ) ;
        }
    }

    /**
     * ヘッダレコード 12-15 桁目の認識番号を文字列で返します。
     *
     */
    public String getRecogNumberString(){

        // Returns columns 12–15, which read "   0" in headers made by the new-group constructor.
        if( headerRecord == null ){
            return "" ;
        }
        String str = headerRecord.substring( 12, 16 ) ;
        if( str == null ){
            return "" ;
        }
        return str ;
    }

    /**
     * 認識番号を整数で返します。
     *
     */
    public int getRecogNumberInt(){

        // An empty string, as returned when no header is set, gives 0.
        String tokeiban = getRecogNumberString() ;
        if( tokeiban == null || tokeiban.length() == 0 ){
            return 0 ;
        }
        return StringUtil.parseInt( tokeiban ) ;
    }

    /**
     * ヘッダレコード 18-22 桁目の数値を返します。
     *
     */
    int getTotalNumberInt(){

        // Parses columns 18–22, which are blank in headers made by the new-group constructor.
        if( headerRecord == null ){
            ErrorLog.println( "DMGroup::getTotalNumberInt headerRecord is null" ) ;
            return 0 ;
        }
        String str
            = headerRecord.substring( 18, 23 ) ;

        if( str == null || str.length() == 0 ){
            ErrorLog.println( "DMGroup::getTotalNumberInt string is null" ) ;
            return 0 ;
        }
        return StringUtil.parseInt( str ) ;
    }
}
