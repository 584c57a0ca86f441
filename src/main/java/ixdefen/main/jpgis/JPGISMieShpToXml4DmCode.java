/*
 * Loads a CSV table that pairs a classification code and a geometry type with an XML feature name,
 * and looks entries up in it. readCsvFile checks two header cells in the first row and turns each
 * later row into an entry. It converts the Japanese type label in column G to an English keyword
 * through toDataTypeE. It also records the absolute path of the last successfully read file in a
 * static field shared by all callers. getTableForClassCodeAndType takes the array that readCsvFile
 * returned and a Japanese type label, maps the label the same way, and returns the first entry
 * whose code and type match.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 分類コードとXML地物名の対応CSVへの入力・操作を行う
 */
public class JPGISMieShpToXml4DmCode
{
  // ============================================================
  private static final String	CSV_HEADER_CLASS_CODE = "分類コード";
  private static final String	CSV_HEADER_APP_SCHEMA = "応用スキーマ（name）";

  // ************************************************************
  private static final String	STRING_HYPHEN = "-";
  private static final String	STRING_UNUSED = "不要";

  // ************************************************************
  private static String	fileOpenCsvFullName;

  // ============================================================
  /**
   * メンバ変数
   */
  private int classCode;
  /**
   * Holds whatever toDataTypeE returned for column G, so besides the five English keywords it may
   * hold an unmapped label, an empty string or null.
   */
  private String dataTypeE;
  private String elementName;

  /**
   * コンストラクタ
   * @param classCode
   * @param dataTypeE
   * @param elementName
   */
  private  JPGISMieShpToXml4DmCode(
    int classCode,
    String dataTypeE,
    String elementName)
  {
    this.classCode = classCode;
    this.dataTypeE = dataTypeE;
    this.elementName = elementName;

    // An invalid type is only logged: the object is still built and readCsvFile still adds it. An
    // entry with a null, empty or unrecognised type can never be returned by
    // getTableForClassCodeAndType, because that lookup only compares against the five keywords.
    if ( dataTypeE == null || dataTypeE.length() == 0 )
    {
      ErrorLog.println("JPGISMieShpToXml4DmCode::JPGISMieShpToXml4DmCode null dataTupeE");
    }
    else
    {
      // The comparison ignores case, so a column G value written directly as "polygon" is accepted
      // just like the mapped "POLYGON".
      if ( dataTypeE.compareToIgnoreCase("DIRECTION") != 0
        && dataTypeE.compareToIgnoreCase("LINE") != 0
        && dataTypeE.compareToIgnoreCase("POINT") != 0
        && dataTypeE.compareToIgnoreCase("POLYGON") != 0
        && dataTypeE.compareToIgnoreCase("TEXT") != 0 )
      {
        ErrorLog.println("JPGISMieShpToXml4DmCode::JPGISMieShpToXml4DmCode unknown dataTypeE=["
          + dataTypeE + "]");
      }
    }
  }

  // ============================================================
  /**
   * アクセサ
   */
  int getClassCode()
  {
    return classCode;
  }

  private String getDataTypeE()
  {
    return dataTypeE;
  }

  String getElementName()
  {
    return elementName;
  }

  // ============================================================
  /**
   * 入力されたクラスコードとタイプ（面等）に対応する表を得る
   * @param classCode クラスコード
   */
  static JPGISMieShpToXml4DmCode getTableForClassCodeAndType(
    JPGISMieShpToXml4DmCode[] jpgisMieShpToXml4DmCode,
    int classCode,
    String dataTypeJ)
  {
    if ( jpgisMieShpToXml4DmCode == null )
    {
      ErrorLog.println(
        "JPGISMieShpToXml4DmCode::getTableForClassCodeAndType null jpgisMieShpToXml4DmCode");
      return null;
    }

    if ( dataTypeJ == null || dataTypeJ.length() == 0 )
    {
      ErrorLog.println(
        "JPGISMieShpToXml4DmCode::getTableForClassCodeAndType null dataTypeJ");
      return null;
    }

    // Only the five labels of toDataTypeE are mapped, by exact match; e.g. 面 becomes POLYGON. Any
    // other label comes back unchanged, and then this logs and returns null.
    String dataTypeE = toDataTypeE(dataTypeJ);
    if ( dataTypeE.equals(dataTypeJ) )
    {
      ErrorLog.println(
        "JPGISMieShpToXml4DmCode::getTableForClassCodeAndType not yet dataTypeJ=["
        + dataTypeJ + "]");
      return null;
    }


    // A linear scan returns the first match, so when the CSV has several rows with the same code
    // and type only the earliest one is ever used. The stored type is compared ignoring case.
    for ( int i = 0; i < jpgisMieShpToXml4DmCode.length; i ++ )
    {
      if ( jpgisMieShpToXml4DmCode[i].classCode == classCode
        && jpgisMieShpToXml4DmCode[i].getDataTypeE() != null
        && jpgisMieShpToXml4DmCode[i].getDataTypeE().compareToIgnoreCase(dataTypeE) == 0 )
      {
        return jpgisMieShpToXml4DmCode[i];
      }
    }
    // A miss is written through Chk.wrt rather than ErrorLog, and the caller gets null just as for
    // invalid arguments.
    Chk.wrt("JPGISMieShpToXml4DmCode::getTableForClassCodeAndType no for classCode="+classCode);
    return null;
  }

  // ============================================================
  /**
   * メンバ配列をCSVファイルから作成する
   * @param file
   * @param report
   */
  static JPGISMieShpToXml4DmCode[] readCsvFile(File file, Reportable report)
  {
    // ----------------------------------------------------------
    ArrayList<JPGISMieShpToXml4DmCode> list;

    // ----------------------------------------------------------
    String fileFullName = file.getAbsolutePath();

    // ----------------------------------------------------------
    CSVData csvFile = new CSVData();
    // On a read failure null is returned with no extra report here, and fileOpenCsvFullName keeps
    // its previous value.
    if ( !csvFile.readCsvFile(file.getAbsolutePath(), file.getName(), report) )
    {
      return null;
    }
    int rowCount = csvFile.getRowCount();

    // ----------------------------------------------------------
    if ( rowCount <= 0 )
    {
      report.report(Reportable.WARNING, fileFullName + "の行数が0です");
      return null;
    }
    list = new ArrayList<JPGISMieShpToXml4DmCode>(rowCount);

    // ----------------------------------------------------------
    boolean isOK = true;

    // ----------------------------------------------------------
    String titleColumn4Class = csvFile.getString(0, 3);
    // Row 0 is a header. Counting columns from A at index 0, index 3 is column D and index 14 is
    // column O. Both header texts must match exactly, or the whole file is rejected.
    if ( titleColumn4Class == null
      || titleColumn4Class.compareTo(CSV_HEADER_CLASS_CODE) != 0 )
    {
      report.report(Reportable.WARNING,
        fileFullName + "の1行D列が「" + CSV_HEADER_CLASS_CODE
        + "」ではありません");
      return null;
    }

    // ----------------------------------------------------------
    String titleColumn4ElementName = csvFile.getString(0, 14);
    if ( titleColumn4ElementName == null
      || titleColumn4ElementName.compareTo(CSV_HEADER_APP_SCHEMA) != 0 )
    {
      report.report(Reportable.WARNING,
        fileFullName + "の1行O列が「" + CSV_HEADER_APP_SCHEMA
        + "」ではありません");
      return null;
    }

    // ----------------------------------------------------------
    for ( int i = 1; i < rowCount; i ++ )
    {
      csvFile.getColumnCount(i);

      // ----------------------------------------------------------
      String[] val = csvFile.getString(i);
      // Data rows start at index 1. A row needs at least 15 cells so that column O (index 14)
      // exists; shorter rows are dropped without a warning.
      if ( val == null || val.length < 15 )
      {
        continue;
      }

      // ----------------------------------------------------------
      // 「平常時でも更新されたものには「更新」と記載する。」列が「不要」はスキップ
      if ( val[1] != null && val[1].compareTo(STRING_UNUSED) == 0 )
      {
        continue;
      }

      // ----------------------------------------------------------
      String strClassCode = val[3];
      // Warnings use the 1-based row number i + 1, so row index 2, the third row of the file, is
      // reported as row 3.
      if ( strClassCode == null || strClassCode.length() == 0 )
      {
        report.report(Reportable.WARNING,
          file.getAbsolutePath()
          + " " + (i + 1) + "行のD列の分類コードが空白です");
        continue;
      }
      int classCode = StringUtil.parseInt(strClassCode);

      // ----------------------------------------------------------
      String dataTypeJ = val[6];

      // ----------------------------------------------------------
      String elementName = val[14];
      // A blank name is reported as a warning, unlike a "-" name, which is skipped quietly below.
      if ( elementName == null || elementName.length() == 0 )
      {
        report.report(Reportable.WARNING,
          file.getAbsolutePath() + " " + (i + 1)
          + "行のO列のXMLの地物名が空白です");
        continue;
      }

      // 地物名が「-」の行は対象外
      if ( elementName.compareTo(STRING_HYPHEN) == 0 )
      {
        continue;
      }

      // Column G is converted but not checked here, so a missing or unrecognised type still yields
      // an entry; the constructor only logs it.
      JPGISMieShpToXml4DmCode thisOne = new JPGISMieShpToXml4DmCode(
        classCode,
        toDataTypeE(dataTypeJ),
        elementName);
      list.add(thisOne);
    } // for
    if ( !isOK )
    {
      return null;
    }

    // ----------------------------------------------------------
    if ( list.isEmpty() )
    {
      report.report(Reportable.WARNING,
        fileFullName + "に有効な設定がありません");
      return null;
    }

    // ----------------------------------------------------------
    Object[] obj = list.toArray();
    // list.toArray() yields Object[], so the entries are copied into an array of the concrete
    // type.
    JPGISMieShpToXml4DmCode[] result = new JPGISMieShpToXml4DmCode[obj.length];
    System.arraycopy(obj, 0, result, 0, obj.length);

    report.reportOpen(file, "設定項目数=" + Fmt.insertComma(result.length));
    // This is set only after every check has passed, so a failed read leaves the path of the
    // previous successful file in place.
    fileOpenCsvFullName = file.getAbsolutePath();
    return result;
  } // readCsvFile()

  // ============================================================
  /**
   * タイプ（面等）を英語表記に変換する。対応しないものはそのまま返す
   * @param dataTypeJ
   */
  private static String toDataTypeE(String dataTypeJ)
  {
    // These are exact, case-sensitive matches on the five Japanese labels. A null argument comes
    // back as null because equals is called on the literals.
    if ( "面".equals(dataTypeJ) ) return "POLYGON";
    if ( "線".equals(dataTypeJ) ) return "LINE";
    if ( "方向".equals(dataTypeJ) ) return "DIRECTION";
    if ( "点".equals(dataTypeJ) ) return "POINT";
    if ( "注記".equals(dataTypeJ) ) return "TEXT";
    return dataTypeJ;
  }

  // ============================================================
  /**
   * 最後に読み込んだCSVファイルのフルパスを返す
   */
  static String getFileOpenCsvFullName()
  {
    // Null until readCsvFile has succeeded once. Because the field is static, every table read by
    // this class shares it.
    return fileOpenCsvFullName;
  }

} // class
