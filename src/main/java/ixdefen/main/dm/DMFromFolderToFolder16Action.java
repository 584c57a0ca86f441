/*
 * Converts every DM and KIH file in one folder between the old Japanese geodetic datum and the
 * world geodetic datum, and writes the results into another folder. processDialog checks the
 * license, shows or reuses the dialog and checks that both folders exist. process00 then runs
 * process01, which re-checks the paths and logs the direction; process02, which loops over the
 * files with progress and cancellation; and process03, which reads one file, transforms its
 * coordinates in place and writes it. The direction, coordinate system number and extension
 * choices all come from the dialog field, so processDialog must create it first.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * フォルダ内のDM,KIHを、日本測地系と世界測地系の間で変換
 */
public class DMFromFolderToFolder16Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /**
   * Used as the action name and as the title of both the license confirmation and the conversion
   * dialog.
   */
  private static final String MENU_NAME = "日本測地系DM-世界測地系DM";

  private DMFromFolderToFolder16Dialog dmFromFolderToFolder16Dialog;

  public DMFromFolderToFolder16Action(AppMediator appMediator) {
    super(MENU_NAME, appMediator);
  }

  /** 入出力ファイルがなければfalseを返す */
  @Override
  public boolean processDialog() {
    // A valid license sets the inherited flag. Without one, the user must confirm that some
    // elements will not be saved before going on.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の要素が保存されません")) {
        return false;
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is created, packed and centred once. Later calls only re-initialize the existing
    // instance, so its size and position carry over.
    if (dmFromFolderToFolder16Dialog == null) {
      dmFromFolderToFolder16Dialog = new DMFromFolderToFolder16Dialog(MENU_NAME, appMediator);
      dmFromFolderToFolder16Dialog.initialize();
      dmFromFolderToFolder16Dialog.pack();
      dmFromFolderToFolder16Dialog.setLocationToCenter(landFrame);
    }
    else
      dmFromFolderToFolder16Dialog.initialize();

    dmFromFolderToFolder16Dialog.setVisible(true);
    // Cancelling the dialog ends the action before any path is checked.
    if (!dmFromFolderToFolder16Dialog.isOK())
      return false;

    String name = dmFromFolderToFolder16Dialog.getOpenDm();
    if (name == null || name.length() == 0) {
      appMediator.showWarningDialog("入力ファイルが指定されていません");
      return false;
    }
    File f = new File(name);
    if (!f.exists()) {
      appMediator.showWarningDialog("入力フォルダ[" + f + "]がありません");
      return false;
    }
    name = dmFromFolderToFolder16Dialog.getSaveDm();
    if (name == null || name.length() == 0) {
      appMediator.showWarningDialog("出力ファイルが指定されていません");
      return false;
    }
    f = new File(name);
    if (!f.exists()) {
      appMediator.showWarningDialog("出力フォルダ[" + f + "]がありません");
      return false;
    }

    return true;
  }

  @Override
  public boolean process00(CheckInfo iCheckInfo, CheckInfo oCheckInfo, GeoStateEdit insertedGeoStateEdit) {
    process01();
    return true;
  }

  /**
   * Re-checks the paths chosen in the dialog. Unlike the per-file steps, these failures are shown
   * as warning dialogs rather than written to the report.
   */
  private void process01() {
    String name = dmFromFolderToFolder16Dialog.getOpenDm();
    if (name == null || name.length() == 0) {
      appMediator.showWarningDialog("入力ファイルが指定されていません");
      return;
    }
    File openFolder = new File(name);
    if (!openFolder.exists()) {
      appMediator.showWarningDialog("ファイル[" + name + "]がありません");
      return;
    }
    File saveFolder = null;
    name = dmFromFolderToFolder16Dialog.getSaveDm();
    if (name != null && name.length() > 0) {
      saveFolder = new File(name);
      if (!saveFolder.exists()) {
        appMediator.showWarningDialog("フォルダ[" + saveFolder + "]がありません");
        return;
      }
    }
    // An empty output name leaves saveFolder null, which is caught here.
    if (saveFolder == null) {
      appMediator.showWarningDialog("出力フォルダが指定されていません");
      return;
    }

    DMWriterOption dmWriterOption = dmFromFolderToFolder16Dialog.getDmWriterOption();

    landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
    if (dmFromFolderToFolder16Dialog.isProcessOldNew())
      landReport.report(Reportable.REPORT, "日本測地系（旧日本測地系）から、世界測地系（日本測地系2000）へ");
    else
      landReport.report(Reportable.REPORT, "世界測地系（日本測地系2000）から、日本測地系（旧日本測地系）へ");
    landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());

    process02(openFolder, dmWriterOption, saveFolder);
  }

  private void process02(File openFolder, DMWriterOption dmWriterOption, File saveFolder) {
    // A null list is reported as the folder holding no .dm or .kih file, and no progress is set.
    File[] dmFiles = DMFileUtil.listupDmFiles(openFolder, landReport);
    if (dmFiles == null) {
      landReport.report(Reportable.WARNING, openFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
      return;
    }

    // For example, the third of eight files shows "3 / 8  name". Cancellation is checked only
    // after each file finishes, so the current file is always completed.
    measureCountAll = dmFiles.length;
    for (int i = 0; i < dmFiles.length; ++i) {
      measureCountCurrent = i;
      measureString0 = (i + 1) + " / " + dmFiles.length + "  " + dmFiles[i].getName();

      landReport.report(Reportable.SEPARATOR, null);
      process03(dmFiles[i], dmWriterOption, saveFolder);

      appMediator.showReportLastRow();

      if (measureCanceled)
        break;
    }
  }

  private void process03(File dmFile, DMWriterOption dmWriterOption, File saveFolder) {
    // When reading returns null, this file is skipped and the loop continues with the next one.
    DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    if (dmData == null)
      return;

    //ログに開いたファイル名追記
    landReport.reportOpen(dmFile);
    
    // 座標を測地系変換する
    dmData.transformByTky2Jgd(null, dmFromFolderToFolder16Dialog.isProcessOldNew(), // 日本測地系→世界測地系
        dmFromFolderToFolder16Dialog.getCoordSystemNumber(), landReport);

    boolean fromExtendDm = dmData.isFromExtendDm();

    // 保存ファイル名
    boolean extensionToDm = false;
    boolean extensionToKih = false;
    // Only the extension option matching the direction is read: old-to-new may force a .dm
    // extension and new-to-old may force .kih. Otherwise the input's extension is kept.
    if (dmFromFolderToFolder16Dialog.isProcessOldNew())
      extensionToDm = dmFromFolderToFolder16Dialog.isExtensionToDm();
    else
      extensionToKih = dmFromFolderToFolder16Dialog.isExtensionToKih();

    String outBody = StringUtil.getBodyName(dmFile.getName());
    String outExtension = StringUtil.getExtension(dmFile.getName());
    if (extensionToDm)
      outExtension = "dm";
    else if (extensionToKih)
      outExtension = "kih";

    File saveFile = new File(saveFolder, outBody + "." + outExtension);

    // 保存する
    boolean contourHasIs2DRecord = dmData.getContourIs3DRecord();
    boolean hasCoordDataRecord = dmData.getPointHasCoordRecord();
    boolean typicalPointZero = dmData.getTypicalPointZero();
    boolean hasAttrValueSpace = dmData.getAttributeValueSpace();
    DMWriter dmWriter = new DMWriter(dmData, contourHasIs2DRecord, hasCoordDataRecord, typicalPointZero, hasAttrValueSpace);

    dmWriter.setUp();
    try {

      // The write option is 1 for an extended DM input and 0 otherwise. A false result skips
      // reportSave, so only written files are logged.
      if (!dmWriter.writeDmFile(saveFile.getAbsolutePath(), (fromExtendDm ? 1 : 0), landReport,
          false))
        return;

      landReport.reportSave(saveFile);
    }
    catch (IncorrectFormatException e) {
      // Format and parse errors are only printed, and the loop in process02 moves on.
      e.printStackTrace();
    }
    catch (ParsingErrorException e) {
      e.printStackTrace();
    }
    catch (OutOfMemoryError e) {
      // On memory exhaustion this file is abandoned with a report warning and a dialog. The loop
      // still continues with the next file unless cancelled.
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    }

  } //process03

} //DMFromFolderToFolder16Action
