/*
 * Runs a segment-match check between shape data chosen as target and as reference, and can
 * optionally move target endpoints onto the matching reference endpoints. actionPerformed shows
 * the dialog and then starts a thread: process0 guards the run, process1 sets up the result lists
 * and the undo edit, and process2 gathers the data, either from files in a folder or from shape
 * data already open. process4 puts every reference polyline into a CheckSegmentTile index.
 * process5 and process6 pair each target segment with the nearest reference segment through
 * selectSegment, and collect the pairs that are close but not exact as DataSet objects, sorted by
 * distance. Those pairs then feed the "slightly apart" list and movePoint0/movePoint1. Progress
 * and cancellation pass through the inherited measure fields, and the two counters number the
 * entries of the result lists.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

//********************************************************************
// シェープ 線分一致
//********************************************************************
public class SHPSegmentCorrespondAction extends MeasurableAction {

   /** シリアルバージョンＩＤ */
   private static final long serialVersionUID = 1L;

   /** メニュー表示名 */
   public static final String MENU_NAME_0 = "シェープ 線分一致";

   /** メニュー表示名(短) */
   public static final String MENU_NAME_1 = "線分一致";

   /** タイル分割幅のための平均頂点数 */
   private final static int POINT_PER_TILE = 20;

   /** 点列ピックのためのpickRect距離 */
   private final static double PICK_HALF = 0.5;

   /** メニュー表示名 */
   private String menuName;

   /** AppMediator */
   private AppMediator appMediator;

   /** ダイアログ */
   private SHPSegmentCorrespondDialog shpSegmentCorrespondDialog;

   /** Point3d 再利用 */
   private Point3d point3dWork;

   /** ArrayList再利用 */
   private ArrayList arrayListWork;

   /** 文字列 カウント用 */
   private int consecutiveChecked;

   /** 文字列 カウント用 */
   private int consecutiveConfirm;

   //====================================================================
   /**
    * コンストラクタ
    *
    * @param menuName メニュー名
    * @param appMediator AppMediator
    */
   //====================================================================
   public SHPSegmentCorrespondAction(String menuName, AppMediator appMediator) {

      // The action label is the menu name with an ellipsis added, while the field keeps the bare
      // name for reports, dialogs and the monitor title.
      super(menuName + "...");

      point3dWork = new Point3d();
      arrayListWork = new ArrayList(100);

      this.menuName = menuName;
      this.appMediator = appMediator;
   }

   //====================================================================
   /**
    * 処理開始
    *
    * @param e ActionEvent
    */
   //====================================================================
   public void actionPerformed(ActionEvent e) {

      super.measureInitialize();

      LandFrame rootFrame = appMediator.getLandFrame();

      // ダイアログ
      if (shpSegmentCorrespondDialog == null) {
         // The dialog is built, packed and centred on the main frame only on the first run; later
         // runs reuse the same instance and only call initialize on it again.
         shpSegmentCorrespondDialog = new SHPSegmentCorrespondDialog(menuName, appMediator);
         shpSegmentCorrespondDialog.initialize();
         shpSegmentCorrespondDialog.pack();
         shpSegmentCorrespondDialog.setLocationToCenter(rootFrame);
      } else {
         // 2枚目以降
         shpSegmentCorrespondDialog.initialize();
      }
      shpSegmentCorrespondDialog.setVisible(true);

      // isOK is read after setVisible returns, so when the dialog was not confirmed nothing is
      // reported, shown or started.
      if (shpSegmentCorrespondDialog.isOK() == false) {
         return;
      }

      // レポートパネル
      appMediator.popReportPanel();

      // ステータスバー
      appMediator.messageToStatusbar(null);

      // 処理開始
      spawn();
   }

   //====================================================================
   /**
    * 処理開始
    */
   //====================================================================
   private void spawn() {
      // Runnableオブジェクトを生成
      Runnable runner = new Runnable() {
         public void run() {
            process0();
         }
      };
      // スレッドを定義して実行
      Thread thread = new Thread(runner);
      // The check runs on a new thread, not on the thread that delivered the ActionEvent, so this
      // method returns as soon as the thread is started.
      thread.start();
   }

   //====================================================================
   /**
    * 処理開始
    */
   //====================================================================
   private void process0() {

      LandFrame rootFrame = appMediator.getLandFrame();

      // 砂時計
      Cursor prev = rootFrame.getCursor();
      // The previous cursor is kept so the finally block can put it back, whether the run ends
      // normally or runs out of memory.
      rootFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      try {

         // モニター
         MonitorMulti monitorMulti = new MonitorMulti(this, menuName);
         // The monitor is handed this action, whose measure fields (measureString0,
         // measureCountAll, measureCountCurrent, measureCanceled) the later steps update and read.
         monitorMulti.spawn(appMediator.getLandFrame());

         // メイン処理
         process1();

      } catch (OutOfMemoryError e) {

         // Only OutOfMemoryError is caught; the run is abandoned, a warning goes to the report,
         // and a dialog tells the user, while process1's result publishing is skipped.
         System.gc();

         LandReport landReport = appMediator.getLandReport();

         landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
         landReport.report(Reportable.SEPARATOR, null);

         appMediator.showWarningDialog("メモリ不足で処理を中断しました");

      } finally {

         // Placed in finally so the cursor is restored and measureProcessDone is set on every
         // exit, including the out-of-memory path.
         rootFrame.setCursor(prev);

         // モニター終了
         measureProcessDone = true;
      }
   }

   //====================================================================
   /**
    * メイン処理
    */
   //====================================================================
   private void process1() {

      // パフォーマンス測定
      Performance performance = new Performance();

      // メッセージ
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.REPORT, menuName + "開始...");
      appMediator.messageToStatusbar(menuName + "開始...");

      // チェック情報 ポップアップ
      CheckInfo checkInfo1 = new CheckInfo(1000);

      // 確認情報
      CheckInfo checkInfo2 = new CheckInfo(1000);

      // UndoableEdit
      GeoStateEdit editMovePoint = null;

      // 点を移動する
      if (shpSegmentCorrespondDialog.isMovePoint()) {

         // 座標変換パラメータ→列情報状態
         Vector3d offsetVector = appMediator.getOffsetVector();

         // 列情報状態
         GeoStateInfo geoInfo = new GeoStateInfo(offsetVector);
         // The edit exists only when the dialog asks for point moves; process3 reads the same
         // isMovePoint flag, so movePoint1 is reached only when this edit is non-null.
         editMovePoint = new GeoStateEdit(geoInfo, menuName);
      }

      // メイン処理
      process2(checkInfo1, checkInfo2, editMovePoint);

      // 処理中断
      if (measureCanceled) {
         // A cancel still lets the code below publish whatever entries were gathered before the
         // stop and register any moves already made.
         landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
      }

      // OK済み情報
      CheckInfo checkInfo3 = new CheckInfo(1000);

      // コマンドlistOK反映
      CheckedReadAction.appendStatusOK(checkInfo1, shpSegmentCorrespondDialog.getOkListCsv(), checkInfo3,
            appMediator);

      // チェック情報OK ポップアップ
      appMediator.setCheckInfoChecked2(checkInfo3);

      // チェック情報 ポップアップ
      appMediator.setCheckInfoChecked1(checkInfo1, menuName);

      // 確認情報
      appMediator.setCheckInfoConfirm(checkInfo2);

      // 結果の点 ポップアップ
      if (checkInfo2.size() > 0) {
         // When points were moved, the confirm list is shown in preference to the checked list,
         // even if both have entries.
         appMediator.popCoordListPanelConfirm();
      } else if (checkInfo1.size() > 0) {
         appMediator.popCoordListPanelChecked1();
      }

      // Editを登録する
      if (editMovePoint != null && editMovePoint.isEmpty() == false) {
         // The edit is closed and registered only if at least one state was stored in it, so a run
         // that moved nothing adds no undo step.
         editMovePoint.end();
         appMediator.addUndoableEdit(editMovePoint, false);
         appMediator.getSelectManager().updateInfo();
      }

      // 再描画
      appMediator.updateDraw();
      appMediator.draw2D();

      // パフォーマンス測定結果表示
      performance.report(landReport);

      // メッセージ 処理
      landReport.report(Reportable.REPORT, menuName + "終了");
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

      // メッセージ ステータスバー
      appMediator.messageToStatusbar(menuName + "終了");

      // ログウィンドウを表示する
      appMediator.showReportLastRow();
   }

   //====================================================================
   /**
    * メイン処理
    *
    * @param checkInfo1 チェック情報
    * @param checkInfo2 confirm
    * @param editMovePoint Undoable
    */
   //====================================================================
   private void process2(CheckInfo checkInfo1, CheckInfo checkInfo2, GeoStateEdit editMovePoint) {

      // メッセージ
      LandReport landReport = appMediator.getLandReport();

      // 対象
      String[] nameTar = shpSegmentCorrespondDialog.getTarget();
      // 参照
      String[] nameRef = shpSegmentCorrespondDialog.getRefer();

      // An empty or null name list only logs and returns; process1 still publishes empty lists and
      // writes its end messages.
      if (nameTar == null || nameTar.length == 0) {
         ErrorLog.println("SHPSegmentCorrespondAction::process2 null nameTar");
         return;
      }

      if (nameRef == null || nameRef.length == 0) {
         ErrorLog.println("SHPSegmentCorrespondAction::process2 null nameRef");
         return;
      }

      // SHPデータの配列
      ArrayList shpDataTar = new ArrayList(nameTar.length);
      ArrayList shpDataRef = new ArrayList(nameRef.length);

      // With no data open, the named files are read from the dialog's folder; otherwise the
      // already loaded SHPData objects are matched by file name.
      if (shpSegmentCorrespondDialog.isFileOpened() == false) {

         // ファイルを読み込む
         // フォルダ名
         File folder = new File(shpSegmentCorrespondDialog.getFolderName());
         // Each folder problem shows a warning and ends the check before any file is read.
         if (folder.exists() == false) {
            appMediator.showWarningDialog(menuName, "フォルダ[" + folder.getAbsolutePath() + "]がありません");
            return;
         }

         // フォルダ
         if (folder.isDirectory() == false) {
            appMediator.showWarningDialog(menuName, "[" + folder.getAbsolutePath() + "]はフォルダではありません");
            return;
         }

         // フォルダの中のファイル
         File[] files = folder.listFiles();
         if (files == null || files.length == 0) {
            appMediator.showWarningDialog(menuName, "フォルダ[" + folder.getAbsolutePath() + "]にファイルがありません");
            return;
         }

         // フォルダの中のファイルのリスト
         ArrayList fileListTar = new ArrayList(files.length);
         ArrayList fileListRef = new ArrayList(files.length);
         // Names match exactly as whole file names; a file named in both lists is added to both
         // the target and the reference list.
         for (int i = 0; i < files.length; i++) {

            for (int j = 0; j < nameTar.length; j++) {
               if (files[i].getName().compareTo(nameTar[j]) == 0) {
                  fileListTar.add(files[i]);
                  break;
               }
            }

            for (int j = 0; j < nameRef.length; j++) {
               if (files[i].getName().compareTo(nameRef[j]) == 0) {
                  fileListRef.add(files[i]);
                  break;
               }
            }
         }

         int fileSizeTar = fileListTar.size();
         int fileSizeRef = fileListRef.size();

         // Both sides need at least one matching file; for example, three target names found but
         // no reference name found stops here.
         if (fileSizeTar == 0 || fileSizeRef == 0) {
            appMediator.showWarningDialog(menuName, "フォルダ[" + folder.getAbsolutePath() + "]にシェープファイルがありません");
            return;
         }

         // 対象
         for (int i = 0; i < fileSizeTar; i++) {

            File file = (File) fileListTar.get(i);

            // The progress text shows position and path, e.g. "対象 2/5 <path>" while the second of
            // five target files is read.
            measureString0 = "対象 " + (i + 1) + "/" + fileSizeTar + " " + file.getAbsolutePath();

            // シェープファイルを読み込む
            SHPData shpData = SHPReadAction.readShpFile(file, appMediator);
            // A file that readShpFile returns as null is dropped without a message of its own
            // here.
            if (shpData != null) {
               shpDataTar.add(shpData);
            }
         }

         // 参照
         for (int i = 0; i < fileSizeRef; i++) {

            File file = (File) fileListRef.get(i);

            measureString0 = "参照 " + (i + 1) + "/" + fileSizeRef + " " + file.getAbsolutePath();

            // シェープファイルを読み込む
            SHPData shpData = SHPReadAction.readShpFile(file, appMediator);
            if (shpData != null) {
               shpDataRef.add(shpData);
            }
         }

      } else {
         // 開いているファイルを使う

         // SHPDataの配列
         SHPData[] shpDataArray = appMediator.getShpDataArray();
         // A null array means nothing has been read yet, so the open-data option cannot be used.
         if (shpDataArray == null) {
            appMediator.showWarningDialog(menuName, "シェープファイルがリードされていません");
            return;
         }

         // This is the same exact-name matching as the folder branch, applied to getFileName of
         // each open SHPData.
         for (int i = 0; i < shpDataArray.length; i++) {
            for (int j = 0; j < nameTar.length; j++) {

               if (shpDataArray[i].getFileName().compareTo(nameTar[j]) == 0) {
                  shpDataTar.add(shpDataArray[i]);
                  break;
               }
            }

            for (int j = 0; j < nameRef.length; j++) {

               if (shpDataArray[i].getFileName().compareTo(nameRef[j]) == 0) {
                  shpDataRef.add(shpDataArray[i]);
                  break;
               }
            }
         }
      }

      int calSizeTar = shpDataTar.size();
      int calSizeRef = shpDataRef.size();

      // Reached when every read returned null or no open data carried a requested name; the error
      // is only logged.
      if (calSizeTar == 0 || calSizeRef == 0) {
         ErrorLog.println("SHPSegmentCorrespondAction::process2 zero sizeData");
         return;
      }

      // ポリゴンシェープファイルを選択する
      {
         // Only data for which isPoly is true are kept; the warnings below name both polygon and
         // polyline, so both kinds pass this filter.
         ArrayList data = new ArrayList(calSizeTar);
         ArrayList data1 = new ArrayList(calSizeRef);

         // 対象
         for (int i = 0; i < calSizeTar; i++) {
            SHPData shpData = (SHPData) shpDataTar.get(i);
            if (shpData.isPoly()) {
               data.add(shpData);
            }
         }

         // 参照
         for (int i = 0; i < calSizeRef; i++) {
            SHPData shpData = (SHPData) shpDataRef.get(i);
            if (shpData.isPoly()) {
               data1.add(shpData);
            }
         }

         // The counts are replaced by the sizes after filtering, so the zero checks below refer to
         // poly data only.
         calSizeTar = data.size();
         calSizeRef = data1.size();

         if (calSizeTar == 0) {
            appMediator.showWarningDialog(menuName, "対象のシェープデータにポリゴン・ポリラインシェープが含まれていません");
            return;
         }

         if (calSizeRef == 0) {
            appMediator.showWarningDialog(menuName, "参照のシェープデータにポリゴン・ポリラインシェープが含まれていません");
            return;

         }

         shpDataTar = data;
         shpDataRef = data1;
      }

      // 処理
      SHPData[] dataTarArray = new SHPData[shpDataTar.size()];
      SHPData[] dataRefArray = new SHPData[shpDataRef.size()];

      // The lists are copied into typed arrays for process3, casting each element back to SHPData.
      for (int i = 0; i < dataTarArray.length; i++) {
         dataTarArray[i] = (SHPData) shpDataTar.get(i);
      }

      for (int j = 0; j < dataRefArray.length; j++) {
         dataRefArray[j] = (SHPData) shpDataRef.get(j);
      }

      process3(dataTarArray, dataRefArray, checkInfo1, checkInfo2, editMovePoint);
   }

   //====================================================================
   /**
    * メイン処理
    *
    * @param shpDataTar 対象
    * @param shpDataRef 参照
    * @param checkInfo1 警告
    * @param chatDlgConfirm 確認
    * @param editMovePoint UndoableEdit
    */
   //====================================================================
   private void process3(SHPData[] shpDataTar, SHPData[] shpDataRef, CheckInfo checkInfo1, CheckInfo chatDlgConfirm,
         GeoStateEdit editMovePoint) {

      // 処理パラメータ
      double interval = shpSegmentCorrespondDialog.getLengthMinMiliMeter() / 1000.0;
      // Both dialog lengths are given in millimetres and turned into metres, e.g. 5 mm becomes
      // 0.005 and 300 mm becomes 0.3.
      double intervalMax = shpSegmentCorrespondDialog.getLengthMaxMiliMeter() / 1000.0;

      boolean warn1 = shpSegmentCorrespondDialog.isListupMismatch();
      boolean warn2 = shpSegmentCorrespondDialog.isListupMatch();
      boolean movePoint = shpSegmentCorrespondDialog.isMovePoint();
      // warnSHP follows the open-data option: result entries carry the polyline itself only when
      // checking open data, and null when the data came from files.
      boolean warnSHP = shpSegmentCorrespondDialog.isFileOpened();

      process4(shpDataTar, shpDataRef, interval, intervalMax, warn1, warn2, movePoint, warnSHP, checkInfo1,
            chatDlgConfirm, editMovePoint);
   }

   //====================================================================
   /**
    * メイン処理
    *
    * @param shpDataTar 対象
    * @param shpDataRef 参照
    * @param interval 合致
    * @param intervalMax 最長
    * @param warn1 警告1
    * @param warn2 警告2
    * @param movePoint 点を移動する
    * @param warnSHP SHPのまま
    * @param checkInfo1 警告
    * @param chatDlgConfirm 確認
    * @param editMovePoint Undoable
    */
   //====================================================================
   private void process4(SHPData[] shpDataTar, SHPData[] shpDataRef, double interval, double intervalMax,
         boolean warn1, boolean warn2, boolean movePoint, boolean warnSHP, CheckInfo checkInfo1, CheckInfo chatDlgConfirm,
         GeoStateEdit editMovePoint) {

      // メッセージ
      LandReport landReport = appMediator.getLandReport();

      // 参照のタイル
      Rect2d rect2d = new Rect2d();
      // The index is sized from all reference data together: the union of their bounding boxes and
      // the sum of their vertices.
      int vertexCount = 0;

      for (int i = 0; i < shpDataRef.length; i++) {

         // totalBoundary
         rect2d.expand(shpDataRef[i].getBoundingBox());

         // 頂点数
         vertexCount += shpDataRef[i].getVertexCount();
      }

      // With no reference vertex there is nothing to match against, so the check stops with a
      // warning before any tile is built.
      if (vertexCount < 1) {
         landReport.report(Reportable.WARNING, "参照の要素の点数が" + vertexCount + "なので、チェックすることができません");
         landReport.report(Reportable.SEPARATOR, null);
         return;
      }

      // POINT_PER_TILE is passed as the target average vertices per tile, used together with the
      // total vertex count and the bounds.
      CheckSegmentTile checkSegmentTile = new CheckSegmentTile(rect2d, vertexCount, POINT_PER_TILE);

      for (int i = 0; i < shpDataRef.length; i++) {
         SHPPolyline[] shpPolylineArray = shpDataRef[i].getPolylineArray();

         // Reference data without a polyline array add nothing to the index.
         if (shpPolylineArray == null) {
            continue;
         }

         for (int j = 0; j < shpPolylineArray.length; j++) {
            // Each polyline is passed as the source of its segments; selectSegment later reads it
            // back with getSource and casts it to SHPPolyline.
            checkSegmentTile.addPolyline(shpPolylineArray[j].getCount(), shpPolylineArray[j].getX(),
                  shpPolylineArray[j].getY(), shpPolylineArray[j].getZ(), shpPolylineArray[j]);
         }
      }

      // 警告1
      CheckInfo checkInfoWarn1 = new CheckInfo(10000);

      // チェック情報set
      ArrayList arrayList = new ArrayList(1000);

      // 対象
      for (int i = 0; i < shpDataTar.length; i++) {
         // All target files share one arrayList of close pairs and one mismatch list, so sorting
         // and numbering below cover every target file together.
         process5(shpDataTar[i], checkSegmentTile, interval, intervalMax, warn1, warnSHP, arrayList, checkInfoWarn1);

         // 処理中断
         if (measureCanceled) {
            // Returning here also skips the merge at the end, so mismatch entries already gathered
            // in checkInfoWarn1 are not added to checkInfo1.
            return;
         }
      }

      // メッセージ
      if (warn1) {
         landReport.report(Reportable.REPORT, " 一致する線分がない線分の数=" + checkInfoWarn1.size());
      }

      // すべてのチェックセット
      Object[] objects = null;
      // Arrays.sort uses DataSet.compareTo, which orders by distMin and then by distMax, so the
      // smallest gaps come first in the list and in the move pass.
      if (arrayList.size() > 0) {
         objects = arrayList.toArray();
      }

      if (objects != null) {
         // sort
         Arrays.sort(objects);
      }

      // 警告2
      if (warn2) {

         // The counter, last used for mismatch numbering in process5, restarts here so the
         // close-pair entries are numbered from 1.
         consecutiveChecked = 0;
         if (objects != null) {

            for (int i = 0; i < objects.length; i++) {

               DataSet dataSet = (DataSet) objects[i];

               // 警告発行しきい値より長い
               if (dataSet.distMax < interval) {
                  // Only pairs whose farther endpoint is at least interval away are listed; with
                  // interval 0.005, a pair with distMax 0.003 is skipped and one with 0.007 is
                  // listed.
                  continue;
               }

               // 線分の長さ
               double dx = dataSet.tarTermX - dataSet.tarInitX;
               // dx and dy give the target segment's length for the message; the distances are
               // printed in millimetres by multiplying metres by 1000.
               double dy = dataSet.tarTermY - dataSet.tarInitY;

               // ポップアップ
               Point3d point3d = new Point3d((dataSet.tarInitX + dataSet.tarTermX) / 2.0,
                     (dataSet.tarInitY + dataSet.tarTermY) / 2.0, -999.0);

               // hide receives the count before the increment, and the entry is numbered after it:
               // the first entry passes 0 to hide and is added as number 1. When hide is true the
               // entry gets no point.
               boolean hide = AppOpt.hide(consecutiveChecked++);

               // ポップアップ
               checkInfo1.addInfo(consecutiveChecked,
                     dataSet.shpPolylineTar.getFileName()
                           + " わずかに離れている線分 レコード番号=" + dataSet.shpPolylineTar.getRecordNumber() + " 線分の長さ="
                           + Math.sqrt(dx * dx + dy * dy) + " 点間の最短距離=" + dataSet.distMin * 1000.0 + "mm 点間の最長距離="
                           + dataSet.distMax * 1000.0 + "mm 参照=" + dataSet.shpPolylineRef.getFileName() + " "
                           + Fmt.getCoord(point3d, hide),
                     (warnSHP == false) ? null : dataSet.shpPolylineTar, (hide == true) ? null : point3d);

            }
         }

         // メッセージ
         landReport.report(Reportable.REPORT, " わずかに離れている線分の数=" + consecutiveChecked);
      }

      // 点を移動する
      if (movePoint) {

         // The confirm counter starts at zero for each run and is raised by movePoint1 once per
         // reported move.
         consecutiveConfirm = 0;
         if (objects != null) {

            // The threshold is squared so movePoint1 can compare squared lengths without sqrt; for
            // example, 0.005 m becomes 0.000025.
            double minDistance = interval * interval;

            for (int i = 0; i < objects.length; i++) {

               DataSet dataSet = (DataSet) objects[i];

               // 警告発行しきい値より長い
               if (dataSet.distMax < interval) {
                  // Uses the same distMax filter as the list above, so only pairs that were listed
                  // there are candidates for moving.
                  continue;
               }

               // movePoint0 then checks each endpoint separately, so one endpoint of a pair may
               // move while the other stays where it is.
               movePoint0(dataSet, minDistance, warnSHP, chatDlgConfirm, editMovePoint);
            }
         }

         // メッセージ
         landReport.report(Reportable.REPORT, " 移動した点の数=" + consecutiveConfirm);
      }

      // チェック済情報
      checkInfo1.merge(checkInfoWarn1);
   }

   //====================================================================
   /**
    * メイン処理
    *
    * @param shpData 対象
    * @param checkSegmentTile CheckSegmentTile
    * @param interval 合致
    * @param intervalMax 最長
    * @param warn1 一致する線分がない線分を出力する
    * @param warnSHP SHPのまま
    * @param arrayList チェック情報set
    * @param checkInfoWarn1 警告
    */
   //====================================================================
   private void process5(SHPData shpData, CheckSegmentTile checkSegmentTile, double interval, double intervalMax,
         boolean warn1, boolean warnSHP, ArrayList arrayList, CheckInfo checkInfoWarn1) {

      // メッセージ
      appMediator.getLandReport();

      // ポリラインの配列
      SHPPolyline[] polylines = shpData.getPolylineArray();
      // A target without a polyline array adds no entries and leaves the progress fields
      // unchanged.
      if (polylines == null) {
         return;
      }

      // 線分の対応
      ArrayList listPrev = new ArrayList(100);
      ArrayList listCurrent = new ArrayList(100);
      ArrayList listWork1 = new ArrayList(100);

      // カウント用
      consecutiveChecked = 0;

      // 対象進捗状況
      measureString0 = shpData.getFileName();
      // The progress total is the number of polylines in this file, and measureCountCurrent
      // follows the loop index.
      measureCountAll = polylines.length;

      for (int i = 0; i < polylines.length; i++) {

         measureCountCurrent = i;

         // The three lists are made once per file and reused for every polyline, to avoid building
         // new lists for each segment.
         process6(polylines[i], interval, intervalMax, warn1, checkSegmentTile, warnSHP, arrayList, checkInfoWarn1,
               listPrev, listCurrent, listWork1);

         // 処理中断
         if (measureCanceled) {
            // A cancel is seen after each polyline and returns to process4, which checks the same
            // flag and stops as well.
            return;
         }
      }
   }

   //====================================================================
   /**
    * メイン処理
    *
    * @param shpPolyline ポリライン
    * @param interval 合致
    * @param intervalMax 最長
    * @param warn1 一致する線分がない線分を出力する
    * @param checkSegmentTile CheckSegmentTile
    * @param warnSHP SHPのまま
    * @param arrayList チェック情報set
    * @param checkInfoWarn1 警告
    * @param listPrev 前point
    * @param listCurrent 現在point
    * @param listWork1 重複Segment3p
    */
   //====================================================================
   private void process6(SHPPolyline shpPolyline, double interval, double intervalMax, boolean warn1,
         CheckSegmentTile checkSegmentTile, boolean warnSHP, ArrayList arrayList, CheckInfo checkInfoWarn1,
         ArrayList listPrev, ArrayList listCurrent, ArrayList listWork1) {

      int pointSize = shpPolyline.getCount();

      // A polyline with zero or one point has no segment to check.
      if (pointSize <= 1) {
         return;
      }

      // ポリラインの点列
      double[] pointX = shpPolyline.getX();
      double[] pointY = shpPolyline.getY();
      double[] pointZ = shpPolyline.getZ();

      // idxCurrent holds the pick result for the previous distinct vertex; the first pick below
      // fills listPrev with reference candidates within intervalMax of point 0.
      int idxCurrent = 0;

      // 初期値の線分
      idxCurrent = checkSegmentTile.pickPoint(pointX[0], pointY[0], intervalMax, listPrev);

      // Segment j runs from point j-1 to point j, and the j shown in mismatch messages is this
      // end-vertex index.
      int j = 1;
      while (j < pointSize) {

         // A vertex equal in x and y to the previous one makes a zero-length segment; it is
         // skipped without a pick, and listPrev and idxCurrent stay those of the last distinct
         // vertex.
         if (pointX[j - 1] == pointX[j] && pointY[j - 1] == pointY[j]) {

         } else {

            // Only the new end point is picked, because the candidates for the start point carry
            // over in listPrev from the previous step.
            int idxCurrent1;

            // 前の点と重複しない場合だけピックする
            idxCurrent1 = checkSegmentTile.pickPoint(pointX[j], pointY[j], intervalMax, listCurrent);

            DataSet dataSet = null;

            // 重複する線分を得る
            if (idxCurrent > 0 && idxCurrent1 > 0) {
               // A match is searched only when both picks returned a positive value; otherwise
               // dataSet stays null and the segment counts as unmatched.
               dataSet = selectSegment(pointX[j - 1], pointY[j - 1], pointX[j], pointY[j], listPrev, listCurrent,
                     shpPolyline, listWork1);
            }

            // A null result covers both cases: no candidate near either end, or no reference
            // segment that qualifies in selectSegment.
            if (dataSet == null) {

               // 警告1
               if (warn1) {

                  // 線分の長さ
                  double dx = pointX[j] - pointX[j - 1];
                  double dy = pointY[j] - pointY[j - 1];

                  // ポップアップ
                  Point3d point3d = new Point3d((pointX[j - 1] + pointX[j]) / 2.0, (pointY[j - 1] + pointY[j]) / 2.0,
                        Geom3d.calcElevation(pointZ[j - 1], pointZ[j], 0.5));

                  // The mismatch marker is placed at the segment midpoint, with the elevation from
                  // Geom3d.calcElevation at fraction 0.5 of the two z values.
                  boolean hide = AppOpt.hide(consecutiveChecked++);

                  // ポップアップ
                  checkInfoWarn1.addInfo(consecutiveChecked,
                        shpPolyline.getFileName()
                              + " 一致する線分がない レコード番号=" + shpPolyline.getRecordNumber() + " 線分番号=" + j + " 線分の長さ="
                              + Math.sqrt(dx * dx + dy * dy) + "m " + Fmt.getCoord(point3d, hide),
                        (warnSHP == false) ? null : shpPolyline, (hide == true) ? null : point3d);
               }

            } else {

               // 完全には一致しない
               if (dataSet.distMin != 0.0 || dataSet.distMax != 0.0) {
                  // Exact matches, where both endpoint distances are 0, are not collected, because
                  // there is nothing to list or move for them.
                  arrayList.add(dataSet);
               }
            }

            // セットアップ
            listPrev.clear();
            listPrev.addAll(listCurrent);
            // The end vertex's candidates become the start candidates of the next segment, so each
            // vertex is picked only once per polyline.
            idxCurrent = idxCurrent1;
         }

         j++;
      }
   }

   //====================================================================
   /**
    * メイン処理
    *
    * @param init1x シェープの始点
    * @param init1y シェープの始点
    * @param term1x シェープの終点
    * @param term1y シェープの終点
    * @param listPrev 前線分
    * @param listCurrent 現在線分
    * @param coordWork ポリライン
    * @param SegmentList3p 候補
    * @return 最も近い線分のデータ、なければnull
    */
   //====================================================================
   private DataSet selectSegment(double init1x, double init1y, double term1x, double term1y, ArrayList listPrev,
         ArrayList listCurrent, SHPPolyline coordWork,
        
         ArrayList SegmentList3p) {

      // 重複する線分
      int sizePrev = listPrev.size();
      int sizeCurrent = listCurrent.size();

      // An empty candidate list at either end means no segment can be near both endpoints.
      if (sizePrev == 0 || sizeCurrent == 0) {
         return null;
      }

      // SegmentList3p is a buffer owned by the caller (listWork1) and is cleared on each call, so
      // results never carry over.
      SegmentList3p.clear();

      for (int i = 0; i < sizePrev; i++) {
         Object objectPrev = listPrev.get(i);

         // The candidates are the segments found near both the start and the end point, found with
         // contains and therefore by equals.
         if (listCurrent.contains(objectPrev)) {
            SegmentList3p.add(objectPrev);
         }
      }

      int size = SegmentList3p.size();
      if (size == 0) {
         return null;
      }

      // The best candidate is the one with the smallest sum of squared distances between paired
      // endpoints; it starts at infinity so the first qualifying candidate is always taken.
      double distanceSmall = Double.POSITIVE_INFINITY;
      DataSet dataSet = null;

      // 点と線分の距離
      for (int i = 0; i < size; i++) {
         Segment3p segment3p = (Segment3p) SegmentList3p.get(i);

         // init 近い
         boolean initTar = segment3p.isNearToInit(init1x, init1y);
         // isNearToInit is asked for both target endpoints, and each result decides which end of
         // the reference segment that endpoint is paired with.
         boolean termTar = segment3p.isNearToInit(term1x, term1y);

         // 片方の端点だけが始点に近い線分を使う
         if (initTar && termTar || !(initTar || termTar)) {
            // A candidate is used only when exactly one target endpoint tests near its init: both
            // true or both false gives no clear pairing.
            continue;
         }

         Point3d init2cur = (initTar == true) ? segment3p.getInit() : segment3p.getTerm();
         // When initTar is true, init pairs with getInit and term with getTerm; when termTar is
         // true, the pairing is reversed, so the reference direction need not match the target.
         Point3d term2cur = (termTar == true) ? segment3p.getInit() : segment3p.getTerm();

         // 距離
         double dx = init2cur.x - init1x;
         double dy = init2cur.y - init1y;

         double dx1 = term2cur.x - term1x;
         double dy1 = term2cur.y - term1y;

         double d0 = dx * dx + dy * dy;
         double d1 = dx1 * dx1 + dy1 * dy1;
         // Worked example: an init gap of 0.02 m and a term gap of 0.03 m give d0 = 0.0004 and d1
         // = 0.0009, so d2 = 0.0013, with distMin 0.02 and distMax 0.03.
         double d2 = d0 + d1;

         // A strict less-than keeps the earlier candidate when two sums are equal.
         if (d2 < distanceSmall) {

            // set
            dataSet = new DataSet(init1x, init1y, term1x, term1y, init2cur.x, init2cur.y, term2cur.x, term2cur.y,
                  (d0 <= d1) ? Math.sqrt(d0) : Math.sqrt(d1), (d0 >= d1) ? Math.sqrt(d0) : Math.sqrt(d1), coordWork,
                  (SHPPolyline) segment3p.getSource());

            // update
            distanceSmall = d2;
         }
      }

      // Returns null when no candidate passed the pairing test.
      return dataSet;
   }

   //====================================================================
   /**
    * 重複点
    *
    * @param dataSet データ
    * @param minDistance 移動しきい値の2乗
    * @param chkSHP SHPのまま
    * @param checkInfo2 confirm
    * @param editMovePoint Undoable
    */
   //====================================================================
   private void movePoint0(DataSet dataSet, double minDistance, boolean chkSHP, CheckInfo checkInfo2,
         GeoStateEdit editMovePoint) {

      // 重なる点
      if (dataSet.tarInitX != dataSet.refInitX || dataSet.tarInitY != dataSet.refInitY) {
         // An endpoint already equal in x and y to its reference endpoint is left alone; each
         // differing endpoint is moved separately.
         movePoint1(dataSet.tarInitX, dataSet.tarInitY, dataSet.refInitX, dataSet.refInitY, dataSet.shpPolylineTar,
               minDistance, chkSHP, checkInfo2, editMovePoint);
      }

      if (dataSet.tarTermX != dataSet.refTermX || dataSet.tarTermY != dataSet.refTermY) {
         movePoint1(dataSet.tarTermX, dataSet.tarTermY, dataSet.refTermX, dataSet.refTermY, dataSet.shpPolylineTar,
               minDistance, chkSHP, checkInfo2, editMovePoint);
      }
   }

   //====================================================================
   /**
    * 点を移動する
    *
    * @param x1 現在点
    * @param y1 現在点
    * @param x2 移動点
    * @param y2 移動点
    * @param shpPolyline ポリライン
    * @param distanceSquare 移動しきい値の2乗
    * @param chkSHP SHPのまま
    * @param checkInfo2 confirm
    * @param editMovePoint Undoable
    */
   //====================================================================
   private void movePoint1(double x1, double y1, double x2, double y2, SHPPolyline shpPolyline, double distanceSquare,
         boolean chkSHP, CheckInfo checkInfo2, GeoStateEdit editMovePoint) {

      // 移動の概略長さ
      double dx = x2 - x1;
      double dy = y2 - y1;

      // d2 is the squared move length, compared directly with the squared threshold.
      double d2 = dx * dx + dy * dy;

      // A move shorter than the threshold is skipped; with a threshold of 0.000025 (5 mm), a 3 mm
      // move (0.000009) is skipped and a 6 mm move (0.000036) is done. A threshold of 0 or less
      // lets every move through.
      if (distanceSquare > 0.0 && d2 < distanceSquare) {
         return;
      }

      // 状態保持格納
      shpPolyline.storeState(editMovePoint.getPreState());

      // ポリラインの点列
      int numPoint = shpPolyline.getCount();

      double x[] = shpPolyline.getX();
      double y[] = shpPolyline.getY();
      double z[] = shpPolyline.getZ();

      boolean rep1 = false;

      // Every vertex whose x and y exactly equal the old point is overwritten, so repeated
      // vertices at that spot all move together.
      for (int i = 0; i < numPoint; i++) {
         if (x[i] != x1 || y[i] != y1) {
            continue;
         }

         // 上書き
         shpPolyline.setXY(i, x2, y2);

         // 出力最大数制限 1回
         if (rep1 == false) {
            // Only the first vertex moved by this call is reported, so a point repeated in the
            // polyline gives a single confirm entry.
            rep1 = true;

            // ポップアップ
            Point3d point3d = new Point3d(x1, y1, z[i]);

            // The marker keeps the old position and the vertex z; the text reports the move length
            // converted from metres to millimetres.
            boolean hide = AppOpt.hide(consecutiveConfirm++);

            // ポップアップ
            checkInfo2.addInfo(consecutiveConfirm,
                  shpPolyline.getFileName() + " 点を移動 レコード番号=" + shpPolyline.getRecordNumber() + " 移動距離=" + Math.sqrt(d2)
                        * 1000.0 + "mm "
                        + Fmt.getCoord(point3d, hide),
                  (chkSHP == false) ? null : shpPolyline, (hide == true) ? null : point3d);
         }
      }
   }

   //********************************************************************
   /**
    * 距離による並べ替え用データ
    */
   //********************************************************************
   private class DataSet implements Comparable {

      /** 始点 x y */
      double tarInitX;

      /** 始点 x y */
      double tarInitY;

      /** 終点 x y */
      double tarTermX;

      /** 終点 x y */
      double tarTermY;

      /** 始点 x y */
      double refInitX;

      /** 始点 x y */
      double refInitY;

      /** 終点 x y */
      double refTermX;

      /** 終点 x y */
      double refTermY;

      /** 最短距離 */
      double distMin;

      /** 最長距離 */
      double distMax;

      /** ポリライン 対象 */
      SHPPolyline shpPolylineTar;

      /** ポリライン 参照 */
      SHPPolyline shpPolylineRef;

      //===================================================================
      /**
       * コンストラクタ
       *
       * @param startX シェープの始点
       * @param startY シェープの始点
       * @param endX シェープの終点
       * @param endY シェープの終点
       * @param startXNear 引かれた線分の始点
       * @param startYNear 引かれた線分の始点
       * @param endXNear 引かれた線分の終点
       * @param endYNear 引かれた線分の終点
       * @param pointDist 最短距離
       * @param pointDistMax 最長距離
       * @param shpPolyline 対象ポリライン
       * @param shpPolylineRef 参照ポリライン
       */
      //===================================================================
      DataSet(double startX, double startY, double endX, double endY, double startXNear, double startYNear,
            double endXNear, double endYNear, double pointDist, double pointDistMax, SHPPolyline shpPolyline,
            SHPPolyline shpPolylineRef) {

         // The target segment's endpoints are stored as plain values, separate from the polyline
         // arrays.
         tarInitX = startX;
         tarInitY = startY;
         tarTermX = endX;
         tarTermY = endY;

         // The reference endpoints are stored already paired, so refInit belongs to tarInit and
         // refTerm to tarTerm, as chosen in selectSegment.
         refInitX = startXNear;
         refInitY = startYNear;
         refTermX = endXNear;
         refTermY = endYNear;

         // The caller passes distMin no greater than distMax; both are in metres.
         distMin = pointDist;
         distMax = pointDistMax;

         // The target polyline is the one whose vertices movePoint0 may change, and the reference
         // polyline is used only for its file name in messages.
         this.shpPolylineTar = shpPolyline;
         this.shpPolylineRef = shpPolylineRef;
      }

      //===================================================================
      /**
       * 大小判定
       *
       * @param value Object
       * @return 結果
       */
      //===================================================================
      public int compareTo(Object value) {

         // The argument is cast to DataSet, because only DataSet objects are put in the sorted
         // array.
         DataSet dataSet = (DataSet) value;

         // The order is ascending by the nearer endpoint gap first, then by the farther gap.
         if (distMin < dataSet.distMin) {
            return -1;
         }

         if (distMin > dataSet.distMin) {
            return 1;
         }

         if (distMax < dataSet.distMax) {
            return -1;
         }

         if (distMax > dataSet.distMax) {
            return 1;
         }

         // Equal distance pairs compare as 0, and Arrays.sort on objects keeps them in the order
         // they were collected.
         return 0;
      }
   }
}
