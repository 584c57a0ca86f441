/*
 * A surveyed point that keeps its position as Point3d coordinates plus the raw CSV columns of its
 * row and the GIKData it came from. The getters read columns at fixed zero-based indices and
 * return an empty string or 0 when the row is too short or the value is null. compareTo orders
 * points by name, and getAttrInfo builds a labelled attribute list from the raw values and the
 * owning file.
 */
package ixdefen.file.gik;

import ixdefen.util.AttrInfo;
import ixdefen.util.Lang;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class GIKPoint extends Point3d implements Comparable{

// csvのカラムindex
static final int COLUMN_SYSTEM=2; // 測地系コード

/**
 * Columns 11 and 12 hold the coordinates; the reader puts column 11 into y and column 12 into x.
 */
static final int COLUMN_NAME=10; // 名称
static final int COLUMN_X=11;
static final int COLUMN_Y=12;

static final int COLUMN_ELEVATION=13; // 標高
static final int COLUMN_GROUND_HEIGHT=14; // 地盤高

static final int COLUMN_SETUP_KIND=17; // 設置区分
static final int COLUMN_MARKER_CLASS=23; // 標識種別

static final int COLUMN_BOUND_MAP=38; // 所属図面名

// 地盤高の小数点
public static final int DECIMAL_PLACE_GROUND_HEIGHT=2;

// ファイルから読み込んだそのままの文字列
private String[] columnString;

// 所属するデータ
private GIKData gikData;

/**
 * x,y,zはdouble
 */
public GIKPoint(double x,double y,double z,String[] columnString,GIKData gikData){
  super(x,y,z);
  this.columnString=columnString;
  this.gikData=gikData;
}

public final double getCoordX(){
  return x;
}
public final double getCoordY(){
  return y;
}
public final double getCoordZ(){
  return z;
}

public final String getName(){
  if(columnString!=null&&columnString.length>COLUMN_NAME&&
  columnString[COLUMN_NAME]!=null){
    return columnString[COLUMN_NAME];
  }
  return "";
}
/**
 * Returns column 12, the text the reader parsed into x; getStrY likewise returns column 11.
 */
public final String getStrX(){
  if(columnString!=null&&columnString.length>COLUMN_Y&&
  columnString[COLUMN_Y]!=null){
    return columnString[COLUMN_Y];
  }
  return "";
}
public final String getStrY(){
  if(columnString!=null&&columnString.length>COLUMN_X&&
  columnString[COLUMN_X]!=null){
    return columnString[COLUMN_X];
  }
  return "";
}

public final String getElevation(){
  if(columnString!=null&&columnString.length>COLUMN_ELEVATION&&
  columnString[COLUMN_ELEVATION]!=null){
    return columnString[COLUMN_ELEVATION];
  }
  return "";
}

public final String getGroundHeight(){
  if(columnString!=null&&columnString.length>COLUMN_GROUND_HEIGHT&&
  columnString[COLUMN_GROUND_HEIGHT]!=null){
    return columnString[COLUMN_GROUND_HEIGHT];
  }
  return "";
}

public final int getSetupKind(){
  if(columnString!=null&&columnString.length>COLUMN_SETUP_KIND&&
  columnString[COLUMN_SETUP_KIND]!=null){
    // The setup kind and marker class are parsed from text on each call rather than stored.
    return StringUtil.parseInt(columnString[COLUMN_SETUP_KIND]);
  }
  return 0;
}

public final int getMarkerClass(){
  if(columnString!=null&&columnString.length>COLUMN_MARKER_CLASS&&
  columnString[COLUMN_MARKER_CLASS]!=null){
    return StringUtil.parseInt(columnString[COLUMN_MARKER_CLASS]);
  }
  return 0;
}

public final String getBoundMap(){
  if(columnString!=null&&columnString.length>COLUMN_BOUND_MAP&&
  columnString[COLUMN_BOUND_MAP]!=null){
    return columnString[COLUMN_BOUND_MAP];
  }
  return "";
}

public boolean is3D(){
  // The reader starts z at -999 and keeps it when the row has no usable height, so this tells
  // whether a height was read.
  return z>-999;
}


/**
 * Indexes columnString directly up to column 14, so it needs an array of at least 15 entries; rows
 * from the reader always have 40, though entries can be null.
 */
public AttrInfo getAttrInfo(){
  ///////////////////////////////////
  // 属性情報の作成
  ///////////////////////////////////
  AttrInfo attrInfo=new AttrInfo(10); // 10項目くらいに空欄付き

  boolean isMain=gikData.isMain();

  String lineSeparate=null;

  /////////////////////////////////
  // CSVの生の値のまま
  /////////////////////////////////
  attrInfo.addAttribute(Lang.select("点名称","point name"),columnString[COLUMN_NAME],
                        lineSeparate,false,false);

  attrInfo.addAttribute(Lang.select("X座標","X coord"),columnString[COLUMN_X],lineSeparate,
                        false,false);
  attrInfo.addAttribute(Lang.select("Y座標","Y coord"),columnString[COLUMN_Y],lineSeparate,
                        false,false);
  attrInfo.addAttribute(Lang.select("標高","elevation"),columnString[COLUMN_ELEVATION],lineSeparate,
                        false,false);
  attrInfo.addAttribute(Lang.select("地盤高","ground height"),columnString[COLUMN_GROUND_HEIGHT],lineSeparate,
                        false,false);

  //////////////////
  // ソース
  //////////////////
  attrInfo.addAttribute(null,null,lineSeparate,false,false); // 空行
  // After a blank row, the source file name and whether it is a main or auxiliary file are added.
  attrInfo.addAttribute(Lang.select("ファイル名","file name"),gikData.getFileName(),lineSeparate,
                        false,false);
  attrInfo.addAttribute(Lang.select("タイプ","file type"),
                        Lang.select(isMain ? "街区点":"補助点",isMain ? "main":"sub"),lineSeparate,
                        false,false);

  return attrInfo;
}

public int compareTo(Object obj){
  // 点名称の順、nullは小さい側
  GIKPoint point=(GIKPoint)obj;

  // Null names sort before any name; two names compare by String.compareTo, so "A10" comes before
  // "A2".
  String pointName0=columnString[GIKPoint.COLUMN_NAME];
  String pointName1=point.columnString[GIKPoint.COLUMN_NAME];
  if(pointName0!=null&&pointName1!=null){
    return pointName0.compareTo(pointName1);
  }else if(pointName0!=null){
    return 1;
  }else if(pointName1!=null){
    return -1;
  }else{
    return 0; // どちらもnull
  }
}

}
