/*
 * Reads a CSV file into a lookup table keyed by graphic code, where each code in 0 to CODE_SIZE-1
 * maps to a major class, a minor class, a name, a geometry type, a shape file name and a
 * delete-inside flag. readCsvFile validates each row, fills parallel arrays indexed by the code
 * and hands them to the constructor. The getters then check the code's range and return the stored
 * entry. Missing or out-of-range entries produce a warning through Reportable and a null, false or
 * unknown result.
 */
package ixdefen.main.nts;

import java.io.File;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * NTSファイルの図式コードとSHPファイルの対応を格納する<br>
 * CSVファイルのデータ：<br>
 * 列１：図式コード（大分類）<br>
 * 列２：図式コード（小分類）<br>
 * 列３：図式コード<br>
 * 列４：図式コード名<br>
 * 列５：データタイプ（点 or 線 or 面）<br>
 * 列６：SHPファイル<br>
 * 列７：空白でなければ内部を削除する<br>
  */
public class NTSToShpTable{
  /**
   * データタイプ<br>
   * "点"　NTS_GEOMETRY_POINT<br>
   * "線"　NTS_GEOMETRY_POLYLINE<br>
   * "面"　NTS_GEOMETRY_POLYGON
   */
  static final int NTS_GEOMETRY_UNKNOWN = 0;
  /**
   * geometryType holds these values, and NTS_GEOMETRY_UNKNOWN is 0, the default for a new int
   * array, so a code that never received a valid type row reads as unknown.
   */
  static final int NTS_GEOMETRY_POINT = 1;
  static final int NTS_GEOMETRY_POLYLINE = 2;
  static final int NTS_GEOMETRY_POLYGON = 3;
  /**
   * Every array built by readCsvFile has this length, so valid codes run from 0 to 9999 and rows
   * outside that range are rejected.
   */
  private static final int CODE_SIZE = 10000;
  private String fullName;

  /**
   * All six arrays are parallel: index i describes graphic code i, and unfilled slots stay null, 0
   * or false.
   */
  private String [] graphicCodeBig;
  private String [] graphicCodeSmall;
  private String [] graphicCodeName;
  private int [] geometryType;
  private String [] shapeFileName;
  private boolean [] deleteInside;

  /**
   * The arrays are stored by reference, so later writes by the caller to the same arrays show
   * through this table; fullName is kept only for warning messages.
   */
  NTSToShpTable(
              final String [] sGraphicCodeBig  //[i]
              , final String [] sGraphicCodeSmall  //[i]
              , final String [] sGraphicCodeName   //[i]
              , final int [] iGeometryType //[i]
              , final String [] sshapeFileName  //[i]
              , final boolean [] bDeleteInside
              , String sFullName){
    graphicCodeBig = sGraphicCodeBig;
    graphicCodeSmall = sGraphicCodeSmall;
    graphicCodeName = sGraphicCodeName;
    geometryType = iGeometryType;
    shapeFileName = sshapeFileName;
    deleteInside = bDeleteInside;
    fullName = sFullName;
  }

  /**
   * Dumps each non-null shape file name with its code index to Chk for inspection; codes with no
   * shape file are skipped.
   */
  public void chkWrt(){
    Chk.wrt("NTSToShpTable::chkWrt...");
    if(shapeFileName != null){
      for(int i=0; i<shapeFileName.length; ++i){
        if(shapeFileName[i] != null)
          Chk.wrt(i + "," + shapeFileName[i]);
      }
    }
  }

  /**
   * 図式コードに対応する図式大分類を返す
   * @param   graphicCode  図式コード
   * @param   reportable   エラーを報告するクラス
   * @return  graphicCodeに対応するGraphicCodeBig
   */
  public String getGraphicBig(final int graphicCode, Reportable reportable) {
    // An out-of-range code warns and also logs to Chk, while an in-range but null or empty entry
    // only warns; reportable is dereferenced without a null check, so callers must pass one.
    if(graphicCode < 0 || graphicCode >= graphicCodeBig.length){
      reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
          "に対応する大分類が" + fullName + "に定義されていません");
      Chk.wrt("NTSToShp0Table::getGraphicBig out code=" + graphicCode);
      return null;
    }
    String rtn = graphicCodeBig[graphicCode];
    if (rtn == null || rtn.length() <= 0) {
      reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
          "に対応する大分類が" + fullName + "に定義されていません");
      return null;
    }
    return rtn;
  }

  /**
   * 図式コードに対応する図式中分類を返す
   * @param   graphicCode  図式コード
   * @param   reportable   エラーを報告するクラス
   * @return  graphicCodeに対応するGraphicCodeSmall
   */
  public String getGraphicSmall(final int graphicCode, Reportable reportable) {
    // Same lookup pattern as getGraphicBig, applied to the minor-class array.
    if (graphicCode < 0 || graphicCode >= graphicCodeSmall.length) {
      reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
          "に対応する分類が" + fullName + "に定義されていません");
      Chk.wrt("NTSToShp0Table::getGraphicSmall out code=" + graphicCode);
      return null;
    }
    String rtn = graphicCodeSmall[graphicCode];
    if (rtn == null || rtn.length() <= 0) {
      reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
          "に対応する分類が" + fullName + "に定義されていません");
      return null;
    }
    return rtn;
  }

  /**
   * 図式コードに対応する名称を返す
   * @param   graphicCode  図式コード
   * @param   reportable   エラーを報告するクラス
   * @return  graphicCodeに対応するGraphicCodeName
   */
  public String getGraphicName(final int graphicCode, Reportable reportable) {
    // Unlike the other string getters, this one accepts a null reportable and then returns null
    // silently.
    if (graphicCode < 0 || graphicCode >= graphicCodeName.length) {
      if(reportable != null){
        reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
            "に対応する名称が" + fullName + "に定義されていません");
        Chk.wrt("NTSToShp0Table::getGraphicName out code=" + graphicCode);
      }
      return null;
    }

    String rtn = graphicCodeName[graphicCode];
    if (rtn == null || rtn.length() <= 0) {
      if(reportable != null)
        reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
            "に対応する名称が" + fullName + "に定義されていません");
      return null;
    }
    return rtn;
  }

  /**
   * 図式コードに対応する図式大分類、中分類、名称を返す
   * @param   graphicCode  図式コード
   * @param   reportable   エラーを報告するクラス
   * @return  graphicCodeに対応するGraphicCodeBigSmallName
   */
  public String getGraphicBigSmallName(final int graphicCode, Reportable reportable) {
    // Each getter reports separately, so a code undefined in every column can raise three
    // warnings; e.g. code 5 with big "A", no small and name "B" yields "[A]-[]-[B]".
    String big = getGraphicBig(graphicCode, reportable);
    String small = getGraphicSmall(graphicCode, reportable);
    String name = getGraphicName(graphicCode, reportable);

    if (big == null) {
      big = "";
    }
    if (small == null) {
      small = "";
    }
    if (name == null) {
      name = "";
    }
    return "[" + big + "]-[" + small + "]-[" + name + "]";
  }

  /**
   * 図式コードに対応するデータタイプ（点、線、面）を返す
   * @param   graphicCode  図式コード
   * @return  graphicCodeに対応するデータタイプ
   */
  public int getGraphicTypeInt(final int graphicCode){
    // No warning is raised here; an in-range code without a valid type row also returns
    // NTS_GEOMETRY_UNKNOWN because the array slot holds 0.
    if (graphicCode < 0 || graphicCode >= geometryType.length) {
      Chk.wrt("NTSToShp0Table::getGraphicTypeCode out code=" + graphicCode);
      return NTS_GEOMETRY_UNKNOWN;
    }
    return geometryType[graphicCode];
  }

  boolean isDeleteInside(final int graphicCode){
    // The bound is taken from geometryType, and readCsvFile gives it the same length as
    // deleteInside, so the index stays valid for tables built there.
    if (graphicCode < 0 || graphicCode >= geometryType.length) {
      Chk.wrt("NTSToShp0Table::isDeleteInside out code=" + graphicCode);
      return false;
    }
    return deleteInside[graphicCode];
  }


  /**
   * 図式コードに対応するデータタイプ（点、線、面）を返す
   * @param   graphicCode  図式コード
   * @param   reportable   エラーを報告するクラス
   * @return  graphicCodeに対応するデータタイプ
   */
  public String getGraphicTypeString(final int graphicCode, Reportable reportable) {
    if (graphicCode < 0 || graphicCode >= geometryType.length) {
      reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
          "に対応するデータタイプが" + fullName + "に定義されていません");
      Chk.wrt("NTSToShp0Table::getGraphicTypeString out code=" + graphicCode);
      return null;
    }
    // Converts the stored constant back to the same character readCsvFile accepted, so "点", "線"
    // and "面" round-trip.
    switch(geometryType[graphicCode]){
      case NTS_GEOMETRY_UNKNOWN:
        reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
            "に対応するデータタイプが" + fullName + "に定義されていません");
        return null;
      case NTS_GEOMETRY_POINT:
        return "点";
      case NTS_GEOMETRY_POLYLINE:
        return "線";
      case NTS_GEOMETRY_POLYGON:
        return "面";
    }
    // Reached only when the stored value is none of the four constants, which can happen only for
    // arrays passed in directly to the constructor.
    reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
        "に対応するデータタイプが" + fullName + "に定義されていません");
    return null;
  }


  /**
   * 図式コードに対応するシェープファイル名を返す
   * @param   graphicCode  図式コード
   * @param   reportable   エラーを報告するクラス
   * @return  graphicCodeに対応するシェープファイル名
   */
  public String getShapeFileName(final int graphicCode, Reportable reportable){
    // Same range and empty checks as the other string getters, with reportable again required to
    // be non-null.
    if (graphicCode < 0 || graphicCode >= shapeFileName.length) {
      reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
          "に対応するシェープファイル名が" + fullName + "に定義されていません");
      Chk.wrt("NTSToShpTable::getShapeFileName out code=" + graphicCode);
      return null;
    }
    String rtn = shapeFileName[graphicCode];
    if (rtn == null || rtn.length() <= 0) {
      reportable.report(Reportable.WARNING, "図式コード=" + graphicCode +
          "に対応するシェープファイル名が" + fullName + "に定義されていません");
      return null;
    }
    return rtn;
  }

  /**
   * Returns the longest byte length of any non-null major class, using the platform default
   * charset through getBytes(); it starts at 1 so an all-null table still gives 1, e.g. "ab" and
   * "道路" in UTF-8 give 2 and 6, so 6.
   */
  public int getMaxByteGrahicCodeBig(){
    int rtn = 1;
    if(graphicCodeBig != null){
      for(int i=0; i<graphicCodeBig.length; ++i){
        if(graphicCodeBig[i] != null){
          int iLen = graphicCodeBig[i].getBytes().length;
          if(iLen > rtn)
            rtn = iLen;
        }
      }
    }
    return rtn;
  }

  /**
   * Same byte-length scan as getMaxByteGrahicCodeBig, over the minor classes.
   */
  public int getMaxByteGrahicCodeSmall(){
    int rtn = 1;
    if(graphicCodeSmall != null){
      for(int i=0; i<graphicCodeSmall.length; ++i){
        if(graphicCodeSmall[i] != null){
          int iLen = graphicCodeSmall[i].getBytes().length;
          if(iLen > rtn)
            rtn = iLen;
        }
      }
    }
    return rtn;
  }

  /**
   * Same byte-length scan as getMaxByteGrahicCodeBig, over the names.
   */
  public int getMaxByteGrahicCodeName(){
    int rtn = 1;
    if(graphicCodeName != null){
      for(int i=0; i<graphicCodeName.length; ++i){
        if(graphicCodeName[i] != null){
          int iLen = graphicCodeName[i].getBytes().length;
          if(iLen > rtn)
            rtn = iLen;
        }
      }
    }
    return rtn;
  }

  /**
   * 重複を除いたシェープファイル名の一覧を求める
   * @return  シェープファイル名の一覧、無ければnull
   */
  public String [] getShapeFileNames(){
    if(shapeFileName == null || shapeFileName.length == 0){
      ErrorLog.println("NTSToShpTable::getShapeFileNames null shapeFileName");
      return null;
    }

    // The set collapses codes that share a shape file, so each file name appears once; its
    // iteration order, not CSV order, sets the order of the returned array.
    HashSet<String> names = new HashSet<String>(shapeFileName.length);

    for(int i=0; i<shapeFileName.length; ++i){
      if(shapeFileName[i] != null && shapeFileName[i].length() != 0){
        if (!names.contains(shapeFileName[i])) {
          names.add(shapeFileName[i]);
        }
      }
    }
    // Returns null rather than an empty array when every entry is null or empty.
    if(names.isEmpty()){
      ErrorLog.println("NTSToShpTable::getShapeFileNames empty");
      return null;
    }

    // toArray yields Object[], so the names are copied element by element into a String[].
    Object [] objs = names.toArray();
    String [] rtn = new String[objs.length];
    System.arraycopy(objs, 0, rtn, 0, objs.length);
    return rtn;
  }

  /**
   * True only when the code is in range and its stored type is the polygon constant; an
   * out-of-range code is logged to ErrorLog and treated as not a polygon.
   */
  final boolean isPolygon(final int i){
    if(i<0 || i>=geometryType.length){
      ErrorLog.println("NTSToShpTable::isPolygon graphicCode=" + i);
      return false;
    }
    if(geometryType[i] == NTSToShpTable.NTS_GEOMETRY_POLYGON)
      return true;
    else
      return false;
  }

  /**
   * 図式コードとshapeタイプのテーブルをCSVファイルから読み込む<br>
   * @param   fullName ファイル名
   * @param   reportable エラーを報告するクラス
   * @return  読み込んだ情報
   */
  public static NTSToShpTable readCsvFile(
      String fullName,
      Reportable reportable){
    // A null or empty path stops loading before any file access, and reportable may be null here,
    // in which case failures return null silently.
    if(fullName == null || fullName.length() == 0){
      if(reportable != null)
        reportable.report(Reportable.WARNING,
        "線の太さと線種を指定するファイル名が指定されていません");
      return null;
    }

    File file = new File(fullName);
    if (!file.exists()) {
      if (reportable != null) {
        reportable.report(Reportable.WARNING,
                          file.getAbsolutePath() + "がありません");
      }
      return null;
    }

    if (!file.canRead()) {
      if (reportable != null) {
        reportable.report(Reportable.WARNING,
                          file.getAbsolutePath() + "の読み込みが禁止されています");
      }
      return null;
    }

    // CSVData reads and reports its own errors; a false result aborts with null and no partial
    // table.
    CSVData csv = new CSVData();

    if (!csv.readCsvFile(file.getAbsolutePath(), file.getName(), reportable)) {
      return null;
    }


    // Column indices are zero-based, and the warning messages add 1 so they show one-based row and
    // column numbers to the user.
    final int columnGraphicCodeBig = 0;
    final int columnGraphicCodeSmall = 1;
    final int columnGraphicCode = 2;
    final int columnGraphicCodeName = 3;
    final int columnGraphicCodeType = 4;
    final int columnIdentifierShape = 5;
    final int columnIdentifierDeleteInside = 6;

    // The arrays are allocated at full CODE_SIZE regardless of how many rows the file has, so any
    // code in range can be indexed directly.
    String []sGraphicCodeBig = new String [CODE_SIZE];
    String []sGraphicCodeSmall = new String [CODE_SIZE];
    String []sGraphicCodeName = new String [CODE_SIZE];
    int []iGraphicCodeType = new int [CODE_SIZE];
    String []sUssfName = new String[CODE_SIZE];
    boolean []bDeleteInside = new boolean[CODE_SIZE];

    //見出し行を無視するため１からカウント
    for(int i=1; i<csv.getRowCount(); ++i){
      // Rows shorter than six columns are skipped without a warning; the seventh, delete-inside
      // column is optional.
      if(csv.getColumnCount(i) < 6)
        continue;
      String str1 = csv.getString(i, columnGraphicCode);
      if(str1 == null || str1.length() == 0)
        continue;
      // The reported position is one-based, e.g. row index 3 with code column 2 is shown as row 4,
      // column 3.
      if(!StringUtil.isIntegerNumber(str1)){
        if(reportable != null){
          reportable.report(Reportable.WARNING,
              file.getAbsolutePath() + "の" + (i + 1) +
              "行" + (columnGraphicCode + 1) + "列=[" +
              str1 + "]が整数ではありません");
        }
        continue;
      }
      int iCode = StringUtil.parseInt(str1);
      // The range check must come before the code is used as an index, otherwise an out-of-range
      // code would throw ArrayIndexOutOfBoundsException.
      if(iCode < 0 || CODE_SIZE <= iCode){
        if(reportable != null){
          reportable.report(Reportable.WARNING,
              file.getAbsolutePath() + "の" + (i + 1) +
              "行" + (columnGraphicCode + 1) + "列=[" +
              str1 + "]が0から" + (CODE_SIZE - 1) + "の範囲外です");
        }
        continue;
      }

      // Fields are stored one at a time and each empty field skips the rest of the row, so a row
      // with major and minor set but no name keeps those two; getGraphicBig then returns a value
      // while getGraphicName returns null.
      str1 = csv.getString(i, columnGraphicCodeBig);
      if(str1 == null || str1.length() == 0){
        if(reportable != null){
          reportable.report(Reportable.WARNING,
              file.getAbsolutePath() + "の" + (i + 1) +
              "行" + (columnGraphicCodeBig + 1) + "列が空白です");
        }
        continue;
      }
      sGraphicCodeBig[iCode] = str1;

      str1 = csv.getString(i, columnGraphicCodeSmall);
      if(str1 == null || str1.length() == 0){
        if(reportable != null){
          reportable.report(Reportable.WARNING,
              file.getAbsolutePath() + "の" + (i + 1) +
              "行" + (columnGraphicCodeSmall + 1) + "列が空白です");
        }
        continue;
      }
      sGraphicCodeSmall[iCode] = str1;


      str1 = csv.getString(i, columnGraphicCodeName);
      if(str1 == null || str1.length() == 0){
        if(reportable != null){
          reportable.report(Reportable.WARNING,
              file.getAbsolutePath() + "の" + (i + 1) +
              "行" + (columnGraphicCodeName + 1) + "列が空白です");
        }
        continue;
      }
      sGraphicCodeName[iCode] = str1;

      str1 = csv.getString(i, columnGraphicCodeType);
      if(str1 == null || str1.length() == 0){
        if(reportable != null){
          reportable.report(Reportable.WARNING,
              file.getAbsolutePath() + "の" + (i + 1) +
              "行" + (columnGraphicCodeType + 1) + "列が空白です");
        }
        continue;
      }

      // compareTo(...) == 0 means an exact match, so text such as "点 " with a trailing space is
      // rejected and the type slot keeps its earlier value.
      if(str1.compareTo("点") == 0){
        iGraphicCodeType[iCode] = NTS_GEOMETRY_POINT;
      } else if(str1.compareTo("線") == 0){
        iGraphicCodeType[iCode] = NTS_GEOMETRY_POLYLINE;
      } else if(str1.compareTo("面") == 0){
        iGraphicCodeType[iCode] = NTS_GEOMETRY_POLYGON;
      } else {
        if(reportable != null){
          reportable.report(Reportable.WARNING,
              file.getAbsolutePath() + "の" + (i + 1) +
              "行" + (columnGraphicCodeType + 1) + "列が「" + str1 +
              "」で「点」「線」「面」以外です");
        }
        continue;
      }

      str1 = csv.getString(i, columnIdentifierShape);
      if(str1 == null || str1.length() == 0){
        if(reportable != null){
          reportable.report(Reportable.WARNING,
              file.getAbsolutePath() + "の" + (i + 1) +
              "行" + (columnIdentifierShape + 1) + "列が空白です");
        }
        continue;
      }
      // A repeated code overwrites the earlier row's values field by field, so the last valid row
      // for a code wins.
      sUssfName[iCode] = str1;

      // The column count is checked before reading the optional column, and any non-empty text
      // sets the flag to true; nothing here ever sets it back to false.
      if(csv.getColumnCount(i) >= 7){
        String deleteInside = csv.getString(i, columnIdentifierDeleteInside);

        if(deleteInside != null && deleteInside.length() > 0)
          bDeleteInside[iCode] = true;
      }
    }

    // The table is returned even when no row passed validation, in which case every lookup reports
    // the code as undefined.
    return new NTSToShpTable(
        sGraphicCodeBig
        , sGraphicCodeSmall
        , sGraphicCodeName
        , iGraphicCodeType
        , sUssfName
        , bDeleteInside
        , fullName);
  }

}
