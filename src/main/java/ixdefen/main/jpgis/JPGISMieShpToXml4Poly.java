/*
 * Loads a CSV that maps a polyline name and a polygon name, with an optional classification code,
 * to curve and surface names. It finds entries by polyline name or by curve name. readCsvFile
 * rejects the file unless its first cell is the fixed identifier, then turns every qualifying row
 * into an entry. A bad code in the third column makes the whole read return null once all rows
 * have been checked. The two lookups scan the returned array and return the first exact match, or
 * null.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 1行1列が「JPGISMieShpToXml3Poly」のCSVへの入力・操作を行う
 */
public class JPGISMieShpToXml4Poly
{
  // ============================================================
  private static final String	CSV_FILE_ID = "JPGISMieShpToXml3Poly";

  /**
   * Stored as the code when the third column is blank, shorter than four characters, or not an
   * integer.
   */
  static final int CLASS_CODE_ANY = -1;

  // ============================================================
  /**
   * メンバ変数
   */
  private String namePolyline;
  private String namePolygon;
  private int classCode;
  private String nameCurve;
  private String nameSurface;

  /**
   * コンストラクタ
   */
  private JPGISMieShpToXml4Poly(
    String namePolyline,
    String namePolygon,
    int classCode,
    String nameCurve,
    String nameSurface)
  {
    this.namePolyline = namePolyline;
    this.namePolygon = namePolygon;
    this.classCode = classCode;
    this.nameCurve = nameCurve;
    this.nameSurface = nameSurface;
  }

  // ============================================================
  /**
   * アクセサ
   */
  String getNamePolygon()
  {
    return namePolygon;
  }

  int getClassCode()
  {
    return classCode;
  }

  String getNameSurface()
  {
    return nameSurface;
  }

  // ============================================================
  /**
   * ポリライン名に対応する表を得る
   * @param namePolyline
   */
  static JPGISMieShpToXml4Poly getTableForClassCode(
    JPGISMieShpToXml4Poly[] jpgisMieShpToXml4Poly,
    String namePolyline)
  {
    if ( jpgisMieShpToXml4Poly == null )
    {
      ErrorLog.println(
        "JPGISMieShpToXml4Poly::getTableForClassCode null jpgisMieShpToXml4Poly");
      return null;
    }
    for ( int i = 0; i < jpgisMieShpToXml4Poly.length; i ++ )
    {
      // The comparison is exact and case-sensitive, and the first match wins when names repeat.
      // The argument must not be null, since String.compareTo throws NullPointerException on it.
      // Stored names are never null because readCsvFile skips rows with an empty first column.
      if ( jpgisMieShpToXml4Poly[i].namePolyline.compareTo(namePolyline) == 0 )
      {
        return jpgisMieShpToXml4Poly[i];
      }
    }
    return null;
  }

  static JPGISMieShpToXml4Poly getTableForCurveName(
    JPGISMieShpToXml4Poly[] jpgisMieShpToXml4Poly,
    String nameCurve)
  {
    if ( jpgisMieShpToXml4Poly == null )
    {
      ErrorLog.println(
        "JPGISMieShpToXml4Poly::getTableForClassCode null jpgisMieShpToXml4Poly");
      return null;
    }
    for ( int i = 0; i < jpgisMieShpToXml4Poly.length; i ++ )
    {
      // Same first-match rule as getTableForClassCode, keyed on the fourth column, which
      // readCsvFile guarantees is non-empty.
      if ( jpgisMieShpToXml4Poly[i].nameCurve.compareTo(nameCurve) == 0 )
      {
        return jpgisMieShpToXml4Poly[i];
      }
    }
    return null;
  }

  // ============================================================
  /**
   * JPGISMieShpToXml4Poly[]をCSVファイルから作成する
   * @param file
   * @param report
   */
  static JPGISMieShpToXml4Poly[] readCsvFile(File file, Reportable report)
  {
    ArrayList<JPGISMieShpToXml4Poly> list;

    String fileFullName = file.getAbsolutePath();

    CSVData csvFile = new CSVData();
    if ( !csvFile.readCsvFile(
      file.getAbsolutePath(), file.getName(), report) )
    {
      return null;
    }
    int rowCount = csvFile.getRowCount();

    if ( rowCount <= 0 )
    {
      report.report(Reportable.WARNING,
        fileFullName+"の行数が0です");
      return null;
    }
    list = new ArrayList<JPGISMieShpToXml4Poly>(rowCount);

    boolean isOK = true;

    String titleColumn0 = csvFile.getString(0, 0);
    if ( titleColumn0 == null
      || titleColumn0.compareTo(CSV_FILE_ID) != 0 )
    {
      report.report(Reportable.WARNING,
        fileFullName+"の1行1列が「"+CSV_FILE_ID+"」ではありません");
      return null;
    }

    for ( int i = 0; i < rowCount; i ++ )
    {
      csvFile.getColumnCount(i);

      String[] val = csvFile.getString(i);
      // Columns 1, 2, 4 and 5 (indices 0, 1, 3, 4) must be present and non-empty. Column 3,
      // holding the code, may be empty. Rows failing this test are skipped without a warning.
      if ( val == null || val.length < 5
        || val[0] == null || val[1] == null
        || val[3] == null || val[4] == null
        || val[0].length() == 0 || val[1].length() == 0
        || val[3].length() == 0 || val[4].length() == 0)
      {
        continue;
      }

      // 1列が「c」「C」で始まる行はコメント行
      char first = val[0].charAt(0);
      if ( first == 'c' || first == 'C' )
      {
        continue;
      }

      // A non-integer code is reported and marks the file bad. The loop still goes on, so every
      // such row is reported before null is returned.
      if ( val[2] != null && val[2].length() > 0 && !StringUtil.isIntegerNumber(val[2]) )
      {
        report.report(Reportable.WARNING,
          file.getName()+"の"+(i+1)+"行3列の「"+val[2]
          +"」が整数ではありません");
        isOK = false;
      }

      String namePolyline = val[0];
      String namePolygon = val[1];
      // A code needs at least four characters to be kept: "1234" gives 1234, while "123" passes
      // the integer check above yet is stored as CLASS_CODE_ANY (-1).
      int classCode = (val[2] != null && val[2].length() >= 4
        && StringUtil.isIntegerNumber(val[2])
        )? StringUtil.parseInt(val[2]): CLASS_CODE_ANY;
      String nameCurve = val[3];
      String nameSurface = val[4];

      JPGISMieShpToXml4Poly thisOne = new JPGISMieShpToXml4Poly(
        namePolyline, namePolygon, classCode, nameCurve, nameSurface);
      list.add(thisOne);

    } // for
    if ( !isOK )
    {
      return null;
    }

    if ( list.isEmpty() )
    {
      report.report(Reportable.WARNING,
        fileFullName+"に有効な設定がありません");
      return null;
    }

    Object[] obj = list.toArray();
    JPGISMieShpToXml4Poly[] result = new JPGISMieShpToXml4Poly[obj.length];
    System.arraycopy(obj, 0, result, 0, obj.length);

    // Only a file with at least one entry and no bad codes reaches this report.
    report.reportOpen(file ,"設定項目数="+Fmt.insertComma(result.length));
    return result;
  } // readCsvFile()


} // class
