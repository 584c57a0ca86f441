/*
 * Loads a CSV of feature settings keyed by classification code and finds the setting for a code.
 * readCsvFile takes a file name, skips heading and comment rows, and builds one entry per row.
 * Each entry holds the code, the feature name, a feature-type flag parsed from the fourth column,
 * a visibility flag and an optional altitude. No header row is required. getTableForClassCode then
 * scans the returned array for the first entry with the given code.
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
 * 分類コードごとの地物設定CSVへの入力・操作を行う
 */
public class JPGISMieShpToXml4Table
{
  /**
   * Flags for featureType, chosen by readCsvFile from the fourth column compared ignoring case
   * (lin, pnt, txt or symbol); any other text gives FEATURE_TYPE_UNKNOWN.
   */
  public static final int FEATURE_TYPE_UNKNOWN = 0;
  public static final int FEATURE_TYPE_LIN = 1;
  public static final int FEATURE_TYPE_PNT = 2;
  public static final int FEATURE_TYPE_TXT = 3;
  public static final int FEATURE_TYPE_SYMBOL = 4;

  // ============================================================
  /**
   * メンバ変数
   */
  private int classCode;
  private String featureName; // namedFeatureのインナテキスト
  private int featureType; // FEATURE_TYPE_PNT等のフラグ
  private boolean visibility;
  private int altitude; // 高さ。標高の場合も。-1の場合はshpには高さは記載されない

  /**
   * コンストラクタ
   */
  private JPGISMieShpToXml4Table(int classCode, String featureName,
    int featureType, boolean visibility, int altitude)
  {
    this.classCode = classCode;
    this.featureName = featureName;
    this.featureType = featureType;
    this.visibility = visibility;
    this.altitude = altitude;
  }

  // ============================================================
  /**
   * アクセサ
   */
  String getFeatureName()
  {
    return featureName;
  }

  int getFeatureType()
  {
    return featureType;
  }

  boolean isVisibility()
  {
    return visibility;
  }

  boolean isAltitude()
  {
    // True for any non-negative altitude, including 0. The -1 that readCsvFile stores for a
    // missing or non-integer sixth column gives false.
    return (altitude >= 0);
  }

  int getAltitude()
  {
    return altitude;
  }

  // ============================================================
  /**
   * クラスコードに対応する表を得る
   * @param classCode
   */
  static JPGISMieShpToXml4Table getTableForClassCode(
    JPGISMieShpToXml4Table[] jpgisMieShpToXml4Table, int classCode)
  {
    if (jpgisMieShpToXml4Table == null)
    {
      ErrorLog.println(
        "JPGISMieShpToXml4Table::getTableForClassCode null jpgisMieShpToXml4Table");
      return null;
    }
    for (int i = 0; i < jpgisMieShpToXml4Table.length; i ++)
    {
      // The first match wins, so when several rows share a code only the earliest row's settings
      // are used.
      if (jpgisMieShpToXml4Table[i].classCode == classCode)
      {
        return jpgisMieShpToXml4Table[i];
      }
    }
    return null;
  }


  // ============================================================
  /**
   * JPGISMieShpToXml4Table[]をCSVファイルから作成する
   * @param fileName
   */
  static JPGISMieShpToXml4Table[] readCsvFile(String fileName,
    Reportable report)
  {
    ArrayList<JPGISMieShpToXml4Table> list;


    File file = new File(fileName);
    CSVData csvFile = new CSVData();
    // There is no separate zero-row check here; an empty file produces no entries and ends in the
    // empty-list warning below.
    if (!csvFile.readCsvFile(file.getAbsolutePath(),
      file.getName(), report))
    {
      return null;
    }
    int rowCount = csvFile.getRowCount();

    list = new ArrayList<JPGISMieShpToXml4Table>(rowCount);

    boolean isOK = true;

    for (int i = 0; i < rowCount; i ++)
    {
      csvFile.getColumnCount(i);

      String[] val = csvFile.getString(i);
      // The first four columns must be present and non-empty; the fifth and sixth are optional.
      if (val == null || val.length < 4
        || val[0] == null || val[1] == null
        || val[2] == null || val[3] == null
        || val[0].length() == 0 || val[1].length() == 0
        || val[2].length() == 0 || val[3].length() == 0)
      {
        continue;
      }

      // 1列が「v」「V」「c」「C」で始まる行は見出し・コメント行
      char first = val[0].charAt(0);
      // This test comes before the integer test, so these rows are skipped rather than reported as
      // non-integer codes.
      if ( first == 'v' || first == 'V'
        || first == 'c' || first == 'C'
        )
      {
        continue;
      }

      // A non-integer code marks the whole file bad, but the row is still processed, so every such
      // row is reported before null is returned.
      if ( !StringUtil.isIntegerNumber(val[0]) )
      {
        report.report(Reportable.WARNING,
          file.getName()+"の"+(i+1)+"行1列の「"+val[0]+"」が整数ではありません");
        isOK = false;
      }

      int classCode = StringUtil.parseInt(val[0]);
      String featureName = val[2];
      int featureType;
      if ( val[3].compareToIgnoreCase("lin") == 0 )
      {
        featureType = FEATURE_TYPE_LIN;
      }
      else if ( val[3].compareToIgnoreCase("pnt") == 0 )
      {
        featureType = FEATURE_TYPE_PNT;
      }
      else if ( val[3].compareToIgnoreCase("txt") == 0 )
      {
        featureType = FEATURE_TYPE_TXT;
      }
      else if ( val[3].compareToIgnoreCase("symbol") == 0 )
      {
        featureType = FEATURE_TYPE_SYMBOL;
      }
      else
      {
        // An unknown type only produces a warning. Unlike a bad code, it does not reject the file,
        // and the entry is kept with FEATURE_TYPE_UNKNOWN.
        report.report(Reportable.WARNING,
          file.getName()+"の"+(i+1)+"行4列の「"+val[3]
          +"」が「lin」「pnt」「txt」「symbol」ではありません");
        featureType = FEATURE_TYPE_UNKNOWN;
      }
      // Any non-empty text in the fifth column sets visibility to true, even "0".
      boolean visibility = (val.length > 4 && val[4] != null
        && val[4].length() > 0);
      // The sixth column gives the altitude when it passes the integer-with-spaces check;
      // otherwise -1 is stored, which isAltitude treats as no altitude.
      int altitude = (val.length > 5 && val[5] != null
        && val[5].length() > 0
        && StringUtil.isIntegerNumberWithSpace(val[5]))
        ? StringUtil.parseInt(val[5]): -1;

      JPGISMieShpToXml4Table thisOne = new JPGISMieShpToXml4Table(
        classCode, featureName, featureType, visibility, altitude);
      list.add(thisOne);

    } // for
    if (!isOK)
    {
      return null;
    }

    if (list.isEmpty())
    {
      report.report(Reportable.WARNING,
        fileName+"に有効な設定がありません");
      return null;
    }

    Object[] obj = list.toArray();
    JPGISMieShpToXml4Table[] result = new JPGISMieShpToXml4Table[obj.length];
    System.arraycopy(obj, 0, result, 0, obj.length);

    report.reportOpen(file ,"設定項目数="+Fmt.insertComma(result.length));
    return result;
  } // readCsvFile()


} // class
