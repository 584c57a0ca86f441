/*
 * Cuts each polyline on a chosen layer of every DXF file in a folder into sections at a fixed
 * pitch, and writes two DXF files per polyline into a save folder. processDialog gathers the
 * folders, layer name, pitch and half width. process00 then runs processFolder, which calls
 * processDxfFile for each file and processPolyline for each polyline there. processPolyline
 * samples center, left and right points and hands them to writePointFile and writePolygonFile. The
 * license80 flag, set in processDialog, is passed to every writeToFile call.
 */
package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
  ディレクトリ内のDXFファイル内ポリラインを区切ったポリゴンを作成
 */
public class DXFPolylineToPolygonAction
     extends WelraTroAction {

  private static final String MENU_NAME = "ポリラインを区切ったポリゴン作成";
  private static final String POST_DXF_NAME_POLYLINE = "ポリライン";
  private static final String POST_DXF_NAME_POLYGON = "ポリゴン";
  /**
   * Size of the section arrays; the sampling loop stops one short of this, so at most 9999
   * sections are taken per polyline.
   */
  private static final int MAX_SECTION = 10000;
  /**
   * Z value given to every written vertex and to both Z bounds of the output extents.
   */
  private static final double DXF_ENTITY_Z = 0.;

  private DXFPolylineToPolygonDialog dxfPolylineToPolygonDialog;
  /**
   * Set once the user accepts the unlicensed-save prompt, and never reset to false by the code
   * here.
   */
  private boolean license80 = false;
  
  public DXFPolylineToPolygonAction(
        AppMediator appMediator) {
    super(MENU_NAME, appMediator);
  }

  @Override
  public boolean processDialog() {
    // Without a license the user must confirm going on; declining cancels the action before any
    // dialog opens.
    if (!AppOpt.isLicenseOK()) {
      boolean ok = appMediator.showConfirmDialog(MENU_NAME,
            "ライセンスが設定されていないので、一部のデータしか保存しません");
      if (!ok) {
        return false;
      }
      license80 = true;
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centered only once, then re-initialized on later runs so its
    // fields start fresh.
    if (dxfPolylineToPolygonDialog == null) {
      dxfPolylineToPolygonDialog = new DXFPolylineToPolygonDialog(MENU_NAME,
              appMediator);
      dxfPolylineToPolygonDialog.initialize();
      dxfPolylineToPolygonDialog.pack();
      dxfPolylineToPolygonDialog.setLocationToCenter(landFrame);
    }
    else {
      dxfPolylineToPolygonDialog.initialize();
    }
    // The action continues only when the dialog was closed with OK.
    dxfPolylineToPolygonDialog.show();
    if (!dxfPolylineToPolygonDialog.isOK()) {
      return false;
    }
    return true;
  }

  @Override
  public boolean process00(
        CheckInfo baseInfo,
        CheckInfo cmpInfo,
        GeoStateEdit stateEdit) {
    // Only baseInfo is used; the result is always true, even when no file is processed.
    processFolder(baseInfo);
    return true;
  }

  /**
    フォルダ内処理
   */
  private void processFolder(
        CheckInfo info) {

    // A null list means nothing to process; the list call is given landReport for any message.
    File[] dxfFiles = DXFFileUtil.listupDxfFiles(new File(
          dxfPolylineToPolygonDialog.getOpenDxf()), landReport);
    if (dxfFiles == null) {
      return;
    }

    // The save folder is not created here; a missing folder stops the whole run with a warning.
    File saveFolder = new File(dxfPolylineToPolygonDialog.getSaveDxf());
    if (!saveFolder.exists()) {
      landReport.report(Reportable.WARNING, "出力DXFファイル保存フォルダ"
            + saveFolder.getAbsolutePath() + "がありません");
      return;
    }

    String layerName = dxfPolylineToPolygonDialog.getLayerName();
    double samplingPitch = dxfPolylineToPolygonDialog.getSamplingPitch();
    double sideWidth = dxfPolylineToPolygonDialog.getSideWidth();

    landReport.report(Reportable.REPORT, "ダイアログでの指定");
    landReport.report(Reportable.REPORT, " レイヤ名 " + layerName);
    landReport.report(Reportable.REPORT, " サンプリングピッチ " + samplingPitch);
    landReport.report(Reportable.REPORT, " 片側の幅 " + sideWidth);

    // The progress fields are updated per file, and cancellation is checked after a file finishes,
    // so the current file is always completed.
    measureCountAll = dxfFiles.length;

    for (int ii = 0; ii < dxfFiles.length; ii++) {

      measureCountCurrent = ii;
      measureString0 = (ii + 1) + " / " + dxfFiles.length
            + " " + dxfFiles[ii].getName();

      processDxfFile(dxfFiles[ii], layerName, samplingPitch, sideWidth,
            saveFolder, info);

      if (measureCanceled) {
        break;
      }
      appMediator.showReportLastRow();
    }
  }

  /**
    DXFファイル処理
   */
  private void processDxfFile(
        File dxfFile,
        String layerName,
        double samplingPitch,
        double sideWidth,
        File saveFolder,
        CheckInfo info) {

    landReport.report(Reportable.SEPARATOR, "");
    landReport.report(Reportable.REPORT, dxfFile.getAbsolutePath());
    // A null result skips this file, and the loop moves on to the next one.
    DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile,
          appMediator);
    if (dxfData == null) {
      return;
    }

    // The layer is looked up by the exact dialog name; files without it are reported and skipped.
    DXFLayer dxfLayer = dxfData.getDxfLayer(layerName);
    if (dxfLayer == null) {
      landReport.report(Reportable.REPORT, dxfFile.getName()
            + "にレイヤ「" + layerName + "」はありません");
      return;
    }

    DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
    if (dxfPolyline == null) {
      landReport.report(Reportable.REPORT, dxfFile.getName()
            + "にレイヤ「" + layerName + "」にポリラインはありません");
      return;
    }
    Chk.wrt("DXFPolylineToPolygonAction::process02"
          + " dxfPolyline.length=" + dxfPolyline.length);

    // The source layer's color is reused for the output layer in both written files.
    int layerColorNumber = dxfLayer.getColorNumber();

    // Polylines are numbered from 1, and that number goes into both output file names.
    for (int ii = 0; ii < dxfPolyline.length; ii++) {
      processPolyline(dxfFile, ii + 1, layerName, layerColorNumber,
            dxfPolyline[ii], samplingPitch, sideWidth,
            saveFolder, info);
    }
  }

  /**
    ポリライン処理
   */
  private void processPolyline(
        File dxfFile,
        int polylineSeq,
        String layerName,
        int layerColorNumber,
        DXFPolyline dxfPolyline,
        double samplingPitch,
        double sideWidth,
        File saveFolder,
        CheckInfo info) {

    int count = dxfPolyline.getCount();
    double[] xPolyline = dxfPolyline.getX();
    double[] yPolyline = dxfPolyline.getY();
    // Total length is used only to decide how the last section is placed.
    double totalLength = Geom2d.getLength(count, xPolyline, yPolyline);
    int outputCount = 0;
    // Fixed-size buffers indexed by section number; entries past outputCount stay unused.
    double[] xCenter = new double[MAX_SECTION];
    double[] yCenter = new double[MAX_SECTION];
    double[] xLeft = new double[MAX_SECTION];
    double[] yLeft = new double[MAX_SECTION];
    double[] xRight = new double[MAX_SECTION];
    double[] yRight = new double[MAX_SECTION];
    for (int ii = 0; ii < MAX_SECTION - 1; ii++) {
      double currentLength = samplingPitch * ii;
      boolean status = Geom2d.getPointDistance(count, xPolyline,
            yPolyline, currentLength);
      if (!status) {
        // 終点を越えたら終点で最後の断面を取る
        if (Math.abs(samplingPitch * (ii - 1) - totalLength) < 1.) {
          break;
        }
        currentLength = totalLength;
        if (!Geom2d.getPointDistance(
              count, xPolyline, yPolyline, currentLength)) {
          ErrorLog.println("DXFPolylineToPolygonAction::process0"
                + " fail get last point");
          break;
        }
      }
      Chk.wrt("DXFPolylineToPolygonAction::process03 ii=" + ii
            + " status=" + status);
      // Geom2d returns points through its static intersectionX/intersectionY, so each result must
      // be copied before the next Geom2d call overwrites it.
      xCenter[ii] = Geom2d.intersectionX;
      yCenter[ii] = Geom2d.intersectionY;

      // true asks for the point sideWidth to one side of the line at currentLength, false in the
      // next call for the other side; any failure ends sampling and keeps the sections already
      // stored.
      if (!Geom2d.getPerpendicularPoint(
            count, xPolyline, yPolyline, currentLength, true, sideWidth)) {
        ErrorLog.println("DXFPolylineToPolygonAction::process0"
              + " fail get left");
        break;
      }
      xLeft[ii] = Geom2d.intersectionX;
      yLeft[ii] = Geom2d.intersectionY;

      if (!Geom2d.getPerpendicularPoint(
            count, xPolyline, yPolyline, currentLength, false, sideWidth)) {
        ErrorLog.println("DXFPolylineToPolygonAction::process0"
              + " fail get left");
        break;
      }
      xRight[ii] = Geom2d.intersectionX;
      yRight[ii] = Geom2d.intersectionY;

      // outputCount grows only after all three points of a section are stored, so a section that
      // fails part way is never counted.
      outputCount = ii + 1;
      if (!status) {
        break;
      }
    }
    Chk.wrt("DXFPolylineToPolygonAction::process03 count=" + outputCount);
    // At least two sections are needed to form a strip; with fewer, neither file is written.
    if (outputCount < 2) {
      return;
    }

    // 断面ポリラインのDXFファイル
    writePointFile(dxfFile, polylineSeq, layerName, layerColorNumber,
          outputCount, xCenter, yCenter, xLeft, yLeft, xRight, yRight,
          saveFolder, info);

    // ポリゴンにDXFデータ
    Polyline3d[] polygon = new Polyline3d[outputCount - 1];
    double[] sx = new double[7];
    double[] sy = new double[7];
    // Each pair of neighboring sections, ii0 and ii1, gives one polygon, so outputCount sections
    // give outputCount-1 polygons.
    for (int ii1= 1, ii0 = 0; ii1 < outputCount; ii0++, ii1++) {

      // Seven vertices close the ring: center0, right0, right1, center1, left1, left0, then
      // center0 again, so the strip is split along the center line.
      int ii = 0;
      sx[ii] = xCenter[ii0];
      sy[ii] = yCenter[ii0];
      ii++;
      sx[ii] = xRight[ii0];
      sy[ii] = yRight[ii0];
      ii++;

      sx[ii] = xRight[ii1];
      sy[ii] = yRight[ii1];
      ii++;
      sx[ii] = xCenter[ii1];
      sy[ii] = yCenter[ii1];
      ii++;
      sx[ii] = xLeft[ii1];
      sy[ii] = yLeft[ii1];
      ii++;

      sx[ii] = xLeft[ii0];
      sy[ii] = yLeft[ii0];
      ii++;
      sx[ii] = xCenter[ii0];
      sy[ii] = yCenter[ii0];
      ii++;

      polygon[ii0] = new Polyline3d(sx.length, sx, sy);
    }
    
    // DXFファイル出力
    writePolygonFile(dxfFile, polylineSeq, layerName, layerColorNumber,
          polygon, saveFolder, info);
  }
  
  /**
    各断面の左・中心・右を結ぶポリラインをDXF出力
   */
  private void writePointFile(
        File dxfFile,
        int polylineSeq,
        String layerName,
        int layerColorNumber,
        int outputCount,
        double[] xCenter,
        double[] yCenter,
        double[] xLeft,
        double[] yLeft,
        double[] xRight,
        double[] yRight,
        File saveFolder,
        CheckInfo info) {

    // Output name is the input base name, the polyline label and the polyline number, e.g.
    // road.dxf polyline 2 becomes road_ポリライン_2.dxf.
    String outputDxfFileName = StringUtil.getBodyName(dxfFile.getName())
          + "_" + POST_DXF_NAME_POLYLINE + "_" + polylineSeq + ".dxf";
    File outputDxfFile = new File(saveFolder, outputDxfFileName);
    Rect3d dxfRect3d = new Rect3d();
    // Extents cover all three point sets but only the first outputCount entries.
    dxfRect3d.expand(outputCount, xCenter, yCenter);
    dxfRect3d.expand(outputCount, xLeft, yLeft);
    dxfRect3d.expand(outputCount, xRight, yRight);
    dxfRect3d.minZ = DXF_ENTITY_Z;
    dxfRect3d.maxZ = DXF_ENTITY_Z;
    DXFData dxfData = new DXFData(dxfRect3d,
          outputDxfFile.getName(), outputDxfFile.getAbsolutePath());
    // Layer "0" with color 7 is always added besides the source layer, which holds every entity.
    dxfData.addLayer("0", 7, 0);
    dxfData.addLayer(layerName, layerColorNumber, 0);
    // Each section becomes its own three-point polyline from the left point through the center to
    // the right point.
    for (int jj = 0; jj < outputCount; jj++) {
      Polyline3d polyline3d = new Polyline3d(3);
      polyline3d.add(xLeft[jj], yLeft[jj], DXF_ENTITY_Z);
      polyline3d.add(xCenter[jj], yCenter[jj], DXF_ENTITY_Z);
      polyline3d.add(xRight[jj], yRight[jj], DXF_ENTITY_Z);
      dxfData.addPolyline(polyline3d, layerName);
    }
    dxfData.updateDataRect();
    // A failed write returns without the saved message; any report of the failure is left to
    // writeToFile.
    boolean status = dxfData.writeToFile(dxfData.getFullName(),
          null, license80, landReport);
    if (!status) {
      return;
    }
    landReport.report(Reportable.REPORT, "ファイル["
          + dxfData.getFullName() + "]を保存しました");
  }

  /**
    Polyline3dの配列をDXFファイル出力
   */
  private void writePolygonFile(
        File dxfFile,
        int polylineSeq,
        String layerName,
        int layerColorNumber,
        Polyline3d[] polygon,
        File saveFolder,
        CheckInfo info) {

    // Same naming as writePointFile but with the polygon label, so both files of one polyline sit
    // side by side.
    String outputDxfFileName = StringUtil.getBodyName(dxfFile.getName())
          + "_" + POST_DXF_NAME_POLYGON + "_" + polylineSeq + ".dxf";
    File outputDxfFile = new File(saveFolder, outputDxfFileName);
    Rect3d dxfRect3d = new Rect3d();
    // Extents come from all polygons; Z is then forced to the fixed entity value.
    dxfRect3d.expand(polygon, false);
    dxfRect3d.minZ = DXF_ENTITY_Z;
    dxfRect3d.maxZ = DXF_ENTITY_Z;
    DXFData dxfData = new DXFData(dxfRect3d,
          outputDxfFile.getName(), outputDxfFile.getAbsolutePath());
    dxfData.addLayer("0", 7, 0);
    dxfData.addLayer(layerName, layerColorNumber, 0);
    // Polygons are written in section order onto the source layer name.
    for (int jj = 0; jj < polygon.length; jj++) {
      dxfData.addPolyline(polygon[jj], layerName);
    }
    dxfData.updateDataRect();
    boolean status = dxfData.writeToFile(dxfData.getFullName(),
          null, license80, landReport);
    if (!status) {
      return;
    }
    landReport.report(Reportable.REPORT, "ファイル["
          + dxfData.getFullName() + "]を保存しました");
  }

}
