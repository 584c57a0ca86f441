/*
 * Scales the X and Y coordinates of every shapefile in a chosen input folder by 0.001 or 1000 and
 * writes the results, under the same file names, into an output folder. actionPerformed checks the
 * license and shows the dialog, then hands the work to a new thread. On that thread, process0
 * through process3 step down from folder to file to record, process4 builds each output record,
 * and the process5 overloads do the scaling. The dialog field is read on that thread after the
 * dialog closes, both for the folder names and for the scale choice. Progress and cancellation
 * pass between the worker and the MonitorMulti built with this action through the inherited
 * measure fields.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class SHPTransformFileAction extends MeasurableAction{

  private static final long serialVersionUID = 1L;
  static final String MENU_NAME = "シェープファイル座標変換";
  /**
   * Factor for the 1/1000 option: X=1234.5 becomes 1.2345.
   */
  static final double SCALE_1_PER_1000 = 0.001;
  /**
   * Factor for the 1000 option: X=1.2345 becomes 1234.5.
   */
  static final double SCALE_1000_PER_1 = 1000.0;
  private AppMediator appMediator;
  /**
   * Built on first use and then reused, so settings and position carry over between runs.
   */
  private SHPTransformFileDialog shpTransformFileDialog;

  public SHPTransformFileAction(AppMediator appMediator){
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  public void actionPerformed(ActionEvent ev){
    // Resets the inherited measure state before a new run.
    super.measureInitialize();
    //ライセンスの確認
    boolean licenseLimited = false;
    // An unlicensed run still goes ahead, but licenseLimited is passed down to the SHPWriteUtil
    // writers so they save only part of the data.
    if(AppOpt.isLicenseOK() == false){
      appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないの"
        + "で一部のデータしか保存しません");
      licenseLimited = true;
    }
    //レポートパネルを前面にする
    appMediator.popReportPanel();
    LandFrame landFrame = appMediator.getLandFrame();
    //ダイアログの初期化
    if(shpTransformFileDialog == null){
      shpTransformFileDialog = new SHPTransformFileDialog(MENU_NAME,
        appMediator);
      shpTransformFileDialog.initialize();
      shpTransformFileDialog.pack();
      shpTransformFileDialog.setLocationToCenter(landFrame);
    }else{
      shpTransformFileDialog.initialize();
    }
    shpTransformFileDialog.show();
    // isOK is read as soon as show returns; if the user did not confirm, nothing runs and the
    // status bar is left untouched.
    if(shpTransformFileDialog.isOK() == false){
      return;
    }
    appMediator.messageToStatusbar(null);
    // The conversion runs off the event thread, so the UI and the monitor stay responsive.
    spawn(licenseLimited);
  }

  /**
   * Each call starts a new thread; licenseLimited is final so the anonymous Runnable can capture
   * it.
   */
  private void spawn(final boolean licenseLimited){
    Runnable runnable = new Runnable(){
      public void run(){
        process0(licenseLimited);
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  private void process0(boolean licenseLimited){
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor currentCursor = landFrame.getCursor();
    // The wait cursor is put back in the finally block on every exit path.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    //モニターの開始
    MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
    monitorMulti.spawn(appMediator.getLandFrame());
    try{
      process1(licenseLimited);
    }catch(OutOfMemoryError ooe){
      ooe.printStackTrace();
      System.gc();
      LandReport report = appMediator.getLandReport();
      report.report(Reportable.WARNING, "メモリ不足のためシェープファイル座標"
        + "変換が実行できませんでした");
      report.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    }finally{
      landFrame.setCursor(currentCursor);
      // Setting measureProcessDone in finally means the flag is set even after an error, not only
      // after a normal finish.
      measureProcessDone = true;
    }
  }

  private void process1(boolean licenseLimited){
    Performance performance = new Performance();
    LandReport report = appMediator.getLandReport();
    report.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");
    CheckInfo transformInfo = new CheckInfo(1000);
    process2(transformInfo, licenseLimited);
    // After a cancel only a warning is written and the coordinate list panels keep their old
    // contents; the redraw and timing report below still run.
    if(measureCanceled){
      report.report(Reportable.WARNING, "処理が途中でキャンセルされました");
    }else{
      //CoordListPanelの設定
      appMediator.setCheckInfoChecked2(null);
      appMediator.setCheckInfoChecked1(transformInfo, MENU_NAME);
      if(transformInfo.size() > 0){
        appMediator.popCoordListPanelChecked1();
      }
    }
    appMediator.updateDraw();
    appMediator.draw2D();
    performance.report(report);
    report.report(Reportable.REPORT, MENU_NAME + "終了");
    report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME + "終了");
    appMediator.showReportLastRow();
  }

  private void process2(CheckInfo transformInfo, boolean licenseLimited){
    LandReport report = appMediator.getLandReport();
    //入力元フォルダの確認
    String shpInputFolderName = shpTransformFileDialog.getInputFolderShp();
    // Every check in this method reports a warning and returns before any file is written.
    File shpInputFolder = new File(shpInputFolderName);
    if(shpInputFolder.exists() == false){
      String message = "フォルダ" + shpInputFolderName + "がありません";
      report.report(Reportable.WARNING, message);
      return;
    }
    // listFiles returns null when the path is not a directory or cannot be read, so that case is
    // treated like an empty folder.
    File[] inputFileArray = shpInputFolder.listFiles();
    //入力元フォルダにファイルがあるか確認
    if((inputFileArray == null) || (inputFileArray.length == 0)){
      String message = "フォルダ" + shpInputFolderName + "にはファイルが"
        + "ありません";
      report.report(Reportable.WARNING, message);
      return;
    }
    //入力元フォルダのシェープファイル
    ArrayList shpInputFileList = new ArrayList(inputFileArray.length);
    for(int i = 0; i < inputFileArray.length; i++){
      String name = inputFileArray[i].getName();
      // Only files whose extension matches .shp are kept, so other files in the folder are
      // skipped.
      if(StringUtil.isSameExtension(name, ".shp") == false){
        continue;
      }
      shpInputFileList.add(inputFileArray[i]);
    }
    //入力元フォルダのシェープファイルが存在するか確認
    int shpInputFileCount = shpInputFileList.size();
    if(shpInputFileCount == 0){
      String message = "フォルダ" + shpInputFolderName
        + "にはシェープファイルがありません";
      report.report(Reportable.WARNING, message);
      return;
    }
    //出力先フォルダの確認
    String shpOutputFolderName = shpTransformFileDialog.getOutputFolderShp();
    File shpOutputFolder = new File(shpOutputFolderName);
    // The output folder has to exist already; it is not created here.
    if(shpOutputFolder.exists() == false){
      String message = "フォルダ" + shpOutputFolderName + "がありません";
      report.report(Reportable.WARNING, message);
      return;
    }
    //入力ファイルの処理
    for(int i = 0; i < shpInputFileCount; i++){
      File shpInputFile = (File) shpInputFileList.get(i);
      // The current file name is shown as progress; a file that readShpFile cannot read comes back
      // null and is skipped.
      measureString0 = shpInputFile.getName();
      SHPData shpData = SHPReadAction.readShpFile(shpInputFile, appMediator);
      if(shpData != null){
        process3(shpData, shpOutputFolder, transformInfo, licenseLimited);
      }
      // Cancellation is checked only between files, so the file in progress still completes and is
      // written.
      if(measureCanceled){
        return;
      }
    }
  }

  private void process3(SHPData shpInputData, File shpOutputFolder,
    CheckInfo transformInfo, boolean licenseLimited){
    LandReport report = appMediator.getLandReport();
    // Only records that are still alive are converted; when there are none to get, the file is
    // skipped.
    SHPRecord[] shpRecordArray = shpInputData.getRecordArrayAlive();
    if(shpRecordArray == null){
      return;
    }
    report.report(Reportable.REPORT, shpInputData.getFullName() + "のレコード数="
      + shpRecordArray.length);
    shpInputData.getDbfData();
    File shpOutputFile = new File(shpOutputFolder, shpInputData.getFileName());
    SHPData shpOutputData = createShpData(shpOutputFile, shpInputData);
    if(shpOutputData == null){
      return;
    }
    // The progress total is reset for each file to that file's record count.
    measureCountAll = shpRecordArray.length;
    //レコード単位の処理
    for(int i = 0; i < shpRecordArray.length; i++){
      measureCountCurrent = i;
      boolean process4OK = process4(shpRecordArray[i], shpOutputData,
        transformInfo);
      // If one record fails, the whole file is left unsaved, but the loop in process2 goes on to
      // the next file.
      if(process4OK == false){
        return;
      }
    }
    //シェープファイルの保存
    if(shpOutputData.isPoly()){
      SHPWriteUtil.writeShpPoly(shpOutputData.getFullName(), shpOutputData, 0,
        -1, false, report, licenseLimited);
    }else if(shpOutputData.isPoint()){
      SHPWriteUtil.writeShpPoint(shpOutputData.getFullName(), shpOutputData, 0,
        -1, false, report, licenseLimited);
    }else{
      String message = "SHPTransformFileAction::process3 unknown type";
      ErrorLog.println(message);
      return;
    }
    report.report(Reportable.REPORT, shpOutputData.getFullName() + "を保存しました"
      + " レコード数=" + shpOutputData.getRecordSize());
  }

  private boolean process4(SHPRecord shpRecord, SHPData shpOutputData,
    CheckInfo transformInfo){
    LandReport report = appMediator.getLandReport();
    double factor;
    // The factor is read from the dialog again for each record; if neither option is chosen the
    // record fails, and so does its file.
    if(shpTransformFileDialog.isProcessScale1per1000()){
      factor = SCALE_1_PER_1000;
    }else if(shpTransformFileDialog.isProcessScale1000per1()){
      factor = SCALE_1000_PER_1;
    }else{
      String message = "SHPTransformFileAction::process4 unknown process";
      ErrorLog.println(message);
      return false;
    }
    //出力レコードの作成
    SHPRecord outputRecord = shpOutputData.createNewRecord();
    outputRecord.copyAttribute(shpRecord);
    SHPElem[] elemArray = shpRecord.getShpElemsAlive();
    for(int i = 0; i < elemArray.length; i++){
      // is3D is passed on so that each output shape keeps the dimension of its source.
      boolean is3D = elemArray[i].is3D();
      if(elemArray[i] instanceof SHPPolyline){
        SHPPolyline shpPolyline = (SHPPolyline) elemArray[i];
        Polyline3d polyline = shpPolyline.createPolyline3d();
        // The polyline's XY is scaled in place and then wrapped in a new SHPPolyline owned by the
        // output record.
        process5(polyline, factor);
        SHPPolyline outputPolyline = new SHPPolyline(polyline, is3D, true, 
          outputRecord);
        outputRecord.addElement(outputPolyline);
      }else if(elemArray[i] instanceof SHPPoint){
        Point3d newPoint = process5((SHPPoint) elemArray[i], factor);
        SHPPoint outputPoint = new SHPPoint(newPoint.x, newPoint.y, newPoint.z,
          is3D, true, outputRecord);
        outputRecord.addElement(outputPoint);
      }else{
        report.report(Reportable.WARNING, shpRecord.getFileName()
          + "に未対応の要素があります");
        String message = "SHPTransformFileAction::process4 unknown elem";
        ErrorLog.println(message);
        return false;
      }
    }
    shpOutputData.addRecord(outputRecord);
    // The record number is set after adding, so it equals the new size; the third record added
    // gets 3.
    outputRecord.setRecordNumber(shpOutputData.size());
    return true;
  }

  /**
   * Changes the given polyline itself rather than returning a new one.
   */
  private void process5(Polyline3d inputPolyline, double factor){
    inputPolyline.scaleXY(factor);
  }

  /**
   * Only X and Y are scaled and Z is kept: (1500, 2500, 12) at 0.001 gives (1.5, 2.5, 12).
   */
  private Point3d process5(SHPPoint inputPoint, double factor){
    double x = inputPoint.getCoordX() * factor;
    double y = inputPoint.getCoordY() * factor;
    double z = inputPoint.getCoordZ();
    return new Point3d(x, y, z);
  }

  /**
   * Copies the input DBF field definitions into new arrays, so the output has the same columns as
   * the input, and creates an editable SHPData with the input's shape type. With no fields, all
   * six arrays are empty.
   */
  private SHPData createShpData(File shpOutputFile, SHPData shpInputData){
    LandReport report = appMediator.getLandReport();
    DBFData dbfData = shpInputData.getDbfData();
    String[] inputName = dbfData.getFieldNames();
    char[] inputType = dbfData.getFieldType();
    int[] inputLength = dbfData.getFieldLength();
    int[] inputDecimal = dbfData.getDecimalLength();
    int[] inputWorkAreaID = dbfData.getWorkAreaID();
    int[] inputMDXField = dbfData.getMdxField();
    int outputCount = inputName.length;
    String[] outputName = new String[outputCount];
    char[] outputType = new char[outputCount];
    int[] outputLength = new int[outputCount];
    int[] outputDecimal = new int[outputCount];
    int[] outputWorkAreaID = new int[outputCount];
    int[] outputMDXField = new int[outputCount];
    for(int i = 0; i < outputCount; i++){
      outputName[i] = inputName[i];
      outputType[i] = inputType[i];
      outputLength[i] = inputLength[i];
      outputDecimal[i] = inputDecimal[i];
      outputWorkAreaID[i] = inputWorkAreaID[i];
      outputMDXField[i] = inputMDXField[i];
    }
    SHPData shpOutputData = new SHPData(shpInputData.getShapeType(),
      shpOutputFile.getName(),
      shpOutputFile.getAbsolutePath(), outputName, outputType, outputLength,
      outputDecimal, outputWorkAreaID, outputMDXField, report);
    shpOutputData.setEditable();
    return shpOutputData;
  }
}
