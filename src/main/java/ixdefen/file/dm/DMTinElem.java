/*
 * Holds one TIN element of a DM file: an 84-character header record plus the list of triangles
 * that belong to it. Triangles are added one at a time by addTriPoint, after either the read
 * constructor or the build-from-scratch constructor has set up the record and list. They are
 * handed out as an array or appended to a caller's list, and they can be shifted point by point
 * with a patch. The accessors for the two precision kinds read and rewrite columns 44 and 45 of
 * the record string. After delete both fields are null, so the triangle getters return nothing.
 */
package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 *  DMのTINデータエレメントを表すクラス。
 */

public class DMTinElem extends DMElem {

  /** このエレメントが保持するTINの三角形配列。 */
  private ArrayList arrayListTriPoint;

  /** 固定記録から読み込まれたときのコンストラクタ。 */
  DMTinElem(final String elementRecord1, final int section, final int m, final DMData dm) {
    // Used when reading a fixed record: the record text comes from the file, and m only sizes the
    // empty triangle list that the reader fills afterwards.
    super(elementRecord1, section, true, dm);
    arrayListTriPoint = new ArrayList(m);
  } //DMTinElem___


  /** プログラムにより新規作成される場合のコンストラクタ。
   * @param count DMデータ中のTINの三角形の数
   * @param date1 DMファイルのヘッダーに記録する時間。"yyMM"形式の文字列。*/
  public DMTinElem(final int count, final String date1, final DMData dm) {
    // Builds the header record field by field; the column ranges in the trailing comments must add
    // up to 84 (2+4+6+4+2+1+1+6+6+4+8+40), which the length check at the end verifies.
    super(null, 7531, true, dm);
    // Three records for every four triangles plus one header, with integer division; for example,
    // 8 triangles give 8*3/4+1 = 7.
    final int recordCount = count * 3 / 4 + 1;

    final StringBuffer sb = new StringBuffer("T "); // 0-1
    sb.append("7531"); // 2-5
    for (int i = 0; i < 6; i++) {
      sb.append(" "); // 6-11
    }
    sb.append("   0"); // 12-15
    sb.append(Fmt.fmt(2, 2)); // 16-17
    sb.append(" "); // 18
    sb.append("0"); // 19
    sb.append(Fmt.fmt(count, 6)); // 20-25 三角形の数
    sb.append(Fmt.fmt(recordCount, 6)); // 26-31 fixedRecordCount
    // A date string of any length other than four, including null, falls back to the current year
    // and month as YYMM.
    if (date1 != null && date1.length() == 4) { // 時刻をYYMMの形で与えられたとき
      sb.append(date1); // 32-35
    } else {
      final GregorianCalendar gc = new GregorianCalendar();
      gc.setTime(new Date());
      final String yyyy = Fmt.fmt(gc.get(Calendar.YEAR), 4);
      final String mm = Fmt.fmt(gc.get(Calendar.MONTH) + 1, 2);
      sb.append(yyyy.charAt(2));
      sb.append(yyyy.charAt(3));
      // Fmt pads the month to width two with a space, so month 3 becomes " 3" and is written as
      // "03".
      sb.append(mm.charAt(0) == ' ' ? '0' : mm.charAt(0));
      sb.append(mm.charAt(1));
    }
    for (int i = 0; i < 8; i++) {
      sb.append("0"); // 36-43
    }
    for (int i = 0; i < 40; i++) {
      sb.append(" "); // 44-83
    }
    elementRecord = sb.toString();
    arrayListTriPoint = new ArrayList(count);
    if (elementRecord.length() != 84) {
      ErrorLog.println("DMTinElem::DMTinElem elementRecord length=" + elementRecord.length());
    }
  } //DMTinElem___


  @Override
  void delete(){
    // Leaves both fields null; later calls to getTriPointArray and getTriPointList then return
    // null or add nothing.
    elementRecord = null;
    arrayListTriPoint.clear();
    arrayListTriPoint = null;
  } //delete___

  public void addTriPoint(final TriPoint triPoint1) {
    // After delete the list is null; it is recreated here with room for 10000 entries so the add
    // still succeeds, and the event is logged.
    if (arrayListTriPoint == null) {
      ErrorLog.println("DMTinElem::addTriPoint null arrayListTriPoint");
      arrayListTriPoint = new ArrayList(10000);
    }
    arrayListTriPoint.add(triPoint1);
  } //addTriPoint___


  /** TINの三角形の配列を渡す。
   * @param align80 80の倍数になるようにダミーを付け加えるとき、true。
   * */
  final TriPoint[] getTriPointArray(final boolean align80) {
    // Both a missing list and an empty list give null, so callers cannot tell the two apart from
    // the result.
    if (arrayListTriPoint == null) {
      return null;
    }
    if (arrayListTriPoint.isEmpty()) {
      return null;
    }
    if (!align80) {
      return TriPointUtil.systemArraycopy(arrayListTriPoint);
    }
    // The array length comes from Util.getCount80 rather than from the list size, and the loop
    // below reads that many entries from the list.
    final int count80 = Util.getCount80(arrayListTriPoint.size(), align80);
    if (count80 == 0) {
      return null;
    }
    final TriPoint[] triPoint1 = new TriPoint[count80];
    for (int i = 0; i < count80; i++) {
      triPoint1[i] = (TriPoint)arrayListTriPoint.get(i);
    }
    return triPoint1;
  } //getTriPointArray___


  /**
   * Appends this element's triangles to the end of the caller's list and keeps whatever it already
   * holds; a null or empty triangle list leaves it unchanged.
   */
  void getTriPointList(final ArrayList arrayList) {
    if (arrayListTriPoint == null) {
      return;
    }
    final int len = arrayListTriPoint.size();
    if (len <= 0) {
      return;
    }
    final Object[] a = arrayListTriPoint.toArray();
    for (int i = 0; i < len; i++) {
      arrayList.add((a[i]));
    }
  } //getTriPointList___


  /**
   * @param version1 not used
   * @param none_80correcting not used
   * @param align50 not used
   * @param writerOption not used
   * @param align80 80の倍数になるようにダミーを付け加えるとき
   * @return ヘッダーの1レコードを含む固定記録の数。三角形が無いときは0 */
  @Override
  public int getRecordCount(final int version1, final boolean none_80correcting, final boolean align50,
      final DMWriterOption writerOption, final boolean align80) {
    // Only align80 affects the result; the count of triangle entries is turned into records as a
    // ceiling of three quarters plus one header record.
    final int gridElementCount = Util.getCount80(arrayListTriPoint.size(), align80);
    if ( gridElementCount == 0) {
      return 0;
    }
    // For example, 80 entries give 240, which divides by 4, so 60 records; with the header that
    // makes 61.
    int recordCount = gridElementCount * 3 % 4 == 0 ? gridElementCount * 3 / 4 : gridElementCount * 3 / 4 + 1;
    recordCount+=1;
    return recordCount;
  } //getRecordCount ___


  @Override
  void convertToNif(final NIFData nif, final Reportable miniReport) {
    // Writes nothing into nif; it only logs and, when a report sink is given, tells the user that
    // this class code was not converted.
    Chk.wrt("DMTinElem::convertToNif not yet support");
    if (miniReport != null) {
      miniReport.report(Reportable.ATTENTION, "DMのTINのNIF2への対応は未サポートです 分類コード=" + classCode);
    }
  } //convertToNif___

  @Override
  public void storeState(Hashtable state) {
    // The state table is left as it was.
    Chk.wrt("DMTinElem::storeState not yet support");
  } //storeState___

  @Override
  void draw2D(final Rect2d trimRect, final boolean triangleFigures, final double[][] colorTable, final Graphics g) {
    // Nothing is drawn for TIN elements.
    Chk.wrt("DMTinElem::draw2D not yet support");
    return;
  } //draw2D___

  /** この要素を包含する矩形を求め、指定の矩形と交差があるかないかを判定して返す。
   * ちゃんと実行する処理は未サポート。
   * @return 今のところ常にfalse
   * */
  @Override
  public boolean isInsideRectangle(final double x1, final double y1, final double x2,
      final double y2, final boolean lat1) {
    return false;
  } //isInsideRectangle___

  @Override
  public int getPreciseKind0() {
    if (elementRecord == null ) {
      return 9;
    }
    // Column 44 holds the first precision kind as one digit; any other character maps to 9,
    // including the space that the build constructor writes there.
    switch(elementRecord.charAt(44)){
      case '1': return 1;
      case '2': return 2;
      case '3': return 3;
      case '4': return 4;
      case '5': return 5;
      case '6': return 6;
      case '7': return 7;
      case '8': return 8;
      case '9': return 9;
    }
    return 9;
  } //getPreciseKind0___

  @Override
  public int getPreciseKind1() {
    if (elementRecord == null ) {
      return 9;
    }
    // Same decoding as getPreciseKind0, for the second precision kind in column 45.
    switch(elementRecord.charAt(45)){
      case '1': return 1;
      case '2': return 2;
      case '3': return 3;
      case '4': return 4;
      case '5': return 5;
      case '6': return 6;
      case '7': return 7;
      case '8': return 8;
      case '9': return 9;
    }
    return 9;
  } //getPreciseKind1___

  @Override
  public void setPreciseKind0(final int K0) {
    if (elementRecord == null ) {
      ErrorLog.println("DMTinElem::setPreciseKind0 null elementRecord");
      return;
    }
    final char firstCol = elementRecord.charAt(0);
    if (firstCol != 'T') {
      Chk.wrt("DMTinElem::setPreciseKind0 not T element");
      return;
    }
    // Strings are immutable, so the record is copied, edited and stored again; a value outside 1
    // to 9 logs an error and returns before the store, which leaves the record unchanged.
    final StringBuffer sb = new StringBuffer(elementRecord);
    switch(K0) {
      case 1: sb.setCharAt(44, '1'); break;
      case 2: sb.setCharAt(44, '2'); break;
      case 3: sb.setCharAt(44, '3'); break;
      case 4: sb.setCharAt(44, '4'); break;
      case 5: sb.setCharAt(44, '5'); break;
      case 6: sb.setCharAt(44, '6'); break;
      case 7: sb.setCharAt(44, '7'); break;
      case 8: sb.setCharAt(44, '8'); break;
      case 9: sb.setCharAt(44, '9'); break;
      default: {
        ErrorLog.println("DMTinElem::setPreciseKind0 invalid value=" + K0); return;
      }
    } // switch ___
    elementRecord = sb.toString();
  } //setPreciseKind0___


  @Override
  public void setPreciseKind1(final int K1) {
    if (elementRecord == null ) {
      ErrorLog.println("DMTinElem::setPreciseKind1 null elementRecord");
      return;
    }
    final char firstCol = elementRecord.charAt(0);
    // Column 45 is changed only for records whose first column is 'T'.
    if (firstCol != 'T') {
      Chk.wrt("DMTinElem::setPreciseKind1 not T element");
      return;
    }
    // A K1 outside 1 to 9 returns from the default branch before the store, so column 45 keeps its
    // old digit.
    final StringBuffer sb = new StringBuffer(elementRecord);
    switch(K1) {
      case 1: sb.setCharAt(45, '1'); break;
      case 2: sb.setCharAt(45, '2'); break;
      case 3: sb.setCharAt(45, '3'); break;
      case 4: sb.setCharAt(45, '4'); break;
      case 5: sb.setCharAt(45, '5'); break;
      case 6: sb.setCharAt(45, '6'); break;
      case 7: sb.setCharAt(45, '7'); break;
      case 8: sb.setCharAt(45, '8'); break;
      case 9: sb.setCharAt(45, '9'); break;
      default: {
        ErrorLog.println("DMTinElem::setPreciseKind1 invalid value=" + K1); return;
      }
    } // switch ___
    elementRecord = sb.toString();
  } //setPreciseKind1___



  /** 各三角形の点にパッチによる補正を加える。
   * @return 全ての点で成功したとき、または三角形が無いときtrue。
   * 三角形配列が無いとき、または失敗時はfalse
   */
  public boolean transoformByPatchJGD_z(final int patchNumber, final RectGridBL patchRect, final boolean debug) {
    if (arrayListTriPoint == null) {
      ErrorLog.println("DMGridElem::transoformByPatchJGD_z arrayListTriPoint is null");
      return false;
    }
    // An empty list gives null here and counts as success; the loop stops at the first point that
    // fails, and the points after it are not processed.
    TriPoint[] points = getTriPointArray(false);
    if (points == null) {
      return true;
    }
    TriPoint point;
    for (int ii = 0; ii < points.length; ii++) {
      point = points[ii];
      if (!point.transoformByPatchJGD_z(patchNumber, patchRect, debug)) {
        ErrorLog.println("DMTinElem::transoformByPatchJGD_z fail at ii = " + ii);
        return false;
      }
    } // ii ___
    Chk.wrt("DMGridElem::transoformByPatchJGD_z ok triPoint.length = " + Fmt.insertComma(points.length));
    return true;
  } //transoformByPatchJGD_z___

} //class DMTinElem___
