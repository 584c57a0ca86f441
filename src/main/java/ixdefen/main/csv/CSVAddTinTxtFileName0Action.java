/*
 * Adds a column to delimited point files that names, for each point, the TIN file whose triangles
 * cover its X/Y position. Either dialog method checks the license and prepares a dialog that is
 * created once and then reused, and every later step reads its settings from that dialog, so one
 * of them must run before process00. process00 then runs a fixed chain. process01 warns when there
 * is no license and process02 reports the delimiter. process03 merges the tiles of up to three TIN
 * text files, and process04 picks one input file or every matching file in a folder. process05
 * reads the points, and process06 writes each source line with the TIN name that process07 finds.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * The license flag, report object and measuring label used below are inherited fields that the
 * superclass supplies.
 */
public class CSVAddTinTxtFileName0Action
    extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /**
   * Passed to the superclass and used as the dialog title and the confirmation prompt title.
   */
  private static final String MENU_NAME = "CSVに列を追加(TINファイル名)";

  /**
   * Created on the first call of either dialog method and kept for later runs; the processing
   * steps use it without a null check, so they rely on a dialog method having run first.
   */
  private CSVAddTinTxtFileName0Dialog csvAddTinTxtFileName0Dialog;

  /**
   * Appended, after the save delimiter, to the last header line only, so the new column has a
   * caption.
   */
  private static final String CSV_HEADER_STRING_NAME = "名前";

  public CSVAddTinTxtFileName0Action(boolean useDialog,
                                     AppMediator appMediator) {
    super(MENU_NAME, useDialog, appMediator);
  }

  /**
   * ライセンスを確認する
   */
  private void processCheckLicense() {
    // 航測用(ライセンス確認)
    if (OptOpt.optionAerotech()) {
      // Either condition sets the inherited flag to true; this method never sets it to false, so
      // when neither holds the flag keeps whatever value it already had.
      hasLicense = true;
    }

    // ライセンスがあればチェックなし
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  /*
   * ダイアログを表示する
   * @return boolean
   */
  @Override
  public boolean processDialog() {
    // 「CSVに列を追加」は、ライセンスが設定されていなければ、
    // メッセージを出す
    processCheckLicense();
    if (!hasLicense) {
      // Without a license the user must accept that some data will be altered; declining ends the
      // action before the dialog is built or shown.
      boolean yes = appMediator.showConfirmDialog(MENU_NAME,
          "ライセンスが設定されていないので、一部のデータを改変します");
      if (!yes) {
        return false;
      }
    }

    // クラス名の取得
    String classNameToDisplay = Util.getClassName();

    LandFrame frame = appMediator.getLandFrame();
    // ４．ダイアログを表示する
    if (csvAddTinTxtFileName0Dialog == null) {
      // The first call builds, packs and centres the dialog with no INI file; later calls only
      // reinitialise the existing dialog, so its size and position stay as they were.
      csvAddTinTxtFileName0Dialog = new CSVAddTinTxtFileName0Dialog(MENU_NAME,
          classNameToDisplay, null, appMediator);
      // ５．ダイアログの初期値を設定する
      csvAddTinTxtFileName0Dialog.initialize();
      csvAddTinTxtFileName0Dialog.pack();
      csvAddTinTxtFileName0Dialog.setLocationToCenter(frame);
    }
    else {
      csvAddTinTxtFileName0Dialog.initialize();
    }

    csvAddTinTxtFileName0Dialog.setVisible(true);

    // キャンセルなら戻る
    if (!csvAddTinTxtFileName0Dialog.isOK()) {
      // On cancel, false tells the caller not to run the processing chain.
      return false;
    }

    return true;
  }

  // 一括処理用にダイアログを準備する
  public void processDialogForBatch(File iniFile,
                                    Reportable batchAction
                                    ) {

    // 「CSVに列を追加」は、ライセンスが設定されていなければ、
    // メッセージを出す
    processCheckLicense();
    // 一括処理では、ライセンスがない場合メッセージダイアログを出さない

    // クラス名の取得
    String classNameToDisplay = Util.getClassName();

    LandFrame frame = appMediator.getLandFrame();

    // ４．ダイアログを表示する
    if (csvAddTinTxtFileName0Dialog == null) {
      // The first batch call passes the INI file to the constructor; a reused dialog is instead
      // reloaded from the new INI file through updateIni before initialize, so each batch entry
      // gets its own settings; the dialog is never made visible here and no license prompt is
      // shown.
      csvAddTinTxtFileName0Dialog = new CSVAddTinTxtFileName0Dialog(MENU_NAME,
          classNameToDisplay, iniFile, appMediator);
      // ５．ダイアログの初期値を設定する
      csvAddTinTxtFileName0Dialog.initialize();
      csvAddTinTxtFileName0Dialog.pack();
      csvAddTinTxtFileName0Dialog.setLocationToCenter(frame);
    }
    else {
      // 一括処理のINIファイルで更新する
      csvAddTinTxtFileName0Dialog.updateIni(true, iniFile);

      // ５．ダイアログの初期値を設定する
      csvAddTinTxtFileName0Dialog.initialize();
    }
  }

  /* メインプロセス(一括処理) */
  @Override
  public boolean process00(CheckInfo checkInfo,
                           CheckInfo mainFrameCheckInfo,
                           Rect3d rect) {
    // The chain's outcome is not passed back, so this method reports success even when no TIN or
    // input file was found.
    process01(checkInfo,
              mainFrameCheckInfo,
              rect
              );

    return true;
  }

  /* メインプロセス */
  private void process01(CheckInfo checkInfo,
                         CheckInfo mainFrameCheckInfo,
                         Rect3d rect) {
    // ライセンスが無ければメッセージを出す
    if (!hasLicense) {
      // In the processing chain a missing license only produces a report warning; the confirmation
      // prompt exists only in processDialog.
      landReport.report(Reportable.WARNING,
                        menuName + " - ライセンスが設定されていません");
    }

    process02(checkInfo,
              mainFrameCheckInfo,
              rect
              );
  }

  public void process02(CheckInfo checkInfo,
                        CheckInfo mainFrameCheckInfo,
                        Rect3d rect) {
    // 区切り文字の取得
    char cutter = csvAddTinTxtFileName0Dialog.getSaveDelimiter();
    // The delimiter is only logged here; process06 reads it from the dialog again when writing.
    landReport.report(Reportable.REPORT, "区切り文字 = " + cutter);

    // process03に進む
    process03(checkInfo,
              mainFrameCheckInfo,
              rect
              );
  }

  // TINを読み込み格納する
  public void process03(CheckInfo checkInfo,
                        CheckInfo mainFrameCheckInfo,
                        Rect3d rect) {
    // One list gathers the tiles of all three TIN slots; 10000 is only the initial capacity, and
    // the list grows as needed.
    ArrayList<TriPointTile> arrayList = new ArrayList<TriPointTile> (10000);

    // Slots 0 to 2 of the dialog are read in order; an empty slot or a file that yields null is
    // skipped, so any subset of the three may contribute, and tiles keep slot order in the merged
    // array.
    for (int ii = 0; ii < 3; ii++) {
      String fileOpenAny = null;
      switch (ii) {
        case 0:
          fileOpenAny = csvAddTinTxtFileName0Dialog.getOpenTinTxt0();
          break;
        case 1:
          fileOpenAny = csvAddTinTxtFileName0Dialog.getOpenTinTxt1();
          break;
        case 2:
          fileOpenAny = csvAddTinTxtFileName0Dialog.getOpenTinTxt2();
          break;
      }

      // ファイルが無ければ次へ
      if (fileOpenAny == null || fileOpenAny.length() <= 0) {
        continue;
      }

      // TINファイルをリードする
      File fileTin = new File(fileOpenAny);
      measureString0 = "TIN(.txt)をリード " + fileTin.getAbsolutePath();
      TriPointTile[] triPointTile = null;
      // メインクラスとレポートを渡す
      triPointTile = TriPointTileUtil.readTinTxtEach(fileTin, this, landReport);
      if (triPointTile == null) {
        continue;
      }

      Chk.wrt("CSVAddTinTxtFileName0Action::process03 ii = " + ii + " triPointTile.length = " + triPointTile.length);
      // 配列に蓄える
      for (int iii = 0; iii < triPointTile.length; iii++) {
        arrayList.add(triPointTile[iii]);
      }

      appMediator.showReportLastRow();
      appMediator.updateMemoryStatus();
    }

    // A null result ends the action with a warning, before measuring starts and before any point
    // file is opened.
    TriPointTile[] tinFrame = TriPointTileUtil.systemArraycopy(arrayList);
    if (tinFrame == null) {
      landReport.report(Reportable.WARNING, "TIN(.txt)ファイルがありません");
      return;
    }

    landReport.report(Reportable.REPORT,
                      "リードしたTIN(.txt)ファイルの総数 = " + Fmt.insertComma(tinFrame.length));
    appMediator.showReportLastRow();

    // 計測開始
    super.measureInitialize();

    // process04に進む
    process04(tinFrame,
              checkInfo,
              mainFrameCheckInfo);
  }

  /**
   * CSVをリードしてTINに当て嵌めて値を入れる
   * @param tinFrame TriPointTile[]
   * @param checkInfo CheckInfo
   * @param mainFrameCheckInfo CheckInfo
   * @return int
   */
  // 戻り値は処理したファイルの点数
  public int process04(TriPointTile[] tinFrame,
                       CheckInfo checkInfo,
                       CheckInfo mainFrameCheckInfo) {

    // Sum of the point counts of all processed files; every early exit below returns 0 and shows a
    // warning dialog.
    int inputNumberOfPoint = 0;
    // フォルダを一括処理する場合
    if (csvAddTinTxtFileName0Dialog.isFileOrFolderFile() == false) {
      // フォルダを取得する
      String fileOpenAny = csvAddTinTxtFileName0Dialog.getOpenAny();
      // 一つも選択されていなければ戻る
      if (fileOpenAny == null || fileOpenAny.length() == 0) {
        appMediator.showWarningDialog("入力フォルダが指定されていません");
        return 0;
      }

      // ファイルがなければ戻る
      File folder = new File(fileOpenAny);
      if (!folder.exists()) {
        appMediator.showWarningDialog(fileOpenAny + " フォルダがありません");
        return 0;
      }
      if (!folder.isDirectory()) {
        appMediator.showWarningDialog(fileOpenAny + " フォルダではありません");
        return 0;
      }
      File children[] = folder.listFiles();
      if (children == null || children.length == 0) {
        appMediator.showWarningDialog(fileOpenAny + " フォルダにファイルがありません");
        return 0;
      }

      landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());

      // 拡張子をフィルタして取得
      String ext = "csv";
      // The flags are checked in sequence, so if more than one is set the last wins (dat over txt
      // over csv), and csv is the default when none is set.
      if (csvAddTinTxtFileName0Dialog.isFormatCsv()) {
        ext = "csv";
      }
      if (csvAddTinTxtFileName0Dialog.isFormatTxt()) {
        ext = "txt";
      }
      if (csvAddTinTxtFileName0Dialog.isFormatDat()) {
        ext = "dat";
      }

      ArrayList<File> arrayList = new ArrayList<File>(children.length);
      for (int ii = 0; ii < children.length; ii++) {
        // Only direct children of the folder are scanned; subfolders are not descended into.
        if (StringUtil.isSameExtension(children[ii].getName(), ext)) {
          arrayList.add(children[ii]);
        }
      }

      if (arrayList.isEmpty()) {
        appMediator.showWarningDialog(fileOpenAny + " フォルダには拡張子" + ext +
                                         "のファイルがありません");
        return 0;
      }

      // ファイルの配列が取得できたら、ファイルを処理する分繰り返し実行する
      Object[] objectArray = arrayList.toArray();
      File[] fileTxtNames = new File[objectArray.length];
      // Copies the Object array from toArray into a File array element by element.
      System.arraycopy(objectArray, 0, fileTxtNames, 0, objectArray.length);
      File folderSave = null;
      // The output folder is optional; when it is empty, every file is still read and looked up
      // and its points are counted, but nothing is written.
      String fileSaveAny = csvAddTinTxtFileName0Dialog.getSaveAnyOne();
      if (fileSaveAny != null && fileSaveAny.length() > 0) {
        folderSave = new File(csvAddTinTxtFileName0Dialog.getSaveAnyOne());
        if (!folderSave.exists()) {
          // A missing output folder ends the whole folder run before any file is processed, and it
          // is reported rather than shown in a dialog.
          landReport.report(Reportable.WARNING, folderSave.getAbsolutePath() + "出力フォルダがありません");
          return 0;
        }
      }

      // ループ（ファイル分繰り返し実行）
      for (int ii = 0; ii < fileTxtNames.length; ii++) {
        File folderAndFileSave = null;
        if (folderSave != null) {
          // Each output file goes into the output folder under a name that
          // StringUtil.getChangedExtension builds from the input name and the chosen extension.
          String name = StringUtil.getChangedExtension(fileTxtNames[ii].getName(), ext);
          folderAndFileSave = new File(folderSave, name);
        }
        inputNumberOfPoint += process05(fileTxtNames[ii],
                                        tinFrame,
                                        folderAndFileSave,
                                        checkInfo,
                                        mainFrameCheckInfo
                                        );
        // メモリ使用量の更新
        System.gc();
        // Garbage collection is requested after each file so that the memory status shown reflects
        // the release of that file's points.
        appMediator.updateMemoryStatus();
      }
    }

    // 単一のファイルに対して処理する場合 {
    else {
      String fileOpenAny = csvAddTinTxtFileName0Dialog.getOpenAny();

      // 指定されていなければ戻る
      if (fileOpenAny == null || fileOpenAny.length() == 0) {
        appMediator.showWarningDialog("入力ファイルが指定されていません");
        return 0;
      }

      // ファイルがなければ戻る
      File fileOpen = new File(fileOpenAny);
      if (!fileOpen.exists()) {
        appMediator.showWarningDialog(fileOpenAny + " ファイルがありません");
        return 0;
      }
      if (!fileOpen.isFile()) {
        appMediator.showWarningDialog(fileOpenAny + " はファイルではありません");
        return 0;
      }

      landReport.report(Reportable.REPORT, "入力ファイル " + fileOpen.getAbsolutePath());

      File fileSave = null;
      String fileSaveAny = csvAddTinTxtFileName0Dialog.getSaveAnyOne();
      if (fileSaveAny != null && fileSaveAny.length() > 0) {
        // In single-file mode an output name with no extension gets .txt, so out becomes out.txt,
        // while a name that already has any extension is used as given.
        if (!StringUtil.hasExtension(fileSaveAny)) {
          fileSaveAny = fileSaveAny + ".txt";
        }
        fileSave = new File(fileSaveAny);
      }
      // In single-file mode the return value is that one file's point count.
      inputNumberOfPoint = process05(fileOpen,
                                     tinFrame,
                                     fileSave,
                                     checkInfo,
                                     mainFrameCheckInfo
                                     );
    } // }
    return inputNumberOfPoint;
  }


  /**
   * 単一のファイルに対して処理する
   * @param fileOpen File
   * @param tinFrame TriPointTile[]
   * @param fileSave File
   * @return int
   */
  private int process05(File fileOpen,
                        TriPointTile[] tinFrame,
                        File fileSave,
                        CheckInfo checkInfo,
                        CheckInfo mainFrameCheckInfo
                        ) {
    // ファイルをリードする
    measureString0 = "リード " + fileOpen.getAbsolutePath();
    // The column indexes for X, Y and Z and the header row count all come from the dialog; each
    // point keeps its original text line as its source object, which process06 writes back out.
    Point3s[] point3s = TXTReadPointUtil.readPointFile0(
                            fileOpen,
                            csvAddTinTxtFileName0Dialog.getColumnIndexMathX(),
                            csvAddTinTxtFileName0Dialog.getColumnIndexMathY(),
                            csvAddTinTxtFileName0Dialog.getColumnIndexMathZ(),
                            false,
                            0.0,
                            csvAddTinTxtFileName0Dialog.getHeaderRow(),
                            this,
                            landReport
                            );
    // A file that cannot be read contributes zero points and no output file is created for it.
    if (point3s == null) {
      return 0;
    }
    Chk.wrt("CSVAddTinTxtFileName0Action::process05 fileOpenAny " + fileOpen.getName() +
                            " point3s.length = " + Fmt.insertComma(point3s.length));

    // read済みのCSV点群データにTINのファイル名を付加する
    process06(fileOpen,
              point3s,
              tinFrame,
              fileSave,
              checkInfo,
              mainFrameCheckInfo
              );
    appMediator.showReportLastRow();

    // Counts every point read, whether or not a TIN name was found for it.
    return point3s.length;
  }

  // read済みのCSV点群データにTINのファイル名を付加する
  private int process06(File fileOpen,
                        Point3s[] point3s,
                        TriPointTile[] tinFrame,
                        File fileSave,
                        CheckInfo checkInfo,
                        CheckInfo mainFrameCheckInfo
                        ) {
    // 区切り文字の取得
    char cutter = csvAddTinTxtFileName0Dialog.getSaveDelimiter();

    // 戻り値 処理した点数
    int result = 0;

    try {
      // 書き込み処理
      PrintStream ps = null;
      // ファイルが指定されていれば、書き出す
      if (fileSave != null) {
        // The stream is opened only when an output file is given; when ps stays null, every line
        // is still built and every lookup still runs, and only the printing is skipped.
        FileOutputStream fos = new FileOutputStream(fileSave);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        ps = new PrintStream(bos);
      }
      // キャプション行を追加 {
      if (csvAddTinTxtFileName0Dialog.isHeader1()) {
        // The header lines are re-read from the source file; with two header rows and a comma
        // delimiter, the first is copied unchanged and the second becomes its text followed by
        // ,名前.
        String[] lineString = TXTFileUtil.readTxtFileHeader(
                                         fileOpen,
                                         csvAddTinTxtFileName0Dialog.
                                         getHeaderRow(), landReport);
        // 行ごと
        for (int ii = 0; ii < lineString.length; ii++) {
          String outPutString = lineString[ii];
          // 最後の列を処理
          if (ii == lineString.length - 1) {
            outPutString = outPutString + cutter + CSV_HEADER_STRING_NAME;
          }

          if (ps != null) {
            ps.println(outPutString);
          }
        }
      } // }

      // 元のファイルにTINのファイル名を追加
      for (int ii = 0; ii < point3s.length; ii++) {
        // The point's source object is its original input line, cast back to a string so the name
        // can be appended to it.
        String lineString = (String) point3s[ii].getSource();
        String result2 = process07(point3s[ii].getX(),
                                   point3s[ii].getY(),
                                   tinFrame,
                                   checkInfo,
                                   mainFrameCheckInfo
                                   );
        // A point outside every TIN keeps its line unchanged, so such rows have one column fewer
        // than the extended header.
        if (result2 != null) {
          lineString = lineString + cutter + result2;
        }
        if (ps != null) {
          ps.println(lineString);
        }
        // Counts each point whether or not it was written or matched.
        result++; // 処理した点数を数える
      }
      if (ps != null) {
        // Closing flushes the buffered output to the file.
        ps.close();
      }
      if (fileSave != null) {
        landReport.reportSave(fileSave,
            "点数=" + Fmt.insertComma(result));
      }
    }
    catch (FileNotFoundException ex) {
      // Open and write failures are only reported, and the count reached so far is still returned.
      landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() +
                        " 保存のため開くことができません");
    }
    catch (IOException ex1) {
      landReport.report(Reportable.WARNING, fileSave.getAbsolutePath() + " 保存でエラーが発生しました");
    }

    return result;
  }

  /**
   * TINに問い合わせて、該当するTINのファイル名を返す
   * @param xd double
   * @param yd double
   * @param tinFrame TriPointTile[]
   * @return String
   */
  private String process07(double xd,
                           double yd,
                           TriPointTile[] tinFrame,
                           CheckInfo checkInfo,
                           CheckInfo mainFrameCheckInfo) {

    // The same Point3d is reused for every tile; z starts at -999.0, and the comparison below
    // reads the z that a call returning true left in point3d.
    Point3d point3d = new Point3d(xd, yd, -999.0);
    // Starting at the largest double means the first covering tile is always taken.
    double zd = Double.MAX_VALUE;
    File fileResult = null;

    // すべてのTINを調べる
    for (int ii = 0; ii < tinFrame.length; ii++) {
      if (tinFrame[ii].getElevationOnTin(point3d) == true) {
        // 高さの小さい方のTINファイルを保持する
        if (point3d.z < zd) {
          zd = point3d.z;
          Object obj = tinFrame[ii].getTemporary();
          // If the winning tile has no temporary object, or one that is not a File, the whole
          // lookup returns null, so that point gets no name even if another tile also covered it.
          if (obj == null) {
            ErrorLog.println("CSVAddTinTxtFileName0Action::process07 object is null");
            return null;
          }
          // オブジェクトがFileでなければ戻る
          if (obj instanceof File) {
            fileResult = (File) obj;
          }
          else {
            ErrorLog.println("CSVAddTinTxtFileName0Action::process07 object is not File");
            return null;
          }
        }
      }
    }

    // 見つからなければnullで戻る
    if (fileResult == null) {
      return null;
    }
    // Only the file name, passed through StringUtil.getBodyName, is appended, not its folder path.
    return StringUtil.getBodyName(fileResult.getName());
  }

}
