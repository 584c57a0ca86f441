/*
 * Copies each regular file directly inside a chosen input folder into an output folder, under a
 * name with a postfix inserted before the extension. processDialog and processDialogForBatch
 * create the CopyFileAppendPostfix0Dialog on first use and keep it, and later calls only
 * reinitialize it. process00 through process10 run as a fixed chain that reads the postfix, the
 * copy method and both folders from that dialog, so one of the dialog methods must run before
 * process00. Progress fields are updated for each entry, cancellation is checked after each copy,
 * and copy failures are reported as warnings while the loop goes on.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.geometry.Rect3d;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 入力フォルダ内のファイルを、接尾辞を付加した名前で
 * 出力フォルダにコピーするためのAction。
 */
public class CopyFileAppendPostfix0Action extends WelraTroAction {
  private static final long serialVersionUID=1L;

  private static final String MENU_NAME="ファイルをコピー(接尾辞を付加)";
  /**
   * Stays null until processDialog or processDialogForBatch runs; every step from process02 on
   * reads its settings.
   */
  private CopyFileAppendPostfix0Dialog copyFileAppendPostfix0Dialog;  //Dialogのインスタンスを保持する。

  /**
   * このActionのコンストラクタ。
   */
  public CopyFileAppendPostfix0Action(boolean checkLicense,AppMediator appMediator) {
    super(MENU_NAME,appMediator);
    hasLicense=checkLicense;  //LicenseChecked
  }

  private void processCheckLicense() {
    if (AppOpt.isLicenseOK()==true) {
      hasLicense=true;  //LicenseChecked
    }
    hasLicense=true;
  }

  /**
   * ダイアログを表示し、OKで閉じられたかどうかを返す。
   */
  public boolean processDialog() {
    processCheckLicense();

    String className=Util.getClassName();
    LandFrame landFrame=appMediator.getLandFrame();

    // The first call builds, packs and centers the dialog on the land frame; later calls only run
    // initialize again and keep its position.
    if (copyFileAppendPostfix0Dialog==null) {
      copyFileAppendPostfix0Dialog=
       new CopyFileAppendPostfix0Dialog(MENU_NAME,
                                className,
                                null,
                                appMediator);
      copyFileAppendPostfix0Dialog.initialize();
      copyFileAppendPostfix0Dialog.pack();
      copyFileAppendPostfix0Dialog.setLocationToCenter(landFrame);
    } else {  //copyFileAppendPostfix0Dialog!=null
      copyFileAppendPostfix0Dialog.initialize();
    }

    copyFileAppendPostfix0Dialog.setVisible(true);
    //以上でダイアログが表示され、OKボタンで抜け出る。

    if (copyFileAppendPostfix0Dialog.isOK()==false) {
      return false;
    } else {
      return true;
    }

  }

  /**
   * バッチ実行用。
   * @param directoryForBatch 目的フォルダ
   */
  public void processDialogForBatch(File directoryForBatch,Reportable report) {
    processCheckLicense();

    String className=Util.getClassName();
    LandFrame landFrame=appMediator.getLandFrame();

    // In batch mode the target folder goes to the constructor on creation; an existing dialog gets
    // it through updateIni before initialize. The dialog is not shown here.
    if (copyFileAppendPostfix0Dialog==null) {
      copyFileAppendPostfix0Dialog=
       new CopyFileAppendPostfix0Dialog(MENU_NAME,
                                className,
                                directoryForBatch,
                                appMediator);
      copyFileAppendPostfix0Dialog.initialize();
      copyFileAppendPostfix0Dialog.pack();
      copyFileAppendPostfix0Dialog.setLocationToCenter(landFrame);
    } else {  //copyFileAppendPostfix0Dialog!=null
      copyFileAppendPostfix0Dialog.updateIni(true,directoryForBatch);
      copyFileAppendPostfix0Dialog.initialize();
    }
  }

  /**
   * コピー処理を実行する。
   */
  public boolean process00(CheckInfo checkInfoMain,CheckInfo checkInfo2nd,Rect3d smallLimit) {
    // Always returns true; the outcome of each copy appears only in the report.
    process01(checkInfoMain,checkInfo2nd,smallLimit);
    return true;
  }

  public void process01(CheckInfo checkInfoMain,CheckInfo checkInfo2nd,Rect3d smallLimit) {
    process02(checkInfoMain,checkInfo2nd,smallLimit);
  }

  public void process02(CheckInfo checkInfoMain,CheckInfo checkInfo2nd,Rect3d smallLimit) {
    // Records the postfix and both copy-method flags in the report before any folder is checked.
    String postfix0=copyFileAppendPostfix0Dialog.getSringPostfix0();
    landReport.report(Reportable.REPORT,"接尾辞を付加する = "+postfix0);

    landReport.report(Reportable.REPORT,"DOSのCOPYコマンド = "+copyFileAppendPostfix0Dialog.isCommandDos());
    landReport.report(Reportable.REPORT,"ファイルをリードし、保存する = "+copyFileAppendPostfix0Dialog.isCommandStream());

    process03(checkInfoMain,checkInfo2nd,smallLimit);
  }

  public void process03(CheckInfo checkInfoMain,CheckInfo checkInfo2nd,Rect3d smallLimit) {
    //入力フォルダ
    String inputFolderName=copyFileAppendPostfix0Dialog.getOpenAny();
    // Each input-folder check ends the run with a warning before anything is copied.
    if ((inputFolderName==null)||(inputFolderName.length()==0)) {
      landReport.report(Reportable.WARNING,
                        "入力フォルダが指定されていません");
      return;
    }
    File inputFolder=new File(inputFolderName);
    if (inputFolder.exists()==false) {
      landReport.report(Reportable.WARNING,
                        inputFolderName+" フォルダがありません");
      return;
    }
    if (inputFolder.isDirectory()==false) {
      landReport.report(Reportable.WARNING,
                        inputFolderName+" フォルダではありません");
      return;
    }

    // listFiles returns null when the path cannot be listed, which is handled the same way as an
    // empty folder.
    File []files=inputFolder.listFiles();  //入力フォルダ直下のファイルリストを得る。
    if ((files==null)||(files.length==0)) {
      landReport.report(Reportable.WARNING,
                        inputFolderName+" フォルダにはファイルがありません");
      return;
    }
    landReport.report(Reportable.REPORT,
                      "入力フォルダ "+inputFolder.getAbsolutePath());


    //出力フォルダ
    String outputFolderName=copyFileAppendPostfix0Dialog.getSaveAny();
    // The output folder must already exist; it is not created here.
    File outputFolder=new File(outputFolderName);
    if (outputFolder.exists()==false) {
      landReport.report(Reportable.WARNING,
                        outputFolderName+" フォルダがありません");
      return;
    }
    if (outputFolder.isDirectory()==false) {
      landReport.report(Reportable.WARNING,
                        outputFolderName+" フォルダではありません");
      return;
    }
    landReport.report(Reportable.REPORT,
                      "出力フォルダ "+outputFolder.getAbsolutePath());


    // The total counts every entry, including subdirectories, which are skipped below but still
    // advance the progress display.
    int lim=files.length;  //対象フォルダ下のファイル数
    measureCountAll=lim;  //メータ表示に使用する全処理数
    for (int i=0;i<lim;i++) {
      measureCountCurrent=i;
      measureString0=(i+1)+" / "+lim+" "+files[i].getName();

      if (files[i].isFile()==false) continue;

      //コピー処理
      process04(files[i],outputFolder);

      // Cancellation is checked only after a copy finishes, so the file in progress is always
      // completed.
      if (measureCanceled) break;  //中断
    }
  }

  public void process04(File inputFile,File outputFolder) {
    process10(inputFile,outputFolder);
  }

  public void process10(File inputFile,File outputFolder) {
    String postfix0=copyFileAppendPostfix0Dialog.getSringPostfix0();
    String inputFileName=inputFile.getName();
    // Built as the body name, then the postfix, then a dot and the extension, all taken from
    // StringUtil.
    String outputFileName=StringUtil.getBodyName(inputFileName)
                         +postfix0
                         +"."+StringUtil.getExtension(inputFileName);
    // The boolean result is not used; a failure has already been reported inside processCopy.
    processCopy(inputFile,new File(outputFolder,outputFileName));
  }

  private boolean processCopy(File inputFile,File outputFile) {
    // The command option copies through Util.copyFileCmd, where a nonzero exit code is a failure;
    // otherwise Util.copyFileStream is used, where false is a failure.
    if (copyFileAppendPostfix0Dialog.isCommandDos()==true) {
      int exit=Util.copyFileCmd(inputFile,outputFile);
      if (exit!=0) {  //0以外:ファイルのコピーに失敗しました
        landReport.report(Reportable.WARNING,
                          outputFile.getName()+"　ファイルのコピーに失敗しました");
          appMediator.showReportLastRow();

        return false;
      }
    } else if (!Util.copyFileStream(inputFile.getAbsolutePath(),
                                   outputFile.getAbsolutePath())) {  //ファイルのコピーに失敗しました
      landReport.report(Reportable.WARNING,
                        outputFile.getName()+"　ファイルのコピーに失敗しました");
          appMediator.showReportLastRow();
      return false;
    }

    // The saved file is reported only after a successful copy.
    landReport.reportSave(outputFile);
    return true;
  }
}
