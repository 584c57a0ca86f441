/*
 * Reads a SYLK text file line by line and stores each cell value in an SLKData grid, while
 * tracking how far through the file it has read. readSlkFile opens the file and runs readMain,
 * which passes each line to processLine. This stops at end of file, on a read error, or after
 * stopTask is called. The current row and column are kept in fields across lines, so a record that
 * omits Y or X reuses the position set by an earlier C or F record. getProgress and getActivity
 * can be polled during the read, using the byte estimate kept by readOneLine.
 */
package ixdefen.file.slk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

public class SLKReader implements Measurable {

  private String fileName;
  /**
   * Positions are 1-based, as in the file. Because currentColumn starts at 0, a cell that appears
   * before any X field is dropped.
   */
  private int currentRow = 1;
  private int currentColumn = 0;
  private long byteCount = 0;
  /**
   * File.length() gives 0 for a missing file. getProgress and getActivity treat that as no
   * progress.
   */
  private long fileSize = 0;
  private boolean isCanceled = false;
  private boolean isReadDone = false;

  public boolean readSlkFile(
    String fileName, SLKData slkData, Reportable errList) {

    // A missing report sink is replaced, so the error reports below still have somewhere to go.
    if (errList == null) {
      ErrorLog.println("SLKReader::readSlkFile null reportable");
      errList = new SimpleReport();
    }

    File file = new File(fileName);
    fileSize = file.length();
    this.fileName = fileName;
    boolean ret = false;
    try {
      FileInputStream fi = new FileInputStream(fileName);
      InputStreamReader ir = new InputStreamReader(fi);
      LineNumberReader r = new LineNumberReader(ir);
      ret = readMain(r, slkData, errList);
      r.close();
    } catch (FileNotFoundException e) {
      errList.report(
        Reportable.WARNING, "ファイル" + fileName + "が見つかりません");
      e.printStackTrace();
      ret = false;
    } catch (IOException e) {
      errList.report(
        Reportable.WARNING, "ファイル" + fileName + "のリードで何らかの問題が発生しました");
      e.printStackTrace();
      ret = false;
    } finally {
      // Set even on failure, so getProgress reports 100 once the call is over.
      isReadDone = true;
    }
    return ret;
  }

  private boolean readMain(
    LineNumberReader r, SLKData slkData, Reportable errList) {

    do {
      try {
        String bufStr = readOneLine(r);
        if (bufStr == null) break;
        processLine(bufStr, slkData);
      } catch (IOException e) {
        errList.report(
          Reportable.WARNING, "ファイル" + fileName + "のリードで何らかの問題が発生しました");
        return false;
      }
      // Cancel is checked only after each complete line, so a stop request takes effect at the
      // next line boundary.
      if (isCanceled) {
        errList.report(
          Reportable.WARNING, "ファイル" + fileName + "のリードがキャンセルされました");
        return false;
      }
    } while (true);
    return true;
  }

  public void processLine(String bufStr, SLKData slkData) {

    if (bufStr == null) return;
    int cnt = bufStr.length();
    // A line shorter than four characters cannot hold a record and is ignored.
    if (cnt < 4) return;
    int index;
    if (bufStr.charAt(0) == 'C') {
      index = bufStr.indexOf(";K");
      if (index < 0) return;
      if (index + 2 >= cnt) return;
      // The value is everything after the first ";K" up to the end of the line, so semicolons
      // inside it are kept. For example, C;Y2;X3;K"ab" gives ab, stored at row 1, column 2.
      String kStr = bufStr.substring(index + 2, cnt);
      int klen = kStr.length();

      //ダブルクォートチェック
      if (klen >= 3 && kStr.charAt(0) == '"' && kStr.charAt(klen - 1) == '"') {
        kStr = kStr.substring(1, klen - 1);
      }
      boolean kFound = false;
      StringTokenizer defToken = new StringTokenizer(bufStr, ";");
      while (defToken.hasMoreTokens()) {
        String token = defToken.nextToken();
        if (token == null || token.length() == 0) continue;

        char ch = token.charAt(0);
        switch (ch) {
          case 'Y':
            currentRow = StringUtil.parseInt(token.substring(1, token.length()));
            break;
          case 'X':
            currentColumn =
              StringUtil.parseInt(token.substring(1, token.length()));
            break;
          case 'K':
            kFound = true;
            break;
        }
        // Scanning stops at the K field, so text inside the value is never read as a Y or X field.
        if (kFound) break;
      }
      // Y and X are 1-based in the file and are turned into 0-based indexes for SLKData.
      if (currentColumn > 0) {
        slkData.addString(currentRow - 1, currentColumn - 1, kStr);
      } else {
        Chk.wrt("SLKReader::processLine currentColumn=" + currentColumn);
      }
    } else if (bufStr.charAt(0) == 'F') {
      // F;Y1;X1;F2
      int xIndex = bufStr.indexOf(";X");
      int yIndex = bufStr.indexOf(";Y");
      if (xIndex < 0 && yIndex < 0) return;
      // F records store nothing. They only move the current row and column for later C records
      // that omit Y or X.
      if (xIndex > 0 && yIndex > 0) index = (xIndex < yIndex) ? xIndex : yIndex;
      else if (xIndex > 0) index = xIndex;
      else if (yIndex > 0) index = yIndex;
      else return;
      if (index +1 >= cnt) return;
      String fStr = bufStr.substring(index + 1, cnt);
      int flen = fStr.length();
      StringTokenizer defToken = new StringTokenizer(bufStr, ";");
      while (defToken.hasMoreTokens()) {
        String token = defToken.nextToken();
        if (token == null || token.length() == 0) continue;
        char ch = token.charAt(0);
        switch (ch) {
          case 'Y':
            currentRow = StringUtil.parseInt(token.substring(1, token.length()));
            break;
          case 'X':
            currentColumn =
              StringUtil.parseInt(token.substring(1, token.length()));
            break;
        }
      }
    }
  }

  private final String readOneLine(LineNumberReader r) throws IOException {
    String bufStr = r.readLine();
    if (bufStr != null) {
      // Monitor file progress
      //2 is for line break code
      byteCount = byteCount + 2 + bufStr.length();
    }
    return bufStr;
  }

  public int getProgress() {
    if (isReadDone) return 100;
    if (fileSize == 0) return 0;
    long progress = (byteCount * 100) / fileSize;
    // Capped at 99 until isReadDone is set, so 100 appears only after readSlkFile has finished.
    if (progress >= 100) progress = 99;
    return (int) progress;
  }

  public String getActivity() {
    if (fileSize == 0) return "0%";
    // Not capped, so the value can pass 100 when the byte estimate overshoots. For example,
    // byteCount 512 of fileSize 2048 gives 25%.
    return (byteCount * 100) / fileSize + "%";
  }

  public void stopTask() {
    Chk.wrt("SLKReader::stopTask invoked");
    isCanceled = true;
  }
}
