/*
 * Traces falling-rock paths over a triangulated terrain surface (TIN) read from text files. For
 * each start point in a CSV (ID, X, Y), it builds a center path and a left and a right path, each
 * stepping down from one contour interval to the next, and writes them as per-point DXF and KML
 * files, a per-CSV shapefile and one DXF of every contour it generated. processDialog must run
 * first, because it creates the dialog whose settings every later step reads. process02 checks the
 * inputs and output folders and either loads the whole TIN or leaves loading to process03, which
 * then loads a TIN subset around each CSV's points. process04 runs the three sides per point,
 * calling process05 for each next vertex and processCheckExit to decide when a path has come to
 * rest, while getPolyline3dContour builds contours on demand and caches them in a map keyed by
 * elevation text.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.contour.ContourCreatorUtil;
import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVDataUtil;
import ixdefen.file.csv.CSVFileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtReaderUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;
import org.jogamp.vecmath.Vector3d;

/**
 * ＴＩＮから落石経路と到達範囲を作成する
 */
public class SHPFallenRocksFromTin0Action extends WelraTroAction {
  /**
   *
   * シリアル番号
   *
   */
  private static final long serialVersionUID = 1L;

  /**
   *
   * 計測のメニュー名
   */
  private static final String MENU_NAME = "落石経路と到達範囲";

  /**
   *
   * 標高が等高線上にあるとみなす差
   *
   */
  private static final double ELEVATION_SMALL_1_MILLI_METER = 0.01;

  /**
   *
   * 落石経路を作成する時に、落石が転がったり跳ねたりする範囲の検索範囲長さ
   *
   */
  private static final double SEARCH_LENGTH = 100.0;

  /**
   *
   * 落石経路を作成する時に、落石が転がったり跳ねたりする角度の検索の刻み
   *
   */
  private static final double PITCH_DEGREE_05 = 0.5;

  /**
   *
   * ＤＸＦのレイヤ名 センター
   *
   */
  private static final String LAYER_NAME_CENTER = "CENTER";

  /**
   *
   * ＤＸＦのレイヤ名 左斜面
   *
   */
  private static final String LAYER_NAME_LEFT = "LEFt";

  /**
   *
   * ＤＸＦのレイヤ名 右斜面
   *
   */
  private static final String LAYER_NAME_RIGHT = "RIGHT";
  
  /**
   * 
   * 処理する方向の中央
   * 
   */
  private static final int PROCESS_SIDE_CENTER = 0;

  /**
   * 
   * 処理する方向の左
   * 
   */
  private static final int PROCESS_SIDE_LEFT = 1;

  /**
   * 
   * 処理する方向の右
   * 
   */
  private static final int PROCESS_SICE_RIGHT = 2;

  /**
   *
   * フィールド名
   *
   */
  private static final String FIELD_NAME_ID = "ID";

  /**
   *
   * ８文字（標高用）
   *
   */
  private static final int FIELD_LENGTH_8 = 8;

  /**
   *
   * ３桁（標高用）
   *
   */
  private static final int DECIMAL_PLACE_3 = 3;

  /**
   *
   * ６文字（傾斜角度用）
   *
   */
  private static final int FIELD_LENGTH_6 = 6;

  /**
   *
   * １桁（傾斜角度用）
   *
   */
  private static final int DECIMAL_PLACE_1 = 1;

  /**
   *
   * 落石経路と到達範囲のダイアログ
   *
   */
  private SHPFallenRocksFromTin0Dialog shpFallenRocksFromTin0Dialog;

  /**
   * 
   * コンストラクタ
   * 
   * @param initialDialogDisplay
   *          ダイアログを表示して、値を編集するか
   * @param appMediator
   *          アプリケーションメディエータ
   * 
   */
  public SHPFallenRocksFromTin0Action(boolean initialDialogDisplay, AppMediator appMediator) {
    super(MENU_NAME, initialDialogDisplay, appMediator);
  }

  /**
   *
   * 処理開始時のダイアログを表示
   *
   * @return true ::= ＯＫボタンが押された、false ::= キャンセルボタンが押された
   */
  @Override
  public boolean processDialog() {
    // Either option check can only set hasLicense to true; nothing here resets it, so a true value
    // from an earlier call stays. While it is false the user is warned, and every writer in this
    // class is later called with its error-mark flag set.
    if (OptOpt.option_fukken_co_jp_20161212()) {
      hasLicense = true;
    }
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
    if (!hasLicense) {
      appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータが改変されます");
    }
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centered on the main frame only on the first call; later
    // calls reuse the same instance and only run initialize again, so the field is non-null for
    // process02 and the save methods, which read their settings from it.
    if (shpFallenRocksFromTin0Dialog == null) {
      shpFallenRocksFromTin0Dialog = new SHPFallenRocksFromTin0Dialog(MENU_NAME, appMediator);
      shpFallenRocksFromTin0Dialog.initialize();
      shpFallenRocksFromTin0Dialog.pack();
      shpFallenRocksFromTin0Dialog.setLocationToCenter(landFrame);
    } else {
      shpFallenRocksFromTin0Dialog.initialize();
    }

    shpFallenRocksFromTin0Dialog.setVisible(true);
    // The result is only the dialog's OK state; no input is validated here, that happens in
    // process02.
    if (!shpFallenRocksFromTin0Dialog.isOK()) {
      return false;
    }

    return true;
  }

  /**
   *
   * ＴＩＮから落石経路と到達範囲／メイン処理
   * 
   * @param code0
   *        チェック情報
   * @param code9
   *        確認情報
   * @param unitExpressBoX2d
   *        範囲
   *
   */
  @Override
  public boolean process00(CheckInfo code0, CheckInfo code9, Rect3d unitExpressBoX2d) {
    // Returns true even when process02 stopped early for a missing folder, an unreadable file or a
    // cancel; those cases are reported through landReport and the check lists instead.
    process01(code0, code9, unitExpressBoX2d);
    return true;
  }

  /**
   *
   * ＴＩＮから落石経路と到達範囲／メイン処理
   * 
   * @param code0
   *        チェック情報
   * @param code9
   *        確認情報
   * @param unitExpressBoX2d
   *        範囲
   *
   */
  private void process01(CheckInfo code0, CheckInfo code9, Rect3d unitExpressBoX2d) {
    process02(code0, code9, unitExpressBoX2d);
  }

  /**
   *
   * ＴＩＮから落石経路と到達範囲／計測
   * 
   * @param code0
   *        チェック情報
   * @param code9
   *        確認情報
   * @param unitExpressBoX2d
   *        範囲
   *
   */
  private void process02(CheckInfo code0, CheckInfo code9, Rect3d unitExpressBoX2d) {
    // With the near-TIN option on, no TIN is loaded here: triPointTile and checkSegmentTile stay
    // null and process03 loads a subset around each CSV's points instead. The distance is only
    // reported here; process03 reads it again from the dialog.
    boolean isExpandLengthForTin = shpFallenRocksFromTin0Dialog.isExpandLengthForTin();
    landReport.report(Reportable.REPORT, "浮石・転石の近くのTINのみの参照 = " + isExpandLengthForTin);
    if (isExpandLengthForTin) {
      double expandLengthForTin = shpFallenRocksFromTin0Dialog.getExpandLengthForTin();
      landReport.report(Reportable.REPORT, "浮石・転石の近くのTINのみの参照 距離 = " + expandLengthForTin);
    }
    String openTxtTin = shpFallenRocksFromTin0Dialog.getOpenTxtTin();
    File txtFolder = new File(openTxtTin);
    // A missing TIN folder ends the run before any CSV is opened; a folder without .txt files ends
    // it silently just below.
    if (!txtFolder.exists()) {
      landReport.report(Reportable.WARNING, txtFolder.getAbsolutePath() + "TIN(.txt)のフォルダがありません");
      return;
    }
    File[] txtFiles = TXTFileUtil.listupTxtFiles(txtFolder, landReport);
    if (txtFiles == null || txtFiles.length == 0) {
      return;
    }
    landReport.report(Reportable.REPORT, txtFolder.getAbsolutePath() + " .txtファイル数=" + Fmt.insertComma(txtFiles.length));
    TriPointTile triPointTile = null;
    // Full-load mode: one tile built from all .txt files serves every CSV of the run, and a null
    // tile ends the run.
    if (!isExpandLengthForTin) {
      triPointTile = TINTxtReader.createTriPointTile(txtFiles, landReport);
      if (triPointTile == null) {
        return;
      }
      int size = triPointTile.size();
      landReport.report(Reportable.REPORT, txtFolder.getAbsolutePath() + "TIN(.txt)のポリゴン数=" + Fmt.insertComma(size));
    }
    CheckSegmentTile checkSegmentTile = null;
    Polyline3d[] polyline3dArray;
    // Only true in full-load mode. The outline polylines mark where the TIN ends: each is listed
    // in code0 numbered from 1, and together they form checkSegmentTile, which process05 uses to
    // stop a path whose next step would cross the outline.
    if (triPointTile != null) {
      polyline3dArray = triPointTile.createOutline();
      if (polyline3dArray == null || polyline3dArray.length == 0) {
        ErrorLog.println("SHPFallenRocksFromTin0Action::process02 null polyline3d");
        return;
      }
      Chk.wrt("SHPFallenRocksFromTin0Action::process02 polyline3d.length = " + Fmt.insertComma(polyline3dArray.length));
      checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3dArray);
      for (int ii = 0; ii < polyline3dArray.length; ii++) {
        Polyline3d polyline3d = (Polyline3d) polyline3dArray[ii].clone();
        code0.addInfo(ii + 1, "TINの範囲", polyline3d, polyline3d.getFirstPoint(), polyline3d);
      }
    }
    // These values are only reported here; process04, process05 and the save methods read them
    // again from the dialog when they need them.
    double contourLineSpacing = shpFallenRocksFromTin0Dialog.getContourLineSpacing();
    landReport.report(Reportable.REPORT, "TINから作成する等高線の間隔 = " + contourLineSpacing);
    double exitConditionDegree = shpFallenRocksFromTin0Dialog.getExitConditionDegree();
    double exitConditionLength = shpFallenRocksFromTin0Dialog.getExitConditionLength();
    landReport.report(Reportable.REPORT, "終了条件 角度 = " + exitConditionDegree);
    landReport.report(Reportable.REPORT, "終了条件 距離 = " + exitConditionLength);
    double dispersionDegree = shpFallenRocksFromTin0Dialog.getDispersionAngle();
    landReport.report(Reportable.REPORT, "分散角 = " + dispersionDegree);
    if (shpFallenRocksFromTin0Dialog.isFieldNameElevMax()) {
      String fieldNameElevMax = shpFallenRocksFromTin0Dialog.getFieldNameElevMax();
      landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldNameElevMax + "」");
    }
    if (shpFallenRocksFromTin0Dialog.isFieldNameElevMin()) {
      String fieldNameElevMin = shpFallenRocksFromTin0Dialog.getFieldNameElevMin();
      landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldNameElevMin + "」");
    }
    if (shpFallenRocksFromTin0Dialog.isFieldNameElevDiff()) {
      String fieldNameElevDiff = shpFallenRocksFromTin0Dialog.getFieldNameElevDiff();
      landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldNameElevDiff + "」");
    }
    if (shpFallenRocksFromTin0Dialog.isFieldNameDistance2D()) {
      String fieldNameDistance2D = shpFallenRocksFromTin0Dialog.getFieldNameDistance2D();
      landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldNameDistance2D + "」");
    }
    if (shpFallenRocksFromTin0Dialog.isFieldNameTiltAngle()) {
      String fieldNameTiltAngle = shpFallenRocksFromTin0Dialog.getFieldNameTiltAngle();
      landReport.report(Reportable.REPORT, "追加のフィールド名 = 「" + fieldNameTiltAngle + "」");
    }
    int coordSystemNumber = shpFallenRocksFromTin0Dialog.getCoordSystemNumber();
    landReport.report(Reportable.REPORT, "平面直角座標系 = " + coordSystemNumber);
    appMediator.showReportLastRow();
    // Each of the three output folders is optional. An empty name turns that output off, and a
    // name whose folder does not exist is reported and then also treated as off, so the run
    // continues without that output instead of stopping.
    File saveDxfPolylineFolder = null;
    String saveDxfPolylineName = shpFallenRocksFromTin0Dialog.getSaveDxfPolyline();
    if (saveDxfPolylineName != null && saveDxfPolylineName.length() > 0) {
      saveDxfPolylineFolder = new File(saveDxfPolylineName);
      if (!saveDxfPolylineFolder.exists()) {
        landReport.report(Reportable.WARNING, saveDxfPolylineFolder.getAbsolutePath() + " フォルダがありません");
        saveDxfPolylineFolder = null;
      }
    }
    File saveShpPolylineFolder = null;
    String saveShpPolylineName = shpFallenRocksFromTin0Dialog.getSaveShpPolyline();
    if (saveShpPolylineName != null && saveShpPolylineName.length() > 0) {
      saveShpPolylineFolder = new File(saveShpPolylineName);
      if (!saveShpPolylineFolder.exists()) {
        landReport.report(Reportable.WARNING, saveShpPolylineFolder.getAbsolutePath() + " フォルダがありません");
        saveShpPolylineFolder = null;
      }
    }
    File saveKmlPolylineFolder = null;
    String saveKmlPolylineName = shpFallenRocksFromTin0Dialog.getSaveKmlPolyline();
    if (saveKmlPolylineName != null && saveKmlPolylineName.length() > 0) {
      saveKmlPolylineFolder = new File(saveKmlPolylineName);
      if (!saveKmlPolylineFolder.exists()) {
        landReport.report(Reportable.WARNING, saveKmlPolylineFolder.getAbsolutePath() + " フォルダがありません");
        saveKmlPolylineFolder = null;
      }
    }
    // Contour cache keyed by elevation (prefixed by file name for near-TIN subsets). It lives for
    // the whole run across all input files and is written out as the DXF contour file at the end.
    HashMap<String, Polyline3d[]> polyline3dAtElevationMap = new HashMap<String, Polyline3d[]>();
    // False means the CSV setting names a folder and every CSV listed in it is processed in turn;
    // true means it names a single CSV file.
    if (!shpFallenRocksFromTin0Dialog.isFileOrFolderFile()) {
      String openCSVFolderName = shpFallenRocksFromTin0Dialog.getOpenCsv();
      File openCSVFolder = new File(openCSVFolderName);
      if (!openCSVFolder.exists()) {
        landReport.report(Reportable.WARNING, "フォルダ[" + openCSVFolderName + "]がありません");
        return;
      } else {
        File[] openShpFileArray = CSVFileUtil.listupCsvFiles(openCSVFolder, landReport);
        if (openShpFileArray == null) {
          return;
        }
        for (int ii = 0; ii < openShpFileArray.length; ii++) {
          // The inherited entry counters restart for each CSV, so check and confirm numbers count
          // from 1 within each file.
          consecutiveChecked = 0;
          consecutiveConfirm = 0;
          process03(openShpFileArray[ii], txtFiles, triPointTile, polyline3dAtElevationMap, checkSegmentTile,
              saveDxfPolylineFolder, saveShpPolylineFolder, saveKmlPolylineFolder, code0, code9, unitExpressBoX2d);
          // A cancel skips the remaining CSV files and, through the check below, the contour DXF
          // as well.
          if (measureCanceled) {
            return;
          }
        }
      }
    } else {
      String openCsvName = shpFallenRocksFromTin0Dialog.getOpenCsv();
      File openCsvFile = new File(openCsvName);
      if (!openCsvFile.exists()) {
        landReport.report(Reportable.WARNING, "ファイル[" + openCsvName + "]がありません");
        return;
      }
      consecutiveChecked = 0;
      consecutiveConfirm = 0;
      process03(openCsvFile, txtFiles, triPointTile, polyline3dAtElevationMap, checkSegmentTile, saveDxfPolylineFolder,
          saveShpPolylineFolder, saveKmlPolylineFolder, code0, code9, unitExpressBoX2d);
    }
    if (measureCanceled) {
      return;
    }
    // Written once after all CSV files, so it holds the contours built for every file; in near-TIN
    // mode the keys carry the CSV file name prefix added in process03.
    processSaveDxfContour(polyline3dAtElevationMap);
  }

  /**
   *
   * ＴＩＮから落石経路と到達範囲／計測
   * 
   * @param openCsvFile
   *        処理するＣＳＶファイル
   * @param code0
   *        チェック情報
   * @param code9
   *        確認情報
   * @param unitExpressBoX2d
   *        範囲
   *
   */
  private void process03(File openCsvFile, File[] txtFiles, TriPointTile triPointTile,
      HashMap<String, Polyline3d[]> polyline3dAtElevationMap, CheckSegmentTile checkSegmentTile,
      File saveDxfPolylineFolder, File saveShpPolylineFolder, File saveKmlPolylineFolder, CheckInfo code0,
      CheckInfo code9, Rect3d unitExpressBoX2d) {
    // A missing, unreadable or row-less CSV skips only this file; process02 goes on with the next
    // one.
    DataSet[] dataSetArray = processOpenCsv(openCsvFile, code0);
    if (dataSetArray == null || dataSetArray.length == 0) {
      return;
    }
    // In near-TIN mode each CSV gets its own TIN subset, so contours cached from another file's
    // subset would not match this one. The shared map is set aside in polyline3dAtElevationMapAll,
    // a fresh map serves this file, and its entries are merged back under file-name-prefixed keys
    // at the end.
    HashMap<String, Polyline3d[]> polyline3dAtElevationMapAll = null;
    if (shpFallenRocksFromTin0Dialog.isExpandLengthForTin()) {
      polyline3dAtElevationMapAll = polyline3dAtElevationMap;
      polyline3dAtElevationMap = new HashMap<String, Polyline3d[]>();
      Rect2d rect2d = new Rect2d();
      // Subset rectangle: the bounding box of all start points grown by the expand distance on
      // every side. Example: points with X from 100 to 300 and Y from 50 to 80 and a distance of
      // 200 give X from -100 to 500 and Y from -150 to 280.
      for (int ii = 0; ii < dataSetArray.length; ii++) {
        rect2d.expand(dataSetArray[ii].getX(), dataSetArray[ii].getY());
      }
      double expandLengthForTin = shpFallenRocksFromTin0Dialog.getExpandLengthForTin();
      rect2d.minX -= expandLengthForTin;
      rect2d.minY -= expandLengthForTin;
      rect2d.maxX += expandLengthForTin;
      rect2d.maxY += expandLengthForTin;
      triPointTile = TINTxtReaderUtil.createTriPointTileInRectangle(txtFiles, rect2d, this, landReport);
      // No triangles in the rectangle: one check entry shows the searched rectangle, and the whole
      // file is skipped.
      if (triPointTile == null) {
        Polyline3d polyline3d = rect2d.createPolyline3d();
        Point3d point3d = rect2d.createPoint3d();
        consecutiveChecked += 1;
        code0.addInfo(consecutiveChecked, openCsvFile.getName() + " から、距離=" + expandLengthForTin + " の範囲にTINがありません",
            polyline3d, point3d, polyline3d);
        return;
      }
      // The extent of the loaded subset is listed so the user can see which part of the TIN the
      // paths were traced on.
      Rect3d rect3dTriPointTile = triPointTile.getRect3d();
      Polyline3d polyline3d = rect3dTriPointTile.createPolyline3dBox1();
      Point3d point3d = rect3dTriPointTile.createPoint3d();
      consecutiveChecked += 1;
      code0.addInfo(consecutiveChecked, openCsvFile.getName() + " から、距離=" + expandLengthForTin + " で参照するTINの範囲",
          polyline3d, point3d, polyline3d);
      appMediator.showReportLastRow();
      // The outline of the subset gives this file's checkSegmentTile, which stands in for the null
      // one passed in from process02 in this mode.
      Polyline3d[] polyline3dArray = triPointTile.createOutline();
      if (polyline3dArray == null || polyline3dArray.length == 0) {
        ErrorLog.println("SHPFallenRocksFromTin0Action::process03 null polyline3d");
        return;
      }
      Chk.wrt("SHPFallenRocksFromTin0Action::process03 polyline3d.length = " + Fmt.insertComma(polyline3dArray.length));
      checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(polyline3dArray);
    }
    // This first pass only records, per start point, whether it lies on the TIN; no paths are
    // built yet. The z of -999.0 is a placeholder, and process04 uses the z after the same call as
    // the start elevation.
    for (int ii = 0; ii < dataSetArray.length; ii++) {
      double x = dataSetArray[ii].getX();
      double y = dataSetArray[ii].getY();
      Point3d point3d = new Point3d(x, y, -999.0);
      boolean isOnTin = triPointTile.getElevationOnTin(point3d);
      String string = openCsvFile.getName() + " ID=" + dataSetArray[ii].getID();
      if (isOnTin) {
        string += " TIN上";
      } else {
        string += " TINの範囲外";
      }
      consecutiveChecked += 1;
      code0.addInfo(consecutiveChecked, string, point3d, point3d);
    }
    // The progress total counts three sides per point, and process04 adds one after each side.
    // Points off the TIN add nothing, so the current count can end below the total.
    measureCountAll = dataSetArray.length * 3;
    measureCountCurrent = 0;
    for (int ii = 0; ii < dataSetArray.length; ii++) {
      measureString0 = (ii + 1) + " / " + dataSetArray.length + " " + dataSetArray[ii].getIDWithoutNull();
      process04(openCsvFile, dataSetArray[ii], triPointTile, polyline3dAtElevationMap, checkSegmentTile,
          saveDxfPolylineFolder, saveShpPolylineFolder, saveKmlPolylineFolder, code0, code9);
      if (measureCanceled) {
        return;
      }
    }
    // Each merged key is the CSV file name, a space and the elevation key, so equal elevations
    // from different files' subsets do not overwrite each other in the run-wide map.
    if (polyline3dAtElevationMapAll != null) {
      for (String key : polyline3dAtElevationMap.keySet()) {
        polyline3dAtElevationMapAll.put(openCsvFile.getName() + " " + key, polyline3dAtElevationMap.get(key));
      }
    }
    // One shapefile per CSV, named after the CSV without its extension, with one record per data
    // set; it is written after every point so that the records can read the paths stored by
    // setPolyline3d.
    if (saveShpPolylineFolder != null) {
      String shpFileNameBody = StringUtil.getBodyName(openCsvFile.getName());
      processSaveShpPolyline(dataSetArray, new File(saveShpPolylineFolder, shpFileNameBody + ".shp"));
    }
    appMediator.showReportLastRow();
  }

  /**
   *
   * ＴＩＮから落石経路と到達範囲／計測
   * 
   * @param openCsvFile
   *        処理するＣＳＶファイル
   * @param dataSet
   *        データセット
   * @param code0
   *        チェック情報
   * @param code9
   *        確認情報
   *
   */
  private void process04(File openCsvFile, DataSet dataSet, TriPointTile triPointTile,
      HashMap<String, Polyline3d[]> polyline3dAtElevationMap, CheckSegmentTile checkSegmentTile,
      File saveDxfPolylineFolder, File saveShpPolylineFolder, File saveKmlPolylineFolder, CheckInfo code0,
      CheckInfo code9) {
    // Off-TIN points get no paths, no confirm entries and no DXF or KML files; their on/off state
    // was already listed in process03.
    Point3d point3d = new Point3d(dataSet.getX(), dataSet.getY(), -999.0);
    boolean isOnTin = triPointTile.getElevationOnTin(point3d);
    if (!isOnTin) {
      Chk.wrt("SHPFallenRocksFromTin0Action::process1process04 dataSet is out of tin");
      return;
    }
    // Triangle array from which getPolyline3dContour builds each contour this point needs.
    TriPoint[] triPointArray = triPointTile.getTriPointArray();
    
    // 中央、左、右の順に処理する
    Polyline3d polyline3dC = new Polyline3d(1000);
    Polyline3d polyline3dL = new Polyline3d(1000);
    Polyline3d polyline3dR = new Polyline3d(1000);

    /*
     * インターバルの処理
     */
    double contourLineSpacing = shpFallenRocksFromTin0Dialog.getContourLineSpacing();
    double exitConditionDegree = shpFallenRocksFromTin0Dialog.getExitConditionDegree();
    double exitConditionLength = shpFallenRocksFromTin0Dialog.getExitConditionLength();
    // Start elevation, read from point3d after getElevationOnTin above.
    double z0 = point3d.z;
    // Rounds the start elevation to the nearest contour. If that contour is above the start or
    // within 0.01 below it, z2 moves one spacing lower, so z2 is the first contour below the
    // start. Example: with spacing 1.0, z0 = 120.004 gives z1 = 120.0 and z2 = 119.0, and z0 =
    // 120.6 gives z1 = 121.0 and z2 = 120.0.
    double z1 = Geom1d.roundDecimal(z0, contourLineSpacing);
    double z2; // 最初の処理対象となる標高値
    if (z1 > z0 - ELEVATION_SMALL_1_MILLI_METER) {
      z2 = z1 - contourLineSpacing;
    } else {
      z2 = z1;
    } 
    Chk.wrt("SHPFallenRocksFromTin0Action::process04 z0 = " + z0);
    Chk.wrt("SHPFallenRocksFromTin0Action::process04 z1 = " + z1);
    Chk.wrt("SHPFallenRocksFromTin0Action::process04 z2 = " + z2);
    // Every path starts at the start point itself, so a path of size 1 means that no step was
    // found on that side.
    polyline3dC.add(point3d);
    polyline3dL.add(point3d);
    polyline3dR.add(point3d);
 
    double x;
    double y;
    double z;
    
    /*
     * 中央側の処理
     */
    x = point3d.x;
    y = point3d.y;
    z = z2;
    for (int ii = 0; ii < 10000; ii++) {
      // Step ii targets the contour at z2 - spacing * ii, so every later step descends exactly one
      // contour interval. The loop ends when no contour exists there, when the step would cross
      // the TIN outline, or when processCheckExit reports the path has come to rest. The cap of
      // 10000 bounds the path at that many steps.
      Point3d point3d2 = process05(PROCESS_SIDE_CENTER, x, y, z, z2 - contourLineSpacing * ii, triPointArray,
          polyline3dAtElevationMap, checkSegmentTile);
      if (point3d2 == null) {
        break;
      }
      polyline3dC.add(point3d2);
      if (processCheckExit(polyline3dC, exitConditionDegree, exitConditionLength)) {
        break;
      }
      x = point3d2.x;
      y = point3d2.y;
      z = point3d2.z;
    }
    Chk.wrt("SHPFallenRocksFromTin0Action::process04 polyline3dC.size = " + polyline3dC.size());
    // A clone goes into code9 together with the vertex count, one confirm entry per side.
    Polyline3d polyline3d1 = (Polyline3d) polyline3dC.clone();
    Point3d point3d3 = polyline3d1.getFirstPoint();
    consecutiveConfirm += 1;
    code9.addInfo(consecutiveConfirm, dataSet.getIDWithoutNull() + "中央　 頂点数=" + polyline3d1.size(), polyline3d1,
        point3d3, polyline3d1);
    // A cancel between sides leaves dataSet without paths; process03 then returns before the
    // shapefile is written.
    if (measureCanceled) {
      return;
    }
    measureCountCurrent += 1;
    
    /*
     * 左側の処理
     */
    x = point3d.x;
    y = point3d.y;
    z = z2;
    for (int ii = 0; ii < 10000; ii++) {
      Point3d point3d2 = process05(PROCESS_SIDE_LEFT, x, y, z, z2 - contourLineSpacing * ii, triPointArray,
          polyline3dAtElevationMap, checkSegmentTile);
      if (point3d2 == null) {
        break;
      }
      polyline3dL.add(point3d2);
      if (processCheckExit(polyline3dL, exitConditionDegree, exitConditionLength)) {
        break;
      }
      x = point3d2.x;
      y = point3d2.y;
      z = point3d2.z;
    }
    Chk.wrt("SHPFallenRocksFromTin0Action::process04 polyline3dL.size = " + polyline3dL.size());
    Polyline3d polyline3d2 = (Polyline3d) polyline3dL.clone();
    point3d3 = polyline3d2.getFirstPoint();
    consecutiveConfirm += 1;
    code9.addInfo(consecutiveConfirm, dataSet.getIDWithoutNull() + "左側　 頂点数=" + polyline3d2.size(), polyline3d2,
        point3d3, polyline3d2);
    if (measureCanceled) {
      return;
    }
    measureCountCurrent += 1;
    
    /*
     * 右側の処理
     */
    x = point3d.x;
    y = point3d.y;
    z = z2;
    for (int ii = 0; ii < 10000; ii++) {
      Point3d point3d2 = process05(PROCESS_SICE_RIGHT, x, y, z, z2 - contourLineSpacing * ii, triPointArray,
          polyline3dAtElevationMap, checkSegmentTile);
      if (point3d2 == null) {
        break;
      }
      polyline3dR.add(point3d2);
      if (processCheckExit(polyline3dR, exitConditionDegree, exitConditionLength)) {
        break;
      }
      x = point3d2.x;
      y = point3d2.y;
      z = point3d2.z;
    }
    Chk.wrt("SHPFallenRocksFromTin0Action::process04 polyline3dR.size = " + polyline3dR.size());
    Polyline3d polyline3d3 = (Polyline3d) polyline3dR.clone();
    point3d3 = polyline3d3.getFirstPoint();
    consecutiveConfirm += 1;
    code9.addInfo(consecutiveConfirm, dataSet.getIDWithoutNull() + "右側　 頂点数=" + polyline3d3.size(), polyline3d3,
        point3d3, polyline3d3);
    if (measureCanceled) {
      return;
    }
    measureCountCurrent += 1;
    // Stores the three paths and the center-path statistics that the shapefile fields read later.
    dataSet.setPolyline3d(polyline3dC, polyline3dL, polyline3dR);
    String shpFileNameBody = StringUtil.getBodyName(openCsvFile.getName());
    // Example: rocks.csv with ID A1 gives rocks_A1.dxf and rocks_A1.kml; rows with the same ID in
    // one CSV share one file name.
    String exportFileName = shpFileNameBody + "_" + dataSet.getIDWithoutNull();
    if (saveDxfPolylineFolder != null) {
      processSaveDxfPolyline(dataSet, polyline3dC, polyline3dL, polyline3dR,
          new File(saveDxfPolylineFolder, exportFileName + ".dxf"));
    }
    if (saveKmlPolylineFolder != null) {
      processSaveKmlPolyline(dataSet, polyline3dC, polyline3dL, polyline3dR,
          new File(saveKmlPolylineFolder, exportFileName + ".kml"));
    }
    appMediator.showReportLastRow();
  }

  /**
   *
   * ＴＩＮから落石経路と到達範囲／処理05
   * 
   * @param side
   *        処理している方向：0、中央 1、左 2、右
   * @param nx
   *        点の座標
   * @param ny
   *        点の座標
   * @param nz
   *        点の座標
   * @param z2
   *        次に処理する等高線の標高値
   * @param triPointArray
   *        ＴＩＮの三角形の配列
   * @param polyline3dAtElevationMap
   *        標高値ごとの等高線
   * @param checkSegmentTile
   *        ＴＩＮの外周のチェックセグメント
   * @return 到達点
   *
   */
  private Point3d process05(int side, double nx, double ny, double nz, double z2, TriPoint[] triPointArray,
      HashMap<String, Polyline3d[]> polyline3dAtElevationMap, CheckSegmentTile checkSegmentTile) {
    // Center takes the nearest point on the target contours; left and right try rays turned from
    // that direction, widest angle first. A null here means no contour exists at the target
    // elevation, which ends the path.
    Polyline3d[] polyline3dArray = getPolyline3dContour(z2, triPointArray, polyline3dAtElevationMap);
    if (polyline3dArray == null) {
      Chk.wrt("SHPFallenRocksFromTin0Action::process05 polyline3d is null");
      return null;
    }
    // This loop only logs contour vertices with negative z; nothing is changed or skipped.
    for (int ii = 0; ii < polyline3dArray.length; ii++) {
      int size = polyline3dArray[ii].size();
      double[] coordZ = polyline3dArray[ii].getZ();
      for (int jj = 0; jj < size; jj++) {
        if (coordZ[jj] < 0) {
          Chk.wrt("SHPFallenRocksFromTin0Action::process05 ii=" + ii + " jj=" + jj + " coordZ=" + coordZ);
        }
      }
    }
    // Nearest point on any contour at the target elevation to the current XY position; it is the
    // center step and the base direction for both sides.
    Point3d point3d0 = Polyline3dUtil.getNearistPoint(nx, ny, polyline3dArray);
    if (point3d0.z < 0) {
      Chk.wrt("SHPFallenRocksFromTin0Action::process05 point3d0.z = " + point3d0.z);
    }
    
    // ＴＩＮの外周を横切るか
    boolean isSegmentIntersect = checkSegmentTile.isSegmentIntersect(nx, ny, point3d0.x, point3d0.y, false);
    if (isSegmentIntersect) {
      return null;
    }
    
    // 中央方向ならば、転がる対象で最も急な勾配
    if (side == PROCESS_SIDE_CENTER) {
      return point3d0;
    }
    
    // Upper contour at nz plus one interval. Candidates whose segment from the current point
    // crosses it are rejected below; when it is null, no candidate is rejected for that reason.
    Polyline3d[] polyline3dArrayZ2 = getPolyline3dContour(
        nz + shpFallenRocksFromTin0Dialog.getContourLineSpacing(), triPointArray, polyline3dAtElevationMap);
    // 左右方向ならば、分散角の半分から刻みごとに角度を小さくしながら、
    // 一つ上の等高線を横切らない交点を探す
    double dispersionDegree = shpFallenRocksFromTin0Dialog.getDispersionAngle() / 2.0;
    for (int ii = 0; ; ii++) {
      double amount = dispersionDegree - PITCH_DEGREE_05 * ii;
      if (amount <= 1.0e-05) {
        break;
      }
      double angleRadian;
      if (side == PROCESS_SIDE_LEFT) {
        // Left uses a positive angle, which rotZ turns counterclockwise; right uses the negative
        // angle. Any other side value is logged and ends the path.
        angleRadian = Math.toRadians(amount);
      } else if (side == PROCESS_SICE_RIGHT) {
        angleRadian = Math.toRadians(-amount);      
      } else {
        ErrorLog.println("SHPFallenRocksFromTin0Action::process05 processSide=" + side);
        return null;
      }
      // Unit direction from the current point toward the nearest contour point, flattened to XY
      // and then turned by the angle. It is rebuilt from point3d0 on each try, so the turns do not
      // add up.
      Vector3d vector3d0 = new Vector3d(point3d0.x - nx, point3d0.y - ny, 0);
      vector3d0.normalize();
      Matrix3d matrix3d0 = new Matrix3d();
      matrix3d0.rotZ(angleRadian);
      matrix3d0.transform(vector3d0);
      // Search ray of length SEARCH_LENGTH. Example: from (0, 0) with direction (0, 1) turned 15
      // degrees left, the end is about (-25.9, 96.6).
      double endX = nx + SEARCH_LENGTH * vector3d0.x;
      double endY = ny + SEARCH_LENGTH * vector3d0.y;
      Point4d point4d = Polyline3dUtil.getIntersectionNear(polyline3dArray, nx, ny, endX, endY);
      // The ray meets no target contour: the next, smaller angle is tried.
      if (point4d == null) {
        continue;
      }
      // Only the segment from the current point to the candidate is tested against the upper
      // contour, not the whole ray.
      if (polyline3dArrayZ2 != null) {
        Point4d point4d2 = Polyline3dUtil.getIntersectionNear(polyline3dArrayZ2, nx, ny, point4d.x, point4d.y);
        if (point4d2 != null) {
          continue;
        }
      }
      // The first candidate passing both checks wins, so the widest accepted angle is used; its z
      // comes from the intersection.
      return new Point3d(point4d.x, point4d.y, point4d.z);
    }
    
    // 最後まで見つからなかった場合には、最も急な勾配の点を返す
    Chk.wrt("SHPFallenRocksFromTin0Action::process05 return most slope for processSide=" + side);
    return point3d0;
  }
  
  /**
   * 
   * CSVファイルのオープン処理
   * 
   * @param openCsvFile
   *        処理するＣＳＶファイル
   * @param code0
   *        チェック情報
   * @return ＩＤとＸＹを含むデータセットの配列
   * 
   */
  private DataSet[] processOpenCsv(File openCsvFile, CheckInfo code0) {
    // Row 0 is skipped as a header, and a row needs at least three columns (ID, X, Y) to become a
    // data set, so every DataSet built here has ID, X and Y columns.
    if (!openCsvFile.exists()) {
      landReport.report(Reportable.WARNING, openCsvFile.getAbsolutePath() + " ファイルがありません");
      return null;
    }
    CSVData codeData = CSVDataUtil.readCsvFile(openCsvFile, 0, null, landReport);
    if (codeData == null) {
      return null;
    }
    // Restarts the check numbering for this file; process03 numbers its code0 entries on from
    // here.
    consecutiveChecked = 0;
    int row = codeData.getRowCount();
    ArrayList<DataSet> list = new ArrayList<DataSet>();
    for (int ii = 1; ii < row; ii++) {
      String[] stringCsvRow = codeData.getString(ii);
      if (stringCsvRow == null || stringCsvRow.length < 3) {
        continue;
      }
      // removeComma is applied to each row before it is stored.
      StringUtil.removeComma(stringCsvRow);
      DataSet dataSet = new DataSet(stringCsvRow);
      list.add(dataSet);
    }
    if (list.isEmpty()) {
      landReport.report(Reportable.WARNING, openCsvFile.getAbsolutePath() + " 有効な行がありません");
      return null;
    }
    // toArray returns Object[], so the entries are copied into a typed array.
    Object[] objectArray = list.toArray();
    DataSet[] dataSetArray = new DataSet[objectArray.length];
    System.arraycopy(objectArray, 0, dataSetArray, 0, objectArray.length);
    landReport.reportOpen(openCsvFile, "座標が定義されている行数=" + dataSetArray.length);
    return dataSetArray;
  }
  
  /**
   *
   * 構成する頂点点列の角度と、長さで、落石が終了するかを処理する
   * 
   * @param polyline3d
   *        構成する頂点点列
   * @param exitConditionDegree
   *        終了条件 角度
   * @param exitConditionLength
   *        終了条件 距離
   * @return true ::＝ 落石経路を終了する
   *
   */
  private boolean processCheckExit(Polyline3d polyline3d, double exitConditionDegree, double exitConditionLength) {
    // Walks the path back from its last vertex one segment at a time. The path ends only when a
    // trailing run of segments, each rising toward its older end at less than exitConditionDegree,
    // reaches exitConditionLength in horizontal length; the first steeper segment keeps the path
    // going.
    int size = polyline3d.size();
    if (size < 2) {
      return false;
    }
    double[] coordX = polyline3d.getX();
    double[] coordY = polyline3d.getY();
    double[] coordZ = polyline3d.getZ();
    double sumDistance2D = 0;
    int last = size - 1;
    int start = size - 2;
    for (int ii = start; ii >= 0; ii--) {
      double distanceX = coordX[ii] - coordX[last];
      double distanceY = coordY[ii] - coordY[last];
      double distanceZ = coordZ[ii] - coordZ[last];
      // A zero-length segment with equal z gives atan2(0, 0) = 0, so it counts as flat and adds no
      // length; with a drop it gives 90 degrees and keeps the path going.
      double distance2D = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
      double angleRadian = Math.atan2(distanceZ, distance2D);
      double angleDegree = Math.toDegrees(angleRadian);
      // Example: 10 degrees and a length of 20, with the last three segments each 8 horizontal and
      // 1 of drop: each is about 7.1 degrees, the sums run 8, 16, 24, and the third returns true.
      // If the second-last segment dropped 2 instead, at about 14.0 degrees, the check returns
      // false there.
      if (angleDegree >= exitConditionDegree) {
        return false; // 角度の条件で終了しなかった
      }
      sumDistance2D += distance2D;
      if (sumDistance2D >= exitConditionLength) {
        return true; // 終了条件 距離
      }
      // last moves down with ii, so each pair is two consecutive vertices, not the last vertex
      // against every earlier one.
      last--;
    }
    // Reaching the start point before the length is reached also keeps the path going.
    return false; // 距離の条件に達しなかった
  }

  /**
   *
   * 落石経路と到達範囲のセーブ ＤＸＦ等高線
   * 
   * @param polyline3dAtElevationMap
   *        標高値ごとの等高線
   *
   */
  private void processSaveDxfContour(HashMap<String, Polyline3d[]> polyline3dAtElevationMap) {
    // Nothing is written when no contour was cached or no contour file name is set. A name without
    // a .dxf extension gets one, so contour becomes contour.dxf.
    if (polyline3dAtElevationMap.isEmpty()) {
      return;
    }
    String saveDxfContourName = shpFallenRocksFromTin0Dialog.getSaveDxfContour();
    if (saveDxfContourName == null || saveDxfContourName.length() == 0) {
      return;
    }
    if (!StringUtil.isSameExtension(saveDxfContourName, "dxf")) {
      saveDxfContourName += ".dxf";
    }
    File saveFile = new File(saveDxfContourName);
    DXFData dxfData = new DXFData(null, saveFile.getName(), saveFile.getAbsolutePath());
    dxfData.addLayer("0", 7, 0); // デフォルトのレイヤ
    int lineNumber = 0;
    Object[] polyline3dAtElevationArray;
    // Every cached contour array is written on the CENTER layer, in the HashMap's iteration order,
    // which is unspecified.
    polyline3dAtElevationArray = polyline3dAtElevationMap.values().toArray();
    for (int ii = 0; ii < polyline3dAtElevationArray.length; ii++) {
      Polyline3d[] polyline3dArray = (Polyline3d[]) polyline3dAtElevationArray[ii];
      for (int jj = 0; jj < polyline3dArray.length; jj++) {
        dxfData.addPolyline((Polyline3d) polyline3dArray[jj].clone(), LAYER_NAME_CENTER);
        lineNumber += 1;
      }
    }
    if (lineNumber > 0) {
      dxfData.updateDataRect();
      ArrayList[][] optionLineList = null;
      // Without a license the writer gets its error-mark flag set, matching the warning shown in
      // processDialog.
      boolean useErrorMark = !hasLicense;
      if (dxfData.writeToFile(saveFile.getAbsolutePath(), optionLineList, useErrorMark, landReport)) {
        landReport.reportSave(saveFile, "ポリライン数 = " + Fmt.insertComma(lineNumber));
      }
    } 
  }

  /**
   *
   * 落石経路と到達範囲のセーブ ＤＸＦポリライン
   * 
   * @param polyline3d0
   *        セーブ対象のポリライン
   * @param polyline3d1
   *        セーブ対象のポリライン
   * @param polyline3d2
   *        セーブ対象のポリライン
   * @param dxfFile
   *        ＤＸＦファイル
   *
   */
  private void processSaveDxfPolyline(DataSet dataSet, Polyline3d polyline3d0, Polyline3d polyline3d1,
      Polyline3d polyline3d2, File dxfFile) {
    // One DXF per start point with one layer per side. A path with fewer than two vertices has no
    // segment and is left out, and no file is written when all three are left out.
    DXFData dxfData = new DXFData(null, dxfFile.getName(), dxfFile.getAbsolutePath());
    dxfData.addLayer("0", 7, 0); // デフォルトのレイヤ
    dxfData.addLayer(LAYER_NAME_CENTER, 7, 0);
    dxfData.addLayer(LAYER_NAME_LEFT, 7, 0);
    dxfData.addLayer(LAYER_NAME_RIGHT, 7, 0);
    int lineNumber = 0;
    if (polyline3d0 != null && polyline3d0.size() >= 2) {
      dxfData.addPolyline((Polyline3d) polyline3d0.clone(), LAYER_NAME_CENTER);
      lineNumber++;
    }
    if (polyline3d1 != null && polyline3d1.size() >= 2) {
      dxfData.addPolyline((Polyline3d) polyline3d1.clone(), LAYER_NAME_LEFT);
      lineNumber++;
    }
    if (polyline3d2 != null && polyline3d2.size() >= 2) {
      dxfData.addPolyline((Polyline3d) polyline3d2.clone(), LAYER_NAME_RIGHT);
      lineNumber++;
    }
    if (lineNumber > 0) {
      dxfData.updateDataRect();
      ArrayList[][] optionLineList = null;
      boolean useErrorMark = !hasLicense;
      if (dxfData.writeToFile(dxfFile.getAbsolutePath(), optionLineList, useErrorMark, landReport)) {
        landReport.reportSave(dxfFile, "ポリライン数 = " + Fmt.insertComma(lineNumber));
      }
    }
  }

  /**
   *
   * 落石経路と到達範囲のセーブ ＳＨＰポリライン
   *
   * @param dataSetArray
   *        データセットの配列
   * @param shpFile
   *        ＳＨＰファイル
   *
   */
  private void processSaveShpPolyline(DataSet[] dataSetArray, File shpFile) {
    /*
     * ファイルの生成、書き込み
     */
    String[] attributeNames = new String[1];
    // The ID field is always present, as a character field of width 254.
    attributeNames[0] = FIELD_NAME_ID;
    char[] attributeTypes = new char[1];
    int[] attributeSizes = new int[1];
    int[] attributeDecimals = new int[1];
    int[] attributeFields = new int[1];
    int[] scaleDenominators = new int[1];
    attributeTypes[0] = 'C';
    attributeSizes[0] = 254;
    /* ファイルの生成 */
    SHPData shpData = new SHPData(
        SHPData.SHAPE_TYPE_POLYLINE_Z, shpFile.getName(), shpFile.getAbsolutePath(),
        attributeNames, attributeTypes, attributeSizes, attributeDecimals, attributeFields, scaleDenominators,
        landReport);
    shpData.setEditable(); // ＳＨＰＤＢＦの編集モード
    // Each optional field is added only when its checkbox is on and its name is not empty;
    // otherwise its name stays null, which also skips that value in every record. Elevation and
    // distance fields are 8 wide with 3 decimals, and the tilt angle is 6 wide with 1 decimal.
    String elevMaxFieldName = null;
    String elevMinFieldName = null;
    String elevDiffFieldName = null;
    String distance2DFieldName = null;
    String tiltAngleFieldName = null;
    if (shpFallenRocksFromTin0Dialog.isFieldNameElevMax()) {
      elevMaxFieldName = shpFallenRocksFromTin0Dialog.getFieldNameElevMax();
      if (elevMaxFieldName == null || elevMaxFieldName.length() <= 0) {
        elevMaxFieldName = null;
      } else {
        shpData.appendAttribute(elevMaxFieldName, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
      }
    }
    if (shpFallenRocksFromTin0Dialog.isFieldNameElevMin()) {
      elevMinFieldName = shpFallenRocksFromTin0Dialog.getFieldNameElevMin();
      if (elevMinFieldName == null || elevMinFieldName.length() <= 0) {
        elevMinFieldName = null;
      } else {
        shpData.appendAttribute(elevMinFieldName, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
      }
    }
    if (shpFallenRocksFromTin0Dialog.isFieldNameElevDiff()) {
      elevDiffFieldName = shpFallenRocksFromTin0Dialog.getFieldNameElevDiff();
      if (elevDiffFieldName == null || elevDiffFieldName.length() <= 0) {
        elevDiffFieldName = null;
      } else {
        shpData.appendAttribute(elevDiffFieldName, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
      }
    }
    if (shpFallenRocksFromTin0Dialog.isFieldNameDistance2D()) {
      distance2DFieldName = shpFallenRocksFromTin0Dialog.getFieldNameDistance2D();
      if (distance2DFieldName == null || distance2DFieldName.length() <= 0) {
        distance2DFieldName = null;
      } else {
        shpData.appendAttribute(distance2DFieldName, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3,
            null);
      }
    }
    if (shpFallenRocksFromTin0Dialog.isFieldNameTiltAngle()) {
      tiltAngleFieldName = shpFallenRocksFromTin0Dialog.getFieldNameTiltAngle();
      if (tiltAngleFieldName == null || tiltAngleFieldName.length() <= 0) {
        tiltAngleFieldName = null;
      } else {
        shpData.appendAttribute(tiltAngleFieldName, 'N', FIELD_LENGTH_6, DECIMAL_PLACE_1,
            null);
      }
    }
    int recordNumber = 0;
    for (int ii = 0; ii < dataSetArray.length; ii++) {
      // One record per data set, holding three parts in the order center, left, right.
      SHPRecord shpRecord = shpData.createNewRecord();
      shpRecord.setAttributeString(FIELD_NAME_ID, dataSetArray[ii].getIDWithoutNull());
      if (elevMaxFieldName != null) {
        shpRecord.setAttributeDouble(elevMaxFieldName, dataSetArray[ii].elevationMax);
      }
      if (elevMinFieldName != null) {
        shpRecord.setAttributeDouble(elevMinFieldName, dataSetArray[ii].elevationMin);
      }
      if (elevDiffFieldName != null) {
        // The difference is computed at write time from the stored maximum and minimum of the
        // center path.
        shpRecord.setAttributeDouble(elevDiffFieldName, dataSetArray[ii].elevationMax - dataSetArray[ii].elevationMin);
      }
      if (distance2DFieldName != null) {
        shpRecord.setAttributeDouble(distance2DFieldName, dataSetArray[ii].distance2D);
      }
      if (tiltAngleFieldName != null) {
        shpRecord.setAttributeDouble(tiltAngleFieldName, dataSetArray[ii].getTiltAngle());
      }
      SHPRecordUtil.addPolyline3d(shpRecord, dataSetArray[ii].polyline3dC);
      SHPRecordUtil.addPolyline3d(shpRecord, dataSetArray[ii].polyline3dL);
      SHPRecordUtil.addPolyline3d(shpRecord, dataSetArray[ii].polyline3dR);
      shpData.addRecord(shpRecord);
      recordNumber += 1;
    }
    boolean useErrorMark = !hasLicense;
    // The projection file is written, for the chosen coordinate system number, only when the
    // shapefile was written.
    if (SHPWriteUtil.writeShpFile(shpData, shpFile, landReport, "レコード数=" + Fmt.insertComma(recordNumber), useErrorMark)) {
      int coordSystemNumber = shpFallenRocksFromTin0Dialog.getCoordSystemNumber();
      PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
    }
  }

  /**
   *
   * 落石経路と到達範囲のセーブ ＫＭＬポリライン
   * 
   * @param dataSet
   *        データセット
   * @param polyline3d0
   *        セーブ対象のポリライン
   * @param polyline3d1
   *        セーブ対象のポリライン
   * @param polyline3d2
   *        セーブ対象のポリライン
   * @param kmlFile
   *        ＫＭＬファイル
   *
   */
  private void processSaveKmlPolyline(DataSet dataSet, Polyline3d polyline3d0, Polyline3d polyline3d1,
      Polyline3d polyline3d2, File kmlFile) {
    // The three paths become 2D lines, dropping z, and are saved in one KML file with the ID as
    // its info text and the chosen coordinate system number passed along.
    String info = dataSet.getIDWithoutNull();
    Polyline2d[] polyline2dArray = new Polyline2d[3];
    polyline2dArray[0] = polyline3d0.createPolyline2d();
    polyline2dArray[1] = polyline3d1.createPolyline2d();
    polyline2dArray[2] = polyline3d2.createPolyline2d();
    int coordSystemNumber = shpFallenRocksFromTin0Dialog.getCoordSystemNumber();
    KMLSaveUtil.saveKmlFile(info, polyline2dArray, coordSystemNumber, kmlFile, landReport);
  }

  /**
   *
   * TINから作成する等高線を作成する
   * 
   * @param elevation
   *        標高値
   * @param triPointArray
   *        ＴＩＮの三角形の配列
   * @param polyline3dAtElevationMap
   *        標高値ごとの等高線
   * @return 等高線の配列
   *
   */
  private Polyline3d[] getPolyline3dContour(double elevation, TriPoint[] triPointArray,
      HashMap<String, Polyline3d[]> polyline3dAtElevationMap) {
    // Cache lookup by rounded elevation text. A null result is not cached, so an elevation with no
    // contour is built again each time it is asked for, up to once per side per point.
    String key = createKey(elevation);
    Polyline3d[] polyline3dArray = polyline3dAtElevationMap.get(key);
    if (polyline3dArray != null) {
      return polyline3dArray;
    }
    // Built from the whole triangle array of the current tile, at this one elevation only.
    polyline3dArray = ContourCreatorUtil.createContour0(triPointArray, elevation);
    if (polyline3dArray == null) {
      Chk.wrt("SHPFallenRocksFromTin0Action::getPolyline3dContour polyline3d is null for elevation = " + elevation);
      return null;
    }
    // The cached array itself is returned to every caller, so all paths share the same polylines;
    // the contour DXF writer clones them before adding them.
    polyline3dAtElevationMap.put(key, polyline3dArray);
    return polyline3dArray;
  }

  /**
   *
   * 標高値からキーを作成する
   * 
   * @param elevation
   *        標高値
   * @return キー
   *
   */
  private String createKey(double elevation) {
    // Elevations that differ only past the third decimal map to one key. Accumulated floating
    // error in z2 - spacing * ii therefore still finds the cached contour.
    return Fmt.fmt(elevation, DECIMAL_PLACE_3);
  }

  /**
   *
   * ＴＩＮから落石経路と到達範囲／内部クラス
   *
   */
  private class DataSet {
    /**
     *
     * ＣＳＶデータの１行（ID, X, Y, ...）
     *
     */
    final String[] stringCsvRow;

    /**
     *
     * 中央の生成途中線
     *
     */
    Polyline3d polyline3dC;

    /**
     *
     * 左の生成途中線
     *
     */
    Polyline3d polyline3dL;

    /**
     *
     * 右の生成途中線
     *
     */
    Polyline3d polyline3dR;

    /**
     *
     * 標高最大値
     *
     */
    double elevationMax;

    /**
     *
     * 標高最小値
     *
     */
    double elevationMin;

    /**
     *
     * 水平距離
     *
     */
    double distance2D;

    /**
     * 
     * 傾斜角度
     * 
     */
    double tiltAngle;

    /**
     *
     * ＴＩＮから落石経路と到達範囲／内部クラス／コンストラクタ
     * 
     * @param stringCsvRow
     *        ＣＳＶデータの１行
     *
     */
    DataSet(String[] stringCsvRow) {
      // Holds the CSV row as given; paths and statistics stay null and 0 until setPolyline3d runs.
      this.stringCsvRow = stringCsvRow;
    }

    /**
     *
     * 生成途中線を設定して、中央線の標高の最大値、最小値、水平距離、傾斜角度を設定する
     * 
     * @param polyline3dC
     *        中央の生成途中線
     * @param polyline3dL
     *        左の生成途中線
     * @param polyline3dR
     *        右の生成途中線
     *
     */
    void setPolyline3d(Polyline3d polyline3dC, Polyline3d polyline3dL, Polyline3d polyline3dR) {
      // Clones are stored, so the data set keeps its own polylines apart from the ones the caller
      // passed.
      this.polyline3dC = (Polyline3d) polyline3dC.clone();
      this.polyline3dL = (Polyline3d) polyline3dL.clone();
      this.polyline3dR = (Polyline3d) polyline3dR.clone();
      // The statistics come from the center path only. Example: a maximum of 150, a minimum of 110
      // and a horizontal length of 80 give a tilt of atan2(40, 80), about 26.6 degrees.
      Rect3d rect3d = new Rect3d();
      rect3d.expand(polyline3dC);
      this.elevationMax = rect3d.maxZ;
      this.elevationMin = rect3d.minZ;      
      distance2D = polyline3dC.getLength2D();
      double tiltAngleRadian = Math.atan2(rect3d.maxZ - rect3d.minZ, distance2D);
      tiltAngle = Math.toDegrees(tiltAngleRadian);
    }

    /**
     *
     * ID
     * 
     * @return ＩＤ
     *
     */
    String getID() {
      // Returns null for an empty row, where getIDWithoutNull returns an empty string; rows built
      // by processOpenCsv always have column 0.
      if (stringCsvRow == null || stringCsvRow.length <= 0) {
        return null;
      }
      return stringCsvRow[0];
    }

    /**
     * 
     * ＩＤ、ＩＤがない場合は空文字を返す
     * 
     * @return ＩＤ
     * 
     */
    String getIDWithoutNull() {
      if (stringCsvRow == null || stringCsvRow.length <= 0) {
        return "";
      }
      return stringCsvRow[0];
    }

    /**
     *
     * Ｘ座標
     * 
     * @return Ｘ座標を数値で返す
     *
     */
    double getX() {
      if (stringCsvRow == null || stringCsvRow.length <= 1) {
        ErrorLog.println("SHPFallenRocksFromTin0Action::DataSet::getX stringCsvRow[1] = " + stringCsvRow[1]);
        return 0;
      }
      // Column 1 holds X and column 2 holds Y, both parsed by StringUtil.parseDouble.
      return StringUtil.parseDouble(stringCsvRow[1]);
    }

    /**
     *
     * Ｙ座標
     * 
     * @return Ｙ座標を数値で返す
     *
     */
    double getY() {
      if (stringCsvRow == null || stringCsvRow.length <= 2) {
        ErrorLog.println("SHPFallenRocksFromTin0Action::DataSet::getX stringCsvRow[2] = " + stringCsvRow[2]);
        return 0;
      }
      return StringUtil.parseDouble(stringCsvRow[2]); 
    }
    
    /**
     * 
     * 傾斜角度（度）
     * 
     * @return 傾斜角度（度）
     * 
     */
    double getTiltAngle() {
      // Set only by setPolyline3d, and 0 before that.
      return tiltAngle;
    }

  } // private class DataSet

}
