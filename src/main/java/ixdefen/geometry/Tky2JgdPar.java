/*
 * Converts latitude/longitude between Japanese geodetic datums from a space-separated parameter
 * file that gives a latitude and longitude shift in seconds per mesh code. The calls must come in
 * order: initializePar loads the file rows into csvData_private, and initializeRectGridBL then
 * keeps the meshes touching a requested area and spreads their shifts over two parallel RectGridBL
 * grids, one for each shift. calculateShift interpolates both grids at a point and stores the
 * shifts in seconds, and the getDifferenceDegree methods return them in degrees. processCheckInfo
 * walks the latitude grid and reports each parameter point as plane XY.
 */
package ixdefen.geometry;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 旧日本測地系　から　新日本測地系へのpar ファイル
 */
public class Tky2JgdPar {


  /**
   * 緯度30秒　の　緯度
   */
  private final static double PITCH_DEGREE_B = 0.008333333333333333;

  /**
   * 経度45秒　の　経度
   */
  private final static double PITCH_DEGREE_L = 0.0125;

  /*
   * csvData_private を基に RectGridをつくる
   */
  private CSVData csvData_private = null;
  /**
   * Holds latitude shifts in seconds at each mesh's minimum corner, with the row's DataSet
   * attached; both grids stay null until initializeRectGridBL succeeds.
   */
  private RectGridBL rectGridBlB_privte = null;
  private RectGridBL rectGridBlL_privte = null;

  /**
   * Last result of calculateShift in seconds; it keeps its previous value when calculateShift
   * returns false.
   */
  private double differenceSecondB;
  private double differenceSecondL;

  /**
   * 初期化
   *
   * @param   parFile         parファイル
   * @param   report          エラーログ　報告用
   */
  public boolean initializePar(final File parFile, final Reportable report) {

    // A missing file is reported as a warning and leaves any earlier loaded data in place.
    if(parFile.exists() == false) {
      report.report(Reportable.WARNING,
              parFile.getAbsolutePath() + "　ありません");
      return false;
    }

    // Reads whitespace-separated columns; a null result is treated as a read failure that the
    // reader has already reported.
    final CSVData result = TXTFileUtil.readTxtOfSpace(parFile, report);
    if(result == null) {
      return false;
    }

    csvData_private = result;
    return true;
  }

  /**
   * RectGridBLを初期化
   *
   * @param   minB 最小値
   * @param   minL 最小値
   * @param   maxB 最大値
   * @param   maxL 最大値
   */
  public boolean initializeRectGridBL(
          final double minB, final double minL,
          final double maxB, final double maxL) {
    ////////////////////////////////////////////////////////////////

    Chk.wrt("Tky2JgdPar::createRectGridBL start .....");

    if(csvData_private == null) {
      ErrorLog.println("Tky2JgdPar::createRectGridBL null csvData_private");
      return false;
    }

    // Widens the requested box by one 30-second step below and two above, so a point near the edge
    // still has a full surrounding cell; for example minB 35.0 becomes 34.991667 and maxB 36.0
    // becomes 36.016667.
    final Rect2d rect = new Rect2d(
            minB - PITCH_DEGREE_B,
            minL - PITCH_DEGREE_L,
            maxB + PITCH_DEGREE_B + PITCH_DEGREE_B,
            maxL + PITCH_DEGREE_L + PITCH_DEGREE_L);

    final int rowCount = csvData_private.getRowCount();
    Chk.wrt("Tky2JgdPar::createRectGridBL rowCount = "
            + Fmt.insertComma(rowCount));

    final ArrayList array_list = new ArrayList(10000);

    // Starts at row 2, so the first two rows of the file are never read as data.
    for(int ii = 2; ii < rowCount; ii++) {

      final String[] temporary = csvData_private.getString(ii);
      // temporary[0]　　メッシュコード
      // temporary[1]　　B
      // temporary[2]　　L

      final String meshCode = temporary[0];

      // One mesh code that cannot be parsed aborts the whole build, and no grid is stored.
      final BLMesh blMesh = BLMesh.createMesh(meshCode);
      if(blMesh == null) {
        ErrorLog.println(
                "Tky2JgdPar::createRectGridBL "
                + "null blMesh ii=" + ii + " meshCode=[" + meshCode + "]");
        return false;
      }

      final Rect2d rect2 = new Rect2d(
              blMesh.getMinB(),
              blMesh.getMinL(),
              blMesh.getMaxB(),
              blMesh.getMaxL());

      // Only meshes whose own extent overlaps the widened box are kept, which limits the grids to
      // the area in use.
      if(rect2.isIntersect(rect) == true) {
        // 交差する場合
        // 内外判定　可能なので　追加
        final DataSet dataSet = new DataSet(temporary, blMesh);
        array_list.add(dataSet);
      }
    }

    // An empty selection means the requested area lies outside the parameter file, and the grids
    // stay unset.
    if(array_list.isEmpty() == true) {
      ErrorLog.println("Tky2JgdPar::createRectGridBL arrayList is empty");
      return false;
    }
    // 正常

    final Object[] original = array_list.toArray();
    final DataSet[] dataSet = new DataSet[original.length];
    System.arraycopy(original, 0, dataSet, 0, original.length);
    Chk.wrt("Tky2JgdPar::createRectGridBL dataSet.length = "
            + Fmt.insertComma(dataSet.length));

    ////////////////////////////////////////////////////////////////
    // 真の範囲を求める
    ////////////////////////////////////////////////////////////////
    final Rect2d rect2 = new Rect2d();
    // Builds the actual extent as the union of the kept meshes, with B in the x fields and L in
    // the y fields of Rect2d.
    for(int ii = 0; ii < dataSet.length; ii++) {
      rect2.expand(
              dataSet[ii].blMesh.getMinB(),
              dataSet[ii].blMesh.getMinL(),
              dataSet[ii].blMesh.getMaxB(),
              dataSet[ii].blMesh.getMaxL());
    }

    ////////////////////////////////////////////////////////////////

    final double sizeB = dataSet[0].blMesh.getMaxB() - dataSet[0].blMesh.getMinB();
    // The cell size is taken from the first kept mesh, which assumes every mesh has the same size.
    final double sizeL = dataSet[0].blMesh.getMaxL() - dataSet[0].blMesh.getMinL();

    Chk.wrt("Tky2JgdPar::createRectGridBL sizeB = " + sizeB);
    Chk.wrt("Tky2JgdPar::createRectGridBL sizeL = " + sizeL);

    Chk.wrt("Tky2JgdPar::createRectGridBL sizeB = " + (sizeB * 3600.0));
    Chk.wrt("Tky2JgdPar::createRectGridBL sizeL = " + (sizeL * 3600.0));

    final RectGridBL rectGridB = new RectGridBL(
            rect2.minX,
            rect2.minY,
            rect2.maxX,
            rect2.maxY,
            sizeB,
            sizeL);

    // Uses the same extent and cell size as the latitude grid, so an index pair names the same
    // node in both grids.
    final RectGridBL rectGridL = new RectGridBL(
            rect2.minX,
            rect2.minY,
            rect2.maxX,
            rect2.maxY,
            sizeB,
            sizeL);

    // Must run before addPointWithObject so that each node can carry its DataSet.
    rectGridB.initializeTemporaryObject();
    rectGridL.initializeTemporaryObject();

    // Each row's shifts are placed at its mesh's minimum corner, which becomes a grid node for
    // interpolation.
    for(int ii = 0; ii < dataSet.length; ii++) {

      // 実際のB
      final double b = dataSet[ii].blMesh.getMinB();
      final double l = dataSet[ii].blMesh.getMinL();

      final double shiftB = dataSet[ii].getSecondB();
      final double shiftL = dataSet[ii].getSecondL();

      rectGridB.addPointWithObject(b, l, shiftB, dataSet[ii]);
      rectGridL.addPointWithObject(b, l, shiftL, dataSet[ii]);

    }

    Chk.wrt("Tky2JgdPar::createRectGridBL end .....");
    // The fields are set only after both grids are filled, so a failed build leaves any earlier
    // grids in place.
    rectGridBlB_privte = rectGridB;
    rectGridBlL_privte = rectGridL;


    return true;
  }

  /**
   * ずれを計算
   *
   * @param   latitude            緯度
   * @param   longitude           経度
   * @param   b_only              1回目の計算のみ = true , 2回目の補正も行う = false
   */
  public boolean calculateShift(
          final double latitude,
          final double longitude,
          final boolean b_only) {

    if(rectGridBlB_privte == null) {
      return false;
    }

    // Both indices come from the latitude grid, which is valid because the two grids share one
    // layout.
    final int indexMinB = rectGridBlB_privte.getIndexB(latitude);
    final int indexMinL = rectGridBlB_privte.getIndexL(longitude);

    if(indexMinB < 0) {
      // 緯度の範囲外　当然対象外
      ErrorLog.println(
              "Tky2JgdPar::calculateShift "
              + "indexMinB = " + indexMinB);
      return false;
    }

    if(indexMinL < 0) {
      // 経度の範囲外　当然対象外
      ErrorLog.println(
              "Tky2JgdPar::calculateShift "
              + "indexMinL = " + indexMinL);

      return false;
    }

    final int indexMaxB = indexMinB + 1;
    final int indexMaxL = indexMinL + 1;

    final int numberB = rectGridBlB_privte.getNumberB();
    final int numberL = rectGridBlB_privte.getNumberL();

    // The cell above and to the right of the point must also exist, otherwise there are no four
    // nodes to interpolate between.
    if(indexMaxB > numberB - 1) {
      ErrorLog.println(
              "Tky2JgdPar::calculateShift "
              + "indexMaxB = " + indexMaxB + " for numberB = " + numberB);
      return false;
    }

    if(indexMaxL > (numberL - 1)) {
      ErrorLog.println(
              "Tky2JgdPar::calculateShift "
              + "indexMaxL = " + indexMaxL + " for numberL = " + numberL);
      return false;
    }

    ////////////////////////////////////////////////////////////////
    // B と　L　のずれ
    ////////////////////////////////////////////////////////////////
    // result.z　に　ずれを記録したのち
    // 差を計算する

    final Point3d result = new Point3d();
    result.x = longitude;
    result.y = latitude;

    if(rectGridBlB_privte.getAltitude(result, null) == false) {
      Chk.wrt("Tky2JgdPar::calculateShift cannot get shift B");
      return false;
    }

    // Copied out at once because the next getAltitude call on the longitude grid overwrites
    // result.z.
    differenceSecondB = result.z;

    if(rectGridBlL_privte.getAltitude(result, null) == false) {
      ErrorLog.println(
              "Tky2JgdPar::calculateShift cannot get shift L");
      return false;
    }

    differenceSecondL = result.z;

    // With b_only the shifts are interpolated at the input position itself.
    if(b_only == true) {
      return true;
    }

    ////////////////////////////////////////////////////////////////
    // ２回目
    ////////////////////////////////////////////////////////////////


    // 差
    final double b_old = differenceSecondB;
    final double l_old = differenceSecondL;

    // ここで　だいたい求めた（ずれ分を補正して）
    result.x = longitude - (l_old / 3600.0);
    // Shifts are in seconds, so they are divided by 3600 to make degrees; for example a latitude
    // of 35.0 with a 10.8-second shift gives 34.997, and the grids are sampled again there.
    result.y = latitude - (b_old / 3600.0);

    // B　 再計算
    if(rectGridBlB_privte.getAltitude(result, null) == false) {
      Chk.wrt("Tky2JgdPar::calculateShift second cannot get shift B");
      // A failure in the second pass still returns true, keeping the first-pass shifts.
      return true;
    }

    final double b = result.z;

    // L　 再計算
    if(rectGridBlL_privte.getAltitude(result, null) == false) {
      Chk.wrt("Tky2JgdPar::calculateShift second cannot get shift L");
      return true;
    }

    final double l = result.z;

    // 2回目求めた値を　メンバー変数に　記録
    differenceSecondB = b;
    differenceSecondL = l;

    return true;
  }

  /**
   * 緯度の差（度）を取得
   */
  public double getDifferenceDegreeB() {
    // Converts seconds to degrees; 10.8 seconds gives 0.003 degrees.
    return differenceSecondB / 3600.0;
  }

  /**
   * 経度の　差（度）を取得
   */
  public double getDifferenceDegreeL() {
    return differenceSecondL / 3600.0;
  }

  /**
   * チェック情報に　データを追加する
   *
   * @param   zoneNumber      平面直角座標系の系番号
   * @param   checkInfo       チェック情報
   */
  public void processCheckInfo(final int zoneNumber, final CheckInfo checkInfo) {

    if(rectGridBlB_privte == null) {
      return;
    }

    final int numberB = rectGridBlB_privte.getNumberB();
    final int numberL = rectGridBlB_privte.getNumberL();

    int count = 0;

    // Visits every node of the latitude grid; nodes with no attached DataSet are skipped.
    for(int ii = 0; ii < numberB; ii++) {

      for(int jj = 0; jj < numberL; jj++) {

        // リアルなデータ
        final DataSet dataSet = (DataSet) rectGridBlB_privte.getTemporaryObject(ii, jj);

        if(dataSet == null) {
          continue;
        }

        // 緯度
        final double real_b = rectGridBlB_privte.getCoordB(ii);
        // 経度
        final double real_l = rectGridBlB_privte.getCoordL(jj);

        // まずBの実値で　計算
        if(BL2XY.calcXYDegree(real_l, real_b, zoneNumber) == false) {
          // Ends the loop on the first conversion failure, so entries already added to checkInfo
          // stay there.
          ErrorLog.println("Tky2JgdPar::processCheckInfo cannot get xy");
          return;
        }

        final double x = BL2XY.coordinateX;
        final double y = BL2XY.coordinateY;

        // メッセージ
        String message = "パラメータファイルのポイント";
        message += " " + dataSet.stringCsv[0];
        message += " " + dataSet.stringCsv[1];
        message += " " + dataSet.stringCsv[2];

        // Uses the same point as both arguments of addInfo, with -999.0 as the z value.
        final Point3d p1 = new Point3d(x,y,-999.0);

        // Numbers the entries from 1 in grid order.
        count++;
        checkInfo.addInfo(count, message, p1, p1);

      }
    }
  }

  /**
   * TKY2JGD　ファイルの1行
   */
  private class DataSet {
    // ファイルの１行
    String[] stringCsv;
    // そのメッシュ
    BLMesh blMesh;
    // コンストラクタ
    DataSet(final String[] stringCsv,final BLMesh blMesh) {
      this.stringCsv = stringCsv;
      this.blMesh = blMesh;
    }
    // 緯度のずれ（秒）
    double getSecondB() {
      // Column 1 holds the latitude shift in seconds and column 2 the longitude shift; each is
      // parsed again on every call.
      return StringUtil.parseDouble(stringCsv[1]);
    }
    // 経度のずれ（秒）
    double getSecondL() {
      return StringUtil.parseDouble(stringCsv[2]);
    }
  }

}
