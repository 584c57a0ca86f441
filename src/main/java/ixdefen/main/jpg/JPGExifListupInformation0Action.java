/*
 * A menu action that walks a folder tree for files with a jpg extension, reads each file's EXIF
 * data and writes optional outputs. Per folder it can write a KML track of camera positions and
 * one camera KML per image, and across the whole tree it can write a single CSV. A dialog supplies
 * the paths, so processDialog or processDialogForBatch must run before process00. process03 makes
 * two passes through process04. The first only counts files so that the progress fields
 * measureCountAll, measureCountCurrent and measureString0 have a total. The second reads EXIF data
 * and saves output. The inherited measureCanceled flag stops the walk.
 */
package ixdefen.main.jpg;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.exif.ExifReadInfo;
import ixdefen.file.exif.ExifReadInfoUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class JPGExifListupInformation0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  public static final String MENU_NAME_0 = "JPEGのEXIF情報を調べる(航空機からの斜め写真)";
  public static final String MENU_NAME_1 = "EXIF情報";

  /**
   * Created on first use and then reused, so its position and state persist between runs.
   */
  private JPGExifListupInformation0Dialog jpgExifListupInformation0Dialog;

  /**
   * Filled by the counting pass and reset to 0 in process01's finally block, even when processing
   * throws.
   */
  private int countJpgFile;

  private static final int DECIMAL_PLACE_2 = 2;

  public JPGExifListupInformation0Action(String label, boolean createIcon, AppMediator iAppMediator) {
    super(label, createIcon, iAppMediator);
  }

  /**
   * Only ever sets hasLicense to true; nothing here clears it.
   */
  private void processCheckLicense() {
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  /**
   * The first call builds, packs and centres the dialog. Later calls only re-initialize it, so it
   * keeps its place. The result is the dialog's isOK after setVisible(true).
   */
  @Override
  public boolean processDialog() {
    processCheckLicense();
    String shortName = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (jpgExifListupInformation0Dialog == null) {
      jpgExifListupInformation0Dialog = new JPGExifListupInformation0Dialog(menuName, shortName, null, appMediator);
      jpgExifListupInformation0Dialog.initialize();
      jpgExifListupInformation0Dialog.pack();
      jpgExifListupInformation0Dialog.setLocationToCenter(landFrame);
    } else {
      jpgExifListupInformation0Dialog.initialize();
    }
    jpgExifListupInformation0Dialog.setVisible(true);
    boolean ok = jpgExifListupInformation0Dialog.isOK();
    if (!ok) {
      return false;
    }
    return true;
  }

  /**
   * Prepares the dialog with the given directory, through the constructor or through updateIni,
   * without showing it. The caller can then run process00 without user input.
   */
  public void processDialogForBatch(File directory, Reportable reportable) {
    processCheckLicense();
    String shortName = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (jpgExifListupInformation0Dialog == null) {
      jpgExifListupInformation0Dialog = new JPGExifListupInformation0Dialog(menuName, shortName, directory, appMediator);
      jpgExifListupInformation0Dialog.initialize();
      jpgExifListupInformation0Dialog.pack();
      jpgExifListupInformation0Dialog.setLocationToCenter(landFrame);
    } else {
      jpgExifListupInformation0Dialog.updateIni(true, directory);
      jpgExifListupInformation0Dialog.initialize();
    }
  }

  @Override
  public boolean process00(CheckInfo iCheckInfo, CheckInfo iCheckInfo2, Rect3d rect3d) {
    process01(iCheckInfo, iCheckInfo2, rect3d);
    return true;
  }

  /**
   * A missing license only produces a warning; processing still continues.
   */
  private void process01(CheckInfo iCheckInfo, CheckInfo iCheckInfo2, Rect3d rect3d) {
    if (!hasLicense) {
      String errorMessage = menuName + " - ライセンスが設定されていません";
      landReport.report(Reportable.WARNING, errorMessage);
    }
    try {
      process02(iCheckInfo, iCheckInfo2, rect3d);
    } finally {
      countJpgFile = 0;
    }
  }

  private void process02(CheckInfo iCheckInfo, CheckInfo iCheckInfo2, Rect3d rect3d) {
    process03(iCheckInfo, iCheckInfo2, rect3d);
  }

  /**
   * Validates the input folder and the two optional KML output folders before any pass runs. An
   * empty KML path disables that output, while a path that is missing or not a directory stops the
   * run. The root folder's name is the starting title for output file names.
   */
  private void process03(CheckInfo iCheckInfo, CheckInfo iCheckInfo2, Rect3d rect3d) {
    String openJpg = jpgExifListupInformation0Dialog.getOpenJpg();
    if ((openJpg == null) || (openJpg.length() == 0)) {
      String errorMessage = "JPGのフォルダが指定されていません";
      landReport.report(Reportable.WARNING, errorMessage);
      return;
    }
    File fileOpenJpg = new File(openJpg);
    if (!fileOpenJpg.exists()) {
      String errorMessage = fileOpenJpg.getAbsolutePath() + " JPGのフォルダありません";
      landReport.report(Reportable.WARNING, errorMessage);
      return;
    }

    landReport.report(Reportable.REPORT, "フォルダ... " + fileOpenJpg.getAbsolutePath());

    File fileOutKmlA = null;
    String saveKml = jpgExifListupInformation0Dialog.getSaveKml();
    if ((saveKml != null) && (saveKml.length() > 0)) {
      fileOutKmlA = new File(saveKml);
      if (!fileOutKmlA.exists()) {
        String errorMessage = fileOutKmlA.getAbsolutePath() + " KMLの出力フォルダありません";
        landReport.report(Reportable.WARNING, errorMessage);
        return;
      }
      if (!fileOutKmlA.isDirectory()) {
        String errorMessage = fileOutKmlA.getAbsolutePath() + " フォルダではありません";
        landReport.report(Reportable.WARNING, errorMessage);
        return;
      }
    }

    File fileOutKmlPointA = null;
    String saveKmlPoint = jpgExifListupInformation0Dialog.getSaveKmlPoint();
    if ((saveKmlPoint != null) && (saveKmlPoint.length() > 0)) {
      fileOutKmlPointA = new File(saveKmlPoint);
      if (!fileOutKmlPointA.exists()) {
        String errorMessage = fileOutKmlPointA.getAbsolutePath() + " KMLの出力フォルダありません";
        landReport.report(Reportable.WARNING, errorMessage);
        return;
      }
      if (!fileOutKmlPointA.isDirectory()) {
        String errorMessage = fileOutKmlPointA.getAbsolutePath() + " フォルダではありません";
        landReport.report(Reportable.WARNING, errorMessage);
        return;
      }
    }

    boolean countPass = true;
    String title = fileOpenJpg.getName();

    countJpgFile = 0;
    process04(fileOpenJpg, countPass, title, fileOutKmlA, fileOutKmlPointA, null);
    String message = "LASファイルの総数 = " + Fmt.insertComma(countJpgFile);
    landReport.report(Reportable.REPORT, message);
    appMediator.showReportLastRow();

    // end count

    measureCountAll = countJpgFile;
    measureCountCurrent = 0;

    countPass = false;

    // Collects the readable EXIF records of every folder in the tree for the single CSV. The
    // per-folder lists in process04 feed only the KML outputs.
    ArrayList<ExifReadInfo> arrayList0 = new ArrayList<>(consecutiveChecked);
    process04(fileOpenJpg, countPass, title, fileOutKmlA, fileOutKmlPointA, arrayList0);

    if (!arrayList0.isEmpty()) {
      final String DEBUG_MESSAGE = "JPGExifListupInformation0Action::process03 arrayList0.size = " + arrayList0.size();
      Chk.wrt(DEBUG_MESSAGE);
      appMediator.showReportLastRow();
      Object[] objectArray = arrayList0.toArray();
      ExifReadInfo[] exifReadInfoA = new ExifReadInfo[objectArray.length];
      System.arraycopy(objectArray, 0, exifReadInfoA, 0, objectArray.length);
      processSaveCsv(exifReadInfoA);
    }
  }

  /**
   * Recurses into subfolders and extends the title with "_" and the subfolder name. For example,
   * root "flight" with subfolder "day1" gives "flight_day1", so that folder's track is
   * "flight_day1.kml". In the counting pass, arrayList0 is null and is never touched, because
   * process05 runs only when countPass is false.
   */
  private void process04(File folderOpenJpg, boolean countPass, String title, File folderOutKmlA, File folderOutKmlPointA,
      ArrayList<ExifReadInfo> arrayList0) {

    File[] filesArray = folderOpenJpg.listFiles();
    if (filesArray == null) {
      return;
    }

    // Holds only the images directly in this folder, so each folder's KML covers its own files and
    // not those of its subfolders. It stays null when the folder has no jpg files or during the
    // counting pass, and then no KML is written.
    ArrayList<ExifReadInfo> arrayList1 = null;
    for (int i = 0; i < filesArray.length; i++) {
      if (filesArray[i].isFile()) {
        if (StringUtil.isSameExtension(filesArray[i].getName(), "jpg")) {
          if (countPass) {
            countJpgFile++;
          } else {
            measureString0 = (measureCountCurrent + 1) + " / " + measureCountAll + " " + filesArray[i].getAbsolutePath();
            if (arrayList1 == null) {
              arrayList1 = new ArrayList<>();
            }
            process05(filesArray[i], arrayList0, arrayList1);
            measureCountCurrent++;
          }
        }
      } else if (filesArray[i].isDirectory()) {
        String titleChild = title + "_" + filesArray[i].getName();
        process04(filesArray[i], countPass, titleChild, folderOutKmlA, folderOutKmlPointA, arrayList0);
      }

      // Checked after each entry, including after a recursive call returns, so a cancel in a deep
      // folder unwinds every level. Records already gathered in a folder are still saved below.
      if (measureCanceled) {
        break;
      }
    }

    if (arrayList1 != null) {
      if (arrayList1.size() > 0) {
        final String DEBUG_MESSAGE = "JPGExifListupInformation0Action::process04 folderOpenJpg = " + folderOpenJpg.getAbsolutePath();
        Chk.wrt(DEBUG_MESSAGE);
        final String DEBUG_MESSAGE1 = "JPGExifListupInformation0Action::process03 arrayList1.size = " + arrayList1.size();
        Chk.wrt(DEBUG_MESSAGE1);
        Object[] objectArray = arrayList1.toArray();
        ExifReadInfo[] exifReadInfoA = new ExifReadInfo[objectArray.length];
        System.arraycopy(objectArray, 0, exifReadInfoA, 0, objectArray.length);
        if (folderOutKmlA != null) {
          processSaveKml00(title, exifReadInfoA, folderOutKmlA);
        }
        if (folderOutKmlPointA != null) {
          processSaveKml10(title, exifReadInfoA, folderOutKmlPointA);
        }
      }
    }
  }

  /**
   * A file without readable EXIF data is reported and left out of both lists, but the caller still
   * advances measureCountCurrent for it.
   */
  private void process05(File fileOpenJpg, ArrayList<ExifReadInfo> arrayList0, ArrayList<ExifReadInfo> arrayList1) {
    final String DEBUG_MESSAGE0 = "JPGExifListupInformation0Action::process05 fileOpenJpg = " + fileOpenJpg.getAbsolutePath();
    Chk.wrt(DEBUG_MESSAGE0);
    ExifReadInfo exifReadInfo = ExifReadInfoUtil.readJpgFile0(fileOpenJpg, landReport);
    if (exifReadInfo == null) {
      final String DEBUG_MESSAGE1 = "JPGExifListupInformation0Action::process05 exifReadInfo is null for " + fileOpenJpg.getAbsolutePath();
      Chk.wrt(DEBUG_MESSAGE1);
      String errorMessage = fileOpenJpg.getAbsolutePath() + " EXIFの情報が取得できません";
      landReport.report(Reportable.ATTENTION, errorMessage);
      appMediator.showReportLastRow();
      return;
    }
    arrayList0.add(exifReadInfo);
    arrayList1.add(exifReadInfo);
    landReport.reportOpen(fileOpenJpg);
  }

  /**
   * Writes nothing when the dialog's CSV path is empty. A path without a csv extension gets ".csv"
   * appended, so "out" becomes "out.csv" and "out.txt" becomes "out.txt.csv".
   */
  private void processSaveCsv(ExifReadInfo[] exifReadInfoA) {
    Chk.wrt("JPGExifListupInformation0Action::processSaveCsv start");
    String saveCsv = jpgExifListupInformation0Dialog.getSaveCsv();
    if ((saveCsv == null) || (saveCsv.length() == 0)) {
      return;
    }
    if (!StringUtil.isSameExtension(saveCsv, "csv")) {
      saveCsv += ".csv";
    }
    File fileOut = new File(saveCsv);
    measureString0 = "保存 " + fileOut.getName();
    boolean millisMode = true;
    ExifReadInfoUtil.saveToCsvFile(exifReadInfoA, millisMode, fileOut, this, landReport);
    Chk.wrt("JPGExifListupInformation0Action::processSaveCsv end");
  }

  /**
   * Needs at least two records because it draws a polyline. If any record lacks a valid GPS
   * altitude, it returns before writing, so that folder gets no track file at all. Each point is
   * named with the file name, then the original date-time when present, then the altitude to two
   * decimals with "m".
   */
  private void processSaveKml00(String title, ExifReadInfo[] exifReadInfoA, File directory) {
    Chk.wrt("JPGExifListupInformation0Action::processSaveKml00 start");
    if (exifReadInfoA == null) {
      return;
    }
    if (exifReadInfoA.length <= 1) {
      return;
    }
    Kml kml = new Kml();
    Folder kmlFolder = kml.createAndSetFolder();
    double[] lat = new double[exifReadInfoA.length];
    double[] lon = new double[exifReadInfoA.length];
    double[] alt = new double[exifReadInfoA.length];
    for (int i = 0; i < exifReadInfoA.length; i++) {
      if (!exifReadInfoA[i].isGpsAltitudeValid()) {
        final String DEBUG_ERROR_MESSAGE = "JPGExifListupInformation0Action::processSaveKml00 undefined altitude";
        Chk.wrt(DEBUG_ERROR_MESSAGE);
        return;
      }
      lat[i] = exifReadInfoA[i].getGpsLatitude();
      lon[i] = exifReadInfoA[i].getGpsLongitude();
      alt[i] = exifReadInfoA[i].getGpsAltitude();
      // Point3d takes longitude as x and latitude as y, the same order the Polyline3d below
      // receives its arrays.
      Point3d point = new Point3d(lon[i], lat[i], alt[i]);
      String placemarkName = exifReadInfoA[i].getFileOpenJpg().getName();
      String dateTimeOriginal = exifReadInfoA[i].getDateTimeOriginal();
      if (dateTimeOriginal != null) {
        placemarkName += " " + dateTimeOriginal;
      }
      if (exifReadInfoA[i].isGpsAltitudeValid()) {
        placemarkName += " " + Fmt.fmt(exifReadInfoA[i].getGpsAltitude(), DECIMAL_PLACE_2) + "m";
      }
      KMLSaveUtil.addPlacemarkPointToFolderDefault(placemarkName, true, point, true, 0, kmlFolder);
    }
    String placemarkName = "camera";
    KMLSaveUtil.addPlacemarkPolylineToFolder(placemarkName, true, new Polyline3d(exifReadInfoA.length, lon, lat, alt), true, 0, kmlFolder);
    File fileOut = new File(directory, title + ".kml");
    try {
      kml.marshal(fileOut);
      landReport.reportSave(fileOut);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    Chk.wrt("JPGExifListupInformation0Action::processSaveKml00 end");
  }

  /**
   * Writes one camera KML per image, named from the folder title and the image's base name. For
   * example, title "flight_day1" and "IMG1.jpg" give "flight_day1_IMG1.kml".
   */
  private void processSaveKml10(String title, ExifReadInfo[] exifReadInfoA, File directory) {
    Chk.wrt("JPGExifListupInformation0Action::processSaveKml10 start");
    if ((exifReadInfoA == null) || (exifReadInfoA.length == 0)) {
      return;
    }
    for (int i = 0; i < exifReadInfoA.length; i++) {
      String baseNameJpg = StringUtil.getBodyName(exifReadInfoA[i].getFileOpenJpg().getName());
      File fileOut = new File(directory, title + "_" + baseNameJpg + ".kml");
      ExifReadInfoUtil.saveKmlCamera(exifReadInfoA[i], fileOut, landReport);
    }
  }

}
