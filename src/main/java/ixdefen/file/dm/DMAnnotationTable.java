/*
 * Loads a versioned CSV of annotation attribute rows (class code, text height, text spacing, line
 * size, figure kind, count) into parallel arrays and answers lookups against them. It also counts
 * attribute combinations and writes them out as a CSV in the same layout. The getMatchIndex
 * methods mark the row they pick, so reportRefered lists only rows picked since the last
 * clearRefered. Saving is separate from reading: addForSave fills a counting map and saveCsvFile
 * writes it out sorted. Until a read succeeds, lookups return false or -1 and the getters return
 * 0.
 */
package ixdefen.file.dm;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

//===================================================
// ［私製］DM注記ファイル
//===================================================
public class DMAnnotationTable {
  private static final String IDENTIFIER = "DMAnnotationTable";
  /**
   * A null value means no table is loaded; hasInfo and every lookup check only this array. All the
   * parallel arrays below share its length and row index.
   */
  private int[] classCodeTable;
  private int[] textHeightTable;  // 文字大
  private int[] textSpaceTable;   // 字隔
  private int[] lineSizeTable;    // 線号
  private int[] figureKindTable;  // 図形区分
  /**
   * Per-row count read from the file; when several rows match, the getMatchIndex methods pick the
   * row with the highest count.
   */
  private int[] countTable;
  /**
   * Set by the getMatchIndex methods and cleared by clearRefered; isMatch does not set it.
   */
  private boolean[] isRefered;
  /**
   * Maps a formatted attribute key to a one-element int array, so a repeat key's count is raised
   * in place without another put.
   */
  private HashMap hashMapSave = new HashMap(1000); // for Save Table

  //[入力]
  public final boolean hasInfo() { if (classCodeTable != null) { return true; } else { return false; } }
  // 一致判定
  public final boolean isMatch   (int classCode, int textHeight) {
    // Linear scan that returns true at the first row equal on both fields.
    if (classCodeTable == null) { return false; }
    for (int i=0; i<classCodeTable.length; i++) {
      if (classCode == classCodeTable[i] && textHeight == textHeightTable[i]) { return true; }
    }
    return false;
  }
  public final boolean isMatch   (int classCode, int textHeight, int textSpace) {
    if (classCodeTable == null) { return false; }
    for (int i=0; i<classCodeTable.length; i++) {
      if (classCode  == classCodeTable[i] && textHeight  == textHeightTable[i] &&
          textSpace  == textSpaceTable[i]) { return true; }
    }
    return false;
  }
  public final boolean isMatch   (int classCode, int textHeight, int textSpace, int lineSize) {
    if (classCodeTable == null) { return false; }
    for (int i=0; i<classCodeTable.length; i++) {
      if (classCode  == classCodeTable[i] && textHeight  == textHeightTable[i] &&
          textSpace  == textSpaceTable[i] && lineSize    == lineSizeTable[i]) { return true; }
    }
    return false;
  }
  public final boolean isMatchCodeHeightSpaceFigure(int classCode, int textHeight, int textSpace, int figureKind) {
    if (classCodeTable == null) { return false; }
    for (int i=0; i<classCodeTable.length; i++) {
      if (classCode   == classCodeTable[i] && textHeight   == textHeightTable[i] &&
          textSpace   == textSpaceTable[i] && figureKind   == figureKindTable[i] ) { return true; }
    }
    return false;
  }
  // Get index
  public final int getMatchIndex   (int classCode, int textHeight) {
    if (classCodeTable == null) { return -1; }
    int maxi = -1;
    // Starting at MIN_VALUE lets any matching row win, even one with count 0. The strict > keeps
    // the earliest row on ties: matches with counts 5, 9, 9 return the index of the first 9.
    int maxcnt = Integer.MIN_VALUE;
    for (int i=0; i<classCodeTable.length; i++) {
      if (classCode == classCodeTable[i] && textHeight   == textHeightTable[i]) { if (countTable[i] > maxcnt) { maxi = i; maxcnt = countTable[i]; }}
    }
    // Marks only the winning row, which is what reportRefered later lists.
    if (maxi >= 0) { isRefered[maxi] = true; }
    return maxi;
  }
  public final int getMatchIndexCodeHeightSpace(int classCode, int textHeight, int textSpace) {
    if (classCodeTable == null) { return -1; }
    int maxi = -1;
    int maxcnt = Integer.MIN_VALUE;
    for (int i=0; i<classCodeTable.length; i++) {
      if (classCode == classCodeTable[i] && textHeight   == textHeightTable[i] &&
          textSpace == textSpaceTable[i]) { if (countTable[i] > maxcnt) { maxi = i; maxcnt = countTable[i]; }}
    }
    if (maxi >= 0) { isRefered[maxi] = true; }
    return maxi;
  }
  // Get by index
  public final int getTextSpace(int index) {
    // Returns 0 both when no table is loaded and when the index is out of range, such as the -1
    // from a failed getMatchIndex. Only the second case is logged.
    if (textSpaceTable == null) { return 0; } else {
      if (0 <= index && textSpaceTable.length > index) { return textSpaceTable[index]; }
      else { ErrorLog.println(IDENTIFIER + "::getTextSpace index=" + index); return 0; }
    }
  }
  public final int getLineSize(int index) {
    if (lineSizeTable == null)  { return 0; } else {
      if (0 <= index && lineSizeTable.length > index)  { return lineSizeTable[index]; }
      else   { ErrorLog.println(IDENTIFIER + "::getLineSize index="   + index); return 0; }
    }
  }
  public final int getFigureKind   (int index) {
    if (figureKindTable == null) { return 0; } else {
      if (0 <= index && figureKindTable.length > index) { return figureKindTable[index]; }
      else { ErrorLog.println(IDENTIFIER + "::getFigureKind index=" + index); return 0; }
    }
  }

  //[出力]
  public final void clearRefered() {
    if (isRefered == null) { return; }
    for (int i=0; i<isRefered.length; i++) { isRefered[i] = false; }
  }
  // 参照された分類コードと名前を報告する
  public final void reportRefered(Reportable rpt, boolean stz) {
    if (classCodeTable == null) { return; }
    rpt.report(Reportable.REPORT, "分類コード,字大,字隔,線号,図形区分");
    for (int i=0; i<classCodeTable.length; i++) {
      // Assumes a table was read, so isRefered has the same length as classCodeTable.
      if (isRefered[i]) {
        rpt.report(Reportable.REPORT, " " + classCodeTable[i] + ", " + textHeightTable[i] + ", " + textSpaceTable[i] + ", " +
                   lineSizeTable[i] + ", " + figureKindTable[i] + ", " +  DMInfo.getCodeName(classCodeTable[i], true, stz));
      }
    }
  }

  //[ファイル入出力]
  public final boolean readCsvFile(String filepath, Reportable rpt) {
    CSVData csv = new CSVData();
    boolean success = csv.readCsvFile(filepath, filepath, rpt);
    if (!success) { return false; }
    // Expected layout: row 0 holds the identifier and version, row 1 holds column titles, and data
    // starts at row 2.
    int row_cnt = csv.getRowCount();
    if (row_cnt == 0)             { rpt.report(Reportable.WARNING, "" + filepath + "は空のようです"); return false; }
    if (csv.getColumnCount(0) < 2){ rpt.report(Reportable.WARNING, "" + filepath + "のヘッダ行のカラム数が足りません"); return false; }
    String s;
    int    version = 0;
    s = csv.getString(0, 0);
    if (s == null || s.compareTo(IDENTIFIER) != 0) {
      rpt.report(Reportable.WARNING, "" + filepath + "のヘッダが異なるので該当するファイルではありません");
      return false;
    }
    s = csv.getString(0, 1);
    if (s == null || s.length() == 0) { rpt.report(Reportable.WARNING, "" + filepath + "のヘッダのバージョン列が空白です"); return false; }
    else if (s.compareTo("1") == 0) { version = 1; }
    else if (s.compareTo("2") == 0) { version = 2; }
    else  {
      rpt.report(Reportable.WARNING, "" + filepath + "のヘッダのバージョン[" + s + "]には対応していません");
      return false;
    }
    if (row_cnt < 3)              { rpt.report(Reportable.WARNING, "" + filepath + "にデータの行がありません");         return false; }
    // One slot per row after the two header rows; 10 CSV rows give 8 slots.
    int idx_max = row_cnt - 2;
    int classCode;
    classCodeTable = new int[idx_max];
    textHeightTable= new int[idx_max];
    textSpaceTable = new int[idx_max];
    lineSizeTable  = new int[idx_max];
    figureKindTable= new int[idx_max];
    countTable     = new int[idx_max];
    isRefered      = new boolean[idx_max];
    int column_cnt0, column_cnt;
    // Version 1 rows are code, height, spacing, line size, count. Version 2 inserts figure kind
    // before count, so it needs one more column.
    if (version == 1) { column_cnt0 = 5; }
    else              { column_cnt0 = 6; }
    // 2行目はヘッダ行なので読み飛ばす(3行目以降を取得)
    int idx = 0;
    for (int ridx = 2; ridx < row_cnt; ridx++, idx++) {
      column_cnt = csv.getColumnCount(ridx);
      // The loop still advances idx here, so a blank row leaves an all-zero slot in every array.
      if (column_cnt == 0) { continue; }
      if (column_cnt < column_cnt0) {
        rpt.report(Reportable.WARNING, "" + filepath + " " + (ridx+1) + "行のカラム数" + column_cnt + "が" + column_cnt0 + "より小さいのでフォーマットエラーです");
        // Only classCodeTable is reset, which is enough for hasInfo and the lookups to treat the
        // table as absent. A single bad row rejects the whole file.
        classCodeTable = null; return false; //【１つでもエラーが見つかればreadできない】
      }
      classCode = StringUtil.parseInt(csv.getString(ridx, 0));
      // Class codes must be four digits, 1000 to 9999.
      if (classCode < 1000 || 9999 < classCode) {
        rpt.report(Reportable.WARNING, "" + filepath + " " + (ridx+1) + "行の分類コード" + classCode + "は範囲外です");
        classCodeTable = null; return false; //【１つでもエラーが見つかればreadできない】
      }
      classCodeTable[idx] = classCode;
      textHeightTable[idx]= StringUtil.parseInt(csv.getString(ridx, 1));
      textSpaceTable[idx] = StringUtil.parseInt(csv.getString(ridx, 2));
      lineSizeTable[idx]  = StringUtil.parseInt(csv.getString(ridx, 3));
      // Version 1 has no figure kind, so it is stored as 0 and the count comes from column 4.
      if (version == 1) { figureKindTable[idx] = 0; s = csv.getString(ridx, 4); countTable[idx] = StringUtil.parseInt(s); }
      else if (version == 2) {
        s = csv.getString(ridx, 4); figureKindTable[idx] = StringUtil.parseInt(s);
        s = csv.getString(ridx, 5); countTable[idx] = StringUtil.parseInt(s);
      }
      else { Chk.wrt("DMAnnotationTable::readCsvFile not yet version=" + version); }
    }
    return true;
  }

  // for Save Table
  public final void addForSave(int classCode, int textHeight, int textSpace, int lineSize, int figureKind, boolean isFigureKindInfo) {
    // This range check keeps the class code at exactly four digits, which lets saveCsvFile read it
    // back as the key's first four characters.
    if (classCode < 1000 || 9999 < classCode) { // 範囲外の分類コードはエラー
      ErrorLog.println(IDENTIFIER + "::addForSave classCode=" + classCode);
      return;
    }
    String key;
    // Whether the key has a fifth field follows the flag. Calls should use the same flag that is
    // later passed to saveCsvFile, or the rows will not match the header written there.
    if (isFigureKindInfo) { key = Fmt.fmt(classCode,4) + "," + Fmt.fmt(textHeight,4) + "," + Fmt.fmt(textSpace,4) + "," + Fmt.fmt(lineSize,2) + "," + Fmt.fmt(figureKind,2); }
    else                  { key = Fmt.fmt(classCode,4) + "," + Fmt.fmt(textHeight,4) + "," + Fmt.fmt(textSpace,4) + "," + Fmt.fmt(lineSize,2); }
    Object obj = hashMapSave.get(key);
    // A repeat combination only increments its counter; a new one starts at 1.
    if (obj != null) { ((int[])obj)[0]++; }
    else { int[] n = new int[1]; n[0] = 1; hashMapSave.put(key, n); }
  }
  public final boolean saveCsvFile(String filepath, boolean isFigureKindInfo, boolean stz, Reportable rpt) {
    try {
      FileOutputStream fos = new FileOutputStream(filepath);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      PrintStream ps = new PrintStream(bos);
      saveCsvFile(ps, isFigureKindInfo, stz);
      // Closing the stream flushes the buffered output to the file.
      ps.close();
      return true;
    } catch (FileNotFoundException e) {
      rpt.report(Reportable.WARNING, "ファイル" + filepath + "を開くことができません");
      return false;
    } catch (IOException e) {
      rpt.report(Reportable.WARNING, "ファイル" + filepath + "の書き出しで何らかの問題が発生しました");
      return false;
    }
  }
  public final void saveCsvFile(PrintStream ps, boolean isFigureKindInfo, boolean stz) {
    // With no counts collected, not even the header lines are written.
    if (hashMapSave.size() == 0) return; // 0の場合は何も書き出さない
    // Sorting the key strings puts rows in class code order first, because the code leads each
    // key.
    Object[] keys = hashMapSave.keySet().toArray();
    Arrays.sort(keys);
    // Version 2 is written when figure kind is included. This matches readCsvFile, which expects a
    // figure kind column only for version 2.
    int version = isFigureKindInfo ? 2 : 1;
    ps.println(IDENTIFIER + "," + version + ",GeoCaoch3D-DM-P,DMデータファイルの注記");
    if (version == 1) { ps.println("分類コード,字大,字隔,線号,個数,名称"); }
    else              { ps.println("分類コード,字大,字隔,線号,図形区分,個数,名称"); }
    int n,cd;
    for (int i=0; i<keys.length; i++) {
      // The first four characters of the key are the class code, used to look up its name.
      cd = StringUtil.parseInt(((String)keys[i]).substring(0,4));
      n = ((int[])hashMapSave.get(keys[i]))[0];
      // The key already holds the comma-separated attribute columns. Counts up to 999 go through
      // Fmt.fmt with width 4, larger ones are printed plainly, and the class name goes in the last
      // column.
      ps.println(keys[i] + "," + (n>999 ? Integer.toString(n) : Fmt.fmt(n,4)) + "," + DMInfo.getCodeName(cd, true, stz));
    }
  }


}
