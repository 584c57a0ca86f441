/*
 * Predicts shallow-landslide risk from TIN elevation text files. A dialog collects the inputs, and
 * each TIN file is read once to record its extent. The union of those extents is cut into map
 * sheets, and each sheet is resampled onto a regular grid whose interior nodes get slope,
 * direction, convexity, class and slope-count values. Results go, per sheet, to KMZ point files
 * and to point, direction-line and neighbour-ring shapefiles, and then a KML of sheet outlines and
 * a confirmation list are written. The dialog built in processDialog holds every parameter and
 * output path the later steps read, so processDialog must succeed before process00 or process01
 * runs.
 */
package jp.co.welratro.application.landslide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)から表層崩壊予測
 */
public class ShallowLandslideProcess00Action extends WelraTroAction
{
   private static final long serialVersionUID = 1L;
   /**
    * The menu name serves as the action title, the dialog title and the title of the license
    * confirmation prompt.
    */
   private static final String MENU_NAME = "TIN(.txt)から表層崩壊予測(ステップ1)";
   /**
    * Created on the first processDialog call and reused afterwards. Every processing method reads
    * its parameters and output paths from it, so it must exist before any process method runs.
    */
   private ShallowLandslideProcess00Dialog shallowLandslideProcess00Dialog;

   /**
    * コンストラクタ
    */
   public ShallowLandslideProcess00Action(boolean hasLicense, AppMediator appMediator)
   {
      super(MENU_NAME, hasLicense, appMediator);
   }

   /*--- 画面関係 ------------------------------------------------------------*/

   // 傾斜角KS
   final String FIELD_NAME_KS_DEGREE = "傾斜角KS";

   // 斜面HOI
   final String FIELD_NAME_HOI       = "斜面HOI";

   // 凹凸値OT
   final String FIELD_NAME_OT        = "凹凸値OT";

   // 分類TKS
   final String FIELD_NAME_TKS       = "分類TKS";

   // 斜面数SM
   final String FIELD_NAME_SM        = "斜面数SM";

   // CSVファイル識別子
   static final String CSV_FILE_IDENTIFIER = "ShallowLandslideProcess00";

   // 設定メニュー項目の読み込みとファイル出力のバージョン
   static final int CSV_FILE_VERSIION_0 = 0;

   /**
    * A sheet needs at least this many valid grid nodes before its grid is processed, and at least
    * this many computed cells to appear in the confirmation list.
    */
   private static final int POINT_COUNT_MIN      = 1;
   private static final int NUMBER_OF_DIGITS     = 3;
   private static final int DECIMAL_PLACE_Z      = 2;
   private static final double UNDEF_ELEVATION   = -999.0;
   private static final String DXF_LAYER_NAME_POINT = "POINT";
   private static final String DXF_LAYER_NAME_TILE  = "TILE";

   /**
   * ダイアログを表示し、OKが押された場合にtrueを返す
   */
   public boolean processDialog()
   {
      if (OptOpt.option_akiyama_20170222())
         hasLicense = true;
      // Without a license the user must agree that some output will be altered; the shapefile
      // writers later receive isDemo = !hasLicense. Declining returns false before the dialog is
      // shown.
      if (!hasLicense)
      {
         boolean allow = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部データを改変します");
         if (!allow)
            return false;
      }

      LandFrame landFrame = appMediator.getLandFrame();
      // The dialog is built, packed and centred over the main frame only once; later calls just
      // re-initialize the existing instance.
      if (shallowLandslideProcess00Dialog == null)
      {
         shallowLandslideProcess00Dialog = new ShallowLandslideProcess00Dialog(MENU_NAME, appMediator);
         shallowLandslideProcess00Dialog.initialize();
         shallowLandslideProcess00Dialog.pack();
         shallowLandslideProcess00Dialog.setLocationToCenter(landFrame);
      }
      else
         shallowLandslideProcess00Dialog.initialize();
      shallowLandslideProcess00Dialog.setVisible(true);
      if (shallowLandslideProcess00Dialog.isOK() == false)
         return false;
      return true;
   }


   /*--- 処理 ----------------------------------------------------------------*/

   /**
   * 0.仕様
   *
   * 0.1.概要
   * 稜や谷などの地形特性を考慮して表層崩壊発生の危険度を求める。
   */

   /**
   * 0.3.アルゴリズム
   * 0.3.1.標高点のデータ(TIN .txt形式)を読み込む
   * 0.3.2.平面直角座標系の図郭を計算する
   * 0.3.3.図郭毎にグリッド化し、各点の傾斜角KS、斜面HOI、凹凸値OT、分類TKS、斜面数SMを求める
   * 0.3.4.SHPとKMLを出力する
   */

   public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d)
   {
      // Always reports success, because process01 signals problems only through warnings and the
      // report, so true here does not mean any output was written. rect3d is passed through and
      // widened in place by process11 to cover every TIN that was read.
      process01(checkInfo, confirmInfo, rect3d);
      return true;
   }


   /**
   * 1.概要
   * 稜や谷などの地形特性を考慮して表層崩壊発生の危険度を求める
   *
   * @param checkInfo  チェックリスト
   * @param confirmInfo 確認リスト
   */
   public void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d)
   {
      // The four classification thresholds and the coordinate system number go to the report
      // before any file checks, so they are logged even when a check below stops the run.
      landReport.report(Reportable.REPORT, "尾根と不明瞭尾根の境界 KY01 = "   + shallowLandslideProcess00Dialog.getParameterKY01());
      landReport.report(Reportable.REPORT, "平面と不明瞭尾根の境界 KY02 = "   + shallowLandslideProcess00Dialog.getParameterKY02());
      landReport.report(Reportable.REPORT, "不明瞭谷と平面との境界 KY03 = "   + shallowLandslideProcess00Dialog.getParameterKY03());
      landReport.report(Reportable.REPORT, "谷と不明稜谷の境界 KY04 = "   + shallowLandslideProcess00Dialog.getParameterKY04());
      landReport.report(Reportable.REPORT, "平面直角座標系番号 = "        + shallowLandslideProcess00Dialog.getCoordSystemNumber());

      // ShapePointデータを保存するフォルダ
      File fileShpPoint = null;
      // Each of the four output folders is optional. An empty or null path leaves its File null,
      // and process32 then skips that writer. A path that does not exist stops the whole run
      // before any TIN is read.
      String saveShpPoint = shallowLandslideProcess00Dialog.getSaveShpPoint();
      if (saveShpPoint != null && saveShpPoint.length() > 0)
      {
         fileShpPoint = new File(saveShpPoint);
         if (fileShpPoint.exists() == false)
         {
            appMediator.showWarningDialog("ポイントのシェープファイルを保存するフォルダ「" + fileShpPoint.getAbsolutePath() + "」がありません");
            return;
         }
      }

      // ShapePolylineデータを保存するフォルダ
      File fileShpPolyline = null;
      String saveShpPolyline = shallowLandslideProcess00Dialog.getSaveShpPolyline();
      if (saveShpPolyline != null && saveShpPolyline.length() > 0)
      {
         fileShpPolyline = new File(saveShpPolyline);
         if (fileShpPolyline.exists() == false)
         {
            appMediator.showWarningDialog("ポリラインのシェープファイルを保存するフォルダ「" + fileShpPolyline.getAbsolutePath() + "」がありません");
            return;
         }
      }

      // ShapePolygonデータを保存するフォルダ
      File fileShpPolygon = null;
      String saveShpPolygon = shallowLandslideProcess00Dialog.getSaveShpPolygon();
      if (saveShpPolygon != null && saveShpPolygon.length() > 0)
      {
         fileShpPolygon = new File(saveShpPolygon);
         if (fileShpPolygon.exists() == false)
         {
            appMediator.showWarningDialog("ポリゴンのシェープファイルを保存するフォルダ「" + fileShpPolygon.getAbsolutePath() + "」がありません");
            return;
         }
      }

      // kmzPointデータを保存するフォルダ
      File fileKmzPoint = null;
      String SaveKmzPoint = shallowLandslideProcess00Dialog.getSaveKmzPoint();
      if (SaveKmzPoint != null && SaveKmzPoint.length() > 0)
      {
         fileKmzPoint = new File(SaveKmzPoint);
         if (fileKmzPoint.exists() == false)
         {
            appMediator.showWarningDialog("ポイントのkmzを保存するフォルダ「" + fileKmzPoint.getAbsolutePath() + "」がありません");
            return;
         }
      }

      // Tinを読み込み範囲を収集する
      measureString0 = "TIN(.txt)の範囲等の情報収集";
      // process10 returns null on an input problem, when no TIN could be read, or after a cancel
      // during the folder scan. measureCanceled is checked here as well because the single-file
      // branch does not test it.
      DataSetOpen[] dataSetOpen = process10(checkInfo, rect3d);
      if (dataSetOpen == null || measureCanceled == true)
      {
        return;
      }
      // Only file names and extents are kept from the scan, and each TIN is read again per sheet
      // in process31, so the scanned tiles are released before the per-sheet work begins.
      System.gc();

      // 局所座標系を作成する
      DataSetSave[] dataSetSave = process20(dataSetOpen);
      // Null means no map sheet could be derived from the union extent; process20 has already
      // reported this and pointed to the coordinate system setting.
      if (dataSetSave == null)
      {
         return;
      }

      // 局所座標系内で計算しSHPとKMLを出力する
      process30(dataSetOpen, dataSetSave, fileShpPoint, fileShpPolyline, fileShpPolygon, fileKmzPoint);

      // 高さが正常な局所座標系のみ集約し、確認リストに出力する
      ArrayList<DataSetSave> listDataSetSave = new ArrayList<DataSetSave>(dataSetSave.length);
      // A sheet keeps countValidElevation at 0 when process31 returned early or process32 computed
      // no cell. Such sheets are dropped so the tile KML and the confirmation list cover only
      // sheets with results.
      for (int step = 0; step < dataSetSave.length; step++)
      {
         if (dataSetSave[step].countValidElevation > 0)
            listDataSetSave.add(dataSetSave[step]);
      }
      if (listDataSetSave.isEmpty() == true)
         return;
      Object[] arrayObject = listDataSetSave.toArray();
      DataSetSave[] sortDataSetSave = new DataSetSave[arrayObject.length];
      System.arraycopy(arrayObject, 0, sortDataSetSave, 0, arrayObject.length);
      // The tile KML is written before the confirmation list; both read rect3dTile, which
      // process31 set for each sheet that received a grid.
      processSaveKmlTile(sortDataSetSave);
      processConfirm0(sortDataSetSave, confirmInfo);
   }

   /**
   * 2.Tinを読み込んで範囲を収集する
   * @param checkInfo チェックリスト
   * @param rect3dAllTin 全てのTinを含む範囲
   */
   public DataSetOpen[] process10(CheckInfo checkInfo, Rect3d rect3dAllTin)
   {
      // Reset so that check-list entries for this run are numbered from 1; process11 increments it
      // before each addInfo.
      consecutiveChecked = 0;
      ArrayList<DataSetOpen> listDataSetOpen = new ArrayList<DataSetOpen>(100);
      // The dialog's file-or-folder switch picks the branch: false scans a folder for .txt files,
      // and true reads one named file.
      if (shallowLandslideProcess00Dialog.isFileOrFolderFile() == false)
      {
         // 標高が入っているフォルダを処理する場合
         String openTxtFolder = shallowLandslideProcess00Dialog.getOpenTxt();
         if (openTxtFolder == null || openTxtFolder.length() == 0)
         {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return null;
         }
         File fileFolder = new File(openTxtFolder);
         if (fileFolder.exists() == false)
         {
             appMediator.showWarningDialog("フォルダ[" + openTxtFolder + "]がありません");
             return null;
         }
         if (fileFolder.isDirectory() == false)
         {
             appMediator.showWarningDialog("フォルダ[" + openTxtFolder + "]はフォルダではありません");
             return null;
         }
         // listFiles returns null on an I/O error and does not descend into sub-folders, so only
         // files directly in the folder are considered.
         File[] filesOpenTxt = fileFolder.listFiles();
         if (filesOpenTxt == null || filesOpenTxt.length == 0)
         {
            appMediator.showWarningDialog("フォルダ[" + openTxtFolder + "]にファイルがありません");
            return null;
         }
         landReport.report(Reportable.REPORT, "入力フォルダ " + fileFolder.getAbsolutePath());
         // 拡張子
         final String extension0 = "txt";
         // 拡張子を特定しファイルを取り出す
         ArrayList<File> listTxt = new ArrayList<File>(filesOpenTxt.length);
         for (int step = 0; step < filesOpenTxt.length; step++)
         {
            String fileName = filesOpenTxt[step].getName();
            if (StringUtil.isSameExtension(fileName, extension0) == true)
               listTxt.add(filesOpenTxt[step]);
         }
         if (listTxt.isEmpty() == true)
         {
            appMediator.showWarningDialog("フォルダ[" + openTxtFolder + "]には拡張子" + extension0 + "のファイルがありません");
            return null;
         }
         Object[] arrayObject = listTxt.toArray();
         File[] sortFilesOpenTxt = new File[arrayObject.length];
         System.arraycopy(arrayObject, 0, sortFilesOpenTxt, 0, arrayObject.length);

         // Txtファイル毎にTinの範囲を収集する
         measureCountAll = sortFilesOpenTxt.length;
         // Progress fields are updated per file. A file that cannot be read is reported by
         // process11 and skipped, while a cancel discards everything read so far and returns null.
         for (int step = 0; step < sortFilesOpenTxt.length; step++)
         {
            measureCountCurrent = step;
            String fileName = sortFilesOpenTxt[step].getName();
            measureString1 = step + 1 + " / " + sortFilesOpenTxt.length + " " + fileName;
            DataSetOpen dataSetOpen = process11(sortFilesOpenTxt[step], checkInfo, rect3dAllTin);
            if (dataSetOpen != null)
               listDataSetOpen.add(dataSetOpen);
            if (measureCanceled == true)
               return null;
         }
      }
      else
      {
         // 標高値が入っているファイルを処理する場合
         String openTxtFile = shallowLandslideProcess00Dialog.getOpenTxt();
         if (openTxtFile == null || openTxtFile.length() == 0)
         {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return null;
         }
         File fileOpenTxt = new File(openTxtFile);
         if (fileOpenTxt.exists() == false)
         {
             appMediator.showWarningDialog("ファイル[" + openTxtFile + "]がありません");
             return null;
         }
         if (fileOpenTxt.isFile() == false)
         {
             appMediator.showWarningDialog("ファイル[" + openTxtFile + "]はファイルではありません");
             return null;
         }
         landReport.report(Reportable.REPORT, "入力ファイル " + fileOpenTxt.getAbsolutePath());
         // The single-file branch runs the same per-file reader but does not check for
         // cancellation.
         DataSetOpen dataSetOpen = process11(fileOpenTxt, checkInfo, rect3dAllTin);
         if (dataSetOpen != null)
            listDataSetOpen.add(dataSetOpen);
      }

      // 戻り値を作成する
      if (listDataSetOpen.isEmpty() == true)
         return null;
      Object[] arrayObject = listDataSetOpen.toArray();
      DataSetOpen[] sortDataSetOpen = new DataSetOpen[arrayObject.length];
      System.arraycopy(arrayObject, 0, sortDataSetOpen, 0, arrayObject.length);
      // Sorts by file name through DataSetOpen.compareTo, so later steps visit the TINs in name
      // order whatever order listFiles returned.
      Arrays.sort(sortDataSetOpen);
      return sortDataSetOpen;
   }

   /**
   * 1ファイル分のTinを読み込み、範囲をチェックリストに追加する
   * @param fileOpenTxt Tinファイル名
   * @param checkInfo チェックリスト
   * @return 読み込めない場合はnull
   */
   private DataSetOpen process11(File fileOpenTxt, CheckInfo checkInfo, Rect3d rect3dAllTin)
   {
      // Tinを読み込む
      TriPointTile tinTriPointTile = TINTxtReader.createTriPointTile(fileOpenTxt, landReport);
      // The whole TIN is read here only to obtain its bounding box; the tile itself is not kept in
      // the DataSetOpen.
      if (tinTriPointTile == null)
      {
         landReport.report(Reportable.WARNING, fileOpenTxt.getAbsolutePath() + "からTINがリードできません");
         return null;
      }

      // ローカル座標を作成
      Rect3d rect3dFromOpenTxt = tinTriPointTile.getRect3d();
      if (rect3dFromOpenTxt == null)
      {
         // Only the error log records this case; the file is skipped without a user-facing
         // warning.
         ErrorLog.println("ShallowLandslideProcess00Action::process11 rect3d0 is null");
         return null;
      }
      // The stored extent is a clone, separate from the rectangle owned by the tile that was just
      // read.
      Rect3d rect3dLocal = (Rect3d)rect3dFromOpenTxt.clone();
      DataSetOpen dataSetOpen = new DataSetOpen(fileOpenTxt, rect3dLocal);

      // 確認リストを作成する
      Polyline3d polyline3dLocal = rect3dLocal.createPolyline3dBox1();
      Point3d point3dCenterLocal = rect3dLocal.createPoint3d();
      consecutiveChecked++;
      String stringInfo = "TIN(.txt)の範囲 " + fileOpenTxt.getName();
      // The check-list entry shows the TIN outline as a box polyline with its centre point, and
      // the same polyline is passed for both shape arguments.
      checkInfo.addInfo(consecutiveChecked, stringInfo, polyline3dLocal, point3dCenterLocal, polyline3dLocal);

      // 外接する範囲の拡張をする
      rect3dAllTin.expand(rect3dLocal);
      return dataSetOpen;
   }

   /**
   * 3.局所座標系を作成する
   * @param dataSetOpen 読み込んだTin
   * @return 図郭を計算できない場合はnull
   */
   private DataSetSave[] process20(DataSetOpen[] dataSetOpen)
   {
      Chk.wrt("ShallowLandslideProcess00Action::process20 dataSetOpen.length = " + dataSetOpen.length);

      // 全てのTinを含む範囲を計算する
      Rect3d rect3dAllTinXY = new Rect3d();
      for (int step = 0; step < dataSetOpen.length; step++)
         rect3dAllTinXY.expand(dataSetOpen[step].rect3dOpenTxt);

      // 全てのTinを含む範囲から図郭番号と範囲を作成する
      int coordSystem = shallowLandslideProcess00Dialog.getCoordSystemNumber();
      int mesh = shallowLandslideProcess00Dialog.getMapLevel();
      boolean isPostfix = false;
      boolean isMPB     = false;
      ArrayList<String> listSheetName = new ArrayList<String>(1000);
      ArrayList<Rect2d> listLocalRect = new ArrayList<Rect2d>(1000);
      // calcSheetRect uses the selected coordinate system and map level, with the suffix and MPB
      // options both off. It fills both lists and returns a count; the code below reads index i of
      // both lists as one sheet for every i below that count.
      int localSize = SheetUtil.calcSheetRect(coordSystem, mesh, isPostfix, isMPB,
         rect3dAllTinXY.minX, rect3dAllTinXY.minY, rect3dAllTinXY.maxX, rect3dAllTinXY.maxY,
         listSheetName, listLocalRect, landReport);
      // 図郭が無い場合は終了
      if (localSize <= 0)
      {
         Chk.wrt("ShallowLandslideProcess00Action::process20 null stirng");
         landReport.report(Reportable.REPORT, "TINから図郭が計算できません、平面直角座標系の指定を確認してください");
         return null;
      }

      // 局所座標系を作成する
      DataSetSave[] dataSetSave = new DataSetSave[localSize];
      for (int step = 0; step < localSize; step++)
      {
         String sheetName = listSheetName.get(step);
         Rect2d rect2dSheet = listLocalRect.get(step);
         dataSetSave[step] = new DataSetSave(sheetName, rect2dSheet);
      }
      return dataSetSave;
   }

   /**
   * 4.局所座標系内でTinを読み込み計算する
   * @param dataSetOpen 読み込んだTin
   * @param dataSetSave 局所座標系
   */
   private void process30(DataSetOpen[] dataSetOpen, DataSetSave[] dataSetSave, File fileShpPoint, File fileShpPilyline, File fileShpPolygon, File fileKmzPoint)
   {
      measureString0 = "分割部分毎の処理";
      measureCountAll = dataSetSave.length;

      // 局所座標系内でTinを読み込み計算する
      for (int step = 0; step < dataSetSave.length; step++)
      {
         measureCountCurrent = step;
         measureString1 = step + 1 + " / " + dataSetSave.length;
         // Sheets are handled one after another, and each call reads every intersecting TIN again,
         // so a TIN spanning several sheets is read once per sheet.
         process31(dataSetOpen, dataSetSave[step], fileShpPoint, fileShpPilyline, fileShpPolygon, fileKmzPoint);
      }
   }

   /**
   * 4.局所座標系をグリッド化する
   * @param dataSetOpen 読み込んだTin
   * @param dataSetSave 局所座標系
   */
   private void process31(DataSetOpen[] dataSetOpen, DataSetSave dataSetSave, File fileShpPoint, File fileShpPilyline, File fileShpPolygon, File fileKmzPoint)
   {
      // Tin範囲からグリッドを作成する
      double gridPitch      = shallowLandslideProcess00Dialog.getGridPitch();
      double rangeSheetXaxis = dataSetSave.rect2dSheet.maxX - dataSetSave.rect2dSheet.minX;
      double rangeSheetYaxis = dataSetSave.rect2dSheet.maxY - dataSetSave.rect2dSheet.minY;
      // Worked example: a sheet 100 wide with pitch 10 gives 100/10 + 0.001, which truncates to
      // 10, and the +0.001 keeps a quotient like 9.9999999 from truncating to 9. Adding two gives
      // xNumber = 12 nodes at minX−5, minX+5, …, minX+105. These are the sheet's ten cell centres
      // plus one node outside each edge.
      int countXaxis        = (int)((rangeSheetXaxis) / gridPitch + 0.001); // 誤差対策
      int countYaxis        = (int)((rangeSheetYaxis) / gridPitch + 0.001); // 誤差対策
      int xNumber           = countXaxis + 2;
      int yNumber           = countYaxis + 2;
      // 図郭を半ピッチ広げた範囲をグリッドにする
      Rect2d rect2dGrid = new Rect2d
      (
         dataSetSave.rect2dSheet.minX - gridPitch / 2,
         dataSetSave.rect2dSheet.minY - gridPitch / 2,
         dataSetSave.rect2dSheet.maxX + gridPitch / 2,
         dataSetSave.rect2dSheet.maxY + gridPitch / 2
      );
      // The grid is the sheet widened by half a pitch on each side, so its nodes fall on the cell
      // centres described above. The altitude array that process32 reads comes from this grid.
      RectGridXY rectGridXY = new RectGridXY(rect2dGrid.minX, rect2dGrid.minY, rect2dGrid.maxX, rect2dGrid.maxY, gridPitch, false);
      // Gridに標高点を読み込む
      Point3d point3dTmpForTin = new Point3d();
      int countValidPoint = 0;
      for (int step = 0; step < dataSetOpen.length; step++)
      {
         // Only TINs whose stored extent overlaps the sheet in plan are read again, and the test
         // is against the sheet rather than the half-pitch-wider grid.
         if (dataSetOpen[step].rect3dOpenTxt.isIntersect2D(dataSetSave.rect2dSheet) == true)
         {
            TriPointTile triPointTile = TINTxtReader.createTriPointTile(dataSetOpen[step].fileOpenTxt, landReport);
            if (triPointTile != null)
            {
               // Grid点毎にTin上の標高を求める
               for (int row = 0; row < yNumber; row++)
               {
                  point3dTmpForTin.y = rect2dGrid.minY + gridPitch * row;
                  for (int col = 0; col < xNumber; col++)
                  {
                     point3dTmpForTin.x = rect2dGrid.minX + gridPitch * col;
                     // getElevationOnTin fills z of the temporary point when its x,y lies on the
                     // TIN and reports whether it did; nodes outside the TIN are not added. Each
                     // intersecting TIN is tried at every node, so a node covered by two TINs is
                     // added once per TIN and counted twice.
                     boolean valid = triPointTile.getElevationOnTin(point3dTmpForTin);
                     if (valid == true)
                     {
                        rectGridXY.addPoint(point3dTmpForTin.x, point3dTmpForTin.y, point3dTmpForTin.z, null);
                        countValidPoint++;
                     }
                  }
               }
            }
         }
      }
      Chk.wrt("ShallowLandslideProcess00Action::process31"
         + " indexX=" + dataSetSave.indexX
         + " indexY=" + dataSetSave.indexY
         + " count=" + countValidPoint
      );
      // The grid's 3-D extent is copied into the sheet before the point-count check, so each sheet
      // that reaches process32 has a rect3dTile for the tile KML and the confirmation list.
      dataSetSave.rect3dTile = (Rect3d)rectGridXY.getRect3d().clone();
      // With fewer than POINT_COUNT_MIN valid nodes the sheet keeps countValidElevation 0, and
      // process01 later filters it out.
      if (countValidPoint < POINT_COUNT_MIN)
         return;

      // グリッドを処理する
      process32(dataSetSave, rectGridXY, fileKmzPoint, fileShpPoint, fileShpPilyline, fileShpPolygon);
      appMediator.showReportLastRow();
   }


   /**
   * 5.グリッドの各点を計算し、KMZとSHPを出力する
   *
   * @param sortDataSetSave 局所座標系
   * @param rectGridXY   計算するグリッド
   */
   private void process32(DataSetSave sortDataSetSave, RectGridXY rectGridXY, File fileKmzPoint, File fileShpPoint, File fileShpPilyline, File fileShpPolygon)
   {
      int gridXcount = rectGridXY.getNumberX();
      int gridYcount = rectGridXY.getNumberY();

      double gridPitch = shallowLandslideProcess00Dialog.getGridPitch();

      double KY01 = shallowLandslideProcess00Dialog.getParameterKY01(); // 尾根と不明瞭尾根の境界
      double KY02 = shallowLandslideProcess00Dialog.getParameterKY02(); // 平面と不明瞭尾根の境界
      double KY03 = shallowLandslideProcess00Dialog.getParameterKY03(); // 不明瞭谷と平面との境界
      double KY04 = shallowLandslideProcess00Dialog.getParameterKY04(); // 谷と不明稜谷の境界

      rectGridXY.getRect2d();
      double[][] altitudeArray = rectGridXY.getAltitudeArray();

      ArrayList<ShallowLandslideProcessRect> listShallowLandslideProcessRect
        = new ArrayList<ShallowLandslideProcessRect>(   30000);

      // 周囲8点の座標を配列に格納(上中央から時計回りで、始点で閉じる)
      double[] penetraitXarray    = new double[9];
      double[] penetraitYarray = new double[9];
      double[] penetraitZarray    = new double[9];
      double[] point3dInit = new double[2];
      double[] point3d_PX_term = new double[2];
      double[] point3d_PY_term = new double[2];
      // The loops skip the outermost row and column so that each visited cell has all eight
      // neighbours. Each bound takes the smaller of the array size and the grid count, and
      // altitudeArray is indexed [col][row], with x first.
      for (int row = 1; (row < altitudeArray[0].length - 1 && row < gridYcount - 1); row++)
      {
         for (int col = 1; (col < altitudeArray.length - 1 && col < gridXcount - 1); col++)
         {
            // calsValues derives the cell's values from the altitude array at col,row with the
            // pitch and the four KY thresholds. A null result means the cell is left out of every
            // output.
            ShallowLandslideProcessRect shallowLandslideProcessRect = ShallowLandslideProcessCalc.calsValues(
               gridPitch, KY01, KY02, KY03, KY04, altitudeArray, col, row);
            if (shallowLandslideProcessRect != null)
            {
               // The centre matches the grid node: the grid's minX is the sheet's minX minus half
               // a pitch, so col 1 lies at sheet minX + pitch/2, the centre of the sheet's first
               // cell.
               double penetraitX0 = sortDataSetSave.rect2dSheet.minX - gridPitch / 2 + gridPitch * col;
               double penetraitY0 = sortDataSetSave.rect2dSheet.minY - gridPitch / 2 + gridPitch * row;
               double penetraitZ0 = altitudeArray[col][row];
               Point3d point3dCenter = new Point3d(penetraitX0, penetraitY0, penetraitZ0);

               // Index 0 is the node above (row+1), then 1 upper right, 2 right, 3 lower right, 4
               // below, 5 lower left, 6 left, 7 upper left, and 8 repeats index 0.
               penetraitXarray[0] = penetraitX0;             penetraitYarray[0] = penetraitY0 + gridPitch; penetraitZarray[0] = altitudeArray[col  ][row+1];
               penetraitXarray[1] = penetraitX0 + gridPitch; penetraitYarray[1] = penetraitY0 + gridPitch; penetraitZarray[1] = altitudeArray[col+1][row+1];
               penetraitXarray[2] = penetraitX0 + gridPitch; penetraitYarray[2] = penetraitY0 ;              penetraitZarray[2] = altitudeArray[col+1][row  ];
               penetraitXarray[3] = penetraitX0 + gridPitch; penetraitYarray[3] = penetraitY0 - gridPitch; penetraitZarray[3] = altitudeArray[col+1][row-1];
               penetraitXarray[4] = penetraitX0;             penetraitYarray[4] = penetraitY0 - gridPitch; penetraitZarray[4] = altitudeArray[col  ][row-1];
               penetraitXarray[5] = penetraitX0 - gridPitch; penetraitYarray[5] = penetraitY0 - gridPitch; penetraitZarray[5] = altitudeArray[col-1][row-1];
               penetraitXarray[6] = penetraitX0 - gridPitch; penetraitYarray[6] = penetraitY0 ;              penetraitZarray[6] = altitudeArray[col-1][row  ];
               penetraitXarray[7] = penetraitX0 - gridPitch; penetraitYarray[7] = penetraitY0 + gridPitch; penetraitZarray[7] = altitudeArray[col-1][row+1];
               penetraitXarray[8] = penetraitX0;             penetraitYarray[8] = penetraitY0 + gridPitch; penetraitZarray[8] = altitudeArray[col  ][row+1];
               // HOI is used directly as an index into the ring arrays, so it must lie in 0..8.
               // The direction segment runs from the centre to that neighbour; for example, HOI 2
               // ends one pitch east at the same y. The nine ring points become the outline
               // written by processSaveShpPolygon.
               shallowLandslideProcessRect.setUp(point3dCenter, new Polyline3d(9, penetraitXarray, penetraitYarray, penetraitZarray), new Segment3d(penetraitX0, penetraitY0, penetraitZ0, penetraitXarray[shallowLandslideProcessRect.HOI], penetraitYarray[shallowLandslideProcessRect.HOI], penetraitZarray[shallowLandslideProcessRect.HOI]));
               listShallowLandslideProcessRect.add(shallowLandslideProcessRect);
            }
         }
      }
      // An empty result marks the sheet as having no computed cells, and no file is written for
      // it.
      if (listShallowLandslideProcessRect.isEmpty() == true)
      {
         sortDataSetSave.countValidElevation = 0;
         return;
      }
      Object[] objRectangle = listShallowLandslideProcessRect.toArray();
      ShallowLandslideProcessRect[] shallowLandslideProcessRect = new ShallowLandslideProcessRect[objRectangle.length];
      System.arraycopy(objRectangle, 0, shallowLandslideProcessRect, 0, objRectangle.length);
      // countValidElevation holds the number of computed cells, not grid nodes, and it feeds the
      // tile KML titles and the confirmation list.
      sortDataSetSave.countValidElevation = shallowLandslideProcessRect.length;

      // Each writer runs only when its folder was given, and each output file is named after the
      // sheet.
      if (fileKmzPoint != null)
         processSaveKmzPoint(sortDataSetSave, shallowLandslideProcessRect, fileKmzPoint);
      if (fileShpPoint != null)
         processSaveShpPoint(sortDataSetSave, shallowLandslideProcessRect, fileShpPoint);
      if (fileShpPilyline != null)
         processSaveShpPolyline(sortDataSetSave, shallowLandslideProcessRect, fileShpPilyline);
      if (fileShpPolygon != null)
         processSaveShpPolygon(sortDataSetSave, shallowLandslideProcessRect, fileShpPolygon);
   }

   /**
    * Writes sheetName.kmz into the chosen folder with one point per computed cell at its centre,
    * labelled with that cell's SM value. The dialog's coordinate system number is passed to
    * KMLSaveUtil along with the points.
    */
   private void processSaveKmzPoint(DataSetSave dataSetSave, ShallowLandslideProcessRect[] shallowLandslideProcessRect, File fileKmzPoint)
   {
      if (fileKmzPoint == null)
         return;
      Point3s[] kmzPoint3s = new Point3s[shallowLandslideProcessRect.length];
      String[] title = new String[shallowLandslideProcessRect.length];
      for (int step = 0; step < shallowLandslideProcessRect.length; step++)
      {
         title[step] = Integer.toString(shallowLandslideProcessRect[step].SM);
         kmzPoint3s[step] = new Point3s(
            shallowLandslideProcessRect[step].point3dCenter.x,
            shallowLandslideProcessRect[step].point3dCenter.y,
            shallowLandslideProcessRect[step].point3dCenter.z,
            title[step]
         );
      }
      File fileKmzPoint0 = new File(fileKmzPoint, dataSetSave.getSheetName() + ".kmz");
      KMLSaveUtil.saveKmlFile(title, kmzPoint3s, shallowLandslideProcess00Dialog.getCoordSystemNumber(), fileKmzPoint0, landReport);
   }

   /**
    * Writes one file of sheet outlines for the whole run, titled with each sheet's name and cell
    * count. A path without a kml or kmz extension gets .kml appended: for example, "tiles" becomes
    * "tiles.kml", while "tiles.kmz" is kept as it is. An empty path writes nothing.
    */
   private void processSaveKmlTile(DataSetSave[] sortDataSetSave)
   {
      String saveKmlTile = shallowLandslideProcess00Dialog.getSaveKmlTile();
      if (saveKmlTile == null || saveKmlTile.length() == 0)
         return;
      if (StringUtil.isSameExtension(saveKmlTile, "kml") == false && StringUtil.isSameExtension(saveKmlTile, "kmz") == false)
         saveKmlTile = saveKmlTile + ".kml";
      File fileKmlTile = new File(saveKmlTile);
      String[] title = new String[sortDataSetSave.length];
      Rect3d[] kmzTileRect3d = new Rect3d[sortDataSetSave.length];
      for (int step = 0; step < sortDataSetSave.length; step++)
      {
         title[step] = sortDataSetSave[step].getSheetName()
            + " 点数=" + Fmt.insertComma(sortDataSetSave[step].countValidElevation);
         kmzTileRect3d[step] = sortDataSetSave[step].rect3dTile;
      }
      KMLSaveUtil.saveKmlFile(title, kmzTileRect3d, shallowLandslideProcess00Dialog.getCoordSystemNumber(), fileKmlTile, landReport);
   }

   /**
    * Writes sheetName_point.shp with one record per cell at its centre, using shapefile type 11
    * (PointZ). When SHPWriteUtil returns true, a .prj for the dialog's coordinate system is
    * written beside it.
    */
   private void processSaveShpPoint(DataSetSave dataSetSave, ShallowLandslideProcessRect[] shallowLandslideProcessRect, File fileShpPoint)
   {
      String shpPointFile = dataSetSave.sheetName + "_point" + ".shp";
      SHPData shpDataPoint = createShpData(new File(fileShpPoint, shpPointFile), 11);
      for (int step = 0; step < shallowLandslideProcessRect.length; step++)
      {
         SHPRecord shpRecord = shpDataPoint.createNewRecord();
         setShapeRecord(shallowLandslideProcessRect[step], shpRecord);
         shpRecord.addElement(new SHPPoint(
            shallowLandslideProcessRect[step].point3dCenter.x,
            shallowLandslideProcessRect[step].point3dCenter.y,
            shallowLandslideProcessRect[step].point3dCenter.z,
            true, false, shpRecord)
         );
         shpDataPoint.addRecord(shpRecord);
      }
      boolean isDemo = !hasLicense;
      boolean isNgWriteFile = SHPWriteUtil.writeShpPoint(shpDataPoint.getFullName(), shpDataPoint, 0, -1, false, landReport, isDemo);
      if (isNgWriteFile == true)
      {
         int coodSystemNumber = shallowLandslideProcess00Dialog.getCoordSystemNumber();
         PRJWriter.writePrjFile(shpDataPoint.getFullName(), coodSystemNumber, landReport);
      }
   }

   /**
    * Writes sheetName_polyline.shp, using shapefile type 13 (PolyLineZ), with one two-vertex line
    * per cell from its centre to the neighbour chosen by HOI. When SHPWriteUtil returns true, a
    * .prj for the dialog's coordinate system is written beside it.
    */
   private void processSaveShpPolyline(DataSetSave dataSetSave, ShallowLandslideProcessRect[] shallowLandslideProcessRect, File fileShpPolyline)
   {
      String shpPolylineFile = dataSetSave.sheetName + "_polyline" + ".shp";
      SHPData shpDataPolyline = createShpData(new File(fileShpPolyline, shpPolylineFile), 13);
      for (int step = 0; step < shallowLandslideProcessRect.length; step++)
      {
         SHPRecord shpRecord = shpDataPolyline.createNewRecord();
         setShapeRecord(shallowLandslideProcessRect[step], shpRecord);
         Polyline3d polyline3dDir = new Polyline3d(2);
         polyline3dDir.add(
            shallowLandslideProcessRect[step].segment3DDir.initX,
            shallowLandslideProcessRect[step].segment3DDir.initY,
            shallowLandslideProcessRect[step].segment3DDir.initZ
         );
         polyline3dDir.add(
            shallowLandslideProcessRect[step].segment3DDir.termX,
            shallowLandslideProcessRect[step].segment3DDir.termY,
            shallowLandslideProcessRect[step].segment3DDir.termZ
         );
         shpRecord.addElement(new SHPPolyline(polyline3dDir, true, false, shpRecord));
         shpDataPolyline.addRecord(shpRecord);
      }
      boolean isDemo = !hasLicense;
      boolean isNgWriteFile = SHPWriteUtil.writeShpPoly(shpDataPolyline.getFullName(), shpDataPolyline, 0, -1, false, landReport, isDemo);
      if (isNgWriteFile == true)
      {
         int coodSystemNumber = shallowLandslideProcess00Dialog.getCoordSystemNumber();
         PRJWriter.writePrjFile(shpDataPolyline.getFullName(), coodSystemNumber, landReport);
      }
   }

   /**
    * Writes sheetName_polygon.shp, using shapefile type 15 (PolygonZ), from each cell's nine-point
    * neighbour ring. Each record receives its own clone of the ring, and a .prj follows when
    * SHPWriteUtil returns true.
    */
   private void processSaveShpPolygon(DataSetSave dataSetSave, ShallowLandslideProcessRect[] shallowLandslideProcessRect, File fileShpPolygon)
   {
      String shpPolygonFile = dataSetSave.sheetName + "_polygon" + ".shp";
      SHPData shpDataPolygon = createShpData(new File(fileShpPolygon, shpPolygonFile), 15);
      for (int step = 0; step < shallowLandslideProcessRect.length; step++)
      {
         SHPRecord shpRecord = shpDataPolygon.createNewRecord();
         setShapeRecord(shallowLandslideProcessRect[step], shpRecord);
         Polyline3d polyline3dRectClone = (Polyline3d)shallowLandslideProcessRect[step].polyline3dRect.clone();
         shpRecord.addElement(new SHPPolyline(polyline3dRectClone, true, false, shpRecord));
         shpDataPolygon.addRecord(shpRecord);
      }
      boolean isDemo = !hasLicense;
      boolean isNgWriteFile = SHPWriteUtil.writeShpPoly(shpDataPolygon.getFullName(), shpDataPolygon, 0, -1, false, landReport, isDemo);
      if (isNgWriteFile == true)
      {
         int coodSystemNumber = shallowLandslideProcess00Dialog.getCoordSystemNumber();
         PRJWriter.writePrjFile(shpDataPolygon.getFullName(), coodSystemNumber, landReport);
      }
   }

   /**
    * Builds an empty, editable shapefile schema with five attribute fields and no colour tables.
    * The field names must match those used in setShapeRecord, because values are set by name. 'F'
    * and 'N' are the dBASE float and numeric types. KS is 5 wide with 1 decimal (e.g. "123.4"), OT
    * is 8 wide with 3 decimals (e.g. "-123.456"), HOI and TKS are one digit, and SM is up to four
    * digits.
    */
   private SHPData createShpData(File fileShp, int shapeType)
   {
      int fieldSize = 5;
      String[] fieldName = new String[fieldSize];
      char[] fieldType = new char[fieldSize];
      int[] fieldLength = new int[fieldSize];
      int[] fieldDecimalCount = new int[fieldSize];
      int[] fieldColor = null;
      int[] fieldColorIndependent = null;

      int step = 0;
      fieldName[step] = FIELD_NAME_KS_DEGREE;
      fieldType[step] = 'F';
      fieldLength[step]       = 5;
      fieldDecimalCount[step] = 1;
      step++;

      fieldName[step] = FIELD_NAME_HOI;
      fieldType[step] = 'N';
      fieldLength[step]       = 1;
      fieldDecimalCount[step] = 0;
      step++;

      fieldName[step] = FIELD_NAME_OT;
      fieldType[step] = 'N';
      fieldLength[step]       = 8;
      fieldDecimalCount[step] = 3;
      step++;

      fieldName[step] = FIELD_NAME_TKS;
      fieldType[step] = 'N';
      fieldLength[step]       = 1;
      fieldDecimalCount[step] = 0;
      step++;

      fieldName[step] = FIELD_NAME_SM;
      fieldType[step] = 'N';
      fieldLength[step]       = 4;
      fieldDecimalCount[step] = 0;

      SHPData shpData = new SHPData(shapeType, fileShp.getName(), fileShp.getAbsolutePath(),
         fieldName, fieldType, fieldLength, fieldDecimalCount, fieldColor, fieldColorIndependent, landReport);
      shpData.setEditable();
      return shpData;
   }

   /**
    * Fills the five attributes by field name. KS is formatted to one decimal as text, HOI goes
    * through the double setter although it is an index, and TKS and SM are stored as integers.
    */
   private void setShapeRecord(ShallowLandslideProcessRect shallowLandslideProcessRect, SHPRecord shpRecord)
   {
      int digit = 1;
      shpRecord.setAttributeString(FIELD_NAME_KS_DEGREE, Fmt.fmt(shallowLandslideProcessRect.KS_degree, digit));
      shpRecord.setAttributeDouble(FIELD_NAME_HOI, shallowLandslideProcessRect.HOI);
      shpRecord.setAttributeDouble(FIELD_NAME_OT, shallowLandslideProcessRect.OT);
      shpRecord.setAttributeInt(FIELD_NAME_TKS, shallowLandslideProcessRect.TKS);
      shpRecord.setAttributeInt(FIELD_NAME_SM, shallowLandslideProcessRect.SM);
   }

   /**
   * 図郭毎の保存用データ
   */
   private class DataSetSave implements Comparable
   {
      /**
       * The sheet name from SheetUtil, which is also the base of every output file name for this
       * sheet.
       */
      String sheetName;
      /**
       * The sheet rectangle in plane coordinates; the grid and all cell positions are derived from
       * it.
       */
      Rect2d rect2dSheet;
      /**
       * The number of computed cells; it stays 0 unless process32 produced at least one cell, and
       * process01 filters sheets on it.
       */
      int countValidElevation;
      int indexX;
      int indexY;
      // 局所座標系のGridの範囲
      Rect3d rect3dTile = new Rect3d();

      DataSetSave(String sheetName, Rect2d rect2dSheet)
      {
         this.sheetName  = sheetName;
         this.rect2dSheet = rect2dSheet;
         Chk.wrt("ShallowLandslideProcess00Action::DataSetSave::DataSetSave sheetName=[" + sheetName + "]");
      }

      String getSheetName()
      {
         return sheetName;
      }

      public int compareTo(Object object)
      {
         DataSetSave dataSetSave = (DataSetSave)object;
         return 0;
      }
   }

   /**
   * 入力Tinファイルとその範囲
   */
   private class DataSetOpen implements Comparable
   {
      /**
       * Kept so that process31 can read this TIN again for each sheet it overlaps.
       */
      File fileOpenTxt;
      Rect3d rect3dOpenTxt = new Rect3d();

      DataSetOpen(File fileOpenTxt, Rect3d rect3dOpenTxt)
      {
         this.fileOpenTxt = fileOpenTxt;
         this.rect3dOpenTxt = rect3dOpenTxt;
      }

      /**
       * Orders by file name alone using String.compareTo, which compares character by character.
       * For example, "A10.txt" sorts before "A2.txt".
       */
      public int compareTo(Object object)
      {
         DataSetOpen dataSetOpen = (DataSetOpen)object;
         return this.fileOpenTxt.getName().compareTo(dataSetOpen.fileOpenTxt.getName());
      }
   }

   /**
   * 6.確認リストに保存する
   * @param confirmInfo 確認リスト
   */
   private void processConfirm0(DataSetSave[] sortDataSetSave, CheckInfo confirmInfo)
   {
      // Reset so that confirmation entries are numbered from 1 for this run.
      consecutiveConfirm = 0;
      for (int step = 0; step < sortDataSetSave.length; step++)
      {
         if (sortDataSetSave[step].countValidElevation >= POINT_COUNT_MIN)
         {
            // The entry's centre point is the midpoint of the tile box on all three axes, and the
            // box outline is passed for both shape arguments.
            Rect3d rect3d    = (Rect3d)sortDataSetSave[step].rect3dTile.clone();
            Polyline3d polyline3dTile  = rect3d.createPolyline3dBox1();
            Point3d point3dTile = new Point3d(
               (rect3d.minX + rect3d.maxX) / 2,
               (rect3d.minY + rect3d.maxY) / 2,
               (rect3d.minZ + rect3d.maxZ) / 2
            );
            consecutiveConfirm++;
            String stringInfo = sortDataSetSave[step].getSheetName()
               + "　有効な点数=" + sortDataSetSave[step].countValidElevation;
            confirmInfo.addInfo(consecutiveConfirm, stringInfo, polyline3dTile, point3dTile, polyline3dTile);
         }
      }
   }

}
