/*
 * Holds one parcel outline from a SIM file: its parcel number, lot name, closed/open flag and
 * point numbers, with the coordinates kept by the superclass. Area and orientation come from the
 * signed area of the vertices. Lot-name placement runs through a TextPlacing object, created by
 * placingText or lazily by getPlaceNamePosition. getPlaceNamePosition turns the placed point into
 * a five-point text rectangle (textline), which getReferPoint and getTextPoint then use.
 * showPlaceText adds the lot name to the scene once until doneTextShow(false) clears the flag, and
 * draw2D fills or outlines the polygon.
 */
package ixdefen.file.sim;

import java.awt.Graphics2D;
import java.io.PrintStream;

import ixdefen.check.TextPlacing;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
*  画地の折線。
*/
public class SIMField extends SIMPolyline{

  // 画地番号
  private int     fieldNumber;
  // 地番
  private String  placeName;
  // 閉合か開放か
  private boolean isClosed;
  // 構成点の点番号
  private int[] coordNumber;


  /**
   * placingText replaces this on every call, but getPlaceNamePosition creates it only while it is
   * null. showPlaceText does nothing until it exists.
   */
  private TextPlacing textPlacing; // 文字配置のオブジェクト

  // 地番再表示の確認のためのフラグ
  // 再生時に表示済かどうか
  private boolean doneShowText = false;

  // 地番の配置線(地番位置確認のため)
  private Polyline3d textline;
 

/**************************************************************************/

  /**
  * 構築子<br>
  * データの取り込み
  */
  public SIMField(
    int        fieldNumber,
    String     placeName,
    boolean    isClosed,
    int[]      coordNumber,
    Polyline3d  polyline3d,
    SIMData  simData,
    int      lineNumber
  ){
    super(polyline3d, simData, lineNumber);


    this.fieldNumber = fieldNumber;
    this.placeName   = placeName;
    this.isClosed    = isClosed;
    this.coordNumber = coordNumber;
  }


  @Override
  public int getPointCount(){
    // The point-number array takes precedence over the vertex count. When both are missing, the
    // method logs the case and reports 0 points.
    if(coordNumber != null){
      return coordNumber.length;
    }else if(polyline3d != null){
      return polyline3d.size();
    }else{
      ErrorLog.println("SIMField::getPointCount no data");
      return 0;
    }
  }
  public final int[] getPointNumber(){ return coordNumber; }

  public final boolean isClosed(){ return isClosed; }

  public boolean canPlacing(){
    // Only closed parcels with a non-empty lot name qualify. SIMPlacing uses this test to skip
    // parcels before calling placingText.
    if(isClosed == false){
      // 閉合でない場合は処理しない。
      return false;
    }else{
      // 閉合の場合

      if(placeName != null && placeName.length() != 0){
        // 地番がある。これにだけ地番を付ける。
        return true;
      }else{
        // 地番がない。
        return false;
      }
    }
  }
  
  /**************************************************************************/
  
  /**
  * 面積を返す
  *
  * @return double 面積。閉合でない場合は0
  */
  public double getArea(){
    if(isClosed){
      // Geom2d.getArea gives a signed value whose sign isCounterClockWize reads as the winding
      // direction. A clockwise ring comes out negative, so the value is negated to give the plain
      // area.
      double val = Geom2d.getArea(polyline3d.size(),
                                 polyline3d.getX(),
                                 polyline3d.getY());
      if(val < 0.0){
        val = -val;
      }
      
      return val;
    }else{
      return 0.0;
    }

  }

  /**
  * 反時計回りかどうかを返す
  */
  public boolean isCounterClockWize(){
    double val = Geom2d.getArea(polyline3d.size(),
                               polyline3d.getX(),
                               polyline3d.getY());
    // A zero result, as for a degenerate ring, is reported as counter-clockwise.
    if(val >= 0.0){
      return true;
    }else{
      return false;
    }
  }


  /**************************************************************************/
  
  // デバッグ用ダンプ
  public void dump(PrintStream out, int indent){
    Util.printIndent(out,indent);
    out.println("SIMField::dump fieldNumber="+fieldNumber+
                              " placeName="+placeName+
                              " isClosed="+isClosed
                              );
  }

  /**************************************************************************/
  /**************************************************************************/
  
  public int getFieldNumber(){ return fieldNumber; }
  
  public   String  getPlaceName(){ return placeName; }

  /**
  * 地番を返す。この関数は表示や説明文字列に使用する
  * 地番がnullのときがあるのでnullチェックしてから返す。
  */
  public String getPlaceNameForMessage(){
    if(placeName == null){
      return "";
    }else{
      return placeName;
    }
  }


  public Polyline3d getTextline(){ return textline; }

  /**
  * このオブジェクトを参照するための基準点を返す。
  */
  @Override
  public Point3d getReferPoint(){
    if(textline != null){
      // 文字配置で文字表示位置が求まっている場合はそれを返す。
      Point3d pt = new Point3d();
      textline.getFirst(pt);
      return pt;
    }else{
      return polyline3d.getReferPoint(false);
    }
  }
  /**
  * 文字表示されている点の座標を返す。（水平の基準点）
  */
  public boolean getTextPoint(Point3d pt){
    if(textline == null){
      return false;
    }else{
      textline.getFirst(pt);
      return true;
    }
  }


  public TextPlacing getTextPlacing(){ return textPlacing; }

/**************************************************************************/
  
  /**
  * 文字位置を計算する
  */
  public  double[] getPlaceNamePosition(
    double       textVerticalSize, double textHorizontalSize,
    Point3d        pt
  ){

    // The centroid is summed directly into pt, so it is zeroed first. On the early null returns pt
    // is left at the origin.
    pt.x = 0.0;
    pt.y = 0.0;
    pt.z = 0.0;

    if(polyline3d == null){
      ErrorLog.println("SIMField::getPlaceNamePosition null polyline3d");
      return null;
    }
    if(isClosed == false){
      Chk.wrt("SIMField::getPlaceNamePosition not closed");
      return null;
    }

    // n includes the repeated closing vertex, and the raw arrays are handed to TextPlacing
    // unchanged.
    int n = polyline3d.npoints;
    double[] px = polyline3d.xpoints;
    double[] py = polyline3d.ypoints;
    double[] pz = polyline3d.zpoints;

    // 重心を求める

    // 最終点は重複しているので除く
    int n2 = n;
    // The earlier check guarantees isClosed, so the duplicated last point is always dropped. For
    // example, a square stored as five points is averaged over its four distinct corners.
    if(isClosed){
      n2--;
    }
    for(int i=0; i<n2; i++){
      pt.x += px[i];
      pt.y += py[i];
      pt.z += pz[i];
    }

    pt.x /= (double)n2;
    pt.y /= (double)n2;
    pt.z /= (double)n2;


    // Once created, the placement is reused. Later calls with different text sizes do not rerun
    // processPlacing unless placingText replaces the object.
    if(textPlacing == null){
      // 文字配置のオブジェクトがない場合は作成する
      boolean initZ = is3D();
      textPlacing
          = new TextPlacing(
              this.placeName, textVerticalSize, textHorizontalSize,
              n, px, py, pz,
              initZ
           );

      textPlacing.processPlacing();
    }

    if(textPlacing.isDone()){
      // 文字配置済みの場合は、配置結果を使用する。
      pt.x = textPlacing.getResultX();
      pt.y = textPlacing.getResultY();

    }else{
      // 文字配置していないか、または失敗の場合は
      // 重心の点を使用する。
      Chk.wrt("SIMField::getPlaceNamePosition use center");
    }


    
    // ＊＊＊＊文字表示位置を配置＊＊＊
    // 文字数と文字横サイズから幅を求めて配置する。

    double wx = textHorizontalSize * (double)placeName.length();
    // The box width is one character width per character of placeName, so placeName must be
    // non-null here (canPlacing guarantees that). For example, a 4-character name with horizontal
    // size 2.0 gives a width of 8.0, and the height is one vertical size.
    double wy = textVerticalSize;

    // The corners run counter-clockwise from pt as the lower-left corner. The fifth point repeats
    // the first to close the rectangle.
    double[] px2  = new double[5];
    double[] py2  = new double[5];
    double[] pz2  = new double[5];
    px2[0] = pt.x;      py2[0] = pt.y;       pz2[0] = pt.z;
    px2[1] = pt.x+wx; py2[1] = pt.y;       pz2[1] = pt.z;
    px2[2] = pt.x+wx; py2[2] = pt.y+wy+0; pz2[2] = pt.z;
    px2[3] = pt.x;     py2[3] = pt.y+wy;  pz2[3] = pt.z;
    px2[4] = pt.x;     py2[4] = pt.y;      pz2[4] = pt.z;

    // 描画用に配置線を記録
    textline = new Polyline3d(5,px2, py2, pz2);


    // 座標を返す
    double[] pout = new double[3*5];
    // The rectangle is flattened as x,y,z triples, giving 15 values: the five corners in the same
    // order as textline.
    int ii=0;
    for(int i=0; i<5; i++){
      pout[ii++] = px2[i];
      pout[ii++] = py2[i];
      pout[ii++] = pz2[i];
    }
    return pout;
  }

/**************************************************************************/

/**
* 画地の中に文字を配置する。<br>
* textPlacingオブジェクトを作成して、文字配置計算を実施する。
* @param textVerticalSize 文字縦サイズ
* @param textHorizontalSize 文字横サイズ
*/
  public boolean placingText(
    double       textVerticalSize,
    double       textHorizontalSize
  ){
    // These are the same guards as in getPlaceNamePosition, but both failures are logged as
    // errors.
    if(polyline3d == null){
      ErrorLog.println("SIMField::placingText null polyline3d");
      return false;
    }
    if(isClosed == false){
      ErrorLog.println("SIMField::placingText not closed");
      return false;
    }

    int n = polyline3d.npoints;
    double[] px = polyline3d.xpoints;
    double[] py = polyline3d.ypoints;
    double[] pz = polyline3d.zpoints;
    boolean initZ = is3D();


    // 文字配置のオブジェクトを作成する
    textPlacing
        = new TextPlacing(
            this.placeName, 
            textVerticalSize, textHorizontalSize,
            n, px, py, pz,
            initZ
         );

    // The new object discards any earlier placement result. Its success flag is returned
    // unchanged.
    if(textPlacing.processPlacing()){
      return true;
    }else{
      return false;
    }
    
  }


  /**********************************************************************/
  
  /**
  * 地番の表示済フラグを設定する
  */
  public final void doneTextShow(boolean flag){
    doneShowText = flag;
  }
  
  /**
  * 画地に地番を描画する。<br>
  * すでに描画済の地番は再表示しないようにする。
  * @param textVerticalSize 文字縦サイズ
  * @param textHorizontalSize 文字横サイズ
  */
  public final void showPlaceText(
    double       textVerticalSize,
    double       textHorizontalSize,
    Vector3d        vectorZ
  ){
    // Nothing can be shown until a placement object exists, whether from placingText or from an
    // earlier getPlaceNamePosition call.
    if(textPlacing == null){
      return;
    }

    // 既に地番表示済の場合は何もしない
    if(doneShowText){
      return;
    }else{
      // The flag is set before the position is computed, so a failed position still counts as
      // shown and will not be retried.
      doneShowText = true;
    }


    // ＊＊＊＊Attributeの用意＊＊＊＊
    Point3d pt = new Point3d();
    // This call also refreshes textline. The returned array only serves as a success test, and the
    // text is anchored at pt.
    double[] p = getPlaceNamePosition(textVerticalSize, textHorizontalSize, pt);
    if(p != null){
      simScene.addText(
          placeName,
          pt.x, pt.y, pt.z,
          0.0, textVerticalSize, vectorZ
      );
    }

  }

/**************************************************************************/
/**************************************************************************/

  /**
  * オブジェクトの属性情報配列を渡す。
  *
  * @return AttrInfo 属性情報の配列。
  */
  public AttrInfo getAttrInfo(){
    // There are six fixed rows; the line-number row, when present, is a seventh.
    int cap = 6;
    AttrInfo info = new AttrInfo(cap);

    info.addAttribute("区分", "D00", "画地", true, false);

    info.addAttribute("画地番号",    Integer.toString(fieldNumber),
                      null,
                      true, false);
    info.addAttribute("地番",        placeName,
                      null,
                      true, false);
    info.addAttribute("画地種別",    isClosed?"閉合型":"開放型",
                      null,
                      true, false);

    // An all-null row is inserted between the parcel attributes and the file attributes.
    info.addAttribute(
      null, null, null, false, false
    );
    info.addAttribute(
      "ファイル名", simData.getFileName(),
      null,
      false, false);


    // 行番号
    if(lineNumber > 0){
      // The line number is listed only when it is positive.
      String str = Integer.toString(lineNumber);
      info.addAttribute("行番号", str, null, false, false);
    }

    return info;
  } // end of getAttrInfo




/**************************************************************************/
/****************************************************************************/
  public void draw2D(
          Rect2d     r_map,   // 画面に表示すべき領域
          boolean    isFill,
          int        viewType,
          double[][] mpv,
          Graphics2D g2
          ){

      // 画面範囲を超えるかどうかをチェック
      // (r_mapがある場合のみチェック)
      if(r_map != null){
        // If the outline does not touch the visible map rectangle, nothing is drawn. A null
        // rectangle disables this test.
        if( ! r_map.isIntersectPolyline(polyline3d.size(),
                          polyline3d.getX(),
                          polyline3d.getY(),
                          false) ){
          // 画面範囲を超えるので、処理しない。
          return;
        }
      }

    // 塗りつぶし
    if(isFill){
      // isFill selects a filled polygon or an outline, and both are drawn at z 0.0 through mpv.
      DrawUtil.fillPolygon(
          polyline3d.size(),
          polyline3d.getX(),
          polyline3d.getY(),
          0.0,
          mpv,
          g2
          );

    // 輪郭を描画
    }else{
      DrawUtil.drawPolyline(
          polyline3d.size(),
          polyline3d.getX(),
          polyline3d.getY(),
          0.0f,
          mpv,
          g2
          );
    }
  }


}
