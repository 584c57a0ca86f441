/*
 * Converts every .txt TIN in an input folder with Point3dUtil.transformByTky2Jgd and writes each
 * converted TIN under the same file name into an output folder. processDialog shows the settings
 * dialog and checks the chosen folders. process00 then runs process01 (checks again and writes the
 * report header), process02 (loops over the files with progress and cancel) and process03
 * (converts and saves one file). The dialog field is shared state: process01 and process03 read
 * the paths, the direction flag and the coordinate system number from it, so processDialog must
 * have created it first. Source and destination extents go into the caller's CheckInfo objects and
 * initial rectangle.
 */
package ixdefen.main.tin;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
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
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class TINTxtTransformByTky2JgdAction extends WelraTroAction {

  private static final long   serialVersionUID = 1L;
  private static final String MENU_NAME = "TIN(.txt)日本測地系-世界測地系";
  /**
   * Created on the first processDialog call and reused afterwards; process01 and process03
   * dereference it without a null check, so they depend on processDialog having run.
   */
  private TINTxtTransformByTky2JgdDialog tinTxtTransformByTky2JgdDialog;

  public TINTxtTransformByTky2JgdAction(AppMediator aAppMediator) {
    super(MENU_NAME, aAppMediator);
  }

  public boolean processDialog() {
    // hasLicense is only ever set to true here and is never cleared; without a license the user is
    // asked whether to continue, and declining returns false before the dialog opens.
    if (AppOpt.isLicenseOK()) this.hasLicense = true;
    if (!this.hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME,
          "ライセンスが設定されていないので、一部の要素が保存されません")) return false;
    }
    LandFrame landFrame = appMediator.getLandFrame();
    // The first call builds, packs and centres the dialog; later calls only reinitialize the
    // existing instance, so it keeps its window position.
    if (this.tinTxtTransformByTky2JgdDialog == null) {
      this.tinTxtTransformByTky2JgdDialog =
          new TINTxtTransformByTky2JgdDialog(MENU_NAME, this.appMediator);
      this.tinTxtTransformByTky2JgdDialog.initialize();
      this.tinTxtTransformByTky2JgdDialog.pack();
      this.tinTxtTransformByTky2JgdDialog.setLocationToCenter(landFrame);
    } else {
      this.tinTxtTransformByTky2JgdDialog.initialize();
    }
    this.tinTxtTransformByTky2JgdDialog.setVisible(true);
    // Cancelling the dialog returns false. Each path is then checked for being non-empty and for
    // existing; exists() is also true for a plain file, not only a folder.
    if (!this.tinTxtTransformByTky2JgdDialog.isOK()) return false;
    String openTxt = this.tinTxtTransformByTky2JgdDialog.getOpenTxt();
    if (openTxt == null || openTxt.length() == 0) {
      this.appMediator.showWarningDialog("入力ファイルが指定されていません");
      return false;
    }
    File folderToTin = new File(openTxt);
    if (!folderToTin.exists()) {
      this.appMediator.showWarningDialog("入力フォルダ" + "[" + folderToTin + "]がありません");
      return false;
    }
    String saveTxt = this.tinTxtTransformByTky2JgdDialog.getSaveTxt();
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
   * Always returns true, even when process01 stops early after a warning dialog.
   */
  public boolean
      process00(CheckInfo aSourceCheckInfo, CheckInfo aDestinationCheckInfo, Rect3d aInitialRect) {
    this.process01(aSourceCheckInfo, aDestinationCheckInfo, aInitialRect);
    return true;
  }

  private void process01(CheckInfo aSourceCheckInfo, CheckInfo aDestinationCheckInfo,
      Rect3d aInitialRect) {
    // Each failed check shows a warning and returns before anything is reported, converted or
    // written.
    String openTxt = this.tinTxtTransformByTky2JgdDialog.getOpenTxt();
    if (openTxt == null || openTxt.length() == 0) {
      this.appMediator.showWarningDialog("入力ファイルが指定されていません");
      return;
    }
    File folderToTin = new File(openTxt);
    if (!folderToTin.exists()) {
      this.appMediator.showWarningDialog("ファイル" + "[" + openTxt + "]" + "がありません");
      return;
    }
    // folderToSave stays null when the output path is empty, and the null check below turns that
    // case into a warning.
    File folderToSave = null;
    String saveTxt = this.tinTxtTransformByTky2JgdDialog.getSaveTxt();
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
    // conversion itself.
    if (this.tinTxtTransformByTky2JgdDialog.isProcessOldNew()) {
      this.landReport
          .report(Reportable.REPORT, "日本測地系（旧日本測地系）から、世界測地系（日本測地系2000）へ");
    } else {
      this.landReport
          .report(Reportable.REPORT, "世界測地系（日本測地系2000）から、日本測地系（旧日本測地系）へ");
    }
    this.landReport.report(Reportable.REPORT, "出力フォルダ " + folderToSave.getAbsolutePath());
    this.process02(folderToTin, folderToSave, aSourceCheckInfo, aDestinationCheckInfo,
        aInitialRect);
  }

  private void process02(File aFolderToTin, File aFolderToSave, CheckInfo aSourceCheckInfo,
      CheckInfo aDestinationCheckInfo, Rect3d aInitialRect) {
    // A null listing ends the run with a warning; a non-null empty array would simply skip the
    // loop.
    File[] tinTxtFiles = TXTFileUtil.listupTxtFiles(aFolderToTin, this.landReport);
    if (tinTxtFiles == null) {
      this.landReport.report(Reportable.WARNING,
          aFolderToTin.getAbsolutePath() + "に.txtがありません");
      return;
    }
    // Progress example: with 3 files the first pass sets measureCountCurrent to 0 and
    // measureString0 to "1 / 3  name.txt". Cancellation is tested only after a file has been fully
    // handled, so the current file always finishes.
    this.measureCountAll = tinTxtFiles.length;
    for (int i = 0; i < tinTxtFiles.length; i++) {
      this.measureCountCurrent = i;
      this.measureString0 = (i + 1) + " / " + tinTxtFiles.length + "  " + tinTxtFiles[i].getName();
      this.landReport.report(Reportable.SEPARATOR, null);
      this.process03(tinTxtFiles[i], aFolderToSave, aSourceCheckInfo, aDestinationCheckInfo,
          aInitialRect);
      this.appMediator.showReportLastRow();
      if (this.measureCanceled) break;
    }
  }

  private void process03(File aTinTxtFile, File aFolderToSave, CheckInfo aSourceCheckInfo,
      CheckInfo aDestinationCheckInfo, Rect3d aInitialRect) {
    // Unreadable files and tiles without a triangle array are skipped without a message, leaving
    // the counters and output untouched.
    TriPointTile tile = TINTxtReader.createTriPointTile(aTinTxtFile, this.landReport);
    if (tile == null) return;
    TriPoint[] toArray = tile.getTriPointArray();
    if (toArray == null) return;
    TriPoint[] triPointArray = new TriPoint[toArray.length];
    boolean makeOldNew = this.tinTxtTransformByTky2JgdDialog.isProcessOldNew();
    int coordSystemNumber = this.tinTxtTransformByTky2JgdDialog.getCoordSystemNumber();
    // Vertices are cloned so the tile's original points stay unchanged; they are still needed
    // below for the source extent. triPointArray keeps the same index as toArray.
    for (int i = 0; i < toArray.length; i++) {
      Point3d apex0 = (Point3d) toArray[i].apex0.clone();
      Point3d apex1 = (Point3d) toArray[i].apex1.clone();
      Point3d apex2 = (Point3d) toArray[i].apex2.clone();
      // No Tky2JgdPar is supplied; the same null is passed for every vertex.
      Tky2JgdPar tky2JgdPar = null;
      boolean ok0 =
          Point3dUtil.transformByTky2Jgd(tky2JgdPar, apex0, true, makeOldNew, coordSystemNumber);
      boolean ok1 =
          Point3dUtil.transformByTky2Jgd(tky2JgdPar, apex1, true, makeOldNew, coordSystemNumber);
      boolean ok2 =
          Point3dUtil.transformByTky2Jgd(tky2JgdPar, apex2, true, makeOldNew, coordSystemNumber);
      // One failed vertex abandons the whole file: a warning is reported and nothing is saved or
      // added to either check list.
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
    // The caller's rectangle grows to cover both the original and the converted extent.
    aInitialRect.expand(srcRect3d);
    aInitialRect.expand(dstRect3d);
    Polyline3d srcPolyline3dBox = srcRect3d.createPolyline3dBox1();
    Polyline3d dstPolyline3dBox = dstRect3d.createPolyline3dBox1();
    Point3d srcOrigin = srcRect3d.createPoint3d();
    Point3d dstOrigin = dstRect3d.createPoint3d();
    String srcString = "移動元の" + aTinTxtFile.getName() + "の範囲";
    String dstString = "移動先の" + aTinTxtFile.getName() + "の範囲";
    // Each counter advances once per converted file, so each file's source and destination entries
    // get the next sequence number of their own list.
    this.consecutiveChecked = this.consecutiveChecked + 1;
    this.consecutiveConfirm = this.consecutiveConfirm + 1;
    aSourceCheckInfo.addInfo(this.consecutiveChecked, srcString, srcPolyline3dBox, srcOrigin,
        srcPolyline3dBox);
    aDestinationCheckInfo.addInfo(this.consecutiveConfirm, dstString, dstPolyline3dBox, dstOrigin,
        dstPolyline3dBox);
    // The output keeps the input file name inside the output folder; the license flag from
    // processDialog is passed through to the writer.
    TINTxtWriterUtil.saveTinTxt(triPointArray, new File(aFolderToSave, aTinTxtFile.getName()),
        this.hasLicense, this.landReport);
  }
}
