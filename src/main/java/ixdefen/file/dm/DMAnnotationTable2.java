/*
 * Holds a table of annotation rules and answers whether an annotation fits any of them. Each rule
 * has a classification code, a character-count range, one text height, and a spacing range stored
 * as spacing divided by text height. readCsvFile fills the instance array from a CSV file made of
 * a header row with an identifier and version, a skipped title row, and data rows. The isMatch
 * overloads then scan that array, each overload adding one more condition. The static addForSave
 * and saveCsvFile build the same kind of file from observed annotations: addForSave merges
 * observations into a list the caller owns, keyed by code and text height, and saveCsvFile sorts
 * and writes that list.
 */
package ixdefen.file.dm;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.csv.CSVData;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * <p>Title: DMデータ 注記確認テーブル</p>
 * <p>Description: 分類コード，文字数，文字の大きさと字間で注記を確認する</p>
 *
 */
public class DMAnnotationTable2
{
  /*==========  定数  ==========*/
  /**
   * ファイルの識別文字列
   */
  private static final String IDENTIFIER = "DMAnnotationTable2";

  /**
   * 字間を文字高に対する割合とする場合の小数点位置
   */
  private static final int DECIMAL_PLACE = 3;

  /**
   * 範囲判定時の字間比の誤差
   */
  private static final double RATIO_TOLERANCE = 0.001;

  /*==========  インスタンス変数  ==========*/
  /**
   * データ
   */
  private DataSet[] dataSetArray;

  /*==========  インスタンスメソッド  ==========*/
  /**
   * 内容があるか調べる
   *
   * @return boolean 内容があればtrue
   */
  public final boolean hasInfo()
  {
    // The array is non-null only after a readCsvFile call has kept at least one valid row; a later
    // failed read leaves the earlier array in place.
    if (dataSetArray != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * マッチングする情報があるか調べる（分類コードと文字数で判断）
   *
   * @param classCode 分類コード
   * @param charCount 文字数
   * @return boolean マッチングする情報があればtrue
   */
  public final boolean isMatch(int classCode, int charCount)
  {
    if (dataSetArray == null)
    {
      return false;
    }

    // Linear scan that returns at the first entry with the same code whose inclusive count range
    // holds charCount, so the order of entries does not change the answer.
    for (int i = 0; i < dataSetArray.length; i++)
    {
      if ((classCode == dataSetArray[i].classCode) &&
          (dataSetArray[i].charCountMin <= charCount) &&
          (charCount <= dataSetArray[i].charCountMax))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * マッチングする情報があるか調べる（分類コード，文字数，文字高で判断）
   *
   * @param classCode 分類コード
   * @param charCount 文字数
   * @param textHeight 文字高
   * @return boolean マッチングする情報があればtrue
   */
  public final boolean isMatch(int classCode, int charCount, int textHeight)
  {
    if (dataSetArray == null)
    {
      return false;
    }

    // Same scan as the two-argument form, except the text height must match exactly, since each
    // entry carries one height rather than a range.
    for (int i = 0; i < dataSetArray.length; i++)
    {
      if ((classCode == dataSetArray[i].classCode) &&
          (dataSetArray[i].charCountMin <= charCount) &&
          (charCount <= dataSetArray[i].charCountMax) &&
          (textHeight == dataSetArray[i].textHeight))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * マッチングする情報があるか調べる（分類コード，文字数，文字高，字間で判断）
   *
   * @param classCode 分類コード
   * @param charCount 文字数
   * @param textHeight 文字高
   * @param spaceCount 字間倍率
   * @return boolean マッチングする情報があればtrue
   */
  public final boolean isMatch(int classCode, int charCount, int textHeight, int spaceCount)
  {
    if (dataSetArray == null)
    {
      return false;
    }

    // 文字高に対する実字間
    double ratio = getRatio(spaceCount, textHeight);

    // The ratio bounds are widened by RATIO_TOLERANCE on each side; for example, spaceCount 1 and
    // textHeight 4 give 0.25, which still matches an entry whose spaceMin is 0.2505. A textHeight
    // of 0 gives an infinite ratio or NaN, and NaN fails both comparisons.
    for (int i = 0; i < dataSetArray.length; i++)
    {
      if ((classCode == dataSetArray[i].classCode) &&
          (dataSetArray[i].charCountMin <= charCount) &&
          (charCount <= dataSetArray[i].charCountMax) &&
          (textHeight == dataSetArray[i].textHeight) &&
          (dataSetArray[i].spaceMin - RATIO_TOLERANCE <= ratio) &&
          (ratio <= dataSetArray[i].spaceMax + RATIO_TOLERANCE))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * 注記情報ファイルの読み込み
   *
   * @param fileName ファイル名（フルパス）
   * @param reportable エラーが発生時のメッセージを出力する場合のインタフェース
   * @return boolean 正常ならtrue
   */
  public final boolean readCsvFile(String fileName, Reportable reportable)
  {
    CSVData csvData = new CSVData();
    // A failed read returns false here without another report and without touching dataSetArray.
    if (!csvData.readCsvFile(fileName, fileName, reportable))
    {
      return false;
    }

    // 行の数
    int nRow = csvData.getRowCount();

    // 全体の行の数
    if (nRow == 0)
    {
      reportable.report(
        Reportable.WARNING, fileName + "は空のようです");
      return false;
    }

    // ヘッダ行の列数
    int nColumn = csvData.getColumnCount(0);
    if (nColumn < 2)
    {
      reportable.report(
        Reportable.WARNING, fileName + "のヘッダ行の列数が足りません");
      return false;
    }

    // ヘッダ行識別文字列
    String strHeader = csvData.getString(0, 0);

    // Row 0 must hold exactly IDENTIFIER in column 0 and "1" in column 1, the same header that
    // saveCsvFile writes.
    if ((strHeader == null) ||
        (strHeader.compareTo(IDENTIFIER) != 0))
    {
      reportable.report(
        Reportable.WARNING, fileName + "のヘッダが異なるので該当するファイルではありません");
      return false;
    }

    // バージョン
    String strVersion = csvData.getString(0, 1);

    if ((strVersion == null) ||
        (strVersion.compareTo("1") != 0))
    {
      reportable.report(
        Reportable.WARNING, fileName + "のヘッダのバージョン[" +
                                strVersion + "]には対応していません");
      return false;
    }

    // Row 1 is a column-title row and is never parsed, so data starts at row 2, and fewer than
    // three rows means there is no data.
    if (nRow < 3)
    {
      reportable.report(
        Reportable.WARNING, fileName + "にデータの行がありません");
      return false;
    }

    // 作業用領域
    ArrayList tempList = new ArrayList(nRow - 2);

    // データの取得
    for (int i = 2; i < nRow; i++)
    {
      // 列の数
      int nCol = csvData.getColumnCount(i);
      // Empty rows are skipped silently; rows with fewer than six columns are reported and
      // skipped, and the rest of the file is still read.
      if (nCol == 0)
      {
        // 空白行
        continue;
      }

      if (nCol < 6)
      {
        reportable.report(
          Reportable.WARNING, fileName + " " + (i + 1) + "行の列数" + nCol +
                                  "が5より小さいのでフォーマットエラーです");
        continue;
      }

      // 分類コード
      int classCode = StringUtil.parseInt(csvData.getString(i, 0));
      // Only codes from 1000 to 9999 are kept, the same range addForSave accepts; any other value
      // is reported in the else branch below.
      if ((1000 <= classCode) && (classCode <= 9999))
      {
        // 文字列
        String strChrCntMin = csvData.getString(i, 1);
        String strChrCntMax = csvData.getString(i, 2);
        String strTextHght = csvData.getString(i, 3);
        String strSpcMin = csvData.getString(i, 4);
        String strSpcMax = csvData.getString(i, 5);

        // Each numeric column is checked with StringUtil.isNumber before parsing, and the first
        // bad column reports and drops the whole row, so a row never yields a partial entry.
        if ((strChrCntMin == null) ||
            (strChrCntMin.length() == 0) ||
            (!StringUtil.isNumber(strChrCntMin)))
        {
          reportable.report(
            Reportable.WARNING, fileName + " " + (i + 1) +
                                    "行の最小文字数は数値ではありません");
          continue;
        }

        if ((strChrCntMax == null) ||
            (strChrCntMax.length() == 0) ||
            (!StringUtil.isNumber(strChrCntMax)))
        {
          reportable.report(
            Reportable.WARNING, fileName + " " + (i + 1) +
                                    "行の最大文字数は数値ではありません");
          continue;
        }

        int chrCntMin = StringUtil.parseInt(strChrCntMin);
        int chrCntMax = StringUtil.parseInt(strChrCntMax);

        if ((strTextHght == null) ||
            (strTextHght.length() == 0) ||
            (!StringUtil.isNumber(strTextHght)))
        {
          reportable.report(
            Reportable.WARNING, fileName + " " + (i + 1) +
                                    "行の字大は数値ではありません");
          continue;
        }

        int textHeight = StringUtil.parseInt(strTextHght);

        if ((strSpcMin == null) ||
            (strSpcMin.length() == 0) ||
            (!StringUtil.isNumber(strSpcMin)))
        {
          reportable.report(
            Reportable.WARNING, fileName + " " + (i + 1) +
                                    "行の最小字間は数値ではありません");
          continue;
        }

        if ((strSpcMax == null) ||
            (strSpcMax.length() == 0) ||
            (!StringUtil.isNumber(strSpcMax)))
        {
          reportable.report(
            Reportable.WARNING, fileName + " " + (i + 1) +
                                    "行の最大字間は数値ではありません");
          continue;
        }

        // The spacing columns are read as ratios of spacing to text height, the form that getRatio
        // produces, not as raw spacing counts.
        double spaceMin = StringUtil.parseDouble(strSpcMin);
        double spaceMax = StringUtil.parseDouble(strSpcMax);

        // Rows are stored in file order, and duplicates stay as separate entries, which isMatch
        // tolerates because a single match is enough.
        tempList.add(new DataSet(classCode, chrCntMin, chrCntMax, textHeight,
                                 spaceMin, spaceMax));
      }
      else
      {
        reportable.report(
          Reportable.WARNING, fileName + " " + (i + 1) +
                                  "行の分類コード" + classCode + "は範囲外です");
        continue;
      }
    }

    int size = tempList.size();

    // If every data row was rejected, the call fails and any array from an earlier read stays as
    // it was.
    if (size <= 0)
    {
      reportable.report(
        Reportable.WARNING, fileName + "にデータの行がありません");
      return false;
    }
    else
    {
      // データ配列を作成しデータをセット
      Object[] array = tempList.toArray();

      // The raw ArrayList's toArray returns Object[], so the elements are copied into a typed
      // DataSet[].
      dataSetArray = new DataSet[size];
      System.arraycopy(array, 0, dataSetArray, 0, size);
    }

    return true;
  }

  /**
   * データの表示
   *
   * @param out PrintStreamなど
   */
  public void print(PrintStream out)
  {
    if (dataSetArray == null)
    {
      out.println("DMAnnotationTable2::print null dataSetArray");
      return;
    }

    // Prints one line per entry in stored order; the spacing values are printed as plain doubles,
    // whereas saveCsvFile passes them through Fmt.fmt.
    for (int i = 0; i < dataSetArray.length; i++)
    {
      out.println(dataSetArray[i].classCode + "," +
                  dataSetArray[i].charCountMin + "," +
                  dataSetArray[i].charCountMax + "," +
                  dataSetArray[i].textHeight + "," +
                  dataSetArray[i].spaceMin + "," +
                  dataSetArray[i].spaceMax);
    }
  }

  /**
   * 保存リストへ追加
   * <p>すでにある場合は加える</p>
   *
   * @param classCode 分類コード
   * @param charCount 文字数
   * @param textHeight 文字高
   * @param spaceCount 字間倍率
   * @param listToSave 追加する保存リスト
   */
  public static final void addForSave(
    int classCode, int charCount, int textHeight, int spaceCount, ArrayList listToSave)
  {
    // Out-of-range codes are logged and ignored, so they never reach the saved file.
    if ((classCode < 1000) || (9999 < classCode))
    {
      ErrorLog.println("DMAnnotationTable2::addForSave classCode=" + classCode);
      return;
    }

    // 文字高に対する実字間
    double ratio = getRatio(spaceCount, textHeight);

    int size = listToSave.size();
    if (size == 0)
    {
      listToSave.add(new DataSet(classCode, charCount, textHeight, spaceCount));
      return;
    }

    Object[] array = listToSave.toArray();
    // Entries are merged by code and text height only, and a new observation's character count and
    // spacing can only widen the matching entry's ranges. The array from toArray shares its
    // DataSet references with the list, so append updates the list's entry in place. Example:
    // observations (5213, height 12, 4 chars) and then (5213, height 12, 6 chars) give one entry
    // with a range of 4 to 6 and a count of 2.
    for (int i = 0; i < size; i++)
    {
      DataSet dSet = (DataSet)array[i];
      if ((dSet.classCode == classCode) &&
          (dSet.textHeight == textHeight))
      {
        dSet.append(charCount, spaceCount);
        return;
      }
    }

    // No entry has this code and height, so a new one starts with its minimum and maximum both
    // equal to this observation.
    listToSave.add(new DataSet(classCode, charCount, textHeight, spaceCount));
  }

  /**
   * データをファイルに保存
   *
   * @param listToSave 保存対象リスト
   * @param fileName ファイル名（フルパス）
   * @param isJapanese 日本語を使うかどうか
   * @param reportable エラーが発生時のメッセージを出力する場合のインタフェース
   * @return boolean 正常ならtrue
   */
  public static final boolean saveCsvFile(
    ArrayList listToSave, String fileName, boolean isJapanese, Reportable reportable)
  {
    try
    {
      // FileOutputStream creates or truncates the file before anything is written, so an empty
      // list still leaves an empty file and the method returns true.
      FileOutputStream fos = new FileOutputStream(fileName);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream out = new PrintStream(bos);

      saveCsvFile(listToSave, out, isJapanese);

      // Closing the PrintStream flushes the buffered output and closes the underlying file stream.
      out.close();
    }
    catch (FileNotFoundException e)
    {
      reportable.report(
        Reportable.WARNING, "ファイル" + fileName + "を開くことができません");
      return false;
    }
    catch (IOException e)
    {
      reportable.report(
        Reportable.WARNING, "ファイル" + fileName + "の書き出しで何らかの問題が発生しました");
      return false;
    }

    return true;
  }

  /**
   * データをファイルに保存
   *
   * @param listToSave 保存対象リスト
   * @param out PrintStreamなど
   * @param isJapanese 日本語を使うかどうか
   */
  public static final void saveCsvFile(
    ArrayList listToSave, PrintStream out, boolean isJapanese)
  {
    int size = listToSave.size();
    // An empty list prints nothing, not even the header, so such output would fail readCsvFile's
    // empty-file check.
    if (size == 0)
    {
      return;
    }

    Object[] array = listToSave.toArray();
    // Sorting a copy leaves the caller's list order unchanged; DataSet.compareTo decides the
    // order.
    Arrays.sort(array);

    // These two rows match what readCsvFile expects: the identifier and version "1" on row 0, then
    // a title row that it skips.
    out.println(IDENTIFIER + ",1,GeoCaoch3D-DM-P,DMデータファイルの注記");
    out.println("分類コード,最小文字数,最大文字数,字大,最小字間,最大字間,個数,名称");

    for (int i = 0; i < array.length; i++)
    {
      DataSet dSet = (DataSet)array[i];
      // Eight columns are written, and readCsvFile uses only the first six, so the count and name
      // columns are not read back.
      out.println(dSet.classCode + "," +
                  dSet.charCountMin + "," +
                  dSet.charCountMax + "," +
                  dSet.textHeight + "," +
                  Fmt.fmt(dSet.spaceMin, DECIMAL_PLACE) + "," +
                  Fmt.fmt(dSet.spaceMax, DECIMAL_PLACE) + "," +
                  dSet.annotationCount + "," +
                  DMInfo.getCodeName(dSet.classCode, true, isJapanese));
    }
  }

  /*==========  クラスメソッド  ==========*/

  /**
   * 字間を文字高に対する割合で求める
   *
   * @param spaceCount 字間倍率
   * @param textHeight 文字高
   * @return double 文字高に対する字間
   */
  public static final double getRatio(int spaceCount, int textHeight)
  {
    // Example: spaceCount 3 with textHeight 12 gives 0.25. Both ints are widened to double so the
    // result is not truncated; a textHeight of 0 gives infinity, or NaN when spaceCount is also 0.
    return (double)spaceCount / (double)textHeight;
  }

  /*==========  内部クラス・データ部分  ==========*/
  /**
   * 分類コード，文字数など
   */
  private static class DataSet implements Comparable
  {
    /**
     * 分類コード
     */
    int classCode;

  	/**
  	 * 最小文字数
  	 */
  	int charCountMin;

  	/**
  	 * 最大文字数
  	 */
  	int charCountMax;

    /**
     * 文字高
     */
    int textHeight;

    /**
     * 最小字間
     */
    double spaceMin;

  	/**
  	 * 最大字間
  	 */
  	double spaceMax;

  	/**
  	 * 注記の総数
  	 */
  	int annotationCount;

    /**
     * １つのオブジェクトからの生成
     * @param classCode 分類コード
     * @param charCount 文字数
     * @param textHeight 文字高
     * @param spaceCount 字間倍率
     */
    DataSet(int classCode, int charCount, int textHeight, int spaceCount)
    {
      // Builds an entry from one observation, so both ranges collapse to that observation's count
      // and ratio.
      this.classCode = classCode;
      charCountMin = charCount;
      charCountMax = charCount;
      this.textHeight = textHeight;
      spaceMin = getRatio(spaceCount, textHeight);
      spaceMax = getRatio(spaceCount, textHeight);

      annotationCount = 1;
    }

    /**
     * ファイルからの生成
     * @param classCode 分類コード
     * @param charCountMin 最小文字数
     * @param charCountMax 最大文字数
     * @param textHeight 文字高
     * @param spaceMin 最小字間
     * @param spaceMax 最大字間
     */
    DataSet(int classCode, int charCountMin, int charCountMax,
            int textHeight, double spaceMin, double spaceMax)
    {
      this.classCode = classCode;
      this.charCountMin = charCountMin;
      this.charCountMax = charCountMax;
      this.textHeight = textHeight;
      this.spaceMin = spaceMin;
      this.spaceMax = spaceMax;

      // Entries read from a file also start with a count of 1, because the file's count column is
      // not read.
      annotationCount = 1;
    }

    /**
     * 文字列の文字数と字間から情報を更新する．
     * 文字列の文字数が最大・最少文字数の範囲外になるときと，
     * 字間が最大・最小字間の範囲外になるとき，範囲を拡張する．
     *
     * @param charCount 文字列の文字数
     * @param spaceCount 字間倍率
     */
    void append(int charCount, int spaceCount)
    {
      // 最小文字数の判定
      if (charCount < charCountMin)
      {
        // The bounds only widen; a value inside the current ranges changes nothing but the count.
        charCountMin = charCount;
      }

      // 最大文字数の判定
      if (charCount > charCountMax)
      {
        charCountMax = charCount;
      }

      // 文字高に対する字間
      double ratio = getRatio(spaceCount, textHeight);

      // 最小字間の判定
      if (ratio < spaceMin)
      {
        // The ratio uses this entry's own textHeight, which equals the observation's height
        // because addForSave matches on it.
        spaceMin = ratio;
      }

      // 最大字間の判定
      if (ratio > spaceMax)
      {
        spaceMax = ratio;
      }

      annotationCount++;
    }

    /**
     * 比較メソッド
     *
     * @param o 比較対象のオブジェクト
     * @return int
     * <p>より前の場合 -1，後ろのとき 1，同じ値のとき 0を返す．</p>
     */
    @Override
    public int compareTo(Object o)
    {
      DataSet dSet = (DataSet)o;

      // Orders by code, then charCountMin, charCountMax, textHeight, spaceMin and spaceMax, so
      // saved rows are grouped by code; for example, (5213, 2, 4, …) sorts before (5213, 3, 3, …).
      // It returns 0 only when all six fields are equal, and annotationCount is ignored.
      if (classCode < dSet.classCode)
      {
        return -1;
      }
      if (classCode > dSet.classCode)
      {
        return 1;
      }

      if (charCountMin < dSet.charCountMin)
      {
        return -1;
      }
      if (charCountMin > dSet.charCountMin)
      {
        return 1;
      }

      if (charCountMax < dSet.charCountMax)
      {
        return -1;
      }
      if (charCountMax > dSet.charCountMax)
      {
        return 1;
      }

      if (textHeight < dSet.textHeight)
      {
        return -1;
      }
      if (textHeight > dSet.textHeight)
      {
        return 1;
      }

      if (spaceMin < dSet.spaceMin)
      {
        return -1;
      }
      if (spaceMin > dSet.spaceMin)
      {
        return 1;
      }

      if (spaceMax < dSet.spaceMax)
      {
        return -1;
      }
      if (spaceMax > dSet.spaceMax)
      {
        return 1;
      }

      return 0;
    }
  }
}
