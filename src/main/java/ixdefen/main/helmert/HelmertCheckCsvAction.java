/*
 * Runs a menu action that asks for a folder in a dialog and then, on a background thread, checks
 * every CSV file directly inside it as a residual table. The flow is actionPerformed, then spawn,
 * runWithCursor, checkCsvFiles, checkCsvFolder and finally checkCsvFile for each file.
 * checkCsvFile sums each file's recorded DX and DY residuals and flags the file when either sum's
 * magnitude exceeds a per-row tolerance. The dialog is kept in a field, and the folder name is
 * read from it after it closes, so it must be shown before the worker thread starts.
 */
package ixdefen.main.helmert;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

import ixdefen.file.helmert.HelmertData;
import ixdefen.file.helmert.HelmertPair;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class HelmertCheckCsvAction extends AbstractAction {
  public static final String MENU_NAME_J = "残差表CSVチェック";
  public static final String MENU_NAME_E = "Check Result Csv";
  /**
   * Number of decimal places used when formatting the residual sums and the threshold in report
   * messages.
   */
  private static final int DECIMAL_PLACE = 3;
  private String menuName;
  private AppMediator appMediator;
  /**
   * The dialog is created on first use and then reused, so later invocations keep its size and
   * position.
   */
  private HelmertCheckCsvDialog helmertCheckCsvDialog;

	/** コンストラクタ */
	public HelmertCheckCsvAction(String name, AppMediator appMediator) {
    super(name+"...");
    this.menuName = name;
		this.appMediator = appMediator;
	}
	/** ダイアログを開くアクション */
	@Override
  public void actionPerformed(ActionEvent e) {
		LandFrame landFrame = appMediator.getLandFrame();
    // On the first run the dialog is built, packed and centred on the frame; after that it is only
    // re-initialised.
    if (helmertCheckCsvDialog == null) {
      helmertCheckCsvDialog = new HelmertCheckCsvDialog(menuName, appMediator);
      helmertCheckCsvDialog.initialize();
      helmertCheckCsvDialog.pack();
      helmertCheckCsvDialog.setLocationToCenter(landFrame);
    } else {
      helmertCheckCsvDialog.initialize();
    }
    helmertCheckCsvDialog.show();
    // If the dialog is not confirmed, nothing runs and the report panel is left untouched.
    if (!helmertCheckCsvDialog.isOK()) {
      return;
    }
    if (!AppOpt.isLicenseOK()) {
      appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので実行できません");
      return;
    }
    appMediator.popReportPanel(); // 処理結果表示パネルが隠れている場合はポップする
    appMediator.messageToStatusbar(null);
    spawn();
  }
  /**
   * The check runs on a new thread so the event thread stays free while files are read; all
   * reporting happens from that thread.
   */
  private void spawn() {
    Runnable runnable = new Runnable() {
      public void run() {
        runWithCursor();
      }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }
  private void runWithCursor() {
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor(); // 現在のカーソルを保存
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
    	checkCsvFiles();
    } catch (OutOfMemoryError error) {
      error.printStackTrace();
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため"+menuName+"が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null); // メモリ
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    } finally {
      landFrame.setCursor(cursor); // カーソルを戻す
    }
  }
  /**********************************************************************
	 * 残差表チェック。<br>
	**********************************************************************/
  private void checkCsvFiles() {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, menuName+"開始...");
    appMediator.messageToStatusbar(menuName+"開始...");
    CheckInfo info = new CheckInfo(10);
    // Returns the number of flagged files, while info gathers one message per sum that exceeds the
    // threshold, so one file can add two messages.
    int fileCount = checkCsvFolder(info);
    if (info.size() > 0) {
      landReport.report(Reportable.REPORT, "");
      info.report(landReport);
      landReport.report(Reportable.REPORT, "");
      landReport.report(Reportable.REPORT, "残差X,Yの和の絶対値が大きいCSVファイルが"+fileCount+"個あります");
    } else {
      landReport.report(Reportable.REPORT, "残差X,Yの和の絶対値が大きいCSVファイルはありません");
    }
    performance.report(landReport);
    landReport.report(Reportable.REPORT, menuName+"終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true)); // メモリ
    appMediator.messageToStatusbar(menuName+"終了");
    appMediator.showReportLastRow(); // 処理結果表示パネルの最終行を表示
  }
  private int checkCsvFolder(CheckInfo info) {
    appMediator.getLandReport();
    String dirName = helmertCheckCsvDialog.getFolderName();
    // An empty or missing folder name yields zero, which is then reported as no flagged files.
    if (dirName == null || dirName.length() == 0) return 0;
    File directory = new File(dirName);
    if (!directory.isDirectory()) {
      appMediator.showWarningDialog(menuName, dirName+"はフォルダではありません");
      return 0;
    }
		File files[] = directory.listFiles();
    if (files == null) return 0;
		if (files.length == 0) return 0;
    int result = 0;
		// Only plain files at the top level with a csv extension are checked; subfolders are not
		// searched.
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile()) continue;
			if (!Util.isSameExtension(files[i], "csv")) continue;
			if (checkCsvFile(files[i], info)) {
        result++;
      }
		}
    return result;
  }
  private boolean checkCsvFile(File file, CheckInfo info) {
    LandReport landReport = appMediator.getLandReport();
    HelmertData pairList = HelmertData.readFromCsv(file, landReport);
    if (pairList == null) {
      landReport.report(Reportable.REPORT, file.getAbsolutePath()+"は公図標定残差表ではありません");
      return false;
    }
    landReport.report(Reportable.REPORT, file.getAbsolutePath()+" チェック...");
    int numFeatures = pairList.size();
    // A table with fewer than two rows is never flagged.
    if (numFeatures < 2) return false;
    double sumDxKijyun = 0.0;
    double sumDyKijyun = 0.0;
    for (int iFeature = 0; iFeature < numFeatures; iFeature++) {
      HelmertPair pair = pairList.getPair(iFeature);
      String dx = pair.getRecordedDX();
      String dy = pair.getRecordedDY();
      // A row lacking either residual is skipped, but it still counts toward numFeatures and so
      // raises the threshold.
      if (dx == null || dy == null) continue;
      sumDxKijyun += StringUtil.parseDouble(dx);
      sumDyKijyun += StringUtil.parseDouble(dy);
    }
    // The tolerance grows by 0.001 per row, so five rows give 0.005. The extra 1.0E-5 keeps a sum
    // equal to the limit up to rounding from being flagged, while a sum of 0.006 is flagged.
    double kizyun = 0.001 * numFeatures;
    boolean existChar = false;
    if (Math.abs(sumDyKijyun) > kizyun+1.0E-5) {
      info.addInfo(file.getAbsolutePath()+", "+"残差Xの和"+" "+Fmt.fmt(sumDyKijyun, DECIMAL_PLACE)+" の絶対値 > "+Fmt.fmt(kizyun, DECIMAL_PLACE), null, null);
      existChar = true;
    }
    if (Math.abs(sumDxKijyun) > kizyun+1.0E-5) {
      info.addInfo(file.getAbsolutePath()+", "+"残差Yの和"+" "+Fmt.fmt(sumDxKijyun, DECIMAL_PLACE)+" の絶対値 > "+Fmt.fmt(kizyun, DECIMAL_PLACE), null, null);
      existChar = true;
    }
    // The method returns true when either sum was flagged, and checkCsvFolder counts that file
    // once.
    return existChar;
  }
}
