/*
 * Converts a folder of point files into LEM grid files, one for each map sheet at level 2500 that
 * receives points. Delimited text files take X, Y and elevation from columns chosen in the dialog,
 * while SIM files take them from A01 records. Work runs in two passes over the same files.
 * createRectChecker reads every file to find the bounding box of usable points, asks SheetUtil for
 * the sheets covering it and registers one DataSet per sheet in a RectChecker. process03 then
 * rereads each file and process04 routes each point to its sheet's grid, after which process02
 * saves the sheets that got on-grid points. processDialog must run first because it creates the
 * dialog that every later step reads.
 */
package ixdefen.main.lem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.RectChecker;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/**
 * Progress and cancellation use fields inherited from WelraTroAction (measureString0/1,
 * measureCountAll, measureCountCurrent, measureCanceled), which the work methods below rewrite
 * phase by phase.
 */
public class LEMConvertFromCsvGridAction extends WelraTroAction
{
  private static final long serialVersionUID = 1 ;

  /** メニューの名前 */
  private static final String MENU_NAME = "CSVをLEMへ変換(グリッド)" ;

  /** ダイアログ */
  private LEMConvertFromCsvGridDialog lemConvertFromCsvGridDialog ;

  /** 図郭の地図レベル */
  private static final int MAP_LEVEL_2500 = 2500 ;

  /** 未定義標高 */
  private static final double UNDEF_ELEVATION = -999.0d ;

  /** RectCheckerの生成パラメータ */
  private static final int RECTANGLE_PER_TILE = 1 ;

  /** ライセンスのチェックのON/OFF : falseだとチェックをしない */
  private boolean isCheckLicense = true ;

  /** RectChecker用の作業バッファ */
  private ArrayList arrayListWork = new ArrayList(10) ;

//------------------------------------------------------------------------------
// コンストラクタ
//------------------------------------------------------------------------------
  public LEMConvertFromCsvGridAction(boolean isCheckLicense, AppMediator appMediator)
  {
    super(MENU_NAME, appMediator) ;

    // When false, processDialog skips the license warning; the conversion itself runs the same
    // either way.
    this.isCheckLicense = isCheckLicense ;
  }

//------------------------------------------------------------------------------
// 編集ダイアログの表示
//------------------------------------------------------------------------------
  @Override
  public boolean processDialog()
  {
    // 変換ライセンスをチェック
    if (isCheckLicense && (! AppOpt.isLicenseOK()))
    {
      // Only a warning: the method goes on to show the dialog, so a missing license does not stop
      // the conversion.
      appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します") ;
    }

    LandFrame landFrame = appMediator.getLandFrame() ;

    // The dialog is built, packed and centered on the main frame once; later calls reuse the same
    // instance and only reinitialize it, so pack and centering happen only the first time.
    if (lemConvertFromCsvGridDialog == null)
    {
      lemConvertFromCsvGridDialog = new LEMConvertFromCsvGridDialog(MENU_NAME, appMediator) ;
      lemConvertFromCsvGridDialog.initialize() ;
      lemConvertFromCsvGridDialog.pack() ;
      lemConvertFromCsvGridDialog.setLocationToCenter(landFrame) ;
    }
    else
    {
      // ダイアログを初期化する
      lemConvertFromCsvGridDialog.initialize() ;
    }

    // ダイアログはモーダルなので、以下のメソッドはダイアログを閉じるまで実行されない
    lemConvertFromCsvGridDialog.setVisible(true) ;

    // OK以外を実施すれば、何もしないで終わる
    if (! lemConvertFromCsvGridDialog.isOK()) return false ;

    // ここまできたら作業直前だから、現在までの出力ウィンドウをクリアする
    appMediator.popReportPanel() ;

    // ビジープログレスバーはクリアする
    appMediator.messageToStatusbar(null) ;

    // 入力フォルダを開く
    String folderOpenPoint = lemConvertFromCsvGridDialog.getFolderOpenPoint() ;
    // Each failed check shows a warning and returns false before any file is read or written; null
    // and empty paths get the same message.
    if ((folderOpenPoint == null) || (folderOpenPoint.length() == 0))
    {
      appMediator.showWarningDialog("入力フォルダが指定されていません") ;
      return false ;
    }

    // 入力ファイルのチェック
    File folderOpen = new File(folderOpenPoint) ;
    if (! folderOpen.exists())
    {
      appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]がありません") ;
      return false ;
    }
    if (! folderOpen.isDirectory())
    {
      appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]はフォルダではありません") ;
      return false ;
    }

    // フォルダからファイルを取得
    File[] filesAll = folderOpen.listFiles() ;
    // File.listFiles returns null on an I/O error, so null and an empty folder are both rejected
    // here.
    if ((filesAll == null) || (filesAll.length == 0))
    {
      appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]にファイルがありません") ;
      return false ;
    }

    // 出力フォルダのチェック
    String folderSaveLem = lemConvertFromCsvGridDialog.getFolderSaveLem() ;
    // Null and empty output paths are tested separately but show the same message.
    if (folderSaveLem == null)
    {
      appMediator.showWarningDialog("出力フォルダが指定されていません") ;
      return false ;
    }
    if (folderSaveLem.length() == 0)
    {
      appMediator.showWarningDialog("出力フォルダが指定されていません") ;
      return false ;
    }
    File folderSaveFile = new File(folderSaveLem) ;
    if (! folderSaveFile.exists())
    {
      appMediator.showWarningDialog("フォルダ[" + folderSaveLem + "]がありません") ;
      return false ;
    }
    if (! folderSaveFile.isDirectory())
    {
      appMediator.showWarningDialog("フォルダ[" + folderSaveLem + "]はフォルダではありません") ;
      return false ;
    }

    // 入力フォルダから拡張子でファイルをふるいにかける
    String formatExt = "csv" ;
    // Checked in a fixed order, so if several format flags were true the last one (csv, txt, dat,
    // sim) would win; with none set the extension stays csv.
    if (lemConvertFromCsvGridDialog.isFormatCsv()) formatExt = "csv" ;
    if (lemConvertFromCsvGridDialog.isFormatTxt()) formatExt = "txt" ;
    if (lemConvertFromCsvGridDialog.isFormatDat()) formatExt = "dat" ;
    if (lemConvertFromCsvGridDialog.isFormatSim()) formatExt = "sim" ;

    ArrayList arrayFiles = new ArrayList(filesAll.length) ;
    for(int ii=0 ; ii < filesAll.length ; ii++)
    {
      // Only files whose extension matches the chosen format are kept; other files in the folder
      // are ignored.
      if (StringUtil.isSameExtension(filesAll[ii].getName(), formatExt)) arrayFiles.add(filesAll[ii]) ;
    }
    if (arrayFiles.isEmpty())
    {
      appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]には拡張子" + formatExt + "のファイルがありません") ;
      return false ;
    }
    Object[] arrayObject = arrayFiles.toArray() ;
    File[] files = new File[arrayObject.length] ;
    System.arraycopy(arrayObject, 0, files, 0, arrayObject.length) ;

    // Reaching here means both folders exist and at least one input file has the chosen extension.
    return true ;
  }

//------------------------------------------------------------------------------
// 作業実行メソッド : AbstractAppActionから呼ばれるメソッド
//------------------------------------------------------------------------------
  @Override
  public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d boundsCheck)
  {
    // Delegates to process01 and reports true whatever happened; failures inside surface only as
    // warning dialogs and report lines.
    process01(checkInfo1, checkInfo2, boundsCheck) ;

    return true ;
  }

//------------------------------------------------------------------------------
// 作業実行メソッド
//------------------------------------------------------------------------------
  public void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, Rect3d boundsCheck)
  {
    // 入力ファイルのチェック
    String folderOpenPoint = lemConvertFromCsvGridDialog.getFolderOpenPoint() ;
    // The same validation as processDialog is repeated here against the dialog's current values,
    // and any failure ends the run with a warning.
    if ((folderOpenPoint == null) || (folderOpenPoint.length() == 0))
    {
      appMediator.showWarningDialog("入力フォルダが指定されていません") ;
      return ;
    }

    File folderOpen = new File(folderOpenPoint) ;
    if (! folderOpen.exists())
    {
      appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]がありません") ;
      return ;
    }

    if (! folderOpen.isDirectory())
    {
      appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]はフォルダではありません") ;
      return ;
    }

    // フォルダからファイルを取得
    File[] filesAll = folderOpen.listFiles() ;
    if ((filesAll == null) || (filesAll.length == 0))
    {
      appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]にファイルがありません") ;
      return ;
    }

    // 出力フォルダのチェック
    String folderSaveLem = lemConvertFromCsvGridDialog.getFolderSaveLem() ;
    if (folderSaveLem == null)
    {
      appMediator.showWarningDialog("出力フォルダが指定されていません") ;
      return ;
    }
    if (folderSaveLem.length() == 0)
    {
      appMediator.showWarningDialog("出力フォルダが指定されていません") ;
      return ;
    }
    File folderSaveFile = new File(folderSaveLem) ;
    if (! folderSaveFile.exists())
    {
      appMediator.showWarningDialog("フォルダ[" + folderSaveLem + "]がありません") ;
      return ;
    }
    if (! folderSaveFile.isDirectory())
    {
      appMediator.showWarningDialog("フォルダ[" + folderSaveLem + "]はフォルダではありません") ;
      return ;
    }

    // 入力フォルダから拡張子でファイルをふるいにかける
    String formatExt = "csv" ;
    if (lemConvertFromCsvGridDialog.isFormatCsv()) formatExt = "csv" ;
    if (lemConvertFromCsvGridDialog.isFormatTxt()) formatExt = "txt" ;
    if (lemConvertFromCsvGridDialog.isFormatDat()) formatExt = "dat" ;
    if (lemConvertFromCsvGridDialog.isFormatSim()) formatExt = "sim" ;

    ArrayList arrayFiles = new ArrayList(filesAll.length) ;
    for(int ii=0 ; ii < filesAll.length ; ii++)
    {
      if (StringUtil.isSameExtension(filesAll[ii].getName(), formatExt)) arrayFiles.add(filesAll[ii]) ;
    }
    if (arrayFiles.isEmpty())
    {
      appMediator.showWarningDialog("フォルダ[" + folderOpenPoint + "]には拡張子" + formatExt + "のファイルがありません") ;
      return ;
    }
    // Copying the Object[] into a File[] cannot fail, since only File entries were added to the
    // list above.
    Object[] arrayObject = arrayFiles.toArray() ;
    File[] files = new File[arrayObject.length] ;
    System.arraycopy(arrayObject, 0, files, 0, arrayObject.length) ;

    process02(files, folderSaveFile, checkInfo1) ;

    return ;
  }

//------------------------------------------------------------------------------
// 作業実行メソッド : 図郭別に分けて保存する
//------------------------------------------------------------------------------
  private boolean process02(File[] files, File fileSaveRootFolder, CheckInfo checkInfo1)
  {
    // Distributes points from all files into per-sheet grids, then writes one LEM file for each
    // sheet that received at least one on-grid point.
    LandReport landReport = appMediator.getLandReport() ;

    // RectCheckerを作る
    RectChecker rectChecker = createRectChecker(files) ;
    // A null checker means no usable point was found or no sheet covered the points, so nothing is
    // distributed or saved.
    if (rectChecker == null) return false ;

    // 全ファイルの点を図郭別に振り分ける
    for(int ii=0 ; ii < files.length ; ii++)
    {
      // Progress label shows a 1-based position, for example the third of five files reads "3/5"
      // followed by its name.
      measureString0 = "図郭別に分ける " + (ii + 1) + "/" + files.length + " " + files[ii].getName() ;

      // ファイルに出現するすべての点を各図郭へ格納
      if (! process03(files[ii], rectChecker, fileSaveRootFolder, checkInfo1)) return false ;

      appMediator.updateMemoryStatus() ;
      // A cancel stops reading further files, but the save loop below still runs on the points
      // gathered so far.
      if (measureCanceled) break ;
    }

    // RectCheckerからファイル数を調べる : 有効画素が0の場合は除外する
    Object[] all = rectChecker.referAllSource() ;
    // Every source is a DataSet (the only type registered in createRectChecker), so sorting uses
    // DataSet.compareTo and puts saves and report lines in sheet-name order.
    Arrays.sort(all) ;
    int validLandGrids = 0 ;
    for(int ii=0 ; ii < all.length ; ii++)
    {
      DataSet landGrid = (DataSet)all[ii] ;
      // Counts sheets holding on-grid points; the count becomes the progress total for the save
      // loop.
      if (landGrid.countOn > 0) validLandGrids++ ;
    }

    measureString0 = ".lemと.csvを保存" ;
    measureCountAll = validLandGrids ;
    measureCountCurrent = 0 ;

    // 実際にファイル出力
    for(int ii=0 ; ii < all.length ; ii++)
    {
      DataSet dataSet = (DataSet)all[ii] ;
      // Every candidate sheet is reported, including empty ones, so the report shows how many
      // points fell inside and outside each grid.
      landReport.report(Reportable.REPORT,
                        dataSet.nameSheet +
                        " グリッド上の点数=" + dataSet.countOn +
                        " グリッド外の点数=" + dataSet.countOff) ;
      // Sheets with no on-grid points produce no file.
      if (dataSet.countOn > 0)
      {
        measureCountCurrent++ ;
        measureString1 = measureCountCurrent + " / " + validLandGrids + " " + dataSet.nameSheet ;

        dataSet.saveLemFile(fileSaveRootFolder) ;
        appMediator.showReportLastRow() ;
      }
    }

    return true ;
  }

//------------------------------------------------------------------------------
// ファイルから一つずつの点を取り出して、グリッド作成に供する
//------------------------------------------------------------------------------
  private boolean process03(File fileInput, RectChecker rectChecker, File fileSaveRootFolder, CheckInfo checkInfo1)
  {
    appMediator.getLandFrame() ;
    LandReport landReport = appMediator.getLandReport() ;

    // The SIM flag decides which parsing branch runs; the column indices below are used only by
    // the delimited branch.
    boolean formatSim  = lemConvertFromCsvGridDialog.isFormatSim() ;
    lemConvertFromCsvGridDialog.isFormatCsv() ;
    lemConvertFromCsvGridDialog.isFormatTxt() ;
    lemConvertFromCsvGridDialog.isFormatDat() ;
    // Column indices are zero-based, since they are passed straight to tokens.get.
    int     columnIndex_X = lemConvertFromCsvGridDialog.getColumnIndexXYX() ;
    int     columnIndex_Y = lemConvertFromCsvGridDialog.getColumnIndexXYY() ;
    int     columnIndex_Z = lemConvertFromCsvGridDialog.getColumnIndexXYZ() ;

    // 入力行の各項目のうち必要なものを取り出すための限界カラム番号
    int columnIndexMax = Math.max(Math.max(columnIndex_X, columnIndex_Y), Math.max(columnIndex_Y, columnIndex_Z)) ;

    // ロードの進捗表示の初期化
    measureCountAll = fileInput.length() ;
    // Progress is measured in characters against the file's byte length, so it only approximates
    // the real position.
    measureCountCurrent = 0 ;

    // 点数カウント
    int countPoint = 0 ;

    try
    {
      FileReader FileReader = new FileReader(fileInput) ;
      BufferedReader bufferedReader = new BufferedReader(FileReader) ;

      // SIM branch: only lines starting with A01 carry points; all other lines are skipped.
      if (formatSim)
      {
        for(;;)
        {
          String inputLine = bufferedReader.readLine() ;
          if (inputLine == null) break ;

          // Each line adds its length plus 2 for a CR LF ending; a 40-character line adds 42.
          // Files with single-character line ends or multibyte text make the count drift from the
          // byte total.
          measureCountCurrent += inputLine.length() + 2 ;

          // A01レコードからXY座標と標高値を取りだす
          if (inputLine.regionMatches(0, "A01", 0, 3))
          {
            ArrayList tokens      = StringUtil.parseComma(inputLine) ;

            // At least six tokens are needed, since indices 3, 4 and 5 hold X, Y and elevation in
            // that order.
            if (tokens.size() > 5)
            {
              String tokenY         = (String)tokens.get(4) ;
              String tokenX         = (String)tokens.get(3) ;
              String tokenElevation = (String)tokens.get(5) ;

              double pointY         = StringUtil.parseDouble(tokenY) ;
              double pointX         = StringUtil.parseDouble(tokenX) ;
              // Only points with elevation strictly above -999.0 are used, so -999.0 itself marks
              // a missing value and is skipped.
              double elevation      = StringUtil.parseDouble(tokenElevation) ;

              // ここから図郭への追加
              if (elevation > UNDEF_ELEVATION)
              {
                if (! process04(pointY, pointX, elevation, rectChecker, fileInput, checkInfo1)) return false ;
                countPoint++ ;
              }
            }
          }

          // Cancellation is checked after every line, so a cancel ends this file early and the
          // point count reported below covers only the lines read.
          if (measureCanceled) break ;
        }
      }
      else
      {
        // ヘッダあればスキップ
        if (lemConvertFromCsvGridDialog.hasHeader()) bufferedReader.readLine() ;

        // The optional header line is consumed once before the loop, so it is never parsed as a
        // point.
        for(;;)
        {
          String inputLine = bufferedReader.readLine() ;
          if (inputLine == null) break ;

          measureCountCurrent += inputLine.length() + 2 ;

          // Each line is split with the separator set ", ", and X, Y and elevation are then picked
          // by the dialog's column indices.
          ArrayList tokens = StringUtil.parseAny(inputLine, ", ") ;
          // All three indices must be in range; with columns X=0, Y=1, Z=2 a line needs at least
          // three tokens, and shorter lines are skipped silently.
          if (tokens.size() > columnIndexMax)
          {
            String tokenY         = (String)tokens.get(columnIndex_Y) ;
            String tokenX         = (String)tokens.get(columnIndex_X) ;
            String tokenElevation = (String)tokens.get(columnIndex_Z) ;

            double pointY         = StringUtil.parseDouble(tokenY) ;
            double pointX         = StringUtil.parseDouble(tokenX) ;
            double elevation      = StringUtil.parseDouble(tokenElevation) ;

            // ここから図郭への追加
            if (elevation > UNDEF_ELEVATION)
            {
              // This branch applies the same elevation filter as the SIM branch and counts only
              // points handed to process04.
              if (! process04(pointY, pointX, elevation, rectChecker, fileInput, checkInfo1)) return false ;
              countPoint++ ;
            }
          }

          if (measureCanceled) break ;
        }
      }

      bufferedReader.close() ;
    }
    catch(IOException ioException)
    {
    }

    // 読み込み直後の報告
    landReport.report(Reportable.REPORT, "入力 " + fileInput.getAbsolutePath() + " 点数=" + countPoint) ;
    // Scrolls the report view to the line just added for this file.
    appMediator.showReportLastRow() ;

    return true ;
  }

//------------------------------------------------------------------------------
// 一つの点をRectCheckerの対応する図郭へ追加
//------------------------------------------------------------------------------
  private boolean process04(double pointY, double pointX, double elevation, RectChecker rectChecker, File fileInput, CheckInfo checkInfo1)
  {
    // Routes one point to the sheet containing it; a point outside every sheet is reported and
    // dropped, but the run continues.
    LandReport landReport = appMediator.getLandReport() ;

    // 座標を指定して矩形を獲得
    int found = rectChecker.getRectByPoint(pointY, pointX, arrayListWork) ;

    // 見つかった矩形内に点を格納
    // 矩形内の標高フィールドには格納できない点のデータは二種類あり、
    // (1)矩形の外だったというもの、(2)矩形上のグリッドの範囲外だったもの
    // (1)が出現することがあるということは、RectCheckerがおかしくなっているということ
    if (found == 0)
    {
      // 矩形から見つからなかった処理
      landReport.report(Reportable.WARNING, fileInput.getAbsolutePath() + "の座標(" + pointX + "," + pointY + ")は図郭の外側です") ;
      // Returning true keeps reading; the point is counted by process03 but belongs to no sheet's
      // countOn or countOff.
      return true ;
    }
    else
    {
      // More than one matching rectangle is only logged for diagnosis; the point still goes to the
      // first match alone.
      if (found > 1) Chk.wrt("LEMConvertFromCsvGridAction::process04 size=" + found) ;

      // arrayListWork is the instance buffer that getRectByPoint just filled; its contents are
      // valid only until the next lookup.
      Rect2s rect = (Rect2s)arrayListWork.get(0) ;
      DataSet dataSet = (DataSet)rect.getSource() ;
      // The sheet's DataSet decides whether the point lands on its grid (countOn) or not
      // (countOff).
      return dataSet.addPoint(pointY, pointX, elevation) ;
    }
  }

//------------------------------------------------------------------------------
// ファイルに出現するすべての点からRectCheckerを作成
//------------------------------------------------------------------------------
  private RectChecker createRectChecker(File[] files)
  {
    // First pass over all files: builds the bounding box of usable points, turns it into covering
    // sheets and returns a RectChecker whose rectangles each carry a new empty DataSet.
    appMediator.getLandFrame() ;
    LandReport landReport = appMediator.getLandReport() ;

    // 入力ファイルのオプションを設定から得る
    boolean formatSim  = lemConvertFromCsvGridDialog.isFormatSim() ;
    lemConvertFromCsvGridDialog.isFormatCsv() ;
    lemConvertFromCsvGridDialog.isFormatTxt() ;
    lemConvertFromCsvGridDialog.isFormatDat() ;
    int     columnIndex_X = lemConvertFromCsvGridDialog.getColumnIndexXYX() ;
    int     columnIndex_Y = lemConvertFromCsvGridDialog.getColumnIndexXYY() ;
    int     columnIndex_Z = lemConvertFromCsvGridDialog.getColumnIndexXYZ() ;

    // 入力行の各項目のうち必要なものを取り出すための限界カラム番号
    int columnIndexMax = Math.max(Math.max(columnIndex_X, columnIndex_Y), Math.max(columnIndex_Y, columnIndex_Z)) ;

    // 入力ファイルを読み取って、全体の座標範囲を作っておく
    Rect2d rect2dAll = new Rect2d() ;

    // Progress restarts for each file, with that file's byte length as the total.
    for(int ii=0 ; ii < files.length ; ii++)
    {
      measureString0 = "全体の範囲特定 " + (ii + 1) + "/" + files.length + " " + files[ii].getName() ;

      // ロードの進捗表示の初期化
      measureCountAll = files[ii].length() ;
      measureCountCurrent = 0 ;

      try
      {
        FileReader FileReader = new FileReader(files[ii]) ;
        BufferedReader bufferedReader = new BufferedReader(FileReader) ;

        if (formatSim)
        {
          for(;;)
          {
            String inputLine = bufferedReader.readLine() ;
            if (inputLine == null) break ;

            measureCountCurrent += inputLine.length() + 2 ;

            // A01レコードからXY座標と標高値を取りだす
            if (inputLine.regionMatches(0, "A01", 0, 3))
            {
              ArrayList tokens      = StringUtil.parseComma(inputLine) ;

              if (tokens.size() > 5)
              {
                String tokenY         = (String)tokens.get(4) ;
                String tokenX         = (String)tokens.get(3) ;
                String tokenElevation = (String)tokens.get(5) ;

                double pointY         = StringUtil.parseDouble(tokenY) ;
                double pointX         = StringUtil.parseDouble(tokenX) ;
                double elevation      = StringUtil.parseDouble(tokenElevation) ;

                // 全体の座標範囲を格納
                if (elevation > UNDEF_ELEVATION)
                {
                  // The box grows only for points passing the same elevation filter as process03,
                  // so every point routed later lies inside it.
                  rect2dAll.expand(pointY, pointX) ;
                }
              }
            }

            if (measureCanceled) break ;
          }
        }
        else
        {
          // ヘッダあればスキップ
          if (lemConvertFromCsvGridDialog.hasHeader()) bufferedReader.readLine() ;

          for(;;)
          {
            String inputLine = bufferedReader.readLine() ;
            if (inputLine == null) break ;

            measureCountCurrent += inputLine.length() + 2 ;

            ArrayList tokens = StringUtil.parseAny(inputLine, ", ") ;
            if (tokens.size() > columnIndexMax)
            {
              String tokenY         = (String)tokens.get(columnIndex_Y) ;
              String tokenX         = (String)tokens.get(columnIndex_X) ;
              String tokenElevation = (String)tokens.get(columnIndex_Z) ;

              double pointY         = StringUtil.parseDouble(tokenY) ;
              double pointX         = StringUtil.parseDouble(tokenX) ;
              double elevation      = StringUtil.parseDouble(tokenElevation) ;

              // 全体の座標範囲を格納
              if (elevation > UNDEF_ELEVATION)
              {
                rect2dAll.expand(pointY, pointX) ;
              }
            }

            if (measureCanceled) break ;
          }
        }

        // An IOException skips the rest of that file in this pass only; the next file is still
        // read.
        bufferedReader.close() ;
      }
      catch(IOException ioException)
      {
      }
    }

    // 変なデフォルトの範囲になってないかチェック
    if (! rect2dAll.isValid()) return null ;

    // 分割矩形のリストを作成
    ArrayList arrayListSheetNames = new ArrayList(1000) ;
    // SheetUtil fills the name and rectangle lists in parallel, so entry ii of one matches entry
    // ii of the other.
    ArrayList arrayListSheetRects = new ArrayList(1000) ;

    // 全体の範囲を覆う図郭を求める
    int countRect = SheetUtil.calcSheetRect(0,
                                            MAP_LEVEL_2500,
                                            false,
                                            false,
                                            rect2dAll.minX,
                                            rect2dAll.minY,
                                            rect2dAll.maxX,
                                            rect2dAll.maxY,
                                            arrayListSheetNames,
                                            arrayListSheetRects,
                                            landReport) ;

    // 図郭が一つもないのはおかしいので、エラー
    if (countRect == 0) return null ;

    // すべての図郭を包容する四角形を検索
    rect2dAll = new Rect2d() ;
    // The union of the sheet rectangles is used instead of the point box, because whole sheets
    // extend past the points and RectChecker must contain every rectangle added below.
    for(int ii=0 ; ii < countRect ; ii++)
    {
      Rect2d rect2d = (Rect2d)arrayListSheetRects.get(ii) ;
      rect2dAll.expand(rect2d) ;
    }

    // The checker spans that union and is sized by the sheet count and RECTANGLE_PER_TILE (1).
    RectChecker rectChecker = new RectChecker(rect2dAll, countRect, RECTANGLE_PER_TILE) ;

    // 分割矩形に、DataSetを一個ずつ紐づけて追加していく
    for(int ii=0 ; ii < countRect ; ii++)
    {
      // Each sheet gets its own DataSet, which is stored as the rectangle's source and recovered
      // by process04 through getSource.
      String nameSheet = (String)arrayListSheetNames.get(ii) ;
      Rect2d rect2dSheet = (Rect2d)arrayListSheetRects.get(ii) ;

      DataSet dataSet = new DataSet(nameSheet, rect2dSheet) ;
      rectChecker.addRect(rect2dSheet.minX, rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.maxY, dataSet) ;
    }

    // Reports how many sheets were set up, including ones that may end up with no on-grid points.
    landReport.report(Reportable.REPORT, "図郭の候補の数=" + countRect) ;
    appMediator.showReportLastRow() ;

    return rectChecker ;
  }

//------------------------------------------------------------------------------
// グリッド点格納用の内部クラス
//------------------------------------------------------------------------------
  private class DataSet implements Comparable
  {
    /**
     * Sheet name; it sets the sort order and forms part of the output file name.
     */
    String   nameSheet ;
    Rect2d   rect2dSheet ;
    RectGridXY rectGridXY ;

    /**
     * Points placed on the grid versus points RectGridXY rejected; only countOn decides whether
     * the sheet is saved.
     */
    int    countOn ;
    int    countOff ;

    /**
     * Grid cells are addressed by their centers, inset half a cell from each sheet edge; a sheet
     * from X 0 to 100 with gridSize 10 gets centers from 5 to 95.
     */
    DataSet(String nameSheet, Rect2d rect2dSheet)
    {
      this.nameSheet = nameSheet ;
      this.rect2dSheet = rect2dSheet ;
      // gridSize is read from the dialog here and again in saveLemFile, so the dialog value must
      // not change between distributing and saving.
      double gridSize = lemConvertFromCsvGridDialog.getGridSize() ;

      double originX = this.rect2dSheet.minX + gridSize / 2.0d ;
      double originY = this.rect2dSheet.minY + gridSize / 2.0d ;

      double endX    = this.rect2dSheet.maxX - gridSize / 2.0d ;
      double endY    = this.rect2dSheet.maxY - gridSize / 2.0d ;

      rectGridXY = new RectGridXY(originX, originY, endX, endY, gridSize, false) ;

      countOn = 0 ;
      countOff = 0 ;
    }

    boolean addPoint(double pointY, double pointX, double elevation)
    {
      // RectGridXY.addPoint reports whether the point fell on the grid; the null argument is
      // passed as is.
      if (rectGridXY.addPoint(pointY, pointX, elevation, null))
      {
        countOn++ ;
      }
      else
      {
        countOff++ ;
      }

      // Always true, so a point outside this sheet's grid never aborts the run and is only tallied
      // in countOff.
      return true ;
    }

    boolean saveLemFile(File fileSaveRootFolder)
    {
      // LEMのファイル名を作る
      String filenameLeader = Fmt.fmtZero(lemConvertFromCsvGridDialog.getCoordNumber(), 2) ;
      // The file name is the coordinate number zero-filled to two digits followed by the sheet
      // name; coordinate number 9 gives a name starting with 09.
      String filenameLem    = filenameLeader + nameSheet ;

      // グリッドの大きさ
      double gridSize = lemConvertFromCsvGridDialog.getGridSize() ;

      // Writes this sheet's grid with the sheet rectangle, grid size and the dialog's survey and
      // modify dates into the output folder, reporting through the land report.
      LEMSaveUtil.saveLem0(filenameLem,
                           rect2dSheet,
                           gridSize,
                           lemConvertFromCsvGridDialog.getSurveyDate(),
                           lemConvertFromCsvGridDialog.getModifyDate(),
                           null,
                           null,
                           null,
                           rectGridXY,
                           false,
                           null,
                           null,
                           0.0d,
                           fileSaveRootFolder,
                           appMediator.getLandReport()) ;

      return true ;
    }

    @Override
    public int compareTo(Object object)
    {
      // Only DataSet instances are ever compared, since they are the only sources registered in
      // the RectChecker.
      DataSet that = (DataSet)object ;
      return this.nameSheet.compareTo(that.nameSheet) ;
    }
  }
}
