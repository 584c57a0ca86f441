/*
 * A menu action that has the user pick a folder of shapefiles and then, depending on the dialog's
 * options, does one or both of two things. It can write a CSV of each readable file's base name
 * and shape type. It can also compare each file's shape type against the expected types listed in
 * a CSV. processDialog must run before process00 or process01, because they read every setting
 * from the dialog it creates. All results and failures go to landReport as report lines or warning
 * dialogs.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPCheckFileNameAndType0Action
  extends WelraTroAction
{
  private static final long serialVersionUID = 1L;

  public static final String MENU_NAME = "ファイル名とタイプをチェック";
  
  public SHPCheckFileNameAndType0Action(boolean isEnabled, AppMediator mediator)
  {
    super(MENU_NAME, isEnabled, mediator);
    this.hasLicense = true;
  }
  
  private SHPCheckFileNameAndType0Dialog shpCheckFileNameAndType0Dialog;
  
  public boolean processDialog()
  {
    LandFrame frame = this.appMediator.getLandFrame();
    // The dialog is built, packed and centred only on first use; later calls just re-initialize
    // the same instance, so it keeps its window position.
    if (this.shpCheckFileNameAndType0Dialog == null)
    {
      this.shpCheckFileNameAndType0Dialog = new SHPCheckFileNameAndType0Dialog(this.menuName, this.appMediator);
      this.shpCheckFileNameAndType0Dialog.initialize();
      this.shpCheckFileNameAndType0Dialog.pack();
      this.shpCheckFileNameAndType0Dialog.setLocationToCenter(frame);
    }
    else
    {
      this.shpCheckFileNameAndType0Dialog.initialize();
    }
    this.shpCheckFileNameAndType0Dialog.setVisible(true);
    // Returns false when the user closes the dialog without confirming, which callers can use to
    // skip processing.
    if (!this.shpCheckFileNameAndType0Dialog.isOK()) {
      return false;
    }
    return true;
  }
  
  public boolean process00(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rectRegion)
  {
    // Always reports success, whatever process01 found or skipped.
    process01(checkInfo01, checkInfo01, rectRegion);
    return true;
  }
  
  public void process01(CheckInfo checkInfo00, CheckInfo checkInfo01, Rect3d rectRegion)
  {
    // An empty folder path means the user chose nothing, so the action ends without any warning.
    String openShp = this.shpCheckFileNameAndType0Dialog.getOpenShp();
    if ((openShp == null) || (openShp.length() == 0)) {
      return;
    }
    File fileShpFolder = new File(openShp);
    if (!fileShpFolder.exists())
    {
      this.appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
      return;
    }
    if (!fileShpFolder.isDirectory())
    {
      this.appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
      return;
    }
    File[] files;
    // The dialog option chooses between searching subfolders too and listing only the chosen
    // folder; a null list from either ends the action.
    if (this.shpCheckFileNameAndType0Dialog.isListupChildFolder()) {
      files = SHPUtil.listupShpFileRecursive0(fileShpFolder, this.landReport);
    } else {
      files = SHPUtil.listupShpFiles(fileShpFolder, this.landReport);
    }
    if (files == null) {
      return;
    }
    // Both steps can run in one pass, saving first and checking second, and each reads every
    // shapefile again on its own.
    if (this.shpCheckFileNameAndType0Dialog.isProcessSaveCsv()) {
      processSaveCsv0(files);
    }
    if (this.shpCheckFileNameAndType0Dialog.isProcessCheck()) {
      processCheckShp0(files);
    }
  }
  
  private void processSaveCsv0(File[] files)
  {
    String saveCsv = this.shpCheckFileNameAndType0Dialog.getSaveCsv();
    if ((saveCsv == null) || (saveCsv.length() == 0)) {
      return;
    }
    // A missing extension is appended, so "result" becomes "result.csv".
    if (!StringUtil.isSameExtension(saveCsv, ".csv")) {
      saveCsv = saveCsv + ".csv";
    }
    File fileOut = new File(saveCsv);
    try
    {
      FileOutputStream out = new FileOutputStream(fileOut);
      BufferedOutputStream bs = new BufferedOutputStream(out);
      PrintStream ps = new PrintStream(bs);
      ps.println("ファイル名,タイプ");
      
      int count = 0;
      for (int i = 0; i < files.length; i++)
      {
        // Files that fail to read are left out of the CSV and the count.
        SHPData shpData = SHPReadAction.readShpFile(files[i], false, this.appMediator);
        if (shpData != null)
        {
          String fileName = StringUtil.getBodyName(files[i].getName());
          int st = shpData.getShapeType();
          String stName = SHPInfo.getShapeTypeName(st);
          // Each row holds the base name without extension, the numeric type and the type name,
          // for example "roads,5," followed by the type's name.
          ps.print(fileName);
          ps.print(",");
          ps.print(st);
          ps.print(",");
          ps.print(stName);
          ps.println();
          count++;
        }
      }
      ps.close();
      // The saved-file report includes how many shapefiles were written.
      this.landReport.reportSave(fileOut, "シェープファイル数=" + count);
    }
    catch (FileNotFoundException ex)
    {
      this.landReport.report(Reportable.WARNING, fileOut.getAbsolutePath() + "の保存でFileNotFoundExceptionが発生しました");
    }
    catch (Exception ex)
    {
      this.landReport.report(Reportable.WARNING, fileOut.getAbsolutePath() + "の保存で何らかのエラーが発生しました");
      return;
    }
  }
  
  private void processCheckShp0(File[] files)
  {
    String openCsv = this.shpCheckFileNameAndType0Dialog.getOpenCsv();
    if ((openCsv == null) || (openCsv.length() == 0)) {
      return;
    }
    File fileCsv = new File(openCsv);
    
    CSVData csvData = CSVData.readCsvFile(fileCsv, this.landReport);
    if (csvData == null) {
      return;
    }
    HashMap<String, DataSet> dataMap = new HashMap<>();
    
    int rowCount = csvData.getRowCount();
    // row 0 is the header line
    for (int i = 1; i < rowCount; i++)
    {
      // Column 0 gives the base name and column 1 the expected type. Rows missing either value are
      // skipped without a warning.
      String body = csvData.getString(i, 0);
      if ((body != null) && (body.length() != 0))
      {
        // The ".shp" suffix is added so that keys match File.getName() in the loop below; for
        // example "roads" becomes the key "roads.shp". The match is case-sensitive.
        String shpName = body + ".shp";
        String type = csvData.getString(i, 1);
        if ((type != null) && (type.length() != 0))
        {
          if (!StringUtil.isIntegerNumber(type)) {
            this.landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + " " + (i + 1) + "行のシェープタイプが数値ではありません");
          } else {
            int shapeType = StringUtil.parseInt(type);
            // If a name appears twice, the later row replaces the earlier one.
            dataMap.put(shpName, new DataSet(shpName, shapeType));
          }
        }
      }
    }
    // Each readable shapefile gets exactly one report: not listed in the CSV, type mismatch, or
    // match. Names listed in the CSV but not found in the folder are never reported.
    for (int i = 0; i < files.length; i++)
    {
      SHPData shpData = SHPReadAction.readShpFile(files[i], false, this.appMediator);
      if (shpData != null)
      {
        String fileShp = files[i].getName();
        int shapeType = shpData.getShapeType();
        String typeName = SHPInfo.getShapeTypeName(shapeType);
        
        DataSet ds = dataMap.get(fileShp);
        if (ds == null) {
          this.landReport.report(Reportable.WARNING, fileShp + " 該当するファイル名が「" + fileCsv.getName() + "」で定義されていません");
        } else if (shapeType != ds.shapeType) {
          this.landReport.report(Reportable.WARNING, fileShp + " タイプ=" + shapeType + "が「" + fileCsv.getName() + "」でのタイプ=" + ds.shapeType + "と異なります");
        } else {
          this.landReport.report(Reportable.GOODNEWS, fileShp + " ファイル名とタイプが「" + fileCsv.getName() + "」と一致しています");
        }
      }
    }
  }
  
  /**
   * Holds one expected entry from the CSV; lookups go through the map key, and only shapeType is
   * read back.
   */
  private class DataSet
  {
    String fileName;
    int shapeType;
    
    DataSet(String fileName, int shapeType)
    {
      this.fileName = fileName;
      this.shapeType = shapeType;
    }
  }
}
