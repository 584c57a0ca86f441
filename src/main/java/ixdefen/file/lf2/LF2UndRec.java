/*
 * Groups land-category records (LF2AtrRec) under one major-area code, minor-area code and place
 * name, and writes them to a comma-separated text file or to SYLK spreadsheet cells. Records are
 * removed by setting a deleted flag on them, so every query, bulk setter and writer skips flagged
 * entries and keeps them in the list. For undo and redo, storeState puts a deep copy into a
 * Hashtable keyed by this object before an edit, and restoreState copies that snapshot's fields
 * back. compareTo sorts groups by major code, then minor code, then place name.
 */
package ixdefen.file.lf2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** 大字コード・小字コード・地名ごとに地目レコード（LF2AtrRec）をまとめて保持する */
public class LF2UndRec implements Cloneable, Comparable, StateEditable, GeoStorable {



  /** 削除フラグ */
  private static final byte FLAGS_IS_DELETED = 0x00000001;

  /** 大字コード */
  private int bigCode;

  /** 小字コード */
  private int smallCode;
  /** 地名 */
  private String placeName;
  /** 地目ごとのレコード（LF2AtrRec）を保持する配列 */
  private ArrayList atrRecList;
  /** フラグ */
  private byte flags;

  /** コンストラクタ */
  public LF2UndRec( int b, int s, String pn ){
    smallCode = s;
    bigCode   = b;
    placeName = pn;
  }

  /** オブジェクトのコピー（地目レコードも複製する） */
  public Object clone(){
    try{
      LF2UndRec r = (LF2UndRec)super.clone();
      r.smallCode = this.smallCode;
      r.bigCode   = this.bigCode;
      r.placeName = this.placeName; // 参照渡しで OK
      if( this.atrRecList != null ){
        int size = atrRecList.size();
        r.atrRecList = new ArrayList( size );
        for( int i=0; i < size; i++ ){
          r.atrRecList.add( ((LF2AtrRec)atrRecList.get(i) ).clone() );
        }
      }else {
        r.atrRecList = null;
      }
      r.flags = flags;
      return r;
    }catch( CloneNotSupportedException e ){
      // super.clone cannot fail because this class implements Cloneable.
      throw new InternalError(); // 実行されないはず
    }
  }

  /** 地目データを追加 */
  public void addAtrRec( LF2AtrRec atrRec ){
    if ( atrRecList == null ){
      atrRecList = new ArrayList( 2 );
    }
    atrRecList.add( atrRec );
  }

  /** 基本データを更新 */
  public void updateMisc( int b, int s, String pn ){
    bigCode = b;
    smallCode = s;
    placeName = pn;
  }

  /** 大字コードを返す */
  public int getBigCode(){ return bigCode; }
  /** 小字コードを返す */
  public int getSmallCode(){ return smallCode; }
  /** 地名を返す */
  public String getPlaceName(){ return placeName; }

  /** 調査年月日を設定 atrRecList中の全データに対して設定する */
  public void setInvestDate( String investDate ){
    if ( atrRecList == null ){
      return;
    }
    int size = atrRecList.size();
    LF2AtrRec atrRec;
    for( int i=0; i < size; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( ! atrRec.isDeleted() ){
        atrRec.setInvestDate( investDate );
      }
    }
  }

  /** 共有状態を設定 atrRecList中の全データに対して設定する */
  public void setCoOwner( int coOwner ){
    if ( atrRecList == null ){
      return;
    }
    int size = atrRecList.size();
    LF2AtrRec atrRec;
    for( int i=0; i < size; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( ! atrRec.isDeleted() ){
        atrRec.setCoOwner( coOwner );
      }
    }
  }

  /** 地目個数を返す */
  public int getAtrCount(){
    if ( atrRecList == null ){
      return 0;
    }
    int size = atrRecList.size();
    int retVal = 0;
    for( int i=0; i < size; i++ ){
      if( ! ((LF2AtrRec)atrRecList.get(i) ).isDeleted() ){
        retVal++;
      }
    }
    return retVal;
  }

  /** 同じ地目が有るかチェック 大字コード, 小字コード, 地名で判定 */
  public boolean hasSameAtr( int b, int s, String pn ){
    if ( atrRecList == null ){
      return false;
    }
    int size = atrRecList.size();
    LF2AtrRec atrRec;
    for( int i=0; i < size; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( ! atrRec.isDeleted() ){
        if( b == atrRec.getBigCode()
         && s == atrRec.getSmallCode()
         && atrRec.isSamePlaceName( pn ) ){
          return true;
        }
      }
    }
    return false;
  }

  /** 削除されていない地目の配列を返す 存在しないときnull */
  public LF2AtrRec[] getAtrArray(){
    if ( atrRecList == null ){
      return null;
    }
    int size = atrRecList.size();
    int retVal = 0;
    for( int i=0; i < size; i++ ){
      if( ! ((LF2AtrRec)atrRecList.get(i) ).isDeleted() ){
        retVal++;
      }
    }
    if( retVal == 0 ){ return null; } // 1つも見つからない
    LF2AtrRec[] retArray = new LF2AtrRec[ retVal ];
    retVal = 0;
    LF2AtrRec atrRec;
    for( int i=0; i < size; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( ! atrRec.isDeleted() ){
        retArray[ retVal++ ] = atrRec;
      }
    }
    return retArray;
  }

  /** 指定した順位の地目を返す 存在しないときnull */
  public LF2AtrRec getAtrRec( int num ){// num == seq
    if ( atrRecList == null ){
      ErrorLog.println( "LF2UndRec::getAtrRec null atrRecList" );
      return null;
    }
    int size = atrRecList.size();
    LF2AtrRec atrRec;
    int i=0; // table番号 num はseq番号であることに注意
    int seq=0;// 削除されていない物の順番
    for( ; i < size; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( ! atrRec.isDeleted() ){
        if( seq == num ){
          return atrRec;
        }
        seq++;
      }
    }
    ErrorLog.println( "LF2UndRec::getAtrRec index=" + num + " size=" + size );
    return null;
  }
  /** 最初に見つかるrefer pointを返す 存在しないときnull */
  public final Point3d getReferPoint(){
    if ( atrRecList == null ){
      return null;
    }
    int size = atrRecList.size();
    LF2Field  field;
    LF2AtrRec atrRec;
    for( int i=0; i < size; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( (field = atrRec.getField()) != null ){
        return field.getReferPoint( true );
      }
    }
    return null;
  }

  /** 削除されているかチェック */
  public final boolean isDeleted(){
    return ( (flags & FLAGS_IS_DELETED) != 0 ? true : false );
  }
  /** 削除フラグを設定 */
  public void setDeleted( boolean b ){
    if( b ){
      flags |= FLAGS_IS_DELETED;
    }else {
      flags &= ~FLAGS_IS_DELETED;
    }
  }

  /** Undo redo用データの設定
   * 書き換える前に呼び出される
   */
  public void storeState( Hashtable ht ){ 
    if( ! ht.containsKey( this ) ){
      ht.put( this, this.clone() ); // コピーを保存
    }
  }
  /** Undo redo用に、元のデータに戻す */
  public void restoreState( Hashtable ht ){
    // Delegates to restoreState(Object) only after confirming a snapshot exists for this key and
    // is an LF2UndRec.
    Object obj = ht.get( this ); // コピー
    if( obj == null ){
      ErrorLog.println( "LF2UndRec::restoreState null this object" );
      return;
    }else if( ! ( obj instanceof LF2UndRec ) ){
      ErrorLog.println( "LF2UndRec::restoreState not LF2UndRec" );
      return;
    }
    restoreState( obj );
  }
  /**
   * Copies every field from the snapshot and clones its records again. This leaves the snapshot
   * unchanged, so it can be applied more than once.
   */
  public void restoreState( Object obj ){
    if( obj == null ){
      ErrorLog.println( "LF2UndRec::restoreState null this object" );
      return;
    }else if( ! ( obj instanceof LF2UndRec ) ){
      ErrorLog.println( "LF2UndRec::restoreState not LF2UndRec" );
      return;
    }else {
      LF2UndRec cloneData = (LF2UndRec)obj;
      this.bigCode = cloneData.bigCode;
      this.smallCode = cloneData.smallCode;
      this.placeName = cloneData.placeName;
      if( cloneData.atrRecList != null ){
        int size = cloneData.atrRecList.size();
        this.atrRecList = new ArrayList( size );
        for( int i=0; i < size; i++ ){
          atrRecList.add( ((LF2AtrRec)cloneData.atrRecList.get(i) ).clone() );
        }
      }else {
        this.atrRecList = null;
      }
      this.flags = cloneData.flags;
    }
  }

  /** LF2UndRecの順番を決めるための比較メソッド */// ソート用
  public int compareTo( Object obj ){
    // Ordering is major code, then minor code, then place name, with null names sorting first. For
    // example, (1,2,"A") against (1,3,null) returns -1 at the minor-code step.
    LF2UndRec r = (LF2UndRec)obj;
    if( this.bigCode > r.bigCode ){
      return 1;
    }else if( this.bigCode < r.bigCode ){
      return -1;
    }
    if( this.smallCode > r.smallCode ){
      return 1;
    }else if( this.smallCode < r.smallCode ){
      return -1;
    }
    // Both names null means the two groups compare equal.
    if( this.placeName == null && r.placeName == null ){ return 0; }
    if( this.placeName == null ){ return -1; }
    if( r.placeName == null ){ return 1; }
    return this.placeName.compareTo( r.placeName ); // 大字コード,小字コードは同じ
  }

  /** 汎用ファイルに書き込む */
  void writeToFile( PrintWriter writer ){
    int atrRecListSize = ( atrRecList == null ? 0 : atrRecList.size() );
    LF2AtrRec atrRec;
    int count = 0;
    for( int i=0; i < atrRecListSize; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( atrRec != null && ! atrRec.isDeleted() ) { count++; }
    } 
    // Header line: major code, minor code, full-width place name, live-record count. For example,
    // three records with one deleted end the header with ",2".
    writer.println(
     bigCode + "," + smallCode + "," +
     ( placeName != null ? StringUtil.getFullString(placeName) : "" ) + "," +
     count
    );
    for( int i=0; i < atrRecListSize; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( atrRec == null || atrRec.isDeleted() ) { continue; }
      // One line of 15 fields per live record. Null strings and -1 for land kind or co-owner are
      // written as empty fields. Land area is converted to half-width; the other texts are
      // converted to full-width.
      writer.println(
       atrRec.getBigCode() + "," + atrRec.getSmallCode() + "," +
       ( atrRec.getBigName() == null ? "" :
                                StringUtil.getFullString(atrRec.getBigName())) + "," +
       ( atrRec.getSmallName() == null ? "" :
                              StringUtil.getFullString(atrRec.getSmallName())) + "," +
       ( atrRec.getPlaceName() == null ? "" :
                              StringUtil.getFullString(atrRec.getPlaceName())) + "," +
       atrRec.getPlaceStatus() + "," +
       ( atrRec.getInvestDate() == null ? "" :
                              StringUtil.getFullString(atrRec.getInvestDate()) ) + "," +
       ( atrRec.getLandKind() == -1 ? "" : Integer.toString( atrRec.getLandKind() ) ) + "," +
       ( atrRec.getLandArea() == null ? "" :
                              StringUtil.getHalfString(atrRec.getLandArea()) ) + "," +
       ( atrRec.getOwnerCode() == null ? "" :
                              StringUtil.getFullString(atrRec.getOwnerCode()) ) + "," +
       ( atrRec.getOwnerKana() == null ? "" :
                              StringUtil.getFullString(atrRec.getOwnerKana()) ) + "," +
       ( atrRec.getOwnerName() == null ? "" :
                              StringUtil.getFullString(atrRec.getOwnerName()) ) + "," +
       ( atrRec.getPostalCode() == null ? "" :
                              StringUtil.getFullString(atrRec.getPostalCode()) ) + "," +
       ( atrRec.getOwnerAddress() == null ? "" :
                              StringUtil.getFullString(atrRec.getOwnerAddress()) ) + "," +
       ( atrRec.getCoOwner() == -1 ? "" : Integer.toString( atrRec.getCoOwner() ) )
      );
    }
  }

  /** SYLKファイルに書き込む */
  int writeToSYLK( boolean isLandAreaString, int rowIndex, PrintWriter writer ){
    int atrRecListSize = ( atrRecList == null ? 0 : atrRecList.size() );
    LF2AtrRec atrRec;
    int count = 0;
    for( int i=0; i < atrRecListSize; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( atrRec != null && ! atrRec.isDeleted() ) { count++; }
    } 
    int col = 0;
    SLKWriteUtil.writeCell( writer, rowIndex, col++, bigCode );
    SLKWriteUtil.writeCell( writer, rowIndex, col++, smallCode );
    SLKWriteUtil.writeCell( writer, rowIndex, col++, (placeName != null ?
                             StringUtil.getFullString(placeName) : "") );
    SLKWriteUtil.writeCell( writer, rowIndex, col++, count );
    for( int i=0; i < atrRecListSize; i++ ){
      atrRec = (LF2AtrRec)atrRecList.get(i);
      if( atrRec == null || atrRec.isDeleted() ) { continue; }
      String landArea = atrRec.getLandArea();      
      // Each live record moves down one row, and the column is reset to 0.
      rowIndex++;
      col = 0;
      SLKWriteUtil.writeCell( writer, rowIndex, col++, atrRec.getBigCode() );
      SLKWriteUtil.writeCell( writer, rowIndex, col++, atrRec.getSmallCode() );
      SLKWriteUtil.writeCell( writer, rowIndex, col++,
                            ( atrRec.getBigName() == null ? "" :
                             StringUtil.getFullString(atrRec.getBigName())) );
      SLKWriteUtil.writeCell( writer, rowIndex, col++, 
                            ( atrRec.getSmallName() == null ? "" :
                              StringUtil.getFullString(atrRec.getSmallName())) );
      SLKWriteUtil.writeCell( writer, rowIndex, col++, 
                            ( atrRec.getPlaceName() == null ? "" :
                              StringUtil.getFullString(atrRec.getPlaceName())) );
      SLKWriteUtil.writeCell( writer, rowIndex, col++, atrRec.getPlaceStatus() );
      SLKWriteUtil.writeCell( writer, rowIndex, col++,
                            ( atrRec.getInvestDate() == null ? "" :
                              StringUtil.getFullString(atrRec.getInvestDate()) ) );
      // Unlike the text file, land kind is written as-is here, including -1.
      SLKWriteUtil.writeCell( writer, rowIndex, col++,  atrRec.getLandKind() );

      // The flag decides whether land area is written as a text cell or through writeNumber. In
      // both cases a null area becomes an empty string.
      if( isLandAreaString ){
        SLKWriteUtil.writeCell( writer, rowIndex, col++,
            ( landArea == null ? "" : StringUtil.getHalfString( landArea ) ) );
      }else {
        SLKWriteUtil.writeNumber( writer, rowIndex, col++,
                              ( landArea == null ? "" :
                                StringUtil.getHalfString( landArea ) ) );
      }
      SLKWriteUtil.writeCell( writer, rowIndex, col++,
                            ( atrRec.getOwnerCode() == null ? "" :
                              StringUtil.getFullString(atrRec.getOwnerCode()) ) );
      SLKWriteUtil.writeCell( writer, rowIndex, col++,
                            ( atrRec.getOwnerKana() == null ? "" :
                              StringUtil.getFullString(atrRec.getOwnerKana()) ) );
      SLKWriteUtil.writeCell( writer, rowIndex, col++,
                            ( atrRec.getOwnerName() == null ? "" :
                              StringUtil.getFullString(atrRec.getOwnerName()) ) );
      SLKWriteUtil.writeCell( writer, rowIndex, col++, 
                            ( atrRec.getPostalCode() == null ? "" :
                              StringUtil.getFullString(atrRec.getPostalCode()) ) );
      SLKWriteUtil.writeCell( writer, rowIndex, col++,
                            ( atrRec.getOwnerAddress() == null ? "" :
                              StringUtil.getFullString(atrRec.getOwnerAddress()) ) );
      // Co-owner goes through writeNumber, with -1 turned into an empty string.
      SLKWriteUtil.writeNumber
                    ( writer, rowIndex, col++, ( atrRec.getCoOwner() == -1 ? "" :
                                             Integer.toString( atrRec.getCoOwner() ) )
                    );
    }
    return (1 + count);
  }
}
