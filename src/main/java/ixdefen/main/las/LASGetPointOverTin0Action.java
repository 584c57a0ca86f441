/*
 * Filters LAS point clouds by each point's vertical distance from a TIN surface and writes the
 * kept points to new LAS files. A dialog supplies the TIN .txt folder, an input LAS file or
 * folder, an output path and optional upper and lower limits. process00 runs process01 to
 * process05 in turn: they check the inputs, load only the TIN triangles inside each LAS header's
 * XY extent, then read that LAS file. The reader is given this object as its LASContainer, and
 * processLasPoint uses the shared tile, scratch point, limits and point list, so these fields must
 * be set before each read; they are nulled afterwards.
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
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class LASGetPointOverTin0Action extends WelraTroAction implements LASContainer {
  private static final long serialVersionUID = 1L;

  private final static String MENU_NAME = "LASからTINの上側の点を取り出す";

  private LASGetPointOverTin0Dialog lasGetPointOverTin0Dialog = null;

  /**
   * Whether each limit is active; copied from the dialog in process02 and read per point in
   * processLasPoint.
   */
  private boolean isFromTinUpper_private;
  private boolean isFromTinLower_private;

  /**
   * Limits on z minus TIN elevation; these stay 0.0 when the matching flag is off and are then not
   * applied.
   */
  private double valueFromTinUpper_private = 0.0;
  private double valueFromTinLower_private = 0.0;

  /**
   * TIN triangles for the LAS file being read; set only for the span of process05.
   */
  private TriPointTile triPointTile_private = null;

  /**
   * Scratch point reused for every LAS point so the callback does not allocate one per point;
   * created in process01.
   */
  private Point3d point3d_private = null;

  /**
   * Points that passed the filter, filled by processLasPoint during readLasFile and copied to an
   * array for writing.
   */
  private ArrayList arrayListLasPoint_private;

  public LASGetPointOverTin0Action(boolean enabled, AppMediator appMediator) {
    super(MENU_NAME, enabled, appMediator);
  }

  /**
   * ライセンスが使える状態か調べる。
   */
  private void processCheckLicense() {
    // Either option grants the licence; this method only ever sets hasLicense to true and never
    // clears it.
    if (OptOpt.optionAerotech()) {
      hasLicense = true;
    }
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  @Override
  public boolean processDialog() {
    processCheckLicense();
    if (!hasLicense) {
      // Without a licence the user may still go on after confirming, but some data will not be
      // saved; declining cancels the action.
      boolean answer = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません");
      if (!answer) {
        return false;
      }
    }
    String className = Util.getClassName();

    LandFrame landFrame = appMediator.getLandFrame();

    // The dialog is built, packed and centred once, then reused; later calls only reinitialise it.
    if (lasGetPointOverTin0Dialog == null) {
      lasGetPointOverTin0Dialog = new LASGetPointOverTin0Dialog(MENU_NAME, className, null, appMediator);
      lasGetPointOverTin0Dialog.initialize();
      lasGetPointOverTin0Dialog.pack();
      lasGetPointOverTin0Dialog.setLocationToCenter(landFrame);
    } else {
      lasGetPointOverTin0Dialog.initialize();
    }
    lasGetPointOverTin0Dialog.setVisible(true);
    // Returns false when the dialog is closed without OK, so processing does not start.
    if (!lasGetPointOverTin0Dialog.isOK()) {
      return false;
    }

    return true;
  }

  /**
   * Prepares the dialog for batch use without showing it; an existing dialog is first reloaded
   * from batFile through updateIni.
   */
  public void processDialogForBatch(File batFile, Reportable reportable) {
    processCheckLicense();
    String className = Util.getClassName();

    LandFrame landFrame = appMediator.getLandFrame();

    if (lasGetPointOverTin0Dialog == null) {
      lasGetPointOverTin0Dialog = new LASGetPointOverTin0Dialog(MENU_NAME, className, batFile, appMediator);
      lasGetPointOverTin0Dialog.initialize();
      lasGetPointOverTin0Dialog.pack();
      lasGetPointOverTin0Dialog.setLocationToCenter(landFrame);
    } else {
      lasGetPointOverTin0Dialog.updateIni(true, batFile);
      lasGetPointOverTin0Dialog.initialize();
    }
  }

  @Override
  public boolean process00(CheckInfo measureChecker, CheckInfo visibleChecker, Rect3d measureRect3d) {
    // Always returns true, whether or not process01 warns and stops early.
    process01(measureChecker, visibleChecker, measureRect3d);
    return true;
  }

  public void process01(CheckInfo measureChecker, CheckInfo visibleChecker, Rect3d measureRect3d) {
    // A missing licence only adds a warning here; the writer receives hasLicense and decides what
    // to save.
    if (!hasLicense) {
      landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }
    try {
      point3d_private = new Point3d();
      process02(measureChecker, visibleChecker, measureRect3d);
    } finally {
      point3d_private = null;
      triPointTile_private = null;
      arrayListLasPoint_private = null;
    }
  }

  public void process02(CheckInfo measureChecker, CheckInfo visibleChecker, Rect3d measureRect3d) {
    String openTinTxt = lasGetPointOverTin0Dialog.getOpenTinTxt();

    // Each failed check shows a warning and returns without processing; the order is empty path,
    // missing, not a folder, then no .txt files.
    if (openTinTxt == null || (openTinTxt.length() == 0)) {
      appMediator.showWarningDialog("TIN(.txt)の入力フォルダが指定されていません");
      return;
    }
    File tinTxtFolder = new File(openTinTxt);
    if (!tinTxtFolder.exists()) {
      String errmsg = "TIN(.txt)フォルダ[" + openTinTxt + "]がありません";
      appMediator.showWarningDialog(errmsg);
      return;
    }
    if (!tinTxtFolder.isDirectory()) {
      String errmsg = "TIN(.txt)フォルダ[" + openTinTxt + "]はフォルダではありません";
      appMediator.showWarningDialog(errmsg);
      return;
    }
    File[] fileTinTxtArray = TXTFileUtil.listupTxtFiles(tinTxtFolder, landReport);
    if (fileTinTxtArray == null || fileTinTxtArray.length == 0) {
      String errmsg = "TIN(.txt)フォルダ[" + openTinTxt + "]に.txtファイルがありません";
      appMediator.showWarningDialog(errmsg);
      return;
    }

    isFromTinUpper_private = lasGetPointOverTin0Dialog.isFromTinUpper();
    isFromTinLower_private = lasGetPointOverTin0Dialog.isFromTinLower();

    // The flags are logged first, then each value only when its flag is on.
    landReport.report(Reportable.REPORT, "TINからの離れの上限 = " + isFromTinUpper_private);
    landReport.report(Reportable.REPORT, "TINからの離れの下限 = " + isFromTinLower_private);

    valueFromTinUpper_private = 0.0;
    valueFromTinLower_private = 0.0;
    if (isFromTinUpper_private) {
      valueFromTinUpper_private = lasGetPointOverTin0Dialog.getFromTinUpper();
      landReport.report(Reportable.REPORT, "TINからの離れの上限 = " + valueFromTinUpper_private);
    }
    if (isFromTinLower_private) {
      valueFromTinLower_private = lasGetPointOverTin0Dialog.getFromTinLower();
      landReport.report(Reportable.REPORT, "TINからの離れの下限 = " + valueFromTinLower_private);
    }

    process03(tinTxtFolder, measureChecker, visibleChecker, measureRect3d);
  }

  public void process03(File tinTxtFolder, CheckInfo measureChecker, CheckInfo visibleChecker, Rect3d measureRect3d) {
    // When isFileOrFolderFile is false this runs in folder mode, writing each .las file to a file
    // with the same name in the output folder; otherwise one file goes to one output path.
    if (!lasGetPointOverTin0Dialog.isFileOrFolderFile()) {
      String openLas = lasGetPointOverTin0Dialog.getOpenLas();
      if (openLas == null || openLas.length() == 0) {
        appMediator.showWarningDialog("入力フォルダが指定されていません");
        return;
      }

      File inFolder = new File(openLas);

      if (!inFolder.exists()) {
        String errmsg = "フォルダ[" + inFolder + "]がありません";
        appMediator.showWarningDialog(errmsg);
        return;
      }
      if (!inFolder.isDirectory()) {
        String errmsg = "フォルダ[" + inFolder + "]はフォルダではありません";
        appMediator.showWarningDialog(errmsg);
        return;
      }
      File[] lasFiles = LASFileUtil.listupLasFiles(inFolder, landReport);

      if (lasFiles == null || lasFiles.length == 0) {
        String errmsg = "フォルダ[" + inFolder + "]に.lasファイルがありません";
        appMediator.showWarningDialog(errmsg);
        return;
      }
      landReport.report(Reportable.REPORT, "入力フォルダ " + inFolder.getAbsolutePath());
      String saveFolderName = lasGetPointOverTin0Dialog.getSaveLas();
      if (saveFolderName == null || saveFolderName.length() == 0) {
        appMediator.showWarningDialog("出力フォルダが指定されていません");
        return;
      }
      File saveFolder = new File(saveFolderName);

      if (!saveFolder.exists()) {
        String errmsg = "フォルダ[" + saveFolderName + "]がありません";
        appMediator.showWarningDialog(errmsg);
        return;
      }
      if (!saveFolder.isDirectory()) {
        String errmsg = "フォルダ[" + saveFolderName + "]はフォルダではありません";
        appMediator.showWarningDialog(errmsg);
        return;
      }
      landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());
      // Each LAS file gets its own TIN read and point list in process04 and process05, so memory
      // holds only one file's data at a time.
      for (int cx = 0; cx < lasFiles.length; cx++) {
        File saveFile = new File(saveFolder, lasFiles[cx].getName());
        process04(lasFiles[cx], tinTxtFolder, saveFile, measureChecker);
      }
    } else { // single file
      String openLas = lasGetPointOverTin0Dialog.getOpenLas();
      if (openLas == null || openLas.length() == 0) {
        appMediator.showWarningDialog("入力ファイルが指定されていません");
        return;
      }
      File lasFile = new File(openLas);
      if (!lasFile.exists()) {
        String errmsg = lasFile.getAbsolutePath() + "がありません";
        appMediator.showWarningDialog(errmsg);
        return;
      }

      String saveLas = lasGetPointOverTin0Dialog.getSaveLas();
      if (saveLas == null || saveLas.length() == 0) {
        appMediator.showWarningDialog("出力ファイルが指定されていません");
        return;
      }

      File saveFile = new File(saveLas);
      // In single-file mode the output folder is not checked before writing.
      process04(lasFile, tinTxtFolder, saveFile, measureChecker);
    }
  }

  private void process04(File lasFile, File tinTxtFolder, File saveFile, CheckInfo measureChecker) {
    LASReader lasReader = new LASReader();

    // Only the header is read here; its bounding box limits which TIN triangles are loaded.
    boolean readLas = lasReader.readLasHeader(lasFile, landReport, false);
    if (!readLas) {
      ErrorLog.println("LASGetPointOverTin0Action::process03 cannot read header " + lasFile.getAbsolutePath());
      return;
    }

    Rect3d two = lasReader.getLasHeader().getRect3dHeader();
    Chk.wrt("LASGetPointOverTin0Action::process04 one x = " + two.minX + " " + two.maxX);
    Chk.wrt("LASGetPointOverTin0Action::process04 one y = " + two.minY + " " + two.maxY);
    Chk.wrt("LASGetPointOverTin0Action::process04 one z = " + two.minZ + " " + two.maxZ);

    // For example, a header spanning x 1000 to 1500 and y 2000 to 2400 loads only the TIN
    // triangles inside that rectangle, not the whole folder.
    Rect2d txtRect2d = new Rect2d(two.minX, two.minY, two.maxX, two.maxY);

    measureString0 = "TIN(.txt)をリード  " + tinTxtFolder.getAbsolutePath();
    TriPointTile triPointTile = TriPointTileUtil.readTinTxtInRectangle(tinTxtFolder, false, txtRect2d, this,
        appMediator.getLandFrame(), landReport);

    // If no triangle lies in the LAS extent the file is skipped with a warning and nothing is
    // written for it.
    if (triPointTile == null) {
      landReport.report(Reportable.WARNING, lasFile.getName() + " 範囲に、TINの三角ポリゴンがありません");
      return;
    } else {
      landReport.report(Reportable.REPORT, "範囲内のTINの三角ポリゴン数 = " + Fmt.insertComma(triPointTile.size()));
    }

    appMediator.showReportLastRow();
    appMediator.updateMemoryStatus();

    process05(lasFile, triPointTile, saveFile, measureChecker);
  }

  private void process05(File lasFile, TriPointTile tinPointTile, File saveFile, CheckInfo measureChecker) {
    triPointTile_private = tinPointTile;

    // Starts with room for ten million points to limit regrowth during reading of large files.
    arrayListLasPoint_private = new ArrayList(10000000);
    try {
      measureString0 = "リード " + lasFile.getAbsolutePath();
      LASReader lasReader = new LASReader();
      LandFrame landFrame = appMediator.getLandFrame();
      // Each point read reaches processLasPoint, which fills arrayListLasPoint_private using the
      // tile set just above.
      lasReader.readLasFile(lasFile, this, landReport, false, landFrame);
      if (arrayListLasPoint_private.isEmpty()) {
        landReport.report(Reportable.WARNING, lasFile.getAbsolutePath() + " 指定された範囲内にポイントがありません");
        return;
      }

      if (arrayListLasPoint_private.isEmpty()) {
        landReport.report(Reportable.REPORT, "TINの範囲内にLASのポイントがありません");
        return;
      }

      // The raw list holds LASPoint objects; they are copied into a typed array for the writer.
      Object[] objectsArray = arrayListLasPoint_private.toArray();
      LASPoint[] lasPointsArray = new LASPoint[objectsArray.length];
      System.arraycopy(objectsArray, 0, lasPointsArray, 0, objectsArray.length);

      landReport.report(Reportable.REPORT, "指定された範囲内にポイント数 = " + Fmt.insertComma(lasPointsArray.length));
      appMediator.showReportLastRow();

      LASHeader lasHeader = lasReader.getLasHeader();
      int pointDataRecordFormat = lasHeader.getPointDataFormatID1();
      byte[] generatingSoftware = null;
      // The generating-software bytes and the variable length records are copied from the input
      // header only when the dialog options ask for them; otherwise null and zero are passed.
      if (lasGetPointOverTin0Dialog.isGenerationSoftwareOpen()) {
        generatingSoftware = lasHeader.getGenerationSoftware0();
      }
      long numberOfVRs = 0;
      byte[] valiableLengthRecordsArray = null;
      if (lasGetPointOverTin0Dialog.isVariableLengthRecords()) {
        numberOfVRs = lasHeader.getNumberOfVariableLengthRecords();
        valiableLengthRecordsArray = lasHeader.getValiableLengthRecord();
      }
      measureString0 = "保存 " + saveFile.getAbsolutePath();
      LASWriter lasWriter = new LASWriter();
      int pointNumber = lasWriter.saveLasFile1(lasHeader, lasPointsArray, generatingSoftware, numberOfVRs,
          pointDataRecordFormat, valiableLengthRecordsArray, saveFile, hasLicense, this);
      // The save is reported only when the writer returns a positive point count.
      if (pointNumber > 0) {
        landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(pointNumber));
      }
      appMediator.showReportLastRow();
    } finally {
      triPointTile_private = null;
      arrayListLasPoint_private = null;
    }
  }

  @Override
  public void processLasPoint(LASHeader lasHeader, double x, double y, double z, int intensity, byte returnNumber,
      byte classification, byte scanAngleRank, byte userData, byte pointSourceIDByte, short pointSourceIDShort,
      int colorR, double gpsTime, int colorG, int colorB, int colorNIR, int waveForm, byte[] notReadData_leftUnconsumed) {

    // Only x and y are set; getElevationOnTin fills point3d_private.z with the TIN height and
    // returns false when the point is not over any loaded triangle, so such points are dropped.
    point3d_private.x = x;
    point3d_private.y = y;
    if (!triPointTile_private.getElevationOnTin(point3d_private)) {
      return;
    }

    // height of the point above the TIN surface
    double fromTin = (z - point3d_private.z);

    // Both bounds are inclusive. With upper 2.0 and lower 0.5, a point at z 105.3 over TIN 104.0
    // gives 1.3 and is kept, while z 106.5 gives 2.5 and is dropped.
    if (isFromTinUpper_private) {
      if (fromTin > valueFromTinUpper_private) {
        return;
      }
    }
    if (isFromTinLower_private) {
      if (fromTin < valueFromTinLower_private) {
        return;
      }
    }

    // Every input attribute, including the unread trailing bytes, is carried into the kept point
    // so the writer can reproduce the record.
    LASPoint lasPoint = new LASPoint(lasHeader, x, y, z, intensity, returnNumber, classification, scanAngleRank,
        userData, pointSourceIDByte, pointSourceIDShort, colorR, gpsTime, colorG, colorB, colorNIR, waveForm,
        notReadData_leftUnconsumed);
    arrayListLasPoint_private.add(lasPoint);

  }

}
