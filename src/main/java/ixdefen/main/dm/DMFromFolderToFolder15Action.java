/*
 * Converts every DM and KIH file in one folder between the two DM specifications and writes the
 * results into another folder. processDialog checks the license, shows a reusable dialog and
 * checks that both folders exist. process00 then runs process01, which re-checks the paths and
 * reports the direction; process02, which walks the file list and updates progress; and process03,
 * which reads, converts and saves one file. The dialog field is the shared state: every later step
 * reads paths, direction and extension choices from it, so processDialog must have created it
 * first.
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
 * フォルダ内のDM,KIHを、国交省DMと準則DMの間で変換
 */
public class DMFromFolderToFolder15Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /**
   * The same text is the action name, the title of the license confirmation and the title of the
   * conversion dialog.
   */
  private static final String MENU_NAME = "国交省DM-準則DM";

  private DMFromFolderToFolder15Dialog dmFromFolderToFolder15Dialog;

  public DMFromFolderToFolder15Action(AppMediator appMediator) {
    super(MENU_NAME, appMediator);
  }

  /** 入出力ファイル見つからなければ、falseを返す */
  @Override
  public boolean processDialog() {
    // A valid license sets the inherited flag. Without one, the user may still go on after
    // confirming that some elements will not be saved.
    if (AppOpt.isLicenseOK()) {
      hasLicense = true;
    }
    if (!hasLicense) {
      if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の要素が保存されません")) {
        return false;
      }
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only on first use. Later calls only re-initialize
    // it, so its size and position carry over.
    if (dmFromFolderToFolder15Dialog == null) {
      dmFromFolderToFolder15Dialog = new DMFromFolderToFolder15Dialog(MENU_NAME, appMediator);
      dmFromFolderToFolder15Dialog.initialize();
      dmFromFolderToFolder15Dialog.pack();
      dmFromFolderToFolder15Dialog.setLocationToCenter(landFrame);
    }
    else
      dmFromFolderToFolder15Dialog.initialize();

    dmFromFolderToFolder15Dialog.setVisible(true);
    // Cancelling the dialog ends the action before any path is checked.
    if (!dmFromFolderToFolder15Dialog.isOK())
      return false;

    String name = dmFromFolderToFolder15Dialog.getOpenDm();
    if (name == null || name.length() == 0) {
      appMediator.showWarningDialog("入力ファイルが指定されていません");
      return false;
    }
    File f = new File(name);
    if (!f.exists()) {
      appMediator.showWarningDialog("入力フォルダ[" + f + "]がありません");
      return false;
    }

    name = dmFromFolderToFolder15Dialog.getSaveDm();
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
   * Repeats the path checks of processDialog but writes failures to the report instead of showing
   * dialogs, so a folder removed after the dialog closed is reported rather than processed.
   */
  private void process01() {
    String name = dmFromFolderToFolder15Dialog.getOpenDm();
    if (name == null || name.length() == 0) {
      landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
      return;
    }
    File openFolder = new File(name);
    if (!openFolder.exists()) {
      landReport.report(Reportable.WARNING, name + " 入力フォルダがありません");
      return;
    }
    File saveFolder = null;
    name = dmFromFolderToFolder15Dialog.getSaveDm();
    if (name != null && name.length() > 0) {
      saveFolder = new File(name);
      if (!saveFolder.exists()) {
        landReport.report(Reportable.WARNING, saveFolder + "出力フォルダがありません");
        return;
      }
    }
    // An empty output name leaves saveFolder null, which is caught here.
    if (saveFolder == null) {
      landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
      return;
    }

    DMWriterOption dmWriterOption = dmFromFolderToFolder15Dialog.getDmWriterOption();

    landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());
    if (dmFromFolderToFolder15Dialog.isProcessOldNew())
      landReport.report(Reportable.REPORT, "国土交通省公共測量作業規程のDMから、作業規程の準則のDMへ");
    else
      landReport.report(Reportable.REPORT, "作業規程の準則のDMから、国土交通省公共測量作業規程のDMへ");
    landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());

    process02(openFolder, dmWriterOption, saveFolder);
  }

  /** DM, KIHフォルダ内の全ファイルに対して */
  private void process02(File openFolder, DMWriterOption dmWriterOption, File saveFolder) {
    // A null list is reported as the folder holding no .dm or .kih file, and the progress fields
    // are left untouched.
    File[] dmFiles = DMFileUtil.listupDmFiles(openFolder, landReport);
    if (dmFiles == null) {
      landReport.report(Reportable.WARNING, openFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
      return;
    }

    // Progress is set before each file; for example, the second of five files shows "2 / 5  name".
    // Cancellation is checked only after a file finishes, so the file in progress is always
    // completed.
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

  /** 1つのDM, KIHファイルに対して */
  private void process03(File dmFile, DMWriterOption dmWriterOption, File saveFolder) {

    // When reading returns null, this file is skipped and process02 moves on to the next one.
    DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
    if (dmData == null)
      return;

    //ログに開いたファイル名追記
    landReport.reportOpen(dmFile);
    
    // 変換方向と拡張DMかどうかで書き出しモードを決める
    boolean fromExtendDm = dmData.isFromExtendDm();
    int writeOption = 0;
    boolean extensionToDm = false;
    boolean extensionToKih = false;
    // Traced cases: old-to-new gives 1 for an extended DM and 2 otherwise, and the reverse gives 3
    // for an extended DM and 0 otherwise. Only the extension option that matches the chosen
    // direction is read.
    if (dmFromFolderToFolder15Dialog.isProcessOldNew()) {
      writeOption = fromExtendDm ? 1 : 2;
      extensionToDm = dmFromFolderToFolder15Dialog.isExtensionToDm();
    }
    else {
      writeOption = fromExtendDm ? 3 : 0;
      extensionToKih = dmFromFolderToFolder15Dialog.isExtensionToKih();
    }

    // 保存ファイル名
    String outBody = StringUtil.getBodyName(dmFile.getName());
    String outExtension = StringUtil.getExtension(dmFile.getName());
    // For example, new-to-old with the KIH option on turns a .dm input into a .kih output. With
    // the option off, the input's own extension is kept.
    if (extensionToDm)
      outExtension = "dm";
    else if (extensionToKih)
      outExtension = "kih";

    File saveFile = new File(saveFolder, outBody + "." + outExtension);

    // 保存する
    DMWriter dmWriter = new DMWriter(dmData, false, false, true, true);

    dmWriter.setUp();
    try {

      // A false result skips reportSave, so only files that were written are logged as saved.
      if (!dmWriter.writeDmFile(saveFile.getAbsolutePath(), writeOption, landReport, false))
        return;

      landReport.reportSave(saveFile);
    }
    catch (IncorrectFormatException e) {
      e.printStackTrace();
    }
    catch (ParsingErrorException e) {
      e.printStackTrace();
    }
    catch (OutOfMemoryError e) {
      // On memory exhaustion this file is abandoned with a report warning and a dialog. The loop
      // in process02 still continues unless the user cancels.
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    }

  } //process03

} //DMFromFolderToFolder15Action
