/*
 * Builds new compartment and subdivision shape files from polygon layers the user has loaded. The
 * dialog offers two steps. Step 1 copies a subdivision layer, adding a "旧林班番号" field if it is
 * missing. For each subdivision polygon it finds the first compartment polygon covering at least
 * the chosen percentage of its area, writes that compartment's RINNO into the field, and logs
 * every change. Step 2 creates a compartment layer with a fixed set of fields. Either output is
 * saved beside its source file, but only when it holds records. The work runs on a background
 * thread that reports progress through the inherited measure fields. Two counter fields, reset at
 * the start of each run, number the entries in the two check lists. Further helpers build link
 * networks, split boundary polylines where the polygons on either side change, and orient
 * polylines against registered segments.
 */
package ixdefen.main.forest;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 新林班の設定(山形対応)
 */
public class ForestYamagataNewRinpanAction extends MeasurableAction{
   /**
    * Title used for the menu entry, every warning dialog and the report lines of a run.
    */
   private static final String MENU_NAME = "新林班番号作成";
   /**
    * Output file name for step 1, placed in the directory of the chosen subdivision layer.
    */
   private static final String NEW_FILE_NAME_1 = "新小班番号1.shp";
   /**
    * Output file name for step 2, placed in the directory of the chosen source layer.
    */
   private static final String NEW_FILE_NAME_2 = "新林班番号1.shp";
   /**
    * Field on the subdivision copy that receives the compartment number found by area coverage.
    */
   private static final String NEW_FIELD_NAME = "旧林班番号";
   
   /**
    * Character width of the field when it has to be appended; with zero decimals it holds at most
    * three digits, so a RINNO such as 1234 does not fit its declared size.
    */
   private static final int NEW_FIELD_LENGTH = 3;

   /**
    * The compartment layer must carry this field; step 1 reads it from each matching compartment
    * polygon as an int.
    */
   private static final String FIELD_NAME_RINNO = "RINNO";

   /**
    * Passed as the last constructor argument of the tile-based point and polygon checkers.
    */
   private static final int  POINT_PER_TILE = 30;
   private static final int  RECTANGLE_PER_TILE = 30;
   private static final int  SEGMENT_PER_TILE = 30;

   /**
    * Vertices of the first layer that lie within this distance of a vertex of the second layer are
    * moved onto it in createNetWork(SHPData, SHPData).
    */
   private static final double  TOLERANCE = 1.0;    // 頂点吸着の許容距離

   /**
    * Sideways shift, in map units, used by dividePolyline2 to sample the polygon just left or
    * right of a segment.
    */
   private static final double  SMALL_OFFSET = 0.01;

   private AppMediator appMediator;
   private ForestYamagataNewRinpanDialog forestYamagataNewRinpanDialog;

   // Checked1の番号カウンタ
   private int consecutiveChecked;

   // Confirmの番号カウンタ
   private int consecutiveConfirm;


   /**
    * Only stores the mediator; the dialog is created lazily on the first run.
    */
   public ForestYamagataNewRinpanAction(AppMediator appMediator){
      super(MENU_NAME + "...");
      this.appMediator = appMediator;
   }
   
   public void actionPerformed(ActionEvent ev){
      super.measureInitialize();

      // SHPファイル一覧を取得
      SHPData[] shpDataArray = appMediator.getShpDataArray();
      
      // Without any loaded shape data there is nothing to choose from, so the run stops before the
      // dialog opens.
      if(shpDataArray == null){
         appMediator.showWarningDialog(
               MENU_NAME,
               "シェープデータがありません");
         return;
      }

      if(shpDataArray.length < 1){
         appMediator.showWarningDialog(
               MENU_NAME,
               "シェープデータ(林班番号と小班番号、あるいは小班番号)が必要です");
         return;
      }

      // SHPファイル名一覧を使ってダイアログ初期化
      String[] fileNames = new String[shpDataArray.length];
      // File names are listed in the same order as shpDataArray, so the indexes the dialog returns
      // can be used directly as array indexes.
      for(int ii = 0; ii < shpDataArray.length; ++ii){
         fileNames[ii] = shpDataArray[ii].getFileName();
      }
      
      LandFrame parent = appMediator.getLandFrame();

      // The dialog is built, packed and centred once; later runs only re-initialise it with the
      // current file list, so a layer added since the last run appears in the choices.
      if(forestYamagataNewRinpanDialog == null){
         forestYamagataNewRinpanDialog = new ForestYamagataNewRinpanDialog(MENU_NAME, appMediator);
         forestYamagataNewRinpanDialog.initialize(fileNames);
         forestYamagataNewRinpanDialog.pack();
         forestYamagataNewRinpanDialog.setLocationToCenter(parent);
      } else{
         forestYamagataNewRinpanDialog.initialize(fileNames);
      }

      // ダイアログ表示
      forestYamagataNewRinpanDialog.show();

      // The choice is read only after show returns; if the user did not confirm, nothing is
      // started and no state is changed.
      if(!forestYamagataNewRinpanDialog.isOK()){
         return;
      }

      SHPData shpDataRinpan1  = null;
      SHPData shpDataShouhan1 = null;
      SHPData shpDataShouhan2 = null;

      // Step 1 needs a compartment layer and a subdivision layer, step 2 only a subdivision layer.
      // The variables of the unused step stay null and are passed on as null.
      if(forestYamagataNewRinpanDialog.isStep1()){
         shpDataRinpan1  = shpDataArray[forestYamagataNewRinpanDialog.getIndexRinpan1()];
         shpDataShouhan1 = shpDataArray[forestYamagataNewRinpanDialog.getIndexShouhan1()];

         if(!shpDataRinpan1.isPolygon()){
            appMediator.showWarningDialog(
                  MENU_NAME, 
                  shpDataRinpan1.getFileName() + "はポリゴンではありません");
            return;
         }

         if(!shpDataShouhan1.isPolygon()){
            appMediator.showWarningDialog(
                  MENU_NAME, 
                  shpDataShouhan1.getFileName() + "はポリゴンではありません");
            return;
         }

         // This is checked here, on the calling thread, because processStep10 reads RINNO from
         // every compartment it matches and has no check of its own.
         if(!shpDataRinpan1.getDbfData().hasFieldName(FIELD_NAME_RINNO)){
            appMediator.showWarningDialog(
                  MENU_NAME, 
                  shpDataRinpan1.getFileName() + "にはフィールド[" + FIELD_NAME_RINNO + "]がありません");
            return;
         }

      } else{
         shpDataShouhan2 = shpDataArray[forestYamagataNewRinpanDialog.getIndexShouhan2()];

         if(!shpDataShouhan2.isPolygon()){
            appMediator.showWarningDialog(
                  MENU_NAME, 
                  shpDataShouhan2.getFileName() + "はポリゴンではありません");
            return;
         }

      }

      // メッセージクリア
      appMediator.messageToStatusbar(null);

      // レポートパネルがアクティブでない場合、アクティブにする
      appMediator.popReportPanel();

      // 別スレッドで処理を実行
      spawn(shpDataRinpan1, shpDataShouhan1, shpDataShouhan2);
   }


   // 新林班番号の作成(別スレッド)
   private void spawn(
            final SHPData shpDataRinpan1, 
            final SHPData shpDataShouhan1, 
            final SHPData shpDataShouhan2)
   {
      // The heavy geometry work runs on a new thread so this handler can return at once; the
      // thread takes the chosen layers through final captured parameters.
      Runnable runnable = 
         new Runnable(){
         
            public void run(){
               process0(shpDataRinpan1, shpDataShouhan1, shpDataShouhan2);
            }
         };

      (new Thread(runnable)).start();
   }


   // 新林班番号の作成
   private void process0(
            SHPData shpDataRinpan1, 
            SHPData shpDataShouhan1, 
            SHPData shpDataShouhan2)
   {
      // The cursor in use before the run is stored so the finally block can restore it whether the
      // run ends normally, through cancel, or from lack of memory.
      LandFrame parent = appMediator.getLandFrame();
      Cursor cursorOrg = parent.getCursor();

      parent.setCursor(new Cursor(
            Cursor.WAIT_CURSOR));

      // The progress monitor is started before process1 so it can show the measure fields while
      // the run updates them.
      try{
         // 作業中ダイアログを出す
         (new MonitorMulti(this, MENU_NAME)).spawn(
               appMediator.getLandFrame());

         // 新林班番号の作成
         process1(shpDataRinpan1, shpDataShouhan1, shpDataShouhan2);

      } catch(OutOfMemoryError ee){
         // Only OutOfMemoryError is caught. The error is reported in the log and in a dialog
         // instead of ending the worker thread silently; other throwables pass through the finally
         // block.
         System.gc();

         LandReport landReport = appMediator.getLandReport();

         landReport.report(Reportable.WARNING,
               "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
         landReport.report(Reportable.SEPARATOR, null);
         appMediator.showWarningDialog(
               "メモリ不足で処理を中断しました");

      } finally{
         // カーソルを元に戻す
         parent.setCursor(cursorOrg);
         // Set in finally so the progress monitor learns the run has ended on every path,
         // including the out-of-memory path.
         measureProcessDone = true;
      }
   }



   private void process1(
            SHPData shpDataRinpan1, 
            SHPData shpDataShouhan1, 
            SHPData shpDataShouhan2)
   {
      // Created first so the timing and memory figures reported at the end cover the whole run.
      Performance performance = new Performance();
      LandReport landReport = appMediator.getLandReport();

      String subject = MENU_NAME;

      landReport.report(Reportable.REPORT, subject + "開始...");

      // ステータスバーにメッセージ
      appMediator.messageToStatusbar(subject + "開始...");
      
      // Two result lists are filled: checked1 collects the split points of boundary polylines,
      // confirm collects the subdivisions whose field value was changed.
      CheckInfo checked1 = new CheckInfo(100);
      CheckInfo confirm  = new CheckInfo(100);
      // The counters are pre-incremented before each use, so resetting them here makes each run's
      // entries start at 1.
      consecutiveChecked = 0;
      consecutiveConfirm = 0;

      // 処理
      process2(shpDataRinpan1, shpDataShouhan1, shpDataShouhan2, checked1, confirm);

      // キャンセルされた場合
      if(measureCanceled){
         landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
      }

      performance.report(landReport);
      landReport.report(Reportable.REPORT, subject + "終了");
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      appMediator.messageToStatusbar(subject + "終了");

      // Results are handed to the mediator only when the run was not cancelled. Checked2 is
      // cleared so it does not show data from an earlier action. When both lists have entries, the
      // checked1 list is the one shown.
      if(!measureCanceled){
         // チェック結果のセット
         appMediator.setCheckInfoChecked2(null);
         appMediator.setCheckInfoChecked1(checked1, subject);
         appMediator.setCheckInfoConfirm(confirm);

         // 座標リストが存在する場合は座標リストを表示
         if(checked1.size() > 0){
            appMediator.popCoordListPanelChecked1();
         } else if(confirm.size() > 0){
            appMediator.popCoordListPanelConfirm();
         }
      }

      // レポートの最終行を画面に表示
      appMediator.showReportLastRow();
   }


   private void process2(
            SHPData shpDataRinpan1, 
            SHPData shpDataShouhan1, 
            SHPData shpDataShouhan2, 
            CheckInfo checked1, 
            CheckInfo confirm)
   {
      appMediator.getLandReport();
      
      // The step is read again from the dialog, which still holds the user's choice because this
      // runs after the dialog has closed.
      if(forestYamagataNewRinpanDialog.isStep1()){
         processStep10(shpDataRinpan1, shpDataShouhan1, checked1, confirm);
      } else{
         processStep20(shpDataShouhan2, checked1, confirm);
      }

      // シェープ一覧テーブルの更新
      appMediator.updateShpFileTablePanel();

      // 表題の更新
      appMediator.updateEditStatus();
   }


   // 新林班番号の作成(Step1)
   private void processStep10(
            SHPData shpDataRinpan1, 
            SHPData shpDataShouhan1, 
            CheckInfo checked1, 
            CheckInfo confirm)
   {
      LandReport landReport = appMediator.getLandReport();

      // ダイアログからカバー率の閾値(%)
      double percent = forestYamagataNewRinpanDialog.getPercent();
      
      // RectCheckerの作成(1)
      RectChecker rectChecker;

      // The compartment polygons go into a spatial index, and each record keeps its outline
      // polygons in its temporary slot. Step 1 depends on both when it matches subdivisions below.
      rectChecker = createRectChecker(shpDataRinpan1);

      if(rectChecker == null){
         return;
      }
      
      // ShpData作成(2)
      SHPData shpData2;
      
      // The work is done on a new copy of the subdivision layer, so the loaded source layer is
      // never edited.
      shpData2 = createShpData1(shpDataShouhan1);

      if(shpData2 == null){
         return;
      }

      // A null array means the copy has no live records. The method then ends without saving and
      // without a report line.
      SHPRecord[] recordArray2 = shpData2.getRecordArrayAlive();

      if(recordArray2 == null){
         return;
      }

      // Reused for every subdivision as the output list of getRectByRectangle; only the first
      // indexRect entries are read, so the returned count decides what is used.
      ArrayList vector3 = new ArrayList(100);

      // プログレスバー準備
      measureCountAll = recordArray2.length;

      // 小班ポリゴンを包含する林班を調べる(3)
      for(int ii2 = 0; ii2 < recordArray2.length; ++ii2){
         // プログレスバーの現在値
         measureCountCurrent = ii2;
         measureString0 = 
            ii2 + " / " + recordArray2.length;

         // Candidate compartments are those whose bounding rectangles meet the subdivision's
         // bounding box; the exact overlap is measured below.
         int indexRect = rectChecker.getRectByRectangle(recordArray2[ii2].getBoundingBox(), vector3);

         if(indexRect == 0){
            continue;
         }
         
         // recordArray2[ii2]の面積総和
         double area2 = recordArray2[ii2].getArea2D();

         // recordArray2[ii2]の外形ポリゴン
         PolygonOutside[] polygonOutsideArray2 = recordArray2[ii2].createPolygonOutside();

         // Each candidate's source is a compartment SHPRecord. Its temporary holds the
         // PolygonOutside[] set in createRectChecker; records without an outline were never
         // indexed and so never appear here.
         for(int ii3 = 0; ii3 < indexRect; ++ii3){
            SHPRecord shpRecord3 = (SHPRecord)((Rect2s)(vector3.get(ii3))).getSource();
            PolygonOutside[] polygonOutsideArray3 = (PolygonOutside[])(shpRecord3.getTemporary());
            // Null and empty results both mean no overlap and skip the candidate; otherwise the
            // areas of all intersection pieces are summed below.
            Polyline3d[] polyline3dArray = PolygonAreaUtil.getIntersection(polygonOutsideArray2, polygonOutsideArray3);

            if(polyline3dArray == null){
               continue;
            } else if(polyline3dArray.length == 0){
               continue;
            }
            
            double areaPart = 0.0;
            
            for(int ii4 = 0; ii4 < polyline3dArray.length; ++ii4){
               areaPart += polyline3dArray[ii4].getArea2D();
            }

            // カバー率を算出
            double per = 100.0 * areaPart / area2;

            // Coverage is the share of the subdivision's area inside this compartment. For
            // example, with area2 = 200 and pieces of 90 and 60, per = 100 * 150 / 200 = 75, which
            // passes a threshold of 70. If area2 is 0, the quotient is infinite or NaN under Java
            // double rules, and NaN never passes the comparison.
            if(per >= percent){
               // 林班番号1の[RINNO]フィールド
               int rinNo1 = shpRecord3.getAttributeInt(FIELD_NAME_RINNO);

               // 小班の[旧林班番号]フィールド
               int rinNo2 = recordArray2[ii2].getAttributeInt(NEW_FIELD_NAME);
               // The string form is read before the field is overwritten so the confirm message
               // can show the old value, or "空白" when it was null or empty.
               String s = recordArray2[ii2].getAttributeString(NEW_FIELD_NAME);
               
               // Only a differing value is written and logged; a subdivision that already has the
               // right number produces no confirm entry.
               if(rinNo2 != rinNo1){
                  // 小班の[旧林班番号]フィールドに林班番号1の[RINNO]フィールドをセット
                  recordArray2[ii2].setAttributeInt(NEW_FIELD_NAME, rinNo1);
                  
                  // Confirmに登録
                  ++consecutiveConfirm;
                  
                  // The confirm entry is placed at an interior point of the first outline, so it
                  // falls inside the subdivision rather than on its edge.
                  Point3d point3d = polygonOutsideArray2[0].getInsidePoint();
                  
                  String info = 
                     "フィールド[" + NEW_FIELD_NAME + "]を" +
                         (s != null && s.length() != 0 ? s : "空白") + 
                         "から" + rinNo1 + "に設定 " +
                         "CITY=" + recordArray2[ii2].getAttributeString("CITY") + " " +
                         "SHO=" + recordArray2[ii2].getAttributeString("SHO") + " " +
                         "KANA=" + recordArray2[ii2].getAttributeString("KANA");
                  
                  confirm.addInfo(
                        consecutiveConfirm, 
                        info, 
                        recordArray2[ii2].getFirstAliveElem(), 
                        point3d);
               }
               
               // The search stops at the first candidate that meets the threshold, whether or not
               // a value changed. When several compartments pass, the candidate order from the
               // rectangle checker decides which one is used.
               break;
            }
         }
      }

      // １件でも処理対象があった場合のみ、shpData2をファイルに保存
      Color fileColor = null;
      CheckInfo grown3d = null;
      SHPReadPanel shpReadPanel = null;

      // The copy holds one record per live source record, so with a non-empty source it is saved
      // even when no field value changed.
      int pointSize = shpData2.getRecordSize();

      if(pointSize > 0){
         landReport.report(Reportable.GOODNEWS, shpData2.getFileName() + " ポリゴン数=" + pointSize);
         // The edit count is raised before the quiet save so the data counts as modified.
         shpData2.incrementEditCount();

         // ファイル保存-静かに保存処理を実行
         SHPReadAction.process5(
               shpData2, 
               8, 
               shpData2.getFileName(), 
               MENU_NAME, 
               0.0F,
               fileColor, 
               true, 
               grown3d, 
               shpReadPanel, 
               appMediator, 
               false);

      } else{
         landReport.report(Reportable.WARNING, shpData2.getFileName() + " ポリゴン数=" + pointSize);
      }
   }
   

   // RectCheckerの作成
   private RectChecker createRectChecker(SHPData shpData1){
      // Only live records are indexed; a null array means the compartment layer has nothing to
      // match, and the caller stops when it receives null.
      SHPRecord[] recordArray = shpData1.getRecordArrayAlive();
      
      if(recordArray == null){
         appMediator.showWarningDialog(
               MENU_NAME, 
               "林班番号のポリゴンがありません");
         return null;
      }

       // Rectの最大値
      Rect2d rect2d = (Rect2d)shpData1.getFileRect().clone();

      // Rectangleチェッカーの作成
      RectChecker rectChecker = new RectChecker(rect2d, recordArray.length, RECTANGLE_PER_TILE);

      // polygonOutside[]をrecordに設定し、recordをrectCheckerにフィードする
      Rect2d rect2d2 = new Rect2d();

      // Every record's outline is computed once here and stored on the record, instead of once per
      // subdivision in the matching loop.
      for(int ii = 0; ii < recordArray.length; ++ii){
         PolygonOutside[] polygonOutsideArray = recordArray[ii].createPolygonOutside();

         // A record whose outline cannot be built is logged and left out of the index, so no
         // subdivision can be assigned its RINNO.
         if(polygonOutsideArray == null){
            // 外形ポリゴンが作成できない場合はログのみ
            ErrorLog.println("ForesetYamagataNewRinpanAction::createRectChecker null polygounOutside ii=" + ii); 
         } else{
            // SHPRecordのテンポラリにpolygonOutsideArrayを登録
            recordArray[ii].setTemporary(polygonOutsideArray);
            // recordのRectangleを取得
            recordArray[ii].getRectangle(rect2d2);
            // RectCheckerにrect2d2を追加
            rectChecker.addRect(rect2d2.minX, rect2d2.minY, rect2d2.maxX, rect2d2.maxY, recordArray[ii]);
         }
      }

      // The index is returned even when no record could be added; every subdivision then gets zero
      // candidates and keeps its value.
      return rectChecker;
   }


   // ShpData作成(1)
   private SHPData createShpData1(SHPData shpDataShouhan1){
      LandReport landReport = appMediator.getLandReport();
      // A null array of live records makes the caller return before any output is created.
      SHPRecord[] recordArray = shpDataShouhan1.getRecordArrayAlive();
      
      if(recordArray == null){
         return null;
      }

      // 新レイヤ情報
      DBFData dbfData = shpDataShouhan1.getDbfData();
      // These six parallel arrays describe the DBF columns by index; the new layer must receive
      // them in the same order so that copyAttribute can line values up by field.
      String[] fieldNameArray1 = dbfData.getFieldNames();
      char[] fieldTypeArray1 = dbfData.getFieldType();
      int[] fieldLengthArray1 = dbfData.getFieldLength();
      int[] decimalLengthArray1 = dbfData.getDecimalLength();
      int[] workAreaIDArray1 = dbfData.getWorkAreaID();
      int[] mdxFieldArray1 = dbfData.getMdxField();

      // ADD_INDEX is 0 when the field already exists and 1 when it must be appended, so the new
      // arrays are either the same length or one longer.
      boolean flagFindField = dbfData.hasFieldName(NEW_FIELD_NAME);

      // "旧林班番号"フィールドが存在しない場合
      // "旧林班番号"フィールドを追加する
      final int ADD_INDEX;

      if(flagFindField){
         ADD_INDEX = 0;
      } else{
         ADD_INDEX = 1;
      }

      // All six new arrays take the same length, keeping the field definitions parallel.
      String[] fieldNameArray2 = new String[fieldNameArray1.length + ADD_INDEX];
      char[] fieldTypeArray2 = new char[fieldNameArray1.length + ADD_INDEX];
      int[] fieldLengthArray2 = new int[fieldNameArray1.length + ADD_INDEX];
      int[] decimalLengthArray2 = new int[fieldNameArray1.length + ADD_INDEX];
      int[] workAreaIDArray2 = new int[fieldNameArray1.length + ADD_INDEX];
      int[] mdxFieldArray2 = new int[fieldNameArray1.length + ADD_INDEX];

      // 既存フィールドをコピー
      for(int ii = 0; ii < fieldTypeArray1.length; ++ii){
         fieldNameArray2[ii] = fieldNameArray1[ii];
         fieldTypeArray2[ii] = fieldTypeArray1[ii];
         fieldLengthArray2[ii] = fieldLengthArray1[ii];
         decimalLengthArray2[ii] = decimalLengthArray1[ii];
         workAreaIDArray2[ii] = workAreaIDArray1[ii];
         mdxFieldArray2[ii] = mdxFieldArray1[ii];
      }

      // "旧林班番号"フィールドを追加する
      if(!flagFindField){
         // The appended field is always the last column, numeric, of width NEW_FIELD_LENGTH and
         // with no decimals.
         int ii = fieldNameArray2.length - 1;
         fieldNameArray2[ii] = NEW_FIELD_NAME;
         fieldTypeArray2[ii] = 'N';
         fieldLengthArray2[ii] = NEW_FIELD_LENGTH;
         decimalLengthArray2[ii] = 0;
         workAreaIDArray2[ii] = 0;
         mdxFieldArray2[ii] = 0;
      }
      
      // 新SHPファイル作成
      String shpFullName1 = (new File(shpDataShouhan1.getFullName())).getParent() + File.separator + NEW_FILE_NAME_1;

      // The new data is named NEW_FILE_NAME_1 and its full path is the source file's directory
      // joined with that name; for example a source at /data/a.shp gives /data/新小班番号1.shp.
      SHPData shpData2 = new SHPData(
            5, 
            NEW_FILE_NAME_1, // ファイル名
            shpFullName1, 
            fieldNameArray2, 
            fieldTypeArray2, 
            fieldLengthArray2,
            decimalLengthArray2,
            workAreaIDArray2,
            mdxFieldArray2,
            landReport);
      // The data is made editable before records are created and added to it.
      shpData2.setEditable();

      // ShpRecord1件分ループ
      for(int ii = 0; ii < recordArray.length; ++ii){
         // 新レコード作成
         SHPRecord shpRecord2 = shpData2.createNewRecord();

         // shpRecord1のShpSegmentをDeleteせずにshpRecord2に追加
         SHPElem[] shpElem1 = recordArray[ii].getShpElemsAlive();

         // The cast below depends on the polygon check made in actionPerformed: every live element
         // of a polygon record is taken to be an SHPPolyline.
         for(int jj = 0; jj < shpElem1.length; ++jj){
            SHPPolyline shpPolyline = (SHPPolyline)shpElem1[jj];
            Polyline3d polyline3d = shpPolyline.createPolyline3d();
            shpRecord2.addElement(
                  new SHPPolyline(polyline3d, true, true, shpRecord2));
         }

         // SHPData追加
         shpData2.addRecord(shpRecord2);

         // 新属性値セット
         shpRecord2.setRecordNumber(shpData2.size());

         // shpRecord1からshpRecord2にCopyAttribute
         shpRecord2.copyAttribute(recordArray[ii]);
      }

      // Each record was numbered with the data's size() right after being added, and its
      // attributes were copied from the source record at the same index.
      return shpData2;
   }


   // 新林班番号の作成(Step2)
   private void processStep20(
            SHPData shpData0, 
            CheckInfo checked1, 
            CheckInfo confirm)
   {
      LandReport landReport = appMediator.getLandReport();
      
      // ShpData作成
      SHPData shpData2;
      
      shpData2 = createShpData2(shpData0);

      if(shpData2 == null){
         return;
      }

      // １件でも処理対象があった場合のみ、shpData2をファイルに保存
      Color fileColor = null;
      CheckInfo grown3d = null;
      SHPReadPanel shpReadPanel = null;

      int pointSize = shpData2.getRecordSize();

      if(pointSize > 0){
         landReport.report(Reportable.GOODNEWS, shpData2.getFileName() + " ポリゴン数=" + pointSize);
         shpData2.incrementEditCount();
         
         // ファイル保存-静かに保存処理を実行
         SHPReadAction.process5(
               shpData2, 
               8, 
               shpData2.getFileName(), 
               MENU_NAME, 
               0.0F,
               fileColor, 
               true, 
               grown3d, 
               shpReadPanel, 
               appMediator, 
               false);
      } else{
         landReport.report(Reportable.WARNING, shpData2.getFileName() + " ポリゴン数=" + pointSize);
      }
   }


   // ShpData作成(2)
   private SHPData createShpData2(SHPData shpData0){
      LandReport landReport = appMediator.getLandReport();
      
      // 新shpDataのフィールド定義
      String[] fieldNameArray = new String[8];
      char[] fieldTypeArray = new char[8];
      int[] fieldLengthArray = new int[8];
      int[] decimalLengthArray = new int[8];
      int[] workAreaIDArray = new int[8];
      int[] mdxFieldArray = new int[8];

      int ii = 0;
      fieldNameArray[ii] = "OBJECTID";
      fieldTypeArray[ii] = 'N';
      fieldLengthArray[ii] = 10;
      decimalLengthArray[ii] = 0;

      ++ii;
      fieldNameArray[ii] = "GIS_RINPAN";
      fieldTypeArray[ii] = 'N';
      fieldLengthArray[ii] = 19;
      decimalLengthArray[ii] = 11;

      ++ii;
      fieldNameArray[ii] = "PERIMETER";
      fieldTypeArray[ii] = 'N';
      fieldLengthArray[ii] = 19;
      decimalLengthArray[ii] = 11;

      ++ii;
      fieldNameArray[ii] = "CITY";
      fieldTypeArray[ii] = 'N';
      fieldLengthArray[ii] = 3;
      decimalLengthArray[ii] = 0;

      ++ii;
      fieldNameArray[ii] = "RINNO";
      fieldTypeArray[ii] = 'N';
      fieldLengthArray[ii] = 4;
      decimalLengthArray[ii] = 0;

      ++ii;
      fieldNameArray[ii] = "RIN";
      fieldTypeArray[ii] = 'C';
      fieldLengthArray[ii] = 4;
      decimalLengthArray[ii] = 0;

      ++ii;
      fieldNameArray[ii] = "SHAPE_AREA";
      fieldTypeArray[ii] = 'N';
      fieldLengthArray[ii] = 21;
      decimalLengthArray[ii] = 11;

      ++ii;
      fieldNameArray[ii] = "SHAPE_LEN";
      fieldTypeArray[ii] = 'N';
      fieldLengthArray[ii] = 19;
      decimalLengthArray[ii] = 11;

      // 新SHPファイル作成
      String shpFullName = (new File(shpData0.getFullName())).getParent() + File.separator + NEW_FILE_NAME_2;

      SHPData shpData2 = new SHPData(
            5, 
            NEW_FILE_NAME_2, // ファイル名
            shpFullName, 
            fieldNameArray, 
            fieldTypeArray, 
            fieldLengthArray,
            decimalLengthArray,
            workAreaIDArray,
            mdxFieldArray,
            landReport);
      shpData2.setEditable();

      return shpData2;
   }
   
   
   // NetWork作成
   private NetWork createNetWork(SHPData shpData1){
      // A null array of live records is reported to the user, and null is returned so the caller
      // can stop.
      SHPRecord[] recordArray1 = shpData1.getRecordArrayAlive();
      
      if(recordArray1 == null){
         appMediator.showWarningDialog(
               MENU_NAME,
               shpData1.getFileName() + "にはレコードがありません");
         return null;
      }

      // The network spans the layer's bounding box reduced to 2D, and its size hint is the layer's
      // total vertex count.
      Rect3d rect3d = shpData1.getBoundingBox();
      Rect2d rect2d
         = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
      int vertices = shpData1.getVertexCount();
      NetWork netWork = new NetWork(rect2d, vertices, SEGMENT_PER_TILE);

      // The progress label and total are set before the loop, so the monitor shows one step per
      // record.
      measureString0 = shpData1.getFileName() + " ネットワーク作成";
      measureCountAll = recordArray1.length;

      for(int ii1 = 0; ii1 < recordArray1.length; ++ii1){
         measureCountCurrent = ii1;
         SHPElem[] shpElem1 = recordArray1[ii1].getShpElemsAlive();

         for(int jj = 0; jj < shpElem1.length; ++jj){
            // Deleted elements and elements that are not polylines are skipped; the rest go in as
            // links that keep their SHPPolyline as the source.
            if(shpElem1[jj].isDeleted()){
               continue;
            }

            if(!(shpElem1[jj] instanceof SHPPolyline)){
               continue;
            }

            SHPPolyline shpPolyline = (SHPPolyline)shpElem1[jj];
            Polyline3d polyline3d = shpPolyline.getPolyline3d();
            netWork.addLink(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), shpPolyline);
         }
      }

      // Records may exist while none of them yields a polyline link; that case is also reported as
      // having no polygons.
      if(netWork.getLinkCount() == 0){
         appMediator.showWarningDialog(
               MENU_NAME,
               shpData1.getFileName() + "にはポリゴンがありません");
         return null;
      }

      return netWork;
   }


   // NetWork作成
   private NetWork createNetWork(SHPData shpData1, SHPData shpData2){
      // Both layers must have live records; whichever is empty is named in the warning.
      SHPRecord[] recordArray1 = shpData1.getRecordArrayAlive();
      
      if(recordArray1 == null){
         appMediator.showWarningDialog(
               MENU_NAME,
               shpData1.getFileName() + "にはレコードがありません");
         return null;
      }

      SHPRecord[] recordArray2 = shpData2.getRecordArrayAlive();
      
      if(recordArray2 == null){
         appMediator.showWarningDialog(
               MENU_NAME,
               shpData2.getFileName() + "にはレコードがありません");
         return null;
      }

      // NetWorkを作成
      Rect3d rect3d = shpData1.getBoundingBox();
      Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
      // The size hint covers the vertices of both layers because links from both are added; the
      // extent is taken from shpData1 only.
      int vertices = shpData1.getVertexCount() + shpData2.getVertexCount();
      NetWork netWork = new NetWork(rect2d, vertices, SEGMENT_PER_TILE);
      // The point checker holds shpData2's vertices only and is the target for snapping shpData1's
      // vertices.
      PointChecker pointChecker = new PointChecker(rect2d, vertices, POINT_PER_TILE);

      // Progress counts records of both layers; the counter is pre-incremented, so it reaches the
      // total on the last record.
      measureString0 = shpData1.getFileName() + " ネットワーク作成";
      measureCountAll = recordArray1.length + recordArray2.length;
      measureCountCurrent = 0;

      // shpData2でNetWorkとPointCheckerを作成
      for(int ii = 0; ii < recordArray2.length; ++ii){
         // shpData2 must be fully loaded first: the snapping pass below searches the point
         // checker, so filling it later would leave vertices unsnapped.
         ++measureCountCurrent;
         SHPElem[] shpElem2 = recordArray2[ii].getShpElemsAlive();

         for(int jj = 0; jj < shpElem2.length; ++jj){
            if(shpElem2[jj].isDeleted()){
               continue;
            }

            if(!(shpElem2[jj] instanceof SHPPolyline)){
               continue;
            }

            SHPPolyline shpPolyline = (SHPPolyline)shpElem2[jj];
            Polyline3d polyline3d = shpPolyline.getPolyline3d();
            netWork.addLink(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), shpPolyline);
            // Vertices are registered with a null source, so a match yields only coordinates,
            // which is all the snapping step uses.
            pointChecker.addPoint(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), null, false);
         }
      }

      // shpData1の頂点を吸着させてNetWorkに追加
      for(int ii = 0; ii < recordArray1.length; ++ii){
         ++measureCountCurrent;
         SHPElem[] shpElem1 = recordArray1[ii].getShpElemsAlive();

         for(int jj = 0; jj < shpElem1.length; ++jj){
            if(shpElem1[jj].isDeleted()){
               continue;
            }

            if(!(shpElem1[jj] instanceof SHPPolyline)){
               continue;
            }

            SHPPolyline shpPolyline = (SHPPolyline)shpElem1[jj];

            // The vertices of shpData1 are changed in place in these arrays, so they are taken
            // from a polyline built by createPolyline3d rather than from getPolyline3d.
            Polyline3d polyline3d = shpPolyline.createPolyline3d();
            int size = polyline3d.size();

            // A polyline with fewer than two vertices has no segment and is not added as a link.
            if(size < 2){
               continue;
            }

            double[] dX = polyline3d.getX();
            double[] dY = polyline3d.getY();
            double[] dZ = polyline3d.getZ();

            // 頂点を吸着
            for(int kk = 0; kk < size; ++kk){
               // Point3sで戻る
               Point3s point3s = pointChecker.searchNearPoint2D(dX[kk], dY[kk], TOLERANCE, null);

               // If a shpData2 vertex lies within TOLERANCE in 2D, x, y and z are all taken from
               // it, so a shared boundary gets the same coordinates in both layers and the network
               // can join the links there.
               if(point3s != null){
                  // Coordinates that already match are left as they are; only differing vertices
                  // are moved.
                  if(dX[kk] != point3s.x || dY[kk] != point3s.y){
                     // 吸着する
                     dX[kk] = point3s.x;
                     dY[kk] = point3s.y;
                     dZ[kk] = point3s.z;
                  }
               }
            }

            // The snapped coordinates are passed directly, but the link keeps the original
            // SHPPolyline as its source.
            netWork.addLink(size, dX, dY, dZ, shpPolyline);
         }
      }

      // No link from either layer means neither layer contained polylines.
      if(netWork.getLinkCount() == 0){
         appMediator.showWarningDialog(
               MENU_NAME,
               shpData1.getFileName()
               + "と" + shpData2.getFileName()
               + "にはポリゴンがありません");
         return null;
      }

      return netWork;
   }


   // ポリラインの抽出
   private Polyline3d[] createPolyline(NetWork netWork){
      // The total starts at 1 while getAllPath runs, then becomes the number of paths for the
      // conversion loop.
      measureString0 = "ポリライン抽出";
      measureCountAll = 1;
      measureCountCurrent = 0;

      // Linkの枝を抽出する
      ArrayList pathList = new ArrayList(10000);

      // pathListに追加
      netWork.getAllPath(pathList);

      // Null, not an empty array, signals that the network produced no paths.
      if(pathList.isEmpty()){
         return null;
      }

      // NetPath[] -> Polyline3d[]への変換
      Object[] objectArray = pathList.toArray();
      ArrayList point3dList1 = new ArrayList(objectArray.length);

      measureCountAll = objectArray.length;

      for(int ii = 0; ii < objectArray.length; ++ii){
         measureCountCurrent = ii;

         // Each path becomes one polyline; a path that cannot be converted is dropped rather than
         // stopping the whole extraction.
         NetPath netPath = (NetPath)(objectArray[ii]);
         Polyline3d polyline3d = netPath.createPolyline3d();

         // If every path fails to convert, the list stays empty and null is returned below.
         if(polyline3d == null){
            continue;
         }

         point3dList1.add(polyline3d);
      }

      if(point3dList1.isEmpty()){
         return null;
      }

      Object[] objectArray2 = point3dList1.toArray();
      Polyline3d[] polyline3dArray1 = new Polyline3d[objectArray2.length];
      // System.arraycopy can copy the Object[] into a Polyline3d[] only because every element
      // added was a Polyline3d; any other type would throw ArrayStoreException.
      System.arraycopy(objectArray2, 0, polyline3dArray1, 0, objectArray2.length);

      return polyline3dArray1;
   }


   // ポリラインのいずれかの線分の中点がリンク上にあるかどうかを判定
   private boolean isOnRinpan(Polyline3d polyline3d1, NetWork netWork){
      // Midpoints are tested instead of vertices, since a vertex can touch a link at a junction
      // while the segment itself does not lie on it.
      int size = polyline3d1.size();
      double[] dX = polyline3d1.getX();
      double[] dY = polyline3d1.getY();
      // index trails ii by one, so each pass takes the segment index..ii; for (0,0),(2,0),(2,4)
      // the midpoints tested are (1,0) and then (2,2).
      int index = 0;

      for(int ii = 1; ii < size; ++ii){
         // 線分の中点を抽出
         double cX = (dX[index] + dX[ii]) / 2.0;
         double cY = (dY[index] + dY[ii]) / 2.0;

         // Returns at the first segment whose midpoint is on a link; a polyline with fewer than
         // two vertices has no segment and gives false.
         if(netWork.isOnLink(cX, cY)){
            return true;
         }

         ++index;
      }

      return false;
   }


   // PolygonCheckerの作成
   private PolygonChecker createPolygonChecker(SHPData shpData3){
      // A null array of live records is reported to the user, and null is returned to the caller.
      SHPRecord[] recordArray3 = shpData3.getRecordArrayAlive();
      
      if(recordArray3 == null){
         appMediator.showWarningDialog(
               MENU_NAME,
               shpData3.getFileName() + "にレコードがありません");
         return null;
      }

      // The clone keeps the checker from holding the layer's own rectangle object.
      Rect2d rect2d3 = (Rect2d)shpData3.getFileRect().clone(); // 2d
      PolygonChecker polygonChecker = new PolygonChecker(rect2d3, recordArray3.length, POINT_PER_TILE);
      // Counts outlines actually added; records whose outline cannot be built add nothing.
      int entries = 0;

      for(int ii = 0; ii < recordArray3.length; ++ii){
         PolygonOutside[] polygonOutsideArray = recordArray3[ii].createPolygonOutside();

         if(polygonOutsideArray != null){
            for(int jj = 0; jj < polygonOutsideArray.length; ++jj){
               // Each outline keeps a back-reference to its record in its temporary, so a polygon
               // found by point lookup can be traced back to its source record.
               polygonOutsideArray[jj].setTemporary(recordArray3[ii]);
               polygonChecker.addPolygon(polygonOutsideArray[jj]);
               ++entries;
            }
         }
      }

      // Null is returned when no outline was added, so callers get either null or a checker with
      // at least one polygon.
      if(entries == 0){
         return null;
      }

      return polygonChecker;
   }


   // 市町村界の境界で林班界ポリラインを分割する
   private Polyline3d[] dividePolyline0(
            Polyline3d[] polyline3dArray0, 
            NetWork netWork, 
            PolygonChecker polygonChecker, 
            CheckInfo checked1)
   {
      // Null or empty input is logged and returns null, not an empty array.
      if(polyline3dArray0 == null || polyline3dArray0.length == 0){
         ErrorLog.println("ForestYamagataNewRinpanAction::dividePolyline0 zero polyline3d0");
         return null;
      }

      // Sized at twice the input because each polyline may be split into several pieces.
      ArrayList v = new ArrayList(polyline3dArray0.length * 2);

      measureString0 = "市町村界の境界で林班界ポリライン分割";
      measureCountAll = polyline3dArray0.length;

      for(int ii = 0; ii < polyline3dArray0.length; ++ii){
         measureCountCurrent = ii;
         // Every piece is appended to v in the order the inputs are processed, and each split
         // point is recorded in checked1.
         dividePolyline1(polyline3dArray0[ii], netWork, polygonChecker, v, checked1);
      }

      // This happens only when every input had fewer than two vertices.
      if(v.isEmpty()){
         ErrorLog.println("ForestYamagataNewRinpanAction::dividePolyline0 empty");
         return null;
      }

      Object[] objectArray = v.toArray();
      Polyline3d[] polyline3dArray1 = new Polyline3d[objectArray.length];
      // Copying from the Object[] works because dividePolyline1 adds only Polyline3d objects.
      System.arraycopy(objectArray, 0, polyline3dArray1, 0, objectArray.length);

      return polyline3dArray1;
   }


   // ポリラインの分割
   // 線分の左右のポリゴンが変わる頂点で分割し、polyline_listに追加する
   private void dividePolyline1(
            Polyline3d polyline3d1, 
            NetWork netWork, 
            PolygonChecker polygonChecker, 
            ArrayList polyline_list, 
            CheckInfo checked1)
   {
      // A polyline with fewer than two vertices is logged and dropped; it contributes nothing to
      // the output.
      int size = polyline3d1.size();

      if(size < 2){
         ErrorLog.println("ForestYamagataNewRinpanAction::dividePolyline2 coordN=" + size);
         return;
      }

      double[] dX = polyline3d1.getX();
      double[] dY = polyline3d1.getY();
      double[] dZ = polyline3d1.getZ();

      // A single segment cannot be split at an inner vertex, so it is added whole without any
      // polygon lookup.
      if(size == 2){
         // 追加
         polyline_list.add(new Polyline3d(size, dX, dY, dZ));
         return;
      }

      // size >= 3

      int subBgn = 0;
      PolygonOutside polygonOutside0 = null;
      PolygonOutside polygonOutside1 = null;
      
      // [0][1]のポリゴン属性を取得
      polygonOutside0 = dividePolyline2(dX[0], dY[0], dX[1], dY[1], true, polygonChecker);
      // The left and right polygons of the first segment are the reference pair; each later
      // segment is compared with this pair.
      polygonOutside1 = dividePolyline2(dX[0], dY[0], dX[1], dY[1], false, polygonChecker);
      // subBgn is the start vertex of the segment being examined; the loop moves it forward
      // together with ii, so each pass looks at the segment subBgn..ii.
      subBgn = 1;

      // For 5 vertices the segments 1-2, 2-3 and 3-4 are compared with segment 0-1.
      for(int ii = 2; ii < size; ++ii, ++subBgn){
         PolygonOutside p0 = dividePolyline2(dX[subBgn], dY[subBgn], dX[ii], dY[ii], true, polygonChecker);
         PolygonOutside p1 = dividePolyline2(dX[subBgn], dY[subBgn], dX[ii], dY[ii], false, polygonChecker);

         // The comparison uses object identity of the PolygonOutside returned by the checker. A
         // null from dividePolyline2 on both segments counts as no change, so segments with no
         // polygon, or several, on a side do not cause a split.
         if(p0 != polygonOutside0 || p1 != polygonOutside1){
            // subBgnとiiにポリゴン属性の違いがあるので、
            // subBgnの頂点で分割する
            ++consecutiveChecked;
            // The split vertex is logged in checked1 with the same point used for both positions,
            // so it appears in the coordinate list.
            Point3d point3d = new Point3d(dX[subBgn], dY[subBgn], dZ[subBgn]);

            // The shared counter numbers entries across all polylines of the run, not per
            // polyline.
            checked1.addInfo(
                  consecutiveChecked, 
                  "林班界のポリラインを分割", 
                  point3d, 
                  point3d);

            // 追加
            polyline_list.add(new Polyline3d(subBgn + 1, dX, dY, dZ));

            // subBgnの頂点以降を再帰的に分割
            Polyline3d polyline3d2 = polyline3d1.getPart(subBgn, size - 1);

            // The tail starts at the split vertex, so the two pieces share that vertex. For
            // example, a change at segment 2-3 gives vertices 0..2 as one piece and a recursion on
            // the tail from vertex 2 to the end. The tail's reference pair is its own first
            // segment, the one that differed.
            dividePolyline1(polyline3d2, netWork, polygonChecker, polyline_list, checked1);
            // Returning here is required: the recursion has already added the rest of the
            // polyline, and going on would add the tail again.
            return;
         }
      }
      
      // 親ポリラインの全てがポリゴン属性に包含される場合
      // 追加
      polyline_list.add(new Polyline3d(size, dX, dY, dZ));
   }


   // Polyline分割用(2点間のポリゴン属性を調べる)
   // flagDirectionLeft=true  左方向
   //                  =false 右方向
   private PolygonOutside dividePolyline2(
            double x0, 
            double y0, 
            double x1, 
            double y1, 
            boolean flagDirectionLeft,
            PolygonChecker polygonChecker)
   {
      // 2点間を平行移動
      if(!Geom2d.getParallelSegment(x0, y0, x1, y1, flagDirectionLeft, SMALL_OFFSET)){
         // If no parallel segment can be built, the side is reported as having no polygon.
         return null;
      }

      // Geom2d returns its result through static fields, so they are read right after the call,
      // before any other getParallelSegment call can replace them.
      double left_x0  = Geom2d.parallelX0;
      double left_y0  = Geom2d.parallelY0;
      double right_x1 = Geom2d.parallelX1;
      double right_y1 = Geom2d.parallelY1;

      // 中点を得る
      double mX = (left_x0 + right_x1) / 2.0;
      double mY = (left_y0 + right_y1) / 2.0;

      // 中点にあるポリゴンを求める(getPolygonByPoint)
      ArrayList vector = new ArrayList(2);
      // The midpoint of the shifted segment lies SMALL_OFFSET to one side of the original
      // midpoint, so it falls inside the polygon next to that side rather than on the shared edge.
      int entries = polygonChecker.getPolygonByPoint(mX, mY, false, vector);
      
      // Exactly one polygon gives a definite answer. None, or two or more (overlapping polygons),
      // both give null, so dividePolyline1 treats these cases alike.
      if(entries == 0){
         return null;
      } else if(entries == 1){
         return (PolygonOutside)(vector.get(0));
      }

      // entries >= 2
      Chk.wrt("ForestYamagataNewRinpanAction::dividePolyline2 size=" + entries);
      return null;
   }


   // ラインの方向調整
   // shpData1の始点終点が逆さまの場合に、並びを調整する
   private void reversePolyline(
            Polyline3d[] polyline3dArray,
            CheckSegmentTile checkSegmentTile)
   {
      // Only the first segment of each polyline decides its direction, and all its vertices are
      // reversed together; later segments are not checked.
      for(int ii = 0; ii < polyline3dArray.length; ++ii){
         // Polylines with fewer than two vertices have no first segment and are left as they are.
         if(polyline3dArray[ii].size() >= 2){
            double[] dX = polyline3dArray[ii].getX();
            double[] dY = polyline3dArray[ii].getY();

            // The forward direction is checked first, so when a segment is registered in both
            // directions the polyline is kept as it is.
            if(checkSegmentTile.hasSameSegment(dX[0], dY[0], dX[1], dY[1], true)){
               // 同一(向き)の線分が登録されている     
            } else if(checkSegmentTile.hasSameSegment(dX[1], dY[1], dX[0], dY[0], true)){
               // 逆向きの線分が登録されている
               // Polyline3dの頂点を逆順にする
               polyline3dArray[ii].reverse();
            } else{
               // 一致する線分が登録されていない
               Chk.wrt("ForesetYamagataNewRinpanAction::reversePolyline unknown ii=" + ii);
            }
         }
      }
   }
   

   // CheckSegmentTileの作成
   // paramShpデータをフィードする
   private CheckSegmentTile createCheckSegmentTile(SHPData shpData){
      appMediator.getLandReport();
      // Null is returned when the layer has no polylines, so callers must check before using the
      // tile.
      SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();

      if(shpPolylineArray == null){
         return null;
      }

      // The total vertex count of the layer is passed as the size hint for the tile.
      int vertices = shpData.getVertexCount();

      Rect2d vRect = (Rect2d)shpData.getFileRect().clone();
      // Cloned so the tile does not share the layer's file rectangle object.
      CheckSegmentTile checkSegmentTile = new CheckSegmentTile(vRect, vertices, SEGMENT_PER_TILE);

      for(int ii = 0; ii < shpPolylineArray.length; ++ii){
         int size = shpPolylineArray[ii].getCount();

         if(size >= 2){
            double[] dX = shpPolylineArray[ii].getX();
            double[] dY = shpPolylineArray[ii].getY();
            double[] dZ = shpPolylineArray[ii].getZ();

            // ポリラインの全ての線分をshpPolylineArray[ii]付きで登録
            int jj = 0;

            // jj trails kk by one, so a polyline of n vertices adds n - 1 segments; 4 vertices
            // give 0-1, 1-2 and 2-3, each tagged with its owning polyline.
            for(int kk = 1; kk < size; ++kk, ++jj){
               checkSegmentTile.addSegment(
                     dX[jj], dY[jj], dZ[jj],
                     dX[kk], dY[kk], dZ[kk],
                     shpPolylineArray[ii]);
            }
         }
      }

      return checkSegmentTile;
   }
}
