/*
 * Reports whether annotations of a classification code use half-width characters, full-width
 * characters, both, or an undefined kind. getHalfFull reads a static table of 10000 entries
 * indexed by code once initialize has loaded the settings CSV, and falls back to a built-in list
 * of codes while the table is null. So initialize must run before lookups for the file's settings
 * to take effect. Once the table exists, codes missing from the file report HALFFULL_UNDEF instead
 * of their built-in value. The table is static and shared by all callers.
 */
package ixdefen.file.dm;

import java.io.File;
import java.io.PrintStream;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

/**
 * <p>Title: DMデータ 注記タイプテーブル</p>
 * <p>Description: 注記の種類を半角・全角の別で登録する</p>
 *
 */
public class DMAnnotationTable3
{
  /*==========  定数  ==========*/
  /**
   * 半角・全角の別　不明
   */
  public static final int HALFFULL_UNDEF = 0;

  /**
   * 半角・全角の別　半角
   */
  public static final int HALFFULL_HALF = 1;

  /**
   * 半角・全角の別　全角
   */
  public static final int HALFFULL_FULL = 2;

  /**
   * 半角・全角の別　半角・全角の両方
   */
  public static final int HALFFULL_BOTH = 3;

  /**
   * 設定ファイル名
   */
  private static final String FILE_NAME = "DMAnnotationType1.csv";

  /**
   * ファイルの識別文字列
   */
  private static final String IDENTIFIER = "DMAnnotationType";

  /*==========  クラス変数宣言  ==========*/
  /**
   * 注記の半角・全角の別
   */
  private static int[] tableHalfFull;

  /*==========  クラスメソッド  ==========*/
  /**
   * 注記が半角・全角のどちらを使うかを調べる
   *
   * @param classCode 注記の分類コード
   * @return int 半角・全角の別
   */
  public static int getHalfFull(int classCode)
  {
    // The upper bound 10000 matches the table length, so any code from 0 to 9999 indexes it
    // safely, even though the loader only fills codes 1000 to 9999.
    if ((classCode < 0) || (10000 <= classCode))
    {
      ErrorLog.println("DMAnnotationTable3::getHalfFull classCode=" + classCode);
      return HALFFULL_UNDEF;
    }

    // A loaded table takes full precedence, including for the codes it leaves at HALFFULL_UNDEF.
    if (tableHalfFull != null)
    {
      return tableHalfFull[classCode];
    }

    // 設定ファイルが読み込まれていない場合の既定値
    switch (classCode)
    {
      // These built-in defaults apply only while no table is loaded. Several labels share one
      // return; for example, every code from 8110 to 8181 listed here yields HALFFULL_FULL, and
      // any unlisted code reaches HALFFULL_UNDEF.
      case 2255:
      case 2256:
        return HALFFULL_HALF;

      case 2501:
      case 2503:
      case 2504:
      case 2511:
        return HALFFULL_BOTH;

      case 2507:
      case 2512:
        return HALFFULL_HALF;

      case 3404:
        return HALFFULL_FULL;

      case 5213:
      case 5214:
      case 5222:
      case 5235:
      case 5236:
      case 5237:
      case 5238:
        return HALFFULL_FULL;

      case 6501:
      case 6502:
      case 6521:
        return HALFFULL_BOTH;

      case 7101:
      case 7102:
      case 7103:
      case 7104:
      case 7105:
      case 7106:
      case 7107:
      case 7108:
        return HALFFULL_HALF;

      case 7301:
      case 7302:
      case 7303:
      case 7304:
      case 7305:
      case 7306:
      case 7307:
      case 7308:
      case 7309:
        return HALFFULL_BOTH;

      case 7311:
      case 7312:
        return HALFFULL_HALF;

      case 7801:
      case 7802:
      case 7803:
        return HALFFULL_BOTH;

      case 7804:
      case 7805:
      case 7811:
        return HALFFULL_HALF;

      case 8110:
      case 8111:
      case 8112:
      case 8113:
      case 8114:
      case 8115:
      case 8116:
      case 8117:
      case 8118:
      case 8119:

      case 8121:
      case 8122:
      case 8123:
      case 8124:
      case 8125:
      case 8126:

      case 8131:
      case 8134:
      case 8140:
      case 8141:
      case 8142:

      case 8151:
      case 8152:
      case 8153:

      case 8161:
      case 8162:
      case 8163:

      case 8171:
      case 8181:
        return HALFFULL_FULL;

      case 8201:
      case 8202:
      case 8203:
      case 8204:
      case 8205:
      case 8206:
      case 8207:
      case 8208:
      case 8209:
        return HALFFULL_BOTH;

      case 8211:
        return HALFFULL_HALF;

      case 8212:
      case 8221:
        return HALFFULL_BOTH;

      case 8222:
      case 8223:
        return HALFFULL_HALF;

      case 8231:
        return HALFFULL_BOTH;

      case 8232:
      case 8241:
      case 8242:
      case 8243:
      case 8244:
      case 8261:
        return HALFFULL_HALF;

      case 8262:
        return HALFFULL_BOTH;

      case 8263:
        return HALFFULL_FULL;

      case 8264:
        return HALFFULL_BOTH;

      case 8265:
        return HALFFULL_HALF;

      case 8266:
        return HALFFULL_BOTH;
    }

    return HALFFULL_UNDEF;
  }

  /**
   * 注記文字の半角・全角テーブルの読み込み
   *
   * @param reportable エラーが発生時のメッセージを出力する場合のインタフェース
   */
  public static void initialize(Reportable reportable)
  {
    // When no setting file is found, tableHalfFull is left as it was, so lookups keep using the
    // built-in defaults or a previously loaded table.
    File settingFile = RunEnvironment.getSettingFile(FILE_NAME, reportable);
    if (settingFile == null)
    {
      return;
    }
    String fileName = settingFile.getAbsolutePath();

    CSVData csvData = new CSVData();
    if (!csvData.readCsvFile(fileName, settingFile.getName(), reportable))
    {
      return;
    }

    // 行の数
    int nRow = csvData.getRowCount();

    // 全体の行の数
    if (nRow == 0)
    {
      reportable.report(
        Reportable.WARNING, fileName + "は空のようです");
      return;
    }

    // ヘッダ行の列数
    int nColumn = csvData.getColumnCount(0);
    if (nColumn < 2)
    {
      reportable.report(
        Reportable.WARNING, fileName + "のヘッダ行の列数が足りません");
      return;
    }

    // ヘッダ行識別文字列
    String strHeader = csvData.getString(0, 0);

    // Row 0 must contain IDENTIFIER and version "1"; row 1 is a title row that the loop below
    // skips.
    if ((strHeader == null) ||
        (strHeader.compareTo(IDENTIFIER) != 0))
    {
      reportable.report(
        Reportable.WARNING, fileName + "のヘッダが異なるので該当するファイルではありません");
      return;
    }

    // バージョン
    String strVersion = csvData.getString(0, 1);

    if ((strVersion == null) ||
        (strVersion.compareTo("1") != 0))
    {
      reportable.report(
        Reportable.WARNING, fileName + "のヘッダのバージョン[" +
                                strVersion + "]には対応していません");
      return;
    }

    if (nRow < 3)
    {
      reportable.report(
        Reportable.WARNING, fileName + "にデータの行がありません");
      return;
    }

    // 半角のみ/全角のみ
    tableHalfFull = new int[10000];
    // The table is replaced only after the header checks pass, and from here on the built-in
    // defaults no longer apply, even if no row turns out to be valid.
    for (int i = 0; i < tableHalfFull.length; i++)
    {
      tableHalfFull[i] = HALFFULL_UNDEF;
    }

    // カウンタ
    int cntOK = 0;

    // データの取得
    for (int i = 2; i < nRow; i++)
    {
      // 列の数
      int nCol = csvData.getColumnCount(i);
      if (nCol == 0)
      {
        // 空白行
        continue;
      }

      // Rows with fewer than three columns are reported and skipped, while a blank code cell is
      // skipped without a message.
      if (nCol < 3)
      {
        reportable.report(
          Reportable.WARNING, fileName + " " + (i + 1) + "行の列数" + nCol +
                                  "が4より小さいのでフォーマットエラーです");
        continue;
      }

      // 分類コード
      String strClassCode = csvData.getString(i, 0);
      if ((strClassCode == null) || (strClassCode.length() == 0))
      {
        continue;
      }
      int classCode = StringUtil.parseInt(strClassCode);

      if ((classCode < 1000) || (9999 < classCode))
      {
        reportable.report(
          Reportable.WARNING, fileName + " " + (i + 1) +
                                  "行の分類コード" + strClassCode + "は範囲外です");
        continue;
      }

      // 2列目が全角，3列目が半角
      String strHalf = csvData.getString(i, 2);
      // Column 1 marks full width and column 2 marks half width, and any non-empty text counts as
      // a mark; for example, a row "7101,,○" sets HALFFULL_HALF. A later row for the same code
      // overwrites the earlier one.
      String strFull = csvData.getString(i, 1);
      boolean isHalf = (strHalf != null) && (strHalf.length() > 0);
      boolean isFull = (strFull != null) && (strFull.length() > 0);
      if ((isHalf == true) && (isFull == true))
      {
        tableHalfFull[classCode] = HALFFULL_BOTH;
      }
      else if (isHalf == true)
      {
        tableHalfFull[classCode] = HALFFULL_HALF;
      }
      else if (isFull == true)
      {
        tableHalfFull[classCode] = HALFFULL_FULL;
      }
      else
      {
        // A row with neither mark is reported and leaves its code at HALFFULL_UNDEF.
        reportable.report(
          Reportable.WARNING, fileName + " " + (i + 1) +
                                  "行は半角全角の両方が空白です");
        continue;
      }

      // cntOK counts every row that set a value, duplicates included, and is reported with the
      // file after the loop.
      cntOK++;
    }

    reportable.reportOpen(settingFile, "有効な行数=" + cntOK);
  }

  /**
   * データの表示
   *
   * @param out PrintStreamなど
   */
  private static void print(PrintStream out)
  {
    if (tableHalfFull == null)
    {
      out.println("DMAnnotationTable3::print null dataSetArray");
      return;
    }

    // Only codes with a defined value are printed, with the marks placed where the loader reads
    // them: column 1 for full width and column 2 for half width.
    for (int i = 0; i < tableHalfFull.length; i++)
    {
      switch (tableHalfFull[i])
      {
        case HALFFULL_HALF:
          out.println(i + ",,○,");
          break;

        case HALFFULL_FULL:
          out.println(i + ",○,,");
          break;

        case HALFFULL_BOTH:
          out.println(i + ",○,○,");
          break;

        default:
          break;
      }
    }
  }
}
