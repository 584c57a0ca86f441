/*
 * Copies an owner code from a cadastral polygon layer into the owner code field of one or more
 * stand layers, choosing the parcel whose polygon contains each stand's inside point.
 * actionPerformed checks the loaded shape data, lets the user pick the layers in a dialog and
 * confirms both fields exist, then spawn runs the work on a new thread. The work runs through
 * process0 (cursor and progress monitor), process1 (report, result lists, undo), process2 (spatial
 * index), process3 (one file) and process5 (one record). The counters consecutiveChecked and
 * consecutiveConfirm are shared across all files of a run, and the inherited measure fields carry
 * progress and cancellation to the monitor.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPApplicationUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 秋田用
 * 小班の「所有者コー」を地籍の「所有者コ県」を利用して設定する
 */
public class ForestAkitaRecoverOwnerCodeAction extends MeasurableAction {
  /**
   * Used as the dialog title, the report and status bar prefix, and the undo edit name.
   */
  static final String MENU_NAME = "所有者コード設定";
  
  /**
   * Passed to the RectChecker constructor together with the cadastral file extent and parcel
   * count.
   */
  private static final int RECTANGLE_PER_TILE = 30;
  
  /**
   * Source field, read from the matching cadastral parcel in process5.
   */
  private static final String NAME_CHISEKI_OWNER_CODE = "所有者コ県";
  
  /**
   * Target field on stand records; it is overwritten only when its value differs from the parcel's
   * code.
   */
  private static final String NAME_SHOUHAN_OWNER_CODE = "所有者コー";
  
  /** アプリケーション管理 */
  private AppMediator appMediator;
  /** ダイアログ*/
  private ForestAkitaRecoverOwnerCodeDialog forestAkitaRecoverOwnerCodeDialog;
  /** 連続チェック数 */
  private int consecutiveChecked;
  /** 連続処理数 */
  private int consecutiveConfirm;
  
  /**
   * 
   * @param appMediator アプリケーション管理
   */
  public ForestAkitaRecoverOwnerCodeAction(AppMediator appMediator) {
    // The trailing dots mark a menu item that opens a dialog before acting.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }
  
  
  /**
   * ActionListener
   */
  @Override
  public void actionPerformed(ActionEvent ae) {
    super.measureInitialize();
    SHPData[] shpDataArray = appMediator.getShpDataArray(false);
    if (shpDataArray == null) {
      appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
      return;
    }
    // At least two layers are needed, because the stand layers and the cadastral layer are chosen
    // separately from this array.
    if (shpDataArray.length < 2) {
      appMediator.showWarningDialog(MENU_NAME, "小班と地籍のシェープファイルが必要です");
      return;
    }
    String[] fileNames = new String[shpDataArray.length];
    for (int i = 0; i < shpDataArray.length; i++) {
      fileNames[i] = shpDataArray[i].getFileName();
    }
    // レポートパネルをポップアップしておく
    appMediator.popReportPanel();
    
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only once. Later calls reuse it but re-initialize it
    // with the current file names, since the loaded layers may have changed.
    if (forestAkitaRecoverOwnerCodeDialog == null) {
      forestAkitaRecoverOwnerCodeDialog = 
        new ForestAkitaRecoverOwnerCodeDialog(MENU_NAME, appMediator, landFrame);
      forestAkitaRecoverOwnerCodeDialog.initialize(fileNames);
      forestAkitaRecoverOwnerCodeDialog.pack();
      forestAkitaRecoverOwnerCodeDialog.setLocationToCenter(landFrame);
    } else {
      forestAkitaRecoverOwnerCodeDialog.initialize(fileNames);
    }
    forestAkitaRecoverOwnerCodeDialog.show();
    // If the dialog is not confirmed, the method returns and no record is touched.
    if (forestAkitaRecoverOwnerCodeDialog.isOK() == false) {
      return;
    }
    // Both the stand indexes and the cadastral index point into shpDataArray, in the order the
    // file names were passed to initialize.
    int[] indexShouhan = forestAkitaRecoverOwnerCodeDialog.getIndexShouhan();
    SHPData[] shpDataShouhan = new SHPData[indexShouhan.length];
    for (int i = 0; i < indexShouhan.length; i++) {
      shpDataShouhan[i] = shpDataArray[indexShouhan[i]];
    }
    // 地籍データ
    SHPData shpDataChiseki = shpDataArray[forestAkitaRecoverOwnerCodeDialog.getIndexChiseki()];
    // 小班のチェック
    for (int i = 0; i < shpDataShouhan.length; i++) {
      // Every field is validated before any record changes, so a missing field aborts the run
      // without leaving partial edits.
      if (shpDataShouhan[i].getDbfData().hasFieldName(NAME_SHOUHAN_OWNER_CODE) == false) {
        appMediator.showWarningDialog(MENU_NAME, shpDataShouhan[i].getFileName() + "にはフィールド[" + NAME_SHOUHAN_OWNER_CODE + "]がありません");
        return;
      }
    }
    // 地籍のチェック
    if (shpDataChiseki.getDbfData().hasFieldName(NAME_CHISEKI_OWNER_CODE) == false) {
      appMediator.showWarningDialog(MENU_NAME, shpDataChiseki.getFileName() + "にはフィールド[" + NAME_CHISEKI_OWNER_CODE + "]がありません");
      return;
    }
    appMediator.messageToStatusbar(null);
    // The matching runs off the calling thread, and actionPerformed returns as soon as the thread
    // starts.
    spawn(shpDataShouhan, shpDataChiseki);
  }
  
  
  
  /**
   * 
   * @param shpDataShouhan 小班リスト
   * @param shpDataChiseki 地籍
   */
  private void spawn(final SHPData[] shpDataShouhan, final SHPData shpDataChiseki) {
    Runnable runnable = new Runnable() {
      public void run() {
        process0(shpDataShouhan, shpDataChiseki);
      }
    };
    new Thread(runnable).start();
  }
  
  
  
  /**
   * 処理
   * @param shpDataShouhan 小班リスト
   * @param shpDataChiseki 地籍
   */
  private void process0(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    // The previous cursor is saved so the finally block can restore it whether the work succeeds
    // or runs out of memory.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // The monitor is given this action, so it can follow the measure fields that process3 updates
    // and the cancel flag that process3 reads.
    new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
    try {
      process1(shpDataShouhan, shpDataChiseki);
      
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      // 実行中断
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため所有者コード設定が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      landFrame.setCursor(cursor);
      // Set in finally so the monitor learns the run has ended on every path, including the
      // out-of-memory path.
      measureProcessDone = true;
    }
  }
  
  
  /**
   * 処理
   * @param shpDataShouhan 小班リスト
   * @param shpDataChiseki 地籍
   */
  private void process1(SHPData[] shpDataShouhan, SHPData shpDataChiseki) {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");
    // チェック結果
    CheckInfo checkedInfo1 = new CheckInfo(1000);
    CheckInfo confirmInfo = new CheckInfo(1000);
    // Undo/Redo用
    Vector3d offsetVector = appMediator.getOffsetVector();
    GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
    // The edit collects the pre-state of each record that process5 changes, so the whole run
    // becomes one undo step.
    GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);

    process2(shpDataShouhan, shpDataChiseki, checkedInfo1, confirmInfo, edit);

    // After a cancel the existing result lists are kept. Records already changed are still
    // registered for undo below.
    if (measureCanceled) {
      landReport.report(Reportable.WARNING, "処理が途中でキャンセルされました");
    } else {
      appMediator.setCheckInfoChecked2(null);
      // Checked1 receives stands with no matching parcel and Confirm receives changed stands. If
      // both lists have entries, the missing-parcel list is the panel shown.
      appMediator.setCheckInfoChecked1(checkedInfo1, "所有者コード設定");
      appMediator.setCheckInfoConfirm(confirmInfo);
      // チェック結果表示
      if (checkedInfo1.size() > 0) {
        appMediator.popCoordListPanelChecked1();
      } else if (confirmInfo.size() > 0) {
        appMediator.popCoordListPanelConfirm();
      }
    }
    appMediator.updateShpFileTablePanel();
    appMediator.updateEditStatus();
    // UndoManagerに登録する
    edit.end();
    // The edit is registered, and the view redrawn, only when at least one record stored its
    // pre-state.
    if (edit.isEmpty() == false) {
      appMediator.addUndoableEdit(edit, false);
      appMediator.getSelectManager().updateInfo();
      // 描画更新
      appMediator.draw2D();
      appMediator.updateDraw();
    }
    performance.report(landReport);
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME + "終了");
    // レポートの最終行を表示
    appMediator.showReportLastRow();

  }

  
  /**
   * 処理
   * @param shpDataShouhan 小班リスト
   * @param shpDataChiseki 地籍
   * @param checkedInfo 結果
   * @param confirmInfo 変更結果
   * @param geoStateEdit Undo/Redo用
   */
  private void process2(SHPData[] shpDataShouhan, SHPData shpDataChiseki,
    CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
    LandReport landReport = appMediator.getLandReport();
    
    // 地籍のチェックリスト
    RectChecker rectChecker = createRectChecker(shpDataChiseki);
    // A null checker means the cadastral layer has no live records, and createRectChecker has
    // already warned. process1 still completes and reports empty results.
    if (rectChecker == null) {
      return;
    }
    // Reset once per run, so entry numbers keep counting across all stand files instead of
    // restarting for each file.
    consecutiveChecked = 0;
    consecutiveConfirm = 0;
    for (int i = 0; i < shpDataShouhan.length; i++) {
      process3(shpDataShouhan[i], rectChecker, checkedInfo, confirmInfo, geoStateEdit);
    }
  }
  
  /**
   * 処理
   * @param shpDataShouhan シェープデータ
   * @param rectChecker チェッカ
   * @param checkedInfo 結果
   * @param confirmInfo 変更結果
   * @param geoStateEdit Undo/Redo用
   */
  private void process3(SHPData shpDataShouhan, RectChecker rectChecker,
    CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
    LandReport landReport = appMediator.getLandReport();
    SHPRecord[] recordArray = shpDataShouhan.getRecordArrayAlive();
    if (recordArray == null) {
      return;
    }
    // Progress is reported per file. measureCountCurrent is zero-based, so the last record shows
    // as count minus one.
    measureString0 = shpDataShouhan.getFileName();
    measureCountAll = recordArray.length;
    for (int i = 0; i < recordArray.length; i++) {
      measureCountCurrent = i;
      process5(recordArray[i], rectChecker, checkedInfo, confirmInfo, geoStateEdit);
      // Cancellation is checked after each record, so the current record is always finished before
      // stopping.
      if (measureCanceled) {
        break;
      }
    }
  }
  

  /**
   * 処理
   * @param shpRecord レコード
   * @param rectChecker チェッカ
   * @param checkedInfo 結果
   * @param confirmInfo 変更結果
   * @param geoStateEdit Undo/Redo用
   */
  private void process5(SHPRecord shpRecord, RectChecker rectChecker,
    CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
    LandReport landReport = appMediator.getLandReport();
    SHPRecord parcel = null;
    Point3d insidePoint = shpRecord.getInsidePoint();
    ArrayList<Rect2s> alist = new ArrayList<Rect2s>(10);
    // 内部点を含む矩形を取得する
    int size = rectChecker.getRectByPoint(insidePoint.x, insidePoint.y, alist);
    for (int i = 0; i < size; i++) {
      Rect2s rect = alist.get(i);
      SHPRecord next = (SHPRecord)rect.getSource();
      // The exact polygon test decides, and the first candidate that passes wins. Where parcels
      // overlap, the result depends on the checker's list order.
      if (next.isInsideAngle(insidePoint.x, insidePoint.y, true)) {
        parcel = next;
        break;
      }
    }
    if (parcel == null) {
      // hide receives the value before the increment and addInfo the value after it. For example,
      // the first miss calls hide(0) and is numbered 1.
      boolean omit = AppOpt.hide(consecutiveChecked++);
      checkedInfo.addInfo(
        consecutiveChecked,
        shpRecord.getFileName() + " 対応する地籍ポリゴンがみつかりません" + SHPApplicationUtil.getInfoString(shpRecord, omit),
        shpRecord.getFirstAliveElem(), 
        insidePoint);
      return;
    }
    String shouhanOwnerCode = shpRecord.getAttributeString(NAME_SHOUHAN_OWNER_CODE);
    String chisekiOwnerCode = parcel.getAttributeString(NAME_CHISEKI_OWNER_CODE);
    // An equal code means no change, so no undo state and no confirm entry are produced.
    if (StringUtil.isSameString(shouhanOwnerCode, chisekiOwnerCode)) {
      return;
    }
    // The pre-state must be stored before the attribute is set, otherwise undo would restore the
    // new value.
    shpRecord.storeState(geoStateEdit.getPreState());
    shpRecord.setAttributeMisc(NAME_SHOUHAN_OWNER_CODE, chisekiOwnerCode, landReport);
    boolean omit = AppOpt.hide(consecutiveConfirm++);
    confirmInfo.addInfo(
      consecutiveConfirm,
      shpRecord.getFileName() + 
        " フィールド[" + NAME_SHOUHAN_OWNER_CODE + "]を変更" + 
        " [" + shouhanOwnerCode + "]->[" + chisekiOwnerCode + "]"
        + SHPApplicationUtil.getInfoString(shpRecord, omit),
      shpRecord.getFirstAliveElem(), 
      insidePoint);
  }

  

  /**
   * 接触チェック用
   * @return Checker
   */
  private RectChecker createRectChecker(SHPData shpData) {
    SHPRecord[] recordArray = shpData.getRecordArrayAlive();
    if (recordArray == null) {
      appMediator.showWarningDialog(MENU_NAME, "地籍のポリゴンがありません");
      return null;
    }
    // A copy of the file extent is handed to RectChecker, so the checker does not hold the shape
    // data's own rectangle object.
    Rect2d fileRectangle = (Rect2d)shpData.getFileRect().clone();
    RectChecker rectChecker = 
      new RectChecker(fileRectangle, recordArray.length, RECTANGLE_PER_TILE);
    // One buffer is reused for every record. Each parcel record is stored as the rectangle source,
    // which process5 casts back to SHPRecord.
    Rect2d buff = new Rect2d();
    for (int i = 0; i < recordArray.length; i++) {
      recordArray[i].getRectangle(buff);
      rectChecker.addRect(buff.minX, buff.minY, buff.maxX, buff.maxY, recordArray[i]);
    }
    return rectChecker;
  }
  
}
