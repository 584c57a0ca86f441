/*
 * Compares DM contour lines with a LEM elevation grid and saves the elevation differences, per DM
 * file, as SHP point tables and/or DXF point files. actionPerformed validates the DM, LEM and
 * output folders chosen in the dialog, then hands the file lists to a new thread through spawn. On
 * that thread, runProcess sets up the cursor, the cancel monitor and the report. processFiles,
 * processDmFiles and processDmFile then read each DM file in turn. For each file, the LEM cells
 * around the sheet are read into a grid, contours are split into short pieces, each sample point
 * gets an interpolated LEM value, and the resulting DataSet list is handed to saveShpFile and
 * saveDxfFile. Progress and cancel go through the measure fields inherited from MeasurableAction,
 * and the two consecutive counters are reset at the start of every DM file.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 DMの等高線とLEMの標高差をしらべてSHPファイルとDXFファイルに保存します
 */
public class DMDiffContour2LemAction extends MeasurableAction {
   
   /**
    * The menu label gets "..." appended in the constructor and also prefixes the dialog titles,
    * status bar messages and report lines of each run.
    */
   private static final String MENU_NAME = "DMの等高線とLEMの標高差";

   /**
    * These three names are both the SHP field definitions and the keys passed to setAttributeMisc
    * in saveShpFile, so the two uses must stay identical.
    */
   private static final String FIELD_NAME_ELEV_DIFF = "標高差";
   private static final String FIELD_NAME_ELEV_DM = "標高値DM";
   private static final String FIELD_NAME_ELEV_LEM = "標高値LEM";

   /**
    * This character field holds "red", "orange" or "green", and its length of 6 is exactly enough
    * for "orange".
    */
   private static final String FIELD_NAME_COLOR = "COLOR";

   /**
    * Seven characters with two decimals leaves room for a sign and three integer digits, for
    * example -123.45.
    */
   private static final int FIELD_LENGTH_ELEV = 7;
   private static final int DECIMAL_PLACE_ELEV = 2;
   
   /**
    * In saveDxfFile, points whose absolute difference reaches the dialog threshold go to OUT and
    * all others go to IN.
    */
   private static final String LAYER_NAME_OUT = "OUT";
   private static final String LAYER_NAME_IN = "IN";
   
   /**
    * These colour numbers are given to the OUT and IN layers when saveDxfFile creates them.
    */
   final int COLOR_NUMBER_OUT = 1;  //赤
   final int COLOR_NUMBER_IN = 3;  //緑
   
   private static final double MAX_ELEVATION = 22.0;

   // LEMのコード
   private static final int TARGET_CLASS_CODE = 7312;
   /**
    * These codes are compared as exact five-character cell strings, which matches the
    * five-character cell width used when LEM rows are sliced, so each code must stay five
    * characters long.
    */
   private static final String ALTITUDE_OUT = "-1111";  // 範囲外
   private static final String ALTITUDE_INUNDATE = "-8888";  // 湛水域
   private static final String ALTITUDE_WATER = "-9999";  // 水域
   
   private static final double GRID_RATIO = 3.1;

   /**
    * These sheet extents are divided by the grid interval to get the column and row counts of a
    * LEM sheet; an interval of 5.0 gives 400 columns and 300 rows.
    */
   private static final int SHEET_WIDTH = 2000;
   private static final int SHEET_HEIGHT = 1500;
   /**
    * Passed to every PointChecker as its per-tile point count.
    */
   private static final int POINT_PER_TILE = 30;  //１タイルに入れる点の数

   /**
    * Created on the first action and reused after that; the worker thread reads the elevation
    * limit, pitch, threshold and DXF z choice from it.
    */
   private DMDiffContour2LemDialog dmDiffContour2LemDialog;
   private AppMediator appMediator;
   
   /**
    * Both counters are set back to zero at the start of each DM file in processDmFile.
    */
   private int consecutiveChecked;
   private int consecutiveConfirm;

   /**
    * Keeps the mediator, which supplies the frame, report, status bar, scene and check-list panels
    * used throughout the run.
    */
   public DMDiffContour2LemAction(AppMediator appMediator) {
      super(MENU_NAME + "...");
      this.appMediator = appMediator;
   }

   // アクション処理をはじめます
   public void actionPerformed(ActionEvent e) {
      // Resets the inherited progress and cancel state before a new run starts.
      super.measureInitialize();
      // ライセンスがない場合は一部のデータを保存しません
      boolean noLicense = false;
      // Without a license the run still goes ahead; the flag is carried down to the SHP and DXF
      // writers, which decide what to leave out.
      if (!AppOpt.isLicenseOK()) {
         appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部のデータを保存しません");
         noLicense = true;
      }
   

      LandFrame landFrame = appMediator.getLandFrame();
   
      // 設定ダイアログを表示
      if (dmDiffContour2LemDialog == null) {
         dmDiffContour2LemDialog = new DMDiffContour2LemDialog(MENU_NAME, appMediator);
         dmDiffContour2LemDialog.initialize();
         dmDiffContour2LemDialog.pack();
         dmDiffContour2LemDialog.setLocationToCenter(landFrame);
      } else {
         dmDiffContour2LemDialog.initialize();
      }
      dmDiffContour2LemDialog.show();
      // Closing the dialog without OK ends the action before any folder is checked.
      if (!dmDiffContour2LemDialog.isOK()) {
         return;
      }
      
      File folderSaveShpFile = null;
      File folderSaveDxfFile = null;
      // 入力フォルダのチェック  DMとLEMがあるフォルダは別に指定するようにします
      String tempString = dmDiffContour2LemDialog.getFolderDm();
      boolean ok = true;
      if (tempString == null || tempString.length() == 0) {
         ok = false;
      }
      if (ok) {
         File folderInput = new File(tempString);
         if (!folderInput.exists()) {
            appMediator.showWarningDialog("DMのフォルダ[" + tempString + "]がありません");
            return;

         } else {
            if (!folderInput.isDirectory()) {
               appMediator.showWarningDialog("DMのフォルダ[" + tempString+ "]はフォルダではありません");
               return;
            }

            File[] files1 = folderInput.listFiles();
            if (files1 == null || files1.length == 0) {
               appMediator.showWarningDialog("DMのフォルダ[" + tempString + "]にファイルがありません");
               return;
            }
            // Only .dm and .kih files are kept; other files in the folder are ignored.
            ArrayList dmArrayList = new ArrayList(files1.length);
            for (int ii = 0; ii < files1.length; ii++) {
               if (StringUtil.isSameExtension(files1[ii].getName(), "dm") || StringUtil.isSameExtension(files1[ii].getName(), "kih")) {
                  dmArrayList.add(files1[ii]);
               }
            }
            if (dmArrayList.isEmpty()) {
               appMediator.showWarningDialog("DMのフォルダ[" + tempString + "]に.dmあるいは.kihファイルがありません");
               return;
            }
            // The untyped list is copied into a File array because the later methods take File[]
            // parameters.
            Object[] tempObjectArray = dmArrayList.toArray();
            File[] files2 = new File[tempObjectArray.length];
            System.arraycopy(tempObjectArray, 0, files2, 0, tempObjectArray.length);

            // The LEM folder is validated the same way, keeping only files with the .lem
            // extension.
            tempString = dmDiffContour2LemDialog.getFolderLem();
            ok = true;
            if (tempString == null || tempString.length() == 0) {
               ok = false;
            }
            if (ok) {
               folderInput = new File(tempString);
               if (!folderInput.exists()) {
                  appMediator.showWarningDialog(".lemのフォルダ[" +tempString +"]がありません");
                  return;

               } else {
                  if (!folderInput.isDirectory()) {
                     appMediator.showWarningDialog(".lemのフォルダ[" + tempString + "]はフォルダではありません");
                     return;
                  }

                  File[] files3 = folderInput.listFiles();
                  if (files3 == null || files3.length == 0) {
                     appMediator.showWarningDialog(".lemのフォルダ[" +tempString +"]にファイルがありません");
                     return;
                  }
                  ArrayList lemArrayList = new ArrayList(files3.length);
                  for (int ii = 0; ii < files3.length; ii++) {
                     if (StringUtil.isSameExtension(files3[ii].getName(), "lem")) {
                           lemArrayList.add(files3[ii]);
                     }
                  }
                  if (lemArrayList.isEmpty()) {
                     appMediator.showWarningDialog(".lemのフォルダ[" + tempString + "]に.lemファイルがありません");
                     return;
                  }
                  tempObjectArray = lemArrayList.toArray();
                  File[] files4 = new File[tempObjectArray.length];
                  System.arraycopy(tempObjectArray, 0, files4, 0, tempObjectArray.length);

                  // 出力フォルダのチェック  指定があるときだけ保存します
                  tempString = dmDiffContour2LemDialog.getFolderSaveShp();
                  if (tempString != null && tempString.length() > 0) {
                     if (tempString == null || tempString.length() == 0) {
                        appMediator.showWarningDialog("シェープファイルの出力フォルダが指定されていません");
                        return;
                     }
            
                     folderSaveShpFile = new File(tempString);
            
                     if (!folderSaveShpFile.exists()) {
                        appMediator.showWarningDialog("フォルダ[" + tempString + "]がありません");
                        return;
            
                     } else {
                        if (!folderSaveShpFile.isDirectory()) {
                           appMediator.showWarningDialog("フォルダ[" + tempString + "]はフォルダではありません");
                           return;
                        }
                     }
                  }
                  // 出力フォルダのチェック  指定があるときだけ保存します
                  tempString = dmDiffContour2LemDialog.getFolderSaveDxf();
                  if (tempString != null && tempString.length() > 0) {
                     if (tempString == null || tempString.length() == 0) {
                        appMediator.showWarningDialog("DXFファイルの出力フォルダが指定されていません");
                        return;
                     }
            
                     folderSaveDxfFile = new File(tempString);
            
                     if (!folderSaveDxfFile.exists()) {
                        appMediator.showWarningDialog("フォルダ[" + tempString + "]がありません");
                        return;
            
                     } else {
                        if (!folderSaveDxfFile.isDirectory()) {
                           appMediator.showWarningDialog("フォルダ[" + tempString + "]はフォルダではありません");
                           return;
                        }
                     }
                  }

                  // The report panel is shown before the thread starts, so the report lines
                  // written while the files are read are visible.
                  appMediator.popReportPanel();
                  // 直接に処理せずに新しいスレッドをつくることにします
                  spawn(files2, files4, folderSaveShpFile, folderSaveDxfFile, noLicense);
      
               }  // end of if (!folderInput.exists()) else

            } else {
               appMediator.showWarningDialog(".lemの入力フォルダが指定されていません");
            }  // end if (ok)

         }  // end of if (!folderInput.exists()) else

      } else {
         appMediator.showWarningDialog("DMの入力フォルダが指定されていません");
      }  // end of if (ok)
   }

   // アクションをキャンセルできるように独立したスレッドをつくります
   private void spawn(final File[] fileDm, final File[] fileLem, final File folderSaveShpFile, final File folderSaveDxfFile, final boolean noLicense) {
      // The work runs off the event thread so the monitor dialog stays responsive and can set
      // measureCanceled while files are read.
      Runnable runner = new Runnable() {
            public void run() {
               runProcess(fileDm, fileLem, folderSaveShpFile, folderSaveDxfFile, noLicense);
            }
         };
      (new Thread(runner)).start();
   }

   // 読み込みと整理をはじめます
   private void runProcess(File[] fileDm, File[] fileLem, File folderSaveShpFile, File folderSaveDxfFile, boolean noLicense) {
      // 処理時間の計測をはじめます
      Performance performance = new Performance();
   
      // Memory information is logged at the start and, with true, again in finally, so the two
      // lines bracket the run.
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
      LandStatusBar landStatusBar = appMediator.getLandStatusBar();
      landStatusBar.message(MENU_NAME + "開始...");
      // カーソルの表示を変えます
      LandFrame landFrame = appMediator.getLandFrame();
      // The old cursor is saved here so finally can restore it however processing ends.
      Cursor oldCursor = landFrame.getCursor();
      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
   
      try {
         // アクションをキャンセルするインタフェースのあるダイアログを表示します
         MonitorMulti measurableIF = new MonitorMulti(this, MENU_NAME);
         // Shows the cancel monitor, which reads the measure fields that processDmFiles and the
         // LEM readers update.
         measurableIF.spawn(appMediator.getLandFrame());
   
         processFiles(fileDm, fileLem, folderSaveShpFile, folderSaveDxfFile, measurableIF, noLicense);
      } catch (OutOfMemoryError ex) {
         System.gc();
         landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
         landReport.report(Reportable.SEPARATOR, null);
         appMediator.showWarningDialog("メモリ不足で処理を中断しました");

      } catch (Exception tthr) {
         tthr.printStackTrace();

      } finally {
         // Restoring the cursor, reporting the timing and setting measureProcessDone happen for
         // every outcome, so the monitor and the frame never stay in the busy state.
         landFrame.setCursor(oldCursor);
         performance.report(landReport);
         landReport.report(Reportable.REPORT, MENU_NAME + "終了");
         landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
         landStatusBar.message(MENU_NAME + "終了");
         appMediator.showReportLastRow();
         // Setting this inherited flag tells the monitor that the work has finished.
         measureProcessDone = true;
      }
   }

   // DMの等高線の読み込み処理をはじめます
   private void processFiles(File[] fileDm, File[] fileLem, File folderSaveShpFile, File folderSaveDxfFile, MonitorMulti measurableIF, boolean noLicense) {
      LandReport landReport = appMediator.getLandReport();
   
      // 指摘している標高値の線の点を記録していきます
      CheckInfo checkInfoChecked = new CheckInfo(1000);  //指摘
      // Both lists are passed down unchanged through processDmFiles and are registered with the
      // mediator after all files are done.
      CheckInfo checkInfoConfirm = new CheckInfo(1000);  //要確認

      // データ全体の範囲
      Rect3d totalBBox = new Rect3d();
      // Sets minZ and maxZ to -999.0 before the DM bounding boxes are merged in by expand.
      totalBBox.minZ = -999.0;
      totalBBox.maxZ = -999.0;

      // DMの処理をはじめます
      processDmFiles(fileDm, fileLem, folderSaveShpFile, folderSaveDxfFile, checkInfoChecked, checkInfoConfirm, totalBBox, noLicense);
   
      // After a cancel, only a report line is written; the check lists and the map rectangle are
      // not registered.
      if (measureCanceled) {
         landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
      } else {
         // The combined DM extent is added as a map rectangle, and the view recentred on it, only
         // when the mediator holds no data box yet, so an already loaded dataset keeps its view.
         if (appMediator.getTotalDataBox() == null) {
            // 外接長方形の表示を登録して画面の提示場所を変えます
            TrunkScene trunkScene = appMediator.getTrunkScene();
            if (trunkScene != null) {
               trunkScene.addMapRectangle(totalBBox, false);
               Point3d centerPoint = trunkScene.getCenter();
               if (centerPoint != null) {
                  appMediator.updateRefCoord(centerPoint, 0, 0);
               }
            }
         }
      
         // 指摘している座標値のパネルを表示します
         appMediator.setCheckInfoChecked2(null);
         // The second checked list is cleared and this run's lists are installed; if both have
         // entries, the checked panel is shown ahead of the confirm panel.
         appMediator.setCheckInfoChecked1(checkInfoChecked, MENU_NAME);
         appMediator.setCheckInfoConfirm(checkInfoConfirm);
         if (checkInfoChecked.size() > 0) {
            appMediator.popCoordListPanelChecked1();
         } else if (checkInfoConfirm.size() > 0) {
            appMediator.popCoordListPanelConfirm();
         }
      }
      
      // 座標計算の基準位置の設定
      TrunkScene trunkScene = appMediator.getTrunkScene();
      // If the scene has no centre yet, the mediator's total data box is added to give it one; the
      // reference coordinate is then updated from whatever centre exists.
      if (trunkScene != null) {
         Point3d centerPoint = trunkScene.getCenter();
         if (centerPoint == null) {
            Rect3d typicalBBox = appMediator.getTotalDataBox();
            if (typicalBBox != null) {
               trunkScene.addMapRectangle(typicalBBox, false);
               centerPoint = trunkScene.getCenter();
            }
         }
         if (centerPoint != null) {
            appMediator.updateRefCoord(centerPoint, 0, 0);
         }
      }
   }

   // DMファイルを順次処理します
   private void processDmFiles(File[] fileDm, File[] fileLem, File folderSaveShpFile, File folderSaveDxfFile, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d totalBBox, boolean noLicense) {
      LandReport landReport = appMediator.getLandReport();
   
      // 各ファイルの処理に渡す作業用の一覧
      ArrayList contourPointArrayList = new ArrayList(10000);
   
      // The monitor shows progress as file index over file count, and the current file name is
      // shown through measureString0.
      measureCountAll = fileDm.length;
      for (int ii = 0; ii < fileDm.length; ii++) {
         // Cancel is only checked between files, so a DM file already being processed always runs
         // to the end.
         if (measureCanceled) {
            break;
         }
         measureCountCurrent = ii;
         measureString0 = fileDm[ii].getName();
      
         String fileName = fileDm[ii].getName();
         // The extension test repeats the filter from actionPerformed, so this loop can also be
         // given an unfiltered array.
         if (StringUtil.isSameExtension(fileName, "dm") || StringUtil.isSameExtension(fileName, "kih")) {
            // DMの個々のファイルを処理していきます
            processDmFile(fileDm[ii], fileLem, folderSaveShpFile, folderSaveDxfFile, contourPointArrayList, checkInfoChecked, checkInfoConfirm, totalBBox, noLicense);
         
            // Scrolls the report to its last row after each file, keeping the newest lines in
            // view.
            appMediator.showReportLastRow();
         }
      }
   }

   // DMの各ファイルを読みとります
   private void processDmFile(File fileDm, File[] fileLem, File folderSaveShpFile, File folderSaveDxfFile, ArrayList contourPointArrayList, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm, Rect3d totalBBox, boolean noLicense) {
      LandReport landReport = appMediator.getLandReport();
   
      // 連続した指摘の数をリセットします
      consecutiveChecked = 0;
      // The counters restart for each DM file.
      consecutiveConfirm = 0;

      // Logs the DM file's full path before its results, so each block of report lines can be
      // traced to its file.
      landReport.report(Reportable.REPORT, fileDm.getAbsolutePath());
   
      // A DM file that cannot be read returns null and is skipped without any output file.
      DMData dmData = DMReadAction.createDmData(fileDm, appMediator);
      if (dmData == null) {
         return;
      }
      // The bounding box is grown before the LEM check, so a file with no LEM coverage still
      // counts toward the extent shown on the map.
      totalBBox.expand(dmData.getBoundingBox());
   
      // 図郭をもとめます
      Rect2d sheetRect = dmData.getSheetRect();
   
      // グリッド間隔を読みとってきます
      double gridInterval = LEMFileUtil.getGridSize(fileLem[0]);
   
      // The grid interval is taken from the first LEM file only and is used to widen the sheet by
      // one cell on every side; null means no min/max tracking. Code cells (-1111, -8888, -9999)
      // are left out of the returned points.
      Point3s[] lemPoints1 = readLemForCalc(sheetRect, fileLem, gridInterval, null);
      if (lemPoints1 == null) {
         landReport.report(Reportable.WARNING, fileDm.getName() + "の図郭内のLEM点がありません");
         return;
      }
      // The interpolation grid is built from the LEM points read for this sheet; if it cannot be
      // built, the failure is logged and the file is skipped.
      RectGridXY rectGrid = RectGridXY.createRectGridXY(lemPoints1, gridInterval);
      if (rectGrid == null) {
         ErrorLog.println("DMDiffContour2LemAction::process3 fail RectGridXY.createRectGridXY");
         return;
      }
   
      // 調べる等高線の上限の標高値と分割のピッチを読み取ります
      double limitElevation = dmDiffContour2LemDialog.getContourElev();
      // Contours above the limit are not checked, and the pitch is the spacing at which each
      // checked contour is split into sample points.
      double spanGrid = dmDiffContour2LemDialog.getContourPitch();
      // すでに読み取っているかどうかを調べます
      PointChecker checker = new PointChecker(sheetRect, 10000, POINT_PER_TILE);
      // A file without polylines produces no output files.
      DMPolyline[] dmPolylines = dmData.getDmPolylineArray();
      if (dmPolylines == null) {
         return;
      }

      // Filled by addContourPoint and later sorted into the arrays that the two writers use.
      ArrayList outArrayList = new ArrayList(1000);
      ArrayList inArrayList = new ArrayList(1000);

      for (int ii = 0; ii < dmPolylines.length; ii++) {
         // Only polylines that isContour accepts are sampled.
         if (!dmPolylines[ii].isContour()) {
            continue;
         }
         // Only the first vertex's z is compared, so with a limit of 20.0 a contour whose first
         // vertex is at 25.0 is skipped completely.
         if (dmPolylines[ii].getFirstZ() > limitElevation) {
            continue;
         }  // この等高線は調べない
      
         // 線を指定のピッチで分割します
         Polyline3d polyline3d = Polyline3d.createShortPolyline(dmPolylines[ii].getCount(), dmPolylines[ii].getX(), dmPolylines[ii].getY(), dmPolylines[ii].getZ(), spanGrid);
      
         // 内挿する点をもとめていきます
         int count = polyline3d.size();
         // The split polyline's coordinate arrays are read by index up to size(), so count, not
         // the array length, bounds the loop.
         double[] xPoints = polyline3d.getX();
         double[] yPoints = polyline3d.getY();
         double[] zPoints = polyline3d.getZ();
         for (int jj = 0; jj < count; jj++) {
         
            // A sample that searchPoint finds in this file's checker, such as a vertex shared by
            // touching polylines, is skipped; the checker is new for each DM file, so repeats
            // across files are not filtered.
            if (checker.searchPoint(xPoints[jj], yPoints[jj], zPoints[jj], null) != null) {
               continue;
            }
            // Registers the sample before it is evaluated, so a later identical sample is skipped.
            checker.addPoint(xPoints[jj], yPoints[jj], zPoints[jj], null, true);
         
            // 報告するポイントを追加します
            addContourPoint(xPoints[jj], yPoints[jj], zPoints[jj], dmPolylines[ii], rectGrid, outArrayList, inArrayList, checkInfoChecked, checkInfoConfirm);
         }
      }

      DataSet[] tempDataSets1 = null;  
      DataSet[] tempDataSets2 = null;  
      // 標高差の順にソートします
      if (!outArrayList.isEmpty()) {
         Object[] tempObjectArray1 = outArrayList.toArray();
         tempDataSets1 = new DataSet[tempObjectArray1.length];
         System.arraycopy(tempObjectArray1, 0, tempDataSets1, 0, tempObjectArray1.length);
         Arrays.sort(tempDataSets1);
      }
      // This list is copied without sorting.
      if (!inArrayList.isEmpty()) {
         Object[] tempObjectArray2 = inArrayList.toArray();
         tempDataSets2 = new DataSet[tempObjectArray2.length];
         System.arraycopy(tempObjectArray2, 0, tempDataSets2, 0, tempObjectArray2.length);
      }
      // The DM file's body name is used to name both output files inside their chosen folders.
      String fileName = StringUtil.getBodyName(fileDm.getName());
      // A null folder means the user left that output empty in the dialog.
      if (folderSaveShpFile != null) {
         File checkOutSaveName = new File(folderSaveShpFile, fileName + ".shp");
         saveShpFile(gridInterval, tempDataSets1, tempDataSets2, checkOutSaveName, noLicense);
      }
      if (folderSaveDxfFile != null) {
         File checkOutSaveName = new File(folderSaveDxfFile, fileName + ".dxf");
         saveDxfFile(gridInterval, tempDataSets1, tempDataSets2, checkOutSaveName, noLicense);
      }
   }

   // ポイントを報告します
   private void addContourPoint(double xx, double yy, double zz, DMPolyline currentPolyline, RectGridXY rectGrid, ArrayList outArrayList, ArrayList inArrayList, CheckInfo checkInfoChecked, CheckInfo checkInfoConfirm) {
      LandReport landReport = appMediator.getLandReport();
   
      // currentPoint is given to getAltitude and its z is afterwards stored as the LEM elevation,
      // while tempPoint keeps the original DM coordinates and becomes the DataSet's position.
      Point3d currentPoint = new Point3d(xx, yy, zz);
         
      // 内挿した標高値を計算します
      double[] errCodes = null; 
      Point3d tempPoint = new Point3d(xx, yy, zz);
      // When getAltitude reports false, the sample is dropped and no DataSet is made for it;
      // otherwise the DM z and currentPoint's z are stored, and DataSet works out their
      // difference.
      boolean ok = rectGrid.getAltitude(currentPoint, false, errCodes);
   
      if (!ok) {
         // この点はLEMから標高を求められない
         return;
      }
   
      // 求めた標高値をかきこみます
      outArrayList.add(new DataSet(currentPolyline.getRecogNumber(), currentPolyline.getAttributeString(), zz, currentPoint.z, null, tempPoint));
   }

   // 等高線の位置と標高差をSHPテーブルに保存します
   private void saveShpFile(double gridInterval, DataSet[] tempDataSets1, DataSet[] tempDataSets2, File checkOutSaveName, boolean noLicense) {
      LandReport landReport = appMediator.getLandReport();
   
      // Nothing is written when no sample got a LEM value, so no empty SHP file is created.
      if (tempDataSets1 == null || tempDataSets1.length == 0) {
         return;
      }
   
      // SHPフィールドをつくります
      int[] fieldVars = null;
      // Both variable-field arrays are left null.
      int[] fieldVarsS = null;
   
      // The arrays hold the four fields in write order: difference, DM elevation, LEM elevation,
      // colour.
      String[] fieldName = new String[4];
      char[] fieldType = new char[4];
      int[] fieldLength = new int[4];
      int[] fieldDecimal = new int[4];
   
      int fieldCount = 0;
   
      // 以下は書き出す順番です
      char type = 'N';
      // The three numeric fields share the same width and decimals, and setAttributeMisc fills
      // them from values formatted to the same two decimals.
      fieldName[fieldCount] = FIELD_NAME_ELEV_DIFF;
      fieldType[fieldCount] = type;
      fieldLength[fieldCount] = FIELD_LENGTH_ELEV;
      fieldDecimal[fieldCount] = DECIMAL_PLACE_ELEV;
      fieldCount++;

   
      fieldName[fieldCount] = FIELD_NAME_ELEV_DM;
      fieldType[fieldCount] = type;
      fieldLength[fieldCount] = FIELD_LENGTH_ELEV;
      fieldDecimal[fieldCount] = DECIMAL_PLACE_ELEV;
      fieldCount++;
   
      fieldName[fieldCount] = FIELD_NAME_ELEV_LEM;
      fieldType[fieldCount] = type;
      fieldLength[fieldCount] = FIELD_LENGTH_ELEV;
      fieldDecimal[fieldCount] = DECIMAL_PLACE_ELEV;
      fieldCount++;
   
      // The colour field is character type with no decimals.
      fieldName[fieldCount] = FIELD_NAME_COLOR; 
      fieldType[fieldCount] = 'C';
      fieldLength[fieldCount] = 6;
      fieldDecimal[fieldCount] = 0;
   
      // テーブルを作成します
      SHPData shpData = new SHPData(1, checkOutSaveName.getName(), checkOutSaveName.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, fieldVars, fieldVarsS, landReport);
      // 編集可能にしてください
      shpData.setEditable();
      
      // The dialog threshold gives two tiers: with 0.5, an absolute difference of at least 1.0 is
      // red, at least 0.5 is orange, and anything smaller is green.
      double thresholdGap = dmDiffContour2LemDialog.getElevDiff();
      // 赤くする標高差
      double thresholdRed = thresholdGap * 2.0;
   
      // 書き出す要素をセットします
      for (int ii = 0; ii < tempDataSets1.length; ii++) {
      
         // Each DataSet becomes one record holding a single point.
         SHPRecord oneRecord = shpData.createNewRecord();
         // SHPに書きこみます
         Point3d pp = tempDataSets1[ii].point3d;
      
         // The SHP point uses the sample's DM coordinates, so its z is the contour elevation, not
         // the LEM value.
         SHPPoint shpPoint = new SHPPoint(pp.x, pp.y, pp.z, true, false, oneRecord);
         oneRecord.addElement(shpPoint);
   
         // 属性もセットしてください    フィールドの順序になっている
            oneRecord.setAttributeMisc(FIELD_NAME_ELEV_DIFF, Fmt.fmt(tempDataSets1[ii].elevationDiff, DECIMAL_PLACE_ELEV), landReport);
            // The values are stored as text formatted to two decimals, matching the field
            // definition.
            oneRecord.setAttributeMisc(FIELD_NAME_ELEV_DM, Fmt.fmt(tempDataSets1[ii].elevationDm, DECIMAL_PLACE_ELEV), landReport);
            oneRecord.setAttributeMisc(FIELD_NAME_ELEV_LEM, Fmt.fmt(tempDataSets1[ii].elevationLem, DECIMAL_PLACE_ELEV), landReport);
            // The absolute value is used, so -1.2 and 1.2 both turn red when the threshold is 0.5.
            if (Math.abs(tempDataSets1[ii].elevationDiff) >= thresholdRed) {
               oneRecord.setAttributeMisc(FIELD_NAME_COLOR, "red", landReport);
            } else if (Math.abs(tempDataSets1[ii].elevationDiff) >= thresholdGap) {
               oneRecord.setAttributeMisc(FIELD_NAME_COLOR, "orange", landReport);
            } else {
               oneRecord.setAttributeMisc(FIELD_NAME_COLOR, "green", landReport);
            }
   
         // テーブルに項目をついかします
         shpData.addRecord(oneRecord);
      }
   
      // Writes only when at least one record was added; the noLicense flag is passed to the
      // writer.
      if (shpData.getRecordSize() > 0) {
         boolean ok = SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport, noLicense);
         // The saved message is reported only when the writer returns true.
         if (ok) {
            landReport.report(Reportable.REPORT, shpData.getFullName() + "を保存しました レコード数=" + shpData.getRecordSize());
         }
      }
   }

   // 等高線の位置と標高差をDXFファイルに保存します
   private void saveDxfFile(double gridInterval, DataSet[] tempDataSets1, DataSet[] tempDataSets2, File checkOutSaveName, boolean noLicense) {
      // The DXF uses the same sorted samples as the SHP, but it has only one threshold tier, split
      // between two layers.
      LandReport landReport = appMediator.getLandReport();
   
      if (tempDataSets1 == null || tempDataSets1.length == 0) {
         return;
      }
   
      // These dialog choices decide which value becomes each point's z: the DM elevation, the LEM
      // elevation or the difference.
      double thresholdGap = dmDiffContour2LemDialog.getElevDiff();
      boolean centerContour = dmDiffContour2LemDialog.isDxfPointContour();
      boolean centerLem = dmDiffContour2LemDialog.isDxfPointLem();
      boolean centerDiff = dmDiffContour2LemDialog.isDxfPointDiff();

      // 範囲の座標を調べます
      Rect3d totalBBox = new Rect3d();  
      // The bounding box is built with the same z choice as the points, so the file's extents
      // match what is written.
      if (centerContour) {
         for (int ii = 0; ii < tempDataSets1.length; ii++) {
            totalBBox.expand(tempDataSets1[ii].point3d.x, tempDataSets1[ii].point3d.y, tempDataSets1[ii].elevationDm, true);
         }
      } else {
         if (centerLem) {
            for (int ii = 0; ii < tempDataSets1.length; ii++) {
               totalBBox.expand(tempDataSets1[ii].point3d.x, tempDataSets1[ii].point3d.y, tempDataSets1[ii].elevationLem, true);
            }
         } else if (centerDiff) {
            for (int ii = 0; ii < tempDataSets1.length; ii++) {
               totalBBox.expand(tempDataSets1[ii].point3d.x, tempDataSets1[ii].point3d.y, tempDataSets1[ii].elevationDiff, true);
            }
         } else {
            // With none of the three choices set, the method logs the problem and writes no DXF
            // file.
            ErrorLog.println("DMDiffContour2LemAction::savdDxfFile unknown elevation setting");
            return;
         }
      }
   
      // The DXF is created with the computed extent and the output name and path.
      DXFData dxfData = new DXFData(totalBBox, checkOutSaveName.getName(), checkOutSaveName.getAbsolutePath());
   
      // Both layers are declared before any point refers to them by name.
      dxfData.addLayer(LAYER_NAME_OUT, COLOR_NUMBER_OUT, 0);
      dxfData.addLayer(LAYER_NAME_IN, COLOR_NUMBER_IN, 0);
   
      // 各ポイントをかきいれます
      for (int ii = 0; ii < tempDataSets1.length; ii++) {
         
         double zPoint;
         // The final else gives the difference; the earlier return ensures it is only reached when
         // centerDiff was set.
         if (centerContour) {
            zPoint = tempDataSets1[ii].elevationDm;
         } else if (centerLem) {
            zPoint = tempDataSets1[ii].elevationLem;
         } else {
            zPoint = tempDataSets1[ii].elevationDiff;
         }
         String layerName;
         // Unlike the SHP, a difference exactly at the threshold also goes to OUT; with 0.5,
         // differences of 0.5 and -0.5 land on OUT and 0.49 lands on IN.
         if (Math.abs(tempDataSets1[ii].elevationDiff) >= thresholdGap) {
            layerName = LAYER_NAME_OUT;  // 赤
         } else {
            layerName = LAYER_NAME_IN;  // 緑
         }
         dxfData.addPoint(tempDataSets1[ii].point3d.x, tempDataSets1[ii].point3d.y, zPoint, layerName, 256, null);
      }
   
      //書き出します
      boolean ok = dxfData.writeToFile(checkOutSaveName.getAbsolutePath(), null, noLicense, landReport);
      // The reported point count is the array length, not a count returned by the writer.
      if (ok) {
         landReport.report(Reportable.REPORT, checkOutSaveName.getAbsolutePath() + "を保存しました ポイント数=" + tempDataSets1.length);
      }
   }

   // DMの等高線のあるポイントのデータを保存します
   private class DataSet implements Comparable {
      /**
       * Identifying data from the DM polyline that produced the sample.
       */
      final String recogNumber;  // 認識番号
      final String attibuteString;  // 属性
      final double elevationDm;  // 標高値(DM)
      final double elevationLem;  // 標高値(LEM)
      /**
       * Computed once in the constructor as DM minus LEM; DM 20.0 and LEM 19.35 give 0.65, so a
       * positive value means the contour lies above the LEM surface.
       */
      final double elevationDiff;  // 標高値(DM)ー標高値(LEM)
      final String remark;     // 備考
      /**
       * Holds the point3d that addContourPoint passes in, which carries the DM x, y and z.
       */
      Point3d point3d;  // 線の上の点の座標

      String confirmString;  // 指摘の詳細

      DataSet(String recogNumber, String attibuteString, double elevationDm, double elevationLem, String remark, Point3d currentPoint) {
         this.recogNumber = recogNumber;
         this.attibuteString = attibuteString;
         this.elevationDm = elevationDm;
         this.elevationLem = elevationLem;
         // This difference is the sort key and the value compared against the dialog thresholds in
         // both writers.
         this.elevationDiff = elevationDm - elevationLem;
         this.remark = remark;
         this.point3d = currentPoint;
      }
   
      // ソート用
      public int compareTo(Object obj) {
         // The cast expects another DataSet; the ordering is by difference only, and because
         // Arrays.sort on objects is stable, equal differences keep the order in which contours
         // were sampled.
         DataSet objectSet =(DataSet) obj;
         int ret;
         if (this.elevationDiff == objectSet.elevationDiff) {
            ret = 0;
         } else if (this.elevationDiff < objectSet.elevationDiff) {
            ret = -1;
         } else {
            ret = 1;
         }
         return ret;
      }
   }

   // あるＤＭのシートについて　周辺のＬＥＭの標高グリッドの配列を調べます
   private PointChecker readLemForShow(Rect2d sheetRect, File[] fileLem, double gridInterval, double[] minMaxElev) {
      // Reads the LEM cells around one DM sheet into a PointChecker instead of a list, and can
      // optionally track the elevation range.
      LandReport landReport = appMediator.getLandReport();
   
      // 図郭をつくります  (DMのものの4方向に周辺の1グリッド分を加えた範囲にします）
      Rect2d sheetLargeRect = new Rect2d(sheetRect.minX - gridInterval,
         sheetRect.minY - gridInterval, sheetRect.maxX + gridInterval, sheetRect.maxY + gridInterval);

      // 収録点をかきこみながら読み取ります
      PointChecker pointChecker = new PointChecker(sheetLargeRect, (int)(SHEET_WIDTH / gridInterval + 0.00001 + 2.0) * (int)(SHEET_HEIGHT / gridInterval + 0.00001 + 2.0), POINT_PER_TILE);

      // The checker's capacity is estimated from the sheet size plus two cells in each direction;
      // an interval of 5.0 gives 402 times 302, that is 121404 points.
      for (int ii = 0; ii < fileLem.length; ii++) {
         // 図郭があるかどうか調べます
         Rect2d fileRect = LEMFileUtil.getSheetRect(fileLem[ii], landReport);
         // A LEM file whose sheet rectangle is unknown or does not touch the widened rectangle is
         // not opened.
         if (fileRect == null || !fileRect.isIntersect(sheetLargeRect)) {
            continue;  // 読み取りの対象にはならない
         }

         // Each matching file adds its cells to the same checker.
         readLemForShowSheet(fileLem[ii], fileRect, sheetRect, sheetLargeRect, pointChecker, minMaxElev);
      }
   
      // Returns null when no cell fell inside the widened rectangle.
      if (pointChecker.getPointCount() == 0) {
         return null;
      }
   
      return pointChecker;
   }

   // ＬＥＭのテーブルから標高値を読み取ります
   private void readLemForShowSheet(File fileLem, Rect2d fileRect, Rect2d sheetRect, Rect2d sheetLargeRect, PointChecker pointChecker, double[] minMaxElev) {
      LandReport landReport = appMediator.getLandReport();
   
      // Each file's own grid size is used here, so sheets with different intervals are sliced
      // correctly.
      double gridInterval = LEMFileUtil.getGridSize(fileLem);
   
      // シートの列数と行数  丸め誤差のため+0.00001します
      int colCount = (int)(SHEET_WIDTH / gridInterval + 0.00001);
      // With an interval of 5.0, this gives 400 columns and 300 rows; the small addend keeps a
      // quotient such as 399.9999999 from truncating to one cell too few.
      int rowCount = (int)(SHEET_HEIGHT / gridInterval + 0.00001);
   
      // 最初のセルの中心の西端と北端
      double firstXX = fileRect.minX + gridInterval / 2.0;
      // Cell centres start half a cell in from the west and north edges; with minX 1000 and
      // interval 5.0, the first centre is at x 1002.5.
      double lastYY = fileRect.maxY - gridInterval / 2.0;
   
      // Shows the file being read in the monitor's second line.
      measureString1 = "リード " + fileLem.getAbsolutePath();
   
      double xx,yy;

      BufferedReader br = null;
      try {
         // Each text line is one grid row, read from north to south, so y falls by one interval
         // per line.
         br = new BufferedReader(new FileReader(fileLem));
         for (int dd = 0; dd < rowCount; dd++) {
            yy = lastYY - dd * gridInterval;
            // Cells start at character 10 and are five characters wide, so column 2 occupies
            // characters 20 to 25.
            int bb = 10;  // LEMの標高のある領域の記載の開始位置
            String lineString = br.readLine();
            // A file with fewer lines than expected stops reading rows; the cells already added
            // stay in the checker.
            if (lineString == null) {
               ErrorLog.println("DMDiffContour2LemAction::readLemForShow1 null lineString yy=" + dd);
               break;
            }
            int length = lineString.length();
            for (int ww = 0; ww < colCount; ww++) {
               xx = firstXX + ww * gridInterval;
               // 範囲のチェック
               if (sheetLargeRect.isInsideOn(xx, yy)) {
                  // A line too short for the cell logs the position and abandons the rest of this
                  // file.
                  int eEND = bb + 5;
                  if (eEND > length) {
                     ErrorLog.println("DMDiffContour2LemAction::readLemForShow1 term=" + eEND + " length=" + length + " xx=" + ww);
                     return;
                  }
                  String tempString = lineString.substring(bb, eEND);
                  // The five-character cell is divided by ten, so a cell that parses to 1234 gives
                  // 123.4; code cells are also added, as negative values.
                  double elevation = StringUtil.parseDouble(tempString)  / 10.0;
                  pointChecker.addPoint(xx, yy, elevation, tempString, true);

                  // 範囲内の標高値の最大と最小をとります  範囲外(-1111)と水域(-9999)は除きます
                  if (minMaxElev != null) {
                     // The range is taken only inside the unwidened sheet, and only the
                     // out-of-range and water codes are excluded here.
                     if (sheetRect.isInside(xx, yy) && tempString.compareTo(ALTITUDE_OUT) != 0 && tempString.compareTo(ALTITUDE_WATER) != 0) {
                        if (elevation < minMaxElev[0]) {
                           minMaxElev[0] = elevation;
                        }
                        if (elevation > minMaxElev[1]) {
                           minMaxElev[1] = elevation;
                        }
                     }
                  }
               }
               // 各セルは5文字なので範囲外のセルも読み飛ばします
               bb += 5;
            }
         }

      } catch (IOException e) {
         // A read error is logged, and the points already added are kept.
         ErrorLog.println("DMDiffContour2LemAction::readLemForShow IOException");

      } finally {
         // The reader is closed on every path, and a failure while closing is ignored.
         try { if (br != null) { br.close(); }} catch (IOException ignore) {}
      }
   }

   // ＤＭの図枠内のＬＥＭの標高グリッドの配列をよみとります
   private Point3s[] readLemForCalc(Rect2d sheetRect, File[] fileLem, double gridInterval, double[] minMaxElev) {
      // Reads the LEM cells around one DM sheet as Point3s, dropping code cells, and is the reader
      // processDmFile uses to build its grid.
      LandReport landReport = appMediator.getLandReport();
   
      // 図郭をつくります  (一辺から1グリッド分を加えたものにします）
      Rect2d sheetLargeRect = new Rect2d(sheetRect.minX - gridInterval,
         sheetRect.minY - gridInterval, sheetRect.maxX + gridInterval, sheetRect.maxY + gridInterval);

      // 収録点をかきこみながら読み取ります
      ArrayList lemPoint3sList = new ArrayList(100000);
      // Only LEM files whose sheet rectangle is known and touches the sheet widened by one cell
      // are read.
      for (int ii = 0; ii < fileLem.length; ii++) {
         // 図郭があるかどうか調べます
         Rect2d fileRect = LEMFileUtil.getSheetRect(fileLem[ii], landReport);
         if (fileRect == null || !fileRect.isIntersect(sheetLargeRect)) {
            continue;  // 読み取りの対象にはならない
         }
      
         // All matching files append to one shared list, so adjoining sheets supply the border
         // cells.
         readLemForCalcSheet(fileLem[ii], fileRect, sheetRect, sheetLargeRect, lemPoint3sList, minMaxElev);
      }
   
      // Returns null when no elevation cell was found, and processDmFile then reports the DM file
      // as having no LEM points.
      if (lemPoint3sList.isEmpty()) {
         return null;
      }
      // The list is copied to a typed array because RectGridXY.createRectGridXY takes Point3s[].
      Object[] tempObjectArray = lemPoint3sList.toArray();
      Point3s[] lemPoint3s = new Point3s[tempObjectArray.length];
      System.arraycopy(tempObjectArray, 0, lemPoint3s, 0, tempObjectArray.length);
   
      return lemPoint3s;
   }

   // ＬＥＭのテーブルから標高値を読み取ります
   private void readLemForCalcSheet(File fileLem, Rect2d fileRect, Rect2d sheetRect, Rect2d sheetLargeRect, ArrayList lemPoint3sList, double[] minMaxElev) {
      LandReport landReport = appMediator.getLandReport();
   
      // Each file's own grid size is used here, even though the caller widened the sheet with the
      // first file's interval.
      double gridInterval = LEMFileUtil.getGridSize(fileLem);
   
      // シートの列数と行数  丸め誤差のため+0.00001します
      int colCount = (int)(SHEET_WIDTH / gridInterval + 0.00001);
      int rowCount = (int)(SHEET_HEIGHT / gridInterval + 0.00001);
   
      // 最初のセルの中心の西端と北端
      double firstXX = fileRect.minX + gridInterval / 2.0;
      double lastYY = fileRect.maxY - gridInterval / 2.0;
   
      // These four counts feed the per-file summary written after all rows are read.
      int pointCount = 0;
      int countOut = 0;
      int countWaterArea = 0;
      int countInundate = 0;
   
      // Shows the file being read in the monitor's second line.
      measureString1 = "リード " + fileLem.getAbsolutePath();
   
      double xx,yy;

      BufferedReader br = null;
      try {
         br = new BufferedReader(new FileReader(fileLem));
         for (int dd = 0; dd < rowCount; dd++) {
            yy = lastYY - dd * gridInterval;
            // Cells start at character 10 and are five characters wide, so column 2 occupies
            // characters 20 to 25.
            int bb = 10;  // LEMの標高のある領域の記載の開始位置
            String lineString = br.readLine();
            // Here a short file returns at once, which also skips the summary lines for this file.
            if (lineString == null) {
               ErrorLog.println("DMDiffContour2LemAction::readLemForCalc1 null lineString yy=" + dd);
               return;
            }
            int length = lineString.length();
            for (int ww = 0; ww < colCount; ww++) {
               xx = firstXX + ww * gridInterval;
               // 範囲のチェック
               if (sheetLargeRect.isInsideOn(xx, yy)) {
                  // 範囲外(-1111)、水域(-9999)、湛水域(-8888)は数えるだけで点にはしません
                  int eEND = bb + 5;
                  // A line too short for the cell logs the position and ends reading this file,
                  // also without the summary.
                  if (eEND > length) {
                     ErrorLog.println("DMDiffContour2LemAction::readLemForCalc1 term=" + eEND + " length=" + length + " xx=" + ww);
                     return;
                  }
                  String tempString = lineString.substring(bb, eEND);
               
                  // Code cells are only counted, so no point at -111.1, -888.8 or -999.9 can enter
                  // the interpolation grid.
                  if (tempString.compareTo(ALTITUDE_OUT) == 0) {
                     countOut++;
                  } else if (tempString.compareTo(ALTITUDE_WATER) == 0) {
                     countWaterArea++;
                  } else if (tempString.compareTo(ALTITUDE_INUNDATE) == 0) {
                     countInundate++;
                  } else {
                     // 点をつくり出します
                     double elevation = StringUtil.parseDouble(tempString)  / 10.0;
                     // The raw cell string is kept with the point, next to its elevation divided
                     // by ten.
                     Point3s point3s = new Point3s(xx, yy, elevation, tempString);
                     lemPoint3sList.add(point3s);
                     pointCount++;

                     // 範囲内の標高値の最大と最小をとります
                     if (minMaxElev != null) {
                        // The range only covers cells inside the unwidened sheet; the code tests
                        // repeat the branch above and are always true here.
                        if (sheetRect.isInside(xx, yy) && tempString.compareTo(ALTITUDE_OUT) != 0 && tempString.compareTo(ALTITUDE_WATER) != 0 && tempString.compareTo(ALTITUDE_INUNDATE) != 0) {
                           if (elevation < minMaxElev[0]) {
                              minMaxElev[0] = elevation;
                           }
                           if (elevation > minMaxElev[1]) {
                              minMaxElev[1] = elevation;
                           }
                        }
                     }
                  }   
               }
               // 各セルは5文字なので範囲外のセルも読み飛ばします
               bb += 5;
            }
         }
         // The total is the sum of the elevation points and the three code counts, so it covers
         // every cell inside the widened rectangle that was read.
         landReport.report(Reportable.REPORT, "  " + fileLem.getName() + "から参照した点数=" + (pointCount + countOut + countWaterArea + countInundate));
         landReport.report(Reportable.REPORT, "    コード=-1111 点数=" + countOut + " 範囲外");
         landReport.report(Reportable.REPORT, "    コード=-8888 点数=" + countInundate + " 湛水域");
         landReport.report(Reportable.REPORT, "    コード=-9999 点数=" + countWaterArea + " 水域");
         landReport.report(Reportable.REPORT, "    上記以外の点数=" + pointCount);

      } catch (IOException e) {
         // A read error is logged, and the points already added stay in the list.
         ErrorLog.println("DMDiffContour2LemAction::readLemForCalc IOException");

      } finally {
         // The reader is closed on every path, and a failure while closing is ignored.
         try { if (br != null) { br.close(); }} catch (IOException ignore) {}
      }
   }

}
