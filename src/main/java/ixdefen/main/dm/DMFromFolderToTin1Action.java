/*
 * Builds ground, building and wall triangle meshes (TINs) for each map sheet in a folder of DM
 * files, and writes them as text, DXF and OBJ. The dialog supplies the input folder, the output
 * folders and the options. process10 reads every file once to record its sheet rectangle in a
 * DataSet. process20 then handles the sheets one at a time: processGround triangulates data from
 * every sheet that meets the current sheet widened by the offset, then clips the result back to
 * the sheet. Buildings and walls are raised on that unclipped ground tile, and processSave0 splits
 * the ground against optional river, road and projection TINs before writing. DMData is loaded on
 * demand and dropped after each sheet; roundNumber comes from the first DM data read in a run and
 * is cleared when the run ends.
 */
package ixdefen.main.dm;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMTinPriorityCsv;
import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.obj.OBJWriter;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetPolygonUtil;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 「DMからTIN作成(道路編)」メニューのアクションクラスです。
 *
 */
public class DMFromFolderToTin1Action extends WelraTroAction {

   /**
    * serialVersionUID<br>
    */
   private static final long serialVersionUID = 1L;
   /**
    * メニュー名です。<br>
    */
   private static final String MENU_NAME = "DMからTIN作成(道路編)";

   /**
    * 地表面のTIN作成から除外するクラスコードです。<br>
    */
   private static final int CLASS_CODE_8173 = 8173;
   /**
    * TriPointTileの引数の値です。<br>
    */
   private static final int POLYGON_PER_TILE = 1000;
   /**
    * CheckSegmentTileの引数の値です。<br>
    */
   private static final int SEGMENT_PER_TILE = 10;

   /**
    * 等高線が時計回りか否かです。<br>
    */
   private static final boolean IS_CONTOUR_CLOCKWIZE = true;
   /**
    * 等高線の向きをすべて変えるか否かです。<br>
    */
   private static final boolean IS_ROTATE_ALL = false;

   /**
    * DXFのレイヤーの数です。<br>
    */
   private static final int LAYER_COUNT_6 = 6;
   /**
    * レイヤー名（地表部）です。<br>
    */
   private static final String LAYER_NAME_GROUND = "GROUND";
   /**
    * レイヤー名（建物）です。<br>
    */
   private static final String LAYER_NAME_BUILDING = "BUILDING";
   /**
    * レイヤー名（構囲）です。<br>
    */
   private static final String LAYER_NAME_SURROUDING = "SURROUDING";
   /**
    * レイヤー名（河川）です。<br>
    */
   private static final String LAYER_NAME_RIVER = "RIVER";
   /**
    * レイヤー名（道路）です。<br>
    */
   private static final String LAYER_NAME_ROAD = "ROAD";
   /**
    * レイヤー名（射影部）です。<br>
    */
   private static final String LAYER_NAME_PROJECTION = "PROJECTION";

   //-------------------------------------------------------------------------------------
   /**
    * TriPointClipRectで使う丸め設定です。<br>
    */
   private RoundNumber roundNumber = null;
   /**
    * このクラス用の「DMからTIN作成」ダイアログです。<br>
    * 初回起動時には、生成して使い回す。<br>
    */
   private DMFromFolderToTin1Dialog dmFromFolderToTin1Dialog;

   //-------------------------------------------------------------------------------------
   /**
    * インスタンスを生成します。<br>
    *
    * @param isEnabled 有効性
    * @param appMediator アプリケーション・メディエータ
    */
   public DMFromFolderToTin1Action(boolean isEnabled, AppMediator appMediator) {
      super(MENU_NAME, isEnabled, appMediator);
   }

   /**
    * Each of the two checks can set hasLicense to true, and the second is tested even when the
    * first has already passed. This method never sets the flag to false.
    */
   private void processCheckLicense() {
      if (OptOpt.option_shinei2170_co_jp_20200828()) {
         hasLicense = true;
      }
      if (AppOpt.isLicenseOK()) {
         hasLicense = true;
      }
   }

   /**
    * アクションを実行するためのダイアログを表示します。<br>
    *
    * @return ダイアログでOKボタンが押されたとき trueを、 <br>
    * キャンセルされたとき falseを返します。<br>
    */
   @Override
   public boolean processDialog() {
      // The license state is refreshed before the dialog opens. Without a license the user must
      // confirm before going on, and the save methods later use !hasLicense to choose pencil-draw
      // output.
      processCheckLicense();
      if (!hasLicense) {
         // Declining the confirmation cancels the whole action before the dialog is shown.
         if (!appMediator.showConfirmDialog(
               MENU_NAME,
               "ライセンスが設定されていないので、一部のデータが保存されません")) {
            return false;
         }
      }

      String className = Util.getClassName();
      LandFrame landFrame = appMediator.getLandFrame();
      // The dialog is built, packed and centred only on the first call. Later calls only re-run
      // initialize, so the size and position set the first time are kept.
      if (dmFromFolderToTin1Dialog == null) {
         dmFromFolderToTin1Dialog =
            new DMFromFolderToTin1Dialog(
               MENU_NAME,
               className,
               null,
               appMediator);
         dmFromFolderToTin1Dialog.initialize();
         dmFromFolderToTin1Dialog.pack();
         dmFromFolderToTin1Dialog.setLocationToCenter(landFrame);
      } else {
         dmFromFolderToTin1Dialog.initialize();
      }
      dmFromFolderToTin1Dialog.setVisible(true);
      // Cancelling the dialog stops here, so the input path below is only checked once the user
      // has pressed OK.
      if (!dmFromFolderToTin1Dialog.isOK()){
         return false;
      }
      
      String openDm = dmFromFolderToTin1Dialog.getOpenDm();
      // A null or empty path is treated as no input. process02 runs the same test again, because
      // the batch path never comes through this method.
      if (openDm == null || openDm.length() == 0) {
         appMediator.showWarningDialog("入力ファイルが指定されていません");
         return false;
      }
      File fileOpenDm = new File(openDm);
      if (!fileOpenDm.exists()) {
         appMediator.showWarningDialog(
            "入力フォルダ[" + fileOpenDm + "]がありません");
         return false;
      }
      return true;
   }
   
   /**
    * バッチ処理のためにダイアログを準備します。<br>
    * ダイアログは表示しません。<br>
    */
   public void processDialogForBatch(File currentFolder, Reportable batchReportable) {
      // Does the same setup as processDialog, but skips the license confirmation and never shows
      // the dialog. On the first call currentFolder goes to the constructor; on later calls
      // updateIni(true, currentFolder) refreshes the existing dialog before initialize runs.
      processCheckLicense();
      String className = Util.getClassName();
      LandFrame landFrame = appMediator.getLandFrame();
      if (dmFromFolderToTin1Dialog == null) {
         dmFromFolderToTin1Dialog =
            new DMFromFolderToTin1Dialog(
               MENU_NAME,
               className,
               currentFolder, appMediator);
         dmFromFolderToTin1Dialog.initialize();
         dmFromFolderToTin1Dialog.pack();
         dmFromFolderToTin1Dialog.setLocationToCenter(landFrame);
      } else {
         dmFromFolderToTin1Dialog.updateIni(true, currentFolder);
         dmFromFolderToTin1Dialog.initialize();
      }
   }

   /**
    * ダイアログで確認した後の処理です。<br>
    *
    * @param checkInfo チェックインフォ
    * @param editCheckInfo 編集チェックインフォ
    * @param undoReceiver UNDO受信機(使用しない)
    * @return trueが返ります。<br>
    */
   @Override
   public boolean process00(
      CheckInfo checkInfo,
      CheckInfo editCheckInfo,
      GeoStateEdit undoReceiver) {
      // undoReceiver is not passed on. The result is true whether or not process01 produced any
      // output.
      process01(checkInfo, editCheckInfo);
      return true;
   }

   //-------------------------------------------------------------------------------------
   /**
    * process00のリンク先です。<br>
    *
    * @param checkInfo チェックインフォ
    * @param editCheckInfo 編集のためのチェックインフォ
    */
   private void process01(CheckInfo checkInfo, CheckInfo editCheckInfo) {
      // A missing license only adds a warning to the report. Processing still runs, and the
      // outputs are written in pencil-draw mode.
      if (!hasLicense) {//ライセンスがない
         landReport.report(
            Reportable.WARNING,
            menuName + " - ライセンスが設定されていません");
      }

      // The finally block clears roundNumber so that the next run takes it from its own first DM
      // data. processGround only fills roundNumber while it is null.
      try {
         process02(checkInfo, editCheckInfo);
      } finally {
         roundNumber = null;
      }
   }

   /**
    * ダイアログで確認した後の処理の下請メソッドです。<br>
    *
    * @param checkInfo チェックインフォ
    * @param editCheckInfo 編集のためのチェックインフォ
    */
   private void process02(CheckInfo checkInfo, CheckInfo editCheckInfo) {

      // The input path is checked again here. This is the only check on the batch path, which
      // bypasses processDialog.
      String openDm = dmFromFolderToTin1Dialog.getOpenDm();
      if (openDm == null || openDm.length() == 0) {
         appMediator.showWarningDialog("入力ファイルが指定されていません");
         return;
      }
      File fileOpenDm = new File(openDm);
      if (!fileOpenDm.exists()) {
         appMediator.showWarningDialog(
            "ファイル[" + openDm + "]がありません");
         return;
      }
      // listupDmFiles returns null when the folder holds no DM files. The run stops with a warning
      // in that case.
      File[] fileOpenDmArray = DMFileUtil.listupDmFiles(
         fileOpenDm,
         landReport);
      if (fileOpenDmArray == null) { //当該フォルダにDMファイルがない。
         landReport.report(
            Reportable.WARNING,
            fileOpenDm.getAbsolutePath()
               + "に.dmあるいは.kihがありません");
         return;
      }

      // Each of the three output folders is optional. An empty entry turns that output off. A
      // folder that does not exist gives a warning and is set to null, which also turns that
      // output off instead of stopping the run; each save method returns early when its folder is
      // null.
      File fileSaveTinTxtGround = null;
      String saveTinTxtGround = dmFromFolderToTin1Dialog.getSaveTinTxtGround();
      if (saveTinTxtGround != null && saveTinTxtGround.length() > 0) {
         fileSaveTinTxtGround = new File(saveTinTxtGround);
         if (fileSaveTinTxtGround.exists()) {
            landReport.report(
               Reportable.REPORT,
               "TIN出力フォルダ = " + fileSaveTinTxtGround.getAbsolutePath());
         } else {
            appMediator.showWarningDialog(
               "出力フォルダ " + fileSaveTinTxtGround.getAbsolutePath() + " がありません");
            fileSaveTinTxtGround = null;
         }
      }

      File fileSaveTinDxfWhole = null;
      String saveTinDxfWhole = dmFromFolderToTin1Dialog.getSaveTinDxfWhole();
      if (saveTinDxfWhole != null && saveTinDxfWhole.length() > 0) {
         fileSaveTinDxfWhole = new File(saveTinDxfWhole);
         if (fileSaveTinDxfWhole.exists()) {
            landReport.report(
               Reportable.REPORT,
               "TIN出力フォルダ = " + fileSaveTinDxfWhole.getAbsolutePath());
         } else {
            appMediator.showWarningDialog(
               "出力フォルダ " + fileSaveTinDxfWhole.getAbsolutePath() + " がありません");
            fileSaveTinDxfWhole = null;
         }
      }

      File fileSaveTinObjWhole = null;
      String saveTinObjWhole = dmFromFolderToTin1Dialog.getSaveTinObjWhole();
      if (saveTinObjWhole != null && saveTinObjWhole.length() > 0) {
         fileSaveTinObjWhole = new File(saveTinObjWhole);
         if (fileSaveTinObjWhole.exists()) {
            landReport.report(
               Reportable.REPORT,
               "TIN出力フォルダ = " + fileSaveTinObjWhole.getAbsolutePath());
         } else {
            appMediator.showWarningDialog(
               "出力フォルダ " + fileSaveTinObjWhole.getAbsolutePath() + " がありません");
            fileSaveTinObjWhole = null;
         }
      }

      // 処理に入る ---------------------------------------------------------------

      double offsetDistance = dmFromFolderToTin1Dialog.getOffsetDistance();
      // The offset is only reported here. processGround reads it again and uses it to widen each
      // sheet rectangle.
      landReport.report(
         Reportable.REPORT,
         "DM入力フォルダ = " + fileOpenDm.getAbsolutePath());
      landReport.report(
         Reportable.REPORT,
         "図郭からのオフセット = " + offsetDistance);

      //ファイルの列挙
      DataSet[] dataSetArray = process10(fileOpenDmArray, checkInfo);
      // A null result means the run was cancelled or no file could be read. Either way nothing is
      // written.
      if (dataSetArray == null) {
         return; //キャンセルされたか、読み込めたファイルがない
      }
      // Cancelling after process10 has finished its loop is caught here, before any TIN work
      // starts.
      if (measureCanceled) {
         return;
      }

      process20(
         dataSetArray,
         fileSaveTinTxtGround,
         fileSaveTinDxfWhole,
         fileSaveTinObjWhole,
         editCheckInfo);
      // Moves the report view to its newest row once every sheet has been handled.
      appMediator.showReportLastRow();
   }

   //---------------------------------------------------------------------------------
   /*
    * 図郭矩形の配置を確認します。
    * 同時にcheckInfoに加えます。
    * @param fileOpenDmArray DMファイル配列 
    * @param checkInfo 配置情報の詳細
    */
   private DataSet[] process10(File[] fileOpenDmArray, CheckInfo checkInfo) {
      // Each DM file is read here only to get its sheet rectangle. The DMData object is not kept,
      // so DataSet.getDmData reads the file again later when it is needed.
      ArrayList arrayList = new ArrayList(fileOpenDmArray.length);
      // consecutiveChecked numbers the checkInfo entries from 1, one per file read successfully.
      consecutiveChecked = 0;
      measureString0 = "図郭の配置を確認";
      measureCountAll = fileOpenDmArray.length;

      for (int i = 0; i < fileOpenDmArray.length; i++) {
         measureCountCurrent = i;
         measureString1 =
            (i + 1) + " / " + fileOpenDmArray.length + " " + fileOpenDmArray[i].getName();

         // A file that cannot be read returns null. It is skipped without a report and gets no
         // DataSet.
         DMData dmData = DMReadAction.createDmData(fileOpenDmArray[i], appMediator); //DMファイルを読み込む
         if (dmData == null) {
            continue;
         }
         // The sheet rectangle is cloned so that the DataSet does not share it with the DMData
         // object, which is discarded.
         Rect2d rect2dSheet = (Rect2d) dmData.getSheetRect().clone(); //図郭矩形
         arrayList.add(new DataSet(fileOpenDmArray[i], rect2dSheet)); //1ファイル
         if (checkInfo != null) {
            // The data bounding box is widened to include the sheet rectangle. The box outline and
            // centre added to checkInfo then cover both the sheet frame and any data that lies
            // outside it.
            Rect3d rect3dBoundingBox = dmData.getBoundingBox();
            rect3dBoundingBox.expand(rect2dSheet);
            Polyline3d polyline3dBox = rect3dBoundingBox.createPolyline3dBox1();
            Point3d point3dCenter = rect3dBoundingBox.createPoint3d();
            consecutiveChecked++;
            checkInfo.addInfo(
               consecutiveChecked,
               fileOpenDmArray[i].getName(),
               polyline3dBox,
               point3dCenter,
               polyline3dBox);
         }

         // When cancelled, the method returns null, which process02 treats the same as having no
         // files.
         if (measureCanceled) {
            return null;
         }
      }

      // If every file failed to read, null is returned instead of an empty array.
      if (arrayList.isEmpty()) {
         return null;
      }
      //戻り値の生成
      Object[] objectArray = arrayList.toArray();
      DataSet[] d = new DataSet[objectArray.length];
      System.arraycopy(objectArray, 0, d, 0, objectArray.length);
      return d;
   }

   /**
    * 全ファイルのTIN作成と保存です。<br>
    *
    * @param dataSetArray データ配列
    * @param fileSaveTinTxtGround TINのテキストファイルの保存フォルダ
    * @param fileSaveTinDxfWhole DXFの保存フォルダ
    * @param fileSaveTinObjWhole OBJの保存フォルダ
    * @param editCheckInfo チェックインフォ
    */
   private void process20(
      DataSet[] dataSetArray,
      File fileSaveTinTxtGround,
      File fileSaveTinDxfWhole,
      File fileSaveTinObjWhole,
      CheckInfo editCheckInfo) {
        
      // The river, road and projection TINs are each loaded once, before the sheet loop, and
      // shared by every sheet. A blank entry, a missing file or a failed read leaves the tile
      // null, and processSave0 then skips that split.
      TriPointTile triPointTileForRiver = null;
      String openTinTxtRiver = dmFromFolderToTin1Dialog.getOpenTinTxtRiver();
      if (openTinTxtRiver != null && openTinTxtRiver.length() > 0) {
         File fileOpenTinTxtRiver = new File(openTinTxtRiver);
         if (fileOpenTinTxtRiver.exists()) {
            triPointTileForRiver = TINTxtReader.createTriPointTile(fileOpenTinTxtRiver, landReport);
            if (triPointTileForRiver != null) {
               Chk.wrt("DMFromFolderToTin1Action::process20" 
                  + " triPointTileForRiver size = " + Fmt.insertComma(triPointTileForRiver.size()));
            }
         } else {
            landReport.report(
               Reportable.WARNING, 
               "河川のTIN(.txt)ファイルがありません " + fileOpenTinTxtRiver.getAbsolutePath());
         }
      }
      TriPointTile triPointTileForRoad = null;
      String openTinTxtRoad = dmFromFolderToTin1Dialog.getOpenTinTxtRoad();
      if (openTinTxtRoad != null && openTinTxtRoad.length() > 0) {
         File fileOpenTinTxtRoad = new File(openTinTxtRoad);
         if (fileOpenTinTxtRoad.exists()) {
            triPointTileForRoad = TINTxtReader.createTriPointTile(fileOpenTinTxtRoad, landReport);
            if (triPointTileForRoad != null) {
               Chk.wrt("DMFromFolderToTin1Action::process20"
                  + " triPointTileForRoad size = " + Fmt.insertComma(triPointTileForRoad.size()));
            }
         } else {
            landReport.report(
                Reportable.WARNING, 
                "道路のTIN(.txt)ファイルがありません " + fileOpenTinTxtRoad.getAbsolutePath());
         }
      }
      TriPointTile triPointTileForProjection = null;
      String openTinTxtProjection = dmFromFolderToTin1Dialog.getOpenTinTxtProjection();
      if (openTinTxtProjection != null && openTinTxtProjection.length() > 0) {
         File fileOpenTinTxtProjection = new File(openTinTxtProjection);
         if (fileOpenTinTxtProjection.exists()) {
            triPointTileForProjection = TINTxtReader.createTriPointTile(fileOpenTinTxtProjection, landReport);
            if (triPointTileForProjection != null) {
               Chk.wrt("DMFromFolderToTin1Action::process20"
                   + " triPointTileForProjection size = "
                   + Fmt.insertComma(triPointTileForProjection.size()));
            }
         } else {
            landReport.report(
               Reportable.WARNING, 
               "射影部のTIN(.txt)ファイルがありません " + fileOpenTinTxtProjection.getAbsolutePath());
         }
      }

      // consecutiveConfirm numbers the editCheckInfo entries across all sheets. processBuilding2
      // and the save methods increment it.
      consecutiveConfirm = 0;
      measureString0 = "TIN作成と保存";
      measureCountAll = dataSetArray.length;
      // Each pass handles one sheet, index i, but can read DM data from any other sheet whose
      // rectangle it needs.
      for (int i = 0; i < dataSetArray.length; i++) {
         measureCountCurrent = i;
         measureString1 =
            (i + 1)
               + " / "
               + dataSetArray.length
               + " "
               + dataSetArray[i].fileOpenDm.getName();

         // Returns without output when the ground TIN for this sheet is empty or cancelled. Later
         // sheets are still processed unless measureCanceled is set.
         process21(i, dataSetArray,
             triPointTileForRiver,
             triPointTileForRoad, 
             triPointTileForProjection,
             fileSaveTinTxtGround,
             fileSaveTinDxfWhole,
             fileSaveTinObjWhole,
             editCheckInfo);

         //一応、念のためDMデータを削除する。
         for (int j = 0; j < dataSetArray.length; j++) {
            // All loaded DMData is dropped after every sheet, so the files a sheet needs are read
            // from disk again for the next sheet.
            dataSetArray[j].deleteDmData();
         }
         System.gc();
         // The cancel check comes after the cleanup, so a cancelled run still frees the data it
         // has loaded.
         if (measureCanceled) {
            break;
         }
      }
      //終わったときは、DMデータを削除する。
      for (int i = 0; i < dataSetArray.length; i++) {
         // This final cleanup also covers the path where the loop was left early through break.
         dataSetArray[i].deleteDmData();
      }
   }

   /*
    * 1ファイル単位のTIN作成と保存です。<br>
    */
   private void process21(
             int index, DataSet[] dataSetArray,
             TriPointTile triPointTileForRiver,
             TriPointTile triPointTileForRoad, 
             TriPointTile triPointTileForProjection,
             File fileSaveTinTxtGround,
             File fileSaveTinDxfWhole,
             File fileSaveTinObjWhole,
             CheckInfo editCheckInfo) {
      // The order matters here. processGround stores the unclipped ground tile in
      // triPointTileGroundExt, and both the building and the wall steps read their ground heights
      // from that tile.
      try {
         TriPoint[] triPointGround =
            processGround(index, dataSetArray, editCheckInfo);
         // With no ground triangles, the sheet gets no buildings, no walls and no files.
         if (triPointGround == null || triPointGround.length == 0) {
            return;
         }
         if (measureCanceled) {
            return;
         }

         // This can return null when there is no tile, no matching building or no triangles left
         // after clipping. The save step then treats the building layer as absent.
         TriPoint[] triPointBuilding =
            processBuilding0(
               index,
               dataSetArray,
               dataSetArray[index].triPointTileGroundExt,
               editCheckInfo);
         TriPoint[] triPointSurroundingArea =
            processSurroundingArea0(
               index,
               dataSetArray,
               dataSetArray[index].triPointTileGroundExt,
               editCheckInfo);

         //全三角ポリゴンをまとめる
         ArrayList arrayList = new ArrayList();
         for (int i = 0; i < triPointGround.length; i++) {
            arrayList.add(triPointGround[i]);
         }
         if (triPointBuilding != null) {
            for (int i = 0; i < triPointBuilding.length; i++) {
               arrayList.add(triPointBuilding[i]);
            }
         }
         if (triPointSurroundingArea != null) {
            for (int i = 0; i < triPointSurroundingArea.length; i++) {
               arrayList.add(triPointSurroundingArea[i]);
            }
         }

         //三角ポリゴンをファイル出力する
         processSave0(
            dataSetArray[index],
            triPointGround,
            triPointBuilding,
            triPointSurroundingArea, 
            triPointTileForRiver,
            triPointTileForRoad,
            triPointTileForProjection,
            fileSaveTinTxtGround,
            fileSaveTinDxfWhole,
            fileSaveTinObjWhole,
            editCheckInfo);
      } finally {
         // The ground tile is cleared even after an early return or an exception, so it does not
         // carry over to the next sheet.
         dataSetArray[index].triPointTileGroundExt = null; //TriPointのワークデータをnull
      }
   }

   //-------------------------------------------------------------------------------------
   /*
    * 図郭単位の地表分のTINを作成します。
    * @param index データ番号
    * @param dataSetArray データ配列
    * @param checkAllInfo 配置情報の詳細
    * @return 図郭でクリップしたTIN三角ポリゴン
    */
   private TriPoint[] processGround(
      int index,
      DataSet[] dataSetArray,
      CheckInfo checkAllInfo) {

      // The sheet is widened by the offset on every side, so triangles near its edge are built
      // using the neighbouring sheets' data. For example, a sheet from 0 to 1000 with an offset of
      // 50 becomes an area from -50 to 1050 on both axes.
      double offsetDistance = dmFromFolderToTin1Dialog.getOffsetDistance();

      Rect2d rect2dArea = (Rect2d) dataSetArray[index].rect2dSheet.clone();
      rect2dArea.minX -= offsetDistance;
      rect2dArea.minY -= offsetDistance;
      rect2dArea.maxX += offsetDistance;
      rect2dArea.maxY += offsetDistance;
      //範囲矩形と図郭矩形が交差するファイルの中の点の数を集計
      Rect3d rect3dBoundingBox = new Rect3d(); //交差するファイルのデータ範囲
      int totalPointCount = 0;
      // First pass over the sheets that meet the widened area: it adds up their vertex counts and
      // merges their bounding boxes. These totals size the segment tile, the creator and the
      // result tile.
      for (int i = 0; i < dataSetArray.length; i++) {
         Rect2d rect2d =
            dataSetArray[i].rect2dSheet.getIntersection(rect2dArea);
         if (rect2d != null) { //範囲矩形と図郭矩形が交差する
            DMData dmData = dataSetArray[i].getDmData();
            if (dmData == null) {
               continue;
            }
            rect3dBoundingBox.union(dmData.getBoundingBox());
            int count = dmData.getVertexCount(true);
            totalPointCount += count;
            if (measureCanceled) {
               return null;
            }
         }
      }
      Chk.wrt(
         "DMFromFolderToTin1Action::processGround"
            + " index="
            + index
            + " totalPointCount="
            + totalPointCount);

      Rect2d rect2dBoundingBox =
         new Rect2d(
            rect3dBoundingBox.minX,
            rect3dBoundingBox.minY,
            rect3dBoundingBox.maxX,
            rect3dBoundingBox.maxY);
      // The segment tile covers the merged data box and is sized from the point count, with
      // SEGMENT_PER_TILE as its per-tile setting.
      CheckSegmentTile checkSegmentTile =
         new CheckSegmentTile(
            rect2dBoundingBox,
            totalPointCount,
            SEGMENT_PER_TILE); //新規に生成

      //図郭外周以外のラインをチェック用タイルへ送る。
      for (int i = 0; i < dataSetArray.length; i++) {
         // Second pass: every line except the sheet-frame lines goes into the segment tile. This
         // must finish before the third pass, because sendPolylineToTinCreator is given the filled
         // tile.
         Rect2d rect2d =
            dataSetArray[i].rect2dSheet.getIntersection(rect2dArea);
         if (rect2d != null) {
            DMData dmData = dataSetArray[i].getDmData();
            if (dmData == null) {
               continue;
            }
            dmData.sendNotOutskirtsPolylineToProcessor(
               checkSegmentTile,
               true,
               dmFromFolderToTin1Dialog.isCoastlineOutskirts());
            if (measureCanceled) {
               return null;
            }
         }
      }

      // The dialog writes its options into createInfo before the creator is built from it.
      TINCreateInfo createInfo =
         new TINCreateInfo(16);
      //ダイアログのオプションを設定
      dmFromFolderToTin1Dialog.getOptions(createInfo);
      // The creator is sized from the data box but restricted to the widened area, so its
      // triangles do not reach past the offset.
      TINCreator creator =
         new TINCreator(rect2dBoundingBox, totalPointCount, createInfo);
      //オフセットした範囲矩形で制限する。
      creator.setRestrictRectangle(rect2dArea);

      // The priority CSV is optional. If it cannot be read, null is passed on instead of a
      // half-read table.
      DMTinPriorityCsv priority = new DMTinPriorityCsv();
      boolean ok = priority.readCsvFile(landReport); //優先度のための設定ファイル
      if (!ok) {
         priority = null;
      }

      //------------------------------------------
      //建物と構囲を除く地表面の線・点のクラスを許可します。
      boolean[] classCodeEnableArray = new boolean[10000];
      // The table is indexed by class code and covers codes 0 to 9999. Every code starts enabled;
      // 8173, the building codes, the surrounding-area codes and the codes listed below are then
      // turned off for the ground TIN.
      for (int i = 0; i < classCodeEnableArray.length; i++) {
         classCodeEnableArray[i] = true;
      }

      classCodeEnableArray[CLASS_CODE_8173] = false;

      //建物のクラスコードを除外
      for (int i = 0; i < classCodeEnableArray.length; i++) {
         // Building and wall classes are left out of the ground surface because processBuilding0
         // and processSurroundingArea0 build them separately on top of it.
         if (DMInfo.isBuilding(i)) {
            classCodeEnableArray[i] = false;
         }
      }

      //構囲のクラスコードを除外
      for (int i = 0; i < classCodeEnableArray.length; i++) {
         if (DMInfo.isSurroundingArea(i)) {
            classCodeEnableArray[i] = false;
         }
      }

      // These six codes are also kept out of the ground TIN.
      classCodeEnableArray[2107] = false;
      classCodeEnableArray[2203] = false;
      classCodeEnableArray[2204] = false;
      classCodeEnableArray[2205] = false;
      classCodeEnableArray[2206] = false;
      classCodeEnableArray[2401] = false;

      // The contour step is taken only from the first DM data that meets the area. Later files do
      // not change it.
      boolean first = true;
      //DMファイル配列の中から矩形が交差するDMファイルのみ処理する。
      for (int i = 0; i < dataSetArray.length; i++) {
         Rect2d rect2d =
            dataSetArray[i].rect2dSheet.getIntersection(rect2dArea);
         if (rect2d != null) {
            DMData dmData = dataSetArray[i].getDmData();
            if (dmData == null) {
               continue;
            }

            // Third pass: the enabled lines are sent first, filtered against the segment tile, and
            // then the enabled points from the same file.
            dmData.sendPolylineToTinCreator(
               classCodeEnableArray,
               dmFromFolderToTin1Dialog.isIgnoreHiddenContour(),
               dmFromFolderToTin1Dialog.isCoastlineOutskirts(),
               priority,
               0.0,
               checkSegmentTile,
               creator);
            dmData.sendPointToTinCreator(classCodeEnableArray, creator);
            if (classCodeEnableArray[CLASS_CODE_8173]) {
               dmData.sendAnnotationToProcessor(creator);
            }
            if (first) {
               createInfo.setContourStep(dmData.getContourStepMain());
               first = false;
            }
            // roundNumber is filled only once per run, from the first DM data reached, and every
            // sheet's clip then uses it. process01 clears it when the run ends.
            if (roundNumber == null) {
               roundNumber = dmData.createRoundNumber();
            }

            if (measureCanceled) {
               return null;
            }
         }
      }

      //------------------------------------------
      //線と点の追加が終了したのでTIN作成クラスを動かす
      creator.setUp();

      // setUp has just been called, after all lines and points were added. It must come before
      // createTIN. A Monitor is then spawned on the creator, attached to the main frame.
      LandFrame landFrame = appMediator.getLandFrame();
      new Monitor(creator, this.menuName + " : 参照TIN作成中")
         .spawn(landFrame);
      //少し余裕を取るため数を2倍しておきます。
      TriPointTile triPointTile =
         new TriPointTile(rect2dArea, totalPointCount * 2, POLYGON_PER_TILE);
      // The result tile covers the widened area. Its capacity is set to twice the point count, so
      // 5,000 points give 10,000.
      boolean ok2 = creator.createTIN(triPointTile); //TIN作成
      // Cancelled and failed runs get different warnings. Both return null, so process21 skips
      // this sheet.
      if (!ok2) {
         if (creator.isCanceled()) {
            landReport.report(
               Reportable.WARNING,
               "TIN作成がキャンセルされました");
         } else {
            landReport.report(Reportable.WARNING, "TIN作成に失敗しました");
         }
         return null;
      }

      // An empty TIN gives null with no warning. The warning for an empty clip result comes
      // further down.
      int count = triPointTile.size();
      Chk.wrt(
         "DMFromFolderToTin1Action::processGround "
            + dataSetArray[index].fileOpenDm.getName()
            + " count="
            + count);
      if (count <= 0) {
         return null;
      }

      int triPointCount = triPointTile.size();

      //図郭矩形でクリップする。
      TriPointClipRect triPointClipRect =
         new TriPointClipRect(
            dataSetArray[index].rect2dSheet.minX,
            dataSetArray[index].rect2dSheet.minY,
            dataSetArray[index].rect2dSheet.maxX,
            dataSetArray[index].rect2dSheet.maxY,
            triPointCount,
            roundNumber);
      // Triangles are clipped to the exact sheet rectangle, without the offset, using roundNumber.
      // The tile size is passed as the expected count.
      triPointTile.sendTriPointToProcessable(triPointClipRect);
      ArrayList arrayList = triPointClipRect.getTriPointList();

      // No triangles inside the sheet means the sheet gets no output; this case is reported as a
      // warning.
      if (arrayList == null || arrayList.size() <= 0) {
         landReport.report(
            Reportable.WARNING,
            dataSetArray[index].fileOpenDm.getAbsolutePath()
               + "からのTINはありません");
         return null;
      }

      if (measureCanceled) {
         return null;
      }
      // The unclipped, widened tile is kept for the building and wall steps. They can then find
      // ground heights for footprints that reach past the sheet edge. It is stored only after the
      // cancel check has passed.
      dataSetArray[index].triPointTileGroundExt = triPointTile;

      // Only the clipped triangles are returned. They become the ground layer and the text output.
      return TriPointUtil.systemArraycopy(arrayList);
   }

   /**
    * 建物のTIN作成です。<br>
    * 屋根と壁を作成し、図郭でクリッピングします。<br>
    *
    * @param index データ番号
    * @param dataSetArray データ配列
    * @param triPointTileGround 地表部のみの三角構成点のタイル
    */
   private TriPoint[] processBuilding0(
      int index,
      DataSet[] dataSetArray,
      TriPointTile triPointTileGround,
      CheckInfo editCheckInfo) {
      // Without a ground tile no heights can be found, so buildings are skipped and the event is
      // written to the error log.
      if (triPointTileGround == null) {
         ErrorLog.println(
            "DMFromFolderToTin1Action::processBuilding0 triPointTileGround is null");
         return null;
      }

      // processBuilding1 gathers candidates from every loaded file and not only from this sheet.
      // The clip below keeps just the triangles that fall inside this sheet.
      TriPoint[] triPointArray =
         processBuilding1(index, dataSetArray, triPointTileGround, editCheckInfo);
      if (triPointArray == null) {
         return null;
      }

      //図郭でクリッピングします。
      Rect2d rect2d = dataSetArray[index].getRect2dSheet();
      // The clip uses the sheet rectangle without the offset, so walls and roofs stop at the same
      // frame as the ground.
      TriPoint[] resultTriPointArray =
         TINUtil.getClippedTriPoint(
            triPointArray,
            rect2d.minX,
            rect2d.minY,
            rect2d.maxX,
            rect2d.maxY,
            null);
      return resultTriPointArray;
   }

   /**
    * DMデータをもとにPolygonOutsideの建物のTIN作成をします。<br>
    *
    * @param index データ番号
    * @param dataSet DMデータ
    */
   private TriPoint[] processBuilding1(
      int index,
      DataSet[] dataSet,
      TriPointTile triPointTileGround,
      CheckInfo editCheckInfo) {
      // Every DataSet is visited, and getDmData loads any file not yet in memory. A polyline
      // qualifies when it has a building class code, figure kind 0, a real-data kind other than
      // terrain surface, and 3D coordinates.
      ArrayList arrayList = new ArrayList();
      for (int i = 0; i < dataSet.length; i++) {
         DMData data = dataSet[i].getDmData();
         if (data == null) {
            continue;
         }
         DMPolyline[] dmPolylines = data.getDmPolylineArray();
         if (dmPolylines == null) {
            continue;
         }

         for (int j = 0; j < dmPolylines.length; j++) {
            if (DMInfo.isBuilding(dmPolylines[j].getClassCode())
               && //建物
               dmPolylines[j].getFigureKind()
                  == 0
               &&
               DMInfo.isRealDataKindOtherThanTerrainSurfade(
                  dmPolylines[j].getRealDataKindInt())
               && //地表面でない
               dmPolylines[j].is3D()) { //3D
               arrayList.add(dmPolylines[j]); //arrayList<DMPolyline>
            }
         }
      }

      Chk.wrt(
         "DMFromFolderToTin1Action::processBuilding1"
            + " arrayList.size = "
            + arrayList.size());
      // When nothing qualifies, an ATTENTION entry names the current sheet's file and null is
      // returned.
      if (arrayList.isEmpty()) {
         landReport.report(
            Reportable.ATTENTION,
            "建物のTIN作成で、該当する要素はありません "
               + dataSet[index].fileOpenDm.getName());
         return null;
      }
      DMPolyline[] dmPolylineArray = DMPolylineUtil.systemArraycopy(arrayList);

      ArrayList arrayList1 = new ArrayList(); //ArrayList<TriPoint>
      ArrayList arrayList2 = new ArrayList(); //ArrayList<DMPolyline>
      // Closed outlines become footprints directly. Open lines are collected so they can be joined
      // into faces through a network.
      for (int i = 0; i < dmPolylineArray.length; i++) {
         if (dmPolylineArray[i].isClosed()) {
            PolygonOutside polygonOutside =
               new PolygonOutside(
                  dmPolylineArray[i].getCount(),
                  dmPolylineArray[i].getX(),
                  dmPolylineArray[i].getY(),
                  dmPolylineArray[i].getZ());
            processBuilding2(
               polygonOutside,
               triPointTileGround,
               arrayList1, //ArrayList<TriPoint>
               editCheckInfo);
         } else { //閉じてない
            arrayList2.add(dmPolylineArray[i]); //ArrayList<DMPolyline>
         }
      }

      Chk.wrt(
         "DMFromFolderToTin1Action::processBuilding1"
            + " arrayListTriPoint.size = "
            + Fmt.insertComma(arrayList1.size()));

      //閉じてない線のためにNetWorkとNetPolygonを生成
      if (!arrayList2.isEmpty()) {
         // Open building lines are joined into a network and faces are built from it. Each face
         // becomes a PolygonOutside and goes through the same roof-and-wall step as a closed
         // outline.
         NetWork netWork =
            DMPolylineUtil.createNetWork(
               DMPolylineUtil.systemArraycopy(arrayList2));
         netWork.createPolygon(false, null, "");
         NetPolygon[] netPolygonArray = netWork.getNetPolygon();
         if (netPolygonArray != null) {
            Chk.wrt(
               "DMFromFolderToTin1Action::processBuilding1"
                  + " netPolygon length = "
                  + netPolygonArray.length);

            //線でできた面から建物を作成します。
            PolygonOutside[] polygonOutsideArray =
               NetPolygonUtil.createPolygonOutside(netPolygonArray);
            Chk.wrt(
               "DMFromFolderToTin1Action::processBuilding1"
                  + " polygonOutside length = "
                  + polygonOutsideArray.length);
            for (int j = 0; j < polygonOutsideArray.length; j++) {
               processBuilding2(
                  polygonOutsideArray[j],
                  triPointTileGround,
                  arrayList1,
                  editCheckInfo);
            }
         } else {
            Chk.wrt("DMFromFolderToTin1Action::processBuilding1 netPolygon is null");
         }
      }

      // If every building was skipped, null is returned instead of an empty array.
      if (arrayList1.isEmpty()) {
         return null;
      }

      TriPoint[] triPoints = TriPointUtil.systemArraycopy(arrayList1);

      return triPoints;
   }

   /**
    * PolygonOutsideの建物のTIN作成をします。<br>
    *
    * @param polygonOutside ポリゴンまたはポリラインから求めた建物
    * @param triPoints ArrayList[TriPoint]すなわち単体建物のTIN三角ポリゴン群
    */
   private void processBuilding2(
      PolygonOutside polygonOutside,
      TriPointTile triPointTileGround,
      ArrayList triPoints,
      CheckInfo editCheckInfo) {

      // min ends up as the lowest ground height under the footprint's vertices. For example,
      // ground heights of 10.2, 10.5 and 9.8 give 9.8. The walls reach down to this level.
      double min = Double.MAX_VALUE;
      Polyline3d polyline3dFootPrint = polygonOutside.createPolyline3d();
      int count = polyline3dFootPrint.size();
      double[] x = polyline3dFootPrint.getX();
      double[] y = polyline3dFootPrint.getY();
      double[] z = polyline3dFootPrint.getZ();
      Point3d point3d = new Point3d();
      for (int j = 0; j < count; j++) {
         point3d.x = x[j];
         point3d.y = y[j];
         boolean ok = triPointTileGround.getElevationOnTin(point3d);
         // If any vertex falls outside the ground TIN, the whole building is dropped instead of
         // being built with a partial base.
         if (!ok) {
            Chk.wrt(
               "DMFromFolderToTin1Action::processBuilding2"
                  + " cannot get z from tin");
            return;
         }
         if (point3d.z < min) {
            min = point3d.z;
         }
      }

      // A building is skipped when its lowest outline height is at or below the ground minimum.
      // For example, a footprint minimum of 9.5 against ground at 9.8 is skipped, while 12.0 is
      // built.
      if (polyline3dFootPrint.getMinZ() <= min) {
         //建物の最低点が地表面より低い建物
         Chk.wrt(
            "DMFromFolderToTin1Action::processBuilding2"
               + " building z is lower ground");
         //当該建物のTIN作成をスキップする。
         return;
      }

      int length0;
      // The roof is the footprint's own triangulation at the outline heights. If it has no
      // triangles, nothing is added for this building, not even walls.
      TriPoint[] triPointsTile0 = polygonOutside.createTriPointTile().getTriPointArray();
      if (triPointsTile0 == null || triPointsTile0.length == 0) {
         Chk.wrt(
            "DMFromFolderToTin1Action::processBuilding2"
               + " roof triPoint is null");
         return;
      }

      Chk.wrt(
         "DMFromFolderToTin1Action::processBuilding2"
            + " roof triPoint.length = "
            + triPointsTile0.length);

      for (int j = 0; j < triPointsTile0.length; j++) {
         triPoints.add(triPointsTile0[j]);
      }
      length0 = triPointsTile0.length;

      int length1 = 0;
      // Each outline of the polygon gets vertical wall triangles from its own heights down to min.
      // A null result for an outline adds nothing.
      Polyline3d[] polyline3dArray = polygonOutside.getPolyline3dAll();
      for (int j = 0; j < polyline3dArray.length; j++) {
         TriPoint[] triPointsTile1 =
            TriPointUtil.createVerticalTriPoint(
               polyline3dArray[j].size(),
               polyline3dArray[j].getX(),
               polyline3dArray[j].getY(),
               polyline3dArray[j].getZ(),
               min);
         if (triPointsTile1 != null) {
            //縦面を付加します。
            for (int k = 0; k < triPointsTile1.length; k++) {
               triPoints.add(triPointsTile1[k]);
            }
            length1 += triPointsTile1.length;
         }
      }

      // A check entry with the roof and wall triangle counts is added at the footprint's first
      // point. editCheckInfo is used here without a null check, so callers must pass a non-null
      // one.
      Polyline3d polyline3d = polygonOutside.createPolyline3d();
      Point3d point3dCheck = polyline3d.getFirstPoint();
      consecutiveConfirm++;
      editCheckInfo.addInfo(
         consecutiveConfirm,
         "TINを作成 建物 屋根の三角ポリゴン数="
            + Fmt.insertComma(length0)
            + " 壁の三角ポリゴン数="
            + Fmt.insertComma(length1),
         polyline3d,
         point3dCheck,
         polyline3d);
   }

   //-------------------------------------------------------------------------------------
   /**
    * 構囲のTIN作成です。<br>
    * 壁面のみ作成します。<br>
    * 地表と同じ高さの点より真上に構囲を表現します。<br>
    *
    * @param index データ番号
    * @param dataSetArray データ配列
    */
   private TriPoint[] processSurroundingArea0(
      int index,
      DataSet[] dataSetArray,
      TriPointTile triPointTileGround,
      CheckInfo editCheckInfo) {

      // As for buildings, a missing ground tile means no wall heights can be found, so this step
      // returns null.
      if (triPointTileGround == null) {
         ErrorLog.println(
            "DMFromFolderToTin1Action::processSurroundingArea0"
               + " triPointTileGround is null");
         return null;
      }
      TriPoint[] triPointSurroundingArea =
         processSurroundingArea1(index, dataSetArray, triPointTileGround);
      if (triPointSurroundingArea == null) {
         return null;
      }

      Rect2d rect2d = dataSetArray[index].getRect2dSheet();
      // Wall triangles are clipped to the sheet without the offset. A null result means none are
      // left.
      TriPoint[] resultTriPoints =
         TINUtil.getClippedTriPoint(
            triPointSurroundingArea,
            rect2d.minX,
            rect2d.minY,
            rect2d.maxX,
            rect2d.maxY,
            null);
      if (resultTriPoints == null) {
         return null;
      }

      //壁はよく見えるように両面ともおもてにする。
      TriPoint[] resultTriPointArray = new TriPoint[resultTriPoints.length * 2];
      // Each wall triangle is stored twice, once as it is and once as a reversed clone, so both
      // faces point outward. For example, 40 clipped triangles become 80. The clone keeps the
      // original triangle from being flipped.
      int n = 0;
      for (int i = 0; i < resultTriPoints.length; i++) {
         resultTriPointArray[n] = resultTriPoints[i];
         n++;
         TriPoint triPoint = (TriPoint)resultTriPoints[i].clone();
         triPoint.reverse(); //逆向き
         resultTriPointArray[n] = triPoint;
         n++;
      }

      return resultTriPointArray;
   }

   /**
    * DMデータをもとに構囲のTIN作成をします。<br>
    *
    * @param index データ番号
    * @param dataSet DMデータ
    */
   private TriPoint[] processSurroundingArea1(
      int index,
      DataSet[] dataSet,
      TriPointTile triPointTileGround) {
      // Like buildings, candidates come from every loaded file. The test is the surrounding-area
      // class, 3D coordinates and a real-data kind other than terrain surface; figure kind and
      // closure are not checked.
      ArrayList arrayList = new ArrayList();
      for (int i = 0; i < dataSet.length; i++) {
         DMData data = dataSet[i].getDmData();
         if (data == null) {
            continue;
         }
         DMPolyline[] dmPolylines = data.getDmPolylineArray();
         if (dmPolylines == null) {
            continue;
         }

         for (int j = 0; j < dmPolylines.length; j++) {
            if (DMInfo.isSurroundingArea(dmPolylines[j].getClassCode())
               && dmPolylines[j].is3D()
               && //3次元のもののみ
               DMInfo.isRealDataKindOtherThanTerrainSurfade(
                  dmPolylines[j].getRealDataKindInt())) { //地表面を除く
               arrayList.add(dmPolylines[j]);
            }
         }
      }

      Chk.wrt(
         "DMFromFolderToTin1Action::processSurroundingArea1"
            + " arrayList.size = "
            + arrayList.size());
      if (arrayList.isEmpty()) {
         landReport.report(
            Reportable.ATTENTION,
            "構囲のTIN作成で、該当する要素はありません "
               + dataSet[index].fileOpenDm.getName());
         return null;
      }

      DMPolyline[] dmPolylineArray = DMPolylineUtil.systemArraycopy(arrayList);

      ArrayList arrayList1 = new ArrayList();
      for (int i = 0; i < dmPolylineArray.length; i++) {
         // Every candidate is turned into walls only. Lines that cannot be placed on the ground
         // add nothing.
         processSurroundingArea2(dmPolylineArray[i], triPointTileGround, arrayList1);
      }
      if (arrayList1.isEmpty()) {
         return null;
      }

      return TriPointUtil.systemArraycopy(arrayList1);
   }

   /**
    * 構囲の壁面のTIN作成をします。<br>
    * 線の下端は、線の直下の地表面の最低の高さとします。<br>
    *
    * @param polyline3d DMPolyline
    * @param points 三角ポリゴンの追加先
    */
   private void processSurroundingArea2(
      DMPolyline polyline3d,
      TriPointTile triPointTileGround,
      ArrayList points) {

      int length = polyline3d.getCount();
      double[] x = polyline3d.getX();
      double[] y = polyline3d.getY();
      double[] z = polyline3d.getZ();
      double min = Double.MAX_VALUE;
      Point3d point3d = new Point3d();
      // min is the lowest ground height under the line's vertices. One vertex outside the ground
      // TIN drops the whole line.
      for (int j = 0; j < length; j++) {
         point3d.x = x[j];
         point3d.y = y[j];
         boolean ok = triPointTileGround.getElevationOnTin(point3d);
         if (!ok) {
            Chk.wrt("DMFromFolderToTin1Action::processSurroundingArea2"
                + " cannot get z from tin");
            return;
         }
         if (point3d.z < min) {
            min = point3d.z;
         }
      }

      // A line whose lowest height is at or below that ground minimum gets no wall.
      if (polyline3d.getMinZ() <= min) {
         Chk.wrt(
            "DMFromFolderToTin1Action::processSurroundingArea2"
               + " building z is lower ground");
         //当該構囲のTIN作成をスキップする。
         return;
      }

      // The wall hangs from the line's own heights down to min, and no top surface is made. A null
      // result is skipped.
      TriPoint[] triPointsTile1 =
         TriPointUtil.createVerticalTriPoint(length, x, y, z, min);
      if (triPointsTile1 == null) {
         return;
      }

      for (int j = 0; j < triPointsTile1.length; j++) {
         points.add(triPointsTile1[j]);
      }
   }

   //-------------------------------------------------------------------------------------
   /**
    * 1ファイルの処理の終わりの保存です。<br>
    * 地表面を河川、道路、射影部のTINで分類して保存します。<br>
    *
    */
   private void processSave0(
      DataSet dataSet,
      TriPoint[] triPointsGround,    //地表
      TriPoint[] triPointsBuilding,  //建物
      TriPoint[] triPointsSurroundingArea,
      TriPointTile triPointTileForRiver,
      TriPointTile triPointTileForRoad,
      TriPointTile triPointTileForProjection,
      File fileSaveTinTxtGround,
      File fileSaveTinDxfWhole,
      File fileSaveTinObjWhole,
      CheckInfo editCheckInfo) {
      // The text file always gets the full clipped ground set, before any split.
      processSaveTinTxtGround(
         dataSet,
         triPointsGround,
         fileSaveTinTxtGround,
         editCheckInfo);

      // The ground is split in a chain: first against the river tile, then the remainder against
      // the road tile, then that remainder against the projection tile. What is left becomes the
      // ground layer. For example, 100 triangles with 20 in the river, 30 on the road and 10 in
      // the projection leave 40 ground triangles. A null tile skips its step and passes the set
      // through unchanged.
      TriPoint[] triPointsRiverSea4Projection = null;
      TriPoint[] triPointsBuilding4Projection;
      if (triPointTileForRiver != null) {
         TriPoint[][] result =
            TriPointUtil.classifyIntoTwo(triPointsGround, triPointTileForRiver);
         triPointsRiverSea4Projection = result[0];
         triPointsBuilding4Projection = result[1];
      } else {
         triPointsBuilding4Projection = triPointsGround;
      }
      TriPoint[] triPointsRoadBridge4Projection = null;
      TriPoint[] triPointsNotRoadBridge4Projection;
      if (triPointTileForRoad!= null){
         TriPoint[][] result = 
            TriPointUtil.classifyIntoTwo(triPointsBuilding4Projection, triPointTileForRoad);
         triPointsRoadBridge4Projection = result[0];
         triPointsNotRoadBridge4Projection = result[1];
      } else {
         triPointsNotRoadBridge4Projection = triPointsBuilding4Projection;
      }
      TriPoint[] triPointsRoadHard = null;
      TriPoint[] triPointsNotRoadHard;
      if (triPointTileForProjection != null) {
         TriPoint[][] result =
            TriPointUtil.classifyIntoTwo(triPointsNotRoadBridge4Projection, triPointTileForProjection);
         triPointsRoadHard = result[0];
         triPointsNotRoadHard = result[1];
      } else {
         triPointsNotRoadHard = triPointsNotRoadBridge4Projection;
      }

      // DXF and OBJ get the same six sets. A null set means that layer is absent.
      processSaveTinDxfWhole(
         dataSet,
         triPointsNotRoadHard,
         triPointsBuilding,
         triPointsSurroundingArea,
         triPointsRiverSea4Projection,
         triPointsRoadBridge4Projection,
         triPointsRoadHard,
         fileSaveTinDxfWhole,
         editCheckInfo);
      processSaveTinObjWhole(
         dataSet,
         triPointsNotRoadHard,
         triPointsBuilding,
         triPointsSurroundingArea,
         triPointsRiverSea4Projection,
         triPointsRoadBridge4Projection,
         triPointsRoadHard,
         fileSaveTinObjWhole,
         editCheckInfo);
   }

   /**
    * 地表面のTINをテキストファイルに保存します。<br>
    *
    * @param dataSet ワークDMデータ
    * @param triPointsGround 地表面三角ポリゴンデータ群
    * @param saveTinTxtGround 地表面の保存フォルダ
    * @param editCheckInfo 編集のためのチェックインフォ
    */
   private void processSaveTinTxtGround(
      DataSet dataSet,
      TriPoint[] triPointsGround,
      File saveTinTxtGround,
      CheckInfo editCheckInfo) {
      // A null folder means no text output was asked for, or the chosen folder did not exist.
      if (saveTinTxtGround == null) { //TXT出力なし
         return;
      }

      // The output is named from the DM file's body name with .txt, in the chosen folder.
      String bodyName = StringUtil.getBodyName(dataSet.fileOpenDm.getName());
      File fileGroundTXT = new File(saveTinTxtGround, bodyName + ".txt");

      LandFrame landFrame = appMediator.getLandFrame();
      try {
         ArrayList arrayList = new ArrayList(triPointsGround.length);
         for (int i = 0; i < triPointsGround.length; i++) {
            arrayList.add(triPointsGround[i]);
         }

         TINTxtWriter writer = new TINTxtWriter(arrayList);
         // A Monitor for the writer is only spawned when a main frame is available.
         if (landFrame != null) {
            Monitor monitor = new Monitor(writer, fileGroundTXT.getName());
            monitor.spawn(landFrame);
         }

         // Without a license the writer runs in pencil-draw mode.
         boolean isPencilDraw = !hasLicense;
         boolean ok =
            writer.writeTxtFile(
               fileGroundTXT.getAbsolutePath(),
               true,
               false,
               landReport,
               isPencilDraw);
         // After a failed write there is no save report and no check entry.
         if (!ok) {
            return;
         }
         landReport.reportSave(fileGroundTXT, "三角ポリゴン数=" + Fmt.insertComma(arrayList.size()));

         // The check entry outlines the bounding box of the ground triangles, with its centre as
         // the marker point.
         if (editCheckInfo != null) {
            Object[] o = arrayList.toArray();
            Rect3d rect3d = new Rect3d();
            rect3d.expand(triPointsGround);
            Polyline3d polyline3d = rect3d.createPolyline3dBox1();
            Point3d point3d = rect3d.createPoint3d();
            consecutiveConfirm++;
            editCheckInfo.addInfo(
               consecutiveConfirm,
               fileGroundTXT.getName() + " 三角ポリゴン数=" + Fmt.insertComma(triPointsGround.length),
               polyline3d,
               point3d,
               polyline3d);
         }
      } finally {
         landFrame = null;
      }

   }

   /**
    * レイヤーごとにDXFに保存します。<br>
    * 地表面、建物、構囲、河川、道路、射影部のレイヤーです。<br>
    *
    * @param dataSet ワークDMデータ
    * @param triPointsGround 地表面三角ポリゴンデータ
    * @param triPointsBuilding 屋根面と壁面の三角ポリゴンデータ
    * @param triPointsSurroundingArea 構囲面の三角ポリゴンデータ
    * @param editCheckInfo 編集のためのチェックインフォ
    */
   private void processSaveTinDxfWhole(
      DataSet dataSet,
      TriPoint[] triPointsGround,
      TriPoint[] triPointsBuilding,
      TriPoint[] triPointsSurroundingArea,
      TriPoint[] triPointsRiver,
      TriPoint[] triPointsRoad,
      TriPoint[] triPointsProjection,
      File saveTinDxfWhole,
      CheckInfo editCheckInfo) {
      // A null folder means no DXF output.
      if (saveTinDxfWhole == null) { //DXF出力なし
         return;
      }

      String bodyName = StringUtil.getBodyName(dataSet.fileOpenDm.getName());
      File fileWholeDXF = new File(saveTinDxfWhole, bodyName + ".dxf");
      DXFData dxfData =
         new DXFData(null, fileWholeDXF.getName(), fileWholeDXF.getAbsolutePath());

      // Layer colours come from the dialog and are turned from RGB into DXF colour numbers.
      Color colorGround = dmFromFolderToTin1Dialog.getColorGround();
      Color colorBuilding = dmFromFolderToTin1Dialog.getColorBuilding();
      Color colorProjection = dmFromFolderToTin1Dialog.getColorProjection();
      Color colorRiver = dmFromFolderToTin1Dialog.getColorRiver();
      Color colorRoad = dmFromFolderToTin1Dialog.getColorRoad();
      Color colorSurrounding = dmFromFolderToTin1Dialog.getColorSurrounding();
      //RGBからDXFの色番号に変換
      int colorNumberGround = DXFColor.getColorNumberRgb(colorGround.getRGB());
      int colorNumberBuilding = DXFColor.getColorNumberRgb(colorBuilding.getRGB());
      int colorNumberSurroundingArea = DXFColor.getColorNumberRgb(colorSurrounding.getRGB());
      int colorNumberRiver = DXFColor.getColorNumberRgb(colorRiver.getRGB());
      int colorNumberRoad = DXFColor.getColorNumberRgb(colorRoad.getRGB());
      int colorNumberProjection = DXFColor.getColorNumberRgb(colorProjection.getRGB());

      // A layer is declared only when its triangle set is not null, so the file holds only the
      // layers that have data.
      if (triPointsGround != null) {
         dxfData.addLayer(LAYER_NAME_GROUND, colorNumberGround, 0);
      }
      if (triPointsBuilding != null) {
         dxfData.addLayer(LAYER_NAME_BUILDING, colorNumberBuilding, 0);
      }
      if (triPointsSurroundingArea != null) {
         dxfData.addLayer(LAYER_NAME_SURROUDING, colorNumberSurroundingArea, 0);
      }
      if (triPointsRiver != null){
         dxfData.addLayer(LAYER_NAME_RIVER, colorNumberRiver, 0);
      }
      if (triPointsRoad != null){
         dxfData.addLayer(LAYER_NAME_ROAD, colorNumberRoad, 0);
      }
      if (triPointsProjection != null){
         dxfData.addLayer(LAYER_NAME_PROJECTION, colorNumberProjection, 0);
      }

      // all is the total number of faces over every layer written, and is used in the save report.
      int all = 0;
      if (triPointsGround != null) {
         for (int i = 0; i < triPointsGround.length; i++) {
            // The colour value 256 is the DXF BYLAYER value, so each face takes its layer's
            // colour.
            dxfData.add3DFace(triPointsGround[i], LAYER_NAME_GROUND, 256, null);
         }
         all += triPointsGround.length;
      }
      if (triPointsBuilding != null) {
         for (int i = 0; i < triPointsBuilding.length; i++) {
            dxfData.add3DFace(triPointsBuilding[i], LAYER_NAME_BUILDING, 256, null);
         }
         all += triPointsBuilding.length;
      }
      if (triPointsSurroundingArea != null) {
         for (int i = 0; i < triPointsSurroundingArea.length; i++) {
            dxfData.add3DFace(triPointsSurroundingArea[i], LAYER_NAME_SURROUDING, 256, null);
         }
         all += triPointsSurroundingArea.length;
      }
      if (triPointsRiver != null) {
         for (int i = 0; i < triPointsRiver.length; i++) {
            dxfData.add3DFace(triPointsRiver[i], LAYER_NAME_RIVER, 256, null);
         }
         all += triPointsRiver.length;
      }
      if (triPointsRoad != null) {
         for (int i = 0; i < triPointsRoad.length; i++) {
            dxfData.add3DFace(triPointsRoad[i], LAYER_NAME_ROAD, 256, null);
         }
         all += triPointsRoad.length;
      }
      if (triPointsProjection != null) {
         for (int i = 0; i < triPointsProjection.length; i++) {
            dxfData.add3DFace(triPointsProjection[i], LAYER_NAME_PROJECTION, 256, null);
         }
         all += triPointsProjection.length;
      }
      
      // The data rectangle is refreshed from the added faces before writing.
      dxfData.updateDataRect();
      ArrayList[][] thumbnailAndAttributeStringArrays = null;
      // Without a license the DXF is written in pencil-draw mode.
      boolean isPencilDraw = !hasLicense;
      boolean ok =
         dxfData.writeToFile(
            fileWholeDXF.getAbsolutePath(),
            thumbnailAndAttributeStringArrays,
            isPencilDraw,
            landReport);
      // Only a successful write is reported with its face count. The check entry below is added
      // either way.
      if (ok) {
         landReport.reportSave(fileWholeDXF, "3DFaceの数=" + Fmt.insertComma(all));
      }

      // The check box spans only the ground, building and wall sets. The river, road and
      // projection sets are not included.
      if (editCheckInfo != null) {
         Rect3d rect3d = new Rect3d();
         rect3d.expand(triPointsGround);
         rect3d.expand(triPointsBuilding);
         rect3d.expand(triPointsSurroundingArea);
         Polyline3d polyline3d = rect3d.createPolyline3dBox1();
         Point3d point3d = rect3d.createPoint3d();
         consecutiveConfirm++;
         editCheckInfo.addInfo(
            consecutiveConfirm,
            fileWholeDXF.getName() + " 三角ポリゴン数=" + Fmt.insertComma(triPointsGround.length),
            polyline3d,
            point3d,
            polyline3d);
      }
   }

   /**
    * OBJ形式で保存します。<br>
    *
    * @param dataSet ワークDMデータ
    * @param triPointsGround 地表面三角ポリゴンデータ
    * @param triPointsBuilding 屋根面と壁面の三角ポリゴンデータ
    * @param triPointsSurroundingArea 構囲面の三角ポリゴンデータ
    * @param editCheckInfo 編集のためのチェックインフォ
    */
   private void processSaveTinObjWhole(
      DataSet dataSet,
      TriPoint[] triPointsGround,
      TriPoint[] triPointsBuilding,
      TriPoint[] triPointsSurroundingArea,
      TriPoint[] triPointsRiver,
      TriPoint[] triPointsRoad,
      TriPoint[] triPointsProjection,
      File saveTinObjWhole,
      CheckInfo editCheckInfo) {
      // A null folder means no OBJ output.
      if (saveTinObjWhole == null) {
         return;
      }

      String bodyName = StringUtil.getBodyName(dataSet.fileOpenDm.getName());
      File fileWholeOBJ = new File(saveTinObjWhole, bodyName + ".obj");

      // The bounding box and triangle count cover every non-null set, and OBJWriter is sized from
      // both.
      Rect2d rect2dBoundingBox = new Rect2d();
      int triPointCount = 0;
      if (triPointsGround != null) {
         rect2dBoundingBox.expand(triPointsGround);
         triPointCount += triPointsGround.length;
      }
      if (triPointsBuilding != null) {
         rect2dBoundingBox.expand(triPointsBuilding);
         triPointCount += triPointsBuilding.length;
      }
      if (triPointsSurroundingArea != null) {
         rect2dBoundingBox.expand(triPointsSurroundingArea);
         triPointCount += triPointsSurroundingArea.length;
      }
      if (triPointsRiver != null){
         rect2dBoundingBox.expand(triPointsRiver);
         triPointCount += triPointsRiver.length;
      }
      if (triPointsRoad != null){
         rect2dBoundingBox.expand(triPointsRoad);
         triPointCount += triPointsRoad.length;
      }
      if (triPointsProjection != null){
         rect2dBoundingBox.expand(triPointsProjection);
         triPointCount += triPointsProjection.length;
      }
      OBJWriter objWriter =
         new OBJWriter((Rect2d)rect2dBoundingBox.clone(), triPointCount);
      Color colorGround = dmFromFolderToTin1Dialog.getColorGround();
      Color colorBuilding = dmFromFolderToTin1Dialog.getColorBuilding();
      Color colorSurrounding = dmFromFolderToTin1Dialog.getColorSurrounding();
      Color colorRiver = dmFromFolderToTin1Dialog.getColorRiver();
      Color colorRoad = dmFromFolderToTin1Dialog.getColorRoad();
      Color colorProjection = dmFromFolderToTin1Dialog.getColorProjection();

      String[] groupArray = new String[LAYER_COUNT_6];
      String[] materialArray = new String[LAYER_COUNT_6];

      // All six materials and groups are declared even when some sets are null, so each group
      // keeps the same position as its material.
      int n = 0;
      groupArray[n] = "group_" + LAYER_NAME_GROUND;
      materialArray[n] = "mtl_" + LAYER_NAME_GROUND;
      objWriter.addMaterial(materialArray[n], colorGround, 1.0);
      objWriter.addGroup(groupArray[n], materialArray[n]);
      n++;
      groupArray[n] = "group_" + LAYER_NAME_BUILDING;
      materialArray[n] = "mtl_" + LAYER_NAME_BUILDING;
      objWriter.addMaterial(materialArray[n], colorBuilding, 1.0);
      objWriter.addGroup(groupArray[n], materialArray[n]);
      n++;
      groupArray[n] = "group_" + LAYER_NAME_SURROUDING;
      materialArray[n] = "mtl_" + LAYER_NAME_SURROUDING;
      objWriter.addMaterial(materialArray[n], colorSurrounding, 1.0);
      objWriter.addGroup(groupArray[n], materialArray[n]);
      n++;
      groupArray[n] = "group_" + LAYER_NAME_RIVER;
      materialArray[n] = "mtl_" + LAYER_NAME_RIVER;
      objWriter.addMaterial(materialArray[n], colorRiver, 1.0);
      objWriter.addGroup(groupArray[n], materialArray[n]);
      n++;
      groupArray[n] = "group_" + LAYER_NAME_ROAD;
      materialArray[n] = "mtl_" + LAYER_NAME_ROAD;
      objWriter.addMaterial(materialArray[n], colorRoad, 1.0);
      objWriter.addGroup(groupArray[n], materialArray[n]);
      n++;
      groupArray[n] = "group_" + LAYER_NAME_PROJECTION;
      materialArray[n] = "mtl_" +  LAYER_NAME_PROJECTION;
      objWriter.addMaterial(materialArray[n], colorProjection, 1.0);
      objWriter.addGroup(groupArray[n], materialArray[n]);

      // n is advanced even when a set is null, so every set is written to the group at its own
      // position.
      n = 0;
      if (triPointsGround != null) {
         objWriter.addTriPoint(groupArray[n], triPointsGround, false);
      }
      n++;
      if (triPointsBuilding != null) {
         objWriter.addTriPoint(groupArray[n], triPointsBuilding, false);
      }
      n++;
      if (triPointsSurroundingArea != null) {
         objWriter.addTriPoint(groupArray[n], triPointsSurroundingArea, false);
      }
      n++;
      if (triPointsRiver != null){
         objWriter.addTriPoint(groupArray[n], triPointsRiver, false);
      }
      n++;
      if (triPointsRoad != null){
         objWriter.addTriPoint(groupArray[n], triPointsRoad, false);
      }
      n++;
      if (triPointsProjection != null){
         objWriter.addTriPoint(groupArray[n], triPointsProjection, false);
      }
      
      // Without a license the OBJ is written in pencil-draw mode. The write result is not checked
      // here; the report is handed to writeObjFile.
      boolean isPencilDraw = !hasLicense;
      objWriter.writeObjFile(
         fileWholeOBJ.getAbsolutePath(),
         landReport,
         "三角ポリゴン数=" + Fmt.insertComma(triPointCount),
         isPencilDraw);

      // As with the DXF, the check box covers only the ground, building and wall sets.
      if (editCheckInfo != null) {
         Rect3d rect3d = new Rect3d();
         rect3d.expand(triPointsGround);
         rect3d.expand(triPointsBuilding);
         rect3d.expand(triPointsSurroundingArea);
         Polyline3d polyline3d = rect3d.createPolyline3dBox1();
         Point3d point3d = rect3d.createPoint3d();
         consecutiveConfirm++;
         editCheckInfo.addInfo(
            consecutiveConfirm,
            fileWholeOBJ.getName() + " 三角ポリゴン数=" + Fmt.insertComma(triPointsGround.length),
            polyline3d,
            point3d,
            polyline3d);
      }
   }

   //-------------------------------------------------------------------------------------
   /**
    * 図郭ファイルと矩形のデータクラスです。<br>
    */
   private class DataSet {
      /**
       * DMファイル
       */
      File fileOpenDm;
      /**
       * 図郭矩形です。<br>
       */
      Rect2d rect2dSheet;

      /**
       * 必要になったときに読み込むDMデータ
       */
      DMData dmData = null;
      /**
       * 地表面のTriPointTileです。<br>
       * null もありうる。<br>
       */
      TriPointTile triPointTileGroundExt = null;

      /**
       * Stores the file and its cloned sheet rectangle. DM data is not loaded until getDmData is
       * first called.
       */
      DataSet(File fileOpenDm, Rect2d rect2dSheet) {
         this.fileOpenDm = fileOpenDm;
         this.rect2dSheet = rect2dSheet;
      }

      //-------------------
      Rect2d getRect2dSheet() {
         return rect2dSheet;
      }
      DMData getDmData() {
         // The file is read on first use and cached until deleteDmData runs. A null read is not
         // cached, so every later call tries to read the file again.
         if (dmData == null) {
            dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
         }
         return dmData;
      }
      void deleteDmData() {
         // dmData is released and then set to null, so the next getDmData call reads the file from
         // disk again.
         if (dmData != null) {
            dmData.delete();
            dmData = null;
         }
      }
   }
}
