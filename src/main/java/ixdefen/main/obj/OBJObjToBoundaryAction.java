/*
 * Builds boundary polylines around the triangle meshes in OBJ files and saves them as SHP files,
 * either one per OBJ file, one for all files together, or both. processDialog collects the paths
 * and process01 turns a single .obj file or a folder into a file array. That array goes to
 * process10/process11/process12 for per-file output and to process20 for merged output. Both paths
 * end in process90, which builds a triangle network and extracts its outline rings, and process91,
 * which turns each outer ring and its inner rings into one SHP record. The output is written with
 * a flag set when no license is present.
 */
package ixdefen.main.obj;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.obj.OBJFileUtil;
import ixdefen.file.obj.OBJReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * OBJ→TINの境界線作成
 */
public class OBJObjToBoundaryAction extends WelraTroAction {

  /** シリアルバージョン用ID */
  private static final long serialVersionUID = 1L;

  /** メニュー表示名 */
  private static final String MENU_NAME = "OBJからTINの境界線作成";

  /** OBJ→TINの境界線作成ダイアログ */
  private OBJObjToBoundaryDialog objObjToBoundaryDialog;

  /**
   * コンストラクター
   * @param scanKey
   * @param appMediatorValue
   */
  public OBJObjToBoundaryAction(boolean scanKey, AppMediator appMediatorValue) {
    // Passes the menu name, scan key and mediator to WelraTroAction. The hasLicense, landReport
    // and measure* progress fields used below are inherited from it.
    super(MENU_NAME, scanKey, appMediatorValue);
  }

  /**
   * ダイヤログを表示して値を取得する
   */
  @Override
  public boolean processDialog() {

    // ライセンスの状態を再判定する
    if (AppOpt.isLicenseOK() == true) {
      // The re-check can only switch hasLicense on. A false result leaves the existing value as it
      // is.
      hasLicense = true;
    }

    // 未ライセンスの場合，メッセージを表示する
    if (hasLicense == false) {
      // The warning appears on every opening while unlicensed, and the same flag later sets
      // hasLicenseWrite for the SHP writer.
      appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の点しか保存しません");
    }

    // ダイアログ作成
    LandFrame parentForm = appMediator.getLandFrame();

    // 一度も呼び出されていない場合は作成する
    if (objObjToBoundaryDialog == null) {

      // The dialog is built, packed and centred only on the first call. Later calls reuse this
      // instance and only run initialize again.
      objObjToBoundaryDialog = new OBJObjToBoundaryDialog(MENU_NAME);
      objObjToBoundaryDialog.initialize(MENU_NAME, appMediator);
      objObjToBoundaryDialog.pack();
      objObjToBoundaryDialog.setLocationToCenter(parentForm);

    } else {
      // 2度目以上の場合はダイアログ表示状態初期化
      objObjToBoundaryDialog.initialize(MENU_NAME, appMediator);
    }
    // Whether OK was pressed decides the return value, and false tells the caller that the user
    // cancelled.
    objObjToBoundaryDialog.show();

    // OKボタンが押されたかを判定する
    if (objObjToBoundaryDialog.isOK() == false) {
      Chk.wrt("OBJObjToBoundaryAction::processDialog return false");

      // Cancelが押された
      return false;
    }
    Chk.wrt("OBJObjToBoundaryAction::processDialog return true");
    return true;
  }

  /**
   * 「OBJ→TINの境界線作成」処理開始
   * @param checkResultGc00
   * @param checkResultGc01
   * @param extentLocation
   * @return 常にtrue
   */
  @Override
  public boolean process00(
    CheckInfo checkResultGc00,
    CheckInfo checkResultGc01,
    Rect3d extentLocation) {

    // process00 delegates everything and reports true whatever happens. process01 reports its own
    // problems through warning dialogs and landReport.
    Chk.wrt("OBJObjToBoundaryAction::process00 called");

    process01(checkResultGc00, checkResultGc01, extentLocation);

    return true;

  }

  /**
   * OBJ→TINの境界線作成
   */
  public void process01(
    CheckInfo checkResultGc00,
    CheckInfo checkResultGc01,
    Rect3d extentLocation) {

    // パラメーター・値取得
    String openObj = objObjToBoundaryDialog.getOpenObj();
    // The path may name one .obj file or a folder, and both cases are reduced to a File array
    // below.
    File file = new File(openObj);

    // オープンOBJファイル・フォルダが存在しない場合は，警告
    if (file.exists() == false) {
      appMediator.showWarningDialog("「" + openObj + "」" + "があり"
        + "ません");
      return;
    }

    // データ・ファイル配列
    File[] fileList = null;

    // ファイルかフォルダかで分岐
    if (file.isFile() == true) {

      // カレント・ファイル拡張子取得
      String ext = StringUtil.getExtension(file.getName());

      // 拡張子が"obj"でない場合は警告
      if (ext == null || ext.compareToIgnoreCase("obj") != 0) {
        // The extension is compared ignoring case, so ".OBJ" passes, and a missing extension
        // (null) is rejected the same as a wrong one.
        appMediator.showWarningDialog("「" + openObj + "」" + "の拡張子が.obj"
          + "ではありません");
        return;
      }

      // A single file is wrapped in a one-element array so that process10 and process20 can loop
      // over both cases in the same way.
      fileList = new File[1];
      fileList[0] = file;

    } else if (file.isDirectory()) {
      // フォルダ以下のファイルリストの取得
      fileList = OBJFileUtil.listupObjFiles(file, landReport);
      // A null list from listupObjFiles means no .obj files were found under the folder.
      if (fileList == null) {
        appMediator.showWarningDialog("「" + openObj + "」" + "以下に.obj"
          + "がありません");
        return;
      }
    }

    // 処理の振り分け
    // 個別にSHPファイルを保存するか?
    String saveShpEach = objObjToBoundaryDialog.getSaveShpEach();
    // 個別にSHPファイルを作成する場合
    if (saveShpEach != null && saveShpEach.length() > 0) {
      // Each output is chosen by a non-empty path in the dialog. If both are set, per-file output
      // runs first and the merged output second, so every OBJ file is read twice.
      process10(fileList, checkResultGc00, checkResultGc01, extentLocation);
    }

    // 1つのSHPファイルにまとめて保存するか?
    String saveShpWhole = objObjToBoundaryDialog.getSaveShpWhole();
    // 1つのSHPファイルにまとめて保存する場合
    if (saveShpWhole != null && saveShpWhole.length() > 0) {
      process20(fileList, checkResultGc00, checkResultGc01);
    }

    return;

  }

  /**
   * OBJ→TINの境界線作成（個別にSHPファイルを作成する場合）
   * @param fileList
   * @param extentLocation
   */
  public void process10(
    File[] fileList,
    CheckInfo checkResultGc00,
    CheckInfo checkResultGc01,
    Rect3d extentLocation) {

    // 個別保存先フォルダ
    File shpFolderEach = new File(objObjToBoundaryDialog.getSaveShpEach());
    // フォルダが存在しない場合はエラー報告
    if (shpFolderEach.exists() == false) {
      // A missing per-file folder is only reported to landReport as a warning, and no file is
      // processed.
      String resStr = "フォルダ「" + shpFolderEach.getAbsolutePath()
        + "」" + "があり"
        + "ません";
      landReport.report(
        Reportable.WARNING,
        resStr);
      return;
    }

    // 進行中ダイアログの初期化
    measureCountAll = fileList.length;

    // Progress uses measureCountAll as the total and measureCountCurrent as the zero-based index.
    // measureString0 gets a one-based label, so the third of five files shows "3 / 5 name.obj".
    for (int scanFileCnt = 0; scanFileCnt < fileList.length; scanFileCnt++) {

      measureCountCurrent = scanFileCnt;
      measureString0 =
        (scanFileCnt + 1) + " / " + fileList.length + " " + fileList
          [scanFileCnt].getName();

      process11(
        fileList[scanFileCnt],
        shpFolderEach,
        checkResultGc00,
        checkResultGc01,
        extentLocation);

      // 中止ボタンが押されたかどうかチェック
      if (measureCanceled) {
        // Cancel is checked only after process11 returns, so the current file is read and written
        // before the loop stops.
        break;
      }

    }

    return;
  }

  /**
   * OBJ→TINの境界線作成（個別にSHPファイルを作成する場合）
   * @param objFile
   * @param shpFolderEach
   * @param extentLocation
   */
  public void process11(
    File objFile,
    File shpFolderEach,
    CheckInfo checkResultGc00,
    CheckInfo checkResultGc01,
    Rect3d extentLocation) {

    // OBJファイルリーダー
    OBJReader objReader = new OBJReader();

    // データーの読み込み
    if (objReader.readObjFile(objFile.getAbsolutePath(), landReport)
      == false) {
      // A failed read or a zero count skips this file without writing anything. process10 then
      // moves on to the next file.
      return;
    }
    if (objReader.getCount() <= 0) {
      return;
    }

    // TINデータの格納場所
    ArrayList arrayListTriPoint = new ArrayList(1000000);

    // 全体を包含する外接矩形
    Rect3d extentAllFiles = new Rect3d();

    // 外接矩形
    Rect3d extentLocationForMessage = objReader.getBoundingBox();

    // Locationを表示
    if (extentLocationForMessage != null) {
      landReport.report(Reportable.REPORT,
        "ファイル[" + objFile.getAbsolutePath() + "]" + "の範囲(数学座標)");
      landReport.report(
        Reportable.REPORT,
        " X " + extentLocationForMessage.minX + " ～ "
          + extentLocationForMessage.maxX);
      landReport.report(
        Reportable.REPORT,
        " Y " + extentLocationForMessage.minY + " ～ "
          + extentLocationForMessage.maxY);
      landReport.report(
        Reportable.REPORT,
        " Z " + extentLocationForMessage.minZ + " ～ "
          + extentLocationForMessage.maxZ);
    }

    landReport.report(
      Reportable.REPORT,
      "ファイル[" + objFile.getAbsolutePath() + "]" + "をリードしました");

    // getTriPoint appends TriPoint objects to the raw list, which reserves room for 1000000
    // entries up front.
    objReader.getTriPoint(arrayListTriPoint);
    if (arrayListTriPoint.isEmpty() == true) {
      landReport.report(
        Reportable.WARNING, "三角ポリゴンがありません");
      return;
    }

    // 全体を包含する外接矩形
    extentAllFiles.expand(extentLocationForMessage);

    // 三角ポリゴンデータを配列に変換
    Object[] objbuf = arrayListTriPoint.toArray();
    TriPoint[] triPoint = new TriPoint[objbuf.length];
    // The raw list's toArray gives Object[], and arraycopy into the typed array throws
    // ArrayStoreException if any element is not a TriPoint. process12 then writes this file alone,
    // using the file's own bounding box as the network extent.
    System.arraycopy(objbuf, 0, triPoint, 0, objbuf.length);

    // SHPファイルの保存
    process12(objFile, triPoint, shpFolderEach, extentLocationForMessage,
      checkResultGc00, checkResultGc01);

    // 最終結果表示
    appMediator.showReportLastRow();

    // showReportLastRow is called once per successfully processed file, after its SHP file is
    // written.
    return;

  }

  /**
   * SHPファイルの保存（個別に保存する場合）
   * @param objFile
   * @param triPoint
   * @param shpFolderEach
   * @param extentLocation
   */
  private void process12(
    File objFile,
    TriPoint[] triPoint,
    File shpFolderEach,
    Rect3d extentLocation,
    CheckInfo checkResultGc00,
    CheckInfo checkResultGc01) {

    // OBJ→TINの境界線作成
    String bodyName = StringUtil.getBodyName(objFile.getName());
    // The output takes the body name of the OBJ file from StringUtil.getBodyName plus ".shp",
    // placed in the chosen folder.
    File saveFile = new File(shpFolderEach, bodyName + ".shp");

    // ヘッダー情報のためSHPファイル作成
    SHPData saveShape = createShpData(saveFile.getAbsolutePath());

    // ネットワークの作成し，SHPポリラインデータを作る
    process90(triPoint, saveShape, extentLocation, checkResultGc00, checkResultGc01);

    // SHPファイルの書き込み
    boolean hasLicenseWrite = !hasLicense;
    // hasLicenseWrite is the negation of hasLicense, so it is true exactly when unlicensed, which
    // matches the warning shown in processDialog.
    SHPWriteUtil.writeShpPoly(
      saveShape.getFullName(),
      saveShape,
      0,
      -1,
      false,
      null,
      hasLicenseWrite);

    // The save is reported even if process90 returned early and added no records.
    landReport.report(
      Reportable.REPORT,
      "保存 " + saveFile.getAbsolutePath());

    return;
  }

  /**
   * OBJ→TINの境界線作成（1つのSHPファイルにまとめてする場合）
   * @param fileList
   */
  public void process20(
    File[] fileList,
    CheckInfo checkResultGc00,
    CheckInfo checkResultGc01) {

    // TINデータの格納場所
    ArrayList arrayListTriPoint = new ArrayList(1000000);

    // 全体を包含する外接矩形
    Rect3d extentAllFiles = new Rect3d();

    // 進行中ダイアログの初期化
    measureString0 = "read obj file";
    // measureString0 holds a fixed label here and the per-file label goes to measureString1. This
    // loop does not read measureCanceled.
    measureCountAll = fileList.length;

    for (int scanFileCnt = 0; scanFileCnt < fileList.length; ++scanFileCnt) {

      measureCountCurrent = scanFileCnt;
      measureString1 =
        (scanFileCnt + 1) + " / " + fileList.length + " " + fileList
          [scanFileCnt].getName();
      // OBJファイルリーダー
      OBJReader objReader = new OBJReader();

      // データーの読み込み
      if (objReader.readObjFile(
        fileList[scanFileCnt].getAbsolutePath(),
        landReport) == false) {
        // なければ何もせずにループを回す
        continue;
      }

      // Unreadable or empty files are skipped with continue, so one bad file does not stop the
      // merge of the rest.
      if (objReader.getCount() <= 0) {
        // なければ何もせずにループを回す
        continue;
      }

      // 外接矩形の表示
      Rect3d extentLocationForMessage = objReader.getBoundingBox();

      // Locationを表示
      if (extentLocationForMessage != null) {
        landReport.report(
          Reportable.REPORT,
          "ファイル[" + fileList[scanFileCnt].getAbsolutePath()
            + "]の範囲(数学座標)");
        landReport.report(
          Reportable.REPORT,
          " X " + extentLocationForMessage.minX + " ～ "
            + extentLocationForMessage.maxX);
        landReport.report(
          Reportable.REPORT,
          " Y " + extentLocationForMessage.minY + " ～ "
            + extentLocationForMessage.maxY);
        landReport.report(
          Reportable.REPORT,
          " Z " + extentLocationForMessage.minZ + " ～ "
            + extentLocationForMessage.maxZ);
      }
      landReport.report(
        Reportable.REPORT,
        "ファイル[" + fileList[scanFileCnt].getAbsolutePath()
          + "]をリードしました");

      // 全体を包含する外接矩形
      extentAllFiles.expand(extentLocationForMessage);

      // Triangles from every file go into the one shared list, so the merged output is a single
      // network over all files. extentAllFiles has been grown by each file's bounding box to cover
      // them all.
      objReader.getTriPoint(arrayListTriPoint);

    }

    Chk.wrt(
      "OBJObjToBoundaryAction::process20 arrayListTriPoint.size()="
        + arrayListTriPoint.size());

    // If no file gave any triangles, only a warning is reported and no SHP file is written.
    if (arrayListTriPoint.isEmpty() == true) {
      landReport.report(Reportable.WARNING, "三角ポリゴンがありません");
      return;
    }

    // 三角ポリゴンデータを配列に変換
    Object[] objbuf = arrayListTriPoint.toArray();
    TriPoint[] triPoint = new TriPoint[objbuf.length];
    System.arraycopy(objbuf, 0, triPoint, 0, objbuf.length);

    // SHPポリラインデータの作成・SHPファイルの書き込み
    // ヘッダー情報のためSHPファイル作成
    SHPData saveShape =
      createShpData(objObjToBoundaryDialog.getSaveShpWhole());

    // ネットワークの作成し，SHPポリラインデータを作る
    process90(triPoint, saveShape, extentAllFiles, checkResultGc00, checkResultGc01);

    // SHPファイルの書き込み
    boolean hasLicenseWrite = !hasLicense;
    // The single combined file takes its path from the dialog's whole-output setting and uses the
    // same license flag as per-file output.
    SHPWriteUtil.writeShpPoly(
      saveShape.getFullName(),
      saveShape,
      0,
      -1,
      false,
      null,
      hasLicenseWrite);
    Chk.wrt(
      "OBJObjToBoundaryAction::process90 save "
        + saveShape.getFullName());
  }

  /**
   * ネットワークの作成し，SHPポリラインデータを作る
   * @param triPoint 三角ポリゴン
   * @param saveShape SHPデータ
   * @param extentLocation 外接矩形
   */
  public void process90(
    TriPoint[] triPoint,
    SHPData saveShape,
    Rect3d extentLocation,
    CheckInfo checkResultGc00,
    CheckInfo checkResultGc01) {

    // ネットワークの作成し，SHPポリラインデータを作る
    Rect2d rectLocation = new Rect2d(
      extentLocation.minX,
      extentLocation.minY,
      extentLocation.maxX,
      extentLocation.maxY);
    // Only X and Y of the extent go into the Rect2d, and Z is dropped. The triangle count is
    // passed alongside it.
    NetWork network = new NetWork(rectLocation, triPoint.length);

    Point3d a, b, c;
    for (int cntTri = 0; cntTri < triPoint.length; cntTri++) {
      a = triPoint[cntTri].apex0;
      b = triPoint[cntTri].apex1;
      c = triPoint[cntTri].apex2;
      // Each triangle is added as nine coordinates, taken from apex0, apex1 and apex2 in that
      // order.
      network.addTriangle(a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z);
    }

    // 三角形ネットワークからアウトラインを作成
    ArrayList arrayListOutlinePoint = network.createOutline();

    // With no outline, a warning dialog is shown and saveShape gets no records here. The caller
    // still writes the file afterwards.
    if (arrayListOutlinePoint == null || arrayListOutlinePoint.size() == 0) {
      appMediator.showWarningDialog(MENU_NAME, "ポリゴン全体の輪郭線が作成できませんでした");
      return;
    }

    // ポリライン配列の作成
    Object[] objbuf = arrayListOutlinePoint.toArray();
    Polyline3d[] polyline3d = new Polyline3d[objbuf.length];
    System.arraycopy(objbuf, 0, polyline3d, 0, objbuf.length);

    Chk.wrt(
      "OBJObjToBoundaryAction::process90 polyline3d "
        + polyline3d.length);

    // 外輪、内輪の計算
    // 進行中ダイアログ表示開始
    MonitorMulti monMulti =
      new MonitorMulti(this, MENU_NAME);
    // The progress monitor is spawned on the main frame and handed to the ring-grouping step that
    // follows.
    monMulti.spawn(appMediator.getLandFrame());

    // ポリゴンを外輪、内輪ポリライン配列を管理するクラスを得る
    PolygonOutside polygonOutside[]
      = PolygonCheckerUtil.createPolylgonOutside(
        polyline3d,
        true,
        monMulti);

    // A null or empty grouping is only logged to ErrorLog, with no dialog, and no records are
    // added.
    if (polygonOutside == null || polygonOutside.length == 0) {
      ErrorLog.println("OBJObjToBoundaryAction::process90 null polygonOutside");
      return;
    }

    // 進行中ダイアログ表示終了
    monMulti.changeMeasureable(this);

    // Each PolygonOutside becomes one SHP record holding its outer ring and all of its inner
    // rings.
    process91(polygonOutside, saveShape, checkResultGc00, checkResultGc01);

    return;

  }

  /**
   * 外輪・内輪ポリラインからSHPレコードを作り，SHPデータに追加する
   * @param polygonOutside
   * @param saveShape
   */
  public void process91(
    PolygonOutside polygonOutside[],
    SHPData saveShape,
    CheckInfo checkResultGc00,
    CheckInfo checkResultGc01) {

    int cntInside, sizeInside;
    // isClose stays true, so every SHPPolyline built below is created as closed.
    boolean isClose = true;
    Polyline3d polyline3dOutside;
    SHPPolyline shpPolylineOutside;
    SHPRecord saveShpRecord;

    // まず通し番号を初期化
    consecutiveConfirm = 0;

    // consecutiveConfirm was just reset to 0 and rises by one per outer ring. The entries in
    // checkResultGc01 for ring n's outer and inner rings therefore all carry n.
    for (int cntOutside = 0; cntOutside < polygonOutside.length;
    cntOutside++) {

      // 外輪ポリラインの作成し，データ追加
      saveShpRecord = saveShape.createNewRecord();

      // 外輪ポリライン
      polyline3dOutside =
        polygonOutside[cntOutside].createPolyline3d();

      // 外輪を逆順にする
      polyline3dOutside.reverse();

      // 外輪SHP作成
      shpPolylineOutside =
        new SHPPolyline(polyline3dOutside, isClose, true, saveShpRecord);

      // The outer ring is reversed before conversion while inner rings are not, so the two kinds
      // are stored with opposite point order compared with what PolygonOutside returns.
      saveShpRecord.addElement(shpPolylineOutside);

      // 外輪ポリラインの内点取得
      Point3d insidePoint = shpPolylineOutside.getInsidePoint();

      // 外輪ポリラインの内点に失敗したときは最初の点をセット指定
      if (insidePoint == null) {
        // Falling back to the first point ensures addInfo gets a location even when no inside
        // point is found.
        insidePoint = shpPolylineOutside.getFirstPoint();
      }

      consecutiveConfirm++;
      // Math.abs keeps the reported area positive whatever sign getArea2D returns. A label reads,
      // for example, "1 外周 面積=…" for the first outer ring.
      checkResultGc01.addInfo(
        consecutiveConfirm,
        (cntOutside + 1) + " 外周" + " 面積="
          + Fmt.fmt(Math.abs(shpPolylineOutside.getArea2D()), 3),
        shpPolylineOutside,
        insidePoint);

      // 内輪ポリラインがある場合は，繰り返し作成
      sizeInside = polygonOutside[cntOutside].getInsideSize();
      // A ring group with no inner rings (getInsideSize of 0) skips this loop and yields a record
      // with the outer polyline only.
      for (cntInside = 0; cntInside < sizeInside; cntInside++) {

        // 内輪ポリライン
        Polyline3d polyline3dInside =
          polygonOutside[cntOutside].createInsidePolyline3d(cntInside);

        // 内輪SHP作成
        SHPPolyline shpPolylineInside =
          new SHPPolyline(
            polyline3dInside,
            isClose,
            true,
            saveShpRecord);

        saveShpRecord.addElement(shpPolylineInside);

        // 内輪ポリラインの内点取得
        insidePoint = shpPolylineInside.getInsidePoint();

        // 内輪ポリラインの内点に失敗したときは最初の点をセット指定
        if (insidePoint == null) {
          insidePoint = shpPolylineInside.getFirstPoint();
        }

        // Inner entries reuse the number of their outer ring, and the label carries both one-based
        // indices, so the second inner ring of the first group reads "1 内周 2 …".
        checkResultGc01.addInfo(
          consecutiveConfirm,
          (cntOutside + 1) + " 内周 " + (cntInside + 1) + " 面積="
            + Fmt.fmt(Math.abs(shpPolylineInside.getArea2D()), 3),
          shpPolylineInside,
          insidePoint);

      }
      // SHP配列にレコード追加
      saveShape.addRecord(saveShpRecord);
      // The record number is set after addRecord to the count of records then held, so records
      // appended one after another get consecutive numbers.
      saveShpRecord.setRecordNumber(saveShape.size());

    }
  }

  /**
   * SHPデータの作成
   * @param filePath 保存ファイル名
   * @return SHPデータ
   */
  private SHPData createShpData(String filePath) {

    // フィールド項目配列
    String[] fieldName = {"ID"};
    // The record layout is one numeric field named "ID" with length 1 and 0 decimals, and no ID
    // values are set anywhere in this class.
    char[] fieldType = {'N'};
    int[] fieldLength = {1};
    int[] fieldDecimal = {0};
    int[] fieldKind = {0};
    int[] fieldFlag = {0};

    // 保存SHPデータの作成
    File saveFile = new File(filePath);
    // The SHPData takes its name from the file name and its full name from the absolute path.
    // process12 and process20 later pass that full name to the writer.
    SHPData saveShape =
      new SHPData(
        15,
        saveFile.getName(),
        saveFile.getAbsolutePath(),
        fieldName,
        fieldType,
        fieldLength,
        fieldDecimal,
        fieldKind,
        fieldFlag,
        landReport);
    // 編集可能にする
    saveShape.setEditable();

    // The data is returned editable so that process91 can create and add records to it.
    return saveShape;

  } // end of method

} // end of class
