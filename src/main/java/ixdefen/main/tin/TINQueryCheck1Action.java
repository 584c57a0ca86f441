/*
 * Reports TIN vertices that share a horizontal position with an earlier vertex but have a
 * different elevation, registering each in a CheckInfo as a two-point line between the two
 * vertices. processDialog must succeed first, because later steps read TINQueryCheck1Dialog.
 * Sources are the open TINs, every .txt file of a folder, or one text file; process02 wraps the
 * triangles in DataSet records, and process03 applies the elevation check when it is enabled.
 * processDifferentElevation scans vertices in triangle order against two grid indexes, one of all
 * earlier vertices and one of positions already reported, and returns the hits with the largest
 * elevation difference first.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINTxtReader;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class TINQueryCheck1Action extends WelraTroAction {
	
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "TIN 頂点をリストアップ";

  //
  // 同じ位置とみなす水平距離
  //
  private static final double SAME_XY_RADIUS = 0.0001;

  private TINQueryCheck1Dialog tinQueryCheck1Dialog;

  //
  // 事前処理
  //

  public TINQueryCheck1Action(AppMediator ixdeFen) {
    super(MENU_NAME, ixdeFen);
    hasLicense = true;
  }

  /**
   * Returns true only on OK. The dialog is created and centred once, then only re-initialized on
   * later calls.
   */
  public boolean processDialog() {
    LandFrame landFrame = appMediator.getLandFrame();
    if (tinQueryCheck1Dialog == null) {
      tinQueryCheck1Dialog = new TINQueryCheck1Dialog(MENU_NAME, appMediator);
      tinQueryCheck1Dialog.initialize();
      tinQueryCheck1Dialog.pack();
      tinQueryCheck1Dialog.setLocationToCenter(landFrame);
    } else {
      tinQueryCheck1Dialog.initialize();
    }
    tinQueryCheck1Dialog.setVisible(true);
    if (!tinQueryCheck1Dialog.isOK()) { // キャンセルが押された
      return false;
    }
    return true;
  }

  //
  // 事後表示処理
  //

  public boolean process00(CheckInfo checkInfo, CheckInfo dxfInfo, Rect3d checkExtent) {
    // Returns true whatever process01 finds, including early stops after a warning.
    process01(checkInfo, dxfInfo, checkExtent);
    return true;
  }

  //
  // メイン処理
  //

  private void process01(CheckInfo checkInfo, CheckInfo dxfInfo, Rect3d checkExtent) {
    //
    // チェック対象の取得
    //
    if (tinQueryCheck1Dialog.isFileOrFolderOpen()) { // readされた地形ファイル
      ArrayList tinMediatorList = appMediator.getTinMediatorList(0);
      if (tinMediatorList == null || tinMediatorList.isEmpty()) {
        appMediator.showWarningDialog("開いて表示されているTINがありません");
        return;
      }
      //
      // TINの分だけループ
      //
      int size = tinMediatorList.size();
      for (int i = 0; i < size; i++) {
        TINMediator tinMediator = (TINMediator) tinMediatorList.get(i);
        //
        // 主処理
        //
        process02(tinMediator /* TINオブジェクト */, null /* ない */, checkInfo, dxfInfo, checkExtent);
      }
    } else if (tinQueryCheck1Dialog.isFileOrFolderFile() == false) { // フォルダ指定
      //
      // ファイル一覧を取得
      //
      File[] txtFileList = TXTFileUtil.listupTxtFiles(new File(tinQueryCheck1Dialog.getOpenTxt()), landReport);
      if (txtFileList == null) {
        return;
      }
      measureCountAll = txtFileList.length;
      //
      // 一つずつ順番に読む
      //
      for (int i = 0; i < txtFileList.length; i++) {
        // Progress counts every listed entry, including the non-txt files skipped below.
        measureCountCurrent = i;
        measureString0 = (i + 1) + " / " + txtFileList.length + " " + txtFileList[i].getName();

        if (StringUtil.isSameExtension(txtFileList[i].getName(), "txt")) {
          //
          // 主処理
          //
          process02(null /* ない */, txtFileList[i] /* TXTファイルオブジェクト */, checkInfo, dxfInfo, checkExtent);
        }
        //
        // プログレスダイアログの中断
        //
        if (measureCanceled) {
          // Checked only between files, so the current file is finished before the loop stops.
          break;
        }
        //
        // プログレスダイアログの表示
        //
        appMediator.showReportLastRow();
      }
    } else { // 指定されたファイル
      //
      // 存在確認
      //
      File txtFile = new File(tinQueryCheck1Dialog.getOpenTxt());
      if (!txtFile.exists()) {
        appMediator.showWarningDialog(txtFile.getAbsolutePath() + "がありません");
        return;
      }
      //
      // 主処理
      //
      process02(null /* ない */, txtFile, checkInfo, dxfInfo, checkExtent);
    }
    //
    // プログレスダイアログの中断
    //
    if (measureCanceled) {
      landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
    }
  }

  /**
   * tinMediator takes precedence over txtFile, and an unreadable text file produces nothing.
   * checkExtent is grown with every triangle before any check, so it covers the whole source.
   */
  private void process02(TINMediator tinMediator, File txtFile, CheckInfo checkInfo, CheckInfo dxfInfo, Rect3d checkExtent) {
    //
    // TriPoint[]
    //
    TriPoint[] triPoints;
    if (tinMediator != null) { // tinMediator
      triPoints = tinMediator.getTriPointTile().getTriPointArray();
    } else { // txtFile
      triPoints = TINTxtReader.createTriPointArray(txtFile, appMediator.getLandFrame(), null, landReport, true);
      if (triPoints == null) {
        return; // エラー
      }
    }
    Chk.wrt("TINQueryCheck1Action::process02 original " + Fmt.insertComma(triPoints.length));
    //
    // チェック用
    //
    checkExtent.expand(triPoints);
    //
    // データ集合：処理後の有効TriPoint
    //
    DataSet[] dataSetArray = new DataSet[triPoints.length];
    for (int i = 0; i < triPoints.length; i++) {
      dataSetArray[i] = new DataSet(triPoints[i]);
      if (tinMediator != null) {
        dataSetArray[i].message = tinMediator.getNodeName();
      } else {
        dataSetArray[i].message = txtFile.getName();
      }
    }
    //
    // 条件
    //
    process03(dataSetArray, checkInfo);
  }

  /**
   * When the condition is enabled, the incoming records are replaced by new hit records that carry
   * the check line and point. Numbering passed to addInfo restarts at 1 for each source.
   */
  private void process03(DataSet[] dataSetArray, CheckInfo checkInfo) {
    //
    // 標高値が異なる
    //
    if (tinQueryCheck1Dialog.isConditionDifferentElevation()) { // 標高値が異なる
      dataSetArray = processDifferentElevation(dataSetArray);
    }

    //
    // チェック情報の登録
    //
    if (dataSetArray != null) {
      for (int i = 0; i < dataSetArray.length; i++) {
        //
        // チェックポリライン
        //
        checkInfo.addInfo((i + 1), dataSetArray[i].message, dataSetArray[i].polyline3dChk, dataSetArray[i].point3dChk, dataSetArray[i].polyline3dChk);
      }
    }
  }

  /**
   * Returns one record per reported vertex, sorted by descending elevation difference, or null
   * when nothing differs. Example: a vertex at z 10.50 next to an earlier one at z 10.20 within
   * 0.0001 m horizontally gives absDiff 0.30 and a hit.
   */
  private DataSet[] processDifferentElevation(DataSet[] inDataSet) {
    if (inDataSet == null) { // 元のデータなし
      return null;
    }
    //
    // 三角形の頂点Array 3個
    //
    Point3d[] apexArray = new Point3d[3];
    ArrayList apexList = new ArrayList(100);
    ArrayList dataSetList = new ArrayList(inDataSet.length);
    //
    // 広がりを計算
    //
    Rect2d rect2d = new Rect2d();
    // Both grids get their own clone of the full XY extent of all triangles, plus the triangle
    // count.
    for (int i = 0; i < inDataSet.length; i++) {
      rect2d.expand(inDataSet[i].triPoint);
    }
    //
    // 格子設定：すべての頂点
    //
    PointChecker checker = new PointChecker((Rect2d) rect2d.clone(), inDataSet.length);
    //
    // 格子設定：異高の頂点
    //
    PointChecker checkerNG = new PointChecker((Rect2d) rect2d.clone(), inDataSet.length);
    //
    // 選択
    //
    for (int i = 0; i < inDataSet.length; i++) {
      //
      // 三角形の頂点
      //
      apexArray[0] = inDataSet[i].triPoint.apex0;
      apexArray[1] = inDataSet[i].triPoint.apex1;
      apexArray[2] = inDataSet[i].triPoint.apex2;
      //
      // 頂点それぞれの処理
      //
      for (int j = 0; j < 3; j++) {
        //
        // 頂点から半径距離以内にある頂点を取得
        //
        int n = checker.listInCircle(apexArray[j].x, apexArray[j].y, SAME_XY_RADIUS, apexList);
        //
        // 常に0のままなので、処理した頂点は常に蓄積される
        //
        int nn = 0;
        // Only the first n entries of apexList, the earlier vertices found within the radius, are
        // read. The current vertex is not yet in checker, so it never matches itself. Shared
        // vertices of neighbouring triangles with equal Z are skipped by the test below, for
        // instance a neighbour at z 10.50005 against 10.50.
        for (int k = 0; k < n; k++) {
          Point3s point3s = (Point3s) apexList.get(k);
          double diff = apexArray[j].z - point3s.z;
          double absDiff = Math.abs(diff);
          if (absDiff < SAME_XY_RADIUS) { // 同じ位置で標高値も同じ
            continue;
          }
          //
          // すでに異高として登録された位置か
          //
          Point3s[] ngPoint3s = checkerNG.listInCircleSort(apexArray[j].x, apexArray[j].y, SAME_XY_RADIUS);
          // Once a position is in checkerNG, later differing neighbours and later vertices at that
          // spot are skipped, so each position is reported once, against the first differing
          // neighbour found.
          if (ngPoint3s != null) { // すでに処理済み
            continue;
          }
          //
          // 異なるポイントが見つかった
          //
          Chk.wrt("TINQueryCheck1Action::processDifferentElevation diff=" + absDiff);
          //
          // ポリライン
          //
          Polyline3d checkPolyline3d = new Polyline3d(2);
          checkPolyline3d.add(apexArray[j].x, apexArray[j].y, apexArray[j].z);
          checkPolyline3d.add(point3s.x, point3s.y, point3s.z);
          //
          // 中心点
          //
          Point3d center = new Point3d(apexArray[j].x, apexArray[j].y, apexArray[j].z);
          //
          // メッセージ
          //
          String message = " 頂点の標高値が異なる " + (j + 1) + "番目の頂点 標高差=" + Fmt.fmt(absDiff, 6) + "m";
          // Each hit is a new DataSet, so one triangle can yield several records; j + 1 in the
          // message numbers the vertex from 1 to 3.
          DataSet found = new DataSet(inDataSet[i].triPoint);
          found.message = inDataSet[i].message + message;
          //
          // Object
          //
          found.polyline3dChk = checkPolyline3d;
          found.point3dChk = center;
          //
          // 大きいもの優先
          //
          found.sortFromMax = absDiff;
          dataSetList.add(found);
          //
          // 異なるポイント
          //
          checkerNG.addPoint(apexArray[j], apexArray[j]);
        }
        //
        // 処理した頂点を蓄積
        //
        if (nn == 0) {
          // nn is never changed, so every vertex is added after its neighbours are checked, and
          // each later vertex is compared against all the earlier ones.
          checker.addPoint(apexArray[j], apexArray[j]);
        }
      }
    }
    if (dataSetList.isEmpty()) {
      return null;
    }
    Object[] objectArray = dataSetList.toArray();
    DataSet[] returnDataSetArray = new DataSet[objectArray.length];
    System.arraycopy(objectArray, 0, returnDataSetArray, 0, objectArray.length);
    //
    // ソート
    //
    Arrays.sort(returnDataSetArray);
    return returnDataSetArray;
  }

  /**
   * Holds a hit record with its check line and point. compareTo sorts by descending sortFromMax
   * and returns 0 on ties, so the stable sort keeps equal differences in scan order.
   */
  private class DataSet implements Comparable {
    TriPoint triPoint;
    String message; // オプション
    //
    // チェック用3Dポリライン
    //
    Polyline3d polyline3dChk;
    Point3d point3dChk;
    //
    // 大きいもの優先：標高差が大きいものが上
    //
    double sortFromMax = 0;

    DataSet(TriPoint triPoint) {
      this.triPoint = triPoint;
    }

    // 降順で比較
    public int compareTo(Object obj) {
      DataSet sp = (DataSet) obj;
      if (sortFromMax > sp.sortFromMax) {
        return -1;
      }
      if (sortFromMax < sp.sortFromMax) {
        return 1;
      }
      return 0;
    }
  }
}
