/*
 * Converts every .nts file in a chosen folder into shapefiles: each file's rows are read as CSV,
 * grouped into points, polylines and closed polygons, and written with optional .prj files.
 * actionPerformed checks the license and shows the dialog, then spawn starts a worker thread that
 * runs process0 → process1 → process2 (per folder) → process3 (per file) → process4 (per row) →
 * process5Poly (per LA/NA/DA group). createShpData builds the empty attribute schema each file is
 * filled into. The instance counters, the dialog and the previous graphic code/draw order are
 * shared by these steps and reset at fixed points, so one conversion must finish before another
 * starts. recordDataSet links each (graphic code, draw order) pair to the pair seen just before
 * it, in a map that spans all files of a run.
 */
package ixdefen.main.nts;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * NTS→SHP変換アクション.
 *
 */
public class NTSToShp0Action extends MeasurableAction {

  /**
   * Used as the menu label (with "...") and as the prefix of every report and status bar message.
   */
  public static final String MENU_NAME = "NTSからSHPへ変換";

  /** NTS入力ファイルの文字コード. */
  private static final String ENCODING_UTF8 = "UTF8";

  /** 図式コード=21. */
  private static final int GRAPHIC_CODE_21 = 21;
  /** 図式コード=55. */
  private static final int GRAPHIC_CODE_55 = 55;
  /** 図式コード=98. */
  private static final int GRAPHIC_CODE_98 = 98;

  /** 路線CODEの項目数. */
  private static final int COUNT_ROUTE_CODE = 9;

  /** 図式コードの配列の大きさ. */
  private static final int NTS_CODE_SIZE = 10000;

  /**
   * DAタグ.
   */
  private static final String CLASS_DA = "DA";
  /**
   * HKタグ.
   */
  private static final String CLASS_HK = "HK";
  /**
   * LAタグ.
   */
  private static final String CLASS_LA = "LA";
  /**
   * NAタグ.
   */
  private static final String CLASS_NA = "NA";
  /**
   * PDタグ.
   */
  private static final String CLASS_PD = "PD";
  /**
   * PTタグ.
   */
  private static final String CLASS_PT = "PT";

  /**
   * ポイントの位置X.
   */
  private static final int COLUMN_POINT_X = 13;
  /**
   * ポイントの位置Y.
   */
  private static final int COLUMN_POINT_Y = 14;
  /**
   * LAの始点の位置X.
   */
  private static final int COLUMN_INIT_X = 13;
  /**
   * LAの始点の位置Y.
   */
  private static final int COLUMN_INIT_Y = 14;

  /**
   * LAの終点の位置X.
   */
  private static final int COLUMN_TERM_X = 17;
  /**
   * LAの終点の位置Y.
   */
  private static final int COLUMN_TERM_Y = 18;
  /**
   * HKの位置X.
   */
  private static final int COLUMN_MID_X = 1;
  /**
   * HKの位置Y.
   */
  private static final int COLUMN_MID_Y = 2;

  /** 属性名：図式コード. */
  private static final String ATTR_NAME_GRAPHIC_CODE = "図式コード";

  /**  属性名の接頭記号. */
  static final char ATTR_NAME_PREFIX = '+';

  /** 属性名：行番号. */
  private static final String ATTR_NAME_LIEN_NUMBER = ATTR_NAME_PREFIX + "行番号";
  /** 属性名：項目数. */
  private static final String ATTR_NAME_FIELD_COUNT = ATTR_NAME_PREFIX + "項目数";
  /** 属性名：名称. */
  private static final String ATTR_NAME_CODE_NAME = ATTR_NAME_PREFIX + "名称";

  /**
   * Running totals for the final report; process2 zeroes them once per run and every file adds to
   * them.
   */
  private int countPoint;
  private int countPolyline;
  private int countPolygon;
  private int countVertex;

  /**
   * Source of the main frame, report panel, dialogs and redraw calls used throughout the
   * conversion.
   */
  private AppMediator appMediator;

  /**
   * Created on the first action only and reused afterwards; the worker thread reads the folder
   * names and coordinate options from it.
   */
  private NTSToShp0Dialog ntsToShp0Dialog;

  /**
   * 直前のレコードの図式コード.
   */
  private int graphicCodePrev = -1;

  /**
   * 直前のレコードの描画順.
   */
  private int drawOrderPrev = -1;

  /**
   * コンストラクタ.
   * @param appMediator AppMediator
   */
  public NTSToShp0Action(AppMediator appMediator) {
    // The trailing "..." marks that the action opens a dialog before doing work.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /*
   * アクションの実行
   */
  public void actionPerformed(ActionEvent ev) {
    // Resets the progress and cancel state of MeasurableAction before a new run.
    super.measureInitialize();
    boolean limitedLicense = false;
    // Without a license the user may still continue, and limitedLicense is then passed down to
    // every shapefile write.
    if (!AppOpt.isLicenseOK()) {
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        return;
      }
      limitedLicense = true;
    }
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, sized and centred only once; later runs only call initialize again
    // before showing it.
    if (ntsToShp0Dialog == null) {
      ntsToShp0Dialog = new NTSToShp0Dialog(MENU_NAME, appMediator);
      ntsToShp0Dialog.initialize();
      ntsToShp0Dialog.pack();
      ntsToShp0Dialog.setLocationToCenter(landFrame);
    } else {
      ntsToShp0Dialog.initialize();
    }
    ntsToShp0Dialog.show();
    // isOK is read after show returns, so a cancelled dialog ends the action before any worker
    // thread starts.
    if (!ntsToShp0Dialog.isOK()) {
      return;
    }

    appMediator.popReportPanel();
    appMediator.messageToStatusbar(null);

    // All file work runs off the calling thread so that the action returns at once.
    spawn(limitedLicense);
  }

  /**
   * スレッドの生成.
   * @param limitedLicense  ライセンスなしの場合はtrue
   */
  private void spawn(final boolean limitedLicense) {
    Runnable o = new Runnable() {
      public void run() {
        // The license flag is final in spawn so the anonymous Runnable can capture it.
        process0(limitedLicense);
      }
    };
    new Thread(o).start();
  }

  /**
   * スレッド（子）の処理.
   * @param limitedLicense  ライセンスなしの場合はtrue
   */
  private void process0(boolean limitedLicense) {
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    // The previous cursor is saved so the finally block can restore it whatever happens.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // The progress monitor is started before the work and reads the measure fields that process2
      // to process5Poly update.
      new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
      process1(limitedLicense);

    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      System.gc();
      LandReport rpt = appMediator.getLandReport();
      rpt.report(Reportable.WARNING, "メモリ不足のためNTSからSHPへ変換が実行できませんでした");
      rpt.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      landFrame.setCursor(cursor);
      // Set in finally so the monitor sees the end of processing even after an error.
      measureProcessDone = true;
    }
  }

  /**
   * 本処理その１.
   * @param limitedLicense  ライセンスなしの場合はtrue
   */
  private void process1(boolean limitedLicense) {
    Performance perf = new Performance();
    LandReport rpt = appMediator.getLandReport();
    rpt.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    process2(new CheckInfo(1000), limitedLicense);
    if (measureCanceled) {
      rpt.report(Reportable.REPORT, "処理を途中でキャンセルしました");
    }

    // Redraws once after all files, including after a cancel, since converted files are already
    // written.
    appMediator.updateDraw();
    appMediator.draw2D();

    // Reports elapsed time and memory use measured from the Performance object created at the
    // start of this method.
    perf.report(rpt);
    rpt.report(Reportable.REPORT, MENU_NAME + "終了");
    rpt.report(Reportable.SEPARATOR, perf.getMemoryInformation(true));

    appMediator.messageToStatusbar(MENU_NAME + "終了");
    appMediator.showReportLastRow();
  }

  /**
   * 本処理その２.
   * @param checkInfo CheckInfo
   * @param limitedLicense  ライセンスなしの場合はtrue
   */
  private void process2(CheckInfo checkInfo, boolean limitedLicense) {
    LandReport rpt = appMediator.getLandReport();
    // Each missing-input case below reports a warning and stops the run before anything is
    // written.
    File dir = new File(ntsToShp0Dialog.getInputFolderName());
    if (!dir.exists()) {
      rpt.report(Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]がありません");
      return;
    }

    File[] files = dir.listFiles();
    if (files == null) {
      rpt.report(Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]にファイルがありません");
      return;
    }

    // NTSファイルの個数を調べる
    int count = 0;
    // Files are counted first only so the progress text can show "current / total".
    for (int i = 0; i < files.length; i++) {
      if (StringUtil.isSameExtension(files[i].getName(), "nts")) {
        count++;
      }
    }
    if (count == 0) {
      rpt.report(Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]に.ntsファイルがありません");
      return;
    }

    // 属性ファイルを読み込む
    NTSToShpTable attr = NTSToShpTable.readCsvFile(
               ntsToShp0Dialog.getOpenCsv(), rpt);
    // readCsvFile is expected to report its own problem, so a null table just ends the run.
    if (attr == null) {
      return;
    }
    File saveFolder = new File(ntsToShp0Dialog.getOutputFolderName());
    if (!saveFolder.exists()) {
      rpt.report(Reportable.WARNING, "シェープファイル保存フォルダ" + saveFolder.getAbsolutePath() + "がありません");
      return;
    }

    // The totals and both graphic code arrays start fresh on each run; the arrays have one flag
    // per code 0–9999.
    countPoint = 0;
    countPolyline = 0;
    countPolygon = 0;
    countVertex = 0;
    boolean[] graphicCodes = new boolean[NTS_CODE_SIZE];
    boolean[] graphicCodesInf = new boolean[NTS_CODE_SIZE];

    // One map for the whole run, so draw-order links collected from every file end up in the same
    // graph.
    HashMap hashMapSet = new HashMap(1000);

    int current = 0;
    for (int i = 0; i < files.length; i++) {
      // Cancel is checked only between files; a file already being converted runs to its end.
      if (measureCanceled) {
        break;
      }
      if (StringUtil.isSameExtension(files[i].getName(), "nts")) {
        current++;
        measureString0 = current + " / " + count + " " + files[i].getName();
        // Placeholder progress range; process3 and process4 replace it with the row count of the
        // file.
        measureCountAll = 1;
        measureCountCurrent = 0;

        // Names containing "-inf.nts" after the first character use a separate graphic code array
        // and isMain=false; all other .nts files share the main array.
        if (files[i].getName().indexOf("-inf.nts") > 0) {
          process3(files[i], attr, saveFolder, graphicCodesInf, false, hashMapSet, limitedLicense);
        } else {
          process3(files[i], attr, saveFolder, graphicCodes, true, hashMapSet, limitedLicense);
        }
      }
    }

    rpt.report(Reportable.REPORT, "ポイントの総数=" + countPoint);
    rpt.report(Reportable.REPORT, "ポリラインの総数=" + countPolyline);
    rpt.report(Reportable.REPORT, "ポリゴンの総数=" + countPolygon);
    rpt.report(Reportable.REPORT, "アークが含む点の総数=" + countVertex);
  }

  /**
   * NTSファイルを読み込んで１ファイル処理する.
   * @param file  NTSファイル
   * @param table 変換テーブル
   * @param saveFolder 保存フォルダ
   * @param graphicCodes 図式コードの配列
   * @param isMain -inf.ntsファイル以外の場合はtrue
   * @param arrayListSet データセット用連想配列
   * @param limitedLicense  ライセンスなしの場合はtrue
   */
  private void process3(File file, NTSToShpTable table, File saveFolder,
                        boolean[] graphicCodes, boolean isMain, HashMap arrayListSet, boolean limitedLicense) {
    LandReport rpt = appMediator.getLandReport();

    // Resetting here means the first record of each file is never linked to the last record of the
    // previous file.
    graphicCodePrev = -1;
    drawOrderPrev = -1;

    // A null result means the reader already reported the failure, so the file is skipped.
    CSVData csvData = CSVData.readCsvFile(file, ENCODING_UTF8, rpt);
    if (csvData == null) {
      return;
    }
    rpt.report(Reportable.REPORT, file.getAbsolutePath() + "をリード");
    int count = csvData.removeEmptyLine(file, rpt);
    if (count > 0) {
      rpt.report(Reportable.REPORT,
                 file.getAbsolutePath() + " 空白行の数=" + count);
    }
    int row = csvData.getRowCount();
    if (row <= 0) {
      rpt.report(Reportable.WARNING,
                 file.getAbsolutePath() + "にはデータがありません");
      return;
    }
    // 列数
    int maxColumn = 0;
    // The widest row decides how many per-column byte widths are tracked below.
    for (int ii0 = 0; ii0 < row; ii0++) {
      int column0 = csvData.getColumnCount(ii0);
      if (column0 > maxColumn) {
        maxColumn = column0;
      }
    }
    if (maxColumn == 0) {
      rpt.report(Reportable.WARNING,
                 file.getAbsolutePath() + "の列数はゼロです");
      return;
    }

    // bytes[c] ends up as the largest byte length seen in column c, later used as the character
    // field width in createShpData.
    int[] bytes = new int[maxColumn];
    measureCountAll = row;
    for (int ii = 0; ii < row; ii++) {
      measureCountCurrent = ii;
      String[] strings = csvData.getString(ii);
      if (strings == null || strings.length == 0) {
        continue;
      }
      for (int column = 0; column < strings.length; column++) {
        if (strings[column] != null) {
          // getBytes() measures in the platform default charset, not the UTF8 used for reading, so
          // widths follow that charset.
          byte[] b = strings[column].getBytes();
          if (b.length > bytes[column]) {
            bytes[column] = b.length;
          }
        }
      }

      // Rows with no class code still counted toward the widths above but are not validated.
      if (strings[0] == null) {
        continue;
      }
      // 値のある最後の項目を調べる
      int finalColumn = 0;
      // finalColumn is the index of the last non-empty value, e.g. 41 values with the last filled
      // gives 40 and a reported count of 41.
      for (int ii1 = strings.length-1; ii1 >= 0; ii1--) {
        if (strings[ii1] != null && strings[ii1].length() > 0) {
          finalColumn = ii1;
          break;
        }
      }

      // This pass only warns about rows with more values than the target schema keeps; conversion
      // still goes on.
      if (strings[0].compareTo(CLASS_DA) == 0) {
        if (finalColumn >= 40) {
          rpt.report(Reportable.WARNING,
                      file.getAbsolutePath() + "の" + (ii + 1) + "行目のDAは項目数=" + (finalColumn + 1)
                      + "でポイントのシェープファイルに記録する項目数=40を超えています");
        }
      } else if (strings[0].compareTo(CLASS_HK) == 0) {
        // 中間点HKの項目数は確認しない
      } else if (strings[0].compareTo(CLASS_LA) == 0) {
        if (finalColumn >= 40) {
          rpt.report(Reportable.WARNING,
                     file.getAbsolutePath() + "の" + (ii + 1) + "行目のLAは項目数=" + (finalColumn + 1)
                     + "でポリラインのシェープファイルに記録する項目数=40を超えています");
        }
      } else if (strings[0].compareTo(CLASS_NA) == 0) {
        if (finalColumn >= 40) {
          rpt.report(Reportable.WARNING,
                      file.getAbsolutePath() + "の" + (ii + 1) + "行目のNAは項目数=" + (finalColumn + 1)
                      + "でポイントのシェープファイルに記録する項目数=40を超えています");
        }
      } else if (strings[0].compareTo(CLASS_PD) == 0) {
        if (finalColumn >= 36) {
          rpt.report(Reportable.WARNING,
                     file.getAbsolutePath() + "の" + (ii + 1) + "行目のPTは項目数=" + (finalColumn + 1)
                     + "でポイントのシェープファイルに記録する項目数=36を超えています");
        }
      } else if (strings[0].compareTo(CLASS_PT) == 0) {
        if (finalColumn >= 36) {
          rpt.report(Reportable.WARNING,
                     file.getAbsolutePath() + "の" + (ii + 1) + "行目のPTは項目数=" + (finalColumn + 1)
                     + "でポイントのシェープファイルに記録する項目数=36を超えています");
        }
      } else {
        // Unknown class codes are warned about here and ignored again in process4.
        Chk.wrt("NTSToShp0Action::process3 unknown string[0]=[" + strings[0] + "]");
        rpt.report(Reportable.WARNING,
                   file.getAbsolutePath() + "の" + (ii + 1) + "行の「" + strings[0] + "」は未サポートです");
      }
    }

    // The output names are derived from the input name without its extension, e.g. body +
    // "-21-polyline.shp".
    String body = StringUtil.getBodyName(file.getName());

    boolean baseMap = false;
    // Only names containing "-nti.nts" after the first character take the non-base-map path with a
    // single 98 polyline schema.
    if (file.getName().indexOf("-nti.nts") > 0) {
      // -nti.ntsファイルの場合はfalse
      baseMap = false;
    } else {
      baseMap = true;
    }
    SHPData shpPoint = null; // 点用のシェープデータ
    SHPData shpPolyline = null; // 線用のシェープデータ
    SHPData shpPolygon = null; // ポリゴン用のシェープデータ

    // シェープの型：1=ポイント、3=ポリライン、5=ポリゴン
    if (baseMap) {
      // A base map gets three schemas: point (type 1), polyline (type 3) and polygon (type 5); on
      // the other path the point and polygon data stay null.
      shpPoint = createShpData(baseMap, GRAPHIC_CODE_55, bytes, table,
                                1,
                                body + "-55-point.shp", saveFolder);
      shpPolyline = createShpData(baseMap, GRAPHIC_CODE_21, bytes, table,
                                  3,
                                  body + "-21-polyline.shp", saveFolder);
      shpPolygon = createShpData(baseMap, GRAPHIC_CODE_55, bytes, table,
                                 5,
                                 body + "-55-polygon.shp", saveFolder);

    } else {
      shpPolyline = createShpData(baseMap, GRAPHIC_CODE_98, bytes, table,
                                  3,
                                  body + "-98-polyline.shp", saveFolder);
    }

    // NTSファイルを処理して、シェープデータへ変換する
    boolean ok = process4(csvData, table, shpPoint, shpPolyline, shpPolygon, graphicCodes, isMain, arrayListSet);
    // When the file fails partway, none of its shapefiles are written.
    if (!ok) {
      appMediator.showReportLastRow();
      return;
    }

    appMediator.showReportLastRow();

    // A shapefile is written only when it holds records; a .prj is added only when the
    // plane-coordinate transform is selected.
    if (shpPoint != null && shpPoint.hasAliveShape()) {
      SHPWriteUtil.writeShpPoint(shpPoint.getFullName(), shpPoint,
                                 0, -1, false, rpt, limitedLicense);

      if(ntsToShp0Dialog.isTransXY() == true){
        int coordNum = ntsToShp0Dialog.getCoordNumber();

        // prjファイルを出力する
        PRJWriter.writePrjFile(shpPoint.getFullName(), coordNum, rpt);
      }

      appMediator.showReportLastRow();
    }
    if (shpPolyline != null && shpPolyline.hasAliveShape()) {
      SHPWriteUtil.writeShpPoly(shpPolyline.getFullName(), shpPolyline,
                                0, -1, false, rpt, limitedLicense);
      if(ntsToShp0Dialog.isTransXY() == true){
        int coordNum = ntsToShp0Dialog.getCoordNumber();

        // prjファイルを出力する
        PRJWriter.writePrjFile(shpPolyline.getFullName(), coordNum, rpt);
      }
      appMediator.showReportLastRow();

    } else {
      // Only a file without polylines is warned about; empty point or polygon data are skipped
      // silently.
      rpt.report(Reportable.WARNING,
                 file.getAbsolutePath() + "にはポリラインがありません");
    }
    if (shpPolygon != null && shpPolygon.hasAliveShape()) {
      SHPWriteUtil.writeShpPoly(shpPolygon.getFullName(), shpPolygon,
                                0, -1, false, rpt, limitedLicense);
      if(ntsToShp0Dialog.isTransXY() == true){
        int coordNum = ntsToShp0Dialog.getCoordNumber();

        // prjファイルを出力する
        PRJWriter.writePrjFile(shpPolygon.getFullName(), coordNum, rpt);
      }
      appMediator.showReportLastRow();
    }
  }

  /**
   * NTSファイルを解釈して、シェープデータへ変換する.
   * @param csvData CSVData
   * @param shpPoint 点用のシェープデータ
   * @param shpPolyline 線用のシェープデータ
   * @param shpPolygon ポリゴン用のシェープデータ
   * @param graphicCodes 図式コードの配列
   * @param isMain -inf.ntsファイル以外の場合はtrue
   * @param arrayListSet データセット用連想配列
   * @param table 変換テーブル
   * @return 正常終了の場合はtrue、異常時はfalse
   */
  private boolean process4(CSVData csvData, NTSToShpTable table, SHPData shpPoint, SHPData shpPolyline, SHPData shpPolygon,
                                 boolean[] graphicCodes, boolean isMain, HashMap arrayListSet) {
    LandReport rpt = appMediator.getLandReport();

    // 座標変換ボタンを取得
    boolean isTransNone = ntsToShp0Dialog.isTransNone();
    // The transform choice is read once per file and applied to every coordinate pair in it.
    boolean isTransBL = ntsToShp0Dialog.isTransBL();
    boolean isTransXY = ntsToShp0Dialog.isTransXY();
    int coordN = ntsToShp0Dialog.getCoordNumber();

    // firstRow marks a pending LA/NA/DA group and finalRow its last HK row; -1 means none, so a
    // group without HK rows becomes a two-point line.
    int firstRow = -1; // LA/NA/DAの開始行
    int finalRow = -1; // LA/NA/DAの終了行（中間点HKがある場合）
    int row = csvData.getRowCount();
    measureCountAll = row;
    for (int ii = 0; ii < row; ii++) {
      measureCountCurrent = ii;

      String[] strings = csvData.getString(ii);
      if (strings == null) {
        continue;
      }
      String key = strings[0];
      if (key == null || key.length() == 0) {
        Chk.wrt("NTSToShp0Action::process4 null classCode " + csvData.getFileName());
        continue;
      }

      // 区分コードでの分類
      if (key.compareTo(CLASS_HK) == 0) {
        // 中間点
        finalRow = ii;

      } else if (key.compareTo(CLASS_LA) == 0) {
        // A new LA ends the pending group, which is converted first; if that fails the whole file
        // stops.
        if (firstRow >= 0) {
          if (!process5Poly(csvData, firstRow, finalRow,
                            table, shpPolyline, shpPolygon, graphicCodes,
                            isMain, arrayListSet)) {
            return false;
          }
          firstRow = -1;
          finalRow = -1;
        }
        // Every following HK row moves finalRow until the next class code ends this group.
        firstRow = ii; // LAの開始行
        finalRow = -1;

      } else if (key.compareTo(CLASS_NA) == 0) {
        if (firstRow >= 0) {
          if (!process5Poly(csvData, firstRow, finalRow,
                            table, shpPolyline, shpPolygon, graphicCodes,
                            isMain, arrayListSet)) {
            return false;
          }
          firstRow = -1;
          finalRow = -1;
        }
        firstRow = ii; // NAの開始行
        finalRow = -1;

      } else if (key.compareTo(CLASS_DA) == 0) {
        if (firstRow >= 0) {
          if (!process5Poly(csvData, firstRow, finalRow,
                            table, shpPolyline, shpPolygon, graphicCodes,
                            isMain, arrayListSet)) {
            return false;
          }
          firstRow = -1;
          finalRow = -1;
        }
        firstRow = ii; // DAの開始行
        finalRow = -1;

      } else if (key.compareTo(CLASS_PT) == 0
              || key.compareTo(CLASS_PD) == 0) {
        // A point row also ends a pending line group before the point itself is handled.
        if (firstRow >= 0) {
          if (!process5Poly(csvData, firstRow, finalRow,
                            table, shpPolyline, shpPolygon, graphicCodes,
                            isMain, arrayListSet)) {
            return false;
          }
          firstRow = -1;
          finalRow = -1;
        }

        // PT/PD（ポイント）の処理
        if (strings.length > COLUMN_POINT_Y) {
          // Point rows need at least 15 values so that X (column 13) and Y (column 14) exist; rows
          // whose coordinates cannot be converted are skipped without a warning.
          double[] xy = NTSUtil.getCoorinateDouble(strings[COLUMN_POINT_X],
              strings[COLUMN_POINT_Y], isTransNone, isTransBL, isTransXY,
              coordN);
          if (xy == null) {
            continue;
          }
          String[] ss = NTSUtil.getStringForSaveShp(strings, shpPoint);

          SHPRecord record = new SHPRecord(ss, shpPoint);
          // ２つの属性値を付加
          record.setAttributeInt(ATTR_NAME_LIEN_NUMBER, ii + 1);
          record.setAttributeInt(ATTR_NAME_FIELD_COUNT, strings.length);

          // 図式コードを調べる
          int graphicCode = record.getAttributeInt(ATTR_NAME_GRAPHIC_CODE);
          // Codes outside 0–9999 are not flagged but still get a name and a draw-order entry.
          if (graphicCode >= 0 && graphicCode < graphicCodes.length) {
            graphicCodes[graphicCode] = true;
          }
          // Points have no draw order, so they are recorded with draw order 0.
          recordDataSet(graphicCode, 0, arrayListSet);
          // 名称の属性値を付加
          record.setAttributeString(ATTR_NAME_CODE_NAME, table.getGraphicName(graphicCode, rpt));
          // 点の作成
          record.addElement(new SHPPoint(xy[0], xy[1], -999.0, false, false, record));

          // The point is given Z = -999.0 and added to the point schema of this file.
          shpPoint.addRecord(record);
          countPoint++;

          recordDataSet(graphicCode, 0, arrayListSet);
        }

      } else {
        // Unknown codes are logged only; they do not end a pending group, so HK rows after them
        // still extend it.
        Chk.wrt("NTSToShp0Action::process4 unknown classCode=[" + key + "]");
      }
    }
    // The last group of the file has no following class code to end it, so it is converted here.
    if (firstRow >= 0) {
      if (!process5Poly(csvData, firstRow, finalRow,
                        table, shpPolyline, shpPolygon, graphicCodes,
                        isMain, arrayListSet)) {
        return false;
      }
      firstRow = -1;
      finalRow = -1;
    }
    return true;
  }

  /**
   * Polyline/Polygon（LA/NA/DA）の処理.
   * @param csvData CSVData
   * @param firstRow LA/NA/DAの開始行
   * @param finalRow LA/NA/DAの終了行
   * @param shpPolyline 線用のシェープデータ
   * @param shpPolygon ポリゴン用のシェープデータ
   * @param graphicCodes 図式コードの配列
   * @param isMain -inf.ntsファイル以外の場合はtrue
   * @param arrayListSet データセット用連想配列
   * @param table 変換テーブル
   * @return 正常終了の場合はtrue、異常時はfalse
   */
  private boolean process5Poly(CSVData csvData, int firstRow, int finalRow,
                               NTSToShpTable table, SHPData shpPolyline, SHPData shpPolygon,
                               boolean[] graphicCodes, boolean isMain, HashMap arrayListSet) {
    // No pending group is not an error.
    if (firstRow < 0) {
      return true;
    }

    // The first row of the group must be LA, NA or DA, compared without case; anything else fails
    // the whole file.
    String[] strings = csvData.getString(firstRow);
    if (strings == null || strings.length == 0) {
      ErrorLog.println("NTSToShp0Action::process5Poly null stringlANA");
      return false;
    }
    // 対象はLA/NA/DAのみ
    if (strings[0].compareToIgnoreCase(CLASS_LA) != 0
        && strings[0].compareToIgnoreCase(CLASS_NA) != 0
        && strings[0].compareToIgnoreCase(CLASS_DA) != 0) {
      ErrorLog.println("NTSToShp0Action::process5Poly stringLANA[0]="
                       + "[" + strings[0] + "]");
      return false;
    }

    // 座標変換ボタンを取得
    LandReport rpt = appMediator.getLandReport();
    boolean isTransNone = ntsToShp0Dialog.isTransNone();
    boolean isTransBL = ntsToShp0Dialog.isTransBL();
    boolean isTransXY = ntsToShp0Dialog.isTransXY();
    int coordN = ntsToShp0Dialog.getCoordNumber();

    // One slot for the start point, one per HK row and one for the end point, e.g. LA at row 10
    // with HK rows 11–13 gives 13-10+2 = 5.
    int n = finalRow > 0 ? finalRow - firstRow + 2 : 2;

    // Rejects a negative size before it reaches the array allocations below.
    if (n < 0) {
      ErrorLog.println("NTSToShp0Action::process5Poly coordN=" + n);
      return false;
    }
    // The end point is read from columns 17 and 18, so an LA/NA/DA row needs at least 19 entries.
    if (strings.length <= COLUMN_TERM_Y) {
      Chk.wrt("NTSToShp0Action::process5Poly strings.length=" + strings.length + " ii=" + firstRow);
      rpt.report(Reportable.WARNING, csvData.getFileName()
                 + "の" + (firstRow + 1) + "行は" + strings.length
                 + "列で対応していません");
      return false;
    }
    double[] x = new double[n];
    double[] y = new double[n];
    // origin
    double[] xy0 = NTSUtil.getCoorinateDouble(strings[COLUMN_INIT_X],
                                              strings[COLUMN_INIT_Y], isTransNone, isTransBL, isTransXY, coordN);
    // final
    double[] xy1 = NTSUtil.getCoorinateDouble(strings[COLUMN_TERM_X],
                                              strings[COLUMN_TERM_Y], isTransNone, isTransBL, isTransXY, coordN);
    if (xy0 == null || xy1 == null) {
      ErrorLog.println("NTSToShp0Action::process5Poly null coordinate0 coordinate1");
      return false;
    }
    // The start point fills slot 0 and the end point slot n-1; HK rows fill the slots in between,
    // in file order.
    x[0] = xy0[0];
    y[0] = xy0[1];
    x[n - 1] = xy1[0];
    y[n - 1] = xy1[1];
    if (finalRow > 0) {
      // n2 runs from 1 to n-2 as jj walks the HK rows, e.g. rows 11–13 fill slots 1–3.
      for (int jj = firstRow + 1, n2 = 1; jj <= finalRow; jj++, n2++) {
        String[] stringHK = csvData.getString(jj);
        if (stringHK == null || stringHK.length == 0) {
          Chk.wrt("NTSToShp0Action::process5Poly stringHK.length=" + (stringHK == null ? 0 : stringHK.length) + " ii=" + jj);
          rpt.report(Reportable.WARNING, csvData.getFileName()
                     + "の" + (jj + 1) + "行は空白です");
          return false;
        }
        // HK rows carry X in column 1 and Y in column 2, so fewer than three values cannot be
        // used.
        if (stringHK.length < 3) {
          Chk.wrt("NTSToShp0Action::process5Poly stringHK.length=" + stringHK.length + " ii=" + jj);
          rpt.report(Reportable.WARNING, csvData.getFileName()
                     + "の" + (jj + 1) + "行は" + stringHK.length
                     + "列で対応していません");
          return false;
        }
        double[] xy2 = NTSUtil.getCoorinateDouble(stringHK[COLUMN_MID_X], stringHK[COLUMN_MID_Y],
                                                  isTransNone, isTransBL, isTransXY, coordN);
        if (xy2 == null) {
          ErrorLog.println("NTSToShp0Action::process5Poly null coordinate2");
          return false;
        }
        x[n2] = xy2[0];
        y[n2] = xy2[1];
      }
    }

    // 閉合したDAで図式コードが55の場合はポリゴンとして保存する
    SHPData shapePoly = shpPolyline;
    // A polygon is produced only with a polygon schema (base maps), at least four vertices,
    // identical first and last points, class DA and graphic code 55 in column 12; all other groups
    // become polylines.
    if (shpPolygon != null && n >= 4
        && x[0] == x[n - 1] && y[0] == y[n - 1]) {
      if (strings[0].compareToIgnoreCase(CLASS_DA) == 0) {
        // Index 12 exists because rows with 18 or fewer values were rejected above.
        String stringLAGraphicCode = strings[12];
        if (stringLAGraphicCode != null && 0<stringLAGraphicCode.length()) {
          if (StringUtil.isIntegerNumber(stringLAGraphicCode)) {
            if (StringUtil.parseInt(stringLAGraphicCode) == GRAPHIC_CODE_55) {
              shapePoly = shpPolygon;
            }
          }
        }
      }
    }

    Polyline3d polyline3 = new Polyline3d(n, x, y);

    // The values are fitted to whichever schema was chosen, polyline or polygon.
    String[] ss = NTSUtil.getStringForSaveShp(strings, shapePoly);
    SHPRecord record = new SHPRecord(ss, shapePoly);
    // ２つの属性値を付加（行番号は1が頭なので+1しておく）
    record.setAttributeInt(ATTR_NAME_LIEN_NUMBER, firstRow + 1);
    record.setAttributeInt(ATTR_NAME_FIELD_COUNT, strings.length);
    // 図式コードを調べる
    int graphicCode = record.getAttributeInt(ATTR_NAME_GRAPHIC_CODE);
    if (graphicCode >= 0 && graphicCode < graphicCodes.length) {
      graphicCodes[graphicCode] = true;
    }
    // 名称の属性値を付加
    record.setAttributeString(ATTR_NAME_CODE_NAME, table.getGraphicName(graphicCode, rpt));

    // ポリライン（ポリゴン）の作成
    record.addElement(new SHPPolyline(polyline3, false, false, record));
    shapePoly.addRecord(record);
    // The record counts as a polygon only when the polygon schema was chosen above.
    if(shapePoly == shpPolyline){
      countPolyline++;
    } else {
      countPolygon++;
    }
    // Counts both end points as well, e.g. one HK row adds 3.
    countVertex += n;

    // The 描画順 field is named only in the -nti schema of createShpData, so only those polylines
    // enter the draw-order graph.
    if (record.hasFieldName("描画順")) {
      recordDataSet(graphicCode, record.getAttributeInt("描画順"), arrayListSet);
    }

    return true;
  }

  /**
   * シェープデータを作成する.
   * @param baseMap -nti.ntsファイル以外の場合はtrue
   * @param graphicCode 図式コード
   * @param byteLengths 項目のバイト数の配列
   * @param table 変換テーブル
   * @param shapeType シェープの型
   * @param fileName シェープファイル名
   * @param saveFolder 保存フォルダ
   * @return シェープデータ
   */
  private SHPData createShpData(boolean baseMap, int graphicCode, int[] byteLengths, NTSToShpTable table,
                                int shapeType, String fileName, File saveFolder) {
    LandReport rpt = appMediator.getLandReport();

    // column is the number of fields taken from the NTS row: point 18, polyline 38, polygon 22 for
    // base maps, and 22 otherwise.
    int column = 0;

    SHPData shpData = null;
    if (baseMap) {
      if (shapeType == 1) {
        column = 18;
      } else if (shapeType == 3) {
        column = 38;
      } else if (shapeType == 5) {
        column = 22;
      } else {
        ErrorLog.println("NTSToShp0Action::createShpData not yet shapeType=" + shapeType);
        return null;
      }
    } else {
      // This path has only a polyline schema, so other shape types are rejected further down.
      column = 22;
    }

    // Three extra fields follow the NTS fields: line number, field count and code name, e.g. a
    // point schema has 18 + 3 = 21 fields.
    int total = column + 3;

    String[] fieldNames = new String[total];
    char[] fieldTypes = new char[total];
    int[] intLengths = new int[total];
    int[] decimals = new int[total];
    // Both arrays are passed to SHPData with every entry left at zero.
    int[] mainColumns = new int[total];
    int[] subColumns = new int[total];

    // とりあえず空白項目につける項目名の文字列を配列へ格納しておく
    for (int ii = 0; ii < total; ii++) {
      // Every field first gets a numbered placeholder name so positions not named below still have
      // distinct names.
      fieldNames[ii] = "空白" + Fmt.fmtZero(ii + 1, 2);
      fieldTypes[ii] = 'C';
      // Widths come from the longest value in that column of the current file; columns the file
      // never had get width 1.
      intLengths[ii] = ii < byteLengths.length ? byteLengths[ii] : 1;
      decimals[ii] = 0;
    }

    if (baseMap) {
      fieldNames[0] = "区分コード";
      fieldNames[2] = "発生日";
      fieldNames[3] = "発生日フラ";
      fieldNames[4] = "消滅日";
      fieldNames[5] = "消滅日フラ";
      fieldNames[6] = "確認日";
      fieldNames[7] = "レコード1";
      fieldNames[8] = "レコード2";
      fieldNames[9] = "レコード3";
      fieldNames[10] = "精度レベル";
      fieldNames[11] = "情報番号";
      fieldNames[12] = "図式コード";
      if (shapeType == 1) {
        fieldNames[13] = "位置X";
        fieldNames[14] = "位置Y";
        fieldNames[15] = "フラグ";
        fieldNames[16] = "区画コード";
        fieldNames[17] = "状態";

      } else if (shapeType == 3) {
        fieldNames[13] = "始点X";
        fieldNames[14] = "始点Y";
        fieldNames[15] = "フラグ";
        fieldNames[16] = "始点接続";
        fieldNames[17] = "終点X";
        fieldNames[18] = "終点Y";
        fieldNames[19] = "終点接続";
        fieldNames[20] = "記号幅員";
        fieldNames[21] = "属性値1";
        fieldNames[22] = "属性値2";
        fieldNames[23] = "属性値3";
        fieldNames[24] = "属性値4";
        fieldNames[25] = "属性値5";
        fieldNames[26] = "属性値6";
        fieldNames[27] = "属性値7";
        fieldNames[28] = "属性値8";

        // 路線CODE
        for (int ii = 29, jj = 1; ii < fieldNames.length; ii++) {
          if (jj <= COUNT_ROUTE_CODE) {
            fieldNames[ii] = "路線CODE" + jj;

            jj++;
          } else {
            break;
          }
        }
      } else if (shapeType == 5) {
        fieldNames[13] = "始点X";
        fieldNames[14] = "始点Y";
        fieldNames[15] = "フラグ";
        fieldNames[16] = "始点接続";
        fieldNames[17] = "終点X";
        fieldNames[18] = "終点Y";
        fieldNames[19] = "終点接続";
        fieldNames[20] = "種別";
        fieldNames[21] = "状態";
      } else {
        ErrorLog.println("NTSToShp0Action::creteShpData road center not yet shapeType=" + shapeType);
        return null;
      }
    } else {
      if (shapeType != 3) {
        ErrorLog.println("NTSToShp0Action::creteShpData road edge not yet shapeType=" + shapeType);
        return null;
      }
      fieldNames[0] = "区分コード";
      fieldNames[2] = "発生日";
      fieldNames[10] = "精度レベル";
      fieldNames[11] = "描画順";
      fieldNames[12] = "図式コード";
      fieldNames[13] = "始点X";
      fieldNames[14] = "始点Y";
      fieldNames[15] = "サブコード";
      fieldNames[16] = "始点接続";
      fieldNames[17] = "終点X";
      fieldNames[18] = "終点Y";
      fieldNames[19] = "終点接続";
      fieldNames[20] = "種別";
      fieldNames[21] = "状態";
    }

    // The extra fields start right after the NTS fields, e.g. indices 38, 39 and 40 in the
    // base-map polyline schema.
    int ii = column;
    fieldNames[ii] = ATTR_NAME_LIEN_NUMBER;
    fieldTypes[ii] = 'N';
    intLengths[ii] = 10;
    decimals[ii] = 0;
    ii++;
    fieldNames[ii] = ATTR_NAME_FIELD_COUNT;
    fieldTypes[ii] = 'N';
    // The field count is stored as a two-wide number.
    intLengths[ii] = 2;
    decimals[ii] = 0;
    ii++;
    fieldNames[ii] = ATTR_NAME_CODE_NAME;
    fieldTypes[ii] = 'C';
    // Wide enough for the longest graphic code name in the conversion table.
    intLengths[ii] = table.getMaxByteGrahicCodeName();
    decimals[ii] = 0;

    // Only the name and full path are fixed here; process3 writes the file later and only when it
    // holds records.
    File newFile = new File(saveFolder, fileName);
    shpData = new SHPData(shapeType,
        newFile.getName(), // ファイル名
        newFile.getAbsolutePath(), // フルネーム
        fieldNames,
        fieldTypes,
        intLengths,
        decimals,
        mainColumns, subColumns,
        rpt);

    return shpData;
  }

  /**
   * 直前のデータセットを持たないデータセットを出力する.
   * @param hashMap データセット用連想配列
   */
  private void processDataSet0(HashMap hashMap) {
    // An empty map is only logged.
    if (hashMap.isEmpty()) {
      Chk.wrt("NTSToShp0Action::processDataSet empty hashMap");
      return;
    }

    // The map values are copied into a typed array so each can be checked for predecessors.
    Object[] objects = hashMap.values().toArray();

    // Collectionを配列に変換
    DataSet[] dataSets = new DataSet[objects.length];
    System.arraycopy(objects, 0, dataSets, 0, objects.length);

    ArrayList arrayList = new ArrayList();
    for (int ii = 0; ii < dataSets.length; ii++) {
      // A set with no predecessor was never entered right after a different code/order pair, so it
      // is a start of the draw-order chain.
      if (dataSets[ii].hashSetPrev.isEmpty()) {
        arrayList.add(dataSets[ii]);
      }
    }

    int size = arrayList.size();
    if (arrayList.isEmpty()) {
      Chk.wrt("NTSToShp0Action::processDataSet empty arrayList");
      return;
    }

    // The starting sets are only written to the Chk log.
    for (int ii = 0; ii < size; ii++) {
      DataSet dataSet = (DataSet) arrayList.get(ii);
      Chk.wrt("NTSToShp0Action::processDataSet top ii=" + ii + " "
              + dataSet.getString());
    }
  }

  /**
   * 図式コードと描画順の並びを記録する.
   * @param graphicCode 図式コード
   * @param drawOrder 描画順
   * @param hashMap データセット用連想配列
   */
  private void recordDataSet(int graphicCode, int drawOrder, HashMap hashMap) {
    // Code and draw order form a string key, e.g. 21 and 3 give "21/3", so each pair has exactly
    // one DataSet.
    String key = graphicCode + "/" + drawOrder;
    DataSet dataSet = (DataSet)hashMap.get(key);
    if (dataSet == null) {
      dataSet = new DataSet(graphicCode, drawOrder);
      hashMap.put(key, dataSet);
    }

    // Links are added only when the pair changes, e.g. 21/1, 21/1, 55/0 adds just 21/1 → 55/0; on
    // the first call of a file the previous pair is -1/-1, which normally has no entry, so the
    // link is skipped and logged.
    if (graphicCode != graphicCodePrev || drawOrder != drawOrderPrev) {
      DataSet dataSetPrev = (DataSet)hashMap.get(graphicCodePrev + "/" + drawOrderPrev);
      if (dataSetPrev != null) {
        dataSetPrev.addNext(dataSet);
        dataSet.addPrev(dataSetPrev);
      } else {
        Chk.wrt("NTSToShp0Action::recordDataSet null dataSetPrev");
      }
    }
    // Stored after every call so the next record is compared with this one.
    graphicCodePrev = graphicCode;
    drawOrderPrev = drawOrder;
  }

  /**
   * 図式コードとその描画順を管理するクラス.
   */
  private static class DataSet {
    /**
     * Key values of the set, matching the "code/order" map key.
     */
    int graphicCode; // 図式コード
    int drawOrder; // 描画順
    /**
     * DataSet keeps the identity equality of Object, which is enough because the map holds only
     * one instance per key.
     */
    HashSet hashSetPrev = new HashSet(); // 直前のデータセット
    HashSet hashSetNext = new HashSet(); // 直後のデータセット

    /**
     * コンストラクタ
     * @param graphicCode 図式コード
     * @param drawOrder 描画順
     */
    DataSet(int graphicCode, int drawOrder) {
      this.graphicCode = graphicCode;
      this.drawOrder = drawOrder;
    }

    void addPrev(DataSet dataSet) {
      hashSetPrev.add(dataSet);
    }

    void addNext(DataSet dataSet) {
      hashSetNext.add(dataSet);
    }

    /**
     * Writes this set's code and order to the Chk log.
     */
    void checkWrite() {
      Chk.wrt("NTSToShp0Action::DtaSet::checkWrite " + graphicCode + " " + drawOrder);
    }

    /**
     * Text used by processDataSet0 when it logs the starting sets.
     */
    String getString() {
      return "NTSToShp0Action::DtaSet " + graphicCode
             + " " + drawOrder;
    }
  }
}
