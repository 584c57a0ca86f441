/*
 * Converts every .txt TIN in a folder with Point3dUtil.transformByTky2Jgd, using a Tky2JgdPar
 * loaded from a chosen .par file, and writes each result under its own name into an output folder.
 * processDialog gathers and checks the settings. process00 runs process01 (checks and report
 * header), then process02, which loads the par file, measures the combined extent of all TINs,
 * limits the par grid to it and loops over the files. process03 converts and saves one file. All
 * process steps read paths, direction and coordinate system number from the shared dialog field,
 * and process03 needs the par object that process02 has initialized on both file and grid.
 */
package ixdefen.main.tin;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class TINTxtTransformByTky2JgdParAction extends WelraTroAction {

  private static final long   serialVersionUID = 1L;
  private static final String MENU_NAME = "TIN(.txt)日本測地系-世界測地系(par)";
  /**
   * Created on the first processDialog call and reused afterwards; process01 and process03
   * dereference it, so processDialog must have run first.
   */
  private TINTxtTransformByTky2JgdParDialog tinTxtTransformByTky2JgdParDialog;

  public TINTxtTransformByTky2JgdParAction(AppMediator aAppMediator) {
    super(MENU_NAME, aAppMediator);
  }

  public boolean processDialog() {
    // hasLicense is only set to true here and never cleared; without a license, declining the
    // confirmation returns false before the dialog opens.
    if (AppOpt.isLicenseOK()) this.hasLicense = true;
    if (!this.hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME,
          "ライセンスが設定されていないので、一部の要素が保存されません")) return false;
    }
    LandFrame landFrame = appMediator.getLandFrame();
    // The first call builds, packs and centres the dialog; later calls only reinitialize it.
    if (this.tinTxtTransformByTky2JgdParDialog == null) {
      this.tinTxtTransformByTky2JgdParDialog =
          new TINTxtTransformByTky2JgdParDialog(MENU_NAME, this.appMediator);
      this.tinTxtTransformByTky2JgdParDialog.initialize();
      this.tinTxtTransformByTky2JgdParDialog.pack();
      this.tinTxtTransformByTky2JgdParDialog.setLocationToCenter(landFrame);
    } else {
      this.tinTxtTransformByTky2JgdParDialog.initialize();
    }
    this.tinTxtTransformByTky2JgdParDialog.setVisible(true);
    // Cancelling returns false. exists() accepts plain files as well as folders for both paths;
    // the .par path is not checked here.
    if (!this.tinTxtTransformByTky2JgdParDialog.isOK()) return false;
    String openTxt = this.tinTxtTransformByTky2JgdParDialog.getOpenTxt();
    if (openTxt == null || openTxt.length() == 0) {
      this.appMediator.showWarningDialog("入力ファイルが指定されていません");
      return false;
    }
    File folderToTin = new File(openTxt);
    if (!folderToTin.exists()) {
      this.appMediator.showWarningDialog("入力フォルダ" + "[" + folderToTin + "]がありません");
      return false;
    }
    String saveTxt = this.tinTxtTransformByTky2JgdParDialog.getSaveTxt();
    if (saveTxt == null || saveTxt.length() == 0) {
      this.appMediator.showWarningDialog("出力ファイルが指定されていません");
      return false;
    }
    File folderToSave = new File(saveTxt);
    if (!folderToSave.exists()) {
      this.appMediator.showWarningDialog("出力フォルダ" + "[" + folderToSave + "]がありません");
      return false;
    }
    return true;
  }

  /**
   * Always returns true, even when process01 stops after a warning.
   */
  public boolean
      process00(CheckInfo aSourceCheckInfo, CheckInfo aDestinationCheckInfo, Rect3d aInitialRect) {
    this.process01(aSourceCheckInfo, aDestinationCheckInfo, aInitialRect);
    return true;
  }

  private void process01(CheckInfo aSourceCheckInfo, CheckInfo aDestinationCheckInfo,
      Rect3d aInitialRect) {
    String openTxt = this.tinTxtTransformByTky2JgdParDialog.getOpenTxt();
    if (openTxt == null || openTxt.length() == 0) {
      this.appMediator.showWarningDialog("入力ファイルが指定されていません");
      return;
    }
    File folderToTin = new File(openTxt);
    if (!folderToTin.exists()) {
      this.appMediator.showWarningDialog("ファイル" + "[" + openTxt + "]" + "がありません");
      return;
    }
    // Only the emptiness of the .par path is checked here; whether the file exists or can be read
    // is left to initializePar in process02.
    String openPar = this.tinTxtTransformByTky2JgdParDialog.getOpenPar();
    if (openPar == null || openPar.length() == 0) {
      this.appMediator.showWarningDialog(".par入力ファイルが指定されていません");
      return;
    }
    File parFile = new File(openPar);
    // folderToSave stays null for an empty output path, which the next check reports as a warning.
    File folderToSave = null;
    String saveTxt = this.tinTxtTransformByTky2JgdParDialog.getSaveTxt();
    if (saveTxt != null && saveTxt.length() > 0) {
      folderToSave = new File(saveTxt);
      if (!folderToSave.exists()) {
        this.appMediator.showWarningDialog("フォルダ" + "[" + folderToSave + "]" + "がありません");
        return;
      }
    }
    if (folderToSave == null) {
      this.appMediator.showWarningDialog("出力フォルダが指定されていません");
      return;
    }
    this.landReport.report(Reportable.REPORT, "入力フォルダ " + folderToTin.getAbsolutePath());
    // The direction flag only chooses the report line here; process03 reads it again for the
    // conversion.
    if (this.tinTxtTransformByTky2JgdParDialog.isProcessOldNew()) {
      this.landReport
          .report(Reportable.REPORT, "日本測地系（旧日本測地系）から、世界測地系（日本測地系2000）へ");
    } else {
      this.landReport
          .report(Reportable.REPORT, "世界測地系（日本測地系2000）から、日本測地系（旧日本測地系）へ");
    }
    this.landReport.report(Reportable.REPORT, "出力フォルダ " + folderToSave.getAbsolutePath());
    this.process02(folderToTin, parFile, folderToSave, aSourceCheckInfo, aDestinationCheckInfo,
        aInitialRect);
  }

  private void process02(File aFolderToTin, File aParFile, File aFolderToSave,
      CheckInfo aSourceCheckInfo, CheckInfo aDestinationCheckInfo, Rect3d aInitialRect) {
    // A null listing ends the run with a warning before the par file is loaded.
    File[] tinTxtFiles = TXTFileUtil.listupTxtFiles(aFolderToTin, this.landReport);
    if (tinTxtFiles == null) {
      this.landReport.report(Reportable.WARNING,
          aFolderToTin.getAbsolutePath() + "に.txtがありません");
      return;
    }
    // A par file that fails to load ends the run; initializePar is given the report, and no
    // message is added here.
    Tky2JgdPar par = new Tky2JgdPar();
    if (!par.initializePar(aParFile, this.landReport)) {
      return;
    }
    // Overall extent of all input TINs, used to limit the par grid
    Rect3d tinTxtRect = new Rect3d();
    // This first pass reads every file only to grow tinTxtRect, ignoring files that return null.
    // process03 reads each file again, so every file is parsed twice.
    for (int i = 0; i < tinTxtFiles.length; i++) {
      TriPoint[] trianglePointArray = TINTxtReader.createTriPointArray(tinTxtFiles[i],
          this.appMediator.getLandFrame(), null, this.landReport, true);
      if (trianglePointArray != null) {
        tinTxtRect.expand(trianglePointArray);
      }
    }
    // If no file produced triangles, the rectangle stays invalid and the run stops before any
    // output.
    if (!tinTxtRect.isValid()) {
      this.landReport.report(Reportable.WARNING, "TIN(.txt)の範囲が特定できません");
      return;
    }
    Polyline3d polyline3dBox = tinTxtRect.createPolyline3dBox1();
    Point3d aOrigin = tinTxtRect.createPoint3d();
    // label2 appends three spans, each max minus min of X, Y and Z, formatted by Fmt.fmt with 1 as
    // its second argument.
    String label = "入力TIN(.txt)全体の範囲" + " 東西=" + Fmt.fmt(tinTxtRect.maxX - tinTxtRect.minX, 1);
    String label1 = label + " 南北=" + Fmt.fmt(tinTxtRect.maxY - tinTxtRect.minY, 1);
    String label2 = label1 + " 標高=" + Fmt.fmt(tinTxtRect.maxZ - tinTxtRect.minZ, 1);
    // Only the source check list gets this overall entry, and it takes the next source sequence
    // number; the destination counter is untouched.
    this.consecutiveChecked = this.consecutiveChecked + 1;
    aSourceCheckInfo.addInfo(this.consecutiveChecked, label2, polyline3dBox, aOrigin,
        polyline3dBox);
    // Rect2d takes its minimums then maximums in X, Y order, but after transformToBL the Y values
    // are passed to initializeRectGridBL before the X values, so the argument order is minY, minX,
    // maxY, maxX.
    Rect2d rect2d =
        new Rect2d(tinTxtRect.minX, tinTxtRect.minY, tinTxtRect.maxX, tinTxtRect.maxY);
    int coordSystemNumber = this.tinTxtTransformByTky2JgdParDialog.getCoordSystemNumber();
    rect2d.transformToBL(coordSystemNumber);
    // If the grid cannot be limited to this range, a warning is reported and no file is converted.
    if (!par.initializeRectGridBL(rect2d.minY, rect2d.minX, rect2d.maxY, rect2d.maxX)) {
      this.landReport.report(Reportable.WARNING,
          aParFile.getAbsolutePath() + "TINとの範囲のマッチングができません");
      return;
    }
    // Progress example: with 4 files the third pass sets measureCountCurrent to 2 and
    // measureString0 to "3 / 4  name.txt". Cancellation is tested only after a file is complete.
    this.measureCountAll = tinTxtFiles.length;
    for (int i = 0; i < tinTxtFiles.length; i++) {
      this.measureCountCurrent = i;
      this.measureString0 = (i + 1) + " / " + tinTxtFiles.length + "  " + tinTxtFiles[i].getName();
      this.landReport.report(Reportable.SEPARATOR, null);
      this.process03(tinTxtFiles[i], par, aFolderToSave, aSourceCheckInfo, aDestinationCheckInfo,
          aInitialRect);
      this.appMediator.showReportLastRow();
      if (this.measureCanceled) break;
    }
    // Runs after the loop ends, including after a cancel, adding the par object's own entries to
    // the source check list with the same coordinate system number.
    par.processCheckInfo(coordSystemNumber, aSourceCheckInfo);
  }

  private void process03(File aTinTxtFile, Tky2JgdPar aPar, File aFolderToSave,
      CheckInfo aSourceCheckInfo, CheckInfo aDestinationCheckInfo, Rect3d aInitialRect) {
    // Unreadable files and tiles without triangles are skipped without a message.
    TriPointTile tile = TINTxtReader.createTriPointTile(aTinTxtFile, this.landReport);
    if (tile == null) return;
    TriPoint[] toArray = tile.getTriPointArray();
    if (toArray == null) return;
    TriPoint[] triPointArray = new TriPoint[toArray.length];
    boolean makeOldNew = this.tinTxtTransformByTky2JgdParDialog.isProcessOldNew();
    int coordSystemNumber = this.tinTxtTransformByTky2JgdParDialog.getCoordSystemNumber();
    for (int i = 0; i < toArray.length; i++) {
      // Vertices are cloned so the original tile points remain usable for the source extent;
      // triPointArray mirrors the indices of toArray.
      Point3d apex0 = (Point3d) toArray[i].apex0.clone();
      Point3d apex1 = (Point3d) toArray[i].apex1.clone();
      Point3d apex2 = (Point3d) toArray[i].apex2.clone();
      // Every vertex of every file uses the same aPar, whose grid process02 limited to the
      // combined extent of all input TINs.
      boolean ok0 =
          Point3dUtil.transformByTky2Jgd(aPar, apex0, true, makeOldNew, coordSystemNumber);
      boolean ok1 =
          Point3dUtil.transformByTky2Jgd(aPar, apex1, true, makeOldNew, coordSystemNumber);
      boolean ok2 =
          Point3dUtil.transformByTky2Jgd(aPar, apex2, true, makeOldNew, coordSystemNumber);
      // A single failed vertex abandons the file: a warning is reported, and nothing is saved or
      // added to the check lists.
      if (!ok0 || !ok1 || !ok2) {
        this.landReport.report(Reportable.WARNING,
            aTinTxtFile.getAbsolutePath() + "　座標変換できません");
        return;
      }
      triPointArray[i] = new TriPoint(apex0, apex1, apex2);
    }
    Rect3d srcRect3d = new Rect3d();
    Rect3d dstRect3d = new Rect3d();
    srcRect3d.expand(toArray);
    dstRect3d.expand(triPointArray);
    // The caller's rectangle grows to cover both the original and the converted extent of this
    // file.
    aInitialRect.expand(srcRect3d);
    aInitialRect.expand(dstRect3d);
    Polyline3d srcPolyline3dBox = srcRect3d.createPolyline3dBox1();
    Polyline3d dstPolyline3dBox = dstRect3d.createPolyline3dBox1();
    Point3d srcOrigin = srcRect3d.createPoint3d();
    Point3d dstOrigin = dstRect3d.createPoint3d();
    String srcString = "移動元の" + aTinTxtFile.getName() + "の範囲";
    String dstString = "移動先の" + aTinTxtFile.getName() + "の範囲";
    // Both counters advance once per converted file, giving its source and destination entries the
    // next number in their own lists.
    this.consecutiveChecked = this.consecutiveChecked + 1;
    this.consecutiveConfirm = this.consecutiveConfirm + 1;
    aSourceCheckInfo.addInfo(this.consecutiveChecked, srcString, srcPolyline3dBox, srcOrigin,
        srcPolyline3dBox);
    aDestinationCheckInfo.addInfo(this.consecutiveConfirm, dstString, dstPolyline3dBox, dstOrigin,
        dstPolyline3dBox);
    // Saved under the input file name in the output folder, passing the license flag set in
    // processDialog.
    TINTxtWriterUtil.saveTinTxt(triPointArray, new File(aFolderToSave, aTinTxtFile.getName()),
        this.hasLicense, this.landReport);
  }
}
