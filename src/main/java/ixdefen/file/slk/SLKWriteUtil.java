/*
 * Writes SYLK records to a PrintStream or a PrintWriter, with matching overloads for each output
 * type. A sheet is an ID header, then one C line per cell, then a closing E line, so writeID must
 * come first and writeEnd last. Callers pass a 0-based row and column, which every cell writer
 * turns into the 1-based Y and X of the format. String cells are quoted, while int, double and
 * writeNumber values are written bare so they read as numbers. replaceNewLineSpace is a separate
 * text helper that turns each span from ESC to colon into one space.
 */
package ixdefen.file.slk;

import java.io.PrintStream;
import java.io.PrintWriter;

import ixdefen.util.Chk;
import ixdefen.util.Fmt;

public class SLKWriteUtil {

  private static final int PLACE = 3;

  /**
   * print ID line
   * @param para title of sheet
   */
  public static final void writeID(PrintStream out, String para) {
    out.println("ID;P" + para);
  }

  /**
   * print End line
   */
  public static final void writeEnd(PrintStream out) {
    out.println("E");
  }

  /**
   * print Cell line, quoted; nothing is written for null or empty para
   * @param r row start from 0
   * @param c column start from 0
   * @param para string data
   */
  public static final void writeCell(PrintStream out,
                                     int r, int c, String para) {
    if (para != null && para.length() > 0)
      out.println(
        "C;Y" + (r+1) + ";X" + (c+1) + ";K\"" + para + "\"");
  }

  /**
   * print Cell line
   * @param r row start from 0
   * @param c column start from 0
   * @param para int data
   */
  public static final void writeCell(PrintStream out,
                                     int r, int c, int para){
    out.println(
      "C;Y" + (r+1) + ";X" + (c+1) + ";K" + para);
  }

  /**
   * print Cell line
   * @param r row start from 0
   * @param c column start from 0
   * @param para double data
   * @param place decimal point place
   */
  public static final void writeCell(
    PrintStream out,
    int r, int c, double para, int place) {
    // The number of decimal places comes from place through Fmt.fmt, and the text is written
    // without quotes.
    out.println(
      "C;Y" + (r+1) + ";X" + (c+1) + ";K" + Fmt.fmt(para, place));
  }

  /**
   * print numerical value not "string"
   */
  public static final void writeNumber(
    PrintStream out, int r, int c, String para) {
    // Unlike writeCell with a String, the value is written unquoted, so it must already be valid
    // number text.
    if (para == null || para.length() <= 0) return;
    out.println(
      "C;Y" + (r+1) + ";X" + (c+1) + ";K" + para);
  }

  /**
   * print ID line
   */
  public static final void writeID(
    PrintWriter out, String para) {
    out.println("ID;P" + para);
  }

  /**
   * print End line
   */
  public static final void writeEnd(PrintWriter out) {
    out.println("E");
  }

  /**
   * print Cell line, quoted; nothing is written for null or empty para
   */
  public static final void writeCell(
    PrintWriter out,
    int r, int c, String para) {
    if (para != null && para.length() > 0)
      out.println(
        "C;Y" + (r+1) + ";X" + (c+1) + ";K\"" + para + "\"");
  }

  /**
   * print Cell line
   */
  public static final void writeCell(
    PrintWriter out,
    int r, int c, int para) {
    out.println(
      "C;Y" + (r+1) + ";X" + (c+1) + ";K" + para);
  }


  /**
   * print Cell line
   * @param r row start from 0
   * @param c column start from 0
   * @param para double data
   * @param place decimal point place
   */
  public static final void writeCell(
    PrintWriter out,
    int r, int c, double para, int place) {
    out.println(
      "C;Y" + (r+1) + ";X" + (c+1) + ";K" + Fmt.fmt(para, place));
  }

  /**
   * print numerical value not "string"
   */
  public static final void writeNumber(
    PrintWriter out,
    int r, int c, String para) {

    if (para == null || para.length() <= 0) return;
    // Mirrors the PrintStream version: the value is written bare, and empty text writes no line,
    // so the cell stays unset.
    out.println(
      "C;Y" + (r+1) + ";X" + (c+1) + ";K" + para);
  }

  /**
   * replace each span from ESC (0x1B) through ':' with a single space.
   * @param str original string
   * @return string with the spans replaced
   */
  public static final String replaceNewLineSpace(String str) {
    if (str == null) return str;
    int cnt = str.length();
    if (cnt < 2) return str;
    // Finds only the first ESC and the first colon after it. With no ESC, index is -1, which
    // indexOf treats as 0, and the check below then makes no change.
    int index = str.indexOf(0x1B);
    int index2 = str.indexOf(0x3A, index);
    if (index >= 0 && index2 >= 0) {
      Chk.wrt("SLKWriteUtil::replaceNewLineSpace find string=[" + str+"]");
      StringBuffer org = new StringBuffer(str);
      for (int i = 0; i < cnt; i++) {
        // Each pass replaces at least two characters with one, so the string shrinks every time
        // and the original length cnt bounds the number of passes. For example, "a", ESC, "x:b"
        // becomes "a b".
        org.replace(index, index2+1, " ");
        str = org.toString();
        index = str.indexOf(0x1B);
        index2 = str.indexOf(0x3A, index);
        // Stops once no ESC remains or the last ESC has no colon after it.
        if (index < 0 || index2 < 0) break;
        org = new StringBuffer(str);
      }
      Chk.wrt("SLKWriteUtil::replaceNewLineSpace return string=[" + str+"]");
    }
    return str;
  }
}
