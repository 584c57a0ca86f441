/*
 * Corrects the XY coordinates of TIN triangle vertices read from .txt files so that they agree
 * with DM map data for the same sheet, then writes the corrected TIN and, optionally, a TIFF image
 * of vertex status. processDialog collects folders and options, and process02 validates them.
 * process03 pairs each TIN file with the DM file of the same body name and runs process10 and
 * process11 on each pair; these build a PointChecker of distinct TIN vertices whose DataSetVertex
 * sources carry a status percentage and an optional destination. Each stage in process11 touches
 * only vertices still at status 0, so earlier stages take precedence; process20 then snaps
 * vertices on sheet edges shared by two DM sheets, process30 reports vertices left outside the
 * sheet, and process40 rebuilds every triangle from the recorded destinations. The dialog field
 * and the DataSetVertex objects are the state shared by these calls, so process11 must finish for
 * every pair before the cross-sheet and output stages run.
 */
package ixdefen.main.dm;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * ＴＩＮ(.txt)のＸＹ座標を補正
 */
public class DMCorrectTinVertex0Action extends WelraTroAction {
  /**
   * シリアルバージョン
   */
  private static final long serialVersionUID = 1L;
  /**
   * TIN(.txt)のXY座標を補正
   * MENU_NAME
   */
  private static final String MENU_NAME = 
    "TIN(.txt)のXY座標を補正";
  /**
   * DMの頂点と一致している頂点
   * PERCENT_100_
   */
  private static final int PERCENT_100_VALID_VERTEX = 100;
  /**
   * シートの角に移動
   * PERCENT_090_
   */
  private static final int PERCENT_090_MOVE_TO_SHEET_CORNER = 90;
  /**
   * シートの辺上にある
   * PERCENT_080_
   */
  private static final int PERCENT_080_VALID_SHEET = 80;
  /**
   * 近くのＤＭの頂点に移動
   * PERCENT_060_
   */
  private static final int PERCENT_060_MOVE_NEAR_VERTEX = 60;
  /**
   * DM2枚のシートの辺上で移動
   * PERCENT_040_
   */
  private static final int PERCENT_040_MOVE_SHEET_TWO = 40;
  /**
   * DM1枚のシートの辺上に移動
   * PERCENT_020_
   */
  private static final int PERCENT_020_MOVE_SHEET_ALONE = 20;
  /**
   * 初期値
   * PERCENT_000_
   */
  private static final int PERCENT_000_DEFAULT = 0;
  /**
   * 1メートルあたりのドット数
   * DOT_PER_METER
   */
  private static final double DOT_PER_METER = 1.0;
  /**
   * 小数点以下の桁数
   * DECIMAL_PLACE_3
   */
  private static final int DECIMAL_PLACE_3 = 3;
  /**
   * TIN(.txt)のＸＹ座標を補正
   * ダイアログ
   */
  private DMCorrectTinVertex0Dialog dmCorrectTinVertex0Dialog;
  /**
   * コンストラクタ
   * @param isPopup ポップアップかどうか
   * @param appMediator アプリケーションのメディエータ
   */
  public DMCorrectTinVertex0Action(
    final boolean isPopup,
    final AppMediator appMediator) {
    // Passes the menu title and popup flag to the base action; the dialog is not built here but on
    // first use in processDialog.
    super(MENU_NAME, isPopup, appMediator);
  }
  /**
   * ダイアログの前処理
   */
  @Override
  public boolean processDialog() {
    // Either of the two checks sets the hasLicense flag, which process41 later passes to the TIN
    // writer; when neither does, the user must confirm going on, and declining cancels the action
    // before the dialog opens.
    if (OptOpt.option_kk_atec_jp_20191210()) {
      hasLicense = true;
    }
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
    final LandFrame landFrame = appMediator.getLandFrame();

    if (!hasLicense) {
      final String dialogTitle = MENU_NAME;
      final String messageText =
          "ライセンスが設定されていないので、一部の要素が保存されません";
      if (!appMediator.showConfirmDialog(
        dialogTitle,
        messageText)) {
        return false;
      }
    }

    // The dialog is created, packed and centred on the main frame only on first use; later runs
    // reuse the same instance and call initialize again before it is shown.
    if (dmCorrectTinVertex0Dialog == null) {
      dmCorrectTinVertex0Dialog =
          new DMCorrectTinVertex0Dialog(
              MENU_NAME,
              appMediator);
      dmCorrectTinVertex0Dialog.initialize();
      dmCorrectTinVertex0Dialog.pack();
      dmCorrectTinVertex0Dialog.setLocationToCenter(landFrame);
    } else {
      dmCorrectTinVertex0Dialog.initialize();
    }
    dmCorrectTinVertex0Dialog.setVisible(true);
    // Any close other than OK returns false, so the correction is run only after the user accepts
    // the dialog.
    if (!dmCorrectTinVertex0Dialog.isOK()) {
      return false;
    }
    return true;
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正
   */
  @Override
  public boolean process00(
    final CheckInfo checkInfo0,
    final CheckInfo checkInfo1,
    final Rect3d overViewRect) {
    // The result of process01 is not inspected, so true is returned even when validation stopped
    // early and only warnings were shown.
    process01(checkInfo0, checkInfo1, overViewRect);
    return true;
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正
   * @param checkInfo0
   * @param checkInfo1
   * @param overViewRect
   */
  void process01(
    final CheckInfo checkInfo0,
    final CheckInfo checkInfo1,
    final Rect3d overViewRect) {
    //処理
    final double distanceMoveMeter =
        dmCorrectTinVertex0Dialog.getDistanceMove();
    // The raw dialog value is logged as entered; process11 and process21 divide the same value by
    // 1000 to get metres, so an entry of 50 becomes a limit of 0.05 m.
    landReport.report(
      Reportable.REPORT,
      "TINの三角形の頂点の移動の最大距離（ミリメートル） = "
      + distanceMoveMeter);
    process02(checkInfo0, checkInfo1);
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正
   * @param checkInfo0
   * @param checkInfo1
   */
  private void process02(
    final CheckInfo checkInfo0,
    final CheckInfo checkInfo1) {
    //入力フォルダー
    final String openTinTxt =
        dmCorrectTinVertex0Dialog.getOpenTinTxt();
    // Paths are checked one after another, and the first problem shows a warning and returns
    // before any file is read, so a wrong output folder is reported before the correction runs.
    if (openTinTxt == null
      || openTinTxt.length() == 0) {
      appMediator.showWarningDialog(
        "TINの入力ファイルが指定されていません");
      return;
    }
    final File fileOpenTinDir =
        new File(openTinTxt);
    if (!fileOpenTinDir.exists()) {
      appMediator.showWarningDialog(
        "TIN入力ファイル" + "[" + openTinTxt + "]"
        + "がありません");
      return;
    }
    //入力ファイル（DM）
    final String openDm =
        dmCorrectTinVertex0Dialog.getOpenDm();
    if (openDm == null
      || openDm.length() == 0) {
      appMediator.showWarningDialog(
        "DMの入力ファイルが指定されていません");
      return;
    }
    final File fileOpenDmDir =
        new File(openDm);
    if (!fileOpenDmDir.exists()) {
      appMediator.showWarningDialog(
        "DMの入力ファイル" + "[" + openDm + "]"
        + "がありません");
      return;
    }
    //出力フォルダー（TIN）
    File fileSaveTinDir = null;
    {
      final String saveTinTxt =
          dmCorrectTinVertex0Dialog.getSaveTinTxt();
      // The TIN output folder is optional. When it is empty, fileSaveTinDir stays null and no TIN
      // is written. When given, it must already exist.
      if (saveTinTxt != null
      && saveTinTxt.length() > 0) {
        fileSaveTinDir = new File(saveTinTxt);
        if (!fileSaveTinDir.exists()) {
          appMediator.showWarningDialog(
            "TIN出力フォルダ" + "[" + fileSaveTinDir + "]"
            + "がありません");
          return;
        }
        landReport.report(
          Reportable.REPORT, "出力フォルダ " + fileSaveTinDir.getAbsolutePath());
      }
    }
    //出力フォルダー（TIF）
    File fileSaveTifDir = null;
    {
      // The TIFF folder follows the same rule as the TIN folder: an empty value leaves
      // fileSaveTifDir null and no status images are drawn, while a given value must already
      // exist.
      final String saveTif = dmCorrectTinVertex0Dialog.getSaveTif();
      if (saveTif != null
        && saveTif.length() > 0) {
        fileSaveTifDir = new File(saveTif);
        if (!fileSaveTifDir.exists()) {
          appMediator.showWarningDialog(
            "TIN出力フォルダ" + "[" + fileSaveTifDir + "]"
            + "がありません");
          return;
        }
        landReport.report(
          Reportable.REPORT, "出力フォルダ " + fileSaveTifDir.getAbsolutePath());
      }
    }

    // 入力ファイル（ＴＩＮ）と入力ファイル（ＤＭ）
    process03(
      fileOpenTinDir,
      fileOpenDmDir,
      fileSaveTinDir, fileSaveTifDir,
      checkInfo0, checkInfo1);
    // Runs after process03 returns, including when process03 stopped early with only a warning.
    appMediator.showReportLastRow();
  }
  /**
   * 入力ファイル（ＴＩＮ）と入力ファイル（ＤＭ）
   * @param fileOpenTinDir TINのフォルダ
   * @param fileOpenDmDir DMのフォルダ
   * @param fileSaveTinDir TINの出力のフォルダ
   * @param fileSaveTifDir TIFの出力のフォルダ
   * @param checkInfo0 比較情報配列
   * @param checkInfo1 比較情報配列（リファレンス）
   */
  private void process03(
    final File fileOpenTinDir,
    final File fileOpenDmDir,
    final File fileSaveTinDir,
    final File fileSaveTifDir,
    final CheckInfo checkInfo0,
    final CheckInfo checkInfo1) {
    // 入力ファイル（ＴＩＮ）
    final File[] listTinFile =
        TXTFileUtil.listupTxtFiles(fileOpenTinDir, landReport);
    // A null list stops the whole run; an empty array is not caught here, but then no pair is
    // formed and the empty-list check further down reports it.
    if (listTinFile == null) {
      landReport.report(
        Reportable.WARNING,
        fileOpenTinDir.getAbsolutePath() + "に.txtファイルがありません");
      return;
    }
    // 入力ファイル（ＤＭ）
    final File[] listDmFile =
        DMFileUtil.listupDmFiles(fileOpenDmDir, landReport);
    // Without DM files no TIN can be paired, so the run stops before any TIN is read.
    if (listDmFile == null) {
      landReport.report(
        Reportable.WARNING,
        fileOpenDmDir.getAbsolutePath()
          + "に.dmあるいは.kihがありません");
      return;
    }
    // TIN(.txt)のＸＹ座標を補正
    final ArrayList<DataSetFile> listDataSetFile =
        new ArrayList<DataSetFile>(listTinFile.length);
    // Files are paired by name without extension, compared ignoring case, so A001.txt matches
    // a001.dm; the first matching DM file in list order is used and the inner loop stops, while a
    // TIN with no match only gets a warning.
    for (int indexTinFile = 0; indexTinFile < listTinFile.length; indexTinFile++) {
      final String tinTxtBodyName =
            StringUtil.getBodyName(listTinFile[indexTinFile].getName());
      // コンペア用
      boolean findBodyName = false;
      for (int indexDmFile = 0; indexDmFile < listDmFile.length; indexDmFile++) {
        //DMファイル名
        final String dmBodyName =
            StringUtil.getBodyName(listDmFile[indexDmFile].getName());
        if (dmBodyName.compareToIgnoreCase(tinTxtBodyName) != 0) {
          continue;
        }
        //ＴＩＮ(.txt)
        final File fileOpenTinTxt = listTinFile[indexTinFile];
        Chk.wrt("DMCorrectTinVertex0Action::process10 tin " + fileOpenTinTxt.getAbsolutePath());
        //ＤＭ
        final File fileOpenDm = listDmFile[indexDmFile];
        Chk.wrt("DMCorrectTinVertex0Action::process10 dm " + fileOpenDm.getAbsolutePath());
        //処理
        findBodyName = true;
        final DataSetFile dataSetFile =
            process10(
              fileOpenTinTxt,
              fileOpenDm,
              fileSaveTifDir,
              checkInfo0,
              checkInfo1);
        // A pair whose files could not be read, or whose indexes could not be built, comes back as
        // null and is left out of every later stage.
        if (dataSetFile != null) {
          listDataSetFile.add(dataSetFile);
        }
        break;
      }
      if (!findBodyName) {
        landReport.report(
          Reportable.WARNING,
          listTinFile[indexTinFile].getAbsolutePath()
            + "に対応するDMファイルがありません");
      }
    }
    // When no pair succeeded, the cross-sheet, outside-check and output stages are skipped
    // entirely.
    if (listDataSetFile.isEmpty()) {
      landReport.report(
        Reportable.WARNING,
        "補正処理ができたTINとDMの組がありません");
      return;
    }
    // The list is copied into a typed array for the later stages, because toArray without an
    // argument returns an Object[] that cannot be cast to DataSetFile[].
    final Object[] array = listDataSetFile.toArray();
    final DataSetFile[] arrayDataSetFile = new DataSetFile[array.length];
    System.arraycopy(array, 0, arrayDataSetFile, 0, array.length);
    // ＤＭ間で最近点となるコピーポイントがある
    if (arrayDataSetFile.length >= 2) {
      final boolean isMoveInDmSheet =
          dmCorrectTinVertex0Dialog.isMoveInDmSheet();
      if (isMoveInDmSheet) {
        process20(arrayDataSetFile);
      }
    }
    // 外枠の外に残っている頂点
    if (dmCorrectTinVertex0Dialog.isCheckOutisdeVertex()) {
      process30(arrayDataSetFile, checkInfo0);
    }
    // ファイルに出力
    process40(arrayDataSetFile, fileSaveTinDir, fileSaveTifDir);
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正（１個の組の処理）
   * @param fileOpenTinTxt TINのファイル
   * @param fileOpenDm DMのファイル
   * @param fileSaveTifDir TIFの出力のフォルダ
   * @param checkInfo0 比較情報配列
   * @param checkInfo1 比較情報配列（リファレンス）
   * @return 組のデータ
   */
  private DataSetFile process10(
    final File fileOpenTinTxt,
    final File fileOpenDm,
    final File fileSaveTifDir,
    final CheckInfo checkInfo0,
    final CheckInfo checkInfo1) {
    //ＴＩＮ
    final TriPoint[] tinTriPoint =
        TINTxtReader.createTriPointArray(fileOpenTinTxt, landReport, true);
    //リード
    if (tinTriPoint == null
      || tinTriPoint.length == 0) {
      // An unreadable or empty TIN drops the pair, and the DM file is not opened in that case.
      landReport.report(
        Reportable.WARNING, fileOpenTinTxt.getAbsolutePath() + " リードできません");
      ErrorLog.println("DMCorrectTinVertex0Action::process10 not tin " + fileOpenTinTxt.getAbsolutePath());
      return null;
    }
    //ＤＭの読み込み
    final DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
    if (dmData == null) {
      landReport.report(
        Reportable.WARNING,
        fileOpenDm.getAbsolutePath() + " リードできません");
      return null;
    }
    // The DM file is reported as opened only after it was read successfully.
    landReport.reportOpen(fileOpenDm);
    //三次元の要素
    final PointChecker pointCheckerDm =
        DMDataUtil.createPointChecker3D(dmData, true, false, true, checkInfo0);
    // A null DM checker drops the pair, because the exact-match and near-vertex stages need DM
    // coordinates to compare against.
    if (pointCheckerDm == null) {
      landReport.report(
        Reportable.WARNING,
        fileOpenDm.getAbsolutePath() + " 三次元の要素がありません");

      return null;
    }
    landReport.report(
      Reportable.REPORT,
      fileOpenDm.getAbsolutePath() + " DMの座標の総数(異なるXY) = "
        + Fmt.insertComma(pointCheckerDm.getPointCount()));

    // Builds the vertex index whose DataSetVertex sources hold all per-vertex state; it must exist
    // before process11 because every stage reads and writes those sources.
    final PointChecker pointCheckerTin =
        creatPointCheckerTin(fileOpenTinTxt, tinTriPoint, checkInfo0);
    if (pointCheckerTin == null) {
      ErrorLog.println("DMCorrectTinVertex0Action::process10 pintCheckerTin is null "
      + fileOpenTinTxt.getAbsolutePath());
      return null;
    }
    //補正
    process11(
      fileOpenTinTxt,
      pointCheckerTin,
      fileOpenDm,
      dmData,
      pointCheckerDm,
      checkInfo0,
      checkInfo1);
    //組のデータ
    final DataSetFile dataSetFile = new DataSetFile();
    // The original triangles are kept together with the vertex index so that process41 can rebuild
    // each triangle later by looking up its corners in pointCheckerTin.
    dataSetFile.fileOpenTinTxt = fileOpenTinTxt;
    dataSetFile.triPoint = tinTriPoint;
    dataSetFile.pointCheckerTin = pointCheckerTin;
    dataSetFile.fileOpenDm = fileOpenDm;
    dataSetFile.dmData = dmData;
    dataSetFile.pointCheckerDm = pointCheckerDm;
    return dataSetFile;
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正
   * @param fileOpenTinTxt TINのファイル
   * @param pointCheckerTin TINの三次元の要素
   * @param fileOpenDm DMのファイル
   * @param dmData DMのデータ
   * @param pointCheckerDm DMの三次元の要素
   * @param checkInfo0 比較情報配列
   * @param checkInfo1 比較情報配列（リファレンス）
   */
  private void process11(
    final File fileOpenTinTxt,
    final PointChecker pointCheckerTin,
    final File fileOpenDm,
    final DMData dmData,
    final PointChecker pointCheckerDm,
    final CheckInfo checkInfo0,
    final CheckInfo checkInfo1) {
    // The dialog distance is divided by 1000 to get metres, and each stage compares squared
    // distances against the squared limit to avoid square roots; for example, 50 gives 0.05 m and
    // a squared limit of 0.0025.
    final double distanceMoveMeter1 =
        dmCorrectTinVertex0Dialog.getDistanceMove() / 1000.0;
    Chk.wrt("DMCorrectTinVertex0Action::process11 distanceMoveMeter1 = " + distanceMoveMeter1);
    final double distanceMoveMeter2 = distanceMoveMeter1 * distanceMoveMeter1;
    //容器配列
    final Point3s[] point3sTin = pointCheckerTin.getPoint3sArray();
    final DataSetVertex[] dataSetVertex = new DataSetVertex[point3sTin.length];
    for (int indexTin = 0; indexTin < point3sTin.length; indexTin++) {
      dataSetVertex[indexTin] = (DataSetVertex)point3sTin[indexTin].getSource();
    }
    //それぞれの処理を実行
    if (dmCorrectTinVertex0Dialog.isConfirmValidPoint()) {
      // ＴＩＮの中で、ＤＭの頂点と一致している頂点を確定
      int counter0 = 0;
      // Stage status 100: a vertex whose exact XYZ is found among the DM points is accepted
      // unchanged, with no destination set, so its output keeps the source XY. Every stage skips
      // vertices whose status is already above 0, so a vertex is settled by the first enabled
      // stage that accepts it.
      for (int indexTin = 0; indexTin < dataSetVertex.length; indexTin++) {
        if (dataSetVertex[indexTin].percentPercent
          > PERCENT_000_DEFAULT) {
          continue;
        }
        final Point3s point3sDm =
            pointCheckerDm.searchPoint(
              dataSetVertex[indexTin].point3dSrc.x,
              dataSetVertex[indexTin].point3dSrc.y,
              dataSetVertex[indexTin].point3dSrc.z);
        if (point3sDm == null) {
          continue;
        }
        dataSetVertex[indexTin].percentPercent = PERCENT_100_VALID_VERTEX;
        counter0++;
      }
      Chk.wrt("DMCorrectTinVertex0Action::process11 counter0 = " + Fmt.insertComma(counter0)
        + " / " + Fmt.insertComma(dataSetVertex.length));
      landReport.report(
        Reportable.REPORT,
        fileOpenTinTxt.getName()
        + " " + "DMの頂点と一致している頂点を確定" + " = "
        +   Fmt.insertComma(counter0));
    }
    if (dmCorrectTinVertex0Dialog.isMoveToSheetCorner()) {
      // ＴＩＮの中で、ＤＭの四角形の4頂点の近傍(距離が移動距離以内)の頂点を固定化
      final Polyline2d polyline2dDm = dmData.getSheetRect().createPolyline2d();
      final int nPolygon = polyline2dDm.size();
      final double[] coordX = polyline2dDm.getX();
      final double[] coordY = polyline2dDm.getY();
      int counter1 = 0;
      for (int indexTin = 0; indexTin < dataSetVertex.length; indexTin++) {
        if (dataSetVertex[indexTin].percentPercent
          > PERCENT_000_DEFAULT) {
          continue;
        }
        double distanceMeter2Min = Double.MAX_VALUE;
        double minDistanceX = 0.0;
        double minDistanceY = 0.0;
        for (int indexPolyline = 0; indexPolyline < nPolygon - 1; indexPolyline++) {
          final double distanceX =
              dataSetVertex[indexTin].point3dSrc.x - coordX[indexPolyline];
          final double distanceY =
              dataSetVertex[indexTin].point3dSrc.y - coordY[indexPolyline];
          final double distanceMeter2 = distanceX * distanceX + distanceY * distanceY;
          if (distanceMeter2 < distanceMeter2Min) {
            distanceMeter2Min = distanceMeter2;
            minDistanceX = coordX[indexPolyline];
            minDistanceY = coordY[indexPolyline];
          }
        }
        // A vertex farther than the limit from every tested point stays at 0 for later stages;
        // with a 0.05 m limit, a vertex 0.03 m east and 0.04 m north of a corner has a squared
        // distance of 0.0009 + 0.0016 = 0.0025, which is not greater than the limit, so it still
        // qualifies.
        if(distanceMeter2Min > distanceMoveMeter2) {
          continue;
        }
        // The status is set even when the vertex already sits exactly on the corner, but a
        // destination is recorded, and counter1 increased, only when the vertex actually moves.
        dataSetVertex[indexTin].percentPercent = PERCENT_090_MOVE_TO_SHEET_CORNER;
        if (distanceMeter2Min != 0.0) {
          dataSetVertex[indexTin].setDstCoordinate(minDistanceX, minDistanceY);
          counter1++;
        }
      }
      Chk.wrt("DMCorrectTinVertex0Action::process11 to on sheet corner counter1 = "
        + Fmt.insertComma(counter1)
        + " / " + Fmt.insertComma(dataSetVertex.length));
      landReport.report(
        Reportable.REPORT,
        fileOpenTinTxt.getName() + " "
        + "DMの図郭の角に移動" + " = " + Fmt.insertComma(counter1));
    }
    if (dmCorrectTinVertex0Dialog.isConfirmOnSheet()) {
      // ＴＩＮの中で、ＤＭの図郭線上にある頂点を確定
      final Polyline2d polyline2dSheet = dmData.getSheetRect().createPolyline2d();
      final int nPolygon = polyline2dSheet.size();
      final double[] sheetPolygonX = polyline2dSheet.getX();
      final double[] sheetPolygonY = polyline2dSheet.getY();
      int counter2 = 0;
      for (int indexTin = 0; indexTin < dataSetVertex.length; indexTin++) {
        if (dataSetVertex[indexTin].percentPercent
          > PERCENT_000_DEFAULT) {
          continue;
        }
        // Stage status 80: a vertex already lying on the sheet outline is accepted without a
        // destination, so it keeps its source XY.
        if (!Geom2d.isOnPolyline(
          dataSetVertex[indexTin].point3dSrc.x, dataSetVertex[indexTin].point3dSrc.y,
          nPolygon, sheetPolygonX, sheetPolygonY, false, false)) {
          continue;
        }
        dataSetVertex[indexTin].percentPercent = PERCENT_080_VALID_SHEET;
        counter2++;
      }
      Chk.wrt("DMCorrectTinVertex0Action::process11 counter2 = " + Fmt.insertComma(counter2)
        + " / " + Fmt.insertComma(dataSetVertex.length));
      landReport.report(
        Reportable.REPORT,
        fileOpenTinTxt.getName()
          + " " + "DMの図郭線上にある頂点を確定" + " = "
          + Fmt.insertComma(counter2));
    }
    if (dmCorrectTinVertex0Dialog.isMoveToDmElem()) {
      // TINの中で、近くにある同じZ値のＤＭの頂点に移動
      int counter3 = 0;
      for (int indexTin = 0; indexTin < dataSetVertex.length; indexTin++) {
        if (dataSetVertex[indexTin].percentPercent
          > PERCENT_000_DEFAULT) {
          continue;
        }
        // Stage status 60: DM points within the limit radius of the source XY are fetched, and the
        // first returned point whose Z equals the vertex Z exactly becomes the destination; a null
        // result or no Z match leaves the vertex for the next stage.
        final Point3s[] listPoint3s =
            pointCheckerDm.listInCircleSort(
              dataSetVertex[indexTin].point3dSrc.x,
              dataSetVertex[indexTin].point3dSrc.y,
              distanceMoveMeter1);
        if (listPoint3s == null) {
          continue;
        }
        for (int indexResult = 0; indexResult < listPoint3s.length; indexResult++) {
          if(listPoint3s[indexResult].getZ()
            != dataSetVertex[indexTin].point3dSrc.z) {
            continue;
          }
          dataSetVertex[indexTin].percentPercent = PERCENT_060_MOVE_NEAR_VERTEX;
          dataSetVertex[indexTin].setDstCoordinate(
            listPoint3s[indexResult].x, listPoint3s[indexResult].y);
          counter3++;
          break;
        }
      }
      Chk.wrt("DMCorrectTinVertex0Action::process11 near point counter3 = "
        + Fmt.insertComma(counter3)
        + " / " + Fmt.insertComma(dataSetVertex.length));
      landReport.report(
        Reportable.REPORT,
        fileOpenTinTxt.getName() + " "
        + "近くのDMの同じZ値の頂点へ移動" + " = "
        +   Fmt.insertComma(counter3));
    }
    if (dmCorrectTinVertex0Dialog.isMoveToDmSheet()) {
      // 移動あるいはコピーポイントが固定できない場合
      //   TINの中で未確定の頂点は、移動ポイントを求めて
      //   近くのDMの四角形の辺上に移動する
      final Polyline2d polyline2dSheet = dmData.getSheetRect().createPolyline2d();
      final int nPolygon = polyline2dSheet.size();
      final double[] sheetPolygonX = polyline2dSheet.getX();
      final double[] sheetPolygonY = polyline2dSheet.getY();
      int counter4 = 0;
      for (int indexTin = 0; indexTin < dataSetVertex.length; indexTin++) {
        if (dataSetVertex[indexTin].percentPercent
          > PERCENT_000_DEFAULT) {
          continue;
        }
        // Stage status 20: getNearestPoint signals success by its return value and leaves the
        // nearest point on the outline in the static Geom2d.intersectionX and intersectionY
        // fields, so those fields are read immediately after the call.
        if (!Geom2d.getNearestPoint(
          dataSetVertex[indexTin].point3dSrc.x, dataSetVertex[indexTin].point3dSrc.y,
          nPolygon, sheetPolygonX, sheetPolygonY)) {
          continue;
        }
        final double pX = Geom2d.intersectionX;
        final double pY = Geom2d.intersectionY;
        final double distanceX = pX - dataSetVertex[indexTin].point3dSrc.x;
        final double distanceY = pY - dataSetVertex[indexTin].point3dSrc.y;
        final double distanceMeter2 = distanceX * distanceX + distanceY * distanceY;
        // Only moves within the limit are accepted; a vertex 0.1 m from the outline under a 0.05 m
        // limit has 0.01 > 0.0025 and stays unresolved.
        if(distanceMeter2 > distanceMoveMeter2) {
          continue;
        }
        dataSetVertex[indexTin].percentPercent = PERCENT_020_MOVE_SHEET_ALONE;
        dataSetVertex[indexTin].setDstCoordinate(pX, pY);
        counter4++;
      }
      Chk.wrt(
        "DMCorrectTinVertex0Action::process11 to on sheet count = " + Fmt.insertComma(counter4)
        + " / " + Fmt.insertComma(dataSetVertex.length));
      landReport.report(
        Reportable.REPORT,
        fileOpenTinTxt.getName() + " " + "近くのDMの図郭線上に移動" + " = "
        + Fmt.insertComma(counter4));
    }
    {
      // Counts the vertices still at status 0 after all enabled single-sheet stages; these are
      // drawn red in the TIFF unless process21 later moves them.
      int counter5 = 0;
      for (int indexTin = 0; indexTin < dataSetVertex.length; indexTin++) {
        if (dataSetVertex[indexTin].percentPercent
          > PERCENT_000_DEFAULT) {
          continue;
        }
        counter5++;
      }
      landReport.report(
        Reportable.REPORT,
        fileOpenTinTxt.getName() + " " + "図郭単体の処理で未確定なポイントの数" + " = "
        + Fmt.insertComma(counter5));
    }
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正
   * ＤＭ間で最近点となるコピーポイントがある
   * @param arrayDataSetFile 組のデータの配列
   */
  private void process20(
    final DataSetFile[] arrayDataSetFile) {
    //= 2ファイル以上の時、それぞれの最近点がコピー可能かもチェック
    for (int indexDm0 = 0; indexDm0 < arrayDataSetFile.length - 1; indexDm0++) {
      // Each unordered pair is processed in both directions so that each sheet's vertices can snap
      // toward the other's; the second call sees destinations the first call has just set, so
      // results can depend on array order.
      for (int indexDm1 = indexDm0 + 1; indexDm1 < arrayDataSetFile.length; indexDm1++) {
        process21(arrayDataSetFile[indexDm0], arrayDataSetFile[indexDm1]);
        process21(arrayDataSetFile[indexDm1], arrayDataSetFile[indexDm0]);
      }
    }
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正
   * ＤＭ間で最近点となるコピーポイントがある
   * @param dataSetFile0 組のデータ
   * @param dataSetFile1 組のデータ
   */
  private void process21(
    final DataSetFile dataSetFile0,
    final DataSetFile dataSetFile1) {
    //重複した図郭線上
    final Rect2d dmRect0 = dataSetFile0.dmData.getSheetRect();
    final Rect2d dmRect1 = dataSetFile1.dmData.getSheetRect();
    //重複した図郭線上
    final Polyline2d[] polyline2d2array =
        Polyline2dUtil.getOverlapPolyline(
          dmRect0.createPolyline2d(),
          dmRect1.createPolyline2d());
    if (polyline2d2array == null || polyline2d2array.length == 0) {
      return;
    }
    if (polyline2d2array.length > 1) {
      Chk.wrt("DMCorrectTinVertex0Action::process21 polyine2d2.length = " + polyline2d2array.length);
    }
    final int nPolygon2 = polyline2d2array[0].size();
    final double[] coordX2 = polyline2d2array[0].getX();
    final double[] coordY2 = polyline2d2array[0].getY();
    //処理
    final PointChecker pointCheckerTin0 = dataSetFile0.pointCheckerTin;
    final PointChecker pointCheckerTin1 = dataSetFile1.pointCheckerTin;
    final Point3s[] point3sTin0 = pointCheckerTin0.getPoint3sArray();
    final Point3s[] point3sTin1 = pointCheckerTin1.getPoint3sArray();
    // This is the same millimetre-to-metre conversion and squared limit as in process11.
    final double distanceMoveMeter
      = dmCorrectTinVertex0Dialog.getDistanceMove() / 1000.0;
    final double distanceMoveMeter2 = distanceMoveMeter * distanceMoveMeter;
    int counter = 0;
    // Only vertices of dataSetFile1 are moved; vertices of dataSetFile0 serve only as targets,
    // whatever their status.
    for (int indexTin1 = 0; indexTin1 < point3sTin1.length; indexTin1++) {
      //ＴＩＮ
      final DataSetVertex dataSetVertex1 = 
        (DataSetVertex)point3sTin1[indexTin1].getSource();
      // 頂点は100か90の場合は移動しない
      if (dataSetVertex1.percentPercent== PERCENT_100_VALID_VERTEX) {
        continue;
      }
      if (dataSetVertex1.percentPercent== PERCENT_090_MOVE_TO_SHEET_CORNER) {
        continue;
      }
      // The current position is the destination when a stage has already set one and the source
      // otherwise, so earlier moves are taken into account.
      final double targetX1
        = dataSetVertex1.point2dDst != null
          ? dataSetVertex1.point2dDst.x : dataSetVertex1.point3dSrc.x;
      final double targetY1
        = dataSetVertex1.point2dDst != null
          ? dataSetVertex1.point2dDst.y : dataSetVertex1.point3dSrc.y;
      final double targetZ1 = dataSetVertex1.point3dSrc.z;
      //頂点が二重化された図郭線上にあるか
      if (!Geom2d.isOnPolyline(
        targetX1, targetY1,
        nPolygon2, coordX2, coordY2,
        false, false)) {
        continue;
      }
      //近傍の最近点を求める
      boolean foundMinDistance2d
        = false;
      double distanceMin2 = 0.0;
      double distanceMinSrcX = 0.0;
      double distanceMinSrcY = 0.0;
      // This is a linear scan over every vertex of the other TIN: a candidate needs exactly the
      // same Z and must lie on the shared edge, and the nearest one by squared distance between
      // current positions wins; the found flag takes the first candidate so distanceMin2 needs no
      // sentinel start value.
      for (int indexTin0 = 0; indexTin0 < point3sTin0.length; indexTin0++) {
        //ＴＩＮ
        final DataSetVertex dataSetVertex0 = 
          (DataSetVertex)point3sTin0[indexTin0].getSource();
        final double targetX0
          = dataSetVertex0.point2dDst != null
            ? dataSetVertex0.point2dDst.x : dataSetVertex0.point3dSrc.x;
        final double targetY0
          = dataSetVertex0.point2dDst != null
            ? dataSetVertex0.point2dDst.y : dataSetVertex0.point3dSrc.y;
        if(targetZ1 != dataSetVertex0.point3dSrc.z) {
          continue;
        }
        //頂点が二重化された図郭線上にあるか
        if (!Geom2d.isOnPolyline(
          targetX0, targetY0,
          nPolygon2, coordX2, coordY2,
          false, false)) {
          continue;
        }
        //最近点との差
        final double distanceX = targetX1 - targetX0;
        final double distanceY = targetY1 - targetY0;
        final double distance2d = distanceX * distanceX + distanceY * distanceY;
        if (!foundMinDistance2d) {
          foundMinDistance2d = true;
          distanceMin2 = distance2d;
          distanceMinSrcX = targetX0;
          distanceMinSrcY = targetY0;
          continue;
        }
        if (distance2d < distanceMin2) {
          distanceMin2 = distance2d;
          distanceMinSrcX = targetX0;
          distanceMinSrcY = targetY0;
          continue;
        }
      }
      //最近点との差
      if (foundMinDistance2d && distanceMin2 <= distanceMoveMeter2) {
        //移動
        if(distanceMin2 == 0.0) {
          continue;
        }
        dataSetVertex1.setDstCoordinate(distanceMinSrcX, distanceMinSrcY);
        dataSetVertex1.percentPercent = PERCENT_040_MOVE_SHEET_TWO;
        counter++;
      }
    }
    // The count covers only vertices of dataSetFile1 that moved in this direction, and the file
    // names are reported in that order.
    landReport.report(
      Reportable.REPORT,
      "図郭線上で移動" + " "
      + dataSetFile0.fileOpenTinTxt.getName() + " "
      + dataSetFile1.fileOpenTinTxt.getName() + " "
      + "頂点数=" + Fmt.insertComma(counter));

  }
  /**
   * ＴＩＮのＸＹ座標
   * 外枠の外に残っている頂点
   * @param arrayDataSetFile 組のデータの配列
   * @param checkInfo0 比較情報配列
   */
  private void process30(
    final DataSetFile[] arrayDataSetFile,
    final CheckInfo checkInfo0) {
    // Each pair is checked on its own against its own sheet rectangle.
    for (int index = 0; index < arrayDataSetFile.length; index++) {
      process31(arrayDataSetFile[index], checkInfo0);
    }
  }
  /**
   * ＴＩＮのＸＹ座標
   * 外枠の外に残っている頂点
   * @param dataSetFile 組のデータ
   * @param checkInfo0 比較情報配列
   */
  private void process31(
    final DataSetFile dataSetFile,
    final CheckInfo checkInfo0) {
    Chk.wrt("DMCorrectTinVertex0Action::process31 called " + dataSetFile.fileOpenTinTxt.getName());
    final DMData dmData = dataSetFile.dmData;
    final Rect2d rectDm = dmData.getSheetRect();
    int count = 0;
    final Point3s[] point3sTin = dataSetFile.pointCheckerTin.getPoint3sArray();
    for (int indexTin = 0; indexTin < point3sTin.length; indexTin++) {
      //ＴＩＮ
      final DataSetVertex dataSetVertex = 
        (DataSetVertex)point3sTin[indexTin].getSource();
      // The current position is used, so a vertex that an earlier stage moved onto the outline is
      // judged by where it now is.
      final double targetX = dataSetVertex.point2dDst != null
          ? dataSetVertex.point2dDst.x : dataSetVertex.point3dSrc.x;
      final double targetY = dataSetVertex.point2dDst != null
          ? dataSetVertex.point2dDst.y : dataSetVertex.point3dSrc.y;
      //XY矩形と非矩形ポリゴンの判定
      if(rectDm.isInsideOn(targetX, targetY)) {
        continue;
      }
      Chk.wrt("DMCorrectTinVertex0Action::process31 find outside");
      final double targetZ = dataSetVertex.point3dSrc.z;
      final String messageText
        = "図郭の外側に残っているTINの頂点" + " " + dataSetFile.fileOpenTinTxt.getName();
      final Point3d point3d = new Point3d(
        targetX,
        targetY,
        targetZ);
      count++;
      checkInfo0.addInfo(
        count, messageText, point3d,
          point3d);
    }
    // The total is a plain report line when it is zero and a warning otherwise.
    if (count == 0) {
      landReport.report(
        Reportable.REPORT,
        dataSetFile.fileOpenTinTxt.getName()
          +  " "
          + "図郭の外側に残っているTINの頂点数" + " = "
          + Fmt.insertComma(count));
    } else {
      landReport.report(
        Reportable.WARNING,
        dataSetFile.fileOpenTinTxt.getName()
          +  " "
          + "図郭の外側に残っているTINの頂点数" + " = "
          + Fmt.insertComma(count));
    }
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正
   * ファイルに出力
   * @param arrayDataSetFile 組のデータの配列
   * @param fileSaveTinDir 出力のフォルダ
   * @param fileSaveTifDir 出力のフォルダ
   */
  private void process40(
    final DataSetFile[] arrayDataSetFile,
    final File fileSaveTinDir,
    final File fileSaveTifDir) {
    // Each pair is written independently, so a failure in one pair does not stop the others.
    for (int indexDataSetFile = 0; indexDataSetFile < arrayDataSetFile.length; indexDataSetFile++) {
      process41(arrayDataSetFile[indexDataSetFile], fileSaveTinDir, fileSaveTifDir);
    }
  }
  /**
   * ＴＩＮ(.txt)のＸＹ座標を補正
   * ファイルに出力
   * @param dataSetFile 組のデータ
   * @param fileSaveTinDir 出力のフォルダ
   * @param fileSaveTifDir 出力のフォルダ
   */
  private void process41(
    final DataSetFile dataSetFile,
    final File fileSaveTinDir,
    final File fileSaveTifDir) {
    //面積が０の三角形ポリゴンを削除
    final boolean isRemoveAreaZero =
        dmCorrectTinVertex0Dialog.isRemoveAreaZero();
    //面積がマイナスの三角形ポリゴンを削除
    final boolean isRemoveAreaMinus =
        dmCorrectTinVertex0Dialog.isRemoveAreaMinus();
    // Triangles are rebuilt from the original triangle list, so each output triangle keeps its
    // corner order and only the XY of its corners changes.
    final TriPoint[] arrayTinTriPoint = dataSetFile.triPoint;
    final PointChecker pointCheckerDmDst = dataSetFile.pointCheckerTin;
    final ArrayList<TriPoint> listTinTriPointDst =
        new ArrayList<TriPoint>(arrayTinTriPoint.length);
    for (int indexTin = 0; indexTin < arrayTinTriPoint.length; indexTin++) {
      //最終座標
      final TriPoint triPointDst =
          process42(
              arrayTinTriPoint[indexTin],
              pointCheckerDmDst);
      // If any corner cannot be found in the vertex index, the whole pair is abandoned, and
      // neither its TIN nor its TIFF is written.
      if (triPointDst == null) {
        ErrorLog.println("DMCorrectTinVertex0Action::process41 point3s is null");
        return;
      }
      //面積が０の三角形ポリゴンを削除
      final double area = triPointDst.getArea2D();
      if (area == 0.0
      && isRemoveAreaZero) {
        continue;
      }
      //マイナス
      if (area < 0.0
          && isRemoveAreaMinus) {
        continue;
      }
      listTinTriPointDst.add(triPointDst);
    }
    // When filtering removes every triangle, nothing is written for this pair, not even the TIFF.
    if (listTinTriPointDst.isEmpty()) {
      landReport.report(
        Reportable.WARNING,
        dataSetFile.fileOpenTinTxt.getName() + " "
        + "保存できる三角ポリゴンがありません");
      return;
    }
    //ＴＩＮの保存
    final TriPoint[] arrayTinTriPointDst =
        TriPointUtil.systemArraycopy(listTinTriPointDst);
    //コピー
    if (fileSaveTinDir != null) {
      // The output keeps the input file name inside the output folder, and the license flag from
      // processDialog is passed on to the writer.
      final String fileName = dataSetFile.fileOpenTinTxt.getName();
      final File fileTinTxt = new File(fileSaveTinDir, fileName);
      TINTxtWriterUtil.saveTinTxt(
        arrayTinTriPointDst,
        fileTinTxt,
        hasLicense,
        landReport);
    }
    //ＴＩＦ
    if (fileSaveTifDir != null) {
      // The TIFF uses the TIN body name with a .tif extension and draws every distinct vertex of
      // the pair, independent of which triangles were filtered out.
      final DataSetVertex[] dataSetVertex = dataSetFile.getDataSetVertex();
      final String bodyName = StringUtil.getBodyName(dataSetFile.fileOpenTinTxt.getName());
      final File fileSaveTif = new File(fileSaveTifDir, bodyName + ".tif");
      processSaveTif(dataSetFile.dmData, dataSetVertex, fileSaveTif);
    }
  }
  /**
   * 最終座標
   * @param triPointDm
   * @param pointCheckerDmDst
   * @return
   */
  private TriPoint process42(
    final TriPoint triPointDm,
    final PointChecker pointCheckerDmDst) {
    //頂点座標
    final Point3d tin0 = process43(triPointDm.apex0, pointCheckerDmDst);
    final Point3d tin1 = process43(triPointDm.apex1, pointCheckerDmDst);
    final Point3d tin2 = process43(triPointDm.apex2, pointCheckerDmDst);
    if (tin0 == null) {
      return null;
    }
    if (tin1 == null) {
      return null;
    }
    if (tin2 == null) {
      return null;
    }
    //三角形ポリゴン
    return new TriPoint(tin0, tin1, tin2);
  }
  /**
   * 最終座標
   * @param tin
   * @param pointCheckerDmDst
   * @return
   */
  private Point3d process43(
    final Point3d tin,
    final PointChecker pointCheckerDmDst) {
    // TINの座標から、記録した座標を求める
    final Point3s point3s =
      pointCheckerDmDst.searchPoint(tin.x, tin.y, tin.z);
    if (point3s == null) {
      ErrorLog.println("DMCorrectTinVertex0Action::process43 point3s is null");
      return null;
    }
    final DataSetVertex dataSetVertex =
        (DataSetVertex)point3s.getSource();
    //DMから取得したXY座標
    Point3d tinDst = null;
    // A moved vertex takes the destination XY and keeps its source Z; no stage ever changes Z.
    if( dataSetVertex.point2dDst != null) {
      //移動した座標の場合
      tinDst = new Point3d(
        dataSetVertex.point2dDst.x,
        dataSetVertex.point2dDst.y,
        dataSetVertex.point3dSrc.z);
    } else {
      //最初からある頂点の場合
      tinDst = new Point3d(
        dataSetVertex.point3dSrc.x,
        dataSetVertex.point3dSrc.y,
        dataSetVertex.point3dSrc.z);
    }
    //小数点以下3位まで四捨五入
    final String formatedX = Fmt.fmt(tinDst.x, DECIMAL_PLACE_3);
    final String formatedY = Fmt.fmt(tinDst.y, DECIMAL_PLACE_3);
    tinDst.x = StringUtil.parseDouble(formatedX);
    tinDst.y = StringUtil.parseDouble(formatedY);
    return tinDst;
  }
  /**
   * TINのＰＣ
   * @param fileOpenTinTxt
   * @param tinTriPoint
   * @param checkInfo0 比較情報配列(ログ用)
   * @return
   */
  private PointChecker creatPointCheckerTin(
    final File fileOpenTinTxt,
    final TriPoint[] tinTriPoint,
    final CheckInfo checkInfo0) {
    //三次元の要素
    final Rect2d tinRect = new Rect2d();
    // The index bounds are grown over all triangles so that every corner falls inside the
    // checker's extent.
    tinRect.expand(tinTriPoint);
    final PointChecker pointCheckerTin =
        new PointChecker(
          tinRect,
          // ３点あるけど、かなり重複する×２倍で作れば要素が生成されない
          tinTriPoint.length * 2);
    final Point3d[] point3dTin = new Point3d[3];
    for (int index = 0; index < point3dTin.length; index++) {
      point3dTin[index] = new Point3d();
    }
    final Point3d point3dTemp = new Point3d();
    int countAdd = 0;
    for (int indexTin = 0; indexTin < tinTriPoint.length; indexTin++) {
      //三次元
      point3dTin[0] = tinTriPoint[indexTin].apex0;
      point3dTin[1] = tinTriPoint[indexTin].apex1;
      point3dTin[2] = tinTriPoint[indexTin].apex2;
      //２次元の要素
      for (int indexPoint3dTin = 0; indexPoint3dTin < 3; indexPoint3dTin++) {
        // Triangles share corners, so each XYZ is looked up before it is added. Only the first
        // occurrence creates a DataSetVertex, and every triangle using that corner later resolves
        // to the same object, so one status and one destination apply to all of them; for example,
        // two triangles sharing an edge give six corners but four entries.
        final Point3s point3sTin =
            pointCheckerTin.searchPoint(
                point3dTin[indexPoint3dTin].x,
                point3dTin[indexPoint3dTin].y,
                point3dTin[indexPoint3dTin].z);
        if (point3sTin != null) {
          continue;
        }
        // DataSetVertexを作成
        final DataSetVertex dataSetVertex = new DataSetVertex(
          point3dTin[indexPoint3dTin].x,
          point3dTin[indexPoint3dTin].y,
          point3dTin[indexPoint3dTin].z);
        pointCheckerTin.addPoint(
          point3dTin[indexPoint3dTin].x,
          point3dTin[indexPoint3dTin].y,
          point3dTin[indexPoint3dTin].z,
          dataSetVertex,
          false);
        countAdd++;
      }
    }
    Chk.wrt("DMCorrectTinVertex0Action::creatPointCheckerTin countAdd = " + Fmt.insertComma(countAdd));

    // countAdd equals the number of distinct XYZ corners, which is also the length of the array
    // that process11 works on.
    landReport.report(
      Reportable.REPORT,
      fileOpenTinTxt.getAbsolutePath() + " "
        + "三角形の座標の総数(異なるXY) = "
        + Fmt.insertComma(countAdd));
    return pointCheckerTin;
  }
  /**
   * 組のデータ
   */
  private class DataSetFile {
    /**
     * TINのファイル
     */
    File fileOpenTinTxt;
    /**
     * TINの三角ポリゴン
     */
    TriPoint[] triPoint;
    /**
     * 最初のTINの頂点
     */
    PointChecker pointCheckerTin;
    /**
     * DMのファイル
     */
    File fileOpenDm;
    /**
     * DMのデータ
     */
    DMData dmData;
    /**
     * DMの三次元要素
     */
    PointChecker pointCheckerDm;
    /**
     * 組のデータに格納された DataSetVertex 配列を得る
     * @return DataSetVertex 配列
     */
    DataSetVertex[] getDataSetVertex() {
      // A new array is returned on each call, but its elements are the same DataSetVertex objects
      // held by the checker, so the TIFF sees every status set by process11 and process21.
      final Point3s[] point3sTin = pointCheckerTin.getPoint3sArray();
      final DataSetVertex[] dataSetVertex = new DataSetVertex[point3sTin.length];
      for (int indexTin = 0; indexTin < point3sTin.length; indexTin++) {
        dataSetVertex[indexTin] = (DataSetVertex)point3sTin[indexTin].getSource();
      }
      return dataSetVertex;
    }
  }
  /**
   * 各頂点に付加する状態に関するデータ
   */
  private class DataSetVertex {
    /**
     * 最初のTINの頂点
     */
    final Point3d point3dSrc;
    /**
     * 最終座標に達しているかどうかをパーセントで示す
     */
    int percentPercent = PERCENT_000_DEFAULT;
    /**
     * 最終座標
     */
    Point2d point2dDst = null;
    /**
     * コンストラクタ
     * @param x X座標
     * @param y Y座標
     * @param z Z座標
     */
    DataSetVertex(
      final double x,
      final double y,
      final double z) {
      // Source coordinates are fixed at construction and moves go into point2dDst instead, so the
      // original position stays available as the lookup key and for the TIFF.
      point3dSrc = new Point3d(x, y, z);
    }
    /**
     * 最終座標を指定
     * @param x
     * @param y
     */
    void setDstCoordinate(
      final double x,
      final double y) {
      // Each call replaces any earlier destination, so a later stage such as process21 overrides
      // an earlier move; a non-null destination is what process43 and the position checks use to
      // recognise a moved vertex.
      point2dDst = new Point2d(x, y);
    }
  }
  /**
   * TIFF形式で出力
   * @param dmData DM情報
   * @param tinDataSetVertex TINの頂点のデータ
   * @param saveTif TIFFファイル
   */
  private void processSaveTif(
    final DMData dmData,
    final DataSetVertex[] tinDataSetVertex,
    final File saveTif) {
    // The image covers the sheet rectangle grown by half a metre on every side, so vertices on the
    // outline do not land on the very edge of the picture.
    final Rect2d rectOriginal = dmData.getSheetRect();
    final Rect2d rect = new Rect2d(
        rectOriginal.minX - 0.5,
        rectOriginal.minY - 0.5,
        rectOriginal.maxX + 0.5,
        rectOriginal.maxY + 0.5);

    // The size is the grown width divided by DOT_PER_METER and then truncated, and the extra 0.001
    // keeps floating error from losing a pixel: a 400 m sheet gives 401 + 0.001 = 401 pixels, and
    // a width that computes as 400.9999999 still gives 401.
    final int sizeX = (int) ((rect.maxX - rect.minX + 0.001) / DOT_PER_METER);
    final int sizeY = (int) ((rect.maxY - rect.minY + 0.001) / DOT_PER_METER);

    Chk.wrt("DMCorrectTinVertex0Action::processSaveTif sizeX = " + Fmt.insertComma(sizeX));
    Chk.wrt("DMCorrectTinVertex0Action::processSaveTif sizeY = " + Fmt.insertComma(sizeY));

    final int COLOR_RED = Color.RED.getRGB();
    final int COLOR_BLUE = Color.BLUE.getRGB();
    final int COLOR_CYAN = Color.CYAN.getRGB();
    final int COLOR_GREEN = Color.GREEN.getRGB();
    final int COLOR_GRAY = Color.GRAY.getRGB();
    final int COLOR_BLACK = Color.BLACK.getRGB();
    final int COLOR_WHITE = Color.WHITE.getRGB();

    final BufferedImage bufferedImage =
      new BufferedImage(sizeX, sizeY, BufferedImage.TYPE_INT_ARGB);

    // Every pixel starts white, so only vertex pixels carry a status colour.
    for (int indexX = 0; indexX < sizeX; indexX++) {
      for (int indexY = 0; indexY < sizeY; indexY++) {
        bufferedImage.setRGB(indexX, indexY, COLOR_WHITE);
      }
    }
    int countDone = 0;
    int countYet = 0;
    for (int indexTin = 0; indexTin < tinDataSetVertex.length; indexTin++) {
      final DataSetVertex dataSetVertex = tinDataSetVertex[indexTin];
      final int COLOR;
      // Red marks unresolved vertices (status 0) or an unknown status; green marks single-sheet
      // edge moves; cyan marks moves to a corner, to a DM vertex or across sheets; blue marks
      // vertices accepted in place.
      switch(dataSetVertex.percentPercent) {
      case PERCENT_000_DEFAULT:
        COLOR = COLOR_RED;
        break;
      case PERCENT_020_MOVE_SHEET_ALONE:
        COLOR = COLOR_GREEN;
        break;
      case PERCENT_040_MOVE_SHEET_TWO:
        COLOR = COLOR_CYAN;
        break;
      case PERCENT_060_MOVE_NEAR_VERTEX:
        COLOR = COLOR_CYAN;
        break;
      case PERCENT_080_VALID_SHEET:
        COLOR = COLOR_BLUE;
        break;
      case PERCENT_090_MOVE_TO_SHEET_CORNER:
        COLOR = COLOR_CYAN;
        break;
      case PERCENT_100_VALID_VERTEX:
        COLOR = COLOR_BLUE;
        break;
      default:
        ErrorLog.println("DMCorrectTinVertex0Action::processSaveTif unknown percentPercent");
        COLOR = COLOR_RED;
        break;
      }
      // Pixels are placed by the source position, not the destination, so the image shows where
      // each vertex started; offsets are measured from the grown rectangle's minimum corner.
      final double xf = dataSetVertex.point3dSrc.x - rect.minX;
      final double yf = dataSetVertex.point3dSrc.y - rect.minY;
      if (xf < 0.0) {
        Chk.wrt("DMCorrectTinVertex0Action::processSaveTif dx = " + xf);
      }
      if (yf < 0.0) {
        Chk.wrt("DMCorrectTinVertex0Action::processSaveTif dy = " + yf);
      }
      // Adding 0.5 before truncation rounds non-negative offsets to the nearest pixel, and the
      // clamps keep outside vertices on the border instead of letting setRGB throw; a vertex on
      // the right edge of a 400 m sheet gives 400.5 + 0.5 = 401, which is clamped to 400.
      int x = (int) ((xf / DOT_PER_METER) + 0.5);
      int y = (int) ((yf / DOT_PER_METER) + 0.5);
      if (x < 0) {
        x = 0;
      } else if (x >= sizeX) {
        x = sizeX - 1;
      }
      if (y < 0) {
        y = 0;
      } else if (y >= sizeY) {
        y = sizeY - 1;
      }
      // 画像のY軸は下向き
      bufferedImage.setRGB(x, sizeY - y - 1, COLOR);
    }
    Chk.wrt("DMCorrectTinVertex0Action::processSaveTif countDone="
      + Fmt.insertComma(countDone));
    Chk.wrt("DMCorrectTinVertex0Action::processSaveTif countYet="
      + Fmt.insertComma(countYet));

    // The world file is written only when the image was saved, and it uses the same grown
    // rectangle and pixel counts so the image lines up with the map coordinates.
    if (ImageUtil.saveImageFile(bufferedImage, saveTif, landReport)) {
      landReport.reportSave(saveTif, "サイズ=" + sizeX + "x" + sizeY);
      TFWDataUtil.writeWorldFile(
        saveTif,
        rect,
        sizeX,
        sizeY,
        landReport);
    }
    appMediator.showReportLastRow();
  }
}
