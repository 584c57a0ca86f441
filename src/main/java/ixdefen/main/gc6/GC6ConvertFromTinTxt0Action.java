/*
 * Builds a GC6 file from TIN triangle text input. processDialog collects the settings through a
 * dialog that is kept and reused. process00 then reads either one .txt file or every .txt file in
 * a folder into a single triangle list, derives a rough TIN at a sheet size chosen by the data
 * source, optionally writes that rough TIN as text, and saves both, with any ortho imagery, into
 * the GC6 output. process01 reads the dialog field, so processDialog must have run and returned
 * true first.
 */
package ixdefen.main.gc6;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.gc6.GC6Define;
import ixdefen.file.gc6.GC6SaveUtil;
import ixdefen.file.ortho.OrthoData;
import ixdefen.file.ortho.OrthoDataUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointRouth;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

public class GC6ConvertFromTinTxt0Action extends WelraTroAction
{
  private static final long serialVersionUID = 1L;
  
  private static final String MENU_NAME = "TIN(.txt)からGC6作成";
  /**
   * Map information levels. process01 picks 5, 100 or 500 according to the source, and SheetUtil
   * turns the chosen level into the sheet width and height used to build the rough TIN.
   */
  private static final int MAP_LEVEL_02500 = 2500;
  private static final int MAP_LEVEL_01000 = 1000;
  private static final int MAP_LEVEL_00500 = 500;
  private static final int MAP_LEVEL_00250 = 250;
  private static final int MAP_LEVEL_00100 = 100;
  private static final int MAP_LEVEL_00050 = 50;
  private static final int MAP_LEVEL_00025 = 25;
  private static final int MAP_LEVEL_00010 = 10;
  private static final int MAP_LEVEL_00005 =  5;

  //
  //-- ControlDialog --
  private GC6ConvertFromTinTxt0Dialog gc6ConvertFromTinTxt0Dialog;
  
  //
  //-- GC6ConvertFromTinTxt0Action --
  public GC6ConvertFromTinTxt0Action(boolean hasLicense, AppMediator appMediator)
  {
    super(MENU_NAME, hasLicense, appMediator);
  }

  /**
   * Without a license the user must confirm that some data will not be saved, and declining
   * returns false. The dialog is created, packed and centred only on the first call; later calls
   * just re-initialize it, so it keeps its position. Returns true only when the dialog closed with
   * OK.
   */
  @Override
  public boolean processDialog()
  {
    if (!hasLicense)
    {
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません"))
      {
        return false;
      }
    }
    LandFrame landFrame = appMediator.getLandFrame();
    if (gc6ConvertFromTinTxt0Dialog == null)
    {
      gc6ConvertFromTinTxt0Dialog = new GC6ConvertFromTinTxt0Dialog(MENU_NAME, appMediator);
      gc6ConvertFromTinTxt0Dialog.initialize();
      gc6ConvertFromTinTxt0Dialog.pack();
      gc6ConvertFromTinTxt0Dialog.setLocationToCenter(landFrame);
    }
    else
    {
      gc6ConvertFromTinTxt0Dialog.initialize();
    }
    gc6ConvertFromTinTxt0Dialog.setVisible(true);
    if (!gc6ConvertFromTinTxt0Dialog.isOK())
    {
      return false;
    }
    return true;
  }

  /**
   * Always returns true, even when process01 stops early; input problems are reported to the user
   * through warning dialogs or the report instead.
   */
  @Override
  public boolean process00(CheckInfo nowCheckInfo, CheckInfo otherCheckInfo, Rect3d rect3d0)
  {
    process01(nowCheckInfo, otherCheckInfo, rect3d0);
    return true;
  }
  
  private void process01(CheckInfo nowCheckInfo, CheckInfo otherCheckInfo, Rect3d rect3d0)
  {
    // True means a single file and false means a folder, matching the report text written below.
    boolean isFileOrFolderFile = gc6ConvertFromTinTxt0Dialog.isFileOrFolderFile();
    
    // Both variables receive the same dialog value: inFileName is used for the checks and
    // messages, tinTxtFileName for the File that is read.
    String tinTxtFileName = gc6ConvertFromTinTxt0Dialog.getOpenTxt();
    String inFileName = gc6ConvertFromTinTxt0Dialog.getOpenTxt();
    if ((inFileName == null) || (inFileName.length() == 0))
    {
      appMediator.showWarningDialog("入力ファイルまたはフォルダが指定されていません");
      return;

    }
    if (!new File(inFileName).exists())
    {
      appMediator.showWarningDialog("入力ファイルまたはフォルダ[" + inFileName + "]がありません");
      return;
    }

    File tinTxtFolderFile = new File(tinTxtFileName);
    
    String outFileName = gc6ConvertFromTinTxt0Dialog.getSaveGc6();
    if ((outFileName == null) || (outFileName.length() == 0))
    {
      appMediator.showWarningDialog("GC6出力ファイルが指定されていません");
      return;
    }
    else
    {
      // Appends the extension whenever it differs, so "out" becomes "out.gc6" and "out.txt"
      // becomes "out.txt.gc6".
      if (!StringUtil.isSameExtension(outFileName, "gc6"))
      {
        outFileName = outFileName + ".gc6";
      }
    }
    File outFile = new File(outFileName);

    landReport.report(Reportable.REPORT, "ファイル指定あるいはフォルダ指定 = " + (isFileOrFolderFile ? "ファイル" : "フォルダ"));
    landReport.report(Reportable.REPORT, "TIN(.txt)入力ファイルまたはフォルダ = " + tinTxtFolderFile.getAbsolutePath());
    
    OrthoData orthoData = null;
    // The ortho input is optional. orthoData stays null when no folder is given and is still
    // passed to the GC6 save.
    String orthoDir = gc6ConvertFromTinTxt0Dialog.getOpenTif();
    if ((orthoDir != null) && (orthoDir.length() > 0))
    {
      orthoData = OrthoDataUtil.createOrthoData(new File(orthoDir), landReport);
    }
    
    //
    //-- 設定 --
    //
    String deviceName;
    int originalMapLevel;
    // The source decides the device name and the map level: laser scanner 5, mobile mapping 100,
    // drone and misc 500, ortho taken from the ortho data. Any other choice is logged and falls
    // back to misc with 500.
    if (gc6ConvertFromTinTxt0Dialog.isSourceTerrestrialLaserScanner())
    {
      landReport.report(Reportable.REPORT, "元データ = 地上レーザスキャナ");
      deviceName = GC6Define.MEASURING_EQUIPMENNT_TERRESTRIAL_LASER_SCANNER;
      originalMapLevel = MAP_LEVEL_00005;
    }
    else if (gc6ConvertFromTinTxt0Dialog.isSourceMobilMappingSystem())
    {
      landReport.report(Reportable.REPORT, "元データ = モービルマッピングシステム");
      deviceName = GC6Define.MEASURING_EQUIPMENNT_MOBIL_MAPPING_SYSTEM;
      originalMapLevel = MAP_LEVEL_00100;
      
    }
    else if (gc6ConvertFromTinTxt0Dialog.isSoourceDrone())
    {
      landReport.report(Reportable.REPORT, "元データ = ドローン");
      deviceName = GC6Define.MEASURING_EQUIPMENNT_DRONE_PHOTO;
      originalMapLevel = MAP_LEVEL_00500;
    }
    else if (gc6ConvertFromTinTxt0Dialog.isSoourceMisc())
    {
      landReport.report(Reportable.REPORT, "元データ = その他");
      deviceName = GC6Define.MEASURING_EQUIPMENNT_MISC;
      originalMapLevel = MAP_LEVEL_00500;
    }
    else if (gc6ConvertFromTinTxt0Dialog.isSoourceOrtho())
    {
      landReport.report(Reportable.REPORT, "元データ = オルソ画像優先");
      deviceName = GC6Define.MEASURING_EQUIPMENNT_ORTHO;
      // Ortho priority needs both loaded ortho data and a positive level; otherwise a warning is
      // reported and no file is written.
      if (orthoData == null)
      {
        landReport.report(Reportable.WARNING, "「オルソ画像優先」ですが、オルソ画像ファイルが取得できません");
        return;
      }
      originalMapLevel = OrthoDataUtil.getMapLevel(orthoData);
      if (0 < originalMapLevel)
      {
        landReport.report(Reportable.REPORT, "「オルソ画像優先」 -> 地図情報レベル = " + originalMapLevel);
      }
      else
      {
        landReport.report(Reportable.WARNING, "「オルソ画像優先」ですが、オルソ画像の情報から地図情報レベルが計算できません");
        return;
      }
    }
    else
    {
      ErrorLog.println("GC6ConvertFromTinTxt0Action::process01 unknown source");
      deviceName = GC6Define.MEASURING_EQUIPMENNT_MISC;
      originalMapLevel = MAP_LEVEL_00500;
    }
    
    
    if ((orthoDir != null) && (orthoDir.length() > 0))
    {
      landReport.report(Reportable.REPORT, "オルソ画像入力フォルダ = " + orthoDir);
    }
    
    landReport.report(Reportable.REPORT, "平面直角座標系 = " + gc6ConvertFromTinTxt0Dialog.getCoordSystemNumber());
    landReport.report(Reportable.REPORT, "GC6ファイル名 = " + outFile.getAbsolutePath());
    
    //
    //-- TIN --
    //
    ArrayList<TriPoint> trianglePointVector = new ArrayList<TriPoint>(10000000);
    // In folder mode each entry's name becomes the progress text, with a zero-based index, and
    // only names with a txt extension are read into the shared list. A cancel stops the loop after
    // the current file.
    if (!isFileOrFolderFile)
    {
      File[] tinTxtFileList = tinTxtFolderFile.listFiles();
      // listFiles returns null when the path is not a directory that can be listed.
      if (tinTxtFileList == null)
      {
        appMediator.showWarningDialog("入力フォルダ[" + inFileName + "]が読めません");
        return;
      }
      measureCountAll = tinTxtFileList.length;
      for (int i=0; i<tinTxtFileList.length; i++)
      {
        measureCountCurrent = i;
        measureString0 = tinTxtFileList[i].getName();
        
        if (StringUtil.isSameExtension(tinTxtFileList[i].getName(), "txt"))
        {
          process02(tinTxtFileList[i], trianglePointVector, nowCheckInfo, rect3d0);
          if (measureCanceled) break;
        }
      }
    }
    else
    {
      process02(tinTxtFolderFile, trianglePointVector, nowCheckInfo, rect3d0);
    }
    // Progress fields are cleared so that the save step does not show the last input file name.
    measureString0 = null;
    measureString1 = null;
    measureCountAll = 0;
    measureCountCurrent = 0;

    
    // When no triangles were read, neither the rough TIN nor the GC6 file is written.
    if (!trianglePointVector.isEmpty())
    {
      //
      //-- TIN --
      //
      TriPoint[] tinTriPoint = TriPointUtil.systemArraycopy(trianglePointVector);
      
      //
      //-- 概略TIN --
      //
      TriPoint[] roughTriPoint = TriPointRouth.getRoughTriPoint(tinTriPoint, SheetUtil.getWidth(originalMapLevel), SheetUtil.getHeight(originalMapLevel));
      // A null rough TIN only skips the optional text output; the GC6 save still runs and receives
      // null for it.
      if (roughTriPoint != null)
      {
        processSaveRough(roughTriPoint);
      }
      
      //
      //-- GC6
      //
      int coordSysetemNumber = gc6ConvertFromTinTxt0Dialog.getCoordSystemNumber();
      String outMessage = "保存 " + outFile.getAbsolutePath();
      measureString0 = outMessage;

      // Passes this action as the progress holder, whose measureString0 was set just above to the
      // save message.
      GC6SaveUtil.saveGc6TinOnly(tinTriPoint, roughTriPoint, orthoData, deviceName, coordSysetemNumber, originalMapLevel, outFile, this, landReport);
    }
  }
  
  /**
   * Reads one TIN text file, asking the reader for GPS coordinate-system handling. A null result
   * means the read failed, and the file adds nothing. Otherwise every triangle is appended in file
   * order, then the report view scrolls to its last row.
   */
  private void process02(File tinTxtFile, ArrayList<TriPoint> trianglePointVector, CheckInfo nowCheckInfo, Rect3d rect3d0)
  {
    LandFrame landFrame = appMediator.getLandFrame();
    String reportTitle = "リード " + tinTxtFile.getName();
    boolean requestGpsCoordsumtem = true;
    TriPoint[] triPoints = TINTxtReader.createTriPointArray(tinTxtFile, landFrame, reportTitle, landReport, requestGpsCoordsumtem);
    if (triPoints == null) return;

    for (int i=0; i<triPoints.length; i++)
    {
      trianglePointVector.add(triPoints[i]);
    }
    appMediator.showReportLastRow();
  }
  
  /**
   * Writes the rough TIN as text only when the dialog names a file, appending ".txt" when that
   * extension is missing. The license flag is passed through to the writer.
   */
  private void processSaveRough(TriPoint[] roughTriPoint)
  {
    if (roughTriPoint == null) return;
    
    String saveTinTxtName = gc6ConvertFromTinTxt0Dialog.getSaveTinTxt();
    if ((saveTinTxtName == null) || (saveTinTxtName.length() == 0))
    {
      return;
    }
    else
    {
      if (!StringUtil.isSameExtension(saveTinTxtName, "txt"))
      {
        saveTinTxtName = saveTinTxtName + ".txt";
      }
    }
    File saveTinTxtFile = new File(saveTinTxtName);
    TINTxtWriterUtil.saveTinTxt(roughTriPoint, saveTinTxtFile, hasLicense, landReport);
  }
  

}
