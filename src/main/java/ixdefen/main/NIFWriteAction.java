/*
 * Swing action that saves terrain polyline data either as a NIF2 .dat file or as a polyline
 * shapefile, picked by the menu name given to the constructor, while a second constructor exports
 * DMData to NIF2 by converting it first. actionPerformed runs on the caller's thread: it checks
 * the license option, prepares a reused file chooser and stores the chosen target in selectedFile.
 * spawn then starts a new thread where writeProcess0 shows a busy cursor, converts DM data if
 * present, and writeProcess1 dispatches by menuType to the NIF writer or one of two shapefile
 * writers. Memory and timing reports run in a finally block, whatever the outcome.
 */
package ixdefen.main;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.dm.DMData;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFFileFilter;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFWriter;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class NIFWriteAction
 extends AbstractAction
{
 private static final long serialVersionUID = 1L;
 /**
  * Menu names double as selectors: the first constructor compares its argument against these exact
  * strings to pick menuType.
  */
 static final String MENU_NAME_NIF_NIF         = "保存 NIF2";
 private static final String MENU_NAME_DM_NIF  = "エクスポート NIF2";
 static final String MENU_NAME_NIF_SHP_CONTOUR = "保存 等高線シェープファイル";
 static final String MENU_NAME_NIF_SHP_CENTER  = "保存 中心線シェープファイル";

 private static final int MENU_TYPE_NIF_NIF         = 0;
 private static final int MENU_TYPE_DM_NIF          = 1;
 private static final int MENU_TYPE_NIF_SHP_CONTOUR = 2;
 private static final int MENU_TYPE_NIF_SHP_CENTER  = 3;

 /**
  * Decimal places for the contour shapefile's single ELE field.
  */
 private static final int DECIMAL_PLACE_SHP_CONTOUR = 1;
 private static final int DECIMAL_PLACE_SHP_CENTER  = 3;
 private String menuName;
 private int menuType;
 private NIFData nifData;
 private DMData dmData;
 private AppMediator appMediator;
 /**
  * Set in actionPerformed and read later by the worker thread, so it always holds the target of
  * the latest approved save dialog.
  */
 private File selectedFile;
 /**
  * Created on first use and kept, so the starting directory and file filter are set only once and
  * the previous selection carries over to the next save.
  */
 private JFileChooser fileChooser;

 public NIFWriteAction(
  String       menuName_,
  NIFData      nifData_,
  AppMediator  appMediator_)
 {
  super(menuName_ + "...");
  menuName = menuName_;
  nifData  = nifData_;
  appMediator = appMediator_;

  // compareTo == 0 is exact string equality; an unmatched name is only logged, and menuType keeps
  // its default 0, which equals MENU_TYPE_NIF_NIF.
  if (menuName.compareTo(MENU_NAME_NIF_NIF) == 0) {
   menuType = MENU_TYPE_NIF_NIF;

  } else if
   (menuName.compareTo(MENU_NAME_NIF_SHP_CONTOUR) == 0) {
   menuType = MENU_TYPE_NIF_SHP_CONTOUR;

  } else if
   (menuName.compareTo(MENU_NAME_NIF_SHP_CENTER) == 0) {
   menuType = MENU_TYPE_NIF_SHP_CENTER;

  } else {
   ErrorLog.println("NIFWriteAction::NIFWriteAction menuName=" + menuName);
  }
 }

 /**
  * Export constructor: nifData stays null here and is built from dmData inside writeProcess0 on
  * every run.
  */
 public NIFWriteAction(DMData dmData_, AppMediator appMediator_)
 {
  super(MENU_NAME_DM_NIF + "...");
  menuName = MENU_NAME_DM_NIF;
  dmData = dmData_;
  appMediator = appMediator_;
  menuType = MENU_TYPE_DM_NIF;
 }

 public void actionPerformed(ActionEvent e)
 {
  // Passed down to the writers; when true they output only part of the elements, as the warning
  // dialog tells the user.
  boolean license80 = false;

  // these option key types skip the license check
  switch (AppOpt.getOptKeyType()) {
   case 38 :
   case 39 :
   case 51 :
   case 52 :
   case 53 :
   case 54 :
   case 55 :
   case 56 :
   case 57 :
   case 58 :
   case 61 :
   case 63 :{
    break;
   }
   // Any other key type without a valid license still proceeds, but with the reduced-output flag
   // set.
   default :{
    if (!AppOpt.isLicenseOK()) {
     appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので約80%の要素を出力します");
     license80 = true;
    }
    break;
   }
  }
  if (fileChooser == null) {
   fileChooser = new JFileChooser();
   SwingUtil.increaseFileChooserHeight(fileChooser);

   switch (menuType) {
    case MENU_TYPE_DM_NIF         :
    case MENU_TYPE_NIF_NIF        :
     // The NIF and shapefile cases pass different numbers to the mediator, and each installs the
     // file filter for its own format.
     appMediator.updateCurrentDirectory(fileChooser, 0);
     fileChooser.setFileFilter(new NIFFileFilter());
     break;
    case MENU_TYPE_NIF_SHP_CONTOUR :
    case MENU_TYPE_NIF_SHP_CENTER  :
     appMediator.updateCurrentDirectory(fileChooser, 15);
     fileChooser.setFileFilter(new SHPFileFilter());
     break;
   }
  }

  switch (menuType) {
   case MENU_TYPE_DM_NIF: {
    // Proposes a default name in the DM file's directory, built from StringUtil.getBodyName of its
    // file name plus .dat; skipped when the DM data has no name.
    String fullName = dmData.getFullName();
    if (fullName != null && fullName.length() > 0) {
     File file = new File(fullName);
     String bodyName = StringUtil.getBodyName(file.getName());
     File file2 = new File(file.getParent(), bodyName + ".dat");
     fileChooser.setSelectedFile(file2);
    }
    break;
   }
   case MENU_TYPE_NIF_NIF: {
    break;
   }
   case MENU_TYPE_NIF_SHP_CONTOUR:
   case MENU_TYPE_NIF_SHP_CENTER: {
    break;
   }
  }

  LandFrame landFrame = appMediator.getLandFrame();
  // Modal save dialog; cancelling it, or getting no file back, ends the action before any thread
  // is started.
  int returnVal = fileChooser.showSaveDialog(landFrame);
  if (returnVal != JFileChooser.APPROVE_OPTION) {
   return;
  }
  selectedFile = fileChooser.getSelectedFile();
  if (selectedFile == null) {
   return;
  }
  switch (menuType) {
   case MENU_TYPE_DM_NIF          :
   case MENU_TYPE_NIF_NIF         :
    break;
   case MENU_TYPE_NIF_SHP_CONTOUR :
   case MENU_TYPE_NIF_SHP_CENTER  :
    // Only shapefile saves hand the chosen file back to the mediator here.
    appMediator.setDirectory(selectedFile, 15, "shp");
    break;
  }
  // Writing happens off the calling thread, so the event thread that ran the dialog is not held
  // for the length of the save.
  spawn(license80);
 }
 /**
  * license80 is captured as a final for the runnable, while selectedFile, nifData and dmData are
  * read from fields when the thread runs.
  */
 private void spawn(final boolean license80)
 {
  Runnable runnable = new Runnable() {
   public void run() {
    writeProcess0(license80);
   }
  };
  new Thread( runnable ).start();
 }
 /**
  * Worker-thread body, public so it can also be called directly. It reports memory use before and
  * after, shows a wait cursor, and in finally restores the earlier cursor and posts a finished
  * message even when writing throws.
  */
 public void writeProcess0(boolean license80)
 {
  Performance performance = new Performance();
  LandReport landReport   = appMediator.getLandReport();
  landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
  LandStatusBar landStatusBar = appMediator.getLandStatusBar();
  landStatusBar.message(menuName + " " + selectedFile.getName() + "...");
  LandFrame landFrame = appMediator.getLandFrame();
  // Saved so the finally block can put back the cursor that was showing before.
  Cursor cursor = landFrame.getCursor();
  landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
  // DM export builds a fresh NIFData from the DM data on each run; it is set back to null in
  // finally so the converted data is not held between exports.
  if (dmData != null) {
   nifData = new NIFData(null, null);
   dmData.convertToNif(nifData, landReport);
  }
  try {
   writeProcess1(license80);
  } catch (OutOfMemoryError oute) {
   System.gc();
   landReport.report(Reportable.WARNING,   "メモリ不足でファイル保存処理を中断しました");
   landReport.report(Reportable.SEPARATOR, null);
   appMediator.showWarningDialog("メモリ不足で処理を中断しました");
  } catch (Exception e) {
   e.printStackTrace();

  } finally {
   landFrame.setCursor(cursor);
   landStatusBar.message(menuName + " " + selectedFile.getName() + " 終了 (" + performance.getMemoryInformation(true) + ")");
   landReport.report(Reportable.SEPARATOR, null);
   performance.report(landReport);
   landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
   appMediator.showReportLastRow();
   if (dmData != null) {
    nifData = null;
   }
  }
 }
 /**
  * Brings the report panel forward, then dispatches on menuType; DM export and NIF save share one
  * writer because nifData is already filled by this point.
  */
 private void writeProcess1(boolean license80)
 {
  appMediator.popReportPanel();
  LandFrame landFrame = appMediator.getLandFrame();
  switch (menuType) {
   case MENU_TYPE_DM_NIF :
   case MENU_TYPE_NIF_NIF: {
    writeProcessNif(nifData, selectedFile, landFrame, license80, appMediator);
    break;
   }
   case MENU_TYPE_NIF_SHP_CONTOUR: {
    writeProcessShpContour(selectedFile, landFrame, license80);
    break;
   }
   case MENU_TYPE_NIF_SHP_CENTER: {
    writeProcessShpCenter(selectedFile, landFrame, license80);
    break;
   }
  }
 }
 /**
  * Static so it can be used without an action instance. A Monitor on the writer is shown only when
  * a parent component is given; with null the write runs without one. The path is passed through
  * appendExtension with dat before writing.
  */
 public static void writeProcessNif(
  NIFData        nifData,
  File           file,
  Component      component,
  boolean        license80,
  AppMediator    appMediator)
 {
  LandReport landReport = appMediator.getLandReport();
  NIFWriter nifWriter = new NIFWriter();
  Monitor monitor = null;
  if (component != null) {
   monitor = new Monitor(nifWriter, file.getName());
   monitor.spawn(component);
  }
  try {
   boolean ok = nifWriter.writeNifFile(
   StringUtil.appendExtension(file.getAbsolutePath(), "dat", false),
   nifData,
   landReport,
   license80);
   // A false result from the writer ends quietly; the save is reported only on success.
   if (!ok) {
    return;
   }
   landReport.reportSave(file);
  } catch (IncorrectFormatException e) {
   e.printStackTrace();
  } catch (ParsingErrorException e) {
   e.printStackTrace();
  } catch (OutOfMemoryError oute) {
   System.gc();
   landReport.report(Reportable.WARNING,   "メモリ不足でNIF2ファイル保存処理を中断しました");
   landReport.report(Reportable.SEPARATOR, null);
   appMediator.showWarningDialog("メモリ不足でNIF2ファイル保存処理を中断しました");

  } finally {
   monitor = null;
  }
 }
 /**
  * Writes one shapefile record per usable polyline, with a single numeric ELE field taken from the
  * Z value of the polyline's first point.
  */
 private void writeProcessShpContour(
  File           file,
  Component      component,
  boolean        license80)
 {
  LandReport landReport = appMediator.getLandReport();
  // An empty list is logged and nothing is written.
  ArrayList polylineList = nifData.getPolylineList();
  int nPolyline = polylineList.size();
  if (nPolyline == 0) {
   ErrorLog.println("NIFWriteAction::writeProcessShpContour no polyline");
   return;
  }
  String[] fieldName = {
   "ELE"
  };
  int[] dbfType = {
   1
  };
  int[] numericSize = null;
  int[] decimalPlace = new int[1];
  decimalPlace[0] = DECIMAL_PLACE_SHP_CONTOUR;
  int[] dateOption = null;
  int[] timeOption = null;



  Rect3d boundingBox = nifData.getBoundingBox();
  // The last argument is the full polyline count, including the polylines the loop below skips.
  final SHPWriter shpWriter = new SHPWriter(
   boundingBox.minX,
   boundingBox.minY,
   boundingBox.maxX,
   boundingBox.maxY,
   dbfType,
   fieldName,
   numericSize,
   decimalPlace,
   dateOption,
   timeOption,
   1,
   nPolyline);
  Object[] a_polyline = polylineList.toArray();
  for (int i = 0; i < nPolyline; ++i) {
   NIFPolyline polyline = (NIFPolyline)a_polyline[i];
   // Skipped polylines: deleted ones, ones that are not 3D, and ones with fewer than two points,
   // which cannot form a line.
   if (polyline.isDeleted()) {
    continue;
   }
   if (!polyline.is3D()) {
    Chk.wrt("NIFWriteAction::writeProcessShpContour not 3D");
    continue;
   }
   int nLine = polyline.getCount();
   if (nLine < 2) {
    Chk.wrt("NIFWriteAction::writeProcessShpContour polyline count=" + nLine);
    continue;
   }
   double[] polyLineX = polyline.getX();
   double[] polyLineY = polyline.getY();
   double[] polyLineZ = polyline.getZ();

   Object[] fieldContents = new Object[1];
   // Only index 0 of the Z array is used; e.g. a polyline whose first point has Z 120.0 gets ELE
   // 120.0, written with one decimal place.
   fieldContents[0] = new Double(polyLineZ[0]);
   shpWriter.addPolyline(nLine, polyLineX, polyLineY, fieldContents);
  }
  try {
   String fullName =
    StringUtil.appendExtension(file.getAbsolutePath(), "shp", false);

   // On failure nothing more is reported; on success the saved name is reported, with file info
   // taken from the selectedFile field.
   boolean ok = shpWriter.writeShpPoly(true, fullName, null, landReport, null);
   if (!ok) {
    return;
   }
   landReport.report(Reportable.GOODNEWS, "ファイル[" + fullName + "]を保存しました");
   Util.reportFileInfo(selectedFile, landReport);
  } catch (IncorrectFormatException e) {
   e.printStackTrace();
  } catch (ParsingErrorException e) {
   e.printStackTrace();
  } catch (OutOfMemoryError oute) {
   System.gc();
   landReport.report(Reportable.WARNING,   "メモリ不足で処理を中断しました");
   landReport.report(Reportable.SEPARATOR, null);
   appMediator.showWarningDialog("メモリ不足で処理を中断しました");
  }
 }
 /**
  * Center-line shapefile: same loop as the contour writer but without the 3D check, and with seven
  * attribute fields per record, all constants except ID.
  */
 private void writeProcessShpCenter(
  File        file,
  Component   component,
  boolean     license80)
 {
  LandReport landReport = appMediator.getLandReport();
  ArrayList polylineList = nifData.getPolylineList();
  int nPolyline = polylineList.size();
  if (nPolyline == 0) {
   ErrorLog.println("NIFWriteAction::writeProcessShpCenter no polyline");
   return;
  }

  String[] fieldName = {
   "ID",
   "CD_SOKURYO",
   "CD_EVAL",
   "CD_KANRI",
   "NAME",
   "EVEV",
   "VFLAG"
  };
  int[] dbfType = {
   1,
   0,
   0,
   0,
   0,
   1,
   1
  };
  int[] numericSize   = {
   8,
   1,
   1,
   1,
   50,
   2,
   1
  };
  // No decimal places are passed for any field.
  int[] decimalPlace = null;

  int[] dateOption = null;
  int[] timeOption = null;

  Rect3d boundingBox = nifData.getBoundingBox();
  final SHPWriter shpWriter = new SHPWriter(
   boundingBox.minX,
   boundingBox.minY,
   boundingBox.maxX,
   boundingBox.maxY,
   dbfType,
   fieldName,
   numericSize,
   decimalPlace,
   dateOption,
   timeOption,
   3,
   nPolyline);

  Object[] a_polyline = polylineList.toArray();
  for (int i = 0; i < nPolyline; ++i) {
   NIFPolyline polyline = (NIFPolyline)a_polyline[i];
   if (polyline.isDeleted()) {
    continue;
   }
   int nLine = polyline.getCount();
   if (nLine < 2) {
    Chk.wrt("NIFWriteAction::writeProcessShpCenter polyline count=" + nLine);
    continue;
   }
   double[] polyLineX = polyline.getX();
   double[] polyLineY = polyline.getY();
   double[] polyLineZ = polyline.getZ();
   Object[] fieldValue = new Object[7];
   // ID is the index in the full list plus one, so skipped polylines leave gaps: if polyline 0 is
   // deleted, the first record written has ID 2.
   fieldValue[0] = new Integer(i+1);
   fieldValue[1] = new String("5");
   fieldValue[2] = new String("5");
   fieldValue[3] = new String("5");
   fieldValue[4] = new String("");
   fieldValue[5] = new Integer(0);
   fieldValue[6] = new Integer(0);
   shpWriter.addPolyline(nLine, polyLineX, polyLineY, fieldValue);
  }
  try {
   String fullName =
    StringUtil.appendExtension(file.getAbsolutePath(), "shp", false);
   boolean ok = shpWriter.writeShpPoly(true, fullName, null, landReport, null);
   if (!ok) {
    return;
   }
   landReport.report(Reportable.GOODNEWS, "ファイル[" + fullName + "]を保存しました");
   Util.reportFileInfo(selectedFile, landReport);
  } catch (IncorrectFormatException e) {
   e.printStackTrace();
  } catch (ParsingErrorException e) {
   e.printStackTrace();
  } catch (OutOfMemoryError oute) {
   System.gc();
   landReport.report(Reportable.WARNING,   "メモリ不足で処理を中断しました");
   landReport.report(Reportable.SEPARATOR, null);
   appMediator.showWarningDialog("メモリ不足で処理を中断しました");
  }
 }
}
