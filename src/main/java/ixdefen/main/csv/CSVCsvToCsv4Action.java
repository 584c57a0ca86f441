/*
 * Copies every file with the chosen extension from an input folder into an output folder under the
 * same name, dropping rows by up to two options: rows whose fifth field is the integer -1111, and
 * rows whose fourth field is a nonzero number. processDialog must run first, because it creates
 * the dialog that every later step reads its folders, extension and options from. A run then
 * passes down process00 → process01 → process02 (reports the options) → process03 (checks the
 * folders and picks the files) → processFiles → processFile → copyLines → keepLine for each line.
 * Progress and cancellation go through the inherited measure fields.
 */
package ixdefen.main.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class CSVCsvToCsv4Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  private static final String MENU_NAME = "CSVからCSV(行削除)";

  /**
   * Created on the first processDialog call and reused after that; process02 and everything below
   * it dereference it, so calling them before processDialog would hit a null.
   */
  private CSVCsvToCsv4Dialog csvCsvToCsv4Dialog;
 
  /** コンストラクタ
   *
   */
  public CSVCsvToCsv4Action(boolean licensed, AppMediator appMediator) {
    super(MENU_NAME,licensed, appMediator);
  }

  /** ダイアログ
   *
   */
  @Override
  public boolean processDialog() {
    hasLicense = true;
    LandFrame landFrame = appMediator.getLandFrame();
    // Only the first call builds, packs and centres the dialog over the main frame; later calls
    // just re-initialize the existing one.
    if ( csvCsvToCsv4Dialog == null ) {
      csvCsvToCsv4Dialog = new CSVCsvToCsv4Dialog(MENU_NAME,appMediator);
      csvCsvToCsv4Dialog.initialize();
      csvCsvToCsv4Dialog.pack();
      csvCsvToCsv4Dialog.setLocationToCenter(landFrame);
    } else {
      csvCsvToCsv4Dialog.initialize();
    }
    csvCsvToCsv4Dialog.setVisible(true);
    if ( ! csvCsvToCsv4Dialog.isOK() ) {
      return false;
    }
    return true;
  }


  @Override
  public boolean process00(
    CheckInfo checkInfo,
    CheckInfo checkInfo2,
    Rect3d baseRect3d) {

    // Returns true even when process03 stops early on a warning, so callers cannot tell whether
    // files were written.
    process01(checkInfo,checkInfo2,baseRect3d);
    return true;
  }

  /**
   * メニュー選択アクションを実行します。
   */
  public void process01(
    CheckInfo checkInfo,
    CheckInfo checkInfo2,
    Rect3d baseRect3d) {

    process02(checkInfo,checkInfo2,baseRect3d);
  }

  /**
   * 行削除の設定をレポート出力します。
   */
  public void process02(
    CheckInfo checkInfo,
    CheckInfo checkInfo2,
    Rect3d baseRect3d) {

boolean delete_row_4_is_minus_1111;
boolean delete_row_3_is_not_zero;

delete_row_4_is_minus_1111 = csvCsvToCsv4Dialog.isDelete_row_4_is_minus_1111();
landReport.report(Reportable.REPORT,"5列(E列)の値が -1111 の行を削除する = " + delete_row_4_is_minus_1111);

delete_row_3_is_not_zero = csvCsvToCsv4Dialog.isDelete_row_3_is_not_zero();
landReport.report(Reportable.REPORT,"列(D列)の値が0.0以外の行を削除する = " + delete_row_3_is_not_zero);

    appMediator.showReportLastRow();

    process03(checkInfo,checkInfo2,baseRect3d);
  }

  /** フォルダの中の個々のファイルに処理を行うように振り分けます。
   */
  public void process03(
    CheckInfo checkInfo,
    CheckInfo checkInfo2,
    Rect3d baseRect3d) {

      String csvName;
      csvName = csvCsvToCsv4Dialog.getOpenCsv();

    // Each of these checks reports a warning and returns before anything is read or written.
    if ( csvName == null || csvName.length() == 0 ) {
      landReport.report(Reportable.WARNING,"入力フォルダが指定されていません");
      return;
    }
    File openFolder = new File(csvName);
    if ( ! openFolder.exists() ) {
      landReport.report(Reportable.WARNING,"フォルダ["+csvName+"]がありません");
      return;
    }
    if ( ! openFolder.isDirectory() ) {
      landReport.report(Reportable.WARNING,"フォルダ["+csvName+"]はフォルダではありません");
      return;
    }

    // listFiles returns null on an I/O error, so null and an empty array are handled as the same
    // case.
    File[] inputFiles = openFolder.listFiles();
    if ( inputFiles == null || inputFiles.length == 0 ) {
      landReport.report(Reportable.WARNING,"フォルダ["+csvName+"]にファイルがありません");
      return;
    }

      String saveName;
      saveName = csvCsvToCsv4Dialog.getSaveCsv();

    if ( saveName == null || saveName.length() == 0 ) {
      landReport.report(Reportable.WARNING,"出力フォルダが指定されていません");
      return;
    }
    File saveFolder = new File(saveName);
    if ( ! saveFolder.exists() ) {
      landReport.report(Reportable.WARNING,"フォルダ["+saveName+"]がありません");
      return;
    }
    if ( ! saveFolder.isDirectory() ) {
      landReport.report(Reportable.WARNING,"フォルダ["+saveName+"]はフォルダではありません");
      return;
    }

    landReport.report(Reportable.REPORT,"入力フォルダ " + openFolder.getAbsolutePath());
    landReport.report(Reportable.REPORT,"出力フォルダ " + saveFolder.getAbsolutePath());

    // Starts as csv, and later checks overwrite earlier ones, so if more than one flag were set,
    // dat would win over txt and txt over csv.
    String extension = "csv";
    if ( csvCsvToCsv4Dialog.isExtensionCsv() ) {extension = "csv";}
    if ( csvCsvToCsv4Dialog.isExtensionTxt() ) {extension = "txt";}
    if ( csvCsvToCsv4Dialog.isExtensionDat() ) {extension = "dat";}

    ArrayList targetFiles = new ArrayList(inputFiles.length);
    for ( int i = 0; i < inputFiles.length; i++ ) {
      if ( StringUtil.isSameExtension(inputFiles[i].getName(),extension) ) {
        targetFiles.add(inputFiles[i]);
      }
    }

    if ( targetFiles.isEmpty() ) {
      appMediator.showWarningDialog("フォルダ["+csvName+"]には拡張子"+extension+"のファイルがありません");
      return;
    }

    // Copies the filtered list into a File array for processFiles.
    File[] outputFiles = new File[targetFiles.toArray().length];
    System.arraycopy(targetFiles.toArray(),0,outputFiles,0,outputFiles.length);

    processFiles(outputFiles,saveFolder,checkInfo);
  }

  /**
   * ファイルリストの個々のファイル処理を実行します。
   */
  private void processFiles(
    File[] inputFiles,
    File saveFolder,
    CheckInfo checkInfo) {

    for ( int i = 0; i < inputFiles.length; i++ ) {
      // Progress label such as "2 / 5 data.csv" for the second of five files.
      measureString0 = ""+(i+1)+" / "+inputFiles.length+" "+inputFiles[i].getName();
      processFile(inputFiles[i],saveFolder,checkInfo);
      // Cancellation is checked after each file, so the file in progress finishes through
      // processFile first.
      if ( measureCanceled ) {
        break;
      }
    }
    return;
  }

  /**
   * ファイル処理を実行します。
   */
  private boolean processFile(
    File inputFile,
    File outputFile,
    CheckInfo checkInfo) {

    File outputFolderCurrent;
    // The parameter named outputFile is actually the save folder; the output keeps the input's
    // file name inside it.
    outputFolderCurrent = new File(outputFile,inputFile.getName());

    try {

      // Canonical paths catch the input and output folders being the same place. Without this
      // check, opening the output stream would truncate the input before it is read.
      if ( outputFolderCurrent.getCanonicalFile().equals(inputFile.getCanonicalFile()) ) {
        landReport.report(Reportable.WARNING,"ファイル"+outputFolderCurrent.getAbsolutePath()+"は入力ファイルと同じです");
        return false;
      }

      FileOutputStream fos = new FileOutputStream(outputFolderCurrent);
      PrintStream ps = new PrintStream(fos);
  
      int count = copyLines(
        inputFile,
        ps,
        checkInfo);

      ps.close();

      // A negative count means a read failure, so the partial output is removed.
      if ( count < 0 ) {
        outputFolderCurrent.delete();
        return false;
      }

      // If no rows were kept, the empty output file is deleted and noted instead of being saved.
      if ( count == 0 ) {
        outputFolderCurrent.delete();
        landReport.report(Reportable.ATTENTION,inputFile.getAbsolutePath()+" コピーする行がありません");
      } else {
        landReport.reportSave(outputFolderCurrent,"行数="+Fmt.insertComma(count));
      }
      return true;

    } catch ( FileNotFoundException e ) {

      landReport.report(Reportable.WARNING,"ファイル"+outputFolderCurrent.getAbsolutePath()+" ファイルを開くことができません");
      return false;

    } catch ( IOException e ) {

      landReport.report(Reportable.WARNING,outputFolderCurrent.getAbsolutePath()+" ファイルの保存で何らかの問題が発生しました");
      return false;
    }
  }

  /** 読み込んだファイルの行をコピーします。
   * 
   * 出力行数を返します。
   */
  private int copyLines(
    File inputFile,
    PrintStream ps,
    CheckInfo checkInfo) {

    // The options are read once per file and then passed to keepLine for every line.
    boolean del_return1 = csvCsvToCsv4Dialog.isDelete_row_4_is_minus_1111();
    boolean del_return2 = csvCsvToCsv4Dialog.isDelete_row_3_is_not_zero();

    // Progress is measured in bytes: each line adds its length plus 2 for an assumed CRLF, so
    // "1,2,3" adds 7. On LF-only files the running count drifts above the real position.
    measureCountAll = inputFile.length();
    measureCountCurrent = 0;

    int corrects = 0;
    int lines = 0;
    try {

      FileReader fr = new FileReader(inputFile);
      BufferedReader br = new BufferedReader(fr);
  
      String readBuffer;
      while ( true ) {

        readBuffer = br.readLine();
        if ( readBuffer == null ) {break;}
        measureCountCurrent += readBuffer.length() + 2; // CRLF

        lines++;

        boolean correct = true;
        // This loop always exits on its first pass; break is used only to leave the check block.
        while ( true ) {

          if ( keepLine(
            readBuffer,
            del_return1,
            del_return2) == false ) {
            correct = false;
            break;
          }

          break;
        }
        if ( correct ) {
          ps.println(readBuffer);
          corrects++;
        }
        // Cancelling mid-file stops reading, and the lines kept so far are still counted and
        // saved.
        if ( measureCanceled ) {
          break;
        }
      }

      br.close();

    } catch ( IOException e ) { 
      landReport.report(Reportable.WARNING,inputFile.getAbsolutePath()+" ファイルの読み込みで何らかの問題が発生しました");
      return -1;
    }

    landReport.reportOpen(inputFile,"行数="+Fmt.insertComma(lines));
    // Deleted rows are lines read minus lines written; for example, 100 read and 93 kept reports
    // 7.
    int del_lines = lines - corrects;
    if ( del_lines == 0 ) {
      landReport.report(Reportable.ATTENTION,"削除した行数 = 0");
    } else {
      landReport.report(Reportable.REPORT,   "削除した行数 = " + Fmt.insertComma(del_lines));
    }
    return corrects;
  }

  /** 行の処理を行います。
   * 
   * 返り値 true は正しい行
   *  　　　false は除外
   * 
   * delete_return1  列（Ｅ列）の値が -1111 の行を削除する
   * delete_return2  列（Ｄ列）の値が 0.0  以外の行を削除する
   */
  private boolean keepLine(
    String readBuffer,
    boolean delete_return1,
    boolean delete_return2) {

    // Fields are split on comma, space or tab.
    String[] inputStrings = StringUtil.parseAnyToString(readBuffer,", \t");
    // A line that yields no fields is kept unchanged.
    if ( inputStrings == null ) {
      return true;
    }

    // Column E is index 4. Rows with fewer than five fields, an empty fifth field or a non-integer
    // fifth field are kept; only an integer value of -1111 removes the row.
    if ( delete_return1 ) {
      if ( inputStrings.length >= 5 ) {
        String str = inputStrings[4];
        if ( str != null && str.length() > 0 ) {
          if ( StringUtil.isIntegerNumber(str) ) {
            int num = StringUtil.parseInt(str);
            if ( num == -1111 ) {
              return false;
            }
          }
        }
      }
    }
    // Column D is index 3 and is compared as a double, so "0" and "0.0" keep the row while "0.5"
    // or "-3" remove it. Non-numeric or missing values keep it. This test runs only if the column
    // E test did not already remove the row.
    if ( delete_return2 ) {
      if ( inputStrings.length >= 4 ) {
        String str = inputStrings[3];
        if ( str != null && str.length() > 0 ) {
          if ( StringUtil.isNumber(str) ) {
            double num = StringUtil.parseDouble(str);
            if ( num != 0.0 ) {
              return false;
            }
          }
        }
      }
    }

    // A row is kept unless one of the enabled tests removed it.
    return true;
  }

}
