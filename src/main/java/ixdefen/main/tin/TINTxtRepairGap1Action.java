/*
 * Repairs gaps in TIN text files by rebuilding each file's triangles as one non-overlapping sheet.
 * Each file is read, rounded to 0.001, stripped of zero or negative area triangles and snapped to
 * near points within 0.002. Then any triangle with another vertex on one of its edges is split,
 * pass after pass, until a pass splits nothing. After a second snap and area filter, triangles are
 * sorted largest first and placed on a sheet, where a triangle overlapping earlier ones is
 * replaced by a triangulation of its uncovered part. processDialog must succeed before process00,
 * because the processing reads paths and mode from the dialog it sets up, and the split counters
 * are reset per file.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.check.TriPointChecker;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose hasLicense flag decides, at save time, whether the written text carries a
 * watermark.
 */
public class TINTxtRepairGap1Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  /**
   * Used both as the menu label and as the title of the confirmation and settings dialogs.
   */
  private static final String MENU_NAME = "TIN(.txt)の隙間対応";
  /**
   * Three decimal places, so coordinates are rounded to 0.001 in reading, splitting and
   * triangulating.
   */
  private static final int NUMBER_OF_DECIMAL_PLACES_3 = 3;
  /**
   * Snap distance passed to both near-point rounding passes.
   */
  private static final double DISTANCE_NEAR_002 = 0.002;
  /**
   * Margin added on every side of a triangle's bounding box so points lying exactly on its border
   * are still listed.
   */
  private static final double OFFSET_MILLI_METER = 0.0001;
  /**
   * Created on first use and then reused, so later calls keep its size and position.
   */
  private TINTxtRepairGap1Dialog tinTxtRepairGap1Dialog;

  public TINTxtRepairGap1Action(boolean hasLicense, AppMediator appMediator) {
    super(MENU_NAME, appMediator);
    this.hasLicense = hasLicense;
  }

  /** ダイアログを表示 */
  @Override
  public boolean processDialog() {
    // The license option can only turn hasLicense on, never off.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }

    // Without a license the user must accept that only part of the data is saved; declining stops
    // before the dialog opens.
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
        return false;
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();

    // First call builds, packs and centres the dialog on the main frame; later calls only
    // re-initialize it.
    if (tinTxtRepairGap1Dialog == null) {
      tinTxtRepairGap1Dialog = new TINTxtRepairGap1Dialog(MENU_NAME, appMediator);
      tinTxtRepairGap1Dialog.initialize();
      tinTxtRepairGap1Dialog.pack();
      tinTxtRepairGap1Dialog.setLocationToCenter(landFrame);
    } else {
      tinTxtRepairGap1Dialog.initialize();
    }
    tinTxtRepairGap1Dialog.setVisible(true);

    // キャンセルしたら終了
    if (!tinTxtRepairGap1Dialog.isOK()) {
      return false;
    }

    return true;
  }

  /** 本処理 */
  @Override
  public boolean process00(CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d rect3d) {
    // Returns true whatever process01 did, including skipped or cancelled files.
    process01(beforeInfo, afterInfo, rect3d);
    return true;
  }

  // **********************************************************
  // private
  // **********************************************************

  /** 隙間対応 - 本処理 */
  private void process01(CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d rect3d) {

    // When the dialog's check is false the open path is listed for text files and the save paths
    // are treated as folders.
    if (!tinTxtRepairGap1Dialog.isFileOrFolderFile()) {
      File[] fileArray =
          TXTFileUtil.listupTxtFiles(new File(tinTxtRepairGap1Dialog.getOpenTxt()), landReport);
      if (fileArray == null) {
        return;
      }

      String saveFilePathTxt = tinTxtRepairGap1Dialog.getSaveTxt();
      String saveFilePathShp = tinTxtRepairGap1Dialog.getSaveShp();

      // A null or empty save path gives a null folder, which later turns into a null file and
      // skips that output.
      File saveFolderTxt = ((saveFilePathTxt != null) && (saveFilePathTxt.length() > 0)) ? new File(saveFilePathTxt) : null;
      File saveFolderShp = ((saveFilePathShp != null) && (saveFilePathShp.length() > 0)) ? new File(saveFilePathShp) : null;

      // ****************************************
      // 計測設定
      // ****************************************
      measureCountAll = fileArray.length;

      // Progress fields are updated per file; for the third of ten files the label reads "3 / 10 "
      // followed by the file name.
      for (int ii = 0; ii < fileArray.length; ii++) {
        // 計測情報の更新
        measureCountCurrent = ii;
        measureString0 = (ii + 1) + " / " + fileArray.length + " " + fileArray[ii].getName();

        // Only files with the txt extension are processed, but every listed file still advances
        // the progress count.
        if (StringUtil.isSameExtension(fileArray[ii].getName(), "txt")) {
          // Text output keeps the input name inside the save folder, and the shp name is the body
          // name plus ".shp".
          File saveFileTxt =
              (saveFolderTxt != null) ? new File(saveFolderTxt, fileArray[ii].getName()) : null;

          String bodyName = StringUtil.getBodyName(fileArray[ii].getName());
          File saveFileShp =
              (saveFolderShp != null) ? new File(saveFolderShp, bodyName + ".shp") : null;

          process02(fileArray[ii], saveFileTxt, saveFileShp, beforeInfo, afterInfo, rect3d);
        }

        // 中止が選ばれたら終了
        if (measureCanceled) {
          break;
        }

        // レポートの最終行を表示
        appMediator.showReportLastRow();
      }
    }
    // 単一ファイルを処理
    else {
      // Single file mode: save paths are used directly as file paths.
      File file = new File(tinTxtRepairGap1Dialog.getOpenTxt());
      if (!file.exists()) {
        appMediator.showWarningDialog(file.getAbsolutePath() + "がありません");
        return;
      }

      String saveFilePathTxt = tinTxtRepairGap1Dialog.getSaveTxt();
      String saveFilePathShp = tinTxtRepairGap1Dialog.getSaveShp();

      File saveFileTxt =
          ((saveFilePathTxt != null) && (saveFilePathTxt.length() > 0)) ? new File(saveFilePathTxt) : null;
      File saveFileShp =
          ((saveFilePathShp != null) && (saveFilePathShp.length() > 0)) ? new File(saveFilePathShp) : null;

      process02(file, saveFileTxt, saveFileShp, beforeInfo, afterInfo, rect3d);
    }

    // Cancellation is reported once, after all processing stops.
    if (measureCanceled) {
      landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
    }
  }

  /** 処理 */
  private void process02(File openFileTxt, File saveFileTxt, File saveFileShp, CheckInfo beforeInfo, CheckInfo afterInfo, Rect3d rect3d) {
    // --------------------------------------------------
    // TINテキストのオープン
    // --------------------------------------------------
    TriPoint[] original = TINTxtReader.createTriPointArray(openFileTxt, appMediator.getLandFrame(), null, landReport, true);
    // An unreadable file is skipped without further output.
    if (original == null) {
      return;
    }
    Chk.wrt("TINTxtRepairGap1Action::process02 original " + Fmt.insertComma(original.length));

    // --------------------------------------------------
    // テキスト範囲
    // --------------------------------------------------
    rect3d.expand(original);

    // --------------------------------------------------
    // 精度 0.001
    // --------------------------------------------------
    TriPointUtil.roundXyz(original, NUMBER_OF_DECIMAL_PLACES_3);

    // --------------------------------------------------
    // 面積ゼロを強制的に削除
    // --------------------------------------------------
    TriPoint[] removeZero = TriPointUtil.removeZeroNegativeArea2D(original);
    Chk.wrt("TINTxtRepairGap1Action::process02 after remove zero " + Fmt.insertComma(removeZero.length));

    // --------------------------------------------------
    // 近接ポイントにスナップ 0.002
    // --------------------------------------------------
    TriPoint[] roundNear = TriPointUtil.roundToNear(removeZero, DISTANCE_NEAR_002);
    Chk.wrt("TINTxtRepairGap1Action::process02 after round near " + Fmt.insertComma(roundNear.length));

    // --------------------------------------------------
    // ポリゴンの中にポイントが射影されている場合には分割
    // --------------------------------------------------
    consecutiveChecked = 0;
    consecutiveConfirm = 0;
    TriPoint[] divide = processSplit0(roundNear, openFileTxt, beforeInfo, afterInfo);
    if (divide == null) {
      return;
    }
    Chk.wrt("TINTxtRepairGap1Action::process02 after divide " + Fmt.insertComma(divide.length));

    // --------------------------------------------------
    // 近接ポイントにスナップ 0.002
    // --------------------------------------------------
    TriPoint[] roundNear2 = TriPointUtil.roundToNear(divide, DISTANCE_NEAR_002);
    Chk.wrt("TINTxtRepairGap1Action::process02 after round near " + Fmt.insertComma(roundNear2.length));

    // --------------------------------------------------
    // 面積ゼロを強制的に削除
    // --------------------------------------------------
    ArrayList<DataSet> dataList = new ArrayList<DataSet>(roundNear2.length);
    for (int ii = 0; ii < roundNear2.length; ii++) {
      double area2D = roundNear2[ii].getArea2D();
      if (area2D > 0) {
        DataSet dataSet = new DataSet(roundNear2[ii], area2D);
        dataList.add(dataSet);
      }
    }
    // If every triangle has vanished, nothing is written for this file.
    if (dataList.size() == 0) {
      return;
    }
    Object[] oo = dataList.toArray();
    DataSet[] dataSet = new DataSet[oo.length];
    System.arraycopy(oo, 0, dataSet, 0, oo.length);
    Chk.wrt("TINTxtRepairGap1Action::process02 after remove zero " + Fmt.insertComma(roundNear2.length));

    // --------------------------------------------------
    // 面積順にソート
    // --------------------------------------------------
    Arrays.sort(dataSet);

    // --------------------------------------------------
    // 一枚の紙に、書き込む - TIN(.txt)
    // --------------------------------------------------
    process03(dataSet, saveFileTxt);
  }

  /** 一枚の紙に、書き込む */
  private void process03(DataSet[] dataSet, File saveFileTxt) {
    // ****************************************
    // 一枚の紙
    // ****************************************
    TriPoint[] triPointArray = new TriPoint[dataSet.length];
    for (int ii = 0; ii < dataSet.length; ii++) {
      triPointArray[ii] = dataSet[ii].triPoint;
    }
    PointCheckerUtil.createPointChecker(triPointArray);

    // 矩形
    Rect2d rect2d = new Rect2d();
    rect2d.expand(triPointArray);

    // 一枚の紙
    TriPointChecker triPointChecker = new TriPointChecker(rect2d, triPointArray.length);

    for (int ii = 0; ii < triPointArray.length; ii++) {
      TriPoint target = triPointArray[ii];
      // Overlap is tested only against triangles already placed; null means none, so the target is
      // added unchanged.
      TriPoint[] overlap = triPointChecker.getOverlapTriangle(target.apex0.x, target.apex0.y, target.apex1.x, target.apex1.y, target.apex2.x, target.apex2.y);
      if (overlap == null) {
        triPointChecker.addTriPoint(triPointArray[ii]);
      } else {
        process04(target, overlap, triPointChecker);
      }
    }

    // Everything on the sheet is saved: untouched triangles plus the pieces made from trimmed
    // ones.
    processSaveTxt(triPointChecker.getTriPointAll(), saveFileTxt);
  }

  /** 重なる部分を除いた領域をTIN化して追加 */
  private void process04(TriPoint target, TriPoint[] overlap, TriPointChecker triPointChecker) {
    // --------------------------------------------------
    // *** area2d ***
    // --------------------------------------------------
    Polyline3d targetPolyline3d = target.createPolyline3d();
    // Starts from the target's outline and subtracts every overlapping triangle, leaving the loops
    // of uncovered area.
    Area2d area2d = new Area2d(targetPolyline3d.size(), targetPolyline3d.getX(), targetPolyline3d.getY());
    for (int ii = 0; ii < overlap.length; ii++) {
      Polyline3d polyline3d = overlap[ii].createPolyline3d();
      area2d.subtract(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
    }

    Polyline3d[] loops = area2d.getLoops();
    // A target fully covered by earlier triangles adds nothing and is dropped.
    if ((loops == null) || (loops.length == 0)) {
      return;
    }

    // --------------------------------------------------
    // *** polygon__Tin ***
    // --------------------------------------------------
    for (int ii = 0; ii < loops.length; ii++) {
      // Each uncovered loop is triangulated in 2D at three decimals; heights are filled in below.
      TriPointTile tinTile = TINUtil.createPolygonTIN(loops[ii].size(), loops[ii].getX(), loops[ii].getY(), null, NUMBER_OF_DECIMAL_PLACES_3);
      if (tinTile == null) {
        continue;
      }

      TriPoint[] triPointArray = tinTile.getTriPointArray();
      if (triPointArray == null) {
        continue;
      }

      for (int jj = 0; jj < triPointArray.length; jj++) {
        // Pieces with zero or negative area are skipped.
        if (!(triPointArray[jj].getArea2D() > 0)) {
          continue;
        }

        Point3d apex0 = triPointArray[jj].apex0;
        Point3d apex1 = triPointArray[jj].apex1;
        Point3d apex2 = triPointArray[jj].apex2;

        // Height comes first from triangles already on the sheet at that point; a value of -999 or
        // lower is treated as none found, and the height is then taken from the target triangle.
        // The tile's own apex points are changed in place.
        apex0.z = triPointChecker.getElevation(apex0.x, apex0.y);
        apex1.z = triPointChecker.getElevation(apex1.x, apex1.y);
        apex2.z = triPointChecker.getElevation(apex2.x, apex2.y);

        if (apex0.z <= -999) {
          target.getElevation(apex0, false, true);
        }
        if (apex1.z <= -999) {
          target.getElevation(apex1, false, true);
        }
        if (apex2.z <= -999) {
          target.getElevation(apex2, false, true);
        }
        // Added immediately so later, smaller triangles see this piece as occupied.
        triPointChecker.addTriPoint(triPointArray[jj]);
      }
    }
  }

  /** processSplitを何回も繰り返す */
  private TriPoint[] processSplit0(TriPoint[] triPointArray, File saveFileTxt, CheckInfo beforeInfo, CheckInfo afterInfo) {
    // Runs at most 10000 passes. A pass that splits nothing returns an array of the same length,
    // which ends the loop; for example 100 triangles with 3 split in pass 0 give a larger array,
    // and if pass 1 splits none it returns at ii=1.
    for (int ii = 0; ii < 10000; ii++) {
      TriPoint[] splited = processSplit1(triPointArray, saveFileTxt, beforeInfo, afterInfo);

      if (splited.length == triPointArray.length) {
        Chk.wrt("TINTxtRepairGap1Action::processSplit0 return at ii=" + ii);
        return splited;
      }
      triPointArray = splited;
    }
    // If the limit is reached, the last array is still returned after logging.
    ErrorLog.println("TINTxtRepairGap1Action::processSplit0 not end");
    return triPointArray;
  }

  /** ポリゴンの中にポイントが射影されている場合には分割 */
  private TriPoint[] processSplit1(TriPoint[] triPointArray, File saveFileTxt, CheckInfo beforeInfo, CheckInfo afterInfo) {
    // The point index is rebuilt each pass from the current triangles, so vertices created by
    // earlier splits are found.
    PointChecker pointChecker = PointCheckerUtil.createPointChecker(triPointArray);
    if (pointChecker == null) {
      ErrorLog.println("TINTxtRepairGap1Action::processSplit1 null pointChecker");
      return triPointArray;
    }

    boolean hasDivide = false;
    // Each triangle is split at most once per pass; further points on its edges are handled in
    // later passes.
    ArrayList<TriPoint> trianglePointList = new ArrayList<TriPoint>(triPointArray.length);

    for (int ii = 0; ii < triPointArray.length; ii++) {
      TriPoint[] divided = processSplit2(triPointArray[ii], pointChecker, saveFileTxt, beforeInfo, afterInfo);

      if (divided != null) {
        for (int jj = 0; jj < divided.length; jj++) {
          trianglePointList.add(divided[jj]);
        }
        hasDivide = true;
      } else {
        trianglePointList.add(triPointArray[ii]);
      }
    }

    // A new array is built only when something was split; otherwise the same array is returned.
    if (hasDivide) {
      Object[] oo = trianglePointList.toArray();
      TriPoint[] divideArray = new TriPoint[oo.length];
      System.arraycopy(oo, 0, divideArray, 0, oo.length);
      return divideArray;
    }

    return triPointArray;
  }

  /** *** target triPoint *** */
  private TriPoint[] processSplit2(TriPoint triPoint, PointChecker pointChecker, File saveFileTxt, CheckInfo beforeInfo, CheckInfo afterInfo) {
    // The triangle's bounding box, widened by the 0.0001 margin, limits which points are tested
    // against its edges.
    Rect3d rectangle3d = new Rect3d();
    triPoint.getRectangle3d(rectangle3d);

    ArrayList<Point3s> points = new ArrayList<Point3s>(10);
    int size = pointChecker.listInRectangle(rectangle3d.minX - OFFSET_MILLI_METER, rectangle3d.minY - OFFSET_MILLI_METER, rectangle3d.maxX + OFFSET_MILLI_METER,
        rectangle3d.maxY + OFFSET_MILLI_METER, points);

    // ****************************************
    // この三角ポリゴンと同じなので中止
    // ****************************************
    if (size == 3) {
      return null;
    }

    // Fewer than three points is logged with the area, and the triangle is left unsplit.
    if (size < 3) {
      ErrorLog.println("TINTxtRepairGap1Action::processSplit2 size=" + size + " area=" + triPoint.getArea2D());
      return null;
    }

    // ****************************************
    // ポイントがこの三角の辺上にあるか
    // ****************************************
    for (int ii = 0; ii < size; ii++) {
      Point3s point3s = points.get(ii);

      // 頂点位置は除外
      if (Geom2d.isSame(point3s.x, point3s.y, triPoint.apex0.x, triPoint.apex0.y)) {
        continue;
      }
      if (Geom2d.isSame(point3s.x, point3s.y, triPoint.apex1.x, triPoint.apex1.y)) {
        continue;
      }
      if (Geom2d.isSame(point3s.x, point3s.y, triPoint.apex2.x, triPoint.apex2.y)) {
        continue;
      }

      // The first point found on an edge splits the triangle at that point, using its z and
      // rounding to three decimals.
      if (triPoint.isOnEdge(point3s.x, point3s.y, true) != null) {
        Chk.wrt("TINTxtRepairGap1Action::processSplit2 find");

        // ****************************************
        // target triPoint
        // ****************************************
        TriPoint[] divided = TriPointUtil.divideTriangleIntoTwo(triPoint, point3s.x, point3s.y, point3s.z, NUMBER_OF_DECIMAL_PLACES_3);
        if (divided != null) {
          Polyline3d before = triPoint.createPolyline3d();
          Point3d pointCenter = new Point3d();
          triPoint.getCenter(pointCenter);
          // The before counter advances once per split triangle, and all its pieces share one
          // after number. The file name given here is the input file, used only for labels.
          consecutiveChecked++;
          beforeInfo.addInfo(consecutiveChecked, saveFileTxt.getName() + "　分割前の三角ポリゴン", before, pointCenter, before);

          consecutiveConfirm++;
          for (int jj = 0; jj < divided.length; jj++) {
            Polyline3d after = divided[jj].createPolyline3d();
            Point3d afterCenter = new Point3d();
            divided[jj].getCenter(afterCenter);
            afterInfo.addInfo(consecutiveConfirm, saveFileTxt.getName() + "　分割後の三角ポリゴン", after, afterCenter, after);
          }
          return divided;
        } else {
          // If the division fails, the loop goes on to try the next point.
          ErrorLog.println("TINTxtRepairGap1Action::processSplit2 fail triPoint1");
        }
      }
    }
    return null;
  }

  /** テキストに保存 */
  private void processSaveTxt(TriPoint[] resultArray, File saveFileTXT) {
    // With no save path nothing is written.
    if (saveFileTXT == null) {
      return;
    }

    ArrayList<TriPoint> writeList = new ArrayList<TriPoint>(resultArray.length);
    for (int ii = 0; ii < resultArray.length; ii++) {
      writeList.add(resultArray[ii]);
    }

    TINTxtWriter tinTxtWriter = new TINTxtWriter(writeList);
    // Unlicensed runs pass the watermark flag to the writer.
    boolean waterMark = (!hasLicense);
    // The save is reported, with the triangle count, only when the write succeeds.
    if (tinTxtWriter.writeTxtFile(saveFileTXT.getAbsolutePath(), true, false, landReport, waterMark)) {
      landReport.reportSave(saveFileTXT, "三角ポリゴンの数=" + Fmt.insertComma(resultArray.length));
    }
  }

  /***************************************************
   * DataSet コンパレータ
   ****************************************************/
  private class DataSet implements Comparable {
    TriPoint triPoint;
    double area2D;

    DataSet(TriPoint triPoint, double area2D) {
      this.triPoint = triPoint;
      this.area2D = area2D;
    }

    @Override
    public int compareTo(Object obj) {
      DataSet other = (DataSet) obj;

      // 面積の大きいほうがはじめになるようにソート
      if (this.area2D > other.area2D) {
        return -1;
      } else if (this.area2D < other.area2D) {
        return 1;
      }
      return 0;
    }
  }
}
