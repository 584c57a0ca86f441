/*
 * Turns a ground-elevation point CSV and an optional tree-top elevation CSV into a .meh mesh file,
 * a per-sample CSV table, optional PolyLineZ/PointZ shapefiles and CSV logs, either for one file
 * pair or for every CSV in a folder. processDialog must run first, because every later step reads
 * its paths and options from the dialog it creates. process00 hands off to process01, which builds
 * optional DXF and shapefile range TINs and picks the file or folder mode. process02 then reads
 * and grids one sheet's points and opens its outputs, and process03 walks the sheet's sample grid
 * and writes the rows. The consecutive counters are shared by all sheets of one run, so check
 * entries keep one running sequence.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.csv.CSVSheetUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Relies on members of WelraTroAction that it does not declare: landReport, appMediator,
 * hasLicense, consecutiveConfirm and the progress fields measureCountAll, measureCountCurrent,
 * measureString0 and measureCanceled.
 */
public class CSVSheetToGridMeh0Action extends WelraTroAction
{
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "グリッド(.csv)からメッシュ(.meh)";
  private static final String OPEN_FILE_EXTENSION_CSV = "csv";
  /**
   * Written for both elevations at a sample with no data, so a missing value reads as 0.0 in the
   * .meh and CSV outputs.
   */
  private static final double ELEVATION_UNKNOWN = 0.0d;
  private static final String FIELD_NAME_ELEVATION_UNDER = "地盤標高";
  private static final String FIELD_NAME_ELEVATION_OVER  = "樹木標高";
  private static final String FIELD_NAME_ELEVATION_DIFF  = "樹高";
  private static final String FIELD_NAME_COLOR = "COLOR";
  /**
   * Decimal places for sample coordinates in the outputs and for the numeric shapefile fields;
   * elevations in the .meh and CSV rows use one place instead.
   */
  private static final int DECIMAL_PLACE = 3;

  /**
   * Running sequence numbers passed to CheckInfo.addInfo: Over for tree-too-high entries, Under
   * for tree-below-ground entries, Misc for negative elevations, and Tree for tree-without-ground
   * entries, which also go into miscInfo. process01 zeroes them, so the numbering runs across all
   * sheets of one run.
   */
  private int consecutiveOver;
  private int consecutiveUnder;
  private int consecutiveTree;
  private int consecutiveMisc;

  /**
   * Created on the first processDialog call and reused afterward; process01 to process03
   * dereference it, so it must be non-null before process00 runs.
   */
  private CSVSheetToGridMeh0Dialog csvSheetToGridMeh0Dialog;

  public CSVSheetToGridMeh0Action(boolean hasLicense, AppMediator appMediator)
  {
    super(MENU_NAME, appMediator);
    this.hasLicense = hasLicense;
  }

  /**
   * Returns true only when the user confirms the dialog. Without a license, the user is first
   * asked whether to go on with a partial save, and declining returns false before the dialog
   * opens. The dialog is built, packed and centered only once; later calls just run initialize()
   * on it again.
   */
  @Override
  public boolean processDialog()
  {
    if(OptOpt.optionAerotech()) hasLicense = true;
    if(!hasLicense) {
      if(!appMediator.showConfirmDialog(MENU_NAME,
          "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        return false;
      }
    }
    LandFrame landFrame = appMediator.getLandFrame();
    if(csvSheetToGridMeh0Dialog == null) {
      csvSheetToGridMeh0Dialog = new CSVSheetToGridMeh0Dialog(MENU_NAME,
          hasLicense, appMediator);
      csvSheetToGridMeh0Dialog.initialize();
      csvSheetToGridMeh0Dialog.pack();
      csvSheetToGridMeh0Dialog.setLocationToCenter(landFrame);
    }
    else {
      csvSheetToGridMeh0Dialog.initialize();
    }
    csvSheetToGridMeh0Dialog.setVisible(true);
    if(!csvSheetToGridMeh0Dialog.isOK()) return false;
    return true;
  }

  @Override
  public boolean process00(CheckInfo resultInfo, CheckInfo confirmInfo,
      Rect3d rect3d)
  {
    // Always reports success; problems inside process01 show up as warnings in landReport and as
    // entries merged into resultInfo.
    process01(resultInfo, confirmInfo, rect3d);
    return true;
  }

  /**
   * Builds the optional range TINs once, then runs process02 for each sheet. It collects every
   * sheet's log lines into one list and merges the four check lists into resultInfo at the end,
   * also after a cancel. process02 widens rect3d with every point it reads.
   */
  private void process01(CheckInfo resultInfo, CheckInfo confirmInfo,
      Rect3d rect3d)
  {
    consecutiveOver  = 0;
    consecutiveUnder = 0;
    consecutiveTree  = 0;
    consecutiveMisc  = 0;
    // レポート情報出力
    landReport.report(Reportable.REPORT, "地盤と樹木のファイル名の地図情報レベル = " +
        csvSheetToGridMeh0Dialog.getMapLevel());
    landReport.report(Reportable.REPORT, "地盤の標高値の微調整値(メートル) = " +
        csvSheetToGridMeh0Dialog.getElevationCorrection0());
    landReport.report(Reportable.REPORT, "樹木の標高値の微調整値(メートル) = " +
        csvSheetToGridMeh0Dialog.getElevationCorrection1());
    // 範囲指定のTIN作成
    TriPointTile dxfTriPointTile = null;
    // A DXF range is used only when a path is given, the file reads and a TIN can be built;
    // otherwise dxfTriPointTile stays null and process03 skips the DXF range test.
    String openDxfStr = csvSheetToGridMeh0Dialog.getOpenDxf();
    if(openDxfStr != null && openDxfStr.length() > 0) {
      File openDxf = new File(openDxfStr);
      DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(openDxf,
          appMediator);
      if(dxfData != null) {
        dxfTriPointTile = DXFDataUtil.createTriPointTile(dxfData,
            "TIN作成", resultInfo);
        if(dxfTriPointTile != null) {
          landReport.report(Reportable.REPORT, "範囲指定のポリゴンのDXF " +
              openDxf.getAbsolutePath());
        }
      }
    }
    // 範囲指定のTIN作成
    TriPointTile shpTriPointTile = null;
    String openShpStr = csvSheetToGridMeh0Dialog.getOpenShp();
    if(openShpStr != null && openShpStr.length() > 0) {
      File openShp = new File(openShpStr);
      SHPData shpData = SHPReadAction.readShpFile(openShp, appMediator);
      // Only a polygon shapefile makes a range TIN; a point or line shapefile gives no range and
      // no message.
      if(shpData != null && shpData.isPolygon()) {
        shpTriPointTile = SHPTinUtil.createPolygonTin(shpData, landReport);
        if(shpTriPointTile != null) {
          landReport.report(Reportable.REPORT, "範囲指定のポリゴンのシェープファイル " +
              openShp.getAbsolutePath());
        }
      }
    }
    // Gathers the log lines of every sheet through process02; they are written to one file only
    // when a whole-log path is set.
    ArrayList logInfoArrayList = new ArrayList(10000);
    // エラー情報
    consecutiveOver  = 0;
    consecutiveUnder = 0;
    consecutiveTree  = 0;
    consecutiveMisc  = 0;
    // treeInfo receives no entries in process03, but it is still merged into resultInfo with the
    // others.
    CheckInfo overInfo  = new CheckInfo(100);
    CheckInfo underInfo = new CheckInfo(1000);
    CheckInfo treeInfo  = new CheckInfo(100); // これは使われない
    CheckInfo miscInfo  = new CheckInfo(1000);
    // Single-file mode: openCsv0 and openCsv1 are files and both must exist. In folder mode, by
    // contrast, a missing tree file only drops the tree layer for that sheet.
    if(csvSheetToGridMeh0Dialog.isFileOrFolderFile()) {
      File openCsv0  = new File(csvSheetToGridMeh0Dialog.getOpenCsv0());
      File openCsv1  = new File(csvSheetToGridMeh0Dialog.getOpenCsv1());
      if(!openCsv0.exists()) {
        appMediator.showWarningDialog(openCsv0.getAbsolutePath() + "がありません");
        return;
      }
      if(!openCsv1.exists()) {
        appMediator.showWarningDialog(openCsv1.getAbsolutePath() + "がありません");
        return;
      }
      // 保存ファイル／フォルダ
      File saveMeh  = new File(csvSheetToGridMeh0Dialog.getSaveMeh());
      File saveCsv  = new File(csvSheetToGridMeh0Dialog.getSaveCsv());
      // SHPファイル作成
      String saveShpPolyline = csvSheetToGridMeh0Dialog.getSaveShpPolyline();
      String saveShpPoint = csvSheetToGridMeh0Dialog.getSaveShpPoint();
      File polylineShpFile = null;
      File pointShpFile = null;
      if(saveShpPolyline != null && saveShpPolyline.length() > 0) {
        polylineShpFile = new File(saveShpPolyline);
      }
      if(saveShpPoint != null && saveShpPoint.length() > 0) {
        pointShpFile = new File(saveShpPoint);
      }
      process02(openCsv0, openCsv1, dxfTriPointTile, shpTriPointTile,
          saveMeh, saveCsv, polylineShpFile, pointShpFile,
          logInfoArrayList, overInfo, underInfo, treeInfo, miscInfo,
          confirmInfo, rect3d);
    }
    else {
      // Stays null unless a sheet-list CSV is given; null means every CSV in the folder is
      // processed.
      HashSet<String> sheetNameList = null; // sheetNameList使わないときnullのはず
      String openSheetStr = csvSheetToGridMeh0Dialog.getOpenCsvSheet();
      if(openSheetStr != null && openSheetStr.length() > 0) {
        File openSheet = new File(openSheetStr);
        boolean exist = openSheet.exists();
        if(!exist) {
          landReport.report(Reportable.WARNING,
              "処理する図郭を指定するファイル「" +
              openSheet.getAbsolutePath() + "」がありません");
          return;
        }
        // ＣＳＶから図郭を読み込む
        sheetNameList = CSVSheetUtil.createSheetNameHashMap(openSheet,
            landReport, true);
      }
      // 保存ファイル／フォルダ
      String prefix = csvSheetToGridMeh0Dialog.getSavePrefix();
      // In folder mode, openCsv0 and openCsv1 are folders and the save settings name output
      // folders; each output name is prefix + sheet name + postfix.
      String postfix = csvSheetToGridMeh0Dialog.getSavePostfix();
      // select csv
      File openCsv0  = new File(csvSheetToGridMeh0Dialog.getOpenCsv0());
      File openCsv1  = new File(csvSheetToGridMeh0Dialog.getOpenCsv1());
      // 保存ファイル／フォルダ
      File saveMeh  = new File(csvSheetToGridMeh0Dialog.getSaveMeh());
      File saveCsv  = new File(csvSheetToGridMeh0Dialog.getSaveCsv());
      // SHPファイル作成
      String saveShpPolyline = csvSheetToGridMeh0Dialog.getSaveShpPolyline();
      String saveShpPoint = csvSheetToGridMeh0Dialog.getSaveShpPoint();
      File saveShpPolylineDir = null;
      File saveShpPointDir = null;
      if(saveShpPolyline != null && saveShpPolyline.length() > 0) {
        saveShpPolylineDir = new File(saveShpPolyline);
      }
      if(saveShpPoint != null && saveShpPoint.length() > 0) {
        saveShpPointDir = new File(saveShpPoint);
      }
      // csvの一覧
      File[] csvFileList = CSVFileUtil.listupCsvFiles(openCsv0, landReport);
      // A null list ends the run here, before the whole-log writing and the resultInfo merge.
      if(csvFileList == null) return;
      measureCountAll = csvFileList.length;
      for(int index = 0; index < csvFileList.length; index++) {
        // Feeds the inherited progress display; measureCountCurrent is zero-based while the shown
        // text counts from 1.
        measureCountCurrent = index;
        measureString0 = (index + 1) + " / " + csvFileList.length + " " +
            csvFileList[index].getName();
        boolean isCsv = StringUtil.isSameExtension(csvFileList[index].getName(),
            OPEN_FILE_EXTENSION_CSV);
        if(!isCsv) continue;
        // 樹木のCSVファイル
        File openCsv1Child = new File(openCsv1, csvFileList[index].getName());
        // The tree CSV is matched by the same file name in the tree folder. When it is absent,
        // process02 gets null and the sheet is gridded from ground only, with each tree value
        // copied from the ground.
        if(!openCsv1Child.exists()) openCsv1Child = null;
        // 図郭名
        String mapName = StringUtil.getBodyName(csvFileList[index].getName());
        // The file's body name doubles as the sheet name, so X.csv is kept only if X is in the
        // list.
        if(sheetNameList != null && !sheetNameList.contains(mapName)) {
          landReport.report(Reportable.REPORT,
              "図郭を指定するCSVで指定されていません " + csvFileList[index].getName());
          continue;
        }
        // For prefix A_, sheet X and postfix _B, the outputs are A_X_B.meh, A_X_B.csv,
        // A_X_B_ポリライン.shp and A_X_B_ポイント.shp in their folders.
        String csvName  = prefix +
            StringUtil.getBodyName(csvFileList[index].getName()) + postfix;
        File saveMehFile = new File(saveMeh, csvName + ".meh");
        File saveCsvFile = new File(saveCsv, csvName + ".csv");
        // SHPファイル作成
        File polylineShpFile = (saveShpPolylineDir != null ?
            new File(saveShpPolylineDir, csvName + "_ポリライン.shp") : null);
        File pointShpFile = (saveShpPointDir != null ?
            new File(saveShpPointDir, csvName + "_ポイント.shp") : null);
        landReport.report(Reportable.SEPARATOR, StringUtil.getBodyName(
            csvFileList[index].getName()));
        process02(csvFileList[index], openCsv1Child, dxfTriPointTile,
            shpTriPointTile, saveMehFile, saveCsvFile,
            polylineShpFile, pointShpFile,
            logInfoArrayList, overInfo, underInfo, treeInfo, miscInfo,
            confirmInfo, rect3d);
        // Cancellation is checked here after each sheet; any remaining sheets are skipped.
        if(measureCanceled) break;
      } // for
    } // csv
    // The whole log is written only when at least one sheet produced log lines and a path is set;
    // a failed open or write is reported as a warning, not thrown.
    if(!logInfoArrayList.isEmpty()) {
      // ログデータを１つのファイルに保存
      String logFileSaveString = csvSheetToGridMeh0Dialog.getSaveLogWhole();
      if(logFileSaveString != null && logFileSaveString.length() > 0) {
        landReport.report(Reportable.SEPARATOR, (String) null);
        File logFile = new File(logFileSaveString);
        Object[] objectArray = logInfoArrayList.toArray();
        String[] csvArray = new String[objectArray.length];
        System.arraycopy(objectArray, 0, csvArray, 0, objectArray.length); // Object[]からString[]に変換
        try {
          FileOutputStream fos = new FileOutputStream(logFile);
          BufferedOutputStream bos = new BufferedOutputStream(fos);
          PrintStream ps = new PrintStream(bos);
          for(int ii = 0; ii < csvArray.length; ii++) {
            ps.println(csvArray[ii]);
          }
          ps.close();
          landReport.reportSave(logFile, "行数=" + csvArray.length);
        }
        catch(FileNotFoundException e) {
          landReport.report(Reportable.WARNING,
              logFile.getAbsolutePath() + "を保存のため開くことができません");
        }
        catch(IOException e) {
          landReport.report(Reportable.WARNING,
              logFile.getAbsolutePath() + "保存でエラーが発生しました");
        }
      } // if
    } // if
    // 厳密検査のエラー結果
    resultInfo.merge(overInfo);
    // These merges also run after a cancel, so partial results still reach resultInfo.
    resultInfo.merge(underInfo);
    resultInfo.merge(treeInfo);
    resultInfo.merge(miscInfo);
    if(measureCanceled) landReport.report(Reportable.REPORT,
        "処理が途中でキャンセルされました");
  } // process01

  /**
   * Handles one sheet. The sheet rectangle comes from the ground file's body name and the map
   * level, so a name SheetUtil cannot resolve skips the sheet with a warning. It returns early,
   * writing nothing, when a point file fails to read or a grid cannot be built. The .meh and CSV
   * are kept only if process03 reports at least one ground sample, and shapefiles are written only
   * under the same condition.
   */
  private void process02(File openCsv0, File openCsv1,
      TriPointTile dxfTriPointTile, TriPointTile shpTriPointTile,
      File saveMeh, File saveCsv,
      File saveShpPolyline, File saveShpPoint,
      ArrayList logInfoArrayList, CheckInfo overInfo, CheckInfo underInfo,
      CheckInfo treeInfo, CheckInfo miscInfo,
      CheckInfo confirmInfo, Rect3d rect3d)
  {
    int mapLevel = csvSheetToGridMeh0Dialog.getMapLevel();
    // CSVファイルのフルパス
    String openCsvFullName = openCsv0.getAbsolutePath();
    String openCsvName = StringUtil.getBodyName(openCsv0.getName());
    // 図郭矩形
    Rect2d sheetRect = SheetUtil.getSheetRect(openCsvName, mapLevel);
    if(sheetRect == null) {
      String message = openCsvFullName + "のファイル名から地図情報レベル=" +
          mapLevel + "での図郭の範囲が特定できません";
      landReport.report(Reportable.WARNING, message);
      return;
    }
    double size = csvSheetToGridMeh0Dialog.getGridSize();
    // Both point files use the same header setting; columns 0, 1 and 2 are read as X, Y and Z, and
    // the grid size is passed along.
    int skipRowCount = (csvSheetToGridMeh0Dialog.isOpenCsvHasHeader() ? 1 : 0);
    Point3s[] ground2CPointArray = TXTReadPointUtil.readPointFile0(openCsv0,
        0, 1, 2, true, size,
        skipRowCount, this, landReport);
    if(ground2CPointArray == null) return;
    // rect3d is widened with the raw points before gridding, so it covers the input even when the
    // sheet later yields no output.
    rect3d.expand(ground2CPointArray); // 範囲の更新
    Point3s[] tree2CPointArray = null;
    if(openCsv1 != null) {
      tree2CPointArray = TXTReadPointUtil.readPointFile0(openCsv1,
          0, 1, 2, true, size,
          skipRowCount, this, landReport);
      if(tree2CPointArray == null) return;
      rect3d.expand(tree2CPointArray); // 範囲の更新
    }
    // The grids serve exact-position lookups in process03. A null grid is only logged through Chk,
    // and the sheet is skipped.
    RectGridXY ground2CRectGridXY = RectGridXY.createRectGridXY(
        ground2CPointArray, size);
    if(ground2CRectGridXY == null) {
      Chk.wrt("CSVSheetToGridMeh0Action::process02 null rectGridXY0");
      return;
    }
    RectGridXY tree2CRectGridXY = null;
    if(tree2CPointArray != null) {
      tree2CRectGridXY = RectGridXY.createRectGridXY(tree2CPointArray, size);
      if(tree2CRectGridXY == null) {
        Chk.wrt("CSVSheetToGridMeh0Action::process02 null rectGridXY1");
        return;
      }
    }
    // A shapefile data set is prepared only when its path is set; addRecord fills it during
    // process03.
    SHPData shpDataPolyline = null;
    if(saveShpPolyline != null) { // ポリライン
      shpDataPolyline = createShpData(true, saveShpPolyline);
    }
    SHPData shpDataPoint = null;
    if(saveShpPoint != null) {    // ポイント
      shpDataPoint = createShpData(false, saveShpPoint);
    }
    // Per-sheet log lines, filled by recordLog during process03.
    ArrayList logSheetArrayList = new ArrayList(1000);
    int realPointSurface = 0;
    try {
      FileOutputStream fos = new FileOutputStream(saveMeh);
      FileOutputStream fosCsv = new FileOutputStream(saveCsv);
      BufferedOutputStream bos = new BufferedOutputStream(fos);
      BufferedOutputStream bosCsv = new BufferedOutputStream(fosCsv);
      PrintStream ps = new PrintStream(bos);
      PrintStream psCsv = new PrintStream(bosCsv);
      // Returns the ground sample count, or 0 when a range TIN is given but no sample falls inside
      // it.
      realPointSurface = process03(openCsv0,
          ground2CRectGridXY, tree2CRectGridXY,
          dxfTriPointTile, shpTriPointTile, sheetRect,
          ps, psCsv, shpDataPolyline, shpDataPoint,
          logSheetArrayList, overInfo, underInfo, treeInfo, miscInfo,
          confirmInfo);
      ps.close();
      psCsv.close();
      // On zero, both files are deleted after closing, so a sheet with no ground data or outside
      // the range leaves no .meh or CSV behind.
      if(realPointSurface > 0) {
        landReport.reportSave(saveMeh);
        landReport.reportSave(saveCsv);
        appMediator.showReportLastRow();
      }
      else {
        saveMeh.delete();
        saveCsv.delete();
      }
    }
    catch(FileNotFoundException e) {
      Chk.wrt("CSVSheetToGridMeh0Action::process02 FileNotFoundException [" +
          saveCsv.getAbsolutePath() + "]");
      // realPointSurface stays 0 on this path, so the shapefile steps below are skipped as well.
      landReport.report(Reportable.WARNING,
          saveMeh.getAbsolutePath() + " " + saveCsv.getAbsolutePath() +
          "を保存のため開くことができません");
    }
    // SHPファイル保存
    if(realPointSurface > 0 && shpDataPolyline != null &&
        shpDataPolyline.hasAliveShape()) {
      // hasAliveShape keeps an empty data set from being written; the last argument passes the
      // unlicensed state to the writer.
      SHPWriteUtil.writeShpPoly(shpDataPolyline.getFullName(),
          shpDataPolyline, 3,
          -1,
          false,
          appMediator.getLandReport(), !hasLicense);
    }
    if(realPointSurface > 0 && shpDataPoint != null &&
        shpDataPoint.hasAliveShape()) {
      SHPWriteUtil.writeShpPoint(shpDataPoint.getFullName(),
          shpDataPoint, 3,
          -1,
          false,
          appMediator.getLandReport(), !hasLicense);
    }
    // グリッドメッシュのログ情報を、個別のファイルに保存
    if(!logSheetArrayList.isEmpty()) {
      // The per-sheet log is named log prefix + sheet name + log postfix + .csv inside the chosen
      // folder. The lines are appended to the run-wide list afterward, whether or not this folder
      // is set.
      String logSheetFileSaveString0 = csvSheetToGridMeh0Dialog.getSaveLogSheet();
      if(logSheetFileSaveString0 != null && logSheetFileSaveString0.length() > 0) {
        File sheetLogDir = new File(logSheetFileSaveString0);
        String logSheetCsv = csvSheetToGridMeh0Dialog.getLogPrefix() +
            openCsvName +
            csvSheetToGridMeh0Dialog.getLogPostfix();
        File logSheetFile = new File(sheetLogDir, logSheetCsv + ".csv");
        Object[] objectArray2 = logSheetArrayList.toArray();
        String[] csvArray2 = new String[objectArray2.length];
        System.arraycopy(objectArray2, 0, csvArray2, 0, objectArray2.length); // Object[]からString[]に変換
        try {
          FileOutputStream fos = new FileOutputStream(logSheetFile);
          BufferedOutputStream bos = new BufferedOutputStream(fos);
          PrintStream ps = new PrintStream(bos);
          for(int ii = 0; ii < csvArray2.length; ii++) {
            ps.println(csvArray2[ii]);
          }
          ps.close();
          landReport.reportSave(logSheetFile, "行数=" + csvArray2.length);
        }
        catch(FileNotFoundException e) {
          landReport.report(Reportable.WARNING,
              logSheetFile.getAbsolutePath() + "を保存のため開くことができません");
        }
        catch(IOException e) {
          landReport.report(Reportable.WARNING,
              logSheetFile.getAbsolutePath() + "保存でエラーが発生しました");
        }
      } // if
      // ログ配列にコピー
      logInfoArrayList.addAll(logSheetArrayList);
    } // if logSheetArrayList
    appMediator.showReportLastRow();
  }

  /**
   * Samples the sheet rectangle on a regular grid and writes one .meh line per X column and one
   * CSV row for each sample that has ground. Along the way it records check entries and log lines,
   * and it returns the number of samples with ground. A DXF or shapefile range that contains no
   * sample turns the result into 0, even though the rows were already printed.
   */
  private int process03(File openCsvFile,
      RectGridXY ground2CRectGridXY, RectGridXY tree2CRectGridXY,
      TriPointTile dxfTriPointTile, TriPointTile shpTriPointTile,
      Rect2d sheetRect,
      PrintStream ps, PrintStream psCsv,
      SHPData shpDataPolyline, SHPData shpDataPoint,
      ArrayList logArrayList, CheckInfo overInfo, CheckInfo underInfo,
      CheckInfo treeInfo, CheckInfo miscInfo, CheckInfo confirmInfo)
  {
    // メッシュを処理
    double sizeX = csvSheetToGridMeh0Dialog.getGridSize();
    // Cells are square: both axes use the same grid size.
    double sizeY = sizeX;
    double startX = sheetRect.minX; // 左下
    double startY = sheetRect.minY;
    // Cell count is width / size, with 0.001 added before truncation so that a quotient such as
    // 249.9999999 from floating error still gives 250. For a sheet 500 wide and size 2, the count
    // is 250.
    int meshCountX = (int) ((sheetRect.maxX - sheetRect.minX) / sizeX + 1d / 1000d);
    int meshCountY = (int) ((sheetRect.maxY - sheetRect.minY) / sizeY + 1d / 1000d);
    // Corner sampling starts at minX and needs one more sample per axis: 251 samples at minX,
    // minX+2, …, minX+500. Otherwise samples sit at cell centers: 250 of them, from minX+1 to
    // minX+499.
    if(csvSheetToGridMeh0Dialog.isSamplingBaze0()) {
      meshCountX++;
      meshCountY++;
    }
    else {
      startX += sizeX / 2d; // １／２大きい
      startY += sizeY / 2d; // １／２大きい
    }
    // The .meh header is the X count, Y count, X and Y of the first sample, and the cell size.
    String gridInfoString = meshCountX + "," + meshCountY + "," +
        Fmt.fmt(startX, DECIMAL_PLACE) + "," + Fmt.fmt(startY, DECIMAL_PLACE) +
        "," + sizeX; // .meh情報
    // After this header come meshCountX lines, one per X column, each holding meshCountY
    // ground,tree pairs in increasing Y.
    ps.println(gridInfoString);
    // ヘッダ
    if(csvSheetToGridMeh0Dialog.isAddHeaderRow()) {
      // Column order matches the rows written below: X, Y, ground, tree, tree height.
      String header = "X座標(数学),Y座標(数学)," +
          "Z(地盤標高)," +
          "Z(樹木標高)," +
          "樹高";
      psCsv.println(header);
    }
    int ground2CCount = 0;
    int tree2CCount = 0;
    // Correction values are added to ground elevations, and to tree elevations where ground also
    // exists, before any check is made.
    double ground2CFix = csvSheetToGridMeh0Dialog.getElevationCorrection0();
    double tree2CFix = csvSheetToGridMeh0Dialog.getElevationCorrection1();
    double maxDiffHeight      = csvSheetToGridMeh0Dialog.getMaxDifference(); // エラー検査の樹高
    Rect3d workRect           = new Rect3d();                                // 処理したエリアの範囲
    // Hold the current sample's values; they are reset at every sample so nothing carries over
    // from the previous one.
    double lastGround2C       = ELEVATION_UNKNOWN;
    double lastTree2C         = ELEVATION_UNKNOWN;
    // Set to 1 when the current sample has ground, or has a tree value over ground, and reset once
    // the sample is written. They decide whether a CSV row is printed and whether the tree height
    // is nonzero.
    int lastGroundExists      = 0;
    int lastTreeExists        = 0;
    Point3d mapPoint          = new Point3d(); // 作業点
    boolean flagGetAltitude   = false;
    // 図郭名
    String mapLevel = StringUtil.getBodyName(openCsvFile.getName());
    // DXF範囲内カウント
    int inRange0 = 0;
    // Count the samples inside each range TIN; a zero count after the loops makes the sheet yield
    // 0.
    int inRange1 = 0;
    for(int xLoop = 0; xLoop < meshCountX; xLoop++) {
      double sampleX    = startX + sizeX * xLoop;
      for(int yLoop = 0; yLoop < meshCountY; yLoop++) {
        // The range tests never filter samples: every sample is still written, and only the totals
        // decide the result.
        double sampleY = startY + sizeY * yLoop;
        // DXFの範囲内カウント
        if(dxfTriPointTile != null) {
          // このポイントが範囲の中？
          boolean isDefaultInRange = dxfTriPointTile.isInTriangle(sampleX, sampleY);
          if(isDefaultInRange) {
            inRange0++;
          }
        }
        if(shpTriPointTile != null) {
          // このポイントが範囲の中？
          boolean isDefaultInRange = shpTriPointTile.isInTriangle(sampleX, sampleY);
          if(isDefaultInRange) {
            inRange1++;
          }
        }
        // workRect grows with every sample's X and Y and with each found elevation; it becomes the
        // confirm box for the sheet.
        workRect.expand(sampleX, sampleY); // この範囲が、この処理で使うエリア
        mapPoint.x      = sampleX;
        mapPoint.y      = sampleY;
        lastGround2C    = ELEVATION_UNKNOWN;
        lastTree2C      = ELEVATION_UNKNOWN;
        // 地盤
        flagGetAltitude = ground2CRectGridXY.getAltitudeJust(mapPoint);
        // On success, getAltitudeJust leaves the elevation in mapPoint.z, which is read on the
        // next line.
        if(flagGetAltitude) {
          lastGround2C = mapPoint.z + ground2CFix; // 調整
          ground2CCount++;
          lastGroundExists = 1;
          workRect.expand(sampleX, sampleY, lastGround2C);
          // A negative ground elevation after correction is only logged; the value is still
          // written.
          if(lastGround2C < 0d) {
            Point3d miscPoint = new Point3d(sampleX, sampleY, lastGround2C);
            String message = "地盤のマイナス標高=" +
                Fmt.fmt(lastGround2C, 3) +
                " " + Fmt.getCoord(miscPoint, false);
            recordLog(miscPoint, mapLevel, message, logArrayList);
            consecutiveMisc++;
            miscInfo.addInfo(consecutiveMisc,
                message,
                miscPoint,
                miscPoint);
          }
        }
        // 樹木
        if(tree2CRectGridXY == null) {
          // Without a tree grid, the tree equals the ground, so the tree height is 0 and
          // lastTreeExists stays 0.
          lastTree2C = (flagGetAltitude ? lastGround2C : ELEVATION_UNKNOWN);
        }
        else if(!flagGetAltitude) {
          // Tree data but no ground: the raw tree value, without the tree correction, goes into
          // the .meh next to a ground of 0 and is logged in miscInfo. No CSV row follows, because
          // lastGroundExists is 0.
          flagGetAltitude = tree2CRectGridXY.getAltitudeJust(mapPoint);
          if(flagGetAltitude) {
            lastTree2C = mapPoint.z;
            Point3d miscPoint = new Point3d(sampleX, sampleY, lastTree2C);
            String message = "樹木の標高値があっても、地盤がない " +
                Fmt.fmt(lastGround2C, 3) + " " + Fmt.getCoord(miscPoint, false);
            recordLog(miscPoint, mapLevel, message, logArrayList);
            consecutiveTree++;
            miscInfo.addInfo(consecutiveTree,
                message,
                miscPoint,
                miscPoint);
          }
          else {
            lastTree2C = ELEVATION_UNKNOWN;
          }
        }
        else {
          // flagGetAltitude = true only
          flagGetAltitude = tree2CRectGridXY.getAltitudeJust(mapPoint);
          // Ground and tree both present: the correction is added, and the shapefile records are
          // made before the below-ground clamp, so they keep the unclamped tree value.
          if(flagGetAltitude) {
            lastTree2C = mapPoint.z + tree2CFix;
            if(shpDataPolyline != null) {
              addRecord(sampleX, sampleY, lastGround2C, lastTree2C,
                  maxDiffHeight, shpDataPolyline);
            }
            if(shpDataPoint != null) {
              addRecord(sampleX, sampleY, lastGround2C, lastTree2C,
                  maxDiffHeight, shpDataPoint);
            }
            if(lastTree2C < 0d) {
              Point3d miscPoint = new Point3d(sampleX, sampleY, lastTree2C);
              String message = "樹木のマイナス標高=" +
                  Fmt.fmt(lastTree2C, 3) +
                  " " + Fmt.getCoord(miscPoint, false);
              recordLog(miscPoint, mapLevel, message, logArrayList);
              consecutiveMisc++;
              miscInfo.addInfo(consecutiveMisc,
                  message,
                  miscPoint,
                  miscPoint);
            }
            double diffAlt = lastTree2C - lastGround2C;
            // A tree counts as too tall when tree minus ground exceeds the limit; for example,
            // ground 100, tree 135 and limit 30 give 35 > 30. The entry carries a vertical line
            // from ground to tree.
            if(diffAlt > maxDiffHeight) {
              double diff = lastTree2C - lastGround2C;
              Point3d position = new Point3d(sampleX, sampleY, lastTree2C);
              Polyline3d errorInfoLine = new Polyline3d(2);
              errorInfoLine.add(sampleX, sampleY, lastGround2C);
              errorInfoLine.add(sampleX, sampleY, lastTree2C);
              String message = "樹木の高さが制限値より高い" +
                  " 高さ=" + Fmt.fmt(diff, 3) +
                  " 地盤=" + Fmt.fmt(lastGround2C, 3) +
                  " 樹高=" + Fmt.fmt(lastTree2C, 3) +
                  " " +  Fmt.getCoord(position, false);
              recordLog(position, mapLevel, message, logArrayList);
              consecutiveOver++;
              overInfo.addInfo(consecutiveOver,
                  message,
                  errorInfoLine,
                  position,
                  errorInfoLine);
            }
            // A tree below ground is logged with the negative difference and then clamped to the
            // ground, so the .meh and the CSV height show a 0 difference for that sample.
            if(lastTree2C < lastGround2C) {
              Point3d position = new Point3d(sampleX, sampleY, lastTree2C);
              Polyline3d errorInfoLine = new Polyline3d(2);
              errorInfoLine.add(sampleX, sampleY, lastGround2C);
              errorInfoLine.add(sampleX, sampleY, lastTree2C);
              String message = "樹木の標高=" +
                  Fmt.fmt(lastTree2C, 3) +
                  "が地盤の標高=" +
                  Fmt.fmt(lastGround2C, 3) + "より" + Fmt.fmt(lastTree2C - lastGround2C, 3) + "低い" +
                  " " + Fmt.getCoord(position, false);
              recordLog(position, mapLevel, message, logArrayList);
              consecutiveUnder++;
              underInfo.addInfo(consecutiveUnder,
                  message,
                  errorInfoLine,
                  position,
                  errorInfoLine);
              lastTree2C = lastGround2C;
            }
            tree2CCount++;
            lastTreeExists = 1;
            workRect.expand(sampleX, sampleY, lastTree2C);
          }
          else {
            // Ground present but no tree value: the tree takes the ground elevation, and
            // lastTreeExists stays 0, so the height is 0.
            lastTree2C = lastGround2C;
          }
        }
        // 表示（地盤）
        String surface2CStr0 = Fmt.fmt(lastGround2C, 1); // 小数点
        // The height is the difference of the one-decimal strings parsed back into numbers, so the
        // CSV height column agrees with the printed ground and tree values rather than the
        // unrounded ones.
        String surface2CStr1 = Fmt.fmt(lastTree2C, 1);   // 小数点
        double surface2CDbl0 = StringUtil.parseDouble(surface2CStr0);
        double surface2CDbl1 = StringUtil.parseDouble(surface2CStr1);
        double diffHeight = 0d;
        if(lastTreeExists == 1) {
          diffHeight = surface2CDbl1 - surface2CDbl0;
        }
        // Pairs within one X column are joined by commas on one line; the first pair needs no
        // leading comma.
        if(yLoop == 0) {
          ps.print(Fmt.fmt(lastGround2C, 1) +             "," +
              Fmt.fmt(lastTree2C, 1));
        }
        else {
          ps.print("," + Fmt.fmt(lastGround2C, 1) +           "," +
              Fmt.fmt(lastTree2C, 1));
        }
        // Only samples with ground get a CSV row; samples with a tree only, or with no data,
        // appear in the .meh alone.
        if(lastGroundExists == 1) {
          // 表
          psCsv.println(Fmt.fmt(sampleX, DECIMAL_PLACE) + "," +
              Fmt.fmt(sampleY, DECIMAL_PLACE) +         "," +
              Fmt.fmt(lastGround2C, 1)      +           "," +
              Fmt.fmt(lastTree2C, 1)        +           "," +
              Fmt.fmt(diffHeight, 1));
        }
        lastGroundExists = 0;
        lastTreeExists   = 0;
      }
      // Ends the line for one X column.
      ps.println();
    }
    // 範囲外のエラー
    if(dxfTriPointTile != null) {
      // The range checks run only after all rows are written. Returning 0 makes process02 delete
      // this sheet's outputs and skip its shapefiles, and it also skips the confirm entry below.
      if(inRange0 == 0) {
        landReport.report(Reportable.ATTENTION,
            openCsvFile.getName() + " " +
            "範囲指定のDXFファイルの範囲内にメッシュ点がありません");
        return 0;
      }
    }
    if(shpTriPointTile != null) {
      if(inRange1 == 0) {
        landReport.report(Reportable.ATTENTION,
            openCsvFile.getName() + " " +
            "範囲指定のシェープファイルの範囲内にメッシュ点がありません");
        return 0;
      }
    }
    landReport.report(Reportable.REPORT,
        "   地盤のメッシュ点数=" + ground2CCount);
    landReport.report(Reportable.REPORT,
        "   樹木のメッシュ点数=" + tree2CCount);
    // 地盤のメッシュがある時だけ、範囲にする
    if(ground2CCount > 0) {
      // The confirm entry is a box over workRect plus its center point, numbered by the inherited
      // consecutiveConfirm counter.
      consecutiveConfirm++;
      Polyline3d boxPolyline = workRect.createPolyline3dBox1();
      Point3d boxCenterPoint = new Point3d((workRect.minX + workRect.maxX) / 2d,
          (workRect.minY + workRect.maxY) / 2d,
          (workRect.minZ + workRect.maxZ) / 2d);
      String meshInfo = StringUtil.getBodyName(openCsvFile.getName()) + " " +
          "地盤のメッシュ点数=" + ground2CCount +
          " 樹木のメッシュ点数=" + tree2CCount;
      confirmInfo.addInfo(consecutiveConfirm,
          meshInfo,
          boxPolyline,
          boxCenterPoint,
          boxPolyline);
    }
    // 地上が有れば、地上を返す
    return ground2CCount;
  } // process03

  /**
   * Builds one log CSV line: X and Y with one decimal, Z with three, then the sheet name (passed
   * in as mapLevel), then the message in double quotes.
   */
  private void recordLog(Point3d referencePoint, String mapLevel, String message,
      ArrayList arrayList)
  {
    String csvString = Fmt.fmt(referencePoint.x, 1) + "," + // E
        Fmt.fmt(referencePoint.y, 1) +             "," + // N
        Fmt.fmt(referencePoint.z, 3) +             "," + // 標高
        mapLevel +                                 "," + // 図郭名
        "\"" + message + "\""; // メッセージ
    arrayList.add(csvString);
  }

  private SHPData createShpData(boolean isPolyline, File saveShpFile)
  {
    // フィールドタイプ
    String[] fieldNameArray = new String[4];
    // Four DBF fields, in this order: ground, tree and height as numeric fields of width 10 with
    // three decimals, then COLOR as a character field of width 10. The offset arrays are passed as
    // null.
    char[] typeCharArray    = new char[4];
    int[] fieldLengthArray  = new int[4];
    int[] digitsArray       = new int[4];
    int[] offsetArray0      = null;
    int[] offsetArray1      = null;
    int index = 0;
    fieldNameArray[index]    = FIELD_NAME_ELEVATION_UNDER;
    typeCharArray[index]     = 'N';
    fieldLengthArray[index]  = 10;
    digitsArray[index]      = DECIMAL_PLACE; // 小数点
    index++;
    fieldNameArray[index]    = FIELD_NAME_ELEVATION_OVER;
    typeCharArray[index]     = 'N';
    fieldLengthArray[index]  = 10;
    digitsArray[index]      = DECIMAL_PLACE; // 小数点
    index++;
    fieldNameArray[index]    = FIELD_NAME_ELEVATION_DIFF;
    typeCharArray[index]     = 'N';
    fieldLengthArray[index]  = 10;
    digitsArray[index]      = DECIMAL_PLACE; // 小数点
    index++;
    fieldNameArray[index]    = FIELD_NAME_COLOR;
    typeCharArray[index]     = 'C';
    fieldLengthArray[index]  = 10;
    digitsArray[index]      = 0; // 小数点
    index++;
    // 13 = PolyLineZ, 11 = PointZ
    int shpType = (isPolyline ? 13 : 11);
    SHPData createShpData  = new SHPData(shpType, saveShpFile.getName(),
        saveShpFile.getAbsolutePath(),
        fieldNameArray, typeCharArray, fieldLengthArray, digitsArray,
        offsetArray0, offsetArray1, landReport);
    // Marked editable before it is returned; addRecord later appends records to it.
    createShpData.setEditable();
    return createShpData;
  }

  /**
   * Adds one record for a sample that has both ground and tree. A polyline data set gets a
   * vertical two-point line from ground to tree, and a point data set gets a point at the ground
   * elevation.
   */
  private void addRecord(double x, double y, double ground2C, double tree2C,
      double maxDiffHeight, SHPData shpData)
  {
    // 樹木の色を決定する
    double diff = tree2C - ground2C;
    // Color by tree height, with a limit of 30: 35 gives orange, 5 green, 0.5 yellow and -1
    // orange. The limit test comes first, so with a limit below 1, such as 0.5, a height of 0.8 is
    // orange.
    String colorCodeString = "";
    if(diff > maxDiffHeight) colorCodeString = "orange";
    else if(diff >= 1d)      colorCodeString = "green";
    else if(diff >= 0d)      colorCodeString = "yellow";
    else                     colorCodeString = "orange";
    // Attribute values are three-decimal strings, matching the field definitions made in
    // createShpData.
    String ground2CStr = Fmt.fmt(ground2C, DECIMAL_PLACE);
    String tree2CStr = Fmt.fmt(tree2C, DECIMAL_PLACE);
    String diffStr = Fmt.fmt(tree2C - ground2C, DECIMAL_PLACE);
    SHPRecord attributeShpRecord = shpData.createNewRecord();
    attributeShpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_UNDER, ground2CStr,
        landReport);
    attributeShpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_OVER, tree2CStr,
        landReport);
    attributeShpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_DIFF, diffStr,
        landReport);
    attributeShpRecord.setAttributeMisc(FIELD_NAME_COLOR, colorCodeString,
        landReport);
    if(shpData.isPolyline()) {
      Polyline3d gridPolyline3d = new Polyline3d(2);
      gridPolyline3d.add(x, y, ground2C);
      gridPolyline3d.add(x, y, tree2C);
      attributeShpRecord.addElement(new SHPPolyline(gridPolyline3d, true, false,
          attributeShpRecord));
    }
    else if(shpData.isPoint()) {
      attributeShpRecord.addElement(new SHPPoint(x, y, ground2C, true,
          false, attributeShpRecord));
    }
    shpData.addRecord(attributeShpRecord);
  } // addRecord
} // class CSVSheetToGridMeh0Action
