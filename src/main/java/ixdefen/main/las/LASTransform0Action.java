/*
 * Builds a coordinate transform from three pairs of control points entered in a dialog, reports
 * how well it fits, and rewrites the XYZ of LAS point clouds with it, either for one file or for
 * every LAS file in a folder. processDialog must run first, because it creates the dialog that
 * every later step reads its inputs from. process00 then leads to process01, which builds the
 * Matrix33PlusZ, reports the fit and optionally saves a KML. process02 validates the paths and
 * calls process03 once per file. process03 reads the points through the processLasPoint callback
 * into the shared list arrayListLasPoint, has process04 transform them, and writes the result.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Matrix33PlusZ;
import ixdefen.geometry.Matrix4dUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;

/**
 * LASのXYZ座標を変換
 */
public class LASTransform0Action extends WelraTroAction
    implements LASContainer
{
  private static final long serialVersionUID = 1L;

  /**
   * Used as the action name, the dialog title and the title of the license confirmation.
   */
  private static final String MENU_NAME = "LASのXYZ座標を変換";

  /**
   * Holds the LASPoint objects of the file being read. It is non-null only inside process03, which
   * creates it before reading and sets it back to null in its finally block. If processLasPoint
   * runs while it is null, the add throws NullPointerException.
   */
  private ArrayList arrayListLasPoint;

  /**
   * Created on the first processDialog call and reused after that. process01 and the test methods
   * read it without a null check, so processDialog must have run before them.
   */
  private LASTransform0Dialog lasTransform0Dialog;

  /**
   * コンストラクター
   * @param isTemp 親クラスに渡すフラグ
   * @param appMediator アプリケーションの仲介
   */
  public LASTransform0Action(boolean isTemp, AppMediator appMediator)
  {
    super(MENU_NAME, isTemp, appMediator);
  }

  /**
   * パラメータ入力のダイアログを処理
   * @return OKならtrue、キャンセルならfalse
   */
  @Override
  public boolean processDialog()
  {
    // hasLicense is inherited. Once a license check passes, later calls skip it. Without a license
    // the user may still continue, and process03 passes the same flag to the writer.
    if (!hasLicense) {
      if (AppOpt.isLicenseOK()) {
        hasLicense = true;
      }
      else {
        String comment = "ライセンスが設定されていないので、一部のデータが保存されません";
        if (!appMediator.showConfirmDialog(MENU_NAME, comment))
          return false;
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // Only the first call packs the dialog and centers it on the land frame. Later calls only
    // re-initialize it, so it keeps its current size and place.
    if (lasTransform0Dialog == null) {
      lasTransform0Dialog = new LASTransform0Dialog(MENU_NAME, appMediator);
      lasTransform0Dialog.initialize();
      lasTransform0Dialog.pack();
      lasTransform0Dialog.setLocationToCenter(landFrame);
    }
    else {
      lasTransform0Dialog.initialize();
    }

    lasTransform0Dialog.setVisible(true);

    // A cancelled dialog returns false, so no transform is run.
    if (!lasTransform0Dialog.isOK())
      return false;

    return true;
  }

  /**
   * 座標変換の処理
   * @param chkInfoForMap 出力対象範囲
   * @param chkInfoFoCoordinate 出力対象範囲
   * @param rect3d 測量成果の範囲
   */
  @Override
  public boolean process00(CheckInfo chkInfoForMap, CheckInfo chkInfoFoCoordinate, Rect3d rect3d)
  {
    // テストのモード
    int testMode = 0;

    // testMode is fixed at 0, so only process01 runs. The test cases only build and report
    // matrices from preset offsets and touch no LAS file. process00 returns true in every branch.
    switch (testMode)
    {
    case 0: // 普通の処理
      process01(chkInfoForMap, chkInfoFoCoordinate, rect3d);
      break;

    case 1: // 移動の無いテスト
      test01(true, chkInfoForMap, chkInfoFoCoordinate, rect3d);
      break;

    case 2: // 平行移動だけのテスト
      test02(true, chkInfoForMap, chkInfoFoCoordinate, rect3d);
      break;

    case 3: // 回転とZ移動のテスト
      test03(true, chkInfoForMap, chkInfoFoCoordinate, rect3d);
      break;

    default:
      ErrorLog.println("LASTransform0Action::process00 unknown test=" + testMode);
      break;
    }

    return true;
  }

  /**
   * 普通に変換行列を算出
   */
  public void process01(CheckInfo chkInfoForMap, CheckInfo chkInfoFoCoordinate, Rect3d rect3d)
  {
    // Reads the three source points and the three target points from the dialog fields.
    Point3d from0 = new Point3d(
        lasTransform0Dialog.getCoordFrom0x(),
        lasTransform0Dialog.getCoordFrom0y(),
        lasTransform0Dialog.getCoordFrom0z());
    Point3d from1 = new Point3d(
        lasTransform0Dialog.getCoordFrom1x(),
        lasTransform0Dialog.getCoordFrom1y(),
        lasTransform0Dialog.getCoordFrom1z());
    Point3d from2 = new Point3d(
        lasTransform0Dialog.getCoordFrom2x(),
        lasTransform0Dialog.getCoordFrom2y(),
        lasTransform0Dialog.getCoordFrom2z());

    Point3d to0 = new Point3d(
        lasTransform0Dialog.getCoordTo0x(),
        lasTransform0Dialog.getCoordTo0y(),
        lasTransform0Dialog.getCoordTo0z());
    Point3d to1 = new Point3d(
        lasTransform0Dialog.getCoordTo1x(),
        lasTransform0Dialog.getCoordTo1y(),
        lasTransform0Dialog.getCoordTo1z());
    Point3d to2 = new Point3d(
        lasTransform0Dialog.getCoordTo2x(),
        lasTransform0Dialog.getCoordTo2y(),
        lasTransform0Dialog.getCoordTo2z());

    // XY行列と、Z補正を混合した、３行４列
    Matrix33PlusZ matrix33PlusZ = new Matrix33PlusZ(from0, from1, from2, to0, to1, to2);
    // The dialog's isTransformXYandZ setting is passed as the mode for initailize before the
    // matrix is used.
    matrix33PlusZ.initailize(lasTransform0Dialog.isTransformXYandZ());

    // 算出結果のチェック
    matrix33PlusZ.reportToCheckInfo(chkInfoForMap, chkInfoFoCoordinate);
    matrix33PlusZ.reportToReportable0(landReport);

    // ＫＭＬファイル保存
    String kmlFile = lasTransform0Dialog.getSaveKml();
    // A null or empty name skips the KML. A name ending in kml or kmz is used as typed; any other
    // name gets .kml added, so "out" becomes "out.kml".
    if (kmlFile != null && kmlFile.length() > 0) {
      File kml = null;
      if (StringUtil.isSameExtension(kmlFile, "kml") ||
          StringUtil.isSameExtension(kmlFile, "kmz"))
        kml = new File(kmlFile);
      else
        kml = new File(kmlFile + ".kml");
      matrix33PlusZ.saveKml(kml, lasTransform0Dialog.getCoordSystemNumber(), landReport);
    }

    // The finally block drops the point list even if process02 throws.
    try {
      // 座標系を変換
      process02(matrix33PlusZ, chkInfoForMap, chkInfoFoCoordinate, rect3d);
    }
    finally {
      arrayListLasPoint = null;
    }
  }

  /**
   * 読み込みと保存のファイルチェック
   * @param matrix33PlusZ 変換行列
   */
  public void process02(
      Matrix33PlusZ matrix33PlusZ, CheckInfo chkInfoForMap, CheckInfo chkInfoFoCoordinate, Rect3d rect3d)
  {
    // ファイルかフォルダか
    boolean isFolder = !lasTransform0Dialog.isFileOrFolderFile();
    // 読み込みファイル
    if (!isFolder) {
      // In single-file mode a missing input name, a missing input file or a missing output name
      // each shows a warning and returns before anything is written.
      String openLas = lasTransform0Dialog.getOpenLas();
      if (openLas == null || openLas.length() == 0) {
        appMediator.showWarningDialog("入力ファイルが指定されていません");
        return;
      }
      File lasFile = new File(openLas);
      if (!lasFile.exists()) {
        appMediator.showWarningDialog(lasFile.getAbsolutePath() + "がありません");
        return;
      }
      // 保存ファイル
      String saveLas = lasTransform0Dialog.getSaveLas();
      if (saveLas == null || saveLas.length() == 0) {
        appMediator.showWarningDialog("出力ファイルが指定されていません");
        return;
      }
      // The output path is not checked for existence or type.
      File afterLas = new File(saveLas);
      // 変換して保存
      process03(matrix33PlusZ, lasFile, afterLas, chkInfoForMap);
    }
    else {
      // 読み込みフォルダ
      String openLas = lasTransform0Dialog.getOpenLas();
      if (openLas == null || openLas.length() == 0) {
        appMediator.showWarningDialog("入力フォルダが指定されていません");
        return;
      }
      File openFolder = new File(openLas);
      if (!openFolder.exists()) {
        appMediator.showWarningDialog("フォルダ[" + openFolder + "]がありません");
        return;
      }
      if (!openFolder.isDirectory()) {
        appMediator.showWarningDialog("フォルダ[" + openFolder + "]はフォルダではありません");
        return;
      }
      // フォルダ内のLASファイルを列挙
      File[] lasFiles = LASFileUtil.listupLasFiles(openFolder, landReport);
      // A null or empty listing from listupLasFiles ends folder mode with a warning.
      if (lasFiles == null || lasFiles.length == 0) {
        appMediator.showWarningDialog("フォルダ[" + openFolder + "]に.lasファイルがありません");
        return;
      }
      landReport.report(Reportable.REPORT,
          "入力フォルダ " + openFolder.getAbsolutePath());

      // 保存フォルダ
      String saveLas = lasTransform0Dialog.getSaveLas();
      if (saveLas == null || saveLas.length() == 0) {
        appMediator.showWarningDialog("出力フォルダが指定されていません");
        return;
      }
      File saveFolder = new File(saveLas);
      // Unlike single-file mode, the output folder must already exist and be a directory.
      if (!saveFolder.exists()) {
        appMediator.showWarningDialog("フォルダ[" + saveLas + "]がありません");
        return;
      }
      if (!saveFolder.isDirectory()) {
        appMediator.showWarningDialog("フォルダ[" + saveLas + "]はフォルダではありません");
        return;
      }
      landReport.report(Reportable.REPORT,
          "出力フォルダ " + saveFolder.getAbsolutePath());

      // 変換して保存
      for (int i = 0; i < lasFiles.length; i++) {
        // Each output keeps its input file name inside the save folder, so in/a.las is written as
        // out/a.las.
        File afterLas = new File(saveFolder, lasFiles[i].getName());
        // Each file is handled on its own. A file with no points only logs a warning, and the loop
        // moves on to the next file.
        process03(matrix33PlusZ, lasFiles[i], afterLas, chkInfoForMap);
      }
    }
  }

  /**
   * 読み込んで変換して保存
   * @param matrix33PlusZ 変換行列
   * @param srcLasFile 入力LASファイル
   * @param dstLasFile 出力LASファイル
   * @param chkInfoForMap 確認情報
   */
  private void process03(
      Matrix33PlusZ matrix33PlusZ, File srcLasFile, File dstLasFile, CheckInfo chkInfoForMap)
  {
    // LASの座標Reading
    arrayListLasPoint = new ArrayList(10 * 1000 * 1000);
    // The list is created with room for ten million points before this try. The finally block
    // releases it, so in folder mode the points of one file are not held while the next file is
    // read.
    try {
      // measureString0 is the inherited progress label, first set to the read step and later to
      // the save step.
      measureString0 = "リード " + srcLasFile.getAbsolutePath();
      // LASファイルを読み込み
      LASReader lasReader = new LASReader();
      LandFrame landFrame = appMediator.getLandFrame();
      // This object is handed to the reader as its LASContainer, so the points arrive through
      // processLasPoint.
      lasReader.readLasFile(srcLasFile, this, landReport, true, landFrame);
      // With no points, the method warns and returns without writing an output. The finally block
      // still clears the list.
      if (arrayListLasPoint.isEmpty()) {
        landReport.report(Reportable.WARNING,
            srcLasFile.getAbsolutePath() + " LASのポイントがありません");
        return;
      }
      // toArray returns Object[], so arraycopy copies the elements into a typed LASPoint[]. It
      // would throw ArrayStoreException if a non-LASPoint were in the list.
      Object[] obj = arrayListLasPoint.toArray();
      LASPoint[] lasPoints = new LASPoint[obj.length];
      System.arraycopy(obj, 0, lasPoints, 0, obj.length);

      // レポートの最終行を表示
      appMediator.showReportLastRow();

      // 測量座標系に変換
      process04(srcLasFile, matrix33PlusZ, lasPoints);

      // LASの座標Writing
      LASHeader srcLasHeader = lasReader.getLasHeader();

      // The source's generation-software bytes are passed on only when the dialog option is set;
      // otherwise null is passed.
      byte[] generationSoftware = null; // 作成ソフト
      if (lasTransform0Dialog.isGenerationSoftwareOpen())
        generationSoftware = srcLasHeader.getGenerationSoftware0();

      long projectID = 0L;
      Object guid = null;
      // The VLR count, the VLR bytes and the point format ID are taken from the source header and
      // given to the writer together with that header.
      long _vlrNum = srcLasHeader.getNumberOfVariableLengthRecords(); // ＶＬＲ数
      byte[] vlrData = srcLasHeader.getValiableLengthRecord(); // ＶＬＲ
      int ptFormatID = srcLasHeader.getPointDataFormatID1(); // フォーマットID

      measureString0 = "保存 " + dstLasFile.getAbsolutePath();
      // LASファイルを書き出し
      LASWriter lasWriter = new LASWriter();
      int pointNum = lasWriter.saveLasFile1(
          srcLasHeader, lasPoints,
          generationSoftware, _vlrNum, ptFormatID, vlrData,
          dstLasFile, hasLicense, this);
      // The save is reported only when the writer returns a positive point count.
      if (pointNum > 0) {
        landReport.reportSave(dstLasFile, "点数=" + Fmt.insertComma(pointNum));
      }
      // レポートの最終行を表示
      appMediator.showReportLastRow();
    }
    finally {
      // Clears the list whether the method returned early, finished or threw.
      arrayListLasPoint = null;
    }
  }

  /**
   * 座標を変換
   */
  private void process04(
      File file, Matrix33PlusZ matrix33PlusZ, LASPoint[] lasPoints)
  {
    // A null array is logged and skipped without any transform.
    if (lasPoints == null) {
      ErrorLog.println("LASTransform0Action::process04 null lasPoint");
      return;
    }
    measureString0 = file.getName() + " 座標変換";
    // Progress uses measureCountAll as the total and measureCountCurrent as a zero-based index, so
    // the last value set is length minus 1.
    measureCountAll = lasPoints.length;
    for (int i = 0; i < lasPoints.length; i++) {
      measureCountCurrent = i;
      // Any return value is not used. lasPoints is the same array that process03 then hands to the
      // writer.
      matrix33PlusZ.transform(lasPoints[i]);
    }
  }

  /**
   * LASの座標を読み込んで LASPoint作成し、ArrayListに保存
   * LASContainerを実装
   */
  @Override
  public void processLasPoint(
      LASHeader lasHeader, double x, double y, double z,
      int intensity, byte returnNumber, byte numberOfReturns,
      byte scanDirection, byte edgeOfFlightLine, byte classification,
      short scanAngle, int userData, double gpsTime,
      int redColor, int greenColor, int blueColor, int nearInfraRed,
      byte[] extraByte)
  {
    // Copies every attribute given by the reader, plus its header, into one LASPoint.
    LASPoint lasPoint = new LASPoint(
        lasHeader, x, y, z,
        intensity, returnNumber, numberOfReturns,
        scanDirection, edgeOfFlightLine, classification,
        scanAngle, userData, gpsTime,
        redColor, greenColor, blueColor, nearInfraRed,
        extraByte);
    // Appends in read order, which is the order process03 copies into the array.
    arrayListLasPoint.add(lasPoint);
  }

  /**
   * 移動なしでテスト
   */
  public void test01(
      boolean isPlusZ, CheckInfo chkInfoForMap, CheckInfo chkInfoFoCoordinate, Rect3d rect3d)
  {
    // Targets equal the sources, so the expected result is a transform with no movement. isPlusZ
    // picks Matrix33PlusZ; otherwise a Matrix4d is built through Matrix4dUtil.
    Chk.wrt("LASTransform0Action::test01 start");
    Point3d from0 = new Point3d(
        lasTransform0Dialog.getCoordFrom0x(),
        lasTransform0Dialog.getCoordFrom0y(),
        lasTransform0Dialog.getCoordFrom0z());
    Point3d from1 = new Point3d(
        lasTransform0Dialog.getCoordFrom1x(),
        lasTransform0Dialog.getCoordFrom1y(),
        lasTransform0Dialog.getCoordFrom1z());
    Point3d from2 = new Point3d(
        lasTransform0Dialog.getCoordFrom2x(),
        lasTransform0Dialog.getCoordFrom2y(),
        lasTransform0Dialog.getCoordFrom2z());

    // Cloning keeps the from points unchanged when the to points are edited in the other tests.
    Point3d to0 = (Point3d)from0.clone();
    Point3d to1 = (Point3d)from1.clone();
    Point3d to2 = (Point3d)from2.clone();

    if (isPlusZ) {
      Matrix33PlusZ matrixPlusZ = new Matrix33PlusZ(from0, from1, from2, to0, to1, to2);
      matrixPlusZ.initailize(true);

      // ３点座標のチェックと最大移動距離のチェック
      matrixPlusZ.reportToCheckInfo(chkInfoForMap, chkInfoFoCoordinate);

      matrixPlusZ.reportToReportable0(landReport);
    }
    else {
      Matrix4d matrix4d = Matrix4dUtil.createMatrix4d0(
          from0, from1, from2, to0, to1, to2,
          chkInfoForMap, chkInfoFoCoordinate);
      // A null Matrix4d is reported as a warning and logged, and the method returns before
      // printing a matrix.
      if (matrix4d == null) {
        landReport.report(Reportable.WARNING,
            "変換行列が計算できませんでした");
        ErrorLog.println("LASTransform0Action::test01 null matrix4d");
        return;
      }

      // 結果を画面に表示
      Chk.wrt("LASTransform0Action::test01 report result");
      Matrix4dUtil.reportMatrix(matrix4d, landReport);
    }
  }

  /**
   * 平行移動でテスト
   */
  public void test02(
      boolean isPlusZ, CheckInfo chkInfoForMap, CheckInfo chkInfoFoCoordinate, Rect3d rect3d)
  {
    // Same as test01, except that the targets are shifted by a fixed offset before the matrix is
    // built.
    Chk.wrt("LASTransform0Action::test02 start");
    Point3d from0 = new Point3d(
        lasTransform0Dialog.getCoordFrom0x(),
        lasTransform0Dialog.getCoordFrom0y(),
        lasTransform0Dialog.getCoordFrom0z());
    Point3d from1 = new Point3d(
        lasTransform0Dialog.getCoordFrom1x(),
        lasTransform0Dialog.getCoordFrom1y(),
        lasTransform0Dialog.getCoordFrom1z());
    Point3d from2 = new Point3d(
        lasTransform0Dialog.getCoordFrom2x(),
        lasTransform0Dialog.getCoordFrom2y(),
        lasTransform0Dialog.getCoordFrom2z());

    Point3d to0 = (Point3d)from0.clone();
    Point3d to1 = (Point3d)from1.clone();
    Point3d to2 = (Point3d)from2.clone();
    // 平行移動
    double xMoveDistance = 3.0;
    // Every target point moves by 3 in x, 2 in y and 1 in z, so a source of (100, 200, 10) gets
    // the target (103, 202, 11).
    double yMoveDistance = 2.0;
    double zMoveDistance = 1.0;
    to0.x += xMoveDistance;
    to1.x += xMoveDistance;
    to2.x += xMoveDistance;
    to0.y += yMoveDistance;
    to1.y += yMoveDistance;
    to2.y += yMoveDistance;
    to0.z += zMoveDistance;
    to1.z += zMoveDistance;
    to2.z += zMoveDistance;

    if (isPlusZ) {
      Matrix33PlusZ matrixPlusZ = new Matrix33PlusZ(from0, from1, from2, to0, to1, to2);
      matrixPlusZ.initailize(true);

      // ３点座標のチェックと最大移動距離のチェック
      matrixPlusZ.reportToCheckInfo(chkInfoForMap, chkInfoFoCoordinate);

      matrixPlusZ.reportToReportable0(landReport);
    }
    else {
      Matrix4d matrix4d = Matrix4dUtil.createMatrix4d0(
          from0, from1, from2, to0, to1, to2,
          chkInfoForMap, chkInfoFoCoordinate);
      if (matrix4d == null) {
        landReport.report(Reportable.WARNING,
            "変換行列が計算できませんでした");
        ErrorLog.println("LASTransform0Action::test02 null matrix4d");
        return;
      }

      // 結果を画面に表示
      Chk.wrt("LASTransform0Action::test02 report result");
      Matrix4dUtil.reportMatrix(matrix4d, landReport);
    }
  }

  /**
   * 回転とZ移動でテスト
   */
  public void test03(
      boolean isPlusZ, CheckInfo chkInfoForMap, CheckInfo chkInfoFoCoordinate, Rect3d rect3d)
  {
    // Builds targets by turning the sources 1 degree around their centroid and then lowering them
    // by 1 in z.
    Chk.wrt("LASTransform0Action::test03 start");
    Point3d from0 = new Point3d(
        lasTransform0Dialog.getCoordFrom0x(),
        lasTransform0Dialog.getCoordFrom0y(),
        lasTransform0Dialog.getCoordFrom0z());
    Point3d from1 = new Point3d(
        lasTransform0Dialog.getCoordFrom1x(),
        lasTransform0Dialog.getCoordFrom1y(),
        lasTransform0Dialog.getCoordFrom1z());
    Point3d from2 = new Point3d(
        lasTransform0Dialog.getCoordFrom2x(),
        lasTransform0Dialog.getCoordFrom2y(),
        lasTransform0Dialog.getCoordFrom2z());

    Point3d to0 = (Point3d)from0.clone();
    Point3d to1 = (Point3d)from1.clone();
    Point3d to2 = (Point3d)from2.clone();

    // 回転と平行移動
    Point3d centerPoint = new Point3d(
        (from0.x + from1.x + from2.x) / 3.0,
        (from0.y + from1.y + from2.y) / 3.0,
        (from0.z + from1.z + from2.z) / 3.0);
    // 原点に移動して、回転
    to0.x -= centerPoint.x;
    // Each target is shifted so the centroid sits at the origin before rotating. For sources
    // (0,0,0), (3,0,0) and (0,3,0) the centroid is (1,1,0), so (3,0,0) becomes (2,-1,0).
    to0.y -= centerPoint.y;
    to0.z -= centerPoint.z;
    to1.x -= centerPoint.x;
    to1.y -= centerPoint.y;
    to1.z -= centerPoint.z;
    to2.x -= centerPoint.x;
    to2.y -= centerPoint.y;
    to2.z -= centerPoint.z;
    // 回転
    double angleRadian = Math.toRadians(1.0);
    // Math.toRadians(1.0) gives about 0.01745. All three points use the same angle, so their shape
    // is kept.
    Point3dUtil.rotate(to0, angleRadian);
    Point3dUtil.rotate(to1, angleRadian);
    Point3dUtil.rotate(to2, angleRadian);
    // 元に戻す
    to0.x += centerPoint.x;
    to0.y += centerPoint.y;
    to0.z += centerPoint.z;
    to1.x += centerPoint.x;
    to1.y += centerPoint.y;
    to1.z += centerPoint.z;
    to2.x += centerPoint.x;
    to2.y += centerPoint.y;
    to2.z += centerPoint.z;

    // 平行移動
    double zMoveDistance = 1.0;
    // The 1 unit drop in z comes after the rotation, so the centroid itself only moves down.
    to0.z -= zMoveDistance;
    to1.z -= zMoveDistance;
    to2.z -= zMoveDistance;

    // Same branch as in test01 and test02, now with rotated and lowered targets.
    if (isPlusZ) {
      Matrix33PlusZ matrixPlusZ = new Matrix33PlusZ(from0, from1, from2, to0, to1, to2);
      matrixPlusZ.initailize(true);

      // ３点座標のチェックと最大移動距離のチェック
      matrixPlusZ.reportToCheckInfo(chkInfoForMap, chkInfoFoCoordinate);

      matrixPlusZ.reportToReportable0(landReport);
    }
    else {
      Matrix4d matrix4d = Matrix4dUtil.createMatrix4d0(
          from0, from1, from2, to0, to1, to2,
          chkInfoForMap, chkInfoFoCoordinate);
      if (matrix4d == null) {
        landReport.report(Reportable.WARNING,
            "変換行列が計算できませんでした");
        ErrorLog.println("LASTransform0Action::test03 null matrix4d");
        return;
      }

      // 結果を画面に表示
      Chk.wrt("LASTransform0Action::test03 report result");
      Matrix4dUtil.reportMatrix(matrix4d, landReport);
    }
  }
}
