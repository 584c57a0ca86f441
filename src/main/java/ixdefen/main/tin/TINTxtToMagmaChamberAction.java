/*
 * Builds a 3D model of a magma chamber beneath a fixed crater centre, together with a solid block
 * of the surrounding terrain. Terrain TIN text files come from a folder chosen in a dialog, and
 * only triangles near the crater are kept. They are resampled on a 5 m grid and closed into a
 * solid with a flat bottom and side walls. The model parts are an ellipsoidal chamber, a vertical
 * cylinder conduit and up to 30 randomly placed small spheres; they are written to a TIN text
 * file, and with the terrain solid to DXF and OBJ files. processDialog must run before process00,
 * because every later step reads its paths from the dialog that processDialog creates.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.obj.OBJWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 地形テキストからマグマ溜りの3Dモデルを作成する処理
 *
 */
public class TINTxtToMagmaChamberAction extends WelraTroAction {
  private static final long serialVersionUID = 1L;
  /**
   * メニューの名前
   */
  private static final String MENU_NAME = "マグマ溜り";
  /**
   * 座標丸めの座標単位[m]
   */
  private static final double ROUND_PLACE = 0.001;
  /**
   * 火口の中心座標
   */
  private static final double CRATER_CENTER_X = -31772d;
  /**
   * The crater X/Y pair is the horizontal anchor for the terrain search square, the chamber, the
   * conduit and every small sphere.
   */
  private static final double CRATER_CENTER_Y = -157542d;
  /**
   * Only the conduit uses the crater Z: its height is 683 - (-4000) = 4683 m.
   */
  private static final double CRATER_CENTER_Z = 683d;
  /**
   * 火口周辺の出入禁止区域[m]
   */
  private static final double RESTRICTED_AREAS_RADIUS = 2000d;
  private static final double RESTRICTED_AREAS_MIN_X = -34463.498d;
  private static final double RESTRICTED_AREAS_MIN_Y = -159890.159d;
  private static final double RESTRICTED_AREAS_MAX_X = -29453.733d;
  private static final double RESTRICTED_AREAS_MAX_Y = -154904.768d;
  /**
   * サンプリングピッチ[m]
   */
  private static final double SAMPLING_PITCH = 5d;
  /**
   * マグマ溜りの中心のZ座標[m]
   */
  private static final double MAGMA_CHAMBER_Z = -4000d;
  /**
   * マグマ溜りの半径[m]
   */
  private static final double MAGMA_CHAMBER_RADIUS = 250d;
  /**
   * プリンター造形用のZ座標の最小値[m]
   */
  private static final double PRINTER_MODED_Z_MIN = -4250d;
  /**
   * 楕円体の比率
   */
  private static final double ELLIPTICITY = 0.5;
  /**
   * 小クレーターの数
   */
  private static final int SMALL_CRATER_COUNT = 30;
  /**
   * 火道の半径[m]
   */
  private static final double ROAD_FIRE_RADIUS = 5d;
  /**
   * DXFファイルの レイヤー
   */
  private static String DXF_LAYER_1 = "1";
  /**
   * Layer 2 receives only group 1 (the conduit). Layer 1 receives the chamber and the small
   * spheres, and the terrain goes to layer "0".
   */
  private static String DXF_LAYER_2 = "2";
  /**
   * ダイアログ
   */
  private TINTxtToMagmaChamberDialog tinTxtToMagmaChamberDialog;

  /**
   * コンストラクター
   *
   * @param hasLicense_ ライセンスキーがあるなら true
   * @param appMediator_ AppMediator
   */
  public TINTxtToMagmaChamberAction(boolean hasLicense_, AppMediator appMediator_) {
    // The license flag is stored in the inherited field. It later decides whether a confirmation
    // is shown and is passed, inverted, to the DXF writer.
    super(MENU_NAME, appMediator_);
    hasLicense = hasLicense_;
  }

  /**
   * ダイアログを表示して一連の処理をする
   *
   * @see ixdefen.main.WelraTroAction#processDialog()
   */
  public boolean processDialog() {
    // Without a license the user must accept a partial save; declining ends the action before the
    // dialog opens.
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスがないので、一部のデータしか保存しません")) {
        return false;
      }
    }

    // ダイアログ表示
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, sized and centred only once and then kept in this field. Later calls
    // just reinitialize it, so the paths read by later steps always come from this single
    // instance.
    if (tinTxtToMagmaChamberDialog == null) {
      tinTxtToMagmaChamberDialog = new TINTxtToMagmaChamberDialog(MENU_NAME, appMediator);
      tinTxtToMagmaChamberDialog.initialize();
      tinTxtToMagmaChamberDialog.pack();
      tinTxtToMagmaChamberDialog.setLocationToCenter(landFrame);
    } else {
      tinTxtToMagmaChamberDialog.initialize();
    }
    tinTxtToMagmaChamberDialog.setVisible(true);
    // Anything other than OK, including closing the dialog, returns false.
    if (!tinTxtToMagmaChamberDialog.isOK()) {
      return false;
    }

    return true;
  }

  /**
   * 実務処理
   *
   * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo,
   *      ixdefen.geometry.Rect3d)
   */
  public boolean process00(CheckInfo info0, CheckInfo info1, Rect3d rectLimit) {
    // The result is true even when loading fails or nothing is written; problems reach the user
    // only through landReport and ErrorLog.
    runProcess(info0, info1, rectLimit);
    return true;
  }

  /**
   * 変換処理の実行（入力～出力）
   *
   * @param info0
   * @param info1
   * @param rectLimit
   */
  private void runProcess(CheckInfo info0, CheckInfo info1, Rect3d rectLimit) {
    // TriPoint[] の読み込み
    TriPoint[] triPoint = loadTriPoints(info0, info1, rectLimit);
    // Null covers a cancelled path, a missing folder, a folder without .txt files, no triangles in
    // range, and cancellation during solid building; in each case no file is written.
    if (triPoint == null) {
      return;
    }
    // メモリ状態のテキストを更新表示
    System.gc();
    appMediator.updateMemoryStatus();

    // TriPoint[] のファイルへ保存
    saveOutputs(triPoint, info0, info1, rectLimit);
  }

  /**
   * TriPoint[] の読み込み
   *
   * @param info0
   * @param info1
   * @param rectLimit
   * @return
   */
  private TriPoint[] loadTriPoints(CheckInfo info0, CheckInfo info1, Rect3d rectLimit) {
    // ダイアログからファイル名（ディレクトリ）を取得
    String filePath = tinTxtToMagmaChamberDialog.getOpenTinTxt();
    // An empty path is treated like a cancel rather than as an error.
    if ((filePath == null) || (filePath.length() == 0)) {
      return null; // キャンセルもしくは入力なし
    }
    File dir = new File(filePath);
    if (!dir.exists()) {
      landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「" + dir.getAbsolutePath() + "」がありません");
      return null;
    }
    // listupTxtFiles signals a folder with no .txt files by returning null.
    File[] files = TXTFileUtil.listupTxtFiles(dir, landReport);
    if (files == null) {
      landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「" + dir.getAbsolutePath() + "」には.txtファイルがありません");
      return null;
    }

    // 火口周辺の対象範囲
    Rect2d rectToyone = new Rect2d(CRATER_CENTER_X - RESTRICTED_AREAS_RADIUS, CRATER_CENTER_Y - RESTRICTED_AREAS_RADIUS, CRATER_CENTER_X
        + RESTRICTED_AREAS_RADIUS, CRATER_CENTER_Y + RESTRICTED_AREAS_RADIUS);

    // 対象範囲の三角ポリゴンを抽出し、三角ポリゴンの配列を作成
    List<TriPoint> allElementList = new ArrayList<TriPoint>(1000 * 10000);
    // These inherited measure fields feed the progress display: the current index is zero-based
    // while the label counts from 1, e.g. "1 / 12 name.txt".
    measureString0 = "リード TIN(.txt) " + dir.getAbsolutePath();
    measureCountAll = files.length;
    for (int ii = 0; ii < files.length; ++ii) {
      measureCountCurrent = ii;
      measureString1 = (ii + 1) + " / " + files.length + " " + files[ii].getName();
      // A file that cannot be read yields null and is skipped, so one bad file does not stop the
      // others.
      TriPoint[] triPoint = TINTxtReader.createTriPointArray(files[ii], landReport, true);
      if (triPoint == null) {
        continue; // ファイルの読み込み失敗を除外
      }
      // 対象範囲以外を除外
      Rect2d rect = new Rect2d();
      int count = 0;
      // The test compares each triangle's 2D bounding rectangle with the square. A triangle that
      // only partly overlaps the square, or whose box touches it, is kept whole.
      for (int jj = 0; jj < triPoint.length; ++jj) {
        triPoint[jj].getRectangle2d(rect);
        if (!rect.isIntersect(rectToyone)) {
          continue;
        }
        allElementList.add(triPoint[jj]);
        ++count;
      }
      // The per-file report shows kept versus read triangles, e.g. "1,204 / 98,311".
      landReport.report(Reportable.REPORT, "  " + Fmt.insertComma(count) + " / " + Fmt.insertComma(triPoint.length));
      appMediator.updateMemoryStatus();
    }
    if (allElementList.isEmpty()) {
      landReport.report(Reportable.WARNING, "範囲内の三角ポリゴンがありません");
      return null;
    }
    // toArray returns Object[], so the elements are copied into a typed TriPoint[] for the tile
    // builders.
    Object[] oArray = allElementList.toArray();
    TriPoint[] triPoint = new TriPoint[oArray.length];
    System.arraycopy(oArray, 0, triPoint, 0, oArray.length);
    System.gc();
    landReport.report(Reportable.REPORT, "範囲内の三角ポリゴンの総数 = " + Fmt.insertComma(triPoint.length));
    appMediator.showReportLastRow();

    // 三角ポリゴンを粗くする
    return buildCoarseTin(triPoint);
  }

  /**
   * 三角ポリゴンを粗くする
   *
   * @param triPoint
   * @return
   */
  private TriPoint[] buildCoarseTin(TriPoint[] triPoint) {
    // 地形メッシュを作成
    TriPointTile triPointTile0 = TriPointTile.createTriPointTile(triPoint);
    // 地形データに合わせたグリッドを作成
    Rect2d rectRange = new Rect2d();
    // The grid range comes from the kept triangles and is widened by expandRound with the 5 m
    // pitch. The grid is then sampled from the fine tile at that spacing.
    rectRange.expand(triPoint);
    rectRange.expandRound(SAMPLING_PITCH, SAMPLING_PITCH);
    RectGridXY rectGridXY = RectGridXYUtil.createRectGridXyFromTin(triPointTile0, rectRange, SAMPLING_PITCH);
    appMediator.updateMemoryStatus();
    // 地形を粗くする
    TriPointTile triPointTile1 = RectGridXYUtil.createTriPointTile(rectGridXY);
    int size = triPointTile1.size();
    landReport.report(Reportable.REPORT, "粗くした三角ポリゴンの総数 = " + Fmt.insertComma(size));
    Chk.wrt("TINTxtToMagmaChamberAction::process11 triPointTile1 size=" + size);
    appMediator.updateMemoryStatus();

    return createModelPoints(triPointTile1);
  }

  /**
   * 地形の3Dモデル（地形、底面、側面）の作成
   *
   * @param triPointTile 地形メッシュ
   * @return 地形の3Dモデルの三角ポリゴン
   */
  private TriPoint[] createModelPoints(TriPointTile triPointTile) {

    // These coarse surface triangles become the top face of the solid. The outline of the same
    // tile is turned into a segment lookup that tells whether a vertex lies on the outer boundary.
    TriPoint[] omote = triPointTile.getTriPointArray();

    CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(TriPointTileUtil.createPolygonOutsie(triPointTile));

    // The capacity of three times the surface count covers the top plus one bottom copy per
    // triangle. Side walls add more, and the list grows beyond that as needed.
    List<TriPoint> triPointList = new ArrayList<TriPoint>(omote.length * 3);
    for (int ii = 0; ii < omote.length; ++ii) { // 地形TIN
      triPointList.add(omote[ii]);
    }

    Rect3d rect3d = new Rect3d();
    rect3d.expand(omote);
    Point3d[] top = new Point3d[3];
    Point3d[] bottom = new Point3d[3];
    // Each top triangle gets a bottom copy at z = -4250. The bottom lists its vertices in the
    // order 0, 2, 1, the reverse of the top, so its winding is flipped.
    for (int ii = 0; ii < omote.length; ++ii) { // 底面と側面
      top[0] = omote[ii].apex0;
      top[1] = omote[ii].apex1;
      top[2] = omote[ii].apex2;
      for (int jj = 0; jj < 3; ++jj) {
        // The vertices are cloned so that setting z on the bottom does not move the shared top
        // vertices.
        bottom[jj] = (Point3d) top[jj].clone();
        bottom[jj].z = PRINTER_MODED_Z_MIN;
      }
      triPointList.add(new TriPoint(bottom[0], bottom[2], bottom[1])); // 底面
      for (int jj = 0; jj < 3; ++jj) {
        int kk = jj + 1;
        if (kk > 2) {
          kk = 0;
        }
        // A wall is built only when both ends of an edge lie on the outline. The modulo-style wrap
        // of kk pairs the edges 0-1, 1-2 and 2-0.
        if (!checkSegmentTile.isOnSegment(top[jj].x, top[jj].y) || !checkSegmentTile.isOnSegment(top[kk].x, top[kk].y)) {
          continue; // ポリゴンの外周線以外を除外
        }
        // Each boundary edge becomes a quad bottom_j, bottom_k, top_k, top_j, split into two
        // triangles. Fresh Point3d copies keep the wall vertices independent of the top and bottom
        // objects.
        triPointList.add(new TriPoint(new Point3d(bottom[jj].x, bottom[jj].y, bottom[jj].z), new Point3d(bottom[kk].x, bottom[kk].y, bottom[kk].z),
            new Point3d(top[kk].x, top[kk].y, top[kk].z)));
        triPointList.add(new TriPoint(new Point3d(bottom[jj].x, bottom[jj].y, bottom[jj].z), new Point3d(top[kk].x, top[kk].y, top[kk].z),
            new Point3d(top[jj].x, top[jj].y, top[jj].z)));
      }
    }
    // Cancellation is checked only after the whole loop. Returning null makes runProcess skip
    // every save.
    if (measureCanceled) {
      return null;
    }

    Object[] oArray = triPointList.toArray();
    TriPoint[] triPoint = new TriPoint[oArray.length];
    System.arraycopy(oArray, 0, triPoint, 0, oArray.length);
    Chk.wrt("TINTxtToMagmaChamberAction::process12 triPoint " + omote.length + " -> " + triPoint.length);
    landReport.report(Reportable.REPORT, "地形の3Dモデルの三角ポリゴンの数 = " + Fmt.insertComma(triPoint.length));
    appMediator.showReportLastRow();

    return triPoint;
  }

  /**
   * マグマ溜りのモデルを作成してセーブ
   *
   * @param outsieTriPoint
   * @param info0
   * @param info1
   * @param rectLimit
   */
  private void saveOutputs(TriPoint[] outsieTriPoint, CheckInfo info0, CheckInfo info1, Rect3d rectLimit) {
    // モデルの三角ポリゴンのグループ別リスト
    List<TriPoint>[] groupList = new List[3];
    // Group 0 holds the chamber, group 1 the conduit and group 2 the small spheres. allElementList
    // collects all three for the TIN text output.
    for (int ii = 0; ii < groupList.length; ++ii) {
      groupList[ii] = new ArrayList<TriPoint>();
    }
    List<TriPoint> allElementList = new ArrayList<TriPoint>();

    // 球体のモデルの作成
    TriPoint[] triPoint;
    // The chamber has radius 250 with ratio 0.5 and coordinate rounding of 0.001 m. It is then
    // shifted to the crater X/Y at z = -4000.
    triPoint = TriPointUtil.createSphere(MAGMA_CHAMBER_RADIUS, ELLIPTICITY, ROUND_PLACE);
    if (triPoint == null) {
      ErrorLog.println("TINTxtToMagmaChamberAction::process20 null triPoint");
      return;
    }
    Chk.wrt("TINTxtToMagmaChamberAction::process20 triPoint.length = " + triPoint.length);
    for (int ii = 0; ii < triPoint.length; ++ii) {
      triPoint[ii].translate(CRATER_CENTER_X, CRATER_CENTER_Y, MAGMA_CHAMBER_Z);
    }
    for (int ii = 0; ii < triPoint.length; ++ii) {
      groupList[0].add(triPoint[ii]);
      allElementList.add(triPoint[ii]);
    }
    // 火道の円柱のモデルの作成
    triPoint = TriPointUtil.createCylinder(ROAD_FIRE_RADIUS, CRATER_CENTER_Z - MAGMA_CHAMBER_Z, true, true, true);
    if (triPoint == null) {
      ErrorLog.println("TINTxtToMagmaChamberAction::process20 null triPoint");
      return;
    }
    Chk.wrt("TINTxtToMagmaChamberAction::process20 triPoint.length = " + triPoint.length);
    for (int ii = 0; ii < triPoint.length; ++ii) {
      triPoint[ii].translate(CRATER_CENTER_X, CRATER_CENTER_Y, MAGMA_CHAMBER_Z);
    }
    for (int ii = 0; ii < triPoint.length; ++ii) {
      groupList[1].add(triPoint[ii]);
      allElementList.add(triPoint[ii]);
    }
    // 小クレーターの球体のモデルの作成
    int countCrater = 0;
    // At most 10000 draws are made, and the loop stops once 30 spheres have been accepted.
    for (int ii = 0; ii < 10000; ++ii) {
      double rate = Math.random();
      if (rate == 0d) {
        continue;
      }
      // The radius is 250 * rate / 2, which lies in (0, 125). Draws below 2.5 m, that is rate <
      // 0.02, are rejected; for example rate 0.4 gives 50 m.
      double radius = MAGMA_CHAMBER_RADIUS * rate / 2d;
      if (radius < 2.5d) {
        continue;
      }
      triPoint = TriPointUtil.createSphere(radius, ELLIPTICITY, ROUND_PLACE);

      // Each sphere is placed at a uniform angle at a horizontal distance of 250 to 750 m from the
      // crater axis. Its centre height is between -4250 and -3750, e.g. henka 0.2 gives z = -4150.
      double rad = 2d * Math.PI * Math.random(); // 出現する位置（rad）
      double cos = Math.cos(rad);
      double sin = Math.sin(rad);
      double radiusHenka = MAGMA_CHAMBER_RADIUS + 500 * Math.random();
      double henka = Math.random();
      double x = CRATER_CENTER_X + radiusHenka * cos;
      double y = CRATER_CENTER_Y + radiusHenka * sin;
      double z = MAGMA_CHAMBER_Z + 500 * (henka - 0.5);

      for (int jj = 0; jj < triPoint.length; ++jj) {
        triPoint[jj].translate(x, y, z);
      }
      for (int jj = 0; jj < triPoint.length; ++jj) {
        groupList[2].add(triPoint[jj]);
        allElementList.add(triPoint[jj]);
      }
      ++countCrater;
      if (countCrater >= SMALL_CRATER_COUNT) {
        break;
      }
    }

    Object[] oArray = allElementList.toArray();
    triPoint = new TriPoint[oArray.length];
    System.arraycopy(oArray, 0, triPoint, 0, oArray.length);
    // Degenerate triangles are dropped before the text save. A null result ends the method, so
    // neither DXF nor OBJ is written in that case.
    TriPoint[] allTriPoint = TriPointUtil.removeZeroArea3D(triPoint);
    if (allTriPoint == null) {
      ErrorLog.println("TINTxtToMagmaChamberAction::process20 null triPoint1");
      return;
    }

    // TIN(.txt)のセーブ
    String filePath = tinTxtToMagmaChamberDialog.getSaveTinTxt();
    // The text file holds only the chamber, conduit and spheres, not the terrain. The saved count
    // is reported only when the writer succeeds.
    if ((filePath != null) && (filePath.length() > 0)) { // 入力チェックOK
      File saveFile = new File(filePath);
      if (TINTxtWriter.saveFiie(allTriPoint, saveFile, landReport)) { // ファイルへ書き込み
        landReport.reportSave(saveFile, "三角ポリゴン数=" + Fmt.insertComma(allTriPoint.length));
      }
    }
    // DXF and OBJ are attempted whatever the outcome of the text save, and each skips itself when
    // its path is empty.
    processSaveDxf(outsieTriPoint, groupList);
    processSaveObj(outsieTriPoint, groupList);
  }

  /**
   * DXFファイルのセーブ
   *
   * @param outsieTriPoint
   * @param groupList
   */
  private void processSaveDxf(TriPoint[] outsieTriPoint, List<TriPoint>[] groupList) {
    // DXFファイル名の取得
    String filePath = tinTxtToMagmaChamberDialog.getSaveTinDxf();
    if ((filePath == null) || (filePath.length() == 0)) {
      return; // キャンセルもしくは入力なし
    }
    File saveFile = new File(filePath);

    DXFData dxfData = new DXFData(null, saveFile.getName(), saveFile.getAbsolutePath()); // DXFデータ
    dxfData.addLayer(DXF_LAYER_1, 2, 0);
    dxfData.addLayer(DXF_LAYER_2, 1, 0);
    int count = 0;
    for (int ii = 0; ii < groupList.length; ++ii) {
      // Each group passes through getTriPointFromArrayList, so empty groups and groups whose
      // filtering yields null add no faces.
      TriPoint[] triPoint = getTriPointFromArrayList(groupList[ii]);
      if (triPoint == null) {
        continue;
      }
      String layer = (ii == 1) ? DXF_LAYER_2 : DXF_LAYER_1;
      for (int jj = 0; jj < triPoint.length; ++jj) {
        TriPoint tp = triPoint[jj];
        // A DXF 3DFACE has four corners, so a triangle repeats apex2 as its fourth corner.
        dxfData.add3DFace(//
            tp.apex0.x, tp.apex0.y, tp.apex0.z, //
            tp.apex1.x, tp.apex1.y, tp.apex1.z, //
            tp.apex2.x, tp.apex2.y, tp.apex2.z, //
            tp.apex2.x, tp.apex2.y, tp.apex2.z, //
            layer, 256, null);
        ++count;
      }
    }

    // Terrain faces go in without zero-area filtering, unlike the model groups, and they add to
    // the same face count.
    if (outsieTriPoint != null) {
      for (int ii = 0; ii < outsieTriPoint.length; ++ii) {
        TriPoint tp = outsieTriPoint[ii];
        dxfData.add3DFace(//
            tp.apex0.x, tp.apex0.y, tp.apex0.z, //
            tp.apex1.x, tp.apex1.y, tp.apex1.z, //
            tp.apex2.x, tp.apex2.y, tp.apex2.z, //
            tp.apex2.x, tp.apex2.y, tp.apex2.z, //
            "0", 256, null);
        ++count;
      }
    }

    dxfData.updateDataRect(); // データ範囲の算出
    ArrayList[][] triPointNodeHeightArray = null; // ノードの標高値の彩色無し
    // The inverted license flag is passed to the writer, matching the partial-save warning in
    // processDialog. The save is reported only when the write succeeds.
    if (dxfData.writeToFile(saveFile.getAbsolutePath(), triPointNodeHeightArray, !hasLicense, landReport)) { // ファイルへ書き込み
      // 書き込みが正常終了→報告欄に書き込み
      landReport.reportSave(saveFile, "3DFaceの数=" + Fmt.insertComma(count));
    }
  }

  /**
   * OBJファイルのセーブ
   *
   * @param outsieTriPoint
   * @param groupList
   */
  private void processSaveObj(TriPoint[] outsieTriPoint, List<TriPoint>[] groupList) {
    // 3Dオブジェクトのセーブ
    String filePath = tinTxtToMagmaChamberDialog.getSaveTinObj();
    if ((filePath == null) || (filePath.length() == 0)) {
      return; // キャンセルもしくは入力なし
    }

    // The XY bounds and the triangle total of all groups plus the terrain are gathered first,
    // because OBJWriter takes both at construction.
    Rect2d rect2d = new Rect2d();
    int count = 0;
    for (int ii = 0; ii < groupList.length; ++ii) {
      if (groupList[ii] != null && groupList[ii].size() != 0) {
        Object[] oArray = groupList[ii].toArray();
        TriPoint[] triPoint = new TriPoint[oArray.length];
        System.arraycopy(oArray, 0, triPoint, 0, oArray.length);
        rect2d.expand(triPoint);
        count += triPoint.length;
      }
    }
    // Here the terrain array must be non-null; runProcess calls saveOutputs only after a non-null
    // load.
    rect2d.expand(outsieTriPoint);
    count += outsieTriPoint.length;

    OBJWriter objWriter = new OBJWriter((Rect2d) rect2d.clone(), count);
    // There is one name slot per model group plus a final slot for the terrain. With three groups
    // the switch covers cases 0 to 3, so the default branch is not reached.
    String[] groupName = new String[groupList.length + 1];
    String[] meetailName = new String[groupList.length + 1];
    for (int ii = 0; ii < groupList.length + 1; ++ii) {
      switch (ii) {
      case 0:
        groupName[ii] = "group_0";
        meetailName[ii] = "mtl_0";
        objWriter.addMaterial(meetailName[ii], Color.YELLOW, 1d); // マグマ溜りの球体モデル
        objWriter.addGroup(groupName[ii], meetailName[ii]);
        break;
      case 1:
        groupName[ii] = "group_1";
        meetailName[ii] = "mtl_1";
        objWriter.addMaterial(meetailName[ii], Color.RED, 1d); // 火道の円柱モデル
        objWriter.addGroup(groupName[ii], meetailName[ii]);
        break;
      case 2:
        groupName[ii] = "group_2";
        meetailName[ii] = "mtl_2";
        objWriter.addMaterial(meetailName[ii], Color.YELLOW, 1d); // 小クレーターN個
        objWriter.addGroup(groupName[ii], meetailName[ii]);
        break;
      case 3:
        groupName[ii] = "group_3";
        meetailName[ii] = "mtl_3";
        objWriter.addMaterial(meetailName[ii], Color.LIGHT_GRAY, 0.3d); // 地形のTIN
        objWriter.addGroup(groupName[ii], meetailName[ii]);
        break;
      default:
        ErrorLog.println("TINTxtToMagmaChamberAction::processSaveObj switch ii=" + ii);
        break;
      }
    }
    // OBJ triangles come straight from the lists without zero-area filtering. The count passed
    // earlier therefore matches the raw list sizes.
    for (int ii = 0; ii < groupList.length; ++ii) {
      if (groupList[ii] == null || groupList[ii].size() == 0) {
        continue; // 空
      }
      Object[] oArray = groupList[ii].toArray();
      TriPoint[] triPoint = new TriPoint[oArray.length];
      System.arraycopy(oArray, 0, triPoint, 0, oArray.length);
      for (int jj = 0; jj < triPoint.length; ++jj) {
        objWriter.addTriPoint(groupName[ii], triPoint[jj], false); // モデル
      }
    }
    // Terrain triangles use the last group name, group_3, which carries its own material.
    for (int jj = 0; jj < outsieTriPoint.length; ++jj) {
      objWriter.addTriPoint(groupName[groupList.length], outsieTriPoint[jj], false); // 地形メッシュ
    }

    objWriter.writeObjFile(filePath, landReport, "三角ポリゴン数=" + Fmt.insertComma(count), false);
  }

  /**
   * List<TriPoint> から TriPoint[] へ変換
   *
   * @param groupList
   * @return
   */
  private TriPoint[] getTriPointFromArrayList(List groupList) {
    // Null is returned both for an empty list and when the zero-area filter fails. The DXF loop
    // treats both cases the same way by skipping the group.
    if (groupList.isEmpty()) {
      return null; // 空のリスト
    }
    Object[] oArray = groupList.toArray();
    TriPoint[] triPoint = new TriPoint[oArray.length];
    System.arraycopy(oArray, 0, triPoint, 0, oArray.length);
    TriPoint[] triPoint1 = TriPointUtil.removeZeroArea3D(triPoint);
    if (triPoint1 == null) {
      ErrorLog.println("TINTxtToMagmaChamberAction::getTriPointFromArrayList null triPoint1");
      return null;
    }
    return triPoint1;
  }
}
