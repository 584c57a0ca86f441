/*
 * Converts every folder in a tree that holds MEM files into one elevation TIFF per folder, and
 * optionally one KML outline per folder. processDialog checks the license and shows the dialog,
 * which is created once and then reused. process00 then runs a chain of steps. The first steps
 * validate the input and output folders. process04 walks the folder tree depth-first. process05
 * reads all points from one folder's MEM files and writes that folder's outputs. processDialog
 * must run before process00, because the later steps read their paths from the dialog it creates.
 */
package ixdefen.main.mem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.mem.MEMData;
import ixdefen.file.mem.MEMFileUtil;
import ixdefen.file.mem.MEMReaderUtil;
import ixdefen.file.tif.TIFElevSaveUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class MEMToTiffElev0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  public static final String MENU_NAME =
    "数値地図50mメッシュ(標高)からTIFF(標高)へ変換(フォルダ別)";

  private MEMToTiffElev0Dialog memToTiffElev0Dialog = null;

  public MEMToTiffElev0Action(boolean hasLicense, AppMediator appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }

  public boolean processDialog() {
    super.measureInitialize();
          
        // A license from AppOpt overrides the constructor flag; this class only ever raises
        // hasLicense to true.
        if(AppOpt.isLicenseOK()){
          hasLicense = true;
        }
        // Without a license, the user must confirm that some data will be altered; declining
        // returns false before any dialog is shown.
        if (!hasLicense) {
          boolean isOK =
            appMediator.showConfirmDialog(
              MENU_NAME,
              "ライセンスが設定されていないので、一部のデータを改変します");
          if (!isOK) {
            return false;
          }
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on the first call; later calls just
        // reinitialize it, so earlier entries can persist.
        if (memToTiffElev0Dialog == null) {
          memToTiffElev0Dialog =
            new MEMToTiffElev0Dialog(MENU_NAME, appMediator);
          memToTiffElev0Dialog.initialize();
          memToTiffElev0Dialog.pack();
          memToTiffElev0Dialog.setLocationToCenter(landFrame);
        } else {
          memToTiffElev0Dialog.initialize();
        }
        memToTiffElev0Dialog.setVisible(true);
        if (!(memToTiffElev0Dialog.isOK())) {
          return false;
        }
        return true;

   
  }
  
  public boolean process00(
    CheckInfo checkInfo,
    CheckInfo selectedCheckInfo,
    Rect3d clipRect3d) {

    process01(checkInfo);
    return true;
  }

  private void process01(CheckInfo checkInfo) {
    process02(checkInfo);
  }
  private void process02(CheckInfo checkInfo) {

    String openMem = memToTiffElev0Dialog.getOpenMem();
    // memフォルダのチェック
    File openMemFile = new File(openMem);
    // A missing input path, or one that is not a folder, is reported as a warning and ends the run
    // with no output.
    if (!openMemFile.exists()) {
      landReport.report(
        Reportable.WARNING,
        "MEM入力フォルダ" + openMemFile.getAbsolutePath() + "がありません");
      return;
    }
    if (!openMemFile.isDirectory()) {
      landReport.report(
        Reportable.WARNING,
        "MEM入力" + openMemFile.getAbsolutePath() + "はフォルダではありません");
      return;
    }
    process03(openMemFile, checkInfo);
  }

  private void process03(File openMemFile, CheckInfo checkInfo) {
    String saveTifElevFolderName = memToTiffElev0Dialog.getSaveTif();

    // A null or empty TIF folder ends the run silently, with no warning.
    if (saveTifElevFolderName == null) {
      return;
    }
    if (saveTifElevFolderName.length() == 0) {
      return;
    }

    // TIF出力フォルダのチェック
    File saveTifElevFolder = new File(saveTifElevFolderName);
    if (!saveTifElevFolder.exists()) {
      landReport.report(
        Reportable.WARNING,
        "TIF出力フォルダ"
          + saveTifElevFolder.getAbsolutePath()
          + "がありません");
      return;
    }

    File saveKmlFolder = null;

    String saveKMLFolderName = memToTiffElev0Dialog.getSaveKml();
    // KML output is optional: a missing KML folder is only warned about, and the run continues
    // with saveKmlFolder set to null, so no KML is written.
    if (saveKMLFolderName != null) {
      if (saveKMLFolderName.length() > 0) {
        // KMLフォルダのチェック
        saveKmlFolder = new File(saveKMLFolderName);
        if (!saveKmlFolder.exists()) {
          landReport.report(
            Reportable.WARNING,
            "KML出力フォルダ"
              + saveKmlFolder.getAbsolutePath()
              + "がありません");
          saveKmlFolder = null;
        }
      }
    }

    process04(openMemFile, saveTifElevFolder, saveKmlFolder, checkInfo);
  }
  private void process04(
    File openMemFolder,
    File saveTifElevFolder,
    File saveKMLFolder,
    CheckInfo checkInfo) {

    File[] children = MEMFileUtil.listupMemFiles(openMemFolder, null);
    // Each folder that holds MEM files gets output named after itself, e.g. folder "abc" gives
    // "abc.tif" in the TIF folder and "abc.kml" in the KML folder.
    if (children != null) { // MEMファイルがフォルダの中にあるんならば
      String folderName = openMemFolder.getName();
      String saveTifElevFileName = folderName + ".tif";
      File saveTifElevFile = new File(saveTifElevFolder, saveTifElevFileName);

      File saveKmlFile = null;
      if (saveKMLFolder != null) {
        String saveKmlFileName = folderName + ".kml";
        saveKmlFile = new File(saveKMLFolder, saveKmlFileName);
      }

      process05(
        openMemFolder,
        children,
        saveTifElevFile,
        saveKmlFile,
        checkInfo);
    }

    // listFiles returns null when the path cannot be listed; recursion stops there.
    File[] grandChildren = openMemFolder.listFiles();
    if (grandChildren == null) {
      return;
    }

    for (int i = 0; i < grandChildren.length; i++) {
      if (grandChildren[i].isDirectory()) {
        // Every subfolder is visited whether or not its parent held MEM files.
        process04(grandChildren[i], saveTifElevFolder, saveKMLFolder, checkInfo);
      }
    }
  }

  private void process05(
    File openMemFolder,
    File[] children,
    File saveTifElevFile,
    File saveKmlFile,
    CheckInfo checkInfo) {

    // MEMファイルを読み込む
    ArrayList list = new ArrayList(1000000);

    // Progress fields are updated for the measure display: the folder path, the file count and the
    // current file index.
    measureString0 = openMemFolder.getAbsolutePath();
    measureCountAll = children.length;
    for (int i = 0; i < children.length; i++) {
      measureCountCurrent = i;
      MEMData memData = MEMReaderUtil.readMemFile(children[i], landReport);
      // Unreadable files, and files that yield no points, are skipped; the other files still
      // contribute.
      if (memData == null) {
        continue;
      }
      memData.getValidCount();
      Point3d[] pointsMem = memData.getPoint3dBL();

      if (pointsMem == null) {
        continue;
      }
      for (int j = 0; j < pointsMem.length; j++) {
        list.add(pointsMem[j]);
      }
    }

    // If no folder file produced any point, neither the TIF nor the KML is written.
    if(list.isEmpty()){
        return;
    }
    
    Point3d[] pointsInput = Point3dUtil.systemArraycopy(list);

    // All points of the folder go into a single TIFF, and the license flag is passed on to the
    // writer.
    TIFElevSaveUtil.saveTifElev(
      6668,
      0.000625,
      0.0004166666666666667,
      pointsInput,
      -3.4028230607370965E38,
      saveTifElevFile,
      null,
      hasLicense,
      landReport);

    if (saveKmlFile != null) {
      // The KML shows the bounding rectangle of all written points, as a closed outline plus its
      // centre point.
      Rect2d rect2d = new Rect2d();
      rect2d.expand(pointsInput);
      Polyline2d polyline2d = rect2d.createPolyline2d();
      Point2d screenCenter = rect2d.createPoint2d();
      // The KML name is taken from the KML file name through StringUtil.getBodyName.
      String name = StringUtil.getBodyName(saveKmlFile.getName());
      KMLSaveUtil.saveKmlFile(
        name,
        new Object[] { polyline2d, screenCenter },
        0,
        saveKmlFile,
        landReport);

    }

    appMediator.showReportLastRow();
  }
}
