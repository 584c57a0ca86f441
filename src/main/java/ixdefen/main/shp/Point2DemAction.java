/*
 * Turns every point CSV in a chosen folder into a .dem grid file of the same name in an output
 * folder. The action confirms first when there is no license, shows a dialog that is built once
 * and reused, and checks both folders. It then hands the file list to a new thread so the work
 * runs off the Swing event thread. That thread builds search TINs from up to three polygon
 * shapefiles. It parses each CSV row as packed longitude, latitude and height, tags each point
 * with the polygon that contains it, and snaps the point onto a 150 by 150 grid of 0.2-second
 * cells. Progress text, counts and the cancel flag travel through the inherited measure fields.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReader;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * [DEM(.dem)ファイル作成] アクション
 */
public class Point2DemAction extends MeasurableAction {

  // java.io.Serializableのバージョン番号
  private static final long serialVersionUID = 1L;

  // 処理名
  private static final String MENU_NAME = "DEM(.dem)ファイル作成";
  // 配列サイズ
  private static final int ARRAY_SIZE = 150;
  // 1格子のサイズ
  private static final double STEP = 0.2D;
  // 30秒区切り
  private static final double PART = 30.0D;

  // ライセンス判定及び内容
  private boolean has_License = false;

  // AppMediatorのインスタンス
  private AppMediator app_Mediator;
  // DEMダイアログ
  private Point2DemDialog point2dem_Dialog;

  /**
   * コンストラクター
   * 
   * @param p_Has_License ライセンス内容=true:商用,false:評価
   * @param p_App_Mediator AppMediatorインスタンス
   * @category Constructor
   */
  public Point2DemAction(boolean p_Has_License, AppMediator p_App_Mediator) {
    // The menu label gets a trailing ellipsis because the action opens a dialog before doing any
    // work.
    super(MENU_NAME + "...");
    has_License = p_Has_License;
    app_Mediator = p_App_Mediator;
  }

  /**
   * アクション実行
   * 
   * @param p_E ActionEventインスタンス
   * @category Action
   */
  @Override
  public void actionPerformed(ActionEvent p_E) {

    // 処理時間測定初期化
    super.measureInitialize();

    // Without a license the user must confirm in the dialog; cancelling ends the action before the
    // dialog opens.
    if (!has_License) {
      // 評価版の場合、
      String t_Message = "ライセンスが設定されていないので、出力データの一部が欠如します";
      if (!app_Mediator.showConfirmDialog(MENU_NAME, t_Message)) {
        // 確認ダイアログで[キャンセル]ボタンが押されたとき
        return;
      }
    }

    LandFrame t_Land_Frame = app_Mediator.getLandFrame();
    // The dialog is built, packed and centred only on first use; later runs just call initialize
    // again on the same instance.
    if (point2dem_Dialog == null) {
      point2dem_Dialog = new Point2DemDialog(MENU_NAME, app_Mediator);
      point2dem_Dialog.initialize();
      point2dem_Dialog.pack();
      point2dem_Dialog.setLocationToCenter(t_Land_Frame);
    } else {
      point2dem_Dialog.initialize();
    }
    // ダイアログ表示
    point2dem_Dialog.setVisible(true);
    // Anything other than confirming in the dialog ends the action with nothing changed.
    if (!point2dem_Dialog.isOK()) {
      return;
    }

    app_Mediator.popReportPanel();
    app_Mediator.messageToStatusbar(null);

    String t_Name_Folder_Point = point2dem_Dialog.getFolderPoint();
    if (t_Name_Folder_Point == null || t_Name_Folder_Point.length() == 0) {
      String t_Message = "入力フォルダが指定されていません";
      app_Mediator.showWarningDialog(t_Message);
      return;
    }
    File t_Folder_Point_File = new File(t_Name_Folder_Point);
    if (!t_Folder_Point_File.exists()) {
      String t_Message = "フォルダ[" + t_Name_Folder_Point + "]がありません";
      app_Mediator.showWarningDialog(t_Message);
      return;
    }
    if (!t_Folder_Point_File.isDirectory()) {
      String t_Message = "フォルダ[" + t_Name_Folder_Point + "]はフォルダではありません";
      app_Mediator.showWarningDialog(t_Message);
      return;
    }
    // listFiles returns null when the path cannot be listed, so null and an empty folder are both
    // rejected here.
    final File[] f_Files = t_Folder_Point_File.listFiles();
    if (f_Files == null || f_Files.length == 0) {
      String t_Message = "フォルダ[" + t_Name_Folder_Point + "]にファイルがありません";
      app_Mediator.showWarningDialog(t_Message);
      return;
    }

    // The output folder is only checked here; writeDem reads it from the dialog again for each
    // file.
    String t_Name_Folder_Dem = point2dem_Dialog.getFolderDem();
    if (t_Name_Folder_Dem == null || t_Name_Folder_Dem.length() == 0) {
      String t_Message = "出力フォルダが指定されていません";
      app_Mediator.showWarningDialog(t_Message);
      return;
    }
    File t_Folder_Dem_File = new File(t_Name_Folder_Dem);
    if (!t_Folder_Dem_File.exists()) {
      String t_Message = "フォルダ[" + t_Name_Folder_Dem + "]がありません";
      app_Mediator.showWarningDialog(t_Message);
      return;
    }
    if (!t_Folder_Dem_File.isDirectory()) {
      String t_Message = "フォルダ[" + t_Name_Folder_Dem + "]はフォルダではありません";
      app_Mediator.showWarningDialog(t_Message);
      return;
    }

    // Everything after this line runs on another thread, so actionPerformed returns straight away.
    spawn(f_Files);
  }

  /**
   * 非同期処理
   * 
   * @param p_Files ポイントフォルダファイル
   * @category Spawn
   */
  private void spawn(final File[] p_Files) {
    Runnable t_Runnable = new Runnable() {
      public void run() {
        runProcess(p_Files);
      }
    };
    // A new plain thread is started on each run of the action.
    new Thread(t_Runnable).start();
  }

  /**
   * 実処理
   * 
   * @param p_Files ポイントフォルダファイル
   * @category Process
   */
  private void runProcess(File[] p_Files) {
    LandReport t_Land_Report = app_Mediator.getLandReport();
    t_Land_Report.report(Reportable.REPORT, MENU_NAME + "開始...");

    LandFrame t_Land_Frame = app_Mediator.getLandFrame();
    // 現状のマウスカーソルの保持
    Cursor t_Cursor = t_Land_Frame.getCursor();
    // 砂時計カーソルに変更
    t_Land_Frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      // The monitor is started before processing and follows the measure fields that the
      // processing methods update.
      MonitorMulti t_Monitor_Multi = new MonitorMulti(this, MENU_NAME);
      t_Monitor_Multi.spawn(app_Mediator.getLandFrame());
      processFiles(p_Files);
    } catch (OutOfMemoryError t_Error) {
      // out of memoryの場合
      System.gc();
      // Running out of memory is reported in the log and in a dialog; the finally block still
      // restores the cursor.
      String t_Message = "メモリ不足で処理を中断しました";
      t_Land_Report.report(Reportable.WARNING, t_Message);
      t_Land_Report.report(Reportable.SEPARATOR, null);
      app_Mediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    } catch (Exception t_Exception) {
      // Other exceptions are only printed to the console, with no dialog shown.
      t_Exception.printStackTrace();
      return;
    } finally {
      // カーソルを元に戻す
      t_Land_Frame.setCursor(t_Cursor);
      // This runs on every exit path, including both early returns above, so the end is always
      // logged and measureProcessDone is always set.
      t_Land_Report.report(Reportable.REPORT, MENU_NAME + "終了");
      app_Mediator.showReportLastRow();
      // 処理時間測定完了
      measureProcessDone = true;
    }
  }

  /**
   * 実処理
   * 
   * @param p_Files ポイントフォルダファイル
   * @category Process
   */
  private void processFiles(File[] p_Files) {
    LandReport t_Land_Report = app_Mediator.getLandReport();

    CheckInfo t_Check_Info = new CheckInfo(1000);

    // .csvのポイントファイルを処理
    processCsvFiles(p_Files, t_Check_Info);
    // A cancel is reported once, after all file processing has stopped.
    if (measureCanceled) {
      app_Mediator.showWarningDialog(MENU_NAME, "処理を途中でキャンセルしました");
      t_Land_Report.report(Reportable.WARNING, "処理を途中でキャンセルしました");
    }
  }

  /**
   * 実処理
   * 
   * @param p_Files ポイントフォルダファイル
   * @param p_Check_Info CheckInfoインスタンス
   * @category Process
   */
  private void processCsvFiles(File[] p_Files, CheckInfo p_Check_Info) {
    LandReport t_Land_Report = app_Mediator.getLandReport();
    // .csvのポイントファイルの数
    int t_CSV_Count = 0;

    // .csvのポイントファイルの数を求める
    for (int i = 0; i < p_Files.length; i++) {
      // This first pass only counts the .csv files, so the progress text can show "n / total" and
      // an empty folder can be rejected early.
      String t_Filename = p_Files[i].getName();
      if (StringUtil.isSameExtension(t_Filename, ".csv")) {
        t_CSV_Count++;
      }
    }
    if (t_CSV_Count == 0) {
      String t_Message = "ポイントのCSVファイルがありません";
      app_Mediator.showWarningDialog(MENU_NAME, t_Message);
      return;
    }

    // ポリゴン
    TriPointTile t_Polygon_Tile[] = new TriPointTile[4];
    // Progress counts one step for each polygon file that is read, out of three possible.
    measureString0 = "ポリゴンから検索用のTIN作成";
    measureCountAll = 3;
    measureCountCurrent = 0;
    // Slot numbers match the inside values 0, 2 and 3; no case fills slot 1, so it stays null and
    // every later check skips it.
    for (int i = 0; i < 4; i++) {
      String t_Name_File_Polygon_Shp = null;
      switch (i) {
      case 0:
        t_Name_File_Polygon_Shp = point2dem_Dialog.getFilePolygon0();
        break;
      case 2:
        t_Name_File_Polygon_Shp = point2dem_Dialog.getFilePolygon2();
        break;
      case 3:
        t_Name_File_Polygon_Shp = point2dem_Dialog.getFilePolygon3();
        break;
      default:
        break;
      }
      if (t_Name_File_Polygon_Shp == null || t_Name_File_Polygon_Shp.length() == 0) {
        // ポリゴンが指定されていない場合
        continue;
      }

      // A null result skips the slot; if the reader was cancelled, readShpFile has already set
      // measureCanceled.
      SHPData t_POL_SHP_Data = readShpFile(t_Name_File_Polygon_Shp);
      if (t_POL_SHP_Data == null) {
        continue;
      }
      measureCountCurrent++;

      t_Polygon_Tile[i] = SHPTinUtil.createPolygonTin(t_POL_SHP_Data, t_Land_Report);
      // A TIN with no triangles is set back to null so the point tests never query it.
      if (t_Polygon_Tile[i] == null) {
        t_Land_Report.report(Reportable.WARNING, t_Name_File_Polygon_Shp + "からポリゴンのTINが作成できませんでした");
      } else if (t_Polygon_Tile[i].size() == 0) {
        t_Land_Report.report(Reportable.WARNING, t_Name_File_Polygon_Shp + "からのTINの三角形の数は0です");
        t_Polygon_Tile[i] = null;
      }
    }

    // 処理中の.csvのポイントファイルの番号
    int t_CSV_Index = 0;
    // The second pass handles the CSV files in listing order and stops after the first file during
    // which a cancel was seen.
    for (int i = 0; i < p_Files.length; i++) {
      String t_Filename = p_Files[i].getName();
      if (StringUtil.isSameExtension(t_Filename, ".csv")) {
        t_CSV_Index++;
        measureString0 = t_CSV_Index + " / " + t_CSV_Count + " " + t_Filename;
        processCsvFile(p_Files[i], t_Polygon_Tile);
        if (measureCanceled) {
          break;
        }
      }
    }
  }

  /**
   * 実処理
   * 
   * @param p_Point_File ポイントファイル
   * @param p_Polygon_Tile ポリゴンのTinTileインスタンス
   * @category Process
   */
  private void processCsvFile(File p_Point_File, TriPointTile p_Polygon_Tile[]) {
    LandReport t_Land_Report = app_Mediator.getLandReport();

    String t_Point_Path = p_Point_File.getAbsolutePath();
    // The coordinate code and the default inside value are read from the dialog again for each
    // file.
    int t_EPSG_Code = point2dem_Dialog.getCoordNumber();
    int t_Default_Value = point2dem_Dialog.getDefaultAttribute();

    // null means the read failed or the file had no rows; readCsvFile has already reported it.
    CSVData t_CSV_Data = readCsvFile(p_Point_File);
    if (t_CSV_Data == null) {
      return;
    }
    int t_Row_Count = t_CSV_Data.getRowCount();

    ArrayList<DataSet> t_ArrayList = new ArrayList<DataSet>(t_Row_Count);

    // Both minimums start at infinity, so the first accepted point sets them.
    double t_Minimum_SecondB = Double.POSITIVE_INFINITY;
    double t_Minimum_SecondL = Double.POSITIVE_INFINITY;

    // Counters use the same indexes as the polygon slots, so count[j] tallies points assigned
    // inside value j.
    int t_Count[] = new int[p_Polygon_Tile.length];

    measureString1 = null;
    // Progress is reset for each file and counts rows.
    measureCountAll = t_Row_Count;
    // カンマ区切りテキストファイル
    for (int i = 0; i < t_Row_Count; i++) {
      measureCountCurrent = i;
      int t_Column_Count = t_CSV_Data.getColumnCount(i);
      // 3列未満の場合は飛ばす
      if (t_Column_Count < 3) {
        continue;
      }

      String t_Longitude = t_CSV_Data.getString(i, 0);
      String t_Latitude = t_CSV_Data.getString(i, 1);
      String t_Height = t_CSV_Data.getString(i, 2);
      if (t_Longitude == null || t_Latitude == null || t_Height == null) {
        // nullの場合は飛ばす
        continue;
      }
      // The length checks keep the substring calls in DataSet in range: the longitude needs 3
      // degree and 2 minute digits plus at least two second digits, and the latitude 2 + 2 + 2.
      // For example, "1394512.3" passes and "13945" is skipped with a warning.
      if (t_Longitude.length() < 7) {
        String t_Message = t_Point_Path + " " + (i + 1) + "行の経度が７桁未満です";
        t_Land_Report.report(Reportable.WARNING, t_Message);
        continue;
      }
      if (t_Latitude.length() < 6) {
        String t_Message = t_Point_Path + " " + (i + 1) + "行の緯度が６桁未満です";
        t_Land_Report.report(Reportable.WARNING, t_Message);
        continue;
      }
      // insideValue starts at the dialog default and changes only if some polygon contains the
      // point.
      DataSet t_Data_Set = new DataSet(t_Latitude, t_Longitude, t_Height, i + 1, t_Default_Value);
      // A row whose plane position cannot be computed is dropped without a report line.
      if (t_Data_Set.updatePos(t_EPSG_Code)) {
        // 地表面(=0)ポリゴンか海水面(=2)ポリゴンか内水面(=3)ポリゴンの内側か否か
        for (int j = p_Polygon_Tile.length - 1; j >= 0; j--) {
          if (p_Polygon_Tile[j] == null) {
            continue;
          }
          // Slots are tested from 3 down to 0 on the plane X, Y, so a point inside both an
          // inland-water and a ground polygon gets 3. Only the first hit is counted.
          if (p_Polygon_Tile[j].isInTriangle(t_Data_Set.posX, t_Data_Set.posY)) {
            t_Data_Set.insideValue = j;
            t_Count[j]++;
            break;
          }
        }
        // The minimum seconds are taken for each axis separately over all accepted points,
        // whatever their degree or minute.
        if (t_Data_Set.secondB < t_Minimum_SecondB) {
          t_Minimum_SecondB = t_Data_Set.secondB;
        }
        if (t_Data_Set.secondL < t_Minimum_SecondL) {
          t_Minimum_SecondL = t_Data_Set.secondL;
        }
        t_ArrayList.add(t_Data_Set);
      } else {
        continue;
      }
      // Cancellation is checked only after accepted rows, because skipped rows leave through
      // continue above.
      if (measureCanceled) {
        return;
      }
    }

    // 経度緯度標高値データ数
    int t_Count_Data = t_ArrayList.size();
    t_Land_Report.report(Reportable.REPORT, t_Point_Path + " 全行数=" + t_Row_Count);
    t_Land_Report.report(Reportable.REPORT, t_Point_Path + " 経度緯度標高値データ数=" + t_Count_Data);
    // No file is written when no row gave a usable point.
    if (t_Count_Data <= 0) {
      t_Land_Report.report(Reportable.WARNING, t_Point_Path + " 経度緯度標高値データなし");
      return;
    }
    // Slot 1 is never filled, so its count is not reported.
    t_Land_Report.report(Reportable.REPORT, t_Point_Path + " 地表面(=0)ポリゴンの内側の点数=" + t_Count[0]);
    t_Land_Report.report(Reportable.REPORT, t_Point_Path + " 海水面(=2)ポリゴンの内側の点数=" + t_Count[2]);
    t_Land_Report.report(Reportable.REPORT, t_Point_Path + " 内水面(=3)ポリゴンの内側の点数=" + t_Count[3]);

    Object t_Array_Raw[] = t_ArrayList.toArray();
    DataSet t_Data_Set[] = new DataSet[t_Count_Data];
    System.arraycopy(t_Array_Raw, 0, t_Data_Set, 0, t_Count_Data);

    // The origin is the start of one 30-second block: the first point's degree and minute, plus 30
    // seconds when the smallest seconds value is 30 or more. For example, 35°40' with smallest
    // seconds 31.2 gives 35*3600+40*60+30 = 128430 seconds.
    double t_Origin_B = t_Data_Set[0].degreeB * 3600.0D + t_Data_Set[0].minuteB * 60.0D + (t_Minimum_SecondB >= PART ? PART : 0.0D);
    double t_Origin_L = t_Data_Set[0].degreeL * 3600.0D + t_Data_Set[0].minuteL * 60.0D + (t_Minimum_SecondL >= PART ? PART : 0.0D);
    t_Land_Report.report(Reportable.REPORT, "DEMデータの範囲 緯度 : " + t_Data_Set[0].degreeB + "度" + t_Data_Set[0].minuteB + "分" + (t_Minimum_SecondB >= PART ? "30～60秒" : "0～30秒") + " 経度 : " + t_Data_Set[0].degreeL + "度"
        + t_Data_Set[0].minuteL + "分" + (t_Minimum_SecondL >= PART ? "30～60秒" : "0～30秒"));

    // The grid is indexed [longitude index][latitude index]; writeDemRows relies on this order.
    DataSet t_Data[][] = new DataSet[ARRAY_SIZE][];
    for (int i = 0; i < ARRAY_SIZE; i++) {
      t_Data[i] = new DataSet[ARRAY_SIZE];
    }

    for (int i = 0; i < t_Data_Set.length; i++) {
      // The index is the offset from the origin in 0.2-second steps, rounded to the nearest grid
      // position. For example, posB 128445.4 with origin 128430 gives 15.4 / 0.2 = 77, so index 77.
      // Points outside the 150-cell block are reported and skipped.
      int t_Index_B = (int) Math.round((t_Data_Set[i].posB - t_Origin_B) / STEP);
      int t_Index_L = (int) Math.round((t_Data_Set[i].posL - t_Origin_L) / STEP);
      // The valid index range 0..149 covers offsets from about -0.1 to 29.9 seconds; an offset of
      // exactly 30.0 rounds to 150 and is reported as out of range.
      if (0 <= t_Index_B && ARRAY_SIZE > t_Index_B) {
      } else {
        t_Land_Report.report(Reportable.WARNING, t_Point_Path + " " + t_Data_Set[i].number + "行の緯度は範囲外です");
        Chk.wrt("Point2DemAction::process3 indexB=" + t_Index_B);
        continue;
      }
      if (0 <= t_Index_L && ARRAY_SIZE > t_Index_L) {
      } else {
        t_Land_Report.report(Reportable.WARNING, t_Point_Path + " " + t_Data_Set[i].number + "行の経度は範囲外です");
        Chk.wrt("Point2DemAction::process3 indexL=" + t_Index_L);
        continue;
      }
      // When two points round to the same cell the earlier row is kept, and both row numbers are
      // reported.
      if (t_Data[t_Index_L][t_Index_B] == null) {
        t_Data[t_Index_L][t_Index_B] = t_Data_Set[i];
      } else {
        t_Land_Report.report(Reportable.WARNING, t_Point_Path + " " + t_Data[t_Index_L][t_Index_B].number + "行と" + t_Data_Set[i].number + "行は同じグリッド点です");
      }
      if (measureCanceled) {
        return;
      }
    }
    // The grid is written even when only some cells hold a point; the rest become empty lines.
    writeDem(t_Data, p_Point_File);
  }

  /**
   * DEMファイル書き込み
   * 
   * @param p_Data_Set DEMのDataSetのオブジェクト
   * @param p_Point_File ポイントファイル
   * @category Write
   */
  private void writeDem(DataSet p_Data_Set[][], File p_Point_File) {
    LandReport t_Land_Report = app_Mediator.getLandReport();
    String t_Name_Folder_Dem = point2dem_Dialog.getFolderDem();
    String t_Filename = p_Point_File.getName();
    String t_Filename_body = StringUtil.getBodyName(t_Filename);
    // The .dem name is the CSV name with its extension replaced; FileOutputStream replaces any
    // existing file of that name.
    File t_Dem_File = new File(t_Name_Folder_Dem, t_Filename_body + ".dem");
    try {
      FileOutputStream t_FOS = new FileOutputStream(t_Dem_File);
      BufferedOutputStream t_BOS = new BufferedOutputStream(t_FOS);
      PrintStream t_PS = new PrintStream(t_BOS);
      // Closing the PrintStream flushes the buffered bytes to disk, so the report line below comes
      // after the data is written.
      int t_Write_Count = writeDemRows(p_Data_Set, t_PS, t_Dem_File);
      t_PS.close();
      String t_Message = t_Dem_File.getAbsolutePath() + "に" + t_Write_Count + "個の点を保存しました";
      t_Land_Report.report(Reportable.REPORT, t_Message);
    } catch (FileNotFoundException t_Exception) {
      // A file that cannot be opened shows a dialog, and processing then moves on to the next CSV.
      String t_Message = t_Dem_File.getAbsolutePath() + "が保存できません";
      app_Mediator.showWarningDialog(MENU_NAME, t_Message);
    } catch (IOException t_Exception) {
      String t_Message = t_Dem_File.getAbsolutePath() + "が保存できません";
      app_Mediator.showWarningDialog(MENU_NAME, t_Message);
    }
  }

  /**
   * DEMファイル行ごと書き込み
   * 
   * @param p_Data_Set DEMのDataSetのオブジェクト
   * @param p_PS PrintStreamインスタンス
   * @param p_Dem_File 全行DEMのFileインスタンス
   * @return 書き込み点の個数
   * @category Write
   */
  private int writeDemRows(DataSet p_Data_Set[][], PrintStream p_PS, File p_Dem_File) {
    LandReport t_Land_Report = app_Mediator.getLandReport();
    // 書き込み点の個数
    int t_Write_Count = 0;
    // Rows are numbered from 1 starting at latitude index 149 and going down, and columns from 1
    // along rising longitude index. Every file therefore has exactly 22500 lines, and grid cell
    // [0][149] is written as row 1, column 1.
    int t_Number_Row = 1;
    for (int j = ARRAY_SIZE - 1; j >= 0; j--) {
      int t_Number_Column = 1;
      for (int i = 0; i < ARRAY_SIZE; i++) {
        if (p_Data_Set[i][j] != null) {
          DataSet t_Data_Set = p_Data_Set[i][j];
          p_PS.println(
              String.valueOf(t_Number_Row) + "," + String.valueOf(t_Number_Column) + "," + t_Data_Set.stringL + "," + t_Data_Set.stringB + "," + Fmt.fmt(t_Data_Set.posZ, 2) + "," + t_Data_Set.insideValue);
          t_Write_Count++;
        } else {
          // An empty cell keeps its place as a line with four blank fields, and each one is
          // reported as a warning.
          p_PS.println(String.valueOf(t_Number_Row) + "," + String.valueOf(t_Number_Column) + ",,,,");
          String t_Message = p_Dem_File.getAbsolutePath() + " " + t_Number_Row + "行" + t_Number_Column + "列のデータがありません";
          t_Land_Report.report(Reportable.WARNING, t_Message);
        }
        t_Number_Column++;
      }
      t_Number_Row++;
    }
    return t_Write_Count;
  }

  /**
   * .csvのポイントファイル読み込み
   * 
   * @param p_CSV_File ポイントファイル
   * @category Process
   */
  private CSVData readCsvFile(File p_CSV_File) {
    LandReport t_Land_Report = app_Mediator.getLandReport();
    CSVData t_CSV_Data = new CSVData();
    boolean t_Result = t_CSV_Data.readCsvFile(p_CSV_File.getAbsolutePath(), p_CSV_File.getName(), t_Land_Report);
    // A failed read returns null with no dialog of its own; any message comes from CSVData through
    // the report.
    if (!t_Result) {
      return null;
    }
    int t_Row_Count = t_CSV_Data.getRowCount();
    // A file with no rows gets a warning dialog and is treated like a failed read.
    if (t_Row_Count == 0) {
      // .csvのポイントファイルが空の場合
      String t_Message = p_CSV_File.getAbsolutePath() + "にはデータがありません";
      app_Mediator.showWarningDialog(MENU_NAME, t_Message);
      return null;
    }
    return t_CSV_Data;
  }

  /**
   * ポリゴンファイル読み込み設定
   * 
   * @param p_Polygon_Shp_Name ポリゴンファイル
   * @category Config
   */
  private SHPData readShpFile(String p_Polygon_Shp_Name) {
    LandReport t_Land_Report = app_Mediator.getLandReport();
    File t_Polygon_Shp_File = new File(p_Polygon_Shp_Name);
    // Passing false for the message flag is meant to quiet the reader's own messages.
    boolean t_Display_Msg = false;
    SHPReader t_Shp_Reader = new SHPReader();
    SHPData t_Shp_Data_Polygon =
        t_Shp_Reader.readShpFile(t_Polygon_Shp_File.getAbsolutePath(), t_Polygon_Shp_File.getName(), null, null, t_Land_Report, t_Display_Msg, app_Mediator.getLandFrame());
    // A cancel inside the shapefile reader is copied into measureCanceled, so the cancel checks in
    // the CSV processing also end the run.
    if (t_Shp_Reader.isCanceled()) {
      measureCanceled = true;
      return null;
    }
    return t_Shp_Data_Polygon;
  }

  // Sub class
  /**
   * DEM構造体代替
   * 
   * @category DataSet
   */
  private class DataSet {

    // 順番
    int number;

    // 経度（文字列）
    String stringL;
    // 緯度（文字列）
    String stringB;
    // 標高（文字列）
    String stringZ;

    // 緯度－度
    int degreeB;
    // 緯度－分
    int minuteB;
    // 緯度－秒
    double secondB;
    // 経度－度
    int degreeL;
    // 経度－分
    int minuteL;
    // 経度－秒
    double secondL;

    // 緯度（秒換算）
    double posB;
    // 経度（秒換算）
    double posL;
    // 平面直角座標系xPlane Cartesian Coordinate System
    double posX;
    // 平面直角座標系yPlane Cartesian Coordinate System
    double posY;
    // 標高値
    double posZ;

    // 内側の値(=0:地表面, 2:海水面, 3:内水面)
    int insideValue;

    /**
     * コンストラクター
     * 
     * @param p_Degree_B 緯度
     * @param p_Degree_L 経度
     * @param p_Z Z値
     * @param p_Number 行数
     * @param p_Inside_Value 内側の値
     */
    DataSet(String p_Degree_B, String p_Degree_L, String p_Z, int p_Number, int p_Inside_Value) {
      number = p_Number;
      stringB = p_Degree_B;
      stringL = p_Degree_L;
      stringZ = p_Z;
      // The longitude is packed as DDDMMSS.s and the latitude as DDMMSS.s; for example,
      // "1394512.3" gives 139°, 45' and 12.3". The raw strings are kept for output unchanged.
      degreeL = StringUtil.parseInt(p_Degree_L.substring(0, 3));
      minuteL = StringUtil.parseInt(p_Degree_L.substring(3, 5));
      secondL = StringUtil.parseDouble(p_Degree_L.substring(5));
      degreeB = StringUtil.parseInt(p_Degree_B.substring(0, 2));
      minuteB = StringUtil.parseInt(p_Degree_B.substring(2, 4));
      secondB = StringUtil.parseDouble(p_Degree_B.substring(4));
      posZ = StringUtil.parseDouble(p_Z);
      insideValue = p_Inside_Value;
    }

    /**
     * 秒の座標点更新
     * 
     * <pre>
     * ・経緯度座標点の座標上の位置(x,y)を求める
     * </pre>
     * 
     * @param p_Code EPSGコード
     * @return true：正常 false：異常
     * @category Update
     */
    boolean updatePos(int p_Code) {

      // 経緯度座標点の経緯度(秒換算)を求める
      posB = degreeB * 3600.0d + minuteB * 60.0d + secondB;
      posL = degreeL * 3600.0d + minuteL * 60.0d + secondL;

      // BL2XY takes decimal degrees; for example, 139°45'12.3" gives 139 + 45/60 + 12.3/3600 ≈
      // 139.75342.
      double d_L = degreeL + minuteL / 60.0d + secondL / 3600.0d;
      double d_B = degreeB + minuteB / 60.0d + secondB / 3600.0d;
      // 経緯度座標点の座標上の位置(x,y)を求める
      if (BL2XY.calcXYDegree(d_L, d_B, p_Code)) {
        // The result is read from BL2XY's static fields, which hold the values from the call just
        // made.
        posX = BL2XY.coordinateX;
        posY = BL2XY.coordinateY;
      } else {
        // On failure the error is logged and false is returned, and the caller then drops the
        // point.
        ErrorLog.println("Point2DemAction::DataSet::updatePos fail");
        return false;
      }
      return true;
    }
  }
}
