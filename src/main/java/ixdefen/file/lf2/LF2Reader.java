/*
 * Loads an LF2 file set into an LF2Data. The set is a group of sibling files that share one base
 * name and differ in a three-letter extension, and each file is parsed either as Windows-31J comma
 * text or as SLK rows through SLKReader. readFileSet builds the names, records which files exist
 * and their total size, then reads them in a fixed order so later parsers can resolve names
 * against records that earlier ones stored: pol needs pnt points, atr, cos, und and txt look up
 * pol figures, and lin looks up pnt and tcp points. The hed parser sets the version that the pnt
 * parser checks. Progress is byteCount over fileSize, and stopTask sets a flag that every parser
 * tests after each record.
 */
package ixdefen.file.lf2;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import ixdefen.file.slk.SLKData;
import ixdefen.file.slk.SLKReader;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;
import ixdefen.util.Measurable;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * <p>Title: LF2Reader</p>
 * <p>Description: ＬＦ２ファイルリーダークラス</p>
 */

public class LF2Reader
    implements Measurable {

  /** 文字コード */
  private static final String ENCODING = "Windows-31J";

  /** ＬＦ２バージョン 0 == VER.1.0 , 1 == VER.1.1  */
  private int version = 0;
  /** 現在の行番号 */
  private int lineNumber = 0;
  /** 読み取ったバイト数 */
  private long byteCount = 0;
  /** ＬＦ２ファイルセットの総サイズ */
  private long fileSize = 0;

  /** キャンセルされたか */
  private boolean isCanceled = false;
  /** リード終了 */
  private boolean isReadDone = false;

  /** 標高値が入力されていない場合の標高値  */
  private static final double elevation2D = -999.0;

  /**
   * Name of the file being parsed. Some warnings use it, and getActivity appends it to the
   * percentage. It is set at the start of each file's block and is cleared to null only when the
   * whole set has been read successfully.
   */
  private String currentName;

  private Point3d workPointFirst = new Point3d();
  private Point3d workPointLast = new Point3d();
  private Polyline3d workPolyline3d = new Polyline3d (1000);

  //##################################################################################

  /**
   * ファイルセットを読む
   *
   * @param fileName String
   * @param isShape3d boolean
   * @param isSlk boolean
   * @param overrideElevation boolean
   * @param lf2Data LF2Data
   * @param reportable Reportable
   * @param detailedReport boolean
   * @param component Component
   * @return boolean
   * @throws FileNotFoundException
   */
  public boolean readFileSet (String fileName, boolean isShape3d, boolean isSlk,
                              boolean overrideElevation, LF2Data lf2Data,
                              Reportable reportable, boolean detailedReport,
                              Component component)
      throws FileNotFoundException {

    // For SLK sets each sibling name is made by overwriting three characters of fileName (see
    // makeFileName), so fileName must already be the SLK name of one member of the set. For CSV
    // sets only the extension is swapped through StringUtil.getChangedExtension.
    String hedName = makeFileName (fileName , "hed", isSlk);
    String mapName = makeFileName (fileName, "map", isSlk);
    String pntName = makeFileName (fileName, "pnt", isSlk);
    String polName = makeFileName (fileName, "pol", isSlk);
    String atrName = makeFileName (fileName, "atr", isSlk);
    String cosName = makeFileName (fileName, "cos", isSlk);
    String undName = makeFileName (fileName, "und", isSlk);
    String linName = makeFileName (fileName, "lin", isSlk);
    String tcpName = makeFileName (fileName, "tcp", isSlk);
    String txtName = makeFileName (fileName, "txt", isSlk);

    // These File objects are used only for the exists and length checks and for getName. The
    // streams below are opened from the name strings, so a file that disappears between the check
    // and the open raises FileNotFoundException, which goes up to the caller.
    File hedFile = new File (hedName);
    File mapFile = new File (mapName);
    File pntFile = new File (pntName);
    File polFile = new File (polName);
    File atrFile = new File (atrName);
    File cosFile = new File (cosName);
    File undFile = new File (undName);
    File linFile = new File (linName);
    File tcpFile = new File (tcpName);
    File txtFile = new File (txtName);

    // ファイルセットの総サイズ
    fileSize = 0;

    // 存在するファイルを登録

    if (hedFile.exists()) {
      // Each file type passes its own power of two to setExist: hed 1, map 2, pnt 4, pol 8, atr
      // 16, cos 32, und 64, lin 128, tcp 256, txt 512. One flag therefore identifies one file, and
      // a missing file passes nothing.
      lf2Data.setExist ( (short) 1);
      // fileSize sums only the files that exist and is the denominator for getProgress. For
      // example, a 200-byte hed and an 800-byte pnt give 1000, and 450 counted bytes then show
      // 45%. Only fileSize is reset above; byteCount, isCanceled and isReadDone keep earlier
      // values, so each set is read with a fresh reader, as createLf2Data does.
      fileSize += hedFile.length();
    }

    if (mapFile.exists()) {
      lf2Data.setExist ( (short) 2);
      fileSize += mapFile.length();
    }

    if (pntFile.exists()) {
      lf2Data.setExist ( (short) 4);
      fileSize += pntFile.length();
    }

    if (polFile.exists()) {
      lf2Data.setExist ( (short) 8);
      fileSize += polFile.length();
    }

    if (atrFile.exists()) {
      lf2Data.setExist ( (short) 16);
      fileSize += atrFile.length();
    }

    if (cosFile.exists()) {
      lf2Data.setExist ( (short) 32);
      fileSize += cosFile.length();
    }

    if (undFile.exists()) {
      lf2Data.setExist ( (short) 64);
      fileSize += undFile.length();
    }

    if (linFile.exists()) {
      lf2Data.setExist ( (short) 128);
      fileSize += linFile.length();
    }

    if (tcpFile.exists()) {
      lf2Data.setExist ( (short) 256);
      fileSize += tcpFile.length();
    }

    if (txtFile.exists()) {
      lf2Data.setExist ( (short) 512);
      fileSize += txtFile.length();
    }

    // The progress monitor is created only when a parent component is given. It is handed this
    // reader, whose getProgress, getActivity and stopTask read and set the counters and flags that
    // the parsing below updates.
    if (component != null) {
      String s = fileName + "と対応するファイルを参照";
      Monitor monitor = new Monitor (this, s);
      monitor.spawn (component);
    }

    // The finally block sets isReadDone on every exit from this try, including early false returns
    // and a rethrown FileNotFoundException. As a result, getProgress reports 100 once reading
    // stops for any reason.
    try {
      // The hed file is read first because readHedFile sets version, which readPntFile uses to
      // choose its minimum column count. Without a hed file, version keeps its initial 0, the
      // Ver.1.0 layout.
      if (hedFile.exists()) {
        currentName = hedFile.getName();
        try {
          boolean isOK;
          if (isSlk) {
            // In SLK mode the whole file is first parsed into an SLKData, and the parser reads
            // rows from it by index with a null reader. The CSV branch passes a reader and a null
            // SLKData instead. Each parser picks its mode by testing whether the reader is null.
            SLKData slkData = new SLKData (1, 10, false);
            SLKReader slkReader = new SLKReader();
            // A failed SLK parse ends readFileSet with false at once, so no file later in the
            // order is read.
            if (! slkReader.readSlkFile (hedName, slkData, reportable)) {
              return false;
            }
            isOK = readHedFile (null, slkData, lf2Data, reportable);
            // SLK parsing does not go through readOneLine, so progress is advanced by the full
            // file length after the parser returns. The advance happens before the parser's result
            // is checked.
            byteCount += hedFile.length();
          } else {
            // CSV files are decoded as Windows-31J. readOneLine adds to byteCount line by line
            // while the parser runs, so progress moves within the file.
            FileInputStream fileInputStream = new FileInputStream (hedName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readHedFile (bufferedReader, null, lf2Data, reportable);
            bufferedReader.close();
          }
          // For the hed file, false means an empty first line, fewer than 10 items, a caught parse
          // exception or a null SLKData. Any of these ends the whole set.
          if (isOK == false) {
            return false;
          }
          // Each file that is read successfully is announced at REPORT level whatever
          // detailedReport says. Lang.select chooses the Japanese or the English text.
          reportable.report (Reportable.REPORT,
                             hedName +
                             Lang.select ("(地区別情報ファイル)をリードしました",
                                          " read"));
        } catch (FileNotFoundException ex) {
          // A file that cannot be opened is passed up to the caller, where createLf2Data reports
          // it. Any other IOException is only printed, and reading continues with the next file
          // type, so that file's records may be partly or wholly absent.
          throw ex;
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }

      if (mapFile.exists()) {
        currentName = mapFile.getName();
        try {
          boolean isOK;
          if (isSlk) {
            SLKData slkData = new SLKData (1000, 17, false);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (mapName, slkData, reportable)) {
              return false;
            }
            isOK = readMapFile (null, slkData, lf2Data, mapFile,
                                reportable, detailedReport);
            byteCount += mapFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (mapName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readMapFile (bufferedReader, null, lf2Data, mapFile,
                                reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             mapName +
                             Lang.select ("(地図番号情報ファイル)をリードしました",
                                          " read"));
        } catch (FileNotFoundException ex1) {
          throw ex1;
        } catch (IOException ex1) {
          ex1.printStackTrace();
        }
      }

      // isOK is shared by all the remaining file blocks. Each block assigns it before testing it.
      boolean isOK;
      // Point and figure files are read only when isShape3d is true, but their sizes are still in
      // fileSize. When they are skipped, byteCount stays below fileSize until isReadDone forces
      // 100, and the later atr, cos, und and txt lookups find no figures added by this call.
      if (isShape3d && pntFile.exists()) {
        currentName = pntFile.getName();
        try {
          if (isSlk) {
            SLKData slkData = new SLKData (10000, 11, false);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (pntName, slkData, reportable)) {
              return false;
            }
            isOK = readPntFile (null, slkData, overrideElevation, lf2Data,
                                reportable, detailedReport);
            byteCount += pntFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (pntName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readPntFile (bufferedReader, null, overrideElevation, lf2Data,
                                reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             pntName +
                             Lang.select ("(筆界点情報ファイル)をリードしました",
                                          " read"));
        } catch (FileNotFoundException ex2) {
          throw ex2;
        } catch (IOException ex2) {
          ex2.printStackTrace();
        }
        // 標高値のチェック
        lf2Data.validElevation();
      }

      // The pol file must follow pnt. readPolFile resolves every vertex name with searchPntRec and
      // abandons the whole file, returning false, at the first name it cannot find.
      if (isShape3d && polFile.exists()) {
        currentName = polFile.getName();
        try {
          if (isSlk) {
            SLKData slkData = new SLKData (10000, 6, false);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (polName, slkData, reportable)) {
              return false;
            }
            isOK = readPolFile (null, slkData, lf2Data, reportable, detailedReport);
            byteCount += polFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (polName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readPolFile (bufferedReader, null, lf2Data, reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             polName +
                             Lang.select (
                                 "(筆・長狭物図形情報ファイル)をリードしました",
                                 " read"));
        } catch (FileNotFoundException ex3) {
          throw ex3;
        } catch (IOException ex3) {
          ex3.printStackTrace();
        }
      }

      // Attribute rows are linked to figures through searchPolForAtrMatch, so pol must already be
      // loaded. A row with no matching figure is still stored in lf2Data, with a null figure.
      if (atrFile.exists()) {
        currentName = atrFile.getName();
        try {
          if (isSlk) {
            SLKData slkData = new SLKData (10000, 21, false);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (atrName, slkData, reportable)) {
              return false;
            }
            isOK = readAtrFile (null, slkData, lf2Data, atrFile, reportable, detailedReport);
            byteCount += atrFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (atrName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readAtrFile (bufferedReader, null, lf2Data, atrFile, reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             atrName +
                             Lang.select ("(筆属性情報ファイル)をリードしました",
                                          " read"));
        } catch (FileNotFoundException ex4) {
          throw ex4;
        } catch (IOException ex4) {
          ex4.printStackTrace();
        }
      }

      // Owner rows attach only to figures found by searchPolForMiscMatch. Rows belonging to an
      // unmatched figure are read and then dropped.
      if (cosFile.exists()) {
        currentName = cosFile.getName();
        try {
          if (isSlk) {
            SLKData slkData = new SLKData (1000, 8, false);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (cosName, slkData, reportable)) {
              return false;
            }
            isOK = readCosFile (null, slkData, lf2Data, cosFile, reportable, detailedReport);
            byteCount += cosFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (cosName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readCosFile (bufferedReader, null, lf2Data, cosFile, reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             cosName +
                             Lang.select ("(共有者情報ファイル)をリードしました",
                                          " read"));
        } catch (FileNotFoundException ex5) {
          throw ex5;
        } catch (IOException ex5) {
          ex5.printStackTrace();
        }
      }

      // Each und row's child attribute rows are matched to figures with searchPolForMiscMatch,
      // which is why und is also read after pol.
      if (undFile.exists()) {
        currentName = undFile.getName();
        try {
          if (isSlk) {
            SLKData slkData = new SLKData (1000, 15, false);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (undName, slkData, reportable)) {
              return false;
            }
            isOK = readUndFile (null, slkData, lf2Data, undFile, reportable, detailedReport);
            byteCount += undFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (undName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readUndFile (bufferedReader, null, lf2Data, undFile, reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             undName +
                             Lang.select (
                                 "(筆界未定構成筆属性情報ファイル)をリードしました",
                                 " read"));
        } catch (FileNotFoundException ex6) {
          throw ex6;
        } catch (IOException ex6) {
          ex6.printStackTrace();
        }
      }

      // The tcp file is read before lin even though its flag is the higher one. readLinFile falls
      // back to searchTcpRec for point names not found among the pnt records, so control points
      // must already be stored.
      if (tcpFile.exists()) {
        currentName = tcpFile.getName();
        try {
          if (isSlk) {
            SLKData slkData = new SLKData (1000, 10, false);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (tcpName, slkData, reportable)) {
              return false;
            }
            isOK = readTcpFile (null, slkData, lf2Data, reportable, detailedReport);
            byteCount += tcpFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (tcpName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readTcpFile (bufferedReader, null, lf2Data, reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             tcpName +
                             Lang.select ("(図根点情報ファイル)をリードしました",
                                          " read"));
        } catch (FileNotFoundException ex7) {
          throw ex7;
        } catch (IOException ex7) {
          ex7.printStackTrace();
        }
      }

      if (linFile.exists()) {
        currentName = linFile.getName();
        try {
          if (isSlk) {
            SLKData slkData = new SLKData (1000, 2, false);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (linName, slkData, reportable)) {
              return false;
            }
            isOK = readLinFile (null, slkData, lf2Data, linFile, reportable,
                                detailedReport);
            byteCount += linFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (linName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readLinFile (bufferedReader, null, lf2Data, linFile,
                                reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             linName +
                             Lang.select (
                                 "(仮行政界線情報ファイル)をリードしました",
                                 " read"));
        } catch (FileNotFoundException ex8) {
          throw ex8;
        } catch (IOException ex8) {
          ex8.printStackTrace();
        }
      }

      if (txtFile.exists()) {
        currentName = txtFile.getName();
        try {
          if (isSlk) {
            // Unlike the other SLK files, the txt SLKData is built with true as its third
            // argument. The parser itself needs at least 25 items per row and accepts an optional
            // 26th.
            SLKData slkData = new SLKData (1000, 26, true);
            SLKReader slkReader = new SLKReader();
            if (! slkReader.readSlkFile (txtName, slkData, reportable)) {
              return false;
            }
            isOK = readTxtFile (null, slkData, lf2Data, txtFile, reportable, detailedReport);
            byteCount += txtFile.length();
          } else {
            FileInputStream fileInputStream = new FileInputStream (txtName);
            InputStreamReader inputStreamReader = new InputStreamReader (fileInputStream,
                ENCODING);
            BufferedReader bufferedReader = new BufferedReader (inputStreamReader);
            isOK = readTxtFile (bufferedReader, null, lf2Data, txtFile, reportable, detailedReport);
            bufferedReader.close();
          }

          if (isOK == false) {
            return false;
          }
          reportable.report (Reportable.REPORT,
                             txtName +
                             Lang.select (
                                 "(国土調査登記情報ファイル)をリードしました",
                                 " read"));
        } catch (FileNotFoundException ex9) {
          throw ex9;
        } catch (IOException ex9) {
          ex9.printStackTrace();
        }
      }

      // Clearing currentName makes getActivity report only the percentage once the set has been
      // read.
      currentName = null;
      return true;
    } finally {
      isReadDone = true;
      reportable = null;
    }
  }

  //#################################################### 地区別情報ファイル
  /**
   * 地区別情報ファイルの解析
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param lf2Data LF2Data
   * @param reportable Reportable
   * @return boolean
   */
  private boolean readHedFile (BufferedReader reader, SLKData slkData,
                               LF2Data lf2Data, Reportable reportable) {
    // Only the first record of the hed file is used: the first CSV line or SLK row 0. Resetting
    // lineNumber restarts the per-file line count that readOneLine advances.
    lineNumber = 0;
    try {
      ArrayList arrayList;
      if (reader != null) { // CSV
        String dataString = readOneLine (reader);
        // A missing or empty first line is a hard failure here, unlike the other files, which skip
        // blank lines.
        if ( (dataString == null) || (dataString.length() == 0)) {
          return false;
        }
        arrayList = Util.parseComma (dataString);
      } else { // SLK
        if (slkData == null) {
          return false;
        }
        arrayList = slkData.getRowList (0);
      }
      // Ten items are needed because column 9 holds the version. Fewer items make the hed fail,
      // and with it the whole set.
      if (arrayList.size() < 10) {
        reportable.report (Reportable.WARNING,
                           "地区別情報ファイルの項目数が" +
                           arrayList.size() + "で不足しています");
        return false;
      }
      // Columns 0, 3 and 8 are parsed with Util.parseInt. A NumberFormatException from any of them
      // is caught at the end of the method and turns into false.
      int cityCode = Util.parseInt ( (String) arrayList.get (0));
      String cityName = ( (String) arrayList.get (1));
      String s = (String) arrayList.get (2);
      // An empty column 2 becomes -1 instead of causing a parse error. The same string s is tested
      // again further down to warn that the coordinate system is missing.
      int cityZumen = ( (s == null) || (s.length() <= 0)) ? -1 : Util.parseInt (s);
      int cityRasterUnit = Util.parseInt ( (String) arrayList.get (3));
      String datum = ( (String) arrayList.get (4));
      String coordinateSystem = ( (String) arrayList.get (5));
      String surveyArea = ( (String) arrayList.get (6));
      String megaMeshCode = ( (String) arrayList.get (7));
      int placeStatusUnit = Util.parseInt ( (String) arrayList.get (8));
      String versionString = (String) arrayList.get (9);
      // Version matching is a prefix test on full-width text. A value starting with Ｖｅｒ．１．１ gives
      // 1, one starting with Ｖｅｒ．１．０ gives 0, and empty or unrecognised text falls back to 0 with
      // warnings, so version is only ever 0 or 1.
      if ( (versionString == null) || (versionString.length() == 0)) {
        reportable.report (Reportable.WARNING,
                           currentName + " バージョンが入力されていません");
        version = 0;
      } else if (versionString.indexOf ("Ｖｅｒ．１．０") == 0) {
        version = 0;
      } else if (versionString.indexOf ("Ｖｅｒ．１．１") == 0) {
        version = 1;
      } else {
        reportable.report (Reportable.WARNING,
                           currentName + " バージョンが判定できません[" + versionString + "]");
        reportable.report (Reportable.WARNING,
                           currentName + " バージョンを[Ｖｅｒ．１．０]として処理します");
        version = 0;
      }
      LF2HedElem hedelem = new LF2HedElem (
          cityCode,
          cityName, cityZumen, cityRasterUnit, datum,
          coordinateSystem, surveyArea, megaMeshCode,
          placeStatusUnit, version);
      // The header record, carrying the version, is handed to lf2Data before any other file type
      // is parsed.
      lf2Data.setHedElem (hedelem);
      // The summary lines are reported only when the interface language is Japanese. The warning
      // about an empty column 2 is also issued only in that case.
      if (Lang.isJapanese()) {
        reportable.report (Reportable.REPORT, "市町村名=" + cityName);
        if ( (s == null) || (s.length() == 0)) {
          reportable.report (Reportable.WARNING,
                             currentName + " 座標系が入力されていません");
        } else {
          reportable.report (Reportable.REPORT, "座標系=" + cityZumen);
        }
        reportable.report (Reportable.REPORT, "調査地区名=" + surveyArea);
        reportable.report (Reportable.REPORT, "バージョン=" + versionString);
      }
      return true;
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex1) {
      ex1.printStackTrace();
    }
    return false;
  }

  //##################################################################### 地図番号情報ファイル
  /**
   * 地図番号情報ファイルの解析
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param lf2Data LF2Data
   * @param file File
   * @param reportable Reportable
   * @param detailedReport boolean
   * @return boolean
   */
  private boolean readMapFile (BufferedReader reader, SLKData slkData,
                               LF2Data lf2Data, File file,
                               Reportable reportable, boolean detailedReport) {
    // The loop runs until input ends. In CSV mode each readOneLine call is one line and blank
    // lines are skipped; in SLK mode row indexes the SLKData and a null from getRowList marks the
    // end. Rows with fewer than 13 items are skipped, and every path that reaches the bottom of
    // the loop advances row.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList;
        if (reader != null) { // CSV
          String dataString = readOneLine (reader);
          // Reaching the end of input is the normal success exit for this file.
          if (dataString == null) {
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                                 "地図番号情報ファイルの" +
                                 lineNumber + "行が空白行です");
            }
            // Blank CSV lines are skipped without advancing row. Only SLK mode uses row to fetch
            // data.
            continue;
          }
          arrayList = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList = slkData.getRowList (row);
          if (arrayList == null) {
            return true;
          }
          // SLK rows are not read through readOneLine, so lineNumber is advanced here to keep
          // warning positions in step with the row.
          ++lineNumber;
        }
        int itemCount = arrayList.size();

        if (itemCount < 13) {
          if (detailedReport) {
            reportable.report (Reportable.WARNING,
                "地図番号情報ファイルの" +
                lineNumber + "行の項目数が" + arrayList.size() +
                "で不足しています");
          }
        } else {
          // Columns 2 to 9 alternate between X and Y for the four corners. mapRectX takes columns
          // 2, 4, 6 and 8, and mapRectY takes columns 3, 5, 7 and 9. The constructor below
          // receives the Y array before the X array.
          double[] mapRectY = new double[4];
          double[] mapRectX = new double[4];

          int p = 0;
          String baseCode = ( ( (String) arrayList.get (p++)));
          int regionCode = ( (Util.parseInt ( (String) arrayList.get (p++))));
          mapRectX[0] = ( (StringUtil.parseDouble ( (String) arrayList.get (p++))));
          mapRectY[0] = ( (StringUtil.parseDouble ( (String) arrayList.get (p++))));
          mapRectX[1] = ( (StringUtil.parseDouble ( (String) arrayList.get (p++))));
          mapRectY[1] = ( (StringUtil.parseDouble ( (String) arrayList.get (p++))));
          mapRectX[2] = ( (StringUtil.parseDouble ( (String) arrayList.get (p++))));
          mapRectY[2] = ( (StringUtil.parseDouble ( (String) arrayList.get (p++))));
          mapRectX[3] = ( (StringUtil.parseDouble ( (String) arrayList.get (p++))));
          mapRectY[3] = ( (StringUtil.parseDouble ( (String) arrayList.get (p++))));
          String mapName = ( (String) arrayList.get (p++));
          int mapCodeA = (StringUtil.parseInt ( (String) arrayList.get (p++)));
          int mapCodeB = (StringUtil.parseInt ( (String) arrayList.get (p++)));

          ArrayList mapRecArrayList_1 = null; // MapRec
          ArrayList mapRecArrayList_2 = null; // MapRec
          // Items beyond the first 13 are dealt alternately into two lists, starting at column 13.
          // For 16 items, columns 13 and 15 go to the first list and column 14 plus a null go to
          // the second, so both lists have the same length. For 17 items the lists are 13, 15 and
          // 14, 16.
          if (itemCount > 13) { // MapRec
            int numberCount_1;
            // numberCount_1 is only an initial capacity. Sixteen items give (16 - 12) / 2 = 2 and
            // seventeen give (17 - 13) / 2 = 2, and the lists grow if more entries are added.
            int c = itemCount % 2;
            if (c == 0) {
              numberCount_1 = (itemCount - 12) / 2;
            } else {
              numberCount_1 = (itemCount - 13) / 2;
            }
            mapRecArrayList_1 = new ArrayList (numberCount_1);
            mapRecArrayList_2 = new ArrayList (numberCount_1);
            for (int j = 13; j < itemCount;) {
              mapRecArrayList_1.add ( (arrayList.get (j++)));
              if (j >= itemCount) {
                mapRecArrayList_2.add (null);
                break;
              } else { // j < itemCount
                mapRecArrayList_2.add ( (arrayList.get (j++)));
              }
            }
          }

          LF2MapRec mapRec = new LF2MapRec (
              baseCode, regionCode, mapRectY, mapRectX, mapName,
              mapCodeA, mapCodeB, mapRecArrayList_1, mapRecArrayList_2,
              lf2Data);
          lf2Data.addMapRec (mapRec);

          // Cancel is checked after each stored record. Returning false here also makes
          // readFileSet return false.
          if (isCanceled) {
            reportable.report (Reportable.WARNING, "キャンセルされました");
            return false;
          }
        }
          ++row;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex2) {
      ex2.printStackTrace();
    }
    return false;
  }

  //######################################################################### 筆界点情報ファイル
  /**
   * 筆界点情報ファイルの解析
   *
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param overrideElevation boolean
   * @param lf2Data LF2Data
   * @param reportable Reportable
   * @param detailedReport boolean
   * @return boolean
   */
  private boolean readPntFile (BufferedReader reader, SLKData slkData,
                               boolean overrideElevation,
                               LF2Data lf2Data, Reportable reportable,
                               boolean detailedReport) {
    // Each point row needs at least 10 items under Ver.1.0 or 12 under Ver.1.1. Shorter rows are
    // skipped, with a warning when detailedReport is on.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList;
        if (reader != null) { // CSV
          String dataString = readOneLine (reader);
          if (dataString == null) {
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                                 "筆界点情報ファイルの" +
                                 lineNumber + "行が空白行です");
            }
            continue;
          }
          arrayList = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList = slkData.getRowList (row);
          if (arrayList == null) {
            return true;
          }
          ++lineNumber;
        }
        int itemCount = arrayList.size();

        // version was set by readHedFile. The short-row branches advance row themselves because
        // continue bypasses the increment at the bottom of the loop. The default case is never
        // reached, since version is only 0 or 1.
        switch (version) {
          case 0:
            if (itemCount < 10) {
              if (detailedReport) {
                reportable.report (Reportable.WARNING,
                    "筆界点情報ファイルの" +
                    lineNumber + "行の項目数が" + itemCount +
                    "で不足しています");
              }
              ++row;
              continue; // for
            }
            break;
          case 1:
            if (itemCount < 12) {
              if (detailedReport) {
                reportable.report (Reportable.WARNING,
                    "筆界点情報ファイルの" +
                    lineNumber + "行の項目数が" + itemCount +
                    "で不足しています");
              }
              ++row;
              continue; // for
            }
            break;
          default:
            break;
        }

        // Column 1 is read as Y and column 2 as X. The original strings are kept alongside the
        // parsed doubles in the record.
        String pointName = ( (String) arrayList.get (0));
        String xString = (String) arrayList.get (2);
        String yString = (String) arrayList.get (1);
        String zString = (String) arrayList.get (3);

        double coordinateX = StringUtil.parseDouble (xString);
        double coordinateY = StringUtil.parseDouble (yString);

        double coordinateZ;
        // A blank Z becomes elevation2D (-999.0) and sets zString to null, marking a point that
        // has no height in column 3.
        if ( (zString != null) && (zString.length() > 0)) {
          coordinateZ = StringUtil.parseDouble (zString);
        } else {
          coordinateZ = elevation2D; //-999;
          zString = null;
        }

        // With overrideElevation, a non-empty column 11 replaces the parsed Z but not zString. For
        // example, column 3 = 12.5 and column 11 = 13.0 give coordinateZ 13.0 while zString stays
        // 12.5. Without the flag, column 11 is still stored as text in the record.
        if (overrideElevation) {
          if (itemCount > 11) {
            String elevationString = ( (String) arrayList.get (11));
            if ( (elevationString != null) && (elevationString.length() > 0)) {
              coordinateZ = StringUtil.parseDouble (elevationString);
            }
          }
        }

        // Column 12 is optional; a missing or blank value gives -1.
        int elevationDetailInfo = -1;
        if (itemCount > 12) {
          String s = (String) arrayList.get (12);
          if ( (s != null) && (s.length() > 0)) {
            elevationDetailInfo = StringUtil.parseInt (s);
          }
        }

        // Columns 4 to 6, 8 and 9 are parsed here, so a bad integer in any of them ends the file
        // with false. Columns 10 and 11 become null when the row is shorter.
        LF2PntRec pntRec = new LF2PntRec (
            coordinateX, coordinateY, coordinateZ,
            pointName, xString, yString, zString,
            StringUtil.parseInt ( (String) arrayList.get (4)),
            StringUtil.parseInt ( (String) arrayList.get (5)),
            StringUtil.parseInt ( (String) arrayList.get (6)),
            (String) arrayList.get (7),
            StringUtil.parseInt ( (String) arrayList.get (8)),
            StringUtil.parseInt ( (String) arrayList.get (9)),
            (itemCount > 10) ? (String) arrayList.get (10) : null,
            (itemCount > 11) ? (String) arrayList.get (11) : null,
            elevationDetailInfo);

        // The stored points are what searchPntRec resolves names against later, in readPolFile and
        // readLinFile.
        lf2Data.addPntRec (pntRec);

        if (isCanceled) {
          reportable.report (Reportable.WARNING, "キャンセルされました");
          return false;
        }
          ++row;
        continue;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex2) {
      ex2.printStackTrace();
    }
    return false;
  }

  /**
   * 図根点情報ファイルの解析
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param lf2Data LF2Data
   * @param reportable Reportable
   * @param detailedReport boolean
   * @return boolean
   */
  private boolean readTcpFile (BufferedReader reader, SLKData slkData,
                               LF2Data lf2Data, Reportable reportable,
                               boolean detailedReport) {
    // Control points use the same single-row loop as the map and pnt parsers. Each row needs at
    // least 10 items: name, Y, X, Z, then six fields in columns 4 to 9.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList;
        if (reader != null) { // CSV
          String dataString = readOneLine (reader);
          if (dataString == null) {
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                                 "図根点情報ファイルの" +
                                 lineNumber + "行が空白行です");
            }
            continue;
          }
          arrayList = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList = slkData.getRowList (row);
          if (arrayList == null) {
            return true;
          }
          ++lineNumber;
        }
        if (arrayList.size() < 10) {
          if (detailedReport) {
            reportable.report (Reportable.WARNING,
                               "図根点情報ファイルの" +
                               lineNumber + "行の項目数が" +
                               arrayList.size() + "で不足しています");
          }
        } else {
          String pointName = ( (String) arrayList.get (0));
          String xString = (String) arrayList.get (2);
          String yString = (String) arrayList.get (1);
          String zString = (String) arrayList.get (3);

          // Columns 4 to 9 are read in order through p. Column 8 stays text, and the others must
          // parse as integers or the file ends with false.
          int p = 4;
          int recordIdentification = Util.parseInt ( (String) arrayList.get (p++));
          int fixedPointControlInfo = Util.parseInt ( (String) arrayList.get (p++));
          int reliabilityCode = Util.parseInt ( (String) arrayList.get (p++));
          int originalInfo = Util.parseInt ( (String) arrayList.get (p++));
          String dateOfSurvey = (String) arrayList.get (p++);
          int elevationConvertingCode = Util.parseInt ( (String) arrayList.get (p++));

          double coordinateX = StringUtil.parseDouble (xString);
          double coordinateY = StringUtil.parseDouble (yString);

          double coordinateZ;
          if ( (zString != null) && (zString.length() > 0)) {
            coordinateZ = StringUtil.parseDouble (zString);
          } else {
            // A blank Z becomes -999, the same value as elevation2D, and zString is set to null.
            coordinateZ = -999;
            zString = null;
          }

          LF2TcpRec tcpRec = new LF2TcpRec (
              coordinateX, coordinateY, coordinateZ,
              pointName, xString, yString, zString,
              recordIdentification, fixedPointControlInfo, reliabilityCode,
              originalInfo, dateOfSurvey, elevationConvertingCode);
          // These records are the fallback that readLinFile searches with searchTcpRec.
          lf2Data.addTcpRec (tcpRec);

          if (isCanceled) {
            reportable.report (Reportable.WARNING,
                               "キャンセルされました");
            return false;
          }
        }
          ++row;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex1) {
      ex1.printStackTrace();
    }
    return false;
  }

  //######################################################### 筆・長狭物図形情報ファイル
  /**
   * 筆・長狭物図形情報ファイルの解析
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param lf2Data LF2Data
   * @param reportable Reportable
   * @param detailedReport boolean
   * @return boolean
   */
  private boolean readPolFile (BufferedReader reader, SLKData slkData,
                               LF2Data lf2Data,
                               Reportable reportable, boolean detailedReport) {
    // Figures span several rows: a header of at least 6 items whose column 5 gives the vertex
    // count, then that many vertex rows of point name and status. Reaching the end between figures
    // runs checkSameNameField and succeeds. Reaching the end inside a figure logs an error and
    // fails.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList_1;
        if (reader != null) { // CSV
          String dataString = readOneLine (reader);
          if (dataString == null) {
            lf2Data.checkSameNameField (null, reportable);
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                  "筆・長狭物図形情報ファイルの" +
                  lineNumber + "行が空白行です");
            }
            continue;
          }
          arrayList_1 = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList_1 = slkData.getRowList (row);
          if (arrayList_1 == null) {
            lf2Data.checkSameNameField (null, reportable);
            return true;
          }
          ++lineNumber;
        }
        // A header row with fewer than 6 items is skipped. The rows after it are then read as
        // headers too, since no vertex count is known.
        if (arrayList_1.size() < 6) {
          if (detailedReport) {
            reportable.report (Reportable.WARNING,
                "筆・長狭物図形情報ファイルの" +
                lineNumber + "行の項目数が" + arrayList_1.size() +
                "で不足しています");
          }
        } else {
          // 図形の先頭行の行番号
          int fieldLineNumber = lineNumber;
          int p = 0;
          String baseAreaCode = (String) arrayList_1.get (p++);
          String mapRasterCode = (String) arrayList_1.get (p++);
          String fieldCode = (String) arrayList_1.get (p++);
          String mapName = (String) arrayList_1.get (p++);
          String fieldNumber = (String) arrayList_1.get (p++);
          int fieldPointCount = Util.parseInt ( (String) arrayList_1.get (p++));

          // Fewer than 4 vertices only produce a warning. The figure is still built with the given
          // count.
          if (fieldPointCount < 4) {
            if (detailedReport) {
              reportable.report (Reportable.WARNING,
                  "筆・長狭物図形情報ファイルの" + lineNumber + "行の" + "[" +
                  fieldNumber + "]" + "の筆界点数が" + fieldPointCount +
                  "で、４点未満です");
            }
          }

          // The polyline, point array and status array are sized by the vertex count and filled in
          // step, so index i in each refers to the same vertex.
          Polyline3d polyline3d = new Polyline3d (fieldPointCount);
          LF2PntRec[] pntRecArray = new LF2PntRec[fieldPointCount];
          int[] pointStatusArray = new int[fieldPointCount];

          int i = 0;
          // i advances only for an accepted vertex. Blank and short rows continue without
          // counting, so a figure with count 4 keeps reading rows until 4 usable vertices are
          // found.
          while (i < fieldPointCount) {
            ArrayList arrayList_2;
            if (reader != null) { // CSV
              String pointString = readOneLine (reader);
              if (pointString == null) {
                ErrorLog.println ("LF2Reader::readPolFile null pointString");
                return false;
              }
              if (pointString.length() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                                     "筆・長狭物図形情報ファイルの" +
                                     lineNumber + "行が空白行です");
                }
                continue;
              }
              arrayList_2 = Util.parseComma (pointString);
            } else { // SLK
              // row is advanced before each fetch, so the first vertex comes from the row after
              // the header. The outer loop's final ++row then moves past the last vertex row.
              ++row;
              arrayList_2 = slkData.getRowList (row);
              if (arrayList_2 == null) {
                ErrorLog.println ("LF2Reader::readPolFile null arrayList");
                return false;
              }
              ++lineNumber;
              // An empty SLK row is skipped. Because row has already advanced, the next pass
              // fetches the following row.
              if (arrayList_2.size() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                                     "筆・長狭物図形情報ファイルの" +
                                     lineNumber + "行が空白行です");
                }
                continue;
              }
            }
            // A vertex row needs a point name and a status. A shorter row is skipped and does not
            // count toward the vertex total.
            if (arrayList_2.size() < 2) {
              if (detailedReport) {
                reportable.report (Reportable.WARNING,
                                   "筆・長狭物図形情報ファイルの" +
                                   lineNumber + "行の項目数が" +
                                   arrayList_2.size() + "で不足しています");
              }
              continue;
            } else {
              p = 0;
              String subPointData = ( (String) arrayList_2.get (p++));
              pointStatusArray[i] = Util.parseInt ( (String) arrayList_2.get (p++));

              // Every vertex must name a point already read from the pnt file. The first unknown
              // name aborts the whole pol file, and through it the set.
              pntRecArray[i] = lf2Data.searchPntRec (subPointData);
              if (pntRecArray[i] == null) {
                reportable.report (
                    Reportable.WARNING,
                    "筆・長狭物図形情報ファイルの" +
                    "地番[" + fieldNumber + "]の " + lineNumber +
                    " 行の筆界点[" + subPointData +
                    "]が筆界点情報ファイルにありません");
                reportable.report (
                    Reportable.WARNING,
                    "筆・長狭物図形情報ファイルのリードを中断します");
                return false;
              }
              // The polyline takes its coordinates from the point record, so they are the values
              // the pnt parser computed, including any elevation override.
              polyline3d.add (pntRecArray[i].getCoordX(),
                              pntRecArray[i].getCoordY(),
                              pntRecArray[i].getCoordZ());
            }
            ++i;
          }

          // 左回りチェック
          double area2D = polyline3d.getArea2D();
          // The sign of getArea2D decides orientation. Zero only warns, and negative is kept as
          // read. Positive is treated as left-turning, and the polyline, point array and status
          // array are all reversed together so their indexes keep matching.
          if (area2D == 0) {
            if (detailedReport) {
              reportable.report (Reportable.WARNING,
                  "筆・長狭物図形情報ファイル " +
                  fieldLineNumber + " 行の図形[" + fieldNumber +
                  "]の面積が0.0です ");
            }
          } else if (area2D > 0) {
            if (detailedReport) {
              reportable.report (Reportable.WARNING,
                  "筆・長狭物図形情報ファイル " +
                  fieldLineNumber + " 行の図形[" + fieldNumber +
                  "]が左回りなので反転します ");
            }
            polyline3d.reverse();
            Util.reverse (pntRecArray);
            Util.reverse (pointStatusArray);
          }

          // The text in columns 0 and 1 is parsed to integers only here, when the figure is built.
          // A NumberFormatException ends the file with false.
          LF2Field field = new LF2Field (0, Util.parseInt (baseAreaCode),
                                         Util.parseInt (mapRasterCode), fieldCode, mapName,
                                         fieldNumber, pntRecArray,
                                         pointStatusArray, fieldLineNumber,
                                         polyline3d, lf2Data);
          lf2Data.addField (field);

          if (isCanceled) {
            reportable.report (Reportable.WARNING, "キャンセルされました");
            return false;
          }
        }
          ++row;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex2) {
      ex2.printStackTrace();
    }
    return false;
  }

  //####################################################################################### 筆属性情報ファイル
  /**
   * 筆属性情報ファイルの解析
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param lf2Data LF2Data
   * @param file File
   * @param reportable Reportable
   * @param detailedReport boolean
   * @return boolean
   */
  private boolean readAtrFile (BufferedReader reader, SLKData slkData,
                               LF2Data lf2Data, File file,
                               Reportable reportable,
                               boolean detailedReport) {
    // An attribute record is a header of at least 21 items, followed by the number of map-number
    // rows given in column 20. At the end of input, checkSameNameAtrRec runs before success is
    // returned.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList;
        if (reader != null) { // CSV
          String dataString = readOneLine (reader);
          if (dataString == null) {
            lf2Data.checkSameNameAtrRec (reportable);
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                  "筆属性情報ファイルの" +
                  lineNumber + "行が空白行です");
            }
            continue;
          }
          arrayList = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList = slkData.getRowList (row);
          if (arrayList == null) {
            lf2Data.checkSameNameAtrRec (reportable);
            return true;
          }
          ++lineNumber;
        }

        int atrStringSize = arrayList.size();

        if (arrayList.size() < 21) {
          if (detailedReport) {
            reportable.report (Reportable.WARNING,
                "筆属性情報ファイルの" +
                lineNumber + "行の項目数が" + arrayList.size() +
                "で不足しています");
          }
        } else {
          // 筆属性の先頭行の行番号
          int atrLineNumber = lineNumber;
          int p = 0;
          int baseAreaCode = Util.parseInt ( (String) arrayList.get (p++));
          int mapRasterCode = Util.parseInt ( (String) arrayList.get (p++));
          String majorCode = (String) arrayList.get (p++);
          String minorCode = (String) arrayList.get (p++);
          String fieldNumber = (String) arrayList.get (p++);

          // Columns 10, 17 and 21 are optional integers. A missing, blank or non-integer value
          // gives -1 instead of an exception.
          int mainLandCategory = -1;
          if (atrStringSize > 10) {
            String s = (String) arrayList.get (10);
            if ( (s != null) && (s.length() > 0)) {
              if (StringUtil.isIntegerNumber (s)) {
                mainLandCategory = StringUtil.parseInt (s);
              }
            }
          }

          int sourceCode = -1;
          if (atrStringSize > 17) {
            String s = (String) arrayList.get (17);
            if ( (s != null) && (s.length() > 0)) {
              if (StringUtil.isIntegerNumber (s)) {
                sourceCode = StringUtil.parseInt (s);
              }
            }
          }

          int originalAtrInfo = -1;
          // Column 21 is read only when there are 22 items, one more than the minimum of 21.
          if (atrStringSize > 21) {
            String s = (String) arrayList.get (21);
            if ( (s != null) && (s.length() > 0)) {
              if (StringUtil.isIntegerNumber (s)) {
                originalAtrInfo = StringUtil.parseInt (s);
              }
            }
          }

          // The figure may be null. The record is still built and stored with it.
          LF2Field polField = lf2Data.searchPolForAtrMatch (
              baseAreaCode, mapRasterCode, fieldNumber);

          int mapNumberCount = Util.parseInt ( (String) arrayList.get (20));

          // lineNumber still equals the header's line here, because no map-number row has been
          // read yet.
          LF2AtrRec atrRec = new LF2AtrRec (
              baseAreaCode, mapRasterCode, majorCode, minorCode, fieldNumber,
              Util.parseInt ( (String) arrayList.get (5)),
              Util.parseInt ( (String) arrayList.get (6)),
              Util.parseInt ( (String) arrayList.get (7)),
              (String) arrayList.get (8), (String) arrayList.get (9),
              mainLandCategory,
              (String) arrayList.get (11),
              (String) arrayList.get (12), (String) arrayList.get (13),
              (String) arrayList.get (14), (String) arrayList.get (15),
              (String) arrayList.get (16), sourceCode,
              Util.parseInt ( (String) arrayList.get (18)),
              Util.parseInt ( (String) arrayList.get (19)),
              lineNumber, originalAtrInfo, polField);

          // Blank map-number rows decrement i so they are not counted. Running out of rows stops
          // the loop early, leaving the record with fewer map numbers than column 20 states.
          for (int i = 0; i < mapNumberCount; ++i) {
            ArrayList arrayList_2;
            if (reader != null) { // CSV
              String mapNumberDataString = readOneLine (reader);
              if (mapNumberDataString == null) {
                if (detailedReport) {
                  reportable.report (
                      Reportable.WARNING,
                      "筆属性情報ファイルの" + lineNumber +
                      "行の地図番号データがありません");
                }
                break;
              }
              if (mapNumberDataString.length() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                                     "筆属性情報ファイルの" +
                                     lineNumber + "行が空白行です");
                }
                --i;
                continue;
              }
              arrayList_2 = Util.parseComma (mapNumberDataString);
            } else { // SLK
              // In SLK mode, row and lineNumber advance before each fetch, so the map-number rows
              // follow the header and the outer ++row steps past the last one.
              ++row;
              arrayList_2 = slkData.getRowList (row);
              ++lineNumber;
              if (arrayList_2 == null) {
                if (detailedReport) {
                  reportable.report (Reportable.WARNING,
                      "筆属性情報ファイルの" +
                      lineNumber + "行の地図番号データがありません");
                }
                break;
              }
              if (arrayList_2.size() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                                     "筆属性情報ファイルの" +
                                     lineNumber + "行が空白行です");
                }
                --i;
                continue;
              }
            }
            if (arrayList_2.size() < 1) {
              if (detailedReport) {
                reportable.report (Reportable.WARNING,
                    "筆属性情報ファイルの " + lineNumber +
                    " 行の地図番号データの項目数が" +
                    arrayList_2.size() + "で不足しています");
              }
            } else {
              atrRec.addMapNumber ( (String) arrayList_2.get (0));
            }
          }

          // The attribute is added to lf2Data whether or not a matching figure was found.
          lf2Data.addAtrRec (atrRec);

          // The first attribute to reach a figure is kept. A later one with the same key only
          // causes a warning and is not attached.
          if (polField != null) {
            LF2AtrRec atrRec2 = polField.getAtrRec();
            if (atrRec2 == null) {
              polField.setAttRec (atrRec);
            } else {
              if (detailedReport) {
                reportable.report (
                    Reportable.WARNING,
                    "筆属性情報ファイル" + file.getName() + "の" +
                    atrLineNumber + "行の地番=[" + fieldNumber +
                    "]と同じ地番の筆属性が" + atrRec2.
                    getLineNumber() + "行にあります");
              }
            }
          } else {
            // Without a figure, place statuses 2, 7 and 8 pass silently. Other statuses warn only
            // when detailedReport is on and the record has at least one map number.
            switch (atrRec.getPlaceStatus()) {
              case 2:
              case 7:
              case 8:
                break;
              default:
                if (detailedReport) {
                  if (atrRec.getMapNumberSize() > 0) {
                    reportable.report (Reportable.WARNING,
                        "筆属性情報ファイル" + file.getName() + "の" +
                        atrLineNumber + "行の大字コード=" + baseAreaCode +
                        ",小字コード=" + mapRasterCode + ",地番=[" +
                        fieldNumber +
                        "]に該当する筆・長狭物図形が見つかりません");
                  }
                }
            }
          }

          if (isCanceled) {
            reportable.report (Reportable.WARNING,
                        "キャンセルされました");
            return false;
          }
        }
          ++row;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex2) {
      ex2.printStackTrace();
    }
    return false;
  }

  //################################################################################### 共有者情報ファイル
  /**
   * 共有者情報ファイルの解析
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param lf2Data LF2Data
   * @param file File
   * @param reportable Reportable
   * @param detailedReport boolean
   * @return boolean
   */
  private boolean readCosFile (BufferedReader reader, SLKData slkData,
                               LF2Data lf2Data, File file,
                               Reportable reportable,
                               boolean detailedReport) {
    // Owner data is a header of at least 6 items, with column 5 giving the number of owner rows
    // that follow. Columns 2 and 3 are skipped by p += 2.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList;
        if (reader != null) { // CSV
          String dataString = readOneLine (reader);
          if (dataString == null) {
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                                 "共有者情報ファイルの" +
                                 lineNumber + "行が空白行です");
            }
            continue;
          }
          arrayList = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList = slkData.getRowList (row);
          if (arrayList == null) {
            return true;
          }
          ++lineNumber;
        }

        if (arrayList.size() < 6) {
          if (detailedReport) {
            reportable.report (Reportable.WARNING,
                "共有者情報ファイルの" +
                lineNumber + "行の項目数が" + arrayList.size() +
                "で不足しています");
          }
        } else {
          int p = 0;
          int baseAreaCode = Util.parseInt ( (String) arrayList.get (p++));
          int mapRasterCode = Util.parseInt ( (String) arrayList.get (p++));
          p += 2;
          String fieldNumber = (String) arrayList.get (p++);
          int ownerCount = Util.parseInt ( (String) arrayList.get (p++));

          LF2Field polField = lf2Data.searchPolForMiscMatch (
              baseAreaCode, mapRasterCode, fieldNumber);

          // This warning is reported even when detailedReport is off. The owner rows below are
          // still consumed, so the next header is read from the right place, but nothing is
          // attached.
          if (polField == null) {
            reportable.report (
                Reportable.WARNING,
                "共有者情報ファイル" + file.getName() + "の" +
                lineNumber + "行の地番=[" + fieldNumber +
                "]に該当する筆・長狭物図形が見つからないので、情報を破棄します");
          }

          for (int i = 0; i < ownerCount; ++i) {
            ArrayList arrayList_2;
            if (reader != null) { // CSV
              String s = readOneLine (reader);
              if (s == null) {
                if (detailedReport) {
                  reportable.report (
                      Reportable.WARNING,
                      "共有者情報ファイルの" + lineNumber +
                      "行のデータがありません");
                }
                break;
              }
              if (s.length() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                                     "共有者情報ファイルの" +
                                     lineNumber + "行が空白行です");
                }
                --i;
                continue;
              }
              arrayList_2 = Util.parseComma (s);
            } else { // SLK
              ++row;
              arrayList_2 = slkData.getRowList (row);
              ++lineNumber;
              if (arrayList_2 == null) {
                if (detailedReport) {
                  reportable.report (Reportable.WARNING,
                      "共有者情報ファイルの" +
                      lineNumber + "行のデータがありません");
                }
                break;
              }
              if (arrayList_2.size() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                                     "共有者情報ファイルの" +
                                     lineNumber + "行が空白行です");
                }
                --i;
                continue;
              }
            }

            // An owner row needs 7 items, and an eighth is taken as a comment, otherwise null.
            // Unlike blank rows, a short row still counts toward ownerCount.
            if (arrayList_2.size() < 7) {
              if (detailedReport) {
                reportable.report (Reportable.WARNING,
                    "共有者情報ファイルの " + lineNumber +
                    " 行のデータの項目数が" + arrayList_2.size() +
                    "で不足しています");
              }
            } else {
              String commentString = ( (arrayList_2.size() == 7) ? null
                                      : (String) arrayList_2.get (7));

              LF2CosRec cosRec = new LF2CosRec (
                  (String) arrayList_2.get (0),
                  (String) arrayList_2.get (1),
                  (String) arrayList_2.get (2),
                  (String) arrayList_2.get (3),
                  (String) arrayList_2.get (4),
                  Util.parseInt ( (String) arrayList_2.get (5)),
                  Util.parseInt ( (String) arrayList_2.get (6)),
                  commentString,
                  polField);

              // Owners are attached only to a figure that was found; otherwise the built record is
              // dropped.
              if (polField != null) {
                polField.addCosRec (cosRec);
              }
            }
          }

          // Here the cancel warning is reported only with detailedReport, but false is returned
          // either way.
          if (isCanceled) {
            if (detailedReport) {
              reportable.report (Reportable.WARNING,
                                 "キャンセルされました");
            }
            return false;
          }
        }
        ++row;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex2) {
      ex2.printStackTrace();
    }
    return false;
  }

  //###################################################################################### 筆界未定構成筆属性情報ファイル
  /**
   * 筆界未定構成筆属性情報ファイルの解析
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param lf2Data LF2Data
   * @param file File
   * @param reportable Reportable
   * @param detailedReport boolean
   * @return boolean
   */
  private boolean readUndFile (BufferedReader reader, SLKData slkData,
                               LF2Data lf2Data, File file,
                               Reportable reportable,
                               boolean detailedReport) {
    // Each header of at least 4 items gives base area, map raster, field number and, in column 3,
    // the number of child attribute rows. The LF2UndRec is added to lf2Data before its children
    // are read, and is filled afterwards through addAtrRec.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList;
        if (reader != null) { // CSV
          String dataString = readOneLine (reader);
          if (dataString == null) {
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                  "筆界未定構成筆属性情報ファイルの" +
                  lineNumber + "行が空白行です");
            }
            continue;
          }
          arrayList = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList = slkData.getRowList (row);
          if (arrayList == null) {
            return true;
          }
          ++lineNumber;
        }

        if (arrayList.size() < 4) {
          if (detailedReport) {
            reportable.report (Reportable.WARNING,
                "筆界未定構成筆属性情報ファイルの" +
                lineNumber + "行の項目数が" + arrayList.size() +
                "で不足しています");
          }
        } else {
          int p = 0;
          int baseAreaCode = Util.parseInt ( (String) arrayList.get (p++));
          int mapRasterCode = Util.parseInt ( (String) arrayList.get (p++));
          String fieldNumber = (String) arrayList.get (p++);
          int atrCount = Util.parseInt ( (String) arrayList.get (p++));

          LF2UndRec undRec = new LF2UndRec (baseAreaCode, mapRasterCode,
                                            fieldNumber);

          lf2Data.addUndRec (undRec);

          // Blank child rows decrement i, and missing rows end the loop early, as in the atr
          // parser.
          for (int i = 0; i < atrCount; ++i) {
            ArrayList arrayList_2;
            if (reader != null) { // CSV
              String s = readOneLine (reader);
              if (s == null) {
                if (detailedReport) {
                  reportable.report (Reportable.WARNING,
                      "筆界未定構成筆属性情報ファイルの" + lineNumber +
                      "行の筆属性データがありません");
                }
                break;
              }
              if (s.length() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                      "筆界未定構成筆属性情報ファイルの" +
                      lineNumber + "行が空白行です");
                }
                --i;
                continue;
              }
              arrayList_2 = Util.parseComma (s);
            } else { // SLK
              ++row;
              arrayList_2 = slkData.getRowList (row);
              ++lineNumber;
              if (arrayList_2 == null) {
                if (detailedReport) {
                  reportable.report (Reportable.WARNING,
                      "筆界未定構成筆属性情報ファイルの" +
                      lineNumber + "行の筆属性データがありません");
                }
                break;
              }
              if (arrayList_2.size() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                                     "筆界未定構成筆属性情報ファイルの" +
                                     lineNumber + "行が空白行です");
                }
                --i;
                continue;
              }
            }

            // A child row needs 14 items. A short row is skipped, but because it has no --i, it
            // still uses up one of atrCount.
            if (arrayList_2.size() < 14) {
              if (detailedReport) {
                reportable.report (Reportable.WARNING,
                    "筆属性情報ファイルの " + lineNumber +
                    " 行の筆属性データの項目数が" + arrayList_2.size() +
                    "で不足しています");
              }
              continue;
            }

            p = 0;
            int baseAreaCode_2 = Util.parseInt ( (String) arrayList_2.get (p++));
            int mapRasterCode_2 = Util.parseInt ( (String) arrayList_2.get (p++));
            String majorString = (String) arrayList_2.get (p++);
            String minorString = (String) arrayList_2.get (p++);
            String fieldNumber_2 = (String) arrayList_2.get (p++);

            // Columns 7 and 14 are optional integers; each is -1 when absent, blank or not an
            // integer.
            int mainLandCategory = -1;
            if (arrayList_2.size() > 7) {
              String s = (String) arrayList_2.get (7);
              if ( (s != null) && (s.length() > 0)) {
                if (StringUtil.isIntegerNumber (s)) {
                  mainLandCategory = StringUtil.parseInt (s);
                }
              }
            }

            int sourceCode = -1;
            if (arrayList_2.size() > 14) {
              String s = (String) arrayList_2.get (14);
              if ( (s != null) && (s.length() > 0)) {
                if (StringUtil.isIntegerNumber (s)) {
                  sourceCode = StringUtil.parseInt (s);
                }
              }
            }

            LF2Field polField = lf2Data.searchPolForMiscMatch (
                baseAreaCode_2, mapRasterCode_2, fieldNumber_2);

            // The child attribute is built with fixed 0 values, a null tenth argument, -1 for
            // originalAtrInfo and the current lineNumber. Child columns 5, 6 and 8 to 13 fill the
            // other fields, and its figure comes from searchPolForMiscMatch and may be null.
            LF2AtrRec atrRec = new LF2AtrRec(
                baseAreaCode_2,
                mapRasterCode_2,
                majorString,
                minorString,
                fieldNumber_2,
                0,
                0,
                Util.parseInt ( (String) arrayList_2.get (5)),
                (String) arrayList_2.get (6),
                null, mainLandCategory,
                (String) arrayList_2.get (8), (String) arrayList_2.get (9),
                (String) arrayList_2.get (10),
                (String) arrayList_2.get (11),
                (String) arrayList_2.get (12),
                (String) arrayList_2.get (13), sourceCode,
                0, 0, lineNumber, -1, polField);

            undRec.addAtrRec (atrRec);
          } //for

          if (isCanceled) {
            reportable.report (Reportable.WARNING,
                        "キャンセルされました");
            return false;
          }
        }
          ++row;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex2) {
      ex2.printStackTrace();
    }
    return false;
  }

  //################################################################################## 仮行政界線情報ファイル
  /**
   * 仮行政界線情報ファイルの解析
   * @param reader BufferedReader
   * @param slkData SLKData
   * @param lf2Data LF2Data
   * @param file File
   * @param reportable Reportable
   * @param detailedReport boolean
   * @return boolean
   */
  private boolean readLinFile (BufferedReader reader, SLKData slkData,
                               LF2Data lf2Data, File file,
                               Reportable reportable,
                               boolean detailedReport) {
    // Each line record is a header of at least 2 integers, column 0 the number and column 1 the
    // point count. That many rows follow, each with a point name in column 0.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList;
        if (reader != null) { // CSV
          String dataString = readOneLine (reader);
          if (dataString == null) {
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                  "仮行政界線情報ファイルの" +
                  lineNumber + "行が空白行です");
            }
            continue;
          }
          arrayList = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList = slkData.getRowList (row);
          if (arrayList == null) {
            return true;
          }
          ++lineNumber;
        }

        if (arrayList.size() < 2) {
          if (detailedReport) {
            reportable.report (Reportable.WARNING,
                "仮行政界線情報ファイルの" + lineNumber + "行の項目数が" +
                arrayList.size() + "で不足しています");
          }
        } else {
          // 線の先頭行の行番号
          int linLineNumber = lineNumber;
          int p = 0;
          int fieldNumber = Util.parseInt ( (String) arrayList.get (p++));
          int pointCount = Util.parseInt ( (String) arrayList.get (p++));
          ArrayList pointLinArrayList = new ArrayList (pointCount);

          // Blank point rows decrement i. Running out of input stops the loop early, and the
          // record keeps only the points already read.
          for (int i = 0; i < pointCount; ++i) {
            ArrayList arrayList_2;
            if (reader != null) { // CSV
              String s = readOneLine (reader);
              if (s == null) {
                if (detailedReport) {
                  reportable.report (Reportable.WARNING,
                      "仮行政界線情報ファイルの" + lineNumber + "行の筆属性データがありません");
                }
                break;
              }
              if (s.length() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                      "仮行政界線情報ファイルの" + lineNumber + "行が空白行です");
                }
                --i;
                continue;
              }
              arrayList_2 = Util.parseComma (s);
            } else { // SLK
              ++row;
              arrayList_2 = slkData.getRowList (row);
              ++lineNumber;
              if (arrayList_2 == null) {
                if (detailedReport) {
                  reportable.report (Reportable.WARNING,
                      "仮行政界線情報ファイルの" + lineNumber + "行の筆属性データがありません");
                }
                break;
              }
              if (arrayList_2.size() == 0) {
                if (detailedReport) {
                  reportable.report (Reportable.REPORT,
                      "仮行政界線情報ファイルの" + lineNumber + "行が空白行です");
                }
                --i;
                continue;
              }
            }

            if (arrayList_2.size() < 1) {
              if (detailedReport) {
                reportable.report (Reportable.WARNING,
                    "筆属性情報ファイルの " + lineNumber +
                    " 行の筆属性データの項目数が" + arrayList_2.size() +
                    "で不足しています");
              }
            } else {
              String subPointData = ( (String) arrayList_2.get (0));

              // Names are looked up among the pnt points first, then among the tcp points.
              LF2Point point = lf2Data.searchPntRec (subPointData);
              if (point == null) {
                point = lf2Data.searchTcpRec (subPointData);
              }

              if (point == null) {
                if (detailedReport) {
                  reportable.report (Reportable.WARNING,
                      "仮行政界線情報ファイル"+file.getName() + "の" +
                      linLineNumber + "行の点名称=[" + subPointData + "]に該当する" +
                      "筆界点・図根点が見つかりません");
                }
              }

              // An unresolved name is still added as null, so pointLinArrayList keeps one entry
              // per accepted row, in file order.
              pointLinArrayList.add (point);
            }
          }

          LF2LinRec linRec = new LF2LinRec(
              fieldNumber, pointLinArrayList, lf2Data);

          lf2Data.addLinRec (linRec);

          if (isCanceled) {
            reportable.report (Reportable.WARNING, "キャンセルされました");
            return false;
          }
        }
          ++row;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex2) {
      ex2.printStackTrace();
    }
    return false;
  }

  //#################################################################################### 国土調査登記情報ファイル
    /**
     * txtの内容を読取るメソッドです。
     * @param bufferedReader BufferedReader
     * @param slkData SLKData
     * @param lf2Data LF2Data
     * @param file File
     * @param reportable Reportable
     * @param detailedReport boolean
     * @return boolean
     */
  private boolean readTxtFile (BufferedReader bufferedReader,
                               SLKData slkData, LF2Data lf2Data,
                               File file, Reportable reportable,
                               boolean detailedReport) {
    // A registration row needs at least 25 items, with column 25 an optional CAD file name. Each
    // row is linked to a figure by its major and sub codes.
    lineNumber = 0;
    int row = 0;
    try {
      for (;;) {
        ArrayList arrayList;
        if (bufferedReader != null) { // CSV
          String dataString = readOneLine (bufferedReader);
          if (dataString == null) {
            return true;
          }
          if (dataString.length() == 0) {
            if (detailedReport) {
              reportable.report (Reportable.REPORT,
                                 "国土調査登記情報ファイルの" +
                                 lineNumber + "行が空白行です");
            }
            continue;
          }
          arrayList = Util.parseComma (dataString);
        } else { // SLK
          if (slkData == null) {
            return false;
          }
          arrayList = slkData.getRowList (row);
          if (arrayList == null) {
            return true;
          }
          ++lineNumber;
        }

        if (arrayList.size() < 25) {
          if (detailedReport) {
            reportable.report (Reportable.WARNING,
                "国土調査登記情報ファイルの" + lineNumber + "行の項目数が" +
                arrayList.size() + "で不足しています");
          }
        } else {
          // Integer columns 4, 5, 10, 13 and 15 accept blanks. An empty value gives -1, and a
          // non-empty one must parse or the file ends with false.
          String s;
          int nonGeoLandRecordStateCode;
          s = (String) arrayList.get (4);
          if ( (s != null) && (s.length() > 0)) {
            nonGeoLandRecordStateCode = StringUtil.parseInt (s);
          } else {
            nonGeoLandRecordStateCode = -1;
          }
          int nonGeoLandRecordContentCode;
          s = (String) arrayList.get (5);
          if ( (s != null) && (s.length() > 0)) {
            nonGeoLandRecordContentCode = StringUtil.parseInt (s);
          } else {
            nonGeoLandRecordContentCode = -1;
          }

          String nonGeoLandRecordMajorCode = StringUtil.getFullString ( (String) arrayList.get (6));
          String nonGeoLandRecordSubCode = StringUtil.getFullString ( (String) arrayList.get (7));

          int geoLandStateCode;
          s = (String) arrayList.get (10);
          if ( (s != null) && (s.length() > 0)) {
            geoLandStateCode = StringUtil.parseInt (s);
          } else {
            geoLandStateCode = -1;
          }

          String geoLandMajorCode = StringUtil.getFullString ( (String) arrayList.get (11));
          String geoLandSubCode = StringUtil.getFullString ( (String) arrayList.get (12));

          String layoutCode = (String) arrayList.get (22);
          String pointTblCode = (String) arrayList.get (23);
          String preGeoPolygonNumber = (String) arrayList.get (24);
          String cadFileName = (arrayList.size() >= 26) ? (String) arrayList.get (25) : null;

          // 検索用のコードが無い場合は登記側のコードを使う
          String searchMajorCode = geoLandMajorCode;
          // The search codes come from columns 11 and 12, each falling back to columns 6 and 7
          // when empty. For example, an empty column 11 with a code in column 6 makes that code
          // searchMajorCode.
          if ( (searchMajorCode == null) || (searchMajorCode.length() == 0)) {
            searchMajorCode = nonGeoLandRecordMajorCode;
          }
          String searchSubCode = geoLandSubCode;
          if ( (searchSubCode == null) || (searchSubCode.length() == 0)) {
            searchSubCode = nonGeoLandRecordSubCode;
          }

          String nonGeoLandRecordName = StringUtil.getFullString ( (String) arrayList.get (8));

          int nonGeoLandOwnerCount;
          s = (String) arrayList.get (13);
          if ( (s != null) && (s.length() > 0)) {
            nonGeoLandOwnerCount = StringUtil.parseInt (s);
          } else {
            nonGeoLandOwnerCount = -1;
          }
          int uneffectiveGeoLandCount;
          s = (String) arrayList.get (15);
          if ( (s != null) && (s.length() > 0)) {
            uneffectiveGeoLandCount = StringUtil.parseInt (s);
          } else {
            uneffectiveGeoLandCount = -1;
          }

          // searchPolForTxtMatch takes the sub code first and the major code second. The figure
          // may be null and is stored in the record as is.
          LF2Field polField = lf2Data.searchPolForTxtMatch (
              searchSubCode, searchMajorCode);

          // Most strings pass through StringUtil.getFullString as they are stored. geoLandSubCode
          // and nonGeoLandRecordName were converted above, so they are passed directly.
          LF2TxtRec txtRec = new LF2TxtRec (
              StringUtil.getFullString ( (String) arrayList.get (0)),
              StringUtil.getFullString ( (String) arrayList.get (1)),
              StringUtil.getFullString ( (String) arrayList.get (2)),
              StringUtil.getFullString ( (String) arrayList.get (3)),
              nonGeoLandRecordStateCode, nonGeoLandRecordContentCode,
              StringUtil.getFullString ( (String) arrayList.get (6)),
              StringUtil.getFullString ( (String) arrayList.get (7)),
              nonGeoLandRecordName, (String) arrayList.get (9),
              geoLandStateCode,
              StringUtil.getFullString ( (String) arrayList.get (11)),
              geoLandSubCode, nonGeoLandOwnerCount,
              (String) arrayList.get (14), uneffectiveGeoLandCount,
              StringUtil.getFullString ( (String) arrayList.get (16)),
              StringUtil.getFullString ( (String) arrayList.get (17)),
              StringUtil.getFullString ( (String) arrayList.get (18)),
              StringUtil.getFullString ( (String) arrayList.get (19)),
              StringUtil.getFullString ( (String) arrayList.get (20)),
              StringUtil.getFullString ( (String) arrayList.get (21)),
              StringUtil.getFullString (layoutCode),
              StringUtil.getFullString (pointTblCode),
              StringUtil.getFullString (preGeoPolygonNumber),
              StringUtil.getFullString (cadFileName),
              polField);

          // Every row with enough items is stored, whether or not a figure matched.
          lf2Data.addTxtRec (txtRec);

          if (isCanceled) {
            reportable.report (
                Reportable.WARNING, "キャンセルされました");
            return false;
          }
        }
        row++;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    } catch (NumberFormatException ex2) {
      ex2.printStackTrace();
    }
    return false;
  }

  //##################################################################################### ログレポートだけ
    /**
     * レポートするメソッドです。
     * @param lf2Data LF2Data
     */
  private void reportCount (LF2Data lf2Data) {
    // Writes three counts through Chk.wrt: stored points, stored figures, and the vertex total of
    // the figures whose isDeleted is false.
    Chk.wrt ("LF2Reader::reportCount point count=" + lf2Data.getPntList().size());

    ArrayList fieldArrayList = lf2Data.getFieldList();
    Chk.wrt ("LF2Reader::reportCount field count=" + fieldArrayList.size());

    int count = 0;
    int fieldCount = fieldArrayList.size();
    for (int i = 0; i < fieldCount; ++i) {
      LF2Field field = (LF2Field)fieldArrayList.get (i);
      if (field.isDeleted() != true) {
        count += field.getPointCount();
      }
    }
    Chk.wrt ("LF2Reader::reportCount field point count=" + count);
  }

  //########################################################
   /**
   * 一行読み取るメソッド
   * @param reader BufferedReader
   * @throws IOException
   * @return String
   */
  private String readOneLine (BufferedReader reader) throws IOException {
    // Every CSV parser reads through this method, which keeps lineNumber and byteCount in step.
    // lineNumber advances only when a line was actually read, so it equals the 1-based number of
    // the line just returned.
    String dataString = reader.readLine();
    if (dataString == null) {
      return null;
    }

    // byteCount counts decoded characters, so a line of two-byte Windows-31J characters adds fewer
    // units than its real size. The total is an estimate, which getProgress caps at 99 until
    // isReadDone is set.
    ++lineNumber;

    // 改行コード分として2バイトを加算
    byteCount += (dataString.length() + 2);

    return dataString;
  }

  //########################################################
  /**
   * ファイル名を作成するメソッドです。
   * @param name String
   * @param extension String
   * @param isDosSystem boolean
   * @return String
   */
  private String makeFileName (String name, String extension,
                               boolean isDosSystem) {
    // The SLK form overwrites the characters 7, 6 and 5 places from the end with the extension.
    // For the 10-character name xxxhed.slk, positions 3, 4 and 5 become map, giving xxxmap.slk.
    // The name therefore needs at least 7 characters and the extension at least three.
    if (isDosSystem) {
      StringBuffer stringBuffer = new StringBuffer (name);
      int length = name.length();
      stringBuffer.setCharAt (length - 7, extension.charAt (0));
      stringBuffer.setCharAt (length - 6, extension.charAt (1));
      stringBuffer.setCharAt (length - 5, extension.charAt (2));
      return stringBuffer.toString();
    } else {
      return StringUtil.getChangedExtension (name, extension);
    }
  }

  /**
   * 経過%を返すメソッドです。
   * @return int
   */
  public int getProgress() {
    // Once reading has finished, including on failure or cancel, the value is 100.
    if (isReadDone) {
      return 100;
    }
    // When no file exists, fileSize is 0, and 100 is returned instead of dividing by zero.
    if (fileSize == 0) {
      ErrorLog.println ("LF2Reader::getProgress 0 fileSize");
      return 100;
    }
    // The percentage uses long arithmetic, so 450 of 1000 bytes gives 45. Values of 100 or more
    // show as 99 until isReadDone, since the estimated byteCount can reach fileSize while reading
    // continues.
    long p = (byteCount * 100 / fileSize);
    if (p >= 100) {
      p = 99;
    }
    return (int) p;
  }

  /**
   * 経過を返すメソッドです。
   * @return String
   */
  public String getActivity() {
    // Returns null when fileSize is 0. The percentage is computed as in getProgress but without
    // the cap or the isReadDone check, and currentName is appended while a file is being read.
    if (fileSize == 0) {
      ErrorLog.println ("LF2Reader::getActivity 0 fileSize");
      return null;
    }
    long p = (byteCount * 100 / fileSize);

    if (currentName != null) {
      return p + "% " + currentName;
    } else {
      return p + "%";
    }
  }

  /**
   * 停止するメソッドです。
   */
  public void stopTask() {
    // Only sets the flag. Each parser sees it after its next stored record and returns false.
    // Nothing resets the flag, so a canceled reader stays canceled.
    isCanceled = true;
  }
//######################################################################################################
  /**
   * LF2Dataを作成するメソッドです。
   * @param firstFile File
   * @param reportable Reportable
   * @param component Component
   * @return LF2Data
   */
  public static LF2Data createLf2Data (File firstFile,
                                       Reportable reportable,
                                       Component component) {
    // The absolute path of the chosen file is the base for every sibling name, and the LF2Data is
    // named after that file.
    String filePath = firstFile.getAbsolutePath();

    LF2Data lf2Data = new LF2Data (firstFile.getName(), filePath);

    // A new reader per call gives fresh progress counters and flags.
    LF2Reader lf2Reader = new LF2Reader();

    try {
      // Reads a CSV set with figures, with no elevation override and no detailed report. Any false
      // result yields null instead of a partly filled LF2Data.
      boolean isOK = lf2Reader.readFileSet (filePath, true, false, false,
                                            lf2Data, reportable, false, component);
      if (! isOK) {
        return null;
      }
    } catch (FileNotFoundException ex) {
      // A file that existed at the existence check but could not be opened is reported here and
      // also yields null.
      reportable.report (Reportable.WARNING,
                         filePath + "のリードでファイルを開けません");
      ex.printStackTrace();
      return null;
    }

    return lf2Data;
  }
}
