/*
 * For each polygon in a sheet shapefile, builds a TIN from the elevation-bearing lines and points
 * of every shapefile in an input folder. It clips that TIN to the sheet, writes it as a text TIN
 * file, and writes a CSV of elevations sampled on a regular grid inside a region polygon.
 * actionPerformed checks the license and shows the dialog, then hands off to a worker thread that
 * runs process0 through process5 for each sheet record in turn. The dialog field supplies every
 * path and parameter, and the inherited measure fields carry progress and cancellation to the
 * monitor. In elevation-shift mode, setupNearestGrid0 must tag the reference points before the
 * sampling loop compares those tags.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipLoop;
import ixdefen.main.AppMediator;
import ixdefen.main.DataProcess;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 図郭別TIN・DEM保存
 **/
public class SHPCreateTinInsideSheetAction
    extends MeasurableAction
{
  private static final long
      serialVersionUID = 1;

  private static final String
      MENU_NAME = "図郭別TIN・DEM保存";

  /**
   * Tile capacities: POINT_PER_TILE sizes the PointChecker used for elevation shifting, and
   * POLYGON_PER_TILE sizes the TriPointTile that receives each sheet's raw TIN.
   */
  private final static int
      POINT_PER_TILE = 30,
      POLYGON_PER_TILE = 30;

  /**
   * Attribute of each sheet record whose value names both output files and appears in the progress
   * text; a missing field only triggers a warning.
   */
  private final static String
      FIELD_NAME_FILE_NAME= "name";

  /**
   * Created on the first action and reused afterwards; the worker thread reads its getters while
   * processing, so its values must stay as the user left them.
   */
  private SHPCreateTinInsideSheetDialog
      shpCreateTinInsideSheetDialog;

  /**
   * Becomes true when the option check succeeds; its negation is passed to the TIN writer as
   * noLicense.
   */
  private boolean
      hasLicense;
  private AppMediator
      appMediator;

  public SHPCreateTinInsideSheetAction(final boolean
      argHasLicense,
      final AppMediator argAppMediator)
  {
    super(MENU_NAME + "...");
    hasLicense = argHasLicense;
    appMediator = argAppMediator;
  }

  /*
   * actionPerformed
   */
  public void actionPerformed(final ActionEvent
      event)
  {
    // Single-pass block used for early exits: the option or a held license skips the prompt,
    // otherwise the user must accept a partial save. Declining returns before the monitor is
    // initialized or the dialog is shown.
    do
    {
      if (OptOpt.optionAerotech())
      {
        hasLicense = true;
        break;
      }

      if (hasLicense)
      {
        break;
      }

      final boolean
          canRun = appMediator.showConfirmDialog(MENU_NAME,
          "ライセンスが設定されていないので、一部のデータしか保存しません");
      if (canRun)
      {
        break;
      }

      return;
    } while (false);

    super.measureInitialize();
    appMediator.popReportPanel();
    final LandFrame
        landFrame = appMediator.getLandFrame();

    // 図郭別TIN・DEM保存のダイアログ表示
    if (shpCreateTinInsideSheetDialog == null)
    {
      // The first call builds, packs and centres the dialog; later calls only call initialize on
      // the existing instance.
      shpCreateTinInsideSheetDialog =
          new SHPCreateTinInsideSheetDialog(MENU_NAME,
          appMediator, landFrame);

      shpCreateTinInsideSheetDialog.initialize();
      shpCreateTinInsideSheetDialog.pack();
      shpCreateTinInsideSheetDialog.setLocationToCenter(landFrame);
    }
    else
    {
      shpCreateTinInsideSheetDialog.initialize();
    }

    shpCreateTinInsideSheetDialog.show();

    // isOK is read as soon as show returns; a cancelled dialog ends the action with nothing
    // started.
    if (!shpCreateTinInsideSheetDialog.isOK())
    {
      return;
    }

    appMediator.messageToStatusbar(null);
    // The processing runs on its own thread so this event handler returns at once; nothing waits
    // for or joins that thread.
    spawn();
  }

  private void spawn()
  {
    final Runnable
        runnable = new Runnable()
    {
      public void run()
      {
        process0();
      }
    };

    final Thread
        thread = new Thread(runnable);
    thread.start();
  }

  private void process0()
  {
    final LandFrame
        landFrame = appMediator.getLandFrame();
    final Cursor
        cursorStored = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    // The monitor polls this action's inherited measure fields (count, current index, label,
    // cancel flag) while process1 runs on the current worker thread.
    new MonitorMulti(SHPCreateTinInsideSheetAction.this,
        MENU_NAME).spawn(
        appMediator.getLandFrame());

    try
    {
      process1();
    }
    catch (final OutOfMemoryError
        ex)
    {
      // Only OutOfMemoryError is caught here; it is reported to the log and a dialog, and any
      // other throwable propagates out of the thread after the finally block.
      ex.printStackTrace();
      System.gc();

      final LandReport
          landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING,
          "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);

      final String
          message = "メモリ不足で処理を中断しました";
      appMediator.showWarningDialog(message);
    }
    finally
    {
      // Runs on both success and failure, so the cursor is restored and measureProcessDone tells
      // the monitor that the work has finished.
      landFrame.setCursor(cursorStored);
      measureProcessDone = true;
    }
  }

  private void process1()
  {
    // バグ追跡用報告時間測定などの設定
    final Performance
        performance = new Performance();
    final LandReport
        landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT,
        MENU_NAME + "開始...");
    String
        processName = MENU_NAME;
    appMediator.messageToStatusbar(processName + "開始...");

    // チェック結果情報初期化
    final CheckInfo
        checkedInfo = new CheckInfo(1000);
    final CheckInfo
        confirmInfo = new CheckInfo(1000);

    // process2 does all the per-sheet work; its return value only decides whether reference
    // coordinates are set below.
    final Point3d
        refPoint = process2(checkedInfo,
        confirmInfo);
    // Reference coordinates are updated only when a point came back and no map data is loaded yet,
    // with both datum and EPSG ids given as 0.
    do
    {
      if (refPoint == null)
      {
        break;
      }

      if (DataProcess.hasMapData(appMediator))
      {
        break;
      }

      // 地図データがなければ、基準点座標を設定
      final int
          datumId = 0,
          epsgId = 0;
      appMediator.updateRefCoord(refPoint, datumId,
          epsgId);
    } while (false);

    // A cancelled run keeps the previous check results, because neither CheckInfo is stored.
    if (measureCanceled)
    {
      // 処理が途中でキャンセルされた場合
      landReport.report(Reportable.WARNING,
          "処理が途中でキャンセルされました");
    }
    else
    {
      // 処理が途中でキャンセルされない場合

      // チェック結果を保存
      appMediator.setCheckInfoChecked(checkedInfo,
          processName); // チェック済のはず
      appMediator.setCheckInfoConfirm(confirmInfo); // 確認のはず

      // 座標リストパネル表示
      if (checkedInfo.size() > 0)
      { // チェック済データがあれば、座標リストパネルを表示する
        // Only one coordinate-list panel opens: checked entries take priority over confirmation
        // entries.
        appMediator.popCoordListPanelChecked1();
      }
      else if (confirmInfo.size() > 0)
      { // 確認データがあれば、座標リストパネルを表示する
        appMediator.popCoordListPanelConfirm();
      }
    }

    // The redraw and the closing report run whether or not the run was cancelled.
    appMediator.updateDraw();
    appMediator.draw2D();

    // 報告時間測定
    performance.report(landReport);
    landReport.report(Reportable.REPORT,
        MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR,
        performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME + "終了");

    appMediator.showReportLastRow();
  }

  /**
   * Inputs are read in a fixed order (folder shapefiles, region, sheet), and the first failure
   * returns null with a warning from this method or the reader. The region TIN is built once and
   * shared by every sheet, and the cancel flag is checked before each record.
   */
  private Point3d process2(final CheckInfo
      checkedInfo, final CheckInfo
      confirmInfo)
  {
    final LandReport
        landReport = appMediator.getLandReport();
    final SHPData[]
        shpDataArrayOrg = readShpOrg();
    if (shpDataArrayOrg == null)
    {
      return null;
    }

    final String
        fileNameRegion = shpCreateTinInsideSheetDialog.getInputShpRegion();
    final File
        fileRegion = new File(fileNameRegion);
    final SHPData
        shpDataRegion = SHPReadAction.readShpFile(fileRegion,
        true, appMediator);
    if (shpDataRegion == null)
    {
      return null;
    }
    // The region has to be a polygon because its TIN serves as the inside test for every sample
    // point in process5.
    if (!shpDataRegion.isPolygon())
    {
      landReport.report(Reportable.WARNING,
          fileRegion.getAbsolutePath() +
          "はポリゴンのシェープファイルではありません");
      return null;
    }

    final String
        fileNameSheet = shpCreateTinInsideSheetDialog.getInputShpSheet();
    final File
        fileSheet = new File(fileNameSheet);
    final SHPData
        shpDataSheet = SHPReadAction.readShpFile(fileSheet,
        true, appMediator);
    if (shpDataSheet == null)
    {
      return null;
    }
    // Processing continues without the field; output names and progress labels then use whatever
    // getAttributeString returns for it.
    if (!shpDataSheet.getDbfData().hasFieldName(FIELD_NAME_FILE_NAME))
    {
      landReport.report(Reportable.WARNING,
          fileNameSheet +
          "にはフィールド「" + FIELD_NAME_FILE_NAME + "」がありません");
      // 処理を継続する
    }

    final TriPointTile
        tinRegion = SHPTinUtil.createPolygonTin(shpDataRegion,
        landReport);

    final SHPRecord[]
        recordArraySheet = shpDataSheet.getRecordArrayAlive();
    if (recordArraySheet == null)
    {
      landReport.report(Reportable.WARNING,
          fileSheet.getAbsolutePath() + "にはレコードがありません");
      return null;
    }

    // Progress example: with 12 records, the third iteration sets the label "3/12 <name>" and the
    // current count to 2.
    measureCountAll = recordArraySheet.length;

    for (int recordNo = 0; recordNo < recordArraySheet.length;
         recordNo++)
    {
      if (measureCanceled)
      {
        break;
      }

      measureString0 = (recordNo + 1) + "/" + recordArraySheet.length +
          " " + recordArraySheet[recordNo].
          getAttributeString(FIELD_NAME_FILE_NAME);
      measureCountCurrent = recordNo;

      process3(recordArraySheet[recordNo],
          shpDataArrayOrg, tinRegion);
    }

    return null;
  }

  // 多角形枠1つに対する処理
  private void process3(final SHPRecord
      recordSheet,
      final SHPData[]
          shpDataArrayOrg, final TriPointTile
          tinRegion)
  {
    final LandReport
        landReport = appMediator.getLandReport();
    // Only records with exactly one alive polyline are processed. A null array returns silently;
    // any other count is warned about and skipped.
    final SHPPolyline[]
        shpPolylineSheetArray = recordSheet.getShpPolylineAlive();
    if (shpPolylineSheetArray == null)
    {
      return; // エラー
    }

    if (shpPolylineSheetArray.length != 1)
    {
      landReport.report(Reportable.WARNING,
          "図郭のシェープファイルに要素の数が" + shpPolylineSheetArray.length +
          "で、1ではないレコードがあります");
      return;
    }

    final SHPPolyline
        shpPolylineSheet = shpPolylineSheetArray[0];

    // 図郭内のTIN作成
    final TriPointTile
        tinSheet = createTinInSheet(shpPolylineSheet,
        shpDataArrayOrg, tinRegion);
    // No TIN means neither the CSV nor the TIN file is written for this sheet. The elevation-shift
    // checker, the CSV and the TIN file follow in that order, all from this same tinSheet.
    if (tinSheet == null)
    {
      return;
    }

    // もし標高シフトモードならば、近くに標高点があるかを調べる
    final PointChecker
        pointCheckerUnit = (shpCreateTinInsideSheetDialog.isElevationShift() ?
                            createPointCheckerInSheet(
        shpPolylineSheet, shpDataArrayOrg) : null);

    // DEMを計算
    process4(shpPolylineSheet, tinRegion, tinSheet, pointCheckerUnit);

    // TINファイルにする
    saveTinFile(shpPolylineSheet, tinSheet);
  }

  // DEMのCSVファイルを保存する
  private boolean process4(final SHPPolyline
      shpPolylineSheet,
      final TriPointTile
          tinRegion, final TriPointTile
          tinSheet, final PointChecker
          pointCheckerUnit)
  {
    // The CSV goes into the DEM output folder as the attribute's body name plus ".csv"; an
    // existing file of that name is truncated by FileOutputStream.
    final LandReport
        landReport = appMediator.getLandReport();
    final String
        fileName = StringUtil.getBodyName(
        shpPolylineSheet.getAttributeString(FIELD_NAME_FILE_NAME)) +
        ".csv";
    final String
        folderName = shpCreateTinInsideSheetDialog.getOutputDemCsv();
    final File
        folder = new File(folderName),
        file = new File(folder, fileName);

    try
    {
      final FileOutputStream
          fos = new FileOutputStream(file);
      final BufferedOutputStream
          bos = new BufferedOutputStream(fos);
      final PrintStream
          ps2 = new PrintStream(bos);

      // process5 writes every line and returns the count of lines written; close then flushes the
      // buffered stream before success is reported.
      final int
          pointCount = process5(shpPolylineSheet,
          tinRegion, tinSheet, pointCheckerUnit, file, ps2);

      ps2.close();
      landReport.report(Reportable.GOODNEWS,
          file.getAbsolutePath() + "を保存しました 点数=" + pointCount);
      return true;
    }
    catch (final FileNotFoundException
        ex)
    {
      // Raised when the file cannot be created, for example when the output folder does not exist;
      // the sheet's TIN file is still written afterwards by process3.
      landReport.report(Reportable.WARNING,
          file.getAbsolutePath() + "を保存のため開くことができません");
      return false;
    }
    catch (final IOException
        ex)
    {
      landReport.report(Reportable.WARNING,
          file.getAbsolutePath() + "保存でエラーが発生しました");
      return false;
    }
  }

  // process4()のCSVファイルに点を出力する部分
  private int process5(final SHPPolyline
      shpPolylineSheet,
      final TriPointTile tinRegion, final TriPointTile
          tinSheet,
      final PointChecker
          pointCheckerUnit, final File
          file, final PrintStream
          ps2)
  {
    // Samples a grid anchored at the sheet's bounding-rectangle minimum with the dialog's pitch.
    // Each sample inside the region is interpolated on the sheet TIN and can be replaced by a
    // nearby reference elevation.
    final LandReport
        landReport = appMediator.getLandReport();
    // サンプリング間隔を取得
    final double
        pitch = shpCreateTinInsideSheetDialog.getSamplingPitch();

    // 図郭の範囲からループ用の開始座標，終了座標を設定
    final Rect2d
        rectSheet = new Rect2d();
    // The sampling grid covers the whole bounding rectangle; points outside the actual sheet shape
    // can only drop out through the region and TIN tests below.
    shpPolylineSheet.getRectangle(rectSheet);

    // 近くの標高点を検索する距離
    final double
        pointCheckerLimitDistance =
        pointCheckerUnit != null ?
        shpCreateTinInsideSheetDialog.
        getElevationShift() :
        0;

    // 近くの標高点を検索するためのセットアップ
    if (pointCheckerUnit != null)
    {
      // This must run before the loop: each reference point is tagged with the key of its nearest
      // grid node, using the same origin and pitch as the loop, so tags and loop indices can be
      // compared directly.
      setupNearestGrid0(pointCheckerUnit, pitch, rectSheet);
    }

    // 図郭内につき
    final Point3d
        point = new Point3d();
    int
        totalCount = 0, totalCount2 = 0;
    // Each row is computed as minY + pitch * y rather than by repeated addition, which avoids
    // accumulated drift. Example: minY 0, maxY 10, pitch 2.5 gives rows 0, 2.5, 5, 7.5 and 10, and
    // the 1e-05 tolerance keeps the last row if rounding lands slightly above maxY.
    for (int y = 0; ; y++)
    {
      final double
          dy = rectSheet.minY + pitch * y;
      if (dy > rectSheet.maxY + 1e-05)
      {
        break;
      }

      for (int x = 0; ; x++)
      {
        final double
            dx = rectSheet.minX + pitch * x;

        if (dx > rectSheet.maxX + 1e-05)
        {
          break;
        }

        // サンプル点が多角形の中にない場合はその点を使わない
        if (!tinRegion.isInTriangle(dx, dy))
        {
          continue;
        }

        point.x = dx;
        point.y = dy;

        // Samples that the sheet TIN cannot interpolate are skipped, for example where long-edged
        // triangles were removed; on success point.z holds the interpolated elevation.
        if (!tinSheet.getElevationOnTin(point, true))
        {
          continue;
        }

        // elevation starts as the TIN value and is replaced only when a matching reference point
        // is found.
        double
            elevation = point.z;
        boolean
            shifted = false;

        // 本来の標高と補正値を求める
        do
        {
          // 未設定の時は標高補正をしない
          if (pointCheckerUnit == null)
          {
            break;
          }

          // サンプル点の近くに標高点が存在するか
          final Point3s
              pointS = pointCheckerUnit.searchNearPoint2D(
              dx, dy, pointCheckerLimitDistance, null);

          // 近くに標高点がなければ標高補正しない
          if (pointS == null)
          {
            break;
          }

          // The source holds the grid key assigned in setupNearestGrid2. A shift happens only when
          // the nearest point returned belongs to this exact node, so each reference point can
          // shift at most the one sample nearest to it.
          final String
              string0 = (String)pointS.getSource();
          if (string0 == null)
          {
            Chk.wrt(
                "SHPCreateTinIndiseSheetAction::process5 null string0"); // エラーのはず
            break; // 標高補正しない エラーのはず
          }

          // サンプル点を含む格子番号と点Sが一致しなければ標高補正しない
          if (string0.compareTo(createGridString(x, y)) != 0)
          {
            break;
          }

          // 標高補正する 本来の標高と補正値を変更する
          elevation = pointS.z;
          // After a shift, elevation holds the reference elevation and point.z keeps the TIN value
          // for the extra columns.
          shifted = true;

          // 標高補正した際は標高をカウントする
          totalCount2++;
        } while (false);

        // 出力する文字列を処理
        // point.zが本来の標高，elevationが補正した標高
        // 補正しない場合はpoint.zとelevationが同じ
        do
        {
          // Unshifted samples produce three columns: x, y and elevation. Shifted samples produce
          // five: x, y, reference elevation, TIN elevation and their difference. x and y use
          // Java's default double text; the elevations go through Fmt.fmt with 3.
          if (!shifted)
          {
            // 標高を出力する
            ps2.println(dx + "," + dy + "," +
                Fmt.fmt(elevation, 3));
            break;
          }

          // The difference is the reference minus the TIN value: a reference of 12.345 over a TIN
          // value of 12.0 gives 0.345.
          final double
              standardDeviationAndOther = elevation - point.z;
          ps2.println(dx + "," + dy + "," +
              Fmt.fmt(elevation, 3) +
              // 補正した標高
              "," + Fmt.fmt(point.z, 3) + // 本来の標高
              "," +
              Fmt.fmt(standardDeviationAndOther, 3) // 補正値
              );
        } while (false);

        // totalCount counts every written line, including shifted ones; totalCount2 counts only
        // the shifted lines.
        totalCount++;
      }
    }

    // 標高補正をした際は何点補正したかログに表示する
    if (pointCheckerUnit != null)
    {
      landReport.report(Reportable.GOODNEWS,
          file.getAbsolutePath() +
          " 近くの等高線などの地物の標高値を参照した点数=" + totalCount2);
    }

    return totalCount;
  }

  // 図郭内のTIN作成
  private TriPointTile createTinInSheet(final SHPPolyline
      shpPolylineSheet,
      final SHPData[]
          shpDataArrayOrg, final TriPointTile
          tinRegion)
  {
    // Builds a TIN from all input features within a widened sheet rectangle, clips it to the sheet
    // polygon, and drops triangles whose longest side exceeds the dialog limit. It returns null on
    // any failure.
    final LandReport
        landReport = appMediator.getLandReport();
    // 図郭の名前を取得（TIN作成中の進行状況用）
    final String
        fileName = shpPolylineSheet.getAttributeString(
        FIELD_NAME_FILE_NAME);

    // TINの長辺として許容する最大の長さを取得
    final double
        maxEdgeLength = shpCreateTinInsideSheetDialog.getEdgeMaxLength();

    // 図郭の範囲を調べる
    final double
        // 大きめの余白を取るためのマージン距離
        marginalDistance = maxEdgeLength * 2;

    // The margin is twice the maximum edge length (for example 50 widens each side by 100), so the
    // triangles near the sheet border are formed from data outside it before clipping.
    final Rect2d
        rectSheet = new Rect2d();
    shpPolylineSheet.getRectangle(rectSheet);

    // rectSheetをマージン分だけ外側へ広げる
    final Rect2d
        rect = (Rect2d)rectSheet.clone();
    rect.minX -= marginalDistance;
    rect.minY -= marginalDistance;
    rect.maxX += marginalDistance;
    rect.maxY += marginalDistance;

    final TINCreateInfo
        tinCreateInfo = new TINCreateInfo(16);
    tinCreateInfo.setOption(
        1, true);

    // マージンを取った範囲（rect）を枠とするTINクリエーターを作成
    final TINCreator
        tinCreator = new TINCreator(rect,
        10000,
        tinCreateInfo);

    // 図郭以外のシェープファイルからデータ抽出
    for (int i = 0; i < shpDataArrayOrg.length; i++)
    {
      // Poly types are tested before point types; shapefiles of any other type contribute nothing.
      if (shpDataArrayOrg[i].isPoly())
      {
        // ポリライン（多角形）
        addPolyToTinCreator(shpDataArrayOrg[i], rect,
            tinCreator);
      }
      else if (shpDataArrayOrg[i].isPoint())
      {
        // ポイント（点）
        addPointToTinCreator(shpDataArrayOrg[i], rect,
            tinCreator);
      }
    }

    // 図郭内のTIN作成
    if (tinCreator.getPointCount() < 3)
    {
      // At least three points are needed to form any triangle, so smaller inputs are rejected
      // before setUp.
      landReport.report(Reportable.WARNING,
          "ポリゴン「" + fileName + "」についてはTINが作成できません");
      return null;
    }

    // setUp must follow all additions and precede createTIN; endAdd then completes the tile that
    // createTIN filled.
    tinCreator.setUp();
    final TriPointTile
        tinSheet = new TriPointTile(rect,
        10000,
        POLYGON_PER_TILE);

    // Cancellation and failure both return null here without a warning, unlike the later failure
    // paths.
    if (!tinCreator.createTIN(tinSheet))
    {
      if (tinCreator.isCanceled())
      {
        // キャンセルされた場合
      }

      // ソフトウェアエラーの場合
      return null;
    }

    tinSheet.endAdd();
    Chk.wrt(
        "SHPCreateTinInsideSheetAction::createTinInSheet fileName=[" +
        fileName + "] polygon count=" +
        tinSheet.size());

    // The raw triangles are clipped against the reversed sheet outline, gathered back into an
    // array, and rebuilt as a tile for long-side removal. Any null or empty intermediate result
    // ends in the same warning.
    final TriPoint[]
        triPointArray = tinSheet.getTriPointArray();
    do
    {
      if (triPointArray == null)
      {
        break;
      }
      if (triPointArray.length == 0)
      {
        break;
      }

      Chk.wrt(
          "SHPCreateTinInsideSheetAction::createTinInSheet fileName=[" +
          fileName + "] polygon count=" +
          triPointArray.length);

      // 三角ポリゴンを図郭でクリッピング
      final Polyline3d
          pl3d = shpPolylineSheet.createPolyline3d();
      // 図郭のポリゴンの頂点順を反転する
      pl3d.reverse();

      final int
          arrayLength = triPointArray.length;

      final TriPointClipLoop
          loop = new TriPointClipLoop(pl3d.size(), pl3d.getX(),
          pl3d.getY(), null, true, true,
          0.001, arrayLength, rect);
      for (int i = 0; i < triPointArray.length; i++)
      {
        loop.addTriPoint(triPointArray[i]);
      }
      final ArrayList
          triPointList = loop.getTriPointList();

      do
      {
        if (triPointList == null)
        {
          break; // エラーのはず
        }
        if (triPointList.size() == 0)
        {
          break; // エラーのはず
        }

        // トリポイントのArrayList→配列への変換
        final Object[]
            objectArray = triPointList.toArray();
        // System.arraycopy checks each element's type while copying, so a non-TriPoint entry in
        // the clip result would raise ArrayStoreException.
        final TriPoint[]
            triPointArray2 = new TriPoint[objectArray.length];
        System.arraycopy(objectArray, 0, triPointArray2, 0,
            objectArray.length);

        Chk.wrt("SHPCreateTinInsideSheetAction" +
            "::createTinInSheet triPoint0=" + triPointArray.length +
            " triPoint1=" + triPointArray2.length);

        // 長辺が閾値を超える三角ポリゴンを除く
        final TriPointTile
            tin = TriPointTile.createTriPointTile(
            triPointArray2);

        // The edge limit is the same value that set the margin, so triangles longer than that
        // limit near the sheet border are removed too.
        final TriPointTile
            tin3 = TriPointTile.removeLongSide(tin, maxEdgeLength);

        if (tin3 == null)
        {
          landReport.report(Reportable.WARNING,
              "ポリゴン「" + fileName + "」についてはTINが作成できません");
          return null;
        }

        return tin3;
      } while (false);

      landReport.report(Reportable.WARNING,
          "ポリゴン「" + fileName + "」についてはTINが作成できません");
      return null;
    } while (false);

    landReport.report(Reportable.WARNING,
        "ポリゴン「" + fileName + "」についてはTINが作成できません");
    return null;
  }

  // tinCreatorにポリゴンを追加
  private void addPolyToTinCreator(final SHPData
      shpDataOrg,
      final Rect2d r, final TINCreator
          tinCreator)
  {
    // Each pair of consecutive vertices becomes one TIN segment. A segment is skipped when either
    // end's z is not above -999.0, or when both ends lie outside r; a segment with only one end
    // inside is kept.
    final SHPPolyline[]
        polyLineArray = shpDataOrg.getPolylineArray();
    for (int i = 0; i < polyLineArray.length; i++)
    {
      final int
          count = polyLineArray[i].getCount();
      if (count < 2)
      {
        continue;
      }

      final double[]
          x = polyLineArray[i].getX(),
          y = polyLineArray[i].getY(),
          z = polyLineArray[i].getZ();
      // j trails k by one, so a polyline of 4 vertices yields the pairs (0,1), (1,2) and (2,3).
      for (int j = 0, k = 1; k < count; j++, k++)
      {
        if (!(z[j] > -999.0 && z[k] > -999.0))
        {
          // ZがOUT OF Ｚ値の場合は、TINデータ作成から除外
          continue;
        }

        if (!(r.isInside(x[j], y[j]) || r.isInside(x[k], y[k])))
        {
          continue;
        }
        tinCreator.addSegment(x[j], y[j], z[j], x[k], y[k], z[k],
            polyLineArray[i]);
      }
    }
  }

  // tinCreatorに点を追加
  private void addPointToTinCreator(final SHPData
      shpDataOrg,
      final Rect2d r, final TINCreator
          tinCreator)
  {
    // A point is added only when its z is above -999.0 and it lies inside r; the SHPPoint itself
    // is passed along with its coordinates.
    final SHPPoint[]
        pointArray = shpDataOrg.getPointArray();
    for (int i = 0; i < pointArray.length; i++)
    {
      final double
          x = pointArray[i].getCoordX(),
          y = pointArray[i].getCoordY(),
          z = pointArray[i].getCoordZ();
      if (!(z > -999.0))
      {
        // ZがOUT OF Ｚ値の場合は、TINデータ作成から除外
        continue;
      }

      if (!r.isInside(x, y))
      {
        continue;
      }

      tinCreator.addPoint(x, y, z, pointArray[i]);
    }
  }

  // 図郭以外のシェープファイルの読み込み
  final SHPData[] readShpOrg()
  {
    // Reads every file with a "shp" extension in the input folder, passing the optional
    // comma-separated elevation field names to the reader. Unreadable files are skipped silently,
    // and null is returned when the folder is missing, cannot be listed, or yields no shapefile.
    final LandReport
        landReport = appMediator.getLandReport();
    String[]
        fieldNameArrayLow = null;
    final String
        fieldNameElev = shpCreateTinInsideSheetDialog.getFieldNameElev();
    if (fieldNameElev != null && fieldNameElev.length() > 0)
    {
      fieldNameArrayLow = StringUtil.parseCommaToString(
          fieldNameElev);
    }
    final String
        folderName = shpCreateTinInsideSheetDialog.getInputShpOrg();
    final File
        folder = new File(folderName);
    if (!folder.exists())
    {
      landReport.report(Reportable.WARNING,
          "入力フォルダ「" + folderName + "がありません");
      return null;
    }

    final File[]
        fileArray = folder.listFiles();
    // listFiles returns null when the path is not a directory or cannot be read, so this warning
    // also covers a plain file given as the folder.
    if (fileArray == null)
    {
      landReport.report(Reportable.WARNING,
          "入力フォルダ「" + folderName +
          "にはファイルがありません");
      return null;
    }

    final ArrayList
        shpDataList = new ArrayList(fileArray.length);
    for (int i = 0; i < fileArray.length; i++)
    {
      if (!StringUtil.isSameExtension(fileArray[i].getName(),
          "shp"))
      {
        continue;
      }

      final SHPData
          shpDataOrg = SHPReadAction.readShpFile(fileArray[i],
          fieldNameArrayLow, true, appMediator);
      if (shpDataOrg == null)
      {
        continue;
      }

      shpDataList.add(shpDataOrg);
    }

    if (shpDataList.isEmpty())
    {
      landReport.report(Reportable.WARNING,
          "入力フォルダ「" + folderName +
          "にはシェープファイルがありません");
      return null;
    }

    final Object[]
        objectArray = shpDataList.toArray();
    final SHPData[]
        shpDataArrayOrg = new SHPData[objectArray.length];
    System.arraycopy(objectArray, 0, shpDataArrayOrg, 0,
        objectArray.length);

    return shpDataArrayOrg;
  }

  // 対象ポリゴンの内部にある三角形のみ選択する
  final TriPointTile selectOnRegion(final TriPointTile
      tinOrg,
      final TriPointTile tinRegion)
  {
    // A triangle is kept only when its centroid and all three vertices pass the region's
    // isInTriangle test. Kept triangles are cloned into a new tile; the result is null when none
    // remain or the input has none.
    final TriPoint[]
        triPointArrayOrg = tinOrg.getTriPointArray();
    if (triPointArrayOrg == null)
    {
      return null;
    }
    final ArrayList
        al = new ArrayList(triPointArrayOrg.length);
    final Point3d
        center = new Point3d();

    // 対象となるポリゴンの中で内部にある部分のみ取り出して出力する
    for (int i = 0; i < triPointArrayOrg.length; i++)
    {
      triPointArrayOrg[i].getCenter(center);
      final Point3d
          pA = triPointArrayOrg[i].apex0, // 三角ポリゴンの角
          pB = triPointArrayOrg[i].apex1, pC = triPointArrayOrg[i].
          apex2;

      // 重心が対象ポリゴンの内部になければ除く
      if (!tinRegion.isInTriangle(center.x, center.y))
      {
        continue;
      }

      // 三角形の3つの頂点が対象ポリゴンの内部になければ除く
      if (tinRegion.isInTriangle(pA.x, pA.y) &&
          tinRegion.isInTriangle(pB.x, pB.y) &&
          tinRegion.isInTriangle(pC.x, pC.y))
      {
      }
      else
      {
        continue;
      }

      // 処理されず残った三角ポリゴンは選択する
      final TriPoint
          tp = (TriPoint)triPointArrayOrg[i].clone();
      al.add(tp);
    }

    if (al.isEmpty())
    {
      return null;
    }

    final Object[]
        objectArray2 = al.toArray();
    final TriPoint[]
        triPointArray = new TriPoint[objectArray2.length];
    System.arraycopy(objectArray2, 0, triPointArray, 0,
        objectArray2.length);
    return TriPointTile.createTriPointTile(triPointArray);
  }

  // 図郭別TINファイルの保存
  private void saveTinFile(final SHPPolyline
      shpPolyline,
      final TriPointTile tinSheet)
  {
    // The TIN file name is the attribute value, with ".txt" appended unless that extension is
    // already present: "A01" becomes "A01.txt", while "A01.txt" stays as it is.
    final LandReport
        landReport = appMediator.getLandReport();
    final String
        fieldValueFileName = shpPolyline.getAttributeString(
        FIELD_NAME_FILE_NAME);
    String
        tinFileName = fieldValueFileName;
    if (!StringUtil.isSameExtension(fieldValueFileName,
        "txt"))
    {
      tinFileName += ".txt";
    }

    final String
        tinFolderName = shpCreateTinInsideSheetDialog.getOutputTinTxt();
    do
    {
      // A null or empty TIN folder turns off TIN output silently, and only a successful save is
      // reported here.
      if (tinFolderName == null)
      {
        break;
      }
      if (tinFolderName.length() == 0)
      {
        break;
      }

      File
          jFileFolder = new File(tinFolderName),
          jFileOut = new File(jFileFolder, tinFileName);
      final int
          flushCount = 0;
      final boolean
          fixFlush = true,
          doesDisclose = false,
          fDmExpand = true;
      final DMData
          dmData = null;
      final String
          copyright = null;
      final Reportable
          reportable = null;
      final boolean
          noLicense = !hasLicense;

      // TINファイルの書き出し
      final boolean
          ok = TINWriteAction.saveOneFile(flushCount, tinSheet, jFileOut.
          getAbsolutePath(),
          fixFlush, doesDisclose, fDmExpand, dmData, copyright, reportable,
          null, noLicense, appMediator);
      if (!ok)
      {
        break;
      }

      landReport.report(Reportable.GOODNEWS,
          jFileOut.getAbsolutePath() + "を保存しました" +
          " 三角ポリゴンの数=" +
          tinSheet.size());
    } while (false);
  }

  private PointChecker createPointCheckerInSheet(final SHPPolyline
      shpPolylineSheet,
      final SHPData[]
          shpDataArrayOrg)
  {
    // Collects reference points for elevation shifting from every vertex of the poly inputs and
    // every point input whose z is above -999.0. The PointChecker covers the sheet rectangle
    // widened by the maximum edge length, only half the TIN margin, and points are passed to
    // addPoint without a rectangle test of their own.
    final LandReport
        landReport = appMediator.getLandReport();
    // 図郭の名前を取得
    final String
        fileName = shpPolylineSheet.getAttributeString(
        FIELD_NAME_FILE_NAME);

    // 図郭の枠をマージンの距離だけ広げて中の点を調べる範囲とする

    // TINの長辺として許容する最大の長さを取得
    final double
        maxEdgeLength = shpCreateTinInsideSheetDialog.getEdgeMaxLength();

    // 図郭の範囲を調べる
    final double
        // マージン距離
        marginalDistance = maxEdgeLength;

    final Rect2d
        rectSheet = new Rect2d();
    shpPolylineSheet.getRectangle(rectSheet);

    // rectSheetをマージン分だけ外側へ広げる
    final Rect2d
        rect = (Rect2d)rectSheet.clone();
    rect.minX -= marginalDistance;
    rect.minY -= marginalDistance;
    rect.maxX += marginalDistance;
    rect.maxY += marginalDistance;

    final PointChecker
        pointCheckerUnit = new PointChecker(rect,
        10000,
        POINT_PER_TILE);
    // 図郭以外のシェープファイルから点の座標を取得
    for (int i = 0; i < shpDataArrayOrg.length; i++)
    {
      // As in createTinInSheet, poly types are tested before point types; a null polyline or point
      // array contributes nothing.
      if (shpDataArrayOrg[i].isPoly())
      {
        // ポリ
        final SHPPolyline[]
            shpPolylineOrg = shpDataArrayOrg[i].getPolylineArray();
        do
        {
          if (shpPolylineOrg == null)
          {
            break;
          }
          for (int i2 = 0; i2 < shpPolylineOrg.length; i2++)
          {
            final int
                count = shpPolylineOrg[i2].getCount();
            final double[]
                x = shpPolylineOrg[i2].getX(),
                y = shpPolylineOrg[i2].getY(),
                z = shpPolylineOrg[i2].getZ();

            for (int i3 = 0; i3 < count; i3++)
            {
              if (!(z[i3] > -999.0))
              {
                // ZがOUT OF Ｚ値の場合は、標高参照点データから除外
                continue;
              }

              pointCheckerUnit.addPoint(x[i3], y[i3], z[i3], null,
                  true);
            }
          }
        } while (false);
      }
      else if (shpDataArrayOrg[i].isPoint())
      {
        // ポイント
        final SHPPoint[]
            shpPointArray = shpDataArrayOrg[i].getPointArray();
        do
        {
          if (shpPointArray == null)
          {
            break;
          }
          for (int i2 = 0; i2 < shpPointArray.length; i2++)
          {
            if (!(shpPointArray[i2].getCoordZ() > -999.0))
            {
              // ZがOUT OF Ｚ値の場合は、標高参照点データから除外
              continue;
            }

            pointCheckerUnit.addPoint(shpPointArray[i2].getCoordX(),
                shpPointArray[i2].getCoordY(),
                shpPointArray[i2].getCoordZ(), null,
                true);
          }
        } while (false);
      }
    }

    return pointCheckerUnit;
  }

  /**
   * 各点に最も近い格子点を設定する
   */
  private void setupNearestGrid0(final PointChecker
      pointCheckerUnit,
      final double pitch, final Rect2d
          rect)
  {
    // Tags every stored reference point with its nearest grid-node key; a null array leaves the
    // points untagged, so no sample gets shifted.
    final Point3s[]
        point3sArray = pointCheckerUnit.getPoint3sArray();
    if (point3sArray == null)
    {
      return; // エラーのはず
    }

    for (int i = 0; i < point3sArray.length; i++)
    {
      setupNearestGrid2(point3sArray[i], pitch, rect);
    }
  }

  /**
   * 点の周囲の格子点から最も近い格子点を求める
   * その格子番号をsetSourceで点に設定する
   */
  private void setupNearestGrid2(final Point3s
      point3s,
      final double pitch, final Rect2d
      rect)
  {
    // The cast truncates toward zero, and the 3×3 block of nodes around (ix, iy) is searched. With
    // minX 0 and pitch 10, x = 14 gives ix = 1 and the nearest node is 1 (distance 4), while x =
    // 16 picks node 2. Points in the margin can get negative keys, which no sample index matches.
    final int
        ix = (int)((point3s.x - rect.minX) / pitch),
        iy = (int)((point3s.y - rect.minY) / pitch);
    double
        minimum = Double.MAX_VALUE;
    for (int x = ix - 1; x <= ix + 1; x++)
    {
      final double
          dx = rect.minX + pitch * x - point3s.x;
      for (int y = iy - 1; y <= iy + 1; y++)
      {
        final double
            dy = rect.minY + pitch * y - point3s.y,
            // 距離の平方の大小さえ比較できれば求めなくても良い
            distance2 = dx * dx + dy * dy;
        // Squared distances are enough for the comparison, and the strict less-than keeps the
        // first node found on a tie.
        if (distance2 < minimum)
        {
          final String
              string2 = createGridString(x, y);
          point3s.setSource(string2);
          minimum = distance2;
        }
      }
    }
  }

  /**
   * サンプル点を含む格子の番号を表す文字列を作成する
   */
  private String createGridString(final int
      ix,
      final int iy)
  {
    // The key joins the indices with "&", so (3, 7) gives "3&7"; the separator keeps pairs such as
    // (1, 23) and (12, 3) distinct.
    return ix + "&" + iy;
  }
}
