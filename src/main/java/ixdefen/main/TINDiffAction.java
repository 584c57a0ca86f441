/*
 * Computes the elevation difference between two TIN surfaces on a regular grid and reports the
 * volume of the region of large differences joined to a reference point. actionPerformed checks
 * the TIN count, shows the dialog that supplies pitch and limit, then starts process0 on a new
 * thread. process2 picks or merges the two surfaces, and the process3 pair samples both at every
 * cell centre, drawing cells over the limit as NIF polylines and symbols. calcVolume0 flood-fills
 * from the reference point's cell through calcVolume1 and sums difference times cell area. The
 * inherited measure fields are updated during sampling so the monitor can track progress.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class TINDiffAction extends MeasurableAction {
   /**
    * Serves as the menu label, dialog titles, report and status-bar prefixes, and both names of
    * the generated NIF data.
    */
   public static final String MENU_NAME = "TINとTINの差";

   /**
    * Offset added to the difference in centimetres to form a NIF layer code, so +0.37 m becomes
    * 1037 and -0.37 m becomes 963.
    */
   private static final int LAYER_CODE_BASE = 1000;

   /**
    * States of a cell in calcVolume1's statusMap; STATUS_YET is 0, so a freshly allocated byte
    * array starts with every cell untested.
    */
   private static final byte STATUS_YET = 0x00;
   private static final byte STATUS_OUT = 0x01;
   private static final byte STATUS_IN = 0x02;

   private AppMediator appMediator;
   private TINDiffDialog tinDiffDialog;

   /**
    * Numbers each in-region cell as it is added to checkInfo, counting from 1; reset in process3
    * and again in calcVolume0 before counting.
    */
   private int consecutiveChecked; //体積が影響したポイント集合の連番
   private int consecutiveConfirm; //TIN外のポイント集合の連番

   public TINDiffAction(AppMediator appMediator) {
      super(MENU_NAME + "...");
      this.appMediator = appMediator;
   }

   /**
    * At least two TINs are required before the dialog opens; process2 repeats that check on the
    * worker thread.
    */
   public void actionPerformed(ActionEvent ae) {
      super.measureInitialize();

      //TINデータの数を取得する
      int tinCount = this.appMediator.getTinMediatorList(0).size();
      if(tinCount == 0) {
         this.appMediator.showWarningDialog(MENU_NAME,
                  "TINデータがありません");
         return;
      } else if(tinCount == 1) {
         this.appMediator.showWarningDialog(MENU_NAME,
                  "TINデータは複数個必要です");
         return;
      }

      //「TINとTINの差」ダイアログを表示する
      this.appMediator.popReportPanel();
      LandFrame landFrame = this.appMediator.getLandFrame();
      // The dialog is built, packed and centred only on first use; later calls only re-initialize
      // it, so the remembered position is kept.
      if(this.tinDiffDialog == null) {
         this.tinDiffDialog = new TINDiffDialog(MENU_NAME, this.appMediator);
         this.tinDiffDialog.initialize();
         this.tinDiffDialog.pack();
         this.tinDiffDialog.setLocationToCenter(landFrame);
      } else {
         this.tinDiffDialog.initialize();
      }

      this.tinDiffDialog.show();
      // Nothing runs unless the dialog was confirmed with OK.
      if(this.tinDiffDialog.isOK() == false) {
         return;
      }

      //メッセージを消去して処理を別スレッドで開始する
      this.appMediator.messageToStatusbar(null);

      // The computation runs off the event thread so the interface and the progress monitor stay
      // responsive.
      Runnable runnableExecutor = new Runnable() {
          public void run() { process0(); }
      };
      (new Thread(runnableExecutor)).start();
   }

   /**
    * Catches memory exhaustion from the large grid arrays and reports it. The finally block
    * restores the cursor and sets measureProcessDone on every path, including an early false
    * return, so the monitor always finishes.
    */
   private void process0() {
      LandFrame landFrame = this.appMediator.getLandFrame();
      Cursor cursorSave = landFrame.getCursor();
      landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      try {
         //モニタを生成する
         new MonitorMulti(this, TINDiffAction.MENU_NAME).spawn(this.appMediator.getLandFrame());
         this.process1();
      } catch(OutOfMemoryError __) {
         (Runtime.getRuntime()).gc();

         LandReport landReport = this.appMediator.getLandReport();
         landReport.report(Reportable.WARNING,
                           "メモリ不足のため" + TINDiffAction.MENU_NAME + "が実行できませんでした");
         landReport.report(Reportable.SEPARATOR, null);
         this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      } finally {
         landFrame.setCursor(cursorSave);
         this.measureProcessDone = true;
      }
   }

   private void process1() {
      Performance perfo = new Performance();
      LandReport landReport = this.appMediator.getLandReport();

      landReport.report(Reportable.REPORT,
                        TINDiffAction.MENU_NAME + "開始...");
      this.appMediator.messageToStatusbar(TINDiffAction.MENU_NAME + "開始...");

      CheckInfo checkInfo = new CheckInfo(100000);
      CheckInfo confirmInfo = new CheckInfo(100000);
      // A false result skips the end report, timing and the list panels, so the reporting below
      // appears only on success.
      if(this.process2(checkInfo, confirmInfo) == false) {
         return;
      }

      //実行時間を報告してメニュー処理を終了する
      perfo.report(landReport);
      landReport.report(Reportable.REPORT,
                        TINDiffAction.MENU_NAME + "終了");
      landReport.report(Reportable.SEPARATOR, perfo.getMemoryInformation(true));
      this.appMediator.messageToStatusbar(TINDiffAction.MENU_NAME + "終了");

      if(checkInfo != null) {
         this.appMediator.setCheckInfoChecked(
            checkInfo,
            TINDiffAction.MENU_NAME);
         this.appMediator.setCheckInfoConfirm(confirmInfo);
         // The checked-point list is shown in preference; the confirm list is only popped up when
         // no cell was collected as checked.
         if(checkInfo.size() > 0) {
            this.appMediator.popCoordListPanelChecked();
         } else if(confirmInfo.size() > 0) {
            this.appMediator.popCoordListPanelConfirm();
         }
      }

      this.appMediator.updateDraw();
      this.appMediator.showReportLastRow();
   }

   /**
    * With exactly two TINs the first is the base and the second the compared surface, and
    * differences are second minus first. With more, TINs are grouped by the parent folder of their
    * opened file, using "create" for TINs with no file. The first folder met in list order forms
    * group 0 and the second group 1; a TIN from any further folder is reported and skipped. For
    * example a/x, a/y, b/z, c/w gives group 0 {x, y} and group 1 {z}, with w skipped. Each group
    * is then merged into one tile.
    */
   private boolean process2(CheckInfo checkInfo, CheckInfo confirmInfo) {
      LandReport landReport = this.appMediator.getLandReport();

      //TINデータリストを取得する
      ArrayList tinMediatorList = this.appMediator.getTinMediatorList(0);
      int size = tinMediatorList.size();
      if(size < 2) { //TINデータが2個未満のとき
         return false;
      }

      //TINを取得する
      TriPointTile tinTarget0 = null;
      TriPointTile tinTarget1 = null;
      if(size == 2) {
         TINMediator tinMediator = (TINMediator) tinMediatorList.get(0);
         tinTarget0 = tinMediator.getTriPointTile();

         tinMediator = (TINMediator) tinMediatorList.get(1);
         tinTarget1 = tinMediator.getTriPointTile();
      } else {
         String folder0 = null;
         String folder1 = null;
         ArrayList tinList0 = new ArrayList(size);
         ArrayList tinList1 = new ArrayList(size);
         for(int i = 0; i < size; i++) {
            TINMediator tinMediator = (TINMediator) tinMediatorList.get(i);
            TriPointTile tinTarget = tinMediator.getTriPointTile();
            File openFile = tinMediator.getOpenFile();
            String lastFolder = (openFile != null ? openFile.getParent() : "create");
            if(folder0 != null && folder0.compareTo(lastFolder) == 0) {
               tinList0.add(tinTarget);
            } else if(folder1 != null && folder1.compareTo(lastFolder) == 0) {
               tinList1.add(tinTarget);
            } else if(folder0 == null) {
               folder0 = lastFolder;
               tinList0.add(tinTarget);
            } else if(folder1 == null) {
               folder1 = lastFolder;
               tinList1.add(tinTarget);
            } else {
               String nodeName = tinMediator.getNodeName();
               landReport.report(Reportable.WARNING,
                                 "TIN[" + nodeName + "]は対象外です");
               continue;
            }
         }

         // Fails when every usable TIN lies in a single folder, leaving one group empty.
         if(tinList0.size() == 0 || tinList1.size() == 0) {
            this.appMediator.showWarningDialog(MENU_NAME,
                     "フォルダによるTINのグループ分けができません");
            return false;
         }

         tinTarget0 = TriPointTile.createMerged(tinList0);
         tinTarget1 = TriPointTile.createMerged(tinList1);
      }

      return this.process3(tinTarget0, tinTarget1, checkInfo, confirmInfo);
   }

   private boolean process3(
      TriPointTile tinTarget0,
      TriPointTile tinTarget1,
      CheckInfo checkInfo,
      CheckInfo confirmInfo
   ) {
      LandReport landReport = this.appMediator.getLandReport();

      //パラメータを取得する
      if(true) {
         // The grid extent comes from the base TIN only; where the compared TIN has no surface the
         // cell stays NaN.
         Rect3d vertexRect3D = new Rect3d();
         tinTarget0.getRect3d(vertexRect3D);

         //矩形を展開する
         Rect2d vertexRect2d = new Rect2d();
         vertexRect2d.expand(vertexRect3D);
         if(vertexRect2d.isValid() == false) {
            this.appMediator.showWarningDialog(MENU_NAME,
                                               "TIN全体の範囲が取得できません");
            return false;
         }

         double pitch = this.tinDiffDialog.getPitch();
         double minX = Util.getExpand(vertexRect2d.minX, (pitch > 1.0 ? (int) pitch: 1));
         double minY = Util.getExpand(vertexRect2d.minY, (pitch > 1.0 ? (int) pitch: 1));
         double maxX = Util.getExpand(vertexRect2d.maxX, (pitch > 1.0 ? (int) pitch: 1));
         double maxY = Util.getExpand(vertexRect2d.maxY, (pitch > 1.0 ? (int) pitch: 1));
         // The cell count truncates span over pitch, and the extra 0.1 keeps an exact multiple
         // from dropping a cell through rounding: a span of 100 with pitch 2 gives 100.1 / 2 =
         // 50.05, so 50 cells.
         int numberX = (int) ((maxX - minX + 0.1) / pitch);
         int numberY = (int) ((maxY - minY + 0.1) / pitch);
         Chk.wrt("TINDiffAction::process3 pitch=" + pitch);
         Chk.wrt("TINDiffAction::process3 minX=" + minX);
         Chk.wrt("TINDiffAction::process3 minY=" + minY);
         Chk.wrt("TINDiffAction::process3 maxX=" + maxX);
         Chk.wrt("TINDiffAction::process3 maxY=" + maxY);
         Chk.wrt("TINDiffAction::process3 numberX=" + numberX);
         Chk.wrt("TINDiffAction::process3 numberY=" + numberY);
         // A count of zero or less occurs when the span is smaller than the pitch; the failure is
         // logged and returns false without a warning dialog.
         if(numberX <= 0) {
            ErrorLog.println("TINDiffAction::process3 numberX=" + numberX);
            return false;
         }
         if(numberY <= 0) {
            ErrorLog.println("TINDiffAction::process3 numberY=" + numberY);
            return false;
         }

         //Zの差を計算する
         final double NULL_VALUE = Double.NaN; //TINの範囲外の値
         // All maps are indexed [x][y], with x along the X axis and y along the Y axis.
         double[][] tinDiffMap = new double[numberX][];
         double[][] tinHeightMap0 = new double[numberX][];
         double[][] tinHeightMap1 = new double[numberX][];
         for(int x = 0; x < numberX; x++) {
            double tinDiffData[] = new double[numberY];
            for(int y = 0; y < numberY; y++) {
               tinDiffData[y] = NULL_VALUE;
            }
            tinDiffMap[x] = tinDiffData;
            tinHeightMap0[x] = new double[numberY];
            tinHeightMap1[x] = new double[numberY];
         }

         //内部パラメータを設定する
         this.consecutiveChecked = 0;
         this.consecutiveConfirm = 0;

         //NIFデータを作成する
         NIFData nifData0 = new NIFData(TINDiffAction.MENU_NAME, TINDiffAction.MENU_NAME);

         //実処理を呼び出す
         double limit = this.tinDiffDialog.getLimit();
         this.measureString0 = "計算中";
         // Sampling must run first, because calcVolume0 reads the difference and height maps it
         // fills.
         this.process3(tinTarget0, tinTarget1, minX, minY, numberX, numberY, pitch, tinDiffMap, tinHeightMap0, tinHeightMap1, limit, nifData0, checkInfo, confirmInfo);
         this.calcVolume0(minX, minY, numberX, numberY, pitch, limit, tinDiffMap, tinHeightMap0, tinHeightMap1, checkInfo, confirmInfo);
         // The NIF display below runs even if calcVolume0 returned early, so the difference
         // markers are shown without a volume.
         this.measureString0 = "表示処理中";
         if(true) { //実行結果を表示する
            NIFReadAction.process04(nifData0, TINDiffAction.MENU_NAME, false, false, this.appMediator);
         }
      }

      //実処理を終了する
      return true;
   }

   /**
    * Samples both TINs at each cell centre, min + pitch * index + pitch / 2; with minX 100 and
    * pitch 2, column 3 is sampled at x = 107. getElevationOnTin fills each point's z, and a cell
    * is recorded only when both calls return true. The progress counter advances for every cell,
    * including those outside the TINs.
    */
   private void process3(TriPointTile tinTarget0, TriPointTile tinTarget1, double minX, double minY, int numberX, int numberY, double pitch, double tinDiffMap[][], double tinHeightMap0[][], double tinHeightMap1[][], double limit, NIFData nifData0, CheckInfo checkInfo, CheckInfo confirmInfo) {

      //各格子の中心点で2つのTINの標高差を求める
      double halfPitch = pitch / 2.0;
      Point3d point0 = new Point3d();
      Point3d point1 = new Point3d();
      this.measureCountAll = numberX * numberY;
      this.measureCountCurrent = 0;
      for(int x = 0; x < numberX; x++) {
         double elevationX = minX + pitch * (double) x + halfPitch;
         point0.x = elevationX;
         point1.x = elevationX;
         for(int y = 0; y < numberY; y++) {
            this.measureCountCurrent++;
            double elevationY = minY + pitch * (double) y + halfPitch;
            point0.y = elevationY;
            point1.y = elevationY;
            if(tinTarget0.getElevationOnTin(point0)
            && tinTarget1.getElevationOnTin(point1 )) {
               tinDiffMap[x][y] = point1.z - point0.z;
               tinHeightMap0[x][y] = point0.z;
               tinHeightMap1[x][y] = point1.z;
               // Written as a negated less-than, so a difference exactly equal to the limit is
               // also marked.
               if(!(Math.abs(tinDiffMap[x][y]) < limit)) {
                  // The int cast truncates toward zero, so -0.375 m gives 1000 - 37 = 963; results
                  // are clamped to 100..2000, so differences below -9 m or above +10 m share the
                  // end codes.
                  int layerCode = LAYER_CODE_BASE + (int) (tinDiffMap[x][y] * 100.0);
                  if     (layerCode <  100) { layerCode =  100; }
                  else if(layerCode > 2000) { layerCode = 2000; }
                  // A vertical line from the base surface to the compared surface, plus a symbol
                  // at the base point, marks each cell at or over the limit.
                  nifData0.addPolyline(layerCode, 0, 0, point0.x, point0.y, point0.z, point1.x, point1.y, point1.z, true);
                  nifData0.addSymbol(layerCode, 0, 0, point0.x, point0.y, point0.z, true);
               }
            }
         }
      }
   }

   //**********************************************************************
   //体積計算
   //**********************************************************************
   private void calcVolume0(double minX, double minY, double numberX, double numberY, double pitch, double limit, double tinDiffMap[][], double tinHeightMap0[][], double tinHeightMap1[][], CheckInfo checkInfo, CheckInfo confirmInfo) {
      LandReport landReport = this.appMediator.getLandReport();

      int panelIndex = this.appMediator.getPanelIndex(-1);
      // Without a reference point on the current panel no region can be seeded, so the volume is
      // skipped with a warning.
      Point3d referencePoint = this.appMediator.getReferencePoint(panelIndex);
      if(referencePoint == null) {
         landReport.report(Reportable.WARNING, "参照点が設定されていませんので体積が計算できません");
         return;
      }

      double halfPitch = pitch / 2.0;
      // The reference point is converted to a cell index by adding half a pitch before truncating;
      // with minX 100, pitch 2 and x 105.2 this gives (5.2 + 1) / 2 = 3.1, so column 3.
      int refPointX = (int) ((referencePoint.x - minX + halfPitch) / pitch);
      int refPointY = (int) ((referencePoint.y - minY + halfPitch) / pitch);

      //参照点の検証を行う
      if(refPointX < 0
      || tinDiffMap.length <= refPointX
      || refPointY < 0
      || tinDiffMap[0].length <= refPointY) {
         landReport.report(Reportable.WARNING, "参照点が計算範囲外なので体積の計算ができません");
         return;
      }
      if(Double.isNaN(tinDiffMap[refPointX][refPointY])) {
         landReport.report(Reportable.WARNING, "参照点が計算範囲外なので体積の計算ができません");
         return;
      }
      // A reference difference under the limit would fail calcVolume1's test at the seed and mark
      // no cell, so it is rejected here.
      if(Math.abs(tinDiffMap[refPointX][refPointY]) < limit) {
         landReport.report(Reportable.WARNING, "参照点での標高差が" + tinDiffMap[refPointX][refPointY] + "で有効な標高差より小さいので体積が計算できません");
         return;
      }

      //参照点の状態設定を行う
      int mapSizeX = tinDiffMap.length;
      int mapSizeY = tinDiffMap[0].length;
      // Fresh byte rows start at STATUS_YET, so every cell is untested before the fill.
      byte[][] statusMap = new byte[mapSizeX][];
      for(int x = 0; x < tinDiffMap.length; x++) {
         statusMap[x] = new byte[mapSizeY];
      }
      Chk.wrt("TINDiffAction::calcVolume1 nest start");
      // isPlus takes the sign of the reference difference, so the region grows only through cells
      // of that sign whose size reaches the limit.
      this.calcVolume1(refPointX, refPointY, limit, tinDiffMap[refPointX][refPointY] >= 0, tinDiffMap, statusMap);
      Chk.wrt("TINDiffAction::calcVolume1 nest end");

      //参照点に関連する体積と座標を算出する
      this.consecutiveChecked = 0;
      double volume = 0.0;
      int areaCount = 0;
      // Only STATUS_IN cells count; each adds pitch * pitch * difference, so a 2 m pitch and a 0.5
      // m difference add 2 cubic metres. Each is also listed at its cell centre with the base
      // height.
      for(int x = 0; x < mapSizeX; x++) {
         for(int y = 0; y < mapSizeY; y++) {
            if(statusMap[x][y] == STATUS_IN) {
               volume += pitch * pitch * tinDiffMap[x][y];
               areaCount++;
               //checkInfo
               this.consecutiveChecked++;
               Point3d checkPoint = new Point3d(minX + pitch * (double) x + halfPitch, minY + pitch * (double) y + halfPitch, tinHeightMap0[x][y]);
               checkInfo.addInfo(this.consecutiveChecked, "", checkPoint, checkPoint);
            }
         }
      }
      // The sum takes the sign of the region, so reported values use absolute values and the int
      // cast truncates them.
      landReport.report(Reportable.REPORT, "体積=" + (int) Math.abs(volume) + "立方メートル");
      landReport.report(Reportable.REPORT, "面積=" + (int) Math.abs(pitch * pitch * areaCount) + "平方メートル");
      // areaCount is at least 1, because the reference cell passed the checks above and is always
      // marked STATUS_IN, so this never divides by zero.
      landReport.report(Reportable.REPORT, "平均高=" + Math.abs(volume / (pitch * pitch * areaCount)) + "メートル");
      return;
   }

   /**
    * Four-neighbour flood fill. minX and minY are cell indices here, not coordinates. statusMap
    * makes each cell be tested once. A NaN difference fails both comparisons, so it becomes
    * STATUS_OUT. Cells still to test are kept on a stack of x * planeSizeY + y rather than in
    * recursive calls, which would overflow the thread's stack on a region of some 150 x 150 cells.
    */
   private void calcVolume1(int minX, int minY, double limit, boolean isPlus, double tinDiffMap[][], byte statusMap[][]) {
      int planeSizeX = tinDiffMap.length;
      int planeSizeY = tinDiffMap[0].length;
      int[] stack = new int[1024];
      int stackSize = 0;
      // Cells are coded as x * planeSizeY + y; with planeSizeY 50, cell (3, 7) is 157, and 157 /
      // 50 = 3, 157 % 50 = 7 decode it.
      stack[stackSize++] = minX * planeSizeY + minY;
      while(stackSize > 0) {
         int cell = stack[--stackSize];
         int x = cell / planeSizeY;
         int y = cell % planeSizeY;

         //状態を判定する
         if(statusMap[x][y] != STATUS_YET) {
            continue;
         } else if(!(isPlus && tinDiffMap[x][y] >= limit
          || !isPlus && tinDiffMap[x][y] <= -limit)) {
            statusMap[x][y] = STATUS_OUT;
            continue;
         }
         statusMap[x][y] = STATUS_IN;

         //隣接点を積む
         if(stack.length < stackSize + 4) {
            stack = Arrays.copyOf(stack, stack.length * 2);
         }
         // Bounds checks keep x - 1, x + 1, y - 1 and y + 1 inside the grid, so an encoded cell
         // never wraps into the neighbouring column.
         if(x > 0) {
            stack[stackSize++] = cell - planeSizeY;
         }
         if(x < planeSizeX - 1) {
            stack[stackSize++] = cell + planeSizeY;
         }
         if(y > 0) {
            stack[stackSize++] = cell - 1;
         }
         if(y < planeSizeY - 1) {
            stack[stackSize++] = cell + 1;
         }
      }
   }
}
