/*
 * Converts DM files into NIF files with a ".dat" extension, either one chosen file or every DM
 * file in a folder. Setup comes from processDialog, which checks the license and shows the dialog,
 * or from processDialogForBatch, which builds the dialog from an ini file. process00 runs a chain
 * of steps. process01 warns when unlicensed. process03 picks file or folder mode from the dialog.
 * process04 reads a DM file and converts it into NIFData, and process05 writes that data with
 * NIFWriter under a Monitor. The shared dialog must exist before process00 runs, since process03
 * reads all paths from it.
 */
package ixdefen.main.nif;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dm.DMReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class NIFConvertFromDm0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  private NIFConvertFromDm0Dialog nifConvertFromDm0Dialog = null;

  private static final String MENU_NAME = "DMからNIF2に変換";
  public NIFConvertFromDm0Action(boolean hasLicense, AppMediator appMediator) {
    // The two-argument super constructor is used, so the license flag is assigned here afterwards.
    super(MENU_NAME, appMediator);
    this.hasLicense = hasLicense;
  }

  private void processCheckLicense() {
    // This only raises the flag; a constructor value of true is never lowered.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
  }

  public boolean processDialog() {

    processCheckLicense();

    // ライセンスチェック
    if (!hasLicense) {
      // Declining the confirmation cancels the action; accepting continues in unlicensed mode.
      boolean isOK =
        appMediator.showConfirmDialog(
          MENU_NAME,
          "ライセンスが設定されていないので、一部のデータしか保存しません");
      if (!isOK) {
        return false;
      }
    }
    // The class name from Util is passed to the dialog as its jar name.
    String jarName = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (nifConvertFromDm0Dialog == null) {
      nifConvertFromDm0Dialog =
        new NIFConvertFromDm0Dialog(
          MENU_NAME,
          jarName,
          null,
          appMediator);

      nifConvertFromDm0Dialog.initialize();
      nifConvertFromDm0Dialog.pack();
      nifConvertFromDm0Dialog.setLocationToCenter(landFrame);
    } else {

      nifConvertFromDm0Dialog.initialize();
    }
    nifConvertFromDm0Dialog.setVisible(true);
    if (!(nifConvertFromDm0Dialog.isOK())) {
      return false;
    }
    return true;
  }

  // バッチファイル
  public void processDialogForBatch(File iniFile, Reportable errorReporter) {
    // The batch path asks for no license confirmation and never makes the dialog visible; its
    // settings come from iniFile. When the dialog is reused, updateIni loads the new ini file
    // before initialize runs.
    processCheckLicense();
    String jarName = Util.getClassName();
    LandFrame landFrame = appMediator.getLandFrame();
    if (nifConvertFromDm0Dialog == null) {
      nifConvertFromDm0Dialog =
        new NIFConvertFromDm0Dialog(
          MENU_NAME,
          jarName,
          iniFile,
          appMediator);

      nifConvertFromDm0Dialog.initialize();
      nifConvertFromDm0Dialog.pack();
      nifConvertFromDm0Dialog.setLocationToCenter(landFrame);
    } else {
      nifConvertFromDm0Dialog.updateIni(true, iniFile);
      nifConvertFromDm0Dialog.initialize();
    }

  }
  public boolean process00(
    CheckInfo checkInfo,
    CheckInfo selectedCheckInfo,
    Rect3d clipRect3d) {

    process01(checkInfo, selectedCheckInfo, clipRect3d);
    return true;
  }

  private void process01(
    CheckInfo checkInfo,
    CheckInfo selectedCheckInfo,
    Rect3d clipRect3d) {

    if (!hasLicense) {
      landReport.report(
        Reportable.WARNING,
        menuName + " - ライセンスが設定されていません");
    }
    process02(checkInfo, selectedCheckInfo, clipRect3d);
  }
  public void process02(
    CheckInfo checkInfo,
    CheckInfo selectedCheckInfo,
    Rect3d clipRect3d) {

    process03(checkInfo, selectedCheckInfo, clipRect3d);
  }

  public void process03(
    CheckInfo checkInfo,
    CheckInfo selectedCheckInfo,
    Rect3d clipRect3d) {

    // A false value selects folder mode; file mode follows after this block.
    boolean isFile = nifConvertFromDm0Dialog.isFileOrFolderFile();
    if (!isFile) {
      String openDm = nifConvertFromDm0Dialog.getOpenDm();
      if (openDm == null || openDm.length() == 0) {
        landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
        return;
      }

      File inputFolder = new File(openDm);
      if (!inputFolder.exists()) {
        landReport.report(Reportable.WARNING, openDm + " フォルダがありません");
        return;
      }
      if (!inputFolder.isDirectory()) {
        landReport.report(
          Reportable.WARNING,
          openDm + " はフォルダではありません");
        return;
      }

      // An empty or null listing is reported and ends folder mode.
      File[] children = DMFileUtil.listupDmFiles(inputFolder, landReport);

      if (children == null || children.length == 0) {
        landReport.report(
          Reportable.WARNING,
          openDm + " DMフォルダにファイルがありません");
        return;
      }

      landReport.report(Reportable.REPORT,
        "入力フォルダ " + inputFolder.getAbsolutePath());

      String outputFolderName = nifConvertFromDm0Dialog.getSaveNif();
      File outputFolder = new File(outputFolderName);
      // The output folder must already exist; it is not created.
      if (!outputFolder.exists()) {
        landReport.report(
          Reportable.WARNING,
          outputFolder.getAbsolutePath() + "出力のフォルダがありません");
        return;
      }

      for (int i = 0; i < children.length; i++) {
        // Cancellation is checked before each file, so a cancel stops between files and never
        // inside one.
        if (measureCanceled) {
          return;
        }
        String inputFileName = children[i].getName();
        // Each output name is the input's body name plus ".dat", placed in the output folder.
        String outputFileName = StringUtil.getBodyName(inputFileName);
        // 拡張子追加
        outputFileName += ".dat";
        File nifFile = new File(outputFolder, outputFileName);
        process04(children[i], nifFile, checkInfo, selectedCheckInfo, clipRect3d);
      }

      if (measureCanceled) {
        return;
      }
      return;
    }

    String inputFileName = nifConvertFromDm0Dialog.getOpenDm();
    if (inputFileName == null || inputFileName.length() == 0) {
      landReport.report(
        Reportable.WARNING,
        "入力ファイルが指定されていません");
      return;
    }
    File inputFile = new File(inputFileName);
    if (!inputFile.exists()) {
      landReport.report(
        Reportable.WARNING,
        inputFileName + " ファイルがありません");
      return;
    }
    if (!inputFile.isFile()) {
      landReport.report(
        Reportable.WARNING,
        inputFileName + " はファイルではありません");
      return;
    }

    // 入力ファイル指定

    landReport.report(Reportable.REPORT,
      "入力ファイル " + inputFile.getAbsolutePath());

    String outputFileName = nifConvertFromDm0Dialog.getSaveNif();

    // 拡張子チェック
    if (!StringUtil.isSameExtension(outputFileName, "dat")) {
      outputFileName += ".dat";
    }

    File nifFile = new File(outputFileName);

    process04(inputFile, nifFile, checkInfo, selectedCheckInfo, clipRect3d);
  }

  private void process04(
    File inputFile,
    File nifFile,
    CheckInfo checkInfo,
    CheckInfo selectedCheckInfo,
    Rect3d clipRect3d) {

    // This text labels the progress display while the file is read.
    measureString0 = "リード "+inputFile.getAbsolutePath();

    // DMファイル読み込み
    DMData dmData = DMReadAction.createDmData(inputFile, appMediator);
    // A DM file that cannot be read is skipped silently here, and a folder run moves on to the
    // next file.
    if (dmData == null) {
      return;
    }

    landReport.reportOpen(inputFile);

    Rect2d sheetRect = dmData.getSheetRect();
    // The NIF data takes the output path and name, and the DM sheet rectangle, before convertToNif
    // fills it.
    NIFData nifData = new NIFData(nifFile.getAbsolutePath(), nifFile.getName());
    nifData.setSheetRect(sheetRect);
    dmData.convertToNif(nifData, landReport);

    process05(nifFile, nifData);
  }

  private void process05(File nifFile, NIFData nifData) {
    // This local landReport, taken from appMediator, hides the inherited field inside this method.
    LandReport landReport = appMediator.getLandReport();
    LandFrame landFrame = appMediator.getLandFrame();

    NIFWriter nifWriter = new NIFWriter();

    // A Monitor tied to the writer is spawned on the frame to show progress while the file is
    // written.
    Monitor monitor = new Monitor(nifWriter, nifFile.getName());
    monitor.spawn(landFrame);
    try {
      // ライセンス判定
      boolean isSimple = !hasLicense;
      boolean isSuccess =
        nifWriter.writeNifFile(
          nifFile.getAbsolutePath(),
          nifData,
          landReport,
          isSimple);

      if (!isSuccess) {
        return;
      }
    } catch (IncorrectFormatException e3) {
      e3.printStackTrace();
      return;
    } catch (ParsingErrorException e3) {
      e3.printStackTrace();
      return;
    } catch (OutOfMemoryError e) {
      System.gc();
      landReport.report(
        Reportable.WARNING,
        "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      return;
    } finally {
      // The finally block only drops the monitor reference; it does not stop the monitor.
      monitor = null;
    }
  }
}
