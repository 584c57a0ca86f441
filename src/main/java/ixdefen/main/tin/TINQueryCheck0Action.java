/*
 * Lists TIN triangles that meet the conditions chosen in TINQueryCheck0Dialog and registers each
 * hit in a CheckInfo, optionally writing each source's hits to a DXF file of 3D faces.
 * processDialog must run first, because process01 through process03 read the dialog's settings.
 * Triangles come from the TINs currently open, from every .txt file in a folder, or from one text
 * file. process02 wraps them in DataSet records, and process03 passes them through the enabled
 * filters in the fixed order area, thinness, slope, where each filter returns a new sorted array
 * or null when nothing is left.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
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

public class TINQueryCheck0Action extends WelraTroAction {
	
  private static final long serialVersionUID = 1L;
  private static final String MENU_NAME = "TIN 三角形をリストアップ";

  /**
   * Created on the first processDialog call and reused afterwards; every later step reads the
   * user's choices from it, so it must exist before process00 runs.
   */
  private TINQueryCheck0Dialog tinQueryCheck0Dialog;

  //
  // 事前処理
  //

  public TINQueryCheck0Action(AppMediator ixdeFen) {
    super(MENU_NAME, ixdeFen);
    // processSaveDxf derives its face-edge flag from this value.
    hasLicense = true;
  }

  /**
   * Returns true only when the dialog is closed with OK. The dialog is built, packed and centred
   * once; later calls only re-run initialize on the kept instance.
   */
  public boolean processDialog() {
    LandFrame landFrame = appMediator.getLandFrame();
    if (tinQueryCheck0Dialog == null) {
      tinQueryCheck0Dialog = new TINQueryCheck0Dialog(MENU_NAME, appMediator);
      tinQueryCheck0Dialog.initialize();
      tinQueryCheck0Dialog.pack();
      tinQueryCheck0Dialog.setLocationToCenter(landFrame);
    } else {
      tinQueryCheck0Dialog.initialize();
    }
    tinQueryCheck0Dialog.setVisible(true);
    if (!tinQueryCheck0Dialog.isOK()) { // キャンセルが押された
      return false;
    }
    return true;
  }

  //
  // 事後表示処理
  //

  public boolean process00(CheckInfo checkInfo, CheckInfo dxfInfo, Rect3d checkExtent) {
    // Returns true whatever process01 finds, including when it stops early after a warning.
    process01(checkInfo, dxfInfo, checkExtent);
    return true;
  }

  //
  // メイン処理
  //

  private void process01(CheckInfo checkInfo, CheckInfo dxfInfo, Rect3d checkExtent) {
    //
    // 三角形をDXF保存するフォルダ
    //
    File saveDxfFolder = null;
    // A null or empty folder string means no DXF output. A folder that does not exist stops the
    // whole run before any TIN is read.
    String saveDxf = tinQueryCheck0Dialog.getSaveDxf();
    if (saveDxf != null && saveDxf.length() > 0) {
      saveDxfFolder = new File(saveDxf);
      if (!saveDxfFolder.exists()) {
        String messageText = "DXFファイルの出力フォルダ「" + saveDxfFolder.getAbsolutePath() + "」がありません";
        appMediator.showWarningDialog(MENU_NAME, messageText);
        return;
      }
    }
    //
    // チェック対象の取得
    //
    if (tinQueryCheck0Dialog.isFileOrFolderOpen()) { // readされた地形ファイル
      // Each open TIN is checked on its own; its DXF file is named from the node name's body plus
      // .dxf, and its hits are registered separately in checkInfo.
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
        String body = StringUtil.getBodyName(tinMediator.getNodeName());
        //
        // DXF保存ファイルファイル
        //
        File saveDxfFile = null;
        if (saveDxfFolder != null) {
          saveDxfFile = new File(saveDxfFolder, body + ".dxf");
        }
        //
        // 主処理
        //
        process02(tinMediator /* TINオブジェクト */, null /* ない */, saveDxfFile, checkInfo, dxfInfo, checkExtent);
      }
    } else if (tinQueryCheck0Dialog.isFileOrFolderFile() == false) { // フォルダ指定
      //
      // ファイル一覧を取得
      //
      File[] txtFileList = TXTFileUtil.listupTxtFiles(new File(tinQueryCheck0Dialog.getOpenTxt()), landReport);
      // A null list ends the run here without a warning dialog from this class.
      if (txtFileList == null) {
        return;
      }
      // The total includes entries that the extension check below passes over, so progress still
      // advances across them; the label reads like "3 / 10 name.txt".
      measureCountAll = txtFileList.length;
      //
      // 一つずつ順番に読む
      //
      for (int i = 0; i < txtFileList.length; i++) {
        measureCountCurrent = i;
        measureString0 = (i + 1) + " / " + txtFileList.length + " " + txtFileList[i].getName();

        // Only files with the txt extension are read; the others are skipped but still counted.
        if (StringUtil.isSameExtension(txtFileList[i].getName(), "txt")) {
          String body = StringUtil.getBodyName(txtFileList[i].getName());
          //
          // DXF保存ファイルファイル
          //
          File saveDxfFile = null;
          if (saveDxfFolder != null) {
            saveDxfFile = new File(saveDxfFolder, body + ".dxf");
          }
          //
          // 主処理
          //
          process02(null /* ない */, txtFileList[i] /* TXTファイルオブジェクト */, saveDxfFile, checkInfo, dxfInfo,
              checkExtent);
        }
        //
        // プログレスダイアログの中断
        //
        if (measureCanceled) {
          // Cancellation is seen only between files, so the file in progress is finished and
          // registered before the loop stops.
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
      File txtFile = new File(tinQueryCheck0Dialog.getOpenTxt());
      // A missing file only raises a warning; nothing is checked or registered.
      if (!txtFile.exists()) {
        appMediator.showWarningDialog(txtFile.getAbsolutePath() + "がありません");
        return;
      }
      //
      // DXF保存ファイルファイル
      //
      File saveDxfFile = null;
      if (saveDxfFolder != null) {
        String body = StringUtil.getBodyName(txtFile.getName());
        saveDxfFile = new File(saveDxfFolder, body + ".dxf");
      }
      //
      // 主処理
      //
      process02(null /* ない */, txtFile, saveDxfFile, checkInfo, dxfInfo, checkExtent);
    }
    //
    // プログレスダイアログの中断
    //
    if (measureCanceled) {
      // Reported once after any of the three source modes; only the folder loop checks the flag
      // between items.
      landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
    }
  }

  /**
   * One of tinMediator and txtFile is expected to be non-null, and tinMediator wins when both are
   * given. An unreadable text file (createTriPointArray returning null) produces nothing for that
   * source.
   */
  private void process02(TINMediator tinMediator, File txtFile, File saveDxfFile, CheckInfo checkInfo, CheckInfo dxfInfo, Rect3d checkExtent) {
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
    Chk.wrt("TINQueryCheck0Action::process02 original " + Fmt.insertComma(triPoints.length));
    //
    // チェック用
    //
    checkExtent.expand(triPoints);
    //
    // データ集合：処理後の有効TriPoint
    //
    DataSet[] dataSetArray = new DataSet[triPoints.length];
    // Each record starts with the source name, the TIN node name or the file name, as its message,
    // and the filters append their measured values to it. The extent update above uses all
    // triangles, so checkExtent covers the whole source even when no triangle is listed.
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
    process03(dataSetArray, saveDxfFile, checkInfo);
  }

  /**
   * The filters chain: each receives the previous output, so a triangle is listed only if it
   * passes every enabled test, and once one returns null the later ones return null too. With no
   * filter enabled, all triangles go on in source order. Each filter overwrites sortFromMin, so
   * the final order follows the last enabled test; with area and slope both on, the list ends up
   * in ascending slope.
   */
  private void process03(DataSet[] dataSetArray, File saveDxfFile, CheckInfo checkInfo) {
    //
    // 面積(2D)
    //
    if (tinQueryCheck0Dialog.isProcessArea2D()) { // 面積(2D)
      dataSetArray = processArea2D(dataSetArray /* TriPoint */);
    }
    //
    // 極細
    //
    if (tinQueryCheck0Dialog.isProcessUltraFine()) { // 極細
      dataSetArray = processUltraFine(dataSetArray /* TriPoint */);
    }
    //
    // 急傾斜
    //
    if (tinQueryCheck0Dialog.isProcessAngleDegree()) { // 急傾斜
      dataSetArray = processAngleDegree(dataSetArray /* TriPoint */);
    }
    //
    // TriPointをDXF保存
    //
    if (saveDxfFile != null && dataSetArray != null) {
      processSaveDxf(dataSetArray /* TriPoint */, saveDxfFile);
    }
    //
    // チェック情報の登録
    //
    if (dataSetArray != null) {
      // Numbering restarts at 1 for each TIN or file. The triangle's outline is passed as both
      // polylines, and its centre as the point.
      for (int i = 0; i < dataSetArray.length; i++) {
        Point3d center = new Point3d();
        dataSetArray[i].triPoint.getCenter(center);
        //
        // チェックポリライン
        //
        Polyline3d checkPolyline3d = dataSetArray[i].triPoint.createPolyline3d();
        checkInfo.addInfo((i + 1), dataSetArray[i].message, checkPolyline3d, center, checkPolyline3d);
      }
    }
  }

  private void processSaveDxf(DataSet[] dataSetArray /* TriPoint */, File saveDxfFile) {
    // The header argument is null; the file name and the full path both come from saveDxfFile.
    DXFData writeDxfObject = new DXFData(null /* header */, saveDxfFile.getName(), saveDxfFile.getAbsolutePath());
    //
    // 形状を追加
    //
    int record = 0;
    for (int i = 0; i < dataSetArray.length; i++) {
      TriPoint triPoint = dataSetArray[i].triPoint;
      // Each triangle becomes one face on layer "0". The fourth corner repeats apex2, the usual
      // DXF way of writing a three-sided 3DFACE.
      writeDxfObject.add3DFace(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z, triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z, triPoint.apex2.x,
          triPoint.apex2.y, triPoint.apex2.z, triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z, "0", 256, null);
      record++;
    }
    //
    // 広がり
    //
    writeDxfObject.updateDataRect();
    //
    // ファイルを保存
    //
    ArrayList[][] ixdeFenClass = null;
    // The constructor sets hasLicense to true, so this passes false.
    boolean add3DFaceEdges = !hasLicense; // ライセンスなし
    if (writeDxfObject.writeToFile(saveDxfFile.getAbsolutePath(), ixdeFenClass, add3DFaceEdges, landReport) == true) {
      // The save is reported only when writeToFile returns true; record equals the number of
      // listed triangles.
      landReport.reportSave(saveDxfFile, "3DFaceの数=" + Fmt.insertComma(record));
    }
  }

  /**
   * Keeps triangles whose 2D area lies in the dialog's inclusive range [min, max]. It appends the
   * 2D and 3D areas to 6 decimals and returns the kept triangles sorted by ascending 2D area, or
   * null when none pass. Example: a range of 0 to 0.01 keeps a triangle of area 0.004 and drops
   * one of 0.02.
   */
  private DataSet[] processArea2D(DataSet[] inDataSet) {
    if (inDataSet == null) { // 元のデータなし
      return null;
    }
    double minValue = tinQueryCheck0Dialog.getProcessArea2DMin();
    double maxValue = tinQueryCheck0Dialog.getProcessArea2DMax();
    landReport.report(Reportable.REPORT, "面積(2D) 対象の三角ポリゴンの数 = " + Fmt.insertComma(inDataSet.length));
    landReport.report(Reportable.REPORT, "面積(2D) 最小値 = " + minValue + " 平方メートル");
    landReport.report(Reportable.REPORT, "面積(2D) 最大値 = " + maxValue + " 平方メートル");
    //
    // 選択結果集合
    //
    ArrayList dataSetList = new ArrayList(inDataSet.length);
    //
    // 三角形の頂点Array 3個
    //
    Point3d[] apexArray = new Point3d[3];
    //
    // 選択
    //
    for (int i = 0; i < inDataSet.length; i++) {
      double area2D = inDataSet[i].triPoint.getArea2D();
      double area3D = inDataSet[i].triPoint.getArea3D();
      //
      // 比較
      //
      if (minValue <= area2D && area2D <= maxValue) {
        //
        // 面積
        //
        String areaString = " 面積(2D)=" + Fmt.fmt(area2D, 6) + "平方メートル";
        areaString += " 面積(3D)=" + Fmt.fmt(area3D, 6) + "平方メートル";
        //
        // メッセージ
        //
        inDataSet[i].message += areaString;
        //
        // Object
        //
        inDataSet[i].sortFromMin = area2D;
        dataSetList.add(inDataSet[i]);
      }
    }
    if (dataSetList.isEmpty()) {
      return null;
    }
    // toArray yields an Object[], so the elements are copied into a DataSet[] to match the return
    // type. Arrays.sort on objects is stable, so equal areas keep their input order.
    Object[] objectArray = dataSetList.toArray();
    DataSet[] validPointArray = new DataSet[objectArray.length];
    System.arraycopy(objectArray, 0, validPointArray, 0, objectArray.length);
    //
    // ソート
    //
    Arrays.sort(validPointArray);
    return validPointArray;
  }

  /**
   * Keeps triangles in which some vertex lies within the dialog's horizontal tolerance of its
   * opposite edge, measured in XY from the vertex to the foot of its perpendicular. Squared
   * distances are compared, so a square root is taken only for kept triangles, which are returned
   * sorted by ascending distance.
   */
  private DataSet[] processUltraFine(DataSet[] inDataSet) {
    if (inDataSet == null) { // 元のデータなし
      return null;
    }
    double tolerance = tinQueryCheck0Dialog.getProcessUltraFine();
    double toleranceSquare = tolerance * tolerance; // 許容距離の2乗
    landReport.report(Reportable.REPORT, "極細 対象の三角ポリゴンの数 = " + Fmt.insertComma(inDataSet.length));
    landReport.report(Reportable.REPORT, "極細 距離 = " + tolerance + " メートル");
    //
    // 選択結果集合
    //
    ArrayList dataSetList = new ArrayList(inDataSet.length);
    //
    // 三角形の頂点Array 3個
    //
    Point3d[] apexArray = new Point3d[3];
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
      // 最小水平距離
      //
      double minXYSquare = Double.MAX_VALUE;
      // If no vertex yields a foot, minXYSquare stays Double.MAX_VALUE and the triangle fails the
      // test below. Example: a tolerance of 0.01 gives 0.0001, and a foot 0.005 m away gives
      // 0.000025, which passes, so 0.005 is recorded.
      for (int j = 0; j < 3; j++) {
        //
        // 対辺
        //
        int edgeStart = j + 1;
        int edgeEnd = j + 2;
        if (edgeStart > 2) {
          edgeStart -= 3;
        }
        if (edgeEnd > 2) {
          edgeEnd -= 3;
        }
        //
        // 垂線の足
        //
        if (Geom2d.getFootSegment(apexArray[j].x, apexArray[j].y, apexArray[edgeStart].x, apexArray[edgeStart].y, apexArray[edgeEnd].x, apexArray[edgeEnd].y) == true) {
          //
          // 垂線の足への水平距離
          //
          double footX = Geom2d.intersectionX;
          double footY = Geom2d.intersectionY;
          double dxx = footX - apexArray[j].x;
          double dyy = footY - apexArray[j].y;
          double disSquare = dxx * dxx + dyy * dyy;
          if (disSquare < minXYSquare) { // 最小値の更新
            minXYSquare = disSquare;
          }
        }
      }
      //
      // 比較
      //
      if (minXYSquare <= toleranceSquare) {
        //
        // 距離
        //
        double distance = Math.sqrt(minXYSquare);
        //
        // メッセージ
        //
        String message = " 頂点から辺への最小水平距離=" + Fmt.fmt(distance, 6) + "m";
        // Distance is appended in metres to 6 decimals, and the same value becomes the sort key.
        inDataSet[i].message += message;
        //
        // Object
        //
        inDataSet[i].sortFromMin = distance;
        dataSetList.add(inDataSet[i]);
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
   * Keeps triangles whose getSlopeAngleDegree value lies in the inclusive degree range, appends
   * the angle to one decimal, and returns them sorted by ascending angle, or null when none pass.
   * Example: a range of 30 to 90 keeps 45.0 and drops 29.9.
   */
  private DataSet[] processAngleDegree(DataSet[] inDataSet) {
    if (inDataSet == null) { // 元のデータなし
      return null;
    }
    double minValue = tinQueryCheck0Dialog.getProcessAngleDegreeMin();
    double maxValue = tinQueryCheck0Dialog.getProcessAngleDegreeMax();
    landReport.report(Reportable.REPORT, "面積(2D) 対象の三角ポリゴンの数 = " + Fmt.insertComma(inDataSet.length));
    landReport.report(Reportable.REPORT, "傾斜角 最小値 = " + minValue + " 度");
    landReport.report(Reportable.REPORT, "傾斜角 最大値 = " + maxValue + " 度");
    //
    // 選択結果集合
    //
    ArrayList dataSetList = new ArrayList(inDataSet.length);
    //
    // 三角形の頂点Array 3個
    //
    Point3d[] apexArray = new Point3d[3];
    //
    // 選択
    //
    for (int i = 0; i < inDataSet.length; i++) {
      double angleDegree = inDataSet[i].triPoint.getSlopeAngleDegree();
      //
      // 比較
      //
      if (minValue <= angleDegree && angleDegree <= maxValue) {
        //
        // 傾斜角
        //
        String areaString = " 傾斜角=" + Fmt.fmt(angleDegree, 1) + "度";
        //
        // メッセージ
        //
        inDataSet[i].message += areaString;
        //
        // Object
        //
        inDataSet[i].sortFromMin = angleDegree;
        dataSetList.add(inDataSet[i]);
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
   * Holds one triangle, its accumulated message, and the key of the last filter that kept it.
   * compareTo orders by ascending sortFromMin and returns 0 on ties; the cast assumes it is
   * compared only with other DataSet objects.
   */
  private class DataSet implements Comparable {
    TriPoint triPoint;
    String message; // オプション
    //
    // 小さいもの優先：昇順ソートのキー
    //
    double sortFromMin = 0;

    DataSet(TriPoint triPoint) {
      this.triPoint = triPoint;
    }

    // 昇順で比較
    public int compareTo(Object obj) {
      DataSet sp = (DataSet) obj;
      if (sortFromMin < sp.sortFromMin) {
        return -1;
      }
      if (sortFromMin > sp.sortFromMin) {
        return 1;
      }
      return 0;
    }
  }
}
