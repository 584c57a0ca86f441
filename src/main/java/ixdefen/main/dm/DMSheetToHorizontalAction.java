/*
 * Batch-converts every .dm and .kih file in one folder, replacing each file's sheet with the
 * data's 2D extent rounded out to whole metres and writing the data under the same name to a
 * second folder. actionPerformed warns about an unset license, shows the folder dialog and checks
 * that both folders exist. process0 then runs the rest on a new thread, so the action returns at
 * once. process1 wraps the work in cursor, monitor and report handling, while process2 to process5
 * create the shared check lists and extent, walk the folder, read and write each file, and record
 * the old and new sheet outlines.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.file.dm.DMSheetSub;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 図郭を水平垂直にするアクション.
 */
public class DMSheetToHorizontalAction extends MeasurableAction {
  /** SUID. */
  private static final long serialVersionUID = 1L;

  /** アクション名"図郭を水平垂直にする". */
  private static final String MENU_NAME = "図郭を水平垂直にする";

  private static final int COUNT_PER_TILE = 30;

  /** 連続したチェック点の数. */
  private int consecutiveChecked;

  /** 連続した確認点の数. */
  private int consecutiveConfirm;

  /** 図郭を水平垂直にするダイアログ. */
  private DMFromFolderToFolder1Dialog dmSheetToHorizontalDialog;

  /** アプリケーション連携クラス. */
  private AppMediator appMediator;

  /**
   * コンストラクタ.
   * @param appMediator アプリケーション連携クラス
   */
  public DMSheetToHorizontalAction(AppMediator appMediator) {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /**
   * メニューがクリックされた時に呼び出されます.
   * @param event イベント
   */
  public void actionPerformed(ActionEvent event) {
    // 計測開始などの準備
    super.measureInitialize();
    // ライセンスの設定がされているか
    boolean licenseLimited = false;
    // An unset license does not stop the run; the flag travels down as license80 to every
    // writeDmFile call.
    if (!AppOpt.isLicenseOK()) {
      appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません");
      licenseLimited = true;
    }
    // 帳票出力フレームを取得する
    LandReport landReport = appMediator.getLandReport();
    // ダイアログを生成する。初回のみ処理する
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only on the first call; later calls just
    // re-initialize the same dialog.
    if (dmSheetToHorizontalDialog == null) {
      dmSheetToHorizontalDialog = new DMFromFolderToFolder1Dialog(MENU_NAME, appMediator);
      dmSheetToHorizontalDialog.initialize();
      dmSheetToHorizontalDialog.pack();
      dmSheetToHorizontalDialog.setLocationToCenter(landFrame);
    }
    else {
      dmSheetToHorizontalDialog.initialize();
    }
    dmSheetToHorizontalDialog.show();
    // キャンセルされた時は終了する
    if (!dmSheetToHorizontalDialog.isOK()) {
      // Cancelling returns before any folder check or thread start.
      return;
    }
    // 処理
    File file = null;
    String openDm = dmSheetToHorizontalDialog.getOpenDm();
    file = new File(openDm);
    // Only existence is checked, so a path naming a plain file passes here and is caught later in
    // process3, where listFiles yields null.
    if (!file.exists()) {
      appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + file.getAbsolutePath() + "]がありません");
      return;
    }
    File file2 = null;
    String saveDm = dmSheetToHorizontalDialog.getSaveDm();
    file2 = new File(saveDm);
    // The save folder is checked the same way, so both folders must exist before any file is read.
    if (!file2.exists()) {
      appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + file2.getAbsolutePath() + "]がありません");
      return;
    }
    process0(file, file2, licenseLimited);
  }

  /**
   * 処理0.
   * @param folderOpenDm 開くフォルダ
   * @param folderSaveDm 保存フォルダ
   * @param license80 ライセンス未設定のときtrue
   */
  private void process0(final File folderOpenDm, final File folderSaveDm, final boolean license80) {
    // 処理
    Runnable proc = new Runnable() {
      public void run() {
        process1(folderOpenDm, folderSaveDm, license80);
      }
    };
    // The work runs on a separate thread so actionPerformed returns immediately; progress is shown
    // by the MonitorMulti that process1 spawns.
    Thread threadProc = new Thread(proc);
    threadProc.start();
  }

  /**
   * 処理1.
   * @param folderOpenDm 開くフォルダ
   * @param folderSaveDm 保存フォルダ
   * @param license80 ライセンス未設定のときtrue
   */
  private void process1(File folderOpenDm, File folderSaveDm, boolean license80) {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
    landReport.report(Reportable.REPORT, MENU_NAME + " 開始...");
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message(MENU_NAME + "...");
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    // The cursor is saved before switching to the wait cursor, so the finally block can restore it
    // on every exit path.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // 計測モニタースレッド
      MonitorMulti mm = new MonitorMulti(this, MENU_NAME);
      // The monitor receives this action and is spawned before process2 starts, so it is already
      // running while process3 updates the measure fields for each file.
      mm.spawn(appMediator.getLandFrame());
      // 処理実行
      process2(folderOpenDm, folderSaveDm, license80);
    }
    catch (OutOfMemoryError e) {
      // メモリ不足のとき
      System.gc();
      landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      // Returning here still runs the finally block, so the end report, memory figures and
      // measureProcessDone are produced even after a failure.
      return;
    } catch (Exception e) {
      // Other exceptions are reported and warned; the finally block still reports the end.
      e.printStackTrace();
      landReport.report(Reportable.WARNING, "エラーで処理を中断しました " + e);
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("エラーで処理を中断しました");
      return;
    }
    finally {
      landFrame.setCursor(cursor);
      landStatusBar.message(MENU_NAME + " 終了 (" + performance.getMemoryInformation(true) + ")");
      landReport.report(Reportable.REPORT, MENU_NAME + " 終了");
      landReport.report(Reportable.SEPARATOR, null);
      performance.report(landReport);
      // Memory information is taken once before the work and again here, so the report brackets
      // the run with figures from the same Performance object.
      landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
      // 帳票出力フレームを表示する
      appMediator.showReportLastRow();
      // 処理完了した
      measureProcessDone = true;
    }
  }

  /**
   * 処理2.
   * @param folderOpenDm 開くフォルダ
   * @param folderSaveDm 保存フォルダ
   * @param license80 ライセンス未設定のときtrue
   */
  private void process2(File folderOpenDm, File folderSaveDm, boolean license80) {
    LandReport landReport = appMediator.getLandReport();
    appMediator.getOffsetVector();
    // 点検情報の一時蓄積
    CheckInfo checkInfoChecked1 = new CheckInfo(1000);
    CheckInfo checkInfoConfirm = new CheckInfo(1000);
    // すべてのチェック対象座標から範囲を算定する
    Rect3d rect3d0 = new Rect3d();
    // フォルダ内の全DMファイルの図郭を水平垂直にする
    process3(folderOpenDm, folderSaveDm, checkInfoChecked1, checkInfoConfirm, rect3d0, license80);
    // チェック情報2はクリアする
    appMediator.setCheckInfoChecked2(null);
    // チェック情報と確認情報をセットする
    appMediator.setCheckInfoChecked1(checkInfoChecked1, rect3d0, MENU_NAME);
    // Both lists receive the same rect3d0, the union of every new 1 m outline that process5 added.
    appMediator.setCheckInfoConfirm(checkInfoConfirm, rect3d0);
    // 2D描画をセットする
    appMediator.draw2D();
    // チェックダイアログを開く
    if (checkInfoChecked1.size() > 0) {
      // At most one list panel is popped: the original-sheet list when it has entries, otherwise
      // the 1 m extent list, and neither when no file was converted.
      appMediator.popCoordListPanelChecked1();
    }
    else if (checkInfoConfirm.size() > 0) {
      appMediator.popCoordListPanelConfirm();
    }
    appMediator.showReportLastRow();
  }

  /**
   * 処理3.
   * @param folderOpenDm 開くフォルダ
   * @param folderSaveDm 保存フォルダ
   * @param checkInfoChecked1 処理の対象とした場所の履歴
   * @param checkInfoConfirm 1メートル単位の範囲の記録
   * @param rect3d0 すべてのチェック対象座標から範囲を算定する
   * @param license80 ライセンス未設定のときtrue
   */
  private void process3(File folderOpenDm, File folderSaveDm, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, Rect3d rect3d0, boolean license80) {
    // 帳票出力フレーム
    LandReport landReport = appMediator.getLandReport();
    // フォルダ内のファイルをリスト化する
    File[] listOpen = folderOpenDm.listFiles();
    // listFiles returns null when the path is not a directory or cannot be read, so an existing
    // plain file or an unreadable folder ends here with a warning instead of failing.
    if (listOpen == null || listOpen.length == 0) {
      appMediator.showWarningDialog(MENU_NAME, "フォルダ[" + folderOpenDm.getAbsolutePath() + "]にはファイルがありません");
      return;
    }
    ArrayList list = new ArrayList(listOpen.length);
    // ファイルに対して逐次処理を行う
    measureCountAll = listOpen.length;
    // Progress counts every entry in the folder, not just DM files: with 10 entries of which 4 are
    // .dm or .kih, measureCountAll is 10, only 4 are converted, and the rest only advance
    // measureCountCurrent.
    for (int i = 0; i < listOpen.length; i++) {
      measureCountCurrent = i;
      // The name of the current entry is exposed for progress display before the extension test,
      // so skipped files are shown as well.
      measureString0 = listOpen[i].getName();
      String fileName = listOpen[i].getName();
      // DMまたはKIHファイルのとき
      if (StringUtil.isSameExtension(fileName, "dm")
       || StringUtil.isSameExtension(fileName, "kih")) {
        // DMデータ1つを処理する
        process4(listOpen[i], folderSaveDm, checkInfoChecked1, checkInfoConfirm, rect3d0, license80);
      }
    }// end of for
  }

  /**
   * 処理4.
   * @param fileOpenDm 開くDMファイル
   * @param folderSaveDm 保存フォルダ
   * @param checkInfoChecked1 処理の対象とした場所の履歴
   * @param checkInfoConfirm 1メートル単位の範囲の記録
   * @param rect3d0 すべてのチェック対象座標から範囲を算定する
   * @param license80 ライセンス未設定のときtrue
   */
  private void process4(File fileOpenDm, File folderSaveDm, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, Rect3d rect3d0, boolean license80) {
    // 帳票出力フレーム
    LandReport landReport = appMediator.getLandReport();
    // DMファイルを読み込む
    DMData dmData = DMReadAction.createDmData(fileOpenDm, appMediator);
    // A file that cannot be read is skipped, and nothing is written to the save folder for it.
    if (dmData == null) {
      return;
    }
    // 図郭を水平垂直にする
    consecutiveChecked = 0;
    // consecutiveChecked is zeroed per file just before process5, so each file's original-sheet
    // entry is numbered 1, whereas consecutiveConfirm is not zeroed and numbers the 1 m entries 1,
    // 2, 3 and so on across files.
    process5(dmData, checkInfoChecked1, checkInfoConfirm, rect3d0);
    // DMファイルを書き込む
    File fileSaveDm = new File(folderSaveDm, fileOpenDm.getName());
    // 保存フォルダに同じ名前で保存する
    int elementCount1 = dmData.getElementCount();
    String filePathDm = fileSaveDm.getAbsolutePath();
    // The write flags are read from the data as loaded, so each output is written with settings
    // derived from its own input file rather than one global setting.
    boolean writeIs3D = dmData.getContourIs3DRecord();
    boolean writeAltitude = dmData.getPointHasCoordRecord();
    boolean writeZeroAltitude = dmData.getTypicalPointZero();
    boolean writeMergeRecord = dmData.getAttributeValueSpace();
    boolean writeGroup1 = dmData.isFromExtendDm();
    DMWriter writer = new DMWriter(dmData, writeIs3D, writeAltitude, writeZeroAltitude, writeMergeRecord);
    // Data from an extended DM selects write option 1; any other data gets option 0.
    int writeOption = writeGroup1 ? 1 : 0;
    boolean isScucessWriteDMFile1 = writer.writeDmFile(filePathDm, writeOption, landReport, license80);
    // A failed write is only reported; the loop in process3 continues with the next file.
    if (isScucessWriteDMFile1) {
      landReport.report(Reportable.REPORT, "保存 " + filePathDm + " 要素数=" + elementCount1);
    }
    else {
      landReport.report(Reportable.REPORT, "DMファイル " + filePathDm + "が保存できませんでした");
    }
  }

  /**
   * 処理5.
   * 元の図郭座標を記録し、図郭をDMデータの範囲を1メートル単位で覆う矩形に変更する。
   * @param dmData DMデータ
   * @param checkInfoChecked1 処理の対象とした場所の履歴
   * @param checkInfoConfirm 1メートル単位の範囲の記録
   * @param rect3d0 すべてのチェック対象座標から範囲を算定する
   */
  private void process5(DMData dmData, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm, Rect3d rect3d0) {
    LandReport landReport = appMediator.getLandReport();
    // 図郭レコードを取得する
    DMSheetMain dmSheetMain = dmData.getDmSheetMain();
    // 文字配列を初期化する
    String[] sheetString2X = new String[4];
    String[] sheetString2Y = new String[4];
    // The eight strings come in pairs: getCoordB0 and getCoordB2 give Y and getCoordB1 and
    // getCoordB3 give X, with the true calls filling indices 0 and 1 and the false calls indices 2
    // and 3.
    sheetString2Y[0] = dmSheetMain.getCoordB0(true);
    sheetString2X[0] = dmSheetMain.getCoordB1(true);
    sheetString2Y[1] = dmSheetMain.getCoordB2(true);
    sheetString2X[1] = dmSheetMain.getCoordB3(true);
    sheetString2Y[2] = dmSheetMain.getCoordB0(false);
    sheetString2X[2] = dmSheetMain.getCoordB1(false);
    sheetString2Y[3] = dmSheetMain.getCoordB2(false);
    sheetString2X[3] = dmSheetMain.getCoordB3(false);
    // 図郭座標が空白の場合は処理しない
    if (StringUtil.isAllSpace(sheetString2Y[2]) || StringUtil.isAllSpace(sheetString2Y[2])
        || StringUtil.isAllSpace(sheetString2Y[2]) || StringUtil.isAllSpace(sheetString2Y[2])) {
      // Returning here leaves this file's sheet unchanged and adds no check entry, but process4
      // still writes the file to the save folder.
      landReport.report(Reportable.REPORT, dmData.getFileName() + " 図郭レコード(2)の「図郭座標(2)」が空白です");
      return;
    }
    // 文字配列を数値に変換して、要素0、3、1、2の順で閉じたポリラインの座標にする
    double[] coordX = new double[5];
    double[] coordY = new double[5];
    // Points are taken in array order 0, 3, 1, 2, giving the outline (X0,Y0), (X3,Y3), (X1,Y1),
    // (X2,Y2) and back to (X0,Y0), so the fifth point closes the polyline.
    coordX[0] = StringUtil.parseDouble(sheetString2X[0]);
    coordY[0] = StringUtil.parseDouble(sheetString2Y[0]);
    coordX[1] = StringUtil.parseDouble(sheetString2X[3]);
    coordY[1] = StringUtil.parseDouble(sheetString2Y[3]);
    coordX[2] = StringUtil.parseDouble(sheetString2X[1]);
    coordY[2] = StringUtil.parseDouble(sheetString2Y[1]);
    coordX[3] = StringUtil.parseDouble(sheetString2X[2]);
    coordY[3] = StringUtil.parseDouble(sheetString2Y[2]);
    coordX[4] = coordX[0];
    coordY[4] = coordY[0];
    // ポリラインを生成する
    consecutiveChecked += 1;
    // The same outline is passed as both geometry arguments of addInfo, and the marker point sits
    // on its first vertex.
    Polyline3d polyline3d = new Polyline3d(5, coordX, coordY);
    Point3d triangle = new Point3d(coordX[0], coordY[0], -999.0);
    // 処理の対象とした場所の履歴を記録する
    checkInfoChecked1.addInfo(consecutiveChecked, dmData.getFileName() + " 元のDMの図郭レコード(b)の図郭", polyline3d, triangle, polyline3d);
    // 2次元範囲を取得する
    Rect2d rect2d = dmData.getBounding2D();
    // 始点を取得する
    Point3d coordLT = rect2d.createPolyline3d().getFirstPoint();
    // 1メートル単位の範囲を作成する
    Rect2d rect2d1m = rect2d.createCoverRect2d(1.0, 1.0);
    // The new rectangle is computed from the data's own 2D bounds, not from the old sheet
    // coordinates, so the new sheet follows the data's content.
    Polyline3d polyline3d1m = rect2d1m.createPolyline3d();
    Point3d coord1m = polyline3d1m.getFirstPoint();
    // 1メートル単位の範囲を記録する
    consecutiveConfirm += 1;
    checkInfoConfirm.addInfo(consecutiveConfirm, dmData.getFileName() + " 1メートル単位の範囲", polyline3d1m, coord1m, polyline3d1m);
    // 図郭を1メートル単位の範囲に変更する
    dmData.changeSheetRect(rect2d1m, 0);
    // 図郭の端数をクリアする
    DMSheetSub dmSheetSub = dmSheetMain.getDmSheetSub(0);
    // Only sub-record 0 has its fraction cleared, matching the index 0 passed to changeSheetRect;
    // when that sub-record is absent the step is skipped.
    if (dmSheetSub != null) {
      dmSheetSub.clearSheetFraction();
    }
    // すべてのチェック対象座標から範囲を算定する
    rect3d0.expand(polyline3d1m, false);
  }
}
